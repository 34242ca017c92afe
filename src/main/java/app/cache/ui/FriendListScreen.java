package app.cache.ui;

import app.command.CommandHandler;
import app.command.GameState;
import app.errors.CacheEntry;
import app.errors.GameProtocol;
import app.farm.hud.ProfileScreen;
import app.farm.ui.FarmSprite;

import java.util.Enumeration;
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

// The friend list of server message 44: names and states; a friend's farm can be visited or a message written to them.
public final class FriendListScreen extends Screen {
    private Container list;
    private FriendEntry selected;

    public FriendListScreen() {
        super(true);
        this.screenId = "FRIEND_LIST_SCREEN";
        this.helpText = FarmSprite.getText(25);
        this.rightCommand = new Command(10, FarmSprite.getText(11), this);
    }

    // Asks the server for the list (message 44 answers and opens the screen).
    public static void showList() {
        Packet packet = new Packet(44);
        GameProtocol.connection.send(packet);
        packet.release();
        Dialog.showWaiting();
    }

    public final void setItems(Vector friendEntries) {
        this.removeWidget(this.list);
        this.list = ShopScreen.createItemMenu(new Rect(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.headerHeight - Layout.softKeyHeight), friendEntries, (Command) null, new Command(11, FarmSprite.getText(247), this), (Command) null, Layout.itemHeight);
        this.addWidget(this.list);
        if (this.list.getChildCount() > 0) {
            this.list.getChild(0).requestFocus();
        }
    }

    public final void onCommand(Object arg) {
        switch (((Command) ((Object[]) arg)[0]).id) {
        case 10:
            Screen.returnToScreen((Screen) null);
            return;
        case 11: {
            this.selected = (FriendEntry) ((ItemSlot) this.list.getFocused(true)).item;
            Vector actions = new Vector();
            actions.addElement(new Command(12, FarmSprite.getText(53), this));
            actions.addElement(new Command(13, "Nh\u1eafn tin", this));
            this.showMenu(actions, 2);
            return;
        }
        case 12: {
            // The farm id is the player id, known from the name cache.
            Enumeration keys = BuddyScreen.friendCache.keys();
            while (keys.hasMoreElements()) {
                Integer key = (Integer) keys.nextElement();
                if (this.selected.displayName.equals(BuddyScreen.friendCache.get(key))) {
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
