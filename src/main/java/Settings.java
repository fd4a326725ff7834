/*
 * Runs the demo or upsell screens as a small state machine held in static fields. init reads the
 * demo mode and URL from the settings store, picks the menu entries and loads an optional image.
 * showMessage jumps straight to a message screen. update is called once per frame: it reads key
 * masks and moves between states 1 (menu), 2 (info text), 3 and 4 (message), and it can open the
 * URL, go back or exit. paintMenu draws whichever state is current on a 208-pixel square screen,
 * centring the layout vertically and scrolling the message when it is too tall.
 */
import javax.microedition.lcdui.Graphics;

public class Settings {
    /**
     * 1 is the menu, 2 is the info text, 3 is a message whose back key exits the game, and 4 is a
     * message whose back key returns to the menu.
     */
    private static int state = 0;
    private static String demoUrl;
    private static Sprite demoImage;
    private static int demoLevel = 0;
    private static int[] menuItems;
    private static int selection;
    /**
     * Vertical offset of the scrolled message inside its box. It starts at the box bottom, 208
     * when reset, and is clamped during painting.
     */
    private static int scrollOffset = 208;
    /**
     * Wrapped lines of the message. They are built again only when null, so showMessage clears
     * them before wrapping again.
     */
    private static String[] textLines;
    public static void init(int mode) {
        int i = 1;
        state = 1;
        if (i != 0) {
            demoLevel = GameUtil.readIntSetting("ms-demoMode");
            // The URL is read only once; later init calls keep the first value read.
            if (demoUrl == null) {
                demoUrl = GameUtil.readSetting("ms-demoUrl");
            }
            // Without a URL the demo mode is forced off, so isDemoEnabled returns false and no
            // image is loaded.
            if (demoUrl == null) {
                demoLevel = 0;
            }
            // Level 2 gets three entries and level 1 gets two. Level 0 leaves menuItems as it was,
            // and update and paintMenu in state 1 read menuItems.length.
            if (demoLevel == 2) {
                menuItems = new int[] {0x84, 0x85, 0x88};
            } else if (demoLevel == 1) {
                menuItems = new int[] {0x85, 0x88};
            }
            if (demoLevel != 0) {
                // If the image fails to load, demoImage stays null and every layout uses a 2-pixel
                // gap in place of the image.
                try {
                    demoImage = new Sprite(Resources.read("demo.png"));
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * timeout is set to 30 and the scroll position is reset on every call, so each message starts
     * scrolling from the bottom of its box.
     */
    public static void showMessage(boolean demoMode) {
        GameUtil.timeout = 30;
        state = demoMode ? 4 : 3;
        scrollOffset = 208;
        if (textLines != null) {
            textLines = null;
        }
        textLines = GameUtil.wrapText(GameUtil.messages[0x8c] + "\n\n" + demoUrl, 208, 1);
    }
    public static void drawTitle(Graphics g) {
        TextRenderer.drawText(4, g, 0x83, Draw.centerX, Draw.centerY, 17);
    }
    public static boolean isDemoEnabled() {
        if (demoLevel != 0) {
            return true;
        }
        return false;
    }
    /**
     * Each state reads its own key masks: 16 is key 5 or FIRE, 64 and 128 are the soft keys, and 1
     * and 2 are up and down.
     */
    public static void update() {
        if (Settings.state == 1) {
            if (GameUtil.isKeyPressed(16) || GameUtil.isKeyPressed(64)) {
                // At level 2, entry 0 opens the URL and exits, and entry 1 shows the info text. At
                // level 1, entry 0 shows the info text. Either way the 0x85 entry leads to state 2
                // and the 0x88 entry to state 3.
                if (demoLevel == 2) {
                    if (selection == 0) {
                        try {
                            Draw.handleStringCommand(0, demoUrl);
                        } catch (Exception e) {
                        }
                        GameUtil.exit();
                        return;
                    } else if (selection == 1) {
                        Settings.state = 2;
                        return;
                    }
                } else if (selection == 0) {
                    Settings.state = 2;
                    return;
                }
                // Reached by the last entry at either level; it opens the message screen with
                // scrolling reset.
                Settings.state = 3;
                scrollOffset = 208;
                return;
            } else if (GameUtil.isKeyPressed(1)) {
                // Adding length - 1 steps back without going negative. With 3 entries, selection 0
                // becomes (0 + 2) % 3 = 2, which wraps to the last entry.
                selection = (selection + (menuItems.length - 1)) % menuItems.length;
                return;
            } else if (GameUtil.isKeyPressed(2)) {
                selection = (selection + 1) % menuItems.length;
                return;
            }
        } else if (Settings.state == 2) {
            // Select or the 64 soft key leaves through GameUtil.back(), and the 128 soft key
            // returns to the menu.
            if (GameUtil.isKeyPressed(16) || GameUtil.isKeyPressed(64)) {
                GameUtil.back();
                return;
            } else if (GameUtil.isKeyPressed(128)) {
                Settings.state = 1;
                return;
            }
        } else if (Settings.state == 3 || Settings.state == 4) {
            // A failed platformRequest is ignored and the game still exits. At level 2 the 128 key
            // returns to the menu only from state 4; at other levels the 64 key does this.
            if (demoLevel == 2) {
                if (GameUtil.isKeyPressed(64)) {
                    try {
                        Draw.handleStringCommand(0, demoUrl);
                    } catch (Exception e) {
                    }
                    GameUtil.exit();
                    return;
                } else if (GameUtil.isKeyPressed(128)) {
                    if (Settings.state == 4) {
                        Settings.state = 1;
                        return;
                    }
                    GameUtil.exit();
                }
            } else if (GameUtil.isKeyPressed(64)) {
                if (Settings.state == 4) {
                    Settings.state = 1;
                    return;
                }
                GameUtil.exit();
            }
        }
    }
    /**
     * Each state adds up the height of its parts and centres the result on the 208-pixel screen.
     * The shared header bar is drawn last, using the y found by the branch that ran.
     */
    public static void paintMenu(Graphics g) {
        GameUtil.fillBackground(g, 0xB9B8B4);
        int y = 0;
        if (Settings.state == 1) {
            int bottomPad = TextRenderer.metrics[1] << 1;
            int extra = 0;
            int totalHeight;
            if (demoImage != null) {
                // Header text, margins, the image plus a quarter of its height, two lines per menu
                // entry plus one line, and the button sprite.
                totalHeight = 4 + TextRenderer.metrics[0] + 6 + (demoImage.height >> 2) + demoImage.height + (TextRenderer.metrics[1] * ((menuItems.length << 1) + 1)) + GameUtil.sprites[0].height;
            } else {
                totalHeight = 4 + TextRenderer.metrics[0] + 6 + 2 + (TextRenderer.metrics[1] * ((menuItems.length << 1) + 1)) + GameUtil.sprites[0].height;
            }
            // The padding shrinks so the whole layout fits on the screen, and it can go negative
            // if the content alone is taller than 208.
            if (totalHeight + bottomPad > 208) {
                bottomPad = 208 - totalHeight;
            }
            // The shift binds after the subtraction, so this halves the space left over. Example:
            // total 140 and pad 32 give (208 - 172) >> 1 = 18, and y = 20.
            y = (208 - (totalHeight + bottomPad) >> 1) + 2;
            int y2 = y + (TextRenderer.metrics[0] + 2);
            g.setColor(0xB22221);
            g.fillRect(0, y2 - 2, 208, TextRenderer.metrics[1] + 2);
            // Anchor 17 is HCENTER | TOP, so the text hangs centred below y2.
            TextRenderer.drawText(1, g, 0x83, Draw.centerX, y2, 17);
            int listTop;
            if (demoImage != null) {
                y2 += TextRenderer.metrics[1] + (demoImage.height >> 3);
                demoImage.draw(g, Draw.centerX, y2, 17);
                listTop = y2 + (demoImage.height + (demoImage.height >> 3));
            } else {
                listTop = y2 + TextRenderer.metrics[1];
            }
            int listHeight = (TextRenderer.metrics[1] << 1) * menuItems.length + bottomPad;
            g.setColor(0x7E7D7B);
            g.fillRect(0, listTop, 208, listHeight);
            g.setColor(0xB22221);
            g.fillRect(0, listTop + listHeight, 208, 4);
            // Each entry takes two line heights. The highlight starts half a line above the
            // selected entry's text and is two lines tall.
            int listY = listTop + (bottomPad + TextRenderer.metrics[1] >> 1);
            g.setColor(0x4A4A4A);
            g.fillRect(0, listY + (selection * (TextRenderer.metrics[1] << 1)) - (TextRenderer.metrics[1] >> 1), 208, TextRenderer.metrics[1] << 1);
            for (int i = 0; i < menuItems.length; i++) {
                TextRenderer.drawText(1, g, menuItems[i], Draw.centerX, listY + (i * (TextRenderer.metrics[1] << 1)), 17);
            }
            GameUtil.drawButtons(g, 2);
        } else if (Settings.state == 2) {
            int bottomPad = TextRenderer.metrics[1] << 2;
            int extra = 0;
            int totalHeight;
            if (demoImage != null) {
                totalHeight = 4 + TextRenderer.metrics[0] + 6 + (demoImage.height >> 2) + demoImage.height + TextRenderer.metrics[1] + TextRenderer.measureText(1, 0x8b, 208) + GameUtil.sprites[0].height;
            } else {
                totalHeight = 4 + TextRenderer.metrics[0] + 6 + 2 + TextRenderer.metrics[1] + TextRenderer.measureText(1, 0x8b, 208) + GameUtil.sprites[0].height;
            }
            if (totalHeight + bottomPad > 208) {
                bottomPad = 208 - totalHeight;
            }
            y = (208 - (totalHeight + bottomPad) >> 1) + 2;
            int y2 = y + (TextRenderer.metrics[0] + 2);
            g.setColor(0xB22221);
            g.fillRect(0, y2 - 2, 208, TextRenderer.metrics[1] + 2);
            TextRenderer.drawText(1, g, 0x83, Draw.centerX, y2, 17);
            int listTop;
            if (demoImage != null) {
                y2 += TextRenderer.metrics[1] + (demoImage.height >> 3);
                demoImage.draw(g, Draw.centerX, y2, 17);
                listTop = y2 + (demoImage.height + (demoImage.height >> 3));
            } else {
                listTop = y2 + TextRenderer.metrics[1];
            }
            int listHeight = bottomPad + TextRenderer.measureText(1, 0x8b, 208);
            g.setColor(0x7E7D7B);
            g.fillRect(0, listTop, 208, listHeight);
            g.setColor(0xB22221);
            g.fillRect(0, listTop + listHeight, 208, 4);
            TextRenderer.drawText(1, g, 0x8b, Draw.centerX, listTop + (TextRenderer.metrics[1] << 1), 208, 17);
            GameUtil.drawButtons(g, 3);
        } else if (Settings.state == 3 || Settings.state == 4) {
            int textHeight;
            if (demoLevel == 2) {
                textHeight = TextRenderer.measureText(1, 0x86, 208);
            } else {
                // State 3 can be reached from update without showMessage, so the lines are wrapped
                // here the first time they are needed.
                if (textLines == null) {
                    textLines = GameUtil.wrapText(GameUtil.messages[0x8c] + "\n\n" + demoUrl, 208, 1);
                }
                textHeight = TextRenderer.metrics[1] * textLines.length;
            }
            int gap = TextRenderer.metrics[1] << 1;
            int totalHeight;
            if (demoImage != null) {
                totalHeight = 4 + TextRenderer.metrics[0] + 6 + (demoImage.height >> 2) + demoImage.height + (TextRenderer.metrics[1] << 1) + textHeight;
            } else {
                totalHeight = 4 + TextRenderer.metrics[0] + 6 + 2 + (TextRenderer.metrics[1] << 1) + textHeight;
            }
            if (totalHeight + gap > 208) {
                gap = 208 - totalHeight;
            }
            // Text taller than the screen scrolls inside a clipped box
            boolean useScroll = false;
            // The gap goes negative only when the text alone overflows the screen. Then the layout
            // is pinned to the top and the text scrolls.
            if (gap < 0) {
                gap = 0;
                useScroll = true;
            }
            y = (208 - (totalHeight + gap) >> 1) + 2;
            if (useScroll) {
                y = 2;
            }
            int y2 = y + (TextRenderer.metrics[0] + 2);
            g.setColor(0xB22221);
            g.fillRect(0, y2 - 2, 208, TextRenderer.metrics[1] + 2);
            TextRenderer.drawText(1, g, 0x87, Draw.centerX, y2, 17);
            int listTop;
            if (demoImage != null) {
                y2 += TextRenderer.metrics[1] + (demoImage.height >> 3);
                demoImage.draw(g, Draw.centerX, y2, 17);
                listTop = y2 + (demoImage.height + (demoImage.height >> 3));
            } else {
                listTop = y2 + TextRenderer.metrics[1];
            }
            int listHeight = gap + textHeight;
            if (useScroll) {
                // The box reaches down to the screen bottom, leaving room for the 4-pixel bar, a
                // 2-pixel margin and one line for the soft-key label.
                listHeight = (208 - listTop - 4 - 2) - TextRenderer.metrics[1];
            }
            g.setColor(0x7E7D7B);
            g.fillRect(0, listTop, 208, listHeight);
            g.setColor(0xB22221);
            g.fillRect(0, listTop + listHeight, 208, 4);
            int listY = listTop + (gap >> 1);
            int hintId = Settings.state == 4 ? 0x8a : 42;
            if (demoLevel == 2) {
                TextRenderer.drawText(1, g, 0x86, Draw.centerX, listY, 208, 17);
                // Anchors 36 and 40 are LEFT | BOTTOM and RIGHT | BOTTOM at the screen's bottom
                // corners. 0x89 goes under the soft key that gives mask 64, which opens the URL in
                // update.
                TextRenderer.drawText(2, g, GameUtil.swapSoftKeys ? hintId : 0x89, 1, 208, 36);
                TextRenderer.drawText(2, g, GameUtil.swapSoftKeys ? 0x89 : hintId, 207, 208, 40);
            } else {
                if (!useScroll) {
                    TextRenderer.drawText(1, g, GameUtil.messages[0x8c] + "\n\n" + demoUrl, Draw.centerX, listY, 208, 17);
                } else {
                    g.setClip(0, listY, 208, listHeight);
                    if (textLines == null) {
                        textLines = GameUtil.wrapText(GameUtil.messages[0x8c] + "\n\n" + demoUrl, 208, 1);
                    }
                    if (scrollOffset > listHeight) {
                        scrollOffset = listHeight;
                    }
                    // The text moves up one pixel per paint and restarts at the box bottom once it
                    // has fully left the top. With 16-pixel lines and 10 lines, the offset resets
                    // when it would fall below -160.
                    scrollOffset = (scrollOffset + -1 < -(TextRenderer.metrics[1] * textLines.length)) ? listHeight : scrollOffset + -1;
                    TextRenderer.drawText(2, g, textLines, Draw.centerX, listY + scrollOffset, 17);
                    // The full-screen clip is restored so the header drawn after this is not cut
                    // off.
                    g.setClip(0, 0, 208, 208);
                }
                TextRenderer.drawText(2, g, hintId, GameUtil.swapSoftKeys ? 207 : 1, 208, GameUtil.swapSoftKeys ? 40 : 36);
            }
        }
        // The shared header bar and title are drawn last, over every state, at the y worked out
        // above; y stays 0 for any other state value.
        g.setColor(0x7E7D7B);
        g.fillRect(0, y - 1, 208, TextRenderer.metrics[0] + 2);
        TextRenderer.drawText(0, g, 1, Draw.centerX, y, 17);
    }
}
