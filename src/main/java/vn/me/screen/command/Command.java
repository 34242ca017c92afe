/*
 * A soft-key or menu command holding an id, a label, optional data and a listener. perform hands
 * its argument to the listener, or dismisses the current Dialog when there is no listener, which
 * is how the shared ok (-1) and cancel (-2) commands act.
 */
package vn.me.screen.command;

import vn.me.screen.Dialog;
import vn.me.screen.common.ShopItemInfo;
import vn.me.screen.event.CommandListener;

public class Command {

    // a command without listener closes the current dialog
    public static Command ok = new Command(-1, ShopItemInfo.getText(1), null);
    public static Command cancel = new Command(-2, ShopItemInfo.getText(2), null);

    public int id;
    public String label;
    public Object data;
    public CommandListener listener;

    public Command(int id, String label, CommandListener listener) {
        this.id = id;
        this.label = label;
        this.listener = listener;
    }

    public Command(int id, String label, Object data, CommandListener listener) {
        this(id, label, listener);
        this.data = data;
    }

    /**
     * Label-only commands get id -1, the same id as ok.
     */
    public Command(String label, CommandListener listener) {
        this(-1, label, listener);
    }

    public void perform(Object obj) {
        if (this.listener != null) {
            this.listener.onCommand(obj);
        } else {
            Dialog.dismiss();
        }
    }
}
