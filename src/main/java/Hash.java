/**
 * Provides single-bit and low-bit integer masks, built either from a table or by shifting.
 */
public final class Hash
{
    /**
     * Entry i has only bit i set, for i from 0 to 31.
     */
    public static int[] bitMasks = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384,
            32768, 65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432,
            67108864, 134217728, 268435456, 536870912, 1073741824, Integer.MIN_VALUE };

    // A mask of the count low bits.
    public static int of(int count) {
        int mask = 1;
        for (int i = 0; i < count; i++) {
            mask <<= 1;
        }
        // For example, count 3 shifts to 8, giving 7.
        return mask - 1;
    }
}
