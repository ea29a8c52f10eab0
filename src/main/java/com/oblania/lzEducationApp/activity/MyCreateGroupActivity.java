/*
 * Shows the screen of groups the user created: it sets the title, attaches a pull-to-refresh list
 * to a new MyCreateGroupListAdapter and lets the back button close the screen. onRefresh and
 * onLoadMore do nothing, and no data request is made in this class, so the list shows only what
 * the adapter supplies on construction.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.MyCreateGroupListAdapter;
import com.oblania.lzEducationApp.view.XListView;

/**
 * 我创建的群
 */
public class MyCreateGroupActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private MyCreateGroupListAdapter adapter;
    private XListView listView;
    private LinearLayout progressLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_create_group_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.my_create_group));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        // The list is looked up by the id home_fragment_listView inside my_create_group_activity,
        // so that layout must declare a view with this id.
        listView = (XListView) findViewById(R.id.home_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new MyCreateGroupListAdapter(context);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
