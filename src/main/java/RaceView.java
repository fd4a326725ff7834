/*
 * Runs one race and draws it inside a 208 by 208 area. loadRace reads the track resource, spawns
 * the player first and then any rivals, and ends in restartRace, which places the grid, sets state
 * 1 and runs one update so the first frame already has projected objects. Each update refreshes
 * the objects, ranks the racers, resolves collisions, projects nearby objects into depth-sorted
 * rows and advances the race state; drawFrame and drawHud then read that state. Fixed-point
 * helpers (a 1/1024 sine table, a degree lookup for angleTo, and multiply, divide and square root)
 * are shared statically, and sine, cosine and angleTo need the tables the constructor builds. The
 * constructor also publishes the view through instance and RaceObject.view. releaseRace drops what
 * loadRace created, and a repeat loadRace for the same level, mode and track id only restarts.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class RaceView implements RaceScreen {
	/**
	 * When false, drawHud skips the centred side sprite and its sound during racing.
	 */
	public static boolean spritesEnabled = true;
	/**
	 * Every object that update refreshes, collides and projects; only the first objectCount slots
	 * are live, and addRacer appends racers here as well as to racers.
	 */
	private RaceObject[] objects = new RaceObject[200];
	private int objectCount;
	/**
	 * How many objects are queued in each projection row this frame; update zeroes it at the start
	 * of every frame and zInsertSort increments it, so entries of rowObjects[row] at or past this
	 * count are stale.
	 */
	public byte[] rowCounts;
	/**
	 * Per-row object lists kept far to near by zInsertSort; loadRace allocates 10 rows of 7.
	 */
	public RaceObject[][] rowObjects;
	public Racer player;
	public boolean finishing;
	/**
	 * Grown one element at a time by addRacer; loadRace adds the player first, so racers[0] is the
	 * player and rivals sit at 1 to 3, which the mode checks in update and restartRace index
	 * directly.
	 */
	private Racer[] racers = new Racer[0];
	/**
	 * Fixed-point distance to the racer directly ahead when it is within 48 units (49152 in 1/1024
	 * units), otherwise -1.
	 */
	private int rivalDistance;
	public int startDelay;
	/**
	 * Frame counter shared by the start lights and the finish delay: restartRace sets 45, the
	 * lights appear below 10 and racing starts at -40; completeRace sets 30 and update leaves the
	 * race when it reaches 0.
	 */
	public int countdown;
	public boolean goFlag;
	private boolean showCountdown;
	/**
	 * 1 while the start lights run, 0 while racing, 2 until the player's lap becomes positive, 3
	 * after completeRace and 4 during the white flash from startFlash.
	 */
	public int state;
	/**
	 * Displayed speed, the absolute value of player.speed * 200 / 15360, so a speed of 15360 reads
	 * 200.
	 */
	private int speedKmh;
	public int trackLength;
	public int[][] trackPoints;
	public short[] trackShortA;
	public short[] trackRadii;
	public byte[] trackFlagsB;
	public Effect bonusEffect;
	public Effect hurtEffect;
	public Effect boostEffect;
	public Effect fadeEffect;
	public Effect[] effects;
	public int effectCount;
	/**
	 * Together with loadedMode, -1 means nothing is loaded; loadRace compares these and
	 * loadedTrackId with levelIndex, raceMode and trackId to choose between a full load and a
	 * restart.
	 */
	private int loadedTrack = -1;
	private int loadedMode = -1;
	public static int gameMode;
	public static int levelIndex = 0;
	public static int raceMode;
	public static int selectedCar = 0;
	/**
	 * Laps to finish: 3 on lap levels outside raceMode 0, otherwise 1.
	 */
	public int lapCount = 0;
	private boolean[] checkpointHit;
	public static int trackId;
	private int loadedTrackId;
	private Racer trackedRacer;
	private int targetSpeed;
	private int currentSpeed;
	private int pitTimer;
	private boolean pendingLaunch;
	private int speedStage;
	public static int finishPosition;
	public static int finishScore;
	public static int bestLapTime;
	private static int topSpeed;
	public static int averageSpeed;
	private int speedSum;
	private int speedSamples;
	public static int lastLevel = 9;
	static Track track;
	/**
	 * Set by the constructor; update uses it to release the race from the finish branch.
	 */
	static RaceView instance;
	private static Sprite hudLeft;
	private static Sprite hudRight;
	private static Sprite hudCenter;
	private static Sprite hudSpeed;
	private static int spareCounter = 0;
	/**
	 * [0] and [1] hold the leader's race time when its bar marker reaches y 130 and y 87, [2] the
	 * player's gap to that time, shown by drawPositionMarker while splitTimer is positive.
	 */
	private static int[] splitTimes = {0, 0, 0};
	/**
	 * Frames left for showing the split gap; set to 30 and decremented once per drawPositionMarker
	 * call.
	 */
	private static int splitTimer;
	/**
	 * 0 before any split, 1 after the y-130 split and 2 after the y-87 split, so each split fires
	 * once per race.
	 */
	private static int splitState;
	/**
	 * Last accepted y of the player's progress marker; restartRace resets it to the bottom of the
	 * bar, 173.
	 */
	private int lastPlayerY;
	/**
	 * Index into sideSprites drawn during racing, -1 for none; prevSideIndex lets drawHud play a
	 * sound only on the frame the index changes.
	 */
	static int sideIndex;
	private static int prevSideIndex;
	private static Sprite[] sideSprites;

	/**
	 * Camera ground position and height in the same units as object posX, posY and posZ; update
	 * subtracts them before rotating by cameraAngle.
	 */
	public int cameraX, cameraHeight, cameraY, cameraSpare;
	public int cameraAngle;
	/**
	 * Segment index the camera is on; projection rows and the minimap window are counted from it.
	 */
	public int cameraTrack;
	public int followIndex = -1;
	public int cameraLane;
	/**
	 * Per-theme pixel shift subtracted from the sky line in drawTrack.
	 */
	private static byte[] layerOffsets = {
			5, 0, 0, 0, 0, 0
	};
	private Sprite bgNear;
	private Sprite bgMid;
	private Sprite bgFar;
	public static int theme;
	/**
	 * X offsets of the four lamps on the start gantry, added to 67 minus the gantry sprite width.
	 */
	private static int[] markerOffsets = {9, 28, 47, 66};
	private static Sprite countdownSprite;
	/**
	 * Gantry colours: the first three draw the top and bottom edge lines and the fourth fills the
	 * body.
	 */
	private static int[] lightsOn = {
			0, 6446429, 7696496, 4012602
	};
	/**
	 * Each lamp palette is drawn by drawLights as concentric discs, first colour outermost.
	 */
	private static int[] lightsDim = {
			1775640, 3748916, 6446429
	};
	private static int[] lightsRed = {
			11469571, 12850196, 16724787
	};
	private static int[] lightsFail = {
			3773192, 4434698, 7733033
	};
	public byte[][] rowData;
	public int[][] rowPos;
	public int[] sceneryX;
	public int[] sceneryY;
	public int[] sceneryKind;
	public int[] scenerySegment;
	public int[] sceneryOffset;
	public int[] sceneryFrame;
	/**
	 * 360 sine values scaled by 1024, one per degree, filled by initSineTable.
	 */
	private static short[] sineTable;
	/**
	 * 20 by 20 table of whole-degree angles indexed by ratio buckets; see angleTo.
	 */
	private static byte[] arcTable;
	/**
	 * Fractional bits used by fixedMultiply, fixedDivide and fixedSqrt; the static block sets 13,
	 * then every constructor call sets 10, matching the shift by 10 in update's distance
	 * calculation.
	 */
	private static int fixedBits;
	/**
	 * fixedOne - 1, which masks the fractional part in fixedMultiply.
	 */
	private static int fixedMask;
	/**
	 * 180 divided by fixedPi at the current precision, turning radians into degrees.
	 */
	private static int fixedDegHalf;
	private static int fixedTen;
	private static int fixedOne;
	private static int fixedPi;
	/**
	 * Arcsine polynomial coefficients at the current precision, derived by setFixedBits from
	 * constants with 16 fractional bits.
	 */
	private static int atanA;
	private static int atanB;
	private static int atanC;
	private static int atanD;
	/**
	 * Stored with 16 fractional bits; setFixedBits shifts copies into atanScaledA and atanScaledB
	 * for the current precision.
	 */
	private static final int[] atanTableA = {43690, 26214, 18724, 14563, 11916, 10036, 9698};
	private static int[] atanScaledA;
	private static final int[] atanTableB = {10922, -182, 4};
	private static int[] atanScaledB;
	/**
	 * Frames left in raceMode 0; update counts it down, completeRace runs at 0 and each checkpoint
	 * adds to it.
	 */
	private static int timeBudget;
	/**
	 * Next entry of Draw.checkpoints[selectedSlot] to reach; bonuses stop after the fourth.
	 */
	private static int checkpointIndex;
	public static int selectedSlot;
	public static boolean wonRace;
	/**
	 * Scale factors in 1/4096 for the seven radar dial copies; negative values put a copy on the
	 * opposite side of the screen centre.
	 */
	private static int[] perspectiveScales = {
			3768, 2867, 2048, 819, -819, -2457, -3276
	};
	/**
	 * Frame set on radarDial before the copy with the same index is painted.
	 */
	private static int[] perspectiveFrames = {
			1024, 512, 2048, 512, 1024, 256, 512
	};
	private static Sprite radarDial;
	private static Sprite radarNeedle;
	/**
	 * Particle storage for drawSnow, which uses the first 40 entries.
	 */
	private static int[] particleX;
	private static int[] particleY;
	private static int[] particleDrift;
	private static byte[] particleSign;
	private static boolean particlesReady = false;
	/**
	 * Counts from 20 through zero to below -20 during state 4; drawFrame derives the flash opacity
	 * from it.
	 */
	private int flashTimer;
	private int flashCode;

	static {
		int[][] trimData = {
				{5065546, 5065546, 8605504}, {11314568, 11314568, 16703660}, {11763014, 11763014, 8412471},
				{7174778, 7174778, 7174778}, {6187353, 6187353, 6187353}, {10582353, 10582353, 8412471},
		};
		// Zeroed, and the coefficient arrays allocated, before setFixedBits runs, because it
		// writes into atanScaledA and atanScaledB.
		fixedBits = 0;
		fixedMask = 0;
		atanScaledA = new int[atanTableA.length];
		atanScaledB = new int[atanTableB.length];
		// Ten to the fourth power, so fixedTen ends as 10000.
		fixedTen = 1;
		for (int i = 0; i < 4; i++) {
			fixedTen *= 10;
		}
		// Initial precision of 13 bits; the constructor later switches to 10.
		setFixedBits(13);
		particleX = new int[100];
		particleY = new int[100];
		particleDrift = new int[100];
		particleSign = new byte[100];
	}

	/**
	 * Builds the sine and angle tables on each construction, leaving the fixed-point precision at
	 * 10 bits, and publishes this view through instance and RaceObject.view so objects and static
	 * callers reach the current race.
	 */
	public RaceView(GameUtil game) {
		initSineTable();
		initFixedTables();
		instance = this;
		RaceObject.view = this;
	}

	/**
	 * Paints the backdrop, then the track clipped to the play area from y 27 to 187, then the HUD
	 * over it.
	 */
	public final void drawFrame(Graphics g) {
		GameUtil.drawBackdrop(g, 0);
		g.setClip(0, 27, 208, 161);
		track.drawTiledSprite(g);
		drawHud(g);
		if (state == 4) {
			// Opacity is 255 - |flashTimer * 10|: 55 at 20, fully opaque at 0 and 55 again at -20,
			// so the white fades in and back out.
			int alpha = 0xFF - Math.abs(flashTimer * 10);
			Draw.fillRect(g, 0, 0, 208, 208, alpha << 24 | 0xFFFFFF);
			flashTimer -= 1;
			// State returns to 0 after the frame drawn with timer -20, so the flash lasts 41
			// frames from 20 down to -20.
			if (flashTimer != 0 && flashTimer < -20) {
				state = 0;
			}
		}
	}

	/**
	 * Top strip with clock, laps and minimap, the speed dial, a bottom strip with speed and
	 * labels, then the progress bar or time budget, then race messages.
	 */
	public final void drawHud(Graphics g) {
		g.setClip(0, 0, 208, 208);
		g.setColor(0xFFFFFF);
		g.drawRect(1, 1, 205, 24);
		hudLeft.paintAnchored(g, 3, 13, 6);
		hudRight.paintAnchored(g, 205, 13, 10);
		// raceTime is multiplied by 100 into milliseconds; 725 becomes 72500 and prints as
		// 1:12.50.
		TextRenderer.drawText(3, g, new StringBuffer().append("").append(formatTimeMs(player.raceTime * 1000 / 10, true, false)).toString(), 30, 14, 6);
		String lapLabel = "-/-";
		// Only lap levels (level flag 0x10) show a lap count; others keep "-/-".
		if ((Draw.levelFlags[levelIndex] & 0x10) != 0) {
			// Clamped so a finished player on lap 4 of 3 reads 3/3; lap 0 before the first
			// crossing shows a dash.
			int lap = Math.min(player.lap, lapCount);
			lapLabel = new StringBuffer().append(lap == 0 ? "-" : String.valueOf(lap)).append("/").append(lapCount).toString();
		}
		TextRenderer.drawText(3, g, lapLabel, 178, 14, 6);
		hudCenter.paintAnchored(g, 104, 25, 3);
		drawMinimap(g, 104, 25);
		// The gear shows speedStage + 1 when moving forward, R in reverse and 0 at rest.
		String gear = "";
		if (player.speed > 0) {
			gear = new StringBuffer().append(gear).append(speedStage >= 0 ? speedStage + 1 : 1).toString();
		} else if (player.speed < 0) {
			gear = "R";
		} else {
			gear = new StringBuffer().append(gear).append(0).toString();
		}
		hudSpeed.paintAnchored(g, 188, 170, 3);
		TextRenderer.drawText(3, g, gear, 200, 167, 24);
		// The needle turns from 0 to 225 degrees as speedKmh approaches player.maxSpeed; with a
		// length of 10 pixels it points down at 0, left at 90 and up at 180.
		int needleAngle = speedKmh * 225 / player.maxSpeed;
		int nx = 188 - (sine(needleAngle) * 10 >> 10);
		int ny = 170 + (cosine(needleAngle) * 10 >> 10);
		g.setColor(0xFF0000);
		g.drawLine(188, 170, nx, ny);
		g.setColor(0xFFFFFF);
		// Bottom status frame with a dark panel on the left and a coloured panel on the right,
		// each ending in a slanted triangle.
		g.drawLine(1, 189, 206, 189);
		g.drawLine(1, 206, 206, 206);
		g.drawLine(1, 189, 1, 206);
		g.drawLine(206, 189, 206, 206);
		g.setColor(3419172);
		g.fillRect(3, 191, 48, 14);
		Draw.fillTriangle(g, 51, 191, 51, 205, 65, 191);
		g.drawLine(66, 191, 53, 204);
		g.setColor(9580326);
		g.fillRect(158, 191, 48, 14);
		Draw.fillTriangle(g, 158, 191, 144, 205, 158, 205);
		g.drawLine(156, 191, 143, 204);
		TextRenderer.drawText(3, g, new StringBuffer().append("").append(speedKmh).append(GameUtil.texts[117]).toString(), 178, 194, 17);
		if (gameMode == 3) {
			TextRenderer.drawText(2, g, new StringBuffer().append(GameUtil.texts[71]).append(selectedSlot + 1).toString(), Draw.HW, 194, 17);
		}
		if (state == 0) {
			GameUtil.drawBanner(g, 20);
		}
		// Time mode shows the remaining frame budget; the other modes draw a vertical progress bar
		// from y 173 at the start to 44 at the finish.
		if (raceMode == 0) {
			TextRenderer.drawText(4, g, new StringBuffer().append("").append(timeBudget).toString(), 10, 34, 20);
		} else {
			Draw.fillRect(g, 9, 44, 5, 130, -2141234341);
			int marker = computeRacerY(player);
			g.setColor(0xC0C0C0);
			// Above the marker the bar is grey; below it, once the player has started a lap, it is
			// yellow for the distance already covered.
			if (marker > 44) {
				g.drawLine(10, 44, 10, marker);
			}
			g.setColor(15663104);
			if (marker <= 173 && player.lap > 0) {
				g.drawLine(10, marker, 10, 173);
			}
			// Ticks at y 44, 87, 130 and 173 split the 129-pixel bar into thirds; on a three-lap
			// level they mark lap starts, which the split timing in update watches for.
			for (int i = 0; i < 4; i++) {
				int tickY = 44 + i * 43;
				g.setColor(marker <= tickY && player.lap > 0 ? 15663104 : 0xC0C0C0);
				g.drawLine(11, tickY, 13, tickY);
			}
			drawPositionMarker(g, marker, 0);
			int total = racers.length;
			// The duel adds the rival's marker on the left of the bar; in raceMode 2 the rank
			// total counts only rivals still racing.
			if (raceMode == 1) {
				drawPositionMarker(g, computeRacerY(racers[1]), 1);
			} else if (raceMode == 2) {
				for (int i = 0; i < 3; i++) {
					if (!racers[i + 1].racing) {
						total--;
					}
				}
			}
			// Lap levels show the rank at the bottom left throughout; other levels show it next to
			// the bar only after the finish.
			if ((Draw.levelFlags[levelIndex] & 0x10) != 0) {
				TextRenderer.drawText(3, g, new StringBuffer().append(GameUtil.texts[87]).append(player.rank).append("/").append(total).toString(), 30, 194, 17);
			} else if (state == 3) {
				TextRenderer.drawText(3, g, new StringBuffer().append(GameUtil.texts[87]).append(player.rank).append("/").append(total).toString(), 22, 44, 36);
			}
		}
		if (state == 0) {
			// A sound plays on the frame sideIndex changes to a value from 0 to 3, alternating
			// between two sounds by parity.
			if (spritesEnabled && sideIndex != -1) {
				sideSprites[sideIndex].paintAnchored(g, 208 - sideSprites[sideIndex].width >> 1, 80, 20);
				if (prevSideIndex != sideIndex && sideIndex <= 3) {
					Draw.playSound(3, 12 + sideIndex % 2);
				}
			}
			// Updated even when sprites are hidden, so enabling them later does not replay the
			// sound.
			prevSideIndex = sideIndex;
		}
		if (showCountdown) {
			drawCountdownLights(g, 0);
		}
		// Finish messages appear once GameUtil.introTimer equals 100; gameMode 3 picks text 73 or
		// 72 from wonRace and returns, other modes show text 92 above text 92 + finishPosition.
		if (state == 3 && GameUtil.introTimer == 100) {
			if (gameMode == 3) {
				if (wonRace) {
					TextRenderer.drawText(4, g, 73, Draw.HW, Draw.HH, 3);
					return;
				}
				TextRenderer.drawText(4, g, 72, Draw.HW, Draw.HH, 3);
				return;
			}
			TextRenderer.drawText(4, g, 92, Draw.HW, Draw.HH - TextRenderer.fontWidths[4], 3);
			TextRenderer.drawText(4, g, 92 + finishPosition, Draw.HW, Draw.HH, 3);
		}
	}

	/**
	 * Draws a racer's marker beside the progress bar: side 0 is the player's yellow arrow right of
	 * the bar, side 1 the rival's arrow left of it; the player's marker also carries the split gap
	 * while splitTimer runs.
	 */
	private void drawPositionMarker(Graphics gfx, int y, int side) {
		if (side == 0) {
			gfx.setColor(15663104);
			gfx.drawLine(16, y, 20, y - 4);
			gfx.drawLine(17, y, 20, y - 4 + 1);
			gfx.drawLine(18, y, 20, y - 4 + 2);
			gfx.drawLine(18, y, 20, y + 4 - 2);
			gfx.drawLine(17, y, 20, y + 4 - 1);
			gfx.drawLine(16, y, 20, y + 4);
			// Negative gaps, including the negated race time stored when the gap is zero, print
			// without a sign; positive gaps get a plus.
			if (splitTimer > 0) {
				// On non-lap levels the rank is drawn at the same y as the gap with a different
				// anchor value.
				if ((Draw.levelFlags[levelIndex] & 0x10) == 0) {
					TextRenderer.drawText(3, gfx, new StringBuffer().append(GameUtil.texts[87]).append(player.rank).append("/").append(racers.length).toString(), 22, y, 36);
					if (splitTimes[2] < 0) {
						TextRenderer.drawText(3, gfx, formatTimeMs(-splitTimes[2] * 1000 / 10, true, false), 22, y, 20);
					} else {
						TextRenderer.drawText(3, gfx, new StringBuffer().append("+").append(formatTimeMs(splitTimes[2] * 1000 / 10, true, false)).toString(), 22, y, 20);
					}
				} else if (splitTimes[2] < 0) {
					TextRenderer.drawText(3, gfx, formatTimeMs(-splitTimes[2] * 1000 / 10, true, false), 22, y, 6);
				} else {
					TextRenderer.drawText(3, gfx, new StringBuffer().append("+").append(formatTimeMs(splitTimes[2] * 1000 / 10, true, false)).toString(), 22, y, 6);
				}
				// Decremented here, so the 30-frame gap display counts drawn frames rather than
				// updates.
				splitTimer -= 1;
			}
		} else {
			gfx.setColor(63409);
			gfx.drawLine(6, y, 3, y - 3);
			gfx.drawLine(5, y, 3, y - 3 + 1);
			gfx.drawLine(5, y, 3, y + 3 - 1);
			gfx.drawLine(6, y, 3, y + 3);
		}
	}

	/**
	 * Maps progress to a bar y. Non-lap levels use 44 + 129 * ((L - seg) * 10 + 5) / (L * 10):
	 * with L 100, segment 0 gives 173, 50 gives 109 and 99 gives 45. Lap levels give each lap a
	 * share: with lapCount 3 at segment 0, lap 1 gives 173, lap 2 gives 130 and lap 3 gives 87;
	 * lap 0 stays at 173.
	 */
	private int computeRacerY(Racer r) {
		int val;
		if ((Draw.levelFlags[levelIndex] & 0x10) == 0) {
			val = 44 + 129 * ((trackLength - r.segment) * 10 + 5) / (trackLength * 10);
		} else if (r.lap > 0) {
			val = 44 + (lapCount - r.lap) * 129 / lapCount + 129 / lapCount * ((trackLength - r.segment) * 10 + 5) / (trackLength * 10);
		} else {
			val = 173;
		}
		// Clamps values above the bar, such as lap 4 of 3 after finishing.
		val = Math.max(val, 44);
		if (r == player) {
			// the player's marker only moves up, and by at most 4 pixels per frame
			val = val > lastPlayerY || lastPlayerY - val > 4 ? lastPlayerY : val;
			// A side effect only for the player; both update and drawHud call this each frame.
			lastPlayerY = val;
		}
		return val;
	}

	/**
	 * Order matters: rows and the track are reset before objects update, ranks are computed before
	 * the rival check that reads them, collisions run before track.update, and projection fills
	 * the rows only after all positions have settled.
	 */
	public final void update() {
		byte[] counts;
		// Clears every row count so zInsertSort rebuilds the rows each frame.
		for (int i = 0; i < (counts = rowCounts).length; i++) {
			counts[i] = 0;
		}
		track.reset();
		for (int i = 0; i < objectCount; i++) {
			objects[i].update();
		}
		Track.tickTrack();
		// Ranks freeze once the race is finished (state 3), so finishPosition stays valid.
		if (state != 3) {
			for (int i = 0; i < racers.length; i++) {
				Racer r = racers[i];
				r.rank = 1;
				for (int j = 0; j < racers.length; j++) {
					if (i != j) {
						Racer o = racers[j];
						// A racer is ahead with more laps, or the same lap and a higher segment,
						// or the same segment and a smaller distanceToNext; rank is 1 plus the
						// number of racers ahead, so exact ties share a rank.
						if (o.lap > r.lap || (o.lap == r.lap && (o.segment > r.segment || (o.segment == r.segment && o.distanceToNext < r.distanceToNext)))) {
							r.rank++;
						}
					}
				}
			}
		}
		// distance to the racer directly ahead of the player, -1 when none is close
		int dist = -1;
		for (int i = 0; i < racers.length; i++) {
			Racer other = racers[i];
			// Only the racer ranked one place ahead counts, when it is on the same or next segment
			// and within the player's lateral range.
			if (other != player && other.rank == player.rank - 1 && (other.segment == player.segment || other.segment == RaceObject.nextSegment(player.segment))
					&& Math.abs(other.lateral - player.lateral) <= player.lateralRange) {
				int dx = player.posX - other.posX;
				int dy = player.posY - other.posY;
				// Shifting one factor first keeps the square in 1/1024 units and far smaller than
				// dx * dx; for dx 30720 (30.0) and dy 0 the sum is 921600 and the root is about
				// 30720, inside the 49152 limit.
				int d = fixedSqrt(dx * (dx >> 10) + dy * (dy >> 10));
				if (d <= 49152) {
					dist = d;
					break;
				}
			}
		}
		rivalDistance = dist;
		if (rivalDistance != -1) {
			// Flag 512 is set when a close racer is found; it is not cleared here.
			player.flags |= 512;
		}
		// Each enabled, collidable racer pair is tested once, since j starts after i, and each
		// collidable non-racer object is tested against every such racer.
		int i = 0;
		while (i < racers.length) {
			Racer racer = racers[i];
			if (((RaceObject) racer).collidable && racer.enabled) {
				int j = i + 1;
				while (j < racers.length) {
					Racer other = racers[j];
					if (((RaceObject) other).collidable && other.enabled) {
						racer.collide(other);
					}
					j++;
				}
				for (int k = 0; k < objectCount; k++) {
					RaceObject obj = objects[k];
					if (!(obj instanceof Racer) && obj.collidable) {
						obj.collide(racer);
					}
				}
			}
			i++;
		}
		track.update();
		for (int n = 0; n < objectCount; n++) {
			RaceObject obj = objects[n];
			// An object is projected when its segment lies less than 10 segments ahead of the
			// camera; the first test covers the wrap from the track's end back to its start.
			if (obj.segment + (RaceObject.view.trackLength - 1 - RaceObject.view.cameraTrack) < 10 || (obj.segment < RaceObject.view.cameraTrack + 10 && obj.segment >= RaceObject.view.cameraTrack)) {
				int dx = obj.posX - RaceObject.view.cameraX;
				int dz = RaceObject.view.cameraY - obj.posY;
				// The sine table is scaled by 1024, hence the shift after rotating by the camera
				// angle.
				int x = dx * cosine(RaceObject.view.cameraAngle) - dz * sine(RaceObject.view.cameraAngle) >> 10;
				if (obj == RaceObject.view.player) {
					// The player is projected at a fixed depth of 36 units (36864) instead of its
					// real distance.
					obj.depth = 36864;
				} else {
					obj.depth = dx * sine(RaceObject.view.cameraAngle) + dz * cosine(RaceObject.view.cameraAngle) >> 10;
					// Depth is clamped to 1 unit (1024), so objects level with or behind the
					// camera never divide by zero.
					if (obj.depth < 1024) {
						obj.depth = 1024;
					}
				}
				int dh = RaceObject.view.cameraHeight - obj.posZ;
				// Perspective with factors 131 horizontally and 179 vertically around screen point
				// (104, 99).
				obj.screenX = x * 131 / obj.depth + 104;
				obj.screenY = dh * 179 / obj.depth + 99;
				int row;
				// The row is the segment distance ahead of the camera, wrapped at the track end,
				// less one and clamped to 0; camera segment 10 and object segment 13 give row 2.
				if ((row = obj.segment - RaceObject.view.cameraTrack) < 0) {
					row += RaceObject.view.trackLength - 1;
				}
				if (--row < 0) {
					row = 0;
				}
				RaceObject.view.zInsertSort(obj, row);
				obj.markRow();
			}
		}
		if (showCountdown) {
			// Beeps at countdown 0, -10 and -20 and a different sound at -30; the lights stop
			// showing at -40.
			if (countdown % 10 == 0) {
				if (countdown == -30) {
					Draw.playSound(3, 3);
				} else if (countdown < 1) {
					Draw.playSound(3, 2);
				}
			}
			countdown -= 1;
			if (countdown <= -40) {
				showCountdown = false;
			}
		}
		if (state == 1) {
			// Pressing key 16, or reaching 9, drops the countdown to at most 8 and clears
			// startDelay, so a press skips the wait before the lights.
			if (countdown == 9 || GameUtil.keyPressed(16)) {
				startDelay = 0;
				if (countdown > 8) {
					countdown = 8;
				}
			}
			// Checked after this update's decrement, so racing starts on the same update the
			// lights disappear; from 45 that takes 85 decrements without a key press.
			if (countdown == -40) {
				goFlag = false;
				state = 0;
			}
		} else if (state == 2) {
			// State 2 ends when the player starts its first lap.
			if (player.lap > 0) {
				finishing = false;
				state = 0;
			}
		} else if (state == 3) {
			// Finish delay: 30 updates after completeRace the view hands over through
			// Progress.setNext.
			if (--countdown == 0) {
				if (gameMode == 0) {
					// In gameMode 0, finishing the first entry of the last row of Draw.trackOrder
					// with wonRace false releases the race and commits progress before
					// setNext(400); every other finish clears state and goes to 300.
					if (levelIndex == Draw.trackOrder[Draw.trackOrder.length - 1][0] && !wonRace) {
						instance.releaseRace();
						Progress.commit();
						Progress.showDialog(0, 1, 1, 6);
						Progress.setNext(400);
						return;
					}
					Progress.clearState();
					Progress.setNext(300);
					return;
				}
				Progress.clearState();
				Progress.setNext(300);
				return;
			}
		}
		speedKmh = Math.abs(player.speed * 200 / 15360);
		if (state == 0) {
			// Duel: whichever of player and rival is ahead by lap and segment ends the race once
			// its lap exceeds lapCount; completeRace gets true when it is the rival.
			if (raceMode == 1) {
				Racer rival = racers[1];
				int playerProgress = player.lap * trackLength + player.segment;
				int rivalProgress = rival.lap * trackLength + rival.segment;
				if (playerProgress > rivalProgress) {
					if (player.lap > lapCount) {
						completeRace(false);
					}
				} else if (rival.lap > lapCount) {
					completeRace(true);
				}
			} else if (raceMode == 2) {
				// firstOpp becomes the worst-ranked car still racing, starting from the player,
				// and secondRank the next worst.
				if (player.lap > 0 && player.lap <= lapCount) {
					Racer firstOpp = racers[0];
					Racer secondRank = racers[0];
					int racerCount = racers.length;
					for (int k = 0; k < 3; k++) {
						Racer racer = racers[k + 1];
						if (!racer.racing) {
							racerCount--;
						} else if (racer.rank > firstOpp.rank) {
							firstOpp = racer;
						}
					}
					for (int k = 0; k < 3; k++) {
						Racer racer = racers[k + 1];
						if (racer.racing && racer != firstOpp) {
							if (firstOpp == secondRank) {
								secondRank = racer;
							}
							if (racer.rank > secondRank.rank) {
								secondRank = racer;
							}
						}
					}
					// The last car is dropped when the next-worst laps it, or on the same lap once
					// racerCount + lap exceeds racers.length + 1; with four racers the first drop
					// comes at lap 2 and the second at lap 3. If the last car is the player, the
					// race ends with true.
					if (secondRank.lap > firstOpp.lap) {
						if (firstOpp == player) {
							completeRace(true);
						} else {
							firstOpp.racing = false;
							((RaceObject) firstOpp).collidable = false;
						}
					} else if (secondRank.lap == firstOpp.lap && racerCount + firstOpp.lap > racers.length + 1) {
						if (firstOpp == player) {
							completeRace(true);
						} else {
							firstOpp.racing = false;
							((RaceObject) firstOpp).collidable = false;
						}
					}
				} else if (player.lap == 0) {
					// Before the player has started a lap, the race ends with true once every
					// rival has reached lap 2.
					boolean allPassed = true;
					for (int k = 0; k < 3; k++) {
						Racer racer = racers[k + 1];
						if (racer.lap < 2) {
							allPassed = false;
							break;
						}
					}
					if (allPassed) {
						completeRace(true);
					}
				}
			} else if (raceMode == 0) {
				// Option bit 0 stops the clock.
				if (timeBudget > 0 && (GameUtil.optionBits & 1) == 0) {
					timeBudget -= 1;
				}
				if (timeBudget <= 0) {
					completeRace(true);
				} else if (checkpointIndex < 4 && player.segment == Draw.checkpoints[selectedSlot][checkpointIndex]) {
					checkpointIndex += 1;
					timeBudget += Draw.timeBonus[selectedSlot][checkpointIndex];
					Draw.playSound(3, 5);
				}
			} else if (splitTimer <= 0) {
				int leaderY = 0;
				// The rank-1 racer's time is stored when its marker sits exactly on 87 or 130,
				// which on a three-lap level is the start of lap 3 or lap 2.
				for (int k = 0; k < 4; k++) {
					Racer racer = racers[k];
					if (racer.rank == 1) {
						leaderY = computeRacerY(racer);
						if (leaderY == 87) {
							splitTimes[1] = racer.raceTime;
						} else if (leaderY == 130) {
							splitTimes[0] = racer.raceTime;
						}
						break;
					}
				}
				int playerY = computeRacerY(player);
				// The player's gap is measured against the leader's time at the same marker, first
				// at 130 and then at 87, and shown for 30 frames.
				if (splitState == 1 && playerY == 87) {
					splitTimes[2] = player.raceTime - splitTimes[1];
					splitTimer = 30;
					splitState = 2;
				} else if (splitState == 0 && playerY == 130) {
					splitTimes[2] = player.raceTime - splitTimes[0];
					splitTimer = 30;
					splitState = 1;
				}
				// A zero gap, including before any split, is replaced by the negated race time,
				// which drawPositionMarker prints without a plus.
				if (splitTimes[2] == 0) {
					splitTimes[2] = -player.raceTime;
				}
			}
			// Top and average speed sample only racing frames.
			if (speedKmh > topSpeed) {
				topSpeed = speedKmh;
			}
			speedSum += speedKmh;
			speedSamples += 1;
			// The duel ends above. Non-lap levels finish two segments before the track end and
			// flash if the segment goes negative; lap levels finish when the player starts lap
			// lapCount + 1. Finishing moves state to 3, so these checks run once.
			if (lapCount > 0 && raceMode != 1) {
				if ((Draw.levelFlags[levelIndex] & 0x10) == 0) {
					if (player.segment >= trackLength - 2) {
						finishRace();
						return;
					}
					if (player.segment < 0) {
						startFlash(0);
						return;
					}
				} else if (player.lap >= lapCount + 1) {
					finishRace();
				}
			}
		}
	}

	// keeps each row ordered from far to near
	private void zInsertSort(RaceObject obj, int row) {
		// Inserts before the first entry with a smaller depth, shifting the rest right, so equal
		// depths keep arrival order; depths 9000 and 4000 plus a new 6000 give 9000, 6000, 4000.
		int count = rowCounts[row];
		for (int i = 0; i < count; i++) {
			if (obj.depth > rowObjects[row][i].depth) {
				System.arraycopy(rowObjects[row], i, rowObjects[row], i + 1, count - i);
				rowObjects[row][i] = obj;
				rowCounts[row]++;
				return;
			}
		}
		rowObjects[row][rowCounts[row]++] = obj;
	}

	/**
	 * Paints the near backdrop, the ground colour from the sky line down, and the optional mid and
	 * far layers, each scrolled by the camera angle.
	 */
	public final void drawTrack(Graphics g) {
		drawTiledSprite(g, bgNear, 27, 208);
		int color = Draw.bgColors[theme];
		// For a camera height of 200 units (204800) the sky line is ((200 - 105) >> 2) + 137 =
		// 160, less the theme's layer offset.
		int sky = cameraHeight;
		sky >>= 10;
		sky -= 15;
		sky -= 90;
		sky >>= 2;
		sky += 137;
		sky -= layerOffsets[theme];
		g.setColor(Track.colorFor(color, 480, 640));
		int horizon = 27 + bgNear.height;
		// Fills from the sky line down to y 187, the bottom of the play area.
		g.fillRect(0, sky, 208, 188 - sky);
		if (bgMid != null) {
			// The mid layer sits on the sky line, and its width argument makes it scroll about
			// twice as far per degree as the near layer.
			drawTiledSprite(g, bgMid, sky - bgMid.height, 416);
		}
		if (bgFar != null) {
			// Theme 3 replaces the tiled far layer with one sprite and returns.
			if (theme == 3) {
				// a single far sprite that slides across the screen with the camera angle
				int farY = horizon - 25;
				int angle;
				if (bgFar != null && (angle = cameraAngle) >= 0 && angle < 180) {
					int facadeW = 208 + bgFar.width;
					// At angle 0 the sprite starts at x 208, just off the right edge, and near 180
					// it has moved off the left; outside 0 to 179 it is not drawn.
					int offset = angle * ((facadeW << 10) / 180) >> 10;
					bgFar.paint(g, facadeW - offset - bgFar.width, farY - bgFar.height);
				}
				return;
			}
			drawTiledSprite(g, bgFar, horizon - bgFar.height, 832);
		}
	}

	/**
	 * Start gantry; the caller shown passes state 0. Nothing is drawn until the countdown drops
	 * below 10.
	 */
	private void drawCountdownLights(Graphics g, int state) {
		if (countdownSprite == null || countdown >= 10) {
			return;
		}
		int ly = 60;
		int h = 60 + countdownSprite.height;
		// Slide-in: with a 20-pixel sprite h is 80 and the top is 60 - max(0, 80 - (10 -
		// countdown) * 10), so -10 at countdown 9, 40 at 4 and 60 from 2 on.
		ly -= h - (10 - countdown) * 10 > 0 ? (h - (10 - countdown) * 10) : 0;
		countdownSprite.paint(g, 67 - countdownSprite.width, ly);
		countdownSprite.paintScaled(g, 141, ly, 2, 20);
		int i = 0;
		int ly2 = ly;
		// Edge lines on rows 0 to 2 and 18 to 20 of the 74 by 21 body, with the fourth colour
		// filling the 15 rows between.
		while (i < 3) {
			g.setColor(lightsOn[i]);
			g.drawLine(67, ly2 + i, 141, ly2 + i);
			g.drawLine(67, ly2 + 21 - i - 1, 141, ly2 + 21 - i - 1);
			i++;
		}
		g.setColor(lightsOn[3]);
		g.fillRect(67, ly2 + 3, 74, 15);
		// All four lamps are first drawn unlit.
		for (i = 0; i < markerOffsets.length; i++) {
			int mx = 67 + markerOffsets[i] - countdownSprite.width;
			drawLights(g, mx, ly2 + 3, 7, lightsDim);
		}
		// Integer division truncates toward zero, so countdown -1 to -9 still gives 0.
		int count = countdown / 10;
		switch (state) {
			case 0:
				if (countdown <= 0) {
					// Lights 1 - count lamps: one from 0 to -9, two from -10 to -19, three from
					// -20 to -29 and four from -30.
					for (i = 0; i < 1 - count; i++) {
						int mx = 67 + markerOffsets[i] - countdownSprite.width;
						drawLights(g, mx, ly2 + 3, 7, lightsRed);
					}
				}
				break;
			case 1:
				// Variant 1 blinks all lamps red for three frames of each ten while count is 0 to
				// -3.
				if (count <= 0 && count > -4 && Math.abs(countdown % 10) < 3) {
					for (i = 0; i < markerOffsets.length; i++) {
						int mx = 67 + markerOffsets[i] - countdownSprite.width;
						drawLights(g, mx, ly2 + 3, 7, lightsRed);
					}
				}
				break;
		}
		// From -29 every lamp is drawn in the final palette over the red ones.
		if (countdown <= -29) {
			for (i = 0; i < markerOffsets.length; i++) {
				int mx = 67 + markerOffsets[i] - countdownSprite.width;
				drawLights(g, mx, ly2 + 3, 7, lightsFail);
			}
		}
		// gameMode 3 slides the slot label: -countdown * 10 moves it from -90 at 9 to 90 at -9, it
		// holds at Draw.HW from -10 to -20, then -(countdown + 10) * 10 moves it from 110 at -21
		// to 290 at -39.
		if (gameMode == 3) {
			int textX = Draw.HW;
			if (countdown > -10) {
				textX = -countdown * 10;
			} else if (countdown < -20) {
				textX = -(countdown + 10) * 10;
			}
			TextRenderer.drawText(4, g, new StringBuffer().append(GameUtil.texts[71]).append(selectedSlot + 1).toString(), textX, Draw.HH, 17);
		}
	}

	/**
	 * Each colour is a filled circle inset one pixel and two pixels smaller than the previous;
	 * size 7 with three colours gives discs of 14, 12 and 10 pixels.
	 */
	private static void drawLights(Graphics g, int x, int y, int size, int[] colors) {
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i]);
			g.fillArc(x + i, y + i, size - i << 1, size - i << 1, 0, 360);
		}
	}

	/**
	 * Tiles a sprite across the screen at y, scrolled so one full turn moves it tileW pixels,
	 * width rounded up to whole tiles. A 64-pixel sprite with width 208 gives tileW 256, and angle
	 * 90 shifts it 63, so tiles start at x -63.
	 */
	private void drawTiledSprite(Graphics g, Sprite sprite, int y, int width) {
		int count = width / sprite.width;
		if (width % sprite.width != 0) {
			count += 1;
		}
		int tileW = count * sprite.width;
		int totalSpan = tileW << 10;
		totalSpan /= 360;
		totalSpan *= cameraAngle;
		totalSpan >>= 10;
		// Java's remainder keeps the sign, so startX stays in (-sprite.width, 0] and the loop
		// fills to the right edge.
		int startX = -totalSpan % sprite.width;
		for (int x = startX; x < 208; x += sprite.width) {
			sprite.paint(g, x, y);
		}
	}

	/**
	 * Loads all race data for levelIndex, raceMode and trackId, or only restarts when they match
	 * what is loaded; an IOException from the track stream propagates.
	 */
	public final void loadRace() throws IOException {
		if (loadedTrack == levelIndex && loadedMode == raceMode && loadedTrackId == trackId) {
			restartRace();
			return;
		}
		// Anything previously loaded is released before the new allocations.
		if (loadedTrack != -1 || loadedMode != -1) {
			releaseRace();
		}
		GameUtil.markStep();
		track = new Track();
		GameUtil.markStep();
		// These two HUD sprites have separate ids for GameUtil.hiRes.
		hudLeft = new Sprite(GameUtil.hiRes ? 196612 : 196611);
		hudRight = new Sprite(GameUtil.hiRes ? 196610 : 196609);
		hudCenter = new Sprite(196613);
		GameUtil.markStep();
		hudSpeed = new Sprite(196608);
		sideSprites = new Sprite(196676).split(8);
		countdownSprite = new Sprite(196614);
		GameUtil.markStep();
		// Track resource layout: a short segment count, then per segment two ints for the point
		// and three bytes for trackRadii, trackShortA and trackFlagsB; the rest of the stream is
		// read by track.load.
		DataInputStream trackStream = new DataInputStream(Resources.openStream(new StringBuffer().append("L").append(levelIndex).toString()));
		trackLength = trackStream.readShort();
		trackPoints = new int[trackLength][2];
		trackShortA = new short[trackLength];
		trackRadii = new short[trackLength];
		trackFlagsB = new byte[trackLength];
		for (int i = 0; i < trackLength; i++) {
			trackPoints[i][0] = trackStream.readInt();
			trackPoints[i][1] = trackStream.readInt();
			// The first byte is rescaled by 208/240 and the second by 208/320, so a byte of 120
			// becomes 104 and 78.
			trackRadii[i] = (short) (trackStream.read() * 208 / 240);
			trackShortA[i] = (short) (trackStream.read() * 208 / 320);
			trackFlagsB[i] = (byte) trackStream.read();
		}
		track.load(trackStream);
		trackStream.close();
		GameUtil.markStep();
		track.setup(levelIndex, raceMode);
		GameUtil.markStep();
		// Three laps only on lap levels outside the time mode.
		if (raceMode != 0 && (Draw.levelFlags[levelIndex] & 0x10) != 0) {
			lapCount = 3;
		} else {
			lapCount = 1;
		}
		checkpointHit = new boolean[8];
		for (int i = 0; i < checkpointHit.length; i++) {
			checkpointHit[i] = false;
		}
		loadedTrackId = trackId;
		// The player is spawned and added first, which keeps it at racers[0] and objects[0].
		player = track.spawn(trackId, true);
		addRacer(player);
		GameUtil.markStep();
		int rival;
		// Modes 2, 3 and 5 add three rivals, the duel one, mode 0 spawns an object through
		// track.spawnObject instead, and other modes add none.
		if (raceMode == 2) {
			for (int i = 0; i < 3; i++) {
				rival = pickRandomRival(levelIndex);
				addRacer(track.spawn(rival, false));
			}
		} else if (raceMode == 1) {
			rival = pickRandomRival(levelIndex);
			addRacer(track.spawn(rival, false));
		} else if (raceMode == 0) {
			track.spawnObject(trackId, false);
		} else if (raceMode == 3 || raceMode == 5) {
			for (int i = 0; i < 3; i++) {
				rival = pickRandomRival(levelIndex);
				addRacer(track.spawn(rival, false));
			}
		}
		GameUtil.markStep();
		// Rivals are cleared and copy the player's lateralRange.
		for (int i = 0; i < racers.length; i++) {
			Racer racer = racers[i];
			if (racer != player) {
				racer.clear();
				racer.lateralRange = player.lateralRange;
			}
		}
		GameUtil.clearCache();
		GameUtil.markStep();
		Track.applyTheme(levelIndex);
		GameUtil.clearCache();
		GameUtil.markStep();
		// Theme 5 reuses the theme 0 near image; the mid image is optional and a far image is
		// tried only for themes 1 and 3. A failed optional load leaves the field as releaseRace or
		// the initial value left it, null, which drawTrack checks.
		bgNear = new Sprite(new StringBuffer().append("bg").append(theme == 5 ? 0 : theme).append("_0.png").toString());
		try {
			bgMid = new Sprite(new StringBuffer().append("bg").append(theme).append("_1.png").toString());
		} catch (Exception ex) {
		}
		try {
			if (theme == 1 || theme == 3) {
				bgFar = new Sprite(new StringBuffer().append("bg").append(theme).append("_2.png").toString());
			}
		} catch (Exception ex) {
		}
		GameUtil.markStep();
		rowCounts = new byte[20];
		rowObjects = new RaceObject[10][7];
		// Level flag bit 1 enables the radar sprites.
		if ((Draw.levelFlags[levelIndex] & 1) != 0) {
			initRadar();
		}
		// Target engine revs for updateSpeed: the player's unit speed times its top gear's ratio.
		targetSpeed = player.unitSpeed() * ((Car) player).speedTable[((Car) player).speedTable.length - 1];
		loadedTrack = levelIndex;
		loadedMode = raceMode;
		GameUtil.markStep();
		// Sized to addEffect's limit of 60.
		effects = new Effect[60];
		restartRace();
	}

	// quarter sine wave in 1/1024 units, mirrored for the rest of the circle
	private static void initSineTable() {
		// The loop is a one-degree-step oscillator in which 57 approximates the degrees in a
		// radian: mag starts at 1024 * 57, each step subtracts the current value and adds mag / 57
		// to sum, so the values climb from 0 toward 1024 at 90 degrees.
		sineTable = new short[360];
		int mag = 1024 * 57;
		int sum = 0;
		for (int deg = 0; deg <= 90; deg++) {
			int value = sum / 57;
			sineTable[deg] = (short) value;
			mag -= value;
			sum += mag / 57;
		}
		// Entries 91 to 180 mirror 89 down to 0, so sine(180) is 0, and 181 to 359 are the
		// negatives of 1 to 179.
		for (int i = 1; i <= 90; i++) {
			sineTable[i + 90] = sineTable[90 - i];
		}
		for (int i = 1; i < 180; i++) {
			sineTable[i + 180] = (short) (-sineTable[i]);
		}
	}

	/**
	 * Takes degrees and wraps them into 0 to 359 before the lookup: 725 gives 5 and -30 gives 330;
	 * the result is sine times 1024.
	 */
	public static int sine(int angle) {
		if (angle >= 360) {
			angle %= 360;
		} else if (angle < 0) {
			if (angle < -360) {
				angle %= 360;
			}
			angle += 360;
		}
		return sineTable[angle];
	}

	/**
	 * Cosine as the sine of the angle plus 90, wrapped the same way; cosine(0) reads
	 * sineTable[90].
	 */
	public static int cosine(int angle) {
		angle += 90;
		if (angle >= 360) {
			angle %= 360;
		} else if (angle < 0) {
			if (angle < -360) {
				angle %= 360;
			}
			angle += 360;
		}
		return sineTable[angle];
	}

	// angle lookup for every 20x20 ratio of |dx| to |dy|, used by angleTo
	private static void initFixedTables() {
		// Switches to 10 fractional bits for the rest of the run.
		setFixedBits(10);
		arcTable = new byte[400];
		int idx = 0;
		for (int i = 0; i < 20; i++) {
			for (int j = 0; j < 20; j++) {
				// Each entry is the angle whose tangent is (i + 1) / (j + 1): the ratio becomes a
				// sine as ratio / sqrt(1 + ratio squared), a polynomial arcsine gives radians, and
				// fixedDegHalf turns them into degrees; i equal to j gives 45.
				int ratio = (i + 1 << 10) / (j + 1);
				int sin = fixedDivide(ratio, fixedSqrt(fixedOne + fixedMultiply(ratio, ratio)));
				int neg = 0;
				if (sin < 0) {
					neg = 1;
					sin = -sin;
				}
				int root = fixedSqrt(fixedOne - sin);
				// arcsine by polynomial approximation
				int poly = fixedMultiply(atanA, sin) + atanB;
				poly = fixedMultiply(poly, sin) - atanC;
				poly = fixedMultiply(poly, sin) + atanD;
				int angle = fixedPi / 2 - fixedMultiply(root, poly);
				if (neg != 0) {
					angle = -angle;
				}
				arcTable[idx] = (byte) (fixedMultiply(angle, fixedDegHalf) + 5 >> 10);
				idx++;
			}
		}
	}

	/**
	 * Sets the precision of every fixed-point helper; values outside 0 to 13 are ignored. Each
	 * constant is kept with 16 fractional bits and shifted right by 16 - bits, so fixedPi, 205887,
	 * becomes 3216 at 10 bits.
	 */
	private static void setFixedBits(int bits) {
		if (bits > 13 || bits < 0) {
			return;
		}
		fixedBits = bits;
		fixedPi = 205887 >> 16 - bits;
		fixedOne = 1 << bits;
		atanA = -1228 >> 16 - bits;
		atanB = 4866 >> 16 - bits;
		atanC = 13901 >> 16 - bits;
		atanD = 102939 >> 16 - bits;
		for (int i = 0; i < atanTableA.length; i++) {
			atanScaledA[i] = atanTableA[i] >> 16 - bits;
		}
		for (int i = 0; i < atanTableB.length; i++) {
			atanScaledB[i] = atanTableB[i] >> 16 - bits;
		}
		fixedMask = fixedOne - 1;
		int degHalf = 180;
		// Degrees per radian at the current precision, used by initFixedTables.
		fixedDegHalf = fixedDivide(180 << fixedBits, fixedPi);
	}

	/**
	 * a is shifted up until bit 30 is set and b down past its trailing zero bits, so the integer
	 * quotient carries shiftA + shiftB extra bits and the final shift brings it to fixedBits. With
	 * 10 bits, 2048 / 1024 shifts a by 19 and b by 10, divides 2^30 by 1 and shifts right by 19 to
	 * give 2048. A zero divisor saturates to plus or minus Integer.MAX_VALUE.
	 */
	private static int fixedDivide(int a, int b) {
		if (a == 0) {
			return 0;
		}
		if (b == 0) {
			return a < 0 ? Integer.MIN_VALUE + 1 : Integer.MAX_VALUE;
		}
		boolean negA = false;
		boolean negB = false;
		if (a < 0) {
			negA = true;
			a = -a;
		}
		if (b < 0) {
			negB = true;
			b = -b;
		}
		int shiftA = 0;
		int shiftB = 0;
		for (; (a & (1 << (30 - shiftA))) == 0; shiftA++) ;
		for (; (b & 1 << shiftB) == 0; shiftB++) ;
		int shift = fixedBits - (shiftA + shiftB);
		int result = (a << shiftA) / (b >> shiftB);
		int shifted = shift > 0 ? result << shift : result >> -shift;
		if (negA ^ negB) {
			shifted = -shifted;
		}
		return shifted;
	}

	/**
	 * Splits each operand into integer and fraction parts so no partial product needs the full a *
	 * b; with 10 bits, 1536 (1.5) times 2048 (2.0) gives 2048 + 1024 = 3072 (3.0). The
	 * fraction-times-fraction term drops its low bits.
	 */
	private static int fixedMultiply(int a, int b) {
		if (a == 0 || b == 0) {
			return 0;
		}
		boolean negA = false;
		boolean negB = false;
		if (a < 0) {
			negA = true;
			a = -a;
		}
		if (b < 0) {
			negB = true;
			b = -b;
		}
		int aHi = a >> fixedBits;
		int bHi = b >> fixedBits;
		int aLo = a & fixedMask;
		int bLo = b & fixedMask;
		int hiHi = aHi * bHi << fixedBits;
		int hiLo = aLo * bHi;
		int loHi = aHi * bLo;
		int loLo = aLo * bLo >> fixedBits;
		int product = hiHi + hiLo + loHi + loLo;
		if (negA ^ negB) {
			product = -product;
		}
		return product;
	}

	/**
	 * Newton's method for a fixed eight steps from (x + 1.0) / 2; with 10 bits, 4096 (4.0) starts
	 * at 2560, moves to 2099 and then closes in on 2048 (2.0). For x of 0 the guess only halves
	 * each step.
	 */
	public static int fixedSqrt(int x) {
		int guess = x + fixedOne >> 1;
		for (int i = 0; i < 8; i++) {
			int d = fixedDivide(x, guess);
			int mid = guess + d;
			int next = mid >> 1;
			guess = next;
		}
		return guess;
	}

	/**
	 * Degree angle of the vector from (x2, y2) to (x1, y1): zero dx gives 0 for dy of 0 or more
	 * and 180 otherwise, zero dy gives 270 for positive dx and 90 for negative.
	 */
	public static int angleTo(int x1, int y1, int x2, int y2) {
		boolean signA = true;
		boolean signB = true;
		int dx = x1 - x2;
		int dy = y1 - y2;
		if (dx == 0) {
			return dy >= 0 ? 0 : 180;
		}
		if (dy == 0) {
			return dx >= 0 ? 270 : 90;
		}
		if (dy < 0) {
			signA = false;
		}
		if (dx < 0) {
			signB = false;
		}
		dx = Math.abs(dx);
		dy = Math.abs(dy);
		int total = dx + dy;
		// Each component's share of |dx| + |dy| is bucketed into 0 to 19; the other component is
		// non-zero, so no share reaches 20.
		int nx = dx * 20 / total;
		int ny = dy * 20 / total;
		// dx -10 and dy 10 give shares 10 and 10 and entry 10 * 20 + 10, whose tangent is 11/11,
		// so 45; the other quadrants add 90, 180 or 270 and swap the indices where needed.
		return !signB && signA ? arcTable[nx * 20 + ny] : (!signB ? 90 + arcTable[ny * 20 + nx] : (!signA ? 180 + arcTable[nx * 20 + ny] : 270 + arcTable[ny * 20 + nx]));
	}

	/**
	 * Non-positive times print as a dash placeholder; others use the same scaling as the HUD
	 * clock.
	 */
	public static String formatLapTime(int ms, boolean precise) {
		return ms > 0 ? formatTimeMs(ms * 1000 / 10, true, false) : "-:--.--";
	}

	/**
	 * gameMode 0: first place passes false to completeRace and, when the next track is still
	 * locked and UnlockGate is not closed, unlocks it with its reward and advances raceInCup or
	 * moves to the next cup; any other place passes true. raceMode 5 passes true unless first, and
	 * all else false.
	 */
	private void finishRace() {
		if (gameMode == 0) {
			if (player.rank == 1) {
				completeRace(false);
				int next;
				if (Progress.isLocked(next = Draw.nextTrack[levelIndex]) && !UnlockGate.closed()) {
					Progress.unlockTrack(next, false);
					Progress.unlockReward(Draw.unlockRewards[next], false);
					Progress.newUnlock = true;
					Progress.announce(next, false);
					if (Progress.raceInCup + 1 < Draw.trackOrder[Progress.cupIndex].length) {
						Progress.raceInCup++;
						return;
					}
					Progress.raceInCup = 0;
					// The cup index is incremented and capped at the last row of Draw.trackOrder;
					// with four rows, cup 2 becomes 3 and cup 3 stays 3.
					Progress.cupIndex = ++Progress.cupIndex < Draw.trackOrder.length - 1 ? Progress.cupIndex : Draw.trackOrder.length - 1;
				}
				return;
			}
			completeRace(true);
			return;
		}
		if (raceMode == 5) {
			completeRace(player.rank > 1);
			return;
		}
		completeRace(false);
	}

	/**
	 * Enters state 3 with a 30-update finish delay and records rank, average speed over racing
	 * frames, best lap and race time as score. gameMode 0 also keeps the level's best time, where
	 * a negative entry counts as unset, and best average speed. result goes to wonRace and picks
	 * sound 7 or 6.
	 */
	private void completeRace(boolean result) {
		state = 3;
		finishing = true;
		wonRace = result;
		countdown = 30;
		finishPosition = player.rank;
		averageSpeed = speedSum / speedSamples;
		bestLapTime = player.lapTimes[0];
		for (int i = 1; i < player.lapTimes.length; i++) {
			// After the first entry, only positive lap times can become the best.
			if (bestLapTime > player.lapTimes[i] && player.lapTimes[i] > 0) {
				bestLapTime = player.lapTimes[i];
			}
		}
		finishScore = player.raceTime;
		if (result) {
			Draw.playSound(3, 7);
		} else {
			Draw.playSound(3, 6);
		}
		if (gameMode == 0) {
			if (Draw.bestTimes[levelIndex] < 0 || Draw.bestTimes[levelIndex] > finishScore) {
				Draw.bestTimes[levelIndex] = finishScore;
			}
			if (Draw.bestSpeeds[levelIndex] < averageSpeed) {
				Draw.bestSpeeds[levelIndex] = averageSpeed;
			}
		}
	}

	/**
	 * Resets per-race state without reloading, places the grid by mode, and runs one update so
	 * rows and projections are ready before the first draw.
	 */
	public final void restartRace() {
		cameraLane = 0;
		pendingLaunch = true;
		currentSpeed = 0;
		speedStage = 0;
		trackedRacer = null;
		sideIndex = -1;
		prevSideIndex = -1;
		lastPlayerY = 173;
		effectCount = 0;
		player.reset();
		for (int i = 0; i < objectCount; i++) {
			objects[i].reset();
		}
		countdown = 45;
		goFlag = true;
		showCountdown = true;
		finishing = false;
		state = 1;
		topSpeed = 0;
		speedSum = 0;
		speedSamples = 0;
		speedKmh = 0;
		pitTimer = 0;
		splitState = 0;
		splitTimer = 0;
		// Time mode starts on lap 1 with the first time bonus as its budget.
		if (raceMode == 0) {
			bestLapTime = -1;
			timeBudget = Draw.timeBonus[selectedSlot][0];
			checkpointIndex = 0;
			player.lap = 1;
		}
		if (raceMode == 2) {
			// Grid slots count back from trackLength - 2 by rival index, alternating lateral -15
			// and +15, with the player in the trackLength - 5 slot.
			player.placeAt(trackLength - 2 - 3, 15);
			for (int i = 0; i < 3; i++) {
				Car rival = racers[i + 1];
				// the player swaps grid slots with a rival of the same car
				if (i > 0 && selectedCar == Progress.detailGrid[i - 1]) {
					rival.placeAt(trackLength - 2 - 3, 15);
					if ((i & 1) == 0) {
						player.placeAt(trackLength - 2 - i, -15);
					} else {
						player.placeAt(trackLength - 2 - i, 15);
					}
				} else if ((i & 1) == 0) {
					rival.placeAt(trackLength - 2 - i, -15);
				} else {
					rival.placeAt(trackLength - 2 - i, 15);
				}
			}
		} else if (raceMode == 1) {
			Car rival = racers[1];
			// The rival starts at segment (selectedSlot + 1) << 2 already on lap 1, so slot 0
			// gives 4 and slot 2 gives 12, while the player is placed at trackLength - 2.
			rival.placeAt(selectedSlot + 1 << 2, -15);
			rival.lap = 1;
			player.placeAt(trackLength - 2, 15);
		} else if (state == 2) {
			player.placeAt(trackLength - 15, 0);
			player.stop();
		} else if (raceMode == 0) {
			player.placeAt(0, 0);
		} else if (raceMode != 3 && raceMode != 5) {
			// Solo lap levels start near the track end; point-to-point levels start at segment 0
			// on lap 1.
			if ((Draw.levelFlags[levelIndex] & 0x10) != 0) {
				player.placeAt(trackLength - 2, 0);
			} else {
				player.lap = 1;
				player.placeAt(0, 0);
			}
		} else if ((Draw.levelFlags[levelIndex] & 0x10) != 0) {
			player.placeAt(trackLength - 2 - 3, 15);
			for (int i = 0; i < 3; i++) {
				Car rival = racers[i + 1];
				if (i > 0 && selectedCar == Progress.quickGrid[i - 1]) {
					rival.placeAt(trackLength - 2 - 3, 15);
					if ((i & 1) == 0) {
						player.placeAt(trackLength - 2 - i, -15);
					} else {
						player.placeAt(trackLength - 2 - i, 15);
					}
				} else if ((i & 1) == 0) {
					rival.placeAt(trackLength - 2 - i, -15);
				} else {
					rival.placeAt(trackLength - 2 - i, 15);
				}
			}
		} else {
			// Modes 3 and 5 on point-to-point levels disable the rivals and place them at segment
			// 1.
			for (int i = 0; i < 3; i++) {
				Car rival = racers[i + 1];
				rival.enabled = false;
				rival.lap = 1;
				if ((i & 1) == 0) {
					rival.placeAt(1, -15);
				} else {
					rival.placeAt(1, 15);
				}
			}
			player.lap = 1;
			player.placeAt(0, 0);
		}
		GameUtil.resetFrame();
		update();
	}

	/**
	 * Drops every reference loadRace created and marks nothing as loaded; it reads sideSprites and
	 * track, so it needs a completed loadRace. It ends with a yield and a 100 ms sleep, and an
	 * interrupted sleep is ignored.
	 */
	public final void releaseRace() {
		loadedTrack = -1;
		loadedMode = -1;
		trackPoints = null;
		trackShortA = null;
		trackRadii = null;
		trackFlagsB = null;
		countdownSprite = null;
		bonusEffect = null;
		boostEffect = null;
		hurtEffect = null;
		fadeEffect = null;
		radarNeedle = null;
		radarDial = null;
		trackedRacer = null;
		player = null;
		racers = new Racer[0];
		for (int i = 0; i < objectCount; i++) {
			objects[i] = null;
		}
		objectCount = 0;
		effects = null;
		effectCount = 0;
		rowData = null;
		scenerySegment = null;
		sceneryOffset = null;
		sceneryY = null;
		sceneryKind = null;
		bgNear = null;
		bgMid = null;
		bgFar = null;
		rowCounts = null;
		rowObjects = null;
		effects = null;
		hudLeft = null;
		hudRight = null;
		hudCenter = null;
		hudSpeed = null;
		for (int i = 0; i < sideSprites.length; i++) {
			sideSprites[i] = null;
		}
		sideSprites = null;
		checkpointHit = null;
		track.release();
		track = null;
		GameUtil.clearCache();
		try {
			Thread.yield();
			Thread.sleep(100L);
		} catch (Exception ex) {
		}
	}

	/**
	 * Formats milliseconds as m:ss.hh, or ss.hh without minutes when showMs is false; 72500 gives
	 * 1:12.50.
	 */
	private static String formatTimeMs(int ms, boolean showMs, boolean zeroPad) {
		int hundredths = ms / 10;
		int totalSeconds = hundredths / 100;
		int fraction = hundredths - totalSeconds * 100;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds - minutes * 60;
		StringBuffer sb = new StringBuffer();
		if (showMs) {
			sb.append(minutes);
			sb.append(':');
		}
		if (seconds < 10) {
			sb.append(0);
		}
		sb.append(seconds);
		sb.append('.');
		if (fraction < 10) {
			sb.append(0);
		}
		sb.append(fraction);
		return sb.toString();
	}

	/**
	 * Copies racers into an array one longer on each call and also appends to objects.
	 */
	private void addRacer(Racer racer) {
		Racer[] newArray = new Racer[racers.length + 1];
		System.arraycopy(racers, 0, newArray, 0, racers.length);
		newArray[racers.length] = racer;
		racers = newArray;
		objects[objectCount++] = racer;
	}

	/**
	 * Picks a car id: a random entry of Draw.detailRivals for the slot in mode 2, the slot's entry
	 * of Draw.duelRivals in the duel, otherwise a random entry of the level's list; calls are
	 * independent, so repeats can occur.
	 */
	private static int pickRandomRival(int level) {
		int car;
		if (raceMode == 2) {
			int pick = GameUtil.randomInt(Draw.detailRivals[selectedSlot].length);
			car = Draw.detailRivals[selectedSlot][pick];
		} else if (raceMode == 1) {
			car = Draw.duelRivals[selectedSlot];
		} else {
			int pick = GameUtil.randomInt(Draw.levelRivals[level].length);
			car = Draw.levelRivals[level][pick];
		}
		return car;
	}

	// random unused slot, falling back to the highest unused one
	public static int pickFreeSlot(boolean[] filter) {
		// Each pass picks a random index below length and takes it if free, else takes length - 1
		// if free, else shrinks the range by one; with [true, false, true], a first pick of 0
		// finds 2 taken, then a pick of 1 in a range of two succeeds. An empty array gives -1.
		int result = -1;
		for (int length = filter.length; length > 0; length--) {
			result = GameUtil.randomInt(length);
			if (!filter[result]) {
				break;
			}
			if (!filter[length - 1]) {
				result = length - 1;
				break;
			}
		}
		return result;
	}

	/**
	 * Effects beyond 60 are dropped without notice.
	 */
	public final void addEffect(Effect fx) {
		if (effectCount < 60) {
			effects[effectCount++] = fx;
		}
	}

	// engine revs for the current gear, shifting up or down around the target revs
	public final void updateSpeed() {
		// Revs are player speed times the current gear's ratio; more than 5 percent above target
		// (1050 for a target of 1000) shifts up one gear, and a lower gear that would stay under
		// the target shifts down.
		currentSpeed = player.speed * ((Car) player).speedTable[speedStage];
		if (currentSpeed > targetSpeed + targetSpeed / 20) {
			if (speedStage < ((Car) player).speedTable.length - 1) {
				speedStage++;
				currentSpeed = player.speed * ((Car) player).speedTable[speedStage];
			}
		} else {
			int lower;
			if (speedStage >= 1 && (lower = player.speed * ((Car) player).speedTable[speedStage - 1]) < targetSpeed) {
				currentSpeed = lower;
				speedStage--;
			}
		}
		// At the start and until the launch ends, moving sets flag 4096, reaching 80 percent of
		// the target revs ends the launch, and the revs alternate between the target and a random
		// fraction of it.
		if (goFlag || pendingLaunch) {
			if (player.speed > 0) {
				player.flags |= 4096;
				if (currentSpeed >= targetSpeed * 80 / 100) {
					pendingLaunch = false;
				}
			}
			if (currentSpeed == targetSpeed) {
				currentSpeed = targetSpeed * (GameUtil.randomInt(5) + 90) / 100;
				return;
			}
			currentSpeed = targetSpeed;
		}
	}

	/**
	 * Updates every effect and removes those both done and expired, shifting later ones down;
	 * walking backwards means every shifted effect was already updated this pass. The j == 59 case
	 * keeps the shift from reading past the array.
	 */
	public final void removeDeadEffects() {
		for (int i = effectCount - 1; i >= 0; i--) {
			Effect fx = effects[i];
			fx.update();
			if (fx.done && fx.expired) {
				effects[i] = null;
				for (int j = i; j < effectCount; j++) {
					if (j == 59) {
						effects[j] = null;
					} else {
						effects[j] = effects[j + 1];
					}
				}
				effectCount--;
			}
		}
	}

	/**
	 * Returns null instead of throwing when the effect cannot be built; for a non-zero part, each
	 * part is reset after construction.
	 */
	public static Effect loadEffect(String resName, int part) {
		try {
			Effect fx = new Effect(resName, part);
			if (part != 0) {
				for (int i = 0; i < fx.parts.length; i++) {
					fx.parts[i].reset();
				}
			}
			return fx;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Draws a player-centred map in the 25 by 25 box at (92, 13), rotated with the camera: the
	 * track strip from 15 segments ahead to 6 behind, the start line, rival dots and the player
	 * triangle. Point-to-point levels clamp the window to the track; lap levels wrap indices.
	 */
	private void drawMinimap(Graphics g, int cx, int cy) {
		g.setClip(92, 13, 25, 25);
		int nextX = -1;
		int nextY = -1;
		int nextX2 = -1;
		int nextY2 = -1;
		int rotationSnap = 0;
		int cameraTrackTiny = cameraTrack + 15;
		int cameraTrackTiny2 = cameraTrack - 6;
		if ((Draw.levelFlags[levelIndex] & 0x10) == 0) {
			cameraTrackTiny = cameraTrackTiny >= trackLength - 2 ? trackLength - 2 : cameraTrackTiny;
			cameraTrackTiny2 = cameraTrackTiny2 < 0 ? 0 : cameraTrackTiny2;
		}
		int pathXS = 0;
		int pathYS = 0;
		int pathX2S = 0;
		int pathY2S = 0;
		int nextTrackIdx;
		if ((nextTrackIdx = cameraTrackTiny + 1) >= trackLength) {
			nextTrackIdx -= trackLength;
		}
		// Walks far to near: each segment's two edge points lie laneHalf either side along the
		// direction angleTo gives towards the previous segment visited, and the quad between this
		// pair and the previous one is filled, so the first segment only seeds the pair.
		for (int i = cameraTrackTiny; i >= cameraTrackTiny2; i--) {
			int trackIdx = i;
			if (i < 0) {
				trackIdx = trackLength + trackIdx;
			} else if (trackIdx >= trackLength) {
				trackIdx -= trackLength;
			}
			int pathX = trackPoints[trackIdx][0];
			int pathY = trackPoints[trackIdx][1];
			int laneHalf = trackRadii[trackIdx] / 3;
			int laneAngle = angleTo(trackPoints[nextTrackIdx][0], trackPoints[nextTrackIdx][1], pathX, pathY);
			int px = laneHalf * cosine(laneAngle);
			int py = laneHalf * sine(laneAngle);
			int edgeX = pathX - px - player.posX;
			int edgeY = player.posY - (pathY - py);
			int edgeX2 = pathX + px - player.posX;
			int edgeY2 = player.posY - (pathY + py);
			int cosA = cosine(cameraAngle);
			int sinA = sine(cameraAngle);
			int rx1 = edgeX * cosA - edgeY * sinA >> 10;
			int ry1 = edgeX * sinA + edgeY * cosA >> 10;
			int rx2 = edgeX2 * cosA - edgeY2 * sinA >> 10;
			int ry2 = edgeX2 * sinA + edgeY2 * cosA >> 10;
			// Offsets from the player are rotated with the 1024-scaled table, then divided by 16
			// and by 1024 into map pixels, with the player at (104, 30).
			int mx2 = (rx1 >> 4 >> 10) + 104;
			int my2 = 30 - (ry1 >> 4 >> 10);
			int mx3 = (rx2 >> 4 >> 10) + 104;
			int my3 = 30 - (ry2 >> 4 >> 10);
			if (i != cameraTrackTiny) {
				g.setColor(0xFFFFFF);
				Draw.fillQuad(g, mx2, my2, mx3, my3, pathXS, pathYS, pathX2S, pathY2S);
			}
			nextTrackIdx = trackIdx;
			pathXS = mx2;
			pathYS = my2;
			pathX2S = mx3;
			pathY2S = my3;
			// start line
			if (trackIdx == 0 || trackIdx == 0) {
				nextX = mx2;
				nextY = my2;
				nextX2 = mx3;
				nextY2 = my3;
				rotationSnap = laneAngle - cameraAngle;
			}
		}
		for (int i = 0; i < racers.length; i++) {
			Racer r = racers[i];
			if (r != player && r.racing && r.enabled) {
				int from;
				if ((from = cameraTrack - 6) < 0) {
					from += trackLength - 1;
				}
				int to;
				if ((to = cameraTrack + 15) >= trackLength - 1) {
					to -= trackLength - 1;
				}
				int seg = r.segment;
				// When the window wraps past the track end, from is greater than to and a racer
				// shows unless its segment falls in the gap between them.
				boolean inView = from > to ? !(seg < from && seg > to) : seg >= from && seg <= to;
				if (inView) {
					int dx = r.posX - player.posX;
					int dy = player.posY - r.posY;
					int sx = dx * cosine(cameraAngle) - dy * sine(cameraAngle) >> 10;
					int sy = dx * sine(cameraAngle) + dy * cosine(cameraAngle) >> 10;
					int cx2 = (sx / 16 >> 10) + 104;
					int cy2 = 30 - (sy / 16 >> 10);
					// Each racer index gets a different colour.
					g.setColor(8421504 + i * 328965);
					g.fillArc(cx2 - 3, cy2 - 3, 6, 6, 0, 360);
				}
			}
		}
		if (nextX != -1) {
			// The start line is a quad two pixels thick, offset along rotationSnap, the segment's
			// angle relative to the camera.
			int jx = 2 * cosine(rotationSnap) >> 10;
			int jy = 2 * sine(rotationSnap) >> 10;
			g.setColor(0xFF0000);
			Draw.fillQuad(g, nextX + jy, nextY - jx, nextX2 + jy, nextY2 - jx, nextX, nextY, nextX2, nextY2);
		}
		g.setColor(16750618);
		Draw.fillTriangle(g, 104, 26, 100, 34, 108, 34);
		// Restores the full-screen clip.
		g.setClip(0, 0, 208, 208);
	}

	/**
	 * A failure is swallowed and leaves the fields null after a release, so drawRadar then draws
	 * nothing.
	 */
	private static void initRadar() {
		try {
			radarDial = new Sprite(-1);
			radarDial.prepare();
			radarNeedle = new Sprite(-1);
			radarNeedle.prepare();
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws only for camera angles 90 to 269: the needle sprite slides from x 208 at 90 towards
	 * the left edge, and seven dial copies sit on the line through screen point (104, 104) and the
	 * needle's centre, each at centre plus offset times scale / 4096.
	 */
	public final void drawRadar(Graphics g) {
		if (radarNeedle == null) {
			return;
		}
		int angle;
		if ((angle = cameraAngle) >= 90 && angle < 270) {
			int span = 208 + radarNeedle.width;
			int offset = (angle - 90) * ((span << 10) / 180) >> 10;
			int x = span - offset;
			radarNeedle.paint(g, x - radarNeedle.width, 70 - radarNeedle.height);
			if (radarDial != null) {
				int dx = x - (radarNeedle.width >> 1);
				int dy = 70 - (radarNeedle.height >> 1);
				int sx = dx - 104;
				int sy = dy - 104;
				for (int i = 0; i < perspectiveScales.length; i++) {
					int px = 104 + (sx * perspectiveScales[i] >> 12);
					int py = 104 + (sy * perspectiveScales[i] >> 12);
					radarDial.setFrame(perspectiveFrames[i]);
					radarDial.paintFrame(g, px, py, 3);
				}
			}
		}
	}

	/**
	 * The first call only seeds 40 particles, possibly at negative positions, with a drift of -1,
	 * 0 or 1; later calls move each down 4 pixels plus its drift, wrap it into the w by h box and
	 * plot it in a random colour.
	 */
	public static void drawSnow(Graphics g, int x, int y, int w, int h) {
		Random rng = new Random();
		if (particlesReady) {
			for (int i = 0; i < 40; i += 1) {
				particleX[i] = particleX[i] + particleDrift[i];
				particleY[i] = particleY[i] + 4;
				particleY[i] = (particleY[i] + h) % h;
				particleX[i] = (particleX[i] + w) % w;
				g.setColor(GameUtil.randomInt(255), GameUtil.randomInt(255), GameUtil.randomInt(255));
				g.drawRect(x + particleX[i], y + particleY[i], 1, 1);
			}
			return;
		}
		for (int i = 0; i < 40; i += 1) {
			particleX[i] = rng.nextInt() % 100 * w / 100;
			particleY[i] = rng.nextInt() % 100 * h / 100;
			particleDrift[i] = rng.nextInt() % 2;
			particleSign[i] = (byte) (rng.nextInt() % 2);
		}
		particlesReady = true;
	}

	/**
	 * Enters state 4 with a 20-frame timer for drawFrame's fade; the argument is kept in
	 * flashCode.
	 */
	public final void startFlash(int speed) {
		state = 4;
		flashTimer = 20;
		flashCode = speed;
	}
}
