/*
 * Connects to the local server on Game.port, sends a client-info packet and a login, and waits for
 * reply command 3 before the constructor returns. A daemon thread reads framed packets into a
 * shared list, and await() polls that list and removes the first match. Tests use this to script a
 * second player by sending packets and waiting for answers.
 */
package app;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Vector;

import vn.me.net.Packet;

// A second player for tests: a plain socket client on the stand-in, framed as the client frames (b command, i length, payload).
public final class Bot {

    private final Socket socket;
    private final DataOutputStream out;
    /**
     * Filled by the reader thread and drained by await; both hold its monitor.
     */
    private final Vector received = new Vector();

    public Bot(String nick) throws Exception {
        this.socket = new Socket("127.0.0.1", Game.port);
        this.out = new DataOutputStream(this.socket.getOutputStream());
        final DataInputStream in = new DataInputStream(this.socket.getInputStream());
        Thread reader = new Thread() {
            public void run() {
                // Any failure, such as the socket closing, ends the loop silently and with it the
                // reader.
                try {
                    while (true) {
                        int command = in.readByte();
                        byte[] payload = new byte[in.readInt()];
                        in.readFully(payload);
                        synchronized (received) {
                            received.addElement(new Packet(command, payload));
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        Packet info = new Packet(-36);
        info.writeUTF("1.0");
        info.writeUTF("bot");
        info.writeInt(320);
        info.writeInt(320);
        send(info);
        Packet login = new Packet(1);
        login.writeUTF(nick);
        login.writeUTF("123");
        send(login);
        await(3, -1, -1);
    }

    // a 108 game packet: group, action, then the caller writes the body
    public static Packet game(int group, int action) {
        Packet p = new Packet(108);
        p.writeByte(group);
        p.writeByte(action);
        return p;
    }

    public void send(Packet p) throws Exception {
        byte[] data = p.getData();
        // Locked so that frames sent from different threads never interleave.
        synchronized (this.out) {
            this.out.writeByte(p.command);
            this.out.writeInt(data.length);
            this.out.write(data);
            this.out.flush();
        }
    }

    // waits for a packet of this command (and, for 108, this group and action; -1 = any) and returns it positioned after them
    public Packet await(int command, int group, int action) throws Exception {
        // Polls every 50 ms for at most 10 seconds, then fails with an AssertionError naming what
        // was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (received) {
                for (int i = 0; i < received.size(); i++) {
                    Packet p = (Packet) received.elementAt(i);
                    if (p.command != command) {
                        continue;
                    }
                    if (command == 108) {
                        // The mark lets a 108 packet of another group or action be rewound, so it
                        // stays whole in the list for a later await.
                        p.input().mark(1 << 20);
                        int g = p.input().readByte();
                        int a = p.input().readByte();
                        if ((group != -1 && g != group) || (action != -1 && a != action)) {
                            p.input().reset();
                            continue;
                        }
                    }
                    // Removing it means each packet is returned only once, the earliest match
                    // first.
                    received.removeElementAt(i);
                    return p;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("bot got no " + command + " " + group + "/" + action);
    }

    public void close() throws Exception {
        this.socket.close();
    }
}
