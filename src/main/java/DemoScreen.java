/*
 * Runs the demo-version screen. initDemo reads the demo mode and URL from settings, picks the
 * option text ids and loads an optional image. openDemoMenu jumps straight to an after-race page
 * with the URL text already wrapped. All state is static, so update and drawMenu share menuState,
 * selectedOption and scrollOffset from frame to frame. update moves between the warning, question
 * and after-race pages on key presses, and drawMenu lays out the current page for a 176 by 220
 * screen.
 */
import javax.microedition.lcdui.Graphics;

public class DemoScreen {
	
	// constants
	// menu states
	private static final int _MENU_STATE__WARNING = 1;
	private static final int _MENU_STATE__QUESTION = 2;
	private static final int _MENU_STATE__AFTER_RACE = 3;
	private static final int _MENU_STATE__AFTER_RACE_AFTER_LIFE = 4;
	// demo modes
	private static final int _DEMO_MODE__FULL = 2;
	private static final int _DEMO_MODE__EVALUATION = 1;

	// variables
	private static int menuState;
	private static String demoUrl;
	private static Bitmap demoImage;
	private static int demoMode; // 0:normal, 1:evaluation, 2: full
	/**
	 * Text ids of the options on the warning page; selectedOption indexes into it and wraps around
	 * its length.
	 */
	private static int[] demoOptions;
	private static int selectedOption;
	/**
	 * Vertical offset in pixels of the scrolling URL text inside its clipped panel; 220 is clamped
	 * to the panel height on the next clipped draw.
	 */
	private static int scrollOffset=220;
	private static String[] wrappedText;

	// initDemo
	public static void initDemo(int game) {
		// Every call starts on the warning page. The URL is read only while it is still null, so a
		// URL found once is kept for later calls. Without a URL the mode is forced to 0, so
		// isDemoMode reports false.
		menuState=_MENU_STATE__WARNING;
		demoMode=Chrome.getIntSetting("ms-demoMode");
		if(demoUrl==null) demoUrl=Chrome.getStringSetting("ms-demoUrl");
		if(demoUrl==null) demoMode=0; // if there is no Url, no demo
		if(demoMode==_DEMO_MODE__FULL) {
			demoOptions=new int[] { 132,133,136 };
		} else if(demoMode==_DEMO_MODE__EVALUATION) {
			demoOptions=new int[] { 133,136 };
		}
		// The image loads only in a demo mode. A load failure is swallowed and leaves demoImage as
		// it was; the draw code treats null as no image.
		if(demoMode!=0) try {
			demoImage=new Bitmap(ResourceLoader.loadFile("demo.png"));	
		} catch(Exception e) {}
	}
	
	// openDemoMenu
	public static void openDemoMenu(boolean afterRace) {
		// afterRace true selects AFTER_RACE_AFTER_LIFE, whose back key returns to the warning page
		// instead of leaving the screen. The text is wrapped once here at 176 pixels, so drawMenu
		// can scroll it without wrapping it again.
		Chrome.menuTimer=30;
		menuState=afterRace ? _MENU_STATE__AFTER_RACE_AFTER_LIFE : _MENU_STATE__AFTER_RACE;
		scrollOffset=220;
		if(wrappedText!=null) wrappedText=null;
		wrappedText=Chrome.wrapText(Chrome.texts[140]+"\n\n"+demoUrl,176,2);
	}
	
	// drawHeader
	public static void drawHeader(Graphics graphics) {
		TextRenderer.drawText(0,graphics,131,DataTables.centerX,DataTables.headerY,17);
	}

	// isDemoMode
	public static boolean isDemoMode() { return demoMode!=0; }
	
	// update
	public static void update() {
		// Keys 16 and 64 confirm, 1 and 2 move the highlight with wraparound, and 128 goes back.
		// For example, with three options, moving up from 0 gives (0+3-1)%3=2.
		if(menuState==_MENU_STATE__WARNING) {
			if(Chrome.keyPressed(16)||Chrome.keyPressed(64)) {
				// In full mode the three options map to store-and-leave, the question page and the
				// after-race page. In other modes the two options map to the question page and the
				// after-race page. The later else pairs with the outer demoMode test.
				if(demoMode==_DEMO_MODE__FULL) if(selectedOption==0) {
					// Storage errors are ignored so the screen still closes.
					try { DataTables.storeDemo(0,demoUrl); } catch(Exception e) {}
					Chrome.goBack(); return;
				} else if(selectedOption==1) menuState=_MENU_STATE__QUESTION;
				else { menuState=_MENU_STATE__AFTER_RACE; scrollOffset=220; }
				else if(selectedOption==0) menuState=_MENU_STATE__QUESTION;
				else { menuState=_MENU_STATE__AFTER_RACE; scrollOffset=220; }
			} else if(Chrome.keyPressed(1)) selectedOption=(selectedOption+demoOptions.length-1)%demoOptions.length;
			else if(Chrome.keyPressed(2)) selectedOption=(selectedOption+1)%demoOptions.length; 
		} else if(menuState==_MENU_STATE__QUESTION) {
			if(Chrome.keyPressed(16)||Chrome.keyPressed(64)) Chrome.nextScreen();
			else if(Chrome.keyPressed(128)) menuState=_MENU_STATE__WARNING;
		} else if(menuState==_MENU_STATE__AFTER_RACE||menuState==_MENU_STATE__AFTER_RACE_AFTER_LIFE) { // AFTER_RACE
			// Only full mode uses key 64 to store the URL and leave; in other modes 64 acts as the
			// back key. AFTER_RACE_AFTER_LIFE returns to the warning page, and plain AFTER_RACE
			// leaves through Chrome.goBack.
			if(demoMode==_DEMO_MODE__FULL) {
				if(Chrome.keyPressed(64)) { try { DataTables.storeDemo(0,demoUrl); } catch(Exception e) {} Chrome.goBack(); return; }
				else if(Chrome.keyPressed(128)) { if(menuState==_MENU_STATE__AFTER_RACE_AFTER_LIFE) menuState=_MENU_STATE__WARNING; else Chrome.goBack(); }
			} else if(Chrome.keyPressed(64)) { if(menuState==_MENU_STATE__AFTER_RACE_AFTER_LIFE) menuState=_MENU_STATE__WARNING; else Chrome.goBack(); }
		}
	}
	
	// drawMenu
	public static void drawMenu(Graphics graphics) {
		Chrome.clearScreen(graphics,12171444);
		int menuTop=0;
		if(menuState==_MENU_STATE__WARNING) {
			int marginTop=TextRenderer.metrics[2]<<1;
			int extraTop=0;
			// Adds the title band, the heading, the optional image (its width is used as its
			// height, plus a quarter for spacing), two lines per option plus one, and the bottom
			// frame.
			int contentHeight=4+TextRenderer.metrics[0]+6 + (demoImage!=null ? (demoImage.width>>2)+demoImage.width : 2) + TextRenderer.metrics[2]*((demoOptions.length<<1)+1) + Chrome.frames[0].width;
			if(contentHeight+marginTop>220) marginTop=220-contentHeight;
			// Shift binds more loosely than minus, so this halves the free space. For example,
			// content 180 and margin 24 leave 16, which gives menuTop 8+2=10.
			menuTop=(220-(contentHeight+marginTop)>>1)+2;
			int topY=menuTop;
			topY+=TextRenderer.metrics[0]+2;
			graphics.setColor(11674145);
			graphics.fillRect(0,topY-2,176,TextRenderer.metrics[2]+2);
			TextRenderer.drawText(2,graphics,131,DataTables.centerX,topY,17);
			topY+=demoImage!=null ? TextRenderer.metrics[2]+(demoImage.width>>3) : TextRenderer.metrics[2];
			if(demoImage!=null) {
				demoImage.draw(graphics,DataTables.centerX,topY,17);
				topY+=demoImage.width+(demoImage.width>>3);
			}
			graphics.setColor(8289659);
			graphics.fillRect(0,topY,176,marginTop+(TextRenderer.metrics[2]<<1)*demoOptions.length);
			graphics.setColor(11674145);
			graphics.fillRect(0,topY+marginTop+(TextRenderer.metrics[2]<<1)*demoOptions.length,176,4);
			// The first option sits half of the margin plus a line below the panel top, and each
			// later option is two lines further down.
			int optionY=topY+(marginTop+TextRenderer.metrics[2]>>1);
			graphics.setColor(4868682/*COLOR_DARK_GRAY*/);
			// The highlight bar is two lines tall and starts half a line above the selected
			// option's text.
			graphics.fillRect(0,optionY+TextRenderer.metrics[2]*2*selectedOption-(TextRenderer.metrics[2]>>1),176,TextRenderer.metrics[2]<<1);
			for(int i=0;i<demoOptions.length;i++) TextRenderer.drawText(2,graphics,demoOptions[i],DataTables.centerX,optionY+i*(TextRenderer.metrics[2]*2),17);
			Chrome.drawChrome(graphics,2);
		} else if(menuState==_MENU_STATE__QUESTION) {
			int marginTop=TextRenderer.metrics[2]<<2;
			int extraTop=0;
			// Uses the same layout as the warning page, but the body is text 139 measured at 176
			// pixels wide instead of the option list.
			int contentHeight=4+TextRenderer.metrics[0]+6 + (demoImage!=null ? (demoImage.width>>2)+demoImage.width : 2) + TextRenderer.metrics[2] + TextRenderer.measure(2,139,176) + Chrome.frames[0].width;
			if(contentHeight+marginTop>220) marginTop=220-contentHeight;
			menuTop=(220-(contentHeight+marginTop)>>1)+2;
			int topY=menuTop;
			topY+=TextRenderer.metrics[0]+2;
			graphics.setColor(11674145);
			graphics.fillRect(0,topY-2,176,TextRenderer.metrics[2]+2);
			TextRenderer.drawText(2,graphics,131,DataTables.centerX,topY,17);
			topY+=demoImage!=null ? TextRenderer.metrics[2]+(demoImage.width>>3) : TextRenderer.metrics[2];
			if(demoImage!=null) {
				demoImage.draw(graphics,DataTables.centerX,topY,17);
				topY+=demoImage.width+(demoImage.width>>3);
			}
			graphics.setColor(8289659);
			graphics.fillRect(0,topY,176,marginTop+TextRenderer.measure(2,139,176));
			graphics.setColor(11674145);
			graphics.fillRect(0,topY+marginTop+TextRenderer.measure(2,139,176),176,4);
			int optionY=topY+(TextRenderer.metrics[2]<<1);
			TextRenderer.drawText(2,graphics,139,DataTables.centerX,optionY,176,17);
			Chrome.drawChrome(graphics,3);
		} else if(menuState==_MENU_STATE__AFTER_RACE||menuState==_MENU_STATE__AFTER_RACE_AFTER_LIFE) {
			int textHeight;
			// Full mode measures text 134. Other modes use the line count of the wrapped URL text,
			// and wrap it here if openDemoMenu has not.
			if(demoMode==_DEMO_MODE__FULL) textHeight=TextRenderer.measure(2,134,176);
			else { if(wrappedText==null) wrappedText=Chrome.wrapText(Chrome.texts[140]+"\n\n"+demoUrl,176,2); textHeight=TextRenderer.metrics[2]*wrappedText.length; }
			int marginTop=TextRenderer.metrics[2]<<1;
			int contentHeight=4+TextRenderer.metrics[0]+6 + (demoImage!=null ? (demoImage.width>>2)+demoImage.width : 2) + (TextRenderer.metrics[2]<<1) + textHeight;
			if(contentHeight+marginTop>220) marginTop=220-contentHeight;
			boolean isClipping=false;
			// A negative margin means the content is taller than the screen, so the page is pinned
			// near the top and the URL text scrolls.
			if(marginTop<0) { isClipping=true; marginTop=0; }
			menuTop=(220-(contentHeight+marginTop)>>1)+2;
			if(isClipping) menuTop=2;
			int topY=menuTop;
			topY+=TextRenderer.metrics[0]+2;
			graphics.setColor(11674145);
			graphics.fillRect(0,topY-2,176,TextRenderer.metrics[2]+2);
			TextRenderer.drawText(2,graphics,135,DataTables.centerX,topY,17);
			topY+=demoImage!=null ? TextRenderer.metrics[2]+(demoImage.width>>3) : TextRenderer.metrics[2];
			if(demoImage!=null) {
				demoImage.draw(graphics,DataTables.centerX,topY,17);
				topY+=demoImage.width+(demoImage.width>>3);
			}
			graphics.setColor(8289659);
			if(isClipping) {
				// The clipped panel stops above a 4-pixel bar, a 2-pixel gap and one text line
				// kept free for the soft keys.
				graphics.fillRect(0,topY,176,220-topY-4-2-TextRenderer.metrics[2]);
			} else {
				graphics.fillRect(0,topY,176,marginTop+textHeight);
			}
			graphics.setColor(11674145);
			graphics.fillRect(0,topY+(isClipping ? 220-topY-4-2-TextRenderer.metrics[2] : marginTop+textHeight),176,4);
			int optionY=topY+(marginTop>>1);
			// Soft-key label id: 138 on the after-life page, 42 otherwise.
			int softText=menuState==_MENU_STATE__AFTER_RACE_AFTER_LIFE ? 138 : 42;
			if(demoMode==_DEMO_MODE__FULL) {
				TextRenderer.drawText(2,graphics,134,DataTables.centerX,optionY,176,17);
				// Anchors 36 and 40 are Graphics BOTTOM|LEFT and BOTTOM|RIGHT at the screen
				// bottom; Chrome.mirrored swaps which side gets which label.
				TextRenderer.drawText(2,graphics,Chrome.mirrored ? softText : 137,1,220,36);
				TextRenderer.drawText(2,graphics,Chrome.mirrored ? 137 : softText,175,220,40);
			} else {
				if(!isClipping)	TextRenderer.drawText(2,graphics,Chrome.texts[140]+"\n\n"+demoUrl,DataTables.centerX,optionY,176,17);
				else {
					graphics.setClip(0,optionY,176,optionY+(220-topY-4-2-TextRenderer.metrics[2])-optionY);
					if(wrappedText==null) wrappedText=Chrome.wrapText(Chrome.texts[140]+"\n\n"+demoUrl,176,2);
					// optionY cancels out, so this clamps the offset to the panel height.
					if(scrollOffset>optionY+(220-topY-4-2-TextRenderer.metrics[2])-optionY) scrollOffset=optionY+(220-topY-4-2-TextRenderer.metrics[2])-optionY;
					// Moves the text up one pixel per frame and restarts it at the panel bottom
					// once it has fully left the top. With a 100-pixel panel and five 12-pixel
					// lines, the offset runs from 99 down to -60, and the frame that reaches -61
					// draws it at 100.
					scrollOffset=--scrollOffset<-(TextRenderer.metrics[2]*wrappedText.length) ? 220-topY-4-2-TextRenderer.metrics[2] : scrollOffset;
					TextRenderer.drawText(2,graphics,wrappedText,DataTables.centerX,optionY+scrollOffset,17);
					// Restores the full-screen clip before the header is drawn.
					graphics.setClip(0,0,176,220);
				}
				TextRenderer.drawText(2,graphics,softText,Chrome.mirrored ? 175 : 1,220,Chrome.mirrored ? 40 : 36);
			}
		}
		graphics.setColor(8289659);
		// The title band is drawn last on every page, so it covers whatever lies at menuTop.
		graphics.fillRect(0,menuTop-1,176,TextRenderer.metrics[0]+2);
		TextRenderer.drawText(0,graphics,1,DataTables.centerX,menuTop,17);		
	}
	
}
