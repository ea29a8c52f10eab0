/*
 * Lists the text messages of one conversation whose content contains a search word, showing each
 * hit's sender and text. The conversation and title come from the starting intent. The first list
 * shown is either the messages the caller passed in or a search for the prefilled word, and after
 * that every edit of the search box runs search again. Both the caller's list and search replace
 * resultList, which MessageAdapter reads on every call, and each replacement is followed by
 * notifyDataSetChanged.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.SealSearchConversationResult;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * 查找聊天记录：某个会话中内容包含搜索词的文字消息
 */
public class SealSearchChattingDetailActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEdit;
    private Conversation conversation;
    /**
     * Replaced as a whole rather than changed in place; the adapter always reads whatever list
     * this field currently holds.
     */
    private List<Message> resultList = new ArrayList<>();
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seal_search_chatting_detail_activity);
        init();
        initStat();
        // init() and initStat() run first, because initView uses the header views headTitle and
        // headLeft.
        initView();
    }

    private void initView() {
        SealSearchConversationResult result = getIntent().getParcelableExtra("searchConversationResult");
        // Without this extra, conversation stays null and search then always yields an empty list.
        if (result != null) {
            conversation = result.getConversation();
            headTitle.setText(result.getTitle());
        }
        String filterString = getIntent().getStringExtra("filterString");
        searchEdit = (EditText) findViewById(R.id.seal_search_chatting_detail_activity_search);
        ListView listView = (ListView) findViewById(R.id.seal_search_chatting_detail_activity_listView);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        // The text is set before the watcher is added, so setting it does not start a search that
        // would replace the caller's messages.
        searchEdit.setText(filterString);
        // Messages already found by the caller are shown as they are; otherwise the prefilled
        // word is searched.
        List<Message> filterMessages = getIntent().getParcelableArrayListExtra("filterMessages");
        if (filterMessages != null && filterMessages.size() > 0) {
            resultList = filterMessages;
            adapter.notifyDataSetChanged();
        } else {
            search(searchEdit.getText().toString());
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 搜索词为空时不列出任何消息
     */
    private void search(String filter) {
        List<Message> list = new ArrayList<>();
        String word = filter.trim();
        // The word is trimmed first, so "  cat " searches for "cat" and a blank box clears the
        // list. Matching uses String.contains, so it is case-sensitive and "Cat" does not match
        // "cat".
        if (conversation != null && !TextUtils.isEmpty(word)) {
            for (Message message : RongIMClient.getInstance().getMessages(conversation.getConversationType(), conversation.getTargetId())) {
                // Only TextMessage contents are checked, and a message whose text is null is
                // skipped.
                if (message.getContent() instanceof TextMessage) {
                    String text = ((TextMessage) message.getContent()).getContent();
                    if (text != null && text.contains(word)) {
                        list.add(message);
                    }
                }
            }
        }
        resultList = list;
        adapter.notifyDataSetChanged();
    }

    /**
     * 发送者显示名：聊天缓存中的昵称，没有时用其 id
     */
    private String senderName(Message message) {
        String uid = message.getSenderUserId();
        // With no sender id the name is empty. Otherwise the id is the fallback when the user is
        // not cached or has no name: uid "u7" with no cached name shows "u7".
        if (uid == null) {
            return "";
        }
        UserInfo userInfo = RongIM.getInstance() == null ? null : RongIM.getInstance().getUserInfo(uid);
        return userInfo != null && !TextUtils.isEmpty(userInfo.getName()) ? userInfo.getName() : uid;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left) {
            finish();
        }
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.seal_search_chatting_item, parent, false);
            }
            Message message = resultList.get(position);
            ((TextView) convertView.findViewById(R.id.seal_search_chatting_item_name)).setText(senderName(message));
            // Messages passed in by the caller need not be text messages, so any other kind shows
            // empty content.
            String text = message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : "";
            ((TextView) convertView.findViewById(R.id.seal_search_chatting_item_content)).setText(text);
            return convertView;
        }
    }
}
