/*
 * Lists the people a notice went to, read or unread, as rows of avatar and nickname. Which people
 * appear depends only on the list given to addList, and getAll returns that same backing list
 * rather than a copy.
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
import com.oblania.lzEducationApp.bean.NoticeReadUserListBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知阅读统计：已读/未读成员
 */
public class ReadStatListAdapter extends BaseAdapter {

    private List<NoticeReadUserListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public ReadStatListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * isLoad true appends and false replaces with the passed list itself. A null list counts as
     * empty, so isLoad false with null clears the rows once the caller calls notifyDataSetChanged,
     * which this method does not do.
     */
    public void addList(List<NoticeReadUserListBean> list, boolean isLoad) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<NoticeReadUserListBean> getAll() {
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
            convertView = inflater.inflate(R.layout.read_stat_list_item, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.read_stat_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.read_stat_list_item_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Each row shows only the avatar and nickname; no read state is drawn per row.
        NoticeReadUserListBean bean = list.get(position);
        GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
        holder.nameText.setText(bean.nickname);
        return convertView;
    }

    class Holder {
        public ImageView headImg;
        public TextView nameText;
    }
}
