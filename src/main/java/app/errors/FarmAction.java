package app.errors;

public final class FarmAction {

	public byte type;
	public long targetId;
	public int amount;

	public FarmAction(byte type, long targetId, int amount) {
		this.type = type;
		this.targetId = targetId;
		this.amount = amount;
	}
}
