import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStorageTest {
   /** Stands in for the game until the game's own MIDlet is in the build. */
   public static class EmptyMIDlet extends MIDlet {
      protected void startApp() {
         javax.microedition.lcdui.Display.getDisplay(this).setCurrent(new Canvas() {
            protected void paint(Graphics g) {
            }
         });
      }

      protected void pauseApp() {
      }

      protected void destroyApp(boolean b) {
      }
   }

   @BeforeClass
   public static void startEmulator() {
      Harness.start(EmptyMIDlet.class.getName());
   }

   @Test
   public void writesOverwritesAndReadsBackRecords() {
      assertEquals("midp20", Harness.midlet().getAppProperty("Glu-Sound-Manager"));
      RecordStorage.deleteStore(5);
      assertFalse(RecordStorage.hasRecords(5));
      assertNull(RecordStorage.readRecord(5, 1));
      assertTrue(RecordStorage.writeRecord(5, 1, new byte[] {1, 2}));
      assertTrue(RecordStorage.writeRecord(5, 1, new byte[] {3}));
      assertArrayEquals(new byte[] {3}, RecordStorage.readRecord(5, 1));
      assertTrue(RecordStorage.hasRecords(5));
      RecordStorage.deleteStore(5);
      assertFalse(RecordStorage.hasRecords(5));
   }

   @Test
   public void unknownRecordIdIsAppendedAndNullDataIsRefused() {
      RecordStorage.deleteStore(6);
      assertTrue(RecordStorage.writeRecord(6, 3, new byte[] {9}));
      assertArrayEquals(new byte[] {9}, RecordStorage.readRecord(6, 1));
      assertFalse(RecordStorage.writeRecord(6, 1, null));
   }
}
