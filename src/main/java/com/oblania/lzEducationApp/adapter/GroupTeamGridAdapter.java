/*
 * Backs a grid or list of the teams in one group. Each cell shows the team's composite avatar, its
 * name with head count, a score row and a check mark, and a trailing create-team cell can follow
 * the teams. The host loads data with addList, then chooses the layout with setRefresh, the avatar
 * scale with setSize, and rereads the stored user with setRuleRefresh; those three redraw, addList
 * does not. getCount and getView both depend on the list and groupListBean: getCount decides
 * whether the extra cell exists, and getView draws it whenever the position equals the list size.
 * Taps change the selection state on the bean itself and report it through OnSelectListener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.CreateGroupTeamActivity;
import com.oblania.lzEducationApp.bean.GroupRuleBean;
import com.oblania.lzEducationApp.bean.GroupTeamListBean;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.bean.ScreenSize;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.AppUtils;
import com.oblania.lzEducationApp.util.BindingUtil;
import com.oblania.lzEducationApp.util.DensityUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.PermissionUtils;
import com.oblania.lzEducationApp.util.ScreenSizeUtil;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.CompositionAvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 小组团队
 */

public class GroupTeamGridAdapter extends BaseAdapter {

    /**
     * Team rows in display order; addList either appends to this list or replaces it with the
     * caller's list object.
     */
    private List<GroupTeamListBean> list = new ArrayList<GroupTeamListBean>();
    private Context context = null;
    /**
     * False picks the grid item layout and true the list item layout; it also decides which
     * LayoutParams type getView casts the avatar's params to.
     */
    private boolean isList = false;
    private LayoutInflater inflater = null;
    private boolean isListSize = false;
    /**
     * Avatar scale step from 1 to 5, starting at 1; any other value leaves the inflated avatar
     * size and text size untouched.
     */
    private int size = 1;
    /**
     * Group whose type, group_type, identity, job and gid drive the extra cell, the rule lookup
     * and the create-team extras; it must be non-null because getCount reads its fields.
     */
    private HomeGroupListBean groupListBean;
    /**
     * Snapshot of the stored user, taken here and again by setRuleRefresh; getView reads the rule
     * JSON through its own UserInfoUtil call.
     */
    private UserBean userBean;
    /**
     * Screen dimensions captured once at construction; screenW feeds the avatar width formula in
     * getView.
     */
    private ScreenSize screenSize;

    public GroupTeamGridAdapter(Context context, HomeGroupListBean groupListBean) {
        this.context = context;
        this.groupListBean = groupListBean;
        userBean = UserInfoUtil.getUserBean(context);
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * With isLoad true the new page is appended to the current rows; otherwise the passed list
     * becomes the backing list itself, so later changes the caller makes to it show through.
     * Nothing is redrawn here, so a call such as setRefresh or notifyDataSetChanged must follow.
     */
    public void addList(List<GroupTeamListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * Switches between grid and list layout; since getView inflates on every call, the next redraw
     * uses the new layout for all cells.
     */
    public void setRefresh(boolean isList) {
        this.isList = isList;
        this.notifyDataSetChanged();
    }

    /**
     * Rereads the stored user record, for example after the score display rule changed, and
     * redraws.
     */
    public void setRuleRefresh() {
        userBean = UserInfoUtil.getUserBean(context);
        this.notifyDataSetChanged();
    }

    /**
     * Changes the avatar scale step and redraws; getView maps each step to an avatar width and a
     * text size.
     */
    public void setSize(int size) {
        this.size = size;
        this.notifyDataSetChanged();
    }

    public List<GroupTeamListBean> getAll() {
        return list;
    }

    public void setCount(boolean isListSize) {
        this.isListSize = isListSize;
    }

    /**
     * Returns the team count plus one when the group and the user's role allow a create cell, and
     * the bare team count otherwise. The first matching branch wins: a group type of "2" adds the
     * cell on its own, and the later branches combine group_type with identity and, for group_type
     * "1", with job. The comma-joined role strings are tested with String.contains, so any
     * identity that occurs as a substring of that text matches.
     */
    @Override
    public int getCount() {
        int count = list.size();
        // Example: 5 teams in a group whose type is "2" give 6 cells, and the sixth is the create
        // cell.
        if (groupListBean.type.equals("2")) {
            return list.size() + 1;
        } else if (((groupListBean.group_type.equals("2")) || (groupListBean.group_type.equals("1")))
                && groupListBean.identity.equals("学校管理者")) {
            return list.size() + 1;
        } else if (groupListBean.group_type.equals("4")
                && (groupListBean.identity.equals("班干部")
                || "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(groupListBean.identity))) {
            return list.size() + 1;
        } else if (groupListBean.group_type.equals("3")
                && "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(groupListBean.identity)) {
            return list.size() + 1;
        } else if (groupListBean.group_type.equals("1")
                && (groupListBean.identity.equals("学生会成员")
                || (groupListBean.identity.contains("教师") && !groupListBean.job.equals("班主任")))) {
            return list.size() + 1;
        } else {
            return count;
        }
    }

    /**
     * Valid only for positions below the list size; the trailing create cell has no bean, and
     * list.get throws for that position.
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new view on each call and sizes the avatar. It then binds a team for positions
     * below the list size, or the create cell for the position equal to it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Holder holder;
        // Always inflates a fresh item view
        if (true) {
            holder = new Holder();
            if (!isList) {
                convertView = inflater.inflate(R.layout.group_team_grid_item, null);
            } else {
                convertView = inflater.inflate(R.layout.group_team_list_item, null);
            }
            holder.linear = (LinearLayout) convertView.findViewById(R.id.group_team_item_linear);
            holder.headImg = (CompositionAvatarView) convertView.findViewById(R.id.group_team_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.group_team_item_item_name);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.group_team_item_check);
            holder.fLinear = (LinearLayout) convertView.findViewById(R.id.group_team_list_item_f_linear);
            holder.yText = (TextView) convertView.findViewById(R.id.group_team_list_item_y);
            holder.cText = (TextView) convertView.findViewById(R.id.group_team_list_item_c);
            holder.tText = (TextView) convertView.findViewById(R.id.group_team_list_item_t);

            /**  单独设置头像大小和字体大小*/
            LinearLayout.LayoutParams params1;
            RelativeLayout.LayoutParams params2;
            // Avatar width is a third of (screenW - 90) minus an offset that shrinks by 10dp per
            // step, from 40dp at step 1 to 0 at step 5; the height matches the width and the text
            // size rises 12, 14, 16, 18, 20. Example: screenW 1080 gives 990 / 3 = 330 px, and if
            // 40dp converts to 120 px, step 1 yields a 210 px square. The cast must match the
            // avatar's parent in the inflated layout, LinearLayout for the list item and
            // RelativeLayout for the grid item, or a ClassCastException results.
            if (size == 1) {
                if (isList) {
                    params1 = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    params1.width = (int) ((screenSize.screenW - 90) * 1.0f / 3.0f - DensityUtils.dp2px(context, 40f));
                    params1.height = params1.width;
                    holder.headImg.setLayoutParams(params1);
                } else {
                    params2 = (RelativeLayout.LayoutParams) holder.headImg.getLayoutParams();
                    params2.width = (int) ((screenSize.screenW - 90) * 1.0f / 3.0f - DensityUtils.dp2px(context, 40f));
                    params2.height = params2.width;
                    holder.headImg.setLayoutParams(params2);
                }
                holder.nameText.setTextSize(12f);
            } else if (size == 2) {
                if (isList) {
                    params1 = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    params1.width = (int) ((screenSize.screenW - 90) * 1.0f / 3.0f - DensityUtils.dp2px(context, 30f));
                    params1.height = params1.width;
                    holder.headImg.setLayoutParams(params1);
                } else {
                    params2 = (RelativeLayout.LayoutParams) holder.headImg.getLayoutParams();
                    params2.width = (int) ((screenSize.screenW - 90) * 1.0f / 3.0f - DensityUtils.dp2px(context, 30f));
                    params2.height = params2.width;
                    holder.headImg.setLayoutParams(params2);
                }
                holder.nameText.setTextSize(14f);
            } else if (size == 3) {
                if (isList) {
                    params1 = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    params1.width = (int) ((screenSize.screenW - 90) * 1.0f / 3.0f - DensityUtils.dp2px(context, 20f));
                    params1.height = params1.width;
                    holder.headImg.setLayoutParams(params1);
                } else {
                    params2 = (RelativeLayout.LayoutParams) holder.headImg.getLayoutParams();
                    params2.width = (int) ((screenSize.screenW - 90) * 1.0f / 3.0f - DensityUtils.dp2px(context, 20f));
                    params2.height = params2.width;
                    holder.headImg.setLayoutParams(params2);
                }
                holder.nameText.setTextSize(16f);
            } else if (size == 4) {
                if (isList) {
                    params1 = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    params1.width = (int) ((screenSize.screenW - 90) * 1.0f / 3.0f - DensityUtils.dp2px(context, 10f));
                    params1.height = params1.width;
                    holder.headImg.setLayoutParams(params1);
                } else {
                    params2 = (RelativeLayout.LayoutParams) holder.headImg.getLayoutParams();
                    params2.width = (int) ((screenSize.screenW - 90) * 1.0f / 3.0f - DensityUtils.dp2px(context, 10f));
                    params2.height = params2.width;
                    holder.headImg.setLayoutParams(params2);
                }
                holder.nameText.setTextSize(18f);
            } else if (size == 5) {
                if (isList) {
                    params1 = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    params1.width = (int) ((screenSize.screenW - 90) * 1.0f / 3.0f - DensityUtils.dp2px(context, 0f));
                    params1.height = params1.width;
                    holder.headImg.setLayoutParams(params1);
                } else {
                    params2 = (RelativeLayout.LayoutParams) holder.headImg.getLayoutParams();
                    params2.width = (int) ((screenSize.screenW - 90) * 1.0f / 3.0f - DensityUtils.dp2px(context, 0f));
                    params2.height = params2.width;
                    holder.headImg.setLayoutParams(params2);
                }
                holder.nameText.setTextSize(20f);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Positions below the list size bind a team; the position equal to the list size is the
        // create cell.
        if (position < list.size()) {
            final GroupTeamListBean bean = list.get(position);
            List<GroupRuleBean> sizeBeanList;
            // The rule JSON is read from the stored user on every bind. Blank or unparsable JSON
            // yields an empty rule list, which falls through to rule 1.
            String json = UserInfoUtil.getUserBean(context).ruleJson;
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
            // Looks for the entry whose gid equals this group's gid; the first match wins, and no
            // match keeps rule 1.
            int rule = 1;
            boolean isExit = false;
            if (TextUtil.isValidate(sizeBeanList)) {
                for (int i = 0; i < sizeBeanList.size(); i++) {
                    GroupRuleBean bean1 = sizeBeanList.get(i);
                    if (bean1.gid.equals(groupListBean.gid)) {
                        rule = bean1.rule;
                        isExit = true;
                        break;
                    }
                }
            }
            if (!isExit) {
                rule = 1;
            }
            // Rule 1 shows the increase and decrease scores, rule 2 only the total, and rule 3
            // hides the whole score row; any other value leaves the row as inflated.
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
            holder.headImg.setGap(0.1f);
            // With no avatar list, the default head drawable is set as the background instead of
            // loading images asynchronously.
            if (TextUtil.isValidate(bean.avatar_arr)) {
                BindingUtil.asyncLoadDrawable(holder.headImg, bean.avatar_arr);
            } else {
                holder.headImg.setBackgroundResource(R.drawable.default_head_img);
            }
            // Grid cells put the member count on a second line, while list rows keep it inline,
            // for example a name followed by "(12)".
            if (isList) {
                holder.nameText.setText(bean.name + "(" + bean.people_no + ")");
            } else {
                holder.nameText.setText(bean.name + "\n" + "(" + bean.people_no + ")");
            }

            // The increase gets an explicit "+" sign; the decrease and total are shown as
            // AppUtils.f formats them.
            holder.yText.setText("+" + AppUtils.f(Float.valueOf(bean.inc_score)));
            holder.cText.setText(AppUtils.f(Float.valueOf(bean.dec_score)));
            holder.tText.setText(AppUtils.f(Float.valueOf(bean.total_score)));
            // isSelect -1 means not selectable and hides the check mark, 0 means unchecked and 1
            // checked; other values keep the inflated visibility.
            if (bean.isSelect == -1) {
                holder.checkImg.setVisibility(View.GONE);
            } else if (bean.isSelect == 0) {
                holder.checkImg.setVisibility(View.VISIBLE);
                holder.checkImg.setBackgroundResource(R.drawable.check_img);
            } else if (bean.isSelect == 1) {
                holder.checkImg.setVisibility(View.VISIBLE);
                holder.checkImg.setBackgroundResource(R.drawable.check_img_press);
            }
            /**  单独控制被选择状态*/
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isSelect != -1) {
                        if (bean.isSelect == 0) {
                            bean.isSelect = 1;
                            GroupTeamGridAdapter.this.notifyDataSetChanged();
                        } else if (bean.isSelect == 1) {
                            bean.isSelect = 0;
                            GroupTeamGridAdapter.this.notifyDataSetChanged();
                        }
                    }
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(bean.isSelect, bean);
                    }
                }
            });

        } else if (position == list.size()) {
            holder.headImg.setBackgroundResource(R.drawable.oval_add_img1);
            holder.fLinear.setVisibility(View.GONE);
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens team creation with the group's gid, group_type and identity only when
                    // PermissionUtils grants it for type, identity and job; otherwise the tap does
                    // nothing.
                    if (PermissionUtils.haveComPermission(groupListBean.type, groupListBean.identity, groupListBean.job)) {
                        Intent intent = new Intent(context, CreateGroupTeamActivity.class);
                        intent.putExtra("gid", groupListBean.gid);
                        intent.putExtra("gType", groupListBean.group_type);
                        intent.putExtra("identity", groupListBean.identity);
                        context.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Converts dp to px with rounding: density 3 and value 10 give 10 * 3 + 0.5 = 30.5, truncated
     * to 30.
     */
    public int dp2px(int value) {
        float v = context.getResources().getDisplayMetrics().density;
        int res = (int) (value * v + 0.5f);
        return res;
    }

    /**
     * Caches one cell's child views; yText shows the increase score, cText the decrease and tText
     * the total.
     */
    class Holder {
        public LinearLayout linear;
        public CompositionAvatarView headImg;
        public TextView nameText;
        public ImageView img;
        public ImageView checkImg;
        /**  第二行展示*/
        public LinearLayout fLinear;
        public TextView yText;
        public TextView cText;
        public TextView tText;
    }

    /**  选择某一项*/
    public OnSelectListener onSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Receives the bean and its selection state after each tap on a team cell, including
     * non-selectable beans, which report -1.
     */
    public interface OnSelectListener {
        void onSelect(int isSelect, GroupTeamListBean bean);
    }
}
