/*
 * Runs a framed TCP client over a MIDP socket on its own thread. open starts run, which connects,
 * calls onConnected, writes the packets queued while connecting, and then reads frames until the
 * socket ends or close is called. Frames that are read are not delivered on the reader thread.
 * They go into a static inbox shared by every connection, and the game loop drains it with
 * dispatch, so onMessage and onDisconnect run on that thread in arrival order. onConnected and
 * onConnectionFail run on the reader thread instead.
 */
package vn.me.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/** One socket; each frame is: byte command, int length, payload (both directions). */
public final class Connection implements Runnable {

    public String host;
    public int port;
    /**
     * Volatile because close is called from the game thread while the reader thread tests this
     * flag in its loop.
     */
    public volatile boolean closed;
    private ConnectionListener listener;
    private Thread thread;
    private StreamConnection socket;
    private DataInputStream in;
    private OutputStream out;
    /**
     * Holds frames sent before the socket was ready. It becomes null once they are written, which
     * is how send tells that the connection is up.
     */
    private Vector queue = new Vector();
    // messages read are handed to their listeners by the game loop (dispatch), so that a waiting box shown
    // right after a send is up before the reply that closes it
    private static Vector inbox = new Vector();

    public Connection(String host, int port, ConnectionListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    public final void open() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void run() {
        try {
            StreamConnection s = (StreamConnection) Connector.open("socket://" + this.host + ":" + this.port);
            // All three stream fields are set under the lock, so closeStreams, which is also
            // synchronized, sees either none of them or all of them.
            synchronized (this) {
                this.socket = s;
                this.in = s.openDataInputStream();
                this.out = s.openOutputStream();
            }
        } catch (Exception e) {
            // If close already ran, the failure is expected and no callback fires.
            if (!this.closed) {
                this.closed = true;
                this.listener.onConnectionFail();
            }
            return;
        }
        // close may have been called while Connector.open was blocking; in that case the new
        // socket is shut down without any callback.
        if (this.closed) {
            close();
            return;
        }
        // packets sent from onConnected go first, then those queued while connecting
        this.listener.onConnected();
        synchronized (this) {
            // The lock is held while the backlog is written, so a concurrent send from another
            // thread waits until queue is null and its frame goes out after the backlog.
            for (int i = 0; i < this.queue.size(); i++) {
                write((byte[]) this.queue.elementAt(i));
            }
            this.queue = null;
        }
        try {
            while (!this.closed) {
                byte command = this.in.readByte();
                int length = this.in.readInt();
                // The length is taken straight from the stream. A negative value throws, which
                // ends the loop the same way a broken socket does.
                byte[] payload = new byte[length];
                this.in.readFully(payload);
                inbox.addElement(new Object[]{this.listener, new Packet(command, payload)});
            }
        } catch (Exception e) {
        }
        // A null packet in the inbox stands for the drop. It is queued only when the connection
        // ended by itself, not after close.
        if (!this.closed) {
            close();
            inbox.addElement(new Object[]{this.listener, null});
        }
    }

    /**
     * Each entry is removed before its listener runs, so a listener that throws does not get the
     * same entry delivered again.
     */
    public static void dispatch() {
        while (!inbox.isEmpty()) {
            Object[] message = (Object[]) inbox.elementAt(0);
            inbox.removeElementAt(0);
            if (message[1] == null) {
                ((ConnectionListener) message[0]).onDisconnect();
            } else {
                ((ConnectionListener) message[0]).onMessage((Packet) message[1]);
            }
        }
    }

    public final synchronized void send(Packet packet) {
        if (this.closed) {
            return;
        }
        byte[] data = packet.getData();
        int length = data.length;
        // Example: command 7 with a 3-byte payload gives the 8 bytes 07 00 00 00 03 followed by
        // the payload. The length is written big-endian, matching readInt on the receiving side.
        byte[] frame = new byte[length + 5];
        frame[0] = (byte) packet.command;
        frame[1] = (byte) (length >> 24);
        frame[2] = (byte) (length >> 16);
        frame[3] = (byte) (length >> 8);
        frame[4] = (byte) length;
        System.arraycopy(data, 0, frame, 5, length);
        // The reader thread writes directly even while queue is non-null. That is how packets sent
        // from inside onConnected go out ahead of the queued ones.
        if (this.queue != null && Thread.currentThread() != this.thread) {
            this.queue.addElement(frame);
        } else {
            write(frame);
        }
    }

    /**
     * Both callers hold the connection lock, so two frames are never interleaved on the stream.
     */
    private void write(byte[] frame) {
        try {
            this.out.write(frame);
            this.out.flush();
        } catch (IOException e) {
            // the reader sees the broken socket and reports the drop
            closeStreams();
        }
    }

    /** Closes quietly: no listener is called. */
    public final void close() {
        this.closed = true;
        closeStreams();
    }

    private synchronized void closeStreams() {
        try {
            if (this.in != null) {
                this.in.close();
            }
            if (this.out != null) {
                this.out.close();
            }
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
        }
    }
}
