package unnamed;

import java.io.InputStream;

public final class LevelData {
    public byte tileCount;
    public short[][] tiles;
    public byte frameCount;
    public CollisionBox[] frames;
    public byte sequenceCount;
    public FrameSequence[] sequences;
    
    public LevelData() {
    }

    /**
     * Reads tiles, frames, then sequences in that order, matching the stream layout. Each count is
     * one byte cast to byte, so it must be 0 to 127. Any exception ends loading and leaves later
     * fields as they were.
     */
    public final void load(InputStream is) {
        try {

            tileCount = (byte) is.read();
            // Each tile row holds four little-endian signed 16-bit values, eight bytes per row.
            tiles = new short[tileCount][4];

            for (int i = 0; i < tileCount; ++i) {
                for (int j = 0; j < 4; ++j)
                    tiles[i][j] = GameUtil.readSignedShort(is);
            }
            
            frameCount = (byte) is.read();
            frames = new CollisionBox[frameCount];
            
            for (int i = 0; i < frameCount; ++i) {
                frames[i] = new CollisionBox();
                frames[i].read(is);
            }
            
            sequenceCount = (byte) is.read();
            sequences = new FrameSequence[sequenceCount];
            
            for (int i = 0; i < sequenceCount; ++i) {
                sequences[i] = new FrameSequence();
                sequences[i].read(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
