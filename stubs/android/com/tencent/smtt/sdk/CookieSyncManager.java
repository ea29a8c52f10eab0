// Stand-in for Tencent X5/TBS (com.tencent.smtt), whose engine can't be had here: syncs the platform
// WebView's cookies.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Build;

public class CookieSyncManager {

    private static CookieSyncManager instance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            if (Build.VERSION.SDK_INT < 21) {
                android.webkit.CookieSyncManager.createInstance(context);
            }
            instance = new CookieSyncManager();
        }
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called before CookieSyncManager::getInstance()");
        }
        return instance;
    }

    public void sync() {
        if (Build.VERSION.SDK_INT >= 21) {
            android.webkit.CookieManager.getInstance().flush();
        } else {
            android.webkit.CookieSyncManager.getInstance().sync();
        }
    }
}
