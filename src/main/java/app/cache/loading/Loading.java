package app.cache.loading;

import vn.me.core.BaseCanvas;
import vn.me.screen.common.Animation;

// Fade after a scene switch: two black curtains open from the middle, then the effect switches itself off.
public class Loading extends Animation
{
  private static final int DURATION = 400;

  public void update(long now)
  {
    if (now - this.startTime > DURATION) {
      this.active = false;
    }
  }

  public void paint()
  {
    long left = DURATION - (System.currentTimeMillis() - this.startTime);
    int cover = left > 0L ? (int) ((BaseCanvas.height >> 1) * left / DURATION) : 0;
    BaseCanvas.graphics.setColor(0);
    BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.width, cover);
    BaseCanvas.graphics.fillRect(0, BaseCanvas.height - cover, BaseCanvas.width, cover);
  }
}
