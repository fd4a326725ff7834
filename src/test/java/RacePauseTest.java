import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

/** The pause key (right soft key, bit 128) in the race opens Menu screen 200; its continue item resumes. */
public class RacePauseTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 60000)
    public void pauseKeyOpensScreen200AndContinueResumes() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        RaceSupport.startCareerFromMenu();
        RaceSupport.waitRacing(12000);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the pause menu", RaceSupport::paused, 2000);
        Object player = RaceSupport.player();
        int ti = RaceSupport.carInt(player, "trackIndex");
        int x = RaceSupport.carInt(player, "posX");
        GameHarness.sleep(600);
        assertEquals("the race holds while paused", x, RaceSupport.carInt(player, "posX"));
        RaceSupport.shot("pause");
        assertEquals("cursor on continue", 0, GameHarness.getInt("Menu", "itemIndex"));
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the race again", () -> GameHarness.getInt("Engine", "state") == 100, 2000);
        GameHarness.sleep(600);
        assertTrue("the car drives on", RaceSupport.carInt(player, "posX") != x);
        assertEquals(0, RaceSupport.worldInt("state"));
        assertTrue(RaceSupport.carInt(player, "trackIndex") != ti || RaceSupport.carInt(player, "speed2") > 0);
    }
}
