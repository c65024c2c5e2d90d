/*
 * Saves and loads single byte and string settings in MIDP record stores, one store per name
 * holding one record. Each store call deletes the named store first, so the new value is the only
 * record and gets record ID 1, which is the record the readers fetch. Every error is caught, and
 * the readers fall back to 0 or an empty string.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

final class RecordStorage {
    /**
     * Shared by all the methods; each call opens and closes its own store through this field.
     */
    private RecordStore store;

    public final void storeByte(String name, byte value) {
        try {
            try {
                // Deleting first drops any older value; if no store exists, the delete throws and
                // the error is ignored.
                RecordStore.deleteRecordStore(name);
            } catch (Exception ignored) {
            }

            this.store = RecordStore.openRecordStore(name, true);
            byte[] data = new byte[] {value};
            this.store.addRecord(data, 0, 1);
            this.store.closeRecordStore();
        } catch (Exception e) {
            // Failures are swallowed; the store that a failed add left open is closed.
            try {
                this.store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }

    }

    public final byte readByte(String name) {
        // Returned when the store is empty or anything fails.
        byte value = 0;

        try {
            // Opening with create set to true makes an empty store for an unknown name, so a first
            // read returns 0 and leaves that store behind.
            this.store = RecordStore.openRecordStore(name, true);

            try {
                if (this.store.getNumRecords() > 0) {
                    // Only the first byte of record 1 is read.
                    value = this.store.getRecord(1)[0];
                    this.store.closeRecordStore();
                    return value;
                }

                this.store.closeRecordStore();
            } catch (InvalidRecordIDException e) {
                this.store.closeRecordStore();
                return value;
            }
        } catch (Exception e) {
        }

        return value;
    }

    public final void storeString(String name, String value) {
        try {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception ignored) {
            }

            this.store = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            // writeUTF writes a two-byte length followed by the modified UTF-8 bytes, and readUTF
            // reverses this. A value whose encoding exceeds 65535 bytes throws here, leaving the
            // newly created store empty, so later reads return an empty string.
            dataStream.writeUTF(value);
            byte[] data = byteStream.toByteArray();
            this.store.addRecord(data, 0, data.length);
            this.store.closeRecordStore();
        } catch (Exception e) {
            // Closes the store that a failed add left open.
            try {
                this.store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }

    }

    public final String readString(String name) {
        // Returned for a missing, empty or unreadable store.
        String value = "";

        try {
            this.store = RecordStore.openRecordStore(name, true);

            try {
                if (this.store.getNumRecords() > 0) {
                    byte[] data = this.store.getRecord(1);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    value = dataStream.readUTF();
                    this.store.closeRecordStore();
                    return value;
                }

                this.store.closeRecordStore();
            } catch (InvalidRecordIDException e) {
                this.store.closeRecordStore();
                return value;
            }
        } catch (Exception e) {
        }

        return value;
    }
}
