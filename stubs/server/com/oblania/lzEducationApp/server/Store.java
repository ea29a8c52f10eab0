package com.oblania.lzEducationApp.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 服务器的内存状态：各类记录（公开字段，测试可直接读取）、种子数据和共用的查找与权限规则。
 * 所有读写都在 synchronized (store) 中进行。
 */
public class Store {

    /** 教师类身份（与 app 的 Configs.TEACHER 相同） */
    public static final List<String> TEACHERS = java.util.Arrays.asList("教师", "班主任", "科任教师", "学校管理者", "值周教师", "值日教师", "后期主任");
    public static final String OWNER = "2";

    public static class User {
        public String id, phone, user_no, nickname, avatar, sex = "1", school = "", class_name = "", student_no = "";
        public String pwdSalt, pwdHash;
        public long createMs;
    }

    public static class Session {
        public String token, uid, deviceId;
        public long createMs;
    }

    public static class SmsCode {
        public String phone, type, code;
        public long createMs;
        public boolean used;
    }

    public static class Group {
        public String id, group_no, ownerUid, name, avatar, address, school, type, stage = "";
        public String is_silent = "-1", check_type = "1", question = "", answer = "";
        public long createMs;
    }

    public static class Member {
        public String gid, uid, identity = "", job = "", nickname = "", avatar = "", honor = "";
        public long joinMs;
        /** 重置积分时的最后一条点评序号：之后的点评才计分 */
        public long resetSeq;
    }

    /** 消息：1 加好友 2 申请入群（给群主） 3 邀请入群（给被邀请人） 4 绑定孩子（给孩子） */
    public static class Msg {
        public String id, type, toUid, fromUid, gid = "", groupName = "", remark = "", identity = "", job = "", agree = "0";
        public long createMs;
    }

    /** 好友关系，每一方一条（备注各自的） */
    public static class Friend {
        public String uid, fid, remark = "";
        public long createMs;
    }

    public static class ChildLink {
        public String id, parentUid, childUid, name, sex, birthday, relation, avatar, agree = "0", msgId;
        public long createMs;
    }

    /** 关联账号（双向） */
    public static class AccountLink {
        public String a, b;
    }

    public static class Notice {
        public String id, gid, uid, title, content;
        public long createMs;
        public Set<String> readers = new LinkedHashSet<>();
    }

    public static class Work {
        public String id, gid, uid, subject, content;
        public List<String> imgs = new ArrayList<>(), files = new ArrayList<>(), videos = new ArrayList<>();
        public long createMs;
        public Set<String> readers = new LinkedHashSet<>();
    }

    public static class Question {
        public String id, gid, uid, title, content;
        public List<String> objUids = new ArrayList<>();
        public int deadlineDays;
        public long createMs;
        public List<Answer> answers = new ArrayList<>();
    }

    public static class Answer {
        public String uid, answer;
        public long createMs;
    }

    public static class Team {
        public String id, gid, creatorUid, name, avatar;
        public List<String> memberUids = new ArrayList<>();
        public long createMs, resetSeq;
    }

    /** 点评模板：type 1 表扬 2 待改进 3 积分提现；use_type 1 自己用 2 本群可用 3 自己所有群可用 */
    public static class Tpl {
        public String id, gid, creatorUid, name, icon, type, moduleId = "", useType;
        public double score;
        public long createMs;
    }

    public static class Module {
        public String id, gid, type, name, creatorUid;
    }

    /** 点评：objType 1 学生 2 小组；type 为模板类型，4 为图文点评 */
    public static class Comment {
        public String id, gid, authorUid, objType, objId, tplId = "", type, icon = "", content = "", moduleId = "";
        public List<String> memberUids = new ArrayList<>(), imgs = new ArrayList<>();
        public double score;
        public long seq, createMs;
    }

    public static class Feedback {
        public String uid, title, content, linkman, phone;
        public long createMs;
    }

    public static class Report {
        public String uid, gid, content;
        public long createMs;
    }

    /** 网页扫码登录：confirmLogin 之后 uid 为确认的用户 */
    public static class LoginSession {
        public String sid, uid = "";
        public long createMs, confirmMs;
    }

    public static class Upload {
        public String bucket, key, contentType, uid, etag;
        public byte[] bytes;
        public long createMs;
    }

    public static class OssCred {
        public String accessKeyId, accessKeySecret, securityToken, uid;
        public long expireMs;
    }

    /** 种子数据（seed.json） */
    public static class Seed {
        public Map<String, Object> settings = new LinkedHashMap<>();
        public Map<String, List<String>> identities = new LinkedHashMap<>();
        public Map<String, List<String>> jobs = new LinkedHashMap<>();
        public List<String> honors = new ArrayList<>();
        public List<SeedTpl> tpls = new ArrayList<>();
        public Map<String, Object> version = new LinkedHashMap<>();
        public String bucket = "lz-edu";
        public List<Exam> exams = new ArrayList<>();
    }

    public static class SeedTpl {
        public String name, type;
        public double score;
        public int icon;
    }

    /** 考试：grades 按学生手机号，科目 -> 分数 */
    public static class Exam {
        public String id, exam_name, date;
        public List<String> subjects = new ArrayList<>();
        public Map<String, Map<String, Double>> grades = new LinkedHashMap<>();
    }

    public final Seed seed;
    public String base = "";
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<String, SmsCode> smsCodes = new HashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<Member> members = new ArrayList<>();
    public final Map<String, Msg> msgs = new LinkedHashMap<>();
    public final List<Friend> friends = new ArrayList<>();
    public final Map<String, ChildLink> children = new LinkedHashMap<>();
    public final List<AccountLink> accountLinks = new ArrayList<>();
    public final Map<String, Notice> notices = new LinkedHashMap<>();
    public final Map<String, Work> works = new LinkedHashMap<>();
    public final Map<String, Question> questions = new LinkedHashMap<>();
    public final Map<String, Team> teams = new LinkedHashMap<>();
    public final Map<String, Tpl> tpls = new LinkedHashMap<>();
    public final Map<String, Module> modules = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<String, LoginSession> loginSessions = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final Map<String, OssCred> ossCreds = new LinkedHashMap<>();
    private final Map<String, Long> counters = new HashMap<>();

    public Store(Seed seed) {
        this.seed = seed;
    }

    /** 各类记录的自增 id */
    public long next(String kind) {
        long n = counters.getOrDefault(kind, 0L) + 1;
        counters.put(kind, n);
        return n;
    }

    public String nextId(String kind) {
        return String.valueOf(next(kind));
    }

    /** 站内地址变为完整 URL */
    public String url(String path) {
        return path != null && path.startsWith("/") ? base + path : path == null ? "" : path;
    }

    // ---------- 查找 ----------

    public User user(String uid) {
        User u = users.get(uid);
        if (u == null) {
            throw ApiError.fail("用户不存在");
        }
        return u;
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public Group group(String gid) {
        Group g = groups.get(gid);
        if (g == null) {
            throw ApiError.fail("该群不存在或已解散");
        }
        return g;
    }

    public Member member(String gid, String uid) {
        for (Member m : members) {
            if (m.gid.equals(gid) && m.uid.equals(uid)) {
                return m;
            }
        }
        return null;
    }

    /** 当前用户在群里的成员记录，不是成员时报错 */
    public Member mustMember(Group g, String uid) {
        Member m = member(g.id, uid);
        if (m == null) {
            throw ApiError.fail("您不是该群成员");
        }
        return m;
    }

    public List<Member> membersOf(String gid) {
        List<Member> list = new ArrayList<>();
        for (Member m : members) {
            if (m.gid.equals(gid)) {
                list.add(m);
            }
        }
        return list;
    }

    public Friend friend(String uid, String fid) {
        for (Friend f : friends) {
            if (f.uid.equals(uid) && f.fid.equals(fid)) {
                return f;
            }
        }
        return null;
    }

    /** 已同意绑定的孩子 */
    public boolean isMyChild(String parentUid, String childUid) {
        for (ChildLink c : children.values()) {
            if (c.parentUid.equals(parentUid) && c.childUid.equals(childUid) && c.agree.equals("1")) {
                return true;
            }
        }
        return false;
    }

    public Team teamOf(String gid, String uid) {
        for (Team t : teams.values()) {
            if (t.gid.equals(gid) && t.memberUids.contains(uid)) {
                return t;
            }
        }
        return null;
    }

    /** 群内显示的昵称：群昵称，没有时为用户昵称 */
    public String nameIn(Member m) {
        if (!m.nickname.isEmpty()) {
            return m.nickname;
        }
        User u = users.get(m.uid);
        return u == null ? "" : u.nickname;
    }

    public String nameIn(String gid, String uid) {
        Member m = member(gid, uid);
        return m != null ? nameIn(m) : users.containsKey(uid) ? users.get(uid).nickname : "";
    }

    public String avatarIn(String gid, String uid) {
        Member m = member(gid, uid);
        if (m != null && !m.avatar.isEmpty()) {
            return m.avatar;
        }
        return users.containsKey(uid) ? users.get(uid).avatar : "";
    }

    // ---------- 权限（与 app 的显示规则一致） ----------

    public static boolean isTeacher(String identity) {
        return TEACHERS.contains(identity);
    }

    public boolean isOwner(Group g, String uid) {
        return g.ownerUid.equals(uid);
    }

    /** 群主，或 1、2 类群的学校管理者，或 3、4 类群的教师类身份：可发公告、作业，管理小组与积分 */
    public boolean isStaff(Group g, Member m) {
        if (m == null) {
            return false;
        }
        if (isOwner(g, m.uid)) {
            return true;
        }
        if ((g.type.equals("1") || g.type.equals("2")) && m.identity.equals("学校管理者")) {
            return true;
        }
        return (g.type.equals("3") || g.type.equals("4")) && isTeacher(m.identity);
    }

    /** 可以点评（targetUid 为被点评的学生，点评小组时为 null） */
    public boolean canComment(Group g, Member m, String targetUid) {
        if (m == null) {
            return false;
        }
        if (isStaff(g, m)) {
            return true;
        }
        String t = g.type, id = m.identity;
        if ((t.equals("1") || t.equals("2")) && id.equals("学生会成员")) {
            return true;
        }
        if (t.equals("4") && id.equals("班干部")) {
            return true;
        }
        if (t.equals("1") && id.contains("教师") && !m.job.equals("班主任")) {
            return true;
        }
        return t.equals("4") && id.equals("家长") && targetUid != null && isMyChild(m.uid, targetUid);
    }

    /** 我在群里的角色：2 群主，3 管理（staff），1 成员 */
    public String role(Group g, Member m) {
        return isOwner(g, m.uid) ? OWNER : isStaff(g, m) ? "3" : "1";
    }

    // ---------- 积分（由点评记录算出） ----------

    /** 学生在群里的积分 {表扬, 待改进(负数), 合计}：重置之后、仍存在的点评 */
    public double[] memberScore(Member m) {
        double[] s = new double[3];
        for (Comment c : comments.values()) {
            if (c.gid.equals(m.gid) && c.seq > m.resetSeq && (c.objType.equals("1") && c.objId.equals(m.uid) || c.memberUids.contains(m.uid))) {
                add(s, c);
            }
        }
        return s;
    }

    public double[] teamScore(Team t) {
        double[] s = new double[3];
        for (Comment c : comments.values()) {
            if (c.objType.equals("2") && c.objId.equals(t.id) && c.seq > t.resetSeq) {
                add(s, c);
            }
        }
        return s;
    }

    /** 表扬计入表扬分，待改进计入待改进分，积分提现只扣合计，图文点评不计分 */
    public static void add(double[] s, Comment c) {
        if (c.type.equals("1") || c.type.equals("2")) {
            if (c.score > 0) {
                s[0] += c.score;
            } else {
                s[1] += c.score;
            }
            s[2] += c.score;
        } else if (c.type.equals("3")) {
            s[2] += c.score;
        }
    }
}
