/*
 * Checks the pause menu of a running story level and the save record, driving the game through
 * Harness keys and reading its statics directly or by reflection. All tests share one game.
 * enterStory reaches the requested story level from whatever screen is showing, and reuses a level
 * that is already running on that number. pause opens the pause menu on screen 1536. The two
 * record tests give every saved field its own value, save, wipe the fields, load again and compare
 * text snapshots. Each of them takes a copy of the records first and restores it afterwards, so
 * later tests see the earlier save.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/**
 * Pause menu and save (resuming after a restart is ResumeAfterRestartTest).
 * Each test enters the level it needs from whatever screen the previous one left.
 */
public class PauseSaveTest {
   /**
    * Resource string ids of the pause-menu items and of the Yes and No answers, matched by
    * Harness.choose against the item under the cursor.
    */
   static final int RESUME = 570360118, SAVE = 570360128, RESTART = 570360245, OBJECTIVES = 570360411,
         OPTIONS = 570360419, HELP = 570360421, MAIN_MENU = 570360121, YES = 570360126, NO = 570360127;

   @BeforeClass
   public static void startGame() {
      Harness.toMainMenu();
   }

   @Test
   public void pausesByKeyAndByTheHostOverTheFrozenTownAndResumes() {
      enterStory(3);
      // The right soft key pauses the level.
      Harness.key(Harness.RIGHT_SOFT);
      assertPausedAndFrozen();
      Harness.choose(RESUME);
      Harness.waitScreen(1280, 20000);

      // hideNotify and showNotify are the calls MIDP makes when the canvas is hidden and shown
      // again. After them the game must show the pause menu and keep the town frozen.
      GameCanvas canvas = (GameCanvas) Harness.current();
      canvas.hideNotify();
      canvas.showNotify();
      assertPausedAndFrozen();
      Harness.key(Harness.BACK);
      Harness.waitScreen(1280, 20000);

      // pauseApp, as the host sends it, must switch to the pause screen, and startApp must leave
      // the game paused rather than resume the level.
      Harness.access().pauseApp();
      Harness.waitScreen(1536, 20000);
      try {
         Harness.access().startApp();
      } catch (Exception e) {
         throw new AssertionError(e);
      }
      assertPausedAndFrozen();
      Harness.key(Harness.BACK);
      Harness.waitScreen(1280, 20000);
      // After resuming, the level's countdown must move again within 3 seconds, which shows that
      // the freeze has ended.
      final int left = GameController.gameState.timeLeft;
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameController.gameState.timeLeft < left;
         }
      }, 3000);
   }

   @Test
   public void saveIsRefusedAfterTheEndAndOnTheFirstStoryLevelsAndAFailureIsShown() throws Exception {
      enterStory(3);
      pause();
      // The emulator's record store manager is swapped for one whose stores fail to open, so Save
      // shows the failure text. The finally block puts the real manager back for the later tests.
      RecordStoreManager store = MIDletBridge.getMicroEmulator().getRecordStoreManager();
      ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(failing(store));
      try {
         Harness.choose(SAVE);
         waitShown(570360136);
      } finally {
         ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(store);
      }
      // The first back closes the failure text and the second leaves the pause menu for the level.
      Harness.key(Harness.BACK);
      Harness.key(Harness.BACK);
      Harness.waitScreen(1280, 20000);

      GameController.gameState.timeLeft = 100; // the level is lost when its time runs out
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            // subState 3 is reached once the time has run out. A save from the pause menu is then
            // refused with a different text.
            return ((Byte) get("subState")).byteValue() == 3;
         }
      }, 5000);
      Harness.key(Harness.RIGHT_SOFT);
      Harness.waitScreen(1536, 20000);
      Harness.choose(SAVE);
      waitShown(570360129);

      // On story level 0, Save is refused with its own text and hasStorySave stays false.
      enterStory(0);
      GameSave.hasStorySave = false;
      pause();
      Harness.choose(SAVE);
      waitShown(570360130);
      assertFalse(GameSave.hasStorySave);
   }

   @Test
   public void restartAsksThenReloadsTheLevelAndSavesIt() throws Exception {
      enterStory(3);
      // The sleep lets the elapsed count grow, so a count under 1000 after the restart shows that
      // the level was loaded anew.
      Harness.sleep(1200);
      // An unusual gold value marks the running level. It survives No and is gone after Yes.
      GameController.gameState.gold = 987654;
      pause();
      Harness.choose(RESTART);
      // Restart opens its own confirmation page. No returns to the pause page and leaves the level
      // untouched.
      assertEquals(524288, SpinnerMenu.page);
      Harness.choose(NO);
      assertEquals(327680, SpinnerMenu.page);
      assertEquals(987654, GameController.gameState.gold);
      // The save flag and store 1 are wiped, so the flag and the record checked at the end can
      // only come from the restart's own save.
      RecordStorage.delete(1);
      GameSave.hasStorySave = false;
      Harness.choose(RESTART);
      Harness.choose(YES);
      Harness.waitScreen(1280, 20000);
      assertTrue(GameController.gameState.gold != 987654);
      assertTrue(GameController.gameState.elapsed < 1000);
      assertEquals(3, GameController.gameState.level);
      assertTrue(GameSave.hasStorySave);
      assertNotNull(RecordStorage.read(1, 2));
   }

   @Test
   public void objectivesOptionsAndHelpOpenFromThePauseMenu() throws Exception {
      enterStory(3);
      pause();
      Harness.choose(OBJECTIVES);
      // The objectives report is built in GameController's private textBuffer and shown as the
      // pane's title.
      waitShown(get("textBuffer").toString()); // the report of the level's goals
      assertTrue(get("textBuffer").toString().length() > 0);
      Harness.key(Harness.BACK);
      // Back from a text closes only the pane. The pause menu is open again and the screen is
      // still the pause screen.
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return SpinnerMenu.open && !pane().visible;
         }
      }, 3000);
      assertEquals(1536, GameController.screenId);

      Harness.choose(HELP);
      waitShown(570360111);
      Harness.key(Harness.BACK);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return SpinnerMenu.open && !pane().visible;
         }
      }, 3000);

      Harness.choose(OPTIONS);
      // Options opens its own page. The vibration item shows the current state, so the item to
      // choose is picked from SoundManager.vibrationOn.
      assertEquals(393216, SpinnerMenu.page);
      boolean vibration = SoundManager.vibrationOn;
      Harness.choose(vibration ? 570360101 : 570360102);
      assertEquals(!vibration, SoundManager.vibrationOn);
      // Back from Options returns to the pause page without leaving the pause screen.
      Harness.key(Harness.BACK);
      assertEquals(327680, SpinnerMenu.page);
      assertEquals(1536, GameController.screenId);
   }

   @Test
   public void mainMenuAsksThenUnloadsTheLevel() {
      enterStory(3);
      pause();
      // Main menu first asks on its own page, and No returns to the pause page.
      Harness.choose(MAIN_MENU);
      assertEquals(458752, SpinnerMenu.page);
      Harness.choose(NO);
      assertEquals(327680, SpinnerMenu.page);
      assertEquals(1536, GameController.screenId);
      Harness.choose(MAIN_MENU);
      // Yes unloads the level: the level number drops to 0 and campaign mode is cleared.
      Harness.choose(YES);
      waitMainMenu();
      assertEquals(0, GameController.gameState.level);
      assertFalse(GameController.campaignMode);
   }

   /**
    * GameState fields held in the save record, in the order the snapshot prints them. The fill
    * loop skips the first entry, level, so the level keeps its number.
    */
   static final String[] STATE_FIELDS = {"level", "waveInterval", "phase", "waveTimer", "timeLeft", "timeLimit",
         "gold", "earned", "spent", "foodCapacity", "food", "materials", "mineTime", "farmTime", "farming", "mining",
         "farmJob", "mineJob", "elapsed", "promoteInterval", "hireInterval", "spareInterval", "demandInterval",
         "travelInterval", "travelStart", "hireStart", "promoteStart", "promoteTimer", "hireTimer", "demandTimer",
         "travelTimer", "orderCursor", "recruitCount", "battleCount", "heroCount", "expansionCount", "boostCount",
         "upgradeCount", "restCount", "rescueCount", "reportCount", "rewardCount", "trainCount", "industryShown",
         "timeWarned"};
   /**
    * Actor fields the record holds for each actor, filled, cleared and printed in this order.
    */
   static final String[] ACTOR_FIELDS = {"type", "x", "y", "rank", "job", "jobType", "state", "prevState", "pathX",
         "pathY", "idleTime", "waitTime", "stateTime", "stateDuration", "progress", "progressMax", "cooldown",
         "injured", "upgraded", "boosted", "marked", "selected", "reward", "hireCost", "value", "lift", "counter",
         "pendingAmount"};
   /** Animations that load back at their position; the others restart (run to their end). */
   static final String[] RESUMED_ANIMS = {"bodyAnim", "sleepAnim", "workAnim", "fightAnim", "effectAnim"};
   /**
    * GameSave statics held in the settings record. Each is filled and cleared as a static through
    * a null object.
    */
   static final String[] SETTINGS_FIELDS = {"header", "hasStorySave", "hasCampaignSave", "extraFlag", "storyFlag",
         "storySlot", "campaignFlag", "campaignSlot", "storyProgress", "campaignProgress", "storyComplete",
         "campaignComplete", "storySaveLevel", "campaignSaveLevel"};

   @Test
   public void theSaveRecordReadsBackEveryFieldItHolds() throws Exception {
      enterStory(3);
      // Holding the monitor of Screen.midlet keeps any code that synchronizes on the same object
      // from running between the writes, the save and the comparison.
      synchronized (Screen.midlet) {
         byte[][] before = records();
         try {
            GameState s = GameController.gameState;
            // v gives each field a different value, and fill returns the next one to use.
            int v = 1;
            for (int i = 1; i < STATE_FIELDS.length; i++)
               v = fill(s, STATE_FIELDS[i], v);
            for (int k = 0; k < s.actors.length; k++) {
               for (int i = 0; i < ACTOR_FIELDS.length; i++)
                  v = fill(s.actors[k], ACTOR_FIELDS[i], v);
               s.actors[k].state = 3; // states 8-12 save no pending amount
               for (int i = 0; i < RESUMED_ANIMS.length; i++) {
                  EffectGroup anim = (EffectGroup) field(Actor.class, RESUMED_ANIMS[i]).get(s.actors[k]);
                  // An actor may have no animation in a slot. Each animation that is present gets
                  // a mode from 0 to 3 and a time, using two fresh values of v.
                  if (anim != null) {
                     anim.mode = (byte) (v++ % 4);
                     anim.setTime(v++);
                  }
               }
            }
            // The queue is emptied and given two messages, a busy flag and a wait time, all of
            // which the record carries.
            GameController.messageQueue.clear();
            GameController.messageQueue.pushMessage((byte) 5, v++, v++, 0);
            GameController.messageQueue.pushMessage((byte) 7, v++, v++, 0);
            GameController.messageQueue.busy = true;
            GameController.messageQueue.waitTime = v++;
            for (int i = 0; i < SETTINGS_FIELDS.length; i++)
               v = fill(null, SETTINGS_FIELDS[i], v);
            // With campaign mode off, saveGame writes the story slot. The snapshot is taken after
            // the save, so it includes anything the save itself changes.
            GameController.campaignMode = false;
            assertTrue(GameSave.saveGame());
            String saved = snapshot();

            // Each field now gets a value unlike the saved one. Booleans flip back to their values
            // before fill, while bytes and ints become 0, which fill never produces. level also
            // drops from 3 to 0.
            for (int i = 0; i < SETTINGS_FIELDS.length; i++)
               clear(null, SETTINGS_FIELDS[i]);
            for (int i = 0; i < STATE_FIELDS.length; i++)
               clear(s, STATE_FIELDS[i]);
            for (int k = 0; k < s.actors.length; k++)
               for (int i = 0; i < ACTOR_FIELDS.length; i++)
                  clear(s.actors[k], ACTOR_FIELDS[i]);
            GameController.messageQueue.clear();
            // loadGameState is private in GameController and is called by reflection. The two
            // snapshots must then match field for field.
            method("loadGameState").invoke(null);
            assertEquals(saved, snapshot());
         } finally {
            // The records copied before the test are put back even when an assertion fails.
            restore(before);
         }
      }
   }

   @Test
   public void aSaveOfOneModeLeavesTheOtherModesSave() throws Exception {
      enterStory(3);
      synchronized (Screen.midlet) {
         byte[][] before = records();
         try {
            GameState s = GameController.gameState;
            // One save is made in each mode, told apart by gold and level: story 1111 at level 3,
            // campaign 2222 at level 2.
            GameController.campaignMode = false;
            s.gold = 1111;
            assertTrue(((Boolean) method("saveGame").invoke(null)).booleanValue());
            GameController.campaignMode = true;
            s.gold = 2222;
            s.level = 2;
            assertTrue(((Boolean) method("saveGame").invoke(null)).booleanValue());
            // Both flags are cleared in memory, so the load must set them again from the settings
            // record.
            GameSave.hasStorySave = GameSave.hasCampaignSave = false;
            GameController.campaignMode = false;
            method("loadGameState").invoke(null);
            assertTrue(GameSave.hasStorySave && GameSave.hasCampaignSave);
            assertEquals(3, GameSave.storySaveLevel);
            assertEquals(2, GameSave.campaignSaveLevel);
            assertEquals(1111, s.gold);
            assertEquals(3, s.level);
            // Switching to campaign mode loads the other slot, which the story save left intact.
            GameController.campaignMode = true;
            method("loadGameState").invoke(null);
            assertEquals(2222, s.gold);
            assertEquals(2, s.level);
         } finally {
            GameController.campaignMode = false;
            restore(before);
         }
      }
   }

   // --- helpers ---

   /** The settings and both level records, to put back after a test that writes odd values. */
   static byte[][] records() throws Exception {
      // Writing the settings and saving the running level first makes the copies match the current
      // state.
      GameSave.write();
      assertTrue(GameSave.saveGame());
      return new byte[][] {RecordStorage.read(1, 1), RecordStorage.read(1, 2), RecordStorage.read(1, 3)};
   }

   static void restore(byte[][] records) throws Exception {
      // Store 1 is deleted whole and refilled in record order. The loop stops at the first null
      // copy, so a copy after a gap is not written back.
      RecordStorage.delete(1);
      for (int i = 0; i < records.length && records[i] != null; i++)
         RecordStorage.write(1, i + 1, records[i]);
      // Reloading applies the restored records to the running game, and the queue is then emptied
      // of any messages the test or the load left.
      method("loadGameState").invoke(null);
      GameController.messageQueue.clear();
   }

   /** Every field the record holds, as text. */
   static String snapshot() throws Exception {
      // Writes name=value pairs, one line per actor. Each line also holds every present
      // animation's mode, animation, variant and time, and the text ends with the queue's busy
      // flag, wait time and entries.
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < SETTINGS_FIELDS.length; i++)
         b.append(SETTINGS_FIELDS[i]).append('=').append(field(GameSave.class, SETTINGS_FIELDS[i]).get(null)).append(' ');
      GameState s = GameController.gameState;
      for (int i = 0; i < STATE_FIELDS.length; i++)
         b.append(STATE_FIELDS[i]).append('=').append(field(GameState.class, STATE_FIELDS[i]).get(s)).append(' ');
      for (int k = 0; k < s.actors.length; k++) {
         b.append("\nactor ").append(k).append(": ");
         for (int i = 0; i < ACTOR_FIELDS.length; i++)
            b.append(ACTOR_FIELDS[i]).append('=').append(field(Actor.class, ACTOR_FIELDS[i]).get(s.actors[k])).append(' ');
         for (int i = 0; i < RESUMED_ANIMS.length; i++) {
            EffectGroup anim = (EffectGroup) field(Actor.class, RESUMED_ANIMS[i]).get(s.actors[k]);
            if (anim != null)
               b.append(RESUMED_ANIMS[i]).append('=').append(anim.mode).append('/').append(anim.animation).append('/')
                     .append(anim.animationVariant).append('/').append(anim.getTime()).append(' ');
         }
      }
      MessageQueue q = GameController.messageQueue;
      b.append("\nqueue ").append(q.busy).append(' ').append(q.waitTime);
      for (int i = 0; i < q.items.size(); i++) {
         int[] e = (int[]) q.items.elementAt(i);
         b.append(" [").append(e[0]).append(',').append(e[1]).append(',').append(e[2]).append(',').append(e[3]).append(']');
      }
      return b.toString();
   }

   /** Gives the field (of GameSave when the object is null) a value of its own; returns the next. */
   static int fill(Object o, String name, int v) throws Exception {
      // A null object means the field is a GameSave static. Example: with v = 7, a byte gets 8 and
      // an int gets 1007, and the next field is given v = 8.
      Field f = field(o == null ? GameSave.class : o.getClass(), name);
      // Booleans cannot take v, so they are inverted. Bytes stay between 1 and 100, so they always
      // fit a byte.
      if (f.getType() == boolean.class)
         f.setBoolean(o, !f.getBoolean(o));
      else if (f.getType() == byte.class)
         f.setByte(o, (byte) (v % 100 + 1));
      else if (name.equals("type")) // an int kept in a byte
         f.setInt(o, v % 100 + 1);
      else
         f.setInt(o, 1000 + v);
      return v + 1;
   }

   static void clear(Object o, String name) throws Exception {
      // A null object again means a GameSave static.
      Field f = field(o == null ? GameSave.class : o.getClass(), name);
      if (f.getType() == boolean.class)
         f.setBoolean(o, !f.getBoolean(o));
      else if (f.getType() == byte.class)
         f.setByte(o, (byte) 0);
      else
         f.setInt(o, 0);
   }

   static Field field(Class c, String name) throws Exception {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f;
   }

   /**
    * Looks up a GameController method that takes no arguments, private ones included.
    */
   static Method method(String name) throws Exception {
      Method m = GameController.class.getDeclaredMethod(name);
      m.setAccessible(true);
      return m;
   }


   /** From any screen: to the main menu, then into the story level the given progress opens. */
   static void enterStory(int progress) {
      // A story level already running on this number is reused, which avoids the trip through the
      // menus.
      if (inLevel(progress))
         return;
      toMainMenu();
      // Setting the progress makes the picker open on that level, and clearing the flag leaves no
      // story save marked.
      GameSave.storyProgress = (byte) progress;
      GameSave.hasStorySave = false;
      Harness.key(Harness.FIRE); // Play
      Harness.waitScreen(768, 20000);
      // Fire is pressed only after MainMenu.loaded is set.
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return MainMenu.loaded;
         }
      }, 10000);
      Harness.key(Harness.FIRE);
      Harness.waitScreen(1280, 20000);
      assertEquals(progress, GameController.gameState.level);
      // the level's intro texts hold the town until they are read
      Harness.waitFor(new Harness.Condition() {
         // Fire is pressed on each poll until the pane is hidden and no message is left in the
         // queue.
         public boolean holds() throws Exception {
            if (!((ScrollPane) get("scrollPane")).visible && !GameController.messageQueue.hasNext())
               return true;
            Harness.key(Harness.FIRE);
            return false;
         }
      }, 10000);
   }

   /** True when the story level is already running (the pause menu is left for it). */
   static boolean inLevel(int level) {
      try {
         // Only a story level with the same number, in sub-state 0, on the level or pause screen
         // qualifies. A campaign level or a level whose time ran out (subState 3) does not.
         if ((GameController.screenId != 1280 && GameController.screenId != 1536) || GameController.campaignMode
               || GameController.gameState.level != level || ((Byte) get("subState")).byteValue() != 0)
            return false;
      } catch (Exception e) {
         throw new AssertionError(e);
      }
      // Up to three backs leave any pause sub-page and the pause menu itself.
      for (int i = 0; i < 3 && GameController.screenId == 1536; i++)
         Harness.key(Harness.BACK);
      Harness.waitScreen(1280, 20000);
      return true;
   }

   static void toMainMenu() {
      // Inside a level, the game is paused first so that Main menu can be chosen.
      if (GameController.screenId == 1280)
         pause();
      if (GameController.screenId == 1536) {
         // The backs close any sub-page and the pause menu. Pausing again opens the pause menu on
         // its first page, where Main menu and its Yes are chosen.
         for (int i = 0; i < 3 && GameController.screenId == 1536; i++)
            Harness.key(Harness.BACK);
         pause();
         Harness.choose(MAIN_MENU);
         Harness.choose(YES);
      }
      waitMainMenu();
   }

   static void waitMainMenu() {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            // 65536 equals the 0x10000 that atMenu in MainMenuTest checks for the first page.
            return GameController.screenId == 512 && SpinnerMenu.open && SpinnerMenu.page == 65536
                  && !SpinnerMenu.scrolling;
         }
      }, 20000);
   }

   static void pause() {
      Harness.key(Harness.RIGHT_SOFT);
      Harness.waitScreen(1536, 20000);
      // The menu opens after the screen changes, so its open flag is waited for as well.
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return SpinnerMenu.open;
         }
      }, 3000);
   }

   static void assertPausedAndFrozen() {
      Harness.waitScreen(1536, 20000);
      // Over 400 ms neither the countdown nor the elapsed count may change, and the pause menu's
      // page must be the one showing.
      int left = GameController.gameState.timeLeft, elapsed = GameController.gameState.elapsed;
      Harness.sleep(400);
      assertEquals(left, GameController.gameState.timeLeft);
      assertEquals(elapsed, GameController.gameState.elapsed);
      assertEquals(327680, SpinnerMenu.page);
   }

   static ScrollPane pane() throws Exception {
      return (ScrollPane) get("sideScrollPane");
   }

   /** Waits until the message pane shows the text. */
   static void waitShown(int text) {
      waitShown(ResourceArchive.getString(text));
   }

   static void waitShown(final String text) {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            // The title is a private field of ScrollPane, read by reflection and compared with the
            // expected text.
            return pane().visible && text.equals(field(ScrollPane.class, "title").get(pane()));
         }
      }, 3000);
   }

   static Object get(String name) throws Exception {
      Field f = GameController.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(null);
   }

   /** A record store manager whose stores cannot be opened, as on a phone whose storage fails. */
   static RecordStoreManager failing(final RecordStoreManager real) {
      // Only openRecordStore fails, with a RecordStoreException. Every other call is passed on to
      // the real manager.
      return (RecordStoreManager) Proxy.newProxyInstance(PauseSaveTest.class.getClassLoader(),
            new Class[] {RecordStoreManager.class}, new InvocationHandler() {
               public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                  if (m.getName().equals("openRecordStore"))
                     throw new RecordStoreException("storage failed");
                  return m.invoke(real, args);
               }
            });
   }
}
