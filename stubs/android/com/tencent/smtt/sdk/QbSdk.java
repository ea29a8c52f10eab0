// Stand-in for Tencent X5/TBS (com.tencent.smtt): the served SDK downloads its engine from its maker at
// start, which no run here may do. No engine is fetched: init only reports "X5 not loaded", and
// com.tencent.smtt.sdk.WebView renders with the platform WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /** Nothing is downloaded or installed, so the listener is never called. */
    public static void setTbsListener(TbsListener listener) {
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        // onCoreInitFinished is never called in this stub; the SDK calls it too.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onViewInitFinished(false);
            }
        });
    }
}
