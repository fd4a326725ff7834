/*
 * Wraps a MIDP Image, or a rectangle of one, and draws it with Graphics.drawRegion using a stored
 * transform. Images come from bytes or resources; split and the sub-image constructor make views
 * that share the parent's Image but keep their own source offset and size. A second path,
 * buildScaledFrames, turns the region's pixels into four nearest-neighbour scaled frames and then
 * sets image to null, so from then on only setProgress with drawFrame or drawFrameAnchored draw
 * anything. buildScaledFrames must run before those three, as they index frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DeviceImage implements Constants {
    /**
     * Four scaled copies made by buildScaledFrames, smallest first.
     */
    private Image[] frames;
    /**
     * Frame chosen by setProgress; -1 means no frame is drawn.
     */
    private int frameIndex;
    /**
     * Size of the selected frame, used by drawFrameAnchored; 0 when frameIndex is -1, and the
     * largest frame's size right after buildScaledFrames.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Work buffers for buildScaledFrames, set back to null at its end.
     */
    private int[] pixels;
    private int[] scaledPixels;
    private Image image;
    /**
     * Passed to drawRegion by draw and drawAnchored; 0 draws the region unrotated and unmirrored.
     */
    private int transform = 0;
    /**
     * Top-left of the drawn region inside image; 0,0 for a whole image.
     */
    private int srcX;
    private int srcY;
    public short regionWidth;
    public short regionHeight;
    /**
     * Set only for views from the sub-image constructor and copies of them; drawAnchored then
     * applies the anchor itself.
     */
    private boolean isSubRegion = false;

    public DeviceImage( byte[] data ) { loadImage(data); }

    public DeviceImage( int resId )
    {
        loadImage(ResourceMaster.getResourceById(resId));
    }

    /**
     * Any exception, including one from null data, is swallowed: image stays null, the region size
     * stays 0 and the draw methods return without drawing.
     */
    private void loadImage( byte[] data )
    {
        try
        {
            image = Image.createImage(data, 0, data.length);
            regionWidth = (short)image.getWidth();
            regionHeight = (short)image.getHeight();
        }
        catch( Exception e )
        {
        }
    }

    /** Sub-image constructor: creates a view into a parent image at the given offset and size. */
    public DeviceImage( DeviceImage src, int x, int y, int w, int h )
    {
        regionWidth = (short)w;
        regionHeight = (short)h;
        // The Image is shared, and x and y are stored as given, as coordinates within that Image.
        image = src.image;
        srcX = x;
        srcY = y;
        isSubRegion = true;
    }

    /** Splits this image into a column*row grid of equal-sized sub-images. */
    public final DeviceImage[] split( int divisor )
    {
        int width = regionWidth / divisor;
        int height = regionHeight;
        int c = 0;
        // Only one row is made, as height is the full region height. The count is regionWidth /
        // width, which can exceed divisor and drops any remainder: width 10 with divisor 4 gives
        // pieces 2 wide at x 0, 2, 4, 6, 8; width 100 with divisor 3 gives three pieces 33 wide
        // and leaves the last column out. A divisor of 0 or above regionWidth makes width 0 and
        // the division throws ArithmeticException.
        DeviceImage[] result = new DeviceImage[(regionWidth / width) * (regionHeight / height)];
        for (int r = 0; r < regionHeight / height; r++)
        {
            for (int wc = 0; wc < regionWidth / width; wc++)
            {
                result[c++] = new DeviceImage(this, wc * width, r * height, width, height);
            }
        }
        return result;
    }

    public final void draw( Graphics g, int x, int y )
    {
        if (image == null)
        {
            return;
        }
        // Anchor 20 is TOP|LEFT, so x, y is the region's top-left corner.
        g.drawRegion(image, srcX, srcY, regionWidth, regionHeight, transform, x, y, 20);
    }

    /** Selects which pre-scaled frame to display from a progress value (clamped to 41). */
    public final void setProgress( int progress )
    {
        if (progress > 41)
        {
            progress = 41;
        }
        // Worked: progress 0–5 gives -1 (no frame), 6–15 gives 0, 16–25 gives 1, 26–35 gives 2 and
        // 36–41 gives 3. Negative progress also ends at -1 or below, as the division truncates
        // toward zero.
        frameIndex = (progress * 4 + 20) / 41 - 1;
        if (frameIndex < 0)
        {
            imageWidth = 0;
            imageHeight = 0;
            return;
        }
        if (frameIndex >= 4)
        {
            frameIndex = 3;
        }
        imageWidth = frames[frameIndex].getWidth();
        imageHeight = frames[frameIndex].getHeight();
    }

    /** Draws the currently selected frame at top-left position. */
    public final void drawFrame( Graphics g, int x, int y )
    {
        if (frameIndex < 0 || frames[frameIndex] == null)
        {
            return;
        }
        // MIDP treats anchor 0 as TOP|LEFT.
        g.drawImage(frames[frameIndex], x, y, 0);
    }

    /** Draws the currently selected frame with the given anchor alignment. */
    public final void drawFrameAnchored( Graphics g, int x, int y, int anchor )
    {
        // The anchor is applied by hand from imageWidth and imageHeight, so setProgress must have
        // run. RIGHT (8) is checked before HCENTER (1), and BOTTOM (32) before VCENTER (2): a
        // 20×10 frame with HCENTER|BOTTOM moves x left by 10 and y up by 10.
        if ((anchor & 8) != 0)
        {
            x -= imageWidth;
        }
        else
        {
            if ((anchor & 1) != 0)
            {
                x -= imageWidth >> 1;
            }
        }
        if ((anchor & 32) != 0)
        {
            y -= imageHeight;
        }
        else
        {
            if ((anchor & 2) != 0)
            {
                y -= imageHeight >> 1;
            }
        }
        if (frameIndex < 0 || frames[frameIndex] == null)
        {
            return;
        }
        g.drawImage(frames[frameIndex], x, y, 0);
    }

    /** Builds 4 progressively-sized scaled copies of this image. */
    public final void buildScaledFrames( int unused )
    {
        // The region is read from srcX, srcY, so a sub-image scales only its own area.
        // scaledPixels is sized for the largest frame (41/32 of each side), and this one buffer is
        // reused for every frame.
        pixels = new int[regionWidth * regionHeight];
        scaledPixels = new int[(regionWidth * 41 >> 5) * (regionHeight * 41 >> 5)];
        image.getRGB(pixels, 0, regionWidth, srcX, srcY, regionWidth, regionHeight);
        frames = new Image[4];
        for (int i = 1; i <= 4; i++)
        {
            // scale is 10, 20, 30 and 41 for i = 1..4, so a 64-pixel side becomes 20, 40, 60 and
            // 82. Math.max keeps a tiny region from giving a 0-sized frame, e.g. a 2-pixel side at
            // scale 10.
            int scale = i * 41 / 4;
            this.imageWidth = Math.max(1, regionWidth * scale >> 5);
            this.imageHeight = Math.max(1, regionHeight * scale >> 5);
            imageDownScale(pixels, regionWidth, regionHeight, scaledPixels, imageWidth, imageHeight);
            frames[i - 1] = Image.createRGBImage(scaledPixels, imageWidth, imageHeight, true);
        }
        // The source Image is released here, so draw, drawAnchored and drawTransformed do nothing
        // for this object afterwards.
        scaledPixels = null;
        pixels = null;
        image = null;
    }

    /** Nearest-neighbour rescale of source pixels into another pixel buffer (16.16 fixed-point stepping). */
    private static void imageDownScale( int[] src, int srcW, int srcH, int[] dst, int dstW, int dstH )
    {
        int dstIndex = 0;
        int lineStride = 0;
        int step = 0;
        if (dstW == 0 || dstH == 0)
        {
            return;
        }
        int aw = Math.abs(dstW);
        int ah = Math.abs(dstH);
        // Source pixels per destination pixel in 16.16: a 64-wide source scaled to 20 gives
        // 209715, so columns 0, 3, 6, 9, 12 and 15 are read.
        int scaleX = (srcW << 16) / aw;
        int stepY = (srcH << 16) / ah;
        // buildScaledFrames passes sizes of at least 1, which gives lineStride 0, so rows are
        // written back to back.
        if (dstW > 0 && dstH > 0)
        {
            lineStride = dstW - aw;
        }
        else
        {
            if (dstW > 0 && dstH < 0)
            {
                lineStride = -dstW - aw;
            }
            else
            {
                if (dstW < 0 && dstH > 0)
                {
                    lineStride = dstW + aw;
                }
                else
                {
                    if (dstW < 0 && dstH < 0)
                    {
                        lineStride = -dstW + aw;
                    }
                }
            }
        }
        int y = 0;
        dstIndex += dstW * 0;
        for (int i = 0; i < ah; i++)
        {
            int xFix = 0;
            for (int j = 0; j < aw; j++)
            {
                dst[dstIndex++] = src[y + (xFix >> 16)];
                xFix += scaleX;
            }
            dstIndex += lineStride;
            // step carries the fractional source row. Whole rows move into y as an offset of rows
            // times srcW, and the mask keeps only the fraction.
            step += stepY;
            y += (step >> 16) * srcW;
            step &= 65535;
        }
    }

    /** Loads an image from a named resource. */
    public DeviceImage( String resourceName )
    {
        loadImage(ResourceMaster.getResource(resourceName));
    }

    /** Draws anchored; sub-images apply the anchor themselves and draw their region. */
    public final void drawAnchored( Graphics g, int x, int y, int anchor )
    {
        if (image == null)
        {
            return;
        }
        if (isSubRegion)
        {
            // HCENTER is tested before RIGHT here, the reverse of drawFrameAnchored, and the
            // region is then drawn with anchor 0, i.e. top-left.
            if ((anchor & 1) > 0)
            {
                x -= regionWidth >> 1;
            }
            else if ((anchor & 8) > 0)
            {
                x -= regionWidth;
            }
            if ((anchor & 32) > 0)
            {
                y -= regionHeight;
            }
            else
            {
                if ((anchor & 2) > 0)
                {
                    y -= regionHeight >> 1;
                }
            }
            g.drawRegion(image, srcX, srcY, regionWidth, regionHeight, transform, x, y, 0);
        }
        else
        {
            // A whole image passes the anchor to drawRegion, which applies it to the region size.
            g.drawRegion(image, srcX, srcY, regionWidth, regionHeight, transform, x, y, anchor);
        }
    }

    /** Loads an image from a named resource, passing on any failure. */
    public DeviceImage( String resourceName, int ignored ) throws Exception
    {
        // Unlike loadImage, any exception from loading is rethrown, so the object is not created.
        try
        {
            byte[] data = ResourceMaster.getResource(resourceName);
            image = Image.createImage(data, 0, data.length);
            if (image != null)
            {
                regionWidth = (short)image.getWidth();
                regionHeight = (short)image.getHeight();
            }
        }
        catch( Exception e )
        {
            throw e;
        }
    }

    /** Copy-constructor carrying over a transform (rotation/mirror) and region bounds. */
    public DeviceImage( DeviceImage src, int transform )
    {
        // Shares src's Image, region and sub-region anchor handling; only the transform differs.
        image = src.image;
        this.transform = transform;
        srcX = src.srcX;
        srcY = src.srcY;
        regionWidth = src.regionWidth;
        regionHeight = src.regionHeight;
        isSubRegion = src.isSubRegion;
    }

    /** Draws with an explicit transform constant (e.g. TRANS_MIRROR). */
    public final void drawTransformed( Graphics g, int x, int y, int transform, int anchor )
    {
        // The transform argument is used for this call in place of the stored field.
        if (image == null)
        {
            return;
        }
        // The region's own source origin is used, so sub-regions draw their own area.
        g.drawRegion(image, srcX, srcY, regionWidth, regionHeight, transform, x, y, anchor);
    }
}
