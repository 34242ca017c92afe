package vn.me.screen.common;

import game.platform.IImage;

import java.util.Hashtable;

// images received from the servers, by "resourceId:frame" or by path
public final class ImageCache {

    private static Hashtable images = new Hashtable();

    public static IImage get(String key) {
        return (IImage) images.get(key);
    }

    public static void put(String key, IImage image) {
        images.put(key, image);
    }

    public static void clear() {
        images.clear();
    }
}
