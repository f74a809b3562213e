public final class BitUtil
{
    /**
     * Metoda so "overflow" s bitmask-and
     */
    public static int readUnsignedShort(byte[] buffer)
    {
        // Reads bytes 2 and 3 big-endian; the final mask turns the signed short into 0..65535.
        short res = (short) (((buffer[2] << 8) & 0xFF00) | (buffer[3] & 0xFF));
        return res & 0xFFFF;
    }
    
    public static boolean isBitSet(byte buffer[], int index)
    {
        final int bufferStartIdx = 4; // flag bits follow the first four bytes
        // Bit index 9, for example, reads bit 1 of buffer[5].
        int n = bufferStartIdx + (index / 8);
        int mask = (1 << (index % 8));
        boolean result = (buffer[n] & (mask)) != 0;

        return result;
    }
}
