/*
 * Checks the game's rules directly instead of through play. It covers the readers for level,
 * script and profile bytes; the fixed-point sine and cosine; distance, overlap and ranged random
 * values; record-store saving; text paging; tile-map scrolling; animation timing and flips; one
 * enemy script run step by step; and the pool limits. Inputs are built byte by byte, so each
 * expected value can be traced to the bytes that produce it. Tests that need a Game or images
 * create a GameDriver first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class RulesTest {

    /**
     * Each int keeps only its low 8 bits, so 0xFE becomes the byte -2.
     */
    private static InputStream bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return new ByteArrayInputStream(data);
    }

    /** One tile, two frames (the second with boxes of "none"), and two sequences. */
    private static LevelData sheet() {
        LevelData data = new LevelData();
        // Two bytes 0xFE, 0xFF make the little-endian signed short -2, which opens the tile {-2,
        // 3, 16, 8}. Frame 0's boxes come next, with 0xFB, 0xFA read as -5, -6. After them come
        // one part, -3, 4, 0, 32, then frame 1 and the sequences.
        data.load(bytes(1, 0xFE, 0xFF, 3, 0, 16, 0, 8, 0,
                2, 1, 2, 3, 4, 0xFB, 0xFA, 7, 8, 1, 0xFD, 4, 0, 0x20,
                0, 0, 1, 1, 0, 0, 1, 1, 0,
                2, 2, 0, 5, 1, 1, 1, 1, 0, 2));
        return data;
    }

    @Test
    public void readersFollowTheirByteLayouts() throws Exception {
        LevelData data = sheet();
        assertArrayEquals(new short[] {-2, 3, 16, 8}, data.tiles[0]);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, data.frames[0].hitBox);
        assertArrayEquals(new byte[] {-5, -6, 7, 8}, data.frames[0].bodyBox);
        assertArrayEquals(new byte[] {-3, 4, 0, 0x20}, data.frames[0].parts[0]);
        assertEquals(2, data.sequenceCount);
        assertArrayEquals(new byte[] {1, 1}, data.sequences[0].frames[1]);
        assertEquals(1, data.sequences[1].frameCount);

        // Six records of seven bytes each: type, param and five value bytes, which each type
        // splits differently. In type 0, bytes 0x2C, 0x01 give 300. Type 1 reads -50 as a short,
        // 20 as a short, then -3 from 0xFD. Type 2 reads five single bytes, including -10, 7, -1
        // and 2. Type 3 reads 40 as a short and then -2. Type 4 reads 12 as its second byte.
        ActionRecord[] steps = EntityFactory.loadScript(bytes(6,
                0, 1, 0x2C, 0x01, 9, 9, 9,
                1, 2, 0xCE, 0xFF, 20, 0, 0xFD,
                2, 3, 0xF6, 5, 7, 0xFF, 2,
                3, 4, 40, 0, 0xFE, 9, 9,
                4, 5, 9, 12, 9, 9, 9,
                5, 6, 0xFB, 4, 18, 3, 1));
        assertEquals(300, steps[0].valueA);
        assertEquals(-50, steps[1].valueA);
        assertEquals(20, steps[1].valueB);
        assertEquals(-3, steps[1].valueC);
        assertEquals(-10, steps[2].valueA);
        assertEquals(7, steps[2].valueC);
        assertEquals(-1, steps[2].valueD);
        assertEquals(2, steps[2].valueE);
        assertEquals(40, steps[3].valueA);
        assertEquals(-2, steps[3].valueB);
        assertEquals(12, steps[4].valueB);
        assertEquals(6, steps[5].param);
        assertEquals(-5, steps[5].valueA);
        assertEquals(18, steps[5].valueC);
        assertEquals(3, steps[5].valueD);
        assertEquals(0, EntityFactory.loadScript(bytes(0)).length);

        // The header takes nine bytes: dropCount 2 is the second byte, 0xDC, 0x05 give 1500, then
        // 1, 12, 3 and 40. The 77 after it is left unread.
        InputStream in = bytes(9, 2, 9, 0xDC, 0x05, 1, 12, 3, 40, 77);
        FileHeader plane = new FileHeader();
        plane.read(in);
        assertEquals(2, plane.dropCount);
        assertEquals(1500, plane.hitPoints);
        assertEquals(1, plane.touchDowngrade);
        assertEquals(12, plane.touchDamage);
        assertEquals(3, plane.awardType);
        assertEquals(40, plane.score);
        assertEquals(77, GameUtil.readByte(in));

        ObjectDef shot = new ObjectDef();
        // The fields are type 9, speed 5 and damage 8; the unasserted 99 comes next, then mode 2,
        // and three shorts: 150, 210, and -30 from 0xE2, 0xFF.
        shot.read(bytes(9, 5, 8, 99, 2, 0x96, 0, 0xD2, 0, 0xE2, 0xFF));
        assertEquals(9, shot.type);
        assertEquals(5, shot.speed);
        assertEquals(8, shot.damage);
        assertEquals(2, shot.mode);
        assertEquals(150, shot.value);
        assertEquals(210, shot.endAngle);
        assertEquals(-30, shot.angleStep);

        assertEquals(0xFFFE, GameUtil.readShort(bytes(0xFE, 0xFF)));
        assertEquals(-2, GameUtil.readSignedShort(bytes(0xFE, 0xFF)));
        // Reading a byte from an empty stream returns -1, as InputStream.read does at its end.
        assertEquals(-1, GameUtil.readByte(bytes()));

        // Loaded as plain Java SE loads it, without the host's rewrite of resource calls.
        Class<?> plain = ClassLoader.getSystemClassLoader().loadClass("unnamed.EntityFactory");
        // The class comes from a different loader, so its result cannot be cast to this test's
        // types and is read by reflection.
        Object bar = plain.getMethod("loadAnimalData", String.class).invoke(null, "/res/dat/bar.dat");
        assertNotNull(bar.getClass().getField("tiles").get(bar));
    }

    @Test
    public void sineAndCosineAreFixedPointWithYDown() {
        // One is 65536, and sine has its sign flipped so positive y runs down the screen: sin(90)
        // is -65536.
        assertEquals(-32768, GameUtil.sin(30));
        assertEquals(-65536, GameUtil.sin(90));
        assertEquals(-32768, GameUtil.sin(150));
        assertEquals(32768, GameUtil.sin(210));
        assertEquals(65536, GameUtil.sin(270));
        assertEquals(0, GameUtil.sin(360));
        assertEquals(65536, GameUtil.cos(0));
        assertEquals(-32768, GameUtil.cos(120));
        assertEquals(-65536, GameUtil.cos(180));
        assertEquals(-32768, GameUtil.cos(240));
        assertEquals(32768, GameUtil.cos(300));
        // Angles outside 0 to 360 give 0 instead of wrapping.
        assertEquals(0, GameUtil.sin(-1));
        assertEquals(0, GameUtil.cos(361));
    }

    @Test
    public void distanceAndOverlap() {
        // The result only approximates the true distance: 30 and 40 give 49 instead of 50, and 3
        // and 4 give 6 instead of 5. Signs do not change it.
        assertEquals(49, GameUtil.approxDistance(30, 40));
        assertEquals(49, GameUtil.approxDistance(-40, -30));
        assertEquals(6, GameUtil.approxDistance(3, 4));
        assertEquals(0, GameUtil.approxDistance(0, 0));
        int[] a = {0, 0, 10, 10};
        // Rectangles are {x, y, w, h}. Edges that only touch, such as x 10 against 0 + 10, do not
        // overlap. null and arrays shorter than four entries never intersect.
        assertTrue(GameUtil.intersects(a, new int[] {9, 9, 5, 5}));
        assertFalse(GameUtil.intersects(a, new int[] {10, 0, 5, 5}));
        assertFalse(GameUtil.intersects(a, new int[] {0, 10, 5, 5}));
        assertFalse(GameUtil.intersects(a, null));
        assertFalse(GameUtil.intersects(a, new int[] {1, 1}));
        for (int i = 0; i < 20; i++) {
            int r = GameUtil.randomInRange(3, 5);
            assertTrue(r >= 3 && r <= 5);
        }
        // A reversed range (min above max) gives 0.
        assertEquals(0, GameUtil.randomInRange(5, 3));
    }

    @Test
    public void recordStoreRoundTrip() {
        GameUtil.clearRecord("rules");
        // Saving before createRecord fails and loading finds nothing.
        assertFalse(GameUtil.saveRecord("rules", new int[] {1}));
        assertNull(GameUtil.loadRecord("rules"));
        assertTrue(GameUtil.createRecord("rules"));
        assertTrue(GameUtil.saveRecord("rules", new int[] {7, -1}));
        assertTrue(GameUtil.saveRecord("rules", new int[] {8}));
        // The second save does not replace the first, so loading still returns {7, -1}.
        assertArrayEquals(new int[] {7, -1}, GameUtil.loadRecord("rules"));
        GameUtil.clearRecord("rules");
        assertNull(GameUtil.loadRecord("rules"));
    }

    @Test
    public void textPagerBreaksAtBarsAndWidthAndPages() {
        TextPager pager = new TextPager(null);
        pager.text = "ab|cd|ef";
        // A height of fontHeight + 1 holds one line, so each bar starts a new page: three pages.
        // nextPage on the last page stays there, and reset goes back to the first page.
        pager.wrap(500, GameUtil.fontHeight + 1);
        pager.reset();
        assertFalse(pager.isLastPage());
        pager.nextPage();
        assertFalse(pager.isLastPage());
        pager.nextPage();
        assertTrue(pager.isLastPage());
        pager.nextPage();
        assertTrue(pager.isLastPage());
        pager.reset();
        assertFalse(pager.isLastPage());

        pager.text = "abcdefghij";
        pager.wrap(GameUtil.font.substringWidth("abcdefghij", 0, 4), 2 * (GameUtil.fontHeight + 1));
        pager.reset();
        // ten characters at four a line are three lines, two pages of two
        assertFalse(pager.isLastPage());
        pager.nextPage();
        assertTrue(pager.isLastPage());
        // Painting the wrapped text has to finish without throwing.
        pager.paint(Image.createImage(176, 208).getGraphics(), 0, 20, 20);
    }

    @Test
    public void tileMapScrollsWrapsAndClamps() throws Exception {
        // The driver is created only for its emulator setup, which images need.
        new GameDriver();
        TileMap map = new TileMap(null);
        // An 8-byte header of shorts, 16, 16, 12 and 2, followed by 12 by 2 cells of two bytes
        // each. The map is 192 pixels wide, 12 columns of 16.
        int[] data = new int[8 + 12 * 2 * 2];
        data[0] = 16;
        data[2] = 16;
        data[4] = 12;
        data[6] = 2;
        data[8] = 1;
        data[10] = 0xFF;
        data[11] = 0xFF;
        map.loadMap(bytes(data));
        map.setViewSize(176, 208);
        // setScrollX clamps to 0 and to 192 - 1 - 176 = 15.
        map.setScrollX(-10);
        assertEquals(0, GameDriver.read(map, "scrollX"));
        map.setScrollX(100);
        assertEquals(192 - 1 - 176, GameDriver.read(map, "scrollX"));
        map.setScrollX(0);
        for (int i = 0; i < 192; i++) {
            // scroll takes 16.16 steps. 192 whole steps read 192, and two half steps then read 1,
            // so scrolling wraps past the map width where setScrollX clamps.
            map.scroll(0x10000);
        }
        assertEquals(192, GameDriver.read(map, "scrollX"));
        map.scroll(0x8000);
        map.scroll(0x8000);
        assertEquals(1, GameDriver.read(map, "scrollX"));
        map.loadTileImage("/res/png/map1_1.png");
        map.setScrollX(0);
        for (int i = 0; i < 191; i++) {
            map.scroll(0x10000);
        }
        map.draw(Image.createImage(176, 208).getGraphics(), 0, 0, 176, 208);
    }

    @Test
    public void animationSequencesFallBackHoldAndFinish() {
        AnimationPlayer player = new AnimationPlayer();
        player.load(sheet(), Image.createImage(16, 16));
        // Only two sequences exist, so 5 falls back to sequence 0.
        player.setSequence((byte) 5);
        assertEquals(0, player.sequence);
        player.loop = false;
        assertArrayEquals(new byte[] {1, 2, 3, 4}, player.getHitBox());
        Image screen = Image.createImage(176, 208);
        // Without looping, five draws stay on frame 0. The sixth ends on frame 1 and the animation
        // reports finished.
        for (int i = 0; i < 5; i++) {
            player.draw(screen.getGraphics(), 50, 50, (short) 0, true);
        }
        assertFalse(player.isFinished());
        player.draw(screen.getGraphics(), 50, 50, (short) 0, true);
        assertEquals(1, player.frame);
        assertTrue(player.isFinished());
        // Setting the sequence already playing keeps the frame; a different one restarts at frame
        // 0. Sequence 1 shows a frame with no boxes, so both getters return null.
        player.setSequence((byte) 0);
        assertEquals(1, player.frame);
        player.setSequence((byte) 1);
        assertEquals(0, player.frame);
        assertNull(player.getHitBox());
        assertNull(player.getBodyBox());
        player.loop = true;
        assertFalse(player.isFinished());

        Entity entity = new Entity(null);
        entity.animation.load(sheet(), null);
        entity.posX = 100 << 16;
        entity.posY = 20 << 16;
        // Unflipped, the body box sits at the origin plus its offset: 100 - 5 = 95 and 20 - 6 =
        // 14.
        assertArrayEquals(new int[] {95, 14, 7, 8}, entity.getBodyRect());
        entity.flags = 8192;
        // Flag 8192 mirrors x: 100 - (-5) - 7 = 98. The hit box becomes 100 - 1 - 3 = 96 and keeps
        // y at 20 + 2 = 22.
        assertArrayEquals(new int[] {98, 14, 7, 8}, entity.getBodyRect());
        assertArrayEquals(new int[] {96, 22, 3, 4}, entity.getHitRect());
        entity.flags = 16384;
        // Flag 16384 mirrors y: 20 - (-6) - 8 = 18.
        assertArrayEquals(new int[] {95, 18, 7, 8}, entity.getBodyRect());

        // A 4 by 10 tile in a part turned a quarter (bit 4096) is 4 high, so a sprite flipped
        // upside down draws it in the 4 rows above its origin.
        LevelData turned = new LevelData();
        turned.load(bytes(1, 0, 0, 0, 0, 4, 0, 10, 0,
                1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 0, 0, 0, 0x10,
                1, 1, 0, 1));
        Image red = Image.createImage(4, 10);
        Graphics paint = red.getGraphics();
        paint.setColor(0xFF0000);
        paint.fillRect(0, 0, 4, 10);
        player.load(turned, red);
        player.setSequence((byte) 0);
        Image flipped = Image.createImage(176, 208);
        player.draw(flipped.getGraphics(), 50, 50, (short) 16384, false);
        int[] pixel = new int[1];
        // Pixel (51, 47) lies in rows 46 to 49, just above the origin at row 50.
        flipped.getRGB(pixel, 0, 1, 51, 47, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }

    private static ActionRecord step(int type, int param, int a, int b, int c, int d, int e) {
        ActionRecord step = new ActionRecord();
        step.type = (short) type;
        step.param = (short) param;
        step.valueA = a;
        step.valueB = b;
        step.valueC = c;
        step.valueD = d;
        step.valueE = e;
        return step;
    }

    @Test
    public void enemyScriptStepsDwellGlideFireSpawnChaseAndLeave() throws Exception {
        GameDriver d = new GameDriver();
        d.play(false, 1);
        Game g = d.game;
        g.enemyBulletCount = 0;
        Enemy enemy = new Enemy(g);
        // The six steps are a 3-update dwell, a glide of -30 in x, a shot, a spawn of kind 18
        // (valueC), a chase and a leave.
        enemy.spawnWithScript(100, 50, (byte) 1, new ActionRecord[] {
            step(0, 0, 3, 0, 0, 0, 0),
            step(1, 102, -30, 0, 0, 0, 0),
            step(2, 1, 0, 0, 0, 0, 1),
            step(5, 1, 0, 0, 18, 0, 1),
            step(3, 0, 4, 0, 0, 0, 0),
            step(4, 0, 0, 2, 0, 0, 0)});
        Image screen = Image.createImage(176, 208);
        enemy.update();
        enemy.update();
        // The dwell of 3 holds step 0 for two updates and moves on during the third.
        assertEquals(0, enemy.stepIndex);
        enemy.update();
        assertEquals(1, enemy.stepIndex);
        // Once step 1 has started, flags read 8192 and the sequence reads 2.
        assertEquals(8192, enemy.flags);
        assertEquals(2, enemy.animation.sequence);
        for (int i = 0; i < 10 && enemy.stepIndex == 1; i++) {
            enemy.update();
        }
        assertEquals(2, enemy.stepIndex);
        // The glide of -30 from x 100 ends between x 61 and 70.
        assertTrue((enemy.posX >> 16) <= 70 && (enemy.posX >> 16) > 60);
        for (int i = 0; i < 20 && enemy.stepIndex == 2; i++) {
            enemy.render(screen.getGraphics());
            enemy.update();
        }
        assertEquals(1, g.enemyBulletCount);
        int enemies = g.enemyCount;
        for (int i = 0; i < 20 && enemy.stepIndex == 3; i++) {
            enemy.render(screen.getGraphics());
            enemy.update();
        }
        assertEquals(enemies + 1, g.enemyCount);
        assertEquals(18, g.enemies[g.enemyCount - 1].kind);
        // The chase has to bring the enemy closer to the player within five updates.
        int distance = GameUtil.approxDistance(g.player.posX - enemy.posX >> 16, g.player.posY - enemy.posY >> 16);
        for (int i = 0; i < 5; i++) {
            enemy.update();
        }
        assertEquals(5, enemy.stepIndex);
        assertTrue(GameUtil.approxDistance(g.player.posX - enemy.posX >> 16, g.player.posY - enemy.posY >> 16) < distance);
        enemy.update();
        enemy.update();
        enemy.update();
        // After the leave step the enemy goes to state 0 and then -1.
        assertEquals(0, enemy.state);
        enemy.update();
        assertEquals(-1, enemy.state);
    }

    @Test
    public void poolsStopAtTheirLimitsAndKeepTheirOrder() throws Exception {
        GameDriver d = new GameDriver();
        d.play(false, 1);
        Game g = d.game;
        g.enemyCount = 0;
        for (int i = 0; i < 31; i++) {
            // The pool holds 30 enemies, and the 31st add is dropped.
            g.addEnemy(100, i, (byte) 1, g.skeletonPath);
        }
        assertEquals(30, g.enemyCount);
        Enemy second = g.enemies[1];
        Enemy removed = g.enemies[0];
        // Removal shifts the later enemies down by one and moves the removed object to the freed
        // last slot, so the order holds and the object can be reused.
        g.removeEnemy(0);
        assertEquals(29, g.enemyCount);
        assertSame(second, g.enemies[0]);
        assertSame(removed, g.enemies[29]);
        g.enemyBulletCount = 0;
        g.playerBulletCount = 0;
        g.awardCount = 0;
        for (int i = 0; i < 51; i++) {
            g.addEnemyBulletDirect(10, 10, 180, (byte) 1, (byte) 1, (byte) 1);
            g.addPlayerBulletSimple(10, 10, 0, (byte) 0, (byte) 30);
        }
        // Each bullet pool stops at 50.
        assertEquals(50, g.enemyBulletCount);
        assertEquals(50, g.playerBulletCount);
        // An award of kind 0 is not added, while the award pool takes up to 30 of kind 4.
        g.addAward(10, 10, (byte) 0);
        assertEquals(0, g.awardCount);
        for (int i = 0; i < 31; i++) {
            g.addAward(10, 10, (byte) 4);
        }
        assertEquals(30, g.awardCount);
    }
}
