/*
 * Callbacks that a screen receives: lifecycle, per-frame update and painting, and key and pointer
 * input.
 */
package vn.me.input;

public interface GameEventListener {

    void onResize();

    void reset();

    void update();

    boolean onKey(int type, int code);

    boolean onRawKey(int key);

    void paintScreen();

    void onPress(int x, int y);

    void onDrag(int x, int y);

    void onRelease(int x, int y);
}
