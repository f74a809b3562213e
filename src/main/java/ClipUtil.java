/*
 * Fills the screen black and keeps saved clip rectangles on one static stack, so drawing code can
 * narrow the clip and restore it; each restoreClip needs an earlier saveClip and undoes the most
 * recent one.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class ClipUtil {
    /**
     * Entries are int arrays of x, y, width and height, shared by every Graphics passed in.
     */
    private static Stack clipStack = new Stack();

    public static void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
    }

    public static void saveClip(Graphics graphics) {
        clipStack.push(new int[]{graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()});
    }

    public static void restoreClip(Graphics graphics) {
        // Stack.pop throws EmptyStackException when no saved clip remains.
        int[] clip = (int[]) clipStack.pop();
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
    }
}
