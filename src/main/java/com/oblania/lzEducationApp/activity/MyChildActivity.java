/*
 * Shows the user's children in a pull-to-refresh list and reloads it whenever another screen posts
 * NOTICE_ADD_CHILD through NoticeObserver. getData sends request code 36 on the shared MyHandler,
 * and the listener sorts replies by their status string and fills the adapter. The right header
 * button opens a full-screen popup with three entries; each entry closes the popup and starts
 * another activity. The activity registers as an observer in initView and unregisters in
 * onDestroy, so those two calls must stay paired.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.MyChildListAdapter;
import com.oblania.lzEducationApp.bean.ChildListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的孩子列表
 */
public class MyChildActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
        NoticeObserver.Observer {
    private MyChildListAdapter adapter;
    private XListView listView;
    private LinearLayout progressLinear;
    /**
     * Replaced on each reply: it holds the last list from request 36, or an empty list after an
     * error status.
     */
    public List<ChildListBean> resultList;
    private MyHandler handler;
    /**
     * Kept as a field so the entry listeners can dismiss it; each tap on the header button creates
     * a new window and overwrites this reference.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_child_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.my_child));
        // Must stay balanced by removeObserver in onDestroy, which is where this activity leaves
        // the observer singleton.
        NoticeObserver.getInstance().addObserver(this);
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.VISIBLE);
        headRightImg.setBackgroundResource(R.drawable.black_more_img);
        headRightText.setVisibility(View.GONE);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.my_child_activity_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new MyChildListAdapter(context);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_right:   //添加孩子、搜索用户、数据分析与推荐
                initPopWindow(v);
                break;
            case R.id.head_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public <T> void update(String key, T t) {
        // Only NOTICE_ADD_CHILD triggers a reload; the payload t is ignored, and other keys do
        // nothing.
        if (key.equals("NOTICE_ADD_CHILD")) {
            getData();
        }
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onLoadMore() {
    }

    private void getData() {
        JsonUtils.childList(context, userBean.token, 36, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Every reply hides the progress view and stops the pull animations before its status
            // is checked.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            // The message's Object array holds the parsed list at index 0, the status string at
            // index 1 and the error text at index 2.
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 36:  //孩子列表
                        resultList = (List<ChildListBean>) objs[0];
                        // On a successful but empty reply, only the "no data" toast appears; the
                        // adapter is not called, so rows from an earlier load stay visible.
                        if (resultList != null && resultList.size() > 0) {
                            adapter.addList(resultList, false);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast
                                    .LENGTH_SHORT);
                        }
                        break;

                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                switch (msg.what) {
                    case 36:  //孩子列表
                        // An error status empties the list by giving the adapter a new empty list,
                        // then shows the server text from objs[2].
                        resultList = new ArrayList<ChildListBean>();
                        resultList.clear();
                        adapter.addList(resultList, false);
                        adapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };    // handler消息传递 END


    public void initPopWindow(View v) {
        View view = LayoutInflater.from(context).inflate(R.layout.child_pop_view, null);
        TextView textView1 = (TextView) view.findViewById(R.id.child_pop_view_text1);
        TextView textView2 = (TextView) view.findViewById(R.id.child_pop_view_text2);
        TextView textView3 = (TextView) view.findViewById(R.id.child_pop_view_text3);
        // MATCH_PARENT in both directions makes the popup cover the whole window, and the
        // focusable flag lets it take key and touch focus from the activity.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                , true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with setOutsideTouchable so that touches outside
        // the content dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                startActivity(new Intent(context, DataAnalysisAndRecommendationsActivity.class));
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(context, WebActivity1.class);
                // WebActivity1 picks its content from the "flag" extra, and this entry sends 4.
                intent.putExtra("flag", 4);
                startActivity(intent);
            }
        });
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                startActivity(new Intent(context, SearchUserActivity.class));
            }
        });
        // 点击外部关闭
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
