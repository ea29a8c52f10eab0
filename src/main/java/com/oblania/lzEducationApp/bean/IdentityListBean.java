/*
 * Wraps the list of default identity names, empty until filled.
 */
package com.oblania.lzEducationApp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:默认身份列表
 */

public class IdentityListBean {

    public List<String> list = new ArrayList<>();
}
