package app.handlers;

import app.event.Fonts;
import app.farm.hud.CacheUtil;
import app.farm.hud.Entity;

import game.platform.IImage;

import vn.me.core.BaseCanvas;

// A player on the public sea map, drawn as a boat that follows its avatar (type 3: no centre-key action).
public final class MapMarker extends Entity {
    public CacheUtil entity;

    public MapMarker(IImage image) {
        super((byte) 3, 0, 0, -20, -30, 40, 30, image);
    }

    public void update() {
        this.entity.update();
        this.x = this.entity.x;
        this.y = this.entity.y;
        this.depth = this.y;
    }

    public void paint() {
        BaseCanvas.graphics.drawImage(this.image, this.x, this.y, 33);
        Fonts.font.drawString(BaseCanvas.graphics, this.entity.ownerName, this.x, this.y + 2, 17);
    }
}
