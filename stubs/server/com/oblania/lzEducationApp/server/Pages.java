package com.oblania.lzEducationApp.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * app 在网页视图里打开的页面：周成长轨迹 weekpoint.html、周成绩 weekScore.html、考试详情 subjDetails.html、
 * 邀请分享 share.html，以及网页扫码登录页 pcLogin.html（显示 lz:login:&lt;sid&gt; 二维码）
 */
class Pages {

    private final ReplacementServer server;
    private final Store store;
    private final RecordApi records;

    Pages(ReplacementServer server, RecordApi records) {
        this.server = server;
        this.store = server.store();
        this.records = records;
    }

    boolean serve(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) {
            return false;
        }
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new LinkedHashMap<>();
        ReplacementServer.parseQuery(ex.getRequestURI().getRawQuery(), q);
        String html;
        int status = 200;
        synchronized (store) {
            try {
                switch (path) {
                    case "/weekpoint.html":
                        html = weekPoint(q);
                        break;
                    case "/weekScore.html":
                        html = weekScore(q);
                        break;
                    case "/subjDetails.html":
                        html = subjDetails(q);
                        break;
                    case "/share.html":
                        html = share();
                        break;
                    case "/pcLogin.html":
                        html = pcLogin(ex, q);
                        if (html == null) {
                            return true;
                        }
                        break;
                    default:
                        return false;
                }
            } catch (ApiError e) {
                status = 403;
                html = page("提示", "<p class=\"empty\">" + Util.esc(e.getMessage()) + "</p>");
            }
        }
        ReplacementServer.send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + Util.esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}"
                + "h1{font-size:18px}h2{font-size:15px;margin-top:18px}table{border-collapse:collapse;width:100%}"
                + "td,th{border-bottom:1px solid #eee;padding:6px;text-align:left;font-size:14px}.inc{color:#33B0F5}"
                + ".dec{color:#F56C6C}.empty{color:#999}</style></head><body><h1>" + Util.esc(title) + "</h1>" + body + "</body></html>";
    }

    /** token 对应的用户；无效时报错 */
    private Store.User viewer(Map<String, String> q) {
        Store.User u = server.userOf(q.get("token"));
        if (u == null) {
            throw new ApiError("302", "登录已失效，请重新登录");
        }
        return u;
    }

    /** 周成长轨迹：每周积分和当周的点评 */
    private String weekPoint(Map<String, String> q) {
        Store.User child = store.user(records.self(viewer(q), q.get("uid")));
        StringBuilder sb = new StringBuilder();
        List<Map<String, Object>> weeks = records.weeks(child.id);
        if (weeks.isEmpty()) {
            sb.append("<p class=\"empty\">还没有点评记录</p>");
        }
        for (Map<String, Object> w : weeks) {
            String label = (String) w.get("time");
            sb.append("<h2>").append(label).append("</h2><p>表扬 <span class=\"inc\">+").append(w.get("inc_score"))
                    .append("</span>　待改进 <span class=\"dec\">").append(w.get("dec_score")).append("</span>　合计 ")
                    .append(w.get("total_score")).append("</p><table>");
            LocalDate monday = LocalDate.parse(label.substring(0, 10));
            long from = Util.ms(monday), to = Util.ms(monday.plusDays(7));
            for (Store.Comment x : store.comments.values()) {
                if (RecordApi.about(x, child.id) && x.createMs >= from && x.createMs < to) {
                    Store.Group g = store.groups.get(x.gid);
                    sb.append("<tr><td>").append(Util.dateTime(x.createMs)).append("</td><td>")
                            .append(Util.esc(g == null ? "" : g.name)).append("</td><td>")
                            .append(Util.esc(store.nameIn(x.gid, x.authorUid))).append("</td><td>").append(Util.esc(x.content))
                            .append("</td><td>").append(x.type.equals("4") ? "" : Util.num(x.score)).append("</td></tr>");
                }
            }
            sb.append("</table>");
        }
        return page(child.nickname + "的周成长轨迹", sb.toString());
    }

    /** 周成绩：按考试（新的在前）列出各科成绩和平均分 */
    private String weekScore(Map<String, String> q) {
        Store.User child = store.user(records.self(viewer(q), q.get("uid")));
        StringBuilder sb = new StringBuilder();
        String exam = null;
        for (Map<String, Object> row : records.grades(child, "", "")) {
            if (!row.get("exam_id").equals(exam)) {
                if (exam != null) {
                    sb.append("</table>");
                }
                exam = (String) row.get("exam_id");
                sb.append("<h2>").append(Util.esc((String) row.get("exam_name"))).append("　")
                        .append(Util.date(Long.parseLong((String) row.get("create_time")) * 1000)).append("</h2>")
                        .append("<table><tr><th>科目</th><th>成绩</th><th>平均分</th></tr>");
            }
            sb.append("<tr><td>").append(Util.esc((String) row.get("subject"))).append("</td><td>").append(row.get("score"))
                    .append("</td><td>").append(row.get("avg_score")).append("</td></tr>");
        }
        sb.append(exam == null ? "<p class=\"empty\">还没有考试成绩</p>" : "</table>");
        return page(child.nickname + "的周成绩", sb.toString());
    }

    /** 考试详情：各科（或 subject 指定的一科）平均分、最高分、最低分、人数，以及我和孩子的成绩 */
    private String subjDetails(Map<String, String> q) {
        Store.User me = viewer(q);
        Store.Exam exam = null;
        for (Store.Exam e : store.seed.exams) {
            if (e.id.equals(q.get("id"))) {
                exam = e;
            }
        }
        if (exam == null || !canSee(me, exam)) {
            throw ApiError.fail("考试不存在");
        }
        String only = q.getOrDefault("subject", "").trim();
        StringBuilder sb = new StringBuilder("<p>").append(Util.esc(exam.date)).append("</p>")
                .append("<table><tr><th>科目</th><th>平均分</th><th>最高分</th><th>最低分</th><th>人数</th></tr>");
        for (String subject : exam.subjects) {
            if (!only.isEmpty() && !only.equals(subject)) {
                continue;
            }
            double max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY;
            int n = 0;
            for (Map<String, Double> s : exam.grades.values()) {
                if (s.containsKey(subject)) {
                    max = Math.max(max, s.get(subject));
                    min = Math.min(min, s.get(subject));
                    n++;
                }
            }
            sb.append("<tr><td>").append(Util.esc(subject)).append("</td><td>").append(Util.num(RecordApi.subjectAvg(exam, subject)))
                    .append("</td><td>").append(n == 0 ? "" : Util.num(max)).append("</td><td>").append(n == 0 ? "" : Util.num(min))
                    .append("</td><td>").append(n).append("</td></tr>");
        }
        sb.append("</table>");
        for (Store.User u : store.users.values()) {
            Map<String, Double> s = exam.grades.get(u.phone);
            if (s != null && (u.id.equals(me.id) || store.isMyChild(me.id, u.id))) {
                sb.append("<h2>").append(Util.esc(u.nickname)).append("的成绩（总分 ").append(Util.num(RecordApi.total(s)))
                        .append("）</h2><table>");
                for (String subject : exam.subjects) {
                    if (s.containsKey(subject) && (only.isEmpty() || only.equals(subject))) {
                        sb.append("<tr><td>").append(Util.esc(subject)).append("</td><td>").append(Util.num(s.get(subject))).append("</td></tr>");
                    }
                }
                sb.append("</table>");
            }
        }
        return page(exam.exam_name, sb.toString());
    }

    /** 考试出现在我所在的某个群里（群里有考生），或我、我的孩子参加了 */
    private boolean canSee(Store.User me, Store.Exam e) {
        for (Store.Member m : store.members) {
            if (m.uid.equals(me.id) && !records.takers(e, m.gid).isEmpty()) {
                return true;
            }
        }
        for (Store.User u : store.users.values()) {
            if (e.grades.containsKey(u.phone) && (u.id.equals(me.id) || store.isMyChild(me.id, u.id))) {
                return true;
            }
        }
        return false;
    }

    private String share() {
        Object about = store.seed.settings.get("about_us");
        return page("知行邀请你加入", "<p>知行：班级管理、家校沟通、学生成长记录。</p>" + (about == null ? "" : about));
    }

    /** 网页扫码登录：没有 sid 时新建会话并跳转；有 sid 时显示二维码（未确认时每 2 秒刷新）或登录结果 */
    private String pcLogin(HttpExchange ex, Map<String, String> q) throws IOException {
        String sid = q.getOrDefault("sid", "");
        if (sid.isEmpty()) {
            Store.LoginSession s = new Store.LoginSession();
            s.sid = Util.hex(12);
            s.createMs = Util.nowMs();
            store.loginSessions.put(s.sid, s);
            ex.getResponseHeaders().set("Location", "/pcLogin.html?sid=" + s.sid);
            ReplacementServer.send(ex, 302, null, new byte[0]);
            return null;
        }
        Store.LoginSession s = store.loginSessions.get(sid);
        if (s != null && !s.uid.isEmpty()) {
            Store.User u = store.users.get(s.uid);
            return page("网页登录", "<p>已登录：" + Util.esc(u == null ? "" : u.nickname) + "</p>");
        }
        if (s == null || Util.nowMs() - s.createMs > UserApi.LOGIN_QR_TTL_MS) {
            return page("网页登录", "<p class=\"empty\">二维码已失效，<a href=\"/pcLogin.html\">刷新</a></p>");
        }
        return page("网页登录", "<meta http-equiv=\"refresh\" content=\"2\"><p>请用知行 app 扫码登录</p><img src=\"/qrcode/login/"
                + s.sid + ".png\" width=\"240\" height=\"240\">");
    }
}
