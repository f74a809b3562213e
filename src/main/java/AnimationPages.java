/*
 * Keeps a shared, static table of animation pages and the sprite sheets their tiles use.
 * loadHeader must run first: it reads the tile tables once and allocates the per-page arrays for
 * 28 pages, which every other method indexes. On first use, loadPage reads a page's three sections
 * and its masks. It then loads into SpriteSheet entries each tile whose bit is set in the page's
 * first mask, fetching all needed resources in one batch. unloadPage reverses this, releasing a
 * sheet's kind only when no ready mask of any loaded page still uses the tile. isPageLoaded is the
 * check Actor.init makes before building a track.
 */
import java.io.DataInputStream;

public final class AnimationPages {
    /**
     * Sizes of the consecutive index ranges that encodeIndex walks to find the page of an index;
     * 27 of them are read.
     */
    private static short[] levelSizes;
    private static byte[][] blobs;
    private static short[] tileIds;
    /**
     * One SpriteSheet per slot, reached through tileSlots, so tiles with the same slot share one
     * sheet and its packedSize kind bits.
     */
    private static SpriteSheet[] entries;
    private static byte[] tileKinds;
    private static short[] tileSlots;
    /**
     * The whole byte is the tile's kind, used as bit kind + 24 of packedSize, and its bit of value
     * 4 also makes getPosition swap width and height.
     */
    private static byte[] tileBits;
    static int[] anchors;
    private static short[] offsetX;
    private static short[] offsetY;
    /**
     * Set once a page's sections have been read; ready[page][0] separately records whether its
     * sprites were loaded.
     */
    private static boolean[] loaded;
    private static short[] layerCounts;
    static byte[][] codesA;
    static short[][][] shapeA;
    static int[][][] weightsA;
    private static short[] countsB;
    static byte[][] codesB;
    static short[][][] shapeB;
    static int[][][] weightsB;
    private static short[] countsC;
    private static short[][] codesC;
    static short[][][] shapeC;
    static int[][][] weightsC;
    private static byte[] sizes;
    private static boolean[][] ready;
    private static byte[][][] masks;

    public static void loadHeader() {
        // Runs only once; if reading fails before loaded is allocated, loaded stays null and a
        // later call reads again.
        if (loaded != null) {
            return;
        }
        try {
            DataInputStream stream = ResourceArchive.openResource(50332715);
            ResourceArchive.evictResource(50332715);
            // The header order is fixed: 11 length-prefixed blobs, 27 level sizes, 83 slot id and
            // kind pairs, 99 tile slot and bit pairs, then 2 anchors with x and y offsets.
            blobs = new byte[11][];
            for (int i = 0; i < 11; i++) {
                blobs[i] = new byte[stream.readShort()];
                stream.read(blobs[i]);
            }
            levelSizes = new short[27];
            for (int i = 0; i < 27; i++) {
                levelSizes[i] = stream.readShort();
            }
            tileIds = new short[83];
            tileKinds = new byte[83];
            entries = new SpriteSheet[83];
            for (int i = 0; i < 83; i++) {
                tileIds[i] = stream.readShort();
                tileKinds[i] = stream.readByte();
            }
            tileSlots = new short[99];
            tileBits = new byte[99];
            for (int i = 0; i < 99; i++) {
                tileSlots[i] = stream.readShort();
                tileBits[i] = stream.readByte();
            }
            anchors = new int[2];
            offsetX = new short[2];
            offsetY = new short[2];
            for (int i = 0; i < 2; i++) {
                anchors[i] = stream.readInt();
                offsetX[i] = stream.readShort();
                offsetY[i] = stream.readShort();
            }
            loaded = new boolean[28];
            layerCounts = new short[28];
            codesA = new byte[28][];
            shapeA = new short[28][][];
            weightsA = new int[28][][];
            countsB = new short[28];
            codesB = new byte[28][];
            shapeB = new short[28][][];
            weightsB = new int[28][][];
            countsC = new short[28];
            codesC = new short[28][];
            shapeC = new short[28][][];
            weightsC = new int[28][][];
            sizes = new byte[28];
            ready = new boolean[28][];
            masks = new byte[28][][];
            stream.close();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * loadHeader must have run first, since loaded is otherwise null, and page ranges over 0 to
     * 27.
     */
    public static boolean isPageLoaded(int page) {
        if (loaded[page]) {
            return ready[page][0];
        }
        return false;
    }

    public static void loadPage(int page, int extra) {
        try {
            if (!loaded[page]) {
                // loaded is set before reading, so a later call never reads this page's sections
                // again.
                loaded[page] = true;
                DataInputStream stream = ResourceArchive.openResource(page + 50332716);
                ResourceArchive.evictResource(page + 50332716);
                short countA = stream.readShort();
                layerCounts[page] = countA;
                codesA[page] = new byte[countA];
                shapeA[page] = new short[countA][];
                weightsA[page] = new int[countA][];
                for (int a = 0; a < countA; a++) {
                    byte n = stream.readByte();
                    codesA[page][a] = n;
                    shapeA[page][a] = new short[n];
                    weightsA[page][a] = new int[n];
                    for (int k = 0; k < n; k++) {
                        shapeA[page][a][k] = stream.readShort();
                        // Each weight is rebuilt from two shorts: the first is the high half, and
                        // the second is masked to 16 bits so its sign does not spread. For
                        // example, 1 and -1 give 0x1FFFF.
                        weightsA[page][a][k] = stream.readShort() << 16 | 0xffff & stream.readShort();
                    }
                }
                short countB = stream.readShort();
                countsB[page] = countB;
                codesB[page] = new byte[countB];
                shapeB[page] = new short[countB][];
                weightsB[page] = new int[countB][];
                for (int b = 0; b < countB; b++) {
                    byte n = stream.readByte();
                    codesB[page][b] = n;
                    shapeB[page][b] = new short[n];
                    weightsB[page][b] = new int[n];
                    for (int k = 0; k < n; k++) {
                        shapeB[page][b][k] = stream.readShort();
                        weightsB[page][b][k] = stream.readShort() << 16 | 0xffff & stream.readShort();
                    }
                }
                short countC = stream.readShort();
                countsC[page] = countC;
                codesC[page] = new short[countC];
                shapeC[page] = new short[countC][];
                weightsC[page] = new int[countC][];
                for (int c = 0; c < countC; c++) {
                    byte n = stream.readByte();
                    codesC[page][c] = (short) n;
                    shapeC[page][c] = new short[n];
                    weightsC[page][c] = new int[n];
                    for (int k = 0; k < n; k++) {
                        shapeC[page][c][k] = stream.readShort();
                        // Section C weights are a single short scaled by 10, unlike the two-short
                        // values of sections A and B.
                        weightsC[page][c][k] = 10 * stream.readShort();
                    }
                }
                byte maskCount = stream.readByte();
                sizes[page] = maskCount;
                ready[page] = new boolean[maskCount];
                masks[page] = new byte[maskCount][];
                for (int m = 0; m < maskCount; m++) {
                    byte[][] rows = masks[page];
                    int length;
                    byte[] row;
                    // Each mask row starts with its length written as a short at offset 0, and the
                    // stream bytes follow from offset 2.
                    StreamUtil.writeShort(row = new byte[(length = stream.readUnsignedShort()) + 4], 0, (short) length);
                    stream.readFully(row, 2, 2 + (length + 7) / 8);
                    rows[m] = row;
                }
                stream.close();
            }
        } catch (Exception e) {}
        // Only the first mask decides which tiles load. ready[page][0] is set before any loading,
        // so a repeated call skips this block.
        if (!ready[page][0]) {
            ready[page][0] = true;
            byte[] header;
            // header is a bitset over the 68 resource slots, with the short 68 at offset 0, a
            // count at offset 2 and the bits from byte 4; its 13 bytes hold 72 bits.
            StreamUtil.writeShort(header = new byte[13], 0, (short) 68);
            int[] indices = null;
            // First pass collects the resources still to be read, second pass decodes them into sprites.
            for (int pass = 0; pass < 2; pass++) {
                for (int t = 0; t < 99; t++) {
                    if (BitUtil.isBitSet(masks[page][0], t)) {
                        short slot = tileIds[tileSlots[t]];
                        SpriteSheet ls = getEntry(t, true);
                        byte kind = tileBits[t];
                        // A sheet whose bit kind + 24 is already set has this kind loaded and is
                        // skipped in both passes.
                        if ((ls.packedSize & 1 << kind + 24) == 0) {
                            if (pass == 0) {
                                // A sheet without an image needs its resource read, and its slot
                                // is marked once however many tiles share it. A sheet that already
                                // has an image is loaded with null data instead.
                                if (ls.image == null) {
                                    int added = 0;
                                    int idx = 4 + slot / 8;
                                    byte b2 = header[idx];
                                    if (!BitUtil.isBitSet(header, slot)) {
                                        header[idx] = (byte) (b2 | 1 << slot % 8);
                                        added = 1;
                                    }
                                    // The counter at offset 2 grows only when a bit is newly set,
                                    // so it equals the number of marked slots.
                                    StreamUtil.writeShort(header, 2, (short) (BitUtil.readUnsignedShort(header) + added));
                                } else {
                                    ls.load(null, kind);
                                }
                            } else {
                                // Pass 1 reads each resource that pass 0 asked
                                // ResourceArchive.load for. Tiles whose tileKinds entry is -1 get
                                // no DataCipher step.
                                byte[] data = ResourceArchive.readResource(encodeIndex(slot));
                                if (tileKinds[tileSlots[t]] != -1) {
                                    DataCipher.apply(data, blobs[tileKinds[tileSlots[t]]]);
                                }
                                ls.load(data, kind);
                                if (tileKinds[tileSlots[t]] != -1) {
                                    DataCipher.apply(data, blobs[tileKinds[tileSlots[t]]]);
                                }
                            }
                        }
                    }
                }
                if (pass == 0) {
                    // indices lists the encoded id of every marked slot in ascending order. It is
                    // loaded in one call before pass 1 and evicted after it.
                    indices = new int[BitUtil.readUnsignedShort(header)];
                    int count = 0;
                    for (int bitIndex = 0; bitIndex < 68; bitIndex++) {
                        if (BitUtil.isBitSet(header, bitIndex)) {
                            indices[count++] = encodeIndex(bitIndex);
                        }
                    }
                    ResourceArchive.load(indices);
                } else {
                    ResourceArchive.evictCached(indices);
                }
            }
        }
    }

    public static void unloadPage(int page, int extra) {
        // Does nothing unless the page is loaded and its first mask is ready.
        if (loaded[page]) {
            int changed = 0;
            int cleared;
            if (ready[page][0]) {
                ready[page][0] = false;
                for (int t = 0; t < 99; t++) {
                    SpriteSheet ls;
                    if ((ls = getEntry(t, false)) != null) {
                        int inUse = 0;
                        // A tile stays in use while any ready mask of any loaded page has its bit.
                        // The break leaves only the inner loop, and the outer loop's inUse
                        // condition stops the rest.
                        for (int p = 0; p < 28 && inUse == 0; p++) {
                            if (loaded[p]) {
                                for (int q = 0; q < sizes[p]; q++) {
                                    if (ready[p][q] && BitUtil.isBitSet(masks[p][q], t)) {
                                        inUse = 1;
                                        break;
                                    }
                                }
                            }
                        }
                        if (inUse == 0) {
                            byte kind = tileBits[t];
                            // Only this tile's kind bit is cleared. The image and the shared entry
                            // are dropped only when hasFlags reports nothing left.
                            ls.packedSize &= ~(1 << kind + 24);
                            if (!ls.hasFlags()) {
                                ls.image = null;
                            }
                            if (!ls.hasFlags()) {
                                setEntry(t, null);
                            }
                        }
                    }
                }
                cleared = 1;
            } else {
                cleared = 0;
            }
            if (cleared != 0) {
                int anyReady = 0;
                for (int q = 0; q < sizes[page]; q++) {
                    if (ready[page][q]) {
                        anyReady = 1;
                        break;
                    }
                }
                // Once no mask of the page is ready, the section tables, ready and masks are
                // dropped and loaded is cleared, so the next loadPage reads the page again.
                if (anyReady == 0) {
                    if (loaded[page]) {
                        loaded[page] = false;
                        codesA[page] = null;
                        shapeA[page] = null;
                        weightsA[page] = null;
                        codesB[page] = null;
                        shapeB[page] = null;
                        weightsB[page] = null;
                        codesC[page] = null;
                        shapeC[page] = null;
                        weightsC[page] = null;
                        ready[page] = null;
                        masks[page] = null;
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns the width in the high 16 bits and the height in the low 16. A tile whose bits
     * include 4 is swapped, so a frame of width 32 and height 16 gives 16 << 16 | 32. The tile's
     * entry must already exist.
     */
    static int getPosition(int i) {
        int x;
        int y;
        if (isTileIndex(i)) {
            SpriteSheet ls = getEntry(i, false);
            if ((tileBits[i] & 4) == 0) {
                x = ls.frameWidth();
                y = ls.frameHeight();
            } else {
                x = ls.frameHeight();
                y = ls.frameWidth();
            }
        } else {
            // Indexes from 99 up name the anchor offsets, so 99 and 100 are the only valid ones.
            int offset = i - 99;
            x = offsetX[offset];
            y = offsetY[offset];
        }
        return x << 16 | y;
    }

    static boolean isTileIndex(int i) {
        if (i < 99) {
            return true;
        }
        return false;
    }

    private static void setEntry(int i, SpriteSheet ls) {
        entries[tileSlots[i]] = ls;
    }

    /**
     * Entries are keyed by slot rather than tile, so creating one for a tile also serves every
     * tile with the same slot.
     */
    static SpriteSheet getEntry(int i, boolean create) {
        SpriteSheet ls = entries[tileSlots[i]];
        if (create && ls == null) {
            ls = new SpriteSheet();
            setEntry(i, ls);
        }
        return ls;
    }

    static byte getTileBits(int i) {
        return tileBits[i];
    }

    // Builds a resource id from the page holding index i and the index itself.
    private static int encodeIndex(int i) {
        int page = 0;
        // Subtracts level sizes from the index until the rest fits the current range, and page
        // counts the steps. If levelSizes[0] is 10, levelSizes[1] exceeds 2 and i is 12, page
        // becomes 1. The result then adds 1 << 16 plus the full index 12, not the remainder.
        for (int rem = i; rem >= levelSizes[page]; rem -= levelSizes[page], page++) {}
        return 570950685 + (page << 16) + i;
    }
}
