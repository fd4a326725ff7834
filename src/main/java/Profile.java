/*
 * Drives the demo and upsell screens: a short menu, a confirmation page and a scrolling
 * information page, all kept in static fields. init must run first. It reads the ms-demoMode and
 * ms-demoUrl app properties, picks the menu's text ids and optionally loads demo.png. After that,
 * update is called each frame to consume key bits from GameUtil and move between states, and
 * render lays out the current state within a 128 by 116 area. The information page either opens
 * the demo URL through FontRegistry.handleString, returns to the menu, or stops the application.
 */
import javax.microedition.lcdui.Graphics;

public final class Profile
{
	/**
	 * 1 is the menu, 2 is the confirmation page showing text 139, and 3 and 4 are the information
	 * page. Leaving from state 4 returns to the menu; leaving from state 3 stops the application.
	 */
	private static int state;
	
	/**
	 * Read only while still null, so later init calls keep the first URL. When no URL is found,
	 * demoMode is forced to 0.
	 */
	private static String demoUrl;
	private static int demoMode;
	
	/**
	 * Remains null if demo.png cannot be loaded, and render then falls back to layouts without the
	 * picture.
	 */
	private static SpriteFrame demoImage;
	
	/**
	 * Text ids of the menu entries. cursor is an index into it and is kept in range by modulo
	 * arithmetic in update.
	 */
	private static int []menuIds;
	private static int cursor;
	
	//Terms Text scroll offset
	private static int scrollOffset = 116;
	/**
	 * Cached result of GameUtil.wrapText for the information text, rebuilt whenever it is null.
	 * Only the scrolling full-screen layout uses it to draw.
	 */
	private static String []wrappedText;
	
	public static void init(int aLanguage)
	{
		state = 1;
		if(1 == 1)
		{
			demoMode = GameUtil.getIntProperty("ms-demoMode");
			if(demoUrl == null)
				demoUrl =  GameUtil.getAppProperty2("ms-demoUrl");
			if(demoUrl == null)
				demoMode = 0;
			
			// Mode 2 adds a leading entry whose confirm action opens the demo URL, which shifts
			// the meaning of every cursor position by one compared with mode 1.
			if(demoMode == 2)
				menuIds = new int[] {132, 133, 136};
			else if(demoMode == 1)
				menuIds = new int[] {133, 136};
			
			if(demoMode != 0)
			{
				try
				{
					// Load failures are swallowed, leaving demoImage null.
					demoImage = new SpriteFrame(ResourceLoader.loadFileBytes("demo.png"));
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Switches GameUtil into mode 30 and shows the information page. beginPlay picks state 4,
	 * which returns to the menu; otherwise state 3, which stops the app. The scroll restarts at
	 * 116 and the text is wrapped again at width 128.
	 */
	public static void reset(boolean beginPlay)
	{
		GameUtil.gameMode = 30;
		state = beginPlay ? 4 : 3;
		
		//Reset Text
		scrollOffset = 116;
		if(wrappedText != null)
			wrappedText = null;
		
		wrappedText = GameUtil.wrapText(GameUtil.texts[140] + "\n\n" + demoUrl, 128, 1);
		//end Text
	}
	
	public static void drawTitle(Graphics mGraphics)
	{
		BitmapFont.drawStringById(2, mGraphics, 131, FontRegistry.centerX, FontRegistry.centerY, 17);
	}
	
	public static boolean isDemo() 
	{
		return demoMode != 0 ? true : false;
	}
	
	/**
	 * Uses the key bits from FontRegistry.mapKey: 16 is key 5 or FIRE, 1 and 2 are up and down,
	 * and 64 and 128 are the two soft keys. Each branch returns right after acting, so at most one
	 * key is handled per call.
	 */
	public static void update()
	{
		if(state == 1)
		{
			if(GameUtil.consumePressed(16)||GameUtil.consumePressed(64))
			{
				// In mode 2, cursor 0 opens the URL, 1 goes to confirmation and 2 goes to the
				// information page. In mode 1, cursor 0 goes to confirmation and 1 to the
				// information page.
				if(demoMode == 2)
				{
					if(cursor == 0)
					{
						try
						{
							FontRegistry.handleString(0, demoUrl);
						}
						catch(Exception e)
						{
						}
						// The application stops even when the platform request throws.
						GameUtil.stop();
						return;
					}
					else if(cursor == 1)
					{
						state = 2;
						return;
					}
					state = 3;
					scrollOffset = 116;
					return;
				}
				if(cursor == 0)
				{
					state = 2;
					return;
				}
				state = 3;
				scrollOffset = 116;
				return;
			}
			else if(GameUtil.consumePressed(1))
			{
				// Adding length - 1 before the modulo steps back one place without going negative.
				// With three entries, cursor 0 becomes 2.
				cursor += menuIds.length - 1;
				cursor %= menuIds.length;
				return;
			}
			else if(GameUtil.consumePressed(2))
			{
				cursor++;
				cursor %= menuIds.length;
				return;
			}
		}
		else if(state == 2)
		{
			if(GameUtil.consumePressed(16)||GameUtil.consumePressed(64))
			{
				// Confirming on page 2 resets the game; soft key 128 goes back to the menu.
				GameUtil.resetGame();
				return;
			}
			if(GameUtil.consumePressed(128))
			{
				state = 1;
				return;
			}
		}
		else  if(state == 3 || state == 4)
		{
			if(demoMode == 2)
			{
				if(GameUtil.consumePressed(64))
				{
					try
					{
						FontRegistry.handleString(0, demoUrl);
					}
					catch(Exception e)
					{
					}
					GameUtil.stop();
					return;
				}
				else if(GameUtil.consumePressed(128))
				{
					// Soft key 128 returns to the menu only from state 4; from state 3 it stops
					// the application. Outside mode 2, soft key 64 does this instead and nothing
					// opens the URL.
					if(state == 4)
					{
						state = 1;
						return;
					}
					GameUtil.stop();
				}
			}
			else if(GameUtil.consumePressed(64))
			{
				if(state == 4)
				{
					state = 1;
					return;
				}
				GameUtil.stop();
			}
		}
	}
	public static void render(Graphics mGraphics)
	{
		GameUtil.clearScreen(mGraphics, 12171444);
		
		int anchorX = FontRegistry.centerX;
		
		int startX = 0;
		int vertOffset = 0;
		int maxHeight = 0;
		
		if(state == 1)
		{
			// Padding reserved inside the grey panel. It shrinks so the content plus padding fits
			// in 116 pixels. With 100 pixels of content and 10-pixel lines, 20 shrinks to 16.
			int totalFormHeight = BitmapFont.lineHeights[1]<<1;
			if(demoImage != null)
				maxHeight = (demoImage.fullHeight>>2) + 4 + BitmapFont.lineHeights[0] + 6 + demoImage.fullHeight + ((menuIds.length<<1)+1)*BitmapFont.lineHeights[1] + GameUtil.hudImages[0].fullHeight;
			else
				maxHeight = BitmapFont.lineHeights[0] + 6 + 2 + ((menuIds.length<<1)+1)*BitmapFont.lineHeights[1] + GameUtil.hudImages[0].fullHeight + 4;
			if(maxHeight + totalFormHeight > 116)
				totalFormHeight = 116 - maxHeight;
			// Despite its name, startX is a y coordinate, the top of the header band. Shift binds
			// looser than minus, so this is (116 - total) / 2 + 2; a total of 116 gives 2.
			startX = (116 - (maxHeight + totalFormHeight)>>1) + 2;
			vertOffset = startX + (BitmapFont.lineHeights[0]+2);
			mGraphics.setColor(0xB22221);
			mGraphics.fillRect(0, vertOffset - 2, 128, BitmapFont.lineHeights[1] + 2);
			BitmapFont.drawStringById(1, mGraphics, 131, anchorX, vertOffset, 17);
			
			if(demoImage != null)
			{
				// The picture gets an eighth of its height as spacing above and below.
				vertOffset += BitmapFont.lineHeights[1] + (demoImage.fullHeight>>3);
				demoImage.drawRegionAnchored(mGraphics, anchorX, vertOffset, 17);
				vertOffset += demoImage.fullHeight + (demoImage.fullHeight>>3);
			}
			else
				vertOffset += BitmapFont.lineHeights[1];
			
			// Two lines per entry plus the padding, followed by a 4-pixel red bar under the panel.
			int menuHeight = 2*BitmapFont.lineHeights[1]*menuIds.length + totalFormHeight;
			mGraphics.setColor(0x7E7D7B);
			mGraphics.fillRect(0, vertOffset, 128, menuHeight);
			mGraphics.setColor(0xB22221);
			mGraphics.fillRect(0, vertOffset + menuHeight, 128, 4);
			
			vertOffset += (totalFormHeight + BitmapFont.lineHeights[1])>>1;
			mGraphics.setColor(0x4A4A4A);
			// The highlight is two lines tall and starts half a line above the selected entry's
			// top.
			mGraphics.fillRect(0, vertOffset + cursor*(BitmapFont.lineHeights[1]<<1) - (BitmapFont.lineHeights[1]>>1), 128, BitmapFont.lineHeights[1]<<1);
			for(int i = 0; i < menuIds.length; i++)
			{
				BitmapFont.drawStringById(1, mGraphics, menuIds[i], anchorX, vertOffset + i*(BitmapFont.lineHeights[1]<<1), 17);
			}
			GameUtil.drawSoftKeys(mGraphics, 2);
		}
		else if(state == 2)
		{
			// The confirmation page reserves four lines of padding around the wrapped text 139.
			int totalFormHeight = BitmapFont.lineHeights[1]<<2;
			if(demoImage != null)
				maxHeight = (demoImage.fullHeight>>2) + 4 + BitmapFont.lineHeights[0] + 6 + demoImage.fullHeight + BitmapFont.lineHeights[1] + GameUtil.hudImages[0].fullHeight + BitmapFont.wrappedHeightById(1, 139, 128);
			else
				maxHeight = BitmapFont.lineHeights[0] + 6 + 2 + BitmapFont.lineHeights[1] + GameUtil.hudImages[0].fullHeight + BitmapFont.wrappedHeightById(1, 139, 128) + 4;
			if(maxHeight + totalFormHeight > 116)
				totalFormHeight = 116 - maxHeight;
			startX = (116 - (maxHeight + totalFormHeight)>>1) + 2;
			vertOffset = startX + (BitmapFont.lineHeights[0]+2);
			mGraphics.setColor(0xB22221);
			mGraphics.fillRect(0, vertOffset - 2, 128, BitmapFont.lineHeights[1] + 2);
			BitmapFont.drawStringById(1, mGraphics, 131, anchorX, vertOffset, 17);
			
			
			if(demoImage != null)
			{
				vertOffset += BitmapFont.lineHeights[1] + (demoImage.fullHeight>>3);
				demoImage.drawRegionAnchored(mGraphics, anchorX, vertOffset, 17);
				vertOffset += demoImage.fullHeight + (demoImage.fullHeight>>3);
			}
			else
				vertOffset += BitmapFont.lineHeights[1];
			
			int menuHeight = BitmapFont.wrappedHeightById(1, 139, 128) + totalFormHeight;
			mGraphics.setColor(0x7E7D7B);
			mGraphics.fillRect(0, vertOffset, 128, menuHeight);
			mGraphics.setColor(0xB22221);
			mGraphics.fillRect(0, vertOffset + menuHeight, 128, 4);
			
			vertOffset += BitmapFont.lineHeights[1]<<1;
			BitmapFont.drawById(1, mGraphics, 139, anchorX, vertOffset, 128, 17);
			
			GameUtil.drawSoftKeys(mGraphics, 3);
		}
		else if(state == 3 || state == 4)
		{
			int textHeight;
			// Mode 2 shows fixed text 134. Other modes show text 140 followed by the demo URL,
			// whose wrapped line count sets the height.
			if(demoMode == 2)
				textHeight = BitmapFont.wrappedHeightById(1, 134, 128);
			else
			{
				if(wrappedText == null)
					wrappedText = GameUtil.wrapText(GameUtil.texts[140] + "\n\n" + demoUrl, 128, 1);
				textHeight = wrappedText.length * BitmapFont.lineHeights[1];
			}
			
			int totalFormHeight = BitmapFont.lineHeights[1]<<1;
			if(demoImage != null)
				maxHeight = (demoImage.fullHeight>>2) + 4 + BitmapFont.lineHeights[0] + 6 + demoImage.fullHeight + (BitmapFont.lineHeights[1]<<1) + textHeight;
			else
				maxHeight = 4 + BitmapFont.lineHeights[0] + 6 + 2 + (BitmapFont.lineHeights[1]<<1) + textHeight;
			if(maxHeight + totalFormHeight > 116)
				totalFormHeight = 116 - maxHeight;
			boolean fullScreen = false;
			// A negative padding means the text cannot fit even without padding. The layout then
			// starts at the top and the text scrolls inside the panel instead of being drawn in
			// full.
			if(totalFormHeight < 0)
			{
				fullScreen = true;
				totalFormHeight = 0;
			}
			
			startX = (116 - (maxHeight + totalFormHeight)>>1) + 2;
			if(fullScreen)
				startX = 2;
			vertOffset = startX + (BitmapFont.lineHeights[0]+2);
			mGraphics.setColor(0xB22221);
			mGraphics.fillRect(0, vertOffset - 2, 128, BitmapFont.lineHeights[1] + 2);
			BitmapFont.drawStringById(1, mGraphics, 135, anchorX, vertOffset, 17);
			
			
			if(demoImage != null)
			{
				vertOffset += BitmapFont.lineHeights[1] + (demoImage.fullHeight>>3);
				demoImage.drawRegionAnchored(mGraphics, anchorX, vertOffset, 17);
				vertOffset += demoImage.fullHeight + (demoImage.fullHeight>>3);
			}
			else
				vertOffset += BitmapFont.lineHeights[1];
			
			int menuHeight = totalFormHeight + textHeight;
			if(fullScreen)
			{
				// The panel stretches down to leave room for the red bar and the soft-key line at
				// the bottom edge.
				menuHeight =  116 - vertOffset - 4 - 2 - BitmapFont.lineHeights[1];
			}
			mGraphics.setColor(0x7E7D7B);
			mGraphics.fillRect(0, vertOffset, 128, menuHeight);
			mGraphics.setColor(0xB22221);
			mGraphics.fillRect(0, vertOffset + menuHeight, 128, 4);
			
			vertOffset += totalFormHeight>>1;
			
			// The left label is text 42 on page 3 and 138 on page 4. Anchors 36 and 40 are
			// BOTTOM|LEFT and BOTTOM|RIGHT; mirroring swaps which corner gets which label.
			int softKey = 42;
			if(state == 4)
				softKey = 138;
			if(demoMode == 2)
			{
				BitmapFont.drawById(1, mGraphics, 134, anchorX, vertOffset, 128, 17);
				BitmapFont.drawStringById(1, mGraphics, GameUtil.mirrored ? softKey : 137, 1, 116, 36);
				BitmapFont.drawStringById(1, mGraphics, GameUtil.mirrored ? 137 : softKey, 127, 116, 40);
			}
			else
			{
				if(!fullScreen)
					BitmapFont.drawWrapped(1, mGraphics, GameUtil.texts[140] + "\n\n" + demoUrl, anchorX, vertOffset, 128, 17);
				else
				{
					// Clipped so lines scrolled above or below the panel are not drawn over the
					// rest of the screen.
					mGraphics.setClip(0, vertOffset, 128, menuHeight);
					if(wrappedText == null)
						wrappedText = GameUtil.wrapText(GameUtil.texts[140] + "\n\n" + demoUrl, 128, 1);
					
					// Moves up one pixel per frame. Once the last line has left the top, it
					// restarts at the panel bottom. With 10 lines of 10 pixels, the reset happens
					// after the offset passes -100.
					if(scrollOffset > menuHeight)
						scrollOffset = menuHeight;

					if(scrollOffset - 1 < -(wrappedText.length*BitmapFont.lineHeights[1]))
						scrollOffset = menuHeight;
					else
						scrollOffset--;
					
					BitmapFont.drawLines(1, mGraphics, wrappedText, anchorX, vertOffset + scrollOffset, 17);
					// Restores the clip to the full 128 by 116 area for the header and soft key
					// drawn next.
					mGraphics.setClip(0, 0, 128, 116);
				}
				BitmapFont.drawStringById(1, mGraphics, softKey, GameUtil.mirrored ? 127 : 1, 116, GameUtil.mirrored ? 40 : 36);
			}
		}
		
		// Drawn last in every state so the header band at startX sits on top of everything else.
		mGraphics.setColor(0x7E7D7B);
		mGraphics.fillRect(0, startX - 1, 128, BitmapFont.lineHeights[0] + 2);
		BitmapFont.drawStringById(0, mGraphics, 1, anchorX, startX, 17);
	}
}
