/*
 * Paints the menus and overlays from shared static state, choosing what to draw from
 * GameConstants.tickCounter and, in menu mode, from GameConstants.menuIndex. renderScreen is the
 * only non-private method, and it hands off to private painters. Each painter takes an origin from
 * GameConstants and a layout array in which a rectangle's width and height come from adjacent even
 * and odd entries and its y from the sum of earlier odd entries. It fills those rectangles, draws
 * highlights over them, and then draws text through TextRenderer and sprites on top. Several
 * painters write values back into GameConstants: touchState, lineSpacing, buttonGap, buttonHeight
 * and scrollY. A paint call therefore advances scrolling and caches scroll-bar sizes that the next
 * call reads. Any clip narrowed to a text viewport is reset to the full 176×220 screen before
 * drawing continues.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The class has no fields and only static methods, so everything it draws depends on
 * GameConstants, DataTables, Layout, Chrome, RaceScreen and GameController having been filled in
 * before the first paint.
 */
class ScreenRenderer {

	/**
	 * Dispatches on tickCounter. 0 paints a menu screen, or two screens during a transition. 200
	 * paints either a list of items with on/off values or a paged text box over the race view. 300
	 * paints a result box over the race view. 400 paints a panel holding particles and an image
	 * over the controller's layers. Any other tickCounter value paints nothing.
	 */
	public static void renderScreen(Graphics g) {
		switch (GameConstants.tickCounter) {
		case 0:
			// During a transition the background and corners are drawn once, then at most one of
			// the two screens is painted. Which one depends on where transitionX and transitionY
			// sit relative to half of transitionWidth and transitionHeight.
			if (GameConstants.inTransition) {
				Chrome.drawBackground(g, 0);
				// Both indexes are read once, before any painter runs, so the two switches below
				// work from the same pair for the whole frame.
				int previous = GameConstants.previousMenuIndex;
				int current = GameConstants.menuIndex;
				// The painters below draw the corners again themselves. This call is what leaves
				// corners on screen for frames where neither screen qualifies.
				paintCorners(g);

				// Previous screen
				if (GameConstants.transitionX > GameConstants.transitionWidth >> 1
						&& GameConstants.transitionY > GameConstants.transitionHeight >> 1) {
					// The previous screen is painted only while both coordinates are strictly
					// above half their range. With transitionWidth 176 the x threshold is 88, so
					// 100 qualifies and 88 does not. A value exactly at half paints neither
					// screen.
					switch (previous) {
					case 0:
						paintMenuList(g);
						break;
					case 1:
						paintItemGrid(g);
						break;
					case 2:
						paintScrollPanel(g);
						break;
					case 3:
						paintBarChart(g);
						break;
					case 4:
						paintSplash(g);
						break;
					case 7:
						paintStatsPanel(g);
						break;
					case 8:
						paintSlotPanel(g);
						break;
					case 15:
						paintBanner(g);
						break;
					// Indexes 19, 20 and 21 share one painter, which reads GameConstants.menuIndex
					// itself to pick its data. When this switch paints the previous screen, that
					// painter still shows the data for the current menuIndex.
					case 19:
					case 20:
					case 21:
						paintSelectorPanel(g);
						break;
					case 22:
						paintNotice(g);
						break;
					// Indexes with no case (5, 6, 9 to 14, 16 to 18, and anything negative or
					// above 22) paint nothing here.
					default:
						break;
					}
				}

				// Current screen
				if (GameConstants.transitionX < GameConstants.transitionWidth >> 1
						&& GameConstants.transitionY < GameConstants.transitionHeight >> 1) {
					// The current screen needs both coordinates strictly below half. Mixed cases,
					// one above and one below, leave only the background and corners for that
					// frame.
					switch (current) {
					case 0:
						paintMenuList(g);
						break;
					case 1:
						paintItemGrid(g);
						break;
					case 2:
						paintScrollPanel(g);
						break;
					case 3:
						paintBarChart(g);
						break;
					case 4:
						paintSplash(g);
						break;
					case 7:
						paintStatsPanel(g);
						break;
					case 8:
						paintSlotPanel(g);
						break;
					case 15:
						paintBanner(g);
						break;
					case 19:
					case 20:
					case 21:
						paintSelectorPanel(g);
						break;
					case 22:
						paintNotice(g);
						break;
					default:
						break;
					}
				}
				// Without this return, control would fall into the non-transition switch below and
				// repaint the current screen over the transition.
				return;
			}

			// Outside a transition, each known menuIndex clears with drawBackground(g, 0) before
			// its painter. Unknown indexes skip both, so nothing at all is drawn for them.
			switch (GameConstants.menuIndex) {
			case 0:
				Chrome.drawBackground(g, 0);
				paintMenuList(g);
				break;
			case 1:
				Chrome.drawBackground(g, 0);
				paintItemGrid(g);
				break;
			case 2:
				Chrome.drawBackground(g, 0);
				paintScrollPanel(g);
				break;
			case 15:
				Chrome.drawBackground(g, 0);
				paintBanner(g);
				break;
			case 22:
				Chrome.drawBackground(g, 0);
				paintNotice(g);
				break;
			case 7:
				Chrome.drawBackground(g, 0);
				paintStatsPanel(g);
				break;
			case 8:
				Chrome.drawBackground(g, 0);
				paintSlotPanel(g);
				break;
			case 4:
				Chrome.drawBackground(g, 0);
				paintSplash(g);
				break;
			case 3:
				Chrome.drawBackground(g, 0);
				paintBarChart(g);
				break;
			case 19:
				Chrome.drawBackground(g, 0);
				paintSelectorPanel(g);
				break;
			case 20:
				Chrome.drawBackground(g, 0);
				paintSelectorPanel(g);
				break;
			case 21:
				Chrome.drawBackground(g, 0);
				paintSelectorPanel(g);
				break;
			default:
				break;
			}
			break;

		// The race view is drawn first and the overlay panel on top of it. The clip is set to the
		// whole 176×220 screen first, so no earlier clip can hide any of it.
		case 200: {
			// In-race menu over the track
			g.setClip(0, 0, 176, 220);
			Chrome.drawBackground(g, 0);

			// The track scene is rendered before the race instance paints, and everything after
			// these two calls lies over both.
			RaceScreen.trackScene.render(g);
			RaceScreen.instance.paint(g);

			// tickCounter is 200 here, so paintFooter fills the fixed 20-pixel strip starting at y
			// 200 rather than a soft-key-sized strip.
			paintFooter(g);

			// The panel origin is (mouseX, mouseY) and keyMap is its layout. keyMap[0]×keyMap[1]
			// is the header box, and the fill two steps below recolours its bottom eighth.
			g.setColor(10788499);
			g.fillRect(GameConstants.mouseX, GameConstants.mouseY, GameConstants.keyMap[0], GameConstants.keyMap[1]);
			// Bit 0 of animSpeed selects the item list and bit 1 the paged text. If both bits are
			// set, bit 0 wins. With neither set, only the panel boxes, soft key 17 and the
			// controller bar are drawn.
			if ((GameConstants.animSpeed & 1) != 0) {
				// Header text id 97 in list mode or 41 in page mode, drawn 2 pixels in from the
				// left and 1 pixel above the header's top edge. Anchor 20 has the value of
				// Graphics.TOP | Graphics.LEFT.
				TextRenderer.drawText(0, g, 97, GameConstants.mouseX + 2, GameConstants.mouseY - 1, 20);
			} else if ((GameConstants.animSpeed & 2) != 0) {
				TextRenderer.drawText(0, g, 41, GameConstants.mouseX + 2, GameConstants.mouseY - 1, 20);
			}
			g.setColor(11088421);
			// The strip's y is mouseY + keyMap[1] - keyMap[1]/8 and its height keyMap[1]/8. With
			// keyMap[1] = 24 that is a 3-pixel strip starting 21 pixels down.
			g.fillRect(GameConstants.mouseX,
					GameConstants.mouseY + GameConstants.keyMap[1] - (GameConstants.keyMap[1] >> 3),
					GameConstants.keyMap[0], GameConstants.keyMap[1] >> 3);
			// This band sits below the header, keyMap[3], the body and keyMap[7], that is after
			// heights keyMap[1] + [3] + [5] + [7]. Its size is keyMap[8]×keyMap[9].
			g.fillRect(GameConstants.mouseX,
					GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3] + GameConstants.keyMap[5]
							+ GameConstants.keyMap[7],
					GameConstants.keyMap[8], GameConstants.keyMap[9]);
			g.setColor(10788499);
			// The body box's top, mouseY + keyMap[1] + keyMap[3], is the reference y for every
			// row, clip and scroll bar in both modes below.
			g.fillRect(GameConstants.mouseX, GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3],
					GameConstants.keyMap[4], GameConstants.keyMap[5]);

			// Menu items
			if ((GameConstants.animSpeed & 1) != 0) {
				// t vertically centres mouseButton rows of pitch keyMap[11] inside the body height
				// keyMap[5]. Minus binds tighter than >>, so t = (keyMap[5] - keyMap[11] × (n -
				// 1)) / 2. With 80, 16 and n = 3, t = 24 and the rows sit at 24, 40 and 56. The
				// middle one lands on 40, half of 80, because the text is vertically centred
				// (anchor 6 equals Graphics.VCENTER | Graphics.LEFT).
				int t = GameConstants.keyMap[5] - GameConstants.keyMap[11] * (GameConstants.mouseButton - 1) >> 1;
				// scx is the centre x of the value column, 30 pixels left of the right end of the
				// keyMap[10]-wide selection bar.
				int scx = GameConstants.mouseX + GameConstants.keyMap[10] - 30;
				// mouseButton is the item count and frameDurations[i] the text id of item i.
				// frameDurations therefore needs at least mouseButton entries, and pauseSelection
				// must index one of them.
				for (int i = 0; i < GameConstants.mouseButton; i++) {
					// The label x is the selection column centred in the panel, (keyMap[0] -
					// keyMap[10]) / 2, plus a margin of keyMap[0]/32. With a 160-wide panel and a
					// 120-wide bar that gives 20 + 5 = 25 pixels in from mouseX.
					TextRenderer.drawText(2, g, GameConstants.frameDurations[i],
							GameConstants.mouseX + (GameConstants.keyMap[0] - GameConstants.keyMap[10] >> 1)
									+ (GameConstants.keyMap[0] >> 5),
							GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
									+ i * GameConstants.keyMap[11] + t,
							6);

					// Items with text ids 77, 78 and 79 carry an on/off value centred on scx. For
					// these, touchState is set to 80 or 81 from Chrome.musicOn, Chrome.sfxOn or
					// RaceScreen.showMarkers respectively, and touchState is then also the value's
					// text id.
					if (GameConstants.frameDurations[i] == 77) {
						GameConstants.touchState = Chrome.musicOn ? 80 : 81;
						TextRenderer.drawText(2, g, GameConstants.touchState, scx,
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ i * GameConstants.keyMap[11] + t,
								3);
						// The arrows sit a full text width from scx on each side while the text
						// itself is centred there, which leaves half the width as a gap. With
						// width 20 and scx 100 the text spans 90 to 110, the left arrow is
						// right-anchored (10) at 80 and the right arrow is left-anchored (6) at
						// 120.
						GameConstants.bulletSprites[4].drawAnchored(g, scx - TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ i * GameConstants.keyMap[11] + t,
								10);
						GameConstants.bulletSprites[5].drawAnchored(g, scx + TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ i * GameConstants.keyMap[11] + t,
								6);
					} else if (GameConstants.frameDurations[i] == 78) {
						// Same value layout as the music row, driven by Chrome.sfxOn.
						GameConstants.touchState = Chrome.sfxOn ? 80 : 81;
						TextRenderer.drawText(2, g, GameConstants.touchState, scx,
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ i * GameConstants.keyMap[11] + t,
								3);
						GameConstants.bulletSprites[4].drawAnchored(g, scx - TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ i * GameConstants.keyMap[11] + t,
								10);
						GameConstants.bulletSprites[5].drawAnchored(g, scx + TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ i * GameConstants.keyMap[11] + t,
								6);
					} else if (GameConstants.frameDurations[i] == 79) {
						// Same value layout again, driven by RaceScreen.showMarkers.
						GameConstants.touchState = RaceScreen.showMarkers ? 80 : 81;
						TextRenderer.drawText(2, g, GameConstants.touchState, scx,
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ i * GameConstants.keyMap[11] + t,
								3);
						GameConstants.bulletSprites[4].drawAnchored(g, scx - TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ i * GameConstants.keyMap[11] + t,
								10);
						GameConstants.bulletSprites[5].drawAnchored(g, scx + TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ i * GameConstants.keyMap[11] + t,
								6);
					}
				}

				// Selected item
				g.setColor(15663104);
				// The highlight starts half a pitch above the selected row's centre and is
				// keyMap[11] tall, so it is centred on that row. It paints over the label drawn in
				// the loop, which is why the label is drawn a second time just below.
				g.fillRect(GameConstants.mouseX,
						GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
								+ GameConstants.pauseSelection * GameConstants.keyMap[11] + t
								- (GameConstants.keyMap[11] >> 1),
						GameConstants.keyMap[10], GameConstants.keyMap[11]);

				// Redraws the selected label at exactly the position the loop used, now on top of
				// the highlight.
				TextRenderer.drawText(2, g, GameConstants.frameDurations[GameConstants.pauseSelection],
						GameConstants.mouseX + (GameConstants.keyMap[0] - GameConstants.keyMap[10] >> 1)
								+ (GameConstants.keyMap[0] >> 5),
						GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
								+ GameConstants.pauseSelection * GameConstants.keyMap[11] + t,
						6);
				// For a value row the highlight has covered the loop's arrows, so sprites 2 and 3
				// take their place. touchState is recomputed for the selected row because after
				// the loop it holds the value of the last value row, not necessarily this one.
				if (GameConstants.frameDurations[GameConstants.pauseSelection] == 77
						|| GameConstants.frameDurations[GameConstants.pauseSelection] == 78
						|| GameConstants.frameDurations[GameConstants.pauseSelection] == 79) {
					if (GameConstants.frameDurations[GameConstants.pauseSelection] == 77) {
						GameConstants.touchState = Chrome.musicOn ? 80 : 81;
						GameConstants.bulletSprites[2].drawAnchored(g,
								scx - TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ GameConstants.pauseSelection * GameConstants.keyMap[11] + t,
								10);
						GameConstants.bulletSprites[3].drawAnchored(g,
								scx + TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ GameConstants.pauseSelection * GameConstants.keyMap[11] + t,
								6);
					} else if (GameConstants.frameDurations[GameConstants.pauseSelection] == 78) {
						GameConstants.touchState = Chrome.sfxOn ? 80 : 81;
						GameConstants.bulletSprites[2].drawAnchored(g,
								scx - TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ GameConstants.pauseSelection * GameConstants.keyMap[11] + t,
								10);
						GameConstants.bulletSprites[3].drawAnchored(g,
								scx + TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ GameConstants.pauseSelection * GameConstants.keyMap[11] + t,
								6);
					} else if (GameConstants.frameDurations[GameConstants.pauseSelection] == 79) {
						GameConstants.touchState = RaceScreen.showMarkers ? 80 : 81;
						GameConstants.bulletSprites[2].drawAnchored(g,
								scx - TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ GameConstants.pauseSelection * GameConstants.keyMap[11] + t,
								10);
						GameConstants.bulletSprites[3].drawAnchored(g,
								scx + TextRenderer.textWidth(2, GameConstants.touchState),
								GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
										+ GameConstants.pauseSelection * GameConstants.keyMap[11] + t,
								6);
					}

					// The value text is drawn after the arrows, using the touchState just set by
					// whichever of the three branches matched.
					TextRenderer.drawText(2, g, GameConstants.touchState, scx,
							GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
									+ GameConstants.pauseSelection * GameConstants.keyMap[11] + t,
							3);
				}
				// Soft key 18 appears only in list mode. Soft key 17, drawn after both modes, is
				// shown in every case.
				Chrome.drawSoftKey(g, 18);
			} else if ((GameConstants.animSpeed & 2) != 0) {
				// Scroll bar handle
				g.setColor(11088421);
				// The handle is filled with buttonGap and buttonHeight as they stand on entry.
				// Both are recomputed only further down, so this call draws with the sizes the
				// previous call left, or whatever those fields held before.
				g.fillRect(GameConstants.mouseX + GameConstants.keyMap[0] + GameConstants.keyMap[9] + 1,
						GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
								+ GameConstants.buttonGap * GameConstants.buttonWidth,
						GameConstants.buttonHeight, GameConstants.buttonGap);

				g.setColor(4868682);
				// Viewport outline keyMap[12]×keyMap[13], inset horizontally by half of keyMap[6]
				// - keyMap[12] and vertically centred in the body height keyMap[5].
				g.drawRect(GameConstants.mouseX + (GameConstants.keyMap[6] - GameConstants.keyMap[12] >> 1),
						GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
								+ (GameConstants.keyMap[5] - GameConstants.keyMap[13] >> 1),
						GameConstants.keyMap[12], GameConstants.keyMap[13]);

				// Number of text pages
				if (GameConstants.textAlign % GameConstants.keyMap[13] != 0) {
					// With textAlign not a multiple of keyMap[13], the page count lineSpacing
					// rounds up. For 100 and 40 it is 100/40 + 1 = 3. Anything up to one viewport,
					// such as 30, gives 1, which is also what the division would give.
					if (GameConstants.textAlign <= GameConstants.keyMap[13]) {
						GameConstants.lineSpacing = 1;
					} else {
						GameConstants.lineSpacing = GameConstants.textAlign / GameConstants.keyMap[13] + 1;
					}
				} else {
					// Exact multiples divide evenly, so 80 and 40 give 2. textAlign must be
					// positive here, because a 0 gives lineSpacing 0 and lineSpacing divides
					// keyMap[5] two lines below.
					GameConstants.lineSpacing = GameConstants.textAlign / GameConstants.keyMap[13];
				}

				// The handle width is half the horizontal margin between keyMap[6] and the
				// viewport, less one pixel so it fits inside the scroll-bar frame drawn further
				// down.
				GameConstants.buttonHeight = (GameConstants.keyMap[6] - GameConstants.keyMap[12] >> 1) - 1;
				// The handle length is one page's share of the body height. keyMap[5] = 80 over 3
				// pages gives 26, and page buttonWidth places the handle 26 × buttonWidth below
				// the body top.
				GameConstants.buttonGap = GameConstants.keyMap[5] / GameConstants.lineSpacing;
				// The clip confines the text block to the viewport, so after it is shifted up by
				// whole viewport heights only the current page shows.
				g.setClip(GameConstants.mouseX + (GameConstants.keyMap[4] - GameConstants.keyMap[12] >> 1),
						GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
								+ (GameConstants.keyMap[5] - GameConstants.keyMap[13] >> 1),
						GameConstants.keyMap[12], GameConstants.keyMap[13]);
				// The text is centred on the panel (anchor 17 equals Graphics.TOP |
				// Graphics.HCENTER) and raised by buttonWidth × keyMap[13], so buttonWidth acts as
				// the page index. Page 2 of a 40-pixel viewport starts 80 pixels above the
				// viewport's top.
				TextRenderer.drawText(2, g, GameConstants.menuLabels, GameConstants.mouseX + (GameConstants.keyMap[0] >> 1),
						GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
								+ (GameConstants.keyMap[5] - GameConstants.keyMap[13] >> 1)
								- GameConstants.buttonWidth * GameConstants.keyMap[13],
						17);

				// The full-screen clip is restored before the scroll-bar frame, which lies outside
				// the viewport.
				g.setClip(0, 0, 176, 220);

				// Scroll bar
				g.setColor(8289659);
				// The scroll-bar frame sits just right of the panel, keyMap[9] beyond keyMap[0],
				// and spans the whole body height keyMap[5].
				g.drawRect(GameConstants.mouseX + GameConstants.keyMap[0] + GameConstants.keyMap[9],
						GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3],
						GameConstants.keyMap[6] - GameConstants.keyMap[12] >> 1, GameConstants.keyMap[5]);

				// On the last page, integer division can leave a gap below the handle: 26 × 3 = 78
				// of 80 pixels. The remaining 2 pixels are filled here so the handle reaches the
				// bottom.
				if (GameConstants.buttonWidth == GameConstants.lineSpacing - 1
						&& GameConstants.buttonGap * GameConstants.lineSpacing < GameConstants.keyMap[5]) {
					g.setColor(11088421);
					g.fillRect(GameConstants.mouseX + GameConstants.keyMap[0] + GameConstants.keyMap[9] + 1,
							GameConstants.mouseY + GameConstants.keyMap[1] + GameConstants.keyMap[3]
									+ GameConstants.buttonGap * GameConstants.lineSpacing,
							GameConstants.buttonHeight,
							GameConstants.keyMap[5] - GameConstants.buttonGap * GameConstants.lineSpacing);
				}
			}

			// Soft key 17 and the controller bar go on last so they lie over the overlay.
			Chrome.drawSoftKey(g, 17);
			GameController.paintBar(g);
			return;
		}

		// The result box is drawn over the race view with (spriteFlags, spriteCount) as its origin
		// and frameIndexes as its layout. Unlike case 200, no drawBackground call comes first.
		case 300: {
			// Race result
			g.setClip(0, 0, 176, 220);

			RaceScreen.trackScene.render(g);
			RaceScreen.instance.paint(g);

			// tickCounter is 300, so paintFooter again fills the fixed strip at y 200.
			paintFooter(g);
			g.setColor(10788499);
			// Header frameIndexes[0]×[1] at the origin, then a [2]×[3] band directly beneath it.
			g.fillRect(GameConstants.spriteFlags, GameConstants.spriteCount, GameConstants.frameIndexes[0],
					GameConstants.frameIndexes[1]);
			g.setColor(11088421);
			g.fillRect(GameConstants.spriteFlags, GameConstants.spriteCount + GameConstants.frameIndexes[1],
					GameConstants.frameIndexes[2], GameConstants.frameIndexes[3]);
			// The lower band's y sums heights [1], [3], [5], [7] and [11]. Its size is [12]×[13].
			g.fillRect(GameConstants.spriteFlags,
					GameConstants.spriteCount + GameConstants.frameIndexes[1] + GameConstants.frameIndexes[3]
							+ GameConstants.frameIndexes[5] + GameConstants.frameIndexes[7] + GameConstants.frameIndexes[11],
					GameConstants.frameIndexes[12], GameConstants.frameIndexes[13]);
			g.setColor(10788499);
			// The left body box, [6]×[7], starts after heights [1], [3] and [5].
			g.fillRect(GameConstants.spriteFlags,
					GameConstants.spriteCount + GameConstants.frameIndexes[1] + GameConstants.frameIndexes[3]
							+ GameConstants.frameIndexes[5],
					GameConstants.frameIndexes[6], GameConstants.frameIndexes[7]);
			// The right body box is [8] + 4 wide, starting at x = origin + [0] - [8] - 4, so its
			// right edge meets the panel's right edge at origin + [0]. Its height is [9], and it
			// starts on the same line as the left box.
			g.fillRect(GameConstants.spriteFlags + (GameConstants.frameIndexes[0] - GameConstants.frameIndexes[8]) - 4,
					GameConstants.spriteCount + GameConstants.frameIndexes[1] + GameConstants.frameIndexes[3]
							+ GameConstants.frameIndexes[5],
					GameConstants.frameIndexes[8] + 4, GameConstants.frameIndexes[9]);

			// The title uses a bold large monospace font (face 32, style 1, size 16 in Font's
			// constants) in white. Font and colour then switch to small plain monospace and black
			// for the rest, and stay set on g after this case.
			g.setFont(Font.getFont(32, 1, 16));
			g.setColor(16777215);
			TextRenderer.drawText(0, g, 102, GameConstants.spriteFlags + 2, GameConstants.spriteCount - 1, 20);
			g.setFont(Font.getFont(32, 0, 8));
			g.setColor(0);

			// bb is the centre y of the first body row: the body top plus (frameIndexes[7] - 3 ×
			// frameIndexes[15]) / 2, with frameIndexes[15] as the row pitch. With [7] = 60 and
			// [15] = 12 this gives 12, and the rows below fall at 24, 36 and 48.
			int bb = GameConstants.spriteCount + GameConstants.frameIndexes[1] + GameConstants.frameIndexes[3]
					+ GameConstants.frameIndexes[5]
					+ (GameConstants.frameIndexes[7] - GameConstants.frameIndexes[15] * 3 >> 1);

			// Labels for the right box start at its left edge, origin + [0] - [8] - 8, plus a
			// margin of [0]/32. They are left-aligned on each row's centre.
			TextRenderer.drawText(2, g, 104,
					GameConstants.spriteFlags - 4 + (GameConstants.frameIndexes[0] - GameConstants.frameIndexes[8])
							+ (GameConstants.frameIndexes[0] >> 5) - 4,
					bb, 6);
			// The second label is not a text id. It is Chrome.unitLabels[107] with a colon
			// appended.
			TextRenderer.drawText(2, g, new StringBuffer().append(Chrome.unitLabels[107]).append(":").toString(),
					GameConstants.spriteFlags - 4 + (GameConstants.frameIndexes[0] - GameConstants.frameIndexes[8])
							+ (GameConstants.frameIndexes[0] >> 5) - 4,
					bb + GameConstants.frameIndexes[15], 6);
			TextRenderer.drawText(2, g, 106,
					GameConstants.spriteFlags - 4 + (GameConstants.frameIndexes[0] - GameConstants.frameIndexes[8])
							+ (GameConstants.frameIndexes[0] >> 5) - 4,
					bb + (GameConstants.frameIndexes[15] << 1), 6);
			// The parentheses group differently from the three calls above, but the sum is the
			// same x.
			TextRenderer.drawText(2, g, 105,
					GameConstants.spriteFlags - 4 + (GameConstants.frameIndexes[0] - GameConstants.frameIndexes[8]
							+ (GameConstants.frameIndexes[0] >> 5)) - 4,
					bb + (GameConstants.frameIndexes[15] << 1) + GameConstants.frameIndexes[15], 6);

			// Values are right-aligned at the panel's right edge less a [0]/32 margin. The
			// position uses text id 92 + finishPosition, so position 0 reads id 92 and position 3
			// reads id 95.
			TextRenderer.drawText(2, g, 92 + RaceScreen.finishPosition,
					GameConstants.spriteFlags + GameConstants.frameIndexes[0] - (GameConstants.frameIndexes[0] >> 5), bb, 10);

			// Average speed is printed as a bare number followed by Chrome.unitLabels[117].
			TextRenderer.drawText(2, g,
					new StringBuffer().append(RaceScreen.averageSpeed).append(Chrome.unitLabels[117]).toString(),
					GameConstants.spriteFlags + GameConstants.frameIndexes[0] - (GameConstants.frameIndexes[0] >> 5),
					bb + GameConstants.frameIndexes[15], 10);

			// Best time and reward both go through formatTimeOrDash with true. They sit 4 pixels
			// further right than the two values above.
			TextRenderer.drawText(2, g, "" + RaceScreen.formatTimeOrDash(RaceScreen.bestTime, true),
					GameConstants.spriteFlags + GameConstants.frameIndexes[0] - (GameConstants.frameIndexes[0] >> 5) + 4,
					bb + (GameConstants.frameIndexes[15] << 1), 10);
			TextRenderer.drawText(2, g, "" + RaceScreen.formatTimeOrDash(RaceScreen.reward, true),
					GameConstants.spriteFlags + GameConstants.frameIndexes[0] - (GameConstants.frameIndexes[0] >> 5) + 4,
					bb + (GameConstants.frameIndexes[15] << 1) + GameConstants.frameIndexes[15], 10);

			// Selected option
			g.setColor(15663104);
			// The highlight for option spriteLimit is centred on row spriteLimit, at bb - pitch/2
			// + pitch × spriteLimit. It is [6] wide and one pitch tall, and is drawn before the
			// option labels so they stay visible on it.
			g.fillRect(GameConstants.spriteFlags,
					bb - (GameConstants.frameIndexes[15] >> 1) + GameConstants.frameIndexes[15] * GameConstants.spriteLimit,
					GameConstants.frameIndexes[6], GameConstants.frameIndexes[15]);

			// The three option labels, ids 103, 99 and 36, go in the left box on the first three
			// rows, with a margin of [0]/32.
			TextRenderer.drawText(2, g, 103, GameConstants.spriteFlags - 4 + (GameConstants.frameIndexes[0] >> 5), bb, 6);
			TextRenderer.drawText(2, g, 99, GameConstants.spriteFlags - 4 + (GameConstants.frameIndexes[0] >> 5),
					bb + GameConstants.frameIndexes[15], 6);
			TextRenderer.drawText(2, g, 36, GameConstants.spriteFlags - 4 + (GameConstants.frameIndexes[0] >> 5),
					bb + (GameConstants.frameIndexes[15] << 1), 6);

			// Soft key 18 and the controller bar finish the result box.
			Chrome.drawSoftKey(g, 18);
			GameController.paintBar(g);
			return;
		}

		// Case 400 starts from the corners and GameController.paint rather than a background fill
		// or the race view. It then lays a panel over them from (maxLevel, minLevel), using waveXs
		// as its layout.
		case 400: {
			g.setClip(0, 0, 176, 220);

			paintCorners(g);
			GameController.paint(g);

			paintFooter(g);
			g.setColor(11088421);
			// Header [0]×[1], and a [8]×[9] band after heights [1] + [3] + [5] + [7], both in the
			// same colour.
			g.fillRect(GameConstants.maxLevel, GameConstants.minLevel, GameConstants.waveXs[0], GameConstants.waveXs[1]);
			g.fillRect(GameConstants.maxLevel,
					GameConstants.minLevel + GameConstants.waveXs[1] + GameConstants.waveXs[3] + GameConstants.waveXs[5]
							+ GameConstants.waveXs[7],
					GameConstants.waveXs[8], GameConstants.waveXs[9]);
			g.setColor(4868682);
			// Body box [4]×[5]. The particles and image below are placed inside it.
			g.fillRect(GameConstants.maxLevel, GameConstants.minLevel + GameConstants.waveXs[1] + GameConstants.waveXs[3],
					GameConstants.waveXs[4], GameConstants.waveXs[5]);
			g.setColor(10788499);
			// This box is 20 pixels taller than waveXs[11], and the fill after it is pushed down
			// by the same 20 so the two do not overlap.
			g.fillRect(GameConstants.maxLevel,
					GameConstants.minLevel + GameConstants.waveXs[1] + GameConstants.waveXs[3] + GameConstants.waveXs[5]
							+ GameConstants.waveXs[7] + GameConstants.waveXs[9],
					GameConstants.waveXs[10], GameConstants.waveXs[11] + 20);
			g.setColor(8289659);
			g.fillRect(GameConstants.maxLevel,
					GameConstants.minLevel + 20 + GameConstants.waveXs[1] + GameConstants.waveXs[3] + GameConstants.waveXs[5]
							+ GameConstants.waveXs[7] + GameConstants.waveXs[9] + GameConstants.waveXs[11]
							+ GameConstants.waveXs[13],
					GameConstants.waveXs[14], GameConstants.waveXs[15]);

			// Particles are bounded by the body box: its top-left corner, width waveXs[0] and
			// height waveXs[5].
			RaceScreen.drawParticles(g, GameConstants.maxLevel,
					GameConstants.minLevel + GameConstants.waveXs[1] + GameConstants.waveXs[3], GameConstants.waveXs[0],
					GameConstants.waveXs[5]);

			// The image is centred in the body box. Anchor 3 has the value of Graphics.HCENTER |
			// Graphics.VCENTER.
			GameConstants.menuImage.drawAnchored(g, GameConstants.maxLevel + (GameConstants.waveXs[0] >> 1),
					GameConstants.minLevel + GameConstants.waveXs[1] + GameConstants.waveXs[3] + (GameConstants.waveXs[5] >> 1),
					3);

			// Text 90 is top-centred on the box after heights [1] to [9], with waveXs[0] passed as
			// the width argument of drawText.
			TextRenderer.drawText(2, g, 90, GameConstants.maxLevel + (GameConstants.waveXs[0] >> 1),
					GameConstants.minLevel + GameConstants.waveXs[1] + GameConstants.waveXs[3] + GameConstants.waveXs[5]
							+ GameConstants.waveXs[7] + GameConstants.waveXs[9],
					GameConstants.waveXs[0], 17);
			// This break reaches the same place as the returns in the other cases, the end of the
			// method.
			break;
		}

		// Unhandled tickCounter values fall through with nothing drawn.
		default:
			break;
		}
	}

	/**
	 * Draws secondSprite once per quadrant of the 176×220 screen. The first copy goes at (0, 0)
	 * through draw, and frames 2, 1 and 3 go at (88, 0), (0, 110) and (88, 110) with anchor 20.
	 * Nothing is drawn while secondSprite is null, and every screen painter calls this first.
	 */
	private static void paintCorners(Graphics g) {
		// Corner decorations
		if (GameConstants.secondSprite != null) {
			GameConstants.secondSprite.draw(g, 0, 0);
			GameConstants.secondSprite.drawFrame(g, 88, 0, 2, 20);
			GameConstants.secondSprite.drawFrame(g, 0, 110, 1, 20);
			GameConstants.secondSprite.drawFrame(g, 88, 110, 3, 20);
		}
	}

	/**
	 * Paints a tab-strip menu. When firstSprite is loaded it draws the header box, a cropped part
	 * of firstSprite, a band, releasedKey tab boxes laid out from colorPalette, and a highlight on
	 * tab gravity. It then draws the title, one label per tab, the controller layers, the footer
	 * and a soft key chosen by menuIndex. Without firstSprite the boxes and picture are skipped,
	 * but all the text is still drawn.
	 */
	private static void paintMenuList(Graphics g) {

		paintCorners(g);

		if (GameConstants.firstSprite != null) {
			g.setColor(10788499);
			g.fillRect(GameConstants.maxLevel, GameConstants.minLevel, GameConstants.colorPalette[0],
					GameConstants.colorPalette[1]);

			// The clip limits firstSprite to a fadeLevel × fadeDirection window just under the
			// header, so only that part of it shows. The full-screen clip is restored straight
			// after.
			g.setClip(GameConstants.maxLevel, GameConstants.minLevel + GameConstants.colorPalette[1],
					GameConstants.fadeLevel, GameConstants.fadeDirection);
			GameConstants.firstSprite.drawAnchored(g, GameConstants.maxLevel,
					GameConstants.minLevel + GameConstants.colorPalette[1], 20);
			g.setClip(0, 0, 176, 220);

			g.setColor(11088421);
			g.fillRect(GameConstants.maxLevel,
					GameConstants.minLevel + GameConstants.colorPalette[1] + GameConstants.colorPalette[3],
					GameConstants.colorPalette[4], GameConstants.colorPalette[5]);

			g.setColor(10788499);
			// Tabs are repeatDelay wide and spaced colorPalette[7] - 1 + repeatDelay apart. With 7
			// and 20 the pitch is 26, so tab 2 starts 52 pixels right of maxLevel.
			for (int i = 0; i < GameConstants.releasedKey; i++) {
				g.fillRect(GameConstants.maxLevel + (GameConstants.colorPalette[7] - 1 + GameConstants.repeatDelay) * i,
						GameConstants.minLevel + GameConstants.colorPalette[1] + GameConstants.colorPalette[3]
								+ GameConstants.colorPalette[5] + GameConstants.colorPalette[7],
						GameConstants.repeatDelay, GameConstants.colorPalette[9]);
			}

			// Selected item
			g.setColor(11927553);
			// Tab gravity is refilled in its own colour at the same pitch, over the plain tab
			// already drawn there.
			g.fillRect(GameConstants.maxLevel
					+ (GameConstants.colorPalette[7] - 1 + GameConstants.repeatDelay) * GameConstants.gravity,
					GameConstants.minLevel + GameConstants.colorPalette[1] + GameConstants.colorPalette[3]
							+ GameConstants.colorPalette[5] + GameConstants.colorPalette[7],
					GameConstants.repeatDelay, GameConstants.colorPalette[9]);
		}

		// The title is drawn outside the firstSprite check, so it appears even while the picture
		// and boxes are absent.
		TextRenderer.drawText(0, g, Layout.labels[0], GameConstants.maxLevel + 2, GameConstants.minLevel - 1, 20);

		g.setColor(16777215);
		for (int i = 0; i < GameConstants.releasedKey; i++) {
			// The label pitch is colorPalette[7] - 1 + holdTime, while the tab boxes use
			// repeatDelay in the same place.
			int xx = GameConstants.maxLevel + (GameConstants.colorPalette[7] - 1 + GameConstants.holdTime) * i;
			// The label row's y is built from fixed offsets 25 and 17 plus colorPalette[3] and
			// [7]. Each label is anchored bottom-left (36 equals Graphics.BOTTOM | Graphics.LEFT)
			// at yy + speedFactor - 29.
			int yy = GameConstants.minLevel + 25 + GameConstants.colorPalette[3] + 17 + GameConstants.colorPalette[7];

			// With musicEnabled false, i jumps from 5 to 6 after xx has been computed.
			// slotOrder[6] is then drawn in column 5, slotOrder[5] is not drawn, and the loop's
			// own increment moves on to 7, so column 6 gets no label. slotOrder needs an entry at
			// index 6 whenever releasedKey is 6 or more.
			if (!GameConstants.musicEnabled && i == 5)
				i++;

			TextRenderer.drawText(2, g, Layout.labels[Layout.slotOrder[i + 0]], xx + 2,
					yy + GameConstants.speedFactor - 29, 36);
		}

		// The controller layers, its bar and the footer are drawn over the menu.
		GameController.paint(g);
		GameController.paintBar(g);
		paintFooter(g);

		// menuIndex 0 shows soft key 2, and any other value shows soft key 3. During a transition
		// this painter can run for the previous screen while menuIndex already holds the next one,
		// in which case soft key 3 is shown.
		if (GameConstants.menuIndex == 0) {
			Chrome.drawSoftKey(g, 2);
			return;
		}
		Chrome.drawSoftKey(g, 3);
	}

	/**
	 * Paints up to three side-by-side cards, one for each loaded image: hudImage at maxLevel,
	 * titleImage at maxLevel + scrollOffset and footerImage at maxLevel + 2 × scrollOffset. Each
	 * card has a box, the image, a box under the image and a text block. A titled header and nav
	 * bar at panelX carry left and right arrows. Card gravity is highlighted except in demo mode.
	 * The titleImage and footerImage cards read hudImage.height for their lower parts, so hudImage
	 * must be non-null whenever either of them is.
	 */
	private static void paintScrollPanel(Graphics g) {

		paintCorners(g);

		// Title bar
		g.setColor(10788499);
		g.fillRect(GameConstants.panelX, GameConstants.minLevel, GameConstants.tileMap[0], GameConstants.tileMap[1]);

		// Nav bar
		g.setColor(11088421);
		g.fillRect(GameConstants.panelX, GameConstants.minLevel + GameConstants.tileMap[1], GameConstants.tileMap[2],
				GameConstants.tileMap[3]);

		// The right arrow (sprite 0) appears while gravity < releasedKey - 1 and the left arrow
		// (sprite 1) while gravity > 0. With 3 cards, gravity 0 shows only the right arrow and
		// gravity 2 only the left. Both are bottom-aligned to the nav bar using
		// bulletSprites[1].height.
		if (GameConstants.gravity < GameConstants.releasedKey - 1)
			GameConstants.bulletSprites[0].draw(g, GameConstants.panelX + GameConstants.tileMap[2] + 5,
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3]
							- GameConstants.bulletSprites[1].height);
		if (GameConstants.gravity > 0)
			GameConstants.bulletSprites[1].draw(g, GameConstants.panelX - GameConstants.bulletSprites[1].width - 5,
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3]
							- GameConstants.bulletSprites[1].height);

		// The braceless if guards only the fillRect, whose y includes hudImage.height. The colour
		// is set either way.
		g.setColor(11088421);
		if (GameConstants.hudImage != null)
		g.fillRect(GameConstants.panelX,
				GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5]
						+ GameConstants.tileMap[7] + GameConstants.tileMap[9] + GameConstants.tileMap[11]
						+ GameConstants.hudImage.height,
				GameConstants.tileMap[12], GameConstants.tileMap[13]);

		// Card 1: a [6]×[7] box, hudImage anchored top-left beneath it, a [8]×[9] box below the
		// image, and text 51 placed 3 pixels in and 5 below the image, given a width of tileMap[0]
		// - 6.
		if (GameConstants.hudImage != null) {
			g.setColor(10788499);
			g.fillRect(GameConstants.maxLevel,
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5],
					GameConstants.tileMap[6], GameConstants.tileMap[7]);

			GameConstants.hudImage.drawAnchored(g, GameConstants.maxLevel,
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5]
							+ GameConstants.tileMap[7],
					20);

			g.fillRect(GameConstants.maxLevel,
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5]
							+ GameConstants.tileMap[7] + GameConstants.hudImage.height,
					GameConstants.tileMap[8], GameConstants.tileMap[9]);

			TextRenderer.drawText(2, g, 51, GameConstants.maxLevel + 3,
					5 + GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3]
							+ GameConstants.tileMap[5] + GameConstants.tileMap[7] + GameConstants.hudImage.height,
					GameConstants.tileMap[0] - 6, 20);
		}

		// Card 2 has the same shape shifted right by scrollOffset. Its lower box and text are
		// placed by hudImage.height, not titleImage's, and the colour is switched to black before
		// its text.
		if (GameConstants.titleImage != null) {
			g.setColor(10788499);
			g.fillRect(GameConstants.maxLevel + GameConstants.scrollOffset,
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5],
					GameConstants.tileMap[6], GameConstants.tileMap[7]);

			GameConstants.titleImage.drawAnchored(g, GameConstants.maxLevel + GameConstants.scrollOffset,
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5]
							+ GameConstants.tileMap[7],
					20);

			g.fillRect(GameConstants.maxLevel + GameConstants.scrollOffset,
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5]
							+ GameConstants.tileMap[7] + GameConstants.hudImage.height,
					GameConstants.tileMap[8], GameConstants.tileMap[9]);

			g.setColor(0);

			TextRenderer.drawText(2, g, 52, GameConstants.maxLevel + GameConstants.scrollOffset + 3,
					5 + GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3]
							+ GameConstants.tileMap[5] + GameConstants.tileMap[7] + GameConstants.hudImage.height,
					GameConstants.tileMap[0] - 6, 20);
		}

		// Card 3 is shifted right by 2 × scrollOffset (scrollOffset << 1) and is otherwise laid
		// out like card 2.
		if (GameConstants.footerImage != null) {
			g.setColor(10788499);
			g.fillRect(GameConstants.maxLevel + (GameConstants.scrollOffset << 1),
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5],
					GameConstants.tileMap[6], GameConstants.tileMap[7]);

			GameConstants.footerImage.drawAnchored(g, GameConstants.maxLevel + (GameConstants.scrollOffset << 1),
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5]
							+ GameConstants.tileMap[7],
					20);

			g.fillRect(GameConstants.maxLevel + (GameConstants.scrollOffset << 1),
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5]
							+ GameConstants.tileMap[7] + GameConstants.hudImage.height,
					GameConstants.tileMap[8], GameConstants.tileMap[9]);

			g.setColor(0);

			TextRenderer.drawText(2, g, 53, GameConstants.maxLevel + (GameConstants.scrollOffset << 1) + 3,
					5 + GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3]
							+ GameConstants.tileMap[5] + GameConstants.tileMap[7] + GameConstants.hudImage.height,
					GameConstants.tileMap[0] - 6, 20);
		}

		// Selected item
		if (!DemoScreen.isDemoMode()) {
			// The highlight covers card gravity's top box. It is drawn after the cards so it lies
			// over that box, and before the card labels so they appear on it.
			g.setColor(15663104);
			g.fillRect(GameConstants.maxLevel + GameConstants.scrollOffset * GameConstants.gravity,
					GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5],
					GameConstants.tileMap[6], GameConstants.tileMap[7]);
		}

		// The header title goes at panelX. The nav text 47 after it uses the small system font
		// (face 0, style 0, size 8).
		TextRenderer.drawText(0, g, Layout.labels[2], GameConstants.panelX + 2, GameConstants.minLevel - 1, 20);

		g.setFont(Font.getFont(0, 0, 8));

		TextRenderer.drawText(2, g, 47, GameConstants.panelX + 2, GameConstants.minLevel + 1 + GameConstants.tileMap[1], 20);

		// Card labels use an italic medium monospace font (face 32, style 2, size 0). They are
		// anchored bottom-left on the line where each image begins, which puts them in the
		// highlighted box, and the font stays set on g after this method.
		g.setFont(Font.getFont(32, 2, 0));
		TextRenderer.drawText(2, g, Layout.labels[6], GameConstants.maxLevel + 2,
				GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5]
						+ GameConstants.tileMap[7],
				36);
		// labelSpacing spaces the labels and scrollOffset spaces the cards. They are separate
		// fields and line up only when equal.
		TextRenderer.drawText(2, g, Layout.labels[7], GameConstants.maxLevel + 2 + GameConstants.labelSpacing,
				GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5]
						+ GameConstants.tileMap[7],
				36);
		TextRenderer.drawText(2, g, Layout.labels[8], GameConstants.maxLevel + 2 + (GameConstants.labelSpacing << 1),
				GameConstants.minLevel + GameConstants.tileMap[1] + GameConstants.tileMap[3] + GameConstants.tileMap[5]
						+ GameConstants.tileMap[7],
				36);

		GameController.paint(g);
		paintFooter(g);

		// Soft key 2 is drawn only outside demo mode; soft key 1 is drawn in both cases.
		if (!DemoScreen.isDemoMode()) {
			Chrome.drawSoftKey(g, 2);
		}

		Chrome.drawSoftKey(g, 1);
	}

	/**
	 * Draws the corners, then the scroll box, which picks its behaviour from menuIndex. It adds
	 * the title Layout.labels[15] top-left at (maxLevel, minLevel), the footer and soft key 1.
	 * Under menuIndex 15 the box shows paged text with a scroll bar.
	 */
	private static void paintBanner(Graphics g) {
		paintCorners(g);
		paintScrollBox(g);

		TextRenderer.drawText(0, g, Layout.labels[15], GameConstants.maxLevel, GameConstants.minLevel, 20);

		paintFooter(g);

		Chrome.drawSoftKey(g, 1);
	}

	/**
	 * Same sequence as paintBanner, titled Layout.labels[22]. With menuIndex 22 the scroll box
	 * moves its text up one pixel per call, or pins it when it fits.
	 */
	private static void paintNotice(Graphics g) {
		paintCorners(g);
		paintScrollBox(g);

		TextRenderer.drawText(0, g, Layout.labels[22], GameConstants.maxLevel, GameConstants.minLevel, 20);

		paintFooter(g);
		Chrome.drawSoftKey(g, 1);
	}

	/**
	 * Paints three item columns spaced waveSpeed apart from maxLevel, each with three selectable
	 * rows and a detail area, and highlights column gravity. Each column reads its own indexes:
	 * cursorSpeed, pulseTimer and pulseAmount for the first, flashTimer, flashColor and shakeTimer
	 * for the second, and shakeAmount, shakeCarIndex and reloadTimer for the third. In the focused
	 * column, cursorFrame 0 or 1 shows three 10-slot meters with the item sprite, 2 shows car
	 * details, and 3 leaves the area empty. Unfocused columns show meters.
	 */
	private static void paintStatsPanel(Graphics g) {

		paintCorners(g);

		g.setColor(10788499);
		g.fillRect(GameConstants.waveTimer, GameConstants.minLevel, GameConstants.waveYs[0], GameConstants.waveYs[1]);

		// Nav bar
		g.setColor(11088421);
		g.fillRect(GameConstants.waveTimer, GameConstants.minLevel + GameConstants.waveYs[1], GameConstants.waveYs[2],
				GameConstants.waveYs[3]);

		// The nav arrows appear only while cursorFrame is 0, following the same gravity and
		// releasedKey rules as paintScrollPanel.
		if (GameConstants.cursorFrame == 0) {
			if (GameConstants.gravity < GameConstants.releasedKey - 1)
				GameConstants.bulletSprites[0].draw(g, GameConstants.waveTimer + GameConstants.waveYs[2] + 5,
						GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3]
								- GameConstants.bulletSprites[1].height);
			if (GameConstants.gravity > 0)
				GameConstants.bulletSprites[1].draw(g, GameConstants.waveTimer - GameConstants.bulletSprites[1].width - 5,
						GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3]
								- GameConstants.bulletSprites[1].height);
		}

		// Three column backgrounds
		g.setColor(4868682);
		// Each column gets the same stacked boxes: a [6]×[7] head, a [8]×[9] row area, a [12]×[13]
		// detail box after the [11] gap, a [14]×[15] box and a [16]×[17] box.
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5],
				GameConstants.waveYs[6], GameConstants.waveYs[7]);
		g.setColor(8289659);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7],
				GameConstants.waveYs[8], GameConstants.waveYs[9]);
		g.setColor(8289659);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11],
				GameConstants.waveYs[12], GameConstants.waveYs[13]);
		g.setColor(4868682);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11]
						+ GameConstants.waveYs[13],
				GameConstants.waveYs[14], GameConstants.waveYs[15]);
		g.setColor(8289659);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11]
						+ GameConstants.waveYs[13] + GameConstants.waveYs[15],
				GameConstants.waveYs[16], GameConstants.waveYs[17]);

		g.setColor(4868682);
		// The second column's boxes are identical, shifted right by waveSpeed.
		g.fillRect(GameConstants.maxLevel + GameConstants.waveSpeed,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5],
				GameConstants.waveYs[6], GameConstants.waveYs[7]);
		g.setColor(8289659);
		g.fillRect(GameConstants.maxLevel + GameConstants.waveSpeed,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7],
				GameConstants.waveYs[8], GameConstants.waveYs[9]);
		g.setColor(8289659);
		g.fillRect(GameConstants.maxLevel + GameConstants.waveSpeed,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11],
				GameConstants.waveYs[12], GameConstants.waveYs[13]);
		g.setColor(4868682);
		g.fillRect(GameConstants.maxLevel + GameConstants.waveSpeed,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11]
						+ GameConstants.waveYs[13],
				GameConstants.waveYs[14], GameConstants.waveYs[15]);
		g.setColor(8289659);
		g.fillRect(GameConstants.maxLevel + GameConstants.waveSpeed,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11]
						+ GameConstants.waveYs[13] + GameConstants.waveYs[15],
				GameConstants.waveYs[16], GameConstants.waveYs[17]);

		g.setColor(4868682);
		// The third column's boxes are shifted right by 2 × waveSpeed (waveSpeed << 1).
		g.fillRect(GameConstants.maxLevel + (GameConstants.waveSpeed << 1),
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5],
				GameConstants.waveYs[6], GameConstants.waveYs[7]);
		g.setColor(8289659);
		g.fillRect(GameConstants.maxLevel + (GameConstants.waveSpeed << 1),
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7],
				GameConstants.waveYs[8], GameConstants.waveYs[9]);
		g.setColor(8289659);
		g.fillRect(GameConstants.maxLevel + (GameConstants.waveSpeed << 1),
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11],
				GameConstants.waveYs[12], GameConstants.waveYs[13]);
		g.setColor(4868682);
		g.fillRect(GameConstants.maxLevel + (GameConstants.waveSpeed << 1),
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11]
						+ GameConstants.waveYs[13],
				GameConstants.waveYs[14], GameConstants.waveYs[15]);
		g.setColor(8289659);
		g.fillRect(GameConstants.maxLevel + (GameConstants.waveSpeed << 1),
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11]
						+ GameConstants.waveYs[13] + GameConstants.waveYs[15],
				GameConstants.waveYs[16], GameConstants.waveYs[17]);

		g.setColor(11088421);
		// A bottom band at waveTimer, [18]×[19], below all of the column boxes.
		g.fillRect(GameConstants.waveTimer,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11]
						+ GameConstants.waveYs[13] + GameConstants.waveYs[15] + GameConstants.waveYs[17],
				GameConstants.waveYs[18], GameConstants.waveYs[19]);

		// sxx is a row height of a quarter of the row area waveYs[9], and sxxx a quarter of that,
		// used as the gap. Rows start at yy and repeat every sxx + sxxx. With waveYs[9] = 64, sxx
		// = 16 and sxxx = 4, so rows begin 4, 24 and 44 pixels below the row area's top.
		int sxx = GameConstants.waveYs[9] >> 2;
		int sxxx = sxx >> 2;

		int yy = GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
				+ GameConstants.waveYs[7] + sxxx;
		g.setColor(15663104);

		// cursorFrame 0 highlights the head box of column gravity. Otherwise a 68×sxx bar covers
		// row cursorFrame - 1 in that column, starting waveYs[0] - 82 pixels right of the column's
		// left edge.
		if (GameConstants.cursorFrame == 0) {
			g.fillRect(GameConstants.maxLevel + GameConstants.waveSpeed * GameConstants.gravity,
					GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5],
					GameConstants.waveYs[6], GameConstants.waveYs[7]);
		} else {
			g.fillRect(GameConstants.maxLevel + 8 + GameConstants.waveSpeed * GameConstants.gravity
					+ GameConstants.waveYs[0] - 99 + 9,
					yy + (GameConstants.cursorFrame - 1) * (sxxx + sxx), 68, sxx);
		}

		// zoomCar is the top of the row area. The detail box starts at zoomCar + waveYs[9] +
		// waveYs[11].
		int zoomCar = GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
				+ GameConstants.waveYs[7];

		// h is arrow sprite 4's width, used to place the right-hand arrows so they end 9 pixels
		// inside the column.
		short h = GameConstants.bulletSprites[4].width;

		// First column
		TextRenderer.drawText(2, g, 4, GameConstants.maxLevel + 2, yy + (sxx >> 1), 6);
		// The row 0 value is the statLabels entry for item carSelectLookup[cursorSpeed], centred
		// (anchor 3) on x = maxLevel + 97 and the row's middle.
		TextRenderer.drawText(2, g, DataTables.statLabels[DataTables.carSelectLookup[GameConstants.cursorSpeed]],
				GameConstants.maxLevel + 99 - 2, yy + (sxx >> 1), 3);

		// Row 1 shows label 13, and its value is read through slotLookup[pulseTimer] and then
		// carIndexes into statValueLabels.
		TextRenderer.drawText(2, g, 13, GameConstants.maxLevel + 2, yy + (sxxx + sxx) + (sxx >> 1), 6);
		TextRenderer.drawText(2, g,
				DataTables.statValueLabels[DataTables.carIndexes[DataTables.slotLookup[GameConstants.pulseTimer]]],
				GameConstants.maxLevel + 99 - 2, yy + (sxxx + sxx) + (sxx >> 1), 3);

		// Row 2 is at yy + 2 × (sxxx + sxx). `sxxx + sxx << 1` shifts the whole sum because +
		// binds tighter than <<.
		TextRenderer.drawText(2, g, 32, GameConstants.maxLevel + 2, yy + (sxxx + sxx << 1) + (sxx >> 1), 6);
		TextRenderer.drawText(2, g, Layout.pulseLabels[GameConstants.pulseAmount], GameConstants.maxLevel + 99 - 2,
				yy + (sxxx + sxx << 1) + (sxx >> 1), 3);

		// kk is a fifth of the row area height and spaces the car detail lines at kk/4, 2kk, 3kk
		// and 4kk below the detail top.
		int kk = GameConstants.waveYs[9] / 5;

		// Arrows flank all three rows only in the focused column. The left arrow starts at
		// maxLevel + waveYs[0] - 90, the right one ends 9 pixels before waveYs[0], and (sxx -
		// arrow height)/2 centres both vertically in each row.
		if (GameConstants.gravity == 0) {
			GameConstants.bulletSprites[4].draw(g, GameConstants.maxLevel + 9 + GameConstants.waveYs[0] - 99,
					yy + (sxx - GameConstants.bulletSprites[0].height >> 1));
			GameConstants.bulletSprites[5].draw(g, GameConstants.maxLevel + GameConstants.waveYs[0] - h - 9,
					yy + (sxx - GameConstants.bulletSprites[0].height >> 1));

			GameConstants.bulletSprites[4].draw(g, GameConstants.maxLevel + 9 + GameConstants.waveYs[0] - 99,
					yy + (sxxx + sxx) + (sxx - GameConstants.bulletSprites[0].height >> 1));
			GameConstants.bulletSprites[5].draw(g, GameConstants.maxLevel + GameConstants.waveYs[0] - h - 9,
					yy + (sxxx + sxx) + (sxx - GameConstants.bulletSprites[0].height >> 1));

			GameConstants.bulletSprites[4].draw(g, GameConstants.maxLevel + 9 + GameConstants.waveYs[0] - 99,
					yy + (sxxx + sxx << 1) + (sxx - GameConstants.bulletSprites[0].height >> 1));
			GameConstants.bulletSprites[5].draw(g, GameConstants.maxLevel + GameConstants.waveYs[0] - h - 9,
					yy + (sxxx + sxx << 1) + (sxx - GameConstants.bulletSprites[0].height >> 1));

			// With a row selected, that row's arrows are redrawn with sprites 2 and 3 over the
			// plain ones.
			if (GameConstants.cursorFrame != 0) {
				GameConstants.bulletSprites[2].draw(g, GameConstants.maxLevel + 9 + GameConstants.waveYs[0] - 99,
						yy + (GameConstants.cursorFrame - 1) * (sxxx + sxx)
								+ (sxx - GameConstants.bulletSprites[0].height >> 1));
				GameConstants.bulletSprites[3].draw(g, GameConstants.maxLevel + GameConstants.waveYs[0] - h - 9,
						yy + (GameConstants.cursorFrame - 1) * (sxxx + sxx)
								+ (sxx - GameConstants.bulletSprites[0].height >> 1));
			}

			// Meter view: labels 57, 58 and 59 at a quarter, a half and three quarters of the
			// detail height waveYs[13], each with a meter to its right.
			if (GameConstants.cursorFrame == 0 || GameConstants.cursorFrame == 1) {
				TextRenderer.drawText(2, g, 57,
						GameConstants.maxLevel + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2), 6);
				// Each meter first draws 10 heroSprite copies, then levelLabelIds[item × 3 + k]
				// enemySprite copies from the same start. A level of 4 therefore covers the first
				// 4 of the 10 positions when both sprites share a width.
				drawRepeatedSprite(g, 0, 10,
						GameConstants.maxLevel + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));

				TextRenderer.drawText(2, g, 58,
						GameConstants.maxLevel + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1), 6);
				drawRepeatedSprite(g, 0, 10,
						GameConstants.maxLevel + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));

				TextRenderer.drawText(2, g, 59,
						GameConstants.maxLevel + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3,
						6);
				drawRepeatedSprite(g, 0, 10,
						GameConstants.maxLevel + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

				// levelLabelIds holds three levels per item, read at item × 3, + 1 and + 2 for the
				// three meters. Item 2 reads entries 6, 7 and 8.
				drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.carSelectLookup[GameConstants.cursorSpeed] * 3],
						GameConstants.maxLevel + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));
				drawRepeatedSprite(g, 1,
						DataTables.levelLabelIds[DataTables.carSelectLookup[GameConstants.cursorSpeed] * 3 + 1],
						GameConstants.maxLevel + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));
				drawRepeatedSprite(g, 1,
						DataTables.levelLabelIds[DataTables.carSelectLookup[GameConstants.cursorSpeed] * 3 + 2],
						GameConstants.maxLevel + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

				// Locked items are shown with smokeSprites[5] in place of their own sprite. Either
				// one is vertically centred in the detail height using sprite 0's height.
				if (!GameController.isLocked(DataTables.carSelectLookup[GameConstants.cursorSpeed]))
					GameConstants.smokeSprites[DataTables.carSelectLookup[GameConstants.cursorSpeed]].draw(g,
							GameConstants.maxLevel, zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
									+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
				else
					GameConstants.smokeSprites[5].draw(g, GameConstants.maxLevel,
							zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
									+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
			}

			else if (GameConstants.cursorFrame == 2) {
				// Detail view for cursorFrame 2: the car's explosionSprites entry, picked through
				// carIndexes, at the detail box's top-left, with the car name top-centred a
				// quarter of kk below.
				GameConstants.explosionSprites[DataTables.carIndexes[DataTables.slotLookup[GameConstants.pulseTimer]]].draw(g,
						GameConstants.maxLevel, zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]);

				TextRenderer.drawText(2, g, DataTables.carNameLabels[DataTables.slotLookup[GameConstants.pulseTimer]],
						GameConstants.maxLevel + GameConstants.towerSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk >> 2), 17);

				TextRenderer.drawText(2, g, 113, GameConstants.maxLevel + GameConstants.explosionSprites[0].width + 2,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 1), 6);
				TextRenderer.drawText(2, g, 114, GameConstants.maxLevel + GameConstants.explosionSprites[0].width + 2,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + kk + (kk << 1), 6);
				TextRenderer.drawText(2, g, 115, GameConstants.maxLevel + GameConstants.explosionSprites[0].width + 2,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 2), 6);

				// carSpeedTenths stores tenths and is printed as the whole part, a point and the
				// last digit. 137 becomes 13.7 followed by unitLabels[116].
				TextRenderer.drawText(2, g,
						new StringBuffer().append("")
								.append(DataTables.carSpeedTenths[DataTables.slotLookup[GameConstants.pulseTimer]] / 10)
								.append(".")
								.append(DataTables.carSpeedTenths[DataTables.slotLookup[GameConstants.pulseTimer]] % 10)
								.append(Chrome.unitLabels[116]).toString(),
						GameConstants.maxLevel + GameConstants.towerSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 1) - 15,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 1), 6);
				// carTypeTable holds two entries per car. Index slot × 2 picks the carTypeLabels
				// entry and slot × 2 + 1 the carSubLabels entry, so car 3 uses entries 6 and 7.
				TextRenderer.drawText(2, g,
						DataTables.carTypeLabels[DataTables.carTypeTable[DataTables.slotLookup[GameConstants.pulseTimer] << 1]],
						GameConstants.maxLevel + GameConstants.towerSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 1) - 15,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + kk + (kk << 1), 6);
				TextRenderer.drawText(2, g,
						DataTables.carSubLabels[DataTables.carTypeTable[(DataTables.slotLookup[GameConstants.pulseTimer] << 1) + 1]],
						GameConstants.maxLevel + GameConstants.towerSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 1) - 15,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 2), 6);

				// The car's towerSprites entry is right-aligned in the column, inset by (waveYs[0]
				// - explosion width)/16, and vertically centred on the 3kk line.
				GameConstants.towerSprites[DataTables.slotLookup[GameConstants.pulseTimer]].draw(g,
						GameConstants.maxLevel + GameConstants.waveYs[0]
								- (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 4)
								- GameConstants.towerSprites[0].width,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + kk + (kk << 1)
								- (GameConstants.towerSprites[0].height >> 1));

				// Owned cars get ownedMarkSprite anchored at the bottom-right corner of the
				// explosion sprite, one pixel inside it.
				if (GameController.isOwned(DataTables.slotLookup[GameConstants.pulseTimer]))
					GameConstants.ownedMarkSprite.drawAnchored(g,
							GameConstants.maxLevel + GameConstants.explosionSprites[0].width - 1,
							zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
									+ GameConstants.explosionSprites[0].height - 1,
							Graphics.BOTTOM | Graphics.RIGHT);
			}

			else if (GameConstants.cursorFrame == 3) {

			}

		} else {
			// An unfocused first column gets the meter view, with the same calls as the
			// cursorFrame 0 or 1 branch.
			TextRenderer.drawText(2, g, 57,
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2), 6);
			drawRepeatedSprite(g, 0, 10,
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));

			TextRenderer.drawText(2, g, 58,
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1), 6);
			drawRepeatedSprite(g, 0, 10,
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));

			TextRenderer.drawText(2, g, 59,
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3, 6);
			drawRepeatedSprite(g, 0, 10,
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.carSelectLookup[GameConstants.cursorSpeed] * 3],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.carSelectLookup[GameConstants.cursorSpeed] * 3 + 1],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.carSelectLookup[GameConstants.cursorSpeed] * 3 + 2],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

			if (!GameController.isLocked(DataTables.carSelectLookup[GameConstants.cursorSpeed]))
				GameConstants.smokeSprites[DataTables.carSelectLookup[GameConstants.cursorSpeed]].draw(g,
						GameConstants.maxLevel, zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
								+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
			else
				GameConstants.smokeSprites[5].draw(g, GameConstants.maxLevel,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
								+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
		}

		// Text 61 is vertically centred in the [14]×[15] box with a width of waveYs[14] - 10. The
		// other two columns pass the full waveYs[14].
		TextRenderer.drawText(2, g, 61, GameConstants.maxLevel + 5,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11]
						+ GameConstants.waveYs[13] + (GameConstants.waveYs[15] >> 1),
				GameConstants.waveYs[14] - 10, 6);

		// Second column
		TextRenderer.drawText(2, g, 4, GameConstants.maxLevel + 2 + GameConstants.waveSpeed, yy, 20);
		// In the second column the row labels, and the values of rows 1 and 2, are anchored at
		// each row's top edge (20 and 17) rather than at its middle as in the first column. The
		// row 0 value is still centred.
		TextRenderer.drawText(2, g, DataTables.statLabels[DataTables.statusLookup[GameConstants.flashTimer]],
				GameConstants.maxLevel + 99 - 2 + GameConstants.waveSpeed, yy + (sxx >> 1), 3);

		TextRenderer.drawText(2, g, 13, GameConstants.maxLevel + 2 + GameConstants.waveSpeed, yy + (sxxx + sxx), 20);
		TextRenderer.drawText(2, g,
				DataTables.statValueLabels[DataTables.carIndexes[DataTables.flashLookup[GameConstants.flashColor]]],
				GameConstants.maxLevel + 99 - 2 + GameConstants.waveSpeed, yy + (sxxx + sxx), 17);

		TextRenderer.drawText(2, g, 32, GameConstants.maxLevel + 2 + GameConstants.waveSpeed, yy + (sxxx + sxx << 1), 20);
		TextRenderer.drawText(2, g, Layout.pulseLabels[GameConstants.shakeTimer],
				GameConstants.maxLevel + 99 - 2 + GameConstants.waveSpeed, yy + (sxxx + sxx << 1), 17);

		// When gravity is 1 the focus arrows and detail view go to this column, mirroring the
		// first column shifted right by waveSpeed.
		if (GameConstants.gravity == 1) {

			GameConstants.bulletSprites[4].draw(g,
					GameConstants.maxLevel + 9 + GameConstants.waveSpeed + GameConstants.waveYs[0] - 99,
					yy + (sxx - GameConstants.bulletSprites[0].height >> 1));
			GameConstants.bulletSprites[5].draw(g,
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.waveYs[0] - h - 9,
					yy + (sxx - GameConstants.bulletSprites[0].height >> 1));

			GameConstants.bulletSprites[4].draw(g,
					GameConstants.maxLevel + 9 + GameConstants.waveSpeed + GameConstants.waveYs[0] - 99,
					yy + (sxxx + sxx) + (sxx - GameConstants.bulletSprites[0].height >> 1));
			GameConstants.bulletSprites[5].draw(g,
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.waveYs[0] - h - 9,
					yy + (sxxx + sxx) + (sxx - GameConstants.bulletSprites[0].height >> 1));

			GameConstants.bulletSprites[4].draw(g,
					GameConstants.maxLevel + 9 + GameConstants.waveSpeed + GameConstants.waveYs[0] - 99,
					yy + (sxxx + sxx << 1) + (sxx - GameConstants.bulletSprites[0].height >> 1));
			GameConstants.bulletSprites[5].draw(g,
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.waveYs[0] - h - 9,
					yy + (sxxx + sxx << 1) + (sxx - GameConstants.bulletSprites[0].height >> 1));

			if (GameConstants.cursorFrame != 0) {
				GameConstants.bulletSprites[2].draw(g,
						GameConstants.maxLevel + 9 + GameConstants.waveSpeed + GameConstants.waveYs[0] - 99,
						yy + (GameConstants.cursorFrame - 1) * (sxxx + sxx)
								+ (sxx - GameConstants.bulletSprites[0].height >> 1));
				GameConstants.bulletSprites[3].draw(g,
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.waveYs[0] - h - 9,
						yy + (GameConstants.cursorFrame - 1) * (sxxx + sxx)
								+ (sxx - GameConstants.bulletSprites[0].height >> 1));
			}

			if (GameConstants.cursorFrame == 0 || GameConstants.cursorFrame == 1) {
				TextRenderer.drawText(2, g, 57,
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2), 6);
				drawRepeatedSprite(g, 0, 10,
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));

				TextRenderer.drawText(2, g, 58,
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1), 6);
				drawRepeatedSprite(g, 0, 10,
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));

				TextRenderer.drawText(2, g, 59,
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3,
						6);
				drawRepeatedSprite(g, 0, 10,
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

				drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.statusLookup[GameConstants.flashTimer] * 3],
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));
				drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.statusLookup[GameConstants.flashTimer] * 3 + 1],
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));
				drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.statusLookup[GameConstants.flashTimer] * 3 + 2],
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

				if (!GameController.isLocked(DataTables.statusLookup[GameConstants.flashTimer]))
					GameConstants.smokeSprites[DataTables.statusLookup[GameConstants.flashTimer]].draw(g,
							GameConstants.maxLevel + GameConstants.waveSpeed,
							zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
									+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
				else
					GameConstants.smokeSprites[5].draw(g, GameConstants.maxLevel + GameConstants.waveSpeed,
							zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
									+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
			}

			else if (GameConstants.cursorFrame == 2) {

				// Detail view for the second column, with the car chosen by
				// flashLookup[flashColor].
				GameConstants.explosionSprites[DataTables.carIndexes[DataTables.flashLookup[GameConstants.flashColor]]].draw(g,
						GameConstants.maxLevel + GameConstants.waveSpeed,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]);

				TextRenderer.drawText(2, g, DataTables.carNameLabels[DataTables.flashLookup[GameConstants.flashColor]],
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.towerSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.towerSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk >> 2), 17);

				TextRenderer.drawText(2, g, 113,
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.explosionSprites[0].width + 2,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 1), 6);
				TextRenderer.drawText(2, g, 114,
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.explosionSprites[0].width + 2,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + kk + (kk << 1), 6);
				TextRenderer.drawText(2, g, 115,
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.explosionSprites[0].width + 2,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 2), 6);

				TextRenderer.drawText(2, g,
						new StringBuffer().append("")
								.append(DataTables.carSpeedTenths[DataTables.flashLookup[GameConstants.flashColor]] / 10)
								.append(".")
								.append(DataTables.carSpeedTenths[DataTables.flashLookup[GameConstants.flashColor]] % 10)
								.append(Chrome.unitLabels[116]).toString(),
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.towerSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 1) - 15,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 1), 6);
				TextRenderer.drawText(2, g,
						DataTables.carTypeLabels[DataTables.carTypeTable[DataTables.flashLookup[GameConstants.flashColor] << 1]],
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.towerSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 1) - 15,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + kk + (kk << 1), 6);
				TextRenderer.drawText(2, g,
						DataTables.carSubLabels[DataTables.carTypeTable[(DataTables.flashLookup[GameConstants.flashColor] << 1) + 1]],
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.towerSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 1) - 15,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 2), 6);

				GameConstants.towerSprites[DataTables.flashLookup[GameConstants.flashColor]].draw(g,
						GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.waveYs[0]
								- (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 4)
								- GameConstants.towerSprites[0].width,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + kk + (kk << 1)
								- (GameConstants.towerSprites[0].height >> 1));

				if (GameController.isOwned(DataTables.flashLookup[GameConstants.flashColor]))
					GameConstants.ownedMarkSprite.drawAnchored(g,
							GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.explosionSprites[0].width - 1,
							zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
									+ GameConstants.explosionSprites[0].height - 1,
							Graphics.BOTTOM | Graphics.RIGHT);
			}

			else if (GameConstants.cursorFrame == 3) {

			}

		} else {
			// An unfocused second column gets the meter view for item statusLookup[flashTimer].
			TextRenderer.drawText(2, g, 57,
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2), 6);
			drawRepeatedSprite(g, 0, 10,
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));

			TextRenderer.drawText(2, g, 58,
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1), 6);
			drawRepeatedSprite(g, 0, 10,
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));

			TextRenderer.drawText(2, g, 59,
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3, 6);
			drawRepeatedSprite(g, 0, 10,
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.statusLookup[GameConstants.flashTimer] * 3],
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.statusLookup[GameConstants.flashTimer] * 3 + 1],
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.statusLookup[GameConstants.flashTimer] * 3 + 2],
					GameConstants.maxLevel + GameConstants.waveSpeed + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

			if (!GameController.isLocked(DataTables.statusLookup[GameConstants.flashTimer]))
				GameConstants.smokeSprites[DataTables.statusLookup[GameConstants.flashTimer]].draw(g,
						GameConstants.maxLevel + GameConstants.waveSpeed,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
								+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
			else
				GameConstants.smokeSprites[5].draw(g, GameConstants.maxLevel + GameConstants.waveSpeed,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
								+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
		}

		// Text 63 centred in the second column's [14]×[15] box.
		TextRenderer.drawText(2, g, 63, GameConstants.maxLevel + 5 + GameConstants.waveSpeed,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11]
						+ GameConstants.waveYs[13] + (GameConstants.waveYs[15] >> 1),
				GameConstants.waveYs[14], 6);

		// Third column
		TextRenderer.drawText(2, g, 4, GameConstants.maxLevel + 2 + (GameConstants.waveSpeed << 1), yy, 20);
		// The third column reads shakeLookup[shakeAmount], shakeCarLookup[shakeCarIndex] and
		// reloadTimer, with the same anchoring as the second column.
		TextRenderer.drawText(2, g, DataTables.statLabels[DataTables.shakeLookup[GameConstants.shakeAmount]],
				GameConstants.maxLevel + 99 - 2 + (GameConstants.waveSpeed << 1), yy + (sxx >> 1), 3);

		TextRenderer.drawText(2, g, 13, GameConstants.maxLevel + 2 + (GameConstants.waveSpeed << 1), yy + (sxxx + sxx),
				20);
		TextRenderer.drawText(2, g,
				DataTables.statValueLabels[DataTables.carIndexes[DataTables.shakeCarLookup[GameConstants.shakeCarIndex]]],
				GameConstants.maxLevel + 99 - 2 + (GameConstants.waveSpeed << 1), yy + (sxxx + sxx), 17);

		TextRenderer.drawText(2, g, 32, GameConstants.maxLevel + 2 + (GameConstants.waveSpeed << 1),
				yy + (sxxx + sxx << 1), 20);
		TextRenderer.drawText(2, g, Layout.pulseLabels[GameConstants.reloadTimer],
				GameConstants.maxLevel + 99 - 2 + (GameConstants.waveSpeed << 1), yy + (sxxx + sxx << 1), 17);

		// Columns are matched by gravity 0, 1 and 2. Any other gravity value leaves all three
		// columns unfocused, with no arrows and meter views everywhere.
		if (GameConstants.gravity == 2) {

			GameConstants.bulletSprites[4].draw(g,
					GameConstants.maxLevel + 9 + (GameConstants.waveSpeed << 1) + GameConstants.waveYs[0] - 99,
					yy + (sxx - GameConstants.bulletSprites[0].height >> 1));
			GameConstants.bulletSprites[5].draw(g,
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.waveYs[0] - h - 9,
					yy + (sxx - GameConstants.bulletSprites[0].height >> 1));

			GameConstants.bulletSprites[4].draw(g,
					GameConstants.maxLevel + 9 + (GameConstants.waveSpeed << 1) + GameConstants.waveYs[0] - 99,
					yy + (sxxx + sxx) + (sxx - GameConstants.bulletSprites[0].height >> 1));
			GameConstants.bulletSprites[5].draw(g,
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.waveYs[0] - h - 9,
					yy + (sxxx + sxx) + (sxx - GameConstants.bulletSprites[0].height >> 1));

			GameConstants.bulletSprites[4].draw(g,
					GameConstants.maxLevel + 9 + (GameConstants.waveSpeed << 1) + GameConstants.waveYs[0] - 99,
					yy + (sxxx + sxx << 1) + (sxx - GameConstants.bulletSprites[0].height >> 1));
			GameConstants.bulletSprites[5].draw(g,
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.waveYs[0] - h - 9,
					yy + (sxxx + sxx << 1) + (sxx - GameConstants.bulletSprites[0].height >> 1));

			if (GameConstants.cursorFrame != 0) {
				GameConstants.bulletSprites[2].draw(g,
						GameConstants.maxLevel + 9 + (GameConstants.waveSpeed << 1) + GameConstants.waveYs[0] - 99,
						yy + (GameConstants.cursorFrame - 1) * (sxxx + sxx)
								+ (sxx - GameConstants.bulletSprites[0].height >> 1));
				GameConstants.bulletSprites[3].draw(g,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.waveYs[0] - h - 9,
						yy + (GameConstants.cursorFrame - 1) * (sxxx + sxx)
								+ (sxx - GameConstants.bulletSprites[0].height >> 1));
			}

			if (GameConstants.cursorFrame == 0 || GameConstants.cursorFrame == 1) {
				TextRenderer.drawText(2, g, 57,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2), 6);
				drawRepeatedSprite(g, 0, 10,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));

				TextRenderer.drawText(2, g, 58,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1), 6);
				drawRepeatedSprite(g, 0, 10,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));

				TextRenderer.drawText(2, g, 59,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3,
						6);
				drawRepeatedSprite(g, 0, 10,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

				drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.shakeLookup[GameConstants.shakeAmount] * 3],
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));
				drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.shakeLookup[GameConstants.shakeAmount] * 3 + 1],
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));
				drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.shakeLookup[GameConstants.shakeAmount] * 3 + 2],
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

				if (!GameController.isLocked(DataTables.shakeLookup[GameConstants.shakeAmount]))
					GameConstants.smokeSprites[DataTables.shakeLookup[GameConstants.shakeAmount]].draw(g,
							GameConstants.maxLevel + (GameConstants.waveSpeed << 1),
							zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
									+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
				else
					GameConstants.smokeSprites[5].draw(g, GameConstants.maxLevel + (GameConstants.waveSpeed << 1),
							zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
									+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
			}

			else if (GameConstants.cursorFrame == 2) {

				// Detail view for the third column, with the car chosen by
				// shakeCarLookup[shakeCarIndex].
				GameConstants.explosionSprites[DataTables.carIndexes[DataTables.shakeCarLookup[GameConstants.shakeCarIndex]]]
						.draw(g, GameConstants.maxLevel + (GameConstants.waveSpeed << 1),
								zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]);

				TextRenderer.drawText(2, g, DataTables.carNameLabels[DataTables.shakeCarLookup[GameConstants.shakeCarIndex]],
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.explosionSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk >> 2), 17);

				TextRenderer.drawText(2, g, 113,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.explosionSprites[0].width + 2,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 1), 6);
				TextRenderer.drawText(2, g, 114,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.explosionSprites[0].width + 2,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + kk + (kk << 1), 6);
				TextRenderer.drawText(2, g, 115,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.explosionSprites[0].width + 2,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 2), 6);

				TextRenderer.drawText(2, g,
						new StringBuffer().append("")
								.append(DataTables.carSpeedTenths[DataTables.shakeCarLookup[GameConstants.shakeCarIndex]] / 10)
								.append(".")
								.append(DataTables.carSpeedTenths[DataTables.shakeCarLookup[GameConstants.shakeCarIndex]] % 10)
								.append(Chrome.unitLabels[116]).toString(),
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.towerSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 1) - 15,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 1), 6);
				TextRenderer.drawText(2, g,
						DataTables.carTypeLabels[DataTables.carTypeTable[DataTables.shakeCarLookup[GameConstants.shakeCarIndex] << 1]],
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.towerSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 1) - 15,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + kk + (kk << 1), 6);
				TextRenderer.drawText(2, g,
						DataTables.carSubLabels[DataTables.carTypeTable[(DataTables.shakeCarLookup[GameConstants.shakeCarIndex] << 1) + 1]],
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.towerSprites[0].width
								+ (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 1) - 15,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (kk << 2), 6);

				GameConstants.towerSprites[DataTables.shakeCarLookup[GameConstants.shakeCarIndex]].draw(g,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.waveYs[0]
								- (GameConstants.waveYs[0] - GameConstants.explosionSprites[0].width >> 4)
								- GameConstants.towerSprites[0].width,
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + kk + (kk << 1)
								- (GameConstants.towerSprites[0].height >> 1));

				if (GameController.isOwned(DataTables.shakeCarLookup[GameConstants.shakeCarIndex]))
					GameConstants.ownedMarkSprite.drawAnchored(g,
							GameConstants.maxLevel + (GameConstants.waveSpeed << 1)
									+ GameConstants.explosionSprites[0].width - 1,
							zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
									+ GameConstants.explosionSprites[0].height - 1,
							Graphics.BOTTOM | Graphics.RIGHT);
			}

			else if (GameConstants.cursorFrame == 3) {

			}

		} else {
			// An unfocused third column gets the meter view for item shakeLookup[shakeAmount].
			TextRenderer.drawText(2, g, 57,
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2), 6);
			drawRepeatedSprite(g, 0, 10,
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));

			TextRenderer.drawText(2, g, 58,
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1), 6);
			drawRepeatedSprite(g, 0, 10,
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));

			TextRenderer.drawText(2, g, 59,
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 4),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3, 6);
			drawRepeatedSprite(g, 0, 10,
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.shakeLookup[GameConstants.shakeAmount] * 3],
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.shakeLookup[GameConstants.shakeAmount] * 3 + 1],
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 1));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.shakeLookup[GameConstants.shakeAmount] * 3 + 2],
					GameConstants.maxLevel + (GameConstants.waveSpeed << 1) + GameConstants.smokeSprites[0].width
							+ (GameConstants.waveYs[0] - GameConstants.smokeSprites[0].width >> 1),
					zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11] + (GameConstants.waveYs[13] >> 2) * 3);

			if (!GameController.isLocked(DataTables.shakeLookup[GameConstants.shakeAmount]))
				GameConstants.smokeSprites[DataTables.shakeLookup[GameConstants.shakeAmount]].draw(g,
						GameConstants.maxLevel + (GameConstants.waveSpeed << 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
								+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
			else
				GameConstants.smokeSprites[5].draw(g, GameConstants.maxLevel + (GameConstants.waveSpeed << 1),
						zoomCar + GameConstants.waveYs[9] + GameConstants.waveYs[11]
								+ (GameConstants.waveYs[13] - GameConstants.smokeSprites[0].height >> 1));
		}

		// Text 64 centred in the third column's [14]×[15] box.
		TextRenderer.drawText(2, g, 64, GameConstants.maxLevel + 5 + (GameConstants.waveSpeed << 1),
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7] + GameConstants.waveYs[9] + GameConstants.waveYs[11]
						+ GameConstants.waveYs[13] + (GameConstants.waveYs[15] >> 1),
				GameConstants.waveYs[14], 6);

		// The header title Layout.labels[7] and nav text 47 go at waveTimer. Column labels 9, 10
		// and 11 follow, anchored bottom-left on the row area's top and spaced labelSpacing apart.
		TextRenderer.drawText(0, g, Layout.labels[7], GameConstants.waveTimer + 2, GameConstants.minLevel - 1, 20);
		TextRenderer.drawText(2, g, 47, GameConstants.waveTimer + 2, GameConstants.minLevel + 1 + GameConstants.waveYs[1],
				20);
		TextRenderer.drawText(2, g, Layout.labels[9], GameConstants.maxLevel + 2,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7],
				36);
		TextRenderer.drawText(2, g, Layout.labels[10], GameConstants.maxLevel + 2 + GameConstants.labelSpacing,
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7],
				36);
		TextRenderer.drawText(2, g, Layout.labels[11], GameConstants.maxLevel + 2 + (GameConstants.labelSpacing << 1),
				GameConstants.minLevel + GameConstants.waveYs[1] + GameConstants.waveYs[3] + GameConstants.waveYs[5]
						+ GameConstants.waveYs[7],
				36);

		// The controller layers and footer go over the whole panel.
		GameController.paint(g);
		paintFooter(g);

		// Soft key 3 is drawn unless bannerTimer is 1.
		if (GameConstants.bannerTimer != 1)
			Chrome.drawSoftKey(g, 3);
	}

	/**
	 * Paints a three-card panel shaped like paintScrollPanel, laid out from slotLayout with the
	 * header at columnWidth and the cards slotSpacing apart from maxLevel. The cards carry texts
	 * 68, 69 and 70 and labels 19, 20 and 21. The highlight is drawn whatever the demo mode, and
	 * soft key 3 is shown. As in paintScrollPanel, the titleImage and footerImage cards read
	 * hudImage.height.
	 */
	private static void paintSlotPanel(Graphics g) {

		paintCorners(g);

		g.setColor(10788499);
		g.fillRect(GameConstants.columnWidth, GameConstants.minLevel, GameConstants.slotLayout[0],
				GameConstants.slotLayout[1]);

		// Nav bar
		g.setColor(11088421);
		g.fillRect(GameConstants.columnWidth, GameConstants.minLevel + GameConstants.slotLayout[1],
				GameConstants.slotLayout[2], GameConstants.slotLayout[3]);

		// Arrow rules as in paintScrollPanel, placed against the nav bar at columnWidth.
		if (GameConstants.gravity < GameConstants.releasedKey - 1)
			GameConstants.bulletSprites[0].draw(g, GameConstants.columnWidth + GameConstants.slotLayout[2] + 5,
					GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
							- GameConstants.bulletSprites[1].height);
		if (GameConstants.gravity > 0)
			GameConstants.bulletSprites[1].draw(g, GameConstants.columnWidth - GameConstants.bulletSprites[1].width - 5,
					GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
							- GameConstants.bulletSprites[1].height);

		g.setColor(11088421);
		// The braceless if guards only the fillRect, because its y adds hudImage.height.
		if (GameConstants.hudImage != null)
		g.fillRect(GameConstants.columnWidth,
				GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
						+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7] + GameConstants.slotLayout[9]
						+ GameConstants.slotLayout[11] + GameConstants.hudImage.height,
				GameConstants.slotLayout[12], GameConstants.slotLayout[13]);

		if (GameConstants.hudImage != null) {
			g.setColor(10788499);
			g.fillRect(GameConstants.maxLevel,
					GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
							+ GameConstants.slotLayout[5],
					GameConstants.slotLayout[6], GameConstants.slotLayout[7]);

			GameConstants.hudImage.drawAnchored(g, GameConstants.maxLevel,
					GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
							+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7],
					20);

			g.fillRect(GameConstants.maxLevel,
					GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
							+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7] + GameConstants.hudImage.height,
					GameConstants.slotLayout[8], GameConstants.slotLayout[9]);

			// The text sits an eighth of the lower box's height below the image, minus 5. With
			// slotLayout[9] = 40 that offset is 0, and with 64 it is 3.
			int textY = GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
					+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7] + GameConstants.hudImage.height
					+ (GameConstants.slotLayout[9] >> 3) - 5;
			TextRenderer.drawText(2, g, 68, GameConstants.maxLevel + 2, textY, GameConstants.slotLayout[0] - 4, 20);
		}

		if (GameConstants.titleImage != null) {
			g.setColor(10788499);
			g.fillRect(GameConstants.maxLevel + GameConstants.slotSpacing,
					GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
							+ GameConstants.slotLayout[5],
					GameConstants.slotLayout[6], GameConstants.slotLayout[7]);

			GameConstants.titleImage.drawAnchored(g, GameConstants.maxLevel + GameConstants.slotSpacing,
					GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
							+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7],
					20);

			g.fillRect(GameConstants.maxLevel + GameConstants.slotSpacing,
					GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
							+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7] + GameConstants.hudImage.height,
					GameConstants.slotLayout[8], GameConstants.slotLayout[9]);

			int textY = GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
					+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7] + GameConstants.hudImage.height
					+ (GameConstants.slotLayout[9] >> 3) - 5;
			TextRenderer.drawText(2, g, 69, GameConstants.maxLevel + GameConstants.slotSpacing + 2, textY,
					GameConstants.slotLayout[0] - 4, 20);
		}

		if (GameConstants.footerImage != null) {
			g.setColor(10788499);
			g.fillRect(GameConstants.maxLevel + (GameConstants.slotSpacing << 1),
					GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
							+ GameConstants.slotLayout[5],
					GameConstants.slotLayout[6], GameConstants.slotLayout[7]);

			GameConstants.footerImage.drawAnchored(g, GameConstants.maxLevel + (GameConstants.slotSpacing << 1),
					GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
							+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7],
					20);

			g.fillRect(GameConstants.maxLevel + (GameConstants.slotSpacing << 1),
					GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
							+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7] + GameConstants.hudImage.height,
					GameConstants.slotLayout[8], GameConstants.slotLayout[9]);

			int textY = GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
					+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7] + GameConstants.hudImage.height
					+ (GameConstants.slotLayout[9] >> 3) - 5;
			TextRenderer.drawText(2, g, 70, GameConstants.maxLevel + (GameConstants.slotSpacing << 1) + 2, textY,
					GameConstants.slotLayout[0] - 4, 20);
		}

		// Selected item
		g.setColor(15663104);
		// The highlight on card gravity's top box is drawn before the labels so they show on it.
		g.fillRect(GameConstants.maxLevel + GameConstants.slotSpacing * GameConstants.gravity,
				GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
						+ GameConstants.slotLayout[5],
				GameConstants.slotLayout[6], GameConstants.slotLayout[7]);

		TextRenderer.drawText(2, g, Layout.labels[19], GameConstants.maxLevel + 2,
				GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
						+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7],
				36);
		TextRenderer.drawText(2, g, Layout.labels[20], GameConstants.maxLevel + 2 + GameConstants.slotSpacing,
				GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
						+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7],
				36);
		TextRenderer.drawText(2, g, Layout.labels[21], GameConstants.maxLevel + 2 + (GameConstants.slotSpacing << 1),
				GameConstants.minLevel + GameConstants.slotLayout[1] + GameConstants.slotLayout[3]
						+ GameConstants.slotLayout[5] + GameConstants.slotLayout[7],
				36);

		// The title Layout.labels[8] goes at columnWidth, then the nav text in the small system
		// font, which remains set on g.
		TextRenderer.drawText(0, g, Layout.labels[8], GameConstants.columnWidth + 2, GameConstants.minLevel - 1, 20);
		g.setFont(Font.getFont(0, 0, 8));
		TextRenderer.drawText(2, g, 47, GameConstants.columnWidth + 2,
				GameConstants.minLevel + 1 + GameConstants.slotLayout[1], 20);

		GameController.paint(g);
		paintFooter(g);
		Chrome.drawSoftKey(g, 3);
	}

	/**
	 * Draws the corners, the scroll box and the title Layout.labels[4] in white, with a bold large
	 * proportional font (face 64, style 1, size 16). With menuIndex 4 the scroll box moves its
	 * text up by scrollSpeed on each call.
	 */
	private static void paintSplash(Graphics g) {
		paintCorners(g);
		paintScrollBox(g);

		g.setColor(16777215);

		g.setFont(Font.getFont(64, 1, 16));
		TextRenderer.drawText(0, g, Layout.labels[4], GameConstants.maxLevel, GameConstants.minLevel, 20);
		paintFooter(g);

		Chrome.drawSoftKey(g, 1);
	}

	/**
	 * Paints a settings list from gridCells: header, nav bar, option rows labelled 77, 78, 79 and
	 * 127, on/off values with arrows on the first three rows, and a highlight on row ammoCount.
	 * touchState serves as scratch. It ends holding the selected row's value, or the showMarkers
	 * value when ammoCount is 3 or more.
	 */
	private static void paintBarChart(Graphics g) {

		paintCorners(g);

		g.setColor(10788499);
		g.fillRect(GameConstants.maxLevel, GameConstants.minLevel, GameConstants.gridCells[0], GameConstants.gridCells[1]);

		// Nav bar
		g.setColor(11088421);
		g.fillRect(GameConstants.maxLevel, GameConstants.minLevel + GameConstants.gridCells[1], GameConstants.gridCells[2],
				GameConstants.gridCells[3]);

		// Option rows
		g.setColor(10788499);
		// Row boxes are drawn in the order of pairs 3, 5, 7, 4, 6, 8 and 9. Each y is the sum of
		// all earlier heights and all share one colour, so the order does not change the result.
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5],
				GameConstants.gridCells[6], GameConstants.gridCells[7]);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
						+ GameConstants.gridCells[7] + GameConstants.gridCells[9],
				GameConstants.gridCells[10], GameConstants.gridCells[11]);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
						+ GameConstants.gridCells[7] + GameConstants.gridCells[9] + GameConstants.gridCells[11]
						+ GameConstants.gridCells[13],
				GameConstants.gridCells[14], GameConstants.gridCells[15]);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
						+ GameConstants.gridCells[7],
				GameConstants.gridCells[8], GameConstants.gridCells[9]);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
						+ GameConstants.gridCells[7] + GameConstants.gridCells[9] + GameConstants.gridCells[11],
				GameConstants.gridCells[12], GameConstants.gridCells[13]);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
						+ GameConstants.gridCells[7] + GameConstants.gridCells[9] + GameConstants.gridCells[11]
						+ GameConstants.gridCells[13] + GameConstants.gridCells[15],
				GameConstants.gridCells[16], GameConstants.gridCells[17]);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
						+ GameConstants.gridCells[7] + GameConstants.gridCells[9] + GameConstants.gridCells[11]
						+ GameConstants.gridCells[13] + GameConstants.gridCells[15] + GameConstants.gridCells[17],
				GameConstants.gridCells[18], GameConstants.gridCells[19]);

		g.setColor(11088421);
		// The bottom band, [22]×[23], sits after all heights up to gridCells[21].
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
						+ GameConstants.gridCells[7] + GameConstants.gridCells[9] + GameConstants.gridCells[11]
						+ GameConstants.gridCells[13] + GameConstants.gridCells[15] + GameConstants.gridCells[17]
						+ GameConstants.gridCells[19] + GameConstants.gridCells[21],
				GameConstants.gridCells[22], GameConstants.gridCells[23]);

		// Selected row
		g.setColor(15663104);
		int h = 0;
		// h sums the heights of the first 3 + 2 × ammoCount pairs, because option rows are every
		// second pair starting at pair 3. ammoCount 1 sums [1], [3], [5], [7] and [9] and lands on
		// pair 5.
		for (int i = 0; i < 3 + (GameConstants.ammoCount << 1); i++) {
			h += GameConstants.gridCells[(i << 1) + 1];
		}

		// `3 + (ammoCount << 1) << 1` evaluates to (3 + 2 × ammoCount) × 2 because + binds tighter
		// than <<. ammoCount 1 gives index 10 for the width and 11 for the height.
		int w = GameConstants.gridCells[3 + (GameConstants.ammoCount << 1) << 1];
		int rowHeight = GameConstants.gridCells[(3 + (GameConstants.ammoCount << 1) << 1) + 1];

		g.fillRect(GameConstants.maxLevel, GameConstants.minLevel + h, w, rowHeight);

		// Labels are placed at the tops of pairs 3, 5, 7 and 9, each centred using the selected
		// row's rowHeight.
		TextRenderer.drawText(2, g, 77, GameConstants.maxLevel + 5,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
						+ (rowHeight >> 1),
				6);
		TextRenderer.drawText(2, g, 78, GameConstants.maxLevel + 5,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
						+ GameConstants.gridCells[7] + GameConstants.gridCells[9] + (rowHeight >> 1),
				6);
		TextRenderer.drawText(2, g, 79, GameConstants.maxLevel + 5,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
						+ GameConstants.gridCells[7] + GameConstants.gridCells[9] + GameConstants.gridCells[11]
						+ GameConstants.gridCells[13] + (rowHeight >> 1),
				6);
		TextRenderer.drawText(2, g, 127, GameConstants.maxLevel + 5,
				GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
						+ GameConstants.gridCells[7] + GameConstants.gridCells[9] + GameConstants.gridCells[11]
						+ GameConstants.gridCells[13] + GameConstants.gridCells[15] + GameConstants.gridCells[17]
						+ (rowHeight >> 1),
				6);

		// Values are centred 30 pixels left of the panel's right edge, starting on row 0's middle.
		// Later rows add the heights between them, [7] + [9] and then [11] + [13].
		int xxa = GameConstants.maxLevel + GameConstants.gridCells[0] - 30;
		int yya = GameConstants.minLevel + GameConstants.gridCells[1] + GameConstants.gridCells[3] + GameConstants.gridCells[5]
				+ (rowHeight >> 1);

		// touchState becomes 80 or 81 from musicOn here, then from sfxOn and then from
		// showMarkers, each time just before the value is drawn.
		GameConstants.touchState = Chrome.musicOn ? 80 : 81;

		TextRenderer.drawText(2, g, GameConstants.touchState, xxa, yya, 3);

		GameConstants.bulletSprites[4].drawAnchored(g, xxa - TextRenderer.textWidth(2, GameConstants.touchState), yya, 10);
		GameConstants.bulletSprites[5].drawAnchored(g, xxa + TextRenderer.textWidth(2, GameConstants.touchState), yya, 6);

		GameConstants.touchState = Chrome.sfxOn ? 80 : 81;
		TextRenderer.drawText(2, g, GameConstants.touchState, xxa,
				yya + GameConstants.gridCells[7] + GameConstants.gridCells[9], 3);

		GameConstants.bulletSprites[4].drawAnchored(g, xxa - TextRenderer.textWidth(2, GameConstants.touchState),
				yya + GameConstants.gridCells[7] + GameConstants.gridCells[9], 10);
		GameConstants.bulletSprites[5].drawAnchored(g, xxa + TextRenderer.textWidth(2, GameConstants.touchState),
				yya + GameConstants.gridCells[7] + GameConstants.gridCells[9], 6);

		GameConstants.touchState = RaceScreen.showMarkers ? 80 : 81;
		TextRenderer.drawText(2, g, GameConstants.touchState, xxa,
				yya + GameConstants.gridCells[7] + GameConstants.gridCells[9] + GameConstants.gridCells[11]
						+ GameConstants.gridCells[13],
				3);

		GameConstants.bulletSprites[4].drawAnchored(g, xxa - TextRenderer.textWidth(2, GameConstants.touchState),
				yya + GameConstants.gridCells[7] + GameConstants.gridCells[9] + GameConstants.gridCells[11]
						+ GameConstants.gridCells[13],
				10);
		GameConstants.bulletSprites[5].drawAnchored(g, xxa + TextRenderer.textWidth(2, GameConstants.touchState),
				yya + GameConstants.gridCells[7] + GameConstants.gridCells[9] + GameConstants.gridCells[11]
						+ GameConstants.gridCells[13],
				6);

		// touchState is set again for the selected row so its highlighted arrows are spaced by
		// that row's value width.
		if (GameConstants.ammoCount == 0)
			GameConstants.touchState = Chrome.musicOn ? 80 : 81;
		else if (GameConstants.ammoCount == 1)
			GameConstants.touchState = Chrome.sfxOn ? 80 : 81;
		else if (GameConstants.ammoCount == 2)
			GameConstants.touchState = RaceScreen.showMarkers ? 80 : 81;

		// The row where ammoCount equals releasedKey - 1 gets no highlighted arrows. Other rows
		// get sprites 2 and 3 over the plain 4 and 5.
		if (GameConstants.ammoCount != GameConstants.releasedKey - 1) {
			GameConstants.bulletSprites[2].drawAnchored(g, xxa - TextRenderer.textWidth(2, GameConstants.touchState),
					GameConstants.minLevel + h + (rowHeight >> 1), 10);
			GameConstants.bulletSprites[3].drawAnchored(g, xxa + TextRenderer.textWidth(2, GameConstants.touchState),
					GameConstants.minLevel + h + (rowHeight >> 1), 6);
		}

		// The title Layout.labels[3] goes top-left at (maxLevel, minLevel), after the rows.
		TextRenderer.drawText(0, g, Layout.labels[3], GameConstants.maxLevel, GameConstants.minLevel, 20);
		GameController.paint(g);
		GameController.paintBar(g);
		paintFooter(g);

		// Soft key 3 is drawn only when timeOffset is 0.
		if (GameConstants.timeOffset == 0)
			Chrome.drawSoftKey(g, 3);
	}

	/**
	 * Paints a one-item chooser titled Layout.labels[menuIndex]: a highlighted band with the
	 * item's stat label between two arrows, three meters and the item sprite. The item is
	 * itemLookupA, itemLookupB or itemLookupC[selectorIndex] for menuIndex 19, 20 or 21. Any other
	 * menuIndex gets the boxes, band, arrows and bare 10-slot meters only.
	 */
	private static void paintSelectorPanel(Graphics g) {

		paintCorners(g);

		g.setColor(10788499);
		g.fillRect(GameConstants.maxLevel, GameConstants.minLevel, GameConstants.scoreTable[0], GameConstants.scoreTable[1]);

		TextRenderer.drawText(0, g, Layout.labels[GameConstants.menuIndex], GameConstants.maxLevel + 2,
				GameConstants.minLevel - 1, 20);

		// Nav bar
		g.setColor(11088421);
		g.fillRect(GameConstants.maxLevel, GameConstants.minLevel + GameConstants.scoreTable[1],
				GameConstants.scoreTable[2], GameConstants.scoreTable[3]);

		g.setColor(4868682);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.scoreTable[1] + GameConstants.scoreTable[3]
						+ GameConstants.scoreTable[5],
				GameConstants.scoreTable[6], GameConstants.scoreTable[7]);

		// Text 112 is anchored bottom-left on the line where the [8]×[9] box starts.
		TextRenderer.drawText(2, g, 112, GameConstants.maxLevel + 2,
				GameConstants.minLevel + GameConstants.scoreTable[1] + GameConstants.scoreTable[3]
						+ GameConstants.scoreTable[5] + GameConstants.scoreTable[7],
				36);
		g.setColor(8289659);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.scoreTable[1] + GameConstants.scoreTable[3]
						+ GameConstants.scoreTable[5] + GameConstants.scoreTable[7],
				GameConstants.scoreTable[8], GameConstants.scoreTable[9]);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.scoreTable[1] + GameConstants.scoreTable[3]
						+ GameConstants.scoreTable[5] + GameConstants.scoreTable[7] + GameConstants.scoreTable[9]
						+ GameConstants.scoreTable[11],
				GameConstants.scoreTable[12], GameConstants.scoreTable[13]);

		g.setColor(11088421);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.scoreTable[1] + GameConstants.scoreTable[3]
						+ GameConstants.scoreTable[5] + GameConstants.scoreTable[7] + GameConstants.scoreTable[9]
						+ GameConstants.scoreTable[11] + GameConstants.scoreTable[13],
				GameConstants.scoreTable[14], GameConstants.scoreTable[15]);

		int yy = GameConstants.minLevel + GameConstants.scoreTable[1] + GameConstants.scoreTable[3]
				+ GameConstants.scoreTable[5] + GameConstants.scoreTable[7];
		// The band is half of scoreTable[9] tall and inset by a quarter of it, so it is centred.
		// With 40, o = 20 and sxx = 10, giving a band from 10 to 30.
		int o = GameConstants.scoreTable[9] >> 1;
		int sxx = o >> 1;

		g.setColor(15663104);
		g.fillRect(GameConstants.maxLevel, yy + sxx, GameConstants.scoreTable[0], o);

		// The stat label is centred on the band's middle. Only these three menuIndex values draw
		// one.
		if (GameConstants.menuIndex == 19) {
			TextRenderer.drawText(2, g, DataTables.statLabels[DataTables.itemLookupA[GameConstants.selectorIndex]],
					GameConstants.maxLevel + (GameConstants.scoreTable[0] >> 1), yy + sxx + (o >> 1), 3);
		} else if (GameConstants.menuIndex == 20) {
			TextRenderer.drawText(2, g, DataTables.statLabels[DataTables.itemLookupB[GameConstants.selectorIndex]],
					GameConstants.maxLevel + (GameConstants.scoreTable[0] >> 1), yy + sxx + (o >> 1), 3);
		} else if (GameConstants.menuIndex == 21) {
			TextRenderer.drawText(2, g, DataTables.statLabels[DataTables.itemLookupC[GameConstants.selectorIndex]],
					GameConstants.maxLevel + (GameConstants.scoreTable[0] >> 1), yy + sxx + (o >> 1), 3);
		}

		// Sprite 2 is left-anchored 2 pixels in from the left edge and sprite 3 right-anchored 2
		// pixels in from the right edge, both on the band's middle.
		GameConstants.bulletSprites[2].drawAnchored(g, GameConstants.maxLevel + 2, yy + sxx + (o >> 1), 6);
		GameConstants.bulletSprites[3].drawAnchored(g, GameConstants.maxLevel + GameConstants.scoreTable[0] - 2,
				yy + sxx + (o >> 1), 10);

		// barTop equals yy. The meters and the sprite go below it, past [9] and [11], inside the
		// [13]-high area.
		int barTop = GameConstants.minLevel + GameConstants.scoreTable[1] + GameConstants.scoreTable[3]
				+ GameConstants.scoreTable[5] + GameConstants.scoreTable[7];

		TextRenderer.drawText(2, g, 57,
				GameConstants.maxLevel + GameConstants.smokeSprites[0].width
						+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 4),
				barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 2), 6);
		drawRepeatedSprite(g, 0, 10,
				GameConstants.maxLevel + GameConstants.smokeSprites[0].width
						+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
				barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 2));
		TextRenderer.drawText(2, g, 58,
				GameConstants.maxLevel + GameConstants.smokeSprites[0].width
						+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 4),
				barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 1), 6);
		drawRepeatedSprite(g, 0, 10,
				GameConstants.maxLevel + GameConstants.smokeSprites[0].width
						+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
				barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 1));
		TextRenderer.drawText(2, g, 59,
				GameConstants.maxLevel + GameConstants.smokeSprites[0].width
						+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 4),
				barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 2) * 3,
				6);
		drawRepeatedSprite(g, 0, 10,
				GameConstants.maxLevel + GameConstants.smokeSprites[0].width
						+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
				barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 2) * 3);

		if (GameConstants.menuIndex == 19) {
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.itemLookupA[GameConstants.selectorIndex] * 3],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
					barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 2));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.itemLookupA[GameConstants.selectorIndex] * 3 + 1],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
					barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 1));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.itemLookupA[GameConstants.selectorIndex] * 3 + 2],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
					barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11]
							+ (GameConstants.scoreTable[13] >> 2) * 3);
			if (!GameController.isLocked(DataTables.itemLookupA[GameConstants.selectorIndex])) {
				GameConstants.smokeSprites[DataTables.itemLookupA[GameConstants.selectorIndex]].draw(g,
						GameConstants.maxLevel, barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11]
								+ (GameConstants.scoreTable[13] - GameConstants.smokeSprites[0].height >> 1));
			} else {
				GameConstants.smokeSprites[5].draw(g, GameConstants.maxLevel,
						barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11]
								+ (GameConstants.scoreTable[13] - GameConstants.smokeSprites[0].height >> 1));
			}
		} else if (GameConstants.menuIndex == 20) {
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.itemLookupB[GameConstants.selectorIndex] * 3],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
					barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 2));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.itemLookupB[GameConstants.selectorIndex] * 3 + 1],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
					barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 1));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.itemLookupB[GameConstants.selectorIndex] * 3 + 2],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
					barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11]
							+ (GameConstants.scoreTable[13] >> 2) * 3);
			if (!GameController.isLocked(DataTables.itemLookupB[GameConstants.selectorIndex])) {
				GameConstants.smokeSprites[DataTables.itemLookupB[GameConstants.selectorIndex]].draw(g,
						GameConstants.maxLevel, barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11]
								+ (GameConstants.scoreTable[13] - GameConstants.smokeSprites[0].height >> 1));
			} else {
				GameConstants.smokeSprites[5].draw(g, GameConstants.maxLevel,
						barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11]
								+ (GameConstants.scoreTable[13] - GameConstants.smokeSprites[0].height >> 1));
			}
		} else if (GameConstants.menuIndex == 21) {
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.itemLookupC[GameConstants.selectorIndex] * 3],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
					barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 2));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.itemLookupC[GameConstants.selectorIndex] * 3 + 1],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
					barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11] + (GameConstants.scoreTable[13] >> 1));
			drawRepeatedSprite(g, 1, DataTables.levelLabelIds[DataTables.itemLookupC[GameConstants.selectorIndex] * 3 + 2],
					GameConstants.maxLevel + GameConstants.smokeSprites[0].width
							+ (GameConstants.scoreTable[0] - GameConstants.smokeSprites[0].width >> 1),
					barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11]
							+ (GameConstants.scoreTable[13] >> 2) * 3);
			if (!GameController.isLocked(DataTables.itemLookupC[GameConstants.selectorIndex])) {
				GameConstants.smokeSprites[DataTables.itemLookupC[GameConstants.selectorIndex]].draw(g,
						GameConstants.maxLevel, barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11]
								+ (GameConstants.scoreTable[13] - GameConstants.smokeSprites[0].height >> 1));
			} else {
				GameConstants.smokeSprites[5].draw(g, GameConstants.maxLevel,
						barTop + GameConstants.scoreTable[9] + GameConstants.scoreTable[11]
								+ (GameConstants.scoreTable[13] - GameConstants.smokeSprites[0].height >> 1));
			}
		}

		// Controller layers and footer on top. Soft key 3 only when timeOffset is 0.
		GameController.paint(g);
		paintFooter(g);

		if (GameConstants.timeOffset == 0)
			Chrome.drawSoftKey(g, 3);
	}

	/**
	 * Paints a grid of cards from DataTables.trackRows, with row 0 at minLevel, each later row
	 * noteIndex higher, and later rows centred under row 0. Each card shows name, stat, icon, type
	 * label, sprite, best time and price. Owned cards get an overlay, unowned cards that are not
	 * free get iconImage, and bars connect neighbours in a row. A frame is drawn around card
	 * gravity of row startDelay unless scoreOffset is 2.
	 */
	private static void paintItemGrid(Graphics g) {

		paintCorners(g);

		int[][] tinfo = DataTables.trackRows;

		for (int i = 0; i < tinfo.length; i++) {
			// Row 0 starts at maxLevel. Row i is indented by half its length difference from row 0
			// times the pitch beatCounter, so 4 items against 2 with a pitch of 50 gives (2 × 50)
			// / 2 = 50.
			int t;
			// Shorter rows are centred under the first row
			if (i == 0)
				t = GameConstants.maxLevel;
			else
				t = GameConstants.maxLevel + ((tinfo[0].length - tinfo[i].length) * GameConstants.beatCounter >> 1);

			for (int j = 0; j < tinfo[i].length; j++) {
				int tt = tinfo[i][j];

				int xxxx = t + GameConstants.beatCounter * j;
				// Rows stack upward: row i sits noteIndex × i above minLevel.
				int yyyy = GameConstants.minLevel - GameConstants.noteIndex * i;

				g.setColor(0);
				// A black header strip [2]×[3] holds the name top-left and the stat value
				// top-right. Anchor 24 has the value of Graphics.TOP | Graphics.RIGHT, placed 3
				// pixels in from the card width [0].
				g.fillRect(xxxx, yyyy, GameConstants.tempoTable[2], GameConstants.tempoTable[3]);

				TextRenderer.drawText(2, g, DataTables.carNameLabels[tt], xxxx + 1, yyyy, 20);

				TextRenderer.drawText(2, g, DataTables.statValueLabels[DataTables.carIndexes[tt]],
						xxxx + GameConstants.tempoTable[0] - 3, yyyy, 24);

				g.setColor(11088421);
				g.fillRect(xxxx, yyyy + GameConstants.tempoTable[3], GameConstants.tempoTable[4],
						GameConstants.tempoTable[5]);

				g.setColor(4868682);
				g.fillRect(xxxx,
						yyyy + GameConstants.tempoTable[3] + GameConstants.tempoTable[5] + GameConstants.tempoTable[7],
						GameConstants.tempoTable[8], GameConstants.tempoTable[9]);

				g.setColor(8289659);
				g.fillRect(xxxx,
						yyyy + GameConstants.tempoTable[3] + GameConstants.tempoTable[5] + GameConstants.tempoTable[7] + 1,
						GameConstants.tempoTable[10], GameConstants.tempoTable[11]);

				// The type label is top-centred in the [10]-wide type box.
				TextRenderer.drawText(2, g, DataTables.statLabels[DataTables.slotTypes[tt]],
						xxxx + (GameConstants.tempoTable[10] >> 1),
						yyyy + GameConstants.tempoTable[3] + GameConstants.tempoTable[5] + GameConstants.tempoTable[7] + 1,
						17);

				// Info boxes fill the card width to the right of the type box, [0] - 1 - [10]
				// wide.
				int infoX = xxxx + GameConstants.tempoTable[10] + 1;
				int infoW = GameConstants.tempoTable[0] - 1 - GameConstants.tempoTable[10];
				g.fillRect(infoX,
						yyyy + GameConstants.tempoTable[3] + GameConstants.tempoTable[5] + GameConstants.tempoTable[7] + 1,
						infoW, GameConstants.tempoTable[11]);

				TextRenderer.drawText(2, g, 45, infoX + 2,
						yyyy + GameConstants.tempoTable[3] + GameConstants.tempoTable[5] + GameConstants.tempoTable[7] + 1,
						20);

				// Info lines after the first start [11] + 2 below it and are [11] + 1 apart.
				// Labels 46 and 107 take the first and third lines, and their values the second
				// and fourth, right-aligned 2 pixels in from the card edge.
				int infoY = yyyy + GameConstants.tempoTable[3] + GameConstants.tempoTable[5] + GameConstants.tempoTable[7]
						+ 1 + GameConstants.tempoTable[11] + 2;
				int rowStep = GameConstants.tempoTable[11] + 1;

				g.fillRect(infoX, infoY, infoW, GameConstants.tempoTable[11]);
				TextRenderer.drawText(2, g, 46, infoX + 2, infoY, 20);

				g.fillRect(infoX, infoY + rowStep, infoW, GameConstants.tempoTable[11]);
				TextRenderer.drawText(2, g, "" + RaceScreen.formatTimeOrDash(DataTables.slotBestTimes[tt], true),
						xxxx + GameConstants.tempoTable[0] - 2, infoY + rowStep, 24);

				g.fillRect(infoX, infoY + (rowStep << 1), infoW, GameConstants.tempoTable[11]);
				TextRenderer.drawText(2, g, 107, infoX + 2, infoY + (rowStep << 1), 20);

				g.fillRect(infoX, infoY + rowStep + (rowStep << 1), infoW, GameConstants.tempoTable[11]);
				// The price shows the number and unit when positive. Zero or less shows a dash
				// before the unit.
				TextRenderer.drawText(2, g,
						DataTables.slotPrices[tt] > 0
								? "" + DataTables.slotPrices[tt] + Chrome.unitLabels[117]
								: "- " + Chrome.unitLabels[117],
						xxxx + GameConstants.tempoTable[0] - 2, infoY + rowStep + (rowStep << 1), 24);

				// The icon comes from wallSprites through slotIcons and is placed below the header
				// and band.
				GameConstants.wallSprites[DataTables.slotIcons[tt]].draw(g, xxxx,
						yyyy + GameConstants.tempoTable[3] + GameConstants.tempoTable[5]);

				if (!GameController.isLocked(DataTables.slotTypes[tt]))
					GameConstants.smokeSprites[DataTables.slotTypes[tt]].draw(g,
							xxxx + (GameConstants.tempoTable[10] - GameConstants.smokeSprites[0].width >> 1),
							yyyy + GameConstants.tempoTable[3] + GameConstants.tempoTable[5] + GameConstants.tempoTable[7]
									+ GameConstants.tempoTable[11]
									+ (GameConstants.tempoTable[9] - GameConstants.smokeSprites[0].height >> 1));
				else
					GameConstants.smokeSprites[5].draw(g,
							xxxx + (GameConstants.tempoTable[10] - GameConstants.smokeSprites[0].width >> 1),
							yyyy + GameConstants.tempoTable[3] + GameConstants.tempoTable[5] + GameConstants.tempoTable[7]
									+ GameConstants.tempoTable[11]
									+ (GameConstants.tempoTable[9] - GameConstants.smokeSprites[0].height >> 1));

				// Owned cards are covered by a [0]×[1] box with backgroundImage centred on it.
				// Unowned cards not marked in freeSlots get iconImage one pixel right of the wall
				// icon.
				if (GameController.isOwned(tt)) {
					g.setColor(2368548);
					g.fillRect(xxxx, yyyy, GameConstants.tempoTable[0], GameConstants.tempoTable[1]);
					GameConstants.backgroundImage.drawAnchored(g, xxxx + (GameConstants.tempoTable[0] >> 1),
							yyyy + (GameConstants.tempoTable[1] >> 1), Graphics.VCENTER | Graphics.HCENTER);
				} else {
					if (!DataTables.freeSlots[tt])
						GameConstants.iconImage.draw(g, xxxx + 1,
								yyyy + GameConstants.tempoTable[3] + GameConstants.tempoTable[5]);
				}

				// Connector to the previous item in the row
				if (j != 0) {
					// The connector is tempo wide and tempo/2 tall. It ends at this card's left
					// edge and is vertically centred on the card height [1], joining the card to
					// the previous one in its row.
					g.setColor(13390171);
					g.fillRect(t + GameConstants.beatCounter * j - GameConstants.tempo,
							GameConstants.minLevel + (GameConstants.tempoTable[1] >> 1) - (GameConstants.tempo >> 2)
									- GameConstants.noteIndex * i,
							GameConstants.tempo, GameConstants.tempo >> 1);
				}
			}
		}

		// The frame uses the same indent as row startDelay, so it lines up with card gravity in
		// that row.
		int t;
		if (GameConstants.startDelay == 0)
			t = GameConstants.maxLevel;
		else
			t = GameConstants.maxLevel + ((DataTables.trackRows[0].length
					- DataTables.trackRows[GameConstants.startDelay].length) * GameConstants.beatCounter >> 1);

		// Selection frame
		g.setColor(12455710);
		// Four bars tempo/4 thick. Top and bottom span the card width plus tempo/2, starting
		// tempo/4 outside the card. Left and right span the card height [1] and sit just outside
		// each side.
		if (GameConstants.scoreOffset != 2) {
			g.fillRect(t + GameConstants.beatCounter * GameConstants.gravity - (GameConstants.tempo >> 2),
					GameConstants.minLevel - (GameConstants.tempo >> 2) - GameConstants.noteIndex * GameConstants.startDelay,
					GameConstants.tempoTable[0] + (GameConstants.tempo >> 1), GameConstants.tempo >> 2);
			g.fillRect(t + GameConstants.beatCounter * GameConstants.gravity - (GameConstants.tempo >> 2),
					GameConstants.minLevel + GameConstants.tempoTable[3] + GameConstants.tempoTable[5]
							+ GameConstants.tempoTable[7] + GameConstants.tempoTable[9]
							- GameConstants.noteIndex * GameConstants.startDelay,
					GameConstants.tempoTable[0] + (GameConstants.tempo >> 1), GameConstants.tempo >> 2);
			g.fillRect(t + GameConstants.beatCounter * GameConstants.gravity - (GameConstants.tempo >> 2),
					GameConstants.minLevel - GameConstants.noteIndex * GameConstants.startDelay, GameConstants.tempo >> 2,
					GameConstants.tempoTable[1]);
			g.fillRect(t + GameConstants.beatCounter * GameConstants.gravity + GameConstants.tempoTable[0],
					GameConstants.minLevel - GameConstants.noteIndex * GameConstants.startDelay, GameConstants.tempo >> 2,
					GameConstants.tempoTable[1]);
		}

		GameController.paint(g);
		paintFooter(g);

		// Soft key 3 is hidden only when bannerTimer is 1 and the first card of the last row is
		// owned.
		if (GameConstants.bannerTimer != 1
				|| !GameController.isOwned(DataTables.trackRows[DataTables.trackRows.length - 1][0]))
			Chrome.drawSoftKey(g, 3);
	}

	/**
	 * Draws the levelData text box frame, then branches on menuIndex. 15 shows paged text with a
	 * scroll bar, 4 scrolls the text by scrollSpeed per call, 22 scrolls by one pixel per call,
	 * and anything else returns with the frame alone. The scrolling cases change scrollY on every
	 * call, so scroll speed follows the paint rate.
	 */
	private static void paintScrollBox(Graphics g) {

		g.setColor(10788499);
		g.fillRect(GameConstants.maxLevel, GameConstants.minLevel, GameConstants.levelData[0], GameConstants.levelData[1]);

		// Heading
		g.setColor(11088421);
		g.fillRect(GameConstants.maxLevel, GameConstants.minLevel + GameConstants.levelData[1], GameConstants.levelData[2],
				GameConstants.levelData[3]);

		g.setColor(8289659);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.levelData[1] + GameConstants.levelData[3] + GameConstants.levelData[5],
				GameConstants.levelData[6], GameConstants.levelData[7]);

		g.setColor(4868682);
		// The viewport outline [12]×[13] is centred inside the [6]×[7] box.
		g.drawRect(GameConstants.maxLevel + (GameConstants.levelData[6] - GameConstants.levelData[12] >> 1),
				GameConstants.minLevel + GameConstants.levelData[1] + GameConstants.levelData[3] + GameConstants.levelData[5]
						+ (GameConstants.levelData[7] - GameConstants.levelData[13] >> 1),
				GameConstants.levelData[12], GameConstants.levelData[13]);

		g.setColor(11088421);
		g.fillRect(GameConstants.maxLevel,
				GameConstants.minLevel + GameConstants.levelData[1] + GameConstants.levelData[3] + GameConstants.levelData[5]
						+ GameConstants.levelData[7],
				GameConstants.levelData[8], GameConstants.levelData[9]);

		// Only menuIndex 15 gets page arithmetic and a scroll bar. The other indexes scroll
		// continuously.
		if (GameConstants.menuIndex == 15) {
			// Paged text with a scroll bar
			if (GameConstants.textAlign % GameConstants.levelData[13] != 0) {
				// Page count as in the in-race panel: textAlign over levelData[13], rounded up.
				// textAlign must be positive here, because lineSpacing divides levelData[7] below.
				if (GameConstants.textAlign <= GameConstants.levelData[13])
					GameConstants.lineSpacing = 1;
				else
					GameConstants.lineSpacing = GameConstants.textAlign / GameConstants.levelData[13] + 1;
			} else
				GameConstants.lineSpacing = GameConstants.textAlign / GameConstants.levelData[13];

			// Handle width and length are computed as in the in-race panel. Here they are set
			// before the handle is filled, so this call draws with fresh values.
			GameConstants.buttonHeight = (GameConstants.levelData[6] - GameConstants.levelData[12] >> 1) - 1;
			GameConstants.buttonGap = GameConstants.levelData[7] / GameConstants.lineSpacing;

			g.setColor(11088421);
			// The handle sits right of the box at levelData[0] + levelData[11] + 1, is one page's
			// share long, and starts buttonWidth shares down.
			g.fillRect(GameConstants.maxLevel + GameConstants.levelData[0] + GameConstants.levelData[11] + 1,
					GameConstants.minLevel + GameConstants.levelData[1] + GameConstants.levelData[3]
							+ GameConstants.levelData[5] + GameConstants.buttonGap * GameConstants.buttonWidth,
					GameConstants.buttonHeight, GameConstants.buttonGap);

			g.setClip(GameConstants.maxLevel + (GameConstants.levelData[6] - GameConstants.levelData[12] >> 1),
					GameConstants.minLevel + GameConstants.levelData[1] + GameConstants.levelData[3]
							+ GameConstants.levelData[5]
							+ (GameConstants.levelData[7] - GameConstants.levelData[13] >> 1),
					GameConstants.levelData[12], GameConstants.levelData[13]);

			// Page buttonWidth is brought into the clipped viewport by raising the text
			// buttonWidth × levelData[13].
			TextRenderer.drawText(2, g, GameConstants.menuLabels, GameConstants.maxLevel + (GameConstants.levelData[0] >> 1),
					GameConstants.minLevel + GameConstants.levelData[1] + GameConstants.levelData[3]
							+ GameConstants.levelData[5]
							+ (GameConstants.levelData[7] - GameConstants.levelData[13] >> 1)
							- GameConstants.buttonWidth * GameConstants.levelData[13],
					17);

			g.setClip(0, 0, 176, 220);

			// Scroll bar
			g.setColor(8289659);
			g.drawRect(GameConstants.maxLevel + GameConstants.levelData[0] + GameConstants.levelData[11],
					GameConstants.minLevel + GameConstants.levelData[1] + GameConstants.levelData[3]
							+ GameConstants.levelData[5],
					GameConstants.levelData[6] - GameConstants.levelData[12] >> 1, GameConstants.levelData[7]);

			// Last-page remainder fill, as in the in-race panel: 3 pages over 80 pixels leave 2 to
			// fill.
			if (GameConstants.buttonWidth == GameConstants.lineSpacing - 1
					&& GameConstants.buttonGap * GameConstants.lineSpacing < GameConstants.levelData[7]) {
				g.setColor(11088421);
				g.fillRect(GameConstants.maxLevel + GameConstants.levelData[0] + GameConstants.levelData[11] + 1,
						GameConstants.minLevel + GameConstants.levelData[1] + GameConstants.levelData[3]
								+ GameConstants.levelData[5] + GameConstants.buttonGap * GameConstants.lineSpacing,
						GameConstants.buttonHeight,
						GameConstants.levelData[7] - GameConstants.buttonGap * GameConstants.lineSpacing);
			}

		} else {
			// Auto-scrolling text
			if (GameConstants.menuIndex == 4) {
				// The clip starts one pixel below the outline and is one pixel shorter, so the
				// outline's top and bottom rows stay outside it.
				g.setClip(GameConstants.maxLevel + (GameConstants.levelData[6] - GameConstants.levelData[12] >> 1),
						GameConstants.minLevel + GameConstants.levelData[1] + GameConstants.levelData[3]
								+ GameConstants.levelData[5]
								+ (GameConstants.levelData[7] - GameConstants.levelData[13] >> 1) + 1,
						GameConstants.levelData[12], GameConstants.levelData[13] - 1);

				// scrollY falls by scrollSpeed each call and resets to 5 once it would pass
				// -(levelData[13] + textAlign). With 60, 100 and speed 2 it runs 5, 3, 1 and on
				// down to -159, then resets to 5.
				GameConstants.scrollY = GameConstants.scrollY - GameConstants.scrollSpeed < -(GameConstants.levelData[13]
						+ GameConstants.textAlign) ? 5 : GameConstants.scrollY - GameConstants.scrollSpeed;
			} else {
				// Only 22 continues. Other indexes return before any clip is set in this branch.
				if (GameConstants.menuIndex != 22) {
					return;
				}
				g.setClip(GameConstants.maxLevel + (GameConstants.levelData[6] - GameConstants.levelData[12] >> 1),
						GameConstants.minLevel + GameConstants.levelData[1] + GameConstants.levelData[3]
								+ GameConstants.levelData[5]
								+ (GameConstants.levelData[7] - GameConstants.levelData[13] >> 1) + 1,
						GameConstants.levelData[12], GameConstants.levelData[13] - 1);

				// The same wrap as above, moving one pixel per call.
				GameConstants.scrollY = GameConstants.scrollY - 1 < -(GameConstants.levelData[13] + GameConstants.textAlign)
						? 5 : GameConstants.scrollY - 1;

				// Text that fits within levelData[7] is pinned at scrollY = -levelData[7]. That
				// puts its top at the box's top edge and keeps it still.
				if (GameConstants.textAlign <= GameConstants.levelData[7])
					GameConstants.scrollY = -GameConstants.levelData[7];
			}

			// The text's y is scrollY plus the box's bottom edge, so scrollY 5 starts it just
			// below the box and it rises as scrollY drops.
			TextRenderer.drawText(2, g, GameConstants.menuLabels, GameConstants.maxLevel + (GameConstants.levelData[0] >> 1),
					GameConstants.scrollY + GameConstants.minLevel + GameConstants.levelData[1] + GameConstants.levelData[3]
							+ GameConstants.levelData[5] + GameConstants.levelData[7],
					17);

			// The full-screen clip is restored after the scrolling text.
			g.setClip(0, 0, 176, 220);
		}
	}

	/**
	 * Draws nb copies of heroSprite (idx 0) or enemySprite (idx 1) side by side, one sprite width
	 * apart, starting 14 pixels right of xoff. Any other idx, or nb of 0 or less, draws nothing.
	 * With heroSprite 6 wide and xoff 40, copies land at 54, 60, 66 and so on.
	 */
	private static void drawRepeatedSprite(Graphics g, int idx, int nb, int xoff, int yoff) {
		xoff += 14;
		for (int i = 0; i < nb; i++) {
			if (idx == 0)
				GameConstants.heroSprite.draw(g, xoff + GameConstants.heroSprite.width * i, yoff);
			else if (idx == 1)
				GameConstants.enemySprite.draw(g, xoff + GameConstants.enemySprite.width * i, yoff);
		}
	}

	/**
	 * Fills the bottom strip and leaves that fill colour set on g.
	 */
	private static void paintFooter(Graphics g) {
		g.setColor(10788499);
		// In modes 200 and 300 the strip is fixed at y 200 and 20 pixels tall. Otherwise it is
		// Chrome.softKeyBarHeight() tall and ends at y 220.
		if (GameConstants.tickCounter != 200 && GameConstants.tickCounter != 300) {
			g.fillRect(0, 220 - Chrome.softKeyBarHeight(), 176, Chrome.softKeyBarHeight());
			return;
		}
		g.fillRect(0, 200, 176, 20);
	}
}
