/*
 * Shows and toggles whether a group is muted, using the GroupDetailsBean passed in the intent,
 * whose is_silent is "1" when muted and "-1" when not. Tapping the row sends the opposite value
 * through JsonUtils.editGroupForSilent with request code 55, behind a loading dialog. The reply
 * arrives in handlerListener. On success it flips the bean and the check image and broadcasts the
 * new value to NoticeObserver observers under "NOTICE_SILENT_GROUP".
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

/**
 * 群禁言
 */
public class GroupDisableSendMsgActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rela;
    private ImageView checkImg;
    private GroupDetailsBean bean;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_disable_send_msg_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            bean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
        }
        headTitle.setText(getResources().getString(R.string.group_disable_send_msg));
        rela = (RelativeLayout) findViewById(R.id.group_disable_send_msg_activity_rela);
        checkImg = (ImageView) findViewById(R.id.group_disable_send_msg_activity_check);
        // Any is_silent value other than "1" or "-1" leaves the check image as the layout defines
        // it.
        if (bean.is_silent.equals("1")) {//被禁言
            checkImg.setBackgroundResource(R.drawable.check_img1_press);
        } else if (bean.is_silent.equals("-1")) {//未被禁言
            checkImg.setBackgroundResource(R.drawable.check_img1);
        }
        headLeft.setOnClickListener(this);
        rela.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Each reply carries an Object[] whose index 1 is the status code and index 2 is the
            // error text. The dialog is dismissed for every reply.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);

            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 55:
                        // The new state comes from flipping the local value, which matches what
                        // onClick sent. For example, a bean at "1" sent "-1" and becomes "-1"
                        // here.
                        if (bean.is_silent.equals("1")) {
                            bean.is_silent = "-1";
                            checkImg.setBackgroundResource(R.drawable.check_img1);
                        } else if (bean.is_silent.equals("-1")) {
                            bean.is_silent = "1";
                            checkImg.setBackgroundResource(R.drawable.check_img1_press);
                        }
                        NoticeObserver.getInstance().notifyObservers("NOTICE_SILENT_GROUP", bean.is_silent);
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.group_disable_send_msg_activity_rela:
                // The default is "-1", so an is_silent outside the two known values requests the
                // not-muted state.
                String is_silent = "-1";
                if (bean.is_silent.equals("1")) {//被禁言
                    is_silent = "-1";
                } else if (bean.is_silent.equals("-1")) {//未被禁言
                    is_silent = "1";
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // Request code 55 is the only case the reply handler acts on, and the bean changes
                // only after the server replies with 200.
                JsonUtils.editGroupForSilent(context, userBean.token, bean.id, is_silent, 55, handler);
                break;
            default:
                break;
        }
    }


}
