package app.ui;

import javax.microedition.midlet.MIDlet;

import vn.me.core.BaseCanvas;
import vn.me.screen.MessageBox;
import vn.me.screen.command.Command;

// About box: the game's name, version and vendor from the JAD.
public class InfoScreen extends MessageBox
{
  public InfoScreen()
  {
    super(text(), null, null, Command.cancel, 0);
  }

  private static String text()
  {
    MIDlet midlet = BaseCanvas.instance.midlet;
    return midlet.getAppProperty("MIDlet-Name") + "\n" + midlet.getAppProperty("MIDlet-Version") + "\n" + midlet.getAppProperty("MIDlet-Vendor");
  }
}
