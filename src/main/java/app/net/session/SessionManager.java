/*
 * Static session state and the actions that use it. connect replaces any open main connection with
 * a new one to host and port, which delivers to ServerSession. sendClientInfo and resumeSession
 * write on that connection, so connect must have run first. sendSms hands the message to the
 * platform and reports the outcome through the listeners it is given.
 */
package app.net.session;

import java.util.Vector;

import app.errors.GameProtocol;
import app.login.LoginScreen;
import vn.me.core.BaseCanvas;
import vn.me.net.Connection;
import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.event.CommandListener;

/** State and actions of the main session. */
public final class SessionManager {

    public static String host;
    public static int port;
    public static String masterHost;
    public static int masterPort;
    public static boolean canReconnect;
    public static CommandListener pendingCallback;
    public static Vector serverList;

    public static void connect() {
        // Closing the old connection first leaves only one main connection open.
        if (GameProtocol.connection != null) {
            GameProtocol.connection.close();
        }
        GameProtocol.connection = new Connection(host, port, ServerSession.getInstance());
        GameProtocol.connection.open();
    }

    /** -36: UTF version, UTF platform, i screen width, i screen height. */
    public static void sendClientInfo() {
        Packet packet = new Packet(-36);
        // String.valueOf turns a missing property into the text "null" instead of passing null to
        // writeUTF.
        packet.writeUTF(String.valueOf(BaseCanvas.instance.midlet.getAppProperty("MIDlet-Version")));
        packet.writeUTF(String.valueOf(System.getProperty("microedition.platform")));
        packet.writeInt(BaseCanvas.width);
        packet.writeInt(BaseCanvas.height);
        GameProtocol.connection.send(packet);
        packet.release();
    }

    public static void onLoginSuccess() {
        Dialog.closeWaiting();
    }

    /** 33: UTF nick (check session; the reply is 33). */
    public static void resumeSession() {
        Packet packet = new Packet(33);
        packet.writeUTF(LoginScreen.nick);
        GameProtocol.connection.send(packet);
        packet.release();
    }

    /** url is "sms://" + number. */
    public static void sendSms(String body, String url, CommandListener onSent, CommandListener onFail) {
        try {
            BaseCanvas.instance.midlet.platformRequest("sms:" + url.substring(6) + "?body=" + body);
            // onSent runs as soon as platformRequest returns without throwing, and onFail runs if
            // it throws; a null listener is skipped.
            if (onSent != null) {
                onSent.onCommand(null);
            }
        } catch (Exception e) {
            if (onFail != null) {
                onFail.onCommand(null);
            }
        }
    }
}
