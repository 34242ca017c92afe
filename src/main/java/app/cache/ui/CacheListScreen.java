/*
 * Shows a side panel that slides in from the right edge and lists either player entries or owned
 * items, depending on the mode byte passed to the constructor. setItems (modes 0, 1, 2, 3, 5) or
 * setItemsWithTitle (mode 4) builds one row per entry into a scrollable container, and layoutMenu
 * attaches it and shows the dialog. Every row and popup command is sent back to onCommand, which
 * branches on the mode and then on the command id; modes 2 and 5 hand off to handleSubCommand and
 * handleDeleteCommand. Selections are kept in the shared selected Vector until they are confirmed
 * or discarded. close() only sets a target offscreen, and update() pops the overlay once the panel
 * has moved past the right edge.
 */
package app.cache.ui;

import app.event.Fonts;
import app.event.SceneManager;
import app.cache.model.CacheItem;
import app.farm.ui.ListEntry;
import app.ui.StatusPanel;
import app.command.CommandHandler;
import app.command.GameState;
import app.errors.CacheEntry;
import app.errors.FarmScreen;
import app.errors.GameProtocol;
import app.farm.hud.CacheUtil;
import app.farm.hud.ProfileScreen;
import app.farm.ui.FarmSprite;

import game.platform.IImage;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.Component;
import vn.me.screen.Container;
import vn.me.screen.Dialog;
import vn.me.screen.Font;
import vn.me.screen.InputScreen;
import vn.me.screen.PopupMenu;
import vn.me.screen.RowItem;
import vn.me.screen.Screen;
import vn.me.screen.Sprite;
import vn.me.screen.TextField;
import vn.me.screen.command.Command;
import vn.me.screen.event.CommandListener;
import vn.me.screen.item.Drawable;
import vn.me.screen.geom.Rect;
import vn.me.screen.common.ImageLoader;
import vn.me.screen.common.Layout;

public final class CacheListScreen extends Dialog implements CommandListener {
    /**
     * Holds the Vector given to setItems by reference; removeItemByName and handleDeleteCommand
     * remove elements from the caller's Vector.
     */
    private Vector items = new Vector();
    private Container menu = new Container();
    private Font theme;
    private int listTop;
    private int gap;
    private int tileWidth;
    private int selectedIndex;
    /**
     * Static, so every instance shares one width, and each constructor call overwrites the value
     * the previous panel used.
     */
    private static int panelWidth = 100;
    /**
     * In mode 0 this collects entries marked for removal, and in mode 1 the items picked to wear;
     * setSelectedList replaces it with the caller's Vector.
     */
    private Vector selected = new Vector();
    /**
     * Snapshot taken by setSelectedList; mode 1 command 3 refills selected from it when changes
     * are discarded.
     */
    private Vector selectedBackup = new Vector();
    /**
     * Set by close(); after that, onCommand ignores further commands while the panel slides out.
     */
    private boolean closed = false;
    /**
     * Becomes true on the first wear toggle in mode 1, so backing out asks for confirmation
     * instead of closing straight away.
     */
    private boolean dirty = false;
    /**
     * In mode 3 this holds the focused row when its menu opens; in mode 2 it holds the CacheItem
     * whose price dialog is pending.
     */
    private Object pendingItem;
    private boolean manyItems;
    /**
     * Carries the command that holds the area id; mode 4 command 2 replaces it with the input
     * dialog's field so command 3 can read the typed room number.
     */
    private TextField roomField;
    /**
     * When true, update() reloads every row's icon each frame; mode 0 with more than 20 entries
     * clears it and sets the icons once in setItems.
     */
    private boolean plainRows;
    /**
     * Row width is the tile image width minus padding on both sides, worked out once when the
     * class initialises, so the tile asset must already be loaded by then.
     */
    private static final int ITEM_WIDTH = Fonts.assets.tile.getWidth() - (Layout.padding << 1);
    /**
     * The item chosen from a row's long-press menu in modes 1 and 5, kept for the follow-up
     * details or destroy commands.
     */
    private Object pendingDelete;
    // Which list is shown; selects the rows that are built and how commands are handled.
    public byte mode;

    /**
     * Sizes the panel by mode, places it just past the right edge, and picks soft keys; the list
     * itself stays empty until setItems or setItemsWithTitle is called.
     */
    public CacheListScreen(byte mode) {
        this.mode = mode;
        this.animated = true;
        switch (mode) {
        case 0:
        case 3:
            panelWidth = 100;
            break;
        case 4:
            // Mode 4 uses 130 pixels when the screen is wider than that, otherwise the screen
            // width less padding on both sides; for example, a 128-wide screen with padding 4
            // gives 120.
            if (BaseCanvas.width > 130) {
                panelWidth = 130;
            } else {
                panelWidth = BaseCanvas.width - (Layout.padding << 1);
            }
            break;
        default:
            panelWidth = 70;
        }

        // The panel starts at x equal to the screen width, fully off screen, and slides toward
        // targetX because animated is set; with a 240-wide screen and panel width 100, it stops at
        // x 140.
        this.setBounds(BaseCanvas.width, 1, panelWidth, BaseCanvas.height - Layout.softKeyHeight - 2);
        this.targetX = BaseCanvas.width - panelWidth;
        // items is still the empty Vector here, so the bound is -1 and any saved index of 0 or
        // more is reset to 0.
        this.selectedIndex = GameState.savedSelection;
        if (this.selectedIndex > this.items.size() - 1) {
            this.selectedIndex = 0;
        }

        this.theme = Fonts.font;
        this.listTop = Fonts.assets.titleBar.getHeight() + Fonts.font.getHeight();
        this.gap = 3;
        this.tileWidth = Fonts.assets.tile.getWidth();
        // Command id 0 on the right soft key is the back action that every mode handler treats as
        // close or confirm-before-close; mode 4 also gets id 6 on the left key, which opens its
        // options menu.
        switch (this.mode) {
        case 0:
        case 5:
            this.rightCommand = new Command(0, FarmSprite.getText(11), this);
            break;
        case 1:
        case 2:
        case 3:
            this.rightCommand = new Command(0, FarmSprite.getText(46), this);
            break;
        case 4:
            this.rightCommand = new Command(0, FarmSprite.getText(11), this);
            this.leftCommand = new Command(6, FarmSprite.getText(37), this);
        }

        this.closed = false;
        this.plainRows = true;
    }

    /**
     * The current screen's open overlay is closed before this dialog is shown, so only one overlay
     * is open when the panel appears.
     */
    public final void show(boolean isRestore) {
        ((Screen) BaseCanvas.currentScreen).closeOverlay();
        super.show(isRestore);
        // On screen 27 the farm screen is told to rebuild its menu and switches to mode 3 while
        // this panel is open.
        if (GameState.screenId == 27) {
            FarmScreen.getInstance().markMenuDirty();
            FarmScreen.getInstance().mode = 3;
        }

    }

    /**
     * Clears this dialog's children and the old container, then builds a fresh container whose
     * rows depend on mode; modes 4 and any unlisted value add no rows and never call layoutMenu,
     * so nothing is shown.
     */
    public final void setItems(Vector items) {
        this.items = items;
        this.removeAll();
        if (this.menu != null) {
            this.menu.removeAll();
            this.menu = null;
        }

        // Content height reserves two extra 60-pixel rows past the entries; for example, 10
        // entries give 720.
        this.menu = new Container(0, 1, this.width - (Layout.padding << 1), this.height - (Layout.padding << 1));
        int count = items.size();
        this.manyItems = count > 21;
        this.menu.setContentSize(this.width, (count + 2) * 60);
        CacheEntry entry;
        switch (this.mode) {
        case 0:
            // Both icons are loaded from the same resource by index, and a row uses one or the
            // other based on the entry's avatarType.
            IImage profileIcon = ImageLoader.loadImage("/profile.dat", 58);
            IImage profileAltIcon = ImageLoader.loadImage("/profile.dat", 57);
            if (count > 20) {
                this.plainRows = false;
            }

            for(int i = 0; i < count; ++i) {
                entry = (CacheEntry)this.items.elementAt(i);
                // The local player's own entry is skipped, so in modes 0 and 3 menu child indexes
                // can be one behind the items indexes past that point.
                if (entry.id != GameState.localPlayer.id) {
                    // Each listed player is also cached by id and name in the buddy screen's
                    // friend cache.
                    CommandHandler.cachePut(BuddyScreen.friendCache, entry.id, entry.name);
                    Sprite item = this.createItem(ITEM_WIDTH, entry.name, null, new Command(4, FarmSprite.getText(247), this), entry, 0);
                    if (!this.plainRows) {
                        if (entry.avatarType == 1) {
                            item.setImage(profileAltIcon);
                        } else {
                            item.setImage(profileIcon);
                        }
                    }

                    this.menu.add(item);
                }
            }

            this.layoutMenu();
            break;
        case 1:
            for(int i = 0; i < count; ++i) {
                CacheItem item = (CacheItem)this.items.elementAt(i);
                Command command;
                // The middle key's label shows whether the item is already marked, and command 1
                // updates the label after each toggle.
                if (item.marked) {
                    command = new Command(1, FarmSprite.getText(254), this);
                } else {
                    command = new Command(1, FarmSprite.getText(255), this);
                }

                // Id 5 opens the details or destroy menu for the row's item through leftCommand,
                // while id 1 toggles wearing.
                Command menuCommand = new Command(5, "Menu", this);
                this.menu.add(this.createItem(ITEM_WIDTH, "", menuCommand, command, item, 1));
            }

            this.layoutMenu();
            break;
        case 2:
            for(int i = 0; i < count; ++i) {
                CacheItem item = (CacheItem)this.items.elementAt(i);
                // Mode 2 rows use id 2 for the details view and id 1 for the use/details popup,
                // and both are handled in handleSubCommand.
                Command detailCommand = new Command(2, FarmSprite.getText(79), this);
                Command selectCommand = new Command(1, FarmSprite.getText(247), this);
                this.menu.add(this.createItem(ITEM_WIDTH, "", detailCommand, selectCommand, item, 0));
            }

            this.layoutMenu();
            break;
        case 3:
            for(int i = 0; i < count; ++i) {
                entry = (CacheEntry)this.items.elementAt(i);
                if (entry.id != GameState.localPlayer.id) {
                    CommandHandler.cachePut(BuddyScreen.friendCache, entry.id, entry.name);
                    Command useCommand = new Command(4, FarmSprite.getText(247), this);
                    this.menu.add(this.createItem(ITEM_WIDTH, entry.name, null, useCommand, entry, 0));
                }
            }

            this.layoutMenu();
            break;
        // Mode 5 mirrors mode 1, but the menu command is id 3 and the id 1 wear command removes
        // the row, as handleDeleteCommand expects.
        case 5:
            for(int i = 0; i < count; ++i) {
                Command wearCommand = new Command(1, FarmSprite.getText(255), this);
                CacheItem item = (CacheItem)this.items.elementAt(i);
                Command menuCommand = new Command(3, "Menu", this);
                this.menu.add(this.createItem(ITEM_WIDTH, "", menuCommand, wearCommand, item, 1));
            }

            this.layoutMenu();
        }

    }

    /**
     * Builds the mode 4 map list and saves areaId into a command's data, so joining by room number
     * can later compute the target map.
     */
    public final void setItemsWithTitle(int areaId, Vector items) {
        this.items = items;
        this.removeAll();
        if (this.menu != null) {
            this.menu.removeAll();
            this.menu = null;
        }

        Integer targetId = areaId;
        this.roomField = new TextField();
        // This command, id 3, is what mode 4 reads when the room number is confirmed, so its data
        // must stay the boxed area id.
        this.roomField.middleCommand = new Command(3, FarmSprite.getText(59), this);
        this.roomField.middleCommand.data = targetId;
        this.menu = new Container(0, 1, this.width - (Layout.padding << 1), this.height - (Layout.padding << 1));
        int count = items.size();
        this.manyItems = count > 21;
        this.menu.setContentSize(this.width, (count + 2) * 60);
        switch (this.mode) {
        case 4:
            // When the current screen has a title bar, the panel and its target are moved down by
            // the header height and made that much shorter, so the list does not cover the title.
            if (((Screen) BaseCanvas.currentScreen).title != null) {
                this.y = this.targetY += Layout.headerHeight;
                this.height -= Layout.headerHeight;
            }

            // The container built above is replaced by the shop helper's item menu, whose rows are
            // StatusPanel objects holding the entries; id 1 on each row joins that map.
            this.menu = ShopScreen.createItemMenu(new Rect(0, Layout.padding, this.width - (Layout.padding << 1), this.height - (Layout.padding << 1)), items, null, new Command(1, FarmSprite.getText(140), this), null, Layout.itemHeight);
            int index = this.menu.getChildCount();

            // Counts down over every row, setting its mode to 1 and then storing the area id in
            // its middle command.
            for(; --index >= 0; ((StatusPanel)this.menu.getChild(index)).middleCommand.data = targetId) {
                ((StatusPanel)this.menu.getChild(index)).mode = 1;
            }

            this.layoutMenu();
        default:
        }
    }

    /**
     * Does nothing if no container was built; otherwise it styles the list as a cyclic scroller,
     * lays out the rows, focuses the first one, and shows the dialog in restore mode.
     */
    private void layoutMenu() {
        if (this.menu != null) {
            this.menu.backgroundStyle = 0;
            this.menu.border = 0;
            this.menu.spacing = 2;
            this.menu.relayout(1);
            this.menu.cyclic = true;
            this.menu.scrollable = true;
            this.add(this.menu);
            if (this.menu.getChildCount() > 0) {
                this.menu.getChild(0).requestFocus();
            }

            this.show(true);
        }
    }

    /**
     * Builds one 60-pixel row; centerCommand must not be null because its data is set without a
     * check, and leftCommand may be null, as in modes 0 and 3.
     */
    private RowItem createItem(int width, String name, Command leftCommand, Command centerCommand, Drawable data, int state) {
        CacheItemRow cell = new CacheItemRow(this, name, Fonts.font);
        cell.setBounds(0, 0, width, 60);
        cell.iconAnchor = 32;
        cell.textAnchor = 17;
        cell.spacing = 2;
        cell.border = 1;
        cell.padding = 0;
        cell.font = Fonts.font;
        cell.focusFont = Fonts.selectedFont;
        cell.middleCommand = centerCommand;
        // The row's payload is kept on its commands, and every handler gets the entry or item back
        // through middleCommand.data.
        cell.middleCommand.data = data;
        cell.leftCommand = leftCommand;
        cell.focusColor = -13538619;
        if (leftCommand != null) {
            leftCommand.data = data;
        }

        cell.setStyle(state);
        return cell;
    }

    /**
     * Runs each frame: it refreshes row icons when plainRows is set, then removes the panel once
     * close() has pushed it past the right edge.
     */
    public final void update() {
        super.update();
        int index;
        Sprite item;
        // Modes 0 and 3 rows carry CacheEntry data and others carry CacheItem, so the cast has to
        // match the mode that built the rows.
        if (this.plainRows) {
            index = this.menu.getChildCount();
            switch (this.mode) {
            case 0:
            case 3:
                while (--index >= 0) {
                    CacheEntry entry = (CacheEntry)(item = (RowItem)this.menu.getChild(index)).middleCommand.data;
                    item.setImage(entry.getImage());
                }
                break;
            case 1:
            case 2:
            case 5:
                while (--index >= 0) {
                    CacheItem entry = (CacheItem)(item = (RowItem)this.menu.getChild(index)).middleCommand.data;
                    item.setImage(Fonts.getIcon(entry.iconName, false));
                }
            }
        }

        // close() sets targetX to the screen width plus one, so x passes the width only once the
        // slide-out finishes, and only then is this overlay popped.
        if (this.x > BaseCanvas.width && this.equals(Screen.currentOverlay)) {
            ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
        }

    }

    /**
     * Fills the panel with the tile image repeated across, clipped 2 pixels inside each edge, then
     * puts back the caller's clip.
     */
    public final void paintBackground() {
        int clipX = BaseCanvas.graphics.getClipX();
        int clipY = BaseCanvas.graphics.getClipY();
        int clipWidth = BaseCanvas.graphics.getClipWidth();
        int clipHeight = BaseCanvas.graphics.getClipHeight();
        BaseCanvas.graphics.clipRect(2, 2, this.width - 4, this.height - 4);
        // One extra tile covers the remainder; with width 100 and tile width 32 this draws 4
        // tiles, spanning 128 pixels.
        int tileCount = this.width / this.tileWidth + 1;

        for(int i = 0; i < tileCount; ++i) {
            BaseCanvas.graphics.drawImage(Fonts.assets.tile, this.tileWidth * i, 0, 0);
        }

        BaseCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * arg is expected to be an Object array whose first element is the Command that fired; the
     * same ids mean different actions in each mode.
     */
    public final void onCommand(Object arg) {
        if (!this.closed) {
            switch (this.mode) {
            case 0: {
                // In mode 0, id 0 is back, 4 opens a row menu, 5 marks for removal, 6 sends
                // removals, 7 discards them, and 10 and 3 open a profile or details.
                Command command = ((Command)((Object[])arg)[0]);
                switch (command.id) {
                case 0:
                    // If any rows were marked, backing out asks whether to apply the removals,
                    // with id 6 to apply and id 7 to discard.
                    if (this.selected != null & this.selected.size() > 0) {
                        Dialog.showConfirm(FarmSprite.getText(257), new Command(6, FarmSprite.getText(59), this), new Command(7, FarmSprite.getText(46), this));
                    } else {
                        this.close();
                    }
                    break;
                case 4:
                    // The focused index is saved because the popup takes focus, and later commands
                    // 10, 3 and 5 act on this index.
                    this.selectedIndex = this.menu.getFocusedIndex();
                    this.showMenu();
                    break;
                case 6: {
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    // Copies the marked entries into an array for one removal request, then clears
                    // the buddy list so it is rebuilt on the next visit.
                    CacheEntry[] removed = new CacheEntry[this.selected.size()];

                    for(int i = 0; i < removed.length; ++i) {
                        removed[i] = (CacheEntry)this.selected.elementAt(i);
                    }

                    FarmSprite.sendRemoveFriends(removed);
                    BuddyScreen.buddyList.removeAllElements();
                    this.close();
                    break;
                }
                case 7:
                    // Discarding clears the marks; the rows already removed from this panel are
                    // not put back, because the panel closes.
                    this.selected.removeAllElements();
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    this.close();
                    break;
                // Both 10 and 3 read the row at selectedIndex; this is a menu-child index, which
                // can differ from the items index after the local player was skipped.
                case 10:
                    if (!this.items.isEmpty()) {
                        ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                        CommandHandler.dispatchScreen((CacheEntry)((CacheItemRow)this.menu.getChild(this.selectedIndex)).middleCommand.data);
                    }
                    break;
                case 3:
                    if (!this.items.isEmpty()) {
                        FarmSprite.requestPlayerDetails(((CacheEntry)((CacheItemRow)this.menu.getChild(this.selectedIndex)).middleCommand.data).id);
                        Dialog.closeAll();
                    }
                    break;
                case 5:
                    // Moves the row's entry into selected and removes the row; focus stays on the
                    // same index, or moves to the previous one if the last row went, so with 3
                    // rows, removing index 2 focuses index 1.
                    if (this.selectedIndex >= 0) {
                        this.selected.addElement(((CacheItemRow)this.menu.getChild(this.selectedIndex)).middleCommand.data);
                        this.menu.remove(this.menu.getChild(this.selectedIndex));
                        int count = this.menu.getChildCount();
                        if (count != 0) {
                            if (this.selectedIndex < count) {
                                this.menu.getChild(this.selectedIndex).requestFocus();
                            } else {
                                this.menu.getChild(this.selectedIndex - 1).requestFocus();
                            }
                        }
                    }
                }
                break;
            }
            // In mode 1, id 1 toggles wearing, 2 saves, 3 discards, 5 opens the item menu, 6 asks
            // to destroy, 7 destroys, and 4 shows details.
            case 1: {
                Command command = ((Command)((Object[])arg)[0]);
                switch (command.id) {
                case 0:
                    if (this.mode == 2) {
                        this.close();
                    } else if (this.dirty) {
                        Dialog.showConfirm(FarmSprite.getText(257), new Command(2, FarmSprite.getText(59), this), new Command(3, FarmSprite.getText(46), this));
                    } else {
                        this.close();
                    }
                    break;
                case 1:
                    // Any toggle attempt marks the panel dirty, even one that is rejected below.
                    this.dirty = true;
                    Component comp = this.menu.getFocused(true);
                    if (comp instanceof CacheItemRow) {
                        CacheItemRow row = (CacheItemRow)comp;
                        if (row.middleCommand != null && row.middleCommand.data != null) {
                            CacheItem item = (CacheItem)row.middleCommand.data;
                            // An item fits only if its slot matches the player's avatarType or its
                            // slot is -1; otherwise a message is shown and selected is left
                            // unchanged.
                            if (item.slot != GameState.localPlayer.avatarType && item.slot != -1) {
                                Dialog.showMessage(FarmSprite.getText(215), true);
                            } else {
                                // The label is chosen from item.marked after this call, which
                                // updates selected.
                                CacheUtil.setItem(this.selected, item, true);
                                if (this.mode == 1) {
                                    if (item.marked) {
                                        row.middleCommand.label = FarmSprite.getText(254);
                                    } else {
                                        row.middleCommand.label = FarmSprite.getText(255);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    // Null names are dropped; the request and the avatar refresh happen only if at
                    // least one name remains, but the panel closes either way.
                    int size = this.selected.size();
                    Vector names = new Vector();
                    if (size > 0) {
                        for(int i = 0; i < size; ++i) {
                            String name = ((CacheItem)this.selected.elementAt(i)).name;
                            if (name != null) {
                                names.addElement(name);
                            }
                        }

                        String[] wornNames = new String[names.size()];
                        if (wornNames.length > 0) {
                            for(int m = 0; m < wornNames.length; ++m) {
                                wornNames[m] = (String)names.elementAt(m);
                            }

                            FarmSprite.sendWornItems(wornNames);
                            // Re-applies the player's mode from its tempIndex after the worn list
                            // is sent.
                            CacheEntry self = GameState.localPlayer;
                            self.setMode(self.tempIndex);
                        }
                    }

                    this.close();
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    break;
                case 3: {
                    this.selected.removeAllElements();
                    // selected is the caller's Vector, so clearing and refilling it changes that
                    // list too; the refill walks the backup from last to first, which reverses its
                    // order.
                    int index = this.selectedBackup.size();

                    for(; --index >= 0; this.selected.addElement(this.selectedBackup.elementAt(index))) {
                    }

                    // Re-previews the restored selection on the player's avatar, so discarded
                    // changes no longer show.
                    CacheUtil.preview(this.selected, GameState.localPlayer.avatarType);
                    this.close();
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    break;
                }
                case 5:
                    // The item comes from the command's data, set in createItem; the menu's id 6
                    // entry leads to the destroy prompt and id 4 to the details view.
                    if (command.data != null) {
                        this.pendingDelete = command.data;
                        Vector menuOpts = new Vector();
                        menuOpts.addElement(new Command(4, FarmSprite.getText(79), this));
                        menuOpts.addElement(new Command(6, "Hủy bỏ", this));
                        ((Screen) BaseCanvas.currentScreen).showMenu(menuOpts, 0);
                    } else {
                        return;
                    }
                    break;
                case 6:
                    // The destroy prompt is shown only after an item was chosen through id 5.
                    if (this.pendingDelete != null) {
                        Dialog.showConfirm("Bạn muốn hủy ", new Command(7, "Ok", this), Command.cancel);
                    }
                    break;
                case 7:
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    if (this.pendingDelete != null && this.pendingDelete instanceof CacheItem) {
                        String name = ((CacheItem)this.pendingDelete).name;
                        // Items the player's avatar is wearing are refused with a message; others
                        // are destroyed on the server and removed from the list.
                        if (!CacheUtil.ownAvatar.isWearing(name)) {
                            GameProtocol.sendDestroyItem(name);
                            this.removeItemByName(name);
                        } else {
                            Dialog.showMessage("Không thể hủy đồ đang sử dụng", true);
                        }
                    }
                    break;
                case 4:
                    if (this.pendingDelete != null && this.pendingDelete instanceof CacheItem) {
                        ((CacheItem)this.pendingDelete).showActions(null, null, null);
                    }
                }
                break;
            }
            // Mode 2 handles its own ids separately because they differ from the shared ones.
            case 2:
                this.handleSubCommand(arg);
                break;
            case 3:
                Command command = ((Command)((Object[])arg)[0]);
                switch (command.id) {
                case 0:
                    this.close();
                    break;
                case 1:
                    // In mode 3, id 4 saves the focused row and opens the menu; 1 opens that
                    // player's profile as a guest, 6 confirms a friend request, and 5 requests
                    // details.
                    if (this.pendingItem != null) {
                        ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                        CacheItemRow row = (CacheItemRow)this.pendingItem;
                        // The guest flag and screen id 29 are set before dispatching, so the
                        // profile screen opens for another player.
                        ProfileScreen.guestMode = true;
                        GameState.screenId = 29;
                        CommandHandler.dispatchScreen((CacheEntry)row.middleCommand.data);
                    }
                    break;
                case 6:
                    if (this.pendingItem != null) {
                        CacheEntry entry = (CacheEntry)((Component)this.pendingItem).middleCommand.data;
                        CommandHandler.confirmFriendRequest(entry.name);
                    }
                    break;
                case 5:
                    if (this.pendingItem != null) {
                        FarmSprite.requestPlayerDetails(((CacheEntry)((CacheItemRow)this.pendingItem).middleCommand.data).id);
                        Dialog.closeAll();
                    }
                    break;
                case 4:
                    // pendingItem is a row here, not an item, and the later commands read the
                    // entry from its middle command.
                    this.pendingItem = this.menu.getFocused(true);
                    if (this.pendingItem != null) {
                        this.showMenu();
                    }
                }
                break;
            case 4:
                Command action = ((Command)((Object[])arg)[0]);
                switch (action.id) {
                case 0:
                    this.close();
                    break;
                case 1:
                    // Joining leaves the current map with the local player's id, joins the chosen
                    // entry's map, and records it as the current map before closing every dialog.
                    Component comp = this.menu.getFocused(true);
                    if (comp != null) {
                        ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                        ListEntry entry = (ListEntry)((StatusPanel)comp).item;
                        GameProtocol.sendLeave(GameState.mapId, GameState.localPlayer.id);
                        GameProtocol.sendJoinMap(entry.id);
                        GameState.mapId = entry.id;
                        Dialog.closeAll();
                    }
                    break;
                case 2:
                    Dialog.showInput(FarmSprite.getText(508), null, Command.cancel, 1);
                    // Opening the input replaces the current overlay; the field's command carrying
                    // the area id is moved onto the input's first field, which then becomes
                    // roomField.
                    InputScreen screen = (InputScreen)Screen.currentOverlay;
                    screen.items[0].middleCommand = this.roomField.middleCommand;
                    this.roomField = screen.items[0];
                    break;
                // The left soft key's id 6 offers two choices: enter a room number (id 2) or quick
                // join (id 7).
                case 6:
                    Vector options = new Vector();
                    options.addElement(new Command(2, FarmSprite.getText(508), this));
                    options.addElement(new Command(7, FarmSprite.getText(167), this));
                    ((Screen) BaseCanvas.currentScreen).showMenu(options, 0);
                    break;
                case 7:
                    // Quick join sends the fixed argument -2 and closes all dialogs without
                    // choosing a map.
                    GameProtocol.sendQuickJoin(-2);
                    Dialog.closeAll();
                    break;
                case 3:
                    if (this.roomField != null) {
                        String roomText = this.roomField.getText();

                        try {
                            // Non-numeric text throws and is caught below, and a negative number
                            // returns; in both cases the input stays open and nothing is sent.
                            int room = Integer.parseInt(roomText);
                            if (room < 0) {
                                return;
                            }

                            ((Screen) BaseCanvas.currentScreen).closeOverlay();
                            Integer areaId = (Integer)this.roomField.middleCommand.data;
                            GameProtocol.sendLeave(GameState.mapId, GameState.localPlayer.id);
                            // The target map is the area id times 10000 minus the room number; for
                            // example, area 2 and room 5 give 19995.
                            GameProtocol.sendJoinMap(areaId * 10000 - room);
                            GameState.mapId = areaId * 10000 - room;
                            Dialog.closeAll();
                            break;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    break;
                default:
                    break;
                }
                break;
            case 5:
                this.handleDeleteCommand(arg);
            }

        }
    }

    /**
     * Handles mode 2 commands: 0 closes, 1 opens the use/details popup, 2 shows item details, 3
     * uses the item, 4 and 7 lead to the purchase confirm, 5 buys, 6 cancels the popup, and 8 and
     * 9 relabel themselves as 3 and 4.
     */
    private void handleSubCommand(Object arg) {
        Command command = ((Command)((Object[])arg)[0]);
        switch (command.id) {
        case 0:
            SceneManager.restorePending();
            ProfileScreen.focusedItem = null;
            this.close();
            break;
        case 1:
            // The index is saved before the popup opens, so cases 3, 5 and 6 can give focus back
            // to this row afterwards.
            this.selectedIndex = this.menu.getFocusedIndex();
            Component comp = this.menu.getFocused(true);
            if (comp instanceof CacheItemRow) {
                Vector options = new Vector();
                Command cmdUse = new Command(3, FarmSprite.getText(256), this);
                // Both popup commands carry the row's CacheItem, so cases 3 and 4 get the item
                // from command.data.
                cmdUse.data = comp.middleCommand.data;
                Command cmdDetail = new Command(4, FarmSprite.getText(28), this);
                cmdDetail.data = comp.middleCommand.data;
                options.addElement(cmdUse);
                options.addElement(cmdDetail);
                ((Screen) BaseCanvas.currentScreen).showMenu(options, 2);
                Component popup = ((Screen) BaseCanvas.currentScreen).popupMenu;
                if (popup != null) {
                    // The popup's right soft key is set to id 6, which closes the popup and
                    // refocuses the saved row.
                    popup.rightCommand = new Command(6, FarmSprite.getText(46), this);
                }
            }
            break;
        case 2: {
            if (command.data != null && command.data instanceof CacheItem) {
                CacheItem item = (CacheItem)command.data;
                Command cmdDetail = new Command(9, FarmSprite.getText(28), this);
                Command cmdUse = new Command(8, FarmSprite.getText(256), this);
                cmdUse.data = item;
                cmdDetail.data = item;
                // The details view gets its own ids, 8 and 9, which pop that view before running
                // as use or purchase.
                item.showDetails(false, cmdUse, cmdDetail, null);
            }
            break;
        }
        case 3:
            // The panel and its saved row get focus back before the item is placed in the scene
            // and recorded as the focused item.
            this.requestFocus();
            if (this.selectedIndex >= 0 && this.selectedIndex < this.menu.getChildCount()) {
                this.menu.getChild(this.selectedIndex).requestFocus();
            }

            CacheItem item = (CacheItem)command.data;
            SceneManager.placeActor(item);
            ProfileScreen.focusedItem = item;
            break;
        case 4:
            Dialog.closeAll();
            CacheItem target = (CacheItem)command.data;
            this.pendingItem = target;
            // The price dialog gets the buy and sell prices in that order, and its confirm
            // command, id 7, leads to a second confirmation with id 5.
            ShopScreen.showPriceDialog(new int[]{target.buyPrice, target.sellPrice}, new Command(7, FarmSprite.getText(28), this));
            break;
        case 8:
            ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
            // Changing the id and performing the same command lets it go through the id 3 path
            // after the details overlay is popped.
            command.id = 3;
            command.perform(new Object[]{command});
            break;
        case 9:
            ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
            command.id = 4;
            command.perform(new Object[]{command});
            break;
        case 5:
            ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
            this.requestFocus();
            if (this.selectedIndex >= 0 && this.selectedIndex < this.menu.getChildCount()) {
                this.menu.getChild(this.selectedIndex).requestFocus();
            }

            // A purchase goes through only when an item is pending and the dialog's data is
            // exactly two Integers; the second one, narrowed to a byte, is sent along with the
            // item id.
            if (this.pendingItem != null && this.pendingItem instanceof CacheItem) {
                CacheItem pendingTarget = (CacheItem)this.pendingItem;
                Integer[] payment = (Integer[])command.data;
                if (payment != null && payment.length == 2) {
                    SceneManager.restorePending();
                    ProfileScreen.focusedItem = null;
                    FarmSprite.sendPurchase(pendingTarget.itemId, payment[1].byteValue());
                }
            }
            break;
        case 6:
            // The popup is closed only if one is open, then focus returns to the saved row.
            if (((Screen) BaseCanvas.currentScreen).popupMenu != null) {
                PopupMenu.close();
            }

            this.requestFocus();
            if (this.selectedIndex >= 0 && this.selectedIndex < this.menu.getChildCount()) {
                this.menu.getChild(this.selectedIndex).requestFocus();
            }
            break;
        // Passes the price dialog's data on to the confirm command, which case 5 reads as the
        // payment array.
        case 7:
            Command confirmCmd = new Command(5, FarmSprite.getText(28), this);
            confirmCmd.data = command.data;
            Dialog.showConfirm(FarmSprite.getText(225), confirmCmd, Command.cancel);
        }

    }

    /**
     * Removes every item with this name from items and the matching menu row, so items and menu
     * children must line up one to one, as the rows built for modes 1 and 5 do.
     */
    private void removeItemByName(String name) {
        if (this.items != null) {
            int count = this.items.size();

            // Walks from the end, so removing an element does not shift the indexes still to be
            // checked.
            while(true) {
                --count;
                if (count < 0) {
                    return;
                }

                CacheItem item = (CacheItem)this.items.elementAt(count);
                if (item.name.equals(name)) {
                    this.items.removeElementAt(count);
                    this.menu.remove(this.menu.getChild(count));
                    this.menu.relayout(1);
                    int newCount = this.menu.getChildCount();
                    // Focus stays on the same index, or goes to the new last row when the removed
                    // row was last; with 4 rows and index 3 removed, row 2 gets focus.
                    if (count >= newCount) {
                        if (newCount > 0) {
                            this.menu.getChild(newCount - 1).requestFocus();
                        }
                    } else {
                        this.menu.getChild(count).requestFocus();
                    }
                }
            }
        }
    }

    // Keeps a copy so the selection can be restored when the changes are discarded.
    public final void setSelectedList(Vector list) {
        this.selected = list;
        int count = this.selected.size();
        this.selectedBackup.removeAllElements();

        for(int i = 0; i < count; ++i) {
            this.selectedBackup.addElement(this.selected.elementAt(i));
        }

    }

    // Moves the panel off screen; refreshImages() removes it once it has left.
    public void close() {
        this.closed = true;
        this.targetX = BaseCanvas.width + 1;
        if (GameState.screenId == 27) {
            FarmScreen.getInstance().refreshMenus();
        }

    }

    /**
     * Builds the popup for the row saved by the caller: mode 0 offers profile (10), details (3)
     * and remove (5), and mode 3 offers guest profile (1), details (5) and friend confirm (6);
     * other modes show an empty menu.
     */
    private void showMenu() {
        Vector actions = new Vector();
        switch (this.mode) {
        case 0:
            actions.addElement(new Command(10, FarmSprite.getText(53), this));
            actions.addElement(new Command(3, FarmSprite.getText(79), this));
            actions.addElement(new Command(5, FarmSprite.getText(258), this));
            break;
        case 3:
            actions.addElement(new Command(1, FarmSprite.getText(327), this));
            actions.addElement(new Command(5, FarmSprite.getText(79), this));
            actions.addElement(new Command(6, FarmSprite.getText(54), this));
        }

        ((Screen) BaseCanvas.currentScreen).showMenu(actions, 2);
    }

    /**
     * Handles mode 5 commands: 0 closes, 1 takes off the item and removes its row, 3 opens the
     * item menu, 2 shows details, 4 asks to confirm, and 5 destroys.
     */
    private void handleDeleteCommand(Object arg) {
        Command command = ((Command)((Object[])arg)[0]);
        switch (command.id) {
        case 0:
            this.close();
            break;
        case 1:
            // The row removed is the focused one, while the item comes from command.data; both
            // come from the same row only when the wear command fired on the focused row.
            if (command.data != null && command.data instanceof CacheItem) {
                int index = this.menu.getFocusedIndex();
                if (index >= 0) {
                    CacheItem item = (CacheItem)command.data;
                    // The item is sent as the only name in the worn-items request, then dropped
                    // from items and its row removed.
                    FarmSprite.sendWornItems(new String[]{item.name});
                    this.items.removeElement(item);
                    this.menu.remove(this.menu.getChild(index));
                    this.menu.relayout(1);
                }
            }
            break;
        case 2:
            if (this.pendingDelete != null && this.pendingDelete instanceof CacheItem) {
                ((CacheItem)this.pendingDelete).showActions(null, null, null);
            }
            break;
        case 3:
            // Saves the item for the follow-up commands; the menu's id 2 leads to details and id 4
            // to the destroy prompt.
            if (command.data != null) {
                this.pendingDelete = command.data;
                Vector menuOpts = new Vector();
                menuOpts.addElement(new Command(2, FarmSprite.getText(79), this));
                menuOpts.addElement(new Command(4, "Hủy bỏ", this));
                ((Screen) BaseCanvas.currentScreen).showMenu(menuOpts, 0);
            }
            break;
        case 4:
            if (this.pendingDelete != null) {
                Dialog.showConfirm("Bạn muốn hủy ", new Command(5, "Ok", this), Command.cancel);
            }
            break;
        // Unlike mode 1, destroying here does not check whether the item is being worn before
        // sending the request.
        case 5:
            ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
            if (this.pendingDelete != null && this.pendingDelete instanceof CacheItem) {
                GameProtocol.sendDestroyItem(((CacheItem)this.pendingDelete).name);
                this.removeItemByName(((CacheItem)this.pendingDelete).name);
            }
        }

    }
}
