package app.cache.ui;

import game.platform.IImage;

import java.util.Hashtable;
import java.util.Vector;

import vn.me.screen.Screen;

public final class BuddyScreen extends Screen {
    // Player id (Integer) -> name; saved to and restored from the record store, capped at 500 by CommandHandler.cachePut.
    public static Hashtable friendCache = new Hashtable();
    // The cached friend list (CacheEntry rows); empty means it must be asked for again.
    public static Vector buddyList = new Vector();
    public static int tab;

    public BuddyScreen() {
        super(true);
        this.screenId = "BUDDY_SCREEN";
    }

    public static IImage findBuddy(int playerId) {
        return null;
    }

    // A friend request was accepted: the cached list is stale.
    public final void onRequest(int buddyId) {
        buddyList.removeAllElements();
    }

    // At logout (Screen's own reset() is the "shown" hook, so this cannot be called reset).
    public static void clear() {
        friendCache.clear();
        buddyList.removeAllElements();
        tab = 0;
    }
}
