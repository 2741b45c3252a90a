/*
 * Reads a frame count byte, then that many pairs of a frame index into LevelData.frames and a
 * duration in ticks.
 */
package unnamed;

import java.io.InputStream;

/** A sequence of animation frames for a LevelData. */
public final class FrameSequence {

    public byte frameCount;
    public byte[][] frames;  // [frameIndex, duration]

    public final void read(InputStream stream) {
        try {
            this.frameCount = (byte) stream.read();
            // A count above 127 reads as negative, so the allocation throws; the error is logged
            // and frames stays null.
            this.frames = new byte[this.frameCount][2];
            for (int i = 0; i < this.frameCount; i++) {
                for (int j = 0; j < 2; j++) {
                    this.frames[i][j] = (byte) stream.read();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
