/*
 * Shows template items in a grid, each with an icon, a name and a check mark. Selection is kept on
 * each TplListBean's isClick flag rather than in the adapter. A tap flips that flag, redraws the
 * grid and tells OnSelectListener, so a listener finds the current selection by scanning getAll().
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
import com.oblania.lzEducationApp.bean.ScreenSize;
import com.oblania.lzEducationApp.bean.TplListBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.ScreenSizeUtil;
import com.oblania.lzEducationApp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class LeadRemarkGridAdapter extends BaseAdapter {

    private List<TplListBean> list = new ArrayList<TplListBean>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private ScreenSize screenSize;

    public LeadRemarkGridAdapter(Context context) {
        this.context = context;
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * isLoad true appends to the current list. Otherwise the caller's list object becomes the
     * backing list.
     */
    public void addList(List<TplListBean> l, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(l);
        } else {
            this.list = l;
        }
    }

    public List<TplListBean> getAll() {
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
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder = null;
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.remark_on_grid_item1, null);
            holder.linear = (LinearLayout) view.findViewById(R.id.remark_on_grid_item1_linear);
            holder.img = (ImageView) view.findViewById(R.id.remark_on_grid_item1_img);
            holder.checkImg = (ImageView) view.findViewById(R.id.remark_on_grid_item1_num);
            holder.nameText = (TextView) view.findViewById(R.id.remark_on_grid_item1_name);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Rows are bound only when TextUtil.isValidate accepts the list.
        if (TextUtil.isValidate(list)) {
            final TplListBean bean = list.get(position);
            GlideUtils.disPlayImage(context, bean.icon, holder.img);
            holder.nameText.setText(bean.name);
            // Both branches set a background, so a recycled cell never keeps the check state of
            // its previous item.
            if (bean.isClick) {
                holder.checkImg.setBackgroundResource(R.drawable.check_img_press);
            } else {
                holder.checkImg.setBackgroundResource(R.drawable.check_img);
            }
            holder.linear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The flag is flipped on the shared bean before onSelect runs, so the listener
                    // already sees the new state when it reads getAll().
                    bean.isClick = !bean.isClick;
                    notifyDataSetChanged();
                    if (onSelectListener != null) {
                        onSelectListener.onSelect();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Caches one cell's views and is stored as the cell's tag.
     */
    class Holder {
        public TextView numText, nameText;
        public ImageView img, checkImg;
        public LinearLayout linear;
    }

    /**
     * Converts dp to pixels and rounds to the nearest value. For example, 10dp at density 1.5
     * gives 15.5, which truncates to 15.
     */
    public int dp2px(int x) {
        float scale = context.getResources().getDisplayMetrics().density;
        int px = (int) (x * scale + 0.5f);
        return px;
    }

    public OnSelectListener onSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * onSelect is called with no arguments after every toggle.
     */
    public interface OnSelectListener {
        public void onSelect();
    }

}
