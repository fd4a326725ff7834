import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

/** Engine's held-key bits steer (4/7 left, 6/9 right) and brake (down) the player's car. */
public class RaceControlsTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    /** Change of the player's lateral offset on the road while the key is held. */
    private static int steer(int key, long ms) {
        Object player = RaceSupport.player();
        GameHarness.sleep(800); // the swing from the previous key dies down
        int before = RaceSupport.carInt(player, "speed");
        GameHarness.key(key, ms, 60);
        return RaceSupport.carInt(player, "speed") - before;
    }

    @Test(timeout = 180000)
    public void keysSteerAndBrake() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        RaceSupport.startCareerFromMenu();
        GameHarness.waitRaceRunning();
        GameHarness.sleep(1500);
        // Compared in pairs, so that a bend's own pull on the car counts on both sides.
        int left = steer(GameHarness.num(4), 400);
        int right = steer(GameHarness.num(6), 400);
        int way = Integer.signum(right - left);
        assertTrue("4 and 6 steer opposite ways: " + left + " / " + right, way != 0);
        int seven = steer(GameHarness.num(7), 400);
        int nine = steer(GameHarness.num(9), 400);
        assertTrue("7 and 9 steer as 4 and 6: " + seven + " / " + nine, Integer.signum(nine - seven) == way);
        int arrowLeft = steer(GameHarness.LEFT, 400);
        int arrowRight = steer(GameHarness.RIGHT, 400);
        assertTrue("the arrows steer as 4 and 6: " + arrowLeft + " / " + arrowRight, Integer.signum(arrowRight - arrowLeft) == way);
        Object player = RaceSupport.player();
        int speed = RaceSupport.carInt(player, "speed2");
        GameHarness.press(GameHarness.DOWN);
        GameHarness.waitFor("down brakes from " + speed, () -> RaceSupport.carInt(player, "speed2") < speed);
        int braked = RaceSupport.carInt(player, "speed2");
        GameHarness.release(GameHarness.DOWN);
        GameHarness.waitFor("accelerates again from " + braked, () -> RaceSupport.carInt(player, "speed2") > braked);
    }
}
