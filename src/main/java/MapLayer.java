/*
 * Builds a one-layer tile grid from a level resource and paints it as grey squares over a
 * background coloured by level. loadLevel picks a resource id, reads the grid size and one byte
 * per cell, and stores the map geometry in the inherited tiles array. paint reads that geometry
 * back. It gets the starting cell and pixel offset from Viewport.computeOrigin, then walks enough
 * cells to cover the screen. loadLevel must run before paint, which dereferences layers and tiles.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MapLayer extends Viewport
{
    private int layerCount;
    public int pixelWidth, pixelHeight;
    private int tileTypeCount;
    /**
     * Indexed as [layer][row][column]; each cell holds a tile id after the 7..16 remapping.
     */
    short[][][] layers;
    /**
     * Indexed as [tile type][frame]; every frame of type n holds the value n.
     */
    short[][] tileFrames;

    public MapLayer()
    {
        super(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }
    public  MapLayer(int width, int height)
    {
        super(0, 0, width, height);
    }

    public final void loadLevel(int levelNumber, int levelType)
    {
        mapWidth = 0;
        mapHeight = 0;
        viewWidth = 0;
        viewHeight = 0;
        this.levelNumber = levelNumber;
        switch (levelType)
        {
        case 1:
            resourceId = 0 + (levelNumber << 1);
            resourceId = 587334184;
            break;
        case 2:
        case 3:
            resourceId = 0 + (levelNumber << 1);
            break;
        case 4:
            resourceId = 587334184 + (levelNumber << 1);
            break;
        default:
            break;
        }
          //Read indexes
        layerCount = 1;
        this.layers = new short[layerCount][][];
        DataInputStream ds = GameEngine.openStream(resourceId);
        try
        {
            // Sizes are signed bytes in cells of 12 pixels, so a width of 20 gives pixelWidth 240.
            int width = ds.readByte();
            int height = ds.readByte();
            pixelWidth = width * 12;
            pixelHeight = height * 12;
            for(int layer = 0; layer < layerCount; layer++)
            {
                this.layers[layer] = new short[height][width];
                for(int row = 0; row < height; row++)
                {
                    for(int col = 0; col < width; col++)
                    {
                        // Cells are read row by row, left to right. If the stream fails partway,
                        // the IOException is swallowed and unread cells stay 0, which paint draws
                        // as empty.
                        this.layers[layer][row][col] = (short)ds.readByte();
                        if(this.layers[layer][row][col] > 6 && this.layers[layer][row][col] < 17)
                        {
                            // A stored 9 becomes 3; 6 and 17 are kept as they are.
                            this.layers[layer][row][col] -= 6;
                        }//tile ids 7..16 share the graphics of 1..10
                    }
                }
            }
        }
        catch(IOException e){}
        tileTypeCount = 18;
        //Read tiles
        if (tileTypeCount > 0)
        {
            this.tileFrames = new short[tileTypeCount][];
            for(int n = 0; n < tileTypeCount; n++)
            {
                this.tileFrames[n] = new short[12];
                for(int m = 0; m < 12; m++)
                {
                    this.tileFrames[n][m] = (short)n;
                }
            }
        }//end of if tiletypeCount>0
        // Slot 0 is the map height in pixels (rows × 12), slot 1 the width. Slots 6 and 7 are the
        // vertical and horizontal steps paint uses. Slots not set here stay 0.
        this.tiles = new int[1][17];
                    this.tiles[0][0] = this.layers[0].length * 12;
            this.tiles[0][1] = this.layers[0][0].length * 12;
            this.tiles[0][2] = 12;
            this.tiles[0][3] = 12;
            this.tiles[0][4] = 8;
            this.tiles[0][5] = 8;
            this.tiles[0][6] = 12;
            this.tiles[0][7] = 12;
            this.tiles[0][9] = Viewport.emptyValue;
            this.tiles[0][9] = Viewport.emptyValue;
            this.tiles[0][10] = Viewport.emptyValue;
                mapWidth = this.tiles[0][1];mapHeight = this.tiles[0][0];
                // The view is clipped to the map: a 240-pixel map in a 176-pixel port gives 176.
                viewWidth = Math.min(portWidth, mapWidth);
        viewHeight = Math.min(portHeight, mapHeight);
    }

    public final void paint(Graphics g)
    {
        g.setColor(GameEngine.palette[GameEngine.paletteIndex(levelNumber)]);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        int screenWidth = GameEngine.screenWidth;
        int screenHeight = GameEngine.screenHeight;
        int[] tile = this.tiles[0];
        // Recomputed on each paint from slots 4 to 7; with loadLevel's values they become 1024 × 8
        // = 8192 and 12 × 768 = 9216.
        tile[14] = 1024 * Math.min(tile[5], tile[4]);
        tile[15] = Math.max(tile[7], tile[6]) * 768;
        int columns = this.layers[0][0].length;
        int rows = this.layers[0].length;
        tileStepY = tile[6];
        tileStepX = tile[7];
        // Negative scroll is clamped to 0. origin is then used as x offset, y offset, start column
        // and start row.
        Viewport.computeOrigin(Math.max(0, scrollX), Math.max(0, scrollY), origin, tile);
        // Ceiling division: 176 pixels over 12-pixel tiles is 14 plus 1 for the remainder of 8, so
        // 15.
        int visibleColumns = screenWidth / tileStepX + (screenWidth % tileStepX != 0 ? 1 : 0);
        int visibleRows = screenHeight / tileStepY + (screenHeight % tileStepY != 0 ? 1 : 0);
        int row = origin[3];
        int y = 0 - origin[1];
        int drawnRows = 0;
        // The post-increment test gives visibleRows + 1 passes, one extra to cover the partial
        // tile exposed by the pixel offset; columns work the same way.
        while (drawnRows++ <= visibleRows)
        {
            short[] line = this.layers[0][row];
            int col = origin[2];
            int x = 0 - origin[0];
            int drawnColumns = 0;
            while (drawnColumns++ <= visibleColumns)
            {
                if (line[col] > 0)
                {
                    g.setColor(13421772);
                    g.fillRect(x, y, 12, 12);
                }
                // Columns wrap, so a view past the right edge repeats the map from column 0.
                if (++col >= columns)
                {
                    col = 0;
                }
                x += tileStepX;
            }
            row++;
            y += tileStepY;
            if (row >= rows)
            {
                row = 0;
                // without vertical wrapping, stop after the last map row
                if (tile[16] == 0)
                {
                    // Pushing the counter past visibleRows fails the next loop test, so row 0 is
                    // not drawn again.
                    drawnRows = visibleRows + 1;
                }
            }
        }
    }

	private int levelNumber;
    /**
     * Set from the level type in loadLevel; types outside 1..4 keep the previous id.
     */
    private int resourceId;
}
