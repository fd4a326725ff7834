/*
 * A full-screen MIDP canvas whose static members act as a shared toolkit for the rest of the game.
 * keyToMask turns each key press into one input bit, so other code can test keys by mask, for
 * example 64 for the left soft key unless GameUtil.swapSoftKeys is set. handleCommand and
 * handleStringCommand send numeric codes either to Session or to platform actions. hideNotify and
 * showNotify set the pause flags in GameUtil. The fill helpers build shapes from pairs of
 * triangles, and a Nokia DirectGraphics wrapper adds alpha colour. The public tables are read in
 * place by other classes.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Draw extends Canvas implements RaceScreen {
    private static DirectGraphics directGraphics = null;
    /**
     * Half of the 208-pixel screen size used by the layouts; Settings centres every title, image
     * and text line horizontally on centerX.
     */
    public static int centerX = 104;
    public static int centerY = 104;
    /**
     * Written only by handleStringCommand command 1.
     */
    public static boolean demoFlag = false;
    /**
     * Face 0 and style 0 are the system face and plain style; sizes 8, 0 and 16 are the MIDP
     * small, medium and large sizes, so index 0 is the smallest font.
     */
    public static final Font[] fonts = {Font.getFont(0, 0, 8), Font.getFont(0, 0, 0), Font.getFont(0, 0, 16)};
    public static final int[] pressOffsets = {-1, 0, -1, -1, -1, -2};
    public static final int[] keyCodes = {65540, 65541, 65542, 65543, 65544, 65545, 65546, 65547, 65548, 65549};
    /**
     * These arrays are not final, so their contents can change while the game runs: slots start at
     * -1, and scores and counters start at zero.
     */
    public static int[] counters = {0, 0, 0, 0, 0};
    public static final int[] navTable = {2, -1, 1, -1, 0, -1, 3, -1, 4, -1};
    public static int[] scores = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] slots = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static final int[] widths = {12, 27, 31, 26, 19, 37, 29, 21, 33, 25};
    public static final int[] spriteIdsA = {0x79, 0x7A, 0x7B, 0x7C};
    public static final int[] spriteIdsB = {0x76, 0x77, 0x78};
    public static final int[] patternTable = {1, 0, 0, 0, 1, 1, 1, 2, 0, 0, 2, 3, 1, 1, 0, 0, 2, 3, 1, 1};
    public static final int[] offsetsX = {17, 16, 56, 57, 16, 18, 56, 17, 18, 49};
    public static final int[] sizesA = {8, 10, 8, 8, 9, 6, 8, 10, 8, 5, 7, 10, 6, 9, 9, 8, 8, 8, 9, 9, 7, 7, 8, 8};
    public static final int[] sizesB = {8, 7, 5, 6, 4, 6, 8, 6, 6, 4, 6, 9, 7, 8, 9, 8, 5, 7, 9, 6, 7, 6, 7, 8};
    public static final int[] heights = {0xd2, 0xcc, 0xc8, 0xaf, 0xb4, 0xc8, 0xcc, 0xb8};
    public static final int[] baselines = {0x13, 0x17, 0x18, 0x14, 0x17, 0x14, 0x16, 0x14};
    /**
     * Rows hold five or six values, so code that walks a row must use that row's own length.
     */
    public static final int[][] levelPoints = {{210, 173, 140, 107, 71, 34}, {204, 178, 150, 124, 86, 53}, {170, 146, 110, 72, 30}, {175, 129, 116, 85, 62, 39}, {180, 111, 94, 61, 33}, {188, 176, 130, 100, 80, 38}, {200, 162, 136, 103, 76, 32}, {184, 131, 94, 59, 24}};
    public static final int[] shuffleOrder = {5, 3, 9, 7, 6, 2, 8, 0, 1, 4};
    public static boolean[] enabledA = {true, true, true, false, true, true, true, true, true, true};
    public static boolean[] enabledB = {true, true, false, true, true, true, true, true};
    public static boolean[] enabledC = {false, false, false, true, false, false, false, false, false, false};
    public static int[] hitCounts = {2, 3, 1, 2, 3, 4, 1, 4, 0, 0};
    public static int[][] transitions = {{2, 4}, {0, 3, 0}, {1}, {4, 0}, {0, 0, 2}, {0, 2, 4}, {1}, {2, 4, 0}, {0, 3, 0}, {4, 3, 0}};
    public static final int[][] groups = {{3, 7, 0, 5}, {2, 9, 4}, {6, 8}, {1}};
    public static final int[] rowIndex = {0, 1, 2, 3, 1, 4, 2, 0, 4, 5};
    public static final int[] colIndex = {0, 1, 2, 3, 5, 4, 2, 6, 4, 7};
    public static final int[] frameIdsA = {14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
    public static final int[] frameIdsB = {24, 25, 26, 27, 0x1d, 0x1c, 0x1e, 0x1f};
    public static final int[] frameIdsC = {5, 6, 7, 8, 9, 0xb, 10, 0xc};
    public static final int[] lanesA = {2, 0, 4};
    public static final int[] lanesB = {0, 1, 3};
    public static final int[] lanesC = {1, 3};
    public static final int[][] tableD = {{2, 4, 0}, {0, 0, 0}, {0, 3, 0}};
    public static final int[] weightsA = {2, 0, 1};
    public static final int[] weightsB = {2, 1, 7, 4};
    public static final int[] weightsC = {0, 1, 2, 3, 4};
    public static final int[] weightsD = {0, 5, 6};
    public static final int[] weightsE = {0, 1, 2, 3, 4};
    public static final int[] weightsF = {3, 8, 9};
    public static final int[] weightsG = {0, 1, 2, 3, 4};
    static {
        // Unused table built during class initialization
        int[] colorsA = {13621223, 6381606, 9992536, 11952954, 13216626, 13874822};
    }
    public static final int[] colorsB = {9988937, 6381606, 9992536, 11952954, 16185592, 11635549};
    static {
        // Unused table built during class initialization
        int[] colorsC = {13614066, 10264488, 9143179, 3168434, 11518144, 5803743};
    }
    public static final int[] colorsD = {4473924, 6379059, 9662560, 10315857, 6383213, 8545348, 8742449};
    public static final boolean[] visibleFlags = {false, true, true, true, true, true, true};
    static {
        // Unused table built during class initialization
        boolean[] altVisibleFlags = {false, true, true, false, true, true, true};
    }
    /**
     * Each placeholder entry is the four-letter text "null", not a null reference, so an index
     * lookup always returns a usable String.
     */
    public static final String[] filenames = {"null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "deutshland_checkpointBanner", "null", "null", "null", "null", "null", "null", "null", "null"};
    public static final int[] rowsI = {8, 3, 2};
    public static final int[] rowsJ = {0, 1, 7};
    public static final int[] rowsK = {6, 5, 9};
    public static final int[][] rectTable = {{0x4d, 0x7f, 0xa9, 0xff}, {0x38, 0x7c, 179, 0xdb}, {0x51, 162, 0xd8, 0x101}};
    public static final int[][] sizeTable = {{0xa0, 0x50, 0x41, 0x87, 130}, {130, 110, 0x5f, 0x4b, 0x50}, {0xa5, 0x85, 0x5d, 0x55, 0x50}};
    public static final int[] soundCodesA = {0x203, 0x19, 0x203, 0x48, 0x203, 0x11, 0x203, 0x4, 0x203, 0x25};
    public static final int[] soundCodesB = {0x99, 0x17, 0x99, 0xe, 0x99, 0x8, 0x99, 0x15, 0x99, 0x78, 0x99, 0x2, 0x99, 0x5};
    public static final int[] soundCodesC = {0x99, 0x1e, 0x99, 0xd, 0x99, 0xf, 0x99, 0x87, 0x99, 0x9, 0x99, 0xc, 141, 0x7f};
    public static final int[] soundCodesD = {0xc9, 0x9, 0xc9, 0x2, 0xc9, 0x68, 0xc9, 0x2, 0xc9, 0xb, 0xc9, 0x24, 0xc9, 0x3, 0xc9, 0x5};
    public static final int[] soundCodesE = {200, 0x19, 200, 0xe, 200, 0x8, 200, 0x15, 200, 0x3c, 200, 0x4, 200, 0x34, 200, 0x1a, 200, 0x3, 200, 0x7};
    public static final int[] soundCodesF = {0x99, 0x17, 0x99, 0xe, 0x99, 0x8, 0x99, 0x15, 0x99, 0x87, 0x99, 0x2, 0x99, 0x5};
    public static final int[] soundCodesG = {180, 0x19, 180, 0xe, 180, 0x8, 180, 0x15, 180, 0x2, 180, 0x15, 180, 0x2, 180, 0x15, 180, 0x2, 180, 0x15, 180, 0x4, 180, 0x5};
    public static final int[] soundCodesH = {180, 0x19, 180, 0x7, 180, 0x8, 180, 0x15, 180, 0x1c, 180, 0x4, 180, 0x33, 180, 0x7};
    /**
     * Must stay above effectCodesA, because static fields start in source order; here 0x73 + 5
     * gives 0x78 and 0x6a + 5 gives 0x6f, while a later declaration would still read 0 and leave
     * 0x73 and 0x6a.
     */
    private static int codeOffset = 5;
    public static final int[] effectCodesA = {0x99, 0x1a, 0x99, 0x2, 0x99, 0x73 + codeOffset, 0x99, 0x2, 0x99, 0x4, 0x99, 0xf, 141, 0x6a + codeOffset};
    public static final int[] effectCodesB = {234, 0x14, 234, 0x5, 0xe6, 0x2, 82, 0x50, 0x91, 0x50, 0xe6, 0x2, 234, 0x5, 74, 0x14};
    public static final int[] effectCodesC = {0x88, 0x76, 0x88, 0xc, 0x88, 0x2, 0x88, 0x23, 0x88, 0x46, 73, 0xd};
    /**
     * Full-screen mode lets the canvas use the whole display, including the soft-key area that
     * Settings draws its labels into.
     */
    public Draw() {
        setFullScreenMode(true);
    }
    public static int runAction(int command) {
        return handleCommand(command, 0);
    }
    /**
     * Returns 1 only for command 2 when Session.isReady() is true; every other command, including
     * unknown ones that do nothing, returns 0, and arg is read only by command 3.
     */
    public static int handleCommand(int command, int arg) {
        switch (command) {
            case 0:
                Session.start();
                break;
            case 1:
                Session.stop();
                break;
            case 2:
                if (Session.isReady()) {
                    return 1;
                } else {
                    return 0;
                }
            case 3:
                Session.setLevel(arg);
                break;
        }
        return 0;
    }
    /**
     * Command 0 opens arg through the MIDlet's platformRequest and lets
     * ConnectionNotFoundException reach the caller. Command 1 sets demoFlag true only for the
     * exact text "1", and a null arg makes equals throw NullPointerException.
     */
    public static int handleStringCommand(int command, String arg) throws ConnectionNotFoundException {
        switch (command) {
            case 0:
                ((MIDlet) GameUtil.midlet).platformRequest(arg);
                break;
            case 1:
                demoFlag = arg.equals("1");
                break;
        }
        return 0;
    }
    /**
     * Sets both hidden and paused when the canvas leaves the screen.
     */
    public void hideNotify() {
        GameUtil.hidden = true;
        GameUtil.paused = true;
    }
    /**
     * Clears only paused, so hidden stays true after the canvas returns and other code can still
     * see that it was hidden.
     */
    public void showNotify() {
        GameUtil.paused = false;
    }
    /**
     * Keypad digits, the star key and the soft keys are checked by raw key code before game
     * actions, so key 2 and the UP action both give bit 1. Example: key 6 gives 8, and the right
     * soft key gives 64 when swapSoftKeys is true, otherwise 128.
     */
    public final int keyToMask(int keyCode) {
        if (keyCode == 53 /* key 5 */) {
            return 0x10;
        } else if (keyCode == -6 /* left soft key */) {
            return GameUtil.swapSoftKeys ? 128 : 64;
        } else if (keyCode == -7 /* right soft key */) {
            return GameUtil.swapSoftKeys ? 64 : 128;
        } else if (keyCode == 50 /* key 2 */) {
            return 1;
        } else if (keyCode == 56 /* key 8 */) {
            return 2;
        } else if (keyCode == 52 /* key 4 */) {
            return 4;
        } else if (keyCode == 54 /* key 6 */) {
            return 8;
        } else if (keyCode == 49 /* key 1 */) {
            return 0x100;
        } else if (keyCode == 51 /* key 3 */) {
            return 0x200;
        } else if (keyCode == 55 /* key 7 */) {
            return 0x400;
        } else if (keyCode == 57 /* key 9 */) {
            return 0x800;
        } else if (keyCode == 42 /* key * */) {
            return 0x1000;
        } else {
            // MIDP game action codes: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE, mapped onto the same
            // bits as keys 2, 4, 6, 8 and 5.
            switch (getGameAction(keyCode)) {
                case 1:
                    return 1;
                case 2:
                    return 4;
                case 5:
                    return 8;
                case 6:
                    return 2;
                case 8:
                    return 0x10;
                default:
                    // Any key with no mapping gets this bit, which none of the named keys use.
                    return 0x8000;
            }
        }
    }
    public void paint(Graphics g) {
    }
    /**
     * Covers a trapezoid with its top edge from x1 to x2 at y1 and its bottom edge from x3 to x4
     * at y2; the two triangles share the diagonal from (x2, y1) to (x3, y2). Example: (0, 10, 0,
     * 2, 8, 5) fills a shape 10 wide at the top that narrows to 6 wide five rows lower.
     */
    public static void fillQuad(Graphics g, int x1, int x2, int y1, int x3, int x4, int y2) {
        g.fillTriangle(x1, y1, x2, y1, x3, y2);
        g.fillTriangle(x2, y1, x3, y2, x4, y2);
    }
    /**
     * image must be an int[] of pixels; drawRGB starts at offset 0 and processes alpha, so pixels
     * with zero alpha are left out.
     */
    public static void drawImageRgb(Graphics g, Object image, int ignored, int scanlength,
                                    int x, int y, int width, int height, boolean isVisible) {
        try {
            // Nothing is drawn when y is 0 or above the screen. A wrong image type or too short an
            // array is caught below and only printed.
            if (y > 0) {
                g.drawRGB((int[]) image, 0, scanlength, x, y, width, height, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }
    }
    /**
     * Covers a quadrilateral with two vertical edges: the left edge at x1 runs from y1 to y2, and
     * the right edge at x2 runs from y3 to y4.
     */
    public static void fillStrip(Graphics g, int x1, int y1, int y2, int x2, int y3, int y4) {
        g.fillTriangle(x1, y1, x1, y2, x2, y3);
        g.fillTriangle(x1, y2, x2, y3, x2, y4);
    }
    /**
     * The triangles share the edge from point 2 to point 3, so the filled outline runs through
     * points 1, 2, 4 and 3 in that order.
     */
    public static void fillDoubleQuad(Graphics g, int x1, int y1, int x2, int y2,
                                     int x3, int y3, int x4, int y4) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.fillTriangle(x2, y2, x3, y3, x4, y4);
    }
    public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
    /**
     * Sets a colour that includes alpha through the Nokia wrapper, then fills with the plain
     * Graphics call.
     */
    public static void fillRectArgb(Graphics g, int x, int y, int width, int height, int color) {
        // The wrapper is fetched once, from the first Graphics passed in, and is reused for every
        // later call.
        if (directGraphics == null) {
            directGraphics = DirectUtils.getDirectGraphics(g);
        }
        directGraphics.setARGBColor(color);
        g.fillRect(x, y, width, height);
    }
}
