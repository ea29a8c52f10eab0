/*
 * Lists friends page by page, ten per request, so the user can tick those to invite into the group
 * passed in the intent. Pull-to-refresh resets to page 1 and load-more advances p. Both call
 * getData, whose reply returns to handlerListener under code 41. Tapping the confirm header joins
 * the uids of the ticked rows into a comma-separated string and opens SetGroupIdentityActivity for
 * a result. When that screen returns result code 200, this screen closes too.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.GroupForFriendListAdapter;
import com.oblania.lzEducationApp.bean.FriendListBean;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.SendMsgUtils;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 群聊邀请好友选择列表
 */
public class GroupForFriendListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView listView;
    private LinearLayout progressLinear;
    private MyHandler handler;
    private boolean isLoad = false;
    private int p = 1;
    /**
     * Page size sent to the server. The reply handler treats fewer than 10 rows as the last page,
     * so the two values must agree.
     */
    private String perpage = "10";
    private GroupForFriendListAdapter adapter;
    private List<FriendListBean> resultList;
    private String gid = "";
    /**
     * Comma-separated ids of the ticked friends. It is rebuilt on each confirm tap and split again
     * when a code-78 reply arrives.
     */
    private String uids = "";
    private GroupDetailsBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_for_friend_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            bean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
            gid = bean.id;
        }
        headRight.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setText(getResources().getText(R.string.sure));
        headTitle.setText(getResources().getText(R.string.invite_new_mem));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.group_for_friend_list_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a page comes back with at least 10 rows.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new GroupForFriendListAdapter(context);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        getData();
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            // Runs for every reply, whatever its code, so the spinner and both pull animations
            // stop once any response arrives.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Undoes the page increment made by onLoadMore when that page fails, including network
            // errors with code "-1". For example, a failed load of page 3 puts p back to 2.
            if (isLoad && msg.what == 41 && !msgCode.equals("200")) {
                p--;
            }
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 41://好友列表
                        resultList = (List<FriendListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page of 7 rows turns load-more off, while a full page of 10 keeps
                            // it on. isLoad tells the adapter whether the rows are a further page
                            // or a fresh first page.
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
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                // Only a refresh hands the empty result to the adapter. An empty
                                // further page leaves the shown rows alone and just reports that
                                // there is no more data.
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    case 78:
                        // Sends each invited id a private command message of type "3" after a
                        // code-78 success.
                        List<String> list = Arrays.asList(uids.split(","));
                        for (int i = 0; i < list.size(); i++) {
                            SendMsgUtils.sendCommendForPrivateMsg(list.get(i), "3", "");
                        }
                        ToastUtil.showToast(context, getResources().getString(R.string.invite_success), Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                switch (msg.what) {
                    case 41:
                        // A failed list request gives the adapter an empty list before the
                        // server's message is shown.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                List<FriendListBean> adapterList = adapter.getAll();
                // uids is reset first so ticks from an earlier confirm tap are not counted twice.
                // The loop variable hides the bean field only inside the loop, so the group bean
                // is what gets passed on below.
                uids = "";
                if (TextUtil.isValidate(adapterList)) {
                    for (FriendListBean bean : adapterList) {
                        if (bean.isClick) {
                            uids += bean.uid + ",";
                        }
                    }
                }
                if (TextUtil.isValidate(uids)) {
                    Intent intent = new Intent(context, SetGroupIdentityActivity.class);
                    // Drops the comma appended after the last id, so "12,34," becomes "12,34".
                    uids = uids.substring(0, uids.length() - 1);
                    intent.putExtra("uids", uids);
                    intent.putExtra("GroupDetailsBean", bean);
                    startActivityForResult(intent, 101);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.choos_friend_null), Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 marks the identity screen started above. It must finish with result 200 for this
        // list to close as well.
        if (requestCode == 101 && resultCode == 200) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // Setting isLoad to false makes the next list reply count as a first page.
        this.isLoad = false;
        this.p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // p advances before the fetch. A failed load is rolled back, so the next load-more asks
        // for the same page again.
        p += 1;
        getData();
    }

    private void getData() {
        // Request code 41 routes the reply to the friend-list case of handlerListener. p is the
        // page being requested.
        JsonUtils.friendList(context, userBean.token, gid, "", p, perpage, 41, handler);
    }
}
