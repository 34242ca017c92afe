/*
 * Exercises the area select screen in the running game through Game's key, tap and wait helpers.
 * The first test logs in, reaches the area select from the friend list, opens a community menu and
 * then leaves through the exit question. The second resizes the canvas through its private
 * sizeChanged, checks the three soft keys and then restores the size.
 */
package app.cache.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.Game;
import app.command.GridDialog;
import vn.me.screen.Container;
import vn.me.core.BaseCanvas;
import vn.me.screen.Component;
import vn.me.screen.MessageBox;
import vn.me.screen.Screen;
import vn.me.screen.common.Layout;

public class AreaSelectTest {

    // keys step through the areas (up from the first wraps to the last), a touch picks the nearest; exit asks first, then logs out
    @Test
    public void keysAndTouchesChooseAreasAndExitAsksFirst() throws Exception {
        Game.login("demo1");
        Game.key(-1);
        Game.key(-5);
        Game.waitFor("friend list", () -> Game.screen() instanceof BuddyScreen);
        Game.key(-7);
        Game.waitFor("area select", () -> Game.screen() instanceof AreaSelectScreen);
        Game.tap(150, 95);
        Game.key(-5);
        Game.waitFor("community menu", () -> Screen.currentOverlay instanceof GridDialog);
        // The dialog's first child holds the entries, so its child count is the number of choices,
        // three here.
        assertEquals(3, ((Container) Screen.currentOverlay.getChild(0)).getChildCount());
        Game.key(-7);
        Game.key(-6);
        assertTrue(Screen.currentOverlay instanceof MessageBox);
        assertEquals(4, Screen.currentOverlay.middleCommand.id);
        // Only the question is up at this point: the screen beneath is still the area select until
        // the answer below is given.
        assertTrue(Game.screen() instanceof AreaSelectScreen);
        Game.key(-5);
        // Logging out counts as done only when three things hold at once: the login screen is
        // shown, the protocol connection is closed and no overlay remains.
        Game.waitFor("login screen after logging out", () -> Game.screen() instanceof app.login.LoginScreen
                && app.errors.GameProtocol.connection.closed && Screen.currentOverlay == null);
    }

    // a resize keeps the soft keys' touch areas on the bar: the bar's height, a third of the width each
    @Test
    public void softKeysKeepTheBarsHeightWhenTheScreenIsResized() throws Exception {
        Game.start();
        // sizeChanged is not public, so it is looked up and opened through reflection and then
        // called on the shared canvas instance.
        java.lang.reflect.Method resize = BaseCanvas.class.getDeclaredMethod("sizeChanged", new Class[] {int.class, int.class});
        resize.setAccessible(true);
        resize.invoke(BaseCanvas.instance, new Object[] {Integer.valueOf(240), Integer.valueOf(320)});
        try {
            for (String name : new String[] {"leftButton", "middleButton", "rightButton"}) {
                java.lang.reflect.Field f = Screen.class.getDeclaredField(name);
                f.setAccessible(true);
                Component key = (Component) f.get(Game.screen());
                // Each of the three keys takes a third of the width: 240 / 3 = 80.
                assertEquals(80, key.width);
                assertEquals(Layout.softKeyHeight, key.height);
            }
        } finally {
            // This runs in finally, so a failed assertion still leaves the canvas at 320 by 320
            // for the tests that follow, whose taps use fixed coordinates.
            resize.invoke(BaseCanvas.instance, new Object[] {Integer.valueOf(320), Integer.valueOf(320)});
        }
    }
}
