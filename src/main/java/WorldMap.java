import java.io.DataInputStream;
import java.io.IOException;

/**
 * A tile map read from up to three resources: a header with per-layer sizes plus animation, rule
 * and index tables, one tile grid per layer, and a single sprite sheet.
 */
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
    short[][] tileData;
    short[][] background;
    short[] collision;
    SpriteSheet[] tileSet;
    private int mainResId;
    private int animResId;
    private int tileResId;

    public WorldMap() {
        super(0, 0, Screen.width, Screen.height);
    }

    public WorldMap(int width, int height) {
        super(0, 0, width, height);
    }

    public final void centerOn(int level, int mode) {
        mapHeight = 0;
        this.mapWidth = 0;
        viewWidth = 0;
        viewHeight = 0;
        int unusedCount = 0;
        int index;
        if (mode == 1280) {
            // Only mode 1280 maps the level to a different image index; the resource ids still use
            // the raw level.
            index = MathUtil.tierOf(level);
        } else {
            index = level;
        }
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
            default:
                break;
        }
        WorldMap self = this;
        layers = null;
        self.tileData = null;
        self.background = null;
        self.collision = null;
        DataInputStream stream = null;
        try {
            stream = Strings2.openResource(self.mainResId);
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
            self.canvasWidth = stream.readInt();
            self.canvasHeight = stream.readInt();
            self.animCount = stream.readInt();
            self.ruleCount = stream.readInt();
            self.indexCount = stream.readInt();
            self.layers = new short[self.layerCount][][];
            for (int layer = 0; layer < self.layerCount; layer++) {
                // Layer sizes come from the row tables, so layerCount must not be greater than
                // rowCount.
                self.layers[layer] = new short[self.heights[layer]][self.widths[layer]];
                // The header stream is closed before the first layer's grid is opened; each later
                // layer closes the previous grid.
                if (stream != null) {
                    stream.close();
                }
                stream = Strings2.openResource(self.tileResId + layer);
                for (int row = 0; row < self.heights[layer]; row++) {
                    for (int col = 0; col < self.widths[layer]; col++) {
                        self.layers[layer][row][col] = stream.readShort();
                    }
                }
            }
            if (stream != null) {
                stream.close();
            }
            if (self.animCount > 0) {
                stream = Strings2.openResource(self.animResId);
                self.tileData = new short[self.animCount][12];
                for (int k = 0; k < self.animCount; k++) {
                    for (int m = 0; m < 12; m++) {
                        self.tileData[k][m] = stream.readShort();
                    }
                }
            } else {
                self.tileData = null;
            }
            // The rules and indices follow the animation table in the animation resource.
            if (self.ruleCount > 0) {
                self.background = new short[self.ruleCount][7];
                for (int k = 0; k < self.ruleCount; k++) {
                    for (int m = 0; m < 7; m++) {
                        self.background[k][m] = stream.readShort();
                    }
                }
            } else {
                self.background = null;
            }
            if (self.indexCount > 0) {
                self.collision = new short[self.indexCount];
                for (int k = 0; k < self.indexCount; k++) {
                    self.collision[k] = stream.readShort();
                }
            } else {
                self.collision = null;
            }
        } catch (IOException e) {}
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {}
        tileSet = new SpriteSheet[1];
        // Set only while the sprite sheet is read and reset after, scoping this flag to that one
        // load.
        Strings2.loading = true;
        byte[] bs;
        // Each image takes two ids; a second id of -1 means no patch is applied to the base
        // resource.
        if (Strings2.headerIds[(index << 1) + 1] == -1) {
            bs = ImageLoader.loadImage(Strings2.headerIds[index << 1]);
        } else {
            bs = ImageLoader.load(Strings2.headerIds[index << 1], Strings2.headerIds[(index << 1) + 1]);
        }
        tileSet[0] = new SpriteSheet(bs);
        Strings2.loading = false;
        for (int layer = 0; layer < layerCount; layer++) {
            setLayer(layer, tileSet, this.originX, originY, layers[layer], tileData, background, collision);
        }
    }
}
