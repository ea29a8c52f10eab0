/*
 * Stand-in for RongCloud IMLib 2.x io.rong.imlib.model.Message (RongCloud's SDK is not served).
 * A message of one conversation: its body, its sender and the time it was sent or received.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageContent content;
    private String senderUserId;
    /**
     * This stub has no message id, direction, send status or separate received time, which the
     * SDK's Message has; this one time stands for both sent and received.
     */
    private long sentTime;

    public Message() {
    }

    protected Message(Parcel in) {
        String type = in.readString();
        conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
        targetId = in.readString();
        senderUserId = in.readString();
        sentTime = in.readLong();
        content = in.readParcelable(MessageContent.class.getClassLoader());
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    /** 发送或接收时间，毫秒 */
    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(targetId);
        dest.writeString(senderUserId);
        dest.writeLong(sentTime);
        dest.writeParcelable(content, flags);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
