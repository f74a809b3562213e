/*
 * Runs the demo descriptor through its prompts and limits. The first test spans two starts and
 * relies on the record store keeping the play count across MidletRun.restart. The static helpers
 * wait on engine states and screens and are also used by BillingTest and CheatsTest. end() stops
 * the midlet after every test.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The demo (trial) prompts and limits and buying the full game, from
 * src/test/resources/demo.jad (play limit 1, time limit 3 s, level limit 1, buy address). */
public class DemoTest {
   static final String JAD = "src/test/resources/demo.jad";
   /**
    * Must equal the buy address in demo.jad; a Yes is detected by this value reaching
    * MidletRun.requested.
    */
   static final String BUY = "http://localhost:8480/buy";

   @After
   public void end() {
      MidletRun.end();
   }

   static String prompt() throws Exception {
      MidletRun.waitState(25);
      // Slot 0 holds the prompt text once state 25 is reached.
      return ((String[]) MidletRun.get("GameEngine", "stringSlots"))[0];
   }

   static void waitScreen(int screen) throws Exception {
      MidletRun.waitScreen(screen);
      panelGone();
   }

   /** Back in the game, the engine's panel (a Yes/No box or a text page) is no longer drawn. */
   static void panelGone() throws Exception {
      assertFalse((Boolean) MidletRun.get("ScrollPanel", "ready"));
   }

   /** From the story picker: fire, then clicks through the texts until the level runs (or a
    * prompt comes). */
   static void playFirstLevel() throws Exception {
      waitScreen(768);
      Harness.sleep(300);
      Harness.key(Harness.FIRE);
      waitScreen(1280);
   }

   static void playUntilPrompt() throws Exception {
      // Runs at most 100 rounds of 100 ms while the engine stays in state 100, pressing FIRE only
      // while the scroll pane shows, so the level itself keeps playing.
      for (int n = 0; n < 100 && MidletRun.i("GameEngine", "state") == 100; n++) {
         Object pane = MidletRun.get("GameController", "scrollPane");
         if (pane.getClass().getField("visible").getBoolean(pane))
            Harness.key(Harness.FIRE);
         Harness.sleep(100);
      }
   }

   @Test
   public void playLimitIsCountedInTheRecordStoreAcrossStartsTimeLimitQuitsAndYesBuys() throws Exception {
      MidletRun.toMainMenu(JAD);
      MidletRun.pick(570360417);
      assertEquals("Demo: one play, one level. Play now?", prompt());
      MidletRun.answer(true);
      playFirstLevel();
      // The read with arguments 2 and 1 already returns one 0 byte once the level runs, before the
      // demo ends.
      assertArrayEquals(new byte[] {0}, (byte[]) MidletRun.call("RecordStorage", "read", 2, 1));
      playUntilPrompt();
      assertEquals("The demo is over. Buy the full game?", prompt());
      // More than 3000 ms of play shows that the time limit ended this run; the second test checks
      // the level limit with less than 3000.
      assertTrue(MidletRun.i("Screen", "playTime") > 3000);
      MidletRun.answer(false);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return MidletRun.ended();
         }
      }, 5000);
      assertNull(MidletRun.requested);

      // The new start finds the plays used up, so the count survived the restart.
      MidletRun.restart(JAD);
      MidletRun.mainMenu();
      MidletRun.pick(570360417);
      assertEquals("Your demo plays are used up. Buy the full game?", prompt());
      MidletRun.answer(true);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return MidletRun.ended() && BUY.equals(MidletRun.requested);
         }
      }, 5000);
   }

   @Test
   public void buyItemNoReturnsChallengeIsClosedAndTheLastDemoLevelAsksToBuy() throws Exception {
      MidletRun.toMainMenu(JAD);
      // without Glu-Cheats-Enable and the WAP properties: no cheat, no more-games item
      assertNull(CheatsTest.type("73669"));
      for (int id : (int[]) MidletRun.get("SpinnerMenu", "itemIds"))
         assertTrue(id != 570360838);
      MidletRun.pick(570360835);
      assertEquals("Buy the full game?", prompt());
      MidletRun.answer(false);
      // No returns to the main menu, screen 512, with the panel gone.
      MidletRun.waitState(100);
      assertEquals(512, MidletRun.i("GameController", "screenId"));
      panelGone();
      MidletRun.pick(570360418);
      MidletRun.waitState(26);
      assertEquals("Not in the demo.", MidletRun.get("GameEngine", "message"));
      Harness.key(Harness.BACK);
      MidletRun.waitState(100);
      assertEquals(512, MidletRun.i("GameController", "screenId"));

      MidletRun.pick(570360417);
      prompt();
      MidletRun.answer(true);
      playFirstLevel();
      // Holding the midlet's monitor keeps the game loop from running while the count is set.
      synchronized (Harness.midlet()) {
         MidletRun.set("LevelGoals", "count", 0); // every goal of level 0 met
      }
      playUntilPrompt();
      assertEquals("The demo is over. Buy the full game?", prompt());
      assertTrue(MidletRun.i("Screen", "playTime") < 3000);
      MidletRun.answer(true);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return MidletRun.ended() && BUY.equals(MidletRun.requested);
         }
      }, 5000);
      // Buying from the demo leaves story progress at 0.
      assertEquals(0, MidletRun.i("GameSave", "storyProgress"));
   }
}
