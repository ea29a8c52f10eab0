/*
 * Comment screen for the students or teams selected before it opened, with a tab strip over
 * PraiseFragment pages. initView reads the selection and the user's role data from the intent,
 * decides from the role whether the third tab appears, sets the title, and binds buttons that open
 * the student or team editor, the growth record or the image-and-text comment screen, each of
 * which receives the selection. Public getters return the intent values read in initView. The
 * activity registers with NoticeObserver when created and unregisters in onDestroy, and it closes
 * itself when told that the user left the group or that the team was deleted.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.bean.GroupTeamListBean;
import com.oblania.lzEducationApp.bean.TeamUserListBean;
import com.oblania.lzEducationApp.fragment.PraiseFragment;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.PagerSlidingTabStrip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 点评
 */

public class GroupCommentActivity extends BaseActivity implements View.OnClickListener, NoticeObserver.Observer{

	/**
	 * The pager's page count comes from this array's length, so when it shrinks to two entries the
	 * third fragment is created but never shown.
	 */
	private String[] COMMENT_TITLES = {"表扬", "待改进", "积分提现"};
	private List<Fragment> commentTypeFragments = new ArrayList<Fragment>();
	private String gid = "";
	private List<GroupStudentListBean> tempStudentList;
	private List<GroupTeamListBean> tempTeamList;
	private String gType = "";
	/**
	 * Passed unchanged to ImageAndTextComActivity.
	 */
	private int flag = 0;
	private String userType = "";
	private String identity = "";
	private List<TeamUserListBean> tempUserList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_comment_activity);
		setImmerseLayout();
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		if (getIntent() != null) {
			// Either list can be null, depending on whether students or teams were selected.
			tempStudentList = (List<GroupStudentListBean>) getIntent().getSerializableExtra("tempStudentList");
			tempTeamList = (List<GroupTeamListBean>) getIntent().getSerializableExtra("tempTeamList");
			gid = getIntent().getStringExtra("gid");
			gType = getIntent().getStringExtra("gType");
			userType = getIntent().getStringExtra("userType");
			identity = getIntent().getStringExtra("identity");
			flag = getIntent().getIntExtra("flag", 0);
			tempUserList = (List<TeamUserListBean>) getIntent().getSerializableExtra("tempUserList");
		}
		// The role check runs only when gType and identity are both present; otherwise all three
		// tabs stay. They also stay when userType is "2", when gType is 1 or 2 with identity
		// 学校管理者, or when gType is 3 or 4 with identity found in the comma list, which contains()
		// also matches on a substring such as "教师".
		if (TextUtil.isValidate(gType) && TextUtil.isValidate(identity)) {
			if (userType.equals("2") || ((gType.equals("2") || gType.equals("1")) && identity.equals("学校管理者"))
				||((gType.equals("3") || gType.equals("4")) && "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(identity))) {
				//管理员
			} else {//非管理员
				COMMENT_TITLES = new String[]{"表扬", "待改进"};
			}
		}
		NoticeObserver.getInstance().addObserver(this);
		// Pages with flags 0, 1 and 2 are always built, in tab order, because getItem indexes this
		// list by position.
		PraiseFragment manifestationFragment = new PraiseFragment();
		Bundle manifestationBundle = new Bundle();
		manifestationBundle.putInt("flag", 0); //0表扬 1待改进 2积分提现
		manifestationFragment.setArguments(manifestationBundle);
		PraiseFragment improveFragment = new PraiseFragment();
		Bundle improveBundle = new Bundle();
		improveBundle.putInt("flag", 1);
		improveFragment.setArguments(improveBundle);
		PraiseFragment intregralFragment = new PraiseFragment();
		Bundle intregralBundle = new Bundle();
		intregralBundle.putInt("flag", 2);
		intregralFragment.setArguments(intregralBundle);
		commentTypeFragments.add(manifestationFragment);
		commentTypeFragments.add(improveFragment);
		commentTypeFragments.add(intregralFragment);
		RelativeLayout cancelRela = (RelativeLayout) findViewById(R.id.group_comment_activity_cancel_rela);
		TextView titleText = (TextView) findViewById(R.id.group_comment_activity_title);
		TextView editText = (TextView) findViewById(R.id.group_comment_activity_edit);
		TextView bxText = (TextView) findViewById(R.id.group_comment_activity_bx);
		LinearLayout imgComLinear = (LinearLayout) findViewById(R.id.group_comment_activity_img_com_linear);

		// The edit button is visible only when userType is "2".
		if (userType.equals("2")) { //家长没有修改
			editText.setVisibility(View.VISIBLE);
		} else {
			editText.setVisibility(View.GONE);
		}

		// With 3 students and the first nicknamed 小明, the title reads 点评小明等3人; the growth-record
		// button appears only for a single student.
		if (TextUtil.isValidate(tempStudentList)) {
			titleText.setText("点评"+tempStudentList.get(0).nickname+"等"+tempStudentList.size()+"人");
			if (tempStudentList.size() == 1) { //选择的人为1时，成长记录显示出来
				bxText.setVisibility(View.VISIBLE);
			} else {
				bxText.setVisibility(View.GONE);
			}
		} else if (TextUtil.isValidate(tempTeamList)) {
			if (tempTeamList.size() == 1) {
				titleText.setText("点评"+tempTeamList.get(0).name);
			} else {
				titleText.setText("点评"+tempTeamList.get(0).name+"等");
			}
			bxText.setVisibility(View.GONE);
		}

		PagerSlidingTabStrip pagersliding = (PagerSlidingTabStrip) findViewById(R.id.group_comment_activity_tabs);
		ViewPager viewpagerview = (ViewPager) findViewById(R.id.group_comment_activity_viewpager);
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpagerview.setAdapter(adapter);
		// Converts 4dp to pixels for the current screen density.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		viewpagerview.setPageMargin(pageMargin);
		// The tab strip is bound only after the pager has its adapter, since the titles come from
		// that adapter.
		pagersliding.setViewPager(viewpagerview);
		viewpagerview.setCurrentItem(0);


		cancelRela.setOnClickListener(this);
		editText.setOnClickListener(this);
		bxText.setOnClickListener(this);
		imgComLinear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.group_comment_activity_cancel_rela: //取消
				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.group_comment_activity_edit: //修改个人信息
				// The editor opens for the first selected student, or else for the first selected
				// team.
				if (TextUtil.isValidate(tempStudentList)) {
					Intent intent = new Intent(context, StudentInfoActivity.class);
					intent.putExtra("tempStudentBean", tempStudentList.get(0));
					intent.putExtra("gid", gid);
					startActivity(intent);
				} else if (TextUtil.isValidate(tempTeamList)) {
					Intent intent = new Intent(context, EditTeamActivity.class);
					intent.putExtra("tempTeamBean", tempTeamList.get(0));
					intent.putExtra("gid", gid);
					intent.putExtra("identity", identity);
					intent.putExtra("gType", gType);
					startActivity(intent);
				}
				break;
			case R.id.group_comment_activity_bx: //成长记录
				// Passes the uid, name and gid extras that GradeRecordActivity reads.
				if (TextUtil.isValidate(tempStudentList)) {
					Intent intent = new Intent(context, GradeRecordActivity.class);
					intent.putExtra("uid", tempStudentList.get(0).uid);
					intent.putExtra("name", tempStudentList.get(0).nickname);
					intent.putExtra("gid", gid);
					startActivity(intent);
				} else {
					ToastUtil.showToast(context, getResources().getString(R.string.data_error1), Toast.LENGTH_SHORT);
				}
				break;
			case R.id.group_comment_activity_img_com_linear: //图文点评
				// Forwards the selection, flag and user list, then closes this screen without a
				// transition animation.
				Intent intent = new Intent(context, ImageAndTextComActivity.class);
				if (TextUtil.isValidate(tempStudentList)) {
					intent.putExtra("tempStudentList", (Serializable) tempStudentList);
				} else if (TextUtil.isValidate(tempTeamList)) {
					intent.putExtra("tempTeamList",(Serializable) tempTeamList);
				}
				intent.putExtra("gid", gid);
				intent.putExtra("flag", flag);
				intent.putExtra("tempUserList", (Serializable) tempUserList);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				break;
		}
	}

	/**
	 * 点评类型页面适配器
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position also indexes COMMENT_TITLES, so it stays below the length getCount reports.
			return COMMENT_TITLES[position];
		}

		@Override
		public int getCount() {
			return COMMENT_TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return commentTypeFragments.get(position);
		}
	}

	@Override
	public <T> void update(String key, T t) {
		// Either notification means the current selection no longer applies, so the screen closes.
		if (key.equals("NOTICE_OUTGROUP") || key.equals("NOTICE_DELTEAM")) {
			finish();
		}
	}

	public String getGid() {
		return gid;
	}

	public List<GroupStudentListBean> getTempStudentList() {
		return tempStudentList;
	}

	public List<GroupTeamListBean>  getTempTeamList() {
		return tempTeamList;
	}

	public String getgType() {
		return gType;
	}
	public String getUserType() {
		return userType;
	}

	public String getIdentity() {
		return identity;
	}

	public int getFlag() {
		return flag;
	}

	public List<TeamUserListBean> getTempUserList() {
		return tempUserList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters here so the observer stops calling a destroyed activity.
		NoticeObserver.getInstance().removeObserver(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen without a transition animation, the same as the cancel
		// button; other keys get the default handling.
		boolean falge;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(0, 0);
				falge = true;
				break;
			default:
				falge = super.onKeyDown(keyCode, event);
				break;
		}
		return falge;
	}

}
