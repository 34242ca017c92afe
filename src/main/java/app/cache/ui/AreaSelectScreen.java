/*
 * Shows the area-selection map: each of seven text labels is anchored at a fixed map point, and
 * the selected one is drawn with a highlighted label and a bobbing pointer. Keys and taps change a
 * shared static selection. update() scrolls the view toward the selected point, and
 * paintBackground() draws with that scroll applied. The middle command acts on the selected entry,
 * either by sending a packet, joining a map or opening a list. The confirmed left command clears
 * session state and saves the friend list to the record store.
 */
package app.cache.ui;

import app.battle.BattleManager;
import app.command.CommandHandler;
import app.command.GameState;
import app.errors.Cursor;
import app.errors.GameProtocol;
import app.event.Fonts;
import app.event.NumberFormat;
import app.event.SceneManager;
import app.ui.Draw;
import app.farm.hud.ProfileScreen;
import app.farm.ui.FarmSprite;
import app.farm.ui.ListEntry;
import app.hatchery.HatcheryScreen;
import app.net.callback.ResourceCache;
import app.ui.ReloadScreen;

import game.platform.IImage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.Screen;
import vn.me.screen.common.ImageLoader;
import vn.me.screen.common.Layout;
import vn.me.screen.command.Command;
import vn.me.core.BaseCanvas;

public final class AreaSelectScreen extends Screen {

	/**
	 * Static, so the selection carries over to new instances of this screen. Only the confirmed
	 * command 4 resets it to 0.
	 */
	private static int selectedIndex = 0;
	private String[] labels = new String[] {
			FarmSprite.getText(319), FarmSprite.getText(320), FarmSprite.getText(321), FarmSprite.getText(322), FarmSprite.getText(501), FarmSprite.getText(323), FarmSprite.getText(25) };
	/**
	 * Map anchor points as {x, y}, one per entry of labels and in the same order. onKey, onPress
	 * and paintBackground all assume these two arrays have the same length.
	 */
	private int[][] positions = new int[][] { { 51, 173 }, { 155, 250 }, { 270, 145 }, { 162, 87 }, { 260, 50 }, { 160, 160 }, { 60, 54 } };
	/**
	 * Eased scroll offsets. update() sets their targets, and paintBackground() and onPress() use
	 * their current positions.
	 */
	private Cursor scrollX = new Cursor();
	private Cursor scrollY = new Cursor();
	public AreaSelectScreen() {
		super(true);
		this.screenId = "AREA_SELECT_SCREEN";
		SceneManager.applyViewSettings(this);

		// Create commands with reference to this handler
		this.leftCommand = new Command(1, FarmSprite.getText(15), this);
		this.middleCommand = new Command(2, FarmSprite.getText(10), this);
		this.rightCommand = new Command(39, FarmSprite.getText(24), CommandHandler.instance);

		// Resets the shared game-state flags and loads scene 2 in mode 0 before this screen
		// becomes active.
		GameState.screenId = 0;
		ProfileScreen.guestMode = false;
		BattleManager.menuOpen = false;

		// Initialize scene
		SceneManager.loadScene((byte) 2);
		GameState.setMode(0);
	}

	public final void onCommand(Object param) {
		// The parameter is an Object[] whose first element is the Command that fired. Ids 1 and 2
		// come from this screen's own soft commands, and id 4 comes from the confirm dialog.
		switch (((Command) ((Object[]) param)[0]).id) {
		case 1:
			// Asks for confirmation only. The cleanup runs later, when the dialog's command 4
			// comes back through this method.
			Dialog.showConfirm(FarmSprite.getText(86), new Command(4, FarmSprite.getText(15), this), Command.cancel);
			break;
		case 2:
			// Each case below matches an index into labels and positions, so reordering those
			// arrays changes what the middle command does.
			switch (AreaSelectScreen.selectedIndex) {
			case 4:
				Dialog.dismiss();
				GameState.screenId = 30;
				GameProtocol.sendJoinMap(-2);
				break;
			case 1: {
				Dialog.dismiss();
				Packet packet = new Packet(108);
				try {
					packet.output().writeByte(1);
					packet.output().writeByte(91);
					packet.output().writeInt(27);
				} catch (Exception e) {
				}
				GameProtocol.connection.send(packet);
				packet.release();
				GameState.screenId = 27;
				Dialog.showWaiting();
				break;
			}
			case 0:
				Dialog.dismiss();
				GameState.screenId = 29;
				GameState.setMode(0);
				GameProtocol.sendJoinMap(GameState.localPlayer.id);
				break;
			case 2:
				Dialog.dismiss();
				GameState.screenId = 28;
				GameState.setMode(1);
				GameProtocol.sendJoinMap(GameState.localPlayer.id);
				break;
			case 6:
				Dialog.dismiss();
				BuddyScreen.showList();
				break;
			case 5: {
				Packet packet = new Packet(108);
				try {
					packet.output().writeByte(7);
					packet.output().writeByte(1);
				} catch (Exception e) {
					;
				}
				GameProtocol.connection.send(packet);
				packet.release();
				Dialog.dismiss();
				break;
			}
			case 3: {
				Vector menuItems = new Vector();
				IImage bgIcon = ImageLoader.loadImage("/common.dat", 5);
				ListEntry eventEntry = new ListEntry();
				eventEntry.id = 0;
				eventEntry.icon = bgIcon;
				eventEntry.title = FarmSprite.getText(514);
				eventEntry.kind = 1;
				ListEntry chatEntry = new ListEntry();
				chatEntry.id = 1;
				chatEntry.icon = bgIcon;
				chatEntry.title = FarmSprite.getText(531);
				chatEntry.kind = 1;
				ListEntry arenaEntry = new ListEntry();
				arenaEntry.id = 2;
				arenaEntry.icon = bgIcon;
				arenaEntry.title = "Lôi đài";
				arenaEntry.kind = 1;
				menuItems.addElement(eventEntry);
				menuItems.addElement(chatEntry);
				menuItems.addElement(arenaEntry);
				// The grid dialog's title is text 322, the same text as labels[3], which is the
				// entry that opens it.
				CommandHandler.instance.showGridDialog((byte) 3, -1, FarmSprite.getText(322), menuItems, true, false, null, null, null);
				break;
			}
			default:
				break;
			}
			System.gc();
			break;
		case 4: {
			// Clearing the static selection means the next AreaSelectScreen starts on entry 0.
			AreaSelectScreen.selectedIndex = 0;
			CommandHandler.instance.soundOn = false;
			HatcheryScreen.clear();
			CommandHandler.resetState();
			// Save the friend list to the record store
			Hashtable friends = BuddyScreen.friendCache;
			try {
				if (friends != null && !friends.isEmpty()) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					Enumeration keys = friends.keys();
					while (keys.hasMoreElements()) {
						Integer key = (Integer) keys.nextElement();
						String value = (String) friends.get(key);
						dos.writeInt(key.intValue());
						dos.writeUTF(value);
					}
					byte[] data = baos.toByteArray();
					if (data != null && data.length > 0) {
						GameProtocol.deleteRecord("cachedFriendListRMS");
						GameProtocol.writeRecord("cachedFriendListRMS", data);
					}
				}
			} catch (Exception e) {
			}
			BuddyScreen.clear();
			ResourceCache.close();
			ReloadScreen.entries.removeAllElements();
			System.gc();
			break;
		}
		default:
			break;
		}
	}

	public final void paintWidgets() {
		if (SceneManager.bgReady) {
			super.paintWidgets();
		}
	}

	public final void onResize() {
		super.onResize();
		SceneManager.updateViewOffset();
	}

	public final void paintBackground() {
		SceneManager.drawLetterbox();
		SceneManager.setCameraPosition(-this.scrollX.position, -this.scrollY.position);
		SceneManager.drawStaticBackground();
		BaseCanvas.graphics.translate(-this.scrollX.position, -this.scrollY.position);
		for (int i = 0; i < this.labels.length; i++) {
			if (i == AreaSelectScreen.selectedIndex) {
				int width;
				// Only the selected label is drawn. Example: for a label 60 px wide, the box is 84
				// px wide and spans x-42 to x+42, its top is 32 px above the anchor, and the text
				// starts 28 px above it.
				Draw.drawBackground(16777215, this.positions[i][0] - ((width = Fonts.font.stringWidth(this.labels[i]) + 24) >> 1), this.positions[i][1] - 4 - 28, width, 22);
				Fonts.font.drawString(BaseCanvas.graphics, this.labels[i], this.positions[i][0], this.positions[i][1] - 28, 17);
				// (frameCount >> 2) % 2 alternates between 0 and 1 every four frames, so the
				// pointer bobs by one pixel.
				BaseCanvas.graphics.drawImage(Fonts.assets.pointerImage, this.positions[i][0], this.positions[i][1] + ((BaseCanvas.frameCount >> 2) % 2), 33);
			}
		}
		// Undoes the translate above so that later drawing is not shifted by the scroll.
		BaseCanvas.graphics.translate(this.scrollX.position, this.scrollY.position);
	}

	public final void update() {
		super.update();
		// The target places the selected point at the screen centre, bounded by 0 and
		// SceneManager.offsetX. Example: anchor x 270 with centerX 120 gives a target of 150
		// before the bound is applied.
		this.scrollX.target = NumberFormat.clamp(this.positions[AreaSelectScreen.selectedIndex][0] - BaseCanvas.centerX, 0, SceneManager.offsetX);
		this.scrollX.animate();
		this.scrollY.target = NumberFormat.clamp(this.positions[AreaSelectScreen.selectedIndex][1] - BaseCanvas.centerY, 0, SceneManager.offsetY);
		this.scrollY.animate();
	}

	public final boolean onKey(int type, int key) {
		if (super.onKey(type, key)) {
			return true;
		}
		if (type == 1) {
			return false;
		}
		switch (key) {
		case -1:
		case -4:
			// Wraps below 0 to 6, the last index of the seven labels. Forward moves wrap with a
			// modulo instead.
			if (--AreaSelectScreen.selectedIndex < 0) {
				AreaSelectScreen.selectedIndex = 6;
			}
			break;
		case -2:
		case -3: {
			AreaSelectScreen.selectedIndex = (AreaSelectScreen.selectedIndex + 1) % this.labels.length;
			break;
		}
		default:
			break;
		}
		return false;
	}

	public final void onPress(int px, int py) {
		super.onPress(px, py);
		// Taps inside the soft-key bar height at the bottom do not change the selection.
		if (py <= BaseCanvas.height - Layout.softKeyHeight) {
			px += this.scrollX.position;
			py += this.scrollY.position;
			int bestDist = 1000000;
			int bestIdx = 0;
			for (int idx = 0; idx < this.labels.length; idx++) {
				int dist;
				// Squared distance from the tap, converted to map coordinates, to each anchor.
				// Example: a tap at (60, 60) with zero scroll is 36 from {60, 54}, so entry 6
				// wins. If every distance is at least 1000000, entry 0 is kept.
				if ((dist = (px - this.positions[idx][0]) * (px - this.positions[idx][0]) + (py - this.positions[idx][1]) * (py - this.positions[idx][1])) < bestDist) {
					bestDist = dist;
					bestIdx = idx;
				}
			}
			AreaSelectScreen.selectedIndex = bestIdx;
		}
	}
}
