package app.handlers;

import app.command.GameState;
import app.errors.GameProtocol;
import app.event.Fonts;
import app.event.SceneManager;
import app.farm.hud.Entity;
import app.ui.Draw;

import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.command.Command;
import vn.me.screen.event.CommandListener;

// A notice board of a map: shows the label the server gives (claimed by player ownerId). On the map whose boards
// the server lists (scene 33) an avatar on a board is offered to take it: 108 9/24 i mapId, i index -> 9/24, 9/23.
public final class Panel extends Entity implements CommandListener {
    public int ownerId;
    private String label = "";

    public Panel(int index) {
        // Boards are spaced 240 px apart from x 160, so index 2 sits at 640, all at y 230.
        super((byte) 3, 160 + index * 240, 230, -30, -40, 60, 40, null);
        // The command id is the board index, which onCommand sends as the last int.
        this.command = new Command(index, "Nh\u1eadn b\u1ea3ng", this);
    }

    private boolean shown() {
        // An empty board shows only on scene 33, where boards can be claimed.
        return this.label.length() > 0 || SceneManager.sceneId == 33;
    }

    public void onCommand(Object data) {
        Packet packet = new Packet(108);
        // The order is byte 9, byte 24, int mapId, int board index.
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(24);
            packet.output().writeInt(GameState.mapId);
            packet.output().writeInt(((Command) ((Object[]) data)[0]).id);
        } catch (Exception e) {
        }
        Dialog.showWaiting();
        GameProtocol.connection.send(packet);
        packet.release();
    }

    public void setLabel(int ownerId, String label) {
        this.ownerId = ownerId;
        this.label = label;
    }

    // an empty board is not drawn, so it is not under the avatar either (it would hide the home items near it)
    public boolean containPt(int px, int py) {
        return shown() && super.containPt(px, py);
    }

    public void paint() {
        if (shown()) {
            // The sign width is the label width plus 8, but never under 40. A 20-px label gives
            // 40, a 50-px label gives 58.
            int w = Math.max(Fonts.font.stringWidth(this.label) + 8, 40);
            Draw.drawBackground(0xC08040, this.x - (w >> 1), this.y - 40, w, Fonts.font.getHeight() + 6);
            // The post runs from under the sign down to this.y. Its height is 34 minus the font
            // height.
            BaseCanvas.graphics.fillRect(this.x - 2, this.y - 34 + Fonts.font.getHeight(), 4, 34 - Fonts.font.getHeight());
            Fonts.font.drawString(BaseCanvas.graphics, this.label, this.x, this.y - 37, 17);
        }
    }
}
