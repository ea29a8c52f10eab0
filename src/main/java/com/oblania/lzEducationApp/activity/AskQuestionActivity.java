/*
 * Shows a paged, pull-to-refresh list of questions for the group passed in the intent, and lets
 * the user open the question-posting screen for that group. onRefresh, onLoadMore and the
 * "NOTICE_ADDQUESTION" notice each set isLoad and page before calling getData, which sends request
 * code 29 through JsonUtils with the shared MyHandler. handlerListener later reads the same isLoad
 * and page to pick the empty-result message, passes isLoad to the adapter, and rolls page back
 * when a next-page request fails. The activity registers with NoticeObserver in initView and
 * unregisters in onDestroy.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.AskQuestionListAdapter;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.QuestionLisBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class AskQuestionActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer{

    private LinearLayout progressLinear;
    private XListView listView;
    private AskQuestionListAdapter adapter;
    private List<QuestionLisBean> resultList;
    /**
     * True while the pending request is for the next page; it goes to adapter.addList and decides
     * whether an empty result shows "no more data" or "no data".
     */
    private boolean isLoad = false;
    /**
     * 1-based page number of the last request; raised by onLoadMore and lowered again when that
     * request fails.
     */
    private int page = 1;
    /**
     * Page size sent to the server, kept as a string; the handler parses it with Integer.valueOf
     * to compare against the returned row count.
     */
    private String perpage = "10";
    private MyHandler handler;
    /**
     * Group received as the "GroupDetailsBean" extra; its id is used both for the question request
     * and for the posting screen.
     */
    private GroupDetailsBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_question_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent()!=null) {
            bean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
        }
        // Registered here and removed in onDestroy, so update gets notices only while this
        // activity is alive.
        NoticeObserver.getInstance().addObserver(this);
        headTitle.setText(getResources().getString(R.string.ask_question));
        setRightBtn();
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.ask_question_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a full page arrives; the handler switches it on or off after
        // each result.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter=new AskQuestionListAdapter(context);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // The first page is requested at once, using the defaults page 1 and isLoad false.
        getData();
    }

    private void setRightBtn() {
        headRight.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setText(getResources().getString(R.string.ask_question));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_right:
                // The posting screen needs the group id as "gid"; without a bean a data-error
                // toast is shown instead.
                if(bean !=null) {
                    Intent intent = new Intent(context, ReleaseQuestionActivity.class);
                    intent.putExtra("gid", bean.id);
                    startActivity(intent);
                }else{
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),0);
                }
                break;
            case R.id.head_left:
                finish();
                break;
        }
    }
    @Override
    public <T> void update(String key, T newsBean) {
        // a new question was posted: reload from the first page
        if(key.equals("NOTICE_ADDQUESTION")){
            isLoad=false;
            page=1;
            getData();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1 with isLoad false, so the handler treats the reply as
        // a fresh first page.
        isLoad = false;
        page = 1;
        getData();    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; if it fails the handler subtracts one so the
        // next pull retries the same page.
        isLoad = true;
        page = page + 1;
        getData();    }

    @SuppressWarnings("unchecked")
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Every reply, success or failure, hides the progress view and ends any pull gesture
            // in progress.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();

            // objs: [0] result data, [1] response code, [2] error message
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // "200" is success, "-1" a network failure, and any other code a server error whose
            // text is in objs[2].
            if (msgCode.equals("200")) {
                int what = msg.what;
                switch (what) {
                    case 29:
                        resultList = (List<QuestionLisBean>) objs[0];
                        // On an empty page load-more is turned off; a next-page request only
                        // toasts, while a first-page request still hands the empty list to the
                        // adapter before toasting.
                        if (resultList == null || resultList.size() <= 0) {
                            listView.setPullLoadEnable(false);
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data),0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data),0);
                            }
                        } else {
                            // With perpage "10", a page of 7 rows disables load-more because no
                            // further page can follow, while exactly 10 rows enables it.
                            if (resultList.size()<Integer.valueOf(perpage))
                                listView.setPullLoadEnable(false);
                            else
                                listView.setPullLoadEnable(true);

                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // Only a failed next-page request undoes the page increment; refresh requests are
                // already at page 1.
                if (isLoad && msg.what == 29)
                    page = page - 1;
                netError();
            } else {
                switch (msg.what) {
                    case 29:
                        if (isLoad)
                            page = page - 1;
                        // On a server error the adapter gets an empty list with the current isLoad
                        // flag, then the server's message is toasted.
                        resultList = new ArrayList<QuestionLisBean>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2],0);
            }
        }
    };

    private void getData(){
        // Request code 29 tags the reply so handlerListener can match it through msg.what.
        JsonUtils.questionList(context,userBean.token,bean.id,page,perpage,29,handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops NoticeObserver from calling update after the activity is destroyed.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
