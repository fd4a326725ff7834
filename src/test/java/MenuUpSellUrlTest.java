/*
 * Boots to the main menu with up-sell mode 2 and a URL, selects item 5 and checks that the URL is
 * the only platform request made.
 */
import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

/** With ms-upSell=2 the up-sell item of the main grid opens ms-upSellUrl through platformRequest. */
public class MenuUpSellUrlTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    @Test(timeout = 180000)
    public void upSellOpensItsUrl() {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("ms-upSell", "2");
        p.put("ms-upSellUrl", "http://example.com/more");
        GameHarness.bootToMenu(p);
        GameHarness.cursorTo(5); // up-sell
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("platformRequest", () -> !GameHarness.platformRequests().isEmpty());
        // The list's text form must show exactly one entry, the URL, so a second request would
        // also fail this check.
        assertEquals("[http://example.com/more]", GameHarness.platformRequests().toString());
    }
}
