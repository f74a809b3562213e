/*
 * Wraps one LCDUI image and packs its size and flag bits into a single int. The image comes from
 * encoded bytes via load, or is copied as a strip out of another sheet. Drawing uses the whole
 * image, a transformed whole-frame region, or a horizontal cell of it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    public Image image;
    // Bits 0-11 width, 12-23 height, 24-31 flags
    int packedSize;

    public final int frameWidth() {
        return packedSize & 0xFFF;
    }

    public final int frameHeight() {
        return (packedSize & 0xFFF000) >>> 12;
    }

    /**
     * Width and height must each fit in 12 bits (0-4095) to read back unchanged.
     */
    private void setSize(int width, int height) {
        packedSize = width | (height << 12);
    }

    private void setFlag(int bit) {
        // Flag bit n is stored at bit n + 24, so hasFlags becomes true after any call, including
        // setFlag(0).
        packedSize |= 1 << bit + 24;
    }

    public final boolean hasFlags() {
        return (packedSize & 0xFF000000) != 0;
    }

    protected SpriteSheet() {
    }

    protected SpriteSheet(byte[] sheetData) {
        load(sheetData, 0);
    }

    protected SpriteSheet(SpriteSheet source, int srcX, int reserved, int width, int height) {
        setSize(width, height);
        setFlag(0);
        int[] pixels = new int[width * height];
        // Copies a width by height block from the source at (srcX, 0) into an image with alpha.
        // The scan length is the new width, so the rows land packed.
        source.image.getRGB(pixels, 0, frameWidth(), srcX, 0, width, height);
        image = Image.createRGBImage(pixels, width, height, true);
    }

    public final void load(byte[] imageData, int flag) {
        // Bytes are decoded only while no image exists. Later calls only add flag bits.
        if (image == null) {
            image = Image.createImage(imageData, 0, imageData.length);
            setSize(image.getWidth(), image.getHeight());
        }
        setFlag(flag);
    }

    public final void draw(Graphics graphics, int x, int y) {
        drawFrame(graphics, x, y, 0);
    }

    public final void drawFrame(Graphics graphics, int x, int y, int frame) {
        if (frame != 0) {
            // A nonzero frame is used as the drawRegion transform, and anchor 20 is TOP | LEFT.
            graphics.drawRegion(image, 0, 0, frameWidth(), frameHeight(), frame, x, y, 20);
        } else {
            graphics.drawImage(image, x, y, 20);
        }
    }

    /**
     * srcX is a source x offset in pixels, not a count of cells.
     */
    public final void drawCell(Graphics graphics, int srcX, int cellWidth, int cellHeight, int x, int y) {
        graphics.drawRegion(image, srcX, 0, cellWidth, cellHeight, 0, x, y, 20);
    }
}
