import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The sound prompt answered Yes (a fresh JVM: the prompt is asked once per start), and the MMAPI
 * sound back-end running with sound on where the machine has no audio device.
 */
public class FrameworkSoundOnTest {
   @Test
   public void answeringYesTurnsTheSoundOnAndTheBackEndPlaysWithoutBreakingTheGame() {
      Harness.startGame();
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameEngine.state == 25;
         }
      }, 15000);
      SoundManager.soundOn = false; // only the answer may turn it on
      SoundManager.vibrationOn = true;
      Harness.key(Harness.DOWN);
      Harness.key(Harness.FIRE); // the second item, Yes
      // the splash tune and the menu music go to the back-end on the way
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameEngine.state == 100 && GameController.screenId == 512 && SpinnerMenu.open;
         }
      }, 30000);
      assertTrue(SoundManager.soundOn);
      assertFalse(SoundManager.vibrationOn);
      assertEquals(0, Screen.platform); // Glu-Sound-Manager midp20
      SoundManager.load(184549633);
      SoundManager.play(184549633, true);
      SoundManager.setMuted(184549633, true);
      SoundManager.playLoop(184549634);
      SoundManager.vibrationOn = true;
      SoundManager.vibrate(100);
      SoundManager.stop();
      // the loop still runs: the menu cursor moves
      final int before = SpinnerMenu.selectedIndex;
      Harness.key(Harness.DOWN);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return SpinnerMenu.selectedIndex != before;
         }
      }, 3000);
   }
}
