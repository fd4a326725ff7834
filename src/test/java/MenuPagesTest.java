/*
 * Drives Menu screen 0 with simulated key presses and reads Menu, Engine, Device and GameWorld
 * fields to check each step. The tests cover pages that open and return with the cursor kept,
 * custom race slots that wrap through their tables, option switches that flip only their own flag,
 * option values measured in the font they are drawn in, a progress reset that restores fixed
 * tables, a key sequence that unlocks everything, and a career grid exit slide that depends on the
 * row. One boot serves the whole class, so each test calls toMainGrid first to start from the same
 * state. Screens are saved under /tmp.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pages of Menu screen 0, walked with the keys a user presses (Device.keyToFlag: arrows move,
 * fire and the left soft key select, the right soft key goes back). Up-sell is on, so the main grid
 * has all seven items. Every test starts and ends on the main grid.
 */
public class MenuPagesTest {
    /**
     * Used both as a boot parameter and as the text the up-sell page must contain.
     */
    static final String URL = "http://example.com/more";

    @BeforeClass
    public static void boot() {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("ms-upSell", "1");
        p.put("ms-upSellUrl", URL);
        // Booted once for the class; in these tests main grid index 5 opens the up-sell page, 22.
        GameHarness.bootToMenu(p);
    }

    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    /**
     * Reads a static int of Menu by field name, such as mode, currentIndex or optionRow.
     */
    static int menu(String name) { return GameHarness.getInt("Menu", name); }

    /** Back to the main grid (closing any banner) with the cursor on item 0: the back key, each
     *  press taken by the game (Engine.pressedKeys cleared) and its slide ended before the next. */
    static void toMainGrid() {
        // The loop stops once mode is 0 with no slide running, or after eight presses; if the menu
        // never settles, the page wait below reports it.
        for (int i = 0; i < 8 && (menu("mode") != 0 || GameHarness.sliding()); i++) {
            GameHarness.key(GameHarness.SOFT_RIGHT);
            // The next press waits until this one is taken and its slide has ended, so no press is
            // lost or lands mid-slide, and the loop test reads a settled menu.
            GameHarness.waitFor("the back key taken", () -> GameHarness.getInt("Engine", "pressedKeys") == 0 && !GameHarness.sliding());
        }
        GameHarness.waitPage(0);
        GameHarness.cursorTo(0);
    }

    /** Saves the screen to /tmp/menu-name.png once white (text) pixels are on it; a copy taken
     *  while the game paints may not have its text yet, so it looks a few times. */
    static void shot(String name) {
        GameHarness.waitFor(name + ": text drawn", () -> {
            BufferedImage img = GameHarness.screen();
            int white = 0;
            // Only rows 0 to 193 are scanned. A pixel counts as white when each colour byte has
            // its top three bits set, so 0xE5E8F0 counts, while 0xC0FFFF does not (0xC0 & 0xE0 is
            // 0xC0).
            for (int y = 0; y < 194; y++)
                for (int x = 0; x < img.getWidth(); x++)
                    if ((img.getRGB(x, y) & 0xE0E0E0) == 0xE0E0E0) white++;
            // Twenty or fewer such pixels mean the text is not drawn yet; returning false makes
            // the wait poll again.
            if (white <= 20) return false;
            try {
                ImageIO.write(img, "png", new File("/tmp/menu-" + name + ".png"));
            } catch (java.io.IOException e) {
                // A failed write fails the test instead of being retried as if the text were
                // missing.
                throw new AssertionError(e);
            }
            return true;
        });
    }

    /** From the current page: cursor to index, select, see the page, go back, cursor is where it was. */
    static void openAndBack(int index, int page, int backTo) {
        GameHarness.cursorTo(index);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(page);
        shot("page" + page);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitPage(backTo);
        // Read after the page wait, so the cursor is taken from the page the back key returned to.
        assertEquals("cursor back on the item that opened page " + page, index, menu("currentIndex"));
    }

    @Test(timeout = 600000)
    public void everyPageOpensFromTheMainGridAndGoesBack() {
        toMainGrid();
        shot("page0");
        // Main grid index i opens pages[i]: 0 opens 1, 1 opens 2, 2 opens 3, 3 opens 15, 4 opens 4
        // and 5 opens 22.
        int[] pages = {1, 2, 3, 15, 4, 22};
        for (int i = 0; i < pages.length; i++) openAndBack(i, pages[i], 0);
        // The text pages show their texts: help 84, about 86 with the version, up-sell 129 with its URL.
        GameHarness.cursorTo(4);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(4);
        String[] about = (String[]) GameHarness.getStatic("Menu", "listLines");
        // The version is searched in the about lines joined with spaces.
        assertTrue(String.join(" ", about).contains("1.0.0"));
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitPage(0);
        GameHarness.cursorTo(5);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(22);
        // The lines are joined with no separator, so the URL still matches if it is wrapped across
        // lines.
        assertTrue(String.join("", (String[]) GameHarness.getStatic("Menu", "listLines")).contains(URL));
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitPage(0);
        // Race modes: custom race (7) and series (8), whose items open 19, 20 and 21.
        GameHarness.cursorTo(1);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(2);
        // Item 1 of page 2 opens the custom race page 7, which returns to page 2.
        openAndBack(1, 7, 2);
        GameHarness.cursorTo(2);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(8);
        shot("page8");
        // Items 0 to 2 of series page 8 open pages 19, 20 and 21, and each returns to page 8.
        openAndBack(0, 19, 8);
        openAndBack(1, 20, 8);
        openAndBack(2, 21, 8);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitPage(2);
        // Each back step restores the parent's cursor: item 2 on page 2, then item 1 on the main
        // grid.
        assertEquals(2, menu("currentIndex"));
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitPage(0);
        assertEquals(1, menu("currentIndex"));
        assertEquals("[]", GameHarness.errors().toString());
    }

    @Test(timeout = 600000)
    public void customRaceSlotsCycleThroughTheirTables() {
        toMainGrid();
        GameHarness.cursorTo(1);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(2);
        GameHarness.cursorTo(1);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(7);
        // Down focuses fields 1, 2 and 3 in turn; each slot's range is the length of octetF, the
        // length of triE, or 3.
        String[] fields = {"barWidth", "barHeight", "detailIndexC"};
        int[] sizes = {((int[]) GameHarness.getStatic("Device", "octetF")).length,
                ((int[]) GameHarness.getStatic("Device", "triE")).length, 3};
        for (int f = 0; f < 3; f++) {
            GameHarness.key(GameHarness.DOWN);
            GameHarness.expect("down focuses the next field", f + 1, "Menu", "detailField");
            int start = menu(fields[f]);
            GameHarness.key(GameHarness.LEFT);
            // Each value wraps modulo its range: with 5 entries and a value of 0, left gives (0 +
            // 5 - 1) % 5 = 4.
            GameHarness.expect("left steps back with wrap", (start + sizes[f] - 1) % sizes[f], "Menu", fields[f]);
            // After left the value is start-1; right press i (from 0) expects (start + i) % size,
            // so the first press returns to start and the last leaves start-1 again, covering a
            // full round.
            for (int i = 0; i < sizes[f]; i++) {
                GameHarness.key(GameHarness.RIGHT);
                GameHarness.expect("right steps on with wrap", (start + i) % sizes[f], "Menu", fields[f]);
            }
            if (f == 1) shot("page7-slot");
        }
        toMainGrid();
    }

    @Test(timeout = 600000)
    public void optionSwitchesChangeTheirEngineFlags() {
        toMainGrid();
        GameHarness.cursorTo(2);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(3);
        // Each flag is read just before its key, so the expected value is its negation whatever
        // earlier tests left.
        boolean sound = (Boolean) GameHarness.getStatic("Engine", "soundOn");
        GameHarness.key(GameHarness.RIGHT);
        GameHarness.expect("the sound row switches", !sound, "Engine", "soundOn");
        GameHarness.key(GameHarness.DOWN);
        GameHarness.expect("down", 1, "Menu", "optionRow");
        boolean vibration = (Boolean) GameHarness.getStatic("Engine", "vibrationOn");
        GameHarness.key(GameHarness.LEFT);
        GameHarness.expect("the vibration row switches", !vibration, "Engine", "vibrationOn");
        GameHarness.key(GameHarness.DOWN);
        GameHarness.expect("down", 2, "Menu", "optionRow");
        boolean hints = (Boolean) GameHarness.getStatic("GameWorld", "hintsEnabled");
        GameHarness.key(GameHarness.FIRE);
        GameHarness.expect("the hints row switches", !hints, "GameWorld", "hintsEnabled");
        // Sound is read again after the vibration and hints keys to show they did not touch it.
        assertEquals("only its own flag", !sound, GameHarness.getStatic("Engine", "soundOn"));
        shot("page3-switched");
        toMainGrid();
    }

    /** The options page sets its value arrows at the value's measured width. The language turns
     *  bitmap fonts off, so the value is drawn in a system font: drawn right-aligned at its
     *  measured width, it must start at the left edge. */
    @Test(timeout = 600000)
    public void optionValuesAreMeasuredInTheFontTheyAreDrawnIn() throws Exception {
        toMainGrid();
        GameHarness.cursorTo(2);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(3);
        // The value text's id comes from the page itself, so the measurement and the drawing below
        // use the same text.
        int id = menu("valueTextId");
        // Both the width call and the draw call pass 1 as the first argument, so they use the same
        // setting.
        int width = (Integer) GameHarness.callStatic("FontMgr", "stringWidthById", 1, id);
        int w = width + 20, h = 30;
        Class<?> image = GameHarness.cls("javax.microedition.lcdui.Image");
        Class<?> graphics = GameHarness.cls("javax.microedition.lcdui.Graphics");
        Object img = image.getMethod("createImage", int.class, int.class).invoke(null, w, h);
        Object g = image.getMethod("getGraphics").invoke(img);
        graphics.getMethod("setColor", int.class).invoke(g, 0);
        graphics.getMethod("fillRect", int.class, int.class, int.class, int.class).invoke(g, 0, 0, w, h);
        // Anchor 8 is the MIDP Graphics.RIGHT constant, so x = width puts the text's right end at
        // the measured width; a value measured wider than it draws would start right of x 1 and
        // fail below.
        GameHarness.callStatic("FontMgr", "drawStringById", 1, g, id, width, 0, 8);
        int[] rgb = new int[w * h];
        image.getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class)
                .invoke(img, rgb, 0, w, 0, 0, w, h);
        // Starting at w, past every column, means an image with no ink leaves left at w and fails.
        int left = w;
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xFFFFFF) != 0) left = Math.min(left, i % w);
        assertTrue("drawn from x " + left + " for a measured width of " + width, left <= 1);
        toMainGrid();
    }

    @Test(timeout = 600000)
    public void resetProgressRestoresTheFirstStartTablesAfterItsConfirm() {
        toMainGrid();
        // The tables are fetched as references and changed in place; the assertions after the
        // reset read the same references.
        boolean[] levelLocked = (boolean[]) GameHarness.getStatic("Device", "levelLocked");
        boolean[] carLocked = (boolean[]) GameHarness.getStatic("Device", "carLocked");
        boolean[] opened = (boolean[]) GameHarness.getStatic("Device", "levelOpened");
        int[] bestTimes = (int[]) GameHarness.getStatic("Device", "bestTimes");
        int[] bestSpeeds = (int[]) GameHarness.getStatic("Device", "bestSpeeds");
        java.util.Arrays.fill(levelLocked, false);
        java.util.Arrays.fill(carLocked, false);
        java.util.Arrays.fill(opened, true);
        bestTimes[0] = 12345;
        bestSpeeds[0] = 150;
        GameHarness.setStatic("GameWorld", "statusCode", 0);
        GameHarness.cursorTo(2);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(3);
        // Three down presses move from row 0 to the reset row, 3, each awaited.
        for (int i = 1; i <= 3; i++) {
            GameHarness.key(GameHarness.DOWN);
            GameHarness.expect("down to the reset row", i, "Menu", "optionRow");
        }
        GameHarness.key(GameHarness.FIRE);
        GameHarness.expect("the confirm panel opens", 1, "Menu", "panelFlags");
        GameHarness.expect("'No' is preselected", 1, "Menu", "confirmChoice");
        // Fire with 'No' selected only closes the panel, so the level stays unlocked.
        GameHarness.key(GameHarness.FIRE);
        GameHarness.expect("the panel closes", 0, "Menu", "panelFlags");
        assertEquals("'No' keeps the progress", false, levelLocked[0]);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.expect("the confirm panel opens", 1, "Menu", "panelFlags");
        GameHarness.key(GameHarness.UP);
        GameHarness.expect("'Yes'", 0, "Menu", "confirmChoice");
        GameHarness.key(GameHarness.FIRE);
        // carLocked[0] was cleared above and is set again by the reset, so it signals that the
        // reset has run.
        GameHarness.waitFor("progress reset", () -> carLocked[0]);
        boolean t = true, f = false;
        // After the reset every level and car is locked except index 3, only level 3 is opened,
        // every best time is -1 and every best speed is 0.
        assertArrayEquals(new boolean[] {t, t, t, f, t, t, t, t, t, t}, levelLocked);
        assertArrayEquals(new boolean[] {t, t, t, f, t, t, t, t}, carLocked);
        assertArrayEquals(new boolean[] {f, f, f, t, f, f, f, f, f, f}, opened);
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, bestTimes);
        assertArrayEquals(new int[10], bestSpeeds);
        assertEquals(9, GameHarness.getInt("GameWorld", "statusCode"));
        GameHarness.sleep(600);
        shot("page3-reset");
        toMainGrid();
    }

    @Test(timeout = 600000)
    public void theKeySequenceUnlocksEveryLevelAndCar() {
        toMainGrid();
        int[] keys = {GameHarness.num(0), GameHarness.UP, GameHarness.DOWN, GameHarness.UP, GameHarness.DOWN,
                GameHarness.LEFT, GameHarness.LEFT, GameHarness.RIGHT, GameHarness.RIGHT};
        for (int i = 0; i < keys.length; i++) {
            GameHarness.key(keys[i]);
            // After key i, for i from 1 to 7, the index must equal i; the first and last keys are
            // not checked here, and the wait below checks the effect of the last.
            if (i > 0 && i < keys.length - 1) GameHarness.expect("the sequence's step after key " + i, i, "Engine", "sequenceIndex");
        }
        GameHarness.waitFor("all unlocked", () -> {
            for (boolean b : (boolean[]) GameHarness.getStatic("Device", "levelLocked")) if (b) return false;
            for (boolean b : (boolean[]) GameHarness.getStatic("Device", "carLocked")) if (b) return false;
            // The sequence must also leave statusCode at 0.
            return GameHarness.getInt("GameWorld", "statusCode") == 0;
        });
        GameHarness.cursorTo(0);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(1);
        shot("page1-unlocked");
        toMainGrid();
    }

    /** Leaving the career grid from row 1 slides one cellHeight further than from row 0, as the
     *  grid scrolled by that row when the cursor moved up. */
    @Test(timeout = 600000)
    public void leavingTheCareerGridSlidesByTheSelectedRow() {
        toMainGrid();
        // All levels are unlocked and the status set to 0 before the career grid opens.
        java.util.Arrays.fill((boolean[]) GameHarness.getStatic("Device", "levelLocked"), false);
        GameHarness.setStatic("GameWorld", "statusCode", 0);
        int[] slideY = new int[2];
        for (int row = 0; row < 2; row++) {
            // The cursor is on item 0 of the main grid here, so fire opens career page 1.
            GameHarness.key(GameHarness.FIRE);
            GameHarness.waitPage(1);
            if (row == 1) {
                GameHarness.key(GameHarness.UP);
                GameHarness.expect("up to row 1", 1, "Menu", "rowIndex");
            }
            GameHarness.key(GameHarness.SOFT_RIGHT);
            // Waits until mode is already 0 while the slide still runs, then 30 ms more, so deltaY
            // is read during the slide back.
            GameHarness.waitFor("the slide back to the main grid", () -> menu("mode") == 0 && GameHarness.sliding());
            GameHarness.sleep(30);
            // Bit 2 of moveDirections gives the sign: deltaY 40 with bit 2 set is recorded as -40,
            // so both runs compare as signed offsets.
            slideY[row] = (menu("moveDirections") & 2) != 0 ? -menu("deltaY") : menu("deltaY");
            GameHarness.waitPage(0);
        }
        // The row 1 exit must sit one cellHeight lower: with slideY[0] of -40 and cellHeight 30,
        // slideY[1] must be -70.
        assertEquals(slideY[0] - menu("cellHeight"), slideY[1]);
    }
}
