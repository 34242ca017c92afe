/*
 * First-login screen: a text field prefilled with the local player's name, a soft key that toggles
 * gender and one that confirms. Confirming rejects a blank name, writes name and gender into
 * GameState.localPlayer, sends packet 2 with them and then packet 108, requests five catalogue
 * categories, loads the settings and only then opens the area selection screen. The paint code
 * lays the labels around the field from the same top offset the constructor uses.
 */
package app.ui;

import app.cache.ui.AreaSelectScreen;
import app.command.GameState;
import app.errors.GameProtocol;
import app.event.Fonts;
import app.farm.ui.FarmSprite;
import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.Screen;
import vn.me.screen.TextField;
import vn.me.screen.command.Command;
import vn.me.screen.common.Layout;

/** First-login profile: display name and gender (avatarType 1 = male, 0 = female). */
public final class ProfileSetupScreen extends Screen {

    private TextField nameField;
    private byte avatarType = 1;
    /**
     * Y of the first label; the field sits one font line plus 2 px below it and paintBackground
     * derives the gender line from it too.
     */
    private int top;

    public ProfileSetupScreen() {
        super(true);
        this.screenId = "PROFILE_SETUP_SCREEN";
        this.title = GameProtocol.getText(220);
        this.top = Layout.headerHeight + Layout.padding;
        // Field width is the screen width less padding on both sides.
        this.nameField = new TextField(Layout.padding, this.top + Fonts.font.getHeight() + 2, BaseCanvas.width - (Layout.padding << 1), Layout.softKeyHeight);
        this.nameField.setText(GameState.localPlayer.name);
        addWidget(this.nameField);
        this.leftCommand = new Command(10, FarmSprite.getText(352), this);
        this.middleCommand = new Command(11, GameProtocol.getText(87), this);
    }

    public final void start(boolean firstTime) {
        // The firstTime flag is not used; every start switches in the same way.
        changeScreen(0);
    }

    public final void reset() {
        super.reset();
        // Focus goes to the field only when no overlay is up, so an open message keeps the focus.
        if (currentOverlay == null) {
            this.nameField.requestFocus();
        }
    }

    public final void paintBackground() {
        super.paintBackground();
        // Gender line sits under the field: top, one label line, the field's height and two
        // paddings.
        int y = this.top + Fonts.font.getHeight() + Layout.softKeyHeight + (Layout.padding << 1);
        Fonts.font.drawString(BaseCanvas.graphics, GameProtocol.getText(298), Layout.padding, this.top, 20);
        Fonts.font.drawString(BaseCanvas.graphics, FarmSprite.getText(352) + ": " + FarmSprite.getText(this.avatarType == 1 ? 212 : 213), Layout.padding, y, 20);
    }

    public final void onCommand(Object o) {
        Command cmd = (Command) ((Object[]) o)[0];
        switch (cmd.id) {
            case 10:
                // 1 - value flips between 1 and 0; the label shows the new choice on the next
                // paint.
                this.avatarType = (byte) (1 - this.avatarType);
                return;
            case 11: {
                // Trimming first makes a whitespace-only name fail the empty check.
                String name = this.nameField.getText().trim();
                if (name.length() == 0) {
                    Dialog.showMessage(GameProtocol.getText(393));
                    return;
                }
                // The local copy is updated before sending, as packet 2 gets no reply to update it
                // from.
                GameState.localPlayer.name = name;
                GameState.localPlayer.avatarType = this.avatarType;
                // 2: UTF displayName, b avatarType (no reply)
                Packet packet = new Packet(2);
                packet.writeUTF(name);
                packet.writeByte(this.avatarType);
                GameProtocol.connection.send(packet);
                packet.release();
                // the steps ServerSession skips for a new player
                packet = new Packet(108);
                packet.writeByte(1);
                packet.writeByte(88);
                GameProtocol.connection.send(packet);
                packet.release();
                // These requests and the settings load must run before the area screen opens, as
                // that screen follows them directly.
                FarmSprite.loadCategory((byte) 4, 0);
                FarmSprite.loadCategory((byte) 1, 0);
                FarmSprite.loadCategory((byte) 3, 0);
                FarmSprite.loadCategory((byte) 2, 0);
                FarmSprite.loadCategory((byte) 0, 0);
                GameState.loadSettings();
                new AreaSelectScreen().changeScreen(0);
                return;
            }
            default:
                // Other command ids fall back to Screen's handling.
                super.onCommand(o);
                return;
        }
    }
}
