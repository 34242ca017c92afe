/*
 * Holds one message as a command plus its payload, built in one of two modes. The command-only
 * constructor creates a writable buffer for outgoing data. The payload constructor creates a read
 * stream over bytes that were received. Only the chosen mode's members are set, so output, the
 * write helpers and getData need the first mode, and input needs the second.
 */
package vn.me.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {

    public int command;
    private ByteArrayOutputStream buffer;
    private DataOutputStream out;
    private DataInputStream in;

    public Packet(int command) {
        this.command = command;
        this.buffer = new ByteArrayOutputStream();
        this.out = new DataOutputStream(this.buffer);
    }

    public Packet(int command, byte[] payload) {
        this.command = command;
        this.in = new DataInputStream(new ByteArrayInputStream(payload));
    }

    public final DataInputStream input() {
        return this.in;
    }

    public final DataOutputStream output() {
        return this.out;
    }

    /**
     * Write errors are ignored; the target is an in-memory ByteArrayOutputStream, whose writes do
     * not raise IOException.
     */
    public final void writeByte(int value) {
        try {
            this.out.writeByte(value);
        } catch (IOException e) {
        }
    }

    public final void writeInt(int value) {
        try {
            this.out.writeInt(value);
        } catch (IOException e) {
        }
    }

    /**
     * Uses modified UTF-8 with a two-byte length prefix. A string whose encoding passes 65535
     * bytes raises UTFDataFormatException before anything is written, so nothing is added to the
     * payload.
     */
    public final void writeUTF(String value) {
        try {
            this.out.writeUTF(value);
        } catch (IOException e) {
        }
    }

    /** The payload written so far. */
    public final byte[] getData() {
        // Returns a fresh copy of the buffer, so writing more afterwards does not change an array
        // already returned.
        return this.buffer.toByteArray();
    }

    public final void release() {
        try {
            if (this.in != null) {
                this.in.close();
            }
            if (this.out != null) {
                this.out.close();
            }
        } catch (IOException e) {
        }
    }
}
