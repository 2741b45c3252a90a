package unnamed;

import java.io.InputStream;

public final class FileHeader {
    public short flags;
    public int timestamp;
    public short speed;
    public short lives;
    public short offsetX, offsetY;
    
    public FileHeader() {
    }
    
    /**
     * Reads nine bytes in fixed order. The first and third are skipped, and timestamp is the only
     * two-byte field.
     */
    public final void read(InputStream is) {
        GameUtil.readByte(is);
        flags = GameUtil.readByte(is);
        GameUtil.readByte(is);
        timestamp = GameUtil.readShort(is);
        speed = GameUtil.readByte(is);
        lives = GameUtil.readByte(is);
        offsetX = GameUtil.readByte(is);
        offsetY = GameUtil.readByte(is);
    }
    
}
