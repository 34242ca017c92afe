/*
 * Holds a list of items as one HUD entity and positions each item at a fixed offset chosen by how
 * many items there are. Adding or removing an item re-runs the layout, and update and paint walk
 * the list from last to first. Paint draws each item between two images, relative to the entity's
 * own position.
 */
package game.ui.tray;

import app.farm.hud.Entity;

import app.handlers.WorldMapScreen;

import game.platform.IImage;

import java.util.Vector;

import vn.me.screen.common.ImageLoader;
import vn.me.core.BaseCanvas;

public final class ItemGroup extends Entity{
	
	private IImage[] images;
	private int firstImageX = -15, secondImageX = -20;
	private int firstImageY = -20, secondImageY = -17;
	
	public Vector items;

	public ItemGroup() {
		super((byte)5, 111, 283, -38, -30, 77, 38, null);
		ImageLoader.openPack("/barn.dat");
		images = new IImage[2];
		images[0] = ImageLoader.getImage(73);
		images[1] = ImageLoader.getImage(74);
	}
	
	public final void addItem(Item item){
		if (items == null){
			items = new Vector();
		}
		// Flags the item as grouped before it joins the list.
		item.isInGroup = 1;
		items.addElement(item);
		layoutItems();
	}
	
	public final void removeItem(String key){
		if (items != null) { 
			Item item;
			int i = items.size();
			while (--i >= 0) {
				item = (Item)items.elementAt(i);
				if (item.data.key.equals(key)){
					items.removeElementAt(i);
					// The removed item is saved with its category, stage and slot; only the first
					// match from the end is removed.
					Item.save(item.getCategory(), item.data.stage, item.data.slot);
					break;
				}
			}
			// Layout runs even when no key matched.
			layoutItems();
		}
	}
	
	public final void openMenuIfNotEmpty(){
		if (items != null && !items.isEmpty()) {
			WorldMapScreen.showItemList(true, -1);
		}
	}
		
	
	/**
	 * Callers only reach this after items is non-null. With five items, the default table gives
	 * four slots, so items 3 and 4 both land at {-4, -29}.
	 */
	private void layoutItems(){
		int size = items.size();
		int[][] drawPosOff = null;
		switch (size) {
		case 0:
			return;
		case 1:
			drawPosOff = new int[][]{{-7, -25}};
			break;
		case 2:
			drawPosOff = new int[][]{{-3, -25}, {-13, -25}};
			break;
		case 3:
			drawPosOff = new int[][]{{-3, -25}, {-13, -24}, {-10, -30}};
			break;
		default:
			drawPosOff = new int[][]{{-3, -25}, {-13, -24}, {-13, -29}, {-4, -29}};
			break;
		}
		
		Item item;
		for (int i = 0 ; i < drawPosOff.length ; i++){
			item = (Item)items.elementAt(i);
			item.x = drawPosOff[i][0];
			item.y = drawPosOff[i][1];
		}
		
		// Items beyond the available slots share the last slot
		int i = items.size();
		// Runs only when there are more items than slots.
		while (--i >= drawPosOff.length) {
			item = (Item)items.elementAt(i);
			item.x = drawPosOff[drawPosOff.length - 1][0];
			item.y = drawPosOff[drawPosOff.length - 1][1];
		}
	}
	
	public final void update(){
		if (items != null) {
			int i = items.size();
			while (--i >= 0)
				((Item)items.elementAt(i)).update();
		}
	}
	
	public final void paint(){
		// Shifts the origin so item coordinates are offsets from this entity; the matching
		// translate at the end restores it.
		BaseCanvas.graphics.translate(x, y);
		BaseCanvas.graphics.drawImage(images[0], firstImageX, firstImageY, 0);
		if (items != null){
			int i = items.size();
			while (--i >= 0)
				((Item)items.elementAt(i)).paint();	
		}
		// Drawn after the items, so it covers them, while the first image stays behind.
		BaseCanvas.graphics.drawImage(images[1], secondImageX, secondImageY, 0);
		BaseCanvas.graphics.translate(-x, -y);
		
	}

}
