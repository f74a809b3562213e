import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Static loader for resources addressed by int ids, caching the loaded data. An id is either a
 * header slot, a bank entry or a plain resource file.
 */
public final class ResourceArchive {
    /**
     * Length of the data behind the last opened stream, or -1 if it is not known.
     */
    private static int pendingSize;
    /**
     * When set, ids that point into the active bank are returned as their number by getString.
     */
    public static boolean numericNames;
    /**
     * When set, resources are dropped from the cache as soon as they are read.
     */
    public static boolean discardOnRead;
    /**
     * Index of the resource currently loaded by load.
     */
    private static int nextIndex;
    /**
     * Id of the bank whose entry table is loaded.
     */
    private static int currentBank;
    /**
     * Read position within the open bank stream.
     */
    private static int bankOffset;

    private static int[] entryIds;

    private static int[] entryOffsets;

    private static byte[] readBuffer = new byte[128];

    private static Hashtable cache = new Hashtable();

    private static DataInputStream bankStream;

    private static byte[] lastEntry;

    public static volatile boolean paused;

    public static String[] localeCodes;

    public static String[] localeNames;

    public static int[] localeBanks;

    public static int[] headerIds;

    public static int localeIndex;

    /**
     * Loads the header id table and the table of locale codes, names and bank ids.
     */
    public static void init() {
        try {
            DataInputStream din;
            // The index stream holds a count and that many header ids, then an unsigned byte count
            // and that many code, name and bank id triples.
            headerIds = new int[(din = openResource(539165625)).readInt()];
            for (int j = 0; j < headerIds.length; j++)
                headerIds[j] = din.readInt();
            int j;
            localeCodes = new String[(j = din.readUnsignedByte())];
            localeNames = new String[j];
            localeBanks = new int[j];
            for (int i = 0; i < j; i++) {
                localeCodes[i] = din.readUTF();
                localeNames[i] = din.readUTF();
                localeBanks[i] = din.readInt();
            }
            din.close();
        } catch (IOException exc) {
            // On a read failure the tables keep whatever was assigned before the failure, so later
            // lookups may see arrays with unfilled slots.
            return;
        }
    }

    /**
     * Any key that matches no name selects bank 0; the key "multi" selects -1. The cache is always
     * cleared, since cached entries may come from the previous bank.
     */
    public static void setLocale(String key) {
        localeIndex = 0;
        if (!"multi".equals(key)) {
            for (int i = 0; i < localeCodes.length; i++) {
                if (localeCodes[i].equals(key)) {
                    localeIndex = i;
                    break;
                }
            }
        } else
            localeIndex = -1;
        cache.clear();
    }

    /**
     * Read a resource.
     *
     */
    public static byte[] readResource(int resId) {
        byte[] data = null;
        // Ids whose masked bits equal this pattern are slots in headerIds, indexed by the low 15
        // bits, and are replaced by the stored id before the cache lookup.
        if ((resId & 520093696) == 100663296)
            resId = headerIds[resId & 0x7FFF];
        Integer cacheId = new Integer(resId);
        Object obj;
        if ((obj = cache.get(cacheId)) instanceof byte[])
            data = (byte[])obj;
        DataInputStream in;
        if (data == null && (in = openResource(resId)) != null)
            try {
                // openResource sets lastEntry when it has already read a whole bank entry into
                // memory, so that array is used directly instead of copying the stream.
                if (lastEntry != null) {
                    data = lastEntry;
                    in.close();
                } else if (pendingSize >= 0)
                    data = StreamUtil.readBytes(in, pendingSize);
                else {
                    // The length is unknown here, so the stream is drained in chunks of
                    // readBuffer's size.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int count = 0;
                    while ((count = in.read(readBuffer)) != -1)
                        out.write( readBuffer, 0, count );
                    data = out.toByteArray();
                    out.close();
                    in.close();
                }
                if (data != null)
                    cache.put(cacheId, data);
            } catch (IOException e) {
            }
        // With discardOnRead the data is still returned but not kept, so every call reads it
        // again.
        if (discardOnRead)
            cache.remove(cacheId);
        return data;
    }

    /**
     * Open a resource
     *
     */
    public static DataInputStream openResource(int resId) {
        if ((resId & 520093696) == 100663296)
            resId = headerIds[resId & 0x7FFF];
        // These are reset on every call so callers never see the size or entry of an earlier open.
        pendingSize = -1;
        lastEntry = null;
        try {
            Integer cacheId = new Integer(resId);
            byte[] buf = null;
            // Ids with this pattern always skip the cache, so they are read again on each open.
            if ((resId & 520093696) != 16777216)
                buf = (byte[])cache.get(cacheId);
            if (discardOnRead)
                cache.remove(cacheId);
            if (buf != null) {
                pendingSize = buf.length;
                return new DataInputStream(new ByteArrayInputStream(buf));
            }
            // Bank entry: bits 16 to 23 give the bank and the low 15 bits give the index within
            // it. Bank 255 stands for the bank of the active locale.
            if ((resId & 536870912) != 0) {
                int bank = (resId >>> 16) & 255;
                int resIndex = resId & 0x7FFF;
                if (bank == 255)
                    bank = localeBanks[localeIndex] & 0x7FFF;
                if (bank != currentBank)
                    selectBank(bank);
                int i;
                // If no id matches, i ends at entryIds.length and there is no such entry.
                for (i = 0; i < entryIds.length && (entryIds[i] & 32767) != resIndex; i++);
                if (i == entryIds.length)
                    return null;
                int offset = entryOffsets[i];
                // Entry i runs up to the next entry's offset; the table has one extra slot holding
                // the end offset.
                int length = entryOffsets[i + 1] - offset;
                // the bank stream only reads forward, so reopen it to go back
                if (offset < bankOffset)
                    selectBank(bank);
                int skip;
                if ((skip = offset - bankOffset) > 0)
                    bankStream.skipBytes(skip);
                // An empty entry becomes a single zero byte, which getString turns into "".
                if (length == 0)
                    lastEntry = new byte[1];
                else
                    lastEntry = StreamUtil.readBytes(bankStream, length);
                DataInputStream in;
                in = new DataInputStream(new ByteArrayInputStream(lastEntry));
                // bankOffset keeps track of how far the shared stream has been read, so the next
                // entry can be reached by skipping forward.
                bankOffset += skip + length;
                return in;
            }
            // Plain resources are class-path files named "/" followed by the low 15 bits in
            // lower-case hex, e.g. 0x1A3 gives "/1a3".
            String name = "/" + Integer.toHexString(resId & 0x7FFF);
            InputStream stream;
            if ((stream = ResourceArchive.class.getResourceAsStream(name)) == null)
                return null;
            return new DataInputStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens a bank and reads its table of entry ids and offsets.
     */
    private static void selectBank(int bankId) {
        try {
            if (bankStream != null)
                bankStream.close();
            // Only one bank stream is open at a time. Because currentBank is set before
            // openResource, the recursive call does not trigger another selectBank.
            bankStream = openResource(currentBank = bankId & 0x7FFF);
            int flags;
            // Header: a flags word, where bit 15 means the ids run consecutively from a stored
            // start and bit 14 means offsets are 4 bytes, followed by a count.
            boolean consecutiveIds = ((flags = bankStream.readUnsignedShort()) & 0x8000) != 0;
            boolean largeOffsets = (flags & 16384) != 0;
            entryIds = new int[flags = bankStream.readUnsignedShort()];
            entryOffsets = new int[flags + 1];
            // Bytes read so far: the 4-byte header, 2 bytes per offset and the 4-byte end offset.
            // With 3 entries and short offsets this gives 4+6+4 = 14.
            bankOffset = 4 + (flags << 1) + 4;
            if (largeOffsets)
                bankOffset += flags << 1;
            int firstId = 0;
            if (consecutiveIds) {
                firstId = bankStream.readUnsignedShort();
                bankOffset += 2;
            }
            for (int i = 0; i < flags; i++) {
                if (consecutiveIds)
                    entryIds[i] = firstId + i;
                else {
                    entryIds[i] = bankStream.readUnsignedShort();
                    bankOffset += 2;
                }
                // Stored ids carry the bank number and bank flag, so they can be passed straight
                // back to readResource.
                entryIds[i] |= currentBank << 16 | 536870912;
                entryOffsets[i] = largeOffsets?bankStream.readInt():bankStream.readUnsignedShort();
            }
            entryOffsets[flags] = bankStream.readInt();
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Read a String resource.
     *
     */
    public static String getString(int resId) {
        if (numericNames && (resId & 536870912) != 0 &&
                (resId >> 16 & 255) == 255)
            return String.valueOf(resId);
        // 0 and 32767 mean "no string".
        if (resId == 0 || resId == 32767)
            return null;
        try {
            byte[] src = null;
            String result = null;
            Integer cacheId = new Integer(resId);
            Object cached;
            // The cache may hold either the decoded String or the raw bytes for the same id; raw
            // bytes are decoded and then replaced by the String.
            if ((cached = cache.get(cacheId)) instanceof String)
                return (String) cached;
            if ((src = (byte[]) cached) == null)
                src = readResource(resId);
            // A single zero byte marks an empty string.
            if (src.length == 1 && src[0] == 0)
                result = "";
            else
                result = new String(src, "UTF-8");
            if (discardOnRead)
                cache.remove(cacheId);
            else
                cache.put( cacheId, result );
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Read an int[] resource.
     */
    public static int[] getInts(int resId) {
        // Table format: a short count followed by that many ints. On a read error it falls through
        // to the checks below.
        if ((resId & 520093696) == 83886080)
            try {
                DataInputStream in;
                int[] result = new int[(in = openResource(resId)).readShort()];
                for (int i = 0; i < result.length; i++)
                    result[i] = in.readInt();
                in.close();
                return result;
            } catch (Exception e) {
            }
        if ((resId & 520093696) == 134217728) {
            // For this id pattern, the result is the entry id list of the bank, and it is the live
            // array that the next selectBank replaces.
            selectBank(resId);
            return entryIds;
        }
        // Any other id is returned as a single-element list containing itself.
        int[] result = { resId };
        return result;
    }

    /**
     * Read a collection of resources.
     *
     */
    public static byte[][] load(int[] resIds) {
        byte[][] result = new byte[resIds.length][];
        for (nextIndex = 0; nextIndex < resIds.length; nextIndex++) {
            // While paused is set, this blocks in 100 ms steps. nextIndex can be read to show
            // progress.
            while (paused)
                Delay.sleep(100L);
            result[nextIndex] = readResource(resIds[nextIndex]);
            // Yields every fifth item so other threads can run during long loads.
            if (nextIndex % 5 == 0)
                Thread.yield();
        }
        return result;
    }

    /**
     * Remove a list of resources from the cache.
     *
     */
    public static void evictCached(int[] idList) {
        for (int i = 0; i < idList.length; i++)
            if ((idList[i] & 1073741824) == 0)
                evictResource(idList[i]);
    }

    /**
     * Remove a resource from the cache.
     *
     */
    public static void evictResource(int resId) {
        cache.remove(new Integer(resId));
    }
}
