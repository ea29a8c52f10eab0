/*
 * Carries one conversation from a chat history search, together with the id, portrait address and
 * title used to display it. It is Parcelable so it can be put into an Intent or Bundle.
 * writeToParcel and the Parcel constructor must handle the four fields in the same order.
 */
package com.oblania.lzEducationApp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

/**
 * 聊天记录搜索的会话：会话本身，以及显示用的 id、头像地址和标题
 */
public class SealSearchConversationResult implements Parcelable {

    private Conversation conversation;
    private String id;
    private String portraitUri;
    private String title;

    public SealSearchConversationResult() {
    }

    /**
     * Reads in the order written: conversation, id, portraitUri, title. The Conversation class
     * loader is passed because readParcelable needs it to find Conversation's CREATOR.
     */
    protected SealSearchConversationResult(Parcel in) {
        conversation = in.readParcelable(Conversation.class.getClassLoader());
        id = in.readString();
        portraitUri = in.readString();
        title = in.readString();
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(conversation, flags);
        dest.writeString(id);
        dest.writeString(portraitUri);
        dest.writeString(title);
    }

    public static final Creator<SealSearchConversationResult> CREATOR = new Creator<SealSearchConversationResult>() {
        @Override
        public SealSearchConversationResult createFromParcel(Parcel in) {
            return new SealSearchConversationResult(in);
        }

        @Override
        public SealSearchConversationResult[] newArray(int size) {
            return new SealSearchConversationResult[size];
        }
    };
}
