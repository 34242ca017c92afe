/*
 * A player record used as a list entry: its name and detail feed the list row, and its icon is a
 * shared per-gender picture.
 */
package app.errors;

import game.platform.IImage;

import vn.me.screen.common.ImageLoader;
import vn.me.screen.item.Drawable;

// A player record: the logged-in player, the visited farm's owner, buddy and map list rows.
public final class CacheEntry implements Drawable {

	/**
	 * One picture per gender, loaded from /profile.dat on first use and shared by every entry.
	 */
	private static IImage[] genderIcons = new IImage[2];
	public int id;
	public String name;
	public String displayName;
	public byte avatarType;
	/**
	 * -1 until a level has been set.
	 */
	public int level = -1;
	public int experience;
	public long money;
	public long coins;
	public int score;
	public int rank;
	public String detail;
	public boolean available;
	public int mode;
	public int modeMax;
	public int tempIndex;

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final IImage getImage() {
		// avatarType 1 selects slot 1 and picture 57; every other value, 0 included, selects slot
		// 0 and picture 58.
		int gender = this.avatarType == 1 ? 1 : 0;
		if (genderIcons[gender] == null) {
			genderIcons[gender] = ImageLoader.loadImage("/profile.dat", gender == 1 ? 57 : 58);
		}
		return genderIcons[gender];
	}

	public final String getName() {
		return this.name;
	}

	public final String getDescription() {
		return this.detail;
	}

	public final IImage getIcon() {
		return this.getImage();
	}

	public final String getValueText() {
		return null;
	}

	public final IImage getCornerIcon() {
		return null;
	}
}
