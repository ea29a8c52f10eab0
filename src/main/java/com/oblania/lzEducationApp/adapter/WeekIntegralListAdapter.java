/*
 * Shows one row per week of score statistics. addList sets or extends the StatisticsChartBean
 * rows, and getView writes each week's time and its praise, to-improve and total figures into a
 * recycled Holder as labelled text.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.StatisticsChartBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 周积分列表，每周一行
 */
public class WeekIntegralListAdapter extends BaseAdapter {

    private List<StatisticsChartBean> list = new ArrayList<>();
    private LayoutInflater inflater = null;

    public WeekIntegralListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends when isLoad is true and otherwise adopts the given list object as the rows; null
     * becomes an empty list. The caller refreshes the view with notifyDataSetChanged.
     */
    public void addList(List<StatisticsChartBean> list, boolean isLoad) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<StatisticsChartBean> getAll() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated and its four text views cached only when no recycled view is
        // passed in.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.week_integral_list_item, null);
            holder.timeText = (TextView) convertView.findViewById(R.id.week_integral_list_item_time);
            holder.yText = (TextView) convertView.findViewById(R.id.week_integral_list_item_y);
            holder.cText = (TextView) convertView.findViewById(R.id.week_integral_list_item_c);
            holder.totalText = (TextView) convertView.findViewById(R.id.week_integral_list_item_total);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        StatisticsChartBean bean = list.get(position);
        holder.timeText.setText(bean.time);
        // dec_score 本身为负数
        holder.yText.setText("表扬 +" + bean.inc_score);
        holder.cText.setText("待改进 " + bean.dec_score);
        holder.totalText.setText("合计 " + bean.total_score);
        return convertView;
    }

    class Holder {
        public TextView timeText, yText, cText, totalText;
    }
}
