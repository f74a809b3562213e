import javax.microedition.lcdui.Graphics;

/**
 *    TileMapRenderer
 */
public class TileMapRenderer {
  private int              originX;

  private int              originY;

  /**
   *    Size of the area to render within
   */
  private int              windowWidth;

  private int              windowHeight;

  /**
   *   View offset in pixels
   */
  private int              viewX              = 0;

  private int              viewY              = 0;

  /**
   *    Width of the view, limited to the map width
   */
  protected int            visibleWidth;

  /**
   *    Height of the view, limited to the map height
   */
  protected int            visibleHeight;

  /**
   *    Origin and size of the painted area.
   */
  private int[][]          paintArea          = new int[2][2];

  //layers data:
  private short[][][]      tiles              = null;

  private short[][][]      attributes         = null;

  private short[][][]      animations         = null;

  private short[][]        colours            = null;

  private SpriteSheet[][]       sprites          = null;

  /**
   *    Per-layer settings: map size, tile size, columns in the tile set, scroll factors and wrap flag.
   */
  private int[][]          properties         = null;

  /**
   *    The height of the map, in pixels.
   */
  protected int            mapHeight          = 0;

  /**
   *    The width of the map, in pixels.
   */
  protected int            mapWidth           = 0;

  //operating data for current layer:
  /**
   *    Tile size used for clipping and tile set offsets.
   */
  private int              separationX, separationY;

  private int              wCellDim;

  private int              hCellDim;

  private int              nCols;

  private SpriteSheet[]       charSeq;

  private short[][]        currentAttributes;

  private int[]            cellLoc            = new int[4];

  private static int       TILE_SHIFT         = 10;

  private static int       TILE_UNIT          = 1 << TILE_SHIFT;                   //fixed-point 1.0 for the scroll factors

  private static int       NOT_CULL_FLAG      = 1;

  private static int       DO_CULL_FLAG       = 2;

  private boolean          drawBackground     = true;

  public TileMapRenderer() {}

  /**
   *
   *  Creates a renderer that paints within the given width and height.
   */
  public TileMapRenderer(int moduleWidth, int moduleHeight, int width, int height) {
    originX = originY = 0;
    windowWidth = width;
    windowHeight = height;
  }

  /**
   *
   *  Sets up a layer from its tile set, tile size, tile map, attributes and animation data.
   *
   */
  public final void setLayer(int index, SpriteSheet[] tileset, int tileWidth, int tileHeight, short[][] tiles, short[][] attrs, short[][] animations, short[] palEntries) {
    // Half of the tile size, stored as alignment values in properties[4] and [5].
    int hAlign = tileHeight >> 1;
    int wAlign = tileWidth >> 1;
    int[] properties = null;
    // Tables for both layers are created on the first setLayer call only, so the indices used must
    // be 0 or 1.
    if (this.properties == null) {
      this.tiles = new short[2][][];
      this.attributes = new short[2][][];
      this.animations = new short[2][][];
      this.colours = new short[2][];
      this.sprites = new SpriteSheet[2][];
      this.properties = new int[2][];
    }
    properties = new int[17];
    this.properties[index] = properties;
    // properties[0] and [1] hold the map height and width in pixels, from the rows and columns of
    // the tile map. tiles must have at least one row.
    properties[0] = tiles.length * tileHeight;
    properties[1] = tiles[0].length * tileWidth;
    properties[2] = tileHeight;
    properties[3] = tileWidth;
    properties[4] = hAlign;
    properties[5] = wAlign;
    properties[6] = tileHeight;
    properties[7] = tileWidth;
    // Scroll factors in 1/1024 units; TILE_UNIT means the layer moves at the same speed as the
    // view.
    properties[9] = TILE_UNIT;
    properties[9] = TILE_UNIT;
    properties[10] = TILE_UNIT;
    // Example: 16x16 tiles give 1024*8 = 8192 here and 16*768 = 12288 in [15].
    properties[14] = 1024 * Math.min(properties[5], properties[4]);
    properties[15] = Math.max(tileWidth, tileHeight) * 768;
    properties[16] = 0;
    this.tiles[index] = tiles;
    // Only layer 0 sets the map size that clamps the view.
    if (index == 0) {
      mapWidth = properties[1];
      mapHeight = properties[0];
      visibleWidth = Math.min(windowWidth, mapWidth);
      visibleHeight = Math.min(windowHeight, mapHeight);
    }
    sprites[index] = tileset;
    // Number of tile columns in the tile set image, used to split a sprite index into column and
    // row.
    properties[8] = tileset[0].frameWidth() / tileWidth;
    this.attributes[index] = attrs;
    if (animations != null) {
      this.animations[index] = animations;
      this.colours[index] = palEntries;
      properties[11] = 100;
      properties = this.properties[index];
      properties[12] = 100;
      properties[13] = 100;
    }
  }

  /**
   *
   *  Changes the [x, y] offset coordinates of the viewpoint.
   */
  public final void setView(int xPos, int yPos) {
    viewX = xPos;
    if (viewX < 0)
      viewX = 0;
    else if ((viewX + visibleWidth) >= mapWidth)
      viewX = mapWidth - visibleWidth;
    viewY = yPos;
    if (viewY < 0) {
      viewY = 0;
      return;
    }
    if ((viewY + visibleHeight) >= mapHeight)
      viewY = mapHeight - visibleHeight;
  }

  /**
   *
   *  Returns the [x] component of the current view offset in pixel coordinates.
   */
  public final int getViewX() {
    return viewX;
  }

  /**
   *
   *  Returns the [y] component of the current view offset in pixel coordinates.
   */
  public final int getViewY() {
    return viewY;
  }

  /**
   *
   *  Paints both layers at the current view offset.
   */
  public final void paint(Graphics painter) {
    boolean drawBg = drawBackground;
    int windowWidth = this.windowWidth;
    int windowHeight = this.windowHeight;
    painter.setClip(0, 0, windowWidth, windowHeight);
    if (drawBg) {
      painter.setColor(0);
      painter.fillRect(0, 0, windowWidth, windowHeight);
    }
    for (int i = 0; i < 2; i++) {
      int layerCull = NOT_CULL_FLAG;
      int[] layer = properties[i];
      // A layer that was never set or was released is skipped.
      if (layer == null)
        continue;
      short[][] tileMap = tiles[i];
      short[][] animationsData = animations[i];
      short[] coloursData = colours[i];
      int columns = tileMap[0].length;
      int rows = tileMap.length;
      separationY = layer[2];
      separationX = layer[3];
      hCellDim = layer[6];
      wCellDim = layer[7];
      nCols = layer[8];
      charSeq = sprites[i];
      currentAttributes = attributes[i];
      int startX = Math.max(0, viewX);
      int startY = Math.max(0, viewY);
      // Layer offset = view offset * scroll factor / 1024. Example: viewX 200 with factor 512
      // gives 100.
      int mx = startX * layer[9] >> 10;
      int my = startY * layer[10] >> 10;
      // wrapping layers repeat the map
      if (layer[16] != 0) {
        mx %= layer[1];
        my %= layer[0];
      }
      // Pixel remainder within the first tile and the tile index of the first visible cell.
      cellLoc[0] = mx % layer[7];
      cellLoc[1] = my % layer[6];
      cellLoc[2] = mx / layer[7];
      cellLoc[3] = my / layer[6];
      // Rounds up to whole tiles, and the loops below draw one tile more, so partly visible edge
      // tiles are covered.
      int visibleCols = windowWidth / wCellDim + (windowWidth % wCellDim != 0 ? 1 : 0);
      int visibleRows = windowHeight / hCellDim + (windowHeight % hCellDim != 0 ? 1 : 0);
      // layerCull is always NOT_CULL_FLAG, so this block and the info[1] draw never run.
      if ((layerCull & DO_CULL_FLAG) != 0) {
        paintArea[0][0] = startX;
        paintArea[1][0] = windowWidth;
        paintArea[0][1] = startY;
        paintArea[1][1] = windowHeight;
      }
      int yLocation = cellLoc[3];
      int y = 0 - cellLoc[1];
      int ly = 0;
      while (ly++ <= visibleRows) {
        short[] rowData = tileMap[yLocation];
        int xLocation = cellLoc[2];
        int x = 0 - cellLoc[0];
        int mc = 0;
        while (mc++ <= visibleCols) {
          short tileIndex = rowData[xLocation];
          // negative entries are animated tiles whose current frame comes from the colour table
          if (tileIndex < 0) {
            short[] info = animationsData[-tileIndex];
            tileIndex = 0;
            // A frame index outside the colour table shows as empty (tile 0).
            if (info[4] < coloursData.length)
              tileIndex = coloursData[info[4]];
          }
          if (tileIndex > 0) {
            short[] info;
            short tx = (info = currentAttributes[tileIndex])[11];
            if ((layerCull & NOT_CULL_FLAG) != 0)
              drawTile(painter, info[0], x, y, tx);
            if ((layerCull & DO_CULL_FLAG) != 0)
              drawTile(painter, info[1], x, y, tx);
          }
          // Columns wrap back to 0 at the end of the row; a non-wrapping layer stops there.
          if (++xLocation >= columns) {
            xLocation = 0;
            if (layer[16] == 0)
              mc = visibleCols + 1;
          }
          x += wCellDim;
        }
        yLocation++;
        y += hCellDim;
        if (yLocation >= rows) {
          yLocation = 0;
          // A non-wrapping layer stops after its last row instead of drawing row 0 again.
          if (layer[16] == 0)
            ly = visibleRows + 1;
        }
      }
    }
  }

  private void drawTile(Graphics painter, int spriteIndex, int x, int y, int tileFlags) {
    if (spriteIndex != 0) {
      int mx = spriteIndex % nCols;
      int my = spriteIndex / nCols;
      // A single-image tile set is clipped to one tile and offset so that only the wanted tile
      // shows. Otherwise each sprite holds one row of the tile set and is clipped the same way.
      if (charSeq.length == 1) {
        painter.setClip(x, y, separationX, separationY);
        charSeq[0].draw(painter, (x - mx * separationX), (y - my * separationY));
        return;
      }
      painter.setClip(x, y, separationX, separationY);
      charSeq[my].draw(painter, (x - mx * separationX), y);
    }
  }

  /**
   *
   *  Easy method for removing a layer.
   */
  public final void releaseLayer() {
    tiles[0] = null;
    attributes[0] = null;
    animations[0] = null;
    properties[0] = null;
    colours[0] = null;
    sprites[0] = null;
  }
}
