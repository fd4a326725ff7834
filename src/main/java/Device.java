/*
 * Provides a full-screen GameCanvas plus static helpers shared by the rest of the program.
 * keyToFlag turns raw key codes into single-bit input flags, with soft key meaning depending on
 * Engine.mirrorLayout. soundActionWith and platformAction dispatch small integer commands to
 * DeviceSound, the MIDlet's platformRequest or a setting flag. hideNotify and showNotify update
 * Engine's paused and timedOut flags. The drawing helpers build quads from two filled triangles and
 * fill rectangles with an ARGB color through the Nokia DirectGraphics API.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen game canvas with static device helpers and data tables.
 */
public class Device extends GameCanvas implements Constants {
    /**
     * Half of the 176x206 layout used by the drawing code, used as the horizontal and vertical
     * screen centre.
     */
    public static int centerX = 88;
    public static int centerY = 103;
    public static boolean bitmapFontsEnabled;
    /**
     * Face 0 and style 0 with MIDP sizes SMALL (8), MEDIUM (0) and LARGE (16).
     */
    public static final Font[] fonts = new Font[] { Font.getFont(0, 0, 8), Font.getFont(0, 0, 0), Font.getFont(0, 0, 16) };
    public static final int[] actionMap = { -1, 0, -1, -1, -1, -2 };
    public static final int[] fontResourceIds = { 65536, 65537, 65538, 65539, 65540, 65541, 65542, 65543, 65544, 65545 };
    /**
     * Arrays that are not final can be replaced, and the elements of every array here, final or
     * not, can be changed by any class.
     */
    public static int[] fontTypes = { 0, 0, 0, 0, 0 };
    public static final int[] fontConfig = { 2, -1, 1, -1, 0, -1, 3, -1, 4, -1 };
    public static int[] bestSpeeds = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static int[] bestTimes = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    public static final int[] sizes = { 12, 27, 31, 26, 19, 37, 29, 21, 33, 25 };
    public static final int[] quadH = { 121, 122, 123, 124 };
    public static final int[] word = { 118, 119, 120 };
    public static final int[] typeCodes = { 1, 0, 0, 0, 1, 1, 1, 2, 0, 0, 2, 3, 1, 1, 0, 0, 2, 3, 1, 1 };
    public static final int[] codeSet = { 0x11, 0x10, 0x38, 0x39, 0x10, 0x12, 0x38, 0x11, 0x12, 0x31 };
    public static final int[] lengths = { 8, 10, 8, 8, 9, 6, 8, 10, 8, 5, 7, 10, 6, 9, 9, 8, 8, 8, 9, 9, 7, 7, 8, 8 };
    public static final int[] lengthsB = { 8, 7, 5, 6, 4, 6, 8, 6, 6, 4, 6, 9, 7, 8, 9, 8, 5, 7, 9, 6, 7, 6, 7, 8 };
    public static final int[] rates = { 210, 204, 200, 175, 180, 200, 204, 184 };
    public static final int[] rates2 = { 19, 23, 24, 20, 23, 20, 22, 20 };
    public static final int[][] tables = { { 210, 173, 140, 107, 71, 34 }, { 204, 178, 150, 124, 86, 53 }, { 170, 146, 110, 72, 30 }, { 175, 129, 116, 85, 62, 39 }, { 180, 111, 94, 61, 33 }, { 188, 176, 130, 100, 80, 38 }, { 200, 162, 136, 103, 76, 32 }, { 184, 131, 94, 59, 24 } };
    public static final int[] order = { 5, 3, 9, 7, 6, 2, 8, 0, 1, 4 };
    public static boolean[] levelLocked = { true, true, true, false, true, true, true, true, true, true };
    public static boolean[] carLocked = { true, true, true, false, true, true, true, true };
    public static boolean[] levelOpened = { false, false, false, true, false, false, false, false, false, false };
    public static int[] indices = { 4, 6, 2, 3, 5, 1, 2, 7, 5, 0 };
    public static int[][] adjacency = { { 4, 7 }, { 1, 6, 0 }, { 2 }, { 7, 3 }, { 5, 3, 4 }, { 1, 4, 7 }, { 2 }, { 4, 7, 3 }, { 1, 6, 5 }, { 7, 6, 0 } };
    public static final int[][] paths = { { 3, 7, 0, 5 }, { 2, 9, 4 }, { 6, 8 }, { 1 } };
    public static final int[] stepsR = { 0, 1, 2, 3, 1, 4, 2, 0, 4, 5 };
    public static final int[] stepsS = { 0, 1, 2, 3, 5, 4, 2, 6, 4, 7 };
    public static final int[] rangeT = { 0x0e, 0x0f, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17 };
    public static final int[] rangeU = { 24, 25, 26, 27, 29, 28, 30, 31 };
    public static final int[] rangeV = { 5, 6, 7, 8, 9, 11, 10, 12 };
    public static final int[] smallW = { 3, 4, 7 };
    public static final int[] smallX = { 0, 1, 5 };
    public static final int[] smallY = { 2, 6 };
    public static final int[][] triples = { { 4, 7, 3 }, { 5, 1, 3 }, { 0, 6, 1 } };
    public static final int[] smallZ = { 4, 5, 2 };
    public static final int[] quadA = { 2, 1, 7, 4 };
    public static final int[] octetB = { 1, 0, 2, 3, 4, 5, 6, 7 };
    public static final int[] triC = { 0, 5, 6 };
    public static final int[] octetD = { 1, 3, 0, 2, 4, 5, 6, 7 };
    public static final int[] triE = { 3, 8, 9 };
    public static final int[] octetF = { 3, 0, 1, 2, 4, 5, 6, 7 };
    public static final int[] colorsH = { 9988937, 6381606, 9992536, 11952954, 16185592, 11635549 };
    public static final int[] colorsJ = { 4473924, 6379059, 9662560, 10315857, 6383213, 8545348, 8742449 };
    public static final boolean[] enabledFlags = { false, true, true, true, true, true, true };
    public static final String[] labels = { "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "null", "deutshland_checkpointBanner", "null", "null", "null", "null", "null", "null", "null", "null" };
    public static final int[] triI = { 8, 3, 2 };
    public static final int[] triJ = { 0, 1, 7 };
    public static final int[] triK = { 6, 5, 9 };
    public static final int[][] rgbTable = { { 77, 127, 169, 255 }, { 56, 124, 179, 219 }, { 81, 162, 216, 257 } };
    public static final int[][] tableF = { { 160, 80, 65, 135, 130 }, { 130, 110, 95, 75, 80 }, { 165, 133, 93, 85, 80 } };
    public static final int[] pairsL = { 515, 25, 515, 72, 515, 17, 515, 4, 515, 37 };
    public static final int[] pairsM = { 180, 23, 180, 14, 180, 8, 180, 21, 180, 50, 180, 2, 180, 5 };
    public static final int[] pairsN = { 180, 23, 180, 6, 180, 8, 180, 128, 180, 2, 180, 5, 168, 120 };
    public static final int[] pairsO = { 201, 9, 201, 2, 201, 104, 201, 2, 201, 11, 201, 36, 201, 3, 201, 5 };
    public static final int[] pairsP = { 180, 25, 180, 14, 180, 8, 180, 21, 180, 75, 180, 4, 180, 75, 180, 26, 180, 3, 180, 7 };
    public static final int[] pairsQ = { 180, 23, 180, 14, 180, 8, 180, 21, 180, 50, 180, 2, 180, 5 };
    public static final int[] pairsR = { 180, 25, 180, 14, 180, 8, 180, 21, 180, 2, 180, 21, 180, 2, 180, 21, 180, 2, 180, 21, 180, 4, 180, 5 };
    public static final int[] pairsS = { 180, 25, 180, 7, 180, 8, 180, 21, 180, 28, 180, 4, 180, 81, 180, 7 };
    public static final int[] pairsT = { 180, 26, 180, 2, 180, 115, 180, 2, 180, 4, 180, 15, 168, 106 };
    public static final int[] pairsU = { 222, 20, 222, 5, 222, 2, 74, 80, 145, 80, 222, 2, 222, 5, 74, 16 };
    public static final int[] pairsV = { 136, 138, 136, 17, 136, 2, 136, 35, 136, 87, 73, 16 };
    public static final int[] fontPadding = new int[10];
    public static final int[] tuningTable = { 5, 5, 5 };

    static {
        // Unused tables
        String[] keyLabels = { "2", "8", "4", "6", "1", "3", "7", "9" };
        int[] colorsG = { 13621223, 6381606, 9992536, 11952954, 13216626, 13874822 };
        int[] colorsI = { 13614066, 10264488, 9143179, 3168434, 11518144, 5803743 };
        boolean[] flagsD = { false, true, true, false, true, true, true };
    }

    public Device() {
        // Passing false keeps normal key event delivery instead of suppressing it.
        super(false);
        // Full-screen mode gives the canvas the whole display, with no title or command area.
        setFullScreenMode(true);
    }

    /**
     * Sound command without a data argument.
     */
    public static int soundAction(int action) {
        // Passes 0 as data, which only action 3 reads.
        return soundActionWith(action, 0);
    }

    /**
     * Sound commands: 0 and 1 control playback, 2 resumes music and returns 1 on success, 3 passes the data value.
     */
    public static int soundActionWith(int action, int data) {
        switch (action) {
            case 0:
                DeviceSound.initPlayers();
                break;
            case 1:
                DeviceSound.stopPlayer();
                break;
            case 2:
                if (DeviceSound.resumeMusic()) {
                    return 1;
                }
                return 0;
            case 3:
                // Falls through into the empty default case, so this ends like the others and
                // returns 0.
                DeviceSound.play(data);
            default:
                break;
        }
        return 0;
    }

    /**
     * Device actions with a String parameter:
     * 0 = platformRequest(url), 1 = bitmapFontsEnabled from "1".
     */
    public static int platformAction(int action, String param) {
        switch (action) {
            case 0:
                try {
                    ((MIDlet) Engine.midlet).platformRequest(param);
                } catch (Exception e) {
                }
                break;
            case 1:
                // A null param would throw here, since equals is called on it.
                bitmapFontsEnabled = param.equals("1");
            default:
                break;
        }
        return 0;
    }

    /**
     * Vibrates for 300 ms when vibration is enabled; the argument is ignored.
     */
    public static void vibrate2(int duration) {
        if (Engine.vibrationOn) {
            // The duration is fixed at 300 ms regardless of the argument.
            Display.getDisplay(Main.instance).vibrate(300);
        }
    }

    public void hideNotify() {
        // Hiding both requests a pause and marks the canvas hidden.
        Engine.timedOut = true;
        Engine.paused = true;
    }

    public void showNotify() {
        // Only paused is cleared; timedOut stays set until other code clears it.
        Engine.paused = false;
    }

    // Map raw key code to input flag; 32768 for unmapped keys
    public final int keyToFlag(int keyCode) {
        // Number keys are checked before getGameAction, so on devices where a number key also maps
        // to a game action, the number mapping wins.
        if (keyCode == KEY_NUM5) {
            return 16;
        }
        if (keyCode == -6) { // left soft key
            return Engine.mirrorLayout ? 128 : 64;
        }
        if (keyCode == -7) { // right soft key
            return Engine.mirrorLayout ? 64 : 128;
        }
        if (keyCode == KEY_NUM2) {
            return 1;
        }
        if (keyCode == KEY_NUM8) {
            return 2;
        }
        if (keyCode == KEY_NUM4) {
            return 4;
        }
        if (keyCode == KEY_NUM6) {
            return 8;
        }
        if (keyCode == KEY_NUM1) {
            return 256;
        }
        if (keyCode == KEY_NUM3) {
            return 512;
        }
        if (keyCode == KEY_NUM7) {
            return 1024;
        }
        if (keyCode == KEY_NUM9) {
            return 2048;
        }
        if (keyCode == KEY_STAR) {
            return 4096;
        }
        // Keys not matched above fall back to their game action, so arrow keys give the same flags
        // as 2, 4, 6, 8 and 5.
        switch (getGameAction(keyCode)) {
            case UP: return 1;
            case LEFT: return 4;
            case RIGHT: return 8;
            case DOWN: return 2;
            case FIRE: return 16;
        }
        // 32768 marks a key with no mapping.
        return 32768;
    }

    public void paint(Graphics g) {
    }

    // Trapezoid with top edge x0..x1 at y0 and bottom edge x2..x3 at y1
    public static void fillTrapezoid(Graphics g, int x0, int x1, int y0, int x2, int x3, int y1) {
        // The two triangles share the edge from (x1, y0) to (x2, y1), so together they cover the
        // four-sided shape.
        g.fillTriangle(x0, y0, x1, y0, x2, y1);
        g.fillTriangle(x1, y0, x2, y1, x3, y1);
    }

    /**
     * Draws RGB pixel data whose scan length is its width; offset and processAlpha are ignored,
     * alpha is always processed.
     */
    public static void drawPixels(Graphics g, Object rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        // The cast requires an int array; any other object throws ClassCastException. Drawn as an
        // RGB image so the clip and alpha apply as on a phone (MicroEmulator's drawRGB does neither).
        g.drawImage(javax.microedition.lcdui.Image.createRGBImage((int[]) rgbData, width, height, true), x, y, 20);
    }

    // Quad with left edge y0..y1 at x0 and right edge y2..y3 at x1
    public static void fillTriangleStrip(Graphics g, int x0, int y0, int y1, int x1, int y2, int y3) {
        // The shared diagonal runs from (x0, y1) to (x1, y2).
        g.fillTriangle(x0, y0, x0, y1, x1, y2);
        g.fillTriangle(x0, y1, x1, y2, x1, y3);
    }

    // Quad from two triangles sharing the edge (x1, y1)-(x2, y2)
    public static void fillQuadTriangles(Graphics g, int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x0, y0, x1, y1, x2, y2);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public static void fillTriangle(Graphics g, int x0, int y0, int x1, int y1, int x2, int y2) {
        g.fillTriangle(x0, y0, x1, y1, x2, y2);
    }

    /**
     * Fills rectangle with ARGB color support.
     */
    public static void fillRectARGB(Graphics g, int x, int y, int w, int h, int rgb) {
        // setARGBColor takes alpha from the top byte, unlike Graphics.setColor, which ignores it.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.setARGBColor(rgb);
        g.fillRect(x, y, w, h);
    }
}
