/*
 * Shows the group-management menu for one group: it reads the group details passed in by the
 * launching screen and wires each menu row to open its own screen with the data that screen needs.
 * On start it sends a checkInGroup request for this group, tagged with request code 50. The reply
 * reaches handlerListener, and its first item is kept in checkInGroupBean, which is later handed
 * to the join-method screen. The activity also listens for group notices, so that changes made on
 * those other screens are copied back into the shared group bean. It unregisters from the notices
 * in onDestroy.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.CheckInGroupBean;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.List;

/**
 * 群管理
 */
public class GroupManageActivity extends BaseActivity implements
		View.OnClickListener, NoticeObserver.Observer {
	/**
	 * Rows of the menu. A click is routed in onClick by the tapped view's id, not by which field
	 * holds the view.
	 */
	private RelativeLayout rela1,
	// 群组设置信息栏
			cySetRela,
			// 成员设置
			txRela,
			// 群头衔
			jyRela,
			// 群禁言
			jqfsRela,
			// 加群方式
			zrRela,
			// 群转让
			jsRela,
			// 解散群
			inviteRela;
	// 邀请群成员
	private GroupDetailsBean bean;
	private MyHandler handler;
	/**
	 * Stays null until a code-50 reply with at least one item arrives. A tap on the join-method
	 * row before then passes null to JoinGroupWayActivity.
	 */
	private CheckInGroupBean checkInGroupBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_manage_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		if (getIntent() != null) {
			// The same extra key is used when this bean is passed on to the title, silence and
			// invite screens.
			bean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
		}
		// Registered here and removed in onDestroy, so update() can patch bean and
		// checkInGroupBean while the screen exists.
		NoticeObserver.getInstance().addObserver(this);

		headTitle.setText(getResources().getString(R.string.group_manage));
		rela1 = (RelativeLayout) findViewById(R.id.group_manage_activity_edit_group_rela);
		cySetRela = (RelativeLayout) findViewById(R.id.group_manage_activity_cy_set_linear);
		txRela = (RelativeLayout) findViewById(R.id.group_manage_activity_tx_rela);
		jyRela = (RelativeLayout) findViewById(R.id.group_manage_activity_jy_rela);
		jqfsRela = (RelativeLayout) findViewById(R.id.group_manage_activity_jq_fs_rela);
		zrRela = (RelativeLayout) findViewById(R.id.group_manage_activity_zr_rela);
		jsRela = (RelativeLayout) findViewById(R.id.group_manage_activity_invite_rela);
		inviteRela = (RelativeLayout) findViewById(R.id.group_manage_activity_js_rela);

		headLeft.setOnClickListener(this);
		rela1.setOnClickListener(this);
		cySetRela.setOnClickListener(this);
		txRela.setOnClickListener(this);
		jyRela.setOnClickListener(this);
		jqfsRela.setOnClickListener(this);
		zrRela.setOnClickListener(this);
		inviteRela.setOnClickListener(this);
		jsRela.setOnClickListener(this);

		handler = new MyHandler<GroupManageActivity>(this);
		handler.setOnHandlerListener(handlerListener);
		// Request code 50 tags the reply so handlerMessage can recognise it. bean must already be
		// set from the intent at this point, because bean.id is read here.
		JsonUtils.checkInGroup(context, userBean.token, bean.id, 50, handler);
	}

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@SuppressWarnings("unchecked")
		public void handlerMessage(Message msg) {
			// Replies are packed as an Object array: index 0 holds the parsed result, index 1 the
			// status code as a string, and index 2 the message shown to the user for other codes.
			Object[] objs = (Object[]) msg.obj;

			String msgCode = (String) objs[1];

			// The loading dialog is closed on every reply, whether it succeeded or failed.
			LoadDialog.dismiss(context);

			// Code "200" is success and "-1" is handled as a network failure. Any other code shows
			// the server message from objs[2].
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 50:
					List<CheckInGroupBean> resultList = (List<CheckInGroupBean>) objs[0];
					if (resultList != null && resultList.size() > 0) {
						// Only the first entry of the result is kept, and an empty or null list
						// leaves the field unchanged.
						checkInGroupBean = resultList.get(0);
					}
					break;
				default:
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
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.group_manage_activity_edit_group_rela:
			// 编辑群信息
			intent = new Intent(context, EditGroupInfoActivity.class);
			intent.putExtra("gBean", bean);
			startActivity(intent);
			break;
		case R.id.group_manage_activity_cy_set_linear:
			startActivity(new Intent(context, GroupMemberSetActivity.class));
			break;
		case R.id.group_manage_activity_tx_rela:
			// 群头衔管理
			intent = new Intent(context, GroupTitleActivity.class);
			intent.putExtra("GroupDetailsBean", bean);
			startActivity(intent);
			break;
		case R.id.group_manage_activity_jy_rela:
			intent = new Intent(context, GroupDisableSendMsgActivity.class);
			intent.putExtra("GroupDetailsBean", bean);
			startActivity(intent);
			break;
		case R.id.group_manage_activity_jq_fs_rela:
			intent = new Intent(context, JoinGroupWayActivity.class);
			intent.putExtra("gBean", bean);
			// This may still be null if the check reply has not arrived or was empty.
			intent.putExtra("CheckInGroupBean",checkInGroupBean);
			startActivity(intent);
			break;
		case R.id.group_manage_activity_zr_rela:
			intent = new Intent(context, TransferGroupActivity.class);
			// The transfer and dissolve screens receive only the group id, not the whole bean.
			intent.putExtra("gid", bean.id);
			startActivity(intent);
			break;
		case R.id.group_manage_activity_js_rela:
			intent = new Intent(context, DissolveGroupActivity.class);
			intent.putExtra("gid", bean.id);
			startActivity(intent);
			break;
		case R.id.group_manage_activity_invite_rela:
			intent = new Intent(context, GroupForFriendListActivity.class);
			intent.putExtra("GroupDetailsBean", bean);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	

	@Override
	public <T> void update(String key, T t) {
		// Dismissing the group also closes this screen.
		if (key.equals("NOTICE_DISMISS_GROUP")) {
			finish();
		}else if(key.equals("NOTICE_SILENT_GROUP")){
			bean.is_silent=(String) t;
		}else if(key.equals("NOTICE_CHECK_TYPE_GROUP")){
			// The change is dropped if no check reply has been stored yet.
			if (checkInGroupBean!=null) {
				checkInGroupBean.check_type=(String)t;	
			}
		}else if(key.equals("NOTICE_UPDATE_GROUP_NAME")){
			// The payload is comma-separated and only the second field is used. For example,
			// "g1,New name" sets the name to "New name".
			String[] s = ((String)t).split(",");
			bean.name=s[1];
		}else if(key.equals("NOTICE_CHECK_TYPE_GROUP1")){
			// The -1 limit keeps trailing empty fields. So "Q," gives question "Q" and answer "",
			// instead of a one-element array that would fail on s[1].
			String[] s = ((String)t).split(",", -1);
			bean.question=s[0];
			bean.answer=s[1];
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NoticeObserver.getInstance().removeObserver(this);
	}
}
