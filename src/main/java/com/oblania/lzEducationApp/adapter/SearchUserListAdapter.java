/*
 * Shows user search results in a list and lets a tapped user be used to add a child. addList fills
 * or extends the row data. getView binds each row's avatar, nickname and user number through a
 * recycled Holder. A tap on a row opens AddChildActivity with that user's whole OtherUserBean as a
 * Serializable extra under the key "OtherUserBean".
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
import com.oblania.lzEducationApp.activity.AddChildActivity;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户结果，点击一行为该用户添加孩子
 */
public class SearchUserListAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount is 0 before the first addList call.
     */
    private List<OtherUserBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public SearchUserListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With isLoad true the items are appended, as for the next page; with false the adapter keeps
     * the given list object itself as its data. A null list counts as empty, so a null replace
     * clears the rows and a null append changes nothing. No observers are notified here, so the
     * screen updates only after notifyDataSetChanged.
     */
    public void addList(List<OtherUserBean> list, boolean isLoad) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<OtherUserBean> getAll() {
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
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and kept in a Holder set as the row's tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.search_user_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.search_user_list_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.search_user_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.search_user_list_item_name);
            holder.noText = (TextView) convertView.findViewById(R.id.search_user_list_item_no);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final OtherUserBean bean = list.get(position);
        GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
        holder.nameText.setText(bean.nickname);
        holder.noText.setText(bean.user_no);
        // The listener is set again on every bind so that a recycled row opens the user it now
        // shows; bean is final so the click uses the row's user at bind time.
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddChildActivity.class);
                intent.putExtra("OtherUserBean", bean);
                context.startActivity(intent);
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
