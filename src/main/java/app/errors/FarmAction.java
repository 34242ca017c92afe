/*
 * Plain holder for one farm action: a type code, a long target id and an item id.
 */
package app.errors;

public final class FarmAction {

	public byte type;
	public long targetId;
	public int itemId;

	public FarmAction(byte type, long targetId, int itemId) {
		this.type = type;
		this.targetId = targetId;
		this.itemId = itemId;
	}
}
