/*
 * Base object placed on the track of a shared static GameWorld. place sets its position, heading
 * and speeds from a track index and an offset. collideWith tests two objects on nearby indices
 * and, on contact, calls onCollided on both with a shared midpoint and a push split by mass.
 * update and postUpdate do nothing here, and the base onCollided switches the sprite to sequence 1
 * and deactivates the object.
 */
import javax.microedition.lcdui.Graphics;

public class GameObject {
	/**
	 * Shared track used by all objects; it must be set before place, previousIndex, nextIndex or
	 * collideWith is called.
	 */
	public static GameWorld world;
	/**
	 * Weights the push split in collideWith; two objects both at the default 0 make that division
	 * throw ArithmeticException.
	 */
	public int mass = 0;
	public boolean active = true;
	public int posX;
	public int posY;
	public int trackSpeed;
	public int heading;
	public int radius;
	public int speed;
	public int velocityX;
	public int trackIndex;
	public int velocityY;
	public int offsetX;
	public int offsetY;
	public Sprite sprite;

	public GameObject(Sprite sprite) {
		if (sprite != null) {
			// Each object gets its own Sprite copy so its sequence changes alone. Radius for width
			// 32: 32·36<<10 = 1179648, /131 = 9004, ·2 = 18008, /3 = 6002.
			this.sprite = new Sprite(sprite);
			this.radius = (((sprite.getWidth() * 36 << 10) / 131) << 1) / 3;
		}
		this.reset();
	}

	public void reset() {
		this.active = true;
		if (this.sprite == null) {
			return;
		}
		this.sprite.setSequence(0, 1);
	}

	public void update() {
	}

	public void postUpdate() {
	}

	public void place(int index, int offset) {
		// speed and trackSpeed are stored shifted left by 10. heading points from the previous
		// track point to this one, and the object sits offset along it from that point.
		this.trackIndex = index;
		this.speed = offset << 10;
		this.trackSpeed = world.trackHeights[this.trackIndex] << 10;
		int prev = previousIndex(this.trackIndex);
		this.heading = GameWorld.angleBetween(world.trackPoints[prev][0], world.trackPoints[prev][1], world.trackPoints[this.trackIndex][0], world.trackPoints[this.trackIndex][1]);
		this.posX = world.trackPoints[this.trackIndex][0] + offset * GameWorld.cos(this.heading);
		this.posY = world.trackPoints[this.trackIndex][1] + offset * GameWorld.sin(this.heading);
	}

	public static int previousIndex(int index) {
		int prev;
		// Indices run 0..trackLength-2 and wrap both ways: with trackLength 10, previousIndex(0)
		// is 8 and nextIndex(8) is 0.
		if ((prev = index - 1) < 0) {
			prev = world.trackLength - 2;
		}
		return prev;
	}

	public static int nextIndex(int index) {
		int next;
		if ((next = index + 1) >= world.trackLength - 1) {
			next = 0;
		}
		return next;
	}

	public void draw(Graphics g, int camX, int camY) {
		if (this.sprite == null) {
			return;
		}
		// The sprite is drawn bottom-centred on the camera position plus the offset.
		int screenX = this.offsetX + camX;
		int screenY = this.offsetY + camY;
		int drawX = screenX - (this.sprite.getWidth() >> 1);
		int drawY = screenY - this.sprite.getHeight();
		this.sprite.paintAt(g, drawX, drawY);
	}

	public final boolean collideWith(GameObject other) {
		int trackDiff;
		// Objects more than one index apart are skipped unless the gap is near the wrap: with
		// trackLength 10, indices 0 and 8 (gap 8) are still tested.
		if ((trackDiff = Math.abs(this.trackIndex - other.trackIndex)) > 1 && trackDiff < GameObject.world.trackLength - 2) {
			return false;
		}
		int x1 = this.posX + (this.radius * GameWorld.sin(this.heading) >> 10);
		int y1 = this.posY - (this.radius * GameWorld.cos(this.heading) >> 10);
		int x2 = other.posX + (other.radius * GameWorld.sin(other.heading) >> 10);
		int y2 = other.posY - (other.radius * GameWorld.cos(other.heading) >> 10);
		int angle = GameWorld.angleBetween(x1, y1, x2, y2);
		// The x gap is divided by sin for angle in [45,135) or [225,315), otherwise the y gap by
		// cos. An overlap of 0 or less means the half-radii touch.
		int dist = angle >= 45 && angle < 135 || angle >= 225 && angle < 315 ? (x2 - x1 << 10) / GameWorld.sin(angle) : (y1 - y2 << 10) / GameWorld.cos(angle);
		int overlap;
		if ((overlap = dist - ((this.radius >> 1) + (other.radius >> 1))) > 0) {
			return false;
		}
		int midX = x1 + (dist / 2 * GameWorld.sin(angle) >> 10);
		int midY = y1 - (dist / 2 * GameWorld.cos(angle) >> 10);
		int ax = overlap * GameWorld.sin(angle) >> 10;
		int ay = -overlap * GameWorld.cos(angle) >> 10;
		// This object's share of the push follows the other's mass, and the rest, negated, goes to
		// other: masses 1 and 3 with ax 8 give bx 6 here and -2 to other.
		int bx = ax * other.mass / (this.mass + other.mass);
		int by = ay * other.mass / (this.mass + other.mass);
		this.onCollided(midX, midY, bx, by);
		other.onCollided(midX, midY, -(ax - bx), -(ay - by));
		return true;
	}

	public void onCollided(int x, int y, int dx, int dy) {
		this.sprite.setSequence(1, 1);
		this.active = false;
	}
}
