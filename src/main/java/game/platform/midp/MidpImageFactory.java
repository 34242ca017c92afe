/*
 * Creates platform images through the MIDP Image factory methods and wraps each one in a
 * MidpImage, so the rest of the game only handles IImage.
 */
package game.platform.midp;

import game.platform.IImage;
import game.platform.IImageFactory;

import javax.microedition.lcdui.Image;

public final class MidpImageFactory implements IImageFactory {

    /**
     * The result is a mutable blank image of the given size that can be drawn into; MIDP starts it
     * all white.
     */
    public IImage createImage(int width, int height) {
        return new MidpImage(Image.createImage(width, height));
    }

    // a PNG that does not decode gives null
    public IImage createImage(byte[] data, int offset, int length) {
        try {
            return new MidpImage(Image.createImage(data, offset, length));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When alpha is false, the top byte of every argb entry is ignored and the pixels come out
     * opaque.
     */
    public IImage createRGBImage(int[] argb, int width, int height, boolean alpha) {
        return new MidpImage(Image.createRGBImage(argb, width, height, alpha));
    }
}
