/*
 * Draws a short-lived label that counts its own frames: either a wrapped speech bubble tied to an
 * entity and following it and the camera, or a text, picture or both at a fixed screen point that
 * drifts upward. update advances the age once per call and clears active when the age reaches the
 * life set by the constructor, and paint picks its form by whether a target is set.
 */
package app.event.text;

import app.event.Fonts;
import app.event.SceneManager;
import app.farm.hud.Entity;
import app.ui.Draw;

import game.platform.IGraphics;
import game.platform.IImage;

import vn.me.core.BaseCanvas;
import vn.me.screen.Font;
import vn.me.screen.common.Animation;
import vn.me.screen.event.CommandListener;

// A short-lived text or picture: a speech bubble above an entity, or a text/picture at a
// screen point that rises and fades.
public final class FloatingText extends Animation {
    public boolean blocking = true;
    private Entity target;
    private String text;
    private IImage icon;
    private Font font;
    private int x;
    private int y;
    private int age;
    private int life;
    private String[] lines;

    public FloatingText(Entity target, String text, IImage icon, CommandListener listener) {
        this.target = target;
        this.text = text;
        this.icon = icon;
        this.font = Fonts.font;
        // Bubbles last 60 updates; the point constructors use 30 for text and 40 for a plain
        // picture.
        this.life = 60;
    }

    public FloatingText(int x, int y, String text, IImage icon, Font style) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.icon = icon;
        this.font = style != null ? style : Fonts.countFont;
        this.life = 30;
    }

    public FloatingText(int x, int y, IImage image) {
        this.x = x;
        this.y = y;
        // font stays null in this form; paint reaches the font only when text is set, and text
        // stays null here.
        this.icon = image;
        this.life = 40;
    }

    public void update(long now) {
        this.active = ++this.age < this.life;
    }

    public void paint() {
        IGraphics g = BaseCanvas.graphics;
        if (this.target != null) {
            if (this.lines == null) {
                // Wrapped once, at most 120 pixels a line, and kept for later frames.
                this.lines = this.font.wrap(this.text, 120);
            }
            int lh = this.font.getHeight();
            int iw = this.icon != null ? this.icon.getWidth() + 2 : 0;
            int w = 0;
            for (int i = 0; i < this.lines.length; i++) {
                w = Math.max(w, this.font.stringWidth(this.lines[i]));
            }
            // Width example: a widest line of 50, an icon 16 wide plus its 2-pixel gap, and 8 of
            // padding give 76.
            w += iw + 8;
            int h = this.lines.length * lh + 4;
            int cx = this.target.x + SceneManager.cameraX;
            int tip = this.target.y + this.target.hitY + SceneManager.cameraY;
            Draw.drawBubble(g, cx, tip, w, h);
            int left = cx - (w >> 1) + 4;
            // The text block starts 10 pixels plus the bubble height above the target's point,
            // leaving 2 pixels inside the top edge.
            int top = tip - 10 - h + 2;
            g.drawImage(this.icon, left, top, 0);
            for (int i = 0; i < this.lines.length; i++) {
                this.font.drawString(g, this.lines[i], left + iw, top + i * lh, 0);
            }
        } else if (this.age < this.life * 2 / 3 || this.age % 2 == 0) {
            // rises; blinks out during the last third
            int ty = this.y - this.age;
            if (this.text == null) {
                // A picture alone rises at half speed, one pixel every two updates.
                g.drawImage(this.icon, this.x, this.y - (this.age >> 1), 0);
            } else {
                int w = this.font.stringWidth(this.text) + (this.icon != null ? this.icon.getWidth() + 2 : 0);
                int left = this.x - (w >> 1);
                if (this.icon != null) {
                    g.drawImage(this.icon, left, ty, 0);
                    left += this.icon.getWidth() + 2;
                }
                this.font.drawString(g, this.text, left, ty, 0);
            }
        }
    }
}
