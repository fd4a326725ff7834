/*
 * Serves as the full-screen canvas and as a static helper hub. It holds shared lookup tables,
 * turns raw key codes into bit flags, passes visibility changes to Game, and draws through the
 * DirectGraphics extension. Sound works through slots: a key maps through soundSlots to a slot,
 * runSoundAction(4) loads that slot's tone data, runSoundAction(3) plays it, and only one Sound is
 * current at a time. Action 0 must run before any load or play, because soundsArray is null until
 * then. Game.loopingSound keeps the slot of a looping sound so that action 2 can restart it later.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {

	public static final int[] keyFire = {40, 41, 21, 22, 18, 13};
	public static final int[] secondaryIds = {21, 22, 57};
	public static boolean showInfo = true;
	public static final Font[] fonts = {Font.getFont(0, 0, Font.SIZE_SMALL), Font.getFont(0, 0, Font.SIZE_MEDIUM), Font.getFont(0, 0, Font.SIZE_LARGE)};
	public static final int[] fontHeight = {0, 0, 0, 0, 0, 0};
	public static final int[] resourceIds = {65536, 65537, 65538, 65539, -1, -1, -1, -1, -1, -1};
	public static int[] statusValues = {0, 0, 0, 0, 0};
	public static final int[] signs = {1, -1, 0, -1, 1, -1, 0, -1, 0, -1};
	/**
	 * Loaded sounds indexed by slot; each entry stays null until action 4 loads it and goes back
	 * to null after action 5.
	 */
	private static Sound[] soundsArray;
	/**
	 * The single sound being played; playSound stops the previous one before replacing it, so two
	 * sounds never overlap.
	 */
	private static Sound currentSound;
	// resource ids of the sounds, by slot
	private static int[] soundIds = {65575, -1, -1, -1, -1, -1, -1, -1, -1, -1, 65573, -1, -1, -1, 65574};
	/**
	 * Per slot, true makes playSound loop forever and record the slot in Game.loopingSound; here
	 * only slots 0 and 14 loop.
	 */
	private static boolean[] loopFlags = {true, false, false, false, false, false, false, false, false, false, false, false, false,
			false, true};
	// sound key -> sound slot
	private static int[] soundSlots = {0, -1, -1, -1, -1, -1, -1, -1, -1, -1, 10, -1, -1, -1, 14};
	public static final int[] labelIds = {17, 16, 56, 57, 16, 18, 56, 17, 18, 49};
	public static final int[] itemWidths = {9, 6, 7, 8, 7, 5, 8, 6, 6, 6, 7, 8};
	public static final int[] thresholds = {204, 190, 195, 184};
	public static final int[] offsets = {22, 19, 24, 20};
	public static final int[][] limitTable = {{200, 162, 136, 103, 76, 32}, {210, 173, 140, 107, 71, 34}, {170, 146, 110, 72, 30},
			{180, 111, 94, 61, 33}, {188, 176, 130, 100, 80, 38}, {184, 131, 94, 59, 24}};
	public static final int[] linkedIndices = {-1, -1, 3, 9, -1, -1, 8, 2, 7, 6};
	public static boolean[] enabledFlags = {true, true, false, true, true, true, true, true, true, true};
	public static final int[] orderedIndices = {2, 3, 9, 6, 8, 7};
	public static final int[] pairedIndices = {-1, -1, 2, 3, -1, -1, 2, 9, 3, 9};
	public static final int[] groupIndices = {0, 1, 2, 3, 1, 4, 2, 3, 5, 5};
	public static final int[] typeIndices = {0, 1, 2, 3, 5, 4, 2, 6, 4, 7};
	public static final int[] slotIds = {5, 6, 7, 8, 10, 9, 11, 12};
	public static final int[] totals = {0, 0, 0, 0, 0, 0};
	public static final int[] baseColors = {9988937, 6381606, 9992536, 11952954, 16185592, 11635549};
	public static final int[] lightColors = {13614066, 10264488, 9143179, 3168434, 11518144, 7182819};
	public static final int[] altColors = {13614066, 10264488, 5981497, 10442562, 11518144, 13612679};
	public static final int[] weights = {3, 1, 1, 2};

	static {
		// tables that are built but not used
		int[] keyCodes = {40, 41, 56, 21, 22, 23, 18, 13};
		int[] colors = {-1, -1, 14005150, 14921109, -1, -1, 13215119, 14202505, 13802112, 13281144};
		String[] keyLabels = {"2", "8", "4", "6", "1", "3", "7", "9"};
		int[] shadeColors = {13621223, 6381606, 9992536, 11952954, 13216626, 13874822};
		int[] darkColors = {4473924, 6379059, 9662560, 10315857, 6383213, 8545348, 8742449};
		boolean[] firstFlags = {false, true, true, true, true, true, true};
		boolean[] secondFlags = {false, true, true, false, true, true, true};
		int[] firstIds = {2, 3, 9};
		int[] secondIds = {2, 3, 9};
		int[][] bounds = {{77, 127, 169, 255}, {56, 124, 179, 219}, {81, 162, 216, 257}};
		int[][] positions = {{160, 80, 65, 135, 130}, {130, 110, 95, 75, 80}, {165, 133, 93, 85, 80}};
	}

	public GameCanvas() {
		setFullScreenMode(true);
	}

	/**
	 * Passes argument 0, so it fits the actions that ignore the argument (0, 1, 2, 6, 7, 8); with
	 * 3, 4 or 5 it acts on key 0.
	 */
	public static int soundAction(int action) {
        return runSoundAction(action, 0);
	}

	/**
	 * Dispatches on the action code; only actions 2, 7 and 8 return a meaningful value, and every
	 * other action returns 0. For actions 4 and 5, keys at or beyond soundSlots.length and
	 * unmapped keys do nothing.
	 */
	public static int runSoundAction(final int action, final int arg) {
		switch (action) {
            // Restarts the looping sound when it is not playing, for example after the canvas was
            // hidden; returns 0 only when a restart was tried and the sound still isn't playing.
            case 2: {
                boolean playing = true;
                int loopId = Game.loopingSound;
                if (Game.soundOn && loopId != -1 && !isPlaying()) {
                    // The stored slot is passed as a key; this works because soundSlots maps keys
                    // 0 and 14 to slots 0 and 14.
                    playSound(loopId);
                    playing = isPlaying();
                }
                return playing ? 1 : 0;
            }
            case 8:
                return Game.loopingSound == -1 ? 0 : 1;
            case 7:
                // Returns 1 when a current sound exists but is no longer playing, and 0 when there
                // is none or it is still playing.
                return currentSound != null && currentSound.getState() != Sound.SOUND_PLAYING ? 1 : 0;
            case 0:
                soundsArray = new Sound[soundIds.length];
                break;
            case 3:
                playSound(arg);
                break;
            case 1:
            case 6:
                stopSound();
                break;
            case 4:
                if (arg >= soundSlots.length) break;
                int loadSlot = soundSlots[arg];
                try {
                    // Loads each slot at most once: a slot that already holds a Sound is left
                    // alone, so repeated preloads cost nothing.
                    if (loadSlot != -1 && loadSlot < soundIds.length && soundsArray[loadSlot] == null) {
                        Sound sound = new Sound(Resources.loadSoundData(soundIds[loadSlot]), Sound.FORMAT_TONE);
                        soundsArray[loadSlot] = sound;
                    }
                } catch (Exception e) {}
				break;
            case 5:
                if (arg >= soundSlots.length) {
                    break;
                }
                int stopSlot = soundSlots[arg];
                try {
                    // Stops the slot's sound and drops it; a later action 4 loads it again from
                    // the resource.
                    if (stopSlot != -1 && stopSlot < soundIds.length && soundsArray[stopSlot] != null) {
                        soundsArray[stopSlot].stop();
                        soundsArray[stopSlot] = null;
                    }
                } catch (Exception e) {}
                break;
		}
		return 0;
	}

	/**
	 * Starts vibration at intensity 50 for initValue milliseconds, and only when Game.vibraOn is
	 * set.
	 */
	public static void vibrate(int initValue) {
		if (Game.vibraOn)
			DeviceControl.startVibra(50, initValue);
	}

	/**
	 * Marks the game hidden as well as paused; playSound checks hidden, so no new sound starts
	 * while the canvas is off screen.
	 */
	public void hideNotify() {
		Game.paused = true;
		Game.hidden = true;
	}

	public void showNotify() {
		// Clears only hidden; paused stays set, and the looping sound can then be restarted
		// through action 2.
		Game.hidden = false;
	}

	// keys
	public final int translateKeyToAction(final int keyCode) {
		// Returns one bit per key so callers can test keys with masks. Keys 5 and FIRE give 16,
		// and keys 2, 8, 4 and 6 share the UP, DOWN, LEFT and RIGHT bits (1, 2, 4, 8). Unmapped
		// keys give 32768. Number keys are checked before getGameAction, so a device's own
		// game-action mapping cannot change their bits.
		if (keyCode == Canvas.KEY_NUM5)
			return 16;
		// left soft key
		if (keyCode == -6)
            return Game.swapSoftKeys ? 128 : 64;
		// right soft key
		if (keyCode == -7)
            return Game.swapSoftKeys ? 64 : 128;
		if (keyCode == Canvas.KEY_NUM2)
			return 1;
		if (keyCode == Canvas.KEY_NUM8)
			return 2;
		if (keyCode == Canvas.KEY_NUM4)
			return 4;
		if (keyCode == Canvas.KEY_NUM6)
			return 8;
		if (keyCode == Canvas.KEY_NUM1)
			return 256;
		if (keyCode == Canvas.KEY_NUM3)
			return 512;
		if (keyCode == Canvas.KEY_NUM7)
			return 1024;
		if (keyCode == Canvas.KEY_NUM9)
			return 2048;
		if (keyCode == Canvas.KEY_STAR)
			return 4096;
		if (keyCode == Canvas.KEY_POUND)
			return 8192;
		if (keyCode == Canvas.KEY_NUM0)
			return 16384;
		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				return 1;
			case Canvas.LEFT:
				return 4;
			case Canvas.RIGHT:
				return 8;
			case Canvas.DOWN:
				return 2;
			case Canvas.FIRE:
				return 16;
			default:
				return 32768;
		}
	}

	public void paint(Graphics grx) {}

	/**
	 * Forces a synchronous paint: repaint queues the request and serviceRepaints blocks until it
	 * is done. Game.canvas is cast to Canvas, so it must hold one.
	 */
	public static void repaintNow() {
		((Canvas) Game.canvas).repaint();
		((Canvas) Game.canvas).serviceRepaints();
	}

	/**
	 * draw pixels.
	 *
	 * @param g    graphics context.
	 * @param arr  short[] with pixels (4444 argb).
	 * @param offs not used.
	 * @param scan scan length.
	 * @param x    x position.
	 * @param y    y position.
	 * @param w    width.
	 * @param h    height.
	 */
	public static void drawPixels2(Graphics g, Object arr, int offs, int scan, int x, int y, int w, int h) {
		DirectGraphics dgrx = DirectUtils.getDirectGraphics(g);
		short[] s = (short[]) arr;
		// The offs argument is ignored and 0 is passed. Transparency is on and no manipulation is
		// applied, so the top four bits of each short act as alpha.
		dgrx.drawPixels(s, true, 0, scan, x, y, w, h, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}

	/**
	 * fill quad with two vertical edges, in the current color.
	 *
	 * @param g  graphics context.
	 * @param x1 x position of the left edge.
	 * @param x2 first y position of the left edge.
	 * @param y2 second y position of the left edge.
	 * @param x3 x position of the right edge.
	 * @param x4 second y position of the right edge.
	 * @param y4 first y position of the right edge.
	 */
	public static void fillQuad(Graphics g, final int x1, //
						 final int x2, final int y2, //
						 final int x3, //
						 final int x4, final int y4) {
		// The vertices go down or up the left edge first, then from y4 to x4 on the right edge.
		// The outline closes without crossing when the right edge runs the other way. For example,
		// fillQuad(g, 0, 10, 20, 30, 5, 25) gives (0,10), (0,20), (30,25), (30,5).
		int[] xPoints = {x1, x1, x3, x3};
		int[] yPoints = {x2, y2, y4, x4};
		int offset = 0;
		int count = 4;
		// getColor returns RGB with no alpha, while DirectGraphics takes ARGB, so alpha is forced
		// to opaque.
		int rgbColor = g.getColor() | 0xff000000;
		DirectGraphics dtg = DirectUtils.getDirectGraphics(g);
		dtg.fillPolygon(xPoints, offset, yPoints, offset, count, rgbColor);
	}

	/**
	 * Unmapped or unloaded keys return without touching loopingSound.
	 */
	private static void playSound(final int key) {
		if (key >= soundSlots.length) {
			return;
		}
		int slot = soundSlots[key];
		if (slot == -1 || slot >= soundIds.length || soundsArray[slot] == null) {
			return;
		}
		// Recorded even when sound is off or the canvas is hidden, so action 2 can start the loop
		// later; a non-looping sound sets it to -1, which ends any earlier loop state.
		Game.loopingSound = loopFlags[slot] ? slot : -1;
		if (Game.soundOn && !Game.hidden) {
			try {
				stopSound();
				currentSound = soundsArray[slot];
				// 0 loops forever
				int loopCount = loopFlags[slot] ? 0 : 1;
                currentSound.play(loopCount);
			} catch (Exception e) {}
		}
	}
	
	private static void stopSound() {
		try {
			if (currentSound != null) {
				currentSound.stop();
				currentSound = null;
			}
		} catch (Exception e) {}
	}

	private static boolean isPlaying() {
		// Only the current sound is checked; other loaded slots are ignored.
		return currentSound != null && currentSound.getState() == Sound.SOUND_PLAYING;
	}
}
