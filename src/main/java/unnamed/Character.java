/*
 * Holds the player's shared logic: movement input, the fire and charge states, hit points, souls
 * and lamps, plus pickup and hit detection. Game calls updateState each update. It runs the
 * current state's case, counts down the blink and fire-level timers, then checks hits and pickups.
 * setState resets the fire cadence counter and picks the body animation, and subclasses supply
 * autoFire, onAttack and onSpecial.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Positions are 16.16 fixed point. hp is capped at game.maxHp. upgrade and downgrade keep
 * fireLevel between 0 and 3.
 */
public class Character extends Entity {
	/**
	 * The fire cadence counter for state 1. setState resets it to 0.
	 */
	public byte frame;
	/**
	 * Builds toward 15 while state 2 is held and drains by one per update in state 1. Only a full
	 * 15 releases the charged attack.
	 */
	public byte charge;
	public int hp;
	public int souls;
	public int lamps;
	/**
	 * After a hit reaction ends, this is set to 10. While above 0 it blocks checkHits and makes
	 * render blink.
	 */
	public int hitTimer;
	/**
	 * Counts down only at fire level 3.
	 */
	public int topLevelTimer;
	/**
	 * Plays the level-up or level-down effect over the body. It is separate from the body
	 * animation.
	 */
	public AnimationPlayer animator = new AnimationPlayer();
	public byte fireLevel;
	/**
	 * This stays true while the animator effect plays. render draws the effect only while it is
	 * set.
	 */
	public boolean dirty;

	public Character(Game game) {
		super(game);
	}

	/**
	 * Reaching fire level 3 starts a 200-update timer. updateState downgrades when it runs out.
	 */
	public void upgrade() {
		if (this.fireLevel < 3) {
			this.fireLevel++;
			// Sequence 26 is the level-up effect and 25 the level-down one, each restarted from
			// frame 0.
			this.animator.setSequence((byte) 26);
			this.animator.setFrame((byte) 0);
			this.dirty = true;
			if (this.fireLevel == 3) {
				this.topLevelTimer = 200;
			}
		}
	}

	public void downgrade() {
		if (this.fireLevel > 0) {
			this.fireLevel--;
			this.animator.setSequence((byte) 25);
			this.animator.setFrame((byte) 0);
			this.dirty = true;
		}
	}

	/**
	 * souls fill to soulsPerLamp[optionIndex]. When full, they become one lamp and reset. When lamps
	 * are also at lampSlots, souls are held one below full.
	 */
	public final void collectSoul() {
		this.game.barDirty = true;
		// If the table entry is 10, souls run from 0 to 10, and the eleventh call turns them into
		// a lamp. When lamps are full, souls drop to 9, so the next call climbs back to 10.
		if (this.souls < GameUtil.soulsPerLamp[this.game.optionIndex]) {
			this.souls++;
		} else if (this.lamps < this.game.lampSlots) {
			this.lamps++;
			this.souls = 0;
		} else {
			this.souls = GameUtil.soulsPerLamp[this.game.optionIndex] - 1;
		}
	}

	public final void heal(int amount) {
		// Caps at maxHp: hp 90 plus 20 with maxHp 100 gives 100.
		if (this.hp + amount < this.game.maxHp) {
			this.hp += amount;
		} else {
			this.hp = this.game.maxHp;
		}
	}

	public final void takeDamage(int amount) {
		this.hp -= amount;
		if (this.hp <= 0) {
			// State 10 is the falling death and state 9 the hit reaction that leads back to state
			// 1.
			this.setState((byte) 10);
		} else {
			this.setState((byte) 9);
		}
	}

	public void spawn(int x, int y) {
		this.hitTimer = 0;
		this.hp = this.game.maxHp;
		this.fireLevel = (byte) this.game.savedFireLevel;

		// Sets the fire cadence used by updateState state 1: frame counts 0..1, so autoFire runs
		// every second update.
		GameUtil.fireInterval = 1;
		this.posX = x << 16;
		this.posY = y << 16;
		// The number of pixels handleInput moves the player per update along each axis.
		this.scale = 6;
		this.flags = 0;
		this.frame = 0;
		this.charge = 0;
		this.souls = 0;
		this.animator.load(this.game.boyData, this.game.boyImage);
		this.animator.loop = false;
		this.dirty = false;
	}

	public void render(Graphics g) {
		if (this.hitTimer > 0) {
			// Drawing only on even values makes the player blink. hitTimer 10 draws at 10, 8, 6, 4
			// and 2.
			if (this.hitTimer % 2 == 0) {
				this.animation.draw(g, this.posX >> 16, this.posY >> 16, flags, !this.game.inputLocked);
			}
		} else {
			this.animation.draw(g, this.posX >> 16, this.posY >> 16, flags, !this.game.inputLocked);
		}
		if (this.dirty)
			this.animator.draw(g, this.posX >> 16, this.posY >> 16, (short) 0, !this.game.inputLocked);
	}

	public final void updateState() {
		switch (this.state) {
			case 1: {
				this.handleInput();
				if (this.charge > 0) {
					charge--;
				}
				// autoFire is only called when game.holdFire is false.
				if (this.frame >= GameUtil.fireInterval) {
					this.frame = 0;
					if (!this.game.holdFire)
						this.autoFire();
				} else
					this.frame++;
				break;
			}
			case 2: {
				this.handleInput();
				// The charge stops at 15, the value handleInput needs before it enters state 8.
				if (this.charge < 15)
					this.charge++;
				break;
			}

			case 3: {
				this.onSpecial();
				break;
			}

			// 524288 is 8 << 16, so the player moves 8 px right per update until x passes 196 and
			// the stage clear starts.
			case 4:
				this.posX += 524288;
				if ((this.posX >> 16) > 196) {
					this.game.beginStageClear();
				}
				break;

			// This is the entrance walk at 8 px per update. Past x 30 the player goes to state 6
			// and waits for its animation before play starts in state 1.
			case 5:
				this.posX += 524288;
				if ((this.posX >> 16) > 30) {
					this.setState((byte) 6);
				}
				break;

			case 6:
				if (this.animation.isFinished()) {
					this.setState((byte) 1);
				}
				break;

			case 7:
				if (this.animation.isFinished()) {
					this.setState((byte) 4);
				}
				break;

			case 8:
				this.handleInput();
				this.onAttack();
				break;

			case 9:
				this.handleInput();
				if (this.animation.isFinished()) {
					this.setState((byte) 1);
					this.hitTimer = 10;
				}
				break;

			// 917504 is 14 << 16, so the falling body drops 14 px per update. Game over starts
			// once y passes 228.
			case 10:
				this.posY += 917504;
				if ((this.posY >> 16) > 228) {
					this.game.startGameOver();
				}
				break;
			// This is the same entrance walk as state 5, but it leads to state 14. State 14 has no
			// case here, so the player stays still.
			case 12:
				this.posX += 524288;
				if ((this.posX >> 16) > 30) {
					this.setState((byte) 14);
				}
				break;
			case 13:
				this.posX += 524288;
				if ((this.posX >> 16) > 196) {
					this.game.beginStageClear();
				}
				break;
			// State 16 is entered from the lamp-slot pickup and also ends in state 14 once its
			// animation finishes.
			case 16:
				if (this.animation.isFinished()) {
					this.setState((byte) 14);
				}
				break;

		}
		// The effect flag clears once the animator's non-looping sequence ends, which hides the
		// overlay.
		if (this.dirty && this.animator.isFinished()) {
			this.dirty = false;
		}
		// No hits are checked while hitTimer runs or the player is invincible.
		if (this.hitTimer > 0) {
			--this.hitTimer;
		} else if (!this.game.invincible) {
			this.checkHits();
		}
		this.checkPickups();
		// At fire level 3 the timer counts down every update and ends with a downgrade.
		if (this.fireLevel == 3) {
			--this.topLevelTimer;
			if (this.topLevelTimer <= 0) {
				this.downgrade();
			}
		}
	}

	public void autoFire() {
	}

	public void onAttack() {
	}

	public void onSpecial() {
	}

	/**
	 * Handles pickup of power-ups and items.
	 * Each item kind has a different effect on the player.
	 */
	public final void checkPickups() {
		Projectile award = null;
		for (int i = 0; i < this.game.awardCount; i++) {
			award = this.game.awards[i];
			// The cheap approximate distance test under 30 px rules out far awards before the
			// rectangle test.
			if (GameUtil.approxDistance((award.posX >> 16) - (this.posX >> 16), (award.posY >> 16) - (this.posY >> 16)) < 30
					&& GameUtil.intersects(this.getBodyRect(), award.getHitRect())) {
				// The award is killed before its kind is applied. Kinds other than 1, 2 and 5 are
				// removed with no effect.
				award.kill();
				switch (award.kind) {

					case 1:
						this.upgrade();
						break;

					case 2:
						this.heal(GameUtil.healAmounts[this.game.optionIndex]);
						break;

					case 5:
						// Only applies while lampSlots is below 8 and maxHp below 201.
						if (this.game.lampSlots < 8 && this.game.maxHp < 201) {
							this.game.raiseMaxHp();
							this.game.addLampSlot();
							// State 16 plays sequence 3 and, once it finishes, moves to state 14.
							this.setState((byte) 16);
							short[][] rects = new short[2][4];
							// 21193 / 65536 is about 0.32. maxHp 100 gives 32, so x is 55 +
							// 32 - 8 = 79.
							rects[0][0] = (short) (55 + (21193 * this.game.maxHp >> 16) - 8);
							rects[0][1] = 3;
							rects[0][2] = 8;
							rects[0][3] = 4;
							// Indexed with the already incremented lampSlots. The y value is
							// measured up from 208.
							rects[1][0] = GameUtil.orbitPoints[this.game.lampSlots - 1][0];
							rects[1][1] = (short) (208 - GameUtil.orbitPoints[this.game.lampSlots - 1][1]);
							rects[1][2] = 4;
							rects[1][3] = 4;
							GameUtil.setRects(rects, false);
						}
						break;
				}
			}
		}
	}

	/**
	 * Checks all collision sources against the player:
	 * enemy bullets, enemies and the boss.
	 */
	public final void checkHits() {
		Projectile2 bullet = null;
		for (int i = 0; i < this.game.enemyBulletCount; i++) {
			bullet = this.game.enemyBullets[i];
			// Only the first enemy bullet that touches the player counts in each update. If the
			// player survives, enemies and the boss are not checked.
			if (GameUtil.approxDistance((bullet.posX >> 16) - (this.posX >> 16), (bullet.posY >> 16) - (this.posY >> 16)) < 30
					&& GameUtil.intersects(this.getBodyRect(), bullet.getHitRect())) {
				bullet.onHitTarget();
				this.takeDamage(bullet.damage);
				if (this.hp > 0)
					return;
				break;
			}
		}
		FileHeader info = null;
		Enemy enemy = null;
		for (int i = 0; i < this.game.enemyCount; i++) {
			enemy = this.game.enemies[i];
			if (GameUtil.approxDistance((enemy.posX >> 16) - (this.posX >> 16), (enemy.posY >> 16) - (this.posY >> 16)) < 50
					&& GameUtil.intersects(this.getBodyRect(), enemy.getHitRect())) {
				// planeProfiles is indexed by the enemy's kind to get its touch effects.
				info = this.game.planeProfiles[enemy.kind];
				// A touching enemy is finished no matter what its profile holds, and only the
				// first one found counts.
				enemy.finish();
				if (info.touchDowngrade > 0) {
					this.downgrade();
					this.setState((byte) 9);
				}
				// This runs after the state 9 set above. It may replace that state with state 9
				// again, or with state 10 when hp reaches 0.
				if (info.touchDamage > 0)
					this.takeDamage(info.touchDamage);
				return;
			}
		}
		// The boss has no distance pre-check and is not finished on contact, so its touch effects
		// can apply on every update it overlaps.
		if (this.game.bossShowing && GameUtil.intersects(this.getBodyRect(), this.game.boss.getHitRect())) {
			info = this.game.planeProfiles[this.game.boss.kind];
			if (info.touchDowngrade > 0) {
				this.downgrade();
				this.setState((byte) 9);
			}
			if (info.touchDamage > 0)
				this.takeDamage(info.touchDamage);
		}
	}

	public void setState(byte newState) {
		this.state = newState;
		this.frame = 0;
		switch (this.state) {
			case 1:
				this.animation.setSequence((byte) 0);
				this.animation.loop = true;
				return;

			case 2:
				this.animation.setSequence((byte) 4);
				this.animation.loop = true;
				return;

			case 3:
				this.animation.setSequence((byte) 8);
				this.animation.loop = false;
				// GameUtil.soulTimer is the countdown that onSpecial runs on.
				GameUtil.soulTimer = 48;
				return;

			case 6:
				this.animation.setSequence((byte) 2);
				this.animation.loop = false;
				return;

			case 7:
			case 16:
				this.animation.setSequence((byte) 3);
				this.animation.loop = false;
				return;

			case 5:
			case 4:
				this.animation.setSequence((byte) 1);
				this.animation.loop = true;
				return;

			case 8:
				this.animation.setSequence((byte) 5);
				this.animation.loop = false;
				return;

			case 9:
				this.animation.setSequence((byte) 7);
				this.animation.loop = false;
				return;

			case 10:
				this.animation.setSequence((byte) 6);
				this.animation.loop = false;
				return;
			case 12:
				this.animation.setSequence((byte) 1);
				this.animation.loop = true;
				return;
			case 13:
				this.animation.setSequence((byte) 1);
				this.animation.loop = true;
				return;
			case 14:
				this.animation.setSequence((byte) 1);
				this.animation.loop = true;
				return;

			case 15:
				this.animation.setSequence((byte) 0);
				this.animation.loop = true;
				return;

			// States with no case, such as 11, change only state and frame, and the previous
			// animation keeps playing.
			default:
				return;
		}

	}

	public final void handleInput() {
		// When the game is in state 2 with subState 8, input is ignored and the player stays put.
		if (this.game.state == 2 && this.game.subState == 8) {
			return;
		}
		if (this.game.input.isHeld(32768) || this.game.input.isHeld(4)) {
			// Each bound is checked before the move, so the player can pass it by up to scale
			// minus 1. For example, y 11 moving up becomes 5.
			if ((this.posY >> 16) > 10)
				this.posY -= this.scale << 16;
		}
		if (this.game.input.isHeld(65536) || this.game.input.isHeld(256)) {
			if ((this.posY >> 16) < 198)
				this.posY += this.scale << 16;
		}
		if (this.game.input.isHeld(131072) || this.game.input.isHeld(16)) {
			if ((this.posX >> 16) > 10)
				this.posX -= this.scale << 16;
		}
		if (this.game.input.isHeld(262144) || this.game.input.isHeld(64)) {
			if ((this.posX >> 16) < 166)
				this.posX += this.scale << 16;
		}
		// Fire needs fireLevel above 0. It toggles state 1 and 2, and releases a full charge into state
		// 8.
		if (this.game.input.isPressed(4096) || this.game.input.isPressed(512) || this.game.input.isPressed(1)) {
			if (this.fireLevel > 0) {
				if (this.state == 1) {
					this.setState((byte) 2);
				} else if (this.state == 2) {
					if (this.charge == 15) {
						this.setState((byte) 8);
					} else {
						this.setState((byte) 1);
					}

				}

			}
		}
		if (this.game.input.isPressed(2) || this.game.input.isPressed(8) || this.game.input.isPressed(2048)) {
			// Each special costs one lamp.
			if (this.lamps > 0) {
				this.setState((byte) 3);
				this.lamps--;

			}
		}
	}
}
