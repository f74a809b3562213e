/*
 * Runs a full save-and-resume cycle through MidletRun: it reaches a level, sets its resources by
 * reflection, saves from the pause menu, restarts, and compares a text snapshot of the town from
 * before and after. The helpers field, get and set reach private fields of whatever instances
 * MidletRun hands back, and town builds the snapshot from them. The order matters: the snapshot
 * and timeLeft are taken only after the save title appears.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * A level saved from the pause menu continues after the MIDlet is started again. The game
 * runs in MicroEmulator's own class loader (MidletRun), so the restart begins from fresh statics
 * and keeps only the record store.
 */
public class ResumeAfterRestartTest {
   @Test
   public void aSavedLevelContinuesWhenPickedAgainAfterARestart() throws Exception {
      MidletRun.toMainMenu(Harness.JAD);
      // Story progress 4 makes Play open level 4, which the level assertion after the intro
      // confirms.
      MidletRun.set("GameSave", "storyProgress", Byte.valueOf((byte) 4));
      MidletRun.pick(570360417); // Play
      MidletRun.waitScreen(768);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return (Boolean) MidletRun.get("MainMenu", "loaded");
         }
      }, 10000);
      Harness.key(Harness.FIRE);
      MidletRun.waitScreen(1280);
      Harness.waitFor(new Harness.Condition() { // the intro texts hold the town until read
         public boolean holds() throws Exception {
            // Each poll either finds the scroll pane hidden and the message queue empty, or
            // presses FIRE to dismiss the next text and polls again.
            if (!(Boolean) get(MidletRun.get("GameController", "scrollPane"), "visible")
                  && ((java.util.Vector) get(MidletRun.get("GameController", "messageQueue"), "items")).isEmpty())
               return true;
            Harness.key(Harness.FIRE);
            return false;
         }
      }, 10000);
      // The gold, food and materials values set below are unusual, so a restore that fell back to
      // defaults would change the snapshot.
      Object s = MidletRun.get("GameController", "gameState");
      assertEquals(4, get(s, "level"));
      set(s, "gold", 123456);
      set(s, "food", 7);
      set(s, "materials", 89);
      Harness.sleep(1500); // the town runs on

      Harness.key(Harness.RIGHT_SOFT);
      MidletRun.waitScreen(1536);
      // Moves down the pause menu until Save game is selected, stopping after ten presses; if the
      // entry is never reached, the title wait below times out instead of the loop hanging.
      for (int n = 0; n < 10 && (Integer) MidletRun.call("SpinnerMenu", "selectedId") != 570360128; n++) {
         Harness.key(Harness.DOWN);
         Harness.sleep(400);
      }
      Harness.key(Harness.FIRE); // Save game
      final String saved = (String) MidletRun.call("ResourceArchive", "getString", 570360134);
      // Saving is taken as finished once the side panel's title equals the saved-game text.
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return saved.equals(get(MidletRun.get("GameController", "sideScrollPane"), "title"));
         }
      }, 3000);
      String before = town(s); // paused, the town is frozen: this is what was saved
      int timeLeft = (Integer) get(s, "timeLeft");

      // Every object after this comes from the new class loader, so gameState is fetched again
      // below rather than reusing the old s.
      MidletRun.restart(Harness.JAD);
      MidletRun.mainMenu();
      assertEquals(Boolean.TRUE, MidletRun.get("GameSave", "hasStorySave"));
      MidletRun.pick(570360417); // Play
      MidletRun.waitScreen(768);
      assertEquals(4, MidletRun.call("MathUtil", "levelIndex", MidletRun.get("MainMenu", "selectedLevel"),
            MidletRun.get("MainMenu", "selectedStage")));
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return (Boolean) MidletRun.get("MainMenu", "loaded");
         }
      }, 10000);
      Harness.key(Harness.FIRE);
      MidletRun.waitScreen(1280);
      // Both the snapshot and the time reading are taken while holding the midlet's monitor, so
      // game code that locks the same object cannot advance between them.
      synchronized (MidletRun.get("Screen", "midlet")) {
         s = MidletRun.get("GameController", "gameState");
         assertEquals(before, town(s));
         int left = (Integer) get(s, "timeLeft");
         // Time may have run on since loading but never beyond the saved value: a saved 50000
         // accepts 49001 through 50000.
         assertTrue(left <= timeLeft && left > timeLeft - 1000);
      }
   }

   /** Money, workers, materials and every unit with its state and animation. */
   static String town(Object s) throws Exception {
      // Plain text lets a failed assertEquals print both towns in full.
      StringBuffer b = new StringBuffer();
      String[] names = {"level", "gold", "food", "foodCapacity", "materials", "timeLimit", "unitCount"};
      for (int i = 0; i < names.length; i++)
         b.append(names[i]).append('=').append(get(s, names[i])).append(' ');
      Object[] actors = (Object[]) get(s, "actors");
      for (int k = 0; k < actors.length; k++) {
         b.append("\nunit");
         String[] unit = {"type", "x", "y", "job", "jobType", "state", "progress", "progressMax", "value"};
         for (int i = 0; i < unit.length; i++)
            b.append(' ').append(unit[i]).append('=').append(get(actors[k], unit[i]));
         // Each unit's body animation adds its mode and animation to the line.
         Object anim = get(actors[k], "bodyAnim");
         b.append(" anim=").append(get(anim, "mode")).append('/').append(get(anim, "animation"));
      }
      return b.toString();
   }

   static Object get(Object o, String name) throws Exception {
      return field(o, name).get(o);
   }

   static void set(Object o, String name, int v) throws Exception {
      field(o, name).setInt(o, v);
   }

   /**
    * getDeclaredField searches only the runtime class, not its superclasses, so every name used
    * here must be declared on that class itself.
    */
   static Field field(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f;
   }
}
