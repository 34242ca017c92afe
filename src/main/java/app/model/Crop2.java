package app.model;

import game.platform.IImage;

import vn.me.screen.item.Drawable;

// A production item shown by StatusPanel: gauge (mode 2), countdown then "+1 rewardName" (3), count badge (4).
public final class Crop2 implements Drawable {

	public int count;
	public int progress;
	public Object task;
	public String rewardName;

	public final String getName() {
		return this.rewardName;
	}

	public final String getDescription() {
		return null;
	}

	public final IImage getIcon() {
		return null;
	}

	public final String getValueText() {
		return null;
	}

	public final IImage getCornerIcon() {
		return null;
	}
}
