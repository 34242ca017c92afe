/*
 * Wraps an LCDUI Image for the platform interface. A drawing wrapper exists only between
 * beginGraphics and endGraphics; outside that bracket getGraphics returns null.
 */
package game.platform.midp;

import game.platform.IGraphics;
import game.platform.IImage;

import javax.microedition.lcdui.Image;

public final class MidpImage implements IImage {

    public Image image;
    private MidpGraphics graphics;

    public MidpImage(Image image) {
        this.image = image;
    }

    public int getWidth() {
        return this.image.getWidth();
    }

    public int getHeight() {
        return this.image.getHeight();
    }

    public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h) {
        this.image.getRGB(argb, offset, scanlength, x, y, w, h);
    }

    public void beginGraphics() {
        this.graphics = new MidpGraphics();
        // LCDUI allows getGraphics only on mutable images and throws for immutable ones.
        this.graphics.setGraphics(this.image.getGraphics());
    }

    public IGraphics getGraphics() {
        return this.graphics;
    }

    public void endGraphics() {
        this.graphics = null;
    }
}
