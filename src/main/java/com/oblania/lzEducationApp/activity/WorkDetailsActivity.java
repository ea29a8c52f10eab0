/*
 * Shows the details of one homework item, whose id comes from the Intent's "id" extra. initView
 * binds the header and content views, then calls workDetail with the user token and that id under
 * code 26. On success the listener fills the author avatar, nickname, formatted creation time,
 * subject label and text from the first WorkDetailBean. It then adds one inflated image row per
 * picture URL to a LinearLayout.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.WorkDetailBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TimeRender;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.List;

/**
 * WorkDetailsActivity  作业详情
 */
public class WorkDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by the "id" extra, which is null when the Intent lacks it.
     */
    private String id = "";

    private ImageView headImg;
    private TextView nameText, timeText, kmText, contentText;
    private LinearLayout imgLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_details_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
        }

        headTitle.setText(getResources().getString(R.string.work_details));

        headImg = (ImageView) findViewById(R.id.work_details_activity_head_img);
        nameText = (TextView) findViewById(R.id.work_details_activity_name);
        timeText = (TextView) findViewById(R.id.work_details_activity_time);
        kmText = (TextView) findViewById(R.id.work_details_activity_km);
        contentText = (TextView) findViewById(R.id.work_details_activity_content);
        imgLinear = (LinearLayout) findViewById(R.id.work_details_activity_img_linear);

        headLeft.setOnClickListener(this);

        handler = new MyHandler<Object>(this);
        handler.setOnHandlerListener(handlerListener);
        LoadDialog.show(context, getResources().getString(R.string.loading));
        // The request code 26 comes back as msg.what and selects the only case the listener
        // handles.
        JsonUtils.workDetail(context, userBean.token, id, 26, handler);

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
            String msgCode = (String) objs[1];  // 请求状态码
            // Dismissing before the status check closes the dialog on success and on failure
            // alike.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 26:
                        List<WorkDetailBean> resultList = (List<WorkDetailBean>) objs[0];
                        // Only the first bean is shown; a null or empty list leaves the views as
                        // they were laid out.
                        if (resultList != null && resultList.size() > 0) {
                            WorkDetailBean bean = resultList.get(0);

                            GlideUtils.disPlayImgAvder(context, bean.avatar, headImg);
                            nameText.setText(bean.nickname);
                            timeText.setText(TimeRender.getStrTime(bean.create_time));
                            // The subject gets a trailing colon, so "Math" is shown as "Math:".
                            kmText.setText(bean.subject + ":");
                            contentText.setText(bean.content);

                            // Image rows are appended to imgLinear in list order, one per URL,
                            // after any children it already has.
                            if (bean.imgs != null && bean.imgs.size() > 0) {
                                for (int i = 0; i < bean.imgs.size(); i++) {
                                    String url = bean.imgs.get(i);
                                    // The row is inflated without a parent, so addView gives it
                                    // the LinearLayout's default layout params, not those of its
                                    // XML root.
                                    View view = mInflater.inflate(R.layout.img_view_item, null);
                                    ImageView img = (ImageView) view.findViewById(R.id.img_view_item_img);
                                    GlideUtils.disPlayImage(context, url, img);
                                    imgLinear.addView(view);
                                }
                            }

                        }
                        break;
                }
            } else {
                // A code of "-1" goes to netError(), and any other code that is not "200" toasts
                // the message at objs[2].
                if (msgCode.equals("-1")) {
                    netError();
                } else {
                    ToastUtil.showToast(context, (String) objs[2], 0);
                }
            }
        }
    };

}
