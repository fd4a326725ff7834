/*
 * Holds a sprite's pixels as a row-major 16-bit 4444 ARGB array and draws it through the Nokia
 * DirectGraphics extension. Sprites are built from resource bytes, from raw bytes, as a
 * rectangular copy of another sprite, or as a transformed sprite sharing another sprite's pixel
 * array. Scaled drawing needs a fixed order: allocateBuffer sizes the scale buffer, setScale
 * resamples into it with imgscale only when the target size changes, and drawScaled or
 * drawScaledCentered then draw either that buffer or, at native size, the original pixels.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PixelSprite
{
	/** Pixel data, stored as 16 bit 4444 ARGB array (4 bits each component). */
	private short[] pixels;
	public Image image = null;
	/** Scaled Image */
	private short[] scaledPixels ;
	/** Actual width of sprite. */
	public short width;
	/** Actual height of sprite. */
	public short height;
	/** Scaled width of sprite. */
	public int scaledWidth;
	/** Scaled height of sprite. */
	public int scaledHeight;

	/**
	 * Size last written into scaledPixels; setScale compares against it to skip resampling, and
	 * allocateBuffer resets it to -1 so the first setScale always resamples.
	 */
	private int lastScaledWidth, lastScaledHeight;

	/** Sprite transformation. */
	private int transform = 0;

	/**
	 * Allocates the scale buffer for the largest allowed scale (1228 / 1024).
	 */
	public final void allocateBuffer()
	{

		// Sized for the 1228 cap so any later setScale fits, e.g. a 100x40 sprite gives
		// (122800>>10)*(49120>>10) = 119*47 shorts; it must run before any setScale that changes
		// the size, or imgscale has no buffer to write.
		scaledPixels = new short[((width * 1228) >> 10) * ((height * 1228) >> 10)];
		lastScaledHeight = lastScaledWidth = -1;
	}
	/**
	 * Constructs sprite by loading image data from the resource loader.
	 */
	public PixelSprite(int id)
	{
		try
		{
			byte data[] = ResourceLoader.loadBytes(id);
			loadImage(data,0,data.length);
		}
		finally
		{
		}
	}

	public PixelSprite(String resource)
	{
		// The second argument is ignored, so this is the same as loading by resource name.
		this(resource, 0);
	}

	/**
	 * Constructs sprite by loading image data specified by resource name.
	 * 
	 * @param resource resource name of an image file
	 */
	public PixelSprite(String resource, int unused)
	{
		try
		{
			byte data[] = ResourceLoader.loadBytes(resource);
			loadImage(data,0,data.length);
		}
		finally
		{
		}
	}

	public PixelSprite(byte[] data,String resource)
	{
		loadImage(data, 0, data.length);
	}

	/**
	 * Load image from array of bytes representing image file.
	 * @param buf array of bytes
	 * @param offset array offset
	 * @param length data length
	 */
	private void loadImage(byte buf[], int offset, int length)
	{
		Image img = DirectUtils.createImage(buf, 0, length);
		width = (short) img.getWidth();
		height = (short) img.getHeight();
		DirectGraphics directgraphics = DirectUtils.getDirectGraphics(img.getGraphics());
		// The scanline passed to getPixels equals width, so row r starts at index r*width, the
		// layout every other method indexes by.
		pixels = new short[width * height];
		directgraphics.getPixels(pixels, 0, width, 0, 0, this.width, this.height, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}

	/**
	 * Constructs transformed sprite.
	 * 
	 * @param src source sprite
	 * @param trans transformation
	 */
	public PixelSprite(PixelSprite src, int trans)
	{
		// The array is shared, not copied, so both sprites always show the same pixels; only the
		// transform differs.
		pixels = src.pixels;
		width = src.width;
		height = src.height;

		// trans values other than 2, 6 and 3 leave the sprite untransformed.
		transform = 0;
		if (trans == 2)
		{
			transform = DirectGraphics.FLIP_HORIZONTAL;
		} else if (trans == 6)
		{
			transform = DirectGraphics.ROTATE_90;
		} else if (trans == 3)
		{
			transform = DirectGraphics.ROTATE_180;
		}
	}

	/**
	 * Returns the live internal array, so changes made through it show up in later draws.
	 */
	public final Object getPixels()
	{
		return pixels;
	}

	/**
	 * Constructs sprite by copying a part of image data.
	 * @param src source sprite
	 * @param x region rectangle
	 * @param y region rectangle
	 * @param w region rectangle
	 * @param h region rectangle
	 */
	public PixelSprite(PixelSprite src, int x, int y, int w, int h)
	{
		width = (short) w;
		height = (short) h;
		pixels = new short[width * height];
		int n;
		// Copies one row per pass from offset (n+y)*src.width+x, e.g. x=10, y=5 on a 64-wide
		// source starts row 0 at 330; the rectangle must lie inside the source or arraycopy
		// throws.
		for (n = 0; n < height; n++)
		{
			System.arraycopy(src.pixels, ((n + y) * src.width) + x, pixels, width * n, width);
		}
	}

	/**
	 * Splits sprite by columns.
	 * 
	 * @param numOfParts number of sections
	 * @return array of newly extracted sprites
	 */
	public final PixelSprite[] split(int numOfParts)
	{
		// Splits into one row of columns because h is the full height; e.g. width 100 in 3 parts
		// gives w=33 and 3 sprites, dropping the last column, while more parts than pixels gives
		// w=0 and a division by zero on the next line.
		int w = width / numOfParts;
		int h = height;
		PixelSprite[] pi = new PixelSprite[(width / w) * (height / h)];
		int p = 0;
		for (int y = 0; y < height / h; y++)
		{
			for (int x = 0; x < width / w; x++)
			{
				pi[p++] = new PixelSprite(this, x * w, y * h, w, h);
			}
		}
		return pi;
	}

	/**
	 * Draws sprite with given anchor.
	 * 
	 * @param g graphics
	 * @param x screen coordinate
	 * @param y screen coordinate
	 * @param anchor anchor
	 */
	public final void draw(Graphics g, int x, int y, int anchor)
	{
		// RIGHT wins over HCENTER and BOTTOM over VCENTER; e.g. a 30-wide sprite anchored HCENTER
		// at x=100 is drawn from x=85.
		if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= width;
		} else if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= width >> 1;
		}

		if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= height;
		} else if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= height >> 1;
		}
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		dg.drawPixels(pixels, true, 0, this.width, x, y, this.width, this.height, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}

	/**
	 * Draws sprite left-top at given coordinates.
	 * 
	 * @param g graphics
	 * @param x screen coordinate
	 * @param y screen coordinate
	 */
	public final void draw(Graphics g, int x, int y)
	{

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawPixels(pixels, true, 0, this.width, x, y, this.width, this.height, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}

	/**
	 * Draws sprite left-top at given coordinates with scale.
	 * 
	 * @param g graphics
	 * @param x screen coordinate
	 * @param y screen coordinate
	 */
	public final void drawScaled(Graphics g, int x, int y)
	{

		// At native size the original pixels are drawn and scaledPixels is not needed; both paths
		// pass transform 0, so scaled draws ignore the sprite's transform.
		if ((scaledWidth == width) && (scaledHeight == height))
		{
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawPixels(pixels, true, 0, this.scaledWidth, x, y, this.scaledWidth, this.scaledHeight, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
			return;
		}

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawPixels(scaledPixels, true, 0, this.scaledWidth, x, y, this.scaledWidth, this.scaledHeight, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}

	/**
	 * Draws scaled sprite horizontally centered on x with its bottom at y.
	 * @param g graphics
	 * @param x screen coordinate
	 * @param y screen coordinate
	 * @param anchor Anchor (not used)
	 */
	public final void drawScaledCentered(Graphics g, int x, int y, int anchor)
	{
		// Centers horizontally and puts the bottom edge at y, e.g. a 40x20 scaled sprite at
		// (100,200) is drawn from (80,180).
		int u = (x - (scaledWidth >> 1));
		int v = (y - scaledHeight);

		if ((scaledWidth == width) && (scaledHeight == height))
		{
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawPixels(pixels, true, 0, this.scaledWidth, u, v, this.scaledWidth, this.scaledHeight, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
			return;
		}

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawPixels(scaledPixels, true, 0, this.scaledWidth, u, v, this.scaledWidth, this.scaledHeight, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}

	/**
	 * Set destination scale as part of 1024.
	 * @param scale scale factor, limited to 1228
	 */
	public final void setScale(int scale)
	{
		if (scale > 1228)
			scale = 1228;
		// scale is in 1/1024 units, e.g. 512 on a 100x40 sprite gives 50x20, while 1024 gives
		// native size and returns without resampling.
		scaledWidth = (width * scale) >> 10;
		scaledHeight = (height * scale) >> 10;
		// The native-size case leaves lastScaled unchanged, which is fine because scaledPixels
		// still holds that earlier size.
		if (((lastScaledWidth == scaledWidth) && (lastScaledHeight == scaledHeight))
				|| ((scaledWidth == width) && (scaledHeight == height)))
			return;
		lastScaledWidth = scaledWidth;
		lastScaledHeight = scaledHeight;

		imgscale(pixels, width, height, scaledPixels, scaledWidth, scaledHeight);

	}

	/**
	 * Nearest neighbour scaling using 16.16 fixed point steps.
	 */
	public static void imgscale(short[] sPixels, int sWidth, int sHeight, short[] destPixels, int dWidth, int dHeight)
	{
		int scanline = dWidth;
		int yFraction = 0;
		int padding = 0;

		if (dWidth == 0 || dHeight == 0)
			return;

		int absWidth = Math.abs(dWidth);
		int absHeight = Math.abs(dHeight);
		// 16.16 step through the source per destination pixel, e.g. 100 source to 50 destination
		// gives 2<<16, so every second source pixel is taken.
		int xStep = (sWidth << 16) / absWidth;
		int yStep = (sHeight << 16) / absHeight;

		// gap added after each destination row, depending on walk direction
		if (dWidth > 0 && dHeight > 0)
		{
			// For positive sizes scanline equals absWidth, so padding is 0 and destination rows
			// are packed.
			padding = scanline - absWidth;
		} else if (dWidth > 0 && dHeight < 0)
		{
			padding = -scanline - absWidth;
		} else if (dWidth < 0 && dHeight > 0)
		{
			padding = scanline + absWidth;
		} else if (dWidth < 0 && dHeight < 0)
		{
			padding = -scanline + absWidth;
		}

		int srcRow = 0;
		int dptr = 0;
		for (int iy = 0; iy < absHeight; iy++)
		{
			// srcRow is an array index of the current source row start; sx carries only the
			// column in 16.16 form.
			int sx = 0;
			for (int ix = 0; ix < absWidth; ix++)
			{
				destPixels[dptr] = sPixels[srcRow + (sx >> 16)];
				dptr++;
				sx += xStep;
			}
			dptr += padding;
			// The fractional row position carries over so rows advance evenly, e.g. 40 source rows
			// to 20 gives yStep 2<<16 and skips one row per output row.
			int sy = yFraction + yStep;
			srcRow += (sy >> 16) * sWidth;
			yFraction = sy & 0xffff;
		}
	}
}
