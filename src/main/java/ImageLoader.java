/**
 * Resolves resource ids to image bytes. Ids matching the 0x06000000 pattern with a zero middle
 * byte index headerIds for an image and mask pair, which are merged when the mask exists. All
 * other ids are read directly.
 */
public final class ImageLoader {
    public static byte[] loadImage(int resourceId) {
        if ((resourceId & 0x1f000000) == 0x06000000) {
            int index = resourceId & 0x7fff;
            if ((resourceId & 0xff0000) == 0) {
                return load(ResourceArchive.headerIds[index], ResourceArchive.headerIds[index + 2]);
            }
        }
        return ResourceArchive.readResource(resourceId);
    }

    public static byte[] load(int imageId, int maskId) {
        byte[] image = loadImage(imageId);
        byte[] mask = ResourceArchive.readResource(maskId);
        if (mask == null) {
            return image;
        }
        return ImageMerger.merge(image, mask);
    }
}
