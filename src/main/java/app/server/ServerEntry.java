/*
 * Plain record of one server: display name, address, port, id and status, all set by the
 * constructor.
 */
package app.server;

public final class ServerEntry {

    public String name;
    public String host;
    public int port;
    public int id;
    public int status;

    public ServerEntry(String name, String host, int port, int id, int status) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.id = id;
        this.status = status;
    }
}
