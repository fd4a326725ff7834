/*
 * Holds the static state and drawing code for the game's menu screens. Each init*Screen method
 * scales a Device layout table to the screen, sets the content position and anchorX/anchorY, and
 * sums the scaled entries into width and height; some also build alpha-faded colour blocks with
 * createGradient. Two 20-slot int stacks, backStack and menuTrail, record menu navigation.
 * drawSlidePanel and drawConfirmPanel move their panels a step on every call, so they must be
 * called once per frame after startSlide or showConfirmPanel has set their state. releaseResources
 * marks the image-state fields dirty, drops every gradient and resets the state.
 */
import javax.microedition.lcdui.Graphics;

public class Menu {
    public static final int[] RESERVED_IDS = {33, 34, 35};
    /**
     * Index 0 is the grid's column count (one fewer unless fullColumns is set); index 15 is the
     * column count of the text screen.
     */
    private static int[] gridSizes = {7, 10, 3, 4, -1, -1, -1, 3, 3, -1, -1, -1, -1, -1, -1, 1, -1, -1, 1, 1, 1, 1};
    /**
     * Screens 200 and 300 use a fixed 20-pixel bottom bar at y 186, and screen 0 uses the soft-key
     * height. The confirm panel uses no bottom inset on any other screen.
     */
    private static int screen = 0;
    private static int activeCommand = 0;
    private static DeviceImage titleImage;
    private static DeviceImage backImage;
    private static int focusIndex;
    private static int cursorIndex;
    private static int[] baseColorInfo;
    private static int mode;
    private static int curLevel;
    /**
     * Written by every init*Screen method: the sum of the scaled even (horizontal) and odd
     * (vertical) entries of that screen's layout table.
     */
    private static int width;
    private static int height;
    private static int scrollStep;
    /**
     * The reset loops write 20 entries, so these arrays must hold at least 20 ints before any
     * reset method is called.
     */
    private static int[] backStack;
    private static int[] menuTrail;
    private static int backStackSize;
    private static int menuTrailSize;
    private static DeviceImage keyImage;
    private static DeviceImage closeImage;
    private static int closeImageState;
    private static int focusIndex2;
    private static DeviceImage tileImage;
    private static DeviceImage altTileImage;
    private static int hintState2;
    private static int arrowUpState;
    private static int arrowDownState;
    private static DeviceImage[] digitImages;
    private static DeviceImage[] buttonImages;
    private static DeviceImage[] barImages;
    private static int digitImagesState;
    private static int buttonImagesState;
    private static int barImagesState;
    private static int cursorX;
    private static int layoutMode;
    private static DeviceImage helpImage;
    private static int columnCount;
    private static int cellWidth;
    private static int highlightWidth;
    static int[] cellGradient;
    private static int detailOffset;
    private static int contentX;
    private static int contentY;
    /**
     * Reset by each init*Screen method to the position that screen's content starts at.
     */
    private static int anchorX;
    private static int anchorY;
    private static int gridScrollStep;
    private static int[] gridMetrics;
    private static int gridWidth;
    private static int gridRowHeight;
    private static int helpImageState;
    private static int itemFlagsB;
    private static int badgeImageState;
    private static int[] textMetrics;
    private static int textHeight;
    private static String[] textLines;
    private static int textScroll;
    private static int[] iconMetrics;
    /**
     * When the confirm panel finishes sliding away, a set flag starts a timed slide banner with
     * text offset 8 and is then cleared.
     */
    private static boolean hasPendingAction;
    private static int[] popupMetrics;
    private static int popupX;
    private static int popupY;
    private static int[] itemListMetrics;
    private static int itemListX;
    private static int itemListY;
    private static int itemListCount;
    private static int itemListSelection;
    private static int[] itemListEntries;
    private static int[] visibleItemEntries;
    private static int itemListState;
    private static int[] detailMetrics;
    private static int detailX;
    private static int detailY;
    private static int detailSelection;
    /**
     * Chooses between the full gridSizes[0] columns and one fewer.
     */
    private static boolean fullColumns;
    static int[] gridHeaderGradient;
    static int[] gridBodyGradient;
    private static int savedContentX;
    private static int savedContentY;
    static int[] textHeaderGradient;
    static int[] textBodyGradient;
    private static DeviceImage iconImage;
    static int[] detailHeaderGradient;
    static int[] detailBodyGradient;
    static int[] listHeaderGradient;
    static int[] listBodyGradient;
    static int[] iconHeaderGradient;
    static int[] iconBodyGradient;
    static int[] popupGradient;
    private static int slideTextX;
    private static int slideScroll;
    private static int slideDefaultHeight;
    private static int slideHeight;
    private static int hoverIndex;
    private static int hintState;
    /**
     * Copied from blinkState by startSlide; while it is nonzero the slide panel first drops to its
     * hidden position.
     */
    private static int flashTicks;
    private static int blinkState;
    /**
     * Frame countdown for timed banners; startSlide sets it to 80, so a banner stays up about 81
     * frames before it slides away.
     */
    private static int actionPending;
    private static int panelOffset;
    private static int[] menuOrder;
    private static int listHeight;
    private static int listTopY;
    private static int gapSize;
    private static int buttonMask;
    private static int listIndex;
    private static int[] listLabels;
    private static int baseStep;

    /**
     * Sets up the item list. It requires a non-empty itemListEntries, because the row-height
     * division below would otherwise throw ArithmeticException.
     */
    static void initItemListScreen() {
        itemListState = 1;
        itemListMetrics = new int[Device.itemListLayout.length];
        // visibleItemEntries is made to refer to the same array as itemListEntries, not a copy.
        itemListCount = (visibleItemEntries = itemListEntries).length;
        // scale the 240x320 layout to the 176x206 screen
        for (int i = 0; i < Device.itemListLayout.length; i++) {
            // Odd indices are heights: 100 becomes 100*206/320 = 64. Even indices are widths: 100
            // becomes 100*176/240 = 73.
            if (i % 2 != 0) {
                itemListMetrics[i] = Device.itemListLayout[i] * 206 / 320;
            } else {
                itemListMetrics[i] = Device.itemListLayout[i] * 176 / 240;
            }
        }
        // Splits entry 5 evenly among the rows. For example, 120 with 4 entries gives 30, so entry
        // 11 is raised to at least 30.
        int rowHeight = (itemListMetrics[5] - 0 * itemListCount) / itemListCount;
        itemListMetrics[11] = Math.max(itemListMetrics[11], rowHeight);
        itemListX = 22;
        itemListY = 56;
        anchorX = detailX;
        anchorY = detailY;
        width = 0;
        height = 0;
        // Even entries add to width and odd entries add to height. The same summing is repeated in
        // every init method.
        for (int i1 = 0; i1 < itemListMetrics.length; i1++) {
            if (i1 % 2 == 0) {
                width += itemListMetrics[i1];
            } else {
                height += itemListMetrics[i1];
            }
        }
        itemListSelection = 0;
    }

    /**
     * Scales the detail layout, places the detail view at (3, 69) and resets its selection and
     * offset to zero.
     */
    static void initDetailScreen() {
        detailMetrics = new int[Device.detailLayout.length];
        for (int i = 0; i < Device.detailLayout.length; i++) {
            if (i % 2 != 0) {
                detailMetrics[i] = Device.detailLayout[i] * 206 / 320;
            } else {
                detailMetrics[i] = Device.detailLayout[i] * 176 / 240;
            }
        }
        detailX = 3;
        detailY = 69;
        anchorX = detailX;
        anchorY = detailY;
        width = 0;
        height = 0;
        for (int i = 0; i < detailMetrics.length; i++) {
            if (i % 2 == 0) {
                width += detailMetrics[i];
            } else {
                height += detailMetrics[i];
            }
        }
        detailSelection = 0;
        detailOffset = 0;
    }

    /**
     * Lays out the grid screen so that columnCount equal cells plus the gaps between them fill the
     * scaled width, then derives a horizontal scroll step from the overflow.
     */
    private static void initGridScreen() {
        contentX = 17;
        contentY = 43;
        // Only at level 1 is this position also kept in savedContentX/savedContentY.
        if (Menu.curLevel == 1) {
            savedContentX = 17;
            savedContentY = 43;
        }
        anchorX = 17;
        anchorY = 43;
        gridMetrics = new int[Device.gridLayout.length];
        for (int i = 0; i < Device.gridLayout.length; i++) {
            if (i % 2 != 0) {
                // Unlike the other screens, the grid scales to a 220x208 area rather than 176x206.
                gridMetrics[i] = Device.gridLayout[i] * 208 / 320;
            } else {
                gridMetrics[i] = Device.gridLayout[i] * 220 / 240;
            }
        }
        columnCount = fullColumns ? gridSizes[0] : gridSizes[0] - 1;
        // Each gap is entry 7 minus one. For example, width 200, entry 7 = 4 and 7 columns give
        // (200 - 6*3)/7 = 26; gridWidth is then 7*26 + 18 = 200.
        highlightWidth = cellWidth = (gridMetrics[0] - (columnCount - 1) * (gridMetrics[7] - 1)) / columnCount;
        gridWidth = columnCount * cellWidth + (columnCount - 1) * (gridMetrics[7] - 1);
        gridRowHeight = gridMetrics[3];
        // Every even entry is overwritten with gridWidth, so the header and body gradients below
        // and the width sum all use the rounded grid width.
        for (int i = 0; i < Device.gridLayout.length; i++) {
            if (i % 2 == 0) {
                gridMetrics[i] = gridWidth;
            }
        }
        // The overflow past the 176-pixel screen, margins included, is spread over the column
        // moves. With gridWidth 200 and contentX 17: (200 + 34 - 176)/6 = 9. columnCount must stay
        // above 1 here.
        scrollStep = gridScrollStep = (gridWidth + (contentX << 1) - 176) / (columnCount - 1);
        // The cell highlight fades out across one cell width, while the header and body fade in
        // across the whole grid.
        cellGradient = createGradient(highlightWidth, gridMetrics[9], 11927553, 1);
        gridHeaderGradient = createGradient(gridMetrics[0], gridMetrics[1], 10788499, 0);
        gridBodyGradient = createGradient(gridMetrics[2], gridMetrics[3], 11088421, 0);
        width = 0;
        height = 0;
        for (int i = 0; i < gridMetrics.length; i++) {
            if (i % 2 == 0) {
                width += gridMetrics[i];
            } else {
                height += gridMetrics[i];
            }
        }
    }

    /**
     * Scales the text layout and builds its header and body fades. For modes 15, 4 and 22 it also
     * wraps that mode's text into textLines and measures textHeight.
     */
    private static void initTextScreen() {
        textMetrics = new int[Device.textLayout.length];
        for (int i = 0; i < Device.textLayout.length; i++) {
            if (i % 2 != 0) {
                textMetrics[i] = Device.textLayout[i] * 206 / 320;
            } else {
                textMetrics[i] = Device.textLayout[i] * 176 / 240;
            }
        }
        textHeaderGradient = createGradient(textMetrics[0], textMetrics[1], 10788499, 0);
        textBodyGradient = createGradient(textMetrics[2], textMetrics[3], 11088421, 1);
        // gridSizes[15] is 1, so the text screen has a single column.
        columnCount = gridSizes[15];
        contentX = 22;
        contentY = 38;
        anchorX = contentX;
        anchorY = contentY;
        width = 0;
        height = 0;
        for (int i = 0; i < textMetrics.length; i++) {
            if (i % 2 == 0) {
                width += textMetrics[i];
            } else {
                height += textMetrics[i];
            }
        }
        textScroll = 0;
        // The wrap width is layout entry 6 minus 20 pixels of margin. Any other mode leaves
        // textLines and textHeight as they were before.
        if (mode == 15) {
            textHeight = FontMgr.getTextHeight(2, 84, textMetrics[6] - 20);
            textLines = Engine.wrapText(Engine.texts[84], textMetrics[6] - 20, 2);
            return;
        }
        if (mode == 4) {
            // Inserts the MIDlet-Version application property into text 86.
            String s = Engine.formatText(86, Engine.getAppProperty("MIDlet-Version"));
            textHeight = FontMgr.getTextHeight(2, s, textMetrics[6] - 20);
            textLines = Engine.wrapText(s, textMetrics[6] - 20, 2);
            return;
        }
        if (mode == 22) {
            String s = Engine.formatText(129, Engine.getAppProperty("ms-upSellUrl"));
            textHeight = FontMgr.getTextHeight(2, s, textMetrics[6] - 20);
            textLines = Engine.wrapText(s, textMetrics[6] - 20, 2);
        }
    }

    /**
     * Loads the back and icon images only on the first call, then scales the icon layout and
     * places content at (13, 39).
     */
    public static void initIconScreen() {
        if (backImage == null) {
            backImage = new DeviceImage(65568);
            // cursorIndex is set to 4 only when backImage is first created, not on later calls.
            cursorIndex = 4;
        }
        if (iconImage == null) {
            iconImage = new DeviceImage(65577);
        }
        iconMetrics = new int[Device.iconLayout.length];
        for (int i = 0; i < Device.iconLayout.length; i++) {
            if (i % 2 != 0) {
                iconMetrics[i] = Device.iconLayout[i] * 206 / 320;
            } else {
                iconMetrics[i] = Device.iconLayout[i] * 176 / 240;
            }
        }
        // The icon screen sets columnCount to 0, so the grid's scroll-step formula cannot be
        // reused with this value.
        columnCount = 0;
        contentX = 13;
        contentY = 39;
        anchorX = contentX;
        anchorY = contentY;
        width = 0;
        height = 0;
        for (int i = 0; i < iconMetrics.length; i++) {
            if (i % 2 == 0) {
                width += iconMetrics[i];
            } else {
                height += iconMetrics[i];
            }
        }
    }

    /**
     * Scales the popup layout, builds the popup header fade and places the popup at (22, 57).
     */
    private static void initPopupScreen() {
        popupMetrics = new int[Device.popupLayout.length];
        for (int i = 0; i < Device.popupLayout.length; i++) {
            if (i % 2 != 0) {
                popupMetrics[i] = Device.popupLayout[i] * 206 / 320;
            } else {
                popupMetrics[i] = Device.popupLayout[i] * 176 / 240;
            }
        }
        popupGradient = createGradient(popupMetrics[0], popupMetrics[1], 10788499, 0);
        popupX = 22;
        popupY = 57;
        anchorX = 22;
        anchorY = 57;
        width = 0;
        height = 0;
        for (int i = 0; i < popupMetrics.length; i++) {
            if (i % 2 == 0) {
                width += popupMetrics[i];
            } else {
                height += popupMetrics[i];
            }
        }
    }

    // Builds an ARGB pixel block whose alpha fades across each row (direction 0: in, 1: out).
    private static int[] createGradient(int width, int height, int color, int direction) {
        // Alpha is (column*255/width) in the top byte, so every row repeats the same ramp. With
        // width 4, direction 0 gives alpha 0, 63, 127, 191.
        int[] pixels = new int[width * height];
        if (direction == 0) {
            for (int index = 0; index < width * height; index++) {
                pixels[index] = (index % width * 255 / width << 24) + 30 + color;
            }
        } else if (direction == 1) {
            for (int index = 0; index < width * height; index++) {
                pixels[index] = (255 - index % width * 255 / width << 24) + 30 + color;
            }
        }
        // Any other direction returns an all-zero array. A width or height of 0 returns an empty
        // array.
        return pixels;
    }

    /**
     * Clears all 20 trail slots and zeroes both the trail and back-stack counts.
     */
    private static void resetMenuTrail() {
        for (int i = 0; i < 20; i++) {
            menuTrail[i] = -1;
        }
        backStackSize = 0;
        menuTrailSize = 0;
    }

    private static void resetBackStack() {
        for (int i = 0; i < 20; i++) {
            backStack[i] = -1;
        }
        backStackSize = 0;
    }

    /**
     * The check allows at most 19 stored values; further pushes are silently dropped.
     */
    private static void pushMenuTrail(int value) {
        if (menuTrailSize + 1 < 20) {
            menuTrail[menuTrailSize] = value;
            menuTrailSize++;
        }
    }

    /**
     * Requires at least one pushed value; with an empty trail the index is -1 and the array access
     * throws.
     */
    private static int peekMenuTrail() {
        int last = menuTrailSize - 1;
        return menuTrail[last];
    }

    /**
     * Same 19-value limit as the menu trail; extra values are dropped.
     */
    private static void pushBackStack(int value) {
        if (backStackSize + 1 < 20) {
            backStack[backStackSize] = value;
            backStackSize++;
        }
    }

    /**
     * Returns -1 when the stack is empty and clears the freed slot, so unused slots always read
     * -1.
     */
    private static int popBackStack() {
        int value = -1;
        if (backStackSize > 0) {
            backStackSize--;
            value = backStack[backStackSize];
            backStack[backStackSize] = -1;
        }
        return value;
    }

    /**
     * Draws count copies of the chosen tile side by side, starting 14 pixels right of x. Any type
     * other than 0 or 1 draws nothing.
     */
    private static void drawTileRow(Graphics graphics, int type, int count, int x, int y) {
        x += 14;
        for (int i = 0; i < count; i++) {
            if (type == 0) {
                tileImage.draw(graphics, x + tileImage.width * i, y);
            } else if (type == 1) {
                altTileImage.draw(graphics, x + altTileImage.width * i, y);
            }
        }
    }

    private static boolean isDeviceFlagSet(int index) {
        int unused = 0;
        boolean flag;
        return flag = Device.deviceFlags[index];
    }

    public static boolean getDeviceFlagB(int index) {
        int unused = 0;
        boolean flag;
        return flag = Device.deviceFlagsB[index];
    }

    public static void clearDeviceFlag(int index, boolean value) {
        Device.deviceFlags[index] = false;
    }

    /**
     * Lowers GameWorld.flaggedCount by one on each call, clamped so it never goes below zero.
     */
    public static void clearDeviceFlagB(int index, boolean value) {
        Device.deviceFlagsB[index] = false;
        GameWorld.flaggedCount = --GameWorld.flaggedCount < 0 ? 0 : GameWorld.flaggedCount;
    }

    public static void setDeviceFlagC(int index, boolean value) {
        Device.deviceFlagsC[index] = value;
    }

    /**
     * Paints the bottom bar in the menu colour, using the same screen-specific height rule as the
     * confirm panel.
     */
    private static void drawSoftKeyBar(Graphics graphics) {
        graphics.setColor(10788499);
        if (screen != 200 && screen != 300) {
            graphics.fillRect(0, 206 - Engine.getSoftKeyHeight(), 176, Engine.getSoftKeyHeight());
            return;
        }
        graphics.fillRect(0, 186, 176, 20);
    }

    /**
     * Advances the slide panel one step and draws it. The resting "down" position is 206 minus the
     * soft-key height (hidden), and "up" is that position minus slideHeight.
     */
    private static void drawSlidePanel(Graphics graphics) {
        if (hintState != 0) {
            if (flashTicks != 0) {
                // Drops by one eighth of slideHeight per frame until it is clamped at the hidden
                // position, then ends the drop and resets the text x to 5.
                if ((slideScroll = slideScroll + slideHeight / 8 > 206 - Engine.getSoftKeyHeight() ? 206 - Engine.getSoftKeyHeight() : slideScroll + slideHeight / 8) == 206 - Engine.getSoftKeyHeight()) {
                    flashTicks = 0;
                    slideTextX = 5;
                }
            } else {
                // Bit 1 raises the panel. With slideHeight 40 and a 20-pixel soft-key bar it moves
                // 5 pixels per frame from 186 to 146, taking 8 frames.
                if ((hintState & 1) != 0) {
                    slideScroll = slideScroll - slideHeight / 8 < 206 - Engine.getSoftKeyHeight() - slideHeight ? 206 - Engine.getSoftKeyHeight() - slideHeight : slideScroll - slideHeight / 8;
                } else if ((hintState & 2) != 0) {
                    // Bit 2 lowers the panel at twice that speed, 10 pixels per frame in the same
                    // example, and clears the panel state once it is hidden.
                    if ((slideScroll = slideScroll + (slideHeight / 8 << 1) > 206 - Engine.getSoftKeyHeight() ? 206 - Engine.getSoftKeyHeight() : slideScroll + (slideHeight / 8 << 1))
                            == 206 - Engine.getSoftKeyHeight()) {
                        // Modes 19 to 21 also reset blinkState and panelOffset; other modes only
                        // clear hintState and hoverIndex.
                        if (mode != 19 && mode != 20 && mode != 21) {
                            hintState = 0;
                            hoverIndex = 0;
                        } else {
                            resetSlideState();
                        }
                    }
                    // These mode checks run on every frame while bit 2 is set, not only when the
                    // panel reaches the bottom.
                    if (mode == 1 && blinkState == 1) {
                        if (getDeviceFlagB(Device.linkTable[Device.linkTable.length - 1][0])) {
                            if (!Demo.isDemoEnabled()) {
                                startSlide(0, 1, 1, 0);
                            }
                        } else {
                            resetSlideState();
                        }
                    } else if (mode == 7) {
                        startSlide(0, 1, 1, 5);
                    } else if (mode == 3 && blinkState == 1) {
                        resetSlideState();
                    }
                }
                // scroll the ticker text and wrap it around once it has left the screen
                if ((hoverIndex & 1) != 0 && slideScroll == 206 - Engine.getSoftKeyHeight() - slideHeight && (slideTextX -= 3) < -FontMgr.stringWidth(1, menuOrder[panelOffset])) {
                    slideTextX = 176;
                }
                // Counts down only while the panel is not dropping; when the count passes zero the
                // banner slides away, keeping the same text.
                if (blinkState == 1 && --actionPending < 0) {
                    startSlide(1, 2, 2, panelOffset);
                }
            }
            // Fills the panel area each frame, so the text is drawn over a cleared strip.
            graphics.setColor(8289659);
            graphics.fillRect(0, slideScroll, 176, slideHeight);
            // Graphics anchor 6 is VCENTER|LEFT and anchor 20 is TOP|LEFT, so hoverIndex bit 2
            // centres the text vertically while bit 1 draws the top-aligned ticker.
            if ((hoverIndex & 2) != 0) {
                FontMgr.drawStringById(1, graphics, menuOrder[panelOffset], slideTextX, slideScroll + slideHeight / 2, 176 - (slideTextX << 1), 6);
                return;
            }
            if ((hoverIndex & 1) != 0) {
                FontMgr.drawStringById(1, graphics, menuOrder[panelOffset], slideTextX, slideScroll + 1, 20);
            }
        }
    }

    /**
     * blinkState 1 with hintState 1 sets up a timed 40-pixel banner. blinkState 0 with hintState 1
     * sets up a ticker that enters from the right edge at the default height. Other combinations
     * keep the previous sizes.
     */
    public static void startSlide(int blinkState, int hintState, int hoverIndex, int panelOffset) {
        Menu.blinkState = blinkState;
        if (blinkState == 1 && hintState == 1) {
            actionPending = 80;
            slideHeight = 40;
            slideTextX = 5;
        } else if (Menu.blinkState == 0 && hintState == 1) {
            actionPending = 0;
            slideTextX = 176;
            slideHeight = slideDefaultHeight;
        }
        // A nonzero value makes drawSlidePanel first move the panel to the hidden position before
        // it rises.
        flashTicks = Menu.blinkState;
        Menu.hintState = hintState;
        Menu.hoverIndex = hoverIndex;
        Menu.panelOffset = panelOffset;
    }

    /**
     * Slides the two-option confirm panel a quarter of its height per frame, then draws the title
     * from listLabels, a separator line, the highlight and texts 109 and 110.
     */
    private static void drawConfirmPanel(Graphics graphics) {
        if (buttonMask != 0) {
            int bottomInset = 0;
            // Only screens 200/300 and screen 0 reserve a bottom inset; on other screens the panel
            // rests at the screen's bottom edge.
            if (screen != 200 && screen != 300) {
                if (screen == 0) {
                    bottomInset = Engine.getSoftKeyHeight();
                }
            } else {
                bottomInset = 20;
            }
            if ((buttonMask & 1) != 0) {
                listTopY = listTopY - listHeight / 4 < 206 - bottomInset - listHeight ? 206 - bottomInset - listHeight : listTopY - listHeight / 4;
            } else if ((buttonMask & 2) != 0 && (listTopY = listTopY + listHeight / 4 > 206 - bottomInset ? 206 - bottomInset : listTopY + listHeight / 4) == 206 - bottomInset) {
                buttonMask = 0;
                if (hasPendingAction) {
                    hasPendingAction = false;
                    startSlide(1, 1, 2, 8);
                }
            }
            graphics.setColor(8289659);
            graphics.fillRect(0, listTopY, 176, listHeight);
            FontMgr.drawStringById(1, graphics, listLabels[listIndex], gapSize, listTopY + 2, 20);
            graphics.setColor(0);
            graphics.drawLine(gapSize, listTopY + FontMgr.lineHeight[1] + 2 + 2, 165, listTopY + FontMgr.lineHeight[1] + 2 + 2);
            graphics.setColor(15663104);
            // The highlight sits on row layoutMode (0 or 1), each row baseStep pixels tall,
            // starting two line heights below the panel top.
            graphics.fillRect(gapSize + FontMgr.lineHeight[1] - 2, listTopY + (FontMgr.lineHeight[1] << 1) + baseStep * layoutMode, 44, baseStep);
            FontMgr.drawStringById(1, graphics, 109, gapSize + FontMgr.lineHeight[1], listTopY + (FontMgr.lineHeight[1] << 1), 20);
            FontMgr.drawStringById(1, graphics, 110, gapSize + FontMgr.lineHeight[1], listTopY + (FontMgr.lineHeight[1] << 1) + baseStep, 20);
        }
    }

    /**
     * With bit 1 set, places the panel just below the visible area so that drawConfirmPanel raises
     * it, and preselects the second option.
     */
    private static void showConfirmPanel(int buttonMask, int listIndex) {
        Menu.buttonMask = buttonMask;
        Menu.listIndex = listIndex;
        if ((Menu.buttonMask & 1) != 0) {
            if (screen != 200 && screen != 300) {
                if (screen == 0) {
                    listTopY = 206 - Engine.getSoftKeyHeight();
                }
            } else {
                listTopY = 186;
            }
            layoutMode = 1;
        }
    }

    /**
     * Sets listIndex to -1, so showConfirmPanel must supply a valid index before the panel is
     * drawn again.
     */
    private static void resetConfirmPanel() {
        buttonMask = 0;
        listIndex = -1;
        listTopY = 186;
    }

    /**
     * Clears every slide-panel field; panelOffset -1 marks no text selected.
     */
    private static void resetSlideState() {
        blinkState = 0;
        flashTicks = 0;
        hintState = 0;
        hoverIndex = 0;
        panelOffset = -1;
    }

    private static void releaseResources() {
        // The dirty bits are set before initState runs and before the resources are released.
        orDirtyFlags(2);
        helpImage = null;
        listBodyGradient = null;
        gridBodyGradient = null;
        iconBodyGradient = null;
        detailBodyGradient = null;
        textBodyGradient = null;
        listHeaderGradient = null;
        gridHeaderGradient = null;
        iconHeaderGradient = null;
        detailHeaderGradient = null;
        popupGradient = null;
        textHeaderGradient = null;
        cellGradient = null;
        initState();
        Engine.resources.release();
    }

    /**
     * ORs the given bits into each image and state field, leaving any bits already set in place.
     */
    private static void orDirtyFlags(int flags) {
        focusIndex |= flags;
        cursorIndex |= flags;
        hintState2 |= flags;
        arrowUpState |= flags;
        arrowDownState |= flags;
        closeImageState |= flags;
        focusIndex2 |= flags;
        digitImagesState |= flags;
        buttonImagesState |= flags;
        barImagesState |= flags;
        cursorX |= flags;
        helpImageState |= flags;
        itemFlagsB |= flags;
        badgeImageState |= flags;
    }
}
