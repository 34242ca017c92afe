package app.errors;

import vn.me.screen.Dialog;
import vn.me.screen.event.CommandListener;

final class OkAction implements CommandListener {

    /**
     * Only closes the current dialog; the command itself is ignored.
     */
    public void onCommand(Object args) {
        Dialog.dismiss();
    }
}
