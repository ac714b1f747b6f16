/*
 * Stand-in for the Firebase Realtime Database server: an in-memory JSON tree served on loopback over
 * the websocket protocol (v=5) spoken by the legacy client com.firebase.client 2.5.2.
 * Messages are JSON: {"t":"c",...} control (handshake), {"t":"d","d":{"r":n,"a":action,"b":body}}
 * requests and {"t":"d","d":{"a":"d","b":{"p":path,"d":data,"t":tag}}} data pushes.
 */
package standin;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseServer {
    /** One listen ("q") of one connection: a path, its query params (null = whole location) and tag. */
    private static final class Listen {
        final String path; final JSONObject query; final String tag;
        Listen(String path, JSONObject query, String tag) { this.path = path; this.query = query; this.tag = tag; }
    }

    /** Per-connection state: listens, pending multi-frame message, onDisconnect writes. */
    private static final class Conn {
        final List<Listen> listens = new ArrayList<>();
        final Map<String, Map<String, Object>> onDisconnect = new LinkedHashMap<>();
        final StringBuilder frames = new StringBuilder();
        int framesLeft;
    }

    private Object root; // null, or a copy-on-write tree of TreeMap / String / Long / Double / Boolean
    private WebSocketServer server;

    public FirebaseServer() {}

    public void start(int port) {
        final CountDownLatch started = new CountDownLatch(1);
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override public void onStart() { started.countDown(); }
            @Override public void onOpen(WebSocket ws, ClientHandshake hs) { opened(ws); }
            @Override public void onMessage(WebSocket ws, String text) { received(ws, text); }
            @Override public void onClose(WebSocket ws, int code, String reason, boolean remote) { closed(ws); }
            @Override public void onError(WebSocket ws, Exception e) { if (ws == null) started.countDown(); }
        };
        server.setReuseAddr(true);
        server.setConnectionLostTimeout(0);
        server.start();
        try {
            if (!started.await(10, TimeUnit.SECONDS) || port() == 0) throw new IllegalStateException("server not listening");
        } catch (InterruptedException e) { throw new IllegalStateException(e); }
    }

    public int port() { return server.getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        try { server.stop(1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public synchronized Object get(String path) { return plain(JSONObject.wrap(at(norm(path)))); }

    public void set(String path, Object value) { write(norm(path), Collections.singletonMap("", plain(JSONObject.wrap(value)))); }

    public void update(String path, Map<String, Object> values) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) m.put(e.getKey(), plain(JSONObject.wrap(e.getValue())));
        write(norm(path), m);
    }

    /** Drops all data and pending onDisconnect writes; connections stay open and every listener gets null. */
    public synchronized void reset() {
        root = null;
        if (server != null) for (WebSocket ws : server.getConnections()) if (ws.getAttachment() != null) ((Conn) ws.getAttachment()).onDisconnect.clear();
        write("", Collections.<String, Object>emptyMap());
    }

    // ---- connection handling ----

    private synchronized void opened(WebSocket ws) {
        ws.setAttachment(new Conn());
        send(ws, "{\"t\":\"c\",\"d\":{\"t\":\"h\",\"d\":{\"ts\":" + System.currentTimeMillis()
                + ",\"v\":\"5\",\"h\":\"127.0.0.1:" + port() + "\",\"s\":\"standin\"}}}");
    }

    private void closed(WebSocket ws) {
        Conn c = ws.getAttachment();
        if (c == null) return;
        List<Map.Entry<String, Map<String, Object>>> ops;
        synchronized (this) { c.listens.clear(); ops = new ArrayList<>(c.onDisconnect.entrySet()); }
        for (Map.Entry<String, Map<String, Object>> op : ops) write(op.getKey(), op.getValue());
    }

    private synchronized void received(WebSocket ws, String text) {
        Conn c = ws.getAttachment();
        if (c.framesLeft > 0) { // part of a message announced by a frame count
            c.frames.append(text);
            if (--c.framesLeft > 0) return;
            text = c.frames.toString();
            c.frames.setLength(0);
        } else if (text.matches("\\d{1,6}")) { // frame count ("0" is the keepalive)
            c.framesLeft = Integer.parseInt(text);
            return;
        }
        try {
            JSONObject msg = new JSONObject(text);
            if (!"d".equals(msg.optString("t"))) return;
            JSONObject d = msg.getJSONObject("d"), b = d.optJSONObject("b");
            String action = d.optString("a"), path = b == null ? "" : norm(b.optString("p"));
            if (action.equals("q") || action.equals("l")) {
                Listen l = new Listen(path, b.optJSONObject("q"), b.isNull("t") ? null : b.optString("t"));
                c.listens.add(l);
                push(ws, l, path);
            } else if (action.equals("n")) {
                String tag = b.isNull("t") ? null : b.optString("t");
                for (Iterator<Listen> it = c.listens.iterator(); it.hasNext();) {
                    Listen l = it.next();
                    if (l.path.equals(path) && Objects.equals(l.tag, tag)) { it.remove(); break; }
                }
            } else if (action.equals("p") || action.equals("m")) {
                write(path, changes(action, b));
            } else if (action.equals("o") || action.equals("om")) {
                c.onDisconnect.put(path, changes(action.equals("o") ? "p" : "m", b));
            } else if (action.equals("oc")) {
                for (Iterator<String> it = c.onDisconnect.keySet().iterator(); it.hasNext();) if (related(path, it.next(), true)) it.remove();
            } // "s" (stats), "auth", "unauth" ...: just answered
            if (d.has("r")) send(ws, "{\"t\":\"d\",\"d\":{\"r\":" + d.get("r") + ",\"b\":{\"s\":\"ok\",\"d\":{}}}}");
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad message: " + text, e);
        }
    }

    /** The writes of a put ("p": {"": value}) or merge ("m": {child path: value}) body. */
    private static Map<String, Object> changes(String action, JSONObject b) {
        Map<String, Object> m = new LinkedHashMap<>();
        JSONObject d = b.optJSONObject("d");
        if (action.equals("p")) m.put("", plain(b.opt("d")));
        else if (d != null) for (Iterator<String> it = d.keys(); it.hasNext();) { String k = it.next(); m.put(k, plain(d.opt(k))); }
        return m;
    }

    /** Applies writes (relative path -> value, null = delete) under path and tells every affected listener. */
    private synchronized void write(String path, Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) root = with(root, segs(path + "/" + e.getKey()), 0, e.getValue());
        if (server == null) return;
        for (WebSocket ws : server.getConnections()) {
            Conn c = ws.getAttachment();
            if (c != null) for (Listen l : c.listens) if (related(l.path, path, false)) push(ws, l, path);
        }
    }

    /** Sends a listener the data at the deeper of its path and the changed path (whole query result if tagged). */
    private void push(WebSocket ws, Listen l, String changed) {
        String p = l.query != null || changed.length() < l.path.length() ? l.path : changed;
        JSONObject b = new JSONObject();
        try {
            b.put("p", "/" + p).put("d", JSONObject.wrap(l.query != null ? query(at(p), l.query) : at(p)));
            if (l.tag != null) b.put("t", Long.parseLong(l.tag));
            send(ws, new JSONObject().put("t", "d").put("d", new JSONObject().put("a", "d").put("b", b)).toString());
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private static void send(WebSocket ws, String text) { if (ws.isOpen()) ws.send(text); }

    // ---- queries: "i" index (absent = priority/key order, ".key", ".value", child path),
    //      "sp"/"sn" start, "ep"/"en" end, "l" limit, "vf" "l" (first) or "r" (last) ----

    private static Object query(Object data, final JSONObject q) {
        if (!(data instanceof Map)) return data;
        final String index = q.optString("i", null);
        List<Map.Entry<String, Object>> kids = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet()) {
            if (q.has("sp") && compare(index, e.getKey(), e.getValue(), plain(q.opt("sp")), q.optString("sn", null)) < 0) continue;
            if (q.has("ep") && compare(index, e.getKey(), e.getValue(), plain(q.opt("ep")), q.optString("en", null)) > 0) continue;
            kids.add(e);
        }
        Collections.sort(kids, new Comparator<Map.Entry<String, Object>>() {
            @Override public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                return FirebaseServer.compare(index, a.getKey(), a.getValue(), indexed(index, b.getKey(), b.getValue()), b.getKey());
            }
        });
        int n = Math.min(kids.size(), q.has("l") ? q.optInt("l") : kids.size());
        Map<String, Object> out = new TreeMap<>();
        for (Map.Entry<String, Object> e : "r".equals(q.optString("vf")) ? kids.subList(kids.size() - n, kids.size()) : kids.subList(0, n)) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    private static Object indexed(String index, String key, Object value) {
        if (index == null) return null; // priority order: no priorities are kept, so key order
        if (index.equals(".key")) return key;
        if (index.equals(".value")) return value;
        for (String s : segs(index)) value = value instanceof Map ? ((Map<?, ?>) value).get(s) : null;
        return value;
    }

    /** Orders a child (key, value) against a position (index value, key); a null key matches any key. */
    private static int compare(String index, String key, Object value, Object pos, String posKey) {
        if (".key".equals(index)) return compareKeys(key, String.valueOf(pos));
        int c = compareValues(indexed(index, key, value), pos);
        return c != 0 || posKey == null ? c : compareKeys(key, posKey);
    }

    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra - rb;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean || a instanceof String) return ((Comparable<Object>) a).compareTo(b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    /** Firebase key order: [MIN_NAME], integer keys numerically, other keys as strings, [MAX_NAME]. */
    private static int compareKeys(String a, String b) {
        if (a.equals(b)) return 0;
        if (a.equals("[MIN_NAME]") || b.equals("[MAX_NAME]")) return -1;
        if (b.equals("[MIN_NAME]") || a.equals("[MAX_NAME]")) return 1;
        boolean ia = a.matches("-?\\d{1,9}"), ib = b.matches("-?\\d{1,9}");
        if (ia && ib) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        return ia ? -1 : ib ? 1 : a.compareTo(b);
    }

    // ---- the tree ----

    private Object at(String path) {
        Object v = root;
        for (String s : segs(path)) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        return v;
    }

    /** A copy of node with value set at segs[i..]; empty objects become null (deleted). */
    private static Object with(Object node, List<String> segs, int i, Object value) {
        if (i == segs.size()) return value;
        Map<String, Object> m = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = with(m.get(segs.get(i)), segs, i + 1, value);
        if (child == null) m.remove(segs.get(i)); else m.put(segs.get(i), child);
        return m.isEmpty() ? null : m;
    }

    /** JSON (org.json) or wrapped Java value -> plain tree; drops nulls and priorities, fills server timestamps. */
    private static Object plain(Object o) {
        if (o instanceof JSONArray) {
            JSONObject j = new JSONObject();
            for (int i = 0; i < ((JSONArray) o).length(); i++) try { j.put(String.valueOf(i), ((JSONArray) o).opt(i)); } catch (JSONException e) { throw new IllegalStateException(e); }
            o = j;
        }
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            if (j.has(".value")) return plain(j.opt(".value"));
            if ("timestamp".equals(j.optString(".sv"))) return System.currentTimeMillis();
            Map<String, Object> m = new TreeMap<>();
            for (Iterator<String> it = j.keys(); it.hasNext();) {
                String k = it.next();
                Object v = k.startsWith(".") ? null : plain(j.opt(k));
                if (v != null) m.put(k, v);
            }
            return m.isEmpty() ? null : m;
        }
        if (o == null || o == JSONObject.NULL) return null;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        return o instanceof Number ? (Object) ((Number) o).longValue() : o;
    }

    private static List<String> segs(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    private static String norm(String path) { return path == null ? "" : String.join("/", segs(path)); }

    /** Whether one path is at or under the other (or, if onlyUnder, whether b is at or under a). */
    private static boolean related(String a, String b, boolean onlyUnder) {
        boolean bUnderA = a.isEmpty() || b.equals(a) || b.startsWith(a + "/");
        return bUnderA || !onlyUnder && (b.isEmpty() || a.startsWith(b + "/"));
    }
}
