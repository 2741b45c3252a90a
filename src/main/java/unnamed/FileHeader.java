package unnamed;

import java.io.InputStream;

public final class FileHeader {
    public short count;
    public int hitPoints;
    public short speed;
    public short lives;
    public short awardType, score;
    
    public FileHeader() {
    }
    
    /**
     * Reads nine bytes in fixed order. The first and third are skipped, and hitPoints is the only
     * two-byte field.
     */
    public final void read(InputStream is) {
        GameUtil.readByte(is);
        count = GameUtil.readByte(is);
        GameUtil.readByte(is);
        hitPoints = GameUtil.readShort(is);
        speed = GameUtil.readByte(is);
        lives = GameUtil.readByte(is);
        awardType = GameUtil.readByte(is);
        score = GameUtil.readByte(is);
    }
    
}
