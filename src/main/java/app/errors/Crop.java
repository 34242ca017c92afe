package app.errors;

import game.platform.IImage;

import app.event.Fonts;
import vn.me.screen.common.ImageCache;

// The crop on one farm plot. Between server updates it grows by its timer: xp rises evenly from the
// value received to xpMax over `duration` seconds after lastUpdate; level = xp / (xpMax / 5), 5 = ripe.
public final class Crop {

	public long id;
	public int typeId;
	public String label = "";
	public byte stage;
	public byte subStage;
	public byte level;
	public int xp;
	public int xpMax;
	public int progress;
	public byte goldCount;
	public byte xpCount;
	public byte ownGoldMarks;
	public byte ownXpMarks;
	public int duration;
	public int cost;
	public int goldReward;
	public int xpReward;
	public int pestCount;
	public long lastUpdate;
	public long updatedAt;
	public IImage image;
	private int startXp;

	/**
	 * id, lastUpdate and updatedAt are kept; only the crop's content is cleared.
	 */
	public final void reset() {
		this.typeId = 0;
		this.label = "";
		this.stage = 0;
		this.subStage = 0;
		this.level = 0;
		this.xp = 0;
		this.xpMax = 0;
		this.progress = 0;
		this.goldCount = 0;
		this.xpCount = 0;
		this.ownGoldMarks = 0;
		this.ownXpMarks = 0;
		this.duration = 0;
		this.cost = 0;
		this.goldReward = 0;
		this.xpReward = 0;
		this.pestCount = 0;
		this.image = null;
	}

	// after a full read from the server
	public final void refresh() {
		// startXp is the base that tick() interpolates from. Skipping this after a read would grow
		// the crop from an old value.
		this.startXp = this.xp;
		this.invalidate();
	}

	// progress (0..100) inside the current level
	public final void update() {
		// With xpMax 100 each level is 20 xp. xp 50 at level 2 gives (50 - 40) * 100 / 20 = 50.
		int levelXp = this.xpMax / 5;
		this.progress = levelXp > 0 ? (this.xp - levelXp * this.level) * 100 / levelXp : 0;
	}

	public final void tick() {
		int levelXp = this.xpMax / 5;
		// No growth without an xpMax of at least 5, or once ripe.
		if (levelXp <= 0 || this.level >= 5) {
			return;
		}
		long elapsed = (System.currentTimeMillis() - this.lastUpdate) / 1000L;
		// With startXp 40, xpMax 100, duration 600 and 300 s elapsed, xp is 70. The long product
		// avoids int overflow, and past duration xp is pinned to xpMax.
		this.xp = elapsed >= this.duration ? this.xpMax : this.startXp + (int) ((long) (this.xpMax - this.startXp) * elapsed / this.duration);
		// xp 70 with 20 per level gives level 3; the result never goes above 5.
		this.level = (byte) Math.min(5, this.xp / levelXp);
		this.update();
	}

	// seed stage: the farm's alternative crop image; later stages: frame `level` of the type's art, else the farm's crop image
	public final void invalidate() {
		if (this.typeId == 0) {
			this.image = null;
			return;
		}
		FarmScreen farm = FarmScreen.getInstance();
		if (this.level == 0) {
			this.image = farm.altCropImage;
			return;
		}
		// The type's frames come from Assets.loadSet under "typeId:level". The first getIcon miss
		// asks for the set, and the farm image stands in until then.
		IImage art = Fonts.getIcon(this.typeId) != null ? ImageCache.get(this.typeId + ":" + this.level) : null;
		this.image = art != null ? art : farm.cropImage;
	}
}
