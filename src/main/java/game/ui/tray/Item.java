/*
 * Scene entity for a home item built from a ShopItemInfo. Static helpers place new items by slot,
 * remove one by id through SceneManager, replace an item when its growth stage changes, and total
 * counts or gold per category over the actors and the item group. Icons are cached per category
 * and stage. Each update an ungrouped item strolls around its home x; paint adds a marker and
 * status text above it.
 */
package game.ui.tray;

import app.event.Fonts;
import app.event.NumberFormat;
import app.event.SceneManager;
import app.farm.hud.Entity;

import game.platform.IImage;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.common.ImageLoader;
import vn.me.screen.common.ShopItemInfo;

// An item living in the home scene (animal, egg...): keyed by a string, with category, growth stage and stats.
public final class Item extends Entity {
    /**
     * One marker image shared by all items, drawn above highlighted or ready ones.
     */
    public static IImage markerImage = ImageLoader.loadImage("/ui.dat", 4);
    public static Object lock = new Object();
    /**
     * 3 categories by 8 stages, filled lazily by createIcon.
     */
    private static IImage[] icons = new IImage[24];

    public ShopItemInfo data;
    /**
     * Any nonzero value stops the wandering in update.
     */
    public int isInGroup;
    private boolean ready;
    private String statusText;
    /**
     * homeX is the slot position; targetX is where the item is walking to.
     */
    private int homeX;
    private int targetX;

    private Item(ShopItemInfo info) {
        super((byte) 4, 0, 0, -15, -25, 30, 25, null);
        this.stage = 1;
        this.data = info;
        this.image = createIcon(info.kind, info.key, info.stage);
    }

    // home item from a 4/2 or 4/3 record; its quantity is the growth stage; placed by slot, right of the barn (ItemGroup)
    public static Item create(ShopItemInfo info) {
        // The id string becomes the key SceneManager.removeItem looks the item up by.
        info.key = String.valueOf(info.id);
        info.stage = (byte) info.quantity;
        Item item = new Item(info);
        // Eight slots per row 90 px apart from x 240, three rows 40 px apart from y 200, then the
        // rows repeat, e.g. slot 10 gives x 420, y 240, and slot 26 lands on slot 2's spot.
        item.x = item.homeX = item.targetX = 240 + info.slot % 8 * 90;
        item.y = 200 + info.slot / 8 % 3 * 40;
        return item;
    }

    public static void remove(int id) {
        Vector[] lists = {SceneManager.actors, SceneManager.itemGroup == null ? null : SceneManager.itemGroup.items};
        for (int l = 0; l < 2; l++) {
            // Scans backwards and returns after the first match, so one call removes at most one
            // item.
            for (int i = lists[l] == null ? 0 : lists[l].size(); --i >= 0; ) {
                Item item = (Item) lists[l].elementAt(i);
                if (item.data.id == id) {
                    SceneManager.removeItem(item.data.key);
                    return;
                }
            }
        }
    }

    // a new item when the stage changed, else null
    public static Item upgrade(Item item, byte stage) {
        // An unchanged stage returns null and the caller keeps the old item.
        if (item.data.stage == stage) {
            return null;
        }
        // The stage goes into quantity because create reads it from there; both items share the
        // same data object.
        item.data.quantity = stage;
        Item next = create(item.data);
        // The new item starts at the old spot but its home and target are the slot position, so
        // update walks it back there.
        next.x = item.x;
        next.y = item.y;
        return next;
    }

    // the totals are counted from the scene when asked (getCounts/getValues), so nothing is kept here
    public static void save(int category, int stage, int slot) {
    }

    public static int[] getCounts() {
        return tally(false);
    }

    public static int[] getValues() {
        return tally(true);
    }

    private static int[] tally(boolean values) {
        int[] result = new int[3];
        Vector[] lists = {SceneManager.actors, SceneManager.itemGroup == null ? null : SceneManager.itemGroup.items};
        for (int l = 0; l < 2; l++) {
            for (int i = lists[l] == null ? 0 : lists[l].size(); --i >= 0; ) {
                Item item = (Item) lists[l].elementAt(i);
                // Categories 1 to 3 map to indexes 0 to 2; any other category is skipped.
                int c = item.getCategory() - 1;
                if (c >= 0 && c < 3) {
                    // Gold is cast to int and summed per category; in count mode each item adds 1.
                    result[c] += values ? (int) item.data.gold : 1;
                }
            }
        }
        return result;
    }

    // icon of a category (1..3) at a growth stage; /barn.dat 20 + 8 * (category - 1) + stage
    public static IImage createIcon(int category, String key, int stage) {
        // Out-of-range input is clamped, e.g. category 2 with stage 9 gives index 8 + 7 = 15.
        int index = NumberFormat.clamp(category - 1, 0, 2) * 8 + NumberFormat.clamp(stage, 0, 7);
        if (icons[index] == null) {
            icons[index] = ImageLoader.loadImage("/barn.dat", 20 + index);
        }
        return icons[index];
    }

    public int getCategory() {
        return this.data.kind;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setState(byte state) {
        // Only state 1 counts as ready.
        this.ready = state == 1;
    }

    public void setName(String name) {
        this.data.name = name;
    }

    public void setStatus(int status, String text) {
        // A status of 0 clears the text whatever is passed.
        this.statusText = status != 0 ? text : null;
    }

    public void update() {
        if (this.isInGroup == 0) {
            // Once the target is reached, a 1-in-100 roll per update picks a new target from homeX
            // - 40 plus randomInt(80).
            if (this.x == this.targetX && NumberFormat.randomInt(100) == 0) {
                this.targetX = this.homeX - 40 + NumberFormat.randomInt(80);
            }
            // Moves one pixel per update toward the target.
            this.x += NumberFormat.clamp(this.targetX - this.x, -1, 1);
        }
        this.depth = this.y;
    }

    public void paint() {
        BaseCanvas.graphics.drawImage(this.image, this.x, this.y, 33);
        // Marker and text stack upward from the hit box top; the marker pushes the text 16 px
        // higher.
        int top = this.y + this.hitY;
        if (this.highlighted || this.ready) {
            BaseCanvas.graphics.drawImage(markerImage, this.x, top, 33);
            top -= 16;
        }
        if (this.statusText != null) {
            Fonts.font.drawString(BaseCanvas.graphics, this.statusText, this.x, top - Fonts.font.getHeight(), 17);
        }
    }
}
