/*
 * Holds one NoHttp request queue, created along with the singleton, and one download queue,
 * created lazily on first use. Both getters synchronize on the class, so concurrent first calls
 * create only one instance each. Requests enter through add, and cancelBySign cancels them by the
 * sign set on each request.
 */
package com.oblania.lzEducationApp.util;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * 全局唯一的请求队列和下载队列
 */
public class CallServer {

    private static CallServer callServer;
    /**
     * Static and independent of the singleton; created only by the first getDownloadInstance call.
     */
    private static DownloadQueue downloadQueue;
    private final RequestQueue requestQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    public synchronized static CallServer getInstance() {
        if (callServer == null) callServer = new CallServer();
        return callServer;
    }

    public synchronized static DownloadQueue getDownloadInstance() {
        if (downloadQueue == null) downloadQueue = NoHttp.newDownloadQueue();
        return downloadQueue;
    }

    /**
     * Simply forwards to the shared queue, so every caller's requests share one queue.
     */
    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        requestQueue.add(what, request, listener);
    }

    /**
     * 取消用sign标记的所有请求，它们不再回调
     */
    public void cancelBySign(Object sign) {
        requestQueue.cancelBySign(sign);
    }
}
