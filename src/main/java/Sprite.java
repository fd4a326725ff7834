/*
 * Holds an animated sprite made of frame images plus byte sequences that list, for each animation,
 * which frame to show at each step. The first constructor builds these through loadImages, from a
 * ".sprite" descriptor and a PNG sheet, or from a lone PNG when there is no descriptor.
 * setSequence and setFrame choose the playback position, and update advances it once per call and
 * moves the sprite by dx and dy. paint and paintAt draw
 * images[sequences[sequenceIndex][frameIndex]], while the five-argument constructor instead makes
 * a spark effect (mode 1) whose particles move in update and are drawn as short lines.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class Sprite
{
    private boolean visible = true;
    /**
     * Each row is one animation, and its bytes are indices into images.
     */
    public byte[][] sequences;
    public DeviceImage[] images;
    /**
     * Optional per-frame extra bytes from the descriptor, one row per frame, or null.
     */
    public byte[][] frameData;
    public int frameIndex;
    public int sequenceIndex;
    /**
     * Plays left for the current sequence: 0 loops forever, 1 plays once and stops on the last
     * step, and n above 1 plays n times.
     */
    private int repeatCount = 1;
    /**
     * 0 for image animation, 1 for the particle spark effect.
     */
    private int mode;
    private int speed = 1;
    public boolean finished;
    public boolean mirrored;
    public int dx;
    public int dy;
    public int x;
    public int y;
    public String name;
    /**
     * Per particle, the x and y position.
     */
    private short[][] particlePos;
    /**
     * Per particle, the x and y velocity, each stepping one unit toward zero on every update.
     */
    private byte[][] particleVel;

    /**
     * A null result from loadImages becomes an Exception that rethrow passes on without a throws
     * clause; rethrow never returns, so the outer throw only ends this path.
     */
    public Sprite( String imageName, int imageCount )
    {
        try
        {
            this.images = loadImages( imageName, this, imageCount );
            if ( this.images == null )
            {
                throw new Exception();
            }

            this.mode = 0;
        }
        catch ( Throwable error )
        {
            throw rethrow( error );
        }
    }

    /**
     * The new sprite shares the source's image, sequence and frame data arrays by reference.
     * frameIndex, sequenceIndex, dx, dy, name and the particle arrays are not copied and start at
     * their defaults, with repeatCount 1.
     */
    public Sprite( Sprite source )
    {
        this.mode = source.mode;
        this.speed = source.speed;
        this.images = source.images;
        this.sequences = source.sequences;
        this.mirrored = source.mirrored;
        this.x = source.x;
        this.y = source.y;
        this.visible = source.visible;
        this.frameData = source.frameData;
    }

    /**
     * Descriptor layout, one unsigned byte per read: frame count, region width, region height;
     * then two bytes per frame; then a sequence count, with each sequence's length and indices;
     * then a per-frame data length, followed by that many bytes for each frame. Any exception
     * gives null, including the negative array size raised when the stream ends at once and read
     * returns -1.
     */
    private static DeviceImage[] loadImages( String imageName, Sprite sprite, int imageCount )
    {
        InputStream inputStream = null;

        try
        {

            try
            {
                inputStream = ResourceMaster.openStream( new StringBuffer().append( imageName ).append( ".sprite" ).toString() );
            }
            catch ( Exception ex )
            {
                inputStream = null;
            }

            // With no descriptor, the sprite gets one image from the plain PNG and a single
            // sequence showing frame 0, and frameData stays null.
            if ( inputStream == null )
            {
                sprite.sequences = new byte[1][];
                sprite.sequences[0] = new byte[] {0};

                DeviceImage[] result = new DeviceImage[1];
                result[0] = new DeviceImage( new StringBuffer().append( imageName ).append( ".png" ).toString(), imageCount );
                return result;
            }

            int frameCount = inputStream.read();
            int regionWidth = inputStream.read();
            int regionHeight = inputStream.read();
            DeviceImage[] frames = new DeviceImage[frameCount];
            DeviceImage[] sourceImages = null;

            try
            {
                DeviceImage sheet = new DeviceImage( new StringBuffer().append( imageName ).append( ".png" ).toString(), imageCount );

                // With a single frame, the descriptor's region size is replaced by the sheet's, so
                // the whole sheet becomes the one cell.
                if ( frameCount == 1 )
                {
                    if ( regionWidth != sheet.regionWidth )
                    {
                        regionWidth = sheet.regionWidth;
                    }

                    if ( regionHeight != sheet.regionHeight )
                    {
                        regionHeight = sheet.regionHeight;
                    }
                }

                // Cells are cut row by row: a 64 by 32 sheet with 16 by 16 regions gives 4 columns
                // and 2 rows, and the cell at row 1, column 2 is index 6, starting at 32, 16. A
                // region width or height of 0 divides by zero and falls to the catch.
                int columns = sheet.regionWidth / regionWidth;
                int rows = sheet.regionHeight / regionHeight;
                sourceImages = new DeviceImage[columns * rows];

                for ( int row = 0, index = 0; row < rows; ++row )
                {
                    for ( int col = 0; col < columns; ++col )
                    {
                        sourceImages[index] = new DeviceImage( sheet, col * regionWidth, row * regionHeight, regionWidth, regionHeight );
                        ++index;
                    }
                }
            }
            catch ( Exception ex )
            {
                try
                {
                    // Runs when the sheet cannot be loaded or cut, using one file per frame, named
                    // like "name_0.png" and "name_1.png"; a failure here is swallowed and leaves
                    // the remaining slots null.
                    sourceImages = new DeviceImage[frameCount];

                    for ( int i = 0; i < frameCount; ++i )
                    {
                        sourceImages[i] = new DeviceImage( new StringBuffer().append( imageName ).append( "_" ).append( i ).append( ".png" ).toString(), imageCount );
                    }
                }
                catch ( Exception ex2 )
                {
                }
            }

            for ( int i = 0; i < frameCount; ++i )
            {
                // The first byte indexes sourceImages and the second is passed as is to the
                // DeviceImage constructor; an index past the end of sourceImages throws, ending in
                // the outer catch with a null result.
                int rotation = inputStream.read();
                int altIndex = inputStream.read();
                frames[i] = new DeviceImage( sourceImages[rotation], altIndex );
            }

            if ( sprite != null )
            {
                int count;

                if ( ( count = inputStream.read() ) > 0 )
                {
                    sprite.sequences = new byte[count][];

                    for ( int i = 0; i < count; ++i )
                    {
                        int indexCount = inputStream.read();
                        sprite.sequences[i] = new byte[indexCount];

                        for ( int j = 0; j < indexCount; ++j )
                        {
                            sprite.sequences[i][j] = (byte) inputStream.read();
                        }
                    }
                }
                else
                {
                    // With no sequences in the descriptor, one default sequence plays every frame
                    // in order: 0, 1, 2 and so on.
                    sprite.sequences = new byte[1][frames.length];

                    for ( int k = 0; k < frames.length; ++k )
                    {
                        sprite.sequences[0][k] = (byte) k;
                    }
                }

                // frameData is read only when its per-frame length is above zero; otherwise the
                // field keeps what it held, which is null for a new sprite.
                if ( ( count = inputStream.read() ) > 0 )
                {
                    sprite.frameData = new byte[frameCount][count];

                    for ( int i = 0; i < frameCount; ++i )
                    {
                        for ( int j = 0; j < count; ++j )
                        {
                            sprite.frameData[i][j] = (byte) inputStream.read();
                        }
                    }
                }
            }

            return frames;
        }
        catch ( Exception ex3 )
        {
            return null;
        }
        finally
        {
            if ( inputStream != null )
            {
                try
                {
                    inputStream.close();
                }
                catch ( Exception ex4 )
                {
                }
            }
        }
    }

    /**
     * Returns the extra bytes for a frame, or null when the descriptor had none; an index outside
     * the frame count throws.
     */
    public final byte[] getFrameData( int frameIndex )
    {
        if ( this.frameData == null )
        {
            return null;
        }
        else
        {
            return this.frameData[frameIndex];
        }
    }

    /**
     * Width and height come from the first image only.
     */
    public final int getWidth()
    {
        return this.images[0].regionWidth;
    }

    public final int getHeight()
    {
        return this.images[0].regionHeight;
    }

    public final void setVisible( boolean visible )
    {
        this.visible = visible;
    }

    /**
     * Turns an anchored point into the top-left corner using the Graphics anchor flags, where
     * RIGHT wins over HCENTER and BOTTOM wins over VCENTER. Example: x 100, width 20 and HCENTER
     * give x 90, and because halving uses a shift, an odd width of 15 moves x by 7.
     */
    public final void setPosition( int x, int y, int anchor )
    {
        this.x = x;
        this.y = y;

        if ( ( anchor & Graphics.RIGHT ) != 0 )
        {
            this.x -= this.getWidth();
        }
        else if ( ( anchor & Graphics.HCENTER ) != 0 )
        {
            this.x -= this.getWidth() >> 1;
        }

        if ( ( anchor & Graphics.BOTTOM ) != 0 )
        {
            this.y -= this.getHeight();
        }
        else if ( ( anchor & Graphics.VCENTER ) != 0 )
        {
            this.y -= this.getHeight() >> 1;
        }
    }

    /**
     * An index not shorter than the current sequence is ignored, but finished is cleared either
     * way.
     */
    public final void setFrame( int frameIndex )
    {
        if ( frameIndex < this.sequences[this.sequenceIndex].length )
        {
            this.frameIndex = frameIndex;
        }

        this.finished = false;
    }

    public final void setSequence( int sequenceIndex, int repeatCount )
    {
        // Restarts at the first step of the chosen sequence; the sequence index is not
        // range-checked here.
        this.frameIndex = 0;
        this.sequenceIndex = sequenceIndex;
        this.repeatCount = repeatCount;
        this.finished = false;
    }

    public final void update()
    {
        // mode 1 is the particle spark effect
        if ( this.mode == 1 )
        {
            // Each particle's velocity first moves one step toward zero, then the particle moves
            // by the reduced velocity, so (5, -3) becomes (4, -2) and the position shifts by that.
            // A particle counts as alive while either component is nonzero, and finished is set
            // once none are.
            boolean allParticlesDead = true;

            for ( int i = 0; i < this.particlePos.length; ++i )
            {
                if ( this.particleVel[i][0] > 0 )
                {
                    --this.particleVel[i][0];
                }
                else if ( this.particleVel[i][0] < 0 )
                {
                    ++this.particleVel[i][0];
                }

                if ( this.particleVel[i][1] > 0 )
                {
                    --this.particleVel[i][1];
                }
                else if ( this.particleVel[i][1] < 0 )
                {
                    ++this.particleVel[i][1];
                }

                if ( this.particleVel[i][0] != 0 || this.particleVel[i][1] != 0 )
                {
                    this.particlePos[i][0] += this.particleVel[i][0];
                    this.particlePos[i][1] += this.particleVel[i][1];
                    allParticlesDead = false;
                }
            }

            this.finished = allParticlesDead;
        }
        else
        {
            // The step advances before any check. Example with a three-step sequence and
            // repeatCount 2: updates show steps 0, 1, 2, 0, 1, 2 and then stay on 2 with finished
            // set.
            ++this.frameIndex;

            if ( this.frameIndex >= this.sequences[this.sequenceIndex].length )
            {
                if ( this.repeatCount > 1 )
                {
                    this.frameIndex = 0;
                    --this.repeatCount;
                }
                else if ( this.repeatCount == 0 )
                {
                    this.frameIndex = 0;
                }
                else
                {
                    // A repeatCount of 1, or any negative value, ends here: the last step is held
                    // and finished is set.
                    this.frameIndex = this.sequences[this.sequenceIndex].length - 1;
                    this.finished = true;
                }
            }

            // Movement by dx and dy happens on every update, even after the animation has
            // finished.
            this.x += this.dx;
            this.y += this.dy;
        }
    }

    /**
     * Same as paint for image sprites, but shifted by the offsets; it does not check mode.
     */
    public final void paintAt( Graphics graphics, int offsetX, int offsetY )
    {
        if ( this.visible )
        {
            this.images[this.sequences[this.sequenceIndex][this.frameIndex]].draw( graphics, this.x + offsetX, this.y + offsetY );
        }
    }

    public final void paint( Graphics graphics )
    {
        if ( this.visible )
        {
            if ( this.mode == 1 )
            {
                // Each live particle is drawn as a streak from its position back along its
                // velocity, in two colors, with the second line starting one pixel lower.
                for ( int i = 0; i < this.particlePos.length; ++i )
                {
                    if ( this.particleVel[i][0] != 0 || this.particleVel[i][1] != 0 )
                    {
                        graphics.setColor( 8023137 );
                        graphics.drawLine( this.particlePos[i][0], this.particlePos[i][1], this.particlePos[i][0] - this.particleVel[i][0], this.particlePos[i][1] - this.particleVel[i][1] );
                        graphics.setColor( 5129534 );
                        graphics.drawLine( this.particlePos[i][0], this.particlePos[i][1] + 1, this.particlePos[i][0] - this.particleVel[i][0], this.particlePos[i][1] - this.particleVel[i][1] );
                    }
                }
            }
            else
            {
                this.images[this.sequences[this.sequenceIndex][this.frameIndex]].draw( graphics, this.x, this.y );
            }
        }
    }

    // Particle spark effect
    public Sprite(int x, int y, int particleCount, int direction, int jitter)
    {
        this.mode = 1;
        this.particlePos = new short[particleCount][2];
        this.particleVel = new byte[particleCount][2];

        for ( int i = 0; i < particleCount; ++i )
        {
            // Direction 0 starts at -3 minus Engine.randomNonNegative(6), 1 at 3 plus it, and 2
            // uses Engine.randomInt(9); any other value leaves the horizontal velocity at 0.
            if ( direction == 0 )
            {
                this.particleVel[i][0] = (byte) ( -3 - Engine.randomNonNegative( 6 ) );
            }
            else if ( direction == 1 )
            {
                this.particleVel[i][0] = (byte) ( 3 + Engine.randomNonNegative( 6 ) );
            }
            else if ( direction == 2 )
            {
                this.particleVel[i][0] = (byte) Engine.randomInt( 9 );
            }

            this.particleVel[i][1] = (byte) ( -( Engine.randomNonNegative( 6 ) ) );
            // Each particle starts one velocity step away from (x, y), plus a vertical offset of
            // randomInt(3) - 1 minus a jitter-scaled random value, and the results are cast to
            // short.
            this.particlePos[i][0] = (short) ( x + this.particleVel[i][0] );
            this.particlePos[i][1] = (short) ( y + this.particleVel[i][1] + ( Engine.randomInt( 3 ) - 1 - Engine.randomNonNegative( jitter ) ) );
        }
    }

    /**
     * Returns -1 when there are no sequences, as for spark sprites, which never set them.
     */
    public final int getSequenceCount()
    {
        return sequences != null ? sequences.length : -1;
    }

    // Rethrows any throwable, including checked ones, without declaring it
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        // The unchecked cast lets a checked Throwable leave a method that does not declare it; the
        // RuntimeException return type only serves call sites written as throw rethrow(e).
        throw (T) thrown;
    }
}
