/*
 * Renders text in three numbered fonts, each either drawn from a bitmap glyph sheet or from a
 * device font, and measures and word-wraps that text. Per-font metrics live in parallel static
 * arrays indexed by font id. The static initializer fills them for system fonts, while load must
 * run before a bitmap font can be drawn, since drawText returns early while that font's glyphs are
 * null. Measuring and drawing walk the text one character at a time, mapping each character to a
 * glyph index through the font's character set. The multi-line helpers wrap text through
 * GameUtil.wrapText, step down one line height per line, skip lines outside the clip and pass each
 * line to drawText.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class BitmapFont {
   /**
    * Glyph frames per font id, filled by load; null means that bitmap font is not loaded yet.
    */
   private static SpriteFrame[][] glyphs;
   /**
    * Characters of each bitmap font in the same order as its glyph frames, so a character's
    * position here is its glyph index.
    */
   private static char[][] charSets;
   /**
    * Extra pixels added after every glyph, but not after spaces.
    */
   private static int[] glyphSpacing;
   /**
    * Twice the advance of a space, since every use halves it; for system fonts it is the width of
    * 'W'.
    */
   private static int[] spaceWidths;
   public static int[] lineHeights;
   /**
    * Distance from the top of a line to its baseline, used for anchor bit 64.
    */
   private static int[] baselines;

   // Loads glyph metrics and the glyph sheet of a bitmap font (font type 0).
   public static void load(int fontId) {
      if(FontRegistry.fontTypes[fontId] == 0) {
         if(glyphs[fontId] != null) {
            return;
         }

         try {
            // fontConfig holds two entries per font id (font index, then palette resource id or
            // -1); resourceIds holds two per font index (glyph sheet, then metrics).
            int configIndex = fontId << 1;
            int fontIndex = FontRegistry.fontConfig[configIndex];
            int metricsId = FontRegistry.resourceIds[(fontIndex << 1) + 1];
            byte[] metrics = ResourceLoader.loadById(metricsId);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(metrics));
            // Metrics layout: four signed bytes (glyph spacing, space width, line height,
            // descent), an unsigned glyph count, the character set as modified UTF-8, one width
            // byte per glyph, then an x,y pair of shorts per glyph.
            glyphSpacing[fontId] = in.readByte();
            spaceWidths[fontId] = in.readByte();
            lineHeights[fontId] = in.readByte();
            int descent = in.readByte();
            // Baseline measured from the top, e.g. line height 12 and descent 3 give 9.
            baselines[fontId] = lineHeights[fontId] - descent;
            int glyphCount = in.read();
            String chars = in.readUTF();
            charSets[fontId] = chars.toCharArray();
            byte[] widths = new byte[glyphCount];
            short[] offsets = new short[glyphCount << 1];

            int i;
            for(i = 0; i < glyphCount; ++i) {
               widths[i] = in.readByte();
            }

            for(i = 0; i < glyphCount << 1; ++i) {
               offsets[i] = in.readShort();
            }

            int imageId = FontRegistry.resourceIds[(fontIndex << 1)];
            byte[] image = ResourceLoader.loadById(imageId);
            int paletteId;
            SpriteFrame sheet;
            if((paletteId = FontRegistry.fontConfig[(configIndex + 1)]) == -1) {
               sheet = new SpriteFrame(image);
            } else {
               byte[] palette = ResourceLoader.loadById(paletteId);
               sheet = new SpriteFrame(GameUtil.applyPalette(image, palette));
            }

            SpriteFrame[] frames = new SpriteFrame[glyphCount];

            int glyph;
            byte width;
            short offsetX;
            short offsetY;
            for(glyph = 0; glyph < frames.length; ++glyph) {
               width = widths[glyph];
               offsetX = offsets[glyph << 1];
               offsetY = offsets[(glyph << 1) + 1];
               // Each glyph is a sub-frame of the sheet at its stored offset, with its own width
               // and the font's full line height; glyph 2 reads offsets[4] and offsets[5].
               frames[glyph] = new SpriteFrame(sheet, offsetX, offsetY, width, lineHeights[fontId]);
            }

            // Assigned only after every read succeeded, so an exception leaves glyphs null and a
            // later call to load tries again.
            glyphs[fontId] = frames;
            in.close();
         } catch (Exception e) {
            ;
         }

      }
   }

   /**
    * Linear search returning -1 when bitmap fonts are disabled or the character is absent;
    * requires load to have filled charSets for this font.
    */
   private static int findCharIndex(int fontId, char ch) {
      if(FontRegistry.bitmapFontsEnabled) {
         for(int i = 0; i < charSets[fontId].length; ++i) {
            if(ch == charSets[fontId][i]) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * Width in pixels: default device font for type -1, summed glyph advances for a bitmap font,
    * otherwise the system font chosen by fontConfig.
    */
   public static int measureWidth(int fontId, String text) {
      if(FontRegistry.fontTypes[fontId] == -1) {
         return Font.getDefaultFont().stringWidth(text);
      } else {
         char[] chars;
         if(FontRegistry.bitmapFontsEnabled && FontRegistry.fontTypes[fontId] == 0) {
            chars = text.toCharArray();
            int width = 0;
            int pos = 0;

            int index;
            while(pos < chars.length) {
               char ch;
               if((ch = chars[pos]) != 32) {
                  // '@' stands for the icon sprite, here and in drawText.
                  if(ch == '@') {
                     width += GameUtil.iconSprite.fullWidth;
                  } else if((index = findCharIndex(fontId, ch)) != -1 || (index = findCharIndex(fontId, Character.toUpperCase(ch))) != -1) {
                     width += glyphs[fontId][index].fullWidth + glyphSpacing[fontId];
                  } else {
                     width += spaceWidths[fontId] >> 1;
                  }
               } else {
                  width += spaceWidths[fontId] >> 1;
               }

               ++pos;
            }

            // Drops the spacing after the last glyph: glyphs of width 5 and 6 with spacing 1 give
            // (5+1)+(6+1)-1 = 12.
            index = width - glyphSpacing[fontId];
            return index;
         } else {
            Font font = FontRegistry.systemFonts[FontRegistry.fontConfig[fontId << 1]];
            return font.stringWidth(text);
         }
      }
   }

   public static int measureWidthById(int fontId, int textId) {
      return measureWidth(fontId, GameUtil.texts[textId]);
   }

   /**
    * Measures with font 1 whatever fontId is passed.
    */
   public static int wrappedHeightById(int fontId, int textId, int maxWidth) {
      int font = 1;
      String text = GameUtil.texts[textId];
      return wrappedHeight(font, text, maxWidth);
   }

   /**
    * Uses font 1's line height whatever fontId is passed.
    */
   public static int textHeight(int fontId, String[] lines) {
      int font = 1;
      return lineHeights[font] * lines.length;
   }

   /**
    * Wraps to maxWidth, then multiplies the line count by the font's line height.
    */
   private static int wrappedHeight(int fontId, String text, int maxWidth) {
      String[] lines = GameUtil.wrapText(text, maxWidth, fontId);
      return lineHeights[fontId] * lines.length;
   }

   // Draws only the lines that fit completely inside the clip area.
   public static void drawCentered(int fontId, Graphics g, int textId, int x, int y, int maxWidth, int anchor) {
      String text = GameUtil.texts[textId];
      // 17 is HCENTER | TOP in MIDP Graphics anchor terms, so each line is centred on x and hangs
      // from lineY.
      int flags = 17;
      int width = maxWidth;
      int lineY = y;
      int lineX = x;
      Graphics graphics = g;
      int font = 1;
      String[] lines = GameUtil.wrapText(text, width, font);
      if((flags & 2) > 0) {
         lineY -= wrappedHeight(font, text, width) >> 1;
         flags = flags & -3 | 16;
      }

      for(int i = 0; i < lines.length; ++i) {
         // A line is drawn only if its top is at or below the clip top and its bottom is within
         // the clip bottom; skipped lines still advance lineY so later lines keep their positions.
         if(lineY >= graphics.getClipY() && lineY <= graphics.getClipY() + graphics.getClipHeight() - lineHeights[font]) {
            // A '$' prefix switches the line to font 1 and is not drawn itself.
            if(lines[i].startsWith("$")) {
               drawText(1, graphics, lines[i].substring(1), lineX, lineY, flags);
            } else {
               drawText(font, graphics, lines[i], lineX, lineY, flags);
            }

            lineY += lineHeights[font];
         } else {
            lineY += lineHeights[font];
         }
      }

   }

   public static void drawById(int fontId, Graphics g, int textId, int x, int y, int maxWidth, int anchor) {
      int font = 1;
      String text = GameUtil.texts[textId];
      drawWrapped(font, g, text, x, y, maxWidth, anchor);
   }

   /**
    * Wraps text to maxWidth and draws it line by line downward from y, each line through drawText
    * with the given anchor.
    */
   public static void drawWrapped(int fontId, Graphics g, String text, int x, int y, int maxWidth, int anchor) {
      String[] lines = GameUtil.wrapText(text, maxWidth, fontId);
      int lineY = y;
      int lineX = x;
      int font = fontId;
      int flags = anchor;
      // For vertical centring the block is raised by half its wrapped height and bit 2 is swapped
      // for TOP so drawText does not centre each line again; three 10-pixel lines at y=50 start at
      // 35.
      if((anchor & 2) > 0) {
         lineY = y - (wrappedHeight(font, text, maxWidth) >> 1);
         flags = anchor & -3 | 16;
      }

      for(int i = 0; i < lines.length; ++i) {
         // Lines wholly above the clip, judged with font 1's height, are skipped; drawing stops at
         // the first line whose top is past the clip bottom, since later lines only lie lower.
         if(lineY + lineHeights[1] >= g.getClipY()) {
            if(lineY > g.getClipY() + g.getClipHeight()) {
               break;
            }

            // Lines starting with '$' are drawn with font 1.
            if(lines[i].startsWith("$")) {
               drawText(1, g, lines[i].substring(1), lineX, lineY, flags);
            } else {
               drawText(font, g, lines[i], lineX, lineY, flags);
            }
         }

         // Advances for skipped lines too.
         lineY += lineHeights[fontId];
      }

   }

   /**
    * Draws already-split lines, all in font 1 whatever fontId is passed; the '$' marker is
    * stripped but changes nothing else.
    */
   public static void drawLines(int fontId, Graphics g, String[] lines, int x, int y, int anchor) {
      int lineY = y;
      int lineX = x;
      int flags = anchor;
      int i;
      if((anchor & 2) > 0) {
         // Centres the block vertically using font 1's line height.
         lineY = y - (lineHeights[1] * lines.length >> 1);
         i = anchor & -3 | 16;
         flags = i;
      }

      for(i = 0; i < lines.length; ++i) {
         if(lineY + lineHeights[1] >= g.getClipY()) {
            if(lineY > g.getClipY() + g.getClipHeight()) {
               break;
            }

            if(lines[i].startsWith("$")) {
               drawText(1, g, lines[i].substring(1), lineX, lineY, flags);
            } else {
               drawText(1, g, lines[i], lineX, lineY, flags);
            }
         }

         lineY += lineHeights[1];
      }

   }

   /**
    * Draws a text-table string as one line, without wrapping.
    */
   public static void drawStringById(int fontId, Graphics g, int textId, int x, int y, int anchor) {
      String text = GameUtil.texts[textId];
      drawText(fontId, g, text, x, y, anchor);
   }

   /**
    * Draws one line after shifting (x,y) by the anchor bits, which match MIDP Graphics constants:
    * 1 centres horizontally, 8 right-aligns, 32 lifts by a line height, 64 lifts to the baseline,
    * otherwise 2 lifts by half a line.
    */
   public static void drawText(int fontId, Graphics g, String text, int x, int y, int anchor) {
      int font = fontId;
      char[] chars;
      if(FontRegistry.fontTypes[fontId] != -1) {
         int pos;
         if(FontRegistry.bitmapFontsEnabled && FontRegistry.fontTypes[font] == 0) {
            // Nothing is drawn until load has built the glyph frames.
            if(glyphs[fontId] == null) {
               return;
            }

            int length = text.length();
            chars = text.toCharArray();
            // Alignment uses measureWidth, so centred text spans exactly the measured width.
            if((anchor & 1) > 0) {
               x -= measureWidth(fontId, text) >> 1;
            } else if((anchor & 8) > 0) {
               x -= measureWidth(fontId, text);
            }

            if((anchor & 32) > 0) {
               y -= lineHeights[font];
            }

            if((anchor & 64) > 0) {
               y -= baselines[font];
            } else if((anchor & 2) > 0) {
               y -= lineHeights[font] >> 1;
            }

            for(pos = 0; pos < length; ++pos) {
               char ch;
               // Spaces only advance, without glyph spacing.
               if((ch = chars[pos]) == 32) {
                  x += spaceWidths[font] >> 1;
               } else if(ch == 64) {
                  GameUtil.iconSprite.draw(g, x, y);
                  x += GameUtil.iconSprite.fullWidth;
               } else {
                  int index;
                  if((index = findCharIndex(font, ch)) == -1) {
                     char upper;
                     // Retries with the upper-case form; a character whose upper-case form is '?'
                     // keeps its own value.
                     if((upper = Character.toUpperCase(ch)) != 63) {
                        ch = upper;
                     }

                     index = findCharIndex(font, ch);
                  }

                  if(index == -1) {
                     // Unknown character: draw a white box instead.
                     g.setColor(16777215);
                     // The box is inset one pixel and is one pixel narrower and shorter than its
                     // cell, leaving a gap between neighbouring boxes.
                     g.fillRect(x + 1, y + 1, (spaceWidths[font] >> 1) - 1, lineHeights[font] - 1);
                     x += spaceWidths[font] >> 1;
                  } else {
                     SpriteFrame frame = glyphs[font][index];
                     frame.draw(g, x, y);
                     // Advance by the glyph's full width plus the font's spacing.
                     x += frame.fullWidth + glyphSpacing[font];
                  }
               }
            }
         } else {
            // Reached for system fonts and also for bitmap fonts while bitmapFontsEnabled is
            // false; always draws with system font 0.
            Font systemFont = FontRegistry.systemFonts[0];
            if((anchor & 1) > 0) {
               x -= systemFont.stringWidth(text) >> 1;
            } else if((anchor & 8) > 0) {
               x -= systemFont.stringWidth(text);
            }

            if((anchor & 32) > 0) {
               y -= lineHeights[fontId];
            }

            if((anchor & 64) > 0) {
               y -= baselines[font];
            } else if((anchor & 2) > 0) {
               y -= lineHeights[font] >> 1;
            }

            // For system fonts the second fontConfig entry is the text colour; -1 keeps the
            // current colour.
            int color = FontRegistry.fontConfig[(font << 1) + 1];
            if(color != -1) {
               g.setColor(color);
            }

            g.setFont(systemFont);
            // Anchor 20 (TOP | LEFT) because x and y were already adjusted; the second padding
            // entry of font index 0 moves the text down inside its line.
            g.drawString(text, x, y + FontRegistry.fontPadding[1], 20);
         }
      }

   }

   static {
      // Three font ids, 0 to 2.
      glyphs = new SpriteFrame[3][];
      charSets = new char[3][];
      glyphSpacing = new int[3];
      spaceWidths = new int[3];
      lineHeights = new int[3];
      baselines = new int[3];

      // System fonts (font type 1) take their metrics from the device font.
      for(int fontId = 0; fontId < 3; ++fontId) {
         if(FontRegistry.fontTypes[fontId] == 1) {
            int configIndex = fontId << 1;
            int fontIndex = FontRegistry.fontConfig[configIndex];
            int paddingBottom = FontRegistry.fontPadding[fontIndex << 1];
            int paddingTop = FontRegistry.fontPadding[(fontIndex << 1) + 1];
            // Line height adds both padding entries, the baseline only the second, which lies
            // above the text; font height 14 with paddings 1 and 2 gives line height 17.
            lineHeights[fontId] = FontRegistry.systemFonts[fontIndex].getHeight() + paddingTop + paddingBottom;
            baselines[fontId] = FontRegistry.systemFonts[fontIndex].getBaselinePosition() + paddingTop;
            // Halved where used, so a space advances half the width of 'W'.
            spaceWidths[fontId] = FontRegistry.systemFonts[fontIndex].charWidth('W');
         }
      }

      char[] accentedChars = new char[]{'č', 'Č', 'ž', 'Ž', 'ů', 'Ů', 'ř', 'Ř', 'é', 'É', 'à', 'À', 'ó', 'Ó', 'ç', 'Ç', 'ã', 'Ã', 'á', 'Á', 'ú', 'Ú', 'í', 'Í', 'ñ', 'Ñ', 'â', 'Â', 'ê', 'Ê', 'î', 'Í', 'ô', 'Ô', 'û', 'Û', 'ö', 'Ö', 'è', 'È', 'ò', 'Ò', 'ü', 'Ü', 'ä', 'Ä', 'õ', 'Õ', 'ù', 'Ù'};
   }
}
