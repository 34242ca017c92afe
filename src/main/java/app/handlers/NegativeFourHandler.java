package app.handlers;

import app.errors.GameProtocol;
import vn.me.ui.Dialog;
import vn.me.ui.event.Action;

final class NegativeFourHandler implements Action {
   public final void perform(Object data) {
      GameProtocol.sendOpenInventory(-4);
      Dialog.hide();
   }
}
