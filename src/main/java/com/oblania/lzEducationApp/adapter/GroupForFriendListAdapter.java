/*
 * Backs a member picker for a group: each friend row shows an avatar, the remark or else the
 * nickname, and a check mark. Friends already in the group get a gray check and ignore taps.
 * Others toggle their isClick flag on tap and the list redraws, so the selection lives in the
 * beans, which the caller can read back through getAll. The bottom divider is hidden on the last
 * row.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.FriendListBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群组页面
 */

public class GroupForFriendListAdapter extends BaseAdapter {

    private List<FriendListBean> list = new ArrayList<FriendListBean>();
    private Context context = null;
    private LayoutInflater inflater = null;


    public GroupForFriendListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appending keeps the current list; replacing adopts the caller's list object, so selections
     * made here are visible in it. No redraw is triggered here.
     */
    public void addList(List<FriendListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<FriendListBean> getAll() {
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
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = this.inflater.inflate(R.layout.group_for_friend_list_item, null);
            holder.checkImg = (ImageView) view.findViewById(R.id.group_for_friend_list_item_check);
            holder.linear = (LinearLayout) view.findViewById(R.id.group_for_friend_list_item_linear);
            holder.headImg = (ImageView) view.findViewById(R.id.group_for_friend_list_item_head_img);
            holder.nickNameText = (TextView) view.findViewById(R.id.group_for_friend_list_item_name);
            holder.line = (View) view.findViewById(R.id.line);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        if (list != null && list.size() > 0) {
            FriendListBean bean = this.list.get(position);
            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            // A remark that TextUtil.isValidate accepts takes precedence over the nickname.
            if (TextUtil.isValidate(bean.remark)){
                holder.nickNameText.setText(bean.remark);
            }else {
                holder.nickNameText.setText(bean.nickname);
            }
            if(bean.is_group_user){//群里有这个人
                holder.checkImg.setVisibility(View.VISIBLE);
                holder.checkImg.setBackgroundResource(R.drawable.check_gray_press);
                // A no-op listener is still set so a recycled row does not keep the toggle
                // listener of a previous non-member item.
                holder.linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //不做处理
                    }
                });
            }else {//群里没有这个人
                if (bean.isClick) {
                    holder.checkImg.setBackgroundResource(R.drawable.check_img_press);
                    holder.checkImg.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the check's space, so names stay aligned
                    // whether or not a row is selected.
                    holder.checkImg.setVisibility(View.INVISIBLE);
                }
                holder.linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flipping the flag and redrawing all rows is how the check mark follows
                        // the tap; the bean is the only place the choice is stored.
                        bean.isClick = !bean.isClick;
                        notifyDataSetChanged();
                    }
                });
            }

            // With 4 items only position 3 hides the divider; the else branch restores it on rows
            // recycled from a former last position.
            if(position == list.size()-1){
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }


    class Holder {
        public LinearLayout linear;
        public ImageView headImg;
        public ImageView checkImg;
        public TextView nickNameText;
        public View line;
    }
}
