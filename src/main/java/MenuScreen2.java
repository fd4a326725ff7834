/*
 * Drives a demo screen with three views: a choice list, an info panel, and a message panel whose
 * text scrolls when it is too tall for the 128-pixel screen. start reads the demo mode and URL
 * from settings, picks the menu entries and loads an optional image. update moves between views on
 * key bits from Game.keyPressed. render lays out each view by adding up the heights of its parts
 * and centring the total vertically. All state is static and shared between these calls, so start
 * must run first and set a non-zero mode before the choice list can be shown.
 */
import javax.microedition.lcdui.Graphics;

/**
 * demo mode screens.
 */
public final class MenuScreen2 {

	// states
	private static final int STATE_RUN = 1;
	private static final int STATE_MENU = 2;
	private static final int STATE_TEXTBOX_LOOP = 3;
	private static final int STATE_TEXTBOX_FINISH = 4;

	/**
	 * Holds one of the STATE constants; start resets it to STATE_RUN.
	 */
	private static int state;
	/**
	 * Read from settings only while it is still null, so it is kept across start calls.
	 */
	private static String demoUrl;
	private static PixelSprite demoImage;
	/**
	 * Mode 2 offers three entries, the first of which opens the game; mode 1 offers two; mode 0
	 * means no demo.
	 */
	private static int demoMode;
	/**
	 * Text ids drawn for each entry; the array length drives both how the selection wraps and the
	 * layout height.
	 */
	private static int[] menuItems;
	/**
	 * Index into menuItems; start does not reset it, so it carries over between starts.
	 */
	private static int selection;
	/**
	 * Y offset of the scrolling text from the top of its box; 128 starts it below the box, and
	 * render then clamps it to the box height.
	 */
	private static int scrollOffset = 128;
	/**
	 * Wrapped message lines, built on first use and reused on every frame.
	 */
	private static String[] lines;

	/**
	 * start menu screen 2.
	 *
	 * @param type not used.
	 */
	public static void start(final int type) {
		state = STATE_RUN;
		if (state == STATE_RUN) {
			demoMode = Game.readIntSetting("ms-demoMode");
			if (demoUrl == null) {
				demoUrl = Game.readStringSetting("ms-demoUrl");
			}
			if (demoUrl == null) {
				// Without a URL there is nothing to show, so demo mode is turned off whatever the
				// setting says.
				demoMode = 0;
			}
			if (demoMode == 2) {
				menuItems = new int[]{63, 64, 67};
			} else if (demoMode == 1) {
				menuItems = new int[]{64, 67};
			}
			// The image is optional; if loading fails, demoImage stays null and render uses the
			// layout without it.
			if (demoMode != 0) {
				try {
					demoImage = new PixelSprite(Resources.loadResource("demo.png"));
				} catch (final Exception e) {}
			}
		}
	}

	/**
	 * show text box.
	 *
	 * @param type not used.
	 */
	public static void showMessage(final boolean type) {
		Game.messageTimer = 30;
		state = STATE_TEXTBOX_LOOP;
        scrollOffset = 128;
		if (lines != null) {
			lines = null;
		}
        // Wrapped to the 128-pixel screen width; the old lines were dropped first so the text is
        // wrapped again.
        lines = Game.wrapText(Game.messages[71] + "\n" + "\n" + demoUrl, 128, 1);
	}

	/**
	 * is a demo mode set?
	 *
	 * @return true if a demo mode is set.
	 */
	public static boolean isDemoMode() {
		return demoMode != 0;
	}

	/**
	 * update.
	 */
	public static void update() {
		// The key bits are the values GameCanvas.translateKeyToAction returns: 16 for 5 or FIRE,
		// 64 and 128 for the soft keys, 1 for up and 2 for down.
		if (state == 1) {
			if (Game.keyPressed(16) || Game.keyPressed(64)) {
				if (demoMode == 2) {
					if (selection == 0) {
						Game.openGame();
					} else if (selection == 1) {
						state = STATE_MENU;
					} else {
						state = STATE_TEXTBOX_LOOP;
						scrollOffset = 128;
					}
				} else {
					if (selection == 0) {
						state = STATE_MENU;
					} else {
						state = STATE_TEXTBOX_LOOP;
						scrollOffset = 128;
					}
				}
			} else if (Game.keyPressed(1)) {
				final int cnt = menuItems.length;
				// Adds cnt - 1 instead of subtracting 1 so the remainder never goes negative: with
				// 3 entries, selection 0 becomes (0 + 2) % 3 = 2, the last entry.
				selection = (selection + cnt - 1) % cnt;
			} else if (Game.keyPressed(2)) {
				selection = (selection + 1) % menuItems.length;
			}
		} else if (state == STATE_MENU) {
			if (Game.keyPressed(16) || Game.keyPressed(64)) {
				Game.back();
			} else if (Game.keyPressed(128)) {
				state = STATE_RUN;
			}
		} else if (state == STATE_TEXTBOX_LOOP || state == STATE_TEXTBOX_FINISH) {
			if (demoMode == 2) {
				if (Game.keyPressed(64)) {
					Game.openGame();
				} else if (Game.keyPressed(128)) {
					// In mode 2 the right soft key goes back only from STATE_TEXTBOX_FINISH; in
					// STATE_TEXTBOX_LOOP both soft keys open the game.
					if (state == STATE_TEXTBOX_FINISH) {
						state = STATE_RUN;
					} else {
						Game.openGame();
					}
				}
			} else if (Game.keyPressed(64)) {
				// In modes other than 2, only the left soft key does anything here.
				if (state == STATE_TEXTBOX_FINISH) {
					state = STATE_RUN;
				} else {
					Game.openGame();
				}
			}
		}
	}

	/**
	 * render.
	 *
	 * @param g graphics context.
	 */
	public static void render(final Graphics g) {
		Game.clearScreen(g, 0xb9b8b4);
		int top = 0;
		if (state == STATE_RUN) {
			int padding = TextRenderer.lineHeights[1] * 2;
			int height = 0;
			// Adds the header, the title bar, two lines per entry plus one, and the sprite height.
			// Padding then shrinks, even below zero, so the block fits in 128 pixels. With line
			// heights 10 and 12, sprite height 8 and three entries, this gives 114; padding 24 is
			// cut to 14, and top becomes 2.
			height += 4 + TextRenderer.lineHeights[0] + 6 + 2 + TextRenderer.lineHeights[1] * ((menuItems.length * 2) + 1) + Game.sprites[0].height;
			if (height + padding > 128) {
				padding = 128 - height;
			}
			height += padding;
			// Subtraction binds before the shift, so this is half of (128 - height), rounded down,
			// plus 2.
			top = (128 - height >> 1) + 2;
			int y = top + (TextRenderer.lineHeights[0] + 2);
			g.setColor(0xb22221);
			g.fillRect(0, y - 2, 128, TextRenderer.lineHeights[1] + 2);
			TextRenderer.drawText(1, g, 62, 64, y, Graphics.HCENTER | Graphics.TOP);
			y += TextRenderer.lineHeights[1];
			int boxHeight = (TextRenderer.lineHeights[1] * 2) * menuItems.length + padding;
			g.setColor(0x7e7d7b);
			g.fillRect(0, y, 128, boxHeight);
			g.setColor(0xb22221);
			g.fillRect(0, y + boxHeight, 128, 4);
			// Moves down by half of padding plus one line, which centres the first entry in the
			// upper padding; with padding 14 and line height 12, y moves by 13.
			y += padding + TextRenderer.lineHeights[1] >> 1;
			g.setColor(0x4a4a4a); // selection bar
			// The bar is two lines tall and starts half a line above the selected entry's text, so
			// the text sits in its middle.
			g.fillRect(0, y + (selection * (TextRenderer.lineHeights[1] * 2)) - (TextRenderer.lineHeights[1] >> 1), 128, TextRenderer.lineHeights[1] * 2);
			for (int index = 0; index < menuItems.length; index++) {
				TextRenderer.drawText(1, g, menuItems[index], 64, y + (index * (TextRenderer.lineHeights[1] * 2)), Graphics.HCENTER | Graphics.TOP);
			}
			Game.drawOverlay(g, 2);
		} else if (state == STATE_MENU) {
			int padding = TextRenderer.lineHeights[1] * 4;
			int height = 0;
			if (demoImage != null) {
				// The quarter of the image height pays for the eighth-height gaps drawn above and
				// below the image.
				height += 4 + TextRenderer.lineHeights[0] + 6 + (demoImage.height >> 2) + demoImage.height + TextRenderer.lineHeights[1] + TextRenderer.measureText(1, 70, 128) + Game.sprites[0].height;
			} else {
				height += 4 + TextRenderer.lineHeights[0] + 6 + 2 + TextRenderer.lineHeights[1] + TextRenderer.measureText(1, 70, 128) + Game.sprites[0].height;
			}
			if (height + padding > 128) {
				padding = 128 - height;
			}
			height += padding;
			top = (128 - height >> 1) + 2;
			int y = top + (TextRenderer.lineHeights[0] + 2);
			g.setColor(0xb22221);
			g.fillRect(0, y - 2, 128, TextRenderer.lineHeights[1] + 2);
			TextRenderer.drawText(1, g, 62, 64, y, Graphics.HCENTER | Graphics.TOP);
			y += TextRenderer.lineHeights[1];
			int boxHeight = padding + TextRenderer.measureText(1, 70, 128);
			if (demoImage != null) {
				y += (demoImage.height >> 3);
				demoImage.drawAnchored(g, 64, y, Graphics.HCENTER | Graphics.TOP);
				y += demoImage.height + (demoImage.height >> 3);
			}
			g.setColor(0x7e7d7b);
			g.fillRect(0, y, 128, boxHeight);
			g.setColor(0xb22221);
			g.fillRect(0, y + boxHeight, 128, 4);
			y += TextRenderer.lineHeights[1] * 2;
			TextRenderer.drawText(1, g, 70, 64, y, 128, Graphics.HCENTER | Graphics.TOP);
			Game.drawOverlay(g, 3);
		} else if (state == STATE_TEXTBOX_LOOP || state == STATE_TEXTBOX_FINISH) {
			int textHeight;
			if (demoMode == 2) {
				textHeight = TextRenderer.measureText(1, 65, 128);
			} else {
				if (lines == null) {
					lines = Game.wrapText(Game.messages[71] + "\n" + "\n" + demoUrl, 128, 1);
				}
				textHeight = TextRenderer.lineHeights[1] * lines.length;
			}
			int padding = TextRenderer.lineHeights[1] * 2;
			int height = 0;
			if (demoImage != null) {
				height += 4 + TextRenderer.lineHeights[0] + 6 + (demoImage.height >> 2) + demoImage.height + (TextRenderer.lineHeights[1] * 2) + textHeight;
			} else {
				height += 4 + TextRenderer.lineHeights[0] + 6 + 2 + (TextRenderer.lineHeights[1] * 2) + textHeight;
			}
			if (height + padding > 128) {
				padding = 128 - height;
			}
			// text does not fit: scroll it
			boolean overflow = padding < 0;
			if (overflow) {
				padding = 0;
			}
			height += padding;
			top = (128 - height >> 1) + 2;
			// An overflowing block is pinned to the top rather than centred, because centring a
			// height above 128 would give a negative top.
			if (overflow) {
				top = 2;
			}
			int y = top + (TextRenderer.lineHeights[0] + 2);
			g.setColor(0xb22221);
			g.fillRect(0, y - 2, 128, TextRenderer.lineHeights[1] + 2);
			TextRenderer.drawText(1, g, 66, 64, y, Graphics.HCENTER | Graphics.TOP);
			y += TextRenderer.lineHeights[1];
			if (demoImage != null) {
				y += (demoImage.height >> 3);
				demoImage.drawAnchored(g, 64, y, Graphics.HCENTER | Graphics.TOP);
				y += demoImage.height + (demoImage.height >> 3);
			}
			int boxHeight = padding + textHeight;
			if (overflow) {
				// The box reaches down to just above the 4-pixel bar, a 2-pixel gap and the bottom
				// label line.
				boxHeight = (128 - y - 4 - 2 - TextRenderer.lineHeights[1]);
			}
			g.setColor(0x7e7d7b);
			g.fillRect(0, y, 128, boxHeight);
			g.setColor(0xb22221);
			g.fillRect(0, y + boxHeight, 128, 4);
			y += (padding >> 1);
			int leftLabel = state == STATE_TEXTBOX_FINISH ? 69 : 19;
			if (demoMode == 2) {
				TextRenderer.drawText(1, g, 65, 64, y, 128, Graphics.HCENTER | Graphics.TOP);
				// The two soft-key labels trade sides when Game.swapSoftKeys is set, matching the
				// swapped soft-key bits.
				TextRenderer.drawText(1, g, Game.swapSoftKeys ? leftLabel : 68, 1, 128, Graphics.BOTTOM | Graphics.LEFT);
				TextRenderer.drawText(1, g, Game.swapSoftKeys ? 68 : leftLabel, 127, 128, Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				if (!overflow) {
					TextRenderer.drawText(1, g, Game.messages[71] + "\n" + "\n" + demoUrl, 64, y, 128, Graphics.HCENTER | Graphics.TOP);
				} else {
					// The clip keeps scrolled lines inside the box; it is reset to the full screen
					// afterwards so the header can still be drawn.
					g.setClip(0, y, 128, boxHeight);
					if (lines == null) {
						lines = Game.wrapText(Game.messages[71] + "\n" + "\n" + demoUrl, 128, 1);
					}
					if (scrollOffset > boxHeight) {
						scrollOffset = boxHeight;
					}
					// Moves the text up one pixel per frame and restarts it once its last line has
					// passed the top. With a box of 60 and three lines of 12, the offset runs from
					// 59 down to -36, then jumps back to 60.
					scrollOffset -= 1;
					if (scrollOffset < -(TextRenderer.lineHeights[1] * lines.length)) {
						scrollOffset = boxHeight;
					}
					TextRenderer.drawText(1, g, lines, 64, y + scrollOffset, Graphics.HCENTER | Graphics.TOP);
					g.setClip(0, 0, 128, 128);
				}
				TextRenderer.drawText(1, g, leftLabel, Game.swapSoftKeys ? 127 : 1, 128, Graphics.BOTTOM | (Game.swapSoftKeys ? Graphics.RIGHT : Graphics.LEFT));
			}
		}
		// The header strip is drawn last, at top - 1, so it lies above the panels drawn before it.
		g.setColor(0x7e7d7b);
		g.fillRect(0, top - 1, 128, TextRenderer.lineHeights[0] + 2);
		TextRenderer.drawText(0, g, 1, 64, top, Graphics.HCENTER | Graphics.TOP);
	}
}
