/*
 * Reads image packs, a u2 count followed by that many entries of a 4-byte length and its bytes,
 * and turns entries into images. openPack keeps one pack for getImage, while loadImage reads a
 * whole pack just to take one entry. Any read failure makes the whole pack null. createImage
 * returns null for a null pack, an index out of range or an empty entry.
 */
package vn.me.screen.common;

import game.platform.DriverManager;
import game.platform.IImage;

import java.io.DataInputStream;
import java.io.InputStream;

// image packs: u2 count, then count times {i4 length, PNG bytes}
public final class ImageLoader {

    private static byte[][] pack;

    public static synchronized void openPack(String path) {
        pack = readPack(ImageLoader.class.getResourceAsStream(path));
    }

    public static synchronized IImage getImage(int index) {
        return createImage(pack, index);
    }

    public static IImage loadImage(String path, int index) {
        return createImage(readPack(ImageLoader.class.getResourceAsStream(path)), index);
    }

    public static byte[][] readPack(InputStream in) {
        try {
            DataInputStream data = new DataInputStream(in);
            byte[][] entries = new byte[data.readUnsignedShort()][];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new byte[data.readInt()];
                // readFully waits for the full entry or throws EOFException, which the catch turns
                // into null.
                data.readFully(entries[i]);
            }
            data.close();
            return entries;
        } catch (Exception e) {
            return null;
        }
    }

    public static IImage createImage(byte[][] entries, int index) {
        if (entries == null || index < 0 || index >= entries.length || entries[index].length == 0) {
            return null;
        }
        return DriverManager.imageFactory.createImage(entries[index], 0, entries[index].length);
    }
}
