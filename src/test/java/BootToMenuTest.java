import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

public class BootToMenuTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 60000)
    public void bootReachesTheMainMenu() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
    }
}
