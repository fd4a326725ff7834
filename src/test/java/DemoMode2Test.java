/*
 * Boots with demo mode 2 and a URL, then drives Demo's screens by key, waiting on Demo.state after
 * each key. Fire on the intro opens the list (state 1). Down and fire on the second option open
 * the text screen (state 2), and the right soft key goes back to the list. The third option opens
 * the info screen (state 3), whose left soft key must pass the URL to platformRequest and then end
 * the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

/** Demo mode 2 (ms-demoMode 2 with ms-demoUrl): the intro leads to Demo's list of three options. */
public class DemoMode2Test {
    static final String URL = "http://example.com/full-game";

    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    static int demoState() {
        return GameHarness.getInt("Demo", "state");
    }

    @Test(timeout = 240000)
    public void introLeadsToTheListWhoseChoicesReachTheirScreensAndTheInfoSoftKeyOpensTheUrl() {
        Map<String, String> props = new HashMap<>();
        props.put("ms-demoMode", "2");
        props.put("ms-demoUrl", URL);
        GameHarness.bootToIntro(props);
        // loadDemo at boot: options "buy" 132, "play" 133, "exit" 136, and demo.png from the pack.
        assertArrayEquals(new int[] {132, 133, 136}, (int[]) GameHarness.getStatic("Demo", "options"));
        assertNotNull("demo.png loaded", GameHarness.getStatic("Demo", "image"));

        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("Demo's option list (state 30, Demo state 1)",
                () -> GameHarness.getInt("Engine", "state") == 30 && demoState() == 1);
        GameHarness.saveScreen("/tmp/demo-mode2-list.png");

        GameHarness.key(GameHarness.DOWN);
        // Each move is awaited on Demo.selection, so the following fire picks the intended option
        // rather than the previous one.
        GameHarness.waitFor("the second option", () -> GameHarness.getInt("Demo", "selection") == 1);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the text screen (Demo state 2)", () -> demoState() == 2);
        GameHarness.saveScreen("/tmp/demo-mode2-text.png");
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("back to the list", () -> demoState() == 1);

        GameHarness.key(GameHarness.DOWN);
        GameHarness.waitFor("the third option", () -> GameHarness.getInt("Demo", "selection") == 2);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the info screen (Demo state 3)", () -> demoState() == 3);
        GameHarness.saveScreen("/tmp/demo-mode2-info.png");
        // An empty request list here shows that the URL seen afterwards can come only from the
        // info screen's soft key, not from opening the list or the screens before it.
        assertTrue(GameHarness.platformRequests().isEmpty());

        // The info screen's left soft key ("Buy") opens the URL through platformRequest, then quits.
        GameHarness.key(GameHarness.SOFT_LEFT);
        GameHarness.waitFor("platformRequest with the URL", () -> GameHarness.platformRequests().contains(URL));
        GameHarness.waitFor("the MIDlet quits", GameHarness::destroyed);
    }
}
