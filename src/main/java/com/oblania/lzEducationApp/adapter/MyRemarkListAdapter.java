/*
 * Backs a list of comments, each row showing the commented team's avatar and name, a formatted
 * time, the text, and a nested grid of the comment's images. Rows come from one list that addList
 * either appends to or replaces, and every bind fills the row completely from that list.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.MyCommentListBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

public class MyRemarkListAdapter extends BaseAdapter {
    private List<MyCommentListBean> list = new ArrayList<MyCommentListBean>();
    private Context context = null;

    private LayoutInflater inflater = null;

    public MyRemarkListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * isLoad true appends a further page to the current list. isLoad false adopts the caller's
     * list reference. Neither path notifies the ListView; the caller must call
     * notifyDataSetChanged.
     */
    public void addList(List<MyCommentListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<MyCommentListBean> getAll() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Views are looked up once when a row is inflated and then reused through the Holder tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.my_remark_list_item, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.my_remark_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.my_remark_list_item_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.my_remark_list_item_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.my_remark_list_item_content);
            holder.arrowRela= (RelativeLayout) convertView.findViewById(R.id.my_remark_list_item_arrow);
            holder.gridView = (GridView) convertView.findViewById(R.id.my_remark_list_item_grid);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            final MyCommentListBean bean = list.get(position);
            // Avatar and name come from the nested team object and are only set when it is
            // present.
            if(bean.team!=null) {
                GlideUtils.disPlayImgAvder(context, bean.team.avatar, holder.headImg);
                holder.nameText.setText(bean.team.name);
            }
            // create_time is shown through TimeRender.getStrTime rather than as stored.
            holder.timeText.setText(TimeRender.getStrTime(bean.create_time));
            holder.contentText.setText(bean.content);
            // A new ManifestationGridAdapter is built on each bind so the nested grid always shows
            // this row's imgs, even in a recycled view.
            ManifestationGridAdapter gridAdapter = new ManifestationGridAdapter(context, bean.imgs);
            holder.gridView.setAdapter(gridAdapter);
        }
        return convertView;
    }


    /**
     * Caches one row's views and is stored as the row's tag.
     */
    class Holder {
        public ImageView headImg;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public RelativeLayout arrowRela;
        public GridView gridView;
        public LinearLayout linear;
    }

}
