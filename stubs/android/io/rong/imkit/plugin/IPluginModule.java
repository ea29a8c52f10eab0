/* Stand-in for RongCloud IMKit 2.x io.rong.imkit.plugin.IPluginModule (RongCloud's SDK is not served): an entry of the input bar's plugin board. */
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);

    /** 由 RongExtension.startActivityForPluginResult 启动的界面返回时调用 */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
