/*
 * Renders a group's students in a grid or list as cells showing a head image, nickname, score
 * texts and an optional check mark. Callers load data with addList, then call
 * notifyDataSetChanged, and switch style, text size or score rule with setRefresh, setSize and
 * setRuleRefresh, each of which triggers a redraw. getView builds a new cell on every call.
 * Per-group display rules come from the stored user's ruleJson, keyed by the gid given at
 * construction. Taps flip a student's isSelect flag in place and report the new state to the
 * registered OnSelectListener.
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
import com.oblania.lzEducationApp.util.DensityUtils;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.ScreenSizeUtil;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupStudentGridAdapter extends BaseAdapter {


    /**
     * Backing data for getCount, getItem and getView; after a non-loading addList it is the
     * caller's own list object, not a copy.
     */
    private List<GroupStudentListBean> list = new ArrayList<GroupStudentListBean>();
    private Context context = null;
    private String gid = "";
    /**
     * Chooses the layout for each cell and the LayoutParams type that getView casts the head
     * image's params to.
     */
    private boolean isList = false;//是否列表样式   true:列表样式   false:Grid样式

    private LayoutInflater inflater = null;
    /**
     * Display size level 1 to 5, set through setSize; any other value leaves the head image and
     * name text at their layout defaults.
     */
    private int size = 1;
    private ScreenSize screenSize;
    private UserBean userBean;

    /**
     * Screen size, user data and the inflater are captured once here, so a later rotation or
     * screen change is not reflected in the cached screenSize.
     */
    public GroupStudentGridAdapter(Context context, String gid) {
        this.context = context;
        this.gid = gid;
        screenSize = ScreenSizeUtil.getScreenSize(context);
        userBean = UserInfoUtil.getUserBean(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * With isLoad true the new items are appended for paging; otherwise the field is replaced by
     * the given list reference. No redraw happens here, so callers must call notifyDataSetChanged
     * afterwards.
     */
    public void addList(List<GroupStudentListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * Flips between list and grid cells; because getView inflates on every call, the redraw
     * applies the new layout to all visible cells.
     */
    public void setRefresh(boolean isList) {
        this.isList = isList;
        notifyDataSetChanged();
    }

    /**
     * Reloads the cached user bean before redrawing, although getView itself reads the rule JSON
     * from a fresh getUserBean call each time.
     */
    public void setRuleRefresh() {
        userBean = UserInfoUtil.getUserBean(context);
        notifyDataSetChanged();
    }

    /**
     * @param size 字号大小
     */
    public void setSize(int size) {
        this.size = size;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers see and can change the isSelect flags set by taps.
     */
    public List<GroupStudentListBean> getAll() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids are not stable across reloads.
        return index;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder = null;
        // 每次都重新创建视图，样式、规则和字号可随时改变
        if (true) {
            // A new Holder is stored with setTag on every cell, and the convertView passed in is
            // replaced rather than reused.
            holder = new Holder();
            if (!isList) {
                convertView = inflater.inflate(R.layout.group_member_grid_item, null);
            } else {
                convertView = inflater.inflate(R.layout.group_member_list_item, null);
            }
            holder.linear = (LinearLayout) convertView.findViewById(R.id.group_member_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.group_member_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.group_member_item_name);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.group_member_item_check);
            holder.fLinear = (LinearLayout) convertView.findViewById(R.id.group_member_list_item_f_linear);
            holder.yText = (TextView) convertView.findViewById(R.id.group_member_list_item_y);
            holder.cText = (TextView) convertView.findViewById(R.id.group_member_list_item_c);
            holder.tText = (TextView) convertView.findViewById(R.id.group_member_list_item_t);

            // Per-group rules are parsed on every getView call; a missing or unparsable JSON
            // string yields an empty list, so the default rule 1 applies.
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
            // Rule defaults to 1 and takes the value from the first entry whose gid equals this
            // adapter's gid; with no match it stays 1.
            int rule = 1;
            boolean isExit = false;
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
            // Rule 1 shows the increase and decrease texts, rule 2 shows only the total, and rule
            // 3 hides the whole score row. Any other value keeps the visibility from the inflated
            // layout.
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

            // Head image width is a fraction of screen width minus a dp margin, and the height is
            // set equal to the width. For example, on a 1080 px wide screen at size 1, if
            // dp2px(30) gives 90, the width is 1080/5 - 90 = 126 px.
            if (size == 1) {
                if (isList) {
                    // List cells place the head image in a LinearLayout and grid cells in a
                    // RelativeLayout, so the cast has to match the chosen layout or it throws
                    // ClassCastException.
                    LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    headParams.width = (int) (screenSize.screenW * 1f / 5f - DensityUtils.dp2px(
                            context, 30));
                    headParams.height = headParams.width;
                    holder.headImg.setLayoutParams(headParams);
                } else {
                    RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) holder
                            .headImg.getLayoutParams();
                    headParams.width = (int) (screenSize.screenW * 1f / 5f - DensityUtils.dp2px(
                            context, 30));
                    headParams.height = headParams.width;
                    holder.headImg.setLayoutParams(headParams);
                }
                // setTextSize with a bare float uses sp units, so the levels step from 12 sp at
                // size 1 by 2 sp up to 20 sp at size 5.
                holder.nameText.setTextSize(12);
            } else if (size == 2) {
                if (isList) {
                    LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    headParams.width = (int) (screenSize.screenW * 1f / 4f - DensityUtils.dp2px(
                            context, 30));
                    headParams.height = headParams.width;
                    holder.headImg.setLayoutParams(headParams);
                } else {
                    RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) holder
                            .headImg.getLayoutParams();
                    headParams.width = (int) (screenSize.screenW * 1f / 4f - DensityUtils.dp2px(
                            context, 30));
                    headParams.height = headParams.width;
                    holder.headImg.setLayoutParams(headParams);
                }
                holder.nameText.setTextSize(14);
            } else if (size == 3) {
                // Size 3 uses the same quarter-width as size 2 but a smaller 10 dp margin, so its
                // head image is larger.
                if (isList) {
                    LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    headParams.width = (int) (screenSize.screenW * 1f / 4f - DensityUtils.dp2px(
                            context, 10));
                    headParams.height = headParams.width;
                    holder.headImg.setLayoutParams(headParams);
                } else {
                    RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) holder
                            .headImg.getLayoutParams();
                    headParams.width = (int) (screenSize.screenW * 1f / 4f - DensityUtils.dp2px(
                            context, 10));
                    headParams.height = headParams.width;
                    holder.headImg.setLayoutParams(headParams);
                }


                holder.nameText.setTextSize(16);
            } else if (size == 4) {
                if (isList) {
                    LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    headParams.width = (int) (screenSize.screenW * 1f / 3f - DensityUtils.dp2px(
                            context, 30));
                    headParams.height = headParams.width;
                    holder.headImg.setLayoutParams(headParams);
                } else {
                    RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) holder
                            .headImg.getLayoutParams();
                    headParams.width = (int) (screenSize.screenW * 1f / 3f - DensityUtils.dp2px(
                            context, 30));
                    headParams.height = headParams.width;
                    holder.headImg.setLayoutParams(headParams);
                }
                holder.nameText.setTextSize(18);
            } else if (size == 5) {
                if (isList) {
                    LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    headParams.width = (int) (screenSize.screenW * 1f / 3f - DensityUtils.dp2px(
                            context, 20));
                    headParams.height = headParams.width;
                    holder.headImg.setLayoutParams(headParams);
                } else {
                    RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) holder
                            .headImg.getLayoutParams();
                    headParams.width = (int) (screenSize.screenW * 1f / 3f - DensityUtils.dp2px(
                            context, 20));
                    headParams.height = headParams.width;
                    holder.headImg.setLayoutParams(headParams);
                }
                holder.nameText.setTextSize(20);
            }


            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Cell content is bound only when data exists; position indexes directly into the list.
        if (list != null && list.size() > 0) {
            System.out.println("List的大小为" + list.size() + " " + position);
            final GroupStudentListBean bean = list.get(position);
            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.nickname);
            // Increases get an explicit plus sign, while decreases and totals are shown as
            // AppUtils.f formats them.
            holder.yText.setText("+" +AppUtils.f(Float.valueOf(bean.inc_score))) ;
            holder.cText.setText(AppUtils.f(Float.valueOf(bean.dec_score))) ;
            holder.tText.setText(AppUtils.f(Float.valueOf(bean.total_score))) ;

            // isSelect -1 hides the check mark; 0 and 1 show the unchecked and checked drawables.
            if (bean.isSelect == -1) {
                holder.checkImg.setVisibility(View.GONE);
            } else if (bean.isSelect == 0) {
                holder.checkImg.setVisibility(View.VISIBLE);
                holder.checkImg.setBackgroundResource(R.drawable.check_img);
            } else if (bean.isSelect == 1) {
                holder.checkImg.setVisibility(View.VISIBLE);
                holder.checkImg.setBackgroundResource(R.drawable.check_img_press);
            }

            // The click listener captures this cell's bean, so toggling changes the shared data
            // item, and the redraw rebuilds every cell with the new check state.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only items in state 0 or 1 toggle; a -1 item is left unchanged.
                    if (bean.isSelect != -1) {
                        if (bean.isSelect == 0) {
                            bean.isSelect = 1;
                            notifyDataSetChanged();
                        } else if (bean.isSelect == 1) {
                            bean.isSelect = 0;
                            notifyDataSetChanged();
                        }
                    }

                    // The listener runs after the toggle, so it receives the new state, and it is
                    // also called for -1 items.
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(bean.isSelect, bean);
                    }
                }
            });
        }


        return convertView;
    }

    /**
     * Holds the views looked up in each inflated cell; any of them is null if the inflated layout
     * lacks that id.
     */
    class Holder {
        public ImageView img;
        public TextView nameText;

        public ImageView headImg;
        public TextView yText;
        public TextView cText;
        public TextView tText;
        public ImageView checkImg;
        public RelativeLayout checkRela;
        public LinearLayout fLinear;

        public LinearLayout linear;

    }

    /**
     * Converts dp to pixels with the display density and rounds to nearest: 10 dp at density 2.75
     * gives 27.5 + 0.5, which truncates to 28 px.
     */
    public int dp2px(int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Null until setOnSelectListener is called; taps then only toggle state without reporting.
     */
    public OnSelectListener onSelectListener;


    public interface OnSelectListener {
        /**
         * isSelect is the item's state after the tap: -1, 0 or 1.
         */
        void onSelect(int isSelect, GroupStudentListBean bean);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

}
