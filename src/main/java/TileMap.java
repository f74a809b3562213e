import javax.microedition.lcdui.Graphics;

/**
 * Two-layer tile map drawn through a pixel viewport; columns always wrap.
 */
public class TileMap
{
	private int anchorX;
	private int anchorY;
	private int canvasWidth;
	private int canvasHeight;
	private int viewX = 0;
	private int viewY = 0;
	protected int viewWidth;
	protected int viewHeight;
	private int[][] lastScroll = new int[2][2];
	private short[][][] layerTiles = null;
	private short[][][] layerAnimTiles = null;
	private short[][][] layerTileIndex = null;
	private short[][] paletteLookup = null;
	private SpriteSheet[][] tileImages = null;
	private int[][] layerInfo = null;
	protected int mapHeight = 0;
	protected int mapWidth = 0;
	private int tileWidth;
	private int tileHeight;
	private int tileStepX;
	private int tileStepY;
	private int tilesPerRow;
	private SpriteSheet[] tileImageSet;
	private short[][] layerCells;
	private int[] scrollState = new int[4];
	private static int tileShift = 10;
	private static int tileUnit = 1 << tileShift;
	private static int flagFirst = 1;
	private static int flagSecond = 2;
	private boolean clearBackground = true;

	public TileMap()
	{
	}

	public TileMap(int x, int y, int w, int h)
	{
		this.anchorX = x;
		this.anchorY = y;
		this.canvasWidth = w;
		canvasHeight = h;
	}

	/**
	 * Register tile data and metadata for a specific layer.
	 * 
	 * @param layer The layer index to set.
	 * @param tiles The tile set images for this layer.
	 * @param w Tile width in pixels.
	 * @param h Tile height in pixels.
	 * @param dest Tile index map for this layer.
	 * @param cells Cell data for each tile index.
	 * @param tileIndex Lookup table for indirect tiles.
	 * @param palette Palette remapping for tile rendering.
	 */
	public final void setLayer(int layer, SpriteSheet[] tiles, int w, int h, short[][] dest, short[][] cells, short[][] tileIndex, short[] palette)
	{
		// info layout: [0] pixel height, [1] pixel width, [2]/[6] tile height, [3]/[7] tile width,
		// [4]/[5] half sizes, [8] tiles per image row, [9]/[10] scroll factor (1024 = 1.0), [16]
		// row-wrap flag. Example: 20 rows by 30 columns of 16 px tiles gives 320 by 480.
		int H = h >> 1;
		int W = w >> 1;
		int b = h;
		int c = w;
		int d = h;
		int e = w;
		int L = layer;

		// Storage is allocated on the first call and sized for two layers, so layer must be 0 or
		// 1.
		if (layerInfo == null)
		{
			//할당
			layerTiles = new short[2][][];
			layerAnimTiles = new short[2][][];
			layerTileIndex = new short[2][][];
			paletteLookup = new short[2][];
			tileImages = new SpriteSheet[2][];
			layerInfo = new int[2][];
		}

		int[] info = layerInfo[L] = new int[17];
		info[0] = dest.length * b;
		// dest needs at least one row, and every row is taken to be as wide as row 0.
		info[1] = dest[0].length * c;
		info[2] = d;
		info[3] = e;
		info[4] = H;
		info[5] = W;
		info[6] = b;
		info[7] = c;
		info[9] = tileUnit;
		info[9] = tileUnit;
		info[10] = tileUnit;
		info[14] = 1024 * Math.min(info[5], info[4]);
		info[15] = 768 * Math.max(e, b);
		info[16] = 0;
		layerTiles[L] = dest;

		// Only layer 0 sets the map size and view size.
		if (L == 0)
		{
			mapWidth = info[1];
			mapHeight = info[0];
			viewWidth = Math.min(canvasWidth, mapWidth);
			viewHeight = Math.min(canvasHeight, mapHeight);
		}

		tileImages[L] = tiles;
		// Tiles per row are taken from the first image only.
		info[8] = tiles[0].frameWidth() / e;
		layerAnimTiles[L] = cells;

		if (tileIndex != null)
		{
			layerTileIndex[L] = tileIndex;
			paletteLookup[L] = palette;
			info[11] = 100;
			info[12] = info[13] = 100;
		}
	}

	public final void setViewPosition(int x, int y)
	{
		viewX = x;

		if (viewX < 0)
		{
			viewX = 0;
		}
		else if (viewX + viewWidth >= mapWidth)
		{
			viewX = mapWidth - viewWidth;
		}

		viewY = y;

		if (viewY < 0)
		{
			viewY = 0;
		}
		else if (viewY + viewHeight >= mapHeight)
		{
			viewY = mapHeight - viewHeight;
		}
	}

	public final int viewX()
	{
		return viewX;
	}

	public final int viewY()
	{
		return viewY;
	}

	/**
	 * Render the tile map to the screen.
	 * Handles viewport clamping and both layers.
	 * 
	 * @param g Graphics context to draw on.
	 */
	public final void draw(Graphics g)
	{
		canvasWidth = Screen.width;
		canvasHeight = Screen.height;
		viewWidth = Math.min(canvasWidth, mapWidth);
		viewHeight = Math.min(canvasHeight, mapHeight);
		// The view is recomputed each frame, centred on Camera, which overwrites setViewPosition.
		// Example: camera x 100 on a 240 px screen gives -20, clamped to 0.
		viewX = Camera.x - (Screen.width >> 1);
		viewY = Camera.y - (Screen.height >> 1);

		if (viewX < 0)
		{
			viewX = 0;
		}
		else if (viewX + viewWidth >= mapWidth)
		{
			viewX = mapWidth - viewWidth;
		}

		if (viewY < 0)
		{
			viewY = 0;
		}
		else if (viewY + viewHeight >= mapHeight)
		{
			viewY = mapHeight - viewHeight;
		}

		boolean a = clearBackground;
		int w = canvasWidth;
		int h = canvasHeight;
		boolean v = a;
		int b = w;
		int d = h;
		Graphics g1 = g;
		TileMap tileMap = this;

		g1.setClip(0, 0, b, d);

		if (v)
		{
			g1.setColor(0);
			g1.fillRect(0, 0, b, d);
		}

		// Layer 0 is drawn first and layer 1 over it; both must be set before painting.
		for (int L = 0; L < 2; L++)
		{
			int flag = flagFirst;
			int h2 = d;
			int w2 = b;
			int r = 0;
			int L2 = L;
			Graphics g2 = g1;
			TileMap tileMap2 = tileMap;
			int layer = L2;
			int[] info = tileMap2.layerInfo[layer];
			short[][] layer_data = tileMap2.layerTiles[layer];
			short[][] index_val = tileMap2.layerTileIndex[layer];
			short[] palette = tileMap2.paletteLookup[layer];
			int layer_width = layer_data[0].length;
			int layer_height = layer_data.length;

			short layer_index;

			tileMap2.tileHeight = info[2];
			tileMap2.tileWidth = info[3];
			tileMap2.tileStepY = info[6];
			tileMap2.tileStepX = info[7];
			tileMap2.tilesPerRow = info[8];
			tileMap2.tileImageSet = tileMap2.tileImages[layer];
			tileMap2.layerCells = tileMap2.layerAnimTiles[layer];
			int x = Math.max(0, tileMap2.viewX);
			int y = Math.max(0, tileMap2.viewY);
			int[] tmp = tileMap2.scrollState;
			int[] info1 = tileMap2.layerInfo[layer];
			int[] scroll = tmp;
			int viewTop = y;
			int c = 0;
			int yOffset = viewTop;
			int yStart = yOffset;
			// x * 1024 >> 10 equals x, so at the default factor the layer scrolls one to one with
			// the view.
			int e = x * info1[9] >> tileMap.tileShift;
			int f = yStart * info1[10] >> tileMap.tileShift;

			if (info1[16] != 0)
			{
				int adjustX = e % info1[1];
				int adjustY = f % info1[0];
				e = adjustX;
				f = adjustY;
			}

			// Example: e = 37 with 16 px tiles gives a 5 px offset into column 2.
			scroll[c] = e % info1[7];
			scroll[1] = f % info1[6];
			scroll[2] = e / info1[7];
			scroll[3] = f / info1[6];
			int i = 0;
			int xPos = 0;

			// Tile count rounds up. The loops below run one extra pass to cover the partial tile,
			// e.g. 240 / 16 gives 16 columns drawn.
			if (w2 % tileMap2.tileStepX != 0)
			{
				i = 1;
			}

			xPos = w2 / tileMap2.tileStepX;
			int xMax = xPos + i;
			int yExtra = 0;

			if (h2 % tileMap2.tileStepY != 0)
			{
				yExtra = 1;
			}

			int yPos = h2 / tileMap2.tileStepY;
			int yMax = yPos + yExtra;

			if ((flag & flagSecond) != 0)
			{
				tileMap2.lastScroll[0][0] = x;
				tileMap2.lastScroll[1][0] = w2;
				tileMap2.lastScroll[0][1] = y;
				tileMap2.lastScroll[1][1] = h2;
			}

			int yOffset2 = tileMap2.scrollState[3];
			int tileY = 0 - tileMap2.scrollState[1];
			int row = 0;

			while (row++ <= yMax)
			{
				short[] currentRow = layer_data[yOffset2];
				int colIndex = tileMap2.scrollState[2];
				int tileX = 0 - tileMap2.scrollState[0];
				int column = 0;

				while (column++ <= xMax)
				{
					layer_index = currentRow[colIndex];

					// Negative cells are indirect. Their palette slot comes from index entry [4],
					// and a slot outside the palette leaves 0, so nothing is drawn.
					if (layer_index < 0)
					{
						short[] tile_info = index_val[-layer_index];
						layer_index = 0;

						if (tile_info[4] < palette.length)
						{
							layer_index = palette[tile_info[4]];
						}
					}

					if (layer_index > 0)
					{
						int drawFlags = flag;
						int cellY = tileY;
						int cellX = tileX;
						short cell = layer_index;
						Graphics _g = g2;
						TileMap _tileMap = tileMap2;
						short[] tile_data = _tileMap.layerCells[cell];
						short layer_state = tile_data[11];

						if ((drawFlags & flagFirst) != 0)
						{
							int drawX = cellX;
							int j = tile_data[0];
							int drawY = cellY;
							int l = layer_state;
							Graphics ga = _g;
							TileMap me = _tileMap;
							me.drawTile(ga, j, drawX, drawY, l);
						}

						if ((drawFlags & flagSecond) != 0)
						{
							int drawX2 = cellX;
							int tile2 = tile_data[1];
							int drawY2 = cellY;
							int state2 = layer_state;
							Graphics gb = _g;
							TileMap mb = _tileMap;
							mb.drawTile(gb, tile2, drawX2, drawY2, state2);
						}
					}

					// Past the last column drawing wraps to column 0, so the left edge repeats.
					if (++colIndex >= layer_width)
					{
						colIndex = 0;
					}

					tileX += tileMap2.tileStepX;
				}

				yOffset2++;
				tileY += tileMap2.tileStepY;

				// Rows wrap only when info[16] is nonzero; otherwise drawing stops after the last
				// row.
				if (yOffset2 >= layer_height)
				{
					yOffset2 = 0;

					if (info[16] == 0)
					{
						row = yMax + 1;
					}
				}
			}
		}
	}

	/**
	 * Draw a single tile at the given position.
	 * 
	 * @param g Graphics context.
	 * @param tileIndex Tile index in the tile set.
	 * @param x Destination X coordinate.
	 * @param y Destination Y coordinate.
	 * @param attributes Tile attributes/state flags.
	 */
	private void drawTile(Graphics g, int tileIndex, int x, int y, int attributes)
	{
		if (tileIndex != 0)
		{
			int column = tileIndex % tilesPerRow;
			int row = tileIndex / tilesPerRow;

			// A single sheet is clipped to one tile and shifted so the wanted tile lands at x, y.
			// Example: index 10 with 8 per row and 16 px tiles is column 2, row 1, so the sheet is
			// drawn at x - 32, y - 16. With several images, one image is used per tile row, clipped
			// the same way.
			if (tileImageSet.length == 1)
			{
				g.setClip(x, y, tileWidth, tileHeight);
				tileImageSet[0].draw(g, x - column * tileWidth, y - row * tileHeight);
			}
			else
			{
				g.setClip(x, y, tileWidth, tileHeight);
				tileImageSet[row].draw(g, x - column * tileWidth, y);
			}
		}
	}

	/**
	 * Clear all stored layer data to free memory.
	 */
	public final void release()
	{
		// After this, paint fails until setLayer runs again; setLayer then reallocates because
		// layerInfo is null.
		layerInfo = null;
		layerTiles = null;
		layerAnimTiles = null;
		layerTileIndex = null;
		layerInfo = null;
		paletteLookup = null;
		tileImages = null;
	}
}
