/*
 * Stand-in for RongCloud IMLib 2.x io.rong.imlib.RongIMClient (RongCloud's SDK and cloud are not available).
 * Holds the callback types and the one in-memory store of this process: conversations (top flag, notification
 * status) and their messages. Every callback is answered on the main thread. RongCloudStandIn plays the cloud.
 */
package io.rong.imlib;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;

/**
 * Keeps conversations and messages in process memory and answers each call at once by posting its
 * callback to the main thread. The RongCloud IMLib instead talks to RongCloud's servers and keeps
 * a local database. Sent messages go to RongCloudStandIn, and received ones come only from it.
 */
public final class RongIMClient {

    /**
     * Only one error code exists here, while the SDK's ErrorCode has many.
     */
    public enum ErrorCode {
        /** 会话类型、目标 id 或消息内容缺失 */
        PARAMETER_ERROR
    }

    public interface OnReceiveMessageListener {
        /** left: 本批还剩的消息数 */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE,
            CONNECTED,
            CONNECTING,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT,
            SERVER_INVALID
        }

        void onChanged(ConnectionStatus status);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public static abstract class SendMediaMessageCallback extends SendImageMessageCallback {
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private static volatile OnReceiveMessageListener sReceiveMessageListener;
    private static volatile ConnectionStatusListener sConnectionStatusListener;

    /** 会话，键为 类型/目标id */
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final DataSetObservable observable = new DataSetObservable();

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    /** 本地存储的消息有增删时在主线程通知（会话界面据此刷新） */
    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** 某会话的全部消息，按存入顺序（旧的在前） */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                final ResultCallback<Conversation> callback) {
        if (invalid(type, targetId, callback)) {
            return;
        }
        final Conversation conversation;
        synchronized (this) {
            conversation = conversations.get(key(type, targetId));
        }
        success(callback, conversation);
    }

    /** 从会话列表中移除该会话，消息不动 */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (invalid(type, targetId, callback)) {
            return;
        }
        synchronized (this) {
            conversations.remove(key(type, targetId));
        }
        success(callback, true);
    }

    public void deleteMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        clearMessages(type, targetId, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (invalid(type, targetId, callback)) {
            return;
        }
        synchronized (this) {
            messages.remove(key(type, targetId));
        }
        notifyStoreChanged();
        success(callback, true);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (invalid(type, targetId, callback)) {
            return;
        }
        Conversation.ConversationNotificationStatus status;
        synchronized (this) {
            Conversation conversation = conversations.get(key(type, targetId));
            status = conversation == null ? Conversation.ConversationNotificationStatus.NOTIFY
                    : conversation.getNotificationStatus();
        }
        success(callback, status);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (invalid(type, targetId, callback)) {
            return;
        }
        if (status == null) {
            error(callback);
            return;
        }
        synchronized (this) {
            obtainConversation(type, targetId).setNotificationStatus(status);
        }
        success(callback, status);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        if (invalid(type, targetId, callback)) {
            return;
        }
        synchronized (this) {
            obtainConversation(type, targetId).setTop(isTop);
        }
        success(callback, true);
    }

    /**
     * Succeeds at once with no server round trip: onAttached and onSuccess are posted together,
     * and pushContent and pushData are ignored.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (!isSendable(message)) {
            if (callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(message, ErrorCode.PARAMETER_ERROR);
                    }
                });
            }
            return;
        }
        send(message);
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(message);
                    callback.onSuccess(message);
                }
            });
        }
    }

    /** 同上，结果以 ResultCallback 返回 */
    public void sendMessage(Message message, String pushContent, String pushData, ResultCallback<Message> callback) {
        if (!isSendable(message)) {
            error(callback);
            return;
        }
        send(message);
        success(callback, message);
    }

    public void sendImageMessage(final Message message, String pushContent, String pushData,
                                 final SendImageMessageCallback callback) {
        if (!isSendable(message) || !(message.getContent() instanceof ImageMessage)) {
            if (callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(message, ErrorCode.PARAMETER_ERROR);
                    }
                });
            }
            return;
        }
        send(message);
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(message);
                    // Progress jumps straight to 100 because nothing is uploaded, unlike the SDK's
                    // image upload.
                    callback.onProgress(message, 100);
                    callback.onSuccess(message);
                }
            });
        }
    }

    /** 云端送达本机的消息：存入后在主线程交给接收监听 */
    void receive(final Message message) {
        if (!isSendable(message)) {
            throw new IllegalArgumentException("message needs a conversation type, a target id and a content");
        }
        store(message);
        final OnReceiveMessageListener listener = sReceiveMessageListener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // left is always 0, since messages arrive one at a time and never in batches.
                    listener.onReceived(message, 0);
                }
            });
        }
    }

    void changeConnectionStatus(final ConnectionStatusListener.ConnectionStatus status) {
        final ConnectionStatusListener listener = sConnectionStatusListener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onChanged(status);
                }
            });
        }
    }

    /** 本机发出：存入本地，并交给云端 */
    private void send(Message message) {
        store(message);
        RongCloudStandIn.accept(message);
    }

    /** 存入会话（没有则新建）；指令消息与云端一样不入库 */
    private void store(Message message) {
        if (message.getSentTime() == 0) {
            message.setSentTime(System.currentTimeMillis());
        }
        MessageContent content = message.getContent();
        if (content instanceof CommandMessage) {
            return;
        }
        synchronized (this) {
            obtainConversation(message.getConversationType(), message.getTargetId());
            String key = key(message.getConversationType(), message.getTargetId());
            List<Message> list = messages.get(key);
            if (list == null) {
                list = new ArrayList<>();
                messages.put(key, list);
            }
            list.add(message);
        }
        notifyStoreChanged();
    }

    private Conversation obtainConversation(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setConversationType(type);
            conversation.setTargetId(targetId);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    private static boolean isSendable(Message message) {
        return message != null && message.getConversationType() != null
                && !TextUtils.isEmpty(message.getTargetId()) && message.getContent() != null;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + "/" + targetId;
    }

    private void notifyStoreChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                observable.notifyChanged();
            }
        });
    }

    private static boolean invalid(Conversation.ConversationType type, String targetId, ResultCallback<?> callback) {
        if (type == null || TextUtils.isEmpty(targetId)) {
            error(callback);
            return true;
        }
        return false;
    }

    private static <T> void success(final ResultCallback<T> callback, final T result) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private static void error(final ResultCallback<?> callback) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ErrorCode.PARAMETER_ERROR);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
