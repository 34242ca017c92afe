/*
 * Static drawing helpers: rounded and plain boxes, a speech bubble, a value bar and the player
 * HUD. The helpers without an IGraphics parameter draw on BaseCanvas.graphics. drawHud builds its
 * strip on drawBackground and takes its font, colours and icon from Fonts.
 */
package app.ui;

import app.command.GameState;
import app.errors.CacheEntry;
import app.event.Assets;
import app.event.Fonts;
import app.event.NumberFormat;
import game.platform.IGraphics;
import game.platform.IImage;

import vn.me.core.BaseCanvas;

public final class Draw {

    // filled rounded box with a darker outline
    public static void drawBackground(int color, int x, int y, int w, int h) {
        IGraphics g = BaseCanvas.graphics;
        g.setColor(color);
        g.fillRoundRect(x, y, w, h, 6, 6);
        // Halves each colour channel for the outline; the shift runs before the mask, which clears
        // the bit each channel would pass to its neighbour, e.g. 0xFFFFFF becomes 0x7F7F7F.
        g.setColor(color >> 1 & 0x7F7F7F);
        g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
    }

    public static void backdrop(int x, int y, int w, int h) {
        drawBackground(0xFFFFFF, x, y, w, h);
    }

    public static void fillBox(int x, int y, int w, int h, IGraphics g) {
        g.fillRect(x, y, w, h);
    }

    public static void strokeBox(int x, int y, int w, int h, IGraphics g) {
        g.drawRect(x, y, w - 1, h - 1);
    }

    // speech bubble whose tail points down to (cx, tipY)
    public static void drawBubble(IGraphics g, int cx, int tipY, int w, int h) {
        // Centres the box on cx and ends it 10 px above the tip; the triangle fills that gap, e.g.
        // cx 100, tipY 200, w 60, h 20 gives a box at x 70..129, y 170..189.
        int x = cx - (w >> 1);
        int y = tipY - 10 - h;
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        g.fillTriangle(cx - 5, tipY - 10, cx + 5, tipY - 10, cx, tipY);
        g.setColor(0x808080);
        g.drawRect(x, y, w - 1, h - 1);
        // Only the two slanted edges are stroked, so the tail's top stays open against the box.
        g.drawLine(cx - 5, tipY - 10, cx, tipY);
        g.drawLine(cx + 5, tipY - 10, cx, tipY);
    }

    public static void drawBar(int color, int x, int y, int w, int h, int value, int max) {
        IGraphics g = BaseCanvas.graphics;
        g.setColor(0x333333);
        g.fillRect(x, y, w, h);
        // With a max of zero or less only the empty track and frame are drawn, which also avoids
        // dividing by zero.
        if (max > 0) {
            g.setColor(color);
            // Value is capped at max so the fill never passes w, e.g. w 100, value 30, max 120
            // gives 25 px.
            g.fillRect(x, y, w * Math.min(value, max) / max, h);
        }
        g.setColor(0);
        g.drawRect(x, y, w - 1, h - 1);
    }

    // the player HUD at the top of farm and map screens: name, level, and the own money (a visited owner's is not sent, 1/96)
    public static void drawHud(CacheEntry player, boolean compact) {
        IGraphics g = BaseCanvas.graphics;
        int lineHeight = Fonts.selectedFont.getHeight();
        String level = "Lv." + player.level;
        // Null for anyone but the local player, which leaves money out of both layouts.
        String money = player == GameState.localPlayer ? NumberFormat.format(player.money) : null;
        if (compact) {
            drawBackground(Fonts.highlight, 1, 1, BaseCanvas.width - 2, lineHeight + 4);
            Fonts.selectedFont.drawString(g, player.name + " " + level + (money == null ? "" : " " + money), 4, 3, 20);
            return;
        }
        // The full layout has name left and level right on one line, and money with its optional
        // icon on the line below.
        drawBackground(Fonts.highlight, 1, 1, BaseCanvas.width - 2, Assets.hudMargin - 2);
        Fonts.selectedFont.drawString(g, player.name, 4, 3, 20);
        Fonts.selectedFont.drawString(g, level, BaseCanvas.width - 4, 3, 24);
        if (money == null) {
            return;
        }
        int x = 4;
        IImage icon = Fonts.assets.moneyIcon;
        if (icon != null) {
            g.drawImage(icon, x, 3 + lineHeight, 20);
            // The text starts after the icon plus a 2 px gap.
            x += icon.getWidth() + 2;
        }
        Fonts.selectedFont.drawString(g, money, x, 3 + lineHeight, 20);
    }
}
