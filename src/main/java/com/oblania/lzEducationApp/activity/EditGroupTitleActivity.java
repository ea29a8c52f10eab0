/*
 * Shows the group's honor titles in a pull-to-refresh list, with the title matching the member's
 * current one marked, plus a footer that opens EditInfoActivity to type a custom title. The list
 * is requested through JsonUtils with code 54, and a custom title is saved with code 74. Both
 * replies come back through MyHandler to handlerListener, which dispatches on msg.what. A
 * successful save broadcasts NOTICE_EDITGROUPUSER through NoticeObserver and closes the screen.
 * gid, honor and uid come from the launching Intent and are read before the adapter is built and
 * the first request is sent.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.EditGroupTitleListAdapter;
import com.oblania.lzEducationApp.bean.GroupHonorListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description  群头衔管理
 */

public class EditGroupTitleActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer {
    private LinearLayout progressLinear;
    private XListView listView;
    private EditGroupTitleListAdapter adapter;
    private LinearLayout footLinear;
    private List<GroupHonorListBean.HonorBean> resultList;
    private MyHandler handler;
    /**
     * Group id from the Intent, sent with both requests; it becomes null if the launching Intent
     * lacks the extra.
     */
    private String gid = "";
    /**
     * Compared with each fetched entry's honor to decide which row starts marked.
     */
    private String honor = "";  //当前头衔
    private String uid = "";  //被编辑的人的id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_group_title_activity);
        init();
        initStat();
        initView();

    }

    private void initView() {
        // Extras must be read before the adapter is constructed and getData runs, because both use
        // gid and uid.
        if(getIntent() != null){
            gid = getIntent().getStringExtra("gid");
            honor = getIntent().getStringExtra("honor");
            uid = getIntent().getStringExtra("uid");
        }
        // Registered here and removed in onDestroy; update is empty, so notifications arriving
        // while this screen is open change nothing.
        NoticeObserver.getInstance().addObserver(this);
        headTitle.setText(getResources().getString(R.string.edit_group_title));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.edit_group_title_activity_listView);
        // Pull-to-refresh reloads the whole list, and load-more is off because the list comes back
        // in a single request with no paging.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // The footer reuses the head-view layout; its inner linear is the tap target for entering
        // a custom title.
        View footView = mInflater.inflate(R.layout.group_identity_manage_head_view, null);
        footLinear = (LinearLayout) footView.findViewById(R.id.group_identity_manage_head_view_linear);
        listView.addFooterView(footView);
        adapter = new EditGroupTitleListAdapter(context,gid,uid);

        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        footLinear.setOnClickListener(this);
        // The handler must exist before getData, since the request reports back to it.
        handler = new MyHandler<Object>(this);
        handler.setOnHandlerListener(handlerListener);
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.group_identity_manage_head_view_linear:
                Intent intent = new Intent(context, EditInfoActivity.class);
                // Flag 6 makes EditInfoActivity show the custom-title header and hint; request
                // code 101 is matched in onActivityResult.
                intent.putExtra("flag",6);
                startActivityForResult(intent,101);
                break;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EditInfoActivity returns result code 200 with the trimmed, non-empty text under "s"; a
        // back press returns nothing and is ignored here.
        if(requestCode == 101 && resultCode == 200 && data != null){
            String s = data.getStringExtra("s");
            LoadDialog.show(context,getResources().getString(R.string.loading));
            // Sends the typed title for member uid in group gid, with the three other fields
            // empty; the reply arrives as code 74.
            JsonUtils.editGroupUser(context,userBean.token,gid,uid,s,"","","",74,handler);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public <T> void update(String key, T t) {

    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onLoadMore() {

    }

    private void getData(){
        // Reply arrives with msg.what 54 and fills the list in handlerListener.
        JsonUtils.groupHonorList(context,userBean.token,gid,54,handler);
    }

    /**
     * Every reply closes the loading dialog, clears the progress view and stops pull-to-refresh
     * first, so the screen is never stuck loading whatever the outcome.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            LoadDialog.dismiss(context);
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // msg.obj is an array: [0] the payload, [1] the status string, [2] the server message
            // shown on failure; "200" means success and "-1" a network error.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if(msgCode.equals("200")){
                switch (msg.what){
                    case 54:
                        List<GroupHonorListBean> resultList1 = (List<GroupHonorListBean>)objs[0];
                        if(resultList1!=null&&resultList1.size()>0){
                            // Only the first bean's list is shown; an empty outer list leaves the
                            // adapter unchanged.
                            resultList = resultList1.get(0).list;
                            if(resultList!=null&&resultList.size()>0){
                                for(int i = 0;i<resultList.size();i++){
                                    GroupHonorListBean.HonorBean bean = resultList.get(i);
                                    // For example, with honor "Monitor" and entries "Monitor" and
                                    // "Helper", only the first gets isClick true, so the adapter
                                    // can highlight the current title.
                                    if(bean.honor.equals(honor)){
                                        bean.isClick = true;
                                    }else{
                                        bean.isClick = false;
                                    }
                                }
                                adapter.addList(resultList,false);
                                adapter.notifyDataSetChanged();

                            }
                        }

                        break;
                    case 74:
                        ToastUtil.showToast(context,context.getResources().getString(R.string.set_success),0);
                        // Lets other registered screens react to the member change before this one
                        // closes.
                        NoticeObserver.getInstance().notifyObservers("NOTICE_EDITGROUPUSER","");
                        finish();
                        break;
                }
            }else if(msgCode.equals("-1")){
                netError();
            }else{
                switch (msg.what){
                    case 54:
                        // A failed list request empties the adapter so titles from an earlier load
                        // are not left on screen.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList,false);
                        adapter.notifyDataSetChanged();
                        break;
                }
                // Any status other than "200" or "-1", including a failed save (74), shows the
                // server's message.
                ToastUtil.showToast(context,(String)objs[2],0);

            }

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the singleton so it no longer holds this finished activity.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
