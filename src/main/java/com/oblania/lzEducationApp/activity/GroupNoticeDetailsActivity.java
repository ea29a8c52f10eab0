/*
 * Shows one group notice, fetched by the "id" passed in the Intent. initView shows a loading
 * dialog and requests the detail with tag 24. handlerListener fills the avatar, name, time,
 * content and read count from the first result item and keeps it in bean. Tapping the read count
 * opens ReadDetailsActivity with the id and the read and unread counts from that bean.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupNoticeDetailBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.MyHandler.OnHandlerListener;
import com.oblania.lzEducationApp.util.TimeRender;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.List;

public class GroupNoticeDetailsActivity extends BaseActivity implements OnClickListener {
	private ImageView headImg;
	private TextView nameText;
	private TextView timeText;
	private TextView readText;
	private TextView contentText;

	private MyHandler handler;
	/**
	 * Stays null until a successful reply with at least one item, so onClick checks it before use.
	 */
	private GroupNoticeDetailBean bean;

	/**
	 * Notice id taken from the Intent; it is used both for the detail request and for
	 * ReadDetailsActivity.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_notice_details_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
		}
		headTitle.setText(getResources().getString(R.string.group_notice_details));
		headImg = (ImageView) findViewById(R.id.group_notice_details_activity_head_img);
		nameText = (TextView) findViewById(R.id.group_notice_details_activity_name);
		timeText = (TextView) findViewById(R.id.group_notice_details_activity_time);
		readText = (TextView) findViewById(R.id.group_notice_details_activity_read);
		contentText = (TextView) findViewById(R.id.group_notice_details_activity_content);

		headLeft.setOnClickListener(this);
		readText.setOnClickListener(this);

		handler = new MyHandler<GroupNoticeDetailsActivity>(this);
		handler.setOnHandlerListener(handlerListener);
		// The dialog shown here is closed in handlerListener whatever the status code.
		LoadDialog.show(context, getResources().getString(R.string.loading));
		// Tag 24 is the msg.what value handlerListener switches on.
		JsonUtils.groupNoticeDetail(context, userBean.token, id, 24, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			this.finish();
			break;
		case R.id.group_notice_details_activity_read:
			// A tap before the reply arrives, or after a failed or empty reply, finds bean null
			// and shows data_error1 instead of opening the read list.
			if (bean != null) {
				Intent intent = new Intent(context, ReadDetailsActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("read_count", bean.read_count);
				intent.putExtra("unread_count", bean.unread_count);
				startActivity(intent);
			} else {
				ToastUtil.showToast(context, getResources().getString(R.string.data_error1), Toast.LENGTH_SHORT);
			}

			break;
		default:
			break;
		}
	}

	/**************************************************
	 * http交互事件
	 **************************************************/
	private OnHandlerListener handlerListener = new OnHandlerListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void handlerMessage(Message msg) {
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// Dismissing before the status check closes the dialog on success, network failure and
			// server error alike.
			LoadDialog.dismiss(context);
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 24:
					List<GroupNoticeDetailBean> resultList = (List<GroupNoticeDetailBean>) objs[0];
					if (resultList != null && resultList.size() > 0) {
						// Only the first item of the returned list is shown; an empty or null list
						// leaves the views and bean as they were.
						bean = resultList.get(0);
						GlideUtils.disPlayImgAvder(context, bean.avatar, headImg);
						nameText.setText(bean.nickname);
						timeText.setText(TimeRender.getStrTime(bean.create_time));
						contentText.setText(bean.content);
						// Shows the read count followed by "人已读", e.g. 12 gives "12人已读".
						readText.setText(bean.read_count + "人已读");
					}
					break;
				default:
					break;
				}
			} else if (msgCode.equals("-1")) {// 失败
				netError();
			} else {// 其他
				// objs[2] holds the server's message for codes other than "200" and "-1".
				ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
			}
		}
	};
}
