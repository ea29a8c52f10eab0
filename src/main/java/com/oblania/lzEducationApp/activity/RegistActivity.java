/*
 * Registers a new account from a phone number, an SMS code and a password of at least six
 * characters. When the screen is opened with type 2, it also links the newly registered account to
 * the logged-in user. onClick validates input and starts requests through JsonUtils, tagging each
 * with an id: 11 sends the code, 12 registers and 87 links the account. handlerListener reads each
 * reply from an Object[] and branches on msg.what and the status string. phoneStr2 and pwdStr are
 * saved at submit because the reply handler needs them after the request returns.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.AccountListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.CheckFormatUtil;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.TimeCount;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.List;

/**
 * @Title: RegistActivity
 * @Description: 注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, pwdEdit, yzmEdit;//手机号，密码，验证码
    private TextView getCodeText, agreeText, submitText;//获取验证码按钮，用户注册约定，提交按钮
    private ImageView checkImg;//选择按钮
    private LinearLayout checkLinear;//是否勾选协议
    private MyHandler handler;

    private TimeCount time;//验证码时间

    /**
     * Filled with the JPush registration id in initView and sent with the register request.
     */
    private String device_id = "";//极光id
    /**
     * Starts true, so the agreement counts as accepted until the user toggles it; submit is
     * refused while it is false.
     */
    private boolean isCheck = true;//是否勾选
    /**
     * Kept as a field so the register reply can pass the same phone to addRelatedAccount when type
     * is 2.
     */
    private String phoneStr2 = ""; // 暂存手机号
    /**
     * Used after the register reply: copied into the saved user or account bean, or sent with
     * addRelatedAccount.
     */
    private String pwdStr = "";// 暂存密码
    /**
     * Any value other than 2, including the default 0, takes the plain path: save the user and
     * open MainActivity.
     */
    private int type = 0;   // 进入方式，2：添加子账号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_activity);
        // Keep initView last: it uses headTitle, headLeft and context, which this class never
        // assigns.
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // The type defaults to 0 when the launching Intent has no "type" extra.
            type = getIntent().getIntExtra("type", 0);
        }
        headTitle.setText(getResources().getString(R.string.regist));
        device_id = JPushInterface.getRegistrationID(context);

        phoneEdit = (EditText) findViewById(R.id.regist_activity_phone);
        getCodeText = (TextView) findViewById(R.id.regist_activity_get_code);
        yzmEdit = (EditText) findViewById(R.id.regist_activity_yzm);
        pwdEdit = (EditText) findViewById(R.id.regist_activity_pwd);
        checkLinear = (LinearLayout) findViewById(R.id.regist_activity_check_linear);
        checkImg = (ImageView) findViewById(R.id.regist_activity_check);
        agreeText = (TextView) findViewById(R.id.regist_activity_use_agree);
        submitText = (TextView) findViewById(R.id.regist_activity_submit);

        // Counts down 60000 ms in 1000 ms ticks, which is 60 one-second steps shown on the
        // get-code button.
        time = new TimeCount(60000L, 1000L, getCodeText);//构造CountDownTimer对象
        headLeft.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        checkLinear.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        submitText.setOnClickListener(this);

        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left://返回
                finish();
                break;
            case R.id.regist_activity_get_code://获取验证码
                // The phone is trimmed, so surrounding spaces do not fail the format check.
                String phoneStr1 = phoneEdit.getText().toString().trim();
                if (TextUtil.isEmpty(phoneStr1)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null1), Toast.LENGTH_SHORT);
                    return;
                }
                if (!CheckFormatUtil.checkPhone(phoneStr1)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_error), Toast.LENGTH_SHORT);
                    return;
                }
                // The countdown starts before the request is sent, so it runs even if sending the
                // code fails.
                time.start();
                // Reply id 11 has no success case in handlerListener, so a 200 reply only
                // dismisses the dialog; other codes show a network error or the server message.
                JsonUtils.sendPhoneCode(context, phoneStr1, "register", 11, handler);
                break;
            case R.id.regist_activity_submit://注册
                phoneStr2 = phoneEdit.getText().toString().trim();
                String codeStr = yzmEdit.getText().toString().trim();
                // The password is not trimmed, so spaces count toward the six-character minimum.
                pwdStr = pwdEdit.getText().toString();

                // Checks run in this order: phone empty, code empty, phone format, password empty,
                // password length, agreement. The first one that fails shows its toast and stops
                // the submit.
                if (TextUtil.isEmpty(phoneStr2)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null1), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(codeStr)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.code_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (!CheckFormatUtil.checkPhone(phoneStr2)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_error), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(pwdStr)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_null), Toast.LENGTH_SHORT);
                    return;
                }
                // For example, "12345" is rejected and "123456" passes.
                if (pwdStr.length() < 6) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_length_error), Toast.LENGTH_SHORT);
                    return;
                }
                if (!isCheck) {
                    ToastUtil.showToast(context, getResources().getString(R.string.no_agree), Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog is closed in handlerListener. For type 2 it stays open through the
                // follow-up link request.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.reg(context, phoneStr2, codeStr, pwdStr, device_id, 12, handler);
                break;
            case R.id.regist_activity_check_linear:
                // The new image matches the state isCheck is about to take: a checked box switches
                // to the unchecked drawable.
                if (isCheck) {
                    checkImg.setBackgroundResource(R.drawable.login_check_img);
                } else {
                    checkImg.setBackgroundResource(R.drawable.login_check_img_press);
                }
                isCheck = isCheck ? false : true;
                break;
            case R.id.regist_activity_use_agree:
                // Opens the user agreement page in WebActivity1 with flag 1.
                Intent intent = new Intent(context, WebActivity1.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 处理网络及其它请求
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            // Reply layout: [0] is the data list, [1] is the status string and [2] is the server
            // message, which is only read on error.
            Object[] objs = (Object[]) msg.obj;
            String code = (String) objs[1];
            // 添加子账号时，加载框留到关联账号请求结束再关闭
            if (msg.what == 12) {
                if (type != 2) {
                    LoadDialog.dismiss(context);
                }
            } else {
                LoadDialog.dismiss(context);
            }

            // "200" means success, "-1" is treated as a network failure, and any other code shows
            // the server's message.
            if (code.equals("200")) {
                switch (msg.what) {
                    case 12:
                        List<UserBean> userBeen = (List<UserBean>) objs[0];
                        // A null or empty list does nothing: no toast, and the screen stays open.
                        if (userBeen != null && userBeen.size() > 0) {
                            UserBean userBean = userBeen.get(0);
                            // Observers get the new user in both modes, before the type check.
                            NoticeObserver.getInstance().notifyObservers("NOTICE_REG_SUCCESS", userBean);
                            if (type == 2) {
                                // Sends the logged-in user's token (the inherited userBean field,
                                // not the local one) with the new phone and password. The reply
                                // comes back as id 87.
                                JsonUtils.addRelatedAccount(context, RegistActivity.this.userBean.token, phoneStr2, pwdStr, 87, handler);
                            } else {
                                ToastUtil.showToast(context, getResources().getString(R.string.regist_success), Toast.LENGTH_SHORT);
                                // The password is stored on the bean before saving, so the saved
                                // user info includes it.
                                userBean.pwd = pwdStr;
                                UserInfoUtil.saveUserBean(context, userBean);
                                // MainActivity opens and this screen finishes, so Back does not
                                // return to registration.
                                startActivity(new Intent(context, MainActivity.class));
                                finish();
                            }
                        }
                        break;
                    case 87:
                        // The first returned account gets the entered password and is sent back to
                        // the caller under "AccountListBean" with result code 200.
                        List<AccountListBean> beens = (List<AccountListBean>) objs[0];
                        if (beens != null && beens.size() > 0) {
                            ToastUtil.showToast(context, getResources().getString(R.string.add_success), Toast.LENGTH_SHORT);
                            Intent intent = new Intent();
                            AccountListBean bean = beens.get(0);
                            bean.pwd = pwdStr;
                            intent.putExtra("AccountListBean", bean);
                            setResult(200, intent);
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            } else if (code.equals("-1")) {
                // Dismissing here also closes the dialog left open for a type 2 register reply.
                LoadDialog.dismiss(context);
                netError();
            } else {
                LoadDialog.dismiss(context);
                // The server's message from objs[2] is shown as-is.
                String msgStr = (String) objs[2];
                ToastUtil.showToast(context, msgStr, Toast.LENGTH_SHORT);
            }
        }
    };


}
