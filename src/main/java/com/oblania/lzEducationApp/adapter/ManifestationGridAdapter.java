/*
 * Fills a grid with one image per string in the list, handing each string to
 * GlideUtils.disPlayImage for its cell. Cell views are reused through the Holder kept in the
 * view's tag.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评图片九宫格
 */
public class ManifestationGridAdapter extends BaseAdapter {

    private List<String> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * A non-null list is used as the same object rather than a copy, and a null list gives an
     * empty grid.
     */
    public ManifestationGridAdapter(Context context, List<String> list) {
        this.context = context;
        if (list != null) {
            this.list = list;
        }
        inflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.manifestation_grid_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.manifestation_grid_item_img);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // This runs on every bind, for new and recycled cells alike, with the string at this
        // position.
        GlideUtils.disPlayImage(context, list.get(position), holder.img);
        return convertView;
    }

    class Holder {
        public ImageView img;
    }
}
