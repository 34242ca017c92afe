/*
 * Runs the farm view as a single shared screen: it draws a four-column grid of plots from Farmland
 * and moves an animated cursor over it by keys or taps. The active tool, held in mode, decides
 * what activating a plot does. enterState builds the tool menu and refreshMenus shows it, with
 * mode 101. Picking a tool (command 5) maps the menu index to a mode. Activating a plot (command
 * 7, or tapping the selected slot) dispatches on that mode and queues FarmActions. update runs
 * every frame: it flushes queued actions in batches through GameProtocol, asks for the farm again
 * every two minutes, ticks crop timers and expires busy flags. Per-slot text bubbles live in
 * static arrays, so showSlotMessage works from any class.
 */
package app.errors;

import game.platform.IGraphics;
import game.platform.IImage;

import java.util.Vector;

import app.command.CommandHandler;
import app.command.GameState;
import app.event.Fonts;
import app.event.NumberFormat;
import app.event.SceneManager;
import app.farm.hud.CacheUtil;
import app.farm.ui.FarmSprite;
import app.hatchery.HatcheryScreen;
import app.cache.model.ShopItem;
import app.cache.loading.Loading;
import app.cache.ui.AreaSelectScreen;
import app.cache.ui.ShopScreen;
import app.ui.Draw;
import app.ui.Menu;
import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.Screen;
import vn.me.screen.Component;
import vn.me.screen.Font;
import vn.me.screen.command.Command;
import vn.me.screen.common.Assets;
import vn.me.screen.common.ImageLoader;
import vn.me.screen.common.Layout;
import vn.me.core.BaseCanvas;

public final class FarmScreen extends Screen {

	public static boolean showTutorial;
	// tool menu index -> farm mode, on the own farm and on a visited farm
	private static int[] ownFarmModes = {1, 0, 2, 4, 5, 3};
	/**
	 * Values 0 and 3 are never stored in mode: onCommand case 5 sends a packet for 0 and opens the
	 * buddy list for 3. For example, own-farm index 1 gives 0 and index 5 gives 3.
	 */
	private static int[] visitFarmModes = {6, 7, 2, 4, 8, 3};
	public IImage cropImage;
	/**
	 * paintBackground compares this by identity: a special crop (type 56 or 57) whose image is
	 * this one is not drawn over its plot.
	 */
	public IImage altCropImage;
	private IImage goldIcon;
	private IImage xpIcon;
	private IImage plotImage;
	private IImage readyPlotImage;
	private IImage lockedPlotImage;
	/**
	 * Ten images from pack indexes 32 to 41, picked by Ui.slotLevels[row][column] minus one for
	 * special crops that are still growing.
	 */
	private IImage[] specialPlotImages;
	private IImage pestImage;
	private IImage menuIconA;
	private IImage digIcon;
	private IImage seedsIcon;
	private IImage menuIconD;
	private IImage collectIcon;
	private IImage cropHarvestIcon;
	private IImage friendsIcon;
	/**
	 * Built once in enterState and reused by later entries; it is also the icon list for the
	 * own-farm tool menu.
	 */
	private IImage[] ownFarmIcons;
	private IImage helpGoldIcon;
	private IImage helpExpIcon;
	private IImage takeCropIcon;
	private IImage[] visitFarmIcons;
	private IImage expandImage;
	/**
	 * Indexed by mode. Entries 0 and 3 are null, so no cursor is drawn for them, and entry 9 is
	 * set from the held item in holdSelectedItem.
	 */
	private IImage[] cursorImages;
	private IImage[] pressedCursorImages;
	private IImage[] menuIcons;
	/**
	 * Both are set to 320 in loadImages, before the constructor compares contentHeight with the
	 * screen height.
	 */
	private int contentWidth;
	private int contentHeight;
	/**
	 * Top-left corner of the 320 by 320 scene in screen pixels; the plot grid starts at (79, 109)
	 * from it.
	 */
	private int originX = BaseCanvas.centerX - 160;
	private int originY = BaseCanvas.centerY - 160;
	/**
	 * Tool modes 1 to 9 act on plots. 100 and 101 are menu states in which the cursor is hidden,
	 * and refreshMenus and advanceFarmMenu set 101.
	 */
	public int mode;
	/**
	 * Position of the chosen tool in toolMenu; it indexes ownFarmModes or visitFarmModes and
	 * decides in toolShowsPlotInfo whether the info panel shows.
	 */
	private int menuIndex;
	/**
	 * Plot index with column slot % 4 and row slot / 4. Key moves keep it within 0 to 15, while
	 * taps can also pick index plotCount.
	 */
	private int selectedSlot;
	/**
	 * Set to 3 on each activation and counted down once per update; while it is above zero the
	 * pressed cursor image is drawn.
	 */
	private int pressTicks;
	private Command menuCommand;
	private Command visitMenuCommand;
	private Command exitCommand;
	private Command backCommand;
	private Command selectCommand;
	private Command homeCommand;
	public ShopItem selectedItem;
	private int labelWidth;
	private int menuTop;
	/**
	 * FarmActions that all share one type and have not been sent yet. batchStartTime records when
	 * the first was added, so update can flush them 1.5 s later.
	 */
	private Vector pendingActions = new Vector();
	private long batchStartTime;
	/**
	 * A slot is busy from queueAction until update clears it after 5 s or clearBusySlots runs.
	 * While busy it shows the animated badge and ignores activation.
	 */
	private boolean[] busySlots = new boolean[64];
	private long[] busySince = new long[64];
	private long lastAnimTime;
	/**
	 * Cycles 0 to 5, one step per 100 ms, and picks the busy badge frame.
	 */
	private int animFrame = 0;
	private CacheEntry farmOwner;
	private static FarmScreen instance;
	/**
	 * Moving sprites spread over the 320 by 320 scene, updated and drawn every frame.
	 */
	private Plot[] butterflies;
	private Cursor cursorX;
	private Cursor cursorY;
	/**
	 * Both are chosen in enterState from the screen width, and both stay false on a visited farm.
	 */
	private boolean showAvatar;
	private boolean compactHud;
	public Menu menu;
	private Menu toolMenu;
	/**
	 * True when toolMenu has been taken off the screen and must be added again, sliding in from
	 * below, by the next refreshMenus.
	 */
	private boolean menuDirty;
	private int previousSlot = -1;
	/**
	 * Start time of each slot's bubble, or -1 when the slot shows none; slotMessages holds the
	 * wrapped lines for the same index.
	 */
	private static long[] messageTimes = new long[16];
	private static String[][] slotMessages = new String[16][];
	/**
	 * Time of the last periodic farm request; update repeats the request 120 s after it.
	 */
	private static long lastRefreshTime;

	static {
		// -1 means no bubble, so no slot shows a message at start.
		for (int i = 0; i < messageTimes.length; ++i) {
			messageTimes[i] = -1L;
		}
	}

	/**
	 * Lazy singleton. onCommand case 9 sets instance to null, so the next call builds a new screen
	 * and loads the images again.
	 */
	public static FarmScreen getInstance() {
		if (instance == null) {
			instance = new FarmScreen();
		}
		return instance;
	}

	private FarmScreen() {
		super(true);
		screenId = "FARM_SCREEN";
		SceneManager.applyViewSettings(this);
		this.loadImages();
		this.createCommands();
		this.labelWidth = Fonts.font.stringWidth(FarmSprite.getText(57) + ": ");
		Farmland.getInstance().ownFarm = true;
		this.menuIndex = 0;
		this.selectedSlot = 0;
		this.cursorX = new Cursor();
		this.cursorY = new Cursor();
		// Butterflies start at rest, with the target equal to the start point, inside a 320 by 320
		// area.
		int count = NumberFormat.randomInt(2) + 2;
		this.butterflies = new Plot[count];

		for (int i = 0; i < count; ++i) {
			this.butterflies[i] = new Plot();
			this.butterflies[i].posX = NumberFormat.randomInt(320);
			this.butterflies[i].posY = NumberFormat.randomInt(320);
			this.butterflies[i].targetX = this.butterflies[i].posX;
			this.butterflies[i].targetY = this.butterflies[i].posY;
			this.butterflies[i].width = 320;
			this.butterflies[i].height = 320;
		}

		// menuTop is the top edge of the soft-key bar and is also where the cursor starts when a
		// tool is picked.
		this.menuTop = BaseCanvas.height - Layout.softKeyHeight;
		// When the 320-pixel scene is taller than the screen, the four plot rows are centred
		// between y = 37 and menuTop. The 109 is taken off because the grid is drawn 109 below
		// originY. Example: menuTop 220 and plot height 30 give originY = 37 + (183 - 120) / 2 -
		// 109 = -41, so the grid spans y 68 to 188.
		if (this.contentHeight > BaseCanvas.height) {
			this.originY = 37 + (this.menuTop - 37 - 4 * this.plotImage.getHeight()) / 2 - 109;
		} else {
			this.originY = 0;
		}

		for (int i = 0; i < this.busySlots.length; ++i) {
			this.busySlots[i] = false;
		}

	}

	/**
	 * Opens the farm image pack and takes images by index. It must run before any layout or
	 * drawing that reads plotImage, which is why the constructor calls it before working out
	 * originY.
	 */
	private synchronized void loadImages() {
		Fonts.load();
		ImageLoader.openPack("/farm.dat");
		this.expandImage = ImageLoader.getImage(0);
		this.cropImage = ImageLoader.getImage(17);
		this.altCropImage = ImageLoader.getImage(18);
		this.goldIcon = ImageLoader.getImage(43);
		this.xpIcon = ImageLoader.getImage(42);
		this.plotImage = ImageLoader.getImage(2);
		this.readyPlotImage = ImageLoader.getImage(4);
		this.lockedPlotImage = ImageLoader.getImage(3);
		this.specialPlotImages = new IImage[10];

		for (int i = 32; i <= 41; ++i) {
			this.specialPlotImages[i - 32] = ImageLoader.getImage(i);
		}

		this.pestImage = ImageLoader.getImage(1);
		// These icons come from the shared Fonts.assets, not from the pack, so case 9 only drops
		// this screen's references to them.
		this.menuIconA = Fonts.assets.menuIconA;
		this.digIcon = Fonts.assets.digIcon;
		this.seedsIcon = Fonts.assets.seedsIcon;
		this.menuIconD = Fonts.assets.menuIconD;
		this.collectIcon = Fonts.assets.collectIcon;
		this.friendsIcon = Fonts.assets.friendsIcon;
		this.cropHarvestIcon = Fonts.assets.cropHarvestIcon;
		this.helpGoldIcon = Fonts.assets.helpGoldIcon;
		this.helpExpIcon = Fonts.assets.helpExpIcon;
		this.takeCropIcon = Fonts.assets.takeCropIcon;
		this.cursorImages = new IImage[10];
		this.cursorImages[0] = null;
		this.cursorImages[1] = ImageLoader.getImage(13);
		this.cursorImages[2] = ImageLoader.getImage(11);
		this.cursorImages[3] = null;
		this.cursorImages[4] = ImageLoader.getImage(15);
		this.cursorImages[5] = ImageLoader.getImage(9);
		this.cursorImages[6] = ImageLoader.getImage(7);
		this.cursorImages[7] = ImageLoader.getImage(5);
		this.cursorImages[8] = ImageLoader.getImage(9);
		this.pressedCursorImages = new IImage[10];
		this.pressedCursorImages[0] = null;
		this.pressedCursorImages[1] = ImageLoader.getImage(14);
		this.pressedCursorImages[2] = ImageLoader.getImage(12);
		this.pressedCursorImages[3] = null;
		this.pressedCursorImages[4] = ImageLoader.getImage(16);
		this.pressedCursorImages[5] = ImageLoader.getImage(10);
		this.pressedCursorImages[6] = ImageLoader.getImage(8);
		this.pressedCursorImages[7] = ImageLoader.getImage(6);
		this.pressedCursorImages[8] = ImageLoader.getImage(10);
		this.contentWidth = 320;
		this.contentHeight = 320;
	}

	/**
	 * args is an Object[] whose first element is the Command that fired; its id picks the branch.
	 * Ids 1 to 4, 6 and 7 come from createCommands, and the others are created in this method,
	 * showPlotRequirements and enterState.
	 */
	public final void onCommand(Object args) {
		switch (((Command) ((Object[]) args)[0]).id) {
		// Main menu on the farm: the item with id 12 is added only when viewing one's own farm,
		// and the other ids go to CommandHandler.
		case 1: {
			Vector items = new Vector();
			items.addElement(new Command(11, FarmSprite.getText(21), this));
			if (Farmland.getInstance().ownFarm) {
				items.addElement(new Command(12, FarmSprite.getText(22), this));
			}

			items.addElement(new Command(24, FarmSprite.getText(25), CommandHandler.instance));
			items.addElement(new Command(31, FarmSprite.getText(23), CommandHandler.instance));
			items.addElement(new Command(0, FarmSprite.getText(277), CommandHandler.instance));
			items.addElement(new Command(38, FarmSprite.getText(310), CommandHandler.instance));
			this.showMenu(items, 0);
			return;
		}
		// Menu while visiting, shown on whatever screen is current; it starts with
		// CommandHandler.pendingEvent and ends with the exit command.
		case 2: {
			Vector items = new Vector();
			items.addElement(CommandHandler.pendingEvent);
			items.addElement(new Command(38, FarmSprite.getText(310), CommandHandler.instance));
			items.addElement(this.exitCommand);
			((Screen) BaseCanvas.currentScreen).showMenu(items, 0);
			return;
		}
		// Asks for confirmation before going home; Yes fires command 8. Case 4 does the same for
		// leaving the farm with command 9.
		case 3: {
			Dialog.showConfirm(FarmSprite.getText(105), new Command(8, FarmSprite.getText(59), this), Command.cancel);
			return;
		}
		case 4: {
			Dialog.showConfirm(FarmSprite.getText(86), new Command(9, FarmSprite.getText(59), this), Command.cancel);
			return;
		}
		// A tool was chosen in toolMenu. A negative selection means nothing was chosen, and the
		// method returns before mode or the cursor change.
		case 5: {
			this.menuIndex = this.toolMenu.getSelected();
			if (this.menuIndex < 0) {
				return;
			}

			int newMode;
			if (Farmland.getInstance().ownFarm) {
				newMode = ownFarmModes[this.menuIndex];
			} else {
				newMode = visitFarmModes[this.menuIndex];
			}

			// Mode 0 keeps the previous mode and only sends packet 108 with its fixed bytes.
			// Errors while writing the packet are ignored.
			if (newMode == 0) {
				Dialog.dismiss();
				Packet packet = new Packet(108);

				try {
					packet.output().writeByte(15);
					packet.output().writeByte(120);
					packet.output().writeByte(0);
					packet.output().writeByte(100);
				} catch (Exception e) {
				}

				GameProtocol.connection.send(packet);
				packet.release();
			} else if (newMode == 3) {
				Dialog.dismiss();
				FarmSprite.showBuddyList();
			} else {
				this.mode = newMode;
				leftCommand = this.selectCommand;
				rightCommand = this.backCommand;
				this.markMenuDirty();
			}

			// The cursor jumps to the chosen icon in the bar, 36 pixels per icon in bars 216 or
			// 180 wide, then updateCursorPosition makes it glide to the selected plot. Example:
			// width 240, own farm, index 2 gives x = 12 + 72 = 84.
			this.cursorY.position = this.menuTop;
			if (Farmland.getInstance().ownFarm) {
				this.menuIcons = this.ownFarmIcons;
				this.cursorX.position = (BaseCanvas.width - 216 >> 1) + this.menuIndex * 36;
			} else {
				this.menuIcons = this.visitFarmIcons;
				this.cursorX.position = (BaseCanvas.width - 180 >> 1) + this.menuIndex * 36;
			}

			this.updateCursorPosition();
			return;
		}
		case 6:
			this.refreshMenus();
			return;
		case 7:
			this.activateSelectedPlot();
			return;
		// Goes home by sending packet 108 with the local player's id, then empties Farmland.
		case 8: {
			Dialog.dismiss();
			int playerId = GameState.localPlayer.id;
			Packet packet = new Packet(108);

			try {
				packet.output().writeByte(1);
				packet.output().writeByte(96);
				packet.output().writeInt(playerId);
			} catch (Exception e) {
			}

			GameProtocol.connection.send(packet);
			packet.release();
			Farmland.getInstance().clear();
			return;
		}
		// Leaves the farm: drops image references, the singleton and cached menus and fonts,
		// starts the loading animation and switches to AreaSelectScreen.
		case 9: {
			Dialog.closeAll();
			Farmland.getInstance().clear();
			ShopScreen.clearCache();
			this.expandImage = null;
			this.cropImage = null;
			this.altCropImage = null;
			this.goldIcon = null;
			this.xpIcon = null;
			this.plotImage = null;
			this.readyPlotImage = null;
			this.lockedPlotImage = null;
			this.specialPlotImages = null;
			this.pestImage = null;
			this.menuIconA = null;
			this.digIcon = null;
			this.seedsIcon = null;
			this.menuIconD = null;
			this.collectIcon = null;
			this.friendsIcon = null;
			this.cropHarvestIcon = null;
			this.helpGoldIcon = null;
			this.helpExpIcon = null;
			this.takeCropIcon = null;
			this.ownFarmIcons = null;
			this.visitFarmIcons = null;

			// Clears cursor slots 0 to 7 of both arrays.
			for (int i = 0; i < 8; ++i) {
				this.cursorImages[i] = null;
				this.pressedCursorImages[i] = null;
			}

			this.menuIcons = null;
			instance = null;
			Fonts.unload();
			Fonts.load();
			Fonts.clear();
			ShopScreen.clearCache();
			Menu.reset();
			System.gc();
			Loading loading = new Loading();
			loading.start();
			Screen.animations.addElement(loading);
			SceneManager.resetAll();
			(new AreaSelectScreen()).changeScreen(0);
			return;
		}
		// Confirmed in the plot-requirements dialog: closes the overlay and dialog, then asks to
		// buy the next plot.
		case 10:
			popOverlay(Screen.currentOverlay);
			Dialog.dismiss();
			GameProtocol.sendBuyPlot();
			return;
		// Opens the shop screen after restoring the tool menu.
		case 11:
			this.hideMenu();
			this.refreshMenus();
			ShopScreen.clearCache();
			(new ShopScreen((byte) 27, (byte) 0, (byte) 0)).changeScreen(1);
			return;
		case 12:
			Dialog.dismiss();
			FarmSprite.requestItems();
			break;
		default:
			break;
		}

	}

	/**
	 * Each command routes back to onCommand with the id shown; labels are text keys read through
	 * FarmSprite.getText.
	 */
	public final void createCommands() {
		this.menuCommand = new Command(1, FarmSprite.getText(37), this);
		this.visitMenuCommand = new Command(2, FarmSprite.getText(37), this);
		this.homeCommand = new Command(3, FarmSprite.getText(60), this);
		this.exitCommand = new Command(4, FarmSprite.getText(15), this);
		this.backCommand = new Command(6, FarmSprite.getText(46), this);
		this.selectCommand = new Command(7, FarmSprite.getText(26), this);
	}

	/**
	 * Enters item mode 9, using the held item's icon for both cursor states. selectedItem must be
	 * set before this call, because its icon is read at once.
	 */
	public final void holdSelectedItem() {
		this.mode = 9;
		leftCommand = this.selectCommand;
		rightCommand = this.backCommand;
		this.cursorImages[this.mode] = this.selectedItem.icon;
		this.pressedCursorImages[this.mode] = this.selectedItem.icon;
	}

	/**
	 * Reuses one Menu placed just above the soft keys. When both vectors are null the existing
	 * items stay, which is how advanceFarmMenu reopens it.
	 */
	public final void openFarmMenu(Vector items, Vector quantities) {
		Dialog.closeAll();
		if (this.menu == null) {
			this.menu = new Menu(null, null, null);
		}

		this.menu.setBounds(Layout.padding, BaseCanvas.height - Layout.softKeyHeight - 40 - Layout.padding, BaseCanvas.width - (Layout.padding << 1), 40);
		if (items != null && quantities != null) {
			this.menu.setItems((byte) 0, items, quantities, null, new Command(1, FarmSprite.getText(10), this.menu), null);
		}

		this.markMenuDirty();
		addWidget(this.menu);
		this.menu.requestFocus();
	}

	/**
	 * Taking toolMenu off the screen here, together with the flag, makes the next refreshMenus add
	 * it again and slide it in.
	 */
	public final void markMenuDirty() {
		this.menuDirty = true;
		if (this.toolMenu != null) {
			this.toolMenu.removeFrom(this);
		}

	}

	/**
	 * When the menu's getSelectedCount is 1, the menu is closed and reopened and mode becomes 101.
	 * Otherwise useSelected is called on it. It runs after each item use in useItemOnPlot.
	 */
	private void advanceFarmMenu() {
		if (this.menu.getSelectedCount() == 1) {
			this.menu.close();
			this.openFarmMenu(null, null);
			this.mode = 101;
			return;
		}
		this.menu.useSelected();
	}

	/**
	 * Both branches add the same two lines. affordable turns false when money is below price or
	 * level is below the required level. Only when both checks pass does the dialog get a Yes
	 * button, which fires command 10. Example: price 5000 with 4000 money shows only Cancel.
	 */
	public final void showPlotRequirements(int price, int level) {
		Vector lines = new Vector();
		boolean affordable = true;
		if (GameState.localPlayer.money < price) {
			lines.addElement(FarmSprite.getText(107) + NumberFormat.format(price) + " " + FarmSprite.getText(84));
			affordable = false;
		} else {
			lines.addElement(FarmSprite.getText(107) + NumberFormat.format(price) + " " + FarmSprite.getText(84));
		}

		if (GameState.localPlayer.level < level) {
			lines.addElement(FarmSprite.getText(108) + level);
			affordable = false;
		} else {
			lines.addElement(FarmSprite.getText(108) + level);
		}

		Command confirm = null;
		if (affordable) {
			confirm = new Command(10, FarmSprite.getText(59), this);
		}

		String[] texts = new String[lines.size()];

		for (int i = 0; i < texts.length; ++i) {
			texts[i] = (String) lines.elementAt(i);
		}

		CommandHandler.instance.showTextDialog("", FarmSprite.getText(106), texts, null, confirm, Command.cancel, false);
	}

	/**
	 * Restarts the 120-second countdown to the next periodic farm request in update.
	 */
	public static void resetRefreshTime() {
		lastRefreshTime = System.currentTimeMillis();
	}

	public final void update() {
		super.update();
		long now;
		// Every two minutes the farm being viewed (own or visited) is requested again.
		if ((now = System.currentTimeMillis()) - lastRefreshTime > 120000L) {
			if (Farmland.getInstance().ownFarm) {
				GameProtocol.sendEnterFarm(GameState.localPlayer.id);
			} else {
				GameProtocol.sendEnterFarm(GameState.visitedPlayer.id);
			}

			lastRefreshTime = now;
		}

		// A busy flag expires 5000 ms after its action was queued, so the slot can be used again
		// even if clearBusySlots is never called.
		for (int i = this.busySlots.length; --i >= 0; ) {
			if (this.busySlots[i] && now - this.busySince[i] > 5000L) {
				this.busySlots[i] = false;
			}
		}

		if (now - this.lastAnimTime > 100L) {
			this.animFrame = (this.animFrame + 1) % 6;
			this.lastAnimTime = now;
		}

		// A batch is sent 1500 ms after its first action was queued; queueAction may send it
		// earlier when the action type changes.
		if (now - this.batchStartTime >= 1500L && !this.pendingActions.isEmpty()) {
			GameProtocol.sendBatchActions(this.pendingActions);
			this.pendingActions.removeAllElements();
		}

		if (this.pressTicks > 0) {
			--this.pressTicks;
		}

		if (Farmland.getInstance() != null) {
			for (int i = 0; i < Farmland.getInstance().plotCount; ++i) {
				Crop crop;
				// Only filled slots with a non-zero duration tick; a crop at stage 0, sub-stage 1
				// is held still.
				if (Farmland.getInstance().slotFilled[i] && (crop = Farmland.getInstance().getPlot(i)).duration != 0) {
					boolean paused = crop.stage == 0 && crop.subStage == 1;
					if (!paused) {
						crop.tick();
						crop.invalidate();
					}
				}
			}
		}

		for (int i = this.butterflies.length; --i >= 0; ) {
			this.butterflies[i].update(now);
		}

		this.cursorX.animate();
		this.cursorY.animate();
		this.cursorX.animate();
		this.cursorY.animate();
		if (this.showAvatar) {
			CacheUtil.ownAvatar.update();
		}

		Fonts.update();
	}

	/**
	 * Widgets are painted only once the scene background is ready.
	 */
	public final void paintWidgets() {
		if (SceneManager.bgReady) {
			super.paintWidgets();
		}

	}

	public final void onResize() {
		super.onResize();
		SceneManager.updateViewOffset();
	}

	/**
	 * Paints in layers, each over the one before: scene, plots and their overlays, locked and
	 * expansion slots, sprites, avatar, HUD, plot info panel, bubbles, cursor, butterflies,
	 * hatchery.
	 */
	public final void paintBackground() {
		SceneManager.drawLetterbox();
		SceneManager.setCameraPosition(this.originX, this.originY);
		SceneManager.drawStaticBackground();
		// Slot i sits at column i % 4 and row i / 4 of the grid. Example: slot 6 is drawn at
		// startX + 2 * plotWidth, startY + plotHeight.
		int startX = 79 + this.originX;
		int startY = 109 + this.originY;
		int plotWidth = this.plotImage.getWidth();
		int plotHeight = this.plotImage.getHeight();
		byte plotCount = Farmland.getInstance().plotCount;

		Ui.prepare();

		for (int i = 0; i < plotCount; i++) {
			int px = startX + (i % 4) * plotWidth;
			int py = startY + (i / 4) * plotHeight;
			if (!Farmland.getInstance().slotFilled[i]) {
				BaseCanvas.graphics.drawImage(this.lockedPlotImage, px, py, 0);
				continue;
			}

			Crop crop = Farmland.getInstance().getPlot(i);
			boolean special = crop.typeId == 56 || crop.typeId == 57;
			// Growing special crops use their level image, other growing plots use the plain
			// image, and plots whose timer has run out use readyPlotImage.
			if (!isAvailable(crop)) {
				if (special && this.specialPlotImages != null) {
					BaseCanvas.graphics.drawImage(this.specialPlotImages[Ui.slotLevels[i >> 2][i % 4] - 1], px, py, 0);
				} else {
					BaseCanvas.graphics.drawImage(this.plotImage, px, py, 0);
				}
			} else {
				BaseCanvas.graphics.drawImage(this.readyPlotImage, px, py, 0);
			}

			if (crop.pestCount != 0) {
				BaseCanvas.graphics.drawImage(this.pestImage, px, py, 0);
			}

			if (crop.typeId != 0) {
				IImage image;
				if ((image = crop.image) != null) {
					if (!special || image != FarmScreen.getInstance().altCropImage) {
						BaseCanvas.graphics.drawImage(image, px + (plotWidth >> 1), py + plotHeight - 3, 33);
					}

					Font font = Fonts.infoFont;
					if (crop.goldCount > 0) {
						BaseCanvas.graphics.drawImage(this.goldIcon, px, py + plotHeight, 36);
						font.drawString(BaseCanvas.graphics, Integer.toString(crop.goldCount), px + this.goldIcon.getWidth(), py + plotHeight - font.getHeight(), 20);
					}

					if (crop.xpCount > 0) {
						BaseCanvas.graphics.drawImage(this.xpIcon, px + plotWidth - 6 - this.xpIcon.getWidth(), py + plotHeight, 36);
						font.drawString(BaseCanvas.graphics, Integer.toString(crop.xpCount), px + plotWidth - 6, py + plotHeight - font.getHeight(), 20);
					}
				} else {
					BaseCanvas.graphics.setColor(128, 128, 128);
					BaseCanvas.graphics.fillRect(px, py, 10, 10);
					crop.invalidate();
				}
			}

			if (this.busySlots[i]) {
				Assets.badge.drawFrame(BaseCanvas.graphics, this.animFrame, px + (plotWidth >> 1), py - (Assets.badge.frameHeight >> 1), 17);
			}
		}

		// Slots from plotCount up to slotCount are locked. On one's own farm, the first of them
		// gets the expand image; it is the slot for which activateSelectedPlot requests the
		// purchase terms.
		for (int i = plotCount; i < Farmland.getInstance().slotCount; i++) {
			int px = startX + (i % 4) * plotWidth;
			int py = startY + (i / 4) * plotHeight;
			BaseCanvas.graphics.drawImage(this.lockedPlotImage, px, py, 0);
			if (i == Farmland.getInstance().plotCount && Farmland.getInstance().ownFarm) {
				BaseCanvas.graphics.drawImage(this.expandImage, px, py, 0);
			}
		}

		SceneManager.drawSprites();
		if (this.showAvatar) {
			BaseCanvas.graphics.translate(SceneManager.cameraX, SceneManager.cameraY);
			Draw.drawBar(3398399, CacheUtil.ownAvatar.x - 15, CacheUtil.ownAvatar.y - 91 + 10, 30, 4, GameState.localPlayer.mode, GameState.localPlayer.modeMax);
			CacheUtil.ownAvatar.paint();
			BaseCanvas.graphics.translate(-SceneManager.cameraX, -SceneManager.cameraY);
		}

		this.farmOwner = Farmland.getInstance().ownFarm ? GameState.localPlayer : GameState.visitedPlayer;
		if (this.farmOwner != null) {
			Draw.drawHud(this.farmOwner, this.compactHud);
		}

		// The info panel shows only in plot tool modes other than 3, for the selected slot, when
		// it has a crop and no bubble.
		if (this.mode > 0 && this.mode <= 9 && this.mode != 3) {
			byte count = Farmland.getInstance().plotCount;
			IGraphics graphics = BaseCanvas.graphics;
			for (int j = 0; j < count; ++j) {
				if (messageTimes[j] == -1L) {
					int px = startX + (j % 4) * plotWidth;
					int py = startY + (j / 4) * plotHeight;
					Crop plot = Farmland.getInstance().getPlot(j);
					if (this.selectedSlot == j && plot.typeId > 0) {
						if (plot.level == 5) {
							if (this.toolShowsPlotInfo()) {
								// info panel for a fully grown plot
								Font font = Fonts.font;
								int lineHeight = font.getHeight();
								// The width fits text 118 plus 6 pixels and a 32-pixel icon
								// column. The height is two lines plus 9, plus a line and 3 for
								// each non-zero reward. Example: line height 12 with both rewards
								// gives 24 + 9 + 15 + 15 = 63.
								int panelWidth = font.stringWidth(FarmSprite.getText(118)) + 6 + 32;
								int panelHeight = (lineHeight << 1) + 9;
								Crop crop;
								if ((crop = Farmland.getInstance().getPlot(j)).goldReward > 0) {
									panelHeight += lineHeight + 3;
								}

								if (crop.xpReward > 0) {
									panelHeight += lineHeight + 3;
								}

								// The panel is centred over the plot, 10 pixels above it, then
								// pushed back inside the screen on each edge.
								int panelX = px + (this.readyPlotImage.getWidth() - panelWidth >> 1);
								int panelY = py - panelHeight - 10;
								if (panelX < 0) {
									panelX = 0;
								}

								if (panelX + panelWidth > BaseCanvas.width) {
									panelX = BaseCanvas.width - panelWidth;
								}

								if (panelY < 0) {
									panelY = 0;
								}

								if (panelY + panelHeight > BaseCanvas.height) {
									panelY = BaseCanvas.height - panelHeight;
								}

								graphics.setColor(16777215);
								Draw.fillBox(panelX, panelY, panelWidth, panelHeight, graphics);
								IImage icon = Fonts.getIcon(crop.typeId);
								int iconY = panelY + (panelHeight - 30 >> 1);
								if (icon != null) {
									graphics.setColor(16777215);
									Draw.strokeBox(panelX + 3, iconY, 30, 30, graphics);
									graphics.drawImage(icon, panelX + 3, iconY, 0);
								} else {
									graphics.setColor(128, 128, 128);
									graphics.fillRect(panelX + 5, iconY + 2, 10, 10);
								}

								int textWidth = panelWidth - 32;
								panelX += 32;
								int textY = panelY + 3;
								font.drawString(graphics, FarmSprite.getText(4) + ": " + crop.label, panelX + (textWidth >> 1), textY, 17);
								int lineY = textY + (font.getHeight() + 3);
								if (crop.goldReward > 0) {
									font.drawString(graphics, FarmSprite.getText(119) + " " + crop.goldReward, panelX + (textWidth >> 1), lineY, 17);
									lineY += font.getHeight() + 3;
								}

								if (crop.xpReward > 0) {
									font.drawString(graphics, FarmSprite.getText(122) + " " + crop.xpReward, panelX + (textWidth >> 1), lineY, 17);
									lineY += font.getHeight() + 3;
								}
							}
						} else {
							this.drawSlotInfo(j, px, py, graphics);
						}
					}
				}
			}
		}

		IGraphics graphics = BaseCanvas.graphics;

		// Bubble width is the widest line plus 4, and height is line count times line height plus
		// 4. A bubble is cleared here, while painting, once 4000 ms have passed.
		for (int i = 0; i < Farmland.getInstance().plotCount; ++i) {
			if (messageTimes[i] != -1L) {
				int px = startX + (i % 4) * plotWidth;
				int py = startY + (i >> 2) * plotHeight;
				String[] lines = slotMessages[i];
				int bubbleWidth = 0;

				for (int k = 0; k < lines.length; ++k) {
					int lineWidth;
					if ((lineWidth = Fonts.font.stringWidth(lines[k])) > bubbleWidth) {
						bubbleWidth = lineWidth;
					}
				}

				bubbleWidth += 4;
				int lineHeight = Fonts.font.getHeight();
				int bubbleHeight = lineHeight * lines.length + 4;
				Draw.drawBubble(graphics, px + (plotWidth >> 1), py, bubbleWidth, bubbleHeight);

				for (int k = 0; k < lines.length; ++k) {
					Fonts.font.drawString(graphics, lines[k], px + (plotWidth >> 1), py - 10 - bubbleHeight + lineHeight * k, 17);
				}

				if (System.currentTimeMillis() - messageTimes[i] >= 4000L) {
					messageTimes[i] = -1L;
				}
			}
		}

		// Modes 3, 100 and 101 draw no cursor; during pressTicks the pressed image is used
		// instead.
		boolean hideCursor;
		switch (this.mode) {
		case 3:
		case 101:
			hideCursor = true;
			break;
		default:
			hideCursor = this.mode == 100;
		}

		if (!hideCursor) {
			IImage cursor;
			if (this.pressTicks > 0) {
				cursor = this.pressedCursorImages[this.mode];
			} else {
				cursor = this.cursorImages[this.mode];
			}

			if (cursor != null) {
				BaseCanvas.graphics.drawImage(cursor, this.cursorX.position, this.cursorY.position, 3);
			}
		}

		for (int i = this.butterflies.length; --i >= 0; ) {
			this.butterflies[i].draw();
		}

		HatcheryScreen.draw();
	}

	/**
	 * A crop with zero duration always counts as available; otherwise it is available once
	 * remainingMinutes reaches zero or less.
	 */
	public static boolean isAvailable(Crop crop) {
		return crop.duration != 0 ? remainingMinutes(crop) <= 0 : true;
	}

	/**
	 * Keys go to the superclass first. In plot modes, codes -1 to -4 move the selection on the 4
	 * by 4 grid. Rows wrap (slot 2 up gives 16 + 2 - 4 = 14, slot 13 down gives 17 % 16 = 1), but
	 * columns stop at the edges.
	 */
	public final boolean onKey(int type, int code) {
		if (super.onKey(type, code)) {
			return true;
		}
		switch (this.mode) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			if (type == 0) {
				boolean handled = false;
				switch (code) {
				case -4:
					if (this.selectedSlot % 4 != 3) {
						++this.selectedSlot;
					}
					handled = true;
					break;
				case -3:
					if (this.selectedSlot % 4 != 0) {
						--this.selectedSlot;
					}
					handled = true;
					break;
				case -2:
					if (this.mode != 100 && this.mode != 101) {
						this.selectedSlot = (this.selectedSlot + 4) % 16;
					}
					handled = true;
					break;
				case -1:
					if (this.selectedSlot < 4) {
						this.selectedSlot = 16 + this.selectedSlot - 4;
					} else {
						this.selectedSlot -= 4;
					}
					handled = true;
					break;
				default:
					break;
				}

				if (handled) {
					this.updateCursorPosition();
				}

				return handled;
			}
			break;
		// Every branch except a handled arrow key returns false, so the key is reported as not
		// consumed.
		case 100:
			if (type == 0) {
				return false;
			}
			break;
		case 101:
			break;
		default:
			return false;
		}

		return false;
	}

	/**
	 * Taps on the soft-key bar are ignored. Otherwise the slot whose centre is nearest by squared
	 * distance is chosen, checking plotCount + 1 slots so that the expansion slot can be tapped.
	 */
	public final void onPress(int x, int y) {
		super.onPress(x, y);
		if (y > BaseCanvas.height - Layout.softKeyHeight) {
			return;
		}
		switch (this.mode) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9: {
			int nearestSlot = 0;
			int minDistance = 1000000;
			int gridStartX = 79 + this.originX;
			int gridStartY = 109 + this.originY;
			int cellWidth = this.plotImage.getWidth();
			int cellHeight = this.plotImage.getHeight();

			// Example: with 40-pixel cells, a tap 5 px right and 5 px down of slot 0's centre
			// scores 50, which beats slot 1 at 35 * 35 + 25 = 1250.
			for (int slot = 0; slot < Farmland.getInstance().plotCount + 1; ++slot) {
				int slotCenterX = gridStartX + slot % 4 * cellWidth + cellWidth / 2;
				int slotCenterY = gridStartY + slot / 4 * cellHeight + cellHeight / 2;
				int distanceSq;
				if ((distanceSq = (x - slotCenterX) * (x - slotCenterX) + (y - slotCenterY) * (y - slotCenterY)) < minDistance) {
					minDistance = distanceSq;
					nearestSlot = slot;
				}
			}

			// tapping the already selected slot activates it
			if (nearestSlot == this.selectedSlot) {
				this.selectedSlot = nearestSlot;
				this.activateSelectedPlot();
			}

			// After any activation the selection is set again and the cursor is sent towards it.
			this.selectedSlot = nearestSlot;
			this.updateCursorPosition();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Frees every slot at once, so each can be activated again before the 5 s timeout.
	 */
	public final void clearBusySlots() {
		for (int i = 0; i < this.busySlots.length; i++) {
			this.busySlots[i] = false;
		}

	}

	/**
	 * Marks the slot busy and adds the action to the batch. A different action type first sends
	 * the batch. Example: two actions of type 91 and then one of type 89 go out as a batch of two,
	 * and the 89 starts a new batch and timer. itemId is -1 when no item is used.
	 */
	private void queueAction(int slotIndex, byte action, long plotId, int itemId) {
		this.busySlots[slotIndex] = true;
		this.busySince[slotIndex] = System.currentTimeMillis();
		if (this.pendingActions.isEmpty()) {
			this.batchStartTime = System.currentTimeMillis();
		}

		// a batch only holds actions of one type
		if (!this.pendingActions.isEmpty() && action != ((FarmAction) this.pendingActions.lastElement()).type) {
			GameProtocol.sendBatchActions(this.pendingActions);
			this.pendingActions.removeAllElements();
			this.batchStartTime = System.currentTimeMillis();
		}

		this.pendingActions.addElement(new FarmAction(action, plotId, itemId));
	}

	/**
	 * The bound is inclusive, so the expansion slot index plotCount also passes.
	 */
	private static boolean isValidSlot(int i) {
		return i <= Farmland.getInstance().plotCount;
	}

	/**
	 * A planted plot asks for confirmation and leaves the rest to a PlotAction holding this
	 * screen, the slot and the crop. An empty plot queues action 93 straight away.
	 */
	private void promptDigUp(Crop crop, int slotIndex) {
		if (crop.typeId > 0) {
			Dialog.showConfirm(FarmSprite.getText(109), new Command(FarmSprite.getText(59), new PlotAction(this, slotIndex, crop)), Command.cancel);
			return;
		}
		this.queueAction(slotIndex, (byte) 93, crop.id, -1);
	}

	/**
	 * On one's own farm, one tap collects gold (91) if any, otherwise experience (89). A visitor
	 * may take gold only with no own gold marks, and experience only when gold was not taken and
	 * there are no own experience marks; otherwise text 498 is shown.
	 */
	private void collectFromPlot(Crop crop, int slotIndex) {
		if (Farmland.getInstance().ownFarm) {
			if (crop.typeId > 0) {
				if (crop.goldCount > 0) {
					this.queueAction(slotIndex, (byte) 91, crop.id, -1);
					return;
				}

				if (crop.xpCount > 0) {
					this.queueAction(slotIndex, (byte) 89, crop.id, -1);
					return;
				}
			}
		} else if (crop.typeId > 0) {
			boolean collected = false;
			if (crop.goldCount > 0) {
				if (crop.ownGoldMarks == 0) {
					this.queueAction(slotIndex, (byte) 91, crop.id, -1);
					collected = true;
				} else {
					showSlotMessage((byte) this.selectedSlot, FarmSprite.getText(498));
				}
			}

			if (!collected && crop.xpCount > 0) {
				if (crop.ownXpMarks <= 0) {
					this.queueAction(slotIndex, (byte) 89, crop.id, -1);
					return;
				}

				showSlotMessage((byte) this.selectedSlot, FarmSprite.getText(498));
			}
		}

	}

	/**
	 * Only on one's own farm: a crop at level 5 queues action 88, and a lower level shows text
	 * 111.
	 */
	private void harvestPlot(Crop crop, int slotIndex) {
		if (Farmland.getInstance().ownFarm && crop.typeId > 0) {
			if (crop.level == 5) {
				this.queueAction(slotIndex, (byte) 88, crop.id, -1);
				return;
			}
			showSlotMessage((byte) this.selectedSlot, FarmSprite.getText(111));
		}
	}

	/**
	 * Only for visitors: the crop must be at level 3 or 4 (else text 112) with fewer than 3 own
	 * gold marks (else text 113). Action 92 is queued only while goldCount is below 3.
	 */
	private void addGold(Crop crop, int slotIndex) {
		if (!Farmland.getInstance().ownFarm && crop.typeId > 0) {
			if (crop.level >= 3 && crop.level <= 4) {
				if (crop.ownGoldMarks >= 3) {
					showSlotMessage((byte) this.selectedSlot, FarmSprite.getText(113));
					return;
				}
				if (crop.goldCount < 3) {
					this.queueAction(slotIndex, (byte) 92, crop.id, -1);
					return;
				}
			} else {
				showSlotMessage((byte) this.selectedSlot, FarmSprite.getText(112));
			}

		}
	}

	/**
	 * Only for visitors: refused at level 5 (text 114) or at 3 own experience marks (text 113).
	 * Action 90 is queued only while xpCount is below 3.
	 */
	private void addXp(Crop crop, int slotIndex) {
		if (!Farmland.getInstance().ownFarm && crop.typeId > 0) {
			if (crop.level == 5) {
				showSlotMessage((byte) this.selectedSlot, FarmSprite.getText(114));
				return;
			}
			if (crop.ownXpMarks >= 3) {
				showSlotMessage((byte) this.selectedSlot, FarmSprite.getText(113));
				return;
			}
			if (crop.xpCount < 3) {
				this.queueAction(slotIndex, (byte) 90, crop.id, -1);
			}

		}
	}

	/**
	 * Only for visitors: the crop must be at level 5 (else text 111) and have no experience reward
	 * (else text 116) before action 87 is queued.
	 */
	private void takeCrop(Crop crop, int slotIndex) {
		if (!Farmland.getInstance().ownFarm) {
			if (crop.level != 5) {
				showSlotMessage((byte) this.selectedSlot, FarmSprite.getText(111));
				return;
			}
			if (crop.xpReward > 0) {
				showSlotMessage((byte) this.selectedSlot, FarmSprite.getText(116));
				return;
			}
			this.queueAction(slotIndex, (byte) 87, crop.id, -1);
		}
	}

	/**
	 * Only on one's own farm. Items of kind 1 or 2 need an empty plot and queue 85; an occupied
	 * plot shows a fixed message. Kind 3 needs a planted crop with no pests below level 5 and
	 * queues 84. Both success paths then step the item menu on.
	 */
	private void useItemOnPlot(Crop crop, int slotIndex) {
		if (Farmland.getInstance().ownFarm) {
			if (this.selectedItem.kind != 1 && this.selectedItem.kind != 2) {
				if (this.selectedItem.kind == 3 && crop.typeId > 0 && crop.pestCount == 0 && crop.level < 5) {
					this.queueAction(slotIndex, (byte) 84, crop.id, this.selectedItem.id);
					this.advanceFarmMenu();
					return;
				}
			} else {
				if (crop.typeId != 0) {
					showSlotMessage((byte) this.selectedSlot, "M\u1ea3nh \u0111\u1ea5t n\u00e0y \u0111\u00e3 c\u00f3 c\u00e2y");
					return;
				}

				this.queueAction(slotIndex, (byte) 85, crop.id, this.selectedItem.id);
				this.advanceFarmMenu();
			}
		}

	}

	/**
	 * Selecting the expansion slot on one's own farm requests its purchase terms whatever the
	 * mode. A busy slot then ignores the activation, with no press animation.
	 */
	private void activateSelectedPlot() {
		if (Farmland.getInstance().ownFarm && this.selectedSlot == Farmland.getInstance().plotCount) {
			GameProtocol.sendRequestPlotRequirements();
		}

		if (!this.busySlots[this.selectedSlot]) {
			this.pressTicks = 3;
			int slotIndex;
			if (!isValidSlot(slotIndex = this.selectedSlot)) {
				return;
			}

			Crop crop = Farmland.getInstance().getPlot(this.selectedSlot);
			if (crop == null) {
				return;
			}

			switch (this.mode) {
			case 1:
				if (isValidSlot(slotIndex) && Farmland.getInstance().ownFarm && crop.typeId != 0) {
					this.promptDigUp(crop, slotIndex);
					return;
				}
				return;
			case 2:
				if (isAvailable(crop)) {
					// Mode 2 queues action 94 only for a crop whose timer has run out.
					this.queueAction(slotIndex, (byte) 94, crop.id, -1);
				}
				break;
			case 4:
				this.collectFromPlot(crop, slotIndex);
				return;
			case 5:
				this.harvestPlot(crop, slotIndex);
				return;
			case 6:
				this.addGold(crop, slotIndex);
				return;
			case 7:
				this.addXp(crop, slotIndex);
				return;
			case 8:
				this.takeCrop(crop, slotIndex);
				return;
			case 9:
				this.useItemOnPlot(crop, slotIndex);
				return;
			default:
				break;
			}
		}
	}

	/**
	 * Hides the item menu and, when flagged dirty, adds toolMenu again below the screen with a
	 * target just above the soft keys. It then focuses the current tool, or the first one, sets
	 * mode 101 and puts on the own-farm or visiting soft keys.
	 */
	public final void refreshMenus() {
		removeWidget(this.menu);
		if (this.menuDirty) {
			this.toolMenu.y = BaseCanvas.height;
			this.toolMenu.targetY = BaseCanvas.height - Layout.softKeyHeight - 40 - Layout.padding;
			addWidget(this.toolMenu);
		}

		this.menuDirty = false;
		Component item;
		if ((item = this.toolMenu.getItem(this.menuIndex)) != null) {
			item.requestFocus();
		} else {
			this.toolMenu.getItem(0).requestFocus();
		}

		this.mode = 101;
		if (Farmland.getInstance().ownFarm) {
			this.toolMenu.rightCommand = this.exitCommand;
			this.toolMenu.leftCommand = this.menuCommand;
			return;
		}
		this.toolMenu.rightCommand = this.homeCommand;
		this.toolMenu.leftCommand = this.visitMenuCommand;
	}

	/**
	 * Tools that hide the plot info panel: on one's own farm, indexes 1 and 3 (modes 0 and 4);
	 * when visiting, indexes 0, 1 and 3 (modes 6, 7 and 4).
	 */
	private boolean toolShowsPlotInfo() {
		if (Farmland.getInstance().ownFarm) {
			if (this.menuIndex == 1 || this.menuIndex == 3) {
				return false;
			}
		} else if (this.menuIndex == 0 || this.menuIndex == 1 || this.menuIndex == 3) {
			return false;
		}

		return true;
	}

	/**
	 * Seconds left, worked out as duration minus the whole seconds since lastUpdate, rounded up to
	 * minutes. Example: duration 600 and 550 s elapsed give (50 + 59) / 60 = 1. At 600 s elapsed
	 * it gives 59 / 60 = 0.
	 */
	private static long remainingMinutes(Crop crop) {
		return (crop.duration - (System.currentTimeMillis() - crop.lastUpdate) / 1000L + 59L) / 60L;
	}

	private void drawSlotInfo(int slotIndex, int x, int y, IGraphics graphics) {
		if (this.toolShowsPlotInfo()) {
			Crop crop = Farmland.getInstance().getPlot(slotIndex);
			String levelText = FarmSprite.getText(289) + " " + crop.level;
			// Screens narrower than 180 pixels replace the level line with short fixed names for
			// levels 0 to 4.
			if (BaseCanvas.width < 180) {
				switch (crop.level) {
				case 0:
					levelText = FarmSprite.getText(308);
					break;
				case 1:
					levelText = FarmSprite.getText(309) + " I";
					break;
				case 2:
					levelText = FarmSprite.getText(309) + " II";
					break;
				case 3:
					levelText = FarmSprite.getText(309) + " III";
					break;
				case 4:
					levelText = FarmSprite.getText(309) + " IV";
					break;
				default:
					break;
				}
			}

			// Each of five levels takes xpMax / 5. Example: xpMax 500, level 2 and xp 250 give 250
			// - 200 = 50, so the line shows (50/100).
			int levelXp = crop.xpMax / 5;
			int currentLevelXp = crop.xp - levelXp * crop.level;
			levelText += " (" + NumberFormat.formatShort(currentLevelXp) + "/" + NumberFormat.formatShort(levelXp) + ")";
			String upgradeText = FarmSprite.getText(290) + ": " + NumberFormat.formatShort(crop.cost) + FarmSprite.getText(291);
			IImage cropIcon = Fonts.getIcon(crop.typeId);

			int iconWidth = 30;
			if (cropIcon != null) {
				iconWidth = cropIcon.getWidth();
			}

			Font font = Fonts.font;
			int fontHeight = font.getHeight();
			int panelWidth = NumberFormat.max(font.stringWidth(levelText), font.stringWidth(upgradeText)) + (Layout.padding << 1) + iconWidth;
			int panelHeight = (fontHeight + 3) * 3;
			int panelX = x + (this.readyPlotImage.getWidth() - panelWidth >> 1);
			int panelY = y - panelHeight - 10;

			if (panelX < 0) {
				panelX = 0;
			}

			if (panelX + panelWidth > BaseCanvas.width) {
				panelX = BaseCanvas.width - panelWidth;
			}

			if (panelY < 0) {
				panelY = 0;
			}

			if (panelY + panelHeight > BaseCanvas.height) {
				panelY = BaseCanvas.height - panelHeight;
			}

			graphics.setColor(16777215);
			Draw.fillBox(panelX, panelY, panelWidth, panelHeight, graphics);
			int iconY = panelY + (panelHeight - 30 >> 1);
			if (cropIcon != null) {
				graphics.drawImage(cropIcon, panelX + 3, iconY, 0);
			} else {
				graphics.setColor(128, 128, 128);
				graphics.fillRect(panelX + 5, iconY + 2, 10, 10);
			}

			int textX = panelX + (iconWidth + Layout.padding);
			int barY = panelY + 4;
			int barWidth = panelWidth - iconWidth - 6 >> 1;
			graphics.setColor(5781541);
			graphics.fillRect(textX, barY, barWidth, fontHeight >> 1);
			// The green fill is crop.progress percent of the bar less its 2-pixel border. Example:
			// barWidth 60 and progress 50 give 29 pixels.
			int progressWidth = crop.progress * (barWidth - 2) / 100;
			graphics.setColor(6275294);
			graphics.fillRect(textX + 1, barY + 1, progressWidth, (fontHeight >> 1) - 2);
			int textY = barY + ((fontHeight >> 1) + 3);
			font.drawString(graphics, levelText, textX, textY, 20);
			font.drawString(graphics, upgradeText, textX, textY + (fontHeight + 3), 20);
		}
	}

	/**
	 * The tool bar is rebuilt on every entry: the avatar or compact HUD is picked by width, the
	 * icon arrays are filled once, and a new Menu is made whose items all fire command 5. The bar
	 * is 224 or 195 pixels wide, centred, on screens wider than 224, and otherwise spans the width
	 * less padding. It starts below the screen before refreshMenus shows it.
	 */
	public final void enterState() {
		this.menuIndex = 0;
		this.showAvatar = Farmland.getInstance().ownFarm && BaseCanvas.width > 180;
		this.compactHud = Farmland.getInstance().ownFarm && BaseCanvas.width <= 180;
		Ui.prepare();
		removeWidget(this.toolMenu);
		this.menuDirty = true;
		if (Farmland.getInstance().ownFarm) {
			if (this.ownFarmIcons == null) {
				this.ownFarmIcons = new IImage[6];
				this.ownFarmIcons[0] = this.digIcon;
				this.ownFarmIcons[1] = this.seedsIcon;
				this.ownFarmIcons[2] = this.menuIconD;
				this.ownFarmIcons[3] = this.collectIcon;
				this.ownFarmIcons[4] = this.cropHarvestIcon;
				this.ownFarmIcons[5] = this.friendsIcon;
			}
		} else if (this.visitFarmIcons == null) {
			this.visitFarmIcons = new IImage[5];
			this.visitFarmIcons[0] = this.helpGoldIcon;
			this.visitFarmIcons[1] = this.helpExpIcon;
			this.visitFarmIcons[2] = this.menuIconD;
			this.visitFarmIcons[3] = this.collectIcon;
			this.visitFarmIcons[4] = this.takeCropIcon;
		}

		if (Farmland.getInstance().ownFarm) {
			this.menuIcons = this.ownFarmIcons;
		} else {
			this.menuIcons = this.visitFarmIcons;
		}

		Vector icons = new Vector();
		for (int i = 0; i < this.menuIcons.length; ++i) {
			icons.addElement(this.menuIcons[i]);
		}

		this.toolMenu = new Menu(this.menuCommand, null, this.exitCommand);
		if (BaseCanvas.width > 224) {
			if (Farmland.getInstance().ownFarm) {
				this.toolMenu.setBounds(BaseCanvas.width - 224 >> 1, BaseCanvas.height, 224, 40);
			} else {
				this.toolMenu.setBounds(BaseCanvas.width - 195 >> 1, BaseCanvas.height, 195, 40);
			}
		} else {
			this.toolMenu.setBounds(Layout.padding, BaseCanvas.height, BaseCanvas.width - (Layout.padding << 1), 40);
		}

		this.toolMenu.setItems((byte) 1, icons, new Vector(), null, new Command(5, "", this), null);
		this.refreshMenus();
		Loading loading = new Loading();
		loading.start();
		Screen.animations.addElement(loading);
		this.changeScreen(1);
	}

	/**
	 * Shows the tool menu again before the base reset runs.
	 */
	public final void reset() {
		this.refreshMenus();
		super.reset();
	}

	/**
	 * Indexes outside 0 to plotCount - 1 are dropped without a message.
	 */
	private static void setSlotMessages(byte slotIndex, String[] lines) {
		if (slotIndex >= 0 && slotIndex < Farmland.getInstance().plotCount) {
			messageTimes[slotIndex] = System.currentTimeMillis();
			slotMessages[slotIndex] = lines;
		}

	}

	/**
	 * Text wider than half the screen less 4 pixels is wrapped to that width. getInstance is
	 * called only so the singleton exists; its result is not used.
	 */
	public static void showSlotMessage(byte slotIndex, String message) {
		int maxWidth = BaseCanvas.width / 2 - 4;
		Font font = Fonts.font;
		if (font.stringWidth(message) > maxWidth) {
			String[] lines = font.wrap(message, maxWidth);
			getInstance();
			setSlotMessages(slotIndex, lines);
			return;
		}
		getInstance();
		setSlotMessages(slotIndex, new String[]{message});
	}

	/**
	 * The cursor jumps to the given point and then glides back to the selected slot.
	 */
	public final void setCursorPosition(int x, int y) {
		this.cursorX.position = x;
		this.cursorY.position = y;
		this.updateCursorPosition();
	}

	/**
	 * Only the targets change; each Cursor.animate call in update moves position towards its
	 * target, the centre of the selected cell.
	 */
	private void updateCursorPosition() {
		int startX = 79 + this.originX;
		int startY = 109 + this.originY;
		int cellWidth = this.plotImage.getWidth();
		int cellHeight = this.plotImage.getHeight();
		int centerX = startX + this.selectedSlot % 4 * cellWidth + (cellWidth >> 1);
		int centerY = startY + this.selectedSlot / 4 * cellHeight + (cellHeight >> 1);
		this.cursorX.target = centerX;
		this.cursorY.target = centerY;
	}

	/**
	 * Queues dig-up action 93 for the given slot and plot id on the given screen, from outside
	 * this class.
	 */
	static void digUpSlot(FarmScreen screen, int slotIndex, long plotId) {
		screen.queueAction(slotIndex, (byte) 93, plotId, -1);
	}

}
