/*
 * Backs a group notice list: each row shows the author's avatar, nickname, formatted creation time
 * and the notice title. Tapping a row opens GroupNoticeDetailsActivity with the notice id as extra
 * "id". Data comes in through addList, after which the caller must call notifyDataSetChanged. Rows
 * are recycled through the Holder kept in each view's tag.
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
import com.oblania.lzEducationApp.activity.GroupNoticeDetailsActivity;
import com.oblania.lzEducationApp.bean.GroupNoticeListBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

/**
 * 群公告列表
 */

public class GroupNoticeListAdapter extends BaseAdapter {

    private List<GroupNoticeListBean> list = new ArrayList<GroupNoticeListBean>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public GroupNoticeListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appending keeps the current list; replacing adopts the caller's list object itself, so a
     * later append also writes into the caller's list. A null list with isLoad false makes
     * getCount throw.
     */
    public void addList(List<GroupNoticeListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<GroupNoticeListBean> getAll() {
        return this.list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return this.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if(view == null){
            holder = new Holder();
            view = inflater.inflate(R.layout.group_notice_list_item, null);

            holder.linear = (LinearLayout) view.findViewById(R.id.group_notice_list_item_linear);
            holder.headImg = (ImageView) view.findViewById(R.id.group_notice_list_item_head_img);
            holder.nameText = (TextView) view.findViewById(R.id.group_notice_list_item_name);
            holder.timeText = (TextView) view.findViewById(R.id.group_notice_list_item_time);
            holder.contentText = (TextView) view.findViewById(R.id.group_notice_list_item_content);
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }
        if(list!=null && list.size()>0){
            final GroupNoticeListBean bean = this.list.get(position);
            // Views of a recycled row are overwritten field by field, so every shown field must be
            // set on each bind to avoid showing the previous notice's data.
            GlideUtils.disPlayImgAvder(this.context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.nickname);
            holder.timeText.setText(TimeRender.getStrTime(bean.create_time));
            holder.contentText.setText(bean.title);
            // The bean captured here is the one for this bind; resetting the listener on each call
            // keeps taps on a recycled row pointed at the notice it now shows.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, GroupNoticeDetailsActivity.class);
                    intent.putExtra("id",bean.id);
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }


    class Holder{
        public LinearLayout linear;
        public ImageView headImg;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
    }
}
