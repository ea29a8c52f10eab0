/*
 * Stand-in for RongCloud IMKit 2.x io.rong.imkit.RongIM (RongCloud's SDK and cloud are not available).
 * The kit's entry: keeps the user and group info caches and the current user, and hands conversation
 * and message calls to the in-memory store of RongIMClient.
 */
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

/**
 * Keeps user and group info and the current user in memory, and passes each conversation and
 * message call straight to RongIMClient's in-memory store. Nothing here reaches RongCloud's
 * servers, as the IMKit entry class does.
 */
public class RongIM {

    /** 会话界面中的点击事件监听，返回 true 表示已处理 */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }

    private static volatile RongIM sInstance;
    private static volatile ConversationBehaviorListener sConversationBehaviorListener;

    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final Map<String, Group> groupInfoCache = new HashMap<>();
    private UserInfo currentUserInfo;

    private RongIM() {
    }

    /**
     * The context is ignored. Init only creates the single instance, whereas the kit's init sets
     * up its SDK with it.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new RongIM();
        }
    }

    /** init 之前为 null */
    public static RongIM getInstance() {
        return sInstance;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sConversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return sConversationBehaviorListener;
    }

    /** 退出登录：之后发出的消息不再带发送者 */
    public synchronized void logout() {
        // This only forgets the current user and closes no connection, unlike the kit's logout.
        currentUserInfo = null;
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    public synchronized void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        refreshUserInfoCache(userInfo);
    }

    /** 缓存中的用户信息，没有时为 null */
    public synchronized UserInfo getUserInfo(String userId) {
        return userInfoCache.get(userId);
    }

    public synchronized void refreshGroupInfoCache(Group group) {
        if (group != null && group.getId() != null) {
            groupInfoCache.put(group.getId(), group);
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void deleteMessages(Conversation.ConversationType type, String targetId,
                               RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(type, targetId, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, callback);
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, callback);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop, callback);
    }

    /**
     * pushContent and pushData are never used by the in-memory store, so no push notification is
     * produced.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(stampSender(message), pushContent, pushData, callback);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().sendMessage(stampSender(message), pushContent, pushData, callback);
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content,
                                 String pushContent, String pushData, RongIMClient.SendImageMessageCallback callback) {
        Message message = Message.obtain(targetId, type, content);
        RongIMClient.getInstance().sendImageMessage(stampSender(message), pushContent, pushData, callback);
    }

    /**
     * The sender id comes only from setCurrentUserInfo. Without it, a message keeps whatever
     * sender it already carried, where the SDK stamps the connected account.
     */
    private synchronized Message stampSender(Message message) {
        if (message != null && currentUserInfo != null) {
            message.setSenderUserId(currentUserInfo.getUserId());
        }
        return message;
    }
}
