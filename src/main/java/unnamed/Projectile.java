/*
 * Moves a projectile along a path chosen by the kind given to launch. Kinds 1 and 2 bounce inside
 * a box for 200 updates, then fly straight until off screen. Kind 4 homes in on the pixel point
 * (129,198) and calls collectSoul on arrival. Kind 5 waits 20 updates, then chases the player.
 * Positions and velocities are 16.16 fixed point, and removal is signalled by setting state -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Projectile whose movement (bouncing or homing) depends on its kind. */
public final class Projectile extends Entity {

    public int velX;
    public int velY;
    /**
     * Update countdown for kinds 1, 2 and 5; kind 4 reuses it as its x acceleration.
     */
    public int counter;
    public int accelY;
    public byte kind;

    public Projectile(Game game) {
        super(game);
    }

    public final void launch(int spawnX, int spawnY, byte kind) {
        // Clears a -1 state left over from an earlier run.
        setState((byte) 0);
        this.kind = kind;
        posX = spawnX << 16;
        posY = spawnY << 16;
        switch (kind) {
            case 1: {
                scale = 5;
                counter = 200;
                // An angle between 15 and 75 plus a random multiple of 90 keeps the path diagonal,
                // away from the axes, in any of four quadrants.
                int angle = GameUtil.randomInRange(15, 75);
                int offset = GameUtil.randomInRange(0, 3) * 90;
                velX = GameUtil.cos(angle + offset) * scale;
                velY = GameUtil.sin(angle + offset) * scale;
                animation.load(game.barData, game.barImage);
                animation.setSequence((byte) 6);
                animation.loop = true;
                game.showFireNotice();
                return;
            }
            case 2: {
                scale = 5;
                counter = 200;
                int angle = GameUtil.randomInRange(15, 75);
                int offset = GameUtil.randomInRange(0, 3) * 90;
                velX = GameUtil.cos(angle + offset) * scale;
                velY = GameUtil.sin(angle + offset) * scale;
                animation.load(game.barData, game.barImage);
                animation.setSequence((byte) 7);
                animation.loop = true;
                game.showBloodNotice();
                return;
            }
            case 4: // flies to a fixed point
                scale = 9;
                int angle = GameUtil.randomInRange(0, 360);
                velX = GameUtil.cos(angle) * scale;
                velY = GameUtil.sin(angle) * scale;
                animation.load(game.barData, game.barImage);
                animation.setSequence((byte) 3);
                animation.loop = true;
                game.showSoulNotice();
                return;
            case 5: // chases the player
                scale = 9;
                counter = 20;
                animation.load(game.diamondData, game.diamondImage);
                // The sequence follows the stage, so stage 1 plays sequence 0.
                animation.setSequence((byte) (game.stage - 1));
                animation.loop = false;
                game.showHolyBeastNotice();
                return;
            default:
                return;
        }
    }

    public final void draw(Graphics g) {
        animation.draw(g, posX >> 16, posY >> 16, (short) 0, !game.inputLocked);
    }

    public final void update() {
        switch (this.kind) {
            case 1: // bouncing
            case 2: // bouncing
                posX += velX;
                posY += velY;
                // While counter is non-negative, the projectile reflects off x 0 to 176 and y 45
                // to 163. Each reflection points the velocity back inside and takes one extra step
                // so the projectile does not stay outside.
                if (counter >= 0) {
                    if (posX >> 16 < 0) {
                        velX = GameUtil.abs(velX);
                        posX += velX;
                    }
                    if (posX >> 16 > 176) {
                        velX = -GameUtil.abs(velX);
                        posX += velX;
                    }
                    if (posY >> 16 < 45) {
                        velY = GameUtil.abs(velY);
                        posY += velY;
                    }
                    if (posY >> 16 > 163) {
                        velY = -GameUtil.abs(velY);
                        posY += velY;
                    }
                    counter--;
                    return;
                }
                // After the bounce period it flies straight and is marked -1 once it leaves x 0 to
                // 176 or y 0 to 208.
                if (posX >> 16 < 0 || posX >> 16 > 176 || posY >> 16 < 0 || posY >> 16 > 208) {
                    setState((byte) -1);
                    return;
                }
                return;

            case 4: { // flies to a fixed point
                int distance;
                // 8454144 and 12976128 are 129 and 198 in fixed point. The acceleration is the
                // unit vector toward the target times 4 pixels. For example, 50 pixels directly
                // above the target, accelY is (50 << 16) / 50 << 2, which is four pixels.
                if ((distance = GameUtil.approxDistance(129 - (posX >> 16), 198 - (posY >> 16))) != 0) {
                    counter = (8454144 - posX) / distance << 2;
                    accelY = (12976128 - posY) / distance << 2;
                } else {
                    counter = 0;
                    accelY = 0;
                }
                velX += counter;
                velY += accelY;
                // Within 20 pixels the velocity is set to 5 pixels per update toward the target,
                // dropping any built-up speed.
                if (distance < 20) {
                    velX = (8454144 - posX) * 5 / distance;
                    velY = (12976128 - posY) * 5 / distance;
                } else if (GameUtil.approxDistance(velX, velY) >> 16 > scale) {
                    velX = (velX >> 1) + (velX >> 2);
                    velY = (velY >> 1) + (velY >> 2);
                }
                posX += velX;
                posY += velY;
                // Arriving within 8 pixels calls collectSoul and marks the projectile -1.
                if (GameUtil.approxDistance(129 - (posX >> 16), 198 - (posY >> 16)) <= 8) {
                    game.player.collectSoul();
                    setState((byte) -1);
                    return;
                }
                return;
            }

            case 5: { // chases the player
                // For the first 20 updates after launch it stays still.
                if (counter > 0) {
                    counter--;
                    return;
                }
                int distance;
                if ((distance = GameUtil.approxDistance((game.player.posX >> 16) - (posX >> 16), (game.player.posY >> 16) - (posY >> 16))) != 0) {
                    // A fixed-point offset times scale, divided by the pixel distance, gives scale
                    // pixels per update toward the player. For example, 30 pixels right and 40
                    // down gives a distance of about 50 and a velX of about 5.4 pixels.
                    velX = (game.player.posX - posX) * scale / distance;
                    velY = (game.player.posY - posY) * scale / distance;
                } else {
                    velX = 0;
                    velY = 0;
                }
                posX += velX;
                posY += velY;
                return;
            }
        }
    }

    public final void kill() {
        setState((byte) -1);
    }
}
