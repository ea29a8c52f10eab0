/*
 * Shows either a remote web page or help HTML from the server inside an X5WebView, which is
 * created in code and added to the x5_wv_main container. The Intent's "flag" chooses the header
 * title and the content source: flags other than 4 load the "url" extra directly, while flag 4
 * requests the "help" setting and the handler listener passes its HTML to loadData. The web view
 * client records the current address and load state, and the chrome client drives the progress
 * bar. The back key walks the web history before it closes the screen, and onCreate runs init()
 * and initStat() before initView, which uses the inherited headTitle, headLeft and context.
 */
package com.oblania.lzEducationApp.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.SetBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import java.util.List;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private X5WebView mWebView;
    private ProgressBar mPb;
    private FrameLayout mViewParent;
    private MyWebViewClient mWebViewClient;
    private MyWebChromeClient mWebChromeClient;
    private MyWebDownloadListener mDownloadListener;
    private final static int FILECHOOSER_RESULTCODE = 1;
    private ValueCallback<Uri> mUploadMessage;

    private WebView newWebView;
    private int flag = 0;
    /**
     * Overwritten in initView by the "url" extra, so it becomes null when the Intent carries none.
     */
    private String url = "";        // 网页url地址
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity1);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // A missing flag gives 0, which sets no title but still loads the url.
            flag = getIntent().getIntExtra("flag", 0);
            url = getIntent().getStringExtra("url");
        }
        if (flag == 1) {
            headTitle.setText("周积分");
        } else if (flag == 2) {
            headTitle.setText("排名");
        } else if (flag == 3) {
            headTitle.setText("成绩详情");
            System.out.println("URL地址为》" + url);
        } else if (flag == 4) {
            headTitle.setText("帮助");
        }

        mViewParent = (FrameLayout) findViewById(R.id.x5_wv_main);
        mPb = (ProgressBar) findViewById(R.id.pb_web_loading);

        mWebView = new X5WebView(this, null);
        // The view is built with a null attribute set and added so it fills the container, since
        // -1 is MATCH_PARENT for both width and height.
        mViewParent.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));

        X5WebView.setSmallWebViewEnabled(true);
        mWebViewClient = new MyWebViewClient();
        mWebChromeClient = new MyWebChromeClient();
        mDownloadListener = new MyWebDownloadListener();
        // The clients are attached before loadUrl so the first page's start, progress and finish
        // events reach them.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setDownloadListener(mDownloadListener);
        long time = System.currentTimeMillis();
        // Flag 4 loads nothing here; its page arrives as HTML from the setting request at the end
        // of this method.
        if (flag != 4) {
            mWebView.loadUrl(url);
        }
        // The measured span covers only the loadUrl call above, not the page load, which completes
        // later through onPageFinished.
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - time));
        // The cookie sync manager must be created for this context before getInstance().sync() can
        // be called on it.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        headLeft.setOnClickListener(this);

        // Help mode sends the setting request with the code 16, which comes back as msg.what and
        // selects the listener's only case.
        if (flag == 4){
            handler = new MyHandler<Object>(this);
            handler.setOnHandlerListener(handlerListener);
            JsonUtils.getSetting(context, "help", 16, handler);
        }
    }

    /**
     * MyWebViewClient writes these two fields: on page start loadDone becomes false and webUrl
     * takes the new address, and on finish loadDone becomes true with the final address.
     */
    private boolean loadDone = true;
    private String webUrl = "";
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String s) {
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView arg0, String arg1) {
            return super.shouldInterceptRequest(arg0, arg1);
        }

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView arg0, String arg1, Bitmap arg2) {
            super.onPageStarted(arg0, arg1, arg2);
            webUrl = arg1;
            loadDone = false;
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView arg0, String arg1) {
            super.onPageFinished(arg0, arg1);
            webUrl = arg1;
            loadDone = true;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView arg0, int arg1) {

            super.onProgressChanged(arg0, arg1);

            // Example: progress 5 leaves the bar visible at its previous value, 50 sets it to 50,
            // and 100 sets 100 and then hides the bar.
            if (arg1 >= 100) {
                mPb.setProgress(100);
                mPb.setVisibility(View.GONE);
            } else {
                if (arg1 >= 10) {
                    mPb.setProgress(arg1);
                }
                mPb.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView arg0, String arg1) {
            super.onReceivedTitle(arg0, arg1);
        }

        @Override
        public void onReceivedIcon(com.tencent.smtt.sdk.WebView arg0, Bitmap arg1) {
            super.onReceivedIcon(arg0, arg1);
        }

    }

    private class MyWebDownloadListener implements DownloadListener {
        /**
         * Download requests arrive here and are ignored, so a download link starts nothing.
         */
        @Override
        public void onDownloadStart(String arg0, String arg1, String arg2, String arg3, long arg4) {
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

    /**
     * 捕获返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it steps back in web history when possible and otherwise
        // finishes; other keys go to the superclass.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private MyHandler handler;
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs holds the result list at index 0, the status code string at 1 and the server
            // message at 2.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The dialog is dismissed before the code is checked, so it closes on success and on
            // failure alike.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 16:
                        List<SetBean> resultList3 = (List<SetBean>) objs[0];
                        if (resultList3 != null && resultList3.size() > 0) {
                            SetBean sBean = resultList3.get(0);
                            // Only the first SetBean's help HTML is rendered; a null or empty list
                            // leaves the web view blank.
                            mWebView.loadData(sBean.help, "text/html; charset=UTF-8", null);
                        }
                        break;
                }
            } else {
                // A code of "-1" goes to netError(), and any other code that is not "200" toasts
                // the server message.
                if (msgCode.equals("-1")) {
                    netError();
                } else {
                    ToastUtil.showToast(context, (String) objs[2], 0);
                }
            }
        }
    };

}
