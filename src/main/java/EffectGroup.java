import javax.microedition.lcdui.Graphics;

/**
 * Plays one sequence of an AnimationPages animation page. A page holds frames (section A: parts,
 * each a tile id and an x<<16|y offset) and sequences (section C: steps, each a frame index and a
 * duration in ms). A sequence either loops or plays once; played once, it then holds its last
 * frame and reports finished. The saved form is byte sequence, byte page, byte variant, int time.
 */
public final class EffectGroup {
    /** Left, top, right, bottom, width and height of the last computeBounds call. */
    static int[] bounds = new int[6];
    /** Current sequence. */
    byte mode;
    byte animation;
    byte animationVariant;
    private int time;
    private boolean loop;
    private int x;
    private int y;

    /** Binds to a page and plays its sequence 0 once from the start. */
    final void load(int page, int variant) {
        animation = (byte) page;
        animationVariant = (byte) variant;
        configure(0, false, 0);
    }

    final void configure(int sequence, boolean loop, int time) {
        mode = (byte) sequence;
        this.loop = loop;
        this.time = time;
    }

    /** Plays a sequence from its start, over and over. */
    final void setMode(int sequence) {
        configure(sequence, true, 0);
    }

    final void setLayer(int sequence) {
        setMode(sequence);
    }

    /** Plays a sequence once from its start. */
    final void setFrame(int sequence) {
        configure(sequence, false, 0);
    }

    /** Puts the sequence at its end: it reports finished until a sequence is chosen again. */
    final void restart() {
        loop = false;
        time = duration();
    }

    final int getTime() {
        return time;
    }

    final void setTime(int time) {
        this.time = time;
    }

    final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    final void update(int ms) {
        int total = duration();
        time += ms;
        if (time >= total) {
            time = loop && total > 0 ? time % total : total;
        }
    }

    final boolean isFinished() {
        return !loop && time >= duration();
    }

    // Step durations of the current sequence, or null while its page is not loaded.
    private int[] steps() {
        int[][] sequences = AnimationPages.weightsC[animation];
        if (sequences == null || mode >= sequences.length) {
            return null;
        }
        return sequences[mode];
    }

    private int duration() {
        int total = 0;
        int[] steps = steps();
        for (int k = 0; steps != null && k < steps.length; k++) {
            total += steps[k];
        }
        return total;
    }

    // Frame shown at the current time; after the end, the last step's frame. -1 if there is none.
    private int frame() {
        int[] steps = steps();
        if (steps == null || steps.length == 0) {
            return -1;
        }
        int k = 0;
        for (int t = time; k < steps.length - 1 && t >= steps[k]; k++) {
            t -= steps[k];
        }
        return AnimationPages.shapeC[animation][mode][k];
    }

    /**
     * Draws the current frame with its parts offset from the position: tiles top-left with their
     * transform bits, ids 99 and 100 as rectangles in the colour of their header entry.
     */
    final void draw(Graphics g) {
        int f = frame();
        if (f < 0) {
            return;
        }
        short[] parts = AnimationPages.shapeA[animation][f];
        int[] offsets = AnimationPages.weightsA[animation][f];
        for (int k = 0; k < parts.length; k++) {
            int id = parts[k];
            int px = x + (offsets[k] >> 16);
            int py = y + (short) offsets[k];
            if (AnimationPages.isTileIndex(id)) {
                SpriteSheet tile = AnimationPages.getEntry(id, false);
                if (tile != null) {
                    tile.drawFrame(g, px, py, AnimationPages.getTileBits(id));
                }
            } else {
                int size = AnimationPages.getPosition(id);
                g.setColor(AnimationPages.anchors[id - 99]);
                g.fillRect(px, py, size >> 16, size & 0xFFFF);
            }
        }
    }

    /** Stores the box around the current frame's parts, relative to the position, in bounds. */
    final void computeBounds() {
        int f = frame();
        int count = f < 0 ? 0 : AnimationPages.shapeA[animation][f].length;
        for (int i = 0; i < 6; i++) {
            bounds[i] = 0;
        }
        for (int k = 0; k < count; k++) {
            int id = AnimationPages.shapeA[animation][f][k];
            int offset = AnimationPages.weightsA[animation][f][k];
            int size = id < 99 && AnimationPages.getEntry(id, false) == null ? 0 : AnimationPages.getPosition(id);
            int left = offset >> 16;
            int top = (short) offset;
            int right = left + (size >> 16);
            int bottom = top + (size & 0xFFFF);
            if (k == 0 || left < bounds[0]) bounds[0] = left;
            if (k == 0 || top < bounds[1]) bounds[1] = top;
            if (k == 0 || right > bounds[2]) bounds[2] = right;
            if (k == 0 || bottom > bounds[3]) bounds[3] = bottom;
        }
        bounds[4] = bounds[2] - bounds[0];
        bounds[5] = bounds[3] - bounds[1];
    }
}
