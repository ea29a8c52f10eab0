/*
 * Adapts a list of questions to rows showing the asker's avatar, nickname, formatted creation time
 * and title. Tapping a row opens QuestionDetailsActivity with that question's id. Callers fill the
 * adapter through addList, which either appends a page or replaces the whole list.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.QuestionDetailsActivity;
import com.oblania.lzEducationApp.bean.QuestionLisBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

public class AskQuestionListAdapter extends BaseAdapter {
    private List<QuestionLisBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    class Holder {
        public LinearLayout linear;
        public ImageView headImg;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
    }

    public AskQuestionListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With isLoad true the page is appended to the current list. Otherwise the given list object
     * replaces it, so the adapter shares that object with the caller.
     */
    public void addList(List<QuestionLisBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show in the rows
     * after notifyDataSetChanged.
     */
    public List<QuestionLisBean> getAll() {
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

    /**
     * Holder views are cached in the row tag and reused. Each call rebinds all four fields and
     * sets a fresh click listener, so a recycled row never keeps another question's data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.ask_question_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.ask_question_list_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.ask_question_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.ask_question_list_item_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.ask_question_list_item_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.ask_question_list_item_content);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            final QuestionLisBean bean = list.get(position);
            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.nickname);
            holder.timeText.setText(TimeRender.getStrTime(bean.create_time));
            holder.contentText.setText(bean.title);
            // The listener captures the final bean, so the details screen gets the id of the
            // question bound at this position.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QuestionDetailsActivity.class);
                    intent.putExtra("id", bean.id);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

}
