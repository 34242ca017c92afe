/*
 * A STAND-IN for the game's server, not the real one (which can't be had). It exists only so the client can be
 * run and tried locally. It keeps everything in memory, speaks the client's framing (byte command, int length,
 * payload; both directions) and answers each request from its state and the request's fields.
 * Start: javac -encoding UTF-8 -d /tmp/stub stubs/server/*.java && java -cp /tmp/stub stub.GameServer 127.0.0.1 PORT
 * The same port also serves the resource connection (command 110, images by path).
 * More ports after PORT open more game servers on the same state; PORT is then the master (login, server list),
 * which moves each player who logs in there to the quietest game server (32).
 */
package stub;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public final class GameServer {

    static final Object LOCK = new Object();
    static final Hashtable accounts = new Hashtable(); // lower-case nick -> Player
    static final Hashtable byId = new Hashtable();     // Integer id -> Player
    static final Hashtable plots = new Hashtable();    // Long uid -> Plot
    static String host;
    static int port;
    static final java.util.Vector ports = new java.util.Vector(); // Integer listening ports; the first is the master

    public static void main(String[] args) throws IOException {
        host = args.length > 0 ? args[0] : "127.0.0.1";
        port = args.length > 1 ? Integer.parseInt(args[1]) : 19128;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
        ports.addElement(Integer.valueOf(port));
        for (int i = 2; i < args.length; i++) { listen(Integer.parseInt(args[i])); }
        Player a = Player.create("demo1", "123");
        Player b = Player.create("demo2", "123");
        a.setProfile("Nông dân Một", (byte) 0);
        b.setProfile("Nông dân Hai", (byte) 1);
        Player.create("demo3", "123").setProfile("Nông dân Ba", (byte) 0);   // no one's friend yet
        b.bg = "spring";
        a.friends.addElement(Integer.valueOf(b.id));
        b.friends.addElement(Integer.valueOf(a.id));
        a.plant((Plot) a.plots.elementAt(0), 1);
        b.plant((Plot) b.plots.elementAt(0), 2);
        Player.add(a.barn, 1, 5);                                   // demo1's barn: earlier harvests to sell
        Player.add(a.barn, 2, 2);
        a.items.addElement(new Item());                             // demo1's straw hat (ITEMS[0]), not worn
        String[][] more = {{"ba", "B\u00e1c Ba"}, {"tu", "T\u01b0"}, {"nam", "N\u0103m"}, {"sau", "S\u00e1u"}, {"helper", "Ng\u01b0\u1eddi gi\u00fap"}};
        for (int i = 0; i < more.length; i++) { Player.create(more[i][0], "123").setProfile(more[i][1], (byte) (i % 2)); }
        Player.create("moi", "123");                      // no profile yet: the profile setup screen comes first
        System.out.println("stand-in game server (not the real one) on " + host + ":" + port
                + "; accounts demo1, demo2, demo3, ba, tu, nam, sau, helper, moi (no profile), password 123");
        while (true) { new Conn(server.accept()).start(); }
    }

    /** One more game server on this state. */
    public static void listen(int p) throws IOException {
        final ServerSocket s = new ServerSocket(p, 50, InetAddress.getByName(host));
        ports.addElement(Integer.valueOf(p));
        Thread t = new Thread() {
            public void run() {
                try { while (true) { new Conn(s.accept()).start(); } } catch (IOException e) { }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    static Player player(int id) {
        return (Player) byId.get(Integer.valueOf(id));
    }

    static Player byName(String name) {
        Player p = (Player) accounts.get(name.trim().toLowerCase());
        for (java.util.Enumeration e = byId.elements(); p == null && e.hasMoreElements();) {
            Player q = (Player) e.nextElement();
            if (q.name.equalsIgnoreCase(name.trim())) { p = q; }
        }
        return p;
    }

    /** A fully transparent PNG of the given size. */
    static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
        } catch (IOException e) {
        }
        return out.toByteArray();
    }

    /** An image pack (u2 count, {i4 length, PNG}) of n blank images. */
    static byte[] pack(int n, int w, int h) {
        Pkt p = new Pkt(0).b(n >> 8).b(n);
        byte[] png = png(w, h);
        for (int i = 0; i < n; i++) {
            p.i(png.length).raw(png);
        }
        return p.bytes.toByteArray();
    }

    /** Size of an asked image path: background tiles "prefix,N.png" are 107x107; "name_WxH.png" gives its own. */
    static int[] sizeOf(String path) {
        String name = path.substring(path.lastIndexOf(',') + 1).toLowerCase();
        int x = name.lastIndexOf('x');
        int u = name.lastIndexOf('_', x);
        int dot = name.lastIndexOf('.');
        try {
            if (u >= 0 && x > u && dot > x) {
                return new int[] {Integer.parseInt(name.substring(u + 1, x)), Integer.parseInt(name.substring(x + 1, dot))};
            }
            Integer.parseInt(name.substring(0, dot));
            return new int[] {107, 107};
        } catch (RuntimeException e) {
            return new int[] {32, 32};
        }
    }
}

/** One outgoing packet: command + payload. */
final class Pkt {
    final int cmd;
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(this.bytes);

    Pkt(int cmd) {
        this.cmd = cmd;
    }

    static Pkt g(int group, int action) {
        return new Pkt(108).b(group).b(action);
    }

    Pkt b(int v) { try { this.out.writeByte(v); } catch (IOException e) { } return this; }
    Pkt z(boolean v) { return b(v ? 1 : 0); }
    Pkt i(int v) { try { this.out.writeInt(v); } catch (IOException e) { } return this; }
    Pkt l(long v) { try { this.out.writeLong(v); } catch (IOException e) { } return this; }
    Pkt u(String v) { try { this.out.writeUTF(v == null ? "" : v); } catch (IOException e) { } return this; }
    Pkt raw(byte[] v) { try { this.out.write(v); } catch (IOException e) { } return this; }
}

/** One client connection (main or resource), on its own thread. */
final class Conn extends Thread {
    final Socket socket;
    private DataOutputStream out;
    Player me;
    final int port;       // the listening port (game server) this connection came in on
    int map;              // current map id, 0 = none
    int lastExp = -1;     // exp last reported in 1/88
    boolean ready;        // arena: ready flag, hit points, score
    int hp = 100, score;

    Conn(Socket socket) {
        this.socket = socket;
        this.port = socket.getLocalPort();
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
            this.out = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
            while (true) {
                byte cmd = in.readByte();
                int len = in.readInt();
                if (len < 0 || len > 1 << 20) { break; }
                byte[] payload = new byte[len];
                in.readFully(payload);
                synchronized (GameServer.LOCK) {
                    try {
                        Handlers.handle(this, cmd, new DataInputStream(new ByteArrayInputStream(payload)));
                    } catch (Exception e) {
                        System.out.println("bad request " + cmd + " from " + who() + ": " + e);
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            synchronized (GameServer.LOCK) {
                Maps.leave(this);
                if (this.me != null && this.me.conn == this) { this.me.conn = null; }
            }
            close();
        }
    }

    String who() {
        return this.me == null ? this.socket.getRemoteSocketAddress().toString() : this.me.nick;
    }

    void send(Pkt p) {
        byte[] data = p.bytes.toByteArray();
        try {
            synchronized (this) {
                this.out.writeByte(p.cmd);
                this.out.writeInt(data.length);
                this.out.write(data);
                this.out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    void info(String text) {
        send(new Pkt(71).b(0).u(text));
    }

    void close() {
        try { this.socket.close(); } catch (IOException e) { }
    }
}
