/*
 * Shows one child's avatar, name and school, passed in the Intent as a serialized ChildListBean,
 * above a list of weekly integral entries. initView fills the header from the bean, then calls
 * statisticsChart2 with the user token and the child's id under code 114. The handler listener
 * puts a non-empty result into WeekIntegralListAdapter, or it toasts the no-data message.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.WeekIntegralListAdapter;
import com.oblania.lzEducationApp.bean.ChildListBean;
import com.oblania.lzEducationApp.bean.StatisticsChartBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.List;

/**
 * WeekIntegralActivity  周积分页面
 */
public class WeekIntegralActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "ChildListBean" extra and dereferenced at once in initView, so the extra must
     * be present when this screen starts.
     */
    private ChildListBean childListBean;

    private ImageView headImg;
    private TextView nameText, schoolText;
    private ListView listView;
    private WeekIntegralListAdapter adapter;
    /**
     * Holds the list from the latest successful 114 response.
     */
    private List<StatisticsChartBean> resultList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.week_integral_activity);
        init();
        initStat();
        initView();
    }

    private void initView(){
        if(getIntent()!=null){
            childListBean = (ChildListBean) getIntent().getSerializableExtra("ChildListBean");
        }

        headTitle.setText(getResources().getString(R.string.week_integral));

        headLeft.setOnClickListener(this);

        headImg = (ImageView) findViewById(R.id.week_integral_activity_head_img);
        nameText = (TextView) findViewById(R.id.week_integral_activity_name);
        schoolText = (TextView) findViewById(R.id.week_integral_activity_school);

        GlideUtils.disPlayImgAvder(context,childListBean.avatar,headImg);
        nameText.setText(childListBean.name);
        schoolText.setText(childListBean.school);

        listView = (ListView) findViewById(R.id.week_integral_activity_listView);
        adapter = new WeekIntegralListAdapter(context);
        listView.setAdapter(adapter);

        handler = new MyHandler<Object>(this);
        handler.setOnHandlerListener(handlerListener);
        // The dialog is shown before the request, and the listener dismisses it at the start of
        // every response.
        LoadDialog.show(context, getResources().getString(R.string.loading));
        JsonUtils.statisticsChart2(context,userBean.token,childListBean.child_id,114,handler);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;

        }
    }

    private MyHandler handler;
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs carries the result list at 0, the status code at 1 and the server message at 2.
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];  // 请求状态码
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 114:
                        resultList = (List<StatisticsChartBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // The list goes to the adapter, then notifyDataSetChanged makes the
                            // ListView redraw with it.
                            adapter.addList(resultList, false);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                        }
                        break;
                }
            } else {
                // A code of "-1" goes to netError(), and any other code that is not "200" toasts
                // the server message.
                if (msgCode.equals("-1")) {
                    netError();
                } else {
                    ToastUtil.showToast(context, (String) objs[2], 0);
                }
            }
        }
    };

}
