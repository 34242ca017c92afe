/*
 * On any command, sends a quick-join request with -4, then dismisses the dialog.
 */
package app.handlers;

import app.errors.GameProtocol;
import vn.me.screen.Dialog;
import vn.me.screen.event.CommandListener;

final class NegativeFourHandler implements CommandListener {
   /**
    * The data argument is ignored, so repeated commands resend -4.
    */
   public final void onCommand(Object data) {
      GameProtocol.sendQuickJoin(-4);
      Dialog.dismiss();
   }
}
