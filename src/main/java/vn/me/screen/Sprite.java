/*
 * A focusable label that draws an optional icon, then its text, inside the padding, and adds a
 * blue rectangle over the inherited border while focused. setImage grows the height to fit the
 * icon plus two pixels. The three-argument form first fixes an icon box and whether the icon is
 * centred in it. paintContent starts the text two pixels past the icon or box, and uses a font of
 * textColor that is built once and then kept.
 */
package vn.me.screen;

import game.platform.IImage;

import vn.me.core.BaseCanvas;
import vn.me.screen.common.Assets;
import vn.me.screen.geom.Size;

// A focusable label with an icon before its text.
public class Sprite extends Label
{
  public IImage image;
  public int iconStyle;
  // text colour, 0 = the font's own
  public int textColor;
  private Size box;
  private boolean centered;
  private Font colored;

  public Sprite()
  {
    this("", Assets.defaultFont);
  }

  public Sprite(String text, Font font)
  {
    super(text, font);
    this.focusable = true;
  }

  public void setImage(IImage image)
  {
    this.image = image;
    // The height only ever grows: an 18-high icon makes a 16-high sprite 20 high, while a shorter
    // icon leaves it as it is.
    if (image != null && image.getHeight() + 2 > this.height) {
      this.height = image.getHeight() + 2;
    }
  }

  // the icon takes a box of the given size, centred in it when center is set
  public void setImage(IImage image, Size box, boolean center)
  {
    this.box = box;
    this.centered = center;
    setImage(image);
  }

  public void paintContent()
  {
    int x = this.padding;
    if (this.image != null) {
      int w = this.box != null ? this.box.width : this.image.getWidth();
      // Centring example: a box 24 wide and an icon 16 wide put the icon at padding + 4.
      int ix = this.centered ? x + (w - this.image.getWidth() >> 1) : x;
      BaseCanvas.graphics.drawImage(this.image, ix, this.height >> 1, 6);
      x += w + 2;
    }
    Font f = this.font;
    if (this.textColor != 0) {
      if (this.colored == null) {
        this.colored = new Font(this.textColor);
      }
      f = this.colored;
    }
    f.drawString(BaseCanvas.graphics, this.text, x, this.height - f.getHeight() >> 1, 20);
  }

  public void paintBorder()
  {
    super.paintBorder();
    if (this.focused) {
      BaseCanvas.graphics.setColor(0x316AC5);
      BaseCanvas.graphics.drawRect(0, 0, this.width - 1, this.height - 1);
    }
  }
}
