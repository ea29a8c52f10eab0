/*
 * Shows the paged list of users' read status for a class notice, with pull-to-refresh and
 * load-more. Each request goes through JsonUtils.groupNoticeReadUserList with what code 110, and
 * the reply comes back on MyHandler to handlerListener, which fills ReadStatListAdapter. The
 * fields isLoad and p are shared between the list callbacks and the handler: onRefresh sets page 1
 * with isLoad false, and onLoadMore moves to the next page with isLoad true. The handler then uses
 * isLoad to choose its toasts, to roll p back on failure, and as the second argument to the
 * adapter's addList.
 */
package com.oblania.lzEducationApp.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.ReadStatListAdapter;
import com.oblania.lzEducationApp.bean.NoticeReadUserListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级通知--阅读统计--fragment
 */
public class ReadStatFragment extends BaseFragment implements XListView.IXListViewListener {
    private LinearLayout progressLinear;// 进度条

    private XListView listView;
    private MyHandler handler;
    private ReadStatListAdapter adapter;
    private List<NoticeReadUserListBean> resultList; // 用户列表
    /**
     * True while the pending request is a load-more; it stays as set until the next refresh or
     * load-more changes it.
     */
    private boolean isLoad = false;
    /**
     * Page number sent with each request, starting at 1.
     */
    private int p = 1;
    /**
     * Page size sent as a string; the handler's check for fewer than 10 rows uses the same number.
     */
    private String perpage = "10";
    /**
     * Both default to empty and are replaced from the fragment arguments when arguments exist; a
     * missing key there yields null.
     */
    private String id = "";
    private String flag = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.read_stat_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Read before getData so the first request already carries the notice id and flag.
        if (getArguments() != null) {
            id = getArguments().getString("id");
            flag = getArguments().getString("flag");
        }
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);

        listView = (XListView) view.findViewById(R.id.read_stat_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more starts off and is switched on only after a reply brings a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new ReadStatListAdapter(context);
        listView.setAdapter(adapter);
        // The handler must exist before getData, because the request posts its reply to it.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // First load runs with p = 1 and isLoad false; the progress bar stays up until the first
        // reply arrives.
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
        // p is advanced before the request; the handler steps it back if the load-more fails, so
        // the next load-more asks for the same page again.
        p++;
        getData();
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Every reply, whatever its code, hides the progress bar and ends both list
            // animations.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // objs holds the data at [0], the result code string at [1] and, for failures, a
            // message at [2].
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) { // 请求接口成功
                switch (msg.what) {
                    case 110: //班级通知阅读统计列表
                        resultList = (List<NoticeReadUserListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // With perpage 10, a reply of 7 rows turns load-more off, and a reply
                            // of 10 rows turns it on so another page can be asked for.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty or null reply always turns load-more off.
                            listView.setPullLoadEnable(false);
                            // On a load-more the list keeps what it shows; on a refresh the empty
                            // result goes to the adapter and a no-data toast follows.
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
            } else if (msgCode.equals("-1")) { // 网络请求错误
                if (isLoad) {
                    p--;
                }
                // The page roll-back above keeps p pointing at the last page that loaded.
                netError();
            } else {// 请求接口失败
                if (isLoad) {
                    p--;
                }
                switch (msg.what) {
                    case 110:
                        // On an API failure an empty list goes to the adapter with the current
                        // isLoad, and the server message from objs[2] is shown as a toast.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * 获取班级阅读统计列表
     */
    private void getData() {
        // Sends the current id, flag, p and perpage with the user token; the reply reaches
        // handlerListener as what 110.
        JsonUtils.groupNoticeReadUserList(context, userBean.token, id, flag, p, perpage,
                110, handler);
    }
}
