package app.cache.ui;

import org.junit.Test;

import app.Game;
import app.command.GameState;
import app.farm.hud.CacheUtil;
import app.farm.hud.ProfileScreen;
import vn.me.core.BaseCanvas;

// The storehouse's "Chăn nuôi" list (the own home items) sold with its "Bán hết": gone when reopened, paid for.
public class StorehouseSaleTest {

    // the "Chăn nuôi" row, and its list as the server sends it anew
    static void homeItems(final int n) throws Exception {
        // Clearing the cached list first means the wait passes only on a list that arrives after
        // the tap. An old list of the same size cannot satisfy it.
        ShopScreen.itemLists[0] = null;
        Game.tap(100, 80);
        Game.waitFor(n + " home items", () -> ShopScreen.itemLists[0] != null && ShopScreen.itemLists[0].size() == n);
    }

    @Test
    public void soldHomeItemsAreGoneWhenTheListIsReopenedAndTheMoneyComes() throws Exception {
        Game.login("demo1");
        Game.tap(270, 145);                               // two home items: area "Chuong trai", Menu, "Cua hang",
        Game.tap(160, 310);                               // the last line (4/1); then out, confirmed
        Game.waitFor("home", () -> app.event.SceneManager.sceneId == 34 && Game.screen().leftCommand != null);
        Game.key(-6);
        for (int i = 0; i < 7; i++) {
            Game.key(-2);
        }
        Game.key(-6);
        Game.buy("B\u00e0n g\u1ed7", 100);
        Game.buy("Ch\u1eadu hoa", 40);
        Game.key(-7);
        Game.key(-7);
        Game.key(-5);
        // Area select has to be current before the tap on the "Nha" area can land.
        Game.waitFor("area select", () -> BaseCanvas.currentScreen instanceof AreaSelectScreen);
        Game.tap(51, 173);                                // area "Nha", Menu, "Nha kho"
        Game.tap(160, 310);
        Game.waitFor("room", () -> BaseCanvas.currentScreen instanceof ProfileScreen && CacheUtil.ownAvatar != null);
        Game.key(-6);
        Game.key(-6);
        homeItems(2);
        Game.key(-6);                                     // Menu, "Ban het", confirmed
        Game.tap(25, 289);
        Game.key(-5);
        // The list empties and the balance reaches the fixed total together. Both depend on
        // demo1's balance at login.
        Game.waitFor("sold", () -> ShopScreen.itemLists[0].isEmpty() && GameState.localPlayer.money == 860 + 50 + 20);
        Game.key(-7);                                     // the categories, "Chan nuoi" again
        // After the sale, the server sends the list again with no items.
        homeItems(0);
    }
}
