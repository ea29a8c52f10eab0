/*
 * A top exam entry holding nickname and total, both strings.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:考试前几名
 */

public class TopBean implements Serializable {

    public String nickname = "";
    public String total = "";
}
