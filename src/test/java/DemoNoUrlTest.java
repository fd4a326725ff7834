/*
 * Boots with ms-demoMode 2 but no ms-demoUrl, then checks that Demo.isDemoMode returns false and
 * that fire on the intro reaches the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

/** ms-demoMode without ms-demoUrl: demo mode stays off and the intro goes to the menu. */
public class DemoNoUrlTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 120000)
    public void withoutUrlTheIntroGoesToTheMenuNotToDemo() {
        GameHarness.bootToIntro(Collections.singletonMap("ms-demoMode", "2"));
        assertFalse((Boolean) GameHarness.callStatic("Demo", "isDemoMode"));
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the main menu (state 10)", () -> GameHarness.getInt("Engine", "state") == 10);
        // Mode 0 is Menu page 0, not the career grid's page 1.
        assertEquals(0, GameHarness.getInt("Menu", "mode"));
    }
}
