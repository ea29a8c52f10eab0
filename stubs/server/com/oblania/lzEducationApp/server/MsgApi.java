package com.oblania.lzEducationApp.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * /Api/Msg：个人资料、搜索用户、好友、消息盒子
 */
class MsgApi {

    private final Store store;

    MsgApi(ReplacementServer server) {
        this.store = server.store();
        server.api("Msg/getUserInfo", true, this::getUserInfo);
        server.api("Msg/updateUserInfo", true, this::updateUserInfo);
        server.api("Msg/searchUser", true, this::searchUser);
        server.api("Msg/applyAddFriend", true, this::applyAddFriend);
        server.api("Msg/agreeAddFriend", true, this::agreeAddFriend);
        server.api("Msg/delFriend", true, this::delFriend);
        server.api("Msg/updateFriend", true, this::updateFriend);
        server.api("Msg/friendList", true, this::friendList);
        server.api("Msg/getMsgList", true, this::getMsgList);
        server.api("Msg/delMsg", true, this::delMsg);
        server.api("Msg/unreadMsgCount", true, this::unreadMsgCount);
    }

    /** 新消息，发给 toUid */
    static Store.Msg newMsg(Store store, String type, String toUid, String fromUid) {
        Store.Msg m = new Store.Msg();
        m.id = store.nextId("msg");
        m.type = type;
        m.toUid = toUid;
        m.fromUid = fromUid;
        m.createMs = Util.nowMs();
        store.msgs.put(m.id, m);
        return m;
    }

    /** 可由当前用户回复的消息（msg_id）：类型相符、发给他、尚未回复 */
    static Store.Msg answerable(Store store, Call c, String... types) {
        Store.Msg m = store.msgs.get(c.req("msg_id", "消息"));
        if (m == null || !java.util.Arrays.asList(types).contains(m.type) || !m.toUid.equals(c.uid())) {
            throw ApiError.fail("消息不存在");
        }
        if (!m.agree.equals("0")) {
            throw ApiError.fail("该消息已处理");
        }
        return m;
    }

    /** agree 字段：1 同意 -1 拒绝 */
    static String agreeValue(Call c) {
        String a = c.s("agree");
        if (!a.equals("1") && !a.equals("-1")) {
            throw ApiError.fail("参数错误");
        }
        return a;
    }

    /** 别人看到的用户信息（手机号只给本人和好友） */
    private Map<String, Object> otherJson(Call c, Store.User u) {
        Store.Friend f = store.friend(c.uid(), u.id);
        boolean self = u.id.equals(c.uid());
        Map<String, Object> m = Util.obj("uid", u.id, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex,
                "user_no", u.user_no, "school", u.school, "class_name", u.class_name, "student_no", u.student_no,
                "level", IndexApi.level(store, u.id), "phone", self || f != null ? u.phone : "",
                "remark", f == null ? "" : f.remark, "isFriend", f != null);
        if (self) {
            m.put("token", c.token);
        }
        return m;
    }

    private Object getUserInfo(Call c) {
        String uid = c.s("uid");
        return otherJson(c, uid.isEmpty() ? c.user : store.user(uid));
    }

    private Object updateUserInfo(Call c) {
        Store.User u = c.user;
        boolean any = false;
        if (!c.s("nickname").isEmpty()) {
            u.nickname = c.s("nickname");
            any = true;
        }
        if (!c.s("avatar").isEmpty()) {
            u.avatar = c.s("avatar");
            any = true;
        }
        if (!c.s("sex").isEmpty()) {
            if (!c.s("sex").equals("1") && !c.s("sex").equals("2")) {
                throw ApiError.fail("性别不正确");
            }
            u.sex = c.s("sex");
            any = true;
        }
        if (!c.s("school").isEmpty()) {
            u.school = c.s("school");
            any = true;
        }
        if (!c.s("class_name").isEmpty()) {
            u.class_name = c.s("class_name");
            any = true;
        }
        if (!c.s("student_no").isEmpty()) {
            u.student_no = c.s("student_no");
            any = true;
        }
        if (!any) {
            throw ApiError.fail("没有要修改的内容");
        }
        return new ArrayList<>();
    }

    /** 按账号（user_no）或手机号精确查找 */
    private Object searchUser(Call c) {
        String no = c.req("user_no", "账号");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            if (u.user_no.equals(no) || u.phone.equals(no)) {
                list.add(otherJson(c, u));
            }
        }
        return list;
    }

    /** 好友申请：给对方一条类型 1 的消息 */
    private Object applyAddFriend(Call c) {
        Store.User f = store.user(c.req("fid", "好友"));
        if (f.id.equals(c.uid())) {
            throw ApiError.fail("不能添加自己为好友");
        }
        if (store.friend(c.uid(), f.id) != null) {
            throw ApiError.fail("对方已是您的好友");
        }
        for (Store.Msg m : store.msgs.values()) {
            if (m.type.equals("1") && m.fromUid.equals(c.uid()) && m.toUid.equals(f.id) && m.agree.equals("0")) {
                throw ApiError.fail("已发送好友申请，请等待对方验证");
            }
        }
        Store.Msg m = newMsg(store, "1", f.id, c.uid());
        m.remark = c.s("remark");
        return Util.obj("id", m.id);
    }

    /** 回复好友申请；同意后双方互为好友 */
    private Object agreeAddFriend(Call c) {
        Store.Msg m = answerable(store, c, "1");
        m.agree = agreeValue(c);
        if (m.agree.equals("1") && store.users.containsKey(m.fromUid) && store.friend(c.uid(), m.fromUid) == null) {
            addFriendSide(c.uid(), m.fromUid);
            addFriendSide(m.fromUid, c.uid());
        }
        return new ArrayList<>();
    }

    private void addFriendSide(String uid, String fid) {
        Store.Friend f = new Store.Friend();
        f.uid = uid;
        f.fid = fid;
        f.createMs = Util.nowMs();
        store.friends.add(f);
    }

    /** 删除好友：双方的关系都去掉 */
    private Object delFriend(Call c) {
        String uid = c.req("uid", "好友");
        if (store.friend(c.uid(), uid) == null) {
            throw ApiError.fail("对方不是您的好友");
        }
        store.friends.removeIf(f -> f.uid.equals(c.uid()) && f.fid.equals(uid) || f.uid.equals(uid) && f.fid.equals(c.uid()));
        return new ArrayList<>();
    }

    /** 我给好友的备注（只改我这一方） */
    private Object updateFriend(Call c) {
        Store.Friend f = store.friend(c.uid(), c.req("uid", "好友"));
        if (f == null) {
            throw ApiError.fail("对方不是您的好友");
        }
        f.remark = c.s("remark");
        return new ArrayList<>();
    }

    /** 我的好友，按首字母排序；带 gid 时标出已在该群的 */
    private Object friendList(Call c) {
        String gid = c.s("gid");
        String key = c.s("nickname");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Friend f : store.friends) {
            Store.User u = store.users.get(f.fid);
            if (!f.uid.equals(c.uid()) || u == null) {
                continue;
            }
            if (!key.isEmpty() && !u.nickname.contains(key) && !f.remark.contains(key)) {
                continue;
            }
            String shown = f.remark.isEmpty() ? u.nickname : f.remark;
            list.add(Util.obj("uid", u.id, "avatar", u.avatar, "nickname", u.nickname, "remark", f.remark,
                    "first_en", Util.firstEn(shown), "is_group_user", !gid.isEmpty() && store.member(gid, u.id) != null,
                    "shown", shown));
        }
        list.sort(Comparator.comparing(m -> (String) m.get("shown"), Util.BY_NAME));
        for (Map<String, Object> m : list) {
            m.remove("shown");
        }
        return c.page(list);
    }

    /** 发给我的消息，新的在前 */
    private Object getMsgList(Call c) {
        String type = c.s("type");
        List<Store.Msg> mine = new ArrayList<>();
        for (Store.Msg m : store.msgs.values()) {
            if (m.toUid.equals(c.uid()) && (type.isEmpty() || type.equals(m.type))) {
                mine.add(0, m);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Msg m : c.page(mine)) {
            Store.User from = store.users.get(m.fromUid);
            Store.Group g = store.groups.get(m.gid);
            Map<String, Object> row = Util.obj("id", m.id, "type", m.type, "agree", m.agree, "from", m.fromUid,
                    "avatar", from == null ? "" : from.avatar, "nickname", from == null ? "" : from.nickname,
                    "remark", m.remark, "group_name", g == null ? m.groupName : g.name, "create_time", Util.secs(m.createMs));
            if (m.type.equals("2") || m.type.equals("3")) {
                row.put("ext", Util.obj("identity", m.identity, "job", m.job));
            }
            list.add(row);
        }
        return list;
    }

    private Object delMsg(Call c) {
        Store.Msg m = store.msgs.get(c.req("id", "消息"));
        if (m == null || !m.toUid.equals(c.uid())) {
            throw ApiError.fail("消息不存在");
        }
        store.msgs.remove(m.id);
        return new ArrayList<>();
    }

    /** 待处理（未回复）的消息数 */
    private Object unreadMsgCount(Call c) {
        int n = 0;
        for (Store.Msg m : store.msgs.values()) {
            if (m.toUid.equals(c.uid()) && m.agree.equals("0")) {
                n++;
            }
        }
        return Util.obj("count", n);
    }
}
