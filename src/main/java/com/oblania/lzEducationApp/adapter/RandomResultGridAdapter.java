/*
 * Shows group students in a selectable grid with avatar, name, check mark and, depending on the
 * group's scoring rule, their score figures. The rule for gid is read from the signed-in user's
 * ruleJson when a cell view is first inflated, and it decides which score texts that view shows.
 * Tapping a cell flips the bean's isClick flag, redraws the grid and calls the registered
 * OnSelectListener, if any.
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
import com.oblania.lzEducationApp.bean.GroupRuleBean;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.bean.ScreenSize;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.AppUtils;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.ScreenSizeUtil;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class RandomResultGridAdapter extends BaseAdapter {

    private List<GroupStudentListBean> list = new ArrayList<>();
    private Context context = null;
    private boolean isList = false;
    private LayoutInflater inflater = null;
    private UserBean userBean;
    private ScreenSize screenSize;
    /**
     * Group id matched against GroupRuleBean.gid to choose the score layout.
     */
    private String gid = "";

    public RandomResultGridAdapter(Context context, String gid) {
        this.context = context;
        this.gid = gid;
        userBean = UserInfoUtil.getUserBean(context);
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);
    }

    // 给列表添加元素的方法
    public void addList(List<GroupStudentListBean> list, boolean isLoad) {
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

    public List<GroupStudentListBean> getAll() {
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

            // The rule is looked up only for newly inflated views, not on reuse, so a recycled
            // cell keeps the layout chosen when it was created. An empty or unparsable ruleJson
            // yields an empty rule list, and the default rule applies.
            String json = UserInfoUtil.getUserBean(context).ruleJson;
            List<GroupRuleBean> sizeBeanList;
            if (TextUtil.isValidate(json)) {
                try {
                    sizeBeanList = JsonUtils.getJsonData1(json, GroupRuleBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    SysPrintUtil.pt("异常xx1", "");
                    sizeBeanList = new ArrayList<>();
                }
            } else {
                SysPrintUtil.pt("异常xx2", "");
                sizeBeanList = new ArrayList<>();
            }

            // The first rule whose gid matches wins; with no match, rule stays 1. Rule 1 shows
            // increase and decrease, rule 2 shows only the total, rule 3 hides the whole score
            // row, and any other value leaves the layout's own visibility.
            boolean isExit = false;
            int rule = 1;
            if (TextUtil.isValidate(sizeBeanList)) {
                for (int i = 0; i < sizeBeanList.size(); i++) {
                    GroupRuleBean bean = sizeBeanList.get(i);
                    if (bean.gid.equals(gid)) {
                        rule = bean.rule;
                        isExit = true;
                        break;
                    }
                }
            }
            if (!isExit) {
                rule = 1;
            }
            if (rule == 1) {
                holder.fLinear.setVisibility(View.VISIBLE);
                holder.yText.setVisibility(View.VISIBLE);
                holder.cText.setVisibility(View.VISIBLE);
                holder.tText.setVisibility(View.GONE);

            } else if (rule == 2) {
                holder.fLinear.setVisibility(View.VISIBLE);
                holder.yText.setVisibility(View.GONE);
                holder.cText.setVisibility(View.GONE);
                holder.tText.setVisibility(View.VISIBLE);
            } else if (rule == 3) {
                holder.fLinear.setVisibility(View.GONE);
            }


            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (list != null && list.size() > 0) {
            final GroupStudentListBean bean = list.get(position);

            // Each score goes through Float.valueOf and AppUtils.f. The increase gets a leading
            // "+", while the decrease is shown as formatted.
            holder.yText.setText("+" + AppUtils.f(Float.valueOf(bean.inc_score)));
            holder.cText.setText(AppUtils.f(Float.valueOf(bean.dec_score)));
            holder.tText.setText(AppUtils.f(Float.valueOf(bean.total_score)));

            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.nickname);
            // Selection lives on the bean, not the view, so it survives recycling and callers can
            // read it back through getAll.
            if (!bean.isClick) {
                holder.checkImg.setBackgroundResource(R.drawable.check_img);
            } else {
                holder.checkImg.setBackgroundResource(R.drawable.check_img_press);
            }
            // Reattached on every bind so a recycled cell toggles its current bean.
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
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28.0, so 28.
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
