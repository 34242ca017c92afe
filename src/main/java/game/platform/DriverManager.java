/*
 * Static holders for the image factory and record manager, both set to MIDP implementations by
 * default.
 */
package game.platform;

import game.platform.midp.MidpImageFactory;
import game.platform.midp.MidpRecordManager;

public final class DriverManager {

    public static IImageFactory imageFactory = new MidpImageFactory();
    public static IRecordManager recordManager = new MidpRecordManager();
}
