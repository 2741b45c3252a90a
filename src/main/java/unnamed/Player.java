/*
 * Extends the shared player logic with the gun overlay and the actual shots. The gun sprite
 * follows the fire level or the special, and it is reset on each state change, upgrade and
 * downgrade. autoFire spreads normal shots over a four-step cycle, and onAttack fires three-bullet
 * volleys on set frames of the charged attack. onSpecial counts down GameUtil.soulTimer, clearing
 * enemy bullets, damaging every enemy and launching drops, and returns to state 1 at zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * gunSprite plays sequence 19 + fireLevel, or 18 during the special.
 */
public final class Player extends Character {
	private AnimationPlayer gunSprite;
	/**
	 * The position in autoFire's four-shot cycle, from 0 to 3.
	 */
	private byte fireStep;

	public Player(Game game) {
		super(game);
		this.gunSprite = new AnimationPlayer();
	}

	public final void spawn(int x, int y) {
		// gunSprite's sequence is set after super.spawn, because fireLevel is only assigned there.
		this.lamps = game.savedLamps;
		this.fireStep = 0;
		this.animation.load(this.game.boyData, this.game.boyImage);
		this.gunSprite.load(this.game.boyData, this.game.boyImage);
		super.spawn(x, y);
		this.gunSprite.setSequence((byte) (19 + this.fireLevel));
		this.gunSprite.loop = true;
		this.gunSprite.setFrame((byte) 0);
		// Spawning starts the entrance walk, state 5.
		this.setState((byte) 5);
		this.animation.setFrame((byte) 0);
	}

	public final void render(Graphics g) {
		// The gun is hidden at fire level 0 except during the special. It is drawn before the
		// body, so it sits behind it.
		if (this.fireLevel > 0 || this.state == 3) {
			this.gunSprite.draw(g, this.posX >> 16, this.posY >> 16, (short) 0, !this.game.inputLocked);
		}
		super.render(g);
	}

	public final void autoFire() {
		// A four-step cycle of y offsets -8, -4, 0, -4. x leads by 10 + 4·fireLevel, so level 2 gives
		// 18.
		if (this.fireStep == 0) {
			this.game.addPlayerBulletSimple((this.posX >> 16) + 10 + (this.fireLevel << 2), (this.posY >> 16) - 4 - 4, 0, this.fireLevel, (byte) 30);
			this.fireStep = 1;
		} else if (this.fireStep == 1) {
			this.game.addPlayerBulletSimple((this.posX >> 16) + 10 + (this.fireLevel << 2), (this.posY >> 16) - 4, 0, this.fireLevel, (byte) 30);
			this.fireStep = 2;
		} else if (this.fireStep == 2) {
			this.game.addPlayerBulletSimple((this.posX >> 16) + 10 + (this.fireLevel << 2), (this.posY >> 16) - 4 + 4, 0, this.fireLevel, (byte) 30);
			this.fireStep = 3;
		} else if (this.fireStep == 3) {
			this.game.addPlayerBulletSimple((this.posX >> 16) + 10 + (this.fireLevel << 2), (this.posY >> 16) - 4, 0, this.fireLevel, (byte) 30);
			this.fireStep = 0;
		}
	}

	public final void onAttack() {
		// Frames 2 and 3 have no tick check, so they fire a volley on every update spent on that
		// frame. Frame 4 fires only on its first tick. The volleys are 20 px above, level with and
		// 20 px below the player.
		if (this.animation.frame == 2) {
			this.game.addPlayerBulletSimple((this.posX >> 16) + 15, (this.posY >> 16) - 9 - 20, 0, this.fireLevel, (byte) 30);
			this.game.addPlayerBulletSimple((this.posX >> 16) + 35, (this.posY >> 16) - 4 - 20, 0, this.fireLevel, (byte) 30);
			this.game.addPlayerBulletSimple((this.posX >> 16) + 25, (this.posY >> 16) + 1 - 20, 0, this.fireLevel, (byte) 30);
		} else if (this.animation.frame == 3) {
			this.game.addPlayerBulletSimple((this.posX >> 16) + 15, (this.posY >> 16) - 9, 0, this.fireLevel, (byte) 30);
			this.game.addPlayerBulletSimple((this.posX >> 16) + 35, (this.posY >> 16) - 4, 0, this.fireLevel, (byte) 30);
			this.game.addPlayerBulletSimple((this.posX >> 16) + 25, (this.posY >> 16) + 1, 0, this.fireLevel, (byte) 30);
		} else if (this.animation.frame == 4 && this.animation.tick == 0) {
			this.game.addPlayerBulletSimple((this.posX >> 16) + 15, (this.posY >> 16) - 9 + 20, 0, this.fireLevel, (byte) 30);
			this.game.addPlayerBulletSimple((this.posX >> 16) + 35, (this.posY >> 16) - 4 + 20, 0, this.fireLevel, (byte) 30);
			this.game.addPlayerBulletSimple((this.posX >> 16) + 25, (this.posY >> 16) + 1 + 20, 0, this.fireLevel, (byte) 30);
		}
		// When the attack animation ends, the player returns to state 1 and the charge resets to
		// 0.
		if (this.animation.isFinished()) {
			this.setState((byte) 1);
			this.charge = 0;
		}
	}

	public final void onSpecial() {
		// Enemy bullets are removed on every update of the special, including the countdown from
		// 48 to 41.
		this.game.enemyBulletCount = 0;
		// Starting from 48, the timer passes 40 on the ninth update, and the gun moves from
		// sequence 18 to the looping sequence 19.
		if (GameUtil.soulTimer == 40) {
			this.gunSprite.setSequence((byte) 19);
			this.gunSprite.loop = true;
			this.gunSprite.setFrame((byte) 0);
		}
		// From 39 down to 0 this runs 40 times, so each enemy and the boss take 200 damage in all.
		if (GameUtil.soulTimer < 40) {
			Enemy enemy = null;
			for (int i = 0; i < this.game.enemyCount; i++) {
				enemy = this.game.enemies[i];
				enemy.damage(5);
			}
			if (this.game.bossShowing) {
				this.game.boss.damage(5);
			}
			// Drops are launched at timer values 39 to 16, which makes 24 updates.
			if (GameUtil.soulTimer > 15) {
				this.spawnDrops();
			}
		}
		// The update that sees 0 still deals damage before it returns to state 1.
		if (GameUtil.soulTimer > 0)
			--GameUtil.soulTimer;
		else
			this.setState((byte) 1);
	}

	public final void spawnDrops() {
		// xPos decides the drop's group. Values up to 52 come in slower, at angle 225, from the
		// right edge x 176 or the top. Higher values come in faster, at angle 45, from the left
		// edge or the bottom at y 208.
		byte xPos = (byte) GameUtil.randomInRange(51, 54);
		byte speed;
		int y;
		if (xPos <= 52) {
			speed = (byte) GameUtil.randomInRange(6, 10);
			// A random 0 or 1 picks which of the two edges the drop starts on.
			y = GameUtil.randomInRange(0, 1);
			if (y == 0) {
				this.game.addPlayerBullet(176, GameUtil.randomInRange(0, 208), 225, speed, (byte) 0, xPos);
			} else {
				this.game.addPlayerBullet(GameUtil.randomInRange(0, 176), 0, 225, speed, (byte) 0, xPos);
			}
		} else {
			speed = (byte) GameUtil.randomInRange(10, 12);
			y = GameUtil.randomInRange(0, 1);
			if (y == 0) {
				this.game.addPlayerBullet(0, GameUtil.randomInRange(0, 208), 45, speed, (byte) 0, xPos);
			} else {
				this.game.addPlayerBullet(GameUtil.randomInRange(0, 176), 208, 45, speed, (byte) 0, xPos);
			}
		}
	}

	public final void upgrade() {
		super.upgrade();
		// Keeps the gun sequence in step with the new fire level.
		this.gunSprite.setSequence((byte) (19 + this.fireLevel));
	}

	public final void downgrade() {
		super.downgrade();
		this.gunSprite.setSequence((byte) (19 + this.fireLevel));
	}

	public final void setState(byte newState) {
		super.setState(newState);
		// Every state change resets the gun. The special uses the non-looping sequence 18, and
		// every other state goes back to the looping sequence 19 plus fireLevel.
		switch (newState) {
			case 3:
				this.gunSprite.setSequence((byte) 18);
				this.gunSprite.loop = false;
				break;

			default:
				this.gunSprite.setSequence((byte) (19 + this.fireLevel));
				this.gunSprite.loop = true;
				break;

		}

	}

}
