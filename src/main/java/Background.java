import java.util.Stack;

import javax.microedition.lcdui.Graphics;

/**
 * Holds static screen helpers: filling the whole screen with black, and a shared stack that saves
 * and restores Graphics clip rectangles.
 */
public final class Background {
   private static Stack clipStack = new Stack();

   public static void draw(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Screen.width, Screen.height);
   }

   /**
    * Each push needs exactly one matching popClip; popping an empty Stack throws
    * EmptyStackException.
    */
   public static void pushClip(Graphics g) {
      clipStack.push(new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
   }

   public static void popClip(Graphics g) {
      int[] clip;
      g.setClip((clip = (int[])clipStack.pop())[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Leaves the saved clip stack unchanged.
    */
   public static void resetClip(Graphics g) {
      g.setClip(0, 0, Screen.width, Screen.height);
   }
}
