/*
 * Inbox screen: showMails builds it, fills the list and switches to it. updateMails swaps in a new
 * item list between header and soft keys, each row carrying command 11, and restores a row's
 * focus. Selecting a row shows that mail's name and description in a message; the right key goes
 * back.
 */
package farm.game.client.mail.box;

import app.cache.ui.ShopScreen;
import app.farm.ui.FarmSprite;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.Container;
import vn.me.screen.Dialog;
import vn.me.screen.ItemSlot;
import vn.me.screen.Screen;
import vn.me.screen.command.Command;
import vn.me.screen.common.Layout;
import vn.me.screen.geom.Rect;

public final class MailScreen extends Screen {
    public int selectedIndex;
    private Container list;

    public MailScreen() {
        super(true);
        this.screenId = "MESSAGE_SCREEN";
        this.title = "H\u1ed9p th\u01b0";
        this.rightCommand = new Command(10, FarmSprite.getText(11), this);
    }

    public static void showMails(Vector mails) {
        MailScreen screen = new MailScreen();
        screen.updateMails(mails, 0);
        screen.switchTo(1, true);
    }

    // Refills the list and keeps the selected row.
    public final void updateMails(Vector mails, int selectedIndex) {
        // The old list leaves first so only one list widget stays on the screen.
        this.removeWidget(this.list);
        this.list = ShopScreen.createItemMenu(new Rect(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.headerHeight - Layout.softKeyHeight), mails, null, new Command(11, FarmSprite.getText(247), this), null, Layout.itemHeight);
        this.addWidget(this.list);
        int count = this.list.getChildCount();
        // Clamps the kept index to the new row count: 5 with 3 rows gives 2, and with no rows it
        // gives -1, which skips the focus request.
        this.selectedIndex = selectedIndex < count ? selectedIndex : count - 1;
        if (this.selectedIndex >= 0) {
            this.list.getChild(this.selectedIndex).requestFocus();
        }
    }

    public final void onCommand(Object arg) {
        switch (((Command) ((Object[]) arg)[0]).id) {
        case 10:
            Screen.returnToScreen(null);
            return;
        case 11: {
            // Stored so a later updateMails call can put focus back on this row.
            this.selectedIndex = this.list.getFocusedIndex();
            // Each row is expected to be an ItemSlot holding a Mail.
            Mail mail = (Mail) ((ItemSlot) this.list.getFocused(true)).item;
            Dialog.showMessage(mail.name + ": " + mail.description);
            return;
        }
        default:
            super.onCommand(arg);
        }
    }
}
