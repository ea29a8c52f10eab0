/*
 * Lists the user's comments page by page with MyRemarkListAdapter1, under a header whose right
 * side is a text label. Each load calls JsonUtils.myCommentList with the token, page number and
 * page size, and the reply comes back on handler as message code 37. onRefresh and onLoadMore set
 * p and isLoad. handlerListener reads p and isLoad to give the rows to the adapter, to switch
 * load-more on or off by page size, and to roll p back after a failed load-more.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.MyRemarkListAdapter1;
import com.oblania.lzEducationApp.bean.MyCommentListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/***
 *  我的评论
 */
public class MyRemarkActivity1 extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private MyHandler handler;

    private LinearLayout progressLinear;
    private XListView listView;
    private MyRemarkListAdapter1 adapter;
    private List<MyCommentListBean> resultList;

    private boolean isLoad = false;
    private int p = 1;
    private String perpage = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_remark_activity1);

        // Called before initView, which uses the inherited header views, context and userBean that
        // this class never assigns.
        init();
        initStat();
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        headTitle.setText(getResources().getString(R.string.my_remark));
        // Hides headRight and headRightImg and shows a text label with the student_info string
        // instead; onClick handles only head_left.
        headRight.setVisibility(View.GONE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.student_info));

        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.my_remark_activity1_listView);
        listView.setPullRefreshEnable(true);
        // Load-more remains disabled until a reply holds a full page of 10 comments.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new MyRemarkListAdapter1(context);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);

        // The handler has to exist before getData, because the request reports back through it.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);

        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // p is raised before the request; the handler lowers it again when the reply code is not
        // "200".
        p++;
        getData();
    }

    /**
     * 数据获取
     */
    private void getData() {
        // The 37 passed here is the code that the case in handlerListener matches.
        JsonUtils.myCommentList(context, userBean.token, p, perpage, 37, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();

            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (!msgCode.equals("200") && isLoad) {
                // A failed load-more did not consume its page, so the next one asks for it again.
                p--;
            }
            if (msgCode.equals("200")) {//请求成功
                switch (msg.what) {
                    case 37:
                        resultList = (List<MyCommentListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Under 10 comments means the last page: 3 comments disable load-more,
                            // and 10 enable it.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty load-more page keeps the current rows and shows
                            // no_more_data. An empty refresh or first page reaches the adapter
                            // with isLoad false and shows no_data.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // "-1" calls the inherited netError. Any other failure gives the adapter an empty
                // list and shows the server text in objs[2].
                netError();
            } else {
                switch (msg.what) {
                    case 37:
                        resultList = new ArrayList<MyCommentListBean>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

}
