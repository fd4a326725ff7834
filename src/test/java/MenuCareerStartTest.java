import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

/** An open level of the career grid starts its race: Menu fills GameWorld and Engine.startGame runs. */
public class MenuCareerStartTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 60000)
    public void anOpenCareerLevelStartsItsRace() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("career grid", () -> GameHarness.getInt("Menu", "mode") == 1
                && !(Boolean) GameHarness.getStatic("Menu", "inSubMenu"), 5000);
        assertEquals("[]", GameHarness.errors().toString());
        int firstLevel = ((int[][]) GameHarness.getStatic("Device", "paths"))[0][0];
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("Engine.startGame (state 100)", () -> GameHarness.getInt("Engine", "state") == 100, 10000);
        assertEquals(firstLevel, GameHarness.getInt("GameWorld", "level"));
        assertEquals(0, GameHarness.getInt("GameWorld", "gameType"));
        assertEquals(((int[]) GameHarness.getStatic("Device", "indices"))[firstLevel], GameHarness.getInt("GameWorld", "carIndex"));
    }
}
