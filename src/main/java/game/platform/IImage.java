/*
 * Platform-neutral image: size, pixel read-out, and a begin, get, end bracket for drawing onto it.
 */
package game.platform;

public interface IImage {

    int getWidth();

    int getHeight();

    void getRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h);

    void beginGraphics();

    IGraphics getGraphics();

    void endGraphics();
}
