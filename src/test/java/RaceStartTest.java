import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

/** A career race started from the menu loads, counts down and then drives the player's car. */
public class RaceStartTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 60000)
    public void careerRaceCountsDownAndDrives() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        RaceSupport.startCareerFromMenu();
        assertEquals("first career level", 3, GameHarness.getInt("GameWorld", "level"));
        // countdown: phase 1 with the start lights shown, the car held
        assertEquals(1, RaceSupport.worldInt("state"));
        assertTrue((Boolean) GameHarness.getField(RaceSupport.world(), "showLights"));
        assertEquals(0, RaceSupport.carInt(RaceSupport.player(), "speed2"));
        GameHarness.waitFor("the lights counting below 0", () -> RaceSupport.worldInt("stateTimer") < 0, 10000);
        RaceSupport.shot("career-lights");
        assertEquals(1, RaceSupport.worldInt("state"));
        RaceSupport.waitRacing(8000);
        Object player = RaceSupport.player();
        int x = RaceSupport.carInt(player, "posX");
        GameHarness.sleep(1500);
        assertTrue("accelerates by itself", RaceSupport.carInt(player, "speed2") > 0);
        assertTrue("moves along the track", RaceSupport.carInt(player, "posX") != x);
        assertEquals(3, RaceSupport.worldInt("lapCount"));
        assertEquals(4, RaceSupport.cars().length);
        RaceSupport.shot("career-racing");
    }
}
