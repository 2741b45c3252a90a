/*
 * Steps through one frame sequence of a LevelData and draws each frame as a set of image tiles.
 * Each FrameSequence row gives a frame index into data.frames and a duration in ticks. The
 * CollisionBox at that index lists the tile parts and the hit and body boxes. The draw method both
 * paints the frame and, when asked, advances tick and frame, so the collision getters and
 * isFinished report whatever the latest draw call left. Call load before the other methods; only
 * setFrame checks for missing data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Plays a sequence of frames from a LevelData. */
public final class AnimationPlayer {

    public LevelData data;
    public byte sequence = 0;
    private byte lastSequence = 0;  // detect sequence switches to reset timing
    public byte frame;
    public short tick;
    public boolean loop;

    public Image image;

    public final void load(LevelData data, Image image) {
        this.image = image;
        this.data = data;
    }

    /**
     * Ignored when no data is loaded or the frame is past the end of the current sequence;
     * otherwise it restarts that frame's timer.
     */
    public final void setFrame(byte frame) {
        if (data != null && frame < data.sequences[sequence].frameCount) {
            tick = 0;
            this.frame = frame;
        }
    }

    /**
     * An out-of-range index falls back to sequence 0. Frame and tick reset only when the sequence
     * actually changes, so calling this on every update with the same sequence does not restart
     * the animation.
     */
    public final void setSequence(byte sequence) {
        if (sequence >= data.sequenceCount) {
            sequence = 0;
        }
        this.sequence = sequence;
        if (lastSequence != this.sequence) {
            lastSequence = this.sequence;
            tick = 0;
            frame = 0;
        }
    }

    /** Returns the hit box at the current frame, or null if none. */
    public final byte[] getHitBox() {
        FrameSequence seq;
        if ((seq = data.sequences[sequence]).frameCount == 0) {
            return null;
        }
        CollisionBox box;
        // A box of 0,0,1,1 marks a frame that has no hit box.
        if ((box = data.frames[seq.frames[frame][0]]).hitBox[0] == 0
                && box.hitBox[1] == 0
                && box.hitBox[2] == 1
                && box.hitBox[3] == 1) {
            return null;
        }
        return box.hitBox;
    }

    public final byte[] getBodyBox() {
        FrameSequence seq = data.sequences[sequence];
        CollisionBox box;
        if ((box = data.frames[seq.frames[frame][0]]).bodyBox[0] == 0
                && box.bodyBox[1] == 0
                && box.bodyBox[2] == 1
                && box.bodyBox[3] == 1) {
            return null;
        }
        return box.bodyBox;
    }

    /** True when the non-looping animation has reached its last frame. */
    public final boolean isFinished() {
        if (loop) {
            return false;
        }
        // After a non-looping run ends, the last frame stays set and tick is not reset, so this
        // stays true once that frame's duration has passed.
        if (tick >= data.sequences[sequence].frames[frame][1] && frame == data.sequences[sequence].frameCount - 1) {
            return true;
        }
        return false;
    }

    public final void draw(Graphics g, int x, int y, short extraFlags, boolean advance) {
        try {
            FrameSequence seq = data.sequences[sequence];
            CollisionBox box = data.frames[seq.frames[frame][0]];
            if (seq.frameCount == 0) {
                return;
            }
            if (box.count != 0) {
                for (int i = 0; i < box.count; i++) {
                    // Moves the part's flag byte into the high byte so its bits line up with
                    // extraFlags.
                    short partFlags = (short) (box.parts[i][3] << 8);
                    short partX = box.parts[i][0];
                    // Bit 8192 mirrors horizontally. For example, a part at x 4 that is 10 pixels
                    // wide moves to x -14 and covers -14 to -4. When bit 4096 is set in the part's
                    // own flags, tile entry 3 replaces entry 2 as the width.
                    if ((extraFlags & 8192) != 0) {
                        if ((partFlags & 4096) != 0) {
                            partX = (short) (-(partX + data.tiles[box.parts[i][2]][3]));
                        } else {
                            partX = (short) (-(partX + data.tiles[box.parts[i][2]][2]));
                        }
                    }
                    short partY = box.parts[i][1];
                    if ((extraFlags & 16384) != 0) {
                        if ((partFlags & 4096) != 0) {
                            partY = (short) (-(partY + data.tiles[box.parts[i][2]][2]));
                        } else {
                            partY = (short) (-(partY + data.tiles[box.parts[i][2]][3]));
                        }
                    }
                    if ((partFlags & 8192) != 0) {
                        partX--;
                    }
                    if ((partFlags & 16384) != 0) {
                        partY--;
                    }
                    // The XOR combines the part's flips with the caller's, so a flip bit set in
                    // both cancels out.
                    GameUtil.drawImageClipped(g, partX + x, partY + y, image, data.tiles[box.parts[i][2]][0], data.tiles[box.parts[i][2]][1], data.tiles[box.parts[i][2]][2], data.tiles[box.parts[i][2]][3], (short) (partFlags ^ extraFlags));
                }
            }
            if (advance) {
                tick++;
                if (tick >= seq.frames[frame][1]) {
                    frame++;
                    if (frame >= seq.frameCount) {
                        if (loop) {
                            tick = 0;
                            frame = 0;
                            return;
                        }
                        // A non-looping sequence holds its last frame and keeps tick, which
                        // isFinished relies on.
                        frame = (byte) (seq.frameCount - 1);
                        return;
                    }
                    tick = 0;
                    return;
                }
            }
        } catch (Exception e) {
            // Any error, such as an index past the end of the data, is logged, and the call draws
            // nothing more.
            e.printStackTrace();
            System.out.println("draw animation error.----no " + sequence + ", frame " + frame);
        }
    }

    /** Convenience: set sequence + loop flag + draw. */
    public final void playSequence(Graphics g, byte seqIndex, int x, int y, boolean shouldLoop, short extraFlags, boolean advance) {
        // Runs setSequence first, so a sequence change resets frame and tick before drawing.
        setSequence(seqIndex);
        loop = shouldLoop;
        draw(g, x, y, extraFlags, advance);
    }
}
