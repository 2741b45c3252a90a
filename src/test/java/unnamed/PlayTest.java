/*
 * Plays stage 1 through the real frame loop. It covers new-game setup and loading, the player's
 * moves and attacks, enemies on their spawn clock, awards, tutorial notices and the pause menu.
 * The tests often write game or player fields directly, for example a long hitTimer or a
 * spawnIndex past the last spawn. That isolates one rule at a time without playing up to it.
 * Positions are 16.16 fixed point, and the x and y helpers give whole pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class PlayTest {

    private static int x(Entity e) {
        // The arithmetic shift drops the 16 fraction bits and rounds toward negative infinity, so
        // a position of -0.5 pixels gives -1.
        return e.posX >> 16;
    }

    private static int y(Entity e) {
        return e.posY >> 16;
    }

    /** Plays until the player has walked in and stands ready. */
    private static GameDriver ready(boolean tutorial) throws Exception {
        GameDriver d = new GameDriver();
        d.play(tutorial, 1);
        // The player walks in (state 5) and stands ready in state 1. This allows 40 frames for
        // that and fails if the state is still different.
        for (int i = 0; i < 40 && d.game.player.state != 1; i++) {
            d.frame();
        }
        assertEquals(1, d.game.player.state);
        return d;
    }

    @Test
    public void newGameTakesTheTutorialSwitchLoadsTheStageAndFadesIntoPlay() throws Exception {
        GameDriver d = new GameDriver();
        d.toMenu();
        d.tap(GameDriver.FIRE);
        assertEquals(6, d.game.subState);
        // On the new-game screen RIGHT turns the tutorial off and LEFT turns it back on.
        d.tap(GameDriver.RIGHT);
        assertFalse(d.game.tutorialOn);
        d.tap(GameDriver.LEFT);
        assertTrue(d.game.tutorialOn);
        d.tap(GameDriver.FIRE);
        // Starting goes straight to state 2, sub-state 0. Within two frames the loading sprite is
        // up and the menu image has been released.
        assertEquals(2, d.game.state);
        assertEquals(0, d.game.subState);
        d.frames(2);
        assertNotNull(d.game.loadingSprite);
        assertNull(d.game.menuImage);
        d.until(2, 1, 60);
        assertNull(d.game.loadingSprite);
        assertNotNull(d.game.player);
        // Sub-state 1 has the stage loaded: a pool of 30 enemies, a non-empty spawn list, shot
        // assets, tutorial notices on because the tutorial was chosen, and the player in state 5.
        assertEquals(30, d.game.enemies.length);
        assertTrue(d.game.spawns.length > 0);
        assertNotNull(d.game.shotImage);
        assertNotNull(d.game.shotData);
        assertTrue(d.game.noticesOn);
        assertNotNull(d.game.hudTexts);
        assertEquals(5, d.game.player.state);
        d.until(2, 2, 60);
        // The stage clock starts from 0 when play (sub-state 2) begins.
        assertEquals(0, d.game.frameCounter);
    }

    @Test
    public void playerMovesWithinBoundsFiresChargesAndSpendsALampOnTheSoulAttack()
            throws Exception {
        GameDriver d = ready(false);
        Character p = d.game.player;
        int shots = d.game.playerBulletCount;
        d.frames(4);
        // The player fires without any key, so four frames add shots.
        assertTrue(d.game.playerBulletCount > shots);
        d.screen.keyPressed(GameDriver.UP);
        d.frames(40);
        d.screen.keyReleased(GameDriver.UP);
        // Holding UP for 40 frames stops the player between pixel rows 1 and 10, not at or above
        // 0.
        assertTrue(y(p) > 0 && y(p) <= 10);
        // The digit key '6' moves right like RIGHT. The player stops between x 166 and 175, inside
        // the 176-pixel screen.
        d.screen.keyPressed('6');
        d.frames(40);
        d.screen.keyReleased('6');
        assertTrue(x(p) >= 166 && x(p) < 176);
        d.screen.keyPressed(GameDriver.LEFT);
        d.frames(40);
        d.screen.keyReleased(GameDriver.LEFT);
        assertTrue(x(p) > 0 && x(p) <= 10);

        // without an upgrade the charge key does nothing
        d.tap(GameDriver.LEFT_SOFT);
        assertEquals(1, p.state);
        // After upgrade() the charge key puts the player into state 2. Sixteen frames later the
        // charge reads 15.
        p.upgrade();
        d.tap(GameDriver.LEFT_SOFT);
        assertEquals(2, p.state);
        d.frames(16);
        assertEquals(15, p.charge);
        // '9' releases the charge as state 8.
        d.tap('9');
        assertEquals(8, p.state);
        int fired = 0;
        for (int i = 0; i < 20 && p.state == 8; i++) {
            int before = d.game.playerBulletCount;
            d.frame();
            // New shots are counted frame by frame. Math.max ignores frames where more shots
            // expired than were fired, so a net drop does not subtract from the count.
            fired += Math.max(0, d.game.playerBulletCount - before);
        }
        // The release fires at least 9 shots and ends back in state 1 with the charge at 0.
        assertTrue(fired >= 9);
        assertEquals(1, p.state);
        assertEquals(0, p.charge);

        // Soul collecting is repeated until a lamp appears, whatever the threshold.
        while (p.lamps == 0) {
            p.collectSoul();
        }
        // POUND starts the soul attack (state 3) and spends the one lamp. While it runs, the
        // animation reaches frame 6 and player shots of kinds 51 to 54 appear.
        d.tap(GameDriver.POUND);
        assertEquals(3, p.state);
        assertEquals(0, p.lamps);
        boolean flashed = false;
        boolean drops = false;
        for (int i = 0; i < 60 && p.state == 3; i++) {
            d.frame();
            flashed |= p.animation.frame == 6;
            for (int b = 0; b < d.game.playerBulletCount; b++) {
                drops |= d.game.playerBullets[b].kind >= 51 && d.game.playerBullets[b].kind <= 54;
            }
        }
        assertTrue(flashed);
        assertTrue(drops);
        assertEquals(1, p.state);
        // without a lamp the soul attack does not start
        d.tap('1');
        assertEquals(1, p.state);
    }

    @Test
    public void enemiesComeOnTimeMoveShootDieWithDropsAndHurtThePlayer() throws Exception {
        GameDriver d = ready(false);
        Game g = d.game;
        Character p = g.player;
        p.hitTimer = 10000;
        // The first spawn comes due on the frame after the clock reaches its time, not on that
        // frame.
        int first = g.spawnTimes[0];
        d.untilClock(first);
        assertEquals(0, g.enemyCount);
        d.frame();
        assertEquals(1, g.enemyCount);
        Enemy enemy = g.enemies[0];
        assertEquals(g.spawns[0].kind, enemy.kind);
        int startX = x(enemy);
        int shots = g.enemyBulletCount;
        // Waits up to 40 frames for the new enemy's first shot. By then it must also have moved
        // left of where it appeared.
        for (int i = 0; i < 40 && g.enemyBulletCount == shots; i++) {
            d.frame();
        }
        assertTrue(x(enemy) < startX);
        assertTrue(g.enemyBulletCount > shots);

        // shot down in the player's line of fire
        p.posY = enemy.posY;
        p.posX = enemy.posX - (40 << 16);
        int score = GameUtil.score;
        FileHeader profile = g.planeProfiles[enemy.kind];
        for (int i = 0; i < 60 && enemy.state != 10; i++) {
            d.frame();
        }
        assertEquals(10, enemy.state);
        int souls = 0;
        int drops = 0;
        // Drops appear a few frames after the death. They must be exactly one soul (kind 4) plus
        // the profile's dropCount of its awardType, and the score must rise by the profile's
        // score.
        for (int i = 0; i < 10 && g.awardCount == 0; i++) {
            d.frame();
        }
        for (int i = 0; i < g.awardCount; i++) {
            if (g.awards[i].kind == 4) {
                souls++;
            } else if (g.awards[i].kind == profile.awardType) {
                drops++;
            }
        }
        assertEquals(1, souls);
        assertEquals(profile.dropCount, drops);
        assertEquals(score + profile.score, GameUtil.score);

        // hurt by a bullet, then by touch
        p.hitTimer = 0;
        g.enemyBulletCount = 0;
        g.awardCount = 0;
        int hp = p.hp;
        g.addEnemyBulletDirect(x(p), y(p), 180, (byte) 1, (byte) 10, (byte) 1);
        d.frame();
        assertEquals(hp - 10, p.hp);
        assertEquals(9, p.state);
        p.hitTimer = 0;
        hp = p.hp;
        // An enemy of kind 1 placed on the player hurts by that profile's touchDamage and dies on
        // contact.
        g.addEnemy(x(p), y(p), (byte) 1, g.skeletonPath);
        Enemy touching = g.enemies[g.enemyCount - 1];
        d.frame();
        assertEquals(hp - g.planeProfiles[1].touchDamage, p.hp);
        assertEquals(10, touching.state);
    }

    @Test
    public void awardsFillTheGaugeUpgradeHealAndRaiseTheMaximum() throws Exception {
        GameDriver d = ready(false);
        Game g = d.game;
        Character p = g.player;
        p.hitTimer = 10000;
        // With spawnIndex past the end no more enemies come, so only the awards placed here are in
        // play.
        g.spawnIndex = g.spawns.length;
        // A soul dropped away from the player still reaches it within 200 frames and adds one
        // soul.
        g.addAward(150, 40, (byte) 4);
        for (int i = 0; i < 200 && g.awardCount > 0; i++) {
            d.frame();
        }
        assertEquals(1, p.souls);
        int lamps = p.lamps;
        // A full gauge of soulsPerLamp[0] plus one more soul gives a lamp and resets souls to 0.
        p.souls = GameUtil.soulsPerLamp[0];
        p.collectSoul();
        assertEquals(lamps + 1, p.lamps);
        assertEquals(0, p.souls);

        g.addAward(x(p), y(p), (byte) 1);
        d.frame();
        assertEquals(1, p.fireLevel);
        // Kind 1 raises fireLevel by one. Level 3, reached from 2, is not kept: within 200 frames
        // it drops back to 2.
        p.fireLevel = 2;
        g.addAward(x(p), y(p), (byte) 1);
        d.frame();
        assertEquals(3, p.fireLevel);
        d.frames(200);
        assertEquals(2, p.fireLevel);

        // Kind 2 heals by healAmounts[0] and never goes past maxHp. From maxHp - 1 the player ends
        // at maxHp.
        p.hp = 50;
        g.addAward(x(p), y(p), (byte) 2);
        d.frame();
        assertEquals(50 + GameUtil.healAmounts[0], p.hp);
        p.hp = g.maxHp - 1;
        g.addAward(x(p), y(p), (byte) 2);
        d.frame();
        assertEquals(g.maxHp, p.hp);

        int power = g.maxHp;
        int slots = g.lampSlots;
        // The beast (kind 5) placed 40 pixels off is taken within 60 frames. It adds 25 to maxHp
        // and one lamp slot, and leaves the player in state 16.
        g.addAward(x(p) + 40, y(p), (byte) 5);
        for (int i = 0; i < 60 && g.awardCount > 0; i++) {
            d.frame();
        }
        assertEquals(power + 25, g.maxHp);
        assertEquals(slots + 1, g.lampSlots);
        assertEquals(16, p.state);
    }

    @Test
    public void tutorialNoticesFrameTheHudOpenOnFirstAwardsAndPage() throws Exception {
        GameDriver d = ready(true);
        Game g = d.game;
        // With the tutorial on, the frame after clock 10 opens a notice (state 3, sub-state 0) and
        // locks input.
        d.untilClock(10);
        d.frame();
        assertEquals(3, g.state);
        assertEquals(0, g.subState);
        assertTrue(g.inputLocked);
        boolean framedHealth = false;
        for (int i = 0; i < 40 && g.state == 3; i++) {
            d.tap(GameDriver.FIRE);
            // Each FIRE tap pages the notice. On some page the first highlight rectangle must
            // start at (55, 3).
            framedHealth |= GameUtil.rects != null && GameUtil.rects[0][0] == 55 && GameUtil.rects[0][1] == 3;
        }
        assertTrue(framedHealth);
        assertEquals(2, g.state);
        assertFalse(g.inputLocked);
        g.player.hitTimer = 10000;
        g.spawnIndex = g.spawns.length;

        // Each pair is an award kind and the notice sub-state its first pickup opens: kind 4 opens
        // 4, 2 opens 1, 1 opens 2 and 5 opens 3. addAward opens the notice at once, before any
        // frame. The inner loop pages it closed, with at most 40 taps.
        byte[][] kinds = {{4, 4}, {2, 1}, {1, 2}, {5, 3}};
        for (int k = 0; k < kinds.length; k++) {
            g.addAward(20, 60, kinds[k][0]);
            assertEquals(3, g.state);
            assertEquals(kinds[k][1], g.subState);
            int pages = 0;
            while (g.state == 3 && pages < 40) {
                d.tap(GameDriver.FIRE);
                pages++;
            }
            assertEquals(2, g.state);
        }
        // a second award of a kind opens no notice
        g.addAward(20, 60, (byte) 4);
        assertEquals(2, g.state);
    }

    @Test
    public void pauseResumesQuitsToTheMenuAndOpensWhenTheScreenIsHidden() throws Exception {
        GameDriver d = ready(false);
        Game g = d.game;
        // STAR pauses (sub-state 6) and the clock stops; FIRE resumes.
        d.tap(GameDriver.STAR);
        assertEquals(6, g.subState);
        int clock = g.frameCounter;
        d.frames(5);
        assertEquals(clock, g.frameCounter);
        d.tap(GameDriver.FIRE);
        assertEquals(2, g.subState);
        // hideNotify pauses too, and RIGHT_SOFT resumes from there. RIGHT_SOFT in play pauses
        // again, DOWN selects entry 1, and FIRE on it quits to the menu, where the player is gone
        // and the menu image is back.
        d.screen.hideNotify();
        assertEquals(6, g.subState);
        d.tap(GameDriver.RIGHT_SOFT);
        assertEquals(2, g.subState);
        d.tap(GameDriver.RIGHT_SOFT);
        d.tap(GameDriver.DOWN);
        assertEquals(1, g.pauseSelect);
        d.tap(GameDriver.FIRE);
        d.until(1, 1, 40);
        assertNull(g.player);
        assertNotNull(g.menuImage);
    }
}
