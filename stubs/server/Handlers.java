/*
 * A STAND-IN for the game's server, not the real one (which can't be had); see GameServer.java.
 * This file: login, sessions, registration, server list, resources, mail, friends, rankings.
 */
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** One handler per request; all run under GameServer.LOCK. */
final class Handlers {

    static void handle(Conn c, int cmd, DataInputStream in) throws IOException {
        if (cmd == 108 || cmd == 122) {
            int group = in.readByte();
            int action = in.available() > 0 ? in.readByte() : -1;
            System.out.println(c.who() + " -> " + cmd + " " + group + "/" + action);
            if (c.me == null) { return; }
            if (cmd == 122) {
                r122(c, group, action, in);
            } else if (!Farm.handle(c, group, action, in) && !Maps.handle(c, group, action, in)
                    && !social(c, group, action, in)) {
                System.out.println("  not handled: 108 " + group + "/" + action);
            }
            return;
        }
        System.out.println(c.who() + " -> " + cmd);
        switch (cmd) {
            case -36: c.send(new Pkt(-36).b(1)); return;           // client info: any body
            case 1: login(c, in.readUTF(), in.readUTF()); return;
            case 33: session(c, in.readUTF()); return;
            case 64: servers(c); return;
            case 35: register(c, in); return;
            case 73: smsSyntax(c, in.readUTF()); return;
            case 110: resource(c, in); return;
            default:
        }
        if (c.me == null) { return; }
        switch (cmd) {
            case 2: c.me.setProfile(in.readUTF().trim(), in.readByte()); return;   // profile: name, type; no reply
            case 44: friends44(c); return;
            case 100: password(c, in.readInt(), in.readUTF(), in.readUTF()); return;
            default: System.out.println("  not handled: " + cmd);
        }
    }

    static void login(Conn c, String nick, String pass) {
        Player p = (Player) GameServer.accounts.get(nick.trim().toLowerCase());
        if (nick.trim().length() == 0) {
            c.send(new Pkt(4).u("Tên đăng nhập không hợp lệ."));
            return;
        }
        if (p == null || !p.pass.equals(pass)) {       // accounts are made only at start (a paid SMS makes them)
            c.send(new Pkt(4).u("Sai tên đăng nhập hoặc mật khẩu."));
            return;
        }
        if (p.conn != null && p.conn != c) {
            p.conn.send(new Pkt(10).u("Tài khoản đã đăng nhập ở nơi khác."));
            Maps.leave(p.conn);
            p.conn.close();
        }
        c.me = p;
        p.conn = c;
        c.lastExp = -1;
        c.send(new Pkt(3).i(p.id).u(p.nick).u(p.name).z(p.hasProfile).b(p.type).u(GameServer.host).i(GameServer.port));
        for (Enumeration e = GameServer.byId.elements(); e.hasMoreElements();) {   // the event results changed: 11/2 reload
            Player q = (Player) e.nextElement();
            if (q.conn != null && q != p) { q.conn.send(Pkt.g(11, 2)); }
        }
        p.server = c.port == GameServer.port ? quietest() : c.port;
        if (p.server != c.port) { c.send(new Pkt(32).z(true).i(p.id).u(GameServer.host).i(p.server)); }
        else if (p.mailWaiting) { mail(c); }          // mail that came while away: sent at login
    }

    // 5/1, the player's mail list (folder 0), newest first: id, sender's id, sender, text, unlocked, time
    static void mail(Conn c) {
        Player me = c.me;
        me.mailWaiting = false;
        Pkt p = Pkt.g(5, 1).b(0).i(me.mail.size());
        for (int i = me.mail.size(); --i >= 0;) {
            String[] m = (String[]) me.mail.elementAt(i);
            p.i(i).i(Integer.parseInt(m[0])).u(m[1]).u(m[2]).z(false).l(Long.parseLong(m[3]));
        }
        c.send(p);
    }

    // 64: the game servers (all ports but the master's, or the master alone): name, host, port, id, players online
    static void servers(Conn c) {
        int first = GameServer.ports.size() > 1 ? 1 : 0;
        Pkt p = new Pkt(64).i(GameServer.ports.size() - first);
        for (int i = first; i < GameServer.ports.size(); i++) {
            int port = ((Integer) GameServer.ports.elementAt(i)).intValue();
            p.u("Máy chủ thử " + (i + 1 - first)).u(GameServer.host).i(port).i(i).i(online(port));
        }
        c.send(p);
    }

    static int online(int port) {
        int n = 0;
        for (Enumeration e = GameServer.byId.elements(); e.hasMoreElements();) {
            Conn o = ((Player) e.nextElement()).conn;
            n += o != null && o.port == port ? 1 : 0;
        }
        return n;
    }

    // the game server with the fewest players online; the master if it is the only one
    static int quietest() {
        int best = GameServer.port;
        for (int i = 1; i < GameServer.ports.size(); i++) {
            int port = ((Integer) GameServer.ports.elementAt(i)).intValue();
            best = best == GameServer.port || online(port) < online(best) ? port : best;
        }
        return best;
    }

    // 33 check session (UTF nick): resumed on the server holding it; else false and where to log in again
    static void session(Conn c, String nick) {
        Player p = (Player) GameServer.accounts.get(nick.trim().toLowerCase());
        if (p == null || p.server != c.port) {
            c.send(new Pkt(33).z(false).u(GameServer.host).i(p == null || p.server == 0 ? GameServer.port : p.server));
            return;
        }
        c.me = p;
        p.conn = c;
        c.lastExp = -1;
        c.send(new Pkt(33).z(true));
        Farm.stats(c);                                        // the stats asked of the master before the move
        if (p.mailWaiting) { mail(c); }                       // mail that came while away: sent on the resumed login
    }

    // register: UTF name [, UTF password] -> whether the name is free, and the SMS to send. A real server would make
    // the account when that (paid) SMS arrives; none arrives here, so none is made.
    static void register(Conn c, DataInputStream in) throws IOException {
        String name = in.readUTF().trim();
        boolean free = name.length() > 0 && GameServer.accounts.get(name.toLowerCase()) == null;
        c.send(new Pkt(35).u(name).z(free).u("DK").u("8000"));
    }

    // 73 forgotten password (UTF nick) -> the SMS to send for a new one; nothing is sent back for it here
    static void smsSyntax(Conn c, String nick) {
        Player p = (Player) GameServer.accounts.get(nick.trim().toLowerCase());
        c.send(p == null ? new Pkt(10).u("Không có tài khoản " + nick.trim() + ".") : new Pkt(73).b(1).u("MK " + p.nick).u("8000"));
    }

    static void password(Conn c, int id, String old, String pass) {
        if (id != c.me.id || !c.me.pass.equals(old)) {
            c.send(new Pkt(10).u("Mật khẩu cũ không đúng."));
            accountPage(c);
            return;
        }
        c.me.pass = pass;
        c.info("Đổi mật khẩu thành công.");
    }

    // Messages the stand-in sends by itself, each at a moment it chooses. Its links name the host and port it was
    // started on (a setting); it serves no web page there: the phone is only asked to open them.

    // 74, when a purchase in coins falls short: the phone is asked to send the paid top-up SMS. The real server adds
    // the coins when that SMS reaches it; none reaches the stand-in, so nothing is added (unpaid).
    static void topUpSms(Conn c) {
        c.send(new Pkt(74).u("NAP " + c.me.nick).u("8000").u("Đã gửi tin nhắn nạp xu; xu được cộng khi tổng đài nhận tin."));
    }

    // 72/1, when mail is sent to a nick that is no player: an SMS with an invitation, for the player to send to them
    // (ahead of the 5/2 refusal, as the client closes the box on top when it opens the SMS)
    static void invite(Conn c, String to) {
        c.send(new Pkt(72).b(1).u(to + " ơi, chơi Nông trại cùng " + c.me.name + " nhé! Tên mình trong game: " + c.me.nick));
    }

    // 72/3, after a wrong old password: the account's web page, offered behind the client's browser notice
    static void accountPage(Conn c) {
        c.send(new Pkt(72).b(3).u("http://" + GameServer.host + ":" + GameServer.port + "/taikhoan?nick=" + c.me.nick));
    }

    // 9/102, the first time a player enters a public map (map id < 0): the page of that map's guide
    static void mapGuide(Conn c, int mapId) {
        if (c.me.guided) { return; }
        c.me.guided = true;
        c.send(Pkt.g(9, 102).u("http://" + GameServer.host + ":" + GameServer.port + "/huongdan?khu=" + -mapId / 10000));
    }

    // 110: i playerId, b 2, UTF path -> sub-type 2, the path, a blank PNG of the path's size
    static void resource(Conn c, DataInputStream in) throws IOException {
        in.readInt();
        in.readByte();
        String path = in.readUTF();
        int[] size = GameServer.sizeOf(path);
        byte[] png = GameServer.png(size[0], size[1]);
        System.out.println("  image " + path + " " + size[0] + "x" + size[1]);
        c.send(new Pkt(110).b(2).u(path).i(png.length).raw(png));
    }

    // 122: 2/6 i slot, i id is a grid-dialog pick (slot = its kind: 2 the ranking dialog of 7/1, 3 the city menu,
    // 6 the map's lists of animals); 2/7 help, 2/8 guide
    static void r122(Conn c, int group, int action, DataInputStream in) throws IOException {
        int slot = in.available() >= 8 ? in.readInt() : 0;
        if (group == 2 && action == 6 && slot == 3 && Maps.rooms(c, in)) { return; }   // city menu "Trò chuyện"
        if (group == 2 && action == 6 && slot == 2) {
            ranking(c, in.readInt() == 2);
        } else if (group == 2 && action == 6 && slot == 6) {                        // the map's lists of animals
            Home.pick(c, in.readInt());
        } else if (group == 2 && action == 6 && slot == 3 && in.readInt() == 2) {   // city menu "Lôi đài"
            Maps.handle(c, 19, 6, in);
        } else if (group == 2 && (action == 7 || action == 8)) {
            c.info(action == 7 ? "Trợ giúp: trồng cây, tưới nước, thu hoạch rồi bán trong Nhà kho."
                    : "Hướng dẫn: chọn ô đất rồi chọn hạt giống để gieo.");
        } else {
            System.out.println("  not handled: 122 " + group + "/" + action);   // no client screen sends it
        }
    }

    static void friends44(Conn c) {
        Pkt p = new Pkt(44);
        for (int i = 0; i < c.me.friends.size(); i++) {
            Player f = c.me.friend(i);
            p.b(1).b(f.conn != null ? 1 : 0).u(f.nick).u(f.name).u("Cấp " + f.level).u(f.conn != null ? "Trực tuyến" : "Vắng");
        }
        c.send(p);
    }

    static void ranking(Conn c, boolean rich) {
        Vector all = new Vector();
        for (Enumeration e = GameServer.byId.elements(); e.hasMoreElements();) {
            Player p = (Player) e.nextElement();
            int at = 0;
            while (at < all.size() && (rich ? ((Player) all.elementAt(at)).money >= p.money
                    : ((Player) all.elementAt(at)).exp >= p.exp)) {
                at++;
            }
            all.insertElementAt(p, at);
        }
        Pkt p = Pkt.g(7, 2).u(rich ? "Đại gia" : "Cao thủ").i(Math.min(10, all.size()));
        for (int i = 0; i < all.size() && i < 10; i++) {
            Player q = (Player) all.elementAt(i);
            p.i(q.id).u(q.name).u((i + 1) + ". " + q.name).u(rich ? q.money + " vàng" : "Cấp " + q.level);
        }
        c.send(p);
    }

    /** Groups 5 (mail sent), 6 (friends), 7/1 (ranking list), 11/3 (event results). */
    static boolean social(Conn c, int group, int action, DataInputStream in) throws IOException {
        Player me = c.me;
        switch (group * 1000 + action) {
            case 5002:                                            // mail to a player: to, text
            case 5005: {                                          // to a shop owner: "me>shop", text
                String to = in.readUTF();
                String text = in.readUTF();
                boolean empty = text.trim().length() == 0 || to.trim().length() == 0;   // an empty field is refused
                Player t = empty ? null : GameServer.byName(action == 5 ? to.substring(to.indexOf('>') + 1) : to);
                if (t == null && action == 2 && !empty) { invite(c, to.trim()); }   // a nick that is no player
                if (t != null) {
                    t.mail.addElement(new String[] {"" + me.id, me.name, text, "" + System.currentTimeMillis()});
                    if (t.conn != null) { mail(t.conn); } else { t.mailWaiting = true; }   // no client asks for the list:
                }                                                                       // it goes on arrival, or at login
                c.send(Pkt.g(5, action).z(t != null));
                return true;
            }
            case 6001: {                                          // friends with online flag
                Pkt p = Pkt.g(6, 1).i(me.friends.size());
                for (int i = 0; i < me.friends.size(); i++) {
                    Player f = me.friend(i);
                    p.i(f.id).u(f.name).u("Cấp " + f.level).z(f.conn != null);
                }
                c.send(p);
                return true;
            }
            case 6002: {                                          // remove friends: n, ids
                int removed = 0;
                for (int n = in.readInt(); --n >= 0;) {
                    Integer id = Integer.valueOf(in.readInt());
                    removed += me.friends.removeElement(id) ? 1 : 0;
                    Player f = GameServer.player(id.intValue());
                    if (f != null) { f.friends.removeElement(Integer.valueOf(me.id)); }
                }
                c.send(Pkt.g(6, 15).b(1).u("Đã xóa " + removed + " bạn."));
                return true;
            }
            case 6007: {                                          // friend request by name
                Player f = GameServer.byName(in.readUTF());
                boolean ok = f != null && f != me && !me.friends.contains(Integer.valueOf(f.id));
                if (ok) {
                    me.friends.addElement(Integer.valueOf(f.id));
                    f.friends.addElement(Integer.valueOf(me.id));
                }
                c.send(Pkt.g(6, 7).i(f == null ? 0 : f.id).b(ok ? 1 : 0));
                return true;
            }
            case 6012: {                                          // about a farm/home owner
                Player f = GameServer.player(in.readInt());
                c.send(Pkt.g(6, 12).i(f == null ? 0 : f.id).z(f != null)
                        .u(f == null ? "Không có người này." : f.name + " - cấp " + f.level + ", " + f.plots.size() + " ô đất"));
                return true;
            }
            case 6014: {                                          // buddy list
                Pkt p = Pkt.g(6, 14).i(me.id);
                for (int i = 0; i < me.friends.size(); i++) {
                    Player f = me.friend(i);
                    p.i(f.id).u(f.name).u("Cấp " + f.level);
                }
                c.send(p);
                return true;
            }
            case 11003: {                                         // event results: online, accounts; levels, arena scores
                int online = 0;
                Pkt levels = new Pkt(0).i(GameServer.byId.size());
                Pkt scores = new Pkt(0).i(GameServer.byId.size());
                for (Enumeration e = GameServer.byId.elements(); e.hasMoreElements();) {
                    Player p = (Player) e.nextElement();
                    online += p.conn != null ? 1 : 0;
                    levels.i(p.level);
                    scores.i(p.score);
                }
                c.send(Pkt.g(11, 3).i(online).i(GameServer.byId.size()).raw(levels.bytes.toByteArray()).raw(scores.bytes.toByteArray()));
                return true;
            }
            case 7001:
                c.send(Pkt.g(7, 1).i(2).i(1).u("Cao thủ").u("Theo kinh nghiệm").i(2).u("Đại gia").u("Theo tiền"));
                return true;
            default:
                return false;
        }
    }
}
