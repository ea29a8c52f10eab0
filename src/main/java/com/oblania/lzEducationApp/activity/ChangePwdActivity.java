/*
 * Lets the user change their password: onClick checks that both fields are non-blank after
 * trimming, shows a loading dialog and sends request code 119 through JsonUtils.modifyPwd with the
 * shared MyHandler. handlerListener then dismisses the dialog and, on code "200", toasts success
 * and closes the screen; on "-1" it calls netError, and on any other code it toasts the server's
 * message.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{
    private EditText oldPwdEdit,pwdEdit;
    private TextView submitText;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.change_pwd));
        oldPwdEdit= (EditText) findViewById(R.id.change_pwd_activity_old_pwd);
        pwdEdit= (EditText) findViewById(R.id.change_pwd_activity_pwd);
        submitText= (TextView) findViewById(R.id.change_pwd_activity_submit);
        headLeft.setOnClickListener(this);
        submitText.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.change_pwd_activity_submit:
                // Both inputs are trimmed, so an entry of only spaces becomes an empty string
                // before the check.
                String old_pwd=oldPwdEdit.getText().toString().trim();
                String new_pwd=pwdEdit.getText().toString().trim();
                // Each missing field stops the request with its own prompt, and the old password
                // is checked first.
                if(TextUtil.isEmpty(old_pwd)){
                    ToastUtil.showToast(context,getResources().getString(R.string.input_old_pwd),0);
                    return;
                }
                if(TextUtil.isEmpty(new_pwd)){
                    ToastUtil.showToast(context,getResources().getString(R.string.input_new_pwd),0);
                    return;
                }
                // The dialog is shown before the request and dismissed by handlerListener when the
                // reply arrives.
                LoadDialog.show(context,getResources().getString(R.string.loading));
                // 119 tags the reply so the handler can recognise it through msg.what.
                JsonUtils.modifyPwd(context,userBean.token,old_pwd,new_pwd,119,handler);
                break;
            case R.id.head_left:
                finish();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // The dialog is dismissed for every reply except those with what 27.
            if(msg.what != 27)
                LoadDialog.dismiss(context);

            // objs: [0] result data, [1] response code, [2] error message
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what){
                    case 119:
                        ToastUtil.showToast(context,getResources().getString(R.string.change_success),0);
                        // The screen closes only on success, so after an error the user can edit
                        // the fields and submit again.
                        finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2],0);
            }
        }
    };
}
