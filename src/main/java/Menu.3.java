/**
 * Menu keeps all of its state in static fields and moves between numbered screens and numbered
 * pages (modes). setScreen records the screen being left and, depending on the new screen, clears
 * keys, rewinds animation or reloads images. setPage stores the old mode in focusRow and builds
 * the new mode's layout by scaling a Device command table. It calls layoutTransition only when the
 * mode actually changed. layoutTransition either measures a slide between the old and new page
 * slots, storing direction bits and per-axis distances, or resets the page origin and restores the
 * saved cursor index from navStack. Fields written by setPage, such as columnWidth2, cellWidth and
 * cellHeight, must be set before layoutTransition reads them.
 */
public class Menu {
    public static final int[] ITEM_CODES = {33, 34, 35};
    private static int screen = 0;
    private static int activeCommand = 0;
    private static int menuTimer;
    private static int menuTicks;

    private static int mode;
    private static int focusRow;

    private static int totalWidth;
    private static int totalHeight;

    private static boolean inSubMenu;
    private static int columnWidth2;
    /**
     * Stack of saved cursor indices, with pageCount2 as its depth; each popped slot is set back to
     * -1.
     */
    private static int[] navStack;
    private static int pageIndex2;
    private static int pageCount2;

    private static DeviceImage[] tabImages;
    private static DeviceImage[] badgeImages2;
    public static boolean pendingReset;
    private static DeviceImage logoImage;

    private static int deltaX;
    private static int deltaY;

    /**
     * Bit set built by layoutTransition: 4 when deltaX is positive, 8 when it is negative, 2 when
     * deltaY is negative and 1 when it is positive.
     */
    private static int moveDirections;

    private static int holdTicks;
    private static int repeatTicks;
    private static int dialogX;
    private static int dialogY;

    private static int animStart;

    static int[] cellCounts;

    private static int currentIndex;
    private static int originX;
    private static int originY;
    private static int targetX;
    private static int anchorY;
    private static int scrollOffset;
    private static int[] panelLayout2;
    private static int paddingA;
    private static int columnWidth;
    private static DeviceImage firstTabIcon;
    private static int mapViewX;
    private static int mapViewY;
    private static int maxCursorStep;
    private static int pageIndex;
    private static int[] bonusCounts;
    private static int offsetA;
    private static int columnGap;
    private static int menuIndex;
    private static int shopViewY;
    private static int[] pathPoints;
    private static int inset;
    private static int columnSpacing;
    private static int itemX;
    private static int heightValue;
    private static int[] optionLayout;
    private static int[] cellLayout;
    private static int arrowSize;
    private static int cellWidth;
    private static int cellHeight;
    private static int columnIndex;
    private static int animFrame;
    static int[] panelHeaderFrame;
    static int[] panelBodyFrame;
    static int[] gradientF;
    static int[] bottomBorderTiles;
    private static int detailField;
    static int[] gradientH;
    static int[] bottomFrameData;
    static int[] gradientJ;
    static int[] gradientK;
    private static int buttonHeight;
    private static int blinkCounter;
    private static int hintState;
    private static int blinkState;
    private static int actionPending;

    /**
     * Always sets Engine.state to 10 and keeps the screen being left in activeCommand. Returning
     * to screen 0 from another screen marks dirty flag 1, reloads images and issues sound command
     * 3. Setting screen 0 while already on screen 0 does none of this, because activeCommand is
     * then 0.
     */
    public static void setScreen(int screen) {
        Engine.state = 10;
        activeCommand = Menu.screen;
        Menu.screen = screen;
        if (screen == 200) {
            Engine.clearKeys();
        } else if (Menu.screen == 400 || Menu.screen == 300) {
            animFrame = 0;
            Engine.clearKeys();
        } else if (Menu.screen == 0 && activeCommand != 0) {
            orDirtyFlags(1);
            loadImages();
            Device.soundCommandWithValue(3, 0);
        }
    }

    /**
     * The previous mode goes into focusRow before mode changes, so each branch can test where the
     * menu came from. For example, entering mode 0 from mode 1 starts a slide unless demo mode is
     * on.
     */
    private static void setPage(int page) {
        Menu.focusRow = Menu.mode;
        Menu.mode = page;
        if (Menu.mode == 0) {
            layoutGrid();
            if (Menu.focusRow == 1 && !Demo.isDemoEnabled()) {
                startSlide(0, 2, 1, 0);
            }
            // Scrolls so the current column is in view: with columnWidth2 of 40 and currentIndex
            // 2, the x target is 80.
            updateScrollPosition(columnWidth2 * currentIndex, 0);
        } else if (Menu.mode == 1) {
            // Scale the reference layout (240x320) to the menu area
            cellLayout = new int[Device.commandsV.length];
            for (int i = 0; i < Device.commandsV.length; i++) {
                if (i % 2 != 0) {
                    // Odd entries are heights and even entries are widths, so a height of 320
                    // becomes 260 and a width of 240 becomes 255.
                    cellLayout[i] = Device.commandsV[i] * 260 / 320;
                } else {
                    cellLayout[i] = Device.commandsV[i] * 255 / 240;
                }
            }

            // If the image cannot be created, the exception is swallowed and logoImage keeps its
            // previous value.
            try {
                logoImage = new DeviceImage("mask.png");
            } catch (Exception ignored) {
            }
            arrowSize = 19;
            // Rounds arrowSize down to a multiple of 4, so 19 becomes 16.
            if ((arrowSize % 4) != 0) {
                arrowSize -= arrowSize % 4;
            }

            // Cells are spaced by the first scaled width and height plus the arrow margin, and
            // columnWidth2 takes the same horizontal step for scrolling.
            cellWidth = cellLayout[0] + arrowSize;
            cellHeight = cellLayout[1] + arrowSize;
            columnWidth2 = cellWidth;
            // Centres the first cell in a 176-pixel-wide area: a scaled width of 100 gives (176 -
            // 100) >> 1 = 38.
            originX = (176 - cellLayout[0]) >> 1;
            originY = 57;
            targetX = originX;
            anchorY = originY;
            totalWidth = 0;
            totalHeight = 0;
            // totalWidth sums the even-index entries and totalHeight sums the odd-index entries of
            // the scaled table.
            for (int i = 0; i < cellLayout.length; i++) {
                if (i % 2 == 0) {
                    totalWidth += cellLayout[i];
                } else {
                    totalHeight += cellLayout[i];
                }
            }
            currentIndex = 0;
            columnIndex = 0;

            // pendingReset triggers one slide and is then cleared, so entering mode 1 again does
            // not repeat it.
            if (pendingReset) {
                startSlide(1, 1, 2, 4);
                pendingReset = false;
            }
        } else if (Menu.mode == 2) {
            panelLayout2 = new int[Device.commandsM.length];
            for (int i = 0; i < Device.commandsM.length; i++) {
                if (i % 2 != 0) {
                    // Same scaling as mode 1, but to a 176x206 area: a width of 120 becomes 88 and
                    // a height of 160 becomes 103.
                    panelLayout2[i] = Device.commandsM[i] * 206 / 320;
                } else {
                    panelLayout2[i] = Device.commandsM[i] * 176 / 240;
                }
            }
            paddingA = 8;
            // Header and body frames use the first and second width/height pairs of the scaled
            // table.
            panelHeaderFrame = createGradient(panelLayout2[0], panelLayout2[1], 10788499, 0);
            panelBodyFrame = createGradient(panelLayout2[2], panelLayout2[3], 11088421, 1);
            mapViewX = 24;
            mapViewY = 32;
            paddingA = 8;
            // firstTabIcon must already be loaded here, because its regionWidth plus padding sets
            // the column step used for scrolling.
            columnWidth2 = columnWidth = firstTabIcon.regionWidth + paddingA;
            targetX = mapViewX;
            anchorY = mapViewY;
            totalWidth = 0;
            totalHeight = 0;
            int i = 0;
            while (i < panelLayout2.length) {
                if ((i % 2) == 0) {
                    totalWidth += panelLayout2[i];
                } else {
                    totalHeight += panelLayout2[i];
                }
                i++;
            }
            if (Menu.focusRow == 7) {
                startSlide(0, 2, 1, 5);
            }
        } else if (Menu.mode == 15) {
            layoutInfoPanel();
        } else if (Menu.mode == 7) {
            bonusCounts = new int[Device.commandsP.length];
            for (int poitsArr = 0; poitsArr < Device.commandsP.length; poitsArr++) {
                if (poitsArr % 2 != 0) {
                    bonusCounts[poitsArr] = Device.commandsP[poitsArr] * 206 / 320;
                } else {
                    bonusCounts[poitsArr] = Device.commandsP[poitsArr] * 176 / 240;
                }
            }

            gradientF = createGradient(bonusCounts[0], bonusCounts[1], 10788499, 0);

            bottomBorderTiles = createGradient(bonusCounts[2], bonusCounts[3], 11088421, 1);
            menuIndex = 18;
            shopViewY = 32;
            offsetA = 9;
            // Mode 7 steps its columns by its first scaled width plus offsetA, not by an icon
            // width.
            columnWidth2 = columnGap = bonusCounts[0] + offsetA;
            targetX = menuIndex;
            anchorY = shopViewY;
            totalWidth = 0;
            totalHeight = 0;
            for (int i = 0; i < bonusCounts.length; i++) {
                if (i % 2 == 0) {
                    totalWidth += bonusCounts[i];
                } else {
                    totalHeight += bonusCounts[i];
                }
            }
            // Each entry into mode 7 resets detailField to 0.
            detailField = 0;
        } else if (Menu.mode == 8) {
            pathPoints = new int[Device.commandsQ.length];
            for (int i = 0; i < Device.commandsQ.length; i++) {
                if (i % 2 != 0) {
                    pathPoints[i] = Device.commandsQ[i] * 206 / 320;
                } else {
                    pathPoints[i] = Device.commandsQ[i] * 176 / 240;
                }
            }
            inset = 8;
            gradientH = createGradient(pathPoints[0], pathPoints[1], 10788499, 0);
            bottomFrameData = createGradient(pathPoints[2], pathPoints[3], 11088421, 1);
            itemX = 24;
            heightValue = 32;
            inset = 8;
            // Mode 8 also depends on firstTabIcon being loaded, as mode 2 does.
            columnWidth2 = columnSpacing = firstTabIcon.regionWidth + inset;
            targetX = itemX;
            anchorY = heightValue;
            totalWidth = 0;
            totalHeight = 0;
            for (int i = 0; i < pathPoints.length; i++) {
                if ((i % 2) == 0) {
                    totalWidth += pathPoints[i];
                } else {
                    totalHeight += pathPoints[i];
                }
            }
            // When coming back from page 19, 20 or 21 with blinkState and hintState both 1,
            // actionPending is cleared and the method returns early, so no transition starts for
            // this change.
            if ((Menu.focusRow == 19 || Menu.focusRow == 20 || Menu.focusRow == 21) && blinkState == 1 && hintState == 1) {
                actionPending = 0;
                return;
            }
        } else if (Menu.mode == 4) {
            layoutInfoPanel();
        } else if (Menu.mode == 22) {
            layoutInfoPanel();
        } else if (Menu.mode == 3) {
            optionLayout = new int[Device.commandsR.length];
            for (int i = 0; i < Device.commandsR.length; i++) {
                if (i % 2 != 0) {
                    optionLayout[i] = Device.commandsR[i] * 206 / 320;
                } else {
                    optionLayout[i] = Device.commandsR[i] * 176 / 240;
                }
            }
            gradientJ = createGradient(optionLayout[0], optionLayout[1], 10788499, 0);
            gradientK = createGradient(optionLayout[2], optionLayout[3], 11088421, 1);
            originX = 21;
            originY = 44;
            targetX = originX;
            anchorY = originY;
            totalWidth = 0;
            totalHeight = 0;
            for (int i = 0; i < optionLayout.length; i++) {
                if (i % 2 == 0) {
                    totalWidth += optionLayout[i];
                } else {
                    totalHeight += optionLayout[i];
                }
            }
            // Each entry into mode 3 resets buttonHeight to 0.
            buttonHeight = 0;
        } else if (Menu.mode == 19) {
            // Footer pages 19, 20 and 21 restart blinkCounter before laying out the footer.
            blinkCounter = 0;
            layoutFooter();
        } else if (Menu.mode == 20) {
            blinkCounter = 0;
            layoutFooter();
        } else if (Menu.mode == 21) {
            blinkCounter = 0;
            layoutFooter();
        }
        // Selecting the current mode again rebuilds its layout but starts no transition.
        if (Menu.focusRow != Menu.mode) {
            layoutTransition(true);
        }
    }

    /**
     * With animate true, measures the slide from the old page slot to the new one in slotValues,
     * whose entries are x,y pairs indexed by mode times 2. With animate false, resets the new
     * page's origin and cursor.
     */
    private static void layoutTransition(boolean animate) {
        moveDirections = 0;
        inSubMenu = animate;
        if (inSubMenu) {
            // When the navigation stack's top is reached, the popped index shifts the start by
            // that many columns: popping 2 with a columnWidth2 of 40 makes deltaX 80 smaller.
            if (pageIndex2 + 1 == pageCount2) {
                int v = popNav();
                deltaX = (slotValues[mode << 1]) - ((columnWidth2 * v)) - slotValues[Menu.focusRow << 1];
            } else {
                deltaX = slotValues[mode << 1] - slotValues[Menu.focusRow << 1];
            }
            // Leaving grid mode 1 also counts the selected row's centring offset and the selected
            // column: (row length minus first row length) times cellWidth, halved, plus cellWidth
            // times currentIndex.
            if (Menu.focusRow == 1) {
                deltaX = (slotValues[mode << 1]) - (slotValues[(Menu.focusRow << 1)] + ((Device.linkTable[columnIndex].length - Device.linkTable[0].length) * cellWidth >> 1) + cellWidth * currentIndex);
                deltaY = deltaY - columnIndex * cellHeight;
            }

            deltaY = slotValues[(mode << 1) + 1] - slotValues[((Menu.focusRow << 1) + 1)];
            // Per-step amounts are one tenth of the signed distance with the sign flipped, so a
            // deltaX of 50 gives -5.
            holdTicks = -deltaX / 10;
            repeatTicks = -deltaY / 10;

            if (deltaX > 0) {
                moveDirections |= 4;
            }
            if (deltaX < 0) {
                moveDirections |= 8;
            }
            if (deltaY < 0) {
                moveDirections |= 2;
            }
            if (deltaY > 0) {
                moveDirections |= 1;
            }

            // Once the direction bits are set, both distances are kept as magnitudes in the delta
            // and dialog fields.
            deltaX = deltaX < 0 ? -deltaX : deltaX;
            deltaY = deltaY < 0 ? -deltaY : deltaY;

            dialogX = deltaX;
            dialogY = deltaY;
            return;
        }
        // Entry without animation: each mode resets its fixed origin, and modes 0 and 4 also reset
        // maxCursorStep.
        if (mode == 0) {
            maxCursorStep = 5;
            pageIndex = 0;
            originX = 17;
            originY = 43;
        } else if (mode == 2) {
            mapViewX = 24;
            mapViewY = 32;
            originX = mapViewX;
            originY = mapViewY;
        } else if (mode == 1) {
            originX = (176 - cellLayout[0]) >> 1;
            originY = 57;
        } else if (mode == 15) {
            pageIndex = 0;
            originX = 22;
            originY = 38;
        } else if (mode == 22) {
            originX = 22;
            originY = 38;
        } else if (mode == 7) {
            menuIndex = 18;
            shopViewY = 32;
            originX = menuIndex;
            originY = shopViewY;
        } else if (mode == 8) {
            itemX = 24;
            heightValue = 32;
            originX = itemX;
            originY = heightValue;
        } else if (mode == 4) {
            maxCursorStep = 5;
            originX = 22;
            originY = 38;
        } else if (mode == 3) {
            originX = 21;
            originY = 44;
        } else if (mode == 19) {
            originX = 22;
            originY = 57;
        } else if (mode == 20) {
            originX = 22;
            originY = 57;
        } else if (mode == 21) {
            originX = 22;
            originY = 57;
        }
        // Restore the index saved on the navigation stack, if any
        if (pageIndex2 + 1 == pageCount2) {
            int i = -1;
            // With pageCount2 at 0 nothing is popped, and currentIndex becomes -1.
            if (pageCount2 > 0) {
                i = navStack[--pageCount2];
                navStack[pageCount2] = -1;
            }
            currentIndex = i;
        } else {
            currentIndex = 0;
        }
        originX = originX;
        // Moves the origin left by one column step per cursor index, so index 3 with a step of 40
        // moves it 120 pixels, and targetX takes the same value.
        targetX = (originX -= columnWidth2 * currentIndex);
    }
}
