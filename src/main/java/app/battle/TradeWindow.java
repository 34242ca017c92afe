/*
 * Each stall keeps one caption. onEvent sets it, reset clears it, and paint draws it in a pale box
 * 100 pixels above the stall's point, or "$" when no caption is set. Offer events also append an
 * "owner - caption" line to the static offers list, which all stalls share. The static block fills
 * damageFrames once, when the class is first loaded.
 */
package app.battle;

import app.event.Fonts;
import app.event.NumberFormat;
import app.farm.hud.CacheUtil;
import app.ui.Draw;

import game.platform.IImage;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.Font;
import vn.me.screen.common.ImageLoader;

// A player's trade stall on the market map: shows the latest offer or message above the owner.
public final class TradeWindow {
    public static Vector offers = new Vector();
    public static IImage[] damageFrames = new IImage[8];
    private int x;
    private int y;
    private CacheUtil owner;
    private String text;

    static {
        byte[][] pack = ImageLoader.readPack(TradeWindow.class.getResourceAsStream("/bg.dat"));
        for (int i = 0; i < 8; i++) {
            // Pack entries 55 to 62 fill slots 0 to 7.
            damageFrames[i] = ImageLoader.createImage(pack, 55 + i);
        }
    }

    public TradeWindow(int x, int y, CacheUtil owner) {
        this.x = x;
        this.y = y;
        this.owner = owner;
    }

    public void reset() {
        this.text = null;
    }

    // event 1: an offer (name, amount, count); otherwise a message
    public void onEvent(byte event, String name, int amount, String extra, int count, String detail, String note) {
        if (event == 1) {
            // For name "Corn" and count 3, the caption is "Corn x3: " followed by the amount as
            // NumberFormat writes it.
            this.text = name + " x" + count + ": " + NumberFormat.format(amount);
            offers.addElement(this.owner.ownerName + " - " + this.text);
        } else {
            this.text = name;
        }
    }

    public void paint() {
        Font font = Fonts.font;
        String s = this.text != null ? this.text : "$";
        // The box is 8 pixels wider and 4 taller than the text and is centred on x; the text sits
        // 2 pixels below the box top, centred by anchor 17 (top, horizontal centre).
        int w = font.stringWidth(s) + 8;
        int h = font.getHeight() + 4;
        Draw.drawBackground(0xFFFFE0, this.x - (w >> 1), this.y - 100, w, h);
        font.drawString(BaseCanvas.graphics, s, this.x, this.y - 98, 17);
    }
}
