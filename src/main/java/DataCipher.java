public final class DataCipher
{
    /**
     * Swaps the bytes from 41 on (a PNG palette) with blob in place, so a second call undoes it.
     */
    public static void apply(byte[] data, byte[] blob) {
        for (int i = 0; i < blob.length; i++) {
            byte b = data[41 + i];
            data[41 + i] = blob[i];
            blob[i] = b;
        }
    }
}
