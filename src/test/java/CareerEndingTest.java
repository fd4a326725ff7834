import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Test;

/** Issue 9: winning the last career level leads to the ending, screen 400, instead of the results. */
public class CareerEndingTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 300000)
    public void winningTheLastCareerLevelShowsTheEnding() throws Exception {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        int[][] paths = (int[][]) GameHarness.getStatic("Device", "paths");
        int last = paths[paths.length - 1][0];
        int car = ((int[]) GameHarness.getStatic("Device", "indices"))[last];
        // The state a player reaches by winning the career up to its last level: all levels open.
        java.util.Arrays.fill((boolean[]) GameHarness.getStatic("Device", "levelLocked"), false);
        ((boolean[]) GameHarness.getStatic("Device", "carLocked"))[car] = false;
        GameHarness.setStatic("GameWorld", "statusCode", 0);

        GameHarness.key(GameHarness.FIRE); // Career
        GameHarness.waitPage(1);
        for (int row = 1; row < paths.length; row++) {
            int r = row;
            GameHarness.key(GameHarness.UP); // key 2/up: next row
            GameHarness.waitFor("row " + r, () -> GameHarness.getInt("Menu", "rowIndex") == r);
        }
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitRaceRunning();
        assertEquals(last, GameHarness.getInt("GameWorld", "level"));
        GameHarness.finishRace(0);
        GameHarness.waitFor("the ending (screen 400)", () -> GameHarness.getInt("Engine", "state") == 10
                && GameHarness.getInt("Menu", "screen") == 400);
        assertFalse((Boolean) GameHarness.getStatic("GameWorld", "raceFailed"));
        // The ending's slide carries menuOrder[6].
        assertEquals(6, GameHarness.getInt("Menu", "panelOffset"));
        // The red header band of the ending panel (origin 13,39).
        GameHarness.waitFor("the ending panel's red header", () -> (GameHarness.screen().getRGB(20, 41) & 0xFFFFFF) == 0xA93225);
        ImageIO.write(GameHarness.screen(), "png", new File("/tmp/end-ending.png"));

        // Any key: back to the career grid.
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the career grid (screen 0, page 1)", () -> GameHarness.getInt("Menu", "screen") == 0
                && GameHarness.getInt("Menu", "mode") == 1);
    }
}
