/*
 * Lists the modules available for a group and module type, and lets the user add a custom module.
 * initView reads "gid" and "type", builds the adapter and starts the first load with request code
 * 80; pull-to-refresh repeats that request. The right header button opens EditInfoActivity with
 * flag 6 for a result, and a returned text is sent as a new module with request code 82. Both
 * replies arrive on the shared MyHandler, whose listener dispatches on msg.what and the status
 * string inside the message.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.ModuleSelectListAdapter;
import com.oblania.lzEducationApp.bean.ModuleListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块选择
 */
public class ModuleSelectActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private ModuleSelectListAdapter adapter;
    private XListView listView;
    private LinearLayout progressLinear;
    private List<ModuleListBean> resultList;
    private MyHandler handler;
    /**
     * Both come from the Intent extras and are passed unchanged to every module request; gid also
     * goes to the adapter.
     */
    private String type = "";
    private String gid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_select_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
            gid = getIntent().getStringExtra("gid");
        }
        headTitle.setText(getResources().getText(R.string.module_select));
        headRight.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getText(R.string.zdy));
        headRightText.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.module_select_activity_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new ModuleSelectListAdapter(context, gid);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        // The handler and its listener are set before the first request below, since that
        // request's reply is delivered to this listener.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        JsonUtils.moduleList(context, userBean.token, gid, type, 80, handler);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.head_right:
                intent = new Intent(context, EditInfoActivity.class);
                intent.putExtra("flag", 6);
                startActivityForResult(intent, 101);
                break;
            case R.id.head_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 for request 101 with non-null data is handled; any other
        // combination leaves the list unchanged.
        if (requestCode == 101 && resultCode == 200) {
            if (data != null) {
                String s = data.getStringExtra("s");
                // The dialog stays up until the code-82 reply arrives, because the listener
                // dismisses it on every message.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.addModule(context, userBean.token, gid, type, s, 82, handler);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        JsonUtils.moduleList(context, userBean.token, gid, type, 80, handler);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * isLoad stays false in the code shown, so every addList call in this class passes false.
     */
    private boolean isLoad = false;
    private int p = 1;
    private String perpage = "10";

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            // Every reply, whether it succeeded or not, hides the progress view, ends both list
            // animations and closes the loading dialog, so nothing is left spinning after an
            // error.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            // Each message carries an Object array: index 0 is the parsed result, index 1 a status
            // string ("200" success, "-1" routed to netError, any other value an error) and index
            // 2 the error text used in the toast.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 80:  //模块列表
                        resultList = (List<ModuleListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A null or empty result is still handed to the adapter, and the "no
                            // data" toast is shown alongside it.
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                            ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast
                                    .LENGTH_SHORT);
                        }
                        break;
                    case 82:
                        List<ModuleListBean> resultList = (List<ModuleListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Only the first returned item is used. A new bean takes its module_id
                            // as id, plus its name, and is inserted at the top of the adapter's
                            // current list, or into a new list if the adapter returned null. That
                            // list is then passed back with false.
                            ModuleListBean bean = resultList.get(0);
                            ModuleListBean moduleListBean = new ModuleListBean();
                            moduleListBean.id = bean.module_id;
                            moduleListBean.name = bean.name;
                            List<ModuleListBean> adapterList = adapter.getAll();
                            if (adapterList != null) {
                                adapterList.add(0, moduleListBean);
                            } else {
                                adapterList = new ArrayList<ModuleListBean>();
                                adapterList.add(moduleListBean);
                            }
                            adapter.addList(adapterList, false);
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                switch (msg.what) {
                    case 80:  //模块列表
                        // On an error status for the list request, the adapter receives an empty
                        // list before the error toast appears.
                        resultList = new ArrayList<ModuleListBean>();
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
    };    // handler消息传递 END
}
