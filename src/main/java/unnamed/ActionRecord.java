/*
 * Decodes one script step from a stream: a type byte and a param byte, then a payload whose layout
 * depends on the type, stored in the generic value fields. Callers such as the enemy subclasses
 * look up steps by index and read only the fields that step's type fills. Fields a type does not
 * fill keep whatever values they held before.
 */
package unnamed;

import java.io.InputStream;

/** A single script step read from a stream; the fields read depend on its type. */
public final class ActionRecord {

    public short type;
    public short param;
    public int valueA;
    public int valueB;
    public int valueC;
    public int valueD;
    public int valueE;

    public final void read(InputStream stream) {
        this.type = GameUtil.readByte(stream);
        this.param = GameUtil.readByte(stream);
        // Each case reads its fields and then discards the rest of that layout's bytes, so the
        // stream is left at the start of the next record. A type outside 0 to 5 reads no payload
        // and leaves every value field unchanged.
        switch (this.type) {
            case 0:
                this.valueA = GameUtil.readShort(stream);
                GameUtil.readByte(stream);
                GameUtil.readByte(stream);
                GameUtil.readByte(stream);
                return;
            case 1:
                // Type 1 reads signed values, so its offsets can be negative.
                this.valueA = GameUtil.readSignedShort(stream);
                this.valueB = GameUtil.readSignedShort(stream);
                this.valueC = GameUtil.readSignedByte(stream);
                return;
            case 2:
                this.valueA = GameUtil.readSignedByte(stream);
                this.valueB = GameUtil.readSignedByte(stream);
                this.valueC = GameUtil.readByte(stream);
                this.valueD = GameUtil.readSignedByte(stream);
                this.valueE = GameUtil.readSignedByte(stream);
                return;
            case 3:
                this.valueA = GameUtil.readShort(stream);
                this.valueB = GameUtil.readSignedByte(stream);
                GameUtil.readByte(stream);
                GameUtil.readByte(stream);
                return;
            case 4:
                this.valueA = GameUtil.readByte(stream);
                this.valueB = GameUtil.readByte(stream);
                GameUtil.readByte(stream);
                GameUtil.readByte(stream);
                GameUtil.readByte(stream);
                return;
            case 5:
                this.valueA = GameUtil.readSignedByte(stream);
                this.valueB = GameUtil.readSignedByte(stream);
                this.valueC = GameUtil.readByte(stream);
                this.valueD = GameUtil.readByte(stream);
                this.valueE = GameUtil.readByte(stream);
                return;
        }
    }
}
