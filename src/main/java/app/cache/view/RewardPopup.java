/*
 * Shows a received amount as floating text at the screen centre with the money-change icon; adding
 * it to Screen.animations lets the screen run it.
 */
package app.cache.view;

import app.event.Fonts;
import app.event.text.FloatingText;
import app.farm.ui.FarmSprite;
import vn.me.core.BaseCanvas;
import vn.me.screen.Screen;

public final class RewardPopup
{
  public static void show(int amount)
  {
    FloatingText text = new FloatingText(BaseCanvas.centerX, BaseCanvas.centerY, FarmSprite.getText(80) + amount, Fonts.assets.moneyChangeIcon, null);
    text.start();
    Screen.animations.addElement(text);
  }
}
