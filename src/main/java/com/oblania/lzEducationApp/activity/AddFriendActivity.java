/*
 * Lets the user look up another user by the typed account and opens that user's details page. The
 * header's right button, relabelled as sure, checks that the text is not empty, shows a loading
 * dialog and calls searchUser with code 21. The handler closes the dialog on every reply. It then
 * opens OtherUserInfoDetailsActivity with the first match, or shows a toast for no results, a
 * network error or the server's message.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.List;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private MyHandler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.add_friend));
        // The right header area shows text instead of its image, so it acts as the confirm button.
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.sure));
        editText = (EditText) findViewById(R.id.add_friend_activity_edit);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);

        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                String user_no = editText.getText().toString().trim();
                // Empty or blank input stops here, before any dialog or request.
                if (TextUtil.isEmpty(user_no)){
                    ToastUtil.showToast(context,getResources().getString(R.string.input_accout),Toast.LENGTH_SHORT);
                    return;
                }
                LoadDialog.show(context,getResources().getString(R.string.loading));
                JsonUtils.searchUser(context,userBean.token,user_no,21,handler);
                break;
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The dialog is closed before the status code is checked, so it also closes on
            // failures.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")){
                switch (msg.what) {
                    case 21:
                        List<OtherUserBean> resultList = (List<OtherUserBean>)objs[0];
                        // Only the first match is opened; an empty or null list shows
                        // search_result_null instead.
                        if (resultList != null && resultList.size() > 0){
                            Intent intent = new Intent(context,OtherUserInfoDetailsActivity.class);
                            // The matched user is passed as a serializable extra under the key
                            // "OtherUserBean".
                            intent.putExtra("OtherUserBean",resultList.get(0));
                            startActivity(intent);
                        }else{
                            ToastUtil.showToast(context,getResources().getString(R.string.search_result_null),Toast.LENGTH_SHORT);
                        }
                        break;

                }
            } else if (msgCode.equals("-1")) {
                // "-1" is the network-failure code; any other non-200 code shows the server
                // message from objs[2].
                netError();
            } else {
                ToastUtil.showToast(context,(String)objs[2],Toast.LENGTH_SHORT);
            }
        }
    };
}
