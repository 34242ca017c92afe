package app.errors;

import app.cache.model.ShopItem;
import app.command.GameState;

// A farm-shop seed/tree/item entry; with id -1 it is the row of one of the three shop tabs.
public final class Plant extends ShopItem {

	private static final String[] TAB_NAMES = {"H\u1ea1t gi\u1ed1ng", "C\u00e2y l\u00e2u n\u0103m", "V\u1eadt ph\u1ea9m"};
	public int requiredLevel;
	public int harvestAmount;
	public int quantity;
	public int regrowCount;
	public byte quality;
	public int basePrice = 1;
	public int growDays;
	public int growHours;
	public int growMinutes;
	public int regrowDays;
	public int regrowHours;
	public int regrowMinutes;

	public Plant(byte kind) {
		this.kind = kind;
	}

	public final String getName() {
		// Tab rows (id -1) need kind 0..2 to index TAB_NAMES.
		return this.id == -1 ? TAB_NAMES[this.kind] : this.name;
	}

	public final void updateLevel() {
		// Badge 1 marks entries above the player's level.
		this.badgeCount = this.requiredLevel > GameState.localPlayer.level ? 1 : 0;
	}

	// grow time in seconds
	public final void setGrowTime(int seconds) {
		// 90061 s gives 1 day, 1 hour, 1 minute; leftover seconds are dropped.
		this.growDays = seconds / 86400;
		this.growHours = seconds / 3600 % 24;
		this.growMinutes = seconds / 60 % 60;
	}

	// regrow time in seconds
	public final void setRegrowTime(int seconds) {
		// Same split as setGrowTime, with seconds dropped.
		this.regrowDays = seconds / 86400;
		this.regrowHours = seconds / 3600 % 24;
		this.regrowMinutes = seconds / 60 % 60;
	}
}
