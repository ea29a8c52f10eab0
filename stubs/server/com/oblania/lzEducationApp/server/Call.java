package com.oblania.lzEducationApp.server;

import java.util.List;
import java.util.Map;

/**
 * 一次接口调用：表单字段和已登录的用户（免登录接口为 null）
 */
public class Call {

    public final Map<String, String> form;
    public final Store.User user;
    public final String token;

    public Call(Map<String, String> form, Store.User user, String token) {
        this.form = form;
        this.user = user;
        this.token = token;
    }

    /** 字段值，去掉首尾空白；没有时为 "" */
    public String s(String key) {
        String v = form.get(key);
        return v == null ? "" : v.trim();
    }

    /** 必填字段，空时报 "请填写<what>" */
    public String req(String key, String what) {
        String v = s(key);
        if (v.isEmpty()) {
            throw ApiError.fail("请填写" + what);
        }
        return v;
    }

    /** 逗号分隔的 id 列表（去空、去重、保持顺序） */
    public List<String> ids(String key) {
        return Util.split(s(key));
    }

    public String uid() {
        return user.id;
    }

    /** 第 p 页（从 1 开始），每页 perpage 条；perpage 可为 2147483647 */
    public <T> List<T> page(List<T> all) {
        long p = Math.max(1, Util.toLong(s("p"), 1));
        long per = Math.max(1, Util.toLong(s("perpage"), 10));
        long from = (p - 1) * per;
        if (p > 1 && from / (p - 1) != per || from >= all.size()) {
            return new java.util.ArrayList<>();
        }
        return new java.util.ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + per)));
    }
}
