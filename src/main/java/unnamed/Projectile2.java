package unnamed;

import javax.microedition.lcdui.Graphics;

/* free-flying projectile that moves in 16.16 fixed point, plays a splash
   animation on impact and despawns once it leaves the screen */
public final class Projectile2 extends Entity {

    /* integer world-space velocity in 16.16 fixed point */
    public int velocityX;
    public int velocityY;

    /* strength applied as damage when this projectile hits */
    public byte damage;

    /* type code selecting sprite and behaviour */
    public byte kind;

    /* special level, selects the sprite sequence and strength */
    public byte level;

    /* countdown used by the timed variants (kinds 3 and 15) */
    public byte timer;

    /* ── construction ───────────────────────────────────────── */

    public Projectile2(Game game) {
        super(game);
    }

    /* ── state control ──────────────────────────────────────── */

    /* assigns a state and switches to the matching overlay sequence */
    public final void setState(byte newState) {
        state = newState;
        switch (state) {
            case 10: /* splash overlay selected by kind */ {
                flags = 0;
                // Kinds without a case, such as 3 and 51 to 54, keep their current sequence but
                // stop looping.
                animation.loop = false;
                switch (kind) {
                    case 0:  animation.setSequence((byte) 1); break;
                    case 1:  animation.setSequence((byte) 1); break;
                    case 2:  animation.setSequence((byte) 2); break;
                    case 5:  animation.setSequence((byte) 5); break;
                    case 6:  animation.setSequence((byte) 8); break;
                    case 7:  animation.setSequence((byte) 7); break;
                    case 9:  animation.setSequence((byte) 3); break;
                    case 10: animation.setSequence((byte) 1); break;
                    case 11: animation.setSequence((byte) 3); break;
                    case 12: animation.setSequence((byte) 5); break;
                    case 13: animation.setSequence((byte) 3); break;
                    case 14: animation.setSequence((byte) 4); break;
                    case 15: animation.setSequence((byte) 5); break;
                    case 16: case 17: case 18:
                             animation.setSequence((byte) 5); break;
                    case 30: animation.setSequence((byte) 24); break;
                }
                break;
            }
        }
    }

    /* ── common setup ───────────────────────────────────────── */

    /* places the projectile and loads the sprite matching its kind */
    private void initAt(int x, int y, byte boltSpeed, byte boltDamage, byte boltKind) {
        setState((byte) 0);
        posX = x << 16;
        posY = y << 16;
        kind = boltKind;
        scale = boltSpeed;
        damage = boltDamage;
        flags = 0;
        // Kinds 0, 10, 11, 12 and 18 are drawn with flags 8192. Kinds without a case here, such as
        // 7, 15 and 30, keep the previously loaded sheet; the launch and init methods load theirs.
        switch (boltKind) {
            case 0:  flags = 8192; animation.load(game.enemyBData, game.enemyBImage); animation.setSequence((byte) 0); break;
            case 1:  animation.load(game.enemyBData, game.enemyBImage); animation.setSequence((byte) 0); break;
            case 2:  animation.load(game.bossBData,  game.bossBImage);  animation.setSequence((byte) 1); break;
            case 5:  animation.load(game.bossBData,  game.bossBImage);  animation.setSequence((byte) 4); break;
            case 6:  animation.load(game.bossBData,  game.bossBImage);  animation.setSequence((byte) 7); break;
            case 9:  animation.load(game.enemyBData, game.enemyBImage); animation.setSequence((byte) 2); break;
            case 10: flags = 8192; animation.load(game.enemyBData, game.enemyBImage); animation.setSequence((byte) 0); break;
            case 11: flags = 8192; animation.load(game.enemyBData, game.enemyBImage); animation.setSequence((byte) 2); break;
            case 12: flags = 8192; animation.load(game.enemyBData, game.enemyBImage); animation.setSequence((byte) 4); break;
            case 13: animation.load(game.enemyBData, game.enemyBImage); animation.setSequence((byte) 2); break;
            case 14: animation.load(game.bossBData,  game.bossBImage);  animation.setSequence((byte) 1); break;
            case 16: animation.load(game.bossBData,  game.bossBImage);  animation.setSequence((byte) 0); break;
            case 17: animation.load(game.bossBData,  game.bossBImage);  animation.setSequence((byte) 1); break;
            case 18: flags = 8192; animation.load(game.bossBData, game.bossBImage); animation.setSequence((byte) 2); break;
            case 51: animation.load(game.shotData,   game.shotImage);   animation.setSequence((byte) 2); break;
            case 52: animation.load(game.shotData,   game.shotImage);   animation.setSequence((byte) 3); break;
            case 53: animation.load(game.shotData,   game.shotImage);   animation.setSequence((byte) 0); break;
            case 54: animation.load(game.shotData,   game.shotImage);   animation.setSequence((byte) 1); break;
        }
        animation.loop = true;
        animation.setFrame((byte) 0);
    }

    /* ── directed launch ────────────────────────────────────── */

    /* launches directed at a point using preset speed and damage */
    public final void launchTowards(int x, int y, int targetX, int targetY,
                                    byte boltSpeed, byte boltDamage, byte boltKind) {
        initAt(x, y, boltSpeed, boltDamage, boltKind);
        // Mixed units: x and y are pixels while targetX and targetY are 16.16, so only the targets
        // are shifted.
        int gap = GameUtil.approxDistance((targetX >> 16) - x, (targetY >> 16) - y);
        if (gap != 0) {
            // A 16.16 offset divided by a pixel gap gives roughly scale pixels per tick. Example:
            // from (88, 100) toward pixel (88, 150) with a gap of 50, velocityY =
            // 50*65536*scale/50 = scale*65536. A gap of 0 leaves the bolt still.
            velocityX = (targetX - posX) * scale / gap;
            velocityY = (targetY - posY) * scale / gap;
        } else {
            velocityX = 0;
            velocityY = 0;
        }
    }

    /* launches along a degree bearing; kind 7 picks a sprite matching the bearing */
    public final void launchAtAngle(int x, int y, int heading,
                                    byte boltSpeed, byte boltDamage, byte boltKind) {
        initAt(x, y, boltSpeed, boltDamage, boltKind);
        // Only bearings that are multiples of 30 pick a sprite. Mirrored pairs share a sequence,
        // with flags 8192 on the 120 to 240 side. 0 and 360 are the same bearing.
        if (boltKind == 7) {
            animation.load(game.enemyBData, game.enemyBImage);
            animation.loop = true;
            switch (heading) {
                case 30:  flags = 0;    animation.setSequence((byte) 2); break;
                case 150: flags = 8192; animation.setSequence((byte) 2); break;
                case 60:  flags = 0;    animation.setSequence((byte) 1); break;
                case 120: flags = 8192; animation.setSequence((byte) 1); break;
                case 90:  flags = 0;    animation.setSequence((byte) 0); break;
                case 270: flags = 0;    animation.setSequence((byte) 6); break;
                case 180: flags = 8192; animation.setSequence((byte) 3); break;
                case 0:
                case 360: flags = 0;    animation.setSequence((byte) 3); break;
                case 210: flags = 8192; animation.setSequence((byte) 4); break;
                case 330: flags = 0;    animation.setSequence((byte) 4); break;
                case 240: flags = 8192; animation.setSequence((byte) 5); break;
                case 300: flags = 0;    animation.setSequence((byte) 5); break;
            }
            animation.setFrame((byte) 0);
        }
        // heading is in degrees; the velocity is GameUtil's cos and sin times scale.
        velocityX = GameUtil.cos(heading) * scale;
        velocityY = GameUtil.sin(heading) * scale;
    }

    /* ── special launch ─────────────────────────────────────── */

    /* timed special variant: installs a countdown and stationary motion */
    public final void initTimed(int x, int y, int variant,
                                byte boltSpeed, byte boltDamage, byte boltKind) {
        setState((byte) 0);
        posX = x << 16;
        posY = y << 16;
        kind = boltKind;
        scale = boltSpeed;
        damage = boltDamage;

        switch (kind) {
            // For these kinds, variant is the bearing in degrees, and launchAtAngle repeats the
            // setup above.
            case 2: case 5: case 6: case 14:
                /* directed fan shots reuse the angular launch path */
                launchAtAngle(x, y, variant, boltSpeed, boltDamage, boltKind);
                break;
            case 15: {
                /* stays in place until its timer runs out, then splashes */
                timer = 8;
                // With timer 8 the bolt holds for 8 updates and splashes on the ninth. It never
                // moves, so the boundary check never removes it.
                velocityX = 0;
                velocityY = 0;
                flags = 0;
                animation.load(game.bossBData, game.bossBImage);
                animation.setSequence((byte) 3);
                animation.loop = true;
                break;
            }
            case 3: {
                /* sequence offset by the variant; vanishes when its timer runs out */
                timer = 5;
                // With timer 5 the bolt holds for 5 updates and vanishes on the sixth.
                velocityX = 0;
                velocityY = 0;
                flags = 0;
                animation.load(game.bossBData, game.bossBImage);
                animation.setSequence((byte) (4 + variant));
                animation.loop = true;
                break;
            }
        }
    }

    /* level-based special: the level picks the sprite sequence and the
       strength; heading is the launch bearing in degrees */
    public final void initSpecial(int x, int y, int heading, byte level,
                                  byte kind) {
        setState((byte) 0);
        posX = x << 16;
        posY = y << 16;
        this.kind = kind;
        this.level = level;
        switch (kind) {
            case 30: {
                scale = 15;
                /* levels up to 2 scale the strength, higher levels use 12 */
                damage = (byte) (this.level <= 2 ? 5 + (this.level << 1) : 12);
                // Level 0 gives strength 5, level 1 gives 7, level 2 gives 9, and level 3 and up
                // give 12.
                flags = 0;
                animation.load(game.boyData, game.boyImage);
                animation.setSequence((byte) (10 + level));
                // With looping off, the bolt keeps flying after the sequence ends. Only leaving
                // the screen or a hit removes it.
                animation.loop = false;
                break;
            }
        }
        velocityX = GameUtil.cos(heading) * scale;
        velocityY = GameUtil.sin(heading) * scale;
    }

    /* ── rendering ──────────────────────────────────────────── */

    public final void render(Graphics g) {
        animation.draw(g, posX >> 16, posY >> 16, flags, !game.inputLocked);
    }

    /* ── per-frame update ───────────────────────────────────── */

    public final void update() {
        // The splash plays once, and -1 is set when it finishes. The bolt does not move meanwhile.
        if (state == 10) {
            if (animation.isFinished()) setState((byte) -1);
            return;
        }

        if (kind == 3) {
            /* holds still until the timer expires, then vanishes */
            if (timer > 0) {
                timer--;
                return;
            }
            timer = 0;
            // Assigned directly, bypassing setState, so kind 3 ends without a splash.
            state = -1;
            return;
        }

        if (kind == 15) {
            /* splashes when its timer runs out */
            if (timer > 0) {
                timer--;
                return;
            }
            timer = 0;
            setState((byte) 10);
            return;
        }

        posX += velocityX;
        posY += velocityY;

        /* despawn on any boundary crossing */
        if (posX >> 16 < -10 || posX >> 16 > 186
                || posY >> 16 < -10 || posY >> 16 > 218) {
            // The bounds are the 176 by 208 screen plus a 10-pixel margin, tested after the move.
            state = -1;
        }
    }

    /* ── collision ──────────────────────────────────────────── */

    /* handles the projectile's reaction to striking its target */
    public final void onHitTarget() {
        // Kinds 3 and 15 survive hits; kind 15 ends only when its timer runs out.
        switch (kind) {
            case 3: case 15:
                /* durable variants ignore the per-impact death */
                break;
            default:
                setState((byte) 10);
                break;
        }
    }

}
