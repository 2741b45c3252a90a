package unnamed;

import java.io.InputStream;

/** A bullet/effect profile read from a stream. */
public final class ObjectDef {

    public short type;
    public short damage;
    public short range;
    public short speed;
    public short value;
    public short cost;
    public short delay;

    /**
     * Byte order is fixed: five single bytes, the fourth discarded, then three signed shorts.
     * Reordering reads misalign every later profile.
     */
    public final void read(InputStream stream) {
        this.type = GameUtil.readByte(stream);
        this.damage = GameUtil.readByte(stream);
        this.range = GameUtil.readByte(stream);
        GameUtil.readByte(stream);  // skipped
        this.speed = GameUtil.readByte(stream);
        this.value = GameUtil.readSignedShort(stream);
        this.cost = GameUtil.readSignedShort(stream);
        this.delay = GameUtil.readSignedShort(stream);
    }
}
