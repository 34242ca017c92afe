/*
 * Opens, deletes and lists named record stores; create allows making one.
 */
package game.platform;

public interface IRecordManager {

    IRecordStore openRecordStore(String name, boolean create);

    void deleteRecordStore(String name);

    String[] listRecordStores();
}
