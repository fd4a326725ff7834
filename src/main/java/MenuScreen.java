/*
 * Runs the menu screens on a 128-pixel-square canvas through static state: update reads GameMain
 * key codes and dispatches on state and, within state 0, on subState, while paint draws the same
 * screen from the layout fields that setupMainLayout, changeState and the other setup methods
 * compute. Entering a sub-screen pushes that sub-screen onto commandStack and the cursor onto
 * actionQueue, and key 128 pops them through changeState and setTransitioning to go back. Two
 * overlays can sit on top of a screen: a confirmation bar driven by barMode and confirmIndex, and
 * a slide strip driven by the slide fields, both animated inside paint rather than update.
 * startGame must run before the first update or paint, since it allocates the history arrays,
 * loads sprites through the flag bits read by releaseCaches and sets the first layout.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MenuScreen
{

	/**
	 * Set to 0 by update when the idle check clears every level flag; this class never reads it.
	 */
	public static int focusIndex = -1;
	// action codes per sub screen, indexed by cursor position
	private static int layoutTable[][] = { { 1, 2, 3, 4, 5, 6, 7 }, { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 }, { 2 }, { 3 },
			{ 4 }, { 5 }, { 6 }, new int[0] };
	/**
	 * Row counts read by index: 0 for the main menu (one less when upsell is off), 4 for the paged
	 * text and the state 400 panel, 5 for the credits.
	 */
	private static int rowCounts[] = { 7, 10, -1, 3, 6, 6, -1, -1, 1, 1 };
	/**
	 * Top-level screen: 0 shows the menus with subState choosing the sub-screen, 200 the item
	 * list, 300 a page of three choices with score, moves and time, and 400 a panel held until
	 * GameMain.isDone(); change it through setState so previousState and the per-state setup stay
	 * in step.
	 */
	public static int state = 0;
	private static int previousState = 0;
	/**
	 * Load-state words read by shouldLoad and shouldUnload; releaseCaches rewrites each one to 4
	 * after a load or 0 after an unload, so request bits must be set again before it acts once
	 * more.
	 */
	private static int pendingFlags;
	private static int softKeyFlags;
	/**
	 * Main menu text ids: row i draws iconIds[itemOrder[i]], so row 0 shows id 14 and row 6 shows
	 * id 19.
	 */
	private static int iconIds[];
	private static int itemOrder[];
	/**
	 * Sub-screen inside state 0; it is also the row index into layoutTable when a selection is
	 * made.
	 */
	private static int subState;
	private static int previousSubState;
	private static boolean transitioning;
	/**
	 * Back history: commandStack holds sub-screens to return to and actionQueue the cursor each
	 * one had; both have 20 slots, use -1 for empty, and are pushed together when a sub-screen is
	 * entered.
	 */
	private static int commandStack[];
	private static int actionQueue[];
	private static int stackSize;
	private static int queueSize;
	/**
	 * Sprites loaded by releaseCaches: mainCache is drawn on level select, secondaryCache on the
	 * state 400 panel, whose height also sizes that panel.
	 */
	private static PixelSprite mainCache;
	private static PixelSprite secondaryCache;
	/**
	 * Load-state words for secondaryCache (L), the tile sprite (M) and mainCache (N), with the
	 * same bit rules as pendingFlags.
	 */
	private static int cacheFlagsL;
	private static int cacheFlagsM;
	private static int cacheFlagsN;
	/**
	 * Highlighted row of the confirmation bar, 0 or 1; the handlers act on 0 and close the bar on
	 * 1, and setBarMode starts every bar on 1.
	 */
	private static int confirmIndex;
	public static final int baseIndices[];
	/**
	 * From the ms-upSell attribute: on action 6, mode 1 enters sub-screen 6 and mode 2 reads the
	 * URL attribute and stays on the menu.
	 */
	private static int upSellMode;
	/**
	 * Highlight width, fixed at 122, and line height from TextRenderer.metrics[1]; every layout
	 * multiplies a row count by itemHeight.
	 */
	private static int rowWidth;
	private static int itemHeight;
	/**
	 * Action code looked up in layoutTable on the latest selection; action 6 may be rewritten to
	 * 7.
	 */
	private static int lastAction;
	/**
	 * Sub-screen and cursor that state 400 returns to after GameMain.isDone(); -1 when unset.
	 */
	private static int returnSubState;
	private static int returnCursor;
	/**
	 * Rows on the current screen; cursor wrapping and clamping use visibleCount - 1 as the last
	 * index.
	 */
	private static int visibleCount;
	/**
	 * Panel rectangle shared by the layout and paint helpers; scrollOffset is the y of the first
	 * row, panelY plus the first two insets.
	 */
	private static int panelX;
	private static int panelY;
	private static int panelWidth;
	private static int panelHeight;
	private static int scrollOffset;
	private static int cursorIndex;
	/**
	 * Set when the upsell option is confirmed; paintBar starts the slide strip once the bar has
	 * finished closing.
	 */
	private static boolean pendingUpSell;
	/**
	 * Row cursor of the options sub-screen (3), kept apart from cursorIndex.
	 */
	private static int subCursor;
	/**
	 * Four frame heights: top strip, gap before the rows, gap after the rows, bottom strip.
	 */
	private static int panelInsets[];
	/**
	 * State 200 list: ids from GameCanvas.pauseItems, a cursor over them, and listFlags where bit
	 * 1 shows the list and bit 2 the paged text.
	 */
	private static int listLength;
	private static int listCursor;
	private static int selectedRow;
	private static int listItems[];
	private static int listFlags;
	/**
	 * Cursor over the three choices of state 300, wrapping within pageCount.
	 */
	private static int pageCursor;
	private static int pageCount;
	private static boolean upsellEnabled;
	/**
	 * Scroll offsets of the credit and URL text, each moved one pixel per paint.
	 */
	private static int creditScrollY;
	public static String creditLines[];
	public static int creditWidth;
	private static int urlScrollY;
	/**
	 * Option ids of sub-screen 3, taken from GameCanvas.softKeys by changeState.
	 */
	private static int optionCount;
	private static int optionIds[];
	public static int savedCursor;
	/**
	 * Paged text: currentPage runs from 1 to maxPages and shifts the drawn text up by whole panel
	 * heights.
	 */
	private static int maxPages;
	private static int currentPage;
	/**
	 * Height of the wrapped text as returned by TextRenderer.getHeight; it sets the page count and
	 * the URL scroll limit.
	 */
	private static int textWidth;
	private static String urlLines[];
	/**
	 * True while setupPagerPages rebuilds the paged text, during which paintList skips the list.
	 */
	private static boolean pagerBusy;
	/**
	 * Slide strip: slideY is its top edge, slideHeight its height, slideDirection bit 1 raises it
	 * and bit 2 lowers it, slideActive first drops it to the bar, slideTimer counts paints before
	 * it retracts, and slideX places its message.
	 */
	private static int slideX;
	private static int slideY;
	private static int slideBaseHeight;
	private static int slideHeight;
	private static int slideFlags;
	private static int slideDirection;
	private static int slideActive;
	private static int slideOpenHeight;
	private static int slideRunning;
	private static int slideTimer;
	private static int slideMessage;
	private static int slideMessages[];
	/**
	 * Confirmation bar: barMode 0 is hidden, bit 1 open and bit 2 closing on the next paint;
	 * barIcon picks the title from barIconIds and barWidth is five line heights.
	 */
	private static int barWidth;
	private static int barY;
	private static int barMode;
	private static int barIcon;
	private static int barIconIds[];

	// bit 1 requests a load, bit 4 marks it loaded
	private static boolean shouldLoad(int flags)
	{
		// Example: 1 loads, while 5 does not because the word is already marked loaded.
		return (flags & 4) != 4 ? (1 & flags) == 1 : false;
	}

	// bit 2 requests an unload of a loaded resource
	private static boolean shouldUnload(int flags)
	{
		// Example: 6 unloads, while 7 does not because a load request is still pending.
		return (flags & 4) == 4 ? (1 & flags) != 1 && (2 & flags) == 2 : false;
	}

	/**
	 * Walks each load-state word and loads or drops its sprite, so the next call does nothing
	 * until new request bits are set. A load exception is swallowed and the word still becomes 4,
	 * leaving the target field as it was; System.gc follows each dropped reference.
	 */
	private static void releaseCaches()
	{
		try
		{
			if (shouldLoad(pendingFlags))
			{
				try
				{
					new PixelSprite(-1);
				}
				catch (Exception _ex)
				{
				}
				pendingFlags = 4;
			} else
			if (shouldUnload(pendingFlags))
			{
				pendingFlags = 0;
				System.gc();
			}
			if (shouldLoad(softKeyFlags))
			{
				try
				{
					new PixelSprite(-1);
				}
				catch (Exception _ex)
				{
				}
				softKeyFlags = 4;
			} else
			if (shouldUnload(pendingFlags))
			{
				softKeyFlags = 0;
				System.gc();
			}
			if (shouldLoad(cacheFlagsM))
			{
				try
				{
					(new PixelSprite(Resources.loadResource(65542))).splitTiles(6);
				}
				catch (Exception _ex)
				{
				}
				cacheFlagsM = 4;
			} else
			if (shouldUnload(cacheFlagsM))
			{
				cacheFlagsM = 0;
				System.gc();
			}
			if (shouldLoad(cacheFlagsN))
			{
				try
				{
					mainCache = new PixelSprite(Resources.loadResource(65572));
				}
				catch (Exception _ex)
				{
				}
				cacheFlagsN = 4;
			} else
			if (shouldUnload(cacheFlagsN))
			{
				mainCache = null;
				cacheFlagsN = 0;
				System.gc();
			}
			if (shouldLoad(cacheFlagsL))
			{
				try
				{
					secondaryCache = new PixelSprite(Resources.loadResource(65540));
				}
				catch (Exception _ex)
				{
				}
				cacheFlagsL = 4;
				// Returns right after loading secondaryCache; the unload check below could not
				// apply anyway, since the word is now 4 without bit 2.
				return;
			}
			if (shouldUnload(cacheFlagsL))
			{
				secondaryCache = null;
				cacheFlagsL = 0;
				System.gc();
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return;
	}

	/**
	 * Must run before update or paint: it requests the three sprites by setting bit 1, reads the
	 * upsell attributes, allocates the history arrays that pushStack and pushQueue write into, and
	 * sets the main menu layout.
	 */
	public static void startGame()
	{
		cacheFlagsM |= 1;
		cacheFlagsN |= 1;
		cacheFlagsL |= 1;
		cursorIndex = 0;
		// The strip starts at the top of the soft-key bar, its closed position.
		slideY = 128 - GameMain.barHeight();
		rowWidth = 122;
		itemHeight = TextRenderer.metrics[1];
		upSellMode = GameMain.getIntAttribute("ms-upSell");
		// Upsell stays enabled only with a nonzero mode and a non-empty URL; when it is off, the
		// main menu loses a row.
		if (GameMain.getAttribute("ms-upSellUrl") == null || GameMain.getAttribute("ms-upSellUrl").equals("") || upSellMode == 0)
			upsellEnabled = false;
		// Each array must exist before clearStack or clearQueue fills it with -1.
		commandStack = new int[20];
		clearStack();
		actionQueue = new int[20];
		clearQueue();
		try
		{
			// On a first call each word reads 1, so all three sprites load now; on a repeat call
			// they read 5 and nothing reloads.
			releaseCaches();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		// Runs last because it needs itemHeight and upsellEnabled from above.
		setupMainLayout();
	}

	/**
	 * Each call branches on state, then on the first key code GameMain.keyPressed reports, and
	 * returns after the key it handles. In states 0, 200 and 300, codes 64 and 16 skip the key
	 * chain and reach the selection handling below it.
	 */
	public static void update()
	{
		switch (state)
		{
		case 0: // '\0'
			if (transitioning)
				break;
			// Outside demo mode an idle GameMain clears every level flag, so isDisabled reports
			// false for all levels, and the call ends there.
			if (!MenuScreen2.isDemoMode() && GameMain.isIdle())
			{
				for (int i = 0; i < GameCanvas.flags.length; i++)
				{
					GameCanvas.flags[i] = false;
					focusIndex = 0;
				}

				return;
			}
			if (!GameMain.keyPressed(64) && !GameMain.keyPressed(16))
			{
				if (GameMain.keyPressed(128))
				{
					// Key 128 first lets an overlay absorb it: zeroing slideTimer makes
					// paintScroll retract the strip on the next paint, and an open options bar is
					// set to close; only after that is the history popped.
					if (subState == 1 && (slideRunning & 1) != 0 && (slideDirection & 1) != 0)
					{
						slideTimer = 0;
						return;
					}
					if (subState == 3 && (barMode & 2) != 0)
						break;
					if (subState == 3 && slideRunning == 1 && slideDirection == 1)
					{
						slideTimer = 0;
						return;
					}
					if ((subState == 8 || subState == 9) && slideRunning == 1 && slideDirection == 1)
					{
						slideTimer = 0;
						return;
					}
					if (subState == 3 && (barMode & 1) != 0)
					{
						setBarMode(2, 3);
						return;
					}
					// Pop the sub-screen to return to; changeState with back true then restores
					// that screen's cursor from actionQueue. With an empty stack the key does
					// nothing.
					int entry = -1;
					if (stackSize > 0)
					{
						stackSize--;
						entry = commandStack[stackSize];
						commandStack[stackSize] = -1;
					}
					if (entry != -1)
						changeState(entry, true);
					return;
				}
				if (GameMain.keyPressed(4))
				{
					if (subState == 3)
					{
						if (subCursor == 0)
						{
							// The assignment inside the condition flips musicOn and tests the new
							// value, so switching music on plays a sound and switching it off
							// calls soundAction(1).
							if (GameMain.musicOn = !GameMain.musicOn)
							{
								GameCanvas.runSoundAction(3, 0);
								break;
							}
							GameCanvas.soundAction(1);
							break;
						}
						if (subCursor == 1)
						{
							if (GameMain.vibrateOn = !GameMain.vibrateOn)
							{
								GameCanvas.vibrate(200);
								break;
							}
						} else
						if (subCursor == 2)
						{
							Progress.helpOn = !Progress.helpOn;
						}
						return;
					}
					if (subState == 8)
						break;
					if (subState == 1)
					{
						if (cursorIndex != 0)
							GameCanvas.runSoundAction(3, 1);
						// Clamped, not wrapped: from 0 the cursor stays at 0.
						cursorIndex = --cursorIndex >= 0 ? ((int) (cursorIndex)) : 0;
						return;
					}
					// On the paged sub-screen the key turns back a page, never below 1, and then
					// also moves cursorIndex.
					if (subState == 4)
						currentPage = --currentPage >= 1 ? currentPage : 1;
					// While the main menu's bar is shown the key is ignored.
					if (subState == 0 && barMode != 0)
						break;
					if (cursorIndex != 0)
						GameCanvas.runSoundAction(3, 1);
					cursorIndex = --cursorIndex >= 0 ? ((int) (cursorIndex)) : 0;
					return;
				}
				if (GameMain.keyPressed(8))
				{
					if (subState == 3)
					{
						if (subCursor == 0)
						{
							if (GameMain.musicOn = !GameMain.musicOn)
							{
								GameCanvas.runSoundAction(3, 0);
								break;
							}
							GameCanvas.soundAction(1);
							break;
						}
						if (subCursor == 1)
						{
							if (GameMain.vibrateOn = !GameMain.vibrateOn)
							{
								GameCanvas.vibrate(200);
								break;
							}
						} else
						if (subCursor == 2)
						{
							Progress.helpOn = !Progress.helpOn;
						}
						return;
					}
					if (subState == 8)
						break;
					if (subState == 1)
					{
						// Moves right but clamps at the last level; if the new level is flagged by
						// isDisabled the cursor steps back, e.g. at 2 with level 3 flagged it
						// stays on 2.
						cursorIndex = ++cursorIndex <= visibleCount - 1 ? ((int) (cursorIndex)) : visibleCount - 1;
						if (isDisabled(GameCanvas.levels[cursorIndex]))
							cursorIndex--;
						return;
					}
					// Turns forward a page, clamped at maxPages.
					if (subState == 4)
						currentPage = ++currentPage <= maxPages ? ((int) (currentPage)) : maxPages;
					if (subState == 0 && barMode != 0)
						break;
					if (cursorIndex != visibleCount - 1)
						GameCanvas.runSoundAction(3, 1);
					cursorIndex = ++cursorIndex <= visibleCount - 1 ? ((int) (cursorIndex)) : visibleCount - 1;
					return;
				}
				if (GameMain.keyPressed(1))
				{
					switch (subState)
					{
					case 0: // '\0'
						// With the bar open, up and down switch between its two rows: from 0,
						// decrementing gives -1, which wraps to 1; otherwise the main cursor wraps
						// from the first row to the last.
						if ((barMode & 1) != 0)
							confirmIndex = --confirmIndex >= 0 ? ((int) (confirmIndex)) : 1;
						else
							cursorIndex = --cursorIndex >= 0 ? ((int) (cursorIndex)) : visibleCount - 1;
						break;

					case 3: // '\003'
						if (slideRunning == 1 && slideDirection == 1)
						{
							slideTimer = 0;
							return;
						}
						if (barMode != 0)
						{
							if ((barMode & 1) != 0)
								confirmIndex = --confirmIndex >= 0 ? ((int) (confirmIndex)) : 1;
							break;
						}
						subCursor = --subCursor >= 0 ? ((int) (subCursor)) : visibleCount - 1;
						break;

					case 10: // '\n'
						// Sub-screen 10 clamps at both ends instead of wrapping.
						cursorIndex = --cursorIndex >= 0 ? ((int) (cursorIndex)) : 0;
						break;

					case 1: // '\001'
					case 4: // '\004'
					default:
						break;
					}
					return;
				}
				if (GameMain.keyPressed(2))
				{
					switch (subState)
					{
					case 0: // '\0'
						if ((barMode & 1) != 0)
							confirmIndex = ++confirmIndex <= 1 ? ((int) (confirmIndex)) : 0;
						else
							cursorIndex = ++cursorIndex <= visibleCount - 1 ? ((int) (cursorIndex)) : 0;
						break;

					case 3: // '\003'
						if (slideRunning == 1 && slideDirection == 1)
						{
							slideTimer = 0;
							return;
						}
						if (barMode != 0)
						{
							if ((barMode & 1) != 0)
								confirmIndex = ++confirmIndex <= 1 ? ((int) (confirmIndex)) : 0;
							break;
						}
						subCursor = ++subCursor <= visibleCount - 1 ? ((int) (subCursor)) : 0;
						break;

					case 10: // '\n'
						cursorIndex = ++cursorIndex <= visibleCount - 1 ? ((int) (cursorIndex)) : visibleCount - 1;
						break;

					case 1: // '\001'
					case 4: // '\004'
					default:
						break;
					}
					return;
				}
				break;
			}
			// Selection: the action code comes from layoutTable by sub-screen and cursor, e.g.
			// main menu cursor 0 gives 1 and any level-select cursor gives 100; a negative code
			// ignores the key.
			if (subState == 5 || subState == 4 || subState == 6)
				break;
			int row = subState;
			int col = cursorIndex;
			if ((lastAction = layoutTable[row][col]) < 0)
				break;
			// The options screen acts on optionIds[subCursor] instead: 21 toggles music, 22
			// vibration, 23 help, and 57 goes through the confirmation bar.
			if (subState == 3)
			{
				int item = optionIds[subCursor];
				if (slideRunning == 1 && slideDirection == 1)
				{
					slideTimer = 0;
					return;
				}
				if (item == 21)
				{
					if (GameMain.musicOn = !GameMain.musicOn)
					{
						GameCanvas.runSoundAction(3, 0);
						break;
					}
					GameCanvas.soundAction(1);
					break;
				}
				if (item == 22)
				{
					if (GameMain.vibrateOn = !GameMain.vibrateOn)
					{
						GameCanvas.vibrate(200);
						break;
					}
				} else
				{
					if (item == 23)
					{
						Progress.helpOn = !Progress.helpOn;
						break;
					}
					// The first press opens the bar; a second press on row 0 sets pendingUpSell
					// and closes the bar, which starts the slide strip once closed, while row 1
					// just closes it.
					if (item == 57)
					{
						if (barMode == 0)
						{
							setBarMode(1, 3);
							break;
						}
						if ((barMode & 1) != 0)
						{
							if (confirmIndex == 0)
							{
								pendingUpSell = true;
								setBarMode(2, 3);
								GameMain.flush();
								break;
							}
							setBarMode(2, 3);
						}
						return;
					}
				}
				return;
			}
			// Sub-screens 4, 5 and 6 have no selectable rows.
			if (subState == 5 || subState == 4 || subState == 6)
				break;
			// Level start: copies the chosen level into Progress and keeps the cursor in
			// savedCursor, so state 300 can come back to the same level later.
			if (lastAction == 100)
			{
				Progress.mode = 0;
				Progress.stage = 3;
				Progress.level = GameCanvas.levels[cursorIndex];
				Progress.levelStep = 0;
				Progress.levelWidth = GameCanvas.mapLeft[Progress.level];
				Progress.levelPhase = 0;
				savedCursor = cursorIndex;
				GameMain.prepareMenu();
				GameMain.screen.update();
				return;
			}
			// Action 2 takes its level from Progress.nextLevel over the flag array and runs in
			// mode 1; demo mode ignores it.
			if (lastAction == 2)
			{
				if (!MenuScreen2.isDemoMode())
				{
					Progress.mode = 1;
					Progress.stage = 5;
					Progress.level = Progress.nextLevel(GameCanvas.flags);
					Progress.levelStep = 0;
					Progress.levelWidth = GameCanvas.mapLeft[Progress.level];
					Progress.levelPhase = 0;
					GameMain.prepareMenu();
					GameMain.screen.update();
					return;
				}
				break;
			}
			// Exit takes two presses: one opens the bar, a second with row 0 highlighted destroys
			// the MIDlet (demo mode shows a message instead), and row 1 closes the bar.
			if (lastAction == 7)
			{
				if (barMode == 0)
				{
					setBarMode(1, 0);
					break;
				}
				if ((barMode & 1) != 0)
				{
					if (confirmIndex == 0)
					{
						if (MenuScreen2.isDemoMode())
						{
							MenuScreen2.showMessage(false);
							return;
						}
						GameCanvas.soundAction(1);
						GameMain.midlet.destroyApp(true);
						((MIDlet)GameMain.midlet).notifyDestroyed();
						break;
					}
					setBarMode(2, 0);
				}
				return;
			}
			// With upsell off the main menu shows six rows, but layoutTable row 0 still has seven
			// codes, so cursor 5 reads 6; it is rewritten to 7 and handled as exit.
			if (lastAction == 6)
			{
				if (!upsellEnabled)
				{
					lastAction = 7;
					if (barMode == 0)
					{
						setBarMode(1, 0);
						break;
					}
					if ((barMode & 1) != 0)
					{
						if (confirmIndex == 0)
						{
							if (MenuScreen2.isDemoMode())
							{
								MenuScreen2.showMessage(false);
								return;
							}
							GameCanvas.soundAction(1);
							GameMain.midlet.destroyApp(true);
							((MIDlet)GameMain.midlet).notifyDestroyed();
							break;
						}
						setBarMode(2, 0);
					}
					return;
				}
				// Mode 1 records history and enters sub-screen 6 through changeState below; mode 2
				// returns without changing screen.
				if (upSellMode == 1)
				{
					pushStack(subState);
					pushQueue(cursorIndex);
				} else
				if (upSellMode == 2)
					try
					{
						GameMain.getAttribute("ms-upSellUrl");
						return;
					}
					catch (Exception exception)
					{
						exception.printStackTrace();
						return;
					}
			} else
			{
				// Any other action records the current sub-screen and cursor before entering
				// sub-screen lastAction, so key 128 can come back.
				pushStack(subState);
				pushQueue(cursorIndex);
			}
			changeState(lastAction, false);
			return;

		case 3: // '\003'
			return;

		// Item list: with listFlags bit 1 the cursor moves over listItems, with bit 2 the help
		// text is paged; selection acts on listItems[listCursor].
		case 200:
		{
			int itemId = listItems[listCursor];
			if (!GameMain.keyPressed(64) && !GameMain.keyPressed(16))
			{
				if (GameMain.keyPressed(4))
				{
					if (itemId == 21)
					{
						if (GameMain.musicOn = !GameMain.musicOn)
							GameCanvas.runSoundAction(3, 10);
					} else
					if (itemId == 22)
					{
						if (GameMain.vibrateOn = !GameMain.vibrateOn)
							GameCanvas.vibrate(200);
					} else
					if (itemId == 23)
						Progress.helpOn = !Progress.helpOn;
					// In pager mode, left and right also turn pages, clamped between 1 and
					// maxPages.
					if ((listFlags & 2) != 0)
					{
						currentPage = --currentPage >= 1 ? currentPage : 1;
						return;
					}
					break;
				}
				if (GameMain.keyPressed(8))
				{
					if (itemId == 21)
					{
						if (GameMain.musicOn = !GameMain.musicOn)
							GameCanvas.runSoundAction(3, 10);
					} else
					if (itemId == 22)
					{
						if (GameMain.vibrateOn = !GameMain.vibrateOn)
							GameCanvas.vibrate(200);
					} else
					if (itemId == 23)
						Progress.helpOn = !Progress.helpOn;
					if ((listFlags & 2) != 0)
					{
						currentPage = ++currentPage <= maxPages ? currentPage : maxPages;
						return;
					}
					break;
				}
				if (GameMain.keyPressed(1))
				{
					// An open bar takes up and down for its two rows; a closing bar swallows them.
					if (barMode != 0)
					{
						if ((barMode & 1) != 0)
						{
							confirmIndex = --confirmIndex >= 0 ? ((int) (confirmIndex)) : 1;
							return;
						}
						break;
					}
					if ((listFlags & 1) != 0)
					{
						listCursor = --listCursor >= 0 ? ((int) (listCursor)) : listLength - 1;
						return;
					}
					if ((listFlags & 2) != 0)
						return;
					break;
				}
				if (GameMain.keyPressed(2))
				{
					if (barMode != 0)
					{
						if ((barMode & 1) != 0)
						{
							confirmIndex = ++confirmIndex <= 1 ? ((int) (confirmIndex)) : 0;
							return;
						}
						break;
					}
					if ((listFlags & 1) != 0)
					{
						listCursor = ++listCursor <= listLength - 1 ? ((int) (listCursor)) : 0;
						return;
					}
					if ((listFlags & 2) != 0)
						return;
					break;
				}
				if (GameMain.keyPressed(128))
				{
					// With no bar, key 128 in list mode sets pendingState to 100 and resets the
					// cursor, and in pager mode rebuilds the list with the cursor on row 3; with a
					// bar shown it closes the bar.
					if (barMode == 0)
					{
						if ((listFlags & 1) != 0)
						{
							GameMain.pendingState = 100;
							GameCanvas.runSoundAction(3, 14);
							listCursor = 0;
							return;
						}
						if ((listFlags & 2) != 0)
						{
							listFlags = 1;
							setupList();
							listCursor = 3;
							return;
						}
						break;
					}
					setBarMode(2, 2);
					return;
				}
				break;
			}
			// 40 hands over through pendingState 100; 41 asks for confirmation before hiding the
			// dialog and doing the same; 56 sets the dialog item. Toggles 21 to 23 and the pager
			// item 18 follow.
			if (itemId == 40)
			{
				GameMain.pendingState = 100;
				GameCanvas.runSoundAction(3, 14);
				listCursor = 0;
			} else
			if (itemId == 41)
			{
				if (barMode == 0)
					setBarMode(1, 2);
				else
				if ((barMode & 1) != 0)
					if (confirmIndex == 0)
					{
						resetBar();
						Progress.dialog.hide();
						GameMain.pendingState = 100;
						listCursor = 0;
						GameCanvas.runSoundAction(3, 14);
					} else
					{
						setBarMode(2, 2);
					}
			} else
			if (itemId == 56)
			{
				Progress.dialog.setItem(Progress.dialog.current);
				GameMain.pendingState = 100;
				listCursor = 0;
			}
			if (itemId == 21)
			{
				if (GameMain.musicOn = !GameMain.musicOn)
				{
					GameCanvas.runSoundAction(3, 10);
					return;
				}
				GameCanvas.soundAction(1);
				return;
			}
			if (itemId == 22)
			{
				if (GameMain.vibrateOn = !GameMain.vibrateOn)
				{
					GameCanvas.vibrate(200);
					return;
				}
				break;
			}
			if (itemId == 23)
			{
				Progress.helpOn = !Progress.helpOn;
				return;
			}
			if (itemId == 18)
			{
				if ((listFlags & 1) != 0)
				{
					setupPagerPages();
					listFlags = 2;
					return;
				}
				break;
			}
			// 13 returns to the main menu after confirmation and clears both history arrays, so
			// key 128 cannot go back into the screens left behind.
			if (itemId == 13)
			{
				if (barMode == 0)
				{
					setBarMode(1, 1);
					break;
				}
				if ((barMode & 1) != 0)
				{
					if (confirmIndex == 0)
					{
						resetBar();
						setState(0);
						Progress.mode = 0;
						clearStack();
						clearQueue();
						subState = 0;
						cursorIndex = 0;
						changeState(0, false);
						listCursor = 0;
						Progress.dialog.show();
						break;
					}
					setBarMode(2, 1);
				}
				return;
			}
			break;
		}

		// Three choices under pageCursor, wrapping in both directions: 0 leaves, while 1 and 2
		// need the bar's confirmation like list items 41 and 13.
		case 300:
			if (!GameMain.keyPressed(64) && !GameMain.keyPressed(16))
			{
				if (GameMain.keyPressed(1))
				{
					if (barMode != 0)
					{
						if ((barMode & 1) != 0)
						{
							confirmIndex = --confirmIndex >= 0 ? ((int) (confirmIndex)) : 1;
							return;
						}
						break;
					}
					pageCursor = --pageCursor >= 0 ? ((int) (pageCursor)) : pageCount - 1;
					return;
				}
				if (GameMain.keyPressed(2))
				{
					if (barMode != 0)
					{
						if ((barMode & 1) != 0)
						{
							confirmIndex = ++confirmIndex <= 1 ? ((int) (confirmIndex)) : 0;
							return;
						}
						break;
					}
					pageCursor = ++pageCursor <= pageCount - 1 ? ((int) (pageCursor)) : 0;
				}
				break;
			}
			if (pageCursor == 0)
			{
				if (MenuScreen2.isDemoMode())
				{
					MenuScreen2.showMessage(false);
					return;
				}
				// Mode 0 came from level select, so the page returns there; other modes drop the
				// history and go to the main menu.
				if (Progress.mode == 0)
				{
					setState(0);
					changeState(1, false);
					// Set after changeState, because entering sub-screen 1 resets cursorIndex to
					// 0.
					cursorIndex = savedCursor;
					Progress.mode = 0;
					return;
				}
				GameCanvas.soundAction(1);
				setState(0);
				clearStack();
				clearQueue();
				changeState(0, false);
				Progress.mode = 0;
				return;
			}
			if (pageCursor == 1)
			{
				if (barMode == 0)
				{
					setBarMode(1, 2);
					return;
				}
				if ((barMode & 1) != 0)
				{
					if (confirmIndex == 0)
					{
						resetBar();
						GameCanvas.soundAction(1);
						Progress.dialog.hide();
						GameMain.pendingState = 100;
						pageCursor = 0;
						GameCanvas.runSoundAction(3, 14);
						return;
					}
					setBarMode(2, 2);
					return;
				}
				break;
			}
			if (pageCursor == 2)
			{
				if (barMode == 0)
				{
					setBarMode(1, 1);
					return;
				}
				if ((barMode & 1) != 0)
				{
					if (confirmIndex == 0)
					{
						resetBar();
						GameCanvas.soundAction(1);
						setState(0);
						Progress.mode = 0;
						clearStack();
						clearQueue();
						subState = 0;
						changeState(0, false);
						pageCursor = 0;
						Progress.dialog.show();
						return;
					}
					setBarMode(2, 1);
					return;
				}
			}
			break;

		// Waits for GameMain.isDone, then returns to the sub-screen and cursor that setState
		// recorded, restoring the cursor after changeState for the same reason as above and
		// clearing both return fields to -1.
		case 400:
			if (GameMain.isDone())
			{
				setState(0);
				changeState(returnSubState, false);
				cursorIndex = returnCursor;
				Progress.mode = 0;
				returnSubState = -1;
				returnCursor = -1;
				return;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sets GameMain.pendingState to 10 and keeps the old state on every call, then does the entry
	 * work for the new one.
	 */
	public static void setState(int newState)
	{
		GameMain.pendingState = 10;
		previousState = state;
		state = newState;
		if (newState == 200)
		{
			GameMain.refresh();
			return;
		}
		if (state == 300)
		{
			pageCursor = 0;
			GameCanvas.soundAction(1);
			GameMain.refresh();
			return;
		}
		// The sound plays only when state 0 is entered from another state.
		if (state == 0)
		{
			if (previousState != 0)
			{
				GameCanvas.runSoundAction(3, 0);
				return;
			}
		} else
		if (state == 400)
		{
			pageCursor = 0;
			GameCanvas.soundAction(1);
			GameMain.refresh();
			// When the level just played is the last one and it is not flagged, the state 400
			// panel is sized around secondaryCache and text 33 (eight rows without sound), and the
			// return target is level select at the current cursor.
			if (Progress.level == GameCanvas.levels[GameCanvas.levels.length - 1] && !isDisabled(GameCanvas.levels[GameCanvas.levels.length - 1]))
			{
				int cursor = cursorIndex;
				visibleCount = rowCounts[4];
				itemHeight = TextRenderer.metrics[1];
				if (GameCanvas.soundOn)
					panelHeight = secondaryCache.height + (itemHeight >> 1) + itemHeight + TextRenderer.getHeight(1, 33, panelWidth - itemHeight);
				else
					panelHeight = 8 * itemHeight;
				// Minus binds tighter than the shift, so this is (128 - panelWidth) >> 1: with
				// width 122 the panel starts at x 3.
				panelX = 128 - panelWidth >> 1;
				// Centred in the area above the soft-key bar by lifting it half the bar height.
				panelY = 64 - (panelHeight >> 1) - panelInsets[0] - panelInsets[1] - (GameMain.barHeight() >> 1);
				scrollOffset = panelY + panelInsets[0] + panelInsets[1];
				returnSubState = 1;
				returnCursor = cursor;
			}
		}
	}

	/**
	 * Sets subState and recomputes the layout for it; each branch centres a panel of some number
	 * of rows around y 64. When the sub-screen actually changes, back decides whether the cursor
	 * comes from history or starts at 0.
	 */
	private static void changeState(int newSubState, boolean back)
	{
		previousSubState = subState;
		subState = newSubState;
		if (newSubState == 0)
		{
			setupMainLayout();
		} else
		if (subState == 5)
		{
			visibleCount = rowCounts[5];
			panelWidth = rowWidth;
			// Credits example: six rows of 12 pixels give a 72-pixel panel, so panelY is 64 - 36 =
			// 28 minus the first two insets.
			panelHeight = visibleCount * itemHeight;
			panelX = 128 - panelWidth >> 1;
			panelY = 64 - (panelHeight >> 1) - panelInsets[0] - panelInsets[1];
			scrollOffset = panelY + panelInsets[0] + panelInsets[1];
			creditScrollY = 5;
		} else
		if (subState == 4)
			setupPagerPages();
		else
		if (subState == 3)
		{
			// The options come from GameCanvas.softKeys; the panel holds one row more than there
			// are options.
			int length = (optionIds = GameCanvas.softKeys).length;
			optionCount = length;
			visibleCount = length;
			panelHeight = (length + 1) * itemHeight;
			panelY = 64 - (panelHeight >> 1) - panelInsets[0] - panelInsets[1];
			scrollOffset = panelY + panelInsets[0] + panelInsets[1];
			cursorIndex = 0;
			subCursor = 0;
		} else
		if (subState == 10)
		{
			visibleCount = rowCounts[10];
			panelHeight = (visibleCount + 4) * itemHeight;
			panelY = 64 - (panelHeight >> 1) - panelInsets[0] - panelInsets[1];
			scrollOffset = panelY + panelInsets[0] + panelInsets[1];
			cursorIndex = 0;
		} else
		if (subState == 1)
		{
			visibleCount = GameCanvas.levels.length;
			panelHeight = 6 * itemHeight;
			panelY = 64 - (panelHeight >> 1) - panelInsets[0] - panelInsets[1];
			scrollOffset = panelY + panelInsets[0] + panelInsets[1];
			cursorIndex = 0;
		} else
		if (subState == 6)
		{
			urlScrollY = 5;
			// The URL text is wrapped 20 pixels narrower than the panel, and its height sets where
			// the scroll in paint wraps.
			String text = GameMain.getText(59, GameMain.getAttribute("ms-upSellUrl"));
			textWidth = TextRenderer.getHeight(1, text, panelWidth - 20);
			urlLines = GameMain.wrapLines(text, panelWidth - 20, 1);
			cursorIndex = 0;
		}
		// Re-entering the same sub-screen leaves the cursor and history untouched.
		if (previousSubState != subState)
		{
			if (back)
			{
				setTransitioning(false);
				return;
			}
			setTransitioning(true);
		}
	}

	/**
	 * The cursor is restored only when the queue holds exactly one entry more than the stack,
	 * which is the pair left by the push that opened the screen being left; otherwise it starts at
	 * 0.
	 */
	private static void setTransitioning(boolean value)
	{
		transitioning = value;
		if (!value)
		{
			// going back restores the cursor saved for this screen
			if (stackSize + 1 == queueSize)
			{
				// Example: leaving the main menu at cursor 3 pushes stack [0] and queue [3]; on
				// back the stack pops to size 0, queueSize 1 equals 0 + 1, so cursorIndex becomes
				// 3 again.
				int saved = -1;
				if (queueSize > 0)
				{
					queueSize--;
					saved = actionQueue[queueSize];
					actionQueue[queueSize] = -1;
				}
				cursorIndex = saved;
			} else
			{
				cursorIndex = 0;
			}
		}
		// transitioning is false whenever this returns.
		transitioning = false;
	}

	/**
	 * Draws the screen for state and subState from the layout fields; overlays come after the
	 * panel so they cover it: slide strip, then bar, then footer, then soft keys.
	 */
	public static void paint(Graphics graphics)
	{
		switch (state)
		{
		case 0: // '\0'
			if (subState == 0)
			{
				GameMain.beginFrame(graphics, 0);
				fillBackground(graphics);
				paintFrame(graphics, 13, 33);
				int offset = 0;
				graphics.setColor(11674145);
				// The highlight is drawn first so the row text lands on top of it.
				graphics.fillRect(panelX, scrollOffset + itemHeight * cursorIndex, rowWidth, itemHeight);
				for (int i = 0; i < visibleCount; i++)
				{
					int scrollY = itemHeight * i + scrollOffset;
					// With upsell off, visibleCount is 6, and at row 5 the index jumps to 6, so
					// the sixth row draws iconIds[itemOrder[6]] and the loop ends.
					if (!upsellEnabled && i == 5)
						i++;
					TextRenderer.draw(1, graphics, iconIds[itemOrder[i + offset]], 64, scrollY, 17);
				}

				paintScroll(graphics);
				paintBar(graphics);
				paintFooter(graphics);
				if (subState == 0)
				{
					GameMain.drawSoftKeys(graphics, 2);
					break;
				}
				GameMain.drawSoftKeys(graphics, 3);
				return;
			}
			if (subState == 1)
			{
				GameMain.beginFrame(graphics, 0);
				fillBackground(graphics);
				paintFrame(graphics, 14, 36);
				graphics.setColor(4868682);
				graphics.fillRect(panelX, scrollOffset + (itemHeight << 1), panelWidth, panelHeight - (itemHeight << 1));
				// Squares are four cells wide with one-cell gaps, so n levels need 5n - 1 cells;
				// e.g. width 122 and six levels give cell 4 and squares of 16, capped so a square
				// fits two rows minus 6 pixels.
				int cell = panelWidth / (5 * visibleCount - 1);
				if (cell << 2 > (itemHeight << 1) - 6)
					cell = (itemHeight << 1) - 6 >> 2;
				int cellWidth = cell << 2;
				// Centres the row of squares: 122 - 6*16 - 5*4 = 6, halved to 3 pixels from
				// panelX.
				int offset = panelX + (panelWidth - cellWidth * visibleCount - cell * (visibleCount - 1) >> 1);
				int top = scrollOffset + ((itemHeight << 1) - cellWidth >> 1);
				for (int i = 0; i < GameCanvas.levels.length; i++)
				{
					if (!isDisabled(GameCanvas.levels[i]))
						graphics.setColor(16758325);
					else
						graphics.setColor(4868682);
					graphics.fillRect(offset + (cellWidth + cell) * i, top, cellWidth, cellWidth);
					if (!isDisabled(GameCanvas.levels[i]))
						TextRenderer.draw(1, graphics, "" + (i + 1), offset + (cellWidth + cell) * i + (cellWidth >> 1), top + (cellWidth >> 1), 3);
					if (i != 0)
					{
						graphics.setColor(11674145);
						// A connector bar fills the gap to the left of each square after the
						// first.
						graphics.fillRect(offset + cellWidth + (cellWidth + cell) * (i - 1), top + (cellWidth >> 1) - 1, cell, 2);
					}
				}

				graphics.setColor(11674145);
				// Two nested outlines mark the cursor square two pixels thick.
				graphics.drawRect(offset + (cellWidth + cell) * cursorIndex - 1, top - 1, cellWidth + 1, cellWidth + 1);
				graphics.drawRect(offset + (cellWidth + cell) * cursorIndex, top, cellWidth - 1, cellWidth - 1);
				mainCache.draw(graphics, panelX + 4, scrollOffset + (itemHeight << 1) + (panelHeight - (itemHeight << 1) - mainCache.height >> 1), 20);
				TextRenderer.draw(1, graphics, 4, (panelX + panelWidth) - 4, scrollOffset + (itemHeight << 1) + itemHeight, 24);
				// The right-hand label depends on the level under the cursor, looked up through
				// columnIndex into pathColors.
				TextRenderer.draw(1, graphics, GameCanvas.pathColors[GameCanvas.columnIndex[GameCanvas.levels[cursorIndex]]], (panelX + panelWidth) - 4, scrollOffset + (itemHeight << 2) + itemHeight, 24);
				paintFooter(graphics);
				GameMain.drawSoftKeys(graphics, 3);
				return;
			}
			if (subState == 4)
			{
				GameMain.beginFrame(graphics, 0);
				paintPager(graphics);
				return;
			}
			if (subState == 6)
			{
				GameMain.beginFrame(graphics, 0);
				fillBackground(graphics);
				paintFrame(graphics, 58, 36);
				graphics.setClip(panelX, scrollOffset, panelWidth, panelHeight);
				// Moves up one pixel per paint; past -textWidth - panelHeight/2 it restarts at 15,
				// and while above 5 it drops a second pixel without drawing, so the text is hidden
				// for five paints after each wrap.
				urlScrollY = urlScrollY - 1 >= -textWidth - (panelHeight >> 1) ? urlScrollY - 1 : 15;
				if (urlScrollY > 5)
					urlScrollY--;
				else
					TextRenderer.draw(1, graphics, urlLines, 64, scrollOffset + (panelHeight >> 1) + urlScrollY, 17);
				graphics.setClip(0, 0, 128, 128);
				paintFooter(graphics);
				GameMain.drawSoftKeys(graphics, 1);
				return;
			}
			if (subState == 5)
			{
				GameMain.beginFrame(graphics, 0);
				fillBackground(graphics);
				paintFrame(graphics, 17, 36);
				graphics.setClip(panelX, scrollOffset, panelWidth, panelHeight);
				// The text starts 5 pixels below the panel bottom, rises one pixel per paint, and
				// restarts once it has risen creditWidth plus panelHeight above its start.
				creditScrollY = creditScrollY - 1 >= -creditWidth - panelHeight ? creditScrollY - 1 : 5;
				try
				{
					TextRenderer.draw(1, graphics, creditLines, 64, creditScrollY + scrollOffset + panelHeight, 17);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				graphics.setClip(0, 0, 128, 128);
				paintFooter(graphics);
				GameMain.drawSoftKeys(graphics, 1);
				return;
			}
			if (subState == 3)
			{
				GameMain.beginFrame(graphics, 0);
				paintItemList(graphics);
				return;
			}
			break;

		case 200:
			paintBar(graphics);
			paintFooter(graphics);
			paintList(graphics);
			return;

		case 300:
		{
			paintBar(graphics);
			paintFooter(graphics);
			fillBackground(graphics);
			paintFrame(graphics, 44, 48);
			graphics.setColor(4868682);
			// The rows hold the three choices; the rest of the panel below them is shaded for
			// score, moves and time, under a one-pixel line.
			graphics.fillRect(panelX, scrollOffset + itemHeight * visibleCount + 1, panelWidth, panelHeight - itemHeight * visibleCount - 1);
			graphics.setColor(11674145);
			graphics.fillRect(panelX, scrollOffset + itemHeight * visibleCount + 1, panelWidth, 1);
			int scrollY = scrollOffset;
			int labelX = panelX + 2;
			int valueX = (panelX + panelWidth) - 2;
			graphics.setColor(11674145);
			graphics.fillRect(panelX, scrollOffset + itemHeight * pageCursor, rowWidth, itemHeight);
			TextRenderer.draw(1, graphics, 45, labelX, scrollY, 20);
			int secondY = scrollY + itemHeight;
			TextRenderer.draw(1, graphics, 41, labelX, secondY, 20);
			int thirdY = secondY + itemHeight;
			TextRenderer.draw(1, graphics, 13, labelX, thirdY, 20);
			// Two extra pixels clear the separator line.
			int scoreY = thirdY + (itemHeight + 2);
			TextRenderer.draw(1, graphics, 46, labelX, scoreY + 1, 20);
			TextRenderer.draw(1, graphics, "" + Progress.score, valueX, scoreY + 1, 24);
			int movesY = scoreY + itemHeight;
			TextRenderer.draw(1, graphics, 49, labelX, movesY, 20);
			TextRenderer.draw(1, graphics, "" + Progress.moves, valueX, movesY, 24);
			int timeY = movesY + itemHeight;
			TextRenderer.draw(1, graphics, 47, labelX, timeY, 20);
			TextRenderer.draw(1, graphics, "" + Progress.formatValue(Progress.time, true), valueX, timeY, 24);
			paintScroll(graphics);
			paintBar(graphics);
			paintFooter(graphics);
			GameMain.drawSoftKeys(graphics, 2);
			return;
		}

		case 400:
			GameMain.beginFrame(graphics, 0);
			fillBackground(graphics);
			paintFrame(graphics, -1, 36);
			secondaryCache.draw(graphics, 64, scrollOffset + (itemHeight >> 1), 17);
			TextRenderer.draw(1, graphics, 33, 64, scrollOffset + itemHeight + secondaryCache.height, panelWidth - itemHeight, 17);
			paintFooter(graphics);
			GameMain.drawSoftKeys(graphics, 2);
			break;

		default:
			break;
		}
	}

	private static void fillBackground(Graphics graphics)
	{
		graphics.setColor(12171444);
		graphics.fillRect(0, 0, 128, 128);
	}

	private static void paintPager(Graphics graphics)
	{
		fillBackground(graphics);
		paintFrame(graphics, 18, 36);
		// The page counter sits right-aligned above the panel, and each arrow is drawn only when a
		// page exists in that direction.
		TextRenderer.draw(1, graphics, currentPage + "/" + maxPages, panelX + panelWidth, panelY, 40);
		if (currentPage != 1)
			TextRenderer.draw(1, graphics, "<", panelX + 1, 64, 6);
		if (currentPage != maxPages)
			TextRenderer.draw(1, graphics, ">", panelX + panelWidth, 64, 10);
		graphics.setClip(panelX, scrollOffset, panelWidth, panelHeight);
		String lines[] = urlLines;
		// The clip shows one page: e.g. page 3 with a 72-pixel panel draws the text 144 pixels
		// above scrollOffset.
		int drawY = scrollOffset - (currentPage - 1) * panelHeight;
		TextRenderer.getCharWidth(1, '<');
		TextRenderer.draw(1, graphics, lines, 64, drawY, 17);
		graphics.setClip(0, 0, 128, 128);
		paintFooter(graphics);
		GameMain.drawSoftKeys(graphics, 1);
	}

	private static void paintItemList(Graphics graphics)
	{
		fillBackground(graphics);
		paintFrame(graphics, 16, 36);
		graphics.setColor(11674145);
		graphics.fillRect(panelX, scrollOffset + itemHeight * subCursor, rowWidth, itemHeight);
		int drawY = panelY + panelInsets[0] + panelInsets[1];
		int drawX = panelX + 2;
		// The value column starts four fifths of the way across: 122 / 5 is 24, times 4 gives
		// panelX + 96.
		int drawX2 = panelX + (rowWidth / 5 << 2);
		for (int i = 0; i < optionIds.length; i++)
		{
			TextRenderer.draw(1, graphics, optionIds[i], drawX, drawY + itemHeight * i, 20);
			if (optionIds[i] == 21)
			{
				selectedRow = GameMain.musicOn ? 24 : 25;
				TextRenderer.draw(1, graphics, "< " + GameMain.labels[selectedRow] + " >", drawX2, drawY + itemHeight * i, 17);
				continue;
			}
			if (optionIds[i] == 22)
			{
				selectedRow = GameMain.vibrateOn ? 24 : 25;
				TextRenderer.draw(1, graphics, "< " + GameMain.labels[selectedRow] + " >", drawX2, drawY + itemHeight * i, 17);
			}
		}

		paintScroll(graphics);
		paintBar(graphics);
		paintFooter(graphics);
		// Soft keys are hidden while the slide strip is showing.
		if (slideDirection == 0)
			GameMain.drawSoftKeys(graphics, 3);
	}

	/**
	 * Draws the top and bottom strips and the body between the insets, then the title unless
	 * titleId is negative.
	 */
	private static void paintFrame(Graphics graphics, int titleId, int flags)
	{
		graphics.setColor(11674145);
		graphics.fillRect(panelX, panelY, panelWidth, panelInsets[0]);
		graphics.fillRect(panelX, panelY + panelInsets[0] + panelInsets[1] + panelInsets[2] + panelHeight, panelWidth, panelInsets[3]);
		graphics.setColor(8289659);
		graphics.fillRect(panelX, panelY + panelInsets[0] + panelInsets[1], panelWidth, panelHeight);
		// flags is passed on as the anchor; with bit 1 set the title goes at x 64, the screen
		// centre, otherwise at panelX.
		if (titleId >= 0)
		{
			if ((flags & 1) != 0)
			{
				TextRenderer.draw(0, graphics, titleId, 64, panelY, flags);
				return;
			}
			TextRenderer.draw(0, graphics, titleId, panelX, panelY, flags);
		}
	}

	/**
	 * Lays out the state 200 list from GameCanvas.pauseItems, one row per item, centred around y
	 * 64.
	 */
	static void setupList()
	{
		visibleCount = listLength = (listItems = GameCanvas.pauseItems).length;
		rowWidth = 122;
		itemHeight = TextRenderer.metrics[1];
		panelWidth = rowWidth;
		panelHeight = visibleCount * itemHeight;
		panelX = 128 - panelWidth >> 1;
		panelY = 64 - (panelHeight >> 1) - panelInsets[0] - panelInsets[1];
		scrollOffset = panelY + panelInsets[0] + panelInsets[1];
		listCursor = 0;
	}

	private static void paintList(Graphics graphics)
	{
		fillBackground(graphics);
		// While setupPagerPages is rebuilding, the list is not drawn.
		if (!pagerBusy && (listFlags & 1) != 0)
		{
			paintFrame(graphics, 39, 48);
			graphics.setColor(11674145);
			graphics.fillRect(panelX, scrollOffset + itemHeight * listCursor, rowWidth, itemHeight);
			for (int i = 0; i < listLength; i++)
			{
				int scrollY = itemHeight * i + scrollOffset;
				if (listItems[i] == 21)
					TextRenderer.draw(1, graphics, GameMain.labels[listItems[i]] + " < " + GameMain.labels[GameMain.musicOn ? 24 : 25] + " > ", 64, scrollY, 17);
				else
				if (listItems[i] == 22)
					TextRenderer.draw(1, graphics, GameMain.labels[listItems[i]] + " < " + GameMain.labels[GameMain.vibrateOn ? 24 : 25] + " > ", 64, scrollY, 17);
				else
					TextRenderer.draw(1, graphics, listItems[i], 64, scrollY, 17);
			}

			paintScroll(graphics);
			paintBar(graphics);
			paintFooter(graphics);
			GameMain.drawSoftKeys(graphics, 3);
			return;
		}
		// Pager mode reuses the help pager drawing.
		if ((listFlags & 2) != 0)
		{
			paintPager(graphics);
			GameMain.drawSoftKeys(graphics, 1);
		}
	}

	/**
	 * Three choice rows plus three rows of space, which state 300 fills with score, moves and
	 * time.
	 */
	static void setupDefaultLayout()
	{
		pageCount = 3;
		visibleCount = 3;
		rowWidth = 122;
		itemHeight = TextRenderer.metrics[1];
		panelWidth = rowWidth;
		panelHeight = (visibleCount + 3) * itemHeight;
		panelX = 128 - panelWidth >> 1;
		panelY = 64 - (panelHeight >> 1) - panelInsets[0] - panelInsets[1];
		scrollOffset = panelY + panelInsets[0] + panelInsets[1];
	}

	/**
	 * Six or seven rows depending on upsellEnabled, which keeps the row count in step with the
	 * skip in paint.
	 */
	private static void setupMainLayout()
	{
		visibleCount = upsellEnabled ? rowCounts[0] : rowCounts[0] - 1;
		rowWidth = 122;
		itemHeight = TextRenderer.metrics[1];
		panelWidth = rowWidth;
		panelHeight = visibleCount * itemHeight;
		panelX = 128 - panelWidth >> 1;
		panelY = 64 - (panelHeight >> 1) - panelInsets[0] - panelInsets[1];
		scrollOffset = panelY + panelInsets[0] + panelInsets[1];
	}

	/**
	 * Wraps the help text and counts pages; pagerBusy stays set until the new lines and counts are
	 * in place.
	 */
	private static void setupPagerPages()
	{
		pagerBusy = true;
		visibleCount = rowCounts[4];
		panelWidth = rowWidth;
		panelHeight = visibleCount * itemHeight;
		// Trims the height to whole text lines so page breaks fall between lines; when itemHeight
		// equals metrics[1] nothing is removed, but 78 with lines of 12 would drop to 72.
		panelHeight -= panelHeight % TextRenderer.metrics[1];
		panelX = 128 - panelWidth >> 1;
		panelY = 64 - (panelHeight >> 1) - panelInsets[0] - panelInsets[1];
		scrollOffset = panelY + panelInsets[0] + panelInsets[1];
		// The width leaves room for a '<' and a '>' plus 20 pixels.
		textWidth = TextRenderer.getHeight(1, 28, panelWidth - (TextRenderer.getCharWidth(1, '<') << 1) - 20);
		urlLines = GameMain.wrapLines(GameMain.labels[28], panelWidth - (TextRenderer.getCharWidth(1, '<') << 1) - 20, 1);
		// A ceiling division: height 150 over a 72-pixel page gives 2 with a remainder, so 3
		// pages, while 144 gives exactly 2.
		if (textWidth <= panelHeight)
			maxPages = 1;
		else
		if (textWidth % panelHeight == 0)
			maxPages = textWidth / panelHeight;
		else
			maxPages = textWidth / panelHeight + 1;
		currentPage = 1;
		pagerBusy = false;
	}

	/**
	 * Resets both counters, so calling it alone also empties the stack count, though the stack's
	 * slots keep their values.
	 */
	private static void clearQueue()
	{
		for (int i = 0; i < 20; i++)
			actionQueue[i] = -1;

		stackSize = 0;
		queueSize = 0;
	}

	private static void clearStack()
	{
		for (int i = 0; i < 20; i++)
			commandStack[i] = -1;

		stackSize = 0;
	}

	private static void pushQueue(int index)
	{
		// Holds at most 19 entries; a push beyond that is dropped without notice, and pushStack
		// follows the same limit.
		if (queueSize + 1 < 20)
		{
			actionQueue[queueSize] = index;
			queueSize++;
		}
	}

	private static void pushStack(int index)
	{
		if (stackSize + 1 < 20)
		{
			commandStack[stackSize] = index;
			stackSize++;
		}
	}

	/**
	 * Returns the level's entry in GameCanvas.flags; paint dims and leaves unnumbered the levels
	 * for which it is true.
	 */
	public static boolean isDisabled(int i)
	{
		return GameCanvas.flags[i];
	}

	public static void enableItem(int i, boolean flag)
	{
		GameCanvas.flags[i] = false;
	}

	/**
	 * States 200 and 300 use a fixed 16-pixel footer; the others use the soft-key bar height.
	 */
	private static void paintFooter(Graphics graphics)
	{
		graphics.setColor(8289659);
		if (state != 200 && state != 300)
		{
			graphics.fillRect(0, 128 - GameMain.barHeight(), 128, GameMain.barHeight());
			return;
		}
		graphics.fillRect(0, 112, 128, 16);
	}

	/**
	 * Animates and draws the slide strip while slideDirection is nonzero: it first drops to the
	 * bar, then rises into view with bit 1 or falls away twice as fast with bit 2, and retracts
	 * once slideTimer runs out.
	 */
	private static void paintScroll(Graphics graphics)
	{
		if (slideDirection != 0)
		{
			if (slideActive != 0)
			{
				// Steps are slideHeight / 8 in integer division: a strip 15 pixels high moves one
				// pixel per paint.
				slideY = slideY + slideHeight / 8 <= 128 - GameMain.barHeight() ? slideY + slideHeight / 8 : 128 - GameMain.barHeight();
				if (slideY == 128 - GameMain.barHeight())
				{
					slideActive = 0;
					slideX = 5;
				}
			} else
			{
				// Rising stops with the strip's bottom edge on the soft-key bar.
				if ((slideDirection & 1) != 0)
					slideY = slideY - slideHeight / 8 >= 128 - GameMain.barHeight() - slideHeight ? slideY - slideHeight / 8 : 128 - GameMain.barHeight() - slideHeight;
				else
				if ((slideDirection & 2) != 0)
				{
					// Lowering moves twice the step, and reaching the bar clears the strip
					// completely.
					slideY = slideY + (slideHeight / 8 << 1) <= 128 - GameMain.barHeight() ? slideY + (slideHeight / 8 << 1) : 128 - GameMain.barHeight();
					if (slideY == 128 - GameMain.barHeight())
					{
						resetSlide();
						slideDirection = 0;
						slideFlags = 0;
					}
					// A strip still running over level select is cleared only when the last level
					// is not flagged; over options it is cleared at once.
					if (subState == 1 && slideRunning == 1)
					{
						if (!isDisabled(GameCanvas.levels[GameCanvas.levels.length - 1]))
							resetSlide();
					} else
					if (subState == 3 && slideRunning == 1)
						resetSlide();
				}
				// With bit 1 in slideFlags and the strip fully open, the message scrolls left 3
				// pixels per paint and re-enters from x 128 once fully off the left edge.
				if ((slideFlags & 1) != 0 && slideY == 128 - GameMain.barHeight() - slideHeight)
				{
					slideX -= 3;
					if (slideX < -TextRenderer.getTextWidth(1, slideMessages[slideMessage]))
						slideX = 128;
				}
				// Once the timer goes below zero the strip is sent down with direction 2, so
				// update zeroing the timer closes it on the next paint.
				if (slideRunning == 1)
				{
					slideTimer--;
					if (slideTimer < 0)
						startSlide(1, 2, 2, slideMessage);
				}
			}
			graphics.setColor(8289659);
			graphics.fillRect(0, slideY, 128, slideHeight);
			if ((slideFlags & 2) != 0)
			{
				TextRenderer.draw(1, graphics, slideMessages[slideMessage], slideX, slideY + slideHeight / 2, 128 - (slideX << 1), 6);
				return;
			}
			if ((slideFlags & 1) != 0)
				TextRenderer.draw(1, graphics, slideMessages[slideMessage], slideX, slideY + 1, 20);
		}
	}

	/**
	 * slideRunning and slideActive both become 1, so every strip first drops to the bar in
	 * paintScroll before moving in slideDirection; direction 1 also arms an 80-paint timer at the
	 * open height.
	 */
	private static void startSlide(int slide, int direction, int flags, int message)
	{
		slide = 1;
		slideRunning = slide;
		if (slide == 1 && direction == 1)
		{
			slideTimer = 80;
			slideHeight = slideOpenHeight;
		} else
		if (slideRunning == 0 && direction == 1)
		{
			slideTimer = 0;
			slideX = 128;
			slideHeight = slideBaseHeight;
		}
		slideActive = slideRunning;
		slideDirection = direction;
		slideFlags = 2;
		slideMessage = message;
	}

	/**
	 * Advances the bar animation and draws it: open bars slide up to rest above the footer, and a
	 * closing bar is cleared here and may start the pending upsell strip.
	 */
	private static void paintBar(Graphics graphics)
	{
		if (barMode != 0)
		{
			int bottom = 0;
			// The bar rests above the footer: the soft-key bar height in state 0, 16 pixels in
			// states 200 and 300, and 0 otherwise.
			if (state != 200 && state != 300)
			{
				if (state == 0)
					bottom = GameMain.barHeight();
			} else
			{
				bottom = 16;
			}
			// Example: with lines of 12, barWidth is 60, so barY rises 15 pixels per paint until
			// it reaches 128 - bottom - 60.
			if ((barMode & 1) != 0)
				barY = barY - barWidth / 4 < 128 - bottom - barWidth ? 128 - bottom - barWidth : barY - barWidth / 4;
			else
			if ((barMode & 2) != 0)
			{
				barMode = 0;
				if (pendingUpSell)
				{
					pendingUpSell = false;
					startSlide(1, 1, 2, 0);
				}
			}
			fillBackground(graphics);
			graphics.setColor(11674145);
			graphics.fillRect(panelX, panelY, panelWidth, panelInsets[0]);
			graphics.fillRect(panelX, panelY + panelInsets[0] + panelInsets[1] + panelInsets[2] + (itemHeight << 2), panelWidth, panelInsets[3]);
			graphics.setColor(8289659);
			graphics.fillRect(panelX, panelY + panelInsets[0] + panelInsets[1], panelWidth, itemHeight << 2);
			TextRenderer.draw(1, graphics, barIconIds[barIcon], panelX, panelY, 36);
			graphics.setColor(11674145);
			// Row 0 of the bar holds the title, so confirmIndex 0 highlights row 1 and
			// confirmIndex 1 highlights row 2.
			graphics.fillRect(panelX, scrollOffset + itemHeight * (confirmIndex + 1), rowWidth, itemHeight);
			int drawY = itemHeight + scrollOffset;
			TextRenderer.draw(1, graphics, 51, 64, drawY, 17);
			TextRenderer.draw(1, graphics, 52, 64, drawY + itemHeight, 17);
		}
	}

	/**
	 * Opening a bar puts barY at the top of the footer and highlights row 1; closing only sets the
	 * mode, and paintBar clears it on the next paint.
	 */
	private static void setBarMode(int mode, int iconIndex)
	{
		barMode = mode;
		barIcon = iconIndex;
		if ((barMode & 1) != 0)
		{
			if (state != 200 && state != 300)
			{
				if (state == 0)
					barY = 128 - GameMain.barHeight();
			} else
			{
				barY = 112;
			}
			confirmIndex = 1;
		}
	}

	/**
	 * Hides the bar at once, without the closing step or the pendingUpSell check in paintBar.
	 */
	private static void resetBar()
	{
		barMode = 0;
		barIcon = -1;
		barY = 112;
	}

	/**
	 * Clears every strip flag, so paintScroll draws nothing until startSlide runs again.
	 */
	private static void resetSlide()
	{
		slideRunning = 0;
		slideActive = 0;
		slideDirection = 0;
		slideFlags = 0;
		slideMessage = -1;
	}

	/**
	 * Runs on first use of the class and reads TextRenderer.metrics and GameCanvas.gridSizes, so
	 * both must hold their values by then.
	 */
	static 
	{
		int i[] = new int[1];
		i[0] = 0;
		pendingFlags = 0;
		softKeyFlags = 0;
		iconIds = (new int[] {
			13, 14, 61, 16, 18, 17, 58, 19
		});
		itemOrder = (new int[] {
			1, 2, 3, 4, 5, 6, 7
		});
		subState = 0;
		previousSubState = 0;
		stackSize = 0;
		queueSize = 0;
		cacheFlagsL = 0;
		cacheFlagsM = 0;
		cacheFlagsN = 0;
		confirmIndex = 1;
		baseIndices = (new int[] {
			0, 1, 2
		});
		upSellMode = -1;
		rowWidth = -1;
		itemHeight = -1;
		lastAction = -1;
		returnSubState = -1;
		returnCursor = -1;
		visibleCount = 0;
		panelX = 0;
		panelY = 0;
		panelWidth = -1;
		panelHeight = -1;
		scrollOffset = 0;
		cursorIndex = 0;
		pendingUpSell = false;
		subCursor = -1;
		// panelInsets refers to the same array as GameCanvas.gridSizes, so changes made through
		// either are seen by both.
		panelInsets = GameCanvas.gridSizes;
		listLength = -1;
		listCursor = 0;
		listFlags = 1;
		pageCursor = 0;
		pageCount = 0;
		upsellEnabled = true;
		creditScrollY = 5;
		urlScrollY = 5;
		optionCount = -1;
		savedCursor = -1;
		maxPages = 1;
		currentPage = 1;
		textWidth = -1;
		pagerBusy = false;
		slideX = 128;
		slideY = 0;
		// The strip is one text line plus 3 pixels, both closed and open.
		slideHeight = slideBaseHeight = TextRenderer.metrics[1] + 3;
		slideFlags = 0;
		slideDirection = 0;
		slideActive = 0;
		slideOpenHeight = TextRenderer.metrics[1] + 3;
		slideRunning = 0;
		slideTimer = 80;
		slideMessage = 0;
		slideMessages = (new int[] {
			27
		});
		// barWidth is five text lines: four plus one.
		barWidth = (TextRenderer.metrics[1] << 2) + TextRenderer.metrics[1];
		barY = 112;
		barMode = 0;
		barIcon = 0;
		barIconIds = (new int[] {
			3, 42, 43, 26
		});
	}
}
