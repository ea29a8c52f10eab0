package com.oblania.lzEducationApp.bean;

/**
 * description:版本更新（接口 updateApp 的返回，暂无读取字段）
 */

public class VersionBean {
}
