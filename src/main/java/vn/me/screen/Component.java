/*
 * Base widget of the UI tree. It holds a position relative to its parent, which update() eases
 * toward a target, and paints itself translated and clipped to its own box. When it has no
 * soft-key command of its own, it takes the one of its nearest ancestor. Touch runs press, drag,
 * release: a press focuses and arms it, a drag scrolls the nearest scrollable ancestor and disarms
 * it after a move of more than 2 pixels, and a release inside it fires its own middle command.
 */
package vn.me.screen;

import game.platform.IGraphics;

import vn.me.core.BaseCanvas;
import vn.me.screen.command.Command;

// x, y are relative to the parent; each frame update() eases them toward targetX, targetY (setBounds sets both)
public class Component {

    public int x;
    public int y;
    public int width;
    public int height;
    public int targetX;
    public int targetY;
    public int padding;
    /**
     * Number of one-pixel grey rings drawn inside the edge.
     */
    public int border;
    public int backgroundStyle;
    public Command leftCommand;
    public Command middleCommand;
    public Command rightCommand;
    public boolean focusable = true;
    /**
     * Armed by a press; a release fires the middle command only while this is still set.
     */
    public boolean pressed;
    public boolean visible = true;
    public boolean focused;
    public Container parent;
    public Font font;
    private int dragY;

    public void setBounds(int x, int y, int width, int height) {
        this.x = this.targetX = x;
        this.y = this.targetY = y;
        this.width = width;
        this.height = height;
    }

    // a widget without its own command uses the one of its nearest ancestor that has it
    public Command getLeftCommand() {
        return this.leftCommand != null || this.parent == null ? this.leftCommand : this.parent.getLeftCommand();
    }

    public Command getMiddleCommand() {
        return this.middleCommand != null || this.parent == null ? this.middleCommand : this.parent.getMiddleCommand();
    }

    public Command getRightCommand() {
        return this.rightCommand != null || this.parent == null ? this.rightCommand : this.parent.getRightCommand();
    }

    // screen coordinates
    public boolean contains(int px, int py) {
        // Adds each ancestor's position less its vertical scroll: a child at y 10 in a container
        // at y 50 scrolled by 30 lies at screen y 30. The box excludes its right and bottom edges.
        int ax = this.x;
        int ay = this.y;
        for (Container p = this.parent; p != null; p = p.parent) {
            ax += p.x;
            ay += p.y - p.scrollY;
        }
        return this.visible && px >= ax && py >= ay && px < ax + this.width && py < ay + this.height;
    }

    public boolean keyEvent(int type, int code) {
        return false;
    }

    public void pointerPressed(int px, int py) {
        if (this.focusable) {
            requestFocus();
        }
        this.pressed = true;
        this.dragY = py;
    }

    public void pointerDragged(int px, int py) {
        ((Screen) BaseCanvas.getCurrent()).draggedWidget = this;
        // Positive when the finger moves up: from y 100 to 90 the content scrolls by 10.
        int dy = this.dragY - py;
        this.dragY = py;
        if (dy > 2 || dy < -2) {
            this.pressed = false;
        }
        Component c = this;
        while (c != null && !c.isScrollable()) {
            c = c.parent;
        }
        if (c != null) {
            ((Container) c).scrollBy(dy);
        }
    }

    public void pointerReleased(int px, int py) {
        if (this.pressed && contains(px, py)) {
            this.pressed = false;
            // Only the widget's own middle command fires here, not one taken from an ancestor; an
            // open popup is closed before it runs.
            Command cmd = this.middleCommand;
            if (cmd != null) {
                if (this.parent instanceof PopupMenu) {
                    PopupMenu.close();
                }
                cmd.perform(new Object[]{cmd, this});
            }
        }
        this.pressed = false;
    }

    public void requestFocus() {
        ((Screen) BaseCanvas.getCurrent()).focusWidget(this);
    }

    public void setFocused(boolean focused) {
        // Marks or clears this widget and every ancestor, so containers know whether the focus
        // lies inside them.
        for (Component c = this; c != null; c = c.parent) {
            c.focused = focused;
        }
    }

    public void onFocusGained() {
    }

    public void onFocusLost() {
    }

    public boolean isScrollable() {
        return false;
    }

    public void refresh() {
    }

    public void update() {
        this.x = step(this.x, this.targetX);
        this.y = step(this.y, this.targetY);
    }

    private static int step(int from, int to) {
        int d = to - from;
        // Halves the distance each frame and snaps when it is under 2: from 0 to 10 the steps are
        // 5, 7, 8, 9, 10.
        return d / 2 != 0 ? from + d / 2 : to;
    }

    public void paint() {
        if (!this.visible) {
            return;
        }
        IGraphics g = BaseCanvas.graphics;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int px = this.x;
        int py = this.y;
        g.translate(px, py);
        // The clip is narrowed to the widget's box and the saved clip is restored afterwards, so
        // drawing cannot spill onto siblings. The border is painted last, so content cannot cover
        // it.
        g.clipRect(0, 0, this.width, this.height);
        paintBackground();
        paintContent();
        paintBorder();
        g.translate(-px, -py);
        g.setClip(cx, cy, cw, ch);
    }

    public void paintBackground() {
        if (this.backgroundStyle != 0) {
            BaseCanvas.graphics.setColor(0xFFFFFF);
            BaseCanvas.graphics.fillRect(0, 0, this.width, this.height);
        }
    }

    public void paintContent() {
    }

    public void paintBorder() {
        BaseCanvas.graphics.setColor(0xC3C3C3);
        for (int i = 0; i < this.border; i++) {
            // Ring i is inset by i on each side: width 20 with border 2 gives drawRect widths 19,
            // then 17.
            BaseCanvas.graphics.drawRect(i, i, this.width - 1 - (i << 1), this.height - 1 - (i << 1));
        }
    }
}
