/*
 * Loads one level's tile map into the TileMap base. The mode and level choose three resource ids.
 * The main resource holds a header of sizes, origin, canvas size and table counts. Each layer's
 * grid is read from its own resource at tileResId + layer. The animation resource holds the
 * animation table, then the rules and indices. The tile image is then loaded, and every layer is
 * passed to setLayer with the shared tables.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class WorldMap extends TileMap {
    private int rowCount;
    private int layerCount;
    private int[] widths;
    private int[] heights;
    private int originX;
    private int originY;
    public int canvasWidth;
    public int canvasHeight;
    private int animCount;
    private int ruleCount;
    private int indexCount;
    short[][][] layers;
    short[][] anims;
    short[][] rules;
    short[] indices;
    SpriteSheet[] tileSet;
    private int mainResId;
    private int animResId;
    private int tileResId;

    /**
     * The default view covers the whole screen.
     */
    public WorldMap() {
        super(0, 0, Screen.width, Screen.height);
    }

    public WorldMap(int width, int height) {
        super(0, 0, width, height);
    }

    public final void load(int level, int mode) {
        mapHeight = 0;
        this.mapWidth = 0;
        viewWidth = 0;
        viewHeight = 0;
        int index;
        if (mode == 1280) {
            // Only mode 1280 maps the level to a different image index; the resource ids still use
            // the raw level.
            index = MathUtil.tierOf(level);
        } else {
            index = level;
        }
        // Each level steps the ids by 5. For example, mode 512 at level 2 gives tileResId 50332537
        // + 10 = 50332547, while the main and animation ids stay fixed.
        switch (mode) {
            case 512:
                mainResId = 50332535;
                animResId = 50332536;
                tileResId = 50332537 + level * 5;
                break;
            case 768:
            case 1024:
                // In modes 768 and 1024 all three ids are the same value, level * 5.
                mainResId = 0 + level * 5;
                animResId = 0 + level * 5;
                tileResId = 0 + level * 5;
                break;
            case 1280:
                // For example, level 3 outside campaign mode gives 50332345, 50332346 and
                // 50332347.
                if (GameController.campaignMode) {
                    mainResId = 50332505 + level * 5;
                    animResId = 50332506 + level * 5;
                    tileResId = 50332507 + level * 5;
                    break;
                }
                mainResId = 50332330 + level * 5;
                animResId = 50332331 + level * 5;
                tileResId = 50332332 + level * 5;
                break;
            // Any other mode keeps the ids from the previous load.
            default:
                break;
        }
        // These are cleared first, so a failed read leaves null rather than the previous level's
        // tables.
        layers = null;
        anims = null;
        rules = null;
        indices = null;
        DataInputStream stream = null;
        try {
            stream = ResourceArchive.openResource(mainResId);
            rowCount = stream.readInt();
            layerCount = stream.readInt();
            widths = new int[rowCount];
            heights = new int[rowCount];
            for (int r = 0; r < rowCount; r++) {
                widths[r] = stream.readInt();
                heights[r] = stream.readInt();
            }
            originX = stream.readInt();
            originY = stream.readInt();
            canvasWidth = stream.readInt();
            canvasHeight = stream.readInt();
            animCount = stream.readInt();
            ruleCount = stream.readInt();
            indexCount = stream.readInt();
            // Each grid is heights[layer] rows by widths[layer] columns, read row by row. Layers
            // index the per-row size arrays, so layerCount must not exceed rowCount.
            layers = new short[layerCount][][];
            for (int layer = 0; layer < layerCount; layer++) {
                layers[layer] = new short[heights[layer]][widths[layer]];
                // This closes the stream still open before opening the next layer's resource: on
                // the first pass that is the main resource, and after that it is the previous
                // layer.
                if (stream != null) {
                    stream.close();
                }
                stream = ResourceArchive.openResource(tileResId + layer);
                for (int row = 0; row < heights[layer]; row++) {
                    for (int col = 0; col < widths[layer]; col++) {
                        layers[layer][row][col] = stream.readShort();
                    }
                }
            }
            if (stream != null) {
                stream.close();
            }
            if (animCount > 0) {
                stream = ResourceArchive.openResource(animResId);
                // Each animation entry is 12 shorts.
                anims = new short[animCount][12];
                for (int k = 0; k < animCount; k++) {
                    for (int m = 0; m < 12; m++) {
                        anims[k][m] = stream.readShort();
                    }
                }
            } else {
                anims = null;
            }
            // The rules and indices follow the animation table in the animation resource.
            if (ruleCount > 0) {
                // Each rule is 7 shorts, read from the same stream straight after the animation
                // table.
                rules = new short[ruleCount][7];
                for (int k = 0; k < ruleCount; k++) {
                    for (int m = 0; m < 7; m++) {
                        rules[k][m] = stream.readShort();
                    }
                }
            } else {
                rules = null;
            }
            if (indexCount > 0) {
                indices = new short[indexCount];
                for (int k = 0; k < indexCount; k++) {
                    indices[k] = stream.readShort();
                }
            } else {
                indices = null;
            }
        } catch (IOException e) {}
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {}
        tileSet = new SpriteSheet[1];
        // The flag is set only while the tile image loads and is reset afterwards.
        ResourceArchive.discardOnRead = true;
        byte[] bs;
        // headerIds holds two entries per image: index 3 uses entries 6 and 7. A second entry of
        // -1 means the image is loaded from the first id alone.
        if (ResourceArchive.headerIds[(index << 1) + 1] == -1) {
            bs = ImageLoader.loadImage(ResourceArchive.headerIds[index << 1]);
        } else {
            bs = ImageLoader.load(ResourceArchive.headerIds[index << 1], ResourceArchive.headerIds[(index << 1) + 1]);
        }
        // This single sheet is shared by every layer.
        tileSet[0] = new SpriteSheet(bs);
        ResourceArchive.discardOnRead = false;
        for (int layer = 0; layer < layerCount; layer++) {
            setLayer(layer, tileSet, this.originX, originY, layers[layer], anims, rules, indices);
        }
    }
}
