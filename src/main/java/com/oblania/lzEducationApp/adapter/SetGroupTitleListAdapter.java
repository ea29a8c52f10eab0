/*
 * Lists a group's members with their titles and opens the title editor for a tapped member.
 * addList fills or extends the rows. getView binds avatar, nickname and honor through a recycled
 * Holder. A click starts EditGroupTitleActivity with the group id taken from the GroupDetailsBean
 * given at construction, plus the member's current honor and uid.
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
import com.oblania.lzEducationApp.activity.EditGroupTitleActivity;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置头衔：群成员及其头衔，点击一行编辑该成员的头衔
 */
public class SetGroupTitleListAdapter extends BaseAdapter {

    private List<GroupMemberListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Only its id is read, as the gid extra for every row; it is fixed for the adapter's lifetime.
     */
    private GroupDetailsBean groupDetailsBean;

    public SetGroupTitleListAdapter(Context context, GroupDetailsBean groupDetailsBean) {
        this.context = context;
        this.groupDetailsBean = groupDetailsBean;
        inflater = LayoutInflater.from(context);
    }

    /**
     * isLoad true appends the page to the current rows; false makes the passed list object the
     * adapter's data. A null argument is treated as an empty list, so a reload with null empties
     * the rows. Observers are not notified here.
     */
    public void addList(List<GroupMemberListBean> list, boolean isLoad) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<GroupMemberListBean> getAll() {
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
        // The id is the row position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a fresh row needs inflating and its four child views looked up; a recycled row
        // brings them in its Holder tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.set_group_title_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.set_group_title_list_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.set_group_title_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.set_group_title_list_item_name);
            holder.honorText = (TextView) convertView.findViewById(R.id.set_group_title_list_item_honor);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final GroupMemberListBean bean = list.get(position);
        GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
        holder.nameText.setText(bean.nickname);
        holder.honorText.setText(bean.honor);
        // Rebound on each getView because rows are recycled; bean is final, so the click reads the
        // honor and uid of the member shown when the row was bound.
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditGroupTitleActivity 读取 gid、当前头衔 honor 和被编辑人 uid
                Intent intent = new Intent(context, EditGroupTitleActivity.class);
                intent.putExtra("gid", groupDetailsBean.id);
                intent.putExtra("honor", bean.honor);
                intent.putExtra("uid", bean.uid);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class Holder {
        public LinearLayout linear;
        public ImageView headImg;
        public TextView nameText, honorText;
    }
}
