/*
 * Shows one student's performance screen. It reads a serialized student list and a group id from
 * the launching Intent, titles the screen with the first student's nickname, and sets up a
 * pull-to-refresh list with a header view and a new adapter. The right header button passes the
 * first student and the group id on to StudentInfoActivity. The left header button closes the
 * screen.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.ManifestationListAdapter;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.io.Serializable;
import java.util.List;

/**
 * 学生表现
 */
public class ManifestationActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private LinearLayout progressLinear;
    private List<GroupStudentListBean> tempStudentList;
    private XListView listView;
    /**
     * Starts empty but is overwritten in initView with the "gid" extra, which is null when the
     * launching Intent carries no such extra.
     */
    private String gid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manifestation_activity);
        init();
        initStat();
        initView();
    }

    // 初始化
    private void initView() {
        if (getIntent() != null) {
            // Unchecked cast: the caller must store a serializable List of GroupStudentListBean
            // under "tempStudentList", or reading an element later throws a ClassCastException.
            tempStudentList = (List<GroupStudentListBean>) getIntent().getSerializableExtra("tempStudentList");
            gid = getIntent().getStringExtra("gid");
        }
        // The title is set only when TextUtil.isValidate accepts the list, so a missing list keeps
        // the base activity's default title.
        if (TextUtil.isValidate(tempStudentList)) {
            headTitle.setText(tempStudentList.get(0).nickname + "的表现");
        }
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.student_info));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.manifestation_activity_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        // The header is inflated without a parent and added before setAdapter, so it sits above
        // the adapter's rows as position 0 of the list.
        View headView = mInflater.inflate(R.layout.manifestation_head_view, null);
        listView.addHeaderView(headView);

        ManifestationListAdapter adapter = new ManifestationListAdapter(context);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.head_right:   //学生档案
                intent = new Intent(context, StudentInfoActivity.class);
                // StudentInfoActivity takes the first student as tempStudentBean; null when no list
                // came in.
                intent.putExtra("tempStudentBean", TextUtil.isValidate(tempStudentList) ? tempStudentList.get(0) : null);
                intent.putExtra("gid", gid);
                startActivity(intent);
                break;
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
