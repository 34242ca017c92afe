/*
 * Handles the main game connection: connect, fail and disconnect events, plus commands from the
 * server that are not forwarded elsewhere. After connecting it sends client info. The server's -36
 * reply then calls SessionManager.pendingCallback, which is set to this object on reconnect paths,
 * so onCommand() resumes the session. A login-success packet fills GameState.localPlayer, connects
 * ResourceCache, opens AreaSelectScreen and restores the cached friend list. Commands without a
 * case here go to MessageRouter. Any exception while reading is caught and prints an empty line.
 */
package app.net.session;

import app.cache.ui.AreaSelectScreen;
import app.cache.ui.BuddyScreen;
import app.cache.ui.FriendEntry;
import app.command.GameState;
import app.errors.GameProtocol;
import app.errors.CacheEntry;
import app.event.SceneManager;
import app.farm.ui.FarmSprite;
import app.hatchery.HatcheryScreen;
import app.handlers.WorldMapScreen;
import app.login.LoginScreen;
import app.main.AppController;
import app.net.MessageRouter;
import app.net.callback.ResourceCache;
import app.server.ServerEntry;
import app.ui.ProfileSetupScreen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import vn.me.net.ConnectionListener;
import vn.me.net.Packet;
import vn.me.screen.Dialog;
import vn.me.screen.Screen;
import vn.me.screen.SmsForm;
import vn.me.screen.command.Command;
import vn.me.screen.event.CommandListener;
import vn.me.screen.common.ImageCache;
import vn.me.core.BaseCanvas;

public final class ServerSession implements ConnectionListener, CommandListener {

	private SessionDispatcher dispatcher = new SessionDispatcher();
	private static ServerSession instance;

	public static ServerSession getInstance() {
		if (instance == null) {
			instance = new ServerSession();
		}
		return instance;
	}

	public final void onConnected() {
		System.out.println(new StringBuffer().append("Connected to : ").append(GameProtocol.connection.host).append(":").append(GameProtocol.connection.port).toString());
		SessionManager.sendClientInfo();
		LoginScreen.waitingServerList = false;
	}

	public final void onConnectionFail() {
		System.out.println("onConnectionFail");
		// canReconnect allows a single fallback. It is cleared before the master server is tried,
		// so a second failure shows the session-failed dialog. Cases 33 and 32 set it again.
		if (!SessionManager.canReconnect) {
			this.dispatcher.showSessionFailed();
		} else {
			SessionManager.pendingCallback = this;
			SessionManager.host = SessionManager.masterHost;
			SessionManager.port = SessionManager.masterPort;
			SessionManager.canReconnect = false;
			System.out.println(new StringBuffer().append("Reconnect to master server: ").append(SessionManager.host).append(":").append(SessionManager.port).toString());
			SessionManager.connect();
		}
	}

	public final void onDisconnect() {
		System.out.println("onDisconnect");
		MessageRouter.getInstance().onDisconnect();
		HatcheryScreen.clear();
		// Returns to the login screen first, then waits 100 ms before clearing image and scene
		// caches and the world-map statics. pendingCallback is cleared last, so a later -36 reply
		// does nothing.
		new LoginScreen().changeScreen(0);
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
		}
		ImageCache.clear();
		SceneManager.resetState();
		if (WorldMapScreen.inPublicMap) {
			WorldMapScreen.resetStatic();
			WorldMapScreen.inPublicMap = false;
		}
		SessionManager.pendingCallback = null;
	}

	public final void onMessage(Packet serverMessage) {
		System.out.println(new StringBuffer().append("SERVER Message: ").append(serverMessage.command).toString());
		try {
			switch (serverMessage.command) {
			case -36:
				if (serverMessage.input().readByte() == 1) {
					// Runs the pending callback once and then clears it.
					if (SessionManager.pendingCallback != null) {
						SessionManager.pendingCallback.onCommand(null);
						SessionManager.pendingCallback = null;
					}
					System.out.println("SERVER: SET_CLIENT_INFO: OK");
				} else {
					this.dispatcher.showSessionFailed();
					System.out.println("SERVER: SET_CLIENT_INFO: FAIL");
				}
				break;
			case 3: {
				System.out.println("SERVER LOGIN_SUCESS");
				ResourceCache.host = SessionManager.host;
				// These defaults are replaced by the host and port read from the packet below,
				// unless reading fails before that point.
				ResourceCache.port = 19129;
				try {
					if (AppController.rememberLogin) {
						GameProtocol.writeStringRecord("nick", LoginScreen.nick);
						GameProtocol.writeStringRecord("pass", LoginScreen.password);
					} else {
						GameProtocol.deleteRecord("nick");
						GameProtocol.deleteRecord("pass");
					}
				} catch (Exception e) {
				}
				SessionManager.onLoginSuccess();
				try {
					// Fields are read in wire order: id, name, display name, profile flag, avatar
					// type, then resource host and port.
					GameState.localPlayer = new CacheEntry();
					GameState.localPlayer.id = serverMessage.input().readInt();
					GameState.localPlayer.name = serverMessage.input().readUTF();
					GameState.localPlayer.displayName = serverMessage.input().readUTF();
					boolean hasProfile = serverMessage.input().readBoolean();
					GameState.localPlayer.avatarType = serverMessage.input().readByte();
					ResourceCache.host = serverMessage.input().readUTF();
					ResourceCache.port = serverMessage.input().readInt();
					ResourceCache.connect();
					SceneManager.spawnPlayer();
					new AreaSelectScreen().changeScreen(0);
					// Without a profile, profile setup starts, and the request, category loads and
					// friend-list restore below are skipped.
					if (!hasProfile) {
						new ProfileSetupScreen().start(true);
						return;
					}
					Packet request = new Packet(108);
					try {
						request.output().writeByte(1);
						request.output().writeByte(88);
					} catch (Exception e) {
					}
					GameProtocol.connection.send(request);
					request.release();
					FarmSprite.loadCategory((byte) 4, 0);
					FarmSprite.loadCategory((byte) 1, 0);
					FarmSprite.loadCategory((byte) 3, 0);
					FarmSprite.loadCategory((byte) 2, 0);
					FarmSprite.loadCategory((byte) 0, 0);
					GameState.loadSettings();
					// Restore the friend list from the record store
					Hashtable friendCache = BuddyScreen.friendCache;
					try {
						if (friendCache == null) {
							friendCache = BuddyScreen.friendCache = new Hashtable();
						}
						byte[] data = GameProtocol.readRecord("cachedFriendListRMS");
						if (data == null || data.length == 0) {
							return;
						}
						DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
						if (dis.available() > 0) {
							friendCache.clear();
						}
						while (dis.available() > 0) {
							int key = dis.readInt();
							String value = dis.readUTF();
							friendCache.put(new Integer(key), value);
						}
						// Every path in this case returns, so control never falls into case 4.
						return;
					} catch (Exception e) {
						return;
					}
				} catch (Exception e) {
					return;
				}
			}
			case 4: {
				System.out.println("SERVER LOGIN_FAIL");
				Dialog.showMessage(serverMessage.input().readUTF(), true);
				break;
			}
			case 74: {
				String sms = serverMessage.input().readUTF();
				String address = serverMessage.input().readUTF();
				String message = serverMessage.input().readUTF();
				SessionManager.sendSms(sms, new StringBuffer().append("sms://").append(address).toString(), new SmsSentCallback(this, message), new SmsFailCallback(this));
				break;
			}
			case 64: {
				Dialog.closeWaiting();
				int numItems = serverMessage.input().readInt();
				Vector itemList = new Vector();
				for (int i = 0; i < numItems; ++i) {
					// Java evaluates arguments left to right, so the fields are read in this
					// order: two trimmed strings, then three ints.
					itemList.addElement(new ServerEntry(serverMessage.input().readUTF().trim(), serverMessage.input().readUTF().trim(),
							serverMessage.input().readInt(), serverMessage.input().readInt(), serverMessage.input().readInt()));
				}
				SessionManager.serverList = itemList;
				LoginScreen.applyServerList();
				// The list is only shown automatically when the login screen is current and still
				// waiting for it.
				if (BaseCanvas.currentScreen instanceof LoginScreen && LoginScreen.waitingServerList) {
					((LoginScreen) BaseCanvas.currentScreen).showServerList();
				}
				break;
			}
			case 35: {
				System.out.println("SERVER REGISTER_INFO");
				String username = serverMessage.input().readUTF();
				boolean available = serverMessage.input().readBoolean();
				String smsPrefix = serverMessage.input().readUTF();
				String sendTo = serverMessage.input().readUTF();
				System.out.println(new StringBuffer().append("username: ").append(username).toString());
				System.out.println(new StringBuffer().append("available:").append(available).toString());
				System.out.println(new StringBuffer().append("smsPrefix: ").append(smsPrefix).toString());
				System.out.println(new StringBuffer().append("sendTo: ").append(sendTo).toString());
				AppController.instance.onRegisterInfo(username, available, smsPrefix, sendTo);
				break;
			}
			case 73: {
				System.out.println("SERVER GET_SMS_SYNTAX");
				byte actionID = serverMessage.input().readByte();
				String smsContent = serverMessage.input().readUTF();
				String smsNumber = serverMessage.input().readUTF();
				System.out.println(new StringBuffer().append("subId: ").append(actionID).toString());
				System.out.println(new StringBuffer().append("smsData:").append(smsContent).toString());
				System.out.println(new StringBuffer().append("address: ").append(smsNumber).toString());
				AppController.instance.onSmsSyntax(actionID, smsContent, smsNumber);
				break;
			}
			case 33: {
				boolean sameServer = serverMessage.input().readBoolean();
				// When the session is on the same server, only reconnecting is re-enabled.
				// Otherwise the new address is used, and the client reconnects and logs in again.
				// The last login argument is true only when a "pass" record is stored.
				if (sameServer) {
					SessionManager.canReconnect = true;
				} else {
					SessionManager.host = serverMessage.input().readUTF();
					SessionManager.port = serverMessage.input().readInt();
					System.out.print(new StringBuffer().append("Check session fail. Reset server to : ").append(SessionManager.host).append(":").append(SessionManager.port).toString());
					Dialog.showWaiting(GameProtocol.getText(352));
					SessionManager.connect();
					LoginScreen.login(LoginScreen.nick, LoginScreen.password, GameProtocol.readPlainString("pass") != null);
				}
				break;
			}
			case 32: {
				boolean accepted = serverMessage.input().readBoolean();
				if (accepted) {
					// Skips an int the client does not use.
					serverMessage.input().readInt();
					String serverIp = serverMessage.input().readUTF();
					int serverPort = serverMessage.input().readInt();
					System.out.println(new StringBuffer().append("Received request change to: ").append(serverIp).append(":").append(serverPort).toString());
					// Set even when the address is unchanged. A reconnect happens only if host or
					// port differs, and its -36 reply then resumes the session through onCommand.
					SessionManager.pendingCallback = this;
					if (!serverIp.equals(SessionManager.host) || serverPort != SessionManager.port) {
						SessionManager.host = serverIp;
						SessionManager.port = serverPort;
						SessionManager.canReconnect = true;
						GameProtocol.connection.close();
						System.out.println(new StringBuffer().append("Close session OK. Connecting to: ").append(SessionManager.host).append(":").append(SessionManager.port).toString());
						SessionManager.connect();
					}
				}
				break;
			}
			case 10: {
				String message = serverMessage.input().readUTF();
				System.out.println(new StringBuffer().append("ERROR: ").append(message).toString());
				((Screen) BaseCanvas.currentScreen).clearOverlays();
				Dialog.showMessage(message);
				Dialog dialog = Screen.currentOverlay;
				dialog.persistent = true;
				dialog.keepOpen = true;
				break;
			}
			case 71: {
				Screen window = (Screen) BaseCanvas.getCurrent();
				// Closes the current top overlay, skips one byte, then shows the text that
				// follows.
				window.popOverlay(Screen.currentOverlay);
				serverMessage.input().readByte();
				Dialog.showMessage(serverMessage.input().readUTF());
				break;
			}
			case 72: {
				byte actionID = serverMessage.input().readByte();
				String data;
				// A leading -1 means the real action id is in the next byte and there is no text
				// payload, so data stays null.
				if (actionID == -1) {
					actionID = serverMessage.input().readByte();
					data = null;
				} else {
					data = serverMessage.input().readUTF();
				}
				switch (actionID) {
				case 1:
					try {
						((Screen) BaseCanvas.getCurrent()).popOverlay(Screen.currentOverlay);
						// Opens the platform's SMS handler with the text as its body. If that
						// throws, a native SmsForm with the same text is shown instead.
						BaseCanvas.instance.midlet.platformRequest(new StringBuffer().append("sms:?body=").append(data).toString());
						return;
					} catch (Exception e) {
						SmsForm form = new SmsForm(GameProtocol.getText(222), data, AppController.instance,
								Display.getDisplay(BaseCanvas.instance.midlet));
						BaseCanvas.nativeFormShown = true;
						Display.getDisplay(BaseCanvas.instance.midlet).setCurrent(form);
						return;
					}
				case 2:
				case 9:
					AppController.openLink(data);
					return;
				case 3:
				case 10:
					Dialog.showChoice(GameProtocol.getText(30), (Command) null,
							new Command(2, GameProtocol.getText(337), data, this.dispatcher), (Command) null, true);
					break;
				default:
					break;
				}
				break;
			}
			case 44: {
				Dialog.closeWaiting();
				Vector friends = new Vector();
				// Entries are read until the packet is exhausted. Only types 1, 2 and 4 carry a
				// leading state byte before the four strings.
				while (serverMessage.input().available() > 0) {
					byte itemType = serverMessage.input().readByte();
					FriendEntry friend = new FriendEntry(itemType);
					if (itemType == 2 || itemType == 4 || itemType == 1) {
						friend.state = serverMessage.input().readByte();
					}
					friend.userName = serverMessage.input().readUTF();
					friend.displayName = serverMessage.input().readUTF();
					friend.description = serverMessage.input().readUTF();
					friend.time = serverMessage.input().readUTF();
					friends.addElement(friend);
				}
				BuddyScreen friendList = new BuddyScreen();
				friendList.setItems(friends);
				friendList.switchTo(1, true);
				break;
			}
			default: {
				// Any command without a case here is forwarded unchanged.
				MessageRouter.getInstance().onMessage(serverMessage);
				break;
			}
			}
		} catch (Exception e) {
			System.out.println("");
		}
	}

	public final void onCommand(Object param) {
		// Reached through SessionManager.pendingCallback after a successful -36 reply. The
		// argument is null there and is not used.
		SessionManager.resumeSession();
	}
}
