/*
 * Holds the single shared farm layout, made on the first getInstance. addCrop keeps plotCount
 * equal to the number of crops. clear empties the crops and resets both plotCount and every
 * slotFilled flag.
 */
package app.errors;

import java.util.Vector;

public final class Farmland {

	private static Farmland instance;
	public boolean ownFarm;
	public byte plotCount;
	public int slotCount = 16;
	public boolean[] slotFilled = new boolean[16];
	public Vector crops = new Vector();

	public static Farmland getInstance() {
		if (instance == null) {
			instance = new Farmland();
		}
		return instance;
	}

	// null for the cell after the last plot (the "expand" cell)
	public final Crop getPlot(int i) {
		return i < this.crops.size() ? (Crop) this.crops.elementAt(i) : null;
	}

	public final void addCrop(Crop crop) {
		this.crops.addElement(crop);
		++this.plotCount;
	}

	public final void clear() {
		this.crops.removeAllElements();
		this.plotCount = 0;
		for (int i = 0; i < this.slotFilled.length; ++i) {
			this.slotFilled[i] = false;
		}
	}
}
