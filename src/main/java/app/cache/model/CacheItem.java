/*
 * A player-owned item that is both a list entry (name, description, icons and an info dialog for
 * menus) and a scene entity placed at one of eight fixed room positions. The label and stats
 * strings are derived fields: updateLabel and computeStats must run after count, title or the four
 * stats change, since getName and showDetails only read the stored results. Images load lazily:
 * getIcon on first use in a list, and the scene image in update, which must run before paint
 * positions and draws the item.
 */
package app.cache.model;

import app.command.CommandHandler;
import app.event.Fonts;
import app.farm.hud.Entity;
import app.farm.ui.FarmSprite;

import game.platform.IImage;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.command.Command;
import vn.me.screen.item.Drawable;

// An owned item (outfit, furniture, pet...) with prices and stats; placed in a room by its slot.
public final class CacheItem extends Entity implements Drawable {
    /**
     * Eight fixed (x, y) room positions; update picks one from the slot number.
     */
    private static final short[][] SLOTS = {{160, 200}, {60, 170}, {260, 170}, {90, 260}, {230, 260}, {160, 300}, {40, 300}, {280, 300}};

    public int itemId;
    public String name;
    public String title;
    public String displayName;
    public String description;
    public String summary;
    public String iconName;
    public String imageName;
    public String durationText;
    public String priceText;
    public String extra;
    public IImage altImage;
    public int count;
    public int buyPrice;
    public int sellPrice;
    public boolean marked;
    public boolean available;
    /**
     * update maps -1 through (slot & 0x7F) % 8, so 127 % 8 = 7 and an unslotted item stands at
     * (280, 300).
     */
    public byte slot = -1;   // -1: for both; readers without a slot (8/1, 9/25) leave it so
    public int category;
    public int group;
    public int rarity;
    public int strength;
    public int agility;
    public int vitality;
    public int intellect;
    public int value;
    public int durability;
    public int duration;
    public int remaining;
    public int maxCount;
    public int ownerId;
    public int actionFlags;
    private IImage sceneImage;
    private boolean imageAsked;

    public CacheItem() {
        super((byte) 2, 0, 0, -16, -32, 32, 32, null);
    }

    /**
     * With count 3 and title "Hat" the label becomes "Hat (3)"; a count of 0 or 1 leaves the bare
     * title.
     */
    public void updateLabel() {
        this.displayName = this.count > 1 ? this.title + " (" + this.count + ")" : this.title;
    }

    /**
     * The value is the plain sum of the four stats, e.g. 2 + 3 + 1 + 4 = 10; the summary line is
     * rebuilt from the same fields.
     */
    public void computeStats() {
        this.value = this.strength + this.agility + this.vitality + this.intellect;
        this.summary = FarmSprite.getText(57) + ": " + this.strength + "  AGI " + this.agility + "  VIT " + this.vitality + "  INT " + this.intellect;
    }

    /**
     * Passes owned = true, so the action dialog never shows the buy/sell line.
     */
    public void showActions(Command left, Command center, Command right) {
        this.showDetails(true, left, center, right);
    }

    // item dialog; prices are left out for owned items
    public void showDetails(boolean owned, Command left, Command center, Command right) {
        // Only lines with content are added, so the dialog's text array can be empty. The summary
        // is skipped when it equals the description, durability only shows above 0, and the price
        // line only for items not owned.
        Vector lines = new Vector();
        if (this.description != null && this.description.length() > 0) {
            lines.addElement(FarmSprite.getText(354) + ": " + this.description);
        }
        if (this.summary != null && !this.summary.equals(this.description)) {
            lines.addElement(this.summary);
        }
        if (this.durability > 0) {
            lines.addElement(FarmSprite.getText(353) + ": " + this.durability);
        }
        if (!owned) {
            lines.addElement(this.buyPrice + " " + FarmSprite.getText(84) + " / " + this.sellPrice + " " + FarmSprite.getText(251));
        }
        String[] text = new String[lines.size()];
        lines.copyInto(text);
        CommandHandler.instance.showImageDialog(this.getIcon(), this.title, text, left, center, right, true);
    }

    /**
     * Falls back to the title until updateLabel has filled displayName.
     */
    public String getName() {
        return this.displayName != null ? this.displayName : this.title;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * The icon is looked up by name only while no image is held; if that lookup gives nothing,
     * altImage is shown instead.
     */
    public IImage getIcon() {
        if (this.image == null && this.iconName != null) {
            this.image = Fonts.getIcon(this.iconName, true);
        }
        return this.image != null ? this.image : this.altImage;
    }

    public String getValueText() {
        return this.priceText;
    }

    public IImage getCornerIcon() {
        return null;
    }

    public void update() {
        // The slot is re-read on every update, so changing slot moves the item on the next frame.
        short[] spot = SLOTS[(this.slot & 0x7F) % SLOTS.length];
        this.x = spot[0];
        this.y = spot[1];
        this.depth = this.y;
        // imageAsked limits the scene-image lookup to one call per item; if that call returns
        // null, paint keeps drawing the placeholder.
        if (this.sceneImage == null && this.imageName != null && !this.imageAsked) {
            this.imageAsked = true;
            this.sceneImage = Fonts.getIcon(this.imageName, true);
        }
    }

    public void paint() {
        if (this.sceneImage != null) {
            BaseCanvas.graphics.drawImage(this.sceneImage, this.x, this.y, 33);
        } else {
            // Placeholder: a brown 24x20 box centred on x, with its bottom edge on y.
            BaseCanvas.graphics.setColor(0x806040);
            BaseCanvas.graphics.fillRect(this.x - 12, this.y - 20, 24, 20);
        }
    }
}
