import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start path with the sound prompt answered No: the engine states the loop goes through are
 * recorded once for the class (the tests only read the record), then the host pauses and resumes.
 * The Yes answer and sound on are in FrameworkSoundOnTest (the prompt is asked once per start).
 */
public class FrameworkTest {
   static final List<Integer> states = new ArrayList<Integer>();
   static boolean gameBeforeLoading;

   @BeforeClass
   public static void startAnswerNoAndRecordTheStatesToTheMainMenu() throws Exception {
      Thread recorder = new Thread() {
         public void run() {
            long end = System.currentTimeMillis() + 40000;
            while (System.currentTimeMillis() < end && !(GameEngine.state == 100 && SpinnerMenu.open)) {
               int s = GameEngine.state;
               if (states.isEmpty() || states.get(states.size() - 1) != s)
                  states.add(s);
               Harness.sleep(2);
            }
         }
      };
      recorder.start();
      Harness.startGame();
      try {
         Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
               return GameEngine.state == 25;
            }
         }, 15000);
         gameBeforeLoading = GameEngine.game != null;
         Harness.key(Harness.FIRE); // the first item, No
      } finally {
         recorder.join();
      }
   }

   /** Whether the states follow one another in this order (others may come between). */
   static boolean passes(int... order) {
      int i = 0;
      for (int s : states)
         if (i < order.length && s == order[i])
            i++;
      return i == order.length;
   }

   @Test
   public void theMidletStartsAndTheLoopRunsTheEngineToTheSoundPrompt() {
      assertTrue(states.toString(), passes(2, 3, 5, 25));
      assertTrue(Screen.mainThread.isAlive());
   }

   @Test
   public void answeringNoTurnsTheSoundOff() {
      assertTrue(states.toString(), passes(25, 8, 9));
      assertFalse(SoundManager.soundOn);
   }

   @Test
   public void theLogoAndLoadingRunAndTheLoaderThreadStartsTheGame() {
      assertTrue(states.toString(), passes(9, 10, 11, 12, 13, 100));
      assertFalse(gameBeforeLoading);
      assertNotNull(GameEngine.game);
      assertNotNull(GameController.gameState); // GameController.startGame ran
      assertNull(Screen.threads[0]); // the loader thread is done
      assertEquals(512, GameController.screenId);
   }

   @Test
   public void pauseAndResumeFromTheHostStopAndRestartTheLoop() throws Exception {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameEngine.state == 100 && SpinnerMenu.open;
         }
      }, 5000);
      Harness.access().pauseApp();
      assertLoopStopped();
      Harness.access().startApp();
      assertLoopRuns();
      GameCanvas canvas = (GameCanvas) Harness.current();
      canvas.hideNotify();
      assertLoopStopped();
      canvas.showNotify();
      assertLoopRuns();
   }

   private static void assertLoopStopped() {
      assertTrue(Screen.stopped);
      final Thread loop = Screen.mainThread;
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            for (Thread t : Thread.getAllStackTraces().keySet())
               for (StackTraceElement e : t.getStackTrace())
                  if (e.getClassName().equals("Screen") && e.getMethodName().equals("gameLoop"))
                     return false;
            return true;
         }
      }, 3000);
      assertNull(loop);
   }

   /** The loop thread runs again and moves the menu cursor on a key. */
   private static void assertLoopRuns() {
      assertFalse(Screen.stopped);
      assertTrue(Screen.mainThread.isAlive());
      final int before = SpinnerMenu.selectedIndex;
      Harness.key(Harness.DOWN);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return SpinnerMenu.selectedIndex != before && !SpinnerMenu.scrolling;
         }
      }, 3000);
   }
}
