package unnamed;

import java.io.InputStream;

public final class FileHeader {
    public short dropCount;
    public int hitPoints;
    public short touchDowngrade;
    public short touchDamage;
    public short awardType, score;
    
    public FileHeader() {
    }
    
    /**
     * Reads nine bytes in fixed order. The first and third are skipped, and hitPoints is the only
     * two-byte field.
     */
    public final void read(InputStream is) {
        GameUtil.readByte(is);
        dropCount = GameUtil.readByte(is);
        GameUtil.readByte(is);
        hitPoints = GameUtil.readShort(is);
        touchDowngrade = GameUtil.readByte(is);
        touchDamage = GameUtil.readByte(is);
        awardType = GameUtil.readByte(is);
        score = GameUtil.readByte(is);
    }
    
}
