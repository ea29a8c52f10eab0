/*
 * Shows team members in a selectable grid with avatar, name and a check mark, using the same cell
 * layout as the student grid but with its score row always hidden. Tapping a cell flips the bean's
 * isClick flag, redraws the grid and calls the registered OnSelectListener, if any. Rows come from
 * addList, which either appends or adopts the caller's list, and callers read the selection back
 * through getAll.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.ScreenSize;
import com.oblania.lzEducationApp.bean.TeamUserListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.ScreenSizeUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class RandomResultGridAdapter1 extends BaseAdapter {

    private List<TeamUserListBean> list = new ArrayList<>();
    private Context context = null;
    private boolean isList = false;
    private LayoutInflater inflater = null;
    private UserBean userBean;
    private ScreenSize screenSize;

    public RandomResultGridAdapter1(Context context) {
        this.context = context;
        userBean = UserInfoUtil.getUserBean(context);
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);
    }

    // 给列表添加元素的方法
    public void addList(List<TeamUserListBean> list, boolean isLoad) {
        // isLoad true appends. False takes over the caller's list object, so the two share it from
        // then on. No redraw is triggered here.
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * Stores the flag and forces a redraw.
     */
    public void setRefresh(boolean isList) {
        this.isList = isList;
        notifyDataSetChanged();
    }

    public List<TeamUserListBean> getAll() {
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
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.random_result_grid_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.random_result_grid_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.random_result_grid_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.random_result_grid_item_name);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.random_result_grid_item_check);

            holder.fLinear = (LinearLayout) convertView.findViewById(R.id.group_member_list_item_f_linear);
            holder.yText = (TextView) convertView.findViewById(R.id.group_member_list_item_y);
            holder.cText = (TextView) convertView.findViewById(R.id.group_member_list_item_c);
            holder.tText = (TextView) convertView.findViewById(R.id.group_member_list_item_t);

            // The score row is hidden once at inflation. No bind step shows it again, so every
            // cell stays without scores.
            holder.fLinear.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (list != null && list.size() > 0) {
            final TeamUserListBean bean = list.get(position);

            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.nickname);
            // Selection is kept on the bean, so it survives view recycling.
            if (!bean.isClick) {
                holder.checkImg.setBackgroundResource(R.drawable.check_img);
            } else {
                holder.checkImg.setBackgroundResource(R.drawable.check_img_press);
            }
            // Reattached on every bind so a recycled cell toggles its current bean and then
            // notifies the listener.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bean.isClick = !bean.isClick;
                    notifyDataSetChanged();
                    if (onSelectListener != null) {
                        onSelectListener.onSelect();
                    }
                }
            });
        }

        return convertView;
    }

    class Holder {
        public LinearLayout linear;
        public ImageView headImg;
        public TextView nameText;
        public ImageView img;
        public LinearLayout fLinear;
        public TextView yText, cText, tText;

        public ImageView checkImg;
        public RelativeLayout checkRela;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 16 dp at density 1.5
     * gives 24.0 + 0.5 = 24.5, so 24.
     */
    public int dp2px(int dp) {
        // 2.根据屏幕密度将dp转化为px
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Optional callback. While it is null, taps only toggle the check mark.
     */
    public OnSelectListener onSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect();
    }

}
