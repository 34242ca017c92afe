/*
 * Builds one message-box text from text 555 followed by each entry on its own line, read when the
 * screen is constructed.
 */
package app.ui;

import app.farm.ui.FarmSprite;

import java.util.Vector;

import vn.me.screen.MessageBox;
import vn.me.screen.command.Command;

// The session's message log (entries, one line each; emptied at logout).
public class ReloadScreen extends MessageBox
{
  public static Vector entries = new Vector();

  public ReloadScreen()
  {
    super(text(), null, null, Command.cancel, 0);
  }

  /**
   * Entries added after construction do not appear until a new screen is built.
   */
  private static String text()
  {
    StringBuffer text = new StringBuffer(FarmSprite.getText(555));
    for (int i = 0; i < entries.size(); i++) {
      text.append('\n').append(entries.elementAt(i));
    }
    return text.toString();
  }

  public void show()
  {
    show(true);
  }
}
