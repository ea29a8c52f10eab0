/*
 * A chat message type carrying two strings, content and extra, which it writes to and reads from a
 * Parcel. CREATOR rebuilds messages from parcels.
 */
package com.oblania.lzEducationApp.bean;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * 自定义聊天消息（群公告）：content 为公告内容，extra 为 "标题/lz/公告id"，点击后据此打开公告详情
 */
public class CustomeChatMessage extends MessageContent {

    private String content = "";
    private String extra = "";

    public CustomeChatMessage() {
    }

    /**
     * Reads content then extra, the same order that writeToParcel writes them; changing one order
     * without the other swaps the two fields.
     */
    protected CustomeChatMessage(Parcel in) {
        content = in.readString();
        extra = in.readString();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(extra);
    }

    public static final Creator<CustomeChatMessage> CREATOR = new Creator<CustomeChatMessage>() {
        @Override
        public CustomeChatMessage createFromParcel(Parcel in) {
            return new CustomeChatMessage(in);
        }

        @Override
        public CustomeChatMessage[] newArray(int size) {
            return new CustomeChatMessage[size];
        }
    };
}
