/*
 * Drives the start-up screens and the main menu with real key taps. It follows the splash and
 * loading into the title and walks the six menu entries, including the wrap at both ends. It also
 * opens the harder option, Help and About, and checks that Exit stops the loop and releases the
 * game's data. Most moves use move(), because a second move sent before the menu animation ends is
 * ignored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class MenuTest {

    @Test
    public void startShowsTheSplashLoadsTheMenuAndPlaysTheTitle() throws Exception {
        GameDriver d = new GameDriver();
        // For 31 frames the game stays in state 0 with both splash images loaded. On the 32nd
        // frame it goes to sub-state 7 and drops the first splash.
        assertEquals(0, d.game.state);
        assertNotNull(d.game.cmnetSplashImage);
        assertNotNull(d.game.boxSplashImage);
        d.frames(31);
        assertEquals(0, d.game.state);
        d.frame();
        assertEquals(7, d.game.subState);
        assertNull(d.game.cmnetSplashImage);
        // Within three more frames the loading image is up. It is released by the time the title
        // (state 1, sub-state 0) is reached, and the help text is loaded by then.
        d.frames(3);
        assertNotNull(d.game.loadingImage);
        d.until(1, 0, 30);
        assertNull(d.game.loadingImage);
        assertNotNull(d.game.helpTextA);
        // the title chain runs 0, 1, 2, and only then do the bars open and a key count
        d.tap(GameDriver.FIRE);
        // A FIRE pressed while the title chain is still running leaves the game on the title.
        assertEquals(0, d.game.subState);
        for (int i = 0; i < 100 && d.game.titleSprite2.sequence != 2; i++) {
            d.frame();
        }
        assertEquals(2, d.game.titleSprite2.sequence);
        d.toTitle();
        d.tap(GameDriver.FIRE);
        // Once the bars are done, FIRE opens the menu (sub-state 1).
        assertEquals(1, d.game.subState);
    }

    @Test
    public void menuMovesThroughItsSixEntriesWrappingAndConfirms() throws Exception {
        GameDriver d = new GameDriver();
        d.toMenu();
        assertEquals(0, d.game.menuSelect);
        d.tap(GameDriver.LEFT);
        // LEFT from entry 0 wraps to entry 5.
        assertEquals(5, d.game.menuSelect);
        // a second move waits for the menu animation to end
        d.tap(GameDriver.RIGHT);
        // A RIGHT sent right after the first move is dropped while the animation runs; eight
        // frames let it finish.
        assertEquals(5, d.game.menuSelect);
        d.frames(8);
        d.tap(GameDriver.RIGHT);
        assertEquals(0, d.game.menuSelect);
        d.frames(8);
        for (int i = 1; i <= 5; i++) {
            d.move(GameDriver.RIGHT);
            assertEquals(i, d.game.menuSelect);
        }
        // The sixth move wraps back to entry 0. LEFT_SOFT then confirms it like FIRE and opens
        // new-game setup (sub-state 6) on stage 1.
        d.move(GameDriver.RIGHT);
        d.tap(GameDriver.LEFT_SOFT);
        assertEquals(6, d.game.subState);
        assertEquals(1, d.game.stage);
    }

    @Test
    public void theHarderOptionLoadsTheSecondProfilesAndGoesBack() throws Exception {
        GameDriver d = new GameDriver();
        d.toMenu();
        // Entry 2 opens the options screen (sub-state 3). RIGHT sets optionIndex to 1, and DOWN
        // then FIRE return to the menu with that choice kept.
        d.move(GameDriver.RIGHT);
        d.move(GameDriver.RIGHT);
        d.tap(GameDriver.FIRE);
        assertEquals(3, d.game.subState);
        d.tap(GameDriver.RIGHT);
        assertEquals(1, d.game.optionIndex);
        d.tap(GameDriver.DOWN);
        d.tap(GameDriver.FIRE);
        assertEquals(1, d.game.subState);
        assertEquals(1, d.game.optionIndex);

        d.frames(8);
        // Back to entry 0, FIRE for new game, RIGHT for no tutorial, FIRE to start the stage.
        d.move(GameDriver.LEFT);
        d.move(GameDriver.LEFT);
        d.tap(GameDriver.FIRE);
        d.tap(GameDriver.RIGHT);
        d.tap(GameDriver.FIRE);
        d.until(2, 2, 200);
        // The harder option must load the "2" profile files. The leading short of each file is
        // skipped, then the first record is read and compared with what the game holds.
        InputStream in = getClass().getResourceAsStream("/res/dat/planepro2.bin");
        GameUtil.readShort(in);
        FileHeader hard = new FileHeader();
        hard.read(in);
        assertEquals(hard.hitPoints, d.game.planeProfiles[0].hitPoints);
        in = getClass().getResourceAsStream("/res/dat/bulletpro2.bin");
        GameUtil.readShort(in);
        ObjectDef shot = new ObjectDef();
        shot.read(in);
        assertEquals(shot.damage, d.game.bulletProfiles[0].damage);
        Character player = d.game.player;
        // Under this option, 50 souls stay as souls and the 51st turns into a lamp.
        for (int i = 0; i < 50; i++) {
            player.collectSoul();
        }
        assertEquals(50, player.souls);
        int lamps = player.lamps;
        player.collectSoul();
        assertEquals(lamps + 1, player.lamps);
        d.game.showBossEntry();
        // With the harder option the boss enters with 2000 hit points; BossTest's default bosses
        // have at most 1500.
        assertEquals(2000, d.game.boss.hitPoints);
    }

    @Test
    public void helpOpensAndGoesBack() throws Exception {
        GameDriver d = new GameDriver();
        d.toMenu();
        // Three moves reach entry 3, Help (sub-state 4). FIRE does not leave Help, and RIGHT_SOFT
        // goes back to the menu, switching menuSprite2's sequence from 8 to 7.
        for (int i = 0; i < 3; i++) {
            d.move(GameDriver.RIGHT);
        }
        d.tap(GameDriver.FIRE);
        assertEquals(4, d.game.subState);
        assertEquals(8, d.game.menuSprite2.sequence);
        d.tap(GameDriver.FIRE);
        assertEquals(4, d.game.subState);
        d.tap(GameDriver.RIGHT_SOFT);
        assertEquals(1, d.game.subState);
        assertEquals(7, d.game.menuSprite2.sequence);
    }

    @Test
    public void aboutOpensAndAnyKeyGoesBack() throws Exception {
        GameDriver d = new GameDriver();
        d.toMenu();
        // Two moves left from entry 0 reach entry 4, About (sub-state 5). After three frames any
        // key, here '5', returns to the menu.
        d.move(GameDriver.LEFT);
        d.move(GameDriver.LEFT);
        d.tap(GameDriver.FIRE);
        assertEquals(5, d.game.subState);
        d.frames(3);
        d.tap('5');
        assertEquals(1, d.game.subState);
    }

    @Test
    public void exitStopsTheLoopReleasesEverythingAndDestroysTheMIDlet() throws Exception {
        GameDriver d = new GameDriver();
        d.toMenu();
        // One move left reaches entry 5, Exit. FIRE there clears the screen's running flag before
        // the loop has run.
        d.move(GameDriver.LEFT);
        d.tap(GameDriver.FIRE);
        assertFalse((Boolean) GameDriver.read(d.screen, "running"));
        // the loop ends at once and shuts the game down
        d.screen.run();
        assertNull(d.game.menuImage);
        assertNull(d.game.menuData);
        assertNull(d.game.helpTextA);
        assertNull(GameDriver.read(d.midlet, "canvas"));
        // destroyed is a private field of the emulator's MIDlet class, so it is read by
        // reflection.
        java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(d.midlet));
    }
}
