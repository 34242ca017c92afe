/*
 * Runs the map controls from one shared listener: the soft-key commands, a small choice menu,
 * arrow-key and touch input, and chat. Key and drag input only set the four flags in keyState, and
 * updateKeyInput turns them into moves of ownAvatar and sends the position to the server.
 * drawMenuItems lays out the menu each frame and stores its box, which setPointerOrigin then
 * hit-tests, so a touch is matched against the last drawn layout. isMenuOpen, inBattle and the
 * current screen's three commands switch together, and restoreKeys brings back defaultBtnLeft and
 * defaultBtnRight, which must be set before a menu or aim ends.
 */
package app.farm.hud;

import app.battle.BattleManager;
import app.battle.TargetSelector;
import app.cache.model.CacheItem;
import app.command.CommandHandler;
import app.command.GameState;
import app.errors.GameProtocol;
import app.event.Fonts;
import app.event.NumberFormat;
import app.event.SceneManager;
import app.event.text.FloatingText;
import app.farm.ui.FarmSprite;
import app.handlers.MapMarker;
import app.handlers.WorldMapScreen;
import app.hatchery.HatcheryScreen;
import app.ui.Draw;

import game.platform.IGraphics;
import game.ui.tray.Item;
import game.ui.tray.ItemGroup;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.Font;
import vn.me.screen.Screen;
import vn.me.screen.command.Command;
import vn.me.screen.common.Layout;
import vn.me.screen.event.CommandListener;

// The in-world HUD: offers the buttons SceneManager picks, a small choice menu (own actions,
// or the attacks in the arena), and turns keys and touches into moves, aims and commands.
public final class FarmMenu implements CommandListener {
    public static final int KEY_UP = 0;
    public static final int KEY_DOWN = 1;
    public static final int KEY_LEFT = 2;
    public static final int KEY_RIGHT = 3;
    public static boolean[] keyState = new boolean[4];
    public static Entity ownMarker;
    public static Screen gameScreen;
    public static boolean inBattle;
    public static boolean inputEnabled = true;
    public static boolean isMenuOpen;
    public static boolean profileOpened;
    /**
     * Every command here shares this listener; onCommand tells them apart by the ids 1 to 11 given
     * here and in interact.
     */
    private static final FarmMenu listener = new FarmMenu();
    public static Command btnAction = new Command(1, "H\u00e0nh \u0111\u1ed9ng", listener);
    public static Command btnView = new Command(2, "Xem", listener);
    public static Command btnThrow = new Command(3, "N\u00e9m", listener);
    public static Command defaultBtnLeft;
    public static Command defaultBtnRight;
    private static final Command cancelAim = new Command(4, "Th\u00f4i", listener);
    private static final Command choose = new Command(5, "Ch\u1ecdn", listener);
    private static final Command close = new Command(6, "\u0110\u00f3ng", listener);
    private static final String[] ACTIONS = {"N\u00e9m", "Tr\u00f2 chuy\u1ec7n", "C\u1eeda h\u00e0ng"};
    private static final String[] ATTACKS = {"\u0110\u1ea5m", "\u0110\u00e1", "Ph\u00e9p"};
    /**
     * choices is swapped between the two lists each time the menu opens, and selection indexes
     * into it.
     */
    private static String[] choices = ACTIONS;
    private static int selection;
    private static int chatChannel;
    private static int originX;
    private static int originY;
    private static int menuX;
    private static int menuY;
    private static int menuW;
    /**
     * Starts at 1 so a touch before the menu is ever drawn does not divide by zero.
     */
    private static int lineH = 1;

    public static void setMenuOpen(boolean open) {
        if (open) {
            // The arena attacks replace the own actions while battle effects run; the list is
            // fixed at opening and not rechecked while the menu stays open.
            choices = BattleManager.effectsRunning ? ATTACKS : ACTIONS;
            Screen screen = (Screen) BaseCanvas.currentScreen;
            screen.leftCommand = null;
            screen.middleCommand = choose;
            screen.rightCommand = close;
            isMenuOpen = true;
        } else if (isMenuOpen) {
            isMenuOpen = false;
            restoreKeys();
        }
    }

    private static void restoreKeys() {
        Screen screen = (Screen) BaseCanvas.currentScreen;
        screen.leftCommand = defaultBtnLeft;
        screen.middleCommand = null;
        screen.rightCommand = defaultBtnRight;
    }

    public static void resetSelection() {
        selection = 0;
    }

    public static void resetMenu() {
        isMenuOpen = false;
        inBattle = false;
        selection = 0;
        clearKeyState();
    }

    // soft keys while the own avatar aims: cancel on the left, the throw appears when a target is under the cursor
    public static void refreshBattleButtons() {
        inBattle = true;
        Screen screen = (Screen) BaseCanvas.currentScreen;
        screen.leftCommand = cancelAim;
        screen.middleCommand = null;
        screen.rightCommand = null;
    }

    public static void endBattle() {
        if (CacheUtil.ownAvatar != null) {
            CacheUtil.ownAvatar.battle = null;
        }
        if (inBattle) {
            inBattle = false;
            restoreKeys();
        }
    }

    public static void endTrade() {
        if (CacheUtil.ownAvatar != null) {
            CacheUtil.ownAvatar.trade = null;
        }
    }

    public static void showSecondaryMenu() {
        resetSelection();
        setMenuOpen(true);
    }

    public static void handleKey(int type, int code) {
        // Only codes -1 to -4 count, mapped in order to up, down, left and right.
        if (code > -1 || code < -4) {
            return;
        }
        int key = code == -1 ? KEY_UP : code == -2 ? KEY_DOWN : code == -3 ? KEY_LEFT : KEY_RIGHT;
        if (isMenuOpen) {
            if (type == 0) {
                // Adding length-1 steps back with wrap-around: with three choices, up from 0 gives
                // (0 + 2) % 3 = 2.
                selection = (selection + (key == KEY_UP || key == KEY_LEFT ? choices.length - 1 : 1)) % choices.length;
            }
            return;
        }
        // Type 0 presses the key; any other type releases it.
        keyState[key] = type == 0;
    }

    // touch down: pick a menu line, or walk to the touched point
    public static void setPointerOrigin(int x, int y) {
        originX = x;
        originY = y;
        if (isMenuOpen) {
            // Uses the box stored by the last drawMenuItems; a touch outside it is ignored but
            // still returns below, so the avatar never walks while the menu is open.
            int line = (y - menuY) / lineH;
            if (x >= menuX && x < menuX + menuW && y >= menuY && line < choices.length) {
                selection = line;
                listener.onCommand(new Object[] {choose});
            }
            return;
        }
        CacheUtil me = CacheUtil.ownAvatar;
        if (me != null && inputEnabled && !inBattle && !BattleManager.effectsRunning && Screen.currentOverlay == null
                && ((Screen) BaseCanvas.currentScreen).popupMenu == null && y < BaseCanvas.height - Layout.softKeyHeight) {
            // Screen to world subtracts the camera: a touch at (150, 250) with camera (-40, 0)
            // aims at (190, 250); y is held to 100..300 as in key walking.
            me.path = new short[][] {{(short) clampX(x - SceneManager.cameraX), (short) NumberFormat.clamp(y - SceneManager.cameraY, 100, 300)}};
            me.pathIndex = -1;
            sendPosition(me, me.path[0]);
        }
    }

    // touch drag: the direction from the touch-down point acts as the arrow keys
    public static void updateDragDirection(int x, int y) {
        int dx = x - originX;
        int dy = y - originY;
        // Past 10 pixels each axis counts as held, so a diagonal drag presses two keys at once.
        keyState[KEY_LEFT] = dx < -10;
        keyState[KEY_RIGHT] = dx > 10;
        keyState[KEY_UP] = dy < -10;
        keyState[KEY_DOWN] = dy > 10;
    }

    public static void clearKeyState() {
        for (int i = 0; i < 4; i++) {
            keyState[i] = false;
        }
    }

    private static int clampX(int x) {
        // Keeps 10 pixels from each edge: 10 to 310 on the default 320-wide map, or the world
        // width once the tiled background is ready.
        return NumberFormat.clamp(x, 10, (SceneManager.tiledBgReady ? SceneManager.worldWidth : 320) - 10);
    }

    private static void sendPosition(CacheUtil me, short[] point) {
        // This time stamp drives the one-second resend in updateKeyInput.
        me.lastMoveTime = System.currentTimeMillis();
        GameProtocol.sendBulkPosition(GameState.mapId, me.id, (byte) me.facing, 1, new short[][] {point});
    }

    // once per frame: walk the own avatar (or steer its aim) by the key state; the position goes
    // to the server every second while walking and when it stops
    public static void updateKeyInput() {
        CacheUtil me = CacheUtil.ownAvatar;
        if (me == null || !inputEnabled || isMenuOpen || BattleManager.effectsRunning) {
            return;
        }
        if (inBattle) {
            // While aiming, the arrow keys steer the target cursor instead of walking.
            if (me.battle != null) {
                me.battle.moveCursor();
            }
            return;
        }
        // Left wins over right and up over down when both are held; a step is 4 pixels across and
        // 3 down, matching path walking.
        int dx = keyState[KEY_LEFT] ? -4 : keyState[KEY_RIGHT] ? 4 : 0;
        int dy = keyState[KEY_UP] ? -3 : keyState[KEY_DOWN] ? 3 : 0;
        boolean walking = dx != 0 || dy != 0;
        if (walking) {
            // Walking by keys drops any touch target so update does not steer back to it.
            me.path = null;
            me.x = clampX(me.x + dx);
            me.y = NumberFormat.clamp(me.y + dy, 100, 300);
            if (dx != 0) {
                me.facing = dx > 0 ? 1 : -1;
            }
            CacheUtil.moving = true;
        }
        // Holding a key sends at once if the last send is over a second old, then again every
        // second; letting go sends one last position and clears moving, so an idle avatar sends
        // nothing.
        if (CacheUtil.moving && (!walking || System.currentTimeMillis() - me.lastMoveTime > 1000)) {
            CacheUtil.moving = walking;
            sendPosition(me, new short[] {(short) me.x, (short) me.y});
        }
    }

    public static void drawMenuItems() {
        if (!isMenuOpen) {
            return;
        }
        IGraphics g = BaseCanvas.graphics;
        Font font = Fonts.font;
        // The layout is rebuilt every frame from the font: width is the widest choice plus 16, and
        // rows stack upward from the soft-key bar.
        lineH = font.getHeight() + 6;
        menuW = 0;
        for (int i = 0; i < choices.length; i++) {
            menuW = Math.max(menuW, font.stringWidth(choices[i]) + 16);
        }
        menuX = Layout.padding;
        // Example: three choices with lineH 20 put the top 60 pixels above the padding over the
        // soft keys.
        menuY = BaseCanvas.height - Layout.softKeyHeight - Layout.padding - lineH * choices.length;
        Draw.drawBackground(0xFFFFFF, menuX, menuY, menuW, lineH * choices.length);
        for (int i = 0; i < choices.length; i++) {
            if (i == selection) {
                g.setColor(Fonts.highlight);
                g.fillRect(menuX + 2, menuY + i * lineH + 1, menuW - 4, lineH - 2);
            }
            (i == selection ? Fonts.selectedFont : font).drawString(g, choices[i], menuX + 8, menuY + i * lineH + 3, 0);
        }
    }

    // 108 9/6: chat line to the current map
    public static void sendChat(String text) {
        // Besides the map id the packet carries the channel last given to setChatChannel, 0 until
        // then.
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(6);
            packet.output().writeInt(GameState.mapId);
            packet.output().writeInt(chatChannel);
            packet.output().writeUTF(text);
        } catch (Exception e) {
        }
        GameProtocol.connection.send(packet);
        packet.release();
    }

    public static void updateChatLine(int senderId, String line) {
        // A sender not on the map gets no bubble, and its line is logged without a name.
        CacheUtil sender = SceneManager.findCharacterById(senderId);
        if (sender != null) {
            FloatingText bubble = new FloatingText(sender, line, null, null);
            bubble.start();
            Screen.animations.addElement(bubble);
        }
        HatcheryScreen.addLine(sender != null ? sender.ownerName + ": " + line : line);
    }

    public static void setChatChannel(int channel) {
        chatChannel = channel;
    }

    public static void clearChatLog() {
        HatcheryScreen.clear();
    }

    public void onCommand(Object args) {
        CacheUtil me = CacheUtil.ownAvatar;
        // args is an array whose first element is the Command; ids 7, 8 and 11 carry an Integer
        // avatar id as data, 9 and 10 an Item.
        switch (((Command) ((Object[]) args)[0]).id) {
            case 1:
                resetSelection();
                setMenuOpen(true);
                return;
            case 2:
                interact(SceneManager.hoveredEntity);
                return;
            case 3:
                // Does nothing while me.battle is null; me itself must be set.
                if (me.battle != null) {
                    me.battle.sendTarget();
                }
                return;
            case 4:
                endBattle();
                return;
            case 5:
                // The menu closes first so its keys are restored; starting an aim then replaces
                // them through refreshBattleButtons.
                setMenuOpen(false);
                if (BattleManager.effectsRunning) {
                    // Arena attacks are sent as 10 plus the row: 10, 11 or 12.
                    GameProtocol.sendAttack(GameState.mapId, 10 + selection);
                } else if (selection == 0) {
                    me.battle = new TargetSelector(me);
                    refreshBattleButtons();
                } else if (selection == 1) {
                    ProfileScreen.handleSoftKey((Screen) BaseCanvas.currentScreen, -5);
                } else {
                    GameProtocol.sendOpenShop(me.id);   // the own shop (9/7 i ownerId, answered by 9/25)
                }
                return;
            case 6:
                setMenuOpen(false);
                return;
            case 7:
                GameProtocol.sendGreet(((Integer) ((Command) ((Object[]) args)[0]).data).intValue());
                return;
            case 8:
                GameProtocol.sendFight(((Integer) ((Command) ((Object[]) args)[0]).data).intValue());
                return;
            case 9:
                useOrShow((Item) ((Command) ((Object[]) args)[0]).data);
                return;
            case 10:
                GameProtocol.sendPutAwayItem(GameState.mapId, ((Item) ((Command) ((Object[]) args)[0]).data).data.id);
                return;
            case 11:
                // the avatar's shop (108 9/7 i ownerId, answered by 9/25); buying there names this owner (4/5)
                WorldMapScreen.shopOwnerId = ((Integer) ((Command) ((Object[]) args)[0]).data).intValue();
                GameProtocol.sendOpenShop(WorldMapScreen.shopOwnerId);
                return;
            default:
                return;
        }
    }

    // the centre key on a hovered entity
    private static void interact(Entity entity) {
        if (entity instanceof MapMarker) {
            // A marker stands for its entity, which is then handled as if it were hovered itself.
            entity = ((MapMarker) entity).entity;
        }
        if (entity instanceof CacheUtil && entity != CacheUtil.ownAvatar) {
            // greet or fight the avatar (108 9/14, 9/15 i id); the server plays it on the map (9/14, 9/15)
            Integer id = Integer.valueOf(((CacheUtil) entity).id);
            Vector options = new Vector();
            options.addElement(new Command(7, "Ch\u00e0o", id, listener));
            options.addElement(new Command(8, "\u0110\u1ea5u", id, listener));
            options.addElement(new Command(11, FarmSprite.getText(21), id, listener));
            ((Screen) BaseCanvas.currentScreen).showMenu(options, 1);
        } else if (entity instanceof CacheItem) {
            ((CacheItem) entity).showActions(null, null, null);
        } else if (entity instanceof ItemGroup) {
            ((ItemGroup) entity).openMenuIfNotEmpty();
        } else if (entity instanceof Item && ((Item) entity).data.ownerId == GameState.localPlayer.id) {
            // an own home item: use or view it, or put it away (108 4/4 i mapId, i id; 4/4 takes it off the scene)
            Vector options = new Vector();
            options.addElement(new Command(9, "Xem", entity, listener));
            options.addElement(new Command(10, "C\u1ea5t \u0111i", entity, listener));
            ((Screen) BaseCanvas.currentScreen).showMenu(options, 1);
        } else if (entity instanceof Item) {
            // Another player's item is used or shown at once, without the put-away choice.
            useOrShow((Item) entity);
        }
    }

    private static void useOrShow(Item item) {
        // A ready item is used with flag 1; any other item only shows its name and description.
        if (item.isReady()) {
            GameProtocol.sendUseHomeItem(item.data.id, (byte) 1);
        } else {
            Dialog.showMessage(item.data.name + ": " + item.data.description);
        }
    }
}
