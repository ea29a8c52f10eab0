/*
 * Shows grade records as a striped table, one row per GradeListBean with creation time, subject,
 * exam name, score and average score. Items arrive through addList. getView draws them and reuses
 * recycled rows through a Holder of cached child views.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GradeListBean;
import com.oblania.lzEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

public class MyGradeListAdapter extends BaseAdapter {

    private List<GradeListBean> list = new ArrayList<GradeListBean>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public MyGradeListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With isLoad true the new page is appended to the current rows; with false the field becomes
     * the caller's list itself. The caller must call notifyDataSetChanged afterwards.
     */
    public void addList(List<GradeListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<GradeListBean> getAll() {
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

    class Holder {
        public LinearLayout linear;
        public TextView timeText;
        public TextView kmText;
        public TextView typeText;
        public TextView fsText;
        public TextView pjfText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A view is inflated only when none is offered for reuse, and its child views are cached
        // in a Holder kept as the view's tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.my_grade_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.my_grade_list_item_linear);
            holder.timeText = (TextView) convertView.findViewById(R.id.my_grade_list_item_time);
            holder.kmText = (TextView) convertView.findViewById(R.id.my_grade_list_item_km);
            holder.typeText = (TextView) convertView.findViewById(R.id.my_grade_list_item_type);
            holder.fsText = (TextView) convertView.findViewById(R.id.my_grade_list_item_fs);
            holder.pjfText = (TextView) convertView.findViewById(R.id.my_grade_list_item_pjf);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            final GradeListBean bean = list.get(position);
            // Even positions get the light grey background and odd ones white, so rows 0, 1 and 2
            // come out grey, white, grey. Both branches set a colour because a recycled view may
            // still carry the other one.
            if (position % 2 == 0) {
                holder.linear.setBackgroundColor(context.getResources().getColor(R.color.gray_FAFAFA));
            } else {
                holder.linear.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            // create_time is formatted by TimeRender.getStrTime3; the other fields are shown as
            // given.
            holder.timeText.setText(TimeRender.getStrTime3(bean.create_time));
            holder.kmText.setText(bean.subject);
            holder.typeText.setText(bean.exam_name);
            holder.fsText.setText(bean.score);
            holder.pjfText.setText(bean.avg_score);
        }
        return convertView;
    }
}
