/*
 * Wraps the list of default job names, empty until filled.
 */
package com.oblania.lzEducationApp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:默认职务列表
 */

public class JobListBean {

    public List<String> list = new ArrayList<>();
}
