import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Demo mode 1: the list has two options; the text screen goes on to the game's menu, whose exit
 * item shows Demo's info screen (text 140 and the URL, scrolling as it is taller than its panel).
 */
public class DemoMode1Test {
    static final String URL = "http://example.com/a/long/path/to/the/full/version/of/the/game/so/that/the/text/is/taller/than/its/panel/on/the/small/screen/of/the/phone/and/scrolls/up/index.html";

    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    static int demoState() {
        return GameHarness.getInt("Demo", "state");
    }

    static int engineState() {
        return GameHarness.getInt("Engine", "state");
    }

    @Test(timeout = 240000)
    public void textScreenGoesOnToTheMenuWhoseExitShowsTheScrollingInfoScreen() {
        Map<String, String> props = new HashMap<>();
        props.put("ms-demoMode", "1");
        props.put("ms-demoUrl", URL);
        GameHarness.bootToIntro(props);
        assertArrayEquals(new int[] {133, 136}, (int[]) GameHarness.getStatic("Demo", "options"));

        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("Demo's option list", () -> engineState() == 30 && demoState() == 1);
        GameHarness.saveScreen("/tmp/demo-mode1-list.png");
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the text screen (Demo state 2)", () -> demoState() == 2);

        // Select on the text screen goes on to the game: Engine.showMenu(), the main menu.
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the main menu (state 10)", () -> engineState() == 10);

        // Main menu: move to the exit item (the last, 5, without up-sell), select it, answer yes:
        // demo mode shows Demo's info.
        GameHarness.cursorTo(5);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the confirm panel", () -> GameHarness.getInt("Menu", "panelFlags") == 1);
        GameHarness.key(GameHarness.UP);
        GameHarness.waitFor("'Yes'", () -> GameHarness.getInt("Menu", "confirmChoice") == 0);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("Demo's info screen via Demo.showInfo(false)",
                () -> engineState() == 30 && demoState() == 3);
        String[] lines = (String[]) GameHarness.getStatic("Demo", "textLines");
        assertTrue(Arrays.toString(lines), String.join("", lines).contains(URL));

        // Taller than its panel: the text moves up frame by frame.
        GameHarness.sleep(300);
        int offset = GameHarness.getInt("Demo", "scrollOffset");
        GameHarness.waitFor("the text scrolls", () -> GameHarness.getInt("Demo", "scrollOffset") < offset - 3);
        GameHarness.saveScreen("/tmp/demo-mode1-info.png");

        // Mode 1: the one soft key ("Exit") quits from state 3, with no platform request.
        GameHarness.key(GameHarness.SOFT_LEFT);
        GameHarness.waitFor("the MIDlet quits", GameHarness::destroyed);
        assertTrue(GameHarness.platformRequests().isEmpty());
    }
}
