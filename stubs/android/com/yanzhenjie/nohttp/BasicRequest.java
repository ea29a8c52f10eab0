/* Stand-in for NoHttp's request base (see NoHttp.java): builds and opens the HttpURLConnection of a request. */
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BasicRequest {

    private final String url;
    private final RequestMethod method;
    private final Map<String, List<Object>> params = new LinkedHashMap<>();
    private Object cancelSign;
    private volatile boolean canceled;

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    protected void addParam(String key, Object value) {
        List<Object> values = params.get(key);
        if (values == null) params.put(key, values = new ArrayList<>());
        values.add(value == null ? "" : value);
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    public void cancelBySign(Object sign) {
        if (sign == cancelSign) canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String url() {
        return url;
    }

    /** Opens the connection and sends the parameters: query string for GET, url-encoded or multipart body for POST. */
    public HttpURLConnection connect() throws IOException {
        boolean multipart = false;
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, List<Object>> e : params.entrySet())
            for (Object v : e.getValue()) {
                if (v instanceof Binary) {
                    multipart = true;
                    continue;
                }
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v.toString(), "UTF-8"));
            }
        String target = url;
        if (method == RequestMethod.GET && form.length() > 0)
            target += (url.contains("?") ? "&" : "?") + form;
        Logger.d(method + " " + target);
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(NoHttp.getConnectTimeout());
        conn.setReadTimeout(NoHttp.getReadTimeout());
        conn.setRequestMethod(method.name());
        if (method == RequestMethod.POST) {
            conn.setDoOutput(true);
            if (multipart) {
                String boundary = "----NoHttpBoundary" + System.nanoTime();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = conn.getOutputStream()) {
                    writeMultipart(out, boundary);
                }
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return conn;
    }

    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, List<Object>> e : params.entrySet())
            for (Object v : e.getValue()) {
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
                if (v instanceof Binary) {
                    // Every file part is sent as application/octet-stream, whereas NoHttp's own
                    // binaries carry their own content type.
                    head.append("; filename=\"").append(((Binary) v).getFileName()).append("\"\r\n")
                            .append("Content-Type: application/octet-stream\r\n\r\n");
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                    ((Binary) v).writeTo(out);
                } else {
                    head.append("\r\n\r\n").append(v);
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
