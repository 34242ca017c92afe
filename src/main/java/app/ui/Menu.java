package app.ui;

import app.cache.model.CacheItem;
import app.cache.model.ShopItem;
import app.errors.FarmScreen;
import app.event.Fonts;
import game.platform.IImage;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.Component;
import vn.me.screen.Dialog;
import vn.me.screen.RowItem;
import vn.me.screen.Screen;
import vn.me.screen.command.Command;
import vn.me.screen.event.CommandListener;

// A horizontal bar of 36-px cells at the bottom of the farm and map screens.
// kind 0: seeds and tools (ShopItem, quantities = Integer counts, -1 unlimited); 1: tool icons (IImage); 2: item groups (CacheItem[]).
public class Menu extends Dialog implements CommandListener
{
  private static final int CELL = 36;
  private byte kind;
  private Vector items;
  private Vector quantities;
  private Command cellLeft;
  private Command cellCenter;
  private Command cellRight;
  private String message;

  public Menu(Command left, Command center, Command right)
  {
    this.leftCommand = left;
    this.middleCommand = center;
    this.rightCommand = right;
    this.scrollable = true;
  }

  /**
   * Both vectors are kept as given and indexed together, so for kind 0 they must hold one quantity
   * per item.
   */
  public void setItems(byte kind, Vector items, Vector quantities, Command left, Command center, Command right)
  {
    this.kind = kind;
    this.items = items;
    this.quantities = quantities;
    this.cellLeft = left;
    this.cellCenter = center;
    this.cellRight = right;
    build();
  }

  private void build()
  {
    removeAll();
    int n = this.items.size();
    // Cells are centred when they all fit, e.g. width 240 and 4 cells give (240 - 144) >> 1 = 48;
    // when they don't fit they start at 0 and scrollTo moves them.
    int x = Math.max(0, this.width - n * CELL >> 1);
    for (int i = 0; i < n; i++) {
      Object entry = this.items.elementAt(i);
      IImage icon;
      String text = "";
      if (this.kind == 1) {
        icon = (IImage) entry;
      } else if (this.kind == 2) {
        CacheItem[] group = (CacheItem[]) entry;
        // The group's first item stands for the whole group, so a group needs at least one item;
        // the text is the group's size.
        icon = group[0].getIcon();
        text = String.valueOf(group.length);
      } else {
        icon = ((ShopItem) entry).icon;
        int count = ((Integer) this.quantities.elementAt(i)).intValue();
        // A count of -1 means unlimited and shows no number.
        if (count >= 0) {
          text = String.valueOf(count);
        }
      }
      RowItem cell = new RowItem(text, Fonts.font);
      cell.setBounds(x + i * CELL, 2, CELL, this.height - 4);
      cell.setImage(icon);
      cell.iconAnchor = 2;
      cell.textAnchor = 33;
      cell.spacing = (this.height >> 1) - 3;
      cell.focusFont = Fonts.selectedFont;
      cell.focusColor = Fonts.highlight;
      cell.leftCommand = this.cellLeft;
      cell.middleCommand = this.cellCenter;
      cell.rightCommand = this.cellRight;
      add(cell);
    }
  }

  // the focused cell is shifted into view
  public void scrollTo(int x, int y, int w, int h)
  {
    // Every cell moves by how far the given cell sticks out of the bar, e.g. width 240, cell at x
    // 228 and 36 wide gives a shift of -24.
    int shift = x < 0 ? -x : x + w > this.width ? this.width - x - w : 0;
    for (int i = 0; i < this.children.length; i++) {
      Component c = this.children[i];
      c.setBounds(c.x + shift, c.y, c.width, c.height);
    }
  }

  // left and right move along the bar; other keys go on to the screen
  public boolean keyEvent(int type, int code)
  {
    int n = this.children.length;
    if (type == 0 && (code == -3 || code == -4) && n > 0) {
      // Left adds n - 1, which is one step back modulo n, so focus wraps from the first cell to
      // the last and from the last to the first.
      this.children[(getFocusedIndex() + (code == -3 ? n - 1 : 1)) % n].requestFocus();
      return true;
    }
    return false;
  }

  public int getSelected()
  {
    return getFocusedIndex();
  }

  public Object getSelectedItem()
  {
    int i = getSelected();
    if (i < 0) {
      return null;
    }
    // For kind 2 the first item of the selected group is returned.
    return this.kind == 2 ? ((CacheItem[]) this.items.elementAt(i))[0] : this.items.elementAt(i);
  }

  public Component getItem(int i)
  {
    // Only the upper bound is checked; a negative index is passed on to the array.
    return i < this.children.length ? this.children[i] : null;
  }

  // what is left of the selected seed
  public int getSelectedCount()
  {
    // Only for kind 0, where quantities holds a count per item, and only with a cell selected.
    return ((Integer) this.quantities.elementAt(getSelected())).intValue();
  }

  public void useSelected()
  {
    int i = getSelected();
    int count = getSelectedCount();
    // Unlimited (-1) and used-up (0) counts are left as they are.
    if (count > 0) {
      this.quantities.setElementAt(new Integer(count - 1), i);
      ((RowItem) this.children[i]).setText(String.valueOf(count - 1));
    }
  }

  // the selected entry is used up: it leaves the bar, and the bar leaves the screen until it is added again
  public void close()
  {
    int i = getSelected();
    // Removed from both vectors at the same index so items and counts stay aligned before the
    // rebuild.
    this.items.removeElementAt(i);
    this.quantities.removeElementAt(i);
    build();
    if (this.parent != null) {
      this.parent.remove(this);
    }
  }

  public void addItem(ShopItem item, int amount)
  {
    // Entries are cast to ShopItem, so this is for kind 0 only; a known id only raises its count,
    // and unlimited stays unlimited.
    for (int i = 0; i < this.items.size(); i++) {
      if (((ShopItem) this.items.elementAt(i)).id == item.id) {
        int count = ((Integer) this.quantities.elementAt(i)).intValue();
        if (count >= 0) {
          this.quantities.setElementAt(new Integer(count + amount), i);
          ((RowItem) this.children[i]).setText(String.valueOf(count + amount));
        }
        return;
      }
    }
    // A new entry is appended to both vectors and the cells are rebuilt.
    this.items.addElement(item);
    this.quantities.addElement(new Integer(amount));
    build();
  }

  // a seed or tool was chosen: the farm plants it on the plots, the bar steps aside meanwhile
  public void onCommand(Object o)
  {
    // Only command id 1 acts, and the items must be ShopItems.
    if (((Command) ((Object[]) o)[0]).id == 1) {
      FarmScreen farm = FarmScreen.getInstance();
      farm.selectedItem = (ShopItem) this.items.elementAt(getSelected());
      farm.holdSelectedItem();
      this.parent.remove(this);
    }
  }

  // the bar leaves the screen until the screen adds it again
  public void removeFrom(Screen screen)
  {
    screen.removeWidget(this);
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public void paintContent()
  {
    super.paintContent();
    if (this.message != null) {
      // The message is centred on the bar's top edge.
      Fonts.font.drawString(BaseCanvas.graphics, this.message, this.width >> 1, 0, 17);
    }
  }

  // the bar keeps no image cache of its own
  public static void reset()
  {
  }
}
