/*
 * Sends one-to-one RongIM messages. These are either command messages carrying a name and a data
 * string, or grey notification lines. Both public methods build their message content and hand it
 * to one private helper. The helper wraps the content in a PRIVATE conversation message addressed
 * to uid.
 */
package com.oblania.lzEducationApp.util;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.InformationNotificationMessage;

/**
 * 融云单聊消息发送
 */
public class SendMsgUtils {

    /**
     * 单聊指令消息，对方 App 按 name 分发（"1" 好友申请，"2" 入群申请，"3" 群邀请）
     */
    public static void sendCommendForPrivateMsg(String uid, String name, String data) {
        sendPrivate(uid, CommandMessage.obtain(name, data));
    }

    /**
     * 单聊小灰条通知消息
     */
    public static void sendNotificationMessage(String uid, String text) {
        sendPrivate(uid, InformationNotificationMessage.obtain(text));
    }

    private static void sendPrivate(String uid, MessageContent content) {
        // 融云未初始化时不发送
        if (RongIM.getInstance() == null) {
            return;
        }
        Message message = Message.obtain(uid, Conversation.ConversationType.PRIVATE, content);
        // Sent with no push text, push data or send callback, so the caller never learns whether
        // delivery failed.
        RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
    }
}
