/*
 * Shows the user's groups as a list of ten per page, loaded as soon as the view is built. getData
 * sends JsonUtils.groupList with request code 19, and the reply arrives through MyHandler at
 * handlerListener, which fills GroupListAdapter and switches load-more on or off. Pull refresh,
 * load-more, a group search from the parent ContactsFragment and the dismiss, create and join
 * notices all set p, isLoad and name before calling getData. Quit, rename and avatar notices edit
 * adapter rows directly. A failed reply during load-more steps p back by one.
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
import com.oblania.lzEducationApp.adapter.GroupListAdapter;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends BaseFragment implements XListView.IXListViewListener, NoticeObserver.Observer {
    private LinearLayout progressLinear;
    private XListView listView;
    private GroupListAdapter adapter;
    private MyHandler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_list_fragment, null);
        initView(view);
        return view;
    }

    /**
     * True only while the pending request is a load-more; passed to adapter.addList and used to
     * choose which empty-page toast to show.
     */
    private boolean isLoad = false;
    /**
     * One-based page number; reset to 1 by refresh, search and group-change notices, raised by
     * load-more.
     */
    private int p = 1;
    /**
     * Page size sent to the server; the handler's literal 10 must match it.
     */
    private String perpage = "10";
    /**
     * Group search text, empty until the parent reports a search, then kept for later pages.
     */
    private String name="";
    private void initView(View view) {
        // Paired with removeObserver in onDestroy, so update receives notices only while this
        // fragment lives.
        NoticeObserver.getInstance().addObserver(this);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.group_list_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new GroupListAdapter(context);
        listView.setAdapter(adapter);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // The first page is requested right away with an empty name filter.
        getData();
        //群搜索监听
        ((ContactsFragment) getParentFragment()).setOnGroupSearchListener(new ContactsFragment.OnGroupSearchListener() {
            @Override
            public void onGroup(String data) {
                // A new search restarts at page 1 as a fresh request.
                name=data;isLoad=false;p=1;
                getData();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public <T> void update(String key, T t) {
        // These three notices reload from page 1 and keep the current name filter.
        if (key.equals("NOTICE_DISMISS_GROUP")||key.equals("NOTICE_ADDGROUP")||key.equals("NOTICE_JION_GROUP")) {//群操作，刷新页面
            isLoad = false;
            p=1;
            getData();
        }else if (key.equals("NOTICE_QUIT_GROUP")){//退出群
            // For a quit notice the payload is the left group's gid string.
            String gid= (String) t;
            List<HomeGroupListBean> adapterList = adapter.getAll();
            if (adapterList!=null && adapterList.size()>0){
                for (int i = 0; i < adapterList.size(); i++) {
                    HomeGroupListBean bean=adapterList.get(i);
                    if (bean.gid.equals(gid)) {
                        adapterList.remove(bean);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }else if (key.equals("NOTICE_UPDATE_GROUP_NAME")){//修改群名称
            // Payload is "gid,newName"; s[0] is matched against each row's gid and s[1] becomes
            // its name.
            String[] s=((String)t).split(",");
            List<HomeGroupListBean> adapterList = adapter.getAll();
            if (adapterList!=null && adapterList.size()>0){
                for (int i = 0; i < adapterList.size(); i++) {
                    HomeGroupListBean bean=adapterList.get(i);
                    if (bean.gid.equals(s[0])) {
                        bean.name=s[1];
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }else if (key.equals("NOTICE_UPDATE_GROUP_HEAD_IMG")){//修改群头像
            // Payload is "gid,avatar"; the matching row's avatar is replaced with s[1].
            String[] s=((String)t).split(",");
            List<HomeGroupListBean> adapterList = adapter.getAll();
            if (adapterList!=null && adapterList.size()>0){
                for (int i = 0; i < adapterList.size(); i++) {
                    HomeGroupListBean bean=adapterList.get(i);
                    if (bean.gid.equals(s[0])) {
                        bean.avatar=s[1];
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        p=1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // p goes up before the request and goes back down if the request fails, so the next
        // load-more asks for the same page again.
        isLoad = true;
        p++;
        getData();
    }

    private List<HomeGroupListBean> resultList;

    private void getData() {
        // Empty third argument; request code 19 is what the handler's case 19 matches.
        JsonUtils.groupList(context, userBean.token, "",name,p,perpage, 19, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            // Every reply first hides the progress view and ends both pull animations.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // Reply array: [0] is the page list, [1] the status code string, [2] a message shown
            // on failure.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 19:
                        resultList = (List<HomeGroupListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page of 7 rows is the last one and turns load-more off; a page of
                            // 10 leaves it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // On an empty load-more existing rows stay and only a toast shows;
                            // otherwise the empty result is still passed to the adapter.
                            if (isLoad)
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            } else {
                // The p > 1 check keeps the page number from going below 1.
                if (isLoad && p > 1) {
                    p--;
                }
                // "-1" goes to netError; other codes pass an empty list to the adapter and toast
                // objs[2].
                if (msgCode.equals("-1")) {
                    netError();
                } else {
                    switch (msg.what) {
                        case 19:
                            resultList = new ArrayList<>();
                            resultList.clear();
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                    ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
