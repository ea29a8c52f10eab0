/*
 * Lets the user pick one job from a list served by the server and returns that job to the caller.
 * The caller passes its current job, identity and group type as extras. Identity and group type go
 * into the job-list request, and the current job preselects the matching grid item. The response
 * comes back through MyHandler with what code 101 and is used to fill jobList and refresh the
 * adapter. Tapping the header's completion text returns the first selected item's name in extra
 * "s" with result code 200.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.GroupMemIdentityChooseGridAdapter;
import com.oblania.lzEducationApp.bean.JobListBean;
import com.oblania.lzEducationApp.bean.TypeChooseBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class JobChooseActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private GroupMemIdentityChooseGridAdapter gridAdapter;

    private MyHandler handler;

    /**
     * The same list is given to the adapter. It is empty at first, so the grid stays blank until
     * the response arrives.
     */
    private List<TypeChooseBean> jobList = new ArrayList<>();

    /**
     * Only job is reset to "" after reading the extras, so the name comparison in the handler
     * never runs against null. identity and gType can still be null if the caller leaves them out.
     */
    private String job = "";
    private String identity = "";
    private String gType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_choose_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            job = getIntent().getStringExtra("job");
            identity = getIntent().getStringExtra("identity");
            gType = getIntent().getStringExtra("gType");
            if (job == null) {
                job = "";
            }

        }

        headTitle.setText(getResources().getString(R.string.post_choose));
        headRight.setVisibility(View.GONE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.complete));
        gridView = (GridView) findViewById(R.id.post_choose_activity_grid);
        gridAdapter = new GroupMemIdentityChooseGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        // The empty list is attached before the request so the grid is bound from the start.
        gridAdapter.addList(jobList, false);
        gridAdapter.notifyDataSetChanged();

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        headRightText.setOnClickListener(this);

        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        LoadDialog.show(context, getResources().getString(R.string.loading));
        // 101 is the what code that the handler's switch expects for this response.
        JsonUtils.groupDefaultJobList(context, userBean.token, gType, identity, 101, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs holds the result at [0], the status code string at [1] and a server message at
            // [2]. The loading dialog is closed for every outcome.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 101:
                        List<JobListBean> resultList = (List<JobListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Only the first JobListBean's name list is used. Any further beans in
                            // the response are ignored.
                            List<String> list = resultList.get(0).list;
                            for (int i = 0; i < list.size(); i++) {
                                TypeChooseBean typeBean = new TypeChooseBean();
                                // Ids are 1-based positions; for example, the third name gets id
                                // "3".
                                typeBean.id = "" + (i + 1);
                                typeBean.name = list.get(i);
                                // The name that equals the caller's job starts out selected. With
                                // job "" no item is preselected unless a name is itself empty.
                                if (typeBean.name.equals(job)) {
                                    typeBean.isClick = true;
                                } else {
                                    typeBean.isClick = false;
                                }
                                jobList.add(typeBean);
                            }
                            gridAdapter.addList(jobList, false);
                            gridAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The visible completion text is mapped onto the head_right branch, so both header
        // controls confirm the choice.
        switch (v == headRightText ? R.id.head_right : v.getId()) {
            case R.id.head_right:
                TypeChooseBean typeChooseBean = null;
                List<TypeChooseBean> adapterList = gridAdapter.getAll();
                if (adapterList != null && adapterList.size() > 0) {
                    // The first item with isClick set wins. If nothing is selected, the job_null
                    // toast is shown and the screen stays open.
                    for (int j = 0; j < adapterList.size(); j++) {
                        TypeChooseBean bean = adapterList.get(j);
                        if (bean.isClick) {
                            typeChooseBean = bean;
                            break;
                        }
                    }

                }

                if (typeChooseBean == null) {
                    ToastUtil.showToast(context, getResources().getString(R.string.job_null), 0);
                } else {
                    if (typeChooseBean != null) {
                        Intent intent = new Intent();
                        intent.putExtra("s", typeChooseBean.name);
                        // JoinGroupActivity accepts this result only when the code is 200.
                        setResult(200, intent);
                        finish();
                    }
                }
                break;
            case R.id.head_left:
                finish();
                break;
            default:
                break;
        }
    }
}
