/*
 * Runs a scripted boss with two lives and uses a second animation layer for its defeat and revive.
 * State 10 plays the defeat animation. After the first defeat it moves to state 11, whose
 * animation ends by respawning the boss on a relive script. After the second defeat it grants an
 * award, hides the boss and sets the player to state 15. Outside these states it runs the Enemy
 * script, restarting it at the last step, and fires timed bullet bursts when a step uses a type 18
 * profile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Boss sprite that swaps between two animation layers for end-of-boss states. */
public final class BossSprite extends Enemy {

    /**
     * Loaded from the bossB data; drawn over the main layer in state 10 and drawn alone in state
     * 11.
     */
    public AnimationPlayer animation2;
    /**
     * True only during the first life; decides whether the state 10 animation leads to a revive or
     * ends the fight.
     */
    public boolean ready;
    public byte burstTimer;  // frames left in the current bullet burst
    public byte variant;     // selects the area the burst bullets come from

    public BossSprite(Game game) {
        super(game);
        animation2 = new AnimationPlayer();
    }

    public final void spawnWithScript(int x, int y, byte kind, ActionRecord[] script) {
        super.spawnWithScript(x, y, kind, script);
        animation2.load(game.bossBData, game.bossBImage);
        animation2.setSequence((byte) 2);
        animation2.loop = true;
        ready = true;
        // The first life has 1500 hit points, or 2000 with optionIndex 1.
        hitPoints = 1500;
        if (game.optionIndex == 1) {
            hitPoints += 500;
        }
    }

    public final void setState(byte state) {
        if (state == 10) {
            this.state = state;
            animation.setSequence((byte) 3);
            animation.loop = true;
            animation2.setSequence((byte) 3);
            animation2.loop = false;
            return;
        }
        if (state == 11) {
            this.state = state;
            animation2.setSequence((byte) 4);
            animation2.loop = false;
            return;
        }
        super.setState(state);
    }

    public final void render(Graphics g) {
        if (this.state == 11) {
            // Animations advance only while game input is not locked.
            animation2.draw(g, posX >> 16, posY >> 16, (short) 0, !game.inputLocked);
            return;
        }
        animation.draw(g, posX >> 16, posY >> 16, (short) 0, !game.inputLocked);
        if (animation.sequence == 3) {
            animation2.draw(g, posX >> 16, posY >> 16, (short) 0, !game.inputLocked);
        }
    }

    public final void update() {
        if (state == 10) {
            // Frame 1 at tick 0 holds for a single update, so enemies are cleared once per defeat
            // animation.
            if (animation2.frame == 1 && animation2.tick == 0) {
                game.clearEnemies();
            }
            if (animation2.isFinished()) {
                if (ready) {
                    setState((byte) 11);
                    return;
                }
                game.addAward(posX >> 16, posY >> 16, (byte) 5);
                game.bossShowing = false;
                game.player.setState((byte) 15);
                return;
            }
            return;
        }
        if (state == 11) {
            if (animation2.isFinished()) {
                // Respawn at pixel (136,104) as kind 28 and run the relive script from step 0.
                // Clearing ready makes the next defeat end the fight. The second life has 1000 hit
                // points, or 1500 with optionIndex 1.
                spawn(136, 104, (byte) 28);
                script = game.boss4RelivePath;
                stepIndex = 0;
                ready = false;
                hitPoints = 1000;
                if (game.optionIndex == 1) {
                    hitPoints += 500;
                }
                super.beginStep();
            }
            return;
        }
        super.update();
        // Each update of a burst spawns one bullet, so a 20-update burst fires 20 bullets. A
        // variant other than 0 or 1 spawns nothing while the timer still runs down.
        if (burstTimer > 0) {
            switch (variant) {
                case 0:
                    spawnEffect(0, 192, -10, -10);
                    break;
                case 1:
                    spawnEffect(186, 186, 16, 208);
                    break;
            }
            burstTimer--;
        }
        // Restarts the script once it reaches its last step, so the attack pattern repeats.
        if (stepIndex >= script.length - 1) {
            stepIndex = 0;
            super.beginStep();
        }
    }

    public final void spawnEffect(int xMin, int xMax, int yMin, int yMax) {
        int x = GameUtil.randomInRange(xMin, xMax);
        int y = GameUtil.randomInRange(yMin, yMax);
        // Each burst bullet gets angle 225 and a random speed between 6 and 10.
        byte speed = (byte) GameUtil.randomInRange(6, 10);
        game.addEnemyBulletDirect(x, y, 225, speed, (byte) 10, (byte) 18);
    }

    public final void triggerEffect() {
        ObjectDef profile;
        // A type 18 profile starts a burst, using the profile value as the area variant, instead
        // of running the Enemy effect.
        if ((profile = game.bulletProfiles[script[stepIndex].valueC]).type == 18) {
            variant = (byte) profile.value;
            burstTimer = 20;
            return;
        }
        super.triggerEffect();
    }

    public final void checkCollisions() {
        Projectile2 bullet = null;
        for (int i = 0; i < game.playerBulletCount; i++) {
            // The cheap distance test (under 40 pixels) filters out bullets before the rectangle
            // test.
            if (GameUtil.approxDistance((game.playerBullets[i].posX >> 16) - (posX >> 16), (game.playerBullets[i].posY >> 16) - (posY >> 16)) < 40
                    && GameUtil.intersects(getBodyRect(), (bullet = game.playerBullets[i]).getHitRect())) {
                bullet.onHitTarget();
                damage(bullet.damage);
                // Stops scanning once the boss is dead, so later bullets are not consumed by it.
                if (hitPoints <= 0) {
                    return;
                }
            }
        }
    }
}
