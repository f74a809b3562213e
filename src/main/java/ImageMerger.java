public final class ImageMerger
{
    /**
     * Returns a copy of base with patch written from byte 41 on, the start of a PNG palette.
     */
    public static byte[] merge(byte[] base, byte[] patch) {
        byte[] result = new byte[base.length];
        System.arraycopy(base, 0, result, 0, base.length);
        System.arraycopy(patch, 0, result, 41, patch.length);
        return result;
    }
}
