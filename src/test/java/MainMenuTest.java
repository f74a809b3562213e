/*
 * Drives the main menu the way a player does, through Harness key presses and taps, and checks the
 * game's static state after each step. All tests share one running game. Before each test,
 * backToTheMainMenu presses back until atMenu sees the first menu page open and still. choose and
 * turnTo move the cursor down one key at a time, waiting for the spinner to stop between presses.
 * The pickers are checked through MainMenu's selected chapter and level, and private fields such
 * as the side scroll pane are read by reflection through get.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu over the town: each test starts from the menu's first page
 * and chooses its item with the keys, as a player does. Exit and the language list are in
 * LanguageListTest (another descriptor; Exit ends the MIDlet).
 */
public class MainMenuTest {
   /**
    * Resource string ids of the menu items and of the answers on the menu's pages.
    * SpinnerMenu.selectedId returns the id of the item under the cursor, so the tests compare it
    * against these.
    */
   static final int PLAY = 570360417, CHALLENGE = 570360418, RESET = 570360422, OPTIONS = 570360419,
         HELP = 570360421, ABOUT = 570360420, EXIT = 570360424, YES = 570360126, NO = 570360127,
         SOUND_ON = 570360099, SOUND_OFF = 570360100, VIBRATION_ON = 570360101, VIBRATION_OFF = 570360102;

   /**
    * The game is started once for the whole class, so each test inherits the screen, progress and
    * options that the previous test left.
    */
   @BeforeClass
   public static void startGame() {
      Harness.toMainMenu();
   }

   /** Back from wherever the previous test left the game, to the first page of the main menu. */
   @Before
   public void backToTheMainMenu() throws Exception {
      // The condition also acts. On each poll that is not yet at the menu, it presses back on the
      // story picker (768), on the challenge picker (1024), or on the menu screen while a text
      // pane shows or a still sub-page is open. It then returns false so the poll repeats. Back is
      // not pressed while the spinner is still turning.
      waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            if (atMenu())
               return true;
            int screen = GameController.screenId;
            if (screen == 768 || screen == 1024
                  || screen == 512 && (pane().visible || SpinnerMenu.open && !SpinnerMenu.scrolling))
               Harness.key(Harness.BACK);
            return false;
         }
      }, 20000);
   }

   @Test
   public void theMenuTurnsByKeysAndByTapsOnItsArrowsAndATapOnTheItemSelectsIt() throws Exception {
      turnTo(PLAY);
      turn(Harness.UP);
      assertEquals(EXIT, SpinnerMenu.selectedId()); // it wraps round
      // Two downs from Exit pass over Play to Challenge, so Challenge is the item after Play.
      turn(Harness.DOWN);
      turn(Harness.DOWN);
      assertEquals(CHALLENGE, SpinnerMenu.selectedId());
      SpinnerMenu menu = (SpinnerMenu) get(GameController.class, null, "spinnerMenu");
      // The tap lands 9 pixels in from the arrow button's coordinates. The previous arrow turns
      // back from Challenge to Play.
      tapWhenStill(menu.prevButtonX + 9, menu.prevButtonY + 9);
      assertEquals(PLAY, SpinnerMenu.selectedId());
      tapWhenStill(menu.nextButtonX + 9, menu.nextButtonY + 9);
      tapWhenStill(menu.nextButtonX + 9, menu.nextButtonY + 9);
      tapWhenStill(menu.nextButtonX + 9, menu.nextButtonY + 9);
      // Four taps on the next arrow, starting from Play, land on Help, the fourth item after it.
      tapWhenStill(menu.nextButtonX + 9, menu.nextButtonY + 9);
      assertEquals(HELP, SpinnerMenu.selectedId());
      // A tap on the selected row selects it as fire does, and Help's text then opens in the pane.
      tapWhenStill(20, menu.selectedY + 10);
      waitShown(570360111);
   }

   @Test
   public void playOpensTheStoryPickerOf35LevelsIn8ChaptersWithLevelsBeyondTheProgressLocked() {
      GameSave.storyProgress = 4; // chapter 2, its second level
      GameSave.hasStorySave = false;
      choose(PLAY);
      Harness.waitScreen(768, 20000);
      // The picker opens on the progress level: chapter 1, stage 1, both counted from zero.
      assertPicker(1, 1);
      Harness.key(Harness.DOWN); // only the first two levels of the chapter are open
      assertPicker(1, 0);
      // Only stages 0 and 1 take part. Down from stage 1 wrapped to 0, down from 0 goes to 1, and
      // up goes back to 0.
      Harness.key(Harness.DOWN);
      assertPicker(1, 1);
      Harness.key(Harness.UP);
      assertPicker(1, 0);
      // Left slides to the previous chapter and puts the stage back to 0.
      slide(Harness.LEFT);
      assertPicker(0, 0);
      slide(Harness.LEFT);
      assertPicker(7, 0); // eight chapters, wrapping round
      Harness.key(Harness.FIRE); // a locked chapter does not play
      assertFalse(MainMenu.confirmed);
      // In a locked chapter the cursor still walks all five stages. Stage 4 of chapter 7 is level
      // index 34.
      for (int i = 0; i < 4; i++)
         Harness.key(Harness.DOWN);
      assertPicker(7, 4);
      assertEquals(34, MathUtil.levelIndex(7, 4)); // the last chapter ends on level 35
      // Down from the last stage wraps to stage 0.
      Harness.key(Harness.DOWN);
      assertPicker(7, 0);
      Harness.key(Harness.BACK);
      waitMenu();

      // Opened again, the picker returns to the progress level, so fire starts level 4.
      choose(PLAY);
      Harness.waitScreen(768, 20000);
      Harness.key(Harness.FIRE);
      Harness.waitScreen(1280, 20000);
      assertEquals(4, GameController.gameState.level);
      // The right soft key pauses the level on screen 1536. Leaving through Main menu needs the
      // Yes of its prompt.
      Harness.key(Harness.RIGHT_SOFT);
      Harness.waitScreen(1536, 20000);
      choose(570360121); // Main menu
      choose(YES);
      waitMenu();
   }

   @Test
   public void challengeIsLockedWithItsMessageUntilStoryProgress3ThenOffersSixLevelsWithMoneyTargets() {
      // Progress 2 is one short of what opens Challenge. The menu stays on screen 512 and shows
      // the locked message instead of a picker.
      GameSave.storyProgress = 2;
      GameSave.campaignProgress = 0;
      GameSave.hasCampaignSave = false;
      choose(CHALLENGE);
      waitShown(570360250);
      assertEquals(512, GameController.screenId);
      Harness.key(Harness.BACK);
      waitMenu();

      // At progress 3 the challenge picker opens in campaign mode on its first level, whose money
      // target is 1,000,000.
      GameSave.storyProgress = 3;
      choose(CHALLENGE);
      Harness.waitScreen(1024, 20000);
      assertTrue(GameController.campaignMode);
      assertPicker(0, 0);
      assertEquals(1000000, LevelTables.campaignGoal[0]);
      slide(Harness.LEFT);
      assertEquals(5, MainMenu.selectedLevel); // six levels, wrapping round
      assertEquals(50000000, LevelTables.campaignGoal[5]);
      Harness.key(Harness.FIRE); // beyond the challenge progress
      assertFalse(MainMenu.confirmed);
      Harness.key(Harness.BACK);
      waitMenu();
      // Back from the challenge picker also clears campaign mode.
      assertFalse(GameController.campaignMode);
   }

   @Test
   public void optionsToggleSoundAndVibrationOneAtATimeAndKeepVibrationInTheRecordStore() throws Exception {
      choose(OPTIONS);
      assertEquals(SOUND_OFF, SpinnerMenu.selectedId()); // the start prompt was answered No
      // Choosing the Sound off item turns sound on, and the same slot then shows Sound on, so the
      // cursor stays on the changed item.
      choose(SOUND_OFF);
      assertTrue(SoundManager.soundOn);
      assertEquals(SOUND_ON, SpinnerMenu.selectedId());
      choose(VIBRATION_OFF);
      assertTrue(SoundManager.vibrationOn);
      assertFalse(SoundManager.soundOn); // vibration on turns the sound off
      assertEquals(VIBRATION_ON, SpinnerMenu.selectedId());
      // The data that RecordStorage.read(0, 1) returns begins with the vibration flag, stored as a
      // boolean when the option changes.
      assertTrue(new DataInputStream(new ByteArrayInputStream(RecordStorage.read(0, 1))).readBoolean());
      // Clearing the flag in memory first shows that loadSavedState sets it from the store and not
      // from what was already there.
      SoundManager.vibrationOn = false;
      Screen.loadSavedState(); // what the next start reads
      assertTrue(SoundManager.vibrationOn);

      choose(SOUND_OFF); // sound on turns the vibration off
      assertTrue(SoundManager.soundOn);
      assertFalse(SoundManager.vibrationOn);
      assertFalse(new DataInputStream(new ByteArrayInputStream(RecordStorage.read(0, 1))).readBoolean());
      Harness.key(Harness.BACK);
      waitMenu();
      // Back returns to the main menu's first page with the cursor still on Options.
      assertEquals(OPTIONS, SpinnerMenu.selectedId());
   }

   @Test
   public void helpAndAboutShowTheirTextsAndAboutShowsTheVersionFromTheDescriptor() throws Exception {
      choose(HELP);
      waitShown(570360111);
      Harness.key(Harness.BACK);
      waitMenu();
      choose(ABOUT);
      // The About text counts as shown once the pane is visible and its messages are used up. Only
      // then is the title compared.
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return pane().visible && !pane().messages.hasNext();
         }
      }, 3000);
      String version = Harness.midlet().getAppProperty("MIDlet-Version");
      // The About title is three resource strings, with the descriptor's MIDlet-Version placed
      // between the first and the second.
      assertEquals(ResourceArchive.getString(570360113) + version + ResourceArchive.getString(570360114)
            + ResourceArchive.getString(570360115), get(ScrollPane.class, pane(), "title"));
   }

   @Test
   public void resetAsksThenErasesTheProgressAndBothSaves() {
      // Progress in both modes and both save flags are set and written, and records 2 and 3 of
      // store 1 are filled, so the reset has something to erase in each place.
      GameSave.storyProgress = 9;
      GameSave.campaignProgress = 2;
      GameSave.hasStorySave = GameSave.hasCampaignSave = true;
      GameSave.write();
      RecordStorage.write(1, 2, new byte[] {1});
      RecordStorage.write(1, 3, new byte[] {1});
      choose(RESET);
      // No leaves the progress and the level record as they were.
      choose(NO);
      waitMenu();
      assertEquals(9, GameSave.storyProgress);
      assertNotNull(RecordStorage.read(1, 3));

      choose(RESET);
      // Yes erases everything: both progress values drop to 0, both flags clear, and store 1 no
      // longer exists. The pane then shows the text waited for here.
      choose(YES);
      waitShown(570360426);
      assertEquals(0, GameSave.storyProgress);
      assertEquals(0, GameSave.campaignProgress);
      assertFalse(GameSave.hasStorySave || GameSave.hasCampaignSave);
      assertFalse(RecordStorage.exists(1));
      GameSave.load(); // the next start finds nothing either
      assertEquals(0, GameSave.storyProgress);
   }

   /**
    * True only when the engine is in state 100 and the main menu's first page is open and still on
    * screen 512, with no text pane in front.
    */
   static boolean atMenu() throws Exception {
      return GameEngine.state == 100 && GameController.screenId == 512 && SpinnerMenu.open
            && SpinnerMenu.page == 0x10000 && !SpinnerMenu.scrolling && !pane().visible;
   }

   static void waitMenu() {
      waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return atMenu();
         }
      }, 20000);
   }

   /** Turns the open menu page down to the item and selects it with fire. */
   static void choose(int item) {
      // Fire is pressed only after turnTo has seen the item under a still cursor.
      turnTo(item);
      Harness.key(Harness.FIRE);
   }

   /**
    * Presses down once per poll until the item is selected, and only while the menu is open and
    * still, so one press is made per still position. An item that is not on the open page ends in
    * the 10-second timeout.
    */
   static void turnTo(final int item) {
      waitFor(new Harness.Condition() {
         public boolean holds() {
            if (!SpinnerMenu.open || SpinnerMenu.scrolling)
               return false;
            if (SpinnerMenu.selectedId() == item)
               return true;
            Harness.key(Harness.DOWN);
            return false;
         }
      }, 10000);
   }

   static void turn(int key) {
      Harness.key(key);
      waitStill();
   }

   /**
    * Waits up to 3 seconds for the spinner to stop turning after a key or a tap.
    */
   static void waitStill() {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return !SpinnerMenu.scrolling;
         }
      }, 3000);
   }

   /**
    * Waiting before the tap as well keeps the tap from landing while an earlier turn is still
    * moving the menu.
    */
   static void tapWhenStill(int x, int y) {
      waitStill();
      Harness.tap(x, y);
      waitStill();
   }

   /** A left or right key in the picker, then the slide to the next chapter. */
   static void slide(int key) {
      Harness.key(key);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            // MainMenu's scrolling flag is private, so it is read by reflection. The slide has
            // ended once the flag is false.
            Field f = MainMenu.class.getDeclaredField("scrolling");
            f.setAccessible(true);
            return !f.getBoolean(null);
         }
      }, 3000);
   }

   /**
    * MainMenu.selectedLevel holds the chapter and selectedStage holds the stage within it, both
    * counted from zero.
    */
   static void assertPicker(int chapter, int level) {
      assertEquals(chapter, MainMenu.selectedLevel);
      assertEquals(level, MainMenu.selectedStage);
   }

   /** Harness.waitFor, telling where the game is when the condition is not reached. */
   static void waitFor(Harness.Condition c, long ms) {
      try {
         Harness.waitFor(c, ms);
      } catch (AssertionError e) {
         // Adds the engine state, screen, menu page and open flag to the timeout message, to show
         // where the game stopped.
         throw new AssertionError(e.getMessage() + ": state " + GameEngine.state + ", screen "
               + GameController.screenId + ", menu page " + SpinnerMenu.page + ", open " + SpinnerMenu.open);
      }
   }

   static ScrollPane pane() throws Exception {
      // The pane is a private static field of GameController, so it is read with a null instance.
      return (ScrollPane) get(GameController.class, null, "sideScrollPane");
   }

   static void waitShown(final int text) {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            return pane().visible && !pane().messages.hasNext() // opened: only then does back close it
                  && ResourceArchive.getString(text).equals(get(ScrollPane.class, pane(), "title"));
         }
      }, 3000);
   }

   /**
    * Reads a declared field, private ones included. A null object reads a static field.
    */
   static Object get(Class<?> c, Object o, String name) throws Exception {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }
}
