/*
 * Shows the accounts linked to the signed-in user in a pull-to-refresh list, and lets the user add
 * another account through the login screen. initView builds the list, its footer and the handler,
 * then requests the list with code 86; each pull-to-refresh repeats that same request. Replies
 * reach handlerListener, which marks the row whose uid matches the current user and hands the list
 * to the adapter. An account added through LoginActivity comes back in onActivityResult and is
 * appended to the adapter without a new request. A reply with code 88 saves the returned user and
 * restarts MainActivity in a new task.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.AccountManageListAdapter;
import com.oblania.lzEducationApp.bean.AccountListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class AccountManageActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    private XListView listView;
    private MyHandler handler;
    private AccountManageListAdapter adapter;
    private LinearLayout addAccountText;
    private List<AccountListBean> resultList;
    /**
     * Never changes in this class, so every adapter.addList call here passes false.
     */
    private boolean isLoad = false;
    private LinearLayout progressLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_manage_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.account_manage));
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.account_manage_activity_listView);
        // Only pull-to-refresh is enabled; with load-more off, onLoadMore is left empty.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        // The add-account row lives in a footer view, so it sits after the last account and
        // scrolls with the list.
        View view = mInflater.inflate(R.layout.account_manage_foot_view,null);
        addAccountText = (LinearLayout) view.findViewById(R.id.account_manage_foot_view_add);
        listView.addFooterView(view);
        adapter = new AccountManageListAdapter(context);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        addAccountText.setOnClickListener(this);

        // The listener is attached before getData runs, so the first reply always has a listener
        // to reach.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        getData();
    }

    private void getData() {
        // The 86 passed here comes back as msg.what, and handlerListener matches on it.
        JsonUtils.relatedAccountList(context,userBean.token,86,handler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.account_manage_foot_view_add:
                // Request code 101 is what onActivityResult checks, and it only acts when
                // LoginActivity returns result code 200 together with data.
                Intent intent = new Intent(context,LoginActivity.class);
                intent.putExtra("type",2);
                startActivityForResult(intent,101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is a custom result code, not RESULT_OK, so a normal OK or a cancel from
        // LoginActivity adds nothing.
        if (requestCode == 101 && resultCode == 200 && data != null) {
            AccountListBean accountListBean = (AccountListBean) data.getSerializableExtra("AccountListBean");
            List<AccountListBean> adapterList = adapter.getAll();
            // If the adapter already holds rows, the new account is appended to the list getAll
            // returned and passed back; otherwise a one-item list is built, so the first added
            // account still appears.
            if (TextUtil.isValidate(adapterList)) {
                adapterList.add(accountListBean);
                adapter.addList(adapterList,false);
                adapter.notifyDataSetChanged();
            }else{
                List<AccountListBean> newList = new ArrayList<>();
                newList.add(accountListBean);
                adapter.addList(newList,false);
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onLoadMore() {

    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Every reply, whether it succeeds or fails, first hides the progress area, stops both
            // list animations and closes any loading dialog.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            // The reply array holds the payload at index 0, the status code string at 1 and, on
            // failure, the message to show at 2.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // "200" means success, "-1" means a network failure, and any other code shows the
            // server's message from objs[2].
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 86:
                        resultList = (List<AccountListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            for (int i = 0; i < resultList.size(); i++){
                                AccountListBean bean = resultList.get(i);
                                // Each row is reset on every load, so only the current user's row
                                // has isClick true. For three accounts where the second uid
                                // matches, the flags end up false, true, false.
                                if (bean.uid.equals(userBean.uid)){
                                    bean.isClick = true;
                                }else{
                                    bean.isClick = false;
                                }
                            }
                            adapter.addList(resultList,isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.addList(resultList,isLoad);
                            adapter.notifyDataSetChanged();
                            ToastUtil.showToast(context,getResources().getString(R.string.no_data),Toast.LENGTH_SHORT);
                        }
                        break;
                    case 88:
                        // This local list hides the field of the same name, so a code 88 reply
                        // leaves the account list from code 86 untouched.
                        List<UserBean> resultList = (List<UserBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            UserBean userBean = resultList.get(0);
                            UserInfoUtil.saveUserBean(context,userBean);
                            Intent intent = new Intent(context,MainActivity.class);
                            // CLEAR_TASK together with NEW_TASK clears the current task, so
                            // MainActivity starts alone with the saved user and Back cannot return
                            // here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                switch (msg.what){
                    case 86:
                        // A failed account request still hands the adapter an empty list, so the
                        // screen shows no rows, and then the server message is shown.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList,isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context,(String)objs[2],Toast.LENGTH_SHORT);
            }
        }
    };
}
