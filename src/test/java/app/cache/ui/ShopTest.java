/*
 * Buys and sells through the seed, item, clothes and home shops and the storehouse, and prices an
 * item in the player's own shop, checking money, lists and farm or home state after each step.
 * Each test starts from the area select, which toAreaSelect rebuilds after clearing overlays, the
 * shop cache and the farm instance. The helpers read the screen back as strings: rows joins the
 * list's rows, cells joins the farm menu's labels, and text joins the open message box's lines.
 * until and Game.waitFor poll for those strings, while enter picks a point on the area select and
 * confirms it.
 */
package app.cache.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.Game;
import app.command.GameState;
import app.errors.FarmScreen;
import app.errors.GameProtocol;
import app.event.SceneManager;
import app.farm.hud.ProfileScreen;
import app.handlers.WorldMapScreen;
import game.ui.tray.Item;
import vn.me.screen.Container;
import vn.me.screen.InputScreen;
import vn.me.screen.ItemSlot;
import vn.me.screen.Label;
import vn.me.screen.MessageBox;
import vn.me.screen.Screen;

// Seed shop, item shop and storehouse lists, and the player shop, through ShopScreen and GameProtocol on the stand-in.
public class ShopTest {

    @BeforeClass
    public static void start() throws Exception {
        // One login is shared by all tests, so purchases and sales carry into later tests.
        Game.login("demo1");
    }

    @Before
    public void toAreaSelect() throws Exception {
        // Clears what an earlier test may have left: open overlays and the shop cache.
        Game.screen().clearOverlays();
        ShopScreen.clearCache();
        // The field is static, so it is set with a null target.
        field(FarmScreen.class, "instance").set(null, null);          // as leaving the farm does
        // changeScreen(0) on a new area select shows it; the wait returns once it is the current
        // screen.
        new AreaSelectScreen().changeScreen(0);
        Game.waitFor("area select", () -> Game.screen() instanceof AreaSelectScreen);
    }

    @Test
    public void seedShopSellsSeedsThatReachTheFarmSeedMenu() throws Exception {
        enter(155, 250, FarmScreen.class);
        // Each poll taps the seed button while no menu is open, so a tap made before the bar
        // arrived is retried. The menu must then hold the labels 2 and 5.
        Game.waitFor("seed menu", () -> {                  // tool bar: the seed menu (15/120), once the bar has slid in
            if (FarmScreen.getInstance().menu == null) {
                Game.tap(106, 276);
            }
            return "2,5,".equals(cells());
        });
        Game.tap(178, 286);                                // pick the carrots, then cancel: the menu stays the farm's
        Game.tap(178, 286);
        Game.key(-7);
        Game.key(-6);                                      // Menu > Cửa hàng
        Game.key(-6);
        until(ShopScreen.class, "Hạt giống;Cây lâu năm;Vật phẩm;");
        Game.key(-5);                                      // the seed tab (3/121)
        until(ShopScreen.class, "Cà rốt;Bắp cải;Ngô;Cà chua;Dâu tây;");
        Game.key(-6);                                      // Tùy chọn: the details
        // The details come as a box whose lines text() joins with '|'; only the start is checked.
        assertTrue(text(), text().startsWith("Cà rốt|Giá: 10 xu, 1 vàng|Sản lượng: khoảng 5 quả|"));
        Game.key(-7);                                      // Đóng closes them
        assertNull(Screen.currentOverlay);
        Game.key(-6);
        long money = GameState.localPlayer.money;
        Game.key(-5);                                      // Mua: the amount, then the price, then the confirmation
        amount("3");
        Game.key(-5);
        Game.key(-5);
        Game.waitFor("bought", () -> "Mua 3 Cà rốt thành công.|".equals(text()));
        // Three carrots at 10 each: money drops by 3 × 10 = 30.
        Game.waitFor("money", () -> GameState.localPlayer.money == money - 30);
        // The seed menu now shows 8 where it showed 5, with the 3 bought added.
        assertEquals("2,8,", cells());
    }

    @Test
    public void seedAmountMultipliesThePricesAndTheLevelIsChecked() throws Exception {
        enter(155, 250, FarmScreen.class);
        Game.key(-6);
        Game.key(-6);
        until(ShopScreen.class, "Hạt giống;Cây lâu năm;Vật phẩm;");
        Game.key(-2);                                      // tab selection: the items tab (3/123)
        Game.key(-2);
        Game.key(-5);
        until(ShopScreen.class, "Phân bón/Cây lớn nhanh thêm 25%;Phân bón siêu/Cây lớn nhanh thêm 50%;");
        Game.key(-2);
        Game.key(-6);
        assertEquals("Phân bón siêu|Giá: 80 xu, 8 vàng|Mô tả: Cây lớn nhanh thêm 50%|Cần cấp 3|", text());
        Game.key(-5);
        amount("0");                                       // no amount: nothing to pay
        // An amount of 0 does not move on: the amount form stays open for another try.
        assertTrue(Screen.currentOverlay instanceof InputScreen);
        amount("2");
        Container prices = (Container) Screen.currentOverlay;
        // The price lines are scaled by the amount: 2 × 80 = 160 and 2 × 8 = 16, each shown after
        // a leading space.
        assertEquals(" 160", ((Label) prices.getChild(2)).text);
        assertEquals(" 16", ((Label) prices.getChild(3)).text);
        Game.key(-5);
        Game.key(-5);
        Game.waitFor("refusal", () -> "Chưa đủ cấp.|".equals(text()));
        Game.key(-5);
        Game.key(-7);                                      // Danh mục: back to the tabs, on the chosen one
        until(ShopScreen.class, "Hạt giống;Cây lâu năm;Vật phẩm;");
        // Focus index 2 is the third tab, the one chosen before going in.
        assertEquals(2, container().getFocusedIndex());
    }

    @Test
    public void itemShopBuyFillsTheBagAndAnEmptyListShowsEmpty() throws Exception {
        Game.arena("Cửa hàng");                             // the arena's shop (8/1, list 6)
        until(ShopScreen.class, "Bình máu/Dùng trong lôi đài;Thuốc tăng lực/Dùng trong lôi đài;");
        // Buying waits until the row icons have loaded; child 1 is the second row.
        Game.waitFor("icons", () -> ((ItemSlot) container().getChild(1)).item.getIcon() != null);
        long money = GameState.localPlayer.money;
        Game.key(-5);                                      // Mua: price, confirmation (8/2)
        Game.key(-5);
        Game.key(-5);
        Game.waitFor("money", () -> GameState.localPlayer.money == money - 30);
        Game.key(-7);
        Game.waitFor("arena", () -> Game.screen() instanceof app.handlers.WorldMapScreen);
        Game.key(-7);                                      // "Khác" > "Thoát" > "Đồng ý"
        Game.key(-2);
        Game.key(-5);
        Game.key(-5);
        // Leaving the arena lands on the area select with the city menu open, and the next key
        // closes that menu.
        Game.waitFor("area select, the city menu over it", () -> Game.screen() instanceof AreaSelectScreen
                && Screen.currentOverlay instanceof app.command.GridDialog);
        Game.key(-7);
        enter(51, 173, ProfileScreen.class);
        Game.key(-6);                                      // Menu > Nhà kho > Vật phẩm (8/3)
        Game.key(-6);
        until(ShopScreen.class, "Trồng trọt;Chăn nuôi;Thời trang;Vật phẩm;");
        Game.tap(100, 148);
        until(ShopScreen.class, "Bình máu;");
        // The bought item has reached the storehouse list, with its icon.
        assertTrue(((ItemSlot) container().getChild(0)).item.getIcon() != null);
        Game.key(-7);
        until(ShopScreen.class, "Trồng trọt;Chăn nuôi;Thời trang;Vật phẩm;");
        Game.tap(100, 76);                                 // Chăn nuôi: nothing (4/11)
        // An empty tab shows a single label row, which rows() reports by its text in place of an
        // item name.
        until(ShopScreen.class, "Không có vật phẩm nào.;");
    }

    @Test
    public void storehouseSalesUpdateTheRowsSellAllEndsTheWaitAndTheEmptyListSaysSo() throws Exception {
        enter(155, 250, FarmScreen.class);                 // demo1 starts with 5 carrots and 2 cabbages in the barn
        long money = GameState.localPlayer.money;
        Game.key(-6);                                      // Menu > Nhà kho (18/120)
        Game.key(-2);
        Game.key(-6);
        // Rows are listed with cabbages first, each with its count as the description.
        until(ShopScreen.class, "Bắp cải/Số lượng: 2;Cà rốt/Số lượng: 5;");
        Game.key(-5);                                      // Bắp cải: Bán 2 (18/93)
        Game.key(-5);
        amount("2");
        Game.waitFor("sold", () -> "Bán thành công!|".equals(text()));
        Game.key(-5);
        // Selling both cabbages removes their row rather than leaving a zero count.
        until(ShopScreen.class, "Cà rốt/Số lượng: 5;");
        Game.key(-5);
        assertTrue(text(), text().startsWith("Cà rốt|Số lượng: 5|"));
        Game.key(-5);
        amount("1");
        Game.waitFor("sold", () -> "Bán thành công!|".equals(text()));
        Game.key(-5);
        // Selling one carrot updates its row in place, from 5 to 4.
        until(ShopScreen.class, "Cà rốt/Số lượng: 4;");
        Game.key(-6);                                      // Bán hết (18/92): the list empties, the wait ends
        Game.key(-5);
        Game.waitFor("sold all", () -> "Bán thành công!|".equals(text()));
        Game.key(-5);
        assertNull(Screen.currentOverlay);
        // rows() gives an empty string once the list has no children.
        assertEquals("", rows());
        // After the three sales, money ends 30 above its value before the first one.
        Game.waitFor("money", () -> GameState.localPlayer.money == money + 10 + 20);
        toAreaSelect();                                    // reopened empty: its label inside, Bán hết closes its question
        enter(155, 250, FarmScreen.class);
        Game.key(-6);
        Game.key(-2);
        Game.key(-6);
        until(ShopScreen.class, "Không có vật phẩm nào.;");
        // The empty label's bottom edge must lie within the list's height.
        assertTrue(container().getChild(0).y + container().getChild(0).height <= container().height);
        Game.key(-6);
        Game.key(-5);
        // Selling all with nothing to sell still closes its question and leaves no overlay.
        assertNull(Screen.currentOverlay);
    }

    @Test
    public void profileMenuOpensTheClothesShopWhoseHatTheOwnShopPutsOnSaleForAnotherPlayer() throws Exception {
        enter(51, 173, ProfileScreen.class);
        long money = GameState.localPlayer.money;
        Game.key(-6);                                      // Menu > Cửa hàng
        Game.key(-2);
        Game.key(-6);
        until(ShopScreen.class, "Nón;Tóc nam;Tóc nữ;Áo nam;Áo nữ;Giày;Phụ kiện;");
        Game.key(-5);                                      // the hats tab (8/1, list 1)
        until(ShopScreen.class, "Nón rơm/Trang phục;");
        Game.key(-5);                                      // Mua: price, confirmation (8/2)
        Game.key(-5);
        Game.key(-5);
        Game.waitFor("money", () -> GameState.localPlayer.money == money - 50);
        Game.key(-7);
        Game.key(-7);
        assertTrue(app.farm.hud.CacheUtil.ownAvatar.items.isEmpty());   // closed: the hat is not worn
        Game.waitFor("actions", () -> {                    // nothing under the avatar: its action menu
            // Each poll that finds no action command presses key -4 once more, so the loop ends as
            // soon as command 1 is offered.
            boolean on = Game.screen().middleCommand != null && Game.screen().middleCommand.id == 1;
            if (!on) {
                Game.key(-4);
            }
            return on;
        });
        Game.key(-5);                                      // Hành động > Cửa hàng: the own shop (9/7 -> 9/25)
        Game.key(-2);
        Game.key(-2);
        Game.key(-5);
        Game.waitFor("own shop", () -> Game.screen() instanceof ShopScreen && rows().contains("Nón rơm/Chưa bán;"));
        // Steps down until the focused slot holds the hat. There is no bound, so the hat must be
        // in the list, which the wait above ensured.
        while (!((ItemSlot) container().getFocused(true)).item.getName().equals("Nón rơm")) {
            Game.key(-2);
        }
        Game.key(-5);                                      // Định giá: above 0; 40, then Menu > Đăng bán (4/13)
        amount("0");
        // A price of 0 is not accepted, and the input stays open.
        assertTrue(Screen.currentOverlay instanceof InputScreen);
        amount("40");
        Game.key(-6);
        Game.key(-2);
        Game.key(-2);
        Game.key(-6);
        Game.waitFor("on sale", () -> "Đã đăng bán 1 món.|".equals(text()));
    }

    @Test
    public void homeMenuOpensTheHomeShopAndABoughtItemStandsInTheHome() throws Exception {
        enter(270, 145, WorldMapScreen.class);             // Chuồng trại: the own home (scene 34)
        // Waits for scene 34 and for a left command on the screen before the menu key is pressed.
        Game.waitFor("home", () -> SceneManager.sceneId == 34 && Game.screen().leftCommand != null);
        long money = GameState.localPlayer.money;
        Game.key(-6);                                      // Menu > Cửa hàng, the last line (4/1)
        // Seven steps down reach the menu's last line.
        for (int i = 0; i < 7; i++) {
            Game.key(-2);
        }
        Game.key(-6);
        until(ShopScreen.class, "Bàn gỗ/Đồ trang trí nhà;Ghế tre/Đồ trang trí nhà;Chậu hoa/Đồ trang trí nhà;Tủ lạnh/Đồ trang trí nhà;");
        // Two steps down focus the third row.
        Game.key(-2);                                      // Chậu hoa: Mua, price, confirmation (4/2)
        Game.key(-2);
        Game.key(-5);
        Game.key(-5);
        Game.key(-5);
        Game.waitFor("money", () -> GameState.localPlayer.money == money - 40);
        Game.key(-7);
        // The home then holds exactly one actor, the item just bought.
        Game.waitFor("in the home", () -> Game.screen() instanceof WorldMapScreen && SceneManager.actors != null
                && SceneManager.actors.size() == 1 && ((Item) SceneManager.actors.elementAt(0)).data.name.equals("Chậu hoa"));
    }

    /**
     * Taps a point, confirms with key -5, and waits until the current screen is an instance of the
     * given class; the class name labels the wait.
     */
    private static void enter(int x, int y, Class screen) throws Exception {
        Game.tap(x, y);
        Game.key(-5);
        Game.waitFor(screen.getName(), () -> screen.isInstance(Game.screen()));
    }

    private static void until(Class screen, String rows) throws Exception {
        // The rows must match exactly, terminators included. rows() gives null while the list
        // cannot be read, which never matches, so the wait goes on.
        Game.waitFor(rows, () -> screen.isInstance(Game.screen()) && rows.equals(rows()));
    }

    private static void amount(String n) throws Exception {
        Game.waitFor("input", () -> Screen.currentOverlay instanceof InputScreen);
        ((InputScreen) Screen.currentOverlay).items[0].setText(n);
        Game.key(-5);
    }

    private static Container container() {
        // Throws if the root panel has no child; rows() turns that into null.
        return (Container) Game.screen().rootPanel.getChild(0);
    }

    private static String rows() {
        String s = "";
        try {
            Container c = container();
            for (int i = 0; i < c.getChildCount(); i++) {
                Object row = c.getChild(i);
                // Each item slot gives its name, then "/" and its description when one is set.
                // Other rows are read as Labels. Each row ends with ';', as in "Cà rốt/Số lượng:
                // 5;".
                String desc = row instanceof ItemSlot ? ((ItemSlot) row).item.getDescription() : null;
                s += row instanceof ItemSlot ? ((ItemSlot) row).item.getName() : ((Label) row).text;
                s += (desc == null ? "" : "/" + desc) + ";";
            }
        } catch (RuntimeException e) {
            return null;
        }
        return s;
    }

    private static String cells() {
        String s = "";
        // Collects the farm menu's item labels, each followed by a comma, and stops at the first
        // null item; with no menu open the result is empty.
        for (int i = 0; FarmScreen.getInstance().menu != null && FarmScreen.getInstance().menu.getItem(i) != null; i++) {
            s += ((Label) FarmScreen.getInstance().menu.getItem(i)).text + ",";
        }
        return s;
    }

    // the open box's lines, each followed by '|'
    private static String text() throws Exception {
        if (!(Screen.currentOverlay instanceof MessageBox)) {
            // Without a message box, the overlay's string form is returned, or "null" when none is
            // open. Equality checks then fail and waits go on, while assertion messages still show
            // what is there.
            return String.valueOf(Screen.currentOverlay);
        }
        String s = "";
        for (String line : (String[]) field(MessageBox.class, "lines").get(Screen.currentOverlay)) {
            s += line + "|";
        }
        return s;
    }

    private static java.lang.reflect.Field field(Class c, String name) throws Exception {
        // Returns the declared field opened for access; static fields are read and set with a null
        // target.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
