/*
 * Starts one game in @BeforeClass with the push descriptor, enters story level 0 and presses FIRE
 * until the scroll pane hides. Both tests then share that run, since no @After ends it. Cheat
 * effects are read by reflection from the object in GameController.gameState, and money is
 * measured as a difference, so earlier cheats do not change the result.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The cheat key sequences and the on-screen keypad, with Glu-Cheats-Enable on
 * (src/test/resources/push.jad), in story level 0. */
public class CheatsTest {
   @BeforeClass
   public static void toLevel() throws Exception {
      MidletRun.toMainMenu(BillingTest.PUSH);
      MidletRun.pick(570360417);
      DemoTest.prompt();
      MidletRun.answer(true);
      DemoTest.playFirstLevel();
      // At most 40 presses, stopping as soon as the pane is hidden.
      for (int n = 0; n < 40 && pane(); n++)
         Harness.key(Harness.FIRE);
   }

   static boolean pane() throws Exception {
      Object pane = MidletRun.get("GameController", "scrollPane");
      // getField finds only public fields, so visible must be public on the pane's class.
      return pane.getClass().getField("visible").getBoolean(pane);
   }

   static int model(String field) throws Exception {
      Object state = MidletRun.get("GameController", "gameState");
      // getDeclaredField plus setAccessible reaches private fields; getInt needs an int field or
      // one that widens to int.
      java.lang.reflect.Field f = state.getClass().getDeclaredField(field);
      f.setAccessible(true);
      return f.getInt(state);
   }

   static String type(String keys) throws Exception {
      // Cleared first, so a null result means the keys produced no message rather than showing an
      // earlier one.
      MidletRun.set("GameEngine", "cheatMessage", null);
      for (char c : keys.toCharArray())
         Harness.key(c);
      return (String) MidletRun.get("GameEngine", "cheatMessage");
   }

   /** Calls the canvas's key or pointer handler in this thread, as the host's event thread does. */
   static void canvas(String handler, int... args) throws Exception {
      Object canvas = MidletRun.get("Screen", "canvas");
      // One argument selects the key handler overload; two select the pointer handler taking x and
      // y.
      if (args.length == 1)
         canvas.getClass().getMethod(handler, int.class).invoke(canvas, args[0]);
      else
         canvas.getClass().getMethod(handler, int.class, int.class).invoke(canvas, args[0], args[1]);
   }

   /** Types the keys; the money change the last one makes, with the game loop held (paydays). */
   static int moneyBy(String keys) throws Exception {
      type(keys.substring(0, keys.length() - 1));
      char last = keys.charAt(keys.length() - 1);
      int before;
      // Holding the midlet's monitor keeps the game loop from running between the two reads, so a
      // payday cannot add to the difference; for "73669", "7366" is typed first and only 9 is
      // pressed in here.
      synchronized (Harness.midlet()) {
         before = model("gold");
         canvas("keyPressed", last);
         before = model("gold") - before;
      }
      canvas("keyReleased", last);
      return before;
   }

   @Test
   public void keySequencesGiveMoneyMaterialsWorkersUnlockAndLevel() throws Exception {
      assertEquals(200000, moneyBy("73669"));
      assertEquals("Money +200000 cheat", MidletRun.get("GameEngine", "cheatMessage"));
      assertEquals(10000000, moneyBy("66639"));
      assertEquals("Big money cheat +10mil", MidletRun.get("GameEngine", "cheatMessage"));
      assertEquals("Materials cheat.", type("28453"));
      assertEquals(99999, model("materials"));
      assertEquals("Workers cheat.", type("52267"));
      assertEquals(99, model("foodCapacity"));
      assertEquals(99 - model("markerCount"), model("food"));
      assertEquals("Unlock all cheat.", type("46599"));
      assertEquals(34, MidletRun.i("GameSave", "storyProgress"));
      assertEquals(5, MidletRun.i("GameSave", "campaignProgress"));
      assertEquals("Level cheat.", type("53835"));
      assertEquals(1, model("level"));
      assertNull(type("12345"));
   }

   @Test
   public void topLeftTapTogglesTheKeypadWhoseTapsAreKeys() throws Exception {
      Harness.tap(10, 10);
      assertTrue((Boolean) MidletRun.get("GameEngine", "cheatKeypadShown"));
      MidletRun.set("GameEngine", "cheatMessage", null);
      // 7, 3, 6, 6 on the 3 x 4 grid of 30-pixel cells from y 40, then 9 with the loop held
      int[][] cells = {{15, 115}, {75, 55}, {75, 85}, {75, 85}};
      for (int[] c : cells)
         Harness.tap(c[0], c[1]);
      int gold;
      synchronized (Harness.midlet()) {
         gold = model("gold");
         // The centre of the 9 cell: x is 15 + 2 * 30 = 75, and y is 40 + 2 * 30 + 15 = 115.
         canvas("pointerPressed", 75, 115);
         gold = model("gold") - gold;
      }
      canvas("pointerReleased", 75, 115);
      assertEquals("Money +200000 cheat", MidletRun.get("GameEngine", "cheatMessage"));
      assertEquals(200000, gold);
      // A second tap at the same spot hides the keypad again.
      Harness.tap(10, 10);
      assertFalse((Boolean) MidletRun.get("GameEngine", "cheatKeypadShown"));
   }
}
