/*
 * Draws text through a Font. When the text is wider than the room from x to the clip's right edge,
 * it scrolls as a marquee: two copies 20 pixels apart, both shifted left by offset. Each renderer
 * joins a static list when created, so reset can set every offset back to zero. advance adds at
 * most one pixel per frame. drawGradient separately fills rows with colours blended from top
 * toward bottom.
 */
package vn.me.screen.common;

import game.platform.IGraphics;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.Font;

// draws a text; a text wider than the clip scrolls (marquee)
public final class FontRenderer {

    public static boolean enabled = true;
    private static Vector renderers = new Vector();
    private Font font;
    private int offset;
    private int lastFrame;

    public FontRenderer(Font font) {
        this.font = font;
        renderers.addElement(this);
    }

    public static void reset() {
        for (int i = 0; i < renderers.size(); i++) {
            ((FontRenderer) renderers.elementAt(i)).offset = 0;
        }
    }

    public void drawString(IGraphics g, String s, int x, int y, int anchor) {
        int w = this.font.stringWidth(s);
        if (w <= g.getClipX() + g.getClipWidth() - x) {
            this.font.drawString(g, s, x, y, anchor);
            return;
        }
        // Example: text 100 wide at offset 130 gives shift 10, drawing copies at x-10 and x+110;
        // the cycle restarts every 120 steps.
        int shift = this.offset % (w + 20);
        this.font.drawString(g, s, x - shift, y, anchor);
        this.font.drawString(g, s, x - shift + w + 20, y, anchor);
    }

    // one scroll step per frame
    public void advance() {
        if (this.lastFrame != BaseCanvas.frameCount) {
            this.lastFrame = BaseCanvas.frameCount;
            this.offset++;
        }
    }

    public static void drawGradient(IGraphics g, int top, int bottom, int w, int h, int gradW, int gradH) {
        for (int y = 0; y < h; y++) {
            int r = (top >> 16 & 0xFF) + ((bottom >> 16 & 0xFF) - (top >> 16 & 0xFF)) * y / gradH;
            int gr = (top >> 8 & 0xFF) + ((bottom >> 8 & 0xFF) - (top >> 8 & 0xFF)) * y / gradH;
            int b = (top & 0xFF) + ((bottom & 0xFF) - (top & 0xFF)) * y / gradH;
            g.setColor(r, gr, b);
            g.fillRect(0, y, gradW, 1);
        }
    }
}
