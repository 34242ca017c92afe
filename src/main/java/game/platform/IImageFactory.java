/*
 * Creates images blank, decoded from a byte range, or from ARGB pixels.
 */
package game.platform;

public interface IImageFactory {

    IImage createImage(int width, int height);

    IImage createImage(byte[] data, int offset, int length);

    IImage createRGBImage(int[] argb, int width, int height, boolean alpha);
}
