/*
 * Base for timed effects: start marks it active and records the start time, while update and paint
 * do nothing here. The strip constructor splits an image into frameCount frames of equal height,
 * and drawFrame draws one, wrapping the frame number.
 */
package vn.me.screen.common;

import game.platform.IGraphics;
import game.platform.IImage;

// a timed effect kept in Screen.animations, or a strip of equal frames stacked vertically
public class Animation {

    public boolean active;
    public boolean paused;
    public long startTime;
    public IImage strip;
    public int frameCount;
    public int frameWidth;
    public int frameHeight;

    public Animation() {
    }

    public Animation(IImage strip, int frameCount) {
        this.strip = strip;
        this.frameCount = frameCount;
        this.frameWidth = strip.getWidth();
        // Integer division: a strip 72 high with 6 frames gives frames 12 high.
        this.frameHeight = strip.getHeight() / frameCount;
    }

    public void start() {
        this.active = true;
        this.startTime = System.currentTimeMillis();
    }

    public void update(long now) {
    }

    public void paint() {
    }

    public void drawFrame(IGraphics g, int frame, int x, int y, int anchor) {
        g.drawRegion(this.strip, 0, (frame % this.frameCount) * this.frameHeight, this.frameWidth, this.frameHeight, 0, x, y, anchor);
    }
}
