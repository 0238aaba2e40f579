// Stands in for the app's server, which can't be had: a small working replacement on 127.0.0.1,
// reached through the app's R.string.Hostname and path strings (src/main/res/values/server.xml).
// It keeps what the app sends (accounts, uploaded FIT files, activity titles, sync logs, the mails
// it would send) and computes every answer from that. Start it with start() or main().
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiHServerStandIn implements HttpHandler {
    private static final String TAG = MiHServerStandIn.class.getSimpleName();
    /** The port R.string.Hostname names; -Dmih.server.port changes where the stand-in listens. */
    public static final int DEFAULT_PORT = 18480;
    private static final String PORT_PROPERTY = "mih.server.port";
    private static final String RUNNING_PROPERTY = "mih.server.running";
    /** Must equal R.string.ClientKey; -Dmih.server.clientKey changes it. */
    static final String CLIENT_KEY = System.getProperty("mih.server.clientKey", "mih-android-client-7f3a");
    private static final int PAGE = 30;
    private static final String[] LATEST = {"settings", "activity", "activity_summary", "monitoring_b", "sleep", "weight", "goals"};
    private static final String[] PARTS = {"MCU", "BLE", "GPS", "OHR"};

    private static HttpServer sServer;
    private static MiHServerStandIn sInstance;
    private static int sPort;

    static final class Account {
        long id;
        String email;
        String password;
        String firstName = "";
        String lastName = "";
        String country = "";
        String lang = "";
        String socialId = "";
        boolean active;
        boolean isPublic = true;
        String activationCode;
        String resetCode;
        byte[] photo;
        List<String> syncLogs = new ArrayList<>();
    }

    static final class Rec {
        long id;
        long owner;
        String type;
        String name;
        long created;
        long updated;
        int crc;
        String title;
        File file;
        Stats.Facts facts = new Stats.Facts();
    }

    private static final class Req {
        HttpExchange ex;
        String method;
        String path;
        String host;
        Map<String, String> form = new HashMap<>();
        Map<String, List<Object[]>> files = new HashMap<>();
        Account account;

        String f(String key) {
            String v = form.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private static final class Reply {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        String fileName;
    }

    private final Map<Long, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Long> mTokens = new HashMap<>();
    private final Map<Long, Rec> mRecs = new LinkedHashMap<>();
    private final List<String[]> mMails = new ArrayList<>();
    private long mNextId = 1;
    private File mDir;

    // ------------------------------------------------------------------ lifecycle

    /** Starts the stand-in once (later calls return the same port) and returns its port. */
    public static synchronized int start() throws IOException {
        if (sServer != null) {
            return sPort;
        }
        int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        MiHServerStandIn s = new MiHServerStandIn();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // another class loader (e.g. a second Robolectric sandbox) already runs the stand-in here
            if (String.valueOf(port).equals(System.getProperty(RUNNING_PROPERTY))) {
                return port;
            }
            throw e;
        }
        s.mDir = new File(System.getProperty("mih.server.dir",
                new File(System.getProperty("java.io.tmpdir"), "mih-server-" + port).getPath()));
        s.prepareFiles();
        server.createContext("/", s);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        sServer = server;
        sInstance = s;
        sPort = port;
        System.setProperty(RUNNING_PROPERTY, String.valueOf(port));
        System.out.println(TAG + ": listening on http://127.0.0.1:" + port + ", files in " + s.mDir);
        return port;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
            sInstance = null;
            System.clearProperty(RUNNING_PROPERTY);
        }
    }

    /** Forgets every account, file, token and mail (the generated EPO, firmware and templates stay). */
    public static synchronized void reset() {
        if (sInstance != null) {
            synchronized (sInstance) {
                sInstance.mAccounts.clear();
                sInstance.mTokens.clear();
                sInstance.mRecs.clear();
                sInstance.mMails.clear();
            }
        }
    }

    /** The last link the stand-in "mailed" to an address (activation or password reset), or null. */
    public static synchronized String lastLink(String email) {
        String link = null;
        for (int i = 0; sInstance != null && i < sInstance.mMails.size(); i++) {
            String[] mail = sInstance.mMails.get(i);
            Matcher m = Pattern.compile("http://\\S+").matcher(mail[0].equalsIgnoreCase(email) ? mail[2] : "");
            while (m.find()) {
                link = m.group();
            }
        }
        return link;
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    // Regenerated or made once in the data dir: EPO data, the firmware catalogue, workout templates.
    private void prepareFiles() throws IOException {
        File fit = new File(mDir, "fit");
        File[] old = fit.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        for (String d : new String[]{"fit", "epo", "firmware", "templates"}) {
            new File(mDir, d).mkdirs();
        }
        // EPO: 4 six-hour segments of 32 satellite records of 72 bytes, from the current segment;
        // each record starts with its segment's GPS hour (3 bytes, little endian) and the satellite number.
        long hour = (System.currentTimeMillis() / 1000 - 315964800L) / 3600;
        hour -= hour % 6;
        byte[] epo = new byte[4 * 32 * 72];
        for (int seg = 0; seg < 4; seg++) {
            for (int sv = 0; sv < 32; sv++) {
                int off = (seg * 32 + sv) * 72;
                long h = hour + seg * 6;
                epo[off] = (byte) h;
                epo[off + 1] = (byte) (h >> 8);
                epo[off + 2] = (byte) (h >> 16);
                epo[off + 3] = (byte) (sv + 1);
                // Bytes 4 to 71 of each record are filler computed only from the hour, the
                // satellite number and the byte's position. They are not orbit predictions, so a
                // device that loads this file gets no real GPS assistance from it, unlike real EPO
                // data.
                for (int i = 4; i < 72; i++) {
                    epo[off + i] = (byte) (h * 31 + sv * 17 + i * 7);
                }
            }
        }
        Files.write(new File(mDir, "epo/EPO.DAT").toPath(), epo);
        File catalogue = new File(mDir, "firmware/firmware.json");
        if (!catalogue.exists()) {
            Files.write(catalogue.toPath(), "{\"MCU\":\"1.1.0\",\"BLE\":\"1.1.0\",\"GPS\":\"1.1.0\",\"OHR\":\"1.1.0\"}".getBytes(StandardCharsets.UTF_8));
        }
        try {
            JSONObject versions = new JSONObject(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
            for (String part : PARTS) {
                File bin = new File(mDir, "firmware/" + part + "_" + versions.optString(part) + ".bin");
                if (versions.has(part) && !bin.exists()) {
                    // Each firmware .bin written here is a single line of text naming the part and
                    // its version, not a firmware image. A device update that fetches it therefore
                    // receives no installable code, unlike a real firmware download.
                    Files.write(bin.toPath(), (part + " firmware " + versions.optString(part) + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            System.out.println(TAG + ": bad firmware catalogue " + catalogue + ": " + e);
        }
        File[] templates = new File(mDir, "templates").listFiles();
        if (templates == null || templates.length == 0) {
            long[] warm = {0, 600000, 0};
            List<long[]> intervals = new ArrayList<>(Arrays.asList(warm));
            for (int i = 0; i < 5; i++) {
                intervals.add(new long[]{1, 40000, 1});
                intervals.add(new long[]{0, 90000, 0});
            }
            intervals.add(warm);
            FitReader.writeWorkout(new File(mDir, "templates/Intervals_5x400m.fit"), "Intervals 5x400m", intervals.toArray(new long[0][]));
            FitReader.writeWorkout(new File(mDir, "templates/Tempo_20min.fit"), "Tempo 20min", new long[][]{warm, {0, 1200000, 1}, warm});
            FitReader.writeWorkout(new File(mDir, "templates/Easy_5km.fit"), "Easy 5km", new long[][]{{1, 500000, 1}});
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply rep;
        try {
            Req r = parse(ex);
            synchronized (this) {
                rep = route(r);
            }
        } catch (java.text.ParseException | NumberFormatException e) {
            rep = text(400, "bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            rep = text(500, "server error: " + e);
        }
        System.out.println(TAG + ": " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + rep.status);
        ex.getResponseHeaders().set("Content-Type", rep.type);
        if (rep.fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + rep.fileName + "\"");
        }
        ex.sendResponseHeaders(rep.status, rep.body.length == 0 ? -1 : rep.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(rep.body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Reads query parameters, form bodies, and standard multipart/form-data bodies; a part
     * without a Content-Disposition header is skipped, as a real server does.
     * A form body that is not key=value pairs is kept whole under the key "".
     */
    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = "http://" + (host != null ? host : "127.0.0.1:" + sPort);
        if (ex.getRequestURI().getRawQuery() != null) {
            parseForm(ex.getRequestURI().getRawQuery(), r.form);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            byte[] delim = ("--" + boundary + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
            int close = indexOf(body, ("\r\n--" + boundary + "--").getBytes(StandardCharsets.ISO_8859_1), 0);
            if (close >= 0) {
                body = Arrays.copyOf(body, close + 2);
            }
            int at = indexOf(body, delim, 0);
            while (at >= 0) {
                int start = at + delim.length;
                int next = indexOf(body, delim, start);
                byte[] seg = Arrays.copyOfRange(body, start, next < 0 ? body.length : next);
                String head = new String(seg, 0, Math.min(seg.length, 1024), StandardCharsets.ISO_8859_1);
                int he = head.indexOf("\r\n\r\n");
                if (head.startsWith("Content-Disposition") && he > 0) {
                    byte[] data = Arrays.copyOfRange(seg, he + 4, Math.max(he + 4, seg.length - 2));
                    String name = attr(head.substring(0, he), "name");
                    String fileName = attr(head.substring(0, he), "filename");
                    if (fileName != null) {
                        List<Object[]> l = r.files.get(name);
                        if (l == null) {
                            l = new ArrayList<>();
                            r.files.put(name, l);
                        }
                        l.add(new Object[]{fileName, data});
                    } else if (name != null) {
                        r.form.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                at = next;
            }
        } else if (body.length > 0) {
            String s = new String(body, StandardCharsets.UTF_8);
            if (s.matches("[^=&]+=[^&]*(&[^=&]+=[^&]*)*")) {
                parseForm(s, r.form);
            } else {
                r.form.put("", s);
            }
        }
        return r;
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static Reply text(int status, String s) {
        Reply r = new Reply();
        r.status = status;
        r.type = "text/html; charset=utf-8";
        r.body = s.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply json(int status, JSONObject o) {
        Reply r = new Reply();
        r.status = status;
        r.body = o.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply ok(Object message) throws JSONException {
        return json(200, new JSONObject().put("result", true).put("message", message));
    }

    private static Reply fail(int status, String code, String text) throws JSONException {
        return json(status, new JSONObject().put("result", false).put("message", text)
                .put("action_code", code).put("action_message", text));
    }

    private static Reply fail(String code, String text) throws JSONException {
        return fail(200, code, text);
    }

    private static Reply bytes(byte[] data, String fileName) {
        Reply r = new Reply();
        r.body = data;
        r.type = "application/octet-stream";
        r.fileName = fileName;
        return r;
    }

    // ------------------------------------------------------------------ routing

    private Reply route(Req r) throws Exception {
        String p = r.path;
        Matcher m;
        if (p.startsWith("/files/")) {
            return download(r);
        }
        if ((m = Pattern.compile("/activate/(\\w+)").matcher(p)).matches()) {
            for (Account a : mAccounts.values()) {
                if (m.group(1).equals(a.activationCode)) {
                    a.active = true;
                    a.activationCode = null;
                    return text(200, "<html><body>Account " + a.email + " is activated.</body></html>");
                }
            }
            return text(404, "Unknown activation link");
        }
        if ((m = Pattern.compile("/reset/(\\w+)").matcher(p)).matches()) {
            for (Account a : mAccounts.values()) {
                if (m.group(1).equals(a.resetCode)) {
                    if (r.f("password").length() < 6) {
                        return text(400, "Give the new password (6 or more characters) as ?password=");
                    }
                    a.password = hash(a.email, r.f("password"));
                    a.resetCode = null;
                    return text(200, "<html><body>The password of " + a.email + " is changed.</body></html>");
                }
            }
            return text(404, "Unknown reset link");
        }
        if ((m = Pattern.compile("/activity/(\\d+)").matcher(p)).matches()) {
            Rec rec = mRecs.get(Long.valueOf(m.group(1)));
            if (rec == null || !rec.type.equals("activity")) {
                return text(404, "Unknown activity");
            }
            String title = rec.title != null ? rec.title : rec.facts.subject;
            return text(200, String.format(Locale.US, "<html><body><h1>%s</h1><p>%s: %.2f km in %d min</p></body></html>",
                    title == null || title.isEmpty() ? rec.name : title, Stats.dayString(rec.facts.time),
                    rec.facts.distance / 1000, (long) rec.facts.duration / 60));
        }
        if (!p.startsWith("/api/")) {
            return text(404, "Not found");
        }
        if (!CLIENT_KEY.equals(r.ex.getRequestHeaders().getFirst("ClientKey"))) {
            return fail(403, "E00001", "Unknown client key");
        }
        boolean post = r.method.equals("POST");
        if (post && r.form.size() == 1 && r.form.containsKey("") && !p.equals("/api/email/check") && !p.endsWith("/title")) {
            return fail("E10001", "The request holds no key=value fields");
        }
        if (post && p.equals("/api/email/check")) {
            return checkEmail(r);
        } else if (post && p.equals("/api/signup")) {
            return signUp(r);
        } else if (post && p.equals("/api/auth")) {
            return login(r);
        } else if (post && p.equals("/api/password/reset")) {
            return resetPassword(r);
        } else if (post && p.equals("/api/activation/resend")) {
            return resendActivation(r);
        }
        r.account = auth(r);
        if (r.account == null) {
            return fail(401, "E00002", "Not authorized");
        }
        if (!post && p.equals("/api/user/information")) {
            return ok(userInfo(r));
        } else if (post && p.equals("/api/user/information/update")) {
            return updateUser(r);
        } else if (post && (m = Pattern.compile("/api/(activity|activity/summary|monitoring|sleep|weight|goal|workout)/upload").matcher(p)).matches()) {
            return upload(r, m.group(1), null);
        } else if (post && (m = Pattern.compile("/api/(activity|weight|goal|workout)/replace/(\\d*)").matcher(p)).matches()) {
            return upload(r, m.group(1), m.group(2));
        } else if (!post && (m = Pattern.compile("/api/workout/delete/(\\d*)").matcher(p)).matches()) {
            Rec rec = own(r, m.group(1), "workout");
            if (rec == null) {
                return fail("E12001", "No such workout");
            }
            mRecs.remove(rec.id);
            rec.file.delete();
            return ok(new JSONObject().put("fit_file_id", rec.id));
        } else if (post && (m = Pattern.compile("/api/activity/(\\d+)/title").matcher(p)).matches()) {
            Rec rec = own(r, m.group(1), "activity");
            if (rec == null) {
                return fail("E12001", "No such activity");
            }
            String title = !r.f("title").isEmpty() ? r.f("title") : !r.f("custom_title").isEmpty() ? r.f("custom_title") : r.f("");
            rec.title = title;
            return ok(new JSONObject().put("id", String.valueOf(rec.id)).put("custom_title", title));
        } else if (!post && (m = Pattern.compile("/api/fitfiles/(setting|weight|goal|device|workout|latest|all)").matcher(p)).matches()) {
            return ok(listing(r, m.group(1)));
        } else if (!post && (m = Pattern.compile("/api/calendar/(\\d{1,4})/(\\d{1,2})").matcher(p)).matches()) {
            return ok(Stats.calendar(recsOf(r.account.id), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
        } else if (!post && (m = Pattern.compile("/api/statistic/([^/]+)(?:/([^/]+))?(?:/([^/]+))?").matcher(p)).matches()) {
            JSONObject o = Stats.statistic(recsOf(r.account.id), m.group(1).toLowerCase(Locale.US),
                    m.group(2) == null ? "Daily" : m.group(2), m.group(3));
            return o == null ? fail("E14001", "Unknown statistic") : ok(o);
        } else if (!post && (m = Pattern.compile("/api/leaderboard/([^/]+)(?:/(\\d{4}-\\d{2}-\\d{2})|/(\\d+)/(\\d+))?(?:/from/(\\d+))?").matcher(p)).matches()) {
            return leaderboard(r, m);
        } else if (!post && (m = Pattern.compile("/api/workout/templates/(\\w*)").matcher(p)).matches()) {
            return templates(r, m.group(1));
        } else if (!post && p.equals("/api/epo")) {
            File epo = new File(mDir, "epo/EPO.DAT");
            return ok(new JSONObject().put("downloadURL", r.host + "/files/epo/EPO.DAT").put("size", epo.length()));
        } else if (post && p.equals("/api/firmware/update")) {
            return firmware(r);
        } else if (post && p.equals("/api/firmware/link/email")) {
            return firmwareMail(r);
        } else if (!post && p.equals("/api/application/setting")) {
            File xml = new File(System.getProperty("mih.server.featurelist", "src/main/res/xml/featurelist.xml"));
            if (!xml.isFile()) {
                return fail("E15001", "No application setting");
            }
            return ok(new JSONObject().put("xml", new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8))
                    .put("updated", xml.lastModified() / 1000));
        } else if (post && p.equals("/api/sync/log")) {
            if (r.f("jsonString").isEmpty()) {
                return fail("E10001", "No sync log");
            }
            r.account.syncLogs.add(r.f("jsonString"));
            return ok(new JSONObject().put("log_id", r.account.syncLogs.size()).put("count", r.account.syncLogs.size()));
        }
        return text(404, "Not found");
    }

    // ------------------------------------------------------------------ accounts

    private static String hash(String email, String password) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest((email.toLowerCase(Locale.US) + ":" + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String code() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean validEmail(String e) {
        int at = e.indexOf('@');
        return at > 0 && at < e.length() - 1 && !e.contains(" ");
    }

    private Account byEmail(String email) {
        for (Account a : mAccounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private Account auth(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        Long id = h != null && h.startsWith("Bearer ") ? mTokens.get(h.substring(7).trim()) : null;
        return id == null ? null : mAccounts.get(id);
    }

    private void mail(String to, String subject, String body) {
        mMails.add(new String[]{to, subject, body});
        System.out.println(TAG + ": mail to " + to + " [" + subject + "] " + body);
    }

    private void mailActivation(Req r, Account a) {
        a.activationCode = code();
        mail(a.email, "Activate your account", "Open " + r.host + "/activate/" + a.activationCode + " to activate your account.");
    }

    private Reply checkEmail(Req r) throws JSONException {
        String email = r.f("customerEmail");
        if (!validEmail(email)) {
            return fail("E10001", "Invalid email address");
        }
        if (byEmail(email) != null) {
            return fail("E10002", "The email address is already registered");
        }
        return ok(new JSONObject().put("customerEmail", email).put("registered", false));
    }

    private Reply signUp(Req r) throws Exception {
        String email = r.f("customerEmail");
        if (!validEmail(email) || r.f("customerPassword").length() < 6) {
            return fail("E10001", "Invalid email address or password");
        }
        if (byEmail(email) != null) {
            return fail("E10002", "The email address is already registered");
        }
        Account a = newAccount(email, r);
        a.password = hash(email, r.f("customerPassword"));
        mailActivation(r, a);
        return ok(new JSONObject().put("customers_id", a.id).put("customerEmail", email).put("activated", false));
    }

    private Account newAccount(String email, Req r) {
        Account a = new Account();
        a.id = mNextId++;
        a.email = email;
        a.firstName = r.f("firstname");
        a.lastName = r.f("lastname");
        a.country = r.f("country");
        a.lang = r.f("lang");
        mAccounts.put(a.id, a);
        return a;
    }

    /** loginType 1: email and password; 2: Facebook, trusting the token and profile fields the app sends. */
    private Reply login(Req r) throws Exception {
        String email = r.f("customerEmail");
        Account a;
        if (r.f("loginType").equals("2")) {
            String social = r.f("socialNetworkID");
            if (r.f("token").isEmpty() && social.isEmpty()) {
                return fail("E10005", "No Facebook token");
            }
            a = email.isEmpty() ? null : byEmail(email);
            for (Account o : mAccounts.values()) {
                if (a == null && !social.isEmpty() && social.equals(o.socialId)) {
                    a = o;
                }
            }
            if (a == null) {
                if (!validEmail(email)) {
                    return fail("E10001", "Invalid email address");
                }
                a = newAccount(email, r);
            }
            if (!social.isEmpty()) {
                a.socialId = social;
            }
            a.active = true;
        } else {
            a = byEmail(email);
            if (a == null) {
                return fail("E10019", "No account with this email address");
            }
            if (a.password == null || !a.password.equals(hash(email, r.f("customerPassword")))) {
                return fail("E10003", "Wrong password");
            }
            if (!a.active) {
                return fail("E10004", "Account is not activated");
            }
        }
        String token = code();
        mTokens.put(token, a.id);
        return ok(new JSONObject().put("token", token).put("customers_id", a.id).put("email", a.email)
                .put("firstname", a.firstName).put("lastname", a.lastName));
    }

    private Reply resetPassword(Req r) throws JSONException {
        Account a = byEmail(r.f("customerEmail"));
        if (a == null) {
            return fail("E10019", "No account with this email address");
        }
        if (!a.active) {
            return fail("E10004", "Account is not activated");
        }
        a.resetCode = code();
        mail(a.email, "Reset your password", "Open " + r.host + "/reset/" + a.resetCode + " with the new password as its query parameter password.");
        return ok(new JSONObject().put("customerEmail", a.email));
    }

    private Reply resendActivation(Req r) throws JSONException {
        Account a = byEmail(r.f("customerEmail"));
        if (a == null) {
            return fail("E10019", "No account with this email address");
        }
        if (a.active) {
            return fail("E10006", "Account is already activated");
        }
        mailActivation(r, a);
        return ok(new JSONObject().put("customerEmail", a.email));
    }

    private JSONObject userInfo(Req r) throws JSONException {
        Account a = r.account;
        JSONObject o = new JSONObject().put("customers_id", a.id).put("email", a.email).put("firstname", a.firstName)
                .put("lastname", a.lastName).put("country", a.country).put("is_public", a.isPublic ? 1 : 0);
        List<Rec> settings = recsOf(a.id, "settings");
        if (!settings.isEmpty()) {
            o.put("settings", new JSONObject().put("fit_file", new JSONArray().put(entry(settings.get(0)))));
        }
        if (a.photo != null) {
            String url = r.host + "/files/photo/" + a.id;
            o.put("photo", new JSONObject().put("normalDownloadURL", url).put("thumbDownloadURL", url));
        }
        return o;
    }

    private Reply updateUser(Req r) throws Exception {
        List<Object[]> profile = r.files.get("userProfileFile");
        List<Object[]> photo = r.files.get("userPhotoFile");
        if (profile == null && photo == null) {
            return fail("E12002", "No profile file");
        }
        if (profile != null) {
            List<Rec> old = recsOf(r.account.id, "settings");
            if (!old.isEmpty() && old.get(0).updated > time(r.f("updated"))) {
                return fail("E13999", "The server holds newer settings");
            }
            Reply bad = store(r, "settings", profile.get(0), old.isEmpty() ? null : old.get(0), null);
            if (bad != null) {
                return bad;
            }
        }
        if (photo != null) {
            r.account.photo = (byte[]) photo.get(0)[1];
        }
        return ok(userInfo(r));
    }

    // ------------------------------------------------------------------ files

    private List<Rec> recsOf(long owner) {
        List<Rec> l = new ArrayList<>();
        for (Rec rec : mRecs.values()) {
            if (rec.owner == owner) {
                l.add(rec);
            }
        }
        return l;
    }

    /** The owner's records of a type, newest update first. */
    private List<Rec> recsOf(long owner, String type) {
        List<Rec> l = new ArrayList<>();
        for (Rec rec : recsOf(owner)) {
            if (rec.type.equals(type)) {
                l.add(rec);
            }
        }
        Collections.sort(l, new Comparator<Rec>() {
            @Override
            public int compare(Rec a, Rec b) {
                return a.updated != b.updated ? Long.compare(b.updated, a.updated) : Long.compare(b.id, a.id);
            }
        });
        return l;
    }

    private Rec own(Req r, String id, String type) {
        Rec rec = id.isEmpty() ? null : mRecs.get(Long.valueOf(id));
        return rec != null && rec.owner == r.account.id && rec.type.equals(type) ? rec : null;
    }

    /** Seconds from "yyyy-MM-dd HH:mm:ss", from Date.toString() form, or from a number; now otherwise. */
    static long time(String s) {
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd"};
        for (String f : formats) {
            try {
                return new SimpleDateFormat(f, Locale.US).parse(s).getTime() / 1000;
            } catch (java.text.ParseException e) {
                // try the next form
            }
        }
        if (s.matches("\\d+")) {
            long v = Long.parseLong(s);
            return v > 100000000000L ? v / 1000 : v;
        }
        return System.currentTimeMillis() / 1000;
    }

    // The FIT file CRC (CRC-16, polynomial 0xA001, nibble table).
    private static final int[] CRC_TABLE = {0x0000, 0xCC01, 0xD801, 0x1400, 0xF001, 0x3C00, 0x2800, 0xE401,
            0xA001, 0x6C00, 0x7800, 0xB401, 0x5000, 0x9C01, 0x8801, 0x4400};

    static int fitCrc(byte[] d, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            int b = d[i];
            int tmp = CRC_TABLE[crc & 0xF];
            crc = ((crc >> 4) & 0x0FFF) ^ tmp ^ CRC_TABLE[b & 0xF];
            tmp = CRC_TABLE[crc & 0xF];
            crc = ((crc >> 4) & 0x0FFF) ^ tmp ^ CRC_TABLE[(b >> 4) & 0xF];
        }
        return crc;
    }

    private static final Map<String, String[]> UPLOADS = new HashMap<>();

    static {
        // path word -> {type, form field}
        UPLOADS.put("activity", new String[]{"activity", "activity"});
        UPLOADS.put("activity/summary", new String[]{"activity_summary", "summary"});
        UPLOADS.put("monitoring", new String[]{"monitoring_b", "monitor[]"});
        UPLOADS.put("sleep", new String[]{"sleep", "sleep"});
        UPLOADS.put("weight", new String[]{"weight", "weight"});
        UPLOADS.put("goal", new String[]{"goals", "goal"});
        UPLOADS.put("workout", new String[]{"workout", "workout"});
    }

    /** Upload (replaceId null: a file of the same name replaces the owner's earlier copy) or replace by id. */
    private Reply upload(Req r, String what, String replaceId) throws Exception {
        String[] tf = UPLOADS.get(what);
        Rec target = null;
        if (replaceId != null) {
            target = own(r, replaceId, tf[0]);
            if (target == null) {
                return fail("E12001", "No such file to replace");
            }
        }
        List<Object[]> parts = r.files.get(tf[1]);
        if (parts == null || parts.isEmpty()) {
            return fail("E12002", "No file in the request");
        }
        JSONArray info = new JSONArray();
        for (Object[] part : parts) {
            Rec rec = target;
            for (Rec o : recsOf(r.account.id, tf[0])) {
                if (rec == null && o.name.equals(part[0])) {
                    rec = o;
                }
            }
            List<Rec> stored = new ArrayList<>();
            Reply bad = store(r, tf[0], part, rec, stored);
            if (bad != null) {
                return bad;
            }
            JSONObject e = entry(stored.get(0)).put("id", String.valueOf(stored.get(0).id));
            if (tf[0].equals("activity")) {
                e.put("urls", urls(stored.get(0)));
            }
            info.put(e);
        }
        return ok(new JSONObject().put("file_info", info));
    }

    /** Checks and keeps one uploaded FIT file as a new record or over rec; null when stored. */
    private Reply store(Req r, String type, Object[] part, Rec rec, List<Rec> stored) throws Exception {
        byte[] data = (byte[]) part[1];
        String name = ((String) part[0]).isEmpty() ? (rec != null ? rec.name : type + ".fit") : (String) part[0];
        boolean fit = data.length >= 14 && new String(data, 8, 4, StandardCharsets.ISO_8859_1).equals(".FIT");
        int crc = data.length < 2 ? -1 : (data[data.length - 2] & 0xff) | (data[data.length - 1] & 0xff) << 8;
        if (!fit || fitCrc(data, data.length - 2) != crc) {
            return fail("E12003", "The file " + name + " is not a whole FIT file (CRC mismatch)");
        }
        if (rec == null) {
            rec = new Rec();
            rec.id = mNextId++;
            rec.owner = r.account.id;
            rec.type = type;
            rec.file = new File(mDir, "fit/" + rec.id + ".fit");
            mRecs.put(rec.id, rec);
        }
        rec.name = name;
        rec.crc = crc;
        rec.updated = r.form.containsKey("updated") ? time(r.f("updated")) : System.currentTimeMillis() / 1000;
        Files.write(rec.file.toPath(), data);
        rec.facts = FitReader.read(type, rec.file);
        rec.created = rec.facts.time > 0 ? rec.facts.time : System.currentTimeMillis() / 1000;
        if (type.equals("settings")) {
            Account a = r.account;
            a.firstName = rec.facts.firstName != null && !rec.facts.firstName.isEmpty() ? rec.facts.firstName : a.firstName;
            a.lastName = rec.facts.lastName != null && !rec.facts.lastName.isEmpty() ? rec.facts.lastName : a.lastName;
            a.isPublic = rec.facts.isPublic;
        }
        if (stored != null) {
            stored.add(rec);
        }
        return null;
    }

    /** A record as the listings name it; its url is the download link (its id is the last segment). */
    static JSONObject entry(Rec rec) throws JSONException {
        return new JSONObject().put("fit_file_id", rec.id).put("fit_file_name", rec.name)
                .put("url", "http://127.0.0.1:" + sPort + "/files/fit/" + rec.id).put("updated", rec.updated)
                .put("update_time", rec.updated).put("created_timestamp", rec.created).put("crc", rec.crc);
    }

    /** An activity's detail and share page (served at /activity/<id>). */
    static JSONObject urls(Rec rec) throws JSONException {
        String page = "http://127.0.0.1:" + sPort + "/activity/" + rec.id;
        return new JSONObject().put("detail_page", page).put("share_page", page);
    }

    private JSONObject listing(Req r, String which) throws JSONException {
        JSONObject o = new JSONObject();
        if (which.equals("latest") || which.equals("all")) {
            List<String> types = new ArrayList<>(Arrays.asList(LATEST));
            if (which.equals("all")) {
                types.add("workout");
                types.add("device");
            }
            for (String t : types) {
                JSONArray a = new JSONArray();
                for (Rec rec : recsOf(r.account.id, t)) {
                    a.put(entry(rec));
                }
                o.put(t, a);
            }
        } else {
            String t = which.equals("setting") ? "settings" : which.equals("goal") ? "goals" : which;
            JSONArray a = new JSONArray();
            for (Rec rec : recsOf(r.account.id, t)) {
                a.put(entry(rec));
            }
            o.put(which, a);
        }
        return o;
    }

    private Reply download(Req r) throws Exception {
        Matcher m = Pattern.compile("/files/(fit|photo|epo|firmware|template)/([\\w.\\-]+)").matcher(r.path);
        if (!m.matches() || m.group(2).startsWith(".")) {
            return text(404, "Not found");
        }
        String kind = m.group(1);
        String name = m.group(2);
        if (kind.equals("fit")) {
            Account a = auth(r);
            Rec rec = name.matches("\\d+") ? mRecs.get(Long.valueOf(name)) : null;
            if (a == null) {
                return fail(401, "E00002", "Not authorized");
            }
            if (rec == null || rec.owner != a.id) {
                return text(404, "No such file");
            }
            return bytes(Files.readAllBytes(rec.file.toPath()), rec.name);
        }
        if (kind.equals("photo")) {
            Account a = name.matches("\\d+") ? mAccounts.get(Long.valueOf(name)) : null;
            return a == null || a.photo == null ? text(404, "No photo") : bytes(a.photo, null);
        }
        File f = new File(mDir, (kind.equals("template") ? "templates" : kind) + "/" + name);
        return f.isFile() ? bytes(Files.readAllBytes(f.toPath()), name) : text(404, "Not found");
    }

    // ------------------------------------------------------------------ other answers

    private Reply leaderboard(Req r, Matcher m) throws Exception {
        String type = m.group(1).toLowerCase(Locale.US);
        if (!type.equals("steps") && !type.equals("calories") && !type.equals("distance")) {
            return fail("E14001", "Unknown leaderboard type");
        }
        long[] week = Stats.week(m.group(2), m.group(3) == null ? 0 : Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
        int start = 0;
        if (m.group(5) != null) {
            start = Math.max(Integer.parseInt(m.group(5)) - 1, 0);
        } else if (r.f("page").matches("\\d+")) {
            start = Math.max(Integer.parseInt(r.f("page")) - 1, 0) * PAGE;
        }
        List<Object[]> members = new ArrayList<>();
        for (Account a : mAccounts.values()) {
            List<Rec> recs = recsOf(a.id);
            boolean active = false;
            for (Rec rec : Stats.perDay(recs, "monitoring_b")) {
                active |= rec.facts.time >= week[0] && rec.facts.time <= week[1];
            }
            if (active || a.id == r.account.id) {
                members.add(new Object[]{a.id, Stats.weekValue(recs, type, week), a.firstName, a.lastName,
                        a.photo == null ? "" : r.host + "/files/photo/" + a.id, a.isPublic ? 1 : 0});
            }
        }
        return ok(Stats.leaderboard(members, r.account.id, type, week, start, PAGE));
    }

    private Reply templates(Req r, String type) throws JSONException {
        if (!type.isEmpty() && !type.equals("all") && !type.equals("running")) {
            return fail("E14001", "Unknown workout template type");
        }
        File[] files = new File(mDir, "templates").listFiles();
        Arrays.sort(files);
        JSONArray running = new JSONArray();
        for (File f : files) {
            running.put(new JSONObject().put("download_url", r.host + "/files/template/" + f.getName())
                    .put("name", f.getName().replace(".fit", "").replace('_', ' ')));
        }
        return ok(new JSONObject().put("running", running));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private JSONObject catalogue() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(mDir, "firmware/firmware.json").toPath()), StandardCharsets.UTF_8));
    }

    /** The parts whose catalogue version is newer than the device's; a plain message when none is. */
    private Reply firmware(Req r) throws Exception {
        if (r.f("sku").isEmpty()) {
            return fail("E10001", "No SKU");
        }
        JSONObject device = new JSONObject(r.f("versions").isEmpty() ? "{}" : r.f("versions"));
        JSONObject cat = catalogue();
        JSONObject o = new JSONObject();
        for (String part : PARTS) {
            String v = cat.optString(part);
            if (!v.isEmpty() && compareVersions(v, device.optString(part)) > 0) {
                o.put(part, new JSONObject().put("version", v)
                        .put("downloadURL", new JSONArray().put(r.host + "/files/firmware/" + part + "_" + v + ".bin")));
            }
        }
        return o.length() == 0 ? ok("The firmware is up to date") : ok(o);
    }

    private Reply firmwareMail(Req r) throws Exception {
        String to = validEmail(r.f("email")) ? r.f("email") : r.account.email;
        JSONObject cat = catalogue();
        StringBuilder links = new StringBuilder();
        for (String part : PARTS) {
            if (!cat.optString(part).isEmpty()) {
                links.append(' ').append(r.host).append("/files/firmware/").append(part).append('_').append(cat.optString(part)).append(".bin");
            }
        }
        mail(to, "Firmware update for " + r.f("sku"), "Firmware for " + r.f("sku") + " (device " + r.f("uuid") + "):" + links);
        return ok(new JSONObject().put("email", to));
    }
}
