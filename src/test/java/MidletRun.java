import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the game from a given descriptor in MicroEmulator's own MIDlet class loader (as the
 * emulator loads a MIDlet suite), so one test JVM can start it several times, each time with
 * fresh statics; restart keeps the record store of the run before. The game's statics are
 * read and set by name. platformRequest calls are caught from the emulator's log message.
 */
public final class MidletRun {
   static final String CLASSES = GameMIDletBUILDLOT.class.getProtectionDomain().getCodeSource().getLocation().getPath();
   public static volatile String requested;

   static {
      Message.addListener(new MessageListener() {
         public void showMessage(int level, String title, String text, Throwable t) {
            String head = "MIDlet requests that the device handle the following URL: ";
            if (text != null && text.startsWith(head))
               requested = text.substring(head.length());
         }
      });
   }

   static String[] args(String jad) {
      return new String[] {"--propertiesjad", new File(jad).getAbsolutePath(), "--appclasspath", CLASSES,
            "--resizableDevice", "240", "320", "GameMIDletBUILDLOT"};
   }

   /** A new emulator (empty memory record store) running the game from this descriptor. */
   public static void start(String jad) {
      end();
      System.setProperty("java.awt.headless", "true");
      Headless.main(args(jad));
      started();
   }

   /** Starts the game again in the same emulator, keeping its record store. */
   public static void restart(String jad) {
      end();
      Common common = (Common) MIDletBridge.getMicroEmulator();
      common.initParams(new ArrayList(Arrays.asList(args(jad))), new DeviceEntry("Default device", null,
            "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
      common.initMIDlet(true);
      started();
   }

   static void started() {
      requested = null;
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return game() && Harness.current() != null;
         }
      }, 10000);
   }

   static boolean game() {
      return MIDletBridge.getCurrentMIDlet() != null
            && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDletBUILDLOT");
   }

   /** Pauses a game still running, as the host does, so its loop stops. */
   static void end() {
      if (MIDletBridge.getMicroEmulator() != null && game())
         Harness.access().pauseApp();
   }

   /** True once the game has called notifyDestroyed (the emulator shows its launcher). */
   public static boolean ended() {
      return !game();
   }

   /** From a fresh start: answers the sound prompt with No and waits for the main menu. */
   public static void toMainMenu(String jad) {
      start(jad);
      mainMenu();
   }

   static void mainMenu() {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return i("GameEngine", "state") == 25;
         }
      }, 15000);
      Harness.key(Harness.FIRE);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return i("GameEngine", "state") == 100 && i("GameController", "screenId") == 512
                  && (Boolean) get("SpinnerMenu", "open");
         }
      }, 30000);
   }

   static Class cls(String name) throws Exception {
      return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
   }

   static Field field(String c, String f) throws Exception {
      Field x = cls(c).getDeclaredField(f);
      x.setAccessible(true);
      return x;
   }

   public static Object get(String c, String f) throws Exception {
      return field(c, f).get(null);
   }

   public static int i(String c, String f) throws Exception {
      return ((Number) get(c, f)).intValue();
   }

   public static void set(String c, String f, Object v) throws Exception {
      field(c, f).set(null, v);
   }

   /** Calls a static method of the game with int and byte[] arguments. */
   public static Object call(String c, String m, Object... a) throws Exception {
      for (Method x : cls(c).getDeclaredMethods())
         if (x.getName().equals(m) && x.getParameterTypes().length == a.length) {
            x.setAccessible(true);
            return x.invoke(null, a);
         }
      throw new NoSuchMethodException(c + "." + m);
   }

   /** Moves the main-menu cursor onto the item with this string id and presses fire. */
   public static void pick(int itemId) throws Exception {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return i("GameEngine", "state") == 100 && (Boolean) get("SpinnerMenu", "open");
         }
      }, 15000);
      Harness.sleep(300);
      for (int n = 0; n < 12 && (Integer) call("SpinnerMenu", "selectedId") != itemId; n++) {
         Harness.key(Harness.DOWN);
         Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
               return !(Boolean) get("SpinnerMenu", "scrolling");
            }
         }, 3000);
      }
      if ((Integer) call("SpinnerMenu", "selectedId") != itemId)
         throw new AssertionError("menu item " + itemId + " not found");
      Harness.key(Harness.FIRE);
   }

   /** Answers a Yes/No prompt (state 25): No is the first item, Yes the second. */
   public static void answer(boolean yes) {
      if (yes)
         Harness.key(Harness.DOWN);
      Harness.key(Harness.FIRE);
   }

   public static void waitState(final int state) {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return i("GameEngine", "state") == state;
         }
      }, 15000);
   }

   public static void waitScreen(final int screen) {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return i("GameController", "screenId") == screen;
         }
      }, 20000);
   }
}
