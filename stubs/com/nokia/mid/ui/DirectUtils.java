/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: it wraps a MIDP 2.0
 * Graphics and draws the Nokia manipulations through Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation),
                        x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }

    /** The MIDP transform for a quarter turn counter-clockwise followed by the flips. */
    static int transform(int manipulation) {
        boolean h = (manipulation & 0x2000) != 0;
        boolean v = (manipulation & 0x4000) != 0;
        if ((manipulation & 0xFFF) == 90) {
            if (h && v) {
                return Sprite.TRANS_ROT90;
            }
            return h ? Sprite.TRANS_MIRROR_ROT90 : v ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
        }
        if (h && v) {
            return Sprite.TRANS_ROT180;
        }
        return h ? Sprite.TRANS_MIRROR : v ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
    }
}
