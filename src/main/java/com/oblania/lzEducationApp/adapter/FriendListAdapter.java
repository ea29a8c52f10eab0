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
import com.oblania.lzEducationApp.bean.FriendListBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.TextUtil;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表适配器
 */
public class FriendListAdapter extends BaseAdapter {
    private List<FriendListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;


    public FriendListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 添加集合
     */
    public void addList(List<FriendListBean> list, boolean isLoad) {
        // With isLoad the items are appended; otherwise the caller's list object replaces the
        // current one. No redraw happens here, so the caller must notify the adapter.
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * 获取所有的list集合
     */
    public List<FriendListBean> getAll() {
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
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.friend_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.friend_list_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.friend_list_item_head_img);
            holder.nickNameText = (TextView) convertView.findViewById(R.id.friend_list_item_name);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            final FriendListBean bean = list.get(position);
            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            // The remark is shown when TextUtil.isValidate accepts it; otherwise the nickname is
            // shown.
            if (TextUtil.isValidate(bean.remark)) {
                holder.nickNameText.setText(bean.remark);
            } else {
                holder.nickNameText.setText(bean.nickname);
            }
            // Only the last row hides its divider. The else branch restores it because a recycled
            // view keeps the visibility it was last given.
            if (position == list.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title is recomputed with the same remark-or-nickname rule, so the chat
                    // header matches the row that was tapped.
                    String title = "";
                    if (TextUtil.isValidate(bean.remark)) {
                        title = bean.remark;
                    } else {
                        title = bean.nickname;
                    }
                    Intent intent = new Intent(context, ConversationActivity.class);
                    intent.putExtra("flag", 2);
                    intent.setData(Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                            .appendQueryParameter("targetId", bean.uid).appendQueryParameter("title", title).build());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's views so a recycled convertView skips the findViewById lookups.
     */
    class Holder {
        public LinearLayout linear;
        public ImageView headImg;
        public TextView nickNameText;
        public View line;
    }


}
