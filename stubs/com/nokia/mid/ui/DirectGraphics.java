/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. Only the member the
 * game calls is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    int ROTATE_90 = 90;

    /**
     * Draws img with its transformed bounds anchored at (x, y). ROTATE_90 turns it a quarter turn
     * counter-clockwise; the flips then mirror the turned image.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
