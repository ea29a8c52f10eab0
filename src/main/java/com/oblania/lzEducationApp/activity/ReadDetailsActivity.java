package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.fragment.ReadStatFragment;
import com.oblania.lzEducationApp.util.SysPrintUtil;

/**
 * 已阅读-阅读详情
 * 
 */
public class ReadDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView haveReadText;
	private TextView noReadText;
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	private ReadStatFragment haveReadFragment, noReadFragment;
	private String id = "";
	private String read_count = "";
	private String unread_count = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_details_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
			// The counts are shown as passed in; a missing extra gives null, which shows as the
			// text "null".
			read_count = getIntent().getStringExtra("read_count");
			unread_count = getIntent().getStringExtra("unread_count");
		}
		fragmentManager = getSupportFragmentManager();
		headTitle.setText(getResources().getString(R.string.read_details));
		haveReadText = (TextView) this.findViewById(R.id.read_details_activity_have_read);
		noReadText = (TextView) this.findViewById(R.id.read_details_activity_no_read);
		haveReadText.setText(read_count + "人已阅");
		noReadText.setText(unread_count + "人未阅");

		headLeft.setOnClickListener(this);
		haveReadText.setOnClickListener(this);
		noReadText.setOnClickListener(this);

		// The first tab is loaded without the colour change done in onClick, so the layout's
		// starting colours must match the read tab.
		loadFragment(0); // 默认加载已读页面
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left: // 返回
			this.finish();
			break;
		case R.id.read_details_activity_have_read: // 已阅
			haveReadText.setTextColor(getResources().getColor(R.color.blue_33B0F5));
			noReadText.setTextColor(getResources().getColor(R.color.gray_333333));
			loadFragment(0);
			break;
		case R.id.read_details_activity_no_read: // 未阅
			haveReadText.setTextColor(getResources().getColor(R.color.gray_333333));
			noReadText.setTextColor(getResources().getColor(R.color.blue_33B0F5));
			loadFragment(1);
			break;
		default:
			break;
		}
	}

	private void loadFragment(int position) {
		SysPrintUtil.pt("加载的页面的位置为", position + "");
		// Fragments are hidden and shown instead of replaced, so each tab keeps its state after
		// the first time it is built.
		transaction = fragmentManager.beginTransaction();
		// 隐藏所有的Fragment
		if (haveReadFragment != null) {
			transaction.hide(haveReadFragment);
		}
		if (noReadFragment != null) {
			transaction.hide(noReadFragment);
		}

		switch (position) {
		// 已阅
		case 0:
			if (haveReadFragment == null) {
				haveReadFragment = new ReadStatFragment();
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				// flag "1" asks ReadStatFragment for readers and "-1" for non-readers, both for
				// the same id.
				bundle.putString("flag", "1");
				haveReadFragment.setArguments(bundle);
				// An empty tag is given; the fragments are reached through the fields, not by tag.
				transaction.add(R.id.read_details_activity_frag, haveReadFragment, "");
			} else {
				transaction.show(haveReadFragment);
			}
			break;
		// 未阅
		case 1:
			if (noReadFragment == null) {
				noReadFragment = new ReadStatFragment();
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("flag", "-1");
				noReadFragment.setArguments(bundle);
				transaction.add(R.id.read_details_activity_frag, noReadFragment, "");
			} else {
				transaction.show(noReadFragment);
			}
			break;
		default:
			break;
		}
		// State loss is allowed so a tab switch after state is saved does not throw; that change
		// may be lost when the activity is rebuilt.
		transaction.commitAllowingStateLoss();
	}
}
