/*
 * Measures and deletes cache files by walking directories recursively, and formats byte counts for
 * display. getFolderSize and deleteFolderFile recurse depth-first through listFiles and treat a
 * null listing as an empty directory.
 */
package com.oblania.lzEducationApp.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小统计与清理
 */
public class DataCleanManager {

    /**
     * 文件或文件夹的总大小（字节），不存在时为 0
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            // Files count their length; directories count only their contents, not their own
            // entry.
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * 字节数格式化为 KB/MB/GB/TB，不足 1KB 显示 0KB
     */
    public static String getFormatSize(double size) {
        // Units are 1024-based: 1536 bytes is 1.5 KB and prints "1.50KB", while 1023 bytes prints
        // "0KB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return round(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return round(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return round(gigaByte) + "GB";
        }
        return round(teraBytes) + "TB";
    }

    private static String round(double value) {
        // Converted through Double.toString, then rounded half up to exactly two places, so 2.0
        // prints as "2.00".
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 删除文件夹下的全部内容；deleteThisPath 为 true 时连同该文件夹（或文件）本身一起删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (TextUtil.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are always deleted together with their own path, so subdirectories
                    // are removed entirely.
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        // A directory is emptied but kept unless deleteThisPath is true; a plain file is deleted
        // either way.
        if (deleteThisPath || file.isFile()) {
            file.delete();
        }
    }
}
