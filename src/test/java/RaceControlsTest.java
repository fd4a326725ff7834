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
        int before = RaceSupport.carInt(player, "speed");
        GameHarness.key(key, ms, 60);
        return RaceSupport.carInt(player, "speed") - before;
    }

    @Test(timeout = 60000)
    public void keysSteerAndBrake() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        RaceSupport.startCareerFromMenu();
        RaceSupport.waitRacing(12000);
        GameHarness.sleep(1500);
        int left = steer(GameHarness.num(4), 400);
        int right = steer(GameHarness.num(6), 400);
        assertTrue("4 and 6 steer opposite ways: " + left + " / " + right, left != 0 && right != 0 && (left < 0) != (right < 0));
        int seven = steer(GameHarness.num(7), 400);
        int nine = steer(GameHarness.num(9), 400);
        int arrow = steer(GameHarness.LEFT, 400);
        assertTrue("7 steers like 4", Integer.signum(seven) == Integer.signum(left));
        assertTrue("9 steers like 6", Integer.signum(nine) == Integer.signum(right));
        assertTrue("left arrow steers like 4", Integer.signum(arrow) == Integer.signum(left));
        Object player = RaceSupport.player();
        int speed = RaceSupport.carInt(player, "speed2");
        GameHarness.press(GameHarness.DOWN);
        GameHarness.sleep(600);
        int braked = RaceSupport.carInt(player, "speed2");
        GameHarness.release(GameHarness.DOWN);
        assertTrue("down brakes: " + speed + " -> " + braked, braked < speed);
        GameHarness.sleep(600);
        assertTrue("accelerates again", RaceSupport.carInt(player, "speed2") > braked);
    }
}
