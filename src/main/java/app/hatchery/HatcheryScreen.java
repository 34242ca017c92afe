/*
 * Keeps one chat log shared by all instances: addLine appends a line, drops the oldest beyond 30
 * and makes the line the ticker with its arrival time. The static draw shows the ticker for 4
 * seconds on the game screens, while paintBackground lists the log newest-first from the bottom
 * up. The soft keys and chat keys go to ProfileScreen.handleSoftKey, so this screen shares that
 * input-box logic.
 */
package app.hatchery;

import app.event.Assets;
import app.event.Fonts;
import app.farm.hud.FarmMenu;
import app.farm.hud.ProfileScreen;
import app.farm.ui.FarmSprite;
import app.ui.Draw;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.Font;
import vn.me.screen.Screen;
import vn.me.screen.command.Command;
import vn.me.screen.common.Layout;

// The community screen: the chat log of the maps, with an input box to talk. Its static draw()
// shows the newest line for a few seconds on top of the game screens.
public final class HatcheryScreen extends Screen {
    /**
     * Static, so the log outlives each screen instance and keeps filling while the screen is
     * closed.
     */
    private static Vector lines = new Vector();
    private static String ticker;
    private static long tickerTime;
    private boolean typing;

    public HatcheryScreen() {
        super(true);
        this.screenId = "HATCHERY_SCREEN";
        this.title = "C\u1ed9ng \u0111\u1ed3ng";
        this.createInputBox();
        this.leftCommand = new Command(10, "Tr\u00f2 chuy\u1ec7n", this);
        this.rightCommand = new Command(11, FarmSprite.getText(11), this);
    }

    // true: open the text editor as soon as the screen shows
    public void prepare(boolean typing) {
        this.typing = typing;
    }

    public void reset() {
        super.reset();
        // The flag is cleared before the editor opens, so a later reset does not open it again.
        if (this.typing) {
            this.typing = false;
            ProfileScreen.handleSoftKey(this, -5);
        }
    }

    public static void addLine(String line) {
        lines.addElement(line);
        // Adding the 31st line drops index 0, so the log keeps the 30 newest lines.
        if (lines.size() > 30) {
            lines.removeElementAt(0);
        }
        ticker = line;
        tickerTime = System.currentTimeMillis();
    }

    public static void clear() {
        lines.removeAllElements();
        ticker = null;
    }

    public static void draw() {
        // A line added at time t shows while now - t < 4000, so it disappears at t + 4000 ms;
        // clear() sets ticker to null and hides it at once.
        if (ticker != null && System.currentTimeMillis() - tickerTime < 4000) {
            Font font = Fonts.font;
            int w = font.stringWidth(ticker) + 8;
            int y = Assets.hudMargin + 2;
            // The box is the text width plus 8 px, centred on centerX; e.g. a 100-px text gives w
            // 108, starting at centerX - 54.
            Draw.drawBackground(0xFFFFE0, BaseCanvas.centerX - (w >> 1), y, w, font.getHeight() + 4);
            font.drawString(BaseCanvas.graphics, ticker, BaseCanvas.centerX, y + 2, 17);
        }
    }

    public void paintBackground() {
        super.paintBackground();
        Font font = Fonts.font;
        int lineHeight = font.getHeight() + 2;
        // The first line is drawn one line height above a band two soft keys tall at the bottom.
        int y = BaseCanvas.height - 2 * Layout.softKeyHeight - lineHeight;
        // Walks from the newest line down to the oldest, moving up one lineHeight each time, and
        // stops when y reaches the header, so lines older than the visible rows are not drawn.
        for (int i = lines.size(); --i >= 0 && y > Layout.headerHeight; y -= lineHeight) {
            font.drawString(BaseCanvas.graphics, (String) lines.elementAt(i), Layout.padding, y, 0);
        }
    }

    public void onTextEntered(String text) {
        FarmMenu.sendChat(text);
    }

    public void onCommand(Object o) {
        int id = ((Command) ((Object[]) o)[0]).id;
        if (id == -6 || id == -5 || id == 10) {
            // The left command, id 10, is handled as -5, so it opens the text editor.
            ProfileScreen.handleSoftKey(this, id == 10 ? -5 : id);
        } else if (id == 11) {
            Screen.returnToScreen(null);
        } else {
            super.onCommand(o);
        }
    }
}
