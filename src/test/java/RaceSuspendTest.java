/*
 * Boots to the menu, starts the first career level and, once the race runs, calls the platform's
 * pauseApp through MicroEmulator's MIDletBridge; the pause menu must appear (Engine state 10, Menu
 * screen 200).
 */
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** A suspend during the race (the platform's pauseApp → Engine.timedOut) opens the pause menu. */
public class RaceSuspendTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 180000)
    public void suspendPausesTheRace() throws Exception {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        RaceSupport.startCareerFromMenu();
        GameHarness.waitRaceRunning();
        MIDletBridge.getMIDletAccess(GameHarness.midlet()).pauseApp();
        GameHarness.waitFor("the pause menu", RaceSupport::paused);
        // A startApp must not resume the race: half a second later both values still hold.
        MIDletBridge.getMIDletAccess(GameHarness.midlet()).startApp();
        GameHarness.sleep(500);
        assertEquals("stays paused after resume", 200, GameHarness.getInt("Menu", "screen"));
        assertEquals(10, GameHarness.getInt("Engine", "state"));
    }
}
