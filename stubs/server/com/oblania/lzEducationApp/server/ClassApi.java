package com.oblania.lzEducationApp.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * /Api/Group 的班务部分：公告、作业、提问，以及三者的未读数（noReadCount）
 */
class ClassApi {

    private static final long DAY_MS = 24 * 3600 * 1000L;

    private final Store store;

    ClassApi(ReplacementServer server) {
        this.store = server.store();
        server.api("Group/addGroupNotice", true, this::addGroupNotice);
        server.api("Group/groupNoticeList", true, this::groupNoticeList);
        server.api("Group/groupNoticeDetail", true, this::groupNoticeDetail);
        server.api("Group/groupNoticeReadUserList", true, this::groupNoticeReadUserList);
        server.api("Group/addWork", true, this::addWork);
        server.api("Group/workList", true, this::workList);
        server.api("Group/workDetail", true, this::workDetail);
        server.api("Group/addQuestion", true, this::addQuestion);
        server.api("Group/questionList", true, this::questionList);
        server.api("Group/questionDetail", true, this::questionDetail);
        server.api("Group/answerQuestion", true, this::answerQuestion);
        server.api("Group/noReadCount", true, this::noReadCount);
    }

    /** 发布者以外的现有成员中已读 / 未读的人数 */
    private String[] readCounts(String gid, String author, Set<String> readers) {
        int read = 0, unread = 0;
        for (Store.Member m : store.membersOf(gid)) {
            if (!m.uid.equals(author)) {
                if (readers.contains(m.uid)) {
                    read++;
                } else {
                    unread++;
                }
            }
        }
        return new String[]{String.valueOf(read), String.valueOf(unread)};
    }

    // ---------- 公告 ----------

    private Object addGroupNotice(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        if (!store.isStaff(g, store.mustMember(g, c.uid()))) {
            throw ApiError.fail("您没有权限发布公告");
        }
        Store.Notice n = new Store.Notice();
        n.id = store.nextId("notice");
        n.gid = g.id;
        n.uid = c.uid();
        n.title = c.req("title", "公告标题");
        n.content = c.req("content", "公告内容");
        n.createMs = Util.nowMs();
        store.notices.put(n.id, n);
        return Util.obj("id", n.id);
    }

    private Object groupNoticeList(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        List<Store.Notice> all = new ArrayList<>();
        for (Store.Notice n : store.notices.values()) {
            if (n.gid.equals(g.id)) {
                all.add(0, n);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Notice n : c.page(all)) {
            list.add(Util.obj("id", n.id, "uid", n.uid, "title", n.title, "gid", n.gid, "create_time", Util.secs(n.createMs),
                    "nickname", store.nameIn(n.gid, n.uid), "avatar", store.avatarIn(n.gid, n.uid)));
        }
        return list;
    }

    private Store.Notice notice(Call c) {
        Store.Notice n = store.notices.get(c.req("id", "公告"));
        if (n == null) {
            throw ApiError.fail("公告不存在");
        }
        store.mustMember(store.group(n.gid), c.uid());
        return n;
    }

    /** 公告详情，同时记为已读 */
    private Object groupNoticeDetail(Call c) {
        Store.Notice n = notice(c);
        if (!n.uid.equals(c.uid())) {
            n.readers.add(c.uid());
        }
        String[] counts = readCounts(n.gid, n.uid, n.readers);
        return Util.obj("id", n.id, "gid", n.gid, "uid", n.uid, "title", n.title, "content", n.content,
                "create_time", Util.secs(n.createMs), "nickname", store.nameIn(n.gid, n.uid),
                "avatar", store.avatarIn(n.gid, n.uid), "read_count", counts[0], "unread_count", counts[1]);
    }

    /** is_read 1：已读的成员；-1：未读的成员（都不含发布者） */
    private Object groupNoticeReadUserList(Call c) {
        Store.Notice n = notice(c);
        boolean read = !c.s("is_read").equals("-1");
        List<Store.Member> chosen = new ArrayList<>();
        for (Store.Member m : store.membersOf(n.gid)) {
            if (!m.uid.equals(n.uid) && n.readers.contains(m.uid) == read) {
                chosen.add(m);
            }
        }
        chosen.sort(java.util.Comparator.comparing(store::nameIn, Util.BY_NAME));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Member m : c.page(chosen)) {
            list.add(Util.obj("uid", m.uid, "nickname", store.nameIn(m), "avatar", store.avatarIn(n.gid, m.uid)));
        }
        return list;
    }

    // ---------- 作业 ----------

    /** 布置作业：gids 中每个群一份（须有发布权限） */
    private Object addWork(Call c) {
        List<String> gids = c.ids("gids");
        if (gids.isEmpty()) {
            throw ApiError.fail("请选择班级");
        }
        String subject = c.req("subject", "科目");
        String content = c.req("content", "作业内容");
        for (String gid : gids) {
            Store.Group g = store.group(gid);
            if (!store.isStaff(g, store.member(gid, c.uid()))) {
                throw ApiError.fail("您没有在“" + g.name + "”布置作业的权限");
            }
        }
        for (String gid : gids) {
            Store.Work w = new Store.Work();
            w.id = store.nextId("work");
            w.gid = gid;
            w.uid = c.uid();
            w.subject = subject;
            w.content = content;
            w.imgs = c.ids("imgs");
            w.files = c.ids("files");
            w.videos = c.ids("videos");
            w.createMs = Util.nowMs();
            store.works.put(w.id, w);
        }
        return new ArrayList<>();
    }

    private Object workList(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        List<Store.Work> all = new ArrayList<>();
        for (Store.Work w : store.works.values()) {
            if (w.gid.equals(g.id)) {
                all.add(0, w);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Work w : c.page(all)) {
            String[] counts = readCounts(w.gid, w.uid, w.readers);
            list.add(Util.obj("id", w.id, "gid", w.gid, "avatar", store.avatarIn(w.gid, w.uid),
                    "nickname", store.nameIn(w.gid, w.uid), "create_time", Util.secs(w.createMs), "subject", w.subject,
                    "read_count", counts[0], "unread_count", counts[1]));
        }
        return list;
    }

    /** 作业详情，同时记为已读 */
    private Object workDetail(Call c) {
        Store.Work w = store.works.get(c.req("id", "作业"));
        if (w == null) {
            throw ApiError.fail("作业不存在");
        }
        store.mustMember(store.group(w.gid), c.uid());
        if (!w.uid.equals(c.uid())) {
            w.readers.add(c.uid());
        }
        String[] counts = readCounts(w.gid, w.uid, w.readers);
        return Util.obj("id", w.id, "gid", w.gid, "avatar", store.avatarIn(w.gid, w.uid), "nickname", store.nameIn(w.gid, w.uid),
                "create_time", Util.secs(w.createMs), "subject", w.subject, "content", w.content, "imgs", w.imgs,
                "files", w.files, "videos", w.videos, "read_count", counts[0], "unread_count", counts[1]);
    }

    // ---------- 提问 ----------

    private Object addQuestion(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        List<String> objs = c.ids("obj_ids");
        if (objs.isEmpty()) {
            throw ApiError.fail("请选择提问对象");
        }
        for (String uid : objs) {
            if (store.member(g.id, uid) == null) {
                throw ApiError.fail("提问对象不是群成员");
            }
        }
        long days = Util.toLong(c.s("deadline"), 0);
        if (days < 1 || days > 30) {
            throw ApiError.fail("请选择截止时间");
        }
        Store.Question q = new Store.Question();
        q.id = store.nextId("question");
        q.gid = g.id;
        q.uid = c.uid();
        q.objUids = objs;
        q.title = c.req("title", "问题");
        q.content = c.s("content");
        q.deadlineDays = (int) days;
        q.createMs = Util.nowMs();
        store.questions.put(q.id, q);
        return Util.obj("id", q.id);
    }

    /** 提问人、被提问的人和群里的管理者看得到 */
    private boolean canSee(Store.Question q, String uid) {
        Store.Group g = store.groups.get(q.gid);
        Store.Member m = store.member(q.gid, uid);
        return m != null && (q.uid.equals(uid) || q.objUids.contains(uid) || store.isStaff(g, m));
    }

    private boolean open(Store.Question q) {
        return Util.nowMs() < q.createMs + q.deadlineDays * DAY_MS;
    }

    private Object questionList(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        List<Store.Question> all = new ArrayList<>();
        for (Store.Question q : store.questions.values()) {
            if (q.gid.equals(g.id) && canSee(q, c.uid())) {
                all.add(0, q);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Question q : c.page(all)) {
            list.add(Util.obj("id", q.id, "avatar", store.avatarIn(q.gid, q.uid), "nickname", store.nameIn(q.gid, q.uid),
                    "create_time", Util.secs(q.createMs), "title", q.title));
        }
        return list;
    }

    private Store.Question question(Call c) {
        Store.Question q = store.questions.get(c.req("id", "问题"));
        if (q == null || !canSee(q, c.uid())) {
            throw ApiError.fail("问题不存在");
        }
        return q;
    }

    private Object questionDetail(Call c) {
        Store.Question q = question(c);
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Store.Answer a : q.answers) {
            answers.add(Util.obj("uid", a.uid, "avatar", store.avatarIn(q.gid, a.uid), "nickname", store.nameIn(q.gid, a.uid),
                    "answer", a.answer, "create_time", Util.secs(a.createMs)));
        }
        return Util.obj("id", q.id, "title", q.title, "content", q.content, "create_time", Util.secs(q.createMs),
                "end_time", Util.secs(q.createMs + q.deadlineDays * DAY_MS), "answerList", answers);
    }

    /** 被提问的人和提问人可以回答，截止后不能再答 */
    private Object answerQuestion(Call c) {
        Store.Question q = question(c);
        if (!q.uid.equals(c.uid()) && !q.objUids.contains(c.uid())) {
            throw ApiError.fail("您不是提问对象");
        }
        if (!open(q)) {
            throw ApiError.fail("问题已截止");
        }
        Store.Answer a = new Store.Answer();
        a.uid = c.uid();
        a.answer = c.req("answer", "回答");
        a.createMs = Util.nowMs();
        q.answers.add(a);
        return new ArrayList<>();
    }

    /** 我在群里未读的公告、作业，和问我的、未截止、我还没回答的问题 */
    private Object noReadCount(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        int notice = 0, work = 0, question = 0;
        for (Store.Notice n : store.notices.values()) {
            if (n.gid.equals(g.id) && !n.uid.equals(c.uid()) && !n.readers.contains(c.uid())) {
                notice++;
            }
        }
        for (Store.Work w : store.works.values()) {
            if (w.gid.equals(g.id) && !w.uid.equals(c.uid()) && !w.readers.contains(c.uid())) {
                work++;
            }
        }
        for (Store.Question q : store.questions.values()) {
            if (q.gid.equals(g.id) && q.objUids.contains(c.uid()) && open(q) && !answered(q, c.uid())) {
                question++;
            }
        }
        return Util.obj("notice", notice, "work", work, "question", question);
    }

    private static boolean answered(Store.Question q, String uid) {
        for (Store.Answer a : q.answers) {
            if (a.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }
}
