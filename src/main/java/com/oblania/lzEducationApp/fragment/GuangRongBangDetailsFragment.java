/*
 * Shows one page at a time of HonorRollDetailBean rows, fetched through JsonUtils.honorRollDetail
 * for the flag and id taken from the fragment arguments. Pull-to-refresh resets p to 1 and
 * load-more increments it, and both then call getData. Each reply arrives through handler at
 * handlerListener, which stops the list's refresh and load indicators, updates the adapter and
 * turns load-more on or off. isLoad records which kind of request is in flight and is passed to
 * adapter.addList with every result.
 */
package com.oblania.lzEducationApp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.GuangRongBangDetailsListAdapter;
import com.oblania.lzEducationApp.bean.HonorRollDetailBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class GuangRongBangDetailsFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Read from the arguments in onAttach; it is passed to the adapter and sent as a string with
     * every request.
     */
    private int flag = 0;
    private XListView listView;
    private GuangRongBangDetailsListAdapter adapter;
    private List<HonorRollDetailBean> resultList;
    private LinearLayout progressLinear;
    private boolean isLoad = false;
    /**
     * Current page number. It starts at 1, is reset to 1 on refresh and is rolled back by one when
     * a load-more fails.
     */
    private int p = 1;
    /**
     * Page size sent to the server; the size-below-10 check in handlerListener assumes this value.
     */
    private String perpage = "10";
    private String id = "";

    private MyHandler handler;
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // objs holds the result list at 0, the status code string at 1 and a server message at
            // 2.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (isLoad && !msgCode.equals("200")) {
                // A failed load-more keeps the page counter on the last page that loaded.
                p -= 1;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 39:
                        resultList = (List<HonorRollDetailBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A short page means the end was reached. For example, 7 rows disable
                            // load-more, while 10 rows leave it on for the next page.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty or null page always turns load-more off. After load-more
                            // the rows already shown are kept; after a refresh the empty result is
                            // handed to the adapter.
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
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                // Any code other than "200" or "-1" hands an empty list to the adapter and shows
                // the server's message from objs[2].
                switch (msg.what) {
                    case 39:
                        resultList = new ArrayList<HonorRollDetailBean>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so flag and id are set before initView builds the
        // adapter and sends the first request.
        flag = getArguments().getInt("flag");
        id = getArguments().getString("id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guang_rong_bang_details_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.guang_rong_bang_details_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new GuangRongBangDetailsListAdapter(context, flag);
        listView.setAdapter(adapter);

        // The handler is attached before getData, so the first reply has a listener to reach.
        handler = new MyHandler<GuangRongBangDetailsFragment>(this);
        handler.setOnHandlerListener(handlerListener);
        getData();
    }

    @Override
    public void onClick(View v) {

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
        p += 1;
        getData();
    }

    private void getData() {
        JsonUtils.honorRollDetail(context, userBean.token, id, flag + "", p, perpage, 39, handler);
    }
}
