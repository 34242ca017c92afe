/*
 * Keeps the screen, slot and crop captured when the confirm opened. On the command it closes the
 * dialog first, then digs up that slot by the crop's id.
 */
package app.errors;

import vn.me.screen.Dialog;
import vn.me.screen.event.CommandListener;

// "Yes" of the dig-up confirm.
public final class PlotAction implements CommandListener {

	private FarmScreen screen;
	private int slotIndex;
	private Crop crop;

	public PlotAction(FarmScreen screen, int slotIndex, Crop crop) {
		this.screen = screen;
		this.slotIndex = slotIndex;
		this.crop = crop;
	}

	public final void onCommand(Object args) {
		Dialog.dismiss();
		FarmScreen.digUpSlot(this.screen, this.slotIndex, this.crop.id);
	}
}
