package com.oblania.lzEducationApp.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本服务器上的文件：OSS 风格的上传与读取（路径式 /&lt;bucket&gt;/&lt;key&gt;，按 getOssConfig 发的临时凭证核对签名）、
 * 预设与占位图片、群和用户及网页登录的二维码
 */
class Files {

    private static final Pattern PRESET = Pattern.compile("/(Personalrecommendationavatar|ReviewRecommendedAvatar)/([0-9]+)\\.png");
    private static final Pattern IMG = Pattern.compile("/img/([A-Za-z0-9_-]+)\\.png");
    private static final Pattern QR = Pattern.compile("/qrcode/(group|user|login)/([A-Za-z0-9]+)\\.png");

    private final Store store;

    Files(ReplacementServer server) {
        this.store = server.store();
        System.setProperty("java.awt.headless", "true");
    }

    /** 处理了这个请求时返回 true */
    boolean serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        boolean get = method.equals("GET") || method.equals("HEAD");
        String bucketPrefix = "/" + store.seed.bucket + "/";
        if (path.startsWith(bucketPrefix) && path.length() > bucketPrefix.length()) {
            if (method.equals("PUT")) {
                put(ex, path.substring(bucketPrefix.length()));
                return true;
            }
            if (get) {
                Store.Upload u;
                synchronized (store) {
                    u = store.uploads.get(path);
                }
                if (u == null) {
                    ossError(ex, 404, "NoSuchKey", "The specified key does not exist.");
                } else {
                    ex.getResponseHeaders().set("ETag", u.etag);
                    ReplacementServer.send(ex, 200, u.contentType, u.bytes);
                }
                return true;
            }
        }
        if (!get) {
            return false;
        }
        Matcher m = PRESET.matcher(path);
        if (m.matches()) {
            int n = Integer.parseInt(m.group(2));
            if (n < 1 || n > 20) {
                return false;
            }
            png(ex, placeholder(Color.getHSBColor((n - 1) / 20f, 0.55f, 0.9f), m.group(1).startsWith("Review")));
            return true;
        }
        m = IMG.matcher(path);
        if (m.matches()) {
            png(ex, placeholder(Color.getHSBColor((m.group(1).hashCode() & 0xffff) / 65536f, 0.5f, 0.85f), false));
            return true;
        }
        m = QR.matcher(path);
        if (m.matches()) {
            String text = qrText(m.group(1), m.group(2));
            if (text == null) {
                return false;
            }
            png(ex, qr(text));
            return true;
        }
        return false;
    }

    /** 二维码的内容；对应的群、用户或登录会话不存在时为 null */
    private String qrText(String kind, String id) {
        synchronized (store) {
            if (kind.equals("group")) {
                for (Store.Group g : store.groups.values()) {
                    if (g.group_no.equals(id)) {
                        return "lz:group:" + id;
                    }
                }
            } else if (kind.equals("user")) {
                for (Store.User u : store.users.values()) {
                    if (u.user_no.equals(id)) {
                        return "lz:user:" + id;
                    }
                }
            } else if (store.loginSessions.containsKey(id)) {
                return "lz:login:" + id;
            }
        }
        return null;
    }

    // ---------- OSS 上传 ----------

    /** PUT /<bucket>/<key>：Authorization 为 "OSS AccessKeyId:签名"，签名为 HMAC-SHA1(AccessKeySecret, 待签串) 的 base64 */
    private void put(HttpExchange ex, String key) throws IOException {
        byte[] body = ReplacementServer.readBody(ex);
        String auth = header(ex, "Authorization");
        Store.OssCred cred = null;
        String sig = "";
        if (auth.startsWith("OSS ") && auth.indexOf(':') > 4) {
            synchronized (store) {
                cred = store.ossCreds.get(auth.substring(4, auth.indexOf(':')));
            }
            sig = auth.substring(auth.indexOf(':') + 1);
        }
        // This stub checks only the credential's expiry and never the Date header, whereas real
        // OSS rejects a request whose Date is more than 15 minutes away from its own clock.
        if (cred == null || cred.expireMs < Util.nowMs()) {
            ossError(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist or has expired.");
            return;
        }
        if (!cred.securityToken.equals(header(ex, "x-oss-security-token"))) {
            ossError(ex, 403, "InvalidSecurityToken", "The security token you provided is invalid.");
            return;
        }
        if (!sign(cred.accessKeySecret, stringToSign(ex, "/" + store.seed.bucket + "/" + key)).equals(sig)) {
            ossError(ex, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
            return;
        }
        Store.Upload u = new Store.Upload();
        u.bucket = store.seed.bucket;
        u.key = key;
        u.contentType = header(ex, "Content-Type").isEmpty() ? "application/octet-stream" : header(ex, "Content-Type");
        u.uid = cred.uid;
        u.bytes = body;
        // Content-MD5 is used here only as part of the string to sign, whereas real OSS also
        // compares it with the body's digest and rejects a mismatch; this stub accepts any body
        // whose signature matches.
        u.etag = "\"" + md5(body) + "\"";
        u.createMs = Util.nowMs();
        synchronized (store) {
            store.uploads.put("/" + u.bucket + "/" + key, u);
        }
        ex.getResponseHeaders().set("ETag", u.etag);
        ex.getResponseHeaders().set("x-oss-request-id", Util.hex(12).toUpperCase());
        ReplacementServer.send(ex, 200, null, new byte[0]);
    }

    /** 待签串：方法、Content-MD5、Content-Type、Date、x-oss- 头（小写排序）、资源 */
    private static String stringToSign(HttpExchange ex, String resource) {
        List<String> oss = new ArrayList<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase();
            if (name.startsWith("x-oss-")) {
                oss.add(name + ":" + String.join(",", h.getValue()).trim());
            }
        }
        Collections.sort(oss);
        StringBuilder sb = new StringBuilder(ex.getRequestMethod()).append('\n')
                .append(header(ex, "Content-MD5")).append('\n')
                .append(header(ex, "Content-Type")).append('\n')
                .append(header(ex, "Date")).append('\n');
        for (String h : oss) {
            sb.append(h).append('\n');
        }
        // The signed resource is only /bucket/key, whereas real OSS also appends certain query
        // sub-resources, such as acl or partNumber, to it; a client that signed a request carrying
        // them the OSS way gets SignatureDoesNotMatch from this stub.
        return sb.append(resource).toString();
    }

    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] b) {
        try {
            return Util.toHex(MessageDigest.getInstance("MD5").digest(b)).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    private static void ossError(HttpExchange ex, int status, String code, String msg) throws IOException {
        String id = Util.hex(12).toUpperCase();
        ex.getResponseHeaders().set("x-oss-request-id", id);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + msg
                + "</Message><RequestId>" + id + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        ReplacementServer.send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---------- 图片 ----------

    /** 占位图：浅底上一个纯色圆（或圆角方块） */
    private static BufferedImage placeholder(Color color, boolean square) {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF4F4F4));
        g.fillRect(0, 0, 200, 200);
        g.setColor(color);
        if (square) {
            g.fillRoundRect(30, 30, 140, 140, 40, 40);
        } else {
            g.fillOval(20, 20, 160, 160);
        }
        g.dispose();
        return img;
    }

    /** 二维码图片（zxing 生成，黑白，带留白） */
    static BufferedImage qr(String text) {
        try {
            BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.MARGIN, 2));
            BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < bits.getWidth(); x++) {
                for (int y = 0; y < bits.getHeight(); y++) {
                    img.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            return img;
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    static void png(HttpExchange ex, BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ReplacementServer.send(ex, 200, "image/png", out.toByteArray());
    }
}
