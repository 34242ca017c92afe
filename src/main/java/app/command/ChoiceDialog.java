package app.command;

import game.platform.IImage;

import java.util.Vector;

import vn.me.screen.MessageBox;
import vn.me.screen.command.Command;
import vn.me.screen.event.CommandListener;
import vn.me.screen.item.Drawable;

// An information/choice box: a picture (or the icons of a list of items), a title, lines of text and up to three commands.
// With no right command it gets the Close that Dialog gives others.
public class ChoiceDialog extends MessageBox
{
  private ChoiceDialog(String text, IImage[] pictures, Command left, Command center, Command right)
  {
    super(text, pictures, left, center, right, 0);
    if (right == null) {
      this.rightCommand = Command.cancel;
    }
  }

  // preview of the items (Drawables) about to be worn
  public ChoiceDialog(CommandListener handler, Vector items, byte gender, String title, String[] lines, Command left, Command center, Command right)
  {
    this(join("", title, lines), icons(items), left, center, right);
  }

  // a dialog pushed by the server
  public ChoiceDialog(CommandListener handler, int id, byte type, String title, String[] lines, Command left, Command center, Command right)
  {
    this(join("", title, lines), null, left, center, right);
  }

  public ChoiceDialog(CommandListener handler, IImage image, String title, String[] lines, Command left, Command center, Command right)
  {
    this(join("", title, lines), new IImage[] { image }, left, center, right);
  }

  public ChoiceDialog(CommandListener handler, String header, String title, String[] lines, Command left, Command center, Command right)
  {
    this(join(header, title, lines), null, left, center, right);
  }

  private static String join(String header, String title, String[] lines)
  {
    StringBuffer text = new StringBuffer();
    if (header.length() > 0) {
      text.append(header).append('\n');
    }
    text.append(title);
    for (int i = 0; i < lines.length; i++) {
      text.append('\n').append(lines[i]);
    }
    return text.toString();
  }

  private static IImage[] icons(Vector items)
  {
    IImage[] icons = new IImage[items.size()];
    for (int i = 0; i < icons.length; i++) {
      icons[i] = ((Drawable) items.elementAt(i)).getIcon();
    }
    return icons;
  }
}
