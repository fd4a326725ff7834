/*
 * Paints a three-column selection panel. It draws a frame and two pixel strips, then for each
 * column a stack of shaded bands holding three labelled choice rows, a detail area and a footer
 * caption, and last the captions, slide bar, bottom bar and overlay. All geometry comes from the
 * shared static array bonusCounts, read as width/height pairs whose heights are summed to place
 * each band, and columns are shifted right by columnGap. currentIndex picks the active column and
 * detailField picks either column-level focus (0) or one of its rows (1 to 3). The active column
 * gets row arrows and, when detailField is 2, an equipment view instead of the character stats.
 * Each column keeps three selection indices into Device tables, and the caller must keep them in
 * range before painting.
 */
import javax.microedition.lcdui.Graphics;

public class Menu
{
    /**
     * Text ids shown as the value of each column's third row. detailIndexC, detailIndexF and
     * buttonWidth index this array, so they must stay in 0..2.
     */
    public static final int[] highlightIds = { 33, 34, 35 };
    private static DeviceImage titleImage;
    private static DeviceImage headerImage;
    private static int menuState;
    /**
     * Text ids for the title and the three column captions. drawPanel reads entries 7, 9, 10 and
     * 11, so the array needs at least twelve entries.
     */
    private static int[] titleIds;
    /**
     * Horizontal step between the three captions. It is separate from columnGap, so a caption
     * lines up with its column only while the two values are equal.
     */
    private static int captionSpacing;
    private static int menuStep;
    /**
     * Marker drawn with anchor 40 (Graphics.BOTTOM | Graphics.RIGHT) at the icon's bottom-right
     * corner when getDeviceFlagB is true for the shown equipment.
     */
    private static DeviceImage cursorImage;
    private static DeviceImage highlightImage;
    private static int menuTimer;
    /**
     * Arrow sprites. Entries 0 and 1 switch columns beside the second strip, 4 and 5 flank every
     * row of the active column, and 2 and 3 mark the row chosen by detailField. Entry 1's height
     * places the switch arrows and entry 0's height centres all row arrows.
     */
    private static DeviceImage[] arrowImages;
    /**
     * Equipment icons indexed by the equipment's type from Device.equipmentTypes. Entry 0's width
     * and height also serve as the common icon size for text offsets and for the cursor corner.
     */
    private static DeviceImage[] digitImages;
    /**
     * Portraits indexed by character id; entry 5 replaces a character's own portrait when
     * getDeviceFlagA is true. Entry 0's size is used to place every portrait and stat row.
     */
    private static DeviceImage[] badgeImages;
    /**
     * Images indexed directly by equipment id, not by type. Entry 0's width is also used as a text
     * offset in the equipment view.
     */
    private static DeviceImage[] barImages;
    /**
     * Column count for the switch arrows. The right arrow shows while currentIndex < animStep - 1,
     * so with animStep 3 it is hidden on column 2.
     */
    private static int animStep;
    /**
     * Active column, 0 to 2. It sets the selection fill's x, decides which column gets row arrows
     * and the detail switch, and controls which switch arrows appear.
     */
    private static int currentIndex;
    /**
     * Left edge of column 0; columns 1 and 2 start at originX + columnGap and originX + 2 *
     * columnGap.
     */
    private static int originX;
    /**
     * Top of the layout. Every band's y is originY plus the bonusCounts heights stacked above it.
     */
    private static int originY;
    /**
     * Layout sizes read as pairs: even index = width, odd index = height. Heights 1, 3, 5, 7, 9,
     * 11, 13, 15 and 17 are summed in that order to find each band's top, so changing one height
     * moves every band below it. For example, with heights 20, 30 and 4 at indices 1, 3 and 5, the
     * pair-6/7 band starts at originY + 54.
     */
    private static int[] bonusCounts;
    /**
     * Horizontal distance between column starts. Every band, text, arrow and image of column k is
     * offset by k * columnGap.
     */
    private static int columnGap;
    /**
     * X of the two strips, the switch arrows, the bottom red band and the title texts, independent
     * of originX.
     */
    private static int menuIndex;
    /**
     * Pixel data for the first strip, passed with scan length bonusCounts[0]. Under the
     * Graphics.drawRGB argument order it mirrors, the array must hold at least bonusCounts[0] *
     * bonusCounts[1] ints.
     */
    static int[] gradientF;
    /**
     * Pixel data for the second strip, with scan length bonusCounts[2]. It must likewise cover
     * bonusCounts[2] * bonusCounts[3] ints.
     */
    static int[] bottomBorderTiles;
    /**
     * 0 focuses the whole active column. 1 to 3 focus row detailField - 1, which moves the red bar
     * and arrows 2/3. The value 2 also switches the active column's detail area to the equipment
     * view.
     */
    private static int detailField;
    /**
     * Column 1's index into Device.firstColumnCharacters. That character supplies row 0's name,
     * the three stats and the portrait.
     */
    private static int barWidth;
    /**
     * Column 1's index into Device.firstColumnEquipment. That equipment drives row 1's type name
     * and the whole equipment view.
     */
    private static int barHeight;
    /**
     * Column 1's index into highlightIds for the row 2 value.
     */
    private static int detailIndexC;
    /**
     * Column 2's index into Device.secondColumnCharacters, used for its name, stats and portrait.
     */
    private static int detailIndexD;
    /**
     * Column 2's index into Device.secondColumnEquipment, used for the type name and the equipment
     * view.
     */
    private static int detailIndexE;
    /**
     * Column 2's index into highlightIds for the row 2 value.
     */
    private static int detailIndexF;
    /**
     * Column 3's index into Device.thirdColumnCharacters, used for its name, stats and portrait.
     */
    private static int buttonX;
    /**
     * Column 3's index into Device.thirdColumnEquipment, used for the type name and the equipment
     * view.
     */
    private static int buttonY;
    /**
     * Column 3's index into highlightIds for the row 2 value.
     */
    private static int buttonWidth;
    /**
     * Engine.drawOverlay runs at the end of every paint except while this equals 1.
     */
    private static int blinkState;

    /**
     * Draws the whole panel in painter's order, so later calls cover earlier ones: frame, strips,
     * band fills, the red selection, row texts and arrows, detail areas, footers, captions, then
     * the two bars and the overlay. It reads the static fields and assigns none of them. Any
     * out-of-range selection index or too-short bonusCounts or image array throws
     * ArrayIndexOutOfBoundsException partway through, leaving a half-drawn frame.
     */
    private static void drawPanel(Graphics graphics) {
        drawFrame(graphics);

        // g and graphics name the same object; both are used below.
        Graphics g = graphics;

        // First strip at (menuIndex, originY), sized by pair 0/1, with scan length equal to its
        // width. The arguments follow the Graphics.drawRGB order (data, offset, scanlength, x, y,
        // width, height, processAlpha).
        Device.drawRGB(g, gradientF, 0, bonusCounts[0], menuIndex,
                originY,
                bonusCounts[0], bonusCounts[1], true);

        // The second strip sits directly below the first at originY + bonusCounts[1] and is sized
        // by pair 2/3.
        Device.drawRGB(g, bottomBorderTiles, 0, bonusCounts[2], menuIndex,
                originY + bonusCounts[1],
                bonusCounts[2], bonusCounts[3], true);

        // ─── 切换箭头 < > ─────────────────────────────────────────────
        if (detailField == 0) {
            // The right switch arrow appears only while a column lies to the right. It starts 5 px
            // past the second strip's right end, and its y is the strip's bottom minus
            // arrowImages[1]'s height.
            if (currentIndex < animStep - 1) {
                arrowImages[0].draw(g,
                        menuIndex + bonusCounts[2] + 5,
                        originY + bonusCounts[1] + bonusCounts[3] - arrowImages[1].regionHeight);
            }
            // The left switch arrow appears only when currentIndex > 0. Its right edge stays 5 px
            // left of menuIndex.
            if (currentIndex > 0) {
                arrowImages[1].draw(g,
                        menuIndex - arrowImages[1].regionWidth - 5,
                        originY + bonusCounts[1] + bonusCounts[3] - arrowImages[1].regionHeight);
            }
        }

        // Column 0's bands begin here. The pair-6/7 band starts at originY + bonusCounts[1] +
        // bonusCounts[3] + bonusCounts[5], and the two fill colours alternate down the stack.
        g.setColor(0x4A4A4A);
        g.fillRect(originX,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5],
                bonusCounts[6], bonusCounts[7]);

        // The pair-8/9 band comes directly below; the three choice rows are laid out inside its
        // height.
        g.setColor(0x7E7D7B);
        g.fillRect(originX,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7],
                bonusCounts[8], bonusCounts[9]);
        // Height bonusCounts[11] is skipped as a gap. Pair 12/13 then holds the stats view or the
        // equipment view.
        g.setColor(0x7E7D7B);
        g.fillRect(originX,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11],
                bonusCounts[12], bonusCounts[13]);
        // Pair 14/15 holds the footer caption.
        g.setColor(0x4A4A4A);
        g.fillRect(originX,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11] + bonusCounts[13],
                bonusCounts[14], bonusCounts[15]);
        // The last shaded band, pair 16/17.
        g.setColor(0x7E7D7B);
        g.fillRect(originX,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11] + bonusCounts[13] + bonusCounts[15],
                bonusCounts[16], bonusCounts[17]);

        // Column 1 repeats the same five bands shifted right by columnGap.
        g.setColor(0x4A4A4A);
        g.fillRect(originX + columnGap,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5],
                bonusCounts[6], bonusCounts[7]);
        g.setColor(0x7E7D7B);
        g.fillRect(originX + columnGap,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7],
                bonusCounts[8], bonusCounts[9]);
        g.setColor(0x7E7D7B);
        g.fillRect(originX + columnGap,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11],
                bonusCounts[12], bonusCounts[13]);
        g.setColor(0x4A4A4A);
        g.fillRect(originX + columnGap,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11] + bonusCounts[13],
                bonusCounts[14], bonusCounts[15]);
        g.setColor(0x7E7D7B);
        g.fillRect(originX + columnGap,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11] + bonusCounts[13] + bonusCounts[15],
                bonusCounts[16], bonusCounts[17]);

        // Column 2 repeats them at twice columnGap.
        g.setColor(0x4A4A4A);
        g.fillRect(originX + columnGap * 2,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5],
                bonusCounts[6], bonusCounts[7]);
        g.setColor(0x7E7D7B);
        g.fillRect(originX + columnGap * 2,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7],
                bonusCounts[8], bonusCounts[9]);
        g.setColor(0x7E7D7B);
        g.fillRect(originX + columnGap * 2,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11],
                bonusCounts[12], bonusCounts[13]);
        g.setColor(0x4A4A4A);
        g.fillRect(originX + columnGap * 2,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11] + bonusCounts[13],
                bonusCounts[14], bonusCounts[15]);
        g.setColor(0x7E7D7B);
        g.fillRect(originX + columnGap * 2,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11] + bonusCounts[13] + bonusCounts[15],
                bonusCounts[16], bonusCounts[17]);
        // The red band starts at menuIndex, not originX. Its top lies after all nine stacked
        // heights, so it sits under every column band.
        g.setColor(0xA93225);
        g.fillRect(menuIndex,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11] + bonusCounts[13] + bonusCounts[15] + bonusCounts[17],
                bonusCounts[18], bonusCounts[19]);

        //选中条
        int lineY = bonusCounts[9] >> 2;
        // Row geometry inside the pair-8/9 band. lineY is a quarter of its height and s0 a quarter
        // of lineY. With bonusCounts[9] = 64, lineY = 16 and s0 = 4, so rows start at +4, +24 and
        // +44 and the last ends at 60, inside 64. The shifts round down, so a band under 4 px tall
        // gives lineY 0 and every row collapses.
        int s0 = lineY >> 2;
        // Top of row 0. Row r starts at a1B1Y1 + r * (lineY + s0).
        int a1B1Y1 = originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + s0;
        // The selection is filled before any text or arrows so that they are drawn on top of it.
        g.setColor(0xEF0000);
        // With detailField 0, the whole pair-6/7 band of the active column is filled. Otherwise a
        // 68 px bar one row tall covers row detailField - 1. Its x reduces to originX + columnGap
        // * currentIndex + bonusCounts[0] - 82, so with bonusCounts[0] = 99 it starts 17 px into
        // the column.
        if(detailField == 0){
            g.fillRect(originX + columnGap * currentIndex, originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5], bonusCounts[6], bonusCounts[7]);
        }else {
            g.fillRect(originX + 8 + columnGap * currentIndex + bonusCounts[0] - 99 +9, a1B1Y1 + (detailField - 1) * (s0 + lineY), 68, lineY);
        }

        // ─── 列 1 ────────────────────────────────

        int a1B1Y = originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7];
        // a1B1Y, set just above, is the top of the pair-8/9 band; adding bonusCounts[9] +
        // bonusCounts[11] gives the top of the detail band. w keeps the right-hand row arrow 9 px
        // inside originX + bonusCounts[0].
        short w = arrowImages[4].regionWidth;

        // ===== 左侧标题 =====
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                4,              // text id
                originX + 2,    // x
                a1B1Y1 + (lineY >> 1),    // y
                6               // anchor
        );

        // ===== 右侧数值 =====
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.characterNames[Device.firstColumnCharacters[barWidth]],  // text
                originX + 99 - 2,       // x
                a1B1Y1 + (lineY >> 1),            // y
                3                       // anchor
        );

        // ===== 左侧标题 =====
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                13,             // text id
                originX + 2,    // x
                a1B1Y1 + (lineY + s0) + (lineY >> 1),    // y
                6               // anchor
        );
        // Column 1 draws labels with anchor 6 (Graphics.LEFT | Graphics.VCENTER) at each row's
        // middle, a1B1Y1 + r * (lineY + s0) + lineY / 2. Values use anchor 3 (HCENTER | VCENTER)
        // around x = originX + 97. This row shows the chosen equipment's type name via
        // equipmentTypes and then equipmentTypeNames.
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.equipmentTypeNames[Device.equipmentTypes[Device.firstColumnEquipment[barHeight]]],  // text
                originX + 99 - 2,       // x
                a1B1Y1 + (lineY + s0) + (lineY >> 1),            // y
                3                       // anchor
        );

        // (lineY + s0) << 1 is two row steps, which places this text on row 2.
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                32,             // text id
                originX + 2,    // x
                a1B1Y1 + ((lineY + s0) << 1) + (lineY >> 1),    // y
                6               // anchor
        );
        // The row 2 value is a text id taken from highlightIds, not a string from a Device table.
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                highlightIds[detailIndexC],  // text id
                originX + 99 - 2,       // x
                a1B1Y1 + ((lineY + s0) << 1) + (lineY >> 1),            // y
                3                       // anchor
        );

        // All row arrows are centred using arrowImages[0]'s height as (lineY - arrowH) >> 1. For
        // example, lineY 16 and arrowH 8 give a 4 px offset from the row top.
        int arrowH = arrowImages[0].regionHeight;
        // Step for the equipment view lines: bonusCounts[9] / 5 with integer division, so 64 gives
        // 12. Its label lines then sit 24, 36 and 48 px below the detail band top.
        int digitH = bonusCounts[9] / 5;
        // Only the active column gets row arrows and the detail switch. An inactive column always
        // falls to the stats view in the outer else.
        if(currentIndex == 0) {
            // Arrow 4 goes at originX + bonusCounts[0] - 90 and arrow 5 at originX +
            // bonusCounts[0] - w - 9, on each of the three rows. With bonusCounts[0] = 99 both sit
            // 9 px in from the column's edges.
            arrowImages[4].draw(g, originX + 9 + bonusCounts[0] - 99,
                    a1B1Y1 + ((lineY - arrowH) >> 1));
            arrowImages[5].draw(g, originX + bonusCounts[0] - w - 9,
                    a1B1Y1 + ((lineY - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + bonusCounts[0] - 99,
                    a1B1Y1 + (lineY + s0) + ((lineY - arrowH) >> 1));
            arrowImages[5].draw(g, originX + bonusCounts[0] - w - 9,
                    a1B1Y1 + (lineY + s0) + ((lineY - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + bonusCounts[0] - 99,
                    a1B1Y1 + ((lineY + s0) << 1) + ((lineY - arrowH) >> 1));
            arrowImages[5].draw(g, originX + bonusCounts[0] - w - 9,
                    a1B1Y1 + ((lineY + s0) << 1) + ((lineY - arrowH) >> 1));
            // When a row is focused, arrows 2 and 3 are painted at the same spots as 4 and 5 on
            // that row, after them, so they cover the plain pair.
            if (detailField != 0) {
                arrowImages[2].draw(g,
                        originX + 9 + bonusCounts[0] - 99,
                        a1B1Y1 + (detailField - 1) * (lineY + s0) + ((lineY - arrowH) >> 1));

                arrowImages[3].draw(g,
                        originX + bonusCounts[0] - w - 9,
                        a1B1Y1 + (detailField - 1) * (lineY + s0) + ((lineY - arrowH) >> 1));
            }
            // This branch takes detailField 2 or 3; values 0 and 1 show the stats view.
            if (detailField != 0 && detailField != 1) {
                if (detailField == 2) {
                    // Equipment view: the type icon goes at the detail band's top-left, and the
                    // equipment name is centred (anchor 17, Graphics.TOP | Graphics.HCENTER) a
                    // quarter digitH below.
                    digitImages[Device.equipmentTypes[Device.firstColumnEquipment[barHeight]]].draw(g, originX,
                            a1B1Y + bonusCounts[9] + bonusCounts[11]);

                    FontMgr.drawText(1, g, Device.equipmentNames[Device.firstColumnEquipment[barHeight]],
                            originX + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1),
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH >> 2),17);

                    // Three labels at 2, 3 and 4 digitH steps, 2 px right of the icon and
                    // vertically centred on each line.
                    FontMgr.drawText(2, g, 113,
                            originX + digitImages[0].regionWidth + 2,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    FontMgr.drawText(2, g, 114,
                            originX + digitImages[0].regionWidth + 2,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g, 115,
                            originX + digitImages[0].regionWidth + 2,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);

                    // 数值按一位小数显示
                    FontMgr.drawText(2, g,
                            (Device.equipmentRatings[Device.firstColumnEquipment[barHeight]] / 10) + "." +
                                    (Device.equipmentRatings[Device.firstColumnEquipment[barHeight]] % 10) + Engine.textTable[116],
                            originX + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    // The rating above is stored in tenths, so 37 prints as 3.7 followed by
                    // textTable[116]. Attribute names use two equipmentAttributeIndices slots per
                    // equipment, id * 2 for the primary name and id * 2 + 1 for the secondary.
                    // Equipment 3 therefore reads slots 6 and 7.
                    FontMgr.drawText(2, g,
                            Device.primaryAttributeNames[Device.equipmentAttributeIndices[Device.firstColumnEquipment[barHeight] << 1]],
                            originX + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g,
                            Device.secondaryAttributeNames[Device.equipmentAttributeIndices[(Device.firstColumnEquipment[barHeight] << 1) + 1]],
                            originX + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);


                    // The image is picked by equipment id and vertically centred on the 3-step
                    // line, the same line as the middle label. Its right edge stays (spare width)
                    // / 16 inside originX + bonusCounts[0], where spare width is bonusCounts[0]
                    // minus the icon width.
                    barImages[Device.firstColumnEquipment[barHeight]].draw(g,
                            originX + bonusCounts[0] - ((bonusCounts[0] - digitImages[0].regionWidth) >> 4) - barImages[0].regionWidth,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1) - (barImages[0].regionHeight >> 1));

                    // The cursor's bottom-right corner lands 1 px inside the icon's bottom-right
                    // corner, so the marker overlaps the icon.
                    if (getDeviceFlagB(Device.firstColumnEquipment[barHeight])) {
                        cursorImage.drawAnchored(g, originX + digitImages[0].regionWidth - 1,
                                a1B1Y + bonusCounts[9] + bonusCounts[11] + digitImages[0].regionHeight - 1,40);
                    }
                } else if (detailField == 3) {
                }
            } else {

                // Stats view: labels at 1/4, 1/2 and 3/4 of bonusCounts[13]. Label x keeps 1/16 of
                // the width left beside the portrait and value x keeps half of it. With
                // bonusCounts[0] = 99 and a 35 px portrait, labels start at originX + 39 and rows
                // at originX + 67.
                FontMgr.drawText(2, g, 57,
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

                // Each stat row is painted twice at one spot. This mode-0 call passes 10, and the
                // mode-1 call further down passes the character's stat; the later call lands on
                // top.
                paintItemRow(g, 0, 10,
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                FontMgr.drawText(2, g, 58,
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

                paintItemRow(g, 0, 10,
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                FontMgr.drawText(2, g, 59,
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

                paintItemRow(g, 0, 10,
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // characterStats holds three values per character at c * 3, c * 3 + 1 and c * 3 +
                // 2, so character 2 reads entries 6, 7 and 8.
                paintItemRow(g, 1, Device.characterStats[Device.firstColumnCharacters[barWidth] * 3],
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                paintItemRow(g, 1, Device.characterStats[Device.firstColumnCharacters[barWidth] * 3 + 1],
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                paintItemRow(g, 1, Device.characterStats[Device.firstColumnCharacters[barWidth] * 3 + 2],
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // 左边方块
                if(!getDeviceFlagA(Device.firstColumnCharacters[barWidth])){
                    // The portrait is centred vertically in the detail band with (bonusCounts[13]
                    // - portrait height) >> 1.
                    badgeImages[Device.firstColumnCharacters[barWidth]].draw(g, originX, a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }else {
                    // While getDeviceFlagA holds, the shared portrait 5 is shown instead of the
                    // character's own.
                    badgeImages[5].draw(g, originX, a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }
            }

        } else {

            // Stats view for an inactive column. It duplicates the fallback inside the active
            // branch, and the same pair exists in every column, so all six copies must change
            // together.
            FontMgr.drawText(2, g, 57,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

            paintItemRow(g, 0, 10,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            FontMgr.drawText(2, g, 58,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

            paintItemRow(g, 0, 10,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            FontMgr.drawText(2, g, 59,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

            paintItemRow(g, 0, 10,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            paintItemRow(g, 1, Device.characterStats[Device.firstColumnCharacters[barWidth] * 3],
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            paintItemRow(g, 1, Device.characterStats[Device.firstColumnCharacters[barWidth] * 3 + 1],
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            paintItemRow(g, 1, Device.characterStats[Device.firstColumnCharacters[barWidth] * 3 + 2],
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            // 左边方块
            if(!getDeviceFlagA(Device.firstColumnCharacters[barWidth])){
                badgeImages[Device.firstColumnCharacters[barWidth]].draw(g, originX, a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }else {
                badgeImages[5].draw(g, originX, a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }
        }
        // Footer for column 1, vertically centred in the pair-14/15 band. drawTextInWidth is given
        // a 5 px inset and a width of bonusCounts[14] - 10.
        FontMgr.drawTextInWidth(2, g, 61,
                originX + 5,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11] + bonusCounts[13] + (bonusCounts[15] >> 1),
                bonusCounts[14] - 10,6);

        // ─── 列 2 ────────────────────────────────

        // ===== 左侧标题 =====
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                4,              // text id
                originX + 2 + columnGap,    // x
                a1B1Y1,         // y
                20              // anchor
        );

        // ===== 右侧数值 =====
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.characterNames[Device.secondColumnCharacters[detailIndexD]],  // text
                originX + 99 - 2 + columnGap,       // x
                a1B1Y1 + (lineY >> 1),            // y
                3                       // anchor
        );

        // ===== 左侧标题 =====
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                13,             // text id
                originX + 2 + columnGap,    // x
                a1B1Y1 + (lineY + s0),    // y
                20              // anchor
        );
        // Column 2 anchors its labels with 20 (Graphics.TOP | Graphics.LEFT) and this value with
        // 17 (TOP | HCENTER) at the row top. Its character name keeps column 1's centred anchor 3
        // at the row middle, so texts moved between columns need their anchors and y offsets
        // matched.
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.equipmentTypeNames[Device.equipmentTypes[Device.secondColumnEquipment[detailIndexE]]],  // text
                originX + 99 - 2 + columnGap,       // x
                a1B1Y1 + (lineY + s0),            // y
                17                      // anchor
        );

        // Row 2 label placed two row steps down, top-anchored.
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                32,             // text id
                originX + 2 + columnGap,    // x
                a1B1Y1 + ((lineY + s0) << 1),    // y
                20              // anchor
        );
        // Column 2's row 2 value is highlightIds[detailIndexF].
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                highlightIds[detailIndexF],  // text id
                originX + 99 - 2 + columnGap,       // x
                a1B1Y1 + ((lineY + s0) << 1),            // y
                17                      // anchor
        );

        // Same arrow layout as column 1, shifted by columnGap.
        if(currentIndex == 1) {
            arrowImages[4].draw(g, originX + 9 + columnGap + bonusCounts[0] - 99,
                    a1B1Y1 + ((lineY - arrowH) >> 1));
            arrowImages[5].draw(g, originX + columnGap + bonusCounts[0] - w - 9,
                    a1B1Y1 + ((lineY - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + columnGap + bonusCounts[0] - 99,
                    a1B1Y1 + (lineY + s0) + ((lineY - arrowH) >> 1));
            arrowImages[5].draw(g, originX + columnGap + bonusCounts[0] - w - 9,
                    a1B1Y1 + (lineY + s0) + ((lineY - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + columnGap + bonusCounts[0] - 99,
                    a1B1Y1 + ((lineY + s0) << 1) + ((lineY - arrowH) >> 1));
            arrowImages[5].draw(g, originX + columnGap + bonusCounts[0] - w - 9,
                    a1B1Y1 + ((lineY + s0) << 1) + ((lineY - arrowH) >> 1));
            // Arrows 2 and 3 cover the focused row's plain arrows, as in column 1.
            if (detailField != 0) {
                arrowImages[2].draw(g,
                        originX + 9 + columnGap + bonusCounts[0] - 99,
                        a1B1Y1 + (detailField - 1) * (lineY + s0) + ((lineY - arrowH) >> 1));

                arrowImages[3].draw(g,
                        originX + columnGap + bonusCounts[0] - w - 9,
                        a1B1Y1 + (detailField - 1) * (lineY + s0) + ((lineY - arrowH) >> 1));
            }
            // detailField 2 or 3 enters here; 0 and 1 show the stats view.
            if (detailField != 0 && detailField != 1) {
                if (detailField == 2) {

                    // Equipment view for the equipment chosen by detailIndexE, with the icon at
                    // the detail band's top-left.
                    digitImages[Device.equipmentTypes[Device.secondColumnEquipment[detailIndexE]]].draw(g, originX + columnGap,
                            a1B1Y + bonusCounts[9] + bonusCounts[11]);

                    FontMgr.drawText(1, g, Device.equipmentNames[Device.secondColumnEquipment[detailIndexE]],
                            originX + columnGap + barImages[0].regionWidth + ((bonusCounts[0] - barImages[0].regionWidth) >> 1),
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH >> 2),17);

                    // Labels at 2, 3 and 4 digitH steps beside the icon.
                    FontMgr.drawText(2, g, 113,
                            originX + columnGap + digitImages[0].regionWidth + 2,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    FontMgr.drawText(2, g, 114,
                            originX + columnGap + digitImages[0].regionWidth + 2,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g, 115,
                            originX + columnGap + digitImages[0].regionWidth + 2,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);

                    // Rating in tenths, printed as whole part, point, last digit and
                    // textTable[116].
                    FontMgr.drawText(2, g,
                            (Device.equipmentRatings[Device.secondColumnEquipment[detailIndexE]] / 10) + "." +
                                    (Device.equipmentRatings[Device.secondColumnEquipment[detailIndexE]] % 10) + Engine.textTable[116],
                            originX + columnGap + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    // Primary attribute slot id * 2, secondary id * 2 + 1, as in column 1.
                    FontMgr.drawText(2, g,
                            Device.primaryAttributeNames[Device.equipmentAttributeIndices[Device.secondColumnEquipment[detailIndexE] << 1]],
                            originX + columnGap + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g,
                            Device.secondaryAttributeNames[Device.equipmentAttributeIndices[(Device.secondColumnEquipment[detailIndexE] << 1) + 1]],
                            originX + columnGap + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);

                    // Right-edge image by equipment id, centred on the 3-step line.
                    barImages[Device.secondColumnEquipment[detailIndexE]].draw(g,
                            originX + columnGap + bonusCounts[0] - ((bonusCounts[0] - digitImages[0].regionWidth) >> 4) - barImages[0].regionWidth,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1) - (barImages[0].regionHeight >> 1));

                    // Cursor marker on the icon's bottom-right corner when getDeviceFlagB holds.
                    if (getDeviceFlagB(Device.secondColumnEquipment[detailIndexE])) {
                        cursorImage.drawAnchored(g, originX + columnGap + digitImages[0].regionWidth - 1,
                                a1B1Y + bonusCounts[9] + bonusCounts[11] + digitImages[0].regionHeight - 1,40);
                    }
                } else if (detailField == 3) {
                }

            } else {

                // Stats view for the active column 2 when detailField is 0 or 1.
                FontMgr.drawText(2, g, 57,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

                paintItemRow(g, 0, 10,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                FontMgr.drawText(2, g, 58,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

                paintItemRow(g, 0, 10,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                FontMgr.drawText(2, g, 59,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

                paintItemRow(g, 0, 10,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // Stats come from characterStats[c * 3 + i] for the character chosen by
                // detailIndexD.
                paintItemRow(g, 1, Device.characterStats[Device.secondColumnCharacters[detailIndexD] * 3],
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                paintItemRow(g, 1, Device.characterStats[Device.secondColumnCharacters[detailIndexD] * 3 + 1],
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                paintItemRow(g, 1, Device.characterStats[Device.secondColumnCharacters[detailIndexD] * 3 + 2],
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // 左边方块
                if(!getDeviceFlagA(Device.secondColumnCharacters[detailIndexD])) {
                    // Portrait by character id, or entry 5 while getDeviceFlagA holds.
                    badgeImages[Device.secondColumnCharacters[detailIndexD]].draw(g, originX + columnGap, a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }else {
                    badgeImages[5].draw(g, originX + columnGap, a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }
            }

        } else {

            // Inactive column 2: the same stats view again, to be kept in step with the copy
            // above.
            FontMgr.drawText(2, g, 57,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

            paintItemRow(g, 0, 10,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            FontMgr.drawText(2, g, 58,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

            paintItemRow(g, 0, 10,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            FontMgr.drawText(2, g, 59,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

            paintItemRow(g, 0, 10,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            paintItemRow(g, 1, Device.characterStats[Device.secondColumnCharacters[detailIndexD] * 3],
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            paintItemRow(g, 1, Device.characterStats[Device.secondColumnCharacters[detailIndexD] * 3 + 1],
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            paintItemRow(g, 1, Device.characterStats[Device.secondColumnCharacters[detailIndexD] * 3 + 2],
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            // 左边方块
            if(!getDeviceFlagA(Device.secondColumnCharacters[detailIndexD])) {
                badgeImages[Device.secondColumnCharacters[detailIndexD]].draw(g, originX + columnGap, a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }else {
                badgeImages[5].draw(g, originX + columnGap, a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }
        }
        // Column 2's footer wraps to the full bonusCounts[14] from a 5 px inset.
        FontMgr.drawTextInWidth(2, g, 63,
                originX + 5 + columnGap,
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11] + bonusCounts[13] + (bonusCounts[15] >> 1),
                bonusCounts[14],6);

        // ─── 列 3 ────────────────────────────────

        // ===== 左侧标题 =====
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                4,              // text id
                originX + 2 + (columnGap<<1),    // x
                a1B1Y1,         // y
                20              // anchor
        );

        // ===== 右侧数值 =====
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.characterNames[Device.thirdColumnCharacters[buttonX]],  // text
                originX + 99 - 2 + (columnGap<<1),       // x
                a1B1Y1 + (lineY >> 1),            // y
                3                       // anchor
        );

        // ===== 左侧标题 =====
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                13,             // text id
                originX + 2 + (columnGap<<1),    // x
                a1B1Y1 + (lineY + s0),    // y
                20              // anchor
        );
        // Column 3 uses column 2's anchors, offset by columnGap << 1; this row shows the type of
        // the equipment chosen by buttonY.
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.equipmentTypeNames[Device.equipmentTypes[Device.thirdColumnEquipment[buttonY]]],  // text
                originX + 99 - 2 + (columnGap<<1),       // x
                a1B1Y1 + (lineY + s0),            // y
                17                      // anchor
        );

        // Row 2 label, top-anchored two row steps down.
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                32,             // text id
                originX + 2 + (columnGap<<1),    // x
                a1B1Y1 + ((lineY + s0) << 1),    // y
                20              // anchor
        );
        // Column 3's row 2 value is highlightIds[buttonWidth].
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                highlightIds[buttonWidth],  // text id
                originX + 99 - 2 + (columnGap<<1),       // x
                a1B1Y1 + ((lineY + s0) << 1),            // y
                17                      // anchor
        );

        // Arrows for the active column 3, at twice columnGap.
        if(currentIndex == 2) {
            arrowImages[4].draw(g, originX + 9 + (columnGap<<1) + bonusCounts[0] - 99,
                    a1B1Y1 + ((lineY - arrowH) >> 1));
            arrowImages[5].draw(g, originX + (columnGap<<1) + bonusCounts[0] - w - 9,
                    a1B1Y1 + ((lineY - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + (columnGap<<1) + bonusCounts[0] - 99,
                    a1B1Y1 + (lineY + s0) + ((lineY - arrowH) >> 1));
            arrowImages[5].draw(g, originX + (columnGap<<1) + bonusCounts[0] - w - 9,
                    a1B1Y1 + (lineY + s0) + ((lineY - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + (columnGap<<1) + bonusCounts[0] - 99,
                    a1B1Y1 + ((lineY + s0) << 1) + ((lineY - arrowH) >> 1));
            arrowImages[5].draw(g, originX + (columnGap<<1) + bonusCounts[0] - w - 9,
                    a1B1Y1 + ((lineY + s0) << 1) + ((lineY - arrowH) >> 1));
            // Focused-row arrows 2 and 3 on row detailField - 1.
            if (detailField != 0) {
                arrowImages[2].draw(g,
                        originX + 9 + (columnGap<<1) + bonusCounts[0] - 99,
                        a1B1Y1 + (detailField - 1) * (lineY + s0) + ((lineY - arrowH) >> 1));

                arrowImages[3].draw(g,
                        originX + (columnGap<<1) + bonusCounts[0] - w - 9,
                        a1B1Y1 + (detailField - 1) * (lineY + s0) + ((lineY - arrowH) >> 1));
            }
            // detailField 2 or 3 enters here; 0 and 1 show the stats view.
            if (detailField != 0 && detailField != 1) {
                if (detailField == 2) {

                    // Type icon for the equipment chosen by buttonY.
                    digitImages[Device.equipmentTypes[Device.thirdColumnEquipment[buttonY]]].draw(g, originX + (columnGap<<1),
                            a1B1Y + bonusCounts[9] + bonusCounts[11]);

                    // Name centred with anchor 17, a quarter digitH below the band top.
                    FontMgr.drawText(1, g, Device.equipmentNames[Device.thirdColumnEquipment[buttonY]],
                            originX + (columnGap<<1) + digitImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1),
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH >> 2),17);

                    FontMgr.drawText(2, g, Device.equipmentNames[Device.secondColumnEquipment[detailIndexE]],
                            originX + columnGap + barImages[0].regionWidth + ((bonusCounts[0] - barImages[0].regionWidth) >> 1),
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + 1,17);

                    // Labels at 2, 3 and 4 digitH steps beside the icon.
                    FontMgr.drawText(2, g, 113,
                            originX + (columnGap<<1) + digitImages[0].regionWidth + 2,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    FontMgr.drawText(2, g, 114,
                            originX + (columnGap<<1) + digitImages[0].regionWidth + 2,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g, 115,
                            originX + (columnGap<<1) + digitImages[0].regionWidth + 2,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);

                    // Rating in tenths, e.g. 125 prints as 12.5 followed by textTable[116].
                    FontMgr.drawText(2, g,
                            (Device.equipmentRatings[Device.thirdColumnEquipment[buttonY]] / 10) + "." +
                                    (Device.equipmentRatings[Device.thirdColumnEquipment[buttonY]] % 10) + Engine.textTable[116],
                            originX + (columnGap<<1) + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    // Attribute names from slots id * 2 and id * 2 + 1 of
                    // equipmentAttributeIndices.
                    FontMgr.drawText(2, g,
                            Device.primaryAttributeNames[Device.equipmentAttributeIndices[Device.thirdColumnEquipment[buttonY] << 1]],
                            originX + (columnGap<<1) + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g,
                            Device.secondaryAttributeNames[Device.equipmentAttributeIndices[(Device.thirdColumnEquipment[buttonY] << 1) + 1]],
                            originX + (columnGap<<1) + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);

                    // Right-edge image by equipment id, centred on the 3-step line.
                    barImages[Device.thirdColumnEquipment[buttonY]].draw(g,
                            originX + (columnGap<<1) + bonusCounts[0] - ((bonusCounts[0] - digitImages[0].regionWidth) >> 4) - barImages[0].regionWidth,
                            a1B1Y + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1) - (barImages[0].regionHeight >> 1));

                    // Cursor marker drawn only while getDeviceFlagB holds for this equipment.
                    if (getDeviceFlagB(Device.thirdColumnEquipment[buttonY])) {
                        cursorImage.drawAnchored(g, originX + (columnGap<<1) + digitImages[0].regionWidth - 1,
                                a1B1Y + bonusCounts[9] + bonusCounts[11] + digitImages[0].regionHeight - 1,40);
                    }
                } else if (detailField == 3) {
                }

            } else {

                // Stats view for the active column 3 when detailField is 0 or 1.
                FontMgr.drawText(2, g, 57,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

                paintItemRow(g, 0, 10,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                FontMgr.drawText(2, g, 58,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

                paintItemRow(g, 0, 10,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                FontMgr.drawText(2, g, 59,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

                paintItemRow(g, 0, 10,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // Stats come from characterStats[c * 3 + i] for the character chosen by buttonX.
                paintItemRow(g, 1, Device.characterStats[Device.thirdColumnCharacters[buttonX] * 3],
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                paintItemRow(g, 1, Device.characterStats[Device.thirdColumnCharacters[buttonX] * 3 + 1],
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                paintItemRow(g, 1, Device.characterStats[Device.thirdColumnCharacters[buttonX] * 3 + 2],
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // 左边方块
                if(!getDeviceFlagA(Device.thirdColumnCharacters[buttonX])) {
                    // Portrait by character id, or entry 5 while getDeviceFlagA holds.
                    badgeImages[Device.thirdColumnCharacters[buttonX]].draw(g, originX + (columnGap<<1), a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }else {
                    badgeImages[5].draw(g, originX + (columnGap<<1), a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }
            }

        } else {

            // Inactive column 3: the same stats view once more.
            FontMgr.drawText(2, g, 57,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

            paintItemRow(g, 0, 10,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            FontMgr.drawText(2, g, 58,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

            paintItemRow(g, 0, 10,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            FontMgr.drawText(2, g, 59,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

            paintItemRow(g, 0, 10,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            // Stats come from the same three characterStats slots as the active copy.
            paintItemRow(g, 1, Device.characterStats[Device.thirdColumnCharacters[buttonX] * 3],
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            paintItemRow(g, 1, Device.characterStats[Device.thirdColumnCharacters[buttonX] * 3 + 1],
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            paintItemRow(g, 1, Device.characterStats[Device.thirdColumnCharacters[buttonX] * 3 + 2],
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    a1B1Y + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            // 左边方块
            if(!getDeviceFlagA(Device.thirdColumnCharacters[buttonX])) {
                // Same portrait choice as in the active copy.
                badgeImages[Device.thirdColumnCharacters[buttonX]].draw(g, originX + (columnGap<<1), a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }else {
                badgeImages[5].draw(g, originX + (columnGap<<1), a1B1Y + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }
        }
        // Column 3's footer, wrapped to bonusCounts[14] and vertically centred in its band.
        FontMgr.drawTextInWidth(2, g, 64,
                originX + 5 + (columnGap<<1),
                originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + bonusCounts[9] + bonusCounts[11] + bonusCounts[13] + (bonusCounts[15] >> 1),
                bonusCounts[14],6);

        // ─── 标题行 ───────────────────────────────────
        FontMgr.drawText(0, graphics, titleIds[7],
                menuIndex + 2, originY - 1, 20);
        // Fixed text id 47 goes 1 px below the top of the second strip, left-aligned 2 px in from
        // menuIndex.
        FontMgr.drawText(1, graphics, 47,
                menuIndex + 2,
                originY + 1 + bonusCounts[1],20);

        // Captions use anchor 36 (Graphics.BOTTOM | Graphics.LEFT) on the bottom edge of the
        // pair-6/7 band. They sit inside that band and, drawn last, stay visible over the red
        // column fill.
        FontMgr.drawText(1, graphics, titleIds[9],
                originX + 2, originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7],
                36);
        // The second caption is one captionSpacing to the right.
        FontMgr.drawText(1, graphics, titleIds[10],
                originX + 2 + captionSpacing, originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7],
                36);
        // The third caption is two captionSpacing steps to the right.
        FontMgr.drawText(1, graphics, titleIds[11],
                originX + 2 + (captionSpacing << 1), originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7],
                36);

        // The slide bar and bottom bar are painted after the panel contents, so they cover
        // anything drawn where they overlap.
        paintSlideBar(graphics);

        paintBottomBar(graphics);


        // The overlay is the final layer, skipped only while blinkState is 1.
        if(blinkState != 1) {
            Engine.drawOverlay(graphics,3);
        }
    }

}
