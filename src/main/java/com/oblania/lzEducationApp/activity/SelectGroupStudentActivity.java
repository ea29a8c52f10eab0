/*
 * Lets the user tick people from a group roster and submit the ticked uids, either to create a
 * team or to replace a team's members, depending on the "flag" extra. initView reads the extras,
 * wires the list and the search box, and sends the first fetch. getData then picks the request
 * (code 81 when flag is 1, code 20 otherwise) and an identity filter from gType. Every response
 * comes back through MyHandler to handlerListener. It fills the adapter, or for codes 49 and 96
 * broadcasts a notice and finishes. The search text, page number and isLoad are shared by the
 * search listeners, the pull callbacks and the handler.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.SelectGroupMemberListAdapter;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.bean.TeamUserListBean;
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
 * 选择成员负责显示准备加入圈子的人员列表
 */
public class SelectGroupStudentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private LinearLayout progressLinear;
    private XListView listView;
    private EditText searchEdit;//搜索条件
    private SelectGroupMemberListAdapter adapter;
    /**
     * Last list received from either list request; it is handed to the adapter in the handler.
     */
    private List<GroupStudentListBean> resultList;
    /**
     * Current team members passed in by the caller; only read when flag is 3, to pre-tick matching
     * rows.
     */
    private List<TeamUserListBean> list;
    private MyHandler handler;
    private int flag = 0;//1:创建班组 2.编辑班组 3：编辑班组成员
    private boolean isLoad = false;//是否加载更多
    private int pageNum = 1;//默认为第一页
    /**
     * This evaluates to "2147483647", so one request asks for the whole roster; that is why
     * pull-to-load-more is switched off below.
     */
    private String perpage = Integer.MAX_VALUE + "";//每页显示的数据个数
    private String gid = "";
    private String teamName = "";
    private String nickname = "";
    private String tid = "";
    /**
     * Group type from the caller; getData turns it into the identity filter sent with the list
     * request.
     */
    private String gType = "";
    /**
     * Caller's own identity; getData compares it with "家长" through this.identity, because a local
     * variable of the same name shadows it there.
     */
    private String identity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_group_student_activity);
        init();
        initStat();
        initView();
    }

    /**
     * Extras must be read before getData at the end of this method, since the request depends on
     * flag, gid and gType.
     */
    private void initView() {
        if (getIntent() != null) {
            flag = getIntent().getIntExtra("flag", 0);
            gid = getIntent().getStringExtra("gid");
            gType = getIntent().getStringExtra("gType");
            tid = getIntent().getStringExtra("tid");
            teamName = getIntent().getStringExtra("teamName");
            identity = getIntent().getStringExtra("identity");
            list = (List<TeamUserListBean>) getIntent().getSerializableExtra("list");
        }
        headTitle.setText(getResources().getString(R.string.select_group_member));
        headRight.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.complete));
        headRightImg.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.select_group_student_activity_edit);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.select_group_member_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more is off because the page size already covers every row; pull-to-refresh still
        // reloads page 1.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new SelectGroupMemberListAdapter(context);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);

        // The handler must exist before getData is called, because every response is delivered
        // through it.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);

        getData(nickname);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a search; returning false lets the EditText
                // still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(SelectGroupStudentActivity.this.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    nickname = searchEdit.getText().toString().trim();
                    // An empty query only shows a toast and sends no request; clearing the box is
                    // handled by the TextWatcher instead.
                    if (TextUtil.isEmpty(nickname)) {
                        ToastUtil.showToast(context, getResources().getString(R.string.search_null), 0);
                    }else {
                        // The loading dialog is dismissed by handlerListener when the response
                        // arrives.
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        getData(nickname);
                    }
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String userName = s.toString().trim();
                // Typing does not search; only when the box becomes empty is nickname reset to ""
                // and the unfiltered list reloaded.
                if (TextUtil.isEmpty(userName)) {
                    nickname = userName;
                    getData(nickname);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_right:
                List<GroupStudentListBean> adapterList = adapter.getAll();
                // The button counts as having a selection only when at least one row is ticked.
                // Otherwise the warning toast is shown and no request is sent.
                if (TextUtil.isValidate(adapterList) && hasTicked(adapterList)) {
                    // Only ticked rows are kept, in adapter order.
                    List<GroupStudentListBean> list = new ArrayList<>();
                    for (int i = 0; i < adapterList.size(); i++){
                        GroupStudentListBean bean = adapterList.get(i);
                        if (bean.isClick){
                            list.add(bean);
                        }
                    }
                    // Builds a comma-joined uid string, e.g. uids 5 and 9 give "5,9," and the trim
                    // below leaves "5,9".
                    String ids = "";
                    for (int i = 0; i < list.size(); i++) {
                        ids += list.get(i).uid + ",";
                    }
                    if (ids.length() > 0) {
                        ids = ids.substring(0, ids.length() - 1);
                    }
                    // Flag 1 creates a team under gid with teamName (response code 49); flag 3
                    // sends the member list for team tid (code 96); any other flag sends nothing.
                    if (flag == 1){
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        JsonUtils.addTeam(context, userBean.token, gid, teamName, "", ids, 49, handler);
                    }else if (flag == 3){
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        JsonUtils.editTeamUser(context, userBean.token, tid, ids, 96, handler);
                    }
                } else {
                    // The warning text depends on the mode, and other flags get no toast.
                    if (flag == 1){
                        ToastUtil.showToast(context, getResources().getString(R.string.choose_team_mem), 0);
                    }else if (flag == 3){
                        ToastUtil.showToast(context, getResources().getString(R.string.team_num_error), 0);
                    }
                }
                break;
            case R.id.head_left:
                finish();
                break;
        }
    }

    /**
     * Resets paging to page 1 with isLoad false; isLoad is passed to adapter.addList when the
     * response arrives.
     */
    @Override
    public void onRefresh() {
        isLoad = false;
        pageNum = 1;
        getData(nickname);
    }

    @Override
    public void onLoadMore() {
        // Marks the next response as a load-more and advances the page before refetching with the
        // same search text.
        isLoad = true;
        pageNum++;
        getData(nickname);
    }

    /**
     * Returns true at the first ticked row; an empty list gives false.
     */
    private boolean hasTicked(List<GroupStudentListBean> beans) {
        for (GroupStudentListBean bean : beans) {
            if (bean.isClick) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取数据
     */
    private void getData(String nickname) {
        // The filter defaults to "学生". gType "3" or "4" gives "学生,班干部", "1" gives "班主任" and "2"
        // gives "教师".
        String identity = "学生";
        if (gType.equals("3") || gType.equals("4")){
            identity = "学生,班干部";
        }else if (gType.equals("1")){
            identity = "班主任";
        }else if (gType.equals("2")){
            identity = "教师";
        }
        // child is "1" only for gType "4" when the caller's identity is "家长"; otherwise it is sent
        // empty.
        String child = "";
        if (gType.equals("4") && this.identity.equals("家长")){
            child = "1";
        }
        // Flag 1 asks for users not yet in a team (code 81, no child parameter); every other flag
        // asks for the group roster (code 20).
        if (flag == 1) {
            JsonUtils.noTeamUserList(context, userBean.token, gid, nickname, identity, pageNum, perpage, 81, handler);
        }else{
            JsonUtils.groupStudentList(context, userBean.token, gid, nickname, "", identity, child, pageNum, perpage, 20, handler);
        }
    }

    /**
     * 数据Handler处理事件
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            // Every spinner, pull state and dialog is cleared before the branch, so the UI stops
            // loading whatever the outcome.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            // objs holds the payload at [0], the status code string at [1] and the message text at
            // [2], which is used by the error toast.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 20:
                        resultList = (List<GroupStudentListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // In edit mode each row whose uid matches a current team member is
                            // pre-ticked, stopping at the first match. E.g. with members {7} and
                            // results with uids 3 and 7, only row 7 starts ticked.
                            if (flag == 3 && list != null){
                                for (int i = 0; i < resultList.size(); i++){
                                    GroupStudentListBean bean = resultList.get(i);
                                    for (int j = 0; j < list.size(); j++){
                                        TeamUserListBean bean1 = list.get(j);
                                        if (bean.uid.equals(bean1.uid)){
                                            bean.isClick = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty result disables load-more. On a load-more only the "no more
                            // data" toast shows; on a fresh load the empty result is still passed
                            // to the adapter and "no data" is shown.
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
                    case 81:
                        resultList = (List<GroupStudentListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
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
                    // Creation success notifies NOTICE_ADDTEAM observers, then closes this screen.
                    case 49:
                        ToastUtil.showToast(context, getResources().getString(R.string.create_success), 0);
                        NoticeObserver.getInstance().notifyObservers("NOTICE_ADDTEAM", "");
                        finish();
                        break;
                    // Member-edit success notifies NOTICE_EDITTEAM observers and returns result
                    // code 200 to the caller before closing.
                    case 96:
                        NoticeObserver.getInstance().notifyObservers("NOTICE_EDITTEAM", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), 0);
                        setResult(200, new Intent());
                        finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // "-1" is routed to netError instead of showing the server message.
                netError();
            } else {
                switch (msg.what) {
                    case 20:
                        // For the two list requests, a failure hands an empty list to the adapter
                        // before the server message is shown.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                    case 81:
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                // Every status other than "200" and "-1" shows the server-supplied text, including
                // failures of the create and edit requests.
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
}
