/*
 * Picks a racing character's frame, spawns its screen effects and draws it, on top of the Actor
 * base. The constructor reads one lateralSpeed threshold per frame. updateFrame uses those
 * thresholds to choose a frame and loads that frame's extra data into offsets. spawnEffects acts
 * only for the player: it turns offsets into toe, heel and wheel positions, queues flame, smoke,
 * lap and line sprites through Entity.game.addEffect, and sets yShift. paint reads offsets and
 * yShift to draw the player's shadow and skid marks, then the body and two crashEffect frames.
 */
import javax.microedition.lcdui.Graphics;

/**
 * offsets starts as 17 zero bytes and is replaced on each updateFrame; levelHeights holds one
 * threshold per frame; yShift, patternIndex and blinkState carry a small vertical offset of the
 * body from one spawnEffects call to the next.
 */
public final class CharacterSprite extends Actor {
	/** Vehicle sprite reference points */
	private byte[] offsets = new byte[17];
	
	/** Standard blinking pattern */
	private static byte[] pattern = {
		2, -1
	};	
	
	/** Current blinking index */
	private byte patternIndex = -1;
	
	/** Crossing blink index */
	private int blinkState = -1;
	
	/** Y-axis shift */
	private int yShift;
		
	/** Lateral threshold per frame */
	private byte[] levelHeights;
	
	/** Smoke particle offsets for drifting */
	private static int[] particleOffsets = {
		17, 23, 12, 4, 31, 16, 8, 3,	// 00
		34, -13, 33, 6, 50, 9, 7, 2,    // 01

		17, 23, 12, 4, 31, 16, 8, 3,	// 02
		34, -13, 33, 6, 50, 9, 7, 2,	// 03

		17, 23, 12, 4, 31, 16, 8, 3,	// 04
		34, -13, 33, 6, 50, 9, 7, 2,	// 05

		17, 23, 12, 4, 31, 16, 8, 3,	// 06
		34, -13, 33, 6, 50, 9, 7, 2,	// 07  

		17, 23, 12, 4, 31, 16, 8, 3,	// 08
		34, -13, 33, 6, 50, 9, 7, 2,	// 09

		17, 23, 12, 4, 31, 16, 8, 3,	// 10
		34, -13, 33, 6, 50, 9, 7, 2,	// 11

		17, 23, 12, 4, 31, 16, 8, 3,	// 12
		34, -13, 33, 6, 50, 9, 7, 2,	// 13

		17, 23, 12, 4, 31, 16, 8, 3,	// 14
		34, -13, 33, 6, 50, 9, 7, 2		// 15
	};

	/** Smoke particle burst offsets */
	private static int[] burstOffsets = {12, 14, 2, 2,
	12, 14, 2, 2,
	12, 14, 2, 2,
	12, 14, 2, 2,

	12, 14, 2, 2,
	12, 14, 2, 2,
	12, 14, 2, 2,
	12, 14, 2, 2
};
	
	public CharacterSprite(Sprite sprite, int type) {
		super(sprite, type);
	
		// Frames without extra data keep threshold 0.
		levelHeights= new byte[sprite.frames.length];
		
		byte[] item;
		for (int i= 0; i < levelHeights.length; ++i) {
			if ((item= sprite.getExtraData(i)) != null) {
				// Byte 8 of each frame's extra data is that frame's lateralSpeed threshold.
				levelHeights[i]= item[8];
			}
		}
		// The sprite starts on the middle frame, e.g. index 2 of 5 frames, the same frame
		// updateFrame picks when lateralSpeed is zero.
		sprite.setFrame(levelHeights.length >> 1);
	}
	
	public final int getTrackX() {
		return trackX;
	}
	
	public final void resetDistance() {
		// spawnEffects later compares distance with 5000 for the start flames and with 0 for
		// blinking.
		distance= trackX - 1024;
	}
	
	/**
	 * Update frame
	 */
	public final void updateFrame() {
		super.updateFrame();
		
		int next, mid;
		// Both branches use the same rule. Left frames 0..mid-1 are scanned from the outer edge
		// inward, and the first threshold at or above lateralSpeed wins. Right frames are scanned
		// from the last index down to mid+1, and the first threshold at or below it wins. With
		// thresholds {-40,-20,0,20,40}: speed -50 gives frame 0, -30 gives 1, -10 stays on 2, and
		// 30 gives 3.
		if (this == Entity.game.player) {
			next= mid= levelHeights.length >> 1;
	
			if (lateralSpeed < 0) {
				for (int i= 0; i < mid; ++i) {
					if (lateralSpeed <= levelHeights[i]) {
						next= i;
						break;
					}
				}
			}
			else if (lateralSpeed > 0) {
				for (int i= levelHeights.length - 1; i > mid; --i) {
					if (lateralSpeed >= levelHeights[i]) {
						next= i;
						break;
					}
				}
			}
	
			sprite.setFrame(next);
			// The chosen frame's extra data becomes the reference points that spawnEffects and
			// paint read.
			offsets= sprite.getExtraData(next);		
		} else {
			next = mid = levelHeights.length >> 1;	
			//查找帧对应
			if (lateralSpeed < 0) {
				//查找左边帧
				for (int i = 0; i < mid; ++i) {
					if (lateralSpeed <= levelHeights[i]) {
						next= i;
						break;
					}
				}
			}
			else if (lateralSpeed > 0) {
				//查找右边帧
				for (int i= levelHeights.length - 1; i > mid; --i) {
					if (lateralSpeed >= levelHeights[i]) {
						next= i;
						break;
					}
				}
			}
			sprite.setFrame(next);
			offsets = sprite.getExtraData(next);
		}		
	}

	/**
	 * Spawn paint effects
	 */
	public final void spawnEffects() {
		// yShift is only assigned after this guard, so for non-player characters it stays 0.
		if (this != Entity.game.player) return;
		
		// Bit 0x2000 follows distance on every call, set above 5000 and cleared otherwise, and it
		// gates the start flames below.
		if (distance > 5000)
		{
			flags |= 0x2000;
		}
		else
		{
			flags &= ~0x2000;
		}
		// Reset each call; it is non-zero only when the blink or pattern code at the end sets it.
		yShift= 0;
		// Ratio of the player's scale to this actor's, in 10-bit fixed point. With this actor as
		// the player it comes to 1024, i.e. 1.0, so sizes and offsets pass through unchanged.
		int spriteScale = (Entity.game.player.scale << 10) / scale;
		int spriteWidth = (sprite.getWidth() * spriteScale) >> 10;
		int spriteHeight = (sprite.getHeight() * spriteScale) >> 10;
		// The box is centred on screenX with its bottom on screenY. offsets 0 and 1 are measured
		// inward from the left and right edges; offsets 2 to 5 are heel x and y from the top-left
		// corner.
		int spriteX= screenX - (spriteWidth >> 1);
		int spriteY= screenY - spriteHeight;

		int leftToe = spriteX + ((offsets[0] * spriteScale) >> 10);
		int rightToe = screenX + (spriteWidth >> 1) - ((offsets[1] * spriteScale) >> 10);
		int leftHeelX = spriteX + ((offsets[2] * spriteScale) >> 10);
		int leftHeelY = spriteY + ((offsets[3] * spriteScale) >> 10);
		int rightHeelX = spriteX + ((offsets[4] * spriteScale) >> 10);
		int rightHeelY = spriteY + ((offsets[5] * spriteScale) >> 10);
		if ((flags & 0x2000) != 0 && !crashed && Entity.game.startEffect != null) {
			Sprite flame = new Sprite(Entity.game.startEffect);
			// jitter the heel positions (kept for the effects below)
			leftHeelX += GameUtil.random.nextInt() % 3;
			rightHeelX += GameUtil.random.nextInt() % 3;
			leftHeelY += GameUtil.random.nextInt() % 5;
			rightHeelY += GameUtil.random.nextInt() % 5;
			{
				// left
				flame.setPosition(leftHeelX, leftHeelY + 3, Graphics.BOTTOM | Graphics.HCENTER);
				// Each heel gets four flames, alternating 3 and 6 pixels below it. Left flames get
				// dx of -2 minus a random index, right flames the mirrored 2 plus one, and every
				// dy is 5 minus a random index.
				flame.dx = -2 - GameUtil.randomIndex(5);
				flame.dy = 5 - GameUtil.randomIndex(5);
				flame.changed = true;
				Entity.game.addEffect(flame);

				flame = new Sprite(Entity.game.startEffect);
				flame.setPosition(leftHeelX, leftHeelY + 6, Graphics.BOTTOM | Graphics.HCENTER);
				flame.dx = -2 - GameUtil.randomIndex(5);
				flame.dy = 5 - GameUtil.randomIndex(5);
				flame.changed = true;
				Entity.game.addEffect(flame);

				flame = new Sprite(Entity.game.startEffect);
				flame.setPosition(leftHeelX, leftHeelY + 3, Graphics.BOTTOM | Graphics.HCENTER);
				flame.dx = -2 - GameUtil.randomIndex(5);
				flame.dy = 5 - GameUtil.randomIndex(5);
				flame.changed = true;
				Entity.game.addEffect(flame);

				flame = new Sprite(Entity.game.startEffect);
				flame.setPosition(leftHeelX, leftHeelY + 6, Graphics.BOTTOM | Graphics.HCENTER);
				flame.dx = -2 - GameUtil.randomIndex(5);
				flame.dy = 5 - GameUtil.randomIndex(5);
				flame.changed = true;
				Entity.game.addEffect(flame);
			}
		
			{
				// right
				
				flame = new Sprite(Entity.game.startEffect);
				flame.setPosition(rightHeelX, rightHeelY + 3, Graphics.BOTTOM | Graphics.HCENTER);
				flame.dx = 2 + GameUtil.randomIndex(5);
				flame.dy = 5 - GameUtil.randomIndex(5);
				flame.changed = true;
				Entity.game.addEffect(flame);

				flame = new Sprite(Entity.game.startEffect);
				flame.setPosition(rightHeelX, rightHeelY + 6, Graphics.BOTTOM | Graphics.HCENTER);
				flame.dx = 2 + GameUtil.randomIndex(5);
				flame.dy = 5 - GameUtil.randomIndex(5);
				flame.changed = true;
				Entity.game.addEffect(flame);

				flame = new Sprite(Entity.game.startEffect);
				flame.setPosition(rightHeelX, rightHeelY + 3, Graphics.BOTTOM | Graphics.HCENTER);
				flame.dx = 2 + GameUtil.randomIndex(5);
				flame.dy = 5 - GameUtil.randomIndex(5);
				flame.changed = true;
				Entity.game.addEffect(flame);

				flame = new Sprite(Entity.game.startEffect);
				flame.setPosition(rightHeelX, rightHeelY + 6, Graphics.BOTTOM | Graphics.HCENTER);
				flame.dx = 2 + GameUtil.randomIndex(5);
				flame.dy = 5 - GameUtil.randomIndex(5);
				flame.changed = true;
				Entity.game.addEffect(flame);
			}
		}
		
		// Toe flames for flag bits 1 and 2 sit a quarter of the sprite height above its bottom.
		int offY = spriteHeight >> 2;
		if ((flags & 1) != 0) {
			// left flame
			Sprite flame = new Sprite(leftToe, screenY - offY, 3, 0, spriteHeight>> 1);
			flame.changed = true;
			Entity.game.addEffect(flame);
		}
		
		if ((flags & 2) != 0) {
			// right flame
			Sprite flame = new Sprite(rightToe, screenY - offY, 3, 1, spriteHeight >> 1);
			flame.changed = true;
			Entity.game.addEffect(flame);
		}
		
		if ((flags & 0x80) != 0 || (flags & 0x40) != 0) {
			// compute actual coords
			int dx = worldX - Entity.game.posX;
			int dz = Entity.game.posZ - worldZ;
	
			// rotate about y axis
			int x3d = ((dx * GameView.cosDeg(Entity.game.cameraAngle) - 
							dz * GameView.sinDeg(Entity.game.cameraAngle))) >> 10;
	
			int z3d = ((dx * GameView.sinDeg(Entity.game.cameraAngle) + 
							dz * GameView.cosDeg(Entity.game.cameraAngle))) >> 10;
	
			// transform from coordinate space onto screen
			x3d = (x3d * 85) / z3d + 64;//人物碰撞效果x
			int y3d = ((Entity.game.posY - depth) * 85) / z3d + 58;//人物碰撞效果y
	
			Sprite flame;
			// When both bits are set, 0x80 wins and selects effect type 9 instead of 4; either bit
			// plays sound 200.
			if ((flags & 0x80) != 0) {
				flame = new Sprite(x3d, y3d, 9, 2, 2);
			}
			else {
				flame = new Sprite(x3d, y3d, 4, 2, 2);
			}
	
			flame.changed = true;
			Entity.game.addEffect(flame);
			FontManager.playSound(200);
		}
		
		if (skidding && this == Entity.game.player && Entity.game.finishEffect != null) {
			// One particle per 16 units of sideways speed, e.g. 40 gives 2, and any speed above 50
			// gives 4, so points stays within 0..4.
			int points = Math.abs(lateralSpeed) >> 4;
			int range = 0;
			if (Math.abs(lateralSpeed) > 50) {
		
				points = 4;//车尾气smoke
			}
			
			int spriteIndex = 0;
			// Smoke appears only on stages flagged in sparkStages, and each side is drawn only
			// when its randomBelow(2) returns 0.
			if (FontManager.sparkStages[GameView.stage]) {
				// trail
				if (GameUtil.randomBelow(2) == 0) {
					spriteIndex = 0;
					int dirty = 0;
			
					// smoke at rear wheel
					if (lateralSpeed > 0) {
						for (int i= 0; i < points; ++i) {
							// compute random screen position
							int velPositionX= particleOffsets[(getFrameIndex() << 2) + (i << 2)];
							velPositionX += GameUtil.randomBelow(particleOffsets[(getFrameIndex() << 2) + (i << 2) + 2]);
							int velPositionY = 8 + particleOffsets[(getFrameIndex() << 2) + (i << 2) + 1];
							velPositionY += + GameUtil.randomBelow(particleOffsets[(getFrameIndex() << 2) + (i << 2) + 3]);
							// create smoke
							if (lateralSpeed > 0) {
								// For rightward speed the x offset is mirrored, so the smoke lands
								// to the left of the left heel.
								velPositionX = -velPositionX;
							}
							Sprite smoke = new Sprite(Entity.game.finishEffect);
							int frameIndex = GameUtil.randomIndex(smoke.getSequenceCount());
							smoke.setSequence(frameIndex, 1);
							smoke.setPosition(leftHeelX + velPositionX, leftHeelY + velPositionY, Graphics.BOTTOM | Graphics.HCENTER);
							// dx starts at randomBelow(2); lean above 10 subtracts 1 and lean
							// below -10 adds 1. dy is 3 plus a random index.
							smoke.dx = GameUtil.randomBelow(2);
							if (lean > 10) {
								smoke.dx--;
							} else if (lean < -10) {
								smoke.dx++;
							}
							smoke.dy= 3 + GameUtil.randomIndex(2);
							smoke.changed = true;
							Entity.game.addEffect(smoke);
						}
					}
					// Above speed 30 one extra burst particle is added, read from burstOffsets
					// with the same four-value layout at frame * 4. Every row there is 12, 14, 2,
					// 2, so x is -(12 + randomBelow(2)).
					if (lateralSpeed > 30) {
						int velPositionX= burstOffsets[getFrameIndex() << 2];
						velPositionX += GameUtil.randomBelow(burstOffsets[(getFrameIndex() << 2) + 2]);
						int velPositionY = burstOffsets[(getFrameIndex() << 2) + 1];
						velPositionY += GameUtil.randomBelow(burstOffsets[(getFrameIndex() << 2) + 3]);
						if (lateralSpeed > 0) {
							velPositionX= -velPositionX;
						}
						Sprite smoke = new Sprite(Entity.game.finishEffect);
						int frameIndex = GameUtil.randomIndex(smoke.getSequenceCount());
						smoke.setSequence(frameIndex, 1);
						smoke.setPosition(leftHeelX + velPositionX, leftHeelY + velPositionY, Graphics.BOTTOM | Graphics.HCENTER);
						smoke.dx= GameUtil.randomBelow(2);
						if (lean > 10) {
							smoke.dx--;
						} else if (lean < -10) {
							smoke.dx++;
						}
						smoke.dy= 3 + GameUtil.randomIndex(2);
						smoke.changed = true;
						Entity.game.addEffect(smoke);
					}
				}

				if (GameUtil.randomBelow(2) == 0) {
					spriteIndex = 0;
					int dirty = 0;
					// This mirrors the block above for leftward speed: smoke starts at the right
					// heel and the x offset keeps its sign.
					if (lateralSpeed < 0) {
						for (int i= 0; i < points; ++i) {
					
							// compute random screen position
							int velPositionX= particleOffsets[(getFrameIndex() << 2) + (i << 2)];
							velPositionX += GameUtil.randomBelow(particleOffsets[(getFrameIndex() << 2) + (i << 2) + 2]);
							int velPositionY = 8 + particleOffsets[(getFrameIndex() << 2) + (i << 2) + 1];
							velPositionY += + GameUtil.randomBelow(particleOffsets[(getFrameIndex() << 2) + (i << 2) + 3]);
							if (lateralSpeed < 0) {
								velPositionX = velPositionX;
							}
							else {
								velPositionX = -velPositionX;
							}

							Sprite smoke = new Sprite(Entity.game.finishEffect);
							int frameIndex = GameUtil.randomIndex(smoke.getSequenceCount());
							smoke.setSequence(frameIndex, 1);
							smoke.setPosition(rightHeelX + velPositionX, rightHeelY  + velPositionY, Graphics.BOTTOM | Graphics.HCENTER);
							smoke.dx= GameUtil.randomBelow(2);
							if (lean > 10) {
								smoke.dx--;
							} else if (lean < -10) {
								smoke.dx++;
							}
							smoke.dy= 3 + GameUtil.randomIndex(2);;
							smoke.changed = true;
							Entity.game.addEffect(smoke);
						}	
					}
					
					// Below -30 one burst particle is placed from the right heel, with an
					// unmirrored offset.
					if (lateralSpeed < -30) {
						int velPositionX= burstOffsets[getFrameIndex() << 2];
						velPositionX += GameUtil.randomBelow(burstOffsets[(getFrameIndex() << 2) + 2]);
						int velPositionY = burstOffsets[(getFrameIndex() << 2) + 1];
						velPositionY += GameUtil.randomBelow(burstOffsets[(getFrameIndex() << 2) + 3]);
						if (lateralSpeed < 0) {
							velPositionX= velPositionX;
						}
						else {
							velPositionX= -velPositionX;
						}

						Sprite smoke = new Sprite(Entity.game.finishEffect);
						int frameIndex = GameUtil.randomIndex(smoke.getSequenceCount());
						smoke.setSequence(frameIndex, 1);
						smoke.setPosition(rightHeelX + velPositionX, rightHeelY + velPositionY, Graphics.BOTTOM | Graphics.HCENTER);
						smoke.dx = GameUtil.randomBelow(2);
						if (lean > 10) {
							smoke.dx--;
						} else if (lean < -10) {
							smoke.dx++;
						}
						smoke.dy= 3 + GameUtil.randomIndex(2);
						smoke.changed = true;
						Entity.game.addEffect(smoke);
					}
				}
				GameUtil.randomBelow(2);
			}
		}
		
		// Bit 0x800 places one lap sprite beside each heel and plays sound 400. The left sprite's
		// right edge is 5 pixels right of the left heel, the right sprite's left edge is 5 pixels
		// left of the right heel, and they use sequences 0 and 1.
		if ((flags & 0x800) != 0 && this == Entity.game.player && Entity.game.lapEffect != null) {
			// render laps
			Sprite flame= new Sprite(Entity.game.lapEffect);
			flame.setPosition(leftHeelX + 5, leftHeelY, Graphics.BOTTOM | Graphics.RIGHT);
			flame.changed = true;
			flame.setSequence(0, 1);
			Entity.game.addEffect(flame);
			
			flame= new Sprite(Entity.game.lapEffect);
			flame.setPosition(rightHeelX - 5, rightHeelY, Graphics.BOTTOM | Graphics.LEFT);
			flame.changed = true;
			flame.setSequence(1, 1);
			Entity.game.addEffect(flame);
			FontManager.playSound(400);
		}
		
		// A checkpoint change while depth equals depthLimit draws four line sprites, two each 3
		// pixels either side of the heel midpoint, then the player's lap sprites at the heels.
		if (checkpoint != lastCheckpoint && depth == depthLimit) {
			// mark line
			int centerX= (rightHeelX - leftHeelX) / 2 + leftHeelX;
			Sprite line;
	
			for (int i= 0; i < 4; ++i) {
				int separate= 3;
				if (i < 2) {
					line= new Sprite(centerX - separate, screenY, 3, 0, 2);
				}
				else {
					line= new Sprite(centerX + separate, screenY, 3, 1, 2);
				}
	
				line.changed = true;
				Entity.game.addEffect(line);
			}
	
			// render laps
			if (this == Entity.game.player && Entity.game.lapEffect != null) {
				Sprite flame = new Sprite(Entity.game.lapEffect);
				flame.setPosition(leftHeelX, leftHeelY, Graphics.BOTTOM | Graphics.RIGHT);
				flame.changed = true;
				flame.setSequence(0, 1);
				Entity.game.addEffect(flame);
	
				flame= new Sprite(Entity.game.lapEffect);
				flame.setPosition(rightHeelX, rightHeelY, Graphics.BOTTOM | Graphics.LEFT);
				flame.changed = true;
				flame.setSequence(1, 1);
				Entity.game.addEffect(flame);
			}
			
			// Starting at 0 here means this same call applies pattern[0] = 2 below and the next
			// call applies -1. After that patternIndex returns to -1.
			patternIndex= 0;
		}
		else if (depth <= depthLimit) {
			if (this == Entity.game.player && distance > 0) {
				// blinkState alternates, so a blink can start at most every other call. The chance
				// grows with speed through the bound 11 - |lateralSpeed| * 10 / 60, e.g. 11 at
				// rest, 6 at 30 and 1 at 60.
				if (blinkState == -1) {
					// blink according to speed
					if (GameUtil.randomBelow(11 -  (Math.abs(lateralSpeed) * 10) / 60) == 0) {
						yShift= 1;
						blinkState= 0;
					}
				} 
				else blinkState= -1;
			}
		}	
				
		// An active pattern overrides any yShift the blink just set.
		if (patternIndex >= 0) {
			// set shift
			yShift= pattern[patternIndex];
	
			// update index
			++patternIndex;
	
			// check blinking
			if (patternIndex >= (pattern.length)) {
				patternIndex = -1;
			}
		}
	}
	
	/**
	 * Paint character
	 * 
	 * @param g graphics
	 * @param xOff x offset
	 * @param yOff y offset
	 */
	public final void paint(Graphics g, int xOff, int yOff) {
		// Shadow and skid marks are drawn for the player only, before the body, so the body is
		// painted over them.
		if (this == Entity.game.player) {
			int offY= screenY + yOff;
			int offX= this.screenX;
	
			// The shadow moves down by the height above depthLimit, scaled by 85 over scale.
			offY+= ((depth - depthLimit) * 85) / scale;
			if (offsets.length > 9) {
				// With h = depth - depthLimit, dy = |difference of an offset pair * h / (21760 +
				// h)|. The first offset of each pair gets +dy and the second gets -dy, so at h =
				// 21760 dy is half the difference: offsets 5 and 45 both become 25.
				int dy= Math.abs(((offsets[9] - offsets[11]) * (depth - depthLimit)) / (85 * 256 + (depth - depthLimit)));
	    		int px1= offX + offsets[9] + dy;
	    		int px2= offX + offsets[11] - dy;
	    		dy= Math.abs(((offsets[10] - offsets[14]) * (depth - depthLimit)) / (85 * 256 + (depth - depthLimit)));
	    		int py1= offY + offsets[10] + dy;
	    		int py2= offY + offsets[14] - dy;
	    		dy= Math.abs(((offsets[13] - offsets[15]) * (depth - depthLimit)) / (85 * 256 + (depth - depthLimit)));
	    		int px3= offX + offsets[13] + dy;
	    		int px4= offX + offsets[15] - dy;
	    		dy= Math.abs(((offsets[12] - offsets[16]) * (depth - depthLimit)) / (85 * 256 + (depth - depthLimit)));
	    		int py3= offY + offsets[12] + dy;
	    		int py4= offY + offsets[16] - dy;
	    		// py2 and py4 get 5 extra pixels on frame 1, 4 on frame 3 and 2 on every other
	    		// frame.
	    		if (getFrameIndex() == 1) {
	    			py2 += 5;
	    			py4 += 5;
	    		}
	    		else if (getFrameIndex() == 3) {
	    			py2 += 4;
	    			py4 += 4;
	    		}
	    		else {
	    			py2 += 2;
	    			py4 += 2;
	    		}
				g.setColor(0x444444);
				FontManager.fillQuad(g, px1, py1, px2, py3, px3, py2, px4, py4);
	
			}
			// Skid marks need a skid, no crash and sideways speed of at least 15. They use the
			// unscaled offsets 2 to 7 as rear and front wheel points.
			if (skidding && !crashed && (lateralSpeed >= 15 || lateralSpeed <= -15)) {
				
				int spriteWidth = 0;
				int spriteHeight = 0;
				int spriteX = 0;
				int spriteY = 0;
				int leftRearWheel = 0;
				int leftRearWheelY = 0;
				int rightRearWheelX = 0;
				int rightRearWheelY = 0;
				int frontWheelX = 0;
				int frontWheelY = 0;
				spriteWidth = sprite.getWidth();
				spriteHeight = sprite.getHeight();
				spriteX= this.screenX - (spriteWidth >> 1);
				spriteY= screenY - spriteHeight;
				leftRearWheel = spriteX + offsets[2];
				leftRearWheelY = spriteY + offsets[3];
				rightRearWheelX = spriteX + offsets[4];
				rightRearWheelY = spriteY + offsets[5];
				frontWheelX = this.screenX - (spriteWidth >> 1) + offsets[6];
				frontWheelY = screenY - spriteHeight + offsets[7];

				g.setColor(FontManager.stageColors[GameView.stage]);
				// Marks are drawn only past turnThreshold: positive speed puts the triangles
				// mostly left of each wheel, negative speed mostly right. An offsets[6] of -1
				// marks a frame with no front wheel point.
				if (lateralSpeed >=super.turnThreshold) {
					FontManager.fillTriangle(g, leftRearWheel - 3, leftRearWheel, leftRearWheelY, leftRearWheel - 14, leftRearWheel - 8, 100);
					FontManager.fillTriangle(g, rightRearWheelX - 3, rightRearWheelX, rightRearWheelY,rightRearWheelX - 8, rightRearWheelX - 2, 100);
					if (offsets[6] != -1) {
						FontManager.fillTriangle(g, frontWheelX - 3, frontWheelX, frontWheelY, frontWheelX - 4, frontWheelX + 2, 100);
					}
				}
				else if (lateralSpeed <= -super.turnThreshold) {
					FontManager.fillTriangle(g, leftRearWheel, leftRearWheel + 3, leftRearWheelY, leftRearWheel + 2, leftRearWheel + 8, 100);
					FontManager.fillTriangle(g, rightRearWheelX, rightRearWheelX + 3, rightRearWheelY, rightRearWheelX + 8, rightRearWheelX + 14, 100);
					if (offsets[6] != -1) {
						FontManager.fillTriangle(g, frontWheelX, frontWheelX + 3, frontWheelY, frontWheelX - 2, frontWheelX + 4, 100);
					}
				}
			}			

		}
		// The body is drawn yShift pixels lower, carrying the blink or pattern offset set in
		// spawnEffects.
		super.paint(g, xOff, yOff + yShift);
	
		int dex = 0;
		int dex1 = 0;
		int shiftX = 0;
		int shiftY = 0;
		int dex11 = getFrameIndex();
		dex = dex11 << 1;
		dex1 = dex + 1;
    		
		// Every character then paints the single shared crashEffect sprite twice, with frames 2f
		// and 2f+1 for its own frame f. Each is placed by that frame's extraData x and y from the
		// body's top-left plus sprite.x and sprite.y, using anchor 3 (HCENTER | VCENTER in
		// Graphics constants). The shared sprite is left on the last frame painted.
		int dexShiftX = Entity.game.crashEffect.extraData[dex][0];
    		int dexShiftY = Entity.game.crashEffect.extraData[dex][1];
    		shiftX = this.screenX + xOff + sprite.x + dexShiftX - (sprite.getWidth() >> 1);
    		shiftY = screenY + yOff + yShift - sprite.getHeight() + sprite.y + dexShiftY;
		Entity.game.crashEffect.setFrame(dex);
		Entity.game.crashEffect.setPosition(shiftX, shiftY, 3);
		Entity.game.crashEffect.paint(g);

		// The second frame reads only its own x and reuses shiftY from the first frame.
		int dexShiftX1 = Entity.game.crashEffect.extraData[dex1][0];
		shiftX = this.screenX + xOff + sprite.x + dexShiftX1 - (sprite.getWidth() >> 1);
		Entity.game.crashEffect.setFrame(dex1);
		Entity.game.crashEffect.setPosition(shiftX, shiftY, 3);
		Entity.game.crashEffect.paint(g);

    		
    	}
}
