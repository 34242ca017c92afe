package vn.me.screen;

import game.platform.IImage;

import vn.me.core.BaseCanvas;
import vn.me.screen.common.Assets;
import vn.me.screen.common.FontRenderer;
import vn.me.screen.item.Drawable;

// One selectable list row showing a Drawable; subclasses paint the row.
public class ItemSlot extends Container
{
  // marquee painters of the row name, unfocused and focused
  public static FontRenderer nameText = new FontRenderer(Assets.defaultFont);
  public static FontRenderer focusedNameText = new FontRenderer(new Font(0xFFFFFF, 1, 8));
  // description font of an unfocused row
  public static Font plainFont = new Font(0x808080);
  public Drawable item;
  public int margin = 1;
  // 40x20 strip: left arrow at 0..20, right arrow at 20..40
  public IImage arrows;
  public int offsetX;
  public int highlight;
  public int textColor;
  public int borderColor;
  private IImage badge;
  private int badgeColor;

  public ItemSlot(Drawable item, int width, int height)
  {
    this.item = item;
    this.width = width;
    this.height = height;
    this.font = Assets.defaultFont;
  }

  public void setBadge(IImage icon, int color)
  {
    this.badge = icon;
    this.badgeColor = color;
  }

  public void paintContent()
  {
    if (this.badge != null) {
      int w = this.badge.getWidth() + 2;
      BaseCanvas.graphics.setColor(this.badgeColor);
      BaseCanvas.graphics.fillRect(this.width - w, 0, w, this.badge.getHeight() + 2);
      BaseCanvas.graphics.drawImage(this.badge, this.width - w + 1, 1, 0);
    }
    super.paintContent();
  }
}
