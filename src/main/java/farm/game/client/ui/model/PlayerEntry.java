/*
 * Ranking or arena row exposed as a Drawable, with title as description and desc as value text.
 * getAvatar returns the icon, or a mirrored copy that is made on the first mirrored request and
 * reused after that.
 */
package farm.game.client.ui.model;

import app.event.NumberFormat;
import game.platform.IImage;

import vn.me.screen.item.Drawable;

// One player of a ranking list, or one side of an arena room.
public final class PlayerEntry implements Drawable {
    public int playerId;
    public String name;
    public String title;
    public String desc;
    public IImage icon;
    private IImage mirroredIcon;

    public final IImage getAvatar(boolean mirrored) {
        if (!mirrored) {
            return this.icon;
        }
        if (this.mirroredIcon == null) {
            this.mirroredIcon = NumberFormat.mirrorImage(this.icon);
        }
        return this.mirroredIcon;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDescription() {
        return this.title;
    }

    public final IImage getIcon() {
        return this.icon;
    }

    public final String getValueText() {
        return this.desc;
    }

    public final IImage getCornerIcon() {
        return null;
    }
}
