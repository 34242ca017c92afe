/*
 * Lays the message box out once, in its constructor. The text is split at each newline and every
 * piece is wrapped to the inner width, with an optional centred row of pictures above it and, for
 * type 2, a badge animated by frame count below. The height comes from the line count, the
 * pictures and the badge, is capped to the space above the soft keys, and the box is centred in
 * that space. paintContent then draws in the same order.
 */
package vn.me.screen;

import game.platform.IImage;

import java.util.Vector;

import vn.me.core.BaseCanvas;
import vn.me.screen.command.Command;
import vn.me.screen.common.Assets;
import vn.me.screen.common.Layout;

// A centred box of text ('\n' starts a new line) with an optional row of pictures above it and up to three commands.
public class MessageBox extends Dialog
{
  // 0 message, 2 waiting (a turning badge under the text)
  public int type;
  private String[] lines;
  private IImage[] pictures;
  private int pictureHeight;

  public MessageBox(String text, Command left, Command center, Command right, int type)
  {
    this(text, null, left, center, right, type);
  }

  public MessageBox(String text, IImage[] pictures, Command left, Command center, Command right, int type)
  {
    this.type = type;
    this.pictures = pictures;
    this.font = Assets.defaultFont;
    this.padding = Layout.padding;
    // The box is the screen width minus four paddings, but at most 200.
    int w = Math.min(BaseCanvas.width - (Layout.padding << 2), 200);
    Vector all = new Vector();
    int start = 0;
    // Using <= means text ending in a newline still gets a last piece. Empty pieces wrap to no
    // lines, so "a\n\nb" gives two lines, not three.
    while (start <= text.length()) {
      int end = text.indexOf('\n', start);
      if (end < 0) {
        end = text.length();
      }
      String[] part = this.font.wrap(text.substring(start, end), w - (this.padding << 1));
      for (int i = 0; i < part.length; i++) {
        all.addElement(part[i]);
      }
      start = end + 1;
    }
    this.lines = new String[all.size()];
    all.copyInto(this.lines);
    if (pictures != null) {
      for (int i = 0; i < pictures.length; i++) {
        // pictureHeight is the tallest picture plus one padding; null entries are skipped.
        if (pictures[i] != null && pictures[i].getHeight() + this.padding > this.pictureHeight) {
          this.pictureHeight = pictures[i].getHeight() + this.padding;
        }
      }
    }
    // Example: three lines of a 12-pixel font with padding 4 and no pictures give 36 + 8 = 44.
    // Type 2 then adds the badge frame height plus 4.
    int h = this.lines.length * this.font.getHeight() + (this.padding << 1) + this.pictureHeight;
    if (type == 2) {
      h += Assets.badge.frameHeight + this.padding;
    }
    h = Math.min(h, BaseCanvas.height - Layout.softKeyHeight);
    // The >> operator binds looser than -, so x is half of the screen width minus w, and y is half
    // of the height above the soft keys minus h.
    setBounds(BaseCanvas.width - w >> 1, BaseCanvas.height - Layout.softKeyHeight - h >> 1, w, h);
    this.leftCommand = left;
    this.middleCommand = center;
    this.rightCommand = right;
  }

  public void paintContent()
  {
    int y = this.padding;
    if (this.pictureHeight > 0) {
      int total = 0;
      for (int i = 0; i < this.pictures.length; i++) {
        if (this.pictures[i] != null) {
          total += this.pictures[i].getWidth() + this.padding;
        }
      }
      // total includes a trailing padding after the last picture, and adding one padding back
      // before halving centres the row. Example: width 200 with two 40-wide pictures and padding 4
      // gives total 88 and x = 58, leaving 58 pixels on each side.
      int x = this.width - total + this.padding >> 1;
      for (int i = 0; i < this.pictures.length; i++) {
        if (this.pictures[i] != null) {
          BaseCanvas.graphics.drawImage(this.pictures[i], x, y, 0);
          x += this.pictures[i].getWidth() + this.padding;
        }
      }
      y += this.pictureHeight;
    }
    for (int i = 0; i < this.lines.length; i++) {
      // Anchor 17 is TOP plus HCENTER, so each line is centred on the middle of the box.
      this.font.drawString(BaseCanvas.graphics, this.lines[i], this.width >> 1, y, 17);
      y += this.font.getHeight();
    }
    if (this.type == 2) {
      // frameCount >> 1 moves the badge on by one frame every second tick.
      Assets.badge.drawFrame(BaseCanvas.graphics, BaseCanvas.frameCount >> 1, this.width >> 1, y + this.padding, 17);
    }
  }
}
