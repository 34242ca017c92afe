/*
 * Decodes the shared /ui.dat pack into named images, and stores per-type images in ImageCache
 * under "resourceId:frame" keys. Those keys are what other code reads back: Fonts.getIcon(int)
 * checks frame 0, and Crop.invalidate asks for "typeId:level". The constructor is package-private,
 * so Fonts.load builds the one instance, and pack entries 24 to 26 of the same pack are taken
 * there.
 */
package app.event;

import game.platform.DriverManager;
import game.platform.IImage;

import java.io.ByteArrayInputStream;

import vn.me.screen.common.ImageCache;
import vn.me.screen.common.ImageLoader;

// the game's shared images (/ui.dat), reached as Fonts.assets
public final class Assets {

    /**
     * Static and shared by all instances; it keeps its value across Fonts.unload and load.
     */
    public static int hudMargin = 34;

    public IImage houseImage;
    public IImage treeImage;
    public IImage signImage;
    public IImage alertIcon;
    public IImage pointerImage;
    public IImage menuIconA;
    public IImage digIcon;
    public IImage seedsIcon;
    public IImage menuIconD;
    public IImage collectIcon;
    public IImage friendsIcon;
    public IImage cropHarvestIcon;
    public IImage helpGoldIcon;
    public IImage helpExpIcon;
    public IImage takeCropIcon;
    public IImage tile;
    public IImage titleBar;
    public IImage badgeIcon;
    public IImage moneyIcon;
    public IImage goldIcon;
    public IImage gradientStrip;
    public IImage moneyChangeIcon;
    public IImage harvestIcon;
    public IImage clearIcon;
    /**
     * Default colours for coin and experience figures.
     */
    public int coinColor = 0xFFFF00;
    public int expColor = 0x33DAFF;

    /**
     * The field order fixes the pack layout: entry i of /ui.dat goes to the i-th field, 0 to 23,
     * so reordering either side swaps images.
     */
    Assets(byte[][] pack) {
        this.houseImage = ImageLoader.createImage(pack, 0);
        this.treeImage = ImageLoader.createImage(pack, 1);
        this.signImage = ImageLoader.createImage(pack, 2);
        this.alertIcon = ImageLoader.createImage(pack, 3);
        this.pointerImage = ImageLoader.createImage(pack, 4);
        this.menuIconA = ImageLoader.createImage(pack, 5);
        this.digIcon = ImageLoader.createImage(pack, 6);
        this.seedsIcon = ImageLoader.createImage(pack, 7);
        this.menuIconD = ImageLoader.createImage(pack, 8);
        this.collectIcon = ImageLoader.createImage(pack, 9);
        this.friendsIcon = ImageLoader.createImage(pack, 10);
        this.cropHarvestIcon = ImageLoader.createImage(pack, 11);
        this.helpGoldIcon = ImageLoader.createImage(pack, 12);
        this.helpExpIcon = ImageLoader.createImage(pack, 13);
        this.takeCropIcon = ImageLoader.createImage(pack, 14);
        this.tile = ImageLoader.createImage(pack, 15);
        this.titleBar = ImageLoader.createImage(pack, 16);
        this.badgeIcon = ImageLoader.createImage(pack, 17);
        this.moneyIcon = ImageLoader.createImage(pack, 18);
        this.goldIcon = ImageLoader.createImage(pack, 19);
        this.gradientStrip = ImageLoader.createImage(pack, 20);
        this.moneyChangeIcon = ImageLoader.createImage(pack, 21);
        this.harvestIcon = ImageLoader.createImage(pack, 22);
        this.clearIcon = ImageLoader.createImage(pack, 23);
    }

    /**
     * Stores one decoded PNG under "resourceId:frame", e.g. 12 and 3 give "12:3". A PNG the
     * factory cannot decode leaves any existing entry in place.
     */
    public static void loadFrame(int resourceId, int frame, byte[] png) {
        IImage image = DriverManager.imageFactory.createImage(png, 0, png.length);
        if (image != null) {
            ImageCache.put(resourceId + ":" + frame, image);
        }
    }

    /**
     * Each pack entry i becomes frame i of the resource, so entry 0 is the icon Fonts.getIcon(int)
     * looks for. An unreadable pack (null) stores nothing.
     */
    public static void loadSet(int resourceId, byte[] data) {
        byte[][] pack = ImageLoader.readPack(new ByteArrayInputStream(data));
        for (int i = 0; pack != null && i < pack.length; i++) {
            IImage image = ImageLoader.createImage(pack, i);
            if (image != null) {
                ImageCache.put(resourceId + ":" + i, image);
            }
        }
    }
}
