/*
 * Pairs a group id gid, which starts empty, with an int rule that starts at 1 rather than 0.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

public class GroupRuleBean implements Serializable {
    public GroupRuleBean() {
    }

    public String gid = "";
    public int rule = 1;
}
