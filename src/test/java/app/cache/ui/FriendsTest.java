/*
 * Drives the friend list, the farm's friend panel, messages, mail, rankings and the event screen
 * by tapping fixed screen points and found rows, while Bot clients act as the other players. The
 * helpers chain together: areaSelect goes back to the area select, farmList and friendList enter a
 * list from there, row and tap find and hit a named row, and pick opens that row's menu and taps
 * one entry. waitMessage, panel and Game.waitFor poll until the UI settles. All tests share the
 * one login made in start, so friends added or removed by one test stay for the others.
 */
package app.cache.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Bot;
import app.Game;
import app.command.CommandHandler;
import app.command.GameState;
import app.command.GridDialog;
import app.errors.CacheEntry;
import app.errors.FarmScreen;
import app.errors.Farmland;
import app.event.SceneManager;
import app.farm.ui.FarmSprite;
import farm.game.client.mail.box.MailScreen;
import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.*;
import vn.me.screen.item.Drawable;

// Friends, messages, mail, ranking and events: touches on the real screens, the stand-in as the server.
public class FriendsTest {

    /**
     * These are profile names, matched against the name each row's Drawable reports.
     */
    static final String HAI = "N\u00f4ng d\u00e2n Hai", BA = "B\u00e1c Ba", TU = "T\u01b0", NAM = "N\u0103m";

    @BeforeClass
    public static void start() throws Exception {
        // There is one login for the whole class, so the session, the caches and the friendships
        // carry from test to test.
        Game.login("demo1");
    }

    // another player with a profile name, who may ask demo1 to be friends
    static void player(String nick, String name, boolean friend) throws Exception {
        // Connecting a Bot and sending packet 2 with the profile name gives the player a name that
        // rows can show. With friend set, it also sends a request naming demo1 and blocks until
        // the bot gets the awaited reply, so the request exists before the caller opens a list.
        Bot b = new Bot(nick);
        Packet p = new Packet(2);
        p.writeUTF(name);
        p.writeByte(0);
        b.send(p);
        if (friend) {
            p = Bot.game(6, 7);
            p.writeUTF("demo1");
            b.send(p);
            b.await(108, 6, 7);
        }
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields that this class itself declares,
        // not inherited ones. A missing field throws NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void tap(Component c) throws Exception {
        // Component coordinates are relative to the parent, so each ancestor's offset is added and
        // its scroll is subtracted. For example, c at (10, 20), 40 by 30, inside a panel at (5,
        // 50) scrolled by 30, gives x = 15 and y = 40, and the tap lands at (35, 55).
        int x = c.x, y = c.y;
        for (Container p = c.parent; p != null; p = p.parent) {
            x += p.x;
            y += p.y - p.scrollY;
        }
        Game.tap(x + c.width / 2, y + c.height / 2);
    }

    // the row showing this name (its Drawable is the row's item or its command's data)
    static Component row(Container c, String name) {
        for (int i = 0; c != null && i < c.getChildCount(); i++) {
            Component k = c.getChild(i);
            // Item slots carry their Drawable directly. Other rows carry it as their middle
            // command's data, and a row without a command matches nothing.
            Object d = k instanceof ItemSlot ? ((ItemSlot) k).item : k.middleCommand == null ? null : k.middleCommand.data;
            if (d instanceof Drawable && name.equals(((Drawable) d).getName())) {
                return k;
            }
            // The search is depth-first: a non-matching container that is not an item slot is
            // searched inside, and the first match found wins. A null container simply yields
            // null.
            if (k instanceof Container && !(k instanceof ItemSlot) && (k = row((Container) k, name)) != null) {
                return k;
            }
        }
        return null;
    }

    // a row's menu, then one of its entries
    static void pick(Container list, String name, String entry) throws Exception {
        tap(row(list, name));
        // The popup is read straight after the tap, with no wait, and each child is cast to Label.
        // So the row must exist and its menu must open at once.
        Container m = Game.screen().popupMenu;
        for (int i = 0; i < m.getChildCount(); i++) {
            if (entry.equals(((Label) m.getChild(i)).text)) {
                tap(m.getChild(i));
            }
        }
    }

    static void waitMessage(String text) throws Exception {
        // The box's private lines are joined with single spaces, so text must be the whole message
        // with a space wherever the box broke a line.
        Game.waitFor(text, () -> Screen.currentOverlay instanceof MessageBox
                && text.equals(String.join(" ", (String[]) field(Screen.currentOverlay, "lines"))));
    }

    static int count(Container c) {
        // A list's rows sit inside its first child.
        return ((Container) c.getChild(0)).getChildCount();
    }

    // the list panel over the farm, in place, with n rows (-1: some)
    static Container panel(int n) throws Exception {
        // x == targetX holds once the sliding panel has stopped. An n of -1 accepts any non-empty
        // list; any other n demands exactly that many rows.
        Game.waitFor("list panel", () -> Screen.currentOverlay instanceof CacheListScreen && Screen.currentOverlay.x
                == Screen.currentOverlay.targetX && (n < 0 ? count(Screen.currentOverlay) > 0 : count(Screen.currentOverlay) == n));
        return Screen.currentOverlay;
    }

    // the own farm's tool bar, once in place: its friends button
    static void toolBarFriends() throws Exception {
        // Waits for the own farm with no overlay and a tool menu that has finished moving, so the
        // fixed tap lands on the settled bar.
        Game.waitFor("own farm", () -> BaseCanvas.currentScreen instanceof FarmScreen && Farmland.getInstance().ownFarm
                && Screen.currentOverlay == null && ((Component) field(Game.screen(), "toolMenu")).y
                        == ((Component) field(Game.screen(), "toolMenu")).targetY);
        Game.tap(250, 275);
    }

    // back to the area select: the right soft key, and yes when asked
    static void areaSelect() throws Exception {
        // Runs up to 20 rounds, 700 ms apart. A question gets the yes tap at (160, 310) and
        // anything else gets the tap at (300, 310). The loop ends as soon as the area select
        // shows, and otherwise stops silently after about 14 seconds.
        for (int i = 0; i < 20 && !(BaseCanvas.currentScreen instanceof AreaSelectScreen); i++) {
            Game.tap(Screen.currentOverlay instanceof MessageBox ? 160 : 300, 310);
            Thread.sleep(700);
        }
    }

    static void farmList() throws Exception {
        areaSelect();
        Game.tap(155, 250);
        Game.tap(160, 310);
        // Empties the shared buddy list, so the panel opened next is not built from entries that
        // an earlier test left behind.
        BuddyScreen.buddyList.removeAllElements();
        toolBarFriends();
    }

    static void friendList() throws Exception {
        areaSelect();
        Game.tap(60, 54);
        Game.tap(160, 310);
        // Returns only once Hai's row is on the friend list, so callers can pick it straight away.
        Game.waitFor("friend list", () -> BaseCanvas.currentScreen instanceof BuddyScreen && row(Game.screen().rootPanel, HAI) != null);
    }

    @Test
    public void farmListVisitsTheChosenFriendAfterAnotherIsTakenOut() throws Exception {
        player("ba", BA, true);
        farmList();
        panel(2);
        Game.tap(300, 310);
        toolBarFriends(); // shown again from the kept list
        pick(panel(2), HAI, FarmSprite.getText(258));
        // panel(1) waits until the first pick has taken a row out; Ba is then visited through the
        // other menu entry.
        pick(panel(1), BA, FarmSprite.getText(53));
        // The visit is done when the farm shown is not the own one and the visited player's name
        // is Ba's.
        Game.waitFor("Ba's farm", () -> !Farmland.getInstance().ownFarm && BA.equals(GameState.visitedPlayer.name));
    }

    @Test
    public void removedFriendIsGoneFromTheListAskedAnew() throws Exception {
        player("tu", TU, true);
        farmList();
        pick(panel(-1), TU, FarmSprite.getText(258));
        Game.tap(300, 310);
        // Closing the panel after the removal pick first brings up a question, and confirming it
        // brings up a message with the number removed.
        waitMessage(FarmSprite.getText(257));
        Game.tap(160, 310);
        waitMessage("\u0110\u00e3 x\u00f3a 1 b\u1ea1n.");
        Game.tap(160, 310);
        toolBarFriends();
        assertTrue(row(panel(-1), HAI) != null);
        // Searches the same overlay that panel just returned, which now lists the friends asked
        // anew.
        assertNull(row(Screen.currentOverlay, TU));
        Game.tap(300, 310);
    }

    @Test
    public void friendListVisitsByTheNamesKeptOverLeavingAFriendWhoBearsTheFriendMark() throws Exception {
        farmList();
        panel(-1);
        Game.tap(300, 310);
        areaSelect();
        Game.tap(20, 310);
        Game.tap(160, 310);
        // Logging out through the exit question empties the in-memory name cache.
        assertTrue(BuddyScreen.friendCache.isEmpty());
        Game.tap(300, 310);
        Game.login("demo1");                              // a fresh session
        // Hashtable.contains checks values, so this waits for Hai's name to come back under any
        // id.
        Game.waitFor("names read back", () -> BuddyScreen.friendCache.contains(HAI));
        // Connecting as demo2 puts Hai online; the bot is closed at the end of the test.
        Bot hai = new Bot("demo2");
        friendList();
        Game.waitFor("friends' ids", () -> row(BuddyScreen.buddyList, HAI) != null);
        // Hai's id is taken from his entry in the buddy list; the map packet and the final wait
        // both use it.
        int id = ((CacheEntry) row(BuddyScreen.buddyList, HAI)).id;
        Packet p = Bot.game(9, 1);                        // Hai is on his own map
        p.writeInt(id);
        hai.send(p);
        hai.await(108, 9, 2);
        pick(Game.screen().rootPanel, HAI, FarmSprite.getText(53));
        // The visit must land on Hai's map id, keep the cached name under that id, and show Hai's
        // character with the buddy icon set.
        Game.waitFor("Hai's home by the kept name, Hai with the mark", () -> GameState.mapId == id
                && HAI.equals(BuddyScreen.friendCache.get(Integer.valueOf(id)))
                && SceneManager.findCharacterById(id) != null && SceneManager.findCharacterById(id).buddyIcon != null);
        hai.close();
    }

    /**
     * Overload for the buddy list: a linear scan by CacheEntry name that returns the first match,
     * or null. Every element must be a CacheEntry.
     */
    static Object row(Vector v, String name) {
        for (int i = 0; i < v.size(); i++) {
            if (name.equals(((CacheEntry) v.elementAt(i)).name)) {
                return v.elementAt(i);
            }
        }
        return null;
    }

    @Test
    public void friendAskedOnTheFriendScreenShowsThereAndInTheFarmPanel() throws Exception {
        friendList();
        Game.tap(20, 310);                                // "Kết bạn": a name
        ((InputScreen) Screen.currentOverlay).items[0].setText("demo3");
        Game.tap(160, 310);
        // Text 293 answers a friend request; the ranking test below expects the same text for its
        // first request.
        waitMessage(FarmSprite.getText(293));
        // The newly asked name must show on the friend screen first, and after the trip through
        // the area select and the farm it must show in the panel too.
        Game.waitFor("listed", () -> row(Game.screen().rootPanel, "N\u00f4ng d\u00e2n Ba") != null);
        Game.tap(160, 310);
        areaSelect();
        Game.tap(155, 250);
        Game.tap(160, 310);
        toolBarFriends();
        assertTrue(row(panel(-1), "N\u00f4ng d\u00e2n Ba") != null);
        Game.tap(300, 310);
    }

    @Test
    public void rankingListsPlayersAndOneIsAskedToBeAFriend() throws Exception {
        player("nam", NAM, false);
        areaSelect();
        Game.tap(160, 160);
        Game.tap(160, 310);
        Game.waitFor("rankings", () -> Screen.currentOverlay instanceof GridDialog);
        tap(row(Screen.currentOverlay, "Cao th\u1ee7"));
        Game.waitFor("players", () -> row(Game.screen().rootPanel, NAM) != null);
        // This row has no middle command, so it offers no menu to pick from.
        assertNull(row(Game.screen().rootPanel, "N\u00f4ng d\u00e2n M\u1ed9t").middleCommand);
        for (int i = 0; i < 2; i++) { // asked, then refused as already a friend
            pick(Game.screen().rootPanel, NAM, FarmSprite.getText(54));
            Game.tap(160, 310);
            // 293 - i gives text 293 for the first request and 292 for the second.
            waitMessage(FarmSprite.getText(293 - i));
            Game.tap(160, 310);
        }
    }

    // a friend's "Nhắn tin" form: the recipient looked up from "Nôn", this text, then sent
    static void message(String text) throws Exception {
        pick(Game.screen().rootPanel, HAI, "Nh\u1eafn tin");
        InputScreen form = (InputScreen) Screen.currentOverlay;
        // The search lists the cached names that start with this text. Confirming the dialog
        // copies the chosen name, Hai's, into the recipient field.
        form.items[0].setText("N\u00f4n");
        Game.tap(160, 310);
        Game.waitFor("found", () -> Screen.currentOverlay instanceof GridDialog);
        Game.tap(160, 310);
        assertEquals(HAI, form.items[0].getText());
        form.items[1].setText(text);
        // With focus moved to the text field, the next confirm tap sends the message instead of
        // searching again as it did from the recipient field.
        form.items[1].requestFocus();
        Game.tap(160, 310);
    }

    @Test
    public void messageFindsTheRecipientAndIsSentOrRefusedWhenEmpty() throws Exception {
        // Puts Hai's name in the cache under an id, so the recipient search has a name to find.
        CommandHandler.cachePut(BuddyScreen.friendCache, 99999, HAI);
        friendList();
        message("Ch\u00e0o");
        waitMessage(FarmSprite.getText(232));
        Game.tap(160, 310);
        message("");
        waitMessage(FarmSprite.getText(240));
        Game.tap(160, 310);
    }

    // the recipient search of a friend's "Nhắn tin" form: how many names it lists for this text
    static int search(String text) throws Exception {
        // Closes any dialog left by an earlier search, so each call starts from the friend screen.
        Dialog.closeAll();
        pick(Game.screen().rootPanel, HAI, "Nh\u1eafn tin");
        ((InputScreen) Screen.currentOverlay).items[0].setText(text);
        Game.tap(160, 310);
        // If no dialog opened, the search found nothing, and that counts as 0.
        return Screen.currentOverlay instanceof GridDialog ? count(Screen.currentOverlay) : 0;
    }

    @Test
    public void recipientSearchListsUpTo100NamesStartingWithTheText() throws Exception {
        friendList();
        BuddyScreen.friendCache.clear();
        // Puts 150 names that start with An in the cache, plus one name that holds An only further
        // in.
        for (int i = 1; i <= 150; i++) {
            BuddyScreen.friendCache.put(Integer.valueOf(i), "An " + i);
        }
        BuddyScreen.friendCache.put(Integer.valueOf(200), "B\u00ecnh An");
        // 150 names start with An, yet only 100 are listed. B matches one name by its first
        // letter. Lower-case an matches none, so the match is case-sensitive.
        assertEquals(100, search("An"));
        assertEquals(1, search("B"));
        assertEquals(0, search("an"));
        Dialog.closeAll();
    }

    static void mail(Bot from, String text) throws Exception {
        // Mail is a Bot's packet 5/2 addressed to demo1 with the text; waiting for the reply is
        // left to the caller.
        Packet p = Bot.game(5, 2);
        p.writeUTF("demo1");
        p.writeUTF(text);
        from.send(p);
    }

    @Test
    public void mailThatCameWhileAwayOpensAtLoginAndNewMailJoinsTheOpenList() throws Exception {
        areaSelect();
        Game.tap(20, 310);                                   // Thoát, yes: logged out
        Game.tap(160, 310);
        Bot hai = new Bot("demo2");
        mail(hai, "Mai g\u1eb7p");
        // Waiting for the bot's reply makes sure the mail has gone through before demo1 logs back
        // in.
        hai.await(108, 5, 2);
        app.login.LoginScreen.login("demo1", "123", false);
        // Logging in with mail waiting opens the mail screen directly, holding that one mail.
        Game.waitFor("mail list", () -> BaseCanvas.currentScreen instanceof MailScreen && count(Game.screen().rootPanel) == 1);
        mail(hai, "Nhanh l\u00ean");
        Game.waitFor("two mails", () -> count(Game.screen().rootPanel) == 2);
        // The first row holds the second mail, so new mail goes to the top of the open list.
        tap(((Container) Game.screen().rootPanel.getChild(0)).getChild(0));
        waitMessage(HAI + ": Nhanh l\u00ean");
    }

    @Test
    public void eventPickOpensTheEventScreenWhichReloadsWhenAPlayerComes() throws Exception {
        areaSelect();
        Game.tap(162, 87);                                   // Khu vui chơi > Sự kiện
        Game.tap(160, 310);
        Game.waitFor("play area", () -> Screen.currentOverlay instanceof GridDialog);
        tap(row(Screen.currentOverlay, FarmSprite.getText(514)));
        // Waits for the title of the picked entry and for a positive online count; both must be in
        // place before the baseline below is read.
        Game.waitFor("results", () -> Game.screen().title.equals(FarmSprite.getText(514)) && online() > 0);
        int online = online();
        new Bot("sau");                                      // 11/2: the screen asks again
        // Connecting one more Bot must raise the shown count by exactly one without leaving the
        // screen.
        Game.waitFor("one more online", () -> online() == online + 1);
        Game.tap(300, 310);                                  // Trở về
        Game.waitFor("area select", () -> BaseCanvas.currentScreen instanceof AreaSelectScreen);
    }

    // the event screen's first line, "online - accounts": the number online (0: none yet)
    static int online() throws Exception {
        Container lines = (Container) field(Game.screen(), "lines");
        // The count is the first space-separated token of the first line, so "3 - 12" gives 3. A
        // screen with no lines gives 0 instead of failing to parse.
        return lines.getChildCount() == 0 ? 0 : Integer.parseInt(((Label) lines.getChild(0)).text.split(" ")[0]);
    }

    @Test
    public void nameCacheSkipsOwnAndUnknownIdsKeepsNamesAndHolds500() {
        Hashtable h = new Hashtable();
        // The own id and id 0 are dropped, and the second put for id 1 keeps the first name, so
        // the table prints as {1=a}.
        CommandHandler.cachePut(h, GameState.localPlayer.id, "me");
        CommandHandler.cachePut(h, 0, "none");
        CommandHandler.cachePut(h, 1, "a");
        CommandHandler.cachePut(h, 1, "b");
        assertEquals("{1=a}", h.toString());
        // 500 more ids on top of id 1 make 501 puts. The table stays at 500 entries yet still
        // takes the newest name, which contains finds among the values.
        for (int i = 2; i <= 501; i++) {
            CommandHandler.cachePut(h, i, "n" + i);
        }
        assertEquals(500, h.size());
        assertTrue(h.contains("n501"));
    }

    @Test
    public void friendAndMapPlayerListsLeaveOutTheOwnEntryAndKeepTheOthersNames() throws Exception {
        Vector v = new Vector();
        for (int i = 0; i < 2; i++) {
            CacheEntry c = new CacheEntry();
            c.id = i == 0 ? GameState.localPlayer.id : 424242;
            c.name = "K" + i;
            v.addElement(c);
        }
        // mode takes 0, then 3, and 6 ends the loop, so both list kinds are checked.
        for (byte mode = 0; mode <= 3; mode += 3) {
            BuddyScreen.friendCache.clear();
            CacheListScreen list = new CacheListScreen(mode);
            list.setItems(v);
            // The own entry is left out, leaving one row, and only the other entry's name lands in
            // the cleared cache.
            assertEquals(1, count(list));
            assertEquals("{424242=K1}", BuddyScreen.friendCache.toString());
            // The list is closed both ways, so no list overlay carries into the next round.
            list.close();
            Dialog.closeAll();
        }
    }
}
