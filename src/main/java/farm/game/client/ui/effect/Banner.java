/*
 * Each update adds one to age, and the banner stays active for 59 updates. paint slides the box
 * down eight pixels per tick from above the screen until it stops centred.
 */
package farm.game.client.ui.effect;

import app.event.Fonts;
import app.ui.Draw;

import vn.me.core.BaseCanvas;
import vn.me.screen.Font;
import vn.me.screen.common.Animation;

// The level-up banner: slides down to the middle of the screen, stays, then goes.
public final class Banner extends Animation {
    private String text;
    private int age;

    public Banner(String text) {
        this.text = text;
    }

    public void update(long now) {
        this.active = ++this.age < 60;
    }

    public void paint() {
        Font font = Fonts.selectedFont;
        int w = font.stringWidth(this.text) + 20;
        int h = font.getHeight() + 10;
        // With h 30 and centerY 160, y runs -22, -14 and so on, and holds at 145 from age 22 on.
        int y = Math.min(this.age * 8 - h, BaseCanvas.centerY - (h >> 1));
        Draw.drawBackground(Fonts.highlight, BaseCanvas.centerX - (w >> 1), y, w, h);
        font.drawString(BaseCanvas.graphics, this.text, BaseCanvas.centerX, y + 5, 17);
    }
}
