/*
 * Opens the phone's own TextBox over a TextField, filled with its text, with NUMERIC constraints
 * for input type 1, PASSWORD for type 2 and ANY otherwise. show sets BaseCanvas.nativeFormShown
 * and makes the box current. commandAction copies the box text back only for the OK command, then
 * puts the canvas back and clears the flag. Each show builds a new box and OK command, and
 * commandAction compares against the latest ones.
 */
package vn.me.screen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import vn.me.core.BaseCanvas;
import vn.me.screen.common.ShopItemInfo;

// the phone's own text editor over a TextField: OK writes the text back, Back leaves it unchanged
public class TextEditor implements javax.microedition.lcdui.CommandListener {

    private TextField field;
    private TextBox box;
    private javax.microedition.lcdui.Command okCommand;

    public TextEditor(TextField field) {
        this.field = field;
    }

    public void show(boolean closeCurrent) {
        int constraints = javax.microedition.lcdui.TextField.ANY;
        if (this.field.inputType == 1) {
            constraints = javax.microedition.lcdui.TextField.NUMERIC;
        } else if (this.field.inputType == 2) {
            constraints = javax.microedition.lcdui.TextField.PASSWORD;
        }
        // The box holds at most 500 characters; the MIDP TextBox constructor throws
        // IllegalArgumentException for a longer initial text.
        this.box = new TextBox(null, this.field.getText(), 500, constraints);
        // The two labels come from ShopItemInfo.getText ids 1 and 2.
        this.okCommand = new javax.microedition.lcdui.Command(ShopItemInfo.getText(1), javax.microedition.lcdui.Command.OK, 1);
        this.box.addCommand(this.okCommand);
        this.box.addCommand(new javax.microedition.lcdui.Command(ShopItemInfo.getText(2), javax.microedition.lcdui.Command.BACK, 2));
        this.box.setCommandListener(this);
        BaseCanvas.nativeFormShown = true;
        Display.getDisplay(BaseCanvas.instance.midlet).setCurrent(this.box);
    }

    public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
        if (c == this.okCommand) {
            this.field.setText(this.box.getString());
        }
        Display.getDisplay(BaseCanvas.instance.midlet).setCurrent(BaseCanvas.instance);
        BaseCanvas.nativeFormShown = false;
    }
}
