/*
 * Runs the profile room: the constructor loads scene 29 with an input box, and setupSoftKeys
 * registers this screen and its two soft keys with FarmMenu. onCommand routes the chat keys to
 * handleSoftKey, the Menu and Exit keys to a menu or a leave confirmation, and the menu's shop
 * entries to new ShopScreen instances. Frame updates, painting and pointer or key input are handed
 * to SceneManager and FarmMenu after the base Screen has had its turn. Leaving sends the leave
 * message, clears the SceneManager state and switches to AreaSelectScreen.
 */
package app.farm.hud;

import app.cache.model.CacheItem;
import app.cache.ui.AreaSelectScreen;
import app.cache.ui.ShopScreen;
import app.command.CommandHandler;
import app.command.GameState;
import app.errors.GameProtocol;
import app.event.SceneManager;
import app.farm.ui.FarmSprite;
import app.hatchery.HatcheryScreen;
import app.ui.Draw;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.Dialog;
import vn.me.screen.Screen;
import vn.me.screen.TextEditor;
import vn.me.screen.TextField;
import vn.me.screen.command.Command;

// A player's profile room (screen 29): the room scene with its avatars and items, the HUD and chat.
public final class ProfileScreen extends Screen {
    /**
     * When true, the menu built for command 10 leaves out commands 13 and 14, so neither
     * ShopScreen can be opened from here.
     */
    public static boolean guestMode;
    public static CacheItem focusedItem;

    public ProfileScreen() {
        super(true);
        this.screenId = "PROFILE_SCREEN";
        SceneManager.applyViewSettings(this);
        this.createInputBox();
        SceneManager.loadScene((byte) 29);
        SceneManager.clearActors();   // the home (scene 34) items stay behind
    }

    public void setupSoftKeys() {
        FarmMenu.gameScreen = this;
        // The same Command objects go into FarmMenu's static defaults, so both refer to one
        // instance, and their ids 10 and 11 come back to onCommand below.
        this.leftCommand = FarmMenu.defaultBtnLeft = new Command(10, FarmSprite.getText(37), this);
        this.rightCommand = FarmMenu.defaultBtnRight = new Command(11, FarmSprite.getText(15), this);
    }

    // the 8/3 outfit/item list goes to the open storehouse screen
    public static void showItems(Vector items) {
        // Slot 0 of the static ShopScreen lists is replaced even when no shop is open; the menu is
        // redrawn only when the current screen's id is SHOP_SCREEN, otherwise only the stored list
        // changes.
        ShopScreen.itemLists[0] = items;
        if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
            ((ShopScreen) BaseCanvas.currentScreen).showMainMenu();
        }
    }

    // the chat box of a game screen: -6 its text changed (shown while not empty), -5 open the phone's editor
    public static void handleSoftKey(Screen screen, int key) {
        TextField field = screen.inputField;
        // The field is shown and focused before either key is acted on, so -5 always opens the
        // editor on a visible field.
        if (!field.visible) {
            field.visible = true;
            screen.addWidget(field);
            field.requestFocus();
        }
        if (key == -5) {
            new TextEditor(field).show(false);
        } else if (field.getText().length() == 0) {
            field.visible = false;
            screen.removeWidget(field);
        }
    }

    public void onCommand(Object args) {
        // args is an Object[] whose element 0 is the Command that fired.
        switch (((Command) ((Object[]) args)[0]).id) {
            case -6:
            case -5:
                handleSoftKey(this, ((Command) ((Object[]) args)[0]).id);
                return;
            case 10: {
                Vector options = new Vector();
                if (!guestMode) {
                    options.addElement(new Command(13, FarmSprite.getText(22), this));
                    options.addElement(new Command(14, FarmSprite.getText(21), this));
                }
                // These four commands go to CommandHandler.instance rather than this screen, so
                // their ids are handled there and never reach this switch.
                options.addElement(new Command(24, FarmSprite.getText(25), CommandHandler.instance));
                options.addElement(new Command(31, FarmSprite.getText(23), CommandHandler.instance));
                options.addElement(new Command(0, FarmSprite.getText(277), CommandHandler.instance));
                options.addElement(new Command(38, FarmSprite.getText(310), CommandHandler.instance));
                this.showMenu(options, 0);
                return;
            }
            case 11:
                // The confirm dialog's accept command has id 12, which comes back to case 12
                // below; Command.cancel only dismisses.
                Dialog.showConfirm(FarmSprite.getText(86), new Command(12, FarmSprite.getText(59), this), Command.cancel);
                return;
            case 12:
                // Dialogs are closed and the leave message sent while GameState still holds this
                // map and player; only after that is the scene state cleared and the new screen
                // built.
                Dialog.closeAll();
                GameProtocol.sendLeave(GameState.mapId, GameState.localPlayer.id);
                SceneManager.resetState();
                SceneManager.clearEntities();
                new AreaSelectScreen().changeScreen(0);
                return;
            case 13:
                new ShopScreen((byte) 29, (byte) 1, (byte) 4).switchTo(1, true);
                return;
            case 14:
                ShopScreen.clearCache();   // the avatar item shop: its tabs ask for their lists (8/1)
                ShopScreen shop = new ShopScreen((byte) 29, (byte) 0, (byte) 1);
                Vector tried = new Vector();   // a copy of the worn items: a bought item is previewed on it till the shop closes
                // Only the Vector is new; its elements are the same item objects held in
                // ownAvatar.items.
                for (int i = 0; i < CacheUtil.ownAvatar.items.size(); i++) {
                    tried.addElement(CacheUtil.ownAvatar.items.elementAt(i));
                }
                shop.setTriedItems(tried);
                shop.switchTo(1, true);
                return;
            default:
                super.onCommand(args);
        }
    }

    public void onTextEntered(String text) {
        // Text finished in the input box or the editor is sent as chat through FarmMenu.
        FarmMenu.sendChat(text);
    }

    public void update() {
        super.update();
        FarmMenu.updateKeyInput();
        SceneManager.updateEntities();
    }

    public void onResize() {
        super.onResize();
        SceneManager.updateViewOffset();
    }

    public void paintBackground() {
        SceneManager.drawLetterbox();
        // The camera origin is set 160 px to the left of and above the screen centre, e.g. a
        // centre of (120, 160) gives a camera at (-40, 0).
        SceneManager.setCameraPosition(BaseCanvas.centerX - 160, BaseCanvas.centerY - 160);
        SceneManager.drawStaticBackground();
        SceneManager.drawSprites();
        SceneManager.drawEntities();
        FarmMenu.drawMenuItems();
        // The last flag is true on narrow screens, e.g. 176 px wide, and false from 181 px on.
        Draw.drawHud(GameState.localPlayer, BaseCanvas.width <= 180);
        // The chat ticker is drawn last, so it lies on top of the HUD and the scene.
        HatcheryScreen.draw();
    }

    public boolean onKey(int type, int code) {
        // A key the base screen consumes is not passed to FarmMenu; keys passed on still report
        // false.
        if (super.onKey(type, code)) {
            return true;
        }
        FarmMenu.handleKey(type, code);
        return false;
    }

    public void onPress(int x, int y) {
        // The base screen sees each pointer event first, then FarmMenu updates its own pointer
        // origin, key state or drag direction.
        super.onPress(x, y);
        FarmMenu.setPointerOrigin(x, y);
    }

    public void onRelease(int x, int y) {
        super.onRelease(x, y);
        FarmMenu.clearKeyState();
    }

    public void onDrag(int x, int y) {
        super.onDrag(x, y);
        FarmMenu.updateDragDirection(x, y);
    }
}
