/*
 * Plays RongCloud's side for the stand-in IMLib (there is no cloud): what the cloud would push to this phone, and what
 * it got from this phone.
 */
package io.rong.imlib;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Message;

public final class RongCloudStandIn {

    /** 本机发给云端的消息（指令消息也在内，本机不存它们） */
    private static final List<Message> SENT = new ArrayList<>();

    private RongCloudStandIn() {
    }

    static synchronized void accept(Message message) {
        SENT.add(message);
    }

    /** 云端收到的、本机发往该会话的消息，按发出顺序 */
    public static synchronized List<Message> sentTo(String targetId) {
        List<Message> list = new ArrayList<>();
        for (Message m : SENT) {
            if (m.getTargetId().equals(targetId)) {
                list.add(m);
            }
        }
        return list;
    }

    /** 把一条消息送到本机：存为收到的消息，并在主线程交给 OnReceiveMessageListener */
    public static void deliver(Message message) {
        RongIMClient.getInstance().receive(message);
    }

    /** 账号在别的设备登录：在主线程通知 ConnectionStatusListener */
    public static void kickedOffline() {
        RongIMClient.getInstance().changeConnectionStatus(
                RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }
}
