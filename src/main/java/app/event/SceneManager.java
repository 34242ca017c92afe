/*
 * Holds the farm view's scene state as static fields: the loaded background, the entity and actor
 * lists, the camera offset and short timed interactions between characters. loadScene and
 * enterScene fill the background tiles and sprites. Images that are not yet stored are requested,
 * and onImageLoaded fills them in when they arrive. The draw methods paint the background, sprites
 * and depth-ordered entities inside a camera translation. updateEntities updates every entity,
 * picks the entity next to the own avatar as the hover target, sets the screen's middle command
 * and retires finished timed events. placeActor and restorePending give a one-step undo of a slot
 * placement.
 */
package app.event;

import app.battle.BattleManager;
import app.command.CommandHandler;
import app.command.GameState;
import app.errors.GameProtocol;
import app.farm.hud.CacheUtil;
import app.farm.hud.Entity;
import app.farm.hud.FarmMenu;
import app.farm.hud.TimedEvent;
import app.farm.ui.FarmSprite;
import app.handlers.MapData;
import app.handlers.WorldMapScreen;
import app.net.callback.ResourceCache;
import app.net.callback.ResponseDispatcher;
import game.ui.tray.Item;
import game.ui.tray.ItemGroup;
import app.cache.model.CacheItem;
import app.sprites.ImageSprite;
import app.event.text.FloatingText;

import game.platform.DriverManager;
import game.platform.IImage;

import java.util.Vector;

import vn.me.screen.Screen;
import vn.me.screen.common.ImageLoader;
import vn.me.screen.common.Layout;
import vn.me.screen.command.Command;
import vn.me.net.Packet;
import vn.me.core.BaseCanvas;

public final class SceneManager {
	/**
	 * Starts at 320; loadScene sets it to 320 for static scenes and scene 35, and to 384 for the
	 * other tiled scenes.
	 */
	public static int worldHeight = 320;
	
	/**
	 * Set only by tiled scenes, as lastColumn * 64, since map tiles are 64 pixels wide.
	 */
	public static int worldWidth;
	/**
	 * Each row of tileMap holds indices into mapTiles; lastColumn is the last column index of row
	 * 0.
	 */
	private static byte[][] tileMap;
	private static int lastColumn;
		
	/**
	 * Paths that never go to the server: isBuiltinPath checks all four, and enterScene maps
	 * entries 1 to 3 to the house, sign and tree images.
	 */
	private static String[] bgImagePaths = {
		"data,gofarm,bg,default",
		"data,gofarm,bg,default,1house.png",
		"data,gofarm,bg,default,farmsign.png",
		"data,gofarm,bg,default,tree_coconut.png"
	};
	
	/**
	 * Top-left corners of the nine static tiles in a 3x3 grid, row-major, in steps of 107 pixels;
	 * bgTiles[i] is drawn at tileOffsets[i].
	 */
	private static short[][] tileOffsets = {
			{0, 0}, {107, 0}, {213, 0},
			{0, 107}, {107, 107}, {213, 107},
			{0, 213}, {107, 213}, {213, 213}
	};
	
	/**
	 * Set by enterScene; a remote tile key is imagePrefix + "," + (tile index + scene offset) +
	 * ".png".
	 */
	private static String imagePrefix;
	private static IImage[] bgTiles = new IImage[9];
	/**
	 * Eleven slots by default; scenes 32 and 35 replace it with a twelve-slot array, which is then
	 * kept for later scenes.
	 */
	private static IImage[] mapTiles = new IImage[11];
	/**
	 * loadScene clears this list, while enterScene replaces it with the caller's vector, so later
	 * changes to either are shared.
	 */
	private static Vector sprites = new Vector();
	/**
	 * Type codes used below: 1 is cast to CacheUtil (characters), 2 to CacheItem, 4 to Item; type
	 * 0 is never painted.
	 */
	public static Vector entities = new Vector();
	/**
	 * Stays null until queueItem first runs; drawEntities merges it with entities only when it is
	 * non-null.
	 */
	public static Vector actors;
	public static ItemGroup itemGroup;
	
	public static byte sceneId;
	public static int cameraX;
	public static int cameraY;
	public static CacheUtil focusCharacter;
	public static Item hoverItem;
	public static CacheItem dragTarget;
	public static Entity hoveredEntity;
	public static Entity pressedEntity;
	/**
	 * Cleared while the own avatar takes part in a timed interaction and restored when that event
	 * ends; each change is copied into FarmMenu.inputEnabled.
	 */
	public static boolean inputEnabled = true;
	/**
	 * Fixed rectangles that isPointOccupied treats as blocked, and only in scene 29.
	 */
	private static Entity leftZone = new Entity((byte) 0, 0, 0, -110, 45, 220, 110, null);
	private static Entity rightZone = new Entity((byte) 0, 0, 0, 210, 45, 220, 110, null);
	/**
	 * placeActor records the placed actor and whatever it displaced in its slot, so that
	 * restorePending can undo the placement.
	 */
	private static CacheItem pendingAdd;
	private static CacheItem pendingReplace;
	private static Vector timedEvents = new Vector();
	public static boolean bgReady;
	public static boolean tiledBgReady;
	public static int offsetX;
	public static int offsetY;
	
	private static int hintX;
	private static int hintY;
	/**
	 * Compared by updateEntities, which hides the hint 30000 ms after this time.
	 */
	private static long startTime;
	public static boolean showHint;
	/**
	 * Held by loadScene and clearMapTiles while they change the tile arrays and ready flags.
	 */
	private static Object lock = new Object();

	/**
	 * Places the hint just above the own avatar and starts its 30-second timer. The y value is
	 * passed through NumberFormat.clamp with bounds 100 and 225.
	 */
	public static void startHintAnimation() {
		showHint = true;
		startTime = System.currentTimeMillis();
		hintX = CacheUtil.ownAvatar.x;
		hintY = CacheUtil.ownAvatar.y - 5;
		hintY = NumberFormat.clamp(hintY, 100, 225);
	}

	/**
	 * Queues a timed interaction between two characters and disables input if either one is the
	 * player's own. Type 1 hides both and remembers a point where drawEntities shows an animated
	 * frame; after 3000 ms updateEntities shows them again. Type 2 moves first toward second, and
	 * also second toward first when flag is 1; after 2000 ms the closing animations play.
	 */
	public static void scheduleInteraction(int type, int x, int y, CacheUtil first, CacheUtil second, byte flag) {
		TimedEvent ev = new TimedEvent();
		ev.type = type;
		ev.time = System.currentTimeMillis();
		ev.first = first;
		ev.second = second;
		ev.flag = flag;
		if (ev.first.isOwn || ev.second.isOwn) {
			inputEnabled = false;
			FarmMenu.inputEnabled = inputEnabled;
		}
		switch (type) {
			case 1:
				ev.x = x;
				ev.y = y;
				first.visible = false;
				second.visible = false;
				break;
			case 2:
				first.setMoveTarget(second.x);
				first.setAnimation(4, false);
				if (flag == 1) {
					second.setMoveTarget(first.x);
					second.setAnimation(4, false);
				}
				break;
		}
		timedEvents.addElement(ev);
	}
	
	/**
	 * Under lock, clears both ready flags, sets sceneId and empties sprites, then loads a numbered
	 * range from "/bg.dat". Static scenes load nine images into bgTiles. Tiled scenes load 11 or
	 * 12 images into mapTiles and take a layer from MapData. For example, scene 2 loads indices 12
	 * to 20 into bgTiles[0] to bgTiles[8]. An id with no case only clears the flags and sprites.
	 */
	public static void loadScene(byte id) {
		synchronized (lock) {
			bgReady = false;
			tiledBgReady = false;
			sceneId = id;
			sprites.removeAllElements();
			switch (id) {
				case 1:
				case 29:
					clearMapTiles();
					for (int index = 22; index <= 30; ++index) {
						bgTiles[index - 22] = ImageLoader.loadImage("/bg.dat", index);
					}
					worldHeight = 320;
					bgReady = true;
					break;
				case 2:
					clearMapTiles();
					for (int index = 12; index <= 20; ++index) {
						bgTiles[index - 12] = ImageLoader.loadImage("/bg.dat", index);
					}
					worldHeight = 320;
					bgReady = true;
					break;
				case 27:
					clearMapTiles();
					for (int index = 2; index <= 10; ++index) {
						bgTiles[index - 2] = ImageLoader.loadImage("/bg.dat", index);
					}
					// Scene 27 also gets the three built-in sprites at fixed world positions.
					ImageSprite houseSprite = new ImageSprite(82, 96);
					houseSprite.image = Fonts.assets.houseImage;
					sprites.addElement(houseSprite);
					ImageSprite treeSprite = new ImageSprite(290, 265);
					treeSprite.image = Fonts.assets.treeImage;
					sprites.addElement(treeSprite);
					ImageSprite signSprite = new ImageSprite(39, 281);
					signSprite.image = Fonts.assets.signImage;
					sprites.addElement(signSprite);
					worldHeight = 320;
					bgReady = true;
					break;
				case 28:
					// Tiled scenes drop the static tiles, and static scenes drop the map tiles, so
					// only one background kind holds images.
					clearBackgroundTiles();
					for (int index = 31; index <= 41; ++index) {
						mapTiles[index - 31] = ImageLoader.loadImage("/bg.dat", index);
					}
					tileMap = MapData.commonLayer;
					lastColumn = tileMap[0].length - 1;
					worldHeight = 384;
					// For example, rows of 21 entries give lastColumn 20 and a worldWidth of 1280.
					worldWidth = lastColumn << 6;
					tiledBgReady = true;
					break;
				case 30:
				case 31:
				case 33:
				case 34:
					clearBackgroundTiles();
					for (int index = 31; index <= 41; ++index) {
						mapTiles[index - 31] = ImageLoader.loadImage("/bg.dat", index);
					}
					tileMap = MapData.commonLayer;
					lastColumn = tileMap[0].length - 1;
					worldHeight = 384;
					worldWidth = lastColumn << 6;
					tiledBgReady = true;
					break;
				case 32:
					clearBackgroundTiles();
					// These scenes need a twelfth tile image (index 42), so the array is enlarged
					// before loading.
					mapTiles = new IImage[12];
					for (int index = 31; index <= 42; ++index) {
						mapTiles[index - 31] = ImageLoader.loadImage("/bg.dat", index);
					}
					tileMap = MapData.publicMapLayer;
					lastColumn = tileMap[0].length - 1;
					worldHeight = 384;
					worldWidth = lastColumn << 6;
					tiledBgReady = true;
					break;
				case 35:
					clearBackgroundTiles();
					mapTiles = new IImage[12];
					for (int index = 31; index <= 42; ++index) {
						mapTiles[index - 31] = ImageLoader.loadImage("/bg.dat", index);
					}
					tileMap = MapData.battleLayer;
					lastColumn = tileMap[0].length - 1;
					worldHeight = 320;
					worldWidth = lastColumn << 6;
					tiledBgReady = true;
					break;
			}
			// syncEntities also resets MapData, for scenes 30 to 34.
			if (id == 32 || id == 34) {
				MapData.reset();
			}
		}
	}
	
	/**
	 * Offset added to the tile number in remote tile names: 28 gives 9, 29 gives 18, and every
	 * other scene gives 0. So in scene 29, tile 0 is requested as prefix + ",18.png".
	 */
	private static int getBgOffset(int sceneKey) {
		switch (sceneKey) {
			case 27:
				return 0;
			case 28:
				return 9;
			case 29:
				return 18;
			default:
				return 0;
		}
	}
	
	/**
	 * Expects an Object[] of {path, bytes}. The path is compared case-insensitively first with the
	 * nine tile keys of the current scene and then with each sprite path. The first match decodes
	 * the bytes into that slot, stores them under the keepTail key, and returns. A path that
	 * matches nothing is ignored.
	 */
	public static void onImageLoaded(Object data) {
		Object[] pair = (Object[]) data;
		if (pair != null && pair.length == 2) {
			String path = pair[0].toString();
			byte[] imageData = (byte[]) pair[1];
			int offset = getBgOffset(sceneId);
			for (int index = 0; index < 9; ++index) {
				String imageKey = imagePrefix + "," + (index + offset) + ".png";
				if (path.toLowerCase().equals(imageKey.toLowerCase())) {
					bgTiles[index] = DriverManager.imageFactory.createImage(imageData, 0, imageData.length);
					GameProtocol.saveImageRecord(keepTail(imageKey), imageData);
					return;
				}
			}
			for (int index = 0; index < sprites.size(); ++index) {
				ImageSprite sprite = (ImageSprite) sprites.elementAt(index);
				if (sprite.path.toLowerCase().equals(path.toLowerCase())) {
					sprite.image = DriverManager.imageFactory.createImage(imageData, 0, imageData.length);
					GameProtocol.saveImageRecord(keepTail(sprite.path), imageData);
					return;
				}
			}
		}
	}
	
	/**
	 * Scans from the end for a type-2 entity with this itemId and attaches a started FloatingText
	 * to it; only that one entity gets a bubble. Type 1 adds the first cached image as an emoticon
	 * when the images are loaded.
	 */
	public static void showBubble(int id, int type, String text) {
		if (entities == null) {
			return;
		}
		int index = entities.size();
		while (--index >= 0) {
			Entity entity = (Entity) entities.elementAt(index);
			if (entity.type == 2 && ((CacheItem) entity).itemId == id) {
				IImage emoticon = null;
				if (type == 1 && CacheUtil.images != null) {
					emoticon = CacheUtil.images[0];
				}
				FloatingText bubble = new FloatingText(entity, text, emoticon, null);
				bubble.start();
				Screen.animations.addElement(bubble);
				return;
			}
		}
	}
	
	/**
	 * The listener is registered under the path before the request is sent, so the response can be
	 * routed back to it.
	 */
	private static void requestImageLoad(String path) {
		ResourceCache.reset();
		ResponseDispatcher.getInstance().register(path, new ImageLoadListener());
		ResponseDispatcher.getInstance().sendRequest(GameState.localPlayer.id, path);
	}
	
	// Stored image records are keyed by at most the last 20 characters of the path.
	private static String keepTail(String input) {
		int length = input.length();
		if (length <= 20) {
			return input;
		}
		// For example, a 30-character path keeps only its last 20 characters, dropping the first
		// 10.
		return input.substring(length - 20);
	}
	
	/**
	 * Takes the caller's sprite vector as the scene's sprites. Scene 27 always gets a type-1 house
	 * sprite. Tiles with a non-built-in prefix come from stored records or are requested. Each
	 * sprite then gets a stored, requested or bundled image. sceneId is set only at the end.
	 */
	public static void enterScene(byte id, String path, Vector items) {
		int count = items.size();
		imagePrefix = path;
		sprites = items;
		ImageSprite sprite;
		if (id == 27) {
			boolean found = false;
			int index = sprites.size();
			while (--index >= 0) {
				sprite = (ImageSprite) sprites.elementAt(index);
				if (sprite.type == 1) {
					found = true;
					break;
				}
			}
			// The added house is placed past count, which was read earlier, so the sprite loop
			// below does not visit it; its image is already set.
			if (!found) {
				sprite = new ImageSprite(82, 96);
				sprite.type = 1;
				sprite.image = Fonts.assets.houseImage;
				sprites.addElement(sprite);
			}
		}
		// With a built-in prefix, the tiles come from loadScene instead.
		if (!isBuiltinPath(imagePrefix)) {
			IImage image = null;
			int offset = getBgOffset(id);
			for (int index = 0; index < 9; ++index) {
				String tilePath = imagePrefix + "," + (index + offset) + ".png";
				
				image = GameProtocol.loadImage(keepTail(tilePath));
				if (image == null) {
					// A requested tile keeps its previous image until onImageLoaded supplies the
					// new one.
					requestImageLoad(tilePath);
				} else {
					try {
						bgTiles[index] = image;
					} catch (Exception ex) {
					}
				}
			}
		}
		for (int index = 0; index < count; ++index) {
			sprite = (ImageSprite) sprites.elementAt(index);
			if (!isBuiltinPath(sprite.path)) {
				IImage image = GameProtocol.loadImage(keepTail(sprite.path));
				if (image == null) {
					requestImageLoad(sprite.path);
				} else {
					sprite.image = image;
				}
			} else {
				// A path equal to bgImagePaths[0] matches none of the three cases, so that
				// sprite's image becomes null.
				String spritePath = sprite.path;
				IImage image = null;
				if (spritePath.toLowerCase().equals(bgImagePaths[1].toLowerCase())) {
					image = Fonts.assets.houseImage;
				} else if (spritePath.toLowerCase().equals(bgImagePaths[2].toLowerCase())) {
					image = Fonts.assets.signImage;
				} else if (spritePath.toLowerCase().equals(bgImagePaths[3].toLowerCase())) {
					image = Fonts.assets.treeImage;
				}
				sprite.image = image;
			}
		}
		sceneId = id;
	}
	
	/**
	 * Case-insensitive check of whether the path is one of the four bgImagePaths entries.
	 */
	private static boolean isBuiltinPath(String path) {
		int count = bgImagePaths.length;
		for (int index = 0; index < count; ++index) {
			if (bgImagePaths[index].toLowerCase().equals(path.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public static void setCameraPosition(int x, int y) {
		cameraX = x;
		cameraY = y;
	}
	
	/**
	 * Draws the 64-pixel tile map, six rows deep (384 pixels), with column startCol placed at the
	 * camera's sub-tile offset. For cameraX -150, cameraX % 64 is -22 and startCol is 150 >> 6 =
	 * 2, so world column 2 (x 128) lands at screen x -22. The number of columns is the screen
	 * width in tiles plus two, cut back so that it never reads past lastColumn.
	 */
	public static void drawScrollingBackground() {
		if (!tiledBgReady) {
			return;
		}
		BaseCanvas.graphics.translate(cameraX % 64, cameraY);
		int startCol = -cameraX >> 6;
		int visibleCols = (BaseCanvas.width >> 6) + 2;
		if (startCol + visibleCols > lastColumn) {
			visibleCols = lastColumn - startCol;
		}
		for (int row = 0; row < 6; ++row) {
			for (int col = 0; col < visibleCols; ++col) {
				BaseCanvas.graphics.drawImage(mapTiles[tileMap[row][col + startCol]], col << 6, row << 6, 0);
			}
		}
		// (-cameraX) % 64 equals -(cameraX % 64) in Java, so this exactly undoes the first
		// translation.
		BaseCanvas.graphics.translate(-cameraX % 64, -cameraY);
		
		// Hover highlighting and the three hint markers use world coordinates, so the full camera
		// offset is applied for them.
		BaseCanvas.graphics.translate(cameraX, cameraY);
		updateInteractions();
		if (showHint) {
			BaseCanvas.graphics.setColor(16711680);
			BaseCanvas.graphics.drawImage(Item.markerImage, hintX, hintY, 0x11);
			BaseCanvas.graphics.drawImage(Item.markerImage, hintX + 20, hintY, 0x11);
			BaseCanvas.graphics.drawImage(Item.markerImage, hintX + 7, hintY - 20, 0x11);
		}
		BaseCanvas.graphics.translate(-cameraX, -cameraY);
	}
	
	/**
	 * Paints the nine static tiles in world coordinates, then refreshes hover highlighting while
	 * still translated.
	 */
	public static void drawStaticBackground() {
		if (!bgReady) {
			return;
		}
		BaseCanvas.graphics.translate(cameraX, cameraY);
		for (int row = 0; row < 3; ++row) {
			for (int col = 0; col < 3; ++col) {
				int index = row * 3 + col;
				BaseCanvas.graphics.drawImage(bgTiles[index], tileOffsets[index][0], tileOffsets[index][1], 0);
			}
		}
		updateInteractions();
		BaseCanvas.graphics.translate(-cameraX, -cameraY);
	}
	
	/**
	 * A hovered entity in stage 1 is highlighted only if it is a type-4 Item reporting isReady.
	 * The pressed entity always loses its highlight.
	 */
	private static void updateInteractions() {
		if (hoveredEntity != null && inputEnabled) {
			if (hoveredEntity.stage == 1) {
				if (hoveredEntity.type == 4 && (((Item) hoveredEntity).isReady())) {
					hoveredEntity.setHighlighted(true);
				} else {
					hoveredEntity.setHighlighted(false);
				}
			}
		}
		if (pressedEntity != null) {
			pressedEntity.setHighlighted(false);
		}
	}
	
	/**
	 * For each position from the end, swaps in any earlier element of smaller depth, so the list
	 * ends up in descending depth. For depths [3,1,2] the first pass gives [3,2,1]. The drawing
	 * loops run from the end, so the lowest depth is painted first. If the vector shrinks during
	 * the sort, the caught exception ends it with a partial order.
	 */
	private static void sortByDepth(Vector entities) {
		try {
			int length = entities.size();
			while (--length >= 0) {
				int index = length;
				while (--index >= 0) {
					Entity first = (Entity) entities.elementAt(length);
					Entity second = (Entity) entities.elementAt(index);
					if (first.depth > second.depth) {
						entities.setElementAt(second, length);
						entities.setElementAt(first, index);
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
	}
	
	/**
	 * Updates every entity and then every actor. The hover target is the first one, scanning each
	 * list from its end, whose hit area contains the own avatar's position or a point hitW or hitH
	 * away from it. Entities are scanned before actors, and only the own avatar itself is
	 * excluded.
	 */
	public static void updateEntities() {
		TimedEvent ev;
		long now = System.currentTimeMillis();
		Entity target = null;
		Entity anchor = CacheUtil.ownAvatar;
		int index = entities.size();
		while (--index >= 0) {
			Entity entity = (Entity) entities.elementAt(index);
			entity.update();
			if (target == null && entity != CacheUtil.ownAvatar && (entity.containPt(anchor.x, anchor.y) 
					|| entity.containPt(anchor.x - anchor.hitW, anchor.y) 
					|| entity.containPt(anchor.x + anchor.hitW, anchor.y) 
					|| entity.containPt(anchor.x, anchor.y - anchor.hitH) 
					|| entity.containPt(anchor.x, anchor.y + anchor.hitH)
					)) {
				target = entity;
			}
		}
		if (actors != null) {
			index = actors.size();
			while (--index >= 0) {
				Entity entity = (Entity) actors.elementAt(index);
				entity.update();
				if (target == null && (entity.containPt(anchor.x, anchor.y) 
						|| entity.containPt(anchor.x - anchor.hitW, anchor.y) 
						|| entity.containPt(anchor.x + anchor.hitW, anchor.y) 
						|| entity.containPt(anchor.x, anchor.y - anchor.hitH) 
						|| entity.containPt(anchor.x, anchor.y + anchor.hitH)
						)) {
					target = entity;
				}
			}
		}
		// With input enabled, no target or a type-3 target gives btnAction. In the public map only
		// type-2 targets give btnView; elsewhere any other target gives btnView. A target's own
		// command overrides either choice.
		if (!BattleManager.effectsRunning) {
			hoveredEntity = target;
			Command middleCommand = null;
			if (FarmMenu.inputEnabled) {
				if (hoveredEntity == null || hoveredEntity.type == 3) {
					middleCommand = FarmMenu.btnAction;
				} else if (WorldMapScreen.inPublicMap) {
					if (hoveredEntity.type == 2) {
						middleCommand = FarmMenu.btnView;
					}
				} else {
					middleCommand = FarmMenu.btnView;
				}
				if (hoveredEntity != null && hoveredEntity.command != null) {
					middleCommand = hoveredEntity.command;
				}
			}
			// The chosen command is written to the screen only while the menu is closed and no
			// battle is on.
			if (!FarmMenu.isMenuOpen && !FarmMenu.inBattle) {
				((Screen) BaseCanvas.currentScreen).middleCommand = middleCommand;
			}
		} else if (!FarmMenu.isMenuOpen) {
			((Screen) BaseCanvas.currentScreen).middleCommand = BattleManager.currentMenu;
		}
		// Scans from the end so that removing an element does not skip the next one. A "break" out
		// of the switch ends the event, and "continue" keeps it queued.
		index = timedEvents.size();
		while (--index >= 0) {
			ev = (TimedEvent) timedEvents.elementAt(index);
			switch (ev.type) {
				case 1:
					if (now - ev.time > 3000) {
						ev.first.visible = true;
						ev.second.visible = true;
						ev.first.setAnimation(1, false);
						ev.second.setAnimation(5, false);
						break;
					}
					continue;
				case 2:
					if (now - ev.time > 2000) {
						if (ev.flag == 1) {
							ev.first.setAnimation(6, false);
							ev.second.setAnimation(6, false);
						} else {
							ev.first.setAnimation(7, false);
						}
						break;
					}
					continue;
				default:
					continue;
			}
			// The event has finished: give input back if the local player took part, then drop it
			if (ev.first == CacheUtil.ownAvatar || ev.second == CacheUtil.ownAvatar) {
				inputEnabled = true;
				FarmMenu.inputEnabled = inputEnabled;
			}
			timedEvents.removeElementAt(index);
		}
		// Hides the hint 30 seconds after startHintAnimation ran.
		if (now - startTime > 30000L) {
			showHint = false;
		}
	}
	
	/**
	 * Shows the alert icon at the top right while the current map is the local player's and sound
	 * is on. (frameCount >> 1) % 15 > 5 holds for 9 of every 15 steps of two frames each, so the
	 * icon shows 18 of every 30 frames.
	 */
	public static void drawBlinkingHint() {
		if (GameState.mapId == GameState.localPlayer.id && CommandHandler.instance.soundOn 
				&& (BaseCanvas.frameCount >> 1) % 15 > 5) {
			BaseCanvas.graphics.drawImage(Fonts.assets.alertIcon, 
					BaseCanvas.width - Fonts.assets.alertIcon.getWidth() - Layout.padding, 35, 0);
		}
	}
	
	/**
	 * Draws in world coordinates, lowest depth first, because the lists are sorted in descending
	 * depth and read from the end. Type-0 entities are skipped, while actors are always painted.
	 * Each type-1 timed event then shows its marker, switching between two frames every four
	 * frames.
	 */
	public static void drawEntities() {
		BaseCanvas.graphics.translate(cameraX, cameraY);
		if (actors == null) {
			sortByDepth(entities);
			int index = entities.size();
			while (--index >= 0) {
				try {
					Entity entity = (Entity) entities.elementAt(index);
					if (entity.type != 0) {
						entity.paint();
					}
				} catch (ArrayIndexOutOfBoundsException ex) {
				}
			}
		} else {
			sortByDepth(entities);
			sortByDepth(actors);
			int entityIndex = entities.size() - 1;
			int actorIndex = actors.size() - 1;
			
			// Merge both depth-sorted lists while drawing
			while (entityIndex >= 0 && actorIndex >= 0) {
				Entity entity = (Entity) entities.elementAt(entityIndex);
				Entity actor = (Entity) actors.elementAt(actorIndex);
				// On equal depth the actor is painted first, so the entity ends up on top.
				if (entity.depth < actor.depth) {
					--entityIndex;
					if (entity.type != 0) {
						entity.paint();
					}
				} else {
					--actorIndex;
					actor.paint();
				}
			}
			for (int i = entityIndex; i >= 0; --i) {
				Entity entity = (Entity) entities.elementAt(i);
				if (entity.type != 0) {
					entity.paint();
				}
			}
			for (int i = actorIndex; i >= 0; --i) {
				Entity actor = (Entity) actors.elementAt(i);
				actor.paint();
			}
		}
		int index = timedEvents.size();
		while (--index >= 0) {
			TimedEvent ev = (TimedEvent) timedEvents.elementAt(index);
			if (ev.type == 1) {
				int frameIndex = (BaseCanvas.frameCount >> 2) % 2;
				BaseCanvas.graphics.drawImage(CacheUtil.frames[0][frameIndex], ev.x, ev.y, 33);
			}
		}
		BaseCanvas.graphics.translate(-cameraX, -cameraY);
	}
	
	/**
	 * Paints each sprite that has an image, anchored at its position in world coordinates; sprites
	 * still waiting for an image are skipped.
	 */
	public static void drawSprites() {
		
		BaseCanvas.graphics.translate(cameraX, cameraY);
		
		int index = sprites.size();
		while (--index >= 0) {
			Entity entity = (ImageSprite) sprites.elementAt(index);
			if (entity.image != null) {
				BaseCanvas.graphics.drawImage(entity.image, entity.x, entity.y, 33);
			}
		}
		BaseCanvas.graphics.translate(-cameraX, -cameraY);
	}
		
	/**
	 * In scene 29 the two fixed zones are always blocked. Otherwise a point is occupied when any
	 * entity other than types 1 and 4 contains it.
	 */
	public static boolean isPointOccupied(int x, int y) {
		if (sceneId == 29 && (leftZone.containPt(x, y) || rightZone.containPt(x, y))) {
			return true;
		}
		int index = entities.size();
		while (--index >= 0) {
			Entity entity = (Entity) entities.elementAt(index);
			if (entity.type == 1
					|| entity.type == 4) {
				continue;
			}
			if (entity.containPt(x, y)) {
				return true;
			}
		}
		return false;
	}
	
	// Steps from the given point towards (160, 160) until a free spot is found.
	public static int[] findFreeSpot(int startX, int startY) {
		int pointX = startX;
		int pointY = startY;
		// Each step is a tenth of the distance to the centre, truncated toward zero. Attempts 1 to
		// 9 are tried, so the start point itself is never tested; the (160, 160) fallback is not
		// tested either. For example, start (60, 200) gives steps 10 and -4, so the first try is
		// (70, 196).
		int deltaX = (160 - startX) / 10;
		int deltaY = (160 - startY) / 10;
		for (int attempt = 1; attempt < 10; ++attempt) {
			pointX = startX + deltaX * attempt;
			pointY = startY + deltaY * attempt;
			if (!isPointOccupied(pointX, pointY)) {
				return (new int[] {pointX, pointY});
			}
		}
		return (new int[] {160, 160});
	}
	
	/**
	 * Replaces the type-2 entity in the same slot, the first one found from the end, with the
	 * actor, or appends the actor if none matches.
	 */
	public static void addActor(CacheItem actor) {
		int index = entities.size();
		while (--index >= 0) {
			Entity entity = (Entity) entities.elementAt(index);
			if (entity.type != 2
					|| ((CacheItem) entity).slot != actor.slot) {
				continue;
			} else {
				entities.setElementAt(actor, index);
				return;
			}
		}
		entities.addElement(actor);
	}
	
	/**
	 * Any earlier pending placement is undone first, so only one level of undo is kept. The rest
	 * works like addActor but also remembers the displaced item, or null when the actor was
	 * appended.
	 */
	public static void placeActor(CacheItem actor) {
		CacheItem previous;
		if (pendingAdd != null) {
			restorePending();
		}
		pendingAdd = actor;
		int index = entities.size();
		while (--index >= 0) {
			Entity entity = (Entity) entities.elementAt(index);
			if (entity.type != 2 || (previous = (CacheItem) entity).slot != actor.slot) {
				continue;
			} else {
				pendingReplace = previous;
				entities.setElementAt(actor, index);
				return;
			}
		}
		pendingReplace = null;
		entities.addElement(actor);
	}
	
	/**
	 * Puts the displaced item back into the slot of the pending actor, or removes the actor if
	 * nothing was displaced. pendingAdd is cleared only when a matching slot is found;
	 * pendingReplace is left as it is until the next placeActor sets it.
	 */
	public static void restorePending() {
		if (pendingAdd != null) {
			int index = entities.size();
			while (--index >= 0) {
				Entity entity = (Entity) entities.elementAt(index);
				if (entity.type != 2 
						|| ((CacheItem) entity).slot != pendingAdd.slot) {
					continue;
				}
				if (pendingReplace != null) {
					entities.setElementAt(pendingReplace, index);
				} else {
					entities.removeElementAt(index);
				}
				pendingAdd = null;
				return;
			}
		}
	}
	
	public static void clearActors() {
		if (actors != null) {
			actors.removeAllElements();
		}
		if (itemGroup != null && itemGroup.items != null) {
			itemGroup.items.removeAllElements();
		}
	}
	
	/**
	 * Also marks MapData as not ready.
	 */
	public static void clearEntities() {
		entities.removeAllElements();
		MapData.ready = false;
	}
	
	/**
	 * Returns the last type-1 entity whose id differs from the local player's, or null if there is
	 * none.
	 */
	public static CacheUtil findOtherCharacter() {
		int index = entities.size();
		while (--index >= 0) {
			Entity entity = (Entity) entities.elementAt(index);
			if (entity.type == 1
					&& ((CacheUtil) entity).id != GameState.localPlayer.id) {
				return ((CacheUtil) entity);
			}
		}
		return null;
	}
	
	/**
	 * In the public map the lookup goes to WorldMapScreen, and the scene's own entity list is not
	 * searched.
	 */
	public static CacheUtil findCharacterById(int ownerId) {
		int index;
		if (WorldMapScreen.inPublicMap) return WorldMapScreen.findMapObject(ownerId);
		index = entities.size();
		while (--index >= 0) {
			Entity entity = (Entity) entities.elementAt(index);
			if (entity.type == 1
					&& ((CacheUtil) entity).id == ownerId) {
				return ((CacheUtil) entity);
			}
		}
		return null;
	}
	
	/**
	 * The group is itself an entity, so it is updated and painted with the others. queueItem needs
	 * it to exist before grouped items arrive.
	 */
	public static void createItemGroup() {
		itemGroup = new ItemGroup();
		entities.addElement(itemGroup);
	}
	
	/**
	 * Creates the actor list even when item is null. Stage-0 items of category 1 with a
	 * non-negative slot go into itemGroup; all other items go to actors.
	 */
	public static void queueItem(Item item) {
		if (actors == null) {
			actors = new Vector();
		}
		if (item == null) {
			return;
		}
		if (item.data.stage == 0
				&& item.getCategory() == 1
				&& item.data.slot >= 0) {
			if (item == null || item.data == null) {
				return;
			}
			if (item.data.slot >= 0) {
				itemGroup.addItem(item);
				return;
			}
		}
		actors.addElement(item);
	}
	
	/**
	 * Replaces the actor that has the same key and saves it with stage - 1. Only actors is
	 * searched, not itemGroup. Waiters on Item.lock are notified whether or not a match was found.
	 */
	public static void refreshItem(Item item) {
		if (item == null) {
			return;
		}
		if (actors == null) {
			return;
		}
		synchronized (Item.lock) {
			int index = actors.size();
			while (--index >= 0) {
				Item entry = (Item) actors.elementAt(index);
				if (!entry.data.key.equals(item.data.key)) {
					continue;
				}
				actors.setElementAt(item, index);
				Item.save(item.getCategory(), (byte) (item.data.stage - 1), item.data.slot);
				break;
			}
			Item.lock.notifyAll();
			return;
		}
	}
	
	/**
	 * Searches actors first and returns a match at once. Only when there is none does the
	 * itemGroup result, possibly null, become the answer.
	 */
	public static Item findItemByCode(String code) {
		int index;
		Item entry = null;
		if (actors != null) {
			index = actors.size();
			while (--index >= 0) {
				entry = (Item) actors.elementAt(index);
				if (entry.data.key.equals(code)) {
					return entry;
				}
			}
			entry = null;
		}
		if (itemGroup != null) {
			ItemGroup group = itemGroup;
			Item found = null;
			if (group.items != null && !group.items.isEmpty()) {
				int i = group.items.size();
				while (--i >= 0) {
					if (((Item) group.items.elementAt(i)).data.key.equals(code)) {
						found = (Item) group.items.elementAt(i);
						break;
					}
				}
			}
			entry = found;
		}
		return entry;
	}
	
	/**
	 * Spawns the own character at a random entry of spawnPoints, which overwrites the earlier x
	 * and y choices. Only the facing from the 35/65 coin toss remains. The home point records the
	 * spawn so that addCharacter with preservePosition keeps it.
	 */
	public static void spawnPlayer() {
		clearEntities();
		CacheUtil player = new CacheUtil(GameState.localPlayer.id, 0);
		player.ownerType = GameState.localPlayer.avatarType;
		player.y = 125 + NumberFormat.randomInt(90);
		if (NumberFormat.randomInt(100) > 35) {
			player.x = 60;
			player.facing = 1;
		} else {
			player.x = 255;
			player.facing = -1;
		}
		CacheUtil.spawnIndex = NumberFormat.randomInt(CacheUtil.spawnPoints.length);
		player.x = CacheUtil.spawnPoints[CacheUtil.spawnIndex][0];
		player.y = CacheUtil.spawnPoints[CacheUtil.spawnIndex][1];
		player.homeX = player.x;
		player.homeY = player.y;
		addCharacter(player, true);
		FarmSprite.loadAvatar(GameState.localPlayer.id);
	}
	
	/**
	 * In the public map the character goes to WorldMapScreen. If a type-1 entity with the same id
	 * exists, only variant 0 copies its position and facing across, and nothing is added.
	 * Otherwise the character is placed at random unless preservePosition is set, then added and
	 * shown. The local player also gets focus, a closed menu and input back.
	 */
	public static void addCharacter(CacheUtil character, boolean preservePosition) {
		int index;
		if (WorldMapScreen.inPublicMap) {
			WorldMapScreen.addMapObject(character);
			return;
		}
		index = entities.size();
		while (--index >= 0) {
			Entity entity = (Entity) entities.elementAt(index);
			if (entity.type != 1
					|| ((CacheUtil) entity).id != character.id) {
				continue;
			}
			if (character.variant == 0) {
				CacheUtil existing = (CacheUtil) entity;
				existing.x = character.x;
				existing.y = character.y;
				existing.facing = character.facing;
			}
			return;
		}
		if (!preservePosition) {
			if (sceneId == 29) {
				character.x = 70 + NumberFormat.randomInt(180);
				character.y = 175 + NumberFormat.randomInt(40);
				character.facing = NumberFormat.randomInt(100) > 50 ? 1 : -1;
			} else if (character.variant == 0) {
				character.x = 120 + NumberFormat.randomInt(400);
				character.y = 120 + NumberFormat.randomInt(60);
				character.facing = NumberFormat.randomInt(100) > 50 ? 1 : -1;
			}
		}
		character.update();
		// During battle effects the character is moved to 70 pixels either side of x 160, facing
		// the centre: the own one at x 90 facing 1, and the others at x 230 facing -1.
		if (BattleManager.effectsRunning) {
			character.x = 160;
			character.y = 180;
			character.x += 70 * (character.isOwn ? -1 : 1);
			character.facing = (character.x < 160) ? 1 : -1;
		}
		entities.addElement(character);
		character.visible = true;
		if (character.id == GameState.localPlayer.id) {
			CacheUtil.focusOn(character);
			FarmMenu.setMenuOpen(false);
			FarmMenu.inputEnabled = true;
		}
		if (character.id == GameState.mapOwnerId) {
			GameState.mapOwner = character;
		}
	}
	
	/**
	 * Keeps scanning after a match, so every type-1 entity with this id is removed.
	 */
	public static void removeCharacterById(int ownerId) {
		int index;
		if (WorldMapScreen.inPublicMap) {
			WorldMapScreen.removeMapObject(ownerId);
			return;
		}
		index = entities.size();
		while (--index >= 0) {
			Entity entity = (Entity) entities.elementAt(index);
			if (entity.type == 1
					&& ((CacheUtil) entity).id == ownerId) {
				entities.removeElementAt(index);
			}
		}
	}
	
	/**
	 * Removes and saves the first actor with this key. Otherwise it falls back to itemGroup, but
	 * only when the actor list exists.
	 */
	public static void removeItem(String code) {
		if (actors != null) {
			int index = actors.size();
			while (--index >= 0) {
				Item entry = (Item) actors.elementAt(index);
				if (entry.data.key.equals(code)) {
					actors.removeElementAt(index);
					Item.save(entry.getCategory(), entry.data.stage, entry.data.slot);
					return;
				}
			}
			if (itemGroup != null) {
				itemGroup.removeItem(code);
			}
		}
	}
	
	/**
	 * Existing type-2 entries are first matched against incoming by itemId, then dropped according
	 * to incoming.contains. Every incoming element is then read as a CacheItem. Slot -1 entries
	 * become characters, and the rest are appended if absent.
	 */
	public static void syncEntities(Vector incoming) {
		int variant;
		int index = entities.size();
		while (--index >= 0) {
			if (((Entity) entities.elementAt(index)).type == 2) {
				CacheItem existing = (CacheItem) entities.elementAt(index);
				int other = incoming.size();
				while (--other >= 0) {
					if (((Entity) incoming.elementAt(other)).type != 2) {
						continue;
					}
					CacheItem candidate = (CacheItem) incoming.elementAt(other);
					if (candidate.itemId == existing.itemId) {
						entities.setElementAt(candidate, index);
						break;
					}
				}
				if (!incoming.contains(existing)) {
					entities.removeElementAt(index);
				}
			}
		}
		index = incoming.size();
		while (--index >= 0) {
			CacheItem item = (CacheItem) incoming.elementAt(index);
			if (item.slot == -1) {
				variant = 2;
				// The variant defaults to 2, and three reserved negative ids select variants 1, 3
				// and 4; variants 3 and 4 use spawn group 1.
				if (item.itemId == -10002) {
					variant = 1;
				} else if (item.itemId == -10003) {
					variant = 3;
				} else if (item.itemId == -10004) {
					variant = 4;
				}
				CacheUtil character = new CacheUtil(item.itemId, variant);
				character.ownerName = item.title;
				character.tag = item.extra;
				if (variant == 3 || variant == 4) {
					character.group = 1;
				}
				character.spotIndex = NumberFormat.randomInt(CacheUtil.spawnGrid[character.group].length);
				// The home point is a random grid spot shifted by randomInt(20) - 10 on each axis.
				character.x = character.homeX = CacheUtil.spawnGrid[character.group][character.spotIndex][0] - 10 + NumberFormat.randomInt(20);
				character.y = character.homeY = CacheUtil.spawnGrid[character.group][character.spotIndex][1] - 10 + NumberFormat.randomInt(20);
				addCharacter(character, false);
				continue;
			}
			if (!entities.contains(item)) {
				entities.addElement(item);
			}
		}
		if (sceneId == 30 || sceneId == 31 || sceneId == 32 || sceneId == 33 || sceneId == 34) {
			MapData.reset();
		}
	}
	
	public static void resetState() {
		focusCharacter = null;
		dragTarget = null;
		hoveredEntity = null;
		pressedEntity = null;
		pendingAdd = null;
		pendingReplace = null;
	}
	
	public static void applyViewSettings(Screen screen) {
		screen.useFixedView = true;
		screen.fixedY = Assets.hudMargin;
	}
	
	/**
	 * For example, a 240-pixel-wide screen gives offsetX 80, and a 400-pixel-tall screen gives
	 * offsetY 0 and sets largeScreen.
	 */
	public static void updateViewOffset() {
		CommandHandler.largeScreen = BaseCanvas.width > 320 || BaseCanvas.height > 320;
		offsetX = BaseCanvas.width < 320 ? 320 - BaseCanvas.width : 0;
		offsetY = BaseCanvas.height < 320 ? 320 - BaseCanvas.height : 0;
	}
	
	/**
	 * On a large screen the whole canvas is filled with black first.
	 */
	public static void drawLetterbox() {
		if (CommandHandler.largeScreen) {
			BaseCanvas.graphics.setColor(0);
			BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.width, BaseCanvas.height);
		}
	}
	
	/**
	 * Clears both tile kinds and all entities, which also marks MapData as not ready.
	 */
	public static void resetAll() {
		clearBackgroundTiles();
		clearMapTiles();
		clearEntities();
	}
	
	private static void clearBackgroundTiles() {
		bgReady = false;
		for (int index = 0; index < bgTiles.length; ++index) {
			bgTiles[index] = null;
		}
	}
	
	private static void clearMapTiles() {
		synchronized (lock) {
			tiledBgReady = false;
			for (int index = 0; index < mapTiles.length; ++index) {
				mapTiles[index] = null;
			}
		}
	}
	
	/**
	 * Always returns false.
	 */
	public static boolean isDisabled() {
		return false;
	}
	
	/**
	 * Sends the action only when mapId is negative and mapId / 10000, truncated toward zero,
	 * equals mapKind. For example, mapId -20005 passes for mapKind -2. The owner must also be
	 * present and the player outside the public map. A failure while writing the packet is
	 * swallowed, and the packet is still sent and then released.
	 */
	public static void sendPlayerAction(int mapKind, int ownerId) {
		Entity entity;
		if (GameState.mapId >= 0 || GameState.mapId / 10000 != mapKind) {
			return;
		}
		entity = findCharacterById(ownerId);
		if (entity == null) {
			return;
		}
		if (WorldMapScreen.inPublicMap) {
			return;
		}
		Packet packet = new Packet(108);
		try {
			packet.output().writeByte(9);
			packet.output().writeByte(101);
			packet.output().writeInt(mapKind);
			packet.output().writeInt(ownerId);
			packet.output().writeByte(0);
		} catch (Exception ex) {
		}
		GameProtocol.connection.send(packet);
		packet.release();
	}
}
