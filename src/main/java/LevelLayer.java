import java.io.DataInputStream;
import java.io.IOException;

/**
 * A tile map read from up to three resources: a header with per-layer sizes plus animation, rule
 * and index tables, one tile grid per layer, and a single sprite sheet.
 */
public final class LevelLayer extends TileMapRenderer {
    private int rowCount;
    private int layerCount;
    private int[] widths;
    private int[] heights;
    private int originX;
    private int originY;
    public int offsetX;
    public int offsetY;
    private int animCount;
    private int ruleCount;
    private int indexCount;
    short[][][] tiles;
    short[][] animData;
    short[][] rules;
    short[] indices;
    Sprite[] sprites;
    private int mainResId;
    private int animResId;
    private int tileResId;

    public LevelLayer() {
        super(0, 0, Screen.width, Screen.height);
    }

    public LevelLayer(int width, int height) {
        super(0, 0, width, height);
    }

    public final void loadLevel(int level, int mode) {
        mapHeight = 0;
        this.mapWidth = 0;
        visibleWidth = 0;
        visibleHeight = 0;
        int unusedCount = 0;
        int index;
        if (mode == 4) {
            // Only mode 4 maps the level to a different image index; the resource ids still use
            // the raw level.
            index = DisplayUtil.indexForValue(level);
        } else {
            index = level;
        }
        switch (mode) {
            case 1:
                mainResId = 50332521;
                animResId = 50332522;
                tileResId = 50332523 + level * 5;
                break;
            case 2:
            case 3:
                // In modes 2 and 3 all three ids are the same value, level * 5.
                mainResId = 0 + level * 5;
                animResId = 0 + level * 5;
                tileResId = 0 + level * 5;
                break;
            case 4:
                if (Config.useAltLevels) {
                    mainResId = 50332491 + level * 5;
                    animResId = 50332492 + level * 5;
                    tileResId = 50332493 + level * 5;
                    break;
                }
                mainResId = 50332316 + level * 5;
                animResId = 50332317 + level * 5;
                tileResId = 50332318 + level * 5;
                break;
            default:
                break;
        }
        LevelLayer self = this;
        tiles = null;
        self.animData = null;
        self.rules = null;
        self.indices = null;
        DataInputStream stream = null;
        try {
            stream = ResourceManager.openResource(self.mainResId);
            self.rowCount = stream.readInt();
            self.layerCount = stream.readInt();
            self.widths = new int[self.rowCount];
            self.heights = new int[self.rowCount];
            for (int r = 0; r < self.rowCount; r++) {
                self.widths[r] = stream.readInt();
                self.heights[r] = stream.readInt();
            }
            self.originX = stream.readInt();
            self.originY = stream.readInt();
            self.offsetX = stream.readInt();
            self.offsetY = stream.readInt();
            self.animCount = stream.readInt();
            self.ruleCount = stream.readInt();
            self.indexCount = stream.readInt();
            self.tiles = new short[self.layerCount][][];
            for (int layer = 0; layer < self.layerCount; layer++) {
                // Layer sizes come from the row tables, so layerCount must not be greater than
                // rowCount.
                self.tiles[layer] = new short[self.heights[layer]][self.widths[layer]];
                // The header stream is closed before the first layer's grid is opened; each later
                // layer closes the previous grid.
                if (stream != null) {
                    stream.close();
                }
                stream = ResourceManager.openResource(self.tileResId + layer);
                for (int row = 0; row < self.heights[layer]; row++) {
                    for (int col = 0; col < self.widths[layer]; col++) {
                        self.tiles[layer][row][col] = stream.readShort();
                    }
                }
            }
            if (stream != null) {
                stream.close();
            }
            if (self.animCount > 0) {
                stream = ResourceManager.openResource(self.animResId);
                self.animData = new short[self.animCount][12];
                for (int k = 0; k < self.animCount; k++) {
                    for (int m = 0; m < 12; m++) {
                        self.animData[k][m] = stream.readShort();
                    }
                }
            } else {
                self.animData = null;
            }
            if (stream != null) {
                stream.close();
            }
            // The rules and indices are read from whichever stream is still open after a close, so
            // they only come through when that stream allows further reads; otherwise the
            // IOException ends loading silently.
            if (self.ruleCount > 0) {
                self.rules = new short[self.ruleCount][7];
                for (int k = 0; k < self.ruleCount; k++) {
                    for (int m = 0; m < 7; m++) {
                        self.rules[k][m] = stream.readShort();
                    }
                }
            } else {
                self.rules = null;
            }
            if (stream != null) {
                stream.close();
            }
            if (self.indexCount > 0) {
                self.indices = new short[self.indexCount];
                for (int k = 0; k < self.indexCount; k++) {
                    self.indices[k] = stream.readShort();
                }
            } else {
                self.indices = null;
            }
        } catch (IOException e) {}
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {}
        sprites = new Sprite[1];
        // Set only while the sprite sheet is read and reset after, scoping this flag to that one
        // load.
        ResourceManager.discardOnRead = true;
        byte[] bs;
        // Each image takes two ids; a second id of -1 means no patch is applied to the base
        // resource.
        if (ResourceTable.imageIds[(index << 1) + 1] == -1) {
            bs = AssetLoader.loadResource(ResourceTable.imageIds[index << 1]);
        } else {
            bs = AssetLoader.loadPatchedResource(ResourceTable.imageIds[index << 1], ResourceTable.imageIds[(index << 1) + 1]);
        }
        sprites[0] = new Sprite(bs);
        ResourceManager.discardOnRead = false;
        for (int layer = 0; layer < layerCount; layer++) {
            setLayer(layer, sprites, this.originX, originY, tiles[layer], animData, rules, indices);
        }
    }
}
