/*
 * Hosts the main screen as three bottom tabs, each backed by one fragment that stays in the same
 * container for the life of the activity. onCreate first hands the signed-in user's id, nickname
 * and avatar to the chat library. initView then finds the tab views, makes sure every fragment is
 * attached under its tag, and selects the first tab. A tap on a tab calls selectTab, which shows
 * that tab's fragment, hides the other two and recolours the labels, so switching tabs never
 * recreates a fragment.
 */
package com.oblania.lzEducationApp.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.fragment.ContactsFragment;
import com.oblania.lzEducationApp.fragment.HomeFragment;
import com.oblania.lzEducationApp.fragment.MineFragment;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 主界面：首页 / 通讯录 / 我的 三个页面，底部标签切换
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index i ties together TAGS[i], tabs[i] and fragments[i]: 0 is home, 1 contacts, 2 mine. The
     * tags are how fragments that already exist are found again.
     */
    private static final String[] TAGS = {"home", "contacts", "mine"};
    private TextView[] tabs;
    private Fragment[] fragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Every log-in route ends here, so the chat is told here who is signed in.
        UserBean userBean = UserInfoUtil.getUserBean(this);
        // uid and nickname are passed unchanged, and the avatar string is parsed into a Uri as it
        // stands.
        RongIM.getInstance().setCurrentUserInfo(new UserInfo(userBean.uid, userBean.nickname, Uri.parse(userBean.avatar)));//设置当前用户信息
        initView();
    }

    private void initView() {
        tabs = new TextView[]{
                (TextView) findViewById(R.id.main_activity_home_tab),
                (TextView) findViewById(R.id.main_activity_contacts_tab),
                (TextView) findViewById(R.id.main_activity_mine_tab)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // All three are added once and then only shown or hidden. After a restart the fragment
        // manager has brought them back, so they are found by tag instead of added again.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < 3; i++) {
            fragments[i] = fragmentManager.findFragmentByTag(TAGS[i]);
            if (fragments[i] == null) {
                fragments[i] = i == 0 ? new HomeFragment() : i == 1 ? new ContactsFragment() : new MineFragment();
                transaction.add(R.id.main_activity_frag, fragments[i], TAGS[i]);
            }
        }
        // Commits are queued in order, so the show/hide transaction from selectTab(0) runs after
        // these fragments are added.
        transaction.commitAllowingStateLoss();
        selectTab(0);
    }

    /**
     * position must be 0, 1 or 2. For position 1, fragment 1 is shown, fragments 0 and 2 are
     * hidden, and only tab 1 turns blue.
     */
    private void selectTab(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < 3; i++) {
            if (i == position) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.blue_33B0F5 : R.color.gray_666666));
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_activity_home_tab://首页
                selectTab(0);
                break;
            case R.id.main_activity_contacts_tab://通讯录
                selectTab(1);
                break;
            case R.id.main_activity_mine_tab://我的
                selectTab(2);
                break;
            default:
                break;
        }
    }
}
