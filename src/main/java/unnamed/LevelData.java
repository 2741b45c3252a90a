package unnamed;

import java.io.InputStream;

public final class LevelData {
    public byte tileRows;
    public short[][] tiles;
    public byte stageCount;
    public CollisionBox[] stages;
    public byte waveCount;
    public FrameSequence[] waves;
    
    public LevelData() {
    }

    /**
     * Reads tiles, stages, then waves in that order, matching the stream layout. Each count is one
     * byte cast to byte, so it must be 0 to 127. Any exception ends loading and leaves later
     * fields as they were.
     */
    public final void load(InputStream is) {
        try {

            tileRows = (byte) is.read();
            // Each tile row holds four little-endian signed 16-bit values, eight bytes per row.
            tiles = new short[tileRows][4];

            for (int i = 0; i < tileRows; ++i) {
                for (int j = 0; j < 4; ++j)
                    tiles[i][j] = GameUtil.readSignedShort(is);
            }
            
            stageCount = (byte) is.read();
            stages = new CollisionBox[stageCount];
            
            for (int i = 0; i < stageCount; ++i) {
                stages[i] = new CollisionBox();
                stages[i].read(is);
            }
            
            waveCount = (byte) is.read();
            waves = new FrameSequence[waveCount];
            
            for (int i = 0; i < waveCount; ++i) {
                waves[i] = new FrameSequence();
                waves[i].read(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
