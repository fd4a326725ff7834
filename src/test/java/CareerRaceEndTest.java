/*
 * Plays the first career level, forces its result with GameHarness.finishRace, and checks
 * GameWorld and Device statics on the results screen (Engine state 10, Menu screen 300). A win,
 * with no extra rival laps, must unlock the level that the career order puts next and that level's
 * car, and store the best time and speed. Going back to the grid then shows the unlock notice. The
 * next race, on the newly opened level, is lost by giving car 1 two extra laps, and the lock
 * arrays must then match a snapshot taken before it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Test;

/** Issue 9: a career race ends in the results screen; a win unlocks the next level and its car, a loss nothing. */
public class CareerRaceEndTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    /**
     * Returns a clone, so a snapshot taken before a race keeps its values while the game writes
     * the live array; the later assertArrayEquals compares that snapshot with a fresh copy.
     */
    private static int[] ints(String cls, String name) { return ((int[]) GameHarness.getStatic(cls, name)).clone(); }

    private static boolean[] flags(String name) { return ((boolean[]) GameHarness.getStatic("Device", name)).clone(); }

    private static void waitResults() {
        GameHarness.waitFor("results screen 300", () -> GameHarness.getInt("Engine", "state") == 10
                && GameHarness.getInt("Menu", "screen") == 300);
    }

    @Test(timeout = 300000)
    public void winShowsResultsAndUnlocksTheNextLevelAndCarLossUnlocksNothing() throws Exception {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        int[][] paths = (int[][]) GameHarness.getStatic("Device", "paths");
        int[] order = ints("Device", "order");
        int[] carOf = ints("Device", "indices");
        // paths[0] holds the first career level and the level after it; order maps a level to the
        // level it unlocks, and the assert below ties the two together.
        int first = paths[0][0], next = paths[0][1];
        assertEquals("the career order unlocks paths[0][1] after paths[0][0]", next, order[first]);
        // Both the next level and its car must be locked before the win, so the asserts after the
        // race show that the win changed them.
        assertTrue(flags("levelLocked")[next]);
        assertTrue(flags("carLocked")[carOf[next]]);

        GameHarness.key(GameHarness.FIRE); // Career
        GameHarness.waitPage(1);
        GameHarness.key(GameHarness.FIRE); // first level
        Object world = GameHarness.waitRaceRunning();
        assertEquals(first, GameHarness.getInt("GameWorld", "level"));
        // The && reads speedSamples first, so the division runs only when the count is above zero;
        // for example, a sum of 30 over 10 samples gives 3, which passes.
        GameHarness.waitFor("the car speeds up by itself (average speed above 0)", () -> RaceSupport.worldInt("speedSamples") > 0
                && RaceSupport.worldInt("speedSum") / RaceSupport.worldInt("speedSamples") > 0);
        // With 0 rival laps car 1 is left alone, so only the player reaches lapCount+1 laps and
        // finishes first.
        GameHarness.finishRace(0);
        waitResults();

        Object player = GameHarness.getField(world, "playerCar");
        assertFalse((Boolean) GameHarness.getStatic("GameWorld", "raceFailed"));
        assertEquals(1, GameHarness.getInt("GameWorld", "finalPosition"));
        assertEquals(GameHarness.getField(player, "raceTime"), GameHarness.getStatic("GameWorld", "finalTime"));
        assertTrue(GameHarness.getInt("GameWorld", "averageSpeed") > 0);
        // Win: the next level and its car are unlocked and marked new; best time and speed kept.
        assertFalse(flags("levelLocked")[next]);
        assertFalse(flags("carLocked")[carOf[next]]);
        assertFalse(flags("levelOpened")[next]);
        assertEquals(8, GameHarness.getInt("GameWorld", "statusCode"));
        assertEquals(GameHarness.getInt("GameWorld", "finalTime"), ints("Device", "bestTimes")[first]);
        assertEquals(GameHarness.getInt("GameWorld", "averageSpeed"), ints("Device", "bestSpeeds")[first]);

        // The results panel (0xA49E93) with its red strip (0xA93225) is on screen.
        GameHarness.waitFor("the results panel with its red strip", () -> {
            BufferedImage shot = GameHarness.screen();
            // Samples two pixels at x 20: 20 rows below 69 for the panel colour and 13 rows below
            // it for the red strip.
            return (shot.getRGB(20, 69 + 20) & 0xFFFFFF) == 0xA49E93 && (shot.getRGB(20, 69 + 13) & 0xFFFFFF) == 0xA93225;
        });
        ImageIO.write(GameHarness.screen(), "png", new File("/tmp/end-career-results.png"));

        // Next: back on the career grid with the cursor on the unlocked level, and the unlock
        // notice (slide text menuOrder[4]) comes up and leaves by itself.
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the career grid (screen 0, page 1) with the unlock notice", () -> GameHarness.getInt("Menu", "screen") == 0
                && GameHarness.getInt("Menu", "mode") == 1 && GameHarness.getInt("Menu", "blinkState") == 1);
        // The cursor sits on the unlocked level's cell, so the next fire starts that level.
        assertEquals(1, GameHarness.getInt("Menu", "currentIndex"));
        assertEquals(4, GameHarness.getInt("Menu", "panelOffset"));
        GameHarness.waitFor("the unlock notice to leave", () -> GameHarness.getInt("Menu", "blinkState") == 0);

        // The unlocked level, lost: nothing more is unlocked.
        boolean[] lockedBefore = flags("levelLocked"), carsBefore = flags("carLocked");
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitRaceRunning();
        assertEquals(next, GameHarness.getInt("GameWorld", "level"));
        // Car 1 gets lapCount+2 laps against the player's lapCount+1, so it is ahead and the
        // player finishes second.
        GameHarness.finishRace(2);
        waitResults();
        assertTrue((Boolean) GameHarness.getStatic("GameWorld", "raceFailed"));
        assertEquals(2, GameHarness.getInt("GameWorld", "finalPosition"));
        assertArrayEquals(lockedBefore, flags("levelLocked"));
        assertArrayEquals(carsBefore, flags("carLocked"));
        assertEquals(8, GameHarness.getInt("GameWorld", "statusCode"));
    }
}
