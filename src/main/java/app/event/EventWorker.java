/*
 * Polls ScheduledEvent.processDue every 30 seconds until ScheduledEvent.running turns false; the
 * first poll runs at once.
 */
package app.event;

public final class EventWorker implements Runnable {
    public final void run() {
        while (ScheduledEvent.running) {
            try {
                ScheduledEvent.processDue();
                Thread.sleep(30000L);
            } catch (Exception e) {
            }
        }
    }
}
