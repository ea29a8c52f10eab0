/*
 * Shows a paged, pull-to-refresh list of notices for the group passed in the Intent as
 * "GroupDetailsBean". onCreate builds the header and list, then getData requests page p with tag
 * 23. handlerListener handles each reply: it fills or clears the adapter, turns load-more on or
 * off, and undoes the page step when a load-more fails. onRefresh, onLoadMore and a successful
 * return from ReleaseGroupNoticeActivity all go through the same p/isLoad state. The header's
 * right button, shown only for certain user types and identities, opens that release screen.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.GroupNoticeListAdapter;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.GroupNoticeListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.MyHandler.OnHandlerListener;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;
import com.oblania.lzEducationApp.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 群通知
 */
public class GroupNoticeActivity extends BaseActivity implements OnClickListener, IXListViewListener {
	private LinearLayout progressLinear;
	private XListView listView;
	private GroupNoticeListAdapter adapter;

	private GroupDetailsBean bean;

	private MyHandler handler;
	private List<GroupNoticeListBean> resultList;

	/**
	 * True only while the pending request is a load-more page; the reply handler uses it to choose
	 * the toast and whether to roll p back.
	 */
	private boolean isLoad = false;
	/**
	 * 1-based page number sent with each request; it moves together with isLoad.
	 */
	private int p = 1;
	/**
	 * Page size sent to the server; the reply handler's "< 10" test assumes this same value.
	 */
	private String perpage = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_notice_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		if (getIntent() != null) {
			bean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
		}

		headTitle.setText(getResources().getString(R.string.group_notice));

		// Any of three conditions shows the release button: user_type "2"; group type "1"/"2" with
		// identity 学校管理者; or type "3"/"4" with a teacher-like identity. Any other case keeps the
		// header's right area INVISIBLE, so it still takes up space.
		if (bean.user_type.equals("2")) {
			headRight.setVisibility(View.VISIBLE);
			headRightText.setVisibility(View.VISIBLE);
			headRightImg.setVisibility(View.GONE);
			headRightText.setText(getResources().getText(R.string.release_group_notice));
		} else if ((bean.type.equals("2") || bean.type.equals("1")) && bean.identity.equals("学校管理者")) {
			headRight.setVisibility(View.VISIBLE);
			headRightText.setVisibility(View.VISIBLE);
			headRightImg.setVisibility(View.GONE);
			headRightText.setText(getResources().getText(R.string.release_group_notice));
		} else if ((bean.type.equals("3") || bean.type.equals("4"))) {
			// String.contains tests whether identity is a substring of this comma-joined text, so
			// a listed role or any part of one passes, e.g. "教师" or "科任教师".
			if ("教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(bean.identity)) {
				headRight.setVisibility(View.VISIBLE);
				headRightText.setVisibility(View.VISIBLE);
				headRightImg.setVisibility(View.GONE);
				headRightText.setText(getResources().getText(R.string.release_group_notice));
			} else {
				headRight.setVisibility(View.INVISIBLE);
			}
		} else {
			headRight.setVisibility(View.INVISIBLE);
		}

		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.group_notice_activity_listView);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a reply returns a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new GroupNoticeListAdapter(context);
		listView.setAdapter(adapter);

		headLeft.setOnClickListener(this);
		headRight.setOnClickListener(this);

		// The handler must be created before getData, because the request is given this handler to
		// deliver its reply.
		handler = new MyHandler<GroupNoticeActivity>(this);
		handler.setOnHandlerListener(handlerListener);
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right:
			Intent intent = new Intent(context, ReleaseGroupNoticeActivity.class);
			intent.putExtra("gid", bean.id);
			startActivityForResult(intent, 101);
			break;
		case R.id.head_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 with result 200 means a notice was released, so the list reloads from page 1
		// as a fresh list.
		if (requestCode == 101 && resultCode == 200) {
			isLoad = false;
			p = 1;
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * listView刷新
	 */
	@Override
	public void onRefresh() {
		isLoad = false;
		p = 1;
		getData();
	}

	/**
	 * listView加载更多
	 */
	@Override
	public void onLoadMore() {
		isLoad = true;
		// p is raised before the request is sent; failure branches lower it again, e.g. 2 becomes
		// 3 and then goes back to 2, so the next pull asks for the same page.
		p++;
		getData();
	}

	private void getData() {
		// Tag 23 is the msg.what value the reply handler switches on.
		JsonUtils.groupNoticeList(context, userBean.token, bean.id, p, perpage, 23, handler);
	}

	/**************************************************
	 * http交互事件
	 **************************************************/
	private OnHandlerListener handlerListener = new OnHandlerListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void handlerMessage(Message msg) {
			// Progress and both pull indicators are cleared first, so they stop on every outcome.
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			// Reply layout as read here: objs[0] is the result list, objs[1] is the status code
			// string, objs[2] is the server message.
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 23:
					resultList = (List<GroupNoticeListBean>) objs[0];
					if (resultList != null && resultList.size() > 0) {
						// A short page means the end of the data: 7 items turn load-more off,
						// while 10 leave it on.
						if (resultList.size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}

						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);
						if (isLoad) {
							ToastUtil.showToast(context, getResources().getString(R.string.no_more_data),
									Toast.LENGTH_SHORT);
						} else {
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
							ToastUtil.showToast(context, getResources().getString(R.string.no_data),
									Toast.LENGTH_SHORT);
						}
					}
					break;

				default:
					break;
				}
			} else if (msgCode.equals("-1")) {// 失败
				if (isLoad) {
					// Undoes the p++ from onLoadMore, so a retry asks for the same page.
					p--;
				}
				netError();
			} else {// 其他
				switch (msg.what) {
				case 23:
					resultList = new ArrayList<GroupNoticeListBean>();
					resultList.clear();
					if (isLoad) {
						p--;
					}
					adapter.addList(resultList, isLoad);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
			}
		}
	};
}
