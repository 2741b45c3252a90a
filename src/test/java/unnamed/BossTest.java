/*
 * Each test plays one stage up to its boss on a GameDriver, watches the fight for the enemy and
 * bullet kinds that stage should bring, kills the boss with the soul attack and waits for the holy
 * beast it leaves. The helpers run in a fixed order on one driver. meetBoss finds the boss that
 * defeat later weakens. watch fills the two kind tables that the test checks afterwards. holyBeast
 * waits out the death that defeat started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MIDletRunner.class)
public class BossTest {

    /**
     * Indexed by kind and set once a kind has been seen on any watched frame. A kind of 64 or more
     * would throw ArrayIndexOutOfBoundsException. JUnit builds a fresh instance for each test, so
     * the tables start all false every time.
     */
    private final boolean[] enemyKinds = new boolean[64];
    private final boolean[] bulletKinds = new boolean[64];
    /**
     * Is set if the side boss shows on any watched frame, even if it has gone again by the end of
     * watch.
     */
    private boolean sideBoss;

    /** Plays the stage to its boss frame with the player out of harm and out of the line. */
    private GameDriver meetBoss(int stage, int bossKind, Class<?> bossClass) throws Exception {
        GameDriver d = new GameDriver();
        d.play(false, stage);
        Game g = d.game;
        // Keeps the player unhurt through the hundreds of frames that watch runs.
        g.player.hitTimer = 100000;
        // bossTimes is indexed from 0 while stages count from 1. The clock stops one frame short
        // of the boss, which is why the next lines assert it is absent and then present after one
        // more frame.
        d.untilClock(GameUtil.bossTimes[stage - 1]);
        assertFalse(g.bossShowing);
        d.frame();
        assertTrue(g.bossShowing);
        assertSame(bossClass, g.boss.getClass());
        assertEquals(bossKind, g.boss.kind);
        // Accepts 1401 to 1500 rather than an exact 1500.
        assertTrue(g.boss.hitPoints > 1400 && g.boss.hitPoints <= 1500);
        return d;
    }

    /** Runs frames with the player parked at the top, noting every enemy and bullet kind. */
    private void watch(GameDriver d, int count) throws Exception {
        Game g = d.game;
        for (int i = 0; i < count; i++) {
            // Coordinates are 16.16 fixed point, so this parks the player at pixel (20, 12). It is
            // reset before every frame so nothing the frame does can move the player out of that
            // spot.
            g.player.posX = 20 << 16;
            g.player.posY = 12 << 16;
            d.frame();
            for (int e = 0; e < g.enemyCount; e++) {
                enemyKinds[g.enemies[e].kind] = true;
            }
            for (int b = 0; b < g.enemyBulletCount; b++) {
                bulletKinds[g.enemyBullets[b].kind] = true;
            }
            sideBoss |= g.sideBossShowing;
        }
        // Every stage's watch must see enemy kinds 2 and 4 together; the assertion's message calls
        // this the warning wave.
        assertTrue("warning wave", enemyKinds[2] && enemyKinds[4]);
    }

    /** Brings the boss down with the soul attack and waits for its death to end. */
    private void defeat(GameDriver d) throws Exception {
        Game g = d.game;
        // One hit point left lets a single soul attack finish the boss. The lamp is set because
        // PlayTest shows the soul attack does not start without one.
        g.boss.hitPoints = 1;
        g.player.lamps = 1;
        d.tap(GameDriver.POUND);
        // State 10 is the boss's dying state. The loop allows the attack 30 frames to land and
        // then fails if the state never arrived.
        for (int i = 0; i < 30 && g.boss.state != 10; i++) {
            d.frame();
        }
        assertEquals(10, g.boss.state);
    }

    /** The death ends with the holy beast, which the player takes and walks off with. */
    private void holyBeast(GameDriver d) throws Exception {
        Game g = d.game;
        // The boss stays shown through its death animation, for at most 200 frames.
        for (int i = 0; i < 200 && g.bossShowing; i++) {
            d.frame();
        }
        assertFalse(g.bossShowing);
        assertEquals(0, g.enemyBulletCount);
        boolean beast = false;
        // Award kind 5 is the holy beast; PlayTest shows that collecting it raises maxHp by 25.
        for (int i = 0; i < g.awardCount; i++) {
            beast |= g.awards[i].kind == 5;
        }
        assertTrue(beast);
        int power = g.maxHp;
        // Sub-state 3 is reached only after the player has collected the beast and walked off, so
        // maxHp is compared once that has happened.
        for (int i = 0; i < 400 && g.subState != 3; i++) {
            d.frame();
        }
        assertEquals(power + 25, g.maxHp);
        assertEquals(3, g.subState);
    }

    @Test
    public void stageOneBossThrowsBigStonesAndSinks() throws Exception {
        GameDriver d = meetBoss(1, 7, DoorSprite.class);
        watch(d, 400);
        assertTrue(enemyKinds[18]);
        assertTrue(bulletKinds[2]);
        defeat(d);
        // Stage one's boss must move down after its defeat; posY grows downward, which is what the
        // test name calls sinking.
        int y = d.game.boss.posY;
        d.frames(12);
        assertTrue(d.game.boss.posY > y);
        holyBeast(d);
    }

    @Test
    public void stageTwoBossFiresItsLinesAndFadesWithItsAura() throws Exception {
        GameDriver d = meetBoss(2, 10, BossStage.class);
        watch(d, 400);
        assertTrue(bulletKinds[3]);
        assertTrue(bulletKinds[2]);
        defeat(d);
        holyBeast(d);
    }

    @Test
    public void stageThreeBossBringsTheSideBossAndTheIce() throws Exception {
        GameDriver d = meetBoss(3, 27, ArenaStage.class);
        watch(d, 600);
        assertTrue(sideBoss);
        assertTrue(bulletKinds[15]);
        assertTrue(bulletKinds[14]);
        assertTrue(enemyKinds[25] && enemyKinds[29] && enemyKinds[30] && enemyKinds[31]);
        assertTrue(enemyKinds[26]);
        defeat(d);
        holyBeast(d);
    }

    @Test
    public void stageFourBossBurstsRaisesTheFirewallAndLivesTwice() throws Exception {
        GameDriver d = meetBoss(4, 28, BossSprite.class);
        watch(d, 400);
        assertTrue(bulletKinds[18]);
        assertTrue(bulletKinds[6]);
        assertTrue(enemyKinds[32]);
        defeat(d);
        // The stage four boss comes back once after its first defeat. ready turning false marks
        // the change, and the boss then restarts in state 0 with 1000 hit points on the relive
        // script, still shown, so it has to be beaten a second time.
        BossSprite boss = (BossSprite) d.game.boss;
        for (int i = 0; i < 100 && boss.ready; i++) {
            d.frame();
        }
        assertFalse(boss.ready);
        assertEquals(0, boss.state);
        assertEquals(1000, boss.hitPoints);
        assertSame(d.game.boss4RelivePath, boss.script);
        assertTrue(d.game.bossShowing);
        defeat(d);
        holyBeast(d);
    }
}
