/*
 * Stub server: a small working replacement for the app's backend, which can't be had. It serves
 * the app's API on 127.0.0.1 from a JSON data file (stubs/server-data.json), keeps every change in
 * memory, and is used by the tests and the start command. Replies use the app's reply-class shapes.
 * It also stands in for the invoice server: GET generate-invoice-pdf/<base64 of the enquiry id>
 * answers a one-page PDF of that enquiry, written with PDFBox.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

public class StubServer {

    private final HttpServer server;
    private final JsonObject db;
    private final byte[] png;

    private StubServer(HttpServer server, JsonObject db, byte[] png) {
        this.server = server;
        this.db = db;
        this.png = png;
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        JsonObject db;
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++) img.setRGB(x, y, 0x9E9E9E);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        StubServer s = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), db, png.toByteArray());
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonObject find(String collection, int id) {
        return first(collection, o -> num(o, "id") == id);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server-data.json"));
        System.out.println(s.baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            if (p[0].equals("placeholder.png")) {
                send(ex, 200, "image/png", png);
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/generate-invoice-pdf/")) {
                JsonObject e = invoiceEnquiry(path.substring("/generate-invoice-pdf/".length()));
                if (e == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/pdf", invoicePdf(e));
                return;
            }
            Map<String, String> q = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            int id = -1;
            if (p.length > 1 && !p[1].equals("leads")) {
                id = toInt(p[1]);
                p[1] = "*";
            }
            JsonObject reply = route(ex.getRequestMethod() + " " + String.join("/", p), id, q);
            if (reply == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String key, int id, Map<String, String> q) {
        switch (key) {
            case "POST login": {
                JsonObject u = first("users", x -> x.get("phone_number").getAsString().equals(q.get("phone")));
                if (u == null) return fail("No account with this phone number");
                if (!u.get("password").getAsString().equals(q.get("password"))) return fail("Wrong password");
                return ok(userData(u));
            }
            case "POST user/*/otp": {
                JsonObject u = find("users", id);
                if (u == null) return fail("Unknown user");
                if (!u.get("otp").getAsString().equals(q.get("otp"))) return fail("Wrong OTP");
                u.addProperty("is_verified", true);
                return ok(userData(u));
            }
            case "POST user/*/logout":
                return find("users", id) == null ? fail("Unknown user") : ok(null);
            case "GET user/*/requests": {
                if (find("users", id) == null) return fail("Unknown user");
                String sid = q.get("space_id");
                return ok(rows("enquiries", e -> (num(e, "from_user_id") == id || ownerOf(e) == id)
                        && (sid == null || num(e, "space_id") == toInt(sid)), this::enquiryRow));
            }
            case "GET user/*/leads":
                if (find("users", id) == null) return fail("Unknown user");
                return ok(rows("leads", l -> ownerOf(l) == id, this::leadRow));
            case "GET space/leads": {
                int sid = toInt(q.get("space_id"));
                if (find("spaces", sid) == null) return fail("Unknown space");
                return ok(rows("leads", l -> num(l, "space_id") == sid, this::leadRow));
            }
            case "GET user/*/notifications":
                if (find("users", id) == null) return fail("Unknown user");
                return ok(rows("notifications", n -> num(n, "user_id") == id, JsonObject::deepCopy));
            case "GET space": {
                int uid = toInt(q.get("user_id"));
                if (find("users", uid) == null) return fail("Unknown user");
                int ipp = q.containsKey("ipp") ? toInt(q.get("ipp")) : 10, cp = q.containsKey("cp") ? toInt(q.get("cp")) : 0;
                if (ipp < 1 || cp < 0) return fail("Invalid page");
                JsonArray all = rows("spaces", s -> num(s, "user_id") == uid, this::spaceRow), page = new JsonArray();
                for (int i = cp * ipp; i < Math.min(all.size(), (cp + 1) * ipp); i++) page.add(all.get(i));
                return ok(page);
            }
            case "GET space/*": {
                JsonObject s = find("spaces", id);
                return s == null ? fail("Unknown space") : ok(spaceRow(s));
            }
            case "GET enquiry/*": {
                JsonObject e = find("enquiries", id);
                if (e == null) return fail("Unknown enquiry");
                JsonObject r = enquiryRow(e);
                r.add("actual_appearing_date", e.get("appearing_date"));
                r.add("actual_disappearing_date", e.get("disappearing_date"));
                r.add("website_link", e.get("website"));
                return ok(r);
            }
            case "POST enquiry/*/price": {
                JsonObject e = find("enquiries", id);
                if (e == null) return fail("Unknown enquiry");
                int price = toInt(q.get("price"));
                if (price < 0) return fail("Invalid price");
                e.addProperty("price", price);
                return ok(null);
            }
            case "POST enquiry/*/status": {
                JsonObject e = find("enquiries", id);
                if (e == null) return fail("Unknown enquiry");
                if (!String.valueOf(q.get("status")).matches("[1-4]")) return fail("Invalid status");
                e.addProperty("enquiry_status", q.get("status"));
                return ok(null);
            }
            case "POST enquiry/*/payment": {
                JsonObject e = find("enquiries", id);
                if (e == null) return fail("Unknown enquiry");
                if (!"offline".equals(q.get("mode"))) return fail("Unsupported payment mode");
                if (!e.get("enquiry_status").getAsString().equals("2")) return fail("Only an accepted enquiry can be paid for");
                e.addProperty("enquiry_status", "4");
                JsonObject d = new JsonObject();
                d.add("actual_price", e.get("actual_price"));
                return ok(d);
            }
            default:
                return null;
        }
    }

    /** The enquiry whose id the path's Base64 names (the app's encoder may end it with a newline), or null. */
    private JsonObject invoiceEnquiry(String base64) {
        try {
            return find("enquiries", toInt(new String(Base64.getDecoder().decode(base64.strip()), StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private byte[] invoicePdf(JsonObject e) throws IOException {
        JsonObject from = find("users", num(e, "from_user_id"));
        String[] lines = {"Invoice", "Enquiry: " + e.get("id").getAsString(),
                "Space: " + find("spaces", num(e, "space_id")).get("space_title").getAsString(),
                "Enquirer: " + from.get("first_name").getAsString() + " " + from.get("last_name").getAsString(),
                "Appearing date: " + e.get("appearing_date").getAsString(),
                "Disappearing date: " + e.get("disappearing_date").getAsString(),
                "Price: " + e.get("price").getAsString()};
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                text.setLeading(18);
                text.newLineAtOffset(72, 720);
                for (String line : lines) {
                    text.showText(line);
                    text.newLine();
                }
                text.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    private JsonObject userData(JsonObject u) {
        JsonObject d = new JsonObject();
        d.add("user_id", u.get("id"));
        for (String k : new String[]{"first_name", "last_name", "phone_number", "is_verified"}) d.add(k, u.get(k));
        return d;
    }

    private JsonObject spaceRow(JsonObject s) {
        JsonObject r = s.deepCopy();
        r.add("space_id", s.get("id"));
        r.add("space_id_fk", s.get("id"));
        r.addProperty("image_name", baseUrl() + "placeholder.png");
        if (!r.has("available_status")) r.addProperty("available_status", "0");
        if (!r.has("space_description")) r.addProperty("space_description", "");
        return r;
    }

    private JsonObject enquiryRow(JsonObject e) {
        JsonObject r = e.deepCopy(), s = find("spaces", num(e, "space_id"));
        r.add("enquiry_id", e.get("id"));
        r.add("space_title", s.get("space_title"));
        r.add("space_url", s.get("space_url"));
        r.add("to_user_id", s.get("user_id"));
        r.add("first_name", find("users", num(e, "from_user_id")).get("first_name"));
        return r;
    }

    private JsonObject leadRow(JsonObject l) {
        JsonObject r = l.deepCopy(), s = find("spaces", num(l, "space_id"));
        JsonObject from = find("users", num(l, "from_user_id")), to = find("users", num(s, "user_id"));
        r.add("space_title", s.get("space_title"));
        r.add("to_user_id", s.get("user_id"));
        r.add("to_cno", to.get("phone_number"));
        r.add("from_cno", from.get("phone_number"));
        r.add("from_uname", from.get("first_name"));
        return r;
    }

    private int ownerOf(JsonObject o) {
        JsonObject s = find("spaces", num(o, "space_id"));
        return s == null ? -1 : num(s, "user_id");
    }

    private JsonObject first(String collection, Predicate<JsonObject> test) {
        for (JsonElement e : db.getAsJsonArray(collection))
            if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    private JsonArray rows(String collection, Predicate<JsonObject> test, Function<JsonObject, JsonObject> map) {
        JsonArray a = new JsonArray();
        StreamSupport.stream(db.getAsJsonArray(collection).spliterator(), false).map(JsonElement::getAsJsonObject)
                .filter(test).sorted(Comparator.comparingInt(o -> num(o, "id"))).map(map).forEach(a::add);
        return a;
    }

    private static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", true);
        r.addProperty("reason", "");
        if (data != null) r.add("data", data);
        return r;
    }

    private static JsonObject fail(String reason) {
        JsonObject r = new JsonObject();
        r.addProperty("status", false);
        r.addProperty("reason", reason);
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
