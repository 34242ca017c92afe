/*
 * Models an avatar or pet on a map: a shared set of images loaded once from a resource pack, a
 * list of worn items, and a path of points that update steps toward a few pixels per call. The
 * player's own avatar is kept in ownAvatar, which focusOn also hands to the world map, and which
 * preview and the constructor read. update moves along the path or lets an idle pet wander, then
 * paint draws a body made of shapes, the name and title lines, battle figures and any attached
 * trade or battle view.
 */
package app.farm.hud;

import app.battle.BattleManager;
import app.battle.TargetSelector;
import app.battle.TradeWindow;
import app.cache.model.CacheItem;
import app.command.GameState;
import app.event.Fonts;
import app.event.NumberFormat;
import app.handlers.WorldMapScreen;
import app.ui.Draw;

import game.platform.IGraphics;
import game.platform.IImage;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.Font;
import vn.me.screen.common.ImageLoader;

// An avatar (player or pet) in a room or map: walks along the points the server sends,
// faces its direction, and draws its name and title. ownAvatar is the player's own.
public final class CacheUtil extends Entity {
    public static CacheUtil ownAvatar;
    public static IImage[] images = new IImage[1];
    public static IImage[][] frames = new IImage[1][2];
    public static IImage[] badges = new IImage[1];
    public static IImage playerIcon;
    public static int[][] spawnPoints = {{45, 160}, {45, 220}, {45, 280}};
    public static int spawnIndex;
    public static int[][][] spawnGrid = {{{100, 200}, {220, 210}, {160, 240}}, {{80, 280}, {240, 280}, {160, 300}}};
    public static boolean moving;
    private static final int[] PET_COLORS = {0, 0xF0E040, 0xC08040, 0xFFFFFF, 0x808080};

    // /profile.dat 7 heart, 8-9 fight cloud, 10 ready badge, 11 player icon
    static {
        // Pack entries 7 to 11 fill the shared images at class load, so every avatar draws the
        // same image objects.
        byte[][] pack = ImageLoader.readPack(CacheUtil.class.getResourceAsStream("/profile.dat"));
        images[0] = ImageLoader.createImage(pack, 7);
        frames[0][0] = ImageLoader.createImage(pack, 8);
        frames[0][1] = ImageLoader.createImage(pack, 9);
        badges[0] = ImageLoader.createImage(pack, 10);
        playerIcon = ImageLoader.createImage(pack, 11);
    }

    public int id;
    public String ownerName = "";
    public byte ownerType;
    public int ownerLevel;
    public IImage buddyIcon;
    public int facing = 1;
    public boolean isOwn;
    public boolean visible = true;
    public int variant;
    public int spotIndex;
    public int group;
    public String tag;
    public int homeX;
    public int homeY;
    public boolean ready;
    public boolean needsRefresh;
    public TradeWindow trade;
    public TargetSelector battle;
    public Vector items = new Vector();
    public long lastMoveTime;
    public short[][] path;
    public int pathIndex;
    public int hp;
    public int maxHp;
    public int mp;
    public int atk;
    private int stake;
    private int score;
    private String title;
    private String selectedName;
    private int anim;
    private long animEnd;
    private boolean busy;

    public CacheUtil(int id, int variant) {
        // Variant 0 is drawn as a person and any other value as a pet, and the super call's sizes
        // follow that: -60 and 60 for a person, -24 and 24 for a pet.
        super((byte) 1, 0, 0, -10, variant == 0 ? -60 : -24, 20, variant == 0 ? 60 : 24, null);
        this.id = id;
        this.variant = variant;
        // GameState.localPlayer must be set before any avatar is built, since its id is read here.
        this.isOwn = id == GameState.localPlayer.id;
        // a record of the own avatar starts where it stands (9/2 lists it again after the home scene placed it)
        if (ownAvatar != null && ownAvatar.id == id) {
            this.x = ownAvatar.x;
            this.y = ownAvatar.y;
            this.facing = ownAvatar.facing;
        }
    }

    public static void focusOn(CacheUtil avatar) {
        ownAvatar = avatar;
        WorldMapScreen.focusTarget = avatar;
    }

    // toggle: wear/unwear (flag follows); otherwise only add to the list. An item is known by its code (name):
    // the rows of a list asked again (8/3) are new objects for the items already in the list.
    public static void setItem(Vector list, CacheItem item, boolean toggle) {
        CacheItem held = null;
        // Scanning down from the end leaves held at the lowest-index entry with the same name.
        for (int i = list.size(); --i >= 0; ) {
            if (((CacheItem) list.elementAt(i)).name.equals(item.name)) {
                held = (CacheItem) list.elementAt(i);
            }
        }
        if (held == null) {
            list.addElement(item);
            if (toggle) {
                item.marked = true;
            }
        } else if (toggle) {
            list.removeElement(held);
            item.marked = false;
        }
    }

    // shows the own avatar dressed in the items of the list that fit the gender
    public static void preview(Vector list, int gender) {
        Vector worn = new Vector();
        for (int i = 0; i < list.size(); i++) {
            CacheItem item = (CacheItem) list.elementAt(i);
            // Slot -1 fits either gender; any other slot must equal the given gender value.
            // ownAvatar must be set before this runs.
            if (item.slot == -1 || item.slot == gender) {
                worn.addElement(item);
            }
        }
        ownAvatar.setItems(worn);
    }

    public void setItems(Vector list) {
        this.items = list;
    }

    public void addItem(CacheItem item) {
        this.items.addElement(item);
    }

    public boolean isWearing(String name) {
        for (int i = this.items.size(); --i >= 0; ) {
            if (((CacheItem) this.items.elementAt(i)).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void setX(int x) {
        this.x = x;
        // Dropping the path stops update from pulling the avatar back toward an old target.
        this.path = null;
    }

    public void setY(int y) {
        this.y = y;
        this.path = null;
    }

    // turns towards x and walks up to it
    public void setMoveTarget(int x) {
        // Stops 30 pixels short on the near side: at x 100 with a target of 200, facing becomes 1
        // and the point is 170.
        this.facing = x < this.x ? -1 : 1;
        this.path = new short[][] {{(short) (x - 30 * this.facing), (short) this.y}};
        // -1 marks a fresh path; update turns it into 0 before reading the first point.
        this.pathIndex = -1;
    }

    public void setAnimation(int anim, boolean hold) {
        this.anim = anim;
        // hold keeps the animation until another replaces it; otherwise paint shows it for two
        // seconds.
        this.animEnd = hold ? Long.MAX_VALUE : System.currentTimeMillis() + 2000;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.ownerName = name;
    }

    public void setSelectedId(int selectedId, String name) {
        this.selectedName = name;
    }

    public void setStake(int stake) {
        this.stake = stake;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void update() {
        if (this.path != null) {
            if (this.pathIndex < 0) {
                this.pathIndex = 0;
            }
            short[] point = this.path[this.pathIndex];
            int dx = point[0] - this.x;
            if (dx != 0) {
                this.facing = dx > 0 ? 1 : -1;
            }
            // Steps are at most 4 pixels across and 3 down per update: from (100, 200) toward
            // (110, 200) x goes 104, 108, 110, and a point counts as reached only when both
            // coordinates match.
            this.x += NumberFormat.clamp(dx, -4, 4);
            this.y += NumberFormat.clamp(point[1] - this.y, -3, 3);
            if (this.x == point[0] && this.y == point[1] && ++this.pathIndex >= this.path.length) {
                this.path = null;
            }
        } else if (this.variant != 0 && NumberFormat.randomInt(80) == 0) {
            // pets stroll around their spawn point
            this.path = new short[][] {{(short) (this.homeX - 30 + NumberFormat.randomInt(60)), (short) (this.homeY - 10 + NumberFormat.randomInt(20))}};
            // The wander point was drawn from homeX-30 to homeX+29 and homeY-10 to homeY+9, on
            // about one idle update in 80.
            this.pathIndex = -1;
        }
        if (this.battle != null) {
            this.battle.tick();
        }
        this.depth = this.y;
    }

    public void paint() {
        if (!this.visible) {
            return;
        }
        IGraphics g = BaseCanvas.graphics;
        Font font = Fonts.font;
        int px = this.x;
        int py = this.y;
        int frame = BaseCanvas.frameCount;
        if (System.currentTimeMillis() < this.animEnd) {
            if (this.anim == 1 || this.anim == 2) {
                // Bob: |frame % 10 - 5| runs 5, 4, ..., 0, ..., 4, so the body lifts by up to 5
                // pixels in a ten-frame cycle.
                py -= Math.abs(frame % 10 - 5);
            } else if (this.anim == 5 || this.anim == 7) {
                // Shake: one pixel left for two frames, then one pixel right for two.
                px += frame % 4 < 2 ? -1 : 1;
            } else if (this.anim == 6) {
                g.drawImage(images[0], px, py + this.hitY - 4, 33);
            }
        }
        // While a path is set, step flips between 0 and 3 every two frames, so a person's legs
        // swap lengths (20 and 17, then 17 and 20) and a pet's feet shrink from 3 to 2.
        int step = this.path != null ? (frame >> 1) % 2 * 3 : 0;
        if (this.variant != 0) {
            // variant % 5 picks the colour, so variants 5, 10 and so on reuse index 0.
            g.setColor(PET_COLORS[this.variant % 5]);
            g.fillRoundRect(px - 10, py - 14, 20, 12, 8, 8);
            g.fillRoundRect(px + 6 * this.facing - 5, py - 22, 10, 10, 6, 6);
            g.setColor(0x303030);
            g.fillRect(px - 7, py - 3, 3, 3 - step / 3);
            g.fillRect(px + 4, py - 3, 3, 3 - step / 3);
            g.fillRect(px + 8 * this.facing - 1, py - 19, 2, 2);
        } else {
            g.setColor(0x303060);
            g.fillRect(px - 6, py - 20, 5, 20 - step);
            g.fillRect(px + 1, py - 20, 5, 17 + step);
            // the shirt colour follows the worn items
            int look = this.ownerType == 1 ? 0xE070A0 : 0x3070D0;
            for (int i = this.items.size(); --i >= 0; ) {
                // Each worn name is folded into a gender base with a multiply-by-31 step, so the
                // same names in the same order always give the same shirt; a null name counts as
                // the text "null".
                look = look * 31 + String.valueOf(((CacheItem) this.items.elementAt(i)).name).hashCode();
            }
            // ORing 0x303030 keeps every channel at 0x30 or more, so the shirt never comes out
            // black.
            g.setColor(look | 0x303030);
            g.fillRoundRect(px - 9, py - 42, 18, 24, 6, 6);
            g.setColor(0xF0C090);
            g.fillRoundRect(px - 8, py - 58, 16, 17, 8, 8);
            g.setColor(0);
            g.fillRect(px + 3 * this.facing - 1, py - 52, 2, 2);
        }
        if (this.buddyIcon != null) {
            g.drawImage(this.buddyIcon, px - (font.stringWidth(this.ownerName) >> 1) - 2, py + 2, 24);
        }
        font.drawString(g, this.ownerName, px, py + 2, 17);
        if (this.selectedName != null) {
            font.drawString(g, this.selectedName, px, py + 2 + font.getHeight(), 17);
        }
        int top = py + this.hitY - 2 - font.getHeight();
        // While battle effects run, the hp bar, the score and stake line and the ready badge take
        // the title's place.
        if (BattleManager.effectsRunning) {
            Draw.drawBar(0xFF0000, px - 15, py + this.hitY - 6, 30, 4, this.hp, this.maxHp);
            font.drawString(g, this.score + " / " + this.stake + "$", px, top - 6, 17);
            if (this.ready) {
                g.drawImage(badges[0], px + 10, py + this.hitY, 36);
            }
        } else if (this.title != null) {
            font.drawString(g, this.title, px, top, 17);
        }
        if (this.busy) {
            font.drawString(g, "...", px + 10, py + this.hitY, 20);
        }
        // Trade and battle views paint after the avatar, so they end up over it.
        if (this.trade != null) {
            this.trade.paint();
        }
        if (this.battle != null) {
            this.battle.paint();
        }
    }
}
