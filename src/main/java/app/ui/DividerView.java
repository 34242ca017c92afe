/*
 * A five-pixel-high, non-focusable component that draws a light grey line across its full width at
 * its vertical middle; height >> 1 gives row 2.
 */
package app.ui;

import vn.me.core.BaseCanvas;
import vn.me.screen.Component;

// a horizontal rule inside a dialog
public final class DividerView extends Component {

    public DividerView() {
        this.height = 5;
        this.focusable = false;
    }

    public void paintContent() {
        BaseCanvas.graphics.setColor(0xC3C3C3);
        BaseCanvas.graphics.drawLine(0, this.height >> 1, this.width, this.height >> 1);
    }
}
