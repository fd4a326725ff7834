import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

/** Each way the menu starts a race loads the mode's own rules: quick, custom, time trial, elimination, duel. */
public class RaceModesTest {
    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    /** The fields a menu page sets before its start path (Menu pages 2, 7 and 19-21). */
    private static Map<String, Object> race(int gameType, int raceMode, int level, int car, int menuSlot) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("gameType", gameType);
        f.put("raceMode", raceMode);
        f.put("round", 0);
        f.put("level", level);
        f.put("sceneryType", ((int[]) GameHarness.getStatic("Device", "stepsR"))[level]);
        f.put("carIndex", car);
        f.put("menuSlot", menuSlot);
        return f;
    }

    private static int table(String name, int i) { return ((int[]) GameHarness.getStatic("Device", name))[i]; }

    private static void assertLoaded(int cars, int laps) {
        assertEquals(100, GameHarness.getInt("Engine", "state"));
        assertEquals("countdown", 1, RaceSupport.worldInt("state"));
        assertEquals("cars", cars, RaceSupport.cars().length);
        assertEquals("laps", laps, RaceSupport.worldInt("lapCount"));
    }

    @Test(timeout = 180000)
    public void eachModeLoadsItsRules() {
        GameHarness.bootToMenu(Collections.<String, String>emptyMap());
        // quick race (page 2): a random open level with three opponents over three laps
        RaceSupport.startRace(race(1, 5, 3, 3, 0));
        assertLoaded(4, 3);
        assertEquals(3, RaceSupport.carInt(RaceSupport.player(), "carIndex"));
        // custom race (page 7): hardest difficulty scales the opponents' top speed by 20/22
        RaceSupport.startRace(race(2, 5, table("triE", 1), table("octetF", 1), 2));
        assertLoaded(4, 3);
        Object rival = RaceSupport.cars()[1];
        int own = 12288 * table("rates", RaceSupport.carInt(rival, "carIndex")) / 200;
        assertEquals(own * 20 / 22, RaceSupport.carInt(rival, "topSpeed"));
        // elimination series (page 20): four cars, all running
        RaceSupport.startRace(race(3, 2, table("triK", 0), table("smallX", 0), 0));
        assertLoaded(4, 3);
        for (Object car : RaceSupport.cars()) assertTrue((Boolean) GameHarness.getField(car, "running"));
        // duel series (page 21): one rival of the round, started a lap ahead of the grid
        RaceSupport.startRace(race(3, 1, table("triJ", 0), table("smallY", 0), 0));
        assertLoaded(2, 3);
        assertEquals(table("smallZ", 0), RaceSupport.carInt(RaceSupport.cars()[1], "carIndex"));
        assertEquals(1, RaceSupport.carInt(RaceSupport.cars()[1], "lapCount"));
        // time trial series (page 19): alone, one lap, the first checkpoint's time, counting down
        RaceSupport.startRace(race(3, 0, table("triI", 0), table("smallW", 0), 0));
        assertLoaded(1, 1);
        int[][] times = (int[][]) GameHarness.getStatic("Device", "tableF");
        assertEquals(times[0][0], GameHarness.getInt("GameWorld", "timeLeft"));
        assertEquals(0, GameHarness.getInt("GameWorld", "checkpoint"));
        GameHarness.key(GameHarness.FIRE); // skips the intro, as the race allows
        GameHarness.waitRaceRunning();
        GameHarness.waitFor("time runs down", () -> GameHarness.getInt("GameWorld", "timeLeft") < times[0][0]);
        RaceSupport.shot("timetrial");
    }
}
