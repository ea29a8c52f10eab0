// Stand-in for Tencent X5/TBS (com.tencent.smtt), whose engine can't be had here: a response handed
// straight to the platform WebView.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
