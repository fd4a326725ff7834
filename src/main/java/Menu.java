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
	private static int screen = 0;
	private static int activeCommand = 0;
	private static DeviceImage titleImage;
	private static DeviceImage backImage;
	private static int titleImageState;
	private static int backImageState;
	private static int[] titleIds;
	private static int[] itemLabelIds;
	private static int selectedItem;
	private static int topItem;
	private static int itemCount;
	private static int previousScreen;
	private static boolean itemChanged;
	private static int listHeight;
	/**
	 * Both this array and itemStates get 20 entries in initMenu, so at most 20 item slots can be
	 * addressed through them.
	 */
	private static int[] itemOffsets;
	private static int[] itemStates;
	private static int cursorX;
	private static int cursorY;
	private static DeviceImage hoverImage;
	private static DeviceImage ikkFlag1Image;
	private static int hoverImageState;
	private static int ikkFlag1State;
	private static DeviceImage arrowUpImage;
	private static DeviceImage arrowDownImage;
	private static int arrowTimer;
	private static int arrowUpState;
	private static int arrowDownState;
	private static DeviceImage[] barImages;
	private static DeviceImage[] cipherImages;
	private static DeviceImage[] titlesImages;
	private static DeviceImage[] buttonImages;
	private static DeviceImage[] tumbsImages;
	private static int barImagesState;
	private static int cipherImagesState;
	private static int titlesImagesState;
	private static int buttonImagesState;
	private static int tumbsImagesState;
	private static int layoutMode;
	public static boolean isOpen;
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
	static int[] highlightPixels;
	private static int[] shadowPixels;
	/**
	 * Flat array with four ints per particle: x, y, horizontal step and vertical step, filled in
	 * initMenu.
	 */
	private static int[] particles;
	private static int dragState;
	private static int origX;
	private static int origY;
	private static int moveX;
	private static int moveY;
	private static int scrollTimer;
	private static int velocityX;
	private static int velocityY;
	private static boolean dragging;
	private static int[] popupItems;
	private static int popupX;
	private static int popupY;
	private static int[] popupData;
	private static int popupWidth;
	private static int popupHeight;
	private static DeviceImage headerImage;
	private static DeviceImage menuTitlesImage;
	private static DeviceImage bonusFrameImage;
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
	static final int LEVEL_ITEM_COUNT;
	private static int selectedLevel;
	static int currentLevel;
	static int currentMode;
	private static int lastLevel;
	private static int[] unlockedLevels;
	private static int animFrame;
	private static int animTimer;
	private static int animTarget;
	private static int animStep;
	private static int animLength;
	private static int[] optionIds;
	private static int[] optionValues;
	private static int optionCount;
	private static int[] optionStates;
	private static int optionIndex;
	private static int optionScroll;
	private static int optionTimer;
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
	private static int panelHeight;
	private static int rowHeight;
	private static int rowSpacing;
	private static int panelX;
	private static int panelY;
	private static int panelScroll;
	private static int panelRow;
	private static int panelSplit;
	private static int panelOffset;
	private static int[] infoTextIds;
	private static int infoHeight;
	private static int infoWidth;
	private static int infoLines;
	private static int infoX;
	private static int infoY;
	private static int[] confirmIds;
	private static int confirmRowHeight;

	static {
		(new int[1])[0] = 0;
		titleImageState = 0;
		backImageState = 0;
		titleIds = new int[]{36, 37, 38, 39, 40, 42, 48, 49, 50, 54, 56, 55, 4, 13, -1, 41, -1, -1, 112, 65, 67, 66, 128};
		itemLabelIds = new int[]{1, 2, 3, 15, 4, 22, 5};
		selectedItem = 0;
		topItem = 0;
		listHeight = 0;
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
		layoutMode = 1;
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
		panelHeight = 206 - Engine.getBarHeight();
		// Both start equal to the font height plus 3, so a 12-pixel font gives 15 for each.
		rowSpacing = rowHeight = FontMgr.heights[1] + 3;
		panelX = 0;
		panelY = 0;
		panelScroll = 0;
		panelRow = 0;
		panelSplit = 80;
		panelOffset = 0;
		infoTextIds = new int[]{43, 74, -1, 60, 44, 62, 91, 75, 83};
		// (h << 2) + h is 5h, one font line for each of the infoLines = 5 rows; a 12-pixel font
		// gives 60.
		infoHeight = (FontMgr.heights[1] << 2) + FontMgr.heights[1];
		infoWidth = 186;
		infoLines = 5;
		infoX = 0;
		infoY = 0;
		confirmIds = new int[]{3, 100, 101, 82};
		confirmRowHeight = FontMgr.heights[1] + 2;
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
			headerImage = new DeviceImage(65570);
			headerImageState = 4;
		} else if( needsUnload(headerImageState) ){
			headerImage = null;
			headerImageState = 0;	
			Engine.collectGarbage();
		}
			
		if( needsLoad(menuTitlesImageState) ){
			menuTitlesImage = new DeviceImage(65571);
			menuTitlesImageState = 4;
		} else if( needsUnload(menuTitlesImageState) ){
			menuTitlesImage = null;
			menuTitlesImageState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(bonusFrameImageState) ){
			bonusFrameImage = new DeviceImage(65572);
			bonusFrameImageState = 4;
		} else if( needsUnload(bonusFrameImageState) ){
			bonusFrameImage = null;
			bonusFrameImageState = 0;	
			Engine.collectGarbage();
		}
			
		if( needsLoad(barImagesState) ){
			// Sheet images go through ResourceMaster.getResourceById and are kept only as the
			// array split returns. Each sheet passes its own count to split: 6, 8, 6, 10 and 6.
			barImages = new DeviceImage(ResourceMaster.getResourceById(65569)).split(6);
			barImagesState = 4;
		} else if( needsUnload(barImagesState) ){
			barImages = null;
			barImagesState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(cipherImagesState) ){
			cipherImages = new DeviceImage(ResourceMaster.getResourceById(65564)).split(8);
			cipherImagesState = 4;
		} else if( needsUnload(cipherImagesState) ){
			cipherImages = null;
			cipherImagesState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(titlesImagesState) ){
			titlesImages = new DeviceImage(ResourceMaster.getResourceById(65576)).split(6);
			titlesImagesState = 4;
		} else if( needsUnload(titlesImagesState) ){
			titlesImages = null;
			titlesImagesState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(buttonImagesState) ){
			buttonImages = new DeviceImage(ResourceMaster.getResourceById(65575)).split(10);
			buttonImagesState = 4;
		} else if( needsUnload(buttonImagesState) ){
			buttonImages = null;
			buttonImagesState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(tumbsImagesState) ){
			tumbsImages = new DeviceImage(ResourceMaster.getResourceById(65565)).split(6);
			tumbsImagesState = 4;
		} else if( needsUnload(tumbsImagesState) ){
			tumbsImages = null;
			tumbsImagesState = 0;	
			Engine.collectGarbage();
		}
		
		if( needsLoad(hoverImageState) ){
			hoverImage = new DeviceImage(65566);
			hoverImageState = 4;
		} else if( needsUnload(hoverImageState) ){
			hoverImage = null;
			hoverImageState = 0;
			Engine.collectGarbage();
		}
		
		if( needsLoad(ikkFlag1State) ){
			ikkFlag1Image = new DeviceImage(65574);
			ikkFlag1State = 4;
		} else if( needsUnload(ikkFlag1State) ){
			ikkFlag1Image = null;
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
		setScreen(1);
		
		upSellMode = Engine.getAppIntProperty("ms-upSell");
		// Up-sell turns off when ms-upSellUrl is missing or empty, or when the mode is 0; any
		// other mode with a non-empty URL leaves it on.
		if( Engine.getAppProperty2("ms-upSellUrl") == null || Engine.getAppProperty2("ms-upSellUrl").equals("")
			|| upSellMode == 0 ){
			upSellEnabled = false;
		}
		
		particles = new int[24];
		
		for( int i = 0; i < 6; i++ ){
			// Particle i uses slots 4i to 4i+3; for example, i = 2 uses 8 to 11. x is bounded by
			// 176 and y by 206, the panel width and the height used for panelHeight. The
			// horizontal step is 1 plus a random value, so it stays positive, and the vertical
			// step is its negative counterpart.
			particles[i << 2] = Engine.randomNonNegative(176);
			particles[(i << 2) + 1] = Engine.randomNonNegative(206);
			particles[(i << 2) + 2] = 1 + Engine.randomNonNegative(3);
			particles[(i << 2) + 3] = -1 - Engine.randomNonNegative(3);
		}
		
		particlesActive = false;
		
		// One entry per item slot; each array is allocated before its reset call runs.
		itemOffsets = new int[20];
		resetItemOffsets();
		itemStates = new int[20];
		resetItemStates();
		loadImages();
		prepareTexts();
		
		// Uses whatever highlightWidth holds after the calls above; highlightHeight is 37 from
		// class initialization.
		highlightPixels = createFilledPixels(highlightWidth, highlightHeight, 11927553, 1);
		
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
		if( moveX != origX ) offsetX = moveX - origX;
		if( moveY != origY ) offsetY = moveY - origY;
		
		moveX = origX + scrollBackX + offsetX;
		velocityX = scrollBackX / dragDivisorX;
		// Example: origX 0, moveX 10, scrollBackX 15 and listHeight 0 make moveX 25. The velocity
		// is first 15/5 = 3, and since 25 > 20 it becomes 25/5 = 5.
		if( Math.abs(moveX - origX) > listHeight + 20 ) velocityX = (moveX - origX) / dragDivisorX;
		
		moveY = origY + scrollBackY + offsetY;
		velocityY = scrollBackY / dragDivisorY;
		// The y axis is tested against the same listHeight + 20 limit as x, but divides by
		// dragDivisorY.
		if( Math.abs(moveY - origY) > listHeight + 20 ) velocityY = (moveY - origY) / dragDivisorY;
	}
	
}
