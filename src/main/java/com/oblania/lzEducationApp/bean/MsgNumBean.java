package com.oblania.lzEducationApp.bean;

/**
 * description:未读消息数（接口 unreadMsgCount 的返回，暂无读取字段）
 */

public class MsgNumBean {
}
