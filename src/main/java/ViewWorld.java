/*
 * Builds and paints the pseudo-3D track view for the current GameWorld. loadScene reads a sprite
 * table and per-section placements from a stream into laneFlags and sceneryEntries. updateCamera
 * places the camera one segment behind the player car. renderScene then projects the track points
 * ahead of the camera and paints them from farthest to nearest, so each nearer segment covers the
 * one before it. Lane-flag codes pick the structures drawn (walls, banded structures, towers,
 * pylons, hints), and scenery placements, effect sprites and cars are painted over them. All
 * track, camera and car state is read from GameWorld.instance; initAiCars and loadScene must run
 * before rendering, updateCamera before each renderScene, and release drops the loaded data.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ViewWorld implements Constants
{
  /**
   * Flag byte read for each sprite record. Only the value 1 marks a record that names a sprite and
   * whose placements carry x and y offsets; any other value is copied into laneFlags when a
   * placement uses that record.
   */
  private byte[]   spriteFlags;
  /**
   * One buffer per sprite record, allocated in loadScene and dropped by release.
   */
  private byte[][] spriteData;
  /**
   * Sprites indexed by record number. A slot stays null when its record's flag isn't 1 or when the
   * load returned null, and drawSpriteAt skips null slots.
   */
  private Sprite[]   sprites;
  /**
   * Lane flag per track section and side (0 left, 1 right). It stays 0 unless a non-sprite
   * placement set it; renderScene switches on these codes.
   */
  private byte[][]   laneFlags;
  /**
   * Packed placements per section and side. Every three bytes are sprite index, x offset and y
   * offset, so each array's length is always a multiple of 3.
   */
  private byte[][][] sceneryEntries;

  /**
   * Cache of AI car sprites indexed by car number, sized by initAiCars and filled lazily by
   * getCarSprite.
   */
  private Sprite[] aiCars;
  /**
   * Drawn only at section 0: this one beside both road edges, overlaySprite centered above. Both
   * are loaded per level in loadScene and either may stay null.
   */
  private Sprite   backdropSprite;
  private Sprite   overlaySprite;

  /**
   * Shade of the wall drawn on the previous, farther iteration, kept with leftEdges/rightEdges for
   * the next nearer segment; reset to 0 when the wall doesn't continue.
   */
  private int  leftShadeColor   = 0;
  private int  rightShadeColor  = 0;
  /**
   * Step rectangles (x, y, width, height per step) of the farther wall on each side. Non-null only
   * when the nearer neighbor continues that wall, so the two walls' corners can be joined by
   * quads.
   */
  private int[] leftEdges;
  private int[] rightEdges;

  /**
   * Loaded lazily by the first flag 11 or 12 segment drawn. The check looks only at adSprite, so
   * starsSprite is loaded in the same step and isn't reloaded later.
   */
  private Sprite adSprite;
  private Sprite starsSprite;

  /**
   * Static x of the image scrolled over flag 11/12 structures. It persists across frames and
   * instances and advances only while Engine.state is 100.
   */
  private static int signScrollX;

  /**
   * Three colors per scenery type, indexed by GameWorld.sceneryType, so that value must stay
   * within 0..4. The flag 10 structure uses index 0 for its near end face, 1 for its side bands
   * and 2 for its deck.
   */
  private static int [][]colorPalettes =
    {
        {0x7A7F72, 0x4C5353, 0x293233},
        {0x7A7F72, 0x4C5353, 0x293233},
        {0x7A7F72, 0x4C5353, 0x293233},
        {0x7A7F72, 0x4C5353, 0x293233},
        {0x7A7F72, 0x4C5353, 0x293233}
    };

    /**
     * Width/height pairs for each wall step, in world units that renderScene scales by 131/depth.
     * 24 values give 12 steps. The drawing uses differences between consecutive widths as
     * rectangle widths, and both sequences here grow step by step.
     */
    private static int [][] wallProfiles =
    {
        {10, 15, 20, 25, 45, 48, 53, 90, 80, 110, 100, 170, 168, 200, 200, 240, 230, 300, 260, 340, 300, 400, 400, 500},
    };
    /**
     * Same width/height pair layout, read by drawRoadStrip as three steps.
     */
    private static int [] towerHeights =
    {
        30, 15, 60, 25, 90, 35
    };
    /**
     * Base colors for drawRoadStrip's front faces, side faces and top faces, each darkened by
     * depth there.
     */
    private static int[] fogColors =
    {
        0x5A5B5D, 0x5A5B5D, 0x8A8B8E
    };

  static
  {
    int[][][] sceneColors =
    {
      {{9720130, 2822668}, {7956306, 2498330}},
      {{11565662, 15974800}},
      {{11971720, 4467236}, {8027525, 4473421}},
      {{8436986, 4218493}, {8811861, 4405802}},
      {{10789794, 5722978}, {7428964, 6044233}}
    };
    int[] lightColors = {7356961, 8145962, 9264182, 10643512, 11825981, 12812361, 56576, 14483456, 221};
  }

  /**
   * Sizes the cache to one slot per Device.rates entry. It must run before getCarSprite with
   * isPlayer false and before release, because both index aiCars.
   */
  public final void initAiCars(int b, int g)
  {
    aiCars = new Sprite[Device.rates.length];
  }

  /**
   * Reads the scene layout for the current GameWorld.trackPoints: first the sprite-record table,
   * then, for each section in order, a count and that many placements. The stream must follow this
   * layout byte for byte, since each field's size is fixed by its position.
   */
  public final void loadScene(DataInputStream is) throws IOException
  {
    int nsec = GameWorld.instance.trackPoints.length;
    // Each section starts with empty left and right placement arrays, which grow by three bytes
    // per accepted placement.
    sceneryEntries = new byte[nsec][2][0];
    laneFlags    = new byte[nsec][2];
    Vector cfxs = new Vector();
    int nspr;
    // read() returns the record count as an unsigned byte, so the table holds 0..255 records.
    String[] sprNames = new String[nspr = is.read()];
    sprites   = new Sprite[nspr];
    spriteFlags = new byte[nspr];
    spriteData  = new byte[nspr][];
    for (int i = 0; i < nspr; i++)
    {
      byte k = is.readByte();
      spriteFlags[i] = k;
      if (k == 1)
      {
        sprNames[i] = is.readUTF();
        // A null result leaves the slot null, and placements that name this record are dropped
        // below.
        sprites[i]  = GameWorld.loadSprite(sprNames[i], 1);
        if (sprites[i] != null)
        {
          sprites[i].name = sprNames[i];
          // Puts every scenery sprite on sequence 0; drawSpriteAt picks the image through
          // sequenceIndex and frameIndex.
          sprites[i].setSequence(0, 0);
        }
      }
      else
      {
        sprites[i] = null;
      }
      byte n;
      // The payload length is a signed byte from the stream. readFully consumes exactly that many
      // bytes, so the next record starts where it should.
      spriteData[i] = new byte[n = is.readByte()];
      is.readFully(spriteData[i]);
      spriteData[i]  = new byte[2];
    }
    for (int i = 0; i < nsec; i++)
    {
      byte[] tmp;
      int   cnt, l, k;
      byte  flag, x, y;
      // Placement count for this section, read unsigned.
      cnt = is.read();
      for (int j = 0; j < cnt; j++)
      {
        // k selects a sprite record and l the side. l must be 0 or 1 because each section has two
        // sides.
        k = is.read();
        l = is.read();
        // For a sprite record, the x and y offsets are read even when the sprite failed to load,
        // which keeps the stream aligned. The triple is stored only for a loaded sprite.
        if ((flag = spriteFlags[k]) == 1)
        {
          x = is.readByte();
          y = is.readByte();
          if (sprites[k] != null)
          {
            // each entry: sprite index, x offset, y offset
            tmp = new byte[sceneryEntries[i][l].length + 3];
            // Copy-and-grow step: a side holding one triple (3 bytes) becomes 6 bytes, with the
            // new triple at bytes 3..5.
            System.arraycopy(sceneryEntries[i][l], 0, tmp, 0, sceneryEntries[i][l].length);
            tmp[sceneryEntries[i][l].length] = (byte)k;
            tmp[sceneryEntries[i][l].length + 1] = x;
            tmp[sceneryEntries[i][l].length + 2] = y;
            sceneryEntries[i][l] = tmp;
          }
        }
        else
        {
          // For a non-sprite record, its flag value becomes this side's lane flag, and a later
          // such placement on the same side replaces it. For example, a record flagged 7 placed on
          // side 1 gives the section's right side a cable tower.
          laneFlags[i][l] = flag;
        }
      }
    }
    // Level labels come in pairs at level*2 and level*2+1. The text "null" means no sprite, and
    // then the field keeps whatever it held before.
    if (!Device.labels[GameWorld.level << 1].equals("null"))
      backdropSprite = GameWorld.loadSprite(Device.labels[GameWorld.level << 1], 1);
    if (!Device.labels[(GameWorld.level << 1) + 1].equals("null"))
      overlaySprite = GameWorld.loadSprite(Device.labels[(GameWorld.level << 1) + 1], 1);
  }

  /**
   * Wraps the sprite from getCarSprite, together with its index, in a new car object.
   */
  public final CarObject createCar(int j, boolean b)
  {
    return new CarObject((Sprite)getCarSprite(j, b), j);
  }

  /**
   * Player sprites are loaded on every call. An AI sprite is loaded once per index and returned to
   * every later caller, so all AI cars with that index share one Sprite. index must be below
   * Device.rates.length.
   */
  public final Object getCarSprite(int index, boolean isPlayer)
  {
      if(isPlayer)
          return GameWorld.loadSprite("car"+index, 0);
      else
      {
          if(aiCars[index] == null)
              aiCars[index] = GameWorld.loadSprite("ai_car"+index, 2);
          return aiCars[index];
      }
  }

  /**
   * Derives the camera segment, angle, position and height from the player car. It must run before
   * renderScene, which reads these GameWorld fields.
   */
  public static void updateCamera()
  {
    CarObject focus     = GameWorld.instance.playerCar;
    int[][] rpts = GameWorld.instance.trackPoints;

    GameWorld.instance.prevSegment  = GameWorld.instance.cameraSegment;
    // The camera sits one segment behind the car. A car on segment 0 gives -1, which wraps to
    // trackPoints.length - 2, the last segment.
    GameWorld.instance.cameraSegment = focus.trackIndex - 1;

    if (GameWorld.instance.cameraSegment < 0)
      GameWorld.instance.cameraSegment += (rpts.length - 1);

    GameWorld.instance.cameraAngle = focus.heading;
    // Adding 360 keeps the result in 0..359 for headings from -360 upward, because Java's % keeps
    // the sign of its left operand.
    GameWorld.instance.cameraAngle = (GameWorld.instance.cameraAngle + 360) % 360;

    int cx = focus.posX;
    // The base height is the value in trackSpeed plus 15360 (15 << 10), in the same << 10 scale
    // renderScene uses for track heights.
    int cy = focus.trackSpeed + 15360;
    int cz = focus.posY;

    // Moves the eye point back along the heading by 36 times the sine and cosine values, so the
    // view looks past the car.
    cx -= GameWorld.sin(GameWorld.instance.cameraAngle) * 36;
    cz += GameWorld.cos(GameWorld.instance.cameraAngle) * 36;

    switch (GameWorld.instance.state)
    {
      // In state 1 the extra height is (stateTimer - 5) << 10, clamped at 0. stateTimer 8 gives
      // 3072, and any value of 5 or below gives 0.
      case 1:
        GameWorld.instance.idleTicks = (GameWorld.instance.stateTimer - 5) << 10;
        if (GameWorld.instance.idleTicks < 0)
          GameWorld.instance.idleTicks = 0;
        break;

      // Otherwise idleTicks lags behind height changes. spinAngle still holds the previous frame's
      // base height, and each frame moves idleTicks 256 against the change, clamped to ±2048, or
      // one step back toward 0 when the height is unchanged. Example: a rise from 15360 to 16384
      // moves idleTicks from 0 to -256, giving cameraHeight 16128.
      default:
        if (GameWorld.instance.spinAngle < cy)
        {
          GameWorld.instance.idleTicks -= 256;
          if (GameWorld.instance.idleTicks < -2048)
            GameWorld.instance.idleTicks = -2048;
        }
        else if(GameWorld.instance.spinAngle > cy)
        {
          GameWorld.instance.idleTicks += 256;
          if (GameWorld.instance.idleTicks > 2048)
            GameWorld.instance.idleTicks =  2048;
        }
        else
        {
          if(GameWorld.instance.idleTicks > 0)
            GameWorld.instance.idleTicks -= 256;
          else if(GameWorld.instance.idleTicks < 0)
            GameWorld.instance.idleTicks += 256;
        }
        break;
    }
    // Saved so the next frame can compare against it.
    GameWorld.instance.spinAngle = cy;
    GameWorld.instance.cameraX   = cx;
    GameWorld.instance.cameraY   = cz;
    // cameraY receives the z coordinate, and renderScene reads it back as cz.
    GameWorld.instance.cameraHeight = cy + GameWorld.instance.idleTicks;
  }

  public static void updateGameWorld()
  {
    GameWorld.instance.updateEngine();
  }

  /**
   * Advances GameWorld's sprites, then each loaded scenery sprite once. A scenery sprite therefore
   * animates at one rate however many placements share it.
   */
  public final void updateSprites()
  {
    GameWorld.instance.updateSprites();
    for (int id = sprites.length - 1; id > -1; id--)
      if (sprites[id] != null)
        sprites[id].update();
  }

  /**
   * Paints one frame. Background and sun come from GameWorld; then two far-to-near passes run over
   * the segments from segment + 8 down to segment - loopSz. Segments painted later cover earlier,
   * farther ones.
   */
  public final void renderScene(Graphics g)
  {
    GameWorld.instance.paintBackground(g);
    GameWorld.instance.paintSun(g);
    int shake = 0;
    int segment = GameWorld.instance.cameraSegment;
    int angle = GameWorld.instance.cameraAngle;
    int[][] rpts = GameWorld.instance.trackPoints;
    short[] rwid = GameWorld.instance.trackWidths;
    short[] rhgt = GameWorld.instance.trackHeights;
    int     cx   = GameWorld.instance.cameraX;
    int     cy   = GameWorld.instance.cameraHeight;
    int     cz   = GameWorld.instance.cameraY;
    byte[]  tage  = GameWorld.instance.trackFlags;
    byte[]  ttag   = GameWorld.instance.rowCounts;
    GameObject[][] rwal  = GameWorld.instance.rowObjects;
    CarObject player = GameWorld.instance.playerCar;
    GameObject focus = player;
    // When bit 2 of stateFlags is set, every projected x in this frame is shifted by shakeOffset =
    // -2.
    if ((player.stateFlags & 2) != 0)
      shake = 3;
    int shakeOffset;
    if (shake > 0)
      shakeOffset = -2;
    else
      shakeOffset = 0;
    int prevLeftTrack = 0;
    int prevRightTrack = 0;
    // hm tracks the smallest projected y, meaning the highest line on screen, among all segments
    // in the first pass. Cars are later kept from being drawn above it.
    int hm = -1;
    int loopSz = 0;
    // If the camera moved more than one segment since the last frame, loopSz extends both passes
    // back to prevSegment + 1, so the passed sections are still visited. Example: prevSegment 4
    // and segment 7 give loopSz 2, and the loops end at 5. A prevSegment of 0 counts as no
    // history.
    if(GameWorld.instance.prevSegment != 0 && GameWorld.instance.prevSegment + 1 < segment)
        loopSz = segment - (GameWorld.instance.prevSegment + 1);
    int farthest = segment + 8;
    int ccos = GameWorld.cos(angle);
    int csin = GameWorld.sin(angle);

    // background bands between the projected segment lines
    int ptbot = 0;
    // Indices past the last segment wrap by subtracting trackPoints.length - 1, which keeps a1
    // within 0..length-2.
    for (int i = farthest; i >= segment - loopSz; i--)
    {
      int a1 = i;
      if (i >= rpts.length - 1)
        a1 -= (rpts.length - 1);
      // Both passes project each point the same way: translate by the camera, rotate by the camera
      // angle (the >> 10 removes the fixed-point scale of the sin/cos products), then divide by
      // depth t2. Screen x is value*131/t2 + 88 + shakeOffset, and screen y is t4*131/t2 + 97.
      int t5 = rpts[a1][0] - cx;
      int t3 = cz - rpts[a1][1];
      int t4 = cy - (rhgt[a1] << 10);
      int t1 = t5 * ccos - t3 * csin >> 10;
      int t2;
      // Depth is clamped to 1024, so no division below hits zero and t2 >> 10 is at least 1.
      if ((t2 = t5 * csin + t3 * ccos >> 10) < 1024)
        t2 = 1024;
      int left = t1 - (rwid[a1] << 10 >> 1);
      int right = t1 + (rwid[a1] << 10 >> 1);
      // Example: a centered road of width 10 at depth 40960 with t4 = 15360 projects to left 72,
      // right 104 and y 146.
      int sl = left * 131 / t2 + 88 + shakeOffset;
      int sr = right * 131 / t2 + 88 + shakeOffset;
      int sy = t4 * 131 / t2 + 97;
      // The farthest index only sets ptbot. Each other segment whose road span overlaps 0..175
      // fills the band from the previous line down to its own, using the sky color faded by depth.
      // Because xscl + 150 is capped at 640, depth 100 gives the full color and depth 600 gives
      // fadeColor level 190.
      if (i != farthest && sl < 176 && sr >= 0)
      {
        int xscl = Math.min(640 - (t2 >> 10), 640);
        g.setColor(fadeColor(Device.colorsH[GameWorld.sceneryType], xscl + 150 > 640 ? 640 : xscl + 150, 640));
        g.fillRect(0, ptbot, 176, sy - ptbot);
      }
      if (hm < 0 || hm > sy)
        hm = sy;
      ptbot = sy;
    }

    // The second pass repeats the projection, and prev* hold the farther edge from the previous
    // iteration. They start at 0 but are only read when i != farthest, after the first iteration
    // has set them, so prevZ is never 0 when used as a divisor.
    int prevL = 0;
    int prevR = 0;
    int prevY = 0;
    int prevZ = 0;
    for (int i = farthest; i >= segment - loopSz; i--)
    {
      int a1 = i;
      if (i >= rpts.length - 1)
        a1 -= (rpts.length - 1);
      int t5 = rpts[a1][0] - cx;
      int t3 = cz - rpts[a1][1];
      int t4 = cy - (rhgt[a1] << 10);
      int t1 = t5 * ccos - t3 * csin >> 10;
      int t2;
      if ((t2 = t5 * csin + t3 * ccos >> 10) < 1024)
        t2 = 1024;
      int left = t1 - (rwid[a1] << 10 >> 1);
      int right = t1 + (rwid[a1] << 10 >> 1);
      int l = left * 131 / t2 + 88 + shakeOffset;
      int r = right * 131 / t2 + 88 + shakeOffset;
      int y = t4 * 131 / t2 + 97;

      int leftTrack =  getLaneFlag(a1, 0);
      int rightTrack = getLaneFlag(a1, 1);

      // Structure precedence: flag 2 on either side draws walls; failing that, left flag 10;
      // failing that, flag 11 on either side; failing that, flag 12 on either side.
      boolean special = leftTrack == 2 || rightTrack == 2;

      if (i != farthest)
      {
        // Structures are drawn only when this segment's road span overlaps x 0..175.
        if (l < 176 && r >= 0)
        {
          if (special)
          {
            // side walls
            int mask = 0;
            // mask bit 1 means a left wall and bit 2 a right wall.
            if (leftTrack == 2)
              mask = 1;
            if (rightTrack == 2)
              mask |= 2;
            int prev = a1 - 1;
            if (prev < 0)
              prev = rpts.length - 2;
            if (a1 < 0)
              a1 = rpts.length - 2;
            // The divided constants here and below equal 131 times a world size, so dividing by
            // depth gives a projected size. 4292608 is 131 × 32768, a 32-unit offset at the << 10
            // scale, used as the wall's inset from the road edge at this depth (scaleL) and at the
            // farther depth (scaleR).
            int scaleL = 4292608 / t2;
            int scaleR = 4292608 / prevZ;
            int xscl = Math.min(640 - (t2 >> 10), 640);
            g.setColor(fadeColor(Device.colorsH[GameWorld.sceneryType], xscl + 150 > 640 ? 640 : xscl + 150, 640));
            // Refills the band between the farther line and this one with the depth-faded
            // background color before the wall is drawn over it.
            g.fillRect(0, prevY, 176, y - prevY);
            // lfTrk and rtTrk are 1 when the nearer neighbor (a1 - 1, wrapping to the last
            // segment) has no wall on that side. They decide below whether this wall's corners are
            // kept.
            int lfTrk = getLaneFlag(prev, 0) != 2 ? 1 : 0;
            int rtTrk = getLaneFlag(prev, 1) != 2 ? 1 : 0;
            int[] profile = wallProfiles[0];
            int depth = t2 >> 10;
            int outerR = prevR + scaleR;
            int outerL = prevL - scaleR;
            int innerR = r + scaleL;
            int innerL = l - scaleL;
            // Each step s fills four ints (x, y, width, height). For the left wall, x is the
            // step's left side and the width spans to outerL. Example: innerL 60, outerL 50 and a
            // projected step width of 5 give a step starting at 50 that is |55 - 50| = 5 wide.
            int n = profile.length >> 1;
            int[] leftCorners = new int[n << 2];
            int[] rightCorners = new int[n << 2];
            for (int s = 0; s < n; s++)
            {
              int h = profile[(s << 1) + 1] * 131 / depth;
              int w = profile[s << 1] * 131 / depth;
              if ((mask & 1) != 0)
              {
                leftCorners[s << 2] = Math.min(innerL - w, outerL);
                leftCorners[(s << 2) + 1] = y - h;
                leftCorners[(s << 2) + 2] = Math.abs(innerL - w - outerL);
                leftCorners[(s << 2) + 3] = h;
              }
              if ((mask & 2) != 0)
              {
                rightCorners[s << 2] = Math.max(innerR + w, outerR);
                rightCorners[(s << 2) + 1] = y - h;
                rightCorners[(s << 2) + 2] = Math.abs(innerR + w - outerR);
                rightCorners[(s << 2) + 3] = h;
              }
            }
            int fog = depth << 10 - player.velocityY >> 10;
            int ptll = fadeColor(8937022, 640 - fog, 640);
            int ptrr = fadeColor(8937022, 640 - fog, 640);
            // Step 0 is a plain rectangle. Each later step adds only the width beyond the previous
            // step, plus a triangle slanting from the previous step's corner. When the farther
            // wall's corners are kept, it also adds a quad joining the two walls, in a shade that
            // fades by 32 per step (608, 576, ...).
            for (int s = 0; s < n; s++)
            {
              if (s == 0)
              {
                if ((mask & 1) != 0)
                {
                  g.setColor(ptll);
                  g.fillRect(leftCorners[s << 2], leftCorners[(s << 2) + 1], leftCorners[(s << 2) + 2], leftCorners[(s << 2) + 3]);
                }
                if ((mask & 2) != 0)
                {
                  g.setColor(ptrr);
                  g.fillRect(rightCorners[s << 2] - rightCorners[(s << 2) + 2], rightCorners[(s << 2) + 1], rightCorners[(s << 2) + 2], rightCorners[(s << 2) + 3]);
                }
              }
              else
              {
                if ((mask & 1) != 0)
                {
                  int cmp = leftCorners[s << 2];
                  int y0 = leftCorners[(s << 2) + 1];
                  int sb = leftCorners[(s << 2) + 2] - leftCorners[((s - 1) << 2) + 2];
                  int y1 = leftCorners[(s << 2) + 3];
                  g.setColor(ptll);
                  g.fillRect(cmp, y0, sb, y1);
                  if (lfTrk == 1)
                    g.setColor(ptll);
                  else
                    g.setColor(leftShadeColor);
                  g.setColor(ptll);
                  // Step 1 slopes out to outerL because there is no step s - 2 to take a width
                  // difference from.
                  if (s == 1)
                    Device.fillTriangle(g, leftCorners[(s - 1) << 2], y0, leftCorners[(s - 1) << 2], leftCorners[((s - 1) << 2) + 1], outerL, leftCorners[((s - 1) << 2) + 1]);
                  else
                    Device.fillTriangle(g, leftCorners[(s - 1) << 2], y0, leftCorners[(s - 1) << 2], leftCorners[((s - 1) << 2) + 1],
                            leftCorners[(s - 1) << 2] + Math.abs(leftCorners[((s - 1) << 2) + 2] - leftCorners[((s - 2) << 2) + 2]),
                            leftCorners[((s - 1) << 2) + 1]);
                  if (leftEdges != null)
                  {
                    // ss and ff are the previous step's width increments on this wall and on the
                    // farther wall; for step 1 they are the full width of step 0.
                    int ss = s > 1 ? Math.abs(leftCorners[((s - 1) << 2) + 2] - leftCorners[((s - 2) << 2) + 2]) : leftCorners[2];
                    int ff = s > 1 ? Math.abs(leftEdges[((s - 1) << 2) + 2] - leftEdges[((s - 2) << 2) + 2]) : leftEdges[2];
                    int gt = Math.min(640 - (s << 5), 640);
                    g.setColor(fadeColor(leftShadeColor, gt, 640));
                    Device.fillQuadTriangles(g, leftCorners[(s - 1) << 2], y0, leftCorners[(s - 1) << 2] + ss, leftCorners[((s - 1) << 2) + 1],
                            leftEdges[(s - 1) << 2], leftEdges[(s << 2) + 1], leftEdges[(s - 1) << 2] + ff, leftEdges[((s - 1) << 2) + 1]);
                  }
                }
                if ((mask & 2) != 0)
                {
                  // Right steps grow leftward from their stored right edge, so the new slice
                  // starts sb pixels left of it.
                  int sb = rightCorners[(s << 2) + 2] - rightCorners[((s - 1) << 2) + 2];
                  int cmp = rightCorners[s << 2] - sb;
                  int y0 = rightCorners[(s << 2) + 1];
                  int y1 = rightCorners[(s << 2) + 3];
                  g.setColor(ptrr);
                  g.fillRect(cmp, y0, sb, y1);
                  if (rtTrk == 1)
                    g.setColor(ptrr);
                  else
                    g.setColor(rightShadeColor);
                  g.setColor(ptrr);
                  if (s == 1)
                    Device.fillTriangle(g, rightCorners[s << 2], y0, rightCorners[s << 2], rightCorners[((s - 1) << 2) + 1], outerR, rightCorners[((s - 1) << 2) + 1]);
                  else
                    Device.fillTriangle(g, cmp, y0, cmp, rightCorners[((s - 1) << 2) + 1],
                            cmp - (rightCorners[((s - 1) << 2) + 2] - rightCorners[((s - 2) << 2) + 2]), rightCorners[((s - 1) << 2) + 1]);
                  if (rightEdges != null)
                  {
                    int srcw = s > 1 ? Math.abs(rightCorners[((s - 1) << 2) + 2] - rightCorners[((s - 2) << 2) + 2]) : rightCorners[2];
                    int lebeR = s > 1 ? Math.abs(rightEdges[((s - 1) << 2) + 2] - rightEdges[((s - 2) << 2) + 2]) : rightEdges[2];
                    int gt = Math.min(640 - (s << 5), 640);
                    g.setColor(fadeColor(rightShadeColor, gt, 640));
                    Device.fillQuadTriangles(g, rightCorners[(s - 1) << 2], y0, rightCorners[(s - 1) << 2] - srcw, rightCorners[((s - 1) << 2) + 1],
                            rightEdges[(s - 1) << 2], rightEdges[(s << 2) + 1], rightEdges[(s - 1) << 2] - lebeR, rightEdges[((s - 1) << 2) + 1]);
                  }
                }
              }
            }
            // remember this wall's corners for the next (nearer) segment
            if (lfTrk == 1)
            {
              leftEdges = null;
              leftShadeColor = 0;
            }
            else
            {
              leftEdges = leftCorners;
              leftShadeColor = ptll;
            }
            if (rtTrk == 1)
            {
              rightEdges = null;
              rightShadeColor = 0;
            }
            else
            {
              rightEdges = rightCorners;
              rightShadeColor = ptrr;
            }
          }
          else if (leftTrack == 10)
          {
            // Flag 10 structure. prev is the nearer neighbor, and gtp is 1 when that neighbor
            // doesn't continue the structure, which triggers the near end face below.
            int prev = a1 - 1;
            if (prev < 0)
              prev = rpts.length - 2;
            int gtp = getLaneFlag(prev, 0) != 10 ? 1 : 0;
            int fsc = prevZ >> 10;
            int nsc = t2 >> 10;
            // b2 and b1 are heights of 131 × 40 units, and scaleL and scaleR are insets of 131 × 8
            // units, at this depth and the farther one. nsc and fsc are at least 1 because depth
            // was clamped.
            int b2 = 5240 / nsc;
            int b1 = 5240 / fsc;
            int scaleL = 1048 / nsc;
            int scaleR = 1048 / fsc;
            int fog = nsc << 10 - player.velocityY >> 10;
            g.setColor(fadeColor(colorPalettes[GameWorld.sceneryType][1], 640 - fog, 640));
            // The side bands fill the horizontal gap between the farther and nearer road edges on
            // each side, b2 high above this segment's line.
            g.fillRect(Math.min(l, prevL), y - b2, Math.abs(l - prevL), b2);
            g.fillRect(Math.min(r, prevR), y - b2, Math.abs(r - prevR), b2);
            g.setColor(colorPalettes[GameWorld.sceneryType][2]);
            Device.fillTrapezoid(g, prevL + scaleR, prevR - scaleR, prevY - b1, l + scaleL, r - scaleL, y - b2);
            g.setColor(fadeColor(colorPalettes[GameWorld.sceneryType][1], 640 - fog, 640));
            Device.fillQuadTriangles(g, l, y - b2 + scaleL, l + scaleL, y - b2, prevL, prevY - b1 + scaleR, prevL + scaleR, prevY - b1);
            Device.fillQuadTriangles(g, r, y - b2 + scaleL, r - scaleL, y - b2, prevR, prevY - b1 + scaleR, prevR - scaleR, prevY - b1);
            // Center markings appear only on even section indices, giving a dashed pair offset two
            // insets left and right of the road's midpoint.
            if ((a1 & 1) == 0)
            {
              int sw1 = 393 / nsc >> 1;
              int sw2 = 393 / fsc >> 1;
              int midt = (r + l) / 2;
              int midb = (prevR + prevL) / 2;
              g.setColor(16705620);
              Device.fillTrapezoid(g, midb - sw2 - (scaleR << 1), midb + sw2 - (scaleR << 1), prevY - b1,
                      midt - sw1 - (scaleL << 1), midt + sw1 - (scaleL << 1), y - b2);
              Device.fillTrapezoid(g, midb - sw2 + (scaleR << 1), midb + sw2 + (scaleR << 1), prevY - b1,
                      midt - sw1 + (scaleL << 1), midt + sw1 + (scaleL << 1), y - b2);
            }
            // The end face is skipped at depth 1. It draws a top bar across 0..176 and fills
            // outside both road edges, leaving the opening between l and r.
            if (nsc > 1 && gtp == 1)
            {
              g.setColor(colorPalettes[GameWorld.sceneryType][0]);
              g.fillRect(0, y - b2 - (b2 >> 1), 176, b2 >> 1);
              g.fillRect(0, y - b2, l, b2);
              g.fillRect(r, y - b2, 176 - r, b2);
              Device.fillTriangle(g, l, y - b2 + scaleL, l + scaleL, y - b2, l, y - b2);
              Device.fillTriangle(g, r, y - b2 + scaleL, r - scaleL, y - b2, r, y - b2);
            }
          }
          else if (leftTrack != 11 && rightTrack != 11)
          {
            // Flags 12 and 11 draw the same geometry and differ only in which image the first load
            // puts into starsSprite.
            if (leftTrack == 12 || rightTrack == 12)
            {
              int prev = a1 - 1;
              if (prev < 0)
                prev = rpts.length - 2;
              int gtp = getLaneFlag(prev, 0) != 12 ? 1 : 0;
              int fsc = prevZ >> 10;
              int nsc = t2 >> 10;
              if (adSprite == null)
              {
                adSprite = GameWorld.loadSprite("tmpad", 1);
                starsSprite = GameWorld.loadSprite("bridgecar", 1);
              }
              // These bands are taller than the flag 10 ones: 6550 is 131 × 50.
              int b2 = 6550 / nsc;
              int b1 = 6550 / fsc;
              int scaleL = 1048 / nsc;
              int scaleR = 1048 / fsc;
              int fog = nsc << 10 - player.velocityY >> 10;
              g.setColor(fadeColor(colorPalettes[GameWorld.sceneryType][1], 640 - fog, 640));
              g.setColor(fadeColor(4270869, 640 - fog, 640));
              g.fillRect(Math.min(l, prevL), y - b2, Math.abs(l - prevL), b2);
              g.fillRect(Math.min(r, prevR), y - b2, Math.abs(r - prevR), b2);
              g.setColor(colorPalettes[GameWorld.sceneryType][2]);
              g.setColor(4270869);
              Device.fillTrapezoid(g, prevL + scaleR, prevR - scaleR, prevY - b1, l + scaleL, r - scaleL, y - b2);
              g.setColor(fadeColor(colorPalettes[GameWorld.sceneryType][1], 640 - fog, 640));
              g.setColor(2890506);
              Device.fillQuadTriangles(g, l, y - b2 + scaleL, l + scaleL, y - b2, prevL, prevY - b1 + scaleR, prevL + scaleR, prevY - b1);
              Device.fillQuadTriangles(g, r, y - b2 + scaleL, r - scaleL, y - b2, prevR, prevY - b1 + scaleR, prevR - scaleR, prevY - b1);
              if (nsc > 1 && gtp == 1)
              {
                // rail = b2/4 and post = rail/4 + rail/16. b2 = 40 gives rail 10 and post 2. b2 =
                // 20 gives rail 5 and post 1, whose half is 0, so the line branch below is taken,
                // since a zero-width fillRect draws nothing.
                int rail = b2 >> 2;
                int post = (rail >> 2) + (rail >> 4);
                int cm1;
                // Posts start at l plus the road width and step outward by b2 in both directions
                // until the left-moving one reaches x 0 or less; the right-moving one takes the
                // same number of steps. Example: start 104 with b2 20 draws left posts at 104, 84,
                // ..., 4 and right posts at 104, 124, ..., 204.
                int cm2 = cm1 = l + Math.abs(l - r);
                int tieL = l + scaleL;
                int tieR = r - scaleL;
                g.setColor(colorPalettes[GameWorld.sceneryType][0]);
                g.setColor(8021585);
                g.fillRect(0, y - b2 - (b2 >> 2), 176, b2 >> 2);
                g.fillRect(0, y - b2, l, b2);
                g.fillRect(r, y - b2, 176 - r, b2);
                // darr is velocityY << 5 divided by the depth in fixed point, then doubled, so it
                // shrinks with depth. It is passed to setProgress on the images drawn for this
                // segment.
                int darr = (player.velocityY << 5) / (nsc << 10) << 1;
                if (starsSprite != null)
                {
                  DeviceImage dii = starsSprite.images[0];
                  dii.setProgress(darr);
                  // In state 100 the image moves left by b2/4 for each such segment drawn. Once
                  // the next x would fall below -(4·b2) minus the image width, it jumps to 176 +
                  // 12·b2; for example, b2 20 steps by 5 and restarts at 416. signScrollX is
                  // shared, so every flag 11/12 segment drawn in a frame advances it.
                  if (Engine.state == 100)
                  {
                    signScrollX = signScrollX - (b2 >> 2) < -(b2 << 2) - dii.imageWidth ? 176 + (b2 << 2) + (b2 << 3)
                            : signScrollX - (b2 >> 2);
                  }
                  dii.drawFrameAnchored(g, signScrollX, y - b2 - (b2 >> 2), 36);
                }
                g.setColor(6177834);
                Device.fillQuadTriangles(g, 0, y - b2, l + scaleL, y - b2, 0, y - b2 + scaleL, l, y - b2 + scaleL);
                Device.fillQuadTriangles(g, r - scaleL, y - b2, 176, y - b2, r, y - b2 + scaleL, 176, y - b2 + scaleL);
                g.setColor(6177834);
                g.fillRect(0, y - b2 + scaleL + post, l, post >> 1);
                g.fillRect(r, y - b2 + scaleL + post, 176 - r, post >> 1);
                g.setColor(8021585);
                while (cm1 > 0)
                {
                  g.fillRect(cm1, y - b2 - (b2 >> 2) - rail, post, rail);
                  cm1 -= b2;
                  g.fillRect(cm2, y - b2 - (b2 >> 2) - rail, post, rail);
                  cm2 += b2;
                }
                if (post >> 1 < 1)
                {
                  g.drawLine(0, y - b2 - (b2 >> 2) - rail + (rail >> 2), 176, y - b2 - (b2 >> 2) - rail + (rail >> 2));
                  g.drawLine(0, y - b2 - (b2 >> 2) - rail + (rail >> 2) + (rail >> 1), 176,
                          y - b2 - (b2 >> 2) - rail + (rail >> 2) + (rail >> 1));
                  g.setColor(6177834);
                  g.drawLine(0, y - b2 + scaleL + post, l, y - b2 + scaleL + post);
                  g.drawLine(r, y - b2 + scaleL + post, 176, y - b2 + scaleL + post);
                  g.drawLine(0, y - b2 - (b2 >> 2) + (post >> 1), 176, y - b2 - (b2 >> 2) + (post >> 1));
                  // Ties step outward by the road width from just inside each edge until the left
                  // one reaches -10.
                  while (tieL > -10)
                  {
                    g.drawLine(tieL, y - b2 - (b2 >> 2) + (post >> 1), tieL, y - b2);
                    g.drawLine(tieR, y - b2 - (b2 >> 2) + (post >> 1), tieR, y - b2);
                    tieL -= Math.abs(l - r);
                    tieR += Math.abs(l - r);
                  }
                }
                else
                {
                  g.fillRect(0, y - b2 - (b2 >> 2) - rail + (rail >> 2), 176, post >> 1);
                  g.fillRect(0, y - b2 - (b2 >> 2) - rail + (rail >> 2) + (rail >> 1), 176, post >> 1);
                  g.setColor(6177834);
                  g.fillRect(0, y - b2 + scaleL + post, l, post >> 1);
                  g.fillRect(r, y - b2 + scaleL + post, 176 - r, post >> 1);
                  g.fillRect(0, y - b2 - (b2 >> 2) + (post >> 1), 176, post >> 1);
                  while (tieL > -10)
                  {
                    g.fillRect(tieL, y - b2 - (b2 >> 2) + (post >> 1), post >> 1, (b2 >> 2) - (post >> 1));
                    g.fillRect(tieR, y - b2 - (b2 >> 2) + (post >> 1), post >> 1, (b2 >> 2) - (post >> 1));
                    tieL -= Math.abs(l - r);
                    tieR += Math.abs(l - r);
                  }
                }
                // The same image is drawn twice, post pixels outside each road edge, with anchor
                // 10 for the left copy and 6 for the right.
                if (adSprite != null)
                {
                  DeviceImage dii = adSprite.images[0];
                  dii.setProgress(darr);
                  dii.drawFrameAnchored(g, l - post, y - (rail << 1), 10);
                  dii.drawFrameAnchored(g, r + post, y - (rail << 1), 6);
                }
              }
            }
          }
          else
          {
            // The flag 11 branch repeats the flag 12 drawing exactly; only a first load here puts
            // the "train" image into starsSprite. The same height, rail, post and scroll rules
            // apply.
            int prev = a1 - 1;
            if (prev < 0)
              prev = rpts.length - 2;
            int gtp = getLaneFlag(prev, 0) != 11 ? 1 : 0;
            int fsc = prevZ >> 10;
            int nsc = t2 >> 10;
            if (adSprite == null)
            {
              adSprite = GameWorld.loadSprite("tmpad", 1);
              starsSprite = GameWorld.loadSprite("train", 1);
            }
            int b2 = 6550 / nsc;
            int b1 = 6550 / fsc;
            int scaleL = 1048 / nsc;
            int scaleR = 1048 / fsc;
            int fog = nsc << 10 - player.velocityY >> 10;
            g.setColor(fadeColor(colorPalettes[GameWorld.sceneryType][1], 640 - fog, 640));
            g.setColor(fadeColor(4270869, 640 - fog, 640));
            g.fillRect(Math.min(l, prevL), y - b2, Math.abs(l - prevL), b2);
            g.fillRect(Math.min(r, prevR), y - b2, Math.abs(r - prevR), b2);
            g.setColor(colorPalettes[GameWorld.sceneryType][2]);
            g.setColor(4270869);
            Device.fillTrapezoid(g, prevL + scaleR, prevR - scaleR, prevY - b1, l + scaleL, r - scaleL, y - b2);
            g.setColor(fadeColor(colorPalettes[GameWorld.sceneryType][1], 640 - fog, 640));
            g.setColor(2890506);
            Device.fillQuadTriangles(g, l, y - b2 + scaleL, l + scaleL, y - b2, prevL, prevY - b1 + scaleR, prevL + scaleR, prevY - b1);
            Device.fillQuadTriangles(g, r, y - b2 + scaleL, r - scaleL, y - b2, prevR, prevY - b1 + scaleR, prevR - scaleR, prevY - b1);
            if (nsc > 1 && gtp == 1)
            {
              int rail = b2 >> 2;
              int post = (rail >> 2) + (rail >> 4);
              int cm1;
              int cm2 = cm1 = l + Math.abs(l - r);
              int tieL = l + scaleL;
              int tieR = r - scaleL;
              g.setColor(colorPalettes[GameWorld.sceneryType][0]);
              g.setColor(8021585);
              g.fillRect(0, y - b2 - (b2 >> 2), 176, b2 >> 2);
              g.fillRect(0, y - b2, l, b2);
              g.fillRect(r, y - b2, 176 - r, b2);
              int darr = (player.velocityY << 5) / (nsc << 10) << 1;
              if (starsSprite != null)
              {
                DeviceImage dii = starsSprite.images[0];
                dii.setProgress(darr);
                if (Engine.state == 100)
                {
                  signScrollX = signScrollX - (b2 >> 2) < -(b2 << 2) - dii.imageWidth ? 176 + (b2 << 2) + (b2 << 3)
                          : signScrollX - (b2 >> 2);
                }
                dii.drawFrameAnchored(g, signScrollX, y - b2 - (b2 >> 2), 36);
              }
              g.setColor(6177834);
              Device.fillQuadTriangles(g, 0, y - b2, l + scaleL, y - b2, 0, y - b2 + scaleL, l, y - b2 + scaleL);
              Device.fillQuadTriangles(g, r - scaleL, y - b2, 176, y - b2, r, y - b2 + scaleL, 176, y - b2 + scaleL);
              g.setColor(6177834);
              g.fillRect(0, y - b2 + scaleL + post, l, post >> 1);
              g.fillRect(r, y - b2 + scaleL + post, 176 - r, post >> 1);
              g.setColor(8021585);
              while (cm1 > 0)
              {
                g.fillRect(cm1, y - b2 - (b2 >> 2) - rail, post, rail);
                cm1 -= b2;
                g.fillRect(cm2, y - b2 - (b2 >> 2) - rail, post, rail);
                cm2 += b2;
              }
              if (post >> 1 < 1)
              {
                g.drawLine(0, y - b2 - (b2 >> 2) - rail + (rail >> 2), 176, y - b2 - (b2 >> 2) - rail + (rail >> 2));
                g.drawLine(0, y - b2 - (b2 >> 2) - rail + (rail >> 2) + (rail >> 1), 176,
                        y - b2 - (b2 >> 2) - rail + (rail >> 2) + (rail >> 1));
                g.setColor(6177834);
                g.drawLine(0, y - b2 + scaleL + post, l, y - b2 + scaleL + post);
                g.drawLine(r, y - b2 + scaleL + post, 176, y - b2 + scaleL + post);
                g.drawLine(0, y - b2 - (b2 >> 2) + (post >> 1), 176, y - b2 - (b2 >> 2) + (post >> 1));
                while (tieL > -10)
                {
                  g.drawLine(tieL, y - b2 - (b2 >> 2) + (post >> 1), tieL, y - b2);
                  g.drawLine(tieR, y - b2 - (b2 >> 2) + (post >> 1), tieR, y - b2);
                  tieL -= Math.abs(l - r);
                  tieR += Math.abs(l - r);
                }
              }
              else
              {
                g.fillRect(0, y - b2 - (b2 >> 2) - rail + (rail >> 2), 176, post >> 1);
                g.fillRect(0, y - b2 - (b2 >> 2) - rail + (rail >> 2) + (rail >> 1), 176, post >> 1);
                g.setColor(6177834);
                g.fillRect(0, y - b2 + scaleL + post, l, post >> 1);
                g.fillRect(r, y - b2 + scaleL + post, 176 - r, post >> 1);
                g.fillRect(0, y - b2 - (b2 >> 2) + (post >> 1), 176, post >> 1);
                while (tieL > -10)
                {
                  g.fillRect(tieL, y - b2 - (b2 >> 2) + (post >> 1), post >> 1, (b2 >> 2) - (post >> 1));
                  g.fillRect(tieR, y - b2 - (b2 >> 2) + (post >> 1), post >> 1, (b2 >> 2) - (post >> 1));
                  tieL -= Math.abs(l - r);
                  tieR += Math.abs(l - r);
                }
              }
              if (adSprite != null)
              {
                DeviceImage dii = adSprite.images[0];
                dii.setProgress(darr);
                dii.drawFrameAnchored(g, l - post, y - (rail << 1), 10);
                dii.drawFrameAnchored(g, r + post, y - (rail << 1), 6);
              }
            }
          }
        }

        // road surface
        if (prevY < 186)
        {
          // The road color comes from GameWorld.roadPalette by scenery type and the section's
          // trackFlags value. The trapezoid joins the farther edge (prevL, prevR, prevY) to this
          // one and is skipped once the farther edge is at or below y 186.
          byte flag = tage[a1];
          g.setColor(GameWorld.roadPalette[GameWorld.sceneryType][flag]);
          Device.fillTrapezoid(g, prevL, prevR, prevY, l, r, y);
        }

        // Section 0 gets the start structure instead of lane-flag structures, hints and scenery
        // placements.
        if (a1 == 0)
        {
          // start / finish line
          int zOfps = t2 >> 10;
          // pln is player velocity over depth, times 3/2, passed to every backdrop image's
          // setProgress. Example: velocityY 2000 at depth 10 gives 300.
          int pln = player.velocityY / zOfps * 3 / 2;
          if (backdropSprite != null)
          {
            int sz = backdropSprite.images.length;
            for (int pf = 0; pf < sz; pf++)
              backdropSprite.images[pf].setProgress(pln);
            DeviceImage dif = backdropSprite.images[0];
            // Both copies sit on the segment line: one ends at the left edge and the other starts
            // at the right edge.
            int my = y - dif.imageHeight;
            dif.drawFrame(g, l - dif.imageWidth, my);
            dif.drawFrame(g, r, my);
          }
          if (overlaySprite != null)
          {
            Sprite spr = overlaySprite;
            int divw = 524 / zOfps;
            int divy = 5240 / zOfps;
            int divh;
            // divh is kept at 1 or more so the crossbar stays visible at depths where 262/depth
            // rounds down to 0.
            if ((divh = 262 / zOfps) <= 0)
              divh = 1;
            g.setColor(10526880);
            // Posts and crossbar are drawn only when GameWorld.level isn't 0; the overlay image is
            // drawn in every level.
            if (GameWorld.level != 0)
            {
              g.fillRect(l - divw, y - divy, divw, divy);
              g.fillRect(r, y - divy, divw, divy);
              g.fillRect(l, y - divy, r - l, divh);
            }
            // The overlay image is centered between the edges at the top of the posts, y - divy.
            int blinkx = l + (r - l) / 2;
            int lightAcc = (player.velocityY << 5) / (zOfps << 10) << 1;
            DeviceImage dii = spr.images[0];
            dii.setProgress(lightAcc);
            dii.drawFrameAnchored(g, blinkx, y - divy, 3);
          }
        }
        else
        {
          int pylon = -1;
          // hintIndex is cleared at every non-start segment and set only when a code is found on
          // the camera's own segment (i == segment). Codes 50..57 map to hints 0, 1, 2, 3, 6, 7, 5
          // and 4, and a right-side code overrides a left-side one.
          GameWorld.hintIndex = -1;
          switch (leftTrack)
          {
            case 6:
              pylon = 0;
              break;
            case 7:
              // Type 0, which draws cables to the farther tower, is used when the farther segment
              // had the same flag on this side; type 1 marks the first tower of a run.
              drawCableTower(g, prevLeftTrack == 7 ? 0 : 1, 0, l, y, prevL, prevY, t2 >> 10, prevZ >> 10);
              break;
            case 8:
              drawLatticeTower(g, prevLeftTrack == 8 ? 0 : 1, 0, l, y, prevL, prevY, t2 >> 10, prevZ >> 10);
              break;
            case 9:
              // The left strip sits 2012160/t2 (131 × 15360 over depth) left of the edge and the
              // right one 670720/t2 right of it. The plain edge x values are passed too, for the
              // cable tower at the road.
              drawRoadStrip(g, prevLeftTrack == 9 ? 0 : 1, 0, l - 2012160 / t2, y, prevL - 2012160 / prevZ, prevY,
                      t2 >> 10, prevZ >> 10, towerHeights, l, prevL);
              break;
            case 50:
              if (i == segment)
                GameWorld.hintIndex = 0;
              break;
            case 51:
              if (i == segment)
                GameWorld.hintIndex = 1;
              break;
            case 52:
              if (i == segment)
                GameWorld.hintIndex = 2;
              break;
            case 53:
              if (i == segment)
                GameWorld.hintIndex = 3;
              break;
            case 54:
              if (i == segment)
                GameWorld.hintIndex = 6;
              break;
            case 55:
              if (i == segment)
                GameWorld.hintIndex = 7;
              break;
            case 56:
              if (i == segment)
                GameWorld.hintIndex = 5;
              break;
            case 57:
              if (i == segment)
                GameWorld.hintIndex = 4;
              break;
          }
          switch (rightTrack)
          {
            case 6:
              // A left pylon already set turns this into 2 (both sides); otherwise only the right
              // side gets one (1).
              if (pylon == 0)
                pylon = 2;
              else
                pylon = 1;
              break;
            case 7:
              drawCableTower(g, prevRightTrack == 7 ? 0 : 1, 1, r, y, prevR, prevY, t2 >> 10, prevZ >> 10);
              break;
            case 8:
              drawLatticeTower(g, prevRightTrack == 8 ? 0 : 1, 1, r, y, prevR, prevY, t2 >> 10, prevZ >> 10);
              break;
            case 9:
              drawRoadStrip(g, prevRightTrack == 9 ? 0 : 1, 1, r + 670720 / t2, y, prevR + 670720 / prevZ, prevY,
                      t2 >> 10, prevZ >> 10, towerHeights, r, prevR);
              break;
            case 50:
              if (i == segment)
                GameWorld.hintIndex = 0;
              break;
            case 51:
              if (i == segment)
                GameWorld.hintIndex = 1;
              break;
            case 52:
              if (i == segment)
                GameWorld.hintIndex = 2;
              break;
            case 53:
              if (i == segment)
                GameWorld.hintIndex = 3;
              break;
            case 54:
              if (i == segment)
                GameWorld.hintIndex = 6;
              break;
            case 55:
              if (i == segment)
                GameWorld.hintIndex = 7;
              break;
            case 56:
              if (i == segment)
                GameWorld.hintIndex = 5;
              break;
            case 57:
              if (i == segment)
                GameWorld.hintIndex = 4;
              break;
          }

          // pylon: 0 = left only, 1 = right only, 2 = both sides
          if (pylon != -1)
          {
            // Pylons are 131 × 6 high and 131 × 2 wide over depth. A strip joins each one to the
            // farther pylon only when the farther segment also had flag 6 on that side and either
            // end lies within x 0..175.
            int prevDepth = prevZ >> 10;
            int depth = t2 >> 10;
            int rightOpen = prevRightTrack == 6 ? 0 : 1;
            int leftOpen = prevLeftTrack == 6 ? 0 : 1;
            int h = 786 / depth;
            int hp = 786 / prevDepth;
            int w = 262 / depth;
            int wp = 262 / prevDepth;
            g.setColor(10124614);
            if (pylon != 1 && leftOpen != 1 && (prevL >= 0 || l >= 0) && (prevL < 176 || l < 176))
              Device.fillTriangleStrip(g, prevL - (wp >> 1), prevY - hp, prevY - hp + (hp >> 1), l - (w >> 1), y - h, y - h + (h >> 1));
            if (pylon != 0 && rightOpen != 1 && (prevR >= 0 || r >= 0) && (prevR < 176 || r < 176))
              Device.fillTriangleStrip(g, prevR + (wp >> 1), prevY - hp, prevY - hp + (hp >> 1), r + (w >> 1), y - h, y - h + (h >> 1));
            g.setColor(16777215);
            g.setColor(9270081);
            // Each pylon is a dark block outside the edge, with a lighter stripe half its width
            // inside it.
            if (pylon != 1)
              g.fillRect(l - w, y - h, w, h);
            if (pylon != 0)
              g.fillRect(r, y - h, w, h);
            g.setColor(13611123);
            if (pylon != 1)
              g.fillRect(l - (w >> 2) * 3, y - h, w >> 1, h);
            if (pylon != 0)
              g.fillRect(r + (w >> 2), y - h, w >> 1, h);
          }

          // Every three bytes form one placement, so (k << 1) + k is 3k. Left placements hang from
          // l and right ones from r.
          int cntL = sceneryEntries[a1][0].length / 3;
          for (int k = 0; k < cntL; k++)
            drawSpriteAt(g, 0, sceneryEntries[a1][0][(k << 1) + k], l, y, t2,
                    sceneryEntries[a1][0][(k << 1) + k + 1], sceneryEntries[a1][0][(k << 1) + k + 2]);
          int cntR = sceneryEntries[a1][1].length / 3;
          for (int k = 0; k < cntR; k++)
            drawSpriteAt(g, 1, sceneryEntries[a1][1][(k << 1) + k], r, y, t2,
                    sceneryEntries[a1][1][(k << 1) + k + 1], sceneryEntries[a1][1][(k << 1) + k + 2]);
        }

        // sector numbers rows from the nearest visited section: 0 is the camera segment, or
        // prevSegment + 1 when loopSz is set. Rows at or beyond ttag.length have no cars to draw.
        int sector;
        if (loopSz == 0)
          sector = i - segment;
        else
          sector = i - segment + loopSz;
        // Effect sprites are painted on the nearest visited section, last index first, after all
        // farther geometry and before that section's cars.
        if (a1 == segment - loopSz)
        {
          int effectCount = GameWorld.instance.spriteCount;
          Sprite[] effectSprites = GameWorld.instance.sprites;
          for (int k = effectCount - 1; k >= 0; k--)
            effectSprites[k].paint(g);
        }
        if (sector < ttag.length)
        {
          // ttag[sector] says how many entries of rwal[sector] to draw. The player car draws
          // itself with the shake offset; other cars are drawn only while active.
          for (int f1 = 0; f1 < ttag[sector]; f1++)
          {
            CarObject car;
            if ((car = (CarObject)rwal[sector][f1]) == focus)
              car.draw(g, shakeOffset, 0);
            else if (car.active)
            {
              // bx is the player's velocityY over the car's, times 32, and is passed as the image
              // progress. Example: player 2000 against car 1000 gives 64.
              int bx = (focus.velocityY << 5) / car.velocityY;
              int my = -1;
              // clip cars behind a hill to the highest horizon line
              if (hm > car.offsetY)
              {
                my = car.offsetY;
                car.offsetY = hm;
              }
              if (car.sprite != null)
              {
                Sprite spr = car.sprite;
                DeviceImage dii = spr.images[spr.sequences[spr.sequenceIndex][spr.frameIndex]];
                dii.setProgress(bx);
                dii.drawFrameAnchored(g, car.offsetX + shakeOffset, car.offsetY + 0, 33);
              }
              // The saved offsetY is put back after drawing, when it was positive, so the clip
              // affects only this draw.
              if (my > 0)
                car.offsetY = my;
            }
          }
        }
      }
      // These become the farther edge for the next, nearer iteration.
      prevL = l;
      prevR = r;
      prevY = y;
      prevZ = t2;
      prevLeftTrack = leftTrack;
      prevRightTrack = rightTrack;
    }
  }

  /**
   * Clears the cached car and scenery sprites and the scene arrays. aiCars and sprites must be
   * non-null here, so initAiCars and loadScene must have run; they must run again before the next
   * render. adSprite, starsSprite and the wall edge fields are kept.
   */
  public final void release()
  {
    for (int d = 0; d < aiCars.length; d++)
      aiCars[d] = null;
    aiCars  = null;

    for (int d = 0; d < sprites.length; d++)
      sprites[d] = null;
    sprites = null;
    backdropSprite = overlaySprite = null;

    spriteFlags = null;
    spriteData  = null;
    laneFlags   = null;
    sceneryEntries = null;
  }

    /**
     * Draws a mast at x cx on the given side (0 left, 1 right) with an arm reaching cabw over the
     * road. For any type other than 1 it also draws four cables to the farther tower at (rcx,
     * posY2), sized by that tower's depth. Nothing is drawn once the farther base is below y 186.
     */
    private static void drawCableTower(Graphics g, int type, int side, int cx, int posY, int rcx, int posY2, int depth, int prevDepth)
    {
        if(posY2 > 186)
            return;
        // Sizes are 131 × 6, 4 and 24 units over depth, and mw keeps the mast at least one pixel
        // wide.
        int cabw = 786 / depth;
        int cabd = 524 / depth;
        int cabw2 = 786 / prevDepth;
        int cabd2 = 524 / prevDepth;
        int cabh = 3144 / depth;
        int mw = Math.max(1, cabw >> 2);
        int cabh2 = 3144 / prevDepth;
        int mw2 = Math.max(1, cabw2 >> 2);

        if(side == 0)
        {
            g.setColor(8883846);
            g.fillRect(cx - mw, posY - cabh, mw, cabh);
            Device.fillTriangleStrip(g, cx - mw, posY - cabh, posY - cabh + mw, cx + cabw, posY - cabh - cabd, posY - cabh - cabd + mw);
        }
        else if(side == 1)
        {
            g.setColor(8883846);
            g.fillRect(cx, posY - cabh, mw, cabh);
            Device.fillTriangleStrip(g, cx + mw, posY - cabh, posY - cabh + mw, cx - cabw, posY - cabh - cabd, posY - cabh - cabd + mw);
        }

        if(type != 1)
        {
            g.setColor(12303291);
            // Cables attach at half, three quarters and full mast height, plus one at the arm tip.
            g.drawLine(cx, posY - (cabh << 1) / 4, rcx, posY2 - (cabh2 << 1) / 4);
            g.drawLine(cx, posY - cabh * 3 / 4, rcx, posY2 - cabh2 * 3 / 4);
            g.drawLine(cx, posY - cabh, rcx, posY2 - cabh2);
            if(side == 0)
            {
                g.drawLine(cx + cabw - (mw >> 1), posY - cabh - cabd + (mw >> 1), rcx + cabw2 - (mw2 >> 1),
                        posY2 - cabh2 - cabd2 + (mw2 >> 1));
                return;
            }
            if(side == 1)
            {
                g.drawLine(cx - cabw + (mw >> 1), posY - cabh - cabd + (mw >> 1), rcx - cabw2 + (mw2 >> 1),
                        posY2 - cabh2 - cabd2 + (mw2 >> 1));
            }
        }
    }

    /**
     * Lane flag for section i and side k; both indices must lie within laneFlags.
     */
    private int  getLaneFlag (int i, int k       ) { return laneFlags  [i][k      ]; }

    /**
     * Scales each 8-bit channel by ll/640. Levels at or below 0 give black, and levels of 640 or
     * more return the color unchanged. Example: 0x808080 at 320 gives 0x404040.
     */
    public static int fadeColor(int color, int ll, int mm)
    {
        if(ll <= 0) return 0;
        else if(ll >= 640) return color;
        else
        {
            return ((((color >> 16) & 0xff) * ll / 640) << 16) | ((((color >> 8) & 0xff) * ll / 640) << 8) |
                    ((((color) & 0xff) * ll / 640));
        }
    }

    /**
     * Draws one placement. x1 is the side, t1 the sprite index, (cx3, y1) the road-edge point, z1
     * the depth in fixed point, and byte2/byte3 the signed offsets.
     */
    private void drawSpriteAt(Graphics g, int x1, int t1, int cx3, int y1, int z1, byte byte2, byte byte3)
    {
        int a1, a5;
        // ftx is velocity over depth times 3/2; the two house sprites get double the value.
        int ftx = (GameWorld.instance.playerCar.velocityY << 5) / z1 * 3 / 2;
        // & 0xFF turns indices stored as negative bytes (128..255) back into their positive
        // values.
        if(sprites[t1 & 0xFF] == null)
            return;
        Sprite sprite = sprites[t1 & 0xFF];
        // The "timecheck" sprite is shown only in race mode 0.
        if(sprite.name.equals("timecheck") && GameWorld.raceMode != 0)
            return;

        if(sprite.name.equals("england_house1") || sprite.name.equals("england_house2"))
            ftx = ftx << 1;
        int n = sprite.images.length;
        // Offsets scale like road points: byte2 20 at z1 102400 (depth 100) moves the sprite 26
        // pixels away from the edge.
        a1 = (byte2 * 131 << 10) / z1;
        a5 = (byte3 * 131 << 10) / z1;
        // Progress is set on every image before each draw because one Sprite serves placements at
        // many depths.
        for(int k = 0; k < n; k++)
            sprite.images[k].setProgress(ftx);
        DeviceImage dii = sprite.images[sprite.sequences[sprite.sequenceIndex][sprite.frameIndex]];
        // The image bottom rests on the edge line, shifted down by a5.
        int sy = y1 - dii.imageHeight + a5;
        // Left-side sprites end a1 pixels left of the edge, and right-side ones start a1 pixels
        // right of it.
        if(x1 == 0)
        {
            dii.drawFrame(g, cx3 - dii.imageWidth - a1, sy);
            return;
        }
        dii.drawFrame(g, cx3 + a1, sy);
    }

    /**
     * Draws a post at the road edge. For any type other than 1 with either end in 0..175, it first
     * draws five lines to the farther post, spaced a fifth of the height apart, with the top line
     * lighter. Heights are 131 × 10 and widths 131 over depth.
     */
    private static void drawLatticeTower(Graphics g, int type, int side, int cx, int posY, int rcx, int posY2, int depth, int prevDepth)
    {
        int cabh = 1310 / depth;
        int cabh2 = 1310 / prevDepth;
        int cabw = 131 / depth;
        int cabw2 = 131 / prevDepth;
        if(type != 1 && (rcx >= 0 || cx >= 0) && (rcx < 176 || cx < 176))
        {
            g.setColor(8753290);
            int c1cma = cabh / 5;
            int c2cma = cabh2 / 5;
            for(int k = 0; k < 5; k++)
            {
                int js = c1cma * k;
                int ds = c2cma * k;
                if(k == 0)
                    g.setColor(10265760);
                else
                    g.setColor(7765882);
                if(side == 0)
                    g.drawLine(rcx - (cabw2 >> 1), posY2 - cabh2 + ds, cx - (cabw >> 1), posY - cabh + js);
                if(side == 1)
                    g.drawLine(rcx + (cabw2 >> 1), posY2 - cabh2 + ds, cx + (cabw >> 1), posY - cabh + js);
            }
        }
        // The post is drawn after the lines so it covers their ends.
        g.setColor(8753290);
        if(side == 0)
            g.fillRect(cx - cabw, posY - cabh, cabw, cabh);
        if(side == 1)
            g.fillRect(cx, posY - cabh, cabw, cabh);
        g.setColor(10265760);
        if(side == 0)
            g.fillRect(cx - (cabw >> 2) * 3, posY - cabh, cabw >> 1, cabh);
        if(side == 1)
            g.fillRect(cx + (cabw >> 2), posY - cabh, cabw >> 1, cabh);
    }

    /**
     * Draws stepped blocks from heights beside the road at cx. When type is 0, side and top faces
     * join them to the farther block at rcx. A cable tower then follows at the road edge
     * scX1/scX2.
     */
    private void drawRoadStrip(Graphics g, int type, int side, int cx, int posY, int rcx, int posY2, int depth, int prevDepth, int[] heights, int scX1, int scX2)
    {
        GameObject focus = GameWorld.instance.playerCar;
        // car holds this segment's step rectangles and fac the farther segment's, four ints each.
        // For both sides x is stored as the outer edge.
        int cyclopes = (heights.length >> 1);
        int []car = new int[cyclopes << 2];
        int []fac = new int[cyclopes << 2];
        for(int k = 0; k < cyclopes; k++)
        {
            int fz = heights[(k << 1) + 1] * 131 / depth;
            int fx = heights[k << 1] * 131 / depth;
            int fz2 = heights[(k << 1) + 1] * 131 / prevDepth;
            int fx2 = heights[k << 1] * 131 / prevDepth;
            if(side != 1)
            {
                car[k << 2] = cx - fx;
                car[(k << 2) + 1] = posY - fz;
                car[(k << 2) + 2] = fx;
                car[(k << 2) + 3] = fz;

                fac[k << 2] = rcx - fx2;
                fac[(k << 2) + 1] = posY2 - fz2;
                fac[(k << 2) + 2] = fx2;
                fac[(k << 2) + 3] = fz2;
            }
            if(side != 0)
            {
                car[k << 2] = cx + fx;
                car[(k << 2) + 1] = posY - fz;
                car[(k << 2) + 2] = fx;
                car[(k << 2) + 3] = fz;

                fac[k << 2] = rcx + fx2;
                fac[(k << 2) + 1] = posY2 - fz2;
                fac[(k << 2) + 2] = fx2;
                fac[(k << 2) + 3] = fz2;
            }
        }
        // Brightness is 740 - fogError, which fadeColor caps at 640. fogError 50 keeps the full
        // color, and 300 gives level 440.
        int fogError = (depth << 10) - focus.velocityY >> 10;
        int ochk = fadeColor(fogColors[0], 640 - fogError + 100, 640);
        int fog2 = fadeColor(fogColors[1], 640 - fogError + 100, 640);
        int fog3 = fadeColor(fogColors[2], 640 - fogError + 100, 640);
        for(int k = 0; k < cyclopes; k++)
        {
            // Step 0 draws its full front rectangle first, then its faces. Later steps draw their
            // faces first and the front slice last, so the slice covers them.
            if(k == 0)
            {
                if(side != 1)
                {
                    g.setColor(ochk);
                    int a1 = car[k << 2];
                    int a2 = car[(k << 2) + 1];
                    int a3 = car[(k << 2) + 2];
                    int a4 = car[(k << 2) + 3];
                    g.fillRect(a1, a2, a3, a4);
                    if(type == 0)
                    {
                        int b1 = fac[k << 2];
                        int b2 = fac[(k << 2) + 1];
                        int b3 = fac[(k << 2) + 2];
                        int b4 = fac[(k << 2) + 3];
                        g.setColor(fog2);   Device.fillQuadTriangles(g, a1 + a3, a2, a1 + a3, a2 + a4, b1 + b3, b2, b1 + b3, b2 + b4);
                        g.setColor(fog3);   Device.fillQuadTriangles(g, a1, a2, a1 + a3, a2, b1, b2, b1 + b3, b2);
                    }
                }
                if(side != 0)
                {
                    g.setColor(ochk);
                    int a3 = car[(k << 2) + 2];
                    int a4 = car[(k << 2) + 3];
                    int a1 = car[k << 2] - a3;
                    int a2 = car[(k << 2) + 1];
                    g.fillRect(a1, a2, a3, a4);
                    if(type == 0)
                    {
                        int b3 = fac[(k << 2) + 2];
                        int b4 = fac[(k << 2) + 3];
                        int b1 = fac[k << 2] - b3;
                        int b2 = fac[(k << 2) + 1];
                        g.setColor(fog2);   Device.fillQuadTriangles(g, a1, a2, a1, a2 + a4, b1, b2, b1, b2 + b4);
                        g.setColor(fog3);   Device.fillQuadTriangles(g, a1, a2, a1 + a3, a2, b1, b2, b1 + b3, b2);
                    }
                }
            }
            else
            {
                if(side != 1)
                {
                    int a1 = car[k << 2];
                    int a2 = car[(k << 2) + 1];
                    int a3 = car[(k << 2) + 2] - car[((k - 1) << 2) + 2];
                    int a4 = car[(k << 2) + 3];
                    if(type == 0)
                    {
                        int b1 = fac[k << 2];
                        int b2 = fac[(k << 2) + 1];
                        int b3 = fac[(k << 2) + 2] - fac[((k - 1) << 2) + 2];
                        int b4 = fac[(k << 2) + 3];
                        // fog2 and fog3 are re-faded from their previous values at each step, so
                        // the darkening compounds: step 1 keeps 516/640, and step 2 keeps another
                        // 532/640 of that.
                        fog2 = fadeColor(fog2, 500 + (k << 4), 640);
                        g.setColor(fog2);   Device.fillQuadTriangles(g, a1, a2, a1, a2 + a4 - car[((k - 1) << 2) + 3], b1, b2, b1,
                                b2 + b4 - fac[((k - 1) << 2) + 3]);
                        fog3 = fadeColor(fog3, 500 + (k << 4), 640);
                        g.setColor(fog3);   Device.fillQuadTriangles(g, a1, a2, a1 + a3, a2, b1, b2, b1 + b3, b2);
                    }
                    g.setColor(ochk);
                    g.fillRect(a1, a2, a3, a4);
                }
                if(side != 0)
                {
                    int a3 = car[(k << 2) + 2] - car[((k - 1) << 2) + 2];
                    int a1 = car[k << 2] - a3;
                    int a2 = car[(k << 2) + 1];
                    int a4 = car[(k << 2) + 3];
                    if(type == 0)
                    {
                        int b3 = fac[(k << 2) + 2] - fac[((k - 1) << 2) + 2];
                        int b1 = fac[k << 2] - b3;
                        int b2 = fac[(k << 2) + 1];
                        int b4 = fac[(k << 2) + 3];
                        fog2 = fadeColor(fog2, 500 + (k << 4), 640);
                        g.setColor(fog2);   Device.fillQuadTriangles(g, a1, a2, a1, a2 + a4 - car[((k - 1) << 2) + 3], b1, b2, b1,
                                b2 + b4 - fac[((k - 1) << 2) + 3]);
                        fog3 = fadeColor(fog3, 500 + (k << 4), 640);
                        g.setColor(fog3);   Device.fillQuadTriangles(g, a1, a2, a1 + a3, a2, b1, b2, b1 + b3, b2);
                    }
                    g.setColor(ochk);
                    g.fillRect(a1, a2, a3, a4);
                }
            }
        }
        // The cable tower is drawn last at the road edge positions, with the same type and side.
        drawCableTower(g, type, side, scX1, posY, scX2, posY2, depth, prevDepth);
    }


    /**
     * Loads the effect sprites into GameWorld.instance for a level. Smoke and car_light are always
     * loaded; ash only when bit 0x20 of Device.codeSet[levelIndex] is set, otherwise rightSprite
     * is cleared. When Device.enabledFlags is set for the scenery type, centerSprite gets the snow
     * variant for bit 2, else red for bit 8, else normal; otherwise it keeps its previous value.
     */
    public static void loadEffects(int levelIndex)
    {
        GameWorld.instance.leftSprite  = GameWorld.loadSprite("smoke", 0);
        if((Device.codeSet[levelIndex] & 0x20) != 0)
            GameWorld.instance.rightSprite = GameWorld.loadSprite("ash", 0);
            else GameWorld.instance.rightSprite = null;
        GameWorld.instance.overlaySprite = GameWorld.loadSprite("car_light", 0);
        if(Device.enabledFlags[GameWorld.sceneryType])
        {
            if ((Device.codeSet[levelIndex] & 2) != 0)
                GameWorld.instance.centerSprite = GameWorld.loadSprite("sliding_smoke_snow", 0);
            else
            if ((Device.codeSet[levelIndex] & 8) != 0)
                GameWorld.instance.centerSprite = GameWorld.loadSprite("sliding_smoke_red", 0);
            else GameWorld.instance.centerSprite = GameWorld.loadSprite("sliding_smoke_normal", 0);
        }
    }
}
