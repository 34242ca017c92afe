/*
 * Logs in once as demo1 and drives the client only through Game's taps and key codes, then checks
 * two kinds of output: the URLs the client asks MicroEmulator to open, gathered by a listener into
 * urls and polled by opened(), and the text of the current MessageBox overlay, read through its
 * private lines field by box(). menu, pick and fill fire soft-key commands, choose popup entries
 * by label and fill InputScreen fields before confirming. Each test starts on the screen the one
 * before it leaves, so c_ must end on area selection for d_'s first tap to work.
 */
package app.net.session;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Game;
import app.cache.ui.AreaSelectScreen;
import app.command.GameState;
import app.errors.FarmScreen;
import app.errors.GameProtocol;
import app.farm.ui.FarmSprite;
import vn.me.screen.*;

// Links and SMS the stand-in sends by itself (72, 74, 9/102), at its moments, as demo1 plays (tests run in name order).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerMessagesTest {

    /**
     * Shared by every test and never cleared, so checks look for a URL anywhere in it or compare
     * its size before and after an action.
     */
    static final Vector urls = new Vector(); // what MicroEmulator is asked to open

    @BeforeClass
    public static void start() throws Exception {
        Game.login("demo1");
        // Keeps everything after the first ": " of the message text; a text without one gives
        // indexOf -1 and keeps all but its first character.
        org.microemu.app.ui.Message.addListener((level, title, text, t) -> urls.addElement(text.substring(text.indexOf(": ") + 2)));
    }

    static void opened(String url) throws Exception {
        Game.waitFor(url, () -> urls.contains(url));
    }

    static void box(String start) throws Exception {
        // Read by reflection because the box's lines are private; joining them with spaces lets a
        // message wrapped over several lines match by its start.
        java.lang.reflect.Field f = MessageBox.class.getDeclaredField("lines");
        f.setAccessible(true);
        Game.waitFor(start, () -> Screen.currentOverlay instanceof MessageBox
                && String.join(" ", (String[]) f.get(Screen.currentOverlay)).startsWith(start));
    }

    // the soft-key menu, entries picked by label
    static void menu(String... labels) throws Exception {
        Screen s = Game.screen();
        // The command and the screen are passed as the two arguments, and the popup menu this
        // opens is what pick then searches.
        s.leftCommand.perform(new Object[] {s.leftCommand, s});
        pick(labels);
    }

    // entries of the open popup menu, by label
    static void pick(String... labels) throws Exception {
        Screen s = Game.screen();
        for (String label : labels) {
            int at = 0;
            // A label that is not in the menu runs past the end of children and throws, failing
            // the test.
            while (!((Label) s.popupMenu.children[at]).text.equals(label)) {
                at++;
            }
            s.popupMenu.leftCommand.perform(new Object[] {s.popupMenu.leftCommand, s.popupMenu.children[at]});
        }
    }

    static void fill(String... values) throws Exception {
        // Fields are filled in order, each taking focus after its text is set; key -5 then
        // confirms the whole form.
        for (int i = 0; i < values.length; i++) {
            ((InputScreen) Screen.currentOverlay).items[i].setText(values[i]);
            ((InputScreen) Screen.currentOverlay).items[i].requestFocus();
        }
        Game.key(-5);
    }

    @Test
    public void a_aFirstPublicMapOpensItsGuide() throws Exception {
        Game.tap(150, 95);
        Game.key(-5);
        Game.waitFor("community menu", () -> Screen.currentOverlay instanceof app.command.GridDialog);
        Game.tap(100, 108);                               // Trò chuyện
        Game.key(-5);
        // The guide link carries the local server's port and khu=2.
        opened("http://127.0.0.1:" + Game.port + "/huongdan?khu=2");
    }

    @Test
    public void b_aWrongOldPasswordOffersTheAccountPage() throws Exception {
        menu(FarmSprite.getText(310), FarmSprite.getText(62));
        fill("999", "abc", "abc");
        // The account page opens only after this box is confirmed, and the plain wrong-password
        // box follows it.
        box(GameProtocol.getText(30));
        Game.key(-5);
        opened("http://127.0.0.1:" + Game.port + "/taikhoan?nick=demo1");
        box("M\u1eadt kh\u1ea9u c\u0169 kh\u00f4ng \u0111\u00fang.");
        Game.key(-5);
    }

    @Test
    public void c_mailToANickThatIsNoPlayerBringsAnInvitationSms() throws Exception {
        menu(FarmSprite.getText(25));
        Game.waitFor("friends", () -> Game.screen() instanceof app.cache.ui.BuddyScreen);
        Game.key(-5);
        pick("Nh\u1eafn tin");
        int before = urls.size();
        fill("demo2", "");                                // an empty text to a player: refused, with no invitation
        box(FarmSprite.getText(240));
        // The refused message added no URL.
        assertEquals(before, urls.size());
        Game.key(-5);
        Game.key(-5);
        pick("Nh\u1eafn tin");
        fill("Bac Bay", "Chao");
        box(FarmSprite.getText(240));
        // The invitation body names the typed recipient and ends with the sender's nick, demo1.
        assertEquals("sms:?body=Bac Bay \u01a1i, ch\u01a1i N\u00f4ng tr\u1ea1i c\u00f9ng N\u00f4ng d\u00e2n M\u1ed9t nh\u00e9! T\u00ean m\u00ecnh trong game: demo1",
                urls.lastElement());
        Game.key(-5);
        // Backs out of the open boxes and screens to area selection, where d_ begins.
        Game.key(-7);
        Game.key(-7);
        Game.key(-5);
        Game.waitFor("area select", () -> Game.screen() instanceof AreaSelectScreen);
    }

    // coins short: the purchase is refused and the phone sends the top-up SMS; no coin comes (unpaid)
    @Test
    public void d_seedsForMoreCoinsThanOwnedBringTheTopUpSms() throws Exception {
        Game.tap(155, 250);
        Game.key(-5);
        Game.waitFor("farm", () -> Game.screen() instanceof FarmScreen && FarmScreen.getInstance().mode == 101);
        Game.key(-6);                                     // Menu > Cửa hàng
        Game.key(-6);
        Game.waitFor("shop", () -> Game.screen() instanceof app.cache.ui.ShopScreen);
        Game.key(-5);
        // Five children in the root panel's first container means the seed list has arrived.
        Game.waitFor("seeds", () -> ((Container) Game.screen().rootPanel.getChild(0)).getChildCount() == 5);
        Game.key(-5);
        Game.waitFor("amount", () -> Screen.currentOverlay instanceof InputScreen);
        fill("50");
        Game.key(-2);                                     // the price in coins, then Mua
        Game.key(-5);
        Game.key(-5);
        // The top-up SMS goes to 8000 with the player's nick in its body.
        opened("sms:8000?body=NAP demo1");
        box("\u0110\u00e3 g\u1eedi tin nh\u1eafn n\u1ea1p xu");
        // The balance is unchanged after the refused purchase and the sent SMS.
        assertEquals(20, GameState.localPlayer.coins);
    }
}
