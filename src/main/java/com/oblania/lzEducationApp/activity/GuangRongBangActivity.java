/*
 * Shows a paged honor roll list for the group whose id arrives in the "gid" extra. Pull-down
 * refresh resets to page 1 and pull-up moves to the next page; both go through getData, which asks
 * JsonUtils.honorRollList to deliver its reply to the handler with what code 38. The handler
 * listener then clears the list's refresh and load indicators and, on a failed load-more, rolls
 * the page back. On success it hands the rows and the isLoad flag to the adapter. The fields p and
 * isLoad are set before each request and read again when the reply arrives, so they must describe
 * the request in flight.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.GuangRongBangListAdapter;
import com.oblania.lzEducationApp.bean.HonorRollListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class GuangRongBangActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private MyHandler handler;
    /**
     * Tells the reply handler whether the request was a load-more; it is passed to adapter.addList
     * and decides which toast an empty page shows.
     */
    private boolean isLoad = false;//上拉加载更多
    /**
     * Starts at 1, is reset by onRefresh, raised by onLoadMore and lowered again when a load-more
     * fails.
     */
    private int p = 1;// 当前页
    /**
     * The handler compares the page size against a literal 10, so both values must change
     * together.
     */
    private String perpage = "10";// 每页展示的行数
    private XListView listView;
    private List<HonorRollListBean> resultList;
    private LinearLayout progressLinear;
    private GuangRongBangListAdapter adapter;//光荣榜列表的适配器
    /**
     * getStringExtra returns null when the extra is absent, so this can become null before the
     * request is sent.
     */
    private String gid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guan_rong_bang_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            gid = getIntent().getStringExtra("gid");
        }
        headTitle.setText(getResources().getString(R.string.guan_rong_bang));

        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);//数据加载进度
        listView = (XListView) findViewById(R.id.guan_rong_bang_activity_listView);//list列表
        listView.setPullRefreshEnable(true);//是否可以刷新
        // Load-more stays off until a reply brings back a full page.
        listView.setPullLoadEnable(false);//是否可上拉加载更多
        listView.setXListViewListener(this);
        adapter = new GuangRongBangListAdapter(context);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // The first request uses p = 1 with isLoad false, like a refresh; progressLinear is hidden
        // when any reply arrives.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left://返回
                finish();
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        isLoad = false;//是否是上拉加载
        p = 1;
        getData();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        isLoad = true;
        p++;
        getData();
    }

    /**
     * 获取光荣榜列表
     */
    private void getData() {
        // 38 is the message what value that the handler's switch matches.
        JsonUtils.honorRollList(context, userBean.token, gid, p, perpage, 38, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // This runs for every reply, so the progress view and both list indicators stop
            // whether the call succeeded or not.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // With p at 2, a failed load-more sets it back to 1, so the next pull-up asks for page
            // 2 again.
            if (isLoad && !msgCode.equals("200")) {
                p--;
            }
            if (msgCode.equals("200")) {//数据返回成功
                switch (msg.what) {
                    case 38://光荣榜列表
                        resultList = (List<HonorRollListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page with fewer than 10 rows is treated as the last one, which
                            // turns pull-up off.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);//不可加载更多
                            } else {
                                listView.setPullLoadEnable(true);//允许加载更多
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);//不可加载更多
                            // An empty load-more only shows a toast and leaves the adapter alone.
                            // An empty refresh still passes the empty or null result to the
                            // adapter.
                            if (isLoad) {//是否是加载更多动作
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();//网络错误
            } else {
                switch (msg.what) {
                    case 38://光荣榜列表
                        // On any other status code, an empty list is passed to the adapter with
                        // the current isLoad flag.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                // objs[2] carries the message text that came back with the failed reply.
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

}
