/*
 * What list items supply to be painted: texts and icons.
 */
package vn.me.screen.item;

import game.platform.IImage;

public interface Drawable
{
  String getName();

  String getDescription();

  IImage getIcon();

  String getValueText();

  IImage getCornerIcon();
}
