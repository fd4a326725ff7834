/*
 * MIDlet entry point: the constructor records the instance and creates the Engine. Pausing sets
 * Engine.timedOut, and destroying saves through Engine.saveGame(0) and clears Engine.running.
 */
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public static Main instance;
    private Engine engine;

    public Main() {
        instance = this;
        engine = new Engine(this);
    }

    protected void startApp() {
    }

    protected void pauseApp() {
        if (engine != null)
            Engine.timedOut = true;
    }

    protected void destroyApp(boolean unconditional) {
        Engine.saveGame(0);
        Engine.running = false;
    }
}
