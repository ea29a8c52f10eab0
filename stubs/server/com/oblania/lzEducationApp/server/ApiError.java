package com.oblania.lzEducationApp.server;

/**
 * 接口错误：以 code + msg 回给 app（HTTP 仍为 200）
 */
public class ApiError extends RuntimeException {

    public final String code;

    public ApiError(String code, String msg) {
        super(msg);
        this.code = code;
    }

    /** 一般业务错误，app 只提示 msg */
    public static ApiError fail(String msg) {
        return new ApiError("-2", msg);
    }

    /** token 无效或已在别处登录：app 按原文 "reCode":"302" 退出登录 */
    public static ApiError relogin() {
        return new ApiError("302", "您的账号已在其他设备登录，请重新登录");
    }
}
