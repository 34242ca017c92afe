/*
 * A STAND-IN for the game's server, not the real one (which can't be had); see GameServer.java.
 * This file: maps, rooms, chat and the arena.
 */
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/** Group 9 (maps: who is where, walk, chat, throws) and group 19 (arena rooms and turns). */
final class Maps {
    static final Hashtable maps = new Hashtable();   // Integer mapId -> Vector of Conn
    static final Hashtable rooms = new Hashtable();  // Integer arena mapId -> int[] {stake, playing, turn, round}
    static final Random random = new Random();
    static final Hashtable boards = new Hashtable(); // Integer mapId -> Player[3]: who took each of the map's panels
    static final String[] EMOTES = {":)", ":D", ":(", "<3"};   // a chat line that is one of these also plays action
    static final int[] EMOTE_ACTIONS = {1, 2, 5, 6};             // 9/16 on the sender's avatar

    static Vector on(int mapId) {
        Vector v = (Vector) maps.get(Integer.valueOf(mapId));
        if (v == null) { maps.put(Integer.valueOf(mapId), v = new Vector()); }
        return v;
    }

    static void broadcast(int mapId, Conn except, Pkt p) {
        Vector v = on(mapId);
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) != except) { ((Conn) v.elementAt(i)).send(p); }
        }
    }

    static Pkt avatar(Pkt p, Player q) {
        return p.i(q.id).u(q.name).b(q.type).i(q.level);
    }

    /** Public map kinds -2..-5 and the arena -9 have rooms kind*10000 - n; the first with room is taken. */
    static int room(int kind) {
        int n = 1;
        while (on(kind * 10000 - n).size() >= (kind == -9 ? 2 : 20)) { n++; }
        return kind * 10000 - n;
    }

    /** A pick of 1 answers the room list 9/17 (i kind, i n, i capacity, {i mapId, UTF name, i players}*n): of kinds -2..-5
     *  the rooms in use and the next free one; any other pick is left unread. */
    static boolean rooms(Conn c, DataInputStream in) throws IOException {
        in.mark(4);
        if (in.readInt() != 1) {
            in.reset();
            return false;
        }
        Pkt list = new Pkt(0);
        int n = 0;
        for (int kind = -2; kind >= -5; kind--) {
            for (int r = 1; r == 1 || !on(kind * 10000 - r + 1).isEmpty(); r++, n++) {
                list.i(kind * 10000 - r).u("Khu " + -kind + " - phòng " + r).i(on(kind * 10000 - r).size());
            }
        }
        c.send(Pkt.g(9, 17).i(-2).i(n).i(20).raw(list.bytes.toByteArray()));
        return true;
    }

    static void join(Conn c, int id) {
        if (id == 0) { return; }
        int mapId = id > 0 ? id : id > -10 ? room(id) : id;
        leave(c);
        Vector v = on(mapId);
        if (mapId / 10000 == -9 && v.size() >= 2) {
            c.info("Phòng đã đủ người.");
            return;
        }
        v.addElement(c);
        c.map = mapId;
        c.ready = false;
        Pkt p = Pkt.g(9, 2).i(mapId).i(mapId > 0 ? mapId : mapId / 10000 == -9 ? ((Conn) v.elementAt(0)).me.id : 0);
        for (int i = 0; i < v.size(); i++) { avatar(p, ((Conn) v.elementAt(i)).me); }
        if (mapId < 0) { c.send(Pkt.g(4, 3).i(0)); }        // a public map or room has no home items
        c.send(Pkt.g(9, 20).i(mapId));                       // a new room: empty chat log, chat channel = the room
        c.send(Pkt.g(9, 19).i(mapId));
        c.send(p);
        if (mapId == c.me.id) { c.send(Pkt.g(8, 9).u(c.me.title.length() > 0 ? c.me.title : "Nông dân cấp " + c.me.level)); }   // own title
        broadcast(mapId, c, avatar(Pkt.g(9, 1), c.me));
        if (mapId / 10000 == -9) { state(mapId); }
        if (mapId > 0) { c.send(items(GameServer.player(mapId))); }
        if (mapId > 0 && mapId != c.me.id) { broadcast(mapId, null, greet(GameServer.player(mapId), c.me)); }
        if (mapId < 0) { Handlers.mapGuide(c, mapId); }
    }

    /** 9/32 (stand-in's choice of when): the owner's standing items greet a visitor, with a heart for the owner's friend. */
    static Pkt greet(Player o, Player v) {
        Pkt list = new Pkt(0);
        int n = 0;
        for (int i = 0; o != null && i < o.items.size(); i++) {
            int[] d = Player.ITEMS[((Item) o.items.elementAt(i)).def];
            if (d[1] < 20) {
                list.i(d[0]).i(o.friends.contains(Integer.valueOf(v.id)) ? 1 : 0).u("Chào " + v.name);
                n++;
            }
        }
        return Pkt.g(9, 32).i(n).raw(list.bytes.toByteArray());
    }

    /** 8/8: the room owner's avatar items (no consumables) stand in the room, placed by their order (slot). */
    static Pkt items(Player o) {
        Pkt list = new Pkt(0);
        int n = 0;
        for (int i = 0; o != null && i < o.items.size(); i++) {
            Item it = (Item) o.items.elementAt(i);
            int[] d = Player.ITEMS[it.def];
            if (d[1] < 20) {
                list.i(d[0]).u(it.code()).u(Player.ITEM_NAMES[it.def]).i(d[1]).i(d[2]).i(d[2] / 2).i(1).i(1).i(1).i(1)
                        .u("").u("").u(Home.icon(d[0])).i(0).b(n++);
            }
        }
        return Pkt.g(8, 8).i(n).raw(list.bytes.toByteArray());
    }

    /** The name of an item of the room's owner with this id, or null. */
    static String item(int mapId, int id) {
        Player o = mapId > 0 ? GameServer.player(mapId) : null;
        for (int i = 0; o != null && i < o.items.size(); i++) {
            int def = ((Item) o.items.elementAt(i)).def;
            if (Player.ITEMS[def][0] == id) { return Player.ITEM_NAMES[def]; }
        }
        return null;
    }

    static void leave(Conn c) {
        int mapId = c.map;
        if (mapId == 0) { return; }
        on(mapId).removeElement(c);
        c.map = 0;
        Player[] b = (Player[]) boards.get(Integer.valueOf(mapId));
        for (int i = 0; b != null && i < 3; i++) { b[i] = b[i] == c.me ? null : b[i]; }
        broadcast(mapId, null, Pkt.g(9, 4).i(mapId).i(c.me.id));
        int[] r = (int[]) rooms.get(Integer.valueOf(mapId));
        if (r != null && r[1] == 1 && on(mapId).size() > 0) { finish(mapId, r, (Conn) on(mapId).elementAt(0), c); }
    }

    /** 9/23 i mapId, i n, {i index, i playerId, UTF name}*n: the taken panels of a map. */
    static Pkt labels(int mapId) {
        Player[] b = (Player[]) boards.get(Integer.valueOf(mapId));
        Pkt list = new Pkt(0);
        int n = 0;
        for (int i = 0; b != null && i < 3; i++) {
            if (b[i] != null) {
                list.i(i).i(b[i].id).u(b[i].name);
                n++;
            }
        }
        return Pkt.g(9, 23).i(mapId).i(n).raw(list.bytes.toByteArray());
    }

    static boolean handle(Conn c, int group, int action, DataInputStream in) throws IOException {
        Player me = c.me;
        switch (group * 1000 + action) {
            case 9001: join(c, in.readInt()); return true;
            case 9003: Home.sell(c, in.readInt(), in.readInt()); return true;
            case 9004: if (in.readInt() == c.map) { leave(c); } return true;
            case 9005: {                                          // walk: relayed to the others on the map
                int mapId = in.readInt();
                byte[] rest = new byte[in.available() - 4];
                Pkt p = Pkt.g(9, 5).i(mapId).i(in.readInt());
                in.readFully(rest);
                broadcast(mapId, c, p.raw(rest));
                return true;
            }
            case 9006: {                                          // chat: i mapId, i channel (the room of 9/19), UTF text
                in.readInt();
                int mapId = in.readInt();
                String text = in.readUTF();
                broadcast(mapId, null, Pkt.g(9, 6).i(mapId).i(me.id).u(me.name).u(text));
                for (int i = 0; i < EMOTES.length; i++) {
                    if (EMOTES[i].equals(text.trim())) { broadcast(mapId, null, Pkt.g(9, 16).i(me.id).b(EMOTE_ACTIONS[i])); }
                }
                return true;
            }
            case 9029: in.readInt(); return true;                 // i 0, sent right before the join home: only the join is answered
            case 9007: Shops.show(c, in.readInt()); return true;   // a player's shop: i ownerId
            case 9008: me.sound = in.readByte() == 1; return true;   // a setting; the client has no reader
            case 9012: Home.use(c, in.readInt()); return true;    // use a home item: i id, b action
            case 9017: join(c, room(in.readInt())); return true;
            case 9014:                                            // greet a player: i targetId; friends hug (flag 1)
            case 9015: {                                          // fight a player: i targetId; the higher level wins
                Player t = GameServer.player(in.readInt());
                if (t == null || t.conn == null || t.conn.map != c.map || t == me) { return true; }
                boolean first = action == 14 || me.level > t.level || me.level == t.level && random.nextBoolean();
                int flag = action == 14 && me.friends.contains(Integer.valueOf(t.id)) ? 1 : 0;
                broadcast(c.map, null, Pkt.g(9, action).b(flag).i(first ? me.id : t.id).i(first ? t.id : me.id));
                return true;
            }
            case 9023: c.send(labels(c.map)); return true;
            case 9024: {                                          // take a panel: i mapId, i index
                int mapId = in.readInt();
                int index = in.readInt();
                Player[] b = (Player[]) boards.get(Integer.valueOf(mapId));
                if (b == null) { boards.put(Integer.valueOf(mapId), b = new Player[3]); }
                if (mapId != c.map || index < 0 || index > 2) { return true; }
                if (b[index] != null && b[index] != me) {
                    c.info("Bảng đã có " + b[index].name + " nhận.");
                    return true;
                }
                for (int i = 0; i < 3; i++) { b[i] = i == index ? me : b[i] == me ? null : b[i]; }
                c.send(Pkt.g(9, 24).i(mapId).i(me.id).i(index));
                broadcast(mapId, c, labels(mapId));
                return true;
            }
            case 9031: {                                          // own shop text
                me.shopText = in.readUTF();
                Pkt p = Pkt.g(9, 28).i(me.id).u(me.shopText);
                c.send(p);
                broadcast(c.map, c, p);
                return true;
            }
            case 9033: {                                          // a throw at a player or a room's item: i targetId, i x, i y
                int id = in.readInt();
                Player t = GameServer.player(id);
                String name = t != null ? t.name : item(c.map, id);
                if (name != null) {
                    broadcast(c.map, null, Pkt.g(9, 33).i(me.id).i(id).u(me.name + " ném " + name).i(1));
                }
                return true;
            }
            case 19001: {                                         // ready toggle
                int mapId = in.readInt();
                c.ready = in.readByte() == 1;
                broadcast(mapId, null, Pkt.g(19, 1).i(mapId).i(me.id).b(c.ready ? 1 : 0));
                return true;
            }
            case 19002: {                                         // stake, set by the room owner
                int mapId = in.readInt();
                int stake = in.readInt();
                int[] r = room(mapId, c);
                if (r != null && r[1] == 0 && stake >= 0 && stake <= me.money) { r[0] = stake; }
                state(mapId);
                return true;
            }
            case 19006: {                                         // arena room list: room n is map -90000 - n, "P.n+1"
                Pkt p = Pkt.g(19, 6).i(5);
                for (int n = 0; n < 5; n++) {
                    Vector v = on(-90000 - n);
                    int[] r = (int[]) rooms.get(Integer.valueOf(-90000 - n));
                    p.i(n).i(0).i(r == null ? 0 : r[0]).i(v.size());
                    int ready = 0;
                    for (int i = 0; i < v.size(); i++) {
                        Player q = ((Conn) v.elementAt(i)).me;
                        p.i(q.id).u(q.name).u("Cấp " + q.level);
                        ready |= ((Conn) v.elementAt(i)).ready ? 1 << i : 0;
                    }
                    p.b(ready).i(0);
                }
                c.send(p);
                return true;
            }
            case 19007: start(c, in.readInt()); return true;
            case 19010: attack(c, in.readInt(), in.readInt()); return true;
            case 19009: {                                         // the owner sends a player out
                int mapId = in.readInt();
                int target = in.readInt();
                if (room(mapId, c) != null) {
                    broadcast(mapId, null, Pkt.g(19, 9).i(mapId).i(target));
                    Player t = GameServer.player(target);
                    if (t != null && t.conn != null && t.conn.map == mapId) { leave(t.conn); }
                }
                return true;
            }
            case 19011: {                                         // arena bag: usable items
                Pkt p = Pkt.g(19, 11);
                for (int i = 0; i < me.items.size(); i++) {
                    Item it = (Item) me.items.elementAt(i);
                    int[] d = Player.ITEMS[it.def];
                    if (d[1] == 1 || d[1] >= 20) {
                        p.i(d[0]).u(it.code()).u(Player.ITEM_NAMES[it.def]).i(0).i(30).i(1).i(d[1]).b(0).b(1)
                                .u("Hồi 30 máu").u("").u("");
                    }
                }
                c.send(p);
                return true;
            }
            case 19012: {                                         // use an item by name: heals 30
                Item it = me.item(in.readUTF());
                if (it == null) {
                    c.info("Không còn món này.");
                    return true;
                }
                me.items.removeElement(it);
                c.hp = Math.min(100, c.hp + 30);
                int[] r = (int[]) rooms.get(Integer.valueOf(c.map));
                broadcast(c.map, null, Pkt.g(19, 12).i(me.id).u(Player.ITEM_NAMES[it.def]).i(30).i(c.score).i(r == null ? 0 : r[0]));
                if (r != null) { state(c.map); }
                return true;
            }
            default:
                return false;
        }
    }

    /** The arena room of mapId when c owns it (first in the room), else null. */
    static int[] room(int mapId, Conn c) {
        Vector v = on(mapId);
        if (mapId / 10000 != -9 || v.isEmpty() || v.elementAt(0) != c) { return null; }
        int[] r = (int[]) rooms.get(Integer.valueOf(mapId));
        if (r == null) { rooms.put(Integer.valueOf(mapId), r = new int[4]); }
        return r;
    }

    static void state(int mapId) {
        int[] r = (int[]) rooms.get(Integer.valueOf(mapId));
        Vector v = on(mapId);
        Pkt p = Pkt.g(19, 8).i(mapId).i(v.isEmpty() ? 0 : ((Conn) v.elementAt(0)).me.id).i(r == null ? 0 : r[3]);
        for (int i = 0; i < v.size(); i++) {
            Conn x = (Conn) v.elementAt(i);
            p.i(x.me.id).b(x.ready ? 1 : 0).i(x.hp).i(x.score).i(0).i(r == null ? 0 : r[0]);
        }
        broadcast(mapId, null, p);
    }

    // owner's start: needs two players, the other ready, both able to pay the stake; else a notice
    static void start(Conn c, int mapId) {
        Vector v = on(mapId);
        int[] r = room(mapId, c);
        boolean go = r != null && r[1] == 0 && v.size() == 2 && ((Conn) v.elementAt(1)).ready;
        long max = Long.MAX_VALUE;
        for (int i = 0; i < v.size(); i++) {
            Conn x = (Conn) v.elementAt(i);
            max = Math.min(max, x.me.money);
            if (go) {
                x.hp = 100;
                x.score = 0;
            }
        }
        go = go && max >= r[0];
        Pkt p = Pkt.g(19, 7).i(mapId).i(0).i(0).i((int) Math.min(max, 2000000) * 1000);
        for (int i = 0; i < v.size(); i++) {
            Conn x = (Conn) v.elementAt(i);
            p.i(x.me.id).l(x.me.money).i(x.hp).i(100).i(0).i(8 + 2 * x.me.level).i(x.me.level);
        }
        if (!go) {                                        // 19/7 starts a round in the client: refuse in words
            c.info(r == null ? "Chỉ chủ phòng được bắt đầu." : v.size() < 2 ? "Chưa có đối thủ."
                    : r[1] == 1 ? "Trận đang diễn ra." : !((Conn) v.elementAt(1)).ready ? "Đối thủ chưa sẵn sàng."
                    : "Không đủ tiền cược.");
            return;
        }
        r[1] = 1;
        r[2] = c.me.id;
        r[3] = 1;
        broadcast(mapId, null, p);
        state(mapId);
        broadcast(mapId, null, Pkt.g(19, 3).i(mapId).i(r[2]));
    }

    // 19/10 i mapId, i 10 + choice (10 punch, 11 kick, 12 magic): the player whose turn it is hits the other
    static void attack(Conn c, int mapId, int kind) {
        int[] r = (int[]) rooms.get(Integer.valueOf(mapId));
        Vector v = on(mapId);
        if (r == null || r[1] == 0 || r[2] != c.me.id || v.size() < 2 || kind < 10 || kind > 12) { return; }
        int level = c.me.level;
        int damage = kind == 10 ? 8 + 2 * level + random.nextInt(10) : kind == 11 ? 12 + 2 * level + random.nextInt(6)
                : 5 + 3 * level + random.nextInt(12);
        Conn o = (Conn) v.elementAt(v.elementAt(0) == c ? 1 : 0);
        o.hp = Math.max(0, o.hp - damage);
        c.score += damage;
        int cx = v.elementAt(0) == c ? 90 : 230;
        broadcast(mapId, null, Pkt.g(19, 10).i(mapId).i(c.me.id).i(cx).i(150).i(o.me.id).i(320 - cx).i(150)
                .i(kind).i(Math.min(3, 1 + damage / 12)).i(damage));
        r[3]++;
        state(mapId);
        if (o.hp == 0) {
            finish(mapId, r, c, o);
            return;
        }
        r[2] = o.me.id;
        broadcast(mapId, null, Pkt.g(19, 3).i(mapId).i(r[2]));
    }

    static void finish(int mapId, int[] r, Conn winner, Conn loser) {
        long stake = Math.min(r[0], loser.me.money);
        loser.me.money -= stake;
        winner.me.money += stake;
        winner.me.score += 10;
        winner.me.addExp(10);
        broadcast(mapId, null, Pkt.g(19, 5).i(winner.me.id).u(winner.me.name + " thắng " + stake + " vàng"));
        broadcast(mapId, null, Pkt.g(19, 13).i(mapId).i(loser.me.id).i((int) stake).u(winner.me.name).u(loser.me.name));
        Conn[] both = {winner, loser};
        for (int i = 0; i < 2; i++) {
            if (both[i].me.conn == both[i]) { Farm.stats(both[i]); }
            both[i].ready = false;
        }
        r[1] = 0;
        r[3] = 0;
        state(mapId);
    }
}
