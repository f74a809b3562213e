/**
 * Keeps a view rectangle inside a map and maps points onto a tile grid. setPosition clamps each
 * axis between 0 and the map size minus the view size, so with mapWidth 500 and viewWidth 200 a
 * request for x 350 becomes 300. computeTile multiplies a point by tileInfo[9] and [10], shifts
 * right by 10, and wraps the result when tileInfo[16] is nonzero. It then stores the remainder and
 * the quotient by the cell size in tileInfo[7] and [6]: x 100 at scale 1024 with cell 16 gives
 * offset 4 in cell 6.
 */
public class Viewport {

	public int originX;
	protected int originY;
	public int width;
	public int height;
	public int viewX = 0;
	public int viewY = 0;
	protected int viewWidth;
	protected int viewHeight;
	protected int[][] tiles = null;
	protected int mapHeight = 0;
	protected int mapWidth = 0;

	protected int tileWidth;
	protected int tileHeight;
	protected int[] scratch = new int[4];

	private static int scaleShift = 10;
	public static int scaleUnit = 1 << scaleShift;

	public Viewport() {
	}

	public Viewport(int x, int y, int w, int h) {
		this.originX = x;
		this.originY = y;
		this.width = w;
		this.height = h;
	}

	public final void setPosition(int x, int y) {
		this.viewX = x;

		if(this.viewX < 0) {
			this.viewX = 0;
		} else if(this.viewX + this.viewWidth >= this.mapWidth) {
			this.viewX = this.mapWidth - this.viewWidth;
		}
		
		this.viewY = y;
		if(this.viewY < 0) {
			this.viewY = 0;
		} else if(this.viewY + this.viewHeight >= this.mapHeight) {
			this.viewY = this.mapHeight - this.viewHeight;
		}
	}

	public final int getViewX() {
		return this.viewX;
	}

	public final int getViewY() {
		return this.viewY;
	}

    protected static void computeTile(int x, int y, int[] result, int[] tileInfo) {
        int tileX = x * tileInfo[9] >> scaleShift;
        int tileY = y * tileInfo[10] >> scaleShift;

        if(tileInfo[16] != 0) {
            tileX %= tileInfo[1];
            tileY %= tileInfo[0];
        }

        result[0] = tileX % tileInfo[7];
        result[1] = tileY % tileInfo[6];
        result[2] = tileX / tileInfo[7];
        result[3] = tileY / tileInfo[6];
    }
}
