/*
 * Stand-in for RongCloud IMKit 2.x io.rong.imkit.RongExtension (RongCloud's SDK is not served).
 * The input bar of ConversationFragment: a text box and a send button that sends a TextMessage to the
 * fragment's conversation; a "+" button that opens the plugin board, one entry (icon and title) for each plugin
 * that the registered extension modules give for this conversation type, a tap calling the plugin's onClick;
 * and the door through which plugins start screens for a result.
 */
package io.rong.imkit;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class RongExtension extends LinearLayout {

    private final Fragment fragment;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final EditText editText;
    /** 请求码 -> 发起请求的插件 */
    private final SparseArray<IPluginModule> pluginRequests = new SparseArray<>();

    public RongExtension(Fragment fragment, Conversation.ConversationType conversationType, String targetId) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.conversationType = conversationType;
        this.targetId = targetId;
        setOrientation(VERTICAL);
        LinearLayout inputRow = new LinearLayout(getContext());
        inputRow.setOrientation(HORIZONTAL);
        editText = new EditText(getContext());
        inputRow.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(getContext());
        sendButton.setText("发送");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputRow.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        final LinearLayout pluginBoard = new LinearLayout(getContext());
        pluginBoard.setOrientation(HORIZONTAL);
        pluginBoard.setVisibility(GONE);
        addPlugins(pluginBoard);
        if (pluginBoard.getChildCount() > 0) {
            Button moreButton = new Button(getContext());
            moreButton.setText("+");
            moreButton.setContentDescription("更多");
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pluginBoard.setVisibility(pluginBoard.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            });
            inputRow.addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(pluginBoard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 插件区：各扩展模块给出的插件，图标在上、标题在下 */
    private void addPlugins(LinearLayout pluginBoard) {
        if (conversationType == null) {
            return;
        }
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> plugins = module.getPluginModules(conversationType);
            if (plugins == null) {
                continue;
            }
            for (final IPluginModule plugin : plugins) {
                TextView entry = new TextView(getContext());
                entry.setGravity(Gravity.CENTER_HORIZONTAL);
                entry.setPadding(padding, padding, padding, padding);
                entry.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(getContext()), null, null);
                entry.setText(plugin.obtainTitle(getContext()));
                entry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plugin.onClick(fragment, RongExtension.this);
                    }
                });
                pluginBoard.addView(entry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule pluginModule) {
        pluginRequests.put(requestCode, pluginModule);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** 会话界面收到返回结果时调用，交给发起该请求的插件 */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        IPluginModule plugin = pluginRequests.get(requestCode);
        if (plugin != null) {
            pluginRequests.remove(requestCode);
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void sendText() {
        String text = editText.getText().toString();
        RongIM rongIM = RongIM.getInstance();
        if (TextUtils.isEmpty(text.trim()) || rongIM == null || conversationType == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        rongIM.sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
        editText.setText("");
    }
}
