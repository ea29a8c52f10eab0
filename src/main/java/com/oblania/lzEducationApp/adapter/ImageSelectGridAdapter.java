/*
 * Backs a grid of chosen image paths that always ends with one extra "add" cell, so the cell count
 * is the path count plus one. Tapping a photo opens MaxImageActivity with the whole path list and
 * the tapped index. Its cancel icon removes that path and reports the new count through
 * RemoveCallback. The add cell calls RemoveCallback.add so the host can pick more images. Each
 * cell is sized as a square one third of the screen width, less 40dp.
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

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.MaxImageActivity;
import com.oblania.lzEducationApp.bean.ScreenSize;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.ScreenSizeUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectGridAdapter extends BaseAdapter {

    private List<String> list = new ArrayList<String>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private UserBean userBean;
    private ScreenSize screenSize;

    public ImageSelectGridAdapter(Context context) {
        this.context = context;
        userBean = UserInfoUtil.getUserBean(context);
        screenSize = ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * isLoad true appends. Otherwise the caller's list object replaces the backing list.
     */
    public void addList(List<String> l, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(l);
        } else {
            this.list = l;
        }
    }

    /**
     * Falls back to a new empty list when the backing list is null.
     */
    public List<String> getAll() {
        return list != null ? list : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        // The extra cell is the add tile. For example, 2 paths give 3 cells, and position 2 is the
        // add tile.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below list.size(), because the add tile has no backing item.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.select_img_grid_item, null);

            holder.rela = (RelativeLayout) convertView.findViewById(R.id.select_img_grid_item_rela);
            // The cast requires the cell's root in select_img_grid_item to sit inside a
            // LinearLayout.
            LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.rela.getLayoutParams();
            // For example, with screenW 1080 and density 3, dp2px(40) is 120, so (1080 - 120) / 3
            // gives 320 px, and the height is set the same to make the cell square. This runs only
            // when a view is first inflated, and recycled views keep their size.
            params.width = (int) (((screenSize.screenW - dp2px(40)) * 1f) / 3f);
            params.height = params.width;
            holder.rela.setLayoutParams(params);

            holder.imgView = (ImageView) convertView.findViewById(R.id.select_img_grid_item_img);
            holder.cancelImg = (ImageView) convertView.findViewById(R.id.select_img_grid_item_cancel);
            holder.cancelImg.setTag(position);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (position < list.size()) {
            holder.cancelImg.setVisibility(View.VISIBLE);
            String path = list.get(position);
            GlideUtils.disPlayImage(context, path, holder.imgView);

            holder.cancelImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time, passes the remaining count to
                    // the callback, and then redraws so the later cells and the add tile shift
                    // left.
                    list.remove(position);
                    if (removeCallback != null) {
                        removeCallback.remove(list.size());
                    }
                    notifyDataSetChanged();
                }
            });
            // A recycled view may have been the add tile, whose image view carried the add
            // listener. Clearing it keeps a tap on a photo from starting an add.
            holder.imgView.setOnClickListener(null);
            holder.imgView.setClickable(false);
            // 点击监听
            holder.rela.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MaxImageActivity.class);
                    intent.putExtra("list", (Serializable) list);
                    intent.putExtra("pos", position);
                    context.startActivity(intent);
                }
            });
        } else if (position == list.size()) {
            // INVISIBLE rather than GONE keeps the cancel icon's space, so the add tile lines up
            // with the photo cells.
            holder.cancelImg.setVisibility(View.INVISIBLE);
            GlideUtils.disPlayImgDrawable(context, R.drawable.select_add_img, holder.imgView);
            // The add action is attached to the image view, not the cell root used for the
            // preview.
            holder.imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (removeCallback != null) {
                        removeCallback.add();
                    }
                }
            });
        }
        return convertView;
    }

    class Holder {
        public ImageView imgView, cancelImg;
        public RelativeLayout rela;
    }

    /**
     * Converts dp to pixels, rounding to the nearest value by adding 0.5 before truncation. For
     * example, 40dp at density 2.75 gives 110 + 0.5, which truncates to 110 px.
     */
    public int dp2px(int x) {
        float scale = context.getResources().getDisplayMetrics().density;
        int px = (int) (x * scale + 0.5f);
        return px;
    }

    public RemoveCallback removeCallback;

    public void setRemoveCallback(RemoveCallback removeCallback) {
        this.removeCallback = removeCallback;
    }

    /**
     * add fires when the add tile is tapped. remove receives the path count left after a removal.
     */
    public interface RemoveCallback {
        public void add();

        public void remove(int size);
    }

}
