/*
 * Builds a scrollable list of labels from a vector of commands and places it above a soft key;
 * each label carries its command as its middle command. Selecting an entry closes the menu through
 * the current Screen and then performs that entry's command. The right soft key only closes the
 * menu.
 */
package vn.me.screen;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.command.Command;
import vn.me.screen.common.Assets;
import vn.me.screen.common.Layout;
import vn.me.screen.common.ShopItemInfo;
import vn.me.screen.event.CommandListener;

// the soft-key command menu; left soft key runs the focused entry, right closes
public class PopupMenu extends Container implements CommandListener {

    public Component previousFocus;
    public boolean changed;

    public PopupMenu() {
        this.backgroundStyle = 1;
        this.border = 1;
        this.cyclic = true;
        this.scrollable = true;
        // The menu listens to its own soft keys; ids 0 and 1 tell select apart from close in
        // onCommand.
        this.leftCommand = new Command(0, ShopItemInfo.getText(1), this);
        this.rightCommand = new Command(1, ShopItemInfo.getText(2), this);
    }

    // position: 0 above the left soft key, 1 above the right one, 2 centred
    public void setItems(Vector commands, int position) {
        // Old entries and the scroll are dropped, so the same menu can be refilled.
        removeAll();
        Font font = Assets.defaultFont;
        // Each row is the font height plus one padding above and one below.
        int lineHeight = font.getHeight() + (Layout.padding << 1);
        int w = 60;
        for (int i = 0; i < commands.size(); i++) {
            Command cmd = (Command) commands.elementAt(i);
            if (cmd == null) {
                continue; // an entry no one set (the visit menu's first) is left out
            }
            Label item = new Label(cmd.label, font);
            item.padding = Layout.padding;
            item.height = lineHeight;
            item.focusable = true;
            item.middleCommand = cmd;
            add(item);
            // The width starts at 60 and grows to the widest label plus four paddings; it is then
            // capped to the screen width.
            w = Math.max(w, font.stringWidth(item.text) + (Layout.padding << 2));
        }
        w = Math.min(w, BaseCanvas.width);
        // The extra 2 covers the one-pixel border at the top and bottom. The cap keeps the menu
        // between the header and the soft keys, and rows beyond it are reached by scrolling.
        int h = Math.min(this.children.length * lineHeight + 2, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight);
        // Position 2 centres the menu, since >> applies after the subtraction.
        int x = position == 0 ? 0 : position == 1 ? BaseCanvas.width - w : BaseCanvas.width - w >> 1;
        setBounds(x, BaseCanvas.height - Layout.softKeyHeight - h, w, h);
        // Layout runs after setBounds so that the rows take the final width.
        relayout(1);
        if (this.children.length > 0) {
            // The first row starts focused, so a select right away runs the first entry.
            this.children[0].requestFocus();
        }
    }

    public static void close() {
        Screen screen = (Screen) BaseCanvas.getCurrent();
        if (screen.popupMenu != null) {
            screen.hideMenu();
        }
    }

    private static void select(Component item) {
        Command cmd = item.middleCommand;
        // The command is read before close, and close runs first, so the command acts once the
        // menu is hidden.
        close();
        if (cmd != null) {
            cmd.perform(new Object[]{cmd, item});
        }
    }

    public void onCommand(Object obj) {
        Object[] args = (Object[]) obj;
        // args[0] is the command that fired; for id 0, args[1] is the entry to run.
        if (((Command) args[0]).id == 0) {
            select((Component) args[1]);
        } else {
            close();
        }
    }

    public boolean keyEvent(int type, int code) {
        // Code -5 selects only on type 1, and its type 0 is swallowed so the entry does not run
        // twice. Other keys go to Container to move focus. Every key is reported as handled, so
        // nothing beneath the menu reacts.
        if (code == -5) {
            if (type == 1) {
                select(getFocused(true));
            }
        } else {
            super.keyEvent(type, code);
        }
        return true;
    }

    public void paintBackground() {
        super.paintBackground();
        Component f = getFocused(false);
        if (f != this) {
            BaseCanvas.graphics.setColor(0xBFD7F5);
            // Row y is in content coordinates, so subtracting scrollY places the highlight where
            // the scrolled row is painted.
            BaseCanvas.graphics.fillRect(f.x, f.y - this.scrollY, f.width, f.height);
        }
    }
}
