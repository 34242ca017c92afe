package app.splash;

import app.event.Fonts;
import app.event.ScheduledEvent;

// start-up work done while the splash shows
public final class SplashLoader implements Runnable {

    private SplashScreen splash;

    public SplashLoader(SplashScreen splash) {
        this.splash = splash;
    }

    public void run() {
        this.splash.pendingSteps = 2;
        try {
            Fonts.load();
            this.splash.pendingSteps--;
            ScheduledEvent.load();
            ScheduledEvent.start();
            this.splash.pendingSteps--;
        } catch (Exception e) {
        }
        this.splash.introDone = true;
    }
}
