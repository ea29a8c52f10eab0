/*
 * Collects an identity and then a job for the invited users, then sends the group invitation. The
 * identity and job come back from IdentityChooseActivity and JobChooseActivity through
 * onActivityResult (codes 102 and 103), and job selection is refused until an identity is set. The
 * confirm button sends inviteJoinGroup (code 78). On success the handler sends a private command
 * message to each invited uid, returns result 200 and finishes.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.SendMsgUtils;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.Arrays;
import java.util.List;

/**
 * 设置受邀成员的身份和职务
 */
public class SetGroupIdentityActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout sfLinear;
    private TextView sfText;
    private LinearLayout zcLinear;
    private TextView zcText;
    private TextView sureText;
    /**
     * Group passed by the caller; its type goes to both choosers and its id to the invite request,
     * so it must be present before any row is clicked.
     */
    private GroupDetailsBean bean;
    private MyHandler handler;
    private String identity = "";
    private String job = "";
    /**
     * Comma-separated uids of the users to invite; sent as-is to the server and split again after
     * success.
     */
    private String uids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_group_identity_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            bean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
            uids = getIntent().getStringExtra("uids");
        }
        headTitle.setText(getResources().getString(R.string.set_sf_zw));
        sfLinear = (LinearLayout) findViewById(R.id.group_member_details_info_activity_sf_linear);
        sfText = (TextView) findViewById(R.id.group_member_details_info_activity_sf);
        zcLinear = (LinearLayout) findViewById(R.id.group_member_details_info_activity_zc_linear);
        zcText = (TextView) findViewById(R.id.group_member_details_info_activity_zc);
        sureText = (TextView) findViewById(R.id.group_member_details_info_activity_btn);

        headLeft.setOnClickListener(this);
        sfLinear.setOnClickListener(this);
        zcLinear.setOnClickListener(this);
        sureText.setOnClickListener(this);

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.group_member_details_info_activity_sf_linear:
                Intent intent1 = new Intent(context, IdentityChooseActivity.class);
                intent1.putExtra("identity", identity);
                // The current identity is passed so the chooser can show it; the group type lets
                // it offer type-specific choices.
                intent1.putExtra("gType", bean.type);
                startActivityForResult(intent1, 102);
                break;
            case R.id.group_member_details_info_activity_zc_linear:
                // The job chooser needs the chosen identity, so it only opens once one is set.
                if (TextUtil.isValidate(identity)) {
                    Intent intent2 = new Intent(context, JobChooseActivity.class);
                    intent2.putExtra("job", job);
                    intent2.putExtra("gType", bean.type);
                    intent2.putExtra("identity", identity);
                    startActivityForResult(intent2, 103);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.choose_identity), 0);
                }
                break;
            case R.id.group_member_details_info_activity_btn:
                // Identity is checked before job, so the toast names the first missing field.
                if (TextUtil.isEmpty(identity)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.choose_identity), 0);
                }else if (TextUtil.isEmpty(job)){
                    ToastUtil.showToast(context, getResources().getString(R.string.choose_job), 0);
                }else{
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.inviteJoinGroup(context, userBean.token, uids, bean.id, identity, job, 78, handler);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 with data is applied, and the choice arrives in the "s" extra;
        // picking a new identity leaves any chosen job in place.
        if (requestCode == 102 && resultCode == 200 && data != null) {
            identity = data.getStringExtra("s");
            sfText.setText(identity);
        } else if (requestCode == 103 && resultCode == 200 && data != null) {
            job = data.getStringExtra("s");
            zcText.setText(job);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 数据Handler处理事件
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The dialog is dismissed before the branch so it closes on success, network error and
            // server error alike.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 78:
                        // Each invited uid gets its own private command message with type "3" and
                        // empty content, e.g. uids "5,9" send one to "5" and one to "9".
                        List<String> list = Arrays.asList(uids.split(","));
                        for (int i = 0; i < list.size(); i++){
                            SendMsgUtils.sendCommendForPrivateMsg(list.get(i), "3", "");
                        }
                        ToastUtil.showToast(context, getResources().getString(R.string.invite_success), 0);
                        // Result code 200 tells the caller that the invitation went through.
                        setResult(200, new Intent());
                        finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                // Any status other than "200" and "-1" shows the server-supplied message from
                // objs[2].
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
}
