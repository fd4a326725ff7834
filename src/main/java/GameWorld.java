/*
 * Runs one race. load() reads a track from the stream named "L" plus the level number, builds the
 * player car and the opponents that raceMode asks for, and ends with reset(), which places the
 * grid and calls update() once. Each frame, update() refreshes every object, ranks the cars,
 * resolves car collisions, projects nearby objects into depth rows for ViewWorld, drives the start
 * lights and the race state, and checks the end conditions of the current mode. paint() then draws
 * the scene through ViewWorld and puts the HUD on top. The static instance, GameObject.world and
 * view fields are shared with other classes, and the static sin, cos, fixedSqrt and angleBetween
 * helpers need the tables the constructor builds. load() must run before update() or paint(), and
 * unload() releases everything so that the next load() starts from scratch.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameWorld implements Constants {
    public static boolean hintsEnabled = true;
    /**
     * Holds every object that is updated and projected each frame. Only the first objectCount
     * entries are live, and addCar appends each car here as well as to cars.
     */
    private GameObject[] objects = new GameObject[200];
    private int objectCount;
    /**
     * Entry counts for each row of rowObjects. They are cleared at the start of every update() and
     * refilled by the projection pass.
     */
    public byte[] rowCounts;
    /**
     * Objects of each depth row, where the row is the number of segments ahead of the camera minus
     * one. Within a row the objects are kept in descending velocityY, so the farthest one comes
     * first.
     */
    public GameObject[][] rowObjects;
    public CarObject playerCar;
    public boolean finished;
    /**
     * All racing cars. load() adds the player first, so index 0 is the player and any opponents
     * sit at 1 to 3.
     */
    private CarObject[] cars = new CarObject[0];
    /**
     * Distance to the car one place ahead when it is close on the same or the next segment, or -1
     * when there is no such car.
     */
    private int rivalDistance;
    public int introDelay;
    public int stateTimer;
    public boolean starting;
    private boolean showLights;
    /**
     * Race state. reset() sets 1 for the start sequence, and update() moves it to 0 for racing
     * once the lights end. State 2 waits for the player's first lap, endRace() sets 3 to show the
     * result, and startFade() sets 4 for the fade that paint() runs back to 0.
     */
    public int state;
    private int speed;
    public int trackLength;
    public int[][] trackPoints;
    public short[] trackHeights;
    public short[] trackWidths;
    public byte[] trackFlags;
    public Sprite overlaySprite;
    public Sprite leftSprite;
    public Sprite rightSprite;
    public Sprite centerSprite;
    public Sprite[] sprites;
    public int spriteCount;
    /**
     * -1 means no track is loaded. load() compares this field, loadedMode and loadedCar to decide
     * whether a reset alone is enough.
     */
    private int loadedLevel = -1;
    private int loadedMode = -1;
    public static int gameType;
    public static int level = 0;
    public static int raceMode;
    public static int gridSlot = 0;
    public int lapCount = 0;
    private boolean[] usedSlots;
    public static int carIndex;
    private int loadedCar;
    private CarObject followedCar;
    private int maxRpm;
    private int rpm;
    private int extraTicks;
    private boolean launchRev;
    private int gear;
    public static int finalPosition;
    public static int finalTime;
    public static int bestLap;
    private static int topSpeed;
    public static int averageSpeed;
    private int speedSum;
    private int speedSamples;
    public static int statusCode = 9;
    public static int menuSlot;
    static ViewWorld view;
    static GameWorld instance;
    private static DeviceImage timeIcon;
    private static DeviceImage lapIcon;
    private static DeviceImage minimapFrame;
    private static DeviceImage speedometer;
    private static int idleCount = 0;
    /**
     * Split data. Entries 0 and 1 hold the leader's race time at the lower and upper split marks,
     * and entry 2 holds the player's gap, which drawPositionMarker shows.
     */
    private static int[] splitTimes = {0, 0, 0};
    /**
     * Ticks left to show the current split. No new split is taken while this is above zero.
     */
    private static int splitDisplayTicks;
    /**
     * Number of split marks the player has passed, from 0 to 2, so that each split is shown once
     * per race.
     */
    private static int splitStage;
    /**
     * Last y of the player's marker on the progress bar. reset() puts it at 180, the bottom of the
     * bar.
     */
    private int playerMarkerY;
    static int hintIndex;
    private static int lastCountdownFrame;
    private static DeviceImage[] countdownImages;
    public int cameraX;
    public int cameraHeight;
    public int cameraY;
    public int cameraPitch;
    public int cameraAngle;
    public int cameraSegment;
    public int focusIndex = -1;
    public int raceTicks;
    public int idleTicks;
    public int spinAngle;
    public int prevSegment;
    /**
     * Indexed by sceneryType and subtracted from the horizon row in paintBackground.
     */
    private static byte[] horizonOffsets = {5, 0, 0, 0, 0, 0};
    private DeviceImage backgroundFar;
    private DeviceImage backgroundNear;
    private DeviceImage backgroundExtra;
    public static int sceneryType;
    /**
     * X offsets of the four lamps, measured from the left edge of the start light panel.
     */
    private static int[] lightOffsets = {9, 28, 47, 66};
    private static DeviceImage lightPanel;
    private static int[] panelColors = {0, 6446429, 7696496, 4012602};
    private static int[] lightOffColors = {1775640, 3748916, 6446429};
    private static int[] lightRedColors = {11469571, 12850196, 16724787};
    private static int[] lightGreenColors = {3773192, 4434698, 7733033};
    public byte[][] layerData;
    public int[][] layerOffsets;
    public int[] segmentStarts;
    public int[] segmentEnds;
    public int[] segmentColors;
    public int[] segmentTypes;
    public int[] segmentOffsets;
    public int[] segmentExtras;
    /**
     * Filled by initSinTable. sin() and cos() index it with whole degrees.
     */
    private static short[] sinTable;
    private static byte[] atanTable;
    /**
     * Number of fraction bits used by fixedDiv, fixedMul and fixedSqrt. The static block sets 13,
     * but the constructor's initAtanTable sets 10 and leaves it there, so fixedSqrt works on
     * values with 10 fraction bits, like the >> 10 arithmetic elsewhere in this class.
     */
    private static int fixedShift;
    private static int fixedMask;
    private static int radToDeg;
    private static int decimalScale;
    private static int fixedOne;
    private static int fixedPi;
    private static int asinCoef3;
    private static int asinCoef2;
    private static int asinCoef1;
    private static int asinCoef0;
    /**
     * Base values with 16 fraction bits. initFixed shifts them to the current precision and writes
     * them into the matching scaled array.
     */
    private static final int[] reciprocalBase;
    private static int[] reciprocalScaled;
    private static final int[] coefficientBase;
    private static int[] coefficientScaled;
    private static int timeLeft;
    private static int checkpoint;
    public static int round;
    public static boolean raceFailed;
    /**
     * Flare positions in units of 4096, so 4096 would be a full step from the screen point to the
     * sun. Negative values put a flare on the opposite side of that point.
     */
    private static int[] flarePositions;
    private static int[] flareSizes;
    private static DeviceImage flareImage;
    private static DeviceImage sunImage;
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleDrift;
    private static byte[] particleKind;
    private static boolean particlesReady;
    private int fadeTimer;
    private int fadeReason;
    static int[][] roadPalette;

    static {
        roadPalette = new int[][]{{5065546, 5065546, 8605504}, {11314568, 11314568, 16703660}, {11763014, 11763014, 8412471},
                {7174778, 7174778, 7174778}, {6187353, 6187353, 6187353}, {10582353, 10582353, 8412471}};
        fixedShift = 0;
        fixedMask = 0;
        // Each scaled array gets the length of its base array, which is assigned inside the same
        // expression.
        reciprocalScaled = new int[(reciprocalBase = new int[]{43690, 26214, 18724, 14563, 11916, 10036, 9698}).length];
        coefficientScaled = new int[(coefficientBase = new int[]{10922, -182, 4}).length];
        // decimalScale ends as 10 to the power 4, that is 10000.
        decimalScale = 1;
        for (int i = 0; i < 4; i++) {
            decimalScale *= 10;
        }
        // Sets 13 fraction bits. Every constructed GameWorld changes this to 10.
        initFixed(13);
        flarePositions = new int[]{3768, 2867, 2048, 819, -819, -2457, -3276};
        flareSizes = new int[]{1024, 512, 2048, 512, 1024, 256, 512};
        // Room for 100 particles, of which paintParticles uses the first 40.
        particleX = new int[100];
        particleY = new int[100];
        particleDrift = new int[100];
        particleKind = new byte[100];
        particlesReady = false;
    }

    /**
     * Builds the trig tables and registers this object as the static instance and as
     * GameObject.world, so the game works with one world at a time.
     */
    public GameWorld(Engine engine) {
        initSinTable();
        initAtanTable();
        instance = this;
        GameObject.world = this;
    }

    public final void paint(Graphics graphics) {
        Engine.fillBackground(graphics, 0);
        // Limits the 3D scene to the band below the top HUD strip, rows 30 to 299.
        graphics.setClip(0, 30, 240, 270);
        view.renderScene(graphics);
        paintHud(graphics);
        if (state == 4) {
            // white fade-out overlay
            Device.fillRectARGB(graphics, 0, 0, 240, 320, 255 - Math.abs(fadeTimer * 10) << 24 | 0xffffff);
            fadeTimer--;
            // fadeTimer is decremented before this test, so the state returns to 0 on the 41st
            // painted frame, when the timer reaches -21.
            if (fadeTimer != 0 && fadeTimer < -20) {
                state = 0;
            }
        }
    }

    public final void paintHud(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawRect(1, 1, 173, 27);
        timeIcon.drawAnchored(graphics, 10, 15, 6);
        lapIcon.drawAnchored(graphics, 166, 15, 10);
        // raceTime counts ticks at 15 per second. Multiplying by 1000 and dividing by 15 gives
        // milliseconds, so 150 ticks show as 0:10.00.
        FontMgr.drawText(3, graphics,
                new StringBuffer().append("").append(formatClock(playerCar.raceTime * 1000 / 15, true, false)).toString(),
                36, 15, 6);
        String lapText = "-/-";
        // Bit 0x10 of codeSet marks a lapped track; other tracks keep the "-/-" text. The lap
        // shown is capped at lapCount because the player's count goes one past it at the finish,
        // and a lap of 0 shows as "-".
        if ((Device.codeSet[level] & 0x10) != 0) {
            int lap = Math.min(playerCar.lapCount, lapCount);
            lapText = new StringBuffer().append(lap == 0 ? "-" : String.valueOf(lap)).append("/").append(lapCount)
                    .toString();
        }
        FontMgr.drawText(3, graphics, lapText, 126, 15, 6);
        minimapFrame.drawAnchored(graphics, 88, 30, 3);
        drawMinimap(graphics, 88, 30);
        String prefix = "";
        String gearText;
        // Moving forward shows the gear number counting from 1, reversing shows R, and standing
        // still shows 0.
        if (((BaseCarObject) playerCar).speed2 > 0) {
            gearText = new StringBuffer().append(prefix).append(gear >= 0 ? gear + 1 : 1).toString();
        } else if (((BaseCarObject) playerCar).speed2 < 0) {
            gearText = "R";
        } else {
            gearText = new StringBuffer().append(prefix).append(0).toString();
        }
        speedometer.drawAnchored(graphics, 146, 160, 3);
        FontMgr.drawText(3, graphics, gearText, 164, 157, 24);
        // The needle sweeps 225 degrees at the car's top speed. Since sin and cos are scaled by
        // 1024, the shift by 10 leaves a 15 pixel needle: it points straight down from 146,160 at
        // angle 0 and to the left at 90 degrees.
        int needleAngle = speed * 225 / playerCar.topSpeed;
        int needleX = 146 - (sin(needleAngle) * 15 >> 10);
        int needleY = 160 + (cos(needleAngle) * 15 >> 10);
        graphics.setColor(16711680);
        graphics.drawLine(146, 160, needleX, needleY);
        // bottom bar with speed readout
        graphics.setColor(16777215);
        graphics.drawLine(1, 187, 174, 187);
        graphics.drawLine(1, 204, 174, 204);
        graphics.drawLine(1, 187, 1, 204);
        graphics.drawLine(174, 187, 174, 204);
        graphics.setColor(3419172);
        graphics.fillRect(3, 189, 40, 14);
        Device.fillTriangle(graphics, 43, 189, 43, 203, 57, 189);
        graphics.drawLine(58, 189, 45, 202);
        graphics.setColor(9580326);
        graphics.fillRect(134, 189, 40, 14);
        Device.fillTriangle(graphics, 134, 189, 120, 203, 134, 203);
        graphics.drawLine(132, 189, 119, 202);
        FontMgr.drawText(3, graphics, new StringBuffer().append("").append(speed).append(Engine.strings[117]).toString(),
                134, 192, 17);
        if (gameType == 3) {
            FontMgr.drawText(2, graphics, new StringBuffer().append(Engine.strings[71]).append(round + 1).toString(),
                    88, 192, 17);
        }
        if (state == 0) {
            Engine.drawSoftKeys(graphics, 20);
        }
        // Mode 0 shows the time left instead of the progress bar. The other modes draw a bar from
        // y 60 to 180 with markers beside it.
        if (raceMode == 0) {
            FontMgr.drawText(4, graphics, new StringBuffer().append("").append(timeLeft).toString(), 10, 40, 20);
        } else {
            Device.fillRectARGB(graphics, 9, 60, 5, 121, -2141234341);
            int markerY = progressMarkerY(playerCar);
            graphics.setColor(12632256);
            // The stretch above the marker uses one colour. Once the player's lap count is above
            // 0, the stretch below it uses the highlight colour, which also marks the ticks
            // already passed.
            if (markerY > 60) {
                graphics.drawLine(10, 60, 10, markerY);
            }
            graphics.setColor(15663104);
            if (markerY <= 180 && playerCar.lapCount > 0) {
                graphics.drawLine(10, markerY, 10, 180);
            }
            // Four ticks sit at y 60, 100, 140 and 180. Each one takes the highlight colour once
            // the marker has reached it.
            for (int i = 0; i < 4; i++) {
                if (markerY <= 60 + i * 40 && playerCar.lapCount > 0) {
                    graphics.setColor(15663104);
                } else {
                    graphics.setColor(12632256);
                }
                graphics.drawLine(11, 60 + i * 40, 13, 60 + i * 40);
            }
            drawPositionMarker(graphics, markerY, 0);
            // In elimination mode (raceMode 2) the total shown counts only the opponents still
            // running.
            int carTotal = cars.length;
            // Mode 1 has a single rival, cars[1], and its marker is drawn on the left of the bar.
            if (raceMode == 1) {
                drawPositionMarker(graphics, progressMarkerY(cars[1]), 1);
            } else if (raceMode == 2) {
                for (int i = 0; i < 3; i++) {
                    if (!cars[i + 1].running) {
                        carTotal--;
                    }
                }
            }
            // On lapped tracks the position stays in the bottom bar for the whole race. On other
            // tracks it appears only after the finish, beside the player's marker.
            if ((Device.codeSet[level] & 0x10) != 0) {
                FontMgr.drawText(3, graphics,
                        new StringBuffer().append(Engine.strings[87]).append(playerCar.rank).append("/")
                                .append(carTotal).toString(),
                        40, 192, 17);
            } else if (state == 3) {
                FontMgr.drawText(3, graphics,
                        new StringBuffer().append(Engine.strings[87]).append(playerCar.rank).append("/")
                                .append(carTotal).toString(),
                        22, 60, 36);
            }
        }
        if (state == 0) {
            // The image for hintIndex is centred in the 176 pixel wide road view at x (176 -
            // width) >> 1. A sound plays only on the frame the image changes, for images 0 to 3,
            // alternating between two sounds by parity.
            if (GameWorld.hintsEnabled && hintIndex != -1) {
                countdownImages[hintIndex].drawAnchored(graphics,
                        176 - countdownImages[hintIndex].regionWidth >> 1, 80, 20);
                if (lastCountdownFrame != hintIndex && hintIndex <= 3) {
                    Device.soundActionWith(3, 12 + hintIndex % 2);
                }
            }
            lastCountdownFrame = hintIndex;
        }
        if (showLights) {
            drawStartLights(graphics, 0);
        }
        // Result text while Engine is in state 100. gameType 3 shows one of two fixed strings
        // depending on raceFailed; other types show a heading and the string picked by
        // finalPosition.
        if (state == 3 && Engine.state == 100) {
            if (gameType == 3) {
                if (raceFailed) {
                    FontMgr.drawText(4, graphics, 73, Device.centerX, Device.centerY, 3);
                    return;
                }
                FontMgr.drawText(4, graphics, 72, Device.centerX, Device.centerY, 3);
                return;
            }
            FontMgr.drawText(4, graphics, 92, Device.centerX, Device.centerY - FontMgr.lineHeight[4], 3);
            FontMgr.drawText(4, graphics, 92 + finalPosition, Device.centerX, Device.centerY, 3);
        }
    }

    /**
     * kind 0 draws the player's arrowhead to the right of the bar, tip at x 16, and for
     * splitDisplayTicks frames the rank and gap beside it. kind 1 draws the rival's smaller
     * arrowhead to the left of the bar, tip at x 6.
     */
    private void drawPositionMarker(Graphics graphics, int y, int kind) {
        if (kind == 0) {
            graphics.setColor(15663104);
            graphics.drawLine(16, y, 20, y - 4);
            graphics.drawLine(17, y, 20, y - 4 + 1);
            graphics.drawLine(18, y, 20, y - 4 + 2);
            graphics.drawLine(18, y, 20, y + 4 - 2);
            graphics.drawLine(17, y, 20, y + 4 - 1);
            graphics.drawLine(16, y, 20, y + 4);
            // Each call uses up one display tick, so a split stays up for 30 painted frames. On
            // point-to-point tracks the rank goes above the marker and the gap below it. On lapped
            // tracks the rank is already in the bottom bar, so only the gap appears.
            if (splitDisplayTicks > 0) {
                if ((Device.codeSet[level] & 0x10) == 0) {
                    FontMgr.drawText(3, graphics,
                            new StringBuffer().append(Engine.strings[87]).append(playerCar.rank).append("/")
                                    .append(cars.length).toString(), 22, y, 36);
                    // A negative value is shown without a sign. update() stores the player's own
                    // negated time here when the gap is zero, so a player who leads sees their
                    // elapsed time instead of +0:00.00.
                    if (splitTimes[2] < 0) {
                        FontMgr.drawText(3, graphics, formatClock(-splitTimes[2] * 1000 / 15, true, false), 22, y, 20);
                    } else {
                        FontMgr.drawText(3, graphics,
                                new StringBuffer().append("+").append(formatClock(splitTimes[2] * 1000 / 15, true, false))
                                        .toString(),
                                22, y, 20);
                    }
                } else if (splitTimes[2] < 0) {
                    FontMgr.drawText(3, graphics, formatClock(-splitTimes[2] * 1000 / 15, true, false), 22, y, 6);
                } else {
                    FontMgr.drawText(3, graphics,
                            new StringBuffer().append("+").append(formatClock(splitTimes[2] * 1000 / 15, true, false))
                                    .toString(), 22, y, 6);
                }
                splitDisplayTicks--;
                return;
            }
        } else {
            graphics.setColor(63409);
            graphics.drawLine(6, y, 3, y - 3);
            graphics.drawLine(5, y, 3, y - 3 + 1);
            graphics.drawLine(5, y, 3, y + 3 - 1);
            graphics.drawLine(6, y, 3, y + 3);
        }
    }

    // Vertical position of a car on the race progress bar; the player's marker only moves upward.
    private int progressMarkerY(CarObject car) {
        int y;
        // On point-to-point tracks y falls from 180 at segment 0 toward 60 at the end. With 100
        // segments, segment 50 gives 60 + 120 * 505 / 1000 = 120.
        if ((Device.codeSet[level] & 0x10) == 0) {
            y = 60 + 120 * ((trackLength - car.trackIndex) * 10 + 5) / (trackLength * 10);
        } else if (car.lapCount > 0) {
            y = 60 + (lapCount - car.lapCount) * 120 / lapCount
                    + 120 / lapCount * ((trackLength - car.trackIndex) * 10 + 5) / (trackLength * 10);
        } else {
            y = 180;
        }
        int clamped = Math.max(y, 60);
        // The player's marker keeps its old value unless the new y is at most 4 pixels above it.
        // It therefore only climbs, by 4 pixels or less per call, and both paintHud and update()
        // make such calls.
        if (car == playerCar) {
            if (clamped > playerMarkerY || playerMarkerY - clamped > 4) {
                return playerMarkerY;
            }
            playerMarkerY = clamped;
        }
        return clamped;
    }

    /**
     * The order matters: objects move before the camera is updated, ranks and collisions use the
     * new positions, and projection runs last so that the rows match this frame's camera.
     */
    public final void update() {
        for (int i = 0; i < rowCounts.length; i++) {
            rowCounts[i] = 0;
        }
        view.updateGameWorld();
        for (int i = 0; i < objectCount; i++) {
            objects[i].update();
        }
        ViewWorld.updateCamera();
        // Ranks are frozen once the race has ended. Each car's rank is 1 plus the number of cars
        // ahead of it, so cars tied on all three keys share a rank.
        if (state != 3) {
            // race positions: more laps, then further segment, then smaller offset
            for (int i = 0; i < cars.length; i++) {
                CarObject car;
                (car = cars[i]).rank = 1;
                for (int j = 0; j < cars.length; j++) {
                    CarObject other;
                    if (i != j && ((other = cars[j]).lapCount > car.lapCount || other.lapCount == car.lapCount
                            && (other.trackIndex > car.trackIndex || other.trackIndex == car.trackIndex && other.velocityX < car.velocityX))) {
                        car.rank++;
                    }
                }
            }
        }
        // Finds the first car ranked one place ahead of the player that meets all of these: it is
        // on the same or the next segment, its speed differs from the player's by at most the
        // player's radius, and it lies within 49152, that is 48.0 with 10 fraction bits.
        int index = 0;
        int closeDistance;
        while (true) {
            if (index >= cars.length) {
                closeDistance = -1;
                break;
            }
            CarObject car;
            if ((car = cars[index]) != playerCar && car.rank == playerCar.rank - 1
                    && (car.trackIndex == playerCar.trackIndex || car.trackIndex == GameObject.nextIndex(playerCar.trackIndex))
                    && Math.abs(car.speed - playerCar.speed) <= playerCar.radius) {
                GameObject player = playerCar;
                GameObject ahead = car;
                int dx = player.posX - ahead.posX;
                int dy = player.posY - ahead.posY;
                int distance;
                // Each square is taken as d * (d >> 10), which keeps the sum in 10-bit fixed point
                // for fixedSqrt.
                if ((distance = fixedSqrt(dx * (dx >> 10) + dy * (dy >> 10))) <= 49152) {
                    closeDistance = distance;
                    break;
                }
            }
            index++;
        }
        rivalDistance = closeDistance;
        if (rivalDistance != -1) {
            this.playerCar.stateFlags |= 0x200;
        }
        // Each pair of active cars is tested once, because the second index starts past the first.
        // Every active non-car object is tested against each active car, but non-car objects are
        // not tested against each other here.
        for (int i = 0; i < cars.length; i++) {
            CarObject car;
            if (((GameObject) (car = cars[i])).active && car.active2) {
                for (int j = i + 1; j < cars.length; j++) {
                    CarObject other;
                    if (((GameObject) (other = cars[j])).active && other.active2) {
                        car.collideWith(other);
                    }
                }
                for (int j = 0; j < objectCount; j++) {
                    GameObject object;
                    if (!((object = objects[j]) instanceof CarObject) && object.active) {
                        object.collideWith(car);
                    }
                }
            }
        }
        view.updateSprites();
        // project visible objects and sort them into depth rows
        for (int i = 0; i < objectCount; i++) {
            GameObject object;
            // An object counts as visible when it lies within 10 segments ahead of the camera
            // segment. The first test covers a camera near the end of the track with the object
            // just past the start.
            if ((object = objects[i]).trackIndex + (GameObject.world.trackLength - 1 - GameObject.world.cameraSegment) < 10
                    || object.trackIndex < GameObject.world.cameraSegment + 10
                    && object.trackIndex >= GameObject.world.cameraSegment) {
                // Positions are made relative to the camera and rotated by its angle. screenOffset
                // is the sideways distance, and velocityY is reused to hold the depth.
                int dx = object.posX - GameObject.world.cameraX;
                int dy = GameObject.world.cameraY - object.posY;
                int screenOffset = dx * cos(GameObject.world.cameraAngle) - dy * sin(GameObject.world.cameraAngle) >> 10;
                // The player's car is always placed at depth 36864, which is 36.0 in fixed point.
                // Other depths are clamped to at least 1024 so the divisions below never divide by
                // zero.
                if (object == GameObject.world.playerCar) {
                    object.velocityY = 36864;
                } else {
                    object.velocityY = dx * sin(GameObject.world.cameraAngle) + dy * cos(GameObject.world.cameraAngle) >> 10;
                    if (object.velocityY < 1024) {
                        object.velocityY = 1024;
                    }
                }
                // trackSpeed serves as the object's height here, so dz is how far the object lies
                // below the camera.
                int dz = GameObject.world.cameraHeight - object.trackSpeed;
                // This is the road view's projection (176x206): x * 131 centred at x 88, height * 179
                // with the horizon at y 97, as CarObject projects its hit effects.
                object.offsetX = screenOffset * 131 / object.velocityY + 88;
                object.offsetY = dz * 179 / object.velocityY + 97;
                int row;
                // The row is the number of segments ahead minus one, wrapped by trackLength - 1
                // and clamped at 0. With the camera on segment 5 and the object on 8, the row is
                // 2.
                if ((row = object.trackIndex - GameObject.world.cameraSegment) < 0) {
                    row += GameObject.world.trackLength - 1;
                }
                if (--row < 0) {
                    row = 0;
                }
                GameWorld world = GameObject.world;
                // Insertion keeps the row in descending depth. The object goes before the first
                // entry that is nearer than it, and the entries from there on shift one place
                // right.
                byte count = world.rowCounts[row];
                int slot = 0;
                while (true) {
                    if (slot < count) {
                        if (object.velocityY <= world.rowObjects[row][slot].velocityY) {
                            slot++;
                            continue;
                        }
                        System.arraycopy(world.rowObjects[row], slot, world.rowObjects[row], slot + 1, count - slot);
                        world.rowObjects[row][slot] = object;
                        world.rowCounts[row]++;
                    } else {
                        world.rowObjects[row][world.rowCounts[row]++] = object;
                    }
                    // postUpdate runs only for objects that were projected this frame.
                    object.postUpdate();
                    break;
                }
            }
        }
        // The light sequence counts stateTimer down from its reset value. One start sound plays at
        // 0, -15 and -30, a different one at -45, and the lights go off when the timer reaches
        // -60.
        if (showLights) {
            if (stateTimer % 15 == 0) {
                if (stateTimer == -45) {
                    Device.soundActionWith(3, 3);
                } else if (stateTimer < 1) {
                    Device.soundActionWith(3, 2);
                }
            }
            if (--stateTimer <= -60) {
                showLights = false;
            }
        }
        // At tick 14, or when key 16 is pressed, the intro delay is cleared and the timer is
        // pulled down to 13 so the light sequence begins.
        if (state == 1) {
            if (stateTimer == 14 || Engine.consumePressed(16)) {
                introDelay = 0;
                if (stateTimer > 13) {
                    stateTimer = 13;
                }
            }
            // This happens on the same tick on which the light block above turns the lights off,
            // because that block decrements stateTimer first.
            if (stateTimer == -60) {
                this.starting = false;
                state = 0;
            }
        } else if (state == 2) {
            if (this.playerCar.lapCount > 0) {
                this.finished = false;
                state = 0;
            }
        } else if (state == 3 && --stateTimer == 0) {
            if (gameType == 0) {
                if (level == Device.paths[Device.paths.length - 1][0] && !raceFailed) {
                    instance.unload();
                    Menu.initIconScreen();
                    Menu.startSlide(0, 1, 1, 6);
                    Menu.setScreen(400);
                    return;
                }
                Menu.initDetailScreen();
                Menu.setScreen(300);
                return;
            }
            Menu.initDetailScreen();
            Menu.setScreen(300);
            return;
        }
        // Converts speed2 into the display speed, ignoring direction: 12288 maps to 200 and 6144
        // to 100.
        speed = Math.abs(((BaseCarObject) this.playerCar).speed2 * 200 / 12288);
        if (state == 0) {
            // Progress is compared as lapCount * trackLength + trackIndex. The player wins only
            // while ahead and past the last lap; the rival wins when it is not behind and has
            // passed lapCount.
            if (raceMode == 1) {
                CarObject rival = cars[1];
                if (playerCar.lapCount * trackLength + playerCar.trackIndex > rival.lapCount * trackLength + rival.trackIndex) {
                    if (playerCar.lapCount > lapCount) {
                        endRace(false);
                    }
                } else if (rival.lapCount > lapCount) {
                    endRace(true);
                }
            } else if (raceMode == 2) {
                if (playerCar.lapCount > 0 && playerCar.lapCount <= lapCount) {
                    // eliminate the last car once the second-to-last car has lapped ahead of it
                    CarObject last = cars[0];
                    // last starts as the player and becomes the running opponent with the highest
                    // rank number. secondLast ends as the car with the highest rank among the
                    // running cars other than last; the player is included unless the player is
                    // last.
                    BaseCarObject secondLast = cars[0];
                    // remaining starts at the number of cars and drops once for each opponent that
                    // is no longer running.
                    int remaining = cars.length;
                    for (int i = 0; i < 3; i++) {
                        CarObject car;
                        if (!(car = cars[i + 1]).running) {
                            remaining--;
                        } else if (car.rank > last.rank) {
                            last = car;
                        }
                    }
                    for (int i = 0; i < 3; i++) {
                        BaseCarObject car;
                        if ((car = cars[i + 1]).running && car != last) {
                            if (last == secondLast) {
                                secondLast = car;
                            }
                            if (car.rank > secondLast.rank) {
                                secondLast = car;
                            }
                        }
                    }
                    // The last car is out when the car above it has more laps. It is also out on
                    // equal laps when remaining + last.lapCount > cars.length + 1: with 4 cars all
                    // running that needs lap 2, and with 3 running it needs lap 3, so one car goes
                    // per lap. An eliminated opponent stops running and is deactivated; an
                    // eliminated player loses.
                    if (secondLast.lapCount > last.lapCount) {
                        if (last == playerCar) {
                            endRace(true);
                        } else {
                            last.running = false;
                            ((GameObject) last).active = false;
                        }
                    } else if (secondLast.lapCount == last.lapCount && remaining + last.lapCount > cars.length + 1) {
                        if (last == playerCar) {
                            endRace(true);
                        } else {
                            last.running = false;
                            ((GameObject) last).active = false;
                        }
                    }
                } else if (playerCar.lapCount == 0) {
                    // Before the player's first lap starts, the player loses if every opponent has
                    // already reached lap 2.
                    boolean allAhead = true;
                    for (int i = 0; i < 3; i++) {
                        CarObject car;
                        if ((car = cars[i + 1]).lapCount < 2) {
                            allAhead = false;
                            break;
                        }
                    }
                    if (allAhead) {
                        endRace(true);
                    }
                }
            } else if (raceMode == 0) {
                // timeLeft drops only on even frames, so it falls by one every two frames.
                if (timeLeft > 0 && (Engine.frameCount & 1) == 0) {
                    timeLeft--;
                }
                if (timeLeft <= 0) {
                    endRace(true);
                } else if (checkpoint < 4 && playerCar.trackIndex == Device.rgbTable[round][checkpoint]) {
                    // Checkpoint n is passed when the player stands on segment rgbTable[round][n].
                    // The bonus is read after the count is raised, so entries 1 to 4 of
                    // tableF[round] are bonuses, while entry 0 is the starting time that reset()
                    // sets.
                    checkpoint++;
                    timeLeft += Device.tableF[round][checkpoint];
                    Device.soundActionWith(3, 5);
                }
            } else if (splitDisplayTicks <= 0) {
                // split times against the leader at two points of the progress bar
                int carSlot = 0;
                // The leader's race time is recorded as it reaches the two split marks on the
                // progress bar, y 140 and y 100. The player's gap to the leader is then shown for
                // 30 ticks at each mark, in order.
                while (carSlot < 4) {
                    // Only the leader, the first car found with rank 1, records split times, and
                    // only on the exact frame its marker sits at y 100 or 140.
                    CarObject car;
                    if ((car = cars[carSlot]).rank != 1) {
                        carSlot++;
                        continue;
                    }
                    int leaderY;
                    if ((leaderY = progressMarkerY(car)) == 100) {
                        splitTimes[1] = car.raceTime;
                    } else if (leaderY == 140) {
                        splitTimes[0] = car.raceTime;
                    }
                    break;
                }
                // splitStage makes the player's marks fire in order, the lower one first, and each
                // only once. The gap is the player's time minus the leader's time, in ticks.
                int playerY = progressMarkerY(playerCar);
                if (splitStage == 1 && playerY == 100) {
                    splitTimes[2] = playerCar.raceTime - splitTimes[1];
                    splitDisplayTicks = 30;
                    splitStage = 2;
                } else if (splitStage == 0 && playerY == 140) {
                    splitTimes[2] = playerCar.raceTime - splitTimes[0];
                    splitDisplayTicks = 30;
                    splitStage = 1;
                }
                // A zero gap means the leader's time equals the player's, as happens when the
                // player leads. It is replaced by the player's negated time, which
                // drawPositionMarker shows without a sign.
                if (splitTimes[2] == 0) {
                    splitTimes[2] = -playerCar.raceTime;
                }
            }
            // Top speed, plus the sum and count used for averageSpeed, are gathered only while
            // racing.
            if (speed > topSpeed) {
                topSpeed = speed;
            }
            speedSum += speed;
            speedSamples++;
            // On non-lapped tracks the race ends once the player reaches the last segment. On
            // lapped tracks it ends after lap lapCount is completed.
            if (lapCount > 0 && raceMode != 1) {
                // On point-to-point tracks the finish is two segments before the end, and a
                // negative segment index starts a fade with reason 0.
                if ((Device.codeSet[level] & 0x10) == 0) {
                    if (playerCar.trackIndex >= trackLength - 2) {
                        finishRace();
                        return;
                    }
                    if (playerCar.trackIndex < 0) {
                        startFade(0);
                        return;
                    }
                } else if (playerCar.lapCount >= lapCount + 1) {
                    finishRace();
                }
            }
        }
    }

    /**
     * Layers are drawn back to front: the far layer at y 30, then the ground fill from the horizon
     * down to y 300, then the near layer standing on the horizon, and finally the extra layer
     * standing on the bottom edge of the far layer.
     */
    public final void paintBackground(Graphics graphics) {
        drawScrollingLayer(graphics, backgroundFar, 30, 240);
        int skyColor = Device.colorsH[sceneryType];
        // The horizon follows the camera height, moving one pixel for every 4 whole units. At a
        // height of 143 units it sits at 252 minus the scenery offset.
        int horizonY = 252 + ((cameraHeight >> 10) - 15 - 128 >> 2) - horizonOffsets[sceneryType];
        graphics.setColor(ViewWorld.fadeColor(skyColor, 480, 640));
        int farBottom = 30 + backgroundFar.regionHeight;
        graphics.fillRect(0, horizonY, 240, 300 - horizonY);
        if (backgroundNear != null) {
            drawScrollingLayer(graphics, backgroundNear, horizonY - backgroundNear.regionHeight, 480);
        }
        if (this.backgroundExtra != null) {
            if (sceneryType == 3) {
                DeviceImage image = this.backgroundExtra;
                int y = farBottom - 25;
                int angle;
                if (image != null && (angle = this.cameraAngle) >= 0 && angle < 180) {
                    int span;
                    // For scenery 3 the extra image slides across the screen once per half turn.
                    // At camera angle 0 its left edge is at x 240, just off the right side, and
                    // near 180 it has moved off the left side; other angles hide it.
                    int offset = angle * (((span = 240 + image.regionWidth) << 10) / 180) >> 10;
                    image.draw(graphics, span - offset - image.regionWidth, y - image.regionHeight);
                }
                return;
            }
            drawScrollingLayer(graphics, this.backgroundExtra, farBottom - this.backgroundExtra.regionHeight, 960);
        }
    }

    /**
     * The panel appears only while stateTimer is below 15. Mode 0 lights the red lamps one by one,
     * and mode 1 flashes all of them.
     */
    private void drawStartLights(Graphics graphics, int mode) {
        if (lightPanel != null && stateTimer < 15) {
            int drop;
            // drop is 60 plus the panel height. top starts at 60 - drop, just above the screen,
            // slides down 10 pixels per tick and stops at 60.
            int top = 60 - ((drop = 60 + lightPanel.regionHeight) - (15 - stateTimer) * 10 > 0 ? drop - (15 - stateTimer) * 10 : 0);
            lightPanel.draw(graphics, 51 - lightPanel.regionWidth, top);
            // The panel image is drawn once ending at x 51 and once, transformed, starting at x
            // 125. The bar between them gets three bevel lines at the top and bottom and a filled
            // centre.
            lightPanel.drawTransformed(graphics, 125, top, 2, 20);
            for (int i = 0; i < 3; i++) {
                graphics.setColor(panelColors[i]);
                graphics.drawLine(51, top + i, 125, top + i);
                graphics.drawLine(51, top + 21 - i - 1, 125, top + 21 - i - 1);
            }
            graphics.setColor(panelColors[3]);
            graphics.fillRect(51, top + 3, 74, 15);
            // All four lamps are first drawn unlit, and the lit ones are then drawn over them.
            for (int i = 0; i < lightOffsets.length; i++) {
                drawLight(graphics, 51 + lightOffsets[i] - lightPanel.regionWidth, top + 3, 7, lightOffColors);
            }
            // Java division truncates toward zero, so step is 0 from 14 down to -14, -1 from -15,
            // -2 from -30 and -3 from -45.
            int step = stateTimer / 15;
            switch (mode) {
                case 0:
                    if (stateTimer <= 0) {
                        // The number of red lamps is 1 - step: one from 0, two from -15 and three
                        // from -30. From -44 the green lamps below cover all four.
                        for (int i = 0; i < 1 - step; i++) {
                            drawLight(graphics, 51 + lightOffsets[i] - lightPanel.regionWidth, top + 3, 7, lightRedColors);
                        }
                    }
                    break;
                // All four lamps flash red for 3 ticks out of every 15 while step is between -3
                // and 0.
                case 1:
                    if (step <= 0 && step > -4 && Math.abs(stateTimer % 15) < 3) {
                        for (int i = 0; i < lightOffsets.length; i++) {
                            drawLight(graphics, 51 + lightOffsets[i] - lightPanel.regionWidth, top + 3, 7, lightRedColors);
                        }
                    }
                    break;
                default:
                    break;
            }
            if (stateTimer <= -44) {
                for (int i = 0; i < lightOffsets.length; i++) {
                    drawLight(graphics, 51 + lightOffsets[i] - lightPanel.regionWidth, top + 3, 7, lightGreenColors);
                }
            }
            // The round label slides. At stateTimer 0 it is at x 0 and moves 8 pixels per tick to
            // the right, it holds at the screen centre from -15 to -30, and then it moves right
            // again.
            if (gameType == 3) {
                int x = Device.centerX;
                if (stateTimer > -15) {
                    x = -stateTimer << 3;
                } else if (stateTimer < -30) {
                    x = -(stateTimer + 15) << 3;
                }
                FontMgr.drawText(4, graphics, new StringBuffer().append(Engine.strings[71]).append(round + 1).toString(),
                        x, Device.centerY, 17);
            }
        }
    }

    /**
     * Each colour is a filled circle set one pixel right and down from the one before and two
     * pixels smaller, giving diameters 14, 12 and 10 for a three colour set.
     */
    private static void drawLight(Graphics graphics, int x, int y, int radius, int[] colors) {
        for (int i = 0; i < colors.length; i++) {
            graphics.setColor(colors[i]);
            graphics.fillArc(x + i, y + i, 7 - i << 1, 7 - i << 1, 0, 360);
        }
    }

    // Tiles an image horizontally, scrolled by the camera angle over the given span.
    private void drawScrollingLayer(Graphics graphics, DeviceImage image, int y, int span) {
        // The tile count is span divided by the image width, rounded up, so the tiled strip is at
        // least span pixels wide.
        int tiles = span / image.regionWidth;
        if (span % image.regionWidth != 0) {
            tiles++;
        }
        // One full turn of the camera scrolls the strip by tiles * width pixels, kept with 10
        // fraction bits. With width 100 and span 240 there are 3 tiles and 300 pixels per turn, so
        // angle 90 shifts the strip 74 pixels left.
        int pixelsPerDegree = (tiles * image.regionWidth << 10) / 360;
        // For non-negative angles the start x lies in (-width, 0], and tiles repeat until they
        // pass the 240 pixel screen width.
        for (int x = -(pixelsPerDegree * cameraAngle >> 10) % image.regionWidth; x < 240; x += image.regionWidth) {
            image.draw(graphics, x, y);
        }
    }

    public final void load() throws IOException {
        int levelIndex = GameWorld.level;
        int mode = GameWorld.raceMode;
        // When level, mode and car are all unchanged, the loaded track and cars are kept and only
        // reset() runs.
        if (loadedLevel == levelIndex && loadedMode == mode && loadedCar == carIndex) {
            reset();
            return;
        }
        // Any previous track is unloaded first. unload() also drops the shared view, which is
        // rebuilt just below.
        if (loadedLevel != -1 || loadedMode != -1) {
            unload();
        }
        Engine.renderFrame();
        view = new ViewWorld();
        Engine.renderFrame();
        timeIcon = new DeviceImage(Engine.frenchLocale ? 65605 : 65604);
        lapIcon = new DeviceImage(Engine.frenchLocale ? 65603 : 65602);
        minimapFrame = new DeviceImage(65606);
        Engine.renderFrame();
        speedometer = new DeviceImage(65601);
        countdownImages = new DeviceImage(65680).split(8);
        lightPanel = new DeviceImage(65617);
        Engine.renderFrame();
        DataInputStream stream = new DataInputStream(ResourceMaster.openStream(new StringBuffer().append("L").append(levelIndex)
                .toString()));
        // The stream holds a short segment count, then for each segment two ints for the point
        // followed by single bytes for width, height and flags. The scene data that
        // ViewWorld.loadScene reads from the same stream comes after, so these reads must stay in
        // this order.
        trackLength = stream.readShort();
        trackPoints = new int[trackLength][2];
        trackHeights = new short[trackLength];
        trackWidths = new short[trackLength];
        trackFlags = new byte[trackLength];
        for (int i = 0; i < trackLength; i++) {
            trackPoints[i][0] = stream.readInt();
            trackPoints[i][1] = stream.readInt();
            // read() returns 0 to 255, so width and height are unsigned, while flags are cast to a
            // signed byte.
            trackWidths[i] = (short) stream.read();
            trackHeights[i] = (short) stream.read();
            trackFlags[i] = (byte) stream.read();
        }
        view.loadScene(stream);
        stream.close();
        Engine.renderFrame();
        view.initAiCars(GameWorld.level, mode);
        Engine.renderFrame();
        // Lapped tracks run 3 laps in every mode except mode 0, the timed mode; all other cases
        // run 1 lap.
        if (mode != 0 && (Device.codeSet[GameWorld.level] & 0x10) != 0) {
            lapCount = 3;
        } else {
            lapCount = 1;
        }
        usedSlots = new boolean[8];
        for (int i = 0; i < usedSlots.length; i++) {
            usedSlots[i] = false;
        }
        loadedCar = carIndex;
        // The player is added first so it becomes cars[0], which the race logic relies on.
        playerCar = view.createCar(carIndex, true);
        addCar(playerCar);
        Engine.renderFrame();
        // Mode 2 and modes 3 and 5 get three opponents and mode 1 gets one. Mode 0 gets none, and
        // only the player's sprite is loaded.
        if (mode == 2) {
            for (int i = 0; i < 3; i++) {
                int opponent = pickOpponent(levelIndex);
                addCar(view.createCar(opponent, false));
            }
        } else if (mode == 1) {
            int opponent = pickOpponent(levelIndex);
            addCar(view.createCar(opponent, false));
        } else if (mode == 0) {
            view.getCarSprite(carIndex, false);
        } else if (mode == 3 || mode == 5) {
            for (int i = 0; i < 3; i++) {
                int opponent = pickOpponent(levelIndex);
                addCar(view.createCar(opponent, false));
            }
        }
        Engine.renderFrame();
        // Opponents take the difficulty setting and the player's radius. update() also uses that
        // radius as the speed tolerance for the car ahead.
        for (int i = 0; i < cars.length; i++) {
            CarObject car;
            if ((car = cars[i]) != playerCar) {
                car.applyDifficulty();
                car.radius = playerCar.radius;
            }
        }
        Engine.collectGarbage();
        Engine.renderFrame();
        ViewWorld.loadEffects(levelIndex);
        Engine.collectGarbage();
        Engine.renderFrame();
        // The far background is bg<scenery>_0.png, with scenery 5 reusing set 0. The near and
        // extra layers are optional: a failed load is swallowed and the layer stays null, which
        // paintBackground skips.
        backgroundFar = new DeviceImage(new StringBuffer().append("bg").append(sceneryType == 5 ? 0 : sceneryType)
                .append("_0.png").toString());
        try {
            backgroundNear = new DeviceImage(new StringBuffer().append("bg").append(sceneryType).append("_1.png").toString(), 0);
        } catch (Exception e) {}
        try {
            if (sceneryType == 1 || sceneryType == 3) {
                backgroundExtra = new DeviceImage(new StringBuffer().append("bg").append(sceneryType).append("_2.png")
                        .toString(), 0);
            }
        } catch (Exception e) {}
        Engine.renderFrame();
        // Storage for the depth rows of update()'s projection pass, with room for 7 objects in
        // each row.
        rowCounts = new byte[20];
        rowObjects = new GameObject[10][7];
        // Bit 1 of the level's codeSet turns on the sun and its flares.
        if ((Device.codeSet[GameWorld.level] & 1) != 0) {
            loadSunImages();
        }
        // maxRpm is the rev limit that updateEngine shifts against: the car's getHeading() value
        // times the last entry of its sizes table.
        maxRpm = playerCar.getHeading()
                * ((BaseCarObject) playerCar).sizes[((BaseCarObject) playerCar).sizes.length - 1];
        loadedLevel = levelIndex;
        loadedMode = mode;
        Engine.renderFrame();
        // 60 slots, the same limit that addSprite enforces.
        sprites = new Sprite[60];
        reset();
    }

    // Builds a 360 entry sine table scaled by 1024.
    private static void initSinTable() {
        sinTable = new short[360];
        // Starts with cos at 1024 and sin at 0, both kept 57 times larger for precision. Each step
        // turns the pair by 1/57 of a radian, about one degree, to fill entries 0 to 90.
        int cosValue = 1024 * 57;
        int sinValue = 0;
        for (int i = 0; i <= 90; i++) {
            int value = sinValue / 57;
            sinTable[i] = (short) value;
            cosValue -= value;
            sinValue += cosValue / 57;
        }
        // Entries 91 to 180 mirror entries 89 down to 0, and entries 181 to 359 are the negatives
        // of entries 1 to 179.
        for (int i = 1; i <= 90; i++) {
            sinTable[i + 90] = sinTable[90 - i];
        }
        for (int i = 1; i < 180; i++) {
            sinTable[i + 180] = (short) -sinTable[i];
        }
    }

    public static int sin(int angle) {
        // Non-negative angles wrap by modulo. Negative ones get an optional modulo and then 360
        // added, so -90 reads entry 270, the negative of sin 90.
        if (angle >= 360) {
            angle %= 360;
        } else if (angle < 0) {
            if (angle < -360) {
                angle %= 360;
            }
            angle += 360;
        }
        return sinTable[angle];
    }

    /**
     * Adding 90 degrees turns the sine table into cosines, so cos(0) reads sin(90).
     */
    public static int cos(int angle) {
        angle += 90;
        if (angle >= 360) {
            angle %= 360;
        } else if (angle < 0) {
            if (angle < -360) {
                angle %= 360;
            }
            angle += 360;
        }
        return sinTable[angle];
    }

    // Builds a 20x20 table of angles in degrees for direction ratios.
    private static void initAtanTable() {
        // Switches to 10 fraction bits for this computation and leaves them set afterward.
        initFixed(10);
        GameWorld.atanTable = new byte[400];
        int index = 0;
        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 20; col++) {
                int ratio;
                // ratio is (row + 1) / (col + 1) in fixed point, and sine = ratio / sqrt(1 + ratio
                // squared) is the sine of the angle whose tangent is ratio. Row 0, col 0 gives
                // ratio 1 and about 45 degrees.
                int sine = fixedDiv(ratio = (row + 1 << 10) / (col + 1), fixedSqrt(fixedOne + fixedMul(ratio, ratio)));
                boolean negative = false;
                if (sine < 0) {
                    negative = true;
                    sine = -sine;
                }
                // The arcsine is pi/2 minus sqrt(1 - sine) times a cubic polynomial in sine built
                // from the asinCoef constants.
                int root = fixedSqrt(fixedOne - sine);
                int poly = fixedMul(fixedMul(fixedMul(asinCoef3, sine) + asinCoef2, sine) - asinCoef1, sine) + asinCoef0;
                int radians = fixedPi / 2 - fixedMul(root, poly);
                if (negative) {
                    radians = -radians;
                }
                // Radians are converted to degrees with radToDeg, 5 is added and the 10 fraction
                // bits are dropped. Every result is below 90, so it fits in a byte.
                atanTable[index] = (byte) (fixedMul(radians, radToDeg) + 5 >> 10);
                index++;
            }
        }
    }

    /**
     * Shifts outside 0 to 13 are ignored. Each constant is stored with 16 fraction bits and
     * shifted right by 16 - shift, so with shift 10 fixedOne becomes 1024 and fixedPi becomes
     * 205887 >> 6 = 3216.
     */
    private static void initFixed(int shift) {
        if (shift <= 13 && shift >= 0) {
            fixedShift = shift;
            fixedPi = 205887 >> 16 - shift;
            fixedOne = 1 << shift;
            asinCoef3 = -1228 >> 16 - shift;
            asinCoef2 = 4866 >> 16 - shift;
            asinCoef1 = 13901 >> 16 - shift;
            asinCoef0 = 102939 >> 16 - shift;
            for (int i = 0; i < reciprocalBase.length; i++) {
                reciprocalScaled[i] = reciprocalBase[i] >> 16 - shift;
            }
            for (int i = 0; i < coefficientBase.length; i++) {
                coefficientScaled[i] = coefficientBase[i] >> 16 - shift;
            }
            fixedMask = fixedOne - 1;
            // radToDeg is 180 divided by fixedPi, about 57.3 in the current fixed point.
            radToDeg = fixedDiv(180 << fixedShift, fixedPi);
        }
    }

    /**
     * A zero dividend gives 0, and a zero divisor saturates to the largest value with the
     * dividend's sign.
     */
    private static int fixedDiv(int dividend, int divisor) {
        if (dividend == 0) {
            return 0;
        }
        if (divisor == 0) {
            if (dividend < 0) {
                return -2147483647;
            }
            return Integer.MAX_VALUE;
        }
        boolean negativeDividend = false;
        boolean negativeDivisor = false;
        if (dividend < 0) {
            negativeDividend = true;
            dividend = -dividend;
        }
        if (divisor < 0) {
            negativeDivisor = true;
            divisor = -divisor;
        }
        int leadingZeros = 0;
        int trailingZeros = 0;
        // The dividend is shifted left until bit 30 is set, and the divisor is shifted right past
        // its trailing zero bits, so the integer division keeps as many bits as possible. The
        // result is then shifted by fixedShift minus both counts. With 10 bits, 2048 / 1024 shifts
        // the dividend by 19 and the divisor by 10, gives a quotient of 2^30, and shifting that
        // right by 19 yields 2048, that is 2.0.
        for (; (dividend & 1 << 30 - leadingZeros) == 0; leadingZeros++) {}
        for (; (divisor & 1 << trailingZeros) == 0; trailingZeros++) {}
        int adjust = fixedShift - (leadingZeros + trailingZeros);
        int quotient = (dividend << leadingZeros) / (divisor >> trailingZeros);
        int result;
        if (adjust > 0) {
            result = quotient << adjust;
        } else {
            result = quotient >> -adjust;
        }
        if (negativeDividend ^ negativeDivisor) {
            result = -result;
        }
        return result;
    }

    /**
     * Each operand is split into whole and fraction parts and the four partial products are
     * summed, so a * b >> fixedShift is found without a 64-bit product. With 10 bits, 1536 * 2048
     * (1.5 * 2.0) gives 2048 + 1024 = 3072, that is 3.0.
     */
    private static int fixedMul(int a, int b) {
        if (a != 0 && b != 0) {
            boolean negativeA = false;
            boolean negativeB = false;
            if (a < 0) {
                negativeA = true;
                a = -a;
            }
            if (b < 0) {
                negativeB = true;
                b = -b;
            }
            int product = ((a >> fixedShift) * (b >> fixedShift) << fixedShift) + (a & fixedMask) * (b >> fixedShift)
                    + (a >> fixedShift) * (b & fixedMask) + ((a & fixedMask) * (b & fixedMask) >> fixedShift);
            if (negativeA ^ negativeB) {
                product = -product;
            }
            return product;
        }
        return 0;
    }

    public static int fixedSqrt(int value) {
        // Runs eight Newton steps, root = (root + value / root) / 2, starting from (value + 1) / 2
        // in fixed point. With 10 bits, 4096 (4.0) goes to 2560, then 2099, and on toward 2048.
        // For 0, the start of 512 halves at each step and ends at 2.
        int root = value + fixedOne >> 1;
        for (int i = 0; i < 8; i++) {
            root = root + fixedDiv(value, root) >> 1;
        }
        return root;
    }

    /**
     * Returns the direction in degrees from the second point to the first, using only atanTable.
     * Axis-aligned cases return fixed values: along +y is 0, along -y 180, along +x 270 and along
     * -x 90, and equal points give 0.
     */
    public static int angleBetween(int x1, int y1, int x2, int y2) {
        boolean positiveX = true;
        boolean positiveY = true;
        int dx = x1 - x2;
        int dy = y1 - y2;
        if (dx == 0) {
            if (dy >= 0) {
                return 0;
            }
            return 180;
        }
        if (dy == 0) {
            if (dx >= 0) {
                return 270;
            }
            return 90;
        }
        if (dy < 0) {
            positiveY = false;
        }
        if (dx < 0) {
            positiveX = false;
        }
        int absX = Math.abs(dx);
        int absY = Math.abs(dy);
        int sum = absX + absY;
        // Both indices come from the share of |dx| and |dy| in their sum, so each lies in 0 to 19
        // when neither is zero. dx -10 and dy 10 give 10 and 10, which reads entry 210, and the
        // table holds 45 there.
        int xIndex = absX * 20 / sum;
        int yIndex = absY * 20 / sum;
        // Each sign combination adds its own base of 0, 90, 180 or 270, and the second and fourth
        // branches read the table with the indices swapped.
        if (!positiveX && positiveY) {
            return atanTable[xIndex * 20 + yIndex];
        }
        if (!positiveX) {
            return 90 + atanTable[yIndex * 20 + xIndex];
        }
        if (!positiveY) {
            return 180 + atanTable[xIndex * 20 + yIndex];
        }
        return 270 + atanTable[yIndex * 20 + xIndex];
    }

    /**
     * Converts ticks at 15 per second. Zero or less gives the dash placeholder, and 915 ticks give
     * 1:01.00.
     */
    public static String formatTime(int ticks, boolean withMinutes) {
        if (ticks <= 0) {
            return "-:--.--";
        }
        return formatClock(ticks * 1000 / 15, true, false);
    }

    /**
     * In career play (gameType 0) only first place counts as a win. A win with the level's reward
     * flag still set, outside demo mode, clears the flags and raises the unlock notice. It then
     * advances the career to the next step of the current path, or to step 0 of the next stage,
     * capped at the last stage.
     */
    private void finishRace() {
        if (gameType == 0) {
            if (playerCar.rank == 1) {
                endRace(false);
                int reward;
                if (Menu.getDeviceFlagB(reward = Device.order[level]) && !Demo.isDemoMode()) {
                    Menu.clearDeviceFlagB(reward, false);
                    Menu.clearDeviceFlag(Device.indices[reward], false);
                    Menu.unlockNotice = true;
                    Menu.setDeviceFlagC(reward, false);
                    if (Menu.careerStep + 1 < Device.paths[Menu.careerStage].length) {
                        Menu.careerStep++;
                        return;
                    }
                    Menu.careerStep = 0;
                    Menu.careerStage = ++Menu.careerStage < Device.paths.length - 1 ? Menu.careerStage
                            : Device.paths.length - 1;
                }
                return;
            }
            endRace(true);
            return;
        }
        // Mode 5 fails unless the player is first. Other modes end as a success whatever the
        // place.
        if (raceMode == 5) {
            endRace(playerCar.rank > 1);
            return;
        }
        endRace(false);
    }

    /**
     * 45 ticks of result display follow. averageSpeed is the mean of the per-tick speed samples,
     * and bestLap starts from the first lap time and takes any smaller positive later one. Career
     * races also update the stored best time, where a negative entry means none, and the best
     * average speed.
     */
    private void endRace(boolean failed) {
        state = 3;
        finished = true;
        GameWorld.raceFailed = failed;
        stateTimer = 45;
        finalPosition = playerCar.rank;
        averageSpeed = speedSum / speedSamples;
        bestLap = playerCar.lapTimes[0];
        for (int i = 1; i < playerCar.lapTimes.length; i++) {
            if (bestLap > playerCar.lapTimes[i] && playerCar.lapTimes[i] > 0) {
                bestLap = playerCar.lapTimes[i];
            }
        }
        finalTime = playerCar.raceTime;
        if (failed) {
            Device.soundActionWith(3, 7);
        } else {
            Device.soundActionWith(3, 6);
        }
        if (gameType == 0) {
            if (Device.bestTimes[level] < 0 || Device.bestTimes[level] > finalTime) {
                Device.bestTimes[level] = finalTime;
            }
            if (Device.bestSpeeds[level] < averageSpeed) {
                Device.bestSpeeds[level] = averageSpeed;
            }
        }
    }

    public final void reset() {
        raceTicks = 0;
        launchRev = true;
        rpm = 0;
        gear = 0;
        followedCar = null;
        hintIndex = -1;
        lastCountdownFrame = -1;
        playerMarkerY = 180;
        spriteCount = 0;
        playerCar.reset();
        for (int i = 0; i < objectCount; i++) {
            objects[i].reset();
        }
        // The light panel appears once stateTimer falls below 15, the first red lamp lights at 0,
        // the lamps turn green at -44 and racing starts at -60.
        stateTimer = 67;
        starting = true;
        showLights = true;
        finished = false;
        state = 1;
        topSpeed = 0;
        speedSum = 0;
        speedSamples = 0;
        speed = 0;
        extraTicks = 0;
        splitStage = 0;
        splitDisplayTicks = 0;
        // Timed mode starts with the round's base time, no checkpoints passed and lap 1 already
        // counted.
        if (raceMode == 0) {
            bestLap = -1;
            timeLeft = Device.tableF[round][0];
            checkpoint = 0;
            playerCar.lapCount = 1;
        }
        // Elimination grid: opponent i stands on segment trackLength - 2 - i, with sides
        // alternating by parity (-15 for even i), and the player stands at trackLength - 5 on side
        // 15. If gridSlot matches eliminationGrid[i - 1] for i of 1 or 2, that opponent swaps
        // places with the player; for i of 1 the opponent goes to trackLength - 5 and the player
        // to trackLength - 3.
        if (raceMode == 2) {
            playerCar.place(trackLength - 2 - 3, 15);
            for (int i = 0; i < 3; i++) {
                BaseCarObject car = cars[i + 1];
                if (i > 0 && GameWorld.gridSlot == Menu.eliminationGrid[i - 1]) {
                    car.place(trackLength - 2 - 3, 15);
                    if ((i & 1) == 0) {
                        playerCar.place(trackLength - 2 - i, -15);
                    } else {
                        playerCar.place(trackLength - 2 - i, 15);
                    }
                } else if ((i & 1) == 0) {
                    car.place(trackLength - 2 - i, -15);
                } else {
                    car.place(trackLength - 2 - i, 15);
                }
            }
        } else if (raceMode == 1) {
            // The rival gets a head start of 4 segments per round, so round 0 puts it on segment
            // 4, and it already counts lap 1. The player starts two segments before the end.
            BaseCarObject rival;
            (rival = cars[1]).place(round + 1 << 2, -15);
            rival.lapCount = 1;
            playerCar.place(trackLength - 2, 15);
        } else if (state == 2) {
            // The player starts 15 segments before the end, with its speed matched to its heading.
            playerCar.place(trackLength - 15, 0);
            playerCar.syncSpeedToHeading();
        } else if (raceMode == 0) {
            playerCar.place(0, 0);
        } else if (raceMode != 3 && raceMode != 5) {
            // Other single-car modes start lapped tracks two segments before the end, and
            // point-to-point tracks at segment 0 with lap 1 already counted.
            if ((Device.codeSet[level] & 0x10) != 0) {
                playerCar.place(trackLength - 2, 0);
            } else {
                playerCar.lapCount = 1;
                playerCar.place(0, 0);
            }
        } else if ((Device.codeSet[level] & 0x10) != 0) {
            // Modes 3 and 5 on lapped tracks use the same grid as elimination, with raceGrid
            // deciding the swap.
            playerCar.place(trackLength - 2 - 3, 15);
            for (int i = 0; i < 3; i++) {
                BaseCarObject car = cars[i + 1];
                if (i > 0 && GameWorld.gridSlot == Menu.raceGrid[i - 1]) {
                    car.place(trackLength - 2 - 3, 15);
                    if ((i & 1) == 0) {
                        playerCar.place(trackLength - 2 - i, -15);
                    } else {
                        playerCar.place(trackLength - 2 - i, 15);
                    }
                } else if ((i & 1) == 0) {
                    car.place(trackLength - 2 - i, -15);
                } else {
                    car.place(trackLength - 2 - i, 15);
                }
            }
        } else {
            // On point-to-point tracks, modes 3 and 5 put the opponents on segment 1 on
            // alternating sides with active2 off, and the player on segment 0.
            for (int i = 0; i < 3; i++) {
                BaseCarObject car;
                (car = cars[i + 1]).active2 = false;
                car.lapCount = 1;
                if ((i & 1) == 0) {
                    car.place(1, -15);
                } else {
                    car.place(1, 15);
                }
            }
            playerCar.lapCount = 1;
            playerCar.place(0, 0);
        }
        // The closing update() fills the depth rows for the new positions and takes the first tick
        // off stateTimer.
        Engine.resetTimer();
        update();
    }

    /**
     * Drops every level resource and clears loadedLevel and loadedMode so the next load() rebuilds
     * everything. It walks countdownImages and calls view.release(), so it expects a completed
     * load().
     */
    public final void unload() {
        loadedLevel = -1;
        loadedMode = -1;
        trackPoints = null;
        trackHeights = null;
        trackWidths = null;
        trackFlags = null;
        lightPanel = null;
        overlaySprite = null;
        rightSprite = null;
        leftSprite = null;
        centerSprite = null;
        sunImage = null;
        flareImage = null;
        followedCar = null;
        playerCar = null;
        cars = new CarObject[0];
        for (int i = 0; i < objectCount; i++) {
            objects[i] = null;
        }
        objectCount = 0;
        sprites = null;
        spriteCount = 0;
        layerData = null;
        segmentTypes = null;
        segmentOffsets = null;
        segmentEnds = null;
        segmentColors = null;
        backgroundFar = null;
        backgroundNear = null;
        backgroundExtra = null;
        rowCounts = null;
        rowObjects = null;
        sprites = null;
        timeIcon = null;
        lapIcon = null;
        minimapFrame = null;
        speedometer = null;
        for (int i = 0; i < countdownImages.length; i++) {
            countdownImages[i] = null;
        }
        countdownImages = null;
        usedSlots = null;
        view.release();
        view = null;
        Engine.collectGarbage();
        // After the memory is freed, the thread yields and sleeps 100 ms, and any exception from
        // this is swallowed.
        try {
            Thread.yield();
            Thread.sleep(100L);
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static String formatClock(int millis, boolean withMinutes, boolean unused) {
        int hundredthsTotal;
        // Splits milliseconds into minutes, seconds and hundredths: 61230 gives 6123 hundredths
        // and 61 seconds, hence "1:01.23". Seconds and hundredths are padded to two digits.
        int secondsTotal = (hundredthsTotal = millis / 10) / 100;
        int hundredths = hundredthsTotal - secondsTotal * 100;
        int minutes = secondsTotal / 60;
        int seconds = secondsTotal - minutes * 60;
        StringBuffer buffer = new StringBuffer();
        if (withMinutes) {
            buffer.append(minutes);
            buffer.append(':');
        }
        if (seconds < 10) {
            buffer.append(0);
        }
        buffer.append(seconds);
        buffer.append('.');
        if (hundredths < 10) {
            buffer.append(0);
        }
        buffer.append(hundredths);
        return buffer.toString();
    }

    /**
     * Each call copies cars into an array one longer and also appends the car to objects, so it
     * gets updated, collided and projected.
     */
    private void addCar(CarObject car) {
        CarObject[] grown = new CarObject[cars.length + 1];
        System.arraycopy(cars, 0, grown, 0, cars.length);
        grown[cars.length] = car;
        cars = grown;
        objects[objectCount++] = car;
    }

    /**
     * Mode 2 draws at random from the round's list, mode 1 takes the round's fixed opponent, and
     * other modes draw from the level's list. Each call draws independently, so the same opponent
     * can come up more than once.
     */
    private static int pickOpponent(int levelIndex) {
        int opponent;
        if (raceMode == 2) {
            int pick = Engine.randomNonNegative(Device.triples[round].length);
            opponent = Device.triples[round][pick];
        } else if (raceMode == 1) {
            opponent = Device.smallZ[round];
        } else {
            int pick = Engine.randomNonNegative(Device.adjacency[levelIndex].length);
            opponent = Device.adjacency[levelIndex][pick];
        }
        return opponent;
    }

    /**
     * Probes a random index from 0 to remaining - 1. If that index is taken, the last index of the
     * range is tried, and then the range shrinks by one. It returns -1 only for an empty array.
     */
    public static int pickFreeSlot(boolean[] used) {
        int slot = -1;
        for (int remaining = used.length; remaining > 0; remaining--) {
            slot = Engine.randomNonNegative(remaining);
            if (!used[slot]) {
                break;
            }
            if (!used[remaining - 1]) {
                slot = remaining - 1;
                break;
            }
        }
        return slot;
    }

    /**
     * Sprites past the 60th are dropped without notice.
     */
    public final void addSprite(Sprite sprite) {
        if (spriteCount < 60) {
            sprites[spriteCount++] = sprite;
        }
    }

    // Picks the gear from the current velocity and sets the engine revs.
    public final void updateEngine() {
        // rpm is speed2 times the current gear's entry in sizes. Above maxRpm plus 5 percent, the
        // gear goes up one if a higher gear exists; otherwise the gear goes down one when the
        // lower gear would still stay under maxRpm. With maxRpm 1000 the upshift point is 1050,
        // and only one gear changes per call.
        rpm = ((BaseCarObject) playerCar).speed2 * ((BaseCarObject) playerCar).sizes[gear];
        if (rpm > maxRpm + maxRpm / 20) {
            if (gear < ((BaseCarObject) playerCar).sizes.length - 1) {
                gear++;
                rpm = ((BaseCarObject) playerCar).speed2 * ((BaseCarObject) playerCar).sizes[gear];
            }
        } else {
            int lowerRpm;
            if (gear >= 1 && (lowerRpm = ((BaseCarObject) playerCar).speed2
                    * ((BaseCarObject) playerCar).sizes[gear - 1]) < maxRpm) {
                rpm = lowerRpm;
                gear--;
            }
        }
        // During the start and until the launch ends, forward motion sets flag 0x1000, and
        // launchRev clears once rpm reaches 80 percent of maxRpm. rpm is then held at maxRpm,
        // except that a computed value of exactly maxRpm is replaced by a random one from 90
        // percent up.
        if (starting || launchRev) {
            if (((BaseCarObject) playerCar).speed2 > 0) {
                playerCar.stateFlags |= 0x1000;
                if (rpm >= maxRpm * 80 / 100) {
                    launchRev = false;
                }
            }
            if (rpm == maxRpm) {
                rpm = maxRpm * (Engine.randomNonNegative(5) + 90) / 100;
                return;
            }
            rpm = maxRpm;
        }
    }

    public final void updateSprites() {
        // Walks from the end so that removing an entry and shifting later ones down never skips a
        // sprite still to be updated. A sprite is removed once both finished and mirrored are set.
        for (int i = spriteCount - 1; i >= 0; i--) {
            Sprite sprite;
            (sprite = sprites[i]).update();
            if (sprite.finished && sprite.mirrored) {
                sprites[i] = null;
                for (int j = i; j < spriteCount; j++) {
                    // The last slot, index 59, has no successor and is cleared instead.
                    if (j == 59) {
                        sprites[j] = null;
                    } else {
                        sprites[j] = sprites[j + 1];
                    }
                }
                spriteCount--;
            }
        }
    }

    /**
     * Any failure to build the sprite returns null. A non-zero mode also builds scaled frames for
     * each of the sprite's images.
     */
    public static Sprite loadSprite(String name, int mode) {
        try {
            Sprite sprite = new Sprite(name, mode);
            if (mode != 0) {
                for (int i = 0; i < sprite.images.length; i++) {
                    sprite.images[i].buildScaledFrames(0);
                }
            }
            return sprite;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws a track map in a 34 pixel box centred on the player, covering 15 segments ahead of the
     * camera to 6 behind. The map is rotated with the camera, so the way ahead points up.
     */
    private void drawMinimap(Graphics graphics, int centerX, int centerY) {
        graphics.setClip(71, 13, 34, 34);
        int finishLeftX = -1;
        int finishLeftY = -1;
        int finishRightX = -1;
        int finishRightY = -1;
        int finishAngle = 0;
        int lastSegment = cameraSegment + 15;
        int firstSegment = cameraSegment - 6;
        // Point-to-point tracks clamp the range to 0 and trackLength - 2, while lapped tracks wrap
        // indices past either end.
        if ((Device.codeSet[level] & 0x10) == 0) {
            lastSegment = lastSegment >= trackLength - 2 ? trackLength - 2 : lastSegment;
            firstSegment = firstSegment < 0 ? 0 : firstSegment;
        }
        int prevLeftX = 0;
        int prevLeftY = 0;
        int prevRightX = 0;
        int prevRightY = 0;
        int next;
        if ((next = lastSegment + 1) >= trackLength) {
            next -= trackLength;
        }
        // Segments are walked from far to near, and each segment's side points are joined to the
        // previous segment's by a filled quad.
        for (int segment = lastSegment; segment >= firstSegment; segment--) {
            int index = segment;
            if (segment < 0) {
                index = trackLength + index;
            } else if (index >= trackLength) {
                index -= trackLength;
            }
            int pointX = trackPoints[index][0];
            int pointY = trackPoints[index][1];
            // The side points lie a third of trackWidths away from the centre point, offset by the
            // cos and sin of the angle that angleBetween gives toward the next segment.
            int halfWidth = trackWidths[index] / 3;
            int direction = angleBetween(trackPoints[next][0], trackPoints[next][1], pointX, pointY);
            int offsetX = halfWidth * cos(direction);
            int offsetY = halfWidth * sin(direction);
            int leftX = pointX - offsetX;
            int leftY = pointY - offsetY;
            int rightX = pointX + offsetX;
            int rightY = pointY + offsetY;
            // Points are made relative to the player, with y flipped, and rotated by the camera
            // angle the same way as the projection in update().
            int relLeftX = leftX - playerCar.posX;
            int relLeftY = playerCar.posY - leftY;
            int relRightX = rightX - playerCar.posX;
            int relRightY = playerCar.posY - rightY;
            int cosA = cos(cameraAngle);
            int sinA = sin(cameraAngle);
            int rotLeftX = relLeftX * cosA - relLeftY * sinA >> 10;
            int rotLeftY = relLeftX * sinA + relLeftY * cosA >> 10;
            int rotRightX = relRightX * cosA - relRightY * sinA >> 10;
            int rotRightY = relRightX * sinA + relRightY * cosA >> 10;
            // Track coordinates are shrunk by 16 and taken out of fixed point, centred on x 88, y
            // 35.
            int screenLeftX = (rotLeftX >> 4 >> 10) + 88;
            int screenLeftY = 35 - (rotLeftY >> 4 >> 10);
            int screenRightX = (rotRightX >> 4 >> 10) + 88;
            int screenRightY = 35 - (rotRightY >> 4 >> 10);
            if (segment != lastSegment) {
                graphics.setColor(16777215);
                Device.fillQuadTriangles(graphics, screenLeftX, screenLeftY, screenRightX, screenRightY, prevLeftX, prevLeftY,
                        prevRightX, prevRightY);
            }
            next = index;
            prevLeftX = screenLeftX;
            prevLeftY = screenLeftY;
            prevRightX = screenRightX;
            prevRightY = screenRightY;
            // Segment 0 holds the start line, so its side points and angle are kept and a strip is
            // drawn there after the track.
            if (index == 0 || index == 0) {
                finishLeftX = screenLeftX;
                finishLeftY = screenLeftY;
                finishRightX = screenRightX;
                finishRightY = screenRightY;
                finishAngle = direction - cameraAngle;
            }
        }
        // Other cars appear as dots only while running, active2 and within the same window of
        // segments, each shaded by its index.
        for (int i = 0; i < cars.length; i++) {
            CarObject car;
            if ((car = cars[i]) != playerCar && car.running && car.active2) {
                GameObject object = car;
                int windowStart;
                // The window wraps by trackLength - 1.
                if ((windowStart = cameraSegment - 6) < 0) {
                    windowStart += trackLength - 1;
                }
                int windowEnd;
                if ((windowEnd = cameraSegment + 15) >= trackLength - 1) {
                    windowEnd -= trackLength - 1;
                }
                int segment = object.trackIndex;
                // the visible window may wrap past the end of the track
                boolean visible = windowStart > windowEnd
                        ? !(segment < windowStart && segment > windowEnd)
                        : segment >= windowStart && segment <= windowEnd;
                if (visible) {
                    int dx = object.posX - playerCar.posX;
                    int dy = playerCar.posY - object.posY;
                    int rotX = dx * cos(cameraAngle) - dy * sin(cameraAngle) >> 10;
                    int rotY = dx * sin(cameraAngle) + dy * cos(cameraAngle) >> 10;
                    int dotX = (rotX / 16 >> 10) + 88;
                    int dotY = 35 - (rotY / 16 >> 10);
                    graphics.setColor(8421504 + i * 328965);
                    graphics.fillArc(dotX - 3, dotY - 3, 6, 6, 0, 360);
                }
            }
        }
        // The start line strip is 2 pixels deep, shifted from its edge along the rotated track
        // direction.
        if (finishLeftX != -1) {
            int shiftY = 2 * cos(finishAngle) >> 10;
            int shiftX = 2 * sin(finishAngle) >> 10;
            graphics.setColor(16711680);
            Device.fillQuadTriangles(graphics, finishLeftX + shiftX, finishLeftY - shiftY, finishRightX + shiftX,
                    finishRightY - shiftY, finishLeftX, finishLeftY, finishRightX, finishRightY);
        }
        graphics.setColor(16750618);
        Device.fillTriangle(graphics, 88, 31, 84, 39, 92, 39);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * A failed load leaves the images null, and paintSun checks for that before each use.
     */
    private static void loadSunImages() {
        try {
            (flareImage = new DeviceImage(65619)).buildScaledFrames(0);
            (sunImage = new DeviceImage(65618)).buildScaledFrames(0);
            return;
        } catch (Exception e) {
            return;
        }
    }

    // Draws the sun and its lens flares while the camera faces it.
    public final void paintSun(Graphics graphics) {
        if (sunImage == null) {
            return;
        }
        int angle;
        if ((angle = this.cameraAngle) >= 90 && angle < 270) {
            int span;
            // Between camera angles 90 and 269 the sun slides across the screen like the extra
            // background layer: at 90 its left edge is at x 240, and it moves left toward x 0.
            int offset = (angle - 90) * (((span = 240 + sunImage.regionWidth) << 10) / 180) >> 10;
            int right = span - offset;
            sunImage.draw(graphics, right - sunImage.regionWidth, 70 - sunImage.regionHeight);
            if (flareImage != null) {
                int sunX = right - (sunImage.regionWidth >> 1);
                int sunY = 70 - (sunImage.regionHeight >> 1);
                // Flares lie on the line from screen point 120,160 through the sun's centre, at
                // the flarePositions entries divided by 4096, and each is scaled by its flareSizes
                // entry.
                int dx = sunX - 120;
                int dy = sunY - 160;
                for (int i = 0; i < flarePositions.length; i++) {
                    int x = 120 + (dx * flarePositions[i] >> 12);
                    int y = 160 + (dy * flarePositions[i] >> 12);
                    flareImage.setProgress(flareSizes[i]);
                    flareImage.drawFrameAnchored(graphics, x, y, 3);
                }
            }
        }
    }

    public static void paintParticles(Graphics graphics, int x, int y, int width, int height) {
        Random random = new Random();
        // The first call only seeds 40 particles and draws nothing. nextInt() % 100 can be
        // negative, so start positions range from just above -width to just below width, and the
        // drift is -1, 0 or 1.
        if (!particlesReady) {
            for (int i = 0; i < 40; i++) {
                particleX[i] = random.nextInt() % 100 * width / 100;
                particleY[i] = random.nextInt() % 100 * height / 100;
                particleDrift[i] = random.nextInt() % 2;
                particleKind[i] = (byte) (random.nextInt() % 2);
            }
            particlesReady = true;
            return;
        }
        for (int i = 0; i < 40; i++) {
            particleX[i] += particleDrift[i];
            particleY[i] += 4;
            // Each frame a particle falls 4 pixels and drifts sideways, then wraps into the box.
            // Adding the size before the remainder keeps positions above -width non-negative, and
            // each particle gets a random colour.
            particleY[i] = (particleY[i] + height) % height;
            particleX[i] = (particleX[i] + width) % width;
            graphics.setColor(Engine.randomNonNegative(255), Engine.randomNonNegative(255), Engine.randomNonNegative(255));
            graphics.drawRect(x + particleX[i], y + particleY[i], 1, 1);
        }
    }

    /**
     * paint() runs the fade from fadeTimer 20 and puts the state back to 0 when it ends; the
     * reason is kept in fadeReason.
     */
    public final void startFade(int reason) {
        state = 4;
        fadeTimer = 20;
        this.fadeReason = reason;
    }
}
