/*
 * Paints every menu screen from shared static state. paintScreen switches on screen: 0 draws a
 * full-screen menu page chosen by mode or focusRow, and 200, 300 and 400 lay a panel over the race
 * world. Each panel is built from a layout array (listLayout, detailLayout, bonusIds) whose widths
 * and heights are summed to stack bands downward from the panel's corner (listX/listY,
 * detailX/detailY, originX/originY). These arrays and images must hold valid values before the
 * first paint. The text-page branch also writes pageCount, barWidth2 and barHeight2 back, and the
 * next frame reads them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu {

    public static final int[] MENU_ITEM_IDS = {33, 34, 35};
    /**
     * Selects the branch in paintScreen: 0 for menu pages, and 200, 300 or 400 for the overlay
     * panels; any other value paints nothing.
     */
    private static int screen = 0;
    private static int activeCommand = 0;
    /**
     * Quarter-screen backdrop that drawFrame repeats into all four quadrants; when null, only the
     * tiles are drawn.
     */
    private static DeviceImage backImage;
    private static int menuState;
    private static int prevMode;
    /**
     * Page id drawn when no sub-menu is open, and also in a sub-menu when the dialog point lies
     * before both centre lines.
     */
    private static int mode;
    /**
     * Page id drawn in a sub-menu when the dialog point lies past both centre lines.
     */
    private static int focusRow;
    private static int selection;
    private static int itemCount;
    private static boolean inSubMenu;
    private static int offsetX;
    private static int offsetY;
    private static int tick;
    private static DeviceImage titleImage;
    private static int scrollX;
    private static int scrollY;
    /**
     * Indices 4 and 5 are the arrows beside unfocused toggle values, and 2 and 3 replace them on
     * the focused row.
     */
    private static DeviceImage[] arrowImages;
    /**
     * Halved, these give the centre lines that dialogX and dialogY are compared against.
     */
    private static int deltaX;
    private static int deltaY;
    private static int dialogX;
    private static int dialogY;
    private static int[] tileColors;
    /**
     * Read with a stride of 4, taking x from slot 0 and y from slot 1 of each record, so drawFrame
     * needs at least 22 entries for its six tiles.
     */
    private static int[] particleData;
    private static int originX;
    private static int originY;
    private static int pageCount;
    /**
     * Pixel height of the text in listLines; it is split into pages of listLayout[13] pixels.
     */
    private static int contentSize;
    private static String[] listLines;
    /**
     * Zero-based page shown by the text panel; it moves both the text and the scrollbar thumb.
     */
    private static int pageIndex;
    /**
     * Scrollbar thumb size, recomputed on every text-page paint.
     */
    private static int barWidth2;
    private static int barHeight2;
    private static int[] bonusIds;
    /**
     * Band sizes for panel 200: [0] width, [1] header height, [3] gap, [4] and [5] body size, [7]
     * gap, [8] and [9] footer, [10] highlight width, [11] row height, [12] and [13] text box size.
     */
    private static int[] listLayout;
    private static int listX;
    private static int listY;
    /**
     * Number of rows in the options list; it is used to centre the rows vertically.
     */
    private static int columnTotal;
    /**
     * Focused row of the options list, used to position the red highlight bar.
     */
    private static int itemIndex;
    /**
     * Scratch value holding string id 80 or 81, chosen from a toggle's boolean; its measured width
     * spaces the arrows.
     */
    private static int bonusWeight;
    /**
     * String ids for the option rows; ids 77, 78 and 79 are toggles bound to easyMode, musicOn and
     * hintsEnabled.
     */
    private static int[] columnCopy;
    /**
     * Bit 0 selects the options list and bit 1 the scrolling text page; bit 0 is checked first.
     */
    private static int listFlags;
    /**
     * Band sizes for the results panel, read the same way as listLayout, with [15] as the row
     * height.
     */
    private static int[] detailLayout;
    private static int detailX;
    private static int detailY;
    /**
     * Row of the results menu under the highlight; the drawn entries use rows 0 to 2.
     */
    private static int animFrame;
    private static DeviceImage cursorImage3;


    /**
     * Paints one frame of the current screen; each overlay case redraws the world first, so panels
     * never leave trails.
     */
    public static void paintScreen(Graphics g) {
        switch (screen) {
            case 0:
                if (inSubMenu) {
                    Engine.fillBackground(g, 0);
                    // Both ids are captured because the sub-menu branch draws either the focused
                    // page or the underlying page, depending on where the dialog point lies.
                    int menuType = focusRow;
                    int itemType = mode;
                    Graphics gfx = g;
                    drawFrame(g);

                    // The page drawn depends on which side of the screen centre the dialog position lies
                    if (dialogX > (deltaX >> 1) && dialogY > (deltaY >> 1)) {
                        switch (menuType) {
                            case 0: paintMainPage(gfx); break;
                            case 1: drawItemGrid(gfx); break;
                            case 2: paintTabbedPanel(gfx); break;
                            case 3: drawOptions(gfx); break;
                            case 4: drawTitle(gfx); break;
                            case 7: drawPanel(gfx); break;
                            case 8: drawTabbedPage(gfx); break;
                            case 15: paintInfoPage(gfx); break;
                            case 19: drawDetailPanel(gfx); break;
                            case 20: drawDetailPanel(gfx); break;
                            case 21: drawDetailPanel(gfx); break;
                            case 22: paintHelpPage(gfx); break;
                        }
                    }
                    else {
                        // Reached only when at least one coordinate is not past its centre line. A
                        // point past one line but not the other, or exactly on a line, draws no
                        // page: with deltaX 176 the line is 88, so dialogX 100 with dialogY 50
                        // against a line of 103 fails both tests.
                        if (dialogX < (deltaX >> 1)) {
                            if (dialogY < (deltaY >> 1)) {
                                // Ids without a case, such as 5 or 6, leave only the background
                                // and the frame.
                                switch (itemType) {
                                    case 0: paintMainPage(gfx); break;
                                    case 1: drawItemGrid(gfx); break;
                                    case 2: paintTabbedPanel(gfx); break;
                                    case 3: drawOptions(gfx); break;
                                    case 4: drawTitle(gfx); break;
                                    case 7: drawPanel(gfx); break;
                                    case 8: drawTabbedPage(gfx); break;
                                    case 15: paintInfoPage(gfx); break;
                                    case 19: drawDetailPanel(gfx); break;
                                    case 20: drawDetailPanel(gfx); break;
                                    case 21: drawDetailPanel(gfx); break;
                                    case 22: paintHelpPage(gfx); break;
                                }
                            }
                        }
                    }
                }
                else if (mode == 0){
                    Engine.fillBackground(g, 0);
                    paintMainPage(g);
                }
                else if (mode == 1) {
                    Engine.fillBackground(g, 0);
                    drawItemGrid(g);
                }
                else if (mode == 2) {
                    Engine.fillBackground(g, 0);
                    paintTabbedPanel(g);
                }
                else if (mode == 15) {
                    Engine.fillBackground(g, 0);
                    paintInfoPage(g);
                }
                else if (mode == 22) {
                    Engine.fillBackground(g, 0);
                    paintHelpPage(g);
                }
                else if (mode == 7) {
                    Engine.fillBackground(g, 0);
                    drawPanel(g);
                }
                else if (mode == 8) {
                    Engine.fillBackground(g, 0);
                    drawTabbedPage(g);
                }
                else if (mode == 4) {
                    Engine.fillBackground(g, 0);
                    drawTitle(g);
                }
                else if (mode == 3) {
                    Engine.fillBackground(g, 0);
                    drawOptions(g);
                }
                else if (mode == 19) {
                    Engine.fillBackground(g, 0);
                    drawDetailPanel(g);
                }
                else if (mode == 20) {
                    Engine.fillBackground(g, 0);
                    drawDetailPanel(g);
                }
                else if (mode == 21) {
                    Engine.fillBackground(g, 0);
                    drawDetailPanel(g);
                }
                break;
            case 200:
                // Draw world
                g.setClip(0, 27, 176, 159);
                // The clip set just above limits drawing to rows 27 to 185, keeping the top and
                // bottom strips for the bars; it stays in force for the panel until it is reset
                // further down.
                GameWorld.viewWorld.draw(g);
                GameWorld.instance.drawOverlay(g);
                paintBottomBar(g);
                Graphics gfx = g;

                gfx.setColor(0xA49E93);
                // Header band of the panel, listLayout[0] wide and listLayout[1] high.
                gfx.fillRect(listX, listY, listLayout[0], listLayout[1]);

                // Draw title if available
                if ((listFlags & 1) != 0){
                    FontMgr.drawStringById(0, gfx, 97, listX + 2, listY - 1, 20);
                }
                else {
                    // Reached only when bit 0 is clear; bit 1 alone selects title 41.
                    int titleStringId = (listFlags >> 1) & 1;
                    if (titleStringId != 0) {
                        FontMgr.drawStringById(0, gfx, 41, listX + 2, listY - 1, 20);
                    }
                }

                gfx.setColor(0xA93225);
                // Red strip over the bottom eighth of the header; a 40-pixel header gets a 5-pixel
                // strip starting at offset 35.
                gfx.fillRect(listX, listY + listLayout[1] - (listLayout[1] >> 3), listLayout[0], listLayout[1] >> 3);

                // The footer sits below the header, gap, body and second gap, in that order.
                gfx.fillRect(listX, listY + listLayout[1] + listLayout[3] + listLayout[5] + listLayout[7],
                        listLayout[8], listLayout[9]);
                gfx.setColor(0xA49E93);
                gfx.fillRect(listX, listY + listLayout[1] + listLayout[3],
                        listLayout[4], listLayout[5]);

                int y;
                int x;
                int dy;
                int dx;

                if ((listFlags & 1) != 0) {
                    // Centres the row centres in the body: with a body of 60, rows of 15 and 3
                    // rows, dy is 60 - 30 = 30 and y is 15, so rows sit at 15, 30 and 45.
                    dy = listLayout[5] - (listLayout[11] * (columnTotal - 1));
                    y = dy >> 1;
                    // x position of the toggle values, 30 pixels left of the highlight width
                    // measured from the panel edge.
                    dx = listLayout[10] - 30;
                    x = 0;

                    while (x < columnTotal) {
                        FontMgr.drawStringById(1, gfx, columnCopy[x], listX + (listLayout[0] - listLayout[10] >> 1) + (listLayout[0] >> 5), (listY + listLayout[1] + listLayout[3] + (x * listLayout[11])) + y, 6);

                        // Each toggle shows string 80 when its flag is true and 81 otherwise, with
                        // arrows set one full value width to either side.
                        if (columnCopy[x] == 77) {
                            bonusWeight = Engine.easyMode ? 80 : 81;
                            FontMgr.drawStringById(1, gfx, bonusWeight, listX + (dx), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 3);
                            // Anchor 10 matches Graphics RIGHT|VCENTER and 6 matches LEFT|VCENTER,
                            // so the arrows face outward from the centred value (anchor 3 is
                            // HCENTER|VCENTER).
                            arrowImages[4].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 10);
                            arrowImages[5].drawAnchored(gfx, (listX + (dx)) + FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 6);
                        }
                        else if (columnCopy[x] == 78) {
                            bonusWeight = Engine.musicOn ? 80 : 81;
                            FontMgr.drawStringById(1, gfx, bonusWeight, listX + (dx), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 3);
                            arrowImages[4].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 10);
                            arrowImages[5].drawAnchored(gfx, (listX + (dx)) + FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 6);
                        }
                        else if (columnCopy[x] == 79) {
                            bonusWeight = GameWorld.hintsEnabled ? 80 : 81;
                            FontMgr.drawStringById(1, gfx, bonusWeight, listX + (dx), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 3);
                            arrowImages[4].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 10);
                            arrowImages[5].drawAnchored(gfx, (listX + (dx)) + FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 6);
                        }
                        x++;
                    }
                    gfx.setColor(0xEF0000);
                    // Rows are drawn vertically centred, so the bar starts half a row height above
                    // the row's y to cover it evenly.
                    gfx.fillRect(listX, listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y - (listLayout[11] >> 1), listLayout[10], listLayout[11]);
                    // Draw item title
                    FontMgr.drawStringById(1, gfx, columnCopy[itemIndex], listX + (listLayout[0] - listLayout[10] >> 1) + (listLayout[0] >> 5), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 6);
                    // Draw item value
                    if ((columnCopy[itemIndex] == 77) || (columnCopy[itemIndex] == 78) || (columnCopy[itemIndex] == 79)) {
                        if (columnCopy[itemIndex] == 77) {
                            bonusWeight = Engine.easyMode ? 80 : 81;
                            arrowImages[2].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 10);
                            arrowImages[3].drawAnchored(gfx, (listX + (dx)) + FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 6);
                        }
                        else if (columnCopy[itemIndex] == 78) {
                            bonusWeight = Engine.musicOn ? 80 : 81;
                            arrowImages[2].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 10);
                            arrowImages[3].drawAnchored(gfx, (listX + (dx)) + FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 6);
                        }
                        else if (columnCopy[itemIndex] == 79) {
                            bonusWeight = GameWorld.hintsEnabled ? 80 : 81;
                            arrowImages[2].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 10);
                            arrowImages[3].drawAnchored(gfx, (listX + (dx)) + FontMgr.measureWidth(1, bonusWeight), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 6);
                        }

                        FontMgr.drawStringById(1, gfx, bonusWeight, listX + (dx), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 3);
                    }
                    // Options use soft-key set 18; set 17 below is also drawn on this path,
                    // because it runs for every case 200 panel.
                    Engine.drawSoftKeys(gfx, 18);
                }
                else {
                    if (((listFlags >> 1) & 1) != 0) {

                        // Draw text scrollbar
                        gfx.setColor(0xA93225);
                        // The thumb uses barWidth2 and barHeight2 computed further down, so each
                        // frame draws it with the previous frame's sizes, and both are zero before
                        // the first text-page paint.
                        gfx.fillRect(listX + listLayout[0] + listLayout[9] + 1, (listY + listLayout[1] + listLayout[3] + (barHeight2 * pageIndex)), barWidth2, barHeight2);


                        gfx.setColor(0x4A4A4A);
                        // Outline of the centred text box, listLayout[12] by listLayout[13].
                        gfx.drawRect(listX + (listLayout[6] - listLayout[12] >> 1), listY + listLayout[1] + listLayout[3] + (listLayout[5] - listLayout[13] >> 1),
                                listLayout[12], listLayout[13]);

                        // Get page count
                        if (contentSize % listLayout[13] != 0) {
                            // Rounds up to whole pages: with contentSize 100 and pages of 40, the
                            // remainder 20 gives 100 / 40 + 1 = 3; a contentSize of 30 gives 1.
                            if (contentSize <= listLayout[13]) {
                                pageCount = 1;
                            }
                            else {
                                pageCount = (contentSize / listLayout[13]) + 1;
                            }
                        }
                        else {
                            // An exact multiple needs no extra page: 80 over 40 gives 2.
                            pageCount = contentSize / listLayout[13];
                        }

                        // Thumb width is half the margin left of the text box, minus one pixel to
                        // fit inside the outline.
                        barWidth2 = (listLayout[4] - listLayout[12] >> 1) - 1;
                        // Integer division can leave leftover pixels; the last-page fill below
                        // covers them.
                        barHeight2 = listLayout[5] / pageCount;


                        // Clips to the text box so that only the current page of lines shows.
                        gfx.setClip(listX + (listLayout[4] - listLayout[12] >> 1), listY + listLayout[1] + listLayout[3] + (listLayout[5] - listLayout[13] >> 1), listLayout[12], listLayout[13]);
                        // Shifts the text up by one box height per page, so page 2 starts 2 *
                        // listLayout[13] pixels into the text.
                        FontMgr.drawLines(2, gfx, listLines, listX + (listLayout[0] >> 1), (listY + listLayout[1] + listLayout[3]) - (pageIndex * listLayout[13]), 17);
                        // Restores the full 176 by 206 clip for the rest of the frame.
                        gfx.setClip(0, 0, 176, 206);

                        // Draw scrollbar outline
                        gfx.setColor(0x7E7D7B);
                        gfx.drawRect((listX + listLayout[0] + listLayout[9]), listY + listLayout[1] + listLayout[3], (listLayout[6] - listLayout[12]) >> 1, listLayout[5]);
                        // On the last page, extends the thumb over the pixels lost to division: a
                        // track of 50 over 3 pages gives 16-pixel thumbs covering 48, so rows 48
                        // and 49 are filled as well.
                        if ((pageIndex == pageCount - 1) && (barHeight2 * pageCount < listLayout[5])) {
                            gfx.setColor(0xA93225);
                            gfx.fillRect((listX + listLayout[0] + listLayout[9] + 1), listY + listLayout[1] + listLayout[3] + (barHeight2 * pageCount), barWidth2, listLayout[5] - (barHeight2 * pageCount));
                        }
                    }
                }
                Engine.drawSoftKeys(gfx, 17);
                // The menu list is painted last, so it sits above the panel.
                paintMenuList(g);
                break;
            case 300:
                // Draw world
                g.setClip(0, 27, 176, 159);
                GameWorld.viewWorld.draw(g);
                GameWorld.instance.drawOverlay(g);
                paintBottomBar(g);
                gfx = g;

                gfx.setColor(0xA49E93);
                // Results panel: the header, red strip and footer are stacked as in case 200,
                // using detailLayout.
                gfx.fillRect(detailX, detailY,
                        detailLayout[0], detailLayout[1]);
                gfx.setColor(0xA93225);
                gfx.fillRect(detailX, detailY + detailLayout[1],
                        detailLayout[2],
                        detailLayout[3]);

                gfx.fillRect(
                        detailX, detailY + detailLayout[1] + detailLayout[3] + detailLayout[5] +
                        detailLayout[7] + detailLayout[11], detailLayout[12], detailLayout[13]);

                gfx.setColor(0xA49E93);
                gfx.fillRect(detailX, detailY + detailLayout[1] + detailLayout[3] + detailLayout[5],
                        detailLayout[6],
                        detailLayout[7]);
                // Right-hand column background, detailLayout[8] + 4 wide and flush with the
                // panel's right edge, behind the stat labels and values.
                gfx.fillRect(
                        detailX + (detailLayout[0] - detailLayout[8]) - 4,
                        detailY + detailLayout[1] + detailLayout[3] + detailLayout[5],
                        detailLayout[8] + 4, detailLayout[9]);


                // MIDP constants: face 32 is proportional, style 1 bold, size 16 large; the next
                // font is plain (0) and small (8).
                gfx.setFont(Font.getFont(32, 1, 16));
                gfx.setColor(0xFFFFFF);
                FontMgr.drawStringById(0, gfx, 102, detailX + 2, detailY - 1, 20);

                gfx.setFont(Font.getFont(32, 0, 8));
                gfx.setColor(0x000000);
                // Offset that vertically centres three rows of detailLayout[15] within the body
                // height detailLayout[7].
                y = detailLayout[1] + detailLayout[3] + detailLayout[5] + (detailLayout[7] - (detailLayout[15] * 3) >> 1);
                // Stat labels go left-anchored at the start of the right column; label 107 gets a
                // colon appended.
                FontMgr.drawStringById(1, gfx, 104, detailX - 4 + (detailLayout[0] - detailLayout[8]) + (detailLayout[0] >> 5) - 4, detailY + y, 6);
                FontMgr.drawText(1, gfx, new StringBuffer().append(Engine.strings[107]).append(":").toString(), detailX - 4 + (detailLayout[0] - detailLayout[8]) + (detailLayout[0] >> 5) - 4, detailY + y + detailLayout[15], 6);
                FontMgr.drawStringById(1, gfx, 106, detailX - 4 + (detailLayout[0] - detailLayout[8]) + (detailLayout[0] >> 5) - 4, detailY + y + (detailLayout[15] << 1), 6);
                FontMgr.drawStringById(1, gfx, 105, detailX - 4 + (detailLayout[0] - detailLayout[8] + (detailLayout[0] >> 5)) - 4, detailY + y + (detailLayout[15] << 1) + detailLayout[15], 6);

                // Values are right-anchored near the panel edge; the rank text is string 92 plus
                // playerRank, so rank 0 shows string 92.
                FontMgr.drawStringById(1, gfx, 92 + GameWorld.playerRank, detailX + detailLayout[0] - (detailLayout[0] >> 5), detailY + y, 10);
                // Average lap time followed by the unit string 117.
                FontMgr.drawText(1, gfx, new StringBuffer().append(GameWorld.averageLapTime).append(Engine.strings[117]).toString(), detailX + detailLayout[0] - (detailLayout[0] >> 5), detailY + y + detailLayout[15], 10);
                // Both times pass through formatTime with the same flag; the leading empty append
                // only starts the string buffer.
                FontMgr.drawText(1, gfx, new StringBuffer().append("").append(GameWorld.formatTime(GameWorld.fastestLap, true)).toString(), detailX + detailLayout[0] - (detailLayout[0] >> 5) + 4, detailY + y + (detailLayout[15] << 1), 10);
                FontMgr.drawText(1, gfx, new StringBuffer().append("").append(GameWorld.formatTime(GameWorld.playerResult, true)).toString(), detailX + detailLayout[0] - (detailLayout[0] >> 5) + 4, detailY + y + (detailLayout[15] << 1) + detailLayout[15], 10);


                gfx.setColor(0xEF0000);
                // Highlight on the left menu, moved by animFrame one row height at a time.
                gfx.fillRect(detailX, (detailY + y) - (detailLayout[15] >> 1) +
                        (detailLayout[15] * animFrame), detailLayout[6], detailLayout[15]);
                // Three left-menu entries share the rows that the highlight steps through.
                FontMgr.drawStringById(1, gfx, 103, detailX - 4 + (detailLayout[0] >> 5), detailY + y, 6);
                FontMgr.drawStringById(1, gfx, 99, detailX - 4 + (detailLayout[0] >> 5), detailY + y + detailLayout[15], 6);
                FontMgr.drawStringById(1, gfx, 36, detailX - 4 + (detailLayout[0] >> 5), detailY + y + (detailLayout[15] << 1), 6);

                Engine.drawSoftKeys(gfx, 18);
                paintMenuList(g);
                break;
            case 400:
                // Full-screen clip, since this screen draws its own frame instead of the world.
                g.setClip(0, 0, 176, 206);
                drawFrame(g);
                paintSlideBar(g);
                paintBottomBar(g);
                gfx = g;
                gfx.setColor(0xA93225);
                // Red header band, bonusIds[0] by bonusIds[1]; the following bands are stacked
                // from the summed heights.
                gfx.fillRect(originX, originY,
                        bonusIds[0], bonusIds[1]);

                gfx.fillRect(originX, originY +
                        (bonusIds[1] + bonusIds[3] + bonusIds[5] + bonusIds[7]),
                        bonusIds[8], bonusIds[9]);

                gfx.setColor(0x4A4A4A);
                // Dark body band where the particles and cursor image are drawn.
                gfx.fillRect(originX, originY + (bonusIds[1] + bonusIds[3]), bonusIds[4], bonusIds[5]);
                gfx.setColor(0xA49E93);
                // This band is 20 pixels taller than bonusIds[11], which is why the next band is
                // also shifted down by 20.
                gfx.fillRect(originX, originY +
                        (bonusIds[1] + bonusIds[3] + bonusIds[5] + bonusIds[7] +
                                 bonusIds[9]), bonusIds[10], bonusIds[11] + 20);
                gfx.setColor(0x7E7D7B);
                gfx.fillRect(originX, originY + 20 + bonusIds[1] + bonusIds[3] + bonusIds[5] +
                        bonusIds[7] +
                        bonusIds[9] + bonusIds[11] + bonusIds[13], bonusIds[14], bonusIds[15]);


                // Particles are drawn inside the dark body rectangle, bonusIds[0] wide and
                // bonusIds[5] high.
                GameWorld.drawParticles(gfx, originX, originY + (bonusIds[1] +
                        bonusIds[3]), bonusIds[0], bonusIds[5]);
                // Anchor 3 (HCENTER|VCENTER) centres the image in the body band.
                cursorImage3.drawAnchored(gfx, originX + (bonusIds[0] >> 1), originY +
                        (bonusIds[1] + bonusIds[3]) +
                        (bonusIds[5] >> 1), 3);

                // String 90 is wrapped to the panel width and top-centred below the body, gap and
                // footer.
                FontMgr.drawStringByIdInWidth(1, gfx, 90, originX + (bonusIds[0] >> 1), (originY +
                        (bonusIds[1] + bonusIds[3]) +
                        bonusIds[5]) + bonusIds[7] + bonusIds[9], bonusIds[0], 17);
                break;

        }
    }

    /**
     * Draws the shared background: the mirrored backdrop first, then six tiles on top of it.
     */
    private static void drawFrame(Graphics g) {
        if (backImage != null) {
            backImage.draw(g, 0, 0);
            // 88 and 103 are half of the 176 by 206 screen, so the four draws fill one quadrant
            // each, using transforms 0 to 3.
            backImage.drawTransformed(g, 88, 0, 2, 20);
            backImage.drawTransformed(g, 0, 103, 1, 20);
            backImage.drawTransformed(g, 88, 103, 3, 20);
        }

        Graphics gfx = g;

        for (int i = 0; i < 6; i++) {
            // Each tile reads its x and y from a 4-int record, at slots i * 4 and i * 4 + 1.
            Device.drawTile(gfx, tileColors, 0, 12, particleData[i << 2],
                    particleData[(i << 2) + 1], 12, 12, true);
        }

    }


}
