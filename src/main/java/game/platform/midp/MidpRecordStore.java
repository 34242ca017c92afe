/*
 * Wraps one open MIDP RecordStore behind IRecordStore. Each call goes straight to the store, and
 * any failure, such as an unknown id, a full store or a closed store, is rethrown as a
 * RuntimeException holding the original message text. Callers therefore need no checked-exception
 * handling, but they only get that text and not the original exception type.
 */
package game.platform.midp;

import game.platform.IRecordStore;

import javax.microedition.rms.RecordStore;

public final class MidpRecordStore implements IRecordStore {

    private RecordStore store;

    public MidpRecordStore(RecordStore store) {
        this.store = store;
    }

    /**
     * RMS record ids start at 1; asking for an id that was never added or has been deleted ends in
     * a RuntimeException.
     */
    public byte[] getRecord(int id) {
        try {
            return this.store.getRecord(id);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public int getNumRecords() {
        try {
            return this.store.getNumRecords();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Replaces the whole stored record with the bytes data[offset] to data[offset+length-1].
     */
    public void setRecord(int id, byte[] data, int offset, int length) {
        try {
            this.store.setRecord(id, data, offset, length);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Returns the id RMS gives the new record; that id is what getRecord and setRecord expect
     * later.
     */
    public int addRecord(byte[] data, int offset, int length) {
        try {
            return this.store.addRecord(data, offset, length);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void closeRecordStore() {
        try {
            this.store.closeRecordStore();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
