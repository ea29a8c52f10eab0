/*
 * Lists the answers to a question, each row showing the answerer's avatar, nickname and answer
 * text. addList either replaces or extends the backing list, and getAll hands out that same list
 * for callers to append to. getView binds a row from that list, reusing views through the Holder
 * kept in the view's tag.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.QuestionDetailsBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情：回答列表
 */
public class QuestionDetailsListAdapter extends BaseAdapter {

    private List<QuestionDetailsBean.AnswerListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public QuestionDetailsListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With isLoad true the items are appended, so a second page of 10 after a first page of 10
     * gives 20 rows. With false the passed list itself becomes the backing list. A null list is
     * treated as empty, and the caller must call notifyDataSetChanged afterwards.
     */
    public void addList(List<QuestionDetailsBean.AnswerListBean> list, boolean isLoad) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * 返回当前列表本身，调用方直接往里追加新回答
     */
    public List<QuestionDetailsBean.AnswerListBean> getAll() {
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
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.question_details_list_item, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.question_details_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.question_details_list_item_name);
            holder.answerText = (TextView) convertView.findViewById(R.id.question_details_list_item_answer);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The avatar and both texts are set on each bind, so a recycled row keeps nothing from its
        // previous answer.
        QuestionDetailsBean.AnswerListBean bean = list.get(position);
        GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
        holder.nameText.setText(bean.nickname);
        holder.answerText.setText(bean.answer);
        return convertView;
    }

    class Holder {
        public ImageView headImg;
        public TextView nameText, answerText;
    }
}
