/*
 * Boots Main with no JAD properties and walks the boot screens as a new user would, checking at
 * each step that Engine.state changed and that the screen shows its text. The sound question
 * (state 6) takes fire and leads to state 5, which takes the left soft key. State 8 also takes the
 * left soft key, and the intro (state 2) takes fire to reach the main menu (state 10). Each key is
 * sent only after the previous screen change has been awaited, so no key lands on the next screen.
 */
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

public class BootToMenuTest {
    private static final int WHITE = 0xFFFFFF;

    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    private static void waitForState(int state) {
        GameHarness.waitFor("state " + state, () -> GameHarness.getInt("Engine", "state") == state);
    }

    /** Each boot screen, as a new user passes it, shows its own text (system font, white). */
    @Test(timeout = 240000)
    public void bootReachesTheMainMenu() {
        GameHarness.start(Collections.<String, String>emptyMap());
        waitForState(6);
        // Both counts must pass within the same rectangle: over 1000 pixels of the band colour
        // show the band is painted, and over 20 white pixels show text drawn on it.
        GameHarness.waitFor("the sound question (string 2) in its band",
                () -> GameHarness.countPixels(0x6B6B6B, 0, 55, 176, 26) > 1000 && GameHarness.countPixels(WHITE, 0, 55, 176, 26) > 20);
        GameHarness.waitFor("Yes (109) and No (110) in their rows", () -> GameHarness.countPixels(WHITE, 40, 89, 96, 14) > 4
                && GameHarness.countPixels(WHITE, 40, 117, 96, 14) > 4);
        GameHarness.key(GameHarness.FIRE);
        waitForState(5);
        GameHarness.key(GameHarness.SOFT_LEFT);
        waitForState(8);
        GameHarness.waitFor("the closing brand text (130)", () -> GameHarness.countPixels(0, 0, 70, 176, 66) > 1000
                && GameHarness.countPixels(WHITE, 0, 70, 176, 66) > 20);
        GameHarness.key(GameHarness.SOFT_LEFT);
        waitForState(2);
        GameHarness.waitFor("the blinking intro prompt (111)", () -> GameHarness.countPixels(0x1C2B44, 0, 175, 176, 22) > 1000
                && GameHarness.countPixels(WHITE, 0, 175, 176, 22) > 10);
        GameHarness.key(GameHarness.FIRE);
        waitForState(10);
    }
}
