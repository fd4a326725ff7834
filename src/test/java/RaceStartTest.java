import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

/** A career race started from the menu loads, counts down and then drives the player's car and the opponents. */
public class RaceStartTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 240000)
    public void careerRaceCountsDownAndDrives() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        RaceSupport.startCareerFromMenu();
        assertEquals("first career level", 3, GameHarness.getInt("GameWorld", "level"));
        assertEquals("its car", ((int[]) GameHarness.getStatic("Device", "indices"))[3], GameHarness.getInt("GameWorld", "carIndex"));
        // countdown: phase 1 with the start lights shown, the car held
        assertEquals(1, RaceSupport.worldInt("state"));
        assertTrue((Boolean) GameHarness.getField(RaceSupport.world(), "showLights"));
        assertEquals(0, RaceSupport.carInt(RaceSupport.player(), "speed2"));
        GameHarness.waitFor("the lights counting below 0", () -> RaceSupport.worldInt("stateTimer") < 0);
        RaceSupport.shot("career-lights");
        assertEquals(1, RaceSupport.worldInt("state"));
        GameHarness.waitRaceRunning();
        Object player = RaceSupport.player();
        Object[] cars = RaceSupport.cars();
        int[] start = new int[cars.length];
        for (int i = 0; i < cars.length; i++) start[i] = RaceSupport.carInt(cars[i], "trackIndex");
        // the player starts right behind a grid car on its own side and runs into it (flags 64/128)
        boolean hit = false;
        for (long end = System.currentTimeMillis() + GameHarness.WAIT; !hit && System.currentTimeMillis() < end; GameHarness.sleep(10))
            hit = (RaceSupport.carInt(player, "stateFlags") & 0xC0) != 0;
        assertTrue("cars collide", hit);
        for (int i = 1; i < cars.length; i++)
            assertTrue("opponent " + i + " drives", RaceSupport.carInt(cars[i], "trackIndex") != start[i]);
        int x = RaceSupport.carInt(player, "posX");
        GameHarness.waitFor("accelerates by itself and moves along the track",
                () -> RaceSupport.carInt(player, "speed2") > 0 && RaceSupport.carInt(player, "posX") != x);
        assertEquals(3, RaceSupport.worldInt("lapCount"));
        assertEquals(4, RaceSupport.cars().length);
        RaceSupport.shot("career-racing");
    }
}
