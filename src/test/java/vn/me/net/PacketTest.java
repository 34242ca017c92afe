/*
 * Acts as the ConnectionListener of a Connection to a local ServerSocket, writing each received
 * message or drop into events as a string. The tests read the raw socket to check the outgoing
 * framing (byte command, int length, payload) and feed crafted bytes to check incoming framing.
 * open() sends a login before the server has even accepted, so the first test also shows that a
 * packet sent from onConnected goes out ahead of it. Connection.dispatch() is called before events
 * are checked.
 */
package vn.me.net;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

public class PacketTest implements ConnectionListener {

    final Vector events = new Vector();
    Connection link;

    public void onConnected() {
        Packet hello = new Packet(-36);   // as the session's client info, sent before anything queued
        hello.writeUTF("hi");
        this.link.send(hello);
    }

    public void onConnectionFail() {
    }

    public void onDisconnect() {
        this.events.addElement("drop");
    }

    public void onMessage(Packet p) {
        try {
            // Records command, the int and UTF read from the payload, and the bytes still unread;
            // a payload too short for these records "short" instead.
            this.events.addElement(p.command + ":" + p.input().readInt() + p.input().readUTF() + p.input().available());
        } catch (Exception e) {
            this.events.addElement("short");
        }
    }

    // a link to a local socket, a login sent at once (queued until connected), the reply written; the far end
    Socket open(byte[] reply) throws Exception {
        ServerSocket server = new ServerSocket(0);
        this.link = new Connection("127.0.0.1", server.getLocalPort(), this);
        this.link.open();
        Packet login = new Packet(1);
        login.writeUTF("n\u00f4ng");
        this.link.send(login);
        login.release();
        Socket s = server.accept();
        server.close();
        s.getOutputStream().write(reply);
        // Gives the connection's reader time to take the reply before the caller checks anything.
        Thread.sleep(500);
        return s;
    }

    @Test
    public void framesAreCommandLengthPayloadBothWaysAndEarlySendsFollowTheHello() throws Exception {
        // Command -100, length 9: int 0,0,1,0 is 256, then UTF length 3 "abc", leaving 0 bytes, so
        // the event reads "-100:256abc0".
        Socket s = open(new byte[] {-100, 0, 0, 0, 9, 0, 0, 1, 0, 0, 3, 'a', 'b', 'c'});
        DataInputStream in = new DataInputStream(s.getInputStream());
        // Hello: length 4 is 2 length bytes plus "hi". Login: "nông" is 5 UTF-8 bytes, ô taking 2,
        // so 2 + 5 = 7.
        assertEquals("-36 4 hi 1 7 n\u00f4ng", in.readByte() + " " + in.readInt() + " " + in.readUTF() + " "
                + in.readByte() + " " + in.readInt() + " " + in.readUTF());
        this.link.close();
        // This send comes after close, and the expected events still hold only the one message.
        this.link.send(new Packet(2));
        Thread.sleep(200);
        Connection.dispatch();
        assertEquals("one message, and our own close is quiet", "[-100:256abc0]", this.events.toString());
    }

    @Test
    public void aShortFrameEndsTheLinkOnce() throws Exception {
        // The frame declares 10 payload bytes but only 3 arrive before the stream ends, and this
        // must give one "drop" and no "short" message.
        open(new byte[] {3, 0, 0, 0, 10, 1, 2, 3}).shutdownOutput();
        Thread.sleep(200);
        Connection.dispatch();
        assertEquals("[drop]", this.events.toString());
    }
}
