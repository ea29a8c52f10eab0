/*
 * Backs a multi-choice group list: each row shows a group avatar, name and a check image. The
 * constructor keeps the groups chosen earlier, and addList marks each loaded group whose gid
 * matches one of them. Taps then toggle a row's isClick flag and redraw, so the current choice is
 * read back from getAll.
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
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表
 */

public class GroupSelectListAdapter extends BaseAdapter {

    private List<HomeGroupListBean> list = new ArrayList<HomeGroupListBean>();
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Groups chosen before this screen, held by reference and compared by gid in addList.
     */
    private List<HomeGroupListBean> homeGroupListBeanList = new ArrayList<>();

    public GroupSelectListAdapter(Context context, List<HomeGroupListBean> homeGroupListBean) {
        this.context = context;
        this.homeGroupListBeanList = homeGroupListBean;
        inflater = LayoutInflater.from(context);
    }

    public void addList(List<HomeGroupListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }

        // For each loaded group the inner loop stops at the first gid match with isClick true;
        // with no match it ends false. An empty previous list runs no inner iteration, leaving
        // isClick as the bean already had it.
        if (this.list != null && homeGroupListBeanList != null) {
            for (int i = 0; i < this.list.size(); i++) {
                HomeGroupListBean bean = this.list.get(i);
                for (int j = 0; j < homeGroupListBeanList.size(); j++) {
                    HomeGroupListBean bean1 = homeGroupListBeanList.get(j);

                    // Example: with previous gids "7" and "9", a loaded group with gid "9" gets
                    // false after comparing with "7", then true and a break at "9".
                    if (bean.gid.equals(bean1.gid)) {
                        bean.isClick = true;
                        break;
                    } else {
                        bean.isClick = false;
                    }

                }
            }
        }
    }

    public List<HomeGroupListBean> getAll() {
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
            view = inflater.inflate(R.layout.group_select_list_item, null);
            holder.linear = (LinearLayout) view.findViewById(R.id.group_select_list_item_linear);
            holder.headImg = (ImageView) view.findViewById(R.id.group_select_list_item_head_img);
            holder.groupNameText = (TextView) view.findViewById(R.id.group_select_list_item_name);
            holder.checkImg = (ImageView) view.findViewById(R.id.group_select_list_item_check);
            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }

        if (list != null && list.size() > 0) {
            HomeGroupListBean bean = this.list.get(position);
            GlideUtils.disPlayImgAvder(this.context, bean.avatar, holder.headImg);
            holder.groupNameText.setText(bean.name);
            // Both images are set explicitly so a recycled row never keeps the previous group's
            // check state.
            if (bean.isClick) {
                holder.checkImg.setBackgroundResource(R.drawable.check_img_press);
            } else {
                holder.checkImg.setBackgroundResource(R.drawable.check_img);
            }

            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one passed to this bind; since the listener is replaced on
                    // every bind, it names the row currently shown.
                    list.get(position).isClick = !list.get(position).isClick;

                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }


    class Holder {
        public LinearLayout linear;
        public ImageView headImg;
        public TextView groupNameText;
        public ImageView checkImg;
    }
}
