/*
 * Holds the game's text table, the request helpers for the 108 packet, and one drawable image.
 * getText maps a number to a fixed string, or to the number itself when the id has no text. Each
 * request helper starts its packet with request, which writes the group and action bytes, appends
 * its fields in a fixed order, and hands it to send, which sends and releases it. showBuddyList
 * sends a request only when the cached buddy list is empty.
 */
package app.farm.ui;

import game.platform.IImage;

import java.util.Vector;

import app.cache.model.CacheItem;
import app.cache.ui.BuddyScreen;
import app.command.CommandHandler;
import app.errors.CacheEntry;
import app.errors.GameProtocol;
import vn.me.core.BaseCanvas;
import vn.me.net.Packet;

// The game's text table, its request helpers (one 108 packet each), and one animation frame.
public final class FarmSprite {

	public IImage image;

	/**
	 * The image is drawn at the given x with y fixed at 0 and anchor 0.
	 */
	public final void draw(int offsetX) {
		BaseCanvas.graphics.drawImage(this.image, offsetX, 0, 0);
	}

	/**
	 * Ids without a case, such as 12 or 600, return String.valueOf(i), so a missing text shows as
	 * its number. Some ids share one string: 10 and 26, 7 and 538, 23 and 531, 62 and 236, 79 and
	 * 247, 321 and 542. A few texts end with a space (99, 107, 108, 141, 145, 147, 149, 155, 165,
	 * 540) or start with one (291), so text joined to them needs no separator of its own.
	 */
	public static String getText(int i) {
		switch (i) {
		case 0:
			return "Gi\u00e1";
		case 1:
			return "S\u1ea3n l\u01b0\u1ee3ng";
		case 2:
			return "qu\u1ea3";
		case 3:
			return "kho\u1ea3ng";
		case 4:
			return "S\u1ea3n ph\u1ea9m";
		case 5:
			return "Th\u1eddi gian l\u1edbn";
		case 6:
			return "Th\u1eddi gian ra qu\u1ea3 l\u1ea1i";
		case 7:
			return "Gi\u00e1 b\u00e1n";
		case 8:
			return "T\u1ed5ng ti\u1ec1n";
		case 9:
			return "S\u1ed1 l\u01b0\u1ee3ng";
		case 10:
			return "Ch\u1ecdn";
		case 11:
			return "Tr\u1edf v\u1ec1";
		case 15:
			return "Tho\u00e1t";
		case 18:
			return "Nh\u1eadp l\u1ea1i m\u1eadt kh\u1ea9u";
		case 21:
			return "C\u1eeda h\u00e0ng";
		case 22:
			return "Nh\u00e0 kho";
		case 23:
			return "Tr\u00f2 chuy\u1ec7n";
		case 24:
			return "Tr\u1ee3 gi\u00fap";
		case 25:
			return "B\u1ea1n b\u00e8";
		case 26:
			return "Ch\u1ecdn";
		case 27:
			return "T\u00f9y ch\u1ecdn";
		case 28:
			return "Mua";
		case 31:
			return "T\u1ed5ng gi\u00e1 tr\u1ecb";
		case 32:
			return "B\u00e1n";
		case 33:
			return "B\u00e1n h\u1ebft";
		case 37:
			return "Menu";
		case 46:
			return "H\u1ee7y";
		case 49:
			return "B\u00e1n th\u00e0nh c\u00f4ng!";
		case 50:
			return "Kh\u00f4ng th\u00e0nh c\u00f4ng.";
		case 53:
			return "Th\u0103m";
		case 54:
			return "K\u1ebft b\u1ea1n";
		case 57:
			return "S\u1ee9c m\u1ea1nh";
		case 58:
			return "K\u1ebft b\u1ea1n v\u1edbi";
		case 59:
			return "\u0110\u1ed3ng \u00fd";
		case 60:
			return "V\u1ec1 nh\u00e0";
		case 62:
			return "\u0110\u1ed5i m\u1eadt kh\u1ea9u";
		case 79:
			return "Xem";
		case 80:
			return "+";
		case 84:
			return "xu";
		case 86:
			return "B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n tho\u00e1t?";
		case 99:
			return "Ch\u00fac m\u1eebng b\u1ea1n \u0111\u00e3 l\u00ean c\u1ea5p ";
		case 104:
			return "th\u00e0nh c\u00f4ng.";
		case 105:
			return "B\u1ea1n c\u00f3 mu\u1ed1n v\u1ec1 n\u00f4ng tr\u1ea1i c\u1ee7a m\u00ecnh?";
		case 106:
			return "M\u1edf r\u1ed9ng \u0111\u1ea5t";
		case 107:
			return "Gi\u00e1: ";
		case 108:
			return "C\u1ea5p \u0111\u1ed9 y\u00eau c\u1ea7u: ";
		case 109:
			return "C\u00e2y s\u1ebd b\u1ecb nh\u1ed5 b\u1ecf. B\u1ea1n c\u00f3 ch\u1eafc kh\u00f4ng?";
		case 111:
			return "C\u00e2y ch\u01b0a l\u1edbn h\u1ebft.";
		case 112:
			return "Ch\u01b0a th\u1ec3 l\u00e0m l\u00fac n\u00e0y.";
		case 113:
			return "\u0110\u00e3 gi\u00fap \u0111\u1ee7 s\u1ed1 l\u1ea7n.";
		case 114:
			return "C\u00e2y \u0111\u00e3 l\u1edbn h\u1ebft.";
		case 116:
			return "\u0110\u00e3 c\u00f3 ng\u01b0\u1eddi l\u00e0m r\u1ed3i.";
		case 118:
			return "C\u00f3 th\u1ec3 thu ho\u1ea1ch r\u1ed3i";
		case 119:
			return "V\u00e0ng:";
		case 122:
			return "Kinh nghi\u1ec7m:";
		case 135:
			return "Thu ho\u1ea1ch";
		case 136:
			return "D\u1ecdn d\u1eb9p";
		case 140:
			return "V\u00e0o";
		case 141:
			return "gi\u1edd ";
		case 142:
			return "ph\u00fat";
		case 145:
			return "C\u1ea7n c\u1ea5p ";
		case 147:
			return "Th\u1eddi gian: ";
		case 149:
			return "H\u1ea1n d\u00f9ng: ";
		case 153:
			return "S\u1ed1 l\u01b0\u1ee3ng b\u00e1n";
		case 155:
			return "B\u1ea1n c\u00f3 mu\u1ed1n b\u00e1n h\u1ebft v\u1edbi gi\u00e1 ";
		case 165:
			return "ng\u00e0y ";
		case 166:
			return "L\u1eddi nh\u1eafn";
		case 167:
			return "V\u00e0o nhanh";
		case 189:
			return "opt";
		case 190:
			return "sel";
		case 212:
			return "Nam";
		case 213:
			return "N\u1eef";
		case 214:
			return "M\u1eb7c th\u1eed";
		case 215:
			return "V\u1eadt ph\u1ea9m kh\u00f4ng d\u00e0nh cho gi\u1edbi t\u00ednh c\u1ee7a b\u1ea1n.";
		case 221:
			return "N\u00f3n";
		case 225:
			return "B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n mua?";
		case 226:
			return "Danh m\u1ee5c";
		case 229:
			return "Nh\u1eadp m\u00e3 qu\u00e0 t\u1eb7ng:";
		case 231:
			return "X\u00f3a d\u1eef li\u1ec7u";
		case 232:
			return "\u0110\u00e3 g\u1eedi th\u00e0nh c\u00f4ng.";
		case 233:
			return "M\u1eadt kh\u1ea9u nh\u1eadp l\u1ea1i kh\u00f4ng kh\u1edbp.";
		case 234:
			return "M\u1eadt kh\u1ea9u c\u0169";
		case 235:
			return "M\u1eadt kh\u1ea9u m\u1edbi";
		case 236:
			return "\u0110\u1ed5i m\u1eadt kh\u1ea9u";
		case 237:
			return "B\u1ea1n c\u00f3 mu\u1ed1n t\u1eaft nh\u1eadn l\u1eddi m\u1eddi?";
		case 238:
			return "B\u1ea1n c\u00f3 mu\u1ed1n b\u1eadt nh\u1eadn l\u1eddi m\u1eddi?";
		case 239:
			return "\u0110\u00e3 x\u00f3a d\u1eef li\u1ec7u.";
		case 240:
			return "G\u1eedi kh\u00f4ng th\u00e0nh c\u00f4ng.";
		case 247:
			return "Xem";
		case 251:
			return "v\u00e0ng";
		case 254:
			return "C\u1edfi ra";
		case 255:
			return "M\u1eb7c";
		case 256:
			return "S\u1eed d\u1ee5ng";
		case 257:
			return "B\u1ea1n c\u00f3 mu\u1ed1n l\u01b0u thay \u0111\u1ed5i?";
		case 258:
			return "X\u00f3a b\u1ea1n";
		case 259:
			return "T\u00f3c nam";
		case 260:
			return "T\u00f3c n\u1eef";
		case 261:
			return "\u00c1o nam";
		case 262:
			return "\u00c1o n\u1eef";
		case 263:
			return "Gi\u00e0y";
		case 264:
			return "Ph\u1ee5 ki\u1ec7n";
		case 265:
			return "Kh\u00f4ng h\u1ee3p gi\u1edbi t\u00ednh";
		case 266:
			return "T\u00ean nh\u00e2n v\u1eadt";
		case 277:
			return "C\u1ed9ng \u0111\u1ed3ng";
		case 281:
			return "B\u1ecf ch\u1ecdn";
		case 289:
			return "C\u1ea5p \u0111\u1ed9";
		case 290:
			return "N\u00e2ng c\u1ea5p";
		case 291:
			return " xu";
		case 292:
			return "Kh\u00f4ng th\u1ec3 k\u1ebft b\u1ea1n.";
		case 293:
			return "K\u1ebft b\u1ea1n th\u00e0nh c\u00f4ng.";
		case 294:
			return "H\u01b0\u1edbng d\u1eabn";
		case 296:
			return "B\u1ea1n ph\u1ea3i nh\u1eadp \u0111\u1ea7y \u0111\u1ee7 th\u00f4ng tin.";
		case 308:
			return "M\u1ea7m";
		case 309:
			return "C\u1ea5p";
		case 310:
			return "H\u1ec7 th\u1ed1ng";
		case 311:
			return "K\u1ebft qu\u1ea3 t\u00ecm ki\u1ebfm";
		case 319:
			return "Nh\u00e0";
		case 320:
			return "N\u00f4ng tr\u1ea1i";
		case 321:
			return "Chu\u1ed3ng tr\u1ea1i";
		case 322:
			return "Khu vui ch\u01a1i";
		case 323:
			return "X\u1ebfp h\u1ea1ng";
		case 325:
			return "B\u1ea1n c\u00f3 mu\u1ed1n v\u1ec1 nh\u00e0?";
		case 327:
			return "Th\u0103m n\u00f4ng tr\u1ea1i";
		case 351:
			return "Ch\u1ecdn c\u00e1ch tr\u1ea3";
		case 352:
			return "Gi\u1edbi t\u00ednh";
		case 353:
			return "\u0110\u1ed9 b\u1ec1n";
		case 354:
			return "M\u00f4 t\u1ea3";
		case 498:
			return "Kh\u00f4ng th\u1ec3 l\u1ea5y th\u00eam.";
		case 499:
			return "\u0110\u00e3 g\u1eedi, xin ch\u1edd gi\u00e2y l\u00e1t.";
		case 501:
			return "Khu ph\u1ed1";
		case 508:
			return "T\u00ecm ph\u00f2ng";
		case 509:
			return "Ng\u01b0\u1eddi ch\u01a1i khu";
		case 510:
			return "Danh s\u00e1ch";
		case 513:
			return "Kh\u00f4ng c\u00f3 ai.";
		case 514:
			return "S\u1ef1 ki\u1ec7n";
		case 524:
			return "\u0110\u1eb7t c\u01b0\u1ee3c";
		case 531:
			return "Tr\u00f2 chuy\u1ec7n";
		case 538:
			return "Gi\u00e1 b\u00e1n";
		case 540:
			return "C\u1eeda h\u00e0ng c\u1ee7a ";
		case 541:
			return "Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m n\u00e0o.";
		case 542:
			return "Chu\u1ed3ng tr\u1ea1i";
		case 544:
			return "Ch\u01b0a ch\u1ecdn v\u1eadt ph\u1ea9m \u0111\u1ec3 b\u00e1n.";
		case 545:
			return "\u0110\u0103ng b\u00e1n";
		case 546:
			return "L\u1eddi rao";
		case 548:
			return "\u0110\u1eb7t t\u00ean c\u1eeda h\u00e0ng";
		case 549:
			return "B\u00e1n n\u00f4ng s\u1ea3n";
		case 550:
			return "V\u1eadt nu\u00f4i";
		case 551:
			return "Ng\u01b0\u1eddi ch\u01a1i";
		case 552:
			return "\u0110\u1eb7t t\u00ean";
		case 553:
			return "Nh\u1eafn ch\u1ee7 ti\u1ec7m";
		case 555:
			return "T\u1ea3i l\u1ea1i";
		case 556:
			return "Ra ph\u1ed1";
		case 563:
			return "Gia c\u1ea7m";
		case 564:
			return "Gia s\u00fac";
		case 565:
			return "Th\u1ee7y s\u1ea3n";
		case 566:
			return "Ch\u1ee3";
		case 567:
			return "H\u1ed3i m\u00e1u";
		case 568:
			return "B\u1ea1n ch\u01b0a c\u00f3 v\u1eadt nu\u00f4i.";
		case 569:
			return "Cho \u0103n";
		case 570:
			return "Ch\u1eefa b\u1ec7nh";
		case 571:
			return "T\u1eb7ng";
		case 572:
			return "S\u1ed1 l\u01b0\u1ee3ng kh\u00f4ng h\u1ee3p l\u1ec7.";
		case 573:
			return "Kh\u00e1c";
		case 574:
			return "T\u1eaft \u00e2m thanh";
		case 575:
			return "B\u1eadt \u00e2m thanh";
		case 576:
			return "T\u1ea5t c\u1ea3";
		case 577:
			return "V\u1eadt ph\u1ea9m";
		default:
			return String.valueOf(i);
		}
	}

	/**
	 * Every 108 packet begins with a group byte and then an action byte, e.g. group 8, action 5
	 * for loadAvatar; the packet is returned unsent so the caller can append its fields before
	 * send.
	 */
	private static Packet request(int group, int action) {
		Packet packet = new Packet(108);
		packet.writeByte(group);
		packet.writeByte(action);
		return packet;
	}

	/**
	 * The packet is released right after sending, so a caller must not write to or reuse it after
	 * this call.
	 */
	private static void send(Packet packet) {
		GameProtocol.connection.send(packet);
		packet.release();
	}

	// worn items of a player; the answer 8/5 dresses that avatar
	public static void loadAvatar(int playerId) {
		// Header 8/5, then the player id as an int.
		Packet packet = request(8, 5);
		packet.writeInt(playerId);
		send(packet);
	}

	/**
	 * Header 8/4, then the category as a byte and the start value as an int, in that order.
	 */
	public static void loadCategory(byte category, int start) {
		Packet packet = request(8, 4);
		packet.writeByte(category);
		packet.writeInt(start);
		send(packet);
	}

	// crop stock (answer 18/120 opens or refreshes the storehouse)
	public static void requestItems() {
		// Header 18/120, then the two fixed bytes 0 and 100.
		Packet packet = request(18, 120);
		packet.writeByte(0);
		packet.writeByte(100);
		send(packet);
	}

	// the buddy list over the farm
	public static void showBuddyList() {
		// A non-empty cached list is shown at once with no request. An empty list sends 6/14
		// instead and shows nothing here, so each call repeats the request while the cache stays
		// empty.
		if (BuddyScreen.buddyList.size() > 0) {
			CommandHandler.showList(BuddyScreen.buddyList);
		} else {
			requestBuddyList();
		}
	}

	public static void requestOutfits() {
		// The packet carries only the 8/3 header.
		send(request(8, 3));
	}

	/**
	 * Header 8/1, then the list number as one byte.
	 */
	public static void requestItemList(byte list) {
		Packet packet = request(8, 1);
		packet.writeByte(list);
		send(packet);
	}

	// buy an item with currency 0 or 1
	public static void sendPurchase(int itemId, byte currency) {
		// Header 8/2, then the item id as an int and the currency as one byte.
		Packet packet = request(8, 2);
		packet.writeInt(itemId);
		packet.writeByte(currency);
		send(packet);
	}

	// sell an amount of a crop
	public static void sendSellCrop(int itemId, int amount) {
		// Header 18/93, then the item id and the amount, both as ints.
		Packet packet = request(18, 93);
		packet.writeInt(itemId);
		packet.writeInt(amount);
		send(packet);
	}

	public static void sendSellAll() {
		// The packet carries only the 18/92 header, with no item or amount.
		send(request(18, 92));
	}

	// ask for the buddy list
	public static void requestBuddyList() {
		// The packet carries only the 6/14 header.
		send(request(6, 14));
	}

	// friend request by name
	public static void sendFriendRequest(String name) {
		// Header 6/7, then the name as a UTF string.
		Packet packet = request(6, 7);
		packet.writeUTF(name);
		send(packet);
	}

	/**
	 * Header 6/1, then id and value as two ints in that order.
	 */
	public static void requestFriendList(int id, int value) {
		Packet packet = request(6, 1);
		packet.writeInt(id);
		packet.writeInt(value);
		send(packet);
	}

	// mail to a player
	public static void sendMail(String to, String text) {
		// Header 5/2, then the recipient name and the text, both as UTF strings.
		Packet packet = request(5, 2);
		packet.writeUTF(to);
		packet.writeUTF(text);
		send(packet);
	}

	// message to a shop owner
	public static void sendShopOwnerMessage(String title, String text) {
		// Header 5/5, then title and text as UTF strings in that order.
		Packet packet = request(5, 5);
		packet.writeUTF(title);
		packet.writeUTF(text);
		send(packet);
	}

	// a player's details (answer 8/10: a text dialog)
	public static void requestPlayerDetails(int playerId) {
		// Header 8/10, then the player id as an int.
		Packet packet = request(8, 10);
		packet.writeInt(playerId);
		send(packet);
	}

	// about the farm/home owner (answer 6/12: a notice)
	public static void requestOwnerInfo(int playerId) {
		// Header 6/12, then the player id as an int.
		Packet packet = request(6, 12);
		packet.writeInt(playerId);
		send(packet);
	}

	// remove these friends
	public static void sendRemoveFriends(CacheEntry[] rows) {
		Packet packet = request(6, 2);
		// The count comes first and then that many ids, so an empty array sends just a count of 0;
		// a null array throws a NullPointerException before anything is sent.
		packet.writeInt(rows.length);
		for (int i = 0; i < rows.length; ++i) {
			packet.writeInt(rows[i].id);
		}
		send(packet);
	}

	// the worn item list, by item code
	public static void sendWornItems(String[] codes) {
		Packet packet = request(8, 13);
		// Same layout as sendRemoveFriends: an int count, then one UTF code per element, in array
		// order.
		packet.writeInt(codes.length);
		for (int i = 0; i < codes.length; ++i) {
			packet.writeUTF(codes[i]);
		}
		send(packet);
	}

	// put these items on sale in the own shop at their buyPrice
	public static void sendSellList(Vector items) {
		Packet packet = request(4, 13);
		// The count is followed by one name and price pair per item; each element must be a
		// CacheItem or the cast throws ClassCastException.
		packet.writeInt(items.size());
		for (int i = 0; i < items.size(); ++i) {
			CacheItem item = (CacheItem) items.elementAt(i);
			packet.writeUTF(item.name);
			packet.writeInt(item.buyPrice);
		}
		send(packet);
	}
}
