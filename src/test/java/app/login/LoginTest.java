package app.login;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Game;
import app.cache.ui.AreaSelectScreen;
import app.command.GameState;
import vn.me.core.BaseCanvas;
import vn.me.screen.Screen;

public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void logsInAndLoadsThePlayerRecord() throws Exception {
        LoginScreen.login("demo1", "123", false);
        Game.waitFor("area select", new Game.Check() {
            public boolean ok() {
                return BaseCanvas.currentScreen instanceof AreaSelectScreen;
            }
        });
        Game.waitFor("player record", new Game.Check() {
            public boolean ok() {
                return "N\u00f4ng d\u00e2n M\u1ed9t".equals(GameState.pendingState.name);
            }
        });
        assertTrue(GameState.pendingState.level >= 1);
    }
}
