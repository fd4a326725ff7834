/*
 * Paints the menu's screens from shared static layout state: a main page with a strip of cells and
 * labels, a three-tab panel, and two scrolling text pages. Every paint routine starts with
 * drawFrame, places its content at offsets from originX and originY, and paints the bottom bar and
 * soft keys last so they sit on top. Vertical positions come from running sums of the odd-indexed
 * entries of bottomLimit or infoTabLimit, so those arrays must be filled before any paint runs.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu
{
    private static int screen = 0;
    private static int activeCommand = 0;

    private static DeviceImage backImage;
    private static DeviceImage menuImage;
    private static int menuState;
    private static int[] titleIds;
    /** Индексы подписей пунктов в titleIds */
    private static int[] labelOrder;
    private static int mode;
    private static int horizontalStep;
    private static int scrollPos;
    private static int scrollMax;
    private static DeviceImage cursorImage;
    private static int slideOffset;
    private static int slideTarget;
    private static DeviceImage[] arrowImages;
    private static int itemCount;
    private static int labelWidth;
    private static int cellWidth;
    private static int labelOffsetY;
    static int[] selectedCellFrame;
    private static int selectedIndex;
    private static int originX;
    private static int originY;
    /**
     * Layout values for the main page: entries 0, 4 and 9 pair with 1, 5 and 9 as width and height
     * of tiled areas, and the odd entries 1, 3, 5 and 7 are stacked to find each band's top.
     */
    private static int[] bottomLimit;
    private static int clipWidth;
    private static int clipHeight;
    /**
     * Layout values for the tabbed panel, read the same way as bottomLimit: the header is 0 by 1,
     * the body 2 by 3, and a tab's strips are 6 by 7 and 8 by 9.
     */
    private static int[] infoTabLimit;
    private static int tabSpacing;
    private static DeviceImage tabImage1;
    private static DeviceImage tabImage2;
    private static DeviceImage tabImage3;
    private static int contentOffsetX;
    private static boolean showInfo;
    static int[] bodyFrame;
    static int[] bodyFooterFrame;
    static int[] panelHeaderFrame;
    static int[] panelBodyFrame;

    /**
     * The background layers come first, the strip of cells second, then the labels and the bars,
     * so each later step draws over the earlier ones.
     */
    private static void paintMainPage(Graphics g)
    {
        drawFrame(g);

        // General frame
        if (backImage != null)
        {
            Device.drawTile(g, bodyFrame, 0, bottomLimit[0], originX,
                    originY, bottomLimit[0], bottomLimit[1], true);

            // The back image is clipped to clipWidth by clipHeight, so an oversized image cannot
            // spill into the footer band drawn below it.
            g.setClip(originX, originY+bottomLimit[1], clipWidth, clipHeight);
            backImage.drawAnchored(g, originX, originY+bottomLimit[1], Graphics.TOP | Graphics.LEFT);

            // Widens the clip again; without this, the footer and every later draw would be cut to
            // the back image area.
            g.setClip(0, 0, 176, 206);
            Device.drawTile(g, bodyFooterFrame, 0, bottomLimit[4], originX,
                    originY+bottomLimit[1]+bottomLimit[3], bottomLimit[4],
                    bottomLimit[5], true);

            // Позиции элементов полосы
            g.setColor(0xA49E93);
            for (int i = 0; i < itemCount; i++)
            {
                // Each cell is cellWidth wide and advances by cellWidth plus bottomLimit[7] minus
                // one. With cellWidth 20 and bottomLimit[7] 3, cell 2 starts at originX plus 44.
                g.fillRect(originX+(bottomLimit[7]-1+cellWidth)*i, originY+bottomLimit[1]+bottomLimit[3]+bottomLimit[5]+bottomLimit[7], cellWidth, bottomLimit[9]);
            }

            // The selected cell is tiled over its plain grey rectangle, at the same step as the
            // loop above.
            Device.drawTile(g, selectedCellFrame, 0, cellWidth, originX+(bottomLimit[7]-1+cellWidth)*selectedIndex, originY+bottomLimit[1]+bottomLimit[3]+bottomLimit[5]+bottomLimit[7], cellWidth, bottomLimit[9], true);
        }

        FontMgr.drawStringById(0, g, titleIds[0], originX+2, originY-1, Graphics.TOP | Graphics.LEFT);

        // Рисуем подписи к пиктограммам
        g.setColor(0xFFFFFF);
        for (int i = 0; i < itemCount; i++)
        {
            // The x position is taken before the skip below, so a skipped label's slot is filled
            // by the next label.
            int slideX = originX+(bottomLimit[7]-1+labelWidth)*i;
            int slideY = originY+25+bottomLimit[3]+17+bottomLimit[7];

            // When showInfo is false, label 5 is skipped and label 6 is drawn in slot 5. With
            // itemCount 7, slots 0 to 4 get labels 0 to 4, slot 5 gets label 6, and the loop ends
            // one label short.
            if (!showInfo && i == 5) i++;

            FontMgr.drawStringById(1, g, titleIds[labelOrder[i+0]], slideX+2, slideY+labelOffsetY-29, Graphics.BASELINE | Graphics.LEFT);
        }

        paintSlideBar(g);

        paintMenuList(g);

        paintBottomBar(g);

        // Mode 0 gets soft key set 2 and returns early; any other mode gets set 3.
        if (mode == 0)
        {
            Engine.drawSoftKeys(g, 2);
            return;
        }
        Engine.drawSoftKeys(g, 3);
    }

    private static void paintTabbedPanel(Graphics g)
    {
        drawFrame(g);

        // General frame
        Device.drawTile(g, panelHeaderFrame, 0, infoTabLimit[0], contentOffsetX,
                originY, infoTabLimit[0], infoTabLimit[1], true);

        Device.drawTile(g, panelBodyFrame, 0, infoTabLimit[2], contentOffsetX,
                originY+infoTabLimit[1], infoTabLimit[2], infoTabLimit[3], true);

        // arrowImages[0] marks that a later item exists and sits 5 pixels right of the body.
        // arrowImages[1] marks an earlier one and sits its own regionWidth plus 5 to the left.
        // Both are bottom-aligned to the body by the height of arrowImages[1].
        if (selectedIndex < itemCount - 1) {
            arrowImages[0].draw(g, contentOffsetX+infoTabLimit[2]+5, originY+infoTabLimit[1]+infoTabLimit[3]-arrowImages[1].imageHeight);
        }

        if (selectedIndex > 0) {
            arrowImages[1].draw(g, contentOffsetX-arrowImages[1].regionWidth-5, originY+infoTabLimit[1]+infoTabLimit[3]-arrowImages[1].imageHeight);
        }

        g.setColor(0xA93225);
        // This bar starts below the tab rows, and its top is measured with tabImage1's height.
        g.fillRect(contentOffsetX, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+infoTabLimit[9]+infoTabLimit[11]+tabImage1.imageHeight, infoTabLimit[12], infoTabLimit[13]);

        // Вкладка 1
        if (tabImage1 != null) {
            g.setColor(0xA49E93);
            // Each tab stacks a grey strip, its image and a second grey strip, then wraps its text
            // to the header width less 6, inset 3 pixels. All three tabs use tabImage1's height,
            // so the tab images are placed as if equal in height.
            g.fillRect(originX, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5], infoTabLimit[6], infoTabLimit[7]);
            tabImage1.drawAnchored(g, originX, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7], Graphics.TOP | Graphics.LEFT);
            g.fillRect(originX, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+tabImage1.imageHeight, infoTabLimit[8], infoTabLimit[9]);
            FontMgr.drawWrappedStringById(2, g, 51, originX + 3, 5+originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+tabImage1.imageHeight, infoTabLimit[0]-6, Graphics.TOP | Graphics.LEFT);
        }

        // Вкладка 2
        if (tabImage2 != null) {
            g.setColor(0xA49E93);
            // The second tab is shifted right by tabSpacing and the third by twice that, written
            // as a left shift by one.
            g.fillRect(originX+tabSpacing, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5], infoTabLimit[6], infoTabLimit[7]);
            tabImage2.drawAnchored(g, originX+tabSpacing, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7], Graphics.TOP | Graphics.LEFT);
            g.fillRect(originX+tabSpacing, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+tabImage1.imageHeight, infoTabLimit[8], infoTabLimit[9]);
            g.setColor(0);
            FontMgr.drawWrappedStringById(2, g, 52, originX+tabSpacing + 3, 5+originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+tabImage1.imageHeight, infoTabLimit[0]-6, Graphics.TOP | Graphics.LEFT);
        }

        // Вкладка 3
        if (tabImage3 != null) {
            g.setColor(0xA49E93);
            g.fillRect(originX+(tabSpacing<<1), originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5], infoTabLimit[6], infoTabLimit[7]);
            tabImage3.drawAnchored(g, originX+(tabSpacing<<1), originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7], Graphics.TOP | Graphics.LEFT);
            g.fillRect(originX+(tabSpacing<<1), originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+tabImage1.imageHeight, infoTabLimit[8], infoTabLimit[9]);
            g.setColor(0);
            FontMgr.drawWrappedStringById(2, g, 53, originX+(tabSpacing<<1) + 3, 5+originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+tabImage1.imageHeight,
                    infoTabLimit[0]-6, Graphics.TOP | Graphics.LEFT);
        }

        if (!Demo.isDemoEnabled()) {
            g.setColor(0xEF0000);
            // Drawn after all three tabs, the red strip covers the grey strip of the selected tab.
            // With selectedIndex 2, it lands at originX plus twice tabSpacing, on the third tab.
            g.fillRect(originX+tabSpacing*selectedIndex, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5], infoTabLimit[6], infoTabLimit[7]);
        }

        // Титулка
        FontMgr.drawStringById(0, g, titleIds[2], contentOffsetX+2, originY-1, Graphics.TOP | Graphics.LEFT);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        FontMgr.drawStringById(1, g, 47, contentOffsetX+2, originY+1+infoTabLimit[1], Graphics.TOP | Graphics.LEFT);

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
        // The three tab titles are placed on the baseline at the top of the tab images,
        // horizontalStep apart.
        FontMgr.drawStringById(1, g, titleIds[6], originX+2, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7], Graphics.BASELINE | Graphics.LEFT);
        FontMgr.drawStringById(1, g, titleIds[7], originX+2+horizontalStep, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7], Graphics.BASELINE | Graphics.LEFT);
        FontMgr.drawStringById(1, g, titleIds[8], originX+2+(horizontalStep<<1), originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7], Graphics.BASELINE | Graphics.LEFT);

        paintSlideBar(g);

        paintBottomBar(g);

        // Outside demo mode, set 2 is drawn first and set 1 after it; in demo mode, only set 1 is
        // drawn.
        if (!Demo.isDemoEnabled())
            Engine.drawSoftKeys(g, 2);

        Engine.drawSoftKeys(g, 1);

    }

    private static void paintInfoPage(Graphics g)
    {
        drawFrame(g);

        drawScrollList(g);

        // The title is drawn after the scroll list, so it stays visible over any list content that
        // reaches the top.
        FontMgr.drawStringById(0, g, titleIds[15], originX, originY, Graphics.TOP | Graphics.LEFT);

        paintBottomBar(g);
        Engine.drawSoftKeys(g, 1);
    }

    private static void paintHelpPage(Graphics g)
    {
        drawFrame(g);

        drawScrollList(g);

        // Same sequence as paintInfoPage; only the title entry differs, titleIds[22] in place of
        // titleIds[15].
        FontMgr.drawStringById(0, g, titleIds[22], originX, originY, Graphics.TOP | Graphics.LEFT);

        paintBottomBar(g);

        Engine.drawSoftKeys(g, 1);
    }
}
