/*
 * Receives a Connection's events; onMessage and onDisconnect arrive through Connection.dispatch.
 */
package vn.me.net;

public interface ConnectionListener {

    void onConnected();

    void onConnectionFail();

    void onDisconnect();

    void onMessage(Packet packet);
}
