/*
 * Tests run in name order a to e on one game booted with sound on, and each relies on the state
 * the previous one leaves. The menu music must be playing, a pause must close its player and start
 * a new one, and the options page's sound switch must close and restore it. Vibration must reach
 * MicroEmulator's device only while switched on. A quick race's countdown must play track 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Sound through MMAPI (MicroEmulator's players; with no audio device they are still created,
 * started and closed), and vibration. One boot with sound switched on at the boot question.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    @BeforeClass
    public static void boot() {
        GameHarness.bootToMenuWithSound(Collections.<String, String>emptyMap());
    }

    @AfterClass
    public static void shutdown() {
        GameHarness.stop();
    }

    /**
     * DeviceSound.currentPlayer; it is null with sound switched off, as the options test asserts.
     */
    private static Player player() {
        return (Player) GameHarness.getStatic("DeviceSound", "currentPlayer");
    }

    /**
     * Succeeds once a player exists, is STARTED and currentTrack equals track; player() is read
     * anew on each poll because the game replaces players.
     */
    private static void waitForTrack(String what, int track) {
        GameHarness.waitFor(what, () -> player() != null && player().getState() == Player.STARTED
                && GameHarness.getInt("DeviceSound", "currentTrack") == track);
    }

    @Test(timeout = 60000)
    public void a_menuMusicStartsAfterTheBoot() {
        waitForTrack("the menu music (track 0) started", 0);
        assertEquals("audio/midi", player().getContentType());
    }

    @Test(timeout = 60000)
    public void b_menuMusicResumesAfterAPause() throws Exception {
        // The old player is kept: pauseApp must close it, and a different player must start the
        // menu music again.
        Player before = player();
        MIDletBridge.getMIDletAccess(GameHarness.midlet()).pauseApp();
        GameHarness.waitFor("a new menu music player", () -> player() != before);
        waitForTrack("the menu music started again (Engine's soundAction(2) retry)", 0);
        assertEquals(Player.CLOSED, before.getState());
    }

    @Test(timeout = 180000)
    public void c_soundSwitchOnTheOptionsPageSilencesAndRestores() {
        // Main menu entry 2 opens page 3, whose LEFT key toggles Engine.soundOn.
        GameHarness.cursorTo(2);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(3);
        GameHarness.waitFor("the menu music's player", () -> player() != null);
        Player before = player();
        GameHarness.key(GameHarness.LEFT);
        GameHarness.waitFor("sound switched off", () -> !(Boolean) GameHarness.getStatic("Engine", "soundOn"));
        assertNull(player());
        assertEquals(Player.CLOSED, before.getState());
        GameHarness.key(GameHarness.LEFT);
        waitForTrack("sound switched on: the menu music again", 0);
        // Back to page 0, the page the countdown test waits for.
        GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.waitPage(0);
    }

    @Test(timeout = 10000)
    public void d_vibrationIsAskedForOnlyWhenOn() throws Exception {
        // Replaces MicroEmulator's static DeviceFactory.device with a Proxy that records each
        // vibrate argument and passes every call on to the real device; the finally block restores
        // the real one for the game and later tests.
        Field f = DeviceFactory.class.getDeclaredField("device");
        f.setAccessible(true);
        Device real = (Device) f.get(null);
        List<Object> calls = Collections.synchronizedList(new ArrayList<>());
        f.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class}, (p, m, a) -> {
            if (m.getName().equals("vibrate")) calls.add(a[0]);
            return m.invoke(real, a);
        }));
        try {
            // vibrate2(500) must reach the device only while vibrationOn is true, and then as
            // vibrate(300), not the 500 passed in.
            GameHarness.setStatic("Engine", "vibrationOn", false);
            GameHarness.callStatic("Device", "vibrate2", 500);
            assertEquals(Collections.emptyList(), calls);
            GameHarness.setStatic("Engine", "vibrationOn", true);
            GameHarness.callStatic("Device", "vibrate2", 500);
            assertEquals(Arrays.asList((Object) 300), calls);
        } finally {
            f.set(null, real);
        }
    }

    /** A quick race from the modes page: the start lights' countdown beeps (track 2) play. */
    @Test(timeout = 180000)
    public void e_raceCountdownBeepPlays() {
        // Relies on the options test having returned to page 0; entry 1 opens page 2, whose first
        // entry starts a race.
        GameHarness.waitPage(0);
        GameHarness.cursorTo(1);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(2);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the race (state 100)", () -> GameHarness.getInt("Engine", "state") == 100);
        // Once the race state is reached, the start lights' countdown must play track 2 as MIDI.
        waitForTrack("a countdown beep (track 2) playing", 2);
        assertEquals("audio/midi", player().getContentType());
    }
}
