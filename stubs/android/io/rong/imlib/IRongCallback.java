/* Stand-in for RongCloud IMLib 2.x io.rong.imlib.IRongCallback (RongCloud's SDK is not served). */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    /** 发送消息回调，均在主线程 */
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
