package unnamed;

import java.io.InputStream;

public final class EntityFactory {
	/**
	 * Loads a data set from the given resource path; returns null on failure.
	 */
	public static final LevelData loadAnimalData(String path) {
		try {
			LevelData data = new LevelData();
			// The resource is opened through this class, beside the game's classes. Any failure
			// prints the path and returns null.
			data.load(EntityFactory.class.getResourceAsStream(path));
			return data;
		} catch (Exception e) {
			System.out.println("create animal data error.--" + path);
		}
		return null;
	}

	/**
	 * Creates an enemy entity from a data stream.
	 */
	public static final Enemy createEnemy(Game game, int x, int y, byte kind, InputStream stream) {
		try {
			Enemy enemy = new Enemy(game);
			// On failure, the kind is printed and null is returned.
			enemy.spawnFromStream(x, y, kind, stream);
			return enemy;
		} catch (Exception e) {
			System.out.println("nKind " + kind);
		}
		System.out.println("Create enemy error.");
		return null;
	}

	public static final ActionRecord[] loadScript(InputStream stream) {
		// The count comes from one byte, so 0 gives an empty array.
		short count = GameUtil.readByte(stream);
		ActionRecord[] steps = new ActionRecord[count];
		for (int i = 0; i < count; i++) {
			steps[i] = new ActionRecord();
			steps[i].read(stream);
		}
		return steps;
	}

	public static final Character createPlayer(Game game, int x, int y, byte kind) {
		try {
			Player player = null;
			// Only kind 0 builds a Player. Any other kind returns null without a message.
			switch (kind) {
				case 0:
					player = new Player(game);
					player.spawn(x, y);
					break;
			}
			return player;
		} catch (Exception e) {
			System.out.println("Create player error.");
			return null;
		}
	}

}
