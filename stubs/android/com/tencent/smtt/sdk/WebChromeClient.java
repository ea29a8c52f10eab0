// Stand-in for Tencent X5/TBS (com.tencent.smtt), whose engine can't be had here; called from the
// platform WebView's chrome client by com.tencent.smtt.sdk.WebView.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onReceivedIcon(WebView view, Bitmap icon) {
    }
}
