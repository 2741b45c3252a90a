/*
 * Runs a scripted boss whose attack animations carry a second layer and whose defeat ends with it
 * sinking down the screen. In state 10 it clears enemies and grants an award once. From frame 4 it
 * moves down each update until its y reaches 238, then hides the boss and sets the player to state
 * 15. In other states it runs the Enemy script and restarts it at the last step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Boss with an extra attack layer that sinks off screen when defeated. */
public final class DoorSprite extends Enemy {

    /**
     * A non-looping layer from the bossB data, restarted whenever main sequence 3 or 4 enters
     * frame 1.
     */
    private AnimationPlayer animation4;

    public DoorSprite(Game game) {
        super(game);
        this.animation4 = new AnimationPlayer();
    }

    public final void spawnWithScript(int x, int y, byte kind, ActionRecord[] script) {
        super.spawnWithScript(x, y, kind, script);
        animation4.load(game.bossBData, game.bossBImage);
        animation4.setSequence((byte) 6);
        animation4.loop = false;
        hitPoints = 1500;
        if (game.optionIndex == 1) {
            hitPoints += 500;
        }
    }

    public final void setState(byte state) {
        if (state == 10) {
            this.state = state;
            animation.setSequence((byte) 6);
            animation.loop = false;
            return;
        }
        super.setState(state);
    }

    public final void update() {
        if (state == 10) {
            if (animation.frame == 1 && animation.tick == 0) {
                game.clearEnemies();
                game.addAward(posX >> 16, posY >> 16, (byte) 5);
            }
            if (animation.frame >= 4) {
                if (posY >> 16 < 238) {
                    // 983040 is 15 pixels in 16.16 fixed point.
                    posY += 983040;  // descend animation
                } else {
                    game.bossShowing = false;
                    game.player.setState((byte) 15);
                }
            }
        } else {
            super.update();
            if (stepIndex >= script.length - 1) {
                stepIndex = 0;
                super.beginStep();
            }
        }
    }

    public final void render(Graphics g) {
        animation.draw(g, posX >> 16, posY >> 16, (short) 0, !game.inputLocked);
        switch (animation.sequence) {
            case 3:
            case 4:
                // In sequence 3 the layer is skipped on the tick it restarts and is drawn 36
                // pixels to the left. In sequence 4 it is drawn every tick, 72 pixels to the left.
                if (animation.sequence == 3) {
                    if (animation.frame == 1 && animation.tick == 0) {
                        animation4.setFrame((byte) 0);
                    } else {
                        animation4.draw(g, (posX >> 16) - 36, posY >> 16, (short) 0, !game.inputLocked);
                    }
                } else if (animation.sequence == 4) {
                    if (animation.frame == 1 && animation.tick == 0) {
                        animation4.setFrame((byte) 0);
                    }
                    animation4.draw(g, (posX >> 16) - 72, posY >> 16, (short) 0, !game.inputLocked);
                }
                break;
        }
    }
}
