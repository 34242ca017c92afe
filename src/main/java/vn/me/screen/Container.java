/*
 * Holds child components in an array and routes key, pointer, update and paint calls to them,
 * tracking keyboard focus and vertical scroll. Focus is recorded as the deepest focused widget
 * anywhere below, not just a direct child. getFocused walks up from that widget to find the direct
 * child, and removal clears the record in every ancestor when the focused widget leaves.
 * relayout(1) stacks the children and sets the content height that scrolling is clamped to.
 */
package vn.me.screen;

import game.platform.IGraphics;

import vn.me.core.BaseCanvas;

public class Container extends Component {

    // replaced, never changed in place, so a paint that runs meanwhile keeps a whole array
    public Component[] children = new Component[0];
    // the focused widget somewhere below this container (kept by Screen.focusWidget)
    public Component focusedChild;
    public boolean scrollable;
    public int scrollY;
    public boolean cyclic;
    public int spacing;
    /**
     * Full height of the laid-out content, insets included; scrollBy keeps scrollY between 0 and
     * contentHeight minus height.
     */
    private int contentHeight;

    public Container() {
    }

    public Container(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public int getChildCount() {
        return this.children.length;
    }

    public Component getChild(int index) {
        return this.children[index];
    }

    public void add(Component c) {
        // a child set to rest below the bottom (the empty list's label, placed by the screen's content bottom) rests at it
        if (this.height > 0 && c.targetY >= this.height) {
            // Example: in a 100-high container, a 20-high child with targetY 120 gets both y and
            // targetY set to 80.
            c.y = c.targetY = this.height - c.height;
        }
        Component[] old = this.children;
        Component[] cs = new Component[old.length + 1];
        System.arraycopy(old, 0, cs, 0, old.length);
        cs[old.length] = c;
        c.parent = this;
        this.children = cs;
    }

    /**
     * Returns false when c is null or is not a direct child. If the same component appears twice,
     * only its first entry is removed.
     */
    public boolean remove(Component c) {
        Component[] old = this.children;
        int index = indexOf(old, c);
        if (c == null || index < 0) {
            return false;
        }
        // Drops any focus record, in this container or any ancestor, that points at c or at a
        // widget inside it.
        forget(c);
        Component[] cs = new Component[old.length - 1];
        System.arraycopy(old, 0, cs, 0, index);
        // Example: removing index 1 from [a, b, c] copies a and then c into the new two-slot
        // array.
        System.arraycopy(old, index + 1, cs, index, cs.length - index);
        this.children = cs;
        c.parent = null;
        return true;
    }

    /**
     * scrollY goes back to 0, but contentHeight keeps its old value until the next relayout or
     * setContentSize.
     */
    public void removeAll() {
        Component[] old = this.children;
        for (int i = 0; i < old.length; i++) {
            forget(old[i]);
            old[i].parent = null;
        }
        this.children = new Component[0];
        this.scrollY = 0;
    }

    // this container and its ancestors no longer point at a focused widget inside the removed one
    private void forget(Component gone) {
        // The inner loop climbs from the recorded focus through its parents. Meeting gone means
        // the focus was gone itself or something inside it, so that level's record is cleared.
        // Ancestors whose focus lies elsewhere keep theirs.
        for (Container a = this; a != null; a = a.parent) {
            for (Component c = a.focusedChild; c != null; c = c.parent) {
                if (c == gone) {
                    a.focusedChild = null;
                    break;
                }
            }
        }
    }

    private static int indexOf(Component[] cs, Component c) {
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] == c) {
                return i;
            }
        }
        return -1;
    }

    // deepest: the focused widget itself, else the child that holds it; this when nothing inside is focused
    public Component getFocused(boolean deepest) {
        Component f = this.focusedChild;
        if (f == null) {
            return this;
        }
        // Example: focusedChild is a button inside row R, and R's parent is this, so the walk
        // stops at R. The walk also stops at a null parent, returning the top of the chain when
        // the focused widget is no longer attached below this container.
        if (!deepest) {
            while (f.parent != this && f.parent != null) {
                f = f.parent;
            }
        }
        return f;
    }

    public int getFocusedIndex() {
        // Also gives -1 when the direct child that was found is not in children.
        return this.focusedChild == null ? -1 : indexOf(this.children, getFocused(false));
    }

    /**
     * Prefers the recorded focus, then the first visible, focusable direct child, and only then
     * this container.
     */
    public Component getFocusTarget() {
        if (this.focusedChild != null) {
            return this.focusedChild;
        }
        Component[] cs = this.children;
        for (int i = 0; i < cs.length; i++) {
            if (cs[i].focusable && cs[i].visible) {
                return cs[i];
            }
        }
        return this;
    }

    /**
     * Handing focus to the target lets a nested container pass it further down. The Component
     * version runs only when nothing inside can take focus.
     */
    public void requestFocus() {
        Component target = getFocusTarget();
        if (target != this) {
            target.requestFocus();
        } else {
            super.requestFocus();
        }
    }

    public boolean isScrollable() {
        return this.scrollable;
    }

    public void setContentSize(int width, int height) {
        this.contentHeight = height;
    }

    // local coordinates of the content
    public void scrollTo(int x, int y, int width, int height) {
        // Example: with height 50 and scrollY 0, a target at y 60 that is 20 high sets scrollY to
        // 30, which lines its bottom up with the view's bottom. A target above the view sets
        // scrollY to its own y.
        if (y < this.scrollY) {
            this.scrollY = y;
        } else if (y + height > this.scrollY + this.height) {
            this.scrollY = y + height - this.height;
        }
        scrollBy(0);
    }

    void scrollBy(int dy) {
        // When the content is shorter than the container, max is negative and scrollY ends at 0.
        // For example, content 40 in a 50-high box gives max -10 and scrollY 0.
        int max = this.contentHeight - this.height;
        this.scrollY = Math.max(0, Math.min(max, this.scrollY + dy));
    }

    // 1: children stacked top-down at full inner width
    public void relayout(int mode) {
        if (mode == 1) {
            int inset = this.padding + this.border;
            int top = inset;
            Component[] cs = this.children;
            for (int i = 0; i < cs.length; i++) {
                // Each child keeps its own height and gets the full inner width. Example: width
                // 100, padding 2 and border 1 give an inset of 3, so children sit at x 3 with
                // width 94, and the first one starts at y 3.
                cs[i].setBounds(inset, top, this.width - (inset << 1), cs[i].height);
                cs[i].refresh();
                top += cs[i].height + this.spacing;
            }
            // Drops the spacing after the last child and adds the bottom inset. Example: two
            // 10-high children with spacing 2 and inset 3 end with top at 27, so the content is 27
            // - 2 + 3 = 28.
            this.contentHeight = top - (cs.length > 0 ? this.spacing : 0) + inset;
            scrollBy(0);
        }
    }

    public boolean keyEvent(int type, int code) {
        Component f = getFocused(false);
        // The focused direct child sees the key first. Only a key it does not consume can move
        // focus here.
        if (f != this && f.keyEvent(type, code)) {
            return true;
        }
        Component[] cs = this.children;
        if (type == 0 && (code == -1 || code == -2) && cs.length > 0) {
            int index = getFocusedIndex();
            // The loop takes at most one step per child, so a list with no focusable child cannot
            // loop forever. Example with 3 children: focus on index 2 and code -2 steps to 3,
            // which wraps to 0 when cyclic and otherwise returns false so the parent can act. With
            // nothing focused, index starts at -1, so -2 lands on child 0.
            for (int k = 0; k < cs.length; k++) {
                index += code == -1 ? -1 : 1;
                if (index < 0 || index >= cs.length) {
                    if (!this.cyclic) {
                        return false;
                    }
                    index = index < 0 ? cs.length - 1 : 0;
                }
                if (cs[index].focusable && cs[index].visible) {
                    cs[index].requestFocus();
                    return true;
                }
            }
        }
        return false;
    }

    public void pointerPressed(int px, int py) {
        Component[] cs = this.children;
        // Children are checked from last to first, so a later child painted on top gets the press.
        for (int i = cs.length - 1; i >= 0; i--) {
            // a press on a plain child (a label) counts as a press on this container
            if (cs[i].contains(px, py) && (cs[i].focusable || cs[i] instanceof Container)) {
                cs[i].pointerPressed(px, py);
                return;
            }
        }
        super.pointerPressed(px, py);
    }

    public void update() {
        // This component updates first, then every child in array order.
        super.update();
        Component[] cs = this.children;
        for (int i = 0; i < cs.length; i++) {
            cs[i].update();
        }
    }

    public void paintContent() {
        IGraphics g = BaseCanvas.graphics;
        int sy = this.scrollY;
        // Children paint in content coordinates, shifted up by scrollY. The shift is undone
        // afterwards so that later painting is not offset.
        g.translate(0, -sy);
        Component[] cs = this.children;
        for (int i = 0; i < cs.length; i++) {
            cs[i].paint();
        }
        g.translate(0, sy);
    }
}
