/*
 * Loads game resources either from plain files in the jar or from the pak archives "1.pak" to
 * "9.pak". Each pak starts with a short entry count, then one (name hash, offset, size) int triple
 * per entry, then the entry bytes. The static initializer keeps every pak's hash table, so a
 * resource name maps to an id with the pak number in the upper 16 bits and the entry index in the
 * lower 16. Only one pak's bytes are held in memory; a request into another pak unloads the
 * current one first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceLoader {
	private static DataInputStream pakStream;

	private static int currentPak;

	private static int[] hashes;
	private static int[] offsets;
	private static int[] sizes;

	private static byte[][] blobs;

	/**
	 * When true, lookups search the hash tables of all paks kept in pakHashes. When false, only
	 * the loaded pak's hashes are searched, and getResource tries each pak in turn.
	 */
	private static boolean READ_ALL_TO_RAM = true;

	private static int[][] pakHashes;

	/**
	 * Reads the resource name hashes of every pak file.
	 */
	static {
		// -1 means no pak is loaded, so the first pak-backed request always calls loadPak.
		currentPak = -1;

		loadResourceHashes();
	}

	private static void loadResourceHashes() {
		pakHashes = new int[9][];
		DataInputStream stream = null;
		try {
			// A missing or short pak makes a read throw, which ends the loop. That pak and any
			// later ones keep null tables, and findResourceIndex skips those.
			for (int i = 1; i <= 9; i++) {
				stream = new DataInputStream(
						Class.forName("java.lang.String")
								.getResourceAsStream("/" + i + ".pak"));
				int count = stream.readShort();
				int[] current = new int[count];
				for (int j = 0; j < count; j++) {
					current[j] = stream.readInt();
					stream.readInt();
					stream.readInt();
				}
				pakHashes[i - 1] = current;
				stream.close();
				GameCore.refresh();
			}
		} catch (Exception e) {
			try {
				if (stream != null)
					stream.close();
			} catch (Exception e2) {
			}
		}
	}

	public static byte[] getResourceById(int resourceId) {
		if (resourceId == -1)
			return null;

		// For example, id 0x00030005 gives pak 3, entry 5. Pak 0 instead means the standalone file
		// "5.res", whose first 4 bytes are skipped.
		int index = resourceId & 0xffff;
		int pak = (resourceId >> 16) & 0xffff;

		byte[] content = null;
		try {
			if (pak == 0) {
				return readFileBytes(index + ".res", true);
			} else {
				if (currentPak != pak) {
					loadPak(pak);
				}
				content = blobs[index];
			}
		} catch (Exception e) {
			return content;
		}

		return content;
	}

	public static byte[] getResource(String resourceName) {
		int resourceId;
		resourceId = findResourceIndex(resourceName.hashCode());
		if (resourceId == -1) {
			// In this mode every pak was already searched, so a miss returns null rather than
			// trying a plain file.
			if (READ_ALL_TO_RAM)
				return null;

			// Loading a pak replaces the current one, so after this loop the matching pak, or the
			// last one tried, stays loaded.
			for (int i = 1; i <= 9; i++) {
				if (i != currentPak) {
					loadPak(i);
					resourceId = findResourceIndex(resourceName.hashCode());
					if (resourceId != -1) {
						break;
					}
				}
			}
		}
		if (resourceId != -1) {
			byte[] content = getResourceById(resourceId);
			return content;
		} else {
			byte[] content;
			content = readFileBytes(resourceName, false);
			return content;
		}
	}

	public static InputStream openStream(String resource) {
		InputStream stream = null;
		try {
			// A plain jar file of that name takes priority; pak contents are used only when it is
			// absent.
			stream = GameCore.midlet.getClass()
					.getResourceAsStream("/" + resource);
		} catch (Exception e) {
		}

		if (stream == null) {
			try {
				byte[] bs = getResource(resource);
				if (bs == null) {
					return null;
				}
				stream = new ByteArrayInputStream(bs);
			} catch (Exception e) {
			}
		}

		return stream;
	}

	private static int findResourceIndex(int nameHash) {
		if (READ_ALL_TO_RAM) {
			for (int i = 0; i < pakHashes.length; i++) {
				int[] current = pakHashes[i];
				if (current == null)
					continue;
				for (int j = 0; j < current.length; j++) {
					if (current[j] == nameHash) {
						// For example, the third hash (j = 2) of pak 1 (i = 0) yields (1 << 16) |
						// 2 = 0x10002.
						return (i + 1) << 16 | j;
					}
				}
			}
		} else {
			if (currentPak == -1)
				return -1;

			for (int i = 0; i < hashes.length; i++) {
				if (hashes[i] == nameHash) {
					return currentPak << 16 | i;
				}
			}
		}

		return -1;
	}

	public static byte[] getRawResource(String resourceName) {
		byte[] result = readFileBytes(resourceName, false);
		return result;
	}

	private static byte[] readFileBytes(String path, boolean skipHeader) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			InputStream is = GameCore.midlet.getClass()
					.getResourceAsStream("/" + path);
			if (skipHeader)
				is.skip(4);

			int b;
			while ((b = is.read()) != -1) {
				baos.write(b);
			}

			is.close();
			is = null;

			byte[] bs = baos.toByteArray();
			baos = null;
			return bs;
		} catch (Exception ex) {
			return null;
		}
	}

	private static void loadPak(int pakid) {
		// Clears all per-pak state before opening the next pak, so a failure below cannot leave
		// stale blobs under the old pak number.
		if (currentPak != -1) {// unload
			currentPak = -1;
			offsets = null;
			sizes = null;
			hashes = null;
			blobs = null;
			try {
				if (pakStream != null) {
					pakStream.close();
					pakStream = null;
				}
			} catch (Exception e){}
			GameCore.refresh();
		}

		pakStream = new DataInputStream(GameCore.midlet.getClass()
				.getResourceAsStream("/" + pakid + ".pak"));
		try {
			int count = pakStream.readShort();
			offsets = new int[count];
			sizes = new int[count];
			if (!READ_ALL_TO_RAM)
				hashes = new int[count];

			for (int i = 0; i < count; i++) {
				if (READ_ALL_TO_RAM)
					pakStream.readInt();
				else
					hashes[i] = pakStream.readInt();
				offsets[i] = pakStream.readInt();
				sizes[i] = pakStream.readInt();
			}

			blobs = new byte[count][];
			for (int i = 0; i < count; i++) {
				// Entry bytes are read back to back in table order, starting right after the
				// table.
				blobs[i] = new byte[sizes[i]];
				pakStream.readFully(blobs[i]);
			}
			// This is set only after every blob is read. On an exception it stays -1, so the next
			// request loads the pak again.
			currentPak = pakid;

			// Offsets and sizes are no longer needed once the blobs are in memory.
			offsets = null;
			sizes = null;
			pakStream.close();
			pakStream = null;
		} catch (Exception e){
			try {
				if (pakStream != null)
					pakStream.close();
			} catch (Exception e2) {}
			pakStream = null;
		}
	}
}
