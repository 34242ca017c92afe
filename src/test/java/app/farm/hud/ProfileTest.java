package app.farm.hud;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Game;
import app.cache.model.CacheItem;
import app.cache.ui.ShopScreen;
import app.command.GameState;
import app.farm.ui.FarmSprite;
import vn.me.core.BaseCanvas;
import vn.me.screen.Screen;

public class ProfileTest {
    static final String HAT = "N\u00f3n r\u01a1m";

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    static String title() throws Exception {
        // A private field, read from the own avatar.
        java.lang.reflect.Field f = CacheUtil.class.getDeclaredField("title");
        f.setAccessible(true);
        return (String) f.get(CacheUtil.ownAvatar);
    }

    // a storehouse category row; the list it gets (a waiting box left over a fast reply is closed)
    static void category(int row, final String only) throws Exception {
        // The list is cleared so the wait sees this row's reply, not the previous one.
        ShopScreen.itemLists[0] = null;
        Game.tap(100, 45 + row * 35);
        Game.waitFor("list " + only, () -> {
            Vector v = ShopScreen.itemLists[0];
            // null expects an empty list. A title expects exactly one item with that title.
            return v != null && (only == null ? v.isEmpty() : v.size() == 1 && ((CacheItem) v.elementAt(0)).title.equals(only));
        });
        // Gives a waiting box time to appear after a fast reply. It is then closed, so later taps
        // reach the list.
        Thread.sleep(200);
        if (Screen.currentOverlay != null) {
            Game.key(-7);
        }
    }

    @Test
    public void profileShowsTitleBagByCategoryAndConfirmedChanges() throws Exception {
        Game.login("demo1");                              // demo1 has a straw hat; a potion in the bag:
        Game.arena("C\u1eeda h\u00e0ng");                   // the arena's Menu > Cửa hàng, Mua, price, confirmation
        Game.waitFor("potions", () -> Game.screen() instanceof ShopScreen
                && ((vn.me.screen.Container) Game.screen().rootPanel.getChild(0)).getChildCount() == 2);
        Game.key(-5);
        Game.key(-5);
        Game.key(-5);
        // The potion cost 30 of the 1000.
        Game.waitFor("bought", () -> GameState.localPlayer.money == 1000 - 30);
        Game.key(-7);                                     // the arena, "Khác" > "Thoát" > "Đồng ý", the city menu closed
        Game.waitFor("arena", () -> BaseCanvas.currentScreen instanceof app.handlers.WorldMapScreen);
        Game.key(-7);
        Game.key(-2);
        Game.key(-5);
        Game.key(-5);
        Game.waitFor("city menu", () -> Screen.currentOverlay instanceof app.command.GridDialog);
        Game.key(-7);
        Game.tap(51, 173);                                // area "Nha"
        Game.tap(160, 310);
        Game.waitFor("profile with the server's title", () -> BaseCanvas.currentScreen instanceof ProfileScreen
                && CacheUtil.ownAvatar != null && "N\u00f4ng d\u00e2n c\u1ea5p 1".equals(title()));
        Game.key(-6);                                     // Menu, "Nha kho"
        Game.key(-6);
        category(2, HAT);                                 // clothes only
        Game.tap(100, 45);                                // wear it: its row's key says take off
        // Wearing shows on the avatar at once, before anything goes to the server.
        assertEquals(1, CacheUtil.ownAvatar.items.size());
        assertEquals(FarmSprite.getText(254), label());
        Game.key(-7);                                     // categories, then back: the worn list goes to the server
        Game.key(-7);
        // ownerId matching the own id shows the list came back from the server.
        Game.waitFor("worn list from the server", () -> BaseCanvas.currentScreen instanceof ProfileScreen
                && CacheUtil.ownAvatar.items.size() == 1 && ((CacheItem) CacheUtil.ownAvatar.items.elementAt(0)).ownerId == GameState.localPlayer.id);
        Game.key(-6);
        Game.key(-6);
        category(3, "B\u00ecnh m\u00e1u");                // items only
        Game.tap(100, 45);                                // use it up
        Game.key(-7);
        // The potion is used up, so the items category is now empty.
        category(3, null);
        Game.key(-7);
        // Using an item does not take off worn clothes.
        category(2, HAT);                                 // the hat is still worn
        assertEquals(1, CacheUtil.ownAvatar.items.size());
        Game.tap(100, 45);                                // take it off
        assertEquals(FarmSprite.getText(255), label());
        Game.key(-7);
        Game.key(-7);
        Game.waitFor("back in the room, none worn", () -> BaseCanvas.currentScreen instanceof ProfileScreen
                && CacheUtil.ownAvatar.items.isEmpty());
    }

    static String label() {
        return Game.screen().rootPanel.getFocused(true).middleCommand.label;
    }
}
