/*
 * Shows the user's own comments page by page. getData sends the token, page number and page size
 * through JsonUtils.myCommentList, and the reply arrives on handler as message code 37, carrying
 * the rows, a status code and an error text. onRefresh resets to page 1 and onLoadMore advances p.
 * handlerListener then passes the rows to the adapter according to isLoad, turns load-more off
 * after a short page, and steps p back when a load-more fails.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.MyRemarkListAdapter;
import com.oblania.lzEducationApp.bean.MyCommentListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/***
 *  我的-我的评论
 */
public class MyRemarkActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private MyHandler handler;

    private LinearLayout progressLinear;
    private XListView listView;
    private MyRemarkListAdapter adapter;
    private List<MyCommentListBean> resultList;

    private boolean isLoad = false;
    private int p = 1;
    private String perpage = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_remark_activity);

        // initView uses headTitle, headLeft, context and userBean, none assigned in this class, so
        // the inherited setup calls come first.
        init();
        initStat();
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        headTitle.setText(getResources().getString(R.string.my_remark));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.my_remark_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more is off until a reply returns a full page of 10 comments.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new MyRemarkListAdapter(context);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);

        // Must be set up before getData, which hands this handler to the request.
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
        // The page moves forward before the request is sent; a non-"200" reply moves it back.
        p++;
        getData();
    }

    /**
     * 数据获取
     */
    private void getData() {
        // The 37 must match the case handled in handlerListener.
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
            // Only onLoadMore sets isLoad and moves p past 1, so this returns p to the last page
            // that loaded: a failed page 4 resets p to 3.
            if (!msgCode.equals("200") && isLoad) {
                p--;
            }
            if (msgCode.equals("200")) {//请求成功
                switch (msg.what) {
                    case 37:
                        resultList = (List<MyCommentListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page under 10 comments is treated as the last: 6 comments turn
                            // load-more off, and 10 turn it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // After a load-more, an empty page keeps the list and shows
                            // no_more_data. On a refresh or first load, the empty result goes to
                            // the adapter with isLoad false and no_data is shown.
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
                // "-1" calls the inherited netError. Other failure codes hand the adapter an empty
                // list and show objs[2].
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
