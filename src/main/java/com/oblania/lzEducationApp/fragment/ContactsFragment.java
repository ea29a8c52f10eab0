/*
 * Hosts the contacts screen: a two-page ViewPager of GroupListFragment and FriendListFragment with
 * two tab labels, a header with add-friend and message actions, and a search box. Each text change
 * is trimmed and passed to whichever of the two search listeners are registered, so each page
 * filters on its own. Tab clicks move the pager, and the pager's page change recolors the tabs, so
 * both paths end in selectTab.
 */
package com.oblania.lzEducationApp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.AddFriendActivity;
import com.oblania.lzEducationApp.activity.PersonMsgActivity;

/**
 * 通讯录：班级 / 好友两页（GroupListFragment、FriendListFragment），搜索框的内容交给两页各自搜索
 */
public class ContactsFragment extends BaseFragment {
    private EditText searchEdit;
    private TextView groupTab, friendTab;
    private ViewPager viewPager;
    /**
     * Both stay null until registered; a null listener is skipped when the search text changes.
     */
    private OnGroupSearchListener onGroupSearchListener;
    private OnFriendSearchListener onFriendSearchListener;

    /**
     * Receives the trimmed search text meant for the group page.
     */
    public interface OnGroupSearchListener {
        void onGroup(String data);
    }

    public interface OnFriendSearchListener {
        void onFriend(String data);
    }

    public void setOnGroupSearchListener(OnGroupSearchListener onGroupSearchListener) {
        this.onGroupSearchListener = onGroupSearchListener;
    }

    public void setOnFriendSearchListener(OnFriendSearchListener onFriendSearchListener) {
        this.onFriendSearchListener = onFriendSearchListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init must run before initView, which sets texts and visibility on the header fields that
        // init looks up.
        View view = inflater.inflate(R.layout.contacts_fragment, null);
        initStat(view);
        init(view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        headTitle.setText("通讯录");
        headLeftImg.setVisibility(View.GONE);
        headLeftText.setVisibility(View.VISIBLE);
        headLeftText.setText(getResources().getString(R.string.add_friend));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.per_msg));
        searchEdit = (EditText) view.findViewById(R.id.contacts_fragment_search);
        groupTab = (TextView) view.findViewById(R.id.contacts_fragment_group_tab);
        friendTab = (TextView) view.findViewById(R.id.contacts_fragment_friend_tab);
        viewPager = (ViewPager) view.findViewById(R.id.contacts_fragment_pager);
        // The pager tells each page when it is shown (setUserVisibleHint); the friend page loads
        // on its first showing.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new GroupListFragment() : new FriendListFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Both a swipe and the setCurrentItem call from a tab click end here when the page
        // changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every keystroke. Example: typing " abc " sends "abc" to both
                // listeners, and clearing the box sends an empty string.
                String str = s.toString().trim();
                if (onGroupSearchListener != null) {
                    onGroupSearchListener.onGroup(str);
                }
                if (onFriendSearchListener != null) {
                    onFriendSearchListener.onFriend(str);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        groupTab.setOnClickListener(this);
        friendTab.setOnClickListener(this);
    }

    private void selectTab(int position) {
        // Position 0 colors the group tab blue and the friend tab gray; position 1 does the
        // reverse.
        groupTab.setTextColor(getResources().getColor(position == 0 ? R.color.blue_33B0F5 : R.color.gray_333333));
        friendTab.setTextColor(getResources().getColor(position == 1 ? R.color.blue_33B0F5 : R.color.gray_333333));
    }

    @Override
    public void onClick(View v) {
        // The header ids come from the layout bound by init. The two tab cases only move the pager
        // and leave the recoloring to onPageSelected.
        switch (v.getId()) {
            case R.id.head_left://添加好友
                startActivity(new Intent(context, AddFriendActivity.class));
                break;
            case R.id.head_right://消息
                startActivity(new Intent(context, PersonMsgActivity.class));
                break;
            case R.id.contacts_fragment_group_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.contacts_fragment_friend_tab:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
