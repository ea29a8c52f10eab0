/*
 * Plays RongCloud's side for the stand-in IMLib (there is no cloud): what the cloud would push to this phone.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public final class RongCloudStandIn {

    private RongCloudStandIn() {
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
