/*
 * Friend row for a Drawable list, with no icon or corner icon; displayName is its name and
 * description its description.
 */
package app.cache.ui;

import game.platform.IImage;

import vn.me.screen.item.Drawable;

public final class FriendEntry implements Drawable {
    public byte type;
    public byte state;
    public String userName;
    public String displayName;
    public String description;
    public String time;

    /**
     * Only type is set here, so the other getters return null until the list builder fills those
     * fields.
     */
    public FriendEntry(byte type) {
        this.type = type;
    }

    public final String getName() {
        return this.displayName;
    }

    public final String getDescription() {
        return this.description;
    }

    public final IImage getIcon() {
        return null;
    }

    // State 1 = online; otherwise the time the server gives.
    public final String getValueText() {
        return this.state == 1 ? "Online" : this.time;
    }

    public final IImage getCornerIcon() {
        return null;
    }
}
