/*
 * Keeps a table of timed announcements keyed by id, stores it in a record named event_list, and on
 * each processDue pass shows one event that is near or in progress through Screen.showMessage.
 * register and load fill the table, processDue drops finished events and saves only when it
 * dropped one, and save rewrites the whole record. The lock object guards table changes and
 * serialisation, while start sets running and launches a thread running EventWorker.
 */
package app.event;

import app.errors.GameProtocol;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import vn.me.screen.Screen;
import vn.me.core.BaseCanvas;

public final class ScheduledEvent
{
  /**
   * Maps Integer id to event, so registering an id that is already present replaces the earlier
   * entry.
   */
  private static Hashtable events = new Hashtable();
  private int id;
  private long time;
  private int duration;
  /**
   * Time of the last announcement in milliseconds; it is not saved, so after load it is 0 and an
   * event already inside its window is announced on the next pass.
   */
  private long shownAt;
  private String text;
  private static Object lock = new Object();

  public static boolean running = false;
  /**
   * Scratch list of candidates, emptied and rebuilt on every pass.
   */
  private static Vector dueEvents = new Vector();

  public ScheduledEvent(int id, long time, int duration, String text)
  {
    this.id = id;
    this.time = time;
    this.duration = duration;
    this.text = text;
  }

  public static void start()
  {
    running = true;
    new Thread(new EventWorker()).start();
  }

  // Announces one random event that starts within 10 minutes (every 2 minutes)
  // or is running (every 5 minutes); finished events are dropped and the list saved.
  public static void processDue()
  {
    long now = System.currentTimeMillis();
    boolean changed = false;
    dueEvents.removeAllElements();
    Enumeration enumeration = events.elements();
    while (enumeration.hasMoreElements()) {
      ScheduledEvent ev = (ScheduledEvent)enumeration.nextElement();
      // Example: for an event at time T and now = T - 5 min, now is past T - 600000, and with
      // shownAt 0 the gap exceeds 120000, so the event becomes a candidate.
      if (now < ev.time) {
        if (now <= ev.time - 600000L) continue;
        if (now - ev.shownAt > 120000L)
          dueEvents.addElement(ev);
        continue;
      }if (now < ev.time + ev.duration)
      {
        if (now - ev.shownAt > 300000L)
          dueEvents.addElement(ev);
        continue;
      }synchronized (lock) {
        events.remove(Integer.valueOf(ev.id));
        changed = true;
      }
    }
    if (!dueEvents.isEmpty()) {
      ScheduledEvent ev = (ScheduledEvent)dueEvents.elementAt(NumberFormat.randomInt(dueEvents.size()));
      Screen.showMessage(ev.text);
      // Only the one chosen event gets its timer reset, so the other candidates stay eligible on
      // the next pass.
      ev.shownAt = now;
    }
    if (changed)
      save();
  }

  public final boolean equals(Object other)
  {
    // Equality and hashing both rest on id alone, matching the id keys used in the table.
    return hashCode() == other.hashCode();
  }

  public final int hashCode()
  {
    return this.id;
  }

  public static void register(ScheduledEvent evt)
  {
    synchronized (lock) {
      events.put(Integer.valueOf(evt.id), evt);
    }
  }

  public static void load()
  {
    synchronized (lock) {
      events.clear();
      // Record layout is an int count, then for each event an int id, a long time, an int duration
      // and UTF text, in the same order save writes them. A read failure is swallowed and leaves
      // the events read before it in the table.
      byte[] data = GameProtocol.readRecord("event_list");
      if (data != null)
        try {
          DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
          int count = dis.readInt();
          for (int i = 0; i < count; i++) {
            ScheduledEvent evt = new ScheduledEvent(dis.readInt(), dis.readLong(), dis.readInt(), dis.readUTF());
            events.put(Integer.valueOf(evt.id), evt);
          }
          dis.close();
        }
        catch (Exception e)
        {
        }
    }
  }

  public static void save()
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      synchronized (lock) {
        dos.writeInt(events.size());
        Enumeration enumeration = events.elements();
        while (enumeration.hasMoreElements()) {
          ScheduledEvent evt = (ScheduledEvent)enumeration.nextElement();
          dos.writeInt(evt.id);
          dos.writeLong(evt.time);
          dos.writeInt(evt.duration);
          dos.writeUTF(evt.text);
        }
      }
      dos.close();
      // The old record is deleted before the new bytes are written.
      GameProtocol.deleteRecord("event_list");
      GameProtocol.writeRecord("event_list", baos.toByteArray());
    }
    catch (Exception e)
    {
    }
  }
}
