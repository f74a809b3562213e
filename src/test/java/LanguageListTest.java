import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A descriptor with the locale property "multi" and the positive (left) soft key enabled
 * (src/test/resources/multi.jad): the language list comes first and is answered with the left
 * soft key, whose selection is recorded for the test. Exit ends the MIDlet, so it is the only
 * test that acts.
 */
public class LanguageListTest {
   static int localeBeforePicking;
   static Object[] listShown;

   @BeforeClass
   public static void startAndPickTheLanguageWithTheLeftSoftKey() throws Exception {
      Harness.start("GameMIDletBUILDLOT", "src/test/resources/multi.jad");
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameEngine.state == 4;
         }
      }, 15000);
      localeBeforePicking = ResourceArchive.localeIndex;
      Field f = ScrollPanel.class.getDeclaredField("items");
      f.setAccessible(true);
      listShown = (Object[]) f.get(null);
      Harness.key(Harness.LEFT_SOFT);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameEngine.state == 25;
         }
      }, 15000);
   }

   @Test
   public void pickingALanguageFromTheListLoadsItsTexts() {
      assertEquals(-1, localeBeforePicking);
      assertArrayEquals(new Object[] {"English"}, listShown);
      assertEquals(0, ResourceArchive.localeIndex);
      assertEquals("Enable sound?", ResourceArchive.getString(570360840)); // the prompt now showing
   }

   @Test
   public void exitAsksThenEndsTheMidletWithTheLeftSoftKeyAsSelect() {
      Harness.key(Harness.FIRE); // the sound prompt: No
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameEngine.state == 100 && GameController.screenId == 512 && SpinnerMenu.open;
         }
      }, 30000);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            if (SpinnerMenu.scrolling)
               return false;
            if (SpinnerMenu.selectedId() == 570360424) // Exit
               return true;
            Harness.key(Harness.UP);
            return false;
         }
      }, 10000);
      Harness.key(Harness.LEFT_SOFT);
      assertEquals(0x40000, SpinnerMenu.page); // Quit the game?
      Harness.key(Harness.DOWN);
      assertEquals(570360127, SpinnerMenu.selectedId());
      Harness.key(Harness.LEFT_SOFT); // No
      assertEquals(0x10000, SpinnerMenu.page);
      Harness.key(Harness.LEFT_SOFT);
      Harness.key(Harness.LEFT_SOFT); // Yes
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            Field f = GameController.class.getDeclaredField("sideScrollPane");
            f.setAccessible(true);
            ScrollPane pane = (ScrollPane) f.get(null);
            return pane.visible && !pane.messages.hasNext(); // Thanks for playing
         }
      }, 3000);
      assertTrue(Harness.midlet() instanceof GameMIDletBUILDLOT);
      Harness.key(Harness.LEFT_SOFT);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return !(Harness.midlet() instanceof GameMIDletBUILDLOT);
         }
      }, 3000);
   }
}
