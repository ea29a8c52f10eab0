package com.oblania.lzEducationApp.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 知行 app 后台的替代服务器：只监听 127.0.0.1，状态在内存中，种子数据来自 seed.json。
 * 接口为 POST /Api/&lt;模块&gt;/&lt;动作&gt;（表单字段），回 {"code","data","msg"}；
 * 同一服务器还接收 OSS 上传、提供图片、二维码和网页。
 */
public class ReplacementServer {

    /** 一个接口的处理方法，返回 data */
    public interface Route {
        Object handle(Call c);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long CODE_TTL_MS = 10 * 60 * 1000L;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Files files;
    private final Pages pages;

    private ReplacementServer(int port, Store.Seed seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(seed);
        store.base = "http://127.0.0.1:" + http.getAddress().getPort();
        new IndexApi(this);
        new UserApi(this);
        new MsgApi(this);
        new GroupApi(this);
        new ClassApi(this);
        new ScoreApi(this);
        RecordApi records = new RecordApi(this);
        files = new Files(this);
        pages = new Pages(this, records);
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.start();
    }

    /** 启动（port 为 0 时任选空闲端口），只绑定 127.0.0.1 */
    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port, loadSeed());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return store.base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** 内存状态（测试读取；读写请 synchronized (store)） */
    public Store store() {
        return store;
    }

    /** 最近一次发给该手机号、该类型的验证码 */
    public String smsCode(String phone, String type) {
        synchronized (store) {
            Store.SmsCode c = store.smsCodes.get(phone + "|" + type);
            return c == null ? null : c.code;
        }
    }

    public static void main(String[] args) {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    // ---------- 供各模块使用 ----------

    /** 登记接口；auth 为 false 时不要 token */
    void api(String path, boolean auth, Route route) {
        routes.put(path, route);
        if (!auth) {
            open.add(path);
        }
    }

    /** 发验证码：6 位随机数，打印到标准输出并保存 */
    void sendCode(String phone, String type) {
        Store.SmsCode c = new Store.SmsCode();
        c.phone = phone;
        c.type = type;
        c.code = Util.digits(6);
        c.createMs = Util.nowMs();
        store.smsCodes.put(phone + "|" + type, c);
        System.out.println("[sms] " + phone + " " + type + " " + c.code);
    }

    /** 核对并用掉验证码 */
    void useCode(String phone, String type, String code) {
        Store.SmsCode c = store.smsCodes.get(phone + "|" + type);
        if (code.isEmpty()) {
            throw ApiError.fail("请输入验证码");
        }
        if (c == null || c.used || !c.code.equals(code)) {
            throw ApiError.fail("验证码错误");
        }
        if (Util.nowMs() - c.createMs > CODE_TTL_MS) {
            throw ApiError.fail("验证码已过期，请重新获取");
        }
        c.used = true;
    }

    /** 为用户发新 token；该用户在其它 device_id 上的 token 作废 */
    String issueToken(Store.User u, String deviceId) {
        String device = deviceId == null ? "" : deviceId.trim();
        store.sessions.values().removeIf(s -> s.uid.equals(u.id) && !s.deviceId.equals(device));
        Store.Session s = new Store.Session();
        s.token = Util.hex(16);
        s.uid = u.id;
        s.deviceId = device;
        s.createMs = Util.nowMs();
        store.sessions.put(s.token, s);
        return s.token;
    }

    /** token 对应的用户，无效时为 null */
    Store.User userOf(String token) {
        Store.Session s = token == null ? null : store.sessions.get(token.trim());
        return s == null ? null : store.users.get(s.uid);
    }

    // ---------- HTTP ----------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/Api/")) {
                answerApi(ex, path.substring(5));
            } else if (!files.serve(ex) && !pages.serve(ex)) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void answerApi(HttpExchange ex, String path) throws IOException {
        Map<String, String> form = readForm(ex);
        Map<String, Object> body = new LinkedHashMap<>();
        Route route = routes.get(path);
        if (route == null) {
            envelope(body, "404", "", "接口不存在");
        } else {
            synchronized (store) {
                try {
                    String token = form.get("token");
                    Store.User user = null;
                    if (!open.contains(path)) {
                        user = userOf(token);
                        if (user == null) {
                            throw ApiError.relogin();
                        }
                    }
                    Object data = route.handle(new Call(form, user, token));
                    envelope(body, "200", data, "成功");
                } catch (ApiError e) {
                    body.put("code", e.code);
                    if (e.code.equals("302")) {
                        body.put("reCode", "302");
                    }
                    body.put("data", "");
                    body.put("msg", e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    envelope(body, "500", "", "服务器错误");
                }
            }
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void envelope(Map<String, Object> body, String code, Object data, String msg) {
        body.put("code", code);
        body.put("data", data == null ? "" : data);
        body.put("msg", msg);
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** 查询串和请求体的字段（url 编码或 multipart 的文本部分） */
    static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), form);
        byte[] body = readBody(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, form);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), form);
        }
        return form;
    }

    static void parseQuery(String q, Map<String, String> form) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                form.put(k, v);
            }
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> form) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find() || headers.contains("filename=")) {
                continue;
            }
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            form.put(new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** 种子：系统属性 lzEducationApp.seed 指的文件，或类路径 /seed.json，或 stubs/server/seed.json */
    static Store.Seed loadSeed() throws IOException {
        String prop = System.getProperty("lzEducationApp.seed");
        InputStream in = prop != null ? new FileInputStream(prop) : ReplacementServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            File f = new File("stubs/server/seed.json");
            if (!f.isFile()) {
                throw new IOException("seed.json not found");
            }
            in = new FileInputStream(f);
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, Store.Seed.class);
        }
    }
}
