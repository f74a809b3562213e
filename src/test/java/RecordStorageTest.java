/*
 * Checks RecordStorage on the running emulator: writing, overwriting, reading back and deleting
 * records, keyed by a store number and a record id. Each test deletes its store first, so earlier
 * runs leave nothing behind.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStorageTest {
   @BeforeClass
   public static void startEmulator() {
      Harness.start("GameMIDletBUILDLOT");
   }

   @Test
   public void writesOverwritesAndReadsBackRecords() {
      // The MIDlet must already show the JAD's properties before any storage call is made.
      assertEquals("midp20", Harness.midlet().getAppProperty("Glu-Sound-Manager"));
      RecordStorage.delete(5);
      assertFalse(RecordStorage.exists(5));
      assertNull(RecordStorage.read(5, 1));
      assertTrue(RecordStorage.write(5, 1, new byte[] {1, 2}));
      // A second write to record 1 replaces its two bytes, so the read below returns only the one
      // byte.
      assertTrue(RecordStorage.write(5, 1, new byte[] {3}));
      assertArrayEquals(new byte[] {3}, RecordStorage.read(5, 1));
      assertTrue(RecordStorage.exists(5));
      RecordStorage.delete(5);
      assertFalse(RecordStorage.exists(5));
   }

   @Test
   public void unknownRecordIdIsAppendedAndNullDataIsRefused() {
      RecordStorage.delete(6);
      // Record 3 does not exist in the fresh store, so the data is appended and read back as
      // record 1.
      assertTrue(RecordStorage.write(6, 3, new byte[] {9}));
      assertArrayEquals(new byte[] {9}, RecordStorage.read(6, 1));
      // Null data is refused and write returns false.
      assertFalse(RecordStorage.write(6, 1, null));
   }
}
