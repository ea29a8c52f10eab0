/*
 * Shows the current user's avatar and nickname with a line asking them to approve a login, then
 * lets them confirm the pending login named by the "sid" extra. Tapping submit shows a loading
 * dialog and sends confirmLogin with the user token, sid and request code 105 through handler.
 * handlerListener later dismisses the dialog and, on code "200", toasts success and closes the
 * screen.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.MyHandler.OnHandlerListener;
import com.oblania.lzEducationApp.util.TimeRender;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

/**确认登录界面
 * 
 */
public class SureLoginActivity extends BaseActivity implements OnClickListener{

	private ImageView headImg;
	private TextView nickNameText, desText, submitText;
	
	private MyHandler handler;
	/**
	 * Filled from the "sid" intent extra in initView and sent unchanged with the confirmation.
	 */
	private String sid = ""; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sure_login_activity);
		
		init();
		initStat();
		initView();
	}
	
	private void initView(){
		if (getIntent() != null) {
			 sid = getIntent().getStringExtra("sid");
		}
		
		headTitle.setText(getResources().getString(R.string.s_login));
		
		headImg = (ImageView) findViewById(R.id.sure_login_activity_head_img);
		nickNameText = (TextView) findViewById(R.id.sure_login_activity_nick);
		desText = (TextView) findViewById(R.id.sure_login_activity_des);
		submitText = (TextView) findViewById(R.id.sure_login_activity_submit);
		
		// Avatar and nickname are filled only when a user is loaded; the description line is set
		// in every case.
		if (userBean != null) {
			GlideUtils.disPlayImgAvder(context, userBean.avatar, headImg);
			nickNameText.setText(userBean.nickname);
		}
		// The time shown is read from TimeRender when the screen is built.
		desText.setText("你的账号于" + TimeRender.getFullDateString3() + "申请登录");
		
		headLeft.setOnClickListener(this);
		submitText.setOnClickListener(this);
		
		// The handler must exist before submit can be tapped, since onClick passes it to
		// confirmLogin as the reply target.
		handler = new MyHandler<SureLoginActivity>(this);
		handler.setOnHandlerListener(handlerListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;

		case R.id.sure_login_activity_submit:
			LoadDialog.show(context, getResources().getString(R.string.logining));
			// 105 is the what code that handlerListener matches to recognise this reply.
			JsonUtils.confirmLogin(context, userBean.token, sid, 105, handler);
			break;
		}
	}
	
	private OnHandlerListener handlerListener = new OnHandlerListener(){

		@Override
		public void handlerMessage(Message msg) {
			// Reply layout used here: objs[1] holds the status code as a string, and objs[2] holds
			// the server message shown on other failures.
			Object[] objs = (Object[])msg.obj; 
			String msgCode = (String) objs[1];
			
			// The dialog is dismissed before branching, so it closes on success, network error and
			// server error alike.
			LoadDialog.dismiss(context);
			
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 105:
					ToastUtil.showToast(context, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT);
					finish();
					break;

				default:
					break;
				}
			}else if (msgCode.equals("-1")) {
				netError();
			}else {
				ToastUtil.showToast(context, (String)objs[2], Toast.LENGTH_SHORT);
			}
		}
		
	};

}
