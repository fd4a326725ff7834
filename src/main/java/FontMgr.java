/*
 * Measures and draws text for five font slots, each handled according to its Device.fontTypes
 * value. Type 0 is a glyph sheet that loadFont cuts into DeviceImage views, drawn character by
 * character while Device.bitmapFontsEnabled is set. Type 1 is a system Font whose metrics the
 * static initializer reads, and type -1 is measured with the default font but not drawn. Wrapping
 * is done by Engine.wrapText, and drawLines draws the wrapped lines. The id overloads look text up
 * in Engine.strings. A type-0 slot must be loaded by loadFont before it is measured or drawn on
 * the bitmap path.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class FontMgr implements Debug {
	/**
	 * Per-slot glyph views; glyphChars[slot][i] is the character drawn by glyphImages[slot][i].
	 */
	private static DeviceImage[][] glyphImages;
	private static char[][] glyphChars;
	/**
	 * Extra gap after each glyph on the bitmap path.
	 */
	private static int[] charSpacing;
	/**
	 * Half of this is the advance for a space or for a character with no glyph.
	 */
	private static int[] spaceWidth;
	public static int[] lineHeight;
	/**
	 * Distance from a line's top to its baseline, used by the BASELINE anchor.
	 */
	private static int[] baseline;

	static {
		glyphImages = new DeviceImage[5][];
		glyphChars = new char[5][];
		charSpacing = new int[5];
		spaceWidth = new int[5];
		lineHeight = new int[5];
		baseline = new int[5];
		for (int i = 0; i < 5; ++i) {
			// For type-1 slots, fontConfig[i*2] indexes Device.fonts, and fontPadding holds two
			// entries per font. The line height adds both entries; the baseline adds only the
			// second, which drawText also adds to y. spaceWidth is the width of 'W'.
			if (Device.fontTypes[i] == 1) {
				int slot0 = Device.fontConfig[i << 1];
				int padTop = Device.fontPadding[slot0 << 1];
				int padBot = Device.fontPadding[(slot0 << 1) + 1];
				FontMgr.lineHeight[i] = Device.fonts[slot0].getHeight() + padBot + padTop;
				FontMgr.baseline[i] = Device.fonts[slot0].getBaselinePosition() + padBot;
				FontMgr.spaceWidth[i] = Device.fonts[slot0].charWidth('W');
			}
		}
		final char[] specialChars = { 'č', 'Č', 'ž', 'Ž', 'ů', 'Ů', 'ř', 'Ř', 'é', 'É', '\u00e0', '\u00c0', '\u00f3', '\u00d3', '\u00e7', '\u00c7', '\u00e3', '\u00c3', '\u00e1', '\u00c1', '\u00fa', '\u00da', '\u00ed', '\u00cd', '\u00f1', '\u00d1', '\u00e2', '\u00c2', '\u00ea', '\u00ca', '\u00ee', '\u00cd', '\u00f4', '\u00d4', '\u00fb', '\u00db', '\u00f6', '\u00d6', '\u00e8', '\u00c8', '\u00f2', '\u00d2', '\u00fc', '\u00dc', '\u00e4', '\u00c4', '\u00f5', '\u00d5',
				'\u00f9', '\u00d9' };
	}

	public static void loadFont(int slot) {
		// Only type-0 slots load anything, and once glyphImages is set, later calls return at
		// once. On any exception it stays null, and the next call tries again.
		if (Device.fontTypes[slot] == 0) {
			if (glyphImages[slot] != null) {
				return;
			}
			try {
				int slotIndex = Device.fontConfig[slot << 1];
				// fontResourceIds holds a pair per font: the even entry is the sheet image and the
				// odd entry the metadata.
				byte[] metaData = ResourceMaster.getResourceById(Device.fontResourceIds[(slotIndex << 1) | 1]);
				DataInputStream metaStream = new DataInputStream(new ByteArrayInputStream(metaData));
				// Metadata layout: four signed bytes (spacing, space width, line height, baseline
				// offset from the bottom), an unsigned byte count, a UTF character list, count
				// widths, then count (x, y) short pairs. A line height of 12 with offset 3 gives
				// baseline 9.
				charSpacing[slot] = metaStream.readByte();
				spaceWidth[slot] = metaStream.readByte();
				lineHeight[slot] = metaStream.readByte();
				byte baseOffset = metaStream.readByte();
				baseline[slot] = lineHeight[slot] - baseOffset;
				int charCount = metaStream.read();
				String charList = metaStream.readUTF();
				glyphChars[slot] = charList.toCharArray();
				byte[] glyphWidths = new byte[charCount];
				short[] glyphRects = new short[charCount << 1];
				for (int i = 0; i < charCount; ++i) {
					glyphWidths[i] = metaStream.readByte();
				}
				for (int i = 0; i < (charCount << 1); ++i) {
					glyphRects[i] = metaStream.readShort();
				}
				byte[] imgData = ResourceMaster.getResourceById(Device.fontResourceIds[slotIndex << 1]);
				int sourceImage;
				DeviceImage sheet;
				// A second fontConfig entry of -1 uses the sheet as it is; otherwise that resource
				// is combined with it through Engine.replaceChunk.
				if ((sourceImage = Device.fontConfig[1 + (slot << 1)]) == -1) {
					sheet = new DeviceImage(imgData);
				} else {
					byte[] altData = ResourceMaster.getResourceById(sourceImage);
					sheet = new DeviceImage(Engine.replaceChunk(imgData, altData));
				}
				DeviceImage[] glyphs = new DeviceImage[charCount];
				for (int i = 0; i < glyphs.length; ++i) {
					byte gw = glyphWidths[i];
					int gx = glyphRects[i << 1];
					int gy = glyphRects[(i << 1) + 1];
					// Each glyph is a view of the sheet, its own width wide and a full line high.
					glyphs[i] = new DeviceImage(sheet, gx, gy, gw, FontMgr.lineHeight[slot]);
				}
				glyphImages[slot] = glyphs;
				metaStream.close();
			} catch (Exception ex) {
			}
		}
	}

	private static int findGlyph(int slot, char ch) {
		// Linear search; -1 when bitmap fonts are off or the character is absent.
		if (Device.bitmapFontsEnabled) {
			for (int i = 0; i < glyphChars[slot].length; ++i) {
				if (ch == glyphChars[slot][i]) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Spaces and characters with no glyph, also in upper case, are half the space width. The
	 * trailing charSpacing is subtracted once, so an empty string gives -charSpacing.
	 */
	public static int measureWidth(int slot, String text) {
		if (Device.fontTypes[slot] == -1) {
			return Font.getDefaultFont().stringWidth(text);
		}
		// Type-1 slots, and type-0 slots while bitmap fonts are off, are measured with the system
		// font chosen by systemFontIndex.
		if (!Device.bitmapFontsEnabled || Device.fontTypes[slot] != 0) {
			Font font = Device.fonts[systemFontIndex(slot)];
			return font.stringWidth(text);
		}
		char[] chars = text.toCharArray();
		int totalWidth = 0;
		int index = 0;
		for (int i = 0; i < chars.length; ++i) {
			char ch = chars[i];
			if (ch == ' ') {
				totalWidth += FontMgr.spaceWidth[slot] >> 1;
			} else if (ch == '@') {
				totalWidth += Engine.logoImage.regionWidth;
			} else if ((index = findGlyph(slot, ch)) == -1 && (index = findGlyph(slot, Character.toUpperCase(ch))) == -1) {
				totalWidth += FontMgr.spaceWidth[slot] >> 1;
			} else {
				totalWidth += FontMgr.glyphImages[slot][index].regionWidth + charSpacing[slot];
			}
		}
		// Worked: "Ab " with spacing 1, space width 8 and glyphs 5 and 4 wide gives 6 + 5 + 4 =
		// 15, minus 1, which is 14. '@' adds the logo width with no spacing.
		return totalWidth - charSpacing[slot];
	}

	/**
	 * The font a slot is measured and drawn in on the system-font path: a system-font slot
	 * (type 1) names its own, and glyph-sheet slots drawn with bitmap fonts off use fonts[0].
	 */
	private static int systemFontIndex(int slot) {
		return Device.fontTypes[slot] == 1 ? Device.fontConfig[slot << 1] : 0;
	}

	public static int stringWidthById(int slot, int stringId) {
		// Measures with the given slot.
		return measureWidth(slot, Engine.strings[stringId]);
	}

	public static int wrappedHeightById(int slot, int stringId, int maxWidth) {
		return wrappedHeight(slot, Engine.strings[stringId], maxWidth);
	}

	public static int wrappedHeight(int slot, String text, int maxWidth) {
		String[] lines = Engine.wrapText(text, maxWidth, slot);
		// One line height for each line Engine.wrapText returns.
		return FontMgr.lineHeight[slot] * lines.length;
	}

	public static void drawLines(int slot, Graphics g, String[] lines, int x, int y, int align) {
		// VCENTER (2) shifts y up by half the block and becomes TOP (16) for each line: 3 lines of
		// 12 move y up 18.
		if ((align & 2) > 0) {
			y -= FontMgr.lineHeight[slot] * lines.length >> 1;
			align &= 0xFFFFFFFD;
			align |= 0x10;
		}
		for (int i = 0; i < lines.length; ++i) {
			// Lines outside the clip are skipped but still advance y. A leading "$" draws the rest
			// of the line in slot 1, still advancing by this slot's line height.
			if (y + FontMgr.lineHeight[slot] >= g.getClipY() && y <= g.getClipY() + g.getClipHeight()) {
				if (lines[i].startsWith("$")) {
					drawText(1, g, lines[i].substring(1), x, y, align);
				} else {
					drawText(slot, g, lines[i], x, y, align);
				}
				y += FontMgr.lineHeight[slot];
			} else {
				y += FontMgr.lineHeight[slot];
			}
		}
	}

	public static void drawWrapped(int slot, Graphics g, String text, int x, int y, int maxWidth, int anchor) {
		String[] lines = Engine.wrapText(text, maxWidth, slot);
		drawLines(slot, g, lines, x, y, anchor);
	}

	public static void drawStringById(int slot, Graphics g, int strId, int x, int y, int anchor) {
		drawText(slot, g, Engine.strings[strId], x, y, anchor);
	}

	public static void drawStringById(int slot, Graphics g, int strId, int x, int y, int maxWidth, int anchor) {
		drawWrapped(slot, g, Engine.strings[strId], x, y, maxWidth, anchor);
	}

	public static void drawText(int slot, Graphics g, int textId, int x, int y, int anchor) {
		drawStringById(slot, g, textId, x, y, anchor);
	}

	public static void drawText(int slot, Graphics g, String text, int x, int y, int align) {
		// Type -1 slots draw nothing, though measureWidth still measures them with the default
		// font.
		if (Device.fontTypes[slot] == -1) {
			return;
		}
		if (Device.bitmapFontsEnabled && Device.fontTypes[slot] == 0) {
			if (FontMgr.glyphImages[slot] == null) {
				return;
			}
			int len = text.length();
			char[] chars = text.toCharArray();
			int idx = 0;
			// HCENTER and RIGHT use measureWidth. BOTTOM (32) subtracts a line height, and
			// BASELINE (64) is applied as well if set; it is checked before VCENTER.
			if ((align & 0x1) > 0) {
				x -= measureWidth(slot, text) >> 1;
			} else if ((align & 0x8) > 0) {
				x -= measureWidth(slot, text);
			}
			if ((align & 0x20) > 0) {
				y -= FontMgr.lineHeight[slot];
			}
			if ((align & 0x40) > 0) {
				y -= FontMgr.baseline[slot];
			} else if ((align & 0x2) > 0) {
				y -= FontMgr.lineHeight[slot] >> 1;
			}
			for (int i = 0; i < len; ++i) {
				char ch = chars[i];
				if (ch == ' ') {
					x += FontMgr.spaceWidth[slot] >> 1;
				} else if (ch == '@') {
					Engine.logoImage.draw(g, x, y);
					x += Engine.logoImage.regionWidth;
				} else {
					// A missing character is looked up again in upper case, unless that upper case
					// is '?'.
					if ((idx = findGlyph(slot, ch)) == -1) {
						idx = 0;
						char upper;
						if ((upper = Character.toUpperCase(ch)) != '?') {
							ch = upper;
						}
						idx = findGlyph(slot, ch);
					}
					if (idx == -1) {
						// With no glyph in either case, a white box inset by one pixel is filled,
						// the caller's colour is restored and x advances by half the space width.
						int color = g.getColor();
						g.setColor(16777215);
						g.fillRect(x + 1, y + 1, (FontMgr.spaceWidth[slot] >> 1) - 1, FontMgr.lineHeight[slot] - 1);
						g.setColor(color);
						x += FontMgr.spaceWidth[slot] >> 1;
					} else {
						DeviceImage glyph = FontMgr.glyphImages[slot][idx];
						// Glyphs draw top-left and advance by their width plus charSpacing.
						glyph.draw(g, x, y);
						x += glyph.regionWidth + charSpacing[slot];
					}
				}
			}
		} else {
			int idx = 0;
			int fontIndex = systemFontIndex(slot);
			Font font = Device.fonts[fontIndex];
			if ((align & 0x1) > 0) {
				x -= font.stringWidth(text) >> 1;
			} else if ((align & 0x8) > 0) {
				x -= font.stringWidth(text);
			}
			if ((align & 0x20) > 0) {
				y -= FontMgr.lineHeight[slot];
			}
			if ((align & 0x40) > 0) {
				y -= FontMgr.baseline[slot];
			} else if ((align & 0x2) > 0) {
				y -= FontMgr.lineHeight[slot] >> 1;
			}
			// In system-font mode the second fontConfig entry is a colour when it is not -1.
			// Without a colour the text is white, as no glyph sheet gives it one, and the caller's
			// colour is kept for what it draws next.
			int color = g.getColor();
			if ((idx = Device.fontConfig[1 + (slot << 1)]) != -1) {
				g.setColor(idx);
			} else {
				g.setColor(16777215);
			}
			g.setFont(font);
			// Drawn top-left and moved down by the font's second padding entry; g keeps this font
			// afterwards.
			g.drawString(text, x, y + Device.fontPadding[1 + (fontIndex << 1)], 20);
			g.setColor(color);
		}
	}
}
