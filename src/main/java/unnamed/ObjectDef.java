/*
 * Reads one bullet profile: three single-byte fields, one discarded byte, a mode byte, then three
 * signed shorts. The bosses use type to pick special effects and value as a parameter for that
 * type. BossSprite uses value as the burst area, and SkillSprite passes it to addEnemyBullet.
 */
package unnamed;

import java.io.InputStream;

/** A bullet/effect profile read from a stream. */
public final class ObjectDef {

    public short type;
    public short speed;
    public short damage;
    public short mode;
    public short value;
    public short endAngle;
    public short angleStep;

    public final void read(InputStream stream) {
        this.type = GameUtil.readByte(stream);
        this.speed = GameUtil.readByte(stream);
        this.damage = GameUtil.readByte(stream);
        GameUtil.readByte(stream);  // skipped
        this.mode = GameUtil.readByte(stream);
        this.value = GameUtil.readSignedShort(stream);
        this.endAngle = GameUtil.readSignedShort(stream);
        this.angleStep = GameUtil.readSignedShort(stream);
    }
}
