// Stand-in for Tencent X5/TBS (com.tencent.smtt), whose engine can't be had here.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
