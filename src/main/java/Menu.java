import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds all menu state in static fields and runs it through static methods, so every caller shares
 * the same menu. Images are driven by integer state words: code sets a request bit or a release
 * bit, and loadImages later creates or drops the image and resets the word. initMenu must run
 * before the menu is used. It requests the bar sheet, switches to screen 1, reads the up-sell
 * properties, seeds the particles, sizes and resets the per-item arrays, loads the requested
 * images and builds the highlight and shadow pixel buffers. Drag handling keeps an origin and a
 * moved point and turns the gap between them into a velocity.
 */
public class Menu {

	public static final int[] MENU_TRACKS = {33, 34, 35};

	// item ids of every menu screen
	private static int[][] menuItems = {{1, 2, 3, 15, 4, 22, 5}, {100, 100, 100, 100, 100, 100, 100, 100, 100, 100},
			{6, 7, 8}, {3}, {4}, new int[0], {12}, {16, 16, 16}, {19, 20, 21}, new int[0], new int[0], new int[0],
			{12, 12, 12}, new int[0], new int[0], {15}, new int[0], {17, 17, 17}, new int[0], {101}, {101}, {101}, {22}};
	private static int[] visibleItemCounts = {7, 10, 3, 4, -1, -1, -1, 3, 3, -1, -1, -1, -1, -1, -1, 1, -1, -1, 1, 1, 1, 1};
	private static int[] layoutData = {921, 762, 370, 1615, 1170, 1365, 159, 456, 1639, 75, 0, 0, 0, 0, 720, 1941, 2108, 1048, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 963, 54, 0, 0, 0, 0, 2419, 1463, 2419, 1463, 2419, 1463, 2419, 1463, 1368,
			65};
   /**
    * Chooses the branch in update(); the values 0, 200, 300 and 400 are handled and any other does
    * nothing.
    */
    /**
     * Selects the branch in paintScreen: 0 for menu pages, and 200, 300 or 400 for the overlay
     * panels; any other value paints nothing.
     */
    /**
     * Screens 200 and 300 use a fixed 20-pixel bottom bar at y 186, and screen 0 uses the soft-key
     * height. The confirm panel uses no bottom inset on any other screen.
     */
	private static int screen = 0;
	private static int activeCommand = 0;
	private static DeviceImage titleImage;
    /**
     * Quarter-screen backdrop that drawFrame repeats into all four quadrants; when null, only the
     * tiles are drawn.
     */
	private static DeviceImage backImage;
	private static int titleImageState;
	private static int backImageState;
    /**
     * Text ids for the title and the three column captions. drawPanel reads entries 7, 9, 10 and
     * 11, so the array needs at least twelve entries.
     */
	private static int[] titleIds;
    /** Индексы подписей пунктов в titleIds */
	private static int[] itemLabelIds;
	private static int selectedItem;
	private static int topItem;
	private static int itemCount;
	private static int previousScreen;
	private static boolean itemChanged;
	private static int cursorX;
	private static int cursorY;
	private static int hoverImageState;
	private static int ikkFlag1State;
	private static DeviceImage arrowUpImage;
	private static DeviceImage arrowDownImage;
	private static int arrowTimer;
	private static int arrowUpState;
	private static int arrowDownState;
	private static int barImagesState;
	private static int cipherImagesState;
	private static int titlesImagesState;
	private static int buttonImagesState;
	private static int tumbsImagesState;
   /**
    * Only ever 0 or 1, toggled by keys 1 and 2 while panelFlags bit 1 is set; confirm acts on 0,
    * and 1 calls startMenuList(2, ...).
    */
	private static int confirmChoice;
	public static boolean isOpen;
   /**
    * Read by slot selections on page 7 and by trackIndex (0 to 2) to set GameWorld.menuSlot.
    */
	public static final int[] LEVELS;
	private static int upSellMode;
	private static DeviceImage bufferImage;
	private static int dragDivisorX;
	private static int dragDivisorY;
	private static int dragStartX;
	private static int dragStartY;
	private static int dragTime;
	private static int pressX;
	private static int pressY;
	private static int pressedItem;
	private static int releaseX;
	private static int releaseY;
	private static int scrollX;
	private static int scrollY;
	private static int highlightWidth;
	private static int highlightHeight;
	private static int[] shadowPixels;
	private static int dragState;
	private static int scrollTimer;
	private static boolean dragging;
	private static int[] popupItems;
	private static int popupX;
	private static int popupY;
	private static int[] popupData;
	private static int popupWidth;
	private static int popupHeight;
	private static int headerImageState;
	private static int menuTitlesImageState;
	private static int bonusFrameImageState;
	private static int frameX;
	private static int frameY;
	private static int[] frameData;
	private static int page;
	private static int pageSize;
	private static int pageStep;
	private static int pendingAction;
	private static String[] lines;
	private static int textScroll;
	private static int textLine;
	private static int textLineCount;
	private static int[] lineWidths;
	private static int[] lineOffsets;
	private static int textX;
	private static int textY;
	private static int textWidth;
	private static int textHeight;
	private static int[] scores;
	private static int scoreX;
	private static int scoreY;
	private static int scoreWidth;
	private static int scoreHeight;
	private static int[] scoreDigits;
	private static boolean scoresLoaded;
	private static int[] levelStates;
	private static int levelX;
	private static int levelY;
	private static int[] levelData;
	private static int levelColumn;
	private static int levelRow;
	private static int levelScroll;
   /**
    * Upper bound on how many linkTable levels page 1 may show, reduced by GameWorld.statusCode.
    */
	static final int LEVEL_ITEM_COUNT;
	private static int selectedLevel;
	static int currentLevel;
	static int currentMode;
	private static int lastLevel;
	private static int[] unlockedLevels;
   /**
    * Choice on screen 300: 0 continues, 1 restarts and 2 leaves to the main menu, cycling 0 to 2
    * with wrap.
    */
    /**
     * Row of the results menu under the highlight; the drawn entries use rows 0 to 2.
     */
	private static int animFrame;
	private static int animTimer;
	private static int animTarget;
   /**
    * Item bound of the current page: currentIndex is clamped to animStep - 1 and page 3's
    * optionRow wraps within it.
    */
    /**
     * Column count for the switch arrows. The right arrow shows while currentIndex < animStep - 1,
     * so with animStep 3 it is hidden on column 2.
     */
	private static int animStep;
	private static int animLength;
	private static int[] optionIds;
	private static int[] optionValues;
	private static int optionCount;
	private static int[] optionStates;
	private static int optionIndex;
	private static int optionScroll;
	private static int optionTimer;
    /**
     * Chooses between the full gridSizes[0] columns and one fewer.
     */
	private static boolean upSellEnabled;
	static int[] bonusX;
	static int[] bonusY;
	private static int bonusIndex;
	private static int bonusTimer;
	static int[] starX;
	static int[] starY;
	static int[] starSpeed;
	static int[] starSize;
	private static DeviceImage starImage;
	static int[] coinX;
	static int[] coinY;
	private static int coinCount;
	private static int coinTimer;
	private static int coinFrame;
	private static int coinTarget;
	private static int bonusScore;
	private static int bonusTotal;
	private static int bonusStep;
	private static int bonusDelay;
	private static int bonusFrame;
	private static int bonusState;
	static int[] trailX;
	static int[] trailY;
	static int[] trailDX;
	static int[] trailDY;
	private static int trailCount;
	static int[] trailLife;
	private static int fadeLevel;
	private static int fadeStep;
	private static int fadeDirection;
	private static int fadeTimer;
	private static boolean particlesActive;
	private static int panelWidth;
	private static int panelX;
	private static int panelY;
	private static int panelScroll;
	private static int panelRow;
	private static int panelSplit;
	private static int panelOffset;
	private static int infoWidth;
	private static int infoX;
	private static int infoY;

	static int[] raceGrid = {1, 2};
	static int[] eliminationGrid = {1, 2};

	static {
		(new int[1])[0] = 0;
		titleImageState = 0;
		backImageState = 0;
		titleIds = new int[]{36, 37, 38, 39, 40, 42, 48, 49, 50, 54, 56, 55, 4, 13, -1, 41, -1, -1, 112, 65, 67, 66, 128};
		itemLabelIds = new int[]{1, 2, 3, 15, 4, 22, 5};
		selectedItem = 0;
		topItem = 0;
		columnWidth2 = 0;
		cursorX = 0;
		cursorY = 0;
		hoverImageState = 0;
		ikkFlag1State = 0;
		arrowTimer = 0;
		arrowUpState = 0;
		arrowDownState = 0;
		barImagesState = 0;
		cipherImagesState = 0;
		titlesImagesState = 0;
		buttonImagesState = 0;
		tumbsImagesState = 0;
		confirmChoice = 1;
		isOpen = false;
		LEVELS = new int[]{0, 1, 2};
		// Stays -1 until initMenu overwrites it with the ms-upSell property.
		upSellMode = -1;
		dragDivisorX = 5;
		dragDivisorY = 3;
		dragTime = 0;
		pressedItem = -1;
		scrollX = 0;
		scrollY = 0;
		highlightWidth = 0;
		highlightHeight = 37;
		dragState = 0;
		scrollTimer = 0;
		popupX = 0;
		popupY = 0;
		page = 1;
		pageSize = 5;
		pageStep = 1;
		pendingAction = -1;
		textScroll = 0;
		textLine = 0;
		textLineCount = 0;
		scoresLoaded = false;
		// Takes entry 1 of visibleItemCounts (10), which matches the ten entries of menuItems[1].
		LEVEL_ITEM_COUNT = visibleItemCounts[1];
		selectedLevel = 0;
		currentLevel = -1;
		currentMode = -1;
		lastLevel = -1;
		animFrame = 0;
		animTimer = 0;
		animTarget = -1;
		animStep = 0;
		optionIds = new int[]{98, 99, 77, 78, 79, 41, 36};
		int[] extendedOptionIds = {98, 99, 126, 77, 78, 79, 41, 36};
		optionCount = 1;
		optionIndex = 0;
		optionScroll = 0;
		optionTimer = 0;
		upSellEnabled = true;
		bonusIndex = 0;
		bonusTimer = 0;
		coinCount = 0;
		coinTimer = 0;
		coinFrame = 0;
		coinTarget = 0;
		bonusScore = 0;
		bonusTotal = 0;
		bonusStep = 0;
		bonusDelay = 0;
		bonusFrame = 0;
		bonusState = 0;
		trailCount = 0;
		fadeLevel = 0;
		fadeStep = 1;
		fadeDirection = 1;
		fadeTimer = 0;
		panelWidth = 176;
		// These values are computed once, at class initialization, from Engine.getBarHeight() and
		// FontMgr.heights as they are at that moment; later changes to either are not picked up.
		slideScroll = 206 - Engine.getSoftKeyHeight();
		// Both start equal to the font height plus 3, so a 12-pixel font gives 15 for each.
		slideHeight = slideDefaultHeight = FontMgr.lineHeight[1] + 3;
		panelX = 0;
		panelY = 0;
		panelScroll = 0;
		panelRow = 0;
		panelSplit = 80;
		panelOffset = 0;
		menuOrder = new int[]{43, 74, -1, 60, 44, 62, 91, 75, 83};
		// (h << 2) + h is 5h, one font line for each of the infoLines = 5 rows; a 12-pixel font
		// gives 60.
		listHeight = (FontMgr.lineHeight[1] << 2) + FontMgr.lineHeight[1];
		infoWidth = 186;
		gapSize = 5;
		infoX = 0;
		infoY = 0;
		listLabels = new int[]{3, 100, 101, 82};
		baseStep = FontMgr.lineHeight[1] + 2;
	}

	// image state bits: 1 = requested, 2 = release requested, 4 = loaded
	private static boolean needsLoad(int state){
		// True only when loaded bit 4 is clear and request bit 1 is set, as in state 1 or 3. State
		// 5 is already loaded and gives false.
		if( ((state & 4) == 4 ? 1 : 0) == 0 && ((state & 1) == 1 ? 1 : 0) != 0 ){
			return true;
		}
		return false;
	}
	
	private static boolean needsUnload(int state){
		// True only for a loaded image (bit 4) whose request bit is clear and whose release bit 2
		// is set. State 6 unloads; state 7 does not, because bit 1 still asks to keep it.
		if( ((state & 4) == 4 ? 1 : 0) != 0 && ((state & 1) == 1 ? 1 : 0) == 0 && ((state & 2) == 2 ? 1 : 0) != 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * Visits every image slot once, loading those needsLoad selects and dropping those needsUnload
	 * selects. A finished load or unload overwrites the word with 4 or 0, which clears any pending
	 * bits. If a constructor throws, the catch ends the pass at that slot. That slot keeps its
	 * request bit and is tried again on the next call, and the later slots wait until then too.
	 */
	private static void loadImages(){
	try{
	
		if( needsLoad(titleImageState) ){
			titleImage = new DeviceImage(65573);
			titleImageState = 4;
		} else if( needsUnload(titleImageState) ){
			titleImage = null;
			titleImageState = 0;	
			// Runs only after the reference is cleared, so the dropped image is already
			// unreachable when collection is asked for.
			Engine.collectGarbage();
		}
		
		if( needsLoad(backImageState) ){
			backImage = new DeviceImage(65568);
			backImageState = 4;
		} else if( needsUnload(backImageState) ){
			backImage = null;
			backImageState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(arrowUpState) ){
			arrowUpImage = new DeviceImage(65562);
			arrowUpState = 4;
		} else if( needsUnload(arrowUpState) ){
			arrowUpImage = null;
			arrowUpState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(arrowDownState) ){
			arrowDownImage = new DeviceImage(65563);
			arrowDownState = 4;
		} else if( needsUnload(arrowDownState) ){
			arrowDownImage = null;
			arrowDownState = 0;	
			Engine.collectGarbage();
		}
					
		if( needsLoad(headerImageState) ){
			tabImage1 = new DeviceImage(65570);
			headerImageState = 4;
		} else if( needsUnload(headerImageState) ){
			tabImage1 = null;
			headerImageState = 0;	
			Engine.collectGarbage();
		}
			
		if( needsLoad(menuTitlesImageState) ){
			tabImage2 = new DeviceImage(65571);
			menuTitlesImageState = 4;
		} else if( needsUnload(menuTitlesImageState) ){
			tabImage2 = null;
			menuTitlesImageState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(bonusFrameImageState) ){
			tabImage3 = new DeviceImage(65572);
			bonusFrameImageState = 4;
		} else if( needsUnload(bonusFrameImageState) ){
			tabImage3 = null;
			bonusFrameImageState = 0;	
			Engine.collectGarbage();
		}
			
		if( needsLoad(barImagesState) ){
			// Sheet images go through ResourceMaster.getResourceById and are kept only as the
			// array split returns. Each sheet passes its own count to split: 6, 8, 6, 10 and 6.
			arrowImages = new DeviceImage(ResourceMaster.getResourceById(65569)).split(6);
			barImagesState = 4;
		} else if( needsUnload(barImagesState) ){
			arrowImages = null;
			barImagesState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(cipherImagesState) ){
			digitImages = new DeviceImage(ResourceMaster.getResourceById(65564)).split(8);
			cipherImagesState = 4;
		} else if( needsUnload(cipherImagesState) ){
			digitImages = null;
			cipherImagesState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(titlesImagesState) ){
			badgeImages = new DeviceImage(ResourceMaster.getResourceById(65576)).split(8);
			titlesImagesState = 4;
		} else if( needsUnload(titlesImagesState) ){
			badgeImages = null;
			titlesImagesState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(buttonImagesState) ){
			barImages = new DeviceImage(ResourceMaster.getResourceById(65575)).split(10);
			buttonImagesState = 4;
		} else if( needsUnload(buttonImagesState) ){
			barImages = null;
			buttonImagesState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(tumbsImagesState) ){
			badgeImages2 = new DeviceImage(ResourceMaster.getResourceById(65565)).split(6);
			tumbsImagesState = 4;
		} else if( needsUnload(tumbsImagesState) ){
			badgeImages2 = null;
			tumbsImagesState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(hoverImageState) ){
			cursorImage = new DeviceImage(65566);
			hoverImageState = 4;
		} else if( needsUnload(hoverImageState) ){
			cursorImage = null;
			hoverImageState = 0;
			Engine.collectGarbage();
		}
		
		if( needsLoad(ikkFlag1State) ){
			cursorImage2 = new DeviceImage(65574);
			ikkFlag1State = 4;
		} else if( needsUnload(ikkFlag1State) ){
			cursorImage2 = null;
			ikkFlag1State = 0;
			Engine.collectGarbage();
		}
		
		} catch (Exception e){ 
		}
		
	}

	public static void initMenu(){
		// Setting bit 1 here, before loadImages runs below, makes the bar sheet load during this
		// same call.
		barImagesState |= 1;
		orDirtyFlags(1);
		
		upSellMode = Engine.getAppIntProperty("ms-upSell");
		// Up-sell turns off when ms-upSellUrl is missing or empty, or when the mode is 0; any
		// other mode with a non-empty URL leaves it on.
		if( Engine.getAppProperty2("ms-upSellUrl") == null || Engine.getAppProperty2("ms-upSellUrl").equals("")
			|| upSellMode == 0 ){
			upSellEnabled = false;
		}
		
		particleData = new int[24];
		
		for( int i = 0; i < 6; i++ ){
			// Particle i uses slots 4i to 4i+3; for example, i = 2 uses 8 to 11. x is bounded by
			// 176 and y by 206, the panel width and the height used for panelHeight. The
			// horizontal step is 1 plus a random value, so it stays positive, and the vertical
			// step is its negative counterpart.
			particleData[i << 2] = Engine.randomNonNegative(176);
			particleData[(i << 2) + 1] = Engine.randomNonNegative(206);
			particleData[(i << 2) + 2] = 1 + Engine.randomNonNegative(3);
			particleData[(i << 2) + 3] = -1 - Engine.randomNonNegative(3);
		}
		
		particlesActive = false;
		
		// One entry per item slot; each array is allocated before its reset call runs.
		backStack = new int[20];
		resetBackStack();
		menuTrail = new int[20];
		resetMenuTrail();
		loadImages();
		initGridScreen();
		
		// Uses whatever highlightWidth holds after the calls above; highlightHeight is 37 from
		// class initialization.
		cellGradient = createGradient(highlightWidth, highlightHeight, 11927553, 1);
		
		// translucent corner shadow, 12x12 pixels
		int alpha = 50;
		int color = 7210755;
		int shadowWidth = 12;
		int shadowHeight = 12;
		// The literal 50 goes into bits 24 to 31 as alpha, on top of the RGB value in color.
		int argb = (50 << 24) + color;
		int[] pixels = new int[144];
		int startIndex = 0;
		for( int row = 0; row < 12; row++ ){
			// Rows 0 to 5 start at column 0 and fill the full width, while rows 6 to 11 start at
			// column 6 and fill only the right half. Row 7, for example, writes indices 90 to 95.
			// Every other entry stays 0, which means alpha 0.
			for( int col = 12 - (row < 6 ? 12 : 6); col < 12; col++ ){
				pixels[col + row * 12] = argb;
			}
		}
		shadowPixels = pixels;
	}

	/**
	 * The net effect is moveX += scrollBackX and moveY += scrollBackY, because offsetX and offsetY
	 * are just the current gap from the origin. Velocity is the added amount divided by the axis
	 * divisor (5 for x, 3 for y, truncated toward zero). When the total gap exceeds listHeight +
	 * 20, the whole gap is divided instead.
	 */
	private static void updateScrollPosition(int scrollBackX, int scrollBackY){
		int offsetX = 0;
		int offsetY = 0;
		if( targetX != originX ) offsetX = targetX - originX;
		if( anchorY != originY ) offsetY = anchorY - originY;
		
		targetX = originX + scrollBackX + offsetX;
		scrollSpeedX = scrollBackX / dragDivisorX;
		// Example: origX 0, moveX 10, scrollBackX 15 and listHeight 0 make moveX 25. The velocity
		// is first 15/5 = 3, and since 25 > 20 it becomes 25/5 = 5.
		if( Math.abs(targetX - originX) > columnWidth2 + 20 ) scrollSpeedX = (targetX - originX) / dragDivisorX;
		
		anchorY = originY + scrollBackY + offsetY;
		scrollSpeedY = scrollBackY / dragDivisorY;
		// The y axis is tested against the same listHeight + 20 limit as x, but divides by
		// dragDivisorY.
		if( Math.abs(anchorY - originY) > columnWidth2 + 20 ) scrollSpeedY = (anchorY - originY) / dragDivisorY;
	}

/*
 * Runs the menu's per-tick input handling, view scrolling and background particle motion, all
 * through shared static state. update() branches on screen: 0 is the paged menu, 200 an item list
 * that can also show wrapped text, 300 a three-choice screen shown after a race, and 400 waits for
 * any key. At most one key is handled per tick; each handler edits selection fields or fills
 * GameWorld's race fields and then calls prepareRace and/or releaseResources. After the screen
 * branch the view offsets move: they ease toward targetX/anchorY when idle, or step by
 * holdTicks/repeatTicks while a page slide runs. The new page's view is swapped in at the slide's
 * halfway point, and layoutTransition(false) is called when the slide ends. Six particles drift on
 * screens 0 and 400 last of all.
 */
   /**
    * Only the length of this array is used in this file, as the wrap bound for the third field
    * (detailIndexC, detailIndexF, buttonWidth) of each page 7 slot.
    */
    /**
     * Text ids shown as the value of each column's third row. detailIndexC, detailIndexF and
     * buttonWidth index this array, so they must stay in 0..2.
     */
   public static final int[] highlightIds = new int[]{33, 34, 35};
   /**
    * Indexed by mode when a slide reaches its halfway point, to set animStep, the item bound of
    * the new page. Modes 19, 20 and 21 all read index 18.
    */
    /**
     * Index 0 is the grid's column count (one fewer unless fullColumns is set); index 15 is the
     * column count of the text screen.
     */
   private static int[] gridSizes = new int[]{7, 10, 3, 4, -1, -1, -1, 3, 3, -1, -1, -1, -1, -1, -1, 1, -1, -1, 1, 1, 1, 1};
   private static int focusIndex;
   private static int cursorIndex;
   /**
    * Current page on screen 0; it is the row index into pageItems and gridSizes and picks the key
    * behaviour in every handler.
    */
    /**
     * Page id drawn when no sub-menu is open, and also in a sub-menu when the dialog point lies
     * before both centre lines.
     */
   private static int mode;
    /**
     * Page id drawn in a sub-menu when the dialog point lies past both centre lines.
     */
   private static int focusRow;
   private static int totalWidth;
   private static int totalHeight;
   /**
    * True while a page slide runs. Screen 0 input is skipped for the whole slide and the views
    * move by holdTicks/repeatTicks instead of easing toward their targets.
    */
   private static boolean inSubMenu;
    /**
     * Horizontal step between the three captions. It is separate from columnGap, so a caption
     * lines up with its column only while the two values are equal.
     */
   private static int columnWidth2;
    /**
     * Marker drawn with anchor 40 (Graphics.BOTTOM | Graphics.RIGHT) at the icon's bottom-right
     * corner when getDeviceFlagB is true for the shown equipment.
     */
   private static DeviceImage cursorImage;
   private static DeviceImage cursorImage2;
   private static int focusIndex2;
    /**
     * Indices 4 and 5 are the arrows beside unfocused toggle values, and 2 and 3 replace them on
     * the focused row.
     */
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
   private static DeviceImage[] badgeImages2;
   /**
    * deltaX/deltaY are the slide distances; dialogX/dialogY count down from them, and the halfway
    * test compares against half of each.
    */
    /**
     * Halved, these give the centre lines that dialogX and dialogY are compared against.
     */
   private static int deltaX;
   private static int deltaY;
   /**
    * Bit flags for the midpoint shift: 4 adds deltaX, 8 subtracts it, 1 adds deltaY, 2 subtracts
    * it.
    */
    /**
     * Bit set built by layoutTransition: 4 when deltaX is positive, 8 when it is negative, 2 when
     * deltaY is negative and 1 when it is positive.
     */
   private static int moveDirections;
   /**
    * Signed per-tick slide step; holdTicks moves x offsets and repeatTicks moves y offsets.
    */
   private static int holdTicks;
   private static int repeatTicks;
   /**
    * Item id of the confirmed entry. 16, 100, 101, 6, 5 and 22 start actions; other non-negative
    * ids are passed to setPage as page numbers, and negative ids do nothing.
    */
   private static int focusedItem;
   private static int dialogX;
   private static int dialogY;
   private static int listOffset;
   static int[] cellCounts;
   /**
    * Six particles of four ints each, read at i << 2 onward.
    */
	/**
	 * Flat array with four ints per particle: x, y, horizontal step and vertical step, filled in
	 * initMenu.
	 */
    /**
     * Read with a stride of 4, taking x from slot 0 and y from slot 1 of each record, so drawFrame
     * needs at least 22 entries for its six tiles.
     */
   private static int[] particleData;
   /**
    * Selected entry within the current page, or within the current linkTable row on page 1.
    */
    /**
     * Active column, 0 to 2. It sets the selection fill's x, decides which column gets row arrows
     * and the detail switch, and controls which switch arrows appear.
     */
   private static int currentIndex;
   /**
    * originX/originY is the drawn view offset; when idle it eases toward targetX/anchorY at
    * scrollSpeedX/scrollSpeedY per tick.
    */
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
     * Reset by each init*Screen method to the position that screen's content starts at.
     */
   private static int targetX;
   private static int anchorY;
   private static int scrollSpeedX;
   private static int scrollSpeedY;
   private static boolean isMuted;
   /**
    * Saved view of page 2. It follows every slide step and is copied into originX/originY when
    * page 2 takes over at the midpoint.
    */
   private static int mapViewX;
   private static int mapViewY;
   private static int cursorStep;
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
     * X of the two strips, the switch arrows, the bottom red band and the title texts, independent
     * of originX.
     */
   private static int menuIndex;
   /**
    * menuIndex/shopViewY are the saved view of page 7, in the same way as mapViewX/mapViewY;
    * itemX/heightValue serve page 8 and lastViewX/colIndex pages 19 to 21.
    */
   private static int shopViewY;
   private static int itemX;
   private static int heightValue;
    /**
     * When the confirm panel finishes sliding away, a set flag starts a timed slide banner with
     * text offset 8 and is then cleared.
     */
   private static boolean hasPendingAction;
   private static int lastViewX;
   private static int colIndex;
   private static int cellWidth;
   private static int cellHeight;
   /**
    * Current row of Device.linkTable on page 1. Key 1 moves to the next row and key 2 to the
    * previous one.
    */
   private static int rowIndex;
   /**
    * Row and column of the level started from page 1, so that screen 300 can return the cursor to
    * it.
    */
   static int careerStep;
   static int careerStage;
   /**
    * Page 7 slot that started the race, restored when screen 300 returns with gameMode 2.
    */
   private static int savedSlot;
    /**
     * Band sizes for panel 200: [0] width, [1] header height, [3] gap, [4] and [5] body size, [7]
     * gap, [8] and [9] footer, [10] highlight width, [11] row height, [12] and [13] text box size.
     */
   private static int[] listLayout;
    /**
     * Number of rows in the options list; it is used to centre the rows vertically.
     */
   private static int columnTotal;
    /**
     * Focused row of the options list, used to position the red highlight bar.
     */
   private static int itemIndex;
   /**
    * Item ids of the screen 200 list, indexed by itemIndex, which wraps within columnTotal.
    */
    /**
     * String ids for the option rows; ids 77, 78 and 79 are toggles bound to soundOn, vibrationOn
     * and hintsEnabled.
     */
   private static int[] columnCopy;
   /**
    * Bit 1 means screen 200 cycles list items, and bit 2 means it pages through wrapped text by
    * pageIndex.
    */
    /**
     * Bit 0 selects the options list and bit 1 the scrolling text page; bit 0 is checked first.
     */
   private static int listFlags;
   private static int altPadX;
   private static int altPadY;
   /**
    * Field being edited on page 7, from 0 to 3. At 0, keys 4 and 8 move between slots; at 1 to 3
    * they cycle that field of the current slot.
    */
    /**
     * 0 focuses the whole active column. 1 to 3 focus row detailField - 1, which moves the red bar
     * and arrows 2/3. The value 2 also switches the active column's detail area to the equipment
     * view.
     */
   private static int detailField;
   /**
    * Per-slot table positions on page 7. Slot 0 uses barWidth (tableF car), barHeight (tableE
    * level) and detailIndexC; slot 1 uses detailIndexD (tableD), detailIndexE (tableC) and
    * detailIndexF; slot 2 uses buttonX (tableB), buttonY (tableA) and buttonWidth.
    */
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
    * Selected row on page 3: rows 0 to 2 toggle soundOn, vibrationOn and hintsEnabled, and row 3
    * runs the startMenuList/resetProgress flow.
    */
    /**
     * Index of the highlighted option row; drawOptions shows arrows for it unless it equals
     * animStep - 1.
     */
   private static int optionRow;
   /**
    * Position in the car table of page 19, 20 or 21 (smallOffsets, tableX, tableY), wrapping
    * within that table's length.
    */
  /**
   * Index into Device.smallOffsets, tableX or tableY, depending on mode, that selects the item the
   * detail panel shows.
   */
   private static int blinkCounter;
   /**
    * When blinkState and hintState are both 1, many confirm and back presses only set
    * actionPending to 0 and do nothing else.
    */
   private static int hintState;
    /**
     * Engine.drawOverlay runs at the end of every paint except while this equals 1.
     */
   private static int blinkState;
    /**
     * Frame countdown for timed banners; startSlide sets it to 80, so a banner stays up about 81
     * frames before it slides away.
     */
   private static int actionPending;
   /**
    * When nonzero, keys 1 and 2 toggle confirmChoice instead of moving the selection. Bit 1 allows
    * toggling and confirming; bit 2 makes back do nothing on page 3.
    */
   private static int panelFlags;

   /**
    * Called once per tick. It handles at most one key for the active screen, then advances
    * scrolling or the running slide, then moves the particles. Almost every handler ends with
    * break, so keys that are still pending wait for later ticks.
    */
   public static void update() {
      switch(screen) {
      case 0:
         // Input is ignored for the whole slide so that the selection cannot change before the new
         // page's view is swapped in.
         if(!inSubMenu) {
            // On page 4, cursorStep is 4 while direction 2 is held and 1 otherwise, and it is
            // updated every tick.
            if(mode == 4) {
               if(Engine.isDirectionHeld(2)) {
                  cursorStep = 4;
               } else {
                  cursorStep = 1;
               }
            }

            // The key sequence check is skipped entirely in demo mode.
            if(!Demo.isDemoMode() && Engine.matchKeySequence()) {
               // the key sequence clears all unlock flags and opens only the first level
               for(int i = 0; i < Device.levelLocked.length; ++i) {
                  Device.levelLocked[i] = false;
                  Device.levelOpened[i] = false;
                  GameWorld.statusCode = 0;
                  if(i < Device.carLocked.length) {
                     Device.carLocked[i] = false;
                  }
               }

               // After the reset, only the first level of linkTable row 0 has its pressed flag
               // set; breaking skips all other keys this tick.
               Device.levelOpened[Device.paths[0][0]] = true;
               break;
            }

            // Keys 64 and 16 lead to the confirm path at the bottom. Because of short-circuiting,
            // when 64 is consumed, 16 is not consumed this tick and stays pending.
            if(!Engine.consumePressed(64) && !Engine.consumePressed(16)) {
               // Key 128 goes back: several states only clear actionPending, and otherwise the
               // previous page is restored.
               if(Engine.consumePressed(128)) {
                  // Page 1 tests bit 1 of both states, while the other pages require both to equal
                  // exactly 1.
                  if(mode == 1 && (blinkState & 1) != 0 && (hintState & 1) != 0) {
                     actionPending = 0;
                     break;
                  }

                  // On page 3, panelFlags bit 2 makes back do nothing.
                  if(mode == 3 && (panelFlags & 2) != 0) {
                     break;
                  }

                  if(mode == 3 && blinkState == 1 && hintState == 1) {
                     actionPending = 0;
                     break;
                  }

                  // The outer test fails only on pages 19 to 21 when both states are 1; that case
                  // drops to clearing actionPending at the end.
                  if(mode != 19 && mode != 20 && mode != 21 || blinkState != 1 || hintState != 1) {
                     if(mode == 7 && blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     // On page 3 with panelFlags bit 1 set, back calls startMenuList(2, 3) instead
                     // of leaving the page.
                     if(mode == 3 && (panelFlags & 1) != 0) {
                        showConfirmPanel(2, 3);
                        break;
                     }

                     // A popFocus result of -1 is treated as having no page to return to, so the
                     // page stays the same.
                     int previousPage;
                     if((previousPage = popBackStack()) != -1) {
                        setPage(previousPage);
                     }
                     break;
                  }

                  actionPending = 0;
                  break;
               }

               if(Engine.consumePressed(4)) {
                  // While page 7 edits a field, key 4 cycles that field of the selected slot
                  // backward with wraparound. Example: barWidth 0 with a five-entry tableF becomes
                  // 4.
                  if(mode == 7 && detailField != 0) {
                     if(currentIndex == 0) {
                        if(detailField == 1) {
                           barWidth = --barWidth < 0?Device.octetF.length - 1:barWidth;
                        } else if(detailField == 2) {
                           barHeight = --barHeight < 0?Device.triE.length - 1:barHeight;
                        } else if(detailField == 3) {
                           detailIndexC = --detailIndexC < 0?highlightIds.length - 1:detailIndexC;
                        }
                     } else if(currentIndex == 1) {
                        if(detailField == 1) {
                           detailIndexD = --detailIndexD < 0?Device.octetD.length - 1:detailIndexD;
                        } else if(detailField == 2) {
                           detailIndexE = --detailIndexE < 0?Device.triC.length - 1:detailIndexE;
                        } else if(detailField == 3) {
                           detailIndexF = --detailIndexF < 0?highlightIds.length - 1:detailIndexF;
                        }
                     } else if(currentIndex == 2) {
                        if(detailField == 1) {
                           buttonX = --buttonX < 0?Device.octetB.length - 1:buttonX;
                        } else if(detailField == 2) {
                           buttonY = --buttonY < 0?Device.quadA.length - 1:buttonY;
                        } else if(detailField == 3) {
                           buttonWidth = --buttonWidth < 0?highlightIds.length - 1:buttonWidth;
                        }
                     }

                     break;
                  }

                  // Page 12 ignores keys 4 and 8 entirely.
                  if(mode != 12) {
                     // On page 3, keys 4 and 8 both flip the same setting for the selected row,
                     // since each row is a two-state toggle.
                     if(mode == 3) {
                        if(optionRow == 0) {
                           Engine.soundOn = !Engine.soundOn;
                           if(Engine.soundOn) {
                              // Turning soundOn on sends soundCommandWithValue(3, 0); turning it
                              // off sends soundCommand(1).
                              Device.soundActionWith(3, 0);
                           } else {
                              Device.soundAction(1);
                           }
                        } else if(optionRow == 1) {
                           Engine.vibrationOn = !Engine.vibrationOn;
                           if(Engine.vibrationOn) {
                              // vibrate2(400) runs only when vibrationOn becomes true.
                              Device.vibrate2(400);
                           }
                        } else if(optionRow == 2) {
                           GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
                        }

                        break;
                     }

                     // Pages 19, 20 and 21 cycle blinkCounter backward over smallOffsets, tableX
                     // and tableY respectively, wrapping to the last entry.
                     if(mode == 19) {
                        blinkCounter = --blinkCounter < 0?Device.smallW.length - 1:blinkCounter;
                        break;
                     }

                     if(mode == 20) {
                        blinkCounter = --blinkCounter < 0?Device.smallX.length - 1:blinkCounter;
                        break;
                     }

                     if(mode == 21) {
                        blinkCounter = --blinkCounter < 0?Device.smallY.length - 1:blinkCounter;
                        break;
                     }

                     // On page 1, key 4 moves within the current row and stops at 0 without
                     // wrapping. The view scrolls and the sound plays only when the index actually
                     // changes.
                     if(mode == 1) {
                        if(currentIndex != 0) {
                           updateScrollPosition(columnWidth2, 0);
                           Device.soundActionWith(3, 1);
                        }

                        currentIndex = --currentIndex < 0?0:currentIndex;
                        break;
                     }

                     // On page 0 with panelFlags set, keys 4 and 8 are ignored.
                     if(mode == 0 && panelFlags != 0) {
                        break;
                     }

                     // The same clamped move applies to every other page, scrolling right by one
                     // column width.
                     if(currentIndex != 0) {
                        updateScrollPosition(columnWidth2, 0);
                        Device.soundActionWith(3, 1);
                     }

                     currentIndex = --currentIndex < 0?0:currentIndex;
                  }
                  break;
               }

               // Key 8 mirrors key 4: the page 7 fields wrap forward to 0, and the selection moves
               // toward the last entry.
               if(Engine.consumePressed(8)) {
                  if(mode == 7 && detailField != 0) {
                     if(currentIndex == 0) {
                        if(detailField == 1) {
                           barWidth = ++barWidth > Device.octetF.length - 1?0:barWidth;
                        } else if(detailField == 2) {
                           barHeight = ++barHeight > Device.triE.length - 1?0:barHeight;
                        } else if(detailField == 3) {
                           detailIndexC = ++detailIndexC > highlightIds.length - 1?0:detailIndexC;
                        }
                     } else if(currentIndex == 1) {
                        if(detailField == 1) {
                           detailIndexD = ++detailIndexD > Device.octetD.length - 1?0:detailIndexD;
                        } else if(detailField == 2) {
                           detailIndexE = ++detailIndexE > Device.triC.length - 1?0:detailIndexE;
                        } else if(detailField == 3) {
                           detailIndexF = ++detailIndexF > highlightIds.length - 1?0:detailIndexF;
                        }
                     } else if(currentIndex == 2) {
                        if(detailField == 1) {
                           buttonX = ++buttonX > Device.octetB.length - 1?0:buttonX;
                        } else if(detailField == 2) {
                           buttonY = ++buttonY > Device.quadA.length - 1?0:buttonY;
                        } else if(detailField == 3) {
                           buttonWidth = ++buttonWidth > highlightIds.length - 1?0:buttonWidth;
                        }
                     }

                     break;
                  }

                  if(mode != 12) {
                     if(mode == 3) {
                        if(optionRow == 0) {
                           Engine.soundOn = !Engine.soundOn;
                           if(Engine.soundOn) {
                              Device.soundActionWith(3, 0);
                           } else {
                              Device.soundAction(1);
                           }
                        } else if(optionRow == 1) {
                           Engine.vibrationOn = !Engine.vibrationOn;
                           if(Engine.vibrationOn) {
                              Device.vibrate2(400);
                           }
                        } else if(optionRow == 2) {
                           GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
                        }

                        break;
                     }

                     if(mode == 19) {
                        blinkCounter = ++blinkCounter > Device.smallW.length - 1?0:blinkCounter;
                        break;
                     }

                     if(mode == 20) {
                        blinkCounter = ++blinkCounter > Device.smallX.length - 1?0:blinkCounter;
                        break;
                     }

                     if(mode == 21) {
                        blinkCounter = ++blinkCounter > Device.smallY.length - 1?0:blinkCounter;
                        break;
                     }

                     if(mode == 1) {
                        // On page 1 the bound is the length of the current linkTable row, so rows
                        // of different lengths clamp differently.
                        if(currentIndex != Device.paths[rowIndex].length - 1) {
                           updateScrollPosition( - columnWidth2, 0);
                           Device.soundActionWith(3, 1);
                        }

                        currentIndex = ++currentIndex > Device.paths[rowIndex].length - 1?Device.paths[rowIndex].length - 1:currentIndex;
                        break;
                     }

                     if(mode == 0 && panelFlags != 0) {
                        break;
                     }

                     // Example: with animStep 3 and currentIndex 2, the index stays 2 and there is
                     // no scroll or sound.
                     if(currentIndex != animStep - 1) {
                        updateScrollPosition( - columnWidth2, 0);
                        Device.soundActionWith(3, 1);
                     }

                     currentIndex = ++currentIndex > animStep - 1?animStep - 1:currentIndex;
                  }
                  break;
               }

               // Key 1 moves between rows on page 1 and between rows or fields on pages 3, 7 and
               // 15.
               if(Engine.consumePressed(1)) {
                  switch(mode) {
                  case 0:
                     if((panelFlags & 1) != 0) {
                        confirmChoice = --confirmChoice < 0?1:confirmChoice;
                     }
                     break;
                  case 1: {
                     // number of levels in this row and all rows before it
                     int[][] rows = Device.paths;
                     int levelsShown = 0;
                     for(int row = rowIndex; row >= 0; --row) {
                        levelsShown += rows[row].length;
                     }

                     // Moving to the next row is allowed only while the levels counted so far are
                     // below maxTotal - statusCode. Example: rows of 3 and 4 at rowIndex 1 give
                     // 7, which is allowed if maxTotal is 10 and statusCode is 0.
                     if(levelsShown < LEVEL_ITEM_COUNT - GameWorld.statusCode) {
                        // In the last row there is no scroll, and the clamp below keeps
                        // rowIndex in place.
                        if(rowIndex != Device.paths.length - 1) {
                           int direction = 1;
                           // Rows are centred against row 0, offset by half of their width
                           // difference. Example: row 0 has 5 cells, this row 3, and cellWidth is
                           // 20: (2*20)>>1 = 20, plus 20 per cell index.
                           int fromX = originX + ((Device.paths[0].length - Device.paths[rowIndex].length) * cellWidth >> 1) + cellWidth * currentIndex;
                           // These branches choose the index in the next row and the side the view
                           // shifts to. The first cell stays first, the last maps to the next
                           // row's last, and indices beyond the next row's end step back one.
                           if(currentIndex == 0) {
                              currentIndex = 0;
                              direction = -1;
                           } else if(currentIndex == Device.paths[rowIndex].length - 1) {
                              currentIndex = Device.paths[rowIndex + 1].length - 1;
                              direction = 1;
                           } else if(currentIndex == Device.paths[rowIndex + 1].length - 1) {
                              direction = -1;
                           } else if(currentIndex < Device.paths[rowIndex + 1].length - 1) {
                              --currentIndex;
                              int toX = originX + ((Device.paths[0].length - Device.paths[rowIndex + 1].length) * cellWidth >> 1) + cellWidth * currentIndex;
                              if(fromX < toX) {
                                 direction = -1;
                              } else if(fromX > toX) {
                                 direction = 1;
                              }
                           } else {
                              --currentIndex;
                              direction = 0;
                           }

                           // The horizontal shift is half the row width difference times the
                           // direction, and the vertical shift is one cellHeight. Example: rows of
                           // 4 and 3 with cellWidth 20 shift by 10.
                           updateScrollPosition(direction * ((Device.paths[rowIndex].length - Device.paths[rowIndex + 1].length) * cellWidth >> 1), cellHeight);
                           Device.soundActionWith(3, 1);
                        }

                        // Clamped so that rowIndex never passes the last row.
                        rowIndex = ++rowIndex > Device.paths.length - 1?Device.paths.length - 1:rowIndex;
                     }
                     break;
                  }
                  case 3:
                     if(blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     if(panelFlags != 0) {
                        if((panelFlags & 1) != 0) {
                           confirmChoice = --confirmChoice < 0?1:confirmChoice;
                        }
                        break;
                     }

                     // Page 3 wraps upward from row 0 to row animStep - 1.
                     optionRow = --optionRow < 0?animStep - 1:optionRow;
                     break;
                  case 7:
                     // Page 7 key 1 steps detailField back toward 0 without wrapping; 0 returns
                     // keys 4 and 8 to slot selection.
                     detailField = --detailField < 0?0:detailField;
                     break;
                  case 15:
                     pageIndex = --pageIndex < 0?0:pageIndex;
                     break;
                  default:
                     break;
                  }

                  break;
               }

               // Key 2 mirrors key 1: toward the previous linkTable row on page 1, and forward in
               // the fields and rows of pages 3, 7 and 15.
               if(Engine.consumePressed(2)) {
                  switch(mode) {
                  case 0:
                     if((panelFlags & 1) != 0) {
                        confirmChoice = ++confirmChoice > 1?0:confirmChoice;
                     }
                     break;
                  case 1:
                     // At row 0 only the clamp below runs, so no scroll happens.
                     if(rowIndex != 0) {
                        int direction = 1;
                        int fromX = originX + ((Device.paths[0].length - Device.paths[rowIndex].length) * cellWidth >> 1) + cellWidth * currentIndex;
                        if(currentIndex == 0) {
                           currentIndex = 0;
                           direction = 1;
                        } else if(currentIndex == Device.paths[rowIndex].length - 1) {
                           currentIndex = Device.paths[rowIndex - 1].length - 1;
                           direction = -1;
                        } else if(currentIndex > Device.paths[rowIndex - 1].length - 1) {
                           --currentIndex;
                           if(fromX < originX + ((Device.paths[0].length - Device.paths[rowIndex - 1].length) * cellWidth >> 1) + cellWidth * currentIndex) {
                              direction = -1;
                           } else {
                              direction = 1;
                           }
                        }

                        // The vertical shift is -cellHeight, the opposite of key 1, and the
                        // horizontal shift uses the width difference toward the previous row.
                        updateScrollPosition(direction * ((Device.paths[rowIndex - 1].length - Device.paths[rowIndex].length) * cellWidth >> 1), - cellHeight);
                        Device.soundActionWith(3, 1);
                     }

                     rowIndex = --rowIndex < 0?0:rowIndex;
                     break;
                  case 3:
                     if(blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     if(panelFlags != 0) {
                        if((panelFlags & 1) != 0) {
                           confirmChoice = ++confirmChoice > 1?0:confirmChoice;
                        }
                        break;
                     }

                     optionRow = ++optionRow > animStep - 1?0:optionRow;
                     break;
                  case 7:
                     // Page 7 fields stop at 3 without wrapping.
                     detailField = ++detailField > 3?3:detailField;
                     break;
                  case 15:
                     pageIndex = ++pageIndex > pageCount - 1?pageCount - 1:pageIndex;
                     break;
                  default:
                     break;
                  }
               }

               break;
            }

            // Confirm path: the page table gives the item id for the selection, and that id
            // decides the action.
            focusedItem = menuItems[mode][currentIndex];
            // In demo mode, confirm on page 2 does nothing.
            if(Demo.isDemoMode() && mode == 2) {
               break;
            }

            // Item 16 on page 7 starts a race from the selected slot, using the car and level
            // chosen by the slot's field indices.
            if(focusedItem == 16) {
               if(currentIndex == 0) {
                  GameWorld.carIndex = Device.octetF[barWidth];
                  GameWorld.level = Device.triE[barHeight];
                  // The race is refused if the car is locked or pickRandomCarOrLocked is true for
                  // the level. The refusal sound plays, and startSlide(1, 1, 2, 3) runs unless
                  // both states are 1.
                  if(isDeviceFlagSet(GameWorld.carIndex) || getDeviceFlagB(GameWorld.level)) {
                     Device.soundActionWith(3, 8);
                     if(blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     startSlide(1, 1, 2, 3);
                     break;
                  }

                  // Saved so that screen 300 can put the cursor back on this slot when gameMode 2
                  // returns.
                  savedSlot = currentIndex;
                  GameWorld.sceneryType = Device.stepsR[Device.triE[barHeight]];
                  GameWorld.gameType = 2;
                  GameWorld.raceMode = 5;
                  GameWorld.menuSlot = LEVELS[detailIndexC];
               } else if(currentIndex == 1) {
                  GameWorld.carIndex = Device.octetD[detailIndexD];
                  GameWorld.level = Device.triC[detailIndexE];
                  if(isDeviceFlagSet(GameWorld.carIndex) || getDeviceFlagB(GameWorld.level)) {
                     Device.soundActionWith(3, 8);
                     if(blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     startSlide(1, 1, 2, 3);
                     break;
                  }

                  savedSlot = currentIndex;
                  GameWorld.sceneryType = Device.stepsR[Device.triC[detailIndexE]];
                  GameWorld.gameType = 2;
                  GameWorld.raceMode = 5;
                  GameWorld.menuSlot = LEVELS[detailIndexF];
               } else if(currentIndex == 2) {
                  GameWorld.carIndex = Device.octetB[buttonX];
                  GameWorld.level = Device.quadA[buttonY];
                  if(isDeviceFlagSet(GameWorld.carIndex) || getDeviceFlagB(GameWorld.level)) {
                     Device.soundActionWith(3, 8);
                     if(blinkState == 1 && hintState == 1) {
                        actionPending = 0;
                        break;
                     }

                     startSlide(1, 1, 2, 3);
                     break;
                  }

                  savedSlot = currentIndex;
                  GameWorld.sceneryType = Device.stepsR[Device.quadA[buttonY]];
                  GameWorld.gameType = 2;
                  GameWorld.raceMode = 5;
                  GameWorld.menuSlot = LEVELS[buttonWidth];
               }

               // prepareRace runs after every GameWorld field is set, and releaseResources after
               // that.
               resetSlideState();
               releaseResources();
               break;
            }

            // Negative item ids end the confirm with no effect.
            if(focusedItem >= 0) {
               // On page 3, confirm toggles like keys 4 and 8 for rows 0 to 2. Row 3 calls
               // startMenuList(1, 3) when panelFlags is 0, and with bit 1 set and confirmChoice 0 it
               // also sets hasPendingAction and calls Engine.resetProgress.
               if(mode == 3) {
                  if(blinkState == 1 && hintState == 1) {
                     actionPending = 0;
                     break;
                  }

                  if(optionRow == 0) {
                     Engine.soundOn = !Engine.soundOn;
                     if(Engine.soundOn) {
                        Device.soundActionWith(3, 0);
                     } else {
                        Device.soundAction(1);
                     }
                  } else if(optionRow == 1) {
                     Engine.vibrationOn = !Engine.vibrationOn;
                     if(Engine.vibrationOn) {
                        Device.vibrate2(400);
                     }
                  } else if(optionRow == 2) {
                     GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
                  } else if(optionRow == 3) {
                     if(panelFlags == 0) {
                        showConfirmPanel(1, 3);
                     } else if((panelFlags & 1) != 0) {
                        if(confirmChoice == 0) {
                           showConfirmPanel(2, 3);
                           hasPendingAction = true;
                           Engine.deleteSave();
                        } else {
                           showConfirmPanel(2, 3);
                        }
                     }
                  }

                  break;
               }

               // Confirm does nothing on pages 4, 15 and 22.
               if(mode != 4 && mode != 15 && mode != 22) {
                  if(mode == 12) {
                     // On page 12, confirm uses popFocus's result as the page, and that result
                     // goes straight to setPage below.
                     focusedItem = popBackStack();
                  } else {
                     // Item 100 starts the linkTable level under the cursor in gameMode 0 with
                     // raceMode 3.
                     if(focusedItem == 100) {
                        if(blinkState == 1 && hintState == 1) {
                           actionPending = 0;
                           break;
                        }

                        // A level for which pickRandomCarOrLocked is true only plays the refusal
                        // sound; a locked car for the level also starts slide (1, 1, 2, 1).
                        if(getDeviceFlagB(Device.paths[rowIndex][currentIndex])) {
                           Device.soundActionWith(3, 8);
                           break;
                        }

                        if(isDeviceFlagSet(Device.indices[Device.paths[rowIndex][currentIndex]])) {
                           Device.soundActionWith(3, 8);
                           startSlide(1, 1, 2, 1);
                           break;
                        }

                        GameWorld.gameType = 0;
                        GameWorld.raceMode = 3;
                        GameWorld.level = Device.paths[rowIndex][currentIndex];
                        GameWorld.sceneryType = Device.stepsR[GameWorld.level];
                        GameWorld.carIndex = Device.indices[GameWorld.level];
                        // Row and column are saved for the screen 300 return, and the level's
                        // pressed flag is set only after prepareRace.
                        careerStep = currentIndex;
                        careerStage = rowIndex;
                        resetSlideState();
                        Device.levelOpened[GameWorld.level] = true;
                        GameWorld.menuSlot = 0;
                        releaseResources();
                        break;
                     }

                     // Item 6 starts gameMode 1 with a level picked from enabledFlags and a car
                     // picked from visibleFlags; prepareRace is not called on this path.
                     if(focusedItem == 6) {
                        GameWorld.gameType = 1;
                        GameWorld.raceMode = 5;
                        GameWorld.level = GameWorld.pickFreeSlot(Device.levelLocked);
                        GameWorld.carIndex = GameWorld.pickFreeSlot(Device.carLocked);
                        GameWorld.sceneryType = Device.stepsR[GameWorld.level];
                        GameWorld.menuSlot = 0;
                        releaseResources();
                        break;
                     }

                     // Item 101 starts a three-track series from pages 19 to 21 with the car at
                     // blinkCounter in that page's table.
                     if(focusedItem == 101) {
                        if(blinkState == 1 && hintState == 1) {
                           actionPending = 0;
                           break;
                        }

                        if(mode == 19) {
                           GameWorld.carIndex = Device.smallW[blinkCounter];
                        } else if(mode == 20) {
                           GameWorld.carIndex = Device.smallX[blinkCounter];
                        } else if(mode == 21) {
                           GameWorld.carIndex = Device.smallY[blinkCounter];
                        }

                        if(isDeviceFlagSet(GameWorld.carIndex)) {
                           Device.soundActionWith(3, 8);
                           if(blinkState == 1 && hintState == 1) {
                              actionPending = 0;
                              break;
                           }

                           startSlide(1, 1, 2, 1);
                           break;
                        }

                        // The page fixes raceMode and the track table: 19 uses raceMode 0 and
                        // tableI, 20 uses 2 and tableK, 21 uses 1 and tableJ. Screen 300 relies on
                        // this mapping to return to the right page.
                        if(mode == 19) {
                           GameWorld.gameType = 3;
                           GameWorld.raceMode = 0;
                           GameWorld.round = 0;
                           GameWorld.level = Device.triI[GameWorld.round];
                           GameWorld.sceneryType = Device.stepsR[GameWorld.level];
                           GameWorld.carIndex = Device.smallW[blinkCounter];
                           careerStep = currentIndex;
                           GameWorld.menuSlot = 0;
                           releaseResources();
                           break;
                        }

                        if(mode == 20) {
                           GameWorld.gameType = 3;
                           GameWorld.raceMode = 2;
                           GameWorld.round = 0;
                           GameWorld.level = Device.triK[GameWorld.round];
                           GameWorld.sceneryType = Device.stepsR[GameWorld.level];
                           GameWorld.carIndex = Device.smallX[blinkCounter];
                           careerStep = currentIndex;
                           GameWorld.menuSlot = 0;
                           releaseResources();
                           break;
                        }

                        if(mode == 21) {
                           GameWorld.gameType = 3;
                           GameWorld.raceMode = 1;
                           GameWorld.round = 0;
                           GameWorld.level = Device.triJ[GameWorld.round];
                           GameWorld.sceneryType = Device.stepsR[GameWorld.level];
                           GameWorld.carIndex = Device.smallY[blinkCounter];
                           careerStep = currentIndex;
                           GameWorld.menuSlot = 0;
                           releaseResources();
                        }
                        break;
                     }

                     // Item 5: with panelFlags 0 it calls startMenuList(1, 0). With bit 1 and
                     // confirmChoice 0, demo mode shows the text screen and otherwise
                     // destroyApp(true) and notifyDestroyed end the MIDlet. confirmChoice 1 calls
                     // startMenuList(2, 0).
                     if(focusedItem == 5) {
                        if(panelFlags == 0) {
                           showConfirmPanel(1, 0);
                           break;
                        }

                        if((panelFlags & 1) != 0) {
                           if(confirmChoice == 0) {
                              if(Demo.isDemoMode()) {
                                 Demo.showInfo(false);
                                 break;
                              }

                              Device.soundAction(1);
                              Engine.midlet.destroyApp(true);
                              ((MIDlet) Engine.midlet).notifyDestroyed();
                              break;
                           }

                           showConfirmPanel(2, 0);
                        }
                        break;
                     }

                     // While confirmLocked is false, item 22 behaves exactly like item 5.
                     if(focusedItem == 22) {
                        if(!upSellEnabled) {
                           focusedItem = 5;
                           if(panelFlags == 0) {
                              showConfirmPanel(1, 0);
                              break;
                           }

                           if((panelFlags & 1) != 0) {
                              if(confirmChoice == 0) {
                                 if(Demo.isDemoMode()) {
                                    Demo.showInfo(false);
                                    break;
                                 }

                                 Device.soundAction(1);
                                 Engine.midlet.destroyApp(true);
                                 ((MIDlet) Engine.midlet).notifyDestroyed();
                                 break;
                              }

                              showConfirmPanel(2, 0);
                           }
                           break;
                        }

                        // cursorState 1 saves the position and opens page 22. cursorState 2 opens
                        // the ms-upSellUrl app property, and any exception is swallowed. Any other
                        // value reaches setPage(22) without saving the position.
                        if(upSellMode == 1) {
                           pushBackStack(mode);
                           pushMenuTrail(currentIndex);
                        } else if(upSellMode == 2) {
                           try {
                              Device.soundAction(1);
                              Device.platformAction(0, Engine.getAppProperty2("ms-upSellUrl"));
                              Engine.stop();
                              break;
                           } catch (Exception ex) {
                              break;
                           }
                        }
                     } else {
                        // Every other item saves the page and index before switching, so back
                        // (popFocus) and the end of a slide (popNav) can restore them.
                        pushBackStack(mode);
                        pushMenuTrail(currentIndex);
                     }
                  }

                  setPage(focusedItem);
               }
            }
         }
         break;
      case 200: {
         // The item under the cursor is read before any key is handled, so confirm acts on the
         // current entry.
         int item = columnCopy[itemIndex];
         if(!Engine.consumePressed(64) && !Engine.consumePressed(16)) {
            // Keys 4 and 8 both flip the setting for items 77, 78 and 79; here enabling soundOn
            // sends soundCommandWithValue(3, 10).
            if(Engine.consumePressed(4)) {
               if(item == 77) {
                  Engine.soundOn = !Engine.soundOn;
                  if(Engine.soundOn) {
                     Device.soundActionWith(3, 10);
                  }
               } else if(item == 78) {
                  Engine.vibrationOn = !Engine.vibrationOn;
                  if(Engine.vibrationOn) {
                     Device.vibrate2(400);
                  }
               } else if(item == 79) {
                  GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
               }

               break;
            }

            if(Engine.consumePressed(8)) {
               if(item == 77) {
                  Engine.soundOn = !Engine.soundOn;
                  if(Engine.soundOn) {
                     Device.soundActionWith(3, 10);
                  }
               } else if(item == 78) {
                  Engine.vibrationOn = !Engine.vibrationOn;
                  if(Engine.vibrationOn) {
                     Device.vibrate2(400);
                  }
               } else if(item == 79) {
                  GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
               }

               break;
            }

            // Key 1 toggles confirmChoice while panelFlags is set; otherwise it wraps itemIndex in
            // list mode or moves pageIndex back in text mode, stopping at 0.
            if(Engine.consumePressed(1)) {
               if(panelFlags != 0) {
                  if((panelFlags & 1) != 0) {
                     confirmChoice = --confirmChoice < 0?1:confirmChoice;
                  }
               } else if((listFlags & 1) != 0) {
                  itemIndex = --itemIndex < 0?columnTotal - 1:itemIndex;
               } else if((listFlags & 2) != 0) {
                  pageIndex = --pageIndex < 0?0:pageIndex;
               }

               break;
            }

            if(Engine.consumePressed(2)) {
               if(panelFlags != 0) {
                  if((panelFlags & 1) != 0) {
                     confirmChoice = ++confirmChoice > 1?0:confirmChoice;
                  }
               } else if((listFlags & 1) != 0) {
                  itemIndex = ++itemIndex > columnTotal - 1?0:itemIndex;
               } else if((listFlags & 2) != 0) {
                  pageIndex = ++pageIndex > pageCount - 1?pageCount - 1:pageIndex;
               }

               break;
            }

            // With panelFlags 0, back leaves the list by setting Engine.state to 100 and resetting
            // itemIndex, or returns from the text view to the list. With panelFlags set it calls
            // startMenuList(2, 2).
            if(Engine.consumePressed(128)) {
               if(panelFlags == 0) {
                  if((listFlags & 1) != 0) {
                     Engine.state = 100;
                     itemIndex = 0;
                  } else if((listFlags & 2) != 0) {
                     listFlags = 1;
                  }
                  break;
               }

               showConfirmPanel(2, 2);
            }
            break;
         }

         // Items 98, 99 and 126 fall through the later tests, which never match those ids, to the
         // final break.
         if(item == 98) {
            Engine.state = 100;
            itemIndex = 0;
         } else if(item == 99) {
            if(panelFlags == 0) {
               showConfirmPanel(1, 2);
            } else if((panelFlags & 1) != 0) {
               // Confirming confirmChoice 0 clears the list state and resets the race before
               // Engine.state becomes 100.
               if(confirmChoice == 0) {
                  resetConfirmPanel();
                  GameWorld.instance.reset();
                  Engine.state = 100;
                  itemIndex = 0;
               } else {
                  showConfirmPanel(2, 2);
               }
            }
         } else if(item == 126) {
            GameWorld.instance.startFade(GameWorld.instance.cameraSegment);
            Engine.state = 100;
            itemIndex = 0;
         }

         if(item == 77) {
            Engine.soundOn = !Engine.soundOn;
            if(Engine.soundOn) {
               Device.soundActionWith(3, 10);
            }

            break;
         }

         if(item == 78) {
            Engine.vibrationOn = !Engine.vibrationOn;
            if(Engine.vibrationOn) {
               Device.vibrate2(400);
            }

            break;
         }

         if(item == 79) {
            GameWorld.hintsEnabled = !GameWorld.hintsEnabled;
            break;
         }

         // Item 41 switches to text mode; it acts only from list mode, so confirming while text is
         // shown does nothing.
         if(item == 41) {
            if((listFlags & 1) != 0) {
               // scale the reference layout to the screen size
               listLayout = new int[Device.pairsT.length];

               for(int i = 0; i < Device.pairsT.length; ++i) {
                  // Odd entries scale by 206/320 and even entries by 176/240. Example: 320 becomes
                  // 206 and 240 becomes 176, using integer division.
                  if(i % 2 != 0) {
                     listLayout[i] = Device.pairsT[i] * 206 / 320;
                  } else {
                     listLayout[i] = Device.pairsT[i] * 176 / 240;
                  }
               }

               pageIndex = 0;
               listFlags = 2;
               // The line count and wrapped lines of string 85 use the same width, listLayout[6] -
               // 20, so pageIndex matches the wrapped text.
               contentSize = FontMgr.wrappedHeightById(2, 85, listLayout[6] - 20);
               listLines = Engine.wrapText(Engine.strings[85], listLayout[6] - 20, 2);
            }
            break;
         }

         if(item == 36) {
            if(panelFlags == 0) {
               showConfirmPanel(1, 1);
               break;
            }

            // Confirming confirmChoice 0 clears both stacks and the selection, unloads the world and
            // shows page 0 of screen 0.
            if((panelFlags & 1) != 0) {
               if(confirmChoice == 0) {
                  resetConfirmPanel();
                  GameWorld.gameType = 0;
                  resetBackStack();
                  resetMenuTrail();
                  mode = 0;
                  currentIndex = 0;
                  GameWorld.instance.unload();
                  setScreen(0);
                  setPage(0);
                  itemIndex = 0;
                  break;
               }

               showConfirmPanel(2, 1);
            }
         }
         break;
      }
      case 300: {
         // nextFrame is assigned only on the key 2 path and on the restart path, the only two ways
         // to reach the assignment after the if/else.
         int nextFrame;
         if(!Engine.consumePressed(64) && !Engine.consumePressed(16)) {
            if(Engine.consumePressed(1)) {
               if(panelFlags != 0) {
                  if((panelFlags & 1) != 0) {
                     confirmChoice = --confirmChoice < 0?1:confirmChoice;
                  }
                  break;
               }

               // Key 1 wraps animFrame from 0 to 2 and key 2 wraps from 2 to 0.
               animFrame = --animFrame < 0?2:animFrame;
               break;
            }

            if(!Engine.consumePressed(2)) {
               break;
            }

            if(panelFlags != 0) {
               if((panelFlags & 1) != 0) {
                  confirmChoice = ++confirmChoice > 1?0:confirmChoice;
               }
               break;
            }

            nextFrame = ++animFrame > 2?0:animFrame;
         } else {
            // Choice 0 unloads the world, then gameMode decides where to return.
            if(animFrame == 0) {
               GameWorld.instance.unload();
               if(Demo.isDemoMode()) {
                  Demo.showInfo(true);
                  Device.soundAction(1);
                  mode = 0;
                  setPage(0);
                  break;
               }

               if(GameWorld.gameType == 0) {
                  setScreen(0);
                  setPage(1);
                  // The cursor goes back to the saved level and the view is scrolled to it: left
                  // by the row's centring offset plus columnWidth2 per index, and down by
                  // cellHeight per row.
                  currentIndex = careerStep;
                  rowIndex = careerStage;
                  updateScrollPosition(-1 * ((Device.paths[0].length - Device.paths[careerStage].length) * cellWidth >> 1) - columnWidth2 * currentIndex, cellHeight * rowIndex);
                  GameWorld.gameType = 0;
                  break;
               }

               if(GameWorld.gameType == 2) {
                  setScreen(0);
                  setPage(7);
                  originX = menuIndex;
                  originY = shopViewY;
                  currentIndex = savedSlot;
                  updateScrollPosition( - columnWidth2 * currentIndex, 0);
                  GameWorld.gameType = 0;
                  break;
               }

               if(GameWorld.gameType == 3) {
                  // While raceFailed is false and round is below 2, the next track starts
                  // directly. Example: track 0 becomes 1, menuSlot becomes stageTimes[1], and the
                  // level comes from the raceMode's table.
                  if(!GameWorld.raceFailed && GameWorld.round != 2) {
                     ++GameWorld.round;
                     GameWorld.menuSlot = LEVELS[GameWorld.round];
                     if(GameWorld.raceMode == 0) {
                        GameWorld.level = Device.triI[GameWorld.round];
                     } else if(GameWorld.raceMode == 1) {
                        GameWorld.level = Device.triJ[GameWorld.round];
                     } else {
                        GameWorld.level = Device.triK[GameWorld.round];
                     }

                     GameWorld.sceneryType = Device.stepsR[GameWorld.level];
                     Device.soundAction(1);
                     releaseResources();
                     break;
                  }

                  setScreen(0);
                  // raceMode 0 returns to page 19, 1 to page 21, and any other value to page 20,
                  // matching how item 101 set them.
                  if(GameWorld.raceMode == 0) {
                     setPage(19);
                  } else if(GameWorld.raceMode == 1) {
                     setPage(21);
                  } else {
                     setPage(20);
                  }

                  // Reached with raceFailed false only when round is 2, and then slide (1, 1,
                  // 2, 7) starts.
                  if(!GameWorld.raceFailed && GameWorld.round == 2) {
                     startSlide(1, 1, 2, 7);
                  }

                  // Target and origin are set together so that the idle easing does not scroll
                  // after the return.
                  originX = lastViewX;
                  originY = colIndex;
                  targetX = originX;
                  anchorY = originY;
                  currentIndex = careerStep;
                  updateScrollPosition( - columnWidth2 * currentIndex, 0);
                  GameWorld.gameType = 0;
                  break;
               }

               if(GameWorld.gameType == 1) {
                  Device.soundAction(1);
                  setScreen(0);
                  setPage(2);
                  currentIndex = 0;
                  GameWorld.gameType = 0;
                  break;
               }

               // Any other gameMode returns to page 0 with both stacks cleared.
               Device.soundAction(1);
               setScreen(0);
               resetBackStack();
               resetMenuTrail();
               setPage(0);
               GameWorld.gameType = 0;
               break;
            }

            // Choice 2 leaves to the main menu through the same panelFlags and confirmChoice steps
            // as item 36 on screen 200.
            if(animFrame != 1) {
               if(animFrame == 2) {
                  if(panelFlags == 0) {
                     showConfirmPanel(1, 1);
                     break;
                  }

                  if((panelFlags & 1) != 0) {
                     if(confirmChoice == 0) {
                        resetConfirmPanel();
                        Device.soundAction(1);
                        GameWorld.gameType = 0;
                        resetBackStack();
                        resetMenuTrail();
                        mode = 0;
                        GameWorld.instance.unload();
                        setPage(0);
                        animFrame = 0;
                        setScreen(0);
                        break;
                     }

                     showConfirmPanel(2, 1);
                  }
               }
               break;
            }

            if(panelFlags == 0) {
               showConfirmPanel(1, 2);
               break;
            }

            if((panelFlags & 1) == 0) {
               break;
            }

            if(confirmChoice != 0) {
               showConfirmPanel(2, 2);
               break;
            }

            // Choice 1, confirmed with confirmChoice 0, restarts the race and resets animFrame to 0
            // through nextFrame.
            resetConfirmPanel();
            Device.soundAction(1);
            GameWorld.instance.reset();
            Engine.state = 100;
            nextFrame = 0;
         }

         animFrame = nextFrame;
         break;
      }
      case 400:
         // Any key returns to page 1 only while gameMode is 0, and then slide (0, 2, 1, 6) starts
         // at row 0, index 0.
         if(Engine.consumeAnyPressed() && GameWorld.gameType == 0) {
            setScreen(0);
            setPage(1);
            startSlide(0, 2, 1, 6);
            currentIndex = 0;
            rowIndex = 0;
            GameWorld.gameType = 0;
         }
         break;
      default:
         break;
      }

      // Idle easing steps the origin toward its target and snaps it once it passes. Example:
      // originX 0, targetX 10 and speed 4 give 4, 8, then 12 snapped to 10.
      if(!inSubMenu) {
         isMuted = false;
         if(originX != targetX) {
            originX += scrollSpeedX;
            if(scrollSpeedX > 0 && originX > targetX || scrollSpeedX < 0 && originX < targetX) {
               originX = targetX;
            }
         }

         if(originY != anchorY) {
            originY += scrollSpeedY;
            if(scrollSpeedY > 0 && originY > anchorY || scrollSpeedY < 0 && originY < anchorY) {
               originY = anchorY;
            }
         }
      } else {
         // During a slide every saved page view moves with the content, so a view copied in at the
         // midpoint matches what is on screen.
         originX += holdTicks;
         originY += repeatTicks;
         if(focusRow == 1) {
            altPadX += holdTicks;
            altPadY += repeatTicks;
         }

         if(focusRow == 2 || mode == 2) {
            mapViewX += holdTicks;
            mapViewY += repeatTicks;
         }

         if(focusRow == 7 || mode == 7) {
            menuIndex += holdTicks;
            shopViewY += repeatTicks;
         }

         if(focusRow == 8 || mode == 8) {
            itemX += holdTicks;
            heightValue += repeatTicks;
         }

         if(mode == 19) {
            lastViewX += holdTicks;
            colIndex += repeatTicks;
         }

         if(mode == 20) {
            lastViewX += holdTicks;
            colIndex += repeatTicks;
         }

         if(mode == 21) {
            lastViewX += holdTicks;
            colIndex += repeatTicks;
         }

         // dialogX and dialogY hold the remaining slide distance and drop by the step size each
         // tick, whatever the step's sign.
         dialogX -= Math.abs(holdTicks);
         dialogY -= Math.abs(repeatTicks);
         // halfway through the slide the new page takes over the view
         if(dialogX <= deltaX >> 1 && dialogX + Math.abs(holdTicks) >= deltaX >> 1 && dialogY <= deltaY >> 1 && dialogY + Math.abs(repeatTicks) >= deltaY >> 1) {
            // At the midpoint the new page's saved view and item bound take over, and pages 1 and
            // 7 may queue a further slide.
            switch(mode) {
            case 0:
               if(focusRow == 1) {
                  originX = altPadX;
                  originY = altPadY;
               }

               currentIndex = 0;
               break;
            case 1:
               if(getDeviceFlagB(Device.paths[Device.paths.length - 1][0]) && !Demo.isDemoMode()) {
                  startSlide(0, 1, 1, 0);
               }

               animStep = gridSizes[1];
               break;
            case 2:
               originX = mapViewX;
               originY = mapViewY;
               animStep = gridSizes[2];
               break;
            case 3:
               animStep = gridSizes[3];
               break;
            case 7:
               startSlide(0, 1, 1, 5);
               originX = menuIndex;
               originY = shopViewY;
               animStep = gridSizes[7];
               break;
            case 8:
               originX = itemX;
               originY = heightValue;
               animStep = gridSizes[8];
               break;
            case 19:
               originX = lastViewX;
               originY = colIndex;
               animStep = gridSizes[18];
               break;
            case 20:
               originX = lastViewX;
               originY = colIndex;
               animStep = gridSizes[18];
               break;
            case 21:
               originX = lastViewX;
               originY = colIndex;
               animStep = gridSizes[18];
               break;
            default:
               break;
            }

            // On the last slide page, the index saved by pushNav comes back; otherwise the
            // selection starts at 0. The view then shifts left by one column per index.
            if(backStackSize + 1 == menuTrailSize) {
               currentIndex = peekMenuTrail();
            } else {
               currentIndex = 0;
            }

            originX -= columnWidth2 * currentIndex;
            // The view shifts by a full slide distance in each flagged direction. The saved views
            // of pages 2, 7 and 8 get the same shift so they stay in step.
            if((moveDirections & 4) != 0) {
               originX += deltaX;
            }

            if((moveDirections & 8) != 0) {
               originX -= deltaX;
            }

            if((moveDirections & 1) != 0) {
               originY += deltaY;
            }

            if((moveDirections & 2) != 0) {
               originY -= deltaY;
            }

            if(focusRow == 2 || mode == 2) {
               if((moveDirections & 4) != 0) {
                  mapViewX += deltaX;
               }

               if((moveDirections & 8) != 0) {
                  mapViewX -= deltaX;
               }

               if((moveDirections & 1) != 0) {
                  mapViewY += deltaY;
               }

               if((moveDirections & 2) != 0) {
                  mapViewY -= deltaY;
               }
            }

            if(focusRow == 7 || mode == 7) {
               if((moveDirections & 4) != 0) {
                  menuIndex += deltaX;
               }

               if((moveDirections & 8) != 0) {
                  menuIndex -= deltaX;
               }

               if((moveDirections & 1) != 0) {
                  shopViewY += deltaY;
               }

               if((moveDirections & 2) != 0) {
                  shopViewY -= deltaY;
               }
            }

            if(focusRow == 8 || mode == 8) {
               if((moveDirections & 4) != 0) {
                  itemX += deltaX;
               }

               if((moveDirections & 8) != 0) {
                  itemX -= deltaX;
               }

               if((moveDirections & 1) != 0) {
                  heightValue += deltaY;
               }

               if((moveDirections & 2) != 0) {
                  heightValue -= deltaY;
               }
            }
         }

         // The slide ends when both remaining distances are zero or less, and
         // layoutTransition(false) is then called.
         if(dialogX <= 0 && dialogY <= 0) {
            layoutTransition(false);
         }
      }

      // Particles move only on screens 0 and 400, so the other screens freeze them.
      if(screen == 0 || screen == 400) {
         // each particle holds x, y, dx, dy
         for(int i = 0; i < 6; ++i) {
            // During a slide particles also move by a quarter of the step, using an arithmetic
            // shift, so -16 gives -4.
            if(inSubMenu) {
               particleData[i << 2] += holdTicks >> 2;
               particleData[(i << 2) + 1] += repeatTicks >> 2;
            }

            particleData[i << 2] += particleData[(i << 2) + 2];
            particleData[(i << 2) + 1] += particleData[(i << 2) + 3];
            // A particle past x 196 restarts at the bottom (y 226) with a random x, a dx of at
            // least 1 and a dy of at most -1.
            if(particleData[i << 2] > 196) {
               particleData[i << 2] = Engine.randomNonNegative(176);
               particleData[(i << 2) + 1] = 226;
               particleData[(i << 2) + 2] = 1 + Engine.randomNonNegative(3);
               particleData[(i << 2) + 3] = -1 - Engine.randomNonNegative(3);
            }

            // A particle above y -20 restarts at the left edge (x -20) at a random height from 103
            // upward, with the same kind of velocity.
            if(particleData[(i << 2) + 1] < -20) {
               particleData[i << 2] = -20;
               particleData[(i << 2) + 1] = 103 + Engine.randomInt(103);
               particleData[(i << 2) + 2] = 1 + Engine.randomNonNegative(3);
               particleData[(i << 2) + 3] = -1 - Engine.randomNonNegative(3);
            }
         }
      }

   }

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
    public static final int[] ITEM_CODES = {33, 34, 35};
    private static int menuTimer;
    private static int menuTicks;

    private static DeviceImage[] tabImages;
    public static boolean unlockNotice;
    private static DeviceImage logoImage;

    private static int animStart;
    private static int scrollOffset;
    private static int paddingA;
  /**
   * Vertical offset of the scrolling text in modes 4 and 22. Each paint lowers it, and it wraps
   * back to 5 once the text has passed the window.
   */
    private static int maxCursorStep;
    /**
     * Layout sizes read as pairs: even index = width, odd index = height. Heights 1, 3, 5, 7, 9,
     * 11, 13, 15 and 17 are summed in that order to find each band's top, so changing one height
     * moves every band below it. For example, with heights 20, 30 and 4 at indices 1, 3 and 5, the
     * pair-6/7 band starts at originY + 54.
     */
    private static int[] bonusCounts;
    private static int offsetA;
    /**
     * Horizontal distance between column starts. Every band, text, arrow and image of column k is
     * offset by k * columnGap.
     */
    private static int columnGap;
    /**
     * Layout pairs for the tabbed page: index 2n is a width and 2n+1 a height, and vertical
     * offsets are running sums of the odd entries.
     */
    private static int[] pathPoints;
    private static int inset;
    private static int columnSpacing;
    /**
     * Pair layout for the options page, where pair r = 3 + 2 * optionRow is the selectable row
     * for option optionRow.
     */
    private static int[] optionLayout;
  /**
   * Per-cell band sizes for the grid. cellLayout[0] and [1] are the whole cell's width and height;
   * later pairs size the bands stacked inside it.
   */
    private static int[] cellLayout;
    private static int arrowSize;
    static int[] panelHeaderFrame;
    static int[] panelBodyFrame;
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
    static int[] gradientH;
    static int[] bottomFrameData;
    static int[] gradientJ;
    static int[] gradientK;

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
            Device.soundActionWith(3, 0);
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
            initGridScreen();
            if (Menu.focusRow == 1 && !Demo.isDemoMode()) {
                startSlide(0, 2, 1, 0);
            }
            // Scrolls so the current column is in view: with columnWidth2 of 40 and currentIndex
            // 2, the x target is 80.
            updateScrollPosition(columnWidth2 * currentIndex, 0);
        } else if (Menu.mode == 1) {
            // Scale the reference layout (240x320) to the menu area
            cellLayout = new int[Device.pairsV.length];
            for (int i = 0; i < Device.pairsV.length; i++) {
                if (i % 2 != 0) {
                    // Odd entries are heights and even entries are widths, so a height of 320
                    // becomes 260 and a width of 240 becomes 255.
                    cellLayout[i] = Device.pairsV[i] * 260 / 320;
                } else {
                    cellLayout[i] = Device.pairsV[i] * 255 / 240;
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
            rowIndex = 0;

            // pendingReset triggers one slide and is then cleared, so entering mode 1 again does
            // not repeat it.
            if (unlockNotice) {
                startSlide(1, 1, 2, 4);
                unlockNotice = false;
            }
        } else if (Menu.mode == 2) {
            infoTabLimit = new int[Device.pairsM.length];
            for (int i = 0; i < Device.pairsM.length; i++) {
                if (i % 2 != 0) {
                    // Same scaling as mode 1, but to a 176x206 area: a width of 120 becomes 88 and
                    // a height of 160 becomes 103.
                    infoTabLimit[i] = Device.pairsM[i] * 206 / 320;
                } else {
                    infoTabLimit[i] = Device.pairsM[i] * 176 / 240;
                }
            }
            paddingA = 8;
            // Header and body frames use the first and second width/height pairs of the scaled
            // table.
            panelHeaderFrame = createGradient(infoTabLimit[0], infoTabLimit[1], 10788499, 0);
            panelBodyFrame = createGradient(infoTabLimit[2], infoTabLimit[3], 11088421, 1);
            mapViewX = 24;
            mapViewY = 32;
            paddingA = 8;
            // firstTabIcon must already be loaded here, because its regionWidth plus padding sets
            // the column step used for scrolling.
            columnWidth2 = tabSpacing = tabImage1.regionWidth + paddingA;
            targetX = mapViewX;
            anchorY = mapViewY;
            totalWidth = 0;
            totalHeight = 0;
            int i = 0;
            while (i < infoTabLimit.length) {
                if ((i % 2) == 0) {
                    totalWidth += infoTabLimit[i];
                } else {
                    totalHeight += infoTabLimit[i];
                }
                i++;
            }
            if (Menu.focusRow == 7) {
                startSlide(0, 2, 1, 5);
            }
        } else if (Menu.mode == 15) {
            initTextScreen();
        } else if (Menu.mode == 7) {
            bonusCounts = new int[Device.pairsP.length];
            for (int poitsArr = 0; poitsArr < Device.pairsP.length; poitsArr++) {
                if (poitsArr % 2 != 0) {
                    bonusCounts[poitsArr] = Device.pairsP[poitsArr] * 206 / 320;
                } else {
                    bonusCounts[poitsArr] = Device.pairsP[poitsArr] * 176 / 240;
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
            pathPoints = new int[Device.pairsQ.length];
            for (int i = 0; i < Device.pairsQ.length; i++) {
                if (i % 2 != 0) {
                    pathPoints[i] = Device.pairsQ[i] * 206 / 320;
                } else {
                    pathPoints[i] = Device.pairsQ[i] * 176 / 240;
                }
            }
            inset = 8;
            gradientH = createGradient(pathPoints[0], pathPoints[1], 10788499, 0);
            bottomFrameData = createGradient(pathPoints[2], pathPoints[3], 11088421, 1);
            itemX = 24;
            heightValue = 32;
            inset = 8;
            // Mode 8 also depends on firstTabIcon being loaded, as mode 2 does.
            columnWidth2 = columnSpacing = tabImage1.regionWidth + inset;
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
            initTextScreen();
        } else if (Menu.mode == 22) {
            initTextScreen();
        } else if (Menu.mode == 3) {
            optionLayout = new int[Device.pairsR.length];
            for (int i = 0; i < Device.pairsR.length; i++) {
                if (i % 2 != 0) {
                    optionLayout[i] = Device.pairsR[i] * 206 / 320;
                } else {
                    optionLayout[i] = Device.pairsR[i] * 176 / 240;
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
            // Each entry into mode 3 resets optionRow to 0.
            optionRow = 0;
        } else if (Menu.mode == 19) {
            // Footer pages 19, 20 and 21 restart blinkCounter before laying out the footer.
            blinkCounter = 0;
            initPopupScreen();
        } else if (Menu.mode == 20) {
            blinkCounter = 0;
            initPopupScreen();
        } else if (Menu.mode == 21) {
            blinkCounter = 0;
            initPopupScreen();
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
            if (backStackSize + 1 == menuTrailSize) {
                int v = peekMenuTrail();
                deltaX = (layoutData[mode << 1]) - ((columnWidth2 * v)) - layoutData[Menu.focusRow << 1];
            } else {
                deltaX = layoutData[mode << 1] - layoutData[Menu.focusRow << 1];
            }
            // Leaving grid mode 1 also counts the selected row's centring offset and the selected
            // column: (row length minus first row length) times cellWidth, halved, plus cellWidth
            // times currentIndex.
            deltaY = layoutData[(mode << 1) + 1] - layoutData[((Menu.focusRow << 1) + 1)];
            if (Menu.focusRow == 1) {
                deltaX = (layoutData[mode << 1]) - (layoutData[(Menu.focusRow << 1)] + ((Device.paths[rowIndex].length - Device.paths[0].length) * cellWidth >> 1) + cellWidth * currentIndex);
                deltaY = deltaY - rowIndex * cellHeight;
            }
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
        if (backStackSize + 1 == menuTrailSize) {
            int i = -1;
            // With pageCount2 at 0 nothing is popped, and currentIndex becomes -1.
            if (menuTrailSize > 0) {
                i = menuTrail[--menuTrailSize];
                menuTrail[menuTrailSize] = -1;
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

/*
 * Paints every menu screen from shared static state. paintScreen switches on screen: 0 draws a
 * full-screen menu page chosen by mode or focusRow, and 200, 300 and 400 lay a panel over the race
 * world. Each panel is built from a layout array (listLayout, detailLayout, bonusIds) whose widths
 * and heights are summed to stack bands downward from the panel's corner (listX/listY,
 * detailX/detailY, originX/originY). These arrays and images must hold valid values before the
 * first paint. The text-page branch also writes pageCount, barWidth2 and barHeight2 back, and the
 * next frame reads them.
 */
    public static final int[] MENU_ITEM_IDS = {33, 34, 35};
    private static int menuState;
    private static int prevMode;
    private static int selection;
    private static int offsetX;
    private static int offsetY;
    private static int tick;
    /**
     * Scrollbar thumb size, recomputed on every text-page paint.
     */
    private static int barWidth2;
    private static int barHeight2;
    private static int[] bonusIds;
    private static int listX;
    private static int listY;
    /**
     * Scratch value holding string id 80 or 81, chosen from a toggle's boolean; its measured width
     * spaces the arrows.
     */
    /**
     * A scratch string id reused for each option value, set to 80 when a flag is on and 81 when it
     * is off.
     */
    private static int valueTextId;
    /**
     * Band sizes for the results panel, read the same way as listLayout, with [15] as the row
     * height.
     */
    private static int[] detailLayout;
    private static int detailX;
    private static int detailY;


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
                GameWorld.view.renderScene(g);
                GameWorld.instance.paintHud(g);
                drawSoftKeyBar(g);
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
                            valueTextId = Engine.soundOn ? 80 : 81;
                            FontMgr.drawStringById(1, gfx, valueTextId, listX + (dx), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 3);
                            // Anchor 10 matches Graphics RIGHT|VCENTER and 6 matches LEFT|VCENTER,
                            // so the arrows face outward from the centred value (anchor 3 is
                            // HCENTER|VCENTER).
                            arrowImages[4].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 10);
                            arrowImages[5].drawAnchored(gfx, (listX + (dx)) + FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 6);
                        }
                        else if (columnCopy[x] == 78) {
                            valueTextId = Engine.vibrationOn ? 80 : 81;
                            FontMgr.drawStringById(1, gfx, valueTextId, listX + (dx), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 3);
                            arrowImages[4].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 10);
                            arrowImages[5].drawAnchored(gfx, (listX + (dx)) + FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 6);
                        }
                        else if (columnCopy[x] == 79) {
                            valueTextId = GameWorld.hintsEnabled ? 80 : 81;
                            FontMgr.drawStringById(1, gfx, valueTextId, listX + (dx), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 3);
                            arrowImages[4].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 10);
                            arrowImages[5].drawAnchored(gfx, (listX + (dx)) + FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (x * listLayout[11]) + y, 6);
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
                            valueTextId = Engine.soundOn ? 80 : 81;
                            arrowImages[2].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 10);
                            arrowImages[3].drawAnchored(gfx, (listX + (dx)) + FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 6);
                        }
                        else if (columnCopy[itemIndex] == 78) {
                            valueTextId = Engine.vibrationOn ? 80 : 81;
                            arrowImages[2].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 10);
                            arrowImages[3].drawAnchored(gfx, (listX + (dx)) + FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 6);
                        }
                        else if (columnCopy[itemIndex] == 79) {
                            valueTextId = GameWorld.hintsEnabled ? 80 : 81;
                            arrowImages[2].drawAnchored(gfx, (listX + (dx) + 0) - FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 10);
                            arrowImages[3].drawAnchored(gfx, (listX + (dx)) + FontMgr.stringWidthById(1, valueTextId), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 6);
                        }

                        FontMgr.drawStringById(1, gfx, valueTextId, listX + (dx), listY + listLayout[1] + listLayout[3] + (itemIndex * listLayout[11]) + y, 3);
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
                        barWidth2 = (listLayout[6] - listLayout[12] >> 1) - 1;
                        // Integer division can leave leftover pixels; the last-page fill below
                        // covers them.
                        barHeight2 = listLayout[5] / pageCount;


                        // Clips to the text box so that only the current page of lines shows.
                        gfx.setClip(listX + (listLayout[4] - listLayout[12] >> 1), listY + listLayout[1] + listLayout[3] + (listLayout[5] - listLayout[13] >> 1), listLayout[12], listLayout[13]);
                        // Shifts the text up by one box height per page, so page 2 starts 2 *
                        // listLayout[13] pixels into the text.
                        FontMgr.drawLines(2, gfx, listLines, listX + (listLayout[0] >> 1), (listY + listLayout[1] + listLayout[3] + (listLayout[5] - listLayout[13] >> 1)) - (pageIndex * listLayout[13]), 17);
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
                drawConfirmPanel(g);
                break;
            case 300:
                // Draw world
                g.setClip(0, 27, 176, 159);
                GameWorld.view.renderScene(g);
                GameWorld.instance.paintHud(g);
                drawSoftKeyBar(g);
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
                FontMgr.drawStringById(1, gfx, 92 + GameWorld.finalPosition, detailX + detailLayout[0] - (detailLayout[0] >> 5), detailY + y, 10);
                // Average lap time followed by the unit string 117.
                FontMgr.drawText(1, gfx, new StringBuffer().append(GameWorld.averageSpeed).append(Engine.strings[117]).toString(), detailX + detailLayout[0] - (detailLayout[0] >> 5), detailY + y + detailLayout[15], 10);
                // Both times pass through formatTime with the same flag; the leading empty append
                // only starts the string buffer.
                FontMgr.drawText(1, gfx, new StringBuffer().append("").append(GameWorld.formatTime(GameWorld.bestLap, true)).toString(), detailX + detailLayout[0] - (detailLayout[0] >> 5) + 4, detailY + y + (detailLayout[15] << 1), 10);
                FontMgr.drawText(1, gfx, new StringBuffer().append("").append(GameWorld.formatTime(GameWorld.finalTime, true)).toString(), detailX + detailLayout[0] - (detailLayout[0] >> 5) + 4, detailY + y + (detailLayout[15] << 1) + detailLayout[15], 10);


                gfx.setColor(0xEF0000);
                // Highlight on the left menu, moved by animFrame one row height at a time.
                gfx.fillRect(detailX, (detailY + y) - (detailLayout[15] >> 1) +
                        (detailLayout[15] * animFrame), detailLayout[6], detailLayout[15]);
                // Three left-menu entries share the rows that the highlight steps through.
                FontMgr.drawStringById(1, gfx, 103, detailX - 4 + (detailLayout[0] >> 5), detailY + y, 6);
                FontMgr.drawStringById(1, gfx, 99, detailX - 4 + (detailLayout[0] >> 5), detailY + y + detailLayout[15], 6);
                FontMgr.drawStringById(1, gfx, 36, detailX - 4 + (detailLayout[0] >> 5), detailY + y + (detailLayout[15] << 1), 6);

                Engine.drawSoftKeys(gfx, 18);
                drawConfirmPanel(g);
                break;
            case 400:
                // Full-screen clip, since this screen draws its own frame instead of the world.
                g.setClip(0, 0, 176, 206);
                drawFrame(g);
                drawSlidePanel(g);
                drawSoftKeyBar(g);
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
                GameWorld.paintParticles(gfx, originX, originY + (bonusIds[1] +
                        bonusIds[3]), bonusIds[0], bonusIds[5]);
                // Anchor 3 (HCENTER|VCENTER) centres the image in the body band.
                iconImage.drawAnchored(gfx, originX + (bonusIds[0] >> 1), originY +
                        (bonusIds[1] + bonusIds[3]) +
                        (bonusIds[5] >> 1), 3);

                // String 90 is wrapped to the panel width and top-centred below the body, gap and
                // footer.
                FontMgr.drawStringById(1, gfx, 90, originX + (bonusIds[0] >> 1), (originY +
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
            Device.drawPixels(gfx, shadowPixels, 0, 12, particleData[i << 2],
                    particleData[(i << 2) + 1], 12, 12, true);
        }

    }

/*
 * Paints the menu's screens from shared static layout state: a main page with a strip of cells and
 * labels, a three-tab panel, and two scrolling text pages. Every paint routine starts with
 * drawFrame, places its content at offsets from originX and originY, and paints the bottom bar and
 * soft keys last so they sit on top. Vertical positions come from running sums of the odd-indexed
 * entries of bottomLimit or infoTabLimit, so those arrays must be filled before any paint runs.
 */
    private static DeviceImage menuImage;
    private static int scrollPos;
    private static int scrollMax;
    private static int slideOffset;
    private static int slideTarget;
    /**
     * Layout values for the main page: entries 0, 4 and 9 pair with 1, 5 and 9 as width and height
     * of tiled areas, and the odd entries 1, 3, 5 and 7 are stacked to find each band's top.
     */
    private static int[] bottomLimit;
    /**
     * Layout values for the tabbed panel, read the same way as bottomLimit: the header is 0 by 1,
     * the body 2 by 3, and a tab's strips are 6 by 7 and 8 by 9.
     */
    private static int[] infoTabLimit;
    private static int tabSpacing;
    private static DeviceImage tabImage1;
    private static DeviceImage tabImage2;
    private static DeviceImage tabImage3;

    /**
     * The background layers come first, the strip of cells second, then the labels and the bars,
     * so each later step draws over the earlier ones.
     */
    private static void paintMainPage(Graphics g)
    {
        drawFrame(g);

        // General frame
        if (titleImage != null)
        {
            Device.drawPixels(g, gridHeaderGradient, 0, bottomLimit[0], originX,
                    originY, bottomLimit[0], bottomLimit[1], true);

            // The back image is clipped to clipWidth by clipHeight, so an oversized image cannot
            // spill into the footer band drawn below it.
            g.setClip(originX, originY+bottomLimit[1], gridWidth, gridRowHeight);
            titleImage.drawAnchored(g, originX, originY+bottomLimit[1], Graphics.TOP | Graphics.LEFT);

            // Widens the clip again; without this, the footer and every later draw would be cut to
            // the back image area.
            g.setClip(0, 0, 176, 206);
            Device.drawPixels(g, gridBodyGradient, 0, bottomLimit[4], originX,
                    originY+bottomLimit[1]+bottomLimit[3], bottomLimit[4],
                    bottomLimit[5], true);

            // Позиции элементов полосы
            g.setColor(0xA49E93);
            for (int i = 0; i < animStep; i++)
            {
                // Each cell is cellWidth wide and advances by cellWidth plus bottomLimit[7] minus
                // one. With cellWidth 20 and bottomLimit[7] 3, cell 2 starts at originX plus 44.
                g.fillRect(originX+(bottomLimit[7]-1+highlightWidth)*i, originY+bottomLimit[1]+bottomLimit[3]+bottomLimit[5]+bottomLimit[7], highlightWidth, bottomLimit[9]);
            }

            // The selected cell is tiled over its plain grey rectangle, at the same step as the
            // loop above.
            Device.drawPixels(g, cellGradient, 0, highlightWidth, originX+(bottomLimit[7]-1+highlightWidth)*currentIndex, originY+bottomLimit[1]+bottomLimit[3]+bottomLimit[5]+bottomLimit[7], highlightWidth, bottomLimit[9], true);
        }

        FontMgr.drawStringById(0, g, titleIds[0], originX+2, originY-1, Graphics.TOP | Graphics.LEFT);

        // Рисуем подписи к пиктограммам
        g.setColor(0xFFFFFF);
        for (int i = 0; i < animStep; i++)
        {
            // The x position is taken before the skip below, so a skipped label's slot is filled
            // by the next label.
            int slideX = originX+(bottomLimit[7]-1+highlightWidth)*i;
            int slideY = originY+25+bottomLimit[3]+17+bottomLimit[7];

            // When showInfo is false, label 5 is skipped and label 6 is drawn in slot 5. With
            // itemCount 7, slots 0 to 4 get labels 0 to 4, slot 5 gets label 6, and the loop ends
            // one label short.
            if (!upSellEnabled && i == 5) i++;

            FontMgr.drawStringById(1, g, titleIds[itemLabelIds[i+0]], slideX+2, slideY+highlightHeight-29, Graphics.BASELINE | Graphics.LEFT);
        }

        drawSlidePanel(g);

        drawConfirmPanel(g);

        drawSoftKeyBar(g);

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
        Device.drawPixels(g, panelHeaderFrame, 0, infoTabLimit[0], mapViewX,
                originY, infoTabLimit[0], infoTabLimit[1], true);

        Device.drawPixels(g, panelBodyFrame, 0, infoTabLimit[2], mapViewX,
                originY+infoTabLimit[1], infoTabLimit[2], infoTabLimit[3], true);

        // arrowImages[0] marks that a later item exists and sits 5 pixels right of the body.
        // arrowImages[1] marks an earlier one and sits its own regionWidth plus 5 to the left.
        // Both are bottom-aligned to the body by the height of arrowImages[1].
        if (currentIndex < animStep - 1) {
            arrowImages[0].draw(g, mapViewX+infoTabLimit[2]+5, originY+infoTabLimit[1]+infoTabLimit[3]-arrowImages[1].imageHeight);
        }

        if (currentIndex > 0) {
            arrowImages[1].draw(g, mapViewX-arrowImages[1].regionWidth-5, originY+infoTabLimit[1]+infoTabLimit[3]-arrowImages[1].imageHeight);
        }

        g.setColor(0xA93225);
        // This bar starts below the tab rows, and its top is measured with tabImage1's height.
        g.fillRect(mapViewX, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+infoTabLimit[9]+infoTabLimit[11]+tabImage1.imageHeight, infoTabLimit[12], infoTabLimit[13]);

        // Вкладка 1
        if (tabImage1 != null) {
            g.setColor(0xA49E93);
            // Each tab stacks a grey strip, its image and a second grey strip, then wraps its text
            // to the header width less 6, inset 3 pixels. All three tabs use tabImage1's height,
            // so the tab images are placed as if equal in height.
            g.fillRect(originX, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5], infoTabLimit[6], infoTabLimit[7]);
            tabImage1.drawAnchored(g, originX, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7], Graphics.TOP | Graphics.LEFT);
            g.fillRect(originX, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+tabImage1.imageHeight, infoTabLimit[8], infoTabLimit[9]);
            FontMgr.drawStringById(2, g, 51, originX + 3, 5+originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+tabImage1.imageHeight, infoTabLimit[0]-6, Graphics.TOP | Graphics.LEFT);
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
            FontMgr.drawStringById(2, g, 52, originX+tabSpacing + 3, 5+originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+tabImage1.imageHeight, infoTabLimit[0]-6, Graphics.TOP | Graphics.LEFT);
        }

        // Вкладка 3
        if (tabImage3 != null) {
            g.setColor(0xA49E93);
            g.fillRect(originX+(tabSpacing<<1), originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5], infoTabLimit[6], infoTabLimit[7]);
            tabImage3.drawAnchored(g, originX+(tabSpacing<<1), originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7], Graphics.TOP | Graphics.LEFT);
            g.fillRect(originX+(tabSpacing<<1), originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+tabImage1.imageHeight, infoTabLimit[8], infoTabLimit[9]);
            g.setColor(0);
            FontMgr.drawStringById(2, g, 53, originX+(tabSpacing<<1) + 3, 5+originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7]+tabImage1.imageHeight,
                    infoTabLimit[0]-6, Graphics.TOP | Graphics.LEFT);
        }

        if (!Demo.isDemoMode()) {
            g.setColor(0xEF0000);
            // Drawn after all three tabs, the red strip covers the grey strip of the selected tab.
            // With selectedIndex 2, it lands at originX plus twice tabSpacing, on the third tab.
            g.fillRect(originX+tabSpacing*currentIndex, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5], infoTabLimit[6], infoTabLimit[7]);
        }

        // Титулка
        FontMgr.drawStringById(0, g, titleIds[2], mapViewX+2, originY-1, Graphics.TOP | Graphics.LEFT);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        FontMgr.drawStringById(1, g, 47, mapViewX+2, originY+1+infoTabLimit[1], Graphics.TOP | Graphics.LEFT);

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
        // The three tab titles are placed on the baseline at the top of the tab images,
        // horizontalStep apart.
        FontMgr.drawStringById(1, g, titleIds[6], originX+2, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7], Graphics.BASELINE | Graphics.LEFT);
        FontMgr.drawStringById(1, g, titleIds[7], originX+2+columnWidth2, originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7], Graphics.BASELINE | Graphics.LEFT);
        FontMgr.drawStringById(1, g, titleIds[8], originX+2+(columnWidth2<<1), originY+infoTabLimit[1]+infoTabLimit[3]+infoTabLimit[5]+infoTabLimit[7], Graphics.BASELINE | Graphics.LEFT);

        drawSlidePanel(g);

        drawSoftKeyBar(g);

        // Outside demo mode, set 2 is drawn first and set 1 after it; in demo mode, only set 1 is
        // drawn.
        if (!Demo.isDemoMode())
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

        drawSoftKeyBar(g);
        Engine.drawSoftKeys(g, 1);
    }

    private static void paintHelpPage(Graphics g)
    {
        drawFrame(g);

        drawScrollList(g);

        // Same sequence as paintInfoPage; only the title entry differs, titleIds[22] in place of
        // titleIds[15].
        FontMgr.drawStringById(0, g, titleIds[22], originX, originY, Graphics.TOP | Graphics.LEFT);

        drawSoftKeyBar(g);

        Engine.drawSoftKeys(g, 1);
    }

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
    private static DeviceImage headerImage;
    private static int menuStep;
    private static DeviceImage highlightImage;
    /**
     * Images indexed directly by equipment id, not by type. Entry 0's width is also used as a text
     * offset in the equipment view.
     */
    private static DeviceImage[] barImages;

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
        Device.drawPixels(g, gradientF, 0, bonusCounts[0], menuIndex,
                originY,
                bonusCounts[0], bonusCounts[1], true);

        // The second strip sits directly below the first at originY + bonusCounts[1] and is sized
        // by pair 2/3.
        Device.drawPixels(g, bottomBorderTiles, 0, bonusCounts[2], menuIndex,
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
        int rowHeight = bonusCounts[9] >> 2;
        // Row geometry inside the pair-8/9 band. rowHeight is a quarter of its height and rowGap a
        // quarter of rowHeight. With bonusCounts[9] = 64, rowHeight = 16 and rowGap = 4, so rows
        // start at +4, +24 and +44 and the last ends at 60, inside 64. The shifts round down, so a
        // band under 4 px tall gives rowHeight 0 and every row collapses.
        int rowGap = rowHeight >> 2;
        // Top of row 0. Row r starts at firstRowY + r * (rowHeight + rowGap).
        int firstRowY = originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7] + rowGap;
        // The selection is filled before any text or arrows so that they are drawn on top of it.
        g.setColor(0xEF0000);
        // With detailField 0, the whole pair-6/7 band of the active column is filled. Otherwise a
        // 68 px bar one row tall covers row detailField - 1. Its x reduces to originX + columnGap
        // * currentIndex + bonusCounts[0] - 82, so with bonusCounts[0] = 99 it starts 17 px into
        // the column.
        if(detailField == 0){
            g.fillRect(originX + columnGap * currentIndex, originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5], bonusCounts[6], bonusCounts[7]);
        }else {
            g.fillRect(originX + 8 + columnGap * currentIndex + bonusCounts[0] - 99 +9, firstRowY + (detailField - 1) * (rowGap + rowHeight), 68, rowHeight);
        }

        // ─── 列 1 ────────────────────────────────

        int bandTop = originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7];
        // bandTop, set just above, is the top of the pair-8/9 band; adding bonusCounts[9] +
        // bonusCounts[11] gives the top of the detail band. w keeps the right-hand row arrow 9 px
        // inside originX + bonusCounts[0].
        short w = arrowImages[4].regionWidth;

        // ===== 左侧标题 =====
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                4,              // text id
                originX + 2,    // x
                firstRowY + (rowHeight >> 1),    // y
                6               // anchor
        );

        // ===== 右侧数值 =====
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.rangeU[Device.octetF[barWidth]],  // text
                originX + 99 - 2,       // x
                firstRowY + (rowHeight >> 1),            // y
                3                       // anchor
        );

        // ===== 左侧标题 =====
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                13,             // text id
                originX + 2,    // x
                firstRowY + (rowHeight + rowGap) + (rowHeight >> 1),    // y
                6               // anchor
        );
        // Column 1 draws labels with anchor 6 (Graphics.LEFT | Graphics.VCENTER) at each row's
        // middle, firstRowY + r * (rowHeight + rowGap) + rowHeight / 2. Values use anchor 3
        // (HCENTER | VCENTER) around x = originX + 97. This row shows the chosen equipment's type
        // name via equipmentTypes and then equipmentTypeNames.
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.rangeV[Device.stepsS[Device.triE[barHeight]]],  // text
                originX + 99 - 2,       // x
                firstRowY + (rowHeight + rowGap) + (rowHeight >> 1),            // y
                3                       // anchor
        );

        // (rowHeight + rowGap) << 1 is two row steps, which places this text on row 2.
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                32,             // text id
                originX + 2,    // x
                firstRowY + ((rowHeight + rowGap) << 1) + (rowHeight >> 1),    // y
                6               // anchor
        );
        // The row 2 value is a text id taken from highlightIds, not a string from a Device table.
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                highlightIds[detailIndexC],  // text id
                originX + 99 - 2,       // x
                firstRowY + ((rowHeight + rowGap) << 1) + (rowHeight >> 1),            // y
                3                       // anchor
        );

        // All row arrows are centred using arrowImages[0]'s height as (rowHeight - arrowH) >> 1. For
        // example, rowHeight 16 and arrowH 8 give a 4 px offset from the row top.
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
                    firstRowY + ((rowHeight - arrowH) >> 1));
            arrowImages[5].draw(g, originX + bonusCounts[0] - w - 9,
                    firstRowY + ((rowHeight - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + bonusCounts[0] - 99,
                    firstRowY + (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));
            arrowImages[5].draw(g, originX + bonusCounts[0] - w - 9,
                    firstRowY + (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + bonusCounts[0] - 99,
                    firstRowY + ((rowHeight + rowGap) << 1) + ((rowHeight - arrowH) >> 1));
            arrowImages[5].draw(g, originX + bonusCounts[0] - w - 9,
                    firstRowY + ((rowHeight + rowGap) << 1) + ((rowHeight - arrowH) >> 1));
            // When a row is focused, arrows 2 and 3 are painted at the same spots as 4 and 5 on
            // that row, after them, so they cover the plain pair.
            if (detailField != 0) {
                arrowImages[2].draw(g,
                        originX + 9 + bonusCounts[0] - 99,
                        firstRowY + (detailField - 1) * (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));

                arrowImages[3].draw(g,
                        originX + bonusCounts[0] - w - 9,
                        firstRowY + (detailField - 1) * (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));
            }
            // This branch takes detailField 2 or 3; values 0 and 1 show the stats view.
            if (detailField != 0 && detailField != 1) {
                if (detailField == 2) {
                    // Equipment view: the type icon goes at the detail band's top-left, and the
                    // equipment name is centred (anchor 17, Graphics.TOP | Graphics.HCENTER) a
                    // quarter digitH below.
                    digitImages[Device.stepsS[Device.triE[barHeight]]].draw(g, originX,
                            bandTop + bonusCounts[9] + bonusCounts[11]);

                    FontMgr.drawText(1, g, Device.rangeT[Device.triE[barHeight]],
                            originX + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1),
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH >> 2),17);

                    // Three labels at 2, 3 and 4 digitH steps, 2 px right of the icon and
                    // vertically centred on each line.
                    FontMgr.drawText(2, g, 113,
                            originX + digitImages[0].regionWidth + 2,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    FontMgr.drawText(2, g, 114,
                            originX + digitImages[0].regionWidth + 2,
                            bandTop + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g, 115,
                            originX + digitImages[0].regionWidth + 2,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);

                    // 数值按一位小数显示
                    FontMgr.drawText(2, g,
                            (Device.sizes[Device.triE[barHeight]] / 10) + "." +
                                    (Device.sizes[Device.triE[barHeight]] % 10) + Engine.strings[116],
                            originX + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    // The rating above is stored in tenths, so 37 prints as 3.7 followed by
                    // textTable[116]. Attribute names use two equipmentAttributeIndices slots per
                    // equipment, id * 2 for the primary name and id * 2 + 1 for the secondary.
                    // Equipment 3 therefore reads slots 6 and 7.
                    FontMgr.drawText(2, g,
                            Device.word[Device.typeCodes[Device.triE[barHeight] << 1]],
                            originX + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            bandTop + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g,
                            Device.quadH[Device.typeCodes[(Device.triE[barHeight] << 1) + 1]],
                            originX + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);


                    // The image is picked by equipment id and vertically centred on the 3-step
                    // line, the same line as the middle label. Its right edge stays (spare width)
                    // / 16 inside originX + bonusCounts[0], where spare width is bonusCounts[0]
                    // minus the icon width.
                    barImages[Device.triE[barHeight]].draw(g,
                            originX + bonusCounts[0] - ((bonusCounts[0] - digitImages[0].regionWidth) >> 4) - barImages[0].regionWidth,
                            bandTop + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1) - (barImages[0].regionHeight >> 1));

                    // The cursor's bottom-right corner lands 1 px inside the icon's bottom-right
                    // corner, so the marker overlaps the icon.
                    if (getDeviceFlagB(Device.triE[barHeight])) {
                        cursorImage.drawAnchored(g, originX + digitImages[0].regionWidth - 1,
                                bandTop + bonusCounts[9] + bonusCounts[11] + digitImages[0].regionHeight - 1,40);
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
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

                // Each stat row is painted twice at one spot. This mode-0 call passes 10, and the
                // mode-1 call further down passes the character's stat; the later call lands on
                // top.
                drawTileRow(g, 0, 10,
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                FontMgr.drawText(2, g, 58,
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

                drawTileRow(g, 0, 10,
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                FontMgr.drawText(2, g, 59,
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

                drawTileRow(g, 0, 10,
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // characterStats holds three values per character at c * 3, c * 3 + 1 and c * 3 +
                // 2, so character 2 reads entries 6, 7 and 8.
                drawTileRow(g, 1, Device.lengths[Device.octetF[barWidth] * 3],
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                drawTileRow(g, 1, Device.lengths[Device.octetF[barWidth] * 3 + 1],
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                drawTileRow(g, 1, Device.lengths[Device.octetF[barWidth] * 3 + 2],
                        originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // 左边方块
                if(!isDeviceFlagSet(Device.octetF[barWidth])){
                    // The portrait is centred vertically in the detail band with (bonusCounts[13]
                    // - portrait height) >> 1.
                    badgeImages[Device.octetF[barWidth]].draw(g, originX, bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }else {
                    // While getDeviceFlagA holds, the shared portrait 5 is shown instead of the
                    // character's own.
                    badgeImages[5].draw(g, originX, bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }
            }

        } else {

            // Stats view for an inactive column. It duplicates the fallback inside the active
            // branch, and the same pair exists in every column, so all six copies must change
            // together.
            FontMgr.drawText(2, g, 57,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

            drawTileRow(g, 0, 10,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            FontMgr.drawText(2, g, 58,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

            drawTileRow(g, 0, 10,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            FontMgr.drawText(2, g, 59,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

            drawTileRow(g, 0, 10,
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            drawTileRow(g, 1, Device.lengths[Device.octetF[barWidth] * 3],
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            drawTileRow(g, 1, Device.lengths[Device.octetF[barWidth] * 3 + 1],
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            drawTileRow(g, 1, Device.lengths[Device.octetF[barWidth] * 3 + 2],
                    originX + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            // 左边方块
            if(!isDeviceFlagSet(Device.octetF[barWidth])){
                badgeImages[Device.octetF[barWidth]].draw(g, originX, bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }else {
                badgeImages[5].draw(g, originX, bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }
        }
        // Footer for column 1, vertically centred in the pair-14/15 band. drawTextInWidth is given
        // a 5 px inset and a width of bonusCounts[14] - 10.
        FontMgr.drawStringById(2, g, 61,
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
                firstRowY,         // y
                20              // anchor
        );

        // ===== 右侧数值 =====
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.rangeU[Device.octetD[detailIndexD]],  // text
                originX + 99 - 2 + columnGap,       // x
                firstRowY + (rowHeight >> 1),            // y
                3                       // anchor
        );

        // ===== 左侧标题 =====
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                13,             // text id
                originX + 2 + columnGap,    // x
                firstRowY + (rowHeight + rowGap),    // y
                20              // anchor
        );
        // Column 2 anchors its labels with 20 (Graphics.TOP | Graphics.LEFT) and this value with
        // 17 (TOP | HCENTER) at the row top. Its character name keeps column 1's centred anchor 3
        // at the row middle, so texts moved between columns need their anchors and y offsets
        // matched.
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.rangeV[Device.stepsS[Device.triC[detailIndexE]]],  // text
                originX + 99 - 2 + columnGap,       // x
                firstRowY + (rowHeight + rowGap),            // y
                17                      // anchor
        );

        // Row 2 label placed two row steps down, top-anchored.
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                32,             // text id
                originX + 2 + columnGap,    // x
                firstRowY + ((rowHeight + rowGap) << 1),    // y
                20              // anchor
        );
        // Column 2's row 2 value is highlightIds[detailIndexF].
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                highlightIds[detailIndexF],  // text id
                originX + 99 - 2 + columnGap,       // x
                firstRowY + ((rowHeight + rowGap) << 1),            // y
                17                      // anchor
        );

        // Same arrow layout as column 1, shifted by columnGap.
        if(currentIndex == 1) {
            arrowImages[4].draw(g, originX + 9 + columnGap + bonusCounts[0] - 99,
                    firstRowY + ((rowHeight - arrowH) >> 1));
            arrowImages[5].draw(g, originX + columnGap + bonusCounts[0] - w - 9,
                    firstRowY + ((rowHeight - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + columnGap + bonusCounts[0] - 99,
                    firstRowY + (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));
            arrowImages[5].draw(g, originX + columnGap + bonusCounts[0] - w - 9,
                    firstRowY + (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + columnGap + bonusCounts[0] - 99,
                    firstRowY + ((rowHeight + rowGap) << 1) + ((rowHeight - arrowH) >> 1));
            arrowImages[5].draw(g, originX + columnGap + bonusCounts[0] - w - 9,
                    firstRowY + ((rowHeight + rowGap) << 1) + ((rowHeight - arrowH) >> 1));
            // Arrows 2 and 3 cover the focused row's plain arrows, as in column 1.
            if (detailField != 0) {
                arrowImages[2].draw(g,
                        originX + 9 + columnGap + bonusCounts[0] - 99,
                        firstRowY + (detailField - 1) * (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));

                arrowImages[3].draw(g,
                        originX + columnGap + bonusCounts[0] - w - 9,
                        firstRowY + (detailField - 1) * (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));
            }
            // detailField 2 or 3 enters here; 0 and 1 show the stats view.
            if (detailField != 0 && detailField != 1) {
                if (detailField == 2) {

                    // Equipment view for the equipment chosen by detailIndexE, with the icon at
                    // the detail band's top-left.
                    digitImages[Device.stepsS[Device.triC[detailIndexE]]].draw(g, originX + columnGap,
                            bandTop + bonusCounts[9] + bonusCounts[11]);

                    FontMgr.drawText(1, g, Device.rangeT[Device.triC[detailIndexE]],
                            originX + columnGap + barImages[0].regionWidth + ((bonusCounts[0] - barImages[0].regionWidth) >> 1),
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH >> 2),17);

                    // Labels at 2, 3 and 4 digitH steps beside the icon.
                    FontMgr.drawText(2, g, 113,
                            originX + columnGap + digitImages[0].regionWidth + 2,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    FontMgr.drawText(2, g, 114,
                            originX + columnGap + digitImages[0].regionWidth + 2,
                            bandTop + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g, 115,
                            originX + columnGap + digitImages[0].regionWidth + 2,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);

                    // Rating in tenths, printed as whole part, point, last digit and
                    // textTable[116].
                    FontMgr.drawText(2, g,
                            (Device.sizes[Device.triC[detailIndexE]] / 10) + "." +
                                    (Device.sizes[Device.triC[detailIndexE]] % 10) + Engine.strings[116],
                            originX + columnGap + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    // Primary attribute slot id * 2, secondary id * 2 + 1, as in column 1.
                    FontMgr.drawText(2, g,
                            Device.word[Device.typeCodes[Device.triC[detailIndexE] << 1]],
                            originX + columnGap + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            bandTop + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g,
                            Device.quadH[Device.typeCodes[(Device.triC[detailIndexE] << 1) + 1]],
                            originX + columnGap + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);

                    // Right-edge image by equipment id, centred on the 3-step line.
                    barImages[Device.triC[detailIndexE]].draw(g,
                            originX + columnGap + bonusCounts[0] - ((bonusCounts[0] - digitImages[0].regionWidth) >> 4) - barImages[0].regionWidth,
                            bandTop + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1) - (barImages[0].regionHeight >> 1));

                    // Cursor marker on the icon's bottom-right corner when getDeviceFlagB holds.
                    if (getDeviceFlagB(Device.triC[detailIndexE])) {
                        cursorImage.drawAnchored(g, originX + columnGap + digitImages[0].regionWidth - 1,
                                bandTop + bonusCounts[9] + bonusCounts[11] + digitImages[0].regionHeight - 1,40);
                    }
                } else if (detailField == 3) {
                }

            } else {

                // Stats view for the active column 2 when detailField is 0 or 1.
                FontMgr.drawText(2, g, 57,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

                drawTileRow(g, 0, 10,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                FontMgr.drawText(2, g, 58,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

                drawTileRow(g, 0, 10,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                FontMgr.drawText(2, g, 59,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

                drawTileRow(g, 0, 10,
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // Stats come from characterStats[c * 3 + i] for the character chosen by
                // detailIndexD.
                drawTileRow(g, 1, Device.lengths[Device.octetD[detailIndexD] * 3],
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                drawTileRow(g, 1, Device.lengths[Device.octetD[detailIndexD] * 3 + 1],
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                drawTileRow(g, 1, Device.lengths[Device.octetD[detailIndexD] * 3 + 2],
                        originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // 左边方块
                if(!isDeviceFlagSet(Device.octetD[detailIndexD])) {
                    // Portrait by character id, or entry 5 while getDeviceFlagA holds.
                    badgeImages[Device.octetD[detailIndexD]].draw(g, originX + columnGap, bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }else {
                    badgeImages[5].draw(g, originX + columnGap, bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }
            }

        } else {

            // Inactive column 2: the same stats view again, to be kept in step with the copy
            // above.
            FontMgr.drawText(2, g, 57,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

            drawTileRow(g, 0, 10,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            FontMgr.drawText(2, g, 58,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

            drawTileRow(g, 0, 10,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            FontMgr.drawText(2, g, 59,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

            drawTileRow(g, 0, 10,
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            drawTileRow(g, 1, Device.lengths[Device.octetD[detailIndexD] * 3],
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            drawTileRow(g, 1, Device.lengths[Device.octetD[detailIndexD] * 3 + 1],
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            drawTileRow(g, 1, Device.lengths[Device.octetD[detailIndexD] * 3 + 2],
                    originX + columnGap + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            // 左边方块
            if(!isDeviceFlagSet(Device.octetD[detailIndexD])) {
                badgeImages[Device.octetD[detailIndexD]].draw(g, originX + columnGap, bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }else {
                badgeImages[5].draw(g, originX + columnGap, bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }
        }
        // Column 2's footer wraps to the full bonusCounts[14] from a 5 px inset.
        FontMgr.drawStringById(2, g, 63,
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
                firstRowY,         // y
                20              // anchor
        );

        // ===== 右侧数值 =====
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.rangeU[Device.octetB[buttonX]],  // text
                originX + 99 - 2 + (columnGap<<1),       // x
                firstRowY + (rowHeight >> 1),            // y
                3                       // anchor
        );

        // ===== 左侧标题 =====
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                13,             // text id
                originX + 2 + (columnGap<<1),    // x
                firstRowY + (rowHeight + rowGap),    // y
                20              // anchor
        );
        // Column 3 uses column 2's anchors, offset by columnGap << 1; this row shows the type of
        // the equipment chosen by buttonY.
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                Device.rangeV[Device.stepsS[Device.quadA[buttonY]]],  // text
                originX + 99 - 2 + (columnGap<<1),       // x
                firstRowY + (rowHeight + rowGap),            // y
                17                      // anchor
        );

        // Row 2 label, top-anchored two row steps down.
        FontMgr.drawText(
                1,              // font
                g,              // graphics
                32,             // text id
                originX + 2 + (columnGap<<1),    // x
                firstRowY + ((rowHeight + rowGap) << 1),    // y
                20              // anchor
        );
        // Column 3's row 2 value is highlightIds[buttonWidth].
        FontMgr.drawText(
                1,                      // font
                g,                      // graphics
                highlightIds[buttonWidth],  // text id
                originX + 99 - 2 + (columnGap<<1),       // x
                firstRowY + ((rowHeight + rowGap) << 1),            // y
                17                      // anchor
        );

        // Arrows for the active column 3, at twice columnGap.
        if(currentIndex == 2) {
            arrowImages[4].draw(g, originX + 9 + (columnGap<<1) + bonusCounts[0] - 99,
                    firstRowY + ((rowHeight - arrowH) >> 1));
            arrowImages[5].draw(g, originX + (columnGap<<1) + bonusCounts[0] - w - 9,
                    firstRowY + ((rowHeight - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + (columnGap<<1) + bonusCounts[0] - 99,
                    firstRowY + (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));
            arrowImages[5].draw(g, originX + (columnGap<<1) + bonusCounts[0] - w - 9,
                    firstRowY + (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));
            arrowImages[4].draw(g, originX + 9 + (columnGap<<1) + bonusCounts[0] - 99,
                    firstRowY + ((rowHeight + rowGap) << 1) + ((rowHeight - arrowH) >> 1));
            arrowImages[5].draw(g, originX + (columnGap<<1) + bonusCounts[0] - w - 9,
                    firstRowY + ((rowHeight + rowGap) << 1) + ((rowHeight - arrowH) >> 1));
            // Focused-row arrows 2 and 3 on row detailField - 1.
            if (detailField != 0) {
                arrowImages[2].draw(g,
                        originX + 9 + (columnGap<<1) + bonusCounts[0] - 99,
                        firstRowY + (detailField - 1) * (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));

                arrowImages[3].draw(g,
                        originX + (columnGap<<1) + bonusCounts[0] - w - 9,
                        firstRowY + (detailField - 1) * (rowHeight + rowGap) + ((rowHeight - arrowH) >> 1));
            }
            // detailField 2 or 3 enters here; 0 and 1 show the stats view.
            if (detailField != 0 && detailField != 1) {
                if (detailField == 2) {

                    // Type icon for the equipment chosen by buttonY.
                    digitImages[Device.stepsS[Device.quadA[buttonY]]].draw(g, originX + (columnGap<<1),
                            bandTop + bonusCounts[9] + bonusCounts[11]);

                    // Name centred with anchor 17, a quarter digitH below the band top.
                    FontMgr.drawText(1, g, Device.rangeT[Device.quadA[buttonY]],
                            originX + (columnGap<<1) + digitImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1),
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH >> 2),17);

                    // Labels at 2, 3 and 4 digitH steps beside the icon.
                    FontMgr.drawText(2, g, 113,
                            originX + (columnGap<<1) + digitImages[0].regionWidth + 2,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    FontMgr.drawText(2, g, 114,
                            originX + (columnGap<<1) + digitImages[0].regionWidth + 2,
                            bandTop + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g, 115,
                            originX + (columnGap<<1) + digitImages[0].regionWidth + 2,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);

                    // Rating in tenths, e.g. 125 prints as 12.5 followed by textTable[116].
                    FontMgr.drawText(2, g,
                            (Device.sizes[Device.quadA[buttonY]] / 10) + "." +
                                    (Device.sizes[Device.quadA[buttonY]] % 10) + Engine.strings[116],
                            originX + (columnGap<<1) + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 1),6);

                    // Attribute names from slots id * 2 and id * 2 + 1 of
                    // equipmentAttributeIndices.
                    FontMgr.drawText(2, g,
                            Device.word[Device.typeCodes[Device.quadA[buttonY] << 1]],
                            originX + (columnGap<<1) + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            bandTop + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1),6);

                    FontMgr.drawText(2, g,
                            Device.quadH[Device.typeCodes[(Device.quadA[buttonY] << 1) + 1]],
                            originX + (columnGap<<1) + barImages[0].regionWidth + ((bonusCounts[0] - digitImages[0].regionWidth) >> 1) - 15,
                            bandTop + bonusCounts[9] + bonusCounts[11] + (digitH << 2),6);

                    // Right-edge image by equipment id, centred on the 3-step line.
                    barImages[Device.quadA[buttonY]].draw(g,
                            originX + (columnGap<<1) + bonusCounts[0] - ((bonusCounts[0] - digitImages[0].regionWidth) >> 4) - barImages[0].regionWidth,
                            bandTop + bonusCounts[9] + bonusCounts[11] + digitH + (digitH << 1) - (barImages[0].regionHeight >> 1));

                    // Cursor marker drawn only while getDeviceFlagB holds for this equipment.
                    if (getDeviceFlagB(Device.quadA[buttonY])) {
                        cursorImage.drawAnchored(g, originX + (columnGap<<1) + digitImages[0].regionWidth - 1,
                                bandTop + bonusCounts[9] + bonusCounts[11] + digitImages[0].regionHeight - 1,40);
                    }
                } else if (detailField == 3) {
                }

            } else {

                // Stats view for the active column 3 when detailField is 0 or 1.
                FontMgr.drawText(2, g, 57,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

                drawTileRow(g, 0, 10,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                FontMgr.drawText(2, g, 58,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

                drawTileRow(g, 0, 10,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                FontMgr.drawText(2, g, 59,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

                drawTileRow(g, 0, 10,
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // Stats come from characterStats[c * 3 + i] for the character chosen by buttonX.
                drawTileRow(g, 1, Device.lengths[Device.octetB[buttonX] * 3],
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

                drawTileRow(g, 1, Device.lengths[Device.octetB[buttonX] * 3 + 1],
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

                drawTileRow(g, 1, Device.lengths[Device.octetB[buttonX] * 3 + 2],
                        originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                        bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

                // 左边方块
                if(!isDeviceFlagSet(Device.octetB[buttonX])) {
                    // Portrait by character id, or entry 5 while getDeviceFlagA holds.
                    badgeImages[Device.octetB[buttonX]].draw(g, originX + (columnGap<<1), bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }else {
                    badgeImages[5].draw(g, originX + (columnGap<<1), bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
                }
            }

        } else {

            // Inactive column 3: the same stats view once more.
            FontMgr.drawText(2, g, 57,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2),6);

            drawTileRow(g, 0, 10,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            FontMgr.drawText(2, g, 58,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1),6);

            drawTileRow(g, 0, 10,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            FontMgr.drawText(2, g, 59,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 4),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3,6);

            drawTileRow(g, 0, 10,
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            // Stats come from the same three characterStats slots as the active copy.
            drawTileRow(g, 1, Device.lengths[Device.octetB[buttonX] * 3],
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2));

            drawTileRow(g, 1, Device.lengths[Device.octetB[buttonX] * 3 + 1],
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 1));

            drawTileRow(g, 1, Device.lengths[Device.octetB[buttonX] * 3 + 2],
                    originX + (columnGap<<1) + badgeImages[0].regionWidth + ((bonusCounts[0] - badgeImages[0].regionWidth) >> 1),
                    bandTop + bonusCounts[9] + bonusCounts[11] + (bonusCounts[13] >> 2) * 3);

            // 左边方块
            if(!isDeviceFlagSet(Device.octetB[buttonX])) {
                // Same portrait choice as in the active copy.
                badgeImages[Device.octetB[buttonX]].draw(g, originX + (columnGap<<1), bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }else {
                badgeImages[5].draw(g, originX + (columnGap<<1), bandTop + bonusCounts[9] + bonusCounts[11] + ((bonusCounts[13] - badgeImages[0].regionHeight) >> 1));
            }
        }
        // Column 3's footer, wrapped to bonusCounts[14] and vertically centred in its band.
        FontMgr.drawStringById(2, g, 64,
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
                originX + 2 + columnWidth2, originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7],
                36);
        // The third caption is two captionSpacing steps to the right.
        FontMgr.drawText(1, graphics, titleIds[11],
                originX + 2 + (columnWidth2 << 1), originY + bonusCounts[1] + bonusCounts[3] + bonusCounts[5] + bonusCounts[7],
                36);

        // The slide bar and bottom bar are painted after the panel contents, so they cover
        // anything drawn where they overlap.
        drawSlidePanel(graphics);

        drawSoftKeyBar(graphics);


        // The overlay is the final layer, skipped only while blinkState is 1.
        if(blinkState != 1) {
            Engine.drawSoftKeys(graphics,3);
        }
    }

/*
 * Menu paints three menu screens onto a J2ME Graphics context: a tabbed page, a title page with a
 * scrolling list, and an options page. Every painter starts with drawFrame and then places
 * rectangles from layout arrays. In those arrays an even index holds a width and the next odd
 * index holds a height, so each row's y is originY plus the sum of the odd entries above it. The
 * painters share static state (currentIndex, animStep, optionRow, hintState) that decides
 * arrows and highlights, and each ends by drawing the bottom bar and soft keys over the rest.
 */
    private static int closeImageState;

    /**
     * Draws the header tiles, up to three icon columns with labels, a highlight under the current
     * tab, and page arrows.
     */
    private static void drawTabbedPage(Graphics g) {
        drawFrame(g);
        Device.drawPixels(g, gradientH, 0, pathPoints[0], itemX, originY, pathPoints[0], pathPoints[1], true);
        // The second tile starts at originY + pathPoints[1], directly below the first, so both
        // tiles share itemX.
        Device.drawPixels(g, bottomFrameData, 0, pathPoints[2], itemX, originY + pathPoints[1], pathPoints[2], pathPoints[3], true);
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
        g.fillRect(itemX, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + pathPoints[9] + pathPoints[11] + tabImage1.regionHeight, pathPoints[12], pathPoints[13]);
        // Each column draws, from top to bottom, a header rect of size pathPoints[6] by [7], the
        // icon with anchor 20 (Graphics.TOP|LEFT), and a label rect of size [8] by [9].
        if (tabImage1 != null) {
            g.setColor(10788499);
            g.fillRect(originX, originY + pathPoints[1] + pathPoints[3] + pathPoints[5], pathPoints[6], pathPoints[7]);
            tabImage1.drawAnchored(g, originX, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7], 20);
            g.fillRect(originX, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + tabImage1.regionHeight, pathPoints[8], pathPoints[9]);
            // The label is lowered by one eighth of the label-rect height and raised 5 px; for
            // example, pathPoints[9] = 40 gives 5 - 5 = 0.
            int dy4 = (originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + tabImage1.regionHeight + (pathPoints[9] >> 3)) - 5;
            FontMgr.drawStringById(2, g, 68, originX + 2, dy4, pathPoints[0] - 4, 20);
        }
        if (tabImage2 != null) {
            g.setColor(10788499);
            // The second column is offset by columnSpacing, and the label rect still uses
            // firstTabIcon's height so all columns line up.
            g.fillRect(originX + columnSpacing, originY + pathPoints[1] + pathPoints[3] + pathPoints[5], pathPoints[6], pathPoints[7]);
            tabImage2.drawAnchored(g, originX + columnSpacing, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7], 20);
            g.fillRect(originX + columnSpacing, originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + tabImage1.regionHeight, pathPoints[8], pathPoints[9]);
            int dy5 = (originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + tabImage1.regionHeight + (pathPoints[9] >> 3)) - 5;
            FontMgr.drawStringById(2, g, 69, originX + columnSpacing + 2, dy5, pathPoints[0] - 4, 20);
        }
        if (tabImage3 != null) {
            g.setColor(10788499);
            // columnSpacing << 1 is twice the spacing, so the third column's x is originX + 2 *
            // columnSpacing.
            g.fillRect(originX + (columnSpacing << 1), originY + pathPoints[1] + pathPoints[3] + pathPoints[5], pathPoints[6], pathPoints[7]);
            tabImage3.drawAnchored(g, originX + (columnSpacing << 1), originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7], 20);
            g.fillRect(originX + (columnSpacing << 1), originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + tabImage1.regionHeight, pathPoints[8], pathPoints[9]);
            int dy6 = (originY + pathPoints[1] + pathPoints[3] + pathPoints[5] + pathPoints[7] + tabImage1.regionHeight + (pathPoints[9] >> 3)) - 5;
            FontMgr.drawStringById(2, g, 70, originX + (columnSpacing << 1) + 2, dy6, pathPoints[0] - 4, 20);
        }
        g.setColor(15663104);
        // The highlight x is originX + columnWidth * currentIndex; for example, columnWidth 60
        // with currentIndex 2 gives originX + 120.
        g.fillRect(originX + columnSpacing * currentIndex, originY + pathPoints[1] + pathPoints[3] + pathPoints[5], pathPoints[6], pathPoints[7]);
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
        drawSlidePanel(g);
        drawSoftKeyBar(g);
        Engine.drawSoftKeys(g, 3);
    }

    private static void drawTitle(Graphics g) {
        drawFrame(g);
        drawScrollList(g);
        g.setColor(16777215);
        // Selects a proportional, bold, large font (Font constants 64, 1, 16) for the title.
        g.setFont(Font.getFont(64, 1, 16));
        FontMgr.drawStringById(0, g, titleIds[4], originX, originY, 20);
        drawSoftKeyBar(g);
        Engine.drawSoftKeys(g, 1);
    }

    /**
     * Draws the option rows, the value text for each flag flanked by arrows, the highlight for row
     * optionRow, and the menu overlays.
     */
    private static void drawOptions(Graphics g) {
        drawFrame(g);
        Device.drawPixels(g, gradientJ, 0, optionLayout[0], originX, originY, optionLayout[0], optionLayout[1], true);
        Device.drawPixels(g, gradientK, 0, optionLayout[2], originX, originY + optionLayout[1], optionLayout[2], optionLayout[3], true);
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
        for (int k = 0; k < 3 + (optionRow << 1); k++) {
            sumHeight += optionLayout[(k << 1) + 1];
        }
        int rowWidth = optionLayout[(3 + (optionRow << 1)) << 1];
        int rowHeight = optionLayout[((3 + (optionRow << 1)) << 1) + 1];
        g.fillRect(originX, originY + sumHeight, rowWidth, rowHeight);
        FontMgr.drawStringById(1, g, 77, originX + 5, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + (rowHeight >> 1), 6);
        FontMgr.drawStringById(1, g, 78, originX + 5, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9] + (rowHeight >> 1), 6);
        FontMgr.drawStringById(1, g, 79, originX + 5, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13] + (rowHeight >> 1), 6);
        FontMgr.drawStringById(1, g, 127, originX + 5, originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13] + optionLayout[15] + optionLayout[17] + (rowHeight >> 1), 6);
        // The value column is centered 30 px left of the right edge of the header width
        // optionLayout[0].
        int valueX = (originX + optionLayout[0]) - 30;
        int valueY = originY + optionLayout[1] + optionLayout[3] + optionLayout[5] + (rowHeight >> 1);
        valueTextId = Engine.soundOn ? 80 : 81;
        FontMgr.drawStringById(1, g, valueTextId, valueX, valueY, 3);
        // The arrows sit one full string width each side of a string centered on valueX (anchors 10
        // and 6 are VCENTER with RIGHT or LEFT), which leaves a half-width gap on each side.
        arrowImages[4].drawAnchored(g, (valueX + 0) - FontMgr.stringWidthById(1, valueTextId), valueY, 10);
        arrowImages[5].drawAnchored(g, valueX + FontMgr.stringWidthById(1, valueTextId), valueY, 6);
        valueTextId = Engine.vibrationOn ? 80 : 81;
        // Each following value row moves down by two pair heights, here optionLayout[7] + [9],
        // skipping the spacer pair between rows.
        FontMgr.drawStringById(1, g, valueTextId, valueX, valueY + optionLayout[7] + optionLayout[9], 3);
        arrowImages[4].drawAnchored(g, (valueX + 0) - FontMgr.stringWidthById(1, valueTextId), valueY + optionLayout[7] + optionLayout[9], 10);
        arrowImages[5].drawAnchored(g, valueX + FontMgr.stringWidthById(1, valueTextId), valueY + optionLayout[7] + optionLayout[9], 6);
        valueTextId = GameWorld.hintsEnabled ? 80 : 81;
        FontMgr.drawStringById(1, g, valueTextId, valueX, valueY + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13], 3);
        arrowImages[4].drawAnchored(g, (valueX + 0) - FontMgr.stringWidthById(1, valueTextId), valueY + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13], 10);
        arrowImages[5].drawAnchored(g, valueX + FontMgr.stringWidthById(1, valueTextId), valueY + optionLayout[7] + optionLayout[9] + optionLayout[11] + optionLayout[13], 6);
        if (optionRow == 0) {
            valueTextId = Engine.soundOn ? 80 : 81;
        } else if (optionRow == 1) {
            valueTextId = Engine.vibrationOn ? 80 : 81;
        } else if (optionRow == 2) {
            valueTextId = GameWorld.hintsEnabled ? 80 : 81;
        }
        // No highlight arrows are drawn on row animStep - 1; for example, with animStep 4 that is
        // row 3, which holds string 127.
        if (optionRow != animStep - 1) {
            arrowImages[2].drawAnchored(g, (valueX + 0) - FontMgr.stringWidthById(1, valueTextId), originY + sumHeight + (rowHeight >> 1), 10);
            arrowImages[3].drawAnchored(g, valueX + FontMgr.stringWidthById(1, valueTextId), originY + sumHeight + (rowHeight >> 1), 6);
        }
        FontMgr.drawStringById(0, g, titleIds[3], originX, originY, 20);
        drawSlidePanel(g);
        drawConfirmPanel(g);
        drawSoftKeyBar(g);
        // Soft keys are drawn only while hintState is 0.
        if (hintState == 0) {
            Engine.drawSoftKeys(g, 3);
        }
    }

/*
 * Paints three kinds of menu screen from shared static state: a detail panel for modes 19 to 21, a
 * grid of cells laid out by Device.linkTable, and a text list for modes 15, 4 and 22. All three
 * place everything relative to originX and originY and read band sizes from the layout arrays
 * panelLayout, cellLayout and infoSizes, so those fields must be set before any paint call. The
 * detail panel and grid share drawFrame, paintSlideBar and paintBottomBar, and decide whether soft
 * keys show. drawScrollList also writes pageCount, barWidth2, barHeight2 and maxCursorStep, so
 * each repeated paint in modes 4 and 22 moves the text one step.
 */
  private static int cursorState;
  /**
   * Band sizes for the scroll list. Odd indices are heights that are summed to place each band
   * below the one before; even indices are widths. Entries 12 and 13 are the width and height of
   * the inner text window.
   */
  private static int[] infoSizes;
  /**
   * Detail panel bands in the same width/height pattern: panelLayout[2] and [3] size the band that
   * starts panelLayout[1] below originY, and so on down the panel.
   */
  private static int[] panelLayout;
  private static int hoverIndex;
  
  /**
   * Draws the title tile and the coloured bands, then a selector strip naming the current item
   * between two arrows. Next come three labelled rows, each painted twice, and a badge. The slide
   * bar and bottom bar follow, and soft keys appear only while hintState is 0.
   */
  private static void drawDetailPanel(Graphics graphics) {
    drawFrame(graphics);
    Device.drawPixels(graphics, popupGradient, 0, panelLayout[0], originX, originY, panelLayout[0], panelLayout[1], true);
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
    if (mode == 19) FontMgr.drawStringById(1, graphics, Device.rangeU[Device.smallW[blinkCounter]], originX + (panelLayout[0] >> 1), xTx4 + yTy4a + (yTy4 >> 1), 3);
    else if (mode == 20) FontMgr.drawStringById(1, graphics, Device.rangeU[Device.smallX[blinkCounter]], originX + (panelLayout[0] >> 1), xTx4 + yTy4a + (yTy4 >> 1), 3);
    else if (mode == 21) FontMgr.drawStringById(1, graphics, Device.rangeU[Device.smallY[blinkCounter]], originX + (panelLayout[0] >> 1), xTx4 + yTy4a + (yTy4 >> 1), 3);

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
    drawTileRow(graphics, 0, 10, yTy4, yTy4a);
    FontMgr.drawStringById(2, graphics, 58, originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 4), xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 1), 6);
    yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
    yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 1);
    drawTileRow(graphics, 0, 10, yTy4, yTy4a);
    FontMgr.drawStringById(2, graphics, 59, originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 4), xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2) * 3, 6);
    yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
    yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2) * 3;
    drawTileRow(graphics, 0, 10, yTy4, yTy4a);

    // glyphWidths holds three values per item, at id*3, id*3+1 and id*3+2, one for each row; item
    // 2, for example, reads indices 6, 7 and 8.
    if (mode == 19) {
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2);
      drawTileRow(graphics, 1, Device.lengths[Device.smallW[blinkCounter] * 3], yTy4, yTy4a);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 1);
      drawTileRow(graphics, 1, Device.lengths[Device.smallW[blinkCounter] * 3 + 1], yTy4, yTy4a);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2) * 3;
      drawTileRow(graphics, 1, Device.lengths[Device.smallW[blinkCounter] * 3 + 2], yTy4, yTy4a);

      // The badge index is the item id itself unless getDeviceFlagA holds for that id, in which
      // case badgeImages[5] is drawn. The badge is centred vertically in the panelLayout[13] band
      // using badgeImages[0]'s height.
      if (!isDeviceFlagSet(Device.smallW[blinkCounter])) badgeImages[Device.smallW[blinkCounter]].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
      else badgeImages[5].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
    } else if (mode == 20) {
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2);
      drawTileRow(graphics, 1, Device.lengths[Device.smallX[blinkCounter] * 3], yTy4, yTy4a);
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 1);
      drawTileRow(graphics, 1, Device.lengths[Device.smallX[blinkCounter] * 3 + 1], yTy4, yTy4a);
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2) * 3;
      drawTileRow(graphics, 1, Device.lengths[Device.smallX[blinkCounter] * 3 + 2], yTy4, yTy4a);

      if (!isDeviceFlagSet(Device.smallX[blinkCounter])) badgeImages[Device.smallX[blinkCounter]].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
      else badgeImages[5].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
    } else if (mode == 21) {
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2);
      drawTileRow(graphics, 1, Device.lengths[Device.smallY[blinkCounter] * 3], yTy4, yTy4a);
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 1);
      drawTileRow(graphics, 1, Device.lengths[Device.smallY[blinkCounter] * 3 + 1], yTy4, yTy4a);
      yTy4 = originX + badgeImages[0].regionWidth + (panelLayout[0] - badgeImages[0].regionWidth >> 1);
      yTy4a = xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] >> 2) * 3;
      drawTileRow(graphics, 1, Device.lengths[Device.smallY[blinkCounter] * 3 + 2], yTy4, yTy4a);

      if (!isDeviceFlagSet(Device.smallY[blinkCounter])) badgeImages[Device.smallY[blinkCounter]].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
      else badgeImages[5].draw(graphics, originX, xTx4 + panelLayout[9] + panelLayout[11] + (panelLayout[13] - badgeImages[0].regionHeight >> 1));
    }

    drawSlidePanel(graphics);
    drawSoftKeyBar(graphics);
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
    // Applies the same centring as the loop below to row rowIndex, so the selection frame lines
    // up with that row's cells. For example, a first row of 4, a row of 2 and cellWidth 50 give an
    // offset of (2*50)>>1 = 50.
    if (rowIndex == 0) selectedRowX = originX;
    else selectedRowX = originX + ((Device.paths[0].length - Device.paths[rowIndex].length) * cellWidth >> 1);

    int[][] grid = Device.paths;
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

        FontMgr.drawStringById(1, graphics, Device.rangeT[itemId], cellX + 1, cellY, 20);
        FontMgr.drawStringById(2, graphics, Device.rangeV[Device.stepsS[itemId]], cellX + cellLayout[0] - 3, cellY, 24);

        graphics.setColor(11088421);
        graphics.fillRect(cellX, cellY + cellLayout[3], cellLayout[4], cellLayout[5]);
        graphics.setColor(4868682);
        graphics.fillRect(cellX, cellY + cellLayout[3] + cellLayout[5] + cellLayout[7], cellLayout[8], cellLayout[9]);

        graphics.setColor(8289659);
        graphics.fillRect(cellX, cellY + cellLayout[3] + cellLayout[5] + cellLayout[7] + 1, cellLayout[10], cellLayout[11]);
        FontMgr.drawStringById(2, graphics, Device.rangeU[Device.indices[itemId]], cellX + (cellLayout[10] >> 1), cellY + cellLayout[3] + cellLayout[5] + cellLayout[7] + 1, 17);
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
        FontMgr.drawText(2, graphics, "" + GameWorld.formatTime(Device.bestTimes[itemId], true), cellX + cellLayout[0] - 2, lineY + lineStep, 24);
        graphics.fillRect(infoX, lineY + (lineStep << 1), infoWidth, cellLayout[11]);
        FontMgr.drawStringById(2, graphics, 107, infoX + 2, lineY + (lineStep << 1), 20);
        graphics.fillRect(infoX, lineY + lineStep + (lineStep << 1), infoWidth, cellLayout[11]);
        // A count above zero is shown followed by string 117; zero or a negative count shows a
        // dash instead.
        FontMgr.drawText(2, graphics, Device.bestSpeeds[itemId] > 0 ? "" + Device.bestSpeeds[itemId] + Engine.strings[117] : "- " + Engine.strings[117], cellX + cellLayout[0] - 2, lineY + lineStep + (lineStep << 1), 24);

        badgeImages2[Device.stepsR[itemId]].draw(graphics, cellX, cellY + cellLayout[3] + cellLayout[5]);

        if (!isDeviceFlagSet(Device.indices[itemId])) badgeImages[Device.indices[itemId]].draw(graphics, cellX + (cellLayout[10] - badgeImages[0].regionWidth >> 1), cellY + cellLayout[3] + cellLayout[5] + cellLayout[7] + cellLayout[11] + (cellLayout[9] - badgeImages[0].regionHeight >> 1));
        else badgeImages[5].draw(graphics, cellX + (cellLayout[10] - badgeImages[0].regionWidth >> 1), cellY + cellLayout[3] + cellLayout[5] + cellLayout[7] + cellLayout[11] + (cellLayout[9] - badgeImages[0].regionHeight >> 1));

        // A cell for which getDeviceFlagB holds is covered edge to edge by a solid fill with
        // logoImage centred on it, hiding everything drawn above. Otherwise cursorImage2 is added
        // unless pressedFlags is set for the item.
        if (getDeviceFlagB(itemId)) {
          graphics.setColor(2368548);
          graphics.fillRect(cellX, cellY, cellLayout[0], cellLayout[1]);
          logoImage.drawAnchored(graphics, cellX + (cellLayout[0] >> 1), cellY + (cellLayout[1] >> 1), 3);
        } else if (!Device.levelOpened[itemId]) cursorImage2.draw(graphics, cellX + 1, cellY + cellLayout[3] + cellLayout[5]);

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
      graphics.fillRect(selectedRowX + cellWidth * currentIndex - (arrowSize >> 2), originY - (arrowSize >> 2) - cellHeight * rowIndex, cellLayout[0] + (arrowSize >> 1), arrowSize >> 2);
      graphics.fillRect(selectedRowX + cellWidth * currentIndex - (arrowSize >> 2), originY + cellLayout[3] + cellLayout[5] + cellLayout[7] + cellLayout[9] - cellHeight * rowIndex, cellLayout[0] + (arrowSize >> 1), arrowSize >> 2);
      graphics.fillRect(selectedRowX + cellWidth * currentIndex - (arrowSize >> 2), originY - cellHeight * rowIndex, arrowSize >> 2, cellLayout[1]);
      graphics.fillRect(selectedRowX + cellWidth * currentIndex + cellLayout[0], originY - cellHeight * rowIndex, arrowSize >> 2, cellLayout[1]);
    }
    drawSlidePanel(graphics);
    drawSoftKeyBar(graphics);
    // Soft keys are skipped only when blinkState is 1 and the first cell of the last linkTable row
    // has flag B set.
    if (blinkState != 1 || !getDeviceFlagB(Device.paths[Device.paths.length - 1][0])) 
      Engine.drawSoftKeys(graphics, 3); 
  }
  
  /**
   * Draws two gradient tiles, the text window box and a lower band. Mode 15 then pages text with a
   * scroll bar, modes 4 and 22 scroll it automatically, and any other mode stops after the frame.
   */
  private static void drawScrollList(Graphics graphics) {    
    Device.drawPixels(graphics, textHeaderGradient, 0, infoSizes[0], originX, originY, infoSizes[0], infoSizes[1], true);
    Device.drawPixels(graphics, textBodyGradient, 0, infoSizes[2], originX, originY + infoSizes[1], infoSizes[2], infoSizes[3], true);
    graphics.setColor(8289659);
    graphics.fillRect(originX, originY + infoSizes[1] + infoSizes[3] + infoSizes[5], infoSizes[6], infoSizes[7]);
    graphics.setColor(4868682);
    graphics.drawRect(originX + (infoSizes[6] - infoSizes[12] >> 1), originY + infoSizes[1] + infoSizes[3] + infoSizes[5] + (infoSizes[7] - infoSizes[13] >> 1), infoSizes[12], infoSizes[13]);
    graphics.setColor(11088421);
    graphics.fillRect(originX, originY + infoSizes[1] + infoSizes[3] + infoSizes[5] + infoSizes[7], infoSizes[8], infoSizes[9]);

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

/*
 * Holds the static state and drawing code for the game's menu screens. Each init*Screen method
 * scales a Device layout table to the screen, sets the content position and anchorX/anchorY, and
 * sums the scaled entries into width and height; some also build alpha-faded colour blocks with
 * createGradient. Two 20-slot int stacks, backStack and menuTrail, record menu navigation.
 * drawSlidePanel and drawConfirmPanel move their panels a step on every call, so they must be
 * called once per frame after startSlide or showConfirmPanel has set their state. releaseResources
 * marks the image-state fields dirty, drops every gradient and resets the state.
 */
    public static final int[] RESERVED_IDS = {33, 34, 35};
    private static int[] baseColorInfo;
    /**
     * Written by every init*Screen method: the sum of the scaled even (horizontal) and odd
     * (vertical) entries of that screen's layout table.
     */
    private static int width;
    private static int height;
    /**
     * The reset loops write 20 entries, so these arrays must hold at least 20 ints before any
     * reset method is called.
     */
	/**
	 * Both this array and itemStates get 20 entries in initMenu, so at most 20 item slots can be
	 * addressed through them.
	 */
    private static int[] backStack;
    /**
     * Stack of saved cursor indices, with pageCount2 as its depth; each popped slot is set back to
     * -1.
     */
    private static int[] menuTrail;
    private static int backStackSize;
    private static int menuTrailSize;
    private static DeviceImage keyImage;
    private static DeviceImage closeImage;
    private static int hintState2;
    private static DeviceImage[] buttonImages;
    static int[] cellGradient;
    private static int gridScrollStep;
    private static int gridWidth;
    private static int gridRowHeight;
    static int[] gridHeaderGradient;
    static int[] gridBodyGradient;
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
    /**
     * Copied from blinkState by startSlide; while it is nonzero the slide panel first drops to its
     * hidden position.
     */
    private static int flashTicks;
    private static int[] menuOrder;
    private static int listHeight;
    private static int listTopY;
    private static int gapSize;
    private static int listIndex;
    private static int[] listLabels;
    private static int baseStep;

    /**
     * Sets up the item list. It requires a non-empty itemListEntries, because the row-height
     * division below would otherwise throw ArithmeticException.
     */
    static void initItemListScreen() {
        listFlags = 1;
        listLayout = new int[Device.pairsT.length];
        // visibleItemEntries is made to refer to the same array as itemListEntries, not a copy.
        columnTotal = (columnCopy = optionIds).length;
        // scale the 240x320 layout to the 176x206 screen
        for (int i = 0; i < Device.pairsT.length; i++) {
            // Odd indices are heights: 100 becomes 100*206/320 = 64. Even indices are widths: 100
            // becomes 100*176/240 = 73.
            if (i % 2 != 0) {
                listLayout[i] = Device.pairsT[i] * 206 / 320;
            } else {
                listLayout[i] = Device.pairsT[i] * 176 / 240;
            }
        }
        // Splits entry 5 evenly among the rows. For example, 120 with 4 entries gives 30, so entry
        // 11 is raised to at least 30.
        int rowHeight = (listLayout[5] - 0 * columnTotal) / columnTotal;
        listLayout[11] = Math.max(listLayout[11], rowHeight);
        listX = 22;
        listY = 56;
        targetX = detailX;
        anchorY = detailY;
        width = 0;
        height = 0;
        // Even entries add to width and odd entries add to height. The same summing is repeated in
        // every init method.
        for (int i1 = 0; i1 < listLayout.length; i1++) {
            if (i1 % 2 == 0) {
                width += listLayout[i1];
            } else {
                height += listLayout[i1];
            }
        }
        itemIndex = 0;
    }

    /**
     * Scales the detail layout, places the detail view at (3, 69) and resets its selection and
     * offset to zero.
     */
    static void initDetailScreen() {
        detailLayout = new int[Device.pairsU.length];
        for (int i = 0; i < Device.pairsU.length; i++) {
            if (i % 2 != 0) {
                detailLayout[i] = Device.pairsU[i] * 206 / 320;
            } else {
                detailLayout[i] = Device.pairsU[i] * 176 / 240;
            }
        }
        detailX = 3;
        detailY = 69;
        targetX = detailX;
        anchorY = detailY;
        width = 0;
        height = 0;
        for (int i = 0; i < detailLayout.length; i++) {
            if (i % 2 == 0) {
                width += detailLayout[i];
            } else {
                height += detailLayout[i];
            }
        }
        animFrame = 0;
        currentIndex = 0;
    }

    /**
     * Lays out the grid screen so that columnCount equal cells plus the gaps between them fill the
     * scaled width, then derives a horizontal scroll step from the overflow.
     */
    private static void initGridScreen() {
        originX = 17;
        originY = 43;
        // Only at level 1 is this position also kept in savedContentX/savedContentY.
        if (Menu.focusRow == 1) {
            altPadX = 17;
            altPadY = 43;
        }
        targetX = 17;
        anchorY = 43;
        bottomLimit = new int[Device.pairsL.length];
        for (int i = 0; i < Device.pairsL.length; i++) {
            if (i % 2 != 0) {
                // Unlike the other screens, the grid scales to a 220x208 area rather than 176x206.
                bottomLimit[i] = Device.pairsL[i] * 208 / 320;
            } else {
                bottomLimit[i] = Device.pairsL[i] * 220 / 240;
            }
        }
        animStep = upSellEnabled ? gridSizes[0] : gridSizes[0] - 1;
        // Each gap is entry 7 minus one. For example, width 200, entry 7 = 4 and 7 columns give
        // (200 - 6*3)/7 = 26; gridWidth is then 7*26 + 18 = 200.
        highlightWidth = cellWidth = (bottomLimit[0] - (animStep - 1) * (bottomLimit[7] - 1)) / animStep;
        gridWidth = animStep * cellWidth + (animStep - 1) * (bottomLimit[7] - 1);
        gridRowHeight = bottomLimit[3];
        // Every even entry is overwritten with gridWidth, so the header and body gradients below
        // and the width sum all use the rounded grid width.
        for (int i = 0; i < Device.pairsL.length; i++) {
            if (i % 2 == 0) {
                bottomLimit[i] = gridWidth;
            }
        }
        // The overflow past the 176-pixel screen, margins included, is spread over the column
        // moves. With gridWidth 200 and contentX 17: (200 + 34 - 176)/6 = 9. columnCount must stay
        // above 1 here.
        columnWidth2 = gridScrollStep = (gridWidth + (originX << 1) - 176) / (animStep - 1);
        // The cell highlight fades out across one cell width, while the header and body fade in
        // across the whole grid.
        cellGradient = createGradient(highlightWidth, bottomLimit[9], 11927553, 1);
        gridHeaderGradient = createGradient(bottomLimit[0], bottomLimit[1], 10788499, 0);
        gridBodyGradient = createGradient(bottomLimit[2], bottomLimit[3], 11088421, 0);
        width = 0;
        height = 0;
        for (int i = 0; i < bottomLimit.length; i++) {
            if (i % 2 == 0) {
                width += bottomLimit[i];
            } else {
                height += bottomLimit[i];
            }
        }
    }

    /**
     * Scales the text layout and builds its header and body fades. For modes 15, 4 and 22 it also
     * wraps that mode's text into textLines and measures textHeight.
     */
    private static void initTextScreen() {
        infoSizes = new int[Device.pairsN.length];
        for (int i = 0; i < Device.pairsN.length; i++) {
            if (i % 2 != 0) {
                infoSizes[i] = Device.pairsN[i] * 206 / 320;
            } else {
                infoSizes[i] = Device.pairsN[i] * 176 / 240;
            }
        }
        textHeaderGradient = createGradient(infoSizes[0], infoSizes[1], 10788499, 0);
        textBodyGradient = createGradient(infoSizes[2], infoSizes[3], 11088421, 1);
        // gridSizes[15] is 1, so the text screen has a single column.
        animStep = gridSizes[15];
        originX = 22;
        originY = 38;
        targetX = originX;
        anchorY = originY;
        width = 0;
        height = 0;
        for (int i = 0; i < infoSizes.length; i++) {
            if (i % 2 == 0) {
                width += infoSizes[i];
            } else {
                height += infoSizes[i];
            }
        }
        pageIndex = 0;
        // The wrap width is layout entry 6 minus 20 pixels of margin. Any other mode leaves
        // textLines and textHeight as they were before.
        if (mode == 15) {
            contentSize = FontMgr.wrappedHeightById(2, 84, infoSizes[6] - 20);
            listLines = Engine.wrapText(Engine.strings[84], infoSizes[6] - 20, 2);
            return;
        }
        if (mode == 4) {
            // Inserts the MIDlet-Version application property into text 86.
            String s = Engine.formatText(86, Engine.getAppProperty2("MIDlet-Version"));
            contentSize = FontMgr.wrappedHeight(2, s, infoSizes[6] - 20);
            listLines = Engine.wrapText(s, infoSizes[6] - 20, 2);
            return;
        }
        if (mode == 22) {
            String s = Engine.formatText(129, Engine.getAppProperty2("ms-upSellUrl"));
            contentSize = FontMgr.wrappedHeight(2, s, infoSizes[6] - 20);
            listLines = Engine.wrapText(s, infoSizes[6] - 20, 2);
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
            backImageState = 4;
        }
        if (iconImage == null) {
            iconImage = new DeviceImage(65577);
        }
        bonusIds = new int[Device.pairsO.length];
        for (int i = 0; i < Device.pairsO.length; i++) {
            if (i % 2 != 0) {
                bonusIds[i] = Device.pairsO[i] * 206 / 320;
            } else {
                bonusIds[i] = Device.pairsO[i] * 176 / 240;
            }
        }
        // The icon screen sets columnCount to 0, so the grid's scroll-step formula cannot be
        // reused with this value.
        animStep = 0;
        originX = 13;
        originY = 39;
        targetX = originX;
        anchorY = originY;
        width = 0;
        height = 0;
        for (int i = 0; i < bonusIds.length; i++) {
            if (i % 2 == 0) {
                width += bonusIds[i];
            } else {
                height += bonusIds[i];
            }
        }
    }

    /**
     * Scales the popup layout, builds the popup header fade and places the popup at (22, 57).
     */
    private static void initPopupScreen() {
        panelLayout = new int[Device.pairsS.length];
        for (int i = 0; i < Device.pairsS.length; i++) {
            if (i % 2 != 0) {
                panelLayout[i] = Device.pairsS[i] * 206 / 320;
            } else {
                panelLayout[i] = Device.pairsS[i] * 176 / 240;
            }
        }
        popupGradient = createGradient(panelLayout[0], panelLayout[1], 10788499, 0);
        lastViewX = 22;
        colIndex = 57;
        targetX = 22;
        anchorY = 57;
        width = 0;
        height = 0;
        for (int i = 0; i < panelLayout.length; i++) {
            if (i % 2 == 0) {
                width += panelLayout[i];
            } else {
                height += panelLayout[i];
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
                arrowUpImage.draw(graphics, x + arrowUpImage.regionWidth * i, y);
            } else if (type == 1) {
                arrowDownImage.draw(graphics, x + arrowDownImage.regionWidth * i, y);
            }
        }
    }

    private static boolean isDeviceFlagSet(int index) {
        int unused = 0;
        boolean flag;
        return flag = Device.carLocked[index];
    }

    public static boolean getDeviceFlagB(int index) {
        int unused = 0;
        boolean flag;
        return flag = Device.levelLocked[index];
    }

    public static void clearDeviceFlag(int index, boolean value) {
        Device.carLocked[index] = false;
    }

    /**
     * Lowers GameWorld.flaggedCount by one on each call, clamped so it never goes below zero.
     */
    public static void clearDeviceFlagB(int index, boolean value) {
        Device.levelLocked[index] = false;
        GameWorld.statusCode = --GameWorld.statusCode < 0 ? 0 : GameWorld.statusCode;
    }

    public static void setDeviceFlagC(int index, boolean value) {
        Device.levelOpened[index] = value;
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
                        if (getDeviceFlagB(Device.paths[Device.paths.length - 1][0])) {
                            if (!Demo.isDemoMode()) {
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
                if ((hoverIndex & 1) != 0 && slideScroll == 206 - Engine.getSoftKeyHeight() - slideHeight && (slideTextX -= 3) < -FontMgr.stringWidthById(1, menuOrder[panelOffset])) {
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
        if (panelFlags != 0) {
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
            if ((panelFlags & 1) != 0) {
                listTopY = listTopY - listHeight / 4 < 206 - bottomInset - listHeight ? 206 - bottomInset - listHeight : listTopY - listHeight / 4;
            } else if ((panelFlags & 2) != 0 && (listTopY = listTopY + listHeight / 4 > 206 - bottomInset ? 206 - bottomInset : listTopY + listHeight / 4) == 206 - bottomInset) {
                panelFlags = 0;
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
            // The highlight sits on row confirmChoice (0 or 1), each row baseStep pixels tall,
            // starting two line heights below the panel top.
            graphics.fillRect(gapSize + FontMgr.lineHeight[1] - 2, listTopY + (FontMgr.lineHeight[1] << 1) + baseStep * confirmChoice, 44, baseStep);
            FontMgr.drawStringById(1, graphics, 109, gapSize + FontMgr.lineHeight[1], listTopY + (FontMgr.lineHeight[1] << 1), 20);
            FontMgr.drawStringById(1, graphics, 110, gapSize + FontMgr.lineHeight[1], listTopY + (FontMgr.lineHeight[1] << 1) + baseStep, 20);
        }
    }

    /**
     * With bit 1 set, places the panel just below the visible area so that drawConfirmPanel raises
     * it, and preselects the second option.
     */
    private static void showConfirmPanel(int panelFlags, int listIndex) {
        Menu.panelFlags = panelFlags;
        Menu.listIndex = listIndex;
        if ((Menu.panelFlags & 1) != 0) {
            if (screen != 200 && screen != 300) {
                if (screen == 0) {
                    listTopY = 206 - Engine.getSoftKeyHeight();
                }
            } else {
                listTopY = 186;
            }
            confirmChoice = 1;
        }
    }

    /**
     * Sets listIndex to -1, so showConfirmPanel must supply a valid index before the panel is
     * drawn again.
     */
    private static void resetConfirmPanel() {
        panelFlags = 0;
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
        logoImage = null;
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
        loadImages();
        Engine.instance.startGame();
    }

    /**
     * ORs the given bits into each image and state field, leaving any bits already set in place.
     */
    private static void orDirtyFlags(int flags) {
        titleImageState |= flags;
        backImageState |= flags;
        hintState2 |= flags;
        arrowUpState |= flags;
        arrowDownState |= flags;
        hoverImageState |= flags;
        ikkFlag1State |= flags;
        cipherImagesState |= flags;
        titlesImagesState |= flags;
        buttonImagesState |= flags;
        tumbsImagesState |= flags;
        headerImageState |= flags;
        menuTitlesImageState |= flags;
        bonusFrameImageState |= flags;
    }
}
