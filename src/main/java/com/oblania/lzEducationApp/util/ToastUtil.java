/*
 * Shows a toast built from the application context, with the given text and duration.
 */
package com.oblania.lzEducationApp.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String content, int duration) {
        Toast.makeText(context.getApplicationContext(), content, duration).show();
    }
}
