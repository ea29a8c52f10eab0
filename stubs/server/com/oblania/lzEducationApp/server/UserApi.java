package com.oblania.lzEducationApp.server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * /Api/User 的账号部分：OSS 上传配置、孩子、意见反馈、关联账号、修改密码；以及 /Api/Pc/confirmLogin
 */
class UserApi {

    static final long LOGIN_QR_TTL_MS = 5 * 60 * 1000L;

    private final ReplacementServer server;
    private final Store store;

    UserApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        server.api("User/getOssConfig", true, this::getOssConfig);
        server.api("User/childList", true, this::childList);
        server.api("User/addChild", true, this::addChild);
        server.api("User/delChild", true, this::delChild);
        server.api("User/childAgreeBind", true, this::childAgreeBind);
        server.api("User/feedback", true, this::feedback);
        server.api("User/relatedAccountList", true, this::relatedAccountList);
        server.api("User/addRelatedAccount", true, this::addRelatedAccount);
        server.api("User/switchRelatedAccount", true, this::switchRelatedAccount);
        server.api("User/delRelatedAccount", true, this::delRelatedAccount);
        server.api("User/modifyPwd", true, this::modifyPwd);
        server.api("Pc/confirmLogin", true, this::confirmLogin);
    }

    /** 临时上传凭证：EndPoint 为本服务器，上传由 Files 按凭证核对签名后保存 */
    private Object getOssConfig(Call c) {
        Store.OssCred cred = new Store.OssCred();
        cred.accessKeyId = "STS." + Util.hex(8);
        cred.accessKeySecret = Util.hex(16);
        cred.securityToken = Util.hex(32);
        cred.uid = c.uid();
        cred.expireMs = Util.nowMs() + 3600 * 1000L;
        store.ossCreds.put(cred.accessKeyId, cred);
        return Util.obj("AccessKeyId", cred.accessKeyId, "AccessKeySecret", cred.accessKeySecret,
                "SecurityToken", cred.securityToken, "Expiration", Instant.ofEpochMilli(cred.expireMs).toString(),
                "Bucket", store.seed.bucket, "EndPoint", store.base);
    }

    // ---------- 孩子 ----------

    private Object childList(Call c) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Store.ChildLink> links = new ArrayList<>(store.children.values());
        links.sort(Comparator.comparingLong((Store.ChildLink l) -> l.createMs).reversed());
        for (Store.ChildLink l : links) {
            if (l.parentUid.equals(c.uid())) {
                Store.User child = store.users.get(l.childUid);
                list.add(Util.obj("id", l.id, "uid", l.parentUid, "child_id", l.childUid, "name", l.name, "sex", l.sex,
                        "birthday", l.birthday, "relation", l.relation, "agree", l.agree, "create_time", Util.secs(l.createMs),
                        "avatar", l.avatar, "school", child == null ? "" : child.school));
            }
        }
        return list;
    }

    /** 添加孩子：给孩子发一条绑定请求（消息类型 4），孩子同意后才算绑定 */
    private Object addChild(Call c) {
        Store.User child = store.user(c.req("child_id", "孩子"));
        if (child.id.equals(c.uid())) {
            throw ApiError.fail("不能添加自己为孩子");
        }
        String name = c.req("name", "孩子姓名");
        String relation = c.req("relation", "与孩子的关系");
        for (Store.ChildLink l : new ArrayList<>(store.children.values())) {
            if (l.parentUid.equals(c.uid()) && l.childUid.equals(child.id)) {
                if (l.agree.equals("1")) {
                    throw ApiError.fail("已绑定该孩子");
                }
                if (l.agree.equals("0")) {
                    throw ApiError.fail("已发送绑定请求，请等待孩子确认");
                }
                store.children.remove(l.id);
            }
        }
        Store.Msg msg = MsgApi.newMsg(store, "4", child.id, c.uid());
        msg.remark = relation;
        Store.ChildLink l = new Store.ChildLink();
        l.id = store.nextId("child");
        l.parentUid = c.uid();
        l.childUid = child.id;
        l.name = name;
        l.sex = c.s("sex").equals("2") ? "2" : "1";
        l.birthday = c.s("birthday");
        l.relation = relation;
        l.avatar = c.s("avatar").isEmpty() ? child.avatar : c.s("avatar");
        l.msgId = msg.id;
        l.createMs = Util.nowMs();
        store.children.put(l.id, l);
        return Util.obj("id", l.id);
    }

    private Object delChild(Call c) {
        String childId = c.req("child_id", "孩子");
        boolean removed = store.children.values().removeIf(l -> l.parentUid.equals(c.uid()) && l.childUid.equals(childId));
        if (!removed) {
            throw ApiError.fail("没有该孩子");
        }
        return new ArrayList<>();
    }

    /** 孩子回复绑定请求：1 同意 -1 拒绝，只能回复一次 */
    private Object childAgreeBind(Call c) {
        Store.Msg msg = MsgApi.answerable(store, c, "4");
        Store.ChildLink link = null;
        for (Store.ChildLink l : store.children.values()) {
            if (msg.id.equals(l.msgId)) {
                link = l;
            }
        }
        if (link == null) {
            throw ApiError.fail("对方已取消绑定请求");
        }
        msg.agree = MsgApi.agreeValue(c);
        link.agree = msg.agree;
        return new ArrayList<>();
    }

    private Object feedback(Call c) {
        Store.Feedback f = new Store.Feedback();
        f.uid = c.uid();
        f.title = c.req("title", "标题");
        f.content = c.req("content", "反馈内容");
        f.linkman = c.s("linkman");
        f.phone = c.s("phone");
        f.createMs = Util.nowMs();
        store.feedbacks.add(f);
        return new ArrayList<>();
    }

    // ---------- 关联账号 ----------

    private boolean linked(String a, String b) {
        for (Store.AccountLink l : store.accountLinks) {
            if (l.a.equals(a) && l.b.equals(b) || l.a.equals(b) && l.b.equals(a)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> accountJson(Store.User u) {
        return Util.obj("uid", u.id, "nickname", u.nickname, "avatar", u.avatar, "phone", u.phone, "student_no", u.student_no);
    }

    /** 当前账号和与它关联的账号 */
    private Object relatedAccountList(Call c) {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(accountJson(c.user));
        for (Store.User u : store.users.values()) {
            if (!u.id.equals(c.uid()) && linked(c.uid(), u.id)) {
                list.add(accountJson(u));
            }
        }
        return list;
    }

    private Object addRelatedAccount(Call c) {
        Store.User u = IndexApi.checkLogin(store, c.req("phone", "手机号"), c.req("password", "密码"));
        if (u.id.equals(c.uid())) {
            throw ApiError.fail("不能关联当前账号");
        }
        if (linked(c.uid(), u.id)) {
            throw ApiError.fail("该账号已关联");
        }
        Store.AccountLink l = new Store.AccountLink();
        l.a = c.uid();
        l.b = u.id;
        store.accountLinks.add(l);
        return accountJson(u);
    }

    /** 切换到关联账号：为它发新 token */
    private Object switchRelatedAccount(Call c) {
        Store.User u = store.user(c.req("uid", "账号"));
        if (!linked(c.uid(), u.id)) {
            throw ApiError.fail("该账号未关联");
        }
        return IndexApi.userJson(store, u, server.issueToken(u, c.s("device_id")));
    }

    private Object delRelatedAccount(Call c) {
        String uid = c.req("uid", "账号");
        boolean removed = store.accountLinks.removeIf(l -> l.a.equals(c.uid()) && l.b.equals(uid) || l.a.equals(uid) && l.b.equals(c.uid()));
        if (!removed) {
            throw ApiError.fail("该账号未关联");
        }
        return new ArrayList<>();
    }

    private Object modifyPwd(Call c) {
        String old = c.req("old_pwd", "原密码");
        String pwd = c.req("new_pwd", "新密码");
        if (!IndexApi.passwordOk(c.user, old)) {
            throw ApiError.fail("原密码错误");
        }
        IndexApi.checkPassword(pwd);
        IndexApi.setPassword(c.user, pwd);
        return new ArrayList<>();
    }

    /** 网页扫码登录：把 sid 标记为当前用户已确认 */
    private Object confirmLogin(Call c) {
        Store.LoginSession s = store.loginSessions.get(c.s("sid"));
        if (s == null || Util.nowMs() - s.createMs > LOGIN_QR_TTL_MS) {
            throw ApiError.fail("二维码已失效，请刷新网页后重新扫描");
        }
        if (!s.uid.isEmpty()) {
            throw ApiError.fail("该二维码已使用");
        }
        s.uid = c.uid();
        s.confirmMs = Util.nowMs();
        return new ArrayList<>();
    }
}
