/*
 * Static helpers for random numbers, clamping and magnitudes, dotted and shortened number text,
 * splitting a second count into clock parts, and flipping an image left to right. The one shared
 * Random behind randomInt is the only state.
 */
package app.event;

import game.platform.DriverManager;
import game.platform.IImage;

import java.util.Random;

public final class NumberFormat {

    private static Random random = new Random();

    public static int randomInt(int n) {
        return random.nextInt(n);
    }

    public static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    // thousands separated by dots: 1.234.567
    public static String format(long v) {
        // Works on the digits of the magnitude and puts the sign back last; a dot precedes each
        // digit that has a multiple of three digits after it, so in 1234567 (seven digits) dots
        // fall before indexes 1 and 4.
        String digits = Long.toString(v < 0 ? -v : v);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                sb.append('.');
            }
            sb.append(digits.charAt(i));
        }
        return v < 0 ? "-" + sb.toString() : sb.toString();
    }

    // 999, 1,2K, 12K, 3M
    public static String formatShort(long v) {
        long magnitude = v < 0 ? -v : v;
        if (magnitude < 1000L) {
            return Long.toString(v);
        }
        long unit = magnitude < 1000000L ? 1000L : 1000000L;
        long whole = magnitude / unit;
        // One decimal, cut and not rounded: 1234 gives tenth 234*10/1000 = 2, so "1,2K"; 12345
        // shows "12K" because the decimal appears only while the whole part is below 10.
        long tenth = magnitude % unit * 10L / unit;
        return (v < 0 ? "-" : "") + whole + (whole < 10L && tenth != 0L ? "," + tenth : "") + (unit == 1000L ? "K" : "M");
    }

    // {hours, minutes, seconds, days}
    public static byte[] splitDuration(int seconds) {
        // 90061 seconds give {1, 1, 1, 1}; hours wrap at 24 because whole days go in the last
        // slot.
        return new byte[]{(byte) (seconds / 3600 % 24), (byte) (seconds / 60 % 60), (byte) (seconds % 60), (byte) (seconds / 86400)};
    }

    public static IImage mirrorImage(IImage image) {
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        image.getRGB(src, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each row is copied in reverse, so pixel x takes source pixel w-1-x.
                dst[y * w + x] = src[y * w + w - 1 - x];
            }
        }
        return DriverManager.imageFactory.createRGBImage(dst, w, h, true);
    }
}
