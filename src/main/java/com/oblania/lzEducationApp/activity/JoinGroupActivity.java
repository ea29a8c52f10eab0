/*
 * Collects what is needed to apply to join a group: the target group, an identity, a job, an
 * introduction and, for some groups, an answer to the group's question. The group comes from a
 * GroupDetailsBean extra copied into a GroupListBean, or from SearchGroupActivity through request
 * 101. Its check_type decides whether the name and question rows appear or the group is refused at
 * once. Identity and job come back from IdentityChooseActivity (103) and JobChooseActivity (104),
 * and choosing a new identity clears the job. Apply checks the fields per check_type and sends
 * applyJoinGroup with what code 68; on success the handler notifies and closes.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.GroupListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SendMsgUtils;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

public class JoinGroupActivity extends BaseActivity implements View.OnClickListener {

    private TextView searchText; // 搜索
    private TextView nameText; // 群名称
    /**
     * Tapping this row opens the identity chooser, and tapping zwLinear opens the job chooser.
     */
    private LinearLayout sfLinear;
    private TextView sfText; // 身份
    private LinearLayout zwLinear;
    private TextView zwText; // 职务
    private EditText jjEdit; // 简介
    private TextView applyText; // 申请入群

    private LinearLayout questLinear; // 提问
    private EditText questEdit;

    private MyHandler handler;

    /**
     * The group being applied to. Null means no joinable group, and the identity, job and apply
     * actions all check it first. It is reset to null for check_type 2 and 3.
     */
    private GroupListBean groupListBean;

    private LinearLayout nameLinear;
    private GroupDetailsBean detailsBean;

    /**
     * Both start empty. job is cleared each time a new identity comes back, because the job list
     * is requested for a given identity.
     */
    private String identity = "";
    private String job = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_group_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            detailsBean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
        }

        headTitle.setText(getResources().getString(R.string.join_group));

        searchText = (TextView) findViewById(R.id.join_group_activity_search);
        nameLinear = (LinearLayout) findViewById(R.id.join_group_activity_name_linear);
        // The name row stays hidden until a group with check_type 1, 4, 5 or 6 is shown.
        nameLinear.setVisibility(View.GONE);
        nameText = (TextView) findViewById(R.id.join_group_activity_name);
        sfLinear = (LinearLayout) findViewById(R.id.join_group_activity_sf_linear);
        sfText = (TextView) findViewById(R.id.join_group_activity_sf);
        zwLinear = (LinearLayout) findViewById(R.id.join_group_activity_zw_linear);
        zwText = (TextView) findViewById(R.id.join_group_activity_zw);
        jjEdit = (EditText) findViewById(R.id.join_group_activity_jj);
        questLinear = (LinearLayout) findViewById(R.id.join_group_activity_quest_linear);
        questEdit = (EditText) findViewById(R.id.join_group_activity_quest_edit);
        applyText = (TextView) findViewById(R.id.join_group_activity_apply);

        if (detailsBean != null) {
            // Only the fields this screen uses are copied, so both entry paths (extra and search
            // result) work with the same GroupListBean type.
            groupListBean = new GroupListBean();
            groupListBean.id = detailsBean.id;
            groupListBean.uid = detailsBean.uid;
            groupListBean.type = detailsBean.type;
            groupListBean.check_type = detailsBean.check_type;
            groupListBean.name = detailsBean.name;
            groupListBean.question = detailsBean.question;

            // 1 and 4 show the name, 2 and 3 show an error toast and drop the group, and 5 and 6
            // also show the question row. Any other value leaves the rows hidden but keeps the
            // group. onActivityResult repeats these branches for search results.
            if (groupListBean.check_type.equals("1")) {
                nameLinear.setVisibility(View.VISIBLE);
                nameText.setText(groupListBean.name);
                questLinear.setVisibility(View.GONE);
            } else if (groupListBean.check_type.equals("2")) {
                ToastUtil.showToast(context, getResources().getString(R.string.join_group_error1), 0);
                groupListBean = null;
                questLinear.setVisibility(View.GONE);
            } else if (groupListBean.check_type.equals("3")) {
                ToastUtil.showToast(context, getResources().getString(R.string.join_group_error2), 0);
                groupListBean = null;
                questLinear.setVisibility(View.GONE);
            } else if (groupListBean.check_type.equals("4")) {
                nameLinear.setVisibility(View.VISIBLE);
                nameText.setText(groupListBean.name);
                questLinear.setVisibility(View.GONE);
            } else if (groupListBean.check_type.equals("5") || groupListBean.check_type.equals("6")) {
                nameLinear.setVisibility(View.VISIBLE);
                nameText.setText(groupListBean.name);
                // The question itself becomes the hint, so the answer box starts empty.
                questEdit.setHint("提示：" + groupListBean.question);
                questLinear.setVisibility(View.VISIBLE);
            }
        }

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        searchText.setOnClickListener(this);
        sfLinear.setOnClickListener(this);
        zwLinear.setOnClickListener(this);
        questLinear.setOnClickListener(this);
        applyText.setOnClickListener(this);

        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The loading dialog shown before applyJoinGroup is closed for every response, whether
            // it succeeds or fails.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 68:
                        if (groupListBean != null) {
                            // Only check_type 1 notifies the observers and shows the joined
                            // message. Every other type sends the command "2" to the group's uid
                            // and shows the application-sent message.
                            if (groupListBean.check_type.equals("1")) {
                                NoticeObserver.getInstance().notifyObservers("NOTICE_JION_GROUP", "");
                                ToastUtil.showToast(context, getResources().getString(R.string.join_group_success), 0);
                            } else {
                                SendMsgUtils.sendCommendForPrivateMsg(groupListBean.uid, "2", "");
                                ToastUtil.showToast(context, getResources().getString(R.string.apply_join_group_success), 0);
                            }
                        } else {
                            SendMsgUtils.sendCommendForPrivateMsg(groupListBean.uid, "2", "");
                            ToastUtil.showToast(context, getResources().getString(R.string.apply_join_group_success), 0);
                        }
                        // The screen closes after every successful 68 response.
                        finish();
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.join_group_activity_search:
                Intent intent1 = new Intent(context, SearchGroupActivity.class);
                // 101 is the request code that onActivityResult checks for a chosen search result.
                startActivityForResult(intent1, 101);
                break;
            case R.id.join_group_activity_sf_linear:
                if (groupListBean == null) {
                    ToastUtil.showToast(context, getResources().getString(R.string.join_group_null), 0);
                } else {
                    Intent intent = new Intent(context, IdentityChooseActivity.class);
                    intent.putExtra("identity", identity);
                    intent.putExtra("gType", groupListBean.type);
                    // The group type and current identity are passed so the identity chooser can
                    // work with this group's type.
                    startActivityForResult(intent, 103);
                }
                break;
            case R.id.join_group_activity_zw_linear:
                if (groupListBean == null) {
                    ToastUtil.showToast(context, getResources().getString(R.string.join_group_null), 0);
                } else {
                    // A job can be picked only after an identity, because JobChooseActivity sends
                    // the identity in its job-list request.
                    if (TextUtil.isValidate(identity)) {
                        Intent intent = new Intent(context, JobChooseActivity.class);
                        intent.putExtra("job", job);
                        intent.putExtra("identity", identity);
                        intent.putExtra("gType", groupListBean.type);
                        startActivityForResult(intent, 104);
                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.choose_identity), 0);
                    }
                }
                break;
            case R.id.join_group_activity_apply:
                // Both fields are read and trimmed, so input of only spaces becomes empty before
                // the checks below.
                String remark = jjEdit.getText().toString().trim();
                String answer = questEdit.getText().toString().trim();

                // Checks run in order: group, identity, job, then the checks for the group's type.
                // The first one that fails shows its toast, and nothing is sent.
                if (groupListBean == null) {
                    ToastUtil.showToast(context, getResources().getString(R.string.join_group_null), 0);
                } else if (TextUtils.isEmpty(identity)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.identity_null), 0);
                } else if (TextUtil.isEmpty(job)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.job_null), 0);
                } else {
                    // Type 4 needs an introduction, and 5 and 6 need an introduction and an
                    // answer. Every other type sends empty remark and answer values even when the
                    // fields were filled; for example, type 1 with typed text still sends "".
                    if (groupListBean.check_type.equals("4")) {
                        // 需要填写简介
                        if (TextUtil.isEmpty(remark)) {
                            ToastUtil.showToast(context, getResources().getString(R.string.jj_null), 0);
                        } else {
                            LoadDialog.show(context, getResources().getString(R.string.loading));
                            JsonUtils.applyJoinGroup(context, userBean.token, groupListBean.id, identity, job, remark, "", 68, handler);
                        }
                    } else if (groupListBean.check_type.equals("5") || groupListBean.check_type.equals("6")) {
                        // 需要填写简介并回答问题
                        if (TextUtil.isEmpty(remark)) {
                            ToastUtil.showToast(context, getResources().getString(R.string.jj_null), 0);
                        } else {
                            if (TextUtil.isEmpty(answer)) {
                                ToastUtil.showToast(context, getResources().getString(R.string.quest_null), 0);
                            } else {
                                LoadDialog.show(context, getResources().getString(R.string.loading));
                                JsonUtils.applyJoinGroup(context, userBean.token, groupListBean.id, identity, job, remark, answer, 68, handler);
                            }
                        }
                    } else {
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        JsonUtils.applyJoinGroup(context, userBean.token, groupListBean.id, identity, job, "", "", 68, handler);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results count only with code 200, the code that the chooser screens set.
        if (requestCode == 101 && resultCode == 200) {
            // 获取搜索群后返回
            if (data != null) {
                // The search result replaces any earlier group and goes through the same
                // check_type branches as initView.
                groupListBean = (GroupListBean) data.getSerializableExtra("GroupListBean");
                if (groupListBean.check_type.equals("1")) {
                    nameLinear.setVisibility(View.VISIBLE);
                    nameText.setText(groupListBean.name);
                    questLinear.setVisibility(View.GONE);
                } else if (groupListBean.check_type.equals("2")) {
                    ToastUtil.showToast(context, getResources().getString(R.string.join_group_error1), 0);
                    groupListBean = null;
                    questLinear.setVisibility(View.GONE);
                } else if (groupListBean.check_type.equals("3")) {
                    ToastUtil.showToast(context, getResources().getString(R.string.join_group_error2), 0);
                    groupListBean = null;
                    questLinear.setVisibility(View.GONE);
                } else if (groupListBean.check_type.equals("4")) {
                    nameLinear.setVisibility(View.VISIBLE);
                    nameText.setText(groupListBean.name);
                    questLinear.setVisibility(View.GONE);
                } else if (groupListBean.check_type.equals("5") || groupListBean.check_type.equals("6")) {
                    nameLinear.setVisibility(View.VISIBLE);
                    nameText.setText(groupListBean.name);
                    questEdit.setHint("提示：" + groupListBean.question);
                    questLinear.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 103 && resultCode == 200) {
            if (data != null) {
                // A new identity clears job and its label, so a job chosen for the old identity is
                // not sent with the new one.
                identity = data.getStringExtra("s");
                sfText.setText(identity);
                job = "";
                zwText.setText("");
            }
        } else if (requestCode == 104 && resultCode == 200) {
            // 获取职务返回
            if (data != null) {
                // The job picker returns the chosen name in the same "s" extra that the identity
                // result uses.
                job = data.getStringExtra("s");
                zwText.setText(job);
            }
        }
        // super is called only after the result has been handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
