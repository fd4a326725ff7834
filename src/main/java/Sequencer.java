/*
 * Drives the game's menus and the screens drawn over a race. Each frame, update() turns one key
 * press into changes of the shared static state, and paint() draws whatever screenState and
 * currentPage select from that state. Confirming a menu entry looks up its action in actionTable,
 * records the current page and selection on historyStack and backStack, and calls changePage.
 * changePage builds the target page's layout and starts a slide whose length comes from
 * statePositions; setTransition ends the slide and restores the remembered selection. Sprite sets
 * are loaded and freed by loadSprites according to per-set flag words that markDirty fills in, and
 * startRace writes the chosen entries into GameView fields before handing over to GameUtil.loader.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Only static members. Every method shares the fields below, so there is a single menu controller
 * per application. startGame must run before update or paint touch the stacks, the bubbles or the
 * page layouts.
 */
public final class Sequencer {

    /**
     * Text ids for the third row of every shop column. shopSelectD, shopSelectG and shopSelectJ
     * index this array and wrap at its length of three. The same counters also index choiceIndexes
     * to set GameView.gameMode, so keep both arrays the same length.
     */
    public static final int[] iconCodes = {33, 34, 35};

    // Action triggered by each entry of each page.
    private static int[][] actionTable = {{1, 8, 3, 15, 4, 22, 5}, {100, 100, 100, 100, 100, 100, 100, 100, 100, 100},
            {6, 7, 8}, {3}, {4}, new int[0], {12}, {16, 16, 16}, {19, 20, 21}, new int[0], new int[0], new int[0],
            {12, 12, 12}, new int[0], new int[0], {15}, new int[0], {17, 17, 17}, new int[0], {101}, {101}, {101}, {22}};

    // Number of selectable entries per page.
    private static int[] stateSlots = {7, 10, 3, 4, -1, -1, -1, 3, 3, -1, -1, -1, -1, -1, -1, 1, -1, -1, 1, 1, 1, 1};

    // Virtual x/y position of each page, used for the sliding page transition.
    private static int[] statePositions = {921, 762, 370, 1615, 1170, 1365, 159, 456, 1639, 75, 0, 0, 0, 0, 720, 1941, 2108,
            1048, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 963, 54, 0, 0, 0, 0, 2419, 1463, 2419, 1463, 2419, 1463, 2419, 1463,
            1368, 65};

    /**
     * Top-level screen. 0 shows the numbered menu pages, 200 a list drawn over the running
     * GameView, 300 the post-race list with finish position, points and time, and 400 the demo-end
     * card. Only setScreenState writes it.
     */
    private static int screenState = 0;
    /**
     * Screen shown before the last setScreenState call. Entering 0 from any other value reloads
     * the menu sprite sets that startRace released.
     */
    private static int previousScreenState = 0;

    /**
     * Main-menu header art. The resource that is loaded depends on upsellEnabled at load time,
     * which is why startGame settles that flag before its first loadSprites call.
     */
    private static SpriteFrame arrowSprite;
    /**
     * Quarter of the menu background. drawScenery repeats it over the four 64-by-58 quadrants of
     * the 128-by-116 drawing area.
     */
    private static SpriteFrame hudSprite;

    // Resource flags: bit 1 requests loading, bit 2 requests release, bit 4 marks the resource as loaded.
    private static int refreshFlagsA = 0;
    /**
     * Load and release request word for hudSprite, with the same bit rules as refreshFlagsA.
     * markDirty(2) in startRace marks it for release during a race.
     */
    private static int refreshFlagsB = 0;

    /**
     * Title text ids indexed by page number; for example, drawModeSelect uses
     * labelIds[currentPage] on pages 19 to 21. The main-menu buttons also reach this array through
     * slotIndexes. -1 marks pages that have no title.
     */
    private static int[] labelIds = {36, 37, 50, 39, 40, 42, 48, 49, 50, 54, 56, 55, 4, 13, -1, 41, -1, -1, 112, 65, 67,
            66, 128};
    /**
     * Maps each main-menu button to a labelIds index. The values equal actionTable[0], so each
     * button carries the title of the page its action opens. Keep both arrays in step when
     * reordering the menu.
     */
    private static int[] slotIndexes = {1, 8, 3, 15, 4, 22, 5};

    /**
     * Page being shown, or being slid in during a transition. It indexes actionTable,
     * statePositions (two entries per page) and labelIds.
     */
    private static int currentPage = 0;
    /**
     * Page being slid out. paint keeps drawing it until the slide passes its midpoint.
     */
    private static int previousPage = 0;
    /**
     * Sum of the even (width) entries of the current layout array; contentHeight holds the sum of
     * the odd (height) entries. Each layout builder recomputes both.
     */
    private static int contentWidth;
    private static int contentHeight;
    /**
     * True while a page slide runs. update then skips all key handling in state 0 and moves
     * positions by stepX and stepY instead of easing toward the cursor target.
     */
    private static boolean transitioning;
    /**
     * Horizontal distance between neighbouring entries on the current page. initMainMenu and the
     * shop and stage-info setups set it; the cursor slide and the selection restore in
     * setTransition multiply it by an index. Pages that do not set it keep the previous page's
     * value.
     */
    private static int itemSpacing = 0;

    /**
     * Pages to return to with the back key, filled by pushHistory. It has 20 slots, of which at
     * most 19 are used; empty slots hold -1.
     */
    private static int[] historyStack;
    /**
     * Selection on each page left by a forward move, pushed together with the page so that going
     * back can put the cursor where it was. Only setTransition(false) pops it.
     */
    private static int[] backStack;
    /**
     * Number of entries in historyStack. After a back step it is one less than backDepth, and that
     * is the test used to decide whether to restore a selection.
     */
    private static int historyDepth = 0;
    private static int backDepth = 0;

    /**
     * Marker drawn over tracks that the level menu and the shop refuse to start. It is requested
     * through refreshFlagsC.
     */
    private static SpriteFrame bannerSprite;
    private static int refreshFlagsC = 0;
    private static int refreshFlagsD = 0;
    /**
     * Empty bar cell. drawBar type 0 draws ten of them as the track behind each stat.
     */
    private static SpriteFrame glyphSprite;
    /**
     * Filled bar cell. drawBar type 1 draws one per stat point on top of the empty cells.
     */
    private static SpriteFrame digitSprite;
    private static int refreshFlagsE = 0;
    /**
     * Load and release request words for glyphSprite (K) and digitSprite (L).
     */
    private static int refreshFlagsK = 0;
    private static int refreshFlagsL = 0;

    /**
     * Six frames, used as follows: 0 and 1 are the right and left page arrows, 2 and 3 the arrows
     * beside the highlighted toggle, 4 and 5 the arrows beside the other toggles. startGame
     * requests them once through refreshFlagsF, and because markDirty never touches that word they
     * are never released.
     */
    private static SpriteFrame[] arrowIcons;
    /**
     * Frames indexed by the entry number that isSoldOut checks. Frame 8 is drawn in place of the
     * entry's own frame when isSoldOut is true.
     */
    private static SpriteFrame[] buttonSprites;
    /**
     * Ten frames. The shop indexes them by track number and the level menu through
     * FontRegistry.tileIdsA. Frame 0 supplies the width and height used for layout.
     */
    private static SpriteFrame[] costSprites;
    /**
     * Optional level-menu images indexed through tileIdsA. When null, the level menu uses a
     * 120-pixel width and a clipped textSprite instead.
     */
    private static SpriteFrame[] iconSprites;

    /**
     * Request word for arrowIcons. Only startGame sets a bit in it.
     */
    private static int refreshFlagsF = 0;
    private static int refreshFlagsG = 0;
    /**
     * Request words for buttonSprites (H), costSprites (I) and iconSprites (J).
     */
    private static int refreshFlagsH = 0;
    private static int refreshFlagsI = 0;
    private static int refreshFlagsJ = 0;

    /**
     * Highlighted row of the yes/no panel: 0 is the row with text 109, 1 the row with text 110.
     * showPanel resets it to 1 whenever a panel opens, and the up and down keys flip it between
     * the two values.
     */
    private static int confirmChoice = 1;
    /**
     * Set by other classes. The next time page 1 is built, it shows banner text index 4 as a timed
     * banner and clears the flag.
     */
    public static boolean pendingUnlockBanner = false;
    /**
     * Turns a 0-2 choice into GameView.gameMode. The choice is either the shop's third row or the
     * step selectedCar of a three-race series. The array maps each index to itself.
     */
    public static final int[] choiceIndexes = {0, 1, 2};

    /**
     * Read from the ms-upSell application property; it stays -1 until startGame runs. Value 1
     * opens page 22 through the menu history, 2 passes the ms-upSellUrl value to
     * FontRegistry.handleString and stops the game, and 0 removes the upsell entry.
     */
    private static int upsellMode = -1;
    /**
     * Divisor for the cursor slide. With 5, a single step of an itemSpacing of 40 moves 8 pixels
     * per frame.
     */
    private static int speedDivisor = 5;
    private static int speedDivisorY = 3;
    /**
     * Unsigned slide distances, computed from statePositions by setTransition and halved to find
     * the midpoint.
     */
    private static int transitionDistX;
    private static int transitionDistY;
    /**
     * Direction bits of the current slide: 4 when the target lies at a larger statePositions x, 8
     * at a smaller x, 1 at a larger y and 2 at a smaller y. The midpoint code uses them to move
     * the incoming page by the full distance.
     */
    private static int transitionDir = 0;
    /**
     * Per-frame slide step: one tenth of the signed distance, with the sign reversed. Integer
     * division drops the remainder, so a slide can take eleven frames.
     */
    private static int stepX;
    private static int stepY;
    /**
     * Action of the last confirmed entry. It is normally the page to open; 5, 6, 16, 22, 100 and
     * 101 are handled as special actions instead.
     */
    private static int selectedAction = -1;
    /**
     * Slide distance still to cover on each axis. The slide ends when both are zero or below.
     */
    private static int remainingX;
    private static int remainingY;
    /**
     * Number of entries on the current page. It bounds selectedIndex for the forward key and
     * decides whether the right page arrow is drawn.
     */
    private static int itemCount = 0;
    private static int labelWidth = 0;
    /**
     * Width of one main-menu button, equal to labelWidth. initMainMenu derives both from the
     * layout width and the gap between buttons.
     */
    private static int buttonWidth = 0;
    /**
     * Fixed main-menu button height, used only to place the labels.
     */
    private static int buttonHeight = 37;

    /**
     * 16-by-16 ARGB bubble image. startGame builds it once, and it is drawn eight times per frame.
     */
    private static int[] bubblePixels;
    /**
     * Four ints per bubble for eight bubbles: x, y, x speed and y speed, at offsets i<<2 to
     * (i<<2)+3.
     */
    private static int[] bubblePositions;

    /**
     * Entry highlighted on the current page. On page 1 it indexes stageCells; on the shop and
     * stage-info pages it picks the column.
     */
    private static int selectedIndex = 0;
    /**
     * Origin of the page being drawn. update eases it toward targetX, and because entries are
     * drawn relative to it, moving it scrolls the row of entries.
     */
    private static int posX;
    private static int posY;
    /**
     * Where posX and posY are heading after a cursor move; equal to them when at rest.
     */
    private static int targetX;
    private static int targetY;
    /**
     * Main-menu entry spacing, set together with itemSpacing by initMainMenu.
     */
    private static int mainItemSpacing = 0;
    /**
     * Per-frame cursor movement. update snaps to the target when a step would pass it.
     */
    private static int deltaX;
    private static int deltaY;
    private static boolean redrawPending;

    /**
     * Main-menu layout as width and height pairs. initMainMenu replaces every width with
     * mainClipWidth so that all bands line up with the button row.
     */
    private static int[] mainLayout;
    /**
     * Width of the whole button row including gaps. It is also the clip width used when drawing
     * the header art.
     */
    private static int mainClipWidth = 0;
    private static int mainClipHeight = 0;

    /**
     * Art for the first stage-info column. Its height also positions the rows of the other two
     * columns, and it serves as the level-menu image when iconSprites is absent.
     */
    private static SpriteFrame textSprite;
    private static SpriteFrame textSpriteAlt;
    private static SpriteFrame textSpriteB;
    /**
     * Request words for textSprite (A), textSpriteAlt (B) and textSpriteB (C).
     */
    private static int loadFlagA;
    private static int loadFlagB;
    private static int loadFlagC;

    /**
     * Layout of the framed text panel used by pages 4, 15 and 22 and by item 41 of the overlay
     * list. drawTextPanel trims entry 13 in place to whole text lines.
     */
    private static int[] listLayout;
    /**
     * Vertical offset of the auto-scrolling text on pages 4 and 22. It starts at 5 and jumps back
     * to 5 once the text has scrolled out of the area.
     */
    private static int scrollOffset = 5;
    /**
     * Pixels per frame of the page-4 scroll: 4 while key code 2 is held, 1 otherwise.
     */
    private static int scrollSpeed = 1;
    /**
     * Number of pages of the paged text on page 15 and in overlay item 41. It is recomputed on
     * every paint and bounds scrollIndex.
     */
    private static int scrollPageCount = 1;
    /**
     * Page of paged text being shown, clamped to 0..scrollPageCount-1.
     */
    private static int scrollIndex = 0;
    /**
     * Scrollbar thumb size. The height is the text area height divided by scrollPageCount, rounded
     * down.
     */
    private static int scrollBarWidth = 0;
    private static int scrollBarHeight = 0;

    /**
     * Demo-end card layout, copied without scaling from FontRegistry.demoEndData.
     */
    private static int[] demoLayout;
    /**
     * Shop layout as width and height pairs. Entries 0 and 1 are the header band; the pairs after
     * it are the boxes of each column, stacked downwards.
     */
    private static int[] shopLayout;
    private static int shopPadding;
    /**
     * Distance between shop columns: the header width plus shopPadding. It is also copied into
     * itemSpacing.
     */
    private static int shopColumnPitch;
    /**
     * Origin of the shop header. It slides with transitions separately from posX, which scrolls
     * the columns.
     */
    private static int shopX;
    private static int shopY;

    /**
     * Stage-info layout, scaled from FontRegistry.stageInfoData.
     */
    private static int[] infoLayout;
    private static int infoPadding;
    /**
     * Distance between stage-info columns: the textSprite width plus infoPadding.
     */
    private static int infoColumnPitch;
    /**
     * Origin of the stage-info header. It slides with transitions independently of posX.
     */
    private static int infoX;
    private static int infoY;

    /**
     * Options layout. changePage zeroes the heights at 15 and 17, which collapses the third toggle
     * row.
     */
    private static int[] optionsLayout;
    /**
     * Set when the options reset is confirmed. Once the panel has slid away, drawPanel clears it
     * and shows banner text index 8.
     */
    private static boolean pendingExit = false;

    private static int[] modeLayout;
    /**
     * Origin shared by pages 19 to 21. The results screen restores posX from it.
     */
    private static int modeX;
    private static int modeY;

    /**
     * Level-menu layout, rebuilt each time page 1 is entered.
     */
    private static int[] menuLayoutB;
    /**
     * Number of entries on page 1 according to stateSlots, which is 10.
     */
    static final int levelSlotCount = stateSlots[1];
    /**
     * Row of FontRegistry.pathTable that limits forward movement on page 1. It is reset to 0 on
     * entry and restored from returnGroup after a race.
     */
    private static int groupIndex = 0;
    /**
     * Selection restored when the results screen returns to page 1 or to pages 19 to 21.
     */
    static int returnIndex = -1;
    /**
     * pathTable row restored together with returnIndex after a level-menu race.
     */
    static int returnGroup = -1;
    /**
     * Shop column restored after a shop race.
     */
    private static int shopReturnIndex = -1;

    /**
     * Layout of the list drawn over the race. It is scaled differently from the menu pages:
     * 140/240 for widths and 180/320 for heights.
     */
    private static int[] pauseLayout;
    /**
     * Fixed top-left corner of that list.
     */
    private static int pauseX = 0;
    private static int pauseY = 0;
    /**
     * Number of entries in menuItems; -1 until initPauseMenu runs.
     */
    private static int menuCount = -1;
    /**
     * Highlighted entry of the list; it wraps at both ends.
     */
    private static int menuCursor = 0;
    /**
     * Text id 80 or 81, chosen from a flag while drawing. It is scratch storage reused from row to
     * row.
     */
    private static int toggleTextId;
    /**
     * Text ids listed by initPauseMenu. update in state 200 acts on 98, 99, 77, 78, 41 and 36 by
     * value, so their order only affects layout.
     */
    private static int[] pauseMenuItems = {98, 99, 77, 78, 41, 36};
    private static int[] menuItems;
    /**
     * Bit 1 shows the list, bit 2 the paged text opened by item 41. The back key returns from 2 to
     * 1.
     */
    private static int menuMode = 1;

    /**
     * Layout of the results list, scaled like pauseLayout.
     */
    private static int[] resultLayout;
    private static int resultX = 0;
    private static int resultY = 0;
    /**
     * Row of the results list, 0 to 2, wrapping. Row 0 continues, row 1 asks before calling
     * resetRound, and row 2 asks before leaving for the main menu.
     */
    private static int subMenuCursor = 0;

    /**
     * False when the upsell URL is missing or empty, or when ms-upSell is 0. In that case the main
     * menu has one entry fewer and the upsell action behaves like the quit action.
     */
    private static boolean upsellEnabled = true;
    /**
     * Main-menu origin kept while page 1 slides out, because posX still belongs to page 1 then. It
     * is copied into posX at the slide midpoint.
     */
    private static int savedMainX = 0;
    private static int savedMainY = 0;
    /**
     * Wrapped lines for the text page. loadListLayout rebuilds them for each of pages 4, 15 and
     * 22.
     */
    private static String[] textLines;
    private static SpriteFrame demoSprite;

    /**
     * Shop focus. 0 moves between columns; 1 to 3 pick the row being edited within the selected
     * column. It is clamped, not wrapped.
     */
    private static int shopTab = 0;
    private static int shopSelectA = 0;
    private static int shopSelectC = 0;
    private static int shopSelectD = 0;
    private static int shopSelectF = 0;
    private static int shopSelectInfo = 0;
    private static int shopSelectG = 0;
    private static int shopSelectH = 0;
    private static int shopSelectI = 0;
    private static int shopSelectJ = 0;

    /**
     * Wrapped texts 68 to 70 for the stage-info columns. They are built on the first visit to page
     * 8 and kept afterwards.
     */
    private static String[] infoText1;
    private static String[] infoText2;
    private static String[] infoText3;

    /**
     * Options row, 0 to 3. The up and down keys skip row 2.
     */
    private static int subSelect = 0;
    /**
     * Index into tileIdsF, tileIdsG or tileIdsH on pages 19, 20 and 21. It is reset to 0 when one
     * of those pages is opened.
     */
    private static int itemPage = 0;
    /**
     * Translucent rectangle drawn over blocked level-menu entries. It is built in changePage(1)
     * and dropped by startRace.
     */
    private static int[] tileBuffer;
    /**
     * Total entries over all pathTable rows; the length of stageCells.
     */
    private static int pageCount;
    /**
     * All pathTable rows joined in order, so that selectedIndex on page 1 can address any entry.
     */
    private static int[] stageCells;
    private static boolean firstPlay;

    /**
     * X of the banner text. The ticker style moves it left one pixel per frame and restarts it at
     * 128.
     */
    private static int bannerTextX = 128;
    /**
     * Top of the banner. When hidden it sits at the top of the softkey bar, 116 minus that bar's
     * height.
     */
    private static int bannerY = 116 - GameUtil.getSoftkeyBarHeight();
    /**
     * Height of an untimed banner: one line of font 1 plus 3.
     */
    private static int bannerDefaultHeight = BitmapFont.lineHeights[1] + 3;
    private static int bannerHeight = bannerDefaultHeight;
    /**
     * Bit 1 draws the text as a ticker once the banner is fully up. Bit 2 draws it fitted to the
     * width right of bannerTextX.
     */
    private static int bannerStyle = 0;
    /**
     * 0 means hidden. Bit 1 slides the banner up and holds it there; bit 2 slides it down at twice
     * that speed and then hides or resets it.
     */
    private static int bannerMode = 0;
    /**
     * Non-zero while a timed banner first slides down to the hidden line. When it gets there,
     * drawBanner clears it and sets bannerTextX to 2, and the banner rises.
     */
    private static int bannerClosing = 0;
    /**
     * 1 for a timed banner. A timed banner closes itself when bannerTimer falls below zero, and
     * the back and confirm keys close it early.
     */
    private static int banner = 0;
    /**
     * Frames left before a timed banner closes; showBanner sets it to 80.
     */
    private static int bannerTimer = 80;
    private static int bannerTextIndex = 0;
    /**
     * Text ids chosen by bannerTextIndex; index 2 holds -1.
     */
    private static int[] bannerTextIds = {43, 74, -1, 60, 44, 62, 91, 75, 83};

    /**
     * Height of the confirmation panel: four lines of font 1.
     */
    private static int panelHeight = BitmapFont.lineHeights[1] << 2;
    private static int panelY = 100;
    private static int panelMargin = 5;
    /**
     * Bit 1 while the panel slides up or is shown, bit 2 while it slides away, 0 when hidden. Most
     * key handlers test it first, so that keys answer the panel instead of acting on the page.
     */
    private static int panelFlags = 0;
    /**
     * Index into panelTitleIds. 0 is used for the main-menu quit, 1 for leaving a race for the
     * main menu, 2 before GameView.instance.resetRound, and 3 before GameUtil.resetProgress.
     */
    private static int panelContext = 0;
    private static int[] panelTitleIds = {3, 100, 101, 82};
    /**
     * Height of the highlight behind the chosen panel row.
     */
    private static int panelRowHeight = BitmapFont.lineHeights[1];

    /**
     * True when a sprite set must be loaded: request bit 1 is set and loaded bit 4 is clear. For
     * example, 1 gives true, while 5 (a set already loaded) gives false, so a repeated
     * markDirty(1) does not reload it.
     */
    private static boolean isSelectPending(int flags) {
        return (flags & 4) != 4 && (flags & 1) == 1;
    }

    /**
     * True when a loaded set must be freed: loaded bit 4 and release bit 2 are set and load bit 1
     * is clear. For example, 6 (markDirty(2) applied to a loaded word of 4) gives true; 7 gives
     * false here and also in isSelectPending, so such a word is left unchanged.
     */
    private static boolean isBackPending(int flags) {
        return (flags & 4) == 4 && (flags & 1) != 1 && (flags & 2) == 2;
    }

    // Loads or releases each sprite set according to its flags.
    private static void loadSprites() {
        // Each block tests its own word, then writes 4 after loading or 0 after freeing, which
        // also clears any other request bit. An exception is swallowed before that write, so the
        // word keeps its request and the next call tries again, while the blocks after it still
        // run.
        try {
            if (isSelectPending(refreshFlagsH)) {
                // buttonSprites needs nine frames: the entry frames plus frame 8, which is shown
                // for entries that isSoldOut reports.
                buttonSprites = new SpriteFrame(ResourceLoader.loadById(393219)).split(9);
                refreshFlagsH = 4;
            } else if (isBackPending(refreshFlagsH)) {
                buttonSprites = null;
                refreshFlagsH = 0;
                // The field is set to null before collecting so the image can be reclaimed. Draw
                // code that skips a null set, such as drawScenery's hudSprite check, relies on
                // this.
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
        try {
            if (isSelectPending(refreshFlagsI)) {
                costSprites = new SpriteFrame(ResourceLoader.loadById(393218)).split(10);
                refreshFlagsI = 4;
            } else if (isBackPending(refreshFlagsI)) {
                costSprites = null;
                refreshFlagsI = 0;
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
        try {
            if (isSelectPending(refreshFlagsJ)) {
                iconSprites = new SpriteFrame(ResourceLoader.loadById(393216)).split(6);
                refreshFlagsJ = 4;
            } else if (isBackPending(refreshFlagsJ)) {
                iconSprites = null;
                refreshFlagsJ = 0;
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
        // The header resource chosen follows upsellEnabled at this moment. A later change to the
        // flag only shows after the set has been freed and loaded again.
        try {
            if (isSelectPending(refreshFlagsA)) {
                if (upsellEnabled) {
                    arrowSprite = new SpriteFrame(131083);
                } else {
                    arrowSprite = new SpriteFrame(131082);
                }
                refreshFlagsA = 4;
            } else if (isBackPending(refreshFlagsA)) {
                arrowSprite = null;
                refreshFlagsA = 0;
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
        try {
            if (isSelectPending(refreshFlagsB)) {
                hudSprite = new SpriteFrame(131077);
                refreshFlagsB = 4;
            } else if (isBackPending(refreshFlagsB)) {
                hudSprite = null;
                refreshFlagsB = 0;
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
        try {
            if (isSelectPending(refreshFlagsK)) {
                glyphSprite = new SpriteFrame(131072);
                refreshFlagsK = 4;
            } else if (isBackPending(refreshFlagsK)) {
                glyphSprite = null;
                refreshFlagsK = 0;
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
        try {
            if (isSelectPending(refreshFlagsL)) {
                digitSprite = new SpriteFrame(131073);
                refreshFlagsL = 4;
            } else if (isBackPending(refreshFlagsL)) {
                digitSprite = null;
                refreshFlagsL = 0;
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
        try {
            if (isSelectPending(loadFlagA)) {
                textSprite = new SpriteFrame(131079);
                loadFlagA = 4;
            } else if (isBackPending(loadFlagA)) {
                textSprite = null;
                loadFlagA = 0;
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
        try {
            if (isSelectPending(loadFlagB)) {
                textSpriteAlt = new SpriteFrame(131080);
                loadFlagB = 4;
            } else if (isBackPending(loadFlagB)) {
                textSpriteAlt = null;
                loadFlagB = 0;
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
        try {
            if (isSelectPending(loadFlagC)) {
                textSpriteB = new SpriteFrame(131081);
                loadFlagC = 4;
            } else if (isBackPending(loadFlagC)) {
                textSpriteB = null;
                loadFlagC = 0;
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
        try {
            if (isSelectPending(refreshFlagsF)) {
                // arrowIcons stay loaded for the whole run, because only startGame sets this word
                // and markDirty leaves it alone.
                arrowIcons = new SpriteFrame(ResourceLoader.loadById(131078)).split(6);
                refreshFlagsF = 4;
            } else if (isBackPending(refreshFlagsF)) {
                arrowIcons = null;
                refreshFlagsF = 0;
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
        try {
            if (isSelectPending(refreshFlagsC)) {
                bannerSprite = new SpriteFrame(131076);
                refreshFlagsC = 4;
                return;
            }
            if (isBackPending(refreshFlagsC)) {
                bannerSprite = null;
                refreshFlagsC = 0;
                GameUtil.collectGarbage();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Menu start-up, run once before update and paint. It reads the upsell properties, seeds the
     * bubbles, creates and clears both stacks, loads the menu sprites, builds the main-menu layout
     * and creates the bubble image. The order matters: arrowSprite picks its resource from
     * upsellEnabled, and initMainMenu sizes the buttons from it.
     */
    public static void startGame() {
        // Only arrowIcons are requested here. The other sets get bit 1 from markDirty(1).
        refreshFlagsF |= 1;
        markDirty(1);
        upsellMode = GameUtil.getAppPropertyInt("ms-upSell");
        // An empty or missing ms-upSellUrl turns the upsell entry off even when ms-upSell asks for
        // it; ms-upSell 0 turns it off directly.
        if (GameUtil.getAppProperty2("ms-upSellUrl") == null || GameUtil.getAppProperty2("ms-upSellUrl").equals("")
                || upsellMode == 0) {
            upsellEnabled = false;
        }
        // Eight bubbles of four ints each: a random x within the width, a random y within the
        // height, an x speed of 1 plus GameUtil.randomPositive(3), and a y speed of -1 minus
        // another such value. A zero draw still gives speeds of +1 and -1.
        bubblePositions = new int[32];
        for (int i = 0; i < 8; i++) {
            bubblePositions[i << 2] = GameUtil.randomPositive(128);
            bubblePositions[(i << 2) + 1] = GameUtil.randomPositive(116);
            bubblePositions[(i << 2) + 2] = 1 + GameUtil.randomPositive(3);
            bubblePositions[(i << 2) + 3] = -1 - GameUtil.randomPositive(3);
        }
        firstPlay = false;
        // The stacks must exist before resetHistory and resetBackStack fill them with -1.
        historyStack = new int[20];
        resetHistory();
        backStack = new int[20];
        resetBackStack();
        // Loads arrowIcons and every set marked by markDirty(1) above.
        loadSprites();
        ResourceLoader.release();
        // Builds mainLayout, itemCount and the button width before the first paint.
        initMainMenu();
        int width = buttonWidth;
        int height = buttonHeight;
        int[] gradient = new int[width * height];
        for (int p = 0; p < width * height; p++) {
            gradient[p] = (255 - p % width * 255 / width << 24) + 30 + 11927553;
        }
        // ARGB value with alpha 50 of 255 in the top byte.
        int bubbleColor = (50 << 24) + 7210755;
        int[] bubble = new int[256];
        for (int row = 0; row < 16; row++) {
            // The start column is 0 for rows 0 to 7 and 8 for rows 8 to 15. The upper half is
            // therefore filled across its full width and the lower half only on the right;
            // untouched pixels stay 0, which is fully transparent.
            for (int col = 16 - (row < 8 ? 16 : 8); col < 16; col++) {
                bubble[col + (row << 4)] = bubbleColor;
            }
        }
        bubblePixels = bubble;
    }

    /**
     * Starts or extends a horizontal cursor slide by dx pixels. Any distance not yet covered is
     * kept, so quick repeated presses add up. The per-frame speed is dx divided by speedDivisor,
     * unless the total exceeds itemSpacing + 20; then it is the whole distance divided by
     * speedDivisor. Example with itemSpacing 40: at rest at 10, dx 40 gives target 50 and speed 8.
     * Pressed again at 26, the pending 24 is added, the target becomes 90, and 64 exceeds 60, so
     * the speed is 12.
     */
    private static void updateCursorTarget(int dx, int dy) {
        int offsetX = 0;
        int offsetY = 0;
        if (targetX != posX) {
            offsetX = targetX - posX;
        }
        if (targetY != posY) {
            offsetY = targetY - posY;
        }
        targetX = posX + dx + offsetX;
        deltaX = dx / speedDivisor;
        if (Math.abs(targetX - posX) > itemSpacing + 20) {
            deltaX = (targetX - posX) / speedDivisor;
        }
        // Only the pending vertical offset is kept. deltaY stays 0 unless that offset exceeds
        // itemSpacing + 20.
        targetY = posY + offsetY;
        deltaY = 0 / speedDivisorY;
        if (Math.abs(targetY - posY) > itemSpacing + 20) {
            deltaY = (targetY - posY) / speedDivisor;
        }
    }

    /**
     * Per-frame logic. It handles one key for the active screen state, then either eases the
     * cursor or advances a page slide, then moves the bubbles. Most branches end in break, so at
     * most one action happens per frame.
     */
    public static void update() {
        switch (screenState) {
            case 0:
                // In state 0, keys are only read when no slide is running.
                if (!transitioning) {
                    if (currentPage == 4) {
                        // On page 4, holding key code 2 speeds the auto-scroll from 1 to 4 pixels
                        // per frame; drawTextPanel reads scrollSpeed.
                        if (GameUtil.isKeyHeld(2)) {
                            scrollSpeed = 4;
                        } else {
                            scrollSpeed = 1;
                        }
                    }
                    // Outside the demo, a combination matched by GameUtil.matchCombo clears every
                    // enabledA and enabledC flag and the enabledB flags of the first eight
                    // tileIdsP entries. It also zeroes GameView.fieldSize and then marks the first
                    // pathTable entry in enabledC. isUnlocked and isSoldOut read enabledA and
                    // enabledB, and the menus block selection while those are true, so this opens
                    // every entry. The break skips any other key this frame.
                    if (!Profile.isDemo() && GameUtil.matchCombo()) {
                        for (int i = 0; i < FontRegistry.enabledA.length; i++) {
                            FontRegistry.enabledA[i] = false;
                            FontRegistry.enabledC[i] = false;
                            GameView.fieldSize = 0;
                            if (i < 8) {
                                FontRegistry.enabledB[FontRegistry.tileIdsP[i]] = false;
                            }
                        }
                        FontRegistry.enabledC[FontRegistry.pathTable[0][0]] = true;
                        break;
                    }
                    // Codes 64 and 16 confirm and fall through to the action lookup below.
                    // Otherwise the codes are tried in the order 128, 4, 8, 1, 2, and only the
                    // first one reported is handled.
                    if (!GameUtil.consumePressed(64) && !GameUtil.consumePressed(16)) {
                        if (GameUtil.consumePressed(128)) {
                            // Back first closes an open timed banner: zeroing bannerTimer makes
                            // drawBanner start its slide-out on the next drawn frame, and the page
                            // stays where it is.
                            if (currentPage == 1 && (banner & 1) != 0 && (bannerMode & 1) != 0) {
                                bannerTimer = 0;
                                break;
                            }
                            // On page 3, back is ignored while the panel slides away and closes
                            // the panel while it is open, before any history is popped.
                            if (currentPage == 3 && (panelFlags & 2) != 0) {
                                break;
                            }
                            if (currentPage == 3 && banner == 1 && bannerMode == 1) {
                                bannerTimer = 0;
                                break;
                            }
                            if ((currentPage == 19 || currentPage == 20 || currentPage == 21) && banner == 1
                                    && bannerMode == 1) {
                                bannerTimer = 0;
                                break;
                            }
                            if (currentPage == 7 && banner == 1 && bannerMode == 1) {
                                bannerTimer = 0;
                                break;
                            }
                            // The panel closes with context 3, so its title stays the same while
                            // it slides down.
                            if (currentPage == 3 && (panelFlags & 1) != 0) {
                                showPanel(2, 3);
                                break;
                            }
                            // With an empty history popHistory returns -1 and nothing happens, so
                            // back on the main menu does nothing.
                            int savedPage;
                            if ((savedPage = popHistory()) != -1) {
                                changePage(savedPage);
                            }
                            break;
                        }
                        if (GameUtil.consumePressed(4)) {
                            // In the shop with a row focused, key 4 steps that row's choice
                            // backwards in the selected column, wrapping to the end of its table.
                            // With shopTab 0 the code falls through to the column move below.
                            if (currentPage == 7 && shopTab != 0) {
                                if (selectedIndex == 0) {
                                    if (shopTab == 1) {
                                        shopSelectA = --shopSelectA < 0 ? FontRegistry.tileIdsO.length - 1 : shopSelectA;
                                    } else if (shopTab == 2) {
                                        shopSelectC = --shopSelectC < 0 ? FontRegistry.tileIdsN.length - 1 : shopSelectC;
                                    } else if (shopTab == 3) {
                                        shopSelectD = --shopSelectD < 0 ? iconCodes.length - 1 : shopSelectD;
                                    }
                                } else if (selectedIndex == 1) {
                                    if (shopTab == 1) {
                                        shopSelectF = --shopSelectF < 0 ? FontRegistry.tileIdsM.length - 1 : shopSelectF;
                                    } else if (shopTab == 2) {
                                        shopSelectInfo = --shopSelectInfo < 0 ? FontRegistry.tileIdsL.length - 1
                                                : shopSelectInfo;
                                    } else if (shopTab == 3) {
                                        shopSelectG = --shopSelectG < 0 ? iconCodes.length - 1 : shopSelectG;
                                    }
                                } else if (selectedIndex == 2) {
                                    if (shopTab == 1) {
                                        shopSelectH = --shopSelectH < 0 ? FontRegistry.tileIdsK.length - 1 : shopSelectH;
                                    } else if (shopTab == 2) {
                                        shopSelectI = --shopSelectI < 0 ? FontRegistry.tileIdsJ.length - 1 : shopSelectI;
                                    } else if (shopTab == 3) {
                                        shopSelectJ = --shopSelectJ < 0 ? iconCodes.length - 1 : shopSelectJ;
                                    }
                                }
                                break;
                            }
                            // Page 12 ignores this key.
                            if (currentPage != 12) {
                                if (currentPage == 3) {
                                    // On the options page, both keys 4 and 8 toggle the
                                    // highlighted row instead of moving the cursor.
                                    if (subSelect == 0) {
                                        // The flag is flipped inside the condition. When it is now
                                        // on, FontRegistry.dispatchValue(3, 0) runs; otherwise
                                        // FontRegistry.dispatch(1) runs.
                                        if (GameUtil.optionOn = !GameUtil.optionOn) {
                                            FontRegistry.dispatchValue(3, 0);
                                            break;
                                        }
                                        FontRegistry.dispatch(1);
                                        break;
                                    }
                                    if (subSelect == 1) {
                                        // Turning GameUtil.soundOn on triggers
                                        // FontRegistry.vibrate2(300); turning it off does nothing
                                        // else.
                                        if (GameUtil.soundOn = !GameUtil.soundOn) {
                                            FontRegistry.vibrate2(300);
                                        }
                                        break;
                                    }
                                    if (subSelect == 2) {
                                        GameView.soundOn = !GameView.soundOn;
                                    }
                                    break;
                                }
                                // On pages 19 to 21 the key closes an open banner. With no banner,
                                // it steps itemPage backwards through that page's table, wrapping.
                                if (currentPage == 19) {
                                    if (bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    if (bannerMode == 0) {
                                        itemPage = --itemPage < 0 ? FontRegistry.tileIdsF.length - 1 : itemPage;
                                    }
                                    break;
                                }
                                if (currentPage == 20) {
                                    if (bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    if (bannerMode == 0) {
                                        itemPage = --itemPage < 0 ? FontRegistry.tileIdsG.length - 1 : itemPage;
                                    }
                                    break;
                                }
                                if (currentPage == 21) {
                                    if (bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    if (bannerMode == 0) {
                                        itemPage = --itemPage < 0 ? FontRegistry.tileIdsH.length - 1 : itemPage;
                                    }
                                    break;
                                }
                                // On the level menu an open timed banner is closed first;
                                // otherwise the selection moves back by one.
                                if (currentPage == 1) {
                                    if (banner == 1 && bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    // The slide and the cue only happen when a move is possible.
                                    // The clamp below keeps selectedIndex at 0 on the first entry.
                                    if (selectedIndex != 0) {
                                        // Moving back shifts posX right by one spacing, so the
                                        // previous entry scrolls into view.
                                        updateCursorTarget(itemSpacing, 0);
                                        FontRegistry.dispatchValue(3, 1);
                                    }
                                    selectedIndex = --selectedIndex < 0 ? 0 : selectedIndex;
                                    break;
                                }
                                // On the main menu, any shown panel blocks the key.
                                if (currentPage == 0 && panelFlags != 0) {
                                    break;
                                }
                                // The remaining pages use the same clamped move with slide and
                                // cue.
                                if (selectedIndex != 0) {
                                    updateCursorTarget(itemSpacing, 0);
                                    FontRegistry.dispatchValue(3, 1);
                                }
                                selectedIndex = --selectedIndex < 0 ? 0 : selectedIndex;
                            }
                            break;
                        }
                        // Key 8 mirrors key 4. Shop rows step forward and wrap to 0, toggles flip,
                        // pages 19 to 21 step itemPage forward, and lists move forward by one.
                        if (GameUtil.consumePressed(8)) {
                            if (currentPage == 7 && shopTab != 0) {
                                if (selectedIndex == 0) {
                                    if (shopTab == 1) {
                                        shopSelectA = ++shopSelectA > FontRegistry.tileIdsO.length - 1 ? 0 : shopSelectA;
                                    } else if (shopTab == 2) {
                                        shopSelectC = ++shopSelectC > FontRegistry.tileIdsN.length - 1 ? 0 : shopSelectC;
                                    } else if (shopTab == 3) {
                                        shopSelectD = ++shopSelectD > iconCodes.length - 1 ? 0 : shopSelectD;
                                    }
                                } else if (selectedIndex == 1) {
                                    if (shopTab == 1) {
                                        shopSelectF = ++shopSelectF > FontRegistry.tileIdsM.length - 1 ? 0 : shopSelectF;
                                    } else if (shopTab == 2) {
                                        shopSelectInfo = ++shopSelectInfo > FontRegistry.tileIdsL.length - 1 ? 0
                                                : shopSelectInfo;
                                    } else if (shopTab == 3) {
                                        shopSelectG = ++shopSelectG > iconCodes.length - 1 ? 0 : shopSelectG;
                                    }
                                } else if (selectedIndex == 2) {
                                    if (shopTab == 1) {
                                        shopSelectH = ++shopSelectH > FontRegistry.tileIdsK.length - 1 ? 0 : shopSelectH;
                                    } else if (shopTab == 2) {
                                        shopSelectI = ++shopSelectI > FontRegistry.tileIdsJ.length - 1 ? 0 : shopSelectI;
                                    } else if (shopTab == 3) {
                                        shopSelectJ = ++shopSelectJ > iconCodes.length - 1 ? 0 : shopSelectJ;
                                    }
                                }
                                break;
                            }
                            if (currentPage != 12) {
                                if (currentPage == 3) {
                                    if (subSelect == 0) {
                                        if (GameUtil.optionOn = !GameUtil.optionOn) {
                                            FontRegistry.dispatchValue(3, 0);
                                            break;
                                        }
                                        FontRegistry.dispatch(1);
                                        break;
                                    }
                                    if (subSelect == 1) {
                                        if (GameUtil.soundOn = !GameUtil.soundOn) {
                                            FontRegistry.vibrate2(300);
                                        }
                                        break;
                                    }
                                    if (subSelect == 2) {
                                        GameView.soundOn = !GameView.soundOn;
                                    }
                                    break;
                                }
                                if (currentPage == 19) {
                                    if (bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    if (bannerMode == 0) {
                                        itemPage = ++itemPage > FontRegistry.tileIdsF.length - 1 ? 0 : itemPage;
                                    }
                                    break;
                                }
                                if (currentPage == 20) {
                                    if (bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    if (bannerMode == 0) {
                                        itemPage = ++itemPage > FontRegistry.tileIdsG.length - 1 ? 0 : itemPage;
                                    }
                                    break;
                                }
                                if (currentPage == 21) {
                                    if (bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    if (bannerMode == 0) {
                                        itemPage = ++itemPage > FontRegistry.tileIdsH.length - 1 ? 0 : itemPage;
                                    }
                                    break;
                                }
                                if (currentPage == 1) {
                                    if (banner == 1 && bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    // On page 1, forward movement is bounded by the current
                                    // pathTable row (groupIndex) rather than by pageCount.
                                    if (selectedIndex != FontRegistry.pathTable[groupIndex].length - 1) {
                                        updateCursorTarget(-itemSpacing, 0);
                                        FontRegistry.dispatchValue(3, 1);
                                    }
                                    selectedIndex = ++selectedIndex > FontRegistry.pathTable[groupIndex].length - 1
                                            ? FontRegistry.pathTable[groupIndex].length - 1 : selectedIndex;
                                    break;
                                }
                                if (currentPage == 0 && panelFlags != 0) {
                                    break;
                                }
                                // The remaining pages stop at itemCount - 1, and the slide moves
                                // posX left by one spacing.
                                if (selectedIndex != itemCount - 1) {
                                    updateCursorTarget(-itemSpacing, 0);
                                    FontRegistry.dispatchValue(3, 1);
                                }
                                selectedIndex = ++selectedIndex > itemCount - 1 ? itemCount - 1 : selectedIndex;
                            }
                            break;
                        }
                        // Key 1 steps up. On a shown panel it flips confirmChoice, on the options
                        // page it changes rows, in the shop it moves focus from the rows back
                        // toward the columns, and on page 15 it turns back a text page.
                        if (GameUtil.consumePressed(1)) {
                            switch (currentPage) {
                                case 0:
                                    if ((panelFlags & 1) != 0) {
                                        // There are two choices, so decrementing from 0 wraps to
                                        // 1.
                                        confirmChoice = --confirmChoice < 0 ? 1 : confirmChoice;
                                    }
                                    break;
                                case 3:
                                    if (banner == 1 && bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    if (panelFlags != 0) {
                                        if ((panelFlags & 1) != 0) {
                                            confirmChoice = --confirmChoice < 0 ? 1 : confirmChoice;
                                        }
                                        break;
                                    }
                                    // Up skips row 2. With itemCount 4 (set when page 3 is
                                    // entered), moving up from 3 lands on 2 and continues to 1,
                                    // and moving up from 0 wraps to 3.
                                    if ((subSelect = --subSelect < 0 ? itemCount - 1 : subSelect) == 2) {
                                        subSelect--;
                                    }
                                    break;
                                case 7:
                                    // shopTab moves up through rows 3, 2 and 1 to 0 (column focus)
                                    // and stays there.
                                    shopTab = --shopTab < 0 ? 0 : shopTab;
                                    break;
                                case 15:
                                    // The paged text on page 15 stops at its first page.
                                    scrollIndex = --scrollIndex < 0 ? 0 : scrollIndex;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Key 2 mirrors key 1 in the downward direction.
                        if (GameUtil.consumePressed(2)) {
                            switch (currentPage) {
                                case 0:
                                    if ((panelFlags & 1) != 0) {
                                        confirmChoice = ++confirmChoice > 1 ? 0 : confirmChoice;
                                    }
                                    break;
                                case 3:
                                    if (banner == 1 && bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    if (panelFlags != 0) {
                                        if ((panelFlags & 1) != 0) {
                                            confirmChoice = ++confirmChoice > 1 ? 0 : confirmChoice;
                                        }
                                        break;
                                    }
                                    // Down also skips row 2: from 1 it lands on 2 and continues to
                                    // 3, and from 3 it wraps to 0.
                                    if ((subSelect = ++subSelect > itemCount - 1 ? 0 : subSelect) == 2) {
                                        subSelect++;
                                    }
                                    break;
                                case 7:
                                    // shopTab moves down from 0 into the rows and stops at 3.
                                    shopTab = ++shopTab > 3 ? 3 : shopTab;
                                    break;
                                case 15:
                                    // The paged text stops at its last page.
                                    scrollIndex = ++scrollIndex > scrollPageCount - 1 ? scrollPageCount - 1 : scrollIndex;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    // Confirm: actionTable gives the entry's action. selectedIndex must be within
                    // this page's row of the table, or the lookup throws.
                    selectedAction = actionTable[currentPage][selectedIndex];
                    // In the demo the stage-info columns cannot be confirmed; drawStageInfo hides
                    // the highlight in that case too.
                    if (Profile.isDemo() && currentPage == 8) {
                        break;
                    }
                    // Shop columns (action 16). Column selectedIndex supplies the entry for
                    // GameView.currentTrack and the track for GameView.levelIndex from its own two
                    // row choices. If either is blocked, the cue plays and banner text index 3
                    // rises, or an open timed banner is closed instead.
                    if (selectedAction == 16) {
                        if (selectedIndex == 0) {
                            GameView.currentTrack = FontRegistry.tileIdsO[shopSelectA];
                            GameView.levelIndex = FontRegistry.tileIdsN[shopSelectC];
                            if (isSoldOut(GameView.currentTrack) || isUnlocked(GameView.levelIndex)) {
                                FontRegistry.dispatchValue(3, 8);
                                if (banner == 1 && bannerMode == 1) {
                                    bannerTimer = 0;
                                    break;
                                }
                                showBanner(1, 1, 2, 3);
                                break;
                            }
                            // The column is kept so the results screen can put the cursor back on
                            // it.
                            shopReturnIndex = selectedIndex;
                            // The stage comes from tileIdsA of the chosen track. Mode 2 tells the
                            // results screen this was a shop race, and gameMode comes from the
                            // third row through choiceIndexes.
                            GameView.stage = FontRegistry.tileIdsA[FontRegistry.tileIdsN[shopSelectC]];
                            GameView.mode = 2;
                            GameView.lastTrack = 5;
                            GameView.gameMode = choiceIndexes[shopSelectD];
                        } else if (selectedIndex == 1) {
                            GameView.currentTrack = FontRegistry.tileIdsM[shopSelectF];
                            GameView.levelIndex = FontRegistry.tileIdsL[shopSelectInfo];
                            if (isSoldOut(GameView.currentTrack) || isUnlocked(GameView.levelIndex)) {
                                FontRegistry.dispatchValue(3, 8);
                                if (banner == 1 && bannerMode == 1) {
                                    bannerTimer = 0;
                                    break;
                                }
                                showBanner(1, 1, 2, 3);
                                break;
                            }
                            shopReturnIndex = selectedIndex;
                            GameView.stage = FontRegistry.tileIdsA[FontRegistry.tileIdsL[shopSelectInfo]];
                            GameView.mode = 2;
                            GameView.lastTrack = 5;
                            GameView.gameMode = choiceIndexes[shopSelectG];
                        } else if (selectedIndex == 2) {
                            GameView.currentTrack = FontRegistry.tileIdsK[shopSelectH];
                            GameView.levelIndex = FontRegistry.tileIdsJ[shopSelectI];
                            if (isSoldOut(GameView.currentTrack) || isUnlocked(GameView.levelIndex)) {
                                FontRegistry.dispatchValue(3, 8);
                                if (banner == 1 && bannerMode == 1) {
                                    bannerTimer = 0;
                                    break;
                                }
                                showBanner(1, 1, 2, 3);
                                break;
                            }
                            shopReturnIndex = selectedIndex;
                            GameView.stage = FontRegistry.tileIdsA[FontRegistry.tileIdsJ[shopSelectI]];
                            GameView.mode = 2;
                            GameView.lastTrack = 5;
                            GameView.gameMode = choiceIndexes[shopSelectJ];
                        }
                        // The banner state is cleared before startRace frees the menu art.
                        resetBanner();
                        startRace();
                        break;
                    }
                    if (selectedAction >= 0) {
                        // The options page handles confirm itself: rows 0 to 2 toggle as they do
                        // with the side keys, and row 3 opens a confirmation panel.
                        if (currentPage == 3) {
                            if (banner == 1 && bannerMode == 1) {
                                bannerTimer = 0;
                                break;
                            }
                            if (subSelect == 0) {
                                if (GameUtil.optionOn = !GameUtil.optionOn) {
                                    FontRegistry.dispatchValue(3, 0);
                                    break;
                                }
                                FontRegistry.dispatch(1);
                                break;
                            }
                            if (subSelect == 1) {
                                if (GameUtil.soundOn = !GameUtil.soundOn) {
                                    FontRegistry.vibrate2(300);
                                }
                                break;
                            }
                            if (subSelect == 2) {
                                GameView.soundOn = !GameView.soundOn;
                                break;
                            }
                            if (subSelect == 3) {
                                // The first confirm on row 3 opens the panel with context 3, and a
                                // second confirm answers it. Choice 0 calls GameUtil.resetProgress
                                // and sets pendingExit, so banner text index 8 appears after the
                                // panel closes.
                                if (panelFlags == 0) {
                                    showPanel(1, 3);
                                    break;
                                }
                                if ((panelFlags & 1) != 0) {
                                    if (confirmChoice == 0) {
                                        showPanel(2, 3);
                                        pendingExit = true;
                                        GameUtil.resetProgress();
                                        break;
                                    }
                                    showPanel(2, 3);
                                }
                            }
                            break;
                        }
                        // Pages 4, 15 and 22 list only their own page number as their action, so
                        // confirm does nothing there.
                        if (currentPage != 4 && currentPage != 15 && currentPage != 22) {
                            if (currentPage == 12) {
                                // On page 12, every entry returns to the page on top of the
                                // history without pushing anything.
                                selectedAction = popHistory();
                            } else {
                                // Level-menu entries (action 100). The entry is looked up in
                                // pathTable through groupIndex and selectedIndex. A blocked track
                                // only plays the cue; a blocked entry from pickOrder also raises
                                // banner text index 1.
                                if (selectedAction == 100) {
                                    if (banner == 1 && bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    if (isUnlocked(FontRegistry.pathTable[groupIndex][selectedIndex])) {
                                        FontRegistry.dispatchValue(3, 8);
                                        break;
                                    }
                                    if (isSoldOut(FontRegistry.pickOrder[FontRegistry.pathTable[groupIndex][selectedIndex]])) {
                                        FontRegistry.dispatchValue(3, 8);
                                        showBanner(1, 1, 2, 1);
                                        break;
                                    }
                                    // Mode 0 marks a level-menu race. returnIndex and returnGroup
                                    // let the results screen put the cursor back, and enabledC
                                    // marks the track, the same flag that setTrackVisited writes.
                                    GameView.mode = 0;
                                    GameView.lastTrack = 3;
                                    GameView.levelIndex = FontRegistry.pathTable[groupIndex][selectedIndex];
                                    GameView.stage = FontRegistry.tileIdsA[GameView.levelIndex];
                                    GameView.currentTrack = FontRegistry.pickOrder[GameView.levelIndex];
                                    returnIndex = selectedIndex;
                                    returnGroup = groupIndex;
                                    resetBanner();
                                    FontRegistry.enabledC[GameView.levelIndex] = true;
                                    GameView.gameMode = 0;
                                    startRace();
                                    break;
                                }
                                // Action 6 starts a race with GameView.randomFalseIndex choosing
                                // from enabledA and enabledB. Mode 1 makes the results screen
                                // return to page 8.
                                if (selectedAction == 6) {
                                    GameView.mode = 1;
                                    GameView.lastTrack = 5;
                                    GameView.levelIndex = GameView.randomFalseIndex(FontRegistry.enabledA);
                                    GameView.currentTrack = GameView.randomFalseIndex(FontRegistry.enabledB);
                                    GameView.stage = FontRegistry.tileIdsA[GameView.levelIndex];
                                    GameView.gameMode = 0;
                                    startRace();
                                    break;
                                }
                                // Pages 19 to 21 (action 101) start the first race of a series of
                                // up to three. selectedCar starts at 0 and picks the track from
                                // idsA, idsC or idsB, while itemPage picks the entry that
                                // isSoldOut checks.
                                if (selectedAction == 101) {
                                    if (banner == 1 && bannerMode == 1) {
                                        bannerTimer = 0;
                                        break;
                                    }
                                    if (currentPage == 19) {
                                        GameView.currentTrack = FontRegistry.tileIdsF[itemPage];
                                    } else if (currentPage == 20) {
                                        GameView.currentTrack = FontRegistry.tileIdsG[itemPage];
                                    } else if (currentPage == 21) {
                                        GameView.currentTrack = FontRegistry.tileIdsH[itemPage];
                                    }
                                    if (isSoldOut(GameView.currentTrack)) {
                                        FontRegistry.dispatchValue(3, 8);
                                        if (banner == 1 && bannerMode == 1) {
                                            bannerTimer = 0;
                                            break;
                                        }
                                        showBanner(1, 1, 2, 1);
                                        break;
                                    }
                                    // lastTrack records the page (0 for 19, 2 for 20, 1 for 21),
                                    // so the results screen picks the matching ids table and
                                    // returns to the same page.
                                    if (currentPage == 19) {
                                        GameView.mode = 3;
                                        GameView.lastTrack = 0;
                                        GameView.selectedCar = 0;
                                        GameView.levelIndex = FontRegistry.idsA[GameView.selectedCar];
                                        GameView.stage = FontRegistry.tileIdsA[GameView.levelIndex];
                                        GameView.currentTrack = FontRegistry.tileIdsF[itemPage];
                                        returnIndex = selectedIndex;
                                        GameView.gameMode = 0;
                                        startRace();
                                        break;
                                    }
                                    if (currentPage == 20) {
                                        GameView.mode = 3;
                                        GameView.lastTrack = 2;
                                        GameView.selectedCar = 0;
                                        GameView.levelIndex = FontRegistry.idsC[GameView.selectedCar];
                                        GameView.stage = FontRegistry.tileIdsA[GameView.levelIndex];
                                        GameView.currentTrack = FontRegistry.tileIdsG[itemPage];
                                        returnIndex = selectedIndex;
                                        GameView.gameMode = 0;
                                        startRace();
                                        break;
                                    }
                                    if (currentPage == 21) {
                                        GameView.mode = 3;
                                        GameView.lastTrack = 1;
                                        GameView.selectedCar = 0;
                                        GameView.levelIndex = FontRegistry.idsB[GameView.selectedCar];
                                        GameView.stage = FontRegistry.tileIdsA[GameView.levelIndex];
                                        GameView.currentTrack = FontRegistry.tileIdsH[itemPage];
                                        returnIndex = selectedIndex;
                                        GameView.gameMode = 0;
                                        startRace();
                                    }
                                    break;
                                }
                                // Action 5 asks first: the panel opens with context 0. A confirm
                                // with choice 0 then either resets the demo profile or runs
                                // FontRegistry.dispatch(1) and shuts the MIDlet down.
                                if (selectedAction == 5) {
                                    if (panelFlags == 0) {
                                        showPanel(1, 0);
                                        break;
                                    }
                                    if ((panelFlags & 1) != 0) {
                                        if (confirmChoice == 0) {
                                            if (Profile.isDemo()) {
                                                Profile.reset(false);
                                                break;
                                            }
                                            FontRegistry.dispatch(1);
                                            // destroyApp(true) followed by notifyDestroyed is the
                                            // MIDlet exit sequence. notifyDestroyed needs the cast
                                            // to MIDlet.
                                            GameUtil.midlet.destroyApp(true);
                                            ((MIDlet) GameUtil.midlet).notifyDestroyed();
                                            break;
                                        }
                                        showPanel(2, 0);
                                    }
                                    break;
                                }
                                // Action 22 is the upsell entry. Without upsell it is the sixth
                                // and last button, and it runs the same confirm-and-quit flow as
                                // action 5 after rewriting selectedAction to 5.
                                if (selectedAction == 22) {
                                    if (!upsellEnabled) {
                                        selectedAction = 5;
                                        if (panelFlags == 0) {
                                            showPanel(1, 0);
                                            break;
                                        }
                                        if ((panelFlags & 1) != 0) {
                                            if (confirmChoice == 0) {
                                                if (Profile.isDemo()) {
                                                    Profile.reset(false);
                                                    break;
                                                }
                                                FontRegistry.dispatch(1);
                                                GameUtil.midlet.destroyApp(true);
                                                ((MIDlet) GameUtil.midlet).notifyDestroyed();
                                                break;
                                            }
                                            showPanel(2, 0);
                                        }
                                        break;
                                    }
                                    // Mode 1 pushes history and opens page 22. Mode 2 hands the
                                    // URL to FontRegistry.handleString and calls GameUtil.stop,
                                    // staying on this page. Any other mode opens page 22 without a
                                    // history entry.
                                    if (upsellMode == 1) {
                                        pushHistory(currentPage);
                                        pushBack(selectedIndex);
                                    } else if (upsellMode == 2) {
                                        try {
                                            FontRegistry.dispatch(1);
                                            FontRegistry.handleString(0, GameUtil.getAppProperty2("ms-upSellUrl"));
                                            GameUtil.stop();
                                            // The break skips changePage both when the hand-off
                                            // works and when it throws.
                                            break;
                                        } catch (Exception exception) {
                                            break;
                                        }
                                    }
                                } else {
                                    // Ordinary actions are page numbers. The current page and
                                    // selection are recorded so that back can return to both.
                                    pushHistory(currentPage);
                                    pushBack(selectedIndex);
                                }
                            }
                            changePage(selectedAction);
                        }
                    }
                }
                break;
            // List over the race. The current item is read once, before any key is looked at.
            case 200: {
                int item = menuItems[menuCursor];
                if (!GameUtil.consumePressed(64) && !GameUtil.consumePressed(16)) {
                    if (GameUtil.consumePressed(4)) {
                        // Keys 4 and 8 flip the setting of items 77, 78 and 79 in place; other
                        // items ignore them.
                        if (item == 77) {
                            if (GameUtil.optionOn = !GameUtil.optionOn) {
                                // The cue value passed here is 10, where the menu pages pass 0.
                                FontRegistry.dispatchValue(3, 10);
                            }
                        } else if (item == 78) {
                            if (GameUtil.soundOn = !GameUtil.soundOn) {
                                FontRegistry.vibrate2(300);
                            }
                        } else if (item == 79) {
                            GameView.soundOn = !GameView.soundOn;
                        }
                        break;
                    }
                    if (GameUtil.consumePressed(8)) {
                        if (item == 77) {
                            if (GameUtil.optionOn = !GameUtil.optionOn) {
                                FontRegistry.dispatchValue(3, 10);
                            }
                        } else if (item == 78) {
                            if (GameUtil.soundOn = !GameUtil.soundOn) {
                                FontRegistry.vibrate2(300);
                            }
                        } else if (item == 79) {
                            GameView.soundOn = !GameView.soundOn;
                        }
                        break;
                    }
                    // Key 1 answers a shown panel first; otherwise it wraps the list cursor, or in
                    // text mode turns back a page.
                    if (GameUtil.consumePressed(1)) {
                        if (panelFlags != 0) {
                            if ((panelFlags & 1) != 0) {
                                confirmChoice = --confirmChoice < 0 ? 1 : confirmChoice;
                            }
                            break;
                        }
                        if ((menuMode & 1) != 0) {
                            menuCursor = --menuCursor < 0 ? menuCount - 1 : menuCursor;
                            break;
                        }
                        if ((menuMode & 2) != 0) {
                            scrollIndex = --scrollIndex < 0 ? 0 : scrollIndex;
                        }
                        break;
                    }
                    if (GameUtil.consumePressed(2)) {
                        if (panelFlags != 0) {
                            if ((panelFlags & 1) != 0) {
                                confirmChoice = ++confirmChoice > 1 ? 0 : confirmChoice;
                            }
                            break;
                        }
                        if ((menuMode & 1) != 0) {
                            menuCursor = ++menuCursor > menuCount - 1 ? 0 : menuCursor;
                            break;
                        }
                        if ((menuMode & 2) != 0) {
                            scrollIndex = ++scrollIndex > scrollPageCount - 1 ? scrollPageCount - 1 : scrollIndex;
                        }
                        break;
                    }
                    // With no panel, back leaves the list by setting GameUtil.state to 100, or
                    // returns from the text to the list. With a panel shown, back closes the
                    // panel.
                    if (GameUtil.consumePressed(128)) {
                        if (panelFlags == 0) {
                            if ((menuMode & 1) != 0) {
                                GameUtil.state = 100;
                                menuCursor = 0;
                                break;
                            }
                            if ((menuMode & 2) != 0) {
                                menuMode = 1;
                            }
                            break;
                        }
                        showPanel(2, 2);
                    }
                    break;
                }
                // Confirm acts on the item by value. Item 98 sets GameUtil.state to 100 and
                // rewinds the cursor.
                if (item == 98) {
                    GameUtil.state = 100;
                    menuCursor = 0;
                } else if (item == 99) {
                    // Item 99 asks first (context 2). Choice 0 hides the panel at once, calls
                    // GameView.instance.resetRound and sets GameUtil.state to 100.
                    if (panelFlags == 0) {
                        showPanel(1, 2);
                    } else if ((panelFlags & 1) != 0) {
                        if (confirmChoice == 0) {
                            hidePanel();
                            GameView.instance.resetRound();
                            GameUtil.state = 100;
                            menuCursor = 0;
                        } else {
                            showPanel(2, 2);
                        }
                    }
                } else if (item == 126) {
                    // Item 126 calls startExplosion on the current lane and leaves the list.
                    GameView.instance.startExplosion(GameView.instance.lane);
                    GameUtil.state = 100;
                    menuCursor = 0;
                }
                // Items 77 to 79 toggle the same flags as the side keys do.
                if (item == 77) {
                    if (GameUtil.optionOn = !GameUtil.optionOn) {
                        FontRegistry.dispatchValue(3, 10);
                    }
                    break;
                }
                if (item == 78) {
                    if (GameUtil.soundOn = !GameUtil.soundOn) {
                        FontRegistry.vibrate2(300);
                    }
                    break;
                }
                if (item == 79) {
                    GameView.soundOn = !GameView.soundOn;
                    break;
                }
                // Item 41 builds listLayout from tileIdsD, resets the text page and switches
                // menuMode to 2; paint then shows text 85 paged inside the list frame.
                if (item == 41) {
                    if ((menuMode & 1) != 0) {
                        listLayout = new int[FontRegistry.tileIdsD.length];
                        for (int i = 0; i < FontRegistry.tileIdsD.length; i++) {
                            if (i % 2 != 0) {
                                // Odd entries scale by 116/320 and even ones by 128/240: a 320 at
                                // an odd index becomes 116, and a 240 at an even index becomes
                                // 128.
                                listLayout[i] = FontRegistry.tileIdsD[i] * 116 / 320;
                            } else {
                                listLayout[i] = (FontRegistry.tileIdsD[i] << 7) / 240;
                            }
                        }
                        scrollIndex = 0;
                        menuMode = 2;
                    }
                    break;
                }
                // Item 36 asks first (context 1). Choice 0 returns to the main menu with both
                // stacks cleared and unloads the level.
                if (item == 36) {
                    if (panelFlags == 0) {
                        showPanel(1, 1);
                        break;
                    }
                    if ((panelFlags & 1) != 0) {
                        if (confirmChoice == 0) {
                            hidePanel();
                            setScreenState(0);
                            GameView.mode = 0;
                            resetHistory();
                            resetBackStack();
                            // currentPage is set to 0 before changePage(0), so previousPage also
                            // becomes 0 and no slide starts; page 0 is simply laid out in place.
                            currentPage = 0;
                            selectedIndex = 0;
                            changePage(0);
                            menuCursor = 0;
                            GameView.instance.unloadLevel();
                            break;
                        }
                        showPanel(2, 1);
                    }
                }
                break;
            }
            // Results list. nextCursor is assigned only by the down key and by a confirmed restart
            // on row 1; every other path breaks out before the assignment at the end.
            case 300: {
                int nextCursor;
                if (!GameUtil.consumePressed(64) && !GameUtil.consumePressed(16)) {
                    if (GameUtil.consumePressed(1)) {
                        if (panelFlags != 0) {
                            if ((panelFlags & 1) != 0) {
                                confirmChoice = --confirmChoice < 0 ? 1 : confirmChoice;
                            }
                            break;
                        }
                        // Three rows, wrapping from 0 to 2.
                        subMenuCursor = --subMenuCursor < 0 ? 2 : subMenuCursor;
                        break;
                    }
                    if (!GameUtil.consumePressed(2)) {
                        break;
                    }
                    if (panelFlags != 0) {
                        if ((panelFlags & 1) != 0) {
                            confirmChoice = ++confirmChoice > 1 ? 0 : confirmChoice;
                        }
                        break;
                    }
                    nextCursor = ++subMenuCursor > 2 ? 0 : subMenuCursor;
                } else {
                    // Row 0 continues. Where it goes depends on GameView.mode, which was set when
                    // the race started.
                    if (subMenuCursor == 0) {
                        // In the demo, row 0 calls Profile.reset(true) and lays out page 0.
                        if (Profile.isDemo()) {
                            Profile.reset(true);
                            FontRegistry.dispatch(1);
                            currentPage = 0;
                            changePage(0);
                            break;
                        }
                        // Level-menu race: back to page 1 with the saved entry and pathTable row.
                        if (GameView.mode == 0) {
                            setScreenState(0);
                            changePage(1);
                            selectedIndex = returnIndex;
                            groupIndex = returnGroup;
                            GameView.mode = 0;
                            break;
                        }
                        // Shop race: back to page 7 with the saved column. The target is moved
                        // left by one spacing per column, so the page scrolls to that column.
                        if (GameView.mode == 2) {
                            setScreenState(0);
                            changePage(7);
                            posX = shopX;
                            posY = shopY;
                            selectedIndex = shopReturnIndex;
                            updateCursorTarget(-itemSpacing * selectedIndex, 0);
                            GameView.mode = 0;
                            break;
                        }
                        // Series race. While finalStage is false and selectedCar is below 2,
                        // selectedCar advances, the next track comes from the ids table that
                        // lastTrack names, and the next race starts at once.
                        if (GameView.mode == 3) {
                            if (!GameView.finalStage && GameView.selectedCar != 2) {
                                GameView.selectedCar++;
                                GameView.gameMode = choiceIndexes[GameView.selectedCar];
                                if (GameView.lastTrack == 0) {
                                    GameView.levelIndex = FontRegistry.idsA[GameView.selectedCar];
                                } else if (GameView.lastTrack == 1) {
                                    GameView.levelIndex = FontRegistry.idsB[GameView.selectedCar];
                                } else {
                                    GameView.levelIndex = FontRegistry.idsC[GameView.selectedCar];
                                }
                                GameView.stage = FontRegistry.tileIdsA[GameView.levelIndex];
                                FontRegistry.dispatch(1);
                                startRace();
                                break;
                            }
                            // After the series, or when finalStage is set, the matching page 19,
                            // 21 or 20 is shown. Finishing the third race without finalStage
                            // raises banner text index 7.
                            setScreenState(0);
                            if (GameView.lastTrack == 0) {
                                changePage(19);
                            } else if (GameView.lastTrack == 1) {
                                changePage(21);
                            } else {
                                changePage(20);
                            }
                            if (!GameView.finalStage && GameView.selectedCar == 2) {
                                showBanner(1, 1, 2, 7);
                            }
                            // modeX and modeY are the origin of pages 19 to 21. The target starts
                            // equal to the position, so updateCursorTarget below slides only by
                            // the saved selection.
                            posX = modeX;
                            posY = modeY;
                            targetX = posX;
                            targetY = posY;
                            selectedIndex = returnIndex;
                            updateCursorTarget(-itemSpacing * selectedIndex, 0);
                            GameView.mode = 0;
                            break;
                        }
                        // Random race (mode 1): back to page 8 with the first column selected.
                        if (GameView.mode == 1) {
                            FontRegistry.dispatch(1);
                            setScreenState(0);
                            changePage(8);
                            selectedIndex = 0;
                            GameView.mode = 0;
                            break;
                        }
                        // Any other mode returns to the main menu with the history cleared.
                        FontRegistry.dispatch(1);
                        setScreenState(0);
                        resetHistory();
                        resetBackStack();
                        changePage(0);
                        GameView.mode = 0;
                        break;
                    }
                    // Row 2 asks first (context 1). Choice 0 returns to the main menu the same way
                    // item 36 of the overlay list does.
                    if (subMenuCursor != 1) {
                        if (subMenuCursor == 2) {
                            if (panelFlags == 0) {
                                showPanel(1, 1);
                                break;
                            }
                            if ((panelFlags & 1) != 0) {
                                if (confirmChoice == 0) {
                                    hidePanel();
                                    FontRegistry.dispatch(1);
                                    setScreenState(0);
                                    GameView.mode = 0;
                                    resetHistory();
                                    resetBackStack();
                                    currentPage = 0;
                                    changePage(0);
                                    subMenuCursor = 0;
                                    GameView.instance.unloadLevel();
                                    break;
                                }
                                showPanel(2, 1);
                            }
                        }
                        break;
                    }
                    // Row 1 asks first (context 2). Choice 0 resets the round, sets GameUtil.state
                    // to 100 and rewinds the cursor.
                    if (panelFlags == 0) {
                        showPanel(1, 2);
                        break;
                    }
                    if ((panelFlags & 1) == 0) {
                        break;
                    }
                    if (confirmChoice != 0) {
                        showPanel(2, 2);
                        break;
                    }
                    hidePanel();
                    FontRegistry.dispatch(1);
                    GameView.instance.resetRound();
                    GameUtil.state = 100;
                    nextCursor = 0;
                }
                subMenuCursor = nextCursor;
                break;
            }
            // Demo-end card. Any key, while GameView.mode is 0, opens page 1 with the first entry
            // and group selected and sends banner text index 6 down.
            case 400:
                if (GameUtil.anyKeyPressed() && GameView.mode == 0) {
                    setScreenState(0);
                    changePage(1);
                    showBanner(0, 2, 1, 6);
                    selectedIndex = 0;
                    groupIndex = 0;
                    GameView.mode = 0;
                }
                break;
            default:
                break;
        }
        // With no slide running, posX and posY step toward their targets.
        if (!transitioning) {
            redrawPending = false;
            if (posX != targetX) {
                posX += deltaX;
                // A step that would pass the target snaps to it. Example: from 10 toward 45 with
                // deltaX 8, posX goes 18, 26, 34, 42, then 50 is cut back to 45.
                if (deltaX > 0 && posX > targetX || deltaX < 0 && posX < targetX) {
                    posX = targetX;
                }
            }
            if (posY != targetY) {
                posY += deltaY;
                if (deltaY > 0 && posY > targetY || deltaY < 0 && posY < targetY) {
                    posY = targetY;
                }
            }
        } else {
            // During a slide, every stored origin belonging to the pages involved moves with posX,
            // so each page is in the right place when paint switches to it.
            posX += stepX;
            posY += stepY;
            // The main-menu origin only follows when page 1 is being left, because posX then still
            // holds page 1's origin.
            if (previousPage == 1) {
                savedMainX += stepX;
                savedMainY += stepY;
            }
            if (previousPage == 7 || currentPage == 7) {
                shopX += stepX;
                shopY += stepY;
            }
            if (previousPage == 8 || currentPage == 8) {
                infoX += stepX;
                infoY += stepY;
            }
            if (currentPage == 19) {
                modeX += stepX;
                modeY += stepY;
            }
            if (currentPage == 20) {
                modeX += stepX;
                modeY += stepY;
            }
            if (currentPage == 21) {
                modeX += stepX;
                modeY += stepY;
            }
            // The remaining distances count down by the step size. With a step of 76 on 762
            // pixels, the counter reads 2 after ten frames and the slide ends on the eleventh.
            remainingX -= Math.abs(stepX);
            remainingY -= Math.abs(stepY);
            // Halfway through the slide the new page takes over the position.
            if (remainingX <= transitionDistX >> 1 && remainingX + Math.abs(stepX) >= transitionDistX >> 1
                    && remainingY <= transitionDistY >> 1 && remainingY + Math.abs(stepY) >= transitionDistY >> 1) {
                // Runs on the single frame where both counters cross half the distance. Example:
                // from page 0 to page 3 the distances are 762 and 306 and the steps 76 and 30.
                // After six frames the counters read 306 and 126, the first values at or below 381
                // and 153, so the switch happens then, on the same frame that paint starts drawing
                // the new page.
                switch (currentPage) {
                    case 0:
                        // Returning from page 1, the main menu takes the origin that slid along in
                        // savedMainX and savedMainY.
                        if (previousPage == 1) {
                            posX = savedMainX;
                            posY = savedMainY;
                        }
                        selectedIndex = 0;
                        break;
                    case 1:
                        // Outside the demo, entering page 1 shows ticker banner text index 0 when
                        // the last entry of the last pathTable row is blocked.
                        if (isUnlocked(FontRegistry.pathTable[FontRegistry.pathTable.length - 1][FontRegistry.pathTable[FontRegistry.pathTable.length - 1].length - 1])
                                && !Profile.isDemo()) {
                            showBanner(0, 1, 1, 0);
                        }
                        // itemCount is set here, not in changePage, so it only changes once the
                        // new page is being drawn.
                        itemCount = stateSlots[1];
                        break;
                    case 3:
                        itemCount = stateSlots[3];
                        break;
                    case 7:
                        // The shop always shows ticker banner text index 5 and takes its own
                        // sliding origin.
                        showBanner(0, 1, 1, 5);
                        posX = shopX;
                        posY = shopY;
                        itemCount = stateSlots[7];
                        break;
                    case 8:
                        posX = infoX;
                        posY = infoY;
                        itemCount = stateSlots[8];
                        break;
                    case 19:
                        posX = modeX;
                        posY = modeY;
                        // Pages 19 to 21 take their entry count from stateSlots[18], which is 1.
                        itemCount = stateSlots[18];
                        break;
                    case 20:
                        posX = modeX;
                        posY = modeY;
                        itemCount = stateSlots[18];
                        break;
                    case 21:
                        posX = modeX;
                        posY = modeY;
                        itemCount = stateSlots[18];
                        break;
                    default:
                        break;
                }
                // After a back step, the remembered selection is peeked here, not popped;
                // setTransition(false) pops it when the slide ends.
                if (historyDepth + 1 == backDepth) {
                    selectedIndex = peekBack();
                } else {
                    selectedIndex = 0;
                }
                // The new origin is shifted by one spacing per selected entry, then moved by the
                // full slide distance against the direction of travel, so the page enters from the
                // far side.
                posX = posX - itemSpacing * selectedIndex;
                if ((transitionDir & 4) != 0) {
                    posX += transitionDistX;
                }
                if ((transitionDir & 8) != 0) {
                    posX -= transitionDistX;
                }
                if ((transitionDir & 1) != 0) {
                    posY += transitionDistY;
                }
                if ((transitionDir & 2) != 0) {
                    posY -= transitionDistY;
                }
                // The shop and stage-info header origins get the same full-distance shift as posX.
                if (previousPage == 7 || currentPage == 7) {
                    if ((transitionDir & 4) != 0) {
                        shopX += transitionDistX;
                    }
                    if ((transitionDir & 8) != 0) {
                        shopX -= transitionDistX;
                    }
                    if ((transitionDir & 1) != 0) {
                        shopY += transitionDistY;
                    }
                    if ((transitionDir & 2) != 0) {
                        shopY -= transitionDistY;
                    }
                }
                if (previousPage == 8 || currentPage == 8) {
                    if ((transitionDir & 4) != 0) {
                        infoX += transitionDistX;
                    }
                    if ((transitionDir & 8) != 0) {
                        infoX -= transitionDistX;
                    }
                    if ((transitionDir & 1) != 0) {
                        infoY += transitionDistY;
                    }
                    if ((transitionDir & 2) != 0) {
                        infoY -= transitionDistY;
                    }
                }
            }
            // setTransition(false) snaps the positions to the page's fixed origin and pops the
            // back stack.
            if (remainingX <= 0 && remainingY <= 0) {
                setTransition(false);
            }
        }
        // Bubbles move on the menu pages and on the demo-end card. During a slide they also drift
        // by a quarter of the slide step, less than the pages move.
        if (screenState == 0 || screenState == 400) {
            for (int i = 0; i < 8; i++) {
                if (transitioning) {
                    bubblePositions[i << 2] += stepX >> 2;
                    bubblePositions[(i << 2) + 1] += stepY >> 2;
                }
                bubblePositions[i << 2] += bubblePositions[(i << 2) + 2];
                bubblePositions[(i << 2) + 1] += bubblePositions[(i << 2) + 3];
                // A bubble beyond x 148, 20 pixels past the right edge, restarts at a random x
                // below the bottom, at y 136.
                if (bubblePositions[i << 2] > 148) {
                    bubblePositions[i << 2] = GameUtil.randomPositive(128);
                    bubblePositions[(i << 2) + 1] = 136;
                    bubblePositions[(i << 2) + 2] = 1 + GameUtil.randomPositive(3);
                    bubblePositions[(i << 2) + 3] = -1 - GameUtil.randomPositive(3);
                }
                // A bubble above y -20 restarts just off the left edge at a height of 58 plus
                // GameUtil.randomInt(58).
                if (bubblePositions[(i << 2) + 1] < -20) {
                    bubblePositions[i << 2] = -20;
                    bubblePositions[(i << 2) + 1] = 58 + GameUtil.randomInt(58);
                    bubblePositions[(i << 2) + 2] = 1 + GameUtil.randomPositive(3);
                    bubblePositions[(i << 2) + 3] = -1 - GameUtil.randomPositive(3);
                }
            }
        }
    }

    /**
     * Switches screenState and sets GameUtil.state to 10. Entering 200 clears pending input.
     * Entering 300 or 400 also resets subMenuCursor. Entering 0 from another state runs cue 0 and
     * reloads the menu sprite sets freed for the race.
     */
    public static void setScreenState(int nextScreenState) {
        GameUtil.state = 10;
        previousScreenState = screenState;
        screenState = nextScreenState;
        if (nextScreenState == 200) {
            GameUtil.clearInput();
            return;
        }
        if (screenState != 300 && screenState != 400) {
            if (screenState == 0 && previousScreenState != 0) {
                FontRegistry.dispatchValue(3, 0);
                // markDirty(1) followed by loadSprites is the reverse of startRace's markDirty(2).
                // Only sets whose word reached 0 are loaded again; a word still at 4 becomes 5 and
                // is left alone.
                markDirty(1);
                loadSprites();
            }
            return;
        }
        subMenuCursor = 0;
        GameUtil.clearInput();
    }

    /**
     * Records the page being left, builds the target page's layout and, when the page really
     * changes, starts the slide. Some layouts read sprite sizes, so the sets used by page 1 in
     * particular must be loaded first.
     */
    private static void changePage(int page) {
        previousPage = currentPage;
        currentPage = page;
        if (page == 0) {
            initMainMenu();
            // Coming back from page 1 with a banner up, that banner slides out.
            if (previousPage == 1 && bannerMode != 0) {
                showBanner(0, 2, 1, 0);
            }
            updateCursorTarget(itemSpacing * selectedIndex, 0);
        } else if (currentPage == 1) {
            // Counts and flattens all pathTable rows into stageCells, in row order, on every
            // entry.
            pageCount = 0;
            for (int i = 0; i < FontRegistry.pathTable.length; i++) {
                pageCount += FontRegistry.pathTable[i].length;
            }
            if (stageCells != null) {
                stageCells = null;
            }
            stageCells = new int[pageCount];
            int k = 0;
            for (int i = 0; i < FontRegistry.pathTable.length; i++) {
                int j = 0;
                while (j < FontRegistry.pathTable[i].length) {
                    stageCells[k] = FontRegistry.pathTable[i][j];
                    j++;
                    k++;
                }
            }
            // [0] width, [1] height, [2]/[3] top-left corner, [4]-[11] row heights,
            // [12] visible dots, [13] dots start x, [14]/[15] detail columns.
            menuLayoutB = new int[16];
            // Width of the level menu: the first iconSprites frame, or 120 when that set is not
            // loaded.
            if (iconSprites != null) {
                menuLayoutB[0] = iconSprites[0].width;
            } else {
                menuLayoutB[0] = 120;
            }
            menuLayoutB[4] = BitmapFont.lineHeights[0];
            menuLayoutB[5] = 2;
            if (iconSprites != null) {
                menuLayoutB[6] = iconSprites[0].height;
            } else {
                menuLayoutB[6] = textSprite.height;
            }
            menuLayoutB[7] = 12;
            menuLayoutB[8] = BitmapFont.lineHeights[1];
            // The detail row is tall enough for the entry sprite on the left and for a cost sprite
            // above a text line on the right. This line and those after it need buttonSprites,
            // costSprites and arrowIcons loaded; only iconSprites has a fallback.
            menuLayoutB[9] = Math.max(buttonSprites[0].height, BitmapFont.lineHeights[1] + 3 + costSprites[0].height);
            menuLayoutB[10] = 1;
            menuLayoutB[11] = BitmapFont.lineHeights[1] + 1;
            // Number of numbered dots that fit between the two arrows. Each dot takes 10 pixels
            // plus an 8-pixel connector, and the last dot needs no connector, hence the +8.
            // Example: width 120 and arrows 8 wide give (120 - 16 + 8) / 18 = 6.
            menuLayoutB[12] = (menuLayoutB[0] - (arrowIcons[1].width << 1) + 8) / 18;
            // Total height: title, separator, image, navigation, name and detail rows, the footer
            // line and the 1-pixel gaps between them.
            menuLayoutB[1] = menuLayoutB[4] + 1 + menuLayoutB[5] + 1 + menuLayoutB[6] + menuLayoutB[7] + menuLayoutB[8]
                    + menuLayoutB[9] + menuLayoutB[10] + 1;
            // Centred horizontally on the 128-pixel width.
            menuLayoutB[2] = 128 - menuLayoutB[0] >> 1;
            // Centred vertically in the 116-pixel height after leaving 10 pixels and
            // menuLayoutB[11] below.
            menuLayoutB[3] = 116 - menuLayoutB[1] - 10 - menuLayoutB[11] >> 1;
            menuLayoutB[13] = menuLayoutB[2] + (menuLayoutB[0] - 18 * menuLayoutB[12] >> 1);
            int maxNameWidth = costSprites[0].width;
            for (int i = 0; i < FontRegistry.tileIdsU.length; i++) {
                if (BitmapFont.measureWidthById(1, FontRegistry.tileIdsU[i]) > maxNameWidth) {
                    maxNameWidth = BitmapFont.measureWidthById(1, FontRegistry.tileIdsU[i]);
                }
            }
            menuLayoutB[14] = menuLayoutB[0] - buttonSprites[0].width - maxNameWidth >> 2;
            menuLayoutB[15] = menuLayoutB[0] - menuLayoutB[14] - (maxNameWidth >> 1);
            int width = menuLayoutB[0];
            int height = menuLayoutB[6] + menuLayoutB[7] + menuLayoutB[8] + menuLayoutB[9] + 1;
            int argb = 130 << 24;
            int[] ary = new int[width * height];
            for (int i = 0; i < width * height; i++) {
                ary[i] = argb;
            }
            tileBuffer = ary;
            selectedIndex = 0;
            groupIndex = 0;
            if (pendingUnlockBanner) {
                showBanner(1, 1, 2, 4);
                pendingUnlockBanner = false;
            }
        } else if (currentPage == 15) {
            loadListLayout();
        } else if (currentPage == 7) {
            shopLayout = new int[FontRegistry.tileIdsQ.length];
            for (int i = 0; i < FontRegistry.tileIdsQ.length; i++) {
                if (i % 2 != 0) {
                    shopLayout[i] = FontRegistry.tileIdsQ[i] * 116 / 320;
                } else {
                    shopLayout[i] = (FontRegistry.tileIdsQ[i] << 7) / 240;
                }
            }
            shopX = 17;
            shopY = 24;
            shopPadding = 6;
            itemSpacing = shopColumnPitch = shopLayout[0] + shopPadding;
            targetX = shopX;
            targetY = shopY;
            contentWidth = 0;
            contentHeight = 0;
            for (int i = 0; i < shopLayout.length; i++) {
                if (i % 2 == 0) {
                    contentWidth += shopLayout[i];
                } else {
                    contentHeight += shopLayout[i];
                }
            }
            shopTab = 0;
        } else if (currentPage == 8) {
            infoLayout = new int[FontRegistry.stageInfoData.length];
            for (int i = 0; i < FontRegistry.stageInfoData.length; i++) {
                if (i % 2 != 0) {
                    infoLayout[i] = (FontRegistry.stageInfoData[i] << 7) / 320;
                } else {
                    infoLayout[i] = (FontRegistry.stageInfoData[i] << 7) / 240;
                }
            }
            infoPadding = 5;
            infoX = 0;
            infoY = 0;
            infoPadding = 5;
            itemSpacing = infoColumnPitch = textSprite.width + infoPadding;
            targetX = infoX;
            targetY = infoY;
            contentWidth = 0;
            contentHeight = 0;
            for (int i = 0; i < infoLayout.length; i++) {
                if (i % 2 == 0) {
                    contentWidth += infoLayout[i];
                } else {
                    contentHeight += infoLayout[i];
                }
            }
            if (infoText1 == null) {
                infoText1 = GameUtil.wrapText(GameUtil.texts[68], infoLayout[0], 1);
                infoText2 = GameUtil.wrapText(GameUtil.texts[69], infoLayout[0], 1);
                infoText3 = GameUtil.wrapText(GameUtil.texts[70], infoLayout[0], 1);
            }
            if ((previousPage == 19 || previousPage == 20 || previousPage == 21) && banner == 1 && bannerMode == 1) {
                bannerTimer = 0;
                return;
            }
        } else if (currentPage == 4) {
            loadListLayout();
        } else if (currentPage == 22) {
            loadListLayout();
        } else if (currentPage == 3) {
            optionsLayout = new int[FontRegistry.optionsData.length];
            for (int i = 0; i < FontRegistry.optionsData.length; i++) {
                if (i % 2 != 0) {
                    optionsLayout[i] = FontRegistry.optionsData[i] * 116 / 320;
                } else {
                    optionsLayout[i] = (FontRegistry.optionsData[i] << 7) / 240;
                }
            }
            posX = 5;
            posY = 18;
            posY = 18 + (optionsLayout[15] + optionsLayout[17] >> 1);
            optionsLayout[15] = 0;
            optionsLayout[17] = 0;
            targetX = posX;
            targetY = posY;
            contentWidth = 0;
            contentHeight = 0;
            for (int i = 0; i < optionsLayout.length; i++) {
                if (i % 2 == 0) {
                    contentWidth += optionsLayout[i];
                } else {
                    contentHeight += optionsLayout[i];
                }
            }
            subSelect = 0;
        } else if (currentPage == 19) {
            itemPage = 0;
            initModeLayout();
        } else if (currentPage == 20) {
            itemPage = 0;
            initModeLayout();
        } else if (currentPage == 21) {
            itemPage = 0;
            initModeLayout();
        }
        if (previousPage != currentPage) {
            setTransition(true);
        }
    }

    private static void setTransition(boolean start) {
        transitionDir = 0;
        transitioning = start;
        if (start) {
            if (historyDepth + 1 == backDepth) {
                int backIndex = peekBack();
                transitionDistX = statePositions[currentPage << 1] - itemSpacing * backIndex
                        - statePositions[previousPage << 1];
            } else {
                transitionDistX = statePositions[currentPage << 1] - statePositions[previousPage << 1];
            }
            if (previousPage == 1) {
                transitionDistX = statePositions[currentPage << 1] - statePositions[previousPage << 1];
            }
            transitionDistY = statePositions[(currentPage << 1) + 1] - statePositions[(previousPage << 1) + 1];
            stepX = -transitionDistX / 10;
            stepY = -transitionDistY / 10;
            if (transitionDistX > 0) {
                transitionDir |= 4;
            }
            if (transitionDistX < 0) {
                transitionDir |= 8;
            }
            if (transitionDistY < 0) {
                transitionDir |= 2;
            }
            if (transitionDistY > 0) {
                transitionDir |= 1;
            }
            transitionDistX = transitionDistX < 0 ? -transitionDistX : transitionDistX;
            transitionDistY = transitionDistY < 0 ? -transitionDistY : transitionDistY;
            remainingX = transitionDistX;
            remainingY = transitionDistY;
            return;
        }
        if (currentPage == 0) {
            scrollOffset = 5;
            scrollIndex = 0;
            posX = 10;
            posY = 9;
        } else if (currentPage == 1) {
            posX = 128 - menuLayoutB[0] >> 1;
            posY = 116 - menuLayoutB[1] >> 1;
        } else if (currentPage == 15) {
            scrollIndex = 0;
            posX = 2;
            posY = 7;
        } else if (currentPage == 22) {
            posX = 2;
            posY = 7;
        } else if (currentPage == 7) {
            shopX = 17;
            shopY = 24;
            posX = shopX;
            posY = shopY;
        } else if (currentPage == 8) {
            infoX = 0;
            infoY = 0;
            posX = infoX;
            posY = infoY;
        } else if (currentPage == 4) {
            scrollOffset = 5;
            posX = 2;
            posY = 7;
        } else if (currentPage == 3) {
            posX = 5;
            posY = 18;
        } else if (currentPage == 19) {
            posX = 3;
            posY = 7;
        } else if (currentPage == 20) {
            posX = 3;
            posY = 7;
        } else if (currentPage == 21) {
            posX = 3;
            posY = 7;
        }
        if (historyDepth + 1 == backDepth) {
            int backIndex = -1;
            if (backDepth > 0) {
                backDepth--;
                backIndex = backStack[backDepth];
                backStack[backDepth] = -1;
            }
            selectedIndex = backIndex;
        } else {
            selectedIndex = 0;
        }
        targetX = posX = posX - itemSpacing * selectedIndex;
    }

    public static void paint(Graphics graphics) {
        switch (screenState) {
            case 0:
                if (transitioning) {
                    GameUtil.clearScreen(graphics, 0);
                    int fromPage = previousPage;
                    int toPage = currentPage;
                    drawScenery(graphics);
                    if (remainingX > transitionDistX >> 1 && remainingY > transitionDistY >> 1) {
                        switch (fromPage) {
                            case 0:
                                drawMainMenu(graphics);
                                break;
                            case 1:
                                drawLevelMenu(graphics);
                                break;
                            case 3:
                                drawOptions(graphics);
                                break;
                            case 4:
                                drawAbout(graphics);
                                break;
                            case 7:
                                drawShop(graphics);
                                break;
                            case 8:
                                drawStageInfo(graphics);
                                break;
                            case 15:
                                drawIntroScreen(graphics);
                                break;
                            case 19:
                                drawModeSelect(graphics);
                                break;
                            case 20:
                                drawModeSelect(graphics);
                                break;
                            case 21:
                                drawModeSelect(graphics);
                                break;
                            case 22:
                                drawUpsellScreen(graphics);
                                break;
                            default:
                                break;
                        }
                    }
                    if (remainingX < transitionDistX >> 1 && remainingY < transitionDistY >> 1) {
                        switch (toPage) {
                            case 0:
                                drawMainMenu(graphics);
                                break;
                            case 1:
                                drawLevelMenu(graphics);
                                break;
                            case 3:
                                drawOptions(graphics);
                                break;
                            case 4:
                                drawAbout(graphics);
                                break;
                            case 7:
                                drawShop(graphics);
                                break;
                            case 8:
                                drawStageInfo(graphics);
                                break;
                            case 15:
                                drawIntroScreen(graphics);
                                break;
                            case 19:
                                drawModeSelect(graphics);
                                break;
                            case 20:
                                drawModeSelect(graphics);
                                break;
                            case 21:
                                drawModeSelect(graphics);
                                break;
                            case 22:
                                drawUpsellScreen(graphics);
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                if (currentPage == 0) {
                    GameUtil.clearScreen(graphics, 0);
                    drawMainMenu(graphics);
                    return;
                }
                if (currentPage == 1) {
                    GameUtil.clearScreen(graphics, 0);
                    drawLevelMenu(graphics);
                    return;
                }
                if (currentPage == 15) {
                    GameUtil.clearScreen(graphics, 0);
                    drawIntroScreen(graphics);
                    return;
                }
                if (currentPage == 22) {
                    GameUtil.clearScreen(graphics, 0);
                    drawUpsellScreen(graphics);
                    return;
                }
                if (currentPage == 7) {
                    GameUtil.clearScreen(graphics, 0);
                    drawShop(graphics);
                    return;
                }
                if (currentPage == 8) {
                    GameUtil.clearScreen(graphics, 0);
                    drawStageInfo(graphics);
                    return;
                }
                if (currentPage == 4) {
                    GameUtil.clearScreen(graphics, 0);
                    drawAbout(graphics);
                    return;
                }
                if (currentPage == 3) {
                    GameUtil.clearScreen(graphics, 0);
                    drawOptions(graphics);
                    return;
                }
                if (currentPage == 19) {
                    GameUtil.clearScreen(graphics, 0);
                    drawModeSelect(graphics);
                    return;
                }
                if (currentPage == 20) {
                    GameUtil.clearScreen(graphics, 0);
                    drawModeSelect(graphics);
                    return;
                }
                if (currentPage == 21) {
                    GameUtil.clearScreen(graphics, 0);
                    drawModeSelect(graphics);
                    return;
                }
                break;
            case 200: {
                graphics.setClip(0, 24, 128, 76);
                GameView.backdrop.paint(graphics);
                GameView.instance.paint(graphics);
                drawSoftkeyBar(graphics);
                graphics.setColor(10788499);
                graphics.fillRect(pauseX, pauseY, pauseLayout[0], pauseLayout[1]);
                if ((menuMode & 1) != 0) {
                    BitmapFont.drawText(0, graphics, 97, pauseX + 2, pauseY + 7, 6);
                } else if ((menuMode & 2) != 0) {
                    BitmapFont.drawText(0, graphics, 41, pauseX + 2, pauseY + 7, 6);
                }
                graphics.setColor(11088421);
                graphics.fillRect(pauseX, pauseY + pauseLayout[1] - (pauseLayout[1] >> 3), pauseLayout[0], pauseLayout[1] >> 3);
                graphics.fillRect(pauseX, pauseY + pauseLayout[1] + pauseLayout[3] + pauseLayout[5] + pauseLayout[7],
                        pauseLayout[8], pauseLayout[9]);
                graphics.setColor(10788499);
                graphics.fillRect(pauseX, pauseY + pauseLayout[1] + pauseLayout[3], pauseLayout[4], pauseLayout[5]);
                if ((menuMode & 1) != 0) {
                    int listOffset = pauseLayout[5] - (pauseLayout[11] + 3) * menuCount + 3 >> 1;
                    int toggleX = pauseX + (pauseLayout[0] - pauseLayout[10] >> 1) - (pauseLayout[10] >> 3)
                            + pauseLayout[10] - 8;
                    for (int row = 0; row < menuCount; row++) {
                        int rowY = pauseY + pauseLayout[1] + pauseLayout[3] + row * (pauseLayout[11] + 3) + listOffset;
                        BitmapFont.drawText(1, graphics, menuItems[row],
                                pauseX + (pauseLayout[0] - pauseLayout[10] >> 1) + (pauseLayout[0] >> 5), rowY, 20);
                        if (menuItems[row] == 77) {
                            toggleTextId = GameUtil.optionOn ? 80 : 81;
                            BitmapFont.drawText(1, graphics, toggleTextId, toggleX, rowY, 17);
                            arrowIcons[4].drawAnchored(graphics,
                                    toggleX - BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, rowY, 24);
                            arrowIcons[5].drawAnchored(graphics,
                                    toggleX + BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, rowY, 20);
                        } else if (menuItems[row] == 78) {
                            toggleTextId = GameUtil.soundOn ? 80 : 81;
                            BitmapFont.drawText(1, graphics, toggleTextId, toggleX, rowY, 17);
                            arrowIcons[4].drawAnchored(graphics,
                                    toggleX - BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, rowY, 24);
                            arrowIcons[5].drawAnchored(graphics,
                                    toggleX + BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, rowY, 20);
                        } else if (menuItems[row] == 79) {
                            toggleTextId = GameView.soundOn ? 80 : 81;
                            BitmapFont.drawText(1, graphics, toggleTextId, toggleX, rowY, 17);
                            arrowIcons[4].drawAnchored(graphics,
                                    toggleX - BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, rowY, 24);
                            arrowIcons[5].drawAnchored(graphics,
                                    toggleX + BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, rowY, 20);
                        }
                    }
                    int cursorY = pauseY + pauseLayout[1] + pauseLayout[3] + menuCursor * (pauseLayout[11] + 3) + listOffset;
                    graphics.setColor(15663104);
                    graphics.fillRect(pauseX, cursorY, pauseLayout[10], pauseLayout[11]);
                    BitmapFont.drawText(1, graphics, menuItems[menuCursor],
                            pauseX + (pauseLayout[0] - pauseLayout[10] >> 1) + (pauseLayout[0] >> 5), cursorY, 20);
                    if (menuItems[menuCursor] == 77 || menuItems[menuCursor] == 78 || menuItems[menuCursor] == 79) {
                        if (menuItems[menuCursor] == 77) {
                            toggleTextId = GameUtil.optionOn ? 80 : 81;
                            arrowIcons[2].drawAnchored(graphics,
                                    toggleX - BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, cursorY, 24);
                            arrowIcons[3].drawAnchored(graphics,
                                    toggleX + BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, cursorY, 20);
                        } else if (menuItems[menuCursor] == 78) {
                            toggleTextId = GameUtil.soundOn ? 80 : 81;
                            arrowIcons[2].drawAnchored(graphics,
                                    toggleX - BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, cursorY, 24);
                            arrowIcons[3].drawAnchored(graphics,
                                    toggleX + BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, cursorY, 20);
                        } else if (menuItems[menuCursor] == 79) {
                            toggleTextId = GameView.soundOn ? 80 : 81;
                            arrowIcons[2].drawAnchored(graphics,
                                    toggleX - BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, cursorY, 24);
                            arrowIcons[3].drawAnchored(graphics,
                                    toggleX + BitmapFont.measureWidthById(1, toggleTextId) * 3 / 4, cursorY, 20);
                        }
                        BitmapFont.drawText(1, graphics, toggleTextId, toggleX, cursorY, 17);
                    }
                    GameUtil.drawSoftkeys(graphics, 18);
                } else if ((menuMode & 2) != 0) {
                    graphics.setColor(11088421);
                    graphics.fillRect(pauseX + pauseLayout[0] + pauseLayout[9] + 1,
                            pauseY + pauseLayout[1] + pauseLayout[3] + scrollBarHeight * scrollIndex, scrollBarWidth,
                            scrollBarHeight);
                    graphics.setColor(4868682);
                    graphics.drawRect(pauseX + (pauseLayout[6] - pauseLayout[12] >> 1),
                            pauseY + pauseLayout[1] + pauseLayout[3] + (pauseLayout[5] - pauseLayout[13] >> 1),
                            pauseLayout[12], pauseLayout[13]);
                    int textX = pauseX + (pauseLayout[4] - pauseLayout[12] >> 1) + 2;
                    int textY = pauseY + pauseLayout[1] + pauseLayout[3] + (pauseLayout[5] - pauseLayout[13] >> 1) + 2;
                    int textWidth = pauseLayout[12] - 4;
                    int textHeight;
                    if ((textHeight = pauseLayout[13] - 4) % BitmapFont.lineHeights[1] != 0) {
                        textHeight -= textHeight % BitmapFont.lineHeights[1];
                    }
                    if (BitmapFont.measureWrappedHeight(1, 85, pauseLayout[12] - 10) % pauseLayout[13] != 0) {
                        if (BitmapFont.measureWrappedHeight(1, 85, pauseLayout[12] - 10) <= pauseLayout[13]) {
                            scrollPageCount = 1;
                        } else {
                            scrollPageCount = BitmapFont.measureWrappedHeight(1, 85, textWidth) / textHeight
                                    + Math.min(1, BitmapFont.measureWrappedHeight(1, 85, textWidth) % textHeight);
                        }
                    } else {
                        scrollPageCount = BitmapFont.measureWrappedHeight(1, 85, pauseLayout[12] - 10) / pauseLayout[13];
                    }
                    scrollBarWidth = (pauseLayout[6] - pauseLayout[12] >> 1) - 1;
                    scrollBarHeight = pauseLayout[5] / scrollPageCount;
                    graphics.setClip(textX, textY, textWidth, textHeight);
                    BitmapFont.drawWrapped(1, graphics, 85, textX + (textWidth >> 1), textY - scrollIndex * textHeight,
                            textWidth, 17);
                    graphics.setClip(0, 0, 128, 116);
                    graphics.setColor(8289659);
                    graphics.drawRect(pauseX + pauseLayout[0] + pauseLayout[9], pauseY + pauseLayout[1] + pauseLayout[3],
                            pauseLayout[6] - pauseLayout[12] >> 1, pauseLayout[5]);
                    if (scrollIndex == scrollPageCount - 1 && scrollBarHeight * scrollPageCount < pauseLayout[5]) {
                        graphics.setColor(11088421);
                        graphics.fillRect(pauseX + pauseLayout[0] + pauseLayout[9] + 1,
                                pauseY + pauseLayout[1] + pauseLayout[3] + scrollBarHeight * scrollPageCount,
                                scrollBarWidth, pauseLayout[5] - scrollBarHeight * scrollPageCount);
                    }
                }
                GameUtil.drawSoftkeys(graphics, 17);
                drawPanel(graphics);
                return;
            }
            case 300: {
                graphics.setClip(0, 24, 128, 76);
                GameView.backdrop.paint(graphics);
                GameView.instance.paint(graphics);
                drawSoftkeyBar(graphics);
                graphics.setColor(10788499);
                graphics.fillRect(resultX, resultY, resultLayout[0], resultLayout[1]);
                graphics.fillRect(resultX, resultY + resultLayout[1] + resultLayout[3] + resultLayout[5], resultLayout[2],
                        resultLayout[17]);
                graphics.fillRect(resultX, resultY + resultLayout[3] + resultLayout[5] + resultLayout[3] + resultLayout[17]
                        + resultLayout[5] + resultLayout[1], resultLayout[6], resultLayout[7]);
                graphics.setColor(11088421);
                graphics.fillRect(resultX, resultY + resultLayout[1], resultLayout[2], resultLayout[3]);
                graphics.fillRect(resultX, resultY + resultLayout[1] + resultLayout[17] + resultLayout[3] + resultLayout[5],
                        resultLayout[2], resultLayout[3]);
                graphics.fillRect(resultX, resultY + resultLayout[1] + resultLayout[3] + resultLayout[5] + resultLayout[3]
                        + resultLayout[5] + resultLayout[7] + resultLayout[11] + resultLayout[17], resultLayout[12],
                        resultLayout[13]);
                graphics.setFont(Font.getFont(32, 1, 16));
                graphics.setColor(16777215);
                BitmapFont.drawText(0, graphics, 102, resultX + 2, resultY, 20);
                graphics.setFont(Font.getFont(32, 0, 8));
                graphics.setColor(0);
                int firstRow = resultY + resultLayout[1] + resultLayout[3] + resultLayout[5];
                int textX = resultX + (resultLayout[0] >> 5);
                BitmapFont.drawText(1, graphics, 103, textX, firstRow, 20);
                int secondRow = firstRow + resultLayout[15];
                BitmapFont.drawText(1, graphics, 99, textX, secondRow, 20);
                int thirdRow = secondRow + resultLayout[15];
                BitmapFont.drawText(1, graphics, 36, textX, thirdRow, 20);
                int highlightY = thirdRow - resultLayout[15] * (2 - subMenuCursor);
                graphics.setColor(15663104);
                graphics.fillRect(resultX, highlightY, resultLayout[6], BitmapFont.lineHeights[1]);
                if (subMenuCursor == 0) {
                    BitmapFont.drawText(1, graphics, 103, textX, highlightY, 20);
                } else if (subMenuCursor == 1) {
                    BitmapFont.drawText(1, graphics, 99, textX, highlightY, 20);
                } else if (subMenuCursor == 2) {
                    BitmapFont.drawText(1, graphics, 36, textX, highlightY, 20);
                }
                int statsY = resultY + resultLayout[3] + resultLayout[5] + resultLayout[3] + resultLayout[17]
                        + resultLayout[5] + resultLayout[1];
                BitmapFont.drawString(1, graphics, new StringBuffer().append(GameUtil.texts[104]).append(":").toString(),
                        textX, statsY, 20);
                BitmapFont.drawString(1, graphics, new StringBuffer().append(GameUtil.texts[107]).append(":").toString(),
                        textX, statsY + resultLayout[15], 20);
                BitmapFont.drawString(1, graphics, new StringBuffer().append(GameUtil.texts[105]).append(":").toString(),
                        textX, statsY + (resultLayout[15] << 1), 20);
                BitmapFont.drawText(1, graphics, 92 + GameView.finishPosition,
                        resultX + resultLayout[0] - (resultLayout[0] >> 5), statsY, 24);
                BitmapFont.drawString(1, graphics, new StringBuffer().append("").append(GameView.points).toString(),
                        resultX + resultLayout[0] - (resultLayout[0] >> 5), statsY + resultLayout[15], 24);
                BitmapFont.drawString(1, graphics,
                        new StringBuffer().append("").append(GameView.formatTime(GameView.raceTime, true)).toString(),
                        resultX + resultLayout[0] - (resultLayout[0] >> 5), statsY + (resultLayout[15] << 1), 24);
                GameUtil.drawSoftkeys(graphics, 18);
                drawPanel(graphics);
                return;
            }
            case 400: {
                graphics.setClip(0, 0, 128, 116);
                drawScenery(graphics);
                drawBanner(graphics);
                drawSoftkeyBar(graphics);
                graphics.setColor(11088421);
                graphics.fillRect(posX, posY, demoLayout[0], demoLayout[1]);
                graphics.fillRect(posX, posY + demoLayout[1] + demoLayout[3] + demoLayout[5] + demoLayout[7], demoLayout[8],
                        demoLayout[9]);
                graphics.setColor(4868682);
                graphics.fillRect(posX, posY + demoLayout[1] + demoLayout[3], demoLayout[4], demoLayout[5]);
                graphics.setColor(10788499);
                graphics.fillRect(posX, posY + demoLayout[1] + demoLayout[3] + demoLayout[5] + demoLayout[7]
                        + demoLayout[9], demoLayout[10], demoLayout[11]);
                graphics.setColor(8289659);
                graphics.fillRect(posX, posY + demoLayout[1] + demoLayout[3] + demoLayout[5] + demoLayout[7]
                        + demoLayout[9] + demoLayout[11] + demoLayout[13], demoLayout[14], demoLayout[15]);
                GameView.drawPreview(graphics, posX, posY + demoLayout[1] + demoLayout[3], demoLayout[0], demoLayout[5]);
                demoSprite.drawAnchored(graphics, posX + (demoLayout[0] >> 1),
                        posY + demoLayout[1] + demoLayout[3] + (demoLayout[5] >> 1), 3);
                BitmapFont.drawFitted(1, graphics, 90, posX + (demoLayout[0] >> 1), posY + demoLayout[1] + demoLayout[3]
                        + demoLayout[5] + demoLayout[7] + demoLayout[9] + (demoLayout[11] >> 1), demoLayout[0], 3);
                break;
            }
            default:
                break;
        }
    }

    // Tiled background plus the drifting bubbles.
    private static void drawScenery(Graphics graphics) {
        if (hudSprite != null) {
            hudSprite.draw(graphics, 0, 0);
            hudSprite.drawTransformed(graphics, 64, 0, 2, 20);
            hudSprite.drawTransformed(graphics, 0, 58, 1, 20);
            hudSprite.drawTransformed(graphics, 64, 58, 3, 20);
        }
        try {
            for (int i = 0; i < 8; i++) {
                FontRegistry.drawRgb(graphics, bubblePixels, 0, 16, bubblePositions[i << 2],
                        bubblePositions[(i << 2) + 1], 16, 16, true);
            }
        } catch (Exception exception) {
        }
    }

    private static void drawMainMenu(Graphics graphics) {
        drawScenery(graphics);
        if (arrowSprite != null) {
            graphics.setColor(10788499);
            graphics.fillRect(posX, posY, mainLayout[0], mainLayout[1]);
            graphics.setClip(posX, posY + mainLayout[1], mainClipWidth, mainClipHeight);
            arrowSprite.drawAnchored(graphics, posX, posY + mainLayout[1], 20);
            graphics.setClip(0, 0, 128, 116);
            graphics.setColor(11088421);
            graphics.fillRect(posX, posY + mainLayout[1] + mainLayout[3], mainLayout[4], mainLayout[5]);
            graphics.setColor(10788499);
            for (int i = 0; i < itemCount; i++) {
                graphics.fillRect(posX + (mainLayout[7] - 1 + buttonWidth) * i,
                        posY + mainLayout[1] + mainLayout[3] + mainLayout[5] + mainLayout[7], buttonWidth, mainLayout[9]);
            }
            graphics.setColor(11927553);
            graphics.fillRect(posX + (mainLayout[7] - 1 + buttonWidth) * selectedIndex,
                    posY + mainLayout[1] + mainLayout[3] + mainLayout[5] + mainLayout[7], buttonWidth, mainLayout[9]);
        }
        BitmapFont.drawText(0, graphics, labelIds[0], posX + 2, posY + 7, 20);
        int labelY = posY + 25 + mainLayout[3] + 17 + mainLayout[7];
        graphics.setColor(16777215);
        for (int i = 0; i < itemCount; i++) {
            int labelX = posX + (mainLayout[7] - 1 + labelWidth) * i;
            // Without upsell the sixth entry is skipped.
            if (!upsellEnabled && i == 5) {
                i++;
            } else if (upsellEnabled && i == 5) {
                labelX--;
            }
            BitmapFont.drawText(1, graphics, labelIds[slotIndexes[i + 0]], labelX + 2, labelY + buttonHeight - 29, 36);
        }
        drawBanner(graphics);
        drawPanel(graphics);
        drawSoftkeyBar(graphics);
        if (currentPage == 0) {
            GameUtil.drawSoftkeys(graphics, 2);
            return;
        }
        GameUtil.drawSoftkeys(graphics, 3);
    }

    private static void drawIntroScreen(Graphics graphics) {
        drawScenery(graphics);
        drawTextPanel(graphics);
        BitmapFont.drawText(0, graphics, labelIds[15], posX, posY, 20);
        drawSoftkeyBar(graphics);
        GameUtil.drawSoftkeys(graphics, 1);
    }

    private static void drawUpsellScreen(Graphics graphics) {
        drawScenery(graphics);
        drawTextPanel(graphics);
        BitmapFont.drawText(0, graphics, labelIds[22], posX, posY, 20);
        drawSoftkeyBar(graphics);
        GameUtil.drawSoftkeys(graphics, 1);
    }

    private static void drawShop(Graphics graphics) {
        drawScenery(graphics);
        graphics.setColor(10788499);
        graphics.fillRect(shopX, posY, shopLayout[0], shopLayout[1]);
        graphics.setColor(11088421);
        graphics.fillRect(shopX, posY + shopLayout[1], shopLayout[2], shopLayout[3]);
        if (shopTab == 0) {
            if (selectedIndex < itemCount - 1) {
                arrowIcons[0].draw(graphics, shopX + shopLayout[2] + 5,
                        posY + shopLayout[1] + shopLayout[3] - arrowIcons[1].height);
            }
            if (selectedIndex > 0) {
                arrowIcons[1].draw(graphics, shopX - arrowIcons[1].width - 5,
                        posY + shopLayout[1] + shopLayout[3] - arrowIcons[1].height);
            }
        }
        graphics.setColor(4868682);
        graphics.fillRect(posX, posY + shopLayout[1] + shopLayout[3] + shopLayout[5], shopLayout[6], shopLayout[7]);
        graphics.setColor(8289659);
        graphics.fillRect(posX, posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7], shopLayout[8],
                shopLayout[9]);
        graphics.setColor(8289659);
        graphics.fillRect(posX, posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7] + shopLayout[9]
                + shopLayout[11], shopLayout[12], shopLayout[13]);
        graphics.setColor(4868682);
        graphics.fillRect(posX, posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7] + shopLayout[9]
                + shopLayout[11] + shopLayout[13], shopLayout[14], shopLayout[15]);
        graphics.setColor(8289659);
        graphics.fillRect(posX, posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7] + shopLayout[9]
                + shopLayout[11] + shopLayout[13] + shopLayout[15], shopLayout[16], shopLayout[17]);
        graphics.setColor(4868682);
        graphics.fillRect(posX + shopColumnPitch, posY + shopLayout[1] + shopLayout[3] + shopLayout[5], shopLayout[6],
                shopLayout[7]);
        graphics.setColor(8289659);
        graphics.fillRect(posX + shopColumnPitch, posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7],
                shopLayout[8], shopLayout[9]);
        graphics.setColor(8289659);
        graphics.fillRect(posX + shopColumnPitch, posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7]
                + shopLayout[9] + shopLayout[11], shopLayout[12], shopLayout[13]);
        graphics.setColor(4868682);
        graphics.fillRect(posX + shopColumnPitch, posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7]
                + shopLayout[9] + shopLayout[11] + shopLayout[13], shopLayout[14], shopLayout[15]);
        graphics.setColor(8289659);
        graphics.fillRect(posX + shopColumnPitch, posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7]
                + shopLayout[9] + shopLayout[11] + shopLayout[13] + shopLayout[15], shopLayout[16], shopLayout[17]);
        graphics.setColor(4868682);
        graphics.fillRect(posX + (shopColumnPitch << 1), posY + shopLayout[1] + shopLayout[3] + shopLayout[5],
                shopLayout[6], shopLayout[7]);
        graphics.setColor(8289659);
        graphics.fillRect(posX + (shopColumnPitch << 1), posY + shopLayout[1] + shopLayout[3] + shopLayout[5]
                + shopLayout[7], shopLayout[8], shopLayout[9]);
        graphics.setColor(8289659);
        graphics.fillRect(posX + (shopColumnPitch << 1), posY + shopLayout[1] + shopLayout[3] + shopLayout[5]
                + shopLayout[7] + shopLayout[9] + shopLayout[11], shopLayout[12], shopLayout[13]);
        graphics.setColor(4868682);
        graphics.fillRect(posX + (shopColumnPitch << 1), posY + shopLayout[1] + shopLayout[3] + shopLayout[5]
                + shopLayout[7] + shopLayout[9] + shopLayout[11] + shopLayout[13], shopLayout[14], shopLayout[15]);
        graphics.setColor(8289659);
        graphics.fillRect(posX + (shopColumnPitch << 1), posY + shopLayout[1] + shopLayout[3] + shopLayout[5]
                + shopLayout[7] + shopLayout[9] + shopLayout[11] + shopLayout[13] + shopLayout[15], shopLayout[16],
                shopLayout[17]);
        graphics.setColor(11088421);
        graphics.fillRect(shopX, posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7] + shopLayout[9]
                + shopLayout[11] + shopLayout[13] + shopLayout[15] + shopLayout[17], shopLayout[18], shopLayout[19]);
        int rowHeight;
        int rowGap = (rowHeight = shopLayout[9] >> 2) >> 2;
        int rowsTop = posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7] + rowGap;
        graphics.setColor(15663104);
        if (shopTab == 0) {
            graphics.fillRect(posX + shopColumnPitch * selectedIndex, posY + shopLayout[1] + shopLayout[3] + shopLayout[5],
                    shopLayout[6], shopLayout[7]);
        } else {
            graphics.fillRect(posX + shopColumnPitch * selectedIndex + shopLayout[0] - 65,
                    rowsTop + (shopTab - 1) * (rowGap + rowHeight), 122, rowHeight);
        }
        int detailsTop = posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7];
        short arrowWidth = arrowIcons[4].width;
        BitmapFont.drawText(1, graphics, 4, posX + 2, rowsTop + (rowHeight >> 1), 6);
        BitmapFont.drawText(1, graphics, FontRegistry.carNameIds[FontRegistry.tileIdsO[shopSelectA]], posX + 65 - 2,
                rowsTop + (rowHeight >> 1), 3);
        BitmapFont.drawText(1, graphics, 13, posX + 2, rowsTop + (rowGap + rowHeight) + (rowHeight >> 1), 6);
        BitmapFont.drawText(1, graphics, FontRegistry.tileIdsU[FontRegistry.trackRegionIds[FontRegistry.tileIdsN[shopSelectC]]],
                posX + 65 - 2, rowsTop + (rowGap + rowHeight) + (rowHeight >> 1), 3);
        BitmapFont.drawText(1, graphics, 32, posX + 2, rowsTop + (rowGap + rowHeight << 1) + (rowHeight >> 1), 6);
        BitmapFont.drawText(1, graphics, iconCodes[shopSelectD], posX + 65 - 2,
                rowsTop + (rowGap + rowHeight << 1) + (rowHeight >> 1), 3);
        int lineStep = shopLayout[9] / 5;
        if (selectedIndex == 0) {
            arrowIcons[4].draw(graphics, posX + 2 + shopLayout[0] - 65, rowsTop + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[5].draw(graphics, posX + shopLayout[0] - arrowWidth - 2,
                    rowsTop + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[4].draw(graphics, posX + 2 + shopLayout[0] - 65,
                    rowsTop + (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[5].draw(graphics, posX + shopLayout[0] - arrowWidth - 2,
                    rowsTop + (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[4].draw(graphics, posX + 2 + shopLayout[0] - 65,
                    rowsTop + (rowGap + rowHeight << 1) + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[5].draw(graphics, posX + shopLayout[0] - arrowWidth - 2,
                    rowsTop + (rowGap + rowHeight << 1) + (rowHeight - arrowIcons[0].height >> 1));
            if (shopTab != 0) {
                arrowIcons[2].draw(graphics, posX + 2 + shopLayout[0] - 65,
                        rowsTop + (shopTab - 1) * (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
                arrowIcons[3].draw(graphics, posX + shopLayout[0] - arrowWidth - 2,
                        rowsTop + (shopTab - 1) * (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
            }
            if (shopTab != 0 && shopTab != 1) {
                if (shopTab == 2) {
                    BitmapFont.drawText(1, graphics, FontRegistry.trackNameIds[FontRegistry.tileIdsN[shopSelectC]],
                            posX + costSprites[0].width + (shopLayout[0] >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep >> 2), 17);
                    BitmapFont.drawText(1, graphics, 113, posX + costSprites[0].width + (shopLayout[0] >> 3),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics, 114, posX + costSprites[0].width + (shopLayout[0] >> 3),
                            detailsTop + shopLayout[9] + shopLayout[11] + lineStep + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics, 115, posX + costSprites[0].width + (shopLayout[0] >> 3),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 2), 6);
                    BitmapFont.drawString(1, graphics,
                            new StringBuffer().append("").append(FontRegistry.trackLengths[FontRegistry.tileIdsN[shopSelectC]] / 10)
                                    .append(".").append(FontRegistry.trackLengths[FontRegistry.tileIdsN[shopSelectC]] % 10)
                                    .append(GameUtil.texts[116]).toString(),
                            posX + costSprites[0].width + (shopLayout[0] >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics,
                            FontRegistry.surfaceNameIds[FontRegistry.trackAttributes[FontRegistry.tileIdsN[shopSelectC] << 1]],
                            posX + costSprites[0].width + (shopLayout[0] >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + lineStep + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics,
                            FontRegistry.weatherNameIds[FontRegistry.trackAttributes[(FontRegistry.tileIdsN[shopSelectC] << 1) + 1]],
                            posX + costSprites[0].width + (shopLayout[0] >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 2), 6);
                    costSprites[FontRegistry.tileIdsN[shopSelectC]].draw(graphics,
                            posX + shopLayout[0] - (shopLayout[0] >> 4) - costSprites[0].width,
                            detailsTop + shopLayout[9] + shopLayout[11] + lineStep + (lineStep << 1)
                                    - (costSprites[0].height >> 1));
                    if (isUnlocked(FontRegistry.tileIdsN[shopSelectC])) {
                        bannerSprite.drawAnchored(graphics, posX - 1, detailsTop + shopLayout[9] + shopLayout[11] - 1, 40);
                    }
                }
            } else {
                BitmapFont.drawText(1, graphics, 57, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 3),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2), 6);
                drawBar(graphics, 0, 10, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
                BitmapFont.drawText(1, graphics, 58, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 3),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1), 6);
                drawBar(graphics, 0, 10, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
                BitmapFont.drawText(1, graphics, 59, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 3),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3, 6);
                drawBar(graphics, 0, 10, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
                drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsO[shopSelectA] * 3],
                        posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
                drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsO[shopSelectA] * 3 + 1],
                        posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
                drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsO[shopSelectA] * 3 + 2],
                        posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
                if (!isSoldOut(FontRegistry.tileIdsO[shopSelectA])) {
                    buttonSprites[FontRegistry.tileIdsO[shopSelectA]].draw(graphics, posX,
                            detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
                } else {
                    buttonSprites[8].draw(graphics, posX,
                            detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
                }
            }
        } else {
            BitmapFont.drawText(1, graphics, 57, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 3),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2), 6);
            drawBar(graphics, 0, 10, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
            BitmapFont.drawText(1, graphics, 58, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 3),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1), 6);
            drawBar(graphics, 0, 10, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
            BitmapFont.drawText(1, graphics, 59, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 3),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3, 6);
            drawBar(graphics, 0, 10, posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsO[shopSelectA] * 3],
                    posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsO[shopSelectA] * 3 + 1],
                    posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsO[shopSelectA] * 3 + 2],
                    posX + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
            if (!isSoldOut(FontRegistry.tileIdsO[shopSelectA])) {
                buttonSprites[FontRegistry.tileIdsO[shopSelectA]].draw(graphics, posX,
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
            } else {
                buttonSprites[8].draw(graphics, posX,
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
            }
        }
        BitmapFont.drawFitted(1, graphics, 61, posX + 5, posY + shopLayout[1] + shopLayout[3] + shopLayout[5]
                + shopLayout[7] + shopLayout[9] + shopLayout[11] + shopLayout[13] + (shopLayout[15] >> 1), shopLayout[14], 6);
        BitmapFont.drawText(1, graphics, 4, posX + 2 + shopColumnPitch, rowsTop, 20);
        BitmapFont.drawText(1, graphics, FontRegistry.carNameIds[FontRegistry.tileIdsM[shopSelectF]],
                posX + 65 - 2 + shopColumnPitch, rowsTop, 17);
        BitmapFont.drawText(1, graphics, 13, posX + 2 + shopColumnPitch, rowsTop + (rowGap + rowHeight), 20);
        BitmapFont.drawText(1, graphics, FontRegistry.tileIdsU[FontRegistry.trackRegionIds[FontRegistry.tileIdsL[shopSelectInfo]]],
                posX + 65 - 2 + shopColumnPitch, rowsTop + (rowGap + rowHeight), 17);
        BitmapFont.drawText(1, graphics, 32, posX + 2 + shopColumnPitch, rowsTop + (rowGap + rowHeight << 1), 20);
        BitmapFont.drawText(1, graphics, iconCodes[shopSelectG], posX + 65 - 2 + shopColumnPitch,
                rowsTop + (rowGap + rowHeight << 1), 17);
        if (selectedIndex == 1) {
            arrowIcons[4].draw(graphics, posX + 2 + shopColumnPitch + shopLayout[0] - 65,
                    rowsTop + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[5].draw(graphics, posX + shopColumnPitch + shopLayout[0] - arrowWidth - 2,
                    rowsTop + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[4].draw(graphics, posX + 2 + shopColumnPitch + shopLayout[0] - 65,
                    rowsTop + (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[5].draw(graphics, posX + shopColumnPitch + shopLayout[0] - arrowWidth - 2,
                    rowsTop + (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[4].draw(graphics, posX + 2 + shopColumnPitch + shopLayout[0] - 65,
                    rowsTop + (rowGap + rowHeight << 1) + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[5].draw(graphics, posX + shopColumnPitch + shopLayout[0] - arrowWidth - 2,
                    rowsTop + (rowGap + rowHeight << 1) + (rowHeight - arrowIcons[0].height >> 1));
            if (shopTab != 0) {
                arrowIcons[2].draw(graphics, posX + 2 + shopColumnPitch + shopLayout[0] - 65,
                        rowsTop + (shopTab - 1) * (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
                arrowIcons[3].draw(graphics, posX + shopColumnPitch + shopLayout[0] - arrowWidth - 2,
                        rowsTop + (shopTab - 1) * (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
            }
            if (shopTab != 0 && shopTab != 1) {
                if (shopTab == 2) {
                    BitmapFont.drawText(1, graphics, FontRegistry.trackNameIds[FontRegistry.tileIdsL[shopSelectInfo]],
                            posX + shopColumnPitch + costSprites[0].width + (shopLayout[0] - costSprites[0].width >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep >> 2), 17);
                    BitmapFont.drawText(1, graphics, 113, posX + shopColumnPitch + costSprites[0].width + (shopLayout[0] >> 3),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics, 114, posX + shopColumnPitch + costSprites[0].width + (shopLayout[0] >> 3),
                            detailsTop + shopLayout[9] + shopLayout[11] + lineStep + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics, 115, posX + shopColumnPitch + costSprites[0].width + (shopLayout[0] >> 3),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 2), 6);
                    BitmapFont.drawString(1, graphics,
                            new StringBuffer().append("").append(FontRegistry.trackLengths[FontRegistry.tileIdsL[shopSelectInfo]] / 10)
                                    .append(".").append(FontRegistry.trackLengths[FontRegistry.tileIdsL[shopSelectInfo]] % 10)
                                    .append(GameUtil.texts[116]).toString(),
                            posX + shopColumnPitch + costSprites[0].width + (shopLayout[0] >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics,
                            FontRegistry.surfaceNameIds[FontRegistry.trackAttributes[FontRegistry.tileIdsL[shopSelectInfo] << 1]],
                            posX + shopColumnPitch + costSprites[0].width + (shopLayout[0] >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + lineStep + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics,
                            FontRegistry.weatherNameIds[FontRegistry.trackAttributes[(FontRegistry.tileIdsL[shopSelectInfo] << 1) + 1]],
                            posX + shopColumnPitch + costSprites[0].width + (shopLayout[0] >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 2), 6);
                    costSprites[FontRegistry.tileIdsL[shopSelectInfo]].draw(graphics,
                            posX + shopColumnPitch + shopLayout[0] - (shopLayout[0] >> 4) - costSprites[0].width,
                            detailsTop + shopLayout[9] + shopLayout[11] + lineStep + (lineStep << 1)
                                    - (costSprites[0].height >> 1));
                    if (isUnlocked(FontRegistry.tileIdsL[shopSelectInfo])) {
                        bannerSprite.drawAnchored(graphics, posX + shopColumnPitch - 1,
                                detailsTop + shopLayout[9] + shopLayout[11] - 1, 40);
                    }
                }
            } else {
                BitmapFont.drawText(1, graphics, 57, posX + shopColumnPitch + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 3),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2), 6);
                drawBar(graphics, 0, 10, posX + shopColumnPitch + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
                BitmapFont.drawText(1, graphics, 58, posX + shopColumnPitch + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 3),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1), 6);
                drawBar(graphics, 0, 10, posX + shopColumnPitch + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
                BitmapFont.drawText(1, graphics, 59, posX + shopColumnPitch + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 3),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3, 6);
                drawBar(graphics, 0, 10, posX + shopColumnPitch + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
                drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsM[shopSelectF] * 3],
                        posX + shopColumnPitch + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
                drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsM[shopSelectF] * 3 + 1],
                        posX + shopColumnPitch + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
                drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsM[shopSelectF] * 3 + 2],
                        posX + shopColumnPitch + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
                if (!isSoldOut(FontRegistry.tileIdsM[shopSelectF])) {
                    buttonSprites[FontRegistry.tileIdsM[shopSelectF]].draw(graphics, posX + shopColumnPitch,
                            detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
                } else {
                    buttonSprites[8].draw(graphics, posX + shopColumnPitch,
                            detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
                }
            }
        } else {
            BitmapFont.drawText(1, graphics, 57, posX + shopColumnPitch + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 3),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2), 6);
            drawBar(graphics, 0, 10, posX + shopColumnPitch + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
            BitmapFont.drawText(1, graphics, 58, posX + shopColumnPitch + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 3),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1), 6);
            drawBar(graphics, 0, 10, posX + shopColumnPitch + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
            BitmapFont.drawText(1, graphics, 59, posX + shopColumnPitch + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 3),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3, 6);
            drawBar(graphics, 0, 10, posX + shopColumnPitch + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsM[shopSelectF] * 3],
                    posX + shopColumnPitch + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsM[shopSelectF] * 3 + 1],
                    posX + shopColumnPitch + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsM[shopSelectF] * 3 + 2],
                    posX + shopColumnPitch + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
            if (!isSoldOut(FontRegistry.tileIdsM[shopSelectF])) {
                buttonSprites[FontRegistry.tileIdsM[shopSelectF]].draw(graphics, posX + shopColumnPitch,
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
            } else {
                buttonSprites[8].draw(graphics, posX + shopColumnPitch,
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
            }
        }
        BitmapFont.drawFitted(1, graphics, 63, posX + 5 + shopColumnPitch, posY + shopLayout[1] + shopLayout[3]
                + shopLayout[5] + shopLayout[7] + shopLayout[9] + shopLayout[11] + shopLayout[13] + (shopLayout[15] >> 1),
                shopLayout[14], 6);
        BitmapFont.drawText(1, graphics, 4, posX + 2 + (shopColumnPitch << 1), rowsTop, 20);
        BitmapFont.drawText(1, graphics, FontRegistry.carNameIds[FontRegistry.tileIdsK[shopSelectH]],
                posX + 65 - 2 + (shopColumnPitch << 1), rowsTop, 17);
        BitmapFont.drawText(1, graphics, 13, posX + 2 + (shopColumnPitch << 1), rowsTop + (rowGap + rowHeight), 20);
        BitmapFont.drawText(1, graphics, FontRegistry.tileIdsU[FontRegistry.trackRegionIds[FontRegistry.tileIdsJ[shopSelectI]]],
                posX + 65 - 2 + (shopColumnPitch << 1), rowsTop + (rowGap + rowHeight), 17);
        BitmapFont.drawText(1, graphics, 32, posX + 2 + (shopColumnPitch << 1), rowsTop + (rowGap + rowHeight << 1), 20);
        BitmapFont.drawText(1, graphics, iconCodes[shopSelectJ], posX + 65 - 2 + (shopColumnPitch << 1),
                rowsTop + (rowGap + rowHeight << 1), 17);
        if (selectedIndex == 2) {
            arrowIcons[4].draw(graphics, posX + 2 + (shopColumnPitch << 1) + shopLayout[0] - 65,
                    rowsTop + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[5].draw(graphics, posX + (shopColumnPitch << 1) + shopLayout[0] - arrowWidth - 2,
                    rowsTop + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[4].draw(graphics, posX + 2 + (shopColumnPitch << 1) + shopLayout[0] - 65,
                    rowsTop + (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[5].draw(graphics, posX + (shopColumnPitch << 1) + shopLayout[0] - arrowWidth - 2,
                    rowsTop + (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[4].draw(graphics, posX + 2 + (shopColumnPitch << 1) + shopLayout[0] - 65,
                    rowsTop + (rowGap + rowHeight << 1) + (rowHeight - arrowIcons[0].height >> 1));
            arrowIcons[5].draw(graphics, posX + (shopColumnPitch << 1) + shopLayout[0] - arrowWidth - 2,
                    rowsTop + (rowGap + rowHeight << 1) + (rowHeight - arrowIcons[0].height >> 1));
            if (shopTab != 0) {
                arrowIcons[2].draw(graphics, posX + 2 + (shopColumnPitch << 1) + shopLayout[0] - 65,
                        rowsTop + (shopTab - 1) * (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
                arrowIcons[3].draw(graphics, posX + (shopColumnPitch << 1) + shopLayout[0] - arrowWidth - 2,
                        rowsTop + (shopTab - 1) * (rowGap + rowHeight) + (rowHeight - arrowIcons[0].height >> 1));
            }
            if (shopTab != 0 && shopTab != 1) {
                if (shopTab == 2) {
                    BitmapFont.drawText(1, graphics, FontRegistry.trackNameIds[FontRegistry.tileIdsJ[shopSelectI]],
                            posX + (shopColumnPitch << 1) + (shopLayout[0] >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep >> 2), 17);
                    BitmapFont.drawText(1, graphics, 113, posX + (shopColumnPitch << 1) + costSprites[0].width
                            + (shopLayout[0] >> 3), detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics, 114, posX + (shopColumnPitch << 1) + costSprites[0].width
                            + (shopLayout[0] >> 3), detailsTop + shopLayout[9] + shopLayout[11] + lineStep + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics, 115, posX + (shopColumnPitch << 1) + costSprites[0].width
                            + (shopLayout[0] >> 3), detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 2), 6);
                    BitmapFont.drawString(1, graphics,
                            new StringBuffer().append("").append(FontRegistry.trackLengths[FontRegistry.tileIdsJ[shopSelectI]] / 10)
                                    .append(".").append(FontRegistry.trackLengths[FontRegistry.tileIdsJ[shopSelectI]] % 10)
                                    .append(GameUtil.texts[116]).toString(),
                            posX + (shopColumnPitch << 1) + costSprites[0].width + (shopLayout[0] >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics,
                            FontRegistry.surfaceNameIds[FontRegistry.trackAttributes[FontRegistry.tileIdsJ[shopSelectI] << 1]],
                            posX + (shopColumnPitch << 1) + costSprites[0].width + (shopLayout[0] >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + lineStep + (lineStep << 1), 6);
                    BitmapFont.drawText(1, graphics,
                            FontRegistry.weatherNameIds[FontRegistry.trackAttributes[(FontRegistry.tileIdsJ[shopSelectI] << 1) + 1]],
                            posX + (shopColumnPitch << 1) + costSprites[0].width + (shopLayout[0] >> 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + (lineStep << 2), 6);
                    costSprites[FontRegistry.tileIdsJ[shopSelectI]].draw(graphics,
                            posX + (shopColumnPitch << 1) + shopLayout[0] - (shopLayout[0] >> 4) - costSprites[0].width,
                            detailsTop + shopLayout[9] + shopLayout[11] + lineStep + (lineStep << 1)
                                    - (costSprites[0].height >> 1));
                    if (isUnlocked(FontRegistry.tileIdsJ[shopSelectI])) {
                        bannerSprite.drawAnchored(graphics, posX + (shopColumnPitch << 1) - 1,
                                detailsTop + shopLayout[9] + shopLayout[11] - 1, 40);
                    }
                }
            } else {
                BitmapFont.drawText(1, graphics, 57, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 3),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2), 6);
                drawBar(graphics, 0, 10, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
                BitmapFont.drawText(1, graphics, 58, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 3),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1), 6);
                drawBar(graphics, 0, 10, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
                BitmapFont.drawText(1, graphics, 59, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 3),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3, 6);
                drawBar(graphics, 0, 10, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                        + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
                drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsK[shopSelectH] * 3],
                        posX + (shopColumnPitch << 1) + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
                drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsK[shopSelectH] * 3 + 1],
                        posX + (shopColumnPitch << 1) + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
                drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsK[shopSelectH] * 3 + 2],
                        posX + (shopColumnPitch << 1) + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
                if (!isSoldOut(FontRegistry.tileIdsK[shopSelectH])) {
                    buttonSprites[FontRegistry.tileIdsK[shopSelectH]].draw(graphics, posX + (shopColumnPitch << 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
                } else {
                    buttonSprites[8].draw(graphics, posX + (shopColumnPitch << 1),
                            detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
                }
            }
        } else {
            BitmapFont.drawText(1, graphics, 57, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 3),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2), 6);
            drawBar(graphics, 0, 10, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
            BitmapFont.drawText(1, graphics, 58, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 3),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1), 6);
            drawBar(graphics, 0, 10, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
            BitmapFont.drawText(1, graphics, 59, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 3),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3, 6);
            drawBar(graphics, 0, 10, posX + (shopColumnPitch << 1) + buttonSprites[0].width
                    + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsK[shopSelectH] * 3],
                    posX + (shopColumnPitch << 1) + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsK[shopSelectH] * 3 + 1],
                    posX + (shopColumnPitch << 1) + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 1));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsK[shopSelectH] * 3 + 2],
                    posX + (shopColumnPitch << 1) + buttonSprites[0].width + (shopLayout[0] - buttonSprites[0].width >> 1),
                    detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] >> 2) * 3);
            if (!isSoldOut(FontRegistry.tileIdsK[shopSelectH])) {
                buttonSprites[FontRegistry.tileIdsK[shopSelectH]].draw(graphics, posX + (shopColumnPitch << 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
            } else {
                buttonSprites[8].draw(graphics, posX + (shopColumnPitch << 1),
                        detailsTop + shopLayout[9] + shopLayout[11] + (shopLayout[13] - buttonSprites[0].height >> 1));
            }
        }
        BitmapFont.drawFitted(1, graphics, 64, posX + 5 + (shopColumnPitch << 1), posY + shopLayout[1] + shopLayout[3]
                + shopLayout[5] + shopLayout[7] + shopLayout[9] + shopLayout[11] + shopLayout[13] + (shopLayout[15] >> 1),
                shopLayout[14], 6);
        BitmapFont.drawText(0, graphics, labelIds[7], shopX + 2, posY + 7, 20);
        BitmapFont.drawText(1, graphics, 47, shopX + 1, posY + 1 + shopLayout[1], 20);
        BitmapFont.drawText(1, graphics, labelIds[9], posX + 2,
                posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7], 36);
        BitmapFont.drawText(1, graphics, labelIds[10], posX + 2 + itemSpacing,
                posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7], 36);
        BitmapFont.drawText(1, graphics, labelIds[11], posX + 2 + (itemSpacing << 1),
                posY + shopLayout[1] + shopLayout[3] + shopLayout[5] + shopLayout[7], 36);
        drawBanner(graphics);
        drawSoftkeyBar(graphics);
        if (banner != 1) {
            GameUtil.drawSoftkeys(graphics, 3);
        }
    }

    private static void drawStageInfo(Graphics graphics) {
        drawScenery(graphics);
        graphics.setColor(10788499);
        graphics.fillRect(infoX, posY, infoLayout[0], infoLayout[1]);
        graphics.setColor(11088421);
        graphics.fillRect(Math.max(infoX, arrowIcons[1].width + 1), posY + infoLayout[1],
                Math.min(infoLayout[2], 128 - (arrowIcons[1].width << 1) - 2), infoLayout[3]);
        if (selectedIndex < itemCount - 1) {
            arrowIcons[0].draw(graphics, Math.min(infoX + infoLayout[2] + 1, 128 - arrowIcons[1].width),
                    posY + infoLayout[1] + (infoLayout[3] - arrowIcons[1].height >> 1));
        }
        if (selectedIndex > 0) {
            arrowIcons[1].draw(graphics, Math.max(infoX - arrowIcons[1].width - 1, 0),
                    posY + infoLayout[1] + (infoLayout[3] - arrowIcons[1].height >> 1));
        }
        graphics.setColor(11088421);
        graphics.fillRect(infoX, posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7] + infoLayout[9]
                + infoLayout[11] + textSprite.height, infoLayout[12], infoLayout[13]);
        if (textSprite != null) {
            graphics.setColor(10788499);
            graphics.fillRect(posX, posY + infoLayout[1] + infoLayout[3] + infoLayout[5], infoLayout[6], infoLayout[7]);
            textSprite.drawAnchored(graphics, posX, posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7], 20);
            graphics.fillRect(posX, posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7]
                    + textSprite.height, infoLayout[8], infoLayout[9]);
            int textTop = posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7] + textSprite.height + 1;
            BitmapFont.drawLines(1, graphics, infoText1, posX + 1, textTop, 20);
        }
        if (textSpriteAlt != null) {
            graphics.setColor(10788499);
            graphics.fillRect(posX + infoColumnPitch, posY + infoLayout[1] + infoLayout[3] + infoLayout[5], infoLayout[6],
                    infoLayout[7]);
            textSpriteAlt.drawAnchored(graphics, posX + infoColumnPitch,
                    posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7], 20);
            graphics.fillRect(posX + infoColumnPitch, posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7]
                    + textSprite.height, infoLayout[8], infoLayout[9]);
            int textTop = posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7] + textSprite.height + 1;
            BitmapFont.drawLines(1, graphics, infoText2, posX + infoColumnPitch + 1, textTop, 20);
        }
        if (textSpriteB != null) {
            graphics.setColor(10788499);
            graphics.fillRect(posX + (infoColumnPitch << 1), posY + infoLayout[1] + infoLayout[3] + infoLayout[5],
                    infoLayout[6], infoLayout[7]);
            textSpriteB.drawAnchored(graphics, posX + (infoColumnPitch << 1),
                    posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7], 20);
            graphics.fillRect(posX + (infoColumnPitch << 1), posY + infoLayout[1] + infoLayout[3] + infoLayout[5]
                    + infoLayout[7] + textSprite.height, infoLayout[8], infoLayout[9]);
            int textTop = posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7] + textSprite.height + 1;
            BitmapFont.drawLines(1, graphics, infoText3, posX + (infoColumnPitch << 1) + 1, textTop, 20);
        }
        if (!Profile.isDemo()) {
            graphics.setColor(15663104);
            graphics.fillRect(posX + infoColumnPitch * selectedIndex, posY + infoLayout[1] + infoLayout[3] + infoLayout[5],
                    infoLayout[6], infoLayout[7]);
        }
        BitmapFont.drawText(1, graphics, labelIds[19], posX + 2,
                posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7], 36);
        BitmapFont.drawText(1, graphics, labelIds[20], posX + 2 + infoColumnPitch,
                posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7], 36);
        BitmapFont.drawText(1, graphics, labelIds[21], posX + 2 + (infoColumnPitch << 1),
                posY + infoLayout[1] + infoLayout[3] + infoLayout[5] + infoLayout[7], 36);
        BitmapFont.drawText(0, graphics, labelIds[8], infoX + 2, posY + (infoLayout[1] >> 1), 6);
        graphics.setFont(Font.getFont(0, 0, 8));
        BitmapFont.drawText(1, graphics, 47, infoX + (infoLayout[2] >> 1), posY + 1 + infoLayout[1], 17);
        drawBanner(graphics);
        drawSoftkeyBar(graphics);
        GameUtil.drawSoftkeys(graphics, 3);
    }

    private static void drawAbout(Graphics graphics) {
        drawScenery(graphics);
        drawTextPanel(graphics);
        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(64, 1, 16));
        BitmapFont.drawText(0, graphics, labelIds[4], posX, posY, 20);
        drawSoftkeyBar(graphics);
        GameUtil.drawSoftkeys(graphics, 1);
    }

    private static void drawOptions(Graphics graphics) {
        drawScenery(graphics);
        graphics.setColor(10788499);
        graphics.fillRect(posX, posY, optionsLayout[0], optionsLayout[1]);
        graphics.setColor(10788499);
        graphics.fillRect(posX, posY + optionsLayout[1], optionsLayout[2], optionsLayout[3]);
        graphics.setColor(10788499);
        graphics.fillRect(posX, posY + optionsLayout[1] + optionsLayout[3] + optionsLayout[5], optionsLayout[6],
                optionsLayout[7]);
        graphics.fillRect(posX, posY + optionsLayout[1] + optionsLayout[3] + optionsLayout[5] + optionsLayout[7]
                + optionsLayout[9], optionsLayout[10], optionsLayout[11]);
        graphics.fillRect(posX, posY + optionsLayout[1] + optionsLayout[3] + optionsLayout[5] + optionsLayout[7]
                + optionsLayout[9] + optionsLayout[11] + optionsLayout[13], optionsLayout[14], optionsLayout[15]);
        graphics.fillRect(posX, posY + optionsLayout[1] + optionsLayout[3] + optionsLayout[5] + optionsLayout[7],
                optionsLayout[8], optionsLayout[9]);
        graphics.fillRect(posX, posY + optionsLayout[1] + optionsLayout[3] + optionsLayout[5] + optionsLayout[7]
                + optionsLayout[9] + optionsLayout[11], optionsLayout[12], optionsLayout[13]);
        graphics.fillRect(posX, posY + optionsLayout[1] + optionsLayout[3] + optionsLayout[5] + optionsLayout[7]
                + optionsLayout[9] + optionsLayout[11] + optionsLayout[13] + optionsLayout[15], optionsLayout[16],
                optionsLayout[17]);
        graphics.fillRect(posX, posY + optionsLayout[1] + optionsLayout[3] + optionsLayout[5] + optionsLayout[7]
                + optionsLayout[9] + optionsLayout[11] + optionsLayout[13] + optionsLayout[15] + optionsLayout[17],
                optionsLayout[18], optionsLayout[19]);
        graphics.setColor(11088421);
        graphics.fillRect(posX, posY + optionsLayout[1] + optionsLayout[3] + optionsLayout[5] + optionsLayout[7]
                + optionsLayout[9] + optionsLayout[11] + optionsLayout[13] + optionsLayout[15] + optionsLayout[17]
                + optionsLayout[19] + optionsLayout[21], optionsLayout[22], optionsLayout[23]);
        graphics.setColor(15663104);
        int highlightTop = 0;
        for (int row = 0; row < 3 + (subSelect << 1); row++) {
            highlightTop += optionsLayout[(row << 1) + 1];
        }
        int highlightWidth = optionsLayout[3 + (subSelect << 1) << 1];
        int highlightHeight = optionsLayout[(3 + (subSelect << 1) << 1) + 1];
        graphics.fillRect(posX, posY + highlightTop, highlightWidth, highlightHeight);
        BitmapFont.drawText(1, graphics, 77, posX + 5,
                posY + optionsLayout[1] + optionsLayout[3] + optionsLayout[5] + (highlightHeight >> 1) + 1, 6);
        BitmapFont.drawText(1, graphics, 78, posX + 5, posY + 1 + optionsLayout[1] + optionsLayout[3] + optionsLayout[5]
                + optionsLayout[7] + optionsLayout[9] + (highlightHeight >> 1), 6);
        BitmapFont.drawText(1, graphics, 127, posX + 5, posY + 1 + optionsLayout[1] + optionsLayout[3] + optionsLayout[5]
                + optionsLayout[7] + optionsLayout[9] + optionsLayout[11] + optionsLayout[13] + optionsLayout[15]
                + optionsLayout[17] + (highlightHeight >> 1), 6);
        int halfToggleWidth = Math.max(BitmapFont.measureWidthById(1, 80), BitmapFont.measureWidthById(1, 81)) >> 1;
        int max = Math.max(arrowIcons[4].width + 2 + halfToggleWidth, 27);
        int toggleX = posX + optionsLayout[0] - max;
        int toggleY = posY + optionsLayout[1] + optionsLayout[3] + optionsLayout[5] + 1;
        toggleTextId = GameUtil.optionOn ? 80 : 81;
        BitmapFont.drawText(1, graphics, toggleTextId, toggleX, toggleY + (highlightHeight >> 1), 3);
        arrowIcons[4].drawAnchored(graphics, toggleX - (BitmapFont.measureWidthById(1, toggleTextId) >> 1) - 2,
                toggleY + (highlightHeight >> 1), 10);
        arrowIcons[5].drawAnchored(graphics, toggleX + (BitmapFont.measureWidthById(1, toggleTextId) >> 1) + 2,
                toggleY + (highlightHeight >> 1), 6);
        toggleTextId = GameUtil.soundOn ? 80 : 81;
        BitmapFont.drawText(1, graphics, toggleTextId, toggleX,
                toggleY + (highlightHeight >> 1) + optionsLayout[7] + optionsLayout[9], 3);
        arrowIcons[4].drawAnchored(graphics, toggleX - (BitmapFont.measureWidthById(1, toggleTextId) >> 1) - 2,
                toggleY + (highlightHeight >> 1) + optionsLayout[7] + optionsLayout[9], 10);
        arrowIcons[5].drawAnchored(graphics, toggleX + (BitmapFont.measureWidthById(1, toggleTextId) >> 1) + 2,
                toggleY + (highlightHeight >> 1) + optionsLayout[7] + optionsLayout[9], 6);
        if (subSelect == 0) {
            toggleTextId = GameUtil.optionOn ? 80 : 81;
        } else if (subSelect == 1) {
            toggleTextId = GameUtil.soundOn ? 80 : 81;
        }
        if (subSelect != itemCount - 1) {
            arrowIcons[2].drawAnchored(graphics, toggleX - (BitmapFont.measureWidthById(1, toggleTextId) >> 1) - 2,
                    posY + 1 + highlightTop + (highlightHeight >> 1), 10);
            arrowIcons[3].drawAnchored(graphics, toggleX + (BitmapFont.measureWidthById(1, toggleTextId) >> 1) + 2,
                    posY + 1 + highlightTop + (highlightHeight >> 1), 6);
        }
        BitmapFont.drawText(0, graphics, labelIds[3], posX, posY, 20);
        drawBanner(graphics);
        drawPanel(graphics);
        drawSoftkeyBar(graphics);
        if (bannerMode == 0) {
            GameUtil.drawSoftkeys(graphics, 3);
        }
    }

    private static void drawModeSelect(Graphics graphics) {
        drawScenery(graphics);
        graphics.setColor(10788499);
        graphics.fillRect(posX, posY, modeLayout[0], modeLayout[1]);
        BitmapFont.drawText(0, graphics, labelIds[currentPage], posX + 2, posY + (modeLayout[1] >> 1), 6);
        graphics.setColor(11088421);
        graphics.fillRect(posX, posY + modeLayout[1], modeLayout[2], modeLayout[3]);
        graphics.setColor(4868682);
        graphics.fillRect(posX, posY + modeLayout[1] + modeLayout[3] + modeLayout[5], modeLayout[6], modeLayout[7]);
        BitmapFont.drawText(1, graphics, 112, posX + 2, posY + modeLayout[1] + modeLayout[3] + modeLayout[5]
                + modeLayout[7], 36);
        graphics.setColor(8289659);
        graphics.fillRect(posX, posY + modeLayout[1] + modeLayout[3] + modeLayout[5] + modeLayout[7], modeLayout[8],
                modeLayout[9]);
        graphics.fillRect(posX, posY + modeLayout[1] + modeLayout[3] + modeLayout[5] + modeLayout[7] + modeLayout[9]
                + modeLayout[11], modeLayout[12], modeLayout[13]);
        graphics.setColor(11088421);
        graphics.fillRect(posX, posY + modeLayout[1] + modeLayout[3] + modeLayout[5] + modeLayout[7] + modeLayout[9]
                + modeLayout[11] + modeLayout[13], modeLayout[14], modeLayout[15]);
        int rowTop = posY + modeLayout[1] + modeLayout[3] + modeLayout[5] + modeLayout[7];
        int rowHeight;
        int rowOffset = (rowHeight = modeLayout[9] >> 1) >> 1;
        graphics.setColor(15663104);
        graphics.fillRect(posX, rowTop + rowOffset, modeLayout[0], rowHeight);
        if (currentPage == 19) {
            BitmapFont.drawText(1, graphics, FontRegistry.carNameIds[FontRegistry.tileIdsF[itemPage]],
                    posX + (modeLayout[0] >> 1), rowTop + rowOffset + (rowHeight >> 1), 3);
        } else if (currentPage == 20) {
            BitmapFont.drawText(1, graphics, FontRegistry.carNameIds[FontRegistry.tileIdsG[itemPage]],
                    posX + (modeLayout[0] >> 1), rowTop + rowOffset + (rowHeight >> 1), 3);
        } else if (currentPage == 21) {
            BitmapFont.drawText(1, graphics, FontRegistry.carNameIds[FontRegistry.tileIdsH[itemPage]],
                    posX + (modeLayout[0] >> 1), rowTop + rowOffset + (rowHeight >> 1), 3);
        }
        arrowIcons[2].drawAnchored(graphics, posX + 2, rowTop + rowOffset + (rowHeight >> 1), 6);
        arrowIcons[3].drawAnchored(graphics, posX + modeLayout[0] - 2, rowTop + rowOffset + (rowHeight >> 1), 10);
        int statsTop = posY + modeLayout[1] + modeLayout[3] + modeLayout[5] + modeLayout[7];
        int max = Math.max(Math.max(BitmapFont.measureWidthById(1, 59), BitmapFont.measureWidthById(1, 58)),
                BitmapFont.measureWidthById(1, 57));
        int freeWidth = modeLayout[0] - buttonSprites[0].width;
        int spacing = (freeWidth - glyphSprite.width * 10 - max) / 3;
        int labelX;
        int barX = (labelX = posX + buttonSprites[0].width + (spacing << 1)) + max + 2;
        BitmapFont.drawText(1, graphics, 57, labelX, statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 2), 6);
        drawBar(graphics, 0, 10, barX, statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 2));
        BitmapFont.drawText(1, graphics, 58, labelX, statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 1), 6);
        drawBar(graphics, 0, 10, barX, statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 1));
        BitmapFont.drawText(1, graphics, 59, labelX, statsTop + modeLayout[9] + modeLayout[11]
                + (modeLayout[13] >> 2) * 3, 6);
        drawBar(graphics, 0, 10, barX, statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 2) * 3);
        if (currentPage == 19) {
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsF[itemPage] * 3], barX,
                    statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 2));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsF[itemPage] * 3 + 1], barX,
                    statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 1));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsF[itemPage] * 3 + 2], barX,
                    statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 2) * 3);
            if (!isSoldOut(FontRegistry.tileIdsF[itemPage])) {
                buttonSprites[FontRegistry.tileIdsF[itemPage]].draw(graphics, posX + spacing,
                        statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] - buttonSprites[0].height >> 1));
            } else {
                buttonSprites[8].draw(graphics, posX + spacing,
                        statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] - buttonSprites[0].height >> 1));
            }
        } else if (currentPage == 20) {
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsG[itemPage] * 3], barX,
                    statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 2));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsG[itemPage] * 3 + 1], barX,
                    statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 1));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsG[itemPage] * 3 + 2], barX,
                    statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 2) * 3);
            if (!isSoldOut(FontRegistry.tileIdsG[itemPage])) {
                buttonSprites[FontRegistry.tileIdsG[itemPage]].draw(graphics, posX + spacing,
                        statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] - buttonSprites[0].height >> 1));
            } else {
                buttonSprites[8].draw(graphics, posX + spacing,
                        statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] - buttonSprites[0].height >> 1));
            }
        } else if (currentPage == 21) {
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsH[itemPage] * 3], barX,
                    statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 2));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsH[itemPage] * 3 + 1], barX,
                    statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 1));
            drawBar(graphics, 1, FontRegistry.carStats[FontRegistry.tileIdsH[itemPage] * 3 + 2], barX,
                    statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] >> 2) * 3);
            if (!isSoldOut(FontRegistry.tileIdsH[itemPage])) {
                buttonSprites[FontRegistry.tileIdsH[itemPage]].draw(graphics, posX + spacing,
                        statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] - buttonSprites[0].height >> 1));
            } else {
                buttonSprites[8].draw(graphics, posX + spacing,
                        statsTop + modeLayout[9] + modeLayout[11] + (modeLayout[13] - buttonSprites[0].height >> 1));
            }
        }
        drawBanner(graphics);
        drawSoftkeyBar(graphics);
        if (bannerMode == 0) {
            GameUtil.drawSoftkeys(graphics, 3);
        }
    }

    private static void drawLevelMenu(Graphics graphics) {
        drawScenery(graphics);
        int left = menuLayoutB[2];
        int top = menuLayoutB[3];
        graphics.setColor(10788499);
        graphics.fillRect(left, top, menuLayoutB[0], menuLayoutB[4]);
        BitmapFont.drawText(0, graphics, labelIds[1], left, top + (menuLayoutB[4] >> 1), 6);
        int separatorY = top + menuLayoutB[4];
        graphics.setColor(12131098);
        graphics.fillRect(left, separatorY, menuLayoutB[0], menuLayoutB[5]);
        int imageY = separatorY + (menuLayoutB[5] + 1);
        if (iconSprites != null) {
            iconSprites[FontRegistry.tileIdsA[stageCells[selectedIndex]]].draw(graphics, left, imageY);
        } else {
            graphics.setClip(left, imageY, menuLayoutB[0], menuLayoutB[6]);
            textSprite.drawAnchored(graphics, left + (menuLayoutB[0] >> 1), imageY, 17);
            graphics.setClip(0, 0, 128, 116);
        }
        int rowY = imageY + (menuLayoutB[6] + 1);
        graphics.setColor(8289659);
        graphics.fillRect(left, rowY, menuLayoutB[0], menuLayoutB[7]);
        if (selectedIndex > 0) {
            arrowIcons[1].draw(graphics, menuLayoutB[2] + (menuLayoutB[13] - menuLayoutB[2] - arrowIcons[1].width >> 1),
                    rowY + (menuLayoutB[7] - arrowIcons[1].height >> 1));
        }
        if (selectedIndex < pageCount - 1) {
            arrowIcons[0].drawAnchored(graphics, menuLayoutB[2] + menuLayoutB[0]
                    - (menuLayoutB[13] - menuLayoutB[2] - arrowIcons[1].width >> 1),
                    rowY + (menuLayoutB[7] - arrowIcons[1].height >> 1), 24);
        }
        rowY++;
        int dotX = menuLayoutB[13];
        int first;
        if ((first = selectedIndex - (menuLayoutB[12] - 1)) < 0) {
            first = 0;
        } else if (first + menuLayoutB[12] > pageCount) {
            first = pageCount - menuLayoutB[12];
        }
        for (int n = first; n < pageCount && n - first < menuLayoutB[12]; n++) {
            if (n == selectedIndex) {
                graphics.setColor(12131098);
                graphics.fillRect(dotX - 1, rowY - 1, 12, 12);
                graphics.setColor(16759087);
                graphics.fillRect(dotX, rowY, 10, 10);
            } else {
                graphics.setColor(4868682);
                graphics.fillRect(dotX, rowY, 10, 10);
            }
            BitmapFont.drawString(0, graphics, new StringBuffer().append("").append(n + 1).toString(), dotX + 5, rowY + 5, 3);
            dotX += 10;
            if (n < pageCount - 1) {
                graphics.setColor(12131098);
                graphics.fillRect(dotX, rowY + 5 - 1, 8, 2);
            }
            dotX += 8;
        }
        int x = menuLayoutB[2];
        rowY += 11;
        graphics.setColor(4868682);
        graphics.fillRect(x, rowY, menuLayoutB[0], menuLayoutB[8]);
        BitmapFont.drawText(1, graphics, FontRegistry.trackNameIds[stageCells[selectedIndex]], x + (menuLayoutB[0] >> 1),
                rowY + (menuLayoutB[8] >> 1), 3);
        int detailY = rowY + menuLayoutB[8];
        graphics.setColor(8289659);
        graphics.fillRect(x, detailY, menuLayoutB[0], menuLayoutB[9]);
        if (!isSoldOut(FontRegistry.pickOrder[stageCells[selectedIndex]])) {
            buttonSprites[FontRegistry.pickOrder[stageCells[selectedIndex]]].drawAnchored(graphics, x + menuLayoutB[14],
                    detailY + (menuLayoutB[9] >> 1), 6);
        } else {
            buttonSprites[8].drawAnchored(graphics, x + menuLayoutB[14], detailY + (menuLayoutB[9] >> 1), 6);
        }
        int gap = (menuLayoutB[9] - BitmapFont.lineHeights[1] - costSprites[0].height) / 3;
        costSprites[FontRegistry.tileIdsA[stageCells[selectedIndex]]].drawAnchored(graphics, x + menuLayoutB[15],
                detailY + gap, 17);
        BitmapFont.drawText(1, graphics, FontRegistry.tileIdsU[FontRegistry.trackRegionIds[stageCells[selectedIndex]]],
                x + menuLayoutB[15], detailY + menuLayoutB[9] - gap, 33);
        int footerY = detailY + menuLayoutB[9];
        graphics.setColor(12131098);
        graphics.fillRect(x, footerY, menuLayoutB[0], menuLayoutB[10]);
        int imageTop = menuLayoutB[3] + menuLayoutB[4] + menuLayoutB[5];
        if (isUnlocked(stageCells[selectedIndex])) {
            FontRegistry.drawRgb(graphics, tileBuffer, 0, menuLayoutB[0], x, imageTop, menuLayoutB[0],
                    menuLayoutB[6] + menuLayoutB[7] + menuLayoutB[8] + menuLayoutB[9] + 1, true);
            bannerSprite.drawAnchored(graphics, x + menuLayoutB[0] - 5, imageTop + menuLayoutB[6] - 3, 40);
        }
        drawBanner(graphics);
        drawSoftkeyBar(graphics);
        if (banner != 1 || !isUnlocked(FontRegistry.pathTable[FontRegistry.pathTable.length - 1][FontRegistry.pathTable[FontRegistry.pathTable.length - 1].length - 1])) {
            GameUtil.drawSoftkeys(graphics, 3);
        }
    }

    // Framed text area used by the intro, about and upsell pages.
    private static void drawTextPanel(Graphics graphics) {
        if (listLayout[13] % BitmapFont.lineHeights[1] != 0) {
            listLayout[13] -= listLayout[13] % BitmapFont.lineHeights[1];
        }
        graphics.setColor(10788499);
        graphics.fillRect(posX, posY, listLayout[0], listLayout[1]);
        graphics.setColor(11088421);
        graphics.fillRect(posX, posY + listLayout[1], listLayout[2], listLayout[3]);
        graphics.setColor(8289659);
        graphics.fillRect(posX, posY + listLayout[1] + listLayout[3] + listLayout[5], listLayout[6], listLayout[7]);
        graphics.setColor(4868682);
        graphics.drawRect(posX + (listLayout[6] - listLayout[12] >> 1), posY + listLayout[1] + listLayout[3]
                + listLayout[5] + (listLayout[7] - listLayout[13] >> 1) - 1, listLayout[12], listLayout[13] + 2);
        graphics.setColor(11088421);
        graphics.fillRect(posX, posY + listLayout[1] + listLayout[3] + listLayout[5] + listLayout[7],
                listLayout[8], listLayout[9]);
        if (currentPage == 15) {
            if (BitmapFont.measureLinesHeight(1, textLines) % listLayout[13] != 0) {
                if (BitmapFont.measureLinesHeight(1, textLines) <= listLayout[13]) {
                    scrollPageCount = 1;
                } else {
                    scrollPageCount = BitmapFont.measureLinesHeight(1, textLines) / listLayout[13] + 1;
                }
            } else {
                scrollPageCount = BitmapFont.measureLinesHeight(1, textLines) / listLayout[13];
            }
            scrollBarWidth = (listLayout[6] - listLayout[12] >> 1) - 1;
            scrollBarHeight = listLayout[7] / scrollPageCount;
            graphics.setColor(11088421);
            graphics.fillRect(posX + listLayout[0] + listLayout[11] + 1, posY + listLayout[1] + listLayout[3]
                    + listLayout[5] + scrollBarHeight * scrollIndex, scrollBarWidth, scrollBarHeight);
            graphics.setClip(posX + (listLayout[6] - listLayout[12] >> 1), posY + listLayout[1] + listLayout[3]
                    + listLayout[5] + (listLayout[7] - listLayout[13] >> 1), listLayout[12], listLayout[13]);
            BitmapFont.drawWrapped(1, graphics, 84, posX + (listLayout[0] >> 1), posY + listLayout[1] + listLayout[3]
                    + listLayout[5] + (listLayout[7] - listLayout[13] >> 1) - scrollIndex * listLayout[13],
                    listLayout[6] - 10, 17);
            graphics.setClip(0, 0, 128, 116);
            graphics.setColor(8289659);
            graphics.drawRect(posX + listLayout[0] + listLayout[11], posY + listLayout[1] + listLayout[3] + listLayout[5],
                    listLayout[6] - listLayout[12] >> 1, listLayout[7]);
            if (scrollIndex == scrollPageCount - 1 && scrollBarHeight * scrollPageCount < listLayout[7]) {
                graphics.setColor(11088421);
                graphics.fillRect(posX + listLayout[0] + listLayout[11] + 1, posY + listLayout[1] + listLayout[3]
                        + listLayout[5] + scrollBarHeight * scrollPageCount, scrollBarWidth,
                        listLayout[7] - scrollBarHeight * scrollPageCount);
            }
        } else if (currentPage == 4) {
            graphics.setClip(posX + (listLayout[6] - listLayout[12] >> 1), posY + listLayout[1] + listLayout[3]
                    + listLayout[5] + (listLayout[7] - listLayout[13] >> 1) + 1, listLayout[12], listLayout[13] - 1);
            scrollOffset = scrollOffset - scrollSpeed < -(listLayout[13] + BitmapFont.measureLinesHeight(1, textLines)) ? 5
                    : scrollOffset - scrollSpeed;
            BitmapFont.drawLines(1, graphics, textLines, posX + (listLayout[0] >> 1),
                    scrollOffset + posY + listLayout[1] + listLayout[3] + listLayout[5] + listLayout[7], 17);
            graphics.setClip(0, 0, 128, 116);
        } else if (currentPage == 22) {
            graphics.setClip(posX + (listLayout[6] - listLayout[12] >> 1), posY + listLayout[1] + listLayout[3]
                    + listLayout[5] + (listLayout[7] - listLayout[13] >> 1) + 1, listLayout[12], listLayout[13] - 1);
            scrollOffset = scrollOffset - 1 < -(listLayout[13] + BitmapFont.measureLinesHeight(1, textLines)) ? 5
                    : scrollOffset - 1;
            BitmapFont.drawLines(1, graphics, textLines, posX + (listLayout[0] >> 1),
                    scrollOffset + posY + listLayout[1] + listLayout[3] + listLayout[5] + listLayout[7], 17);
            graphics.setClip(0, 0, 128, 116);
        }
    }

    static void initPauseMenu() {
        menuMode = 1;
        pauseLayout = new int[FontRegistry.pauseMenuData.length];
        menuCount = (menuItems = pauseMenuItems).length;
        for (int i = 0; i < FontRegistry.pauseMenuData.length; i++) {
            if (i % 2 != 0) {
                pauseLayout[i] = FontRegistry.pauseMenuData[i] * 180 / 320;
            } else {
                pauseLayout[i] = FontRegistry.pauseMenuData[i] * 140 / 240;
            }
        }
        int rowHeight = (pauseLayout[5] - 3 * menuCount) / menuCount;
        pauseLayout[11] = Math.max(pauseLayout[11], rowHeight);
        pauseX = 11;
        pauseY = 20;
        targetX = resultX;
        targetY = resultY;
        contentWidth = 0;
        contentHeight = 0;
        for (int i = 0; i < pauseLayout.length; i++) {
            if (i % 2 == 0) {
                contentWidth += pauseLayout[i];
            } else {
                contentHeight += pauseLayout[i];
            }
        }
        menuCursor = 0;
    }

    static void initResultMenu() {
        resultLayout = new int[FontRegistry.resultsData.length];
        for (int i = 0; i < FontRegistry.resultsData.length; i++) {
            if (i % 2 != 0) {
                resultLayout[i] = FontRegistry.resultsData[i] * 180 / 320;
            } else {
                resultLayout[i] = FontRegistry.resultsData[i] * 140 / 240;
            }
        }
        resultX = 11;
        resultY = 16;
        targetX = resultX;
        targetY = resultY;
        contentWidth = 0;
        contentHeight = 0;
        for (int i = 0; i < resultLayout.length; i++) {
            if (i % 2 == 0) {
                contentWidth += resultLayout[i];
            } else {
                contentHeight += resultLayout[i];
            }
        }
        subMenuCursor = 0;
        selectedIndex = 0;
    }

    private static void initMainMenu() {
        if (previousPage != 1) {
            posX = 10;
            posY = 9;
        } else {
            savedMainX = 10;
            savedMainY = 9;
        }
        targetX = 10;
        targetY = 9;
        mainLayout = new int[FontRegistry.mainMenuData.length];
        for (int i = 0; i < FontRegistry.mainMenuData.length; i++) {
            if (upsellEnabled) {
                mainLayout[i] = FontRegistry.mainMenuUpsellData[i];
            } else {
                mainLayout[i] = FontRegistry.mainMenuData[i];
            }
        }
        itemCount = upsellEnabled ? stateSlots[0] : stateSlots[0] - 1;
        buttonWidth = labelWidth = (mainLayout[0] - (itemCount - 1) * (mainLayout[7] - 1)) / itemCount;
        mainClipWidth = itemCount * labelWidth + (itemCount - 1) * (mainLayout[7] - 1);
        mainClipHeight = mainLayout[3];
        for (int i = 0; i < FontRegistry.mainMenuData.length; i++) {
            if (i % 2 == 0) {
                mainLayout[i] = mainClipWidth;
            }
        }
        itemSpacing = mainItemSpacing = (mainClipWidth + (targetX << 1) - 128) / (itemCount - 1);
        contentWidth = 0;
        contentHeight = 0;
        for (int i = 0; i < mainLayout.length; i++) {
            if (i % 2 == 0) {
                contentWidth += mainLayout[i];
            } else {
                contentHeight += mainLayout[i];
            }
        }
    }

    private static void loadListLayout() {
        if (textLines != null) {
            textLines = null;
        }
        listLayout = new int[FontRegistry.tileIdsD.length];
        for (int i = 0; i < FontRegistry.tileIdsD.length; i++) {
            if (i % 2 != 0) {
                listLayout[i] = (FontRegistry.tileIdsD[i] << 7) / 320;
            } else {
                listLayout[i] = (FontRegistry.tileIdsD[i] << 7) / 240;
            }
        }
        itemCount = stateSlots[15];
        posX = 2;
        posY = 8;
        targetX = posX;
        targetY = posY;
        contentWidth = 0;
        contentHeight = 0;
        for (int i = 0; i < listLayout.length; i++) {
            if (i % 2 == 0) {
                contentWidth += listLayout[i];
            } else {
                contentHeight += listLayout[i];
            }
        }
        scrollIndex = 0;
        if (currentPage == 15) {
            textLines = GameUtil.wrapText(GameUtil.getText(84), listLayout[6] - 10, 1);
            return;
        }
        if (currentPage == 22) {
            textLines = GameUtil.wrapText(GameUtil.formatText(129, GameUtil.getAppProperty2("ms-upSellUrl")),
                    listLayout[6] - 10, 1);
            return;
        }
        if (currentPage == 4) {
            textLines = GameUtil.wrapText(GameUtil.formatText(86, GameUtil.getAppProperty2("MIDlet-Version")),
                    listLayout[6] - 10, 1);
        }
    }

    public static void initDemoEnd() {
        if (hudSprite == null) {
            hudSprite = new SpriteFrame(131077);
        }
        if (demoSprite == null) {
            demoSprite = new SpriteFrame(131074);
        }
        demoLayout = new int[FontRegistry.demoEndData.length];
        for (int i = 0; i < FontRegistry.demoEndData.length; i++) {
            demoLayout[i] = FontRegistry.demoEndData[i];
        }
        itemCount = 0;
        posX = 0;
        posY = 0;
        targetX = posX;
        targetY = posY;
        contentWidth = 0;
        contentHeight = 0;
        for (int i = 0; i < demoLayout.length; i++) {
            if (i % 2 == 0) {
                contentWidth += demoLayout[i];
            } else {
                contentHeight += demoLayout[i];
            }
        }
    }

    private static void initModeLayout() {
        modeLayout = new int[FontRegistry.modeSelectData.length];
        for (int i = 0; i < FontRegistry.modeSelectData.length; i++) {
            if (i % 2 != 0) {
                modeLayout[i] = (FontRegistry.modeSelectData[i] << 7) / 320;
            } else {
                modeLayout[i] = (FontRegistry.modeSelectData[i] << 7) / 240;
            }
        }
        modeX = 3;
        modeY = 8;
        targetX = 3;
        targetY = 8;
        contentWidth = 0;
        contentHeight = 0;
        for (int i = 0; i < modeLayout.length; i++) {
            if (i % 2 == 0) {
                contentWidth += modeLayout[i];
            } else {
                contentHeight += modeLayout[i];
            }
        }
    }

    private static void resetBackStack() {
        for (int i = 0; i < 20; i++) {
            backStack[i] = -1;
        }
        historyDepth = 0;
        backDepth = 0;
    }

    private static void resetHistory() {
        for (int i = 0; i < 20; i++) {
            historyStack[i] = -1;
        }
        historyDepth = 0;
    }

    private static void pushBack(int index) {
        if (backDepth + 1 < 20) {
            backStack[backDepth] = index;
            backDepth++;
        }
    }

    private static int peekBack() {
        int top = backDepth - 1;
        return backStack[top];
    }

    private static void pushHistory(int page) {
        if (historyDepth + 1 < 20) {
            historyStack[historyDepth] = page;
            historyDepth++;
        }
    }

    private static int popHistory() {
        int page = -1;
        if (historyDepth > 0) {
            historyDepth--;
            page = historyStack[historyDepth];
            historyStack[historyDepth] = -1;
        }
        return page;
    }

    // Draws a row of empty (type 0) or filled (type 1) bar cells.
    private static void drawBar(Graphics graphics, int type, int count, int x, int y) {
        for (int n = 0; n < count; n++) {
            if (type == 0) {
                glyphSprite.draw(graphics, x + glyphSprite.width * n, y);
            } else if (type == 1) {
                digitSprite.draw(graphics, x + digitSprite.width * n, y);
            }
        }
    }

    private static boolean isSoldOut(int car) {
        return FontRegistry.enabledB[FontRegistry.tileIdsP[car]];
    }

    public static boolean isUnlocked(int track) {
        return FontRegistry.enabledA[track];
    }

    public static void clearCarLock(int car, boolean value) {
        FontRegistry.enabledB[FontRegistry.tileIdsP[car]] = false;
    }

    public static void clearTrackLock(int track, boolean value) {
        FontRegistry.enabledA[track] = false;
        GameView.fieldSize = --GameView.fieldSize < 0 ? 0 : GameView.fieldSize;
    }

    public static void setTrackVisited(int track, boolean value) {
        FontRegistry.enabledC[track] = value;
    }

    private static void drawSoftkeyBar(Graphics graphics) {
        graphics.setColor(10788499);
        if (screenState != 200 && screenState != 300) {
            graphics.fillRect(0, 116 - GameUtil.getSoftkeyBarHeight(), 128, GameUtil.getSoftkeyBarHeight());
            return;
        }
        graphics.fillRect(0, 106, 128, 10);
    }

    private static void drawBanner(Graphics graphics) {
        if (bannerMode != 0) {
            if (bannerClosing != 0) {
                if ((bannerY = bannerY + bannerHeight / 8 > 116 - GameUtil.getSoftkeyBarHeight()
                        ? 116 - GameUtil.getSoftkeyBarHeight() : bannerY + bannerHeight / 8)
                        == 116 - GameUtil.getSoftkeyBarHeight()) {
                    bannerClosing = 0;
                    bannerTextX = 2;
                }
            } else {
                if ((bannerMode & 1) != 0) {
                    bannerY = bannerY - bannerHeight / 8 < 116 - GameUtil.getSoftkeyBarHeight() - bannerHeight
                            ? 116 - GameUtil.getSoftkeyBarHeight() - bannerHeight : bannerY - bannerHeight / 8;
                } else if ((bannerMode & 2) != 0) {
                    if ((bannerY = bannerY + (bannerHeight / 8 << 1) > 116 - GameUtil.getSoftkeyBarHeight()
                            ? 116 - GameUtil.getSoftkeyBarHeight() : bannerY + (bannerHeight / 8 << 1))
                            == 116 - GameUtil.getSoftkeyBarHeight()) {
                        if (currentPage != 19 && currentPage != 20 && currentPage != 21) {
                            bannerMode = 0;
                            bannerStyle = 0;
                        } else {
                            resetBanner();
                        }
                    }
                    if (currentPage == 1 && banner == 1) {
                        if (isUnlocked(FontRegistry.pathTable[FontRegistry.pathTable.length - 1][FontRegistry.pathTable[FontRegistry.pathTable.length - 1].length - 1])) {
                            showBanner(0, 1, 1, 0);
                        } else {
                            resetBanner();
                        }
                    } else if (currentPage == 7) {
                        showBanner(0, 1, 1, 5);
                    } else if (currentPage == 3 && banner == 1) {
                        resetBanner();
                    }
                }
                if ((bannerStyle & 1) != 0 && bannerY == 116 - GameUtil.getSoftkeyBarHeight() - bannerHeight
                        && --bannerTextX < -BitmapFont.measureWidthById(1, bannerTextIds[bannerTextIndex])) {
                    bannerTextX = 128;
                }
                if (banner == 1 && --bannerTimer < 0) {
                    showBanner(1, 2, 2, bannerTextIndex);
                }
            }
            graphics.setColor(8289659);
            graphics.fillRect(0, bannerY, 128, bannerHeight);
            if ((bannerStyle & 2) != 0) {
                BitmapFont.drawFitted(1, graphics, bannerTextIds[bannerTextIndex], bannerTextX, bannerY + bannerHeight / 2,
                        128 - bannerTextX, 6);
                return;
            }
            if ((bannerStyle & 1) != 0) {
                BitmapFont.drawText(1, graphics, bannerTextIds[bannerTextIndex], bannerTextX, bannerY + 1, 20);
            }
        }
    }

    public static void showBanner(int timed, int mode, int textStyle, int textIndex) {
        banner = timed;
        if (timed == 1 && mode == 1) {
            bannerTimer = 80;
            bannerHeight = BitmapFont.measureWrappedHeight(1, bannerTextIds[textIndex], 128) + 3;
        } else if (banner == 0 && mode == 1) {
            bannerTimer = 0;
            bannerTextX = 128;
            bannerHeight = bannerDefaultHeight;
        }
        bannerClosing = banner;
        bannerMode = mode;
        bannerStyle = textStyle;
        bannerTextIndex = textIndex;
    }

    // Yes/no confirmation panel sliding in from the bottom.
    private static void drawPanel(Graphics graphics) {
        if (panelFlags != 0) {
            int bottomBar = 0;
            if (screenState != 200 && screenState != 300) {
                if (screenState == 0) {
                    bottomBar = GameUtil.getSoftkeyBarHeight();
                }
            } else {
                bottomBar = 10;
            }
            if ((panelFlags & 1) != 0) {
                panelY = panelY - panelHeight / 4 < 116 - bottomBar - panelHeight ? 116 - bottomBar - panelHeight
                        : panelY - panelHeight / 4;
            } else if ((panelFlags & 2) != 0 && (panelY = panelY + panelHeight / 4 > 116 - bottomBar ? 116 - bottomBar
                    : panelY + panelHeight / 4) == 116 - bottomBar) {
                panelFlags = 0;
                if (pendingExit) {
                    pendingExit = false;
                    showBanner(1, 1, 2, 8);
                }
            }
            int gap = BitmapFont.lineHeights[1] / 5;
            graphics.setColor(8289659);
            graphics.fillRect(0, panelY, 128, panelHeight);
            int titleY = panelY + gap;
            BitmapFont.drawText(1, graphics, panelTitleIds[panelContext], panelMargin, panelY + gap, 20);
            int lineY = titleY + (gap + BitmapFont.lineHeights[1]);
            graphics.setColor(0);
            graphics.drawLine(panelMargin, lineY, 120, lineY);
            int yesY = lineY + (gap << 1);
            graphics.setColor(15663104);
            if (confirmChoice == 0) {
                graphics.fillRect(panelMargin + BitmapFont.lineHeights[1] - 2, yesY - 1, 32, panelRowHeight);
            }
            BitmapFont.drawText(1, graphics, 109, panelMargin + BitmapFont.lineHeights[1], yesY, 20);
            int noY = yesY + (gap + BitmapFont.lineHeights[1]);
            if (confirmChoice == 1) {
                graphics.fillRect(panelMargin + BitmapFont.lineHeights[1] - 2, noY - 1, 32, panelRowHeight);
            }
            BitmapFont.drawText(1, graphics, 110, panelMargin + BitmapFont.lineHeights[1], noY, 20);
        }
    }

    private static void showPanel(int flags, int context) {
        panelFlags = flags;
        panelContext = context;
        if ((panelFlags & 1) != 0) {
            if (screenState != 200 && screenState != 300) {
                if (screenState == 0) {
                    panelY = 116 - GameUtil.getSoftkeyBarHeight();
                }
            } else {
                panelY = 106;
            }
            confirmChoice = 1;
        }
    }

    private static void hidePanel() {
        panelFlags = 0;
        panelContext = -1;
        panelY = 106;
    }

    private static void resetBanner() {
        banner = 0;
        bannerClosing = 0;
        bannerMode = 0;
        bannerStyle = 0;
        bannerTextIndex = -1;
    }

    private static void startRace() {
        markDirty(2);
        tileBuffer = null;
        loadSprites();
        GameUtil.loader.start();
    }

    private static void markDirty(int flag) {
        refreshFlagsA |= flag;
        refreshFlagsB |= flag;
        refreshFlagsE |= flag;
        refreshFlagsK |= flag;
        refreshFlagsL |= flag;
        refreshFlagsC |= flag;
        refreshFlagsD |= flag;
        refreshFlagsG |= flag;
        refreshFlagsH |= flag;
        refreshFlagsI |= flag;
        refreshFlagsJ |= flag;
        loadFlagA |= flag;
        loadFlagB |= flag;
        loadFlagC |= flag;
    }
}
