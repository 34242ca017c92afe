/*
 * Base for modal boxes shown over the current Screen. show pushes the box onto the screen's
 * overlay stack, optionally closing the top box first, and close pops it again. The static helpers
 * build MessageBox and InputScreen boxes for confirms, choices, messages, input and waiting. The
 * latest waiting box is remembered so that closeWaiting can remove it later, even when other boxes
 * sit above it. Every helper casts the current canvas to Screen.
 */
package vn.me.screen;

import vn.me.core.BaseCanvas;
import vn.me.screen.command.Command;

public class Dialog extends Container {

    private static Dialog waitingBox;
    // stays open when the screen changes
    public boolean persistent;
    // not closed by the show(true) of another dialog
    public boolean keepOpen;
    // a side panel that slides in and out; the dialogs opened over it do not close it either
    public boolean animated;
    public Component previousFocus;

    public Dialog() {
    }

    public Dialog(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * Showing the box that is already on top does nothing. The top box is closed only when asked
     * and only when it is neither keepOpen nor animated; otherwise the new box stacks above it.
     */
    public void show(boolean closeCurrent) {
        Screen screen = (Screen) BaseCanvas.getCurrent();
        Dialog current = Screen.currentOverlay;
        if (current == this) {
            return;
        }
        if (closeCurrent && current != null && !current.keepOpen && !current.animated) {
            screen.closeOverlay();
        }
        screen.pushOverlay(this);
    }

    public void close() {
        ((Screen) BaseCanvas.getCurrent()).popOverlay(this);
    }

    // modal: the keys stop here
    public boolean keyEvent(int type, int code) {
        // Children still get the key so that focus can move, but their answer is ignored.
        super.keyEvent(type, code);
        return true;
    }

    public void paintBackground() {
        BaseCanvas.graphics.setColor(0xFFFFFF);
        BaseCanvas.graphics.fillRect(0, 0, this.width, this.height);
    }

    public void paintBorder() {
        BaseCanvas.graphics.setColor(0x316AC5);
        // MIDP drawRect covers width+1 by height+1 pixels, so subtracting 1 keeps the outline
        // inside the box.
        BaseCanvas.graphics.drawRect(0, 0, this.width - 1, this.height - 1);
    }

    public static void showConfirm(String text, Command ok, Command cancel) {
        // ok becomes the middle command and cancel the right one; there is no left command.
        new MessageBox(text, null, ok, cancel, 0).show(true);
    }

    public static void showChoice(String text, Command left, Command center, Command right, boolean closeCurrent) {
        new MessageBox(text, left, center, right, 0).show(closeCurrent);
    }

    public static InputScreen showInput(String prompt, Command ok, Command cancel, int inputType) {
        // A missing cancel becomes Command.cancel, so the single-field form always has a right
        // command.
        InputScreen input = new InputScreen(prompt, ok, cancel == null ? Command.cancel : cancel, inputType);
        input.show(true);
        return input;
    }

    public static InputScreen showInput(String title, String[] labels, int[] inputTypes, Command ok, Command back) {
        InputScreen input = new InputScreen(title, labels, inputTypes, ok, back);
        input.keepOpen = true;
        input.show(true);
        return input;
    }

    public static void showMessage(String text) {
        showMessage(text, false);
    }

    public static void showMessage(String text, boolean closeCurrent) {
        // Without closeCurrent, the message stacks over whatever box is open.
        new MessageBox(text, null, Command.ok, null, 0).show(closeCurrent);
    }

    public static void showWaiting() {
        showWaiting("Xin ch\u1edd...");
    }

    public static void showWaiting(String text) {
        // Type 2 draws the turning badge and offers only the right cancel command. The field is
        // overwritten, so a waiting box that is still open from an earlier call can no longer be
        // reached by closeWaiting.
        waitingBox = new MessageBox(text, null, null, Command.cancel, 2);
        waitingBox.show(true);
    }

    // closes the waiting box, wherever it is in the dialog stack
    public static void closeWaiting() {
        // The field is cleared first, so a second call does nothing.
        Dialog box = waitingBox;
        waitingBox = null;
        if (box != null) {
            ((Screen) BaseCanvas.getCurrent()).popOverlay(box);
        }
    }

    public static void dismiss() {
        ((Screen) BaseCanvas.getCurrent()).closeOverlay();
    }

    public static void closeAll() {
        ((Screen) BaseCanvas.getCurrent()).clearOverlays();
    }
}
