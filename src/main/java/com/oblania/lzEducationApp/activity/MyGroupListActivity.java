/*
 * Shows a paged list of class groups. getData fetches them through JsonUtils.groupList with the
 * user's token, a fixed "2" argument, the page number and the page size, and the reply arrives on
 * handler as message code 19. pos and gid come from the launching intent and are only handed to
 * the list adapter. onRefresh restarts at page 1 and onLoadMore steps p forward, while
 * handlerListener uses p and isLoad to pass the rows to the adapter and to undo a failed step.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.MyGroupListAdapter;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/***
 *  班级群列表
 */
public class MyGroupListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private MyHandler handler;

    private LinearLayout progressLinear;
    private XListView listView;
    private MyGroupListAdapter adapter;
    private List<HomeGroupListBean> resultList;

    private boolean isLoad = false;
    private int p = 1;
    private String perpage = "10";
    /**
     * Filled from the intent: pos falls back to 0 when its extra is missing, and a missing "gid"
     * gives null rather than the empty default.
     */
    private int pos = 0;
    private String gid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_group_list_activity);

        // initView relies on inherited headTitle, headLeft, context and userBean, so init and
        // initStat are called before it.
        init();
        initStat();
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        if (getIntent() != null) {
            pos = getIntent().getIntExtra("pos", 0);
            gid = getIntent().getStringExtra("gid");
        }
        headTitle.setText(getResources().getString(R.string.other_class_lead));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.my_group_list_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a reply carries a full page of 10 rows.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new MyGroupListAdapter(context,pos,gid);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);

        // Created before getData, which passes this handler to the request for its reply.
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
        // Advanced before the request; handlerListener steps it back if the reply is not "200".
        p++;
        getData();
    }

    /**
     * 数据获取
     */
    private void getData() {
        // The 19 must match the case in handlerListener. perpage travels as the string "10", while
        // the reply check uses the int 10.
        JsonUtils.groupList(context, userBean.token, "2", p, perpage, 19, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();

            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The p > 1 guard keeps the page at 1 or above: a failed load-more of page 2 returns p
            // to 1, never to 0.
            if (!msgCode.equals("200") && isLoad && p > 1) {
                // A failed load-more keeps the page it asked for, so the next attempt repeats it.
                p--;
            }
            if (msgCode.equals("200")) {//请求成功
                switch (msg.what) {
                    case 19:
                        resultList = (List<HomeGroupListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Fewer than 10 rows marks the last page: 4 rows turn load-more off,
                            // and 10 rows turn it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty load-more page keeps the shown rows and only reports that
                            // there is no more data. An empty first page or refresh goes to the
                            // adapter with isLoad false and reports that there is no data.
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
                // "-1" goes to the inherited netError. Any other non-"200" code passes an empty
                // list to the adapter and shows the server text in objs[2].
                netError();
            } else {
                switch (msg.what) {
                    case 19:
                        resultList = new ArrayList<HomeGroupListBean>();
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
