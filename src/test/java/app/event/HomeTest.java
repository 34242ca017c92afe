/*
 * Tests the home scene, 34, in two ways. One test plays it through the client: buying items, the
 * barn, timed growth, taking a product, and putting an item away while a second client watches.
 * The other tests call SceneManager, Item and ItemGroup directly on hand-built items and undo the
 * static scene state they change. named searches the scene's actors, then the barn group's items,
 * by display name, and is combines where an item sits with whether it is ready. The class only
 * starts the client; the first test logs in itself.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Bot;
import app.Game;
import app.cache.model.CacheItem;
import app.cache.ui.AreaSelectScreen;
import app.command.GameState;
import app.command.ChoiceDialog;
import app.command.GridDialog;
import app.farm.hud.CacheUtil;
import app.farm.hud.FarmMenu;
import app.handlers.WorldMapScreen;
import game.ui.tray.Item;
import game.ui.tray.ItemGroup;
import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.MessageBox;
import vn.me.screen.Screen;
import vn.me.screen.common.ShopItemInfo;

// Home (scene 34). The stand-in's home items grow a stage each 10 s and give a product each 10 s from stage 1.
public class HomeTest {
    /**
     * These are the display names of the two bought items, and the test finds them on the scene by
     * name.
     */
    static final String TABLE = "B\u00e0n g\u1ed7", FRIDGE = "T\u1ee7 l\u1ea1nh";

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    static Item named(String name) {
        // Actors are searched first, then the barn group's items. Each list is walked from its end
        // and a null list is skipped. The first match wins, and null means the item is on neither
        // list.
        Vector[] lists = {SceneManager.actors, SceneManager.itemGroup.items};
        for (int l = 0; l < 2; l++) {
            for (int i = lists[l] == null ? 0 : lists[l].size(); --i >= 0;) {
                if (((Item) lists[l].elementAt(i)).data.name.equals(name)) {
                    return (Item) lists[l].elementAt(i);
                }
            }
        }
        return null;
    }

    static boolean is(String name, int inGroup, boolean ready) {
        Item it = named(name);
        // inGroup 1 means the item is held in the barn group and 0 means it is placed on the
        // scene, matching isInGroup.
        return it != null && it.isInGroup == inGroup && it.isReady() == ready;
    }

    static Object field(Object o, String name) throws Exception {
        // The field is always looked up on MessageBox, so o must be a MessageBox or an instance of
        // one of its subclasses, such as the ChoiceDialog read below.
        java.lang.reflect.Field f = vn.me.screen.MessageBox.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String status(Item it) throws Exception {
        java.lang.reflect.Field f = Item.class.getDeclaredField("statusText");
        f.setAccessible(true);
        return (String) f.get(it);
    }

    @Test
    public void homeShowsServerItemsTheBarnAndTheirStatesAndUsesThem() throws Exception {
        Game.login("demo1");
        Game.tap(270, 145);                               // area "Chuong trai"
        Game.tap(160, 310);
        // The wait also needs the avatar's y to reach 100 and a left command to exist, so the key
        // presses below reach a settled screen.
        Game.waitFor("home scene", () -> BaseCanvas.currentScreen instanceof WorldMapScreen && SceneManager.sceneId == 34
                && SceneManager.entities.contains(CacheUtil.ownAvatar) && CacheUtil.ownAvatar.y >= 100 && Game.screen().leftCommand != null);
        Game.key(-6);                                     // Menu > Cua hang, the last line: the home shop (4/1)
        for (int i = 0; i < 7; i++) {
            Game.key(-2);
        }
        Game.key(-6);
        Game.buy(TABLE, 100);                             // placed by the server; a young one goes to the barn
        Game.buy(FRIDGE, 300);
        Game.key(-7);
        // The table is still young and goes to the barn, while the fridge is placed on the scene.
        // Neither is ready yet.
        Game.waitFor("barn and scene", () -> is(TABLE, 1, false) && is(FRIDGE, 0, false));
        // The barn's position is offset by the camera so the tap lands on it whatever part of the
        // scene is in view.
        Game.tap(111 + SceneManager.cameraX, 262 + SceneManager.cameraY);
        Game.waitFor("barn under the avatar", () -> SceneManager.hoveredEntity == SceneManager.itemGroup
                && Game.screen().middleCommand == FarmMenu.btnView);   // the key follows the hover a frame later
        Game.key(-5);                                     // "Xem": the barn's list
        assertTrue(Screen.currentOverlay instanceof GridDialog);
        Game.key(-5);                                     // "Chon" on its entry: the server's dialog about that item
        Game.waitFor("item dialog", () -> Screen.currentOverlay instanceof ChoiceDialog
                && String.join("|", (String[]) field(Screen.currentOverlay, "lines")).matches(TABLE + "\\|.*Giai \u0111o\u1ea1n: 0/3\\|.*"));
        Game.key(-7);

        // The 10 s wait covers one growth step and one product interval. Clearing lastRefreshTime
        // makes the screen ask the server for the new states.
        Thread.sleep(10000);
        java.lang.reflect.Field refresh = WorldMapScreen.class.getDeclaredField("lastRefreshTime");
        refresh.setAccessible(true);
        refresh.setLong(BaseCanvas.currentScreen, 0L);    // the screen's own 60 s refresh, now
        Game.waitFor("grown and ready", () -> is(TABLE, 0, true));
        // The tap goes 8 px above the item's position so the avatar walks onto it.
        Game.tap(named(TABLE).x + SceneManager.cameraX, named(TABLE).y - 8 + SceneManager.cameraY);
        Game.waitFor("item under the avatar", () -> SceneManager.hoveredEntity instanceof Item
                && Game.screen().middleCommand == FarmMenu.btnView);
        final String name = ((Item) SceneManager.hoveredEntity).data.name;
        // The name and the money are captured before acting, because the checks compare against
        // them after the product is taken.
        final long money = GameState.localPlayer.money;
        Game.key(-5);                                     // "Xem", then its menu's "Xem": a ready item gives its product
        Game.key(-5);
        // Taking the product raises the money and resets the item to not ready on the scene. It
        // also gives the item a status text, which must start with "Còn ".
        Game.waitFor("product taken", () -> GameState.localPlayer.money > money && is(name, 0, false)
                && status(named(name)) != null);
        assertTrue(status(named(name)).startsWith("C\u00f2n "));
        Game.key(-5);                                     // the server's message
        Game.key(-5);                                     // "Xem" on it, not ready: its text
        Game.key(-5);
        Game.waitFor("its text", () -> Screen.currentOverlay instanceof MessageBox && (name + ": Cho 10 v\u00e0ng m\u1ed7i 10 gi\u00e2y.")
                .equals(String.join(" ", (String[]) field(Screen.currentOverlay, "lines"))));
        Game.key(-5);

        // The id is kept before the item is put away, so the server's removal message can be
        // matched to it.
        int id = named(TABLE).data.id;
        Bot hai = new Bot("demo2");                       // a visitor in the home
        // The second client's packet carries the home owner's id to enter that home. Its reply has
        // to arrive before the put-away, so the removal reaches it.
        Packet p = Bot.game(9, 1);
        p.writeInt(GameState.localPlayer.id);
        hai.send(p);
        hai.await(108, 9, 2);
        Game.key(-5);                                     // "Xem", "Cat di": put away, gone for both
        Game.key(-2);
        Game.key(-5);
        Game.waitFor("put away", () -> named(TABLE) == null && named(FRIDGE) != null);
        p = hai.await(108, 4, 4);
        // The removal message read by the visitor holds the owner's id and then the item's id.
        assertEquals(GameState.localPlayer.id, p.input().readInt());
        assertEquals(id, p.input().readInt());
        hai.close();
        Game.key(-7);                                     // "Thoat", confirm
        Game.key(-5);
        Game.waitFor("area select", () -> BaseCanvas.currentScreen instanceof AreaSelectScreen);
        Game.tap(260, 50);                                // area "Khu phố": the home items stay out of a public map
        Game.key(-5);
        Game.waitFor("public map", () -> BaseCanvas.currentScreen instanceof WorldMapScreen && SceneManager.sceneId != 34
                && SceneManager.actors.isEmpty());
    }

    static Item make(int id, int kind, int stage, int slot) {
        ShopItemInfo info = new ShopItemInfo();
        info.id = id;
        // The name "n" + id lets the item be found by its id as a string. quantity carries the
        // growth stage and slot carries the barn position.
        info.name = "n" + id;
        info.kind = (byte) kind;
        info.quantity = stage;
        info.slot = (byte) slot;
        return Item.create(info);
    }

    @Test
    public void queuesFindsReplacesAndRemovesItemsByKey() {
        // The test starts with no actor list and an empty group. The size check below shows
        // queueItem creates the actor list when it is missing.
        SceneManager.actors = null;
        SceneManager.itemGroup = new ItemGroup();
        SceneManager.queueItem(make(1, 1, 0, 0));         // young poultry with a slot: the barn
        SceneManager.queueItem(make(2, 1, 0, -1));        // no slot: the scene
        SceneManager.queueItem(make(3, 2, 0, 1));         // other kind: the scene
        assertEquals(1, SceneManager.itemGroup.items.size());
        assertEquals(2, SceneManager.actors.size());
        assertSame(SceneManager.itemGroup.items.elementAt(0), SceneManager.findItemByCode("1"));
        assertSame(SceneManager.actors.elementAt(1), SceneManager.findItemByCode("3"));
        assertNull(SceneManager.findItemByCode("9"));
        // Upgrading to stage 2 gives a new Item. Upgrading that one to the same stage gives null.
        Item grown = Item.upgrade(SceneManager.findItemByCode("3"), (byte) 2);
        assertNull(Item.upgrade(grown, (byte) 2));        // same stage: no new item
        SceneManager.refreshItem(grown);
        // refreshItem swaps the grown item in under the same key, so the actor count stays at 2.
        assertSame(grown, SceneManager.findItemByCode("3"));
        assertEquals(2, SceneManager.actors.size());
        SceneManager.removeItem("1");                     // not in the scene: from the barn
        SceneManager.removeItem("2");
        Item.remove(3);                                   // by id (4/4)
        assertTrue(SceneManager.itemGroup.items.isEmpty() && SceneManager.actors.isEmpty());
        // Both fields are set back to null so later code does not see this test's items.
        SceneManager.actors = null;
        SceneManager.itemGroup = null;
    }

    @Test
    public void placesAndRestoresActorsBySlot() {
        // The scene's entities are saved and cleared so that the slots checked below start empty.
        // They are put back at the end, along with resetState.
        Vector saved = (Vector) SceneManager.entities.clone();
        SceneManager.entities.removeAllElements();
        CacheItem a = new CacheItem(), b = new CacheItem(), c = new CacheItem(), d = new CacheItem();
        a.slot = b.slot = c.slot = 3;
        d.slot = 7;
        SceneManager.addActor(a);
        SceneManager.addActor(b);                         // same slot: replaces
        assertEquals(1, SceneManager.entities.size());
        SceneManager.placeActor(c);                       // a try-out over b
        assertSame(c, SceneManager.entities.elementAt(0));
        SceneManager.placeActor(d);                       // the next try-out puts b back first
        assertSame(b, SceneManager.entities.elementAt(0));
        assertSame(d, SceneManager.entities.elementAt(1));
        // d's try-out replaced no one on slot 7, so restoring the pending try-outs drops it
        // instead of putting someone back.
        SceneManager.restorePending();                    // d took no one's slot: removed
        assertEquals(1, SceneManager.entities.size());
        SceneManager.entities.removeAllElements();
        SceneManager.entities.addAll(saved);
        SceneManager.resetState();
    }

    static String at(ItemGroup g, int i) {
        // The item's position is rendered as "x,y" for string comparison.
        return ((Item) g.items.elementAt(i)).x + "," + ((Item) g.items.elementAt(i)).y;
    }

    @Test
    public void itemGroupStacksItemsOnFourPlaces() {
        ItemGroup group = new ItemGroup();
        // Five items share four places, so the fifth lands on the fourth's place "-4,-29".
        String[] places = {"-3,-25", "-13,-24", "-13,-29", "-4,-29", "-4,-29"};
        for (int i = 1; i <= 5; i++) {
            group.addItem(make(i, 1, 0, 0));
        }
        for (int i = 0; i < 5; i++) {
            assertEquals(1, ((Item) group.items.elementAt(i)).isInGroup);
            assertEquals(places[i], at(group, i));
        }
        group.removeItem("1");
        group.removeItem("2");                            // three left: three places
        // Positions are worked out again after each removal. With three items left, the third (the
        // one added fifth) moves to "-10,-30".
        assertEquals("-10,-30", at(group, 2));
        group.removeItem("3");
        group.removeItem("4");
        // With a single item left, it takes the lone position "-7,-25".
        assertEquals("-7,-25", at(group, 0));
    }
}
