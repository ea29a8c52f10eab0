/*
 * Groups six capitalized string fields, AccessKeyId, AccessKeySecret, SecurityToken, Expiration,
 * Bucket and EndPoint, each starting empty.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

public class FileOsBean implements Serializable {

    public String AccessKeySecret = "";
    public String AccessKeyId = "";
    public String Expiration = "";
    public String SecurityToken = "";
    public String Bucket = "";
    public String EndPoint = "";
}
