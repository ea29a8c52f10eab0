/*
 * Sets up a team member list screen with a back button that closes it. The header has a "complete"
 * text button, and the list allows pull-to-refresh but not load-more.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.view.XListView;

/**团队列表（成员团队）
 * 
 */
public class TeamMemberListActivity extends BaseActivity implements OnClickListener{

	private LinearLayout progressLinear;
	private XListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_member_list_activity);
		
		init();
		initStat();
		initView();
	}
	
	private void initView(){
		headTitle.setText(getResources().getString(R.string.team_mem));
		
		// The right header shows text only; its image is hidden.
		headRight.setVisibility(View.VISIBLE);
		headRightText.setVisibility(View.VISIBLE);
		headRightText.setText(getResources().getString(R.string.complete));
		headRightImg.setVisibility(View.GONE);
		
		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.select_group_member_activity_listView);
		// Pull-to-refresh is on and paging is off, and no XListView listener is registered in this
		// class.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		
		headLeft.setOnClickListener(this);
		headRight.setOnClickListener(this);
		headLeft.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button has an action; other clicks, including the right header, fall
		// through to default.
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;

		default:
			break;
		}
	}
}
