/*
 * Paints three kinds of menu screen from shared static state: a detail panel for modes 19 to 21, a
 * grid of cells laid out by Device.linkTable, and a text list for modes 15, 4 and 22. All three
 * place everything relative to originX and originY and read band sizes from the layout arrays
 * panelLayout, cellLayout and infoSizes, so those fields must be set before any paint call. The
 * detail panel and grid share drawFrame, paintSlideBar and paintBottomBar, and decide whether soft
 * keys show. drawScrollList also writes pageCount, barWidth2, barHeight2 and maxCursorStep, so
 * each repeated paint in modes 4 and 22 moves the text one step.
 */
import javax.microedition.lcdui.Graphics;

public class Menu {

  public static final int[] highlightIds = { 33, 34, 35 };

  private static DeviceImage titleImage;
  private static DeviceImage backImage;
  private static int[] titleIds;
  private static int mode;
  private static int totalHeight;
  private static int columnWidth2; 
  private static int pageIndex2; 
  private static int pageCount2;   
  private static DeviceImage cursorImage2;
  private static int closeImageState;
  private static DeviceImage[] arrowImages;
  private static DeviceImage[] badgeImages;
  private static DeviceImage[] badgeImages2;
  private static int cursorState;
  private static DeviceImage logoImage;
  static int[] cellCounts;
  private static int currentIndex; 
  private static int originX;
  private static int originY;
  /**
   * Band sizes for the scroll list. Odd indices are heights that are summed to place each band
   * below the one before; even indices are widths. Entries 12 and 13 are the width and height of
   * the inner text window.
   */
  private static int[] infoSizes;
  private static int cursorStep;
  /**
   * Vertical offset of the scrolling text in modes 4 and 22. Each paint lowers it, and it wraps
   * back to 5 once the text has passed the window.
   */
  private static int maxCursorStep;
  private static int pageCount; 
  private static int contentSize;
  private static int pageIndex; 
  private static int barWidth2;
  private static int barHeight2;
  private static String[] listLines;
  /**
   * Detail panel bands in the same width/height pattern: panelLayout[2] and [3] size the band that
   * starts panelLayout[1] below originY, and so on down the panel.
   */
  private static int[] panelLayout;
  /**
   * Per-cell band sizes for the grid. cellLayout[0] and [1] are the whole cell's width and height;
   * later pairs size the bands stacked inside it.
   */
  private static int[] cellLayout;
  private static int arrowSize;
  private static int cellWidth;
  private static int cellHeight;
  private static int columnIndex;
  static int[] gradientD; 
  static int[] gradientE;
  static int[] charWidths;
  /**
   * Index into Device.smallOffsets, tableX or tableY, depending on mode, that selects the item the
   * detail panel shows.
   */
  private static int blinkCounter;
  private static int hoverIndex;
  private static int hintState;
  private static int blinkState;
  
  /**
   * Draws the title tile and the coloured bands, then a selector strip naming the current item
   * between two arrows. Next come three labelled rows, each painted twice, and a badge. The slide
   * bar and bottom bar follow, and soft keys appear only while hintState is 0.
   */
  private static void drawDetailPanel(Graphics graphics) {
    drawFrame(graphics);
    Device.drawTile(graphics, charWidths, 0, panelLayout[0], originX, originY, panelLayout[0], panelLayout[1], true);
    FontMgr.drawStringById(0, graphics, titleIds[mode], originX + 2, originY - 1, 20);

    graphics.setColor(11088421);
    graphics.fillRect(originX, originY + panelLayout[1], panelLayout[2], panelLayout[3]);
    graphics.setColor(4868682);
    graphics.fillRect(originX, originY + panelLayout[1] + panelLayout[3] + panelLayout[5], panelLayout[6], panelLayout[7]);

    // String 112 is drawn at the bottom edge of the panelLayout[7] band, because its y includes
    // that band's height.
    FontMgr.drawStringById(1, graphics, 112, originX + 2, originY + panelLayout[1] + panelLayout[3] + panelLayout[5] + panelLayout[7], 36);

    graphics.setColor(8289659);
    graphics.fillRect(originX, originY + panelLayout[1] + panelLayout[3] + panelLayout[5] + panelLayout[7], panelLayout[8], panelLayout[9]);
    graphics.fillRect(originX, originY + panelLayout[1] + panelLayout[3] + panelLayout[5] + panelLayout[7] + panelLayout[9] + panelLayout[11], panelLayout[12], panelLayout[13]);

    graphics.setColor(11088421);
    graphics.fillRect(originX, originY + panelLayout[1] + panelLayout[3] + panelLayout[5] + panelLayout[7] + panelLayout[9] + panelLayout[11] + panelLayout[13], panelLayout[14], panelLayout[15]);

    // xTx4 is the top of the panelLayout[9] band. yTy4 is half that band's height and yTy4a a
    // quarter of it, so the strip filled below is centred vertically. For example, a height of 40
    // gives a 20-pixel strip starting 10 down, with its text at 20.
    int xTx4 = originY + panelLayout[1] + panelLayout[3] + panelLayout[5] + panelLayout[7];
    int yTy4 = panelLayout[9] >> 1;

    int yTy4a = yTy4 >> 1;

    graphics.setColor(15663104);
    graphics.fillRect(originX, xTx4 + yTy4a, panelLayout[0], yTy4);

    // Mode chooses which Device table maps blinkCounter to an item id, and sequenceA turns that id
    // into the string id of the name. The three blocks further down use the same mapping.
    if (mode == 19) FontMgr.drawStringById(1, graphics, Device.sequenceA[Device.smallOffsets[blinkCounter]], originX + (panelLayout[0] >> 1), xTx4 + yTy4a + (yTy4 >> 1), 3);
    else if (mode == 20) FontMgr.drawStringById(1, graphics, Device.sequenceA[Device.tableX[blinkCounter]], originX + (panelLayout[0] >> 1), xTx4 + yTy4a + (yTy4 >> 1), 3);
    else if (mode == 21) FontMgr.drawStringById(1, graphics, Device.sequenceA[Device.tableY[blinkCounter]], originX + (panelLayout[0] >> 1), xTx4 + yTy4a + (yTy4 >> 1), 3);

    arrowImages[2].drawAnchored(graphics, originX + 2, xTx4 + yTy4a + (yTy4 >> 1), 6);
    arrowImages[3].drawAnchored(graphics, originX + panelLayout[0] - 2, xTx4 + yTy4a + (yTy4 >> 1), 10);

    xTx4 = originY + panelLayout[1] + panelLayout[3] + panelLayout[5] + panelLayout[7];
    // Labels 57, 58 and 59 sit at one quarter, one half and three quarters of the panelLayout[13]
    // band. They start past the badge width plus a sixteenth of the remaining width. The value
    // column yTy4 starts half of that remaining width in. For example, panelLayout[0]=160 and a
    // 32-wide badge give label x originX+40 and value x originX+96.
    FontMgr.drawStringById(2, graphics, 57, originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 4), xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2), 6);
    yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
    yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2);
    // Each of the three rows first gets paintItemRow with 0 and 10 here. The mode block below then
    // calls it again at the same point with 1 and the item's own value.
    paintItemRow(graphics, 0, 10, yTy4, yTy4a);
    FontMgr.drawStringById(2, graphics, 58, originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 4), xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 1), 6);
    yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
    yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 1);
    paintItemRow(graphics, 0, 10, yTy4, yTy4a);
    FontMgr.drawStringById(2, graphics, 59, originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 4), xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2) * 3, 6);
    yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
    yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2) * 3;
    paintItemRow(graphics, 0, 10, yTy4, yTy4a);

    // glyphWidths holds three values per item, at id*3, id*3+1 and id*3+2, one for each row; item
    // 2, for example, reads indices 6, 7 and 8.
    if (mode == 19) {
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2);
      paintItemRow(graphics, 1, Device.glyphWidths[Device.smallOffsets[blinkCounter] * 3], yTy4, yTy4a);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 1);
      paintItemRow(graphics, 1, Device.glyphWidths[Device.smallOffsets[blinkCounter] * 3 + 1], yTy4, yTy4a);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2) * 3;
      paintItemRow(graphics, 1, Device.glyphWidths[Device.smallOffsets[blinkCounter] * 3 + 2], yTy4, yTy4a);

      // The badge index is the item id itself unless getDeviceFlagA holds for that id, in which
      // case badgeImages[5] is drawn. The badge is centred vertically in the panelLayout[13] band
      // using badgeImages[0]'s height.
      if (!getDeviceFlagA(Device.smallOffsets[blinkCounter])) badgeImages[Device.smallOffsets[blinkCounter]].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
      else badgeImages[5].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
    } else if (mode == 20) {
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2);
      paintItemRow(graphics, 1, Device.glyphWidths[Device.tableX[blinkCounter] * 3], yTy4, yTy4a);
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 1);
      paintItemRow(graphics, 1, Device.glyphWidths[Device.tableX[blinkCounter] * 3 + 1], yTy4, yTy4a);
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2) * 3;
      paintItemRow(graphics, 1, Device.glyphWidths[Device.tableX[blinkCounter] * 3 + 2], yTy4, yTy4a);

      if (!getDeviceFlagA(Device.tableX[blinkCounter])) badgeImages[Device.tableX[blinkCounter]].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
      else badgeImages[5].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
    } else if (mode == 21) {
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2);
      paintItemRow(graphics, 1, Device.glyphWidths[Device.tableY[blinkCounter] * 3], yTy4, yTy4a);
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 1);
      paintItemRow(graphics, 1, Device.glyphWidths[Device.tableY[blinkCounter] * 3 + 1], yTy4, yTy4a);
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2) * 3;
      paintItemRow(graphics, 1, Device.glyphWidths[Device.tableY[blinkCounter] * 3 + 2], yTy4, yTy4a);

      if (!getDeviceFlagA(Device.tableY[blinkCounter])) badgeImages[Device.tableY[blinkCounter]].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
      else badgeImages[5].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
    }

    paintSlideBar(graphics);
    paintBottomBar(graphics);
    // The selector and rows are repainted on every call, so only the soft keys depend on
    // hintState.
    if (hintState == 0) Engine.drawSoftKeys(graphics, 3);  
  }
  
  /**
   * Rows of Device.linkTable are drawn upward: row r sits at originY - r*cellHeight. Each cell
   * holds its texts, values, two badges and an optional overlay, and a frame then marks the
   * selected cell.
   */
  private static void drawItemGrid(Graphics graphics) {
    drawFrame(graphics);
    int selectedRowX;
    // Applies the same centring as the loop below to row columnIndex, so the selection frame lines
    // up with that row's cells. For example, a first row of 4, a row of 2 and cellWidth 50 give an
    // offset of (2*50)>>1 = 50.
    if (columnIndex == 0) selectedRowX = originX;
    else selectedRowX = originX + ((Device.linkTable[0].length - Device.linkTable[columnIndex].length) * cellWidth >> 1);

    int[][] grid = Device.linkTable;
    for (int row = 0; row < grid.length; row++) {

      // rows shorter than the first one are centred under it
      int rowX;
      if (row == 0) rowX = originX;
      else rowX = originX + ((grid[0].length - grid[row].length) * cellWidth >> 1);

      for (int column = 0; column < grid[row].length; column++) {
        // itemId indexes many parallel Device arrays (timings, frameIds, levelCounts,
        // recordValues, zeroSlots, spriteIds, pressedFlags), so every id in linkTable must be in
        // range for all of them.
        int itemId = grid[row][column];
        int cellX = rowX + cellWidth * column;
        int cellY = originY - cellHeight * row;

        graphics.setColor(0);
        graphics.fillRect(cellX, cellY, cellLayout[2], cellLayout[3]);

        FontMgr.drawStringById(1, graphics, Device.timings[itemId], cellX + 1, cellY, 20);
        FontMgr.drawStringById(2, graphics, Device.stepIndexes[Device.frameIds[itemId]], cellX + cellLayout[0] - 3, cellY, 24);

        graphics.setColor(11088421);
        graphics.fillRect(cellX, cellY + cellLayout[3], cellLayout[4], cellLayout[5]);
        graphics.setColor(4868682);
        graphics.fillRect(cellX, cellY + cellLayout[3] + cellLayout[5] + cellLayout[7], cellLayout[8], cellLayout[9]);

        graphics.setColor(8289659);
        graphics.fillRect(cellX, cellY + cellLayout[3] + cellLayout[5] + cellLayout[7] + 1, cellLayout[10], cellLayout[11]);
        FontMgr.drawStringById(2, graphics, Device.sequenceA[Device.levelCounts[itemId]], cellX + (cellLayout[10] >> 1), cellY + cellLayout[3] + cellLayout[5] + cellLayout[7] + 1, 17);
        // The info column lies to the right of the cellLayout[10] box, with a 1-pixel gap. Its
        // four lines are spaced lineStep apart, one pixel more than a line's height.
        int infoX = cellX + cellLayout[10] + 1;
        int infoWidth = cellLayout[0] - 1 - cellLayout[10];
        graphics.fillRect(infoX, cellY + cellLayout[3] + cellLayout[5] + cellLayout[7] + 1, infoWidth, cellLayout[11]);
        FontMgr.drawStringById(2, graphics, 45, infoX + 2, cellY + cellLayout[3] + cellLayout[5] + cellLayout[7] + 1, 20);
        int lineY = cellY + cellLayout[3] + cellLayout[5] + cellLayout[7] + 1 + cellLayout[11] + 2;
        int lineStep = cellLayout[11] + 1;
        graphics.fillRect(infoX, lineY, infoWidth, cellLayout[11]);
        FontMgr.drawStringById(2, graphics, 46, infoX + 2, lineY, 20);
        graphics.fillRect(infoX, lineY + lineStep, infoWidth, cellLayout[11]);
        // The record value goes through GameWorld.formatTime and is right-aligned 2 pixels inside
        // the cell's right edge, like the count below it.
        FontMgr.drawText(2, graphics, "" + GameWorld.formatTime(Device.recordValues[itemId], true), cellX + cellLayout[0] - 2, lineY + lineStep, 24);
        graphics.fillRect(infoX, lineY + (lineStep << 1), infoWidth, cellLayout[11]);
        FontMgr.drawStringById(2, graphics, 107, infoX + 2, lineY + (lineStep << 1), 20);
        graphics.fillRect(infoX, lineY + lineStep + (lineStep << 1), infoWidth, cellLayout[11]);
        // A count above zero is shown followed by string 117; zero or a negative count shows a
        // dash instead.
        FontMgr.drawText(2, graphics, Device.zeroSlots[itemId] > 0 ? "" + Device.zeroSlots[itemId] + Engine.strings[117] : "- " + Engine.strings[117], cellX + cellLayout[0] - 2, lineY + lineStep + (lineStep << 1), 24);

        badgeImages2[Device.spriteIds[itemId]].draw(graphics, cellX, cellY + cellLayout[3] + cellLayout[5]);

        if (!getDeviceFlagA(Device.levelCounts[itemId])) badgeImages[Device.levelCounts[itemId]].draw(graphics, cellX + (cellLayout[10] - badgeImages[0].regionWidth >> 1), cellY + cellLayout[3] + cellLayout[5] + cellLayout[7] + cellLayout[11] + (cellLayout[9] - badgeImages[0].regionHeight >> 1));
        else badgeImages[5].draw(graphics, cellX + (cellLayout[10] - badgeImages[0].regionWidth >> 1), cellY + cellLayout[3] + cellLayout[5] + cellLayout[7] + cellLayout[11] + (cellLayout[9] - badgeImages[0].regionHeight >> 1));

        // A cell for which getDeviceFlagB holds is covered edge to edge by a solid fill with
        // logoImage centred on it, hiding everything drawn above. Otherwise cursorImage2 is added
        // unless pressedFlags is set for the item.
        if (getDeviceFlagB(itemId)) {
          graphics.setColor(2368548);
          graphics.fillRect(cellX, cellY, cellLayout[0], cellLayout[1]);
          logoImage.drawAnchored(graphics, cellX + (cellLayout[0] >> 1), cellY + (cellLayout[1] >> 1), 3);
        } else if (!Device.pressedFlags[itemId]) cursorImage2.draw(graphics, cellX + 1, cellY + cellLayout[3] + cellLayout[5]);

        // connector between neighbouring cells of a row
        if (column != 0) {
          // The connector fills the arrowSize-wide space just left of every cell but a row's
          // first. It is half as tall as it is wide and centred on the cell's mid-height.
          graphics.setColor(13390171);
          graphics.fillRect(rowX + cellWidth * column - arrowSize, originY + (cellLayout[1] >> 1) - (arrowSize >> 2) - cellHeight * row, arrowSize, arrowSize >> 1);
        }
      }
    }

    graphics.setColor(12455710);
    // While hoverIndex is not 2, the selection frame is drawn as four bars arrowSize/4 thick. The
    // top and bottom bars are cellLayout[0] + arrowSize/2 wide, so they reach arrowSize/4 past
    // each side.
    if (hoverIndex != 2) {
      graphics.fillRect(selectedRowX + cellWidth * currentIndex - (arrowSize >> 2), originY - (arrowSize >> 2) - cellHeight * columnIndex, cellLayout[0] + (arrowSize >> 1), arrowSize >> 2);
      graphics.fillRect(selectedRowX + cellWidth * currentIndex - (arrowSize >> 2), originY + cellLayout[3] + cellLayout[5] + cellLayout[7] + cellLayout[9] - cellHeight * columnIndex, cellLayout[0] + (arrowSize >> 1), arrowSize >> 2);
      graphics.fillRect(selectedRowX + cellWidth * currentIndex - (arrowSize >> 2), originY - cellHeight * columnIndex, arrowSize >> 2, cellLayout[1]);
      graphics.fillRect(selectedRowX + cellWidth * currentIndex + cellLayout[0], originY - cellHeight * columnIndex, arrowSize >> 2, cellLayout[1]);
    }
    paintSlideBar(graphics);
    paintBottomBar(graphics);
    // Soft keys are skipped only when blinkState is 1 and the first cell of the last linkTable row
    // has flag B set.
    if (blinkState != 1 || !getDeviceFlagB(Device.linkTable[Device.linkTable.length - 1][0])) 
      Engine.drawSoftKeys(graphics, 3); 
  }
  
  /**
   * Draws two gradient tiles, the text window box and a lower band. Mode 15 then pages text with a
   * scroll bar, modes 4 and 22 scroll it automatically, and any other mode stops after the frame.
   */
  private static void drawScrollList(Graphics graphics) {    
    Device.drawTile(graphics, gradientD, 0, infoSizes[0], originX, originY, infoSizes[0], infoSizes[1], true);
    Device.drawTile(graphics, gradientE, 0, infoSizes[2], originX, originY + infoSizes[1], infoSizes[2], infoSizes[3], true);
    graphics.setColor(8289659);
    graphics.fillRect(originX, originY + infoSizes[1] + infoSizes[3] + infoSizes[5], infoSizes[6], infoSizes[7]);
    graphics.setColor(4868682);
    graphics.drawRect(originX + (infoSizes[6] - infoSizes[12] >> 1), originY + infoSizes[1] + infoSizes[3] + infoSizes[5] + (infoSizes[7] - infoSizes[13] >> 1), infoSizes[12], infoSizes[13]);
    graphics.setColor(11088421);
    graphics.fillRect(originX, originY + infoSizes[1] + infoSizes[3] + infoSizes[5] + infoSizes[7] + infoSizes[9], infoSizes[8], infoSizes[9]);

    if (mode == 15) {

      // This gives pageCount as contentSize divided by the window height, rounded up. For example,
      // with a 40-pixel window, 100 gives 3 pages and 80 gives 2.
      if (contentSize % infoSizes[13] != 0) {
        if (contentSize <= infoSizes[13]) pageCount = 1;
        else pageCount = (contentSize / infoSizes[13]) + 1;
      } else pageCount = contentSize / infoSizes[13];

      barWidth2 = (infoSizes[6] - infoSizes[12] >> 1) - 1;
      // Integer division can leave the thumb segments short of the track height. For example, a
      // track of 100 and 3 pages gives 33 each, covering 99; the block at the end fills that
      // remainder on the last page.
      barHeight2 = infoSizes[7] / pageCount;
      graphics.setColor(11088421);

      graphics.fillRect(originX + infoSizes[0] + infoSizes[11] + 1, originY + infoSizes[1] + infoSizes[3] + infoSizes[5] + barHeight2 * pageIndex, barWidth2, barHeight2);

      // The clip limits text to the inner window, and lines are shifted up by pageIndex window
      // heights, so only the current page shows.
      graphics.setClip(originX + (infoSizes[6] - infoSizes[12] >> 1), originY + infoSizes[1] + infoSizes[3] + infoSizes[5] + (infoSizes[7] - infoSizes[13] >> 1), infoSizes[12], infoSizes[13]);
      FontMgr.drawLines(2, graphics, listLines, originX + (infoSizes[0] >> 1), originY + infoSizes[1] + infoSizes[3] + infoSizes[5] + (infoSizes[7] - infoSizes[13] >> 1) - pageIndex * infoSizes[13], 17);
      // Resets the clip to the full 176 by 206 rectangle so later drawing is not cut off.
      graphics.setClip(0, 0, 176, 206);

      graphics.setColor(8289659);
      graphics.drawRect(originX + infoSizes[0] + infoSizes[11], originY + infoSizes[1] + infoSizes[3] + infoSizes[5], infoSizes[6] - infoSizes[12] >> 1, infoSizes[7]);

      if (pageIndex == pageCount - 1 && barHeight2 * pageCount < infoSizes[7]) {
        graphics.setColor(11088421);
        graphics.fillRect(originX + infoSizes[0] + infoSizes[11] + 1, originY + infoSizes[1] + infoSizes[3] + infoSizes[5] + barHeight2 * pageCount, barWidth2, infoSizes[7] - barHeight2 * pageCount);
      }
      return;
    }

    if (mode == 4) {
      graphics.setClip(originX + (infoSizes[6] - infoSizes[12] >> 1), originY + infoSizes[1] + infoSizes[3] + infoSizes[5] + (infoSizes[7] - infoSizes[13] >> 1) + 1, infoSizes[12], infoSizes[13] - 1);
      // In mode 4 the offset falls by cursorStep each paint. Once it drops below -(window height +
      // contentSize) the text has left the window, and it restarts at 5. For example, a 40-pixel
      // window and 200 pixels of content wrap below -240.
      maxCursorStep = maxCursorStep - cursorStep < -(infoSizes[13] + contentSize) ? 5 : maxCursorStep - cursorStep;
    } else if (mode != 22) 
      return;
    else {
      graphics.setClip(originX + (infoSizes[6] - infoSizes[12] >> 1), originY + infoSizes[1] + infoSizes[3] + infoSizes[5] + (infoSizes[7] - infoSizes[13] >> 1) + 1, infoSizes[12], infoSizes[13] - 1);
      // In mode 22 the step is always 1. When the content fits within the track, the offset is
      // pinned to -infoSizes[7], which cancels the added track height below and holds the text at
      // the track's top.
      maxCursorStep = maxCursorStep - 1 < -(infoSizes[13] + contentSize) ? 5 : maxCursorStep - 1;

      if (contentSize <= infoSizes[7]) 
        maxCursorStep = -infoSizes[7];
    }

    // The text's y is the bottom of the track plus maxCursorStep, so with a negative offset the
    // text rises into the clipped window from below.
    FontMgr.drawLines(2, graphics, listLines, originX + (infoSizes[0] >> 1), maxCursorStep + originY + infoSizes[1] + infoSizes[3] + infoSizes[5] + infoSizes[7], 17);
    graphics.setClip(0, 0, 176, 206);
  }
}
