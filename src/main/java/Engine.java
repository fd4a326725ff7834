/*
 * Runs the game's single update-and-draw loop and the shared services other screens use. The
 * constructor shows this displayable and starts a thread in run(). Each pass updates according to
 * the static state and then calls repaintAndWait, which blocks until paint() has drawn the same
 * state. Startup moves from state 0 (loading) through language or preference choice, brand images
 * and a closing screen to the intro, and from there into the menu or the demo. Key callbacks on
 * the UI thread set the heldKeys and pressedKeys bitmasks, which update code reads and clears. The
 * save record, string tables, text wrapping and small helpers sit beside the loop as static
 * methods.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Serves as the thread body and the displayed screen at once. Most fields are static, so Menu,
 * Demo and GameWorld read and change them directly.
 */
public class Engine
extends Device
implements Runnable, CommandListener
{
	/**
	 * Start time of the previous frame, compared with the current time to spot a gap of more than
	 * 3000 ms.
	 */
	private long lastFrameTime;
	/**
	 * Track for soundActionWith(3, ...) when the alert screen is dismissed; -1 means none.
	 */
	public static int pendingTrack = -1;
	public static boolean vibrationOn = true;
	public static boolean soundOn = true;
	public static Main midlet;
	public static Engine instance;
	/**
	 * Set in one frame and acted on at the top of the next: the game state opens the item list,
	 * and every other state issues sound command 1 and asks for a resume.
	 */
	public static boolean timedOut;
	public static boolean running;
	/**
	 * While true, the loop skips updates and repaints but still sleeps, so the thread stays alive.
	 */
	public static boolean paused;
	private boolean resumePending;
	private GameWorld gameWorld;
	private static Display display;
	public static Random random;
	public static int frameCount;
	private int stateTimer;
	public static DeviceImage[] hudImages;
	public static DeviceImage logoImage;
	/**
	 * Screen id read by both run() and paint(); it stays -1 until the thread starts.
	 */
	public static int state = -1;
	/**
	 * Handshake flag: repaintAndWait sets it and spins until paint clears it.
	 */
	private static boolean repaintPending;
	/**
	 * When true, the next frame skips the timeout check, so a long load is not taken for a
	 * suspension.
	 */
	private static boolean firstFrame = true;
	private static DeviceImage overlayImage = null;
	private static int brandIndex;
	private static DeviceImage brandImage;
	/**
	 * Highlighted row in states 6 and 7.
	 */
	private int selectedIndex;
	private static DeviceImage introImage;
	/**
	 * Parallel to langNames: entry i is the locale file for the name shown on row i.
	 */
	private String[] langCodes;
	private String[] langNames;
	static boolean frenchLocale;
	/**
	 * Swaps the left and right soft key icons; changed only when the ms-skPos property exists.
	 */
	public static boolean mirrorLayout;
	private static long lastRepaintTime;
	private static DeviceImage[] animFrames;
	private static int animIndex;
	/**
	 * Stored in the save record and incremented once at each startup, after the save has been
	 * read.
	 */
	private static int launchCount;
	public static String[] strings;
	public static int heldKeys;
	/**
	 * Keys pressed since the last successful consume; the whole mask is cleared on a match, not
	 * only the bits tested.
	 */
	private static int pressedKeys;
	/**
	 * A key reported by keyRepeated; run() releases it after 550 ms without another repeat.
	 */
	private static int repeatKey;
	private static long repeatTime;
	/**
	 * Key masks that matchKeySequence expects, in order.
	 */
	private static int[] sequenceMasks;
	private static int sequenceIndex;
	static 
	{
		random = new Random();
		sequenceMasks = new int[]
		{
			1, 2, 1, 2, 4, 4, 8, 8
		};
	}
	
	/**
	 * Sets the static midlet, instance and display and makes this screen current before the thread
	 * starts, so run() and the static helpers can use them from the first frame.
	 */
	public Engine(Main m) 
	{
		midlet = m;
		instance = this;
		display = Display.getDisplay(midlet);
		display.setCurrent(this);
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * Each pass handles a pending timeout, expires the repeat key, checks for a frame gap, runs
	 * the update for the current state, counts the frame and repaints synchronously. It then
	 * sleeps so that a pass lasts at least 60 ms; a 25 ms pass sleeps 35 ms. Exceptions are
	 * swallowed, so only stop() ends the loop, after which sound command 1 runs and the MIDlet is
	 * destroyed.
	 */
	public void run() 
	{
		running = true;
		state = 0;
		while (running) 
		{
			long frameStart = System.currentTimeMillis();
			try 
			{
				if (timedOut) 
				{
					timedOut = false;
					clearKeys();
					if (state == 100) 
					{
						Menu.initItemListScreen();
						Menu.setScreen(200);
					} 
					else 
					{
						Device.soundAction(1);
						resumePending = true;
					}
				}
				if (!paused)
				{
					try
					{
						// The key is treated as released once 550 ms pass with no repeat event for
						// it.
						if (repeatKey != 0 && System.currentTimeMillis() - repeatTime > 550L) 
						{
							keyReleased(repeatKey);
							repeatKey = 0;
						}
						long now = System.currentTimeMillis();
						// a long gap between frames means the application was suspended
						if (!timedOut && state != 3 && state != 4 && !firstFrame) 
						{
							// The loading state 3 and the alert state 4 are exempt.
							timedOut = now - lastFrameTime > 3000L;
						}
						lastFrameTime = now;
						firstFrame = false;
						if (resumePending) 
						{
							// Keeps retrying each frame until command 2 reports success (1).
							resumePending = Device.soundAction(2) == 0;
						}
						switch (state) 
						{
						case 0: // startup loading
						{
							// Of the 9 HUD regions, drawSoftKeys uses indices 0, 1, 2 and 6;
							// renderFrame cycles the 4 animation frames.
							hudImages = new DeviceImage(ResourceMaster.getResourceById(65561)).split(9);
							animFrames = new DeviceImage(ResourceMaster.getResourceById(65558)).split(4);
							logoImage = new DeviceImage(ResourceMaster.getResourceById(65559));
							FontMgr.loadFont(0);
							FontMgr.loadFont(1);
							FontMgr.loadFont(2);
							FontMgr.loadFont(3);
							FontMgr.loadFont(4);
							logoImage = new DeviceImage(ResourceMaster.getResourceById(65559));
							Device.soundAction(0);
							String skMirror = getAppProperty2("ms-skPos");
							if (skMirror != null) 
							{
								mirrorLayout = skMirror.equals("1");
							}
							// In demo mode the save is not read and the defaults stay in place;
							// launchCount is incremented after the read, so the stored count
							// includes this launch.
							Demo.loadDemo(1);
							if (!Demo.isDemoMode()) 
							{
								loadSave(0);
							}
							launchCount++;
							// loadLanguage picks the next state, 7 or 6.
							loadLanguage();
							break;
						}
						case 2: // intro screen
							// Any key leaves the intro; demo mode goes to state 30, otherwise
							// Menu.setScreen(0) decides the next state.
							if (consumeAnyPressed()) {
								introImage = null;
								if (Demo.isDemoMode()) 
								{
									state = 30;
									break;
								}
								Menu.initMenu();
								Menu.setScreen(0);
								break;
							}
							break;
						case 4: // alert
							if (consumeAnyPressed()) 
							{
								state = 0;
								if (pendingTrack != -1) 
								{
									Device.soundActionWith(3, pendingTrack);
								}
							}
							break;
						case 5: // brand images
							loadBrandImage(false);
							break;
						case 6: // preference choice
						{
							// Mask 16 or 64 confirms, while 1 and 2 move between rows 0 and 1 with
							// wraparound. Each consume clears all pressed bits, so only one of
							// these tests can succeed in a frame.
							if (!consumePressed(16) && !consumePressed(64)) 
							{
								if (consumePressed(1)) 
								{
									this.selectedIndex = (--this.selectedIndex < 0) ? 1 : this.selectedIndex;
									break;
								}
								if (consumePressed(2)) 
								{
									this.selectedIndex = (++this.selectedIndex > 1) ? 0 : this.selectedIndex;
								}
								break;
							}
							// Row 0 turns sound on; enterOptionMenu starts on row 1, so confirming
							// without moving turns sound off.
							soundOn = this.selectedIndex == 0;
							brandIndex = 0;
							clearKeys();
							state = 5;
							// forceLoad shows brand0.png at once and starts its 2000 ms timer now.
							loadBrandImage(true);
							break;
						}
						case 7: // language choice
						{
							if (!consumePressed(16) && !consumePressed(64)) 
							{
								if (consumePressed(1)) 
								{
									// Wraps around the list; with 3 languages, moving up from row
									// 0 lands on row 2.
									this.selectedIndex = (--this.selectedIndex < 0) ? this.langNames.length - 1 : this.selectedIndex;
									break;
								}
								if (consumePressed(2)) 
								{
									this.selectedIndex = (++this.selectedIndex > this.langNames.length - 1) ? 0 : this.selectedIndex;
								}
								break;
							}
							// The arrays are dropped only after enterOptionMenu has left state 7,
							// because the paint code for state 7 reads them.
							loadLocale(this.langCodes[this.selectedIndex]);
							enterOptionMenu();
							this.langCodes = null;
							this.langNames = null;
							break;
						}
						case 8: // closing brand screen
						{
							boolean done = false;
							if (consumePressed(64)) 
							{
								done = true;
							} 
							else if ((int)System.currentTimeMillis() - stateTimer > 3000) 
							{
								done = true;
							}
							if (done) 
							{
								Device.soundActionWith(3, 0);
								clearKeys();
								state = 2;
								introImage = new DeviceImage(65560);
							}
							break;
						}
						case 30: // demo
							Demo.handleInput();
							break;
						case 10: // menu
							Menu.update();
							break;
						case 40: // in-game menu
							// Lasts one frame before the menu state; paint shows the loading
							// animation for it.
							state = 10;
							break;
						case 100: // game
							// Key 128 opens the item list only while the world's own state is 0;
							// otherwise the world updates.
							if (consumePressed(128) && gameWorld.state == 0) 
							{
								Menu.initItemListScreen();
								Menu.setScreen(200);
								Device.soundActionWith(3, 9);
								break;
							}
							gameWorld.update();
							break;
						case 200: // exit
							if (consumePressed(128) || consumePressed(64)) 
							{
								Device.soundAction(1);
								midlet.destroyApp(true);
								midlet.notifyDestroyed();
							}
							break;
						}
						// paint tests bit 2 of this counter to blink the intro prompt.
						++frameCount;
					}
					catch (Exception ex2) {}
					// Runs even when the update threw, because the catch closes before it.
					repaintAndWait();
				}
				long elapsed;
				if ((elapsed = System.currentTimeMillis() - frameStart) < 60L) 
				{
					Thread.sleep(60L - elapsed);
				}
			} 
			catch (Exception | Error ex) {}
		}
		Device.soundAction(1);
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
	
	/**
	 * Draws the current state on the UI thread. repaintPending is cleared on every path, including
	 * after a swallowed exception, so repaintAndWait always returns.
	 */
	public void paint(final Graphics graphics) 
	{
		if (!running) 
		{
			repaintPending = false;
			return;
		}
		try 
		{
			switch (state) 
			{
				case 2: // intro screen
				{
					final Graphics g = graphics;
					fillBackground(graphics, 0);
					final int lineH = FontMgr.lineHeight[0];
					introImage.draw(g, 0, 0);
					if (Demo.isDemoMode()) 
					{
						Demo.drawTitle(g);
					}
					// Bit 2 flips every 4 frames, so the prompt shows for 4 frames and hides for
					// 4, at least 240 ms each at the 60 ms frame minimum.
					if ((frameCount & 0x4) != 0x0) 
					{
						FontMgr.drawText(2, g, strings[111], 88, 206 - (lineH << 1), 17);
						break;
					}
					break;
				}
				case 3: // loading
				case 40: // in-game menu
				{
					final Graphics g = graphics;
					
					fillBackground(graphics, 0);
					// Twice the frame width is used as the offset on both axes, placing the
					// spinner that far from the bottom-right corner of the 176x206 area.
					final int w = animFrames[0].regionWidth << 1;
					animFrames[animIndex].draw(g, 176 - w, 206 - w);
					// Shift binds looser than minus, so this is (206 - lineHeight) >> 1, the top
					// of a vertically centred line; strings can still be null during the first
					// load, which is why "..." stands in.
					FontMgr.drawText(1, g, (strings == null) ? "..." : strings[108], 88, 206 - FontMgr.lineHeight[1] >> 1, 17);
					break;
				}
				case 4: // alert
				{
					fillBackground(graphics, 0);
					FontMgr.drawText(1, graphics, strings[111], 88, 206 - FontMgr.lineHeight[0] >> 1, 17);
					break;
				}
				case 5: // brand images
				{
					final Graphics g = graphics;
					fillBackground(graphics, 0);
					if (brandImage != null) 
					{
						// (176 - width) >> 1 and (206 - height) >> 1 centre the image; with a
						// 100x50 image it is drawn at 38, 78.
						brandImage.draw(g, 176 - brandImage.regionWidth >> 1, 206 - brandImage.regionHeight >> 1);
					}
					drawSoftKeys(g, 8);
					break;
				}
				case 8: // closing brand screen
				{
					final Graphics g = graphics;
					fillBackground(graphics, 0);
					FontMgr.drawStringById(1, g, 130, Device.centerX, Device.centerY, 176, 3);
					drawSoftKeys(g, 8);
					break;
				}
				case 6: // preference choice
				{
					final Graphics g = graphics;
					fillBackground(g, 8289659);
					g.setColor(4868682);
					g.fillRect(0, 0, 176, 20);
					g.fillRect(0, 206 - 20, 176, 20);
					g.setColor(7039851);
					g.fillRect(0, 23, 176, 16);
					g.fillRect(0, 206 - 39, 176, 16);
					g.fillRect(0, 55, 176, 26);
					FontMgr.drawStringById(2, g, 2, 88, 64, 17);
					// Row 0 highlights at centerY and row 1 two line heights lower. The bar spans
					// the 15 pixels above that y; with a line height of 12, row 1 gives centerY +
					// 24.
					final int selectedY = Device.centerY + (FontMgr.lineHeight[2] * this.selectedIndex << 1);
					g.setColor(11674145);
					g.fillRect(Device.centerX - 30, selectedY - 15, 60, 15);
					FontMgr.drawStringById(2, g, 109, Device.centerX, Device.centerY - FontMgr.lineHeight[2], 17);
					FontMgr.drawStringById(2, g, 110, Device.centerX, Device.centerY + FontMgr.lineHeight[2], 17);
					drawSoftKeys(g, 2);
					break;
				}
				case 7: // language choice
				{
					final Graphics g = graphics;
					fillBackground(g, 8289659);
					g.setColor(4868682);
					g.fillRect(0, 0, 176, 20);
					g.fillRect(0, 206 - 20, 176, 20);
					g.setColor(7039851);
					g.fillRect(0, 23, 176, 16);
					g.fillRect(0, 206 - 39, 176, 16);
					// Centres n rows spaced two line heights apart around y 103; with 3 languages
					// and a line height of 12, the rows fall at 67, 91 and 115.
					int rowY = 103 - FontMgr.lineHeight[2] * this.langNames.length;
					
					for (int i = 0; i < this.langNames.length; ++i, rowY += FontMgr.lineHeight[2] << 1) 
					{
						g.setColor((i == this.selectedIndex) ? 11674145 : 4868682);
						g.fillRect(Device.centerX - 40, rowY - 4, 80, 15);
						FontMgr.drawText(2, g, this.langNames[i], Device.centerX, rowY, 17);
					}
					drawSoftKeys(g, 2);
					break;
				}
				case 30: // demo
					Demo.paintScreen(graphics);
					break;
				case 10: // menu
					Menu.paintScreen(graphics);
					break;
				case 100: // game
					gameWorld.paint(graphics);
					break;
				case 200: // exit
				{
					graphics.setColor(0);
					graphics.fillRect(0, 0, getWidth(), getHeight());
					((DeviceImage) null).drawAnchored(graphics, getWidth() >> 1, getHeight() >> 1, 3);
					break;
				}
			}
		} 
		catch (Exception | Error ex) {}
		repaintPending = false;
	}
	
	/**
	 * Shows one loading frame, stops sound and runs gc. The GameWorld is created only on the first
	 * call and reused afterwards, with load() called every time. State becomes 100 even if loading
	 * throws.
	 */
	public final void startGame() 
	{
		renderFrame();
		Device.soundAction(1);
		System.gc();
		try 
		{
			if (this.gameWorld == null) 
			{
				this.gameWorld = new GameWorld(this);
			}
			this.gameWorld.load();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		state = 100;
	}
	
	/**
	 * Shows brand0.png, brand1.png and so on for 2000 ms each, while forceLoad loads at once
	 * without reading keys. Key 64, a missing image or a read error moves to state 8 with a fresh
	 * timer. With two images present, brand0 appears at once, brand1 after 2 s, and after 2 more
	 * seconds brand2 is missing, so state 8 begins.
	 */
	private void loadBrandImage(final boolean forceLoad) 
	{
		boolean shouldAdvance = false;
		if (!forceLoad && consumePressed(64)) 
		{
			shouldAdvance = true;
		} 
		else if ((int)System.currentTimeMillis() - stateTimer > 2000 || forceLoad) 
		{
			try 
			{
				brandImage = null;
				byte[] data;
				if ((data = ResourceMaster.getRawResource("brand" + brandIndex + ".png")) != null) 
				{
					brandImage = new DeviceImage(data);
				}
				if (brandImage == null) 
				{
					shouldAdvance = true;
				}
				++brandIndex;
				stateTimer = (int)System.currentTimeMillis();
			} 
			catch (Exception ex) 
			{
				shouldAdvance = true;
			}
		}
		if (shouldAdvance)
		{
			brandImage = null;
			state = 8;
			stateTimer = (int)System.currentTimeMillis();
			clearKeys();
		}
	}
	
	/**
	 * Every fill uses the fixed 176x206 area, as does most of the layout in this class.
	 */
	public static void fillBackground(final Graphics g, final int color) 
	{
		g.setColor(color);
		g.fillRect(0, 0, 176, 206);
	}
	
	/**
	 * Row 1 is preselected.
	 */
	private void enterOptionMenu() 
	{
		state = 6;
		this.selectedIndex = 1;
	}
	
	public static void showMenu() 
	{
		Menu.initMenu();
		Menu.setScreen(0);
	}
	
	/**
	 * With ms-multiLang set to "1", multi.dat (a count, then all names, then all codes) feeds the
	 * language list in state 7. Any other value is used as the locale file name, and with no
	 * property lang.dat is used; in both cases the preference screen follows. If multi.dat cannot
	 * be read, the method returns without changing state.
	 */
	private void loadLanguage() 
	{
		String s;
		if ((s = getAppProperty2("ms-multiLang")) != null) 
		{
			if (s.equals("1")) 
			{
				try 
				{
					final byte[] data = ResourceMaster.getRawResource("multi.dat");
					final DataInputStream in;
					final int nLanguages = (in = new DataInputStream(new ByteArrayInputStream(data))).readInt();
					this.langNames = new String[nLanguages];
					this.langCodes = new String[nLanguages];
					for (int i = 0; i < nLanguages; ++i) 
					{
						this.langNames[i] = in.readUTF();
					}
					for (int i = 0; i < nLanguages; ++i) 
					{
						this.langCodes[i] = in.readUTF();
					}
					// Hands the first string of /lang.dat to platform action 1 before any table is
					// loaded, as loadLocale later does with strings[0].
					Device.platformAction(1, readResourceString("/lang.dat"));
					state = 7;
					return;
				} 
				catch (Exception ex) 
				{
					return;
				}
			}
			loadLocale(s);
			enterOptionMenu();
			return;
		}
		loadLocale("lang.dat");
		enterOptionMenu();
	}
	
	/**
	 * Reads the table from "/" + s; a failure in platform action 1, including a null table after a
	 * failed load, is ignored.
	 */
	private static void loadLocale(final String s) 
	{
		loadStrings("/" + s);
		if (s.startsWith("fr")) 
		{
			frenchLocale = true;
		} 
		else 
		{
			frenchLocale = false;
		}
		try 
		{
			Device.platformAction(1, strings[0]);
		} 
		catch (Exception ex) {}
	}
	
	/**
	 * Bit 1, or else bit 4, draws the right icon; bit 2, or else bit 8, draws the left one. Bit 16
	 * raises both by half the gap between a 20-pixel bar and the icon height, so with a 12-pixel
	 * icon y moves from 194 to 190. mirrorLayout swaps the sides.
	 */
	public static void drawSoftKeys(final Graphics g, int type) 
	{
		int rightX = 176 - hudImages[0].regionWidth - 1;
		int y = 206 - hudImages[0].regionHeight;
		if ((type & 0x10) != 0x0) 
		{
			y -= (20 - hudImages[0].regionHeight >> 1);
		}
		if ((type & 0x1) != 0x0) 
		{
			hudImages[1].draw(g, mirrorLayout ? 1 : rightX, y);
		} 
		else if ((type & 0x4) != 0x0) 
		{
			hudImages[2].draw(g, mirrorLayout ? 2 : (rightX - 1), y);
		}
		if ((type & 0x2) != 0x0) 
		{
			hudImages[0].draw(g, mirrorLayout ? rightX : 1, y);
		}
		else if ((type & 0x8) != 0x0) 
		{
			hudImages[6].draw(g, mirrorLayout ? rightX : 1, y);
		}
	}
	
	public static int getSoftKeyHeight() 
	{
		return hudImages[0].regionHeight;
	}
	
	/**
	 * Draws one loading frame in state 3 from the calling thread and restores the previous state
	 * afterwards. It runs at most once per 10 ms and steps the spinner through frames 0 to 3.
	 * Setting firstFrame keeps the loop from treating the delay as a suspension.
	 */
	public static void renderFrame() 
	{
		firstFrame = true;
		if (System.currentTimeMillis() - lastRepaintTime < 10L) 
		{
			try 
			{
				Thread.sleep(Math.max(0L, 10L - (System.currentTimeMillis() - lastRepaintTime)));
			} 
			catch (InterruptedException ex) {}
		}
		if (System.currentTimeMillis() - lastRepaintTime >= 10L) 
		{
			int savedState;
			savedState = state;
			state = 3;
			repaintAndWait();
			state = savedState;
			animIndex = ++animIndex % 4;
			lastRepaintTime = System.currentTimeMillis();
		}
	}
	
	public void commandAction(final Command c, final Displayable d) 
	{
	}
	
	/**
	 * Reads record 1 of the "dirt" store in the order saveGame writes it: launch count, vibration,
	 * car locks, level locks, opened flags, status code, best times, then best speeds. The array
	 * lengths come from Device and must match those at save time. An empty store leaves every
	 * value as it is; a read error closes the store and keeps the fields already read.
	 */
	private static void loadSave(final int keyIndex) 
	{
		final String nameKey = "dirt";
		byte[] data;
		RecordStore store = null;
		try 
		{
			if ((store = RecordStore.openRecordStore(nameKey, true)).getNumRecords() > 0) 
			{
				data = store.getRecord(1);
				final ByteArrayInputStream bais = new ByteArrayInputStream(data);
				final DataInputStream in;
				launchCount = (in = new DataInputStream(bais)).readInt();
				vibrationOn = in.readBoolean();
				for (int i = 0; i < Device.carLocked.length; ++i) 
				{
					Device.carLocked[i] = in.readBoolean();
				}
				for (int i = 0; i < Device.levelLocked.length; ++i) 
				{
					Device.levelLocked[i] = in.readBoolean();
				}
				for (int i = 0; i < Device.levelOpened.length; ++i) 
				{
					Device.levelOpened[i] = in.readBoolean();
				}
				GameWorld.statusCode = in.readInt();
				for (int i = 0; i < Device.bestTimes.length; ++i) 
				{
					Device.bestTimes[i] = in.readInt();
				}
				for (int i = 0; i < Device.bestSpeeds.length; ++i) 
				{
					Device.bestSpeeds[i] = in.readInt();
				}
				in.close();
				bais.close();
			}
			store.closeRecordStore();
		} 
		catch (Exception ex) 
		{
			closeStore(store);
			return;
		}
	}
	
	/** Closes a record store left open by a failed read or write. */
	private static void closeStore(final RecordStore store) 
	{
		try 
		{
			if (store != null) 
			{
				store.closeRecordStore();
			}
		} 
		catch (Exception ex) {}
	}
	
	/**
	 * Writes the same fields in the order loadSave expects and returns false after closing the
	 * store on any failure.
	 */
	public static boolean saveGame(final int keyIndex) 
	{
		final String nameKey = "dirt";
		RecordStore store = null;
		try 
		{
			store = RecordStore.openRecordStore(nameKey, true);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream out;
			(out = new DataOutputStream(baos)).writeInt(launchCount);
			out.writeBoolean(vibrationOn);
			for (int i = 0; i < Device.carLocked.length; ++i)
			{
				out.writeBoolean(Device.carLocked[i]);
			}
			for (int i = 0; i < Device.levelLocked.length; ++i) 
			{
				out.writeBoolean(Device.levelLocked[i]);
			}
			for (int i = 0; i < Device.levelOpened.length; ++i) 
			{
				out.writeBoolean(Device.levelOpened[i]);
			}
			out.writeInt(GameWorld.statusCode);
			for (int i = 0; i < Device.bestTimes.length; ++i) 
			{
				out.writeInt(Device.bestTimes[i]);
			}
			for (int i = 0; i < Device.bestSpeeds.length; ++i) 
			{
				out.writeInt(Device.bestSpeeds[i]);
			}
			final byte[] data = baos.toByteArray();
			out.close();
			baos.close();
			// The first record added to an empty store gets id 1, which is the id loadSave and
			// setRecord use.
			if (store.getNumRecords() <= 0) 
			{
				store.addRecord(data, 0, data.length);
			} 
			else 
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
			return true;
		} 
		catch (Exception ex) 
		{
			closeStore(store);
			return false;
		}
	}
	/**
	 * Deletes the store, ignoring errors such as a missing store, then resets progress in memory
	 * only: best times become -1 and best speeds 0. Nothing is stored until saveGame runs.
	 */
	public static void deleteSave()
	{
		String nameKey = "dirt";
		String nameKey2 = "dirt";
		
		try 
		{
			RecordStore.deleteRecordStore(nameKey2);
		} 
		catch (Exception ex) {};
		
		for (int i = 0; i < Device.carLocked.length; i++)
		{
			Device.carLocked[i] = true;
		}
		
		for (int i = 0; i < Device.levelLocked.length; i++)
		{
			Device.levelLocked[i] = true;
		}
		
		for (int i = 0; i < Device.levelOpened.length; i++)
		{
			Device.levelOpened[i] = false;
		}
		
		// only the first level and its group start unlocked
		Device.levelLocked[Device.paths[0][0]] = false;
		Device.levelOpened[Device.paths[0][0]] = true;
		Device.carLocked[Device.indices[Device.paths[0][0]]] = false;
		GameWorld.statusCode = Menu.LEVEL_ITEM_COUNT - 1;
		for (int i = 0; i < Device.bestTimes.length; i++)
		{
			Device.bestTimes[i] = -1;
		}
		
		for (int i = 0; i < Device.bestSpeeds.length; i++)
		{
			Device.bestSpeeds[i] = 0;
		}
		
	}
	
	/**
	 * The table holds an int count followed by that many UTF strings. If the resource is missing,
	 * strings keeps its previous array; if reading fails partway, the new array keeps nulls from
	 * the failure onward.
	 */
	private static void loadStrings(final String s) 
	{
		DataInputStream in = null;
		InputStream inStream = null;
		try 
		{
			inStream = instance.getClass().getResourceAsStream(s);
			strings = new String[(in = new DataInputStream(inStream)).readInt()];
			for (int i = 0; i < strings.length; ++i) 
			{
				strings[i] = in.readUTF();
			}
		} 
		catch (Exception ex) {}
		try 
		{
			if (in != null) 
			{
				in.close();
			} 
			else if (inStream != null) 
			{
				inStream.close();
			}
		} 
		catch (Exception ex2) {}
	}
	
	/**
	 * Skips the leading count and returns the first string, or "0" when the resource is missing or
	 * unreadable.
	 */
	private static String readResourceString(final String name) 
	{
		String result = "0";
		DataInputStream in = null;
		InputStream inStream = null;
		try 
		{
			inStream = instance.getClass().getResourceAsStream(name);
			(in = new DataInputStream(inStream)).readInt();
			result = in.readUTF();
		} 
		catch (Exception ex) {}
		try 
		{
			if (in != null) 
			{
				in.close();
			}
		} 
		catch (Exception ex2) {}
		return result;
	}
	
	/**
	 * Replaces only the first %U, so "Lap %U of %U" with "2" gives "Lap 2 of %U"; an index past
	 * the table yields "No text: " followed by it.
	 */
	public static String formatText(final int n, final String s) 
	{
		String text;
		if (n < strings.length) 
		{
			text = strings[n];
		} 
		else 
		{
			text = "No text: " + n;
		}
		final String placeholder = "%U";
		String result;
		int index;
		if ((index = text.indexOf(placeholder)) != -1) 
		{
			result = text.substring(0, index) + s + text.substring(index + placeholder.length());
		} 
		else 
		{
			result = text;
		}
		return result;
	}
	
	// Splits text into lines no wider than maxWidth, honouring newlines.
	public static String[] wrapText(final String text, final int maxWidth, final int fontIndex) 
	{
		final Vector lines = new Vector();
		int lineStart = 0;
		final int textLen = text.length();
		String lastValid = null;
		while (true) 
		{
			int pos = lineStart;
			final int lineEnd = text.indexOf(10, pos);
			// Extends the candidate line one break unit at a time while its trimmed width fits;
			// lastValid keeps the previous fitting candidate to fall back on.
			while (true) 
			{
				final String oldValid = lastValid;
				final int prevLineEnd = pos;
				pos = findBreak(text, prevLineEnd);
				// A newline ends the line even when the break unit runs past it.
				if (lineEnd > -1 && lineEnd < pos) pos = lineEnd;
				lastValid = text.substring(lineStart, pos).trim();
				
				if (FontMgr.measureWidth(fontIndex, lastValid) > maxWidth) 
				{
					// The first unit alone is too wide, so the word is cut at its longest fitting
					// prefix. At 8 pixels a character and a maxWidth of 30, "abcdefgh" is cut
					// after "abc". If no prefix fits, the whole unit stays.
					if (prevLineEnd == lineStart) 
					{
						for (int k = lastValid.length() - 1; k > 0; --k) 
						{
							final String newSubstr = lastValid.substring(0, k);
							if (FontMgr.measureWidth(fontIndex, newSubstr) <= maxWidth) 
							{
								pos = prevLineEnd + k;
								lastValid = newSubstr;
								break;
							}
						}
					} 
					else 
					{
						// Backs off to the last break that fit; the overflowing unit starts the
						// next line.
						pos = prevLineEnd;
						lastValid = oldValid;
					}
				}
				else if (pos == lineEnd) 
				{
					// Steps past the newline so it does not begin the next line.
					pos++;
				} else if (pos < textLen) {
					// Still fits and text remains, so one more unit is tried.
					continue;
				}
				lines.addElement(lastValid);
				lineStart = pos;
				// Returns once a line ends at the end of the text.
				if (pos < textLen) 
				{
					break;
				}
				final String[] resultArray = new String[lines.size()];
				lines.copyInto(resultArray);
				return resultArray;
			}
		}
	}
	
	/**
	 * A wide character is a unit by itself. Otherwise the unit runs through the next space, or to
	 * the end, and stops before any wide character inside it; for "go home" from 0 it returns 3.
	 * The skip loop advances only past a space at index 0.
	 */
	private static int findBreak(final String text, int n) 
	{
		int spacePos;
		final char char1 = text.charAt(n);
		if (!isWideChar(char1)) {
		for (; (spacePos = text.indexOf(32, n)) == 0; ++n) {}
		int breakPos = (spacePos == -1) ? text.length() : (spacePos + 1);
		for (int i = n + 1; i < breakPos; ++i) 
		{
			if (isWideChar(text.charAt(i))) 
			{
				return i;
			}
		}
		return breakPos;
		} else {
			return n + 1;
		}
	}
	
	/**
	 * Characters in these three ranges count as wide and can break anywhere.
	 */
	private static boolean isWideChar(final int c) 
	{
		if ((c >= 11904 && c < 44032) || (c >= 63744 && c < 64256) || (c >= 65280 && c < 65504)) 
		{
			return true;
		}
		return false;
	}
	
	public static String getAppProperty2(final String key) 
	{
		String value;
		if ((value = midlet.getAppProperty(key)) != null) 
		{
			return value.trim();
		}
		return null;
	}
	
	/**
	 * The value is not trimmed, so surrounding spaces or any non-integer give 0, as does a missing
	 * key.
	 */
	public static int getAppIntProperty(final String key) 
	{
		final String value = midlet.getAppProperty(key);
		try 
		{
			if (value == null) 
			{
				return 0;
			}
			return Integer.valueOf(value);
		} 
		catch (Exception ex) 
		{
			return 0;
		}
	}
	
	/**
	 * The remainder keeps the sign of nextInt(), so results run from -(maxExclusive - 1) to
	 * maxExclusive - 1.
	 */
	public static int randomInt(final int maxExclusive) 
	{
		return Engine.random.nextInt() % maxExclusive;
	}
	
	/**
	 * Gives 0 to maxExclusive - 1; a zero bound throws ArithmeticException.
	 */
	public static int randomNonNegative(final int maxExclusive) 
	{
		return Math.abs(Engine.random.nextInt() % maxExclusive);
	}
	
	public static boolean isDirectionHeld(final int direction) 
	{
		if ((heldKeys & direction) != 0x0) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Clearing every bit means a frame reacts to at most one press, and later checks in the same
	 * frame see nothing.
	 */
	public static synchronized boolean consumePressed(final int keyMask) 
	{
		if ((pressedKeys & keyMask) != 0x0) 
		{
			pressedKeys = 0;
			return true;
		}
		return false;
	}
	
	public static synchronized boolean consumeAnyPressed() 
	{
		if (pressedKeys != 0) 
		{
			pressedKeys = 0;
			return true;
		}
		return false;
	}
	
	public static void clearKeys() 
	{
		pressedKeys = (heldKeys = 0);
	}
	
	public void keyPressed(final int n) 
	{
		try 
		{
			final int mask;
			// heldKeys changes outside the lock; pressedKeys is changed under the Engine.class
			// lock that the static synchronized consume methods share.
			heldKeys |= (mask = this.keyToFlag(n));
			synchronized (Engine.class) 
			{
				pressedKeys |= mask;
			}
		} 
		catch (Exception ex) {}
	}
	
	public void keyReleased(final int n) 
	{
		try 
		{
			final int mask;
			// Only the held bit is cleared; a pressed bit stays until consumed, so a quick tap is
			// still seen.
			heldKeys &= ~(mask = this.keyToFlag(n));
		} 
		catch (Exception ex) {}
	}
	
	/**
	 * A repeat of the same key refreshes its time, while a different key first releases the
	 * remembered one.
	 */
	public synchronized void keyRepeated(final int keyCode) 
	{
		if (repeatKey != 0) 
		{
			if (repeatKey == keyCode) 
			{
				repeatTime = System.currentTimeMillis();
				return;
			}
			this.keyReleased(repeatKey);
		}
		repeatKey = keyCode;
		repeatTime = System.currentTimeMillis();
	}
	
	/**
	 * serviceRepaints forces the paint to happen now, and the loop then yields until paint clears
	 * the flag; it would spin forever if paint left the flag set.
	 */
	private static void repaintAndWait() 
	{
		repaintPending = true;
		instance.repaint();
		instance.serviceRepaints();
		while (repaintPending) 
		{
			Thread.yield();
		}
	}
	
	// Replaces the PLTE chunk of PNG data with the given chunk bytes.
	public static byte[] replaceChunk(final byte[] source, final byte[] replacement) 
	{
		// Searches for the chunk type marker and falls back to a fixed offset when it is absent.
		// Stepping back 4 bytes reaches the big-endian length field, and 12 is added for the
		// length, type and CRC fields. For a 48-byte palette whose length field starts at 33,
		// bytes 33 to 92 are swapped for replacement, which must be a complete chunk.
		int insertPos = 37;
		for (int i = 0; i < source.length - 4; ++i) 
		{
			if (source[i] == 80 && source[i + 1] == 76 && source[i + 2] == 84 && source[i + 3] == 69) 
			{
				insertPos = i;
				break;
			}
		}
		insertPos -= 4;
		int oldChunkLen;
		oldChunkLen = ((source[insertPos] & 0xFF) << 24);
		oldChunkLen |= ((source[insertPos + 1] & 0xFF) << 16);
		oldChunkLen |= ((source[insertPos + 2] & 0xFF) << 8);
		oldChunkLen |= (source[insertPos + 3] & 0xFF);
		
		oldChunkLen += 12;
		
		byte[] newData = new byte[source.length - oldChunkLen + replacement.length];
		System.arraycopy(source, 0, newData, 0, insertPos);
		System.arraycopy(replacement, 0, newData, insertPos, replacement.length);
		System.arraycopy(source, insertPos + oldChunkLen, newData, insertPos + replacement.length, source.length - (insertPos + oldChunkLen));
		return newData;
	}
	
	public static void stop() 
	{
		// The loop ends after the pass already in progress.
		running = false;
	}
	
	public static void resetTimer() 
	{
		// Only the next frame's timeout check is skipped.
		firstFrame = true;
	}
	
	public static void collectGarbage() 
	{
		System.gc();
	}
	
	// Tracks progress through a fixed key sequence; true once it is completed.
	public static boolean matchKeySequence() 
	{
		// Reads pressedKeys without consuming it. A matching press advances, any other press
		// restarts at 0 and no press keeps progress; eight matching presses return true and reset.
		if ((pressedKeys & Engine.sequenceMasks[Engine.sequenceIndex]) != 0x0) 
		{
			++Engine.sequenceIndex;
		} 
		else if (pressedKeys != 0) 
		{
			Engine.sequenceIndex = 0;
		}
		if (Engine.sequenceIndex >= Engine.sequenceMasks.length) 
		{
			Engine.sequenceIndex = 0;
			return true;
		}
		return false;
	}
}
