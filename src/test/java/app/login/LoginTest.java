/*
 * Runs the client's login flow against a local game server, with two more game servers started on
 * free ports. The tests cover the splash, refused fields, the remember option, the server list,
 * registration, a login elsewhere, a move from the master server and the record store. A thread
 * started before Game.start records each distinct screen or splash greeting index until the login
 * screen appears. fill() brings any screen back to a reset LoginScreen, dropping the connection
 * first when needed, and types nick and password. waitFor() accepts either a screen class-name
 * ending or dialog text prefixed with ":".
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Bot;
import app.Game;
import app.command.GameState;
import app.errors.GameProtocol;
import app.main.AppController;
import app.net.session.ServerSession;
import app.net.session.SessionManager;
import app.splash.SplashScreen;
import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.Component;
import vn.me.screen.Label;
import vn.me.screen.Screen;
import vn.me.screen.TextField;

public class LoginTest {

    /**
     * Entries are "dots" plus the splash's greetingIndex, or the screen's string form; duplicates
     * are skipped, so the order of first appearance is kept.
     */
    static final Vector seen = new Vector(); // screens and splash texts seen while starting
    /**
     * Ports of the two extra game servers, filled in start(); index 1 is the one the server-list
     * test expects to connect to.
     */
    static int[] games = new int[2];         // two more game servers on the stand-in; its own port is the master

    @BeforeClass
    public static void start() throws Exception {
        new Thread(() -> {
            // Polls currentScreen, yielding between polls, and ends once it is a LoginScreen.
            for (Object s; !((s = BaseCanvas.currentScreen) instanceof LoginScreen); Thread.yield()) {
                String what = s instanceof SplashScreen ? "dots" + field(s, "greetingIndex") : "" + s;
                if (!seen.contains(what)) {
                    seen.addElement(what);
                }
            }
        }).start();
        Game.start();
        stub.GameServer.listen(games[0] = free());
        stub.GameServer.listen(games[1] = free());
    }

    static int free() throws Exception {
        // Binding port 0 lets the system pick a port that is unused at that moment; the probe is
        // closed and only its number is kept. The same helper gives the unreachable-server test a
        // port with no listener.
        ServerSocket probe = new ServerSocket(0);
        probe.close();
        return probe.getLocalPort();
    }

    /**
     * Any reflection failure returns null, so waitFor treats an overlay without a "lines" field as
     * no dialog.
     */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            return null;
        }
    }

    // waits for a screen (class name end) with no dialog, or for a dialog (":" text start)
    static void waitFor(final String what) throws Exception {
        Game.waitFor(what, () -> {
            // The text is ":" followed by the overlay's lines joined with spaces; for example, the
            // lines "Sai" and "tên" give ":Sai tên".
            String[] lines = (String[]) (Screen.currentOverlay == null ? null : field(Screen.currentOverlay, "lines"));
            String text = ":";
            for (int i = 0; lines != null && i < lines.length; i++) {
                text += (i > 0 ? " " : "") + lines[i];
            }
            // && binds tighter than ||, so a class-name match counts only when there are no dialog
            // lines.
            return lines == null && BaseCanvas.currentScreen.getClass().getName().endsWith(what) || text.startsWith(what);
        });
    }

    // types into the focused field (after clearing it), as phone keys
    static void type(String text) throws Exception {
        ((TextField) Game.screen().getFocusedPanel().getFocused(true)).setText("");
        for (int i = 0; i < text.length(); i++) {
            // Each character is sent as a key whose code is the character's value.
            Game.key(text.charAt(i));
        }
    }

    // the login screen (after a drop of the link if the player is elsewhere), nick and password typed in
    static void fill(String nick, String pass) throws Exception {
        // Away from the login screen, the connection is closed, and after a short pause
        // onDisconnect runs under BaseCanvas.lock to bring the login screen back.
        if (!(BaseCanvas.currentScreen instanceof LoginScreen)) {
            GameProtocol.connection.close();
            Thread.sleep(300);                         // what was read before the close is handed on first
            synchronized (BaseCanvas.lock) {
                ServerSession.getInstance().onDisconnect();
            }
        }
        Game.screen().clearOverlays();
        waitFor("LoginScreen");
        Game.screen().reset();
        type(nick);
        Game.key(-2);
        type(pass);
    }

    // the item of the left soft key's menu that ends with this label, focused and fired
    static void pick(String label) throws Exception {
        Game.key(-6);
        choose(label);
    }

    static void choose(String label) throws Exception {
        Component[] items = Game.screen().popupMenu.children;
        // Each label that doesn't match moves the focus to the next item. If no label matches,
        // items[i + 1] runs past the array and throws.
        for (int i = 0; !((Label) items[i]).text.endsWith(label); i++) {
            items[i + 1].requestFocus();
        }
        Game.key(-5);
    }

    static void login(String nick) throws Exception {
        fill(nick, "123");
        Game.key(-5);
        waitFor("AreaSelectScreen");
    }

    @Test
    public void startShowsTheSplashWithItsDotsThenTheLoginScreen() {   // Game.start waited for the login screen
        assertTrue(seen.toString(), seen.indexOf("dots0") >= 0 && seen.indexOf("dots1") > seen.indexOf("dots0"));
    }

    @Test
    public void logsInAndLoadsThePlayerRecord() throws Exception {
        login("demo1");
        Game.waitFor("player record", () -> "N\u00f4ng d\u00e2n M\u1ed9t".equals(GameState.localPlayer.name)
                && GameState.localPlayer.level >= 1 && GameState.localPlayer.money > 0);
    }

    @Test
    public void emptyFieldsAreRefusedUnsentAndAWrongPasswordShowsTheServersMessage() throws Exception {
        fill("", "123");
        // The connection is closed first; the same object still being there afterwards shows that
        // the refused attempts opened no new link.
        if (GameProtocol.connection != null) {
            GameProtocol.connection.close();
        }
        Object link = GameProtocol.connection;
        Game.key(-5);
        waitFor(":" + GameProtocol.getText(393));
        fill("demo1", "");
        Game.key(-5);
        waitFor(":" + GameProtocol.getText(394));
        assertTrue("nothing sent", link == GameProtocol.connection);
        fill("demo1", "999");
        Game.key(-5);
        waitFor(":Sai t\u00ean \u0111\u0103ng nh\u1eadp");
        assertTrue(BaseCanvas.currentScreen instanceof LoginScreen);
    }

    @Test
    public void rememberKeepsNickAndPasswordOnlyWhenChosen() throws Exception {
        // With remember off at the start, the menu entry switches it on in the first round, so the
        // records hold demo2/123. The second round switches it off, and the missing records read
        // back as null and concatenate to "null/null".
        AppController.rememberLogin = false;
        for (int i = 0; i < 2; i++) {
            fill("demo2", "123");
            pick(GameProtocol.getText(488));
            Game.key(-5);
            waitFor("AreaSelectScreen");
            assertEquals(i == 0 ? "demo2/123" : "null/null", GameProtocol.readStringRecord("nick") + "/" + GameProtocol.readStringRecord("pass"));
        }
    }

    @Test
    public void serverListReplacesTheChoicesAndTheChosenServerIsConnected() throws Exception {
        fill("demo1", "123");
        // canReconnect is cleared beforehand so the check at the end shows that connecting to the
        // chosen server did not set it.
        SessionManager.canReconnect = false;
        pick(GameProtocol.getText(428));
        // The server's list replaces the menu's entries; exactly three are expected before the
        // second test server is chosen.
        Game.waitFor("server list", () -> Game.screen().popupMenu != null && Game.screen().popupMenu.children.length == 3);
        choose("M\u00e1y ch\u1ee7 th\u1eed 2");
        assertEquals("M\u00e1y ch\u1ee7 th\u1eed 2", GameState.serverName);
        Game.key(-5);
        waitFor("AreaSelectScreen");
        assertEquals(games[1], GameProtocol.connection.port);
        assertTrue("not moved", !SessionManager.canReconnect);
    }

    // the registration form (a paid SMS): the server's reply to this nick
    static void register(String nick, String reply) throws Exception {
        // The form is filled with the nick and the same password, "abc", twice; the expected
        // dialog is the server's reply.
        fill("", "");
        pick(GameProtocol.getText(385));
        type(nick);
        Game.key(-2);
        type("abc");
        Game.key(-2);
        type("abc");
        Game.key(-5);
        waitFor(":" + reply);
    }

    @Test
    public void registerAndPasswordRecoverySendTheServersSmsAndATakenNickIsRefused() throws Exception {
        // For a taken nick, the reply is the nick followed by text 167.
        register("demo1", "demo1 " + GameProtocol.getText(167));
        fill("", "");
        pick(GameProtocol.getText(154));
        type("demo2");
        Game.key(-5);
        waitFor(":" + GameProtocol.getText(174));
        Game.key(-5);
        waitFor(":" + GameProtocol.getText(350));
    }

    @Test
    public void aNewPlayerGetsTheProfileSetupScreen() throws Exception {
        fill("moi", "123");                            // the stand-in's account with no profile yet
        Game.key(-5);
        waitFor("ProfileSetupScreen");
    }

    @Test
    public void aLoginElsewhereShowsTheServersErrorOverTheLoginScreen() throws Exception {
        login("demo1");
        // A second session for demo1 opened by the bot makes the server drop the client's session.
        new Bot("demo1").close();
        waitFor(":T\u00e0i kho\u1ea3n \u0111\u00e3 \u0111\u0103ng nh\u1eadp \u1edf n\u01a1i kh\u00e1c.");
        assertTrue("a drop shows the login screen", BaseCanvas.currentScreen instanceof LoginScreen);
    }

    @Test
    public void theMasterMovesTheLoginToAGameServerWhoseSessionCheckHoldsIt() throws Exception {
        // Logging in through the master port must end on a game server's port with canReconnect
        // set; the mail sent to demo2 beforehand brings up MailScreen.
        SessionManager.port = SessionManager.masterPort;
        fill("demo2", "123");
        Bot mot = new Bot("demo1");                    // mail while demo2 is away
        Packet mail = Bot.game(5, 2);
        mail.writeUTF("demo2");
        mail.writeUTF("Chao Hai");
        mot.send(mail);
        mot.await(108, 5, 2);
        Game.key(-5);
        Game.waitFor("moved by 32, kept by 33", () -> GameProtocol.connection.port != SessionManager.masterPort && SessionManager.canReconnect);
        waitFor("MailScreen");
    }

    @Test
    public void anUnreachableServerShowsConnectFailedOnTheLoginScreen() throws Exception {
        fill("demo1", "123");
        SessionManager.canReconnect = false;
        // Nothing listens on a fresh free port, so connecting fails and text 82 is shown; the
        // master port is restored afterwards.
        SessionManager.port = free();
        Game.key(-5);
        waitFor(":" + GameProtocol.getText(82));
        SessionManager.port = SessionManager.masterPort;
    }

    @Test
    public void recordStoreKeepsTheLastText() {
        GameProtocol.writeStringRecord("pass", "M\u1eadt kh\u1ea9u d\u00e0i");
        // The second write replaces the first, and the record is deleted at the end so other tests
        // find no saved password.
        GameProtocol.writeStringRecord("pass", "B\u1ea3y");
        assertEquals("B\u1ea3y", GameProtocol.readStringRecord("pass"));
        GameProtocol.deleteRecord("pass");
    }
}
