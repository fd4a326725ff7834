/*
 * Menu paints three menu screens onto a J2ME Graphics context: a tabbed page, a title page with a
 * scrolling list, and an options page. Every painter starts with drawFrame and then places
 * rectangles from layout arrays. In those arrays an even index holds a width and the next odd
 * index holds a height, so each row's y is originY plus the sum of the odd entries above it. The
 * painters share static state (currentIndex, animStep, buttonHeight, hintState) that decides
 * arrows and highlights, and each ends by drawing the bottom bar and soft keys over the rest.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu {
    private static DeviceImage backImage;
    private static int[] titleIds;
    private static int mode;
    private static int focusRow;
    private static int totalWidth;
    private static int pageIndex2;
    private static int pageCount2;
    private static int closeImageState;
    private static int focusIndex2;
    private static DeviceImage[] arrowImages;
    private static int animStep;
    private static int currentIndex;
    private static int originX;
    private static int originY;
    private static int[] panelLayout2;
    private static int columnWidth;
    private static DeviceImage firstTabIcon;
    private static DeviceImage secondTabIcon;
    private static DeviceImage tabImage3;
    /**
     * Layout pairs for the tabbed page: index 2n is a width and 2n+1 a height, and vertical
     * offsets are running sums of the odd entries.
     */
    private static int[] pathPoints;
    private static int columnSpacing;
    private static int itemX;
    /**
     * Pair layout for the options page, where pair r = 3 + 2 * buttonHeight is the selectable row
     * for option buttonHeight.
     */
    private static int[] optionLayout;
    /**
     * A scratch string id reused for each option value, set to 80 when a flag is on and 81 when it
     * is off.
     */
    private static int bonusWeight;
    static int[] gradientH;
    static int[] bottomFrameData;
    static int[] gradientJ;
    static int[] gradientK;
    /**
     * Index of the highlighted option row; drawOptions shows arrows for it unless it equals
     * animStep - 1.
     */
    private static int buttonHeight;
    private static int hintState;

    /**
     * Draws the header tiles, up to three icon columns with labels, a highlight under the current
     * tab, and page arrows.
     */
    private static void drawTabbedPage(Graphics g) {
        drawFrame(g);
        Device.drawTile(g, gradientH, 0, pathPoints[0], itemX, originY, pathPoints[0], pathPoints[1], true);
        // The second tile starts at originY + pathPoints[1], directly below the first, so both
        // tiles share itemX.
        Device.drawTile(g, bottomFrameData, 0, pathPoints[2], itemX, originY + pathPoints[1], pathPoints[2], pathPoints[3], true);
        // The right arrow appears only when another tab follows; for example, with animStep 3 it
        // is hidden at currentIndex 2.
        if (currentIndex < animStep - 1) {
            arrowImages[0].draw(g, itemX + pathPoints[2] + 5, originY + pathPoints[1] + pathPoints[3] - arrowImages[1].regionHeight);
        }
        if (currentIndex > 0) {
            arrowImages[1].draw(g, itemX - arrowImages[1].regionWidth - 5, originY + pathPoints[1] + pathPoints[3] - arrowImages[1].regionHeight);
        }
        g.setColor(11088421);
        // The y coordinate sums every height through pathPoints[11] plus the icon height, which
        // places this bar below the column stack.
        g.fillRect(itemX, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + pathPoints[9] + pathPoints[11] + firstTabIcon.regionHeight, pathPoints[12], pathPoints[13]);
        // Each column draws, from top to bottom, a header rect of size pathPoints[6] by [7], the
        // icon with anchor 20 (Graphics.TOP|LEFT), and a label rect of size [8] by [9].
        if (firstTabIcon != null) {
            g.setColor(10788499);
            g.fillRect(originX, originY + pathPoints[1] + pathPoints[3] + pathPoints[5], pathPoints[6], pathPoints[7]);
            firstTabIcon.drawAnchored(g, originX, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7], 20);
            g.fillRect(originX, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + firstTabIcon.regionHeight, pathPoints[8], pathPoints[9]);
            // The label is lowered by one eighth of the label-rect height and raised 5 px; for
            // example, pathPoints[9] = 40 gives 5 - 5 = 0.
            int dy4 = (originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + firstTabIcon.regionHeight + (pathPoints[9] >> 3)) - 5;
            FontMgr.drawStringById(2, g, 68, originX + 2, dy4, pathPoints[0] - 4, 20);
        }
        if (secondTabIcon != null) {
            g.setColor(10788499);
            // The second column is offset by columnSpacing, and the label rect still uses
            // firstTabIcon's height so all columns line up.
            g.fillRect(originX + columnSpacing, originY + pathPoints[1] + pathPoints[3] + pathPoints[5], pathPoints[6], pathPoints[7]);
            secondTabIcon.drawAnchored(g, originX + columnSpacing, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7], 20);
            g.fillRect(originX + columnSpacing, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + firstTabIcon.regionHeight, pathPoints[8], pathPoints[9]);
            int dy5 = (originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + firstTabIcon.regionHeight + (pathPoints[9] >> 3)) - 5;
            FontMgr.drawStringById(2, g, 69, originX + columnSpacing + 2, dy5, pathPoints[0] - 4, 20);
        }
        if (tabImage3 != null) {
            g.setColor(10788499);
            // columnSpacing << 1 is twice the spacing, so the third column's x is originX + 2 *
            // columnSpacing.
            g.fillRect(originX + (columnSpacing << 1), originY + pathPoints[1] + pathPoints[3] + pathPoints[5], pathPoints[6], pathPoints[7]);
            tabImage3.drawAnchored(g, originX + (columnSpacing << 1), originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7], 20);
            g.fillRect(originX + (columnSpacing << 1), originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + firstTabIcon.regionHeight, pathPoints[8], pathPoints[9]);
            int dy6 = (originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + firstTabIcon.regionHeight + (pathPoints[9] >> 3)) - 5;
            FontMgr.drawStringById(2, g, 70, originX + (columnSpacing << 1) + 2, dy6, pathPoints[0] - 4, 20);
        }
        g.setColor(15663104);
        // The highlight x is originX + columnWidth * currentIndex; for example, columnWidth 60
        // with currentIndex 2 gives originX + 120.
        g.fillRect(originX + columnWidth * currentIndex, originY + panelLayout2[1] + panelLayout2[3] + panelLayout2[5], pathPoints[6], panelLayout2[7]);
        // 36 is the value of Graphics.BOTTOM|LEFT, so this number is passed at the bottom edge of
        // the column header rect.
        FontMgr.drawStringById(1, g, titleIds[19], originX + 2, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7], 36);
        FontMgr.drawStringById(1, g, titleIds[20], originX + 2 + columnSpacing, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7], 36);
        FontMgr.drawStringById(1, g, titleIds[21], originX + 2 + (columnSpacing << 1), originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7], 36);
        FontMgr.drawStringById(0, g, titleIds[8], itemX + 2, originY - 1, 20);
        // Selects the system face, plain style and small size (Font constants 0, 0, 8) for the
        // text that follows.
        g.setFont(Font.getFont(0, 0, 8));
        FontMgr.drawStringById(1, g, 47, itemX + 2, originY + 1 + pathPoints[1], 20);
        // The slide bar, bottom bar and soft keys are drawn last so that they sit on top of the
        // page.
        paintSlideBar(g);
        paintBottomBar(g);
        Engine.drawSoftKeys(g, 3);
    }

    private static void drawTitle(Graphics g) {
        drawFrame(g);
        drawScrollList(g);
        g.setColor(16777215);
        // Selects a proportional, bold, large font (Font constants 64, 1, 16) for the title.
        g.setFont(Font.getFont(64, 1, 16));
        FontMgr.drawStringById(0, g, titleIds[4], originX, originY, 20);
        paintBottomBar(g);
        Engine.drawSoftKeys(g, 1);
    }

    /**
     * Draws the option rows, the value text for each flag flanked by arrows, the highlight for row
     * buttonHeight, and the menu overlays.
     */
    private static void drawOptions(Graphics g) {
        drawFrame(g);
        Device.drawTile(g, gradientJ, 0, optionLayout[0], originX, originY, optionLayout[0], optionLayout[1], true);
        Device.drawTile(g, gradientK, 0, optionLayout[2], originX, originY + optionLayout[1], optionLayout[2], optionLayout[3], true);
        g.setColor(10788499);
        g.fillRect(originX, originY + optionLayout[1] + optionLayout[3] + optionLayout[5], optionLayout[6], optionLayout[7]);
        g.fillRect(originX, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9], optionLayout[10], optionLayout[11]);
        g.fillRect(originX, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13], optionLayout[14], optionLayout[15]);
        g.fillRect(originX, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7], optionLayout[8], optionLayout[9]);
        g.fillRect(originX, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9] + optionLayout[11], optionLayout[12], optionLayout[13]);
        g.fillRect(originX, (originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13]) + optionLayout[15], optionLayout[16], optionLayout[17]);
        g.fillRect(originX, (originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13] + optionLayout[15]) + optionLayout[17], optionLayout[18], optionLayout[19]);
        g.setColor(11088421);
        g.fillRect(originX, (originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13] + optionLayout[15] + optionLayout[17]) + optionLayout[19] + optionLayout[21], optionLayout[22], optionLayout[23]);
        g.setColor(15663104);
        int sumHeight = 0;
        int unusedCount = 0;
        int unusedOffset = 0;
        // sum the heights of all rows above the selected one
        for (int k = 0; k < 3 + (buttonHeight << 1); k++) {
            sumHeight += optionLayout[(k << 1) + 1];
        }
        int rowWidth = optionLayout[(3 + (buttonHeight << 1)) << 1];
        int rowHeight = optionLayout[((3 + (buttonHeight << 1)) << 1) + 1];
        g.fillRect(originX, originY + sumHeight, rowWidth, rowHeight);
        FontMgr.drawStringById(1, g, 77, originX + 5, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + (rowHeight >> 1), 6);
        FontMgr.drawStringById(1, g, 78, originX + 5, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9] + (rowHeight >> 1), 6);
        FontMgr.drawStringById(1, g, 79, originX + 5, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13] + (rowHeight >> 1), 6);
        FontMgr.drawStringById(1, g, 127, originX + 5, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13] + optionLayout[15] + optionLayout[17] + (rowHeight >> 1), 6);
        // The value column is centered 30 px left of the right edge of the header width
        // optionLayout[0].
        int dx3 = (originX + optionLayout[0]) - 30;
        int dy10 = originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + (rowHeight >> 1);
        bonusWeight = Engine.easyMode ? 80 : 81;
        FontMgr.drawStringById(1, g, bonusWeight, dx3, dy10, 3);
        // The arrows sit one full string width each side of a string centered on dx3 (anchors 10
        // and 6 are VCENTER with RIGHT or LEFT), which leaves a half-width gap on each side.
        arrowImages[4].drawAnchored(g, (dx3 + 0) - FontMgr.stringWidthById(1, bonusWeight), dy10, 10);
        arrowImages[5].drawAnchored(g, dx3 + FontMgr.stringWidthById(1, bonusWeight), dy10, 6);
        bonusWeight = Engine.musicOn ? 80 : 81;
        // Each following value row moves down by two pair heights, here optionLayout[7] + [9],
        // skipping the spacer pair between rows.
        FontMgr.drawStringById(1, g, bonusWeight, dx3, dy10 + optionLayout[7] + optionLayout[9], 3);
        arrowImages[4].drawAnchored(g, (dx3 + 0) - FontMgr.stringWidthById(1, bonusWeight), dy10 + optionLayout[7] + optionLayout[9], 10);
        arrowImages[5].drawAnchored(g, dx3 + FontMgr.stringWidthById(1, bonusWeight), dy10 + optionLayout[7] + optionLayout[9], 6);
        bonusWeight = GameWorld.hintsEnabled ? 80 : 81;
        FontMgr.drawStringById(1, g, bonusWeight, dx3, dy10 + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13], 3);
        arrowImages[4].drawAnchored(g, (dx3 + 0) - FontMgr.stringWidthById(1, bonusWeight), dy10 + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13], 10);
        arrowImages[5].drawAnchored(g, dx3 + FontMgr.stringWidthById(1, bonusWeight), dy10 + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13], 6);
        if (buttonHeight == 0) {
            bonusWeight = Engine.easyMode ? 80 : 81;
        } else if (buttonHeight == 1) {
            bonusWeight = Engine.musicOn ? 80 : 81;
        } else if (buttonHeight == 2) {
            bonusWeight = GameWorld.hintsEnabled ? 80 : 81;
        }
        // No highlight arrows are drawn on row animStep - 1; for example, with animStep 4 that is
        // row 3, which holds string 127.
        if (buttonHeight != animStep - 1) {
            arrowImages[2].drawAnchored(g, (dx3 + 0) - FontMgr.stringWidthById(1, bonusWeight), originY + sumHeight + (rowHeight >> 1), 10);
            arrowImages[3].drawAnchored(g, dx3 + FontMgr.stringWidthById(1, bonusWeight), originY + sumHeight + (rowHeight >> 1), 6);
        }
        FontMgr.drawStringById(0, g, titleIds[3], originX, originY, 20);
        paintSlideBar(g);
        paintMenuList(g);
        paintBottomBar(g);
        // Soft keys are drawn only while hintState is 0.
        if (hintState == 0) {
            Engine.drawSoftKeys(g, 3);
        }
    }

}
