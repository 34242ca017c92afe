/*
 * Runs the login menu: the stored nick and password fill two text fields, and onCommand handles
 * the soft keys, the options menu and the dialogs it opens (register, server choice, password
 * recovery, exit). Every network action first checks isConnected, which compares the open
 * connection with SessionManager's host and port, connects when they differ, and then sends its
 * packet. Choosing a server only changes that host and port, so the next send reconnects. A server
 * list request on a new connection is deferred through SessionManager.pendingCallback, which calls
 * onCommand(null) once the handshake is done.
 */
package app.login;

import java.util.Vector;

import app.command.GameState;
import app.errors.GameProtocol;
import app.event.Fonts;
import app.main.AppController;
import app.net.session.SessionManager;
import app.server.ServerEntry;
import vn.me.core.BaseCanvas;
import vn.me.net.Connection;
import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.Font;
import vn.me.screen.InputScreen;
import vn.me.screen.Screen;
import vn.me.screen.TextField;
import vn.me.screen.command.Command;
import vn.me.screen.common.Layout;

/** The main menu: nick and password, log in, remember login, register, server choice, exit. */
public final class LoginScreen extends Screen {

    /**
     * Read once at class load; a missing record leaves these null and the fields empty.
     */
    public static String nick = GameProtocol.readStringRecord("nick");
    public static String password = GameProtocol.readStringRecord("pass");
    /**
     * Set when request 64 is sent and cleared when the list is shown.
     */
    public static boolean waitingServerList;
    private TextField nickField;
    private TextField passField;
    private int top;
    private int rowHeight;

    public LoginScreen() {
        super(true);
        this.screenId = "LOGIN_SCREEN";
        this.title = GameProtocol.getText(266);
        int fontHeight = Fonts.font.getHeight();
        this.top = Layout.headerHeight + Layout.padding;
        // One row holds a label, a field and padding on both sides, e.g. font 12, field 20,
        // padding 4 gives 12 + 20 + 8 = 40 px.
        this.rowHeight = fontHeight + Layout.softKeyHeight + (Layout.padding << 1);
        int width = BaseCanvas.width - (Layout.padding << 1);
        // Each field sits under its label line: the label at the row top, the field fontHeight + 2
        // below it.
        this.nickField = new TextField(Layout.padding, this.top + fontHeight + 2, width, Layout.softKeyHeight);
        this.passField = new TextField(Layout.padding, this.top + this.rowHeight + fontHeight + 2, width, Layout.softKeyHeight);
        // Input type 2 marks the password field, the same type given to the two password entries
        // of the registration form.
        this.passField.inputType = 2;
        if (nick != null) {
            this.nickField.setText(nick);
        }
        if (password != null) {
            this.passField.setText(password);
        }
        addWidget(this.nickField);
        addWidget(this.passField);
        this.leftCommand = new Command(10, GameProtocol.getText(275), this);
        this.middleCommand = new Command(11, GameProtocol.getText(266), this);
        this.rightCommand = new Command(12, GameProtocol.getText(139), this);
    }

    public final void reset() {
        super.reset();
        // Focus goes to the nick field only when no dialog is open, so an open dialog keeps its
        // input.
        if (currentOverlay == null) {
            this.nickField.requestFocus();
        }
    }

    public final void paintBackground() {
        super.paintBackground();
        Font font = Fonts.font;
        // The rows below the two fields start at top + 2 * rowHeight. In the last line, + binds
        // tighter than <<, so the offset is (fontHeight + padding) * 2, e.g. (12 + 4) * 2 = 32.
        int y = this.top + (this.rowHeight << 1);
        font.drawString(BaseCanvas.graphics, GameProtocol.getText(298), Layout.padding, this.top, 20);
        font.drawString(BaseCanvas.graphics, GameProtocol.getText(375), Layout.padding, this.top + this.rowHeight, 20);
        font.drawString(BaseCanvas.graphics, (AppController.rememberLogin ? "[x] " : "[ ] ") + GameProtocol.getText(488), Layout.padding, y, 20);
        font.drawString(BaseCanvas.graphics, GameProtocol.getText(331), Layout.padding, y + font.getHeight() + Layout.padding, 20);
        font.drawString(BaseCanvas.graphics, GameState.serverName, Layout.padding, y + (font.getHeight() + Layout.padding << 1), 20);
    }

    // a touch on the "remember" line toggles it
    public final void onPress(int x, int y) {
        // The hit band is the remember line painted in paintBackground, one font height tall; x is
        // ignored, and a hit returns without passing the press to the widgets.
        int rememberY = this.top + (this.rowHeight << 1);
        if (currentOverlay == null && this.popupMenu == null && y >= rememberY && y < rememberY + Fonts.font.getHeight()) {
            AppController.rememberLogin = !AppController.rememberLogin;
            return;
        }
        super.onPress(x, y);
    }

    public final void onCommand(Object o) {
        if (o == null) {
            // run as SessionManager.pendingCallback once the new connection's handshake is done
            sendServerListRequest();
            return;
        }
        Command cmd = (Command) ((Object[]) o)[0];
        // Ids 10 to 12 are the soft keys; any higher id first closes a popup menu that is still
        // open.
        if (cmd.id >= 13 && this.popupMenu != null) {
            hideMenu();
        }
        switch (cmd.id) {
            case 10: {
                Vector menu = new Vector();
                // The label shows the flag's state when the menu opens and is not updated if the
                // flag changes while the menu is open.
                menu.addElement(new Command(14, (AppController.rememberLogin ? "[x] " : "[ ] ") + GameProtocol.getText(488), this));
                menu.addElement(new Command(15, GameProtocol.getText(385), this));
                menu.addElement(new Command(17, GameProtocol.getText(428), this));
                menu.addElement(new Command(20, GameProtocol.getText(154), this));
                showMenu(menu, 0);
                return;
            }
            case 11: {
                // The nick is trimmed but the password is not, so spaces in a password count.
                String name = this.nickField.getText().trim();
                String pass = this.passField.getText();
                if (name.length() == 0) {
                    Dialog.showMessage(GameProtocol.getText(393));
                } else if (pass.length() == 0) {
                    Dialog.showMessage(GameProtocol.getText(394));
                } else {
                    login(name, pass, AppController.rememberLogin);
                }
                return;
            }
            case 12:
                Dialog.showConfirm(GameProtocol.getText(140), new Command(13, GameProtocol.getText(580), this), Command.cancel);
                return;
            case 13:
                // The run flag is cleared before the midlet is told it is destroyed.
                BaseCanvas.running = false;
                BaseCanvas.instance.midlet.notifyDestroyed();
                return;
            case 14:
                AppController.rememberLogin = !AppController.rememberLogin;
                return;
            case 15:
                Dialog.showInput(GameProtocol.getText(385), new String[]{GameProtocol.getText(298), GameProtocol.getText(375), GameProtocol.getText(397)},
                        new int[]{0, 2, 2}, new Command(16, GameProtocol.getText(385), this), Command.cancel);
                return;
            case 16: {
                // The open overlay is taken to be the input form shown by case 15.
                InputScreen form = (InputScreen) currentOverlay;
                String name = form.getValue(0).trim();
                String pass = form.getValue(1);
                if (name.length() == 0) {
                    Dialog.showMessage(GameProtocol.getText(132));
                } else if (pass.length() == 0) {
                    Dialog.showMessage(GameProtocol.getText(133));
                } else if (!pass.equals(form.getValue(2))) {
                    Dialog.showMessage(GameProtocol.getText(322));
                } else {
                    Dialog.dismiss();
                    // The new nick and password are stored and put in the fields before the reply
                    // arrives, so the log-in key can use them at once.
                    nick = name;
                    password = pass;
                    this.nickField.setText(name);
                    this.passField.setText(pass);
                    Dialog.showWaiting(GameProtocol.getText(386));
                    if (!isConnected()) {
                        SessionManager.connect();
                    }
                    // 35: UTF nick, UTF password; the reply is 35 (REGISTER_INFO)
                    Packet packet = new Packet(35);
                    packet.writeUTF(name);
                    packet.writeUTF(pass);
                    GameProtocol.connection.send(packet);
                    packet.release();
                }
                return;
            }
            case 17:
                // A null or empty cached list asks the master server; otherwise the cached list is
                // shown without a request.
                if (SessionManager.serverList == null || SessionManager.serverList.isEmpty()) {
                    requestServerList();
                } else {
                    showServerList();
                }
                return;
            case 18: {
                // cmd.data is the ServerEntry attached by showServerList. Only the target changes
                // here: the open connection stays until isConnected sees the new host and port and
                // a send reconnects.
                ServerEntry entry = (ServerEntry) cmd.data;
                SessionManager.host = entry.host;
                SessionManager.port = entry.port;
                GameState.serverName = entry.name;
                return;
            }
            case 19:
                // The refresh entry always asks again, even when a list is cached.
                requestServerList();
                return;
            case 20:
                Dialog.showInput(GameProtocol.getText(154), new String[]{GameProtocol.getText(519)}, new int[]{0},
                        new Command(21, GameProtocol.getText(337), this), Command.cancel);
                return;
            case 21: {
                // The overlay is the one-field input form opened by case 20.
                String name = ((InputScreen) currentOverlay).getValue(0).trim();
                if (name.length() == 0) {
                    Dialog.showMessage(GameProtocol.getText(178));
                    return;
                }
                Dialog.dismiss();
                Dialog.showWaiting(GameProtocol.getText(352));
                if (!isConnected()) {
                    SessionManager.connect();
                }
                // 73: UTF nick; the reply is 73 (the SMS to send for a new password)
                Packet packet = new Packet(73);
                packet.writeUTF(name);
                GameProtocol.connection.send(packet);
                packet.release();
                return;
            }
            default:
                super.onCommand(o);
                return;
        }
    }

    /** Shows the server chooser over SessionManager.serverList. */
    public final void showServerList() {
        waitingServerList = false;
        Vector servers = SessionManager.serverList;
        // An empty list shows message 553 and no menu; the list must not be null here.
        if (servers.isEmpty()) {
            Dialog.showMessage(GameProtocol.getText(553));
            return;
        }
        Vector menu = new Vector();
        for (int i = 0; i < servers.size(); i++) {
            ServerEntry entry = (ServerEntry) servers.elementAt(i);
            menu.addElement(new Command(18, entry.name, entry, this));
        }
        // The refresh entry is added last, after every server entry.
        menu.addElement(new Command(19, GameProtocol.getText(548), this));
        showMenu(menu, 0);
    }

    /** The list is asked of the master server. */
    private void requestServerList() {
        // The target becomes the master server, so isConnected is true only if the open connection
        // already goes to it.
        SessionManager.host = SessionManager.masterHost;
        SessionManager.port = SessionManager.masterPort;
        Dialog.showWaiting(GameProtocol.getText(83));
        if (isConnected()) {
            sendServerListRequest();
        } else {
            // a new connection clears waitingServerList, so ask once its handshake is done
            SessionManager.pendingCallback = this;
            SessionManager.connect();
        }
    }

    // 64: empty; the reply is 64 (the server list)
    private static void sendServerListRequest() {
        // The flag is set before the packet goes out, so it is already true when the reply
        // arrives.
        waitingServerList = true;
        Packet packet = new Packet(64);
        GameProtocol.connection.send(packet);
        packet.release();
    }

    /** Names the current server after the list's entry for it. */
    public static void applyServerList() {
        Vector servers = SessionManager.serverList;
        for (int i = 0; i < servers.size(); i++) {
            ServerEntry entry = (ServerEntry) servers.elementAt(i);
            // The loop does not break, so if two entries match, the later one names the server.
            if (entry.host.equals(SessionManager.host) && entry.port == SessionManager.port) {
                GameState.serverName = entry.name;
            }
        }
    }

    private static boolean isConnected() {
        Connection connection = GameProtocol.connection;
        // A connection counts only if it is open and goes to the same host and port, e.g. after
        // case 18 picks another server this is false and the next send connects first.
        return connection != null && !connection.closed && SessionManager.host.equals(connection.host) && SessionManager.port == connection.port;
    }

    /** 1: UTF nick, UTF password; the reply is 3 (success) or 4 (failure). */
    public static void login(String nick, String password, boolean remember) {
        // The nick, password and remember flag are stored before the waiting dialog and the send,
        // whatever the reply turns out to be.
        LoginScreen.nick = nick;
        LoginScreen.password = password;
        AppController.rememberLogin = remember;
        Dialog.showWaiting(GameProtocol.getText(265));
        if (!isConnected()) {
            SessionManager.connect();
        }
        Packet packet = new Packet(1);
        packet.writeUTF(nick);
        packet.writeUTF(password);
        GameProtocol.connection.send(packet);
        packet.release();
    }
}
