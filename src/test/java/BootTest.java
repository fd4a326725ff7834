import static org.junit.Assert.assertNotNull;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BootTest {
    @BeforeClass
    public static void boot() {
        GameHarness.start(Collections.<String, String>emptyMap());
    }

    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 120000)
    public void mainBuildsEngineAndEnginesLoopRuns() {
        GameHarness.waitFor("Engine.instance set by Main's constructor",
                () -> GameHarness.getStatic("Engine", "instance") != null);
        Object engine = GameHarness.getStatic("Engine", "instance");
        assertNotNull(engine);
        GameHarness.waitFor("Engine.run started (Engine.state leaves -1)",
                () -> GameHarness.getInt("Engine", "state") != -1);
        // lastFrameTime is set by every pass of the loop, before the state switch (whose faults
        // the loop swallows), so it shows that the loop keeps running.
        long t0 = ((Number) GameHarness.getField(engine, "lastFrameTime")).longValue();
        GameHarness.waitFor("Engine loop keeps running (lastFrameTime advances)",
                () -> ((Number) GameHarness.getField(engine, "lastFrameTime")).longValue() > t0);
        GameHarness.waitFor("Engine.running", () -> (Boolean) GameHarness.getStatic("Engine", "running"));
    }
}
