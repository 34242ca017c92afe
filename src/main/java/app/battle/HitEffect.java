/*
 * Keeps up to eight bursts as triples in one flat array; spawn appends one with age zero, and each
 * draw call ages every burst by one, drawing it only while its age is below twelve.
 */
package app.battle;

import game.platform.IImage;

import vn.me.core.BaseCanvas;

// Short bursts of an image at hit points; offsets holds {x, y, age} per burst.
public final class HitEffect {
    public int count;
    public int[] offsets = new int[24];
    public IImage image;

    public void spawn(int x, int y) {
        if (this.count < 8) {
            this.offsets[this.count * 3] = x;
            this.offsets[this.count * 3 + 1] = y;
            this.offsets[this.count * 3 + 2] = 0;
            this.count++;
        }
    }

    public void draw() {
        for (int i = 0; i < this.count; i++) {
            int age = ++this.offsets[i * 3 + 2];
            if (age < 12) {
                // Even-numbered bursts drift right and odd ones left, and all rise one pixel per
                // tick.
                BaseCanvas.graphics.drawImage(this.image, this.offsets[i * 3] + (i % 2 == 0 ? age : -age), this.offsets[i * 3 + 1] - age, 3);
            }
        }
    }
}
