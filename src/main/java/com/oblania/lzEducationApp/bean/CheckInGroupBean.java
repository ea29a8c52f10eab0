/*
 * Carries a group id gid together with its check_type and check_data, all strings that default to
 * empty.
 */
package com.oblania.lzEducationApp.bean;

import java.io.Serializable;

/**
 * description:签到bean
 */

public class CheckInGroupBean implements Serializable {
    public String gid = "";
    public String check_type = "";
    public String check_data = "";

}
