/*
 * A one-line input that edits its text from key presses of type 0. Codes 8 and -8 delete the last
 * character, and any code from 32 up is appended, limited to '0'..'9' for input type 1. Every
 * change sends listener a Command with id -6 together with the field. A tap released inside the
 * field opens a TextEditor, which writes back through setText. Painting fills white, shows stars
 * for passwords, shifts overflowing text left and blinks a caret after it while focused.
 */
package vn.me.screen;

import vn.me.core.BaseCanvas;
import vn.me.screen.command.Command;
import vn.me.screen.common.Assets;
import vn.me.screen.event.CommandListener;

// a one-line text input: typed keys, or the phone's editor (TextEditor) on a tap
public class TextField extends Component {

    // told with command id -6 each time a key changes the text
    public CommandListener listener;
    // 0 any text, 1 digits only, 2 password (shown as '*')
    public int inputType;
    private String text = "";

    public TextField() {
        this.font = Assets.defaultFont;
    }

    public TextField(int x, int y, int width, int height) {
        this();
        setBounds(x, y, width, height);
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        // Null becomes an empty string, so length and concatenation never see null.
        this.text = text == null ? "" : text;
    }

    public boolean keyEvent(int type, int code) {
        // Other key types return false and leave the event unconsumed.
        if (type != 0) {
            return false;
        }
        // Delete on an empty text still returns true, consuming the key without notifying the
        // listener.
        if (code == 8 || code == -8) {
            if (this.text.length() > 0) {
                this.text = this.text.substring(0, this.text.length() - 1);
                changed();
            }
            return true;
        }
        // Codes below 32 other than the delete codes fall through and return false.
        if (code >= 32 && (this.inputType != 1 || (code >= '0' && code <= '9'))) {
            this.text = this.text + (char) code;
            changed();
            return true;
        }
        return false;
    }

    private void changed() {
        if (this.listener != null) {
            this.listener.onCommand(new Object[]{new Command(-6, "", this.listener), this});
        }
    }

    public void pointerReleased(int px, int py) {
        // The editor opens only when the press was recorded on this field and is released inside
        // it; pressed is cleared either way.
        if (this.pressed && contains(px, py)) {
            new TextEditor(this).show(false);
        }
        this.pressed = false;
    }

    public void paintBackground() {
        BaseCanvas.graphics.setColor(0xFFFFFF);
        BaseCanvas.graphics.fillRect(0, 0, this.width, this.height);
    }

    public void paintContent() {
        String shown = this.text;
        if (this.inputType == 2) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        int tx = 3;
        int room = this.width - 6;
        int w = this.font.stringWidth(shown);
        // Overflow example: width 60 gives room 54, so a text 70 wide moves tx from 3 to -13,
        // keeping its end visible.
        if (w > room) {
            tx -= w - room;
        }
        int ty = this.height - this.font.getHeight() >> 1;
        this.font.drawString(BaseCanvas.graphics, shown, tx, ty, 20);
        // frameCount >> 3 changes every 8 frames, so the caret shows for 8 frames and hides for 8.
        if (this.focused && (BaseCanvas.frameCount >> 3) % 2 == 0) {
            BaseCanvas.graphics.setColor(0);
            BaseCanvas.graphics.drawLine(tx + w, ty, tx + w, ty + this.font.getHeight());
        }
    }

    public void paintBorder() {
        BaseCanvas.graphics.setColor(this.focused ? 0x316AC5 : 0xC3C3C3);
        BaseCanvas.graphics.drawRect(0, 0, this.width - 1, this.height - 1);
    }
}
