/*
 * Lets the user dissolve a group after confirming with a verification code sent to a phone number.
 * The group id arrives in the launching intent. A click sends one of two requests through
 * JsonUtils: request code 11 sends the code and request code 52 dissolves the group. MyHandler
 * delivers both replies to handlerListener. When code 52 succeeds, the screen posts a notice,
 * clears the group's local chat data in the IM library and closes.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.CheckFormatUtil;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.TimeCount;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 解散群组
 *
 */
public class DissolveGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent extra "gid" in initView, and used by both the dissolve request and the
     * IM cleanup callbacks.
     */
    private String gid = "";
    private MyHandler handler;
    private TextView phoneEdit, codeEdit, getCodeText, sureText;
    /**
     * Countdown for the get-code view, built in initView with 60000 ms total and 1000 ms ticks.
     */
    private TimeCount time;
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Reply layout as used here: objs[1] is the status string, where "200" is success and
            // "-1" is a network failure, and objs[2] is the server message shown for any other
            // status.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Dismissed before branching, so the loading dialog closes whether the reply succeeds
            // or fails.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 11:
                        ToastUtil.showToast(context, getResources().getString(R.string.
                                send_ver_success), Toast.LENGTH_SHORT);
                        break;
                    case 52:
                        ToastUtil.showToast(context, getResources().getString(R.string.js_success)
                                , Toast.LENGTH_SHORT);
                        //通知群组已解散
                        NoticeObserver.getInstance().notifyObservers("NOTICE_DISMISS_GROUP", "");

                        //清除本地群组聊天数据
                        RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, gid, new
                                RongIMClient.ResultCallback<Conversation>() {
                                    @Override
                                    public void onSuccess(Conversation conversation) {
                                        RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP,
                                                gid, new RongIMClient.ResultCallback<Boolean>() {
                                                    @Override
                                                    public void onSuccess(Boolean aBoolean) {
                                                        //删除会话列表中指定类型指定ID的会话。
                                                        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, gid, null);
                                                    }

                                                    @Override
                                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                    }
                                });

                        // The activity finishes straight away without waiting for the async
                        // cleanup; the callbacks still read the gid field.
                        finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dissolve_group_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            gid = getIntent().getStringExtra("gid");
        }
        headTitle.setText(getResources().getString(R.string.dissolve_group));
        phoneEdit = (TextView) findViewById(R.id.dissolve_group_activity_phone);
        codeEdit = (TextView) findViewById(R.id.dissolve_group_activity_code);
        getCodeText = (TextView) findViewById(R.id.dissolve_group_activity_get_code);
        sureText = (TextView) findViewById(R.id.dissolve_group_activity_sure);


        // 60000 ms total at 1000 ms intervals, which gives a 60-step countdown on getCodeText.
        time = new TimeCount(60000, 1000, getCodeText);

        headLeft.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        sureText.setOnClickListener(this);

        // The handler exists only after initView, so both requests can be sent only once the view
        // setup is done.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.dissolve_group_activity_get_code:
                // The phone is checked for emptiness before its format, so an empty field shows
                // the "null" message and not the format error.
                String phoneStr1 = phoneEdit.getText().toString().trim();
                if (TextUtil.isEmpty(phoneStr1)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null1), Toast.LENGTH_SHORT);
                    return;
                }
                if (!CheckFormatUtil.checkPhone(phoneStr1)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_error), Toast
                            .LENGTH_SHORT);
                    return;
                }
                // The countdown starts before the request is sent, so it runs even if sending the
                // code later fails.
                time.start();
                JsonUtils.sendPhoneCode(context, phoneStr1, "dismiss_group", 11, handler);
                break;
            case R.id.dissolve_group_activity_sure:
                // Validation runs in this order: phone empty, code empty, phone format. The phone
                // is only validated; only the token, gid and code go to dismissGroup.
                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                if (TextUtil.isEmpty(phone)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null1), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(code)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.code_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (!CheckFormatUtil.checkPhone(phone)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_error), Toast
                            .LENGTH_SHORT);
                    return;
                }
                // The loading dialog is shown only for the dissolve request; handlerListener
                // closes it when the reply comes.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.dismissGroup(context, userBean.token, gid, code, 52, handler);
                break;
        }
    }
}
