/*
 * Runs a scripted boss with an extra overlay layer and a four-bullet row attack. In state -1 it
 * only clears the game's side-boss flag and skips the Enemy update. In any other state the Enemy
 * script drives it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Boss that fires a row of four bullets for script effects of type 15. */
public final class SkillSprite extends Enemy {

    public AnimationPlayer animation3;

    public SkillSprite(Game game) {
        super(game);
        animation3 = new AnimationPlayer();
    }

    public final void spawnWithScript(int x, int y, byte kind, ActionRecord[] script) {
        super.spawnWithScript(x, y, kind, script);
        animation3.load(game.bossBData, game.bossBImage);
        animation3.setSequence((byte) 2);
        animation3.loop = true;
    }

    public final void update() {
        if (state == -1) {
            game.sideBossShowing = false;
            return;
        }
        super.update();
    }

    public final void render(Graphics g) {
        animation.draw(g, posX >> 16, posY >> 16, (short) 0, !game.inputLocked);
        // The overlay shows only on frame 2 of sequence 2, drawn 52 pixels to the left of the
        // boss.
        if (animation.sequence == 2 && animation.frame == 2) {
            animation3.draw(g, (posX >> 16) - 52, posY >> 16, (short) 0, !game.inputLocked);
        }
    }

    public final void triggerEffect() {
        ObjectDef profile = game.bulletProfiles[script[stepIndex].valueC];
        int x = (posX >> 16) + script[stepIndex].valueA;
        int y = (posY >> 16) + script[stepIndex].valueB;
        // Speed is the profile speed plus the step's valueD, truncated to a byte.
        byte shotSpeed = (byte) (profile.speed + script[stepIndex].valueD);
        byte shotDamage = (byte) profile.damage;
        // A type 15 profile fires four bullets 32 pixels apart, from the step's x leftward to x -
        // 96. Other types fall through to the Enemy effect.
        if (profile.type == 15) {
            game.addEnemyBullet(x, y, profile.value, shotSpeed, shotDamage, (byte) profile.type);
            game.addEnemyBullet(x - 32, y, profile.value, shotSpeed, shotDamage, (byte) profile.type);
            game.addEnemyBullet(x - 64, y, profile.value, shotSpeed, shotDamage, (byte) profile.type);
            game.addEnemyBullet(x - 96, y, profile.value, shotSpeed, shotDamage, (byte) profile.type);
            return;
        }
        super.triggerEffect();
    }
}
