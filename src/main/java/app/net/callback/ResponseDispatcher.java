/*
 * Listens on the resource connection and dispatches incoming packets by a leading sub-type byte.
 * It shows message dialogs or calls one-shot callbacks registered under string keys. A single
 * lazily created instance is shared through getInstance(). The lock object ties waitBriefly(),
 * which blocks for up to one second, to onConnected(), which wakes any waiting threads.
 * sendRequest() sends while holding the same lock.
 */
package app.net.callback;

import java.util.Hashtable;

import vn.me.net.ConnectionListener;
import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.Screen;
import vn.me.screen.event.CommandListener;

/**
 * Handles server response packets:
 *  - Message dialogs
 *  - Command callbacks (with key lookup)
 *  - Waiting for the connection
 *
 */
public final class ResponseDispatcher implements ConnectionListener {

    private static ResponseDispatcher instance;
    /**
     * Maps String keys to CommandListener. Registering an existing key replaces the earlier
     * callback.
     */
    private Hashtable callbacks = new Hashtable();
    private final Object lock = new Object();

    public final void register(String key, CommandListener callback) {
        this.callbacks.put(key, callback);
    }

    public final void clearCallbacks() {
        this.callbacks.clear();
    }

    public static ResponseDispatcher getInstance() {
        if (instance == null) {
            instance = new ResponseDispatcher();
        }
        return instance;
    }

    public final void waitBriefly() {
        try {
            synchronized (this.lock) {
                // Returns after at most 1000 ms, or sooner if onConnected() calls notifyAll. An
                // interrupt ends the wait silently.
                this.lock.wait(1000L);
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Route an incoming message by its sub-protocol type byte.
     *
     * Supported types:
     * <ul>
     *   <li>1 - Generic dialog popup</li>
     *   <li>2, 4 - Keyed callback with a data payload</li>
     *   <li>3 - Multi-part message; the parts are read and dropped</li>
     * </ul>
     */
    public final void onMessage(Packet message) {
        try {
            byte subType = message.input().readByte();
            switch (subType) {
                default: {
                    break;
                }
                case 1: {
                    String text = message.input().readUTF();
                    Dialog.showMessage(text);
                    Dialog dialog = Screen.currentOverlay;
                    // Both flags are set on the overlay that showMessage just made current.
                    dialog.persistent = true;
                    dialog.keepOpen = true;
                    break;
                }
                case 2: 
                case 4: {
                    String key = message.input().readUTF();
                    int bufLen = message.input().readInt();
                    // With a length of 0 or less, no payload is read and the callback is neither
                    // called nor removed.
                    if (bufLen > 0) {
                        byte[] buf = new byte[bufLen];
                        message.input().read(buf);
                        System.out.println(new StringBuffer().append("doCallBack|").append(key).toString());
                        if (key != null) {
                            // Removing before the call makes each registration fire at most once.
                            // The listener receives Object[]{key, payload}.
                            CommandListener cb = (CommandListener) this.callbacks.remove(key);
                            if (cb != null) {
                                cb.onCommand(new Object[]{key, buf});
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    message.input().readUTF();
                    int numParts = message.input().readInt();
                    message.input().readInt();
                    // Each part is read as an int length and then its bytes. Parts with a length
                    // of 0 or less stay null, and the array is discarded when the case ends.
                    byte[][] parts = new byte[numParts][];
                    int i = 0;
                    while (i < numParts) {
                        int partLen = message.input().readInt();
                        if (partLen > 0) {
                            parts[i] = new byte[partLen];
                            message.input().read(parts[i]);
                        }
                        ++i;
                    }
                    break;
                }
            }
            message.release();
        } catch (Exception e) {
            return;
        }
    }

    public final void onDisconnect() {
        ResourceCache.close();
    }

    public final void onConnected() {
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    public final void onConnectionFail() {
        ResourceCache.close();
    }

    public final void sendRequest(int playerId, String path) {
        synchronized (this.lock) {
            // The body is the player id, then the byte 2, then the path as UTF, written in that
            // order.
            Packet msg = new Packet(110);
            msg.writeInt(playerId);
            msg.writeByte(2);
            msg.writeUTF(path);
            ResourceCache.connection.send(msg);
            msg.release();
        }
    }
}
