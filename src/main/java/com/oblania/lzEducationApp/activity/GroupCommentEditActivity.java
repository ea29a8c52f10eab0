/*
 * Hosts a three-tab editor in which each tab is a PraiseEditFragment given its own "flag" argument
 * (0, 1 or 2) that matches its page index and title. The tab headers and the ViewPager drive each
 * other: tapping a header sets the current page, and onPageSelected stores that page in pos and
 * recolors the header text and underline. Half a second after setup, a delayed message moves the
 * pager to the tab named by the launching intent's "flag" extra. The header's right button opens
 * MyGroupListActivity with the current tab index and the group id and type read from the intent.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.fragment.PraiseEditFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 群评编辑
 */
public class GroupCommentEditActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rela1, rela2, rela3;
    private TextView textView1, textView2, textView3;
    private View line1, line2, line3;
    /**
     * Titles for pages 0, 1 and 2. The adapter takes its page count from this array, so it must
     * stay the same length as commentTypeFragments.
     */
    private String[] COMMENT_TITLES = {"表扬", "待改进", "积分提现"};
    private ViewPager viewpagerview;
    private List<Fragment> commentTypeFragments = new ArrayList<Fragment>();
    /**
     * Both are read from the launching intent. getStringExtra returns null when an extra is
     * absent, so these can be null despite the empty-string defaults.
     */
    private String gid = "", gType = "";
    /**
     * flag is the tab the caller asked for. pos holds the page currently selected and is sent on
     * when the right header button is tapped.
     */
    private int flag = 0, pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_comment_edit_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            gid = getIntent().getStringExtra("gid");
            gType = getIntent().getStringExtra("gType");
            flag = getIntent().getIntExtra("flag", 0);//0:表扬；1：待改进
        }
        headTitle.setText(getResources().getString(R.string.group_comment));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.input));

        rela1 = (RelativeLayout) findViewById(R.id.rela1);
        rela2 = (RelativeLayout) findViewById(R.id.rela2);
        rela3 = (RelativeLayout) findViewById(R.id.rela3);
        textView1 = (TextView) findViewById(R.id.text1);
        textView2 = (TextView) findViewById(R.id.text2);
        textView3 = (TextView) findViewById(R.id.text3);
        line1 = (View) findViewById(R.id.line1);
        line2 = (View) findViewById(R.id.line2);
        line3 = (View) findViewById(R.id.line3);

        PraiseEditFragment fragment1 = new PraiseEditFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("flag", 0);
        fragment1.setArguments(bundle1);

        PraiseEditFragment fragment2 = new PraiseEditFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("flag", 1);
        fragment2.setArguments(bundle2);

        PraiseEditFragment fragment3 = new PraiseEditFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("flag", 2);
        fragment3.setArguments(bundle3);

        // The order of insertion decides which fragment appears on which page, because getItem
        // indexes this list by position.
        commentTypeFragments.add(fragment1);
        commentTypeFragments.add(fragment2);
        commentTypeFragments.add(fragment3);

        viewpagerview = (ViewPager) findViewById(R.id.group_comment_edit_activity_viewpager);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewpagerview.setAdapter(adapter);


        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        viewpagerview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // pos is set only here, so both header taps and swipes keep it current. The
                // selected page's title turns blue and its underline shows, while the other two
                // turn gray and their underlines are hidden.
                pos = position;
                if (position == 0) {
                    textView1.setTextColor(getResources().getColor(R.color.blue_33B0F5));
                    textView2.setTextColor(getResources().getColor(R.color.gray_333333));
                    textView3.setTextColor(getResources().getColor(R.color.gray_333333));
                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.INVISIBLE);
                    line3.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    textView1.setTextColor(getResources().getColor(R.color.gray_333333));
                    textView2.setTextColor(getResources().getColor(R.color.blue_33B0F5));
                    textView3.setTextColor(getResources().getColor(R.color.gray_333333));
                    line1.setVisibility(View.INVISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    line3.setVisibility(View.INVISIBLE);
                } else if (position == 2) {
                    textView1.setTextColor(getResources().getColor(R.color.gray_333333));
                    textView2.setTextColor(getResources().getColor(R.color.gray_333333));
                    textView3.setTextColor(getResources().getColor(R.color.blue_33B0F5));
                    line1.setVisibility(View.INVISIBLE);
                    line2.setVisibility(View.INVISIBLE);
                    line3.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        rela1.setOnClickListener(this);
        rela2.setOnClickListener(this);
        rela3.setOnClickListener(this);
        // The page jump is deferred by 500 ms. The handler ignores the message code 100 and only
        // moves the pager to the page given by flag.
        handler.sendEmptyMessageDelayed(100, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // Passes pos, the tab currently shown, together with the group id and type this
                // activity received.
                Intent intent = new Intent(context, MyGroupListActivity.class);
                intent.putExtra("pos", pos);
                intent.putExtra("gid", gid);
                intent.putExtra("gType", gType);
                startActivity(intent);
                break;
            case R.id.rela1:
                // Header taps only change the page. onPageSelected then updates pos and the header
                // styling.
                viewpagerview.setCurrentItem(0);
                break;
            case R.id.rela2:
                viewpagerview.setCurrentItem(1);
                break;
            case R.id.rela3:
                viewpagerview.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the prebuilt fragments instead of creating new ones in getItem, so each page keeps
     * the arguments set in initView.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return COMMENT_TITLES[position];
        }

        @Override
        public int getCount() {
            // The page count comes from the titles array. getItem would throw
            // IndexOutOfBoundsException if the list held fewer fragments than there are titles.
            return COMMENT_TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return commentTypeFragments.get(position);
        }
    }

    /**
     * Returns the group id read from the intent, or null if the "gid" extra was missing.
     */
    public String getGid() {
        return gid;
    }

    public String getgType() {
        return gType;
    }

    // Switches to the tab requested via the "flag" extra once the pager is ready
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // flag is passed on without checks. ViewPager clamps an out-of-range index to the
            // first or last page.
            if (viewpagerview != null)
                viewpagerview.setCurrentItem(flag);
        }
    };
}
