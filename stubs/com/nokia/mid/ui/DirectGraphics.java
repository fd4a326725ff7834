/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves.
 * It holds only what the game calls: setARGBColor(int). MIDP's Graphics has no
 * alpha, so the colour keeps its low 24 bits.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void setARGBColor(int argb) {
        graphics.setColor(argb & 0xFFFFFF);
    }
}
