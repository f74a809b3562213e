import java.io.File;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: runs a MIDlet inside MicroEmulator without a window (memory RMS, the shipped
 * JAD's properties, a 240x320 device) and sends key and pointer events to what it shows.
 * Surefire forks a new JVM for each test class, so each class starts from fresh statics.
 */
public final class Harness {
   public static final String JAD = new File("src/main/resources/game.jad").getAbsolutePath();

   /** Starts the MIDlet class inside the emulator, as org.microemu.app.Headless does. */
   public static void start(String midletClass) {
      start(midletClass, JAD);
   }

   /** Starts the MIDlet class with another descriptor (a path, e.g. under src/test/resources). */
   public static void start(String midletClass, String jadPath) {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--propertiesjad", new File(jadPath).getAbsolutePath(), "--appclassloader", "system",
            "--resizableDevice", "240", "320", midletClass});
      waitFor(new Condition() {
         public boolean holds() {
            return MIDletBridge.getCurrentMIDlet() != null && current() != null;
         }
      }, 10000);
   }

   /** MicroEmulator's key codes for the default device. */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
         RIGHT_SOFT = -7, BACK = -8;

   /** Starts the game inside the emulator. */
   public static void startGame() {
      start("GameMIDletBUILDLOT");
   }

   /** From a fresh start: answers the sound prompt with its first item (No) and waits for the
    * main menu over the town. */
   public static void toMainMenu() {
      startGame();
      waitFor(new Condition() {
         public boolean holds() {
            return GameEngine.state == 25;
         }
      }, 15000);
      key(FIRE);
      waitFor(new Condition() {
         public boolean holds() {
            return GameEngine.state == 100 && GameController.screenId == 512 && SpinnerMenu.open;
         }
      }, 30000);
   }

   public static MIDlet midlet() {
      return MIDletBridge.getCurrentMIDlet();
   }

   public static MIDletAccess access() {
      return MIDletBridge.getMIDletAccess(midlet());
   }

   public static DisplayAccess display() {
      return access().getDisplayAccess();
   }

   public static Displayable current() {
      MIDletAccess a = MIDletBridge.getMIDletAccess();
      return a == null || a.getDisplayAccess() == null ? null : a.getDisplayAccess().getCurrent();
   }

   /** A key press and release, with a frame's pause between them (the release goes to the same
    * display even if the press ended the MIDlet). */
   public static void key(int code) {
      DisplayAccess d = display();
      d.keyPressed(code);
      sleep(120);
      d.keyReleased(code);
      sleep(120);
   }

   /** Turns the spinning menu (main, pause, options or a Yes/No page) down to the item with this
    * text id and picks it with FIRE. */
   public static void choose(final int item) {
      waitFor(new Condition() {
         public boolean holds() {
            return SpinnerMenu.open && !SpinnerMenu.scrolling;
         }
      }, 10000);
      for (int i = 0; i < 10 && SpinnerMenu.selectedId() != item; i++) {
         key(DOWN);
         waitFor(new Condition() {
            public boolean holds() {
               return !SpinnerMenu.scrolling;
            }
         }, 5000);
      }
      if (SpinnerMenu.selectedId() != item)
         throw new AssertionError("menu item " + item + " not found");
      key(FIRE);
   }

   /** A tap at a screen position. */
   public static void tap(int x, int y) {
      DisplayAccess d = display();
      d.pointerPressed(x, y);
      sleep(120);
      d.pointerReleased(x, y);
      sleep(120);
   }

   public interface Condition {
      boolean holds() throws Exception;
   }

   /** Lets the game loop run until the condition holds; fails after the time limit. */
   public static void waitFor(Condition c, long millis) {
      long end = System.currentTimeMillis() + millis;
      while (true) {
         try {
            if (c.holds())
               return;
         } catch (Exception e) {
            // not yet
         }
         if (System.currentTimeMillis() > end)
            throw new AssertionError("condition not reached in " + millis + " ms");
         sleep(50);
      }
   }

   public static void waitScreen(final int screen, long millis) {
      waitFor(new Condition() {
         public boolean holds() {
            return GameController.screenId == screen;
         }
      }, millis);
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }
}
