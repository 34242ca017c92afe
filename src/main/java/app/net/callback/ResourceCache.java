package app.net.callback;

import vn.me.net.Connection;

/** The second connection, to the resource (image) server. */
public final class ResourceCache {

    public static String host;
    public static int port;
    public static Connection connection;

    public static void connect() {
        if (connection != null) {
            connection.close();
        }
        connection = new Connection(host, port, ResponseDispatcher.getInstance());
        connection.open();
    }

    public static void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        ResponseDispatcher.getInstance().clearCallbacks();
    }

    /** Makes sure the connection is up (or opening); a live one is kept. */
    public static void reset() {
        if (connection == null) {
            connect();
            ResponseDispatcher.getInstance().waitBriefly();
        }
    }
}
