/*
 * Start-up work run as a Runnable while the splash shows: it records one pending step, loads the
 * fonts, then marks the splash as loaded.
 */
package app.splash;

import app.event.Fonts;

// start-up work done while the splash shows
public final class SplashLoader implements Runnable {

    private SplashScreen splash;

    public SplashLoader(SplashScreen splash) {
        this.splash = splash;
    }

    public void run() {
        this.splash.pendingSteps = 1;
        try {
            Fonts.load();
            this.splash.pendingSteps--;
        } catch (Exception e) {
        }
        // This is set even when font loading throws, so the splash is never left waiting;
        // pendingSteps then stays at 1.
        this.splash.loaded = true;
    }
}
