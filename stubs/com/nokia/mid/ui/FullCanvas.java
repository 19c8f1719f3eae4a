/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.FullCanvas), which no registry reached here serves.
 * It holds only what this game uses: a Canvas that covers the whole screen, and the right soft
 * key's code.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    /** Key code of the right soft key. */
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
