import java.util.Map;

/** Race helpers for the race tests (statics read and written through GameHarness). */
final class RaceSupport {
    private RaceSupport() {}

    static Object world() { return GameHarness.getField(GameHarness.getStatic("Engine", "instance"), "gameWorld"); }

    static int worldInt(String field) { return ((Number) GameHarness.getField(world(), field)).intValue(); }

    static Object[] cars() { return (Object[]) GameHarness.getField(world(), "cars"); }

    static Object player() { return GameHarness.getField(world(), "playerCar"); }

    static int carInt(Object car, String field) { return ((Number) GameHarness.getField(car, field)).intValue(); }

    /** Sets the race fields a menu page sets, then runs the menu's own start path
     *  (Menu.resetSlideState, Menu.releaseResources → Engine.startGame) with the game loop held. */
    static void startRace(Map<String, Object> fields) {
        GameHarness.setStatic("Engine", "paused", true);
        GameHarness.sleep(200);
        for (Map.Entry<String, Object> e : fields.entrySet()) GameHarness.setStatic("GameWorld", e.getKey(), e.getValue());
        GameHarness.callStatic("Menu", "resetSlideState");
        GameHarness.callStatic("Menu", "releaseResources");
        GameHarness.setStatic("Engine", "paused", false);
    }

    static void shot(String name) {
        GameHarness.saveScreen("/tmp/race-" + name + ".png");
    }

    /** From the main menu, as a user: confirm opens the career page, confirm starts its first level. */
    static void startCareerFromMenu() {
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitPage(1);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.waitFor("the race (Engine state 100)", () -> GameHarness.getInt("Engine", "state") == 100);
    }

    static boolean paused() {
        return GameHarness.getInt("Engine", "state") == 10 && GameHarness.getInt("Menu", "screen") == 200;
    }
}
