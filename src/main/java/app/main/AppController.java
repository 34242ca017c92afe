/*
 * MIDlet entry point. The first startApp reads the server address, points CommandHandler's parent
 * listener at this object, shows the canvas, opens the splash screen and runs the canvas on its
 * own thread; later calls only reshow the canvas. It also takes the server's registration-check
 * and SMS-syntax replies and turns them into SMS sends through SessionManager. It handles the
 * logout signal and closes native SMS forms. destroyApp stops the canvas loop by clearing
 * BaseCanvas.running.
 */
package app.main;

import app.command.CommandHandler;
import app.command.GameState;
import app.errors.GameProtocol;
import app.login.LoginScreen;
import app.net.session.ServerSession;
import app.net.session.SessionManager;
import app.net.session.SmsSentCallback;
import app.splash.SplashScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import vn.me.core.BaseCanvas;
import vn.me.screen.Dialog;
import vn.me.screen.SmsForm;

public final class AppController extends MIDlet implements CommandListener, vn.me.screen.event.CommandListener {

    public static AppController instance;
    public static boolean rememberLogin;
    private BaseCanvas canvas;
    private String smsContent;
    private String smsNumber;

    protected void startApp() {
        // A canvas that already exists means startApp has run before, so setup is skipped and the
        // app only returns to the canvas.
        if (this.canvas != null) {
            Display.getDisplay(this).setCurrent(this.canvas);
            return;
        }
        instance = this;
        // the server address is a MIDlet property (JAD), else a system property, else loopback
        SessionManager.masterHost = setting("Server-Host", "127.0.0.1");
        // parseInt throws if the configured port is not a number, which makes startApp fail.
        SessionManager.masterPort = Integer.parseInt(setting("Server-Port", "19128"));
        // SessionManager.connect reads host and port, so the first connection goes to the master
        // server.
        SessionManager.host = SessionManager.masterHost;
        SessionManager.port = SessionManager.masterPort;
        // Login counts as remembered when LoginScreen already holds a password at start.
        rememberLogin = LoginScreen.password != null;
        GameState.serverName = "";
        CommandHandler.parentListener = this;
        this.canvas = new BaseCanvas(this);
        Display.getDisplay(this).setCurrent(this.canvas);
        new SplashScreen().changeScreen(0);
        // The canvas thread starts only after the display and the first screen are set.
        new Thread(this.canvas).start();
    }

    /**
     * Looks up the JAD attribute first, then the system property, then the fallback; values that
     * are found are trimmed, but the fallback is returned as given.
     */
    private String setting(String name, String fallback) {
        String value = getAppProperty(name);
        if (value == null) {
            value = System.getProperty(name);
        }
        return value == null ? fallback : value.trim();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        BaseCanvas.running = false;
    }

    // reply 35 to a registration check
    public void onRegisterInfo(String username, boolean available, String smsPrefix, String sendTo) {
        Dialog.closeWaiting();
        // A name that is taken shows an error message, and no SMS is sent.
        if (!available) {
            Dialog.showMessage(username + " " + GameProtocol.getText(167));
            return;
        }
        // With prefix P and user bob, the body is "P bob " followed by the stored password, sent
        // to sendTo; success and failure each show their own text.
        SessionManager.sendSms(smsPrefix + " " + username + " " + LoginScreen.password, "sms://" + sendTo,
                new SmsSentCallback(null, GameProtocol.getText(387)), new SmsSentCallback(null, GameProtocol.getText(46)));
    }

    // reply 73 (e.g. password recovery): confirm, then send the given SMS
    public void onSmsSyntax(byte actionId, String smsContent, String smsNumber) {
        Dialog.closeWaiting();
        // Stored in fields because the send happens later, in onCommand, after the player
        // confirms.
        this.smsContent = smsContent;
        this.smsNumber = smsNumber;
        Dialog.showConfirm(GameProtocol.getText(174) + " " + GameProtocol.getText(291) + " " + GameProtocol.getText(356),
                new vn.me.screen.command.Command(1, GameProtocol.getText(337), this), vn.me.screen.command.Command.cancel);
    }

    public void onCommand(Object o) {
        // null is the logout signal; any other value comes from the confirm command created in
        // onSmsSyntax.
        if (o == null) {
            // CommandHandler.parentListener: the player has logged out
            GameProtocol.connection.close();
            ServerSession.getInstance().onDisconnect();
            return;
        }
        // Closes the confirm box before sending the stored SMS.
        Dialog.dismiss();
        SessionManager.sendSms(this.smsContent, "sms://" + this.smsNumber,
                new SmsSentCallback(null, GameProtocol.getText(350)), new SmsSentCallback(null, GameProtocol.getText(46)));
    }

    public static void openLink(String url) {
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
        }
    }

    // commands of the native SmsForm
    public void commandAction(Command c, Displayable d) {
        // Only OK opens the SMS request; every command then restores the canvas and clears the
        // native-form flag.
        if (c.getCommandType() == Command.OK) {
            try {
                platformRequest("sms:?body=" + ((SmsForm) d).body.getString());
            } catch (Exception e) {
            }
        }
        Display.getDisplay(this).setCurrent(BaseCanvas.instance);
        BaseCanvas.nativeFormShown = false;
    }
}
