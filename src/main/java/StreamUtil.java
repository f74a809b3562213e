import java.io.DataInputStream;
import java.io.IOException;

/**
 * Byte helpers: reading an exact-length block from a stream, and writing a short big-endian.
 */
public final class StreamUtil
{
    public static byte[] readBytes(DataInputStream stream, int length) throws IOException {
        byte[] data = new byte[length];
        stream.readFully(data);
        return data;
    }

    public static short writeShort(byte[] buffer, int offset, short value) {
        // The high byte goes first, so 0x1234 becomes 0x12 then 0x34.
        buffer[offset] = (byte) (value >> 8);
        buffer[offset + 1] = (byte) value;
        return value;
    }
}
