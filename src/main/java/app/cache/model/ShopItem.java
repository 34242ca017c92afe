/*
 * Plain holder whose public fields are filled by other code. init must run after id is set so that
 * the icon matches it. The Drawable getters expose name, info text and icon, with no value text or
 * corner icon.
 */
package app.cache.model;

import game.platform.IImage;

import app.event.Fonts;
import vn.me.screen.item.Drawable;

// An entry of the seed/crop/tool lists (shop tabs, storehouse, farm tool bar).
public class ShopItem implements Drawable {

	public int id;
	public String name;
	public IImage icon;
	public int kind;
	public String infoText;
	public int unitPrice;
	public int count;
	public int buyPrice;
	public int sellPrice;
	public int badgeCount;

	public final void init() {
		this.icon = Fonts.getIcon(this.id);
	}

	public String getName() {
		return this.name;
	}

	public final String getDescription() {
		return this.infoText;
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
