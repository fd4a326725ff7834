/*
 * Wraps an LCDUI image as a drawable sprite frame: it loads image bytes through ResourceLoader,
 * lets several frames share one image as sub-regions or with a draw transform, and draws either
 * from the image or from a nearest-neighbour scaled ARGB buffer. Scaling needs allocateBuffers
 * first, which copies the frame's pixels and sizes a buffer for up to 1.5x; scale then fills that
 * buffer. drawScaled and drawAligned use the buffer whenever width or height differs from the full
 * size. A static byte cache lets frames of two particular resource ids reuse the last loaded
 * bytes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFrame
{
  /**
   * Current scaled size, set by scale; stays 0 until scale runs.
   */
  public int width;
  public int height;
  /**
   * Size of the last buffer built, so scale can skip rebuilding at an unchanged size; -1 after
   * allocateBuffers forces the first rebuild.
   */
  private int lastWidth;
  private int lastHeight;
  private int[] pixels;
  private int[] scaledPixels;
  private Image image;
  private int transform = 0;
  private int srcX;
  private int srcY;
  /**
   * Unscaled size of the frame: the whole image, or the cell size for a region frame.
   */
  public short fullWidth;
  public short fullHeight;
  /**
   * Shared by all instances; cachedId records which resource these bytes belong to.
   */
  private static byte[] cachedBytes = null;
  private static int cachedId;
  private boolean isRegion = false;
  
  /**
   * Exceptions are swallowed, so on failure image stays null and the sizes stay 0.
   */
  private void loadImage(byte[] imageBytes)
  {
    try {
      image = Image.createImage(imageBytes, 0, imageBytes.length);
      fullWidth = (short) image.getWidth();
      fullHeight = (short) image.getHeight();
    } catch (Exception e) {
      // Failed to load image
    }
  }
  
  public static void setSharedData(int resourceId)
  {
    cachedBytes = ResourceLoader.loadById(resourceId);
    cachedId = resourceId;
  }
  
  public SpriteFrame(String filename)
  {
    loadImage(ResourceLoader.loadResource(filename));
  }
  
  public SpriteFrame(int resourceId)
  {
    // Cache certain resources to avoid reloading
    if (resourceId == 131083 || resourceId == 131082) {
      // Reuses the cached bytes only when they belong to this same id; otherwise reloads and
      // replaces the cache.
      if (cachedBytes == null || cachedId != resourceId) {
        cachedBytes = ResourceLoader.loadById(resourceId);
        cachedId = resourceId;
      }
      loadImage(cachedBytes);
    } else {
      loadImage(ResourceLoader.loadById(resourceId));
    }
  }
  
  public SpriteFrame(byte[] imageBytes)
  {
    loadImage(imageBytes);
  }
  
  public SpriteFrame(String filename, int transform)
  {
    // Unlike loadImage, load failures propagate to the caller
    try {
      byte[] imageBytes = ResourceLoader.loadResource(filename);
      image = Image.createImage(imageBytes, 0, imageBytes.length);
      fullWidth = (short) image.getWidth();
      fullHeight = (short) image.getHeight();
    } catch (Exception e) {
      throw e;
    }
  }
  
  /**
   * Shares the source image rather than copying pixels, so only the transform differs.
   */
  public SpriteFrame(SpriteFrame source, int transform)
  {
    image = source.image;
    this.transform = transform;
    srcX = source.srcX;
    srcY = source.srcY;
    fullWidth = source.fullWidth;
    fullHeight = source.fullHeight;
    isRegion = source.isRegion;
  }
  
  /**
   * Transform is left at 0 here, so region frames draw untransformed unless copied through the
   * transform constructor.
   */
  public SpriteFrame(SpriteFrame source, int x, int y, int width, int height)
  {
    fullWidth = (short) width;
    fullHeight = (short) height;
    image = source.image;
    srcX = x;
    srcY = y;
    isRegion = true;
  }
  
  public final SpriteFrame[] split(int columns)
  {
    // Integer division drops any remainder: fullWidth 100 with 3 columns gives three 33-pixel
    // cells and leaves one pixel column unused.
    int cellWidth = fullWidth / columns;
    int cellHeight = fullHeight;
    int widthCount = columns;
    int heightCount = fullHeight / cellHeight;
    SpriteFrame[] result = new SpriteFrame[heightCount * widthCount];
    int frameIndex = 0;
    
    // Split into columns of full height
    for (int y = 0; y < heightCount; y++) {
      for (int x = 0; x < widthCount; x++) {
        result[frameIndex++] = new SpriteFrame(
          this, 
          x * cellWidth, 
          y * cellHeight, 
          cellWidth, 
          cellHeight
        );
      }
    }
    
    return result;
  }
  
  public final void drawAt(Graphics gfx, int x, int y, int transform, int anchor)
  {
    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
    gfx.drawRegion(image, 0, 0, fullWidth, fullHeight, transform, x, y, 20);
  }
  
  public final void drawRegionAnchored(Graphics gfx, int x, int y, int anchor)
  {
    if (isRegion) {
      gfx.drawRegion(image, srcX, srcY, fullWidth, fullHeight, transform, x, y, anchor);
    } else {
      // Whole-image frames draw without the transform.
      gfx.drawImage(image, x, y, anchor);
    }
  }
  
  public final void draw(Graphics g, int x, int y)
  {
    g.drawRegion(image, srcX, srcY, fullWidth, fullHeight, transform, x, y, 20);
  }
  
  public final void drawAligned(Graphics g, int x, int y, int anchor)
  {
    // Adjust position based on anchor
    if ((anchor & 8) != 0) {
      x -= width;
    } else if ((anchor & 1) != 0) {
      x -= width >> 1;
    }
    
    if ((anchor & 32) != 0) {
      y -= height;
    } else if ((anchor & 2) != 0) {
      y -= height >> 1;
    }
    
    // Draw unscaled when the size is unchanged
    if (width == fullWidth && height == fullHeight) {
      draw(g, x, y);
    } else {
      g.drawRGB(scaledPixels, 0, width, x, y, width, height, true);
    }
  }
  
  public final void drawScaled(Graphics g, int x, int y)
  {
    if (width == fullWidth && height == fullHeight) {
      draw(g, x, y);
    } else {
      g.drawRGB(scaledPixels, 0, width, x, y, width, height, true);
    }
  }
  
  /**
   * Callers must run allocateBuffers first, since pixels and scaledPixels are read here.
   */
  public final void scale(int scaleFactor)
  {
    // scaleFactor is fixed point, 1024 = original size
    if (scaleFactor > 1536) {
      scaleFactor = 1536;
    }
    
    // Calculate new size
    width = (fullWidth * scaleFactor) >> 10;
    height = (fullHeight * scaleFactor) >> 10;
    
    // Only rescale if size changed
    if ((lastWidth != width || lastHeight != height) && 
        (width != fullWidth || height != fullHeight)) {
      lastWidth = width;
      lastHeight = height;
      
      // Scale the image pixels
      int[] srcPixels = pixels;
      int srcWidth = fullWidth;
      int srcHeight = fullHeight;
      int[] dstPixels = scaledPixels;
      int outWidth = width;
      int outHeight = height;
      int scanlen = width;
      int rowFraction = 0;
      
      // Skipping zero sizes avoids dividing by zero in the step calculations.
      if (outWidth != 0 && outHeight != 0) {
        int width2 = Math.abs(outWidth);
        int height2 = Math.abs(outHeight);
        // Steps are 16.16 fixed point: scaling 64 to 32 gives xStep 131072, so every second source
        // pixel is taken.
        int xStep = (srcWidth << 16) / width2;
        int yStep = (srcHeight << 16) / height2;
        int scanlenAdder;
        
        if (outWidth > 0 && outHeight > 0) {
          // Because scanlen equals width, this is 0 for positive sizes and rows pack tightly.
          scanlenAdder = scanlen - width2;
        } else if (outWidth > 0 && outHeight < 0) {
          scanlenAdder = -scanlen - width2;
        } else if (outWidth < 0 && outHeight > 0) {
          scanlenAdder = scanlen + width2;
        } else if (outWidth < 0 && outHeight < 0) {
          scanlenAdder = -scanlen + width2;
        } else {
          scanlenAdder = 0;
        }
        
        int srcRowPtr = 0;
        int dstPtr = 0;
        
        for (int y = 0; y < height2; y++) {
          int srcPtr = 0;
          
          for (int x = 0; x < width2; x++) {
            dstPixels[dstPtr++] = srcPixels[srcRowPtr + (srcPtr >> 16)];
            srcPtr += xStep;
          }
          
          dstPtr += scanlenAdder;
          // The fractional row position carries across rows; only whole rows advance srcRowPtr by
          // srcWidth.
          int rowAccumulator = rowFraction + yStep;
          srcRowPtr += (rowAccumulator >> 16) * srcWidth;
          rowFraction = rowAccumulator & 0xFFFF;
        }
      }
    }
  }
  
  public final void allocateBuffers()
  {
    pixels = new int[fullWidth * fullHeight];
    scaledPixels = new int[((fullWidth * 1536) >> 10) * ((fullHeight * 1536) >> 10)];
    // Reads from srcX, srcY so a region frame copies only its own cell of the shared image.
    image.getRGB(pixels, 0, fullWidth, srcX, srcY, fullWidth, fullHeight);
    lastWidth = lastHeight = -1;
  }
}
