package com.oblania.lzEducationApp.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 由点评记录和考试成绩得出的记录：点评记录与统计（Group/commentLog）、我的点评与删除（User/myCommentList、
 * User/delComment）、光荣榜（Group/honorRollList、honorRollDetail）、考试与成绩（Group/examList、User/gradeList）、
 * 周积分（User/statisticsChart2）。网页（Pages）也用这里的计算。
 */
class RecordApi {

    private final ReplacementServer server;
    private final Store store;

    RecordApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        server.api("Group/commentLog", true, this::commentLog);
        server.api("User/myCommentList", true, this::myCommentList);
        server.api("User/delComment", true, this::delComment);
        server.api("Group/honorRollList", true, this::honorRollList);
        server.api("Group/honorRollDetail", true, this::honorRollDetail);
        server.api("Group/examList", true, this::examList);
        server.api("User/gradeList", true, this::gradeList);
        server.api("User/statisticsChart2", true, this::statisticsChart2);
    }

    /** 本人、已绑定的孩子可看；不带 uid 时为本人 */
    String self(Call c, String uid) {
        return self(c.user, uid);
    }

    String self(Store.User viewer, String uid) {
        if (uid == null || uid.isEmpty() || uid.equals(viewer.id)) {
            return viewer.id;
        }
        if (!store.isMyChild(viewer.id, uid)) {
            throw ApiError.fail("无权查看该用户的记录");
        }
        return uid;
    }

    /** 点评是否是给这个学生的（直接点评，或点评小组时选中了他） */
    static boolean about(Store.Comment x, String uid) {
        return x.objType.equals("1") && x.objId.equals(uid) || x.memberUids.contains(uid);
    }

    private static boolean all(String v) {
        return v.isEmpty() || v.equals("0");
    }

    // ---------- 点评记录 ----------

    /** commentLog 的筛选：群、学生、类型、分类、模板、时间（1 本周 2 本月 3 start_time~end_time） */
    private List<Store.Comment> filtered(Call c) {
        String gid = c.s("gid");
        String uid = c.s("uid");
        if (!gid.isEmpty()) {
            store.mustMember(store.group(gid), c.uid());
        } else {
            uid = self(c, uid);
        }
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        long now = Util.nowMs();
        if (c.s("time").equals("1")) {
            from = Util.ms(Util.weekOf(now));
        } else if (c.s("time").equals("2")) {
            from = Util.monthStart(now);
        } else if (c.s("time").equals("3")) {
            Long s = Util.dayStart(c.s("start_time")), e = Util.dayStart(c.s("end_time"));
            from = s == null ? from : s;
            to = e == null ? to : e + 24 * 3600 * 1000L;
        }
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment x : store.comments.values()) {
            if ((gid.isEmpty() || x.gid.equals(gid)) && (uid.isEmpty() || about(x, uid))
                    && (all(c.s("type")) || x.type.equals(c.s("type")))
                    && (all(c.s("module_id")) || x.moduleId.equals(c.s("module_id")))
                    && (all(c.s("tpl_id")) || x.tplId.equals(c.s("tpl_id")))
                    && x.createMs >= from && x.createMs < to) {
                list.add(0, x);
            }
        }
        return list;
    }

    private Map<String, Object> person(String gid, String uid) {
        return Util.obj("uid", uid, "nickname", store.nameIn(gid, uid), "avatar", store.avatarIn(gid, uid));
    }

    /** 一条点评（CommentLogBean / MyCommentListBean 的字段）；时间为 app 直接显示的日期文字 */
    Map<String, Object> commentJson(Store.Comment x, String me) {
        Store.Group g = store.groups.get(x.gid);
        Map<String, Object> m = Util.obj("id", x.id, "gid", x.gid, "obj_id", x.objId, "obj_type", x.objType, "type", x.type,
                "tpl_id", x.tplId, "score", Util.num(x.score), "imgs", x.imgs, "content", x.content,
                "create_time", Util.dateTime(x.createMs), "uid", x.authorUid, "icon", x.icon,
                "teacher", person(x.gid, x.authorUid),
                "can_del", x.authorUid.equals(me) || g != null && store.isOwner(g, me));
        if (x.objType.equals("1")) {
            m.put("student", person(x.gid, x.objId));
        } else {
            Store.Team t = store.teams.get(x.objId);
            m.put("team", Util.obj("id", x.objId, "gid", x.gid, "name", t == null ? "已删除的小组" : t.name,
                    "avatar", t == null ? "" : t.avatar));
        }
        return m;
    }

    /** count=1 时为合计 {total_score, inc_score, dec_score, 百分比}，否则为分页的点评列表 */
    private Object commentLog(Call c) {
        List<Store.Comment> list = filtered(c);
        if (c.s("count").equals("1")) {
            double[] s = new double[3];
            for (Store.Comment x : list) {
                Store.add(s, x);
            }
            double sum = s[0] - s[1];
            return Util.obj("total_score", s[2], "inc_score", s[0], "dec_score", s[1],
                    "inc_score_percent", sum == 0 ? "0%" : Math.round(s[0] * 100 / sum) + "%",
                    "dec_score_percent", sum == 0 ? "0%" : Math.round(-s[1] * 100 / sum) + "%");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Comment x : c.page(list)) {
            out.add(commentJson(x, c.uid()));
        }
        return out;
    }

    /** 我写的点评，新的在前 */
    private Object myCommentList(Call c) {
        List<Store.Comment> mine = new ArrayList<>();
        for (Store.Comment x : store.comments.values()) {
            if (x.authorUid.equals(c.uid())) {
                mine.add(0, x);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Comment x : c.page(mine)) {
            out.add(commentJson(x, c.uid()));
        }
        return out;
    }

    /** 点评人或群主凭短信验证码（del_comment）删除；积分随之退回 */
    private Object delComment(Call c) {
        Store.Comment x = store.comments.get(c.req("id", "点评"));
        if (x == null) {
            throw ApiError.fail("点评不存在");
        }
        Store.Group g = store.groups.get(x.gid);
        if (!x.authorUid.equals(c.uid()) && !(g != null && store.isOwner(g, c.uid()))) {
            throw ApiError.fail("您没有权限删除该点评");
        }
        server.useCode(c.user.phone, "del_comment", c.s("code"));
        store.comments.remove(x.id);
        return new ArrayList<>();
    }

    // ---------- 光荣榜（按周，由表扬和待改进的点评得出） ----------

    private List<Store.Comment> weekComments(String gid, LocalDate monday) {
        long from = Util.ms(monday), to = Util.ms(monday.plusDays(7));
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment x : store.comments.values()) {
            if (x.gid.equals(gid) && (x.type.equals("1") || x.type.equals("2")) && x.createMs >= from && x.createMs < to) {
                list.add(x);
            }
        }
        return list;
    }

    /** 一周的排名，type 1 学生 2 小组 3 点评的老师（给出的分值绝对值之和） 4 点评项（使用次数） */
    private List<Map<String, Object>> ranking(String gid, LocalDate monday, String type) {
        Map<String, Double> score = new LinkedHashMap<>();
        Map<String, Integer> uses = new LinkedHashMap<>();
        for (Store.Comment x : weekComments(gid, monday)) {
            if (type.equals("1")) {
                List<String> uids = x.objType.equals("1") ? java.util.Collections.singletonList(x.objId) : x.memberUids;
                for (String uid : uids) {
                    score.merge(uid, x.score, Double::sum);
                }
            } else if (type.equals("2") && x.objType.equals("2") && store.teams.containsKey(x.objId)) {
                score.merge(x.objId, x.score, Double::sum);
            } else if (type.equals("3")) {
                score.merge(x.authorUid, Math.abs(x.score), Double::sum);
            } else if (type.equals("4") && store.tpls.containsKey(x.tplId)) {
                score.merge(x.tplId, x.score, Double::sum);
                uses.merge(x.tplId, 1, Integer::sum);
            }
        }
        List<String> keys = new ArrayList<>(score.keySet());
        if (type.equals("4")) {
            keys.sort(Comparator.comparing((String k) -> uses.get(k)).reversed());
        } else {
            keys.sort(Comparator.comparing((String k) -> score.get(k)).reversed());
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String k : keys) {
            String s = Util.num(score.get(k));
            if (type.equals("2")) {
                Store.Team t = store.teams.get(k);
                list.add(Util.obj("id", t.id, "avatar", t.avatar, "name", t.name, "nickname", t.name, "score", s));
            } else if (type.equals("4")) {
                Store.Tpl t = store.tpls.get(k);
                list.add(Util.obj("id", t.id, "tpl_name", t.name, "icon", t.icon, "content", "使用" + uses.get(k) + "次", "score", s));
            } else {
                list.add(Util.obj("uid", k, "avatar", store.avatarIn(gid, k), "nickname", store.nameIn(gid, k), "score", s));
            }
        }
        return list;
    }

    /** 每周一条（有点评的周，新的在前）：本周得分最高的学生（没有学生得分时为小组） */
    private Object honorRollList(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        TreeMap<LocalDate, Long> weeks = new TreeMap<>(Comparator.reverseOrder());
        for (Store.Comment x : store.comments.values()) {
            if (x.gid.equals(g.id) && (x.type.equals("1") || x.type.equals("2"))) {
                weeks.merge(Util.weekOf(x.createMs), x.createMs, Math::max);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<LocalDate, Long> w : weeks.entrySet()) {
            List<Map<String, Object>> top = ranking(g.id, w.getKey(), "1");
            if (top.isEmpty()) {
                top = ranking(g.id, w.getKey(), "2");
            }
            if (top.isEmpty()) {
                continue;
            }
            Map<String, Object> first = top.get(0);
            list.add(Util.obj("id", g.id + "_" + w.getKey(), "avatar", first.get("avatar"), "nickname", first.get("nickname"),
                    "content", Util.weekLabel(w.getKey()) + " 周冠军", "score", first.get("score"),
                    "create_time", Util.secs(w.getValue())));
        }
        return c.page(list);
    }

    /** id 为 honorRollList 的 “群id_周一日期” */
    private Object honorRollDetail(Call c) {
        String id = c.req("id", "光荣榜");
        int cut = id.lastIndexOf('_');
        LocalDate monday;
        try {
            monday = LocalDate.parse(id.substring(cut + 1));
        } catch (RuntimeException e) {
            throw ApiError.fail("光荣榜不存在");
        }
        Store.Group g = store.group(id.substring(0, Math.max(cut, 0)));
        store.mustMember(g, c.uid());
        String type = c.s("type");
        if (!java.util.Arrays.asList("1", "2", "3", "4").contains(type)) {
            throw ApiError.fail("参数错误");
        }
        return c.page(ranking(g.id, monday, type));
    }

    // ---------- 考试与成绩（种子数据，按学生手机号） ----------

    static double total(Map<String, Double> scores) {
        double t = 0;
        for (double v : scores.values()) {
            t += v;
        }
        return t;
    }

    long examMs(Store.Exam e) {
        Long ms = Util.dayStart(e.date);
        return ms == null ? 0 : ms;
    }

    List<Store.Exam> examsNewestFirst() {
        List<Store.Exam> list = new ArrayList<>(store.seed.exams);
        list.sort(Comparator.comparingLong(this::examMs).reversed());
        return list;
    }

    /** 科目平均分（全部考生） */
    static double subjectAvg(Store.Exam e, String subject) {
        double sum = 0;
        int n = 0;
        for (Map<String, Double> s : e.grades.values()) {
            if (s.containsKey(subject)) {
                sum += s.get(subject);
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** 群里参加了考试的成员（有按手机号的成绩） */
    List<Store.Member> takers(Store.Exam e, String gid) {
        List<Store.Member> list = new ArrayList<>();
        for (Store.Member m : store.membersOf(gid)) {
            if (e.grades.containsKey(store.user(m.uid).phone)) {
                list.add(m);
            }
        }
        return list;
    }

    /** 群里有成员参加的考试：本群平均总分和前三名 */
    private Object examList(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Exam e : examsNewestFirst()) {
            List<Store.Member> takers = takers(e, g.id);
            if (takers.isEmpty()) {
                continue;
            }
            double sum = 0;
            for (Store.Member m : takers) {
                sum += total(e.grades.get(store.user(m.uid).phone));
            }
            takers.sort(Comparator.comparingDouble((Store.Member m) -> total(e.grades.get(store.user(m.uid).phone))).reversed());
            List<Map<String, Object>> top = new ArrayList<>();
            for (Store.Member m : takers.subList(0, Math.min(3, takers.size()))) {
                top.add(Util.obj("nickname", store.nameIn(m), "total", Util.num(total(e.grades.get(store.user(m.uid).phone)))));
            }
            list.add(Util.obj("id", e.id, "exam_name", e.exam_name, "avg_score", Util.num(sum / takers.size()),
                    "create_time", Util.secs(examMs(e)), "nickname", store.nameIn(g.id, g.ownerUid),
                    "avatar", store.avatarIn(g.id, g.ownerUid), "top", top));
        }
        return c.page(list);
    }

    /** 一个学生的各科成绩（新的考试在前），可按考试日期筛选 */
    List<Map<String, Object>> grades(Store.User u, String start, String end) {
        Long from = Util.dayStart(start), to = Util.dayStart(end);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Exam e : examsNewestFirst()) {
            Map<String, Double> mine = e.grades.get(u.phone);
            long ms = examMs(e);
            if (mine == null || from != null && ms < from || to != null && ms > to) {
                continue;
            }
            for (String subject : e.subjects) {
                if (mine.containsKey(subject)) {
                    list.add(Util.obj("exam_id", e.id, "subject", subject, "score", Util.num(mine.get(subject)),
                            "avg_score", Util.num(subjectAvg(e, subject)), "create_time", Util.secs(ms), "exam_name", e.exam_name));
                }
            }
        }
        return list;
    }

    private Object gradeList(Call c) {
        Store.User u = store.user(self(c, c.s("uid")));
        return c.page(grades(u, c.s("start_time"), c.s("end_time")));
    }

    // ---------- 周积分 ----------

    /** 学生每周的积分（各群合计，有点评的周，新的在前） */
    List<Map<String, Object>> weeks(String uid) {
        TreeMap<LocalDate, double[]> weeks = new TreeMap<>(Comparator.reverseOrder());
        for (Store.Comment x : store.comments.values()) {
            if (about(x, uid) && !x.type.equals("4")) {
                Store.add(weeks.computeIfAbsent(Util.weekOf(x.createMs), k -> new double[3]), x);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<LocalDate, double[]> w : weeks.entrySet()) {
            double[] s = w.getValue();
            list.add(Util.obj("time", Util.weekLabel(w.getKey()), "inc_score", Util.num(s[0]), "dec_score", Util.num(s[1]),
                    "total_score", Util.num(s[2])));
        }
        return list;
    }

    private Object statisticsChart2(Call c) {
        return weeks(self(c, c.s("uid")));
    }
}
