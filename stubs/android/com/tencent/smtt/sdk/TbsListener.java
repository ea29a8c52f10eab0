// Stand-in for Tencent X5/TBS (com.tencent.smtt), whose engine download can't run here.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
