/*
 * Password reset: the user asks for an SMS code (request 11) and then submits phone, code and new
 * password together with the push registration id (request 13). Both requests reply through one
 * MyHandler listener that branches on msg.what. The phone and password are kept in fields between
 * submit and reply, so a successful reset can return them to the caller.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.CheckFormatUtil;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.TimeCount;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.List;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit;//手机号
	private TextView getCodeText;//获取验证码
	private EditText yzmEdit;//验证码
	private EditText pwdEdit;//密码
	private TextView submitText;//提交

	private MyHandler handler;
	private TimeCount time;
	/**
	 * Set on submit and read in the handler once the reset succeeds.
	 */
	private String phoneStr2 = "";
	private String pwdStr = "";
	/**
	 * Stays "" until initView fills it with the push registration id.
	 */
	private String device_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		headTitle.setText(getResources().getString(R.string.forget_pwd));
		// The registration id is sent with the reset request as the device id.
		device_id = JPushInterface.getRegistrationID(context);
		phoneEdit = (EditText) findViewById(R.id.forget_pwd_activity_phone);
		getCodeText = (TextView) findViewById(R.id.forget_pwd_activity_get_code);
		yzmEdit = (EditText) findViewById(R.id.forget_pwd_activity_yzm);
		pwdEdit = (EditText) findViewById(R.id.forget_pwd_activity_pwd);
		submitText = (TextView) findViewById(R.id.forget_pwd_activity_submit);

		// The timer gets 60000 ms total, 1000 ms steps and the get-code view; it is only started
		// when a code is requested.
		time = new TimeCount(60000, 1000, getCodeText);

		headLeft.setOnClickListener(this);
		submitText.setOnClickListener(this);
		getCodeText.setOnClickListener(this);

		handler = new MyHandler<>(this);
		handler.setOnHandlerListener(handlerListener);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_left:
				finish();
				break;
			case R.id.forget_pwd_activity_get_code:
				String phoneStr1 = phoneEdit.getText().toString().trim();
				// The get-code path checks only emptiness and phone format, not the code or
				// password fields.
				if (phoneStr1.equals("")) {
					ToastUtil.showToast(context, getResources().getString(R.string.phone_null1), 0);
				} else if (!CheckFormatUtil.checkPhone(phoneStr1)) {
					ToastUtil.showToast(context, getResources().getString(R.string.phone_error), 0);
				} else {
					// The timer starts before the request is sent, so it runs even if sending then
					// fails.
					time.start();
					// "find_pwd" tells the server what the code is for; 11 is the request id
					// matched in the handler.
					JsonUtils.sendPhoneCode(context, phoneStr1, "find_pwd", 11, handler);
				}
				break;
			case R.id.forget_pwd_activity_submit:
				phoneStr2 = phoneEdit.getText().toString().trim();
				String codeStr = yzmEdit.getText().toString().trim();
				// Unlike the other fields, the password is not trimmed, so spaces count toward the
				// six-character minimum: "  abcd" has length 6 and passes.
				pwdStr = pwdEdit.getText().toString();
				// Checks run in this order and stop at the first failure: empty phone, empty code,
				// bad phone format, short password.
				if (TextUtil.isEmpty(phoneStr2)) {
					ToastUtil.showToast(context, getResources().getString(R.string.phone_null1), 0);
				} else if (TextUtil.isEmpty(codeStr)) {
					ToastUtil.showToast(context, getResources().getString(R.string.code_null), 0);
				} else if (!CheckFormatUtil.checkPhone(phoneStr2)) {
					ToastUtil.showToast(context, getResources().getString(R.string.phone_error), 0);
				} else if (pwdStr.length() < 6) {
					ToastUtil.showToast(context, getResources().getString(R.string.pwd_length_error), 0);
				} else {
					LoadDialog.show(context, getResources().getString(R.string.loading));
					JsonUtils.forgetPassword(context, phoneStr2, codeStr, pwdStr, device_id, 13, handler);
				}
				break;
			default:
				break;
		}
	}

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			LoadDialog.dismiss(context);
			if (msgCode.equals("200")) {
				switch (msg.what) {
					case 11:
						ToastUtil.showToast(context, getResources().getString(R.string.send_ver_success), 0);
						break;
					case 13:
						// A "200" reply with a null or empty list shows nothing and leaves the
						// screen open.
						List<UserBean> resultList = (List<UserBean>) objs[0];
						if (resultList != null && resultList.size() > 0) {
							ToastUtil.showToast(context, getResources().getString(R.string.get_pwd_success), 0);
							Intent intent = new Intent();
							intent.putExtra("phone", phoneStr2);
							intent.putExtra("pwd", pwdStr);
							// Result code 200 and the phone and pwd extras go back to the activity
							// that started this one for a result.
							setResult(200, intent);
							finish();
						}
						break;
				}
			} else if (msgCode.equals("-1")) {
				netError();
			} else {
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
		}
	};

}
