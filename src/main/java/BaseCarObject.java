/**
 * Simulates one race car on a closed loop of track nodes, steered either by held keys or by a
 * routine that builds the same key bits from the road ahead. Each update() first runs
 * updatePhysics() to turn key bits into steering, drift and speed, then moves the car on to later
 * nodes, counts laps, blends heading and ground height between nodes, keeps the car inside the
 * road width and applies gravity and landing. place() sets segmentAngle, prevAngle and both slopes
 * for a start node, and update() builds on them. stateFlags and collisionFlags are cleared at the
 * start of each update and collect event bits during that frame.
 */
public class BaseCarObject extends GameObject
{
	public int[] sizes;
	/**
	 * Chosen so drag matches acceleration at topSpeed: with topSpeed 12288 and accel 61, dragCoeff
	 * is 2417, and 12288 * 12288 / 2417 >> 10 gives 61. applyDifficulty leaves it unchanged.
	 */
	private int dragCoeff;
	private int accel;
	private int baseAccel;
	public int topSpeed;
	private int brakeForce;
	/**
	 * Negative, half of brakeForce; used as accel while drifting.
	 */
	private int friction;
	private int driftBase;
	private int maxLean;
	public int maxSteer;//max steering delta
	public int speed2;//velocity
	private int verticalSpeed;
	/**
	 * Degrees between heading and the direction the car actually moves.
	 */
	public int slipAngle;
	/**
	 * Taken from STEER_TABLE while gripping; while drifting it is integrated from steerRate and
	 * kept within ±maxSteer.
	 */
	public int steerAngle;
	/**
	 * Ranges from -2 to 2 and offsets the middle index of STEER_TABLE.
	 */
	private int steerStep;
	private int drag;
	public boolean drifting;
	/**
	 * Per-frame change of steerAngle during a drift.
	 */
	private int steerRate;
	public int collisionFlags;//bit 1: light collision, bit 2: hard collision
	public boolean airborne;//flying
	public int lapCount = 0;//0 if not started the first lap (current lap index)
	public int rank;
	public int lapTimes[];
	private int lapFrames;
	public int raceTime;//time
	private int nextNode;
	/**
	 * Angle of the previous segment, shifted by 360 so it lies within 180 of segmentAngle.
	 */
	private int prevAngle;
	private int segmentAngle;
	/**
	 * Ground height under the car, scaled by << 10 like trackSpeed.
	 */
	public int targetZ;
	public int prevTargetZ;
	/**
	 * Holds the road width interpolated at the car's position.
	 */
	private int roadTilt;
	private int prevSegSlope;
	private int segSlope;
	public int prevHeight;
	/**
	 * Bits: 1 left edge, 2 right edge, 64 light hit, 128 hard hit, 2048 started moving, 4096
	 * braking while moving.
	 */
	public int stateFlags;
	public boolean active2;
	public boolean running;
	private static byte STEER_TABLE[] = { -15, -5, 0, 5, 15 };
	private int carIndex;
	private int baseCoeff;
	int mass2;
	private int spriteFrames = 0;
	/**
	 * Read on the next frame, so the brake-swerve needs a turn in the same direction on the frame
	 * before.
	 */
	private int turnState;//0,4,6,8,10
	private int prevLateral;
	public int lastX;
	public int lastY;
	
	/**
	 * topSpeed scales with the per-car rate: a rate of 200 gives 12288, and a rate of 100 gives
	 * 6144.
	 */
	public BaseCarObject(Sprite playerSprite, int index)
	{
		super(playerSprite);
		mass = 1;
		carIndex = index;
		sizes = Device.tables[carIndex];
		mass2 = Device.rates[carIndex];
		baseCoeff = Device.rates2[carIndex];
		topSpeed = 12288 * mass2 / 200;
		accel = baseCoeff * topSpeed / mass2 / 10;
		baseAccel = accel;
		dragCoeff = topSpeed * topSpeed / accel >> 10;
		brakeForce = 512 * Device.tuningTable[1] / 10;
		friction = -(brakeForce >> 1);
		// Works out to tuningTable[2] + 10.
		driftBase = Device.tuningTable[2] * 10 / 10 + 10;
		maxLean = Device.tuningTable[0] * 8 / 10 + 4;
		maxSteer = Device.tuningTable[0] * 15 / 10 + 45;
		if (playerSprite != null)
		{
			int texWidth2 = playerSprite.getWidth() * 36;
			radius = (texWidth2 << 10) / 131 / 2;
			spriteFrames = playerSprite.images.length;
		}
	}
	
	/**
	 * lapTimes is only allocated when the world has laps, so lap recording in update() needs
	 * lapCount > 0 here.
	 */
	public final void reset()
	{
		super.reset();
		if (world.lapCount > 0)
		{
			lapTimes = new int[world.lapCount];
		}
		collisionFlags = 0;
		stateFlags = 0;
		raceTime = 0;
		lapFrames = 0;
		lapCount = 0;
		rank = 1;
		speed2 = 0;
		verticalSpeed = 0;
		slipAngle = 0;
		steerAngle = 0;
		steerStep = 0;
		drag = 0;
		drifting = false;
		steerRate = 0;
		active2 = true;
		running = true;
	}
	
	//relative angle
	private static int angleDiff(int angle, int ref)
	{
		// Wraps into -180..180: 350 against 10 gives 340, which becomes -20.
		int diff;
		if ((diff = angle - ref) >= 180)
		{
			diff -= 360;
		}
		else if (diff <= -180)
		{
			diff += 360;
		}
		return diff;
	}
	
	public final int getCarIndex()
	{
		return carIndex;
	}
	
	public final void update()
	{
		if (!active2)
		{
			return;
		}
		stateFlags = 0;
		collisionFlags = 0;
		// The lap and race timers run only after the first line crossing, and only in world state
		// 0.
		if (!world.starting && lapCount > 0 && world.state == 0)
		{
			lapFrames++;
			raceTime++;
		}
		updatePhysics();
		nextNode = GameObject.nextIndex(trackIndex);
		velocityX = forwardProjection(world.trackPoints[nextNode][0], world.trackPoints[nextNode][1], segmentAngle);
		// advance along the track while the next node is already behind the car
		while (velocityX <= 0)
		{
			// Crossing node 0 ends a lap. The first crossing moves lapCount from 0 to 1 and
			// records no time.
			trackIndex = nextNode;
			if (trackIndex == 0)
			{
				if (lapCount >= 1 && lapCount <= world.lapCount)
				{
					lapTimes[lapCount - 1] = lapFrames;
				}
				// After the final lap lapFrames is not reset, so it keeps counting.
				if (lapCount < world.lapCount)
				{
					lapFrames = 0;
				}
				lapCount++;
			}
			nextNode = GameObject.nextIndex(trackIndex);
			prevAngle = segmentAngle;
			segmentAngle = GameWorld.angleBetween(world.trackPoints[trackIndex][0], world.trackPoints[trackIndex][1], world.trackPoints[nextNode][0], world.trackPoints[nextNode][1]);
			if (segmentAngle - prevAngle >= 180)
			{
				prevAngle += 360;
			}
			else if (segmentAngle - prevAngle <= -180)
			{
				prevAngle -= 360;
			}
			heading = prevAngle;
			prevSegSlope = segSlope;
			int startHeight = world.trackHeights[trackIndex];
			int endHeight = world.trackHeights[nextNode];
			// A flat segment gets slope 90; otherwise the slope is the angle of the height drop
			// over a run of 32.
			segSlope = startHeight == endHeight ? 90 : GameWorld.angleBetween(0, endHeight, 32, startHeight);
			// On the ground, a rise in slope launches the car upward with half of speed2 scaled by
			// cos of the old slope. A flat previous slope of 90 gives no launch.
			if (trackSpeed <= targetZ && segSlope > prevSegSlope)
			{
				verticalSpeed = speed2 * GameWorld.cos(prevSegSlope) >> 10 >> 1;
			}
			velocityX = forwardProjection(world.trackPoints[nextNode][0], world.trackPoints[nextNode][1], segmentAngle);
		}
		int dx = world.trackPoints[nextNode][0] - posX;
		int dy = posY - world.trackPoints[nextNode][1];
		int lateral1 = dx * GameWorld.cos(segmentAngle) - dy * GameWorld.sin(segmentAngle) >> 10;
		int diff;
		int cosDiff;
		// Guards the division below against a right-angle turn.
		if ((cosDiff = GameWorld.cos(diff = segmentAngle - prevAngle)) == 0)
		{
			cosDiff = 1;
		}
		int lookAhead = 32768 + lateral1 * GameWorld.sin(diff) / cosDiff;
		
		if (velocityX > lookAhead)
		{
			velocityX = lookAhead;
		}
		// Blends from the previous segment's angle to segmentAngle over the last lookAhead units:
		// with diff 20, lookAhead 32768 and velocityX 8192, heading becomes prevAngle + 15.
		heading = prevAngle + diff * (lookAhead - velocityX) / lookAhead;
		prevTargetZ = targetZ;
		int startZ = world.trackHeights[trackIndex] << 10;
		int endZ = world.trackHeights[nextNode] << 10;
		if (startZ != endZ)
		{
			targetZ = (endZ - startZ) * (lookAhead - velocityX) / lookAhead + startZ;
		}
		else
		{
			targetZ = startZ;
		}
		//--------------------------------------------------------------
		// keep the car between the road edges
		drag = 0;
		// Along-heading coordinates of both nodes; their difference is the segment's length in
		// that direction.
		int segmentSpan = world.trackPoints[nextNode][0] * GameWorld.sin(heading) - world.trackPoints[nextNode][1] * GameWorld.cos(heading);
		int remaining = world.trackPoints[trackIndex][0] * GameWorld.sin(heading) - world.trackPoints[trackIndex][1] * GameWorld.cos(heading);
		segmentSpan = segmentSpan - remaining >> 10;
		remaining = forwardProjection(world.trackPoints[nextNode][0], world.trackPoints[nextNode][1], heading);
		int relX = world.trackPoints[nextNode][0] - posX;
		int relY = posY - world.trackPoints[nextNode][1];
		int nextLateral = -(relX * GameWorld.cos(heading) - relY * GameWorld.sin(heading)) >> 10;
		relX = world.trackPoints[trackIndex][0] - posX;
		relY = posY - world.trackPoints[trackIndex][1];
		int currentLateral = -(relX * GameWorld.cos(heading) - relY * GameWorld.sin(heading)) >> 10;
		// Lateral offset, stored in speed, is interpolated between the offsets from both nodes by
		// the fraction of the segment already covered.
		speed = currentLateral + (nextLateral - currentLateral) * (segmentSpan - remaining) / segmentSpan;
		roadTilt = world.trackWidths[trackIndex] << 10;
		int nextWidth = world.trackWidths[nextNode] << 10;
		int halfWidth;
		if (roadTilt == nextWidth)
		{
			halfWidth = roadTilt >> 1;
		}
		else
		{
			roadTilt = (roadTilt - nextWidth) * remaining / segmentSpan + nextWidth;
			halfWidth = roadTilt >> 1;
		}
		int leftEdge = -halfWidth;
		int rightEdge = halfWidth;
		int leftSide = speed - (radius >> 1);
		int rightSide = speed + (radius >> 1);
		if (leftSide < -halfWidth)
		{
			if (leftSide < leftEdge)
			{
				// push is the lateral shift that puts the car's side back on the edge. The car
				// moves by it along the perpendicular to heading.
				int push = -(speed + (-leftEdge - (radius >> 1)));
				posX = posX + (push * GameWorld.cos(heading) >> 10);
				posY += push * GameWorld.sin(heading) >> 10;
				// Overshoot weighted by the fraction of top speed: 2048 over at half top speed
				// gives 1024, a hard hit.
				int impact = (leftEdge - leftSide) * speed2 / topSpeed;
				if (impact >= 1024)
				{
					collisionFlags |= 2;
				}
				else
				{
					collisionFlags |= 1;
				}
			}
			// Touching the edge on the ground ends a drift and adds drag, more on the left than on
			// the right.
			if (speed2 != 0 && !airborne)
			{
				stateFlags |= 1;
				drifting = false;
				drag += 768 * speed2 / topSpeed;
			}
		}
		if (rightSide > halfWidth)
		{
			if (rightSide > rightEdge)
			{
				int push = -(speed - (rightEdge - (radius >> 1)));
				posX = posX + (push * GameWorld.cos(heading) >> 10);
				posY += push * GameWorld.sin(heading) >> 10;
				int impact = (rightSide - rightEdge) * speed2 / topSpeed;
				if (impact >= 1024)
				{
					collisionFlags |= 2;
				}
				else
				{
					collisionFlags |= 1;
				}
			}
			if (speed2 != 0 && !airborne)
			{
				stateFlags |= 2;
				drifting = false;
				drag += 512 * speed2 / topSpeed;
			}
		}
		prevHeight = trackSpeed;
		// A car resting on its target height gets a strong downward pull of 8192 so it follows
		// falling ground. Otherwise gravity takes 512 per frame.
		if (verticalSpeed == 0 && prevHeight == prevTargetZ)
		{
			verticalSpeed -= 8192;
		}
		else
		{
			verticalSpeed -= 512;
		}
		trackSpeed += verticalSpeed;
		// Landing clamps height and cancels downward speed. The early return leaves airborne
		// false.
		if (trackSpeed <= targetZ)
		{
			trackSpeed = targetZ;
			if (verticalSpeed <= 0)
			{
				verticalSpeed = 0;
			}
			boolean wasAirborne = airborne;
			airborne = false;
			if (this == world.playerCar && wasAirborne && !airborne)
			{
				Device.soundActionWith(3, 4);
				Device.vibrate2(500);
			}
			return;
		}
		airborne = true;
		if (this == world.playerCar)
		{
			drifting = true;
		}
	}
	
	/**
	 * Distance from the car to (x, y) along direction angle; positive means the point lies ahead.
	 */
	private int forwardProjection(int x, int y, int angle)
	{
		int dx = x - posX;
		int dy = posY - y;
		return dx * GameWorld.sin(angle) + dy * GameWorld.cos(angle) >> 10;
	}
	
	/**
	 * heading from super.place is unwrapped against the first segment's angle. Slopes are set for
	 * both the segment ahead and the segment behind.
	 */
	public final void place(int node, int offset)
	{
		super.place(node, offset);
		targetZ = trackSpeed;
		int previousNode = previousIndex(trackIndex);
		int followingNode = nextIndex(trackIndex);
		segmentAngle = GameWorld.angleBetween(world.trackPoints[trackIndex][0], world.trackPoints[trackIndex][1], world.trackPoints[followingNode][0], world.trackPoints[followingNode][1]);
		prevAngle = heading;
		if (segmentAngle - prevAngle >= 180)
		{
			prevAngle += 360;
		}
		else if (segmentAngle - prevAngle <= -180)
		{
			prevAngle -= 360;
		}
		heading = prevAngle;
		int nodeHeight = world.trackHeights[node];
		int nextHeight = world.trackHeights[followingNode];
		segSlope = nodeHeight == nextHeight ? 90 : GameWorld.angleBetween(0, nextHeight, 32, nodeHeight);
		int prevHeight = world.trackHeights[previousNode];
		prevSegSlope = prevHeight == nodeHeight ? 90 : GameWorld.angleBetween(0, nodeHeight, 32, prevHeight);
	}
	
	/**
	 * The push is applied to position and also added to the velocity vector, so the hit changes
	 * both speed and slip direction.
	 */
	public final void onCollided(int hitX, int hitY, int pushX, int pushY)
	{
		lastX = hitX;
		lastY = hitY;
		// A zero push counts as a hard hit without moving the car.
		if (pushX == 0 && pushY == 0)
		{
			stateFlags |= 128;
			collisionFlags |= 2;
			return;
		}
		if (Math.abs(pushX) + Math.abs(pushY) >= 1024)
		{
			stateFlags |= 128;
			collisionFlags |= 2;
		}
		else
		{
			stateFlags |= 64;
			collisionFlags |= 1;
		}
		posX += pushX;
		posY += pushY;
		// Velocity vector from speed2 along the actual movement direction, heading plus slipAngle.
		int velX = speed2 * GameWorld.sin(heading + slipAngle) >> 10;
		int velY = -speed2 * GameWorld.cos(heading + slipAngle) >> 10;
		int newVelX = velX;
		int newVelY = velY;
		newVelX += pushX;
		newVelY += pushY;
		slipAngle = GameWorld.angleBetween(0, 0, newVelX, newVelY) - heading;
		if (slipAngle >= 180)
		{
			slipAngle -= 360;
		}
		else if (slipAngle <= -180)
		{
			slipAngle += 360;
		}
		speed2 = GameWorld.fixedSqrt(newVelX * newVelX + newVelY * newVelY >> 10);
		// A hit that leaves steer and slip apart starts a drift. steerRate turns toward the slip
		// only when no rate is already set.
		if (steerAngle != slipAngle)
		{
			drifting = true;
			if (steerRate == 0)
			{
				if (slipAngle > steerAngle)
				{
					steerRate = 4;
					return;
				}
				if (slipAngle < steerAngle)
				{
					steerRate = -4;
					return;
				}
			}
		}
	}
	
	/**
	 * Builds key bits from player input or the steering routine, updates steering and drift, then
	 * speed and position. Bit 2 brakes; bits 4, 1024 and 256 turn one way, and 8, 2048 and 512 the
	 * other.
	 */
	public void updatePhysics()
	{
		int keys;
		accel = baseAccel;
		// A finished player car is driven by the routine at aggression 2.
		if (this == world.playerCar && !world.finished)
		{
			keys = Engine.heldKeys;
		}
		else
		{
			// computer steering: choose virtual key bits from the road ahead
			int aiKeys = 0;
			int aggression;
			if (this == world.playerCar)
			{
				aggression = 2;
			}
			else
			{
				// rankBase rises when this car ranks behind the player. With menuSlot 1, rank 3
				// and player rank 1 it is 3; eight nodes ahead gives 3 - 2 = 1, and twelve behind
				// gives 6, clamped to 2.
				int rankBase = GameWorld.menuSlot + (rank - world.playerCar.rank);
				CarObject car = world.playerCar;
				int nodeGap;
				if (lapCount == car.lapCount)
				{
					nodeGap = trackIndex - car.trackIndex;
				}
				else
				{
					int ownNode;
					int playerNode;
					if (car.lapCount > lapCount)
					{
						ownNode = trackIndex;
						// Each extra lap counts as trackLength - 1 nodes.
						playerNode = car.trackIndex + (car.lapCount - lapCount) * (world.trackLength - 1);
					}
					else
					{
						ownNode = trackIndex + (lapCount - car.lapCount) * (world.trackLength - 1);
						playerNode = car.trackIndex;
					}
					nodeGap = ownNode - playerNode;
				}
				int gap = nodeGap;
				if ((aggression = rankBase - gap / 4) < 0)
				{
					aggression = 0;
				}
				if (aggression >= 3)
				{
					aggression = 2;
				}
			}
			// Aggression 0 looks 2 nodes ahead with a 24 degree threshold; aggression 2 looks 6
			// ahead with 14 degrees, swerve speed 4 and sharp angle 15.
			int scanCount = 2 + (aggression * 8 >> 2);
			int angleThreshold = 24 - (aggression * 20 >> 2);
			int swerveSpeed = aggression + 2;
			int sharpAngle = aggression * 30 >> 2;
			int minWidth = world.trackWidths[trackIndex];
			int scanNode = trackIndex;
			int next = nextIndex(scanNode);
			int afterNext = nextIndex(next);
			int baseAngle = GameWorld.angleBetween(world.trackPoints[trackIndex][0], world.trackPoints[trackIndex][1], world.trackPoints[next][0], world.trackPoints[next][1]);
			int straight = 1;
			// scanNode always ends scanCount nodes ahead, but width is only narrowed while
			// segments stay within 4 degrees of the first one.
			for (int i = 0; i < scanCount; i++)
			{
				int prevNode = scanNode;
				scanNode = nextIndex(scanNode);
				if (straight != 0)
				{
					int bend = angleDiff(GameWorld.angleBetween(world.trackPoints[prevNode][0], world.trackPoints[prevNode][1], world.trackPoints[scanNode][0], world.trackPoints[scanNode][1]), baseAngle);
					if (Math.abs(bend) <= 4)
					{
						if (world.trackWidths[scanNode] < minWidth)
						{
							minWidth = world.trackWidths[scanNode];
						}
					}
					else
					{
						straight = 0;
					}
				}
			}
			int roadWidth = minWidth << 10;
			// The inner line is -width/4 at aggression 0 and the centre line at aggression 2.
			int innerLine = -(roadWidth >> 2) + ((roadWidth >> 1) * aggression >> 2);
			int targetAngle = angleDiff(GameWorld.angleBetween(posX, posY, world.trackPoints[scanNode][0], world.trackPoints[scanNode][1]), heading);
			int nextBend = angleDiff(GameWorld.angleBetween(world.trackPoints[next][0], world.trackPoints[next][1], world.trackPoints[afterNext][0], world.trackPoints[afterNext][1]), baseAngle);
			// While drifting, it only counter-steers once steerAngle passes ±15.
			if (drifting)
			{
				if (steerAngle > 15)
				{
					aiKeys = 4;
				}
				else if (steerAngle < -15)
				{
					aiKeys = 8;
				}
			}
			else if (speed > (roadWidth >> 1) - (radius << 1) / 3)
			{
				// Bit 4 pulls back from the positive edge and bit 8 from the negative edge, within
				// two thirds of a radius.
				aiKeys = 4;
			}
			else if (speed < (-roadWidth >> 1) + (radius << 1) / 3)
			{
				aiKeys = 8;
			}
			else if (targetAngle > angleThreshold)
			{
				// lateralDelta is the lateral change since the previous frame.
				int lateralDelta = speed - prevLateral;
				if (nextBend >= 10 || lateralDelta <= -2048)
				{
					aiKeys = 8;
					// Adding brake bit 2 (giving 10, or 6 below) needs the same turn on the
					// previous frame and lateral motion of at least swerveSpeed << 10.
					if ((targetAngle > sharpAngle || speed < -innerLine) && (turnState & 8) != 0)
					{
						if (lateralDelta <= -(swerveSpeed << 10))
						{
							aiKeys = 10;
						}
					}
				}
				else if (speed < (roadWidth >> 1) - (radius << 2) / 3)
				{
					aiKeys = 8;
				}
			}
			else if (targetAngle < -angleThreshold)
			{
				int lateralDelta = speed - prevLateral;
				if (nextBend <= -10 || lateralDelta >= 2048)
				{
					aiKeys = 4;
					if ((targetAngle < -sharpAngle || speed > innerLine) && (turnState & 4) != 0)
					{
						if (lateralDelta >= swerveSpeed << 10)
						{
							aiKeys = 6;
						}
					}
				}
				else if (speed > (-roadWidth >> 1) + (radius << 2) / 3)
				{
					aiKeys = 4;
				}
			}
			turnState = aiKeys;
			prevLateral = speed;
			keys = aiKeys;
			// In world state 3 the player car only brakes.
			if (GameWorld.instance.state == 3 && this == world.playerCar)
			{
				keys = 2;
			}
		}
		if (this == world.playerCar)
		{
			if ((keys & 2) != 0)
			{
				// The overlay shows only while braking on the middle sprite frame.
				if (sprite.frameIndex == spriteFrames >> 1)
				{
					world.overlaySprite.setVisible(true);
				}
				else
				{
					world.overlaySprite.setVisible(false);
				}
			}
			else
			{
				world.overlaySprite.setVisible(false);
			}
		}
		if (!world.starting && !airborne)
		{
			// With the main turn bit held, steering steps through STEER_TABLE. Above speed 4096, a
			// side bit alone starts a drift at full lean, and while drifting those bits brake at
			// full friction instead of half.
			if ((keys & 4) != 0 || (keys & 1024) != 0 || (keys & 256) != 0)
			{
				if (speed2 > 0)
				{
					if (drifting)
					{
						if (steerRate > -maxLean)
						{
							steerRate = -maxLean;
						}
						if ((keys & 4) == 0)
						{
							accel = friction;
						}
						else
						{
							accel = friction >> 1;
						}
					}
					else if (speed2 >= 4096 && (keys & 4) == 0)
					{
						steerRate = -maxLean;
						drifting = true;
					}
					else if (steerStep > -2)
					{
						steerStep--;
					}
				}
			}
			else if ((keys & 8) != 0 || (keys & 2048) != 0 || (keys & 512) != 0)
			{
				if (speed2 > 0)
				{
					if (drifting)
					{
						if (steerRate < maxLean)
						{
							steerRate = maxLean;
						}
						if ((keys & 8) == 0)
						{
							accel = friction;
						}
						else
						{
							accel = friction >> 1;
						}
					}
					else if (speed2 >= 4096 && (keys & 8) == 0)
					{
						steerRate = maxLean;
						drifting = true;
					}
					else if (steerStep < 2)
					{
						steerStep++;
					}
				}
			}
			else if (drifting)
			{
				// With no keys, steerRate decays by 2 per frame toward a magnitude of 2, never to
				// zero.
				if (steerRate > 2)
				{
					steerRate -= 2;
					if (steerRate < 2)
					{
						steerRate = 2;
					}
				}
				else if (steerRate < -2)
				{
					steerRate += 2;
					if (steerRate > -2)
					{
						steerRate = -2;
					}
				}
				// Cancels drag, less a loss that grows with the sine of steerAngle, since friction
				// is negative.
				accel = (speed2 * speed2 / dragCoeff >> 10) + ((friction >> 2) * GameWorld.sin(Math.abs(steerAngle)) >> 10);
			}
			else if (!drifting)
			{
				if (steerStep > 0)
				{
					steerStep--;
				}
				else if (steerStep < 0)
				{
					steerStep++;
				}
			}
			if (!drifting)
			{
				// Slip shrinks with speed: with driftBase 20 and steerStep 2 it is 35 when
				// standing and 11 at topSpeed.
				slipAngle = ((topSpeed - speed2) * 40 / topSpeed + driftBase) * steerStep * 7 / 24;
				// steerStep stays within ±2, so the index stays 0..4.
				steerAngle = STEER_TABLE[(STEER_TABLE.length >> 1) + steerStep];
			}
		}
		int airDrag = speed2 * speed2 / dragCoeff >> 10;
		int prevSpeed = speed2;
		if (!airborne)
		{
			// Braking and the start countdown add brakeForce instead of thrust. Slip cuts thrust
			// by its cosine.
			if (world.starting || (keys & 2) != 0)
			{
				if (prevSpeed > 0)
				{
					stateFlags |= 4096;
				}
				drag += brakeForce;
			}
			else
			{
				boolean drifting = this.drifting;
				speed2 += accel * GameWorld.cos(Math.abs(slipAngle)) >> 10;
			}
		}
		if (!airborne)
		{
			// Airborne cars keep their speed without thrust or drag.
			speed2 += -airDrag - drag;
		}
		if (speed2 < 0)
		{
			speed2 = 0;
		}
		if (prevSpeed == 0 && speed2 > 0)
		{
			stateFlags |= 2048;
		}
		if (speed2 > 0)
		{
			// Subtracting the turn between segments makes the car move along prevAngle-based
			// heading without the blended part.
			int moveAngle = heading - (segmentAngle - prevAngle) + slipAngle;
			posY += -speed2 * GameWorld.cos(moveAngle) >> 10;
			posX += speed2 * GameWorld.sin(moveAngle) >> 10;
		}
		if (drifting && !airborne)
		{
			// A drift ends once the car slows below 4096 or straightens, and the slip snaps to the
			// steer angle.
			if ((Math.abs(steerAngle) <= 15 && Math.abs(slipAngle) <= 15 && Math.abs(steerRate) < maxLean) || speed2 < 4096)
			{
				drifting = false;
				slipAngle = steerAngle;
				return;
			}
			if (speed2 < 4096)
			{
				if (steerAngle >= 15)
				{
					steerRate = -2;
				}
				else if (steerAngle <= -15)
				{
					steerRate = 2;
				}
			}
			steerAngle += steerRate;
			if (steerAngle > maxSteer)
			{
				steerAngle = maxSteer;
			}
			else if (steerAngle < -maxSteer)
			{
				steerAngle = -maxSteer;
			}
			// Slip follows steer faster when slow or far apart: with topSpeed 12288, speed2 8192,
			// steer 40 and slip 10, the step is 2 + 1 = 3.
			int step = 4 - 4 * (speed2 - 4096) / (topSpeed - 4096);
			if (step == 0)
			{
				step = 1;
			}
			step += 4 * Math.abs(steerAngle - slipAngle) / 100;
			if (steerAngle > slipAngle)
			{
				slipAngle += step;
			}
			else if (steerAngle < slipAngle)
			{
				slipAngle -= step;
			}
		}
	}
	
	public final void applyDifficulty()
	{
		// Each call scales baseAccel and topSpeed again. Slot 0 gives 20/23 and 10/13, slot 1
		// gives 21/23 and 11/13, and slot 2 or above gives 20/24 and 20/22.
		if (GameWorld.menuSlot >= 2)
		{
			accel = baseAccel = baseAccel * 20 / 24;
			topSpeed = topSpeed * 20 / 22;
			return;
		}
		accel = baseAccel = baseAccel * (GameWorld.menuSlot + 20) / 23;
		topSpeed = topSpeed * (GameWorld.menuSlot + 10) / 13;
	}
}
