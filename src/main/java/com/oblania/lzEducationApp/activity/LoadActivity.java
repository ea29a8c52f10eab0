/*
 * Shows a splash screen, then moves on to login after a fixed delay. On a first launch it sends
 * the user to the guide screen instead. Otherwise it shows the cached start image, asks JsonUtils
 * for a fresh image URL, and starts a thread that sleeps three seconds before opening
 * LoginActivity. The result arrives in handlerListener through MyHandler. onDestroy clears flag
 * and interrupts the thread so that a closed splash does not go on to launch login.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.SetBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import java.util.List;

public class LoadActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoadActivity.class.getSimpleName();

    private MyHandler handler;
    private ImageView img;
    /**
     * volatile because onDestroy writes it on the UI thread and the delay thread reads it.
     */
    private volatile boolean flag = true;

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs[0] carries the parsed list and objs[1] the status code string.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 117:
                        List<SetBean> resultList = (List<SetBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            String s = resultList.get(0).start_img;
                            // Caching the URL lets initView display this image at once on the next
                            // launch, before the request returns.
                            UserInfoUtil.rememberAdvTag(context, s);
                            GlideUtils.disPlayImage(context, s, img);
                        }

                        break;
                }
            } else if (msgCode.equals("-1")) {
            }
        }
    };

    Thread thread = new Thread() {
        public void run() {
            super.run();
            try {
                this.sleep(3000);
                // Checked after the sleep, so an onDestroy that races the end of the delay still
                // stops the switch to login.
                if (flag) {
                    changeActivty();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_activity);
        boolean openStat = UserInfoUtil.getOpenTag(context);
        if (!openStat) {// 第一次进入应用
            Intent intent = new Intent(this, StartGuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            setImmerseLayout();
            init();
            initView();
            // Started only on this branch; the first-launch branch finishes without the timer, the
            // handler or the image request.
            thread.start();
        }
    }

    private void initView() {
        img = (ImageView) findViewById(R.id.load_activity_img);
        String url = UserInfoUtil.getAdvTag(context);
        if (TextUtil.isValidate(url)) {
            GlideUtils.disPlayImage(context, url, img);
        }

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // 117 is the what value the listener matches when this result arrives.
        JsonUtils.getSetting(context, "start_img", 117, handler);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // Cleared before interrupting, so a thread that is already past its sleep also skips
        // changeActivty.
        flag = false;
        thread.interrupt();
        super.onDestroy();
    }

    public void changeActivty() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0,0);
    }
}
