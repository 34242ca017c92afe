/*
 * Listener that shows its fixed message in a dialog on every call, ignoring the object passed;
 * AppController uses it for both success and failure texts.
 */
package app.net.session;

import vn.me.screen.Dialog;
import vn.me.screen.event.CommandListener;

public final class SmsSentCallback implements CommandListener {

    private String message;

    public SmsSentCallback(ServerSession owner, String message) {
        this.message = message;
    }

    public final void onCommand(Object o) {
        Dialog.showMessage(this.message);
    }
}
