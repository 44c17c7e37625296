/*
 * Replacement for the phone's Nokia UI API (no registry serves it): FullCanvas is a Canvas that
 * takes the whole screen, done here with MIDP 2.0 full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
