/*
 * Follows the game across the steps between play and the menu. It checks that clearing a stage
 * saves the next stage and that Continue loads it with the saved health and lamp slots. It also
 * checks that Continue with no save stays in the menu, that a game over goes back to the menu, and
 * that the ending after stage two pages its notice, shows the splash and clears the save. The
 * saved record is shared through the record store, so the tests that read it clear it first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class FlowTest {

    @Test
    public void stageClearSavesTheNextStageWhichContinueLoads() throws Exception {
        // Clears the "game" record so the saves checked below can only come from this test.
        GameUtil.clearRecord("game");
        GameDriver d = new GameDriver();
        d.play(false, 1);
        Game g = d.game;
        // Forcing player state 4 ends the stage. The loop then waits up to 100 frames for
        // sub-state 0, where stage 2 has been set and saved.
        g.player.setState((byte) 4);
        for (int i = 0; i < 100 && g.subState != 0; i++) {
            d.frame();
        }
        assertEquals(2, g.stage);
        // The first int of the saved record holds the stage number.
        assertEquals(2, GameUtil.loadRecord("game")[0]);
        d.until(2, 2, 200);
        assertSame(BossStage.class, g.boss.getClass());
        assertNotNull(g.pigData);
        assertNull(g.fishData);

        // A second driver on the same record store. RIGHT moves the menu to entry 1, Continue, and
        // FIRE picks it.
        GameDriver next = new GameDriver();
        next.toMenu();
        next.move(GameDriver.RIGHT);
        next.tap(GameDriver.FIRE);
        assertEquals(2, next.game.state);
        assertEquals(2, next.game.stage);
        // The loaded game starts stage 2 with maxHp 126 and 5 lamp slots, the values stage 1 left
        // behind.
        assertEquals(126, next.game.maxHp);
        assertEquals(5, next.game.lampSlots);
        next.until(2, 2, 200);
        assertNotNull(next.game.pigData);
    }

    @Test
    public void continueWithoutARecordStaysInTheMenu() throws Exception {
        GameUtil.clearRecord("game");
        GameDriver d = new GameDriver();
        d.toMenu();
        d.move(GameDriver.RIGHT);
        d.tap(GameDriver.FIRE);
        // With no record, Continue leaves the game in the menu (state 1, sub-state 1).
        assertEquals(1, d.game.state);
        assertEquals(1, d.game.subState);
    }

    @Test
    public void gameOverGoesBackToTheMenu() throws Exception {
        GameDriver d = new GameDriver();
        d.play(false, 1);
        Game g = d.game;
        // Damage equal to the player's whole hp puts the player into state 10.
        g.player.takeDamage(g.player.hp);
        assertEquals(10, g.player.state);
        for (int i = 0; i < 40 && g.subState != 7; i++) {
            d.frame();
        }
        assertEquals(7, g.subState);
        // In state 1, sub-state 7, the play objects are gone; after up to 40 more frames the menu
        // (sub-state 1) has its sprite again.
        d.until(1, 7, 100);
        assertNull(g.player);
        d.until(1, 1, 40);
        assertNotNull(g.menuSprite);
    }

    @Test
    public void theEndingAfterStageTwoShowsTheNoticeThenTheSplashAndClearsTheRecord()
            throws Exception {
        GameDriver d = new GameDriver();
        d.play(false, 2);
        Game g = d.game;
        g.player.setState((byte) 4);
        // Clearing stage two enters ending mode instead of loading a stage. The stage is set back
        // to 1, and that 1 is saved.
        for (int i = 0; i < 100 && !g.endingMode; i++) {
            d.frame();
        }
        assertTrue(g.endingMode);
        assertEquals(1, g.stage);
        assertEquals(1, GameUtil.loadRecord("game")[0]);
        d.until(2, 8, 100);
        assertNotNull(g.storyText);
        // Any key, here '5', moves the ending notice on to sub-state 3.
        d.tap('5');
        assertEquals(3, g.subState);
        d.until(0, 3, 100);
        assertNull(g.storyText);
        assertNotNull(g.cmnetSplashImage);
        // Once the splash shows, the save has been removed, so a later Continue would find no
        // record.
        assertNull(GameUtil.loadRecord("game"));
        d.until(1, 7, 40);
    }
}
