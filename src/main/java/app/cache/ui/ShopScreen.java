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
    private byte mode;
    public byte shopType;
    private byte screenType;
    private int tabIndex;
    private int selectedIndex;
    private ShopItem selectedItem;
    private Container container;
    private Command tradeCommand;
    private Command cancelCommand;
    private Command backCommand;
    private Command selectCommand;
    private Command detailCommand;
    private Command useCommand;
    private Command exitCommand;
    private Command infoCommand;
    private Command confirmCommand;
    private Command menuCommand;
    public static Vector[] itemLists = new Vector[3];
    private Vector currentItems;
    private String totalText = "";
    public static IImage background;
    private Vector pendingItems;
    private Vector sellItems;
    private Vector worn;   // the avatar's worn list, put back when the shop closes: what it bought was only previewed
    private CacheItem selectedShopItem;
    private PlayerEntry selectedHero;
    private ShopItemInfo selectedInfo;
    private Monster selectedMonster;
    private TextField inputField;
    private boolean priceEdited;
    public int shopId;
    public String shopName;
    private boolean dirty;
    private CacheItem avatarItem;
    private CacheItem hairItem;
    private CacheItem faceItem;
    private CacheItem bodyItem;
    private CacheItem legItem;
    private CacheItem footItem;
    private CacheItem accessoryItem;
    private int columnCount = 1;

    public ShopScreen(final byte screenType, final byte mode, final byte shopType) {
        super(true);
        this.screenId = "SHOP_SCREEN";
        SceneManager.applyViewSettings(this);
        this.screenType = screenType;
        this.mode = mode;
        this.shopType = shopType;
        this.rightCommand = this.backCommand = new Command(1, FarmSprite.getText(11), this);
        this.selectCommand = new Command(0, FarmSprite.getText(27), this);
        this.cancelCommand = new Command(5, FarmSprite.getText(46), this);
        this.exitCommand = new Command(7, FarmSprite.getText(226), this);
        switch (mode) {
            case 0:
                if (shopType == 1) {
                    this.selectCommand = new Command(0, FarmSprite.getText(214), this);
                }
                this.tradeCommand = new Command(3, FarmSprite.getText(28), this);
                this.detailCommand = new Command(60, FarmSprite.getText(28), this);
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
                this.helpText = FarmSprite.getText(21);
                break;
            case 1:
                this.helpText = FarmSprite.getText(22);
                this.infoCommand = new Command(50, FarmSprite.getText(32), this);
                this.confirmCommand = new Command(53, FarmSprite.getText(32), this);
                this.menuCommand = new Command(52, FarmSprite.getText(33), this);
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

    public final void removeItemNamed(final int n, final String anotherString) {
        Dialog.closeWaiting();
        if (n == this.shopId) {
            for (int i = this.container.getChildCount(); --i >= 0; this.container.relayout(1)) {
                if (((CacheItem) ((ItemSlot) this.container.getChild(i)).item).name.equals(anotherString)) {
                    this.container.remove(this.container.getChild(i));
                }
            }
        }
    }

    // 9/28: a player's title changed; the shop of that player shows it in its header
    public final void updateTitle(final int ownerId, final String title) {
        if (ownerId == this.shopId) {
            this.shopName = title;
            this.helpText = FarmSprite.getText(540) + this.shopName;
        }
    }

    public final void showItems(final Vector vector) {
        this.rootPanel.removeAll();
        if (vector != null && !vector.isEmpty()) {
            this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), vector, (Command) null, new Command(1, FarmSprite.getText(247), this), (Command) null, Layout.itemHeight);
            for (int i = this.container.getChildCount(), j = 0; j < i; ++j) {
                final StatusPanel statusPanel = (StatusPanel) this.container.getChild(j);
                // the player's own entry gets no action
                if (((PlayerEntry) statusPanel.item).playerId == GameState.player.id) {
                    statusPanel.middleCommand = null;
                    break;
                }
            }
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

    public final void showItemList(final Vector vector) {
        this.rootPanel.removeAll();
        this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), vector, (Command) null, new Command(1, FarmSprite.getText(247), this), (Command) null, Layout.itemHeight);
        for (int i = this.container.getChildCount(), j = 0; j < i; ++j) {
            final StatusPanel statusPanel = (StatusPanel) this.container.getChild(j);
            statusPanel.setBounds(statusPanel.x, statusPanel.y, statusPanel.width, 60);
            statusPanel.mode = 5;
            statusPanel.middleCommand.label = "Ch\u1ecdn";
        }
        this.container.relayout(1);
        this.container.scrollY = 0;
        this.addWidget(this.container);
        if (this.container.getChildCount() > 0) {
            this.container.getChild(0).requestFocus();
        }
        this.rightCommand = new Command(0, FarmSprite.getText(11), this);
        this.leftCommand = new Command(2, "Menu", this);
    }

    private void loadTabItems() {
        this.rootPanel.removeAll();
        final Vector vector = new Vector();
        int n = 0;
        if (this.shopType == 1) {
            n = 7;
            ImageLoader.openPack("/profile.dat");
            if (this.avatarItem == null) {
                (this.avatarItem = new CacheItem()).image = ImageLoader.getImage(91);
                this.avatarItem.title = FarmSprite.getText(221);
                this.avatarItem.slot = -1;
                this.avatarItem.updateLabel();
            }
            if (this.hairItem == null) {
                (this.hairItem = new CacheItem()).image = ImageLoader.getImage(57);
                this.hairItem.title = FarmSprite.getText(259);
                this.hairItem.slot = -1;
                this.hairItem.updateLabel();
            }
            if (this.faceItem == null) {
                (this.faceItem = new CacheItem()).image = ImageLoader.getImage(58);
                this.faceItem.title = FarmSprite.getText(260);
                this.faceItem.slot = -1;
                this.faceItem.updateLabel();
            }
            if (this.bodyItem == null) {
                (this.bodyItem = new CacheItem()).image = ImageLoader.getImage(55);
                this.bodyItem.title = FarmSprite.getText(261);
                this.bodyItem.slot = -1;
                this.bodyItem.updateLabel();
            }
            if (this.legItem == null) {
                (this.legItem = new CacheItem()).image = ImageLoader.getImage(56);
                this.legItem.title = FarmSprite.getText(262);
                this.legItem.slot = -1;
                this.legItem.updateLabel();
            }
            if (this.footItem == null) {
                (this.footItem = new CacheItem()).image = ImageLoader.getImage(59);
                this.footItem.title = FarmSprite.getText(263);
                this.footItem.slot = -1;
                this.footItem.updateLabel();
            }
            if (this.accessoryItem == null) {
                (this.accessoryItem = new CacheItem()).image = ImageLoader.getImage(89);
                this.accessoryItem.title = FarmSprite.getText(264);
                this.accessoryItem.slot = -1;
                this.accessoryItem.updateLabel();
            }
            vector.addElement(this.avatarItem);
            vector.addElement(this.hairItem);
            vector.addElement(this.faceItem);
            vector.addElement(this.bodyItem);
            vector.addElement(this.legItem);
            vector.addElement(this.footItem);
            vector.addElement(this.accessoryItem);
        }
        else if (this.shopType == 2) {
            this.helpText = FarmSprite.getText(542);
            final int[] counts = Item.getCounts();
            final int[] values = Item.getValues();
            n = 3;
            final ShopItemInfo shopItemInfo = new ShopItemInfo();
            if (Fonts.barnIcon == null) {
                Fonts.barnIcon = ImageLoader.loadImage("/barn.dat", 45);
            }
            shopItemInfo.image = Fonts.barnIcon;
            shopItemInfo.name = FarmSprite.getText(563) + " (" + counts[0] + ")";
            shopItemInfo.description = FarmSprite.getText(31) + ": " + NumberFormat.format((long) values[0]) + " " + FarmSprite.getText(84);
            final ShopItemInfo shopItemInfo2;
            (shopItemInfo2 = new ShopItemInfo()).name = FarmSprite.getText(564) + " (" + counts[1] + ")";
            shopItemInfo2.description = FarmSprite.getText(31) + ": " + NumberFormat.format((long) values[1]) + " " + FarmSprite.getText(84);
            if (Fonts.barnIconSecond == null) {
                Fonts.barnIconSecond = ImageLoader.loadImage("/barn.dat", 51);
            }
            shopItemInfo2.image = Fonts.barnIconSecond;
            final ShopItemInfo shopItemInfo3;
            (shopItemInfo3 = new ShopItemInfo()).name = FarmSprite.getText(565) + " (" + counts[2] + ")";
            shopItemInfo3.description = FarmSprite.getText(31) + ": " + NumberFormat.format((long) values[2]) + " " + FarmSprite.getText(84);
            if (Fonts.barnIconThird == null) {
                Fonts.barnIconThird = ImageLoader.loadImage("/barn.dat", 10);
            }
            shopItemInfo3.image = Fonts.barnIconThird;
            final ShopItemInfo shopItemInfo4;
            (shopItemInfo4 = new ShopItemInfo()).name = FarmSprite.getText(22);
            shopItemInfo4.image = ImageLoader.loadImage("/barn.dat", 72);
            vector.addElement(shopItemInfo);
            vector.addElement(shopItemInfo2);
            vector.addElement(shopItemInfo3);
            vector.addElement(shopItemInfo4);
            this.totalText = NumberFormat.format((long) (values[0] + values[1] + values[2]));
        }
        else if (this.shopType == 4) {
            n = 4;
            this.rightCommand = this.backCommand;
            final IImage image = ImageLoader.loadImage("/barn.dat", 72);
            this.helpText = "Nh\u00e0 kho";
            final CacheItem item1;
            (item1 = new CacheItem()).itemId = -1;
            item1.title = "Tr\u1ed3ng tr\u1ecdt";
            item1.image = image;
            item1.updateLabel();
            final CacheItem item2;
            (item2 = new CacheItem()).title = "Ch\u0103n nu\u00f4i";
            item2.image = image;
            item2.updateLabel();
            final CacheItem item3;
            (item3 = new CacheItem()).title = "Th\u1eddi trang";
            item3.image = image;
            item3.updateLabel();
            final CacheItem item4;
            (item4 = new CacheItem()).title = "V\u1eadt ph\u1ea9m";
            item4.image = image;
            item4.updateLabel();
            vector.addElement(item1);
            vector.addElement(item2);
            vector.addElement(item3);
            vector.addElement(item4);
        }
        else if (this.screenType == 27) {
            n = 3;
            final ShopItem crop = new Plant((byte) 0);
            final ShopItem crop2 = new Plant((byte) 1);
            final ShopItem crop3 = new Plant((byte) 2);
            crop3.id = -1;
            crop2.id = -1;
            crop.id = -1;
            vector.addElement(crop);
            vector.addElement(crop2);
            vector.addElement(crop3);
        }
        this.container = createItemMenu(new Rect(-BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), vector, (Command) null, this.useCommand, (Command) null, Layout.itemHeight);
        this.container.scrollY = 0;
        this.addWidget(this.container);
        if (this.tabIndex >= 0 && this.tabIndex < n) {
            this.container.getChild(this.tabIndex).requestFocus();
            return;
        }
        this.container.getChild(0).requestFocus();
    }

    private int tabToCategory(final int n) {
        if (this.shopType != 1) {
            return 0;
        }
        switch (n) {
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

    public final void setItemList(final Vector list) {
        if (list != null) {
            if (this.pendingItems == null) {
                this.pendingItems = new Vector();
            }
            this.sellItems = list;
            this.worn = CacheUtil.Bag.items;
        }
    }

    private static StatusPanel createItemView(final Drawable drawable, final int n, final int n2, final Command leftCommand, final Command centerCommand, final Command rightCommand) {
        final StatusPanel statusPanel;
        (statusPanel = new StatusPanel(drawable, n, n2)).font = Fonts.font;
        statusPanel.highlight = Fonts.highlight;
        statusPanel.textColor = Fonts.textColor;
        statusPanel.borderColor = Fonts.borderColor;
        statusPanel.middleCommand = centerCommand;
        statusPanel.leftCommand = leftCommand;
        statusPanel.rightCommand = rightCommand;
        if (drawable instanceof ShopItem) {
            if (((ShopItem) drawable).badgeCount > 0) {
                statusPanel.height = n2 + 6;
                statusPanel.setBadge(Fonts.assets.panelIcon, Fonts.highlight);
            }
        }
        else if (drawable instanceof CacheItem) {
            final byte kind = ((CacheItem) drawable).type;
        }
        statusPanel.refresh();
        return statusPanel;
    }

    public static Container createItemMenu(final Rect rect, final Vector vector, final Command command, final Command command2, final Command command3, final int n) {
        final Container p = new Container(rect.x, rect.y, rect.size.width, rect.size.height);
        if (vector == null || vector.isEmpty()) {
            final Label e;
            (e = new Label(FarmSprite.getText(541), Fonts.font)).setBounds(0, BaseCanvas.contentBottom - (Layout.softKeyHeight << 1), BaseCanvas.width, Layout.softKeyHeight);
            e.align = 17;
            p.add(e);
            return p;
        }
        for (int size = vector.size(), i = 0; i < size; ++i) {
            p.add(createItemView((Drawable) vector.elementAt(i), p.width - (p.padding + p.border << 1), n, command, command2, command3));
        }
        p.spacing = 0;
        p.cyclic = true;
        p.scrollable = true;
        p.relayout(1);
        return p;
    }

    public final void selectTab(final int x) {
        this.rootPanel.removeAll();
        this.rightCommand = this.exitCommand;
        switch (this.shopType) {
            case 0: {
                final Vector currentItems = itemLists[x];
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), currentItems, this.selectCommand, new Command(2, FarmSprite.getText(28), this), (Command) null, Layout.itemHeight);
                break;
            }
            case 1: {
                final Vector currentItems = this.createShopTabData(itemLists, this.tabIndex);
                if (this.tabIndex != 1 && this.tabIndex != 2) {
                    this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), currentItems, this.selectCommand, this.detailCommand, (Command) null, Layout.itemHeight);
                    break;
                }
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), currentItems, this.selectCommand, this.detailCommand, (Command) null, Layout.itemHeight + 10);
                break;
            }
            case 2: {
                this.helpText = FarmSprite.getText(264);
                final Vector currentItems = itemLists[x];
                this.rightCommand = this.backCommand;
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), currentItems, this.selectCommand, new Command(60, FarmSprite.getText(28), this), (Command) null, Layout.itemHeight);
                break;
            }
            case 3: {
                this.helpText = FarmSprite.getText(540) + this.shopName;
                final Vector currentItems = itemLists[x];
                this.rightCommand = this.backCommand;
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), currentItems, new Command(0, FarmSprite.getText(37), this), new Command(65, "\u0110\u1ecbnh gi\u00e1", this), (Command) null, Layout.itemHeight);
                break;
            }
            case 4: {
                this.helpText = FarmSprite.getText(540) + this.shopName;
                final Vector currentItems = itemLists[x];
                this.rightCommand = this.backCommand;
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), currentItems, new Command(2, FarmSprite.getText(37), this), new Command(60, FarmSprite.getText(28), this), (Command) null, Layout.itemHeight);
                break;
            }
            case 5: {
                this.helpText = FarmSprite.getText(566);
                final Vector currentItems = itemLists[x];
                this.rightCommand = this.backCommand;
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), currentItems, this.selectCommand, new Command(60, FarmSprite.getText(28), this), (Command) null, Layout.itemHeight);
                break;
            }
            case 6: {
                this.helpText = FarmSprite.getText(549);
                final Vector currentItems = itemLists[x];
                this.rightCommand = this.backCommand;
                this.leftCommand = new Command(0, FarmSprite.getText(27), this);
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), currentItems, (Command) null, new Command(60, FarmSprite.getText(28), this), (Command) null, Layout.itemHeight);
                break;
            }
            case 7: {
                this.helpText = "Shop GoKu";
                final Vector currentItems = itemLists[x];
                this.rightCommand = this.backCommand;
                this.container = createItemMenu(new Rect(BaseCanvas.slideOffset, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), currentItems, this.selectCommand, new Command(60, FarmSprite.getText(28), this), (Command) null, Layout.itemHeight);
                break;
            }
            default:
                break;
        }
        this.container.scrollY = 0;
        this.selectedIndex = x;
        this.currentItems = itemLists[x];
        this.addWidget(this.container);
        if (this.container.getChildCount() > 0) {
            this.container.getChild(0).requestFocus();
        }
    }

    // filters the outfit lists for the given wardrobe tab and sets the matching title
    private Vector createShopTabData(final Vector[] array, final int n) {
        final Vector list = new Vector();
        if (n < 0 || n > 6) {
            return list;
        }
        switch (n) {
            case 0: {
                this.helpText = FarmSprite.getText(221);
                for (int size = array[0].size(); --size >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) array[0].elementAt(size)).category == 4) {
                        list.addElement(cacheItem);
                    }
                }
                break;
            }
            case 1: {
                this.helpText = FarmSprite.getText(259);
                for (int size = array[2].size(); --size >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) array[2].elementAt(size)).category == 2 || cacheItem.category == 3) {
                        if (cacheItem.slot == 1 || cacheItem.slot == -1) {
                            list.addElement(cacheItem);
                        }
                    }
                }
                break;
            }
            case 2: {
                this.helpText = FarmSprite.getText(260);
                for (int size = array[2].size(); --size >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) array[2].elementAt(size)).category == 2 || cacheItem.category == 3) {
                        if (cacheItem.slot == 0 || cacheItem.slot == -1) {
                            list.addElement(cacheItem);
                        }
                    }
                }
                break;
            }
            case 3: {
                this.helpText = FarmSprite.getText(261);
                for (int size = array[1].size(); --size >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) array[1].elementAt(size)).category == 7 || cacheItem.category == 8 || cacheItem.category == 10) {
                        if (cacheItem.slot == 1 || cacheItem.slot == -1) {
                            list.addElement(cacheItem);
                        }
                    }
                }
                break;
            }
            case 4: {
                this.helpText = FarmSprite.getText(262);
                for (int size = array[1].size(); --size >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) array[1].elementAt(size)).category == 7 || cacheItem.category == 8 || cacheItem.category == 10) {
                        if (cacheItem.slot == 0 || cacheItem.slot == -1) {
                            list.addElement(cacheItem);
                        }
                    }
                }
                break;
            }
            case 5: {
                this.helpText = FarmSprite.getText(263);
                for (int size = array[0].size(); --size >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) array[0].elementAt(size)).category == 9) {
                        list.addElement(cacheItem);
                    }
                }
                break;
            }
            case 6: {
                this.helpText = FarmSprite.getText(264);
                for (int size = array[0].size(); --size >= 0; ) {
                    final CacheItem cacheItem;
                    if ((cacheItem = (CacheItem) array[0].elementAt(size)).category != 9 && cacheItem.category != 4) {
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
        this.currentItems = itemLists[0];
        this.totalText = NumberFormat.format((long) this.computeTotalValue());
        this.rootPanel.removeAll();
        if (this.shopType == 4) {
            this.rightCommand = this.exitCommand;
            switch (this.selectedIndex) {
                case 0: {
                    this.container = createItemMenu(new Rect(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[0], new Command(8, FarmSprite.getText(33), this), this.selectCommand, this.exitCommand, Layout.itemHeight);
                    break;
                }
                case 1: {
                    this.container = createItemMenu(new Rect(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[0], new Command(8, FarmSprite.getText(37), this), new Command(61, FarmSprite.getText(247), this), this.exitCommand, Layout.itemHeight);
                    break;
                }
                case 2: {
                    this.container = createItemMenu(new Rect(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[0], new Command(0, "Menu", this), new Command(1, FarmSprite.getText(10), this), this.exitCommand, Layout.itemHeight);
                    // each row its own centre key, labelled as the shared one; the toggle relabels the row's own
                    for (int i = this.container.getChildCount(); --i >= 0 && this.container.getChild(i) instanceof ItemSlot; ) {
                        this.container.getChild(i).middleCommand = new Command(1, FarmSprite.getText(10), this);
                    }
                    break;
                }
                case 3: {
                    this.container = createItemMenu(new Rect(0, Layout.headerHeight, BaseCanvas.width, BaseCanvas.height - Layout.softKeyHeight - Layout.headerHeight), itemLists[0], new Command(0, "Menu", this), new Command(1, FarmSprite.getText(255), this), this.exitCommand, Layout.itemHeight);
                    break;
                }
                default:
                    break;
            }
        }
        else if (this.shopType == 3) {
            this.leftCommand = new Command(8, FarmSprite.getText(37), this);
            this.rightCommand = this.exitCommand;
            this.container = createItemMenu(new Rect(0, Layout.softKeyHeight + Layout.headerHeight + 2, BaseCanvas.width, BaseCanvas.height - 42 - Layout.headerHeight), itemLists[0], (Command) null, new Command(61, FarmSprite.getText(247), this), this.exitCommand, Layout.itemHeight);
        }
        else {
            this.leftCommand = new Command(8, FarmSprite.getText(33), this);
            this.rightCommand = new Command(1, FarmSprite.getText(11), this);
            this.container = createItemMenu(new Rect(0, Layout.softKeyHeight + Layout.headerHeight + 2, BaseCanvas.width, BaseCanvas.height - 42 - Layout.headerHeight), itemLists[0], (Command) null, this.selectCommand, this.backCommand, Layout.itemHeight);
        }
        this.addWidget(this.container);
        if (this.container.getChildCount() > 0) {
            this.container.getChild(0).requestFocus();
        }
    }

    private void handleCommand(final Object o) {
        final Command command = (Command) ((Object[]) o)[0];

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
                switch (this.selectedIndex) {
                    case 2: {
                        CacheUtil.setItem(CacheUtil.Bag.items, this.selectedShopItem, true);
                        if (this.selectedShopItem.marked) {
                            this.container.getFocused(true).middleCommand.label = FarmSprite.getText(254);
                            return;
                        }
                        this.container.getFocused(true).middleCommand.label = FarmSprite.getText(255);
                        return;
                    }
                    case 3: {
                        FarmSprite.sendStringList(new String[] { this.selectedShopItem.name });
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
                if (this.selectedShopItem != null && this.selectedShopItem instanceof CacheItem) {
                    final String code = this.selectedShopItem.name;
                    if (!CacheUtil.Bag.isWearing(code)) {
                        GameProtocol.sendPlayerName(code);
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
                    this.selectedShopItem.showActions((Command) null, (Command) null, (Command) null);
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

    private void removeItemByName(final String anObject) {
        for (int i = this.container.getChildCount(); --i >= 0; ) {
            if (((CacheItem) ((ItemSlot) this.container.getChild(i)).item).name.equals(anObject)) {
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
        if (cacheItem == null) {
            return;
        }
        if (this.shopType == 3) {
            final String[] array = { FarmSprite.getText(9) + ": " + cacheItem.count, FarmSprite.getText(354) + ": " + cacheItem.description };
            if (cacheItem.image == null) {
                CommandHandler.instance.showImageDialog(cacheItem.altImage, cacheItem.title, array, (Command) null, (Command) null, (Command) null, true);
            }
            else {
                CommandHandler.instance.showImageDialog(cacheItem.image, cacheItem.title, array, (Command) null, (Command) null, (Command) null, true);
            }
        }
        else {
            final Vector vector = new Vector();
            final String str = FarmSprite.getText(0) + ": ";
            if (cacheItem.buyPrice > 0) {
                String priceLine = str + cacheItem.buyPrice + " " + FarmSprite.getText(84);
                if (cacheItem.sellPrice > 0) {
                    priceLine = priceLine + ", " + cacheItem.sellPrice + " " + FarmSprite.getText(251);
                }
                vector.addElement(priceLine);
            }
            else if (cacheItem.sellPrice > 0) {
                vector.addElement(str + cacheItem.sellPrice + " " + FarmSprite.getText(251));
            }
            if (this.shopType == 1) {
                String e = FarmSprite.getText(352) + ": " + FarmSprite.getText(212) + "-" + FarmSprite.getText(213);
                if (this.selectedShopItem.slot == 1) {
                    e = FarmSprite.getText(352) + ": " + FarmSprite.getText(212);
                }
                else if (this.selectedShopItem.slot == 0) {
                    e = FarmSprite.getText(352) + ": " + FarmSprite.getText(213);
                }
                vector.addElement(e);
            }
            if (this.selectedShopItem.category == 1) {
                vector.addElement(FarmSprite.getText(567) + ": " + this.selectedShopItem.value + "hp");
            }
            else {
                vector.addElement(FarmSprite.getText(57) + ": " + this.selectedShopItem.value);
            }
            vector.addElement(FarmSprite.getText(353) + ": " + this.selectedShopItem.durability);
            if (this.selectedShopItem.slot >= 0 && this.selectedShopItem.slot != GameState.player.avatarType) {
                vector.addElement(FarmSprite.getText(265));
            }
            if (cacheItem.description != null && cacheItem.description.length() > 0) {
                vector.addElement(FarmSprite.getText(354) + ": " + cacheItem.description);
            }
            final int size;
            if ((size = vector.size()) > 0) {
                final String[] array2 = new String[size];
                for (int i = 0; i < size; ++i) {
                    array2[i] = (String) vector.elementAt(i);
                }
                if (this.shopType == 1) {
                    CommandHandler.instance.showDialog(this.pendingItems, this.getShopSlotTarget(cacheItem.slot), cacheItem.title, array2, (Command) null, new Command(62, FarmSprite.getText(28), this), (Command) null);
                }
                else {
                    CommandHandler.instance.showImageDialog(cacheItem.altImage, cacheItem.title, array2, (Command) null, new Command(62, FarmSprite.getText(28), this), (Command) null, false);
                }
            }
        }
    }

    private byte getShopSlotTarget(final byte b) {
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
                if (b == -1 || b == GameState.player.avatarType) {
                    return GameState.player.avatarType;
                }
                return (byte) ((GameState.player.avatarType == 0) ? 1 : 0);
            }
        }
    }

    public final void paintBackground() {
        BaseCanvas.graphics.setColor(16777215);
        BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.width, BaseCanvas.height);
        switch (this.mode) {
            case 1: {
                switch (this.shopType) {
                    case 0:
                    case 3: {
                        final int y = Layout.headerHeight + Layout.padding;
                        int x = Layout.padding;
                        final String s = FarmSprite.getText(31) + ": ";
                        Fonts.font.drawString(BaseCanvas.graphics, s, x, y, 0);
                        x += Fonts.font.stringWidth(s);
                        BaseCanvas.graphics.drawImage(Fonts.assets.plainIcon, x, y, 0);
                        x += Fonts.assets.plainIcon.getWidth();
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
        try {
            final int x;
            if ((x = this.container.getFocusedIndex()) < 0) {
                return null;
            }
            final ItemSlot itemSlot = (ItemSlot) this.container.getChild(x);
            final ShopItem selectedItem = (ShopItem) this.currentItems.elementAt(x);
            selectedItem.icon = itemSlot.item.getIcon();
            return selectedItem;
        }
        catch (Exception ex) {
            return null;
        }
    }

    private ShopItemInfo getSelectedInfo() {
        try {
            final int x;
            if ((x = this.container.getFocusedIndex()) < 0) {
                return null;
            }
            return (ShopItemInfo) this.currentItems.elementAt(x);
        }
        catch (Exception ex) {
            return null;
        }
    }

    private static int readQuantityInput() {
        int intValue;
        try {
            intValue = Integer.parseInt(((InputScreen) Screen.currentOverlay).getValue(0));
        }
        catch (NumberFormatException ex) {
            intValue = 0;
        }
        return intValue;
    }

    public static void showPriceDialog(final int[] array, final Command command) {
        if (array == null || array.length == 0) {
            return;
        }
        boolean b = false;
        for (int i = 0; i < array.length; ++i) {
            if (array[i] > 0) {
                b = true;
            }
        }
        if (!b) {
            return;
        }
        final Dialog dialog;
        if (150 < BaseCanvas.width) {
            dialog = new Dialog(0, 0, 150, 80);
        }
        else {
            dialog = new Dialog(0, 0, BaseCanvas.width - (Layout.padding << 1), 80);
        }
        dialog.padding = Layout.padding;
        final Label e;
        (e = new Label(FarmSprite.getText(351))).align = 17;
        dialog.add(e);
        dialog.add(new DividerView());
        for (int j = 0; j < 2; ++j) {
            if (array[j] > 0) {
                final Sprite sprite = new Sprite();
                if (j == 1) {
                    final IImage icon = Fonts.assets.goldIcon;
                    sprite.setImage(icon, new Size(icon.getHeight(), icon.getHeight()), true);
                    sprite.iconStyle = 3;
                    sprite.refresh();
                    sprite.textColor = -13538619;
                }
                else if (j == 0) {
                    sprite.setImage(Fonts.assets.plainIcon);
                    sprite.iconStyle = 2;
                    sprite.textColor = -13538619;
                }
                sprite.setText(" " + NumberFormat.format((long) array[j]));
                sprite.middleCommand = new Command(command.id, FarmSprite.getText(28), command.listener);
                sprite.middleCommand.data = new Integer[] { (Integer) command.data, j };
                dialog.add(sprite);
            }
        }
        dialog.rightCommand = Command.cancel;
        dialog.getChild(1).requestFocus();
        dialog.setBounds(BaseCanvas.width - dialog.width >> 1, BaseCanvas.height, dialog.width, dialog.height);
        dialog.targetY = BaseCanvas.height - dialog.height >> 1;
        dialog.relayout(1);
        dialog.cyclic = true;
        dialog.show(true);
        dialog.getChild(2).requestFocus();
    }

    public final void onCommand(final Object o) {
        switch (this.mode) {
            case 0: {
                switch (this.shopType) {
                    case 0: {
                        this.handleItemCommand(o);
                        return;
                    }
                    case 1: {
                        this.handleBuyCommand(o);
                        return;
                    }
                    case 2:
                    case 7: {
                        final Command command = (Command) ((Object[]) o)[0];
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
                                Screen.returnToScreen((Screen) null);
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
                                    final Integer[] array;
                                    if ((array = (Integer[]) command.data) == null || array.length != 2) {
                                        return;
                                    }
                                    FarmSprite.sendIdByteCommand(this.selectedShopItem.itemId, array[1].byteValue());
                                    this.closeOverlay();
                                }
                                this.tradeCommand.data = null;
                                return;
                            }
                            case 60: {
                                this.selectedShopItem = this.getSelectedItem();
                                if (this.selectedShopItem != null) {
                                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.player.avatarType) {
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
                                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.player.avatarType) {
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
                        final Command command = (Command) ((Object[]) o)[0];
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
                                WorldMapScreen.lastMapType = -1;
                                boolean hasMarked = false;
                                if (this.priceEdited) {
                                    int n = this.container.getChildCount();
                                    while (--n >= 0) {
                                        if (((CacheItem) ((ItemSlot) this.container.getChild(n)).item).marked) {
                                            hasMarked = true;
                                            break;
                                        }
                                    }
                                }
                                if (hasMarked) {
                                    Dialog.showConfirm(FarmSprite.getText(257), new Command(70, Command.ok.label, this), new Command(71, Command.cancel.label, this));
                                    return;
                                }
                                clearCache();
                                Screen.returnToScreen((Screen) null);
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
                                        final int int1;
                                        if ((int1 = Integer.parseInt(this.inputField.getText())) > 0) {
                                            this.selectedShopItem.buyPrice = int1;
                                            this.selectedShopItem.priceText = FarmSprite.getText(538) + ": " + NumberFormat.format((long) int1) + " " + FarmSprite.getText(84);
                                            this.selectedShopItem.marked = true;
                                            ((Screen) BaseCanvas.currentScreen).closeOverlay();
                                        }
                                        return;
                                    }
                                    catch (NumberFormatException ex3) {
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
                                Screen.returnToScreen((Screen) null);
                                return;
                            }
                            case 71: {
                                clearCache();
                                Screen.returnToScreen((Screen) null);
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
                                    final String h;
                                    if ((h = this.inputField.getText()).length() > 0) {
                                        final Packet packet = new Packet(108);
                                        try {
                                            packet.output().writeByte(9);
                                            packet.output().writeByte(31);
                                            packet.output().writeUTF(h);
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
                        this.handleTradeCommand(o);
                        return;
                    }
                    case 5: {
                        final Command command = (Command) ((Object[]) o)[0];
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
                                Screen.returnToScreen((Screen) null);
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
                                    final Integer[] array2;
                                    if ((array2 = (Integer[]) command.data) == null || array2.length != 2) {
                                        return;
                                    }
                                    FarmSprite.sendIdByteCommand(this.selectedShopItem.itemId, array2[1].byteValue());
                                    this.closeOverlay();
                                }
                                this.tradeCommand.data = null;
                                return;
                            }
                            case 60: {
                                this.selectedShopItem = this.getSelectedItem();
                                if (this.selectedShopItem != null) {
                                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.player.avatarType) {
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
                                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.player.avatarType) {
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
                        this.handleSellCommand(o);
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
                        this.handleItemCommand(o);
                        return;
                    }
                    case 1: {
                        this.handleBuyCommand(o);
                        return;
                    }
                    case 2:
                    case 3: {
                        this.handleSellCommand(o);
                        return;
                    }
                    case 4: {
                        final boolean handled;
                        // the category list is shown when its first entry is a placeholder
                        if (this.container.getChildCount() > 0 && this.container.getChild(0) instanceof ItemSlot && ((ItemSlot) this.container.getChild(0)).item instanceof CacheItem && ((CacheItem) ((ItemSlot) this.container.getChild(0)).item).itemId == -1) {
                            switch (((Command) ((Object[]) o)[0]).id) {
                                case 1: {
                                    String[] array3 = new String[CacheUtil.Bag.items.size()];
                                    if (this.dirty) {                // an empty list too: the last worn item taken off
                                        for (int i = 0; i < array3.length; ++i) {
                                            array3[i] = ((CacheItem) CacheUtil.Bag.items.elementAt(i)).name;
                                        }
                                        FarmSprite.sendStringList(array3);
                                    }
                                    clearCache();
                                    Screen.returnToScreen((Screen) null);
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
                        if (!handled) {
                            switch (this.selectedIndex) {
                                case 0: {
                                    this.handleItemCommand(o);
                                    return;
                                }
                                case 1: {
                                    this.handleSellCommand(o);
                                    return;
                                }
                                case 2:
                                case 3: {
                                    this.handleCommand(o);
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
                this.handleMenuCommand(o);
                break;
            }
            case 5: {
                this.handleExitCommand(o);
                return;
            }
            default: {
                break;
            }
        }
    }

    private void setTabIndex(final int tabIndex) {
        int tabIndex2 = tabIndex;
        if (tabIndex2 < 0) {
            this.container.getChild(0).requestFocus();
            tabIndex2 = 0;
        }
        this.selectedIndex = tabIndex2;
        this.tabIndex = tabIndex2;
        FarmMenu.profileOpened = true;
        switch (tabIndex2) {
            case 0: {
                FarmSprite.requestItems();
                break;
            }
            case 1: {
                GameProtocol.sendCloseShop();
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
        final Vector vector = new Vector();
        int n = this.container.getChildCount();
        while (--n >= 0) {
            final CacheItem cacheItem;
            if ((cacheItem = (CacheItem) ((ItemSlot) this.container.getChild(n)).item).marked && cacheItem.buyPrice > 0) {
                vector.addElement(cacheItem);
            }
        }
        if (!vector.isEmpty()) {
            FarmSprite.sendSellList(vector);
            Dialog.showWaiting();
        }
        else {
            Dialog.showMessage(FarmSprite.getText(544));
        }
        this.priceEdited = false;
    }

    private void handleMenuCommand(final Object o) {
        switch (((Command) ((Object[]) o)[0]).id) {
            case 0: {
                Screen.returnToScreen((Screen) null);
                return;
            }
            case 1: {
                this.selectedHero = this.getSelectedHero();
                this.showActionMenu();
                return;
            }
            case 2: {
                if (this.selectedHero != null) {
                    final CacheEntry visitRequest = new CacheEntry();
                    visitRequest.id = this.selectedHero.playerId;
                    ProfileScreen.guestMode = true;
                    GameState.screenId = 29;
                    CommandHandler.dispatchScreen(visitRequest);
                }
                return;
            }
            case 5: {
                if (this.selectedHero != null) {
                    FarmSprite.sendDeleteItem(this.selectedHero.playerId);
                    Dialog.showWaiting();
                    return;
                }
                break;
            }
            case 6: {
                if (this.selectedHero != null) {
                    CommandHandler.confirmFriendRequest(this.selectedHero.name);
                }
                break;
            }
            default:
                return;
        }
    }

    private void handleBuyCommand(final Object o) {
        final Command command = (Command) ((Object[]) o)[0];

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
                CacheUtil.Bag.setItems(this.worn);
                Screen.returnToScreen((Screen) null);
                return;
            }
            case 4: {
                (this.tradeCommand = new Command(17, FarmSprite.getText(28), this)).data = command.data;
                Dialog.showConfirm(FarmSprite.getText(225), this.tradeCommand, Command.cancel);
                return;
            }
            case 6: {
                this.tabIndex = this.container.getFocusedIndex();
                final int category;
                if ((category = this.tabToCategory(this.tabIndex)) > 0 && itemLists != null && itemLists[category - 1] != null && !itemLists[category - 1].isEmpty()) {
                    this.selectTab(category - 1);
                    return;
                }
                Dialog.showWaiting();
                if (this.shopType == 1) {
                    FarmSprite.sendByteCommand((byte) category);
                    return;
                }
                break;
            }
            case 7: {
                this.rootPanel.removeAll();
                this.rightCommand = this.backCommand;
                this.leftCommand = null;
                this.pendingItems.removeAllElements();
                int length = itemLists.length;
                while (--length >= 0) {
                    if (itemLists[length] != null) {
                        itemLists[length].removeAllElements();
                    }
                }
                switch (this.mode) {
                    case 0:
                        this.helpText = FarmSprite.getText(21);
                        this.loadTabItems();
                        return;
                    default:
                        return;
                }
            }
            case 17: {
                if (this.selectedShopItem != null && command.data != null) {
                    final Integer[] array;
                    if ((array = (Integer[]) command.data) == null || array.length != 2) {
                        return;
                    }
                    FarmSprite.sendIdByteCommand(this.selectedShopItem.itemId, array[1].byteValue());
                    Dialog.showWaiting();
                }
                this.tradeCommand.data = null;
                return;
            }
            case 60: {
                this.selectedShopItem = this.getSelectedItem();
                if (this.selectedShopItem != null) {
                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.player.avatarType) {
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
                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.player.avatarType) {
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

    private void showQuantityDialog(final int[] array, final int intValue) {
        final int length = array.length;
        Command command = new Command(4, FarmSprite.getText(59), this);
        switch (this.shopType) {
            case 0:
            case 6: {
                command.data = intValue;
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
        for (int i = 0; i < array.length; ++i) {
            array[i] *= intValue;
        }
        showPriceDialog(array, command);
    }

    public final void addToSellList(final CacheItem cacheItem) {
        CacheUtil.setItem(this.sellItems, cacheItem, false);
        CacheUtil.preview(this.sellItems, GameState.player.avatarType);
    }

    private CacheItem getSelectedItem() {
        final Component c;
        if ((c = this.container.getFocused(true)) instanceof ItemSlot) {
            return (CacheItem) ((ItemSlot) c).item;
        }
        return null;
    }

    private PlayerEntry getSelectedHero() {
        final Component c;
        if ((c = this.container.getFocused(true)) instanceof ItemSlot) {
            return (PlayerEntry) ((ItemSlot) c).item;
        }
        return null;
    }

    private Monster getSelectedMonster() {
        final Component c;
        if (this.mode == 5 && (c = this.container.getFocused(true)) instanceof StatusPanel) {
            return (Monster) ((StatusPanel) c).item;
        }
        return null;
    }

    private void handleItemCommand(final Object o) {
        final Command command = (Command) ((Object[]) o)[0];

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
                if (this.screenType == 27) {
                    Dialog.showInput(FarmSprite.getText(9), this.detailCommand, Command.cancel, 1);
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
                    Dialog.showInput(FarmSprite.getText(9), this.detailCommand, Command.cancel, 1);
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
                    final Integer[] array;
                    if ((array = (Integer[]) command.data) == null || array.length != 2) {
                        return;
                    }
                    if (this.screenType == 27) {
                        GameProtocol.sendPlayerAction(this.selectedItem.id, array[0].intValue(), array[1].byteValue());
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
                final int x;
                if ((x = this.container.getFocusedIndex()) < 0) {
                    return;
                }
                this.tabIndex = x;
                if (itemLists[x] != null && !itemLists[x].isEmpty()) {
                    this.selectTab(x);
                    this.rightCommand = this.exitCommand;
                    return;
                }
                if (this.screenType == 27) {
                    GameProtocol.sendPanelOpen(x);
                }
                Dialog.showWaiting();
                return;
            }
            case 7: {
                this.rootPanel.removeAll();
                this.rightCommand = this.backCommand;
                this.leftCommand = null;
                int length = itemLists.length;
                while (--length >= 0) {
                    if (itemLists[length] != null) {
                        itemLists[length].removeAllElements();
                    }
                }
                switch (this.mode) {
                    case 0:
                        this.helpText = FarmSprite.getText(21);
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
                final Command confirm = new Command(9, FarmSprite.getText(59), this);
                Dialog.showConfirm(FarmSprite.getText(33) + "?", confirm, Command.cancel);
                return;
            }
            case 9: {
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
                Dialog.showConfirm(FarmSprite.getText(155) + this.totalText + ".", this.menuCommand, this.cancelCommand);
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
                    final InputScreen inputScreen = (InputScreen) Screen.currentOverlay;
                    FarmSprite.sendIntPair(this.selectedItem.id, Integer.parseInt(inputScreen.getValue(0)));
                    Dialog.dismiss();
                    return;
                }
                catch (NumberFormatException ex) {
                    return;
                }
            }
            case 60: {
                final int j;
                if ((j = readQuantityInput()) > 0 && this.selectedItem != null) {
                    this.showQuantityDialog(new int[] { this.selectedItem.buyPrice, this.selectedItem.sellPrice }, j);
                    return;
                }
                break;
            }
            case 74: {
                this.selectedItem = this.getSelectedCrop();
                if (this.selectedItem != null) {
                    try {
                        Dialog.showWaiting();
                        FarmSprite.sendIntPair(this.selectedItem.id, this.selectedItem.count);
                        return;
                    }
                    catch (Exception ex) {
                    }
                }
                break;
            }
            default: {
                super.onCommand(o);
                return;
            }
        }
    }

    public final void onSellResult(final int result, final int itemId, final int amount) {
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
        this.totalText = NumberFormat.format((long) this.computeTotalValue());
        if (result != 0) {
            RewardPopup.show(result);
        }
    }

    public final void onSellAllResult(final int result) {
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
        this.closeOverlay();
        if (itemLists[0] != null) {
            int size = itemLists[0].size();
            while (--size >= 0) {
                final CacheItem cacheItem;
                if ((cacheItem = (CacheItem) itemLists[0].elementAt(size)).itemId == itemId) {
                    cacheItem.count = count;
                    if (cacheItem.count <= 0) {
                        itemLists[0].removeElementAt(size);
                        this.container.remove(this.container.getChild(size));
                        this.container.relayout(1);
                    }
                    else {
                        cacheItem.displayName = cacheItem.title + " (" + cacheItem.count + ")";
                    }
                    this.totalText = NumberFormat.format((long) this.computeTotalValue());
                    return;
                }
            }
        }
    }

    private int computeTotalValue() {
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
        final Vector vector = new Vector();
        if (info.price > 0 || info.secondaryPrice > 0) {
            final String s = FarmSprite.getText(0) + ": ";
            String s1;
            if (info.price > 0) {
                s1 = s + info.price + " " + FarmSprite.getText(84);
                if (info.secondaryPrice > 0) {
                    s1 = s1 + ", " + info.secondaryPrice + " " + FarmSprite.getText(251);
                }
            }
            else {
                s1 = s + info.secondaryPrice + " " + FarmSprite.getText(251);
            }
            vector.addElement(s1);
        }
        final byte[] parts = NumberFormat.splitDuration((int) info.exp);
        String s = "";
        boolean hasTime = false;
        if (parts[3] > 0) {
            s = s + parts[3] + FarmSprite.getText(165);
            hasTime = true;
        }
        if (parts[0] > 0) {
            s = s + parts[0] + FarmSprite.getText(141);
            hasTime = true;
        }
        if (parts[1] > 0) {
            s = s + parts[1] + FarmSprite.getText(142);
            hasTime = true;
        }
        if (hasTime) {
            vector.addElement(FarmSprite.getText(147) + s);
        }
        boolean hasTime2 = false;
        final byte[] parts2 = NumberFormat.splitDuration((int) info.exp);
        String s1 = "";
        if (parts2[3] > 0) {
            s1 = s1 + parts2[3] + FarmSprite.getText(165);
            hasTime2 = true;
        }
        if (parts2[0] > 0) {
            s1 = s1 + parts2[0] + FarmSprite.getText(141);
            hasTime2 = true;
        }
        if (parts2[1] > 0) {
            s1 = s1 + parts2[1] + FarmSprite.getText(142);
            hasTime2 = true;
        }
        if (hasTime2) {
            vector.addElement(FarmSprite.getText(149) + s1);
        }
        vector.addElement(FarmSprite.getText(354) + ": " + info.description);
        final int size;
        if ((size = vector.size()) > 0) {
            final String[] lines = new String[size];
            for (int i = 0; i < size; ++i) {
                lines[i] = (String) vector.elementAt(i);
            }
            CommandHandler.instance.showImageDialog(info.image, info.name, lines, (Command) null, new Command(2, FarmSprite.getText(28), this), (Command) null, false);
        }
    }

    private void showCropDialog(final Plant plant) {
        final Vector vector = new Vector();
        if (plant.buyPrice > 0 || plant.sellPrice > 0) {
            final String s = FarmSprite.getText(0) + ": ";
            String s1;
            if (plant.buyPrice > 0) {
                s1 = s + plant.buyPrice + " " + FarmSprite.getText(84);
                if (plant.sellPrice > 0) {
                    s1 = s1 + ", " + plant.sellPrice + " " + FarmSprite.getText(251);
                }
            }
            else {
                s1 = s + plant.sellPrice + " " + FarmSprite.getText(251);
            }
            vector.addElement(s1);
        }
        switch (plant.kind) {
            case 0:
            case 1: {
                vector.addElement(FarmSprite.getText(1) + ": " + FarmSprite.getText(3) + " " + plant.harvestAmount + " " + FarmSprite.getText(2));
                vector.addElement(FarmSprite.getText(4) + ": " + plant.quantity);
                String s = FarmSprite.getText(5) + ": ";
                if (plant.growHours > 0 || plant.growDays > 0) {
                    s = s + (plant.growHours + plant.growDays * 24) + FarmSprite.getText(141);
                }
                if (plant.growMinutes > 0) {
                    s = s + plant.growMinutes + FarmSprite.getText(142);
                }
                vector.addElement(s);
                if (plant.regrowCount > 0) {
                    String s1 = FarmSprite.getText(6) + ": ";
                    if (plant.regrowHours > 0 || plant.regrowDays > 0) {
                        s1 = s1 + (plant.regrowHours + plant.regrowDays * 24) + FarmSprite.getText(141);
                    }
                    if (plant.regrowMinutes > 0) {
                        s1 = s1 + plant.regrowMinutes + FarmSprite.getText(142);
                    }
                    vector.addElement(s1);
                }
                final String s1;
                if ((byte) (plant.unitPrice - plant.basePrice) * 100 / plant.basePrice >= 0) {
                    s1 = FarmSprite.getText(7) + ": " + plant.unitPrice + " " + FarmSprite.getText(84);
                }
                else {
                    s1 = FarmSprite.getText(7) + ": " + plant.unitPrice + " " + FarmSprite.getText(84);
                }
                vector.addElement(s1);
                vector.addElement(FarmSprite.getText(8) + ": " + NumberFormat.format((long) (plant.unitPrice * plant.quantity)));
                if (plant.infoText != null && !plant.infoText.equals("")) {
                    vector.addElement(FarmSprite.getText(354) + ": " + plant.infoText);
                }
                if (plant.requiredLevel > GameState.player.level) {
                    vector.addElement(FarmSprite.getText(145) + plant.requiredLevel);
                }
                break;
            }
            case 2:
                if (plant.infoText != null && !plant.infoText.equals("")) {
                    vector.addElement(FarmSprite.getText(354) + ": " + plant.infoText);
                }
                if (plant.requiredLevel > GameState.player.level) {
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
            CommandHandler.instance.showImageDialog(plant.icon, plant.name, lines, (Command) null, new Command(3, FarmSprite.getText(28), this), (Command) null, false);
        }
    }

    private void showCropSummary(final ShopItem crop) {
        final String[] lines = { FarmSprite.getText(9) + ": " + crop.count, FarmSprite.getText(7) + ": " + crop.unitPrice + " " + FarmSprite.getText(84) };
        CommandHandler.instance.showImageDialog(crop.icon, crop.name, lines, (Command) null, this.infoCommand, (Command) null, false);
    }

    private void showActionMenu() {
        final Vector vector = new Vector();
        vector.addElement(new Command(2, FarmSprite.getText(327), this));
        vector.addElement(new Command(5, FarmSprite.getText(79), this));
        vector.addElement(new Command(6, FarmSprite.getText(54), this));
        ((Screen) BaseCanvas.currentScreen).showMenu(vector, 2);
    }

    private void handleTradeCommand(final Object o) {
        final Command command = (Command) ((Object[]) o)[0];

        switch (command.id) {
            case 0: {
                this.selectedShopItem = this.getSelectedItem();
                if (this.selectedShopItem == null) {
                    return;
                }
                if (this.selectedShopItem.category != 1 && this.selectedShopItem.category != 20 && this.selectedShopItem.category != 21 && this.selectedShopItem.category != 22) {
                    this.pendingItems.removeAllElements();
                    this.pendingItems.addElement(this.selectedShopItem);
                }
                this.showItemDetail(this.selectedShopItem);
                return;
            }
            case 1: {
                clearCache();
                Screen.returnToScreen((Screen) null);
                return;
            }
            case 2: {
                this.selectedShopItem = this.getSelectedItem();
                final Vector list = new Vector();
                list.addElement(new Command(72, FarmSprite.getText(79), this));
                if (this.shopName == null) {
                    this.shopName = "ID-" + this.shopId;
                }
                list.addElement(new Command(73, FarmSprite.getText(552), this));
                list.addElement(new Command(3, FarmSprite.getText(553), this));
                this.showMenu(list, 0);
                return;
            }
            case 3: {
                CommandHandler.instance.showDataDialog(-1, FarmSprite.getText(553), (String[]) null, new byte[] { 0 }, false, Command.cancel, new Command(5, FarmSprite.getText(59), this), (Command) null);
                return;
            }
            case 4: {
                (this.tradeCommand = new Command(17, FarmSprite.getText(28), this)).data = command.data;
                Dialog.showConfirm(FarmSprite.getText(225), this.tradeCommand, Command.cancel);
                return;
            }
            case 5: {
                if (command.data != null) {
                    final String string;
                    if ((string = ((TextField) command.data).getText()).length() > 0) {
                        this.closeOverlay();
                        FarmSprite.sendStringPairCommand(GameState.player.name + ">" + this.shopName, string);
                        ReloadScreen.entries.addElement(GameState.player.name + ">" + this.shopName + ": " + string);
                    }
                    new ReloadScreen().show();
                    return;
                }
                break;
            }
            case 17: {
                this.closeOverlay();
                if (this.selectedShopItem != null) {
                    GameProtocol.sendSetSlotName(WorldMapScreen.lastMapType, this.selectedShopItem.name);
                    Dialog.showWaiting();
                }
                this.tradeCommand.data = null;
                return;
            }
            case 60: {
                this.selectedShopItem = this.getSelectedItem();
                if (this.selectedShopItem != null) {
                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.player.avatarType) {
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
                    if (this.selectedShopItem.slot != -1 && this.selectedShopItem.slot != GameState.player.avatarType) {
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
                if (this.inputField != null && this.inputField.getText().length() > 0) {
                    GameProtocol.sendRenameFarm(this.shopId, this.inputField.getText());
                }
                this.closeOverlay();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void handleSellCommand(final Object o) {
        final Command command = (Command) ((Object[]) o)[0];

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
                Screen.returnToScreen((Screen) null);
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
                        WorldMapScreen.showMapList(false, 1);
                        return;
                    case 1:
                        WorldMapScreen.showMapList(false, 2);
                        return;
                    case 2:
                        WorldMapScreen.showMapList(false, 3);
                        return;
                    case 3:
                        if (GameState.mapId == GameState.player.id) {
                            this.rightCommand = this.exitCommand;
                            GameProtocol.sendCloseShop();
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
                    final Integer[] array;
                    if ((array = (Integer[]) command.data) == null || array.length != 2) {
                        return;
                    }
                    final int id = this.selectedInfo.id;
                    final Integer integer = array[0];
                    GameProtocol.sendSetSlotStatus(id, array[1].byteValue());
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
                    int size = itemLists[0].size();
                    while (--size >= 0) {
                        GameProtocol.sendSellItem(((CacheItem) itemLists[0].elementAt(size)).itemId, -1);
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
        this.selectedShopItem = this.getSelectedItem();
        if (this.selectedShopItem != null) {
            final Vector vector = new Vector();
            if ((this.selectedShopItem.actionFlags & 1) != 0) {
                vector.addElement(new Command(65, FarmSprite.getText(32), this));
            }
            if ((this.selectedShopItem.actionFlags & 2) != 0) {
                vector.addElement(new Command(67, FarmSprite.getText(33), this));
            }
            if ((this.selectedShopItem.actionFlags & 0x10) != 0) {
                vector.addElement(new Command(62, FarmSprite.getText(569), this));
            }
            if ((this.selectedShopItem.actionFlags & 4) != 0) {
                vector.addElement(new Command(63, FarmSprite.getText(570), this));
            }
            if ((this.selectedShopItem.actionFlags & 8) != 0) {
                vector.addElement(new Command(64, FarmSprite.getText(571), this));
            }
            this.showMenu(vector, 2);
        }
    }

    private void handleExitCommand(final Object o) {
        final Command command = (Command) ((Object[]) o)[0];

        switch (command.id) {
            case 0: {
                Dialog.showConfirm("B\u1ea1n mu\u1ed1n tho\u00e1t?", new Command(3, "OK", this), Command.cancel);
                return;
            }
            case 1: {
                this.selectedMonster = this.getSelectedMonster();
                if (this.selectedMonster != null) {
                    if (GameState.mapId / 10000 == -9) {
                        GameProtocol.sendLeave(GameState.mapId, GameState.player.id);
                    }
                    GameProtocol.sendBuyItem(-90000 - this.selectedMonster.monsterId);
                    this.selectedMonster = null;
                    Dialog.showWaiting();
                    return;
                }
                break;
            }
            case 2: {
                this.selectedMonster = this.getSelectedMonster();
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
                    if ((room = Integer.parseInt(this.inputField.getText())) > 1000) {
                        Dialog.showMessage("S\u1ed1 ph\u00f2ng ph\u1ea3i nh\u1ecf h\u01a1n 1000");
                        return;
                    }
                    GameProtocol.sendLeave(GameState.mapId, GameState.player.id);
                    GameProtocol.sendBuyItem(-90000 - room + 1);
                    Dialog.showWaiting();
                    return;
                }
                catch (NumberFormatException ex) {
                    return;
                }
            }
            case 13: {
                GameProtocol.sendLogout();
                Dialog.showWaiting();
                break;
            }
            default: {
                return;
            }
        }
    }
}
