import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

public class SoftKeyTest {
    private static final int ICON = 0xD0D0D0; // soft key icons' placeholder colour (pack entry 25)

    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    /** ms-skPos=1: the right soft key means what the left one does (skip = 64), and the labels change sides. */
    @Test(timeout = 180000)
    public void skPosSwapsTheSoftKeys() {
        GameHarness.start(Collections.singletonMap("ms-skPos", "1"));
        GameHarness.waitFor("the sound question (state 6)", () -> GameHarness.getInt("Engine", "state") == 6);
        assertTrue((Boolean) GameHarness.getStatic("Engine", "mirrorLayout"));
        GameHarness.waitFor("the soft key label drawn at the right, none at the left",
                () -> GameHarness.countPixels(ICON, 150, 186, 26, 20) > 50 && GameHarness.countPixels(0x4A4A4A, 0, 186, 26, 20) > 400
                && GameHarness.countPixels(ICON, 0, 186, 26, 20) == 0);
        GameHarness.key(GameHarness.FIRE);
        Object engine = GameHarness.getStatic("Engine", "instance");
        GameHarness.waitFor("brand0.png on the brand screen (state 5)",
                () -> GameHarness.getInt("Engine", "state") == 5 && GameHarness.getInt("Engine", "brandIndex") == 1);
        // Holds brand0.png on screen, so that a busy machine cannot let its own 2 s end it before the keys.
        GameHarness.setField(engine, "stateTimer", (int) System.currentTimeMillis() + 3600000);
        GameHarness.key(GameHarness.SOFT_LEFT);
        GameHarness.waitFor("the left soft key seen", () -> GameHarness.getInt("Engine", "pressedKeys") != 0);
        for (int pass = 0; pass < 2; pass++) {
            long t = ((Number) GameHarness.getField(engine, "lastFrameTime")).longValue();
            GameHarness.waitFor("a pass of the game loop", () -> ((Number) GameHarness.getField(engine, "lastFrameTime")).longValue() > t);
        }
        assertEquals("the left soft key no longer skips", 5, GameHarness.getInt("Engine", "state"));
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the right soft key skips to state 8", () -> GameHarness.getInt("Engine", "state") == 8);
    }
}
