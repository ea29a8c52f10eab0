/*
 * Shows a paged list of work items for one group taken from the launching intent, and lets
 * permitted users open a screen to release new work. initView reads the group, decides whether the
 * header's right button is shown, wires up the pull-to-refresh list and the handler, then fetches
 * the first page. Every fetch goes through getData with the page counter p and result code 25.
 * handlerListener receives the reply, fills the adapter and turns load-more on or off. Pull
 * refresh, load-more and a "NOTICE_ADDWORK" notice from NoticeObserver each reset or advance p
 * before calling getData, and the observer is removed in onDestroy.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.WorkListAdapter;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.WorkListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class WorkListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
        NoticeObserver.Observer {
    private XListView listView;
    private WorkListAdapter adapter;
    private MyHandler handler;

    /**
     * True while the pending request is a load-more page; the adapter then appends instead of
     * replacing, and a failed reply steps p back.
     */
    private boolean isLoad = false;
    private int p = 1;// 页数
    /**
     * Sent as the page size; the handler treats a page of fewer than 10 items as the last one, so
     * these two numbers must stay equal.
     */
    private String perpage = "10";// 每页个数
    private List<WorkListBean> resultList;
    private GroupDetailsBean bean;

    private LinearLayout progressLinear;

    /**
     * initView runs last because it builds the list, the handler and the first request on the
     * content view set just above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        // bean comes from the "GroupDetailsBean" extra and is dereferenced below without a null
        // check, so the activity must be started with that extra.
        if (getIntent() != null) {
            bean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
        }
        NoticeObserver.getInstance().addObserver(this);
        headTitle.setText(getResources().getString(R.string.work_list));
        // The release button is shown when user_type is "2". Otherwise it is shown when type is
        // "1" or "2" and identity equals the school-manager string, or when type is "3" or "4" and
        // identity is found in the comma-joined identity string; that second test is
        // String.contains, so a substring of the list also matches.
        if (bean.user_type.equals("2")) {
            headRight.setVisibility(View.VISIBLE);
            headRightText.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setText(getResources().getText(R.string.release_work));
        } else {
            if (((bean.type.equals("2") || bean.type.equals("1")) && bean.identity.equals("学校管理者"))
                    || ((bean.type.equals("3") || bean.type.equals("4"))
                    && ("教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任").contains(bean.identity))) {
                headRight.setVisibility(View.VISIBLE);
                headRightText.setVisibility(View.VISIBLE);
                headRightImg.setVisibility(View.GONE);
                headRightText.setText(getResources().getText(R.string.release_work));
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the header layout.
                headRight.setVisibility(View.INVISIBLE);
            }
        }
        this.progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.work_list_activity_listView);
        // Load-more stays off until a full page arrives; handlerListener turns it on.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new WorkListAdapter(context);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        // The handler and its listener are set before getData so the reply for code 25 is handled.
        handler = new MyHandler<WorkListActivity>(this);
        handler.setOnHandlerListener(handlerListener);// 事件回调接口
        getData();
    }

    private void setRightBtn() {
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.release_work));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_right://发布作业
                // ReleaseWorkActivity receives the group id as "gid"; an invalid id only shows an
                // error toast.
                if (TextUtil.isValidate(bean.id)) {
                    Intent intent = new Intent(context, ReleaseWorkActivity.class);
                    intent.putExtra("gid", bean.id);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.data_error1), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.head_left:
                finish();
                break;
            default:
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            // Every reply, success or failure, hides the progress bar and ends both the refresh
            // and the load-more animations.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // objs holds the parsed result at 0, the status code string at 1 and a server message
            // at 2; the message is shown when the code is neither "200" nor "-1".
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];// 加载状态
            if (!msgCode.equals("200") && isLoad) {
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 25:
                        resultList = (List<WorkListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Example: with perpage 10, a page of 7 items disables load-more. A
                            // page of exactly 10 enables it even if no further page exists, so the
                            // next load-more gets an empty page and shows the no-more-data toast.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // An empty load-more page leaves the shown list untouched. An empty
                            // first page replaces the adapter contents with the empty result and
                            // shows the no-data toast.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data),
                                        Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                // On a server error for code 25 the adapter gets an empty list. For a load-more
                // this appends nothing; for a refresh it clears the shown items.
                switch (msg.what) {
                    case 25:
                        resultList = new ArrayList<WorkListBean>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Only the "NOTICE_ADDWORK" key is acted on; it reloads from page 1 so newly released work is
     * fetched.
     */
    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTICE_ADDWORK")) {
            isLoad = false;
            p = 1;
            getData();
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
        // p is advanced before the request and is rolled back if that page fails.
        p++;
        getData();
    }

    /**
     * Results always arrive on handler with what 25, the only case handlerListener acts on.
     */
    private void getData() {
        JsonUtils.workList(context, userBean.token, bean.id, p, perpage, 25, handler);
    }

    /**
     * Removing the observer here stops NoticeObserver from calling update on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
