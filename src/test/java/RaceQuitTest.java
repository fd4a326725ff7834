/*
 * Starts a career race from the menu, opens the pause menu, moves up from the first item to the
 * last (quit) and confirms it with 'Yes'. It then waits for Menu screen 0 in mode 0 and checks
 * that the engine is in state 10 and that the race no longer has a player car.
 */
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

    @Test(timeout = 240000)
    public void quitReturnsToTheMenu() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        RaceSupport.startCareerFromMenu();
        GameHarness.waitRaceRunning();
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the pause menu", RaceSupport::paused);
        GameHarness.key(GameHarness.UP);
        GameHarness.waitFor("up wraps to the last item, quit", () -> GameHarness.getInt("Menu", "itemIndex") == 6);
        GameHarness.key(GameHarness.FIRE); // asks to confirm
        // Quit does not leave at once; fire only opens the confirm panel.
        GameHarness.waitFor("the confirm panel", () -> GameHarness.getInt("Menu", "panelFlags") != 0);
        GameHarness.key(GameHarness.UP);
        // The panel does not open on 'Yes', so one up press is needed before fire confirms.
        GameHarness.waitFor("'Yes'", () -> GameHarness.getInt("Menu", "confirmChoice") == 0);
        GameHarness.key(GameHarness.FIRE);
        // Both fields must match, screen 0 and mode 0, so a slide still running towards the main
        // menu is not taken as arrival.
        GameHarness.waitFor("the main menu", () -> GameHarness.getInt("Menu", "screen") == 0
                && GameHarness.getInt("Menu", "mode") == 0);
        assertEquals(10, GameHarness.getInt("Engine", "state"));
        assertNull("the race is unloaded", RaceSupport.player());
    }
}
