package app.command;

import farm.game.client.ui.message.MessageScreen;
import java.util.Vector;

// One-shot receiver of the friend list asked for by CommandHandler case 12.
public final class ResultListener extends MessageScreen
{
  public ResultListener(CommandHandler owner)
  {
  }

  public void setMessages(Vector rows)
  {
    CommandHandler.showList(rows);
  }
}
