/*
 * Handles phone and password sign-in and, when started with type 2, adding a related account.
 * onCreate goes straight to MainActivity if a token exists and type is not 2; otherwise it shows
 * the form. Submitting validates the input and calls JsonUtils.phoneLogin with what 10. The
 * handler listener then either saves the user and opens MainActivity or, for type 2, chains
 * addRelatedAccount with what 87 and returns the new AccountListBean to the caller through
 * setResult(200). The screen also registers as a NoticeObserver so it closes after a registration
 * notice, and it relays results from RegistActivity and ForgetPwdActivity.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.AccountListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, NoticeObserver.Observer {

    private EditText phoneEdit, pwdEdit;
    private LinearLayout remLinear;
    private ImageView remImg, pwdSeeImg;
    private TextView submitText, forgetPwdText;
    private RelativeLayout pwdSeeRela;


    /**
     * Filled from the JPush registration ID in initView and sent with each login request.
     */
    private String device_id = "";
    /**
     * Mirrors the stored remember-password flag; the remember row toggles it and each toggle is
     * persisted.
     */
    private boolean pwdTag = false;
    /**
     * Kept from the last submit so the handler can attach it to the saved user or to the returned
     * account.
     */
    private String pwd = "";
    private boolean isShowPwd = false;
    /**
     * 2 means the screen adds a related account instead of logging in; it is read from the "type"
     * extra and defaults to 0.
     */
    private int type = 0;
    private String phone = "";

    private MyHandler handler;
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs[0] is the parsed list, objs[1] the status code string, and objs[2] the error
            // message shown for any other code.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];

            // When adding an account the dialog stays open for the follow-up request
            if (msg.what == 10) {
                if (type != 2) {
                    LoadDialog.dismiss(context);
                }
            } else {
                LoadDialog.dismiss(context);
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 10:
                        List<UserBean> resultList1 = (List<UserBean>) objs[0];
                        // A null or empty list leaves the screen unchanged and shows no message.
                        if (resultList1 != null && resultList1.size() > 0) {
                            UserBean userBean1 = resultList1.get(0);
                            if (type == 2) {
                                // For type 2 the login only checks the credentials: the
                                // related-account request is sent under the signed-in user's token
                                // from userBean, and the stored user is not replaced.
                                JsonUtils.addRelatedAccount(context, userBean.token, phone, pwd, 87, handler);
                                return;
                            }


                            // Storing the entered password lets initView prefill it on a later
                            // visit when remember-password is on.
                            userBean1.pwd = pwd;
                            UserInfoUtil.saveUserBean(context, userBean1);
                            ToastUtil.showToast(context, getResources().getString(R.string.login_success), 0);
                            startActivity(new Intent(context, MainActivity.class));
                            finish();
                        }
                        break;
                    case 87:
                        List<AccountListBean> resultList = (List<AccountListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            ToastUtil.showToast(context, getResources().getString(R.string.add_success), 0);
                            Intent intent = new Intent();
                            AccountListBean bean = resultList.get(0);
                            // The caller receives the entered password together with the account,
                            // under the "AccountListBean" extra with result code 200.
                            bean.pwd = pwd;
                            intent.putExtra("AccountListBean", bean);
                            setResult(200, intent);
                            finish();
                        }
                        break;

                }
            } else if (msgCode.equals("-1")) {
                // Needed for a failed what-10 request in type 2, where the top of this method left
                // the dialog open.
                LoadDialog.dismiss(context);
                netError();
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
        }

        // A stored token means a session already exists, so the form is skipped, except in
        // add-account mode, which shows the form.
        if (TextUtil.isValidate(userBean.token) && type != 2) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);

        } else {
            init();
            initStat();
            initView();
        }
    }

    private void initView() {
        device_id = JPushInterface.getRegistrationID(context);
        NoticeObserver.getInstance().addObserver(this);
        if (type == 2) {
            headTitle.setText(getResources().getString(R.string.add_account));
        } else {
            headTitle.setText(getResources().getString(R.string.login));
        }
        // The header's right slot becomes a text register button and its image is hidden.
        headRight.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setText(getResources().getString(R.string.regist));
        if (type == 2) {
            headLeft.setVisibility(View.VISIBLE);
        } else {
            headLeft.setVisibility(View.INVISIBLE);
        }


        phoneEdit = (EditText) findViewById(R.id.login_activity_phone);
        pwdEdit = (EditText) findViewById(R.id.login_activity_pwd);
        remImg = (ImageView) findViewById(R.id.login_activity_rem_img);
        remLinear = (LinearLayout) findViewById(R.id.login_activity_rem_pwd);
        pwdSeeRela = (RelativeLayout) findViewById(R.id.login_activity_see_pwd_rela);
        pwdSeeImg = (ImageView) findViewById(R.id.login_activity_see_pwd_img);
        submitText = (TextView) findViewById(R.id.login_activity_submit);
        forgetPwdText = (TextView) findViewById(R.id.login_activity_forget_pwd);
        submitText = (TextView) findViewById(R.id.login_activity_submit);

        pwdTag = UserInfoUtil.getPwdTag(context);
        // Prefill happens only for a normal login; in add-account mode the fields start empty.
        if (pwdTag && type != 2) {
            remImg.setBackgroundResource(R.drawable.login_check_img_press);
            phoneEdit.setText(userBean.phone);
            pwdEdit.setText(userBean.pwd);
        }


        headRight.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        pwdSeeRela.setOnClickListener(this);
        remLinear.setOnClickListener(this);
        submitText.setOnClickListener(this);
        headLeft.setOnClickListener(this);

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_right:
                Intent intent = new Intent(context, RegistActivity.class);
                // The type is forwarded to the registration screen; a 200 result comes back to
                // onActivityResult under request 102.
                intent.putExtra("type", type);
                startActivityForResult(intent, 102);
                break;
            case R.id.head_left:
                finish();
                break;
            case R.id.login_activity_see_pwd_rela:
                // Switches between plain and masked display; isShowPwd flips after each tap.
                if (!isShowPwd) {
                    pwdSeeImg.setBackgroundResource(R.drawable.see_img_press);
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdSeeImg.setBackgroundResource(R.drawable.see_img);
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isShowPwd = !isShowPwd;
                break;
            case R.id.login_activity_rem_pwd:
                if (pwdTag) {
                    remImg.setBackgroundResource(R.drawable.login_check_img);
                } else {
                    remImg.setBackgroundResource(R.drawable.login_check_img_press);
                }
                pwdTag = !pwdTag;
                // Persisted at once, whether or not the login later succeeds.
                UserInfoUtil.rememberPwd(context, pwdTag);
                break;
            case R.id.login_activity_forget_pwd:
                startActivityForResult(new Intent(context, ForgetPwdActivity.class), 101);
                break;
            case R.id.login_activity_submit:
                // The phone is trimmed but the password is taken as typed, so spaces count toward
                // the six-character minimum.
                phone = phoneEdit.getText().toString().trim();
                pwd = pwdEdit.getText().toString();
                if (TextUtil.isEmpty(phone)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.phone_null), 0);
                } else if (TextUtil.isEmpty(pwd)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_null), 0);
                } else if (pwd.length() < 6) {
                    ToastUtil.showToast(context, getResources().getString(R.string.pwd_length_error), 0);
                } else {
                    // handlerListener closes this dialog when the response arrives.
                    LoadDialog.show(context, getResources().getString(R.string.logining));
                    JsonUtils.phoneLogin(context, phone, pwd, device_id, 10, handler);
                }
                break;
        }
    }

    @Override
    public <T> void update(String key, T t) {
        // In add-account mode this notice is ignored; that case finishes through the 102 result in
        // onActivityResult instead.
        if (key.equals("NOTICE_REG_SUCCESS") && type != 2) {
            Intent intent = new Intent();
            setResult(200, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The forgot-password screen returns a phone and password that only refill the fields, so
        // the user still has to submit.
        if (requestCode == 101 && resultCode == 200 && data != null) {
            String phone = data.getStringExtra("phone");
            String pwd = data.getStringExtra("pwd");

            phoneEdit.setText(phone);
            pwdEdit.setText(pwd);
        } else if (requestCode == 102 && resultCode == 200 && data != null) {
            // Forwards the account registered in RegistActivity to this screen's caller with code
            // 200; the extra is added to the same Intent object passed to setResult.
            AccountListBean bean = (AccountListBean) data.getSerializableExtra("AccountListBean");
            Intent intent = new Intent();
            setResult(200, intent);
            intent.putExtra("AccountListBean", bean);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer that initView registered, so notices stop reaching a destroyed
        // screen.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
