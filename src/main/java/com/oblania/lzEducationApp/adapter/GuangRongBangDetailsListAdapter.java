/*
 * Shows an honor roll's ranked entries, each with a medal image chosen by position, a 1-based
 * rank, an image, a name and a score followed by the minute suffix. The flag passed at
 * construction fixes one display mode for every row. Data arrives through addList, and the host
 * redraws afterwards; rows are recycled through a Holder stored as the view tag.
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
import com.oblania.lzEducationApp.bean.HonorRollDetailBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 光荣榜详情
 */

public class GuangRongBangDetailsListAdapter extends BaseAdapter {

    private List<HonorRollDetailBean> list = new ArrayList<HonorRollDetailBean>();
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Display mode: 4 shows template entries, 2 shows person names, and any other value shows
     * nicknames.
     */
    private int flag = 0;

    public GuangRongBangDetailsListAdapter(Context context, int flag) {
        this.context = context;
        this.flag = flag;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends when isLoad is true, otherwise adopts the caller's list object as the backing list;
     * nothing is redrawn here.
     */
    public void addList(List<HonorRollDetailBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<HonorRollDetailBean> getAll() {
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

        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.guang_rong_bang_details_list_item, null);
            holder.lvImg = (ImageView) convertView.findViewById(R.id.guang_rong_bang_details_list_item_img); // 显示等级 1-3名
            holder.headImg = (ImageView) convertView.findViewById(R.id.guang_rong_bang_details_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.guang_rong_bang_details_list_item_name);
            holder.contentText = (TextView) convertView.findViewById(R.id.guang_rong_bang_details_list_item_content);
            holder.fsText = (TextView) convertView.findViewById(R.id.guang_rong_bang_details_list_item_fs);
            holder.rankText = (TextView) convertView.findViewById(R.id.rank);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Binding is skipped when the list is empty; otherwise the position from getCount always
        // indexes within the list.
        if (list != null && list.size() > 0) {

            HonorRollDetailBean bean = list.get(position);
            // Positions 0 and 1 get their own medal images, and every later row shares the third;
            // the rank text is position + 1, so row 0 reads "1".
            if (position == 0) {
                holder.lvImg.setBackgroundResource(R.drawable.grb_ph_img1);
            } else if (position == 1) {
                holder.lvImg.setBackgroundResource(R.drawable.grb_ph_img2);
            } else {
                holder.lvImg.setBackgroundResource(R.drawable.grb_ph_img3);
            }
            holder.rankText.setText((position + 1) + "");

            // Every branch sets medal and content visibility explicitly because a recycled view
            // may come from the other mode. Mode 4 hides the medal, fills template name and
            // content and loads the icon; the other modes load the avatar and hide the content.
            if (flag != 4) {
                holder.lvImg.setVisibility(View.VISIBLE);

                GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);

                if (flag == 2) {

                    holder.nameText.setText(bean.name);
                } else {

                    holder.nameText.setText(bean.nickname);
                }

                holder.contentText.setVisibility(View.GONE);
            } else {

                holder.lvImg.setVisibility(View.GONE);
                holder.nameText.setText(bean.tpl_name);
                holder.contentText.setText(bean.content);
                GlideUtils.disPlayImgAvder(context, bean.icon, holder.headImg);
                holder.contentText.setVisibility(View.VISIBLE);
            }

            // The score is concatenated with the minute string resource, so a score of 15 reads as
            // 15 followed by that suffix.
            holder.fsText.setText(bean.score + context.getResources().getString(R.string.minute)); // 分钟
        }
        return convertView;
    }

    class Holder {

        public ImageView lvImg;
        public TextView rankText;
        public ImageView headImg;
        public TextView nameText;
        public TextView contentText;
        public TextView fsText;
    }
}
