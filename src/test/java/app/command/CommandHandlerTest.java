/*
 * Drives CommandHandler's menu commands end to end on a logged-in client. One login for the whole
 * class leaves the player on scene 34 with the own avatar among the scene's entities. Each test
 * then opens the current screen's soft-key menu, picks entries by their display text looked up by
 * id, and checks the overlay, screen, flag or record stores that result. The tests share one
 * running client, so each one closes what it opened (dismiss, closeAll, returnToScreen) to let the
 * next one start from the home map again.
 */
package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Game;
import app.errors.GameProtocol;
import app.event.SceneManager;
import vn.me.core.BaseCanvas;
import vn.me.screen.*;
import vn.me.screen.common.Layout;
import vn.me.screen.command.Command;

// CommandHandler's menu commands, from the soft-key menu of demo1's home map (where the sound entries show).
public class CommandHandlerTest {

    @BeforeClass
    public static void start() throws Exception {
        // Taps at fixed screen points pick the area and confirm it. The wait needs both the scene
        // id and the own avatar, so the menus below open on the home map and not on a half-loaded
        // scene.
        Game.login("demo1");
        Game.tap(270, 145);
        Game.tap(160, 310);
        Game.waitFor("home map", new Game.Check() {
            public boolean ok() {
                return SceneManager.sceneId == 34 && SceneManager.entities.contains(app.farm.hud.CacheUtil.ownAvatar);
            }
        });
    }

    /**
     * Expected labels and messages come from the client's own text table, so the tests follow
     * whatever text those ids hold.
     */
    static String t(int id) {
        return app.farm.ui.FarmSprite.getText(id);
    }

    static Object get(Class c, Object o, String name) throws Exception {
        // The field is looked up on c, not on o's runtime class, so a field declared in MessageBox
        // can be read from an instance of a subclass.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // under the lock input takes: a reply read meanwhile is handed on after the command, as after a key
    static void perform(Command c, Object source) throws Exception {
        synchronized (BaseCanvas.lock) {
            c.perform(new Object[] {c, source});
        }
    }

    // opens the soft-key menu and picks its entries by label
    static void menu(String... labels) throws Exception {
        Screen s = Game.screen();
        // The menu is opened by calling the left command directly, with the command and the screen
        // as its arguments, outside the lock.
        s.leftCommand.perform(new Object[] {s.leftCommand, s});
        // s.popupMenu is read again for each label, so a pick that replaces the popup with a
        // submenu is searched by the next label. For example, menu(t(310), t(62)) picks a parent
        // entry and then a child entry.
        for (int i = 0, at = 0; i < labels.length; i++, at = 0) {
            // The scan has no bound. A label that is not there runs past the children's end, and a
            // non-Label child met before the match fails the cast.
            while (!((Label) s.popupMenu.children[at]).text.equals(labels[i])) {
                at++;
            }
            perform(s.popupMenu.leftCommand, s.popupMenu.children[at]);
        }
    }

    static void waitText(final String start) throws Exception {
        Game.waitFor(start, new Game.Check() {
            public boolean ok() throws Exception {
                Dialog box = Screen.currentOverlay;
                // Matching by prefix lets a longer message pass, as long as its private lines,
                // joined with single spaces, begin with the expected text.
                return box instanceof MessageBox && String.join(" ", (String[]) get(MessageBox.class, box, "lines")).startsWith(start);
            }
        });
    }

    static void ok() throws Exception {
        // This confirms the overlay through its middle command, with no source component.
        perform(Screen.currentOverlay.middleCommand, null);
    }

    // the screen's pixel in the middle of the blinking alert icon (16x16 at the right, y 35), over 2 s of frames
    static boolean alertIconShown() throws Exception {
        org.microemu.device.MutableImage screen = ((org.microemu.device.j2se.J2SEDeviceDisplay)
                org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        int[] pixel = new int[1];
        for (int i = 0; i < 40; i++, Thread.sleep(50)) {
            // The sampled point is 8 px into the 16 px icon from each edge: x = width - 8 -
            // padding and y = 35 + 8 = 43. Forty samples 50 ms apart span about 2 s, so a blinking
            // icon is caught while it is drawn.
            screen.getRGB(pixel, 0, 1, BaseCanvas.width - 8 - Layout.padding, 43, 1, 1);
            // Only the low 24 RGB bits are compared, so the alpha byte does not matter.
            if ((pixel[0] & 0xFFFFFF) == 0xFF0000) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void soundToggleShowsAndHidesTheAlertIcon() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();   // a red icon in place of the blank one
        // Image type 1 is TYPE_INT_RGB. A solid red 16x16 PNG replaces the alert icon so the pixel
        // check can tell it apart from the rest of the screen.
        java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(16, 16, 1);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 16, 16);
        javax.imageio.ImageIO.write(red, "png", png);
        app.event.Fonts.assets.alertIcon = vn.me.screen.common.ImageLoader.createImage(new byte[][] {png.toByteArray()}, 0);
        menu(t(575));
        assertTrue(CommandHandler.instance.soundOn && GameState.mapId == GameState.localPlayer.id);
        assertTrue(alertIconShown());
        menu(t(574));
        // The pause lets frames after the toggle be drawn. A false result then needs all 40
        // samples to miss red.
        Thread.sleep(200);
        assertTrue(!CommandHandler.instance.soundOn && !alertIconShown());
    }

    @Test
    public void helpAndGuideShowTheServersAnswer() throws Exception {
        for (int entry : new int[] {24, 294}) {        // Trợ giúp (39), Hướng dẫn (23)
            menu(t(310), t(entry));
            Game.waitFor("answer", () -> Screen.currentOverlay instanceof MessageBox);
            Dialog.dismiss();
        }
    }

    @Test
    public void reloadAndHatcheryScreensOpen() throws Exception {
        menu(t(310), t(555));
        assertTrue(Screen.currentOverlay instanceof app.ui.ReloadScreen);
        Dialog.closeAll();
        menu(t(277));
        assertTrue(BaseCanvas.currentScreen instanceof app.hatchery.HatcheryScreen);
        Screen.returnToScreen(null);
    }

    // a mismatch is refused with text 233; a match is sent
    @Test
    public void changePasswordChecksTheFieldsAndSendsTheChange() throws Exception {
        // Each row gives the three input fields' texts in item order, then the expected prefix of
        // the answer. The first row differs only in its third field.
        String[][] tries = {{"123", "abc", "abd", t(233)},
            {"123", "abc", "abc", "\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u00e0nh c\u00f4ng."}};
        for (int i = 0; i < tries.length; i++) {
            menu(t(310), t(62));
            for (int k = 0; k < 3; k++) {
                ((InputScreen) Screen.currentOverlay).items[k].setText(tries[i][k]);
            }
            ok();
            waitText(tries[i][3]);
            Dialog.closeAll();
        }
    }

    @Test
    public void clearDataKeepsOnlyTheSavedLogin() throws Exception {
        for (String name : new String[] {"nick", "pass", "nickname", "image_a.png"}) {
            // Four stores are written first so that clearing has something to remove besides the
            // login.
            GameProtocol.writeStringRecord(name, "x");
        }
        menu(t(310), t(231));
        waitText(t(239));
        // TreeSet sorts the listed store names, so the comparison does not depend on the order the
        // record manager returns them in.
        assertEquals("[nick, pass]", new TreeSet(Arrays.asList(game.platform.DriverManager.recordManager.listRecordStores())).toString());
        Dialog.dismiss();
    }
}
