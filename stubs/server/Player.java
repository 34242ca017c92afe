/*
 * A STAND-IN for the game's server, not the real one (which can't be had); see GameServer.java.
 * This file: accounts and their farms, bags, homes, friends and mail.
 */
package stub;

import java.util.Hashtable;
import java.util.Vector;

/** An account with its farm, bags, home, friends and mail (stand-in server state). */
final class Player {
    // seeds and farm items: id, required level, buy price, sell price per unit, yield, grow seconds, kind, exp
    static final int[][] SEEDS = {
        {1, 1, 10, 4, 5, 120, 1, 2}, {2, 1, 15, 5, 6, 300, 1, 3}, {3, 2, 25, 8, 6, 600, 1, 5},
        {4, 3, 40, 12, 6, 900, 1, 8}, {5, 5, 60, 20, 5, 1800, 1, 12},
        {11, 2, 120, 15, 10, 3600, 2, 20}, {12, 4, 200, 25, 10, 7200, 2, 30},
        {21, 1, 30, 0, 0, 25, 3, 0}, {22, 3, 80, 0, 0, 50, 3, 0}};  // kind 3: fertiliser, "grow seconds" = % saved
    static final String[] SEED_NAMES = {"Cà rốt", "Bắp cải", "Ngô", "Cà chua", "Dâu tây", "Cây táo", "Cây cam",
        "Phân bón", "Phân bón siêu"};
    // avatar items: id, category, gold price, coin price, shop list (the clothes shop tabs ask 1: hats, shoes, others;
    // 2: clothes; 3: hair; the arena asks 6)
    static final int[][] ITEMS = {{101, 4, 50, 5, 1}, {102, 5, 40, 4, 1}, {103, 7, 80, 8, 2}, {104, 8, 90, 9, 2},
        {105, 9, 60, 6, 1}, {106, 10, 70, 7, 2}, {121, 20, 30, 3, 6}, {122, 21, 45, 4, 6}, {123, 1, 20, 2, 4}};
    static final String[] ITEM_NAMES = {"Nón rơm", "Kính râm", "Áo sơ mi", "Váy hoa", "Giày vải", "Áo khoác",
        "Bình máu", "Thuốc tăng lực", "Bánh mì"};
    // home items: id, kind, price
    static final int[][] HOME = {{201, 1, 100}, {202, 1, 60}, {203, 2, 40}, {204, 3, 300}};
    static final String[] HOME_NAMES = {"Bàn gỗ", "Ghế tre", "Chậu hoa", "Tủ lạnh"};

    static int nextId = 1000;
    static long nextUid = 1;

    int id;
    String nick, pass, name = "";
    byte type;
    boolean hasProfile, sound = true, guided;   // guided: has had the public maps' guide link (9/102)
    int level = 1, exp, score;
    long money = 1000, coins = 20;
    String title = "", shopText = "";
    String bg = "default";                     // farm background: a built-in one, else its tiles come by path (110)
    Conn conn;
    int server;                                // port of the game server holding the session (33)
    final Vector plots = new Vector();
    final Hashtable bag = new Hashtable();     // seed/fertiliser id -> count
    final Hashtable barn = new Hashtable();    // harvested crop id -> count
    final Vector items = new Vector();         // Item
    final Vector home = new Vector();          // Item (home furniture)
    final Vector friends = new Vector();       // Integer
    final Vector mail = new Vector();          // String[] {fromId, fromName, text, time}
    boolean mailWaiting;                       // mail came while away: its list goes at the next login

    static Player create(String nick, String pass) {
        Player p = new Player();
        p.id = nextId++;
        p.nick = nick;
        p.pass = pass;
        for (int i = 0; i < 6; i++) { p.addPlot(); }
        add(p.bag, 1, 5);
        add(p.bag, 21, 2);
        GameServer.accounts.put(nick.toLowerCase(), p);
        GameServer.byId.put(Integer.valueOf(p.id), p);
        return p;
    }

    void setProfile(String name, byte type) {
        this.name = name;
        this.type = type;
        this.hasProfile = true;
    }

    Plot addPlot() {
        Plot plot = new Plot();
        plot.owner = this;
        plot.uid = nextUid++;
        plot.updated = System.currentTimeMillis();
        this.plots.addElement(plot);
        GameServer.plots.put(Long.valueOf(plot.uid), plot);
        return plot;
    }

    void plant(Plot plot, int seed) {
        plot.clear();
        plot.seed = seed;
        plot.planted = plot.dryAt = System.currentTimeMillis();
        plot.left = seed(seed)[4];
    }

    void addExp(int n) {
        this.exp += n;
        while (this.exp >= 50 * this.level * this.level) { this.level++; }
    }

    /** Takes cost in coins (true) or gold; false when short. */
    boolean pay(boolean inCoins, long cost) {
        if ((inCoins ? this.coins : this.money) < cost) { return false; }
        if (inCoins) { this.coins -= cost; } else { this.money -= cost; }
        return true;
    }

    Player friend(int i) {
        return GameServer.player(((Integer) this.friends.elementAt(i)).intValue());
    }

    static String seedName(int id) {
        return SEED_NAMES[index(SEEDS, id)];
    }

    int rank() {
        int r = 1;
        for (java.util.Enumeration e = GameServer.byId.elements(); e.hasMoreElements();) {
            if (((Player) e.nextElement()).exp > this.exp) { r++; }
        }
        return r;
    }

    Item item(String code) {
        for (int i = 0; i < this.items.size(); i++) {
            Item it = (Item) this.items.elementAt(i);
            if (it.code().equals(code) || ITEM_NAMES[it.def].equals(code)) { return it; }
        }
        return null;
    }

    static int[] seed(int id) {
        return SEEDS[index(SEEDS, id)];
    }

    static int index(int[][] table, int id) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == id) { return i; }
        }
        return -1;
    }

    static int get(Hashtable h, int key) {
        Integer n = (Integer) h.get(Integer.valueOf(key));
        return n == null ? 0 : n.intValue();
    }

    static void add(Hashtable h, int key, int n) {
        int v = get(h, key) + n;
        if (v > 0) { h.put(Integer.valueOf(key), Integer.valueOf(v)); } else { h.remove(Integer.valueOf(key)); }
    }
}

/** One farm plot; the crop grows with time from `planted`. */
final class Plot {
    Player owner;
    long uid, planted, dryAt, updated;
    int seed, left, gold, xp;                           // gold/xp: counters visitors add and players collect
    final Hashtable visitors = new Hashtable();         // visitor id -> int[] {gold done, xp done, stolen}

    void clear() {
        this.seed = this.gold = this.xp = 0;
        this.visitors.clear();
    }

    long growMs() {
        return Player.seed(this.seed)[5] * 1000L;
    }

    long elapsed() {
        return Math.min(growMs(), System.currentTimeMillis() - this.planted);
    }

    int level() {
        return this.seed == 0 ? 0 : (int) (elapsed() * 5 / growMs());
    }

    int[] mark(int viewer) {
        int[] m = (int[]) this.visitors.get(Integer.valueOf(viewer));
        if (m == null) { this.visitors.put(Integer.valueOf(viewer), m = new int[3]); }
        return m;
    }

    /** The plot record of 1/96 and 2/80 as seen by `viewer`: xp = grown seconds of xpMax, duration = seconds to ripe;
     *  the int after the time is the pest count: the pests visitors put on the crop (the xp counter) until removed. */
    void write(Pkt p, int slot, int viewer) {
        int[] s = this.seed == 0 ? null : Player.seed(this.seed);
        int[] m = mark(viewer);
        p.b(slot).l(this.updated).i(this.xp).l(this.uid).i(this.seed).u(s == null ? "" : Player.seedName(this.seed))
                .b(this.seed == 0 ? 0 : 1).b(level()).b(0)
                .i(s == null ? 0 : (int) (elapsed() / 1000)).i(s == null ? 0 : s[5])
                .b(this.gold).b(this.xp)
                .i(s == null ? 0 : (int) ((growMs() - elapsed()) / 1000))
                .i(s == null ? 0 : s[2]).i(s == null ? 0 : this.left * s[3])
                .b(m[0]).b(m[1]);
    }
}

/** An owned avatar item or home furniture piece. */
final class Item {
    long uid = Player.nextUid++;
    int def;           // index into ITEMS or HOME
    int slot;          // home: place index
    boolean worn;
    long born = System.currentTimeMillis(), used;   // home: grows a stage every Home.GROW ms; product taken at `used`
    int price;         // avatar item: on sale in the owner's shop at this price (0 = not on sale)

    String code() {
        return "i" + this.uid;
    }
}
