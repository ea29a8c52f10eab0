/*
 * One week's figures, all kept as strings and shown as they are by WeekIntegralListAdapter.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:周积分统计（每周一条）
 */

public class StatisticsChartBean {

    public String time = "";
    public String inc_score = "";
    public String dec_score = "";
    public String total_score = "";
}
