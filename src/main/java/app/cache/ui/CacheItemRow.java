/*
 * Row item built from a text and a font, both passed straight to RowItem.
 */
package app.cache.ui;

import vn.me.screen.Font;
import vn.me.screen.RowItem;

public final class CacheItemRow extends RowItem {
    public CacheItemRow(CacheListScreen owner, String text, Font font) {
        super(text, font);
    }
}
