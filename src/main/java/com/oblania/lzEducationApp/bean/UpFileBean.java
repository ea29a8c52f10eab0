/*
 * Pairs a form field name with the file to upload; file starts as null.
 */
package com.oblania.lzEducationApp.bean;

import java.io.File;

/**
 * description:上传文件（表单字段名与文件）
 */

public class UpFileBean {

    public String key = "";
    public File file;
}
