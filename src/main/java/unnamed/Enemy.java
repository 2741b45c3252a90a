/*
 * Runs one scripted enemy through a list of ActionRecord steps. spawn resets the enemy's position,
 * health and sprite sheet for a kind; a script is then attached, and beginStep sets up the current
 * step's sprite and velocity. Each update runs the current step in 16.16 fixed-point coordinates
 * and can fire a bullet pattern through triggerEffect or child enemies through spawnObjects on a
 * trigger frame. The same update also emits one shell of any deferred spray, moves to the next
 * step and tests player projectiles. Damage moves the enemy to state 10, where drops and score are
 * granted and state -1 follows the death animation. A script must be attached and beginStep called
 * before the first update, because update indexes script[stepIndex] directly.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * posX and posY hold pixels shifted left by 16. Every draw, distance and spawn offset in this
 * class uses the integer part, posX >> 16.
 */
public class Enemy extends Entity {

    /* ── behaviour script ───────────────────────────────────── */
    public ActionRecord[] script = null;
    /**
     * Index of the running step. It stops at script.length - 1 and never wraps, so the last step
     * keeps running until the enemy dies or a type 4 step removes it.
     */
    public int stepIndex;
    /**
     * Counts updates since beginStep. It is 0 during a step's first update, because update
     * increments it only after the step logic.
     */
    public int stepTicks;

    /* ── movement state ─────────────────────────────────────── */
    public int spawnX;
    /**
     * Pixel anchor set by spawn. Type 1 targets are spawnX + valueA and spawnY + valueB, so glide
     * paths are relative to where the enemy appeared.
     */
    public int spawnY;
    /**
     * Per-tick velocity in 16.16 fixed point. Only types 0, 1 and 3 rewrite it, so types 2, 4 and
     * 5 keep drifting with whatever the previous step left.
     */
    public int stepDx;
    public int stepDy;
    /**
     * Updates left before a chasing step aims at the player again.
     */
    public int turnDelay;

    /* ── enemy profile ──────────────────────────────────────── */
    public byte kind;
    /**
     * Row of game.planeProfiles for kind. It supplies the starting hitPoints and the drop count,
     * award type and score used on death.
     */
    public FileHeader profile;
    public int hitPoints;

    /* ── pending effect / spawn state ───────────────────────── */
    public boolean awaitingTrigger;
    /**
     * Saved arguments of a deferred spray (bullet-profile mode 3). triggerEffect fills them, and
     * update spends one shell per tick while effectTimer is positive.
     */
    public byte effectSpeed;
    public byte effectBulletKind;
    public byte effectDamage;
    public short effectX;
    public short effectY;
    public short effectAngle;
    public short effectAngleStep;
    /**
     * Shells left in the deferred spray. spawn clears it, so a respawned enemy does not continue
     * an old spray.
     */
    public short effectTimer;

    /* ── construction ───────────────────────────────────────── */

    public Enemy(Game game) {
        super(game);
    }

    /* applies damage and advances to the death state when health is exhausted */
    public final void damage(int amount) {
        // A dying enemy ignores further hits, so its death animation is not restarted. A negative
        // amount would raise hitPoints.
        if (state == 10) return;
        hitPoints -= amount;
        // Zero counts as dead, so damage equal to the remaining health kills.
        if (hitPoints <= 0) {
            setState((byte) 10);
        }
    }

    /* (re)initialises this enemy at a board offset for the given plane kind */
    public final void spawn(int boardX, int boardY, byte planeKind) {
        // Clears any previous state, including death. script is not touched here, so callers
        // assign one and call beginStep afterwards.
        setState((byte) 0);
        kind = planeKind;
        profile = game.planeProfiles[kind];
        spawnX = boardX;
        spawnY = boardY;
        // Pixel coordinates become 16.16 fixed point: 10 px is stored as 655360.
        posX = boardX << 16;
        posY = boardY << 16;
        hitPoints = profile.hitPoints;
        flags = 0;
        stepIndex = 0;
        stepTicks = 0;
        awaitingTrigger = false;
        effectTimer = 0;
        stepDx = 0;
        stepDy = 0;

        /* load the enemy's sprite sheet */
        switch (kind) {
            // Several kinds share one data table with a different image; kinds 2 and 4 both use
            // skeletonData, for example. A kind with no case keeps whatever sheet the animation
            // already held.
            case 0:  animation.load(game.birdData,      game.birdImage);          break;
            case 1:  animation.load(game.fishData,      game.fishImage);          break;
            case 2:  animation.load(game.skeletonData,  game.skeletonImage);      break;
            case 3:  animation.load(game.lizardData,    game.lizardImage);        break;
            case 4:  animation.load(game.skeletonData,  game.skeleton2Image);     break;
            case 5:  animation.load(game.fishData,      game.fish2Image);         break;
            case 6:  animation.load(game.lizardData,    game.lizardImage);        break;
            case 7:  animation.load(game.bossData,      game.bossImage);          break;
            case 8:  animation.load(game.dogData,       game.dogImage);           break;
            case 9:  animation.load(game.pigData,       game.pigImage);           break;
            case 10: animation.load(game.bossData,      game.bossImage);          break;
            case 11: animation.load(game.leopardData,   game.leopardImage);       break;
            case 12: animation.load(game.leopardData,   game.leopard2Image);      break;
            case 13: animation.load(game.shuimuData,    game.shuimuImage);        break;
            case 15: animation.load(game.swordData,     game.swordImage);         break;
            case 16: animation.load(game.sharkData,     game.sharkImage);         break;
            case 17: animation.load(game.snakeData,     game.snakeImage);         break;
            case 18: animation.load(game.bossBData,     game.bossBImage);         break;
            case 19: animation.load(game.eagleData,     game.eagleImage);         break;
            case 20: animation.load(game.gooseData,     game.gooseImage);         break;
            case 21: animation.load(game.gooseBlueData, game.gooseImage);         break;
            case 22: animation.load(game.gooseRedData,  game.gooseImage);         break;
            case 23: animation.load(game.coinData,      game.enemyBImage);        break;
            case 24: animation.load(game.boss3TailData, game.bossImage);          break;
            case 25: case 29: case 30: case 31:
                     animation.load(game.iceUpData,     game.bossBImage);         break;
            case 26: animation.load(game.iceDownData,   game.bossBImage);         break;
            case 27: animation.load(game.bossData,      game.bossImage);          break;
            case 28: animation.load(game.bossData,      game.bossImage);          break;
            case 32: animation.load(game.firewallData,  game.bossBImage);         break;
            default: break;
        }

        // Base speed that steps add valueC (glides) or valueB (chases) to. beginStep later
        // replaces sequence 0 with the step's own sequence.
        scale = 6;
        animation.setSequence((byte) 0);
        animation.setFrame((byte) 0);
        animation.loop = true;
    }

    /* clones another enemy's position and kind, then adopts its script */
    public final void copyFrom(Enemy other) {
        // Only the integer pixel position and the kind are copied. spawn resets stepIndex to 0, so
        // the copy starts the shared script from its first step, not from the other enemy's
        // current step.
        spawn(other.posX >> 16, other.posY >> 16, other.kind);
        // Assigns the array reference, so both enemies read the same ActionRecord objects.
        script = other.script;
        beginStep();
    }

    /* places at a board offset then adopts the supplied object path */
    public void spawnWithScript(int boardX, int boardY, byte planeKind,
                                ActionRecord[] records) {
        spawn(boardX, boardY, planeKind);
        script = records;
        beginStep();
    }

    /* places at a board offset and reads its script from the stream */
    public final void spawnFromStream(int boardX, int boardY, byte planeKind,
                                      InputStream source) {
        spawn(boardX, boardY, planeKind);
        script = EntityFactory.loadScript(source);
        beginStep();
    }

    /* ── rendering ──────────────────────────────────────────── */

    public void render(Graphics g) {
        // Drawn at the integer pixel part of the fixed-point position with the current flip flags.
        animation.draw(g, posX >> 16, posY >> 16, flags, !game.inputLocked);
    }

    /* ── per-frame update ───────────────────────────────────── */

    public void update() {
        // While state is 10, no script step, spray or collision test runs.
        if (state == 10) {
            /* death timeline */
            if (kind == 20) {
                /* spawns two child enemies when the death animation ends */
                if (animation.isFinished()) {
                    // Kind 20 gives no score or award. On the tick its death animation finishes,
                    // it spawns kinds 21 and 22 at its own position with variant 0, which
                    // spawnObjects maps to gooseBluePath and gooseRedPath.
                    setState((byte) -1);
                    spawnObjects(0, 0, (byte) 21, (byte) 0);
                    spawnObjects(0, 0, (byte) 22, (byte) 0);
                }
                return;
            }

            // Drops, score and the extra type 4 award are granted when the death animation shows
            // frame 1, before the animation ends.
            if (animation.frame == 1) {
                /* award drops when the death sequence crosses frame 1 */
                for (int drop = profile.dropCount; drop > 0; drop--) {
                    // Adds profile.dropCount awards of profile.awardType; a count of zero or less
                    // gives none. The type 4 award below is added regardless.
                    game.addAward(posX >> 16, posY >> 16, (byte) profile.awardType);
                }
                game.addScore(profile.score);
                game.addAward(posX >> 16, posY >> 16, (byte) 4);
            }
            if (animation.isFinished()) {
                setState((byte) -1);
            }
            return;
        }

        boolean stepDone = false;

        /* advance current script step */
        switch (script[stepIndex].type) {
            case 0: {
                /* dwell */
                stepDone = stepTicks >= script[stepIndex].valueA - 1;
                break;
            }
            case 1: {
                /* glide to an offset from spawn */
                posX += stepDx;
                posY += stepDy;
                // Each axis counts as arrived once it reaches or passes its target in the
                // direction of travel; an axis with zero velocity counts as arrived at once. The
                // position is not snapped back, so the last move can overshoot by up to one tick's
                // velocity. With both velocities zero, the step ends on its first update.
                if (((stepDx > 0 && posX >= ((script[stepIndex].valueA + spawnX) << 16))
                    || (stepDx < 0 && posX <= ((script[stepIndex].valueA + spawnX) << 16))
                    || stepDx == 0)
                    && ((stepDy > 0 && posY >= ((script[stepIndex].valueB + spawnY) << 16))
                    || (stepDy < 0 && posY <= ((script[stepIndex].valueB + spawnY) << 16))
                    || stepDy == 0)) {
                    stepDone = true;
                }
                break;
            }
            case 2: {
                /* play once, firing on the trigger frame */
                posX += stepDx;
                posY += stepDy;
                // The trigger test below still runs on the tick the animation finishes, so a
                // trigger on the last frame is not missed.
                if (animation.isFinished()) stepDone = true;
                // awaitingTrigger makes the shot fire once per step, even if frame valueE is shown
                // on several updates.
                if (animation.frame == script[stepIndex].valueE && awaitingTrigger) {
                    awaitingTrigger = false;
                    triggerEffect();
                }
                break;
            }
            case 3: {
                /* chase the player */
                if (stepTicks >= script[stepIndex].valueA) {
                    stepDone = true;
                    break;
                }
                // turnDelay is reset to 2 after aiming, so the enemy aims on one update and coasts
                // on the next two, aiming again every third update.
                if (turnDelay > 0) {
                    turnDelay--;
                } else {
                    // The gap is in pixels while the numerator below is a fixed-point difference,
                    // so speed comes out near scale + valueB pixels per tick. With scale 6 and
                    // valueB 2, that is about 8 px.
                    int gapX = (game.player.posX >> 16) - (posX >> 16);
                    int gapY = (game.player.posY >> 16) - (posY >> 16);
                    int gap = GameUtil.approxDistance(gapX, gapY);
                    if (gap != 0) {
                        // The multiply runs before the divide to keep precision. It overflows int
                        // once the pixel difference times (scale + valueB) reaches 32768.
                        stepDx = (game.player.posX - posX) * (scale + script[stepIndex].valueB) / gap;
                        stepDy = (game.player.posY - posY) * (scale + script[stepIndex].valueB) / gap;
                    } else {
                        // An enemy on top of the player stops rather than dividing by zero.
                        stepDx = 0;
                        stepDy = 0;
                    }
                    turnDelay = 2;
                }
                posX += stepDx;
                posY += stepDy;
                break;
            }
            case 4: {
                /* move for a fixed number of ticks, then despawn */
                if (stepTicks <= script[stepIndex].valueB) {
                    posX += stepDx;
                    posY += stepDy;
                } else {
                    setState((byte) -1);
                }
                break;
            }
            case 5: {
                /* drift then spawn objects on the trigger frame */
                posX += stepDx;
                posY += stepDy;
                if (animation.isFinished()) stepDone = true;
                // Same once-per-step trigger as type 2. Here valueA and valueB are a pixel offset,
                // and valueC and valueD are the child kind and variant passed to spawnObjects.
                if (animation.frame == script[stepIndex].valueE && awaitingTrigger) {
                    awaitingTrigger = false;
                    spawnObjects(script[stepIndex].valueA,
                                 script[stepIndex].valueB,
                                 (byte) script[stepIndex].valueC,
                                 (byte) script[stepIndex].valueD);
                }
                break;
            }
        }

        stepTicks++;

        /* continue a deferred spray if one is in progress */
        if (effectTimer > 0) {
            // triggerEffect runs earlier in this same update, so the first shell of a deferred
            // spray leaves on the trigger tick. effectSpeed and effectDamage go in the same
            // argument slots the immediate spray uses. The origin is fixed when the spray is
            // triggered and does not follow the enemy.
            game.addEnemyBulletDirect(effectX, effectY, effectAngle, effectSpeed,
                                      effectDamage, effectBulletKind);
            // The bearing advances by angleStep after each shell. The spray runs after the step
            // logic, whatever step type is current.
            effectAngle += effectAngleStep;
            effectTimer--;
        }

        // The last step is never left: stepDone there does nothing, beginStep is not called again
        // and stepTicks keeps counting. A finished dwell or a finished one-shot animation
        // therefore simply holds.
        if (stepDone && stepIndex < script.length - 1) {
            stepIndex++;
            beginStep();
        }

        // Collisions use the position after this tick's move.
        checkCollisions();
    }

    /* ── step setup ─────────────────────────────────────────── */

    /* initialises the new step's sprite and movement vectors */
    public final void beginStep() {
        // Ticks restart at 0 so the new step's duration tests count from its start. Flags are
        // cleared so a step with param below 100 undoes an earlier step's flip.
        stepTicks = 0;
        flags = 0;

        /* sprite selection: codes of 100 and up select the flipped sprite */
        short animCode = script[stepIndex].param;
        // Param 103 plays sequence 3 with flags 8192; param 3 plays the same sequence with flags
        // 0.
        if (animCode >= 100) {
            animCode -= 100;
            flags = 8192;
        }
        animation.setSequence((byte) animCode);
        // Looping is the default. Types 2 and 5 turn it off so that isFinished can end them.
        animation.loop = true;

        switch (script[stepIndex].type) {
            case 0: /* dwell */ {
                // This zero velocity also carries into a following type 2, 4 or 5 step, which then
                // stays in place.
                stepDx = 0;
                stepDy = 0;
                break;
            }
            case 1: /* glide to target */ {
                // The gap is measured from the current position, not from spawn, so a glide heads
                // to its target from wherever the previous step left the enemy.
                int gap = GameUtil.approxDistance(
                    (script[stepIndex].valueA + spawnX) - (posX >> 16),
                    (script[stepIndex].valueB + spawnY) - (posY >> 16));
                if (gap != 0) {
                    // The fixed-point difference divided by the pixel gap gives about scale +
                    // valueC pixels per tick. With scale 6 and valueC 0, a target 60 px away takes
                    // roughly 10 updates. The multiply overflows once the pixel difference times
                    // (scale + valueC) reaches 32768.
                    stepDx = ((script[stepIndex].valueA + spawnX) << 16) - posX;
                    stepDy = ((script[stepIndex].valueB + spawnY) << 16) - posY;
                    stepDx = stepDx * (scale + script[stepIndex].valueC) / gap;
                    stepDy = stepDy * (scale + script[stepIndex].valueC) / gap;
                } else {
                    // A target already under the enemy gives zero velocity, which update treats as
                    // arrived on the first tick.
                    stepDx = 0;
                    stepDy = 0;
                }
                break;
            }
            case 2: /* play once, firing on the trigger frame */ {
                // Restarting at frame 0 with looping off lets the animation play through once,
                // reach the trigger frame and then report isFinished.
                awaitingTrigger = true;
                animation.loop = false;
                animation.setFrame((byte) 0);
                break;
            }
            case 3: /* chase the player */ {
                // Zero delay makes the first chase update aim at once instead of reusing the
                // previous step's velocity.
                turnDelay = 0;
                break;
            }
            case 4: /* move for a fixed number of ticks */ {
                // Type 4 keeps the previous step's velocity unchanged.
                break;
            }
            case 5: /* drift then spawn objects */ {
                awaitingTrigger = true;
                animation.loop = false;
                animation.setFrame((byte) 0);
                break;
            }
        }
    }

    /* ── shooting ───────────────────────────────────────────── */

    /* emits the projectile pattern described by the current script step */
    public void triggerEffect() {
        // valueC picks the bullet profile, and valueA and valueB offset the origin in pixels. The
        // byte cast of shotSpeed wraps once speed plus valueD passes 127.
        ObjectDef pattern = game.bulletProfiles[script[stepIndex].valueC];
        // The origin is in pixels: the integer part of the position plus the step's offset.
        int originX = (posX >> 16) + script[stepIndex].valueA;
        int originY = (posY >> 16) + script[stepIndex].valueB;
        byte shotSpeed = (byte) (pattern.speed + script[stepIndex].valueD);
        byte shotDamage = (byte) pattern.damage;
        int angle;

        // A pattern mode outside 0 to 3 fires nothing.
        switch (pattern.mode) {
            case 0: {
                /* single shell along a fixed bearing */
                game.addEnemyBulletDirect(originX, originY, pattern.value,
                                          shotSpeed, shotDamage, (byte) pattern.type);
                break;
            }
            // The player's position is passed in 16.16 fixed point, while the origin is in pixels.
            case 1: {
                /* single shell aimed at the player */
                game.addEnemyBulletAimed(originX, originY, game.player.posX,
                                        game.player.posY, shotSpeed, shotDamage,
                                        (byte) pattern.type);
                break;
            }
            case 2: {
                /* spray across a bearing range */
                for (angle = pattern.value; angle <= pattern.endAngle; angle += pattern.angleStep) {
                    // The sweep is inclusive: value 60, endAngle 120 and angleStep 30 fire at 60,
                    // 90 and 120. angleStep must be positive whenever value is at most endAngle,
                    // or the loop never ends.
                    game.addEnemyBulletDirect(originX, originY, angle, shotSpeed,
                                              shotDamage, (byte) pattern.type);
                }
                break;
            }
            case 3: {
                /* deferred spray, one shell per tick from the update loop */
                effectAngle = (short) pattern.value;
                // The shell count is 1 + |value - endAngle| / |angleStep|, so 60 to 120 in steps of
                // 30 gives 3. An angleStep of 0 throws ArithmeticException. A new trigger
                // overwrites a spray that is still in progress.
                effectTimer = (short) (1 + GameUtil.abs(pattern.value - pattern.endAngle)
                                       / GameUtil.abs(pattern.angleStep));
                // The origin is stored as a short and stays fixed for the whole spray; on-screen
                // pixel values fit in that range.
                effectX = (short) originX;
                effectY = (short) originY;
                effectSpeed = shotSpeed;
                effectDamage = shotDamage;
                effectBulletKind = (byte) pattern.type;
                effectAngleStep = pattern.angleStep;
                break;
            }
        }
    }

    /* ── object spawning ────────────────────────────────────── */

    /* spawns child enemies of the given kind at an offset from this one */
    public final void spawnObjects(int offsetX, int offsetY, byte childKind, byte variant) {
        // Spawn point in pixels. It is used by kinds 18, 21, 22, 23 and 32 and by the ice group
        // 25, 29, 30 and 31; kinds 24 and 26 place children at fixed positions.
        int spawnAtX = (posX >> 16) + offsetX;
        int spawnAtY = (posY >> 16) + offsetY;

        switch (childKind) {
            case 18: {
                // Variants 0 to 3 pick one of four paths; any other variant spawns nothing.
                switch (variant) {
                    case 0: game.addEnemy(spawnAtX, spawnAtY, childKind, game.bigStonePath1); break;
                    case 1: game.addEnemy(spawnAtX, spawnAtY, childKind, game.bigStonePath2); break;
                    case 2: game.addEnemy(spawnAtX, spawnAtY, childKind, game.bigStonePath3); break;
                    case 3: game.addEnemy(spawnAtX, spawnAtY, childKind, game.bigStonePath4); break;
                }
                break;
            }
            case 24: {
                // Kind 24 reinitialises the single game.sideBoss object instead of adding a new
                // enemy, and the spawn offsets are ignored. It is placed at x 176 and y 40 +
                // variant * 40, so variant 2 puts it at y 120.
                game.sideBossShowing = true;
                game.sideBoss.spawnWithScript(176, 40 + variant * 40, childKind,
                                              game.bossTailPath);
                break;
            }
            case 21: {
                game.addEnemy(spawnAtX, spawnAtY, childKind, game.gooseBluePath);
                break;
            }
            case 22: {
                game.addEnemy(spawnAtX, spawnAtY, childKind, game.gooseRedPath);
                break;
            }
            case 23: {
                game.addEnemy(spawnAtX, spawnAtY, childKind, game.coinPath);
                break;
            }
            case 26: {
                // Column picks one of two x positions per parent kind, always at y -10. With
                // column 0 or 1, a kind 25 parent drops at x 5 or 20, kind 29 at 35 or 50, kind 30
                // at 65 or 80 and kind 31 at 95 or 110. Parents of other kinds spawn nothing, and
                // the offset and variant are ignored.
                int column = GameUtil.randomInRange(0, 1);
                switch (kind) {
                    case 25: game.addEnemy(5 + column * 15,  -10, childKind, game.iceDownPath); break;
                    case 29: game.addEnemy(35 + column * 15, -10, childKind, game.iceDownPath); break;
                    case 30: game.addEnemy(65 + column * 15, -10, childKind, game.iceDownPath); break;
                    case 31: game.addEnemy(95 + column * 15, -10, childKind, game.iceDownPath); break;
                }
                break;
            }
            case 25:
            case 29:
            case 30:
            case 31: {
                // Each variant spawns one child of each kind 25, 29, 30 and 31 at the spawn point
                // plus a row of GameUtil.offsets. Variants 0 and 1 use the four no-stop paths with
                // mirrored offset order. Variants 2 to 4 use stop paths 1 and 3, each shared by
                // two children. Any other variant spawns nothing.
                switch (variant) {
                    case 0: {
                        game.addEnemy(spawnAtX + GameUtil.offsets[0][0],
                                      spawnAtY + GameUtil.offsets[0][1], (byte) 25, game.iceUpNostopPath1);
                        game.addEnemy(spawnAtX + GameUtil.offsets[1][0],
                                      spawnAtY + GameUtil.offsets[1][1], (byte) 29, game.iceUpNostopPath2);
                        game.addEnemy(spawnAtX + GameUtil.offsets[2][0],
                                      spawnAtY + GameUtil.offsets[2][1], (byte) 30, game.iceUpNostopPath3);
                        game.addEnemy(spawnAtX + GameUtil.offsets[3][0],
                                      spawnAtY + GameUtil.offsets[3][1], (byte) 31, game.iceUpNostopPath4);
                        break;
                    }
                    case 1: {
                        game.addEnemy(spawnAtX + GameUtil.offsets[3][0],
                                      spawnAtY + GameUtil.offsets[3][1], (byte) 25, game.iceUpNostopPath1);
                        game.addEnemy(spawnAtX + GameUtil.offsets[2][0],
                                      spawnAtY + GameUtil.offsets[2][1], (byte) 29, game.iceUpNostopPath2);
                        game.addEnemy(spawnAtX + GameUtil.offsets[1][0],
                                      spawnAtY + GameUtil.offsets[1][1], (byte) 30, game.iceUpNostopPath3);
                        game.addEnemy(spawnAtX + GameUtil.offsets[0][0],
                                      spawnAtY + GameUtil.offsets[0][1], (byte) 31, game.iceUpNostopPath4);
                        break;
                    }
                    case 2: {
                        game.addEnemy(spawnAtX + GameUtil.offsets[0][0],
                                      spawnAtY + GameUtil.offsets[0][1], (byte) 25, game.iceUpStopPath1);
                        game.addEnemy(spawnAtX + GameUtil.offsets[2][0],
                                      spawnAtY + GameUtil.offsets[2][1], (byte) 29, game.iceUpStopPath1);
                        game.addEnemy(spawnAtX + GameUtil.offsets[1][0],
                                      spawnAtY + GameUtil.offsets[1][1], (byte) 30, game.iceUpStopPath3);
                        game.addEnemy(spawnAtX + GameUtil.offsets[3][0],
                                      spawnAtY + GameUtil.offsets[3][1], (byte) 31, game.iceUpStopPath3);
                        break;
                    }
                    case 3: {
                        game.addEnemy(spawnAtX + GameUtil.offsets[1][0],
                                      spawnAtY + GameUtil.offsets[1][1], (byte) 25, game.iceUpStopPath1);
                        game.addEnemy(spawnAtX + GameUtil.offsets[3][0],
                                      spawnAtY + GameUtil.offsets[3][1], (byte) 29, game.iceUpStopPath1);
                        game.addEnemy(spawnAtX + GameUtil.offsets[0][0],
                                      spawnAtY + GameUtil.offsets[0][1], (byte) 30, game.iceUpStopPath3);
                        game.addEnemy(spawnAtX + GameUtil.offsets[2][0],
                                      spawnAtY + GameUtil.offsets[2][1], (byte) 31, game.iceUpStopPath3);
                        break;
                    }
                    case 4: {
                        game.addEnemy(spawnAtX + GameUtil.offsets[1][0],
                                      spawnAtY + GameUtil.offsets[1][1], (byte) 25, game.iceUpStopPath1);
                        game.addEnemy(spawnAtX + GameUtil.offsets[2][0],
                                      spawnAtY + GameUtil.offsets[2][1], (byte) 29, game.iceUpStopPath1);
                        game.addEnemy(spawnAtX + GameUtil.offsets[0][0],
                                      spawnAtY + GameUtil.offsets[0][1], (byte) 30, game.iceUpStopPath3);
                        game.addEnemy(spawnAtX + GameUtil.offsets[3][0],
                                      spawnAtY + GameUtil.offsets[3][1], (byte) 31, game.iceUpStopPath3);
                        break;
                    }
                }
                break;
            }
            case 32: {
                switch (variant) {
                    // Only variant 0 spawns a firewall.
                    case 0: game.addEnemy(spawnAtX, spawnAtY, childKind, game.firewallPath); break;
                }
                break;
            }
        }
    }

    /* ── death ──────────────────────────────────────────────── */

    /* triggers the death timeline unless this kind exits silently */
    public final void finish() {
        // Kind 15 skips the death state and stays in whatever state it had. Every other kind
        // starts the death animation regardless of remaining hitPoints.
        if (kind != 15) {
            setState((byte) 10);
        }
    }

    /* ── collision ──────────────────────────────────────────── */

    /* tests player projectiles against this enemy's hit region */
    public void checkCollisions() {
        int[] hitRegion = null;
        Projectile2 bullet;

        // Only the first game.playerBulletCount slots are scanned.
        for (int slot = 0; slot < game.playerBulletCount; slot++) {
            bullet = game.playerBullets[slot];
            int gap = GameUtil.approxDistance(
                (bullet.posX >> 16) - (posX >> 16),
                (bullet.posY >> 16) - (posY >> 16));
            // A pixel-distance check under 30 rejects far bullets before the rectangle test.
            if (gap >= 30) continue;

            // The body rectangle is fetched only for bullets that pass the distance check.
            hitRegion = getBodyRect();
            int[] bulletRegion = bullet.getHitRect();
            if (GameUtil.intersects(hitRegion, bulletRegion)) {
                // onHitTarget runs before damage, so the bullet's splash starts even when the hit
                // kills.
                bullet.onHitTarget();
                // A projectile of kind 3 or 15 stays
                // alive after onHitTarget, so it can deal damage again on later ticks.
                damage(bullet.damage);
                // Once health is gone the scan stops, so the remaining slots are not tested on
                // this tick.
                if (hitPoints <= 0) return;
            }
        }
    }

    /* ── state control ──────────────────────────────────────── */

    /* assigns a state and switches to its overlay animation */
    public void setState(byte newState) {
        // Only state 10 changes the animation. Other states just store the value, which is why
        // spawn sets its own sequence after calling this.
        state = newState;
        switch (state) {
            case 10: /* death overlay */ {
                animation.setSequence((byte) 3);
                animation.loop = false;
                break;
            }
        }
    }

}
