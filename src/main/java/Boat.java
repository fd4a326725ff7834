/*
 * Runs a boat racer built on CarProfile. It picks a sprite frame from the current steer value,
 * spawns smoke, spray, splash and landing effects around the hull, and paints a ground shadow,
 * spray lines and a two-frame overlay. The constructor reads byte 8 of each frame's data into
 * tileHeights. update uses those bytes as steer thresholds to choose a frame and stores that
 * frame's data in points. spawnEffects and paint read their anchor coordinates from points, so
 * update has to run first on a tick for them to match the drawn frame; spawnEffects also sets
 * blinkOffset, which paint adds to the vertical position of the hull and overlay.
 */
import javax.microedition.lcdui.Graphics;

public class Boat extends CarProfile {
   /**
    * Anchor bytes of the current frame, replaced by the frame's data in update. Indices 0-5 feed
    * the effect anchors, 6-7 a rear spray point (6 equal to -1 means none), and 9-16 the four
    * shadow corners. Starts as 17 zero bytes.
    */
   private byte[] points = new byte[17];
   /**
    * Vertical pixel shifts applied on the two spawnEffects calls that follow a landing: +2 on the
    * landing call itself, then -1.
    */
   private static byte[] blinkSequence = new byte[]{2, -1};
   /**
    * Position in blinkSequence, or -1 while no landing sequence is running.
    */
   private byte blinkIndex = -1;
   /**
    * -1 while a random bob may start. It is set to 0 for one call after a bob, so the next call
    * only clears it and two bobs never fire on consecutive calls.
    */
   private int blinkPhase = -1;
   /**
    * Pixel shift added to the hull and overlay in paint. spawnEffects resets it to 0 on each call
    * before the landing sequence or a bob sets it.
    */
   private int blinkOffset;
   /**
    * Per-frame steer thresholds taken from byte 8 of each frame's data. Frames whose data is null
    * keep 0.
    */
   private byte[] tileHeights;
   /**
    * spawnEffects reads this in groups of four (x base, y base, x random range, y random range) at
    * index (variant + n) * 4 for drop n. The 16 leading values repeat eight times, so the groups
    * cycle every four; for example, variant 0, drop 1 reads 31, 16, 8, 3.
    */
   private static int[] spawnOffsets = new int[]{17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2, 17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2, 17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2, 17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2, 17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2, 17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2, 17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2, 17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2};
   /**
    * Groups of four like spawnOffsets, one group per variant.
    */
   private static int[] spawnSizes = new int[]{12, 14, 2, 2, 12, 14, 2, 2, 12, 14, 2, 2, 12, 14, 2, 2, 12, 14, 2, 2, 12, 14, 2, 2, 12, 14, 2, 2, 12, 14, 2, 2};

   /**
    * Caches each frame's steer threshold, then shows the middle frame (e.g. frame 2 of 5), which
    * is the frame update picks when steer is 0.
    */
   public Boat(Effect sprite, int kind) {
      super(sprite, kind);
      int frameCount = sprite.frames.length;
      this.tileHeights = new byte[frameCount];

      for(int frame = 0; frame < frameCount; ++frame) {
         byte[] data;
         if ((data = sprite.getFrameData(frame)) != null) {
            this.tileHeights[frame] = data[8];
         }
      }

      sprite.setFrame(frameCount >> 1);
   }

   public final int getOffsetX() {
      return super.offsetX;
   }

   /**
    * Puts scroll 1024 below offsetX, e.g. offsetX 3000 gives 1976. spawnEffects treats scroll
    * above 5000 as the smoke trigger and scroll above 0 as allowing bobs.
    */
   public final void clampScroll() {
      this.scroll = super.offsetX - 1024;
   }

   /**
    * After the base update, picks the frame whose threshold the steer reaches. Negative steer
    * scans the lower half from frame 0 for the first threshold at or above steer. Positive steer
    * scans the upper half from the last frame down for the first threshold at or below steer. Zero
    * steer, or no match, keeps the middle frame. With thresholds -40, -20, 0, 20, 40: steer -25
    * picks frame 1, steer 45 picks frame 4, and steer 10 stays on frame 2.
    */
   public final void update() {
      super.update();
      if (this == Game.instance.player) {
         int middle = this.tileHeights.length >> 1;
         int frame = middle;
         if (super.steer < 0) {
            for(int n = 0; n < middle; ++n) {
               if (super.steer <= this.tileHeights[n]) {
                  frame = n;
                  break;
               }
            }
         } else if (super.steer > 0) {
            for(int n = this.tileHeights.length - 1; n > middle; --n) {
               if (super.steer >= this.tileHeights[n]) {
                  frame = n;
                  break;
               }
            }
         }

         super.sprite.setFrame(frame);
         // points must follow the frame so that spawnEffects and paint place their anchors on the
         // frame actually drawn.
         this.points = super.sprite.getFrameData(frame);
         return;
      } else {
         int middle = this.tileHeights.length >> 1;
         int frame = middle;
         if (super.steer < 0) {
            for(int n = 0; n < middle; ++n) {
               if (super.steer <= this.tileHeights[n]) {
                  frame = n;
                  break;
               }
            }
         } else if (super.steer > 0) {
            for(int n = this.tileHeights.length - 1; n > middle; --n) {
               if (super.steer >= this.tileHeights[n]) {
                  frame = n;
                  break;
               }
            }
         }

         super.sprite.setFrame(frame);
         this.points = super.sprite.getFrameData(frame);
      }
   }

   /**
    * Spawns one tick's worth of temporary effects for the player only: smoke when the scroll bit
    * is set, effects for flags 1, 2, 64, 128 and 2048, steering spray on a surface, and a landing
    * burst. It ends by advancing the vertical shift that paint uses.
    */
   public final void spawnEffects() {
      if (this == Game.instance.player) {
         // Bit 8192 records scroll above 5000. -8193 equals ~8192, so the else branch clears only
         // that bit.
         if (this.scroll > 5000) {
            super.flags |= 8192;
         } else {
            super.flags &= -8193;
         }

         this.blinkOffset = 0;
         // size relative to the player's depth, 10-bit fixed point
         int scale = (Game.instance.player.depth << 10) / super.depth;
         // Because this is the player here, scale works out to exactly 1024, so sizes and point
         // offsets pass through unchanged (a 40-pixel width stays 40). depth must be non-zero or
         // the division throws.
         int width = super.sprite.getWidth() * scale >> 10;
         int height = super.sprite.getHeight() * scale >> 10;
         // left and top are the sprite's top-left corner, since screenX is its horizontal centre
         // and screenY its bottom.
         int left = super.screenX - (width >> 1);
         int top = super.screenY - height;
         int leftWheelX = left + (this.points[0] * scale >> 10);
         // The right inset is measured from the right edge, so points[1] counts leftwards.
         int rightWheelX = super.screenX + (width >> 1) - (this.points[1] * scale >> 10);
         int leftX = left + (this.points[2] * scale >> 10);
         int leftY = top + (this.points[3] * scale >> 10);
         int rightX = left + (this.points[4] * scale >> 10);
         int rightY = top + (this.points[5] * scale >> 10);
         // Smoke needs the 8192 bit, ground contact and a loaded smoke template. It emits four
         // puffs per side, alternating 3 and 6 pixels below the anchor.
         if ((super.flags & 8192) != 0 && !super.airborne && Game.instance.smokeEffect != null) {
            Effect smoke = new Effect(Game.instance.smokeEffect);
            // Java's % keeps the sign of the dividend, so these jitters range -2..2 horizontally
            // and -4..4 vertically. They also move the spray anchors used further down.
            leftX += Chrome.rng.nextInt() % 3;
            rightX += Chrome.rng.nextInt() % 3;
            leftY += Chrome.rng.nextInt() % 5;
            rightY += Chrome.rng.nextInt() % 5;
            smoke.setPosition(leftX, leftY + 3, 33);
            // Left puffs get -2 minus a random amount horizontally; the right puffs mirror this
            // with 2 plus a random amount.
            smoke.velocityX = -2 - Chrome.randomIndex(5);
            smoke.velocityY = 5 - Chrome.randomIndex(5);
            smoke.temporary = true;
            Game.instance.addEffect(smoke);
            smoke = new Effect(Game.instance.smokeEffect);
            smoke.setPosition(leftX, leftY + 6, 33);
            smoke.velocityX = -2 - Chrome.randomIndex(5);
            smoke.velocityY = 5 - Chrome.randomIndex(5);
            smoke.temporary = true;
            Game.instance.addEffect(smoke);
            smoke = new Effect(Game.instance.smokeEffect);
            smoke.setPosition(leftX, leftY + 3, 33);
            smoke.velocityX = -2 - Chrome.randomIndex(5);
            smoke.velocityY = 5 - Chrome.randomIndex(5);
            smoke.temporary = true;
            Game.instance.addEffect(smoke);
            smoke = new Effect(Game.instance.smokeEffect);
            smoke.setPosition(leftX, leftY + 6, 33);
            smoke.velocityX = -2 - Chrome.randomIndex(5);
            smoke.velocityY = 5 - Chrome.randomIndex(5);
            smoke.temporary = true;
            Game.instance.addEffect(smoke);
            smoke = new Effect(Game.instance.smokeEffect);
            smoke.setPosition(rightX, rightY + 3, 33);
            smoke.velocityX = 2 + Chrome.randomIndex(5);
            smoke.velocityY = 5 - Chrome.randomIndex(5);
            smoke.temporary = true;
            Game.instance.addEffect(smoke);
            smoke = new Effect(Game.instance.smokeEffect);
            smoke.setPosition(rightX, rightY + 6, 33);
            smoke.velocityX = 2 + Chrome.randomIndex(5);
            smoke.velocityY = 5 - Chrome.randomIndex(5);
            smoke.temporary = true;
            Game.instance.addEffect(smoke);
            smoke = new Effect(Game.instance.smokeEffect);
            smoke.setPosition(rightX, rightY + 3, 33);
            smoke.velocityX = 2 + Chrome.randomIndex(5);
            smoke.velocityY = 5 - Chrome.randomIndex(5);
            smoke.temporary = true;
            Game.instance.addEffect(smoke);
            smoke = new Effect(Game.instance.smokeEffect);
            smoke.setPosition(rightX, rightY + 6, 33);
            smoke.velocityX = 2 + Chrome.randomIndex(5);
            smoke.velocityY = 5 - Chrome.randomIndex(5);
            smoke.temporary = true;
            Game.instance.addEffect(smoke);
         }

         Effect effect;
         if ((super.flags & 1) != 0) {
            // Flags 1 and 2 each add an effect at the matching inset, a quarter of the sprite
            // height above its bottom.
            effect = new Effect(leftWheelX, super.screenY - (height >> 2), 3, 0, height >> 1);
            effect.temporary = true;
            Game.instance.addEffect(effect);
         }

         if ((super.flags & 2) != 0) {
            effect = new Effect(rightWheelX, super.screenY - (height >> 2), 3, 1, height >> 1);
            effect.temporary = true;
            Game.instance.addEffect(effect);
         }

         if ((super.flags & 128) != 0 || (super.flags & 64) != 0) {
            // project the world position onto the screen
            int dx = super.worldX - Game.instance.cameraX;
            int dz = Game.instance.cameraZ - super.worldZ;
            // Rotates the camera-relative offset by cameraAngle. The >> 10 treats the sin and cos
            // products as 10-bit fixed point.
            int rotatedX = dx * Track.cos(Game.instance.cameraAngle) - dz * Track.sin(Game.instance.cameraAngle) >> 10;
            int rotatedZ = dx * Track.sin(Game.instance.cameraAngle) + dz * Track.cos(Game.instance.cameraAngle) >> 10;
            // Perspective divide by rotatedZ, which must be non-zero. A point straight ahead
            // (rotatedX 0) lands at x 88.
            int projectedX = rotatedX * 131 / rotatedZ + 88;
            int projectedY = (Game.instance.cameraY - super.worldY) * 179 / rotatedZ + 111;
            // When both bits are set, 128 wins and the effect built with argument 9 is used.
            if ((super.flags & 128) != 0) {
               effect = new Effect(projectedX, projectedY, 9, 2, 2);
            } else {
               effect = new Effect(projectedX, projectedY, 4, 2, 2);
            }

            effect.temporary = true;
            Game.instance.addEffect(effect);
            Painter.vibrate(500);
         }

         if (super.onSurface && this == Game.instance.player) {
            // The drop count grows with steer magnitude: steer 40 gives 2, 50 gives 3, and
            // anything above 50 is capped at 4.
            int dropCount = Math.abs(super.steer) >> 4;
            if (Math.abs(super.steer) > 50) {
               dropCount = 4;
            }

            // Spray appears only on surface types enabled in Painter.sprayEnabled, and each side
            // is gated by its own Chrome.random(2) roll.
            if (Painter.sprayEnabled[Track.surfaceType]) {
               if (Chrome.random(2) == 0) {
                  Effect spray;
                  if (super.steer > 0) {
                     for(int n = 0; n < dropCount; ++n) {
                        // (variant << 2) + (n << 2) equals (variant + n) * 4. For example, variant
                        // 2, drop 1 starts at index 12 and reads 50, 9, 7, 2.
                        int offsetX = spawnOffsets[(this.getVariant() << 2) + (n << 2)] + Chrome.random(spawnOffsets[(this.getVariant() << 2) + (n << 2) + 2]);
                        int offsetY = 8 + spawnOffsets[(this.getVariant() << 2) + (n << 2) + 1] + Chrome.random(spawnOffsets[(this.getVariant() << 2) + (n << 2) + 3]);
                        int shiftX = super.steer > 0 ? -offsetX : offsetX;
                        spray = new Effect(Game.instance.sprayEffect);
                        spray.setAnimation(Chrome.randomIndex(spray.getFrameCount()), 1);
                        // Positive steer sprays from the left anchor, shifted left by the offset.
                        spray.setPosition(leftX + shiftX, leftY + offsetY, 33);
                        spray.velocityX = Chrome.random(2);
                        // Drift beyond ±10 moves the horizontal velocity one step opposite to the
                        // drift sign.
                        if (super.driftX > 10) {
                           --spray.velocityX;
                        } else if (super.driftX < -10) {
                           ++spray.velocityX;
                        }

                        spray.velocityY = Chrome.randomIndex(2) + 3;
                        spray.temporary = true;
                        Game.instance.addEffect(spray);
                     }
                  }

                  // Steering past 30 adds one extra drop from this variant's spawnSizes group,
                  // without the 8-pixel vertical base the loop adds.
                  if (super.steer > 30) {
                     int offsetX = spawnSizes[this.getVariant() << 2] + Chrome.random(spawnSizes[(this.getVariant() << 2) + 2]);
                     int offsetY = spawnSizes[(this.getVariant() << 2) + 1] + Chrome.random(spawnSizes[(this.getVariant() << 2) + 3]);
                     int shiftX = super.steer > 0 ? -offsetX : offsetX;
                     spray = new Effect(Game.instance.sprayEffect);
                     spray.setAnimation(Chrome.randomIndex(spray.getFrameCount()), 1);
                     spray.setPosition(leftX + shiftX, leftY + offsetY, 33);
                     spray.velocityX = Chrome.random(2);
                     if (super.driftX > 10) {
                        --spray.velocityX;
                     } else if (super.driftX < -10) {
                        ++spray.velocityX;
                     }

                     spray.velocityY = Chrome.randomIndex(2) + 3;
                     spray.temporary = true;
                     Game.instance.addEffect(spray);
                  }
               }

               if (Chrome.random(2) == 0) {
                  Effect spray;
                  // Mirror of the positive branch: negative steer sprays from the right anchor,
                  // shifted right.
                  if (super.steer < 0) {
                     for(int n = 0; n < dropCount; ++n) {
                        int offsetX = spawnOffsets[(this.getVariant() << 2) + (n << 2)] + Chrome.random(spawnOffsets[(this.getVariant() << 2) + (n << 2) + 2]);
                        int offsetY = 8 + spawnOffsets[(this.getVariant() << 2) + (n << 2) + 1] + Chrome.random(spawnOffsets[(this.getVariant() << 2) + (n << 2) + 3]);
                        int shiftX = super.steer < 0 ? offsetX : -offsetX;
                        spray = new Effect(Game.instance.sprayEffect);
                        spray.setAnimation(Chrome.randomIndex(spray.getFrameCount()), 1);
                        spray.setPosition(rightX + shiftX, rightY + offsetY, 33);
                        spray.velocityX = Chrome.random(2);
                        if (super.driftX > 10) {
                           --spray.velocityX;
                        } else if (super.driftX < -10) {
                           ++spray.velocityX;
                        }

                        spray.velocityY = Chrome.randomIndex(2) + 3;
                        spray.temporary = true;
                        Game.instance.addEffect(spray);
                     }
                  }

                  if (super.steer < -30) {
                     int offsetX = spawnSizes[this.getVariant() << 2] + Chrome.random(spawnSizes[(this.getVariant() << 2) + 2]);
                     int offsetY = spawnSizes[(this.getVariant() << 2) + 1] + Chrome.random(spawnSizes[(this.getVariant() << 2) + 3]);
                     int shiftX = super.steer < 0 ? offsetX : -offsetX;
                     spray = new Effect(Game.instance.sprayEffect);
                     spray.setAnimation(Chrome.randomIndex(spray.getFrameCount()), 1);
                     spray.setPosition(rightX + shiftX, rightY + offsetY, 33);
                     spray.velocityX = Chrome.random(2);
                     if (super.driftX > 10) {
                        --spray.velocityX;
                     } else if (super.driftX < -10) {
                        ++spray.velocityX;
                     }

                     spray.velocityY = Chrome.randomIndex(2) + 3;
                     spray.temporary = true;
                     Game.instance.addEffect(spray);
                  }
               }

               Chrome.random(2);
            }
         }

         // Flag 2048 places a splash pair 5 pixels inside each anchor, with animations 0 and 1,
         // and vibrates.
         if ((super.flags & 2048) != 0 && this == Game.instance.player) {
            effect = new Effect(Game.instance.splashEffect);
            effect.setPosition(leftX + 5, leftY, 40);
            effect.temporary = true;
            effect.setAnimation(0, 1);
            Game.instance.addEffect(effect);
            effect = new Effect(Game.instance.splashEffect);
            effect.setPosition(rightX - 5, rightY, 36);
            effect.temporary = true;
            effect.setAnimation(1, 1);
            Game.instance.addEffect(effect);
            Painter.vibrate(500);
         }

         // A state change while exactly at ground height counts as a landing. It adds four effects
         // straddling the anchors' midpoint (two at -3, two at +3), a splash pair, and starts the
         // +2, -1 shift sequence.
         if (super.previousState != super.currentState && super.worldY == super.groundY) {
            // Midpoint between the anchors, e.g. leftX 10 and rightX 30 give 20.
            int middleX = (rightX - leftX) / 2 + leftX;

            for(int n = 0; n < 4; ++n) {
               if (n < 2) {
                  effect = new Effect(middleX - 3, super.screenY, 3, 0, 2);
               } else {
                  effect = new Effect(middleX + 3, super.screenY, 3, 1, 2);
               }

               effect.temporary = true;
               Game.instance.addEffect(effect);
            }

            if (this == Game.instance.player) {
               effect = new Effect(Game.instance.splashEffect);
               effect.setPosition(leftX, leftY, 40);
               effect.temporary = true;
               effect.setAnimation(0, 1);
               Game.instance.addEffect(effect);
               effect = new Effect(Game.instance.splashEffect);
               effect.setPosition(rightX, rightY, 36);
               effect.temporary = true;
               effect.setAnimation(1, 1);
               Game.instance.addEffect(effect);
            }

            this.blinkIndex = 0;
         } else if (super.worldY <= super.groundY && this == Game.instance.player && this.scroll > 0) {
            if (this.blinkPhase == -1) {
               // The roll's argument shrinks as steer grows: steer 0 gives 11, steer 30 gives 6,
               // steer 60 gives 1.
               if (Chrome.random(11 - Math.abs(super.steer) * 10 / 60) == 0) {
                  this.blinkOffset = 1;
                  this.blinkPhase = 0;
               }
            } else {
               this.blinkPhase = -1;
            }
         }

         // A landing set blinkIndex to 0 just above, so the landing call already applies +2. The
         // next call applies -1 and ends the sequence.
         if (this.blinkIndex >= 0) {
            this.blinkOffset = blinkSequence[this.blinkIndex];
            ++this.blinkIndex;
            if (this.blinkIndex >= blinkSequence.length) {
               this.blinkIndex = -1;
            }
         }

      }
   }

   /**
    * For the player, draws a ground shadow and, when steering hard on a surface, spray lines.
    * Every boat then draws its hull, shifted by blinkOffset, and two overlay frames.
    */
   public final void paint(Graphics graphics, int dx, int dy) {
      if (this == Game.instance.player) {
         int baseY = super.screenY + dy;
         int baseX = super.screenX;
         // Moves the shadow base by the height above ground, scaled by 179 / depth. depth must be
         // non-zero.
         int liftY = baseY + (super.worldY - super.groundY) * 179 / super.depth;
         // Frames whose data has more than 9 bytes must supply bytes up to index 16. The shadow
         // corners are the x,y pairs 9-10, 11-12, 13-14 and 15-16.
         if (this.points.length > 9) {
            // shadow outline, spread out while the hull is above the ground
            int spreadX1 = Math.abs((this.points[9] - this.points[11]) * (super.worldY - super.groundY) / (45824 + (super.worldY - super.groundY)));
            // Each spread is |delta * h / (45824 + h)| for height h. It is 0 on the ground; for
            // delta 20 at h 45824 it is 10, and it approaches the full delta as h grows, pulling
            // paired corners together.
            int x1 = baseX + this.points[9] + spreadX1;
            int x2 = baseX + this.points[11] - spreadX1;
            int spreadY1 = Math.abs((this.points[10] - this.points[14]) * (super.worldY - super.groundY) / (45824 + (super.worldY - super.groundY)));
            int y1 = liftY + this.points[10] + spreadY1;
            int y3 = liftY + this.points[14] - spreadY1;
            int spreadX2 = Math.abs((this.points[13] - this.points[15]) * (super.worldY - super.groundY) / (45824 + (super.worldY - super.groundY)));
            int x3 = baseX + this.points[13] + spreadX2;
            int x4 = baseX + this.points[15] - spreadX2;
            int spreadY2 = Math.abs((this.points[12] - this.points[16]) * (super.worldY - super.groundY) / (45824 + (super.worldY - super.groundY)));
            int y2 = liftY + this.points[12] + spreadY2;
            int y4 = liftY + this.points[16] - spreadY2;
            // Variants 0, 1 and all others push the last two corners down by 5, 4 and 2 pixels
            // respectively.
            if (this.getVariant() == 0) {
               y3 += 5;
               y4 += 5;
            } else if (this.getVariant() == 1) {
               y3 += 4;
               y4 += 4;
            } else {
               y3 += 2;
               y4 += 2;
            }

            graphics.setColor(4473924);
            Painter.fillQuad(graphics, x1, y1, x2, y2, x3, y3, x4, y4);
         }

         // Spray lines need surface contact, no air time and at least 15 steer in either
         // direction. Positions use unscaled points because this sprite is the player's.
         if (super.onSurface && !super.airborne && (super.steer >= 15 || super.steer <= -15)) {
            int width = super.sprite.getWidth();
            int height = super.sprite.getHeight();
            int left = super.screenX - (width >> 1);
            int top = super.screenY - height;
            int leftX = left + this.points[2];
            int leftY = top + this.points[3];
            int rightX = left + this.points[4];
            int rightY = top + this.points[5];
            int rearX = super.screenX - (width >> 1) + this.points[6];
            int rearY = super.screenY - height + this.points[7];
            graphics.setColor(Painter.sprayColors[Track.surfaceType]);
            // Steer must also reach sprayThreshold in its own direction. The x arguments sit left
            // of each anchor for positive steer and right of it for negative steer.
            if (super.steer >= super.sprayThreshold) {
               Painter.drawSpray(graphics, leftX - 3, leftX, leftY, leftX - 14, leftX - 8, 200);
               Painter.drawSpray(graphics, rightX - 3, rightX, rightY, rightX - 8, rightX - 2, 200);
               // -1 in points[6] marks a frame with no rear spray point.
               if (this.points[6] != -1) {
                  Painter.drawSpray(graphics, rearX - 3, rearX, rearY, rearX - 4, rearX + 2, 200);
               }
            } else if (super.steer <= -super.sprayThreshold) {
               Painter.drawSpray(graphics, leftX, leftX + 3, leftY, leftX + 2, leftX + 8, 200);
               Painter.drawSpray(graphics, rightX, rightX + 3, rightY, rightX + 8, rightX + 14, 200);
               if (this.points[6] != -1) {
                  Painter.drawSpray(graphics, rearX, rearX + 3, rearY, rearX - 2, rearX + 4, 200);
               }
            }
         }
      }

      // The hull takes the bob and landing shift, and the overlay below uses the same shift so
      // both move together.
      super.paint(graphics, dx, dy + this.blinkOffset);
      // Each variant owns two consecutive overlay frames, e.g. variant 1 uses frames 2 and 3.
      int frame = this.getVariant() << 1;
      byte firstOffsetX = Game.instance.overlaySprite.frameOffsets[frame][0];
      byte firstOffsetY = Game.instance.overlaySprite.frameOffsets[frame][1];
      int firstX = super.screenX + dx + super.sprite.originX + firstOffsetX - (super.sprite.getWidth() >> 1);
      // Both overlay frames share this y, taken from the first frame's y offset; the second
      // frame's y offset is never read.
      int overlayY = super.screenY + dy + this.blinkOffset - super.sprite.getHeight() + super.sprite.originY + firstOffsetY;
      Game.instance.overlaySprite.setFrame(frame);
      Game.instance.overlaySprite.setPosition(firstX, overlayY, 3);
      Game.instance.overlaySprite.paint(graphics);
      byte secondOffsetX = Game.instance.overlaySprite.frameOffsets[frame + 1][0];
      // Only the x offset changes for the second frame, which keeps the pair on one row.
      int secondX = super.screenX + dx + super.sprite.originX + secondOffsetX - (super.sprite.getWidth() >> 1);
      Game.instance.overlaySprite.setFrame(frame + 1);
      Game.instance.overlaySprite.setPosition(secondX, overlayY, 3);
      Game.instance.overlaySprite.paint(graphics);
   }
}
