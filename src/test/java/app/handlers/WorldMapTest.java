/*
 * Drives the client through public maps alongside a second logged-in player run as a Bot, and
 * checks what each side sends and sees. After that, it calls the scene helpers directly to check
 * character lookup, free-spot search and draw order. State shared across tests is kept in static
 * fields: me is set once at class start, other is overwritten by every bot() call, and the bot is
 * closed after each test. enter() leaves the current screen through offMap(), then walks the area
 * select and the room list, and waits for a map whose own avatar is a new object. The helpers
 * field() and bubble() read private fields by reflection to inspect floating texts and animation
 * states.
 */
package app.handlers;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import app.Bot;
import app.Game;
import app.cache.model.CacheItem;
import app.cache.ui.AreaSelectScreen;
import app.cache.ui.CacheListScreen;
import app.cache.ui.ShopScreen;
import app.command.GameState;
import app.event.SceneManager;
import app.event.text.FloatingText;
import app.farm.hud.CacheUtil;
import app.farm.hud.Entity;
import app.farm.hud.ProfileScreen;
import app.farm.ui.ListEntry;
import app.ui.StatusPanel;
import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.Container;
import vn.me.screen.ItemSlot;
import vn.me.screen.Screen;
import vn.me.screen.item.Drawable;
import vn.me.screen.command.Command;

// Public maps with a second player (Bot demo2) on the stand-in; then the rules they rest on.
public class WorldMapTest {
    /**
     * The logged-in player's id, read once after the class-level login and compared with the ids
     * found in packets the bot receives.
     */
    static int me;
    /**
     * The bot's id, rewritten by each bot() call from the last record of its 9/2 reply.
     */
    static int other;
    /**
     * At most one bot exists per test; closeBot() closes it and nulls it, so the next bot() starts
     * a fresh session.
     */
    static Bot bot;

    @BeforeClass
    public static void start() throws Exception {
        Game.login("demo1");
        me = GameState.localPlayer.id;
    }

    @After
    public void closeBot() throws Exception {
        // Tests such as the camera and soft-key ones may never create a bot, so there can be
        // nothing to close.
        if (bot != null) {
            bot.close();
            bot = null;
        }
    }

    // demo2 joins a map of this kind (108 9/1); its id is the last of the 9/2 list
    static void bot(int kind) throws Exception {
        bot = new Bot("demo2");
        Packet p = Bot.game(9, 1);
        p.writeInt(kind);
        bot.send(p);
        // Blocks until the 108/9/2 reply arrives; the request above carries only the map kind as
        // an int.
        p = bot.await(108, 9, 2);
        // The two leading ints of the reply are skipped and not used here.
        p.input().readInt();
        p.input().readInt();
        // Each record is an int id, a UTF string, a byte and an int. The loop keeps overwriting
        // other, so it ends as the last record's id, and with no records it keeps its old value.
        while (p.input().available() > 0) {
            other = p.input().readInt();
            p.input().readUTF();
            p.input().readByte();
            p.input().readInt();
        }
    }

    // a player's way to the first room of a kind: area "Khu vui chơi", its entry "Trò chuyện" (1), the room's row
    // in the list (9/17); then the map screen it opens
    static WorldMapScreen enter(final int kind) throws Exception {
        // Holding the previous avatar lets the wait below tell the new map's own avatar apart from
        // the one left over from the previous map.
        final CacheUtil old = CacheUtil.ownAvatar;
        offMap();
        Game.tap(162, 87);
        Game.key(-5);
        focus(1);
        Game.key(-5);
        Game.waitFor("room list", () -> Screen.currentOverlay instanceof CacheListScreen);
        // Room rows are identified by kind * 10000 - 1; for example, kind -2 gives row id -20001.
        focus(kind * 10000 - 1);
        Game.key(-5);
        // Integer division truncates toward zero, so a map id such as -20005 divided by 10000
        // gives -2 and matches kind -2.
        Game.waitFor("map " + kind, () -> Game.screen() instanceof WorldMapScreen && GameState.mapId / 10000 == kind
                && SceneManager.findCharacterById(me) != null && CacheUtil.ownAvatar != old);
        return (WorldMapScreen) Game.screen();
    }

    // moves the focus down the open list to the row of this id
    static void focus(final int id) throws Exception {
        // The condition is polled repeatedly, and every poll that finds the wrong row presses the
        // key once, so the focus moves one row per poll. If no row has this id, the condition
        // never becomes true.
        Game.waitFor("row " + id, () -> {
            Object row = Screen.currentOverlay.getFocused(true);
            // The row must be a StatusPanel whose item is a ListEntry; the cast assumes that
            // second type once the first check passes.
            boolean on = row instanceof StatusPanel && ((ListEntry) ((StatusPanel) row).item).id == id;
            if (!on) {
                Game.key(-2);
            }
            return on;
        });
    }

    /**
     * Returns null while that character is not in the scene, which the appear/go waits depend on.
     */
    static CacheUtil avatar(int id) {
        return SceneManager.findCharacterById(id);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField only searches the exact runtime class, so a field declared in a
        // superclass throws NoSuchFieldException here.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static boolean bubble(Entity target, String text) throws Exception {
        // Matches the target by identity and the text by equals; any other kind of animation in
        // the list is ignored.
        for (int i = 0; i < Screen.animations.size(); i++) {
            Object a = Screen.animations.elementAt(i);
            if (a instanceof FloatingText && field(a, "target") == target && text.equals(field(a, "text"))) {
                return true;
            }
        }
        return false;
    }

    static void offMap() throws Exception {
        // On a map, a Command with id 2 is passed straight to onCommand. On the profile screen,
        // the exit is pressed and then confirmed. From any other screen, it only waits.
        if (Game.screen() instanceof WorldMapScreen) {
            Game.screen().onCommand(new Object[] {new Command(2, "", Game.screen())});
        } else if (Game.screen() instanceof ProfileScreen) {
            Game.key(-7);                                 // "Thoát", confirmed
            Game.key(-5);
        }
        Game.waitFor("area select", () -> Game.screen() instanceof AreaSelectScreen);
    }

    @Test
    public void othersOnTheMapAppearAndGo() throws Exception {
        // The bot joins before the client enters, so demo2 is already on the map when the client
        // arrives; the second bot() call rejoins and reassigns other.
        bot(-2);
        enter(-2);
        Game.waitFor("demo2", () -> avatar(other) != null && "N\u00f4ng d\u00e2n Hai".equals(avatar(other).ownerName));
        bot.close();
        Game.waitFor("demo2 gone", () -> avatar(other) == null);
        bot(-2);
        Game.waitFor("demo2 back", () -> avatar(other) != null);
    }

    @Test
    public void walksReachTheOtherPlayer() throws Exception {
        bot(-2);
        enter(-2);
        Game.tap(200, 200);
        // Fields are the map id, the player id, a byte, a count of 1, and then the destination x
        // and y as two shorts.
        Packet p = bot.await(108, 9, 5);
        assertEquals(GameState.mapId, p.input().readInt());
        assertEquals(me, p.input().readInt());
        p.input().readByte();
        assertEquals(1, p.input().readInt());
        final short x = p.input().readShort();
        final short y = p.input().readShort();
        Game.waitFor("own walk", () -> CacheUtil.ownAvatar.x == x && CacheUtil.ownAvatar.y == y);
        Game.key(-4);
        p = bot.await(108, 9, 5);
        // Skips 13 bytes (4 + 4 + 1 + 4: map id, player id, byte, count) so the next short read is
        // the new x, which must lie past the first destination.
        p.input().skip(13);
        assertTrue(p.input().readShort() > x);
        p = Bot.game(9, 5);
        p.writeInt(GameState.mapId);
        p.writeInt(other);
        p.writeByte(1);
        p.writeInt(1);
        // x and y are packed into one int with x in the high 16 bits: 300 << 16 | 250 = 19661050,
        // which reads back as the shorts 300 and 250.
        p.writeInt(300 << 16 | 250);
        bot.send(p);
        Game.waitFor("demo2 walks", () -> avatar(other).x == 300 && avatar(other).y == 250);
    }

    @Test
    public void chatGoesOnTheRoomChannelAndShowsOverTheSpeaker() throws Exception {
        bot(-4);
        WorldMapScreen map = enter(-4);
        // Text is entered by calling the screen's handler directly, not by typing.
        map.onTextEntered("xin chao");
        Packet p = bot.await(108, 9, 6);
        assertEquals(GameState.mapId, p.input().readInt());
        assertEquals(me, p.input().readInt());
        // One UTF string comes between the player id and the message and is skipped here.
        p.input().readUTF();
        assertEquals("xin chao", p.input().readUTF());
        p = Bot.game(9, 6);
        p.writeInt(0);
        p.writeInt(GameState.mapId);
        p.writeUTF(":)");
        bot.send(p);
        final CacheUtil speaker = avatar(other);
        Game.waitFor("bubble", () -> bubble(speaker, ":)"));
        // The speaker's private anim field must become 1 after the emote line.
        Game.waitFor("emote", () -> ((Integer) field(speaker, "anim")).intValue() == 1);
    }

    // on the street, demo1 stands on demo2: the centre key looks at demo2
    static CacheUtil lookAtOther() throws Exception {
        // Copying the other avatar's coordinates onto the own avatar puts the two on the same
        // spot; the map then offers the middle command with id 2. The check them.x != 0 waits
        // until a position has arrived.
        WorldMapScreen map = enter(-2);
        final CacheUtil them = avatar(other);
        Game.waitFor("demo2", () -> them.x != 0);
        CacheUtil.ownAvatar.x = them.x;
        CacheUtil.ownAvatar.y = them.y;
        Game.waitFor("look at demo2", () -> map.middleCommand != null && map.middleCommand.id == 2);
        return them;
    }

    @Test
    public void greetingsAndFightsPlayForBoth() throws Exception {
        bot(-2);
        final CacheUtil them = lookAtOther();
        Game.key(-5);
        Game.key(-2);
        Game.key(-6);
        Packet p = bot.await(108, 9, 15);
        p.input().readByte();
        // The 9/15 reply holds a byte and then the winner's id, which decides which avatar must
        // show anim 1 and which anim 5.
        final boolean won = p.input().readInt() == me;
        // During the fight, both avatars are hidden; the next wait requires both to be visible
        // again and input to be re-enabled.
        Game.waitFor("fight cloud", () -> !them.visible && !CacheUtil.ownAvatar.visible);
        Game.waitFor("fight over, the winner cheers, the loser shakes", () -> them.visible && SceneManager.inputEnabled
                && field(CacheUtil.ownAvatar, "anim").equals(won ? 1 : 5) && field(them, "anim").equals(won ? 5 : 1));
        p = Bot.game(9, 14);
        p.writeInt(me);
        bot.send(p);
        // After the bot's 9/14 naming me, the own avatar plays anim 6 and the other avatar's path
        // is cleared.
        Game.waitFor("hug", () -> ((Integer) field(CacheUtil.ownAvatar, "anim")).intValue() == 6 && them.path == null);
    }

    @Test
    public void anotherPlayersShopOpensFromItsAvatarMenuWithItsItemsOnSale() throws Exception {
        bot(-2);
        // The 8/2 reply carries an int and then a code string; the code is sent back in 4/13
        // together with 1 and the price 25.
        Packet p = Bot.game(8, 2);                            // demo2 buys a straw hat and puts it on sale at 25
        p.writeInt(101);
        p.writeByte(0);
        bot.send(p);
        p = bot.await(108, 8, 2);
        p.input().readInt();
        String code = p.input().readUTF();
        p = Bot.game(4, 13);
        p.writeInt(1);
        p.writeUTF(code);
        p.writeInt(25);
        bot.send(p);
        bot.await(71, -1, -1);
        lookAtOther();
        Game.key(-5);                                         // Xem > Cửa hàng (9/7 -> 9/25)
        Game.key(-2);
        Game.key(-2);
        Game.key(-6);
        Game.waitFor("demo2's shop", () -> Game.screen() instanceof ShopScreen && ((ShopScreen) Game.screen()).shopType == 4);
        assertEquals("C\u1eeda h\u00e0ng c\u1ee7a N\u00f4ng d\u00e2n Hai", Game.screen().title);
        Drawable row = ((ItemSlot) ((Container) Game.screen().rootPanel.getChild(0)).getChild(0)).item;
        assertEquals("N\u00f3n r\u01a1m/Gi\u00e1 b\u00e1n: 25 xu", row.getName() + "/" + row.getDescription());
        assertEquals(other, WorldMapScreen.shopOwnerId);      // a buy there names demo2's shop (4/5)
        Game.key(-6);                                         // Menu > Nhắn chủ tiệm (5/5): the line goes into Tải lại's log
        Game.key(-2);
        Game.key(-2);
        Game.key(-6);
        ((vn.me.screen.InputScreen) Screen.currentOverlay).items[0].setText("Bao nhi\u00eau?");
        Game.key(-5);
        Game.waitFor("log", () -> app.ui.ReloadScreen.entries.contains("N\u00f4ng d\u00e2n M\u1ed9t>N\u00f4ng d\u00e2n Hai: Bao nhi\u00eau?"));
        // Dialogs are closed before Game.buy so that the purchase starts from the shop screen
        // itself.
        vn.me.screen.Dialog.closeAll();
        Game.buy("N\u00f3n r\u01a1m", 25);                    // Mua 25, confirm: paid
        Game.waitFor("bought", () -> Screen.currentOverlay instanceof vn.me.screen.MessageBox);
        Game.key(-5);
        Game.key(-7);
    }

    @Test
    public void aRoomsItemsGreetAVisitorInBubbles() throws Exception {
        offMap();                                                   // area "Nhà": demo1's straw hat stands in the room
        Game.tap(51, 173);
        Game.key(-5);
        final CacheItem[] hat = new CacheItem[1];
        Game.waitFor("hat in the room", () -> {
            // Scans backwards, and the ternary keeps the latest match seen, so when several
            // entities have item id 101 the one with the lowest index wins.
            for (int i = SceneManager.entities.size(); --i >= 0;) {
                Object e = SceneManager.entities.elementAt(i);
                hat[0] = e instanceof CacheItem && ((CacheItem) e).itemId == 101 ? (CacheItem) e : hat[0];
            }
            // The own room's map id equals the player's id, which is also why bot(me) below joins
            // this room.
            return GameState.mapId == me && hat[0] != null;
        });
        bot(me);
        Game.waitFor("the hat greets", () -> bubble(hat[0], "Ch\u00e0o N\u00f4ng d\u00e2n Hai"));
        // The lock is held across both showBubble calls, so the animation list is compared without
        // other code that takes the same lock changing it.
        synchronized (BaseCanvas.lock) {
            int before = Screen.animations.size();
            SceneManager.showBubble(hat[0].itemId + 1, 1, "?");      // no item with that id: no bubble
            assertEquals(before, Screen.animations.size());
            SceneManager.showBubble(hat[0].itemId, 1, "<3");         // type 1 comes with the heart
            assertSame(CacheUtil.images[0], field(Screen.animations.lastElement(), "icon"));
        }
        // Entering another map and leaving it again takes the client out of the room before the
        // next test.
        enter(-2);
        offMap();
    }

    @Test
    public void aTakenPanelShowsTheNameForBoth() throws Exception {
        bot(-5);
        WorldMapScreen map = enter(-5);
        Game.waitFor("panels", () -> WorldMapScreen.panels[1] != null && SceneManager.entities.contains(WorldMapScreen.panels[1]));
        final Panel panel = WorldMapScreen.panels[1];
        // Standing 10 units above the panel's position makes the map offer the panel's own command
        // as its middle command.
        CacheUtil.ownAvatar.x = panel.x;
        CacheUtil.ownAvatar.y = panel.y - 10;
        Game.waitFor("on the panel", () -> map.middleCommand == panel.command);
        Game.key(-5);
        Game.waitFor("own name", () -> panel.ownerId == me);
        // The 9/23 update carries the map id, two ints of 1, the taker's id and the taker's name.
        Packet p = bot.await(108, 9, 23);
        assertEquals(GameState.mapId, p.input().readInt());
        assertEquals(1, p.input().readInt());
        assertEquals(1, p.input().readInt());
        assertEquals(me, p.input().readInt());
        assertEquals(GameState.localPlayer.name, p.input().readUTF());
    }

    @Test
    public void theSoftKeysRunTheMapMenus() throws Exception {
        WorldMapScreen map = enter(-2);
        Game.tap(20, 310);
        // The left soft key opens a six-entry popup; the right one closes it, leaving popupMenu
        // null.
        assertEquals(6, map.popupMenu.getChildCount());
        Game.tap(300, 310);
        assertNull(map.popupMenu);
        Game.tap(160, 310);
        assertNull("the middle soft key ran command 1, the exit confirm", Screen.currentOverlay);
        assertTrue(app.farm.hud.FarmMenu.isMenuOpen);
        bot(-2);
        // With the bot on the map, two right taps give a three-entry menu; the tap one soft-key
        // height higher picks an entry, which opens an overlay that the middle key then confirms.
        Game.tap(300, 310);
        Game.tap(300, 310);
        assertEquals(3, map.popupMenu.getChildCount());
        Game.tap(300, 310 - vn.me.screen.common.Layout.softKeyHeight);
        assertNotNull(Screen.currentOverlay);
        Game.tap(160, 310);
        Game.waitFor("area select", () -> Game.screen() instanceof AreaSelectScreen);
        Packet p = bot.await(108, 9, 4);
        // The 9/4 notice the bot receives carries an int first and then the leaving player's id.
        p.input().readInt();
        assertEquals(me, p.input().readInt());
    }

    @Test
    public void theCameraFollowsTheAvatarWithinTheMap() throws Exception {
        WorldMapScreen map = enter(-3);
        // A position far outside the world clamps the camera to world size minus screen size. At x
        // 400, y -50, the camera centres x (offset 400 - centerX) and clamps y to 0.
        CacheUtil.ownAvatar.x = 5000;
        CacheUtil.ownAvatar.y = 5000;
        Game.waitFor("right edge", () -> map.getCameraOffset()[0] == SceneManager.worldWidth - BaseCanvas.width
                && map.getCameraOffset()[1] == SceneManager.worldHeight - BaseCanvas.height);
        CacheUtil.ownAvatar.x = 400;
        CacheUtil.ownAvatar.y = -50;
        Game.waitFor("follows", () -> map.getCameraOffset()[0] == 400 - BaseCanvas.centerX && map.getCameraOffset()[1] == 0);
    }

    @Test
    public void charactersAreFoundByIdOnPublicAndOtherMaps() throws Exception {
        offMap();
        // With inPublicMap set, only the first seven of the eight characters (5001 to 5007) can be
        // found, so 5008 is not.
        WorldMapScreen.inPublicMap = true;
        for (int id = 5001; id <= 5008; id++) {
            SceneManager.addCharacter(new CacheUtil(id, 0), false);
        }
        assertEquals(5003, SceneManager.findCharacterById(5003).id);
        assertNull("seven other players fit a public map", SceneManager.findCharacterById(5008));
        SceneManager.removeCharacterById(5003);
        assertNull(SceneManager.findCharacterById(5003));
        // After the reset with inPublicMap false, lookup goes through entities: a CacheItem with
        // itemId 5009 is not returned as a character, while a CacheUtil with id 5010 is.
        WorldMapScreen.resetStatic();
        WorldMapScreen.inPublicMap = false;
        CacheItem item = new CacheItem();
        item.itemId = 5009;
        SceneManager.entities.addElement(item);
        SceneManager.entities.addElement(new CacheUtil(5010, 0));
        assertNull(SceneManager.findCharacterById(5009));
        assertEquals(5010, SceneManager.findCharacterById(5010).id);
        SceneManager.clearEntities();
    }

    @Test
    public void aFreeSpotIsSoughtTowardsTheMiddle() throws Exception {
        offMap();
        // A type-3 entity at 75,75 with box offset -10,-10 and size 20x20 covers 65 to 85, and the
        // avatar stands at 90,100. findFreeSpot(60, 60) then gives 90,90, and after a 400x400
        // type-2 entity at the origin is added, it gives 160,160.
        SceneManager.entities.addElement(new Entity((byte) 3, 75, 75, -10, -10, 20, 20, null));
        CacheUtil avatar = new CacheUtil(5011, 0);
        avatar.x = 90;
        avatar.y = 100;
        SceneManager.entities.addElement(avatar);
        assertArrayEquals(new int[] {90, 90}, SceneManager.findFreeSpot(60, 60));
        SceneManager.entities.addElement(new Entity((byte) 2, 0, 0, 0, 0, 400, 400, null));
        assertArrayEquals(new int[] {160, 160}, SceneManager.findFreeSpot(60, 60));
        SceneManager.clearEntities();
    }

    @Test
    public void entitiesAreDrawnBackToFront() throws Exception {
        offMap();
        final Vector drawn = new Vector();
        int[][] depths = {{40, 10, 25}, {30, 20}};
        Vector[] lists = {SceneManager.entities, new Vector()};
        for (int l = 0; l < 2; l++) {
            for (int i = 0; i < depths[l].length; i++) {
                final Integer d = Integer.valueOf(depths[l][i]);
                // Only the depth-25 entity gets type 0; the first draw, [10, 40], shows it is not
                // painted, while the type-3 ones are painted in ascending depth.
                Entity e = new Entity((byte) (d.intValue() == 25 ? 0 : 3)) {
                    public void paint() {
                        drawn.addElement(d);
                    }
                };
                e.depth = d.intValue();
                lists[l].addElement(e);
            }
        }
        SceneManager.drawEntities();
        assertEquals("[10, 40]", drawn.toString());
        drawn.removeAllElements();
        // Setting actors merges the second list's depths 20 and 30 into the sorted order; it is
        // set back to null before clearing.
        SceneManager.actors = lists[1];
        SceneManager.drawEntities();
        SceneManager.actors = null;
        SceneManager.clearEntities();
        assertEquals("[10, 20, 30, 40]", drawn.toString());
    }
}
