/*
 * Shows one rich-text document from the server (user agreement, about, help or teaching plan) in a
 * single TextView. The Intent's "flag" picks the header title and also a setting key with its
 * request code: 1 gives "agreement" with 14, 2 "about_us" with 15, 3 "help" with 16, and 4
 * "teach_plan" with 115. The handler listener matches msg.what against those same codes and reads
 * the matching field of the first SetBean. It renders that field through Html.fromHtml, with
 * MyImageGetter loading the inline pictures into the same TextView.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.SetBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.MyImageGetter;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.List;

/**
 * WebActivity1  用户协议－关于－帮助－教学计划
 */
public class WebActivity1 extends BaseActivity implements View.OnClickListener {

    /**
     * Defaults to 0, for which no title is set and no setting request is sent.
     */
    private int flag = 0;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            flag = getIntent().getIntExtra("flag", 0);
        }
        if (flag == 1) {
            headTitle.setText(getResources().getString(R.string.use_agree));
        } else if (flag == 2) {
            headTitle.setText(getResources().getString(R.string.about));
        } else if (flag == 3) {
            headTitle.setText(getResources().getString(R.string.help));
        } else if (flag == 4) {
            headTitle.setText(getResources().getString(R.string.gl_jh));
        }

        textView = (TextView) findViewById(R.id.web_activity_text);

        headLeft.setOnClickListener(this);

        // The dialog is shown for every flag; the listener dismisses it first when a response
        // arrives.
        LoadDialog.show(context, getResources().getString(R.string.loading));
        // Each branch builds a fresh handler bound to this activity; the code in the last-but-one
        // argument returns as msg.what.
        if (flag == 1) {
            handler = new MyHandler<Object>(this);
            handler.setOnHandlerListener(handlerListener);
            JsonUtils.getSetting(context, "agreement", 14, handler);
        } else if (flag == 2) {
            handler = new MyHandler<Object>(this);
            handler.setOnHandlerListener(handlerListener);
            JsonUtils.getSetting(context, "about_us", 15, handler);
        } else if (flag == 3) {
            handler = new MyHandler<Object>(this);
            handler.setOnHandlerListener(handlerListener);
            JsonUtils.getSetting(context, "help", 16, handler);
        } else if (flag == 4) {
            handler = new MyHandler<Object>(this);
            handler.setOnHandlerListener(handlerListener);
            JsonUtils.getSetting(context, "teach_plan", 115, handler);
        }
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
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Dismissing before the status check closes the dialog whether the request succeeded
            // or failed.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {  // 请求成功
                switch (msg.what) {
                    case 14:
                        List<SetBean> resultList = (List<SetBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            SetBean sBean = resultList.get(0);
                            // replaceAll swaps every "input" substring for "img", so <input
                            // src="a.png"> becomes <img src="a.png"> and Html.fromHtml passes its
                            // src to MyImageGetter; the match is plain text, so the word is also
                            // replaced outside tags.
                            textView.setText(Html.fromHtml(sBean.agreement.replaceAll("input", "img"),
                                    new MyImageGetter(textView, context), null));
                        }
                        break;

                    case 15:
                        List<SetBean> resultList1 = (List<SetBean>) objs[0];
                        if (resultList1 != null && resultList1.size() > 0) {
                            SetBean sBean = resultList1.get(0);
                            textView.setText(Html.fromHtml(sBean.about_us.replaceAll("input", "img"),
                                    new MyImageGetter(textView, context), null));
                        }
                        break;

                    case 16:
                        List<SetBean> resultList2 = (List<SetBean>) objs[0];
                        if (resultList2 != null && resultList2.size() > 0) {
                            SetBean sBean = resultList2.get(0);
                            textView.setText(Html.fromHtml(sBean.help.replaceAll("input", "img"),
                                    new MyImageGetter(textView, context), null));
                        }
                        break;

                    // Code 115 follows the same path as the other cases but reads the teach_plan
                    // field.
                    case 115:
                        List<SetBean> resultList4 = (List<SetBean>) objs[0];
                        if (resultList4 != null && resultList4.size() > 0) {
                            SetBean sBean = resultList4.get(0);
                            textView.setText(Html.fromHtml(sBean.teach_plan.replaceAll("input", "img"),
                                    new MyImageGetter(textView, context), null));
                        }
                        break;

                }
            } else {
                // A code of "-1" goes to netError(), and any other code that is not "200" toasts
                // the server message at objs[2].
                if (msgCode.equals("-1")) {
                    netError();
                } else {
                    ToastUtil.showToast(context, (String) objs[2], 0);
                }
            }
        }
    };

}
