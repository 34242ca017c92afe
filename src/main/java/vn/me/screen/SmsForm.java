package vn.me.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Native form used when the phone cannot open an SMS editor itself: the listener gets the OK (send) and BACK commands.
public class SmsForm extends Form
{
  public TextField body;

  public SmsForm(String title, String text, CommandListener listener, Display display)
  {
    super(title);
    this.body = new TextField("", text, Math.max(160, text.length()), TextField.ANY);
    append(this.body);
    addCommand(new Command("G\u1eedi", Command.OK, 1));
    addCommand(new Command("Tr\u1edf v\u1ec1", Command.BACK, 2));
    setCommandListener(listener);
  }
}
