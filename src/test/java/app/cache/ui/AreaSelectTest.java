package app.cache.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.Game;
import app.command.GridDialog;
import vn.me.screen.Container;
import vn.me.screen.MessageBox;
import vn.me.screen.Screen;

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
        assertEquals(3, ((Container) Screen.currentOverlay.getChild(0)).getChildCount());
        Game.key(-7);
        Game.key(-6);
        assertTrue(Screen.currentOverlay instanceof MessageBox);
        assertEquals(4, Screen.currentOverlay.middleCommand.id);
        assertTrue(Game.screen() instanceof AreaSelectScreen);
        Game.key(-5);
        Game.waitFor("login screen after logging out", () -> Game.screen() instanceof app.login.LoginScreen
                && app.errors.GameProtocol.connection.closed && Screen.currentOverlay == null);
    }
}
