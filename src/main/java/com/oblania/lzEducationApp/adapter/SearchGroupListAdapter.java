/*
 * Lists the groups found by a search, each row showing avatar, name and group number. A tap on a
 * row returns that group to the calling screen. addList appends to or replaces one backing list,
 * and getAll returns it without copying. getView binds the row and sets the click that packs the
 * row's bean into the result and finishes the hosting activity.
 */
package com.oblania.lzEducationApp.adapter;

import android.app.Activity;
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
import com.oblania.lzEducationApp.bean.GroupListBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群结果，点击一行把该群返回给加群页面
 */
public class SearchGroupListAdapter extends BaseAdapter {

    private List<GroupListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public SearchGroupListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * isLoad true appends a further page, while false adopts the passed list itself, and a null
     * list is treated as empty. The caller must call notifyDataSetChanged afterwards.
     */
    public void addList(List<GroupListBean> list, boolean isLoad) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<GroupListBean> getAll() {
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
            convertView = inflater.inflate(R.layout.search_group_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.search_group_list_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.search_group_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.search_group_list_item_name);
            holder.noText = (TextView) convertView.findViewById(R.id.search_group_list_item_no);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final GroupListBean bean = list.get(position);
        GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
        holder.nameText.setText(bean.name);
        holder.noText.setText(bean.group_no);
        // The listener is replaced on each bind, so a recycled row returns the group it now shows,
        // captured as bean.
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // JoinGroupActivity 以 requestCode 101、resultCode 200 读取 "GroupListBean"
                Intent intent = new Intent();
                // The bean is put in as an extra, so GroupListBean must be Serializable or
                // Parcelable. context must be an Activity for the casts that follow.
                intent.putExtra("GroupListBean", bean);
                ((Activity) context).setResult(200, intent);
                ((Activity) context).finish();
            }
        });
        return convertView;
    }

    class Holder {
        public LinearLayout linear;
        public ImageView headImg;
        public TextView nameText, noText;
    }
}
