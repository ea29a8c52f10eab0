/*
 * Shows a paged list of grade records for the user id passed in the intent, optionally narrowed by
 * a start and end date chosen with time pickers. Every fetch goes through getData, which sends the
 * token, uid, confirmed dates and page number to JsonUtils.gradeList and gets the reply back on
 * handler as message code 59. The fields p and isLoad are shared state: the confirm button and
 * onRefresh reset them to page 1, onLoadMore advances them, and handlerListener reads them to
 * decide how the adapter receives the rows and to undo a failed page step.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.MyGradeListAdapter;
import com.oblania.lzEducationApp.bean.GradeListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TimeRender;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/***
 *  我的-成绩
 */
public class MyGradeActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private MyHandler handler;

    private LinearLayout startLinear;
    private TextView startText;
    private LinearLayout endLinear;
    private TextView endText;
    private TextView sureText;
    private LinearLayout progressLinear;
    private XListView listView;
    private MyGradeListAdapter adapter;
    private List<GradeListBean> resultList;

    /**
     * Date range actually sent with requests. It only changes when the confirm button copies the
     * text labels, so picking a date does not refetch, and later refreshes keep the last confirmed
     * range.
     */
    private String sTime = "";
    private String eTime = "";

    /**
     * Page number of the latest request, starting at 1; isLoad records whether that request came
     * from onLoadMore.
     */
    private int p = 1;
    /**
     * Page size is sent as a string, while handlerListener compares result sizes with the literal
     * 10, so both must change together.
     */
    private String perpage = "10";
    private boolean isLoad = false;
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_grade_activity);

        // initView uses headTitle, headLeft, context and userBean, which this class never assigns,
        // so the inherited init and initStat calls run first.
        init();
        initStat();
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        if (getIntent() != null) {
            // getStringExtra returns null when the "uid" extra is absent, so uid can become null
            // instead of keeping its empty default.
            uid = getIntent().getStringExtra("uid");
        }

        headTitle.setText(getResources().getString(R.string.my_grade));

        startLinear = (LinearLayout) findViewById(R.id.my_grade_activity_start_time_linear);
        startText = (TextView) findViewById(R.id.my_grade_activity_start_time);
        endLinear = (LinearLayout) findViewById(R.id.my_grade_activity_end_time_linear);
        endText = (TextView) findViewById(R.id.my_grade_activity_end_time);
        sureText = (TextView) findViewById(R.id.my_grade_activity_sure);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.my_grade_activity_listView);
        listView.setPullRefreshEnable(true);
        // Load-more starts off and is switched on only after a reply brings a full page of 10
        // rows.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new MyGradeListAdapter(context);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        sureText.setOnClickListener(this);
        startLinear.setOnClickListener(this);
        endLinear.setOnClickListener(this);

        // The handler must exist before getData runs, because the request is given this handler to
        // report back on.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);

        getData();

    }

    @Override
    public void onClick(View view) {
        TimePickerView pvTime;
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.my_grade_activity_start_time_linear:
                // Picking a date only updates the label; the date filter is applied when the
                // confirm button reads the labels.
                pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String time = TimeRender.dateToStr1(date);
                        startText.setText(time);
                    }
                }).build();
                pvTime.show(true);
                break;
            case R.id.my_grade_activity_end_time_linear:
                pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String time = TimeRender.dateToStr1(date);
                        endText.setText(time);
                    }
                }).build();
                pvTime.show(true);
                break;
            case R.id.my_grade_activity_sure:
                // Copies the labels into sTime and eTime, shows the loading dialog that
                // handlerListener dismisses, and restarts at page 1 with isLoad false so the
                // filtered result goes to the adapter as a fresh first page.
                sTime = startText.getText().toString().trim();
                eTime = endText.getText().toString().trim();
                LoadDialog.show(context, getResources().getString(R.string.loading));
                isLoad = false;
                p = 1;
                getData();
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
        // The page is advanced before the request. If the reply is not "200", handlerListener
        // steps it back, so a failed page 3 returns p to 2 and the next pull asks for 3 again.
        p++;
        getData();
    }

    /**
     * 数据获取
     */
    private void getData() {
        // The 59 is the message code that the switch in handlerListener matches. The reply's obj
        // is read as an Object array of result list, status code string and error text.
        JsonUtils.gradeList(context, userBean.token, uid, sTime, eTime, p, perpage, 59, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();

            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Dismissed on every reply, including refresh and load-more replies that never showed
            // the dialog.
            LoadDialog.dismiss(context);
            if (isLoad && !msgCode.equals("200")) {
                p--;
            }
            if (msgCode.equals("200")) {//请求成功
                switch (msg.what) {
                    case 59:
                        resultList = (List<GradeListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page shorter than 10 rows is taken as the last one: 7 rows turn
                            // load-more off, and exactly 10 turn it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty load-more page leaves the shown rows alone and only reports
                            // that there is no more data. An empty first page or refresh goes to
                            // the adapter with isLoad false and reports that there is no data.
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
                // "-1" goes to the inherited netError instead of a server message.
                netError();
            } else {
                switch (msg.what) {
                    case 59:
                        // Any other status passes an empty list with the current isLoad flag, then
                        // shows the server text from objs[2].
                        resultList = new ArrayList<GradeListBean>();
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
