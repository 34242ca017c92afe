/*
 * Draws one list row for a Drawable item in one of several layouts chosen by mode, and drives the
 * timed changes of those layouts. paintContent draws the shared icon column, the name and the
 * focus clip, then the extras of the current mode: a count box, value text, a progress bar, a
 * growth gauge, a countdown, or the two-player match view of mode 5. drawTitle draws the
 * description line, and update advances the optional animation, moves a row from mode 2 to mode 3
 * and finally removes it. The static columnWidth is shared by all rows so that their text columns
 * line up.
 */
package app.ui;

import app.event.text.FloatingText;
import app.event.Fonts;
import app.farm.hud.CacheUtil;
import app.model.Crop2;
import app.farm.ui.ListEntry;
import app.cache.model.Monster;
import game.platform.DriverManager;
import game.platform.IImage;

import vn.me.screen.Container;
import vn.me.screen.Font;
import vn.me.screen.ItemSlot;
import vn.me.screen.Label;
import vn.me.screen.Screen;
import vn.me.screen.common.Animation;
import vn.me.screen.item.Drawable;
import vn.me.screen.common.Assets;
import vn.me.screen.common.Layout;
import vn.me.core.BaseCanvas;

public final class StatusPanel extends ItemSlot
{
  /**
   * Selects the layout in paintContent and update; mode 5 returns early, and a value outside 0 to
   * 4 draws only the shared parts.
   */
  public byte mode;
  private Label label;
  private Animation animation;
  private int frameCount;
  private int frameIndex;
  private long lastFrameTime;
  private long startTime;
  private IImage overlayImage;
  /**
   * Static and shared by every panel: the constructor resets it to 43, and paintContent widens it
   * to the widest icon drawn so far.
   */
  private static int columnWidth;
  /**
   * Built once by buildGradient and reused by every panel in mode 2.
   */
  private static IImage gradientImage;

  public StatusPanel(Drawable item, int width, int height)
  {
    super(item, width, height);
    columnWidth = 43;
  }

  public final void setAnimation(Animation animation, int frameCount)
  {
    this.animation = animation;
    // A frameCount above 0 enables both the frame drawing in paintContent and the frame stepping
    // in update.
    this.frameCount = frameCount;
  }

  public final void paintBackground()
  {
    if (this.focused) {
      BaseCanvas.graphics.setColor(-13538619);
      BaseCanvas.graphics.fillRect(0, 0, this.width, this.height);
    }
  }

  public final void paintBorder() {
    BaseCanvas.graphics.setColor(13684415);
    BaseCanvas.graphics.drawLine(0, 0, this.width, 0);
    BaseCanvas.graphics.setColor(14934224);
    BaseCanvas.graphics.drawLine(0, 1, this.width, 1);
  }

  public final void onFocusGained()
  {
    super.onFocusGained();
    refresh();
    // The label is created only when the item has a description and lives only while the panel has
    // focus; onFocusLost removes it.
    String title = this.item.getDescription();
    if (title != null) {
      this.label = new Label(title, this.font);
      int labelX = columnWidth;
      // In mode 5 the label is centred on the screen width, or starts at 0 when the title is wider
      // than the screen.
      if (this.mode == 5) {
        int titleWidth = this.font.stringWidth(title);
        if (BaseCanvas.width > titleWidth)
          labelX = (BaseCanvas.width - titleWidth) / 2;
        else {
          labelX = 0;
        }
      }
      this.label.setBounds(labelX, this.height - this.font.getHeight() - this.margin - 8, this.width - (Layout.padding * 2) - columnWidth, this.font.getHeight() + Layout.padding * 2);
      add(this.label);
      this.label.refresh();
    }
  }

  public final void onFocusLost() {
    super.onFocusLost();
    remove(this.label);
    this.label = null;
  }

  public final void paintContent()
  {
    // Mode 5: two-player match view with avatars, badges, names and the amount.
    if (this.mode == 5) {
      Monster monster = (Monster)this.item;
      // Each player slot is guarded separately, so a missing left or right player just leaves that
      // side blank.
      IImage leftPhoto = monster.players != null && monster.players[0] != null ? monster.players[0].getAvatar(false) : null;
      IImage rightPhoto = monster.players != null && monster.players[1] != null ? monster.players[1].getAvatar(true) : null;
      String matchInfo = monster.getStake() + " thóc";
      if (leftPhoto != null) {
        BaseCanvas.graphics.drawImage(leftPhoto, Layout.padding, Layout.padding, 0);
        if (monster.isReady(true))
          BaseCanvas.graphics.drawImage(CacheUtil.badges[0], leftPhoto.getWidth() + Layout.padding, Layout.padding, 0);
      }
      if (rightPhoto != null) {
        BaseCanvas.graphics.drawImage(rightPhoto, this.width - Layout.padding - rightPhoto.getWidth(), this.height - Layout.padding - rightPhoto.getHeight(), 0);
        if (monster.isReady(false))
          BaseCanvas.graphics.drawImage(CacheUtil.badges[0], this.width - Layout.padding - rightPhoto.getWidth() - CacheUtil.badges[0].getWidth(), this.height - Layout.padding - rightPhoto.getHeight(), 0);
      }
      Font font = Fonts.font;
      if (this.focused) {
        font = Fonts.selectedFont;
      }
      int infoWidth = font.stringWidth(matchInfo);
      // The stake text is treated as at least 80 pixels wide when sizing the layout and its
      // backdrop.
      infoWidth = infoWidth > 80 ? infoWidth : 80;
      boolean centered = false;
      if (leftPhoto != null) {
        // centered becomes true when the left photo and the stake text together are wider than the
        // screen minus two paddings; the player number and stake then get backdrops so they stay
        // readable over the photo.
        centered = leftPhoto.getWidth() + infoWidth > BaseCanvas.width - (Layout.padding * 2);
      }

      int cursorY = ((this.height >> 1) - 2) - font.getHeight() - (Layout.padding * 2);
      String playerNum = "P." + (monster.roomId + 1);
      // Centres the icon and the number together; with a 16-pixel icon and 20-pixel text, cursorX
      // is centerX - 18.
      int cursorX = BaseCanvas.centerX - (CacheUtil.playerIcon.getWidth() + font.stringWidth(playerNum) >> 1);
      if (centered)
      {
        Draw.backdrop(cursorX - 3, cursorY - 2, CacheUtil.playerIcon.getWidth() + font.stringWidth(playerNum) + 6, CacheUtil.playerIcon.getHeight());
      }
      BaseCanvas.graphics.drawImage(CacheUtil.playerIcon, cursorX - 2, cursorY - 2, 0);
      font.drawString(BaseCanvas.graphics, playerNum, cursorX + CacheUtil.playerIcon.getWidth(), cursorY, 0);
      cursorY += font.getHeight() + 4;
      if (centered)
      {
        Draw.backdrop(BaseCanvas.centerX - (infoWidth >> 1), cursorY, infoWidth + 2, font.getHeight() + 2);
      }
      font.drawString(BaseCanvas.graphics, matchInfo, BaseCanvas.centerX, cursorY, 17);

      String leftName = monster.players != null && monster.players[0] != null ? monster.players[0].name : null;
      if (leftName != null) {
        font.drawString(BaseCanvas.graphics, leftName, Layout.padding, this.height - font.getHeight() - Layout.padding, 0);
      }
      String rightName = monster.players != null && monster.players[1] != null ? monster.players[1].name : null;
      if (rightName != null) {
        font.drawString(BaseCanvas.graphics, rightName, BaseCanvas.width - Layout.padding, Layout.padding, 24);
      }
      return;
    }
    Drawable drawable = this.item;
    IImage icon = drawable.getIcon();
    int nameY = this.margin;
    // The icon column is the wider of the icon and columnWidth; with columnWidth 43, a 50-pixel
    // icon raises columnWidth to 50 for every panel, while a 30-pixel icon is padded to 43.
    int iconWidth = icon != null ? icon.getWidth() : 0;
    if (iconWidth > columnWidth) {
      columnWidth = iconWidth;
    } else {
      iconWidth = columnWidth;
    }
    if (this.label != null) {
      // Keeps the focus label aligned with a column that may have just widened.
      this.label.x = columnWidth;
    }

    if ((this.focused) || (this.pressed)) {
      int clipX = BaseCanvas.graphics.getClipX();
      int clipY = BaseCanvas.graphics.getClipY();
      int clipW = BaseCanvas.graphics.getClipWidth();
      int clipH = BaseCanvas.graphics.getClipHeight();
      int captionHeight = Fonts.selectedFont.getHeight();
      // The base class content is clipped to the area right of the icon column and below the
      // caption height, then the previous clip is restored so later drawing is not cut off.
      BaseCanvas.graphics.clipRect(iconWidth, captionHeight, this.width - iconWidth, this.height - captionHeight);
      super.paintContent();
      BaseCanvas.graphics.setClip(clipX, clipY, clipW, clipH);
    }

    if (this.frameCount > 0) {
      this.animation.drawFrame(BaseCanvas.graphics, this.frameIndex, 0, 0, 20);
    }
    if (icon != null) {
      BaseCanvas.graphics.drawImage(icon, iconWidth >> 1, this.height >> 1, 3);
      if (this.overlayImage != null) {
        BaseCanvas.graphics.drawImage(this.overlayImage, Layout.padding >> 1, Layout.padding >> 1, 0);
      }
    }
    int iconTextX = Layout.padding + iconWidth;
    // When focused, the name is clipped to the text area so it cannot overlap the icon column.
    if (this.focused) {
      int textClipX = BaseCanvas.graphics.getClipX();
      int textClipY = BaseCanvas.graphics.getClipY();
      int textClipW = BaseCanvas.graphics.getClipWidth();
      int textClipH = BaseCanvas.graphics.getClipHeight();
      BaseCanvas.graphics.clipRect(iconTextX, 0, this.width - iconWidth, this.height);
      focusedNameText.drawString(BaseCanvas.graphics, drawable.getName(), iconTextX, nameY, 20);
      BaseCanvas.graphics.setClip(textClipX, textClipY, textClipW, textClipH);
      focusedNameText.advance();
    } else {
      nameText.drawString(BaseCanvas.graphics, drawable.getName(), iconTextX, nameY, 20);
      nameText.advance();
    }
    switch (this.mode) { case 4:
      drawTitle(drawable, icon, iconWidth);
      Crop2 crop = (Crop2)this.item;
      String amountText = crop.count + "";
      // The box is the count text width plus two paddings and ends two paddings from the right
      // edge; with padding 2 and text 10 wide it is 14 wide at width - 18. It is filled, given an
      // inner stroke inset by 1 pixel, then an outer border.
      int amountWidth = Fonts.countFont.stringWidth(amountText) + (Layout.padding * 2);
      BaseCanvas.graphics.setColor(-13538619);
      Draw.fillBox(this.width - amountWidth - (Layout.padding * 2), Layout.padding, amountWidth, Fonts.countFont.getHeight(), BaseCanvas.graphics);
      BaseCanvas.graphics.setColor(16777215);
      Draw.strokeBox(this.width - amountWidth - (Layout.padding * 2) + 1, Layout.padding + 1, amountWidth - 2, Fonts.countFont.getHeight() - 2, BaseCanvas.graphics);
      BaseCanvas.graphics.setColor(Fonts.borderColor);
      Draw.strokeBox(this.width - amountWidth - (Layout.padding * 2), Layout.padding, amountWidth, Fonts.countFont.getHeight(), BaseCanvas.graphics);
      Fonts.countFont.drawString(BaseCanvas.graphics, amountText, this.width - Layout.padding - amountWidth, Layout.padding, 0);
      break;
    case 0:
      drawTitle(drawable, icon, iconWidth);

      String value = drawable.getValueText();
      if (value != null)
        this.font.drawString(BaseCanvas.graphics, value, this.offsetX + this.width - Layout.padding, 1, 24);
      break;
    case 1:
      ListEntry entry = (ListEntry)this.item;
      // Skipped when total is 0, which also keeps the division below from dividing by zero.
      if (entry.total > 0) {
        int barX = Layout.padding + iconWidth;
        int barY = (this.height >> 1) + Layout.padding;
        BaseCanvas.graphics.setColor(14803425);
        Draw.fillBox(barX, barY, this.width - 40 - (Layout.padding * 4), 6, BaseCanvas.graphics);
        if (entry.quantity > 0) {
          BaseCanvas.graphics.setColor(16744192);
          // The filled part is quantity/total of the full bar width of width - 40 - 4 * padding;
          // with width 200 and padding 2 the bar is 152, so 3 of 4 fills 114. Multiplying before
          // dividing keeps the precision.
          Draw.fillBox(barX, barY, entry.quantity * (this.width - (Layout.padding * 4) - 40) / entry.total, 6, BaseCanvas.graphics);
        }

        BaseCanvas.graphics.setColor(Fonts.borderColor);
        Draw.strokeBox(barX, barY, this.width - 40 - (Layout.padding * 4), 6, BaseCanvas.graphics);
      }
      break;
    case 2:
      drawTitle(drawable, icon, iconWidth);
      buildGradient(this, iconWidth);
      BaseCanvas.graphics.drawImage(gradientImage, 0, 2, 0);
      Crop2 crop2 = (Crop2)drawable;
      BaseCanvas.graphics.setColor(14803425);
      // A 4-pixel-wide vertical gauge sits just inside the right edge of the icon column.
      int gaugeX = iconWidth - 4 - Layout.padding;
      Draw.fillBox(gaugeX, Layout.padding, 4, this.height - (Layout.padding * 2), BaseCanvas.graphics);
      if (crop2.progress > 0) {
        int bounce = -1;
        // (frameCount >> 1) % 8 cycles 0 to 7, and values 5 to 7 give -2, so the top of the gauge
        // dips one extra pixel for 3 of every 8 steps.
        if ((BaseCanvas.frameCount >> 1) % 8 > 4) {
          bounce = -2;
        }
        BaseCanvas.graphics.setColor(16744192);
        // Example: height 40, padding 2 and progress 50 give 36 * 50 / 100 - 1 = 17 pixels.
        int gaugeH = crop2.progress * (this.height - (Layout.padding * 2)) / 100 + bounce;
        Draw.fillBox(gaugeX, this.height - Layout.padding - gaugeH, 4, gaugeH, BaseCanvas.graphics);
        if (gaugeH < this.height - Layout.padding * 2 - Layout.padding) {
          BaseCanvas.graphics.fillRect(gaugeX, this.height - Layout.padding - gaugeH, 4, gaugeH >> 1);
        }
      }
      BaseCanvas.graphics.setColor(Fonts.borderColor);
      Draw.strokeBox(gaugeX, Layout.padding, 4, this.height - (Layout.padding * 2), BaseCanvas.graphics);
      break;
    case 3:
      drawTitle(drawable, icon, iconWidth);
      // Badge frames cycle 0 to 5, advancing one frame every two canvas frames.
      Assets.badge.drawFrame(BaseCanvas.graphics, (BaseCanvas.frameCount >> 1) % 6, iconWidth >> 1, this.height >> 1, 3);
      // Counts down from 3 in whole seconds since update entered mode 3; after 1500 ms it shows 2.
      long countdown = 3L - (System.currentTimeMillis() - this.startTime) / 1000L;
      Fonts.countFont.drawString(BaseCanvas.graphics, new StringBuffer().append(countdown).toString(), iconWidth >> 1, this.height - Fonts.countFont.getHeight() >> 1, 17);
    }

    IImage cornerIcon = drawable.getCornerIcon();
    if (cornerIcon != null)
      BaseCanvas.graphics.drawImage(cornerIcon, this.offsetX + this.width - Layout.padding, this.height - Layout.padding, 40);
  }

  // Builds once a solid image in the colour at the middle of the strip's third row.
  private static void buildGradient(StatusPanel panel, int iconWidth)
  {
    if (gradientImage == null) {
      // The image size comes from the first caller's iconWidth - 1 by height - 1, and later calls
      // reuse it whatever their size.
      int[] pixels = new int[(iconWidth - 1) * (panel.height - 1)];
      int[] buffer = new int[3 * Fonts.assets.gradientStrip.getWidth()];
      // Index of the middle pixel of row 2 in the three rows copied into buffer.
      int pixelIndex = (Fonts.assets.gradientStrip.getWidth() << 1) + (Fonts.assets.gradientStrip.getWidth() >> 1);
      Fonts.assets.gradientStrip.getRGB(buffer, 0, Fonts.assets.gradientStrip.getWidth(), 0, 0, Fonts.assets.gradientStrip.getWidth(), 3);
      for (int i = 0; i < pixels.length; i++) {
        pixels[i] = buffer[pixelIndex];
      }
      gradientImage = DriverManager.imageFactory.createRGBImage(pixels, iconWidth - 1, panel.height - 1, true);
    }
  }

  private void drawTitle(Drawable drawable, IImage icon, int iconWidth)
  {
    String title = drawable.getDescription();
    if (title != null) {
      int clipX = BaseCanvas.graphics.getClipX();
      int clipY = BaseCanvas.graphics.getClipY();
      int clipW = BaseCanvas.graphics.getClipWidth();
      int clipH = BaseCanvas.graphics.getClipHeight();
      BaseCanvas.graphics.clipRect(Layout.padding + (icon != null ? iconWidth : 0), this.height - this.font.getHeight() - this.margin - 10, this.width - 20 - Layout.padding - iconWidth, this.height);
      // When focused, the title is drawn only if arrows are present, using the panel font; when
      // not focused, plainFont is used.
      if ((this.focused) && (this.arrows != null))
        this.font.drawString(BaseCanvas.graphics, title, Layout.padding + iconWidth, this.height - this.font.getHeight() - this.margin - 10, 20);
      else if (!this.focused) {
        plainFont.drawString(BaseCanvas.graphics, title, Layout.padding + iconWidth, this.height - this.font.getHeight() - this.margin - 10, 20);
      }

      if (this.arrows != null) {
        // Two 20 by 20 regions of the arrows image are placed at offsets measured from the end of
        // the title text.
        BaseCanvas.graphics.drawRegion(this.arrows, 0, 0, 20, 20, 0, Layout.padding + iconWidth + plainFont.stringWidth(title) - 56, this.height - this.font.getHeight() - this.margin - 3, 6);
        BaseCanvas.graphics.drawRegion(this.arrows, 20, 0, 20, 20, 0, Layout.padding + iconWidth + plainFont.stringWidth(title) - 24, this.height - this.font.getHeight() - this.margin - 3, 6);
      }

      BaseCanvas.graphics.setClip(clipX, clipY, clipW, clipH);
    }
  }

  // Mode 2 fills the gauge; at 100 it turns into the 3-second countdown of mode 3,
  // after which the panel removes itself and shows a "+1" floating text.
  public final void update()
  {
    super.update();
    long currentTime = System.currentTimeMillis();
    // Steps the frame at most once every 100 ms and wraps back to frame 0 after the last one.
    if ((this.frameCount > 0) && (currentTime - this.lastFrameTime > 100L)) {
      this.lastFrameTime = currentTime;
      this.frameIndex += 1;
      if (this.frameIndex >= this.frameCount) {
        this.frameIndex = 0;
      }
    }
    switch (this.mode) {
    case 2:
      Crop2 crop = (Crop2)this.item;
      // The check comes before the increment, so progress 99 becomes 100 on one update and the
      // switch to mode 3 happens on the next.
      if (crop.progress >= 100) {
        this.mode = 3;
        this.startTime = currentTime;
        crop.task = null;
      }
      crop.progress += 1; break;
    case 3:
      // Once more than 3000 ms have passed, the panel removes itself from its parent, the parent
      // is laid out again, and a floating "+1" text with the item's reward name starts at the
      // screen centre.
      if (currentTime - this.startTime > 3000L) {
        Container container = parent;
        container.remove(this);
        container.relayout(1);
        FloatingText floatingText = new FloatingText(BaseCanvas.centerX, BaseCanvas.centerY, new StringBuffer().append("+1 ").append(((Crop2)this.item).rewardName).toString(), null, null);
        floatingText.start();
        Screen.animations.addElement(floatingText);
      }
      break;
    }
  }
}
