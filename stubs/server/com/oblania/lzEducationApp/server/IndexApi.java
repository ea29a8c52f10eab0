package com.oblania.lzEducationApp.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * /Api/Index：验证码、注册、登录、找回密码、设置、版本（/Api/main/loginDoctor 也在这里）
 */
class IndexApi {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final List<String> CODE_TYPES = Arrays.asList("register", "find_pwd", "dismiss_group", "del_comment");

    private final ReplacementServer server;
    private final Store store;

    IndexApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        server.api("Index/sendPhoneCode", false, this::sendPhoneCode);
        server.api("Index/reg", false, this::reg);
        server.api("Index/phoneLogin", false, this::phoneLogin);
        server.api("Index/forgetPassword", false, this::forgetPassword);
        server.api("Index/getSetting", false, this::getSetting);
        server.api("Index/updateApp", false, this::updateApp);
        server.api("main/loginDoctor", false, this::loginDoctor);
    }

    /** 登录用户的信息，带个人二维码图片地址（token 为 null 时不带 token） */
    static Map<String, Object> userJson(Store store, Store.User u, String token) {
        Map<String, Object> m = Util.obj("uid", u.id, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex,
                "phone", u.phone, "user_no", u.user_no, "school", u.school, "class_name", u.class_name,
                "student_no", u.student_no, "level", level(store, u.id),
                "qrcode", store.url("/qrcode/user/" + u.user_no + ".png"));
        if (token != null) {
            m.put("token", token);
        }
        return m;
    }

    /** 等级：1 + 各群收到的表扬分合计 / 50 */
    static String level(Store store, String uid) {
        double inc = 0;
        for (Store.Member m : store.members) {
            if (m.uid.equals(uid)) {
                inc += store.memberScore(m)[0];
            }
        }
        return String.valueOf(1 + (long) (inc / 50));
    }

    static void checkPhone(String phone) {
        if (!PHONE.matcher(phone).matches()) {
            throw ApiError.fail("手机号格式不正确");
        }
    }

    static void checkPassword(String pwd) {
        if (pwd.length() < 6) {
            throw ApiError.fail("密码不能少于6位");
        }
    }

    static void setPassword(Store.User u, String pwd) {
        u.pwdSalt = Util.hex(8);
        u.pwdHash = Util.sha256(u.pwdSalt + pwd);
    }

    static boolean passwordOk(Store.User u, String pwd) {
        return u.pwdHash.equals(Util.sha256(u.pwdSalt + pwd));
    }

    /** 手机号 + 密码核对，返回用户 */
    static Store.User checkLogin(Store store, String phone, String pwd) {
        Store.User u = store.userByPhone(phone);
        if (u == null) {
            throw ApiError.fail("该手机号未注册");
        }
        if (!passwordOk(u, pwd)) {
            throw ApiError.fail("密码错误");
        }
        return u;
    }

    private Object sendPhoneCode(Call c) {
        String phone = c.req("phone", "手机号");
        String type = c.req("type", "验证码类型");
        checkPhone(phone);
        if (!CODE_TYPES.contains(type)) {
            throw ApiError.fail("验证码类型不正确");
        }
        boolean used = store.userByPhone(phone) != null;
        if (type.equals("register") && used) {
            throw ApiError.fail("该手机号已注册");
        }
        if (!type.equals("register") && !used) {
            throw ApiError.fail("该手机号未注册");
        }
        server.sendCode(phone, type);
        return new ArrayList<>();
    }

    private Object reg(Call c) {
        String phone = c.req("phone", "手机号");
        checkPhone(phone);
        String pwd = c.req("password", "密码");
        checkPassword(pwd);
        if (store.userByPhone(phone) != null) {
            throw ApiError.fail("该手机号已注册");
        }
        server.useCode(phone, "register", c.s("code"));
        Store.User u = new Store.User();
        long n = store.next("user");
        u.id = String.valueOf(n);
        u.phone = phone;
        u.user_no = String.valueOf(10000000 + n);
        u.nickname = "用户" + phone.substring(phone.length() - 4);
        u.avatar = store.url("/Personalrecommendationavatar/" + ((n - 1) % 20 + 1) + ".png");
        u.createMs = Util.nowMs();
        setPassword(u, pwd);
        store.users.put(u.id, u);
        return userJson(store, u, server.issueToken(u, c.s("device_id")));
    }

    private Object phoneLogin(Call c) {
        Store.User u = checkLogin(store, c.req("phone", "手机号"), c.req("password", "密码"));
        return userJson(store, u, server.issueToken(u, c.s("device_id")));
    }

    private Object loginDoctor(Call c) {
        Store.User u = checkLogin(store, c.req("username", "账号"), c.req("password", "密码"));
        return userJson(store, u, server.issueToken(u, ""));
    }

    private Object forgetPassword(Call c) {
        String phone = c.req("phone", "手机号");
        String pwd = c.req("password", "新密码");
        checkPassword(pwd);
        Store.User u = store.userByPhone(phone);
        if (u == null) {
            throw ApiError.fail("该手机号未注册");
        }
        server.useCode(phone, "find_pwd", c.s("code"));
        setPassword(u, pwd);
        return userJson(store, u, null);
    }

    /** fields：一个或逗号分隔的多个设置名，空时给全部；图片地址为本服务器的完整 URL */
    private Object getSetting(Call c) {
        List<String> names = c.ids("fields");
        if (names.isEmpty()) {
            names = new ArrayList<>(store.seed.settings.keySet());
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String name : names) {
            Object v = store.seed.settings.get(name);
            if (v == null) {
                throw ApiError.fail("没有该设置：" + name);
            }
            if (v instanceof List) {
                List<String> urls = new ArrayList<>();
                for (Object o : (List<?>) v) {
                    urls.add(store.url(String.valueOf(o)));
                }
                v = urls;
            } else if (name.endsWith("_img")) {
                v = store.url(String.valueOf(v));
            } else if (v instanceof String) {
                // 文字设置里的站内图片写成完整地址，app 按地址取图
                v = ((String) v).replace("src=\"/", "src=\"" + store.base + "/");
            }
            data.put(name, v);
        }
        return data;
    }

    private Object updateApp(Call c) {
        return new LinkedHashMap<>(store.seed.version);
    }
}
