/*
 * Both tests share one career race and open the pause menu with the right soft key. One checks
 * that the race holds while paused, then resumes with continue and checks the car moves again. The
 * other toggles sound, vibration and hints, opens and closes help, and confirms restart to get a
 * fresh countdown. racing() boots only while no MIDlet exists, so whichever test runs second
 * reuses the race the first left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

/** The pause key (right soft key, bit 128) in the race opens Menu screen 200; its items work. */
public class RacePauseTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 300000)
    public void pauseKeyOpensScreen200AndContinueResumes() {
        racing();
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the pause menu", RaceSupport::paused);
        Object player = RaceSupport.player();
        int ti = RaceSupport.carInt(player, "trackIndex");
        int x = RaceSupport.carInt(player, "posX");
        // posX is sampled, then read again 600 ms later; equal values show that the paused race
        // does not move the car.
        GameHarness.sleep(600);
        assertEquals("the race holds while paused", x, RaceSupport.carInt(player, "posX"));
        RaceSupport.shot("pause");
        assertEquals("cursor on continue", 0, GameHarness.getInt("Menu", "itemIndex"));
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the race again", () -> GameHarness.getInt("Engine", "state") == 100);
        GameHarness.waitFor("the car drives on", () -> RaceSupport.carInt(player, "posX") != x);
        // World state 0 is the running phase, unlike state 1, the countdown checked after a
        // restart.
        assertEquals(0, RaceSupport.worldInt("state"));
        // Either the track index has changed or the car has speed, so a car that has not yet
        // passed to a new track index still counts.
        assertTrue(RaceSupport.carInt(player, "trackIndex") != ti || RaceSupport.carInt(player, "speed2") > 0);
    }

    /** One game start for the class: a career race from the menu, waited to its racing phase. */
    private static void racing() {
        // A null MIDlet means nothing is booted yet; otherwise the existing race is only waited to
        // its racing phase.
        if (GameHarness.midlet() == null) {
            GameHarness.bootToMenu(Collections.<String, String>emptyMap());
            RaceSupport.startCareerFromMenu();
        }
        GameHarness.waitRaceRunning();
    }

    /** Moves the pause menu's cursor down to the item, each step awaited, and confirms it. */
    private static void choose(int item) {
        for (int at; (at = GameHarness.getInt("Menu", "itemIndex")) != item; ) {
            // Items wrap after 7, so the loop only moves down: from 4 to reach 1 it steps 5, 6, 0,
            // 1.
            int next = (at + 1) % 7;
            GameHarness.key(GameHarness.DOWN);
            // next is a new local each round so the lambda can capture it.
            GameHarness.waitFor("pause item " + next, () -> GameHarness.getInt("Menu", "itemIndex") == next);
        }
        GameHarness.key(GameHarness.FIRE);
    }

    @Test(timeout = 300000)
    public void pauseItemsWork() {
        racing();
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the pause menu", RaceSupport::paused);
        boolean sound = (Boolean) GameHarness.getStatic("Engine", "soundOn");
        boolean vibration = (Boolean) GameHarness.getStatic("Engine", "vibrationOn");
        boolean hints = (Boolean) GameHarness.getStatic("GameWorld", "hintsEnabled");
        choose(2);
        GameHarness.expect("sound toggles", !sound, "Engine", "soundOn");
        choose(3);
        GameHarness.expect("vibration toggles", !vibration, "Engine", "vibrationOn");
        choose(4);
        GameHarness.expect("hints toggle", !hints, "GameWorld", "hintsEnabled");
        choose(5);
        GameHarness.expect("help text shown", 2, "Menu", "listFlags");
        RaceSupport.shot("pause-help");
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.expect("back to the list", 1, "Menu", "listFlags");
        // choose steps down with wrap from wherever the cursor is after help to item 1.
        choose(1); // restart asks to confirm
        GameHarness.waitFor("the confirm panel", () -> GameHarness.getInt("Menu", "panelFlags") != 0);
        GameHarness.key(GameHarness.UP);
        GameHarness.expect("'Yes'", 0, "Menu", "confirmChoice");
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the race again", () -> GameHarness.getInt("Engine", "state") == 100);
        assertEquals("restarted at the countdown", 1, RaceSupport.worldInt("state"));
        // The restart sets the player's race time back to 0.
        assertEquals(0, RaceSupport.carInt(RaceSupport.player(), "raceTime"));
    }
}
