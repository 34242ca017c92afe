/*
 * Runs the shared map screen. The constructor loads the cloud and decor images once, and initDecor
 * and setupMap prepare the scenery for each visit and register the screen with FarmMenu. update
 * steers the camera toward focusTarget and polls the server, while paintBackground draws the world
 * layers in camera space and then the entities and HUD in screen space. Soft-key and menu choices
 * reach onCommand as numbered Command ids, which open menus, send packets through GameProtocol, or
 * tear the map down and switch to AreaSelectScreen. Markers, effect slots, focusTarget and
 * inPublicMap are static, so they are shared by every instance and by the static helpers, and
 * resetStatic clears them.
 */
package app.handlers;

import game.platform.IImage;

import java.util.Vector;

import app.battle.BattleManager;
import app.battle.TradeWindow;
import app.command.CommandHandler;
import app.command.GameState;
import app.cache.model.CacheItem;
import app.event.text.FloatingText;
import app.cache.loading.Loading;
import app.event.Fonts;
import app.event.NumberFormat;
import app.event.SceneManager;
import app.cache.ui.AreaSelectScreen;
import app.cache.ui.ShopScreen;
import app.ui.Draw;
import app.ui.Menu;
import app.errors.Cursor;
import app.errors.GameProtocol;
import app.hatchery.HatcheryScreen;
import app.farm.hud.CacheUtil;
import app.farm.hud.Entity;
import app.farm.hud.FarmMenu;
import app.farm.hud.ProfileScreen;
import game.ui.tray.Item;
import app.farm.ui.FarmSprite;
import app.farm.ui.ListEntry;
import vn.me.core.BaseCanvas;
import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.Screen;
import vn.me.screen.command.Command;
import vn.me.screen.common.ImageLoader;
import vn.me.screen.common.Layout;
import vn.me.screen.common.ShopItemInfo;

/**
 * The screen is registered under PUBLIC_MAP_KEY, and handleSelection checks that key before it
 * casts the current screen back to this class to read the camera offset.
 */
public final class WorldMapScreen extends Screen {
   public static String PUBLIC_MAP_KEY = "PUBLIC_MAP";
   private static IImage[] cloudImages;
   private static IImage[] decorImages;
   private int decorX;
   private int decorY;
   /**
    * Six cloud rows of {image index or -1 for a free slot, x, y}, all in world coordinates.
    */
   private short[][] cloudTable = new short[6][3];
   /**
    * The scroll cursors ease their position toward a target. update sets the targets and
    * paintBackground reads the positions.
    */
   private Cursor scrollX = new Cursor();
   private Cursor scrollY = new Cursor();
   /**
    * Seven effect slots, kept as parallel arrays of position and timer. A timer of 0 marks the
    * slot as free.
    */
   private static short[][] effectPositions = new short[7][2];
   private static byte[] effectTimers = new byte[7];
   /**
    * Slot 0 holds the local player's marker and slots 1 to 7 hold other characters, so at most
    * seven others are shown.
    */
   private static MapMarker[] mapMarkers = new MapMarker[8];
   public static Panel[] panels = new Panel[3];
   private static Command exitButton;
   private static Command menuButton;
   public static Entity focusTarget;
   public static boolean inPublicMap = false;
   private static IImage markerImage;
   private boolean hasDecor;
   private boolean hasBoat;
   public static int shopOwnerId;
   public static int claimedPanel;
   public boolean idleWarning;
   public long idleStart;
   private long lastRefreshTime;
   private Menu dialog;

   /**
    * The leftCommand and rightCommand ids 0 and 1 are the ids onCommand switches on.
    */
   public WorldMapScreen() {
      super(true);
      SceneManager.applyViewSettings(this);
      this.createInputBox();
      this.screenId = PUBLIC_MAP_KEY;
      menuButton = new Command(0, FarmSprite.getText(37), this);
      exitButton = new Command(1, FarmSprite.getText(15), this);
      this.leftCommand = menuButton;
      this.rightCommand = exitButton;
      // Because cloudImages is static, the images are loaded only for the first instance. The pack
      // is opened before any getImage call reads from it.
      if(cloudImages == null) {
         cloudImages = new IImage[3];
         decorImages = new IImage[2];
         ImageLoader.openPack("/bg.dat");
         cloudImages[0] = ImageLoader.getImage(46);
         cloudImages[1] = ImageLoader.getImage(47);
         cloudImages[2] = ImageLoader.getImage(48);
         decorImages[0] = ImageLoader.getImage(43);
         decorImages[1] = ImageLoader.getImage(54);
      }

      // Seeding lastRefreshTime here means the first periodic refresh in update fires a full
      // minute after the screen is built.
      this.lastRefreshTime = System.currentTimeMillis();
   }

   public final void initDecor() {
      // Scene 33 gets the fixed boat drawing instead of the moving decor, and the public map gets
      // neither.
      this.hasDecor = !inPublicMap && SceneManager.sceneId != 33;
      this.hasBoat = SceneManager.sceneId == 33;
      if(this.hasDecor) {
         // The decor starts to the right of x 800 and only starts drawing once paintBackground has
         // moved it below 810. For example, if randomInt(200) returns 50, it starts at 850 and
         // shows up after about 80 frames.
         this.decorX = 800 + NumberFormat.randomInt(200);
         this.decorY = 334 + NumberFormat.randomInt(35);
      }

      // Each cloud gets a random image and x. Its height band depends on the map, so a public map
      // with randomInt(214) of 100 puts the cloud at y 240.
      for(int i = 0; i < 6; ++i) {
         this.cloudTable[i][0] = (short)NumberFormat.randomInt(3);
         this.cloudTable[i][1] = (short)NumberFormat.randomInt(SceneManager.worldWidth);
         if(!inPublicMap) {
            this.cloudTable[i][2] = (short)(329 + NumberFormat.randomInt(60));
         } else {
            this.cloudTable[i][2] = (short)(140 + NumberFormat.randomInt(214));
         }
      }

   }

   /**
    * setupMap calls initDecor and hooks this screen into FarmMenu's globals. If a battle effect is
    * already running without its menu, the ready menu is shown at once.
    */
   public final void setupMap() {
      this.initDecor();
      FarmMenu.gameScreen = this;
      FarmMenu.defaultBtnLeft = menuButton;
      FarmMenu.defaultBtnRight = new Command(7, FarmSprite.getText(573), this);
      if(BattleManager.effectsRunning && !BattleManager.menuOpen) {
         BattleManager.showReadyMenu();
      }

   }

   /**
    * The dialog is removed on every call and added back only while BattleManager has its menu
    * open. The return value tells the caller whether it is showing.
    */
   public final boolean updateDialog() {
      this.removeWidget(this.dialog);
      if(BattleManager.menuOpen && this.dialog != null) {
         this.addWidget(this.dialog);
         return true;
      } else {
         return false;
      }
   }

   public final void onTextEntered(String message) {
      FarmMenu.sendChat(message);
   }

   /**
    * The event is an Object array whose first element is the Command that fired, and its id
    * selects the branch.
    */
   public final void onCommand(Object event) {
      Command command;
      switch((command = (Command)((Object[])event)[0]).id) {
      case -6:
      case -5:
         ProfileScreen.handleSoftKey(this, command.id);
         return;
      case 0:
         Vector options;
         // During battle effects, a shorter menu is built without the leave-map and home-shop
         // entries.
         if(BattleManager.effectsRunning) {
            options = new Vector();
            options.addElement(new Command(24, FarmSprite.getText(25), CommandHandler.instance));
            options.addElement(new Command(38, FarmSprite.getText(310), CommandHandler.instance));
            options.addElement(new Command(0, FarmSprite.getText(277), CommandHandler.instance));
            options.addElement(new Command(3, FarmSprite.getText(510), this));
            this.showMenu(options, 0);
            return;
         }

         options = new Vector();
         options.addElement(new Command(4, FarmSprite.getText(319), this));
         options.addElement(new Command(24, FarmSprite.getText(25), CommandHandler.instance));
         options.addElement(new Command(31, FarmSprite.getText(23), CommandHandler.instance));
         options.addElement(new Command(38, FarmSprite.getText(310), CommandHandler.instance));
         options.addElement(new Command(0, FarmSprite.getText(277), CommandHandler.instance));
         // Only an inactive GameState gets the two CommandHandler entries and the home-shop entry
         // (id 11). An active one gets the list entry (id 3) instead.
         if(GameState.isActive()) {
            options.addElement(new Command(3, FarmSprite.getText(510), this));
         } else {
            options.addElement(new Command(41, FarmSprite.getText(574), CommandHandler.instance));
            options.addElement(new Command(42, FarmSprite.getText(575), CommandHandler.instance));
            options.addElement(new Command(11, FarmSprite.getText(21), this));
         }

         this.showMenu(options, 0);
         return;
      case 1:
         Dialog.showConfirm(FarmSprite.getText(86), new Command(2, FarmSprite.getText(59), this), Command.cancel);
         return;
      // Leaving the map. The leave packet is sent while GameState.mapId and localPlayer still hold
      // the current map, before screenId is reset and the caches are cleared. The panels are
      // dropped and gc is requested before the area select screen takes over.
      case 2:
         Dialog.closeAll();
         if(inPublicMap) {
            resetStatic();
            inPublicMap = false;
         }

         BattleManager.effectsRunning = false;
         Fonts.unload();
         GameProtocol.sendLeave(GameState.mapId, GameState.localPlayer.id);
         GameState.screenId = 0;
         Loading loading = new Loading();
         loading.start();
         Screen.animations.addElement(loading);
         SceneManager.resetState();
         ShopScreen.clearCache();
         Fonts.load();
         SceneManager.clearEntities();
         BattleManager.unload();

         for(int panelIndex = 0; panelIndex < 3; ++panelIndex) {
            panels[panelIndex] = null;
         }

         System.gc();
         SceneManager.resetAll();
         (new AreaSelectScreen()).changeScreen(0);
         return;
      // When both actors and entities exist, a two-entry grid (ids 0 and 1) lets the user choose
      // between the item list and the player list. With only one kind, that list opens directly.
      // With neither, the break leaves the switch and nothing is shown.
      case 3:
         int actorCount = 0;
         if(SceneManager.actors != null) {
            actorCount = SceneManager.actors.size();
         }

         int entityCount = 0;
         if(SceneManager.entities != null) {
            entityCount = SceneManager.entities.size();
         }

         if(actorCount > 0 && entityCount > 0) {
            Vector entries = new Vector();
            IImage icon = ImageLoader.loadImage("/common.dat", 5);
            ListEntry itemsEntry = new ListEntry();
            itemsEntry.id = 0;
            itemsEntry.kind = 1;
            itemsEntry.title = FarmSprite.getText(550);
            itemsEntry.subtitle = "";
            itemsEntry.icon = icon;
            entries.addElement(itemsEntry);
            ListEntry playersEntry = new ListEntry();
            playersEntry.id = 1;
            playersEntry.kind = 1;
            playersEntry.title = FarmSprite.getText(551);
            playersEntry.subtitle = "";
            playersEntry.icon = icon;
            entries.addElement(playersEntry);
            CommandHandler.instance.showGridDialog((byte)5, 1, FarmSprite.getText(510), entries, true, false, null, null, null);
            return;
         }

         if(actorCount > 0) {
            showItemList(false, 0);
            return;
         }

         if(entityCount > 0) {
            showPlayerList();
            return;
         }
         break;
      // Command 5 confirms and command 6 cancels, so the cancel path pops the overlay instead of
      // using Command.cancel.
      case 4:
         Dialog.showConfirm(FarmSprite.getText(325), new Command(5, FarmSprite.getText(59), this), new Command(6, Command.cancel.label, this));
         return;
      // The public-map statics are reset before the packets are sent, so nothing left over from
      // the public map survives into the next map.
      case 5:
         Dialog.dismiss();
         if(inPublicMap) {
            resetStatic();
            inPublicMap = false;
         }

         GameProtocol.sendDeleteFriend(0);
         GameState.setMode(0);
         GameProtocol.sendJoinMap(GameState.localPlayer.id);
         return;
      case 6:
         ((Screen)BaseCanvas.currentScreen).popOverlay(Screen.currentOverlay);
         return;
      case 7:
         Vector menuItems = new Vector();
         menuItems.addElement(new Command(40, FarmSprite.getText(555), CommandHandler.instance));
         // The extra entry needs an active state and no current trade on the own avatar, and the
         // map id must lie outside -99999 to -90000. For example, -90003 hides it and -100000
         // shows it.
         if(GameState.isActive() && CacheUtil.ownAvatar.trade == null && (GameState.mapId > -90000 || GameState.mapId < -99999)) {
            menuItems.addElement(new Command(8, FarmSprite.getText(556), this));
         }

         menuItems.addElement(exitButton);
         this.showMenu(menuItems, 1);
         return;
      case 8:
         GameProtocol.sendQuickJoin(-2);
         Dialog.dismiss();
         return;
      case 9:
         this.removeWidget(this.dialog);
         return;
      case 10:
         // Nothing is sent when there is no dialog or nothing is selected, and the break then
         // skips super.onCommand.
         CacheItem selected;
         if(this.dialog != null && (selected = (CacheItem) this.dialog.getSelectedItem()) != null) {
            String itemName = selected.name;
            Packet packet = new Packet(108);

            try {
               packet.output().writeByte(19);
               packet.output().writeByte(12);
               packet.output().writeUTF(itemName);
            } catch (Exception e) {
               ;
            }

            GameProtocol.connection.send(packet);
            packet.release();
            return;
         }
         break;
      case 11:
         Packet shopRequest = new Packet(108);   // the home shop: 108 4/1, answered (in the own home) by 4/1
         try {
            shopRequest.output().writeByte(4);
            shopRequest.output().writeByte(1);
         } catch (Exception e) {
            ;
         }

         GameProtocol.connection.send(shopRequest);
         shopRequest.release();
         Dialog.showWaiting();
         return;
      default:
         super.onCommand(event);
      }

   }

   /**
    * When the base screen does not consume the key, it goes to FarmMenu, but false is still
    * returned.
    */
   public final boolean onKey(int type, int code) {
      if(super.onKey(type, code)) {
         return true;
      } else {
         FarmMenu.handleKey(type, code);
         return false;
      }
   }

   public final void onPress(int x, int y) {
      super.onPress(x, y);
      FarmMenu.setPointerOrigin(x, y);
   }

   public final void onRelease(int x, int y) {
      super.onRelease(x, y);
      FarmMenu.clearKeyState();
   }

   public final void onDrag(int x, int y) {
      super.onDrag(x, y);
      FarmMenu.updateDragDirection(x, y);
   }

   /**
    * Widgets are painted only after SceneManager reports the tiled background is ready.
    */
   public final void paintWidgets() {
      if(SceneManager.tiledBgReady) {
         super.paintWidgets();
      }

   }

   public final void onResize() {
      super.onResize();
      SceneManager.updateViewOffset();
   }

   /**
    * getCameraOffset returns the current scroll positions, which handleSelection uses to turn
    * world coordinates into screen coordinates.
    */
   public final int[] getCameraOffset() {
      return new int[]{this.scrollX.position, this.scrollY.position};
   }

   public final void paintBackground() {
      try {
         SceneManager.drawLetterbox();
         // The camera gets the negated scroll, and the graphics are then translated by the camera.
         // Effects, clouds, boat and decor are therefore drawn in world coordinates until the
         // translate is undone further down.
         SceneManager.setCameraPosition(-this.scrollX.position, -this.scrollY.position);
         SceneManager.drawScrollingBackground();
         BaseCanvas.graphics.translate(SceneManager.cameraX, SceneManager.cameraY);
         if(inPublicMap) {
            // Interval 0 advances effect timers every frame on the public map. Elsewhere an
            // interval of 2 advances them only on even frames.
            drawEffects(0);
         } else {
            drawEffects(2);
         }

         int i;
         int j;
         for(i = 0; i < 6; ++i) {
            if(this.cloudTable[i][0] != -1) {
               // The bob is ((x + y) >> 4) % 2. For example, x 100 and y 340 give 440 >> 4 = 27,
               // which is odd, so the cloud is drawn one pixel lower. The bob flips each time the
               // cloud drifts 16 px.
               j = (this.cloudTable[i][1] + this.cloudTable[i][2] >> 4) % 2;
               BaseCanvas.graphics.drawImage(cloudImages[this.cloudTable[i][0]], this.cloudTable[i][1], this.cloudTable[i][2] + j, 33);
            }
         }

         if(this.hasBoat) {
            BaseCanvas.graphics.drawImage(decorImages[1], 394, 308, 33);
            BaseCanvas.graphics.drawImage(decorImages[1], 394, 336, 33);
            BaseCanvas.graphics.drawImage(decorImages[0], 475, 312, 33);
            BaseCanvas.graphics.drawImage(decorImages[0], 468, 331, 33);
         }

         if(this.hasDecor) {
            // The decor moves left one pixel every second frame. Past x -40 it respawns to the
            // right at 800 plus randomInt(300).
            if(BaseCanvas.frameCount % 2 == 0) {
               --this.decorX;
               if(this.decorX < -40) {
                  this.decorX = 800 + NumberFormat.randomInt(300);
                  this.decorY = 334 + NumberFormat.randomInt(35);
               }
            }

            if(this.decorX < 810) {
               // The (frameCount >> 5) % 2 term bobs the decor by one pixel every 32 frames.
               BaseCanvas.graphics.drawImage(decorImages[0], this.decorX, this.decorY + (BaseCanvas.frameCount >> 5) % 2, 40);
               // Every 14th frame an effect is spawned 29 px left of and 7 px above the decor
               // anchor.
               if(BaseCanvas.frameCount % 14 == 0) {
                  spawnEffect((short)(this.decorX - 29), (short)(this.decorY - 7));
               }
            }
         }

         // Clouds move one pixel left every fourth frame. A cloud past x -10 frees its slot, and
         // the first free slot, which may be the same one, gets a new cloud just beyond the
         // world's right edge.
         if(BaseCanvas.frameCount % 4 == 0) {
            for(i = 0; i < 6; ++i) {
               if(this.cloudTable[i][0] != -1) {
                  this.cloudTable[i][1] -= 1;
                  if(this.cloudTable[i][1] < -10) {
                     this.cloudTable[i][0] = -1;

                     // respawn a cloud past the right edge in the first free slot
                     for(j = 0; j < 6; ++j) {
                        if(this.cloudTable[j][0] == -1) {
                           this.cloudTable[j][0] = (short)NumberFormat.randomInt(3);
                           this.cloudTable[j][1] = (short)(SceneManager.worldWidth + NumberFormat.randomInt(20));
                           if(!inPublicMap) {
                              this.cloudTable[j][2] = (short)(329 + NumberFormat.randomInt(60));
                           } else {
                              this.cloudTable[j][2] = (short)(140 + NumberFormat.randomInt(214));
                           }
                           break;
                        }
                     }
                  }
               }
            }
         }

         // The translate is undone here, so the entities, menu items and HUD below are drawn in
         // screen coordinates.
         BaseCanvas.graphics.translate(-SceneManager.cameraX, -SceneManager.cameraY);
         BattleManager.updateFloatingTexts();
         SceneManager.drawEntities();
         FarmMenu.drawMenuItems();
         String label;
         int boxWidth;
         if(BattleManager.effectsRunning) {
            // The label uses Java's signed remainder. For example, mapId -90003 gives -90003 %
            // 10000 = -3, negated to 3, plus 1, so the label reads "Kv.4".
            label = "Kv." + (-(GameState.mapId % 10000) + 1);
            boxWidth = Fonts.font.stringWidth(label) + (Layout.padding << 1);
            Draw.drawBackground(255, BaseCanvas.width - boxWidth, 19, boxWidth, Fonts.font.getHeight() + 2);
            Fonts.font.drawString(BaseCanvas.graphics, label, BaseCanvas.width - Layout.padding, 19, 24);
            if(BattleManager.turnCount >= 0 && !BattleManager.menuOpen) {
               label = "C: " + BattleManager.turnCount + "$";
               boxWidth = Fonts.font.stringWidth(label) + (Layout.padding << 1);
               // The turn box sits just above the soft-key bar, at its height plus the font height
               // plus 4 up from the bottom, centred horizontally.
               int boxY = BaseCanvas.height - Layout.softKeyHeight - Fonts.font.getHeight() - 4;
               Draw.drawBackground(255, BaseCanvas.centerX - (boxWidth >> 1), boxY, boxWidth, Fonts.font.getHeight() + 2);
               Fonts.font.drawString(BaseCanvas.graphics, label, BaseCanvas.centerX, boxY, 17);
            }

            BattleManager.paintAttackAnimation();
         }

         Draw.drawHud(GameState.localPlayer, true);
         if(!BattleManager.effectsRunning) {
            HatcheryScreen.draw();
         }

         SceneManager.drawBlinkingHint();
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Each busy slot's timer counts from 1 up to 30. Timer / 3 picks the frame, and only frames 1
    * to 8 are drawn. For example, a timer of 7 gives frame 2, so damageFrames[1] is drawn. Timers
    * 1, 2 and 27 to 30 draw nothing, and past 30 the slot returns to 0 and is free again.
    */
   private static void drawEffects(int interval) {
      // timers only advance on frames that are a multiple of the interval
      byte advance;
      if(interval != 0 && BaseCanvas.frameCount % interval != 0) {
         advance = 0;
      } else {
         advance = 1;
      }

      for(int i = 0; i < effectPositions.length; ++i) {
         if(effectTimers[i] > 0) {
            int frame;
            if((frame = effectTimers[i] / 3) > 0 && frame < 9) {
               BaseCanvas.graphics.drawImage(TradeWindow.damageFrames[frame - 1], effectPositions[i][0], effectPositions[i][1], 3);
            }

            if(advance != 0) {
               ++effectTimers[i];
               if(effectTimers[i] > 30) {
                  effectTimers[i] = 0;
               }
            }
         }
      }

   }

   /**
    * spawnEffect claims the first free slot. When all seven are busy, the effect is dropped.
    */
   public static void spawnEffect(short x, short y) {
      for(int i = 0; i < effectPositions.length; ++i) {
         if(effectTimers[i] == 0) {
            effectTimers[i] = 1;
            effectPositions[i][0] = x;
            effectPositions[i][1] = y;
            return;
         }
      }

   }

   /**
    * update needs focusTarget to be set, which addMapObject or resetStatic does. The scroll target
    * centres it horizontally, and the extra 45 keeps it 45 px below the vertical centre. Both
    * targets are clamped to the world. For example, with a world 960 wide and a screen 240 wide
    * centred at 120, a focus x of 100 gives -20, which clamps to 0.
    */
   public final void update() {
      super.update();
      BattleManager.cullFloatingTexts();
      CacheUtil.ownAvatar.needsRefresh = false;
      FarmMenu.updateKeyInput();
      this.scrollX.target = NumberFormat.clamp(focusTarget.x - BaseCanvas.centerX, 0, SceneManager.worldWidth - BaseCanvas.width);
      this.scrollY.target = NumberFormat.clamp(focusTarget.y - BaseCanvas.centerY - 45, 0, SceneManager.worldHeight - BaseCanvas.height);
      this.scrollX.animate();
      this.scrollY.animate();
      SceneManager.updateEntities();
      Fonts.update();
      // In screen 28, a packet carrying the map id goes out at most once a minute. An idle warning
      // older than 20 seconds is cleared, and the target icon is switched on.
      if(GameState.screenId == 28) {
         long now;
         if((now = System.currentTimeMillis()) - this.lastRefreshTime >= 60000L) {
            this.lastRefreshTime = now;
            int mapIndex = GameState.mapId;
            Packet packet = new Packet(108);

            try {
               packet.output().writeByte(4);
               packet.output().writeByte(8);
               packet.output().writeInt(mapIndex);
            } catch (Exception e) {
               ;
            }

            GameProtocol.connection.send(packet);
            packet.release();
         }

         if(this.idleWarning && now - this.idleStart > 20000L) {
            this.idleWarning = false;
            setTargetIcon(true);
         }
      }

   }

   /**
    * The entities are scanned from the end for the last one of type 6, and only that one gets the
    * on or off icon. If no such entity exists, index ends at -1 and nothing changes.
    */
   public static void setTargetIcon(boolean on) {
      Entity target = null;
      int index = SceneManager.entities.size();

      while(--index >= 0 && (target = (Entity)SceneManager.entities.elementAt(index)).type != 6) {
         ;
      }

      if(index >= 0) {
         if(on) {
            target.image = Fonts.targetIconOn;
         } else {
            target.image = Fonts.targetIconOff;
         }
      }

   }

   /**
    * The lock on Item.lock is held while the dialog entries are built. Category 0 keeps every
    * actor, and any other value keeps only actors of that category. groupOnly skips the actors,
    * but the group items are always appended. Numbering runs across both lists, so two actors and
    * one group item are titled (1), (2) and (3).
    */
   public static void showItemList(boolean groupOnly, int category) {
      if(SceneManager.actors != null) {
         synchronized(Item.lock) {
            Vector entries = new Vector();
            int number = 1;
            int index;
            ListEntry entry;
            if(!groupOnly) {
               index = SceneManager.actors.size();
               while(--index >= 0) {
                  Item item;
                  if((item = (Item)SceneManager.actors.elementAt(index)).getCategory() != category && category != 0) {
                     continue;
                  }

                  entry = new ListEntry();
                  entry.id = item.data.id;
                  entry.title = item.data.name + " (" + number++ + ")";
                  entry.subtitle = item.data.description;
                  entry.icon = Item.createIcon(item.getCategory(), item.data.key, item.data.stage);
                  entry.kind = 1;
                  entries.addElement(entry);
               }
            }

            if(SceneManager.itemGroup != null && SceneManager.itemGroup.items != null) {
               index = SceneManager.itemGroup.items.size();
               while(--index >= 0) {
                  ShopItemInfo info = ((Item)SceneManager.itemGroup.items.elementAt(index)).data;
                  entry = new ListEntry();
                  entry.id = info.id;
                  entry.title = info.name + " (" + number++ + ")";
                  entry.subtitle = info.description;
                  entry.icon = Fonts.groupItemIcon;
                  entry.kind = 1;
                  entries.addElement(entry);
               }
            }

            String title = FarmSprite.getText(576);
            if(groupOnly) {
               title = FarmSprite.getText(577);
            } else {
               // Categories 1 to 3 get their own titles. Category 0 and any other value keep the
               // general title.
               switch(category) {
               case 0:
               default:
                  break;
               case 1:
                  title = FarmSprite.getText(563);
                  break;
               case 2:
                  title = FarmSprite.getText(564);
                  break;
               case 3:
                  title = FarmSprite.getText(565);
               }
            }

            CommandHandler.instance.showGridDialog((byte)6, 1, title, entries, true, false, null, null, null);
         }
      }
   }

   /**
    * Type-1 entities with a positive id are listed directly. On the public map, markers contribute
    * the character they wrap. The names follow reverse entity order.
    */
   public static void showPlayerList() {
      if(!SceneManager.entities.isEmpty()) {
         Vector players = new Vector();
         int index = SceneManager.entities.size();

         while(--index >= 0) {
            Entity entity;
            if((entity = (Entity)SceneManager.entities.elementAt(index)).type == 1) {
               if(((CacheUtil)entity).id > 0) {
                  players.addElement(entity);
               }
               continue;
            }

            if(inPublicMap && entity instanceof MapMarker) {
               players.addElement(((MapMarker)entity).entity);
            }
         }

         int count;
         if((count = players.size()) > 0) {
            String[] names = new String[count];

            for(int i = 0; i < count; ++i) {
               names[i] = ((CacheUtil)players.elementAt(i)).ownerName;
            }

            // Precedence makes this (-1 * mapId) % 10000, so mapId -90003 shows 3, which is one
            // less than the Kv label.
            CommandHandler.instance.showTextDialog("", FarmSprite.getText(509) + " " + -1 * GameState.mapId % 10000, names, null, null, null, false);
         }
      }
   }

   /**
    * The character gets a random spot with x from 120 and y from 150 onward. The own character
    * takes slot 0 and becomes ownAvatar, focusTarget and FarmMenu's marker. Any other character
    * takes the first empty slot from 1 to 7 and is not added when all are full. Markers are built
    * with markerImage, which loadResources loads.
    */
   public static void addMapObject(CacheUtil character) {
      character.x = 120 + NumberFormat.randomInt(720);
      character.y = 150 + NumberFormat.randomInt(130);
      int slot;
      if(character.isOwn) {
         mapMarkers[0] = new MapMarker(markerImage);
         mapMarkers[0].entity = character;
         CacheUtil.ownAvatar = character;
         focusTarget = mapMarkers[0];
         FarmMenu.ownMarker = mapMarkers[0];
         SceneManager.entities.addElement(mapMarkers[0]);
      } else {
         for(slot = 1; slot < 8; ++slot) {
            if(mapMarkers[slot] == null) {
               mapMarkers[slot] = new MapMarker(markerImage);
               mapMarkers[slot].entity = character;
               SceneManager.entities.addElement(mapMarkers[slot]);
               break;
            }
         }
      }

   }

   /**
    * Only the first marker whose character id matches is removed, both from the entity list and
    * from its slot.
    */
   public static void removeMapObject(int characterId) {
      for(int i = 0; i < 8; ++i) {
         if(mapMarkers[i] != null && mapMarkers[i].entity.id == characterId) {
            SceneManager.entities.removeElement(mapMarkers[i]);
            mapMarkers[i].entity = null;
            mapMarkers[i] = null;
            break;
         }
      }

   }

   public static CacheUtil findMapObject(int characterId) {
      for(int i = 0; i < 8; ++i) {
         if(mapMarkers[i] != null && mapMarkers[i].entity.id == characterId) {
            return mapMarkers[i].entity;
         }
      }

      return null;
   }

   /**
    * Any previous dialog is removed first. The new one spans the screen width less padding on each
    * side, sits 80 px above the bottom, and its close command (id 9) and use command (id 10) both
    * route back to onCommand.
    */
   public final void showDialog(Vector items) {
      this.removeWidget(this.dialog);
      Command closeCommand = new Command(9, "\u0110\u00f3ng", this);
      this.dialog = new Menu(null, null, closeCommand);
      this.dialog.setBounds(Layout.padding, BaseCanvas.height - 80, BaseCanvas.width - (Layout.padding << 1), 40);
      this.dialog.setItems((byte)2, items, null, null, new Command(10, "S\u1eed d\u1ee5ng", this), closeCommand);
      this.addWidget(this.dialog);
   }

   /**
    * A message is shown only for the own avatar. Action 32 centres the arena image on the
    * character, subtracting the camera offset when the map screen is current. For example, a
    * character at (300, 200) with offset (100, 50) and a 40×40 image gets (180, 130). For the own
    * avatar, the dialog then closes and the secondary menu opens.
    */
   public final void handleSelection(int characterId, String message, int action) {
      if(this.dialog != null) {
         if(characterId == CacheUtil.ownAvatar.id) {
            this.dialog.setMessage(message);
         }

         if(action == 32) {
            Entity character;
            if((character = SceneManager.findCharacterById(characterId)) != null) {
               int[] offset = new int[]{0, 0};
               if(((Screen)BaseCanvas.currentScreen).screenId.equals(PUBLIC_MAP_KEY)) {
                  offset = ((WorldMapScreen)BaseCanvas.currentScreen).getCameraOffset();
               }

               FloatingText effect = new FloatingText(character.x - offset[0] - (BattleManager.arenaImage.getWidth() >> 1), character.y - offset[1] - (BattleManager.arenaImage.getHeight() >> 1), BattleManager.arenaImage);
               effect.start();
               effect.active = true;
               effect.blocking = false;
               BattleManager.addFloatingText(effect);
            }

            if(characterId == CacheUtil.ownAvatar.id) {
               this.removeWidget(this.dialog);
               FarmMenu.showSecondaryMenu();
            }
         }
      }

   }

   public static void loadResources() {
      markerImage = ImageLoader.loadImage("/bg.dat", 43);
      MapData.load();
   }

   /**
    * resetStatic frees every marker slot, points focusTarget back at ownAvatar, zeroes every
    * effect timer and clears the entities. It also drops markerImage, so loadResources has to run
    * again before markers are created.
    */
   public static void resetStatic() {
      for(int i = 0; i < 8; ++i) {
         mapMarkers[i] = null;
      }

      FarmMenu.ownMarker = null;
      focusTarget = CacheUtil.ownAvatar;

      for(int i = 0; i < effectPositions.length; ++i) {
         effectTimers[i] = 0;
      }

      SceneManager.clearEntities();
      markerImage = null;
   }
}
