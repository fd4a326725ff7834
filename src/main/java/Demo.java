/*
 * Runs a small menu flow as a static state machine on the 176x206 screen. loadDemo reads the demo
 * mode and URL from properties, then picks the menu string IDs and loads an image. handleInput
 * reads key flags and moves between the option menu, a text screen and two info screens, opening
 * the URL, starting the game or quitting. paintScreen lays out a centred panel for the current
 * state and draws the title bar last. All fields are static and shared across these calls, and
 * options is assigned only for modes 1 and 2, so loadDemo must run first.
 */
import javax.microedition.lcdui.Graphics;

public class Demo {
    private static int state; // 1 = option menu, 2 = text 139 screen, 3/4 = info screen (4 returns to the menu)
    /**
     * Read from the property only while still null, so later loadDemo calls keep the first URL
     * found.
     */
    private static String demoUrl;
    private static DeviceImage image;
    private static int demoMode; // 0 = off
    private static int[] options; // menu option string IDs
    /**
     * Index into options, kept in range by modular wrapping in handleInput.
     */
    private static int selection;
    /**
     * Pixel offset of the scrolled text from the panel top; paintScreen clamps it down to the
     * panel height before using it.
     */
    private static int scrollOffset = 320;
    /**
     * Cache of the wrapped info text, built by showInfo or lazily by paintScreen.
     */
    private static String[] textLines;

    public static void loadDemo(int mode) {
        state = 1;

        // The mode is reread on every call, unlike demoUrl.
        demoMode = Engine.getAppIntProperty("ms-demoMode");
        if (demoUrl == null) {
            demoUrl = Engine.getAppProperty2("ms-demoUrl");
        }

        // Without a URL the mode is forced to 0 whatever the property said, so no options are
        // built and no image is loaded.
        if (demoUrl == null) {
            demoMode = 0;
        }

        // Menu entries depend on the demo mode
        if (demoMode == 2) {
            options = new int[] { 0x00000084, 0x00000085, 0x00000088 };
        } else if (demoMode == 1) {
            options = new int[] { 0x00000085, 0x00000088 };
        }

        // If loading fails the method returns early and image keeps its previous value (null on
        // first load), which makes paintScreen use its image-less layout.
        if (demoMode != 0) {
            try {
                image = new DeviceImage(ResourceMaster.getResource("demo.png"));
            } catch (Exception e) {
                return;
            }
        }
    }

    public static void showInfo(boolean showBack) {
        Engine.state = 30;
        // Both info states share their drawing; 4 lets the back action return to the menu, while 3
        // quits instead.
        state = showBack ? 4 : 3;
        scrollOffset = 320;

        // The cached lines are dropped and rebuilt, so the wrapped text always reflects the
        // current demoUrl.
        if (textLines != null) {
            textLines = null;
        }
        // Lines are wrapped to the full 176-pixel screen width.
        textLines = Engine.wrapText(new StringBuffer().append(Engine.strings[140]).append("\n\n").append(demoUrl).toString(), 176, 1);
    }

    public static void drawTitle(Graphics g) {
        FontMgr.drawText(4, g, 131, Device.centerX, Device.centerY, 17);
    }

    public static boolean isDemoMode() {
        // Any nonzero mode counts as demo mode.
        if (demoMode != 0) {
            return true;
        }
        return false;
    }

    public static void handleInput() {
        if (state == 1) {
            // Per Device.keyToFlag, flag 16 comes from key 5 or FIRE and flag 64 from the left
            // soft key, or the right one when soft keys are swapped.
            if (Engine.consumePressed(16) || Engine.consumePressed(64)) {
                if (demoMode == 2) {
                    // Mode 2 has three entries (open URL, text screen, info screen); mode 1 lacks
                    // the first, so the same screens sit at indices 0 and 1 below.
                    if (selection == 0) {
                        try {
                            // Exceptions from the platform request are swallowed, so the app quits
                            // whether or not the request succeeded.
                            Device.platformAction(0, demoUrl);
                        } catch (Exception e) {
                        }

                        Engine.stop();
                        return;
                    } else if (selection == 1) {
                        state = 2;
                        return;
                    } else {
                        state = 3;
                        // Resetting the offset restarts the info text scroll from the bottom of
                        // its panel.
                        scrollOffset = 320;
                        return;
                    }
                }

                if (selection == 0) {
                    state = 2;
                    return;
                } else {
                    state = 3;
                    scrollOffset = 320;
                    return;
                }
            } else if (Engine.consumePressed(1)) {
                // Adding length before subtracting keeps the value non-negative: with 3 options
                // and selection 0, up gives (0 + 3 - 1) % 3 = 2.
                selection = (selection + options.length - 1) % options.length;
                return;
            } else if (Engine.consumePressed(2)) {
                selection = (selection + 1) % options.length;
                return;
            }
        } else if (state == 2) {
            // On the text screen, select or flag 64 starts the game and flag 128 returns to the
            // menu.
            if (Engine.consumePressed(16) || Engine.consumePressed(64)) {
                Engine.showMenu();
                return;
            }

            if (Engine.consumePressed(128)) {
                state = 1;
                return;
            }
        } else if (state == 3 || state == 4) {
            // In mode 2 the info screen offers two actions: flag 64 opens the URL and quits, flag
            // 128 goes back or quits.
            if (demoMode == 2) {
                if (Engine.consumePressed(64)) {
                    try {
                        Device.platformAction(0, demoUrl);
                    } catch (Exception e) {
                    }

                    Engine.stop();
                    return;
                }

                if (Engine.consumePressed(128)) {
                    if (state == 4) {
                        state = 1;
                        return;
                    } else {
                        Engine.stop();
                        return;
                    }
                }
            } else if (Engine.consumePressed(64)) {
                // Outside mode 2 only flag 64 is handled, and it acts like the back action: menu
                // from state 4, quit from state 3.
                if (state == 4) {
                    state = 1;
                    return;
                } else {
                    Engine.stop();
                    return;
                }
            }
        }
    }

    public static void paintScreen(Graphics g) {
        Engine.fillBackground(g, 12171444);

        int titleY = 0;
        int marginY = 0;
        int offsetX = 0;
        // Each branch builds the same layout: the title bar, a banner bar, the optional image, a
        // filled panel and a 4-pixel rule below it.
        int scrollH = 0; // panel height
        int headerH = 0; // total widget height (title + margins + image + content)
        int gap = 0; // vertical centering gap

        if (state == 1) {
            // The preferred panel margin is two line heights; it shrinks when the layout would
            // exceed the 206-pixel screen.
            marginY = FontMgr.lineHeight[1] << 1;

            // Calculate header height
            headerH = 4 + FontMgr.lineHeight[0] + 6;
            if (image != null) {
                // The image takes its height plus a quarter: an eighth above and an eighth below,
                // as drawn further down. Each option uses two line heights, plus one extra line.
                headerH += (image.regionHeight >> 2) + image.regionHeight + FontMgr.lineHeight[1] * ((options.length << 1) + 1);
            } else {
                headerH += 2 + FontMgr.lineHeight[1] * ((options.length << 1) + 1);
            }
            headerH += Engine.hudImages[0].regionHeight;

            // The margin absorbs any overflow: with headerH 190 and marginY 32, 222 > 206, so
            // marginY becomes 16.
            if (headerH + marginY > 206) {
                marginY = 206 - headerH;
            }

            // Subtraction binds tighter than the shift, so this is half the leftover space:
            // headerH 166 plus marginY 30 leaves 10, giving gap 5, then 7 after the next line.
            gap = 206 - (headerH + marginY) >> 1;
            gap += 2;

            // The banner starts one title line plus 2 pixels below the title bar at gap.
            titleY = gap + (FontMgr.lineHeight[0] + 2);

            g.setColor(11674145);
            // The bar starts 2 pixels above the banner text so the text sits inside it.
            g.fillRect(0, titleY - 2, 176, FontMgr.lineHeight[1] + 2);
            FontMgr.drawText(1, g, 131, Device.centerX, titleY, 17);

            if (image != null) {
                titleY += FontMgr.lineHeight[1] + (image.regionHeight >> 3);
                image.drawAnchored(g, Device.centerX, titleY, 17);
                titleY += (image.regionHeight + (image.regionHeight >> 3));
            } else {
                titleY += FontMgr.lineHeight[1];
            }

            // Panel height is two line heights per option plus the margin.
            scrollH = (FontMgr.lineHeight[1] << 1) * options.length + marginY;

            g.setColor(8289659);
            g.fillRect(0, titleY, 176, scrollH);

            g.setColor(11674145);
            g.fillRect(0, titleY + scrollH, 176, 4);

            // The shift applies to the sum: with marginY 32 and line height 16, the first option
            // is drawn 24 pixels below the panel top.
            offsetX = (marginY + FontMgr.lineHeight[1] >> 1) + titleY;

            g.setColor(4868682);
            // The highlight is two lines tall and starts half a line above the selected text, so
            // the text sits centred in it.
            g.fillRect(0, offsetX + selection * (FontMgr.lineHeight[1] << 1) - (FontMgr.lineHeight[1] >> 1), 176, FontMgr.lineHeight[1] << 1);

            for (int i = 0; i < options.length; ++i) {
                FontMgr.drawText(1, g, options[i], Device.centerX, offsetX + i * (FontMgr.lineHeight[1] << 1), 17);
            }

            Engine.drawSoftKeys(g, 2);
        } else if (state == 2) {
            // The text screen starts with a larger margin of four line heights.
            marginY = FontMgr.lineHeight[1] << 2;

            headerH = 4 + FontMgr.lineHeight[0] + 6;
            if (image != null) {
                // Here the content is one spacing line plus the wrapped height of text 139 at 176
                // pixels.
                headerH += (image.regionHeight >> 2) + image.regionHeight + FontMgr.lineHeight[1] + FontMgr.wrappedHeightById(1, 139, 176);
            } else {
                headerH += 2 + FontMgr.lineHeight[1] + FontMgr.wrappedHeightById(1, 139, 176);
            }
            headerH += Engine.hudImages[0].regionHeight;

            if (headerH + marginY > 206) {
                marginY = 206 - headerH;
            }

            gap = 206 - (headerH + marginY) >> 1;
            gap += 2;

            titleY = gap + (FontMgr.lineHeight[0] + 2);

            g.setColor(11674145);
            g.fillRect(0, titleY - 2, 176, FontMgr.lineHeight[1] + 2);
            FontMgr.drawText(1, g, 131, Device.centerX, titleY, 17);

            if (image != null) {
                titleY += FontMgr.lineHeight[1] + (image.regionHeight >> 3);
                image.drawAnchored(g, Device.centerX, titleY, 17);
                titleY += (image.regionHeight + (image.regionHeight >> 3));
            } else {
                titleY += FontMgr.lineHeight[1];
            }

            // Panel height is the margin plus the wrapped text height.
            scrollH = marginY + FontMgr.wrappedHeightById(1, 139, 176);

            g.setColor(8289659);
            g.fillRect(0, titleY, 176, scrollH);

            g.setColor(11674145);
            g.fillRect(0, titleY + scrollH, 176, 4);

            // The text starts two line heights below the panel top, half of the unshrunk four-line
            // margin.
            offsetX = titleY + (FontMgr.lineHeight[1] << 1);
            FontMgr.drawStringById(1, g, 139, Device.centerX, offsetX, 176, 17);

            Engine.drawSoftKeys(g, 3);
        } else if (state == 3 || state == 4) {
            int contentH = 0; // text content height
            boolean scrollMode = false; // true if text exceeds available space

            // Mode 2 shows wrapped text 134; other modes show text 140 followed by a blank line
            // and the URL.
            if (demoMode == 2) {
                contentH = FontMgr.wrappedHeightById(1, 134, 176);
            } else {
                // Built here too because state 3 can be reached from the menu without showInfo
                // running.
                if (textLines == null) {
                    textLines = Engine.wrapText(new StringBuffer().append(Engine.strings[140]).append("\n\n").append(demoUrl).toString(), 176, 1);
                }
                contentH = FontMgr.lineHeight[1] * textLines.length;
            }

            marginY = FontMgr.lineHeight[1] << 1;

            headerH = 4 + FontMgr.lineHeight[0] + 6;
            if (image != null) {
                headerH += (image.regionHeight >> 2) + image.regionHeight + (FontMgr.lineHeight[1] << 1) + contentH;
            } else {
                headerH += 2 + (FontMgr.lineHeight[1] << 1) + contentH;
            }

            // Unlike the other states, the image-free banner height is not added, so only the
            // title, image and content count.
            if (headerH + marginY > 206) {
                marginY = 206 - headerH;
            }

            // A negative margin means the content alone overflows the screen, so the text will
            // scroll instead of being centred.
            if (marginY < 0) {
                scrollMode = true;
                marginY = 0;
            }

            gap = 206 - (headerH + marginY) >> 1;
            gap += 2;

            if (scrollMode) {
                // When scrolling, the layout is pinned near the top instead of centred.
                gap = 2;
            }

            titleY = gap + (FontMgr.lineHeight[0] + 2);

            g.setColor(11674145);
            g.fillRect(0, titleY - 2, 176, FontMgr.lineHeight[1] + 2);
            FontMgr.drawText(1, g, 135, Device.centerX, titleY, 17);

            if (image != null) {
                titleY += FontMgr.lineHeight[1] + (image.regionHeight >> 3);
                image.drawAnchored(g, Device.centerX, titleY, 17);
                titleY += (image.regionHeight + (image.regionHeight >> 3));
            } else {
                titleY += FontMgr.lineHeight[1];
            }

            scrollH = marginY + contentH;
            if (scrollMode) {
                // The panel fills the rest of the screen, leaving room for the 4-pixel rule, 2
                // pixels and one line for the softkey label.
                scrollH = 206 - titleY - 4 - 2 - FontMgr.lineHeight[1];
            }

            g.setColor(8289659);
            g.fillRect(0, titleY, 176, scrollH);

            g.setColor(11674145);
            g.fillRect(0, titleY + scrollH, 176, 4);

            // Static text starts half the margin below the panel top.
            offsetX = titleY + (marginY >> 1);

            // softkey label string ID
            int btnCode = (state == 4) ? 0x0000008a : 0x0000002a;
            if (demoMode == 2) {
                FontMgr.drawStringById(1, g, 134, Device.centerX, offsetX, 176, 17);
                // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT at x 1 and 175, so the labels
                // sit in the bottom corners; swapping soft keys swaps which label goes where.
                FontMgr.drawText(2, g, Engine.mirrorLayout ? btnCode : 0x00000089, 1, 206, 36);
                FontMgr.drawText(2, g, Engine.mirrorLayout ? 0x00000089 : btnCode, 175, 206, 40);
            } else {
                if (!scrollMode) {
                    FontMgr.drawWrapped(1, g, new StringBuffer().append(Engine.strings[140]).append("\n\n").append(demoUrl).toString(), Device.centerX, offsetX, 176, 17);
                } else {
                    // Clipping to the panel hides scrolled lines that move above or below it.
                    g.setClip(0, offsetX, 176, scrollH);

                    if (textLines == null) {
                        textLines = Engine.wrapText(new StringBuffer().append(Engine.strings[140]).append("\n\n").append(demoUrl).toString(), 176, 1);
                    }

                    // The initial offset of 320 is pulled down to the panel height, so the text
                    // first appears at the panel bottom.
                    if (scrollOffset > scrollH) {
                        scrollOffset = scrollH;
                    }

                    // The text moves up one pixel per paint and restarts at the bottom after fully
                    // leaving: with scrollH 150 and 20 lines of 16 pixels, the offset runs from
                    // 150 down to -320, then jumps back to 150.
                    scrollOffset = scrollOffset - 1 < -(FontMgr.lineHeight[1] * textLines.length) ? scrollH : scrollOffset - 1;

                    FontMgr.drawLines(2, g, textLines, Device.centerX, scrollOffset + offsetX, 17);
                    // The clip is restored to the whole screen so later drawing is not cut off.
                    g.setClip(0, 0, 176, 206);
                }

                // Only one label is drawn; it goes in the corner of whichever soft key currently
                // sends flag 64.
                FontMgr.drawText(2, g, btnCode, Engine.mirrorLayout ? 175 : 1, 206, Engine.mirrorLayout ? 40 : 36);
            }
        }

        // Draw title bar at the end (on top)
        g.setColor(8289659);
        // Drawn last so it sits on top of the panel; gap is the value from the branch that ran, or
        // 0 for any other state.
        g.fillRect(0, gap - 1, 176, FontMgr.lineHeight[0] + 2);
        FontMgr.drawText(0, g, 1, Device.centerX, gap, 17);
    }
}
