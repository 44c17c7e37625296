/*
 * Replacement for the phone's Nokia UI API (no registry serves it): the one DirectGraphics call
 * the game makes, drawing an image mirrored. DirectUtils gives the implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
