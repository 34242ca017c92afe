/*
 * A STAND-IN for the game's server, not the real one (which can't be had); see GameServer.java.
 * This file: players' own shops.
 */
package stub;

import java.io.DataInputStream;
import java.io.IOException;

/** A player's own shop: the avatar items its owner put on sale (4/13), shown by 9/7 as 9/25, bought by 4/5. */
final class Shops {

    // 9/7 i ownerId -> 9/25: the owner sees all his unworn items (those on sale marked), others only those on sale;
    // the two prices as in 8/1 (the second, the one a buy offers, is the owner's)
    static void show(Conn c, int ownerId) {
        Player owner = GameServer.player(ownerId);
        if (owner == null) {
            c.info("Không có người này.");
            return;
        }
        boolean own = owner == c.me;
        Pkt p = Pkt.g(9, 25).i(owner.id).u(owner.shopText.length() > 0 ? owner.shopText : owner.name);
        for (int i = 0; i < owner.items.size(); i++) {
            Item it = (Item) owner.items.elementAt(i);
            int[] d = Player.ITEMS[it.def];
            if (!it.worn && (own || it.price > 0)) {
                p.i(d[0]).u(it.code()).u(Player.ITEM_NAMES[it.def]).b(d[1]).z(it.price > 0).b(0).i(0).i(it.price).i(1).i(100)
                        .i(30 * 86400).i(30 * 86400).u(it.price > 0 ? "Giá bán: " + it.price + " xu" : "Chưa bán")
                        .u(Home.icon(d[0])).u("");
            }
        }
        c.send(p);
    }

    // 4/13 i n, {UTF code, i price}: the listed items go on sale at their price
    static void list(Conn c, DataInputStream in) throws IOException {
        int put = 0;
        for (int n = in.readInt(); --n >= 0;) {
            Item it = c.me.item(in.readUTF());
            int price = in.readInt();
            if (it != null && !it.worn && price > 0) {
                it.price = price;
                put++;
            }
        }
        c.info("Đã đăng bán " + put + " món.");
    }

    // 4/5 i ownerId, UTF code: buy an item on sale in the owner's shop. The owner, if online, is told by a message the
    // stand-in sends by itself at the moment of the sale (71, and his money in 1/88)
    static void buy(Conn c, Player owner, String code) {
        Player me = c.me;
        Item it = owner.item(code);
        if (it == null || it.price <= 0 || owner == me) {
            c.info("Món này không còn bán.");
            return;
        }
        if (!me.pay(false, it.price)) {
            c.info("Không đủ tiền.");
            return;
        }
        owner.money += it.price;
        owner.items.removeElement(it);
        me.items.addElement(it);
        String name = Player.ITEM_NAMES[it.def];
        c.info("Đã mua " + name + " giá " + it.price + " xu.");
        it.price = 0;
        Farm.stats(c);
        if (owner.conn != null) {
            owner.conn.info(me.name + " đã mua " + name + " ở cửa hàng của bạn.");
            Farm.stats(owner.conn);
        }
    }
}
