/*
 * Reports whether external storage is mounted for reading and writing by comparing its state
 * string.
 */
package com.oblania.lzEducationApp.util;

import android.os.Environment;

/**
 * SD 卡状态
 */
public class SdCardUtil {

    /**
     * 外部存储是否已挂载可读写
     */
    public static boolean ExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
