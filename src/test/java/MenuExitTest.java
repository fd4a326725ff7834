import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

/** Exit (the last item of the main grid without up-sell) asks first; "Yes" ends the MIDlet. */
public class MenuExitTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 60000)
    public void exitsConfirmEndsTheMidlet() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        for (int i = 0; i < 5; i++) GameHarness.key(GameHarness.RIGHT);
        assertEquals(5, GameHarness.getInt("Menu", "currentIndex"));
        GameHarness.key(GameHarness.FIRE);
        assertEquals("confirm panel", 1, GameHarness.getInt("Menu", "buttonMask"));
        assertFalse(GameHarness.destroyed());
        GameHarness.key(GameHarness.UP);
        GameHarness.key(GameHarness.SOFT_LEFT);
        GameHarness.waitFor("notifyDestroyed", GameHarness::destroyed, 5000);
        assertTrue(GameHarness.platformRequests().isEmpty());
    }
}
