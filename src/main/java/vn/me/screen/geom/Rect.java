/*
 * A position plus a Size built from the given width and height.
 */
package vn.me.screen.geom;

public final class Rect {

    public int x;
    public int y;
    public Size size;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.size = new Size(width, height);
    }
}
