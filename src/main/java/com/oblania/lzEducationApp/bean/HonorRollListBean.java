/*
 * One honor roll list entry; Serializable, so it can be passed as an Intent extra. All fields are
 * strings defaulting to empty.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:光荣榜列表
 */

public class HonorRollListBean implements Serializable {

    public String id = "";
    public String avatar = "";
    public String nickname = "";
    public String content = "";
    public String score = "";
    public String create_time = "";
}
