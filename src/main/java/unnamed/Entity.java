/*
 * Holds the shared state of a game object and turns its current animation frame's boxes into pixel
 * rectangles for collision tests. Positions are 16.16 fixed point, so shifting right by 16 gives
 * pixels.
 */
package unnamed;

/** Base game entity with an animation, position, and hitbox/bodybox derivation. */
public class Entity {

    public Game game;
    public int posX;
    public int posY;
    public byte scale;
    public AnimationPlayer animation = null;
    public short flags;
    public byte state;

    public Entity(Game game) {
        this.game = game;
        this.posX = 0;
        this.posY = 0;
        this.scale = 0;
        this.animation = new AnimationPlayer();
        this.state = 0;
        this.flags = 0;
    }

    public void setState(byte state) {
        this.state = state;
    }

    /** Body rect for collision detection (includes flip). */
    public final int[] getBodyRect() {
        int[] rect = null;
        byte[] box;
        if (this.animation == null || (box = this.animation.getBodyBox()) == null) {
            return rect;
        }
        rect = new int[box.length];
        rect[0] = (posX >> 16) + box[0];
        rect[1] = (posY >> 16) + box[1];
        rect[2] = box[2];
        rect[3] = box[3];
        // Mirroring applies only when flags equals exactly one flip bit, not both. For example, x
        // 100 with a box offset of 2 and a width of 10 gives 102 unflipped and 100 - 12 = 88
        // flipped.
        if (this.flags == 8192) {  // horizontal flip
            rect[0] = (posX >> 16) - (box[0] + box[2]);
        } else if (this.flags == 16384) {  // vertical flip
            rect[1] = (posY >> 16) - (box[1] + box[3]);
        }
        return rect;
    }

    /** Hit rect for damage calculation (includes flip). */
    public final int[] getHitRect() {
        // Uses the same layout, null rule and flip rule as getBodyRect, but with the hit box.
        int[] rect = null;
        byte[] box;
        if (this.animation != null && (box = this.animation.getHitBox()) != null) {
            rect = new int[box.length];
            rect[0] = (posX >> 16) + box[0];
            rect[1] = (posY >> 16) + box[1];
            if (this.flags == 8192) {
                rect[0] = (posX >> 16) - (box[0] + box[2]);
            } else if (this.flags == 16384) {
                rect[1] = (posY >> 16) - (box[1] + box[3]);
            }
            rect[2] = box[2];
            rect[3] = box[3];
        }
        return rect;
    }
}
