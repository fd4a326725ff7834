import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;

/**
 * Runs a MIDlet inside this JVM through MicroEmulator's headless launcher (default MIDlet class
 * loader, so MIDlet classes are instrumented and resources come from the class path as on a phone;
 * RMS in memory). One MIDlet per JVM: surefire forks a fresh JVM per test class.
 */
public final class GameHarness {
    // Key codes of MicroEmulator's default device (ButtonDetaultDeviceKeyCodes).
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, CLEAR = -8, STAR = 42, POUND = 35;
    /** KEY_NUM0..KEY_NUM9 are '0'..'9' (48..57). */
    public static int num(int digit) { return '0' + digit; }

    private static MIDlet midlet;
    private static MIDletAccess access;
    private static Common common;
    private static volatile boolean destroyed;
    private static final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

    /** How long a wait on the game's own progress may take: room for a slow or busy machine
     *  (the first MIDI player, a loaded CI host). */
    public static final long WAIT = 20000;

    private GameHarness() {}

    /** True if the class is on the class path (e.g. "Main" once the program compiles). */
    public static boolean available(String className) {
        return GameHarness.class.getClassLoader().getResource(className.replace('.', '/') + ".class") != null;
    }

    public static void start(Map<String, String> jadProps) { start("Main", jadProps); }

    /** Starts the MIDlet class with the given JAD properties and waits until it is current. */
    public static synchronized void start(String midletClass, Map<String, String> jadProps) {
        if (midlet != null) throw new IllegalStateException("one MIDlet per JVM (fork per test class)");
        System.setProperty("java.awt.headless", "true");
        Logger.addAppender(e -> {
            if (e.getLevel() >= LoggingEvent.ERROR || e.getThrowable() != null)
                errors.add(e.getMessage() + (e.getThrowable() != null ? ": " + e.getThrowable() : ""));
        });
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> {
            errors.add("uncaught in " + t.getName() + ": " + ex);
            ex.printStackTrace();
        });
        try {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("MIDlet-Name", "test");
            p.put("MIDlet-Vendor", "test");
            p.put("MIDlet-Version", "1.0.0");
            if (jadProps != null) p.putAll(jadProps);
            File jad = File.createTempFile("harness", ".jad");
            jad.deleteOnExit();
            try (Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8")) {
                for (Map.Entry<String, String> e : p.entrySet()) w.write(e.getKey() + ": " + e.getValue() + "\n");
            }
            // What Headless.main does, with the MicroEmulator wrapped so platformRequest/notifyDestroyed are seen.
            Headless headless = new Headless();
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            common = (Common) f.get(headless);
            MIDletBridge.setMicroEmulator(spy(common));
            List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory",
                    "--propertiesjad", jad.getAbsolutePath(), midletClass));
            common.initParams(args, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            common.initMIDlet(true);
        } catch (Exception e) {
            throw new AssertionError("cannot start " + midletClass + ": " + e, e);
        }
        waitFor("MIDlet " + midletClass + " started", () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m.getClass().getName().equals(midletClass)) {
                access = MIDletBridge.getMIDletAccess(m);
                midlet = m;
            }
            return midlet != null;
        });
        if (midlet.getClass().getClassLoader() == GameHarness.class.getClassLoader())
            throw new AssertionError("MIDlet loaded by the system class loader, not MicroEmulator's");
    }

    private static MicroEmulator spy(final MicroEmulator real) {
        InvocationHandler h = (proxy, m, a) -> {
            if (m.getName().equals("platformRequest")) urls.add((String) a[0]);
            if (m.getName().equals("notifyDestroyed")) destroyed = true;
            try {
                return m.invoke(real, a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return (MicroEmulator) Proxy.newProxyInstance(GameHarness.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, h);
    }

    public static MIDlet midlet() { return midlet; }

    /** The MIDlet class loader: program classes (and their statics) live here. */
    public static ClassLoader loader() { return midlet.getClass().getClassLoader(); }

    /** URLs passed to MIDlet.platformRequest, in order. */
    public static List<String> platformRequests() { return new ArrayList<>(urls); }

    /** True once the MIDlet called notifyDestroyed(). */
    public static boolean destroyed() { return destroyed; }

    /** Errors logged by MicroEmulator, exceptions that ended a MIDlet thread, uncaught exceptions.
     *  (The game's own try/catch blocks swallow most faults: those never show up here.) */
    public static List<String> errors() { return new ArrayList<>(errors); }

    /** Key down/up as the device does it: sets GameCanvas key states and queues keyPressed/keyReleased.
     *  Ignored once the MIDlet has ended. */
    public static void press(int code) { key(code, true); }

    public static void release(int code) { key(code, false); }

    private static void key(int code, boolean down) {
        DisplayAccess d = access.getDisplayAccess();
        if (d == null && !destroyed) throw new AssertionError("MIDlet has no Display yet");
        if (d == null) return;
        if (down) d.keyPressed(code);
        else d.keyReleased(code);
    }

    /** Press, hold holdMs, release, then wait afterMs (so the game loop sees the key). */
    public static void key(int code, long holdMs, long afterMs) {
        press(code);
        sleep(holdMs);
        release(code);
        sleep(afterMs);
    }

    public static void key(int code) { key(code, 100, 150); }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Keyrepeat event (the device sends these while a key is held; press() doesn't). */
    public static void repeat(int code) {
        DisplayAccess d = access.getDisplayAccess();
        if (d != null) d.keyRepeated(code);
    }

    /** Copy of the last painted screen (full device display, 176x220 on the default device). */
    public static BufferedImage screen() {
        EmulatorContext ctx = (EmulatorContext) reflect("context", () -> field(Common.class, "emulatorContext").get(common));
        J2SEMutableImage img = (J2SEMutableImage) ctx.getDisplayComponent().getDisplayImage();
        if (img == null) return null;
        BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(img.getImage(), 0, 0, null);
        return copy;
    }

    /** Polls cond every 20 ms; fails with the message (and logged errors) after WAIT ms. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + WAIT;
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (cond.getAsBoolean()) return;
            } catch (RuntimeException e) {
                last = e;
            }
            sleep(20);
        }
        throw new AssertionError("timeout " + WAIT + " ms waiting for: " + what
                + (last != null ? "; last exception: " + last : "") + "; errors: " + errors);
    }

    public static Class<?> cls(String name) {
        try {
            return Class.forName(name, false, loader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no class " + name + " in the MIDlet class loader", e);
        }
    }

    private static Field field(String cls, String name) { return field(cls(cls), name); }

    private static Field field(Class<?> start, String name) {
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new AssertionError("no field " + start.getName() + "." + name);
    }

    private interface Reflective { Object run() throws ReflectiveOperationException; }

    private static Object reflect(String what, Reflective r) {
        try {
            return r.run();
        } catch (InvocationTargetException e) {
            throw new AssertionError(what + " threw " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(what + ": " + e, e);
        }
    }

    /** Static field of a program class (as loaded by the MIDlet class loader). */
    public static Object getStatic(String cls, String name) {
        return reflect(cls + "." + name, () -> field(cls, name).get(null));
    }

    public static int getInt(String cls, String name) { return ((Number) getStatic(cls, name)).intValue(); }

    public static void setStatic(String cls, String name, Object value) {
        reflect(cls + "." + name, () -> { field(cls, name).set(null, value); return null; });
    }

    /** Instance field (also private/inherited) of a program object, e.g. getField(getStatic("Engine", "instance"), "stateTimer"). */
    public static Object getField(Object obj, String name) {
        return reflect(name, () -> field(obj.getClass(), name).get(obj));
    }

    /** Calls a static method on the CALLING thread (first match by name and argument count). */
    public static Object callStatic(String cls, String name, Object... args) {
        for (Method m : cls(cls).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return reflect(cls + "." + name, () -> m.invoke(null, args));
            }
        }
        throw new AssertionError("no method " + cls + "." + name + "/" + args.length);
    }

    /** Ends the MIDlet as the platform would (destroyApp(true)) unless it already ended itself. */
    public static void stop() {
        if (midlet == null || destroyed) return;
        try {
            access.destroyApp(true);
        } catch (Exception e) {
            errors.add("destroyApp: " + e);
        }
    }

    /** Starts Main and answers the boot screens as a new user would, until the main menu (state 10). */
    public static void bootToMenu(Map<String, String> jadProps) {
        start(jadProps);
        answerBoot(false, 10);
    }

    /** As bootToMenu, but answers the sound question with Yes (up, then fire), so sound is on. */
    public static void bootToMenuWithSound(Map<String, String> jadProps) {
        start(jadProps);
        answerBoot(true, 10);
    }

    /** Starts Main and answers the boot screens as bootToMenu does, until the intro screen (state 2). */
    public static void bootToIntro(Map<String, String> jadProps) {
        start(jadProps);
        answerBoot(false, 2);
    }

    /** restart(), then the boot screens up to the main menu as in bootToMenu. */
    public static void restartToMenu() {
        restart();
        answerBoot(false, 10);
    }

    /** Answers the sound question (Yes or No), then passes each boot screen with its key (fire
     *  answers and goes on, the left soft key skips a brand screen) until Engine.state is target;
     *  each key's screen change is awaited, so no key lands on the next screen. */
    private static void answerBoot(boolean sound, int target) {
        waitFor("the sound question (state 6)", () -> getInt("Engine", "state") == 6);
        if (sound) {
            key(UP);
            waitFor("Yes chosen", () -> ((Number) getField(getStatic("Engine", "instance"), "selectedIndex")).intValue() == 0);
        }
        while (getInt("Engine", "state") != target) {
            int state = getInt("Engine", "state");
            key(state == 5 || state == 8 ? SOFT_LEFT : FIRE);
            waitFor("the boot screen " + state + " left", () -> getInt("Engine", "state") != state);
        }
    }

    /** Waits until the static equals the value (the game handles one key per frame). */
    public static void expect(String what, Object value, String cls, String field) {
        waitFor(what + ": " + cls + "." + field + " == " + value, () -> value.equals(getStatic(cls, field)));
    }

    /** True while a Menu page slides in or out. */
    public static boolean sliding() { return (Boolean) getStatic("Menu", "inSubMenu"); }

    /** Waits until Menu page `page` is shown and its slide has ended. */
    public static void waitPage(int page) {
        waitFor("page " + page, () -> getInt("Menu", "mode") == page && !sliding());
        sleep(200);
    }

    /** Moves Menu's cursor (currentIndex) to index with the arrows, one step at a time, each awaited. */
    public static void cursorTo(int index) {
        for (int at; (at = getInt("Menu", "currentIndex")) != index; ) {
            int next = at < index ? at + 1 : at - 1;
            key(at < index ? RIGHT : LEFT);
            waitFor("cursor on " + next, () -> getInt("Menu", "currentIndex") == next);
        }
    }

    /** Saves the last painted screen as a PNG (for a look at what a test reached). */
    public static void saveScreen(String path) {
        sleep(200);
        try {
            javax.imageio.ImageIO.write(screen(), "png", new File(path));
        } catch (java.io.IOException e) {
            throw new AssertionError("cannot save " + path + ": " + e, e);
        }
    }

    /** Pixels of the given RGB colour (low 24 bits) in a rectangle of the last painted screen. */
    public static int countPixels(int rgb, int x, int y, int w, int h) {
        BufferedImage img = screen();
        int n = 0;
        for (int j = y; j < y + h && img != null; j++)
            for (int i = x; i < x + w; i++)
                if ((img.getRGB(i, j) & 0xFFFFFF) == rgb) n++;
        return n;
    }

    /** Ends the MIDlet (destroyApp(true), as the platform does on exit) and starts it again in this
     *  JVM: a fresh MIDlet class loader (fresh statics), the same in-memory RMS. */
    public static synchronized void restart() {
        MIDlet old = midlet;
        stop();
        // The game's loop ends on destroyApp and calls notifyDestroyed itself; the next MIDlet
        // must start after that, or that call ends the new one.
        waitFor("the MIDlet to end (notifyDestroyed)", GameHarness::destroyed);
        sleep(500);
        midlet = null;
        access = null;
        destroyed = false;
        common.initMIDlet(true);
        waitFor("MIDlet restarted", () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m != old && m.getClass().getName().equals(old.getClass().getName())) {
                access = MIDletBridge.getMIDletAccess(m);
                midlet = m;
            }
            return midlet != null;
        });
    }

    /** Sets an instance field (also private/inherited) of a program object. */
    public static void setField(Object obj, String name, Object value) {
        reflect(name, () -> { field(obj.getClass(), name).set(obj, value); return null; });
    }

    /** Waits until a race runs (Engine state 100) and its start sequence is over (GameWorld state 0, not starting). */
    public static Object waitRaceRunning() {
        waitFor("a running race (Engine state 100, GameWorld state 0)", () -> getInt("Engine", "state") == 100
                && getStatic("GameWorld", "instance") != null
                && ((Number) getField(getStatic("GameWorld", "instance"), "state")).intValue() == 0
                && !(Boolean) getField(getStatic("GameWorld", "instance"), "starting"));
        return getStatic("GameWorld", "instance");
    }

    /** Ends the running race by lap counts, as crossing the line does: the player completes the race
     *  with lapCount+1 laps; rivalLaps (if > 0) is given to car 1, so a larger value puts it ahead. */
    public static void finishRace(int rivalLaps) {
        Object world = getStatic("GameWorld", "instance");
        int laps = ((Number) getField(world, "lapCount")).intValue();
        if (rivalLaps > 0) setField(java.lang.reflect.Array.get(getField(world, "cars"), 1), "lapCount", laps + rivalLaps);
        setField(getField(world, "playerCar"), "lapCount", laps + 1);
    }
}
