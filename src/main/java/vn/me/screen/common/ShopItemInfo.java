/*
 * Holds one item record as plain public fields and offers it to painting through Drawable, using
 * name, description and image. It gives no value text and no corner icon. The static getText maps
 * the label ids 1, 2, 16 and 17 to fixed strings and returns any other id as its decimal digits.
 */
package vn.me.screen.common;

import game.platform.IImage;

import vn.me.screen.item.Drawable;

// the toolkit's own labels (getText) and an item record received from the server
public class ShopItemInfo implements Drawable {

    public int id;
    public String name;
    public String description;
    public String icon;
    public String ownerName;
    public String key;
    public byte kind;
    public byte slot;
    public byte flags;
    public byte stage;
    public int ownerId;
    public int quantity;
    public int maxQuantity;
    public int hp;
    public int damage;
    public int defense;
    public int speed;
    public long gold;
    public long price;
    public long secondaryPrice;
    public long exp;
    public IImage image;

    public static String getText(int id) {
        switch (id) {
            case 1:
                return "OK";
            case 2:
                return "\u0110\u00f3ng";
            case 16:
                return "Menu";
            case 17:
                return "Nh\u1eadp";
            default:
                // Example: getText(5) returns "5".
                return String.valueOf(id);
        }
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public IImage getIcon() {
        return this.image;
    }

    public String getValueText() {
        return null;
    }

    public IImage getCornerIcon() {
        return null;
    }
}
