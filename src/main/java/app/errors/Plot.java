/*
 * Each update moves one pixel per axis, at most once every 50 ms, toward the target. When it
 * arrives it picks a new random target inside width x height. draw paints two flapping yellow
 * wings and a brown body, offset by the camera.
 */
package app.errors;

import game.platform.IGraphics;

import app.event.NumberFormat;
import app.event.SceneManager;
import vn.me.core.BaseCanvas;

// A butterfly wandering over the farm: (targetX, targetY) is the point it flies to.
public final class Plot {

	public int posX;
	public int posY;
	public int targetX;
	public int targetY;
	public int width;
	public int height;
	private long lastMove;

	public final void update(long now) {
		if (now - this.lastMove < 50L) {
			return;
		}
		this.lastMove = now;
		// From (10, 10) to (13, 11), the first step gives (11, 11), then x alone moves, reaching
		// (13, 11) after three steps, about 150 ms.
		this.posX += this.posX < this.targetX ? 1 : (this.posX > this.targetX ? -1 : 0);
		this.posY += this.posY < this.targetY ? 1 : (this.posY > this.targetY ? -1 : 0);
		if (this.posX == this.targetX && this.posY == this.targetY) {
			this.targetX = NumberFormat.randomInt(this.width);
			this.targetY = NumberFormat.randomInt(this.height);
		}
	}

	public final void draw() {
		IGraphics g = BaseCanvas.graphics;
		int x = SceneManager.cameraX + this.posX;
		int y = SceneManager.cameraY + this.posY;
		// The flap follows the time of the last move: lastMove / 150 even gives a 5-pixel wing
		// span, odd gives 2.
		int wing = (this.lastMove / 150L) % 2 == 0 ? 5 : 2;
		g.setColor(0xFFE040);
		g.fillTriangle(x, y, x - wing, y - 4, x - wing, y + 3);
		g.fillTriangle(x, y, x + wing, y - 4, x + wing, y + 3);
		g.setColor(0x603010);
		g.fillRect(x, y - 2, 1, 5);
	}
}
