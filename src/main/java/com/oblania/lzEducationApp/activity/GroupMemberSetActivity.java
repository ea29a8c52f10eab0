/*
 * Shows the group identity-management screen: a pull-to-refresh list backed by
 * GroupIdentityManageListAdapter, with a footer row that opens EditInfoActivity with flag 6.
 * Load-more is turned off, and the refresh and load-more callbacks have empty bodies.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.GroupIdentityManageListAdapter;
import com.oblania.lzEducationApp.view.XListView;

/**
 * 群成员设置
 */
public class GroupMemberSetActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private XListView listView;
	private LinearLayout progressLinear;
	private GroupIdentityManageListAdapter adapter;
	private LinearLayout footLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_set_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		headTitle.setText(getResources().getString(R.string.group_identity_manage));

		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.group_identity_manage_activity_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		
		View footView=mInflater.inflate(R.layout.group_identity_manage_head_view, null);
		// The footer's inner layout, not the whole footer view, is the click target, and onClick
		// matches it by its id.
		footLinear=(LinearLayout) footView.findViewById(R.id.group_identity_manage_head_view_linear);
		listView.addFooterView(footView);
		adapter = new GroupIdentityManageListAdapter(context);
		listView.setAdapter(adapter);
		headLeft.setOnClickListener(this);
		footLinear.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.group_identity_manage_head_view_linear:
			intent = new Intent(context, EditInfoActivity.class);
			// EditInfoActivity learns which edit to perform only through this integer extra.
			intent.putExtra("flag", 6);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty, so a pull-to-refresh reloads nothing here.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
}
