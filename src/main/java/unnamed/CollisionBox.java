/*
 * Reads one animation frame: a 4-byte hit box, a 4-byte body box, a part count, and then that many
 * 4-byte parts. AnimationPlayer.draw reads each part as x, y, tile index and flags.
 */
package unnamed;

import java.io.InputStream;

/** An animation frame: its tile parts plus its hit and body boxes. */
public final class CollisionBox {

    public byte count;
    public byte[][] parts;
    public byte[] hitBox;
    public byte[] bodyBox;

    public final void read(InputStream stream) {
        try {
            hitBox = new byte[4];
            bodyBox = new byte[4];
            stream.read(hitBox, 0, 4);
            stream.read(bodyBox, 0, 4);
            count = (byte) stream.read();
            // A count byte above 127 becomes negative here, so the allocation throws; the
            // exception is logged and parts stays null.
            parts = new byte[count][4];
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 4; j++) {
                    parts[i][j] = (byte) stream.read();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
