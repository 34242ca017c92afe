/*
 * Base class for game screens: each screen owns an optional root container and three bottom
 * soft-key buttons, while the overlay dialogs, banner, animations, header image and back stack are
 * static and shared by all screens. Key and pointer input goes first to an open popup menu, then
 * to the top overlay, then to the root panel, and falls back to the screen's own commands.
 * switchTo makes a screen current through BaseCanvas.setCurrent and can push the previous screen
 * on the stack that returnToScreen pops. paintScreen draws each frame in layers: background, root
 * panel, overlays, popup, title, banner, soft keys, animations.
 */
package vn.me.screen;

import game.platform.DriverManager;
import game.platform.IGraphics;
import game.platform.IImage;

import java.util.Stack;
import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.input.GameEventListener;
import vn.me.screen.common.Animation;
import vn.me.screen.common.Assets;
import vn.me.screen.common.FontRenderer;
import vn.me.screen.common.Layout;
import vn.me.screen.common.ShopItemInfo;
import vn.me.screen.event.CommandListener;
import vn.me.screen.command.Command;

public class Screen implements GameEventListener, CommandListener {

    /**
     * switchTo compares this id with the stack top, so the same screen is not pushed twice in a
     * row.
     */
    public String screenId;
    /**
     * Fallback commands, used only when the focused panel and its focused component supply none.
     */
    public Command leftCommand;
    public Command middleCommand;
    public Command rightCommand;
    /**
     * Hit areas for the three soft keys; they stay null unless the screen is built with soft keys,
     * so every pointer method checks for null.
     */
    private Component leftButton;
    private Component middleButton;
    private Component rightButton;
    public static IImage headerImage;

    /**
     * Stays null for screens built without soft keys; showMenu, hideMenu, pushOverlay and addInput
     * use it without a check.
     */
    public Container rootPanel;
    public boolean dirty = false;
    public Font font;
    /**
     * While this is set, drags go straight to it, and the next release is sent to it and clears
     * it.
     */
    public Component draggedWidget;
    public static Dialog currentOverlay;
    /**
     * Created on the first pushOverlay call. The order is the stacking order: the first element is
     * painted first and the last one is the current overlay.
     */
    private static Vector overlays;
    /**
     * Set by showMessage. It is updated and painted every frame, and it takes the key whose code
     * equals its command's Integer data.
     */
    public static Label banner;
    /**
     * Entries are advanced each frame in update and dropped once they stop being active.
     */
    public static Vector animations = new Vector();
    private static IImage backgroundImage;
    private boolean hasSoftKeys = false;

    public String title;
    public boolean useFixedView;
    public int fixedY;


    public Screen() {
        this(false);
    }

    /**
     * With soft keys, the root panel covers the whole canvas and the keys split the bottom strip
     * into thirds: for width 240 and softKeyHeight 30 they sit at x 0, 80 and 160 (480/3), y
     * height-30, each 80 wide.
     */
    public Screen(boolean withSoftKeys) {
        if (withSoftKeys) {
            rootPanel = new Container(0, 0, BaseCanvas.width, BaseCanvas.height);
            hasSoftKeys = true;
            ensureHeaderImage();

            this.leftButton = new Component();
            this.leftButton.setBounds(0, BaseCanvas.height - Layout.softKeyHeight, BaseCanvas.width / 3, Layout.softKeyHeight);
            this.middleButton = new Component();
            this.middleButton.setBounds(BaseCanvas.width / 3, BaseCanvas.height - Layout.softKeyHeight, BaseCanvas.width / 3,
                    Layout.softKeyHeight);
            this.rightButton = new Component();
            this.rightButton.setBounds((BaseCanvas.width << 1) / 3, BaseCanvas.height - Layout.softKeyHeight, BaseCanvas.width / 3,
                    Layout.softKeyHeight);

            // touching a soft key comes back through onCommand with ids 0, 1 and 2
            this.leftButton.middleCommand = new Command(0, "", this);
            this.middleButton.middleCommand = new Command(1, "", this);
            this.rightButton.middleCommand = new Command(2, "", this);

            this.leftButton.focusable = false;
            this.middleButton.focusable = false;
            this.rightButton.focusable = false;
        }
        font = Assets.defaultFont;
    }

    /**
     * Copies the new canvas size onto the root panel and soft keys; the left key keeps x 0. The
     * header image is rebuilt even when there is no root panel.
     */
    public void onResize() {
        if (rootPanel != null) {
            rootPanel.width = BaseCanvas.width;
            rootPanel.height = BaseCanvas.height;
            if (hasSoftKeys) {
                int buttonWidth = BaseCanvas.thirdWidth;
                this.rightButton.width = buttonWidth;
                this.middleButton.width = buttonWidth;
                this.leftButton.width = buttonWidth;
            }
            if (hasSoftKeys) {
                int buttonHeight = Layout.softKeyHeight;
                this.rightButton.height = buttonHeight;
                this.middleButton.height = buttonHeight;
                this.leftButton.height = buttonHeight;
            }
            if (hasSoftKeys) {
                this.middleButton.x = BaseCanvas.thirdWidth;
                this.rightButton.x = BaseCanvas.twoThirdsWidth;
            }
            if (hasSoftKeys) {
                int buttonY = BaseCanvas.height - Layout.softKeyHeight;
                this.rightButton.y = buttonY;
                this.middleButton.y = buttonY;
                this.leftButton.y = buttonY;
            }
        }
        // Clearing it makes ensureHeaderImage redraw the header at the new width.
        headerImage = null;
        ensureHeaderImage();
    }


    /**
     * Switches without pushing onto the back stack. Any exception is caught and dropped, so the
     * caller gets no sign that the switch failed.
     */
    public final void changeScreen(int direction) {
        try {
            switchTo(direction, false);
            return;
        } catch (Exception e) {
        }
        return;
    }

    /**
     * Only when this is not already current does it slide and optionally push the outgoing screen:
     * -1 starts the root panel one width to the left, 1 one width to the right, and any other
     * value does not move it. The rest runs even when this screen is current.
     */
    public final void switchTo(int direction, boolean push) {
        if (BaseCanvas.getCurrent() != this) {
            switch (direction) {
                case -1:
                    slideInFromLeft();
                    break;
                case 1:
                    slideInFromRight();
                    break;
                default:
                    break;
            }
            // Pushes if the stack is empty, or if its top differs from the current screen either
            // as an object or by screenId.
            if (push && (screenStack.empty() || screenStack.peek() != BaseCanvas.getCurrent() || !((Screen) screenStack.peek()).screenId.equals(((Screen) BaseCanvas.getCurrent()).screenId))) {
                // The outgoing screen's popup menu is closed before that screen is stored.
                if (((Screen) BaseCanvas.getCurrent()).popupMenu != null) {
                    ((Screen) BaseCanvas.getCurrent()).hideMenu();
                }
                screenStack.push(BaseCanvas.getCurrent());
            }
        }

        FontRenderer.reset();
        BaseCanvas.setCurrent(this);
        // overlays that are not persistent are closed on a screen switch
        if (overlays != null && (!overlays.isEmpty())) {
            // Walks from the last overlay to the first, so removals never shift an index not yet
            // visited: with three overlays where only the middle one is persistent, index 2 and
            // then index 0 are removed.
            int size = overlays.size();
            while (true) {
                int index = size - 1;
                if (index >= 0) {
                    if (!((Dialog) overlays.elementAt(index)).persistent) {
                        popOverlay((Dialog) overlays.elementAt(index));
                    }
                    size = index;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * A null argument pops the most recent screen and switches back to it from the left, doing
     * nothing if the stack is empty. A given screen is switched to directly and the stack is left
     * as it is.
     */
    public static void returnToScreen(Screen screen) {
        if (screen == null) {
            if (!screenStack.empty()) {
                ((Screen) screenStack.pop()).changeScreen(-1);
                return;
            }
        } else {
            screen.changeScreen(-1);
        }
    }

    /**
     * Holds the screens that switchTo left with push set to true.
     */
    private static Stack screenStack = new Stack();

    /**
     * Builds the shared header strip once: a vertical gradient from headerColorTop to
     * headerColorBottom, then a black line on row 0 and a headerLineColor line on row 1.
     * FontRenderer.enabled is turned off only while the gradient is drawn.
     */
    private static void ensureHeaderImage() {
        if (headerImage == null) {
            headerImage = DriverManager.imageFactory.createImage(BaseCanvas.width, Layout.headerHeight);
            headerImage.beginGraphics();
            IGraphics graphics = headerImage.getGraphics();
            FontRenderer.enabled = false;
            FontRenderer.drawGradient(graphics, Layout.headerColorTop, Layout.headerColorBottom, BaseCanvas.width, Layout.headerHeight, BaseCanvas.width, Layout.headerHeight + 10);
            FontRenderer.enabled = true;
            graphics.setColor(0);
            graphics.drawLine(0, 0, BaseCanvas.width, 0);
            graphics.setColor(Layout.headerLineColor);
            graphics.drawLine(0, 1, BaseCanvas.width, 1);
            headerImage.endGraphics();
        }
    }

    public void paintScreen() {
        try {
            IGraphics graphics = BaseCanvas.graphics;
            // Translating by the negative of the current offset returns the origin to the canvas
            // corner, whatever state the last frame left behind.
            graphics.translate(-graphics.getTranslateX(), -BaseCanvas.graphics.getTranslateY());
            BaseCanvas.graphics.setClip(0, 0, BaseCanvas.width, BaseCanvas.height);
            paintBackground();
            paintWidgets();
            if (this.title != null) {
                Layout.paintTitle(this.title);
            }
            if (banner != null) {
                banner.paint();
            }
            if (hasSoftKeys) {
                Layout.paintSoftKeys(this);
            }
            // Active animations are clipped to the area above the soft keys, and the full-screen
            // clip is restored after the last one. Any exception while painting ends the frame
            // silently.
            int next = 0;
            while (true) {
                int index = next;
                if (index >= animations.size()) {
                    BaseCanvas.graphics.setClip(0, 0, BaseCanvas.width, BaseCanvas.height);
                    return;
                }
                Animation anim = (Animation) animations.elementAt(index);
                if (anim != null && anim.active) {
                    BaseCanvas.graphics.setClip(0, 0, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight);
                    anim.paint();
                }
                next = index + 1;
            }
        } catch (Exception e) {
        }
        return;
    }

    /**
     * Overlays are painted in insertion order, so the most recent one is on top, and the popup
     * menu comes last. The index is checked against the live size in case the vector shrinks
     * during painting.
     */
    public void paintWidgets() {
        if (rootPanel != null) {
            rootPanel.paint();
        }
        if (overlays != null && (!overlays.isEmpty())) {
            int size = overlays.size();
            for (int index = 0; index < size; index++) {
                if (index < overlays.size()) {
                    ((Dialog)overlays.elementAt(index)).paint();
                }
            }
        }
        if (popupMenu != null) {
            popupMenu.paint();
        }
    }

    private void slideInFromLeft() {
        if (this.rootPanel != null) {
            this.rootPanel.x = -BaseCanvas.width;
        }
    }

    private void slideInFromRight() {
        // Places the root panel one canvas width to the right as the start of a slide.
        this.rootPanel.x = BaseCanvas.width;
    }

    /**
     * Only the current overlay is updated, not the ones beneath it.
     */
    public void update() {
        if (this.rootPanel != null) {
            this.rootPanel.update();
        }
        if (currentOverlay != null) {
            currentOverlay.update();
        }
        if (banner != null) {
            banner.update();
        }
        int index = 0;
        // The index only moves past kept animations, because removing one shifts the next into the
        // same slot.
        while (index < animations.size()) {
            Animation anim = (Animation) animations.elementAt(index);
            if (anim != null && anim.active) {
                anim.update(System.currentTimeMillis());
            }
            if (anim.active) {
                index++;
            } else {
                animations.removeElement(anim);
            }
        }
    }

    /**
     * The banner key is consumed for any event type but fires only on type 1. Code -5 fires the
     * middle command on type 1 when no popup is open. -6 and -7 are always consumed but fire the
     * left or right command only on type 0. Anything else, including -5 while a popup is open,
     * goes to the focused panel.
     */
    public boolean onKey(int type, int code) {
        if (banner != null && banner.middleCommand != null && code == ((Integer) banner.middleCommand.data).intValue()) {
            if (type == 1) {
                banner.middleCommand.perform(new Command[]{banner.middleCommand});
            }
            return true;
        } else if (type == 1 && code == -5 && this.popupMenu == null) {
            fireMiddleCommand(getFocusedPanel());
            return true;
        } else if (code == -6) {
            if (type == 0) {
                fireLeftCommand(getFocusedPanel());
            }
            return true;
        } else if (code == -7) {
            if (type == 0) {
                fireRightCommand(getFocusedPanel());
            }
            return true;
        } else {
            Component focused = getFocusedPanel();
            if (focused != null) {
                return focused.keyEvent(type, code);
            }
            return false;
        }
    }

    /**
     * Fills with backgroundColor, then draws backgroundImage, if one is set, anchored at (width,
     * height - softKeyHeight).
     */
    public void paintBackground() {
        BaseCanvas.graphics.setColor(Layout.backgroundColor);
        BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.width, BaseCanvas.height);
        if (backgroundImage != null) {
            BaseCanvas.graphics.drawImage(backgroundImage, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight, 40);
        }
    }

    /**
     * A press on a soft key only marks it pressed; its command fires in onRelease. Other presses
     * go to the focused panel, and a press outside an open popup menu closes it.
     */
    public void onPress(int x, int y) {
        if (leftButton != null && leftButton.contains(x, y)) {
            leftButton.pressed = true;
            return;
        }
        if (middleButton != null && middleButton.contains(x, y)) {
            middleButton.pressed = true;
            return;
        }
        if (rightButton != null && rightButton.contains(x, y)) {
            rightButton.pressed = true;
            return;
        }
        Container focused = getFocusedPanel();
        if (focused != null) {
            focused.pointerPressed(x, y);
            if (popupMenu != null && (!popupMenu.contains(x, y))) {
                PopupMenu.close();
            }
        }
    }

    /**
     * Without a dragged widget, the drag goes to the deepest focused widget of the overlay, then
     * the popup, then the root panel. This checks the overlay before the popup, the reverse of
     * getFocusedPanel.
     */
    public void onDrag(int x, int y) {
        if (this.draggedWidget == null) {
            Component widget = null;
            if (currentOverlay != null) {
                widget = currentOverlay.getFocused(true);
            } else if (this.popupMenu != null) {
                widget = this.popupMenu.getFocused(true);
            } else if (this.rootPanel != null) {
                widget = this.rootPanel.getFocused(true);
            }
            if (widget != null) {
                widget.pointerDragged(x, y);
            }
            return;
        }
        this.draggedWidget.pointerDragged(x, y);
    }

    /**
     * A soft key fires only if it was pressed and the release is still inside it. A release
     * elsewhere leaves its pressed flag set.
     */
    public void onRelease(int x, int y) {
        if (leftButton != null && leftButton.pressed && leftButton.contains(x, y)) {
            leftButton.pressed = false;
            fireLeftCommand(getFocusedPanel());
        } else if (middleButton != null && middleButton.pressed && middleButton.contains(x, y)) {
            middleButton.pressed = false;
            fireMiddleCommand(getFocusedPanel());
        } else if (rightButton != null && rightButton.pressed && rightButton.contains(x, y)) {
            rightButton.pressed = false;
            fireRightCommand(getFocusedPanel());
        } else if (this.draggedWidget != null) {
            this.draggedWidget.pointerReleased(x, y);
            this.draggedWidget = null;
        } else {
            Container focused = getFocusedPanel();
            if (focused != null) {
                focused.getFocused(true).pointerReleased(x, y);
            }
        }
    }

    /**
     * Lookup order: the focused component's left command, then the panel's own command when
     * nothing inside it is focused, then the screen's command. The screen's command is used only
     * when no overlay or popup is open. A focused component without a command falls straight to
     * the screen level.
     */
    private void fireLeftCommand(Container panel) {
        if (panel != null) {
            Component component = panel.getFocused(true);
            if (component != null) {
                component.pressed = false;
                Command cmd = component.getLeftCommand();
                if (cmd != null) {
                    cmd.perform(new Object[]{cmd, component});
                    return;
                }
            } else if (panel.leftCommand != null) {
                panel.leftCommand.perform(new Object[]{panel.leftCommand, panel});
                return;
            }
        }
        if (currentOverlay == null && this.popupMenu == null && this.leftCommand != null) {
            this.leftCommand.perform(new Object[]{this.leftCommand, this.leftButton});
        }
    }

    /**
     * Same order as fireLeftCommand, but any open popup menu is hidden before a component's or
     * panel's command runs. The screen-level fallback is blocked only by an open overlay.
     */
    private void fireMiddleCommand(Container panel) {
        if (panel != null) {
            Component component = panel.getFocused(true);
            if (component != null) {
                component.pressed = false;
                Command cmd = component.getMiddleCommand();
                if (cmd != null) {
                    if (popupMenu != null) {
                        System.out.println(toString() + "Hide menu khi focus");
                        hideMenu();
                    }
                    cmd.perform(new Object[]{cmd, component});
                    return;
                }
            } else if (panel.middleCommand != null) {
                if (this.popupMenu != null) {
                    hideMenu();
                }
                panel.middleCommand.perform(new Object[]{panel.middleCommand, panel});
                return;
            }
        }
        if (currentOverlay == null && this.middleCommand != null) {
            this.middleCommand.perform(new Object[]{this.middleCommand, this.middleButton});
        }
    }

    /**
     * Same lookup as fireLeftCommand; the screen-level fallback is blocked only by an open
     * overlay.
     */
    private void fireRightCommand(Container panel) {
        if (panel != null) {
            Component component = panel.getFocused(true);
            if (component != null) {
                component.pressed = false;
                Command cmd = component.getRightCommand();
                if (cmd != null) {
                    cmd.perform(new Object[]{cmd, component});
                    return;
                }
            } else if (panel.rightCommand != null) {
                panel.rightCommand.perform(new Object[]{panel.rightCommand, panel});
                return;
            }
        }
        if (currentOverlay == null && this.rightCommand != null) {
            this.rightCommand.perform(new Object[]{this.rightCommand, this.rightButton});
        }
    }

    /**
     * Non-null while a menu is shown; getFocusedPanel then sends input to it ahead of everything
     * else.
     */
    public PopupMenu popupMenu;

    /**
     * An empty vector is ignored. The first call creates the menu, remembers the root's focused
     * widget, adds the menu to the root panel and focuses it; later calls replace the items and
     * set changed.
     */
    public final void showMenu(Vector commands, int position) {
        if (!commands.isEmpty()) {
            if (this.popupMenu == null) {
                this.popupMenu = new PopupMenu();
                this.popupMenu.previousFocus = this.rootPanel.getFocused(true);
                this.popupMenu.setItems(commands, position);
                this.rootPanel.add(this.popupMenu);
                this.popupMenu.requestFocus();
                return;
            }
            this.popupMenu.setItems(commands, position);
            this.popupMenu.changed = true;
        }
    }

    /**
     * Focus goes back to the remembered widget only if it is still visible and no overlay is open.
     */
    public final void hideMenu() {
        this.rootPanel.remove(this.popupMenu);
        if (this.popupMenu != null && this.popupMenu.previousFocus != null && this.popupMenu.previousFocus.visible && currentOverlay == null) {
            this.popupMenu.previousFocus.requestFocus();
        }
        this.popupMenu = null;
    }

    /**
     * Moves focus inside the current overlay, or the root panel if there is none, and never
     * unfocuses the container itself. Every ancestor container records the widget as its
     * focusedChild, and each scrollable ancestor scrolls to the child on the path: for widget W in
     * container A in scrollable B, B scrolls to A's rectangle. onFocusLost runs before the
     * scrolling and onFocusGained after it.
     */
    public final void focusWidget(Component widget) {
        Container parent = currentOverlay == null ? this.rootPanel : currentOverlay;
        if (parent != null) {
            Component parentFocused = parent.getFocused(true);
            if (parentFocused != parent) {
                parentFocused.setFocused(false);
            }
            widget.setFocused(true);
            // every enclosing container remembers the newly focused widget
            for (Component ancestor = widget.parent; ancestor != null; ancestor = ancestor.parent) {
                if (ancestor instanceof Container) {
                    ((Container) ancestor).focusedChild = widget;
                }
            }
            if (parentFocused != null) {
                parentFocused.onFocusLost();
            }
            // each scrollable ancestor scrolls its child on the way into view
            Component child = widget;
            for (Component ancestor = widget.parent; ancestor != null; ancestor = ancestor.parent) {
                if (ancestor.isScrollable()) {
                    if (ancestor instanceof Container) {
                        ((Container) ancestor).scrollTo(child.x, child.y, child.width, child.height);
                    }
                }
                child = ancestor;
            }
            widget.onFocusGained();
        }
    }

    /**
     * Unfocuses the root's focused widget and keeps it as previousFocus before the overlay becomes
     * current. The overlay's focus goes to its remembered child, else its first child, else the
     * overlay itself.
     */
    public final void pushOverlay(Dialog overlay) {
        if (overlays == null) {
            overlays = new Vector();
        }
        overlay.previousFocus = this.rootPanel.getFocused(true);
        if (overlay.previousFocus != this.rootPanel) {
            overlay.previousFocus.setFocused(false);
        }
        overlays.addElement(overlay);
        currentOverlay = overlay;
        if (overlay.focusedChild != null) {
            overlay.focusedChild.requestFocus();
        } else if (overlay.children.length > 0) {
            overlay.children[0].requestFocus();
        } else {
            overlay.requestFocus();
        }
    }

    public final void closeOverlay() {
        popOverlay(currentOverlay);
    }

    /**
     * Any overlay in the list can be removed, not just the top one. Afterwards the last remaining
     * overlay becomes current and takes focus, or the root panel's focus target does when none are
     * left.
     */
    public final void popOverlay(Dialog overlay) {
        if (overlay != null && overlays != null && (!overlays.isEmpty())) {
            overlays.removeElement(overlay);
            if (overlays.isEmpty()) {
                currentOverlay = null;
                if (this.rootPanel != null) {
                    this.rootPanel.getFocusTarget().requestFocus();
                }
            } else {
                currentOverlay = (Dialog) overlays.lastElement();
                currentOverlay.getFocusTarget().requestFocus();
            }
        }
    }

    /**
     * Drops every overlay at once, but only when a root panel exists to take focus back.
     */
    public final void clearOverlays() {
        if (this.rootPanel != null && overlays != null && (!overlays.isEmpty())) {
            overlays.removeAllElements();
            currentOverlay = null;
            this.rootPanel.getFocusTarget().requestFocus();
        }
    }

    /**
     * Raw keys reach only a focused TextField. With an overlay open, only the overlay's focused
     * field is tried. Otherwise the root's focused field is tried first, then inputField for
     * positive keys when no popup is open. Returns false when nothing took the key.
     */
    public boolean onRawKey(int key) {
        Component focused;
        if (currentOverlay != null) {
            focused = currentOverlay.getFocused(true);
            if (focused instanceof TextField) {
                return focused.keyEvent(0, key);
            }

        } else if (this.rootPanel != null) {
            focused = this.rootPanel.getFocused(true);
            if (focused instanceof TextField) {
                return focused.keyEvent(0, key);
            } else if (inputField != null && currentOverlay == null && popupMenu == null && key > 0) {
                return inputField.keyEvent(0, key);
            }
        }
        return false;
    }

    /**
     * Clears the current overlay's focused flag before asking it to take focus again.
     */
    public void reset() {
        if (currentOverlay != null) {
            currentOverlay.focused = false;
            currentOverlay.requestFocus();
        }
    }

    public final void addWidget(Component widget) {
        if (rootPanel != null) {
            rootPanel.add(widget);
        }
    }

    public final void removeWidget(Component widget) {
        if (rootPanel != null) {
            rootPanel.remove(widget);
        }
    }

    /**
     * Created by createInputBox; the input cases of onCommand use it without a null check.
     */
    public TextField inputField;

    /**
     * Replaces any earlier banner with a full-width label of messageHeight at the top of the
     * screen; messageFontMode 0 uses Label's own default font.
     */
    public static void showMessage(String message) {
        if (Layout.messageFontMode == 0) {
            Screen.banner = new Label(message);
        } else {
            Screen.banner = new Label(message, Assets.defaultFont);
        }
        Screen.banner.backgroundColor = Layout.messageBackground;
        Screen.banner.horizontalAlign = 1;
        Screen.banner.verticalAlign = 1;
        Screen.banner.setBounds(0, 0, BaseCanvas.width, Layout.messageHeight);
        // starts just above the top edge
        Screen.banner.y = -banner.height;
        banner.show();
    }

    /**
     * The box takes the row just above the soft keys (y = height - 2 * softKeyHeight) and starts
     * hidden. Its middle command -2 submits the text and its left command -3 opens the menu.
     */
    public final void createInputBox() {
        this.inputField = new TextField(0, BaseCanvas.height - 2 * Layout.softKeyHeight, BaseCanvas.width, Layout.softKeyHeight);
        this.inputField.middleCommand = new Command(-2, ShopItemInfo.getText(1), this);
        this.inputField.leftCommand = new Command(-3, ShopItemInfo.getText(16), this);
        this.inputField.visible = false;
        this.inputField.listener = this;
    }

    /**
     * Hook for subclasses; onCommand calls it only with trimmed, non-empty text.
     */
    public void onTextEntered(String text) {
    }

    public final void addInput(TextField input) {
        this.rootPanel.add(input);
    }

    /**
     * Ids -6 to -2 drive the input box and 0 to 2 come from the soft-key buttons. With -6 and
     * empty text, the box is hidden if rootPanel.remove reports it was present. With text, it is
     * added, shown and focused if remove reports it was absent, and the text "*" then opens a
     * TextEditor and is cleared.
     */
    public void onCommand(Object obj) {
        Object[] args = (Object[]) obj;
        switch (((Command) args[0]).id) {
            case -6:
                if (this.inputField.getText().length() == 0) {
                    if (this.rootPanel.remove(this.inputField)) {
                        this.inputField.visible = false;
                        removeWidget(this.inputField);
                        return;
                    }
                }
                if (this.inputField.getText().length() > 0) {
                    if (!this.rootPanel.remove(this.inputField)) {
                        this.inputField.visible = true;
                        addWidget(this.inputField);
                        this.inputField.requestFocus();
                        if ("*".equals(this.inputField.getText())) {
                            new TextEditor(this.inputField).show(false);
                            this.inputField.setText("");
                            return;
                        }
                        return;
                    }
                    return;
                }
                break;
            case -5:
                new TextEditor(this.inputField).show(false);
                return;
            case -2:
                // Submitting falls through into -4, so the box is always cleared and hidden
                // afterwards.
                String text = this.inputField.getText().trim();
                if (text.length() > 0) {
                    onTextEntered(text);
                }
                // the input box is then closed as on cancel
            case -4:
                removeWidget(this.inputField);
                this.inputField.setText("");
                this.inputField.visible = false;
            default:
                return;
            case -3:
                // Menu with two entries: -5 opens the full-screen editor and -4 closes the input
                // box.
                Vector menu = new Vector(2);
                menu.addElement(new Command(-5, ShopItemInfo.getText(17), this));
                menu.addElement(new Command(-4, ShopItemInfo.getText(2), this));
                showMenu(menu, 0);
                return;
            // soft key buttons act like the matching soft keys
            case 0:
                onKey(1, -6);
                return;
            case 1:
                onKey(1, -5);
                return;
            case 2:
                onKey(1, -7);
                break;
        }
    }

    /**
     * Returns the popup menu, else the current overlay, else the root panel, and null when none of
     * them exists.
     */
    public final Container getFocusedPanel() {
        Container panel = null;
        if (this.popupMenu != null) {
            panel = this.popupMenu;
        } else if (currentOverlay != null) {
            panel = currentOverlay;
        } else if (this.rootPanel != null) {
            panel = this.rootPanel;
        }
        return panel;
    }
}
