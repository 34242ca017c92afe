package app.command;

import vn.me.screen.InputScreen;
import vn.me.screen.command.Command;
import vn.me.screen.event.CommandListener;

// A form whose OK (command 25) goes to CommandHandler, which checks every field is filled before submit() fires the caller's command.
public class DataDialog extends InputScreen
{
  private Command submitCommand;

  public DataDialog(CommandListener handler, int id, String title, String[] labels, byte[] fieldTypes, Command left, Command center, Command right)
  {
    super(title, labels, types(fieldTypes), new Command(25, center.label, handler), right);
    this.leftCommand = left;
    this.submitCommand = center;
  }

  private static int[] types(byte[] fieldTypes)
  {
    int[] types = new int[fieldTypes.length];
    for (int i = 0; i < types.length; i++) {
      types[i] = fieldTypes[i];
    }
    return types;
  }

  // the caller's command gets the (first) field as its data
  public void submit()
  {
    this.submitCommand.data = this.items[0];
    this.submitCommand.perform(new Object[] { this.submitCommand, this.items[0] });
  }
}
