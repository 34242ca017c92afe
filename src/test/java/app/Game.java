/*
 * Starts, once per JVM, a local game server on a free port and the MIDlet in a headless emulator
 * at 320 by 320, then waits for the login screen. The other helpers act as a player by calling the
 * canvas's own key and pointer handlers through reflection. They wait for results with waitFor,
 * which polls a Check until it holds or 15 seconds pass.
 */
package app;

import java.net.ServerSocket;

import org.microemu.app.Headless;

import app.login.LoginScreen;
import vn.me.core.BaseCanvas;
import vn.me.screen.Screen;

// Starts the stand-in server and the MIDlet (MicroEmulator headless, system class loader) once per test JVM.
public final class Game {

    public static int port;
    private static boolean started;

    public interface Check {
        /**
         * Polled repeatedly; a thrown exception ends the wait and reaches the caller.
         */
        boolean ok() throws Exception;
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Port 0 asks the system for a free port; the socket is closed so the server can bind it.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        Thread server = new Thread() {
            public void run() {
                try {
                    stub.GameServer.main(new String[] {"127.0.0.1", String.valueOf(port)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        server.setDaemon(true);
        server.start();
        // The port is also published as the system property Server-Port before the MIDlet starts.
        System.setProperty("Server-Port", String.valueOf(port));
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/resizable/device.xml",
            "--resizableDevice", "320", "320", "app.main.AppController"});
        // Set before the wait, so a second call returns at once even if the login screen never
        // appeared.
        started = true;
        waitFor("login screen", new Check() {
            public boolean ok() {
                return BaseCanvas.currentScreen instanceof LoginScreen;
            }
        });
    }

    public static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                // The message names the current screen, showing where the flow stopped.
                throw new AssertionError("timed out waiting for " + what + "; screen " + BaseCanvas.currentScreen);
            }
            Thread.sleep(50);
        }
    }

    // logs in through the login screen's own call and waits for the area select
    public static void login(String nick) throws Exception {
        start();
        app.login.LoginScreen.login(nick, "123", false);
        waitFor("area select", new Check() {
            public boolean ok() {
                return BaseCanvas.currentScreen instanceof app.cache.ui.AreaSelectScreen
                        && app.command.GameState.localPlayer != null;
            }
        });
    }

    public static Screen screen() {
        return (Screen) BaseCanvas.currentScreen;
    }

    // a touch on the canvas, as a player's finger
    public static void tap(int x, int y) throws Exception {
        canvas("pointerPressed", x, y);
        // Both at one point, so no drag happens between press and release.
        canvas("pointerReleased", x, y);
    }

    // a key press and release on the canvas
    public static void key(int code) throws Exception {
        canvas("keyPressed", code, 0);
        canvas("keyReleased", code, 0);
    }

    // in the open shop's list, once this row is in it: down to it, Mua, the price, the confirmation; waits till paid
    public static void buy(final String name, int price) throws Exception {
        // The balance to wait for is taken before buying. The poll below presses down once per
        // check until the row is focused, and treats an exception from a list being rebuilt as not
        // yet.
        final long left = app.command.GameState.localPlayer.money - price;
        waitFor(name, () -> {
            boolean in = false, on = false;
            try {
                vn.me.screen.Container list = (vn.me.screen.Container) screen().rootPanel.getChild(0);
                for (int i = 0; i < list.getChildCount(); i++) {
                    Object row = list.getChild(i);
                    boolean it = row instanceof vn.me.screen.ItemSlot && name.equals(((vn.me.screen.ItemSlot) row).item.getName());
                    in |= it;
                    on |= it && row == list.getFocused(true);
                }
            } catch (RuntimeException e) {             // the list being built anew
                return false;
            }
            if (in && !on) {
                key(-2);
            }
            return on;
        });
        key(-5);
        key(-5);
        key(-5);
        waitFor("paid " + price, () -> app.command.GameState.localPlayer.money == left);
    }

    private static void canvas(String name, int a, int b) throws Exception {
        // Reflection reaches the protected handlers: key handlers take one int, pointer handlers
        // two, and b is ignored for keys. Each call is followed by 100 ms, about two ticks of the
        // 50 ms loop, so the screen can react.
        java.lang.reflect.Method m = name.startsWith("key")
                ? BaseCanvas.class.getDeclaredMethod(name, new Class[] {int.class})
                : BaseCanvas.class.getDeclaredMethod(name, new Class[] {int.class, int.class});
        m.setAccessible(true);
        if (name.startsWith("key")) {
            m.invoke(BaseCanvas.instance, new Object[] {Integer.valueOf(a)});
        } else {
            m.invoke(BaseCanvas.instance, new Object[] {Integer.valueOf(a), Integer.valueOf(b)});
        }
        Thread.sleep(100);
    }

    // area "Khu vui chơi", its entry "Lôi đài", the first room; then the arena's Menu entry of this label (null: none)
    public static void arena(String label) throws Exception {
        tap(162, 87);
        key(-5);
        // Each poll that finds another entry focused presses down once.
        waitFor("L\u00f4i \u0111\u00e0i", () -> {
            Object row = Screen.currentOverlay.getFocused(true);
            boolean on = row instanceof app.ui.StatusPanel && ((app.farm.ui.ListEntry) ((app.ui.StatusPanel) row).item).id == 2;
            if (!on) {
                key(-2);
            }
            return on;
        });
        key(-5);
        waitFor("arena list", () -> "L\u00f4i \u0111\u00e0i".equals(screen().title));
        key(-5);
        waitFor("arena room", () -> app.command.GameState.mapId == -90000 && app.battle.BattleManager.currentMenu != null);
        if (label != null) {
            key(-6);
            // Walks the entries from the first and focuses the next one each time the label
            // doesn't match, so the focus ends on the matching entry. A label that no entry has
            // runs past the end and throws.
            for (int i = 0; !((vn.me.screen.Label) screen().popupMenu.children[i]).text.equals(label); i++) {
                screen().popupMenu.children[i + 1].requestFocus();
            }
            key(-5);
        }
    }
}
