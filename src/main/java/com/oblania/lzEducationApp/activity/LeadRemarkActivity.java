/*
 * Shows the remark-type templates available for a group and imports the chosen ones into the group
 * given by the gid extra. getData asks the server for templates of one type (reply 45), and the
 * reply fills a grid adapter placed in the list header with every item marked selected. The user
 * can toggle single items, select or clear all, and pick way "1" or "2" before tapping the import
 * label. That tap sends the selected ids as a comma-separated string (reply 102). A successful
 * import broadcasts NOTICE_CHANGE_REMARK through NoticeObserver and closes the screen.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.LeadRemarkGridAdapter;
import com.oblania.lzEducationApp.adapter.TestListAdapter;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.bean.TplListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class LeadRemarkActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{

    /**
     * leadText doubles as the import button, and its caption shows the selected and total counts.
     */
    private TextView ljText, thText, tsText, leadText;
    private LinearLayout allLinear, progressLinear;
    private ImageView allImg;
    private XListView listView;
    private LeadRemarkGridAdapter gridAdapter;
    private MyHandler handler;
    /**
     * Needed for loading: getData sends its gid and does nothing when it is null.
     */
    private HomeGroupListBean groupListBean; //群详情
    /**
     * Holds the last list from the server; its size is the total shown in the import caption.
     */
    private List<TplListBean> resultList; //点评类型列表
    /**
     * pos is the 0-based tab; the tplList request sends pos + 1 as the type.
     */
    private int pos = 0;
    /**
     * Never changes in this class, so every addList call here passes false.
     */
    private boolean isLoad = false;
    private int p = 1;
    /**
     * way is sent with the import and is set by the two tabs; gid is the group the import goes to.
     */
    private String perpage = "10", way = "1", gid = "";
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Progress and both XListView indicators are stopped on every reply, whatever its
            // status.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            //解析
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1]; //是否成功
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 45:
                        resultList = (List<TplListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A fresh list starts fully selected, so eight templates give the
                            // caption "导入(8/8)" and each item's isClick is set to match.
                            leadText.setText("导入(" + resultList.size()+"/"+resultList.size() + ")");
                            for (int i = 0; i < resultList.size(); i++) {
                                resultList.get(i).isClick = true;
                            }
                            gridAdapter.addList(resultList, isLoad);
                            gridAdapter.notifyDataSetChanged();
                        } else {
                            // An empty result keeps pull-to-load off and tells the user there is
                            // no data.
                            listView.setPullLoadEnable(false);
                            ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);

                        }
                        break;

                    case 102:
                        ToastUtil.showToast(context, getResources().getString(R.string.lead_success), Toast.LENGTH_SHORT);
                        //发出通知
                        NoticeObserver.getInstance().notifyObservers("NOTICE_CHANGE_REMARK", "");
                        finish();
                        break;
                }

            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                switch (msg.what) {
                    case 45:
                        //请求失败
                        resultList = new ArrayList<TplListBean>();
                        resultList.clear();
                        gridAdapter.addList(resultList, isLoad);
                        gridAdapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Starts true to match the all-selected state of a fresh load; only the select-all row flips
     * it.
     */
    private boolean isAll = true; //是否全选

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_remark_activity);
        init();
        initStat();
        initView();
    }


    /**
     * 初始化页面
     */
    private void initView() {
        if (getIntent() != null) {
            groupListBean = (HomeGroupListBean) getIntent().getSerializableExtra("HomeGroupListBean");
            // A default of 0 requests type 1 when the caller passes no pos.
            pos = getIntent().getIntExtra("pos", 0);
            gid = getIntent().getStringExtra("gid");
        }
        if (groupListBean != null) {
            headTitle.setText(getResources().getString(R.string.c) + groupListBean.name + getResources().getString(R.string.lead));
        }
        tsText = (TextView) findViewById(R.id.lead_remark_activity_ts);
        ljText = (TextView) findViewById(R.id.lead_remark_activity_lj);
        thText = (TextView) findViewById(R.id.lead_remark_activity_th);
        allLinear = (LinearLayout) findViewById(R.id.lead_remark_activity_all_linear);
        allImg = (ImageView) findViewById(R.id.lead_remark_activity_all);
        leadText = (TextView) findViewById(R.id.lead_remark_activity_lead);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.lead_remark_activity_listView);
        listView.setPullRefreshEnable(true);
        // Pull-to-load is off here, and nothing in this class turns it on, so only pull-to-refresh
        // calls getData again.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        //初始化头部布局
        View headView = mInflater.inflate(R.layout.dp_head_view, null);
        GridView gridView = (GridView) headView.findViewById(R.id.dp_head_view_grid);
        gridAdapter = new LeadRemarkGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        listView.addHeaderView(headView);

        TestListAdapter adapter = new TestListAdapter(context);
        listView.setAdapter(adapter);
        gridAdapter.setOnSelectListener(new LeadRemarkGridAdapter.OnSelectListener() {
            @Override
            public void onSelect() {
                // Recounts the selection after each item tap. The select-all image is pressed only
                // when every item is selected, and the caption shows the selected count over the
                // last fetched total, e.g. 5 of 8 gives "导入(5/8)".
                List<TplListBean> adapterList = gridAdapter.getAll();
                if (TextUtil.isValidate(adapterList)) {
                    List<TplListBean> checkList = new ArrayList<TplListBean>();
                    List<TplListBean> noCheckList = new ArrayList<TplListBean>();
                    for (int i = 0; i < adapterList.size(); i++) {
                        TplListBean bean = adapterList.get(i);
                        if (bean.isClick) {
                            checkList.add(bean);
                        } else {
                            noCheckList.add(bean);
                        }
                    }
                    if (checkList.size() == adapterList.size()) {
                        allImg.setBackgroundResource(R.drawable.check_img_press);
                    } else {
                        allImg.setBackgroundResource(R.drawable.check_img);
                    }
                    leadText.setText("导入(" + checkList.size() + "/"+resultList.size()+")");
                }

            }
        });
        headLeft.setOnClickListener(this);
        ljText.setOnClickListener(this);
        thText.setOnClickListener(this);
        allLinear.setOnClickListener(this);
        leadText.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.lead_remark_activity_lj:
                //点击累加
                way = "1";
                // The chosen tab gets the m_img2 background and blue text, and the other tab gets
                // no background and gray text.
                ljText.setBackgroundResource(R.drawable.m_img2);
                thText.setBackgroundResource(0);
                ljText.setTextColor(getResources().getColor(R.color.blue_33B0F5));
                thText.setTextColor(getResources().getColor(R.color.gray_666666));
                // The hint for way "1" tells the user the group's existing remark types are kept
                // and the imported ones are added.
                tsText.setText("保留原群点评类型，同时累加新导入的类型");
                break;
            case R.id.lead_remark_activity_th:
                //点击替换
                way = "2";
                ljText.setBackgroundResource(0);
                thText.setBackgroundResource(R.drawable.m_img2);
                thText.setTextColor(getResources().getColor(R.color.blue_33B0F5));
                ljText.setTextColor(getResources().getColor(R.color.gray_666666));
                // The hint for way "2" tells the user the existing remark types are cleared and
                // only the imported ones are kept.
                tsText.setText("清除原群点评类型，只保留新导入的类型");
                break;
            case R.id.lead_remark_activity_all_linear:
                // The image is flipped before isAll, and then every item's isClick is set to the
                // new isAll, so one tap selects or clears all items.
                if (isAll) {
                    allImg.setBackgroundResource(R.drawable.check_img);
                } else {
                    allImg.setBackgroundResource(R.drawable.check_img_press);
                }
                isAll = !isAll;
                List<TplListBean> adapterList = gridAdapter.getAll();
                if (TextUtil.isValidate(adapterList)) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        adapterList.get(i).isClick = isAll;
                    }
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.lead_remark_activity_lead:
                //点击导入
                if (groupListBean != null) {
                    List<TplListBean> adapterList1 = gridAdapter.getAll();
                    if (TextUtil.isValidate(adapterList1)) {
                        List<TplListBean> checkList = new ArrayList<TplListBean>();
                        for (int i = 0; i < adapterList1.size(); i++) {
                            TplListBean bean = adapterList1.get(i);
                            if (bean.isClick) {
                                checkList.add(bean);
                            }
                        }
                        // When nothing is selected, no request is sent.
                        if (checkList.size() == 0) {
                            ToastUtil.showToast(context, getResources().getString(R.string.choose_dr_data), Toast.LENGTH_SHORT);
                        } else {
                            //导入
                            String tpl_ids = "";
                            // Each id gets a trailing comma and the last one is cut off, so ids 3
                            // and 7 give "3,7," and then "3,7"; checkList is non-empty here, so
                            // there is always a comma to cut.
                            for (int i = 0; i < checkList.size(); i++) {
                                tpl_ids += checkList.get(i).id+",";
                            }
                            tpl_ids = tpl_ids.substring(0, tpl_ids.length() - 1);
                            LoadDialog.show(context, getResources().getString(R.string.loading));
                            // Reply 102 comes back on the same handler as the template list.
                            JsonUtils.importTpl(context, userBean.token, gid, tpl_ids, way, 102, handler);
                        }
                    }

                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.data_error1), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the same template type.
        getData();
    }


    /**
     * 获取数据
     */
    private void getData() {
        if (groupListBean!=null) {
            // Uses the gid from groupListBean, not the gid extra, and sends the 1-based type.
            JsonUtils.tplList(context, userBean.token, groupListBean.gid, (pos+1)+"", "", 45, handler);
        }

    }

    @Override
    public void onLoadMore() {

    }
}
