// Stand-in for Firebase Storage's entry point: buckets are folders on the local disk
// (System property "techbharat.storage.dir", default <java.io.tmpdir>/techbharat-storage),
// served over HTTP on 127.0.0.1 so that download URLs really return the stored bytes.
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static HttpServer server;

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** "gs://bucket" or "gs://bucket/some/path". */
    public StorageReference getReferenceFromUrl(String gsUrl) {
        String rest = gsUrl.startsWith("gs://") ? gsUrl.substring(5) : gsUrl;
        int slash = rest.indexOf('/');
        return slash < 0 ? new StorageReference(rest, "")
                : new StorageReference(rest.substring(0, slash), "").child(rest.substring(slash + 1));
    }

    static File root() {
        return new File(System.getProperty("techbharat.storage.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "techbharat-storage"));
    }

    static File fileOf(String bucket, String path) {
        return new File(new File(root(), bucket), path);
    }

    static synchronized String downloadUrl(String bucket, String path) throws Exception {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/v0/b/", exchange -> {
                // /v0/b/<bucket>/o/<encoded path>
                String raw = exchange.getRequestURI().getRawPath().substring("/v0/b/".length());
                int o = raw.indexOf("/o/");
                File f = o < 0 ? null : fileOf(URLDecoder.decode(raw.substring(0, o), "UTF-8"),
                        URLDecoder.decode(raw.substring(o + 3), "UTF-8"));
                boolean inside = f != null && f.getCanonicalPath().startsWith(root().getCanonicalPath() + File.separator);
                byte[] body = inside && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (body != null) out.write(body);
                }
            });
            s.start();
            server = s;
        }
        // Unlike Firebase Storage's download URLs, this one has no access token.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v0/b/" + URLEncoder.encode(bucket, "UTF-8")
                + "/o/" + URLEncoder.encode(path, "UTF-8").replace("+", "%20") + "?alt=media";
    }
}
