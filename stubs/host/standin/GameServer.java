package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain stand-in for the SDK's game server: the passport host (passport.sdk.example) and the pay
 * host (pay.sdk.example), for tests and the start command only. It is an HttpsServer on
 * 127.0.0.1:443 (key store from the system properties gameserver.keystore / gameserver.password;
 * the JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and javax.net.ssl.trustStore).
 * Both hosts are served alike; requests are told apart by path ("login/normalLogin", "pay/orderInfo").
 *
 * Requests: POST form field "data" = Base64 of the JSON of the fields; "sn" must be the upper-case
 * MD5 hex of the sorted "k=v&k=v" of the other fields followed by MG_AppKey of
 * src/main/AndroidManifest.xml (read relative to the working directory), else code 401.
 * Replies: HTTP 200, {"code":int,"msg":str,"data":...}; code 200 is success. Every answer comes
 * from in-memory state: accounts (user name -> password as the app sends it, MD5 hex; guest
 * accounts per device "dn"; third-party accounts per "ta", with a password the server issues),
 * session tokens ("t" with "ui"; unknown/expired/logged-out ones get code 206), email codes,
 * servers and roles, orders and verified purchases. Products are the productIds of
 * stubs/products.json (login replies name them in "product", a JSON array text).
 * Error codes: 206 token, 301 account exists, 302 no such account, 303 wrong password, 304 wrong
 * auto token, 305 wrong code, 400 missing fields, 401 bad signature, 402 purchase not verified,
 * 404 unknown path/role/product.
 *
 * Test-facing API:
 *   static GameServer start()            idempotent; one server per JVM (daemon threads)
 *   void reset()                         forgets accounts, tokens, codes, orders, roles, settings
 *   void setLatestVersion(int v)         sdk/init offers apk_url/version_state/version_code when "gv" < v
 *   String lastEmailCode(String email)   the code last "mailed" to that address (also printed)
 *   void expireTokens()                  every session token issued so far answers 206 from now on
 *   void failNext(path, code, msg)       the next request to path answers {"code":code,"msg":msg}
 *   void dropNext(path, field)           the next success reply to path lacks data field "field"
 *   Map<String,String> lastRequest(path) decoded fields of the last request to path, or null
 *   int requestCount(path)               requests to path since reset
 *   void addAccount(email, plainPwd)     an existing email account (password stored as MD5)
 *   String lastOrderNo()                 the sdk_orderno last issued by pay/orderInfo, or null
 *   String verifiedOrderState(no)        "issued", "verified", or null for an unknown order
 * game/enterGame needs the game's server number "ps" and role id "cr"; game/roleLevel needs a
 * role ("ri") made by enterGame. pay/verifyOrder checks each purchase in "oi": developerPayload
 * an issued order, productId the order's, purchase token not used by another order (the same
 * purchase passes again, so an item verified but not yet consumed can be consumed); data is
 * [{"sdk_orderno","productId","status":1|0,"msg"}], code 402 when none passes.
 */
public class GameServer {

    private static final String SERVICE_MAIL = "service@sdk.example";
    private static final List<String> TOKEN_PATHS = Arrays.asList("login/userLogout", "game/userGame",
            "game/roleLevel", "stat/gameHeart", "game/enterGame", "user/bindEmail", "user/verifyEmail",
            "pay/orderInfo", "pay/verifyOrder");
    private static GameServer instance;

    static class Account {
        String id, name, pw, autoToken, email, type, game;
        long lastLogin;
        Set<String> devices = new HashSet<>();
    }

    static class Order {
        String no, userId, productId, money, purchaseToken;
        boolean verified;
    }

    private final SecureRandom random = new SecureRandom();
    private final String appKey;
    private final Map<String, Long> products = new LinkedHashMap<>();
    private long seq = 10000;

    private Map<String, Account> accounts, guests, thirds, byId;
    private Map<String, String> tokens, codes, serverIds, roles, roleLevels;
    private Map<String, Order> orders;
    private Set<String> usedPurchases, activeDevices, userGames;
    private Map<String, Object[]> failures;
    private Map<String, String> drops;
    private Map<String, Map<String, String>> lastRequests;
    private Map<String, Integer> counts;
    private int latestVersion;
    private String lastOrderNo;

    private GameServer() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("android:name=\"MG_AppKey\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        if (!m.find()) throw new IllegalStateException("MG_AppKey not found in the manifest");
        appKey = m.group(1);
        JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/products.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            products.put(p.getString("productId"), p.getLong("price_amount_micros"));
        }
        reset();
    }

    public static synchronized GameServer start() {
        if (instance != null) return instance;
        try {
            GameServer server = new GameServer();
            final Exception[] failure = new Exception[1];
            // Started from a daemon thread so the server's dispatcher thread is a daemon too.
            Thread t = new Thread(() -> {
                try {
                    server.bind();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }, "GameServer-start");
            t.setDaemon(true);
            t.start();
            t.join();
            if (failure[0] != null) throw failure[0];
            instance = server;
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("game server stand-in did not start: " + e, e);
        }
    }

    private void bind() throws Exception {
        char[] pw = System.getProperty("gameserver.password").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("gameserver.keystore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "GameServer");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void reset() {
        accounts = new HashMap<>();
        guests = new HashMap<>();
        thirds = new HashMap<>();
        byId = new HashMap<>();
        tokens = new HashMap<>();
        codes = new HashMap<>();
        serverIds = new HashMap<>();
        roles = new HashMap<>();
        roleLevels = new HashMap<>();
        orders = new HashMap<>();
        usedPurchases = new HashSet<>();
        activeDevices = new HashSet<>();
        userGames = new HashSet<>();
        failures = new HashMap<>();
        drops = new HashMap<>();
        lastRequests = new HashMap<>();
        counts = new HashMap<>();
        latestVersion = 0;
        lastOrderNo = null;
    }

    public synchronized void setLatestVersion(int version) {
        latestVersion = version;
    }

    public synchronized String lastEmailCode(String email) {
        return codes.get(email.toLowerCase(Locale.ENGLISH));
    }

    public synchronized void expireTokens() {
        tokens.clear();
    }

    public synchronized void failNext(String path, int code, String msg) {
        failures.put(path, new Object[]{code, msg});
    }

    public synchronized void dropNext(String path, String field) {
        drops.put(path, field);
    }

    public synchronized Map<String, String> lastRequest(String path) {
        return lastRequests.get(path);
    }

    public synchronized int requestCount(String path) {
        return counts.getOrDefault(path, 0);
    }

    public synchronized void addAccount(String email, String plainPassword) {
        newAccount("normal", email, md5(plainPassword));
    }

    public synchronized String lastOrderNo() {
        return lastOrderNo;
    }

    public synchronized String verifiedOrderState(String sdkOrderNo) {
        Order o = orders.get(sdkOrderNo);
        return o == null ? null : o.verified ? "verified" : "issued";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        JSONObject reply;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            reply = answer(path, decode(body.toString("UTF-8")));
        } catch (Exception e) {
            reply = reply(500, "Server error: " + e, null);
        }
        System.out.println("[GameServer] " + path + " -> " + reply.optInt("code") + " " + reply.optString("msg"));
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Map<String, String> decode(String form) throws Exception {
        String data = null;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("data")) {
                // A Base64 text holds no spaces: a space is an unencoded '+'.
                data = URLDecoder.decode(pair.substring(eq + 1), "UTF-8").replace(' ', '+');
            }
        }
        if (data == null) throw new IllegalArgumentException("no data field");
        JSONObject json = new JSONObject(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
        Map<String, String> fields = new TreeMap<>();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            String k = it.next();
            fields.put(k, json.optString(k));
        }
        return fields;
    }

    private String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (e.getKey().equals("sn")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb + appKey).toUpperCase(Locale.ENGLISH);
    }

    private synchronized JSONObject answer(String path, Map<String, String> f) throws Exception {
        lastRequests.put(path, f);
        counts.merge(path, 1, Integer::sum);
        if (!sign(f).equals(f.get("sn"))) return reply(401, "Signature error", null);
        Object[] fail = failures.remove(path);
        if (fail != null) return reply((Integer) fail[0], (String) fail[1], null);
        JSONObject r = dispatch(path, f);
        String drop = drops.get(path);
        if (drop != null && r.optInt("code") == 200 && r.opt("data") instanceof JSONObject) {
            drops.remove(path);
            r.getJSONObject("data").remove(drop);
        }
        return r;
    }

    private JSONObject dispatch(String path, Map<String, String> f) throws Exception {
        Account user = null;
        if (TOKEN_PATHS.contains(path)) {
            String uid = tokens.get(f.get("t"));
            if (uid == null || !uid.equals(f.get("ui"))) return reply(206, "Token expired, please log in again", null);
            user = byId.get(uid);
        }
        // The account is named by "un", or by "e" on the account/ paths (forgotten password).
        String un = lower(f.get(path.startsWith("account/") ? "e" : "un"));
        Account acc = accounts.get(un);
        JSONObject data = new JSONObject();
        switch (path) {
            case "sdk/init":
                if (toInt(f.get("gv")) < latestVersion) {
                    data.put("apk_url", "https://passport.sdk.example/download/muyou-" + latestVersion + ".apk");
                    data.put("version_state", "Version " + latestVersion + " is out. Please update to keep playing.");
                    data.put("version_code", latestVersion);
                }
                return ok(data);
            case "stat/deviceActive":
                activeDevices.add(f.get("dn"));
                return ok(data);
            case "register/normalReg":
                if (un.isEmpty() || empty(f.get("pw"))) return reply(400, "Account and password are required", null);
                if (acc != null) return reply(301, "This account already exists", null);
                return login(newAccount("normal", un, f.get("pw")), f, true);
            case "login/normalLogin":
                if (acc == null) return reply(302, "Account does not exist", null);
                if (!acc.pw.equalsIgnoreCase(f.get("pw"))) return reply(303, "Wrong password", null);
                return login(acc, f, false);
            case "login/autoLogin":
                if (acc == null) return reply(302, "Account does not exist", null);
                if (!acc.autoToken.equals(f.get("at"))) return reply(304, "Login expired, please log in again", null);
                return login(acc, f, false);
            case "login/guestLogin": {
                if (empty(f.get("dn"))) return reply(400, "Device number is required", null);
                Account g = guests.get(f.get("dn"));
                boolean isNew = g == null;
                if (isNew) {
                    g = newAccount("guest", null, "");
                    guests.put(f.get("dn"), g);
                }
                return login(g, f, isNew);
            }
            case "login/thirdLogin": {
                String ta = f.get("ta");
                if (empty(ta)) return reply(400, "Third-party account is required", null);
                Account t = thirds.get(ta);
                boolean isNew = t == null;
                if (isNew) {
                    t = newAccount("third", lower((empty(f.get("tp")) ? "third" : f.get("tp")) + "_" + ta), hex(16));
                    thirds.put(ta, t);
                }
                JSONObject r = login(t, f, isNew);
                r.getJSONObject("data").put("passwd", t.pw);
                return r;
            }
            case "sdk/refreshToken":
                if (acc == null) return reply(302, "Account does not exist", null);
                if (!(!empty(f.get("pw")) && acc.pw.equalsIgnoreCase(f.get("pw")))
                        && !(!empty(f.get("at")) && acc.autoToken.equals(f.get("at")))) {
                    return reply(304, "Login expired, please log in again", null);
                }
                return ok(data.put("token", newToken(acc)));
            case "login/userLogout":
                tokens.remove(f.get("t"));
                return ok(data);
            case "user/bindEmail":
                if (empty(f.get("e"))) return reply(400, "Email is required", null);
                return ok(data.put("email", mail(lower(f.get("e")))));
            case "user/verifyEmail": {
                String e = lower(f.get("e"));
                if (empty(f.get("ac")) || !f.get("ac").equals(codes.get(e))) return reply(305, "Wrong verification code", null);
                codes.remove(e);
                user.email = e;
                return ok(data.put("email", e));
            }
            case "account/sendCode":
                if (acc == null) return reply(302, "Account does not exist", new JSONObject().put("kf_email", SERVICE_MAIL));
                return ok(data.put("email", mail(address(acc))));
            case "account/modifyPasswd": {
                if (acc == null) return reply(302, "Account does not exist", new JSONObject().put("kf_email", SERVICE_MAIL));
                String address = address(acc);
                if (empty(f.get("ac")) || !f.get("ac").equals(codes.get(address))) return reply(305, "Wrong verification code", null);
                if (empty(f.get("np"))) return reply(400, "New password is required", null);
                codes.remove(address);
                acc.pw = md5(f.get("np"));
                return ok(data);
            }
            case "account/findAccount": {
                List<Account> found = new ArrayList<>();
                for (Account a : accounts.values()) {
                    if (a.type.equals("normal") && a.devices.contains(f.get("dn"))) found.add(a);
                }
                found.sort((a, b) -> Long.compare(b.lastLogin, a.lastLogin));
                JSONArray list = new JSONArray();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                for (Account a : found) {
                    list.put(new JSONObject().put("username", a.name).put("login_state", a.game)
                            .put("last_login", format.format(new Date(a.lastLogin))));
                }
                return ok(data.put("email", SERVICE_MAIL).put("account", list));
            }
            case "game/enterGame": {
                String ps = f.get("ps"), cr = f.get("cr");
                if (empty(ps) || empty(cr)) return reply(400, "Server and role are required", null);
                String serverId = serverIds.computeIfAbsent(ps, k -> String.valueOf(serverIds.size() + 1));
                boolean first = true;
                for (String key : roles.keySet()) {
                    if (key.startsWith(user.id + "|" + ps + "|")) first = false;
                }
                String roleId = roles.computeIfAbsent(user.id + "|" + ps + "|" + cr, k -> String.valueOf(++seq));
                roleLevels.put(roleId, f.get("rl"));
                return ok(data.put("server_id", serverId).put("role_id", roleId).put("session_id", hex(8))
                        .put("pay_sort", "1").put("isFirstRole", first ? "1" : "0"));
            }
            case "game/userGame":
                if (empty(f.get("ps")) || empty(f.get("pn"))) return reply(400, "Server and role are required", null);
                userGames.add(user.id + "|" + f.get("ps") + "|" + f.get("pn"));
                return ok(data);
            case "game/roleLevel":
                if (empty(f.get("ri")) || !f.get("ri").equals(roles.get(user.id + "|" + f.get("ps") + "|" + f.get("cr")))) {
                    return reply(404, "Role not found", null);
                }
                roleLevels.put(f.get("ri"), f.get("rl"));
                return ok(data.put("role_id", f.get("ri")).put("level", f.get("rl")));
            case "stat/gameHeart":
                return ok(data);
            case "pay/orderInfo": {
                Long micros = products.get(f.get("pi"));
                if (micros == null) return reply(404, "Unknown product", null);
                Order o = new Order();
                o.no = "SO" + (++seq);
                o.userId = user.id;
                o.productId = f.get("pi");
                o.money = BigDecimal.valueOf(micros, 6).stripTrailingZeros().toPlainString();
                orders.put(o.no, o);
                lastOrderNo = o.no;
                return ok(data.put("sdk_orderno", o.no).put("money", o.money));
            }
            case "pay/verifyOrder": {
                JSONArray in = new JSONArray(f.get("oi"));
                JSONArray out = new JSONArray();
                String firstError = "No purchase";
                int verified = 0;
                for (int i = 0; i < in.length(); i++) {
                    JSONObject p = in.getJSONObject(i).optJSONObject("data");
                    if (p == null) p = new JSONObject();
                    Order o = orders.get(p.optString("developerPayload"));
                    String token = p.optString("purchaseToken");
                    String error = o == null ? "Unknown order"
                            : !o.productId.equals(p.optString("productId")) ? "Product does not match the order"
                            : o.verified ? (token.equals(o.purchaseToken) ? null : "Order already verified")
                            : usedPurchases.contains(token) ? "Purchase already verified" : null;
                    if (error == null) {
                        // a repeated check of the same purchase (consumed later) passes again
                        o.verified = true;
                        o.purchaseToken = token;
                        usedPurchases.add(token);
                        verified++;
                    } else if (verified == 0) {
                        firstError = error;
                    }
                    out.put(new JSONObject().put("sdk_orderno", p.optString("developerPayload"))
                            .put("productId", p.optString("productId")).put("status", error == null ? 1 : 0)
                            .put("msg", error == null ? "ok" : error));
                }
                return verified == 0 ? reply(402, firstError, null) : ok(out);
            }
            default:
                return reply(404, "Unknown path " + path, null);
        }
    }

    private Account newAccount(String type, String name, String pw) {
        Account a = new Account();
        a.id = String.valueOf(++seq);
        a.type = type;
        a.name = name != null ? lower(name) : "guest_" + a.id;
        a.pw = pw;
        a.autoToken = hex(16);
        accounts.put(a.name, a);
        byId.put(a.id, a);
        return a;
    }

    private JSONObject login(Account a, Map<String, String> f, boolean isReg) throws Exception {
        a.devices.add(f.get("dn"));
        a.game = f.get("g");
        a.lastLogin = System.currentTimeMillis();
        return ok(new JSONObject().put("userid", a.id).put("token", newToken(a)).put("auto_token", a.autoToken)
                .put("isBind", a.email != null ? "1" : "0").put("username", a.name).put("isReg", isReg ? "1" : "0")
                .put("product", new JSONArray(products.keySet()).toString()));
    }

    private String newToken(Account a) {
        String token = hex(16);
        tokens.put(token, a.id);
        return token;
    }

    private String address(Account a) {
        return a.email != null ? a.email : a.name;
    }

    /** Sends a new code to the address: printed here, which is how a user reads the mail. */
    private String mail(String address) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(address, code);
        System.out.println("[GameServer] mail to " + address + ": your verification code is " + code);
        return address;
    }

    private static JSONObject ok(Object data) throws Exception {
        return reply(200, "ok", data);
    }

    private static JSONObject reply(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data != null ? data : new JSONObject());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ENGLISH);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
