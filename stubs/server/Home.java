/*
 * A STAND-IN for the game's server, not the real one (which can't be had); see GameServer.java.
 * This file: home items and avatar items.
 */
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/** Group 4 (home furniture) and group 8 (avatar items). */
final class Home {

    static boolean handle(Conn c, int action, DataInputStream in) throws IOException {
        Player me = c.me;
        switch (action) {
            case 1: {                                             // home shop (request form assumed: no body)
                Pkt p = Pkt.g(4, 1);
                for (int i = 0; i < Player.HOME.length; i++) {
                    int[] h = Player.HOME[i];
                    p.i(h[0]).u(Player.HOME_NAMES[i]).i(h[1]).i(1).i(99).l(h[2]).l(h[2] / 10).l(0).u("").u("Đồ trang trí nhà");
                }
                c.send(p);
                return true;
            }
            case 2: {                                             // buy and place: i id, b currency
                int at = Player.index(Player.HOME, in.readInt());
                boolean coins = in.readByte() == 1;
                if (at < 0 || !me.pay(coins, coins ? Player.HOME[at][2] / 10 : Player.HOME[at][2])) {
                    c.info("Không đủ tiền.");
                    return true;
                }
                Item it = new Item();
                it.def = at;
                it.slot = me.home.size();
                me.home.addElement(it);
                Pkt p = Pkt.g(4, 2).i(me.id).i((int) it.uid).i(it.slot).u(me.name).u(Player.HOME_NAMES[at])
                        .i(Player.HOME[at][1]).i(stage(it)).u("");
                furniture(p, at);
                c.send(p);
                Maps.broadcast(me.id, c, p);
                c.send(update(it));                               // 4/2 has no text: the item's 4/8 brings it
                Maps.broadcast(me.id, c, update(it));
                Farm.stats(c);
                return true;
            }
            case 3:                                               // home items of a map (= its owner)
            case 8:
                homeItems(c, in.readInt());
                return true;
            case 4: {                                             // put an own home item away: i mapId, i id
                in.readInt();
                Item it = home(me, String.valueOf(in.readInt()));
                if (it != null && it.slot >= 0) {
                    it.slot = -1;                                 // kept in the furniture bag (4/11), off the scene
                    Pkt p = Pkt.g(4, 4).i(me.id).i((int) it.uid);
                    c.send(p);
                    Maps.broadcast(me.id, c, p);
                }
                return true;
            }
            case 5:                                               // a player's shop (ShopScreen mode 4): i ownerId, UTF code
                Shops.buy(c, GameServer.player(in.readInt()), in.readUTF());
                return true;
            case 6: {                                             // destroy an item (avatar item or home item): UTF code
                String code = in.readUTF();
                me.items.removeElement(me.item(code));
                me.home.removeElement(home(me, code));
                c.send(Pkt.g(4, 6).i(me.id).u(code));
                return true;
            }
            case 11: {                                            // own furniture bag
                Pkt p = Pkt.g(4, 11).i(me.home.size());
                for (int i = 0; i < me.home.size(); i++) {
                    Item it = (Item) me.home.elementAt(i);
                    p.i((int) it.uid).u(Player.HOME_NAMES[it.def]).u("Đồ trang trí nhà").u(icon(Player.HOME[it.def][0])).i(1).i(100).b(it.slot);
                }
                c.send(p);
                return true;
            }
            case 12: {                                            // sell furniture back: i itemId, i amount
                int uid = in.readInt();
                in.readInt();
                for (int i = 0; i < me.home.size(); i++) {
                    Item it = (Item) me.home.elementAt(i);
                    if ((int) it.uid == uid) {
                        me.home.removeElementAt(i);
                        me.money += Player.HOME[it.def][2] / 2;
                        Maps.broadcast(me.id, null, Pkt.g(4, 4).i(me.id).i(uid));
                        break;
                    }
                }
                c.send(Pkt.g(4, 12).i(uid).i(0));
                Farm.stats(c);
                return true;
            }
            case 13: Shops.list(c, in); return true;              // put avatar items on sale in the own shop
            case 15: {                                            // rename: own id = shop text, else a pet
                int id = in.readInt();
                String name = in.readUTF();
                if (id == me.id) {
                    me.shopText = name;
                    Pkt p = Pkt.g(9, 28).i(me.id).u(name);
                    c.send(p);
                    Maps.broadcast(c.map, c, p);
                } else {
                    c.send(Pkt.g(9, 18).i(id).u(name));
                }
                return true;
            }
            default:
                return false;
        }
    }

    // an item's list icon: a path the resource server answers with a blank image of its size
    static String icon(int id) {
        return "data,stub,icon" + id + "_24x24.png";
    }

    static Pkt furniture(Pkt p, int at) {
        return p.l(0).l(Player.HOME[at][2]).l(0).l(0).i(0).i(0).i(0).i(0);
    }

    // an item's text (4/3, 4/8): what it gives and how often
    static String text(Item it) {
        return "Cho " + Player.HOME[it.def][2] / 10 + " vàng mỗi " + GROW / 1000 + " giây.";
    }

    static Pkt update(Item it) {
        return Pkt.g(4, 8).i(1).u(String.valueOf(it.uid)).i(stage(it)).l(0).l(Player.HOME[it.def][2]).l(0).l(0)
                .i(0).i(0).i(0).u(text(it)).u("").b(0);
    }

    static final long GROW = 10000;                           // a home item grows a stage (0..3) every GROW ms

    static long periods(Item it) {
        return (System.currentTimeMillis() - it.born) / GROW;
    }

    static int stage(Item it) {
        return (int) Math.min(3, periods(it));
    }

    /** A product is ready every GROW ms (from stage 1), until taken. */
    static boolean ready(Item it) {
        return periods(it) >= 1 && it.used < it.born + periods(it) * GROW;
    }

    static Item home(Player p, String code) {
        for (int i = 0; i < p.home.size(); i++) {
            Item it = (Item) p.home.elementAt(i);
            if (String.valueOf(it.uid).equals(code)) { return it; }
        }
        return null;
    }

    /** The 4/3 list, then 4/5 for each ready item and the 4/9 status texts (time to the next product). */
    static void homeItems(Conn c, int ownerId) {
        Player owner = GameServer.player(ownerId);
        Vector placed = new Vector();                             // a put-away item (slot -1) is not on the scene
        for (int i = 0; owner != null && i < owner.home.size(); i++) {
            if (((Item) owner.home.elementAt(i)).slot >= 0) { placed.addElement(owner.home.elementAt(i)); }
        }
        int n = placed.size();
        Pkt p = Pkt.g(4, 3).i(n);
        Pkt status = Pkt.g(4, 9).i(n);
        for (int i = 0; i < n; i++) {
            Item it = (Item) placed.elementAt(i);
            p.i(owner.id).i((int) it.uid).i(it.slot).u(owner.name).u(Player.HOME_NAMES[it.def]).u(text(it))
                    .i(Player.HOME[it.def][1]).i(stage(it)).u("");
            furniture(p, it.def).b(0);
            status.u(String.valueOf(it.uid)).i(ready(it) ? 0 : 1).u("Còn " + next(it) + " giây");
        }
        c.send(p);
        for (int i = 0; i < n; i++) {
            Item it = (Item) placed.elementAt(i);
            if (ready(it)) { c.send(Pkt.g(4, 5).i(owner.id).u(String.valueOf(it.uid))); }
        }
        c.send(status);
    }

    /** Seconds to an item's next product. */
    static long next(Item it) {
        return (it.born + (periods(it) + 1) * GROW - System.currentTimeMillis()) / 1000 + 1;
    }

    static final String[] KINDS = {"Gia cầm", "Gia súc", "Thủy sản"};   // the kinds of HOME, as the storehouse names them

    /** 122 2/6 i 6, i id: "Chọn" on an item of the map's lists (GridDialog kind 6: the storehouse's kinds, the barn),
     *  answered with the server's dialog 8/10 (i id, UTF title, b type, UTF line*) about that item of the map's owner. */
    static void pick(Conn c, int id) {
        Player o = GameServer.player(c.map);
        Item it = o == null ? null : home(o, String.valueOf(id));
        if (it == null) {
            c.info("Không còn vật nuôi này.");
            return;
        }
        c.send(Pkt.g(8, 10).i(id).u(Player.HOME_NAMES[it.def]).b(0)
                .u("Loại: " + KINDS[Player.HOME[it.def][1] - 1]).u("Giai đoạn: " + stage(it) + "/3")
                .u(ready(it) ? "Có sản phẩm để lấy." : "Sản phẩm sau " + next(it) + " giây.")
                .u("Giá: " + Player.HOME[it.def][2] + " vàng"));
    }

    // 108 9/12: use (take the product of) an own home item: i id, b action
    static void use(Conn c, int id) {
        Item it = home(c.me, String.valueOf(id));
        if (it == null || !ready(it)) {
            c.info("Chưa có sản phẩm.");
            return;
        }
        it.used = System.currentTimeMillis();
        c.me.money += Player.HOME[it.def][2] / 10;
        c.info("Thu được " + Player.HOME[it.def][2] / 10 + " vàng.");
        Farm.stats(c);
        homeItems(c, c.me.id);
    }

    /** Group 8. */
    static boolean items(Conn c, int action, DataInputStream in) throws IOException {
        Player me = c.me;
        switch (action) {
            case 1: {                                             // item shop list
                int list = in.readByte();
                Pkt p = Pkt.g(8, 1).b(list);
                for (int i = 0; i < Player.ITEMS.length; i++) {
                    int[] d = Player.ITEMS[i];
                    if (d[4] == list) {
                        p.i(d[0]).u(Player.ITEM_NAMES[i]).b(d[1]).b(0).i(d[3]).i(d[2]).i(1).i(1).i(100).i(30 * 86400)
                                .i(30 * 86400).u(d[1] >= 20 ? "Dùng trong lôi đài" : "Trang phục").u(icon(d[0])).u("");
                    }
                }
                c.send(p);
                return true;
            }
            case 2: {                                             // buy: i id, b currency
                int at = Player.index(Player.ITEMS, in.readInt());
                boolean coins = in.readByte() == 1;
                int[] d = at < 0 ? null : Player.ITEMS[at];
                if (d == null || !me.pay(coins, coins ? d[3] : d[2])) {
                    c.info("Không đủ tiền.");
                    return true;
                }
                Item it = new Item();
                it.def = at;
                me.items.addElement(it);
                c.send(Pkt.g(8, 2).i(d[0]).u(it.code()).u(Player.ITEM_NAMES[at]).i(d[2]).i(d[3]).i(1).i(d[1]).b(0).u(icon(d[0])).u(""));
                Farm.stats(c);
                return true;
            }
            case 3: {                                             // own items
                Pkt p = Pkt.g(8, 3).i(me.items.size());
                for (int i = 0; i < me.items.size(); i++) {
                    Item it = (Item) me.items.elementAt(i);
                    int[] d = Player.ITEMS[it.def];
                    p.i(d[0]).u(it.code()).u(Player.ITEM_NAMES[it.def]).i(d[2]).i(d[3]).i(1).i(d[1]).b(0).b(it.worn ? 1 : 0)
                            .u("720h").u(icon(d[0])).u("");
                }
                c.send(p);
                return true;
            }
            case 4: return true;                                  // category prefetch: the client has no reader
            case 5: worn(c, in.readInt()); return true;
            case 10: {                                            // a player's details
                Player p = GameServer.player(in.readInt());
                if (p != null) {
                    c.send(Pkt.g(8, 10).i(p.id).u(p.name).b(0).u("Tài khoản: " + p.nick).u("Cấp: " + p.level)
                            .u("Kinh nghiệm: " + p.exp).u("Vàng: " + p.money).u(p.conn != null ? "Đang trực tuyến" : "Vắng"));
                }
                return true;
            }
            case 13: {                                            // worn list: n, {UTF code}; a lone consumable is used up
                Vector named = new Vector();
                for (int n = in.readInt(); --n >= 0;) {
                    Item it = me.item(in.readUTF());
                    if (it != null) { named.addElement(it); }
                }
                Item one = named.size() == 1 ? (Item) named.elementAt(0) : null;
                if (one != null && (Player.ITEMS[one.def][1] == 1 || Player.ITEMS[one.def][1] >= 20)) {
                    me.items.removeElement(one);
                } else {
                    for (int i = 0; i < me.items.size(); i++) { ((Item) me.items.elementAt(i)).worn = named.contains(me.items.elementAt(i)); }
                }
                c.send(Pkt.g(8, 13));
                if (c.map != 0) {
                    Vector on = Maps.on(c.map);
                    for (int i = 0; i < on.size(); i++) { worn((Conn) on.elementAt(i), me.id); }
                }
                return true;
            }
            default:
                return false;
        }
    }

    static void worn(Conn c, int ownerId) {
        Player owner = GameServer.player(ownerId);
        Pkt p = Pkt.g(8, 5).i(ownerId);
        for (int i = 0; owner != null && i < owner.items.size(); i++) {
            Item it = (Item) owner.items.elementAt(i);
            int[] d = Player.ITEMS[it.def];
            if (it.worn) {
                p.i(d[0]).u(it.code()).u(Player.ITEM_NAMES[it.def]).i(d[2]).i(d[3]).i(1).i(d[1]).u("").z(true).i(ownerId);
            }
        }
        c.send(p);
    }

    // 108 9/3: sell a home item of the storehouse's "Chăn nuôi" list (4/11): i itemId, i amount (-1 = all); 4/12 id, left
    static void sell(Conn c, int id, int amount) {
        Player me = c.me;
        Item it = home(me, String.valueOf(id));
        if (it != null && amount != 0) {
            me.home.removeElement(it);
            me.money += Player.HOME[it.def][2] / 2;
            Maps.broadcast(me.id, null, Pkt.g(4, 4).i(me.id).i(id));
        }
        c.send(Pkt.g(4, 12).i(id).i(it != null && amount == 0 ? 1 : 0));
        Farm.stats(c);
    }
}
