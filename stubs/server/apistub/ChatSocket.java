/*
 * Runs a chat server on a loopback port, started once by the first /login/node call and shared
 * after that. One daemon thread accepts connections and gives each its own thread, which does the
 * handshake and then reads frames until the client closes. The online map is shared across these
 * threads and holds each user's open connections. deliverWaiting locks the store while it marks
 * messages delivered, then sends them to every connection the user has open.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Server stand-in, the chat server: the app's own socket.io service, which cannot be had here. /login/node
 * (the chat login, on the app's API host) answers {"uri": "ws://127.0.0.1:port/?access_token=.."}; on that
 * loopback port a small WebSocket server (RFC 6455 text frames) speaks Engine.IO 3 / Socket.IO 1 as the
 * app's socket.io client does over its "websocket" transport.
 *
 * Events: "send" [[{contentBody, contentType, time, to, group}]], with an ack: the message is stored (record
 * "im_message" {from, to, group, contentBody, contentType, time, delivered}; a group message once for each
 * other member, links "group_member" of the chat groups area) and handed, as "receive" [[{contentBody,
 * contentType, time, from, group}]], to every connection of its receiver; the ack answers {"id": record id}
 * once stored. Messages to a user with no connection wait in the store and go out when the user connects.
 */
final class ChatSocket {

    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ApiServer server;
    private final ServerSocket serverSocket;
    private final Map<Long, List<Conn>> online = new ConcurrentHashMap<Long, List<Conn>>();

    private ChatSocket(ApiServer server) throws IOException {
        this.server = server;
        this.serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread t = new Thread(this::acceptLoop, "chat-socket");
        t.setDaemon(true);
        t.start();
    }

    static void register(final ApiServer s) {
        final ChatSocket[] chat = new ChatSocket[1];
        s.route("/login/node", req -> {
            long me = req.me();
            synchronized (chat) {
                if (chat[0] == null) {
                    try {
                        chat[0] = new ChatSocket(s);
                    } catch (IOException e) {
                        throw new ApiServer.ApiError(Store.ERR_SERVER, "chat server not started: " + e);
                    }
                }
            }
            return ApiServer.obj("uri", "ws://127.0.0.1:" + chat[0].serverSocket.getLocalPort()
                    + "/?access_token=" + req.str("access_token"), "uid", me);
        });
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "chat-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client: the WebSocket handshake, then its Engine.IO packets until it closes. */
    private void serve(Socket socket) {
        Conn conn = null;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String head = readHead(in);
            String key = header(head, "Sec-WebSocket-Key");
            Long uid = server.store.userForToken(query(head, "access_token"));
            // The handshake checks only the key and the token, and ignores the Upgrade, Connection
            // and Sec-WebSocket-Version headers. Under RFC 6455 a server rejects a bad or missing
            // upgrade with 400 and an unsupported version with 426.
            if (key == null || uid == null) {
                out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                socket.close();
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key.trim() + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            conn = new Conn(uid, socket, out);
            conn.send("0{\"sid\":\"" + uid + "-" + System.nanoTime() + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}");
            conn.send("40");
            online.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<Conn>()).add(conn);
            deliverWaiting(uid);
            String text;
            while ((text = readFrame(in, conn)) != null) {
                onPacket(conn, text);
            }
        } catch (Exception e) {
            // the connection ends
        } finally {
            if (conn != null) {
                List<Conn> list = online.get(conn.uid);
                if (list != null) {
                    list.remove(conn);
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    /** An Engine.IO packet: "2" ping, "42[id][event,args]" a Socket.IO event. */
    private void onPacket(Conn conn, String text) throws IOException {
        if (text.startsWith("2")) {
            conn.send("3" + text.substring(1));
            return;
        }
        // Engine.IO close ("1") and Socket.IO disconnect ("41") are ignored here, so the
        // connection lasts until the WebSocket closes. A Socket.IO server would drop the client on
        // either packet.
        if (!text.startsWith("42")) {
            return;
        }
        int i = 2;
        while (i < text.length() && Character.isDigit(text.charAt(i))) {
            i++;
        }
        String ackId = text.substring(2, i);
        JsonArray event = JsonParser.parseString(text.substring(i)).getAsJsonArray();
        String name = event.get(0).getAsString();
        if ("send".equals(name)) {
            JsonArray messages = event.size() > 1 && event.get(1).isJsonArray() ? event.get(1).getAsJsonArray() : new JsonArray();
            List<Long> receivers = new ArrayList<Long>();
            long lastId = 0;
            for (JsonElement e : messages) {
                JsonObject rec = store(conn.uid, e.getAsJsonObject(), receivers);
                lastId = rec.get("id").getAsLong();
            }
            if (!ackId.isEmpty()) {
                conn.send("43" + ackId + "[{\"id\":" + lastId + "}]");
            }
            for (long to : receivers) {
                deliverWaiting(to);
            }
        } else if (!ackId.isEmpty()) {
            conn.send("43" + ackId + "[]");
        }
    }

    /**
     * Stores one message (fields contentBody/contentType and, in a group chat, "group"); a group message gets
     * one record for each other member of the group.
     */
    private JsonObject store(long from, JsonObject m, List<Long> receivers) {
        JsonElement body = m.get("contentBody");
        JsonElement type = m.get("contentType");
        long time = m.has("time") ? m.get("time").getAsLong() : System.currentTimeMillis();
        List<Long> to = new ArrayList<Long>();
        long group = m.has("group") && !m.get("group").isJsonNull() ? m.get("group").getAsLong() : 0;
        if (group != 0) {
            for (long uid : server.store.sources("group_member", group)) {
                if (uid != from) {
                    to.add(uid);
                }
            }
        } else if (m.has("to") && !m.get("to").isJsonNull()) {
            to.add(m.get("to").getAsLong());
        }
        JsonObject rec = null;
        for (long uid : to) {
            rec = new JsonObject();
            rec.addProperty("from", from);
            rec.addProperty("to", uid);
            if (group != 0) {
                rec.addProperty("group", group);
            }
            rec.add("contentBody", body);
            rec.add("contentType", type);
            rec.addProperty("time", time);
            rec.addProperty("delivered", false);
            server.store.insert("im_message", rec);
            if (!receivers.contains(uid)) {
                receivers.add(uid);
            }
        }
        if (rec == null) {
            // no receiver: kept as sent, for nobody
            rec = new JsonObject();
            rec.addProperty("from", from);
            rec.addProperty("to", 0);
            rec.add("contentBody", body);
            rec.add("contentType", type);
            rec.addProperty("time", time);
            rec.addProperty("delivered", true);
            server.store.insert("im_message", rec);
        }
        return rec;
    }

    /** Sends the user's messages not yet handed out, to each of the user's connections. */
    private void deliverWaiting(long uid) throws IOException {
        List<Conn> conns = online.get(uid);
        if (conns == null || conns.isEmpty()) {
            return;
        }
        JsonArray batch = new JsonArray();
        synchronized (server.store) {
            for (JsonObject rec : server.store.table("im_message").values()) {
                if (rec.get("to").getAsLong() == uid && !rec.get("delivered").getAsBoolean()) {
                    JsonObject m = new JsonObject();
                    m.add("contentBody", rec.get("contentBody"));
                    m.add("contentType", rec.get("contentType"));
                    m.add("time", rec.get("time"));
                    m.add("from", rec.get("from"));
                    if (rec.has("group")) {
                        m.add("group", rec.get("group"));
                    }
                    batch.add(m);
                    rec.addProperty("delivered", true);
                }
            }
        }
        if (batch.size() == 0) {
            return;
        }
        JsonArray event = new JsonArray();
        event.add("receive");
        event.add(batch);
        for (Conn c : conns) {
            c.send("42" + event);
        }
    }

    /** The stored messages between two users, oldest first (for tests and the start runner's checks). */
    static List<JsonObject> conversation(Store st, long a, long b) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject rec : st.table("im_message").values()) {
            long from = rec.get("from").getAsLong();
            long to = rec.get("to").getAsLong();
            if (from == a && to == b || from == b && to == a) {
                out.add(rec);
            }
        }
        return out;
    }

    private static final class Conn {
        final long uid;
        final Socket socket;
        final OutputStream out;

        Conn(long uid, Socket socket, OutputStream out) {
            this.uid = uid;
            this.socket = socket;
            this.out = out;
        }

        /** One unmasked text frame. */
        synchronized void send(String text) throws IOException {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            out.write(0x81);
            if (data.length < 126) {
                out.write(data.length);
            } else if (data.length < 65536) {
                out.write(126);
                out.write(data.length >>> 8);
                out.write(data.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) {
                    out.write((int) ((long) data.length >>> (8 * i)) & 0xff);
                }
            }
            out.write(data);
            out.flush();
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int state = 0;
        int b;
        while (state < 4 && (b = in.read()) != -1) {
            buf.write(b);
            state = (b == '\r' && (state == 0 || state == 2)) || (b == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
        }
        return buf.toString("ISO-8859-1");
    }

    private static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int c = line.indexOf(':');
            if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase(name)) {
                return line.substring(c + 1).trim();
            }
        }
        return null;
    }

    private static String query(String head, String key) throws IOException {
        String line = head.split("\r\n")[0];
        int q = line.indexOf('?');
        if (q < 0) {
            return null;
        }
        String target = line.substring(q + 1, line.lastIndexOf(' '));
        for (String pair : target.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    /** The next text message (fragments joined); pings are answered; null when the client closes. */
    private static String readFrame(InputStream in, Conn conn) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0) {
                return null;
            }
            int opcode = b0 & 0x0f;
            long len = b1 & 0x7f;
            if (len == 126) {
                len = (in.read() << 8) | in.read();
            } else if (len == 127) {
                len = 0;
                for (int i = 0; i < 8; i++) {
                    len = (len << 8) | in.read();
                }
            }
            byte[] mask = new byte[4];
            // Unmasked client frames are accepted here and read with a zero mask. RFC 6455 has the
            // server close the connection when a client frame is not masked.
            if ((b1 & 0x80) != 0) {
                readFully(in, mask);
            }
            byte[] data = new byte[(int) len];
            readFully(in, data);
            for (int i = 0; i < data.length; i++) {
                data[i] ^= mask[i % 4];
            }
            // A Close frame ends the read without sending a Close frame back. RFC 6455 has the
            // receiving endpoint answer with its own Close frame before it closes.
            if (opcode == 0x8) {
                return null;
            }
            if (opcode == 0x9) {
                synchronized (conn) {
                    conn.out.write(0x8a);
                    conn.out.write(data.length);
                    conn.out.write(data);
                    conn.out.flush();
                }
                continue;
            }
            if (opcode == 0xA) {
                continue;
            }
            message.write(data);
            if ((b0 & 0x80) != 0) {
                return message.toString("UTF-8");
            }
        }
    }

    private static void readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) {
                throw new java.io.EOFException();
            }
            off += n;
        }
    }
}
