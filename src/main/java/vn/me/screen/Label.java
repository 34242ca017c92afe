package vn.me.screen;

import vn.me.core.BaseCanvas;
import vn.me.screen.common.Assets;

/**
 * A component that shows its text wrapped to its own width; it never takes focus.
 */
public class Label extends Component {

    public String text;
    // background colour, 0 = none
    public int backgroundColor;
    // 0 left/top, 1 centre, 2 right/bottom
    public int horizontalAlign;
    public int verticalAlign;
    // a Graphics anchor; HCENTER or RIGHT overrides horizontalAlign
    public int align;
    /**
     * Wrapped lines, or null when they must be rebuilt at the next paint.
     */
    private String[] lines;
    /**
     * Width the lines were wrapped for; a later width change forces a new wrap.
     */
    private int wrapWidth;
    /**
     * 0 until show() is called, so a label that is never shown never slides away.
     */
    private long shownAt;

    public Label(String text) {
        this(text, Assets.defaultFont);
    }

    public Label(String text, Font font) {
        this.font = font;
        this.focusable = false;
        setText(text);
        // Measured after setText, so a null text is sized as "": one line tall, plus a 1-pixel
        // margin on each side.
        this.width = font.stringWidth(this.text) + 2;
        this.height = font.getHeight() + 2;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        // Drops the old wrap so paintContent rebuilds it for the new text.
        this.lines = null;
    }

    // the text is split into lines that fit the width
    public void refresh() {
        this.wrapWidth = this.width;
        int w = this.width - (this.padding << 1);
        // With no room left inside the padding, the text is drawn as one unwrapped line rather
        // than wrapped to a width of zero or less.
        this.lines = w > 0 ? this.font.wrap(this.text, w) : new String[]{this.text};
    }

    // the banner: slides down from above the top edge, and back up after 3 s
    public void show() {
        this.targetY = 0;
        this.shownAt = System.currentTimeMillis();
    }

    public void update() {
        super.update();
        // Checked on every update, so once 3000 ms have passed the target stays above the top
        // edge.
        if (this.shownAt != 0 && System.currentTimeMillis() - this.shownAt > 3000L) {
            this.targetY = -this.height;
            // The banner slot is released only after the slide up has finished, and only if this
            // label still holds it.
            if (this.y == this.targetY && Screen.banner == this) {
                Screen.banner = null;
            }
        }
    }

    public void paintBackground() {
        if (this.backgroundColor != 0) {
            BaseCanvas.graphics.setColor(this.backgroundColor);
            BaseCanvas.graphics.fillRect(0, 0, this.width, this.height);
        }
    }

    public void paintContent() {
        // Rebuilds the lines after a text change or a resize.
        if (this.lines == null || this.wrapWidth != this.width) {
            refresh();
        }
        String[] ls = this.lines;
        int lineHeight = this.font.getHeight();
        int h = this.horizontalAlign;
        // Graphics anchor bits: HCENTER is 1 and RIGHT is 8.
        if ((this.align & 1) != 0) {
            h = 1;
        } else if ((this.align & 8) != 0) {
            h = 2;
        }
        // With width 100 and padding 3, the x is 3 for left, 50 for centre and 97 for right.
        int tx = h == 0 ? this.padding : h == 1 ? this.width >> 1 : this.width - this.padding;
        int ty = this.padding;
        if (this.verticalAlign == 1) {
            // The shift binds after the subtraction, so height 40 with 2 lines of 12 gives (40 -
            // 24) >> 1 = 8. Padding is not used here.
            ty = this.height - ls.length * lineHeight >> 1;
        } else if (this.verticalAlign == 2) {
            ty = this.height - this.padding - ls.length * lineHeight;
        }
        // LEFT 4, HCENTER 1 or RIGHT 8, each with TOP 16, so ty is the top of each line.
        int anchor = (h == 0 ? 4 : h == 1 ? 1 : 8) | 16;
        for (int i = 0; i < ls.length; i++) {
            this.font.drawString(BaseCanvas.graphics, ls[i], tx, ty + i * lineHeight, anchor);
        }
    }
}
