/*
 * Holds changeable layout metrics and colours and paints the soft-key bar at the bottom and the
 * title bar at the top, both over Screen.headerImage in a white font.
 */
package vn.me.screen.common;

import game.platform.IGraphics;

import vn.me.core.BaseCanvas;
import vn.me.screen.Component;
import vn.me.screen.Container;
import vn.me.screen.Font;
import vn.me.screen.Screen;
import vn.me.screen.command.Command;

public final class Layout {

    public static int padding = 3;
    public static int softKeyHeight = 20;
    public static int headerHeight = 22;
    public static int itemHeight = 36;
    public static int messageHeight = 20;
    public static int messageBackground = 0;
    public static int messageFontMode = 1;
    public static int headerColorTop = 0x5FC0DE;
    public static int headerColorBottom = 0x316AC5;
    public static int headerLineColor = 0xFFFFFF;
    public static int backgroundColor = 0xFFFFFF;
    private static Font barFont = new Font(0xFFFFFF, 1, 8);

    // the bar shows the commands the soft keys would fire now
    public static void paintSoftKeys(Screen s) {
        IGraphics g = BaseCanvas.graphics;
        int y = BaseCanvas.height - softKeyHeight;
        // Resets the clip to the whole screen so the bar is not cut by a clip left by an earlier
        // paint.
        g.setClip(0, 0, BaseCanvas.width, BaseCanvas.height);
        g.drawImage(Screen.headerImage, 0, y, 0);
        Container panel = s.getFocusedPanel();
        Component c = panel == null ? null : panel.getFocused(true);
        boolean free = Screen.currentOverlay == null;
        // A command of the focused widget or of its ancestors wins. The screen's own commands show
        // only with no overlay open, and its left one is also hidden while its popup menu is open.
        Command left = c != null && c.getLeftCommand() != null ? c.getLeftCommand() : (free && s.popupMenu == null ? s.leftCommand : null);
        Command middle = c != null && c.getMiddleCommand() != null ? c.getMiddleCommand() : (free ? s.middleCommand : null);
        Command right = c != null && c.getRightCommand() != null ? c.getRightCommand() : (free ? s.rightCommand : null);
        // Centres the text vertically: a 12-pixel font in the 20-pixel bar starts 4 pixels down.
        // Anchors 20, 17 and 24 mean left, centre and right, each with top.
        y += (softKeyHeight - barFont.getHeight()) >> 1;
        if (left != null) {
            barFont.drawString(g, left.label, padding, y, 20);
        }
        if (middle != null) {
            barFont.drawString(g, middle.label, BaseCanvas.centerX, y, 17);
        }
        if (right != null) {
            barFont.drawString(g, right.label, BaseCanvas.width - padding, y, 24);
        }
    }

    public static void paintTitle(String text) {
        IGraphics g = BaseCanvas.graphics;
        g.setClip(0, 0, BaseCanvas.width, BaseCanvas.height);
        g.drawImage(Screen.headerImage, 0, 0, 0);
        barFont.drawString(g, text, BaseCanvas.centerX, (headerHeight - barFont.getHeight() >> 1) + 1, 17);
    }
}
