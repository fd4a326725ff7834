/*
 * Looks up binary resources by string hash or by a packed 32-bit ID, and returns their bytes or a
 * stream. At class load, the static block keeps only the hash column of pack 1's table in
 * bundleIndex. findIndex turns a name's hashCode into a pack-and-entry ID. getResourceById splits
 * that ID again and, when the pack is not the current one, loads the whole pack into data through
 * loadPack. getResource and openStream sit on top, with fallbacks to plain classpath files; only
 * one pack is held in memory at a time, tracked by currentPack.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class ResourceMaster
{
    /**
     * Open while loadPack reads a pack, and null between loads.
     */
    private static DataInputStream dataStream;
    /**
     * Hash column of the current pack's table, filled only when inBundle is false.
     */
    private static int[] hashes;
    /**
     * Per-entry offsets and lengths from the pack table, kept only while loadPack runs and cleared
     * once the entry bytes are read.
     */
    private static int[] offsets;
    private static int[] lengths;
    /**
     * Bytes of every entry in the current pack, indexed by entry number, which is the low 16 bits
     * of a packed ID.
     */
    private static byte[][] data;
    /**
     * Number of the pack held in data, or -1 when none is loaded or the last load failed.
     */
    private static int currentPack = -1;
    /**
     * Chooses the lookup path: when true, names are matched against bundleIndex and never against
     * hashes; nothing in this class assigns it again.
     */
    private static boolean inBundle = true;
    /**
     * One hash row per bundled pack; row b belongs to pack b + 1, and findIndex adds that 1 back.
     */
    private static int[][] bundleIndex;

    // Static initializer: reads the hash index of the single bundled pack
    static
    {
        // Only pack 1 is indexed. If reading it fails, bundleIndex[0] is left as an empty
        // index.
        bundleIndex = new int[1][];
        int i = 1;
        DataInputStream dis = null;

        try
        {
            for ( ; i <= 1; ++i )
            {
                String name = "java.lang.String";
                // The resource is looked up through java.lang.String's class with an absolute
                // path, here "/1.pak".
                dis = new DataInputStream( Class.forName( name ).getResourceAsStream( new StringBuffer().append( "/" ).append( i ).append( ".pak" ).toString() ) );
                // Header layout is a signed short entry count, then three ints per entry (hash,
                // offset and length); only the hash is kept, and the other two reads just advance
                // the stream.
                int count = dis.readShort();
                int[] indices = new int[count];
                int j = 0;

                for ( ; j < indices.length; ++j )
                {
                    indices[j] = dis.readInt();
                    dis.readInt();
                    dis.readInt();
                }

                bundleIndex[0] = indices;
                dis.close();
                Engine.collectGarbage();
            }
        }
        catch ( Exception ex )
        {
            // A failure after the row was stored keeps the row; only a failure before that point
            // leaves the empty index.
            if ( bundleIndex[0] == null )
            {
                bundleIndex[0] = new int[0];
            }
            try
            {
                if ( dis != null )
                {
                    dis.close();
                }
            }
            catch ( Exception ex2 )
            {
            }
        }
    }

    /**
     * Get resource by packed ID
     * Format: [packIndex:16][resourceIndex:16]
     * packIndex 0 = loose file
     */
    public static byte[] getResourceById( int resourceId )
    {
        // -1 is the not-found value from findIndex, so it passes straight through as a null
        // result.
        if ( resourceId == -1 )
        {
            return null;
        }
        else
        {
            int resourceIndex = resourceId & '\uffff';
            // The shift runs before the mask, so a set top bit cannot leak sign bits into
            // packIndex; for example, 0x00010005 gives pack 1, entry 5.
            int packIndex = resourceId >> 16 & '\uffff';
            byte[] result = null;

            try
            {
                if ( packIndex == 0 )
                {
                    // Pack 0 means a loose file named after the entry number, such as "7.res", and
                    // the first four bytes of that file are skipped.
                    result = readFile( new StringBuffer().append( resourceIndex ).append( ".res" ).toString(), true );
                }
                else
                {
                    // Switching packs discards the previously loaded one, so alternating between
                    // two packs reloads each of them every time.
                    if ( currentPack != packIndex )
                    {
                        loadPack( packIndex );
                    }

                    // An entry index past the end, or data left null by a failed load, throws
                    // here, and the catch below turns that into a null result.
                    result = data[resourceIndex];
                }
            }
            catch ( Exception ex )
            {
            }

            return result;
        }
    }

    /**
     * Matches by String.hashCode, so different names with equal hashes resolve to the same entry,
     * the first match in table order.
     */
    public static byte[] getResource( String name )
    {
        int resourceId = findIndex( name.hashCode() );

        if ( resourceId == -1 )
        {
            // In bundle mode a miss is final: no other pack and no loose file is tried.
            if ( inBundle )
            {
                return null;
            }

            int packNum = 1;

            // Loads each pack other than the current one and searches its hashes, stopping at the
            // first hit; the loop covers only pack 1.
            for ( ; packNum <= 1; ++packNum )
            {
                if ( packNum != currentPack )
                {
                    loadPack( packNum );
                    resourceId = findIndex( name.hashCode() );

                    if ( resourceId != -1 )
                    {
                        break;
                    }
                }
            }
        }

        byte[] resourceData;

        if ( resourceId != -1 )
        {
            resourceData = getResourceById( resourceId );
            return resourceData;
        }
        else
        {
            // Last fallback reads the name as a plain classpath file, whole, without skipping a
            // header.
            byte[] resourceData2 = readFile( name, false );
            resourceData = resourceData2;
            return resourceData;
        }
    }

    /**
     * Prefers a classpath resource under "/name", found via Engine.midlet's class. Only when that
     * is null or throws does it fall back to getResource, wrapping the bytes in a
     * ByteArrayInputStream, and it returns null when neither yields data.
     */
    public static InputStream openStream( String name )
    {
        Object obj = null;
        InputStream result;

        try
        {
            result = Engine.midlet.getClass().getResourceAsStream( new StringBuffer().append( "/" ).append( name ).toString() );
        }
        catch ( Exception ex )
        {
            result = null;
        }

        if ( result == null )
        {
            try
            {
                byte[] data = getResource( name );
                if ( data == null )
                {
                    return null;
                }

                result = new ByteArrayInputStream( data );
            }
            catch ( Exception ex )
            {
            }
        }

        return result;
    }

    /**
     * Returns a packed ID with the pack number in the high 16 bits and the entry position in the
     * low 16, or -1. Example: a hash at position 3 of bundleIndex[0] gives (0 + 1) << 16 | 3 =
     * 65539, because addition binds tighter than the shift.
     */
    private static int findIndex( int hash )
    {
        if ( inBundle )
        {
            int bundleNum = 0;

            for ( ; bundleNum < bundleIndex.length; ++bundleNum )
            {
                int[] indices = bundleIndex[bundleNum];
                int i = 0;

                for ( ; i < indices.length; ++i )
                {
                    if ( indices[i] == hash )
                    {
                        return bundleNum + 1 << 16 | i;
                    }
                }
            }
        }
        else
        {
            // Without a loaded pack there is no hashes array to scan.
            if ( currentPack == -1 )
            {
                return -1;
            }

            int i = 0;

            for ( ; i < hashes.length; ++i )
            {
                if ( hashes[i] == hash )
                {
                    return currentPack << 16 | i;
                }
            }
        }

        return -1;
    }

    /**
     * Reads a classpath file by its exact name, bypassing pack lookup, and gives null if it is
     * missing or unreadable.
     */
    public static byte[] getRawResource( String name )
    {
        byte[] result = readFile( name, false );
        return result;
    }

    /**
     * Copies the whole stream byte by byte into memory. A missing resource leaves is null, so the
     * first call on it throws and the method returns null; with skipBytes set, skip(4) is called
     * before copying.
     */
    private static byte[] readFile( String name, boolean skipBytes )
    {
        byte[] result;

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = Engine.midlet.getClass().getResourceAsStream( new StringBuffer().append( "/" ).append( name ).toString() );
            int size = 0;

            if ( skipBytes )
            {
                is.skip( 4 );
            }

            int b;

            while ( ( b = is.read() ) != -1 )
            {
                baos.write( b );
            }

            is.close();
            result = baos.toByteArray();
        }
        catch ( Exception ex )
        {
            result = null;
        }

        return result;
    }

    /**
     * Replaces the current pack with pack packNum, reading its whole table and all of its entry
     * bytes into data.
     */
    private static void loadPack( int packNum )
    {
        // Drops every reference to the old pack first, so its arrays can be collected before the
        // new ones are allocated.
        if ( currentPack != -1 )
        {
            currentPack = -1;
            offsets = null;
            lengths = null;
            hashes = null;
            data = null;

            try
            {
                if ( dataStream != null )
                {
                    dataStream.close();
                    dataStream = null;
                }
            }
            catch ( Exception ex )
            {
            }

            Engine.collectGarbage();
        }

        // Set before reading; if the read fails it is reset to -1 so the pack is loaded again
        // later.
        currentPack = packNum;
        dataStream = new DataInputStream( Engine.midlet.getClass().getResourceAsStream( new StringBuffer().append( "/" ).append( packNum ).append( ".pak" ).toString() ) );

        try
        {
            // readShort is signed, so a count above 32767 reads as negative; the array allocation
            // then throws and the load ends in the catch.
            int count = dataStream.readShort();
            offsets = new int[count];
            lengths = new int[count];

            if ( !inBundle )
            {
                hashes = new int[count];
            }

            int i = 0;

            for ( ; i < count; ++i )
            {
                // The hash is kept only outside bundle mode, since bundleIndex already holds the
                // bundled hashes.
                if ( !inBundle )
                {
                    hashes[i] = dataStream.readInt();
                }
                else
                {
                    dataStream.readInt();
                }

                offsets[i] = dataStream.readInt();
                lengths[i] = dataStream.readInt();
            }

            data = new byte[count][];
            i = 0;

            // Entry bytes follow the table back to back in table order, and the offsets are never
            // used to seek, so the data must be laid out in that order.
            for ( ; i < count; ++i )
            {
                data[i] = new byte[lengths[i]];
                // Reads until the whole entry is filled.
                dataStream.readFully( data[i] );
            }

            offsets = null;
            lengths = null;
            dataStream.close();
            dataStream = null;
        }
        catch ( Exception ex )
        {
            currentPack = -1;
            try
            {
                dataStream.close();
            }
            catch ( Exception ex2 )
            {
            }
            dataStream = null;
        }
    }
}
