/*
 * Runs one race. loadRace reads a track resource, spawns the player and opponent boats and calls
 * resetRace, which places them on the grid and starts the start-light countdown. Each frame,
 * update advances every actor, shifts the player's gears, ranks the racers, moves a chase camera
 * and projects visible actors into depth-sorted rows. render then draws the scene and a HUD with
 * lap time, gauge, minimap and a progress strip. An integer state drives the flow: 1 for the start
 * sequence, 0 while racing, 3 after endRace until the results menu, 2 waiting for the player's
 * first lap, and 4 for a shake started by startShake. Per-race settings are statics set before
 * loadRace, and geometry uses whole degrees with values scaled by 1024 from the sine table and
 * fixed-point helpers built in the constructor.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * update and render dereference trackScene, player, rowCounts and the HUD bitmaps, so loadRace
 * must run first. unload drops all of these again and sets the cache keys back to -1 so the next
 * loadRace reads the resource afresh.
 */
public class RaceScreen implements Screen
{

    /**
     * Gates drawing of the selected slot image in drawHud while racing.
     */
    public static boolean showMarkers = true;
    /**
     * Every actor that is updated, collision-tested and projected each frame; addRacer appends
     * boats here and objectCount is the number of entries in use.
     */
    private Actor objects[] = new Actor[200];
    private int objectCount;
    /**
     * Number of actors placed in each row of rowBuckets this frame; update zeroes all entries
     * before the projection pass refills them.
     */
    public byte rowCounts[];
    /**
     * Per-row actor lists ordered from farthest to nearest (largest depth first); a row index is
     * how many segments ahead of segmentIndex the actor is, minus one.
     */
    public Actor rowBuckets[][];
    public Boat player;
    public boolean resultPending;
    /**
     * The player is always added first, so index 0 is the player and the opponents follow in spawn
     * order; addRacer grows this array by one per boat.
     */
    private Boat racers[] = new Boat[0];
    /**
     * Distance to the boat directly ahead of the player when it is close enough, otherwise -1.
     */
    private int collisionIndex;
    /**
     * Offset added to the camera height: during the start it is derived from countdown, later it
     * moves by 256 per frame within -2048..2048.
     */
    public int cameraTilt;
    /**
     * Reused frame counter: the start sequence counts it down from 18 to -16, and after endRace it
     * counts down from 12 to 0 before the results open.
     */
    public int countdown;
    /**
     * True from resetRace until the start sequence ends; while it or failed is set, update
     * overrides the player's target speed.
     */
    public boolean starting;
    /**
     * While true, drawHud draws the start lights and update decrements countdown and plays the
     * start beeps.
     */
    private boolean flashing;
    public int state;
    /**
     * Displayed speed, computed each update as |velocity| * 200 / 16384.
     */
    private int speed;
    /**
     * Number of track points read from the level resource; segments index trackPoints, trackY,
     * trackWidth and trackTypes.
     */
    public int trackLength;
    public int trackPoints[][];
    public short trackY[];
    public short trackWidth[];
    public byte trackTypes[];
    public Effect backdrop;
    public Effect overlay;
    public Effect horizon;
    public Effect finishLine;
    public Effect particles[];
    public int particleCount;
    /**
     * -1 means nothing is loaded; loadRace compares these with the requested level and race type
     * to skip reloading.
     */
    private int loadedLevel = -1;
    private int loadedRaceType = -1;
    public static int gameMode;
    public static int levelIndex = 0;
    public static int raceType;
    public static int selectedCar = 0;
    /**
     * Set by loadRace to 3 on tracks with level flag 0x10 (except race type 0), otherwise 1.
     */
    public int lapCount = 0;
    private boolean freeSlots[];
    public static int trackId;
    private int loadedTrackId;
    private Boat leader;
    /**
     * Gear-change threshold: player engine power times the top gear ratio, computed once in
     * loadRace.
     */
    private int speedThreshold;
    /**
     * Player velocity multiplied by the current gear's ratio, compared against speedThreshold to
     * pick gears.
     */
    private int targetSpeed;
    private int penalty;
    /**
     * Set by resetRace; update clears it once the player is moving and targetSpeed reaches 80% of
     * speedThreshold.
     */
    private boolean failed;
    /**
     * Index into the player's gearRatios; the HUD shows it plus one.
     */
    private int gear;
    /**
     * finishPosition, reward, bestTime and averageSpeed are written by endRace for the results
     * screen.
     */
    public static int finishPosition;
    public static int reward;
    public static int bestTime;
    /**
     * Highest displayed speed sampled during state 0.
     */
    private static int maxSpeed;
    public static int averageSpeed;
    /**
     * speedSum and sampleCount accumulate one sample per racing frame; endRace divides them to get
     * averageSpeed.
     */
    private int speedSum;
    private int sampleCount;
    /**
     * Decremented, never below zero, each time onFinishLine unlocks a reward.
     */
    public static int credits = 9;
    /**
     * Created in loadRace and released in unload.
     */
    static TrackScene trackScene;
    /**
     * Most recently constructed screen; update reaches the player, particles and camera through
     * it.
     */
    static RaceScreen instance;
    private static Bitmap leftButton;
    private static Bitmap rightButton;
    private static Bitmap centerButton;
    private static Bitmap gaugeImage;
    private static int sequence = 0;
    /**
     * [0] and [1] hold the leader's race time when its marker reached the lower and upper progress
     * ticks; [2] holds the player's difference shown in the banner.
     */
    private static int splitTimes[] =
    {
        0, 0, 0
    };
    /**
     * Frames left to show the split banner; set to 30 and decremented on each draw of the player's
     * marker.
     */
    private static int bannerTimer;
    /**
     * 0 before the player passes the lower tick, 1 after it, 2 after the upper tick.
     */
    private static int splitState;
    /**
     * Last accepted y of the player's progress marker; resetRace starts it at 173, the bottom of
     * the strip.
     */
    private int lastHeight;
    /**
     * Index into slotImages drawn while racing, or -1 for none.
     */
    static int selectedSlot;
    /**
     * Slot shown last frame, so the slot sound plays only when the selection changes.
     */
    private static int lastSlot;
    private static Bitmap slotImages[];
    public int cameraX;
    public int cameraY;
    public int cameraZ;
    public int cameraTarget;
    public int cameraHeading;
    /**
     * The player's segment minus one, wrapped; the minimap and projection measure distances from
     * it.
     */
    public int segmentIndex;
    public int previousSegment = -1;
    public int frame;
    /**
     * Per-theme pixel shift of the horizon line, indexed by themeIndex.
     */
    private static byte horizonOffsets[] =
    {
        5, 0, 0, 0, 0, 0
    };
    private Bitmap backgroundTop;
    private Bitmap backgroundMid;
    private Bitmap backgroundBottom;
    public static int themeIndex;
    /**
     * Horizontal offsets of the four lamps inside the start-light panel.
     */
    private static int startLightOffsets[] =
    {
        9, 28, 47, 66
    };
    private static Bitmap startLights;
    /**
     * Entries 0..2 colour the three edge lines above and below the panel; entry 3 fills the panel.
     */
    private static int lightColors[] =
    {
        0, 6446429, 7696496, 4012602
    };
    /**
     * Ring colours, outermost first, for unlit lamps; flashColors and crashColors are the lit and
     * final colour sets.
     */
    private static int barColors[] =
    {
        1775640, 3748916, 6446429
    };
    private static int flashColors[] =
    {
        11469571, 12850196, 16724787
    };
    private static int crashColors[] =
    {
        3773192, 4434698, 7733033
    };
    public byte rowData[][];
    public int rowValues[][];
    public int segmentCurves[];
    public int segmentHeights[];
    public int segmentWidths[];
    public int segmentAngles[];
    public int segmentColors[];
    public int segmentFlags[];
    /**
     * 360 entries, one per degree, with sine scaled by 1024.
     */
    private static short sineTable[];
    /**
     * 20x20 degree values read by angleBetween.
     */
    private static byte angleTable[];
    /**
     * Current fixed-point precision and derived constants, all rewritten together by setPrecision.
     */
    private static int fixedBits = 0;
    private static int fixedMask = 0;
    private static int scaleFactor;
    private static int decimalScale;
    private static int fixedOne;
    private static int fixedPi;
    private static int fixedCoeffA;
    private static int fixedCoeffB;
    private static int fixedCoeffC;
    private static int fixedHalfPi;
    /**
     * Held with 16 fractional bits; setPrecision shifts them down into scaledSeries for the
     * current precision.
     */
    private static final int seriesCoeffs[] =
    {
        43690, 26214, 18724, 14563, 11916, 10036, 9698
    };
    private static int scaledSeries[];
    private static final int polyCoeffs[] =
    {
        10922, -182, 4
    };
    private static int scaledPoly[];
    /**
     * Seconds-like counter for race type 0, decremented every second frame and extended at each
     * checkpoint.
     */
    private static int timeLeft;
    /**
     * Number of checkpoints already passed in race type 0; at most 4.
     */
    private static int checkpointIndex;
    public static int stageIndex;
    /**
     * Whether the last endRace was a loss; chooses the result text and the ending path.
     */
    public static boolean failedFlag;
    /**
     * Positions of the sun flares along the line from the screen centre to the sun, in units of
     * 1/4096: 4096 would sit on the sun, negative values on the far side.
     */
    private static int sparkleOffsets[] =
    {
        3768, 2867, 2048, 819, -819, -2457, -3276
    };
    /**
     * Scale passed to setScale for each flare, paired with sparkleOffsets by index.
     */
    private static int sparkleSizes[] =
    {
        1024, 512, 2048, 512, 1024, 256, 512
    };
    private static Bitmap sparkleImage;
    private static Bitmap pointerImage;
    /**
     * Only the first 40 entries of these confetti arrays are used.
     */
    private static int particleX[] = new int[100];
    private static int particleY[] = new int[100];
    private static int particleDX[] = new int[100];
    private static byte particleSpin[] = new byte[100];
    /**
     * The first drawConfetti call only seeds positions and sets this.
     */
    private static boolean particlesReady = false;
    /**
     * Set to 20 by startShake and decremented on each render while state is 4.
     */
    private int shakeAmount;
    private int pendingAction;

    static
    {
        int palette[][] =
        {
            {
                5065546, 5065546, 8605504
            }, {
                11314568, 11314568, 16703660
            }, {
                11763014, 11763014, 8412471
            }, {
                7174778, 7174778, 7174778
            }, {
                6187353, 6187353, 6187353
            }, {
                10582353, 10582353, 8412471
            }
        };
        // The scaled arrays must exist before setPrecision writes into them.
        scaledSeries = new int[seriesCoeffs.length];
        scaledPoly = new int[polyCoeffs.length];
        // Ends as 10 to the fourth power, i.e. 10000.
        decimalScale = 1;
        for(int i = 0; i < 4; i++)
            decimalScale *= 10;

        // Starts at 13 fractional bits; the constructor's initAngleTable switches to 10 bits and
        // leaves that in effect for every later fixed-point call.
        setPrecision(13);
    }

    /**
     * Builds both lookup tables before anything calls sinFixed or angleBetween, then registers
     * this screen as the shared instance and as the actors' back-reference.
     */
    public RaceScreen(Chrome gamemidlet)
    {
        initSineTable();
        initAngleTable();
        instance = this;
        Actor.raceScreen = this;
    }


    /**
     * Clears the screen, clips to the 176x173 play area below the top bar, draws the scene and
     * then the HUD over it.
     */
    public final void render(Graphics g)
    {
        Chrome.clear(g, 0);
        g.setClip(0, 27, 176, 173);
        trackScene.render(g);
        drawHud(g);
        // In state 4 the shake counts down once per render and racing resumes when it drops below
        // -20, i.e. on the 41st render after startShake sets it to 20.
        if(state == 4)
        {
            Math.abs(shakeAmount * 10);
            shakeAmount--;
            if(shakeAmount != 0 && shakeAmount < -20)
                state = 0;
        }
    }

    /**
     * The top bar holds the lap time, lap counter and minimap. The gauge sits at the right, and
     * the bottom bar shows speed and stage. The left strip shows race progress, or the time left
     * for race type 0. Slot image, start lights and result text are drawn last on top.
     */
    public final void drawHud(Graphics g)
    {
        int x = 3;
        g.setClip(0, 0, 176, 220);
        g.setColor(0xffffff);
        g.drawRect(1, 1, 173, 24);
        leftButton.drawAnchored(g, 3, 13, 6);
        rightButton.drawAnchored(g, 173, 13, 10);
        // raceTime counts quarter seconds, so *1000/4 gives milliseconds; for example 250 ticks
        // become 62500 ms, shown as "1:02.50".
        TextRenderer.drawString(x, g, new StringBuffer().append("").append(formatLapTime((player.raceTime * 1000) / 4, true, false)).toString(), 30, 14, 6);
        String s = "-/-";
        // The lap counter appears only on lap tracks; the lap is capped at lapCount and lap 0
        // shows "-", so lap 4 of 3 reads "3/3".
        if((DataTables.levelFlags[levelIndex] & 0x10) != 0)
        {
            int i = Math.min(player.lap, lapCount);
            s = new StringBuffer().append(i != 0 ? String.valueOf(i) : "-").append("/").append(lapCount).toString();
        }
        TextRenderer.drawString(x, g, s, 146, 14, 6);
        centerButton.drawAnchored(g, 88, 25, 3);
        drawMinimap(g, 88, 25);
        s = "";
        // Forward shows gear+1 (a negative gear shows 1), reverse shows "R", standing still shows
        // "0".
        if(player.velocity > 0)
            s = new StringBuffer().append(s).append(gear <  0 ? 1 : gear + 1).toString();
        else
        if(player.velocity < 0)
            s = "R";
        else
            s = new StringBuffer().append(s).append(0).toString();
        gaugeImage.drawAnchored(g, 156, 136 + 46, 3);
        TextRenderer.drawString(x, g, s, 156 + 12, 179, 24);
        // The needle sweeps 225 degrees from zero to topSpeed; at half of topSpeed it points 112
        // degrees round.
        int j = speed * 225 / player.topSpeed;
        Graphics graphics = g;
        // The needle is 10 pixels long from the hub at (156,182); angle 0 points straight down and
        // growing angles swing it toward the left.
        int k = 156 - ((sinFixed(j) * 10) >> 10);
        int l = 136 + 46 + ((cosFixed(j) * 10) >> 10);
        g.setColor(0xff0000);
        graphics.drawLine(156, 136 + 46, k, l);
        Graphics g2 = g;
        RaceScreen screen = this;
        g2.setColor(0xffffff);
        // Outline and two slanted tabs of the bottom bar; the right tab holds the speed text.
        g2.drawLine(1, 201, 174, 201);
        g2.drawLine(1, 218, 174, 218);
        g2.drawLine(1, 201, 1, 218);
        g2.drawLine(174, 201, 174, 218);
        g2.setColor(3419172);
        g2.fillRect(3, 203, 48, 14);
        DataTables.fillTriangle(g2, 51, 203, 51, 217, 65, 203);
        g2.drawLine(66, 203, 53, 216);
        g2.setColor(9580326);
        g2.fillRect(126, 203, 48, 14);
        DataTables.fillTriangle(g2, 126, 203, 112, 217, 126, 217);
        g2.drawLine(124, 203, 111, 216);
        x = 146;
        TextRenderer.drawString(3, g2, new StringBuffer().append("").append(screen.speed).append(Chrome.texts[117]).toString(), x, 206, 17);
        if(gameMode == 3)
            TextRenderer.drawString(2, g2, new StringBuffer().append(Chrome.texts[71]).append(stageIndex + 1).toString(), DataTables.centerX, 206, 17);
        if(screen.state == 0)
            Chrome.drawPauseHint(g2, 20);
        // Race type 0 shows the remaining time instead of the progress strip.
        if(raceType == 0)
            TextRenderer.drawString(0, g, new StringBuffer().append("").append(timeLeft).toString(), 10, 34, 20);
        else
        {
            // Progress strip at x=10 from y=44 (goal) to y=173 (start): grey above the player's
            // marker and red below it once the player has a lap.
            int i1 = carScreenY(player);
            g.setColor(0xc0c0c0);
            if(i1 > 44)
                g.drawLine(10, 44, 10, i1);
            g.setColor(0xef0000);
            if(i1 <= 173 && player.lap > 0)
                g.drawLine(10, i1, 10, 173);
            // Four tick marks at y 44, 87, 130 and 173, turning red once the player's marker has
            // reached them; the split logic in update compares against 87 and 130.
            for(int j1 = 0; j1 < 4; j1++)
            {
                if(i1 <= 44 + j1 * 43 && player.lap > 0)
                    g.setColor(0xef0000);
                else
                    g.setColor(0xc0c0c0);
                g.drawLine(11, 44 + j1 * 43, 13, 44 + j1 * 43);
            }

            drawMarker(g, i1, 0);
            // Counts racers still in the race; in race type 2 each eliminated opponent is
            // subtracted.
            int k1 = racers.length;
            if(raceType == 1)
                drawMarker(g, carScreenY(racers[1]), 1);
            else
            if(raceType == 2)
            {
                for(int l1 = 0; l1 < 3; l1++)
                    if(!racers[l1 + 1].racing)
                        k1--;

            }
            // Position goes in the bottom bar on lap tracks; elsewhere it appears beside the strip
            // only after the finish.
            if((DataTables.levelFlags[levelIndex] & 0x10) != 0)
                TextRenderer.drawString(3, g, new StringBuffer().append(Chrome.texts[87]).append(player.position).append("/").append(k1).toString(), 30, 206, 17);
            else
            if(state == 3)
                TextRenderer.drawString(3, g, new StringBuffer().append(Chrome.texts[87]).append(player.position).append("/").append(k1).toString(), 22, 44, 36);
        }
        if(state == 0)
        {
            Graphics g1 = g;
            // The sound plays only when the slot changes and only for slots 0..3, alternating
            // sounds 12 and 13 by parity.
            if(showMarkers && selectedSlot != -1)
            {
                slotImages[selectedSlot].drawAnchored(g1, 88, 70, 17);
                if(lastSlot != selectedSlot && selectedSlot <= 3)
                    DataTables.playSound(3, 12 + selectedSlot % 2);
            }
            lastSlot = selectedSlot;
        }
        if(flashing)
            drawStartLights(g, 0);
        // Result text waits until the fade reaches 100; gameMode 3 shows a win or fail line, other
        // modes a header plus a line picked by finishPosition.
        if(state == 3 && Chrome.fadeLevel == 100)
        {
            if(gameMode == 3)
                if(failedFlag)
                    TextRenderer.drawText(0, g, 73, DataTables.centerX, DataTables.centerY, 3);
                else
                    TextRenderer.drawText(0, g, 72, DataTables.centerX, DataTables.centerY, 3);
            else
            {
                TextRenderer.drawText(0, g, 92, DataTables.centerX, DataTables.centerY - TextRenderer.lineHeights[0], 3);
                TextRenderer.drawText(0, g, 92 + finishPosition, DataTables.centerX, DataTables.centerY, 3);
            }
        }
    }

    /**
     * Mode 0 draws the player's red arrow at x 16..20 plus the split banner; any other mode draws
     * a small rival arrow at x 3..6.
     */
    private void drawMarker(Graphics g, int y, int i)
    {
        if(i == 0)
        {
            g.setColor(0xef0000);
            g.drawLine(16, y, 20, y - 4);
            g.drawLine(17, y, 20, (y - 4) + 1);
            g.drawLine(18, y, 20, (y - 4) + 2);
            g.drawLine(18, y, 20, (y + 4) - 2);
            g.drawLine(17, y, 20, (y + 4) - 1);
            g.drawLine(16, y, 20, y + 4);
            // A negative split means the player is ahead and is shown without a sign; a positive
            // one gets "+". Off lap tracks the position line goes first.
            if(bannerTimer > 0)
            {
                int x = 22;
                if((DataTables.levelFlags[levelIndex] & 0x10) == 0)
                {
                    TextRenderer.drawString(3, g, new StringBuffer().append(Chrome.texts[87]).append(player.position).append("/").append(racers.length).toString(), x, y, 36);
                    if(splitTimes[2] < 0)
                        TextRenderer.drawString(3, g, formatLapTime((-splitTimes[2] * 1000) / 4, true, false), x, y, 20);
                    else
                        TextRenderer.drawString(3, g, new StringBuffer().append("+").append(formatLapTime((splitTimes[2] * 1000) / 4, true, false)).toString(), x, y, 20);
                } else
                if(splitTimes[2] < 0)
                    TextRenderer.drawString(3, g, formatLapTime((-splitTimes[2] * 1000) / 4, true, false), x, y, 6);
                else
                    TextRenderer.drawString(3, g, new StringBuffer().append("+").append(formatLapTime((splitTimes[2] * 1000) / 4, true, false)).toString(), x, y, 6);
                bannerTimer--;
            }
        } else
        {
            g.setColor(0xf7b1);
            g.drawLine(6, y, 3, y - 3);
            g.drawLine(5, y, 3, (y - 3) + 1);
            g.drawLine(5, y, 3, (y + 3) - 1);
            g.drawLine(6, y, 3, y + 3);
        }
    }

    /**
     * Maps a boat's progress to a y on the strip between 44 and 173. Off lap tracks, progress is
     * the segment over the whole track: with trackLength 100 and segment 50, y = 44 + 129*505/1000
     * = 109. On lap tracks each lap gets 129/lapCount pixels, so lap 1 of 3 at segment 50 gives 44
     * + 86 + 43*505/1000 = 151. A boat with lap 0 sits at 173. For the player only an upward move
     * of at most 4 pixels is accepted, so a rival's value can jump where the player's cannot.
     */
    private int carScreenY(Boat boat)
    {
        int y;
        if((DataTables.levelFlags[levelIndex] & 0x10) == 0)
        {
            y = 44 + (129 * ((((trackLength - boat.segment) * 10) + 5)) / (trackLength * 10));
        } else
        {
            if(boat.lap > 0)
                y = 44 + ((lapCount - boat.lap) * 129) / lapCount + 129 / lapCount * ((((trackLength - boat.segment) * 10) + 5)) / (trackLength * 10);
            else
                y = 44 + 129;
        }
        int result = Math.max(y, 44);
        if(boat == player)
        {
            // the player's marker only moves up, by at most 4 pixels per frame
            if(result <= lastHeight && lastHeight - result <= 4)
                lastHeight = result;
            else
                result = lastHeight;
        }
        return result;
    }

    /**
     * One frame of race logic: effects and actors advance, then gears, positions, collisions,
     * camera and projection. The countdown and state transitions follow, then the end-of-race
     * checks for the current race type. Returns early once the results or ending screen is opened.
     */
    public final void update()
    {
        // Rows are rebuilt from scratch by the projection pass below.
        for(int i = 0; i < rowCounts.length; i++)
            rowCounts[i] = 0;

        Scene scene = trackScene;
        // Walks backwards so removing entry i and shifting the later ones left never skips an
        // entry not yet visited; slot 59, the last of 60, is nulled instead of copied from beyond
        // the array.
        for(int i = instance.particleCount - 1; i >= 0; i--)
        {
            Effect effect = instance.particles[i];
            effect.update();
            if(effect.finished && effect.detached)
            {
                instance.particles[i] = null;
                for(int j = i; j < instance.particleCount; j++)
                    if(j == 59)
                        instance.particles[j] = null;
                    else
                        instance.particles[j] = instance.particles[j + 1];

                instance.particleCount--;
            }
        }

        // Scene effects are updated newest index first; null slots are skipped.
        for(int i = scene.effects.length - 1; i > -1; i--)
            if(scene.effects[i] != null)
                scene.effects[i].update();

        // Actors move before the gearbox reads the player's new velocity.
        for(int i = 0; i < objectCount; i++)
            objects[i].update();

        // automatic gear shifting
        instance.targetSpeed = instance.player.velocity * ((Vehicle) instance.player).gearRatios[instance.gear];
        // Upshift needs targetSpeed above the threshold by more than 5%, e.g. above 2100 for a
        // threshold of 2000, and a higher gear to exist. Downshift happens only when the next
        // lower gear would still be under the threshold. The gap between the two tests keeps gears
        // from toggling every frame.
        if(instance.targetSpeed > instance.speedThreshold + instance.speedThreshold / 20)
        {
            if(instance.gear < ((Vehicle) instance.player).gearRatios.length - 1)
            {
                instance.gear++;
                instance.targetSpeed = instance.player.velocity * ((Vehicle) instance.player).gearRatios[instance.gear];
            }
        } else
        {
            int lower;
            if(instance.gear >= 1 && (lower = instance.player.velocity * ((Vehicle) instance.player).gearRatios[instance.gear - 1]) < instance.speedThreshold)
            {
                instance.targetSpeed = lower;
                instance.gear--;
            }
        }
        // During the start, or until failed clears, the player gets flag 0x1000 once moving.
        // targetSpeed alternates between the threshold and 90 plus Chrome.random(5) percent of it.
        // The 80% test reads the value computed above, before this override.
        if(instance.starting || instance.failed)
        {
            if(instance.player.velocity > 0)
            {
                instance.player.flags |= 0x1000;
                if(instance.targetSpeed >= (instance.speedThreshold * 80) / 100)
                    instance.failed = false;
            }
            if(instance.targetSpeed == instance.speedThreshold)
                instance.targetSpeed = (instance.speedThreshold * (Chrome.random(5) + 90)) / 100;
            else
                instance.targetSpeed = instance.speedThreshold;
        }

        // race positions: more laps, then further segment, then distance within the segment
        if(state != 3)
        {
            // Skipped after the finish so final positions stay frozen. A racer counts as behind
            // when another has more laps, or the same lap and a higher segment, or the same
            // segment and a smaller segmentDistance. Exact ties count neither way, so both boats
            // share a position.
            for(int i = 0; i < racers.length; i++)
            {
                Boat boat = racers[i];
                boat.position = 1;
                for(int j = 0; j < racers.length; j++)
                {
                    if(i == j)
                        continue;
                    Boat other = racers[j];
                    if(other.lap > boat.lap || other.lap == boat.lap && (other.segment > boat.segment || other.segment == boat.segment && other.segmentDistance < boat.segmentDistance))
                        boat.position++;
                }
            }
        }

        // Looks for the boat exactly one place ahead, in the same or next segment and laterally
        // within the player's width. dx*(dx>>10) keeps the squared distance at 10 fractional bits
        // for fixedSqrt, so 49152 is a range of 48 units.
        int distance = -1;
        for(int i = 0; i < racers.length; i++)
        {
            Boat boat = racers[i];
            if(boat != player && boat.position == player.position - 1 && (boat.segment == player.segment || boat.segment == Actor.nextSegment(player.segment)) && Math.abs(boat.lateral - player.lateral) <= player.width)
            {
                int dx = player.worldX - boat.worldX;
                int dz = player.worldZ - boat.worldZ;
                int d;
                if((d = fixedSqrt(dx * (dx >> 10) + dz * (dz >> 10))) <= 49152)
                {
                    distance = d;
                    break;
                }
            }
        }

        // Stays -1 when no close boat was found; otherwise flag 0x200 is set on the player.
        collisionIndex = distance;
        if(collisionIndex != -1)
            player.flags |= 0x200;
        // Each pair of active, enabled racers collides once (j starts at i+1), and every active
        // non-boat object is tested against each such racer.
        for(int i = 0; i < racers.length; i++)
        {
            Boat boat = racers[i];
            if(((Actor) boat).active && boat.enabled)
            {
                for(int j = i + 1; j < racers.length; j++)
                {
                    Boat other = racers[j];
                    if(((Actor) other).active && other.enabled)
                        boat.collideWith(other);
                }

                for(int j = 0; j < objectCount; j++)
                {
                    Actor actor = objects[j];
                    if(!(actor instanceof Boat) && actor.active)
                        actor.collideWith(boat);
                }

            }
        }

        // chase camera behind the player
        Boat target = instance.player;
        // segmentIndex trails the player by one segment; segment 0 wraps to trackLength-2, the
        // same wrap the projection uses.
        int points[][] = instance.trackPoints;
        instance.previousSegment = instance.segmentIndex;
        instance.segmentIndex = target.segment - 1;
        if(instance.segmentIndex < 0)
            instance.segmentIndex += points.length - 1;
        instance.cameraHeading = target.heading;
        // Maps headings from -360 upward into 0..359 for the lookup tables.
        instance.cameraHeading = (instance.cameraHeading + 360) % 360;
        // The camera sits 36 units behind the player along its heading (the tables are scaled by
        // 1024) and 15 units (15360) above its elevation.
        int camX = target.worldX - 36 * sinFixed(instance.cameraHeading);
        int camY = target.elevation + 15360;
        int camZ = target.worldZ + 36 * cosFixed(instance.cameraHeading);
        // During the start the tilt is (countdown-4)<<10, so from countdown 18 the camera starts
        // 14336 higher and sinks to the normal height by countdown 4.
        if(instance.state == 1)
        {
            instance.cameraTilt = instance.countdown - 4 << 10;
            if(instance.cameraTilt < 0)
                instance.cameraTilt = 0;
        } else
        if(instance.cameraTarget < camY)
        {
            // A rising camera tilts down and a falling one tilts up, 256 per frame within ±2048;
            // on level ground the tilt relaxes by 256 toward zero.
            instance.cameraTilt -= 256;
            if(instance.cameraTilt < -2048)
                instance.cameraTilt = -2048;
        } else
        if(instance.cameraTarget > camY)
        {
            instance.cameraTilt += 256;
            if(instance.cameraTilt > 2048)
                instance.cameraTilt = 2048;
        } else
        if(instance.cameraTilt > 0)
            instance.cameraTilt -= 256;
        else
        if(instance.cameraTilt < 0)
            instance.cameraTilt += 256;
        // cameraTarget keeps the untilted height for the next frame's comparison, while cameraY
        // includes the tilt.
        instance.cameraTarget = camY;
        instance.cameraX = camX;
        instance.cameraZ = camZ;
        instance.cameraY = camY + instance.cameraTilt;

        // project visible objects and sort them into depth-ordered rows
        for(int i = 0; i < objectCount; i++)
        {
            Actor actor = objects[i];
            // Only actors in the 8 segments starting at segmentIndex are projected. The first test
            // covers wrap-around: with trackLength 100 and segmentIndex 95, an actor at segment 2
            // gives 2 + 99 - 95 = 6 and is visible.
            if(actor.segment + (Actor.raceScreen.trackLength - 1 - Actor.raceScreen.segmentIndex) < 8 || actor.segment < Actor.raceScreen.segmentIndex + 8 && actor.segment >= Actor.raceScreen.segmentIndex)
            {
                int dx = actor.worldX - Actor.raceScreen.cameraX;
                int dz = Actor.raceScreen.cameraZ - actor.worldZ;
                // sx is the sideways offset in camera space and depth the distance along the view
                // direction.
                int sx = dx * cosFixed(Actor.raceScreen.cameraHeading) - dz * sinFixed(Actor.raceScreen.cameraHeading) >> 10;
                if(actor == Actor.raceScreen.player)
                {
                    // The player is pinned at depth 36864, the 36-unit camera distance, so its
                    // sprite stays put; others are held at 1024 or more so the divide never sees
                    // zero or a point behind the camera.
                    actor.depth = 36864;
                } else
                {
                    actor.depth = dx * sinFixed(Actor.raceScreen.cameraHeading) + dz * cosFixed(Actor.raceScreen.cameraHeading) >> 10;
                    if(actor.depth < 1024)
                        actor.depth = 1024;
                }
                int dy = Actor.raceScreen.cameraY - actor.worldY;
                // Perspective projection onto a 176-wide screen centred at (88,111), with
                // horizontal factor 131 and vertical factor 179.
                actor.screenX = (sx * 131) / actor.depth + 88;
                actor.screenY = (dy * 179) / actor.depth + 111;
                int row;
                // Row = segments ahead minus one, wrapped and clamped at 0, so the visibility test
                // above limits it to 0..6.
                if((row = actor.segment - Actor.raceScreen.segmentIndex) < 0)
                    row += Actor.raceScreen.trackLength - 1;
                if(--row < 0)
                    row = 0;
                RaceScreen owner = Actor.raceScreen;
                byte count = owner.rowCounts[row];
                int slot;
                // Insertion sort: the actor goes before the first entry nearer than itself,
                // keeping each row farthest first for drawing.
                for(slot = 0; slot < count; slot++)
                    if(actor.depth > owner.rowBuckets[row][slot].depth)
                        break;

                if(slot < count)
                {
                    System.arraycopy(owner.rowBuckets[row], slot, owner.rowBuckets[row], slot + 1, count - slot);
                    owner.rowBuckets[row][slot] = actor;
                    owner.rowCounts[row]++;
                } else
                {
                    owner.rowBuckets[row][owner.rowCounts[row]++] = actor;
                }
                // Called after screenX, screenY and depth are final.
                actor.updateProjection();
            }
        }

        // Beeps sound when countdown is 0, -4 and -8 (sound 2) and -12 (sound 3); the lights stop
        // when the decrement reaches -16.
        if(flashing)
        {
            if(countdown % 4 == 0)
            {
                if(countdown == -12)
                    DataTables.playSound(3, 3);
                else
                if(countdown < 1)
                    DataTables.playSound(3, 2);
            }
            if(--countdown <= -16)
                flashing = false;
        }
        // At countdown 3, or on key 16 while still above 2, the camera sweep is cut short by
        // zeroing the tilt and jumping to 2; racing starts on the frame countdown reaches -16.
        if(state == 1)
        {
            if(countdown == 3 || Chrome.isKeyPressed(16))
            {
                cameraTilt = 0;
                if(countdown > 2)
                    countdown = 2;
            }
            if(countdown == -16)
            {
                starting = false;
                state = 0;
            }
        } else
        if(state == 2)
        {
            if(player.lap > 0)
            {
                resultPending = false;
                state = 0;
            }
        } else
        if(state == 3 && --countdown == 0)
        {
            if(gameMode == 0 && levelIndex == DataTables.cups[DataTables.cups.length - 1][0] && !failedFlag)
            {
                instance.unload();
                Menu.prepareEnding();
                Menu.open(0, 1, 1, 6);
                Menu.switchTo(400);
                return;
            }
            Menu.showResults();
            Menu.switchTo(300);
            return;
        }
        // Example: velocity 8192 gives 8192*200/16384 = 100.
        speed = Math.abs((player.velocity * 200) / 16384);
        if(state == 0)
        {
            // Duel: progress is lap*trackLength+segment. When the player leads, only its own
            // finish ends the race, as a win; otherwise, including ties, the rival's finish ends
            // it as a loss.
            if(raceType == 1)
            {
                Boat rival = racers[1];
                if(player.lap * trackLength + player.segment > rival.lap * trackLength + rival.segment)
                {
                    if(player.lap > lapCount)
                        endRace(false);
                } else
                if(rival.lap > lapCount)
                    endRace(true);
            } else
            if(raceType == 2)
            {
                if(player.lap > 0 && player.lap <= lapCount)
                {
                    // Elimination. last is the worst-placed boat still racing, starting from the
                    // player. runnerUp ends as the worst-placed racer other than last. last is
                    // knocked out when runnerUp is a full lap ahead, or on the same lap once
                    // remaining + last.lap exceeds racers.length + 1. With four racers that
                    // happens at lap 2, and with three left at lap 3, one per lap. Knocking out
                    // the player loses the race.
                    Boat last = racers[0];
                    Vehicle runnerUp = racers[0];
                    int remaining = racers.length;
                    for(int i = 0; i < 3; i++)
                    {
                        Boat boat = racers[i + 1];
                        if(!boat.racing)
                            remaining--;
                        else
                        if(boat.position > last.position)
                            last = boat;
                    }

                    for(int i = 0; i < 3; i++)
                    {
                        Vehicle vehicle = racers[i + 1];
                        if(vehicle.racing && vehicle != last)
                        {
                            if(last == runnerUp)
                                runnerUp = vehicle;
                            if(vehicle.position > runnerUp.position)
                                runnerUp = vehicle;
                        }
                    }

                    // the last boat is eliminated once it falls a lap behind
                    if(runnerUp.lap > last.lap)
                    {
                        if(last == player)
                        {
                            endRace(true);
                        } else
                        {
                            last.racing = false;
                            ((Actor) last).active = false;
                        }
                    } else
                    if(runnerUp.lap == last.lap && remaining + last.lap > racers.length + 1)
                    {
                        if(last == player)
                        {
                            endRace(true);
                        } else
                        {
                            last.racing = false;
                            ((Actor) last).active = false;
                        }
                    }
                } else
                if(player.lap == 0)
                {
                    // Before the player's first lap crossing, the race is lost if every opponent
                    // is already on lap 2 or later.
                    boolean allAhead = true;
                    for(int i = 0; i < 3; i++)
                    {
                        if(racers[i + 1].lap < 2)
                        {
                            allAhead = false;
                            break;
                        }
                    }

                    if(allAhead)
                        endRace(true);
                }
            } else
            if(raceType == 0)
            {
                // Time runs down every second frame and zero loses. Each checkpoint segment passed
                // adds the next checkpointTimes entry, so each stage row is read at indices 0..4.
                if(timeLeft > 0 && (Chrome.frameCount & 1) == 0)
                    timeLeft--;
                if(timeLeft <= 0)
                    endRace(true);
                else
                if(checkpointIndex < 4 && player.segment == DataTables.checkpointSegments[stageIndex][checkpointIndex])
                {
                    checkpointIndex++;
                    timeLeft += DataTables.checkpointTimes[stageIndex][checkpointIndex];
                    DataTables.playSound(3, 5);
                }
            } else
            if(bannerTimer <= 0)
            {
                // Records the leader's race time when its marker sits exactly on the tick at y 87
                // or 130; only the first four racers are checked.
                for(int i = 0; i < 4; i++)
                {
                    Boat boat = racers[i];
                    if(boat.position != 1)
                        continue;
                    int y;
                    if((y = carScreenY(boat)) == 87)
                        splitTimes[1] = boat.raceTime;
                    else
                    if(y == 130)
                        splitTimes[0] = boat.raceTime;
                    break;
                }

                int y = carScreenY(player);
                // When the player's marker reaches the same tick, the difference from the leader's
                // time is shown for 30 frames and splitState advances so each tick fires once.
                if(splitState == 1 && y == 87)
                {
                    splitTimes[2] = player.raceTime - splitTimes[1];
                    bannerTimer = 30;
                    splitState = 2;
                } else
                if(splitState == 0 && y == 130)
                {
                    splitTimes[2] = player.raceTime - splitTimes[0];
                    bannerTimer = 30;
                    splitState = 1;
                }
                // A zero difference becomes the negated race time, which drawMarker shows without
                // a plus sign.
                if(splitTimes[2] == 0)
                    splitTimes[2] = -player.raceTime;
            }
            // Speed statistics are sampled only while racing.
            if(speed > maxSpeed)
                maxSpeed = speed;
            speedSum += speed;
            sampleCount++;
            // Duels finish in their own branch. Off lap tracks, reaching segment trackLength-2
            // finishes and a negative segment starts a shake. On lap tracks the finish comes after
            // lapCount laps.
            if(lapCount > 0 && raceType != 1)
            {
                if((DataTables.levelFlags[levelIndex] & 0x10) == 0)
                {
                    if(player.segment >= trackLength - 2)
                    {
                        onFinishLine();
                        return;
                    }
                    if(player.segment < 0)
                    {
                        startShake(0);
                        return;
                    }
                } else
                if(player.lap >= lapCount + 1)
                    onFinishLine();
            }
        }
    }

    /**
     * Layers scroll with the camera heading: the top band at y 27, a ground fill from the horizon
     * down, an optional middle layer on the horizon and an optional bottom layer under the top
     * band.
     */
    public final void drawBackground(Graphics g)
    {
        drawScrollingLayer(g, backgroundTop, 27, 176);
        int color = DataTables.skyColors[themeIndex];
        // The horizon follows camera height: at cameraY 15360 ((15 - 105) >> 2) gives -23, so
        // theme 0 puts it at 149 - 23 - 5 = 121.
        int horizonY = 149 + ((cameraY >> 10) - 15 - 90 >> 2) - horizonOffsets[themeIndex];
        g.setColor(Scene.blendColor(color, 480, 640));
        int top = 27 + backgroundTop.height;
        g.fillRect(0, horizonY, 176, (200 - horizonY) + 20);
        if(backgroundMid != null)
            drawScrollingLayer(g, backgroundMid, horizonY - backgroundMid.height, 352);
        if(backgroundBottom != null)
        {
            // Theme 3 draws its bottom image once, sliding across as the heading goes from 0 to
            // 179 and hidden for other headings, instead of tiling it.
            if(themeIndex == 3)
            {
                Bitmap image = backgroundBottom;
                int y = top - 25;
                int heading;
                if(image != null && (heading = cameraHeading) >= 0 && heading < 180)
                {
                    int span = 176 + image.width;
                    int offset = heading * ((span << 10) / 180) >> 10;
                    image.draw(g, span - offset - image.width, y - image.height);
                }
                return;
            }
            drawScrollingLayer(g, backgroundBottom, top - backgroundBottom.height, 704);
        }
    }

    /**
     * Shown only while countdown is below 4. The panel drops 10 pixels per frame from above until
     * it rests at y 60. Its right half is the left image drawn with a transform, and all four
     * lamps are first painted unlit.
     */
    private void drawStartLights(Graphics g, int mode)
    {
        if(startLights != null && countdown < 4)
        {
            int bottom = 60 + startLights.height;
            int y = 60 - (bottom - (4 - countdown) * 10 > 0 ? bottom - (4 - countdown) * 10 : 0);
            startLights.draw(g, 51 - startLights.width, y);
            startLights.drawTransformed(g, 125, y, 2, 20);
            for(int i = 0; i < 3; i++)
            {
                g.setColor(lightColors[i]);
                g.drawLine(51, y + i, 125, y + i);
                g.drawLine(51, y + 21 - i - 1, 125, y + 21 - i - 1);
            }

            g.setColor(lightColors[3]);
            g.fillRect(51, y + 3, 74, 15);
            for(int i = 0; i < startLightOffsets.length; i++)
                drawLight(g, 51 + startLightOffsets[i] - startLights.width, y + 3, 7, barColors);

            // Integer division truncates toward zero, so in mode 0 countdown 0..-3 lights one
            // lamp, -4..-7 two, -8..-11 three; at -11 and below all lamps switch to crashColors.
            int step = countdown / 4;
            switch(mode)
            {
            case 0:
                if(countdown <= 0)
                {
                    for(int i = 0; i < 1 - step; i++)
                        drawLight(g, 51 + startLightOffsets[i] - startLights.width, y + 3, 7, flashColors);

                }
                break;

            case 1:
                if(step <= 0 && step > -4 && Math.abs(countdown % 4) < 3)
                {
                    for(int i = 0; i < startLightOffsets.length; i++)
                        drawLight(g, 51 + startLightOffsets[i] - startLights.width, y + 3, 7, flashColors);

                }
                break;

            default:
                break;
            }
            if(countdown <= -11)
            {
                for(int i = 0; i < startLightOffsets.length; i++)
                    drawLight(g, 51 + startLightOffsets[i] - startLights.width, y + 3, 7, crashColors);

            }
            // The stage label slides with countdown: x = -countdown*22 above -4, centred from -4
            // to -8, then -(countdown+4)*22, e.g. 132 at -10.
            if(gameMode == 3)
            {
                int x = DataTables.centerX;
                if(countdown > -4)
                    x = -countdown * 22;
                else
                if(countdown < -8)
                    x = -(countdown + 4) * 22;
                TextRenderer.drawString(0, g, new StringBuffer().append(Chrome.texts[71]).append(stageIndex + 1).toString(), x, DataTables.centerY, 17);
            }
        }
    }

    /**
     * Draws one ring per colour, each 1 pixel further in and 2 pixels smaller, so three colours
     * give diameters 14, 12 and 10.
     */
    private static void drawLight(Graphics g, int x, int y, int radius, int colors[])
    {
        for(int i = 0; i < colors.length; i++)
        {
            g.setColor(colors[i]);
            g.fillArc(x + i, y + i, 7 - i << 1, 7 - i << 1, 0, 360);
        }

    }

    /**
     * Rounds span up to whole tiles so a full 360-degree turn scrolls exactly that many pixels and
     * the pattern repeats seamlessly. Example: width 100 and span 176 give 2 tiles, step
     * 204800/360 = 568, and heading 90 starts drawing at x -49.
     */
    private void drawScrollingLayer(Graphics g, Bitmap image, int y, int span)
    {
        int tiles = span / image.width;
        if(span % image.width != 0)
            tiles++;
        int total = tiles * image.width;
        int step = (total << 10) / 360;
        for(int x = -(step * cameraHeading >> 10) % image.width; x < 176; x += image.width)
            image.draw(g, x, y);

    }

    /**
     * Reuses the loaded track when level, race type and track id all match and only resets the
     * race. Otherwise it unloads, builds the scene and HUD bitmaps and reads the track resource.
     * It then spawns the player and the opponents for the race type, loads backgrounds and ends
     * with resetRace. stepLoading calls advance the loading progress between stages.
     */
    public final void loadRace()
        throws IOException
    {
        int level = levelIndex;
        int type = raceType;
        if(loadedLevel == level && loadedRaceType == type && loadedTrackId == trackId)
        {
            resetRace();
            return;
        }
        if(loadedLevel != -1 || loadedRaceType != -1)
            unload();
        Chrome.stepLoading();
        trackScene = new TrackScene();
        Chrome.stepLoading();
        leftButton = new Bitmap(Chrome.altSkin ? 851972 : 851971);
        rightButton = new Bitmap(Chrome.altSkin ? 851970 : 851969);
        centerButton = new Bitmap(851973);
        Chrome.stepLoading();
        gaugeImage = new Bitmap(851968);
        slotImages = new Bitmap(851974).split(8);
        startLights = new Bitmap(851975);
        Chrome.stepLoading();
        // Resource layout: a short point count, then per point two ints (x, z) and three bytes for
        // width, height and type; trackScene.load reads the rest of the same stream.
        DataInputStream stream = new DataInputStream(Resources.open(new StringBuffer().append("L").append(level).toString()));
        trackLength = stream.readShort();
        trackPoints = new int[trackLength][2];
        trackY = new short[trackLength];
        trackWidth = new short[trackLength];
        trackTypes = new byte[trackLength];
        for(int i = 0; i < trackLength; i++)
        {
            trackPoints[i][0] = stream.readInt();
            trackPoints[i][1] = stream.readInt();
            // Width bytes are scaled by 176/240 and height bytes by 220/320, so a byte of 240
            // gives a width of 176.
            trackWidth[i] = (short)((stream.read() * 176) / 240);
            trackY[i] = (short)((stream.read() * 220) / 320);
            trackTypes[i] = (byte)stream.read();
        }

        trackScene.load(stream);
        stream.close();
        Chrome.stepLoading();
        trackScene.setup(levelIndex, type);
        Chrome.stepLoading();
        if(type != 0 && (DataTables.levelFlags[levelIndex] & 0x10) != 0)
            lapCount = 3;
        else
            lapCount = 1;
        freeSlots = new boolean[8];
        for(int i = 0; i < freeSlots.length; i++)
            freeSlots[i] = false;

        loadedTrackId = trackId;
        player = trackScene.spawnBoat(trackId, true);
        addRacer(player);
        Chrome.stepLoading();
        // Race type 2 and types 3 and 5 get three opponents, type 1 one, type 0 none (only the
        // player's boat is preloaded).
        if(type == 2)
        {
            for(int i = 0; i < 3; i++)
            {
                int id = pickOpponent(level);
                addRacer(trackScene.spawnBoat(id, false));
            }

        } else
        if(type == 1)
        {
            int id = pickOpponent(level);
            addRacer(trackScene.spawnBoat(id, false));
        } else
        if(type == 0)
            trackScene.preloadBoat(trackId, false);
        else
        if(type == 3 || type == 5)
        {
            for(int i = 0; i < 3; i++)
            {
                int id = pickOpponent(level);
                addRacer(trackScene.spawnBoat(id, false));
            }

        }
        Chrome.stepLoading();
        // Every opponent's AI is initialised and given the player's width, which update also uses
        // for the close-boat test.
        for(int i = 0; i < racers.length; i++)
        {
            Boat boat = racers[i];
            if(boat != player)
            {
                boat.initAi();
                boat.width = player.width;
            }
        }

        Chrome.collectGarbage();
        Chrome.stepLoading();
        Scene.loadLevel(level);
        Chrome.collectGarbage();
        Chrome.stepLoading();
        // Theme 5 shares theme 0's top image; the middle and bottom layers are optional, and a
        // failed load leaves them null so drawBackground skips them.
        backgroundTop = new Bitmap(new StringBuffer().append("bg").append(themeIndex == 5 ? 0 : themeIndex).append("_0.png").toString());
        try
        {
            backgroundMid = new Bitmap(new StringBuffer().append("bg").append(themeIndex).append("_1.png").toString());
        }
        catch(Exception exception) { }
        try
        {
            if(themeIndex == 1 || themeIndex == 3)
                backgroundBottom = new Bitmap(new StringBuffer().append("bg").append(themeIndex).append("_2.png").toString());
        }
        catch(Exception exception) { }
        Chrome.stepLoading();
        rowCounts = new byte[18];
        rowBuckets = new Actor[8][7];
        if((DataTables.levelFlags[levelIndex] & 1) != 0)
            loadSkyImages();
        // Uses the top gear so the threshold is the speed value reached at full power in the
        // highest gear.
        speedThreshold = player.enginePower() * ((Vehicle) player).gearRatios[((Vehicle) player).gearRatios.length - 1];
        loadedLevel = level;
        loadedRaceType = type;
        Chrome.stepLoading();
        // 60 slots, matching the limits in addEffect and update.
        particles = new Effect[60];
        resetRace();
    }

    // builds a 0..359 degree sine table scaled by 1024 through an incremental rotation
    private static void initSineTable()
    {
        // Rotates a vector by 1/57 radian, about one degree, per step with values scaled by
        // 1024*57; the first quadrant is mirrored for 91..180 and negated for 181..359.
        sineTable = new short[360];
        int cos = 1024 * 57;
        int sin = 0;
        for(int i = 0; i <= 90; i++)
        {
            int value = sin / 57;
            sineTable[i] = (short)value;
            cos -= value;
            sin += cos / 57;
        }

        for(int i = 1; i <= 90; i++)
            sineTable[i + 90] = sineTable[90 - i];

        for(int i = 1; i < 180; i++)
            sineTable[i + 180] = (short)(-sineTable[i]);

    }

    /**
     * Wraps any angle into 0..359 before lookup: -370 becomes -10 and then 350, and 720 becomes 0.
     */
    public static int sinFixed(int angle)
    {
        if(angle >= 360)
            angle %= 360;
        else
        if(angle < 0)
        {
            if(angle < -360)
                angle %= 360;
            angle += 360;
        }
        return sineTable[angle];
    }

    /**
     * Cosine as the sine 90 degrees further on, with the same wrapping.
     */
    public static int cosFixed(int angle)
    {
        angle += 90;
        if(angle >= 360)
            angle %= 360;
        else
        if(angle < 0)
        {
            if(angle < -360)
                angle %= 360;
            angle += 360;
        }
        return sineTable[angle];
    }

    // precomputes a 20x20 table of angles in degrees for angleBetween
    private static void initAngleTable()
    {
        // Leaves the precision at 10 bits. Entry row*20+col is the angle whose tangent is
        // (row+1)/(col+1): ratio/sqrt(1+ratio²) turns the tangent into a sine, and a
        // square-root-times-polynomial arcsine gives radians. scaleFactor then converts the result
        // to degrees.
        setPrecision(10);
        angleTable = new byte[400];
        int index = 0;
        for(int row = 0; row < 20; row++)
        {
            for(int col = 0; col < 20; col++)
            {
                int ratio = (row + 1 << 10) / (col + 1);
                int value = fixedDiv(ratio, fixedSqrt(fixedOne + fixedMul(ratio, ratio)));
                boolean negative = false;
                if(value < 0)
                {
                    negative = true;
                    value = -value;
                }
                int root = fixedSqrt(fixedOne - value);
                int poly = fixedMul(fixedMul(fixedMul(fixedCoeffA, value) + fixedCoeffB, value) - fixedCoeffC, value) + fixedHalfPi;
                int result = fixedPi / 2 - fixedMul(root, poly);
                if(negative)
                    result = -result;
                angleTable[index] = (byte)(fixedMul(result, scaleFactor) + 5 >> 10);
                index++;
            }

        }

    }

    /**
     * Values outside 0..13 are ignored. Every constant is kept with 16 fractional bits and shifted
     * down, e.g. by 6 for 10 bits. scaleFactor comes last because fixedDiv reads the fixedBits
     * just set.
     */
    private static void setPrecision(int bits)
    {
        if(bits <= 13 && bits >= 0)
        {
            fixedBits = bits;
            fixedPi = 205887 >> 16 - bits;
            fixedOne = 1 << bits;
            fixedCoeffA = -1228 >> 16 - bits;
            fixedCoeffB = 4866 >> 16 - bits;
            fixedCoeffC = 13901 >> 16 - bits;
            fixedHalfPi = 102939 >> 16 - bits;
            for(int i = 0; i < seriesCoeffs.length; i++)
                scaledSeries[i] = seriesCoeffs[i] >> 16 - bits;

            for(int i = 0; i < polyCoeffs.length; i++)
                scaledPoly[i] = polyCoeffs[i] >> 16 - bits;

            fixedMask = fixedOne - 1;
            scaleFactor = fixedDiv(180 << fixedBits, fixedPi);
        }
    }

    /**
     * A zero divisor saturates toward the sign of a. a is shifted left until bit 30 is set and b
     * loses its trailing zero bits, so nothing is lost, and the quotient is rescaled by fixedBits
     * minus both shifts. At 10 bits, 2048/1024 gives shift -19 and (2^30)>>19 = 2048, i.e. 2.0.
     */
    private static int fixedDiv(int a, int b)
    {
        if(a == 0)
            return 0;
        if(b == 0)
            return a < 0 ? -2147483647 : Integer.MAX_VALUE;
        boolean negativeA = false;
        boolean negativeB = false;
        if(a < 0)
        {
            negativeA = true;
            a = -a;
        }
        if(b < 0)
        {
            negativeB = true;
            b = -b;
        }
        int shiftA = 0;
        int shiftB = 0;
        for(; (a & 1 << 30 - shiftA) == 0; shiftA++) ;
        for(; (b & 1 << shiftB) == 0; shiftB++) ;
        int shift = fixedBits - (shiftA + shiftB);
        int quotient = (a << shiftA) / (b >> shiftB);
        int result;
        if(shift > 0)
            result = quotient << shift;
        else
            result = quotient >> -shift;
        if(negativeA ^ negativeB)
            result = -result;
        return result;
    }

    /**
     * Splits both operands into whole and fraction parts so no partial product overflows 32 bits.
     * At 10 bits, 1536*2048 gives 2048 + 512*2 + 0 + 0 = 3072, i.e. 1.5*2.0 = 3.0.
     */
    private static int fixedMul(int a, int b)
    {
        if(a != 0 && b != 0)
        {
            boolean negativeA = false;
            boolean negativeB = false;
            if(a < 0)
            {
                negativeA = true;
                a = -a;
            }
            if(b < 0)
            {
                negativeB = true;
                b = -b;
            }
            int result = ((a >> fixedBits) * (b >> fixedBits) << fixedBits) + (a & fixedMask) * (b >> fixedBits) + (a >> fixedBits) * (b & fixedMask) + ((a & fixedMask) * (b & fixedMask) >> fixedBits);
            if(negativeA ^ negativeB)
                result = -result;
            return result;
        } else
        {
            return 0;
        }
    }

    /**
     * Eight Newton steps starting from (value+1)/2 in fixed point. For 0 the root halves every
     * pass, ending at 2 with 10 fractional bits.
     */
    public static int fixedSqrt(int value)
    {
        int root = value + fixedOne >> 1;
        for(int i = 0; i < 8; i++)
            root = root + fixedDiv(value, root) >> 1;

        return root;
    }

    /**
     * Direction in degrees from the second point toward the first: straight differences return 0,
     * 90, 180 or 270 directly. Otherwise the signs pick a quadrant, and each axis's share of
     * |dx|+|dy| in twentieths (always 0..19 here) picks a table entry. dx=-10, dy=10 reads entry
     * 210, the ratio 11/11, a 45-degree direction.
     */
    public static int angleBetween(int x1, int y1, int x2, int y2)
    {
        int dx = x1 - x2;
        int dy = y1 - y2;
        if(dx == 0)
            return dy >= 0 ? 0 : 180;
        if(dy == 0)
            return dx >= 0 ? 270 : 90;
        boolean down = dy >= 0;
        boolean right = dx >= 0;
        int absX = Math.abs(dx);
        int absY = Math.abs(dy);
        int sum = absX + absY;
        int col = (absX * 20) / sum;
        int row = (absY * 20) / sum;
        if(!right && down)
            return angleTable[col * 20 + row];
        if(!right)
            return 90 + angleTable[row * 20 + col];
        if(!down)
            return 180 + angleTable[col * 20 + row];
        else
            return 270 + angleTable[row * 20 + col];
    }

    /**
     * Non-positive times show the placeholder; otherwise quarter-second ticks are formatted, e.g.
     * 4 ticks as "0:01.00".
     */
    public static String formatTime(int time, boolean flag)
    {
        if(time <= 0)
            return "-:--.--";
        else
            return formatLapTime((time * 1000) / 4, true, false);
    }

    /**
     * In gameMode 0 only first place wins. If the level's reward is still locked and no demo runs,
     * the win unlocks the reward and its group, spends a credit and flags progress as changed. It
     * then moves to the next race of the cup, or to race 0 of the next cup, capped at the last
     * cup. Race type 5 is lost unless the player is first, and every other case counts as a win.
     */
    private void onFinishLine()
    {
        if(gameMode == 0)
        {
            if(player.position == 1)
            {
                endRace(false);
                int unlock;
                if(Menu.isLocked(unlock = DataTables.levelRewards[levelIndex]) && !DemoMode.isActive())
                {
                    DataTables.lockedRewards[unlock] = false;
                    credits = --credits < 0 ? 0 : credits;
                    int group = DataTables.rewardGroups[unlock];
                    DataTables.lockedGroups[group] = false;
                    Progress.changed = true;
                    DataTables.pendingRewards[unlock] = false;
                    if(Progress.raceIndex + 1 < DataTables.cups[Progress.cupIndex].length)
                    {
                        Progress.raceIndex++;
                        return;
                    }
                    Progress.raceIndex = 0;
                    Progress.cupIndex = ++Progress.cupIndex < DataTables.cups.length - 1 ? Progress.cupIndex : DataTables.cups.length - 1;
                }
                return;
            }
            endRace(true);
            return;
        }
        if(raceType == 5)
        {
            endRace(player.position > 1);
            return;
        }
        endRace(false);
    }

    /**
     * Switches to state 3 and starts the 12-frame countdown that update runs down before the
     * results. It also captures position, average speed, best lap and total time into the result
     * statics. In gameMode 0 it keeps the lower time (a negative entry means no record yet) and
     * the higher average speed.
     */
    private void endRace(boolean lost)
    {
        state = 3;
        resultPending = true;
        failedFlag = lost;
        countdown = 12;
        finishPosition = player.position;
        averageSpeed = speedSum / sampleCount;
        // Starts from lap 0's time; a later lap replaces it only when positive and lower.
        bestTime = player.lapTimes[0];
        for(int i = 1; i < player.lapTimes.length; i++)
            if(bestTime > player.lapTimes[i] && player.lapTimes[i] > 0)
                bestTime = player.lapTimes[i];

        reward = player.raceTime;
        if(lost)
            DataTables.playSound(3, 7);
        else
            DataTables.playSound(3, 6);
        if(gameMode == 0)
        {
            if(DataTables.bestTimes[levelIndex] < 0 || DataTables.bestTimes[levelIndex] > reward)
                DataTables.bestTimes[levelIndex] = reward;
            if(DataTables.bestSpeeds[levelIndex] < averageSpeed)
                DataTables.bestSpeeds[levelIndex] = averageSpeed;
        }
    }

    /**
     * Clears the per-race state, resets every actor, and starts the start sequence in state 1 with
     * countdown 18. It places the racers for the race type, then runs one update so the camera and
     * rows are valid before the first render.
     */
    public final void resetRace()
    {
        frame = 0;
        failed = true;
        targetSpeed = 0;
        gear = 0;
        leader = null;
        selectedSlot = -1;
        lastSlot = -1;
        lastHeight = 173;
        particleCount = 0;
        player.reset();
        for(int i = 0; i < objectCount; i++)
            objects[i].reset();

        countdown = 18;
        starting = true;
        flashing = true;
        resultPending = false;
        state = 1;
        maxSpeed = 0;
        speedSum = 0;
        sampleCount = 0;
        speed = 0;
        penalty = 0;
        splitState = 0;
        bannerTimer = 0;
        if(raceType == 0)
        {
            bestTime = -1;
            timeLeft = DataTables.checkpointTimes[stageIndex][0];
            checkpointIndex = 0;
            player.lap = 1;
        }
        if(raceType == 2)
        {
            // Grid: the player starts 5 segments before the end on the right (+15), and rivals i =
            // 0..2 sit at trackLength-2-i in alternating lanes, left for even i. If the selected
            // car matches a swap entry, that rival takes the player's spot and the player takes
            // the rival's.
            player.placeAt(trackLength - 2 - 3, 15);
            for(int i = 0; i < 3; i++)
            {
                Vehicle rival = racers[i + 1];
                if(i > 0 && selectedCar == StartGrid.eliminationSwaps[i - 1])
                {
                    rival.placeAt(trackLength - 2 - 3, 15);
                    if((i & 1) == 0)
                        player.placeAt(trackLength - 2 - i, -15);
                    else
                        player.placeAt(trackLength - 2 - i, 15);
                } else
                if((i & 1) == 0)
                    rival.placeAt(trackLength - 2 - i, -15);
                else
                    rival.placeAt(trackLength - 2 - i, 15);
            }

        } else
        if(raceType == 1)
        {
            Vehicle rival = racers[1];
            // The duel rival starts (stageIndex+1)*4 segments in, already on lap 1, while the
            // player starts at trackLength-2.
            rival.placeAt(stageIndex + 1 << 2, -15);
            rival.lap = 1;
            player.placeAt(trackLength - 2, 15);
        } else
        if(state == 2)
        {
            player.placeAt(trackLength - 15, 0);
            player.respawn();
        } else
        if(raceType == 0)
            player.placeAt(0, 0);
        else
        if(raceType != 3 && raceType != 5)
        {
            if((DataTables.levelFlags[levelIndex] & 0x10) != 0)
            {
                player.placeAt(trackLength - 2, 0);
            } else
            {
                player.lap = 1;
                player.placeAt(0, 0);
            }
        } else
        if((DataTables.levelFlags[levelIndex] & 0x10) != 0)
        {
            player.placeAt(trackLength - 2 - 3, 15);
            for(int i = 0; i < 3; i++)
            {
                Vehicle rival = racers[i + 1];
                if(i > 0 && selectedCar == StartGrid.raceSwaps[i - 1])
                {
                    rival.placeAt(trackLength - 2 - 3, 15);
                    if((i & 1) == 0)
                        player.placeAt(trackLength - 2 - i, -15);
                    else
                        player.placeAt(trackLength - 2 - i, 15);
                } else
                if((i & 1) == 0)
                    rival.placeAt(trackLength - 2 - i, -15);
                else
                    rival.placeAt(trackLength - 2 - i, 15);
            }

        } else
        {
            // Off lap tracks in race types 3 and 5 the rivals wait disabled at segment 1 in
            // alternating lanes while the player starts at 0.
            for(int i = 0; i < 3; i++)
            {
                Vehicle rival = racers[i + 1];
                rival.enabled = false;
                rival.lap = 1;
                if((i & 1) == 0)
                    rival.placeAt(1, -15);
                else
                    rival.placeAt(1, 15);
            }

            player.lap = 1;
            player.placeAt(0, 0);
        }
        // Clears held keys so a press from the previous screen does not skip the countdown.
        Chrome.resetKeys();
        update();
    }

    /**
     * Drops every race reference so memory can be reclaimed and marks nothing as loaded. It
     * dereferences slotImages and trackScene, so it needs a prior loadRace, and it yields and
     * sleeps 100 ms after requesting collection.
     */
    public final void unload()
    {
        loadedLevel = -1;
        loadedRaceType = -1;
        trackPoints = null;
        trackY = null;
        trackWidth = null;
        trackTypes = null;
        startLights = null;
        backdrop = null;
        horizon = null;
        overlay = null;
        finishLine = null;
        pointerImage = null;
        sparkleImage = null;
        leader = null;
        player = null;
        racers = new Boat[0];
        for(int i = 0; i < objectCount; i++)
            objects[i] = null;

        objectCount = 0;
        particles = null;
        particleCount = 0;
        rowData = null;
        segmentAngles = null;
        segmentColors = null;
        segmentHeights = null;
        segmentWidths = null;
        backgroundTop = null;
        backgroundMid = null;
        backgroundBottom = null;
        rowCounts = null;
        rowBuckets = null;
        particles = null;
        leftButton = null;
        rightButton = null;
        centerButton = null;
        gaugeImage = null;
        for(int i = 0; i < slotImages.length; i++)
            slotImages[i] = null;

        slotImages = null;
        freeSlots = null;
        trackScene.release();
        trackScene = null;
        Chrome.collectGarbage();
        try
        {
            Thread.yield();
            Thread.sleep(100L);
        }
        catch(Exception exception) { }
    }

    /**
     * Truncates to hundredths; 62500 ms gives "1:02.50", and without minutes only the seconds
     * within the minute are printed.
     */
    private static String formatLapTime(int millis, boolean withMinutes, boolean flag)
    {
        int hundredths = millis / 10;
        int seconds = hundredths / 100;
        int fraction = hundredths - seconds * 100;
        int minutes = seconds / 60;
        int secs = seconds - minutes * 60;
        StringBuffer buffer = new StringBuffer();
        if(withMinutes)
        {
            buffer.append(minutes);
            buffer.append(':');
        }
        if(secs < 10)
            buffer.append(0);
        buffer.append(secs);
        buffer.append('.');
        if(fraction < 10)
            buffer.append(0);
        buffer.append(fraction);
        return buffer.toString();
    }

    /**
     * Copies racers into an array one longer and appends the boat to objects, so it is updated,
     * collided and projected like any actor.
     */
    private void addRacer(Boat boat)
    {
        Boat list[] = new Boat[racers.length + 1];
        System.arraycopy(racers, 0, list, 0, racers.length);
        list[racers.length] = boat;
        racers = list;
        objects[objectCount++] = boat;
    }

    /**
     * Elimination races draw from the stage's list, duels use the stage's fixed rival, and all
     * other types draw from the level's list.
     */
    private static int pickOpponent(int level)
    {
        int id;
        if(raceType == 2)
        {
            int pick = Chrome.random(DataTables.eliminationOpponents[stageIndex].length);
            id = DataTables.eliminationOpponents[stageIndex][pick];
        } else
        if(raceType == 1)
        {
            id = DataTables.duelOpponents[stageIndex];
        } else
        {
            int pick = Chrome.random(DataTables.levelOpponents[level].length);
            id = DataTables.levelOpponents[level][pick];
        }
        return id;
    }

    /**
     * Each pass draws a random index below the shrinking count and accepts it if free, otherwise
     * tries the top index of that range. An empty array returns -1.
     */
    public static int pickFreeIndex(boolean used[])
    {
        int index = -1;
        for(int count = used.length; count > 0; count--)
        {
            index = Chrome.random(count);
            if(!used[index])
                break;
            if(!used[count - 1])
            {
                index = count - 1;
                break;
            }
        }

        return index;
    }

    /**
     * Effects beyond 60 are dropped.
     */
    public final void addEffect(Effect effect)
    {
        if(particleCount < 60)
            particles[particleCount++] = effect;
    }

    /**
     * Returns null when construction fails; a non-zero mode prepares every part up front.
     */
    public static Effect loadEffect(String name, int mode)
    {
        try
        {
            Effect effect = new Effect(name, mode);
            if(mode != 0)
            {
                for(int i = 0; i < effect.parts.length; i++)
                    effect.parts[i].prepare();

            }
            return effect;
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Draws the track from 15 segments ahead to 6 behind, clamped to the track off lap tracks, in
     * the 25x25 box. Each segment's edges come from its point and the direction to the previously
     * drawn one. Points are rotated into the camera frame and shrunk by 1/16384 around the screen
     * position (88, 30). Quads join consecutive segments, and visible rivals are dots on the same
     * scale.
     */
    private void drawMinimap(Graphics g, int centerX, int centerY)
    {
        g.setClip(76, 13, 25, 25);
        int startX1 = -1;
        int startY1 = -1;
        int startX2 = -1;
        int startY2 = -1;
        int startAngle = 0;
        int first = segmentIndex + 15;
        int last = segmentIndex - 6;
        if((DataTables.levelFlags[levelIndex] & 0x10) == 0)
        {
            first = first >= trackLength - 2 ? trackLength - 2 : first;
            last = last < 0 ? 0 : last;
        }
        int prevX1 = 0;
        int prevY1 = 0;
        int prevX2 = 0;
        int prevY2 = 0;
        int next;
        if((next = first + 1) >= trackLength)
            next -= trackLength;
        for(int s = first; s >= last; s--)
        {
            int seg = s;
            if(s < 0)
                seg = trackLength + seg;
            else
            if(seg >= trackLength)
                seg -= trackLength;
            int px = trackPoints[seg][0];
            int pz = trackPoints[seg][1];
            int half = trackWidth[seg] / 3;
            int angle = angleBetween(trackPoints[next][0], trackPoints[next][1], px, pz);
            int offsetX = half * cosFixed(angle);
            int offsetZ = half * sinFixed(angle);
            int leftX = px - offsetX;
            int leftZ = pz - offsetZ;
            int rightX = px + offsetX;
            int rightZ = pz + offsetZ;
            int dlx = leftX - player.worldX;
            int dlz = player.worldZ - leftZ;
            int drx = rightX - player.worldX;
            int drz = player.worldZ - rightZ;
            int cos = cosFixed(cameraHeading);
            int sin = sinFixed(cameraHeading);
            int vlx = dlx * cos - dlz * sin >> 10;
            int vlz = dlx * sin + dlz * cos >> 10;
            int vrx = drx * cos - drz * sin >> 10;
            int vrz = drx * sin + drz * cos >> 10;
            int x1 = (vlx >> 4 >> 10) + 88;
            int y1 = 30 - (vlz >> 4 >> 10);
            int x2 = (vrx >> 4 >> 10) + 88;
            int y2 = 30 - (vrz >> 4 >> 10);
            // The first segment only sets prev, since a quad needs two consecutive cross-sections.
            if(s != first)
            {
                g.setColor(0xffffff);
                DataTables.fillQuad(g, x1, y1, x2, y2, prevX1, prevY1, prevX2, prevY2);
            }
            next = seg;
            prevX1 = x1;
            prevY1 = y1;
            prevX2 = x2;
            prevY2 = y2;
            // Segment 0 is the start line; its edges and angle relative to the camera are kept for
            // the red marker.
            if(seg == 0)
            {
                startX1 = x1;
                startY1 = y1;
                startX2 = x2;
                startY2 = y2;
                startAngle = angle - cameraHeading;
            }
        }

        for(int i = 0; i < racers.length; i++)
        {
            Boat boat = racers[i];
            if(boat != player && boat.racing && boat.enabled)
            {
                // The rival window wraps like segmentIndex; when from > to it crosses the track
                // end and a boat is visible unless it lies between the two.
                int from;
                if((from = segmentIndex - 6) < 0)
                    from += trackLength - 1;
                int to;
                if((to = segmentIndex + 15) >= trackLength - 1)
                    to -= trackLength - 1;
                int seg = boat.segment;
                boolean visible = from > to ? !(seg < from && seg > to) : seg >= from && seg <= to;
                if(visible)
                {
                    int dx = boat.worldX - player.worldX;
                    int dz = player.worldZ - boat.worldZ;
                    int vx = dx * cosFixed(cameraHeading) - dz * sinFixed(cameraHeading) >> 10;
                    int vz = dx * sinFixed(cameraHeading) + dz * cosFixed(cameraHeading) >> 10;
                    int x = (vx / 16 >> 10) + 88;
                    int y = 30 - (vz / 16 >> 10);
                    // Each racer index gets a slightly lighter grey, adding 5 to each channel per
                    // index.
                    g.setColor(0x808080 + i * 328965);
                    g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
                }
            }
        }

        if(startX1 != -1)
        {
            int dy = 2 * cosFixed(startAngle) >> 10;
            int dx = 2 * sinFixed(startAngle) >> 10;
            g.setColor(0xff0000);
            DataTables.fillQuad(g, startX1 + dx, startY1 - dy, startX2 + dx, startY2 - dy, startX1, startY1, startX2, startY2);
        }
        g.setColor(16750618);
        // Player arrow fixed at the minimap centre; the clip is restored to the full screen
        // afterwards.
        DataTables.fillTriangle(g, 88, 26, 84, 34, 92, 34);
        g.setClip(0, 0, 176, 220);
    }

    /**
     * Both images are optional; a failure leaves them null, which drawSun checks.
     */
    private static void loadSkyImages()
    {
        try
        {
            (sparkleImage = new Bitmap(-1)).prepare();
            (pointerImage = new Bitmap(-1)).prepare();
        }
        catch(Exception exception) { }
    }

    /**
     * The sun shows only for headings 90..269, crossing from the right edge at 90 to just off the
     * left edge near 270.
     */
    public final void drawSun(Graphics g)
    {
        if(pointerImage == null)
            return;
        int heading;
        if((heading = cameraHeading) >= 90 && heading < 270)
        {
            int span = 176 + pointerImage.width;
            int offset = (heading - 90) * ((span << 10) / 180) >> 10;
            int x = span - offset;
            pointerImage.draw(g, x - pointerImage.width, 70 - pointerImage.height);
            if(sparkleImage != null)
            {
                int sunX = x - (pointerImage.width >> 1);
                int sunY = 70 - (pointerImage.height >> 1);
                int dx = sunX - 88;
                int dy = sunY - 110;
                // flares are spread along the line from the sun through the screen centre
                for(int i = 0; i < sparkleOffsets.length; i++)
                {
                    int fx = 88 + (dx * sparkleOffsets[i] >> 12);
                    int fy = 110 + (dy * sparkleOffsets[i] >> 12);
                    sparkleImage.setScale(sparkleSizes[i]);
                    sparkleImage.drawScaled(g, fx, fy, 3);
                }

            }
        }
    }

    /**
     * The first call seeds 40 flakes inside width x height and draws nothing. Later calls move
     * each flake 4 pixels down and up to 1 pixel sideways, then wrap it back into the rectangle
     * and draw it in a random colour.
     */
    public static void drawConfetti(Graphics g, int x, int y, int width, int height)
    {
        Random random = new Random();
        if(!particlesReady)
        {
            for(int i = 0; i < 40; i++)
            {
                particleX[i] = ((random.nextInt() % 100) * width) / 100;
                particleY[i] = ((random.nextInt() % 100) * height) / 100;
                particleDX[i] = random.nextInt() % 2;
                particleSpin[i] = (byte)(random.nextInt() % 2);
            }

            particlesReady = true;
            return;
        }
        for(int i = 0; i < 40; i++)
        {
            particleX[i] += particleDX[i];
            particleY[i] += 4;
            particleY[i] = (particleY[i] + height) % height;
            particleX[i] = (particleX[i] + width) % width;
            g.setColor(Chrome.random(255), Chrome.random(255), Chrome.random(255));
            g.drawRect(x + particleX[i], y + particleY[i], 1, 1);
        }

    }

    /**
     * render counts shakeAmount down from 20 and returns to state 0 after it drops below -20; the
     * action is kept in pendingAction.
     */
    public final void startShake(int action)
    {
        state = 4;
        shakeAmount = 20;
        pendingAction = action;
    }

}
