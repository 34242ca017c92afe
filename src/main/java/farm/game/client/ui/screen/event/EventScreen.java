/*
 * A Screen with a container of text lines. Every reset resends the results request, and setResults
 * rebuilds the lines from the reply's numbers; the right key returns to the previous screen.
 */
package farm.game.client.ui.screen.event;

import app.errors.GameProtocol;
import app.event.Fonts;
import app.farm.ui.FarmSprite;

import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.Container;
import vn.me.screen.Label;
import vn.me.screen.Screen;
import vn.me.screen.command.Command;
import vn.me.screen.common.Layout;

// The event screen: asks for the event's results (108 11/3) and shows them.
public final class EventScreen extends Screen {
    public static final String SCREEN_NAME = "EVENT_SCREEN";
    /**
     * Emptied and refilled by each setResults call.
     */
    private Container lines;

    public EventScreen() {
        super(true);
        this.screenId = SCREEN_NAME;
        this.title = FarmSprite.getText(514);
        this.rightCommand = new Command(10, FarmSprite.getText(11), this);
        this.lines = new Container(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.headerHeight - Layout.softKeyHeight);
        this.addWidget(this.lines);
    }

    // shown: the results are asked for only now, as group 11 answers reach the current screen only
    public void reset() {
        super.reset();
        this.reload();
    }

    public final void reload() {
        // A write failure is swallowed and the packet is still sent and released.
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(11);
            packet.output().writeByte(3);
        } catch (Exception e) {
        }
        GameProtocol.connection.send(packet);
        packet.release();
    }

    /**
     * Builds three lines, e.g. first 4, second 7, firstValues {1, 2, 3} gives "4 - 7", then "1, 2,
     * 3", then the second list.
     */
    public final void setResults(int first, int second, int[] firstValues, int[] secondValues) {
        this.lines.removeAll();
        this.addLine(first + " - " + second);
        this.addLine(join(firstValues));
        this.addLine(join(secondValues));
        // Each label was sized at 0,0, so its position comes only from this relayout.
        this.lines.relayout(1);
    }

    private void addLine(String text) {
        Label line = new Label(text, Fonts.font);
        // Each row is one font line plus padding high and spans the screen.
        line.setBounds(0, 0, BaseCanvas.width, Fonts.font.getHeight() + Layout.padding);
        this.lines.add(line);
    }

    private static String join(int[] values) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            // A separator before each value but the first; an empty array yields an empty line.
            if (i > 0) {
                text.append(", ");
            }
            text.append(values[i]);
        }
        return text.toString();
    }

    public final void onCommand(Object arg) {
        if (((Command) ((Object[]) arg)[0]).id == 10) {
            Screen.returnToScreen(null);
            return;
        }
        super.onCommand(arg);
    }
}
