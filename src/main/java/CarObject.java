/*
 * Animates and draws a car sprite. It picks a steering frame from the steer angle, spawns effect
 * sprites into the shared world from the car's state flags, and paints a shadow, drift marks and
 * an overlay around the car. updatePhysics runs the base update, then loads the chosen frame's
 * byte data into pointOffsets. postUpdate reads those offsets to place effects and sets bounceY,
 * and draw uses the same offsets and bounceY, so each frame should run updatePhysics, then
 * postUpdate, then draw. postUpdate returns at once for any car but the world's player car, and
 * the shadow and drift marks are drawn only for that car, while every drawn car gets the overlay.
 */
import javax.microedition.lcdui.Graphics;

public class CarObject extends BaseCarObject {
    /**
     * Byte data of the current steering frame, starting as 17 zeros until updatePhysics loads real
     * frame data. Indices 0–1 are edge insets, 2–5 the left and right contact points, 6–7 a middle
     * point (skipped in draw when index 6 is -1), and 9–16 shadow corner offsets.
     */
    private byte[] pointOffsets;
    /**
     * Steering threshold per frame, copied from byte 8 of that frame's data; frames without data
     * keep 0. Left-half entries are matched with <= against negative angles, right-half entries
     * with >= against positive ones.
     */
    private byte[] frameLimits;
    /**
     * Vertical draw offsets played one per postUpdate after a landing: +2, then -1.
     */
    private static byte[] bounceOffsets;
    /**
     * Index into bounceOffsets, or -1 when no bounce is playing.
     */
    private byte bounceStep;
    /**
     * -1 means a random bump may be rolled this frame; 0 means one fired last frame, which blocks
     * the next roll.
     */
    private int skidCounter;
    /**
     * Extra y shift added when drawing the car and its overlay; reset to 0 at the start of every
     * player postUpdate.
     */
    private int bounceY;
    
    /**
     * Per-car groups of four: x offset, y offset, random x range, random y range.
     */
    private static int[] sparkSpawnOffsets = new int[] {             
        17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2,
        17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2,   
        17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2,
        17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2,
        17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2,
        17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2,
        17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2,
        17, 23, 12, 4, 31, 16, 8, 3, 34, -13, 33, 6, 50, 9, 7, 2
    };

   /**
    * Groups of four like sparkSpawnOffsets, indexed by the car index times four.
    */
   private static int[] dustSpawnOffsets = new int[] {    
	12, 14, 2, 2,
    12, 14, 2, 2,
    12, 14, 2, 2,
    12, 14, 2, 2,
    12, 14, 2, 2,
    12, 14, 2, 2,
    12, 14, 2, 2,
    12, 14, 2, 2
};
    
    static {
        // Shared by every car; postUpdate ends the bounce once bounceStep reaches this table's
        // length.
        bounceOffsets = new byte[] { 2, -1 };
    }
    
    /**
     * Builds the steering table from the sprite's frames and shows the middle frame until the
     * first physics update.
     */
    public CarObject(final Sprite sprite, final int id) {
        super(sprite, id);
        // 17 zeros let postUpdate and draw index 0–16 before updatePhysics loads real frame data.
        this.pointOffsets = new byte[17];
        // -1 marks both the bounce and the bump roll as idle.
        this.bounceStep = -1;
        this.skidCounter = -1;
        this.frameLimits = new byte[sprite.images.length];
        for (int i = 0; i < this.frameLimits.length; ++i) {
            final byte[] frameData = sprite.getFrameData(i);
            if (frameData != null) {
                this.frameLimits[i] = frameData[8];
            }
        }
        // The middle frame is the straight-ahead pose; with 7 images, 7 >> 1 gives frame 3.
        sprite.setFrame(this.frameLimits.length >> 1);
    }
    
    /**
     * Returns topSpeed as stored by the base class.
     */
    public final int getHeading() {
        return this.topSpeed;
    }
    
    /**
     * Sets speed2 1024 below topSpeed; for example, topSpeed 6000 gives 4976, under the 5000 that
     * sets flag 0x2000 in postUpdate.
     */
    public final void syncSpeedToHeading() {
        this.speed2 = this.topSpeed - 1024;
    }
    
    /**
     * The base update runs first so steerAngle is current. The frame is then picked by searching
     * outward from the middle, and the player and other cars use the same selection.
     */
    @Override
    public final void updatePhysics() {
        super.updatePhysics();
        if (this == GameObject.world.playerCar) {
            int frame = this.frameLimits.length >> 1;
            final int mid = frame;
            // For a left turn, frames 0..mid-1 are scanned and the first whose limit is at or
            // above the angle wins, so the most-turned frame comes first. With limits -40, -15 and
            // mid 2, angle -20 fails -40 and matches -15, giving frame 1; angle -5 matches nothing
            // and keeps frame 2.
            if (this.steerAngle < 0) {
                for (int i = 0; i < mid; ++i) {
                    if (this.steerAngle <= this.frameLimits[i]) {
                        frame = i;
                        break;
                    }
                }
            }
            else if (this.steerAngle > 0) {
                // A right turn mirrors this, scanning from the last frame down to mid+1 with >=.
                for (int j = this.frameLimits.length - 1; j > mid; --j) {
                    if (this.steerAngle >= this.frameLimits[j]) {
                        frame = j;
                        break;
                    }
                }
            }
            this.sprite.setFrame(frame);
            // Replaces the offsets that postUpdate and draw read with the chosen frame's data.
            this.pointOffsets = this.sprite.getFrameData(frame);
        }
        else {
            // Same selection as above, for cars other than the player.
            int frame = this.frameLimits.length >> 1;
            final int mid = frame;
            if (this.steerAngle < 0) {
                for (int i = 0; i < mid; ++i) {
                    if (this.steerAngle <= this.frameLimits[i]) {
                        frame = i;
                        break;
                    }
                }
            }
            else if (this.steerAngle > 0) {
                for (int j = this.frameLimits.length - 1; j > mid; --j) {
                    if (this.steerAngle >= this.frameLimits[j]) {
                        frame = j;
                        break;
                    }
                }
            }
            this.sprite.setFrame(frame);
            this.pointOffsets = this.sprite.getFrameData(frame);
        }
    }
    
    /**
     * Spawns effect sprites from the player car's flags and contact points and sets bounceY for
     * this frame's draw; other cars return at once.
     */
    @Override
    public final void postUpdate() {
        if (this != GameObject.world.playerCar) {
            return;
        }
        if (super.speed2 > 5000) {
            // Flag 0x2000 follows speed2 every frame: it is set above 5000 and cleared otherwise,
            // since 0xFFFFDFFF has every bit but 0x2000.
            this.stateFlags |= 0x2000;
        }
        else {
            this.stateFlags &= 0xFFFFDFFF;
        }
        // Cleared before the bump and bounce logic below may set it, so any shift lasts only one
        // frame.
        this.bounceY = 0;
        // perspective scale (10-bit fixed point) relative to the player car
        final int scale = (GameObject.world.playerCar.velocityY << 10) / this.velocityY;
        // For example, scale 512 turns a 40-pixel width into 20, and scale 1024 leaves it
        // unchanged.
        final int width = this.sprite.getWidth() * scale >> 10;
        final int height = this.sprite.getHeight() * scale >> 10;
        final int left = this.offsetX - (width >> 1);
        final int top = this.offsetY - height;
        // Edge x positions are inset from the scaled sprite edges by offsets 0 and 1, while the
        // contact points use offsets 2–5 measured from the top-left corner.
        final int leftEdgeX = left + (this.pointOffsets[0] * scale >> 10);
        final int rightEdgeX = this.offsetX + (width >> 1) - (this.pointOffsets[1] * scale >> 10);
        int leftPointX = left + (this.pointOffsets[2] * scale >> 10);
        int leftPointY = top + (this.pointOffsets[3] * scale >> 10);
        int rightPointX = left + (this.pointOffsets[4] * scale >> 10);
        int rightPointY = top + (this.pointOffsets[5] * scale >> 10);
        // Needs the speed flag, ground contact and a loaded rightSprite, and spawns eight copies,
        // four per contact point.
        if ((this.stateFlags & 0x2000) != 0x0 && !this.airborne && GameObject.world.rightSprite != null) {
            final Sprite sprite = new Sprite(GameObject.world.rightSprite);
            // % keeps the sign of the draw, so negative draws give x jitter within -2..2 and y
            // jitter within -4..4.
            leftPointX += Engine.random.nextInt() % 3;
            rightPointX += Engine.random.nextInt() % 3;
            leftPointY += Engine.random.nextInt() % 5;
            rightPointY += Engine.random.nextInt() % 5;
            sprite.setPosition(leftPointX, leftPointY + 3, 33);
            // Left-point copies take dx of -2 minus a randomNonNegative(5) draw and right-point
            // copies 2 plus one, pushing the two sprays apart; y alternates 3 and 6 below each
            // point.
            sprite.dx = -2 - Engine.randomNonNegative(5);
            sprite.dy = 5 - Engine.randomNonNegative(5);
            sprite.mirrored = true;
            GameObject.world.addSprite(sprite);
            final Sprite sprite2 = new Sprite(GameObject.world.rightSprite);
            sprite2.setPosition(leftPointX, leftPointY + 6, 33);
            sprite2.dx = -2 - Engine.randomNonNegative(5);
            sprite2.dy = 5 - Engine.randomNonNegative(5);
            sprite2.mirrored = true;
            GameObject.world.addSprite(sprite2);
            final Sprite sprite3 = new Sprite(GameObject.world.rightSprite);
            sprite3.setPosition(leftPointX, leftPointY + 3, 33);
            sprite3.dx = -2 - Engine.randomNonNegative(5);
            sprite3.dy = 5 - Engine.randomNonNegative(5);
            sprite3.mirrored = true;
            GameObject.world.addSprite(sprite3);
            final Sprite sprite4 = new Sprite(GameObject.world.rightSprite);
            sprite4.setPosition(leftPointX, leftPointY + 6, 33);
            sprite4.dx = -2 - Engine.randomNonNegative(5);
            sprite4.dy = 5 - Engine.randomNonNegative(5);
            sprite4.mirrored = true;
            GameObject.world.addSprite(sprite4);
            final Sprite sprite5 = new Sprite(GameObject.world.rightSprite);
            sprite5.setPosition(rightPointX, rightPointY + 3, 33);
            sprite5.dx = 2 + Engine.randomNonNegative(5);
            sprite5.dy = 5 - Engine.randomNonNegative(5);
            sprite5.mirrored = true;
            GameObject.world.addSprite(sprite5);
            final Sprite sprite6 = new Sprite(GameObject.world.rightSprite);
            sprite6.setPosition(rightPointX, rightPointY + 6, 33);
            sprite6.dx = 2 + Engine.randomNonNegative(5);
            sprite6.dy = 5 - Engine.randomNonNegative(5);
            sprite6.mirrored = true;
            GameObject.world.addSprite(sprite6);
            final Sprite sprite7 = new Sprite(GameObject.world.rightSprite);
            sprite7.setPosition(rightPointX, rightPointY + 3, 33);
            sprite7.dx = 2 + Engine.randomNonNegative(5);
            sprite7.dy = 5 - Engine.randomNonNegative(5);
            sprite7.mirrored = true;
            GameObject.world.addSprite(sprite7);
            final Sprite sprite8 = new Sprite(GameObject.world.rightSprite);
            sprite8.setPosition(rightPointX, rightPointY + 6, 33);
            sprite8.dx = 2 + Engine.randomNonNegative(5);
            sprite8.dy = 5 - Engine.randomNonNegative(5);
            sprite8.mirrored = true;
            GameObject.world.addSprite(sprite8);
        }
        // Flags 0x1 and 0x2 each place an effect at the left or right edge, a quarter of the
        // scaled height above offsetY, passing half that height.
        if ((this.stateFlags & 0x1) != 0x0) {
            final Sprite edgeEffect = new Sprite(leftEdgeX, this.offsetY - (height >> 2), 3, 0, height >> 1);
            edgeEffect.mirrored = true;
            GameObject.world.addSprite(edgeEffect);
        }
        if ((this.stateFlags & 0x2) != 0x0) {
            final Sprite edgeEffect = new Sprite(rightEdgeX, this.offsetY - (height >> 2), 3, 1, height >> 1);
            edgeEffect.mirrored = true;
            GameObject.world.addSprite(edgeEffect);
        }
        // Either hit flag spawns one effect at the car's projected screen position and vibrates
        // for 500. When both flags are set, 0x80 decides the sprite.
        if ((this.stateFlags & 0x80) != 0x0 || (this.stateFlags & 0x40) != 0x0) {
            // project the car position into screen space
            final int viewX = (this.lastX - GameObject.world.cameraX) * GameWorld.cos(GameObject.world.cameraAngle) - (GameObject.world.cameraY - this.lastY) * GameWorld.sin(GameObject.world.cameraAngle) >> 10;
            // Rotates the car's offset from the camera by cameraAngle; the >> 10 removes the
            // fixed-point scale of the sin and cos products.
            final int viewZ = (this.lastX - GameObject.world.cameraX) * GameWorld.sin(GameObject.world.cameraAngle) + (GameObject.world.cameraY - this.lastY) * GameWorld.cos(GameObject.world.cameraAngle) >> 10;
            // Dividing by viewZ gives perspective: doubling the depth halves the distance from 88
            // on x and from 97 on y.
            final int screenX = 88 + viewX * 131 / viewZ;
            final int screenY = 97 + (GameObject.world.cameraHeight - this.trackSpeed) * 179 / viewZ;
            Sprite hitEffect;
            if ((this.stateFlags & 0x80) != 0x0) {
                hitEffect = new Sprite(screenX, screenY, 9, 2, 2);
            }
            else {
                hitEffect = new Sprite(screenX, screenY, 4, 2, 2);
            }
            hitEffect.mirrored = true;
            GameObject.world.addSprite(hitEffect);
            Device.vibrate2(500);
        }
        
        // Drift particles are gated by the scenery type's enabled flag, and each side has its own
        // randomInt(2) == 0 roll.
        if (this.drifting && this == GameObject.world.playerCar) {
            // Particle count per side is |steer| >> 4, forced to 4 above 50: 40 gives 2, 50 gives
            // 3, and 51 gives 4.
            int temp = Math.abs(this.steerAngle) >> 4;
            if (Math.abs(this.steerAngle) > 50) {
                temp = 4;
            }
            
            if (Device.enabledFlags[GameWorld.sceneryType]) {
                if (Engine.randomInt(2) == 0) {
                    // Positive steer sprays from the left contact point, shifting particles left
                    // by spawnX.
                    if (this.steerAngle > 0) {
                        for (int i = 0; i < temp; ++i) {
                            // Groups start at (carIndex + i) * 4, so particle i reads the group i
                            // places after the car's own. For car 0 and i 1 this reads 31, 16, 8,
                            // 3, giving x 31 + randomInt(8) and y 8 + 16 + randomInt(3).
                            final int spawnX = sparkSpawnOffsets[(this.getCarIndex() << 2) + (i << 2)] + Engine.randomInt(sparkSpawnOffsets[(this.getCarIndex() << 2) + (i << 2) + 2]);
                            final int spawnY = 8 + sparkSpawnOffsets[(this.getCarIndex() << 2) + (i << 2) + 1] + Engine.randomInt(sparkSpawnOffsets[(this.getCarIndex() << 2) + (i << 2) + 3]);
                            final int sideX = this.steerAngle > 0 ? -spawnX : spawnX;
                            final Sprite particle = new Sprite(GameObject.world.centerSprite);
                            // Each particle plays a randomly chosen animation sequence.
                            final int sequence = Engine.randomNonNegative(particle.getSequenceCount());
                            particle.setSequence(sequence, 1);
                            particle.setPosition(leftPointX + sideX, leftPointY + spawnY, 33);
                            particle.dx = Engine.randomInt(2);
                            // slipAngle above 10 lowers dx by one and below -10 raises it by one;
                            // within ±10, dx keeps the raw draw.
                            if (super.slipAngle > 10) {
                                particle.dx--;
                            }
                            else if (super.slipAngle < -10) {
                                particle.dx++;
                            }
                            particle.dy = Engine.randomNonNegative(2) + 3;
                            particle.mirrored = true;
                            GameObject.world.addSprite(particle);
                        }
                    }
                    // Steer above 30 adds one dust particle from the car's own dustSpawnOffsets
                    // group, on top of the counted particles.
                    if (this.steerAngle > 30) {
                        final int spawnX = dustSpawnOffsets[this.getCarIndex() << 2] + Engine.randomInt(dustSpawnOffsets[(this.getCarIndex() << 2) + 2]);
                        final int spawnY = dustSpawnOffsets[(this.getCarIndex() << 2) + 1] + Engine.randomInt(dustSpawnOffsets[(this.getCarIndex() << 2) + 3]);
                        final int sideX = this.steerAngle > 0 ? -spawnX : spawnX;
                        final Sprite particle = new Sprite(GameObject.world.centerSprite);
                        final int sequence = Engine.randomNonNegative(particle.getSequenceCount());
                        particle.setSequence(sequence, 1);
                        particle.setPosition(leftPointX + sideX, leftPointY + spawnY, 33);
                        particle.dx = Engine.randomInt(2);
                        if (super.slipAngle > 10) {
                            particle.dx--;
                        }
                        else if (super.slipAngle < -10) {
                            particle.dx++;
                        }
                        particle.dy = Engine.randomNonNegative(2) + 3;
                        particle.mirrored = true;
                        GameObject.world.addSprite(particle);
                    }
                }
                
                if (Engine.randomInt(2) == 0) {
                    // Mirrors the block above: negative steer sprays from the right contact point,
                    // shifting particles by +spawnX.
                    if (this.steerAngle < 0) {
                        for (int i = 0; i < temp; ++i) {
                            final int spawnX = sparkSpawnOffsets[(this.getCarIndex() << 2) + (i << 2)] + Engine.randomInt(sparkSpawnOffsets[(this.getCarIndex() << 2) + (i << 2) + 2]);
                            final int spawnY = 8 + sparkSpawnOffsets[(this.getCarIndex() << 2) + (i << 2) + 1] + Engine.randomInt(sparkSpawnOffsets[(this.getCarIndex() << 2) + (i << 2) + 3]);
                            final int sideX = this.steerAngle < 0 ? spawnX : -spawnX;
                            final Sprite particle = new Sprite(GameObject.world.centerSprite);
                            final int sequence = Engine.randomNonNegative(particle.getSequenceCount());
                            particle.setSequence(sequence, 1);
                            particle.setPosition(rightPointX + sideX, rightPointY + spawnY, 33);
                            particle.dx = Engine.randomInt(2);
                            if (super.slipAngle > 10) {
                                particle.dx--;
                            }
                            else if (super.slipAngle < -10) {
                                particle.dx++;
                            }
                            particle.dy = Engine.randomNonNegative(2) + 3;
                            particle.mirrored = true;
                            GameObject.world.addSprite(particle);
                        }
                    }
                    // Dust for steer below -30, placed from the right contact point.
                    if (this.steerAngle < -30) {
                        final int spawnX = dustSpawnOffsets[this.getCarIndex() << 2] + Engine.randomInt(dustSpawnOffsets[(this.getCarIndex() << 2) + 2]);
                        final int spawnY = dustSpawnOffsets[(this.getCarIndex() << 2) + 1] + Engine.randomInt(dustSpawnOffsets[(this.getCarIndex() << 2) + 3]);
                        final int sideX = this.steerAngle < 0 ? spawnX : -spawnX;
                        final Sprite particle = new Sprite(GameObject.world.centerSprite);
                        final int sequence = Engine.randomNonNegative(particle.getSequenceCount());
                        particle.setSequence(sequence, 1);
                        particle.setPosition(rightPointX + sideX, rightPointY + spawnY, 33);
                        particle.dx = Engine.randomInt(2);
                        if (super.slipAngle > 10) {
                            particle.dx--;
                        }
                        else if (super.slipAngle < -10) {
                            particle.dx++;
                        }
                        particle.dy = Engine.randomNonNegative(2) + 3;
                        particle.mirrored = true;
                        GameObject.world.addSprite(particle);
                    }
                }
	                
                // result unused; keeps the random sequence advancing
                Engine.randomInt(2);
            }
        }
        
        // Flag 0x800 places two leftSprite effects 5 pixels inside the contact points, with
        // sequences 0 and 1, and vibrates for 500.
        if ((this.stateFlags & 0x800) != 0x0 && this == GameObject.world.playerCar) {
            final Sprite leftEffect = new Sprite(GameObject.world.leftSprite);
            leftEffect.setPosition(leftPointX + 5, leftPointY, 40);
            leftEffect.mirrored = true;
            leftEffect.setSequence(0, 1);
            GameObject.world.addSprite(leftEffect);
            final Sprite rightEffect = new Sprite(GameObject.world.leftSprite);
            rightEffect.setPosition(rightPointX - 5, rightPointY, 36);
            rightEffect.mirrored = true;
            rightEffect.setSequence(1, 1);
            GameObject.world.addSprite(rightEffect);
            Device.vibrate2(500);
        }
        // A landing is when prevHeight differed from prevTargetZ and trackSpeed now equals
        // targetZ. It spawns dust at the midpoint of the contact points and starts the bounce.
        if (this.prevHeight != this.prevTargetZ && this.trackSpeed == this.targetZ) {
            // For example, points at x 40 and 60 give 20 / 2 + 40 = 50.
            final int centerX = (rightPointX - leftPointX) / 2 + leftPointX;
            for (int k = 0; k < 4; ++k) {
                Sprite landingEffect;
                // Two effects go 3 pixels left with argument 0, and two go 3 pixels right with
                // argument 1.
                if (k < 2) {
                    landingEffect = new Sprite(centerX - 3, this.offsetY, 3, 0, 2);
                }
                else {
                    landingEffect = new Sprite(centerX + 3, this.offsetY, 3, 1, 2);
                }
                landingEffect.mirrored = true;
                GameObject.world.addSprite(landingEffect);
            }
            if (this == GameObject.world.playerCar) {
                final Sprite leftEffect = new Sprite(GameObject.world.leftSprite);
                leftEffect.setPosition(leftPointX, leftPointY, 40);
                leftEffect.mirrored = true;
                leftEffect.setSequence(0, 1);
                GameObject.world.addSprite(leftEffect);
                final Sprite rightEffect = new Sprite(GameObject.world.leftSprite);
                rightEffect.setPosition(rightPointX, rightPointY, 36);
                rightEffect.mirrored = true;
                rightEffect.setSequence(1, 1);
                GameObject.world.addSprite(rightEffect);
            }
            // Starts bounceOffsets playback, which the block below applies within this same call.
            this.bounceStep = 0;
        }
        else if (this.trackSpeed <= this.targetZ && this == GameObject.world.playerCar && super.speed2 > 0) {
            if (this.skidCounter == -1) {
                if (Engine.randomInt(11 - 10 * Math.abs(this.steerAngle) / 60) == 0) {
                    this.bounceY = 1;
                    this.skidCounter = 0;
                }
            }
            else {
                // The frame after a bump resets the counter, so bumps from this path never fall on
                // consecutive frames.
                this.skidCounter = -1;
            }
        }
        // Step 0 sets bounceY to 2, and step 1 sets it to -1 and ends playback; either overrides a
        // bump set above.
        if (this.bounceStep >= 0) {
            this.bounceY = bounceOffsets[this.bounceStep];
            if (++this.bounceStep >= bounceOffsets.length) {
                this.bounceStep = -1;
            }
        }
    }
    
    /**
     * Paints the player's shadow and drift marks, then the car through the base draw shifted by
     * bounceY, then two overlay frames on top.
     */
    @Override
    public final void draw(final Graphics graphics, final int shiftX, final int shiftY) {
        if (this == GameObject.world.playerCar) {
            final int baseX = this.offsetX;
            // The shadow drops below the car by the height above the track, trackSpeed - targetZ,
            // times 179 over velocityY.
            final int shadowY = this.offsetY + shiftY + (this.trackSpeed - this.targetZ) * 179 / this.velocityY;
            if (this.pointOffsets.length > 9) {
                // shadow corners shrink towards each other with the height above the track
                final int spreadA = Math.abs((this.pointOffsets[9] - this.pointOffsets[11]) * (this.trackSpeed - this.targetZ) / (45824 + (this.trackSpeed - this.targetZ)));
                // Each spread is |diff * h / (45824 + h)| with h = trackSpeed - targetZ: diff 20
                // and h 45824 give 10, and h 0 gives 0. It is subtracted from one corner of a pair
                // and added to its partner.
                int x1 = baseX + this.pointOffsets[9];
                final int x2 = baseX + this.pointOffsets[11] - spreadA;
                final int spreadB = Math.abs((this.pointOffsets[10] - this.pointOffsets[14]) * (this.trackSpeed - this.targetZ) / (45824 + (this.trackSpeed - this.targetZ)));
                int y1 = shadowY + this.pointOffsets[10];
                final int y3 = shadowY + this.pointOffsets[14] - spreadB;
                final int spreadC = Math.abs((this.pointOffsets[13] - this.pointOffsets[15]) * (this.trackSpeed - this.targetZ) / (45824 + (this.trackSpeed - this.targetZ)));
                int x3 = baseX + this.pointOffsets[13];
                final int x4 = baseX + this.pointOffsets[15] - spreadC;
                final int spreadD = Math.abs((this.pointOffsets[12] - this.pointOffsets[16]) * (this.trackSpeed - this.targetZ) / (45824 + (this.trackSpeed - this.targetZ)));
                int y2 = shadowY + this.pointOffsets[12];
                final int y4 = shadowY + this.pointOffsets[16] - spreadD;
                // Adding here closes each pair's gap (offsets 9/11, 10/14, 13/15, 12/16) by twice
                // its spread.
                x1 += spreadA;
                y1 += spreadB;
                x3 += spreadC;
                y2 += spreadD;
                int lowY3;
                int lowY4;
                // Car 0 lowers the rear shadow corners by 5 pixels, car 1 by 4 and every other car
                // by 2.
                if (this.getCarIndex() == 0) {
                    lowY3 = y3 + 5;
                    lowY4 = y4 + 5;
                }
                else if (this.getCarIndex() == 1) {
                    lowY3 = y3 + 4;
                    lowY4 = y4 + 4;
                }
                else {
                    lowY3 = y3 + 2;
                    lowY4 = y4 + 2;
                }
                graphics.setColor(4473924);
                // Fills the corners in the order (x1, y1), (x2, y2), (x3, lowY3), (x4, lowY4).
                Device.fillQuadTriangles(graphics, x1, y1, x2, y2, x3, lowY3, x4, lowY4);
            }
            // Drift marks need drifting, ground contact and |steer| of at least 15; between 15 and
            // maxSteer, neither branch below draws anything.
            if (this.drifting && !this.airborne && (this.steerAngle >= 15 || this.steerAngle <= -15)) {
                // Uses the unscaled width and height, unlike postUpdate, which multiplies by
                // scale.
                final int width = this.sprite.getWidth();
                final int height = this.sprite.getHeight();
                final int trailLeft = baseX - (width >> 1);
                final int trailTop = this.offsetY - height;
                final int leftX = trailLeft + this.pointOffsets[2];
                final int leftY = trailTop + this.pointOffsets[3];
                final int rightX = trailLeft + this.pointOffsets[4];
                final int rightY = trailTop + this.pointOffsets[5];
                final int midX = baseX - (width >> 1) + this.pointOffsets[6];
                final int midY = this.offsetY - height + this.pointOffsets[7];
                graphics.setColor(Device.colorsJ[GameWorld.sceneryType]);
                // At or past maxSteer, the second x pair sits left of the first (for example leftX
                // - 14..leftX - 8 against leftX - 3..leftX), with every mark reaching 186. The
                // negative branch mirrors this.
                if (this.steerAngle >= this.maxSteer) {
                    Device.fillTrapezoid(graphics, leftX - 3, leftX, leftY, leftX - 14, leftX - 8, 186);
                    Device.fillTrapezoid(graphics, rightX - 3, rightX, rightY, rightX - 8, rightX - 2, 186);
                    // Frame data with -1 at offset 6 has no middle mark.
                    if (this.pointOffsets[6] != -1) {
                        Device.fillTrapezoid(graphics, midX - 3, midX, midY, midX - 4, midX + 2, 186);
                    }
                }
                else if (this.steerAngle <= -this.maxSteer) {
                    Device.fillTrapezoid(graphics, leftX, leftX + 3, leftY, leftX + 2, leftX + 8, 186);
                    Device.fillTrapezoid(graphics, rightX, rightX + 3, rightY, rightX + 8, rightX + 14, 186);
                    if (this.pointOffsets[6] != -1) {
                        Device.fillTrapezoid(graphics, midX, midX + 3, midY, midX - 2, midX + 4, 186);
                    }
                }
            }
        }
        // bounceY shifts the car body, and the overlay below adds it too, so both move together.
        super.draw(graphics, shiftX, shiftY + this.bounceY);
        final int carIndex = this.getCarIndex();
        // Each car owns two overlay frames; for example, carIndex 2 uses frames 4 and 5.
        final int frame = carIndex << 1;
        final int frameOffsetX = GameObject.world.overlaySprite.frameData[frame][0];
        final int frameOffsetY = GameObject.world.overlaySprite.frameData[frame][1];
        final int firstX = this.offsetX + shiftX + this.sprite.x + frameOffsetX - (this.sprite.getWidth() >> 1);
        // Both overlay copies use this y, taken from the first frame's y offset.
        final int overlayY = this.offsetY + shiftY + this.bounceY - this.sprite.getHeight() + this.sprite.y + frameOffsetY;
        // overlaySprite is shared through the world, so each copy sets its frame and position
        // right before painting.
        GameObject.world.overlaySprite.setFrame(frame);
        GameObject.world.overlaySprite.setPosition(firstX, overlayY, 3);
        GameObject.world.overlaySprite.paint(graphics);
        final int secondOffsetX = GameObject.world.overlaySprite.frameData[frame + 1][0];
        final int secondX = this.offsetX + shiftX + this.sprite.x + secondOffsetX - (this.sprite.getWidth() >> 1);
        GameObject.world.overlaySprite.setFrame(frame + 1);
        GameObject.world.overlaySprite.setPosition(secondX, overlayY, 3);
        GameObject.world.overlaySprite.paint(graphics);
    }
}
