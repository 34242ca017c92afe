package app.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.util.TreeSet;

import org.junit.Test;

import app.Game;
import app.errors.GameProtocol;
import vn.me.screen.Screen;

// Event reminders: the saved list is loaded at login and its worker announces events as a notice.
public class ScheduledEventTest {

    static Object last;

    static ScheduledEvent event(int id, long startsIn, int duration, String text) {
        ScheduledEvent ev = new ScheduledEvent(id, System.currentTimeMillis() + startsIn, duration, text);
        ScheduledEvent.register(ev);
        return ev;
    }

    // the texts of the saved list, sorted
    static String saved() throws Exception {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(GameProtocol.readRecord("event_list")));
        TreeSet texts = new TreeSet();
        for (int n = in.readInt(); --n >= 0;) {
            in.readInt();
            in.readLong();
            in.readInt();
            texts.add(in.readUTF());
        }
        return texts.toString();
    }

    static void clear() {
        GameProtocol.deleteRecord("event_list");
        ScheduledEvent.load();
    }

    // one worker round: the text of the notice it showed, else null
    static String due(ScheduledEvent ev, long shownAgo) throws Exception {
        if (ev != null) {
            java.lang.reflect.Field f = ScheduledEvent.class.getDeclaredField("shownAt");
            f.setAccessible(true);
            f.setLong(ev, System.currentTimeMillis() - shownAgo);
        }
        ScheduledEvent.processDue();
        Object box = Screen.messageBox;
        String text = box == last ? null : Screen.messageBox.text;
        last = box;
        return text;
    }

    @Test
    public void savedEventsAreAnnouncedAfterLoginAndFinishedOnesDropped() throws Exception {
        Game.start();
        clear();
        event(1, 300000, 600000, "Soon");
        event(2, -7200000, 3600000, "Over");
        ScheduledEvent.save();
        Game.login("demo1");
        Game.waitFor("notice", new Game.Check() {
            public boolean ok() throws Exception {
                return Screen.messageBox != null && "Soon".equals(Screen.messageBox.text) && "[Soon]".equals(saved());
            }
        });
    }

    // upcoming: only within 10 minutes, again after 2; running: again after 5; finished: dropped; the list round-trips
    @Test
    public void remindersKeepTheirIntervalsAndTheListRoundTrips() throws Exception {
        Game.start();
        ScheduledEvent.running = false; // the worker stops at its next wake
        clear();
        last = Screen.messageBox;
        event(3, 660000, 60000, "Far");
        assertEquals(null, due(null, 0));
        ScheduledEvent near = event(4, 540000, 60000, "Near");
        assertEquals("Near", due(null, 0));
        assertEquals(null, due(null, 0));
        assertEquals("Near", due(near, 121000));
        ScheduledEvent on = event(5, -1000, 3600000, "On");
        assertEquals("On", due(null, 0));
        assertEquals(null, due(on, 121000));
        event(6, -7200000, 3600000, "Done");
        assertEquals("On", due(on, 301000));
        assertEquals("[Far, Near, On]", saved());
        byte[] before = GameProtocol.readRecord("event_list");
        ScheduledEvent.load();
        ScheduledEvent.save();
        assertArrayEquals(before, GameProtocol.readRecord("event_list"));
    }
}
