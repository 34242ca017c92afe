/*
 * Holds the fonts, colours and shared images, and decides when images are asked for. load reads
 * /ui.dat once into Fonts.assets and three extra icons, and unload drops them so the next load
 * reads the pack again. The getIcon methods first try ImageCache. On a miss they ask once per key,
 * remembered in requested until clear: by type through GameProtocol, or by path from the record
 * store and then the resource server. Results arrive later in ImageCache, so callers must keep
 * calling getIcon until it stops returning null.
 */
package app.event;

import app.command.GameState;
import app.errors.GameProtocol;
import app.net.callback.ResourceCache;
import app.net.callback.ResponseDispatcher;
import game.platform.DriverManager;
import game.platform.IImage;

import java.util.Hashtable;

import vn.me.screen.Font;
import vn.me.screen.common.ImageCache;
import vn.me.screen.common.ImageLoader;
import vn.me.screen.event.CommandListener;

// the game's fonts, colours and a few icons, and the load/unload cycle of the shared images
public final class Fonts {

    public static Font font = vn.me.screen.common.Assets.defaultFont;
    public static Font selectedFont = new Font(0xFFFFFF, 1, 8);
    public static Font countFont = new Font(0xFFFFFF, 1, 8);
    public static Font infoFont = new Font(0xFFFF00, 1, 8);
    public static Font primaryFont = new Font(0xFFFFFF);
    public static Font secondaryFont = new Font(0xC0C0C0);
    public static int highlight = 0x316AC5;
    public static int textColor = 0x000000;
    public static int borderColor = 0xC3C3C3;
    public static IImage poultryIcon;
    public static IImage livestockIcon;
    public static IImage aquaticIcon;
    public static IImage targetIconOn;
    public static IImage targetIconOff;
    public static IImage groupItemIcon;
    public static Assets assets;
    /**
     * Keys already asked for; clear() lets them be asked again.
     */
    private static Hashtable requested = new Hashtable();

    /**
     * synchronized with unload, so a load cannot run in the middle of an unload; the null check
     * makes repeated calls cheap.
     */
    public static synchronized void load() {
        if (assets == null) {
            byte[][] pack = ImageLoader.readPack(Fonts.class.getResourceAsStream("/ui.dat"));
            assets = new Assets(pack);
            targetIconOn = ImageLoader.createImage(pack, 24);
            targetIconOff = ImageLoader.createImage(pack, 25);
            groupItemIcon = ImageLoader.createImage(pack, 26);
        }
    }

    /**
     * Drops the shared images without reading anything; the next load rebuilds them from the pack.
     */
    public static synchronized void unload() {
        assets = null;
        poultryIcon = null;
        livestockIcon = null;
        aquaticIcon = null;
        targetIconOn = null;
        targetIconOff = null;
        groupItemIcon = null;
    }

    public static void clear() {
        requested.clear();
    }

    public static void update() {
    }

    // icon of a crop/item type; the first miss asks the server for the type's resource set
    public static IImage getIcon(int typeId) {
        // "typeId:0" is frame 0 of the set that Assets.loadSet stores, so the answer to the
        // request fills exactly this key.
        String key = typeId + ":0";
        IImage icon = ImageCache.get(key);
        if (icon == null && !requested.containsKey(key)) {
            requested.put(key, key);
            GameProtocol.sendRequestImageSet(typeId);
        }
        return icon;
    }

    // image cached under a path, else its RMS copy (looked up once), else (request) asked of the resource server
    public static IImage getIcon(final String path, boolean request) {
        IImage icon = ImageCache.get(path);
        if (icon == null && !requested.containsKey(path)) {
            requested.put(path, path);
            // The record-store key keeps only the last 20 characters: a 25-character path keeps
            // characters 5 to 24. Two long paths with the same tail share one record.
            final String key = path.length() > 20 ? path.substring(path.length() - 20) : path;
            icon = GameProtocol.loadImage(key);
            if (icon != null) {
                ImageCache.put(path, icon);
            } else if (request && path.length() > 0) {
                ResourceCache.reset();
                ResponseDispatcher.getInstance().register(path, new CommandListener() {
                    public void onCommand(Object data) {
                        // The callback receives the PNG bytes as the second element of its
                        // argument. It caches the decoded image under the full path and saves the
                        // bytes under the short key, so later sessions find them in the record
                        // store.
                        byte[] png = (byte[]) ((Object[]) data)[1];
                        ImageCache.put(path, DriverManager.imageFactory.createImage(png, 0, png.length));
                        GameProtocol.saveImageRecord(key, png);
                    }
                });
                ResponseDispatcher.getInstance().sendRequest(GameState.localPlayer.id, path);
            }
        }
        // null on a first miss; the server's answer fills ImageCache for a later call.
        return icon;
    }
}
