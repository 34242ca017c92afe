/*
 * Adapts the platform-neutral IGraphics drawing calls to a MIDP Graphics context by passing each
 * call straight to whatever context was last handed in. setGraphics must run before any drawing
 * call, because the field starts null. The same wrapper can then be reused across frames by giving
 * it each paint's context. Images passed in must be MidpImage instances, and the LCDUI image each
 * one wraps is what gets drawn.
 */
package game.platform.midp;

import game.platform.IGraphics;
import game.platform.IImage;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MidpGraphics implements IGraphics {

    /**
     * The current LCDUI context; it is replaced through setGraphics and is never closed or
     * disposed here.
     */
    private Graphics g;

    public void setGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * A null image draws nothing. Any other IImage must be a MidpImage, or the cast throws
     * ClassCastException.
     */
    public void drawImage(IImage img, int x, int y, int anchor) {
        if (img != null) {
            this.g.drawImage(((MidpImage) img).image, x, y, anchor);
        }
    }

    /**
     * Copies the w by h region at sx,sy of the source and applies the MIDP transform code before
     * anchoring it at x,y. A null image is skipped, as in drawImage.
     */
    public void drawRegion(IImage img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (img != null) {
            this.g.drawRegion(((MidpImage) img).image, sx, sy, w, h, transform, x, y, anchor);
        }
    }

    public void setColor(int rgb) {
        this.g.setColor(rgb);
    }

    public void setColor(int r, int gr, int b) {
        this.g.setColor(r, gr, b);
    }

    public void fillRect(int x, int y, int w, int h) {
        this.g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        this.g.drawRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        this.g.drawLine(x1, y1, x2, y2);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        this.g.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        this.g.drawRoundRect(x, y, w, h, arcW, arcH);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        this.g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public void setFont(Font font) {
        this.g.setFont(font);
    }

    public void drawString(String s, int x, int y, int anchor) {
        this.g.drawString(s, x, y, anchor);
    }

    /**
     * Translation adds up on the underlying context, so a caller that shifts for its children must
     * shift back by the same amount, as Container.paintContent does with -scrollY and then
     * +scrollY.
     */
    public void translate(int x, int y) {
        this.g.translate(x, y);
    }

    public int getTranslateX() {
        return this.g.getTranslateX();
    }

    public int getTranslateY() {
        return this.g.getTranslateY();
    }

    public void setClip(int x, int y, int w, int h) {
        this.g.setClip(x, y, w, h);
    }

    /**
     * Narrows the current clip to its intersection with the rectangle, whereas setClip replaces it
     * outright.
     */
    public void clipRect(int x, int y, int w, int h) {
        this.g.clipRect(x, y, w, h);
    }

    public int getClipX() {
        return this.g.getClipX();
    }

    public int getClipY() {
        return this.g.getClipY();
    }

    public int getClipWidth() {
        return this.g.getClipWidth();
    }

    public int getClipHeight() {
        return this.g.getClipHeight();
    }
}
