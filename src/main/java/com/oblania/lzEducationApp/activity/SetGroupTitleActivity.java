/*
 * Shows a group's members as a paged list that can be searched by nickname, using the group bean
 * passed in the starting Intent. Every load goes through JsonUtils.groupUserList with request code
 * 20, and each reply comes back to handlerListener through MyHandler. The fields page, isLoad and
 * nickname are shared by the refresh, load-more, search, text-watcher and notice paths. Each path
 * sets these fields before it asks for data, so the handler knows whether to append or replace the
 * rows, and whether to roll back the page number.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.SetGroupTitleListAdapter;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级成员Activity
 */
public class SetGroupTitleActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, NoticeObserver.Observer {

    private LinearLayout progressLinear;  //加载时的进度动画
    private XListView listView;
    /**
     * True only for pull-up loads; the handler reads it to choose between appending and replacing
     * rows, and to undo page++ on failure.
     */
    private boolean isLoad = false;   //是否上拉加载
    private int page = 1;
    /**
     * Kept as a String for the request, and parsed in the handler to detect the last page.
     */
    private String perpage = "10";
    private EditText searchEdit;  //搜索框
    private String nickname = "";
    private GroupDetailsBean bean;
    private List<GroupMemberListBean> resultList;
    private SetGroupTitleListAdapter adapter;

    private MyHandler handler;
    /**
     * The reply is an Object[] of result list, status code string and server message, in that
     * order; every reply first clears the dialog, the spinner and both pull indicators.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            LoadDialog.dismiss(context);
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // A failed load-more undoes the page++ from onLoadMore, so the next pull asks for the
            // same page again. For example, page 2 becomes 3, the request fails, and page goes
            // back to 2. This also happens for the "-1" network code.
            if (isLoad && !msgCode.equals("200")) {
                page--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {

                    //班级用户列表
                    case 20:
                        resultList = (List<GroupMemberListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A short page marks the end: 7 rows against a perpage of 10 turns
                            // pull-up off. Exactly 10 rows keeps it on, and the following empty
                            // page then shows no_more_data.
                            if (resultList.size() < Integer.parseInt(perpage)) {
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
                                // A fresh load with nothing found still passes the result to the
                                // adapter with isLoad false, the same flag a fresh load uses,
                                // before the no_data toast.
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;

                }
            } else if (msgCode.equals("-1")) {
                // The "-1" code goes to netError without the server-message toast.
                netError();
            } else {
                switch (msg.what) {

                    //班级用户列表
                    case 20:
                        // On any other failure code, an empty list is given to the adapter with
                        // the current isLoad, and then the server message in objs[2] is shown.
                        resultList = new ArrayList<GroupMemberListBean>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_group_title_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent()!=null){
            // Every request reads bean.id, so the activity relies on being started with this
            // extra.
            bean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
        }
        headTitle.setText(getResources().getString(R.string.set_title));
        NoticeObserver.getInstance().addObserver(this);
        searchEdit = (EditText) findViewById(R.id.set_group_title_activity_edit);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.set_group_title_activity_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new SetGroupTitleListAdapter(context, bean);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);

        // The handler is built before the first getData call, so the first reply already has a
        // listener.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);

        getData(nickname);

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down starts a search; returning false lets the key event
                // carry on to the EditText.
                if (keyCode == event.KEYCODE_ENTER
                        && event.getAction() == event.ACTION_DOWN) {
                    //隐藏键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    nickname = searchEdit.getText().toString().trim();
                    // A blank search shows search_null instead of requesting; clearing the box is
                    // handled by the text watcher below.
                    if (!TextUtil.isEmpty(nickname)) {
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        isLoad = false;
                        // A search always restarts at page 1 in replace mode.
                        page = 1;
                        JsonUtils.groupUserList(context, userBean.token, bean.id, nickname,
                                "1", page, perpage, 20, handler);
                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.search_null), Toast.LENGTH_SHORT);
                    }
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String temp = s.toString().trim();
                // The watcher only acts once the trimmed text is empty: it resets the filter and
                // reloads the unfiltered first page, with no loading dialog. Non-empty typing
                // waits for Enter.
                if (TextUtil.isEmpty(temp)) {
                    nickname = temp;
                    isLoad = false;
                    page = 1;
                    JsonUtils.groupUserList(context, userBean.token, bean.id, nickname,
                            "1", page, perpage, 20, handler);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
        }
    }

    @Override
    public <T> void update(String key, T value) {
        // An edit notice reloads the first page but keeps the current nickname filter.
        if (key.equals("NOTICE_EDITGROUPUSER")) {
            isLoad = false;
            page = 1;
            getData(nickname);
        }
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        page = 1;
        getData(nickname);
    }

    @Override
    public void onLoadMore() {
        // page is increased before the request; the handler rolls it back if the request fails.
        isLoad = true;
        page++;
        getData(nickname);
    }

    /**
     * Reads the page and perpage fields at call time; the 20 here becomes msg.what, which the
     * handler's switch cases match.
     */
    private void getData(String nickname) {
        JsonUtils.groupUserList(context, userBean.token, bean.id, nickname, "1",
                page, perpage, 20, handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer added in initView, so notices stop reaching this finished activity.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
