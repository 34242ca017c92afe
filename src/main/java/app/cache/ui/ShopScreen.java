/*
 * Runs one full-screen list UI that serves several kinds of list, chosen by the mode, shopType and
 * screenType bytes given to the constructor: a farm-item shop, an outfit shop with avatar preview,
 * storehouse and inventory lists, player-run shops, a player list and a room list. Each view is
 * rebuilt by clearing rootPanel and filling a Container through createItemMenu, with one row per
 * item made by createItemView. Key presses arrive in onCommand, which dispatches on mode, then
 * shopType, then command id to one of the handle* methods. A typical flow goes from the focused
 * row to a detail dialog, then a price dialog, a confirmation, and finally a server request with a
 * waiting dialog. Server replies come back through the public on* and show* methods, which edit
 * the static itemLists shared by every instance and the rows that mirror them.
 */
package app.cache.ui;

import app.event.Fonts;
import app.event.NumberFormat;
import app.event.SceneManager;
import app.cache.model.CacheItem;
import app.cache.model.ShopItem;
import farm.game.client.ui.model.PlayerEntry;
import app.cache.model.Monster;
import app.ui.DividerView;
import app.ui.ReloadScreen;
import app.cache.view.RewardPopup;
import app.ui.StatusPanel;
import app.command.CommandHandler;
import app.command.GameState;
import game.ui.tray.Item;
import app.errors.GameProtocol;
import app.errors.FarmScreen;
import app.errors.Plant;
import app.errors.CacheEntry;
import app.farm.ui.FarmSprite;
import app.handlers.WorldMapScreen;
import app.farm.hud.CacheUtil;
import app.farm.hud.FarmMenu;
import app.farm.hud.ProfileScreen;

import game.platform.IImage;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.Component;
import vn.me.screen.Container;
import vn.me.screen.Dialog;
import vn.me.screen.InputScreen;
import vn.me.screen.ItemSlot;
import vn.me.screen.Label;
import vn.me.screen.Screen;
import vn.me.screen.Sprite;
import vn.me.screen.TextField;
import vn.me.screen.command.Command;
import vn.me.screen.item.Drawable;
import vn.me.screen.geom.Rect;
import vn.me.screen.geom.Size;
import vn.me.screen.common.ImageLoader;
import vn.me.screen.common.Layout;
import vn.me.screen.common.ShopItemInfo;

public final class ShopScreen extends Screen {
    /**
     * Top-level dispatch key for onCommand. The constructor sets up views only for 0 and 1, while
     * 2 routes to handleMenuCommand and 5 to handleRoomCommand. paintBackground draws its total
     * line only in mode 1.
     */
    private byte mode;
    /**
     * Second dispatch key inside modes 0 and 1. It is public and can change after construction:
     * handleSellCommand rewrites it to 2 when going back to the tab list.
     */
    public byte shopType;
    /**
     * The only value tested is 27. It selects the three Plant tabs in loadTabItems and enables the
     * quantity input, panel request and farm-item purchase steps in handleItemCommand.
     */
    private byte screenType;
    /**
     * Index of the tab row last opened. loadTabItems refocuses it when it is inside the current
     * tab count, and createShopTabData and getShopSlotTarget read it to pick the filter and the
     * preview slot.
     */
    private int tabIndex;
    /**
     * Index of the list opened by selectTab or setTabIndex. For shopType 4 it picks the soft-key
     * layout in showMainMenu and the handler in onCommand. In handleCommand it decides between
     * toggling a worn item and removing it.
     */
    private int selectedIndex;
    /**
     * Farm item chosen in handleItemCommand through getSelectedCrop. The quantity, buy and sell
     * steps (ids 3, 50, 53, 60, 17) all read this saved value, so it must be set before they
     * arrive.
     */
    private ShopItem selectedItem;
    private Container container;
    private Command tradeCommand;
    private Command cancelCommand;
    private Command backCommand;
    private Command selectCommand;
    private Command buyCommand;
    private Command useCommand;
    private Command tabsCommand;
    private Command sellCommand;
    private Command confirmCommand;
    private Command sellAllCommand;
    /**
     * Three lists shared by every instance and filled from outside this class. clearCache and the
     * reload commands empty them but keep the same Vector objects, so references such as
     * currentItems stay valid. Outfit category c is stored at index c - 1.
     */
    public static Vector[] itemLists = new Vector[3];
    /**
     * The list whose rows the container shows. getSelectedCrop, getSelectedInfo and
     * computeTotalValue index it by row position, so its order must match the rows.
     */
    private Vector currentItems;
    /**
     * Formatted total drawn by paintBackground and quoted in the sell-all confirmation. It is
     * recomputed after each sale or count change.
     */
    private String totalText = "";
    /**
     * Static image loaded for shopType 3 in mode 0 and for shopType 4 in mode 1. clearCache drops
     * it.
     */
    public static IImage background;
    /**
     * Items handed to the outfit preview dialog. Only setTriedItems creates this list, so that
     * call, with a non-null argument, must come before the buy and trade handlers clear and refill
     * it.
     */
    private Vector pendingItems;
    /**
     * Outfit list that addTriedItem updates and then previews on the avatar.
     */
    private Vector triedItems;
    private Vector worn;   // the avatar's worn list, put back when the shop closes: what it bought was only previewed
    /**
     * Item whose row had focus when a detail, price, rename or sell command began. Later
     * confirmation steps act on this saved value instead of reading the focus again.
     */
    private CacheItem selectedShopItem;
    /**
     * Player saved by handleMenuCommand id 1. The visit, details and friend actions use it.
     */
    private PlayerEntry selectedPlayer;
    /**
     * Info row saved by getSelectedInfo. The price dialog and the home-item purchase (id 17) in
     * handleSellCommand read it.
     */
    private ShopItemInfo selectedInfo;
    private Monster selectedRoom;
    /**
     * Text field of the last input overlay opened here. It is captured right after
     * Dialog.showInput, so it belongs to that overlay, and the command fired by its OK key reads
     * it later.
     */
    private TextField inputField;
    /**
     * Set once a price is entered in shopType 3 and cleared by sellSelected. Leaving while it is
     * set and any row is marked asks whether to list those items first.
     */
    private boolean priceEdited;
    /**
     * Owner id of the shop this screen shows. removeItemNamed and updateTitle ignore updates for
     * any other id.
     */
    public int shopId;
    public String shopName;
    /**
     * Set when handleCommand changes the worn outfit. When the shopType 4 tab list is left, it
     * makes onCommand send the full worn list.
     */
    private boolean dirty;
    /**
     * The seven outfit tab rows below are created once per instance in loadTabItems and reused on
     * later reloads. Their slot of -1 lets them pass every avatar-type check.
     */
    private CacheItem hatItem;
    private CacheItem maleHairItem;
    private CacheItem femaleHairItem;
    private CacheItem maleShirtItem;
    private CacheItem femaleShirtItem;
    private CacheItem shoesItem;
    private CacheItem accessoryItem;
    private int columnCount = 1;

    /**
     * Builds the shared Back, Select, Cancel and Tabs commands, then the extra commands and first
     * view for the mode. Handlers switch on command ids, not labels. For shopType 1, selectCommand
     * is rebuilt with another label but keeps id 0.
     */
    public ShopScreen(final byte screenType, final byte mode, final byte shopType) {
        super(true);
        this.screenId = "SHOP_SCREEN";
        SceneManager.applyViewSettings(this);
        this.screenType = screenType;
        this.mode = mode;
        this.shopType = shopType;
        // Back is also the first right soft key. In most handlers ids 1, 0, 5 and 7 mean leave,
        // show detail, close the overlay and go back to the tabs.
        this.rightCommand = this.backCommand = new Command(1, FarmSprite.getText(11), this);
        this.selectCommand = new Command(0, FarmSprite.getText(27), this);
        this.cancelCommand = new Command(5, FarmSprite.getText(46), this);
        this.tabsCommand = new Command(7, FarmSprite.getText(226), this);
        // Buying views: the trade, buy (id 60) and use (id 6) commands are created. ShopTypes 2, 4
        // and 7 show nothing yet and wait for data, 3 only loads the background, and any other
        // type builds its tab list at once.
        switch (mode) {
            case 0:
                if (shopType == 1) {
                    this.selectCommand = new Command(0, FarmSprite.getText(214), this);
                }
                this.tradeCommand = new Command(3, FarmSprite.getText(28), this);
                this.buyCommand = new Command(60, FarmSprite.getText(28), this);
                this.useCommand = new Command(6, FarmSprite.getText(10), this);
                switch (shopType) {
                    case 2:
                    case 4:
                    case 7:
                        break;
                    case 3:
                        background = ImageLoader.loadImage("/common.dat", 23);
                        break;
                    default:
                        this.loadTabItems();
                        break;
                }
                this.title = FarmSprite.getText(21);
                break;
            // Selling views: sell (50) opens the quantity input, confirm (53) submits it and
            // sellAll (52) sells everything. Only shopTypes 2 and 4 get a use command and their
            // tab list here.
            case 1:
                this.title = FarmSprite.getText(22);
                this.sellCommand = new Command(50, FarmSprite.getText(32), this);
                this.confirmCommand = new Command(53, FarmSprite.getText(32), this);
                this.sellAllCommand = new Command(52, FarmSprite.getText(33), this);
                switch (shopType) {
                    case 2:
                        this.useCommand = new Command(6, FarmSprite.getText(10), this);
                        this.loadTabItems();
                        break;
                    case 4:
                        background = ImageLoader.loadImage("/common.dat", 23);
                        this.useCommand = new Command(6, FarmSprite.getText(10), this);
                        this.loadTabItems();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public final void removeItemNamed(final int ownerId, final String name) {
        // The waiting dialog closes in every case, but rows change only when ownerId is this
        // screen's shopId. Every row whose item name matches is removed. Scanning from the last
        // index keeps the indices still to visit valid after a removal, and relayout runs after
        // each step of the loop.
        Dialog.closeWaiting();
        if (ownerId == this.shopId) {
            for (int i = this.container.getChildCount(); --i >= 0; this.container.relayout(1)) {
                if (((CacheItem) ((ItemSlot) this.container.getChild(i)).item).name.equals(name)) {
                    this.container.remove(this.container.getChild(i));
                }
            }
        }
    }

    // 9/28: a player's title changed; the shop of that player shows it in its header
    public final void updateTitle(final int ownerId, final String title) {
        // The title becomes text 540 followed by the new name, the same form selectTab uses for
        // shopTypes 3 and 4.
        if (ownerId == this.shopId) {
            this.shopName = title;
            this.title = FarmSprite.getText(540) + this.shopName;
        }
    }

    /**
     * Player list for mode 2. Each row's centre key is id 1, which handleMenuCommand turns into
     * the action menu, and the right key, id 0, returns to the previous screen. A null or empty
     * list shows only a message label.
     */
    public final void showItems(final Vector players) {
        this.rootPanel.removeAll();
        if (players != null && !players.isEmpty()) {
            this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), players, null, new Command(1, FarmSprite.getText(247), this), null, Layout.itemHeight);
            for (int i = this.container.getChildCount(), j = 0; j < i; ++j) {
                final StatusPanel statusPanel = (StatusPanel) this.container.getChild(j);
                // the player's own entry gets no action
                if (((PlayerEntry) statusPanel.item).playerId == GameState.localPlayer.id) {
                    statusPanel.middleCommand = null;
                    break;
                }
            }
            // Scroll and focus are reset so the list opens at its top with the first row selected.
            this.container.scrollY = 0;
            this.addWidget(this.container);
            if (this.container.getChildCount() > 0) {
                this.container.getChild(0).requestFocus();
            }
        }
        else {
            final Label label = new Label(FarmSprite.getText(513), Fonts.font);
            label.align = 17;
            label.setBounds(0, Layout.softKeyHeight << 2, BaseCanvas.width, Layout.softKeyHeight);
            this.addWidget(label);
        }
        this.rightCommand = new Command(0, FarmSprite.getText(11), this);
    }

    /**
     * Room list for mode 5. Rows are stretched to 60 pixels and switched to display mode 5, and
     * their centre command gets a new label but keeps id 1, which handleRoomCommand uses to join
     * the focused room. The left Menu key (id 2) offers refresh and go-to-room, and the right key
     * (id 0) asks to exit.
     */
    public final void showItemList(final Vector rooms) {
        this.rootPanel.removeAll();
        this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), rooms, null, new Command(1, FarmSprite.getText(247), this), null, Layout.itemHeight);
        for (int i = this.container.getChildCount(), j = 0; j < i; ++j) {
            final StatusPanel statusPanel = (StatusPanel) this.container.getChild(j);
            statusPanel.setBounds(statusPanel.x, statusPanel.y, statusPanel.width, 60);
            statusPanel.mode = 5;
            statusPanel.middleCommand.label = "Ch\u1ecdn";
        }
        // Relayout runs after the height change so the rows are stacked again at 60 pixels each.
        this.container.relayout(1);
        this.container.scrollY = 0;
        this.addWidget(this.container);
        if (this.container.getChildCount() > 0) {
            this.container.getChild(0).requestFocus();
        }
        this.rightCommand = new Command(0, FarmSprite.getText(11), this);
        this.leftCommand = new Command(2, "Menu", this);
    }

    /**
     * Rebuilds the first-level tab list for the current shopType, or for screenType 27, and
     * refocuses the last tab. Every tab row carries useCommand (id 6); the handlers turn the
     * focused index into a list to show or to request.
     */
    private void loadTabItems() {
        this.rootPanel.removeAll();
        final Vector tabs = new Vector();
        int tabCount = 0;
        // Seven outfit tabs. Each tab's title text matches the one createShopTabData sets for the
        // same index, and tabToCategory maps the same indices, so their order must not change.
        if (this.shopType == 1) {
            tabCount = 7;
            ImageLoader.openPack("/profile.dat");
            if (this.hatItem == null) {
                (this.hatItem = new CacheItem()).image = ImageLoader.getImage(91);
                this.hatItem.title = FarmSprite.getText(221);
                this.hatItem.slot = -1;
                this.hatItem.updateLabel();
            }
            if (this.maleHairItem == null) {
                (this.maleHairItem = new CacheItem()).image = ImageLoader.getImage(57);
                this.maleHairItem.title = FarmSprite.getText(259);
                this.maleHairItem.slot = -1;
                this.maleHairItem.updateLabel();
            }
            if (this.femaleHairItem == null) {
                (this.femaleHairItem = new CacheItem()).image = ImageLoader.getImage(58);
                this.femaleHairItem.title = FarmSprite.getText(260);
                this.femaleHairItem.slot = -1;
                this.femaleHairItem.updateLabel();
            }
            if (this.maleShirtItem == null) {
                (this.maleShirtItem = new CacheItem()).image = ImageLoader.getImage(55);
                this.maleShirtItem.title = FarmSprite.getText(261);
                this.maleShirtItem.slot = -1;
                this.maleShirtItem.updateLabel();
            }
            if (this.femaleShirtItem == null) {
                (this.femaleShirtItem = new CacheItem()).image = ImageLoader.getImage(56);
                this.femaleShirtItem.title = FarmSprite.getText(262);
                this.femaleShirtItem.slot = -1;
                this.femaleShirtItem.updateLabel();
            }
            if (this.shoesItem == null) {
                (this.shoesItem = new CacheItem()).image = ImageLoader.getImage(59);
                this.shoesItem.title = FarmSprite.getText(263);
                this.shoesItem.slot = -1;
                this.shoesItem.updateLabel();
            }
            if (this.accessoryItem == null) {
                (this.accessoryItem = new CacheItem()).image = ImageLoader.getImage(89);
                this.accessoryItem.title = FarmSprite.getText(264);
                this.accessoryItem.slot = -1;
                this.accessoryItem.updateLabel();
            }
            tabs.addElement(this.hatItem);
            tabs.addElement(this.maleHairItem);
            tabs.addElement(this.femaleHairItem);
            tabs.addElement(this.maleShirtItem);
            tabs.addElement(this.femaleShirtItem);
            tabs.addElement(this.shoesItem);
            tabs.addElement(this.accessoryItem);
        }
        else if (this.shopType == 2) {
            this.title = FarmSprite.getText(542);
            final int[] counts = Item.getCounts();
            final int[] values = Item.getValues();
            tabCount = 3;
            final ShopItemInfo poultryTab = new ShopItemInfo();
            if (Fonts.poultryIcon == null) {
                Fonts.poultryIcon = ImageLoader.loadImage("/barn.dat", 45);
            }
            poultryTab.image = Fonts.poultryIcon;
            poultryTab.name = FarmSprite.getText(563) + " (" + counts[0] + ")";
            poultryTab.description = FarmSprite.getText(31) + ": " + NumberFormat.format(values[0]) + " " + FarmSprite.getText(84);
            final ShopItemInfo cattleTab = new ShopItemInfo();
            cattleTab.name = FarmSprite.getText(564) + " (" + counts[1] + ")";
            cattleTab.description = FarmSprite.getText(31) + ": " + NumberFormat.format(values[1]) + " " + FarmSprite.getText(84);
            if (Fonts.livestockIcon == null) {
                Fonts.livestockIcon = ImageLoader.loadImage("/barn.dat", 51);
            }
            cattleTab.image = Fonts.livestockIcon;
            final ShopItemInfo fishTab = new ShopItemInfo();
            fishTab.name = FarmSprite.getText(565) + " (" + counts[2] + ")";
            fishTab.description = FarmSprite.getText(31) + ": " + NumberFormat.format(values[2]) + " " + FarmSprite.getText(84);
            if (Fonts.aquaticIcon == null) {
                Fonts.aquaticIcon = ImageLoader.loadImage("/barn.dat", 10);
            }
            fishTab.image = Fonts.aquaticIcon;
            final ShopItemInfo storehouseTab = new ShopItemInfo();
            storehouseTab.name = FarmSprite.getText(22);
            storehouseTab.image = ImageLoader.loadImage("/barn.dat", 72);
            tabs.addElement(poultryTab);
            tabs.addElement(cattleTab);
            tabs.addElement(fishTab);
            tabs.addElement(storehouseTab);
            // The header total is the sum of the three category values, so 1200, 0 and 350 give
            // 1550. The storehouse row adds nothing.
            this.totalText = NumberFormat.format(values[0] + values[1] + values[2]);
        }
        else if (this.shopType == 4) {
            tabCount = 4;
            this.rightCommand = this.backCommand;
            final IImage image = ImageLoader.loadImage("/barn.dat", 72);
            this.title = "Nh\u00e0 kho";
            final CacheItem farmingTab = new CacheItem();
            farmingTab.itemId = -1;
            farmingTab.title = "Tr\u1ed3ng tr\u1ecdt";
            farmingTab.image = image;
            farmingTab.updateLabel();
            final CacheItem livestockTab = new CacheItem();
            livestockTab.title = "Ch\u0103n nu\u00f4i";
            livestockTab.image = image;
            livestockTab.updateLabel();
            final CacheItem fashionTab = new CacheItem();
            fashionTab.title = "Th\u1eddi trang";
            fashionTab.image = image;
            fashionTab.updateLabel();
            final CacheItem goodsTab = new CacheItem();
            goodsTab.title = "V\u1eadt ph\u1ea9m";
            goodsTab.image = image;
            goodsTab.updateLabel();
            tabs.addElement(farmingTab);
            tabs.addElement(livestockTab);
            tabs.addElement(fashionTab);
            tabs.addElement(goodsTab);
        }
        else if (this.screenType == 27) {
            tabCount = 3;
            final ShopItem seedsTab = new Plant((byte) 0);
            final ShopItem treesTab = new Plant((byte) 1);
            final ShopItem goodsTab = new Plant((byte) 2);
            goodsTab.id = -1;
            treesTab.id = -1;
            seedsTab.id = -1;
            tabs.addElement(seedsTab);
            tabs.addElement(treesTab);
            tabs.addElement(goodsTab);
        }
        this.container = createItemMenu(new Rect(-BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), tabs, null, this.useCommand, null, Layout.itemHeight);
        this.container.scrollY = 0;
        this.addWidget(this.container);
        // Focus returns to the tab opened before when it still exists, such as tabIndex 5 among
        // seven outfit tabs. Otherwise, including -1 from a list with nothing focused, the first
        // row gets focus.
        if (this.tabIndex >= 0 && this.tabIndex < tabCount) {
            this.container.getChild(this.tabIndex).requestFocus();
            return;
        }
        this.container.getChild(0).requestFocus();
    }

    /**
     * Maps an outfit tab to the server category to request and to the itemLists index category -
     * 1. Tabs 0, 5 and 6 give 1 (list 0), tabs 3 and 4 give 2 (list 1), and tabs 1 and 2 give 3
     * (list 2). Any other shopType or tab gives 0, which handleBuyCommand treats as no cached
     * list.
     */
    private int tabToCategory(final int tab) {
        if (this.shopType != 1) {
            return 0;
        }
        switch (tab) {
            default: {
                return 0;
            }
            case 0:
            case 5:
            case 6: {
                return 1;
            }
            case 1:
            case 2: {
                return 3;
            }
            case 3:
            case 4: {
                return 2;
            }
        }
    }

    public final void setTriedItems(final Vector tried) {
        // A null argument changes nothing. Otherwise the preview list is kept by reference and the
        // current worn list is saved, so handleBuyCommand id 1 can put it back on leaving.
        if (tried != null) {
            if (this.pendingItems == null) {
                this.pendingItems = new Vector();
            }
            this.triedItems = tried;
            this.worn = CacheUtil.ownAvatar.items;
        }
    }

    private static StatusPanel createItemView(final Drawable drawable, final int width, final int height, final Command leftCommand, final Command centerCommand, final Command rightCommand) {
        // Builds one row with the shared font and colours and the three given commands. The
        // command objects are passed straight in, so every row of one menu fires the same Command
        // instance. A ShopItem with a positive badgeCount gets a badge and 6 extra pixels, so a
        // height of 40 becomes 46.
        final StatusPanel statusPanel = new StatusPanel(drawable, width, height);
        statusPanel.font = Fonts.font;
        statusPanel.highlight = Fonts.highlight;
        statusPanel.textColor = Fonts.textColor;
        statusPanel.borderColor = Fonts.borderColor;
        statusPanel.middleCommand = centerCommand;
        statusPanel.leftCommand = leftCommand;
        statusPanel.rightCommand = rightCommand;
        if (drawable instanceof ShopItem) {
            if (((ShopItem) drawable).badgeCount > 0) {
                statusPanel.height = height + 6;
                statusPanel.setBadge(Fonts.assets.badgeIcon, Fonts.highlight);
            }
        }
        else if (drawable instanceof CacheItem) {
            final byte kind = ((CacheItem) drawable).type;
        }
        statusPanel.refresh();
        return statusPanel;
    }

    public static Container createItemMenu(final Rect rect, final Vector items, final Command leftCommand, final Command centerCommand, final Command rightCommand, final int rowHeight) {
        // Static, so other screens can build the same kind of list. A null or empty list gives a
        // container holding only a message label, placed two soft-key heights above contentBottom.
        // That container is not made cyclic or scrollable.
        final Container menu = new Container(rect.x, rect.y, rect.size.width, rect.size.height);
        if (items == null || items.isEmpty()) {
            final Label emptyLabel = new Label(FarmSprite.getText(541), Fonts.font);
            emptyLabel.setBounds(0, BaseCanvas.contentBottom - (Layout.softKeyHeight << 1), BaseCanvas.width, Layout.softKeyHeight);
            emptyLabel.align = 17;
            menu.add(emptyLabel);
            return menu;
        }
        for (int size = items.size(), i = 0; i < size; ++i) {
            // Each row is as wide as the container minus padding and border on both sides. The
            // expression is (padding + border) << 1, because + binds tighter than <<, so width
            // 240, padding 2 and border 1 give 234.
            menu.add(createItemView((Drawable) items.elementAt(i), menu.width - (menu.padding + menu.border << 1), rowHeight, leftCommand, centerCommand, rightCommand));
        }
        // Rows touch (spacing 0), the list is made cyclic and scrollable, and relayout positions
        // the rows before the container is returned.
        menu.spacing = 0;
        menu.cyclic = true;
        menu.scrollable = true;
        menu.relayout(1);
        return menu;
    }

    public final void selectTab(final int listIndex) {
        // Shows itemLists[listIndex] with the soft keys of the current shopType and records it as
        // the open list. The right key starts as Tabs (id 7, back to the tab list), but most shop
        // types replace it with Back.
        this.rootPanel.removeAll();
        this.rightCommand = this.tabsCommand;
        switch (this.shopType) {
            case 0: {
                // Centre id 2 opens the quantity input for screenType 27 in handleItemCommand, and
                // the left Select (id 0) opens the detail dialog.
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[listIndex], this.selectCommand, new Command(2, FarmSprite.getText(28), this), null, Layout.itemHeight);
                break;
            }
            case 1: {
                // Rows come from all three lists filtered by the open tab, not from
                // itemLists[listIndex]. The two tabs with index 1 and 2 get rows 10 pixels taller.
                final Vector tabItems = this.createShopTabData(itemLists, this.tabIndex);
                if (this.tabIndex != 1 && this.tabIndex != 2) {
                    this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), tabItems, this.selectCommand, this.buyCommand, null, Layout.itemHeight);
                    break;
                }
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), tabItems, this.selectCommand, this.buyCommand, null, Layout.itemHeight + 10);
                break;
            }
            case 2: {
                this.title = FarmSprite.getText(264);
                this.rightCommand = this.backCommand;
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[listIndex], this.selectCommand, new Command(60, FarmSprite.getText(28), this), null, Layout.itemHeight);
                break;
            }
            case 3: {
                this.title = FarmSprite.getText(540) + this.shopName;
                this.rightCommand = this.backCommand;
                // Left id 0 opens the per-item menu and centre id 65 asks for a new price, both in
                // onCommand's shopType 3 branch.
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[listIndex], new Command(0, FarmSprite.getText(37), this), new Command(65, "\u0110\u1ecbnh gi\u00e1", this), null, Layout.itemHeight);
                break;
            }
            case 4: {
                this.title = FarmSprite.getText(540) + this.shopName;
                this.rightCommand = this.backCommand;
                // Left id 2 opens the shop menu and centre id 60 opens the price dialog, both in
                // handleTradeCommand.
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[listIndex], new Command(2, FarmSprite.getText(37), this), new Command(60, FarmSprite.getText(28), this), null, Layout.itemHeight);
                break;
            }
            case 5: {
                this.title = FarmSprite.getText(566);
                this.rightCommand = this.backCommand;
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[listIndex], this.selectCommand, new Command(60, FarmSprite.getText(28), this), null, Layout.itemHeight);
                break;
            }
            case 6: {
                this.title = FarmSprite.getText(549);
                this.rightCommand = this.backCommand;
                // The select command moves from the rows to the screen's left soft key, and the
                // rows carry only the centre buy command.
                this.leftCommand = new Command(0, FarmSprite.getText(27), this);
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[listIndex], null, new Command(60, FarmSprite.getText(28), this), null, Layout.itemHeight);
                break;
            }
            case 7: {
                this.title = "Shop GoKu";
                this.rightCommand = this.backCommand;
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[listIndex], this.selectCommand, new Command(60, FarmSprite.getText(28), this), null, Layout.itemHeight);
                break;
            }
            default:
                break;
        }
        this.container.scrollY = 0;
        // currentItems must point at the list shown, so index-based lookups and total updates
        // reach the right elements.
        this.selectedIndex = listIndex;
        this.currentItems = itemLists[listIndex];
        this.addWidget(this.container);
        if (this.container.getChildCount() > 0) {
            this.container.getChild(0).requestFocus();
        }
    }

    // filters the outfit lists for the given wardrobe tab and sets the matching title
    private Vector createShopTabData(final Vector[] lists, final int tab) {
        // Each case scans its source list from the end, so the result is in reverse order. A tab
        // outside 0 to 6 returns an empty list and leaves the title unchanged.
        final Vector list = new Vector();
        if (tab < 0 || tab > 6) {
            return list;
        }
        switch (tab) {
            case 0: {
                this.title = FarmSprite.getText(221);
                // Tab 0 keeps the category 4 entries of list 0.
                for (int i = lists[0].size(); --i >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) lists[0].elementAt(i)).category == 4) {
                        list.addElement(cacheItem);
                    }
                }
                break;
            }
            case 1: {
                this.title = FarmSprite.getText(259);
                // Tabs 1 and 2 read list 2 and keep categories 2 and 3. Tab 1 admits slot 1 or -1
                // and tab 2 admits slot 0 or -1, so an item with slot -1 appears in both.
                for (int i = lists[2].size(); --i >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) lists[2].elementAt(i)).category == 2 || cacheItem.category == 3) {
                        if (cacheItem.slot == 1 || cacheItem.slot == -1) {
                            list.addElement(cacheItem);
                        }
                    }
                }
                break;
            }
            case 2: {
                this.title = FarmSprite.getText(260);
                for (int i = lists[2].size(); --i >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) lists[2].elementAt(i)).category == 2 || cacheItem.category == 3) {
                        if (cacheItem.slot == 0 || cacheItem.slot == -1) {
                            list.addElement(cacheItem);
                        }
                    }
                }
                break;
            }
            case 3: {
                this.title = FarmSprite.getText(261);
                // Tabs 3 and 4 apply the same slot split to categories 7, 8 and 10 of list 1.
                for (int i = lists[1].size(); --i >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) lists[1].elementAt(i)).category == 7 || cacheItem.category == 8 || cacheItem.category == 10) {
                        if (cacheItem.slot == 1 || cacheItem.slot == -1) {
                            list.addElement(cacheItem);
                        }
                    }
                }
                break;
            }
            case 4: {
                this.title = FarmSprite.getText(262);
                for (int i = lists[1].size(); --i >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) lists[1].elementAt(i)).category == 7 || cacheItem.category == 8 || cacheItem.category == 10) {
                        if (cacheItem.slot == 0 || cacheItem.slot == -1) {
                            list.addElement(cacheItem);
                        }
                    }
                }
                break;
            }
            case 5: {
                this.title = FarmSprite.getText(263);
                // Tabs 5 and 6 split list 0 again: 5 keeps category 9 and 6 keeps everything
                // except 9 and 4. Together with tab 0 they cover list 0 with no overlap.
                for (int i = lists[0].size(); --i >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) lists[0].elementAt(i)).category == 9) {
                        list.addElement(cacheItem);
                    }
                }
                break;
            }
            case 6: {
                this.title = FarmSprite.getText(264);
                for (int i = lists[0].size(); --i >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) lists[0].elementAt(i)).category != 9 && cacheItem.category != 4) {
                        list.addElement(cacheItem);
                    }
                }
                break;
            }
            default:
                break;
        }
        return list;
    }

    public final void showMainMenu() {
        // itemLists[0] becomes the current list before the total is computed, because
        // computeTotalValue reads currentItems.
        this.currentItems = itemLists[0];
        this.totalText = NumberFormat.format(this.computeTotalValue());
        this.rootPanel.removeAll();
        if (this.shopType == 4) {
            this.rightCommand = this.tabsCommand;
            // The shopType 4 layout follows selectedIndex as set by setTabIndex. Left id 8 reaches
            // handleItemCommand for list 0, which confirms selling all, and handleSellCommand for
            // list 1, which shows a two-action menu. Centre id 61 on list 1 shows the actions
            // allowed by the item's flags.
            switch (this.selectedIndex) {
                case 0: {
                    this.container = createItemMenu(new Rect(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[0], new Command(8, FarmSprite.getText(33), this), this.selectCommand, this.tabsCommand, Layout.itemHeight);
                    break;
                }
                case 1: {
                    this.container = createItemMenu(new Rect(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[0], new Command(8, FarmSprite.getText(37), this), new Command(61, FarmSprite.getText(247), this), this.tabsCommand, Layout.itemHeight);
                    break;
                }
                case 2: {
                    this.container = createItemMenu(new Rect(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[0], new Command(0, "Menu", this), new Command(1, FarmSprite.getText(10), this), this.tabsCommand, Layout.itemHeight);
                    // each row its own centre key, labelled as the shared one; the toggle relabels the row's own
                    for (int i = this.container.getChildCount(); --i >= 0 && this.container.getChild(i) instanceof ItemSlot; ) {
                        this.container.getChild(i).middleCommand = new Command(1, FarmSprite.getText(10), this);
                    }
                    break;
                }
                case 3: {
                    // Centre id 1 here makes handleCommand send a worn-item update holding only
                    // this item's name and then drop its row.
                    this.container = createItemMenu(new Rect(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[0], new Command(0, "Menu", this), new Command(1, FarmSprite.getText(255), this), this.tabsCommand, Layout.itemHeight);
                    break;
                }
                default:
                    break;
            }
        }
        else if (this.shopType == 3) {
            // The container starts one soft-key height plus two pixels lower and is 42 pixels
            // shorter. That leaves the strip where paintBackground draws the total in mode 1.
            this.leftCommand = new Command(8, FarmSprite.getText(37), this);
            this.rightCommand = this.tabsCommand;
            this.container = createItemMenu(new Rect(0, Layout.softKeyHeight + Layout.headerHeight + 2, BaseCanvas.width, BaseCanvas.height - 42 - Layout.headerHeight), itemLists[0], null, new Command(61, FarmSprite.getText(247), this), this.tabsCommand, Layout.itemHeight);
        }
        else {
            this.leftCommand = new Command(8, FarmSprite.getText(33), this);
            this.rightCommand = new Command(1, FarmSprite.getText(11), this);
            this.container = createItemMenu(new Rect(0, Layout.softKeyHeight + Layout.headerHeight + 2, BaseCanvas.width, BaseCanvas.height - 42 - Layout.headerHeight), itemLists[0], null, this.selectCommand, this.backCommand, Layout.itemHeight);
        }
        this.addWidget(this.container);
        if (this.container.getChildCount() > 0) {
            this.container.getChild(0).requestFocus();
        }
    }

    private void handleCommand(final Object arg) {
        // Handles shopType 4, mode 1, lists 2 and 3. Id 0 opens a menu offering 2 (destroy) and 4
        // (details), 2 asks to confirm, 3 sends the destroy request, 4 shows details, 1 toggles or
        // removes, and 7 returns to the category tabs.
        final Command command = (Command) ((Object[]) arg)[0];

        switch (command.id) {
            case 0: {
                this.selectedShopItem = this.getSelectedItem();
                final Vector list = new Vector();
                list.addElement(new Command(2, "H\u1ee7y", this));
                list.addElement(new Command(4, "Xem t.tin", this));
                this.showMenu(list, 0);
                return;
            }
            case 1: {
                this.selectedShopItem = this.getSelectedItem();
                if (this.selectedShopItem == null) {
                    return;
                }
                this.dirty = true;
                // List 2 toggles the item in the avatar's worn list and relabels only the focused
                // row's centre command: text 254 when the item is marked, 255 otherwise. List 3
                // sends a worn update with this single name and drops its row.
                switch (this.selectedIndex) {
                    case 2: {
                        CacheUtil.setItem(CacheUtil.ownAvatar.items, this.selectedShopItem, true);
                        if (this.selectedShopItem.marked) {
                            this.container.getFocused(true).middleCommand.label = FarmSprite.getText(254);
                            return;
                        }
                        this.container.getFocused(true).middleCommand.label = FarmSprite.getText(255);
                        return;
                    }
                    case 3: {
                        FarmSprite.sendWornItems(new String[] { this.selectedShopItem.name });
                        this.removeItemByName(this.selectedShopItem.name);
                        return;
                    }
                    default:
                        return;
                }
            }
            case 2: {
                if (this.selectedShopItem != null) {
                    Dialog.showConfirm("B\u1ea1n mu\u1ed1n h\u1ee7y ", new Command(3, "Ok", this), Command.cancel);
                    return;
                }
                break;
            }
            case 3: {
                ((Screen) BaseCanvas.currentScreen).closeOverlay();
                // An item the avatar is wearing is refused with a message. Otherwise the destroy
                // request is sent and the item leaves both itemLists[0] and the rows at once,
                // without waiting for a reply.
                if (this.selectedShopItem != null && this.selectedShopItem instanceof CacheItem) {
                    final String code = this.selectedShopItem.name;
                    if (!CacheUtil.ownAvatar.isWearing(code)) {
                        GameProtocol.sendDestroyItem(code);
                        itemLists[0].removeElement(this.selectedShopItem);
                        this.removeItemByName(this.selectedShopItem.name);
                        return;
                    }
                    Dialog.showMessage("Kh\u00f4ng th\u1ec3 h\u1ee7y \u0111\u1ed3 \u0111ang s\u1eed d\u1ee5ng");
                    return;
                }
                break;
            }
            case 4: {
                if (this.selectedShopItem != null) {
                    this.selectedShopItem.showActions(null, null, null);
                }
                return;
            }
            case 7: {
                this.rootPanel.removeAll();
                this.loadTabItems();
                break;
            }
            default:
                return;
        }
    }

    private void removeItemByName(final String name) {
        // Removes only the first row whose item name matches. If rows remain, it relays them out
        // and focuses the first one; if none remain, the empty container is left as is.
        for (int i = this.container.getChildCount(); --i >= 0; ) {
            if (((CacheItem) ((ItemSlot) this.container.getChild(i)).item).name.equals(name)) {
                this.container.remove(this.container.getChild(i));
                break;
            }
        }
        if (this.container.getChildCount() > 0) {
            this.container.relayout(1);
            this.container.getChild(0).requestFocus();
        }
    }

    private void showItemDetail(final CacheItem cacheItem) {
        // Null input does nothing. ShopType 3 shows a count and description dialog and uses
        // altImage when image is null. Other types build lines for price, gender, value,
        // durability, an avatar-fit warning and description.
        if (cacheItem == null) {
            return;
        }
        if (this.shopType == 3) {
            final String[] lines = { FarmSprite.getText(9) + ": " + cacheItem.count, FarmSprite.getText(354) + ": " + cacheItem.description };
            if (cacheItem.image == null) {
                CommandHandler.instance.showImageDialog(cacheItem.altImage, cacheItem.title, lines, null, null, null, true);
            }
            else {
                CommandHandler.instance.showImageDialog(cacheItem.image, cacheItem.title, lines, null, null, null, true);
            }
        }
        else {
            final Vector vector = new Vector();
            final String priceLabel = FarmSprite.getText(0) + ": ";
            // buyPrice is the amount in the currency paid at index 0 of showPriceDialog (money
            // icon) and sellPrice the one at index 1 (gold icon). Buy 100 and sell 5 give one line
            // naming both amounts, only one positive amount gives that part alone, and both at
            // zero give no price line.
            if (cacheItem.buyPrice > 0) {
                String priceLine = priceLabel + cacheItem.buyPrice + " " + FarmSprite.getText(84);
                if (cacheItem.sellPrice > 0) {
                    priceLine = priceLine + ", " + cacheItem.sellPrice + " " + FarmSprite.getText(251);
                }
                vector.addElement(priceLine);
            }
            else if (cacheItem.sellPrice > 0) {
                vector.addElement(priceLabel + cacheItem.sellPrice + " " + FarmSprite.getText(251));
            }
            // In the outfit shop, a slot of 1 or 0 narrows this line to text 212 or text 213. Any
            // other slot lists both.
            if (this.shopType == 1) {
                String genderLine = FarmSprite.getText(352) + ": " + FarmSprite.getText(212) + "-" + FarmSprite.getText(213);
                if (this.selectedShopItem.slot == 1) {
                    genderLine = FarmSprite.getText(352) + ": " + FarmSprite.getText(212);
                }
                else if (this.selectedShopItem.slot == 0) {
                    genderLine = FarmSprite.getText(352) + ": " + FarmSprite.getText(213);
                }
                vector.addElement(genderLine);
            }
            // Category 1 items show their value with an hp suffix under text 567; all others show
            // it under text 57.
            if (this.selectedShopItem.category == 1) {
                vector.addElement(FarmSprite.getText(567) + ": " + this.selectedShopItem.value + "hp");
            }
            else {
                vector.addElement(FarmSprite.getText(57) + ": " + this.selectedShopItem.value);
            }
            vector.addElement(FarmSprite.getText(353) + ": " + this.selectedShopItem.durability);
            // An item for the other avatar type, with slot 0 or 1 different from the player's,
            // gets the warning line. Slot -1 fits both.
            if (this.selectedShopItem.slot >= 0 && this.selectedShopItem.slot != GameState.localPlayer.avatarType) {
                vector.addElement(FarmSprite.getText(265));
            }
            if (cacheItem.description != null && cacheItem.description.length() > 0) {
                vector.addElement(FarmSprite.getText(354) + ": " + cacheItem.description);
            }
            final int size;
            if ((size = vector.size()) > 0) {
                final String[] lines = new String[size];
                for (int i = 0; i < size; ++i) {
                    lines[i] = (String) vector.elementAt(i);
                }
                // The outfit shop uses the preview dialog, fed with pendingItems and the slot from
                // getShopSlotTarget. Both dialogs carry centre id 62, which reopens the price
                // dialog for selectedShopItem.
                if (this.shopType == 1) {
                    CommandHandler.instance.showDialog(this.pendingItems, this.getShopSlotTarget(cacheItem.slot), cacheItem.title, lines, null, new Command(62, FarmSprite.getText(28), this), null);
                }
                else {
                    CommandHandler.instance.showImageDialog(cacheItem.altImage, cacheItem.title, lines, null, new Command(62, FarmSprite.getText(28), this), null, false);
                }
            }
        }
    }

    private byte getShopSlotTarget(final byte slot) {
        // Tabs 1 and 3 fix the preview slot at 1, and tabs 2 and 4 fix it at 0. Other tabs use the
        // player's avatar type when the item's slot is -1 or matches it, and the opposite type
        // otherwise; avatarType 0 with slot 1 gives 1.
        switch (this.tabIndex) {
            case 1:
            case 3: {
                return 1;
            }
            case 2:
            case 4: {
                return 0;
            }
            default: {
                if (slot == -1 || slot == GameState.localPlayer.avatarType) {
                    return GameState.localPlayer.avatarType;
                }
                return (byte) ((GameState.localPlayer.avatarType == 0) ? 1 : 0);
            }
        }
    }

    public final void paintBackground() {
        // Fills the whole screen white (0xFFFFFF). Only mode 1 with shopType 0 or 3 then draws the
        // label, money icon and totalText on one line just under the header, each part moving x on
        // by the width of the one before.
        BaseCanvas.graphics.setColor(16777215);
        BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.width, BaseCanvas.height);
        switch (this.mode) {
            case 1: {
                switch (this.shopType) {
                    case 0:
                    case 3: {
                        final int y = Layout.headerHeight + Layout.padding;
                        int x = Layout.padding;
                        final String label = FarmSprite.getText(31) + ": ";
                        Fonts.font.drawString(BaseCanvas.graphics, label, x, y, 0);
                        x += Fonts.font.stringWidth(label);
                        BaseCanvas.graphics.drawImage(Fonts.assets.moneyIcon, x, y, 0);
                        x += Fonts.assets.moneyIcon.getWidth();
                        Fonts.font.drawString(BaseCanvas.graphics, this.totalText, x, y, 0);
                        return;
                    }
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }

    private ShopItem getSelectedCrop() {
        // Takes the item from currentItems at the focused row's index, which assumes the rows and
        // the list share one order, and copies the row's icon onto it for the detail dialog. No
        // focus (an index below 0) or any exception, such as an index past the list's end, gives
        // null.
        try {
            final int index;
            if ((index = this.container.getFocusedIndex()) < 0) {
                return null;
            }
            final ItemSlot itemSlot = (ItemSlot) this.container.getChild(index);
            final ShopItem crop = (ShopItem) this.currentItems.elementAt(index);
            crop.icon = itemSlot.item.getIcon();
            return crop;
        }
        catch (Exception ex) {
            return null;
        }
    }

    private ShopItemInfo getSelectedInfo() {
        // Same index lookup as getSelectedCrop, for ShopItemInfo rows, and null on no focus or any
        // exception.
        try {
            final int index;
            if ((index = this.container.getFocusedIndex()) < 0) {
                return null;
            }
            return (ShopItemInfo) this.currentItems.elementAt(index);
        }
        catch (Exception ex) {
            return null;
        }
    }

    private static int readQuantityInput() {
        // Reads field 0 of the current input overlay. Non-numeric text returns 0, which the
        // caller's test for a positive value rejects, so "12" gives 12 and "x" gives 0.
        int quantity;
        try {
            quantity = Integer.parseInt(((InputScreen) Screen.currentOverlay).getValue(0));
        }
        catch (NumberFormatException ex) {
            quantity = 0;
        }
        return quantity;
    }

    public static void showPriceDialog(final int[] prices, final Command command) {
        // Shows one row for each positive price among the first two entries: index 0 with the
        // money icon, index 1 with the gold icon. Nothing opens when the array is null, empty or
        // holds no positive price.
        if (prices == null || prices.length == 0) {
            return;
        }
        boolean priced = false;
        for (int i = 0; i < prices.length; ++i) {
            if (prices[i] > 0) {
                priced = true;
            }
        }
        if (!priced) {
            return;
        }
        final Dialog dialog;
        // The width is 150 pixels, unless the screen is 150 or narrower; then it is the screen
        // width less padding on both sides, so width 128 with padding 4 gives 120.
        if (150 < BaseCanvas.width) {
            dialog = new Dialog(0, 0, 150, 80);
        }
        else {
            dialog = new Dialog(0, 0, BaseCanvas.width - (Layout.padding << 1), 80);
        }
        dialog.padding = Layout.padding;
        final Label title = new Label(FarmSprite.getText(351));
        title.align = 17;
        dialog.add(title);
        dialog.add(new DividerView());
        for (int j = 0; j < 2; ++j) {
            if (prices[j] > 0) {
                final Sprite sprite = new Sprite();
                if (j == 1) {
                    final IImage icon = Fonts.assets.goldIcon;
                    sprite.setImage(icon, new Size(icon.getHeight(), icon.getHeight()), true);
                    sprite.iconStyle = 3;
                    sprite.refresh();
                    sprite.textColor = -13538619;
                }
                else if (j == 0) {
                    sprite.setImage(Fonts.assets.moneyIcon);
                    sprite.iconStyle = 2;
                    sprite.textColor = -13538619;
                }
                sprite.setText(" " + NumberFormat.format(prices[j]));
                // Each row gets its own copy of the caller's command, with the same id and
                // listener, and data of {caller's data, price index}. Handlers read element 1 as
                // the currency byte and, for shopTypes 0 and 6, element 0 as the quantity. Data 3
                // on the gold row gives {3, 1}.
                sprite.middleCommand = new Command(command.id, FarmSprite.getText(28), command.listener);
                sprite.middleCommand.data = new Integer[] { (Integer) command.data, j };
                dialog.add(sprite);
            }
        }
        dialog.rightCommand = Command.cancel;
        // The children are title (0), divider (1) and the price rows from 2 on. Focus ends on
        // child 2, the first priced row.
        dialog.getChild(1).requestFocus();
        // The dialog starts centred horizontally just below the screen, with targetY at the
        // vertical centre: screen height 320 and dialog height 80 give 120.
        dialog.setBounds(BaseCanvas.width - dialog.width >> 1, BaseCanvas.height, dialog.width, dialog.height);
        dialog.targetY = BaseCanvas.height - dialog.height >> 1;
        dialog.relayout(1);
        dialog.cyclic = true;
        dialog.show(true);
        dialog.getChild(2).requestFocus();
    }

    public final void onCommand(final Object arg) {
        // Every command fired with this screen as listener arrives here, as an Object[] whose
        // element 0 is the Command. Dispatch goes by mode, then shopType, then command id.
        switch (this.mode) {
            case 0: {
                switch (this.shopType) {
                    case 0: {
                        this.handleItemCommand(arg);
                        return;
                    }
                    case 1: {
                        this.handleBuyCommand(arg);
                        return;
                    }
                    case 2:
                    case 7: {
                        // Buy flow shared by shopTypes 2, 7 and 5. Id 60 or 62 checks the slot and
                        // opens the price dialog, and each price row fires id 4. Id 4 asks for
                        // confirmation with a new id 17 command carrying the row's data, and 17
                        // sends the purchase with the chosen currency.
                        final Command command = (Command) ((Object[]) arg)[0];
                        switch (command.id) {
                            case 0: {
                                this.selectedShopItem = this.getSelectedItem();
                                if (this.selectedShopItem != null) {
                                    this.showItemDetail(this.selectedShopItem);
                                    return;
                                }
                                break;
                            }
                            case 1: {
                                clearCache();
                                Screen.returnToScreen(null);
                                return;
                            }
                            case 4: {
                                this.tradeCommand = new Command(17, FarmSprite.getText(28), this);
                                this.tradeCommand.data = command.data;
                                Dialog.showConfirm(FarmSprite.getText(225), this.tradeCommand, Command.cancel);
                                return;
                            }
                            case 17: {
                                if (this.selectedShopItem != null && command.data != null) {
                                    final Integer[] payment;
                                    if ((payment = (Integer[]) command.data) == null || payment.length != 2) {
                                        return;
                                    }
                                    FarmSprite.sendPurchase(this.selectedShopItem.itemId, payment[1].byteValue());
                                    this.closeOverlay();
                                }
                                // The confirm command's data is cleared after each use, even when
                                // no purchase was sent.
                                this.tradeCommand.data = null;
                                return;
                            }
                            case 60: {
                                this.selectedShopItem = this.getSelectedItem();
                                if (this.selectedShopItem != null) {
                                    // An item with slot 0 or 1 that differs from the player's
                                    // avatarType shows message 215 instead of prices. Slot 1 with
                                    // avatarType 0 is refused, and slot -1 always passes.
                                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.localPlayer.avatarType) {
                                        Dialog.showMessage(FarmSprite.getText(215));
                                        return;
                                    }
                                    this.showQuantityDialog(new int[] { this.selectedShopItem.buyPrice, this.selectedShopItem.sellPrice }, 1);
                                    return;
                                }
                                break;
                            }
                            case 62: {
                                if (this.selectedShopItem != null) {
                                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.localPlayer.avatarType) {
                                        Dialog.showMessage(FarmSprite.getText(215));
                                        return;
                                    }
                                    this.showQuantityDialog(new int[] { this.selectedShopItem.buyPrice, this.selectedShopItem.sellPrice }, 1);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    case 3: {
                        // Own-shop editing. Id 0 opens an item menu offering toggle mark (67),
                        // details (72), list marked items (68) and advert (73). Ids 65 and 66 set
                        // a price, 1 leaves, and 70 and 71 answer the leave prompt.
                        final Command command = (Command) ((Object[]) arg)[0];
                        switch (command.id) {
                            case 0: {
                                this.selectedShopItem = this.getSelectedItem();
                                if (this.selectedShopItem != null) {
                                    final Vector list = new Vector();
                                    if (this.selectedShopItem.marked) {
                                        list.addElement(new Command(67, FarmSprite.getText(281), this));
                                    }
                                    else {
                                        list.addElement(new Command(67, FarmSprite.getText(10), this));
                                    }
                                    list.addElement(new Command(72, FarmSprite.getText(79), this));
                                    list.addElement(new Command(68, FarmSprite.getText(545), this));
                                    list.addElement(new Command(73, FarmSprite.getText(546), this));
                                    this.showMenu(list, 0);
                                    return;
                                }
                                break;
                            }
                            case 1: {
                                WorldMapScreen.shopOwnerId = -1;
                                boolean hasMarked = false;
                                // Marked rows are looked for only when a price was entered since
                                // the last sellSelected.
                                if (this.priceEdited) {
                                    int i = this.container.getChildCount();
                                    while (--i >= 0) {
                                        if (((CacheItem) ((ItemSlot) this.container.getChild(i)).item).marked) {
                                            hasMarked = true;
                                            break;
                                        }
                                    }
                                }
                                if (hasMarked) {
                                    // OK (70) lists the marked items and then leaves; Cancel (71)
                                    // leaves without listing them.
                                    Dialog.showConfirm(FarmSprite.getText(257), new Command(70, Command.ok.label, this), new Command(71, Command.cancel.label, this));
                                    return;
                                }
                                clearCache();
                                Screen.returnToScreen(null);
                                return;
                            }
                            case 65: {
                                this.selectedShopItem = this.getSelectedItem();
                                if (this.selectedShopItem != null) {
                                    Dialog.showInput(FarmSprite.getText(538) + ": " + this.selectedShopItem.title, new Command(66, FarmSprite.getText(59), this), Command.cancel, 1);
                                    this.inputField = ((InputScreen) Screen.currentOverlay).items[0];
                                    return;
                                }
                                break;
                            }
                            case 66: {
                                if (this.selectedShopItem != null) {
                                    try {
                                        this.priceEdited = true;
                                        final int price;
                                        // Only a positive price is stored. It also marks the item,
                                        // builds the price text with NumberFormat and closes the
                                        // input. Zero or a negative value leaves the input open,
                                        // and non-numeric text is ignored.
                                        if ((price = Integer.parseInt(this.inputField.getText())) > 0) {
                                            this.selectedShopItem.buyPrice = price;
                                            this.selectedShopItem.priceText = FarmSprite.getText(538) + ": " + NumberFormat.format(price) + " " + FarmSprite.getText(84);
                                            this.selectedShopItem.marked = true;
                                            ((Screen) BaseCanvas.currentScreen).closeOverlay();
                                        }
                                        return;
                                    }
                                    catch (NumberFormatException ex) {
                                        return;
                                    }
                                }
                                break;
                            }
                            case 67: {
                                if (this.selectedShopItem != null) {
                                    this.selectedShopItem.marked = !this.selectedShopItem.marked;
                                    return;
                                }
                                break;
                            }
                            case 68: {
                                this.sellSelected();
                                return;
                            }
                            case 70: {
                                this.sellSelected();
                                clearCache();
                                Screen.returnToScreen(null);
                                return;
                            }
                            case 71: {
                                clearCache();
                                Screen.returnToScreen(null);
                                return;
                            }
                            case 72: {
                                if (this.selectedShopItem != null) {
                                    this.showItemDetail(this.selectedShopItem);
                                    return;
                                }
                                break;
                            }
                            case 73: {
                                Dialog.showInput(FarmSprite.getText(546), new Command(74, FarmSprite.getText(59), this), Command.cancel, 0);
                                this.inputField = ((InputScreen) Screen.currentOverlay).items[0];
                                return;
                            }
                            case 74: {
                                try {
                                    this.closeOverlay();
                                    final String advert;
                                    // A non-empty advert goes out in packet 108 after two fixed
                                    // leading bytes. A write failure is ignored and the packet is
                                    // still sent, then released.
                                    if ((advert = this.inputField.getText()).length() > 0) {
                                        final Packet packet = new Packet(108);
                                        try {
                                            packet.output().writeByte(9);
                                            packet.output().writeByte(31);
                                            packet.output().writeUTF(advert);
                                        }
                                        catch (Exception ex) {
                                        }
                                        GameProtocol.connection.send(packet);
                                        packet.release();
                                    }
                                    return;
                                }
                                catch (Exception ex) {
                                    break;
                                }
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    case 4: {
                        this.handleTradeCommand(arg);
                        return;
                    }
                    case 5: {
                        final Command command = (Command) ((Object[]) arg)[0];
                        switch (command.id) {
                            case 0: {
                                this.selectedShopItem = this.getSelectedItem();
                                if (this.selectedShopItem != null) {
                                    this.showItemDetail(this.selectedShopItem);
                                    return;
                                }
                                break;
                            }
                            case 1: {
                                clearCache();
                                Screen.returnToScreen(null);
                                return;
                            }
                            case 4: {
                                this.tradeCommand = new Command(17, FarmSprite.getText(28), this);
                                this.tradeCommand.data = command.data;
                                Dialog.showConfirm(FarmSprite.getText(225), this.tradeCommand, Command.cancel);
                                return;
                            }
                            case 17: {
                                if (this.selectedShopItem != null && command.data != null) {
                                    final Integer[] payment;
                                    if ((payment = (Integer[]) command.data) == null || payment.length != 2) {
                                        return;
                                    }
                                    FarmSprite.sendPurchase(this.selectedShopItem.itemId, payment[1].byteValue());
                                    this.closeOverlay();
                                }
                                this.tradeCommand.data = null;
                                return;
                            }
                            case 60: {
                                this.selectedShopItem = this.getSelectedItem();
                                if (this.selectedShopItem != null) {
                                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.localPlayer.avatarType) {
                                        Dialog.showMessage(FarmSprite.getText(215));
                                        return;
                                    }
                                    this.showQuantityDialog(new int[] { this.selectedShopItem.buyPrice, this.selectedShopItem.sellPrice }, 1);
                                    return;
                                }
                                break;
                            }
                            case 62: {
                                if (this.selectedShopItem != null) {
                                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.localPlayer.avatarType) {
                                        Dialog.showMessage(FarmSprite.getText(215));
                                        return;
                                    }
                                    this.showQuantityDialog(new int[] { this.selectedShopItem.buyPrice, this.selectedShopItem.sellPrice }, 1);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    case 6: {
                        this.handleSellCommand(arg);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 1: {
                switch (this.shopType) {
                    case 0: {
                        this.handleItemCommand(arg);
                        return;
                    }
                    case 1: {
                        this.handleBuyCommand(arg);
                        return;
                    }
                    case 2:
                    case 3: {
                        this.handleSellCommand(arg);
                        return;
                    }
                    case 4: {
                        final boolean handled;
                        // the category list is shown when its first entry is a placeholder
                        if (this.container.getChildCount() > 0 && this.container.getChild(0) instanceof ItemSlot && ((ItemSlot) this.container.getChild(0)).item instanceof CacheItem && ((CacheItem) ((ItemSlot) this.container.getChild(0)).item).itemId == -1) {
                            // In the category list, id 1 leaves the screen and any other id opens
                            // the focused category through setTabIndex.
                            switch (((Command) ((Object[]) arg)[0]).id) {
                                case 1: {
                                    // The array is sized to the current worn list. When dirty is
                                    // set, it is filled with each item's name and sent.
                                    String[] wornNames = new String[CacheUtil.ownAvatar.items.size()];
                                    if (this.dirty) {                // an empty list too: the last worn item taken off
                                        for (int i = 0; i < wornNames.length; ++i) {
                                            wornNames[i] = ((CacheItem) CacheUtil.ownAvatar.items.elementAt(i)).name;
                                        }
                                        FarmSprite.sendWornItems(wornNames);
                                    }
                                    clearCache();
                                    Screen.returnToScreen(null);
                                    break;
                                }
                                default:
                                    this.setTabIndex(this.container.getFocusedIndex());
                                    break;
                            }
                            handled = true;
                        }
                        else {
                            handled = false;
                        }
                        // Inside a category, selectedIndex picks the handler: list 0 as farm
                        // items, list 1 as storehouse items, lists 2 and 3 as outfits.
                        if (!handled) {
                            switch (this.selectedIndex) {
                                case 0: {
                                    this.handleItemCommand(arg);
                                    return;
                                }
                                case 1: {
                                    this.handleSellCommand(arg);
                                    return;
                                }
                                case 2:
                                case 3: {
                                    this.handleCommand(arg);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 2: {
                // Mode 2 is the player list built by showItems; mode 5 below is the room list
                // built by showItemList.
                this.handleMenuCommand(arg);
                break;
            }
            case 5: {
                this.handleRoomCommand(arg);
                return;
            }
            default: {
                break;
            }
        }
    }

    private void setTabIndex(final int focusedIndex) {
        // With nothing focused, row 0 gets focus and tab 0 is used. Both selectedIndex and
        // tabIndex take the tab, its list is requested and a waiting dialog shown. profileOpened
        // is true except for tab 3, which requests the same outfits as tab 2.
        int tab = focusedIndex;
        if (tab < 0) {
            this.container.getChild(0).requestFocus();
            tab = 0;
        }
        this.selectedIndex = tab;
        this.tabIndex = tab;
        FarmMenu.profileOpened = true;
        switch (tab) {
            case 0: {
                FarmSprite.requestItems();
                break;
            }
            case 1: {
                GameProtocol.sendRequestOwnHomeItems();
                break;
            }
            case 2: {
                FarmSprite.requestOutfits();
                break;
            }
            case 3: {
                FarmMenu.profileOpened = false;
                FarmSprite.requestOutfits();
                break;
            }
            default:
                break;
        }
        Dialog.showWaiting();
    }

    private void sellSelected() {
        // Collects every marked row with a positive price, so three marked rows priced 100, 0 and
        // 40 send two items. An empty selection shows message 544 instead. priceEdited is cleared
        // in both cases.
        final Vector forSale = new Vector();
        int i = this.container.getChildCount();
        while (--i >= 0) {
            final CacheItem cacheItem;
            if ((cacheItem = (CacheItem) ((ItemSlot) this.container.getChild(i)).item).marked && cacheItem.buyPrice > 0) {
                forSale.addElement(cacheItem);
            }
        }
        if (!forSale.isEmpty()) {
            FarmSprite.sendSellList(forSale);
            Dialog.showWaiting();
        }
        else {
            Dialog.showMessage(FarmSprite.getText(544));
        }
        this.priceEdited = false;
    }

    private void handleMenuCommand(final Object arg) {
        // Player list actions. Id 0 returns, 1 saves the focused player and shows the action menu,
        // 2 visits that player in guest mode through screen 29, 5 requests details, and 6 asks to
        // confirm a friend request. Ids 2, 5 and 6 need a saved player.
        switch (((Command) ((Object[]) arg)[0]).id) {
            case 0: {
                Screen.returnToScreen(null);
                return;
            }
            case 1: {
                this.selectedPlayer = this.getSelectedPlayer();
                this.showActionMenu();
                return;
            }
            case 2: {
                if (this.selectedPlayer != null) {
                    final CacheEntry visitRequest = new CacheEntry();
                    visitRequest.id = this.selectedPlayer.playerId;
                    ProfileScreen.guestMode = true;
                    GameState.screenId = 29;
                    CommandHandler.dispatchScreen(visitRequest);
                }
                return;
            }
            case 5: {
                if (this.selectedPlayer != null) {
                    FarmSprite.requestPlayerDetails(this.selectedPlayer.playerId);
                    Dialog.showWaiting();
                    return;
                }
                break;
            }
            case 6: {
                if (this.selectedPlayer != null) {
                    CommandHandler.confirmFriendRequest(this.selectedPlayer.name);
                }
                break;
            }
            default:
                return;
        }
    }

    private void handleBuyCommand(final Object arg) {
        // Outfit shop commands. Id 0 resets the preview list to the focused item and opens its
        // detail dialog. Id 1 puts back the worn list saved by setTriedItems before leaving, so
        // previewed items are not kept.
        final Command command = (Command) ((Object[]) arg)[0];

        switch (command.id) {
            case 0: {
                this.selectedShopItem = this.getSelectedItem();
                if (this.selectedShopItem == null) {
                    return;
                }
                this.pendingItems.removeAllElements();
                this.pendingItems.addElement(this.selectedShopItem);
                this.showItemDetail(this.selectedShopItem);
                return;
            }
            case 1: {
                clearCache();
                CacheUtil.ownAvatar.setItems(this.worn);
                Screen.returnToScreen(null);
                return;
            }
            case 4: {
                (this.tradeCommand = new Command(17, FarmSprite.getText(28), this)).data = command.data;
                Dialog.showConfirm(FarmSprite.getText(225), this.tradeCommand, Command.cancel);
                return;
            }
            case 6: {
                // A cached list opens at once; otherwise the category is requested. Tab 4 maps to
                // category 2, so a non-empty itemLists[1] is shown, and an empty one makes it
                // request category 2.
                this.tabIndex = this.container.getFocusedIndex();
                final int category;
                if ((category = this.tabToCategory(this.tabIndex)) > 0 && itemLists != null && itemLists[category - 1] != null && !itemLists[category - 1].isEmpty()) {
                    this.selectTab(category - 1);
                    return;
                }
                Dialog.showWaiting();
                if (this.shopType == 1) {
                    FarmSprite.requestItemList((byte) category);
                    return;
                }
                break;
            }
            // Going back to the tabs empties the preview list and every shared list, so reopening
            // a tab requests fresh data.
            case 7: {
                this.rootPanel.removeAll();
                this.rightCommand = this.backCommand;
                this.leftCommand = null;
                this.pendingItems.removeAllElements();
                int i = itemLists.length;
                while (--i >= 0) {
                    if (itemLists[i] != null) {
                        itemLists[i].removeAllElements();
                    }
                }
                switch (this.mode) {
                    case 0:
                        this.title = FarmSprite.getText(21);
                        this.loadTabItems();
                        return;
                    default:
                        return;
                }
            }
            case 17: {
                if (this.selectedShopItem != null && command.data != null) {
                    final Integer[] payment;
                    if ((payment = (Integer[]) command.data) == null || payment.length != 2) {
                        return;
                    }
                    // Only the currency index (element 1) is sent, with the item's id.
                    FarmSprite.sendPurchase(this.selectedShopItem.itemId, payment[1].byteValue());
                    Dialog.showWaiting();
                }
                this.tradeCommand.data = null;
                return;
            }
            case 60: {
                this.selectedShopItem = this.getSelectedItem();
                if (this.selectedShopItem != null) {
                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.localPlayer.avatarType) {
                        Dialog.showMessage(FarmSprite.getText(215));
                        return;
                    }
                    this.showQuantityDialog(new int[] { this.selectedShopItem.buyPrice, this.selectedShopItem.sellPrice }, 1);
                    return;
                }
                break;
            }
            case 62: {
                if (this.selectedShopItem != null) {
                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.localPlayer.avatarType) {
                        Dialog.showMessage(FarmSprite.getText(215));
                        return;
                    }
                    this.showQuantityDialog(new int[] { this.selectedShopItem.buyPrice, this.selectedShopItem.sellPrice }, 1);
                }
                break;
            }
            default:
                break;
        }
    }

    private void showQuantityDialog(final int[] prices, final int quantity) {
        // Multiplies the given prices by quantity in place, then shows the price dialog, whose
        // rows fire id 4. ShopTypes 0 and 6 attach the quantity as data, and types 1, 2, 4, 5 and
        // 7 attach none. Any other type gets id -1 instead. Prices {20, 2} with quantity 5 show
        // 100 and 10.
        Command command = new Command(4, FarmSprite.getText(59), this);
        switch (this.shopType) {
            case 0:
            case 6: {
                command.data = quantity;
                break;
            }
            case 1:
            case 2:
            case 4:
            case 5:
            case 7: {
                break;
            }
            default: {
                command = new Command(-1, FarmSprite.getText(28), this);
                break;
            }
        }
        for (int i = 0; i < prices.length; ++i) {
            prices[i] *= quantity;
        }
        showPriceDialog(prices, command);
    }

    public final void addTriedItem(final CacheItem bought) {
        // Adds the bought item to the preview list and redraws the avatar preview for the player's
        // avatar type.
        CacheUtil.setItem(this.triedItems, bought, false);
        CacheUtil.preview(this.triedItems, GameState.localPlayer.avatarType);
    }

    private CacheItem getSelectedItem() {
        final Component focused;
        // Returns the item of the focused ItemSlot, found with a search flag of true, or null when
        // focus is on something else.
        if ((focused = this.container.getFocused(true)) instanceof ItemSlot) {
            return (CacheItem) ((ItemSlot) focused).item;
        }
        return null;
    }

    private PlayerEntry getSelectedPlayer() {
        final Component focused;
        if ((focused = this.container.getFocused(true)) instanceof ItemSlot) {
            return (PlayerEntry) ((ItemSlot) focused).item;
        }
        return null;
    }

    private Monster getSelectedRoom() {
        final Component focused;
        // Works only in mode 5, where room rows are StatusPanels.
        if (this.mode == 5 && (focused = this.container.getFocused(true)) instanceof StatusPanel) {
            return (Monster) ((StatusPanel) focused).item;
        }
        return null;
    }

    private void handleItemCommand(final Object arg) {
        // Farm-item shop commands. Buying with screenType 27 goes from 0 (detail in mode 0,
        // summary in mode 1) to 3 or 2 (quantity input prefilled with 1), then 60 (price dialog
        // scaled by the quantity), 4 (confirm) and 17 (purchase). Selling goes 50 then 53, or 8/9
        // and 51/52 to sell everything.
        final Command command = (Command) ((Object[]) arg)[0];

        switch (command.id) {
            case 0: {
                this.selectedItem = this.getSelectedCrop();
                if (this.selectedItem == null) {
                    return;
                }
                if (this.mode == 0) {
                    this.showCropDialog((Plant) this.selectedItem);
                    return;
                }
                if (this.mode == 1) {
                    this.showCropSummary(this.selectedItem);
                    return;
                }
                break;
            }
            case 1: {
                FarmScreen.getInstance().changeScreen(1);
                return;
            }
            case 2: {
                this.selectedItem = this.getSelectedCrop();
                // The input's OK key is buyCommand (id 60), whose case reads the number back
                // through readQuantityInput.
                if (this.screenType == 27) {
                    Dialog.showInput(FarmSprite.getText(9), this.buyCommand, Command.cancel, 1);
                    if (ShopScreen.currentOverlay instanceof InputScreen) {
                        ((InputScreen) ShopScreen.currentOverlay).items[0].setText("1");
                        return;
                    }
                }
                break;
            }
            case 3: {
                if (this.selectedItem == null) {
                    return;
                }
                if (this.screenType == 27) {
                    Dialog.showInput(FarmSprite.getText(9), this.buyCommand, Command.cancel, 1);
                    if (ShopScreen.currentOverlay instanceof InputScreen) {
                        ((InputScreen) ShopScreen.currentOverlay).items[0].setText("1");
                        return;
                    }
                }
                break;
            }
            case 4: {
                this.tradeCommand = new Command(17, FarmSprite.getText(28), this);
                this.tradeCommand.data = command.data;
                Dialog.showConfirm(FarmSprite.getText(225), this.tradeCommand, Command.cancel);
                return;
            }
            case 17: {
                if (this.selectedItem != null && command.data != null) {
                    final Integer[] payment;
                    if ((payment = (Integer[]) command.data) == null || payment.length != 2) {
                        return;
                    }
                    if (this.screenType == 27) {
                        // payment[0] is the quantity attached by showQuantityDialog and payment[1]
                        // is the currency, so {5, 0} buys five using the first currency.
                        GameProtocol.sendBuyFarmItem(this.selectedItem.id, payment[0].intValue(), payment[1].byteValue());
                    }
                    Dialog.showWaiting();
                }
                this.tradeCommand.data = null;
                // falls through
            }
            case 5: {
                this.closeOverlay();
                return;
            }
            case 6: {
                final int tab;
                if ((tab = this.container.getFocusedIndex()) < 0) {
                    return;
                }
                this.tabIndex = tab;
                // A tab whose list is already cached opens at once. An empty or missing one is
                // requested, for screenType 27 only, and a waiting dialog shows.
                if (itemLists[tab] != null && !itemLists[tab].isEmpty()) {
                    this.selectTab(tab);
                    this.rightCommand = this.tabsCommand;
                    return;
                }
                if (this.screenType == 27) {
                    GameProtocol.sendPanelOpen(tab);
                }
                Dialog.showWaiting();
                return;
            }
            case 7: {
                this.rootPanel.removeAll();
                this.rightCommand = this.backCommand;
                this.leftCommand = null;
                int i = itemLists.length;
                while (--i >= 0) {
                    if (itemLists[i] != null) {
                        itemLists[i].removeAllElements();
                    }
                }
                // Mode 1 rebuilds the tabs for shopType 4 and otherwise puts the current container
                // back.
                switch (this.mode) {
                    case 0:
                        this.title = FarmSprite.getText(21);
                        this.loadTabItems();
                        return;
                    case 1:
                        if (this.shopType == 4) {
                            this.loadTabItems();
                            return;
                        }
                        this.addWidget(this.container);
                        return;
                    default:
                        return;
                }
            }
            case 8: {
                Dialog.showConfirm(FarmSprite.getText(33) + "?", new Command(9, FarmSprite.getText(59), this), Command.cancel);
                return;
            }
            case 9: {
                // Selling all is sent only when list 0 has items; otherwise the dialog is just
                // dismissed.
                if (itemLists[0] != null && !itemLists[0].isEmpty()) {
                    Dialog.showWaiting();
                    FarmSprite.sendSellAll();
                    return;
                }
                Dialog.dismiss();
                break;
            }
            case 50: {
                if (this.selectedItem != null) {
                    Dialog.showInput(FarmSprite.getText(153), this.confirmCommand, this.cancelCommand, 1);
                    try {
                        if (ShopScreen.currentOverlay instanceof InputScreen) {
                            ((InputScreen) ShopScreen.currentOverlay).items[0].setText("1");
                        }
                        return;
                    }
                    catch (Exception ex) {
                        return;
                    }
                }
                break;
            }
            case 51: {
                Dialog.showConfirm(FarmSprite.getText(155) + this.totalText + ".", this.sellAllCommand, this.cancelCommand);
                return;
            }
            case 52: {
                Dialog.dismiss();
                FarmSprite.sendSellAll();
                return;
            }
            case 53: {
                if (this.selectedItem == null) {
                    return;
                }
                try {
                    // The quantity comes from the input overlay; non-numeric text leaves the input
                    // open.
                    FarmSprite.sendSellCrop(this.selectedItem.id, Integer.parseInt(((InputScreen) Screen.currentOverlay).getValue(0)));
                    Dialog.dismiss();
                    return;
                }
                catch (NumberFormatException ex) {
                    return;
                }
            }
            case 60: {
                final int quantity;
                if ((quantity = readQuantityInput()) > 0 && this.selectedItem != null) {
                    this.showQuantityDialog(new int[] { this.selectedItem.buyPrice, this.selectedItem.sellPrice }, quantity);
                    return;
                }
                break;
            }
            case 74: {
                this.selectedItem = this.getSelectedCrop();
                if (this.selectedItem != null) {
                    try {
                        Dialog.showWaiting();
                        // Sells the whole stack, using the item's count as the amount.
                        FarmSprite.sendSellCrop(this.selectedItem.id, this.selectedItem.count);
                        return;
                    }
                    catch (Exception ex) {
                    }
                }
                break;
            }
            default: {
                super.onCommand(arg);
                return;
            }
        }
    }

    public final void onSellResult(final int result, final int itemId, final int amount) {
        // Server reply to a sale. Result 0 shows failure text 50 and stops. Otherwise the first
        // item with itemId in each list loses amount: count 10 and amount 4 leave 6 with an
        // updated info line. At 0 or below the item leaves its list and, if that list is on
        // screen, so does the row at the same index.
        this.closeOverlay();
        if (result == 0) {
            Dialog.showMessage(FarmSprite.getText(50));
            return;
        }
        Dialog.showMessage(FarmSprite.getText(49));
        for (int i = 0; i < itemLists.length; ++i) {
            if (itemLists[i] != null) {
                final int size = itemLists[i].size();
                for (int j = 0; j < size; ++j) {
                    final ShopItem crop;
                    if ((crop = (ShopItem) itemLists[i].elementAt(j)).id == itemId) {
                        crop.count -= amount;
                        crop.infoText = FarmSprite.getText(9) + ": " + crop.count;
                        if (crop.count <= 0) {
                            itemLists[i].removeElement(crop);
                            // its row goes too, so the rows keep matching the list they are read from
                            if (itemLists[i] == this.currentItems) {
                                this.container.remove(this.container.getChild(j));
                                this.container.relayout(1);
                            }
                        }
                        break;
                    }
                }
            }
        }
        // The total is recomputed from currentItems, so it reflects the list on screen, and a
        // reward popup then shows for the result.
        this.totalText = NumberFormat.format(this.computeTotalValue());
        if (result != 0) {
            RewardPopup.show(result);
        }
    }

    public final void onSellAllResult(final int result) {
        // A nonzero result empties list 0, its rows and the total. The waiting dialog closes
        // whatever the result.
        if (result == 0) {
            Dialog.showMessage(FarmSprite.getText(50));
        }
        else {
            Dialog.showMessage(FarmSprite.getText(49));
            itemLists[0].removeAllElements();
            this.totalText = "0";
            this.container.removeAll();
        }
        Dialog.closeWaiting();
    }

    public final void onItemCountChanged(final int itemId, final int count) {
        // Sets the absolute count sent by the server on the first list 0 item with itemId. At 0 or
        // below, the item and the row at the same index go, which needs rows in list 0 order;
        // otherwise the name shows the count, so 3 gives "title (3)". The total is recomputed only
        // when a match is found.
        this.closeOverlay();
        if (itemLists[0] != null) {
            int i = itemLists[0].size();
            while (--i >= 0) {
                final CacheItem cacheItem;
                if ((cacheItem = (CacheItem) itemLists[0].elementAt(i)).itemId == itemId) {
                    cacheItem.count = count;
                    if (cacheItem.count <= 0) {
                        itemLists[0].removeElementAt(i);
                        this.container.remove(this.container.getChild(i));
                        this.container.relayout(1);
                    }
                    else {
                        cacheItem.displayName = cacheItem.title + " (" + cacheItem.count + ")";
                    }
                    this.totalText = NumberFormat.format(this.computeTotalValue());
                    return;
                }
            }
        }
    }

    private int computeTotalValue() {
        // Sums unit price times count over currentItems for shopType 0, and count times buyPrice
        // for shopType 3. Any other type totals 0. Items of 3 at 12 and 2 at 5 give 46.
        int total = 0;
        final int size = this.currentItems.size();
        switch (this.shopType) {
            case 0:
                for (int i = 0; i < size; ++i) {
                    final ShopItem crop = (ShopItem) this.currentItems.elementAt(i);
                    total += crop.unitPrice * crop.count;
                }
                return total;
            case 3:
                for (int i = 0; i < size; ++i) {
                    final CacheItem cacheItem = (CacheItem) this.currentItems.elementAt(i);
                    total += cacheItem.count * cacheItem.buyPrice;
                }
                break;
            default:
                break;
        }
        return total;
    }

    public static void clearCache() {
        // Static, so it affects every ShopScreen: it drops the background and empties the shared
        // lists without replacing the Vector objects.
        background = null;
        if (itemLists != null) {
            for (int i = 0; i < itemLists.length; ++i) {
                if (itemLists[i] != null) {
                    itemLists[i].removeAllElements();
                }
            }
        }
    }

    private void showInfoDialog(final ShopItemInfo info) {
        // Detail dialog for ShopItemInfo rows: a price line as in showItemDetail, two duration
        // lines, then the description, which is always added so the dialog always opens. Its
        // centre key, id 2, opens the price dialog in handleSellCommand.
        final Vector vector = new Vector();
        if (info.price > 0 || info.secondaryPrice > 0) {
            final String priceLabel = FarmSprite.getText(0) + ": ";
            String priceLine;
            if (info.price > 0) {
                priceLine = priceLabel + info.price + " " + FarmSprite.getText(84);
                if (info.secondaryPrice > 0) {
                    priceLine = priceLine + ", " + info.secondaryPrice + " " + FarmSprite.getText(251);
                }
            }
            else {
                priceLine = priceLabel + info.secondaryPrice + " " + FarmSprite.getText(251);
            }
            vector.addElement(priceLine);
        }
        // Parts 3, 0 and 1 from splitDuration are each appended with their unit text when
        // positive, in that order. The line appears under text 147 only if some part is positive.
        // The block after builds a second line the same way from info.exp under text 149.
        final byte[] parts = NumberFormat.splitDuration((int) info.exp);
        String timeText = "";
        boolean hasTime = false;
        if (parts[3] > 0) {
            timeText = timeText + parts[3] + FarmSprite.getText(165);
            hasTime = true;
        }
        if (parts[0] > 0) {
            timeText = timeText + parts[0] + FarmSprite.getText(141);
            hasTime = true;
        }
        if (parts[1] > 0) {
            timeText = timeText + parts[1] + FarmSprite.getText(142);
            hasTime = true;
        }
        if (hasTime) {
            vector.addElement(FarmSprite.getText(147) + timeText);
        }
        boolean hasExpiry = false;
        final byte[] expiryParts = NumberFormat.splitDuration((int) info.exp);
        String expiryText = "";
        if (expiryParts[3] > 0) {
            expiryText = expiryText + expiryParts[3] + FarmSprite.getText(165);
            hasExpiry = true;
        }
        if (expiryParts[0] > 0) {
            expiryText = expiryText + expiryParts[0] + FarmSprite.getText(141);
            hasExpiry = true;
        }
        if (expiryParts[1] > 0) {
            expiryText = expiryText + expiryParts[1] + FarmSprite.getText(142);
            hasExpiry = true;
        }
        if (hasExpiry) {
            vector.addElement(FarmSprite.getText(149) + expiryText);
        }
        vector.addElement(FarmSprite.getText(354) + ": " + info.description);
        final int size;
        if ((size = vector.size()) > 0) {
            final String[] lines = new String[size];
            for (int i = 0; i < size; ++i) {
                lines[i] = (String) vector.elementAt(i);
            }
            CommandHandler.instance.showImageDialog(info.image, info.name, lines, null, new Command(2, FarmSprite.getText(28), this), null, false);
        }
    }

    private void showCropDialog(final Plant plant) {
        // Detail dialog for a farm item. Kinds 0 and 1 add harvest, quantity, grow and regrow
        // times, unit price and total value; kind 2 adds only the description and level lines. Its
        // centre key, id 3, opens the quantity input in handleItemCommand.
        final Vector vector = new Vector();
        if (plant.buyPrice > 0 || plant.sellPrice > 0) {
            final String priceLabel = FarmSprite.getText(0) + ": ";
            String priceLine;
            if (plant.buyPrice > 0) {
                priceLine = priceLabel + plant.buyPrice + " " + FarmSprite.getText(84);
                if (plant.sellPrice > 0) {
                    priceLine = priceLine + ", " + plant.sellPrice + " " + FarmSprite.getText(251);
                }
            }
            else {
                priceLine = priceLabel + plant.sellPrice + " " + FarmSprite.getText(251);
            }
            vector.addElement(priceLine);
        }
        switch (plant.kind) {
            case 0:
            case 1: {
                vector.addElement(FarmSprite.getText(1) + ": " + FarmSprite.getText(3) + " " + plant.harvestAmount + " " + FarmSprite.getText(2));
                vector.addElement(FarmSprite.getText(4) + ": " + plant.quantity);
                String growLine = FarmSprite.getText(5) + ": ";
                // Days are folded into hours: 1 day, 3 hours and 30 minutes show 27 with unit text
                // 141, then 30 with text 142. With all three at zero only the label remains.
                if (plant.growHours > 0 || plant.growDays > 0) {
                    growLine = growLine + (plant.growHours + plant.growDays * 24) + FarmSprite.getText(141);
                }
                if (plant.growMinutes > 0) {
                    growLine = growLine + plant.growMinutes + FarmSprite.getText(142);
                }
                vector.addElement(growLine);
                // The regrow line appears only when regrowCount is positive and is built the same
                // way.
                if (plant.regrowCount > 0) {
                    String regrowLine = FarmSprite.getText(6) + ": ";
                    if (plant.regrowHours > 0 || plant.regrowDays > 0) {
                        regrowLine = regrowLine + (plant.regrowHours + plant.regrowDays * 24) + FarmSprite.getText(141);
                    }
                    if (plant.regrowMinutes > 0) {
                        regrowLine = regrowLine + plant.regrowMinutes + FarmSprite.getText(142);
                    }
                    vector.addElement(regrowLine);
                }
                final String sellPriceLine;
                if ((byte) (plant.unitPrice - plant.basePrice) * 100 / plant.basePrice >= 0) {
                    sellPriceLine = FarmSprite.getText(7) + ": " + plant.unitPrice + " " + FarmSprite.getText(84);
                }
                else {
                    sellPriceLine = FarmSprite.getText(7) + ": " + plant.unitPrice + " " + FarmSprite.getText(84);
                }
                vector.addElement(sellPriceLine);
                // The total value is unitPrice times quantity, so 15 times 8 formats 120.
                vector.addElement(FarmSprite.getText(8) + ": " + NumberFormat.format(plant.unitPrice * plant.quantity));
                if (plant.infoText != null && !plant.infoText.equals("")) {
                    vector.addElement(FarmSprite.getText(354) + ": " + plant.infoText);
                }
                // The level requirement line appears only while the player's level is below it.
                if (plant.requiredLevel > GameState.localPlayer.level) {
                    vector.addElement(FarmSprite.getText(145) + plant.requiredLevel);
                }
                break;
            }
            case 2:
                if (plant.infoText != null && !plant.infoText.equals("")) {
                    vector.addElement(FarmSprite.getText(354) + ": " + plant.infoText);
                }
                if (plant.requiredLevel > GameState.localPlayer.level) {
                    vector.addElement(FarmSprite.getText(145) + plant.requiredLevel);
                }
                break;
            default:
                break;
        }
        final int size;
        if ((size = vector.size()) > 0) {
            final String[] lines = new String[size];
            for (int i = 0; i < size; ++i) {
                lines[i] = (String) vector.elementAt(i);
            }
            CommandHandler.instance.showImageDialog(plant.icon, plant.name, lines, null, new Command(3, FarmSprite.getText(28), this), null, false);
        }
    }

    private void showCropSummary(final ShopItem crop) {
        // Sell-side summary with count and unit price. Its centre key is sellCommand (id 50),
        // which opens the quantity input for selectedItem.
        final String[] lines = { FarmSprite.getText(9) + ": " + crop.count, FarmSprite.getText(7) + ": " + crop.unitPrice + " " + FarmSprite.getText(84) };
        CommandHandler.instance.showImageDialog(crop.icon, crop.name, lines, null, this.sellCommand, null, false);
    }

    private void showActionMenu() {
        // Actions for the saved player; ids 2, 5 and 6 match handleMenuCommand. The menu opens on
        // whatever screen is current.
        final Vector actions = new Vector();
        actions.addElement(new Command(2, FarmSprite.getText(327), this));
        actions.addElement(new Command(5, FarmSprite.getText(79), this));
        actions.addElement(new Command(6, FarmSprite.getText(54), this));
        ((Screen) BaseCanvas.currentScreen).showMenu(actions, 2);
    }

    private void handleTradeCommand(final Object arg) {
        // Commands for another player's shop (shopType 4, mode 0). Buying goes 60/62 (price
        // dialog), then 4 (confirm), then 17, which buys by item name from
        // WorldMapScreen.shopOwnerId and sends no currency.
        final Command command = (Command) ((Object[]) arg)[0];

        switch (command.id) {
            case 0: {
                this.selectedShopItem = this.getSelectedItem();
                if (this.selectedShopItem == null) {
                    return;
                }
                // Items of categories 1, 20, 21 and 22 leave the preview list as it was; any other
                // item replaces it.
                if (this.selectedShopItem.category != 1 && this.selectedShopItem.category != 20 && this.selectedShopItem.category != 21 && this.selectedShopItem.category != 22) {
                    this.pendingItems.removeAllElements();
                    this.pendingItems.addElement(this.selectedShopItem);
                }
                this.showItemDetail(this.selectedShopItem);
                return;
            }
            case 1: {
                clearCache();
                Screen.returnToScreen(null);
                return;
            }
            case 2: {
                this.selectedShopItem = this.getSelectedItem();
                final Vector list = new Vector();
                list.addElement(new Command(72, FarmSprite.getText(79), this));
                // A shop with no name falls back to "ID-" plus shopId, such as ID-42, so the
                // message address below always has a name.
                if (this.shopName == null) {
                    this.shopName = "ID-" + this.shopId;
                }
                list.addElement(new Command(73, FarmSprite.getText(552), this));
                list.addElement(new Command(3, FarmSprite.getText(553), this));
                this.showMenu(list, 0);
                return;
            }
            case 3: {
                // Case 5 below reads the entered text from the command's data as a TextField.
                CommandHandler.instance.showDataDialog(-1, FarmSprite.getText(553), null, new byte[] { 0 }, false, Command.cancel, new Command(5, FarmSprite.getText(59), this), null);
                return;
            }
            case 4: {
                (this.tradeCommand = new Command(17, FarmSprite.getText(28), this)).data = command.data;
                Dialog.showConfirm(FarmSprite.getText(225), this.tradeCommand, Command.cancel);
                return;
            }
            case 5: {
                if (command.data != null) {
                    final String message;
                    // A non-empty message is sent addressed as "player>shop" and also appended to
                    // ReloadScreen.entries. The ReloadScreen opens even when the text is empty.
                    if ((message = ((TextField) command.data).getText()).length() > 0) {
                        this.closeOverlay();
                        FarmSprite.sendShopOwnerMessage(GameState.localPlayer.name + ">" + this.shopName, message);
                        ReloadScreen.entries.addElement(GameState.localPlayer.name + ">" + this.shopName + ": " + message);
                    }
                    new ReloadScreen().show();
                    return;
                }
                break;
            }
            case 17: {
                this.closeOverlay();
                if (this.selectedShopItem != null) {
                    GameProtocol.sendBuyFromShop(WorldMapScreen.shopOwnerId, this.selectedShopItem.name);
                    Dialog.showWaiting();
                }
                this.tradeCommand.data = null;
                return;
            }
            case 60: {
                this.selectedShopItem = this.getSelectedItem();
                if (this.selectedShopItem != null) {
                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.localPlayer.avatarType) {
                        Dialog.showMessage(FarmSprite.getText(215));
                        return;
                    }
                    this.showQuantityDialog(new int[] { this.selectedShopItem.buyPrice, this.selectedShopItem.sellPrice }, 1);
                    return;
                }
                break;
            }
            case 62: {
                if (this.selectedShopItem != null) {
                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.localPlayer.avatarType) {
                        Dialog.showMessage(FarmSprite.getText(215));
                        return;
                    }
                    this.showQuantityDialog(new int[] { this.selectedShopItem.buyPrice, this.selectedShopItem.sellPrice }, 1);
                    return;
                }
                break;
            }
            case 72: {
                if (this.selectedShopItem == null) {
                    return;
                }
                this.showItemDetail(this.selectedShopItem);
                return;
            }
            case 73: {
                Dialog.showInput(FarmSprite.getText(548), new Command(74, FarmSprite.getText(59), this), Command.cancel, 0);
                this.inputField = ((InputScreen) Screen.currentOverlay).items[0];
                return;
            }
            case 74: {
                // A rename is sent only for non-empty text; the input closes either way.
                if (this.inputField != null && this.inputField.getText().length() > 0) {
                    GameProtocol.sendRename(this.shopId, this.inputField.getText());
                }
                this.closeOverlay();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void handleSellCommand(final Object arg) {
        // Commands for storehouse and info-item lists. Tab rows (id 6) open per-category lists.
        // Item rows offer details, the price dialog, and the actions from showItemActions: sell an
        // amount (65 then 66), sell all of one item (67 then 69), three transfers (62/63/64 then
        // 70/71/72) and sell everything (73 then 74).
        final Command command = (Command) ((Object[]) arg)[0];

        switch (command.id) {
            case 0: {
                this.selectedInfo = this.getSelectedInfo();
                if (this.selectedInfo == null) {
                    return;
                }
                this.showInfoDialog(this.selectedInfo);
                return;
            }
            case 1: {
                clearCache();
                Screen.returnToScreen(null);
                return;
            }
            case 2: {
                if (this.selectedInfo != null) {
                    this.showQuantityDialog(new int[] { (int) this.selectedInfo.price, (int) this.selectedInfo.secondaryPrice }, 1);
                }
                return;
            }
            case 4: {
                (this.tradeCommand = new Command(17, FarmSprite.getText(28), this)).data = command.data;
                Dialog.showConfirm(FarmSprite.getText(225), this.tradeCommand, Command.cancel);
                return;
            }
            case 5: {
                this.closeOverlay();
                return;
            }
            case 6: {
                switch (this.container.getFocusedIndex()) {
                    case 0:
                        WorldMapScreen.showItemList(false, 1);
                        return;
                    case 1:
                        WorldMapScreen.showItemList(false, 2);
                        return;
                    case 2:
                        WorldMapScreen.showItemList(false, 3);
                        return;
                    case 3:
                        // The storehouse tab opens only on the player's own map, where mapId
                        // equals the player's id; anywhere else message 568 shows.
                        if (GameState.mapId == GameState.localPlayer.id) {
                            this.rightCommand = this.tabsCommand;
                            GameProtocol.sendRequestOwnHomeItems();
                            Dialog.showWaiting();
                            return;
                        }
                        Dialog.showMessage(FarmSprite.getText(568));
                        return;
                    default:
                        return;
                }
            }
            case 7: {
                this.leftCommand = null;
                this.rightCommand = this.backCommand;
                // Going back to the tabs forces shopType 2 unless it is 4, so the reload takes the
                // matching branch of loadTabItems.
                if (this.shopType != 4) {
                    this.shopType = 2;
                }
                this.loadTabItems();
                return;
            }
            case 8: {
                this.selectedShopItem = this.getSelectedItem();
                final Vector list = new Vector();
                list.addElement(new Command(68, FarmSprite.getText(79), this));
                list.addElement(new Command(73, FarmSprite.getText(33), this));
                this.showMenu(list, 0);
                return;
            }
            case 17: {
                if (this.selectedInfo != null && command.data != null) {
                    final Integer[] payment;
                    if ((payment = (Integer[]) command.data) == null || payment.length != 2) {
                        return;
                    }
                    GameProtocol.sendBuyHomeItem(this.selectedInfo.id, payment[1].byteValue());
                    Dialog.showWaiting();
                }
                this.tradeCommand.data = null;
                return;
            }
            case 60: {
                this.selectedInfo = this.getSelectedInfo();
                if (this.selectedInfo != null) {
                    this.showQuantityDialog(new int[] { (int) this.selectedInfo.price, (int) this.selectedInfo.secondaryPrice }, 1);
                    return;
                }
                break;
            }
            case 61: {
                this.showItemActions();
                return;
            }
            case 62: {
                if (this.selectedShopItem != null) {
                    Dialog.showInput(FarmSprite.getText(569) + " " + this.selectedShopItem.title, new Command(70, "Ok", this), Command.cancel, 1);
                    this.inputField = ((InputScreen) Screen.currentOverlay).items[0];
                    return;
                }
                break;
            }
            case 63: {
                if (this.selectedShopItem != null) {
                    Dialog.showInput(FarmSprite.getText(570) + " " + this.selectedShopItem.title, new Command(71, FarmSprite.getText(59), this), Command.cancel, 1);
                    this.inputField = ((InputScreen) Screen.currentOverlay).items[0];
                    return;
                }
                break;
            }
            case 64: {
                if (this.selectedShopItem != null) {
                    Dialog.showInput(FarmSprite.getText(571) + " " + this.selectedShopItem.title, new Command(72, FarmSprite.getText(59), this), Command.cancel, 1);
                    this.inputField = ((InputScreen) Screen.currentOverlay).items[0];
                    return;
                }
                break;
            }
            case 65: {
                this.selectedShopItem = this.getSelectedItem();
                if (this.selectedShopItem != null) {
                    Dialog.showInput(FarmSprite.getText(32) + " " + this.selectedShopItem.title, new Command(66, FarmSprite.getText(59), this), Command.cancel, 1);
                    this.inputField = ((InputScreen) Screen.currentOverlay).items[0];
                    return;
                }
                break;
            }
            case 66: {
                this.closeOverlay();
                if (this.selectedShopItem != null && this.inputField != null) {
                    try {
                        final int amount;
                        // Valid amounts run from 1 to the item's count. With a count of 8, any
                        // amount from 1 to 8 is accepted, while 0 or 9 shows message 572.
                        if ((amount = Integer.parseInt(this.inputField.getText())) > this.selectedShopItem.count || amount <= 0) {
                            Dialog.showMessage(FarmSprite.getText(572));
                            return;
                        }
                        GameProtocol.sendSellItem(this.selectedShopItem.itemId, amount);
                        Dialog.showWaiting();
                        return;
                    }
                    catch (NumberFormatException ex) {
                        return;
                    }
                }
                break;
            }
            case 67: {
                Dialog.showConfirm(FarmSprite.getText(33) + "?", new Command(69, FarmSprite.getText(59), this), Command.cancel);
                return;
            }
            case 68: {
                this.showItemDetail(this.getSelectedItem());
                return;
            }
            case 69: {
                this.closeOverlay();
                if (this.selectedShopItem != null) {
                    // Sends -1 as the amount, as the sell-everything step in case 74 does for each
                    // item.
                    GameProtocol.sendSellItem(this.selectedShopItem.itemId, -1);
                    Dialog.showWaiting();
                    return;
                }
                break;
            }
            case 70:
            case 71:
            case 72: {
                this.submitTransfer();
                return;
            }
            case 73: {
                if (itemLists[0] != null && itemLists[0].size() > 0) {
                    Dialog.showConfirm(FarmSprite.getText(33) + "?", new Command(74, FarmSprite.getText(59), this), Command.cancel);
                    return;
                }
                break;
            }
            case 74: {
                if (itemLists[0] != null && itemLists[0].size() > 0) {
                    // Sends one sell request per item in list 0, last to first, then shows a
                    // single waiting dialog.
                    int i = itemLists[0].size();
                    while (--i >= 0) {
                        GameProtocol.sendSellItem(((CacheItem) itemLists[0].elementAt(i)).itemId, -1);
                    }
                    Dialog.showWaiting();
                    return;
                }
                break;
            }
            default: {
                return;
            }
        }
    }

    private void submitTransfer() {
        // Shared by the three transfer inputs. It closes the overlay, then sends a move of 1 up to
        // the item's count, such as 3 of 8. Out-of-range amounts show message 572 and non-numeric
        // text is ignored. All three inputs send the same request.
        this.closeOverlay();
        if (this.selectedShopItem != null && this.inputField != null) {
            try {
                final int amount;
                if ((amount = Integer.parseInt(this.inputField.getText())) <= this.selectedShopItem.count && amount > 0) {
                    GameProtocol.sendMoveFarmItem(this.selectedShopItem.itemId, amount);
                    Dialog.showWaiting();
                    return;
                }
                Dialog.showMessage(FarmSprite.getText(572));
                return;
            }
            catch (NumberFormatException ex) {
                return;
            }
        }
    }

    private void showItemActions() {
        // Builds the menu from actionFlags bits, in this order: 1 for sell amount (65), 2 for sell
        // all (67), then 0x10, 4 and 8 for the three transfers (62, 63, 64). Flags 5 offer 65 and
        // 63, and flags 0 give an empty menu.
        this.selectedShopItem = this.getSelectedItem();
        if (this.selectedShopItem != null) {
            final Vector actions = new Vector();
            if ((this.selectedShopItem.actionFlags & 1) != 0) {
                actions.addElement(new Command(65, FarmSprite.getText(32), this));
            }
            if ((this.selectedShopItem.actionFlags & 2) != 0) {
                actions.addElement(new Command(67, FarmSprite.getText(33), this));
            }
            if ((this.selectedShopItem.actionFlags & 0x10) != 0) {
                actions.addElement(new Command(62, FarmSprite.getText(569), this));
            }
            if ((this.selectedShopItem.actionFlags & 4) != 0) {
                actions.addElement(new Command(63, FarmSprite.getText(570), this));
            }
            if ((this.selectedShopItem.actionFlags & 8) != 0) {
                actions.addElement(new Command(64, FarmSprite.getText(571), this));
            }
            this.showMenu(actions, 2);
        }
    }

    private void handleRoomCommand(final Object arg) {
        // Room list commands. Id 0 asks to exit and 3 opens a new AreaSelectScreen. Id 1 joins the
        // focused room, and 2 offers refresh (13) or go-to-room (9, then 10).
        final Command command = (Command) ((Object[]) arg)[0];

        switch (command.id) {
            case 0: {
                Dialog.showConfirm("B\u1ea1n mu\u1ed1n tho\u00e1t?", new Command(3, "OK", this), Command.cancel);
                return;
            }
            case 1: {
                this.selectedRoom = this.getSelectedRoom();
                if (this.selectedRoom != null) {
                    // The current map is left first only when mapId / 10000 is -9 under Java's
                    // truncating division, so -90012 gives -9. The selected room then maps to
                    // -90000 - roomId, so room 12 gives -90012.
                    if (GameState.mapId / 10000 == -9) {
                        GameProtocol.sendLeave(GameState.mapId, GameState.localPlayer.id);
                    }
                    GameProtocol.sendJoinMap(-90000 - this.selectedRoom.roomId);
                    this.selectedRoom = null;
                    Dialog.showWaiting();
                    return;
                }
                break;
            }
            case 2: {
                this.selectedRoom = this.getSelectedRoom();
                final Vector list = new Vector();
                list.addElement(new Command(13, "C\u1eadp nh\u1eadt", this));
                list.addElement(new Command(9, "\u0110\u1ebfn ph\u00f2ng s\u1ed1", this));
                this.showMenu(list, 0);
                return;
            }
            case 3: {
                new AreaSelectScreen().changeScreen(1);
                return;
            }
            case 9: {
                Dialog.showInput("Nh\u1eadp ph\u00f2ng c\u1ea7n \u0111\u1ebfn", new Command(10, "Ok", this), Command.cancel, 1);
                this.inputField = ((InputScreen) Screen.currentOverlay).items[0];
                return;
            }
            case 10: {
                try {
                    final int room;
                    // Numbers above 1000 are refused. Otherwise the current map is always left and
                    // room n maps to -90000 - n + 1, so 5 gives -89996 and 1 gives -90000.
                    // Non-numeric text is ignored.
                    if ((room = Integer.parseInt(this.inputField.getText())) > 1000) {
                        Dialog.showMessage("S\u1ed1 ph\u00f2ng ph\u1ea3i nh\u1ecf h\u01a1n 1000");
                        return;
                    }
                    GameProtocol.sendLeave(GameState.mapId, GameState.localPlayer.id);
                    GameProtocol.sendJoinMap(-90000 - room + 1);
                    Dialog.showWaiting();
                    return;
                }
                catch (NumberFormatException ex) {
                    return;
                }
            }
            case 13: {
                GameProtocol.sendRequestArenaRooms();
                Dialog.showWaiting();
                break;
            }
            default: {
                return;
            }
        }
    }
}
