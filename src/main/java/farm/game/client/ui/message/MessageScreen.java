package farm.game.client.ui.message;

import java.util.Vector;

// The one-shot receiver of the next requested mail list or buddy list.
public abstract class MessageScreen {
    public static MessageScreen instance;

    public abstract void setMessages(Vector rows);
}
