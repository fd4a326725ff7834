/*
 * A full-screen MIDP canvas that also holds shared static tables, fonts and helpers for the rest
 * of the program. It turns raw key codes into single-bit flags, forwards numbered commands to
 * Platform, and opens URLs through the MIDlet. It also builds filled quadrilaterals out of two
 * fillTriangle calls. Visibility callbacks set or clear GameUtil's paused flag, and hiding also
 * raises resetRequested, which the game loop is left to act on. The static initializer fills the
 * final fonts, menuItems and keyMap arrays and the neighbours table before any static member is
 * used.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class FontRegistry extends Canvas
{
  /**
   * Screen centre used as the anchor point for centred text; Profile draws against centerX and
   * lays out within a 128 by 116 area.
   */
  public static int centerX = 64;
  public static int centerY = 58;
  public static boolean soundEnabled;
  public static final Font[] fonts;
  public static final int[] menuItems;
  public static final int[] keyMap;
  /**
   * Five-slot working array that starts at all zeros; it is public and mutable, so any class may
   * change it.
   */
  public static int[] selection = { 0, 0, 0, 0, 0 };

  public static final int[] moveTable = { 1, -1, 0, -1, 2, -1, 0, -1, 0, -1 };
  public static int[] scores = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static int[] emptySlots = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
  public static final int[] thresholds = { 15, 30, 35, 29, 23, 42, 32, 25, 38, 28 };

  public static final int[] frameIdsA = { 121, 122, 123, 124 };
  public static final int[] frameIdsB = { 118, 119, 120 };

  public static final int[] animIndexA = { 1, 0, 0, 0, 1, 1, 1, 2, 0, 0, 2, 3, 1, 1, 0, 0, 2, 3, 1, 1 };

  public static final int[] animIndexB = { 17, 16, 56, 57, 16, 18, 56, 17, 18, 49 };

  public static final int[] spriteWidths = { 8, 10, 8, 8, 9, 6, 8, 10, 8, 5, 7, 10, 6, 9, 9, 8, 8, 8, 9, 9, 7, 7, 8, 8 };

  public static final int[] spriteHeights = { 8, 7, 5, 6, 4, 6, 8, 6, 6, 4, 6, 9, 7, 8, 9, 8, 5, 7, 9, 6, 7, 6, 7, 8 };

  public static final int[] barLengths = { 210, 204, 200, 175, 180, 200, 204, 184 };

  public static final int[] barOffsets = { 19, 23, 24, 20, 23, 20, 22, 20 };

  public static final int[][] levelTable = { { 210, 173, 140, 107, 71, 34 }, { 204, 178, 150, 124, 86, 53 }, { 170, 146, 110, 72, 30 }, { 175, 129, 116, 85, 62, 39 }, { 180, 111, 94, 61, 33 }, { 188, 176, 130, 100, 80, 38 }, { 200, 162, 136, 103, 76, 32 }, { 184, 131, 94, 59, 24 } };

  public static final int[] shuffleOrder = { 5, 3, 9, 7, 6, 2, 8, 0, 1, 4 };

  public static boolean[] enabledA = { true, true, true, false, true, true, true, true, true, true };

  public static boolean[] enabledB = { true, true, true, false, true, true, true, true };

  public static boolean[] enabledC = { false, false, false, true, false, false, false, false, false, false };

  public static int[] pickOrder = { 4, 6, 2, 3, 5, 1, 2, 7, 5, 0 };
  /**
   * Jagged table assigned in the static initializer; its rows have different lengths, from one to
   * three entries.
   */
  public static int[][] neighbours;
  public static final int[][] pathTable = { { 3, 7, 0, 5, 2, 9, 4, 6, 8, 1 } };

  public static final int[] tileIdsA = { 0, 1, 2, 3, 1, 4, 2, 0, 4, 5 };

  public static final int[] tileIdsB = { 0, 1, 2, 3, 5, 4, 2, 6, 4, 7 };

  public static final int[] tileIdsC = { 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 };

  public static final int[] tileIdsD = { 24, 25, 26, 27, 29, 28, 30, 31 };

  public static final int[] tileIdsE = { 5, 6, 7, 8, 9, 11, 10, 12 };

  public static final int[] tileIdsF = { 3, 4, 7 };

  public static final int[] tileIdsG = { 0, 1, 5 };

  public static final int[] tileIdsH = { 2, 6 };

  public static final int[][] tileTriples = { { 4, 7, 3 }, { 5, 1, 3 }, { 0, 6, 1 } };

  public static final int[] tileIdsI = { 4, 5, 2 };

  public static final int[] tileIdsJ = { 2, 1, 7, 4 };

  public static final int[] tileIdsK = { 1, 0, 2, 3, 4, 5, 6, 7 };

  public static final int[] tileIdsL = { 0, 5, 6 };

  public static final int[] tileIdsM = { 1, 3, 0, 2, 4, 5, 6, 7 };

  public static final int[] tileIdsN = { 3, 8, 9 };

  public static final int[] tileIdsO = { 3, 0, 1, 2, 4, 5, 6, 7 };

  public static final int[] tileIdsP = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

  public static final int[] colorsA = { 9988937, 6381606, 9992536, 11952954, 16185592, 12425065 };

  public static final int[] colorsB = { 4473924, 6379059, 9662560, 10315857, 6383213, 8545348, 8742449 };

  public static final boolean[] flagsA = { false, true, true, true, true, true, true };

  public static final String[] labels = { "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "deutshland_checkpointBanner", "null", "null", "null", "null", "null", "null", "null", "null" };

  public static final int[] idsA = { 8, 3, 2 };

  public static final int[] idsB = { 0, 1, 7 };

  public static final int[] idsC = { 6, 5, 9 };

  public static final int[][] rangesA = { { 77, 127, 169, 255 }, { 56, 124, 179, 219 }, { 81, 162, 216, 257 } };

  public static final int[][] rangesB = { { 210, 80, 65, 135, 130 }, { 180, 110, 95, 75, 80 }, { 215, 133, 93, 85, 80 } };

  public static final int[] commandsA = { 324, 22, 324, 34, 324, 10, 324, 3, 324, 19 };

  public static final int[] commandsB = { 480, 22, 480, 34, 480, 10, 480, 2, 480, 19 };

  public static final int[] commandsC = { 224, 30, 224, 6, 224, 8, 224, 200, 224, 2, 224, 5, 214, 190 };

  public static final int[] commandsD = { 128, 1, 128, 0, 128, 52, 128, 0, 128, 1, 128, 40, 128, 1, 128, 0 };

  public static final int[] commandsE = { 180, 25, 180, 14, 180, 8, 180, 21, 180, 51, 180, 4, 180, 52, 180, 26, 180, 3, 180, 7 };

  public static final int[] commandsF = { 240, 36, 240, 26, 240, 3, 240, 28, 240, 126, 240, 4, 240, 6 };

  public static final int[] commandsG = { 230, 30, 230, 14, 230, 8, 230, 28, 230, 2, 230, 28, 230, 2, 230, 28, 230, 2, 230, 28, 230, 4, 230, 5 };

  public static final int[] commandsH = { 230, 36, 230, 7, 230, 3, 230, 40, 230, 50, 230, 4, 230, 100, 230, 7 };

  public static final int[] commandsI = { 180, 26, 180, 2, 180, 120, 180, 2, 180, 4, 180, 15, 168, 114 };

  public static final int[] commandsJ = { 180, 20, 180, 5, 180, 0, 180, 64, 145, 50, 180, 0, 180, 5, 180, 24, 180, 64 };

  /**
   * Full-screen mode removes the MIDP title and ticker areas so the whole display is available for
   * drawing.
   */
  public FontRegistry()
  {
    setFullScreenMode(true);
  }

  /**
   * Shorthand for dispatchValue with a value of 0, used for the commands that take no argument.
   */
  public static int dispatch(int code)
  {
    return dispatchValue(code, 0);
  }

  /**
   * Maps numeric command codes to Platform calls. Only code 2 can return 1, and only while
   * Platform.isRunning() is true. Every other code, including unknown ones, returns 0; unknown
   * codes have no effect.
   */
  public static int dispatchValue(int code, int value)
  {
    switch (code)
    {
    case 0:
      Platform.start();
      break;
    case 1:
      Platform.stop();
      break;
    case 2:
      if (Platform.isRunning())
        return 1;
      break;
    case 3:
      // Code 3 is the only case that uses value. It is the last case, so it has no break.
      Platform.setValue(value);
    }
    return 0;
  }

  /**
   * Code 0 hands the string to MIDlet.platformRequest, which can throw. Profile wraps these calls
   * in try/catch. Code 1 sets soundEnabled to true only for the exact string "1" and to false for
   * anything else. A null value throws there.
   */
  public static int handleString(int code, String value) throws ConnectionNotFoundException
  {
    switch (code)
    {
    case 0:
      ((MIDlet)GameUtil.midlet).platformRequest(value);
      break;
    case 1:
      soundEnabled = value.equals("1");
    }
    return 0;
  }
  
	public static void vibrate2(int duration)
	{
		// Vibration is tied to the sound setting: with GameUtil.soundOn false, the call does
		// nothing.
		if (GameUtil.soundOn)
			Display.getDisplay(Main.a).vibrate(duration);
	} 

  /**
   * MIDP calls this when the canvas leaves the screen. It pauses the game and asks for a reset.
   * showNotify clears only the pause, so resetRequested stays set until other code handles it.
   */
  public void hideNotify()
  {
    GameUtil.resetRequested = true;
    GameUtil.paused = true;
  }

  public void showNotify()
  {
    GameUtil.paused = false;
  }

  /**
   * Returns one bit per logical key so callers can test and combine keys as masks. Explicit
   * number-key and star codes are checked before getGameAction. On handsets that also map digits
   * to game actions, the digit's own bit wins: key 2 gives 1 and key 8 gives 2. Anything unmatched
   * returns 32768.
   */
  public final int mapKey(int keyCode)
  {

    if (keyCode == 53)
      return 16;
    // The two negative codes return 64 and 128, and their bits swap when GameUtil.mirrored is set.
    // For example, -21 yields 128 in mirrored layouts and 64 otherwise.
    if (keyCode == -21)
      if (GameUtil.mirrored)
        return 128;
      else
        return 64;
    if (keyCode == -22)
      if (GameUtil.mirrored)
        return 64;
      else
        return 128;
    if (keyCode == 50)
      return 1;
    if (keyCode == 56)
      return 2;
    if (keyCode == 52)
      return 4;
    if (keyCode == 54)
      return 8;
    if (keyCode == 49)
      return 256;
    if (keyCode == 51)
      return 512;
    if (keyCode == 55)
      return 1024;
    if (keyCode == 57)
      return 2048;
    if (keyCode == 42)
      return 4096;

    // Fallback for keys without a fixed code, using MIDP game actions: LEFT 2 maps to 4, UP 1 to
    // 1, DOWN 6 to 2, RIGHT 5 to 8 and FIRE 8 to 16. These match the bits used for keys 4, 2, 8, 6
    // and 5.
    switch (getGameAction(keyCode))
    {
    case 2:
      return 4;
    case 1:
      return 1;
    case 6:
      return 2;
    case 5:
      return 8;
    case 8:
      return 16;
    }
    return 32768;
  }

  public void paint(Graphics graphics)
  {
  }

  /**
   * Fills a shape whose top and bottom edges are horizontal, using two triangles that share the
   * diagonal from (topRight, top) to (bottomLeft, bottom). For example, 0, 10, 0, 2, 8, 5 fills a
   * trapezoid 10 wide at y 0 and 6 wide at y 5.
   */
  public static void fillQuad(Graphics graphics, int topLeft, int topRight, int top, int bottomLeft, int bottomRight, int bottom)
  {
    graphics.fillTriangle(topLeft, top, topRight, top, bottomLeft, bottom);
    graphics.fillTriangle(topRight, top, bottomLeft, bottom, bottomRight, bottom);
  }

  /**
   * Draws the int[] pixel data with drawRGB, starting at array index 0 and processing the alpha
   * channel. pixels must be an int[], or the cast throws ClassCastException.
   */
  public static void drawImage(Graphics graphics, Object pixels, int offset, int scanLength, int x, int y, int width, int height, boolean alpha)
  {
    graphics.drawRGB((int[])pixels, 0, scanLength, x, y, width, height, true);
  }

  /**
   * Counterpart of fillQuad with vertical left and right edges: the column at leftX runs from
   * leftTop to leftBottom, the column at rightX from rightTop to rightBottom. Both triangles share
   * the diagonal from (leftX, leftBottom) to (rightX, rightTop).
   */
  public static void fillShape(Graphics graphics, int leftX, int leftTop, int leftBottom, int rightX, int rightTop, int rightBottom)
  {
    graphics.fillTriangle(leftX, leftTop, leftX, leftBottom, rightX, rightTop);
    graphics.fillTriangle(leftX, leftBottom, rightX, rightTop, rightX, rightBottom);
  }

  /**
   * Two triangles share the edge from point 2 to point 3. The result is a filled quadrilateral
   * only when points 1 and 4 lie on opposite sides of that edge.
   */
  public static void fillDoubleTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
  {
    graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    graphics.fillTriangle(x2, y2, x3, y3, x4, y4);
  }

  public static void fillTri(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3)
  {
    graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
  }

  static
  {
    String[] keyLabels = { "2", "8", "4", "6", "1", "3", "7", "9" };

    // With face and style 0, sizes 8, 0 and 16 are MIDP's small, medium and large system fonts,
    // stored in that order.
    fonts = new Font[] { Font.getFont(0, 0, 8), Font.getFont(0, 0, 0), Font.getFont(0, 0, 16) };

    menuItems = new int[] { -1, 0, -1, -1, -1, -2 };

    keyMap = new int[] { 65536, 65537, 65538, 65539, 65540, 65541, -1, -1, -1, -1 };

    neighbours = new int[][] { { 4, 7 }, { 1, 6, 0 }, { 2 }, { 7, 3 }, { 5, 3, 4 }, { 1, 4, 7 }, { 2 }, { 4, 7, 3 }, { 1, 6, 5 }, { 7, 6, 0 } };

    int[] altColorsA = { 13621223, 6381606, 9992536, 11952954, 13216626, 13874822 };

    int[] altColorsB = { 13614066, 10264488, 9143179, 3168434, 11518144, 5803743 };

    boolean[] altFlags = { false, true, true, false, true, true, true };

    int[] altCommands = { 240, 40, 240, 28, 240, 8, 240, 30, 240, 126, 240, 4, 240, 10 };
  }
}
