/*
 * Boots to the main menu without up-sell and opens the exit item's confirm panel. It declines the
 * first time and checks the MIDlet lives on, then reopens the panel, moves to 'Yes' and waits for
 * the MIDlet to end.
 */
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

    @Test(timeout = 240000)
    public void exitsConfirmEndsTheMidlet() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        GameHarness.cursorTo(5); // exit
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the confirm panel", () -> GameHarness.getInt("Menu", "panelFlags") == 1);
        // The panel does not open on 'Yes' (one up press is needed later), so this press answers
        // 'No' and only closes it.
        GameHarness.key(GameHarness.SOFT_LEFT);
        GameHarness.waitFor("'No' closes the panel", () -> GameHarness.getInt("Menu", "panelFlags") == 0);
        assertFalse(GameHarness.destroyed());
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the confirm panel", () -> GameHarness.getInt("Menu", "panelFlags") == 1);
        GameHarness.key(GameHarness.UP);
        // Up moves the choice from 'No' to 'Yes', index 0; the left soft key then confirms
        // whichever choice is current.
        GameHarness.waitFor("'Yes'", () -> GameHarness.getInt("Menu", "confirmChoice") == 0);
        GameHarness.key(GameHarness.SOFT_LEFT);
        GameHarness.waitFor("notifyDestroyed", GameHarness::destroyed);
        // Ending the MIDlet opens no URL.
        assertTrue(GameHarness.platformRequests().isEmpty());
    }
}
