// Stand-in for Umeng U-Share (com.umeng.socialize), which no registry serves here. No platform app
// answers through onActivityResult: the share chooser reports nothing back.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
