/*
 * Runs the menu side of a racing game from static state inherited from GameConstants. updateScreen
 * is the per-tick handler: it reads held keys and, by tickCounter (0 menus, 200 pause, 300 race
 * results, 400 waiting for Chrome.isReady), moves the selection, toggles settings, opens
 * confirmation bars and popups, and configures RaceScreen before a race. Screen changes go through
 * enterScreen, which lays out the target and calls startTransition(true); later ticks slide the
 * view, swap layouts halfway and end in startTransition(false). Two 20-slot arrays record the
 * screen ids and selected columns along the path for back navigation. startGame must run first,
 * because it allocates those arrays and requests the initial images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Holds no instance state: every method reads and writes the static fields it inherits, so calls
 * from updateScreen, paint and paintBar all see and change the same menu, scroll and popup state.
 */
public class GameController extends GameConstants {

	/**
	 * Each resource flag word uses bit 1 for a load request, bit 2 for a release request and bit 4
	 * for loaded. This returns true when a load is requested and nothing is loaded yet, e.g. 1 or
	 * 3 give true, 5 or 7 give false.
	 */
	private static boolean isJustPressed(int states){
		boolean pressed1 = (states & 0x4) == 0x4;
		boolean pressed2 = (states & 0x1) == 0x1;
		return (!pressed1 && pressed2);
	}

	/**
	 * True only when the resource is loaded, a release is requested and no load is requested;
	 * among 0 to 7 only the value 6 passes.
	 */
	private static boolean isJustReleased(int states){
		boolean pressed1 = (states & 0x4) == 0x4;
		boolean pressed2 = (states & 0x1) == 0x1;
		boolean pressed3 = (states & 0x2) == 0x2;
		return (pressed1 && !pressed2 && pressed3);
	}
	
	/**
	 * Walks the flag words in a fixed order and turns each pending request into an allocation or a
	 * release. A load sets the flag to exactly 4 and a release sets it to 0, which clears any
	 * leftover request bits. A flag holding 5 or 7 matches neither test and is left as is.
	 */
	private static void loadImages(){
		try {
			// Example: startGame's markDirty(1) turns an unused flag 0 into 1, so the bitmap is
			// built and the flag becomes 4; a later markDirty(2) makes it 6, which releases it.
			if (isJustPressed(cursorX)){
				firstSprite = new Bitmap(327680);
				cursorX = 4;
			} else if (isJustReleased(cursorX)){
				firstSprite = null;
				cursorX = 0;
				// Called after each dropped reference so the freed bitmap memory can be reclaimed
				// before the next allocation in this same pass.
				Chrome.collectGarbage();
			}
			if (isJustPressed(cursorY)){
				secondSprite = new Bitmap(393218);
				cursorY = 4;
			} else if (isJustReleased(cursorY)){
				secondSprite = null;
				cursorY = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(spawnLimit)){
				heroSprite = new Bitmap(393216);
				spawnLimit = 4;
			} else if (isJustReleased(spawnLimit)){
				heroSprite = null;
				spawnLimit = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(fireCooldown)){
				enemySprite = new Bitmap(393217);
				fireCooldown = 4;
			} else if (isJustReleased(fireCooldown)){
				enemySprite = null;
				fireCooldown = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(screenWidth)){
				hudImage = new Bitmap(458752);
				screenWidth = 4;
			} else if (isJustReleased(screenWidth)){
				hudImage = null;
				screenWidth = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(screenHeight)){
				titleImage = new Bitmap(458753);
				screenHeight = 4;
			} else if (isJustReleased(screenHeight)){
				titleImage = null;
				screenHeight = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(screenDepth)){
				footerImage = new Bitmap(458754);
				screenDepth = 4;
			} else if (isJustReleased(screenDepth)){
				footerImage = null;
				screenDepth = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(healthPoints)){
				// Unlike the single bitmaps above, these entries load the raw resource first and
				// keep only what slice returns, with a different count passed for each resource.
				bulletSprites = new Bitmap(Resources.load(524289)).slice(6);
				healthPoints = 4;
			} else if (isJustReleased(healthPoints)){
				bulletSprites = null;
				healthPoints = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(maxHealth)){
				explosionSprites = new Bitmap(Resources.load(524288)).slice(8);
				maxHealth = 4;
			} else if (isJustReleased(maxHealth)){
				explosionSprites = null;
				maxHealth = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(energy)){
				smokeSprites = new Bitmap(Resources.load(589825)).slice(6);
				energy = 4;
			} else if (isJustReleased(energy)){
				smokeSprites = null;
				energy = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(shieldTimer)){
				towerSprites = new Bitmap(Resources.load(589824)).slice(10);
				shieldTimer = 4;
			} else if (isJustReleased(shieldTimer)){
				towerSprites = null;
				shieldTimer = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(stageTimer)){
				wallSprites = new Bitmap(Resources.load(655360)).slice(6);
				stageTimer = 4;
			} else if (isJustReleased(stageTimer)){
				wallSprites = null;
				stageTimer = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(mapWidth)){
				logoImage = new Bitmap(655361);
				mapWidth = 4;
			} else if (isJustReleased(mapWidth)){
				logoImage = null;
				mapWidth = 0;
				Chrome.collectGarbage();
			}
			if (isJustPressed(mapHeight)){
				iconImage = new Bitmap(655363);
				mapHeight = 4;
			} else if (isJustReleased(mapHeight)){
				iconImage = null;
				mapHeight = 0;
				Chrome.collectGarbage();
			}
		} catch (Exception e){}
	}

	/**
	 * Sets up shared menu state at launch and requests the first images.
	 */
	public static void startGame(){
		// healthPoints is not among the fields that markDirty touches, so its load request is set
		// here directly.
		healthPoints |= 1;
		markDirty(1);
		// musicEnabled ends up false when there is no upsell URL or the upsell mode is 0; initGrid
		// then hides the last main-menu item and menu action 22 behaves as exit.
		upsellMode = Chrome.intAttribute("ms-upSell");
		if (Chrome.getProperty("ms-upSellUrl") == null || Chrome.getProperty("ms-upSellUrl").equals("")
				|| upsellMode == 0){
			musicEnabled = false;
		}
		helpVisible = false;
		// Each array must exist before its reset call fills it with -1, so these lines keep their
		// order.
		pathXs = new int[20]; 
		resetHistory(); // setup array of history screens
		pathYs = new int[20];
		resetStack(); // setup array of remembered selections
		// Images are requested before initGrid runs, so the menu layout is computed with them
		// loaded.
		loadImages();
		initGrid();
	}

	/**
	 * Sets a new scroll target (unlockCount, highScore) relative to the current position
	 * (maxLevel, minLevel) and picks per-tick step sizes, which the idle branch at the end of
	 * updateScreen applies until each position reaches its target.
	 */
	private static void adjustScroll(int scX,int scY){
		// Keep whatever distance is still left from the running scroll
		int deltaX = 0;
		int deltaY = 0;
		if (unlockCount != maxLevel) deltaX = unlockCount - maxLevel;
		if (highScore != minLevel) deltaY = highScore - minLevel;

		unlockCount = maxLevel + scX + deltaX;  // save new scroll position x
		// The normal step is the requested offset divided by volume. Example: with a request of
		// -40 and volume 4, the x position moves by -10 per tick.
		scrollStepX = scX / volume;			   // adjust scroll speed if necessary
		// When the carried-over distance makes the total exceed one column pitch plus 20, the step
		// is recomputed from the full remaining distance, so a long scroll takes about as many
		// ticks as a short one.
		if (Math.abs(unlockCount - maxLevel)> menuIndex + 20){
			scrollStepX = (unlockCount - maxLevel) / volume;
		}

		highScore = minLevel + scY + deltaY;
		// The vertical step divides by musicTrack, but the long-distance fallback below divides by
		// volume.
		totalShots = scY / musicTrack;
		if (Math.abs(highScore - minLevel)> menuIndex + 20)
			totalShots = (highScore - minLevel) / volume;
	}

	/**
	 * Called once per tick. It handles input for the current mode, then either eases the scroll
	 * toward its target or, while a screen transition runs, advances that transition.
	 */
	public static void updateScreen(){ 

		// tickCounter holds the mode chosen by setScreen: 0 menu screens, 200 pause menu, 300 race
		// results, 400 waiting until Chrome reports ready.
		switch (tickCounter){
		case 0:
			// soundEnabled is the transition-running flag set by startTransition, so menu input is
			// ignored while screens slide.
			if (!soundEnabled){
				if (scrollX == 4){
					if (Chrome.hasCapability(2)){
						infoFlags = 4;
					} else {
						infoFlags = 1;
					}
				}
				// Clears the progress tables and gives back the first world level as played, then
				// breaks, so no key is handled on this tick.
				if (!DemoScreen.isRunning() && Chrome.shouldResetProgress()){
					for (int i = 0; i < DataTables.owned.length; i++){
						DataTables.owned[i] = false;
						DataTables.played[i] = false;
						// Zeroing credits inside the loop runs once per entry, but the result is
						// the same as zeroing it once.
						RaceScreen.credits = 0;
						if (i < 5){
							DataTables.locked[i] = false;
						}
					}
					DataTables.played[DataTables.worldLayout[0][0]] = true;
					break;
				}
				// Keys 64 and 16 confirm. When neither is held, the branch handles back (128) and
				// stepping (4, 8, 1, 2), and then always breaks, so the selection code below runs
				// only on a confirm.
				if (!Chrome.isHeld(64) && !Chrome.isHeld(16)){
					// Back first closes whatever popup or bar is open on the current screen. Only
					// when none applies does it pop the history and return to the previous screen.
					if (Chrome.isHeld(128)){
						// Back
						if (scrollX == 1 && (bannerTimer & 1) != 0 && (timeOffset & 1) != 0){
							bannerY = 0;
							break;
						}
						// On settings, a back press while the confirmation bar is sliding away is
						// swallowed.
						if (scrollX == 3 && (marginX & 2) != 0){
							break;
						}
						if (scrollX == 3 && bannerTimer == 1 && timeOffset == 1){
							bannerY = 0;
							break;
						}
						if ((scrollX == 19 || scrollX == 20 || scrollX == 21) && bannerTimer == 1 && timeOffset == 1){
							bannerY = 0;
							break;
						}
						if (scrollX == 7 && bannerTimer == 1 && timeOffset == 1){
							bannerY = 0;
							break;
						}
						// While the settings bar is open, back slides the bar away instead of
						// leaving the screen.
						if (scrollX == 3 && (marginX & 1) != 0){
							showBar(2, 3);
							break;
						}
						// popHistory returns -1 on an empty history, so back on the first screen
						// does nothing.
						int previous = popHistory();
						if (previous != -1){
							enterScreen(previous);
						}
						break;
					}
					// Key 4 steps to the previous option or column, and key 8 mirrors it forward
					// with the same per-screen rules.
					if (Chrome.isHeld(4)){
						// On the custom-race screen, gravity picks one of three rows and
						// customColumn 1 to 3 picks which option list to cycle. Column 0 means the
						// row itself is selected, so stepping does nothing.
						if (scrollX == 7 && customColumn != 0){
							if (gravity == 0){
								if (customColumn == 1){
									// Wraps around: an index 0 decremented to -1 becomes the last
									// index of optionSetF.
									cursorSpeed = --cursorSpeed < 0 ? DataTables.optionSetF.length - 1 : cursorSpeed;
									break;
								}
								if (customColumn == 2){
									pulseTimer = --pulseTimer < 0 ? DataTables.optionSetE.length - 1 : pulseTimer;
									break;
								}
								if (customColumn == 3){
									pulseAmount = --pulseAmount < 0 ? Layout.carOptions.length - 1 : pulseAmount;
								}
								break;
							}
							if (gravity == 1){
								if (customColumn == 1){
									flashTimer = --flashTimer < 0 ? DataTables.optionSetD.length - 1 : flashTimer;
									break;
								}
								if (customColumn == 2){
									flashColor = --flashColor < 0 ? DataTables.optionSetC.length - 1 : flashColor;
									break;
								}
								if (customColumn == 3){
									shakeTimer = --shakeTimer < 0 ? Layout.carOptions.length - 1 : shakeTimer;
								}
								break;
							}
							if (gravity == 2){
								if (customColumn == 1){
									shakeAmount = --shakeAmount < 0 ? DataTables.optionSetB.length - 1 : shakeAmount;
									break;
								}
								if (customColumn == 2){
									recoilTimer = --recoilTimer < 0 ? DataTables.optionSetA.length - 1 : recoilTimer;
									break;
								}
								if (customColumn == 3){
									reloadTimer = --reloadTimer < 0 ? Layout.carOptions.length - 1 : reloadTimer;
								}
							}
							break;
						}
						// Screen 12 ignores sideways keys.
						if (scrollX != 12){
							// In settings both sideways keys flip the highlighted on/off option.
							// Entry 3 (reset progress) has no sideways action.
							if (scrollX == 3){
								if (settingsIndex == 0){
									Chrome.sfxOn = Chrome.sfxOn ? false : true;
									if (Chrome.sfxOn){
										DataTables.playCue(3, 0);
										break;
									}
									// Turning effects off also stops playing sounds on channel 1,
									// while turning them on plays a confirmation cue.
									DataTables.stopSounds(1);
									break;
								}
								if (settingsIndex == 1){
									Chrome.musicOn = Chrome.musicOn ? false : true;
									if (Chrome.musicOn) DataTables.setMusicLevel(400);
									break;
								}
								if (settingsIndex == 2){
									RaceScreen.showMarkers = RaceScreen.showMarkers ? false : true;
								}
								break;
							}
							// Screens 19, 20 and 21 cycle tourneyIndex through their own car list
							// (A, C and B in that order), wrapping at both ends.
							if (scrollX == 19){
								tourneyIndex = --tourneyIndex < 0 ? DataTables.tourneyCarsA.length - 1 : tourneyIndex;
								break;
							}
							if (scrollX == 20){
								tourneyIndex = --tourneyIndex < 0 ? DataTables.tourneyCarsC.length - 1 : tourneyIndex;
								break;
							}
							if (scrollX == 21){
								tourneyIndex = --tourneyIndex < 0 ? DataTables.tourneyCarsB.length - 1 : tourneyIndex;
								break;
							}
							// On the world grid the cue and scroll happen only if the cursor can
							// move. Scrolling by +menuIndex while the column drops by one keeps
							// the highlighted cell at the same screen x, since a cell sits at
							// maxLevel plus beatCounter times its column.
							if (scrollX == 1){
								if (gravity != 0){
									adjustScroll(menuIndex, 0);
									DataTables.playCue(3, 1);
								}
								gravity = --gravity < 0 ? 0 : gravity;
								break;
							}
							if (scrollX == 0 && marginX != 0){
								break;
							}
							// Other screens clamp the column at 0 without wrapping.
							if (gravity != 0){
								adjustScroll(menuIndex, 0);
								DataTables.playCue(3, 1);
							}
							gravity = --gravity < 0 ? 0 : gravity;
						}
						break;
					}
					if (Chrome.isHeld(8)){
						if (scrollX == 7 && customColumn != 0){
							if (gravity == 0){
								if (customColumn == 1){
									cursorSpeed = ++cursorSpeed > DataTables.optionSetF.length - 1 ? 0 : cursorSpeed;
									break;
								}
								if (customColumn == 2){
									pulseTimer = ++pulseTimer > DataTables.optionSetE.length - 1 ? 0 : pulseTimer;
									break;
								}
								if (customColumn == 3){
									pulseAmount = ++pulseAmount > Layout.carOptions.length - 1 ? 0 : pulseAmount;
								}
								break;
							}
							if (gravity == 1){
								if (customColumn == 1){
									flashTimer = ++flashTimer > DataTables.optionSetD.length - 1 ? 0 : flashTimer;
									break;
								}
								if (customColumn == 2){
									flashColor = ++flashColor > DataTables.optionSetC.length - 1 ? 0 : flashColor;
									break;
								}
								if (customColumn == 3){
									shakeTimer = ++shakeTimer > Layout.carOptions.length - 1 ? 0 : shakeTimer;
								}
								break;
							}
							if (gravity == 2){
								if (customColumn == 1){
									shakeAmount = ++shakeAmount > DataTables.optionSetB.length - 1 ? 0 : shakeAmount;
									break;
								}
								if (customColumn == 2){
									recoilTimer = ++recoilTimer > DataTables.optionSetA.length - 1 ? 0 : recoilTimer;
									break;
								}
								if (customColumn == 3){
									reloadTimer = ++reloadTimer > Layout.carOptions.length - 1 ? 0 : reloadTimer;
								}
							}
							break;
						}
						if (scrollX != 12){
							if (scrollX == 3){
								if (settingsIndex == 0){
									Chrome.sfxOn = Chrome.sfxOn ? false : true;
									if (Chrome.sfxOn){
										DataTables.playCue(3, 0);
										break;
									}
									DataTables.stopSounds(1);
									break;
								}
								if (settingsIndex == 1){
									Chrome.musicOn = Chrome.musicOn ? false : true;
									if (Chrome.musicOn) DataTables.setMusicLevel(400);
									break;
								}
								if (settingsIndex == 2){
									RaceScreen.showMarkers = RaceScreen.showMarkers ? false : true;
								}
								break;
							}
							if (scrollX == 19){
								tourneyIndex = ++tourneyIndex > DataTables.tourneyCarsA.length - 1 ? 0 : tourneyIndex;
								break;
							}
							if (scrollX == 20){
								tourneyIndex = ++tourneyIndex > DataTables.tourneyCarsC.length - 1 ? 0 : tourneyIndex;
								break;
							}
							if (scrollX == 21){
								tourneyIndex = ++tourneyIndex > DataTables.tourneyCarsB.length - 1 ? 0 : tourneyIndex;
								break;
							}
							if (scrollX == 1){
								// The last column of the current world row is the limit, because
								// the rows of worldLayout can differ in length.
								if (gravity != DataTables.worldLayout[startDelay].length - 1){
									adjustScroll(-menuIndex, 0);
									DataTables.playCue(3, 1);
								}
								gravity = ++gravity > DataTables.worldLayout[startDelay].length - 1 ? DataTables.worldLayout[startDelay].length - 1 : gravity;
								break;
							}
							if (scrollX == 0 && marginX != 0){
								break;
							}
							// Non-grid screens clamp at itemCount - 1, which enterScreen or the
							// transition sets per screen.
							if (gravity != itemCount - 1){
								adjustScroll(-menuIndex, 0);
								DataTables.playCue(3, 1);
							}
							gravity = ++gravity > itemCount - 1 ? itemCount - 1 : gravity;
						}
						break;
					}
					// Keys 1 and 2 move between rows or list entries. The world grid allows moves
					// only inside its rows, and a bar with yes/no choices flips difficulty between
					// 0 and 1.
					if (Chrome.isHeld(1)){
						switch (scrollX){
						case 0:
							if ((marginX & 1) != 0){ // bar offers yes/no
								difficulty = --difficulty < 0 ? 1 : difficulty;
							}
							break;
						case 1:
							{
								// Counts the cells of rows 0 through startDelay; the loop runs i
								// from startDelay down to 0.
								int totalNotes = 0;

								// Count the tracks on this row and all rows above it
								for (int i = startDelay + 1; --i >= 0;){
									totalNotes += DataTables.worldLayout[i].length;
								}

								// The next row opens only while that count is below maxNotes minus
								// RaceScreen.credits. Example: rows of 3 and 4 cells give 7 at row
								// 1, so with maxNotes 10 and 2 credits (limit 8) the move is
								// allowed.
								if (totalNotes < maxNotes - RaceScreen.credits){

									// On the last row nothing scrolls, and the clamp below keeps
									// startDelay in place.
									if (startDelay != DataTables.worldLayout.length - 1){

										int jumpMovement = 1;

										// Rows are centred, so a cell's x is the origin plus half
										// the width difference to row 0, plus beatCounter per
										// column; lastPos is the highlighted cell's x before the
										// move.
										int lastPos = maxLevel + ((DataTables.worldLayout[0].length - DataTables.worldLayout[startDelay].length) * beatCounter >> 1) + beatCounter * gravity;

										// From the first column, or from the last column into the
										// next row's last column, the scroll is chosen so the
										// highlighted cell keeps its x. Example: going from a
										// 5-cell to a 3-cell row with beatCounter 40 scrolls by
										// -(2*40>>1) = -40.
										if (gravity == 0){
											gravity = 0;
											jumpMovement = -1;
										} else if (gravity == DataTables.worldLayout[startDelay].length - 1){
											gravity = DataTables.worldLayout[startDelay + 1].length - 1;
											jumpMovement = 1;
										} else if (gravity == DataTables.worldLayout[startDelay + 1].length - 1){
											jumpMovement = -1;
										} else if (gravity < DataTables.worldLayout[startDelay + 1].length - 1){
											gravity--;
											int nextPos = maxLevel + ((DataTables.worldLayout[0].length - DataTables.worldLayout[startDelay + 1].length) * beatCounter >> 1) + beatCounter * gravity;
											if (lastPos < nextPos){
												jumpMovement = -1;
											} else if (lastPos > nextPos){
												jumpMovement = 1;
											}
										} else {
											gravity--;
											jumpMovement = 0;
										}

										// The horizontal part is half the length difference
										// between the two rows times beatCounter. The vertical
										// part is one row pitch (noteIndex) forward; key 2 uses
										// -noteIndex for the row above.
										adjustScroll(jumpMovement * ((DataTables.worldLayout[startDelay].length - DataTables.worldLayout[startDelay + 1].length) * beatCounter >> 1), noteIndex);
										DataTables.playCue(3, 1);
									}

									// The row index is clamped, so on the last row the key has no
									// effect.
									startDelay = ++startDelay > DataTables.worldLayout.length - 1 ? DataTables.worldLayout.length - 1 : startDelay;
								}
								break;
							}
						// Settings first dismiss a visible timed popup, then let an open bar take
						// the key, and only then move settingsIndex with wraparound.
						case 3:
							if (bannerTimer == 1 && timeOffset == 1){
								bannerY = 0;
								break;
							}
							if (marginX != 0){
								if ((marginX & 1) != 0){
									difficulty = --difficulty < 0 ? 1 : difficulty;
								}
								break;
							}
							settingsIndex = --settingsIndex < 0 ? itemCount - 1 : settingsIndex;
							break;
						// customColumn is clamped to 0..3, where 0 selects the row and 1 to 3 the
						// option lists.
						case 7:
							customColumn = --customColumn < 0 ? 0 : customColumn;
							break;
						// Screen 15 scrolls its wrapped text by one line, clamped between 0 and
						// lineSpacing - 1 (see key 2).
						case 15:
							buttonWidth = --buttonWidth < 0 ? 0 : buttonWidth;
							break;
						default:
							break;
						}
						break;
					}
					if (Chrome.isHeld(2)){
						switch (scrollX){
						case 0:
							if ((marginX & 1) != 0){
								difficulty = ++difficulty > 1 ? 0 : difficulty;
							}
							break;
						case 1:
							// Moving up mirrors the moving-down logic, using the row above and a
							// negative row pitch. From row 0 nothing scrolls.
							if (startDelay != 0){

								int jumpMovement = 1;

								int lastPos = maxLevel + ((DataTables.worldLayout[0].length - DataTables.worldLayout[startDelay].length) * beatCounter >> 1) + beatCounter * gravity;

								if (gravity == 0){
									gravity = 0;
									jumpMovement = 1;
								} else if (gravity == DataTables.worldLayout[startDelay].length - 1){
									gravity = DataTables.worldLayout[startDelay - 1].length - 1;
									jumpMovement = -1;
								} else if (gravity > DataTables.worldLayout[startDelay - 1].length - 1){
									gravity--;
									if (lastPos < maxLevel + ((DataTables.worldLayout[0].length - DataTables.worldLayout[startDelay - 1].length) * beatCounter >> 1)
											+ beatCounter * gravity){
										jumpMovement = -1;
									} else {
										jumpMovement = 1;
									}
								}

								adjustScroll(jumpMovement * ((DataTables.worldLayout[startDelay - 1].length - DataTables.worldLayout[startDelay].length) * beatCounter >> 1), -noteIndex);
								DataTables.playCue(3, 1);
							}
							startDelay = --startDelay < 0 ? 0 : startDelay;
							break;
						case 3:
							if (bannerTimer == 1 && timeOffset == 1){
								bannerY = 0;
								break;
							}
							if (marginX != 0){
								if ((marginX & 1) != 0){
									difficulty = ++difficulty > 1 ? 0 : difficulty;
								}
								break;
							}
							// Settings entries wrap from the last back to the first.
							settingsIndex = ++settingsIndex > itemCount - 1 ? 0 : settingsIndex;
							break;
						case 7:
							customColumn = ++customColumn > 3 ? 3 : customColumn;
							break;
						case 15:
							buttonWidth = ++buttonWidth > (lineSpacing - 1) ? (lineSpacing - 1) : buttonWidth;
							break;
						default:
							break;
						}
					}
					break;
				}

				// Selection
				menuAction = Layout.menuActions[scrollX][gravity];
				// In demo mode, confirming on screen 2 does nothing.
				if (DemoScreen.isRunning() && scrollX == 2){
					break;
				}
				// Action 16 starts a custom race from the highlighted row. Each row reads its own
				// pair of option lists plus a car choice, so the row must be settled before the
				// race is configured.
				if (menuAction == 16){
					// Custom race
					if (gravity == 0){
						RaceScreen.trackId = DataTables.optionSetF[cursorSpeed];
						RaceScreen.levelIndex = DataTables.optionSetE[pulseTimer];
						// A locked track or a flagged level plays an error cue and, unless a timed
						// popup is already showing (then it is closed), opens popup type 3 instead
						// of starting.
						if (isLocked(RaceScreen.trackId) || isOwned(RaceScreen.levelIndex)){
							DataTables.playCue(3, 8);
							if (bannerTimer == 1 && timeOffset == 1){
								bannerY = 0;
								break;
							}
							startSlide(1, 1, 2, 3);
							break;
						}
						// exitCode stores the row, so the results screen can put the cursor back
						// on it when returning to screen 7.
						exitCode = gravity;
						RaceScreen.themeIndex = DataTables.themeTable[DataTables.optionSetE[pulseTimer]];
						RaceScreen.gameMode = 2;
						RaceScreen.raceType = 5;
						RaceScreen.selectedCar = Layout.carChoices[pulseAmount];
					} else if (gravity == 1){
						RaceScreen.trackId = DataTables.optionSetD[flashTimer];
						RaceScreen.levelIndex = DataTables.optionSetC[flashColor];
						if (isLocked(RaceScreen.trackId) || isOwned(RaceScreen.levelIndex)){
							DataTables.playCue(3, 8);
							if (bannerTimer == 1 && timeOffset == 1){
								bannerY = 0;
								break;
							}
							startSlide(1, 1, 2, 3);
							break;
						}
						exitCode = gravity;
						RaceScreen.themeIndex = DataTables.themeTable[DataTables.optionSetC[flashColor]];
						RaceScreen.gameMode = 2;
						RaceScreen.raceType = 5;
						RaceScreen.selectedCar = Layout.carChoices[shakeTimer];
					} else if (gravity == 2){
						RaceScreen.trackId = DataTables.optionSetB[shakeAmount];
						RaceScreen.levelIndex = DataTables.optionSetA[recoilTimer];
						if (isLocked(RaceScreen.trackId) || isOwned(RaceScreen.levelIndex)){
							DataTables.playCue(3, 8);
							if (bannerTimer == 1 && timeOffset == 1){
								bannerY = 0;
								break;
							}
							startSlide(1, 1, 2, 3);
							break;
						}
						exitCode = gravity;
						RaceScreen.themeIndex = DataTables.themeTable[DataTables.optionSetA[recoilTimer]];
						RaceScreen.gameMode = 2;
						RaceScreen.raceType = 5;
						RaceScreen.selectedCar = Layout.carChoices[reloadTimer];
					}
					// Every custom-race row ends here: the popup state is cleared and reloadAll
					// releases the menu images before the race starts.
					clearPopup();
					reloadAll();
					break;
				}
				// Negative actions do nothing. Otherwise the settings screen is handled first,
				// because its actions toggle options instead of opening screens.
				if (menuAction >= 0){
					if (scrollX == 3){
						if (bannerTimer == 1 && timeOffset == 1){
							bannerY = 0;
							break;
						}
						if (settingsIndex == 0){
							Chrome.sfxOn = Chrome.sfxOn ? false : true;
							if (Chrome.sfxOn){
								DataTables.playCue(3, 0);
								break;
							}
							DataTables.stopSounds(1);
							break;
						}
						if (settingsIndex == 1){
							Chrome.musicOn = Chrome.musicOn ? false : true;
							if (Chrome.musicOn) DataTables.setMusicLevel(400);
							break;
						}
						if (settingsIndex == 2){
							RaceScreen.showMarkers = RaceScreen.showMarkers ? false : true;
							break;
						}
						// Reset progress works in two steps: the first confirm shows the bar
						// (prompt 3); a confirm with difficulty 0 (the first choice) clears
						// progress, and any other choice just hides the bar.
						if (settingsIndex == 3){
							if (marginX == 0){
								showBar(1, 3);
								break;
							}
							if ((marginX & 1) != 0){
								if (difficulty == 0){
									showBar(2, 3);
									// debugMode makes paintBar open popup type 8 once the bar has
									// finished sliding away.
									debugMode = true;
									Chrome.clearProgress();
									break;
								}
								showBar(2, 3);
							}
						}
						break;
					}
					// Screens 4, 15 and 22 only show text, so confirming on them does nothing.
					if (scrollX != 4 && scrollX != 15 && scrollX != 22){
						if (scrollX == 12){
							// Screen 12 confirms by going back: the popped history entry becomes
							// the screen to enter, and without history it is -1.
							menuAction = popHistory();
						} else {
							if (menuAction == 100){
								// World track
								if (bannerTimer == 1 && timeOffset == 1){
									bannerY = 0;
									break;
								}
								// Levels whose entry in DataTables.owned is set are refused with
								// the error cue only, while a locked track also opens popup type
								// 1.
								if (isOwned(DataTables.worldLayout[startDelay][gravity])){
									DataTables.playCue(3, 8);
									break;
								}
								if (isLocked(DataTables.levelTrackIds[DataTables.worldLayout[startDelay][gravity]])){
									DataTables.playCue(3, 8);
									startSlide(1, 1, 2, 1);
									break;
								}
								RaceScreen.gameMode = 0;
								RaceScreen.raceType = 3;
								RaceScreen.levelIndex = DataTables.worldLayout[startDelay][gravity];
								RaceScreen.themeIndex = DataTables.themeTable[RaceScreen.levelIndex];
								RaceScreen.trackId = DataTables.levelTrackIds[RaceScreen.levelIndex];
								// savedColumn and savedRow let the results screen put the cursor
								// back on this cell after the race.
								savedColumn = gravity;
								savedRow = startDelay;
								clearPopup();
								DataTables.played[RaceScreen.levelIndex] = true;
								RaceScreen.selectedCar = 0;
								reloadAll();
								break;
							}
							// Action 6 starts a race without a menu choice: level and track both
							// come from RaceScreen.pickAvailable over the owned and locked tables.
							if (menuAction == 6){
								RaceScreen.gameMode = 1;
								RaceScreen.raceType = 5;
								RaceScreen.levelIndex = RaceScreen.pickAvailable(DataTables.owned);
								RaceScreen.trackId = RaceScreen.pickAvailable(DataTables.locked);
								RaceScreen.themeIndex = DataTables.themeTable[RaceScreen.levelIndex];
								RaceScreen.selectedCar = 0;
								reloadAll();
								break;
							}
							// The tournament screens share action 101. scrollX selects both the
							// car list and, below, the race type and race-id table (19 → A and
							// type 0, 20 → C and type 2, 21 → B and type 1).
							if (menuAction == 101){
								// Tournament
								if (bannerTimer == 1 && timeOffset == 1){
									bannerY = 0;
									break;
								}
								if (scrollX == 19){
									RaceScreen.trackId = DataTables.tourneyCarsA[tourneyIndex];
								} else if (scrollX == 20){
									RaceScreen.trackId = DataTables.tourneyCarsC[tourneyIndex];
								} else if (scrollX == 21){
									RaceScreen.trackId = DataTables.tourneyCarsB[tourneyIndex];
								}
								if (isLocked(RaceScreen.trackId)){
									DataTables.playCue(3, 8);
									if (bannerTimer == 1 && timeOffset == 1){
										bannerY = 0;
										break;
									}
									startSlide(1, 1, 2, 1);
									break;
								}
								// A tournament always starts at stage 0. The results screen
								// advances the stage after each race that is not failed.
								if (scrollX == 19){
									RaceScreen.gameMode = 3;
									RaceScreen.raceType = 0;
									RaceScreen.stage = 0;
									RaceScreen.levelIndex = DataTables.raceIdsA[RaceScreen.stage];
									RaceScreen.themeIndex = DataTables.themeTable[RaceScreen.levelIndex];
									RaceScreen.trackId = DataTables.tourneyCarsA[tourneyIndex];
									savedColumn = gravity;
									RaceScreen.selectedCar = 0;
									reloadAll();
									break;
								}
								if (scrollX == 20){
									RaceScreen.gameMode = 3;
									RaceScreen.raceType = 2;
									RaceScreen.stage = 0;
									RaceScreen.levelIndex = DataTables.raceIdsC[RaceScreen.stage];
									RaceScreen.themeIndex = DataTables.themeTable[RaceScreen.levelIndex];
									RaceScreen.trackId = DataTables.tourneyCarsC[tourneyIndex];
									savedColumn = gravity;
									RaceScreen.selectedCar = 0;
									reloadAll();
									break;
								}
								if (scrollX == 21){
									RaceScreen.gameMode = 3;
									RaceScreen.raceType = 1;
									RaceScreen.stage = 0;
									RaceScreen.levelIndex = DataTables.raceIdsB[RaceScreen.stage];
									RaceScreen.themeIndex = DataTables.themeTable[RaceScreen.levelIndex];
									RaceScreen.trackId = DataTables.tourneyCarsB[tourneyIndex];
									savedColumn = gravity;
									RaceScreen.selectedCar = 0;
									reloadAll();
								}
								break;
							}
							// Exit needs confirmation: the first confirm shows bar 0, and a
							// confirm with difficulty 0 quits or, in demo mode, ends the demo.
							if (menuAction == 5){
								// Exit
								if (marginX == 0){
									showBar(1, 0);
									break;
								}
								if ((marginX & 1) != 0){
									if (difficulty == 0){
										if (DemoScreen.isRunning()){
											DemoScreen.finish(false);
											break;
										}
										DataTables.stopSounds(1);
										// The MIDlet is destroyed first and then told to report
										// destruction to the platform.
										Chrome.midlet.destroyApp(true);
										((MIDlet) Chrome.midlet).notifyDestroyed();
										break;
									}
									showBar(2, 0);
								}
								break;
							}
							// Action 22 is the upsell item. Without an upsell it repeats the exit
							// flow. Mode 1 opens screen 22, which shows the URL. Mode 2 opens the
							// URL and quits, and any failure there leaves the menu unchanged.
							if (menuAction == 22){
								if (!musicEnabled){
									// No upsell available, the item acts as exit
									menuAction = 5;
									if (marginX == 0){
										showBar(1, 0);
										break;
									}
									if ((marginX & 1) != 0){
										if (difficulty == 0){
											if (DemoScreen.isRunning()){
												DemoScreen.finish(false);
												break;
											}
											DataTables.stopSounds(1);
											Chrome.midlet.destroyApp(true);
											((MIDlet) Chrome.midlet).notifyDestroyed();
											break;
										}
										showBar(2, 0);
									}
									break;
								}
								if (upsellMode == 1){
									pushHistory(scrollX);
									pushStack(gravity);
								} else if (upsellMode == 2){
									try {
										DataTables.stopSounds(1);
										DataTables.openUrl(0, Chrome.getProperty("ms-upSellUrl"));
										Chrome.quit();
										break;
									} catch (Exception e){
										break;
									}
								}
							} else {
								// Ordinary menu items push both the current screen and the current
								// column before entering, keeping the two arrays at equal depth.
								pushHistory(scrollX);
								pushStack(gravity);
							}
						}
						// enterScreen also runs for screen 12's popped entry. A value of -1 then
						// becomes the current screen with no layout of its own.
						enterScreen(menuAction);
					}
				}
			}
			break;
		// Pause menu: dragState indexes the highlighted entry of frameDurations (the pause item
		// list set by initMainMenu), and heldKey is that entry's item id.
		case 200:
			{
				// Pause menu
				int heldKey = frameDurations[dragState];
				// animSpeed bit 1 means the item list is shown, bit 2 means the help text is
				// shown. Keys move the list cursor with wraparound or scroll the text with
				// clamping.
				if (!Chrome.isHeld(64) && !Chrome.isHeld(16)){
					if (Chrome.isHeld(4)){
						if (heldKey == 77){ 
							Chrome.sfxOn = Chrome.sfxOn ? false : true;
							if (Chrome.sfxOn) DataTables.playCue(3, 10);
							break;
						}
						if (heldKey == 78){
							Chrome.musicOn = Chrome.musicOn ? false : true;
							if (Chrome.musicOn) DataTables.setMusicLevel(400);
							break;
						}
						if (heldKey == 79){
							RaceScreen.showMarkers = RaceScreen.showMarkers ? false : true;
						}
						break;
					}
					if (Chrome.isHeld(8)){
						if (heldKey == 77){ 
							Chrome.sfxOn = Chrome.sfxOn ? false : true;
							if (Chrome.sfxOn) DataTables.playCue(3, 10);
							break;
						}
						if (heldKey == 78){
							Chrome.musicOn = Chrome.musicOn ? false : true;
							if (Chrome.musicOn) DataTables.setMusicLevel(400);
							break;
						}
						if (heldKey == 79){
							RaceScreen.showMarkers = RaceScreen.showMarkers ? false : true;
						}
						break;
					}
					if (Chrome.isHeld(1)){
						// While a bar is open, the key only flips its yes/no choice.
						if (marginX != 0){
							if ((marginX & 1) != 0){ // bar offers yes/no
								difficulty = --difficulty < 0 ? 1 : difficulty;
							}
							break;
						}
						if ((animSpeed & 1) != 0){
							dragState = --dragState < 0 ? (mouseButton - 1) : dragState;
							break;
						}
						if ((animSpeed & 2) != 0){
							buttonWidth = --buttonWidth < 0 ? 0 : buttonWidth;
						}
						break;
					}
					if (Chrome.isHeld(2)){
						if (marginX != 0){
							if ((marginX & 1) != 0){ // bar offers yes/no
								difficulty = ++difficulty > 1 ? 0 : difficulty;
							}
							break;
						}
						if ((animSpeed & 1) != 0){
							dragState = ++dragState > (mouseButton - 1) ? 0 : dragState;
							break;
						}
						if ((animSpeed & 2) != 0){
							buttonWidth = ++buttonWidth > (lineSpacing - 1) ? (lineSpacing - 1) : buttonWidth;
						}
						break;
					}
					// Back resumes the race from the list and returns from the help text to the
					// list. With a bar open, it slides the bar away.
					if (Chrome.isHeld(128)){
						if (marginX == 0){
							if ((animSpeed & 1) != 0){
								Chrome.transitionFrames = 100;
								dragState = 0; // reset mode
								break;
							}
							if ((animSpeed & 2) != 0){
								animSpeed = 1;
							}
							break;
						}
						showBar(2, 2);
					}
					break;
				}

				// Items 98 and 126 resume at once. 99 asks for confirmation and, when the first
				// choice is confirmed, restarts the race and resumes.
				if (heldKey == 98){
					Chrome.transitionFrames = 100;
					dragState = 0; // reset mode
				} else if (heldKey == 99){
					if (marginX == 0){
						showBar(1, 2);	
					} else if ((marginX & 1) != 0){
						if (difficulty == 0){
							hideBar();
							RaceScreen.instance.resetRace();
							Chrome.transitionFrames = 100;
							dragState = 0; // reset mode
						} else {
							showBar(2, 2);
						}
					} 
				} else if (heldKey == 126){
					RaceScreen.instance.triggerShake(RaceScreen.instance.shakeState);
					Chrome.transitionFrames = 100;
					dragState = 0; // reset mode
				}

				// Items 77, 78 and 79 toggle effects, music and markers on confirm as well as on
				// the sideways keys.
				if (heldKey == 77){ 
					Chrome.sfxOn = Chrome.sfxOn ? false : true;
					if (Chrome.sfxOn) DataTables.playCue(3, 10);
					break;
				}
				if (heldKey == 78){
					Chrome.musicOn = Chrome.musicOn ? false : true;
					if (Chrome.musicOn) DataTables.setMusicLevel(400);
					break;
				}
				if (heldKey == 79){
					RaceScreen.showMarkers = RaceScreen.showMarkers ? false : true;
					break;
				}
				// Item 41 switches to the help view: it builds the text layout, resets the text
				// scroll and wraps label 85 to the box width minus 20.
				if (heldKey == 41){
					if ((animSpeed & 1) != 0){
						levelData = new int[DataTables.textSizes.length]; // x,y,w,h
						for(int i = 0; i < DataTables.textSizes.length; i++){
							if (i % 2 != 0){
								// Layout tables are stored for a 240x320 design and scaled to
								// 176x220: odd entries (heights) by 220/320 and even entries
								// (widths) by 176/240, e.g. 100 becomes 68 and 73.
								levelData[i] = (DataTables.textSizes[i] * 220) / 320;
							} else {
								levelData[i] = (DataTables.textSizes[i] * 176) / 240;
							}
						}

						buttonWidth = 0;
						animSpeed = 2;
						textAlign = TextRenderer.countLines(2, 85, pauseLayout[6] - 20);
						menuLabels = Chrome.wrapText(Chrome.labelStrings[85], pauseLayout[6] - 20, 2);
					}
					break;
				}
				// Item 36 quits to the main menu after confirmation. It empties both path arrays
				// so back starts fresh, unloads the race and enters screen 0 in menu mode.
				if (heldKey == 36){
					if (marginX == 0){
						showBar(1, 1);
						break;
					}
					if ((marginX & 1) != 0){
						if (difficulty == 0){
							hideBar();
							RaceScreen.gameMode = 0;
							resetHistory();
							resetStack();
							scrollX = 0;
							gravity = 0; 
							RaceScreen.instance.unload();
							setScreen(0);
							enterScreen(0);
							dragState = 0; // reset mode
							break;
						}
						showBar(2, 1);
					}
				}
				break;
			}
		// Results menu: spriteLimit selects Continue (0), Restart (1) or Quit (2), wrapping in
		// both directions unless a bar is open.
		case 300:
			// Race results menu
			if (!Chrome.isHeld(64) && !Chrome.isHeld(16)){
				if (Chrome.isHeld(1)){
					if (marginX != 0){
						if ((marginX & 1) != 0){
							difficulty = --difficulty < 0 ? 1 : difficulty;
						}
						break;
					}
					spriteLimit = --spriteLimit < 0 ? 2 : spriteLimit;
					break;
				}
				if (!Chrome.isHeld(2)){
					break;
				}
				if (marginX != 0){
					if ((marginX & 1) != 0){
						difficulty = ++difficulty > 1 ? 0 : difficulty;
					}
					break;
				}
				spriteLimit = ++spriteLimit > 2 ? 0 : spriteLimit;
				break;
			}
			// Continue unloads the race and sends the player back to the screen that started it,
			// chosen by RaceScreen.gameMode.
			if (spriteLimit == 0){  // Continue

				RaceScreen.instance.unload();
				if (DemoScreen.isRunning()){
					DemoScreen.finish(true);
					DataTables.stopSounds(1);
					scrollX = 0;
					enterScreen(0);
					break;
				}
				if (RaceScreen.gameMode == 0){  
					setScreen(0);
					enterScreen(1);
					// enterScreen(1) resets the cursor to row 0 column 0, so the saved cell is
					// restored after it.
					gravity = savedColumn;
					startDelay = savedRow;
					// Scrolls so the saved cell's x lands on the grid origin. Example: row 0 with
					// 5 cells, saved row with 3, beatCounter 40, column 1 gives -40 - 40 = -80;
					// vertically it moves one noteIndex per row.
					adjustScroll(-1 * ((DataTables.worldLayout[0].length - DataTables.worldLayout[savedRow].length) * beatCounter >> 1) - menuIndex * gravity, noteIndex * startDelay);
					RaceScreen.gameMode = 0;
					break;
				}
				if (RaceScreen.gameMode == 2){
					setScreen(0);
					enterScreen(7);
					// After a custom race the custom screen's remembered origin is used, and the
					// row stored in exitCode becomes the cursor again.
					maxLevel = waveTimer;
					minLevel = waveCount;
					gravity = exitCode;
					adjustScroll(-menuIndex * gravity, 0);
					RaceScreen.gameMode = 0;
					break;
				}
				if (RaceScreen.gameMode == 3){
					// A tournament has stages 0 to 2. After a race that was not failed, the next
					// stage loads directly without returning to a menu.
					if (!RaceScreen.failed && RaceScreen.stage != 2){
						// Next race of the tournament
						RaceScreen.stage++;
						RaceScreen.selectedCar = Layout.carChoices[RaceScreen.stage];
						if (RaceScreen.raceType == 0){
							RaceScreen.levelIndex = DataTables.raceIdsA[RaceScreen.stage];
						} else if (RaceScreen.raceType == 1){
							RaceScreen.levelIndex = DataTables.raceIdsB[RaceScreen.stage];
						} else {
							RaceScreen.levelIndex = DataTables.raceIdsC[RaceScreen.stage];
						}
						RaceScreen.themeIndex = DataTables.themeTable[RaceScreen.levelIndex];	
						DataTables.stopSounds(1);
						reloadAll();
						break;
					}
					// When the tournament ends, the player returns to the screen matching
					// raceType. Finishing stage 2 without failing also opens popup type 7.
					setScreen(0);
					if (RaceScreen.raceType == 0){
						enterScreen(19);
					} else if (RaceScreen.raceType == 1){
						enterScreen(21);
					} else {
						enterScreen(20);
					}
					if (!RaceScreen.failed && RaceScreen.stage == 2){
						startSlide(1, 1, 2, 7);
					}
					maxLevel = trophyX;
					minLevel = trophyY;
					unlockCount = maxLevel;
					highScore = minLevel;
					gravity = savedColumn;
					adjustScroll(-menuIndex * gravity, 0);
					RaceScreen.gameMode = 0;
					break;
				}
				if (RaceScreen.gameMode == 1){
					DataTables.stopSounds(1);
					setScreen(0);
					enterScreen(2);
					gravity = 0;
					RaceScreen.gameMode = 0;
					break;
				}
				// Any other game mode falls back to the main menu with empty history.
				DataTables.stopSounds(1);
				setScreen(0);
				resetHistory();
				resetStack();
				enterScreen(0);
				RaceScreen.gameMode = 0;
				break;
			}
			// Quit (2) is confirmed with bar 1 and returns to the main menu with empty path
			// arrays. Restart (1), below, is confirmed with bar 2.
			if (spriteLimit != 1){
				if (spriteLimit == 2){
					if (marginX == 0){ // show yes/no bar
						showBar(1, 1);
						break;
					}
					if ((marginX & 1) != 0){
						if (difficulty == 0){
							hideBar();
							DataTables.stopSounds(1);
							RaceScreen.gameMode = 0;
							resetHistory();
							resetStack();
							scrollX = 0;
							RaceScreen.instance.unload();
							enterScreen(0);
							spriteLimit = 0;
							setScreen(0);
							break;
						}
						showBar(2, 1);
					}
				}
				break;
			}
			if (marginX == 0){ // show yes/no bar
				showBar(1, 2);
				break;
			}
			if ((marginX & 1) == 0){
				break;
			}
			if (difficulty != 0){
				showBar(2, 2);
				break;
			}
			hideBar();
			DataTables.stopSounds(1);
			RaceScreen.instance.resetRace();
			Chrome.transitionFrames = 100;
			// After a restart the selection returns to Continue, so the next results screen starts
			// there.
			spriteLimit = 0; // back to results screen
			break;
		// Mode 400 waits until Chrome.isReady(). When RaceScreen.gameMode is 0, it then enters the
		// world grid at row 0 column 0 and closes any ticker with popup type 6.
		case 400:
			if (Chrome.isReady() && RaceScreen.gameMode == 0){
				setScreen(0);
				enterScreen(1);
				startSlide(0, 2, 1, 6);
				gravity = 0;
				startDelay = 0;
				RaceScreen.gameMode = 0;
			}
			break;
		default:
			break;
		}

		// With no transition running, the current scroll moves one step per tick toward the target
		// set by adjustScroll. If a step would overshoot, the position snaps to the target.
		if (!soundEnabled){
			isLandscape = false;
			if (maxLevel != unlockCount){
				// Example: maxLevel 10, unlockCount 45, step 10 gives 20, 30, 40, then 50 is
				// clamped to 45.
				maxLevel += scrollStepX;
				if ((scrollStepX > 0 && maxLevel > unlockCount) || (scrollStepX < 0 && maxLevel < unlockCount)){
					maxLevel = unlockCount;
				}
			}

			if (minLevel != highScore){
				minLevel += totalShots;
				if ((totalShots > 0 && minLevel > highScore) || (totalShots < 0 && minLevel < highScore)){
					minLevel = highScore;
				}
			}
			return;
		}

		// Screen transition in progress
		maxLevel += animFrame;
		minLevel += idleTimer;

		// During a transition the shared origin and each screen's own anchor pair move by the
		// per-tick step. Only the anchors of the screen being left or entered move; screens 19 to
		// 21 share the trophy pair.
		if (scrollY == 1){
			homeX += animFrame;
			homeY += idleTimer;
		}

		if (scrollY == 2 || scrollX == 2){
			panelX += animFrame;
			panelY += idleTimer;
		}

		if (scrollY == 7 || scrollX == 7){
			waveTimer += animFrame;
			waveCount += idleTimer;
		}

		if (scrollY == 8 || scrollX == 8){
			columnWidth += animFrame;
			gridX += idleTimer;
		}

		if (scrollX == 19) {
			trophyX += animFrame;
			trophyY += idleTimer;
		}

		if (scrollX == 20) {
			trophyX += animFrame;
			trophyY += idleTimer;
		}

		if (scrollX == 21) {
			trophyX += animFrame;
			trophyY += idleTimer;
		}

		// keyState and pressedKey count the distance still to travel on each axis, starting from
		// the full distance set by startTransition(true).
		keyState -= Math.abs(animFrame);
		pressedKey -= Math.abs(idleTimer);

		// Halfway through the transition the target screen takes over
		if (keyState <= (cameraX >> 1) 
				&& keyState + Math.abs(animFrame) >= (cameraX >> 1)
				&& pressedKey <= (cameraZ >> 1) 
				&& pressedKey + Math.abs(idleTimer) >= (cameraZ >> 1)){

			// Runs on the one tick where both remaining distances cross half the total. Example:
			// distance 100 with step 20 leaves 80, 60, 40, and at 40 the test holds because 40 <=
			// 50 and 60 >= 50.
			switch(scrollX){
			case 0:
				if (scrollY == 1){
					maxLevel = homeX;
					minLevel = homeY;
				}
				gravity = 0;
				break;
			case 1:
				if (isOwned(DataTables.worldLayout[DataTables.worldLayout.length -1][0]) && !DemoScreen.isRunning()){
					startSlide(0,1,1,0);
				}
				// itemCount is set here, not in enterScreen, because the screen being left keeps
				// its item count until halfway.
				itemCount = Layout.columnCounts[1];
				break;
			case 2:
				maxLevel = panelX;
				minLevel = panelY;
				itemCount = Layout.columnCounts[2];
				break;
			case 3:
				itemCount = Layout.columnCounts[3];
				break;
			case 7:
				startSlide(0,1,1,5);
				maxLevel = waveTimer;
				minLevel = waveCount;
				itemCount = Layout.columnCounts[7];
				break;
			case 8:
				maxLevel = columnWidth;
				minLevel = gridX;
				itemCount = Layout.columnCounts[8];
				break;
			case 19:
				maxLevel = trophyX;
				minLevel = trophyY;
				// All three tournament screens take their item count from entry 18.
				itemCount = Layout.columnCounts[18];
				break;
			case 20:
				maxLevel = trophyX;
				minLevel = trophyY;
				itemCount = Layout.columnCounts[18];
				break;
			case 21:
				maxLevel = trophyX;
				minLevel = trophyY;
				itemCount = Layout.columnCounts[18];
				break;
			default:
				break;
			}

			// The column array is one deeper than the history exactly when the move was a back
			// step, so the column remembered for that screen is shown; otherwise column 0.
			if(playerLives + 1  == playerScore){ 
				gravity = peekStack();
			} else {
				gravity = 0;
			}

			// Offsets the origin so the chosen column sits where column 0 would, then shifts it by
			// the full travel distance in the recorded direction for the second half of the slide.
			maxLevel = maxLevel - menuIndex * gravity; 
			if ((cameraY & 4) != 0){			// RIGHT
				maxLevel += cameraX;
			}
			if ((cameraY & 8) != 0){			// LEFT
				maxLevel -= cameraX;
			}

			if ((cameraY & 1) != 0){			// DOWN
				minLevel += cameraZ;
			}
			if ((cameraY & 2) != 0){			// UP
				minLevel -= cameraZ;
			}

			if (scrollY == 2 || scrollX == 2){
				if ((cameraY & 4) != 0){			// RIGHT
					panelX += cameraX;
				}
				if ((cameraY & 8) != 0){			// LEFT
					panelX -= cameraX;
				}
				if ((cameraY & 1) != 0){			// DOWN
					panelY += cameraZ;
				}
				if ((cameraY & 2) != 0){			// UP
					panelY -= cameraZ;
				}
			}

			if (scrollY == 7 || scrollX == 7){
				if ((cameraY & 4) != 0){			// RIGHT
					waveTimer += cameraX;
				}
				if ((cameraY & 8) != 0){			// LEFT
					waveTimer -= cameraX;
				}
				if ((cameraY & 1) != 0){			// DOWN
					waveCount += cameraZ;
				}
				if ((cameraY & 2) != 0){			// UP
					waveCount -= cameraZ;
				}
			}

			if (scrollY == 8 || scrollX == 8){
				if ((cameraY & 4) != 0){			// RIGHT
					columnWidth += cameraX;
				}
				if ((cameraY & 8) != 0){			// LEFT
					columnWidth -= cameraX;
				}
				if ((cameraY & 1) != 0){			// DOWN
					gridX += cameraZ;
				}
				if ((cameraY & 2) != 0){			// UP
					gridX -= cameraZ;
				}
			}
		}

		// When both distances are used up, startTransition(false) places the new screen at its
		// resting position.
		if (keyState <= 0 && pressedKey <= 0){
			startTransition(false);
		}
	}

	/**
	 * Switches the update mode. Entering 200 only clears the screen. Entering 300 or 400 also
	 * resets the results selection.
	 */
	public static void setScreen(int screen) {
		Chrome.transitionFrames = 10;
		previousTickCounter = tickCounter;
		tickCounter = screen;
		if (screen == 200){
			Chrome.clearScreen();
			return;
		}
		if (tickCounter != 300 && tickCounter != 400){
			// Returning to menu mode from another mode requests the menu images again
			// (markDirty(1)), which reloads whatever reloadAll released before the race, and plays
			// the menu cue.
			if (tickCounter == 0 && previousTickCounter != 0){
				markDirty(1);
				loadImages();
				DataTables.playCue(3, 0);
			}
			return;
		}
		spriteLimit = 0;
		Chrome.clearScreen();
	}

	/**
	 * Lays out the target screen and, if it differs from the current one, starts the slide.
	 * scrollY keeps the screen being left, which later code uses for per-screen decisions.
	 */
	private static void enterScreen(int screen) {
		scrollY = scrollX;
		scrollX = screen;

		if (screen == 0){
			initGrid();
			if (scrollY == 1 && !DemoScreen.isRunning()){
				startSlide(0,2,1,0);
			} 
			// Returning to the main menu scrolls by one item pitch per column, so the menu moves
			// to the current gravity.
			adjustScroll(menuIndex * gravity, 0);
		} else if (scrollX == 1){

			tempoTable = new int[DataTables.tempoSizes.length]; // x,y,w,h
			for(int i = 0; i < DataTables.tempoSizes.length; i++){
				if (i % 2 != 0){
					tempoTable[i] = (DataTables.tempoSizes[i] * 260)/ 320;
				} else {
					// The world grid scales with 255/240 and 260/320 instead of the 176/240 and
					// 220/320 used elsewhere.
					tempoTable[i] = (DataTables.tempoSizes[i] * 255) / 240;
				}
			}

			try {
				// A missing mask image is ignored, and backgroundImage keeps its old value.
				backgroundImage = new Bitmap("mask.png");
			} catch (Exception e){}

			tempo = 19;
			// tempo becomes 19 - 3 = 16. It is added to cell width and height to get the column
			// pitch (beatCounter) and row pitch (noteIndex).
			tempo = 19 - tempo % 4;
			beatCounter = tempoTable[0] + tempo;
			noteIndex = tempoTable[1] + tempo;

			menuIndex = beatCounter;

			// Centres the first cell horizontally on the 176-pixel screen, e.g. a scaled cell
			// width of 60 gives (176 - 60) >> 1 = 58.
			maxLevel = (176 - tempoTable[0])>> 1;
			minLevel = 61;

			unlockCount = maxLevel;
			highScore = minLevel;

			totalWidth = 0;
			totalHeight = 0;

			// Sums even (width) and odd (height) entries into totalWidth and totalHeight; every
			// layout table below is summed the same way.
			for (int i =0; i < tempoTable.length; i++){
				if (i%2 == 0){
					totalWidth += tempoTable[i]; // data widths in x-y pairs
				} else {
					totalHeight += tempoTable[i]; // data heights in x-y pairs
				}
			}

			gravity = 0; // first column by default
			startDelay = 0; // first row by default

			// A pending paused flag shows popup type 4 once on arrival and is then cleared.
			if (paused){
				startSlide(1,1,2,4);
				paused = false;
			}

		} else if (scrollX == 2){

			tileMap = new int[DataTables.tileMapSizes.length]; // x,y,w,h
			for(int i = 0; i < DataTables.tileMapSizes.length; i++){
				if (i % 2 != 0){
					tileMap[i] = (DataTables.tileMapSizes[i] * 220)/ 320;
				} else {
					tileMap[i] = (DataTables.tileMapSizes[i] * 176) / 240;
				}
			}

			volumeUnused = 8;
			panelX = 24;
			panelY = 34;

			volumeUnused = 8;

			// The item pitch is hudImage's width plus an 8-pixel gap, so hudImage must already be
			// loaded when screen 2 or 8 is entered.
			menuIndex = menuHudHeight = hudImage.width + volumeUnused;

			unlockCount = panelX;
			highScore = panelY;

			totalWidth = 0;
			totalHeight = 0;

			for (int i =0; i < tileMap.length; i++){
				if (i%2 == 0){
					totalWidth += tileMap[i]; // data widths in x-y pairs
				} else {
					totalHeight += tileMap[i]; // data heights in x-y pairs
				}
			}

			// Arriving from the custom-race screen closes its ticker, popup type 5.
			if (scrollY == 7){
				startSlide(0,2,1,5);
			}
		} else if (scrollX == 15){
			initList();
		} else if (scrollX == 7){

			waveXs = new int[DataTables.carSizes.length]; // x,y,w,h
			for(int i = 0; i < DataTables.carSizes.length; i++){
				if (i % 2 != 0){
					waveXs[i] = (DataTables.carSizes[i] * 220)/ 320;
				} else {
					waveXs[i] = (DataTables.carSizes[i] * 176) / 240;
				}
			}

			waveTimer = 18;
			waveCount = 34;	

			waveAmplitude = 9;

			// On the custom-race screen the pitch is the first scaled width plus 9.
			menuIndex = waveSpeed = waveXs[0] + waveAmplitude;

			unlockCount = waveTimer;
			highScore = waveCount;

			totalWidth = 0;
			totalHeight = 0;

			for (int i =0; i < waveXs.length; i++){
				if (i%2 == 0){
					totalWidth += waveXs[i]; // data widths in x-y pairs
				} else {
					totalHeight += waveXs[i]; // data heights in x-y pairs
				}
			}

			customColumn = 0;
		} else if (scrollX == 8){

			rowOffsets = new int[DataTables.rowSizes.length]; // x,y,w,h
			for(int i = 0; i < DataTables.rowSizes.length; i++){
				if (i % 2 != 0){
					rowOffsets[i] = (DataTables.rowSizes[i] * 220)/ 320;
				} else {
					rowOffsets[i] = (DataTables.rowSizes[i] * 176) / 240;
				}
			}

			rowHeight = 8; 
			columnWidth = 24;
			gridX = 34;

			rowHeight = 8;

			menuIndex = columnCount = hudImage.width + rowHeight;

			unlockCount = columnWidth;
			highScore = gridX;

			totalWidth = 0;
			totalHeight = 0;

			for (int i =0; i < rowOffsets.length; i++){
				if (i%2 == 0){
					totalWidth += rowOffsets[i]; // data widths in x-y pairs
				} else {
					totalHeight += rowOffsets[i]; // data heights in x-y pairs
				}
			}

			// Arriving from a tournament screen with a timed popup open closes the popup and
			// returns before startTransition, so this entry runs without a slide.
			if ((scrollY == 19 || scrollY == 20 || scrollY == 21) && bannerTimer == 1 && timeOffset == 1){
				bannerY = 0;
				return;
			}
		} else if (scrollX == 4){
			initList();
		} else if (scrollX == 22){
			initList();
		} else if (scrollX == 3){

			gridCells = new int[DataTables.optionSizes.length]; // x,y,w,h
			for(int i = 0; i < DataTables.optionSizes.length; i++){
				if (i % 2 != 0){
					gridCells[i] = (DataTables.optionSizes[i] * 220)/ 320;
				} else {
					gridCells[i] = (DataTables.optionSizes[i] * 176) / 240;
				}
			}

			maxLevel = 21;
			minLevel = 47; 

			unlockCount = maxLevel;
			highScore = minLevel;

			totalWidth = 0;
			totalHeight = 0;

			for (int i =0; i < gridCells.length; i++){
				if (i%2 == 0){
					totalWidth += gridCells[i]; // data widths in x-y pairs
				} else {
					totalHeight += gridCells[i]; // data heights in x-y pairs
				}
			}

			settingsIndex = 0;
		} else if (scrollX == 19){
			tourneyIndex = 0;
			initCarousel();
		} else if (scrollX == 20){
			tourneyIndex = 0;
			initCarousel();
		} else if (scrollX == 21){
			tourneyIndex = 0;
			initCarousel();
		}

		// Re-entering the current screen rebuilds its layout but starts no slide.
		if (scrollY != scrollX){
			startTransition(true);
		}
	}

	/**
	 * With true, measures the slide between the origins of the old and new screen and sets the
	 * per-tick steps and remaining distances. With false, ends the slide by placing the new screen
	 * at its resting position and restoring its column.
	 */
	private static void startTransition(boolean transitionStart){

		cameraY = 0;
		soundEnabled = transitionStart;

		if (transitionStart){

			// Going back restores the remembered column
			if(playerLives + 1  == playerScore){
				int gravityTmp = peekStack();
				// Layout.screenOrigins holds an x,y pair per screen id, so screen s uses entries
				// 2s and 2s+1. On a back step the remembered column's offset is taken off the
				// distance.
				cameraX = Layout.screenOrigins[scrollX << 1] - menuIndex * gravityTmp - Layout.screenOrigins[scrollY << 1];
			} else {
				cameraX = Layout.screenOrigins[scrollX << 1]  - Layout.screenOrigins[scrollY << 1];
			}

			if (scrollY == 1){
				// Leaving the world grid measures from the highlighted cell, including the row
				// centring and column, so the slide starts where the cursor is.
				cameraX = Layout.screenOrigins[scrollX << 1]  - (Layout.screenOrigins[scrollY << 1] + (((DataTables.worldLayout[startDelay].length - DataTables.worldLayout[0].length) * beatCounter >> 1) + beatCounter * gravity));
				cameraZ -= startDelay * noteIndex;
			}

			// The vertical distance is always the plain difference of the two origins' y values.
			cameraZ = Layout.screenOrigins[(scrollX << 1) +1]  - Layout.screenOrigins[(scrollY << 1) +1];				 

			// The per-tick step is a fifth of the distance, opposite in sign. Example: a target
			// 176 pixels right gives -35 per tick, sets the RIGHT bit and leaves keyState at 176.
			animFrame = - cameraX/5;  
			idleTimer = - cameraZ/5;

			if (cameraX > 0){
				cameraY |= 4; // RIGHT
			}
			if (cameraX < 0){
				cameraY |= 8; // LEFT
			}
			if (cameraZ < 0){
				cameraY |= 2; 	// UP
			}
			if (cameraZ > 0){
				cameraY |= 1; 	// DOWN
			}

			// positive delta
			cameraX = cameraX  < 0 ? -cameraX : cameraX;
			cameraZ = cameraZ < 0 ? -cameraZ : cameraZ;

			// The distances are stored as absolute values, because updateScreen decreases them by
			// the absolute step sizes.
			keyState = cameraX;
			pressedKey = cameraZ;
			return;
		}

		// Resting origin for each screen. These values match the ones enterScreen and the init
		// methods set, so the slide ends where that layout expects.
		if (scrollX == 0){
			fontStyle = 5;
			buttonWidth = 0;
			maxLevel = 17;
			minLevel = 43;
		} else if (scrollX == 2){
			panelX = 24;
			panelY = 34;
			maxLevel = panelX;
			minLevel = panelY;
		} else if (scrollX == 1){
			maxLevel = (176 - tempoTable[0])>> 1;
			minLevel = 61;
		} else if (scrollX == 15){
			buttonWidth = 0;
			maxLevel = 22;
			minLevel = 41;
		} else if (scrollX == 22){
			maxLevel = 22;
			minLevel = 41;
		} else if (scrollX == 7){
			waveTimer = 18;
			waveCount = 34;	
			maxLevel = waveTimer;
			minLevel = waveCount;
		} else if (scrollX == 8){
			columnWidth = 24;
			gridX = 34;
			maxLevel = columnWidth;
			minLevel = gridX;
		} else if (scrollX == 4){
			fontStyle = 5;
			maxLevel = 22;
			minLevel = 41;
		} else if (scrollX == 3){
			maxLevel = 21;
			minLevel = 47;
		} else if (scrollX == 19){
			maxLevel = 22;
			minLevel = 61;
		} else if (scrollX == 20){
			maxLevel = 22;
			minLevel = 61;
		} else if (scrollX == 21){
			maxLevel = 22;
			minLevel = 61;
		}

		// On a back step, pops the remembered column (clearing its slot) and uses it. Otherwise
		// the cursor goes to column 0.
		if(playerLives + 1  == playerScore){
			int gravityTmp = -1;
			if (playerScore > 0){
				playerScore--;
				gravityTmp = pathYs[playerScore];
				pathYs[playerScore] = -1; // Clear on pop
			}

			gravity = gravityTmp;
		} else {
			gravity = 0;
		}
		// Target and position are set together, so no eased scroll follows the slide.
		unlockCount = maxLevel = maxLevel - menuIndex * gravity;
	}

	/**
	 * Builds the pause-menu layout and resets it to the item list with the first item highlighted.
	 */
	static void initMainMenu(){
		animSpeed = 1;

		pauseLayout = new int[DataTables.pauseSizes.length]; // x,y,w,h
		// frameDurations becomes the pause item list, and mouseButton its length, which is the
		// wrap bound for dragState in updateScreen.
		mouseButton = (frameDurations = pauseItems).length;

		for(int i = 0; i < DataTables.pauseSizes.length; i++){
			if (i % 2 != 0){
				pauseLayout[i] = (DataTables.pauseSizes[i] * 220)/ 320;
			} else {
				pauseLayout[i] = (DataTables.pauseSizes[i] * 176) / 240;
			}
		}

		// Widens entry 11 to at least an equal share of entry 5 per item, e.g. 150 across 5 items
		// gives at least 30.
		int wmax = (pauseLayout[5] - 0 * mouseButton)/ mouseButton;
		if (pauseLayout[11] < wmax){
			pauseLayout[11] = wmax;
		}

		mouseX = 22;
		mouseY = 59;

		// The scroll target comes from spriteFlags and spriteCount, which initOptions sets to 3
		// and 74.
		unlockCount = spriteFlags;
		highScore = spriteCount;

		totalWidth = 0;
		totalHeight = 0;

		for (int i =0; i < pauseLayout.length; i++){
			if (i%2 == 0){
				totalWidth += pauseLayout[i]; // data widths in x-y pairs
			} else {
				totalHeight += pauseLayout[i]; // data heights in x-y pairs
			}
		}

		dragState = 0;
	}

	/**
	 * Builds the results layout and resets the results selection (spriteLimit) and cursor to the
	 * first entry.
	 */
	static void initOptions(){

		frameIndexes = new int[DataTables.fullSizes.length]; // x,y,w,h
		for(int i = 0; i < DataTables.fullSizes.length; i++){
			if (i % 2 != 0){
				frameIndexes[i] = (DataTables.fullSizes[i] * 220)/ 320;
			} else {
				frameIndexes[i] = (DataTables.fullSizes[i] * 176) / 240;
			}
		}

		spriteFlags = 3;
		spriteCount = 74;

		unlockCount = spriteFlags;
		highScore = spriteCount;

		totalWidth = 0;
		totalHeight = 0;

		for (int i =0; i < frameIndexes.length; i++){
			if (i%2 == 0){
				totalWidth += frameIndexes[i]; // data widths in x-y pairs
			} else {
				totalHeight += frameIndexes[i]; // data heights in x-y pairs
			}
		}

		spriteLimit = 0;
		gravity = 0;
	}

	/**
	 * Lays out the main menu as a single row of equal cells across the scaled grid width and sets
	 * the item pitch used for scrolling.
	 */
	private static void initGrid(){

		maxLevel = 17;
		minLevel = 43;
		// Coming from the world grid, the home anchor is reset too, because the halfway step of
		// the slide copies it into the origin.
		if (scrollY == 1){
			homeX = 17;
			homeY = 43;
		}

		unlockCount = 17;
		highScore = 43;

		colorPalette = new int[DataTables.gridSizes.length]; // x,y,w,h
		for(int i = 0; i < DataTables.gridSizes.length; i++){
			if (i % 2 != 0){
				colorPalette[i] = (DataTables.gridSizes[i] * 208)/ 320;
			} else {
				colorPalette[i] = (DataTables.gridSizes[i] * 220)/ 240;
			}
		}

		// Without upsell the last main menu item is hidden
		itemCount = musicEnabled ? Layout.columnCounts[0] : Layout.columnCounts[0] - 1;
		// Cell width shares the width among itemCount cells with gaps of entry 7 minus 1. Example:
		// width 200, gap 9, four items gives (200 - 24) / 4 = 44 and a grid width of 200.
		selectedCellWidth = cellWidth = (colorPalette[0] - (itemCount - 1) * (colorPalette[7] - 1)) / itemCount;
		gridWidth = itemCount * cellWidth + (itemCount - 1) * (colorPalette[7] - 1);
		gridHeight = colorPalette[3];
		// After the cell width is fixed, every width entry is replaced by the total grid width, so
		// the summed totalWidth reflects the grid.
		for(int i = 0; i < DataTables.gridSizes.length; i++){
			if (i % 2 == 0){
				colorPalette[i] = gridWidth;
			}
		}
		// The pitch spreads the part of the grid that does not fit between the 17-pixel margins
		// over itemCount - 1 steps, e.g. (300 + 34 - 176) / 4 = 39; itemCount must be at least 2.
		menuIndex = gridStepX = (gridWidth + (maxLevel << 1) - 176) / (itemCount - 1);

		totalWidth = 0;
		totalHeight = 0;

		for (int i =0; i < colorPalette.length; i++){
			if (i%2 == 0){
				totalWidth += colorPalette[i]; // data widths in x-y pairs
			} else {
				totalHeight += colorPalette[i]; // data heights in x-y pairs
			}
		}
	}

	/**
	 * Sets up the text screens 15, 4 and 22: same box layout and item count, with different
	 * wrapped text.
	 */
	private static void initList(){

		levelData = new int[DataTables.textSizes.length]; // x,y,w,h
		for(int i = 0; i < DataTables.textSizes.length; i++){
			if (i % 2 != 0){
				levelData[i] = (DataTables.textSizes[i] * 220)/ 320;
			} else {
				levelData[i] = (DataTables.textSizes[i] * 176) / 240;
			}
		}

		itemCount = Layout.columnCounts[15];
		maxLevel = 22;
		minLevel = 41;
		unlockCount = maxLevel;
		highScore = minLevel; 

		totalWidth = 0;
		totalHeight = 0;

		for (int i =0; i < levelData.length; i++){
			if (i%2 == 0){
				totalWidth += levelData[i]; // data widths in x-y pairs
			} else {
				totalHeight += levelData[i]; // data heights in x-y pairs
			}
		}

		buttonWidth = 0;

		// The line count and wrapped lines use the box width (entry 6) minus 20, so both agree on
		// how the text breaks.
		if (scrollX == 15){
			textAlign = TextRenderer.countLines(2,84,levelData[6] - 20);
			menuLabels = Chrome.wrapText(Chrome.labelStrings[84],levelData[6] - 20,2);
			return;
		}
		if (scrollX == 4){
			// Screen 4 formats string 86 with the MIDlet-Version property, and screen 22 formats
			// string 129 with the upsell URL.
			String syst = Chrome.formatString(86, Chrome.getProperty("MIDlet-Version"));

			textAlign = TextRenderer.countLines(2,syst,levelData[6] - 20);
			menuLabels = Chrome.wrapText(syst,levelData[6] - 20,2);
			return;
		}
		if (scrollX == 22){
			String sysu = Chrome.formatString(129, Chrome.getProperty("ms-upSellUrl"));

			textAlign = TextRenderer.countLines(2,sysu,levelData[6] - 20);
			menuLabels = Chrome.wrapText(sysu,levelData[6] - 20,2);
		}  
	}

	/**
	 * Makes sure the two bitmaps this layout draws exist, then lays out the HUD with no selectable
	 * items.
	 */
	public static void initHud() {

		if (secondSprite == null){
			secondSprite = new Bitmap(393218);
			// Setting the flag to 4 marks the sprite as loaded, so loadImages handles it like one
			// it loaded itself.
			cursorY = 4;
		}

		if (menuImage == null){
			menuImage = new Bitmap(720896);
		}

		hudLayout = new int[DataTables.menuSizes.length]; // x,y,w,h

		for(int i = 0; i < DataTables.menuSizes.length; i++){
			if (i % 2 != 0){
				hudLayout[i] = (DataTables.menuSizes[i] * 220)/ 320;
			} else {
				hudLayout[i] = (DataTables.menuSizes[i] * 176) / 240;
			}
		}

		itemCount = 0;
		maxLevel = 13;
		minLevel = 42;
		unlockCount = maxLevel;
		highScore = minLevel;

		totalWidth = 0;
		totalHeight = 0;

		for (int i =0; i < hudLayout.length; i++){
			if (i%2 == 0){
				totalWidth += hudLayout[i]; // data widths in x-y pairs
			} else {
				totalHeight += hudLayout[i]; // data heights in x-y pairs
			}
		}
	}

	/**
	 * Shared layout for tournament screens 19 to 21. The trophy anchor pair it resets is the one
	 * the transition moves and copies for those screens.
	 */
	private static void initCarousel(){

		scoreTable = new int[DataTables.trophySizes.length]; // x,y,w,h

		for(int i = 0; i < DataTables.trophySizes.length; i++){
			if (i % 2 != 0){
				scoreTable[i] = (DataTables.trophySizes[i] * 220)/ 320;
			} else {
				scoreTable[i] = (DataTables.trophySizes[i] * 176) / 240;
			}
		}

		trophyX = 22;
		trophyY = 61;

		unlockCount = 22;
		highScore = 61;

		totalWidth = 0;
		totalHeight = 0;

		for (int i =0; i < scoreTable.length; i++){
			if (i%2 == 0){
				totalWidth += scoreTable[i]; // data widths in x-y pairs
			} else {
				totalHeight += scoreTable[i]; // data heights in x-y pairs
			}
		}
	}

	/**
	 * Empties the column array; -1 marks a free slot. Depth counts for both arrays go to zero,
	 * because history and columns are kept in step.
	 */
	private static void resetStack() {
		for(int i =0; i < 20; i++){ 	// preset to -1 as empty marker
			pathYs[i] = -1;
		}
		playerLives = 0; 
		playerScore = 0;

	}
	/**
	 * Empties the history array but resets only its own depth, so callers also reset the column
	 * array.
	 */
	private static void resetHistory() {
		for(int i =0; i < 20; i++){ 	// preset to -1 as empty marker
			pathXs[i] = -1;
		}
		playerLives = 0;  // position current

	}

	/**
	 * Drops the value silently when the array already holds 19 entries.
	 */
	private static void pushStack(int value) {
		int lastAdded = playerScore + 1;
		if (lastAdded < 20){
			pathYs[playerScore] = value;
			playerScore = lastAdded;
		}
	}
	/**
	 * Reads the top column without popping. Callers use it only when the column array is one
	 * deeper than the history, so the index is at least 0.
	 */
	private static int peekStack() { 
		int current = playerScore -1;
		return pathYs[current];
	}

	/**
	 * Same 19-entry cap as pushStack, so the two arrays stay in step only while neither is full.
	 */
	private static void pushHistory(int value) {

		int lastAdded = playerLives + 1;
		if (lastAdded < 20){
			pathXs[playerLives] = value;
			playerLives = lastAdded;
		}
	}

	/**
	 * Pops the last screen id and clears its slot; returns -1 when the history is empty.
	 */
	private static int popHistory() { 
		int current = -1;
		if (playerLives > 0){

			playerLives--;
			current = pathXs[playerLives];
			pathXs[playerLives] = -1;    // empty on get
		} 
		return current;
	}

	/* Accessors */
	public static boolean isLocked(int worldId) {
		// Plain lookups: an id outside the table throws ArrayIndexOutOfBoundsException.
		boolean worldLocked = DataTables.locked[worldId];
		return worldLocked;
	}
	public static boolean isOwned(int worldId) {
		boolean level = DataTables.owned[worldId];
		return level;
	}

	/**
	 * Animates and draws the popup banner: a full-width grey strip at hudHeight, hudLeft high,
	 * with a text line from keyCodes[bannerSpeed].
	 */
	public static void paint(Graphics g){

		if (timeOffset != 0){ 

			// A timed popup (bonusOffset set by startSlide) first drops the strip down to just
			// above the soft keys, 1/8 of its height per frame, before the slide-in phase starts.
			if (bonusOffset != 0){

				hudHeight += hudLeft / 8;

				if (hudHeight > 220-Chrome.getSoftKeyHeight()){
					hudHeight = 220-Chrome.getSoftKeyHeight();
				}

				if (hudHeight == 220-Chrome.getSoftKeyHeight()){
					bonusOffset = 0;
					screenHeightOffset  = 5;
				} 
			} else {

				// timeOffset bit 1 slides the strip up until its full height is visible. Bit 2
				// slides it down at double speed; once it is off screen the popup turns off,
				// except on tournament screens, where it is cleared.
				if ((timeOffset & 1) != 0){
					hudHeight -= hudLeft / 8;
					if (hudHeight < 220-Chrome.getSoftKeyHeight()-hudLeft) hudHeight = 220-Chrome.getSoftKeyHeight()-hudLeft;
				} else if ((timeOffset & 2) != 0){
					hudHeight += (hudLeft / 8) << 1;
					if (hudHeight > 220-Chrome.getSoftKeyHeight()) hudHeight = 220-Chrome.getSoftKeyHeight();

					if (hudHeight == 220-Chrome.getSoftKeyHeight()){
						if (scrollX != 19 && scrollX != 20 && scrollX != 21){
							timeOffset = 0;
							scoreOffset = 0;  // turn off all
						} else {
							GameController.clearPopup();
						}
					}


					// These run on every slide-out frame, not only at its end. On screen 1 a timed
					// popup is then replaced by the ticker or cleared, and on screen 7 the
					// slide-out turns into ticker type 5.
					if(scrollX == 1 
							&& bannerTimer == 1){

						if (isOwned(DataTables.worldLayout[DataTables.worldLayout.length -1][0])){
							if (!DemoScreen.isRunning()){
								startSlide(0,1,1,0);
							}
						} else {
							clearPopup();
						}
					} else if(scrollX == 7){
						startSlide(0,1,1,5);
					} else if (scrollX == 3 && bannerTimer == 1){
						GameController.clearPopup();
					} 
				} 

				// Scroll the text and wrap around once it has left the screen
				if (((scoreOffset & 1)!= 0 && hudHeight == 220-Chrome.getSoftKeyHeight()-hudLeft)){
					// Ticker text moves left 3 pixels per frame once the strip is fully up, and
					// restarts at the right edge (176) after its whole width has left the screen.
					if((screenHeightOffset -= 3) < - TextRenderer.measureText(2,keyCodes[bannerSpeed])){
						screenHeightOffset = 176;
					} 
				}

				// A timed popup counts bannerY down each frame, 80 frames from startSlide, then
				// starts its slide-out; setting bannerY to 0 elsewhere closes it on the next
				// frame.
				if (bannerTimer ==1 && --bannerY < 0){
					GameController.startSlide(1,2,2,bannerSpeed);				
				}
			}

			g.setColor(0x7E7D7B);
			g.fillRect(0, hudHeight, 176, hudLeft);
			// Text mode 2 draws the text within the strip using the current offset; mode 1 draws
			// the scrolling ticker at its offset.
			if ((scoreOffset & 2)!= 0){

				TextRenderer.drawText(2,g, keyCodes[bannerSpeed],
						screenHeightOffset,
						hudHeight + hudLeft / 2,(176 -(screenHeightOffset << 1)), 6);
				return;
			}
			if ((scoreOffset & 1)!= 0){

				TextRenderer.drawText(2,g, keyCodes[bannerSpeed], 
						screenHeightOffset,
						hudHeight + 1,20);
			}
		}
	}

	/**
	 * Configures the popup. A timed popup (1,1) starts with an 80-frame hold, height 40 and text
	 * at x 5; a ticker (0,1) starts its text off the right edge with height hudTop. Other
	 * combinations change only the phase flags and text kind.
	 */
	public static void startSlide(int timeSlide, int screenSlide, int textSlide, int bannerType)
	{
		bannerTimer = timeSlide;
		if (timeSlide == 1 && screenSlide == 1){
			bannerY = 80;
			hudLeft = 40;
			screenHeightOffset = 5; 
		} else if (bannerTimer == 0 && screenSlide == 1){
			bannerY = 0;
			screenHeightOffset = 176; 
			hudLeft = hudTop;
		}

		bonusOffset = bannerTimer;
		timeOffset = screenSlide;
		scoreOffset = textSlide;
		bannerSpeed = bannerType;
	}

	// Yes/no confirmation bar
	public static void paintBar(Graphics g){

		// Animates and draws the yes/no bar: marginX bit 1 slides it up to its full height above
		// the bottom margin, bit 2 slides it down, and marginY picks the prompt.
		if (marginX!= 0){
			int yy= 0;

			// The bottom margin is the soft-key height in menu mode, 20 in pause and results mode,
			// and 0 otherwise.
			if (tickCounter != 200 && tickCounter != 300){
				if (tickCounter == 0){
					yy = Chrome.getSoftKeyHeight();
				}
			} else {
				yy = 20;
			}

			if ((marginX & 1) != 0){
				centerY = centerY - centerX /4;
				if (centerY < 220-yy-centerX) centerY = 220-yy-centerX;
			} else if ((marginX & 2) != 0){
				centerY = centerY + centerX /4;
				if (centerY > 220-yy) {
					centerY = 220-yy;
				}
				// Once fully hidden the bar turns off. A pending progress reset then shows popup
				// type 8.
				if (centerY == 220-yy) {
					marginX = 0; // bar is hidden
					if (debugMode){
						debugMode = false;
						startSlide(1,1,2,8);
					} 
				}
			}

			g.setColor(0x7E7D7B);
			g.fillRect(0, centerY, 176, centerX);
			// Text 109 and 110 form the two rows. The red box marks row difficulty, so 0 is the
			// first choice, which callers treat as confirm.
			TextRenderer.drawText(2,g, stageIds[marginY],
					gridStep, centerY + 2,20);

			g.setColor(0x000000);
			g.drawLine(gridStep, centerY + TextRenderer.lineHeights[2]+2+2, 
					165, centerY + TextRenderer.lineHeights[2]+2+ 2);

			g.setColor(0xEF0000);

			g.fillRect(
					gridStep + TextRenderer.lineHeights[2] - 2,
					centerY +(TextRenderer.lineHeights[2]<<1) + stageTotal * difficulty,
					44 , stageTotal);

			TextRenderer.drawText(2,g, 109,
					gridStep +  TextRenderer.lineHeights[2],
					centerY+(TextRenderer.lineHeights[2]<<1),
					20);

			TextRenderer.drawText(2,g,110,
					gridStep +  TextRenderer.lineHeights[2],
					centerY+(TextRenderer.lineHeights[2]<<1) + stageTotal ,20);
		}
	}

	/**
	 * Opening (bit 1) places the bar at its hidden position for the current mode, so it slides in,
	 * and preselects the second choice. Other modes keep the last position. Opening with 2 just
	 * starts the slide-out.
	 */
	private static void showBar(int opt, int yn){
		marginX = opt;
		marginY = yn;

		if ((marginX & 1) != 0){

			if (tickCounter != 200 && tickCounter != 300){
				if (tickCounter == 0){
					centerY = 220-Chrome.getSoftKeyHeight();
				}
			} else {
				centerY = 200;
			}
			difficulty = 1;
		}
	}
	/**
	 * Removes the bar at once, without the slide-out, and parks it at y 200.
	 */
	private static void hideBar(){
		marginX = 0;
		marginY = -1;
		centerY = 200;
	}

	/**
	 * Turns every popup phase off; bannerSpeed -1 marks that no text is selected.
	 */
	private static void clearPopup(){
		bannerTimer = 0;
		bonusOffset = 0;
		timeOffset = 0;
		scoreOffset = 0;
		bannerSpeed = -1;
	}

	/**
	 * Sets the release bit on every resource flag, so loadImages frees the loaded menu images;
	 * flags not loaded just keep bit 2 until a later request.
	 */
	private static void reloadAll(){
		markDirty(2);
		backgroundImage = null;
		loadImages();
		Chrome.backdrop.start();
	}

	/**
	 * ORs the same request bit into 14 resource flags. Bit 1 asks loadImages to load, bit 2 to
	 * release; healthPoints is not touched here.
	 */
	private static void markDirty(int state){
		cursorX |= state;
		cursorY |= state;
		spawnDelay |= state;
		spawnLimit |= state;
		fireCooldown |= state;
		mapWidth |= state;
		mapHeight |= state;
		maxHealth |= state;
		energy |= state;
		shieldTimer |= state;
		stageTimer |= state;
		screenWidth |= state;
		screenHeight |= state;
		screenDepth |= state;
	}
}
