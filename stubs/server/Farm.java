/*
 * A STAND-IN for the game's server, not the real one (which can't be had); see GameServer.java.
 * This file: farm, plots, seed shop and storehouse.
 */
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

/** Groups 1, 2, 3, 15, 18 (farm, plots, seed shop, storehouse), 4 (home) and 8 (avatar items). */
final class Farm {

    static boolean handle(Conn c, int group, int action, DataInputStream in) throws IOException {
        Player me = c.me;
        switch (group * 1000 + action) {
            case 1088: stats(c); return true;
            case 1089: {                                          // farm decor: b 27, i ownerId
                in.readByte();
                int owner = in.readInt();
                Player o = GameServer.player(owner);
                c.send(Pkt.g(1, 89).i(owner).u("data,gofarm,bg," + (o == null ? "default" : o.bg))
                        .u("data,gofarm,bg,default,1house.png").b(1).i(82).i(96)
                        .u("data,gofarm,bg,default,tree_coconut.png").b(0).i(290).i(265)
                        .u("data,gofarm,bg,default,farmsign.png").b(0).i(20).i(120)
                        .u("data,stub,well_36x40.png").b(0).i(30).i(250));
                return true;
            }
            case 1090: {                                          // resource set: b 27, b 2, i id -> level frames 0..5
                int sub = in.readByte();
                int kind = in.readByte();
                int id = in.readInt();
                boolean known = Player.index(Player.SEEDS, id) >= 0 || Player.index(Player.ITEMS, id) >= 0
                        || Player.index(Player.HOME, id) >= 0;
                byte[] set = known ? GameServer.pack(6, 30, 30) : new byte[0];
                c.send(Pkt.g(1, 90).b(sub).b(kind).i(id).i(set.length).raw(set));
                return true;
            }
            case 1091: c.send(Pkt.g(1, 91).i(in.readInt())); return true;
            case 1093: {                                          // buy the next plot
                int[] cost = plotCost(me);
                boolean ok = me.plots.size() < 16 && me.level >= cost[1] && me.pay(false, cost[0]);
                c.send(Pkt.g(1, 93).l(ok ? me.addPlot().uid : 0));
                stats(c);
                return true;
            }
            case 1094: {
                int[] cost = plotCost(me);
                c.send(Pkt.g(1, 94).i(cost[0]).i(cost[1]));
                return true;
            }
            case 1096: farm(c, in.readInt()); return true;
            case 3094: buy(c, in.readInt(), in.readInt(), in.readByte()); return true;
            case 3121:
            case 3122:
            case 3123: seedList(c, action); return true;
            case 15120: {                                         // farm tool menu: own seeds and fertiliser
                Pkt p = Pkt.g(15, 120).i(me.bag.size());
                for (Enumeration e = me.bag.keys(); e.hasMoreElements();) {
                    int id = ((Integer) e.nextElement()).intValue();
                    int[] s = Player.seed(id);
                    p.i(id).u(Player.seedName(id)).b(s[6]).i(Player.get(me.bag, id));
                }
                c.send(p);
                return true;
            }
            case 18120: {                                         // storehouse
                Pkt p = Pkt.g(18, 120).i(me.barn.size());
                for (Enumeration e = me.barn.keys(); e.hasMoreElements();) {
                    int id = ((Integer) e.nextElement()).intValue();
                    p.i(id).u(Player.seedName(id)).i(Player.seed(id)[3]).i(Player.get(me.barn, id));
                }
                c.send(p);
                return true;
            }
            case 18092: {                                         // sell all crops
                int earned = 0;
                for (Enumeration e = me.barn.keys(); e.hasMoreElements();) {
                    int id = ((Integer) e.nextElement()).intValue();
                    earned += Player.get(me.barn, id) * Player.seed(id)[3];
                }
                me.barn.clear();
                me.money += earned;
                c.send(Pkt.g(18, 92).i(earned));
                stats(c);
                return true;
            }
            case 18093: {                                         // sell an amount of one crop
                int id = in.readInt();
                int n = Math.min(in.readInt(), Player.get(me.barn, id));
                int earned = n > 0 ? n * Player.seed(id)[3] : 0;
                Player.add(me.barn, id, -n);
                me.money += earned;
                c.send(Pkt.g(18, 93).i(earned).i(id).i(Math.max(n, 0)));
                stats(c);
                return true;
            }
            default:
                return group == 2 ? plots(c, action, in) : group == 4 ? Home.handle(c, action, in)
                        : group == 8 && Home.items(c, action, in);
        }
    }

    static int[] plotCost(Player p) {
        int n = p.plots.size();
        return new int[] {200 * (n - 5), Math.max(1, n - 4)};
    }

    static void stats(Conn c) {
        Player p = c.me;
        int gain = c.lastExp < 0 ? 0 : p.exp - c.lastExp;
        c.lastExp = p.exp;
        c.send(Pkt.g(1, 88).b(p.type).i(p.level).i(p.exp).i(gain).l(p.money).l(p.coins).i(p.score).i(p.rank()).u(p.name));
    }

    static void farm(Conn c, int ownerId) {
        Player owner = GameServer.player(ownerId);
        if (owner == null) { owner = c.me; }
        Pkt p = Pkt.g(1, 96).i(owner.id).u(owner.name).i(owner.level).u(owner.title).b(owner.plots.size());
        for (int i = 0; i < owner.plots.size(); i++) { ((Plot) owner.plots.elementAt(i)).write(p, i, c.me.id); }
        c.send(p);
    }

    static void seedList(Conn c, int action) {
        int kind = action - 120;
        int n = 0;
        for (int i = 0; i < Player.SEEDS.length; i++) { n += Player.SEEDS[i][6] == kind ? 1 : 0; }
        Pkt p = Pkt.g(3, action).i(n);
        for (int i = 0; i < Player.SEEDS.length; i++) {
            int[] s = Player.SEEDS[i];
            if (s[6] != kind) { continue; }
            // kind = the tab (0 seed, 1 tree, 2 item) as the shop's detail box reads it; the second price is in coins
            p.i(s[0]).u(Player.SEED_NAMES[i]).i(s[1]).i(s[2]).b(kind - 1).i(Math.max(1, s[2] / 10)).b(0);
            if (kind == 3) {
                p.u("Cây lớn nhanh thêm " + s[5] + "%");
            } else {
                p.i(s[4]).b(0).i(Player.get(c.me.bag, s[0])).i(s[5]).i(0);
            }
        }
        c.send(p);
    }

    // buy seeds/fertiliser: currency 0 = gold (money), 1 = coins (a tenth of the price)
    static void buy(Conn c, int id, int qty, int currency) {
        Player me = c.me;
        int at = Player.index(Player.SEEDS, id);
        long cost = at < 0 ? 0 : (long) qty * (currency == 1 ? Math.max(1, Player.SEEDS[at][2] / 10) : Player.SEEDS[at][2]);
        String error = at < 0 || qty <= 0 ? "Không có món này." : me.level < Player.SEEDS[at][1] ? "Chưa đủ cấp."
                : !me.pay(currency == 1, cost) ? "Không đủ tiền." : null;
        if (error != null) {
            c.send(Pkt.g(3, 94).z(false).u(error));
            if (currency == 1 && error.startsWith("Không đủ tiền")) { Handlers.topUpSms(c); }
            return;
        }
        Player.add(me.bag, id, qty);
        c.send(Pkt.g(3, 94).z(true).i(id).u(Player.SEED_NAMES[at]).i(Player.SEEDS[at][6]).i(qty));
        stats(c);
    }

    // batch of plot actions: b type, {l uid [, i itemId for 84/85]}*
    static boolean plots(Conn c, int type, DataInputStream in) throws IOException {
        Player me = c.me;
        while (in.available() >= 8) {
            Plot plot = (Plot) GameServer.plots.get(Long.valueOf(in.readLong()));
            int item = type == 84 || type == 85 ? in.readInt() : 0;
            if (plot == null) { continue; }
            String msg = act(me, plot, type, item);
            if (msg != null) { plot.updated = System.currentTimeMillis(); }
            int slot = plot.owner.plots.indexOf(plot);
            Pkt p = Pkt.g(2, 80);
            plot.write(p, slot, me.id);
            c.send(p.u(msg == null ? "" : msg));
            Conn o = plot.owner.conn;
            if (o != null && o != c) {
                p = Pkt.g(2, 80);
                plot.write(p, slot, plot.owner.id);
                o.send(p.u(""));
                stats(o);
            }
        }
        stats(c);
        return true;
    }

    /** Applies one plot action; returns the text shown over the plot, or null when nothing changed. */
    static String act(Player me, Plot plot, int type, int item) {
        boolean own = plot.owner == me;
        int level = plot.level();
        int[] mark = plot.mark(me.id);
        long now = System.currentTimeMillis();
        switch (type) {
            case 85:                                              // plant a seed from the bag
                if (!own || plot.seed != 0 || Player.get(me.bag, item) <= 0 || Player.seed(item)[6] == 3) {
                    return null;
                }
                Player.add(me.bag, item, -1);
                me.plant(plot, item);
                me.addExp(1);
                return "Đã gieo";
            case 84: {                                            // fertiliser: saves a share of the grow time
                if (!own || plot.seed == 0 || level >= 5 || Player.get(me.bag, item) <= 0) { return null; }
                Player.add(me.bag, item, -1);
                plot.planted -= plot.growMs() * Player.seed(item)[5] / 100;
                return "Đã bón phân";
            }
            case 94:                                              // water a planted plot, once per 10 minutes
                if (plot.seed == 0 || plot.dryAt > now) { return null; }
                plot.dryAt = now + 10 * 60 * 1000L;
                me.addExp(1);
                return "+1 KN";
            case 93:                                              // dig up
                if (!own) { return null; }
                plot.clear();
                return "Đã dọn";
            case 88: {                                            // harvest
                if (!own || plot.seed == 0 || level < 5) { return null; }
                int[] s = Player.seed(plot.seed);
                Player.add(me.barn, plot.seed, plot.left);
                me.addExp(s[7]);
                String msg = "+" + plot.left + " " + Player.seedName(plot.seed);
                plot.clear();
                return msg;
            }
            case 87:                                              // a visitor takes one unit of a ripe crop
                if (own || level < 5 || mark[2] > 0 || plot.left <= Player.seed(plot.seed)[4] / 2) {
                    return own || level < 5 ? null : "Không thể lấy thêm";
                }
                mark[2] = 1;
                plot.left--;
                Player.add(me.barn, plot.seed, 1);
                return "+1 " + Player.seedName(plot.seed);
            case 92:                                              // a visitor adds gold (stage 3-4)
                if (own || level < 3 || level > 4 || plot.gold >= 3 || mark[0] >= 3) { return null; }
                plot.gold++;
                mark[0]++;
                me.addExp(1);
                return "+1 KN";
            case 90:                                              // a visitor adds experience
                if (own || plot.seed == 0 || level >= 5 || plot.xp >= 3 || mark[1] >= 3) { return null; }
                plot.xp++;
                mark[1]++;
                me.addExp(1);
                return "+1 KN";
            case 91:                                              // collect the gold (visitor: one, if not his own)
            case 89: {                                            // collect the experience
                boolean gold = type == 91;
                int have = gold ? plot.gold : plot.xp;
                if (have <= 0 || !own && (gold ? mark[0] : mark[1]) != 0) { return null; }
                int n = own ? have : 1;
                if (gold) {
                    plot.gold -= n;
                    me.money += 10 * n;
                    mark[0] += own ? 0 : 1;
                } else {
                    plot.xp -= n;
                    me.addExp(5 * n);
                    mark[1] += own ? 0 : 1;
                }
                return "+" + (gold ? 10 * n + " vàng" : 5 * n + " KN");
            }
            default:
                return null;
        }
    }
}
