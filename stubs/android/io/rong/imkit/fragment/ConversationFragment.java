/*
 * Stand-in for RongCloud IMKit 2.x io.rong.imkit.fragment.ConversationFragment (RongCloud's SDK is not served).
 * The conversation view, built in code: the messages of the conversation named by the activity's intent data
 * (rong://<pkg>/conversation/<private|group>?targetId=&title=) in a ListView, and a RongExtension input bar.
 * The list follows the in-memory store; clicks go to RongIM's ConversationBehaviorListener.
 */
package io.rong.imkit.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

/**
 * Shows a conversation's messages from RongIMClient's in-memory store as plain text lines (sender,
 * time and summary) above a RongExtension bar, and reloads the whole list on every store change.
 * The kit's fragment draws message bubbles with portraits instead.
 */
public class ConversationFragment extends Fragment {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private ListView listView;
    private RongExtension extension;
    private final MessageAdapter adapter = new MessageAdapter();

    private final DataSetObserver storeObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readConversation();
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only message clicks and long clicks reach the behavior listener. Its portrait
                // and link callbacks are never called from this view.
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    listener.onMessageClick(getActivity(), view, messages.get(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                return listener != null && listener.onMessageLongClick(getActivity(), view, messages.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        extension = new RongExtension(this, conversationType, targetId);
        root.addView(extension, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        RongIMClient.getInstance().registerObserver(storeObserver);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().unregisterObserver(storeObserver);
        listView = null;
        extension = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null) {
            extension.onActivityPluginResult(requestCode, resultCode, data);
        }
    }

    /** 会话类型取自 URI 最后一段，目标 id 取自 targetId 参数 */
    private void readConversation() {
        Uri uri = getActivity() == null || getActivity().getIntent() == null ? null : getActivity().getIntent().getData();
        if (uri == null || uri.getLastPathSegment() == null) {
            return;
        }
        try {
            conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            conversationType = null;
        }
        targetId = uri.getQueryParameter("targetId");
    }

    private void refresh() {
        messages.clear();
        if (conversationType != null && !TextUtils.isEmpty(targetId)) {
            messages.addAll(RongIMClient.getInstance().getMessages(conversationType, targetId));
        }
        adapter.notifyDataSetChanged();
        if (listView != null && !messages.isEmpty()) {
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * Only text, image and information notification contents get a summary. Any other type shows a
     * fixed placeholder instead of being rendered.
     */
    private static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            String extra = ((ImageMessage) content).getExtra();
            return TextUtils.isEmpty(extra) ? "[图片]" : extra;
        } else if (content instanceof InformationNotificationMessage) {
            return ((InformationNotificationMessage) content).getMessage();
        }
        return "[消息]";
    }

    private class MessageAdapter extends BaseAdapter {

        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int padding = (int) (10 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            Message message = messages.get(position);
            textView.setText(senderName(message.getSenderUserId()) + "  " + timeFormat.format(new Date(message.getSentTime()))
                    + "\n" + summary(message.getContent()));
            return textView;
        }

        /** 用户缓存中的名字，没有时为用户 id */
        private String senderName(String userId) {
            if (userId == null) {
                return "";
            }
            RongIM rongIM = RongIM.getInstance();
            UserInfo userInfo = rongIM == null ? null : rongIM.getUserInfo(userId);
            return userInfo == null || TextUtils.isEmpty(userInfo.getName()) ? userId : userInfo.getName();
        }
    }
}
