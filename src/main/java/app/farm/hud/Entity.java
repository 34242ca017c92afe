/*
 * Holds a position and a hit box offset from it. containPt tests a point against that box, update
 * copies y into depth so a scene can order drawing by it, and paint draws the image with its
 * bottom centre (anchor 33) at x, y.
 */
package app.farm.hud;

import game.platform.IImage;

import vn.me.core.BaseCanvas;
import vn.me.screen.command.Command;

// One object of the world scene: position, hit box, depth and per-frame hooks.
public class Entity {
    public byte type;
    public int x;
    public int y;
    public int hitX;
    public int hitY;
    public int hitW;
    public int hitH;
    public IImage image;
    public int depth;
    public byte stage;
    public Command command;
    public boolean highlighted;

    /**
     * Position, hit box and image stay zero or null; a zero-width box contains no point.
     */
    public Entity(byte type) {
        this.type = type;
    }

    public Entity(byte type, int x, int y, int hitX, int hitY, int hitW, int hitH, IImage image) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitW = hitW;
        this.hitH = hitH;
        this.image = image;
        this.depth = y;
    }

    /**
     * With x 100, hitX -20 and hitW 40, px 80 maps to 0 and is inside, while px 120 maps to 40 and
     * is outside, because the right and bottom edges are excluded.
     */
    public boolean containPt(int px, int py) {
        px -= this.x + this.hitX;
        py -= this.y + this.hitY;
        return px >= 0 && py >= 0 && px < this.hitW && py < this.hitH;
    }

    public void update() {
        this.depth = this.y;
    }

    public void paint() {
        BaseCanvas.graphics.drawImage(this.image, this.x, this.y, 33);
    }

    public void setHighlighted(boolean on) {
        this.highlighted = on;
    }
}
