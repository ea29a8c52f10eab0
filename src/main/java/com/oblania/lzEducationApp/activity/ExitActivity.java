/*
 * Logout screen: tapping the exit button clears the stored user, logs out of RongIM and opens the
 * login screen in a new task, while the back key is swallowed so this button is the only way off
 * the screen.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import io.rong.imkit.RongIM;

/**
 * 退出登录
 */
public class ExitActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_activity);
		findViewById(R.id.exit_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local user data is cleared before the chat logout and the move to the login
				// screen.
				UserInfoUtil.clearUserBean(context);
				RongIM.getInstance().logout();
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				// NEW_TASK starts login in its own task, and EXCLUDE_FROM_RECENTS keeps that task
				// out of the recent-apps list.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.putExtra("status", "loginM");
				startActivity(intent);
				finish();//关闭本页
			}
		});
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key without calling super, so the activity never closes
		// this way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
