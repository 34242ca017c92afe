package app.net.session;

import app.cache.ui.AreaSelectScreen;
import app.cache.ui.BuddyScreen;
import app.cache.ui.FriendEntry;
import app.cache.ui.FriendListScreen;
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
		System.out.println(new StringBuffer().append("Connected to : ").append(SessionManager.link.host).append(":").append(SessionManager.link.port).toString());
		SessionManager.sendClientInfo();
		LoginScreen.waitingServerList = false;
	}

	public final void onConnectionFail() {
		System.out.println("onConnectionFail");
		if (!SessionManager.canReconnect) {
			this.dispatcher.clearCallbacks();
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
		new LoginScreen().show(0);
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
				if (serverMessage.reader().readByte() == 1) {
					if (SessionManager.pendingCallback != null) {
						SessionManager.pendingCallback.onEvent(null);
						SessionManager.pendingCallback = null;
					}
					System.out.println("SERVER: SET_CLIENT_INFO: OK");
				} else {
					this.dispatcher.clearCallbacks();
					System.out.println("SERVER: SET_CLIENT_INFO: FAIL");
				}
				break;
			case 3: {
				System.out.println("SERVER LOGIN_SUCESS");
				ResourceCache.host = SessionManager.host;
				ResourceCache.port = 19129;
				try {
					if (AppController.rememberLogin) {
						GameProtocol.writePlainString("nick", LoginScreen.nick);
						GameProtocol.writePlainString("pass", LoginScreen.password);
					} else {
						GameProtocol.deleteRecord("nick");
						GameProtocol.deleteRecord("pass");
					}
				} catch (Exception e) {
				}
				SessionManager.onLoginSuccess();
				try {
					(GameState.pendingState = new CacheEntry()).id = serverMessage.reader().readInt();
					GameState.pendingState.name = serverMessage.reader().readUTF();
					GameState.pendingState.displayName = serverMessage.reader().readUTF();
					boolean hasProfile = serverMessage.reader().readBoolean();
					GameState.pendingState.type = serverMessage.reader().readByte();
					ResourceCache.host = serverMessage.reader().readUTF();
					ResourceCache.port = serverMessage.reader().readInt();
					ResourceCache.connect();
					SceneManager.onLogin();
					new AreaSelectScreen().show(0);
					if (!hasProfile) {
						new ProfileSetupScreen().start(true);
						return;
					}
					Packet request = new Packet(108);
					try {
						request.writer().writeByte(1);
						request.writer().writeByte(88);
					} catch (Exception e) {
					}
					GameProtocol.connection.send(request);
					request.cleanup();
					FarmSprite.loadCategory((byte) 4, 0);
					FarmSprite.loadCategory((byte) 1, 0);
					FarmSprite.loadCategory((byte) 3, 0);
					FarmSprite.loadCategory((byte) 2, 0);
					FarmSprite.loadCategory((byte) 0, 0);
					GameState.startSession();
					// Restore the friend list from the record store
					Hashtable friendCache = BuddyScreen.friendCache;
					try {
						if (friendCache == null) {
							friendCache = new Hashtable();
						}
						byte[] data;
						if ((data = GameProtocol.readRecord("cachedFriendListRMS")) == null || data.length == 0) {
							return;
						}
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						DataInputStream dis;
						if ((dis = new DataInputStream(bais)).available() > 0) {
							friendCache.clear();
						}
						while (dis.available() > 0) {
							int key = dis.readInt();
							String value = dis.readUTF();
							friendCache.put(new Integer(key), value);
						}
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
				Dialog.showAlert(serverMessage.reader().readUTF(), true);
				break;
			}
			case 74: {
				String sms = serverMessage.reader().readUTF();
				String address = serverMessage.reader().readUTF();
				String message = serverMessage.reader().readUTF();
				SessionManager.sendSms(sms, new StringBuffer().append("sms://").append(address).toString(), new SmsSentCallback(this, message), new SmsFailCallback(this));
				break;
			}
			case 64: {
				Dialog.closeLoading();
				int numItems = serverMessage.reader().readInt();
				Vector itemList = new Vector();
				for (int i = 0; i < numItems; ++i) {
					itemList.addElement(new ServerEntry(serverMessage.reader().readUTF().trim(), serverMessage.reader().readUTF().trim(),
							serverMessage.reader().readInt(), serverMessage.reader().readInt(), serverMessage.reader().readInt()));
				}
				SessionManager.serverList = itemList;
				LoginScreen.applyServerList();
				if (BaseCanvas.currentScreen instanceof LoginScreen && LoginScreen.waitingServerList) {
					((LoginScreen) BaseCanvas.currentScreen).refresh();
				}
				break;
			}
			case 35: {
				System.out.println("SERVER REGISTER_INFO");
				String username = serverMessage.reader().readUTF();
				boolean available = serverMessage.reader().readBoolean();
				String smsPrefix = serverMessage.reader().readUTF();
				String sendTo = serverMessage.reader().readUTF();
				System.out.println(new StringBuffer().append("username: ").append(username).toString());
				System.out.println(new StringBuffer().append("available:").append(available).toString());
				System.out.println(new StringBuffer().append("smsPrefix: ").append(smsPrefix).toString());
				System.out.println(new StringBuffer().append("sendTo: ").append(sendTo).toString());
				AppController.instance.onRegisterInfo(username, available, smsPrefix, sendTo);
				break;
			}
			case 73: {
				System.out.println("SERVER GET_SMS_SYNTAX");
				byte actionID = serverMessage.reader().readByte();
				String smsContent = serverMessage.reader().readUTF();
				String smsNumber = serverMessage.reader().readUTF();
				System.out.println(new StringBuffer().append("subId: ").append(actionID).toString());
				System.out.println(new StringBuffer().append("smsData:").append(smsContent).toString());
				System.out.println(new StringBuffer().append("address: ").append(smsNumber).toString());
				AppController.instance.onSmsSyntax(actionID, smsContent, smsNumber);
				break;
			}
			case 33: {
				boolean sameServer = serverMessage.reader().readBoolean();
				if (sameServer) {
					SessionManager.canReconnect = true;
				} else {
					SessionManager.host = serverMessage.reader().readUTF();
					SessionManager.port = serverMessage.reader().readInt();
					System.out.print(new StringBuffer().append("Check session fail. Reset server to : ").append(SessionManager.host).append(":").append(SessionManager.port).toString());
					Dialog.showProgress(GameProtocol.getText(352));
					SessionManager.connect();
					LoginScreen.login(LoginScreen.nick, LoginScreen.password, GameProtocol.readPlainString("pass") != null);
				}
				break;
			}
			case 32: {
				boolean accepted = serverMessage.reader().readBoolean();
				if (accepted) {
					serverMessage.reader().readInt();
					String serverIp = serverMessage.reader().readUTF();
					int serverPort = serverMessage.reader().readInt();
					System.out.println(new StringBuffer().append("Received request change to: ").append(serverIp).append(":").append(serverPort).toString());
					SessionManager.pendingCallback = new ServerSwitchCallback(this);
					if (!serverIp.equals(SessionManager.host) || serverPort != SessionManager.port) {
						SessionManager.host = serverIp;
						SessionManager.port = serverPort;
						SessionManager.canReconnect = true;
						SessionManager.link.close();
						System.out.println(new StringBuffer().append("Close session OK. Connecting to: ").append(SessionManager.host).append(":").append(SessionManager.port).toString());
						SessionManager.connect();
					}
				}
				break;
			}
			case 10: {
				String message = serverMessage.reader().readUTF();
				System.out.println(new StringBuffer().append("ERROR: ").append(message).toString());
				((Screen) BaseCanvas.currentScreen).clearPopups();
				Dialog.showMessage(message);
				Dialog dialog = Screen.dialog;
				dialog.modal = true;
				dialog.closable = true;
				break;
			}
			case 71: {
				Screen window = (Screen) BaseCanvas.getCurrent();
				window.removeDialog(Screen.dialog);
				serverMessage.reader().readByte();
				Dialog.showInfo(serverMessage.reader().readUTF());
				break;
			}
			case 72: {
				byte actionID = serverMessage.reader().readByte();
				String data;
				if (actionID == -1) {
					actionID = serverMessage.reader().readByte();
					data = null;
				} else {
					data = serverMessage.reader().readUTF();
				}
				switch (actionID) {
				case 1:
					try {
						((Screen) BaseCanvas.getCurrent()).removeDialog(Screen.dialog);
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
				Dialog.closeLoading();
				Vector friends = new Vector();
				while (serverMessage.reader().available() > 0) {
					byte itemType = serverMessage.reader().readByte();
					FriendEntry friend = new FriendEntry(itemType);
					if (itemType == 2 || itemType == 4 || itemType == 1) {
						friend.state = serverMessage.reader().readByte();
					}
					friend.userName = serverMessage.reader().readUTF();
					friend.displayName = serverMessage.reader().readUTF();
					friend.description = serverMessage.reader().readUTF();
					friend.time = serverMessage.reader().readUTF();
					friends.addElement(friend);
				}
				FriendListScreen friendList = new FriendListScreen();
				friendList.setItems(friends);
				friendList.open(1, true);
				break;
			}
			default: {
				MessageRouter.getInstance().onMessage(serverMessage);
				break;
			}
			}
		} catch (Exception e) {
			System.out.println("");
		}
	}

	public final void onEvent(Object param) {
		SessionManager.resumeSession();
	}
}
