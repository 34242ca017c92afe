/*
 * Routes UI commands by numeric id to screens, dialogs and server requests, and offers static
 * helpers that build the dialogs whose commands come back here. onCommand takes the Command from
 * the first slot of an Object array and switches on its id. Many branches read the current
 * overlay's fields, then send a Packet or call GameProtocol or FarmSprite and dismiss the dialog.
 * Some ids chain together: 35 opens the mail form, 33 searches names from BuddyScreen.friendCache
 * into a grid, 34 copies the pick back into the form, and 36 sends it. GameState supplies the
 * screen, map and player context.
 */
package app.command;

import app.hatchery.HatcheryScreen;
import farm.game.client.ui.message.MessageScreen;
import farm.game.client.ui.screen.event.EventScreen;

import app.cache.ui.BuddyScreen;
import app.cache.ui.CacheListScreen;
import app.cache.ui.ShopScreen;
import app.errors.CacheEntry;
import app.errors.FarmScreen;
import app.errors.GameProtocol;
import app.farm.hud.ProfileScreen;
import app.farm.ui.FarmSprite;
import app.farm.ui.ListEntry;
import app.ui.InfoScreen;
import app.ui.ReloadScreen;
import app.ui.StatusPanel;

import game.platform.IImage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import vn.me.net.Packet;
import vn.me.screen.Component;
import vn.me.screen.Dialog;
import vn.me.screen.InputScreen;
import vn.me.screen.ItemSlot;
import vn.me.screen.Screen;
import vn.me.screen.TextField;
import vn.me.screen.common.ImageLoader;
import vn.me.screen.event.CommandListener;
import vn.me.screen.command.Command;
import vn.me.core.BaseCanvas;

/**
 * Each Command this handler builds carries an id that onCommand maps back to one of its branches.
 */
public final class CommandHandler implements CommandListener
{
    public final void onCommand(Object eventData)
    {
        // The payload must be an Object array whose first element is the Command; a null payload
        // or any other type throws here.
        Command event = (Command)((Object[])eventData)[0];
        // Nothing follows the switch, so a break ends the method just as return does; ids with no
        // case are ignored.
        switch (event.id)
        {
        case 0:
            new HatcheryScreen().switchTo(1, true);
            return;

        case 31:
            // Same as id 0, except that prepare(true) runs on the hatchery before it is switched
            // to.
            HatcheryScreen hatchery = new HatcheryScreen();
            hatchery.prepare(true);
            hatchery.switchTo(1, true);
            return;

        case 28:
            // The owner to look up depends on the screen: on 27 it is the visited player, on 29
            // the current map id. On any other screen no request is sent, but the dialog is still
            // dismissed.
            switch (GameState.screenId)
            {
            case 27:
                FarmSprite.requestOwnerInfo(GameState.visitedPlayer.id);
                break;

            case 29:
                FarmSprite.requestOwnerInfo(GameState.mapId);
                break;

            default:
                break;
            }

            Dialog.dismiss();
            return;

        case 29:
            // Ids 29 and 30 behave the same: event.data holds the room index, and without one
            // nothing is sent and no dismiss happens.
            Integer roomIdx = (Integer)event.data;
            if (roomIdx != null)
            {
                GameProtocol.sendRequestRoom(roomIdx);
                Dialog.dismiss();
            }
            return;

        case 30:
            roomIdx = (Integer)event.data;
            if (roomIdx != null)
            {
                GameProtocol.sendRequestRoom(roomIdx);
                Dialog.dismiss();
            }
            return;

        case 33:
            Dialog overlay = Screen.currentOverlay;
            if (overlay == null)
                return;
            // The name search runs only when the overlay is an InputScreen with at least one field
            // and the friend cache is non-empty.
            if (!(overlay instanceof InputScreen))
                break;
            InputScreen inputScreen = (InputScreen)Screen.currentOverlay;
            if (inputScreen.items.length <= 0)
                break;
            Hashtable searchTable = BuddyScreen.friendCache;
            String searchText = inputScreen.items[0].getText();
            if ((searchTable == null) || (searchTable.size() <= 0))
                break;

            // List up to 100 known names that start with the typed text
            Enumeration list = searchTable.elements();
            Vector results = new Vector();
            // The loop runs size() times with one nextElement per pass and stops once 100 matches
            // are collected; empty search text matches every name. Example: 150 cached names and
            // empty text give the first 100 in enumeration order.
            int totalItems = searchTable.size();
            int maxResults = 100;
            int count = 0;
            IImage iconImage = ImageLoader.loadImage("/common.dat", 14);
            for (int j = 0; j < totalItems; j++)
            {
                if (count >= maxResults)
                    break;
                // Cache values are the names stored by cachePut under player ids, so elements()
                // yields names.
                String itemName = (String)list.nextElement();
                if ((itemName.startsWith(searchText)) || (searchText.equals("")))
                {
                    ListEntry item = new ListEntry();
                    item.id = 0;
                    item.title = itemName;
                    item.subtitle = "";
                    item.quantity = 1;
                    item.icon = iconImage;
                    item.subtitle = "";
                    item.subtitle = "";
                    results.addElement(item);
                    count++;
                }
            }

            // No dialog opens when nothing matches; the grid's center command is id 34, which
            // writes the chosen name back into the form.
            if (results.size() > 0)
            {
                instance.showGridDialog((byte)0, -1, FarmSprite.getText(311), results, true, false, null, new Command(34, FarmSprite.getText(10), instance), Command.cancel);
            }
            return;

        case 34:
            overlay = Screen.currentOverlay;
            if (overlay == null)
                return;
            // The focused grid cell must be a StatusPanel; its item is expected to be a ListEntry
            // built by case 33.
            Component selectedComponent = overlay.getFocused(true);
            if ((selectedComponent == null) || (!(selectedComponent instanceof StatusPanel)))
                break;
            ItemSlot selectedPanel = (StatusPanel)selectedComponent;
            // Screen.currentOverlay is read again after the grid closes, and the first field is
            // filled only if that overlay is an InputScreen.
            overlay.close();
            if ((Screen.currentOverlay == null) || (!(Screen.currentOverlay instanceof InputScreen)))
                break;
            inputScreen = (InputScreen)Screen.currentOverlay;
            if ((inputScreen.items == null) || (inputScreen.items.length <= 0))
                break;
            inputScreen.items[0].setText(((ListEntry)selectedPanel.item).title);
            return;

        case 35:
            String[] messageFields = { " G\u1eedi t\u1edbi : ", "Tin nh\u1eafn:" };
            int[] messageFieldTypes = { 0, 0 };
            Command sendCmd = new Command(36, "", this);
            // Opens the two-field mail form; its submit command is id 36.
            Dialog.showInput("Nh\u1eafn tin", messageFields, messageFieldTypes, sendCmd, Command.cancel);
            if (Screen.currentOverlay != null)
            {
                ((InputScreen)Screen.currentOverlay).items[0].middleCommand = new Command(33, "T.ki\u1ebfm", instance);
                if (Screen.currentOverlay.middleCommand != null)
                    Screen.currentOverlay.middleCommand.label = "G\u1eedi";
            }
            return;

        case 25:
            overlay = Screen.currentOverlay;
            if (overlay == null)
                return;
            if (!(overlay instanceof DataDialog))
                break;
            DataDialog dataDialog = (DataDialog)overlay;
            int fieldCount = dataDialog.getChildCount();
            // Every text field must be filled before the form is sent
            boolean allFieldsFilled = true;
            for (int k = 0; k < fieldCount; k++)
            {
                Component field = dataDialog.getChild(k);
                // Children that are not TextFields are skipped, and the first empty TextField ends
                // the scan.
                if ((field instanceof TextField) && (((TextField)field).getText().equals("")))
                {
                    allFieldsFilled = false;
                    break;
                }
            }
            if (!allFieldsFilled)
            {
                Dialog.showMessage(FarmSprite.getText(296), false);
            }
            else
            {
                dataDialog.submit();
                dataDialog.close();
            }
            return;

        case 36:
            overlay = Screen.currentOverlay;
            if ((overlay != null) && ((overlay instanceof InputScreen)))
            {
                inputScreen = (InputScreen)Screen.currentOverlay;
                // Field 0 is the recipient and field 1 the text, in the order of messageFields in
                // case 35.
                String receiver = inputScreen.getValue(0);
                String content = inputScreen.getValue(1);
                FarmSprite.sendMail(receiver, content);
            }
            ((Screen)BaseCanvas.getCurrent()).closeOverlay();
            return;

        case 5:
            FarmSprite.requestOwnerInfo(GameState.localPlayer.id);
            Dialog.dismiss();
            return;

        case 38:
            // Each menu entry is a Command routed back to this handler under ids 39, 4, 8, 23 and
            // 40, shown in that order.
            Vector menuOptions = new Vector();
            Command helpCmd = new Command(39, FarmSprite.getText(24), instance);
            menuOptions.addElement(helpCmd);
            Command passwordCmd = new Command(4, FarmSprite.getText(62), instance);
            menuOptions.addElement(passwordCmd);
            Command deleteCmd = new Command(8, FarmSprite.getText(231), instance);
            menuOptions.addElement(deleteCmd);
            Command guideCmd = new Command(23, FarmSprite.getText(294), instance);
            menuOptions.addElement(guideCmd);
            Command reloadCmd = new Command(40, FarmSprite.getText(555), instance);
            menuOptions.addElement(reloadCmd);
            ((Screen)BaseCanvas.currentScreen).showMenu(menuOptions, 0);
            return;

        case 39:
            // Packet 122 carries two bytes written in this order; a write failure is swallowed and
            // the packet is still sent, then released.
            Packet packet = new Packet(122);
            try
            {
                packet.output().writeByte(2);
                packet.output().writeByte(7);
            } catch (Exception e) {
            }
            GameProtocol.connection.send(packet);
            packet.release();
            Dialog.dismiss();
            return;

        case 40:
            new ReloadScreen().show();
            return;
        case 18:
            // This branch expects the current overlay to be the three-field form opened by case 4:
            // old, new, confirm.
            inputScreen = (InputScreen)Screen.currentOverlay;
            String oldPassword = inputScreen.getValue(0);
            String newPassword = inputScreen.getValue(1);
            String confirmPassword = inputScreen.getValue(2);
            // Sends only when the confirmation equals the new password and the new one is
            // non-empty; the old password is not checked here. Example: new "abc" with confirm
            // "abd" shows text 233 and sends nothing.
            if ((confirmPassword.equals(newPassword)) && (!"".equals(newPassword)))
            {
                ((Screen)BaseCanvas.currentScreen).clearOverlays();
                int playerId = GameState.localPlayer.id;
                // Packet 100 holds the player id, then the old and the new password as UTF
                // strings, in that order.
                Packet passwordPacket = new Packet(100);
                try
                {
                    passwordPacket.output().writeInt(playerId);
                    passwordPacket.output().writeUTF(oldPassword);
                    passwordPacket.output().writeUTF(newPassword);
                } catch (Exception e) {
                }
                GameProtocol.connection.send(passwordPacket);
                passwordPacket.release();
            }
            else
            {
                Dialog.showMessage(FarmSprite.getText(233));
            }
            return;

        case 32:
            new InfoScreen().show(true);
            return;

        case 26:
            try
            {
                ((Screen)BaseCanvas.getCurrent()).closeOverlay();
                // Uses the URL that startDownload stored on instance; any exception from closing
                // the overlay or from the platform request is ignored.
                BaseCanvas.instance.midlet.platformRequest(instance.downloadUrl);
            }
            catch (Exception ex)
            {
            }
            return;

        case 10:
            showGiftCodeInput();
            return;

        case 41:
            // soundOn is set locally and the same value is passed to GameProtocol.sendToggle; id
            // 42 does the reverse.
            soundOn = false;
            GameProtocol.sendToggle(false);
            return;

        case 42:
            soundOn = true;
            GameProtocol.sendToggle(true);
            return;

        case 8:
            GameProtocol.clearRecordStores();

            Dialog.showMessage(FarmSprite.getText(239));
            return;

        case 9:
            // Packet 108 carries a single byte, and a write error is ignored here as well.
            Packet farmTrainingPacket = new Packet(108);
            try
            {
                farmTrainingPacket.output().writeByte(2);
            } catch (Exception e) {
            }
            GameProtocol.connection.send(farmTrainingPacket);
            farmTrainingPacket.release();
            Dialog.dismiss();
            return;

        case 43:
            // Any exception is swallowed and nothing is sent, for example when the focused cell is
            // not a StatusPanel or there is no focus.
            if (Screen.currentOverlay instanceof GridDialog)
            {
                GridDialog gridDialog = (GridDialog)Screen.currentOverlay;
                try
                {
                    ListEntry selectedItem = (ListEntry)((StatusPanel)gridDialog.getFocused(true)).item;
                    if (gridDialog.kind == 3 && selectedItem.id == 0) // Khu vui chơi > Sự kiện: the screen asks 11/3 itself
                    {
                        Dialog.dismiss();
                        new EventScreen().switchTo(1, true);
                        return;
                    }
                    // Every other selection sends the dialog kind and the entry id.
                    GameProtocol.sendGridPick(gridDialog.kind, selectedItem.id);
                    Dialog.dismiss();
                }
                catch (Exception ex)
                {
                }
            }
            return;

        case 16:
            // Handles the friend form from case 15; an empty name leaves the form open and sends
            // nothing.
            if ((Screen.currentOverlay == null) || (!(Screen.currentOverlay instanceof InputScreen)))
                break;
            InputScreen friendInput = (InputScreen)Screen.currentOverlay;
            String friendName = friendInput.getValue(0);
            friendInput.getValue(1);
            if (friendName.length() <= 0)
                break;
            friendInput.close();
            Dialog.dismiss();
            FarmSprite.sendFriendRequest(friendName);
            return;

        case 19:
            // Flips the invite setting confirmed through case 7, then pops the confirm overlay.
            GameState.acceptInvites = !GameState.acceptInvites;
            ((Screen)BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
            return;

        case 24:
            Dialog.dismiss();
            BuddyScreen.showList();
            return;

        case 12:
            Dialog.dismiss();
            FarmSprite.requestFriendList(GameState.localPlayer.id, 0);
            // A ResultListener wrapping this handler is installed and tab 1 selected after the
            // friend-list request is sent.
            MessageScreen.instance = new ResultListener(this);
            BuddyScreen.tab = 1;
            return;

        case 23:
            GameProtocol.sendRequestGuide();
            Dialog.dismiss();
            return;

        case 4:
        {
            // Three fields of type 2; the submit command, id 18, reads them back by index 0, 1 and
            // 2.
            Command submitCmd = new Command(18, FarmSprite.getText(59), instance);
            String[] passwordFields = { FarmSprite.getText(234), FarmSprite.getText(235), FarmSprite.getText(18) };
            int[] fieldTypes = { 2, 2, 2 };
            Dialog.showInput(FarmSprite.getText(236), passwordFields, fieldTypes, submitCmd, Command.cancel);
            return;
        }

        case 37:
            ((Screen)BaseCanvas.currentScreen).closeOverlay();
            // The overlay is closed before the name is checked; when event.data holds no name, no
            // request is made.
            if (event.data == null)
                break;
            // event.data is the name set by confirmFriendRequest.
            eventData = (String)event.data;
            Dialog.dismiss();
            FarmSprite.sendFriendRequest((String)eventData);
            return;

        case 15:
            String[] friendFields = { FarmSprite.getText(266), FarmSprite.getText(166) };
            int[] friendFieldTypes = { 0, 0 };
            Command friendCmd = new Command(16, FarmSprite.getText(59), this);
            Dialog.showInput(FarmSprite.getText(54), friendFields, friendFieldTypes, friendCmd, Command.cancel);
            return;

        case 6:
            FarmSprite.requestBuddyList();
            Dialog.dismiss();
            return;

        case 7:
            Command toggleCmd = new Command(19, FarmSprite.getText(59), instance);
            // The prompt text depends on the current setting; either way, confirming runs id 19,
            // which flips it.
            if (GameState.acceptInvites)
                Dialog.showConfirm(FarmSprite.getText(237), toggleCmd, Command.cancel);
			else
                Dialog.showConfirm(FarmSprite.getText(238), toggleCmd, Command.cancel);
            return;

        case 22:
            // The cached buddy list is reused when it has entries; otherwise a fresh request is
            // sent instead of showing an empty list.
            if (BuddyScreen.buddyList.size() > 0)
            {
                showList(BuddyScreen.buddyList);
            }
            else
            {
                FarmSprite.requestBuddyList();
                Dialog.dismiss();
            }
            return;

        case 17:
            InputScreen codeInput = (InputScreen)Screen.currentOverlay;
            // Handles the form from showGiftCodeInput; a missing overlay or an empty code sends
            // nothing.
            if (codeInput == null)
                break;
            String giftCode = codeInput.getValue(0);
            if (giftCode.length() <= 0)
                break;
            // Packet 101 carries the code as one UTF string.
            Packet codePacket = new Packet(101);
            try
            {
                codePacket.output().writeUTF(giftCode);
            } catch (Exception e) {
            }
            GameProtocol.connection.send(codePacket);
            codePacket.release();
            Dialog.showMessage(FarmSprite.getText(499), true);
            return;

        case 3:
            if ((Screen.currentOverlay instanceof InputScreen))
            {
                inputScreen = (InputScreen)Screen.currentOverlay;
                ((Screen)BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);

                String petName = inputScreen.getValue(0);
                if (petName.length() != 0)
                {
                    // event.data must be an Integer pet id, or this cast fails.
                    int petId = ((Integer)event.data).intValue();
                    GameProtocol.sendRename(petId, petName);
                    Dialog.dismiss();
                }
            }
            return;
        } 
    }

    /**
     * Most commands built here name this shared handler as their listener; startDownload and case
     * 26 also keep the download URL on it.
     */
    public static CommandHandler instance = new CommandHandler();
    /**
     * When set, resetState calls it with a null payload.
     */
    public static CommandListener parentListener;
    public static Command pendingEvent;
	public CommandListener listener;
	private String downloadUrl;
    public static boolean largeScreen;
    /**
     * Set by ids 41 and 42.
     */
    public boolean soundOn;

    /**
     * Clears the local player, so code reading GameState.localPlayer.id throws until it is set
     * again, and then notifies parentListener.
     */
    public static void resetState()
    {
        GameState.localPlayer = null;
        if (parentListener != null)
            parentListener.onCommand(null);
    }

    /**
     * The join request is chosen by GameState.screenId; a null entry, or a screen id not listed,
     * does nothing.
     */
    public static void dispatchScreen(CacheEntry data)
    {
        if (data == null)
            return;
        switch (GameState.screenId)
        {
        case 30:
        case 31:
        case 33:
        {
            // When the player is on a map other than their own, a leave for that map is sent
            // before the join. Example: mapId 7 with ownMapId 3 sends leave 7, then join data.id;
            // mapId 3 sends only the join.
            if (GameState.mapId != GameState.ownMapId)
                GameProtocol.sendLeave(GameState.mapId, GameState.localPlayer.id);
            // Only screens 30, 31 and 33 switch the profile into guest mode before joining.
            ProfileScreen.guestMode = true;
            GameProtocol.sendJoinMap(data.id);
            Dialog.dismiss();
            break;
        }
        case 28:
        case 29:
            if (GameState.mapId != GameState.ownMapId)
                GameProtocol.sendLeave(GameState.mapId, GameState.localPlayer.id);

            GameProtocol.sendJoinMap(data.id);
            Dialog.dismiss();
            break;

        case 27:
            // Screen 27 enters a farm instead of a map and turns the tutorial flag off first.
            FarmScreen.showTutorial = false;
            GameProtocol.sendEnterFarm(data.id);
            Dialog.dismiss();
            break;

        case 0:
            GameProtocol.sendJoinMap(data.id);
            Dialog.dismiss();
            break;
        }
    }

    public static void showGiftCodeInput()
    {
        Command sendCmd = new Command(17, FarmSprite.getText(59), instance);
        Dialog.showInput(FarmSprite.getText(229), sendCmd, Command.cancel, 0);
    }

    /**
     * Records a name by player id, skipping ids of zero or below and the local player's own id;
     * GameState.localPlayer must be set. An id already present keeps its first name.
     */
    public static void cachePut(Hashtable cache, int playerId, String name)
    {
        if ((playerId > 0) && (playerId != GameState.localPlayer.id))
        {
            // Drop an arbitrary entry once the cache holds 500 names
            if (cache == null)
                cache = new Hashtable();
			else if (cache.size() >= 500)
                cache.remove(cache.keys().nextElement());

            Integer key = playerId;

            if (cache.get(key) == null)
                cache.put(key, name);
        }
    }

    /**
     * The name travels in the command's data and is read back by case 37.
     */
    public static void confirmFriendRequest(String name)
    {
        Command okCommand = new Command(37, FarmSprite.getText(59), instance);
        okCommand.data = name;
        Dialog.showConfirm(FarmSprite.getText(58) + " " + name, okCommand, Command.cancel);
    }

    public static void showList(Vector items)
    {
        ((Screen)BaseCanvas.currentScreen).clearOverlays();
        CacheListScreen cacheList = new CacheListScreen((byte)0);
        cacheList.setItems(items);
        cacheList.show(true);
    }

    public static void showListWithTitle(String title, Vector items)
    {
        ShopScreen shop = new ShopScreen((byte)-1, (byte)2, (byte)-1);
        shop.title = title;
        shop.showItems(items);
        shop.switchTo(1, true);
    }

    /**
     * The current screen is reused, title included, when its screenId is SHOP_SCREEN; otherwise a
     * new shop gets its own title.
     */
    public static void showRoomList(Vector items)
    {
        ShopScreen shop;
        if (((Screen)BaseCanvas.currentScreen).screenId.equals("SHOP_SCREEN"))
        {
            shop = (ShopScreen)BaseCanvas.currentScreen;
        }
        else
        {
            shop = new ShopScreen((byte)-1, (byte)5, (byte)-1);
            shop.title = "L\u00f4i \u0111\u00e0i";
        }
        shop.showItemList(items);
        shop.switchTo(1, false);
    }

    /**
     * Of the five dialog helpers here, this one never keeps its dialog open, showDialogWithId
     * always does, and the three after them take the flag from the caller.
     */
    public final void showDialog(Vector items, byte gender, String title, String[] lines, Command left, Command center, Command right)
    {
        ChoiceDialog dlg = new ChoiceDialog(this, items, gender, title, lines, left, center, right);
        dlg.keepOpen = false;
        dlg.persistent = false;
        dlg.show(true);
    }

    public final void showDialogWithId(int id, byte type, String title, String[] lines, Command left, Command center, Command right)
    {
        ChoiceDialog dlg = new ChoiceDialog(this, id, type, title, lines, left, center, right);
        dlg.keepOpen = true;
        dlg.persistent = true;
        dlg.show(true);
    }

    public final void showImageDialog(IImage image, String title, String[] lines, Command left, Command center, Command right, boolean persistent)
    {
        ChoiceDialog dlg = new ChoiceDialog(this, image, title, lines, left, center, right);
        dlg.keepOpen = persistent;
        dlg.persistent = persistent;
        dlg.show(true);
    }

    public final void showTextDialog(String header, String title, String[] lines, Command left, Command center, Command right, boolean persistent)
    {
        ChoiceDialog dlg = new ChoiceDialog(this, header, title, lines, left, center, right);
        dlg.keepOpen = persistent;
        dlg.persistent = persistent;
        dlg.show(true);
    }

    public final void showDataDialog(int id, String title, String[] labels, byte[] fieldTypes, boolean persistent, Command left, Command center, Command right)
    {
        DataDialog dlg = new DataDialog(this, id, title, labels, fieldTypes, left, center, right);
        dlg.keepOpen = persistent;
        dlg.persistent = persistent;
        dlg.show(true);
    }

    /**
     * The URL is stored on instance for case 26; the flags go to whatever Screen.currentOverlay is
     * after showChoice returns, so that must be the new choice dialog.
     */
    public final void startDownload(String text, String url, boolean persistent)
    {
        instance.downloadUrl = url;
        Dialog.showChoice(text, new Command(26, "T\u1ea3i", this), null, Command.cancel, false);
        Dialog current = Screen.currentOverlay;
        current.keepOpen = persistent;
        current.persistent = persistent;
    }

    public final void showGridDialog(byte kind, int slotIndex, String title, Vector items, boolean persistent, boolean flag, Command left, Command center, Command right)
    {
        // An empty list opens no dialog, and a null list throws here.
        if (!items.isEmpty())
        {
            byte closeFlag = 0;
            GridDialog dlg = new GridDialog(this, kind, slotIndex, title, items, flag, left, center, right, closeFlag);
            dlg.keepOpen = persistent;
            dlg.persistent = persistent;
            dlg.show(true);
        }
    }
}
