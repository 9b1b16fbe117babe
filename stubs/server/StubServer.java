// Stand-in for the three HTTP servers the app talks to and that cannot be had here:
//  - the operator's vice-number platform (net.HttpResponseUtil, host platform.example, paths /vice/*):
//    sign-in by SMS code, vice numbers from a pool or bound real cards, power and blocking switches;
//  - the app's own service server (net.ServcieHttpConnect, host service.example): bind/cancel
//    reports and the version check (newest version from version.properties beside this file);
//  - the yellow-pages search server (yellowpages.net.HttpRequestInYellowpages, host yellowpages.example):
//    keyword (/api/s) and nearby (/api/ns) searches over the places in places.tsv beside this file.
// State lives in memory. Codes the real servers would send by SMS are printed to stdout instead.
// Run: java stubs/server/StubServer.java [port]   (from the project root, default port 8080), then
// point the app's HTTP at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>; requests then
// arrive in absolute form, the Host header names the service and the path picks the call.
// In-process: StubServer s = StubServer.start(0); ... s.port() ... s.stop();
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final String VERSION_FILE = "stubs/server/version.properties";
    public static final String PLACES_FILE = "stubs/server/places.tsv";
    static final int MAX_VICES = 3, POOL_PAGE = 10;

    /** Last code sent "by SMS" to each phone (login codes to the master number, bind codes to the card). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Bind and cancel reports received by the service server, e.g. "bind 13800000000 13900000000". */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    static class Vice { String phone; int type, order; boolean on = true, callBlock, smsBlock; }
    static class User { String phone, authcode; final List<Vice> vices = new ArrayList<>(); }
    static class Fail extends Exception {
        final int id;
        Fail(int id, String msg) { super(msg); this.id = id; }
    }

    private final Map<String, User> byPhone = new HashMap<>(), byAuth = new HashMap<>();
    private final TreeSet<String> pool = new TreeSet<>();
    private final Random random = new Random();
    private final HttpServer http;

    private StubServer(int port) throws Exception {
        for (int i = 1; i <= 12; i++) pool.add(String.valueOf(14790000000L + i));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
    }

    public static StubServer start(int port) throws Exception {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on 127.0.0.1:" + s.port());
    }

    // ---- HTTP plumbing -------------------------------------------------------------------

    private void dispatch(HttpExchange ex) throws java.io.IOException {
        Map<String, String> req = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = ex.getRequestURI().getPath(), json;
        try {
            synchronized (this) {
                switch (path) {
                    // platform.example
                    case "/vice/dynapwd": json = dynaPwd(req); break;
                    case "/vice/register": json = register(req); break;
                    case "/vice/login": user(req); json = ok("登录成功", ""); break;
                    case "/vice/userinfo": json = userInfo(req); break;
                    case "/vice/pool": json = pool(req); break;
                    case "/vice/apply": json = apply(req); break;
                    case "/vice/bindcode": json = bindCode(req); break;
                    case "/vice/bind": json = bind(req); break;
                    case "/vice/cancel": json = cancel(req); break;
                    case "/vice/info": json = info(req); break;
                    case "/vice/power": json = power(req); break;
                    case "/vice/callblock": json = block(req, true); break;
                    case "/vice/smsblock": json = block(req, false); break;
                    // service.example
                    case "/report/bind": json = report("bind", req); break;
                    case "/report/cancel": json = report("cancel", req); break;
                    case "/version": json = version(req); break;
                    // yellowpages.example
                    case "/api/s": json = places(req, false); break;
                    case "/api/ns": json = places(req, true); break;
                    default: ex.sendResponseHeaders(404, -1); ex.close(); return;
                }
            }
        } catch (Fail f) {
            json = result(f.id, f.getMessage(), "");
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1); ex.close(); return;
        }
        sendJson(ex, json);
    }

    /** Sends a JSON reply (non-ASCII escaped, so the bytes are plain ASCII whatever the client's charset). */
    public static void sendJson(HttpExchange ex, String json) throws java.io.IOException {
        byte[] body = json.getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Reads a flat JSON object of string values, as http.HttpUtils sends it. */
    public static Map<String, String> parse(String body) {
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        while (m.find()) map.put(unescape(m.group(1)), unescape(m.group(2)));
        return map;
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) { b.append(c); continue; }
            c = s.charAt(++i);
            if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c);
        }
        return b.toString();
    }

    /** A JSON string literal. */
    public static String q(Object o) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    // ---- vice-number platform ------------------------------------------------------------

    /** {"result":{"id":..,"msg":..}, extra fields}; extra is "" or starts with a comma. */
    static String result(int id, String msg, String extra) {
        return "{\"result\":{\"id\":" + id + ",\"msg\":" + q(msg) + "}" + extra + "}";
    }

    static String ok(String msg, String extra) { return result(0, msg, extra); }

    private String sms(String phone, String what) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS to " + phone + "] " + what + " " + code);
        return code;
    }

    private String dynaPwd(Map<String, String> req) {
        sms(req.get("phone"), "login code");
        return ok("验证码已发送", "");
    }

    private String register(Map<String, String> req) throws Fail {
        String phone = req.get("phone"), code = req.get("code");
        if (code == null || !code.equals(codes.get(phone))) throw new Fail(9003, "验证码错误");
        codes.remove(phone);
        User u = byPhone.computeIfAbsent(phone, p -> new User());
        u.phone = phone;
        if (u.authcode != null) byAuth.remove(u.authcode);
        u.authcode = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        byAuth.put(u.authcode, u);
        return ok("注册成功", ",\"authcode\":" + q(u.authcode));
    }

    private User user(Map<String, String> req) throws Fail {
        User u = byAuth.get(req.get("authcode"));
        if (u == null) throw new Fail(1003, "认证码无效，请重新登录");
        return u;
    }

    private Vice vice(Map<String, String> req) throws Fail {
        for (Vice v : user(req).vices) if (v.phone.equals(req.get("subphone"))) return v;
        throw new Fail(9001, "没有该副号");
    }

    static String state(Vice v) {
        return !v.on ? "1" : v.callBlock && v.smsBlock ? "4" : v.smsBlock ? "3" : v.callBlock ? "2" : "0";
    }

    static String json(Vice v) {
        return "{\"subphone\":" + q(v.phone) + ",\"order\":" + v.order + ",\"type\":" + v.type
                + ",\"state\":" + q(state(v)) + "}";
    }

    private String userInfo(Map<String, String> req) throws Fail {
        User u = user(req);
        if (u.vices.isEmpty()) throw new Fail(9001, "没有副号");
        StringBuilder list = new StringBuilder();
        for (Vice v : u.vices) list.append(list.length() == 0 ? "" : ",").append(json(v));
        return ok("查询成功", ",\"subPhoneList\":[" + list + "]");
    }

    private String pool(Map<String, String> req) throws Fail {
        user(req);
        List<String> all = new ArrayList<>(pool);
        int from = Integer.parseInt(req.getOrDefault("page", "0")) * POOL_PAGE;
        if (from >= all.size()) throw new Fail(1023, "号码池已空");
        StringBuilder list = new StringBuilder();
        for (String p : all.subList(from, Math.min(all.size(), from + POOL_PAGE)))
            list.append(list.length() == 0 ? "" : ",").append(q(p));
        return ok("查询成功", ",\"poollist\":[" + list + "]");
    }

    /** Checks a new vice number for u: list not full, number not anyone's already. */
    private void checkFree(User u, String phone, int fullCode) throws Fail {
        if (u.vices.size() >= MAX_VICES) throw new Fail(fullCode, "副号已满，最多" + MAX_VICES + "个");
        for (User o : byPhone.values()) {
            if (phone.equals(o.phone)) throw new Fail(1008, "不能绑定主号");
            for (Vice v : o.vices) if (v.phone.equals(phone)) throw new Fail(1006, "该号码已被绑定");
        }
    }

    private String add(User u, String phone, int type, String msg) {
        Vice v = new Vice();
        v.phone = phone;
        v.type = type;
        for (v.order = 1; v.order <= MAX_VICES; v.order++) {
            boolean used = false;
            for (Vice o : u.vices) used |= o.order == v.order;
            if (!used) break;
        }
        u.vices.add(v);
        return ok(msg, "");
    }

    private String apply(Map<String, String> req) throws Fail {
        User u = user(req);
        String phone = req.get("subphone");
        checkFree(u, phone, 1004);
        if (!pool.remove(phone)) throw new Fail(1002, "该号码已被占用");
        return add(u, phone, 1, "申请副号成功");
    }

    private String bindCode(Map<String, String> req) throws Fail {
        String phone = req.get("subphone");
        checkFree(user(req), phone, 1001);
        sms(phone, "bind code");
        return ok("验证码已发送", "");
    }

    private String bind(Map<String, String> req) throws Fail {
        User u = user(req);
        String phone = req.get("subphone"), code = req.get("code");
        if (code == null || !code.equals(codes.get(phone))) throw new Fail(9003, "验证码错误");
        checkFree(u, phone, 1001);
        codes.remove(phone);
        return add(u, phone, 2, "绑定副号成功");
    }

    private String cancel(Map<String, String> req) throws Fail {
        Vice v = vice(req);
        user(req).vices.remove(v);
        if (v.type == 1) pool.add(v.phone);
        return ok("副号已取消", "");
    }

    private String info(Map<String, String> req) throws Fail {
        return ok("查询成功", ",\"subPhoneinfo\":" + json(vice(req)));
    }

    private String power(Map<String, String> req) throws Fail {
        Vice v = vice(req);
        v.on = "1".equals(req.get("status"));
        return ok(v.on ? "副号已开机" : "副号已关机", "");
    }

    private String block(Map<String, String> req, boolean calls) throws Fail {
        Vice v = vice(req);
        if (!v.on) throw new Fail(1, "副号已关机，请先开机");
        boolean on = "1".equals(req.get("status"));
        if (calls) v.callBlock = on; else v.smsBlock = on;
        return ok((on ? "已启用" : "已关闭") + (calls ? "拦截电话" : "拦截短彩信"), "");
    }

    // ---- service server ------------------------------------------------------------------

    private String report(String kind, Map<String, String> req) {
        reports.add(kind + " " + req.get("masterPhone") + " " + req.get("vicePhone"));
        return "{\"message\":" + q(kind.equals("bind") ? "副号绑定已记录" : "副号取消已记录") + "}";
    }

    private String version(Map<String, String> req) throws Exception {
        Properties p = new Properties();
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(VERSION_FILE), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        boolean newer = compare(p.getProperty("version"), req.getOrDefault("version", "")) > 0;
        return "{\"hasVersion\":" + (newer ? 1 : 0) + ",\"url\":" + q(newer ? p.getProperty("url") : "")
                + ",\"title\":" + q(newer ? p.getProperty("title") : "") + "}";
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); missing parts count 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    static int num(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    // ---- yellow-pages search ---------------------------------------------------------------

    /**
     * Places of PLACES_FILE whose name, type or address holds k (keyword search), or whose type is
     * type and that lie within longth metres (nearby search); nearest to (la, lo) first, r of them
     * from offset o.
     */
    private String places(Map<String, String> req, boolean nearby) throws Exception {
        double la = Double.parseDouble(req.get("la")), lo = Double.parseDouble(req.get("lo"));
        String k = req.getOrDefault(nearby ? "type" : "k", "");
        List<String[]> hits = new ArrayList<>();
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(PLACES_FILE))) {
            String[] p = line.split("\t");
            if (line.startsWith("#") || p.length < 7) continue;
            long dis = Math.round(distance(la, lo, Double.parseDouble(p[5]), Double.parseDouble(p[6])));
            if (nearby ? p[2].equals(k) && dis <= Integer.parseInt(req.get("longth"))
                    : p[1].contains(k) || p[2].contains(k) || p[4].contains(k)) {
                hits.add(new String[] {p[0], p[1], p[3], p[4], String.valueOf(dis), p[5], p[6]});
            }
        }
        hits.sort(java.util.Comparator.comparingLong(h -> Long.parseLong(h[4])));
        int from = Math.min(hits.size(), Integer.parseInt(req.getOrDefault("o", "0")));
        int to = Math.min(hits.size(), from + Integer.parseInt(req.getOrDefault("r", "10")));
        StringBuilder list = new StringBuilder();
        for (String[] h : hits.subList(from, to)) {
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(q(h[0])).append(",\"name\":").append(q(h[1]))
                    .append(",\"phone\":").append(q(h[2])).append(",\"address\":").append(q(h[3]))
                    .append(",\"dis\":").append(h[4]).append(",\"la\":").append(h[5]).append(",\"lo\":").append(h[6]).append("}");
        }
        return "{\"code\":\"0\",\"total\":" + hits.size() + ",\"list\":[" + list + "]}";
    }

    /** Great-circle distance in metres. */
    static double distance(double la1, double lo1, double la2, double lo2) {
        double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2) + Math.cos(Math.toRadians(la1))
                * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
