/*
 * Opens, deletes and lists MIDP record stores. Each opened store is wrapped in a MidpRecordStore,
 * and checked RMS exceptions are rethrown as RuntimeException carrying only the exception's text.
 */
package game.platform.midp;

import game.platform.IRecordManager;
import game.platform.IRecordStore;

import javax.microedition.rms.RecordStore;

public final class MidpRecordManager implements IRecordManager {

    /**
     * With create false, a store that does not exist surfaces as a RuntimeException rather than a
     * null result.
     */
    public IRecordStore openRecordStore(String name, boolean create) {
        try {
            return new MidpRecordStore(RecordStore.openRecordStore(name, create));
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void deleteRecordStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * MIDP returns null here, not an empty array, when the suite owns no record stores.
     */
    public String[] listRecordStores() {
        return RecordStore.listRecordStores();
    }
}
