/*
 * Data row with public fields, read through Drawable getters: title as name, subtitle as
 * description and icon as icon, with no value text or corner icon.
 */
package app.farm.ui;

import game.platform.IImage;

import vn.me.screen.item.Drawable;

// Row data for grid dialogs and for the room list (quantity of total places taken).
public final class ListEntry implements Drawable {
    public int id;
    public String title;
    public String subtitle;
    public IImage icon;
    public byte kind;
    public int quantity;
    public int total;

    /**
     * Empty row; the caller assigns the fields it needs.
     */
    public ListEntry() {
    }

    /**
     * Leaves subtitle, icon and kind unset, so getDescription and getIcon return null for such
     * rows.
     */
    public ListEntry(int id, String title, int quantity, int total) {
        this.id = id;
        this.title = title;
        this.quantity = quantity;
        this.total = total;
    }

    public final String getName() {
        return this.title;
    }

    public final String getDescription() {
        return this.subtitle;
    }

    public final IImage getIcon() {
        return this.icon;
    }

    public final String getValueText() {
        return null;
    }

    public final IImage getCornerIcon() {
        return null;
    }
}
