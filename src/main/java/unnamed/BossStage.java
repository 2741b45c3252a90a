/*
 * Runs a multi-part scripted enemy whose body, hand and aura are layered over the main animation.
 * spawnWithScript loads all three overlays and sets the hit points. render chooses which overlays
 * to add from the main animation's sequence. Scripted shots with bullet type 3 become rows of four
 * bullets, and every other type goes to the Enemy default. State 10 plays the aura's death
 * sequence, clears the other enemies, drops an award and moves the player to state 15.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BossStage extends Enemy {
	/**
	 * Drawn alone during main sequence 2, and together with the hand during sequence 3.
	 */
	private AnimationPlayer bodySprite;
	/**
	 * Drawn 32 px left of centre during sequences 1 and 3, and at -38, -14 on frame 5 of sequence
	 * 4.
	 */
	private AnimationPlayer handSprite;
	/**
	 * Loaded from bossData rather than bossBData. It is drawn on every frame, and its death
	 * sequence sets the timing of the death.
	 */
	private AnimationPlayer auraSprite;

	public BossStage(Game game) {
		super(game);
		this.bodySprite = new AnimationPlayer();
		this.handSprite = new AnimationPlayer();
		this.auraSprite = new AnimationPlayer();
	}

	public final void spawnWithScript(int x, int y, byte kind, ActionRecord[] records) {
		super.spawnWithScript(x, y, kind, records);
		this.bodySprite.load(this.game.bossBData, this.game.bossBImage);
		this.bodySprite.setSequence((byte) 3);
		this.bodySprite.loop = true;
		this.handSprite.load(this.game.bossBData, this.game.bossBImage);
		this.handSprite.setSequence((byte) 1);
		this.handSprite.loop = true;
		this.auraSprite.load(this.game.bossData, this.game.bossImage);
		this.auraSprite.setSequence((byte) 8);
		this.auraSprite.loop = true;
		// This gives 1500 hit points, or 2000 when optionIndex is 1.
		this.hitPoints = 1500;
		if (this.game.optionIndex == 1)
			this.hitPoints += 500;
	}

	public final void setState(byte newState) {
		if (newState == 10) {
			this.state = newState;
			this.animation.setSequence((byte) 7);
			this.animation.loop = false;
			// The aura switches to its non-looping sequence 9, and update watches this sequence,
			// not the main animation, to time the death.
			this.auraSprite.setSequence((byte) 9);
			this.auraSprite.loop = false;
			return;
		}
		super.setState(newState);
	}

	public final void update() {
		if (this.state == 10) {
			// The first update of the aura's second death frame clears the other enemies, and the
			// aura's end finishes the fight.
			if (this.auraSprite.frame == 1 && this.auraSprite.tick == 0) {
				this.game.clearEnemies();
			}
			if (this.auraSprite.isFinished()) {
				this.game.addAward(this.posX >> 16, this.posY >> 16, (byte) 5);
				this.game.bossShowing = false;
				this.game.player.setState((byte) 15);
			}
		} else {
			super.update();
			// Restarting at step 0 from the last step keeps the attack script repeating.
			if (this.stepIndex >= script.length - 1) {
				this.stepIndex = 0;
				super.beginStep();
			}
		}
	}

	public final void render(Graphics g) {
		this.animation.draw(g, this.posX >> 16, this.posY >> 16, (short) 0, !this.game.inputLocked);
		this.auraSprite.draw(g, this.posX >> 16, this.posY >> 16, (short) 0, !this.game.inputLocked);
		// Sequence 0 adds no overlay, and sequences not listed here add none either.
		switch (this.animation.sequence) {
			case 0: {

				return;
			}

			case 1: {
				this.handSprite.draw(g, (this.posX >> 16) - 32, (this.posY >> 16), (short) 0, !this.game.inputLocked);
				break;
			}

			case 2: {
				this.bodySprite.draw(g, this.posX >> 16, this.posY >> 16, (short) 0, !this.game.inputLocked);
				break;
			}

			case 3: {
				this.handSprite.draw(g, (this.posX >> 16) - 32, (this.posY >> 16), (short) 0, !this.game.inputLocked);
				this.bodySprite.draw(g, this.posX >> 16, this.posY >> 16, (short) 0, !this.game.inputLocked);
				break;
			}

			case 4: {
				// The hand is drawn only on frame 5 of this sequence.
				if (this.animation.frame == 5) {
					this.handSprite.draw(g, (this.posX >> 16) - 38, (this.posY >> 16) - 14, (short) 0, !this.game.inputLocked);
					return;
				}
				break;
			}

		}

	}

	public final void triggerEffect() {
		// Step fields: valueC picks the bullet profile, valueA and valueB offset from the centre,
		// valueD adds to speed.
		ObjectDef generator = this.game.bulletProfiles[script[stepIndex].valueC];
		int spawnX = (this.posX >> 16) + script[stepIndex].valueA;
		int spawnY = (this.posY >> 16) + script[stepIndex].valueB;
		// The sum of the profile speed and valueD is narrowed to a byte before it is passed on.
		byte shotSpeed = (byte) (generator.speed + script[stepIndex].valueD);
		byte shotDamage = (byte) generator.damage;
		// In type 3, each row has four bullets 32 px apart going left. With spawn 100, 80 and
		// value 0 they land at 100,80, 68,64, 36,48 and 4,32, so the row climbs 16 px per bullet.
		// Value 1 keeps the row level and value 2 drops it 16 px per bullet.
		switch (generator.type) {
			case 3: {
				switch (generator.value) {
					case 0: {
						this.game.addEnemyBullet(spawnX, spawnY, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 32, spawnY - 16, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 64, spawnY - 32, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 96, spawnY - 48, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						return;
					}

					case 1: {
						this.game.addEnemyBullet(spawnX, spawnY, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 32, spawnY, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 64, spawnY, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 96, spawnY, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						return;
					}

					case 2: {
						this.game.addEnemyBullet(spawnX, spawnY, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 32, spawnY + 16, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 64, spawnY + 32, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 96, spawnY + 48, generator.value, shotSpeed, shotDamage, (byte) generator.type);
						return;
					}

					// Value 3 fires all three rows at once, twelve bullets, and passes 0, 1 and 2
					// to match each row's shape.
					case 3: {
						this.game.addEnemyBullet(spawnX, spawnY, 0, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 32, spawnY - 16, 0, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 64, spawnY - 32, 0, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 96, spawnY - 48, 0, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX, spawnY, 1, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 32, spawnY, 1, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 64, spawnY, 1, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 96, spawnY, 1, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX, spawnY, 2, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 32, spawnY + 16, 2, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 64, spawnY + 32, 2, shotSpeed, shotDamage, (byte) generator.type);
						this.game.addEnemyBullet(spawnX - 96, spawnY + 48, 2, shotSpeed, shotDamage, (byte) generator.type);
						break;
					}

				}
				break;
			}

			default: {
				// Any bullet type other than 3 uses the ordinary Enemy shot.
				super.triggerEffect();
				return;
			}

		}
	}

}
