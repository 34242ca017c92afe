package app.handlers;

import app.event.Fonts;
import app.farm.hud.Entity;
import app.ui.Draw;

import vn.me.core.BaseCanvas;

// A notice board of a map: shows the label the server gives (claimed by player targetId); type 3: no centre-key action.
public final class Panel extends Entity {
    public int targetId;
    private String label = "";

    public Panel(int index) {
        super((byte) 3, 160 + index * 240, 230, -30, -40, 60, 40, null);
    }

    public void setLabel(int targetId, String label) {
        this.targetId = targetId;
        this.label = label;
    }

    public void paint() {
        if (this.label.length() > 0) {
            int w = Fonts.font.stringWidth(this.label) + 8;
            Draw.drawBackground(0xC08040, this.x - (w >> 1), this.y - 40, w, Fonts.font.getHeight() + 6);
            BaseCanvas.graphics.fillRect(this.x - 2, this.y - 34 + Fonts.font.getHeight(), 4, 34 - Fonts.font.getHeight());
            Fonts.font.drawString(BaseCanvas.graphics, this.label, this.x, this.y - 37, 17);
        }
    }
}
