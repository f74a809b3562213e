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
	private static int scaleShift = 10;
	private static int scaleUnit = 1 << scaleShift;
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
		int halfHeight = h >> 1;
		int halfWidth = w >> 1;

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

		int[] info = layerInfo[layer] = new int[17];
		info[0] = dest.length * h;
		// dest needs at least one row, and every row is taken to be as wide as row 0.
		info[1] = dest[0].length * w;
		info[2] = h;
		info[3] = w;
		info[4] = halfHeight;
		info[5] = halfWidth;
		info[6] = h;
		info[7] = w;
		info[9] = scaleUnit;
		info[9] = scaleUnit;
		info[10] = scaleUnit;
		info[14] = 1024 * Math.min(info[5], info[4]);
		info[15] = 768 * Math.max(w, h);
		info[16] = 0;
		layerTiles[layer] = dest;

		// Only layer 0 sets the map size and view size.
		if (layer == 0)
		{
			mapWidth = info[1];
			mapHeight = info[0];
			viewWidth = Math.min(canvasWidth, mapWidth);
			viewHeight = Math.min(canvasHeight, mapHeight);
		}

		tileImages[layer] = tiles;
		// Tiles per row are taken from the first image only.
		info[8] = tiles[0].frameWidth() / w;
		layerAnimTiles[layer] = cells;

		if (tileIndex != null)
		{
			layerTileIndex[layer] = tileIndex;
			paletteLookup[layer] = palette;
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

		g.setClip(0, 0, canvasWidth, canvasHeight);

		if (clearBackground)
		{
			g.setColor(0);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
		}

		// Layer 0 is drawn first and layer 1 over it; both must be set before painting.
		for (int layer = 0; layer < 2; layer++)
		{
			int flag = flagFirst;
			int[] info = layerInfo[layer];
			short[][] grid = layerTiles[layer];
			short[][] indices = layerTileIndex[layer];
			short[] palette = paletteLookup[layer];
			int columns = grid[0].length;
			int rows = grid.length;

			short tile;

			tileHeight = info[2];
			tileWidth = info[3];
			tileStepY = info[6];
			tileStepX = info[7];
			tilesPerRow = info[8];
			tileImageSet = tileImages[layer];
			layerCells = layerAnimTiles[layer];
			int x = Math.max(0, viewX);
			int y = Math.max(0, viewY);
			// x * 1024 >> 10 equals x, so at the default factor the layer scrolls one to one with
			// the view.
			int scrollX = x * info[9] >> scaleShift;
			int scrollY = y * info[10] >> scaleShift;

			if (info[16] != 0)
			{
				scrollX %= info[1];
				scrollY %= info[0];
			}

			// Example: scrollX = 37 with 16 px tiles gives a 5 px offset into column 2.
			scrollState[0] = scrollX % info[7];
			scrollState[1] = scrollY % info[6];
			scrollState[2] = scrollX / info[7];
			scrollState[3] = scrollY / info[6];
			int xExtra = 0;
			int xCount = 0;

			// Tile count rounds up. The loops below run one extra pass to cover the partial tile,
			// e.g. 240 / 16 gives 16 columns drawn.
			if (canvasWidth % tileStepX != 0)
			{
				xExtra = 1;
			}

			xCount = canvasWidth / tileStepX;
			int xMax = xCount + xExtra;
			int yExtra = 0;

			if (canvasHeight % tileStepY != 0)
			{
				yExtra = 1;
			}

			int yCount = canvasHeight / tileStepY;
			int yMax = yCount + yExtra;

			if ((flag & flagSecond) != 0)
			{
				lastScroll[0][0] = x;
				lastScroll[1][0] = canvasWidth;
				lastScroll[0][1] = y;
				lastScroll[1][1] = canvasHeight;
			}

			int gridRow = scrollState[3];
			int tileY = 0 - scrollState[1];
			int row = 0;

			while (row++ <= yMax)
			{
				short[] currentRow = grid[gridRow];
				int colIndex = scrollState[2];
				int tileX = 0 - scrollState[0];
				int column = 0;

				while (column++ <= xMax)
				{
					tile = currentRow[colIndex];

					// Negative cells are indirect. Their palette slot comes from index entry [4],
					// and a slot outside the palette leaves 0, so nothing is drawn.
					if (tile < 0)
					{
						short[] indexEntry = indices[-tile];
						tile = 0;

						if (indexEntry[4] < palette.length)
						{
							tile = palette[indexEntry[4]];
						}
					}

					if (tile > 0)
					{
						short[] cell = layerCells[tile];
						short cellFlags = cell[11];

						if ((flag & flagFirst) != 0)
						{
							drawTile(g, cell[0], tileX, tileY, cellFlags);
						}

						if ((flag & flagSecond) != 0)
						{
							drawTile(g, cell[1], tileX, tileY, cellFlags);
						}
					}

					// Past the last column drawing wraps to column 0, so the left edge repeats.
					if (++colIndex >= columns)
					{
						colIndex = 0;
					}

					tileX += tileStepX;
				}

				gridRow++;
				tileY += tileStepY;

				// Rows wrap only when info[16] is nonzero; otherwise drawing stops after the last
				// row.
				if (gridRow >= rows)
				{
					gridRow = 0;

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
		// After this, draw fails until setLayer runs again; setLayer then reallocates because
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
