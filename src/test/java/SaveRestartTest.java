/*
 * Finishes the first career level, snapshots the Device progress arrays and GameWorld.statusCode,
 * then restarts the game through GameHarness.restartToMenu, where RMS survives but statics start
 * fresh. Every reloaded value must equal its snapshot. The career grid then has to offer the level
 * that the finished race unlocked, and confirming it must start that level's race.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Test;

/** Issue 9: progress is saved to RMS "dirt" when the MIDlet is destroyed and read back at the next start. */
public class SaveRestartTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    /**
     * Clones the named Device array so that later writes by the game or by the reload cannot alter
     * the snapshot; anything that is not an int[] is cast to boolean[], so only those two array
     * types may be named.
     */
    private static Object copy(String name) {
        Object a = GameHarness.getStatic("Device", name);
        return a instanceof int[] ? ((int[]) a).clone() : ((boolean[]) a).clone();
    }

    @Test(timeout = 300000)
    public void progressSavedOnDestroyIsLoadedAtTheNextStart() throws Exception {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        int[][] paths = (int[][]) GameHarness.getStatic("Device", "paths");
        // The level that path 0 lists after its first level; finishRace(0) on the first level must
        // unlock it, as the levelLocked check below requires.
        int next = paths[0][1];
        GameHarness.key(GameHarness.FIRE); // Career
        GameHarness.waitPage(1);
        GameHarness.key(GameHarness.FIRE); // first level
        GameHarness.waitRaceRunning();
        GameHarness.sleep(1000);
        GameHarness.finishRace(0);
        GameHarness.waitFor("results screen 300", () -> GameHarness.getInt("Menu", "screen") == 300);
        assertFalse(((boolean[]) GameHarness.getStatic("Device", "levelLocked"))[next]);
        Object cars = copy("carLocked"), levels = copy("levelLocked"), opened = copy("levelOpened"), times = copy("bestTimes"), speeds = copy("bestSpeeds");
        int locked = GameHarness.getInt("GameWorld", "statusCode");

        // Quit (destroyApp saves) and start again: fresh statics, the same RMS.
        GameHarness.restartToMenu();
        assertArrayEquals((boolean[]) cars, (boolean[]) copy("carLocked"));
        assertArrayEquals((boolean[]) levels, (boolean[]) copy("levelLocked"));
        assertArrayEquals((boolean[]) opened, (boolean[]) copy("levelOpened"));
        assertArrayEquals((int[]) times, (int[]) copy("bestTimes"));
        assertArrayEquals((int[]) speeds, (int[]) copy("bestSpeeds"));
        assertEquals(locked, GameHarness.getInt("GameWorld", "statusCode"));

        // The level grid offers the unlocked level: its race starts.
        GameHarness.key(GameHarness.FIRE); // Career
        GameHarness.waitPage(1);
        // Grid cursor position 1 is taken to be that next level, which the final level assertion
        // confirms.
        GameHarness.cursorTo(1);
        ImageIO.write(GameHarness.screen(), "png", new File("/tmp/end-restart-grid.png"));
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitRaceRunning();
        assertEquals(next, GameHarness.getInt("GameWorld", "level"));
    }
}
