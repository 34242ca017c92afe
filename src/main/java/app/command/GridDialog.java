package app.command;

import app.cache.ui.ShopScreen;
import app.event.Fonts;
import app.farm.ui.FarmSprite;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.Container;
import vn.me.screen.Dialog;
import vn.me.screen.command.Command;
import vn.me.screen.common.Layout;
import vn.me.screen.event.CommandListener;
import vn.me.screen.geom.Rect;

// A titled scrolling list, one row per Drawable. Without a centre command the choice is sent as command 43 (with the kind).
public class GridDialog extends Dialog
{
  public int kind;
  private String title;

  public GridDialog(CommandListener handler, byte kind, int slotIndex, String title, Vector items, boolean flag, Command left, Command center, Command right, byte closeFlag)
  {
    // slotIndex, flag and closeFlag are taken but not stored.
    this.kind = kind; // the server tells the dialogs apart by kind (the callers' slot is -1 or 1)
    this.title = title;
    setBounds(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight);
    // The list starts below one font line plus padding above and below, which leaves room for the
    // title.
    int top = Fonts.font.getHeight() + (Layout.padding << 1);
    Container list = ShopScreen.createItemMenu(new Rect(Layout.padding, top, this.width - (Layout.padding << 1), this.height - top - Layout.padding), items, left,
        center != null ? center : new Command(43, FarmSprite.getText(10), handler), right != null ? right : Command.cancel, Layout.itemHeight);
    add(list);
    this.focusedChild = list.getChild(0);
  }

  public void paintContent()
  {
    // The title is drawn centred in the band reserved above the list.
    Fonts.font.drawString(BaseCanvas.graphics, this.title, this.width >> 1, Layout.padding, 17);
    super.paintContent();
  }
}
