package com.oblania.lzEducationApp.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * /Api/Group 的积分部分：小组、点评模板与分类、点评学生和小组、重置积分
 */
class ScoreApi {

    private static final List<String> TPL_TYPES = Arrays.asList("1", "2", "3");
    /** 各类群的学生列表所列的身份（与 app 请求 groupStudentList 时一致） */
    private static final Map<String, String> STUDENTS = Map.of("1", "班主任", "2", "教师", "3", "学生,班干部", "4", "学生,班干部");

    private final Store store;

    ScoreApi(ReplacementServer server) {
        this.store = server.store();
        server.api("Group/teamList", true, this::teamList);
        server.api("Group/addTeam", true, this::addTeam);
        server.api("Group/teamUserList", true, this::teamUserList);
        server.api("Group/editTeam", true, this::editTeam);
        server.api("Group/editTeamUser", true, this::editTeamUser);
        server.api("Group/delTeam", true, this::delTeam);
        server.api("Group/tplList", true, this::tplList);
        server.api("Group/addTpl", true, this::addTpl);
        server.api("Group/editTpl", true, this::editTpl);
        server.api("Group/delTpl", true, this::delTpl);
        server.api("Group/importTpl", true, this::importTpl);
        server.api("Group/moduleList", true, this::moduleList);
        server.api("Group/addModule", true, this::addModule);
        server.api("Group/delmodule", true, this::delmodule);
        server.api("Group/commentGroupUser", true, this::commentGroupUser);
        server.api("Group/commentTeam", true, this::commentTeam);
        server.api("Group/resetScore", true, this::resetScore);
    }

    /** 群里已有点评的表扬分与待改进分合计（首页每个群显示） */
    static double[] groupScore(Store store, String gid) {
        double[] s = new double[3];
        for (Store.Comment c : store.comments.values()) {
            if (c.gid.equals(gid)) {
                Store.add(s, c);
            }
        }
        return s;
    }

    /** 管理者（群主、老师等）才能做的事 */
    private Store.Group staffGroup(String gid, Call c, String what) {
        Store.Group g = store.group(gid);
        if (!store.isStaff(g, store.member(g.id, c.uid()))) {
            throw ApiError.fail("您没有权限" + what);
        }
        return g;
    }

    /** 能点评的人（app 给他们显示建小组的格子和小组的编辑）才能管理小组 */
    private Store.Group commenterGroup(String gid, Call c, String what) {
        Store.Group g = store.group(gid);
        if (!store.canComment(g, store.member(g.id, c.uid()), null)) {
            throw ApiError.fail("您没有权限" + what);
        }
        return g;
    }

    // ---------- 小组 ----------

    private Store.Team team(String id) {
        Store.Team t = store.teams.get(id);
        if (t == null) {
            throw ApiError.fail("小组不存在");
        }
        return t;
    }

    /** 小组成员须是本群的学生（app 按群类型列出的身份或职位），且不在本群别的小组里 */
    private List<String> teamMembers(Store.Group g, Call c, String teamId) {
        List<String> uids = c.ids("uids");
        List<String> students = Arrays.asList(STUDENTS.getOrDefault(g.type, "学生").split(","));
        for (String uid : uids) {
            Store.Member m = store.member(g.id, uid);
            if (m == null) {
                throw ApiError.fail("所选成员不在群中");
            }
            if (!students.contains(m.identity) && !students.contains(m.job)) {
                throw ApiError.fail(store.nameIn(m) + "不是本群的学生");
            }
            Store.Team other = store.teamOf(g.id, uid);
            if (other != null && !other.id.equals(teamId)) {
                throw ApiError.fail(store.nameIn(m) + "已在小组“" + other.name + "”中");
            }
        }
        return uids;
    }

    private Object teamList(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        List<Store.Team> all = new ArrayList<>();
        for (Store.Team t : store.teams.values()) {
            if (t.gid.equals(g.id)) {
                all.add(t);
            }
        }
        all.sort(Comparator.comparing(t -> t.name, Util.BY_NAME));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Team t : c.page(all)) {
            double[] s = store.teamScore(t);
            List<String> avatars = new ArrayList<>();
            for (String uid : t.memberUids) {
                avatars.add(store.avatarIn(g.id, uid));
            }
            list.add(Util.obj("id", t.id, "gid", t.gid, "uid", t.creatorUid, "name", t.name, "avatar", t.avatar,
                    "inc_score", Util.fscore(s[0]), "dec_score", Util.fscore(s[1]), "total_score", Util.fscore(s[2]),
                    "create_time", Util.secs(t.createMs), "people_no", String.valueOf(t.memberUids.size()),
                    "first_en", Util.firstEn(t.name), "avatar_arr", avatars));
        }
        return list;
    }

    private Object addTeam(Call c) {
        Store.Group g = commenterGroup(c.req("gid", "群"), c, "创建小组");
        String name = c.req("name", "小组名称");
        for (Store.Team t : store.teams.values()) {
            if (t.gid.equals(g.id) && t.name.equals(name)) {
                throw ApiError.fail("小组名称已存在");
            }
        }
        Store.Team t = new Store.Team();
        t.id = store.nextId("team");
        t.gid = g.id;
        t.creatorUid = c.uid();
        t.name = name;
        t.memberUids = teamMembers(g, c, t.id);
        t.avatar = c.s("avatar").isEmpty() ? store.url("/img/team-" + t.id + ".png") : c.s("avatar");
        t.createMs = Util.nowMs();
        store.teams.put(t.id, t);
        return Util.obj("id", t.id);
    }

    private Object teamUserList(Call c) {
        Store.Team t = team(c.req("id", "小组"));
        store.mustMember(store.group(t.gid), c.uid());
        List<Map<String, Object>> list = new ArrayList<>();
        for (String uid : c.page(t.memberUids)) {
            list.add(Util.obj("uid", uid, "nickname", store.nameIn(t.gid, uid), "avatar", store.avatarIn(t.gid, uid)));
        }
        return list;
    }

    /** 改小组名；头像为空时保留原头像 */
    private Object editTeam(Call c) {
        Store.Team t = team(c.req("id", "小组"));
        commenterGroup(t.gid, c, "修改小组");
        t.name = c.req("name", "小组名称");
        if (!c.s("avatar").isEmpty()) {
            t.avatar = c.s("avatar");
        }
        return new ArrayList<>();
    }

    /** uids 为小组的全部新成员 */
    private Object editTeamUser(Call c) {
        Store.Team t = team(c.req("id", "小组"));
        Store.Group g = commenterGroup(t.gid, c, "修改小组");
        List<String> uids = teamMembers(g, c, t.id);
        if (uids.isEmpty()) {
            throw ApiError.fail("请选择小组成员");
        }
        t.memberUids = uids;
        return new ArrayList<>();
    }

    private Object delTeam(Call c) {
        Store.Team t = team(c.req("id", "小组"));
        commenterGroup(t.gid, c, "删除小组");
        store.teams.remove(t.id);
        return new ArrayList<>();
    }

    // ---------- 点评模板与分类 ----------

    /** 我在该群能用的模板：本群可用的、我在本群自己用的、我的“所有群可用”的 */
    private boolean usable(Store.Tpl t, Store.Group g, String uid) {
        if (t.useType.equals("3")) {
            return t.creatorUid.equals(uid) && store.member(g.id, uid) != null;
        }
        return t.gid.equals(g.id) && (t.useType.equals("2") || t.creatorUid.equals(uid));
    }

    private Map<String, Object> tplJson(Store.Tpl t) {
        Store.Module m = store.modules.get(t.moduleId);
        return Util.obj("id", t.id, "gid", t.gid, "name", t.name, "icon", t.icon, "score", t.score, "type", t.type,
                "module_id", t.moduleId, "module_name", m == null ? "" : m.name, "use_type", t.useType);
    }

    private Object tplList(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        String type = c.s("type");
        String module = c.s("module_id");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Tpl t : store.tpls.values()) {
            if (usable(t, g, c.uid()) && t.type.equals(type) && (module.isEmpty() || module.equals("0") || module.equals(t.moduleId))) {
                list.add(tplJson(t));
            }
        }
        return list;
    }

    /** 表扬 (0,50]，待改进和积分提现 [-100,0) */
    private void fillTpl(Store.Tpl t, Store.Group g, Call c) {
        t.name = c.req("name", "点评名称");
        String type = c.req("type", "点评类型");
        if (!TPL_TYPES.contains(type)) {
            throw ApiError.fail("点评类型不正确");
        }
        Double score = Util.toDouble(c.req("score", "分值"));
        if (score == null || (type.equals("1") ? score <= 0 || score > 50 : score < -100 || score >= 0)) {
            throw ApiError.fail(type.equals("1") ? "表扬分值应在0到50之间" : "分值应在-100到0之间");
        }
        String useType = c.req("use_type", "适用范围");
        if (!TPL_TYPES.contains(useType)) {
            throw ApiError.fail("适用范围不正确");
        }
        String module = c.s("module_id").equals("0") ? "" : c.s("module_id");
        Store.Module m = store.modules.get(module);
        if (!module.isEmpty() && (m == null || !m.gid.equals(g.id) || !m.type.equals(type))) {
            throw ApiError.fail("分类不存在");
        }
        t.type = type;
        t.score = score;
        t.useType = useType;
        t.moduleId = module;
        if (!c.s("icon").isEmpty()) {
            t.icon = c.s("icon");
        }
    }

    private Object addTpl(Call c) {
        Store.Group g = staffGroup(c.req("gid", "群"), c, "添加点评项");
        Store.Tpl t = new Store.Tpl();
        t.id = store.nextId("tpl");
        t.gid = g.id;
        t.creatorUid = c.uid();
        t.icon = store.url("/ReviewRecommendedAvatar/1.png");
        t.createMs = Util.nowMs();
        fillTpl(t, g, c);
        store.tpls.put(t.id, t);
        return Util.obj("id", t.id);
    }

    /** 模板的创建者、所在群的群主，以及本群可用的模板由本群管理者（app 给他们编辑点评）改、删 */
    private Store.Tpl ownTpl(String id, Call c) {
        Store.Tpl t = store.tpls.get(id);
        if (t == null) {
            throw ApiError.fail("点评项不存在");
        }
        Store.Group g = store.group(t.gid);
        if (!t.creatorUid.equals(c.uid()) && !store.isOwner(g, c.uid())
                && !(t.useType.equals("2") && store.isStaff(g, store.member(g.id, c.uid())))) {
            throw ApiError.fail("您没有权限修改该点评项");
        }
        return t;
    }

    private Object editTpl(Call c) {
        Store.Tpl t = ownTpl(c.req("id", "点评项"), c);
        fillTpl(t, store.group(t.gid), c);
        return new ArrayList<>();
    }

    private Object delTpl(Call c) {
        String gid = c.req("gid", "群");
        List<String> ids = c.ids("ids");
        if (ids.isEmpty()) {
            throw ApiError.fail("请选择点评项");
        }
        for (String id : ids) {
            if (!ownTpl(id, c).gid.equals(gid)) {
                throw ApiError.fail("点评项不存在");
            }
        }
        store.tpls.keySet().removeAll(ids);
        return new ArrayList<>();
    }

    /** 从我能用的别的群的模板导入：way 1 追加，2 先删掉本群同类型的模板；分类按名称对应 */
    private Object importTpl(Call c) {
        Store.Group g = staffGroup(c.req("gid", "群"), c, "导入点评项");
        List<Store.Tpl> from = new ArrayList<>();
        for (String id : c.ids("tpl_ids")) {
            Store.Tpl t = store.tpls.get(id);
            Store.Group src = t == null ? null : store.groups.get(t.gid);
            if (src == null || !usable(t, src, c.uid())) {
                throw ApiError.fail("点评项不存在");
            }
            from.add(t);
        }
        if (from.isEmpty()) {
            throw ApiError.fail("请选择点评项");
        }
        String way = c.s("way");
        if (!way.equals("1") && !way.equals("2")) {
            throw ApiError.fail("请选择导入方式");
        }
        if (way.equals("2")) {
            Set<String> types = new LinkedHashSet<>();
            for (Store.Tpl t : from) {
                types.add(t.type);
            }
            store.tpls.values().removeIf(t -> t.gid.equals(g.id) && types.contains(t.type) && !from.contains(t));
        }
        for (Store.Tpl s : from) {
            if (s.gid.equals(g.id) && way.equals("2")) {
                continue;
            }
            Store.Tpl t = new Store.Tpl();
            t.id = store.nextId("tpl");
            t.gid = g.id;
            t.creatorUid = c.uid();
            t.name = s.name;
            t.icon = s.icon;
            t.score = s.score;
            t.type = s.type;
            t.useType = s.useType.equals("3") ? "2" : s.useType;
            t.moduleId = s.moduleId.isEmpty() ? "" : moduleNamed(g, s.type, store.modules.get(s.moduleId).name, c.uid()).id;
            t.createMs = Util.nowMs();
            store.tpls.put(t.id, t);
        }
        return new ArrayList<>();
    }

    /** 本群某类型下同名的分类，没有就建一个 */
    private Store.Module moduleNamed(Store.Group g, String type, String name, String uid) {
        for (Store.Module m : store.modules.values()) {
            if (m.gid.equals(g.id) && m.type.equals(type) && m.name.equals(name)) {
                return m;
            }
        }
        Store.Module m = new Store.Module();
        m.id = store.nextId("module");
        m.gid = g.id;
        m.type = type;
        m.name = name;
        m.creatorUid = uid;
        store.modules.put(m.id, m);
        return m;
    }

    private Object moduleList(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        store.mustMember(g, c.uid());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Module m : store.modules.values()) {
            if (m.gid.equals(g.id) && m.type.equals(c.s("type"))) {
                list.add(Util.obj("id", m.id, "name", m.name));
            }
        }
        return list;
    }

    private Object addModule(Call c) {
        Store.Group g = staffGroup(c.req("gid", "群"), c, "添加分类");
        String type = c.req("type", "点评类型");
        if (!TPL_TYPES.contains(type)) {
            throw ApiError.fail("点评类型不正确");
        }
        String name = c.req("name", "分类名称");
        for (Store.Module m : store.modules.values()) {
            if (m.gid.equals(g.id) && m.type.equals(type) && m.name.equals(name)) {
                throw ApiError.fail("分类已存在");
            }
        }
        Store.Module m = moduleNamed(g, type, name, c.uid());
        return Util.obj("module_id", m.id, "id", m.id, "name", m.name);
    }

    /** 删分类（本群管理者）：其下的模板变为未分类 */
    private Object delmodule(Call c) {
        Store.Group g = staffGroup(c.req("gid", "群"), c, "删除分类");
        List<String> ids = c.ids("ids");
        for (String id : ids) {
            Store.Module m = store.modules.get(id);
            if (m == null || !m.gid.equals(g.id)) {
                throw ApiError.fail("分类不存在");
            }
        }
        if (ids.isEmpty()) {
            throw ApiError.fail("请选择分类");
        }
        store.modules.keySet().removeAll(ids);
        for (Store.Tpl t : store.tpls.values()) {
            if (ids.contains(t.moduleId)) {
                t.moduleId = "";
            }
        }
        return new ArrayList<>();
    }

    // ---------- 点评 ----------

    /** 点评的内容：有 tpl_id 用模板（类型、分值、图标、名称），否则为图文点评（类型 4，不计分） */
    private Store.Comment newComment(Store.Group g, Call c) {
        Store.Comment x = new Store.Comment();
        x.gid = g.id;
        x.authorUid = c.uid();
        x.createMs = Util.nowMs();
        x.imgs = c.ids("imgs");
        String tplId = c.s("tpl_id");
        if (!tplId.isEmpty()) {
            Store.Tpl t = store.tpls.get(tplId);
            if (t == null || !usable(t, g, c.uid())) {
                throw ApiError.fail("点评项不存在");
            }
            x.tplId = t.id;
            x.type = t.type;
            x.score = t.score;
            x.icon = t.icon;
            x.content = t.name;
            x.moduleId = t.moduleId;
        } else {
            if (c.s("content").isEmpty() && x.imgs.isEmpty()) {
                throw ApiError.fail("请填写点评内容或选择图片");
            }
            x.type = "4";
            x.content = c.s("content");
        }
        return x;
    }

    private void save(Store.Comment x) {
        x.seq = store.next("comment");
        x.id = String.valueOf(x.seq);
        store.comments.put(x.id, x);
    }

    /** 积分提现不能超过现有合计 */
    private void checkWithdraw(Store.Comment x, double total, String who) {
        if (x.type.equals("3") && total + x.score < 0) {
            throw ApiError.fail(who + "的积分不足");
        }
    }

    /** 点评学生：每人一条，模板分计入其积分 */
    private Object commentGroupUser(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        Store.Member me = store.mustMember(g, c.uid());
        List<String> uids = c.ids("uids");
        if (uids.isEmpty()) {
            throw ApiError.fail("请选择点评对象");
        }
        List<Store.Comment> made = new ArrayList<>();
        for (String uid : uids) {
            Store.Member m = store.member(g.id, uid);
            if (m == null) {
                throw ApiError.fail("点评对象不是群成员");
            }
            if (!store.canComment(g, me, uid)) {
                throw ApiError.fail("您没有权限点评" + store.nameIn(m));
            }
            Store.Comment x = newComment(g, c);
            x.objType = "1";
            x.objId = uid;
            checkWithdraw(x, store.memberScore(m)[2], store.nameIn(m));
            made.add(x);
        }
        made.forEach(this::save);
        return new ArrayList<>();
    }

    /** 点评小组：每组一条，计入小组积分；uids 为组里选中的成员，也计入他们的积分 */
    private Object commentTeam(Call c) {
        Store.Group g = store.group(c.req("gid", "群"));
        Store.Member me = store.mustMember(g, c.uid());
        if (!store.canComment(g, me, null)) {
            throw ApiError.fail("您没有权限点评小组");
        }
        List<String> teamIds = c.ids("team_ids");
        if (teamIds.isEmpty()) {
            throw ApiError.fail("请选择点评对象");
        }
        List<String> uids = c.ids("uids");
        Set<String> covered = new LinkedHashSet<>();
        List<Store.Comment> made = new ArrayList<>();
        for (String id : teamIds) {
            Store.Team t = team(id);
            if (!t.gid.equals(g.id)) {
                throw ApiError.fail("小组不存在");
            }
            Store.Comment x = newComment(g, c);
            x.objType = "2";
            x.objId = t.id;
            for (String uid : uids) {
                if (t.memberUids.contains(uid)) {
                    x.memberUids.add(uid);
                    covered.add(uid);
                }
            }
            checkWithdraw(x, store.teamScore(t)[2], t.name);
            made.add(x);
        }
        if (covered.size() < uids.size()) {
            throw ApiError.fail("所选成员不在所选小组中");
        }
        made.forEach(this::save);
        return new ArrayList<>();
    }

    /** 积分清零：之前的点评不再计分（记录仍在） */
    private Object resetScore(Call c) {
        Store.Group g = staffGroup(c.req("gid", "群"), c, "重置积分");
        List<String> uids = c.ids("uids");
        List<String> teamIds = c.ids("team_ids");
        if (uids.isEmpty() && teamIds.isEmpty()) {
            throw ApiError.fail("请选择要重置的对象");
        }
        List<Store.Member> members = new ArrayList<>();
        for (String uid : uids) {
            Store.Member m = store.member(g.id, uid);
            if (m == null) {
                throw ApiError.fail("所选成员不在群中");
            }
            members.add(m);
        }
        List<Store.Team> teams = new ArrayList<>();
        for (String id : teamIds) {
            Store.Team t = team(id);
            if (!t.gid.equals(g.id)) {
                throw ApiError.fail("小组不存在");
            }
            teams.add(t);
        }
        long last = 0;
        for (Store.Comment x : store.comments.values()) {
            last = Math.max(last, x.seq);
        }
        for (Store.Member m : members) {
            m.resetSeq = last;
        }
        for (Store.Team t : teams) {
            t.resetSeq = last;
        }
        return new ArrayList<>();
    }
}
