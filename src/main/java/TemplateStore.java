import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Keeps byte records in one RMS record store per slot. Each public method opens the store, does
 * one operation, swallows any exception and closes the store, so failures show up only as false,
 * null or a zero count.
 */
public final class TemplateStore
{
    private static String recordName(int slot) {
        // Slot 2 gives the store name template.1p_2.
        return new StringBuffer().append(String.valueOf("template.1p")).append("_").append(String.valueOf(slot)).toString();
    }

    public static void deleteStore(int slot) {
        try {
            RecordStore.deleteRecordStore(recordName(slot));
        } catch (Exception e) {
        }
    }

    public static boolean storeExists(int slot) {
        RecordStore store = null;
        int count = 0;

        try {
            // Opening without create makes a missing store throw, so count stays 0 and the result
            // is false.
            store = RecordStore.openRecordStore(recordName(slot), false);
            count = store.getNumRecords();
        } catch (Exception e) {
        }

        closeStore(store);
        return 0 != count;
    }

    public static byte[] readRecord(int slot, int recordId) {
        RecordStore store = null;
        byte[] data = null;

        try {
            store = RecordStore.openRecordStore(recordName(slot), false);
            // Data stays null if the store or the record is missing.
            data = store.getRecord(recordId);
        } catch (Exception e) {
        }

        closeStore(store);
        return data;
    }

    public static boolean writeRecord(int slot, int recordId, byte[] data) {
        boolean written = false;
        RecordStore store = null;
        String name = recordName(slot);

        try {
            try {
                try {
                    store = RecordStore.openRecordStore(name, false);
                } catch (Exception e) {
                    closeStore(null);
                    // Reached only when the plain open fails, so an absent store is created on its
                    // first write.
                    store = RecordStore.openRecordStore(name, true);
                }

                store.setRecord(recordId, data, 0, data.length);
                written = true;
            } catch (InvalidRecordIDException e) {
                // setRecord rejects an id that does not exist yet, so the data is appended
                // instead, and the store picks the new record's id, which may differ from
                // recordId.
                store.addRecord(data, 0, data.length);
                written = true;
            }
        } catch (Exception e) {
        }

        closeStore(store);
        return written;
    }

    private static void closeStore(RecordStore store) {
        if (null != store) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }

        }
    }
}
