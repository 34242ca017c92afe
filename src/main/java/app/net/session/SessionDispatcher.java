package app.net.session;

import app.errors.GameProtocol;
import app.main.AppController;
import vn.me.screen.Dialog;
import vn.me.screen.command.Command;
import vn.me.screen.event.CommandListener;

/** Session-level UI reactions on ServerSession's behalf. */
public final class SessionDispatcher implements CommandListener {

    /** The session could not start: drop the waiting box and say so; the login screen stays for a retry. */
    public final void showSessionFailed() {
        // The waiting box is closed before the message is shown, so the message is not hidden
        // behind it.
        Dialog.closeWaiting();
        Dialog.showMessage(GameProtocol.getText(82));
    }

    public final void onCommand(Object o) {
        Command cmd = (Command) ((Object[]) o)[0];
        // Only command 2 is handled, and its data must be the link String. Other ids are ignored.
        if (cmd.id == 2) {
            Dialog.dismiss();
            AppController.openLink((String) cmd.data);
        }
    }
}
