/*
 * A WebView from the Tencent X5 SDK that enables JavaScript and DOM storage in its constructor,
 * before any page is loaded.
 */
package com.oblania.lzEducationApp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * WebActivity 用的网页控件：开启 JavaScript 和 DOM 存储。
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Settings apply to every page this view loads afterwards.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * X5 内核的小窗模式开关；内核未加载（用的是系统 WebView），无事可做。
     */
    public static void setSmallWebViewEnabled(boolean enabled) {
    }
}
