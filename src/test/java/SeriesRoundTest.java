/*
 * Walks the menus through pages 2, 8 and 19 to the time-trial series and starts its first car, so
 * round 0 runs the level at Device.triI[0]. Finishing it leaves raceFailed false, and confirming
 * starts round 1 on triI[1] at once. Forcing timeLeft to 0 then makes round 1 fail, and confirming
 * returns to the series page with round still 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

/** Issue 9: in a series, a won round goes on to the next round; a lost round ends the series. */
public class SeriesRoundTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    /**
     * Requires Engine state 10 as well as Menu screen 300, so a screen value of 300 seen while the
     * race is still running does not end the wait.
     */
    private static void waitResults() {
        GameHarness.waitFor("results screen 300", () -> GameHarness.getInt("Engine", "state") == 10
                && GameHarness.getInt("Menu", "screen") == 300);
    }

    @Test(timeout = 300000)
    public void aWonRoundAdvancesTheSeriesALostRoundEndsIt() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        // Level index for each series round, read up front so that GameWorld.level can be compared
        // round by round.
        int[] rounds = (int[]) GameHarness.getStatic("Device", "triI");
        GameHarness.cursorTo(1); // Race modes
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(2);
        GameHarness.cursorTo(2); // Series
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(8);
        GameHarness.key(GameHarness.FIRE); // time-trial series
        GameHarness.waitPage(19);
        GameHarness.key(GameHarness.FIRE); // its first car
        GameHarness.waitRaceRunning();
        assertEquals(3, GameHarness.getInt("GameWorld", "gameType"));
        assertEquals(0, GameHarness.getInt("GameWorld", "round"));
        assertEquals(rounds[0], GameHarness.getInt("GameWorld", "level"));

        GameHarness.finishRace(0);
        waitResults();
        assertFalse((Boolean) GameHarness.getStatic("GameWorld", "raceFailed"));
        GameHarness.key(GameHarness.FIRE); // Next: round 2 starts at once
        GameHarness.waitRaceRunning();
        assertEquals(1, GameHarness.getInt("GameWorld", "round"));
        assertEquals(rounds[1], GameHarness.getInt("GameWorld", "level"));

        // Round 2 lost (time runs out): Next leaves the series for its page.
        GameHarness.setField(GameHarness.getStatic("GameWorld", "instance"), "timeLeft", 0);
        waitResults();
        assertTrue((Boolean) GameHarness.getStatic("GameWorld", "raceFailed"));
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the series page (screen 0, page 19)", () -> GameHarness.getInt("Engine", "state") == 10
                && GameHarness.getInt("Menu", "screen") == 0 && GameHarness.getInt("Menu", "mode") == 19);
        // A failed round does not advance round past the round that was lost.
        assertEquals(1, GameHarness.getInt("GameWorld", "round"));
    }
}
