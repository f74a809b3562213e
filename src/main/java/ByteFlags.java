/**
 * Reads packed fields from a byte array: one bitmap starting at byte 4, and an unsigned 16-bit
 * value in bytes 2 and 3.
 */
public final class ByteFlags {
   public static boolean isFlagSet(byte[] data, int index) {
      // Bit index 10, for example, tests bit 2 (mask 4) of data[5].
      if((data[4 + index / 8] & 1 << index % 8) != 0) {
         return true;
      }
      return false;
   }

   public static int readHeaderValue(byte[] data) {
      // Big-endian unsigned read; for example, bytes 0x01 and 0x02 give 258.
      return 0xFFFF & (short)((data[2] << 8 & 0xFF00) | (data[3] & 255));
   }
}
