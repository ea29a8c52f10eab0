/*
 * Keeps at most one progress dialog for the whole app, in static fields along with the activity
 * that owns it. show resolves the activity behind the context. It reuses the dialog only while
 * that same activity is showing it, and otherwise closes any old dialog before creating a new one.
 * dismiss acts only when the context resolves to that owner, so one page cannot close another
 * page's dialog.
 */
package com.oblania.lzEducationApp.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * 加载提示框：每个页面（Activity）最多一个，show 时已显示则只换文字，dismiss 只关闭该页面的提示框。
 */
public class LoadDialog {

    private static ProgressDialog dialog;
    private static Activity owner;

    public static void show(Context context, String message) {
        Activity activity = findActivity(context);
        // No dialog is shown for a context without an activity, or for an activity that is
        // finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog != null && owner == activity && dialog.isShowing()) {
            dialog.setMessage(message);
            return;
        }
        closeDialog();
        owner = activity;
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss(Context context) {
        if (dialog != null && owner == findActivity(context)) {
            closeDialog();
        }
    }

    private static void closeDialog() {
        if (dialog != null) {
            try {
                // Dismiss is skipped once the owner is destroyed, since its window is gone.
                if (dialog.isShowing() && !owner.isDestroyed()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // 页面窗口已移除
            }
        }
        // Fields are cleared even if dismiss was skipped or threw, so the next show starts fresh.
        dialog = null;
        owner = null;
    }

    private static Activity findActivity(Context context) {
        // Unwraps context wrappers until an Activity appears; an application context yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
