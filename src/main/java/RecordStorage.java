/*
 * Persists one OrderRecord as record 1 of an RMS record store whose name joins a fixed prefix,
 * group, name, slot and index. loadRecord and saveRecord each open the store (creating it if
 * absent), read or write that single serialized record, and close it in a finally block. Both
 * share one layout: paidAmount first, then the remaining fields in a fixed order only when
 * paidAmount is below index, so both methods must keep that order and condition in step. Failures
 * are printed and become null on load or a skipped write on save.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {
    /**
     * A null or empty slot falls back to "00". The store is opened with createIfNecessary true,
     * authmode 1 and writable true; any exception gives null.
     */
    private static RecordStore openStore(String group, String name, String slot, int index) {
        if (slot == null || slot.length() == 0) {
            slot = "00";
        }

        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(buildStoreName(group, name, slot, index), true, 1, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return store;
    }

    /**
     * Parts are joined with no separators: group "a", name "b", slot "00", index 3 give
     * "dcnab003". RMS limits names to 32 characters.
     */
    public static final String buildStoreName(String group, String name, String slot, int index) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("dcn");
        buffer.append(group);
        buffer.append(name);
        buffer.append(slot);
        buffer.append(index);
        return buffer.toString();
    }

    public static final OrderRecord loadRecord(String group, String name, String slot, int index) {
        RecordStore store;
        if ((store = openStore(group, name, slot, index)) == null) {
            return null;
        } else {
            try {
                // An empty store means nothing was saved, returned as null rather than an empty
                // record.
                if (store.getNumRecords() == 0) {
                    return null;
                }

                // The array is sized from record 1, so getRecord fills it completely.
                byte[] bytes = new byte[store.getRecordSize(1)];
                int length = store.getRecord(1, bytes, 0);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes, 0, length);
                DataInputStream dataStream = new DataInputStream(byteStream);
                OrderRecord record = new OrderRecord();
                int status = dataStream.readInt();
                record.paidAmount = status;
                // The extra fields are read only if paidAmount is below index and more than the
                // int was stored; otherwise they keep what OrderRecord sets at construction.
                if (status < index && bytes.length > 4) {
                    record.smsCount = dataStream.readInt();
                    record.smsAddress = dataStream.readUTF();
                    record.smsContent = dataStream.readUTF();
                    record.notice = dataStream.readUTF();
                    record.smsPrice = dataStream.readInt();
                    record.freeSmsAddress = dataStream.readUTF();
                    record.freeSmsContent = dataStream.readUTF();
                    record.depositMode = dataStream.readBoolean();
                    record.sentCount = dataStream.readInt();
                    record.freeSmsTime = dataStream.readLong();
                }

                byteStream.close();
                dataStream.close();
                return record;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public static final void saveRecord(OrderRecord record, String group, String name, String slot, int index) {
        RecordStore store;
        if ((store = openStore(group, name, slot, index)) != null) {
            try {
                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream dataStream;
                    (dataStream = new DataOutputStream(byteStream)).writeInt(record.paidAmount);
                    // Same condition as in loadRecord, so the reader knows whether more follows.
                    if (record.paidAmount < index) {
                        dataStream.writeInt(record.smsCount);
                        // writeUTF throws on a null string; the catch then leaves the stored
                        // record unchanged.
                        dataStream.writeUTF(record.smsAddress);
                        dataStream.writeUTF(record.smsContent);
                        dataStream.writeUTF(record.notice);
                        dataStream.writeInt(record.smsPrice);
                        dataStream.writeUTF(record.freeSmsAddress);
                        dataStream.writeUTF(record.freeSmsContent);
                        dataStream.writeBoolean(record.depositMode);
                        dataStream.writeInt(record.sentCount);
                        dataStream.writeLong(record.freeSmsTime);
                    }

                    byte[] bytes = byteStream.toByteArray();
                    // The first save adds record 1; later saves overwrite it.
                    if (store.getNumRecords() == 0) {
                        store.addRecord(bytes, 0, bytes.length);
                    } else {
                        store.setRecord(1, bytes, 0, bytes.length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
