/*
 * Publishes a notice to a group chat. Submit checks that the title and content are not empty, then
 * posts them with request id 79. On a successful reply, it sends a custom group message through
 * RongIM with the new notice's id, returns result 200 and closes. title and content are stored as
 * fields at submit so the reply handler can build the chat message from the same values.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.BaseBean;
import com.oblania.lzEducationApp.bean.CustomeChatMessage;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * @Description: 发布群公告
 */
public class ReleaseGroupNoticeActivity extends BaseActivity implements View.OnClickListener {
    private EditText titleEdit, contentEdit;//标题，内容
    private TextView submitText;//提交按钮
    private LinearLayout mLinear;
    private MyHandler handler;
    /**
     * Taken from the "gid" Intent extra; getStringExtra gives null when that extra is missing.
     */
    private String gid = "";//群id
    private String title = "";
    private String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_group_notice_activity);

        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // Used both as the group id in the notice request and as the RongIM conversation
            // target.
            gid = getIntent().getStringExtra("gid");
        }
        headTitle.setText(getResources().getText(R.string.release_group_notice));
        titleEdit = (EditText) findViewById(R.id.release_group_notice_activity_title);
        mLinear = (LinearLayout) findViewById(R.id.release_work_activity_km_linear);
        contentEdit = (EditText) findViewById(R.id.release_group_notice_activity_content);
        submitText = (TextView) findViewById(R.id.release_group_notice_activity_submit);

        headLeft.setOnClickListener(this);
        submitText.setOnClickListener(this);

        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.release_group_notice_activity_submit:
                // The title and content are trimmed, so whitespace-only input counts as empty.
                title = titleEdit.getText().toString().trim();
                content = contentEdit.getText().toString().trim();

                if (TextUtil.isEmpty(title)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.title_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(content)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.content_null), Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog is dismissed at the start of handlerListener, whatever the reply.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // The request carries the logged-in user's token; its reply arrives with what 79.
                JsonUtils.addGroupNotice(context, userBean.token, gid, title, content, 79, handler);
                break;
            default:
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String code = (String) objs[1];
            // The dialog closes before branching, so every outcome (success, network error or
            // server message) leaves it closed.
            LoadDialog.dismiss(context);
            if (code.equals("200")) {
                switch (msg.what) {
                    case 79:
                        List<BaseBean> beans = (List<BaseBean>) objs[0];
                        // A null or empty list does nothing: no message is sent and the screen
                        // stays open.
                        if (beans != null && beans.size() > 0) {
                            BaseBean listBean = beans.get(0);
                            //sendIM
                            CustomeChatMessage messageContent = new CustomeChatMessage();
                            // The extra joins the title and the server-assigned notice id with
                            // "/lz/"; for example, title "Exam" and id "15" give "Exam/lz/15". The
                            // body travels separately as content.
                            messageContent.setExtra(title + "/lz/" + listBean.id);
                            messageContent.setContent(content);
                            // Targets the group conversation whose id is gid.
                            io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(gid, Conversation.ConversationType.GROUP, messageContent);
                            // No push content, push data or send callback is given, so the success
                            // toast and finish below do not wait for delivery.
                            RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
                            ToastUtil.showToast(context, getResources().getString(R.string.release_success), Toast.LENGTH_SHORT);
                            // Result code 200 with an empty Intent tells the caller that a notice
                            // was published.
                            setResult(200, new Intent());
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            } else if (code.equals("-1")) {
                // Code "-1" is handled as a network failure.
                netError();
            } else {
                // Any other code shows the server's message from objs[2].
                String msgStr = (String) objs[2];
                ToastUtil.showToast(context, msgStr, Toast.LENGTH_SHORT);
            }
        }
    };
}
