/*
 * Feedback form: four fields are checked for emptiness and then sent to the server with the user's
 * token. The reply arrives on MyHandler as an Object[] whose second element is a status code. The
 * activity closes only on a "200" reply for request 35.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText titleEdit;//标题
	private EditText contentEdit;//内容
	private EditText nameEdit;//联系人
	private EditText phoneEdit;//联系方式
	private TextView submitText;//提交

	private MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		// initView runs after init() and initStat() because it uses the inherited headTitle and
		// headLeft views.
		init();
		initStat();
		initView();
	}

	private void initView() {
		headTitle.setText(getResources().getString(R.string.feedback));
		titleEdit = (EditText) findViewById(R.id.feedback_activity_title);
		contentEdit = (EditText) findViewById(R.id.feedback_activity_content);
		nameEdit = (EditText) findViewById(R.id.feedback_activity_name);
		phoneEdit = (EditText) findViewById(R.id.feedback_activity_phone);
		submitText = (TextView) findViewById(R.id.feedback_activity_submit);

		headLeft.setOnClickListener(this);
		submitText.setOnClickListener(this);

		// The handler is created here, so it exists before any submit click can pass it to
		// JsonUtils.
		handler = new MyHandler<>(this);
		handler.setOnHandlerListener(handlerListener);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_left:
				finish();
				break;
			case R.id.feedback_activity_submit:
				// All four inputs are trimmed, so a field of only spaces counts as empty.
				String title = titleEdit.getText().toString().trim();
				String content = contentEdit.getText().toString().trim();
				String linkman = nameEdit.getText().toString().trim();
				String phone = phoneEdit.getText().toString().trim();
				// Checks run in field order and only the first failure is shown; with both title
				// and content blank, only the title message appears.
				if (TextUtil.isEmpty(title)) {
					ToastUtil.showToast(context, getResources().getString(R.string.title_null), 0);
				} else if (TextUtil.isEmpty(content)) {
					ToastUtil.showToast(context, getResources().getString(R.string.content_null), 0);
				} else if (TextUtil.isEmpty(linkman)) {
					ToastUtil.showToast(context, getResources().getString(R.string.name_null1), 0);
				} else if (TextUtil.isEmpty(phone)) {
					ToastUtil.showToast(context, getResources().getString(R.string.phone_null1), 0);
				} else {
					// The loading dialog stays up until handlerMessage dismisses it, which it does
					// for every reply code.
					LoadDialog.show(context, getResources().getString(R.string.loading));
					// 35 is the request id; the listener matches it against msg.what.
					JsonUtils.feedback(context, userBean.token, title, content, linkman, phone, 35, handler);
				}
				break;
			default:
				break;
		}
	}

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			// Replies carry an array: index 1 is the status code string, index 2 the server's
			// message text.
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			LoadDialog.dismiss(context);
			// "200" means success, "-1" a network failure; any other code shows the server's
			// message and keeps the form open for another try.
			if (msgCode.equals("200")) {
				switch (msg.what) {
					case 35:
						ToastUtil.showToast(context, getResources().getString(R.string.feedback_success), 0);
						finish();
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
