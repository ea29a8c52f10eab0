/*
 * Lists the user's groups in a pull-to-refresh XListView, one page at a time. The adapter starts
 * with the groups passed in under "list", and the screen returns the ticked ones to the caller.
 * getData sends request 19 through JsonUtils with the current page p and page size 10. The
 * response comes back through MyHandler to handlerListener as an Object[] holding the list, a
 * status code and a message. isLoad tells the adapter whether each page came from a load more, and
 * p is rolled back when a load more fails. Confirming collects the beans whose isClick is true and
 * finishes with result code 200.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.GroupSelectListAdapter;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择群组
 */
public class GroupSelectActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
    private LinearLayout progressLinear;
    private XListView listView;
    private GroupSelectListAdapter adapter;
    private MyHandler handler;
    private boolean isLoad = false;
    /**
     * The page number sent to the server starts at 1, is reset by onRefresh and is changed by
     * onLoadMore and the failure branches.
     */
    private int p = 1;
    /**
     * Must agree with the 10 checked in handlerListener: a full page of 10 turns load more on, and
     * fewer turns it off.
     */
    private String perpage = "10";

    private List<HomeGroupListBean> homeGroupListBeanList;//传入已选列表
    private List<HomeGroupListBean> resultList;//返回列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_select_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // Unchecked cast of the Serializable extra; null if the caller passed no "list".
            homeGroupListBeanList = (List<HomeGroupListBean>) getIntent().getSerializableExtra("list");
        }
        headTitle.setText(getResources().getString(R.string.group_select));

        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.sure));

        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.group_select_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load more starts off and is turned on only after a response returns a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new GroupSelectListAdapter(context, homeGroupListBeanList);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // The first request uses p = 1 and isLoad = false, as a refresh does.
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // Only rows whose isClick flag is set are returned; if none are ticked the caller
                // gets an empty list, not null.
                List<HomeGroupListBean> list = new ArrayList<>();
                List<HomeGroupListBean> adapterList = adapter.getAll();
                if (adapterList != null) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        HomeGroupListBean bean = adapterList.get(i);
                        if (bean.isClick) {
                            list.add(bean);
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("list", (Serializable) list);
                // The caller must check for result code 200, which differs from RESULT_OK (-1).
                setResult(200, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Every response, successful or not, hides the progress view and stops both the
            // refresh and the load-more indicators.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();

            // The layout is [0] the parsed list, [1] the status code as a String, and [2] the
            // server message shown in the failure branch.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];

            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 19:
                        resultList = (List<HomeGroupListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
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
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                            }
                        }
                        break;
                    default:
                        break;
                }

            } else if (msgCode.equals("-1")) {
                // 网络异常
                if (isLoad) {
                    // Undoes the increment from onLoadMore, so the next load more asks for the
                    // same page again.
                    p--;
                }
                netError();
            } else {
                switch (msg.what) {
                    case 19:
                        if (isLoad) {
                            p--;
                        }
                        // On a server-side failure an empty list is passed to the adapter together
                        // with isLoad, then the server's message is shown.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
    @Override
    public void onRefresh() {
        // A refresh clears the load-more mode and restarts from page 1.
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // p is incremented before the request and is rolled back if the request fails, so the
        // next load more requests that page again.
        p++;
        getData();
    }

    private void getData(){
        JsonUtils.groupList(context, userBean.token, "", p, perpage, 19, handler);
    }
}
