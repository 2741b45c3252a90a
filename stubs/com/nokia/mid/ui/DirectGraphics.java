/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. Only the member the
 * game calls is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /**
     * Draws img with its transformed bounds anchored at (x, y). A manipulation of 90 turns it a
     * quarter turn counter-clockwise; then 0x2000 mirrors the turned image across and 0x4000
     * upside down.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
