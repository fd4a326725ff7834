/*
 * Boots the game with the multi-language parameter on, waits for the engine's language list and
 * checks its two names and that they are drawn. It then moves the selection to the second entry
 * and confirms it, and checks that the string table now holds that language's texts. Engine state
 * 7 is the list and state 6 the sound question that follows it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;

public class LanguageChoiceTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    /** With ms-multiLang=1 the boot lists multi.dat's languages first; the chosen file's strings are used. */
    @Test(timeout = 120000)
    public void languageChoiceLoadsTheChosenStrings() {
        GameHarness.start(Collections.singletonMap("ms-multiLang", "1"));
        // Every later step reads engine fields, so nothing is read until the boot has reached the
        // list.
        GameHarness.waitFor("the language list (state 7)", () -> GameHarness.getInt("Engine", "state") == 7);
        Object engine = GameHarness.getStatic("Engine", "instance");
        assertArrayEquals(new String[] {"English", "Deutsch"}, (String[]) GameHarness.getField(engine, "langNames"));
        // Both pixel counts must pass their thresholds in their screen areas, so the down key
        // below reaches a list that is already on screen.
        GameHarness.waitFor("the language names drawn", () -> GameHarness.countPixels(0x7E7D7B, 0, 70, 176, 60) > 1000
                && GameHarness.countPixels(0xFFFFFF, 40, 70, 96, 60) > 20);
        GameHarness.key(GameHarness.DOWN);
        // One down press moves the index from 0 to 1; waiting for it keeps the fire press from
        // confirming the first language.
        GameHarness.waitFor("Deutsch chosen", () -> ((Number) GameHarness.getField(engine, "selectedIndex")).intValue() == 1);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the sound question (state 6)", () -> GameHarness.getInt("Engine", "state") == 6);
        String[] strings = (String[]) GameHarness.getStatic("Engine", "strings");
        assertEquals("Ton einschalten?", strings[2]);
        assertEquals("Ja", strings[109]);
        assertEquals("0", strings[0]);
    }
}
