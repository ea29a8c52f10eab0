/*
 * Lists groups with avatar and name, and opens the group chat for a row when it is tapped. addList
 * fills or extends the backing list, and getAll exposes that same list to callers. getView binds
 * each row and builds the chat Uri from the row's group.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.ConversationActivity;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

/**
 * 通讯录：群列表，点击一行进入该群的群聊（同好友列表进入单聊）
 */
public class GroupListAdapter extends BaseAdapter {

    private List<HomeGroupListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public GroupListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With isLoad true the items are appended, as when a further page arrives. With false the
     * passed list itself becomes the backing list, so later changes to it show here. A null list
     * counts as empty. Neither path calls notifyDataSetChanged, so the caller must.
     */
    public void addList(List<HomeGroupListBean> list, boolean isLoad) {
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
     * 返回当前列表本身，调用方会直接修改或删除其中的行
     */
    public List<HomeGroupListBean> getAll() {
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
        // The id is just the position, so a row's id changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.group_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.group_list_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.group_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.group_list_item_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final HomeGroupListBean bean = list.get(position);
        GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
        holder.nameText.setText(bean.name);
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ConversationActivity.class);
                intent.setData(Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                        .appendQueryParameter("targetId", bean.gid).appendQueryParameter("title", bean.name).build());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class Holder {
        public LinearLayout linear;
        public ImageView headImg;
        public TextView nameText;
    }
}
