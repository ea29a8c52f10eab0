/*
 * Backs a grid of comment targets where each item shows an avatar, a name and a score, and tapping
 * an item hands its TplListBean to the registered OnSelectListener. The constructor looks up this
 * group's zoom level in the user's saved zoomSizeJson. getView then uses that level (1 to 5)
 * together with isList to size a square avatar and pick a label size. getCount may add one slot
 * past the data, which getView fills with an edit tile that opens GroupCommentEditActivity for the
 * same group. Callers fill data with addList and then call setRefresh, which stores the layout
 * mode and redraws.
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
import com.oblania.lzEducationApp.activity.GroupCommentEditActivity;
import com.oblania.lzEducationApp.bean.ScreenSize;
import com.oblania.lzEducationApp.bean.TplListBean;
import com.oblania.lzEducationApp.util.DensityUtils;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.ScreenSizeUtil;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评适配器
 */
public class CommentGridAdapter extends BaseAdapter {
    private String userType = "";
    /**
     * Zoom level for this group, handled as 1 to 5 in getView; any other value matches no branch
     * there, so the avatar and label keep the layout's own sizes.
     */
    private int size = 1;
    private List<TplListBean> list = new ArrayList<>();
    private Context context = null;
    /**
     * Chooses which LayoutParams class getView casts the avatar's params to, so it must match the
     * avatar's parent type in the inflated layout or the cast throws.
     */
    private boolean isList = false;
    private LayoutInflater inflater = null;
    private ScreenSize screenSize;
    private String gid = "";
    private String gType = "";
    private String identity = "";
    /**
     * Passed unchanged to GroupCommentEditActivity when the edit tile is tapped.
     */
    private int flag = 0;
    public OnSelectListener onSelectListener;

    public CommentGridAdapter(Context context, String gid, String gType, String userType, String identity, int flag) {
        this.context = context;
        this.gid = gid;
        this.gType = gType;
        this.userType = userType;
        this.identity = identity;
        this.flag = flag;
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);
        String zoomSizeJson = UserInfoUtil.getUserBean(context).zoomSizeJson;
        List<GroupSizeBean> sizeBeanList;
        // A parse failure and a missing or invalid JSON string both end with an empty list, so the
        // lookup below finds nothing and size becomes 1.
        if (TextUtil.isValidate(zoomSizeJson)) {
            try {
                sizeBeanList = JsonUtils.getJsonData1(zoomSizeJson, GroupSizeBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                SysPrintUtil.pt("异常xx1", "");
                sizeBeanList = new ArrayList<>();
            }
        } else {
            SysPrintUtil.pt("异常xx2", "");
            sizeBeanList = new ArrayList<>();
        }
        boolean isExit = false;
        if (TextUtil.isValidate(sizeBeanList)) {
            // The first entry whose gid equals this group's id wins; later entries for the same
            // gid are ignored.
            for (int i = 0; i < sizeBeanList.size(); i++) {
                GroupSizeBean sizeBean = sizeBeanList.get(i);
                if (sizeBean.gid.equals(gid)) {
                    isExit = true;
                    size = sizeBean.zoomSize;
                    break;
                }
            }
        }
        if (!isExit) {//未找到该群的缩放设置时使用默认大小
            size = 1;
        }
    }

    /**
     * 添加集合
     */
    public void addList(List<TplListBean> list, boolean isLoad) {
        // With isLoad the new items are appended; otherwise the caller's list object itself
        // replaces the current one and is shared from then on. Neither path redraws, so call
        // setRefresh afterwards.
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * 是否刷新列表
     */
    public void setRefresh(boolean isList) {
        // Must be called before rows are drawn, because getView reads isList while sizing each
        // avatar.
        this.isList = isList;
        notifyDataSetChanged();
    }

    /**
     * 获取所有的list集合
     */
    public List<TplListBean> getAll() {
        return list;
    }

    @Override
    public int getCount() {
        // Adds the edit-tile slot when the viewer may edit: always for userType "2"; in group
        // types 1 and 2 only for a school administrator; in types 3 and 4 for any identity found
        // as a substring of the comma-joined teacher role string.
        if (userType.equals("2")) {
            return list.size() + 1;
        } else if ((gType.equals("2") || gType.equals("1")) && identity.equals("学校管理者")) {
            return list.size() + 1;
        } else if ((gType.equals("3") || gType.equals("4")) && ("教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(identity))) {//要求是,群里的老师任一角色
            return list.size() + 1;
        } else {
            return list.size();
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (null == null) {
            // A fresh item view is inflated and sized on every call, and its new holder is stored
            // with setTag.
            holder = new Holder();
            convertView = inflater.inflate(R.layout.group_comment_grid_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.group_comment_grid_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.group_comment_grid_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.group_comment_grid_item_name);
            holder.checkNumText = (TextView) convertView.findViewById(R.id.group_comment_grid_item_check);
            if (size == 1) {
                if (isList) {
                    LinearLayout.LayoutParams imgParam = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    // Level 1 width is (screenW - dp2px(178)) / 3 - dp2px(5). For example, with
                    // screenW 1080 and DensityUtils converting at 3 px per dp: (1080 - 534) / 3 -
                    // 15 = 167 px. Height copies width so the avatar stays square.
                    imgParam.width = (int) ((screenSize.screenW - DensityUtils.dp2px(context, 58 + 120)) * 1.0F / 3.0F - DensityUtils.dp2px(context, 5));
                    imgParam.height = imgParam.width;
                    holder.headImg.setLayoutParams(imgParam);
                } else {
                    RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.headImg.getLayoutParams();
                    imgParam.width = (int) ((screenSize.screenW - DensityUtils.dp2px(context, 58 + 120)) * 1.0F / 3.0F - DensityUtils.dp2px(context, 5));
                    imgParam.height = imgParam.width;
                    holder.headImg.setLayoutParams(imgParam);
                }
                // setTextSize with a bare number uses sp, and the label grows 2 sp per level, from
                // 12 at level 1 to 20 at level 5.
                holder.nameText.setTextSize(12);
            } else if (size == 2) {
                if (isList) {
                    LinearLayout.LayoutParams imgParam = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    // Level 2 reserves 148 dp instead of 178 dp, so at the same 1080 px and 3 px
                    // per dp the avatar grows to (1080 - 444) / 3 - 15 = 197 px.
                    imgParam.width = (int) ((screenSize.screenW - DensityUtils.dp2px(context, 58 + 90)) * 1.0F / 3.0F - DensityUtils.dp2px(context, 5));
                    imgParam.height = imgParam.width;
                    holder.headImg.setLayoutParams(imgParam);
                } else {
                    RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.headImg.getLayoutParams();
                    imgParam.width = (int) ((screenSize.screenW - DensityUtils.dp2px(context, 58 + 90)) * 1.0F / 3.0F - DensityUtils.dp2px(context, 5));
                    imgParam.height = imgParam.width;
                    holder.headImg.setLayoutParams(imgParam);
                }
                holder.nameText.setTextSize(14);
            } else if (size == 3) {
                if (isList) {
                    LinearLayout.LayoutParams imgParam = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    // From level 3 on, the 20 taken from screenW is raw pixels, not dp. At 1080 px
                    // and 3 px per dp this gives 1060 / 3 - 60 = 293 px, with 293.33 truncated by
                    // the int cast.
                    imgParam.width = (int) ((screenSize.screenW - 20) * 1.0F / 3.0F - DensityUtils.dp2px(context, 20));
                    imgParam.height = imgParam.width;
                    holder.headImg.setLayoutParams(imgParam);
                } else {
                    RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.headImg.getLayoutParams();
                    imgParam.width = (int) ((screenSize.screenW - 20) * 1.0F / 3.0F - DensityUtils.dp2px(context, 20));
                    imgParam.height = imgParam.width;
                    holder.headImg.setLayoutParams(imgParam);
                }
                holder.nameText.setTextSize(16);
            } else if (size == 4) {
                if (isList) {
                    LinearLayout.LayoutParams imgParam = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    // Level 4 subtracts only 10 dp after the division, giving 353.33 - 30 = 323 px
                    // at the same settings.
                    imgParam.width = (int) ((screenSize.screenW - 20) * 1.0F / 3.0F - DensityUtils.dp2px(context, 10));
                    imgParam.height = imgParam.width;
                    holder.headImg.setLayoutParams(imgParam);
                } else {
                    RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.headImg.getLayoutParams();
                    imgParam.width = (int) ((screenSize.screenW - 20) * 1.0F / 3.0F - DensityUtils.dp2px(context, 10));
                    imgParam.height = imgParam.width;
                    holder.headImg.setLayoutParams(imgParam);
                }
                holder.nameText.setTextSize(18);
            } else if (size == 5) {
                if (isList) {
                    LinearLayout.LayoutParams imgParam = (LinearLayout.LayoutParams) holder.headImg.getLayoutParams();
                    // At 1080 px and density 3 this gives 353 px, which is larger than level 4.
                    imgParam.width = (int) ((screenSize.screenW - 20) * 1.0F / 3.0F);
                    imgParam.height = imgParam.width;
                    holder.headImg.setLayoutParams(imgParam);
                } else {
                    RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.headImg.getLayoutParams();
                    imgParam.width = (int) ((screenSize.screenW - 20) * 1.0F / 3.0F);
                    imgParam.height = imgParam.width;
                    holder.headImg.setLayoutParams(imgParam);
                }
                holder.nameText.setTextSize(20);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Positions inside the data get a member tile, and the single extra position that getCount
        // may add gets the edit tile.
        if (position < list.size()) {
            final TplListBean bean = list.get(position);
            // The default head drawable sits as the view's background while GlideUtils loads
            // bean.icon into the same ImageView.
            holder.headImg.setBackgroundResource(R.drawable.default_head_img);
            GlideUtils.disPlayImgAvder(context, bean.icon, holder.headImg);
            holder.nameText.setText(bean.name);
            holder.checkNumText.setVisibility(View.VISIBLE);
            holder.checkNumText.setText(bean.score + "");
            // The listener field is read at click time, so a listener registered after the row was
            // drawn still receives the tap; with none registered the tap does nothing.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(bean);
                    }
                }
            });
        } else if (position == list.size()) {
            // The edit tile only swaps the background and the click action; the name and score
            // views keep what the freshly inflated layout shows.
            holder.headImg.setBackgroundResource(R.drawable.c_edit_img);
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit screen receives the same gid, gType and flag this adapter was built
                    // with.
                    Intent intent = new Intent(context, GroupCommentEditActivity.class);
                    intent.putExtra("gid", gid);
                    intent.putExtra("gType", gType);
                    intent.putExtra("flag", flag);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    class Holder {
        public LinearLayout linear;
        public RelativeLayout checkRela;
        public ImageView headImg, img;
        public TextView nameText, yText, cText, checkNumText;
    }

    /**
     * dp转px
     */
    public int dp2px(int dp) {
        // Rounds to the nearest pixel by adding 0.5 before the int cast truncates. For example, 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }


    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Called with the bean of a member tile when it is tapped; the edit tile never calls it.
     */
    public interface OnSelectListener {
        void onSelect(TplListBean bean);
    }


}
