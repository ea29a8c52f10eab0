/*
 * Serializable pair of a group id and its zoom multiplier.
 */
package com.oblania.lzEducationApp.adapter;

import java.io.Serializable;

/**
 * 群组放大记录
 */

public class GroupSizeBean implements Serializable{
    public String gid = "";//群id
    public int zoomSize = 1;//放大倍数
}
