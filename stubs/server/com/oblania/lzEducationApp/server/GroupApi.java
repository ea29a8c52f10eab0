package com.oblania.lzEducationApp.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * /Api/Group 的群与成员部分：建群、列表、搜索、详情、入群规则、邀请、退群、移除、转让、解散、举报、
 * 成员列表与资料、头衔、学生列表、默认身份与职位
 */
class GroupApi {

    private static final List<String> GROUP_TYPES = Arrays.asList("1", "2", "3", "4");

    private final ReplacementServer server;
    private final Store store;

    GroupApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        server.api("Group/addGroup", true, this::addGroup);
        server.api("Group/groupList", true, this::groupList);
        server.api("Group/searchGroup", true, this::searchGroup);
        server.api("Group/groupDetail", true, this::groupDetail);
        server.api("Group/checkInGroup", true, this::checkInGroup);
        server.api("Group/editGroup", true, this::editGroup);
        server.api("Group/applyJoinGroup", true, this::applyJoinGroup);
        server.api("Group/agreeJoinGroup", true, this::agreeJoinGroup);
        server.api("Group/inviteJoinGroup", true, this::inviteJoinGroup);
        server.api("Group/quitGroup", true, this::quitGroup);
        server.api("Group/outGroup", true, this::outGroup);
        server.api("Group/transferGroup", true, this::transferGroup);
        server.api("Group/dismissGroup", true, this::dismissGroup);
        server.api("Group/reportGroup", true, this::reportGroup);
        server.api("Group/groupUserList", true, this::groupUserList);
        server.api("Group/groupUserInfo", true, this::groupUserInfo);
        server.api("Group/editGroupUser", true, this::editGroupUser);
        server.api("Group/groupHonorList", true, this::groupHonorList);
        server.api("Group/groupStudentList", true, c -> studentList(c, false));
        server.api("Group/noTeamUserList", true, c -> studentList(c, true));
        server.api("Group/groupDefaultIdentityList", true, this::groupDefaultIdentityList);
        server.api("Group/groupDefaultJobList", true, this::groupDefaultJobList);
    }

    // ---------- 群 ----------

    /** GroupListBean 的字段；带 me 时再加上我在群里的信息（GroupDetailsBean） */
    private Map<String, Object> groupJson(Store.Group g, String me) {
        Map<String, Object> m = Util.obj("id", g.id, "uid", g.ownerUid, "group_no", g.group_no, "name", g.name,
                "avatar", g.avatar, "address", g.address, "school", g.school, "type", g.type, "stage", g.stage,
                "is_silent", g.is_silent, "check_type", g.check_type, "check_data", g.question,
                "qrcode", store.url("/qrcode/group/" + g.group_no + ".png"), "create_time", Util.secs(g.createMs),
                "question", g.question);
        if (me != null) {
            Store.Member mine = store.member(g.id, me);
            m.put("user_type", mine == null ? "" : store.role(g, mine));
            m.put("identity", mine == null ? "" : mine.identity);
            m.put("job", mine == null ? "" : mine.job);
            m.put("nickname", mine == null ? "" : mine.nickname);
            m.put("honor", mine == null ? "" : mine.honor);
            m.put("answer", store.isOwner(g, me) ? g.answer : "");
        }
        return m;
    }

    private Store.Member join(Store.Group g, String uid, String identity, String job) {
        Store.Member m = new Store.Member();
        m.gid = g.id;
        m.uid = uid;
        m.identity = identity;
        m.job = job;
        m.joinMs = Util.nowMs();
        store.members.add(m);
        return m;
    }

    /** 离开群：成员记录和小组中的位置一起去掉 */
    private void leave(Store.Group g, String uid) {
        store.members.removeIf(m -> m.gid.equals(g.id) && m.uid.equals(uid));
        for (Store.Team t : store.teams.values()) {
            if (t.gid.equals(g.id)) {
                t.memberUids.remove(uid);
            }
        }
    }

    /** 建群：创建者为群主；种子里的默认点评模板复制到本群 */
    private Object addGroup(Call c) {
        String type = c.req("type", "群类型");
        if (!GROUP_TYPES.contains(type)) {
            throw ApiError.fail("群类型不正确");
        }
        Store.Group g = new Store.Group();
        long n = store.next("group");
        g.id = String.valueOf(n);
        g.group_no = String.valueOf(100000 + n);
        g.ownerUid = c.uid();
        g.name = c.req("name", "群名称");
        g.address = c.s("address");
        g.school = c.s("school");
        g.type = type;
        g.stage = c.s("stage");
        g.avatar = store.url("/img/group-" + g.id + ".png");
        g.createMs = Util.nowMs();
        store.groups.put(g.id, g);
        join(g, c.uid(), c.s("identity"), c.s("job"));
        for (Store.SeedTpl s : store.seed.tpls) {
            Store.Tpl t = new Store.Tpl();
            t.id = store.nextId("tpl");
            t.gid = g.id;
            t.creatorUid = c.uid();
            t.name = s.name;
            t.icon = store.url("/ReviewRecommendedAvatar/" + s.icon + ".png");
            t.score = s.score;
            t.type = s.type;
            t.useType = "2";
            t.createMs = g.createMs;
            store.tpls.put(t.id, t);
        }
        return Util.obj("id", g.id);
    }

    /** 我所在的群，按我的角色（type）排；type 筛选角色，name 按群名 */
    private Object groupList(Call c) {
        String role = c.s("type");
        String name = c.s("name");
        List<Store.Member> mine = new ArrayList<>();
        for (Store.Member m : store.members) {
            Store.Group g = store.groups.get(m.gid);
            if (m.uid.equals(c.uid()) && g != null && (role.isEmpty() || role.equals(store.role(g, m)))
                    && (name.isEmpty() || g.name.contains(name))) {
                mine.add(0, m);
            }
        }
        mine.sort(Comparator.comparing(m -> store.role(store.groups.get(m.gid), m)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Member m : c.page(mine)) {
            Store.Group g = store.groups.get(m.gid);
            double[] s = ScoreApi.groupScore(store, g.id);
            list.add(Util.obj("gid", g.id, "name", g.name, "avatar", g.avatar, "type", store.role(g, m),
                    "group_type", g.type, "inc_score", Util.fscore(s[0]), "dec_score", Util.fscore(s[1]),
                    "identity", m.identity, "job", m.job, "count", identityCounts(g)));
        }
        return list;
    }

    /** 各身份的人数 [{total, identity}] */
    private List<Map<String, Object>> identityCounts(Store.Group g) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Member m : sortByIdentity(g, store.membersOf(g.id))) {
            if (!m.identity.isEmpty()) {
                counts.merge(m.identity, 1, Integer::sum);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            list.add(Util.obj("total", String.valueOf(e.getValue()), "identity", e.getKey()));
        }
        return list;
    }

    private Object searchGroup(Call c) {
        String no = c.req("group_no", "群号");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Group g : store.groups.values()) {
            if (g.group_no.equals(no)) {
                list.add(groupJson(g, null));
            }
        }
        return list;
    }

    /** 群详情；不是成员时 user_type 等为空，答案只给群主 */
    private Object groupDetail(Call c) {
        return groupJson(store.group(c.req("gid", "群")), c.uid());
    }

    private Object checkInGroup(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        return Util.obj("gid", g.id, "check_type", g.check_type, "check_data", g.question);
    }

    /** 群主修改群名、头像、禁言（1/-1）、加群方式（1-6，5、6 要问题和答案） */
    private Object editGroup(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        if (!store.isOwner(g, c.uid())) {
            throw ApiError.fail("只有群主可以修改群设置");
        }
        boolean any = false;
        if (!c.s("name").isEmpty()) {
            g.name = c.s("name");
            any = true;
        }
        if (!c.s("avatar").isEmpty()) {
            g.avatar = c.s("avatar");
            any = true;
        }
        if (!c.s("is_silent").isEmpty()) {
            if (!c.s("is_silent").equals("1") && !c.s("is_silent").equals("-1")) {
                throw ApiError.fail("参数错误");
            }
            g.is_silent = c.s("is_silent");
            any = true;
        }
        String check = c.s("check_type");
        if (!check.isEmpty()) {
            if (!Arrays.asList("1", "2", "3", "4", "5", "6").contains(check)) {
                throw ApiError.fail("加群方式不正确");
            }
            if (check.equals("5") || check.equals("6")) {
                g.question = c.req("question", "问题");
                g.answer = c.req("answer", "答案");
            }
            g.check_type = check;
            any = true;
        }
        if (!any) {
            throw ApiError.fail("没有要修改的内容");
        }
        return new ArrayList<>();
    }

    private static boolean answerMatches(Store.Group g, String answer) {
        return !answer.isEmpty() && answer.equalsIgnoreCase(g.answer.trim());
    }

    /**
     * 申请入群：1 直接加入；2 群主审核；3 禁止加入；4 填写介绍并经群主同意；5 答对问题即加入；6 答对问题并经群主同意。
     * 需审核的给群主一条类型 2 的消息。
     */
    private Object applyJoinGroup(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        if (store.member(g.id, c.uid()) != null) {
            throw ApiError.fail("您已是该群成员");
        }
        String identity = c.req("identity", "身份");
        String job = c.s("job");
        String type = g.check_type;
        if (type.equals("3")) {
            throw ApiError.fail("该群禁止任何人加入");
        }
        if (type.equals("4") && c.s("remark").isEmpty()) {
            throw ApiError.fail("请填写验证信息");
        }
        if ((type.equals("5") || type.equals("6")) && !answerMatches(g, c.s("answer"))) {
            throw ApiError.fail("答案不正确");
        }
        if (type.equals("1") || type.equals("5")) {
            join(g, c.uid(), identity, job);
            return Util.obj("id", g.id);
        }
        for (Store.Msg m : store.msgs.values()) {
            if (m.type.equals("2") && m.gid.equals(g.id) && m.fromUid.equals(c.uid()) && m.agree.equals("0")) {
                throw ApiError.fail("已提交申请，请等待群主审核");
            }
        }
        Store.Msg m = MsgApi.newMsg(store, "2", g.ownerUid, c.uid());
        m.gid = g.id;
        m.groupName = g.name;
        m.remark = c.s("remark");
        m.identity = identity;
        m.job = job;
        return new ArrayList<>();
    }

    /** 回复入群申请（群主，类型 2）或邀请（被邀请人，类型 3）；同意则加入，身份职位取消息里的 */
    private Object agreeJoinGroup(Call c) {
        Store.Msg m = MsgApi.answerable(store, c, "2", "3");
        String agree = MsgApi.agreeValue(c);
        if (agree.equals("1")) {
            Store.Group g = store.groups.get(m.gid);
            if (g == null) {
                throw ApiError.fail("该群已解散");
            }
            String uid = m.type.equals("2") ? m.fromUid : c.uid();
            if (store.member(g.id, uid) == null && store.users.containsKey(uid)) {
                join(g, uid, m.identity, m.job);
            }
        }
        m.agree = agree;
        return new ArrayList<>();
    }

    /** 邀请：给每个还不在群里的人一条类型 3 的消息；加群方式不是“允许任何人加入”时只有管理者能邀请 */
    private Object inviteJoinGroup(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        Store.Member me = store.mustMember(g, c.uid());
        if (!g.check_type.equals("1") && !store.isStaff(g, me)) {
            throw ApiError.fail("该群需群主审核，只有群主和老师可以邀请");
        }
        List<String> uids = c.ids("uids");
        if (uids.isEmpty()) {
            throw ApiError.fail("请选择要邀请的人");
        }
        String identity = c.req("identity", "身份");
        int sent = 0;
        for (String uid : uids) {
            store.user(uid);
            if (store.member(g.id, uid) != null || invited(g, uid)) {
                continue;
            }
            Store.Msg m = MsgApi.newMsg(store, "3", uid, c.uid());
            m.gid = g.id;
            m.groupName = g.name;
            m.identity = identity;
            m.job = c.s("job");
            sent++;
        }
        if (sent == 0) {
            throw ApiError.fail("所选的人都已在群中或已被邀请");
        }
        return new ArrayList<>();
    }

    /** 已有待回复的入群邀请 */
    private boolean invited(Store.Group g, String uid) {
        for (Store.Msg m : store.msgs.values()) {
            if (m.type.equals("3") && m.gid.equals(g.id) && m.toUid.equals(uid) && m.agree.equals("0")) {
                return true;
            }
        }
        return false;
    }

    private Object quitGroup(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        if (store.isOwner(g, c.uid())) {
            throw ApiError.fail("群主不能退出群，请先转让或解散该群");
        }
        leave(g, c.uid());
        return new ArrayList<>();
    }

    /** 移除成员：群主可移除任何人；老师等管理者可移除普通成员 */
    private Object outGroup(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        Store.Member me = store.mustMember(g, c.uid());
        Store.Member target = store.member(g.id, c.req("uid", "成员"));
        if (target == null) {
            throw ApiError.fail("该用户不是群成员");
        }
        if (target.uid.equals(c.uid())) {
            throw ApiError.fail("不能移除自己");
        }
        if (!store.isOwner(g, c.uid()) && !(store.isStaff(g, me) && !store.isStaff(g, target))) {
            throw ApiError.fail("您没有权限移除该成员");
        }
        leave(g, target.uid);
        return new ArrayList<>();
    }

    /** 转让群主；待审的入群申请转给新群主 */
    private Object transferGroup(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        if (!store.isOwner(g, c.uid())) {
            throw ApiError.fail("只有群主可以转让群");
        }
        Store.Member target = store.member(g.id, c.req("uid", "新群主"));
        if (target == null || target.uid.equals(c.uid())) {
            throw ApiError.fail("请选择其他群成员");
        }
        g.ownerUid = target.uid;
        for (Store.Msg m : store.msgs.values()) {
            if (m.type.equals("2") && m.gid.equals(g.id) && m.agree.equals("0")) {
                m.toUid = target.uid;
            }
        }
        return new ArrayList<>();
    }

    /** 群主凭短信验证码（dismiss_group，发到群主手机）解散群，群的所有数据一起删除 */
    private Object dismissGroup(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        if (!store.isOwner(g, c.uid())) {
            throw ApiError.fail("只有群主可以解散群");
        }
        server.useCode(c.user.phone, "dismiss_group", c.s("code"));
        String gid = g.id;
        store.groups.remove(gid);
        store.members.removeIf(m -> m.gid.equals(gid));
        store.teams.values().removeIf(t -> t.gid.equals(gid));
        store.tpls.values().removeIf(t -> t.gid.equals(gid));
        store.modules.values().removeIf(m -> m.gid.equals(gid));
        store.notices.values().removeIf(n -> n.gid.equals(gid));
        store.works.values().removeIf(w -> w.gid.equals(gid));
        store.questions.values().removeIf(q -> q.gid.equals(gid));
        store.comments.values().removeIf(x -> x.gid.equals(gid));
        return new ArrayList<>();
    }

    private Object reportGroup(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        Store.Report r = new Store.Report();
        r.uid = c.uid();
        r.gid = g.id;
        r.content = c.req("content", "举报原因");
        r.createMs = Util.nowMs();
        store.reports.add(r);
        return new ArrayList<>();
    }

    // ---------- 成员 ----------

    /** 按身份排（种子里该群类型的身份顺序在前，无身份的最后），同一身份内群主在前、再按名字 */
    private List<Store.Member> sortByIdentity(Store.Group g, List<Store.Member> list) {
        List<String> order = store.seed.identities.getOrDefault(g.type, new ArrayList<>());
        List<Store.Member> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.<Store.Member>comparingInt(m -> m.identity.isEmpty() ? Integer.MAX_VALUE
                        : order.contains(m.identity) ? order.indexOf(m.identity) : order.size())
                .thenComparing(m -> m.identity)
                .thenComparing(m -> !store.isOwner(g, m.uid))
                .thenComparing(store::nameIn, Util.BY_NAME));
        return sorted;
    }

    private boolean nameMatches(Store.Member m, String key) {
        return key.isEmpty() || store.nameIn(m).contains(key) || store.user(m.uid).nickname.contains(key);
    }

    /** 群成员列表，按身份分组；include_manager 为 -1 时不含群主 */
    private Object groupUserList(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        List<Store.Member> all = store.membersOf(g.id);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Member m : all) {
            counts.merge(m.identity, 1, Integer::sum);
        }
        List<Store.Member> chosen = new ArrayList<>();
        for (Store.Member m : sortByIdentity(g, all)) {
            if (!(c.s("include_manager").equals("-1") && store.isOwner(g, m.uid)) && nameMatches(m, c.s("nickname"))) {
                chosen.add(m);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Member m : c.page(chosen)) {
            Store.User u = store.user(m.uid);
            Store.Friend f = store.friend(c.uid(), m.uid);
            list.add(Util.obj("uid", m.uid, "type", store.role(g, m), "identity", m.identity, "job", m.job,
                    "nickname", store.nameIn(m), "user_no", u.user_no, "avatar", store.avatarIn(g.id, m.uid),
                    "identity_count", String.valueOf(counts.get(m.identity)), "honor", m.honor,
                    "first_en", Util.firstEn(store.nameIn(m)), "remark", f == null ? "" : f.remark, "phone", u.phone));
        }
        return list;
    }

    private Object groupUserInfo(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        Store.Member m = store.member(g.id, c.req("uid", "成员"));
        if (m == null) {
            throw ApiError.fail("该用户不是群成员");
        }
        Store.User u = store.user(m.uid);
        Map<String, Object> data = Util.obj("uid", m.uid, "avatar", store.avatarIn(g.id, m.uid), "phone", u.phone,
                "user_no", u.user_no, "job", m.job, "identity", m.identity, "type", store.role(g, m),
                "nickname", store.nameIn(m), "qrcode", store.url("/qrcode/user/" + u.user_no + ".png"),
                "job_name", m.job, "user_type", store.role(g, m));
        Store.Team t = store.teamOf(g.id, m.uid);
        if (t != null) {
            data.put("team", Util.obj("team_id", t.id, "name", t.name));
        }
        return data;
    }

    /** 修改群成员资料：群主可改任何人的全部项；本人可改群昵称；管理者可改普通成员的群昵称 */
    private Object editGroupUser(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        Store.Member me = store.mustMember(g, c.uid());
        Store.Member m = store.member(g.id, c.req("uid", "成员"));
        if (m == null) {
            throw ApiError.fail("该用户不是群成员");
        }
        boolean owner = store.isOwner(g, c.uid());
        boolean nickOnly = m.uid.equals(c.uid()) || store.isStaff(g, me) && !store.isStaff(g, m);
        String[] keys = {"honor", "identity", "job", "nickname", "avatar"};
        boolean any = false;
        for (String k : keys) {
            if (c.s(k).isEmpty()) {
                continue;
            }
            if (!owner && !(k.equals("nickname") && nickOnly)) {
                throw ApiError.fail("您没有权限修改该成员的资料");
            }
            any = true;
        }
        if (!any) {
            throw ApiError.fail("没有要修改的内容");
        }
        if (!c.s("honor").isEmpty()) {
            m.honor = c.s("honor");
        }
        if (!c.s("identity").isEmpty()) {
            m.identity = c.s("identity");
        }
        if (!c.s("job").isEmpty()) {
            m.job = c.s("job");
        }
        if (!c.s("nickname").isEmpty()) {
            m.nickname = c.s("nickname");
        }
        if (!c.s("avatar").isEmpty()) {
            m.avatar = c.s("avatar");
        }
        return new ArrayList<>();
    }

    /** 可选的头衔：种子里的默认头衔加上本群成员用过的 */
    private Object groupHonorList(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        Set<String> honors = new LinkedHashSet<>(store.seed.honors);
        for (Store.Member m : store.membersOf(g.id)) {
            if (!m.honor.isEmpty()) {
                honors.add(m.honor);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String h : honors) {
            list.add(Util.obj("honor", h));
        }
        return Util.obj("list", list);
    }

    /**
     * 学生列表（带积分）：identity 为逗号分隔的身份或职位；child=1 只要我的孩子；
     * sort 1 按姓名 2 按学号 3 分数从高到低 4 分数从低到高。noTeam 时只要未分组的。
     */
    private Object studentList(Call c, boolean noTeam) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        List<String> identities = c.ids("identity");
        boolean childOnly = c.s("child").equals("1");
        List<Store.Member> chosen = new ArrayList<>();
        Map<Store.Member, double[]> scores = new LinkedHashMap<>();
        for (Store.Member m : store.membersOf(g.id)) {
            boolean idOk = identities.isEmpty() ? !store.isOwner(g, m.uid)
                    : identities.contains(m.identity) || identities.contains(m.job);
            if (idOk && nameMatches(m, c.s("nickname")) && (!childOnly || store.isMyChild(c.uid(), m.uid))
                    && (!noTeam || store.teamOf(g.id, m.uid) == null)) {
                chosen.add(m);
                scores.put(m, store.memberScore(m));
            }
        }
        Comparator<Store.Member> byName = Comparator.comparing(store::nameIn, Util.BY_NAME);
        String sort = c.s("sort");
        if (sort.equals("2")) {
            chosen.sort(Comparator.comparing((Store.Member m) -> store.user(m.uid).student_no.isEmpty())
                    .thenComparing(m -> store.user(m.uid).student_no).thenComparing(byName));
        } else if (sort.equals("3") || sort.equals("4")) {
            Comparator<Store.Member> byScore = Comparator.comparingDouble(m -> scores.get(m)[2]);
            chosen.sort((sort.equals("3") ? byScore.reversed() : byScore).thenComparing(byName));
        } else {
            chosen.sort(byName);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Member m : c.page(chosen)) {
            Store.User u = store.user(m.uid);
            double[] s = scores.get(m);
            list.add(Util.obj("gid", g.id, "uid", m.uid, "type", store.role(g, m), "identity", m.identity, "job", m.job,
                    "honor", m.honor, "inc_score", Util.fscore(s[0]), "dec_score", Util.fscore(s[1]),
                    "total_score", Util.fscore(s[2]), "qrcode", store.url("/qrcode/user/" + u.user_no + ".png"),
                    "create_time", Util.secs(m.joinMs), "nickname", store.nameIn(m), "user_no", u.user_no,
                    "avatar", store.avatarIn(g.id, m.uid), "first_en", Util.firstEn(store.nameIn(m)),
                    "class_name", u.class_name, "is_my_child", store.isMyChild(c.uid(), m.uid)));
        }
        return list;
    }

    private Object groupDefaultIdentityList(Call c) {
        List<String> list = store.seed.identities.get(c.s("group_type"));
        if (list == null) {
            throw ApiError.fail("群类型不正确");
        }
        return Util.obj("list", list);
    }

    /** 身份对应的职位；种子里没有的身份用 default 列表 */
    private Object groupDefaultJobList(Call c) {
        if (!store.seed.identities.containsKey(c.s("group_type"))) {
            throw ApiError.fail("群类型不正确");
        }
        List<String> list = store.seed.jobs.get(c.req("identity", "身份"));
        return Util.obj("list", list != null ? list : store.seed.jobs.getOrDefault("default", new ArrayList<>()));
    }
}
