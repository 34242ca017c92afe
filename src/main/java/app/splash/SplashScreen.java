/*
 * Shows a full-screen splash with a black background, a centred logo, a waiting message whose
 * trailing dots grow, the server name in the top-right corner and a credit line at the bottom.
 * reset starts a SplashLoader on a new thread. update leaves for the login screen once the loaded
 * flag is true and more than 40 update calls have passed, dropping the logo first. The message
 * cycles through three strings as BaseCanvas.frameCount advances.
 */
package app.splash;

import game.platform.IImage;

import app.command.GameState;
import app.event.Fonts;
import app.login.LoginScreen;
import vn.me.core.BaseCanvas;
import vn.me.screen.Font;
import vn.me.screen.Screen;
import vn.me.screen.common.ImageLoader;

public final class SplashScreen extends Screen {

    /**
     * update reads this to decide when to leave; nothing in this class sets it.
     */
    boolean loaded = false;
    public int pendingSteps = 0;

    private int frameCounter;
    private IImage logoImage;
    private String[] greetings = new String[3];
    private long lastFrame;
    private int greetingIndex = 0;

    public SplashScreen() {
        screenId = "SPLASH_SCREEN";
        logoImage = ImageLoader.loadImage("/logo.dat", 0);
        lastFrame = BaseCanvas.frameCount;
        greetings[0] = "Xin chờ.";
        greetings[1] = "Xin chờ..";
        greetings[2] = "Xin chờ...";
    }

    public final void reset() {
        new Thread(new SplashLoader(this)).start();
    }

    public final void update() {
        super.update();
        // leave once the loader has finished and the splash was shown long enough
        if (frameCounter > 40 && loaded) {
            logoImage = null;
            new LoginScreen().changeScreen(0);
        }
        // Moves to the next message once more than 8 canvas frames have passed: with lastFrame 100
        // it changes at frame 109, and the index cycles 0, 1, 2, 0.
        if (BaseCanvas.frameCount - lastFrame > 8L) {
            lastFrame = BaseCanvas.frameCount;
            greetingIndex = (greetingIndex + 1) % 3;
        }
        frameCounter++;
    }

    public final void paintBackground() {
        super.paintBackground();
        BaseCanvas.graphics.setColor(0);
        Font font = Fonts.primaryFont;
        BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.width, BaseCanvas.height);
        int y;
        if (logoImage != null) {
            BaseCanvas.graphics.drawImage(logoImage, BaseCanvas.width >> 1, BaseCanvas.height >> 1, 3);
            // Treats the logo as centred on centerY, so the text starts 10 pixels below the logo's
            // bottom edge.
            y = BaseCanvas.centerY + (logoImage.getHeight() >> 1) + 10;
        } else {
            y = BaseCanvas.centerY;
        }
        // Measured from the shortest string, so the left edge stays fixed while the dots grow.
        int x = BaseCanvas.centerX - (font.stringWidth(greetings[0]) >> 1);
        font.drawString(BaseCanvas.graphics, greetings[greetingIndex], x, y, 20);
        font.drawString(BaseCanvas.graphics, GameState.serverName, BaseCanvas.width - 2, 1, 24);
        Fonts.secondaryFont.drawString(BaseCanvas.graphics, "Được phát triển bởi DEVSTUDIO.EXAMPLE", BaseCanvas.centerX, BaseCanvas.height - 15, 17);
    }

    // all keys are swallowed while the splash is shown
    public final boolean onRawKey(int key) {
        return true;
    }
}
