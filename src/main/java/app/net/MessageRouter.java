/*
 * A lazily created single router. It sends command 108 packets to GameProtocol and 110 packets to
 * ResponseDispatcher, and prints any other command. When the main connection drops, it also closes
 * the resource connection.
 */
package app.net;

import app.errors.GameProtocol;
import app.net.callback.ResourceCache;
import app.net.callback.ResponseDispatcher;
import vn.me.net.Packet;

/** Routes the main connection's game-layer packets (those ServerSession does not consume). */
public final class MessageRouter {

    private static MessageRouter instance;

    public static MessageRouter getInstance() {
        if (instance == null) {
            instance = new MessageRouter();
        }
        return instance;
    }

    public final void onMessage(Packet packet) {
        switch (packet.command) {
            case 108:
                GameProtocol.onMessage(packet);
                break;
            case 110:
                ResponseDispatcher.getInstance().onMessage(packet);
                break;
            default:
                System.out.println("Unhandled command: " + packet.command);
                break;
        }
    }

    public final void onDisconnect() {
        // ResourceCache.close also clears ResponseDispatcher's callbacks, so pending image
        // requests are dropped.
        ResourceCache.close();
    }
}
