/*
 * Stand-in for the e-signature server (test and local-run double, not the real service). The real
 * REST server cannot be had, so this small in-memory server answers every call the SDK makes
 * (see the SDK's APICall, FileAPI and SyncQueueHandler) on a free loopback port, using the JDK's
 * com.sun.net.httpserver, Gson and PDFBox. Accounts come from the seed file and /signup; every
 * answer is computed from what was stored. Start it with StubServer.start(seedPath) from a test,
 * or run main(seedPath [, port]) and point the app's server setting at the printed URL.
 */
package stubserver;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    public static final String DEFAULT_SEED = "stubs/stubserver/seed.json";

    private static final String SESSION_COOKIE = "RENBEDEX_SESSION_ID";
    private static final Pattern DISPOSITION_PARAM = Pattern.compile("(?i)\\b(name|filename)=(\"([^\"]*)\"|([^;\\r\\n]*))");

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /**
     * Loads the seed files (null: DEFAULT_SEED; several joined by File.pathSeparator; relative to
     * the working directory) and listens on a free loopback port.
     */
    public static StubServer start(String seedPath) {
        return start(seedPath, 0);
    }

    public static StubServer start(String seedPath, int port) {
        File seed = null;
        try {
            Store store = new Store();
            for (String path : (seedPath == null ? DEFAULT_SEED : seedPath).split(File.pathSeparator)) {
                seed = new File(path);
                Map<String, Object> seedData = Store.m(Store.GSON.fromJson(new String(readAll(new FileInputStream(seed)), StandardCharsets.UTF_8), Object.class));
                if (seedData == null) {
                    throw new IOException("the seed file " + seed + " holds no JSON object");
                }
                store.load(seedData);
            }
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-esign-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            http.setExecutor(pool);
            final StubServer server = new StubServer(http, pool, store);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            });
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("stub server could not start with seed " + seed.getAbsolutePath(), e);
        }
    }

    /** Base address, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The stored package as the API serves it, or null. */
    public Map<String, Object> getPackage(String packageId) {
        return store.peekPackage(packageId);
    }

    /** Every package and template the sender with this email owns (trashed ones included). */
    public List<Map<String, Object>> getPackagesOf(String email) {
        return store.peekPackagesOf(email);
    }

    /** The sender's profile with its "account" (licences), or null; no password. */
    public Map<String, Object> getAccount(String email) {
        return store.peekAccount(email);
    }

    /** The stored PDF of a document, or null. */
    public byte[] getDocumentFile(String packageId, String documentId) {
        return store.peekFile(packageId, documentId);
    }

    /** What happened to a package, oldest first: {at, actor, text}, then the uploaded page captures. */
    public List<Map<String, Object>> getEvents(String packageId) {
        return store.peekEvents(packageId);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? args[0] : DEFAULT_SEED, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.url());
    }

    // ------------------------------------------------------------------------------------------
    // HTTP
    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod().toUpperCase();
            List<String> segments = new ArrayList<>();
            for (String seg : String.valueOf(exchange.getRequestURI().getRawPath()).split("/")) {
                if (!seg.isEmpty()) {
                    segments.add(decode(seg));
                }
            }
            Object result = route(method, segments, query(exchange.getRequestURI().getRawQuery()), body,
                    exchange.getRequestHeaders().getFirst("Content-Type"), token(exchange.getRequestHeaders().get("Cookie")));
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "application/pdf";
            } else {
                out = Store.GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Store.ApiError e) {
            status = e.status;
            out = Store.GSON.toJson(e.body()).getBytes(StandardCharsets.UTF_8);
        } catch (JsonParseException e) {
            status = 400;
            out = Store.GSON.toJson(new Store.ApiError(400, "error.validation.invalidJson", "The request body is not valid JSON: " + e.getMessage()).body())
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = Store.GSON.toJson(new Store.ApiError(500, "error.internal", String.valueOf(e)).body()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object route(String method, List<String> s, Map<String, String> q, byte[] body, String contentType, String token)
            throws IOException {
        if (s.size() >= 2 && s.get(0).equals("mobile") && s.get(1).equals("transactions")) {
            List<String> rewritten = new ArrayList<>(Arrays.asList("api", "packages"));
            rewritten.addAll(s.subList(2, s.size()));
            s = rewritten;
        }
        int n = s.size();
        if (n == 1 && s.get(0).equals("auth") && method.equals("POST")) {
            return store.auth(jsonMap(body));
        }
        if (n == 1 && s.get(0).equals("signup") && method.equals("POST")) {
            return store.signup(jsonMap(body));
        }
        if (n == 4 && s.get(0).equals("packages") && s.get(2).equals("evidence") && s.get(3).equals("summary") && method.equals("GET")) {
            return store.evidenceSummary(store.session(token), s.get(1));
        }
        if (n < 2 || !s.get(0).equals("api")) {
            throw notFound(method, s);
        }
        Store.Session session = store.session(token);
        String resource = s.get(1);
        if (n == 2 && resource.equals("session") && method.equals("GET")) {
            return store.sessionInfo(session);
        }
        if (n == 2 && resource.equals("sessions") && method.equals("POST")) {
            return store.signerSession(session, q);
        }
        if (n == 2 && resource.equals("groups") && method.equals("GET")) {
            return store.groups(session, q);
        }
        if (resource.equals("account")) {
            if (n == 3 && s.get(2).equals("upgrade_request") && method.equals("POST")) {
                return store.upgradeRequest(session, jsonMap(body));
            }
            if (n == 4 && s.get(2).equals("senders")) {
                if (method.equals("GET")) {
                    return store.getSender(session, s.get(3));
                }
                if (method.equals("POST")) {
                    return store.updateSender(session, s.get(3), jsonMap(body));
                }
            }
            if (n == 5 && s.get(2).equals("senders") && s.get(4).equals("password") && method.equals("POST")) {
                return store.changePassword(session, s.get(3), jsonMap(body));
            }
        }
        if (resource.equals("packages")) {
            return packages(method, s.subList(2, n), q, body, contentType, session);
        }
        throw notFound(method, s);
    }

    private Object packages(String method, List<String> p, Map<String, String> q, byte[] body, String contentType, Store.Session se)
            throws IOException {
        int n = p.size();
        if (n == 0) {
            if (method.equals("GET")) {
                return store.list(se, q);
            }
            if (method.equals("POST")) {
                if (isMultipart(contentType)) {
                    List<Part> parts = multipart(body, contentType);
                    return store.createPackage(se, payload(parts), files(parts));
                }
                return store.createPackage(se, jsonMap(body), null);
            }
            throw notAllowed(method, p);
        }
        String id = p.get(0);
        if (n == 1 && id.equals("overview") && method.equals("GET")) {
            return store.overview(se, q);
        }
        if (n == 1) {
            switch (method) {
                case "GET":
                    return store.getPackage(se, id);
                case "POST":
                case "PUT":
                    return store.updatePackage(se, id, jsonMap(body));
                case "DELETE":
                    return store.deletePackage(se, id);
                default:
                    throw notAllowed(method, p);
            }
        }
        String sub = p.get(1);
        if (n == 2 && sub.equals("clone") && method.equals("POST")) {
            return store.clonePackage(se, id, jsonMap(body));
        }
        if (n == 2 && sub.equals("designer") && method.equals("GET")) {
            return store.designer(se, id);
        }
        if (n == 2 && sub.equals("pagelogs") && method.equals("POST")) {
            return store.pagelog(se, id, q, body);
        }
        if (sub.equals("roles")) {
            if (n == 2 && method.equals("POST")) {
                return store.addRole(se, id, jsonMap(body));
            }
            if (n == 2 && method.equals("PUT")) {
                return store.reorderRoles(se, id, jsonList(body));
            }
            if (n == 3 && method.equals("PUT")) {
                return store.updateRole(se, id, p.get(2), jsonMap(body));
            }
            if (n == 3 && method.equals("DELETE")) {
                return store.deleteRole(se, id, p.get(2));
            }
            throw notAllowed(method, p);
        }
        if (!sub.equals("documents")) {
            throw notFound(method, p);
        }
        if (n == 2) {
            if (method.equals("POST")) {
                List<Part> parts = isMultipart(contentType) ? multipart(body, contentType) : new ArrayList<Part>();
                List<Part> files = files(parts);
                return store.uploadDocument(se, id, payload(parts), files.isEmpty() ? null : files.get(0).data);
            }
            if (method.equals("PUT")) {
                return store.reorderDocuments(se, id, jsonList(body));
            }
            throw notAllowed(method, p);
        }
        String docId = p.get(2);
        if (n == 3) {
            switch (method) {
                case "GET":
                    return store.getDocument(se, id, docId);
                case "PUT":
                    return store.updateDocument(se, id, docId, jsonMap(body));
                case "DELETE":
                    return store.deleteDocument(se, id, docId);
                default:
                    throw notAllowed(method, p);
            }
        }
        String part = p.get(3);
        if (n == 4 && part.equals("original") && method.equals("GET")) {
            return store.documentFile(se, id, docId);
        }
        if (n == 4 && part.equals("actions") && method.equals("POST")) {
            return store.documentAction(se, id, docId, jsonMap(body));
        }
        if (!part.equals("approvals")) {
            throw notFound(method, p);
        }
        if (n == 4 && method.equals("POST")) {
            return store.addApproval(se, id, docId, jsonMap(body));
        }
        if (n == 4) {
            throw notAllowed(method, p);
        }
        String approvalId = p.get(4);
        if (n == 5 && method.equals("DELETE")) {
            return store.deleteApproval(se, id, docId, approvalId);
        }
        if (n == 6 && p.get(5).equals("sign") && method.equals("POST")) {
            return store.signApproval(se, id, docId, approvalId, jsonMap(body));
        }
        if (n == 6 && p.get(5).equals("fields") && method.equals("POST")) {
            return store.addField(se, id, docId, approvalId, jsonMap(body));
        }
        if (n == 7 && p.get(5).equals("fields")) {
            switch (method) {
                case "POST":
                    return store.setFieldValue(se, id, docId, approvalId, p.get(6), jsonMap(body));
                case "PUT":
                    return store.updateField(se, id, docId, approvalId, p.get(6), jsonMap(body));
                case "DELETE":
                    return store.deleteField(se, id, docId, approvalId, p.get(6));
                default:
                    throw notAllowed(method, p);
            }
        }
        throw notFound(method, p);
    }

    private static Store.ApiError notFound(String method, List<String> path) {
        return new Store.ApiError(404, "error.notFound.resourceNotFound", "No resource " + method + " /" + join(path));
    }

    private static Store.ApiError notAllowed(String method, List<String> path) {
        return new Store.ApiError(405, "error.methodNotAllowed", method + " is not supported on /" + join(path));
    }

    private static String join(List<String> path) {
        StringBuilder sb = new StringBuilder();
        for (String seg : path) {
            sb.append(sb.length() == 0 ? "" : "/").append(seg);
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------
    // Request parsing
    // ------------------------------------------------------------------------------------------

    private static Map<String, Object> jsonMap(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new LinkedHashMap<>();
        }
        Map<String, Object> map = Store.m(Store.GSON.fromJson(text, Object.class));
        if (map == null) {
            throw new Store.ApiError(400, "error.validation.invalidJson", "A JSON object was expected.");
        }
        return map;
    }

    private static List<Object> jsonList(byte[] body) {
        List<Object> list = Store.l(Store.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Object.class));
        if (list == null) {
            throw new Store.ApiError(400, "error.validation.invalidJson", "A JSON array was expected.");
        }
        return list;
    }

    /**
     * The client sends query values unencoded: the request line arrives as raw bytes (read one
     * char per byte), so they are rebuilt as UTF-8, and %XX escapes are honoured. A '+' stays a
     * '+'. Note the JDK server ends the request target at the first raw space.
     */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            q.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    static String decode(String raw) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int k = 0; k < raw.length(); k++) {
            char c = raw.charAt(k);
            if (c == '%' && k + 2 < raw.length() && isHex(raw.charAt(k + 1)) && isHex(raw.charAt(k + 2))) {
                bytes.write(Integer.parseInt(raw.substring(k + 1, k + 3), 16));
                k += 2;
            } else if (c <= 0xFF) {
                bytes.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** The session token from RENBEDEX_SESSION_ID, which java.net.HttpCookie sends quoted. */
    private static String token(List<String> cookieHeaders) {
        if (cookieHeaders == null) {
            return null;
        }
        for (String header : cookieHeaders) {
            for (String cookie : header.split("[;,]")) {
                int eq = cookie.indexOf('=');
                if (eq > 0 && cookie.substring(0, eq).trim().equals(SESSION_COOKIE)) {
                    String value = cookie.substring(eq + 1).trim();
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    return value;
                }
            }
        }
        return null;
    }

    private static boolean isMultipart(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("multipart/form-data");
    }

    /**
     * Splits a multipart/form-data body as FileAPI writes it: the body may start with CRLF, a
     * filename may be unquoted, and text after the closing boundary (FileAPI writes an "Accept:"
     * line there) is ignored.
     */
    static List<Part> multipart(byte[] body, String contentType) {
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) {
            throw new Store.ApiError(400, "error.validation.invalidMultipart", "The multipart body has no boundary.");
        }
        byte[] delimiter = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> starts = new ArrayList<>();
        for (int at = indexOf(body, delimiter, 0); at >= 0; at = indexOf(body, delimiter, at + delimiter.length)) {
            if (at == 0 || (at >= 2 && body[at - 2] == '\r' && body[at - 1] == '\n')) {
                starts.add(at);
            }
        }
        List<Part> parts = new ArrayList<>();
        for (int k = 0; k + 1 < starts.size(); k++) {
            int from = starts.get(k) + delimiter.length;
            int to = starts.get(k + 1) - 2;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') {
                break;
            }
            if (from + 1 < body.length && body[from] == '\r' && body[from + 1] == '\n') {
                from += 2;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headerEnd < 0 || headerEnd > to) {
                continue;
            }
            String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) {
                    continue;
                }
                Matcher pm = DISPOSITION_PARAM.matcher(line);
                while (pm.find()) {
                    String value = pm.group(3) != null ? pm.group(3) : pm.group(4).trim();
                    if (pm.group(1).equalsIgnoreCase("name")) {
                        part.name = value;
                    } else {
                        part.filename = value;
                    }
                }
            }
            part.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, to));
            parts.add(part);
        }
        return parts;
    }

    private static Map<String, Object> payload(List<Part> parts) {
        for (Part part : parts) {
            if ("payload".equals(part.name)) {
                return jsonMap(part.data);
            }
        }
        throw new Store.ApiError(400, "error.validation.missingPayload", "The multipart body has no \"payload\" part.");
    }

    private static List<Part> files(List<Part> parts) {
        List<Part> files = new ArrayList<>();
        for (Part part : parts) {
            if ("file".equals(part.name)) {
                files.add(part);
            }
        }
        return files;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int k = Math.max(0, from); k <= data.length - pattern.length; k++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[k + j] != pattern[j]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int r = in.read(buffer); r >= 0; r = in.read(buffer)) {
                bos.write(buffer, 0, r);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }
}
