import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
   @Test
   public void runsFromTheMidletThroughTheIntroToTheMainMenuOverTheTown() {
      Harness.toMainMenu();
      assertEquals("Play", Strings2.getString(570360417));
      assertTrue(GameController.gameState.unitCount > 0);
   }
}
