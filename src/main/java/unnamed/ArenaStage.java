/*
 * Runs a scripted enemy with its own hit points, an overlay sprite from the bossB assets and a
 * custom death. Spawning loads the overlay, and update restarts the script whenever it reaches its
 * last step. State 10 swaps in a death animation that clears the other enemies and then hands the
 * player state 15.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArenaStage extends Enemy {

	public ArenaStage(Game game) {
		super(game);
	}

	public AnimationPlayer sprite = new AnimationPlayer();

	public final void spawnWithScript(int x, int y, byte kind, ActionRecord[] records) {
		super.spawnWithScript(x, y, kind, records);
		this.sprite.load(this.game.bossBData, this.game.bossBImage);
		this.sprite.setSequence((byte) 0);
		this.sprite.loop = false;
		// This gives 1500 hit points, or 2000 when optionIndex is 1.
		this.hitPoints = 1500;
		if (this.game.optionIndex == 1)
			this.hitPoints += 500;
	}

	public final void setState(byte newState) {
		if (newState == 10) {
			this.state = newState;
			this.animation.setSequence((byte) 4);
			this.animation.loop = false;
			return;
		}
		super.setState(newState);
	}

	public final void update() {
		if (this.state == 10) {
			// Frame 1 at tick 0 marks the first update of the death animation's second frame,
			// which is when the other enemies are cleared.
			if (this.animation.frame == 1 && this.animation.tick == 0) {
				this.game.clearEnemies();
			}
			if (this.animation.isFinished()) {
				this.game.addAward(this.posX >> 16, this.posY >> 16, (byte) 5);
				this.game.bossShowing = false;
				this.game.player.setState((byte) 15);
			}
		} else {
			super.update();
			// Jumping back to step 0 on reaching the last step keeps the script repeating for as
			// long as the enemy lives.
			if (stepIndex >= script.length - 1) {
				stepIndex = 0;
				super.beginStep();

			}
		}
	}

	public final void render(Graphics g) {
		this.animation.draw(g, this.posX >> 16, this.posY >> 16, (short) 0, !this.game.inputLocked);
		if (this.animation.sequence == 3) {
			// The overlay does not loop, so it is held at frame 0 while the main animation is on
			// frame 0 and replays with each pass of sequence 3.
			if (this.animation.frame == 0)
				this.sprite.setFrame((byte) 0);
			this.sprite.draw(g, (this.posX >> 16) - 20, (this.posY >> 16) - 16, (short) 0, !this.game.inputLocked);
		}
	}

	public final void checkCollisions() {
		Projectile2 bullet = null;
		for (int i = 0; i < this.game.playerBulletCount; i++) {
			bullet = this.game.playerBullets[i];
			// The approximate distance test under 50 px is cheap and filters bullets before the
			// rectangle test. Once hit points reach 0 no further bullets are consumed.
			if (GameUtil.approxDistance((bullet.posX >> 16) - (this.posX >> 16), (bullet.posY >> 16) - (this.posY >> 16)) < 50
					&& GameUtil.intersects(this.getBodyRect(), bullet.getHitRect())) {
				bullet.onHitTarget();
				this.damage(bullet.damage);
				if (this.hitPoints <= 0)
					return;
			}
		}
	}

}
