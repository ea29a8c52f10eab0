/* Stand-in for NoHttp's download.DownloadRequest (see NoHttp.java): where and how a file is saved. */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

public class DownloadRequest extends BasicRequest {

    final String fileFolder;
    final String fileName;
    final boolean isDeleteOld;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        super(url, method);
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isDeleteOld = isDeleteOld;
    }
}
