/*
 * Runs the client side of an arena battle: load pulls sprites from the battle pack, the turn
 * methods (setRoomOwner, startTurn, beginTurn) decide whose turn it is and which soft-key command
 * is offered, and onCommand turns those commands into type-108 packets, dialogs or menus. Calls
 * such as placeAttacker and showDamage position the two combatants, then startAttackAnimation and
 * startDamageEffect record start times that paintAttackAnimation turns into per-frame drawing. All
 * state is static and shared by every caller. load must run before any turn or animation method,
 * because trackedSprite, hitEffect and the sprite arrays are only created there, and unload drops
 * them again.
 */
package app.battle;

import app.command.CommandHandler;
import app.command.GameState;
import app.errors.GameProtocol;
import app.event.NumberFormat;
import app.event.SceneManager;
import app.event.text.FloatingText;
import app.farm.hud.CacheUtil;
import app.farm.hud.Entity;
import app.farm.hud.FarmMenu;
import app.farm.ui.FarmSprite;
import app.handlers.WorldMapScreen;

import game.platform.IImage;

import java.util.Vector;

import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.InputScreen;
import vn.me.screen.Screen;
import vn.me.screen.command.Command;
import vn.me.screen.common.ImageLoader;
import vn.me.screen.event.CommandListener;
import vn.me.core.BaseCanvas;

public final class BattleManager implements CommandListener {
    // Turn state
    public static int turnCount = 0;
    /**
     * Gates both floating-text loops; while false, the three slots are neither painted nor
     * advanced.
     */
    public static boolean effectsRunning = false;
    public static int roomOwnerId;
    public static int localPlayerId;
    public static int maxStake = 10000;
    public static int minStake;
    public static boolean isRoomOwner;
    public static int pendingAction;
    public static boolean menuOpen = false;
    public static Command currentMenu = null;
    /**
     * True when the current turn belongs to the local player; startTurn derives it from
     * localPlayerId and beginTurn from its argument.
     */
    public static boolean isLocalTurn;

    // Instance & timing
    private static BattleManager instance = new BattleManager();
    /**
     * Wall-clock time of the latest turn start, written by startTurn and beginTurn.
     */
    public static long lastActionTime;

    // Combatants
    private static CacheUtil attacker;
    /**
     * Set the same way by showDamage; startAttackAnimation only animates while it is non-null.
     */
    private static CacheUtil defender;

    // Animation state
    private static int animationType;
    /**
     * Number of stacked copies: type 10 draws three rows for 3 or more and two rows for 2, while
     * type 11 draws three rows only for exactly 3.
     */
    private static int hitCount;
    private static boolean attackAnimating = false;
    private static boolean damageEffectActive = false;
    private static long animStartTime;
    private static long damageStartTime;

    // Sprites
    private static IImage hitImage;
    private static IImage[] idleFrames;
    /**
     * Indexed [frame][side]: side 0 is the image as loaded and side 1 its mirror, picked whenever
     * direction is not positive.
     */
    private static IImage[][] frontSprites;
    private static IImage[] effectFrames;
    private static IImage[][] backSprites;
    public static IImage arenaImage;

    // Movement
    private static int savedX;
    private static int startX;
    private static int endX;
    /**
     * +1 when the slide starts at x 90 and moves right, -1 when it starts at 230 and moves left;
     * it also sets the side the back sprite trails on and where hit effects spawn.
     */
    private static int direction;

    // Effects
    private static Trajectory damageTrail;
    private static IImage winImage;
    private static IImage loseImage;
    private static HitEffect hitEffect;
    /**
     * Entity the world-map camera follows once startTurn makes it the focus target; the animation
     * code moves its x so the view tracks the action.
     */
    private static Entity trackedSprite;
    /**
     * Three fixed slots, filled by addFloatingText and freed by cullFloatingTexts.
     */
    private static FloatingText[] floatingTexts;
    private static boolean loaded = false;

    // Asset load/unload
    public static void load() {
        // Does nothing again until unload clears loaded. Images are fetched by index from the pack
        // opened on the next line, so openPack must stay first.
        if (!loaded) {
            instance = new BattleManager();
            ImageLoader.openPack("/battle.dat");
            arenaImage = ImageLoader.getImage(13);
            hitImage = ImageLoader.getImage(0);
            idleFrames = new IImage[2];
            frontSprites = new IImage[2][2];
            effectFrames = new IImage[2];
            backSprites = new IImage[2][2];
            idleFrames[0] = ImageLoader.getImage(11);
            idleFrames[1] = ImageLoader.getImage(12);
            frontSprites[0][0] = ImageLoader.getImage(6);
            frontSprites[1][0] = ImageLoader.getImage(8);
            effectFrames[0] = ImageLoader.getImage(5);
            effectFrames[1] = ImageLoader.getImage(7);
            backSprites[0][0] = ImageLoader.getImage(9);
            backSprites[1][0] = ImageLoader.getImage(10);
            // Mirrored copies fill side 1, so left-facing draws need no flip at paint time.
            frontSprites[0][1] = NumberFormat.mirrorImage(frontSprites[0][0]);
            frontSprites[1][1] = NumberFormat.mirrorImage(frontSprites[1][0]);
            backSprites[0][1] = NumberFormat.mirrorImage(backSprites[0][0]);
            backSprites[1][1] = NumberFormat.mirrorImage(backSprites[1][0]);
            floatingTexts = new FloatingText[3];
            trackedSprite = new Entity((byte) 0);
            hitEffect = new HitEffect();
            loaded = true;
        }
    }

    /**
     * Drops every image and combatant reference and clears the turn flags. Turn and paint methods
     * must not run again until load, since hitEffect and trackedSprite are now null.
     */
    public static void unload() {
        instance = null;
        attacker = null;
        defender = null;
        hitImage = null;
        idleFrames = null;
        frontSprites = null;
        effectFrames = null;
        backSprites = null;
        arenaImage = null;
        damageTrail = null;
        winImage = null;
        loseImage = null;
        hitEffect = null;
        trackedSprite = null;
        floatingTexts = null;
        effectsRunning = false;
        menuOpen = false;
        isRoomOwner = false;
        isLocalTurn = false;
        loaded = false;
    }

    // Menus
    public static void showReadyMenu() {
        // Nothing is set up until the local avatar exists.
        if (CacheUtil.ownAvatar != null) {
            // The left soft key opens the options menu built in case 5 of onCommand.
            FarmMenu.defaultBtnLeft = new Command(5, "Menu", instance);
            ((Screen) BaseCanvas.currentScreen).leftCommand = FarmMenu.defaultBtnLeft;
            currentMenu = null;
            // The room owner gets the start command (id 2); everyone else gets the ready toggle
            // (id 3), whose label is chosen from the avatar's current ready flag.
            if (isRoomOwner) {
                currentMenu = new Command(2, "B\u1eaft \u0111\u1ea7u", instance);
            } else {
                currentMenu = new Command(3, CacheUtil.ownAvatar.ready ? "Th\u00f4i" : "S\u1eb5n s\u00e0ng", instance);
            }
        }
    }

    private static void showSelectMenu() {
        // Acts only while menuOpen is set: startTurn sets it first, while beginTurn relies on it
        // already being true. During a turn the left soft key is cleared and only the select
        // command (id 4) is offered.
        if (menuOpen) {
            currentMenu = null;
            FarmMenu.defaultBtnLeft = null;
            ((Screen) BaseCanvas.currentScreen).leftCommand = null;
            currentMenu = new Command(4, "Ch\u1ecdn", instance);
        }
    }

    public static void setRoomOwner(int playerId) {
        roomOwnerId = playerId;
        isRoomOwner = GameState.localPlayer.id == playerId;
    }

    /**
     * Dereferences trackedSprite and CacheUtil.ownAvatar, so it needs load to have run and an own
     * avatar. It also clears any damage marker from the previous turn.
     */
    public static void startTurn() {
        lastActionTime = System.currentTimeMillis();
        menuOpen = true;
        isLocalTurn = localPlayerId == GameState.localPlayer.id;
        damageEffectActive = false;
        showSelectMenu();
        // The camera starts on the own avatar's position.
        WorldMapScreen.focusTarget = trackedSprite;
        trackedSprite.x = CacheUtil.ownAvatar.x;
        trackedSprite.y = CacheUtil.ownAvatar.y;
    }

    /**
     * Unlike startTurn it leaves menuOpen and damageEffectActive untouched.
     */
    public static void beginTurn(int playerId) {
        lastActionTime = System.currentTimeMillis();
        isLocalTurn = playerId == GameState.localPlayer.id;
        showSelectMenu();
        // On another player's turn the farm menu is closed so the local player cannot pick an
        // action.
        if (!isLocalTurn) {
            FarmMenu.setMenuOpen(false);
        }
    }

    // Combat setup
    public static void placeAttacker(int id, int x, int y) {
        if ((attacker = SceneManager.findCharacterById(id)) != null) {
            attacker.setX(x);
            attacker.setY(y);
        }
    }

    /**
     * Example: damage 25 shows "-25 hp" over the defender. Zero damage skips the text but still
     * moves the defender to (x, y).
     */
    public static void showDamage(int id, int x, int y, int damage) {
        if ((defender = SceneManager.findCharacterById(id)) != null) {
            if (damage != 0) {
                String text = new StringBuilder("-").append(damage).append(" hp").toString();
                FloatingText floating = new FloatingText(defender, text, CacheUtil.images[0], null);
                floating.start();
                Screen.animations.addElement(floating);
            }
            defender.setX(x);
            defender.setY(y);
        }
    }

    /**
     * Takes the first empty slot; with all three full it overwrites slot 0. Before load the array
     * is null and the text is dropped.
     */
    public static void addFloatingText(FloatingText floating) {
        if (floatingTexts != null) {
            for (int i = 0; i < floatingTexts.length; i++) {
                if (floatingTexts[i] == null) {
                    floatingTexts[i] = floating;
                    return;
                }
            }
            floatingTexts[0] = floating;
        }
    }

    /**
     * Only draws; advancing and freeing the texts is done by cullFloatingTexts.
     */
    public static void updateFloatingTexts() {
        if (effectsRunning && floatingTexts != null) {
            for (int i = 0; i < floatingTexts.length; i++) {
                if (floatingTexts[i] != null) {
                    floatingTexts[i].paint();
                }
            }
        }
    }

    /**
     * Advances each text with update(0L) and frees its slot once it reports inactive, which lets
     * addFloatingText reuse the slot.
     */
    public static void cullFloatingTexts() {
        if (effectsRunning && floatingTexts != null) {
            for (int i = 0; i < floatingTexts.length; i++) {
                if (floatingTexts[i] != null) {
                    floatingTexts[i].update(0L);
                    if (!floatingTexts[i].active) {
                        floatingTexts[i] = null;
                    }
                }
            }
        }
    }

    // Animation drawing
    public static void paintAttackAnimation() {
        long now = System.currentTimeMillis();
        int elapsed = (int) (now - animStartTime);
        // All drawing below is in world coordinates; this translation is undone at the end of the
        // method, so an early return would leave the graphics offset.
        BaseCanvas.graphics.translate(SceneManager.cameraX, SceneManager.cameraY);

        if (attackAnimating) {
            // The attack phase lasts 2500 ms from startAttackAnimation; after that the else branch
            // resets it.
            if (elapsed < 2500) {
                if (animationType == 10) {
                    // Linear slide over 700 ms that then holds at endX. Example: startX 230, endX
                    // 100, elapsed 350 gives 230 + (-130) * 350 / 700 = 165.
                    int x = startX + (endX - startX) * Math.min(elapsed, 700) / 700;
                    if (elapsed < 700) {
                        // Rows at -24, 0 and +24; the translations -24, +24, +24, -24 sum to zero,
                        // so later drawing is not shifted.
                        if (hitCount >= 3) {
                            BaseCanvas.graphics.translate(0, -24);
                            // The back sprite trails 56 px behind the front one along direction
                            // and swaps its two frames every 3 ticks of frameCount.
                            BaseCanvas.graphics.drawImage(backSprites[BaseCanvas.frameCount / 3 % 2][direction > 0 ? 0 : 1], x - 56 * direction, 145, 3);
                            BaseCanvas.graphics.drawImage(frontSprites[1][direction > 0 ? 0 : 1], x, 145, 3);
                            BaseCanvas.graphics.translate(0, 24);
                            BaseCanvas.graphics.drawImage(backSprites[BaseCanvas.frameCount / 3 % 2][direction > 0 ? 0 : 1], x - 56 * direction, 145, 3);
                            BaseCanvas.graphics.drawImage(frontSprites[1][direction > 0 ? 0 : 1], x, 145, 3);
                            BaseCanvas.graphics.translate(0, 24);
                            BaseCanvas.graphics.drawImage(backSprites[BaseCanvas.frameCount / 3 % 2][direction > 0 ? 0 : 1], x - 56 * direction, 145, 3);
                            BaseCanvas.graphics.drawImage(frontSprites[1][direction > 0 ? 0 : 1], x, 145, 3);
                            BaseCanvas.graphics.translate(0, -24);
                        } else if (hitCount == 2) {
                            BaseCanvas.graphics.translate(0, -12);
                            BaseCanvas.graphics.drawImage(backSprites[BaseCanvas.frameCount / 3 % 2][direction > 0 ? 0 : 1], x - 56 * direction, 145, 3);
                            BaseCanvas.graphics.drawImage(frontSprites[1][direction > 0 ? 0 : 1], x, 145, 3);
                            BaseCanvas.graphics.translate(0, 24);
                            BaseCanvas.graphics.drawImage(backSprites[BaseCanvas.frameCount / 3 % 2][direction > 0 ? 0 : 1], x - 56 * direction, 145, 3);
                            BaseCanvas.graphics.drawImage(frontSprites[1][direction > 0 ? 0 : 1], x, 145, 3);
                            BaseCanvas.graphics.translate(0, -12);
                        } else {
                            BaseCanvas.graphics.drawImage(backSprites[BaseCanvas.frameCount / 3 % 2][direction > 0 ? 0 : 1], x - 56 * direction, 145, 3);
                            BaseCanvas.graphics.drawImage(frontSprites[1][direction > 0 ? 0 : 1], x, 145, 3);
                        }
                    }
                    // From 400 ms on, a hit effect is spawned every third frame while fewer than
                    // two exist, 30 px ahead of the sprite; drawing continues after the slide
                    // ends, up to 2500 ms.
                    if (elapsed > 400) {
                        if (BaseCanvas.frameCount % 3 == 0 && hitEffect.count < 2) {
                            hitEffect.spawn(x + direction * 30, 145);
                        }
                        hitEffect.image = effectFrames[1];
                        hitEffect.draw();
                    }
                    trackedSprite.x = x;
                } else if (animationType == 11) {
                    // Same slide timing as type 10, but a single front sprite at y 150 with the
                    // other effect frame.
                    int x = startX + (endX - startX) * Math.min(elapsed, 700) / 700;
                    if (elapsed < 700) {
                        if (hitCount == 3) {
                            BaseCanvas.graphics.translate(0, -24);
                            BaseCanvas.graphics.drawImage(frontSprites[0][direction > 0 ? 0 : 1], x, 150, 3);
                            BaseCanvas.graphics.translate(0, 24);
                            BaseCanvas.graphics.drawImage(frontSprites[0][direction > 0 ? 0 : 1], x, 150, 3);
                            BaseCanvas.graphics.translate(0, 24);
                            BaseCanvas.graphics.drawImage(frontSprites[0][direction > 0 ? 0 : 1], x, 150, 3);
                            BaseCanvas.graphics.translate(0, -24);
                        } else if (hitCount == 2) {
                            BaseCanvas.graphics.translate(0, -12);
                            BaseCanvas.graphics.drawImage(frontSprites[0][direction > 0 ? 0 : 1], x, 150, 3);
                            BaseCanvas.graphics.translate(0, 24);
                            BaseCanvas.graphics.drawImage(frontSprites[0][direction > 0 ? 0 : 1], x, 150, 3);
                            BaseCanvas.graphics.translate(0, -12);
                        } else {
                            BaseCanvas.graphics.drawImage(frontSprites[0][direction > 0 ? 0 : 1], x, 150, 3);
                        }
                    }
                    if (elapsed > 400) {
                        if (BaseCanvas.frameCount % 3 == 0 && hitEffect.count < 2) {
                            hitEffect.spawn(x + direction * 30, 150);
                        }
                        hitEffect.image = effectFrames[0];
                        hitEffect.draw();
                    }
                    trackedSprite.x = x;
                } else if (elapsed < 800) {
                    // other attack types shake the defender in place
                    BaseCanvas.graphics.drawImage(idleFrames[(BaseCanvas.frameCount >> 2) % 2], defender.x, defender.y - 20, 3);
                    defender.x = savedX + NumberFormat.randomInt(3) - 1;
                    trackedSprite.x = defender.x;
                }
            } else {
                // Ends the attack: restores the defender's x from before the shake and returns the
                // camera to the own avatar.
                attackAnimating = false;
                if (defender != null) {
                    defender.x = savedX;
                }
                trackedSprite.x = CacheUtil.ownAvatar.x;
            }
        }

        // The marker follows damageTrail for 800 ms with arc parameter elapsed / 10 (0 to 79),
        // then stays on the trail end until startTurn clears the flag.
        if (damageEffectActive && hitImage != null) {
            int dmgElapsed = (int) (now - damageStartTime);
            if (dmgElapsed < 800) {
                BaseCanvas.graphics.setColor(16711680);
                int[] pos = damageTrail.arcPoint(dmgElapsed / 10);
                BaseCanvas.graphics.drawImage(hitImage, pos[0], pos[1], 3);
            } else {
                BaseCanvas.graphics.drawImage(hitImage, damageTrail.endX, damageTrail.endY, 3);
            }
        }

        BaseCanvas.graphics.translate(-SceneManager.cameraX, -SceneManager.cameraY);
    }

    // Animation triggers
    public static void startAttackAnimation(int animType, int hits) {
        // Needs load to have run, since hitEffect is used without a check.
        animationType = animType;
        hitCount = hits;
        animStartTime = System.currentTimeMillis();
        if (defender != null) {
            savedX = defender.x;
            // The defender sits at the slide's end and the start is chosen on the far side of x
            // 160. Example: defender at x 100 gives startX 230 and direction -1; defender at x 200
            // gives startX 90 and direction 1.
            direction = (startX = (endX = defender.x) < 160 ? 230 : 90) < 160 ? 1 : -1;
            attackAnimating = true;
        }
        // Zeroing the count and all 24 offsets restarts the hit-effect cycle for the new attack.
        hitEffect.count = 0;
        for (int i = 0; i < 24; i++) {
            hitEffect.offsets[i] = 0;
        }
        if (attacker != null) {
            // The camera jumps to the attacker first; types 10 and 11 then move it along the
            // slide.
            trackedSprite.x = attacker.x;
            trackedSprite.y = attacker.y;
        }
    }

    public static void startDamageEffect(int id) {
        CacheUtil target = SceneManager.findCharacterById(id);
        if (target != null) {
            damageStartTime = System.currentTimeMillis();
            // Example: a target at (100, 200) facing 1 gives start (100, 170), end (70, 210) and
            // mid (85, 170), so the marker arcs down behind the target. Because + binds before >>,
            // midX is the average of the two x values. An unknown id leaves any earlier effect
            // running.
            damageTrail = new Trajectory(target.x, target.y - 30, 0, 0, target.x - 30 * target.facing, target.y + 10);
            damageTrail.midX = damageTrail.startX + damageTrail.endX >> 1;
            damageTrail.midY = damageTrail.startY;
            damageEffectActive = true;
        }
    }

    // Command handling
    public final void onCommand(Object data) {
        // data is an Object[] whose first element is the command that fired; only its id is read.
        // The command with id 0 added in case 5 goes to CommandHandler's listener, not here.
        switch (((Command) ((Object[]) data)[0]).id) {
            case 0:
                // Opens a numeric-only input whose OK command is id 1, handled below.
                Dialog.showInput("S\u1ed1 ti\u1ec1n c\u01b0\u1ee3c:", new Command(1, Command.ok.label, instance),
                        Command.cancel, 1).numericOnly = true;
                return;
            case 1: {
                int stake;
                // Empty or non-numeric input returns silently and leaves the input open.
                try {
                    stake = Integer.parseInt(((InputScreen) Screen.currentOverlay).getValue(0));
                } catch (NumberFormatException ex) {
                    return;
                }
                // Rejected stakes keep the input dialog open; only a valid stake is sent and the
                // dialog dismissed. A stake equal to the player's money is accepted.
                if (stake < 0) {
                    Dialog.showMessage("S\u1ed1 ti\u1ec1n c\u01b0\u1ee3c kh\u00f4ng \u0111\u01b0\u1ee3c \u00e2m");
                    return;
                }
                if (stake > GameState.localPlayer.money) {
                    Dialog.showMessage("B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 c\u01b0\u1ee3c");
                    return;
                }
                // Packet 108 carrying bytes 19 and 2, then the map id and stake as ints. The other
                // cases share the 108 / 19 prefix with a different second byte, and each packet is
                // released right after sending.
                Packet packet = new Packet(108);
                try {
                    packet.output().writeByte(19);
                    packet.output().writeByte(2);
                    packet.output().writeInt(GameState.mapId);
                    packet.output().writeInt(stake);
                } catch (Exception ex) {
                }
                GameProtocol.connection.send(packet);
                packet.release();
                Dialog.dismiss();
                return;
            }
            case 2: {
                // Room owner's start command: the prefix, sub-byte 7 and the map id only.
                Packet packet = new Packet(108);
                try {
                    packet.output().writeByte(19);
                    packet.output().writeByte(7);
                    packet.output().writeInt(GameState.mapId);
                } catch (Exception ex) {
                }
                GameProtocol.connection.send(packet);
                packet.release();
                Dialog.dismiss();
                return;
            }
            case 3: {
                // The local ready flag flips before sending, and the byte sent is 1 when now ready
                // and 0 otherwise; currentMenu is cleared afterwards.
                CacheUtil.ownAvatar.ready = !CacheUtil.ownAvatar.ready;
                Dialog.dismiss();
                byte state = (byte) (CacheUtil.ownAvatar.ready ? 1 : 0);
                Packet packet = new Packet(108);
                try {
                    packet.output().writeByte(19);
                    packet.output().writeByte(1);
                    packet.output().writeInt(GameState.mapId);
                    packet.output().writeByte(state);
                } catch (Exception ex) {
                }
                GameProtocol.connection.send(packet);
                packet.release();
                currentMenu = null;
                return;
            }
            case 4:
                // Select command: resets the selection and opens the farm menu so an action can be
                // chosen.
                FarmMenu.resetSelection();
                FarmMenu.setMenuOpen(true);
                return;
            case 5: {
                Vector menuOptions = new Vector();
                // Only the room owner gets ids 6 and 0 (the stake input); every player gets ids 7
                // and 8 plus the CommandHandler entry.
                if (roomOwnerId == GameState.localPlayer.id) {
                    menuOptions.addElement(new Command(6, "\u0110u\u1ed5i", instance));
                }
                menuOptions.addElement(new Command(7, "T\u00fai \u0111\u1ed3", instance));
                if (roomOwnerId == GameState.localPlayer.id) {
                    menuOptions.addElement(new Command(0, FarmSprite.getText(524), instance));
                }
                menuOptions.addElement(new Command(8, "C\u1eeda h\u00e0ng", instance));
                menuOptions.addElement(new Command(0, "C\u1ed9ng \u0111\u1ed3ng", CommandHandler.instance));
                ((Screen) BaseCanvas.currentScreen).showMenu(menuOptions, 0);
                return;
            }
            case 6: {
                // Sends sub-byte 9 with the id of another character found in the scene; nothing is
                // sent when there is none.
                CacheUtil target = SceneManager.findOtherCharacter();
                if (target != null) {
                    Packet packet = new Packet(108);
                    try {
                        packet.output().writeByte(19);
                        packet.output().writeByte(9);
                        packet.output().writeInt(GameState.mapId);
                        packet.output().writeInt(target.id);
                    } catch (Exception ex) {
                    }
                    GameProtocol.connection.send(packet);
                    packet.release();
                    return;
                }
                return;
            }
            case 7:
                // The short-circuit || means the WorldMapScreen cast is only reached when the
                // screen id equals the public map key; the bag request is sent unless that
                // screen's updateDialog returns true.
                if (!((Screen) BaseCanvas.currentScreen).screenId.equals(WorldMapScreen.PUBLIC_MAP_KEY)
                        || !((WorldMapScreen) BaseCanvas.currentScreen).updateDialog()) {
                    GameProtocol.sendRequestArenaBag();
                    Dialog.dismiss();
                }
                return;
            case 8:
                FarmSprite.requestItemList((byte) 6);
                Dialog.dismiss();
                return;
            default:
                return;
        }
    }

    // Image accessor
    public static IImage[] loadEffectImages() {
        // Each image is loaded once and cached until unload; the returned array is always {win,
        // lose} in that order.
        if (loseImage == null) {
            loseImage = ImageLoader.loadImage("/battle.dat", 1);
        }
        if (winImage == null) {
            winImage = ImageLoader.loadImage("/battle.dat", 4);
        }
        return new IImage[]{winImage, loseImage};
    }
}
