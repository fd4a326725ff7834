/*
 * A MIDP canvas that runs its own game thread and drives a small integer state machine: boot
 * loading, an optional language picker, a two-entry menu, numbered brand images, a splash screen,
 * and then gameplay through Sequencer and GameView. Key callbacks OR bits into static masks, and
 * the loop reads and clears them through the consume methods. paint mirrors the same state values
 * so each screen is drawn for the state the loop last set. Static helpers handle saving and
 * loading progress arrays in a record store, reading text resources, word-wrapping them, reading
 * app properties, random numbers and PNG palette swapping.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Most members are static and reached through the static instance set in the constructor, so the
 * class assumes a single live canvas.
 */
public final class GameUtil extends FontRegistry implements Runnable, CommandListener {
    public static boolean debugMode = false;
    private boolean transitionPending;
    /**
     * Set from outside the loop; the next frame clears it and either restarts Sequencer (state
     * 100) or arms transitionPending.
     */
    public static boolean resetRequested;
    public static boolean running;
    public static boolean paused;
    /**
     * When not -1, this value is passed to FontRegistry.setFlag(3, ...) as the player leaves state
     * 4.
     */
    public static int pendingCommand = -1;
    public static boolean soundOn = true;
    /**
     * Holds the menu choice: true when the first entry (menuIndex 0) was confirmed in state 6.
     */
    public static boolean optionOn = true;
    private GameView splashScreen;
    private static Display display;
    public static Main midlet;
    public static GameUtil instance;
    public static Random random = new Random();
    public static int frameCounter = 0;
    private int lastBrandTime;
    public static SpriteFrame hudImages[];
    public static SpriteFrame logoImage;
    /**
     * Stays -1 until run starts and sets it to 0; paint and the loop both switch on it.
     */
    public static int state = -1;
    /**
     * True while startLoading runs, so paint in state 10 shows the spinner instead of Sequencer
     * output.
     */
    private static boolean loading = false;
    /**
     * Number of the next "brandN.png" to load; reset to 0 when the menu is confirmed.
     */
    private static int brandIndex;
    private static SpriteFrame brandImage;
    /**
     * Shared cursor for both the two-entry menu (0..1) and the language list
     * (0..langKeys.length-1).
     */
    private int menuIndex;
    private static SpriteFrame splashImage;
    /**
     * Parallel to langKeys: the key at an index is shown on screen, and the value at the same
     * index is the text file loaded when it is chosen.
     */
    private String langValues[];
    private String langKeys[];
    public static boolean mirrored;
    /**
     * Time of the last spinner repaint; throttleFrame keeps these at least 10 ms apart.
     */
    private static long lastFrameTime;
    private static SpriteFrame sprites[];
    /**
     * Spinner frame 0..3, indexing the four sprites split at boot.
     */
    private static int animFrame;
    private static int saveLevel;
    public static String texts[];
    /**
     * Bits of keys currently down; keyReleased clears them, unlike keyBuffer, which keeps presses
     * until consumed.
     */
    public static int keyHeld;
    private static int keyBuffer;
    /**
     * Bit masks that must be pressed in this order for matchCombo to return true; the masks 1 and
     * 2 are the same ones the menus use to step the cursor.
     */
    private static int comboKeys[] = { 1, 2, 1, 2, 4, 4, 8, 8 };
    private static int comboIndex;

    /**
     * Statics are assigned before the thread starts because run, repaintNow and resource loading
     * all go through instance and display.
     */
    public GameUtil(Main main) {
        midlet = main;
        instance = this;
        display = Display.getDisplay(main);
        display.setCurrent(this);
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Each pass handles a pending reset, runs one state's update unless paused, repaints
     * synchronously, then sleeps so that a pass takes at least 60 ms; clearing running ends the
     * loop and destroys the MIDlet.
     */
    public final void run() {
        running = true;
        state = 0;
        repaintNow();
        while (running) {
            long frameStart = System.currentTimeMillis();
            try {
                if (resetRequested) {
                    GameUtil game = this;
                    resetRequested = false;
                    clearInput();
                    game.transitionPending = false;
                    // Only the gameplay state restarts Sequencer at once; every other state polls
                    // FontRegistry.select(2) on later frames.
                    if (state == 100) {
                        Sequencer.reset();
                        Sequencer.start(200);
                    }
                    else
                        game.transitionPending = true;
                }
                if (!paused) {
                    GameUtil game = this;
                    try {
                        // Remains pending for as long as select(2) keeps returning 0.
                        if (game.transitionPending)
                            game.transitionPending = FontRegistry.select(2) == 0;
                        switch (state) {
                        default:
                            break;

                        // Runs once at boot; loadLanguage moves the state on to 7 (language
                        // picker) or 6 (menu).
                        case 0:
                            BitmapFont.load(0);
                            BitmapFont.load(1);
                            BitmapFont.load(2);
                            BitmapFont.load(1);
                            BitmapFont.load(1);
                            FontRegistry.select(0);
                            logoImage = new SpriteFrame(ResourceLoader.loadResource(131085));
                            hudImages = new SpriteFrame(ResourceLoader.loadResource(131087)).split(9);
                            sprites = new SpriteFrame(ResourceLoader.loadResource(131075)).split(4);
                            // The property value "1" mirrors the soft-key positions used by
                            // drawSoftKeys; any other value clears it, and a missing property
                            // keeps the default.
                            String savedMirrored = getAppProperty2("ms-skPos");
                            if (savedMirrored != null)
                                mirrored = savedMirrored.equals("1");
                            Profile.setProfile(1);
                            // Stored progress is read only when no profile is active; the
                            // increment below comes after the read, so it applies on top of the
                            // stored value.
                            if (!Profile.isActive()) loadRecords(0);
                            saveLevel++;
                            game.loadLanguage();
                            if (Profile.isActive())
                                SpriteFrame.setSharedData(131083);
                            else
                                SpriteFrame.setSharedData(131082);
                            break;

                        case 2:
                            if (consumeAnyPressed()) {
                                splashImage = null;
                                // With an active profile the splash hands over to state 30 instead
                                // of restarting Sequencer.
                                if (Profile.isActive()) {
                                    state = 30;
                                    break;
                                }
                                Sequencer.stopAll();
                                Sequencer.start(0);
                            }
                            break;

                        case 4:
                            if (consumeAnyPressed()) {
                                state = 0;
                                if (pendingCommand != -1)
                                    FontRegistry.setFlag(3, pendingCommand);
                            }
                            break;

                        case 5:
                            game.loadBrand(false);
                            break;

                        case 6:
                            // Mask 16 or 64 confirms the menu; masks 1 and 2 move the cursor with
                            // wrap-around, for example index 0 stepped back becomes -1 and wraps
                            // to 1. Confirming calls loadBrand(true), which loads brand0.png at
                            // once instead of waiting out the 2000 ms delay.
                            if (consumePressed(16) || consumePressed(64)) {
                                optionOn = game.menuIndex == 0;
                                brandIndex = 0;
                                clearInput();
                                state = 5;
                                game.loadBrand(true);
                            }
                            else if (consumePressed(1))
                                game.menuIndex = --game.menuIndex >= 0 ? game.menuIndex : 1;
                            else if (consumePressed(2))
                                game.menuIndex = ++game.menuIndex <= 1 ? game.menuIndex : 0;
                            break;

                        case 7:
                            // Confirming loads the chosen language's text file and then drops both
                            // arrays, so this state must not be re-entered without running
                            // loadLanguage again.
                            if (consumePressed(16) || consumePressed(64)) {
                                loadTexts(game.langValues[game.menuIndex]);
                                game.enterMenu();
                                game.langValues = null;
                                game.langKeys = null;
                            }
                            else if (consumePressed(1))
                                game.menuIndex = --game.menuIndex >= 0 ? game.menuIndex : game.langKeys.length - 1;
                            else if (consumePressed(2))
                                game.menuIndex = ++game.menuIndex <= game.langKeys.length - 1 ? game.menuIndex : 0;
                            break;

                        case 8:
                            // Leaves the brand screen after a mask-64 press or 3000 ms since
                            // lastBrandTime; the int-truncated millisecond values still subtract
                            // correctly across wrap-around.
                            boolean timeout = false;
                            if (consumePressed(64))
                                timeout = true;
                            else if ((int)System.currentTimeMillis() - game.lastBrandTime > 3000)
                                timeout = true;
                            if (timeout) {
                                FontRegistry.setFlag(3, 0);
                                clearInput();
                                state = 2;
                                splashImage = new SpriteFrame(393217);
                            }
                            break;

                        case 10:
                            Sequencer.tick();
                            break;

                        case 30:
                            if (Profile.isActive())
                                Profile.advance();
                            break;

                        case 40:
                            state = 10;
                            break;

                        case 100:
                            // consumePressed clears the whole buffer even if splashScreen.state is
                            // not 0, so in that case the press is lost and update runs instead.
                            if (consumePressed(128) && game.splashScreen.state == 0) {
                                Sequencer.reset();
                                Sequencer.start(200);
                                FontRegistry.setFlag(3, 9);
                            }
                            else
                                game.splashScreen.update();
                            break;
                        }
                        // Counts only frames whose update finished without an exception; paint
                        // uses bit 2 of it for blinking.
                        frameCounter++;
                    }
                    catch (Exception e) {}
                    repaintNow();
                }
                long elapsed;
                // For example, 25 ms of work leads to a 35 ms sleep; frames longer than 60 ms are
                // not slept at all.
                if ((elapsed = System.currentTimeMillis() - frameStart) < 60L)
                    Thread.sleep(60L - elapsed);
            }
            catch (Exception | Error e) {}
        }
        // Runs after running becomes false, before the MIDlet is destroyed.
        FontRegistry.select(1);
        midlet.destroyApp(true);
        ((MIDlet) midlet).notifyDestroyed();
    }

    /**
     * Draws the screen for the current state and swallows any Exception or Error so that a failed
     * draw does not kill the repaint.
     */
    public final void paint(Graphics g) {
        if (!running)
            return;
        try {
            switch (state) {
            case 0:
                clearScreen(g, 0);
                break;

            // Loading screen, also forced by throttleFrame through the temporary state 3: the
            // spinner is drawn inset from the bottom-right corner by the sprite width on both
            // axes.
            case 40:
            case 3:
                clearScreen(g, 0);
                short d = sprites[0].fullWidth;
                sprites[animFrame].draw(g, 128 - d, 116 - d);
                // Shift binds looser than minus, so y is (116 - lineHeight) >> 1, which is
                // vertically centred; anchor 17 is TOP|HCENTER.
                BitmapFont.drawText(1, g, texts == null ? "..." : texts[108], 64, 116 - BitmapFont.lineHeights[1] >> 1, 17);
                break;

            case 2:
                if (splashImage != null) {
                    clearScreen(g, 0);
                    // Bit 2 of frameCounter flips every 4 frames, so the prompt is shown for 4
                    // frames and hidden for 4, about 240 ms each at the 60 ms frame time.
                    int h = BitmapFont.lineHeights[0];
                    splashImage.draw(g, 0, 0);
                    if (Profile.isActive())
                        Profile.draw(g);
                    if ((frameCounter & 4) != 0)
                        BitmapFont.drawText(1, g, texts[111], 64, 116 - (h << 1), 17);
                }
                break;

            case 4:
                clearScreen(g, 0);
                BitmapFont.drawText(1, g, texts[111], 64, 116 - BitmapFont.lineHeights[0] >> 1, 17);
                break;

            case 5:
                // The brand image is centred using the same precedence rule: (128 - width) >> 1
                // and (116 - height) >> 1.
                clearScreen(g, 0);
                if (brandImage != null)
                    brandImage.draw(g, 128 - brandImage.fullWidth >> 1, 116 - brandImage.fullHeight >> 1);
                drawSoftKeys(g, 8);
                break;

            case 8:
                clearScreen(g, 0);
                BitmapFont.drawById(1, g, 130, FontRegistry.centerX, FontRegistry.centerY, 128, 3);
                drawSoftKeys(g, 8);
                break;

            // Entries 109 and 110 sit one line above and below centerY; the underline for index i
            // lies at centerY + 2*lineHeight*i, which is the bottom edge of that entry.
            case 6:
                GameUtil game = this;
                clearScreen(g, 0);
                BitmapFont.drawStringById(1, g, 2, 64, 29, 17);
                BitmapFont.drawStringById(1, g, 109, FontRegistry.centerX, FontRegistry.centerY - BitmapFont.lineHeights[1], 17);
                BitmapFont.drawStringById(1, g, 110, FontRegistry.centerX, FontRegistry.centerY + BitmapFont.lineHeights[1], 17);
                int menuWidth = BitmapFont.measureWidthById(1, 109 + game.menuIndex) >> 1;
                int menuY = FontRegistry.centerY + (BitmapFont.lineHeights[1] * game.menuIndex << 1);
                g.setColor(11674145);
                g.drawLine(FontRegistry.centerX - menuWidth, menuY, FontRegistry.centerX + menuWidth, menuY);
                drawSoftKeys(g, 2);
                break;

            case 7:
                GameUtil game1 = this;
                clearScreen(g, 0);
                int langLineHeight = BitmapFont.lineHeights[1];
                // Starts the list so that rows spaced 2*lineHeight apart straddle the vertical
                // middle (58); for example, lineHeight 10 with 3 keys gives langY 28 and rows at
                // 28, 48 and 68.
                int langY = 58 - BitmapFont.lineHeights[1] * game1.langKeys.length;
                if (langY <= 0) {
                    // Too many entries: spread them evenly over the space above the soft keys
                    short imgHeight = hudImages[0] != null ? hudImages[0].fullHeight : 8;
                    // For example, lineHeight 10, 6 keys and a 8-pixel soft-key image give (116 -
                    // 54 - 8) / 7 = 7, so both the first row and the row gap become 7 and the rows
                    // fall at 7, 24, 41 and so on.
                    langY = 116 - (BitmapFont.lineHeights[1] - 1) * game1.langKeys.length - imgHeight;
                    langLineHeight = langY /= game1.langKeys.length + 1;
                }
                for (int i = 0; i < game1.langKeys.length; i++)
                    BitmapFont.drawText(1, g, game1.langKeys[i], FontRegistry.centerX, langY + (BitmapFont.lineHeights[1] + langLineHeight) * i, 17);
                int langMenuWidth = BitmapFont.measureWidth(1, game1.langKeys[game1.menuIndex]) >> 1;
                // The underline sits one line height below the selected row's top, with half the
                // entry width on each side of centre.
                int langMenuY = langY + (BitmapFont.lineHeights[1] + langLineHeight) * game1.menuIndex + BitmapFont.lineHeights[1];
                g.setColor(11674145);
                g.drawLine(FontRegistry.centerX - langMenuWidth, langMenuY, FontRegistry.centerX + langMenuWidth, langMenuY);
                drawSoftKeys(g, 2);
                break;

            case 10:
                // During startLoading the spinner is advanced from paint instead of drawing the
                // game.
                if (loading) {
                    throttleFrame();
                    break;
                }
                Sequencer.render(g);
                break;

            // Without an active profile nothing is drawn here, not even the background.
            case 30:
                if (Profile.isActive())
                    Profile.drawOverlay(g);
                else
                    return;
                break;

            case 100:
                splashScreen.render(g);
                break;
            }
        }
        catch (Exception e) {}
        catch (Error e) {}
    }

    /**
     * Blocks the calling thread while the level loads, keeping the spinner moving through
     * throttleFrame. A load failure is only printed, and the state still becomes 100.
     */
    public final void startLoading() {
        loading = true;
        throttleFrame();
        FontRegistry.select(1);
        System.gc();
        try {
            if (splashScreen == null)
                splashScreen = new GameView(this);
            // The GameView is created on first use and reused for later loads.
            splashScreen.loadLevel();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        loading = false;
        state = 100;
    }

    /**
     * Shows brand0.png, brand1.png and so on, one every 2000 ms; a missing or failing image, or a
     * mask-64 press, ends the sequence and goes to state 8. Passing true loads the next image now
     * and ignores the skip key.
     */
    private void loadBrand(boolean forceSkip) {
        boolean skip = false;
        if (!forceSkip && consumePressed(64))
            skip = true;
        else if ((int)System.currentTimeMillis() - lastBrandTime > 2000 || forceSkip)
            try {
                brandImage = null;
                byte imageData[];
                if ((imageData = ResourceLoader.loadFileBytes("brand" + brandIndex + ".png")) != null)
                    brandImage = new SpriteFrame(imageData);
                if (brandImage == null)
                    skip = true;
                brandIndex++;
                // Restarts the 2000 ms timer from the moment this image was loaded.
                lastBrandTime = (int)System.currentTimeMillis();
            }
            catch (Exception e) {
                skip = true;
            }
        if (skip) {
            brandImage = null;
            state = 8;
            // Resetting the timer here starts the 3000 ms countdown of state 8.
            lastBrandTime = (int)System.currentTimeMillis();
            clearInput();
        }
    }

    /**
     * The 128x116 area is the drawing size used by every screen in this class.
     */
    public static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 128, 116);
    }

    private void enterMenu() {
        state = 6;
        // The cursor starts on the second entry, so confirming without moving leaves optionOn
        // false.
        menuIndex = 1;
    }

    public static void resetGame() {
        Sequencer.stopAll();
        Sequencer.start(0);
    }

    private void loadLanguage() {
        // A missing property loads "lang.dat"; "1" reads the language list from multi.dat; any
        // other value is itself used as the text file name.
        String multiLang = getAppProperty2("ms-multiLang");
        if (multiLang != null)
            if (multiLang.equals("1"))
                try {
                    // multi.dat holds an int count, then that many UTF key strings, then the same
                    // number of UTF value strings.
                    byte data[] = ResourceLoader.loadFileBytes("multi.dat");
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    int count = in.readInt();
                    langKeys = new String[count];
                    langValues = new String[count];
                    for (int i = 0; i < count; i++)
                        langKeys[i] = in.readUTF();

                    for (int i = 0; i < count; i++)
                        langValues[i] = in.readUTF();

                    // Before a language is chosen, the first string of /lang.dat is passed to
                    // FontRegistry.setText for the picker screen.
                    FontRegistry.setText(1, readResourceString("/lang.dat"));
                    state = 7;
                }
                catch (Exception e) {}
            else {
                loadTexts(multiLang);
                enterMenu();
            }
        else {
            loadTexts("lang.dat");
            enterMenu();
        }
    }

    /**
     * Replaces texts with the file's contents and passes its first entry to FontRegistry.setText;
     * if the file could not be read, that call's exception is ignored.
     */
    private static void loadTexts(String fileName) {
        loadTextResource("/" + fileName);
        try {
            FontRegistry.setText(1, texts[0]);
        }
        catch (Exception e) {}
    }

    /**
     * Bits 1 and 4 choose the image drawn on the right (left when mirrored), bits 2 and 8 the one
     * drawn on the left (right when mirrored); within each pair the lower bit wins. Bit 0x10
     * raises the images by (10 - h) >> 1, so for h = 8 the y goes from 108 to 107.
     */
    public static void drawSoftKeys(Graphics g, int keys) {
        int x = 128 - hudImages[0].fullWidth - 1;
        int y = 116 - hudImages[0].fullHeight;
        if ((keys & 0x10) != 0)
            y -= 10 - hudImages[0].fullHeight >> 1;
        if ((keys & 1) != 0)
            hudImages[1].draw(g, mirrored ? 1 : x, y);
        else if ((keys & 4) != 0)
            hudImages[2].draw(g, mirrored ? 2 : x - 1, y);
        if ((keys & 2) != 0)
            hudImages[0].draw(g, mirrored ? x : 1, y);
        else if ((keys & 8) != 0)
            hudImages[6].draw(g, mirrored ? x : 1, y);
    }

    public static int getImageHeight() {
        return hudImages[0].fullHeight;
    }

    /**
     * Repaints the loading screen synchronously by setting state to 3 for one repaint and then
     * restoring it; this runs at most once per 10 ms and advances the spinner frame each time.
     */
    public static void throttleFrame() {
        if (System.currentTimeMillis() - lastFrameTime < 10L)
            try {
                Thread.sleep(System.currentTimeMillis() - lastFrameTime);
            }
            catch (InterruptedException e) {}
        if (System.currentTimeMillis() - lastFrameTime >= 10L) {
            int tmpState = state;
            state = 3;
            repaintNow();
            state = tmpState;
            // Cycles 0,1,2,3,0 to match the four spinner sprites.
            animFrame = ++animFrame % 4;
            lastFrameTime = System.currentTimeMillis();
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Reads record 1 in exactly the order saveRecords writes it. The array lengths come from
     * FontRegistry, so they must match the lengths at save time. Any failure leaves the remaining
     * fields unchanged and closes the store.
     */
    private static void loadRecords(int storeId) {
        RecordStore rs = null;
        try {
            String recordStoreName = "dirt";
            rs = RecordStore.openRecordStore(recordStoreName, true);
            if (rs.getNumRecords() > 0) {
                byte record[] = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(record);
                DataInputStream dais = new DataInputStream(bais);
                // The stored saveLevel and soundOn come first; the per-entry booleans and ints
                // follow.
                saveLevel = dais.readInt();
                soundOn = dais.readBoolean();
                for (int i = 0; i < FontRegistry.unlocked.length; i++)
                    FontRegistry.unlocked[i] = dais.readBoolean();

                for (int i = 0; i < FontRegistry.seen.length; i++)
                    FontRegistry.seen[i] = dais.readBoolean();

                for (int i = 0; i < FontRegistry.won.length; i++)
                    FontRegistry.won[i] = dais.readBoolean();

                GameView.fieldSize = dais.readInt();
                for (int i = 0; i < FontRegistry.bestTimes.length; i++)
                    FontRegistry.bestTimes[i] = dais.readInt();

                for (int i = 0; i < FontRegistry.bestScores.length; i++)
                    FontRegistry.bestScores[i] = dais.readInt();

                dais.close();
                bais.close();
            }
            rs.closeRecordStore();
        }
        catch (Exception ex) {
            closeStore(rs);
            return;
        }
    }

    /**
     * Serializes the fields in the order loadRecords reads them and stores them as record 1,
     * adding it on the first save. Returns false on any failure after closing the store.
     */
    public static boolean saveRecords(int storeId) {
        RecordStore rs = null;
        try {
            String recordStoreName = "dirt";
            rs = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
            daos.writeInt(saveLevel);
            daos.writeBoolean(soundOn);
            for (int i = 0; i < FontRegistry.unlocked.length; i++)
                daos.writeBoolean(FontRegistry.unlocked[i]);

            for (int i = 0; i < FontRegistry.seen.length; i++)
                daos.writeBoolean(FontRegistry.seen[i]);

            for (int i = 0; i < FontRegistry.won.length; i++)
                daos.writeBoolean(FontRegistry.won[i]);

            daos.writeInt(GameView.fieldSize);
            for (int i = 0; i < FontRegistry.bestTimes.length; i++)
                daos.writeInt(FontRegistry.bestTimes[i]);

            for (int i = 0; i < FontRegistry.bestScores.length; i++)
                daos.writeInt(FontRegistry.bestScores[i]);

            byte record[] = baos.toByteArray();
            daos.close();
            baos.close();
            // The first save adds the record, which in a new store gets id 1, the id that later
            // saves overwrite and loadRecords reads.
            if (rs.getNumRecords() <= 0)
                rs.addRecord(record, 0, record.length);
            else
                rs.setRecord(1, record, 0, record.length);
            rs.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            closeStore(rs);
            return false;
        }
    }

    private static void closeStore(RecordStore rs) {
        try {
            if (rs != null)
                rs.closeRecordStore();
        }
        catch (Exception e) {}
    }

    /**
     * Deletes the store (ignoring failure) and rewrites the in-memory progress to its starting
     * values; the entry at startCells[0][0] is set opposite to the others in seen and won, as is
     * its mapped entry in unlocked.
     */
    public static void resetProgress() {
        String recordStoreName = "dirt";
        try {
            RecordStore.deleteRecordStore(recordStoreName);
        }
        catch (Exception ex) {}
        for (int i = 0; i < FontRegistry.unlocked.length; i++)
            FontRegistry.unlocked[i] = true;

        for (int i = 0; i < FontRegistry.seen.length; i++)
            FontRegistry.seen[i] = true;

        for (int i = 0; i < FontRegistry.won.length; i++)
            FontRegistry.won[i] = false;

        FontRegistry.seen[FontRegistry.startCells[0][0]] = false;
        FontRegistry.won[FontRegistry.startCells[0][0]] = true;
        FontRegistry.unlocked[FontRegistry.cellIndex[FontRegistry.startCells[0][0]]] = false;
        // The value depends on Sequencer.count, so Sequencer must be set up before this runs.
        GameView.fieldSize = 0 + Sequencer.count - 1;
        for (int i = 0; i < FontRegistry.bestTimes.length; i++)
            FontRegistry.bestTimes[i] = -1;
        for (int i = 0; i < FontRegistry.bestScores.length; i++)
            FontRegistry.bestScores[i] = 0;
    }

    /**
     * Format: an int count followed by that many UTF strings. On a read failure texts keeps
     * whatever size was allocated, with null entries for the strings that were not read.
     */
    private static void loadTextResource(String resource) {
        DataInputStream din = null;
        try {
            din = new DataInputStream(instance.getClass().getResourceAsStream(resource));
            texts = new String[din.readInt()];
            for (int i = 0; i < texts.length; i++)
                texts[i] = din.readUTF();

        }
        catch (Exception e) {}
        try {
            if (din != null)
                din.close();
        }
        catch (Exception e) {}
    }

    /**
     * Skips the leading count and returns the first UTF string, or "0" if the resource cannot be
     * read.
     */
    private static String readResourceString(String resource) {
        String result = "0";
        DataInputStream din = null;
        try {
            din = new DataInputStream(instance.getClass().getResourceAsStream(resource));
            din.readInt();
            result = din.readUTF();
        }
        catch (Exception e) {}
        try {
            if (din != null)
                din.close();
        }
        catch (Exception e) {}
        return result;
    }

    public static String getText(int index) {
        // An index past the end gives a readable placeholder such as "No text: 120" instead of
        // throwing.
        return index < texts.length ? texts[index] : new StringBuffer().append("No text: ").append(index).toString();
    }

    /**
     * Only the first "%U" in the text is replaced by name.
     */
    public static String getTextWithName(int index, String name) {
        return replace(getText(index), name, "%U");
    }

    /**
     * Splits s into lines no wider than maxWidth in the given font, honouring '\n'. The inner loop
     * adds one break unit at a time and stops at overflow, a newline or the end of the text. For
     * example, with "ab cd" where only "ab" fits: the first unit gives "ab" (fits, continue), then
     * "ab cd" overflows, so the line falls back to "ab" and "cd" starts the next line.
     */
    public static String[] wrapText(String s, int maxWidth, int fontId) {
        Vector lines = new Vector();
        int start = 0;
        int len = s.length();
        String line = null;
        while (true) {
            int end = start;
            int newline = s.indexOf('\n', end);
            while (true) {
                int prevEnd = end;
                String prevLine = line;
                end = findWrapBreak(s, end);
                // A newline before the next break point ends the line there.
                if (newline > -1 && newline < end)
                    end = newline;
                line = s.substring(start, end).trim();
                if (BitmapFont.measureWidth(fontId, line) > maxWidth) {
                    if (prevEnd == start) {
                        // A single word is too wide: cut it where it still fits
                        for (int i = line.length() - 1; i > 0; i--) {
                            String shortLine = line.substring(0, i);
                            if (BitmapFont.measureWidth(fontId, shortLine) <= maxWidth) {
                                end = prevEnd + i;
                                line = shortLine;
                                break;
                            }
                        }
                    }
                    else {
                        // Overflow after at least one unit fits: drop the last unit and emit the
                        // previous line.
                        end = prevEnd;
                        line = prevLine;
                    }
                }
                else if (end == newline) {
                    // Skips the '\n' so the next line starts after it.
                    end++;
                }
                else if (end < len) {
                    // Still fits and text remains: try adding another unit.
                    continue;
                }
                lines.addElement(line);
                start = end;
                // Text remains, so the outer loop starts a new line at end; otherwise every line
                // has been collected.
                if (end < len)
                    break;
                String result[] = new String[lines.size()];
                lines.copyInto(result);
                return result;
            }
        }
    }

    /**
     * Returns the end of the next break unit starting at from: one character if that character is
     * in the ranges isCjkChar accepts, otherwise up to and including the next space (or the string
     * end), cut short before the first such character inside the word.
     */
    private static int findWrapBreak(String s, int from) {
        if (isCjkChar(s.charAt(from)))
            return from + 1;
        int spaceIndex;
        // The loop only repeats when a space is found at index 0, which can happen only when from
        // is 0; a leading space is then skipped.
        for (spaceIndex = 0; (spaceIndex = s.indexOf(' ', from)) == 0; from++);
        int wordEnd = spaceIndex == -1 ? s.length() : spaceIndex + 1;
        for (int i = from + 1; i < wordEnd; i++)
            if (isCjkChar(s.charAt(i)))
                return i;

        return wordEnd;
    }

    /**
     * The ranges are half-open: 11904 to 43999 plus 44031 is included, 44032 is not, and the same
     * applies to the other two upper bounds.
     */
    private static boolean isCjkChar(int c) {
        return c >= 11904 && c < 44032 || c >= 63744 && c < 64256 || c >= 65280 && c < 65504;
    }

    /**
     * Returns source with only the first occurrence of marker replaced; if marker is absent,
     * source is returned unchanged.
     */
    private static String replace(String source, String replacement, String marker) {
        String ret = source;
        int index = 0;
        if ((index = ret.indexOf(marker)) != -1)
            ret = new StringBuffer().append(ret.substring(0, index)).append(replacement).append(ret.substring(index + marker.length())).toString();
        return ret;
    }

    /**
     * Returns the trimmed property value, or null when the property is not set.
     */
    public static String getAppProperty2(String key) {
        String value;
        return (value = ((MIDlet) midlet).getAppProperty(key)) != null ? value.trim() : null;
    }

    /**
     * Returns 0 when the property is missing or not a valid integer; unlike getAppProperty2, the
     * value is not trimmed.
     */
    public static int getIntProperty(String key) {
        String value = ((MIDlet) midlet).getAppProperty(key);
        try {
            if (value == null)
                return 0;
            return Integer.valueOf(value).intValue();
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Java's remainder keeps the sign of the dividend, so the result lies between -(range-1) and
     * range-1; a range of 0 throws ArithmeticException.
     */
    public static int randomInt(int range) {
        return random.nextInt() % range;
    }

    /**
     * Returns a value from 0 to range-1.
     */
    public static int randomPositive(int range) {
        return Math.abs(random.nextInt() % range);
    }

    public static boolean isKeyHeld(int keyCode) {
        return (keyHeld & keyCode) != 0;
    }

    /**
     * A match clears the whole buffer, not only the matched bits, so any other presses pending in
     * the same frame are dropped.
     */
    public static boolean consumePressed(int mask) {
        if ((keyBuffer & mask) != 0) {
            keyBuffer = 0;
            return true;
        }
        return false;
    }

    public static boolean consumeAnyPressed() {
        if (keyBuffer != 0) {
            keyBuffer = 0;
            return true;
        }
        return false;
    }

    /**
     * Drops both pending presses and held keys, so a key still physically down no longer counts as
     * held.
     */
    public static void clearInput() {
        keyBuffer = 0;
        keyHeld = 0;
    }

    public final void keyRepeated(int keyCode) {
    }

    /**
     * Sets the key's bit in both the held set and the pending buffer; if keyToMask throws, nothing
     * changes.
     */
    public final void keyPressed(int keyCode) {
        int mask = 0;
        try {
            mask = keyToMask(keyCode);
            keyHeld |= mask;
            keyBuffer |= mask;
        }
        catch (Exception ex) {}
    }

    public final void keyReleased(int keyCode) {
        int mask = 0;
        try {
            mask = keyToMask(keyCode);
            // Clears only this key's bits; if keyToMask throws, every held key is cleared instead.
            keyHeld &= mask ^ 0xffffffff;
        }
        catch (Exception ex) {
            keyHeld = 0;
        }
    }

    /**
     * serviceRepaints blocks until paint has run, which throttleFrame relies on when it swaps the
     * state for one frame.
     */
    private static void repaintNow() {
        ((Canvas) instance).repaint();
        ((Canvas) instance).serviceRepaints();
    }

    // Swaps the PLTE chunk of a PNG for the given replacement chunk
    public static byte[] replacePalette(byte original[], byte replacement[]) {
        // Used as the chunk-type position if the four-byte signature is not found in the data.
        int offset = 0x25;
        for (int i = 0; i < original.length - 4; i++)
            if (original[i] == 80 && original[i + 1] == 76 && original[i + 2] == 84 && original[i + 3] == 69) {
                offset = i;
                break;
            }

        // A PNG chunk's 4-byte big-endian length sits just before its type, so the chunk starts 4
        // bytes earlier.
        int blockStart = offset - 4;
        // Adding 12 covers the length, type and CRC fields around the data; for example, a stored
        // length of 48 gives a 60-byte chunk.
        int chunkLen = ((original[blockStart] & 0xff) << 24 | (original[blockStart + 1] & 0xff) << 16 | (original[blockStart + 2] & 0xff) << 8 | original[blockStart + 3] & 0xff) + 12;
        // The result keeps everything before and after the old chunk, with the replacement bytes,
        // which must be a complete chunk, spliced in between.
        byte result[] = new byte[(original.length - chunkLen) + replacement.length];
        System.arraycopy(original, 0, result, 0, blockStart);
        System.arraycopy(replacement, 0, result, blockStart, replacement.length);
        System.arraycopy(original, blockStart + chunkLen, result, blockStart + replacement.length, original.length - (blockStart + chunkLen));
        return result;
    }

    public static void stop() {
        running = false;
    }

    public static void collectGarbage() {
        System.gc();
    }

    // Tracks pressed keys against the combo sequence; true once it is completed
    public static boolean matchCombo() {
        // Reads keyBuffer without clearing it; any press other than the expected key sends the
        // sequence back to the first step, not to the step that press would match.
        if ((keyBuffer & comboKeys[comboIndex]) != 0)
            comboIndex++;
        else
            if (keyBuffer != 0)
                comboIndex = 0;
        if (comboIndex >= comboKeys.length) {
            comboIndex = 0;
            return true;
        }
        return false;
    }

}
