// A stand-in for the merchant server (merchant.rewards-sample.example and merchant.example) that the
// FendaBex app talks to; the real one can't be had. It is for tests and local runs only.
//
// HTTPS on 127.0.0.1, port from -Dmerchant.port (default 443). Key store: the file named by
// -Djavax.net.ssl.trustStore (target/merchant.jks, alias merchant), password from
// -Djavax.net.ssl.trustStorePassword. State lives in memory, seeded from -Dmerchant.data
// (stubs/merchant-data.json); every reply is computed from that state and the request, as
// the merchant server contract (API.md beside the project) describes. Errors come back as {"error": true, "message": ...} with HTTP 200.
//
// Points rule for /v1/mpesa_award_redeem: one point per 100 shillings paid, rounded down, and at
// least 1 point for any payment above zero. The points are added to the member's balance at that
// business and appended to their history as an "award" dated today.
package merchant;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MerchantServer {
    static final String HOST = "https://merchant.rewards-sample.example";
    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("dd MMMM, yyyy", Locale.ENGLISH);
    static final Pattern AMOUNT = Pattern.compile("\\d[\\d,]*(\\.\\d+)?");

    private static HttpsServer server;
    private static JSONArray businesses, branches, offers, rewards, events;
    private static final Map<String, Member> members = new LinkedHashMap<>();
    private static final Map<String, Member> pendingSignups = new HashMap<>();
    private static final Map<String, String> pendingCodes = new HashMap<>();
    private static final Map<String, byte[]> images = new HashMap<>();

    /** One member: the balance and history are per business_id. */
    static final class Member {
        String mobile, name, email, fcmId;
        final Map<String, Integer> points = new LinkedHashMap<>();
        final List<JSONObject> history = new ArrayList<>();
        final Set<String> favourites = new LinkedHashSet<>();
    }

    public static void main(String[] args) throws InterruptedException {
        String base = start();
        if (server == null) {
            System.out.println("Port already in use; taking the merchant stand-in there as running: " + base);
            return;
        }
        System.out.println("Merchant stand-in listening on 127.0.0.1, base URL " + base);
        Thread.currentThread().join(); // the server's threads are daemons, so keep this one alive
    }

    /**
     * Starts the server once and returns its base URL. Idempotent: a second call in this class
     * loader returns at once, and a port already bound (an earlier start in another class loader,
     * such as a Robolectric sandbox, or another process) counts as running.
     */
    public static synchronized String start() {
        int port = Integer.getInteger("merchant.port", 443);
        String base = HOST + (port == 443 ? "" : ":" + port);
        if (server != null) {
            return base;
        }
        HttpsServer s;
        try {
            s = HttpsServer.create();
            s.bind(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (BindException e) {
            return base;
        } catch (IOException e) {
            throw new IllegalStateException("merchant stand-in: cannot listen on port " + port, e);
        }
        try {
            load(System.getProperty("merchant.data", "stubs/merchant-data.json"));
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        } catch (Exception e) {
            s.stop(0);
            throw new IllegalStateException("merchant stand-in: cannot start: " + e, e);
        }
        s.createContext("/", MerchantServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "merchant-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread, so the dispatcher thread it makes is a daemon too and a test
        // JVM can exit while the server is still up.
        Thread starter = new Thread(s::start, "merchant-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
        return base;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/merchant.jks");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        // The JDK's own provider, asked for by name, so a provider another library installs
        // first (Robolectric may add Conscrypt) does not take over the server side.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void load(String path) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        synchronized (members) {
            businesses = seed.getJSONArray("businesses");
            branches = seed.getJSONArray("branches");
            offers = seed.getJSONArray("offers");
            rewards = seed.getJSONArray("rewards");
            events = seed.getJSONArray("events");
            members.clear();
            JSONArray list = seed.getJSONArray("members");
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                Member member = new Member();
                member.mobile = normalise(m.getString("mobile"));
                member.name = m.optString("name");
                member.email = m.optString("email");
                member.fcmId = m.optString("fcm_id");
                JSONObject points = m.has("points") ? m.getJSONObject("points") : new JSONObject();
                for (Iterator<String> it = points.keys(); it.hasNext(); ) {
                    String businessId = it.next();
                    member.points.put(businessId, points.getInt(businessId));
                }
                JSONArray history = m.optJSONArray("history");
                for (int j = 0; history != null && j < history.length(); j++) {
                    member.history.add(pick(history.getJSONObject(j), "business_id", "points", "push_type", "date_added"));
                }
                JSONArray favourites = m.optJSONArray("favourites");
                for (int j = 0; favourites != null && j < favourites.length(); j++) {
                    member.favourites.add(favourites.getString(j));
                }
                members.put(member.mobile, member);
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                String name = path.substring("/images/".length(), path.length() - ".png".length());
                if (name.matches("[A-Za-z0-9_-]+")) {
                    send(ex, 200, "image/png", image(name));
                } else {
                    send(ex, 404, "application/json", error("No such image").toString().getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Map<String, String> form = form(ex);
            Object reply;
            synchronized (members) {
                reply = route(path, form);
            }
            int status = reply == null ? 404 : 200;
            String body = reply == null ? error("No such endpoint: " + path).toString() : reply.toString();
            send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", error("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Routes on the path only, whichever of the two host names was asked for. */
    private static Object route(String path, Map<String, String> f) throws JSONException {
        switch (path) {
            case "/v1/offers": return offers();
            case "/v1/rewards": return rewards();
            case "/v1/branches": return list(branches, "branch_id", "business_id", "name", "location", "open_hours", "info", "number", "lat", "lng");
            case "/v1/events": return events();
            case "/v1/businesses": return businesses(f);
            case "/v1/history": return history(f);
            case "/v1/user_business": return userBusiness(f);
            case "/v1/mpesa_award_redeem": return award(f);
            case "/v1/favourite": return favourite(f);
            case "/v1/update_fcm": return updateFcm(f);
            case "/request_sms.php": return requestSms(f);
            case "/verify_otp.php": return verifyOtp(f);
            default: return null;
        }
    }

    private static JSONArray offers() throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            JSONObject r = pick(o, "offer_id", "business_id", "branch_id", "offer_title", "category", "message", "redeem_points", "redeem_count");
            r.put("price", o.getDouble("price"));
            r.put("discount", o.getDouble("discount"));
            LocalDate expires = LocalDate.now().plusDays(o.optInt("days_from_now", 30));
            r.put("expire_date", expires.format(LONG_DATE));
            r.put("offer_image", imageUrl(o.optString("offer_image")));
            r.put("timestamp", endOfDay(expires));
            for (String day : DAYS) {
                r.put(day, o.optString(day, "1"));
            }
            out.put(r);
        }
        return out;
    }

    private static JSONArray rewards() throws JSONException {
        JSONArray out = list(rewards, "reward_id", "business_id", "title", "category", "message", "redeem_points");
        for (int i = 0; i < out.length(); i++) {
            out.getJSONObject(i).put("redeem_image", imageUrl(rewards.getJSONObject(i).optString("redeem_image")));
        }
        return out;
    }

    private static JSONArray events() throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            JSONObject r = pick(e, "event_id", "business_id", "name", "event_time", "location", "event_category", "details", "charge", "lat", "lng");
            LocalDate date = LocalDate.now().plusDays(e.optInt("days_from_now", 7));
            r.put("event_date", date.format(LONG_DATE));
            r.put("event_image", imageUrl(e.optString("event_image")));
            r.put("timestamp", endOfDay(date));
            out.put(r);
        }
        return out;
    }

    /** Every business, with points and favourite for the mobile sent ("0" for none or unknown). */
    private static JSONArray businesses(Map<String, String> f) throws JSONException {
        Member member = members.get(normalise(f.getOrDefault("mobile", "")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < businesses.length(); i++) {
            JSONObject b = businesses.getJSONObject(i);
            String id = b.optString("business_id");
            JSONObject r = pick(b, "business_id", "name", "location", "open_hours", "info", "number", "website", "lat", "lng");
            r.put("logo", imageUrl(b.optString("logo")));
            r.put("points", String.valueOf(member == null ? 0 : member.points.getOrDefault(id, 0)));
            r.put("favourite", member != null && member.favourites.contains(id) ? "1" : "0");
            out.put(r);
        }
        return out;
    }

    private static Object history(Map<String, String> f) throws JSONException {
        Object found = member(f, "mobile");
        return found instanceof Member ? new JSONArray(((Member) found).history) : found;
    }

    private static Object userBusiness(Map<String, String> f) throws JSONException {
        Object found = member(f, "mobile");
        if (!(found instanceof Member)) {
            return found;
        }
        Member member = (Member) found;
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : member.points.entrySet()) {
            out.put(new JSONObject().put("business_id", e.getKey()).put("points", String.valueOf(e.getValue())));
        }
        return out;
    }

    private static Object award(Map<String, String> f) throws JSONException {
        Object found = member(f, "mobile", "transactionCode", "amountPaid", "establishmentName");
        if (!(found instanceof Member)) {
            return found;
        }
        Member member = (Member) found;
        JSONObject business = business("name", f.get("establishmentName"));
        if (business == null) {
            return error("Unknown establishment: " + f.get("establishmentName"));
        }
        Matcher m = AMOUNT.matcher(f.get("amountPaid"));
        double amount = m.find() ? Double.parseDouble(m.group().replace(",", "")) : 0;
        if (amount <= 0) {
            return error("Invalid amount paid: " + f.get("amountPaid"));
        }
        int earned = Math.max(1, (int) Math.floor(amount / 100));
        String id = business.optString("business_id");
        int balance = member.points.merge(id, earned, Integer::sum);
        member.history.add(new JSONObject().put("business_id", id).put("points", String.valueOf(earned))
                .put("push_type", "award").put("date_added", LocalDate.now().toString()));
        if (!f.getOrDefault("fcmID", "").isEmpty()) {
            member.fcmId = f.get("fcmID");
        }
        String name = business.optString("name");
        return ok("You have earned " + points(earned) + " at " + name + " for transaction "
                + f.get("transactionCode") + ". Your balance at " + name + " is " + points(balance) + ".");
    }

    private static Object favourite(Map<String, String> f) throws JSONException {
        Object found = member(f, "mobile", "business_id", "status");
        if (!(found instanceof Member)) {
            return found;
        }
        JSONObject business = business("business_id", f.get("business_id"));
        if (business == null) {
            return error("Unknown business: " + f.get("business_id"));
        }
        String id = business.optString("business_id");
        if ("1".equals(f.get("status").trim())) {
            ((Member) found).favourites.add(id);
            return ok(business.optString("name") + " added to your favourites");
        }
        ((Member) found).favourites.remove(id);
        return ok(business.optString("name") + " removed from your favourites");
    }

    private static Object updateFcm(Map<String, String> f) throws JSONException {
        Object found = member(f, "mobile", "fcmID");
        if (found instanceof Member) {
            ((Member) found).fcmId = f.get("fcmID");
            return ok("Notification token updated for " + ((Member) found).mobile);
        }
        return found;
    }

    /** Keeps the sign-up details and code for the mobile until verify_otp.php. */
    private static JSONObject requestSms(Map<String, String> f) throws JSONException {
        JSONObject problem = check(f, "mobile", "otp");
        if (problem != null) {
            return problem;
        }
        String mobile = normalise(f.get("mobile"));
        if (!mobile.matches("0\\d{9}")) {
            return error("Invalid mobile number: " + f.get("mobile"));
        }
        if (f.get("otp").trim().isEmpty()) {
            return error("No verification code was given for " + mobile);
        }
        Member signup = new Member();
        signup.mobile = mobile;
        signup.name = f.getOrDefault("name", "").trim();
        signup.email = f.getOrDefault("email", "").trim();
        signup.fcmId = f.getOrDefault("firebase_id", "");
        pendingSignups.put(mobile, signup);
        pendingCodes.put(mobile, f.get("otp").trim());
        return ok("SMS request is initiated! You will be receiving it shortly.");
    }

    /** Answers the profile when the code matches the one kept for the mobile; makes a new member. */
    private static JSONObject verifyOtp(Map<String, String> f) throws JSONException {
        JSONObject problem = check(f, "otp", "mobile");
        if (problem != null) {
            return problem;
        }
        String mobile = normalise(f.get("mobile"));
        Member signup = pendingSignups.get(mobile);
        if (signup == null) {
            return error("No verification code was requested for " + f.get("mobile"));
        }
        if (!pendingCodes.get(mobile).equals(f.get("otp").trim())) {
            return error("Wrong verification code, please try again");
        }
        Member member = members.get(mobile);
        if (member == null) {
            members.put(mobile, member = signup);
        } else { // a known member signing up again: what was typed replaces what was kept
            member.name = signup.name.isEmpty() ? member.name : signup.name;
            member.email = signup.email.isEmpty() ? member.email : signup.email;
            member.fcmId = signup.fcmId.isEmpty() ? member.fcmId : signup.fcmId;
        }
        JSONObject profile = new JSONObject().put("name", member.name).put("email", member.email).put("mobile", member.mobile);
        return ok("Welcome, " + (member.name.isEmpty() ? member.mobile : member.name) + "! Your number is verified.").put("profile", profile);
    }

    // --- helpers ---

    private static JSONObject check(Map<String, String> f, String... required) throws JSONException {
        for (String key : required) {
            if (!f.containsKey(key)) {
                return error("Missing field: " + key);
            }
        }
        return null;
    }

    /** The member for the form's mobile, or the error to answer (a missing field or unknown member). */
    private static Object member(Map<String, String> f, String... required) throws JSONException {
        JSONObject problem = check(f, required);
        if (problem != null) {
            return problem;
        }
        Member member = members.get(normalise(f.get("mobile")));
        return member != null ? member : error("No member with mobile number " + (f.get("mobile").isEmpty() ? "(empty)" : f.get("mobile")));
    }

    /** The business whose field (business_id or name) matches the value, ignoring case and outer spaces. */
    private static JSONObject business(String field, String value) throws JSONException {
        for (int i = 0; i < businesses.length(); i++) {
            if (businesses.getJSONObject(i).optString(field).equalsIgnoreCase(value.trim())) {
                return businesses.getJSONObject(i);
            }
        }
        return null;
    }

    private static String points(int n) {
        return n + (n == 1 ? " point" : " points");
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("error", false).put("message", message);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", true).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies the named fields as strings ("" when absent). */
    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, src.optString(key, ""));
        }
        return out;
    }

    private static JSONArray list(JSONArray rows, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            out.put(pick(rows.getJSONObject(i), keys));
        }
        return out;
    }

    /** Epoch seconds of the last second of that day, as text. */
    private static String endOfDay(LocalDate date) {
        return String.valueOf(date.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toEpochSecond());
    }

    private static String imageUrl(String name) {
        return name.contains("://") ? name : HOST + "/images/" + name + ".png";
    }

    /** Keeps digits only and turns 2547XXXXXXXX into 07XXXXXXXX, so both forms find the member. */
    static String normalise(String mobile) {
        String digits = mobile == null ? "" : mobile.replaceAll("[^0-9]", "");
        return digits.startsWith("254") && digits.length() == 12 ? "0" + digits.substring(3) : digits;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (!key.isEmpty()) {
                    form.put(key, value);
                }
            }
        }
        return form;
    }

    /** A 64x64 PNG of one colour taken from the name, made once and kept. */
    private static byte[] image(String name) throws IOException {
        synchronized (images) {
            byte[] png = images.get(name);
            if (png == null) {
                if (System.getProperty("java.awt.headless") == null) {
                    System.setProperty("java.awt.headless", "true");
                }
                int rgb = 0x404040 + (name.hashCode() & 0x7f7f7f);
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 64; y++) {
                    for (int x = 0; x < 64; x++) {
                        img.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                images.put(name, png);
            }
            return png;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
