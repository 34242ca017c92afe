/*
 * Record access by id: read, count, overwrite from a byte range, or append, which returns an id.
 */
package game.platform;

public interface IRecordStore {

    byte[] getRecord(int id);

    int getNumRecords();

    void setRecord(int id, byte[] data, int offset, int length);

    int addRecord(byte[] data, int offset, int length);

    void closeRecordStore();
}
