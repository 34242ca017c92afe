package app.sprites;

import app.farm.hud.Entity;

// A fixed background picture of a scene; `path` names its image on the server.
public final class ImageSprite extends Entity {
    public String path = "";

    public ImageSprite(int x, int y) {
        super((byte) 0);
        this.x = x;
        this.y = y;
    }
}
