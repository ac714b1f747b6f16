/*
 * Stand-in for the chat app's PHP web API: the "<base>/webdir/*.php" endpoints that the app's
 * WebServiceURI class points at, plus the user/leader/group pictures they hand out. It is a small
 * in-memory server for tests, bound to 127.0.0.1. Requests are form-encoded POSTs (loopj
 * RequestParams); every answer is a JSON object with status 200, read by loopj's
 * JsonHttpResponseHandler. Nothing is persisted; reset() forgets users, groups and follows.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApiServer {
    private static final String PREFIX = "/webdir/";
    private static final String DEFAULT_IMG = "userimages/bydefault.png";

    /** One endpoint: form fields in, JSON answer out. */
    private interface Endpoint {
        JSONObject handle(Map<String, String> p) throws JSONException;
    }

    private final FirebaseServer firebase;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final JSONArray leaders;          // as read from leaders.json, img_uri relative
    private final byte[] placeholder;         // placeholder.png
    private final Set<String> placeholderPaths = new HashSet<>();

    // State; every access holds `lock`.
    private final Object lock = new Object();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();  // by srno
    private final Map<String, Map<String, String>> groups = new LinkedHashMap<>(); // by srno
    private final Set<String> follows = new LinkedHashSet<>();                     // userid \n leaderid
    private final Map<String, byte[]> uploads = new HashMap<>();                   // path -> PNG bytes
    private int nextUser = 1;
    private int nextGroup = 1;

    private HttpServer http;
    private ExecutorService pool;
    private volatile String baseUrl;

    public WebApiServer(FirebaseServer firebase) {
        this.firebase = firebase;
        try {
            placeholder = resource("placeholder.png");
            leaders = new JSONArray(new String(resource("leaders.json"), StandardCharsets.UTF_8));
            for (int i = 0; i < leaders.length(); i++) {
                placeholderPaths.add(leaders.getJSONObject(i).getString("img_uri"));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("standin resources missing or broken", e);
        }
        placeholderPaths.add(DEFAULT_IMG);
        defineRoutes();
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts listening on 127.0.0.1:port (0 picks a free port). */
    public synchronized void start(int port) {
        if (http != null) throw new IllegalStateException("already started");
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-webapi");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    /** "http://127.0.0.1:PORT/webdir/"; the app appends file names with no separator. */
    public String baseUrl() {
        if (baseUrl == null) throw new IllegalStateException("not started");
        return baseUrl;
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
        pool = null;
    }

    /** Forgets all users, groups, follows and uploaded pictures; numbering restarts at 1. */
    public void reset() {
        synchronized (lock) {
            users.clear();
            groups.clear();
            follows.clear();
            uploads.clear();
            nextUser = 1;
            nextGroup = 1;
        }
    }

    /** The follow pairs, "userid\nleaderid" each, in the order they came (no endpoint reads them back). */
    public List<String> follows() {
        synchronized (lock) {
            return new ArrayList<>(follows);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private void defineRoutes() {
        routes.put("Registration.php", p -> {
            String name = val(p, "user_name").trim(), login = val(p, "login_id").trim();
            if (name.isEmpty() || login.isEmpty()) return result(false);
            Map<String, String> u = userBy("login_id", login);
            if (u == null) {
                u = new HashMap<>();
                u.put("srno", String.valueOf(nextUser++));
                u.put("login_id", login);
                u.put("img_uri", baseUrl() + DEFAULT_IMG);
                u.put("status", "Available");
                u.put("uniqueid", "0");
                u.put("quickbloxid", "0");
                u.put("compair_no", "");
                u.put("city", "");
                users.put(u.get("srno"), u);
            }
            u.put("user_name", name);
            if (!val(p, "city").trim().isEmpty()) u.put("city", val(p, "city").trim());
            return copy(u, result(true), "srno", "user_name", "login_id", "img_uri", "status",
                    "uniqueid", "quickbloxid");
        });
        routes.put("updateCompaireNo.php", update("compair_no", "compair_no"));
        routes.put("updateFirebaseId.php", update("firebaseid", "uniqueid"));
        routes.put("updateQuickbloxId.php", update("quickbloxid", "quickbloxid"));
        routes.put("updateImage.php", update("url", "img_uri"));
        routes.put("changeusername.php", update("user_name", "user_name"));
        routes.put("changestatus.php", update("status", "status"));

        // Handled outside the lock (see serve): it only forwards to the Firebase stand-in.
        routes.put("sendstatus.php", p -> {
            String id = val(p, "firebaseid");
            if (id.isEmpty()) return result(false);
            firebase.set(id + "/time", val(p, "status"));
            return result(true);
        });

        routes.put("getcontact.php", p -> {
            // The app sends "('0000000','76543210',...)", possibly wrapped more than once.
            Set<String> wanted = new HashSet<>(Arrays.asList(val(p, "contact").split("[()',\"\\s]+")));
            JSONArray out = new JSONArray();
            for (Map<String, String> u : users.values()) {
                String no = u.get("compair_no");
                if (!no.isEmpty() && wanted.contains(no)) {
                    out.put(copy(u, new JSONObject(), "contact_number:login_id", "img_uri", "srno",
                            "uniqueid", "quickbloxid"));
                }
            }
            return new JSONObject().put("getcontact", out);
        });
        routes.put("getuserinfoForChat.php", p -> {
            JSONArray out = new JSONArray();
            Map<String, String> u = users.get(val(p, "srno").trim());
            if (u != null) {
                out.put(copy(u, new JSONObject(), "srno", "img_uri", "login_id", "user_name", "status",
                        "uniqueid", "quickbloxid"));
            }
            return new JSONObject().put("getuserinfo", out);
        });
        routes.put("getGPSCityContact.php", p -> {
            String city = val(p, "city_gps").trim();
            JSONArray out = new JSONArray();
            for (Map<String, String> u : users.values()) {
                if (!city.isEmpty() && city.equalsIgnoreCase(u.get("city"))) {
                    out.put(copy(u, new JSONObject(), "contact_name:user_name", "contact_number:login_id",
                            "img_uri", "srno", "uniqueid", "quickbloxid"));
                }
            }
            return new JSONObject().put("getcontact", out);
        });

        routes.put("creategroups.php", p -> {
            if (val(p, "group_name").trim().isEmpty()) return result(false);
            byte[] icon;
            try {
                icon = Base64.getMimeDecoder().decode(val(p, "group_icon_uri")); // ignores line breaks
            } catch (IllegalArgumentException e) {
                return result(false);
            }
            String srno = String.valueOf(nextGroup++);
            String file = val(p, "image_name1").replaceAll("[^A-Za-z0-9_.-]", "_");
            if (file.isEmpty() || file.startsWith(".")) file = "group" + srno;
            String path = "groupimages/" + file + ".png";
            uploads.put(path, icon.length > 0 ? icon : placeholder);
            Map<String, String> g = new HashMap<>();
            for (String f : new String[]{"created_by", "created_by_srno", "date", "number_of_user",
                    "users_name", "users_srno", "group_name"}) {
                g.put(f, val(p, f));
            }
            g.put("srno", srno);
            g.put("group_icon_uri", baseUrl() + path);
            groups.put(srno, g);
            return result(true);
        });
        routes.put("getgroupinfo.php", p -> {
            String me = val(p, "srno_sender").trim();
            JSONArray out = new JSONArray();
            for (Map<String, String> g : groups.values()) {
                if (!me.isEmpty() && g.get("users_srno").contains("-" + me + "-")) out.put(groupJson(g));
            }
            return new JSONObject().put("getgroupinfo", out);
        });

        routes.put("leaderlist.php", p -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < leaders.length(); i++) {
                JSONObject l = leaders.getJSONObject(i);
                out.put(new JSONObject().put("Id", l.getString("Id"))
                        .put("Leader_Name", l.getString("Leader_Name"))
                        .put("img_uri", baseUrl() + l.getString("img_uri"))
                        .put("leaderinfo", l.getString("leaderinfo")));
            }
            return new JSONObject().put("leaderlist", out);
        });
        // Adding a pair twice or removing an absent one still succeeds; empty ids do not.
        routes.put("insertfollowingdata.php", p -> {
            String key = followKey(p);
            if (key == null) return result(false);
            follows.add(key);
            return result(true);
        });
        routes.put("deletefollowing.php", p -> {
            String key = followKey(p);
            if (key == null) return result(false);
            follows.remove(key);
            return result(true);
        });

        routes.put("removedp.php", p -> {
            Map<String, String> u = userBy("login_id", val(p, "member_id").trim());
            if (u == null) return result(false);
            u.put("img_uri", baseUrl() + DEFAULT_IMG);
            return result(true);
        });
        routes.put("selectdp.php", p -> {
            Map<String, String> u = userBy("login_id", val(p, "login_id").trim());
            if (u == null) return result(false);
            return result(true).put("img_uri", u.get("img_uri"));
        });
    }

    /** Endpoint that sets one user field (looked up by the "srno" form field). */
    private Endpoint update(String param, String field) {
        return p -> {
            Map<String, String> u = users.get(val(p, "srno").trim());
            if (u == null) return result(false);
            u.put(field, val(p, param));
            return result(true);
        };
    }

    private Map<String, String> userBy(String field, String value) {
        if (value.isEmpty()) return null;
        for (Map<String, String> u : users.values()) {
            if (value.equals(u.get(field))) return u;
        }
        return null;
    }

    private static String followKey(Map<String, String> p) {
        String user = val(p, "userid").trim(), leader = val(p, "leaderid").trim();
        return user.isEmpty() || leader.isEmpty() ? null : user + "\n" + leader;
    }

    private static JSONObject groupJson(Map<String, String> g) throws JSONException {
        return copy(g, new JSONObject(), "srno", "created_by", "created_by_srno", "date",
                "number_of_user", "users_name", "users_srno", "group_icon_uri", "group_name");
    }

    /** Copies fields into `to`; a spec "out:in" renames, a plain name keeps the name. */
    private static JSONObject copy(Map<String, String> from, JSONObject to, String... specs)
            throws JSONException {
        for (String spec : specs) {
            int colon = spec.indexOf(':');
            String out = colon < 0 ? spec : spec.substring(0, colon);
            String in = colon < 0 ? spec : spec.substring(colon + 1);
            String v = from.get(in);
            to.put(out, v == null ? "" : v);
        }
        return to;
    }

    private static JSONObject result(boolean ok) throws JSONException {
        return new JSONObject().put("success", ok ? "1" : "0");
    }

    private static String val(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;
            Endpoint ep = name == null ? null : routes.get(name);
            if (ep != null) {
                Map<String, String> form = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), form);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(ex.getRequestBody());
                if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), form);
                }
                JSONObject answer;
                if (name.equals("sendstatus.php")) {
                    answer = ep.handle(form);
                } else {
                    synchronized (lock) {
                        answer = ep.handle(form);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8",
                        answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] png = name == null ? null : image(name);
            String method = ex.getRequestMethod();
            if (png != null && (method.equals("GET") || method.equals("HEAD"))) {
                send(ex, 200, "image/png", png);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private byte[] image(String name) {
        synchronized (lock) {
            byte[] b = uploads.get(name);
            if (b != null) return b;
        }
        return placeholderPaths.contains(name) ? placeholder : null;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")); // '+' -> ' '
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = WebApiServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("no resource standin/" + name);
            return readAll(in);
        }
    }
}
