// Stand-in for Tiny 0.0.x (com.zxy.tiny) callback, which no registry serves here.
package com.zxy.tiny.callback;

import android.graphics.Bitmap;

public interface FileWithBitmapCallback {
    /** Called on the main thread; on failure bitmap and outfile are null. */
    void callback(boolean isSuccess, Bitmap bitmap, String outfile);
}
