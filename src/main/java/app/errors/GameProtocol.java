/*
 * Turns each incoming server Packet into changes to shared static game state (GameState, Farmland,
 * SceneManager, ShopScreen.itemLists, BattleManager) and to whichever Screen is current, and
 * builds the request packets the rest of the client sends. onMessage reads a group byte and routes
 * to a handler, which reads a command byte and then that command's fields one after another from
 * the same stream. Every read must therefore match the server's field order exactly, and a skipped
 * or extra read shifts everything after it. Outgoing requests share one layout: a group byte, a
 * command byte and the fields, written to a new Packet, sent on the static connection and then
 * released. Instances are separate from the protocol: each cycles through an array of FarmSprite
 * frames on a timer, and the static helpers at the end store bytes, strings, integers and images
 * in named record stores.
 */
package app.errors;

import app.farm.hud.CacheUtil;
import app.farm.hud.FarmMenu;
import app.farm.hud.ProfileScreen;
import game.ui.tray.Item;
import farm.game.client.mail.box.Mail;
import farm.game.client.mail.box.MailScreen;
import app.handlers.MapData;
import app.handlers.Panel;
import app.handlers.WorldMapScreen;
import app.battle.TargetSelector;
import app.battle.BattleManager;
import app.battle.TradeWindow;
import app.farm.ui.FarmSprite;
import app.command.CommandHandler;
import app.command.GameState;
import app.event.Assets;
import app.event.Fonts;
import app.event.NumberFormat;
import app.event.SceneManager;
import farm.game.client.ui.effect.Banner;
import app.cache.loading.Loading;
import app.event.text.FloatingText;
import farm.game.client.ui.message.MessageScreen;
import app.cache.model.Monster;
import app.cache.model.CacheItem;
import app.farm.ui.ListEntry;
import farm.game.client.ui.model.PlayerEntry;
import app.sprites.ImageSprite;
import app.cache.model.ShopItem;
import app.cache.ui.BuddyScreen;
import app.cache.ui.CacheListScreen;
import app.cache.ui.ShopScreen;
import farm.game.client.ui.screen.event.EventScreen;
import farm.game.client.ui.text.Glossary;

import game.platform.DriverManager;
import game.platform.IImage;
import game.platform.IRecordStore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import vn.me.core.BaseCanvas;
import vn.me.net.Connection;
import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.MessageBox;
import vn.me.screen.Screen;
import vn.me.screen.common.ImageLoader;
import vn.me.screen.common.ShopItemInfo;
import vn.me.screen.command.Command;
import vn.me.screen.Font;

/**
 * Instance state drives only update and draw; every protocol method is static and works on the
 * static connection and the game's global state, never on per-instance fields.
 */
public final class GameProtocol {
    /**
     * Frames cycled by update and drawn by draw; draw indexes frames[frameIndex] directly, so the
     * array needs at least one element before draw is called.
     */
    public FarmSprite[] frames;
    public int startIndex;
    public byte type;
    /**
     * Index of the frame draw shows; update advances it by one and wraps it to 0 when it reaches
     * frames.length, so with 4 frames it runs 0, 1, 2, 3, 0.
     */
    private int frameIndex;
    /**
     * Gates only update: with running false but active true, the current frame is still drawn but
     * never changes.
     */
    public boolean running = true;
    /**
     * Time of the last frame advance, compared against frameInterval in update; the second
     * constructor backdates it by NumberFormat.randomInt(400), so animations created at the same
     * moment do not all change frame on the same tick.
     */
    private long lastFrameTime;
    /**
     * Minimum milliseconds between frame advances; update compares with a strict greater-than, so
     * at 300 a gap of exactly 300 ms does not advance the frame.
     */
    public long frameInterval = 300L;
    /**
     * Gates both update and draw, so false freezes and hides the animation at once.
     */
    public boolean active = true;
    /**
     * Shared by every send method below; it has to be assigned before the first send, because each
     * sender calls connection.send on it directly.
     */
    public static Connection connection;

    /** Dispatches a server message by its group byte. */
    public static void onMessage(Packet packet) {
        // Any exception thrown while decoding or while updating screens lands in one of the catch
        // blocks and is dropped, so a malformed packet keeps whatever fields were already assigned
        // and silently skips the rest of its handling.
        try {
            // The first byte picks the handler group; each group then reads its own command byte
            // from the same stream. Group 1 commands are handled inline here, groups 2 to 19 in
            // the handle methods below.
            switch (packet.input().readByte()) {
                case -1:
                    // Group -1 carries no fields and only shows the local clock, in milliseconds,
                    // as a message.
                    Screen.showMessage(Long.toString(System.currentTimeMillis()));
                    return;
                case 1:
                    // Group 1 has its own catch that returns on any exception, so failures in
                    // these commands never reach the outer catch.
                    try {
                        switch (packet.input().readByte()) {
                            case 88: {
                                // Command 88 is a full stat refresh for the local player; the old
                                // level, money and coins are kept first so the changes can be
                                // shown after the new values overwrite them.
                                CacheEntry player = GameState.localPlayer;
                                int oldLevel = player.level;
                                long oldMoney = player.money;
                                long oldCoins = player.coins;
                                player.avatarType = packet.input().readByte();
                                player.level = packet.input().readInt();
                                player.experience = packet.input().readInt();
                                int expGain = packet.input().readInt();
                                player.money = packet.input().readLong();
                                player.coins = packet.input().readLong();
                                player.score = packet.input().readInt();
                                player.rank = packet.input().readInt();
                                player.name = packet.input().readUTF();
                                // The deltas drive the popups below. For example, money going from
                                // 500 to 650 gives 150, shown as getText(80) followed by 150.
                                // Going from 650 to 600 gives -50, shown as "-50", with the sign
                                // coming from Long.toString.
                                long moneyDelta = player.money - oldMoney;
                                long coinsDelta = player.coins - oldCoins;
                                // A zero previous amount suppresses the popup, so the first stat
                                // load shows no gain text, nor does a real change from a balance
                                // of 0; a zero delta shows nothing either.
                                if (oldMoney != 0L && moneyDelta != 0L) {
                                    // Money, coins and experience popups start at the canvas
                                    // centre with y offsets of 0, -10 and +10, so all three can
                                    // appear together without overlapping. Each one is started
                                    // before it is queued in Screen.animations.
                                    FloatingText moneyText = new FloatingText(BaseCanvas.centerX, BaseCanvas.centerY,
                                            moneyDelta > 0L
                                            ? new StringBuffer().append(FarmSprite.getText(80)).append(moneyDelta).toString()
                                            : Long.toString(moneyDelta), Fonts.assets.moneyChangeIcon, null);
                                    moneyText.start();
                                    Screen.animations.addElement(moneyText);
                                }
                                if (oldCoins != 0L && coinsDelta != 0L) {
                                    FloatingText coinsText = new FloatingText(BaseCanvas.centerX, BaseCanvas.centerY - 10,
                                            coinsDelta > 0L
                                            ? new StringBuffer().append(FarmSprite.getText(80)).append(coinsDelta).toString()
                                            : Long.toString(coinsDelta), null, new Font(Fonts.assets.coinColor));
                                    coinsText.start();
                                    Screen.animations.addElement(coinsText);
                                }
                                // The experience gain is read from the packet rather than
                                // computed, because the previous experience total is never kept.
                                if (expGain != 0) {
                                    FloatingText expText = new FloatingText(BaseCanvas.centerX, BaseCanvas.centerY + 10,
                                            expGain > 0
                                            ? new StringBuffer().append(FarmSprite.getText(80)).append(expGain).toString()
                                            : Long.toString(expGain), null, new Font(Fonts.assets.expColor));
                                    expText.start();
                                    Screen.animations.addElement(expText);
                                }
                                // A previous level of -1 means there was nothing to compare, so no
                                // banner is shown. Otherwise only a rise shows the banner, built
                                // from getText(99), the new level and "!!!".
                                if (oldLevel != -1 && player.level > oldLevel) {
                                    Banner banner = new Banner(new StringBuffer().append(FarmSprite.getText(99))
                                            .append(GameState.localPlayer.level).append("!!!").toString());
                                    banner.start();
                                    Screen.animations.addElement(banner);
                                    return;
                                }
                                break;
                            }
                            // Command 89 carries the owner id, a scene name and then sprite
                            // records until the packet runs out, so the sprites must be the last
                            // data in the packet.
                            case 89: {
                                int ownerId = packet.input().readInt();
                                String sceneName = packet.input().readUTF();
                                // An empty scene name means no sprite layout. In that case, if
                                // screenId is 27 but the farm screen is not the one shown, the
                                // farm screen is re-entered instead.
                                if (sceneName.length() > 0) {
                                    Vector sprites = new Vector();
                                    // Each sprite record is a path string, a type byte and x, y
                                    // ints, read in that order.
                                    while (packet.input().available() > 0) {
                                        ImageSprite sprite = new ImageSprite(0, 0);
                                        sprite.path = packet.input().readUTF();
                                        sprite.type = packet.input().readByte();
                                        sprite.x = packet.input().readInt();
                                        sprite.y = packet.input().readInt();
                                        sprites.addElement(sprite);
                                    }
                                    switch (GameState.screenId) {
                                        case 27:
                                            // On screen 27 the layout is applied only if it
                                            // belongs to the farm in view: the local player's id
                                            // when ownFarm is set, the visited player's id
                                            // otherwise. A layout for a farm the user has already
                                            // left is dropped.
                                            if (Farmland.getInstance().ownFarm && ownerId == GameState.localPlayer.id
                                                    || !Farmland.getInstance().ownFarm && ownerId == GameState.visitedPlayer.id) {
                                                SceneManager.enterScene((byte) 27, sceneName, sprites);
                                                return;
                                            }
                                            break;
                                        // Screen 28 takes the layout without any owner check.
                                        case 28:
                                            SceneManager.enterScene((byte) 28, sceneName, sprites);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if (GameState.screenId == 27
                                        && !((Screen) BaseCanvas.currentScreen).screenId.equals("FARM_SCREEN")) {
                                    FarmScreen.getInstance().enterState();
                                    return;
                                }
                                break;
                            }
                            case 90:
                                // Command 90 has its own IOException catch; it reads a resource
                                // group and an action, and ignores any group other than 27.
                                try {
                                    byte group = packet.input().readByte();
                                    byte action = packet.input().readByte();
                                    switch (group) {
                                        case 27:
                                            switch (action) {
                                                // Action 1 loads one frame of a resource (resource
                                                // id, frame byte, data); action 2 loads a whole set
                                                // (resource id, data). Both skip empty data from
                                                // readBytes, so a zero length prefix means nothing
                                                // to load.
                                                case 1: {
                                                    int resourceId = packet.input().readInt();
                                                    byte frame = packet.input().readByte();
                                                    byte[] data = readBytes(packet);
                                                    if (data.length > 0) {
                                                        Assets.loadFrame(resourceId, frame, data);
                                                        return;
                                                    }
                                                    return;
                                                }
                                                case 2: {
                                                    int resourceId = packet.input().readInt();
                                                    byte[] data = readBytes(packet);
                                                    if (data.length > 0) {
                                                        Assets.loadSet(resourceId, data);
                                                        return;
                                                    }
                                                    return;
                                                }
                                                default:
                                                    return;
                                            }
                                        default:
                                            break;
                                    }
                                    return;
                                } catch (IOException e) {
                                    return;
                                }
                            case 91:
                                // Command 91 reads an int. Values 27 and 29 set
                                // FarmScreen.showTutorial to false and request the local player's
                                // farm through sendEnterFarm.
                                switch (packet.input().readInt()) {
                                    case 27:
                                    case 29:
                                        FarmScreen.showTutorial = false;
                                        sendEnterFarm(GameState.localPlayer.id);
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            // Commands 92 and 93 report a new plot. A non-zero crop id means
                            // success, and zero shows getText(50). Command 92 adds the crop only
                            // while a visited farm is shown, 93 only on the own farm, and both
                            // close the overlay on success either way.
                            case 92: {
                                long cropUid = packet.input().readLong();
                                if (cropUid != 0L) {
                                    if (!Farmland.getInstance().ownFarm) {
                                        Crop crop = new Crop();
                                        // The crop is added first and its slot is then taken as
                                        // plotCount - 1, the last plot after addCrop. It is reset
                                        // before its id is set, and the slot is marked filled only
                                        // after clearBusySlots.
                                        Farmland.getInstance().addCrop(crop);
                                        int slot = Farmland.getInstance().plotCount - 1;
                                        crop.reset();
                                        crop.id = cropUid;
                                        FarmScreen.getInstance().clearBusySlots();
                                        Farmland.getInstance().slotFilled[slot] = true;
                                    }
                                    ((Screen) BaseCanvas.currentScreen).closeOverlay();
                                    return;
                                }
                                Dialog.showMessage(FarmSprite.getText(50));
                                return;
                            }
                            case 93: {
                                long cropUid = packet.input().readLong();
                                if (cropUid != 0L) {
                                    if (Farmland.getInstance().ownFarm) {
                                        Crop crop = new Crop();
                                        Farmland.getInstance().addCrop(crop);
                                        int slot = Farmland.getInstance().plotCount - 1;
                                        crop.reset();
                                        crop.id = cropUid;
                                        FarmScreen.getInstance().clearBusySlots();
                                        Farmland.getInstance().slotFilled[slot] = true;
                                    }
                                    ((Screen) BaseCanvas.currentScreen).closeOverlay();
                                    return;
                                }
                                Dialog.showMessage(FarmSprite.getText(50));
                                return;
                            }
                            // Command 94 carries the price and the level needed for another plot,
                            // both handed to the farm screen; it pairs with
                            // sendRequestPlotRequirements.
                            case 94: {
                                int price = packet.input().readInt();
                                int level = packet.input().readInt();
                                FarmScreen.getInstance().showPlotRequirements(price, level);
                                return;
                            }
                            // Command 96 loads a whole farm. Whether the previous view was the own
                            // farm, and both player ids, are captured before anything is read,
                            // because the check at the end compares the new owner with the farm
                            // that was on screen.
                            case 96: {
                                FarmScreen.getInstance();
                                boolean wasOwnFarm = Farmland.getInstance().ownFarm;
                                int ownId = GameState.localPlayer.id;
                                int visitedId = GameState.visitedPlayer != null ? GameState.visitedPlayer.id : 0;
                                int farmOwnerId = packet.input().readInt();
                                // visitedPlayer is created on demand so the owner assignment below
                                // always has an object to fill.
                                if (GameState.visitedPlayer == null) {
                                    GameState.visitedPlayer = new CacheEntry();
                                }
                                CacheEntry owner;
                                // The farm counts as visited when the local id is known (non-zero)
                                // and differs from the owner. For example, local id 12 with owner
                                // 40 fills visitedPlayer. Owner 12, or a local id still at 0,
                                // fills localPlayer and sets ownFarm.
                                if (GameState.localPlayer.id != 0 && GameState.localPlayer.id != farmOwnerId) {
                                    Farmland.getInstance().ownFarm = false;
                                    owner = GameState.visitedPlayer;
                                } else {
                                    Farmland.getInstance().ownFarm = true;
                                    owner = GameState.localPlayer;
                                }
                                owner.id = farmOwnerId;
                                owner.name = packet.input().readUTF();
                                owner.level = packet.input().readInt();
                                owner.detail = packet.input().readUTF();
                                Farmland farmland = Farmland.getInstance();
                                // The plot list is rebuilt with one empty Crop per plot before any
                                // record is read, so getPlot(slot) returns a fresh object. For
                                // example, a count of 3 creates three crops, and each of the three
                                // records names the slot it fills.
                                byte cropCount = packet.input().readByte();
                                long now = System.currentTimeMillis();
                                Farmland target = Farmland.getInstance();
                                target.plotCount = cropCount;
                                target.crops = new Vector(cropCount);
                                for (int index = 0; index < target.plotCount; index++) {
                                    Crop crop = new Crop();
                                    target.crops.addElement(crop);
                                }
                                for (int index = 0; index < cropCount; index++) {
                                    // Each crop record starts with its slot byte, which must be
                                    // below plotCount. The remaining fields follow in the same
                                    // order that handleCropUpdate command 80 reads.
                                    byte slot = packet.input().readByte();
                                    Crop crop = Farmland.getInstance().getPlot(slot);
                                    crop.updatedAt = packet.input().readLong();
                                    crop.pestCount = packet.input().readInt();
                                    crop.id = packet.input().readLong();
                                    crop.typeId = packet.input().readInt();
                                    crop.label = packet.input().readUTF();
                                    crop.stage = packet.input().readByte();
                                    crop.level = packet.input().readByte();
                                    crop.subStage = packet.input().readByte();
                                    crop.xp = packet.input().readInt();
                                    crop.xpMax = packet.input().readInt();
                                    crop.goldCount = packet.input().readByte();
                                    crop.xpCount = packet.input().readByte();
                                    crop.duration = packet.input().readInt();
                                    crop.cost = packet.input().readInt();
                                    crop.goldReward = packet.input().readInt();
                                    crop.ownGoldMarks = packet.input().readByte();
                                    crop.ownXpMarks = packet.input().readByte();
                                    // Progress is cleared and lastUpdate set to the same timestamp
                                    // for every crop, so growth is measured from this packet.
                                    // refresh and then update recompute the crop's state from the
                                    // fields just read.
                                    crop.progress = 0;
                                    crop.lastUpdate = now;
                                    crop.refresh();
                                    crop.update();
                                    farmland.slotFilled[slot] = true;
                                }
                                FarmScreen.resetRefreshTime();
                                // The farm screen is kept as is when it is already shown and the
                                // owner matches the farm in view: the local id for the own farm,
                                // the previous visited id for a visited one. For example, viewing
                                // own farm 12 and receiving owner 12 breaks here, while receiving
                                // owner 40 falls through and reloads.
                                if (((Screen) BaseCanvas.currentScreen).screenId.equals("FARM_SCREEN")
                                        && (!wasOwnFarm || farmOwnerId == ownId)
                                        && (wasOwnFarm || farmOwnerId == visitedId)) {
                                    break;
                                }
                                // Otherwise scene 27 is loaded and a group 1, command 89 request
                                // carrying 27 and the owner id is sent, the same pair decoded
                                // above as a scene layout. The farm state is entered only after
                                // the request is sent.
                                SceneManager.loadScene((byte) 27);
                                Packet request = new Packet(108);
                                request.writeByte(1);
                                request.writeByte(89);
                                request.writeByte(27);
                                request.writeInt(farmOwnerId);
                                connection.send(request);
                                request.release();
                                FarmScreen.getInstance().clearBusySlots();
                                FarmScreen.getInstance().enterState();
                                return;
                            }
                            case 97: {
                                // Command 97 is a generic result. The waiting dialog is always
                                // closed, and only a failure shows the server's message in a box
                                // with an OK command.
                                boolean success = packet.input().readBoolean();
                                String message = packet.input().readUTF();
                                Dialog.closeWaiting();
                                if (!success) {
                                    Command okCommand = new Command("OK", new OkAction());
                                    new MessageBox(message, null, okCommand, null, 0).show(true);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                // Groups 2 to 19 go to the handle methods below. handleCropUpdate, handleShop and
                // handleHomeItems catch every exception themselves, handleShopLists catches only
                // IOException, and the rest let exceptions reach the catch at the end of this
                // method.
                case 2:
                    handleCropUpdate(packet);
                    return;
                case 3:
                    handleShopLists(packet);
                    return;
                case 4:
                    handleHomeItems(packet);
                    return;
                case 5:
                    handleMail(packet);
                    return;
                case 6:
                    handleBuddy(packet);
                    return;
                case 7:
                    handleRanking(packet);
                    return;
                case 8:
                    handleInventory(packet);
                    return;
                case 9:
                    handleMap(packet);
                    return;
                case 10:
                    handleTrade(packet);
                    return;
                case 11:
                    handleEvent(packet);
                    return;
                case 15:
                    handleFarmMenu(packet);
                    return;
                case 18:
                    handleShop(packet);
                    return;
                case 19:
                    handleMiniGame(packet);
                    break;
                default:
                    break;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void handleEvent(Packet packet) throws IOException {
        // Event group: command 2 reloads the event screen if it is shown; command 3 carries two
        // ints and two int arrays of results.
        switch (packet.input().readByte()) {
            case 2:
                if (((Screen) BaseCanvas.currentScreen).screenId.equals(EventScreen.SCREEN_NAME)) {
                    ((EventScreen) BaseCanvas.currentScreen).reload();
                    return;
                }
                return;
            case 3: {
                // Both arrays are length-prefixed and read in full before the screen check, so the
                // whole command is consumed even when the event screen is absent and the results
                // are dropped. A negative count throws when the array is created.
                int first = packet.input().readInt();
                int second = packet.input().readInt();
                int firstCount = packet.input().readInt();
                int[] firstValues = new int[firstCount];
                for (int index = 0; index < firstCount; index++) {
                    firstValues[index] = packet.input().readInt();
                }
                int secondCount = packet.input().readInt();
                int[] secondValues = new int[secondCount];
                for (int index = 0; index < secondCount; index++) {
                    secondValues[index] = packet.input().readInt();
                }
                if (((Screen) BaseCanvas.currentScreen).screenId.equals(EventScreen.SCREEN_NAME)) {
                    ((EventScreen) BaseCanvas.currentScreen).setResults(first, second, firstValues, secondValues);
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    private static void handleMail(Packet packet) throws IOException {
        // Mail group: command 1 is a folder listing; commands 2 and 5 are send results.
        switch (packet.input().readByte()) {
            case 1: {
                // Every mail in the list is tagged with the folder byte as its type, so the
                // screens showing it can tell which folder it came from.
                byte folder = packet.input().readByte();
                Vector mails = new Vector();
                int count = packet.input().readInt();
                for (int index = 0; index < count; index++) {
                    Mail mail = new Mail();
                    mail.id = packet.input().readInt();
                    mail.level = packet.input().readInt();
                    mail.name = packet.input().readUTF();
                    mail.description = packet.input().readUTF();
                    mail.locked = packet.input().readBoolean();
                    mail.cost = packet.input().readLong();
                    mail.type = folder;
                    mails.addElement(mail);
                }
                // On the message screen, a waiting MessageScreen.instance takes the list and is
                // cleared, so it receives only one list. Without one, the current screen is
                // updated as a MailScreen and keeps its selected index. On any other screen, a
                // mail screen is opened with the list.
                if (((Screen) BaseCanvas.currentScreen).screenId.equals("MESSAGE_SCREEN")) {
                    if (MessageScreen.instance != null) {
                        MessageScreen.instance.setMessages(mails);
                        MessageScreen.instance = null;
                        return;
                    }
                    MailScreen mailScreen = (MailScreen) BaseCanvas.currentScreen;
                    mailScreen.updateMails(mails, mailScreen.selectedIndex);
                    return;
                }
                MailScreen.showMails(mails);
                return;
            }
            case 2:
            case 5: {
                // Success shows getText(232) and failure getText(240); the waiting dialog is
                // closed first in both cases.
                boolean success = packet.input().readBoolean();
                Dialog.closeWaiting();
                if (success) {
                    Dialog.showMessage(FarmSprite.getText(232));
                    return;
                }
                Dialog.showMessage(FarmSprite.getText(240));
                return;
            }
            default:
                return;
        }
    }

    private static void readBuddyList(Packet packet) throws IOException {
        // The waiting dialog is closed before reading, so it goes away even when the list is
        // empty. Each entry is an id, a name, a detail and an availability flag.
        Dialog.closeWaiting();
        int count = packet.input().readInt();
        Vector buddies = new Vector();
        for (int index = 0; index < count; index++) {
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.id = packet.input().readInt();
            cacheEntry.name = packet.input().readUTF();
            cacheEntry.detail = packet.input().readUTF();
            cacheEntry.available = packet.input().readBoolean();
            buddies.addElement(cacheEntry);
        }
        // The list only reaches a pending MessageScreen.instance, which is not cleared here,
        // unlike in the mail list. Without a pending instance the list is dropped.
        if (MessageScreen.instance != null) {
            MessageScreen.instance.setMessages(buddies);
        }
    }

    private static void handleBuddy(Packet packet) throws IOException {
        // Buddy group: 1 is a buddy list, 3 and 12 are results with a server message, 7 is a
        // request result, 14 is a buddy list for an owner, and 15 is a result byte with a message.
        switch (packet.input().readByte()) {
            case 1:
                // The tab is set before the list is read, so whatever the list feeds is already on
                // tab 1.
                BuddyScreen.tab = 1;
                readBuddyList(packet);
                return;
            case 3:
            case 12: {
                // The int and boolean are read only to skip them; the message after them is shown
                // once the top overlay is popped.
                packet.input().readInt();
                packet.input().readBoolean();
                ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                Dialog.showMessage(packet.input().readUTF());
                return;
            }
            case 7: {
                int buddyId = packet.input().readInt();
                // A result byte of 0 shows getText(292) and sets persistent and keepOpen on
                // Screen.currentOverlay. Any other value shows getText(293) and tells an open
                // buddy screen which id the result belongs to.
                if (packet.input().readByte() == 0) {
                    Dialog.showMessage(FarmSprite.getText(292));
                    Screen.currentOverlay.persistent = true;
                    Screen.currentOverlay.keepOpen = true;
                    return;
                }
                Dialog.showMessage(FarmSprite.getText(293));
                if (((Screen) BaseCanvas.currentScreen).screenId.equals("BUDDY_SCREEN")) {
                    ((BuddyScreen) BaseCanvas.currentScreen).onRequest(buddyId);
                    return;
                }
                return;
            }
            case 14: {
                Dialog.closeWaiting();
                int ownerId = packet.input().readInt();
                // Only a list for the local player replaces BuddyScreen.buddyList. Entries for
                // another owner are still read to the end of the packet but discarded, and
                // showList is then given the local list either way.
                if (ownerId == GameState.localPlayer.id) {
                    BuddyScreen.buddyList.removeAllElements();
                }
                while (packet.input().available() > 0) {
                    CacheEntry cacheEntry = new CacheEntry();
                    cacheEntry.id = packet.input().readInt();
                    cacheEntry.name = packet.input().readUTF();
                    cacheEntry.detail = packet.input().readUTF();
                    if (ownerId == GameState.localPlayer.id) {
                        BuddyScreen.buddyList.addElement(cacheEntry);
                    }
                }
                CommandHandler.showList(BuddyScreen.buddyList);
                return;
            }
            case 15:
                // Both outcomes show the server's text; only a 0 result also flags
                // Screen.currentOverlay as persistent and keepOpen.
                if (packet.input().readByte() == 0) {
                    Dialog.showMessage(packet.input().readUTF());
                    Screen.currentOverlay.persistent = true;
                    Screen.currentOverlay.keepOpen = true;
                    return;
                }
                Dialog.showMessage(packet.input().readUTF());
                return;
            default:
                return;
        }
    }

    private static void handleFarmMenu(Packet packet) throws IOException {
        // Farm menu group: 91 pops the overlay and shows a server message; 120 is the item list
        // for the farm menu.
        switch (packet.input().readByte()) {
            case 91:
                ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                Dialog.showMessage(packet.input().readUTF());
                return;
            case 120: {
                int count = packet.input().readInt();
                Vector items = new Vector();
                Vector quantities = new Vector();
                // On screen 28 two built-in tools come first, with ids -1 and -2 and names from
                // getText(135) and getText(136). Each is paired with quantity -1, which sets them
                // apart from counted items.
                if (GameState.screenId == 28) {
                    ShopItem harvestTool = new ShopItem();
                    harvestTool.id = -1;
                    harvestTool.name = FarmSprite.getText(135);
                    harvestTool.kind = 0;
                    harvestTool.icon = Fonts.assets.harvestIcon;
                    items.addElement(harvestTool);
                    quantities.addElement(-1);
                    ShopItem clearTool = new ShopItem();
                    clearTool.id = -2;
                    clearTool.name = FarmSprite.getText(136);
                    clearTool.kind = 0;
                    clearTool.icon = Fonts.assets.clearIcon;
                    items.addElement(clearTool);
                    quantities.addElement(-1);
                }
                // Each server item is an id, a name, a kind byte and a quantity. Items with zero
                // or negative quantity are read and dropped, and init runs only on the kept ones.
                // items and quantities stay parallel, index for index.
                for (int index = 0; index < count; index++) {
                    ShopItem item = new ShopItem();
                    item.id = packet.input().readInt();
                    item.name = packet.input().readUTF();
                    item.kind = packet.input().readByte();
                    int quantity = packet.input().readInt();
                    if (quantity > 0) {
                        items.addElement(item);
                        quantities.addElement(quantity);
                        item.init();
                    }
                }
                // The menu is opened only while screenId is 27.
                if (GameState.screenId == 27) {
                    FarmScreen.getInstance().openFarmMenu(items, quantities);
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    private static void handleSeedList(Packet packet) throws IOException {
        // The seed list is shown on screen 27, or when a type 4 shop screen is current, in which
        // case that shop is reused. In any other state nothing is read from the packet.
        boolean show = GameState.screenId == 27;
        ShopScreen shop = null;
        if (!show && ((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
            shop = (ShopScreen) BaseCanvas.currentScreen;
            if (shop.shopType == 4) {
                show = true;
            }
        }
        if (show) {
            if (shop == null) {
                shop = new ShopScreen((byte) 27, (byte) 1, (byte) 0);
            }
            int count = packet.input().readInt();
            // itemLists[0] is created on first use and emptied on later calls, so the seed tab
            // holds exactly this packet's entries.
            if (ShopScreen.itemLists[0] == null) {
                ShopScreen.itemLists[0] = new Vector(count);
            }
            ShopScreen.itemLists[0].removeAllElements();
            for (int index = 0; index < count; index++) {
                // Each seed is a Plant((byte) 0) with kind set to 0, plus id, name, unit price and
                // count. Its info text is getText(9), then ": " and the count; a count of 4 gives
                // getText(9) followed by ": 4".
                ShopItem item = new Plant((byte) 0);
                item.id = packet.input().readInt();
                item.name = packet.input().readUTF();
                item.unitPrice = packet.input().readInt();
                item.count = packet.input().readInt();
                item.kind = 0;
                item.infoText = new StringBuffer().append(FarmSprite.getText(9)).append(": ").append(item.count).toString();
                ShopScreen.itemLists[0].addElement(item);
            }
            ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
            // The overlay is popped just before the shop's main menu is shown, and changeScreen(0)
            // then displays the shop.
            shop.showMainMenu();
            shop.changeScreen(0);
        }
    }

    private static void handleShop(Packet packet) {
        try {
            // Shop group: 92 and 93 are sell results passed to the shop screen when it is current,
            // and 120 is the seed list; every exception is swallowed here.
            switch (packet.input().readByte()) {
                case 92: {
                    int result = packet.input().readInt();
                    if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
                        ((ShopScreen) BaseCanvas.currentScreen).onSellAllResult(result);
                        return;
                    }
                    break;
                }
                case 93: {
                    int result = packet.input().readInt();
                    int itemId = packet.input().readInt();
                    int amount = packet.input().readInt();
                    if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
                        ((ShopScreen) BaseCanvas.currentScreen).onSellResult(result, itemId, amount);
                        return;
                    }
                    break;
                }
                case 120:
                    handleSeedList(packet);
                    break;
                default:
                    break;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void handleHomeItems(Packet packet) {
        try {
            // Home item group. Most commands apply only while GameState.isActive() is false and
            // SceneManager.sceneId is 34, and they read their fields whether or not they apply.
            switch (packet.input().readByte()) {
                case 1: {
                    Vector items = new Vector();
                    // Catalog entries run to the end of the packet; kind arrives as an int and is
                    // narrowed to a byte.
                    while (packet.input().available() > 0) {
                        ShopItemInfo info = new ShopItemInfo();
                        info.id = packet.input().readInt();
                        info.name = packet.input().readUTF();
                        info.kind = (byte) packet.input().readInt();
                        info.quantity = packet.input().readInt();
                        info.maxQuantity = packet.input().readInt();
                        info.price = packet.input().readLong();
                        info.secondaryPrice = packet.input().readLong();
                        info.exp = packet.input().readLong();
                        info.icon = packet.input().readUTF();
                        info.description = packet.input().readUTF();
                        items.addElement(info);
                    }
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    // The overlay was popped even when the catalog is not shown. A new shop opens,
                    // with the catalog on tab 0, only when mapId equals the local player's id and
                    // scene 34 is loaded while the game is inactive.
                    if (GameState.mapId == GameState.localPlayer.id && !GameState.isActive()
                            && SceneManager.sceneId == 34) {
                        ShopScreen.itemLists[0] = items;
                        ShopScreen shop = new ShopScreen((byte) 28, (byte) 0, (byte) 6);
                        shop.selectTab(0);
                        shop.switchTo(1, true);
                        return;
                    }
                    break;
                }
                case 2: {
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    // A single placed item. Its field order differs from command 3, which adds a
                    // description and a flags byte, so the two cannot share one reader.
                    ShopItemInfo info = new ShopItemInfo();
                    info.ownerId = packet.input().readInt();
                    info.id = packet.input().readInt();
                    info.slot = (byte) packet.input().readInt();
                    info.ownerName = packet.input().readUTF();
                    info.name = packet.input().readUTF();
                    info.kind = (byte) packet.input().readInt();
                    info.quantity = packet.input().readInt();
                    info.icon = packet.input().readUTF();
                    info.gold = packet.input().readLong();
                    info.price = packet.input().readLong();
                    info.secondaryPrice = packet.input().readLong();
                    info.exp = packet.input().readLong();
                    info.hp = packet.input().readInt();
                    info.damage = packet.input().readInt();
                    info.defense = packet.input().readInt();
                    info.speed = packet.input().readInt();
                    // The item is queued for the scene only under the scene 34 condition;
                    // otherwise the fields just read are discarded.
                    if (!GameState.isActive() && SceneManager.sceneId == 34) {
                        SceneManager.queueItem(Item.create(info));
                        return;
                    }
                    break;
                }
                case 3: {
                    int count = packet.input().readInt();
                    // Actors are cleared before the visibility check, so the previous ones are
                    // gone even when the new list is not shown; visible is computed once for the
                    // whole list.
                    SceneManager.clearActors();
                    boolean visible = !GameState.isActive() && SceneManager.sceneId == 34;
                    for (int index = 0; index < count; index++) {
                        ShopItemInfo info = new ShopItemInfo();
                        info.ownerId = packet.input().readInt();
                        info.id = packet.input().readInt();
                        info.slot = (byte) packet.input().readInt();
                        info.ownerName = packet.input().readUTF();
                        info.name = packet.input().readUTF();
                        info.description = packet.input().readUTF();
                        info.kind = (byte) packet.input().readInt();
                        info.quantity = packet.input().readInt();
                        info.icon = packet.input().readUTF();
                        info.gold = packet.input().readLong();
                        info.price = packet.input().readLong();
                        info.secondaryPrice = packet.input().readLong();
                        info.exp = packet.input().readLong();
                        info.hp = packet.input().readInt();
                        info.damage = packet.input().readInt();
                        info.defense = packet.input().readInt();
                        info.speed = packet.input().readInt();
                        info.flags = packet.input().readByte();
                        if (visible) {
                            SceneManager.queueItem(Item.create(info));
                        }
                    }
                    return;
                }
                case 4: {
                    // The first int is skipped; the second names the item to remove.
                    packet.input().readInt();
                    Item.remove(packet.input().readInt());
                    return;
                }
                case 5: {
                    // Commands 5 and 6 skip an int and then address the item by its string code: 5
                    // sets state 1 on the item if it exists, and 6 removes it.
                    packet.input().readInt();
                    Item item = SceneManager.findItemByCode(packet.input().readUTF());
                    if (item != null) {
                        item.setState((byte) 1);
                        return;
                    }
                    break;
                }
                case 6: {
                    packet.input().readInt();
                    SceneManager.removeItem(packet.input().readUTF());
                    return;
                }
                case 8: {
                    int count = packet.input().readInt();
                    for (int index = 0; index < count; index++) {
                        // readItemUpdate always consumes one full update record, whether or not
                        // the item is found, and returns an item only when it was replaced, so
                        // only replacements are refreshed in the scene.
                        Item item = readItemUpdate(SceneManager.findItemByCode(packet.input().readUTF()), packet);
                        if (item != null) {
                            SceneManager.refreshItem(item);
                        }
                    }
                    return;
                }
                case 9: {
                    int count = packet.input().readInt();
                    for (int index = 0; index < count; index++) {
                        Item item = SceneManager.findItemByCode(packet.input().readUTF());
                        if (item != null) {
                            // Status is an int and a string; for an unknown code both are still
                            // read, so the next entry starts at the right place.
                            item.setStatus(packet.input().readInt(), packet.input().readUTF());
                        } else {
                            packet.input().readInt();
                            packet.input().readUTF();
                        }
                    }
                    return;
                }
                case 10: {
                    // Command 10 lists CacheItems carrying four stat ints. computeStats runs once
                    // all fields are set, and the list replaces scene entities only under the
                    // scene 34 condition.
                    int count = packet.input().readInt();
                    Vector items = new Vector();
                    for (int index = 0; index < count; index++) {
                        CacheItem item = new CacheItem();
                        item.itemId = packet.input().readInt();
                        item.name = packet.input().readUTF();
                        item.title = packet.input().readUTF();
                        item.category = packet.input().readInt();
                        item.buyPrice = packet.input().readInt();
                        item.sellPrice = packet.input().readInt();
                        item.strength = packet.input().readInt();
                        item.agility = packet.input().readInt();
                        item.vitality = packet.input().readInt();
                        item.intellect = packet.input().readInt();
                        item.durationText = packet.input().readUTF();
                        item.description = packet.input().readUTF();
                        item.imageName = packet.input().readUTF();
                        item.duration = packet.input().readInt();
                        item.slot = packet.input().readByte();
                        item.computeStats();
                        items.addElement(item);
                    }
                    if (!GameState.isActive() && SceneManager.sceneId == 34) {
                        SceneManager.syncEntities(items);
                        return;
                    }
                    break;
                }
                case 11: {
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    // Each entry's description fills both description and summary, and entries
                    // with a count of zero or less are dropped after being read.
                    int count = packet.input().readInt();
                    Vector items = new Vector();
                    for (int index = 0; index < count; index++) {
                        CacheItem item = new CacheItem();
                        item.itemId = packet.input().readInt();
                        item.title = packet.input().readUTF();
                        String description = packet.input().readUTF();
                        item.description = description;
                        item.summary = description;
                        item.iconName = packet.input().readUTF();
                        item.count = packet.input().readInt();
                        item.durability = packet.input().readInt();
                        // displayName is the title followed by the count in parentheses; title
                        // "Rake" with count 3 gives "Rake (3)".
                        item.displayName = new StringBuffer().append(item.title).append(" (").append(item.count)
                                .append(")").toString();
                        item.slot = packet.input().readByte();
                        if (item.count > 0) {
                            items.addElement(item);
                        }
                    }
                    // itemLists[0] is replaced before the screen check, so it holds the new list
                    // even when a shop has to be created. An open shop switches to type 3 unless
                    // it is type 4; otherwise a new ShopScreen(28, 1, 3) is opened.
                    ShopScreen.itemLists[0] = items;
                    if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
                        ShopScreen current = (ShopScreen) BaseCanvas.currentScreen;
                        if (current.shopType != 4) {
                            current.shopType = 3;
                        }
                        current.showMainMenu();
                        return;
                    }
                    ShopScreen shop = new ShopScreen((byte) 28, (byte) 1, (byte) 3);
                    shop.showMainMenu();
                    shop.switchTo(1, true);
                    return;
                }
                case 12: {
                    // Commands 12 and 14 share one layout, an item id and its new count, and both
                    // forward it to the shop screen when it is current.
                    int itemId = packet.input().readInt();
                    int count = packet.input().readInt();
                    if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
                        ((ShopScreen) BaseCanvas.currentScreen).onItemCountChanged(itemId, count);
                        return;
                    }
                    break;
                }
                case 14: {
                    int itemId = packet.input().readInt();
                    int count = packet.input().readInt();
                    if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
                        ((ShopScreen) BaseCanvas.currentScreen).onItemCountChanged(itemId, count);
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /** Reads an item update; returns the item only when it was replaced by an upgrade. */
    private static Item readItemUpdate(Item item, Packet packet) throws IOException {
        // For a known item the first field is an upgrade byte sent as an int. Item.upgrade may
        // return a replacement, and all following fields go into whichever object is kept.
        if (item != null) {
            Item upgraded = Item.upgrade(item, (byte) packet.input().readInt());
            if (upgraded != null) {
                item = upgraded;
            }
            item.data.gold = packet.input().readLong();
            item.data.price = packet.input().readLong();
            item.data.secondaryPrice = packet.input().readLong();
            item.data.exp = packet.input().readLong();
            item.data.hp = packet.input().readInt();
            item.data.damage = packet.input().readInt();
            item.data.defense = packet.input().readInt();
            item.data.description = packet.input().readUTF();
            String name = packet.input().readUTF();
            // A name that is empty or only whitespace leaves the current name unchanged.
            if (name.trim().length() > 0) {
                item.setName(name);
            }
            item.data.flags = packet.input().readByte();
            // Only a replaced item is returned. An item updated in place returns null, which tells
            // the caller no refresh is needed.
            if (upgraded != null) {
                return item;
            }
            return null;
        }
        // Without an item, the same eleven fields are read in the same order and discarded (an
        // int, four longs, three ints, two strings and a byte), so the stream stays aligned for
        // the next record.
        packet.input().readInt();
        packet.input().readLong();
        packet.input().readLong();
        packet.input().readLong();
        packet.input().readLong();
        packet.input().readInt();
        packet.input().readInt();
        packet.input().readInt();
        packet.input().readUTF();
        packet.input().readUTF();
        packet.input().readByte();
        return null;
    }

    private static void handleCropUpdate(Packet packet) {
        try {
            // Crop group: 79 adds a plot to a visited farm, 80 updates one plot.
            switch (packet.input().readByte()) {
                case 79: {
                    // Unlike commands 92 and 93, the crop id arrives as an int. The crop is added
                    // the same way, but only while a visited farm is shown.
                    int cropUid = packet.input().readInt();
                    if (!Farmland.getInstance().ownFarm) {
                        Crop crop = new Crop();
                        Farmland.getInstance().addCrop(crop);
                        int slot = Farmland.getInstance().plotCount - 1;
                        crop.reset();
                        crop.id = cropUid;
                        FarmScreen.getInstance().clearBusySlots();
                        Farmland.getInstance().slotFilled[slot] = true;
                        return;
                    }
                    break;
                }
                case 80: {
                    Farmland farmland = Farmland.getInstance();
                    // Command 80 starts with the slot and an update time. The update applies only
                    // when that time is not older than the crop's own, so a late packet carrying
                    // older data is ignored.
                    byte slot = packet.input().readByte();
                    long updatedAt = packet.input().readLong();
                    Crop crop = farmland.getPlot(slot);
                    // updatedAt and pestCount are stored before the crop id is compared. They
                    // change even when the id shows the slot now holds a different crop, and in
                    // that case the remaining fields are left unread.
                    if (updatedAt >= crop.updatedAt) {
                        crop.updatedAt = updatedAt;
                        crop.pestCount = packet.input().readInt();
                        long cropUid = packet.input().readLong();
                        if (crop.id == cropUid) {
                            crop.typeId = packet.input().readInt();
                            crop.label = packet.input().readUTF();
                            crop.stage = packet.input().readByte();
                            crop.level = packet.input().readByte();
                            crop.subStage = packet.input().readByte();
                            crop.xp = packet.input().readInt();
                            crop.xpMax = packet.input().readInt();
                            crop.goldCount = packet.input().readByte();
                            crop.xpCount = packet.input().readByte();
                            crop.duration = packet.input().readInt();
                            crop.cost = packet.input().readInt();
                            crop.goldReward = packet.input().readInt();
                            crop.ownGoldMarks = packet.input().readByte();
                            crop.ownXpMarks = packet.input().readByte();
                            // A non-empty message is shown over the slot. The busy slots are then
                            // cleared and growth timing restarts from now, as in command 96.
                            String message = packet.input().readUTF();
                            if (message != null && !message.equals("")) {
                                FarmScreen.getInstance();
                                FarmScreen.showSlotMessage(slot, message);
                            }
                            FarmScreen.getInstance().clearBusySlots();
                            crop.progress = 0;
                            crop.lastUpdate = System.currentTimeMillis();
                            crop.refresh();
                            crop.update();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void handleShopLists(Packet packet) {
        try {
            // Shop list group: 94 is a purchase result, 120 is ignored, and 121 to 123 are the
            // plant lists for tabs 0 to 2 that sendPanelOpen requests. Only IOException is caught
            // here; other exceptions go on to onMessage.
            switch (packet.input().readByte()) {
                case 94: {
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    // On success the bought item and amount are read and shown as getText(28), the
                    // amount, the item name and getText(104), separated by spaces. init runs
                    // before the item can be added to the farm menu.
                    if (packet.input().readBoolean()) {
                        ShopItem item = new ShopItem();
                        item.id = packet.input().readInt();
                        item.name = packet.input().readUTF();
                        item.kind = packet.input().readInt();
                        int amount = packet.input().readInt();
                        Dialog.showMessage(new StringBuffer().append(FarmSprite.getText(28)).append(" ").append(amount)
                                .append(" ").append(item.name).append(" ").append(FarmSprite.getText(104)).toString());
                        item.init();
                        // On screen 27 the item goes into the farm menu, and any failure there is
                        // swallowed; on screen 28 nothing more happens.
                        if (GameState.screenId == 27) {
                            try {
                                FarmScreen.getInstance().menu.addItem(item, amount);
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }
                        if (GameState.screenId == 28) {
                            return;
                        }
                        break;
                    }
                    // On failure the server's text is shown and Screen.currentOverlay is flagged
                    // persistent and keepOpen.
                    Dialog.showMessage(packet.input().readUTF());
                    Screen.currentOverlay.persistent = true;
                    Screen.currentOverlay.keepOpen = true;
                    return;
                }
                case 120:
                    return;
                case 121: {
                    int count = packet.input().readInt();
                    Vector plants = new Vector();
                    for (int index = 0; index < count; index++) {
                        // Tab 0 records become Plant((byte) 0). updateLevel is called right after
                        // the buy price is read, before kind and the remaining fields.
                        Plant plant = new Plant((byte) 0);
                        plant.id = packet.input().readInt();
                        plant.name = packet.input().readUTF();
                        plant.requiredLevel = packet.input().readInt();
                        plant.buyPrice = packet.input().readInt();
                        plant.updateLevel();
                        plant.kind = packet.input().readByte();
                        plant.sellPrice = packet.input().readInt();
                        plant.regrowCount = packet.input().readByte();
                        plant.harvestAmount = packet.input().readInt();
                        plant.quality = packet.input().readByte();
                        plant.quantity = packet.input().readInt();
                        plant.setGrowTime(packet.input().readInt());
                        plant.setRegrowTime(packet.input().readInt());
                        plants.addElement(plant);
                    }
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    // The overlay was popped just before this, so the check sees the screen
                    // underneath. An open shop is reused, otherwise ShopScreen(27, 0, 0) is
                    // created, and the list goes into itemLists at the tab's index before that tab
                    // is selected.
                    ShopScreen shop;
                    if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
                        shop = (ShopScreen) BaseCanvas.currentScreen;
                    } else {
                        shop = new ShopScreen((byte) 27, (byte) 0, (byte) 0);
                    }
                    ShopScreen.itemLists[0] = plants;
                    shop.selectTab(0);
                    shop.changeScreen(1);
                    return;
                }
                case 122: {
                    int count = packet.input().readInt();
                    Vector plants = new Vector();
                    for (int index = 0; index < count; index++) {
                        // Same record layout as command 121, built as Plant((byte) 1) and stored
                        // in itemLists[1].
                        Plant plant = new Plant((byte) 1);
                        plant.id = packet.input().readInt();
                        plant.name = packet.input().readUTF();
                        plant.requiredLevel = packet.input().readInt();
                        plant.buyPrice = packet.input().readInt();
                        plant.updateLevel();
                        plant.kind = packet.input().readByte();
                        plant.sellPrice = packet.input().readInt();
                        plant.regrowCount = packet.input().readByte();
                        plant.harvestAmount = packet.input().readInt();
                        plant.quality = packet.input().readByte();
                        plant.quantity = packet.input().readInt();
                        plant.setGrowTime(packet.input().readInt());
                        plant.setRegrowTime(packet.input().readInt());
                        plants.addElement(plant);
                    }
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    ShopScreen shop;
                    if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
                        shop = (ShopScreen) BaseCanvas.currentScreen;
                    } else {
                        shop = new ShopScreen((byte) 27, (byte) 0, (byte) 0);
                    }
                    ShopScreen.itemLists[1] = plants;
                    shop.selectTab(1);
                    shop.changeScreen(1);
                    return;
                }
                case 123: {
                    int count = packet.input().readInt();
                    Vector plants = new Vector();
                    for (int index = 0; index < count; index++) {
                        // Tab 2 records are shorter: after the regrow count they carry only an
                        // info string, with no harvest, quality, quantity or timing fields.
                        Plant plant = new Plant((byte) 2);
                        plant.id = packet.input().readInt();
                        plant.name = packet.input().readUTF();
                        plant.requiredLevel = packet.input().readInt();
                        plant.buyPrice = packet.input().readInt();
                        plant.updateLevel();
                        plant.kind = packet.input().readByte();
                        plant.sellPrice = packet.input().readInt();
                        plant.regrowCount = packet.input().readByte();
                        plant.infoText = packet.input().readUTF();
                        plants.addElement(plant);
                    }
                    ((Screen) BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
                    ShopScreen shop;
                    if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
                        shop = (ShopScreen) BaseCanvas.currentScreen;
                    } else {
                        shop = new ShopScreen((byte) 27, (byte) 0, (byte) 0);
                    }
                    ShopScreen.itemLists[2] = plants;
                    shop.selectTab(2);
                    shop.changeScreen(1);
                    break;
                }
                default:
                    break;
            }
            return;
        } catch (IOException e) {
            return;
        }
    }

    private static byte[] readBytes(Packet packet) throws IOException {
        // Length-prefixed: an int count, then that many bytes. A count of 0 returns an empty
        // array, which callers treat as no data, and a negative count throws.
        byte[] bytes = new byte[packet.input().readInt()];
        packet.input().read(bytes);
        return bytes;
    }

    private static void handleInventory(Packet packet) throws IOException {
        // Inventory group: item lists and single items for shops, the profile, other avatars and
        // the scene, plus titles, dialogs and player details.
        switch (packet.input().readByte()) {
            case 1: {
                // The list type decides which shop tab or shop mode receives the items; items run
                // to the end of the packet and all get group 0.
                byte listType = packet.input().readByte();
                Vector items = new Vector();
                while (packet.input().available() > 0) {
                    CacheItem item = new CacheItem();
                    item.group = 0;
                    item.itemId = packet.input().readInt();
                    item.title = packet.input().readUTF();
                    item.category = packet.input().readByte();
                    item.rarity = packet.input().readByte();
                    item.sellPrice = packet.input().readInt();
                    item.buyPrice = packet.input().readInt();
                    item.count = packet.input().readInt();
                    item.maxCount = packet.input().readInt();
                    item.durability = packet.input().readInt();
                    int seconds = packet.input().readInt();
                    // Durations arrive in seconds and are shown as whole hours, rounded down by
                    // integer division: 7200 gives "2h", 5400 gives "1h" and 1800 gives "0h".
                    item.durationText = new StringBuffer().append(seconds / 3600).append("h").toString();
                    item.remaining = packet.input().readInt();
                    item.description = packet.input().readUTF();
                    item.iconName = packet.input().readUTF();
                    item.imageName = packet.input().readUTF();
                    item.updateLabel();
                    items.addElement(item);
                }
                Dialog.closeWaiting();
                if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
                    // On an open shop, a list type other than 4 that is not above the number of
                    // lists goes to index listType - 1, so type 2 fills and selects tab 1. Type 4,
                    // or any type above the number of lists, falls back to tab 0.
                    if (listType != 4 && listType <= ShopScreen.itemLists.length) {
                        ShopScreen.itemLists[listType - 1] = items;
                        ((ShopScreen) BaseCanvas.currentScreen).selectTab(listType - 1);
                        return;
                    }
                    ShopScreen.itemLists[0] = items;
                    ((ShopScreen) BaseCanvas.currentScreen).selectTab(0);
                    return;
                }
                // Without an open shop the list is stored on tab 0. A shop opens only for types 4,
                // 5 and 6, in modes 2, 5 and 7; other types are stored but nothing opens.
                ShopScreen.itemLists[0] = items;
                ShopScreen shop = null;
                if (listType == 4) {
                    shop = new ShopScreen((byte) -1, (byte) 0, (byte) 2);
                } else if (listType == 5) {
                    shop = new ShopScreen((byte) -1, (byte) 0, (byte) 5);
                } else if (listType == 6) {
                    shop = new ShopScreen((byte) -1, (byte) 0, (byte) 7);
                }
                if (shop != null) {
                    shop.selectTab(0);
                    shop.switchTo(1, true);
                }
                return;
            }
            case 2: {
                // A single item. It goes to an open shop as a tried item, or to the own avatar on
                // the profile screen, and is dropped on any other screen.
                Dialog.closeWaiting();
                CacheItem item = new CacheItem();
                item.group = 0;
                item.itemId = packet.input().readInt();
                item.name = packet.input().readUTF();
                item.title = packet.input().readUTF();
                item.buyPrice = packet.input().readInt();
                item.sellPrice = packet.input().readInt();
                item.count = packet.input().readInt();
                item.category = packet.input().readInt();
                item.rarity = packet.input().readByte();
                item.iconName = packet.input().readUTF();
                item.imageName = packet.input().readUTF();
                item.updateLabel();
                if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
                    ((ShopScreen) BaseCanvas.currentScreen).addTriedItem(item);
                    return;
                }
                if (((Screen) BaseCanvas.currentScreen).screenId.equals("PROFILE_SCREEN")) {
                    CacheUtil.ownAvatar.addItem(item);
                    return;
                }
                return;
            }
            case 3: {
                int count = packet.input().readInt();
                Vector items = new Vector();
                for (int index = 0; index < count; index++) {
                    CacheItem item = new CacheItem();
                    item.group = 0;
                    item.itemId = packet.input().readInt();
                    item.name = packet.input().readUTF();
                    item.title = packet.input().readUTF();
                    item.buyPrice = packet.input().readInt();
                    item.sellPrice = packet.input().readInt();
                    item.count = packet.input().readInt();
                    item.category = packet.input().readInt();
                    item.rarity = packet.input().readByte();
                    // A marker byte of 1 marks the item; any other value leaves it unmarked.
                    if (packet.input().readByte() == 1) {
                        item.marked = true;
                    } else {
                        item.marked = false;
                    }
                    item.durationText = packet.input().readUTF();
                    item.iconName = packet.input().readUTF();
                    item.imageName = packet.input().readUTF();
                    item.updateLabel();
                    // The categories kept depend on FarmMenu.profileOpened. When it is set,
                    // categories below 30 are kept except 1, 20, 21 and 22; when it is not, only
                    // 1, 20, 21 and 22 are kept. So category 5 survives only with profileOpened
                    // set, and category 21 only without it.
                    if (FarmMenu.profileOpened
                            ? item.category < 30 && item.category != 1 && item.category != 20 && item.category != 21
                                    && item.category != 22
                            : item.category == 1 || item.category == 20 || item.category == 21 || item.category == 22) {
                        items.addElement(item);
                    }
                }
                Dialog.closeWaiting();
                ProfileScreen.showItems(items);
                return;
            }
            case 5: {
                Vector items = new Vector();
                // Items for the avatar given by ownerId, all marked, until the packet ends.
                int ownerId = packet.input().readInt();
                while (packet.input().available() > 0) {
                    CacheItem item = new CacheItem();
                    item.group = 0;
                    item.itemId = packet.input().readInt();
                    item.name = packet.input().readUTF();
                    item.title = packet.input().readUTF();
                    item.buyPrice = packet.input().readInt();
                    item.sellPrice = packet.input().readInt();
                    item.count = packet.input().readInt();
                    item.category = packet.input().readInt();
                    item.imageName = packet.input().readUTF();
                    item.available = packet.input().readBoolean();
                    item.ownerId = packet.input().readInt();
                    item.marked = true;
                    item.updateLabel();
                    items.addElement(item);
                }
                // A pending CommandHandler listener takes the owner id and items as a two-element
                // array and is cleared, so it gets only one reply. Without a listener, the items
                // go to that avatar in the scene if it is present.
                if (CommandHandler.instance.listener != null) {
                    CommandHandler.instance.listener.onCommand(new Object[]{ownerId, items});
                    CommandHandler.instance.listener = null;
                    return;
                }
                CacheUtil avatar = SceneManager.findCharacterById(ownerId);
                if (avatar != null) {
                    avatar.setItems(items);
                    return;
                }
                return;
            }
            case 6: {
                // The leading byte is skipped. These items get group 1 and carry stat ints;
                // computeStats and then updateLabel run after all fields are read.
                packet.input().readByte();
                Vector items = new Vector();
                while (packet.input().available() > 0) {
                    CacheItem item = new CacheItem();
                    item.group = 1;
                    item.itemId = packet.input().readInt();
                    item.title = packet.input().readUTF();
                    item.category = packet.input().readInt();
                    item.buyPrice = packet.input().readInt();
                    item.sellPrice = packet.input().readInt();
                    item.strength = packet.input().readInt();
                    item.agility = packet.input().readInt();
                    item.vitality = packet.input().readInt();
                    item.intellect = packet.input().readInt();
                    item.maxCount = packet.input().readInt();
                    item.durability = packet.input().readInt();
                    int seconds = packet.input().readInt();
                    item.durationText = new StringBuffer().append(seconds / 3600).append("h").toString();
                    item.remaining = packet.input().readInt();
                    item.description = packet.input().readUTF();
                    item.iconName = packet.input().readUTF();
                    item.imageName = packet.input().readUTF();
                    item.computeStats();
                    item.updateLabel();
                    items.addElement(item);
                }
                ((Screen) BaseCanvas.currentScreen).closeOverlay();
                // The overlay was closed either way, but the list screen opens only on a positive
                // map id while the game is active.
                if (GameState.mapId > 0 && GameState.isActive()) {
                    CacheListScreen listScreen = new CacheListScreen((byte) 2);
                    listScreen.setItems(items);
                    listScreen.show(true);
                    return;
                }
                return;
            }
            case 7: {
                Dialog.closeWaiting();
                CacheItem item = new CacheItem();
                item.itemId = packet.input().readInt();
                item.name = packet.input().readUTF();
                item.title = packet.input().readUTF();
                item.category = packet.input().readInt();
                item.buyPrice = packet.input().readInt();
                item.sellPrice = packet.input().readInt();
                item.strength = packet.input().readInt();
                item.agility = packet.input().readInt();
                item.vitality = packet.input().readInt();
                item.intellect = packet.input().readInt();
                item.durationText = packet.input().readUTF();
                item.description = packet.input().readUTF();
                item.imageName = packet.input().readUTF();
                item.duration = packet.input().readInt();
                item.slot = packet.input().readByte();
                item.computeStats();
                // The item is added as an actor only while the game is active.
                if (GameState.isActive()) {
                    SceneManager.addActor(item);
                    return;
                }
                return;
            }
            case 8: {
                int count = packet.input().readInt();
                Vector items = new Vector();
                for (int index = 0; index < count; index++) {
                    CacheItem item = new CacheItem();
                    item.itemId = packet.input().readInt();
                    item.name = packet.input().readUTF();
                    item.title = packet.input().readUTF();
                    item.category = packet.input().readInt();
                    item.buyPrice = packet.input().readInt();
                    item.sellPrice = packet.input().readInt();
                    item.strength = packet.input().readInt();
                    item.agility = packet.input().readInt();
                    item.vitality = packet.input().readInt();
                    item.intellect = packet.input().readInt();
                    item.durationText = packet.input().readUTF();
                    item.description = packet.input().readUTF();
                    item.imageName = packet.input().readUTF();
                    item.duration = packet.input().readInt();
                    item.slot = packet.input().readByte();
                    item.computeStats();
                    items.addElement(item);
                    System.out.println(item.title);
                    // If an entry matches the last battle target while the own avatar has a
                    // battle, the pressed entity is cleared.
                    if (item.itemId == TargetSelector.lastTargetId && CacheUtil.ownAvatar.battle != null) {
                        SceneManager.pressedEntity = null;
                    }
                }
                // The list replaces scene entities only while the game is active.
                if (GameState.isActive()) {
                    SceneManager.syncEntities(items);
                    System.out.println("[setProfileItems]");
                    return;
                }
                return;
            }
            case 9: {
                String title = packet.input().readUTF();
                CacheUtil.ownAvatar.setTitle(title);
                return;
            }
            case 10: {
                Dialog.closeWaiting();
                // Dialog lines run to the end of the packet. The dialog is shown only with at
                // least one line, copied from the Vector into a String array.
                int dialogId = packet.input().readInt();
                String title = packet.input().readUTF();
                byte dialogType = packet.input().readByte();
                Vector texts = new Vector();
                while (packet.input().available() > 0) {
                    texts.addElement(packet.input().readUTF());
                }
                int size = texts.size();
                if (size > 0) {
                    String[] lines = new String[size];
                    for (int index = 0; index < size; index++) {
                        lines[index] = (String) texts.elementAt(index);
                    }
                    CommandHandler.instance.showDialogWithId(dialogId, dialogType, title, lines, null,
                            null, null);
                    return;
                }
                return;
            }
            case 11: {
                int count = packet.input().readInt();
                // Each entry is an avatar id, a selected id and a name; it is applied to avatars
                // found in the scene and otherwise dropped after being read.
                for (int index = 0; index < count; index++) {
                    int avatarId = packet.input().readInt();
                    int selectedId = packet.input().readInt();
                    String name = packet.input().readUTF();
                    CacheUtil avatar = SceneManager.findCharacterById(avatarId);
                    if (avatar != null) {
                        avatar.setSelectedId(selectedId, name);
                    }
                }
                return;
            }
            case 12: {
                int playerId = packet.input().readInt();
                String detail = packet.input().readUTF();
                // Only the local player's detail is stored; details for other ids are read and
                // dropped.
                if (playerId == GameState.localPlayer.id) {
                    GameState.localPlayer.detail = detail;
                    return;
                }
                return;
            }
            case 13:
                return;
            default:
                return;
        }
    }

    private static void handleMap(Packet packet) throws IOException {
        // Map group: avatars joining, leaving, moving, chatting and interacting, map entry,
        // panels, shops, titles and battle challenges.
        switch (packet.input().readByte()) {
            case 1: {
                // Another avatar joined. While visiting (a positive map id with the game inactive)
                // it is ignored. Otherwise it is added, its image is loaded, and the own position
                // is sent as a one-point path so the others receive where the own avatar stands.
                int avatarId = packet.input().readInt();
                String ownerName = packet.input().readUTF();
                byte ownerType = packet.input().readByte();
                int ownerLevel = packet.input().readInt();
                CacheUtil avatar = new CacheUtil(avatarId, 0);
                avatar.buddyIcon = BuddyScreen.getBuddyIcon(avatarId);
                avatar.ownerName = ownerName;
                avatar.ownerType = ownerType;
                avatar.ownerLevel = ownerLevel;
                if (GameState.mapId > 0 && !GameState.isActive()) {
                    return;
                }
                SceneManager.addCharacter(avatar, false);
                FarmSprite.loadAvatar(avatarId);
                short[][] points = new short[1][2];
                points[0][0] = (short) CacheUtil.ownAvatar.x;
                points[0][1] = (short) CacheUtil.ownAvatar.y;
                sendBulkPosition(GameState.mapId, CacheUtil.ownAvatar.id, (byte) CacheUtil.ownAvatar.facing, 1, points);
                return;
            }
            case 2: {
                // Command 2 enters a map. The map and owner ids are stored, with ownMapId also
                // recorded when the owner is the local player. Menus, movement, hints, entities
                // and the pressed entity are then reset before anything new is shown.
                int mapId = packet.input().readInt();
                GameState.mapId = mapId;
                int ownerId = packet.input().readInt();
                GameState.mapOwnerId = ownerId;
                if (GameState.localPlayer.id == ownerId) {
                    GameState.ownMapId = mapId;
                }
                FarmMenu.resetMenu();
                CacheUtil.moving = false;
                SceneManager.showHint = false;
                if (CacheUtil.ownAvatar != null) {
                    CacheUtil.ownAvatar.lastMoveTime = System.currentTimeMillis();
                }
                SceneManager.clearEntities();
                FarmMenu.inBattle = false;
                SceneManager.pressedEntity = null;
                // Visiting means a positive map id while the game is inactive. In that case no
                // image set is requested, and only the local player is added from the avatar list
                // below.
                boolean visiting = GameState.mapId > 0 && !GameState.isActive();
                if (!visiting) {
                    GameProtocol.sendRequestImageSet(mapId);
                }
                if (mapId < 0) {
                    // Negative map ids pick a map kind by integer division, which truncates toward
                    // zero: -90001 gives -9 and -50012 gives -5, while -5000 gives 0 and matches
                    // no case.
                    int mapKind = mapId / 10000;
                    // Entering any negative map first clears the public-map flag and its statics;
                    // kind -4 sets the flag again below.
                    if (WorldMapScreen.inPublicMap) {
                        WorldMapScreen.inPublicMap = false;
                        WorldMapScreen.resetStatic();
                    }
                    // Battle effects run only on kind -9 maps, and command 5 below ignores
                    // movement while they run.
                    BattleManager.effectsRunning = mapKind == -9;
                    switch (mapKind) {
                        case -9:
                            BattleManager.load();
                            // Each kind follows the same pattern. If the map screen is not
                            // current, a scene is loaded and a new WorldMapScreen is shown; if it
                            // is current, the scene is reloaded only when a different one is
                            // loaded. setupMap then runs on whatever is current, which relies on
                            // changeScreen having made the new WorldMapScreen current.
                            if (!((Screen) BaseCanvas.currentScreen).screenId.equals(WorldMapScreen.PUBLIC_MAP_KEY)) {
                                SceneManager.loadScene((byte) 35);
                                new WorldMapScreen().changeScreen(1);
                            } else if (SceneManager.sceneId != 35) {
                                SceneManager.loadScene((byte) 35);
                            }
                            ((WorldMapScreen) BaseCanvas.currentScreen).setupMap();
                            break;
                        case -5:
                            if (!((Screen) BaseCanvas.currentScreen).screenId.equals(WorldMapScreen.PUBLIC_MAP_KEY)) {
                                SceneManager.loadScene((byte) 33);
                                new WorldMapScreen().changeScreen(1);
                            } else if (SceneManager.sceneId != 33) {
                                SceneManager.loadScene((byte) 33);
                            }
                            ((WorldMapScreen) BaseCanvas.currentScreen).setupMap();
                            for (int index = 0; index < WorldMapScreen.panels.length; index++) {
                                Panel panel = WorldMapScreen.panels[index];
                                if (panel != null) {
                                    panel.setLabel(0, "");
                                }
                            }
                            break;
                        case -4:
                            if (!((Screen) BaseCanvas.currentScreen).screenId.equals(WorldMapScreen.PUBLIC_MAP_KEY)) {
                                WorldMapScreen.inPublicMap = true;
                                SceneManager.loadScene((byte) 32);
                                new WorldMapScreen().changeScreen(1);
                            } else if (!WorldMapScreen.inPublicMap) {
                                WorldMapScreen.inPublicMap = true;
                                SceneManager.loadScene((byte) 32);
                            }
                            ((WorldMapScreen) BaseCanvas.currentScreen).setupMap();
                            TradeWindow.offers.removeAllElements();
                            break;
                        case -3:
                            if (!((Screen) BaseCanvas.currentScreen).screenId.equals(WorldMapScreen.PUBLIC_MAP_KEY)) {
                                SceneManager.loadScene((byte) 31);
                                new WorldMapScreen().changeScreen(1);
                            } else if (SceneManager.sceneId != 31) {
                                SceneManager.loadScene((byte) 31);
                            }
                            ((WorldMapScreen) BaseCanvas.currentScreen).setupMap();
                            break;
                        case -2:
                            if (!((Screen) BaseCanvas.currentScreen).screenId.equals(WorldMapScreen.PUBLIC_MAP_KEY)) {
                                SceneManager.loadScene((byte) 30);
                                new WorldMapScreen().changeScreen(1);
                            } else if (SceneManager.sceneId != 30) {
                                SceneManager.loadScene((byte) 30);
                            }
                            ((WorldMapScreen) BaseCanvas.currentScreen).setupMap();
                            break;
                        default:
                            break;
                    }
                } else if (GameState.isActive()) {
                    // A positive map id while the game is active opens the profile screen and sets
                    // screenId to 29, unless the profile screen is already shown.
                    if (!((Screen) BaseCanvas.currentScreen).screenId.equals("PROFILE_SCREEN")) {
                        GameState.screenId = 29;
                        ProfileScreen profileScreen = new ProfileScreen();
                        profileScreen.changeScreen(1);
                        profileScreen.setupSoftKeys();
                    }
                } else {
                    // Otherwise home scene 34 is built locally. The own avatar is made from the
                    // local player's id, name, type and level, and the screen is shown before the
                    // avatar is added. Home items are then requested, and handleHomeItems command
                    // 3 decodes the reply.
                    SceneManager.clearEntities();
                    SceneManager.loadScene((byte) 34);
                    CacheUtil own = new CacheUtil(GameState.localPlayer.id, 0);
                    own.ownerName = GameState.localPlayer.name;
                    own.ownerType = GameState.localPlayer.avatarType;
                    own.ownerLevel = GameState.localPlayer.level;
                    FarmSprite.loadAvatar(own.id);
                    SceneManager.createItemGroup();
                    new WorldMapScreen().changeScreen(1);
                    SceneManager.addCharacter(own, false);
                    ((WorldMapScreen) BaseCanvas.currentScreen).setupMap();
                    sendRequestHomeItems(GameState.mapId);
                }
                if (WorldMapScreen.inPublicMap) {
                    WorldMapScreen.loadResources();
                }
                // Scene 33 starts with no claimed panel and asks for panel labels, which command
                // 23 below decodes.
                if (SceneManager.sceneId == 33) {
                    WorldMapScreen.claimedPanel = -1;
                    sendRequestPanelLabels();
                }
                while (packet.input().available() > 0) {
                    int avatarId = packet.input().readInt();
                    String ownerName = packet.input().readUTF();
                    byte ownerType = packet.input().readByte();
                    int ownerLevel = packet.input().readInt();
                    CacheUtil avatar = new CacheUtil(avatarId, 0);
                    avatar.buddyIcon = BuddyScreen.getBuddyIcon(avatarId);
                    avatar.ownerName = ownerName;
                    avatar.ownerType = ownerType;
                    avatar.ownerLevel = ownerLevel;
                    // While visiting, only the local player's entry is added; otherwise every
                    // listed avatar is added and its image loaded.
                    if (visiting && avatarId == GameState.localPlayer.id || !visiting) {
                        SceneManager.addCharacter(avatar, false);
                        FarmSprite.loadAvatar(avatarId);
                    }
                }
                if (((Screen) BaseCanvas.currentScreen).screenId.equals("PROFILE_SCREEN")) {
                    ((ProfileScreen) BaseCanvas.currentScreen).setupSoftKeys();
                }
                // The loading animation and closing the waiting dialog come last, after the scene
                // and avatars are in place.
                Loading fadeEffect = new Loading();
                fadeEffect.start();
                Screen.animations.addElement(fadeEffect);
                Dialog.closeWaiting();
                return;
            }
            case 4: {
                int mapId = packet.input().readInt();
                // Command 4 is an avatar leaving; it is removed only when the map id matches the
                // current one.
                int avatarId = packet.input().readInt();
                if (mapId == GameState.mapId) {
                    SceneManager.removeCharacterById(avatarId);
                    if (SceneManager.sceneId == 33) {
                        int index = 0;
                        while (index < 3) {
                            if (WorldMapScreen.panels[index] != null && WorldMapScreen.panels[index].ownerId == avatarId) {
                                sendRequestPanelLabels();
                                WorldMapScreen.panels[index].setLabel(0, "");
                                continue;
                            }
                            index++;
                        }
                        sendRequestPanelLabels();
                    }
                }
                // On the profile screen the menu is closed and the soft keys refreshed, whichever
                // map the leave was for.
                if (((Screen) BaseCanvas.currentScreen).screenId.equals("PROFILE_SCREEN")) {
                    FarmMenu.setMenuOpen(false);
                    ((ProfileScreen) BaseCanvas.currentScreen).setupSoftKeys();
                    return;
                }
                return;
            }
            case 5: {
                // Movement is ignored entirely while battle effects run, without reading any of
                // its fields.
                if (BattleManager.effectsRunning) {
                    return;
                }
                int mapId = packet.input().readInt();
                int avatarId = packet.input().readInt();
                if (mapId == GameState.mapId) {
                    byte direction = packet.input().readByte();
                    int pointCount = packet.input().readInt();
                    // Points are read before the avatar lookup, so the fields are consumed even
                    // when the avatar is unknown; paths for the own avatar (isOwn) are not
                    // applied.
                    short[][] points = new short[pointCount][2];
                    for (int index = 0; index < pointCount; index++) {
                        points[index][0] = packet.input().readShort();
                        points[index][1] = packet.input().readShort();
                    }
                    CacheUtil avatar = SceneManager.findCharacterById(avatarId);
                    if (avatar != null && !avatar.isOwn) {
                        // The path is copied point by point into a new array; facing is taken from
                        // the packet and pathIndex reset to -1.
                        avatar.path = new short[pointCount][2];
                        for (int index = 0; index < pointCount; index++) {
                            avatar.path[index][0] = points[index][0];
                            avatar.path[index][1] = points[index][1];
                        }
                        avatar.facing = direction;
                        avatar.pathIndex = -1;
                        return;
                    }
                    return;
                }
                return;
            }
            case 6: {
                int mapId = packet.input().readInt();
                int senderId = packet.input().readInt();
                // The string between sender and text is skipped, and only chat for the current map
                // reaches the menu's chat line.
                packet.input().readUTF();
                String line = packet.input().readUTF();
                if (GameState.mapId == mapId) {
                    FarmMenu.updateChatLine(senderId, line);
                    return;
                }
                return;
            }
            case 9: {
                Dialog.closeWaiting();
                // A list of id, name and detail entries, shown in a new list screen of type 3.
                int count = packet.input().readInt();
                Vector entries = new Vector();
                for (int index = 0; index < count; index++) {
                    CacheEntry cacheEntry = new CacheEntry();
                    cacheEntry.id = packet.input().readInt();
                    cacheEntry.name = packet.input().readUTF();
                    cacheEntry.detail = packet.input().readUTF();
                    entries.addElement(cacheEntry);
                }
                CacheListScreen listScreen = new CacheListScreen((byte) 3);
                listScreen.setItems(entries);
                listScreen.show(true);
                return;
            }
            case 14: {
                byte interaction = packet.input().readByte();
                int sourceId = packet.input().readInt();
                int targetId = packet.input().readInt();
                CacheUtil source = SceneManager.findCharacterById(sourceId);
                CacheUtil target = SceneManager.findCharacterById(targetId);
                if (source != null && target != null) {
                    // Command 14 schedules interaction type 2 at position 0, 0, while command 15
                    // uses type 1 at the midpoint of the two avatars. Both need both avatars in
                    // the scene.
                    SceneManager.scheduleInteraction(2, 0, 0, source, target, interaction);
                    return;
                }
                return;
            }
            case 15: {
                byte interaction = packet.input().readByte();
                int sourceId = packet.input().readInt();
                int targetId = packet.input().readInt();
                CacheUtil source = SceneManager.findCharacterById(sourceId);
                CacheUtil target = SceneManager.findCharacterById(targetId);
                if (source != null && target != null) {
                    // + binds tighter than >>, so this is (source.x + target.x) >> 1; a source at
                    // (100, 40) and a target at (160, 80) give (130, 60).
                    SceneManager.scheduleInteraction(1, source.x + target.x >> 1, source.y + target.y >> 1,
                            source, target, interaction);
                    return;
                }
                return;
            }
            case 16: {
                int avatarId = packet.input().readInt();
                byte action = packet.input().readByte();
                CacheUtil avatar = SceneManager.findCharacterById(avatarId);
                if (avatar != null) {
                    // Server animations for the own avatar are applied only for action 7; any
                    // other action is ignored for it.
                    if (avatar.isOwn && action != 7) {
                        return;
                    }
                    avatar.setAnimation(action, false);
                    return;
                }
                return;
            }
            case 17: {
                int titleId = packet.input().readInt();
                int count = packet.input().readInt();
                if (count > 0) {
                    // The total is read once and given to every entry, each of which is an int, a
                    // string and an int. With a count of zero nothing is shown and the total is
                    // never read.
                    int total = packet.input().readInt();
                    Vector entries = new Vector();
                    for (int index = 0; index < count; index++) {
                        entries.addElement(new ListEntry(packet.input().readInt(), packet.input().readUTF(),
                                packet.input().readInt(), total));
                    }
                    CacheListScreen listScreen = new CacheListScreen((byte) 4);
                    listScreen.setItemsWithTitle(titleId, entries);
                    listScreen.show(true);
                    return;
                }
                return;
            }
            case 18: {
                int avatarId = packet.input().readInt();
                String name = packet.input().readUTF();
                CacheUtil avatar = SceneManager.findCharacterById(avatarId);
                if (avatar != null) {
                    // A renamed avatar plays animation 2 before taking the new name.
                    avatar.setAnimation(2, false);
                    avatar.setName(name);
                    return;
                }
                return;
            }
            case 19:
                FarmMenu.setChatChannel(packet.input().readInt());
                return;
            case 20: {
                packet.input().readInt();
                FarmMenu.clearChatLog();
                return;
            }
            case 23:
                // Panel labels apply only to the current map. MapData is reset first, and each
                // panel index must be a valid index into WorldMapScreen.panels with a panel
                // present.
                if (packet.input().readInt() == GameState.mapId) {
                    int count = packet.input().readInt();
                    MapData.reset();
                    for (int index = 0; index < count; index++) {
                        int panelIndex = packet.input().readInt();
                        int targetId = packet.input().readInt();
                        String label = packet.input().readUTF();
                        WorldMapScreen.panels[panelIndex].setLabel(targetId, label);
                    }
                    return;
                }
                return;
            case 24: {
                Dialog.closeWaiting();
                int mapId = packet.input().readInt();
                int playerId = packet.input().readInt();
                int panelIndex = packet.input().readInt();
                // The claimed panel is recorded even when the reply is for another map or player;
                // the label itself is set only for the local player on the current map.
                WorldMapScreen.claimedPanel = panelIndex;
                if (GameState.mapId == mapId && playerId == GameState.localPlayer.id
                        && WorldMapScreen.panels[panelIndex] != null) {
                    WorldMapScreen.panels[panelIndex].setLabel(playerId, GameState.localPlayer.name);
                    return;
                }
                return;
            }
            case 25: {
                // A player's shop: owner id, shop name, then items until the packet ends. Items
                // are marked only in the own shop, and only when the server flags them as owned.
                int ownerId = packet.input().readInt();
                String shopName = packet.input().readUTF();
                Vector items = new Vector();
                boolean ownShop = ownerId == GameState.localPlayer.id;
                while (packet.input().available() > 0) {
                    CacheItem item = new CacheItem();
                    item.itemId = packet.input().readInt();
                    item.name = packet.input().readUTF();
                    item.title = packet.input().readUTF();
                    item.category = packet.input().readByte();
                    boolean owned = packet.input().readBoolean();
                    if (ownShop && owned) {
                        item.marked = true;
                    }
                    item.rarity = packet.input().readByte();
                    item.sellPrice = packet.input().readInt();
                    item.buyPrice = packet.input().readInt();
                    item.count = packet.input().readInt();
                    item.durability = packet.input().readInt();
                    item.duration = packet.input().readInt();
                    // duration is in seconds and shown as whole hours, so 10800 gives "3h";
                    // updateLabel runs before the icon and image names are read.
                    item.durationText = new StringBuffer().append(item.duration / 3600).append("h").toString();
                    item.remaining = packet.input().readInt();
                    item.description = packet.input().readUTF();
                    item.updateLabel();
                    item.iconName = packet.input().readUTF();
                    item.imageName = packet.input().readUTF();
                    items.addElement(item);
                }
                // The own shop opens in mode 3 and anyone else's in mode 4, with the items on tab
                // 0.
                ShopScreen shop = new ShopScreen((byte) -1, (byte) 0,
                        ownerId == GameState.localPlayer.id ? (byte) 3 : (byte) 4);
                ShopScreen.itemLists[0] = items;
                shop.shopId = ownerId;
                shop.shopName = shopName;
                shop.selectTab(0);
                shop.switchTo(1, true);
                return;
            }
            case 28: {
                int avatarId = packet.input().readInt();
                String title = packet.input().readUTF();
                // A title change updates an open shop screen and the avatar; the local player's
                // avatar is taken from CacheUtil.ownAvatar rather than looked up in the scene.
                if (((Screen) BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN")) {
                    ((ShopScreen) BaseCanvas.currentScreen).updateTitle(avatarId, title);
                }
                CacheUtil avatar;
                if (GameState.localPlayer.id == avatarId) {
                    avatar = CacheUtil.ownAvatar;
                } else {
                    avatar = SceneManager.findCharacterById(avatarId);
                }
                if (avatar != null) {
                    avatar.setTitle(title);
                    return;
                }
                return;
            }
            case 30: {
                int count = packet.input().readInt();
                for (int index = 0; index < count; index++) {
                    // Each glossary entry is two strings; in command 32, each bubble is two ints
                    // and a string.
                    Glossary.addEntry(packet.input().readUTF(), packet.input().readUTF());
                }
                return;
            }
            case 32: {
                int count = packet.input().readInt();
                for (int index = 0; index < count; index++) {
                    SceneManager.showBubble(packet.input().readInt(), packet.input().readInt(), packet.input().readUTF());
                }
                return;
            }
            case 33: {
                // Battle challenge: avatar, opponent, message and stake. For the own avatar, a
                // non-zero stake starts the throw on an existing battle, and a zero stake resets
                // it, ends the battle and shows the message. For another avatar, a non-zero stake
                // creates a TargetSelector aimed at the opponent.
                int avatarId = packet.input().readInt();
                int opponentId = packet.input().readInt();
                String message = packet.input().readUTF();
                int stake = packet.input().readInt();
                CacheUtil avatar = SceneManager.findCharacterById(avatarId);
                if (avatar != null) {
                    if (avatar.isOwn) {
                        Dialog.closeWaiting();
                        if (stake != 0) {
                            if (avatar.battle != null) {
                                avatar.battle.startThrow(stake, message);
                                FarmMenu.refreshBattleButtons();
                                return;
                            }
                            return;
                        }
                        if (avatar.battle != null) {
                            avatar.battle.reset();
                        }
                        FarmMenu.endBattle();
                        Dialog.showMessage(message);
                        return;
                    }
                    if (stake != 0) {
                        avatar.battle = new TargetSelector(avatar);
                        avatar.battle.focusTarget(opponentId, stake, message);
                        return;
                    }
                    return;
                }
                return;
            }
            case 34: {
                // Battle cancel: the own avatar's battle is reset and ended if it has one; another
                // avatar is made not busy and its battle dropped.
                CacheUtil avatar = SceneManager.findCharacterById(packet.input().readInt());
                if (avatar == null) {
                    return;
                }
                if (avatar.isOwn) {
                    if (avatar.battle != null) {
                        avatar.battle.reset();
                        FarmMenu.endBattle();
                        return;
                    }
                    return;
                }
                avatar.setBusy(false);
                avatar.battle = null;
                return;
            }
            case 101:
                // Both ints are passed straight on as a player action.
                SceneManager.sendPlayerAction(packet.input().readInt(), packet.input().readInt());
                return;
            case 102:
                try {
                    // The string goes to the MIDlet's platformRequest after the overlay closes.
                    // ConnectionNotFoundException is swallowed, so an unsupported request does
                    // nothing visible.
                    String url = packet.input().readUTF();
                    ((Screen) BaseCanvas.getCurrent()).closeOverlay();
                    BaseCanvas.instance.midlet.platformRequest(url);
                    return;
                } catch (ConnectionNotFoundException e) {
                    return;
                }
            default:
                return;
        }
    }

    private static void handleTrade(Packet packet) throws IOException {
        // Trade group: command 7 opens or closes a trade, command 8 carries trade events.
        switch (packet.input().readByte()) {
            case 7: {
                int avatarId = packet.input().readInt();
                // For the local player, state 1 resets an existing trade window. Any other state
                // ends the trade and reads a message, shown when non-empty, so that message is
                // part of the layout only when the state is not 1.
                byte state = packet.input().readByte();
                if (avatarId == GameState.localPlayer.id) {
                    Dialog.closeWaiting();
                    if (state == 1) {
                        if (CacheUtil.ownAvatar.trade != null) {
                            CacheUtil.ownAvatar.trade.reset();
                            return;
                        }
                        return;
                    }
                    FarmMenu.endTrade();
                    String message = packet.input().readUTF();
                    if (message.length() > 0) {
                        Dialog.showMessage(message);
                        return;
                    }
                    return;
                }
                CacheUtil avatar = SceneManager.findCharacterById(avatarId);
                // For another avatar only state 1 does anything: a TradeWindow is created at the
                // avatar's position and reset, and the avatar is marked busy.
                if (avatar != null && state == 1) {
                    avatar.trade = new TradeWindow(avatar.x, avatar.y, avatar);
                    avatar.trade.reset();
                    avatar.setBusy(true);
                    return;
                }
                return;
            }
            case 8: {
                CacheUtil avatar = SceneManager.findCharacterById(packet.input().readInt());
                // Events need the avatar to have a trade window; otherwise the rest of the packet
                // is not read.
                if (avatar != null && avatar.trade != null) {
                    byte event = packet.input().readByte();
                    // Event 1 carries an amount, a name, an extra string, a count and a detail.
                    // onEvent receives name in both string slots and extra last. Every other event
                    // carries only a message.
                    if (event == 1) {
                        int amount = packet.input().readInt();
                        String name = packet.input().readUTF();
                        String extra = packet.input().readUTF();
                        int count = packet.input().readInt();
                        String detail = packet.input().readUTF();
                        avatar.trade.onEvent(event, name, amount, name, count, detail, extra);
                        return;
                    }
                    String message = packet.input().readUTF();
                    avatar.trade.onEvent(event, message, 0, "", 0, "", "");
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    private static void handleRanking(Packet packet) throws IOException {
        // Ranking group: 1 shows a grid dialog, 2 a titled list.
        switch (packet.input().readByte()) {
            case 1: {
                Dialog.closeWaiting();
                int count = packet.input().readInt();
                // For a non-empty list every entry gets kind 1 and the same icon, loaded once from
                // /common.dat, and the dialog uses a fixed title string. An empty list only closes
                // the waiting dialog.
                if (count > 0) {
                    IImage image = ImageLoader.loadImage("/common.dat", 22);
                    Vector entries = new Vector();
                    for (int index = 0; index < count; index++) {
                        ListEntry entry = new ListEntry();
                        entry.id = packet.input().readInt();
                        entry.title = packet.input().readUTF();
                        entry.subtitle = packet.input().readUTF();
                        entry.kind = 1;
                        entry.icon = image;
                        entries.addElement(entry);
                    }
                    CommandHandler.instance.showGridDialog((byte) 2, -1, "B\u1ea3ng x\u1ebfp h\u1ea1ng", entries, true, false,
                            null, null, null);
                    return;
                }
                return;
            }
            case 2: {
                Dialog.closeWaiting();
                String title = packet.input().readUTF();
                int count = packet.input().readInt();
                if (count > 0) {
                    Vector entries = new Vector();
                    for (int index = 0; index < count; index++) {
                        PlayerEntry entry = new PlayerEntry();
                        entry.playerId = packet.input().readInt();
                        entry.name = packet.input().readUTF();
                        entry.title = packet.input().readUTF();
                        entry.desc = packet.input().readUTF();
                        entries.addElement(entry);
                    }
                    // An empty list still opens the titled list, passing null instead of a Vector.
                    CommandHandler.showListWithTitle(title, entries);
                    return;
                }
                CommandHandler.showListWithTitle(title, null);
                return;
            }
            default:
                return;
        }
    }

    private static void handleMiniGame(Packet packet) throws IOException {
        // Mini-game group for arena rooms and battles; it drives BattleManager and the avatars'
        // battle fields.
        switch (packet.input().readByte()) {
            case 1: {
                int mapId = packet.input().readInt();
                int avatarId = packet.input().readInt();
                byte ready = packet.input().readByte();
                CacheUtil avatar = SceneManager.findCharacterById(avatarId);
                // Ready state applies only on the current map, to an avatar found in the scene.
                // The own avatar closes the waiting dialog, and any other becomes
                // BattleManager.pendingAction. The ready menu is refreshed in every case.
                if (mapId == GameState.mapId && avatar != null) {
                    avatar.ready = ready == 1;
                    if (avatar.isOwn) {
                        Dialog.closeWaiting();
                    } else {
                        BattleManager.pendingAction = avatar.id;
                    }
                }
                BattleManager.showReadyMenu();
                return;
            }
            case 2: {
                Dialog.closeWaiting();
                // The leading int is skipped; the second is the turn count.
                packet.input().readInt();
                BattleManager.turnCount = packet.input().readInt();
                return;
            }
            case 3:
                Dialog.closeWaiting();
                if (packet.input().readInt() == GameState.mapId) {
                    BattleManager.beginTurn(packet.input().readInt());
                    return;
                }
                return;
            case 5: {
                // Round result: the winner's id picks image 0 and animation 1 for a local win, and
                // image 1 and animation 5 otherwise.
                BattleManager.menuOpen = false;
                int winnerId = packet.input().readInt();
                packet.input().readUTF();
                IImage[] images = BattleManager.loadEffectImages();
                IImage image;
                if (winnerId == GameState.localPlayer.id) {
                    image = images[0];
                    CacheUtil.ownAvatar.setAnimation(1, true);
                } else {
                    image = images[1];
                    CacheUtil.ownAvatar.setAnimation(5, true);
                }
                // On the map screen the camera offset is subtracted so the image lands over the
                // own avatar on screen. For example, avatar x 200, image width 60 and camera x 40
                // give 200 - 30 - 40 = 130. The image sits 75 pixels plus its own height above the
                // avatar's y.
                int[] offset = {0, 0};
                if (((Screen) BaseCanvas.currentScreen).screenId.equals(WorldMapScreen.PUBLIC_MAP_KEY)) {
                    offset = ((WorldMapScreen) BaseCanvas.currentScreen).getCameraOffset();
                }
                FloatingText floatingText = new FloatingText(CacheUtil.ownAvatar.x - (image.getWidth() >> 1) - offset[0],
                        CacheUtil.ownAvatar.y - 75 - image.getHeight() - offset[1], image);
                floatingText.blocking = false;
                floatingText.start();
                BattleManager.addFloatingText(floatingText);
                // After a round the ready flag is cleared for the own avatar when it is not room
                // owner, and for the other avatar when it is.
                if (!BattleManager.isRoomOwner) {
                    CacheUtil.ownAvatar.ready = false;
                } else {
                    CacheUtil other = SceneManager.findOtherCharacter();
                    if (other != null) {
                        other.ready = false;
                    }
                }
                BattleManager.showReadyMenu();
                return;
            }
            case 6: {
                Vector rooms = new Vector();
                int count = packet.input().readInt();
                // Each room is an id, a skipped int, a stake, a player count and the players, then
                // a state byte and a time. At most two players are kept in a two-slot array; extra
                // players are read and dropped, and a room with no players gets null.
                for (int index = 0; index < count; index++) {
                    int roomId = packet.input().readInt();
                    packet.input().readInt();
                    int stake = packet.input().readInt();
                    int playerCount = packet.input().readInt();
                    PlayerEntry[] players = null;
                    if (playerCount > 0) {
                        players = new PlayerEntry[2];
                    }
                    for (int playerIndex = 0; playerIndex < playerCount; playerIndex++) {
                        int playerId = packet.input().readInt();
                        String name = packet.input().readUTF();
                        String title = packet.input().readUTF();
                        if (playerIndex < 2) {
                            players[playerIndex] = new PlayerEntry();
                            players[playerIndex].playerId = playerId;
                            players[playerIndex].icon = BuddyScreen.getBuddyIcon(playerId);
                            players[playerIndex].name = name;
                            players[playerIndex].title = title;
                        }
                    }
                    byte state = packet.input().readByte();
                    int time = packet.input().readInt();
                    Monster room = new Monster(roomId, players);
                    room.stake = stake;
                    room.state = state;
                    room.setTime(time);
                    rooms.addElement(room);
                }
                // The room list is shown only when it has rooms.
                if (count > 0) {
                    CommandHandler.showRoomList(rooms);
                    return;
                }
                return;
            }
            case 7: {
                Dialog.closeWaiting();
                int mapId = packet.input().readInt();
                // Battle start for the current map: a skipped int, the minimum stake and the
                // maximum stake divided by 1000 (50000 gives 50), then per-avatar stats until the
                // packet ends.
                if (GameState.mapId == mapId) {
                    packet.input().readInt();
                    BattleManager.minStake = packet.input().readInt();
                    BattleManager.maxStake = packet.input().readInt() / 1000;
                    while (packet.input().available() > 0) {
                        int avatarId = packet.input().readInt();
                        // The long is skipped; hp, max hp, mp, attack and level are stored only
                        // for avatars found in the scene.
                        packet.input().readLong();
                        int hp = packet.input().readInt();
                        int maxHp = packet.input().readInt();
                        int mp = packet.input().readInt();
                        int atk = packet.input().readInt();
                        int level = packet.input().readInt();
                        CacheUtil avatar = SceneManager.findCharacterById(avatarId);
                        if (avatar != null) {
                            avatar.hp = hp;
                            avatar.maxHp = maxHp;
                            avatar.mp = mp;
                            avatar.atk = atk;
                            avatar.ownerLevel = level;
                        }
                    }
                    BattleManager.startTurn();
                    return;
                }
                return;
            }
            case 8:
                if (packet.input().readInt() == GameState.mapId) {
                    // Room state for the current map: room owner, turn count, then per avatar
                    // ready, hp, score, mp and stake. Any other avatar found becomes the pending
                    // action, and the room owner is set after all entries.
                    int roomOwnerId = packet.input().readInt();
                    BattleManager.turnCount = packet.input().readInt();
                    while (packet.input().available() > 0) {
                        int avatarId = packet.input().readInt();
                        byte ready = packet.input().readByte();
                        int hp = packet.input().readInt();
                        int score = packet.input().readInt();
                        int mp = packet.input().readInt();
                        int stake = packet.input().readInt();
                        CacheUtil avatar = SceneManager.findCharacterById(avatarId);
                        if (avatar != null) {
                            avatar.ready = ready == 1;
                            avatar.setStake(stake);
                            avatar.setScore(score);
                            avatar.mp = mp;
                            avatar.hp = hp;
                            if (!avatar.isOwn) {
                                BattleManager.pendingAction = avatar.id;
                            }
                        }
                    }
                    BattleManager.setRoomOwner(roomOwnerId);
                    BattleManager.showReadyMenu();
                    return;
                }
                return;
            case 9: {
                // The first int is skipped; if the second is the local player's id, the room list
                // is requested again.
                packet.input().readInt();
                if (packet.input().readInt() == GameState.localPlayer.id) {
                    sendRequestArenaRooms();
                    return;
                }
                return;
            }
            case 10: {
                int mapId = packet.input().readInt();
                Dialog.closeWaiting();
                if (mapId == GameState.mapId) {
                    // Attack for the current map: attacker and defender positions, animation type,
                    // hit count and damage, applied in order as placement, damage display and
                    // animation.
                    int attackerId = packet.input().readInt();
                    int attackerX = packet.input().readInt();
                    int attackerY = packet.input().readInt();
                    int defenderId = packet.input().readInt();
                    int defenderX = packet.input().readInt();
                    int defenderY = packet.input().readInt();
                    int animType = packet.input().readInt();
                    int hits = packet.input().readInt();
                    int damage = packet.input().readInt();
                    BattleManager.placeAttacker(attackerId, attackerX, attackerY);
                    BattleManager.showDamage(defenderId, defenderX, defenderY, damage);
                    BattleManager.startAttackAnimation(animType, hits);
                    return;
                }
                return;
            }
            case 11: {
                Vector groups = new Vector();
                // Bag items run to the end of the packet and are grouped by id and category; the
                // bag opens only on the map screen while battle effects run.
                while (packet.input().available() > 0) {
                    CacheItem item = new CacheItem();
                    item.itemId = packet.input().readInt();
                    item.name = packet.input().readUTF();
                    item.title = packet.input().readUTF();
                    item.agility = packet.input().readInt();
                    item.strength = packet.input().readInt();
                    item.count = packet.input().readInt();
                    item.category = packet.input().readInt();
                    item.rarity = packet.input().readByte();
                    // A marker byte of 0 leaves the item unmarked; anything else marks it.
                    if (packet.input().readByte() == 0) {
                        item.marked = false;
                    } else {
                        item.marked = true;
                    }
                    item.description = packet.input().readUTF();
                    item.iconName = packet.input().readUTF();
                    item.imageName = packet.input().readUTF();
                    groupItem(groups, item);
                }
                Dialog.closeWaiting();
                if (((Screen) BaseCanvas.currentScreen).screenId.equals(WorldMapScreen.PUBLIC_MAP_KEY)
                        && BattleManager.effectsRunning) {
                    ((WorldMapScreen) BaseCanvas.currentScreen).showDialog(groups);
                    return;
                }
                return;
            }
            case 12: {
                int avatarId = packet.input().readInt();
                String name = packet.input().readUTF();
                int value = packet.input().readInt();
                int score = packet.input().readInt();
                int stake = packet.input().readInt();
                CacheUtil avatar = SceneManager.findCharacterById(avatarId);
                // Score and stake are updated on the avatar if it is found, and the selection goes
                // to the map screen when it is current.
                if (avatar != null) {
                    avatar.setScore(score);
                    avatar.setStake(stake);
                }
                if (((Screen) BaseCanvas.currentScreen).screenId.equals(WorldMapScreen.PUBLIC_MAP_KEY)) {
                    ((WorldMapScreen) BaseCanvas.currentScreen).handleSelection(avatarId, name, value);
                    return;
                }
                return;
            }
            case 13:
                if (packet.input().readInt() == GameState.mapId) {
                    // For the current map the target id is kept and the remaining int and two
                    // strings are skipped.
                    int targetId = packet.input().readInt();
                    packet.input().readInt();
                    packet.input().readUTF();
                    packet.input().readUTF();
                    BattleManager.startDamageEffect(targetId);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /** Adds the item to the group with the same id and category, or starts a new group. */
    private static void groupItem(Vector groups, CacheItem item) {
        // Groups are scanned from last to first, and a match grows that group by copying it into
        // an array one longer. For example, items A (id 5, category 2), B (id 7, category 2) and C
        // (id 5, category 2) give the groups [A, C] and [B]. The same id with a different category
        // makes a separate group.
        int size = groups.size();
        while (--size >= 0) {
            CacheItem[] group = (CacheItem[]) groups.elementAt(size);
            if (group[0].itemId == item.itemId && group[0].category == item.category) {
                CacheItem[] grown = new CacheItem[group.length + 1];
                System.arraycopy(group, 0, grown, 0, group.length);
                grown[group.length] = item;
                groups.setElementAt(grown, size);
                return;
            }
        }
        // No group with this id and category exists yet, so a one-item group is appended.
        groups.addElement(new CacheItem[]{item});
    }

    /**
     * Built-in strings for a fixed set of ids. Any id not listed returns its decimal form, so 999
     * returns "999" and a missing entry shows a number rather than null.
     */
    public static String getText(int id) {
        switch (id) {
            case 30:
                return "Game c\u1ea7n m\u1edf tr\u00ecnh duy\u1ec7t web. H\u00e3y tho\u00e1t game n\u1ebfu nh\u01b0 kh\u00f4ng th\u1ea5y hi\u1ec3n th\u1ecb trang web.";
            case 40:
                return "G\u1ecdi t\u1ed5ng \u0111\u00e0i";
            case 41:
                return "Th\u00f4i";
            case 46:
                return "Kh\u00f4ng th\u1ec3 g\u1edfi tin nh\u1eafn \u0111\u0103ng k\u00fd. Xin ki\u1ec3m tra ti\u1ec1n v\u00e0 th\u1eed kh\u1edfi \u0111\u1ed9ng l\u1ea1i game.";
            case 63:
                return "X\u00f3a d\u1eef li\u1ec7u";
            case 64:
                return "\u0110\u00f3ng";
            case 73:
                return "B\u1ea1n mu\u1ed1n xo\u00e1 d\u1eef li\u1ec7u?";
            case 82:
                return "K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i. Xin ki\u1ec3m tra l\u1ea1i GPRS, 3G, Wifi ho\u1eb7c c\u1eadp nh\u1eadt l\u1ea1i m\u00e1y ch\u1ee7.";
            case 83:
                return "\u0110ang k\u1ebft n\u1ed1i...";
            case 87:
                return "Ti\u1ebfp t\u1ee5c";
            case 103:
                return "H\u1ee7y";
            case 116:
                return "T\u1ea3i";
            case 132:
                return "Vui l\u00f2ng nh\u1eadp Nick ID mu\u1ed1n \u0111\u0103ng k\u00fd v\u00e0o \u00f4 tr\u00ean.";
            case 133:
                return "B\u1ea1n ph\u1ea3i nh\u1eadp password \u0111\u0103ng k\u00fd.";
            case 138:
                return "S\u1ef1 ki\u1ec7n";
            case 139:
                return "Tho\u00e1t game";
            case 140:
                return "Kb, b\u1ea1n c\u00f3 mu\u1ed1n tho\u00e1t kh\u1ecfi \u1ee9ng d\u1ee5ng kh\u00f4ng?";
            case 154:
                return "Qu\u00ean m\u1eadt kh\u1ea9u";
            case 167:
                return "\u0111\u00e3 \u0111\u01b0\u1ee3c ng\u01b0\u1eddi kh\u00e1c s\u1eed d\u1ee5ng. Xin ch\u1ecdn t\u00ean kh\u00e1c.";
            case 174:
                return "B\u1ea1n ph\u1ea3i d\u00f9ng s\u1ed1 \u0111i\u1ec7n tho\u1ea1i \u0111\u0103ng k\u00fd nick \u0111\u1ec3 l\u1ea5y m\u1eadt kh\u1ea9u.";
            case 178:
                return "T\u00ean mu\u1ed1n l\u1ea5y m\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u01b0\u1ee3c r\u1ed7ng!";
            case 205:
                return "H\u1ed7 tr\u1ee3";
            case 214:
                return "B\u1ea1n c\u1ee7a t\u00f4i";
            case 220:
                return "Th\u00f4ng tin";
            case 222:
                return "Gi\u1edbi thi\u1ec7u";
            case 223:
                return "Kh\u00f4ng th\u1ec3 l\u1ea5y th\u00f4ng tin\nVui l\u00f2ng xem th\u00f4ng tin t\u1ea1i \u0111ia ch\u1ec9\nhttp://game-portal.example.";
            case 249:
                return "Quy \u0111\u1ecbnh";
            case 265:
                return "\u0110ang \u0111\u0103ng nh\u1eadp...";
            case 266:
                return "\u0110\u0103ng nh\u1eadp";
            case 275:
                return "Menu";
            case 291:
                return "B\u1ea1n c\u1ea7n c\u00f3 \u00edt nh\u1ea5t 1000 \u0111\u1ed3ng trong t\u00e0i kho\u1ea3n ch\u00ednh \u0111\u1ec3 l\u1ea5y m\u1eadt kh\u1ea9u.";
            case 298:
                return "T\u00ean";
            case 299:
                return "Chuy\u1ec3n cho";
            case 300:
                return "Kh\u00f4ng";
            case 322:
                return "Password b\u1ea1n v\u1eeba g\u00f5 kh\u00f4ng kh\u1edbp v\u1edbi password ph\u00eda tr\u00ean.";
            case 330:
                return "N\u1ebfu ch\u01b0a c\u00f3 t\u00ean,";
            case 331:
                return "N\u1ebfu ch\u01b0a c\u00f3 t\u00ean, xin \u0111\u0103ng k\u00fd";
            case 337:
                return "OK";
            case 348:
                return "M.Kh:";
            case 350:
                return "Th\u00e0nh c\u00f4ng, xin vui l\u00f2ng ch\u1edd h\u1ec7 th\u1ed1ng g\u1edfi tin nh\u1eafn m\u1eadt kh\u1ea9u m\u1edbi cho b\u1ea1n";
            case 352:
                return "Xin ch\u1edd...";
            case 353:
                return "B\u1ea3n quy\u1ec1n 2012 Sample Studio.";
            case 354:
                return "Gi\u1ea5y ph\u00e9p cung c\u1ea5p MXH s\u1ed1 35/GXN-TT\u0110T. C\u1ea5p ng\u00e0y 06/05/2011.";
            case 356:
                return "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i n\u00e0y c\u00f3 ph\u1ea3i l\u00e0 s\u1ed1 d\u00f9ng \u0111\u1ec3 \u0111\u0103ng k\u00fd nick kh\u00f4ng?";
            case 362:
                return "xin \u0111\u0103ng k\u00fd.";
            case 363:
                return "Xin ch\u1edd";
            case 371:
                return "T\u00ean ch\u01b0\u01a1ng tr\u00ecnh";
            case 375:
                return "M\u1eadt kh\u1ea9u";
            case 376:
                return "S\u1ed1 l\u01b0\u1ee3ng";
            case 385:
                return "\u0110\u0103ng k\u00fd";
            case 386:
                return "\u0110ang \u0111\u0103ng k\u00fd...";
            case 387:
                return "\u0110\u00e3 g\u1eedi th\u00f4ng tin \u0111\u0103ng k\u00fd th\u00e0nh c\u00f4ng. Xin tho\u00e1t game v\u00e0 ch\u1edd gi\u00e2y l\u00e1t.";
            case 390:
                return "X\u00f3a b\u1ed9 nh\u1edb t\u1ea1m th\u00e0nh c\u00f4ng.";
            case 393:
                return "T\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u1ed1ng.";
            case 394:
                return "M\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u01b0\u1ee3c r\u1ed7ng.";
            case 397:
                return "Nh\u1eadp l\u1ea1i";
            case 428:
                return "Ch\u1ecdn m\u00e1y ch\u1ee7";
            case 435:
                return "\u0110ang g\u1eedi tin nh\u1eafn...";
            case 482:
                return "G\u00f5 l\u1ea1i";
            case 488:
                return "Nh\u1edb th\u00f4ng tin";
            case 503:
                return "T\u1eb7ng b\u1ea1n b\u00e8";
            case 519:
                return "Nh\u1eadp t\u00ean c\u1ea7n l\u1ea5y l\u1ea1i m\u1eadt kh\u1ea9u";
            case 548:
                return "C\u1eadp nh\u1eadt";
            case 552:
                return "K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i. B\u1ea1n c\u00f3 mu\u1ed1n c\u1eadp nh\u1eadt th\u00f4ng tin m\u00e1y ch\u1ee7 kh\u00f4ng?";
            case 553:
                return "Kh\u00f4ng th\u1ec3 c\u1eadp nh\u1eadt danh s\u00e1ch m\u00e1y ch\u1ee7. M\u1eddi b\u1ea1n th\u1eed l\u1ea1i sau";
            case 557:
                return "Phi\u00ean b\u1ea3n";
            case 580:
                return "C\u00f3";
            case 604:
                return "B\u1ea1n \u0111\u00e3 d\u00f9ng ";
            case 605:
                return "Tr\u1ee3 gi\u00fap";
            default:
                return String.valueOf(id);
        }
    }

    public GameProtocol() {
    }

    /**
     * Unlike the default constructor, this one places lastFrameTime NumberFormat.randomInt(400)
     * milliseconds in the past, so instances built together reach their first frame change at
     * different times.
     */
    public GameProtocol(byte type, FarmSprite[] frames, int startIndex) {
        this.type = type;
        this.frames = frames;
        this.startIndex = startIndex;
        this.lastFrameTime = System.currentTimeMillis() - NumberFormat.randomInt(400);
    }

    public final void update() {
        long now;
        // At most one frame advances per call, and lastFrameTime is set to now rather than moved
        // forward by the interval, so a 1000 ms stall advances one frame, not three.
        if (this.running && this.active && (now = System.currentTimeMillis()) - this.lastFrameTime > this.frameInterval) {
            this.lastFrameTime = now;
            this.frameIndex++;
            if (this.frameIndex >= this.frames.length) {
                this.frameIndex = 0;
            }
        }
    }

    public final void draw(int offsetX) {
        // A frame whose image is null is skipped, so nothing is drawn until that frame's image
        // exists; offsetX goes to the frame unchanged.
        if (this.active && this.frames[this.frameIndex].image != null) {
            this.frames[this.frameIndex].draw(offsetX);
        }
    }

    /**
     * Opens a plant tab: tabs 0, 1 and 2 map to group 3 commands 121, 122 and 123, the same
     * commands handleShopLists stores into itemLists[tab]. Any other tab falls back to 121, and
     * the last two bytes are fixed values.
     */
    public static void sendPanelOpen(int tab) {
        int command;
        switch (tab) {
            case 0:
                command = 121;
                break;
            case 1:
                command = 122;
                break;
            case 2:
                command = 123;
                break;
            default:
                command = 121;
                break;
        }
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(3);
            packet.output().writeByte(command);
            packet.output().writeByte(0);
            packet.output().writeByte(100);
        } catch (Exception e) {
        }
        // As in every sender here, a write error is swallowed and the packet is still sent and
        // then released.
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 1 request with only a command byte, shared by sendBuyPlot and
     * sendRequestPlotRequirements.
     */
    private static void sendCommand(byte command) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(1);
            packet.output().writeByte(command);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    public static void sendBatchActions(Vector actions) {
        // Nothing is sent for a null or empty list. Only the first action's type is written, then
        // each action's target as a long, plus an int item id for types 84 and 85. Two type 84
        // actions, for example, write 2, 84, long, int, long, int, so every action is encoded
        // under that one type.
        if (actions != null && !actions.isEmpty()) {
            Packet packet = new Packet(108);
            try {
                packet.writeByte(2);
                packet.writeByte(((FarmAction) actions.elementAt(0)).type);
                for (int i = 0; i < actions.size(); i++) {
                    FarmAction action = (FarmAction) actions.elementAt(i);
                    packet.output().writeLong(action.targetId);
                    if (action.type == 84 || action.type == 85) {
                        packet.output().writeInt(action.itemId);
                    }
                }
            } catch (Exception e) {
            }
            connection.send(packet);
            packet.release();
        }
    }

    public static void sendBuyPlot() {
        // Group 1 command 93, the pair onMessage decodes by adding a plot to the own farm, or by
        // showing getText(50) for a zero id.
        sendCommand((byte) 93);
    }

    /**
     * Group 3 command 94 with item id, amount and a currency byte; handleShopLists command 94
     * decodes the matching result.
     */
    public static void sendBuyFarmItem(int id, int amount, byte currency) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(3);
            packet.output().writeByte(94);
            packet.output().writeInt(id);
            packet.output().writeInt(amount);
            packet.output().writeByte(currency);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 1 command 96, the pair onMessage decodes as a full farm load.
     */
    public static void sendEnterFarm(int id) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(1);
            packet.output().writeByte(96);
            packet.output().writeInt(id);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Asks for resource group 27, action 2, the same group and action that onMessage command 90
     * passes to Assets.loadSet.
     */
    public static void sendRequestImageSet(int resourceId) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(1);
            packet.output().writeByte(90);
            packet.output().writeByte(27);
            packet.output().writeByte(2);
            packet.output().writeInt(resourceId);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    public static void sendRequestPlotRequirements() {
        // Group 1 command 94, whose counterpart in onMessage hands the price and level to
        // showPlotRequirements.
        sendCommand((byte) 94);
    }

    /**
     * Group 9 command 29 with the friend's id.
     */
    public static void sendDeleteFriend(int id) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(29);
            packet.output().writeInt(id);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 4 command 3, which handleHomeItems decodes as the full list of placed items.
     */
    private static void sendRequestHomeItems(int mapId) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(4);
            packet.output().writeByte(3);
            packet.output().writeInt(mapId);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 4 command 4 with map id then item id, the same layout handleHomeItems command 4 reads
     * before calling Item.remove.
     */
    public static void sendPutAwayItem(int mapId, int itemId) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(4);
            packet.output().writeByte(4);
            packet.output().writeInt(mapId);
            packet.output().writeInt(itemId);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * The name goes where handleHomeItems command 5 reads a string code after the owner int.
     */
    public static void sendBuyFromShop(int ownerId, String name) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(4);
            packet.output().writeByte(5);
            packet.output().writeInt(ownerId);
            packet.output().writeUTF(name);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 4 command 11 with no fields; handleHomeItems decodes command 11 as the owned item
     * list.
     */
    public static void sendRequestOwnHomeItems() {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(4);
            packet.output().writeByte(11);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 4 command 6 with a string, matching the code that handleHomeItems command 6 removes.
     */
    public static void sendDestroyItem(String name) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(4);
            packet.output().writeByte(6);
            packet.output().writeUTF(name);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 9 command 1 with the map id.
     */
    public static void sendJoinMap(int mapId) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(1);
            packet.output().writeInt(mapId);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Same layout as handleMap command 4: map id, then player id.
     */
    public static void sendLeave(int mapId, int playerId) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(4);
            packet.output().writeInt(mapId);
            packet.output().writeInt(playerId);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 9 command 3 with item id and amount.
     */
    public static void sendSellItem(int itemId, int amount) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(3);
            packet.output().writeInt(itemId);
            packet.output().writeInt(amount);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Same layout that handleMap command 5 reads: map, avatar, facing byte, point count and x, y
     * shorts. count must not exceed points.length, and points are shorts, so coordinates have to
     * fit in 16 bits.
     */
    public static void sendBulkPosition(int mapId, int avatarId, byte facing, int count, short[][] points) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(5);
            packet.output().writeInt(mapId);
            packet.output().writeInt(avatarId);
            packet.output().writeByte(facing);
            packet.output().writeInt(count);
            for (int i = 0; i < count; i++) {
                packet.output().writeShort(points[i][0]);
                packet.output().writeShort(points[i][1]);
            }
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 9 command 7 with the shop owner's id.
     */
    public static void sendOpenShop(int ownerId) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(7);
            packet.output().writeInt(ownerId);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Writes 1 for true and 0 for false under group 9 command 8.
     */
    public static void sendToggle(boolean soundOn) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(8);
            packet.output().writeByte(soundOn ? 1 : 0);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 9 command 12 with an id and an action byte; both values are also printed to the
     * console while the packet is built.
     */
    public static void sendUseHomeItem(int id, byte action) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(12);
            packet.output().writeInt(id);
            packet.output().writeByte(action);
            System.out.println(new StringBuilder("sendUseHomeItems ID=").append(id).append(" , action=").append(action)
                    .toString());
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 9 command 17 with a map kind int.
     */
    public static void sendQuickJoin(int mapKind) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(17);
            packet.output().writeInt(mapKind);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 19 command 6 with the fixed value -9, the same number handleMap tests as a map kind;
     * handleMiniGame command 6 decodes the room list.
     */
    public static void sendRequestArenaRooms() {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(19);
            packet.output().writeByte(6);
            packet.output().writeInt(-9);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 9 command 15 with the target's id.
     */
    public static void sendFight(int targetId) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(15);
            packet.output().writeInt(targetId);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 9 command 19 with an id.
     */
    public static void sendRemoveItem(int id) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(19);
            packet.output().writeInt(id);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 9 command 20 with no fields.
     */
    public static void sendClearNotifications() {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(20);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 9 command 14 with the target's id.
     */
    public static void sendGreet(int targetId) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(14);
            packet.output().writeInt(targetId);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 9 command 23, whose labels handleMap command 23 decodes for the current map.
     */
    private static void sendRequestPanelLabels() {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(23);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 9 command 33 with a target id and x, y.
     */
    public static void sendTarget(int targetId, int x, int y) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(9);
            packet.output().writeByte(33);
            packet.output().writeInt(targetId);
            packet.output().writeInt(x);
            packet.output().writeInt(y);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 4 command 2 with an item id and a currency byte.
     */
    public static void sendBuyHomeItem(int id, byte currency) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(4);
            packet.output().writeByte(2);
            packet.output().writeInt(id);
            packet.output().writeByte(currency);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 4 command 12 with item id and amount, the pair handleHomeItems decodes as a count
     * change.
     */
    public static void sendMoveFarmItem(int itemId, int amount) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(4);
            packet.output().writeByte(12);
            packet.output().writeInt(itemId);
            packet.output().writeInt(amount);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 4 command 14; handleHomeItems decodes command 14 as an item id and a count.
     */
    public static void sendPlantSeed(int first, int second) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(4);
            packet.output().writeByte(14);
            packet.output().writeInt(first);
            packet.output().writeInt(second);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 4 command 15 with an id and a name.
     */
    public static void sendRename(int id, String name) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(4);
            packet.output().writeByte(15);
            packet.output().writeInt(id);
            packet.output().writeUTF(name);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 19 command 10 with map id and attack value.
     */
    public static void sendAttack(int mapId, int attack) {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(19);
            packet.output().writeByte(10);
            packet.output().writeInt(mapId);
            packet.output().writeInt(attack);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 19 command 11, which handleMiniGame decodes as the arena bag.
     */
    public static void sendRequestArenaBag() {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(19);
            packet.output().writeByte(11);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Group 19 command 4 with no fields.
     */
    public static void sendRefreshList() {
        Packet packet = new Packet(108);
        try {
            packet.output().writeByte(19);
            packet.output().writeByte(4);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    public static void sendEnterRoom(int id, boolean z) {
        // Packet type 122 instead of 108, so this and the three requests after it go out as a
        // different message type from every other sender.
        Packet packet = new Packet(122);
        try {
            packet.output().writeByte(1);
            packet.output().writeByte(2);
            packet.output().writeInt(id);
            packet.output().writeBoolean(z);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Type 122, group 2, command 3 with an id.
     */
    public static void sendRequestRoom(int id) {
        Packet packet = new Packet(122);
        try {
            packet.output().writeByte(2);
            packet.output().writeByte(3);
            packet.output().writeInt(id);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Type 122, group 2, command 6 with a slot, then an id.
     */
    public static void sendGridPick(int slot, int id) {
        Packet packet = new Packet(122);
        try {
            packet.output().writeByte(2);
            packet.output().writeByte(6);
            packet.output().writeInt(slot);
            packet.output().writeInt(id);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Type 122, group 2, command 8 with no fields.
     */
    public static void sendRequestGuide() {
        Packet packet = new Packet(122);
        try {
            packet.output().writeByte(2);
            packet.output().writeByte(8);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Opens the store without creating it and returns its record 1. A missing store or record, or
     * any other error, gives null, and the store is closed in finally even after a successful
     * return.
     */
    public static byte[] readRecord(String name) {
        IRecordStore store = null;
        try {
            store = DriverManager.recordManager.openRecordStore(name, false);
            return store.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void writeRecord(String name, byte[] data) {
        // The store is created if absent. A store with records has record 1 overwritten, and an
        // empty one gets a record added, so each store is used as a single record. Exceptions are
        // not caught here, so the wrappers below catch them, and the store is closed in finally.
        IRecordStore store = DriverManager.recordManager.openRecordStore(name, true);
        try {
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    public static void writeStringRecord(String name, String value) {
        try {
            // The string is stored as UTF-8 bytes; any failure, including a null value, is
            // ignored.
            writeRecord(name, value.getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }

    public static String readStringRecord(String name) {
        byte[] data = readRecord(name);
        if (data == null) {
            return null;
        }
        try {
            // Decoded as UTF-8, falling back to the platform default encoding if UTF-8 decoding
            // throws.
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return new String(data);
        }
    }

    public static void saveImageRecord(String key, byte[] data) {
        try {
            // Image data lives under "image_" plus the key, so key "logo" uses store "image_logo";
            // a null key becomes "image_null" through String.valueOf.
            writeRecord("image_".concat(String.valueOf(key)), data);
        } catch (Exception e) {
        }
    }

    public static IImage loadImage(String key) {
        // Returns null when no record exists; otherwise the bytes are decoded by the platform
        // image factory.
        byte[] data = readRecord("image_".concat(String.valueOf(key)));
        if (data == null) {
            return null;
        }
        return DriverManager.imageFactory.createImage(data, 0, data.length);
    }

    public static String readPlainString(String name) {
        byte[] data = readRecord(name);
        if (data == null) {
            return null;
        }
        // Decoded with the platform default encoding, unlike readStringRecord.
        return new String(data);
    }

    public static Integer readInteger(String name) {
        byte[] data = readRecord(name);
        // The first four bytes are read as a big-endian int, so 00 00 01 2C gives 300. A missing
        // record, or one shorter than four bytes, gives null, and the stream is closed in finally.
        if (data != null) {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            try {
                return dataInputStream.readInt();
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    dataInputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public static void deleteRecord(String name) {
        try {
            // Deletion errors, including a store that does not exist, are ignored.
            DriverManager.recordManager.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /** Deletes every record store except the saved login. */
    public static void clearRecordStores() {
        String[] names = DriverManager.recordManager.listRecordStores();
        // A null list from listRecordStores means there is nothing to delete.
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                // Stores named "nick" and "pass" are skipped, and a failure to delete any other
                // store is ignored so the loop continues with the rest.
                if (!names[i].equals("nick") && !names[i].equals("pass")) {
                    try {
                        DriverManager.recordManager.deleteRecordStore(names[i]);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
