/*
 * Mail row with public fields. As a Drawable it exposes only name and description, with no icon,
 * value text or corner icon; level, locked, cost and type are just stored here.
 */
package farm.game.client.mail.box;

import game.platform.IImage;

import vn.me.screen.item.Drawable;

public final class Mail implements Drawable {
    public int id;
    public int level;
    public String name;
    public String description;
    public boolean locked;
    public long cost;
    public byte type;

    public final String getName() {
        return this.name;
    }

    public final String getDescription() {
        return this.description;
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
