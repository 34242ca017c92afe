package app.cache.ui;

import app.command.CommandHandler;
import app.command.GameState;
import app.errors.CacheEntry;
import app.errors.GameProtocol;
import app.farm.hud.CacheUtil;
import app.farm.hud.ProfileScreen;
import app.farm.ui.FarmSprite;

import farm.game.client.ui.message.MessageScreen;

import game.platform.IImage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.Container;
import vn.me.screen.Dialog;
import vn.me.screen.InputScreen;
import vn.me.screen.ItemSlot;
import vn.me.screen.Screen;
import vn.me.screen.command.Command;
import vn.me.screen.common.Layout;
import vn.me.screen.geom.Rect;

// The friend screen: the friend list of server message 44 (names and states; a friend's farm can be visited or a
// message written to them, and a friend asked for by name), with the friend data kept for the session.
public final class BuddyScreen extends Screen {
    // Player id (Integer) -> name; saved to and restored from the record store, capped at 500 by CommandHandler.cachePut.
    public static Hashtable friendCache = new Hashtable();
    // The cached friend list (CacheEntry rows); empty means it must be asked for again.
    public static Vector buddyList = new Vector();
    public static int tab;
    private Container list;
    private FriendEntry selected;

    public BuddyScreen() {
        super(true);
        this.screenId = "BUDDY_SCREEN";
        this.title = FarmSprite.getText(25);
        // CommandHandler 15 opens the "Kết bạn" form (a name); its 6/7 answer comes back to onRequest
        this.leftCommand = new Command(15, FarmSprite.getText(54), CommandHandler.instance);
        this.rightCommand = new Command(10, FarmSprite.getText(11), this);
    }

    // Asks the server for the list (message 44 answers and opens the screen). The friends' ids, which a visit and the
    // friend mark beside a name need, come with 6/1 when the cached list is empty; its rows fill the cache.
    public static void showList() {
        Packet packet = new Packet(44);
        GameProtocol.connection.send(packet);
        // The packet is released once sent; it is not used again.
        packet.release();
        // Only an empty cached list asks for the ids. The anonymous screen is installed before the
        // request so the 6/1 rows reach it.
        if (buddyList.isEmpty()) {
            MessageScreen.instance = new MessageScreen() {
                public void setMessages(Vector rows) {
                    // It unhooks itself on the first answer, so only one reply fills the list and
                    // the name cache.
                    MessageScreen.instance = null;
                    for (int i = 0; i < rows.size(); i++) {
                        CacheEntry entry = (CacheEntry) rows.elementAt(i);
                        buddyList.addElement(entry);
                        CommandHandler.cachePut(friendCache, entry.id, entry.name);
                    }
                }
            };
            FarmSprite.requestFriendList(GameState.localPlayer.id, 0);
        }
        // Shown in both cases; the 44 answer opens the screen.
        Dialog.showWaiting();
    }

    // The mark drawn beside a friend's name (maps, player lists); null for others.
    public static IImage getBuddyIcon(int playerId) {
        // Any match gives the mark; the scan order does not matter.
        for (int i = buddyList.size(); --i >= 0; ) {
            if (((CacheEntry) buddyList.elementAt(i)).id == playerId) {
                return CacheUtil.images[0];
            }
        }
        return null;
    }

    public final void setItems(Vector friendEntries) {
        this.removeWidget(this.list);
        this.list = ShopScreen.createItemMenu(new Rect(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.headerHeight - Layout.softKeyHeight), friendEntries, null, new Command(11, FarmSprite.getText(247), this), null, Layout.itemHeight);
        this.addWidget(this.list);
        // Focus goes to the first row only when the list has rows.
        if (this.list.getChildCount() > 0) {
            this.list.getChild(0).requestFocus();
        }
    }

    // A friend request was accepted: the cached list is stale; the screen is asked for again (44 shows it anew),
    // the notice shown just before (text 293) staying over it.
    public final void onRequest(int buddyId) {
        // Emptying the list makes showList ask for the ids again.
        buddyList.removeAllElements();
        // Set before returnToScreen so the notice outlives the return.
        Screen.currentOverlay.persistent = Screen.currentOverlay.keepOpen = true;
        Screen.returnToScreen(null);
        showList();
    }

    // At logout (Screen's own reset() is the "shown" hook, so this cannot be called reset).
    public static void clear() {
        friendCache.clear();
        buddyList.removeAllElements();
        // The tab is reset too, so the next login starts on the first tab.
        tab = 0;
    }

    public final void onCommand(Object arg) {
        switch (((Command) ((Object[]) arg)[0]).id) {
        case 10:
            Screen.returnToScreen(null);
            return;
        case 11: {
            // Kept for commands 12 and 13, which act on the friend chosen here.
            this.selected = (FriendEntry) ((ItemSlot) this.list.getFocused(true)).item;
            Vector actions = new Vector();
            actions.addElement(new Command(12, FarmSprite.getText(53), this));
            actions.addElement(new Command(13, "Nh\u1eafn tin", this));
            this.showMenu(actions, 2);
            return;
        }
        case 12: {
            // The farm id is the player id, known from the name cache.
            Enumeration keys = friendCache.keys();
            while (keys.hasMoreElements()) {
                Integer key = (Integer) keys.nextElement();
                if (this.selected.displayName.equals(friendCache.get(key))) {
                    CacheEntry entry = new CacheEntry();
                    entry.id = key.intValue();
                    ProfileScreen.guestMode = true;
                    GameState.screenId = 29;
                    CommandHandler.dispatchScreen(entry);
                    return;
                }
            }
            Dialog.showMessage("Kh\u00f4ng t\u00ecm th\u1ea5y n\u00f4ng tr\u1ea1i c\u1ee7a " + this.selected.displayName);
            return;
        }
        case 13:
            // CommandHandler 35 opens the "Nhắn tin" form (its recipient field searches the name cache); 36 sends it.
            CommandHandler.instance.onCommand(new Object[] { new Command(35, "", CommandHandler.instance) });
            ((InputScreen) Screen.currentOverlay).items[0].setText(this.selected.displayName);
            return;
        default:
            super.onCommand(arg);
        }
    }
}
