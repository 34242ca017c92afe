/*
 * Pairs an LCDUI system font with a fixed colour. It measures text with that font, draws on an
 * IGraphics after setting both colour and font, and breaks text into lines that fit a given width.
 * The one-argument constructor gives the plain, small system font.
 */
package vn.me.screen;

import game.platform.IGraphics;

import java.util.Vector;

public final class Font {

    private javax.microedition.lcdui.Font font;
    private int color;

    public Font(int color) {
        this(color, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
    }

    public Font(int color, int style, int size) {
        this.color = color;
        // getFont returns the device's closest match, so heights and widths differ from device to
        // device.
        this.font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, style, size);
    }

    public int getHeight() {
        return this.font.getHeight();
    }

    public int stringWidth(String s) {
        return this.font.stringWidth(s);
    }

    public void drawString(IGraphics g, String s, int x, int y, int anchor) {
        if (s != null) {
            g.setColor(this.color);
            g.setFont(this.font);
            // Anchor 0 is replaced by 20, which is TOP plus LEFT (16 + 4) in MIDP.
            g.drawString(s, x, y, anchor == 0 ? 20 : anchor);
        }
    }

    // splits at spaces into lines no wider than maxWidth; a longer word is cut
    public String[] wrap(String s, int maxWidth) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // Each pass takes the text up to the next space. Two spaces in a row give an empty word,
        // which adds an extra space inside a line but is dropped at the start of one.
        while (start < s.length()) {
            int end = s.indexOf(' ', start);
            if (end < 0) {
                end = s.length();
            }
            String word = s.substring(start, end);
            start = end + 1;
            String next = line.length() == 0 ? word : line + " " + word;
            if (stringWidth(next) <= maxWidth) {
                line = next;
                continue;
            }
            // The line built so far is flushed first, and the word that did not fit then starts a
            // new line.
            if (line.length() > 0) {
                lines.addElement(line);
            }
            // A word too wide on its own is chopped. cut shrinks from length-1 until the prefix
            // fits, but never below one character, so the loop ends even when a single character
            // is too wide. Example: if four characters fit, "abcdef" yields the chunk "abcd" and
            // leaves "ef".
            while (word.length() > 1 && stringWidth(word) > maxWidth) {
                int cut = word.length() - 1;
                while (cut > 1 && stringWidth(word.substring(0, cut)) > maxWidth) {
                    cut--;
                }
                lines.addElement(word.substring(0, cut));
                word = word.substring(cut);
            }
            // The remainder, or the whole word when it fits, opens the next line so that following
            // words can join it.
            line = word;
        }
        // An empty string gives an empty array.
        if (line.length() > 0) {
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
