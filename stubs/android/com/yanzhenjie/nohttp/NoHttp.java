/*
 * Stand-in for NoHttp 1.1.x (com.yanzhenjie.nohttp), which no registry serves: only the members the app calls.
 * Real HTTP over HttpURLConnection, run on queue threads, with callbacks on the main thread.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.CacheStore;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.nio.charset.StandardCharsets;

public class NoHttp {

    private static Config sConfig = new Config();

    public static void initialize(Context context, Config config) {
        sConfig = config;
    }

    public static int getConnectTimeout() {
        return sConfig.connectTimeout;
    }

    public static int getReadTimeout() {
        return sConfig.readTimeout;
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parse(byte[] body) {
                return new String(body, StandardCharsets.UTF_8);
            }
        };
    }

    public static DownloadRequest createDownloadRequest(String url, RequestMethod method, String fileFolder, boolean isDeleteOld) {
        return new DownloadRequest(url, method, fileFolder, null, false, isDeleteOld);
    }

    public static DownloadRequest createDownloadRequest(String url, RequestMethod method, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, method, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(3);
    }

    public static class Config {
        private int connectTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;

        public Config setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Config setReadTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        /** Responses are never cached by this stand-in; the store is accepted and kept out of use. */
        public Config setCacheStore(CacheStore<?> cacheStore) {
            return this;
        }
    }
}
