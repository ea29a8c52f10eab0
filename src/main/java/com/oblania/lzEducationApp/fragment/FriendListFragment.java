/*
 * Shows the signed-in user's friends as a list that loads ten entries a page. getData sends
 * JsonUtils.friendList with request code 41, and the reply comes back as a Message to
 * handlerListener, which fills the adapter and decides whether load-more stays on. Refresh,
 * load-more, a search from the parent ContactsFragment and an add-friend notice all set the shared
 * fields p, isLoad and nickname before calling getData, so those must be set first. Remove and
 * remark notices edit adapter rows in place without a request. The first request waits until the
 * fragment is first shown to the user.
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
import com.oblania.lzEducationApp.adapter.FriendListAdapter;
import com.oblania.lzEducationApp.bean.FriendListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class FriendListFragment extends BaseFragment implements XListView.IXListViewListener, NoticeObserver.Observer {
    private LinearLayout progressLinear;
    private XListView listView;
    private FriendListAdapter adapter;
    private MyHandler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friend_list_fragment, null);
        initView(view);
        return view;
    }

    /**
     * True only while the pending request is a load-more; the handler passes it to adapter.addList
     * and uses it to choose between the no-more-data and no-data toasts.
     */
    private boolean isLoad=false;
    /**
     * One-based page number sent with each request; refresh, search and the add-friend notice
     * reset it to 1, and load-more raises it by one.
     */
    private int p=1;
    /**
     * Page size sent to the server; the handler checks page length against a literal 10, so the
     * two must change together.
     */
    private String perpage="10";
    /**
     * Makes setUserVisibleHint start the first load only once.
     */
    private boolean isOne=true;
    /**
     * Search text, empty until the parent reports a search, then reused for later pages and
     * refreshes.
     */
    private String nickname="";
    private void initView(View view) {
        // Paired with removeObserver in onDestroy; between the two, update receives app-wide
        // notices.
        NoticeObserver.getInstance().addObserver(this);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.friend_list_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only when a full page arrives.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new FriendListAdapter(context);
        listView.setAdapter(adapter);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        //好友搜索监听
        ((ContactsFragment) getParentFragment()).setOnFriendSearchListener(new ContactsFragment.OnFriendSearchListener() {
            @Override
            public void onFriend(String data) {
                // A new search starts again at page 1 as a fresh request, not a load-more.
                nickname=data;isLoad=false;p=1;
                getData();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before onCreateView, when handler is still null, so the
        // handler is built here as well so the reply has a target.
        if (isVisibleToUser&&isOne){
            isOne=false;
            if (handler==null){
                handler = new MyHandler(this);
                handler.setOnHandlerListener(handlerListener);
            }
            getData();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTICE_ADD_FRIEND")) {//添加好友成功，刷新页面
            isLoad=false;
            p=1;
            getData();
        } else if (key.equals("NOTICE_DEL_FRIEND")) {//移除好友
            // For a remove-friend notice the payload is the removed friend's uid string.
            String uid= (String) t;
            List<FriendListBean> adapterList = adapter.getAll();
            if (adapterList != null && adapterList.size() > 0) {
                for (int i = 0; i < adapterList.size(); i++) {
                    FriendListBean bean = adapterList.get(i);
                    if (bean.uid.equals(uid)) {
                        adapterList.remove(bean);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (key.equals("NOTICE_CHANGE_FRIEND_REMARK")) {//修改好友备注名
            // Payload is "uid,remark"; limit -1 keeps a trailing empty field, so "42," yields
            // remark "" instead of a one-element array.
            String[] s = ((String) t).split(",", -1);
            List<FriendListBean> adapterList = adapter.getAll();
            if (adapterList != null && adapterList.size() > 0) {
                for (int i = 0; i < adapterList.size(); i++) {
                    FriendListBean bean = adapterList.get(i);
                    if (bean.uid.equals(s[0])) {
                        bean.remark = s[1];
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        isLoad=false;
        p=1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad=true;
        p++;
        getData();
    }

    private List<FriendListBean> resultList;
    private void getData(){
        // Empty third argument; request code 41 is what the handler's case 41 matches.
        JsonUtils.friendList(context, userBean.token, "",nickname,p,perpage, 41,handler);
    }

    private MyHandler.OnHandlerListener handlerListener=new MyHandler.OnHandlerListener(){

        @Override
        public void handlerMessage(Message msg) {
            // Every reply, success or failure, first hides the progress view and ends both pull
            // animations.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // Reply array: [0] is the page list, [1] the status code string, [2] a message shown
            // on failure.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if(msgCode.equals("200")){
                switch (msg.what){
                    case 41:
                        resultList = (List<FriendListBean>) objs[0];
                        if (resultList!=null && resultList.size()>0){
                            // A short page is the last one: 7 rows turns load-more off, 10 rows
                            // leaves it on for another page.
                            if (resultList.size()<10){
                                listView.setPullLoadEnable(false);
                            }else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList,isLoad);
                            adapter.notifyDataSetChanged();
                        }else {
                            listView.setPullLoadEnable(false);
                            // On an empty load-more the rows already shown stay and only a toast
                            // appears; otherwise the null or empty result is still passed to the
                            // adapter.
                            if (isLoad)
                                ToastUtil.showToast(context,getResources().getString(R.string.no_more_data),Toast.LENGTH_SHORT);
                            else {
                                adapter.addList(resultList,isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context,getResources().getString(R.string.no_data),Toast.LENGTH_SHORT);
                            }

                        }
                        break;
                }
            }else {
                // "-1" goes to netError; any other failure code passes an empty list to the
                // adapter and toasts the server text in objs[2].
                if(msgCode.equals("-1")){
                    netError();
                }else{
                    switch (msg.what){
                        case 41:
                            resultList=new ArrayList<>();
                            resultList.clear();
                            adapter.addList(resultList,isLoad);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                    ToastUtil.showToast(context, (String) objs[2],Toast.LENGTH_SHORT);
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
