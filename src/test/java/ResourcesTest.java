import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ResourceArchive over the shipped resource files. The game is started once and left waiting at the
 * sound prompt (state 25): ResourceArchive is initialised for the JAD's locale and images can be decoded,
 * and the game reads nothing more until the prompt is answered. The fonts' text wrap and the
 * prompt's panel (ScrollPanel) are checked here too.
 */
public class ResourcesTest {
   @BeforeClass
   public static void startToTheSoundPrompt() {
      Harness.startGame();
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameEngine.state == 25;
         }
      }, 15000);
   }

   @Test
   public void readsATextAnIntListAnImageAndBothFontsFromTheShippedFiles() {
      ResourceArchive.setLocale("en");
      assertEquals(0, ResourceArchive.localeIndex);
      assertEquals("Enable sound?", ResourceArchive.getString(570360840));
      // The preload list is read from its bank entry; an unreadable list would come back as {id}.
      assertArrayEquals(new int[0], ResourceArchive.getInts(622855163));
      SpriteSheet logo = new SpriteSheet(ImageLoader.loadImage(33555486));
      assertTrue(logo.frameWidth() >= 79 && logo.frameHeight() > 0); // the splash cuts 60 and 79 wide
      BitmapFont[] fonts = {new BitmapFont(144119663482111004L), new BitmapFont(144119676367012890L)};
      for (int f = 0; f < fonts.length; f++) {
         assertTrue(fonts[f].getHeight() > 0);
         assertTrue(fonts[f].stringWidth(" ") > 0);
         for (char c = 33; c < 127; c++)
            assertTrue("font " + f + " glyph '" + c + "'", litPixels(fonts[f], String.valueOf(c)) > 0);
      }
   }

   @Test
   public void missingIdsGiveNullTextOrNullDataAndTheBankStillReads() {
      ResourceArchive.setLocale("en");
      assertNull(ResourceArchive.getString(0x21FF7FF0)); // no such entry in the language bank
      // the shared bank stream keeps its place: the entries still read, forward and back
      assertEquals("Yes", ResourceArchive.getString(570360865));
      assertEquals("No", ResourceArchive.getString(570360844));
      assertNull(ResourceArchive.readResource(0x03007FF0)); // no plain file /7ff0
      assertNull(ResourceArchive.readResource(0x23207FF0)); // no such entry in the list bank
   }

   /** Replacing goes on after the inserted text, so a text holding the token is not replaced again;
    * an eight-digit amount is shown in millions with its point before the last digit. */
   @Test(timeout = 10000)
   public void replacementsAndShortAmounts() {
      assertEquals("aabaa", Strings.replaceAll("aba", "a", "aa"));
      StringBuffer amount = new StringBuffer();
      MathUtil.appendNumber(12345678, amount, false);
      assertEquals("12.3M", amount.toString());
   }

   /** The texts of the one-line banner above the panel (GameController's popupBox: status line,
    * results, errors, tip reminders) fit the 240-pixel screen in the small font. */
   @Test
   public void bannerTextsFitTheScreen() {
      ResourceArchive.setLocale("en");
      BitmapFont font = new BitmapFont(144119663482111004L);
      int[] ids = {151, 152, 153, 155, 156, 158, 172, 173, 175, 176, 177, 178, 179, 180, 187, 188, 189, 190,
            191, 192, 193, 194, 195, 196, 197, 198, 199, 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210,
            214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224, 225, 226, 227, 230, 231, 233, 235, 238, 239,
            241, 242, 243, 244, 413, 414, 415, 416, 427, 428, 429, 430, 431, 432, 433, 434, 435, 436, 437, 451,
            452, 454, 455, 456, 457};
      for (int id : ids) {
         String text = ResourceArchive.getString(570360000 + id);
         assertTrue(text, font.stringWidth(text) < 240);
      }
   }

   /** A line broken at an earlier space keeps the width of its own words, not of the word moved on. */
   @Test
   public void wrappedLinesKeepTheWidthOfTheirOwnWords() {
      BitmapFont font = new BitmapFont(144119663482111004L);
      char[][] lines = font.wrapText("aaa bbb", font.stringWidth("aaa bbb"));
      assertEquals(2, lines[1].length);
      assertEquals(font.stringWidth("aaa"), lines[3][0]);
      assertEquals(font.stringWidth("bbb"), lines[3][1]);
   }

   /** The prompt's Yes/No box paints; a list longer than its box (two of six rows in view)
    * scrolls the keyed item into view, and, dragged by a line, takes a tap on the first whole row;
    * with a title, a tap takes the row drawn under it. */
   @Test
   public void thePromptsBoxPaintsAndALongerListScrollsToTheKeyedAndTheTappedItem() throws Exception {
      Graphics g = Image.createImage(240, 320).getGraphics();
      Field offset = ScrollPanel.class.getDeclaredField("scrollOffset");
      offset.setAccessible(true);
      synchronized (Screen.midlet) {
         try {
            assertTrue(ScrollPanel.ready);
            ScrollPanel.paint(g); // its two rows, and no more
            int line = ScrollPanel.textLayout.getHeight(), row = 3 * line;
            String[] items = {"a", "b", "c", "d", "e", "f"};
            ScrollPanel.setBounds(0, 0, 240, 2 * row + 4, 0);
            ScrollPanel.startList(items, 63, null, null);
            ScrollPanel.selectItem(2);
            assertEquals(row, offset.getInt(null)); // row 2 is the lower one in view
            ScrollPanel.setBounds(0, 0, 240, 2 * row + 4, 0);
            ScrollPanel.startList(items, 63, null, null);
            touch(true, false, 10, row); // beside the items: a drag up by a line
            touch(false, true, 10, row - line);
            touch(false, false, 10, row - line);
            assertEquals(line, offset.getInt(null));
            touch(true, false, 120, 2 + 4 * line + line / 2); // row 1 is in view from 2 + 2 lines
            assertEquals(1, ScrollPanel.selectedIndex);
            ScrollPanel.setBounds(0, 0, 240, 2 * row + 4, 0);
            ScrollPanel.startList(items, 63, "t", null); // a title line moves the box down half a line
            touch(true, false, 120, 2 + line / 2 + row - 1); // the foot of row 0
            assertEquals(0, ScrollPanel.selectedIndex);
         } finally {
            TouchInput.pressed = false;
            TouchInput.touchDown = false;
            ScrollPanel.ready = false;
         }
      }
   }

   private static void touch(boolean pressed, boolean down, int x, int y) {
      TouchInput.pressed = pressed;
      TouchInput.touchDown = down;
      TouchInput.touchX = x;
      TouchInput.touchY = y;
      ScrollPanel.tick(0);
   }

   private static int litPixels(BitmapFont font, String text) {
      int w = 40, h = 40;
      Image image = Image.createImage(w, h);
      Graphics g = image.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, w, h);
      font.drawString(g, text, 4, 4);
      int[] rgb = new int[w * h];
      image.getRGB(rgb, 0, w, 0, 0, w, h);
      int lit = 0;
      for (int i = 0; i < rgb.length; i++)
         if ((rgb[i] & 0xFFFFFF) != 0)
            lit++;
      return lit;
   }
}
