/**
 * Turns resource ids into bytes, reading most from ResourceArchive and building composite ids from
 * a base and a patch that ImageMerger merges.
 */
public final class ResourceLoader
{
    public static byte[] loadResource(int id) {
        // Resources of type 0x06000000 with no flags are built from two entries
        if ((id & 0x1F000000) == 0x06000000) {
            int index = id & 0x7FFF;
            int typeFlags = id & 0x00FF0000;
            if (typeFlags == 0) {
                // For id 0x06000005, index is 5, so the base id comes from headerIds[5] and the
                // patch id from headerIds[7].
                int baseId = ResourceArchive.headerIds[index];
                int patchId = ResourceArchive.headerIds[index + 2];
                return loadPatchedResource(baseId, patchId);
            }
        }
        return ResourceArchive.readResource(id);
    }

    public static byte[] loadPatchedResource(int baseId, int patchId) {
        // The base goes back through loadResource and may itself be composite; a missing patch
        // leaves it unmerged.
        byte[] base = loadResource(baseId);
        byte[] patch = ResourceArchive.readResource(patchId);
        if (patch == null) return base;
        return ImageMerger.merge(base, patch);
    }
}
