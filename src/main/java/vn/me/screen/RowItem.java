package vn.me.screen;

import vn.me.core.BaseCanvas;

// A list tile: the icon above the middle, the text below it; focused tiles are filled with focusColor.
public class RowItem extends Sprite
{
  public int iconAnchor;
  public int textAnchor;
  public int spacing;
  public Font focusFont;
  public int focusColor;
  // 0 plain row, 1 row with a menu on the left soft key
  public int state;

  public RowItem(String text, Font font)
  {
    super(text, font);
  }

  public void setStyle(int state)
  {
    this.state = state;
  }

  public void paintBackground()
  {
    if (this.focused) {
      BaseCanvas.graphics.setColor(this.focusColor);
      BaseCanvas.graphics.fillRect(0, 0, this.width, this.height);
    }
  }

  public void paintContent()
  {
    Font f = this.focused && this.focusFont != null ? this.focusFont : this.font;
    int cx = this.width >> 1;
    int ty = this.height - f.getHeight() >> 1;
    if (this.image != null) {
      BaseCanvas.graphics.drawImage(this.image, cx, this.height >> 1, this.iconAnchor | 1);
      ty = (this.height >> 1) + this.spacing;
    }
    f.drawString(BaseCanvas.graphics, this.text, cx, ty, this.textAnchor);
  }
}
