/*
 * A mutable pair of a width and a height.
 */
package vn.me.screen.geom;

public final class Size {

    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
