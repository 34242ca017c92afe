/*
 * Listener whose onCommand does nothing, whatever object it receives.
 */
package app.net.session;

import vn.me.screen.event.CommandListener;

public final class SmsFailCallback implements CommandListener {

    public SmsFailCallback(ServerSession owner) {
    }

    public final void onCommand(Object o) {
    }
}
