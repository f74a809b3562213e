import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Keeps byte arrays in RMS record stores, one store per integer slot. Each operation opens its
 * store, does one thing and closes it again. Failures are caught and come back as null, false or a
 * zero count instead of exceptions.
 */
public final class RecordStorage {
   /**
    * For example, slot 2 gives the name template.1p_2.
    */
   private static String recordStoreName(int slot) {
      return new StringBuffer().append("template.1p").append("_").append(String.valueOf(slot)).toString();
   }

   public static void delete(int slot) {
      try {
         RecordStore.deleteRecordStore(recordStoreName(slot));
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Returns false both when the store is empty and when it cannot be opened, because count stays
    * 0 in either case.
    */
   public static boolean exists(int slot) {
      RecordStore store = null;
      int count = 0;

      try {
         count = (store = RecordStore.openRecordStore(recordStoreName(slot), false)).getNumRecords();
      } catch (Exception e) {
         ;
      }

      closeStore(store);
      return count != 0;
   }

   /**
    * Returns null if the store or the record cannot be read.
    */
   public static byte[] read(int slot, int recordId) {
      RecordStore store = null;
      byte[] data = null;

      try {
         data = (store = RecordStore.openRecordStore(recordStoreName(slot), false)).getRecord(recordId);
      } catch (Exception e) {
         ;
      }

      closeStore(store);
      return data;
   }

   /**
    * Opens the existing store, or creates it if opening fails. It overwrites recordId, and if that
    * id does not exist yet it appends instead. RMS addRecord picks the next free id itself, which
    * can differ from recordId.
    */
   public static boolean write(int slot, int recordId, byte[] data) {
      boolean written = false;
      RecordStore store = null;
      String name = recordStoreName(slot);

      try {
         try {
            try {
               store = RecordStore.openRecordStore(name, false);
            } catch(Exception e) {
               closeStore(null);
               store = RecordStore.openRecordStore(name, true);
            }

            // A null data array throws here; the outer catch turns that into a false result.
            store.setRecord(recordId, data, 0, data.length);
            written = true;
         } catch (InvalidRecordIDException e) {
            // The record does not exist yet, so append it.
            store.addRecord(data, 0, data.length);
            written = true;
         }
      } catch (Exception e) {
         ;
      }

      closeStore(store);
      return written;
   }

   /**
    * Accepts null and ignores close errors, so callers can always call it after a failed open.
    */
   private static void closeStore(RecordStore store) {
      if(store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
            ;
         }
      }
   }
}
