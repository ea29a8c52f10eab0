/*
 * Backs a single-choice grid of identity names for a group member. Selected cells use the blue
 * background with white text, others white with dark gray text. Tapping a cell clears every flag
 * and marks the tapped one. It then returns that cell's name to the calling screen as extra "s"
 * with result code 200 and closes that screen, so the hosting context must be an Activity.
 */
package com.oblania.lzEducationApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.ScreenSize;
import com.oblania.lzEducationApp.bean.TypeChooseBean;
import com.oblania.lzEducationApp.util.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组内的成员 行使身份选择框
 */

public class GroupMemIdentityChooseGridAdapter extends BaseAdapter {

    private List<TypeChooseBean> list = new ArrayList<TypeChooseBean>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private ScreenSize screenSize;

    public GroupMemIdentityChooseGridAdapter(Context context) {
        this.context = context;
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends on load, otherwise adopts the caller's list object; callers trigger the redraw.
     */
    public void addList(List<TypeChooseBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<TypeChooseBean> getAll() {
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
            view = this.inflater.inflate(R.layout.group_mem_identity_choose_grid_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.group_mem_identity_choose_grid_item_text);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        if (list != null && list.size() > 0) {
            final TypeChooseBean bean = list.get(position);
            if (bean.isClick) {
                holder.nameText.setBackgroundResource(R.drawable.blue_shape);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.nameText.setBackgroundResource(R.drawable.white_shape);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.gray_333333));
            }
            holder.nameText.setText(bean.name);
            // The position is stored in the tag so the shared click logic reads the row this view
            // was last bound to, even after recycling.
            holder.nameText.setTag(position);
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    // Clearing all flags first keeps at most one cell selected.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).isClick = false;
                    }
                    list.get(pos).isClick = true;
                    notifyDataSetChanged();

                    // The result is set before finish so the caller receives the chosen name; the
                    // casts fail with ClassCastException when the constructor got a context that
                    // is not an Activity.
                    Intent intent = new Intent();
                    intent.putExtra("s", list.get(pos).name);
                    ((Activity) context).setResult(200, intent);
                    ((Activity) context).finish();
                }
            });
        }
        return view;
    }


    class Holder {
        public TextView nameText;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dp2px(int dpValue) {
        // Density is pixels per dp; adding 0.5 before truncation rounds to nearest, e.g. 15 dp at
        // density 1.5 gives 22.5 + 0.5 = 23 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
