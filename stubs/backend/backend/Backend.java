// A working replacement of the app's backend, for tests and for the start command; not the real server.
package backend;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import org.json.*;

/**
 * The HTTP side: POST on any path under /api/ dispatches on the body's "mod"; GET serves images,
 * uploads, the FAQ page and the payment pages. Bound to 127.0.0.1 only.
 */
public final class Backend {
    private final HttpServer server;
    private final ExecutorService pool;
    private final String catalogue;
    private final Path images;
    private volatile State state;

    private Backend(HttpServer server, ExecutorService pool, String catalogue, Path images) {
        this.server = server;
        this.pool = pool;
        this.catalogue = catalogue;
        this.images = images;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the catalogue of stubs/backend/catalogue.json or -Dsrvme.catalogue. */
    public static Backend start(int port) throws IOException {
        Path file = Paths.get(System.getProperty("srvme.catalogue", "stubs/backend/catalogue.json")).toAbsolutePath();
        String text = Files.readString(file, StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        Backend b = new Backend(server, pool, text, file.getParent().resolve("images"));
        b.reset();
        server.createContext("/", b::handle);
        server.setExecutor(pool);
        server.start();
        return b;
    }

    /** Port from args[0] (default 8080); prints the domain and runs until killed. */
    public static void main(String[] args) {
        try {
            Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
            System.out.println("SrvMe backend replacement at " + b.domain());
        } catch (IOException e) {
            System.err.println("Cannot start the backend: " + e);
            System.exit(1);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String domain() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Back to the freshly loaded state: catalogue, seeded customers and nothing else. */
    public synchronized void reset() {
        try {
            state = new State(catalogue, domain());
        } catch (JSONException e) {
            throw new IllegalStateException("Bad catalogue: " + e.getMessage(), e);
        }
    }

    /** The last OTP generated for that mobile (as sent in "username") and not yet used, or null. */
    public String lastOtp(String mobile) {
        return state.otpOf(mobile);
    }

    /** The push token the customer's device registered (google-device-reg), "" if it sent none, null if none (or logged out). */
    public String deviceOf(String customerId) {
        State.Customer c = state.customers.get(customerId);
        return c == null ? null : c.device;
    }

    /** The gateway side: the customer paid this charge, so its page now redirects to CAPTURED. */
    public void markChargePaid(String chargeId) {
        state.markPaid(chargeId);
    }

    /** The Google Pay side: a charge with this token (the JSON the kit hands the app) is paid; any other is refused as unpaid. */
    public void acceptGooglePayToken(String googlePayToken) {
        try {
            state.acceptGpay(googlePayToken);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String lastChargeId() {
        return state.lastCharge();
    }

    public String lastTicketId() {
        return state.lastTicket();
    }

    /** The provider side: assigns a provider (if none) and sends an estimate from the catalogue's prices; status "6". */
    public void sendEstimate(String ticketId) {
        sendEstimate(ticketId, null, null);
    }

    /** As sendEstimate(ticketId), with the material charge and the provider's comment given (null = from the catalogue). */
    public void sendEstimate(String ticketId, String materialCharge, String comment) {
        try {
            state.sendEstimate(ticketId, materialCharge, comment);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The provider side: step "assign" (1 -> 2), "track" (1/2/3 -> 3, on the way / working) or "done" (1/2/3 -> 10). */
    public void moveTicket(String ticketId, String step) {
        try {
            state.move(ticketId, step);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds money to a customer's wallet (a gift credit), for tests of wallet payments. */
    public void creditWallet(String mobile, String amount) {
        try {
            state.credit(mobile, amount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/") || path.equals("/api")) api(ex);
            else get(ex, path);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", "Server error".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException, JSONException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), mod = "";
        State s = state;
        JSONObject reply;
        if (!ex.getRequestMethod().equals("POST")) {
            reply = State.reply("405", "Please use POST", new JSONObject());
        } else {
            try {
                JSONObject req = new JSONObject(body.isBlank() ? "{}" : body);
                mod = req.optString("mod");
                JSONObject d = req.optJSONObject("data_arr");
                reply = s.call(mod, d != null ? d : req, ex.getRequestHeaders().getFirst("app_version"));
            } catch (JSONException e) {
                reply = State.reply("400", "Invalid request body", new JSONObject());
            }
        }
        System.out.println("[backend] " + (mod.isEmpty() ? ex.getRequestMethod() + " " + ex.getRequestURI().getPath() : mod)
                + " -> " + reply.optString("status") + " " + reply.optString("status_message"));
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void get(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int code = 200;
        if (path.equals("/faq.php")) {
            html(ex, "Frequently asked questions", faq());
        } else if (path.startsWith("/images/") && path.substring(8).matches("[A-Za-z0-9._-]+") && Files.isRegularFile(images.resolve(path.substring(8)))) {
            send(ex, 200, path.endsWith(".gif") ? "image/gif" : path.endsWith(".jpg") ? "image/jpeg" : "image/png", Files.readAllBytes(images.resolve(path.substring(8))));
        } else if (path.startsWith("/uploads/") && state.upload(path.substring(9)) != null) {
            byte[] b = state.upload(path.substring(9));
            send(ex, 200, b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png", b);
        } else if (path.equals("/pay/result")) {
            String status = q.getOrDefault("status", ""), id = q.getOrDefault("charge_id", "");
            html(ex, "Payment " + esc(status), "<p id=\"status\">" + esc(status) + "</p><p>Charge " + esc(id) + "</p><p>"
                    + (status.equals("CAPTURED") ? "Your payment was successful." : "Your payment was not completed.") + "</p>");
        } else if (path.startsWith("/pay/") && state.chargePaid(path.substring(5)) != null) {
            String id = path.substring(5);
            ex.getResponseHeaders().set("Location", domain() + "pay/result?status=" + (state.chargePaid(id) ? "CAPTURED" : "FAILED") + "&charge_id=" + id);
            ex.sendResponseHeaders(code = 302, -1);
        } else if (path.equals("/")) {
            html(ex, "SrvMe backend", "<p>A working replacement of the app's backend, for tests; not the real server.</p>");
        } else {
            send(ex, code = 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[backend] GET " + path + " -> " + code);
    }

    private String faq() {
        StringBuilder b = new StringBuilder();
        JSONArray a = state.cat.raw.optJSONArray("faq");
        for (int i = 0; a != null && i < a.length(); i++)
            b.append("<h3>").append(esc(a.optJSONArray(i).optString(0))).append("</h3><p>").append(esc(a.optJSONArray(i).optString(1))).append("</p>");
        return b.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
