import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

/** The pause menu's last item, once confirmed, unloads the race and returns to the main menu. */
public class RaceQuitTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 60000)
    public void quitReturnsToTheMenu() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        RaceSupport.startCareerFromMenu();
        GameHarness.waitRaceRunning(12000);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the pause menu", RaceSupport::paused, 2000);
        GameHarness.key(GameHarness.UP); // wraps to the last item, quit
        assertEquals(6, GameHarness.getInt("Menu", "itemIndex"));
        GameHarness.key(GameHarness.FIRE); // asks to confirm
        GameHarness.waitFor("the confirm panel", () -> GameHarness.getInt("Menu", "buttonMask") != 0, 2000);
        GameHarness.key(GameHarness.UP); // yes
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the main menu", () -> GameHarness.getInt("Menu", "screen") == 0
                && GameHarness.getInt("Menu", "mode") == 0, 3000);
        assertEquals(10, GameHarness.getInt("Engine", "state"));
        assertNull("the race is unloaded", RaceSupport.player());
    }
}
