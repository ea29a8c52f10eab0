/*
 * Shows comments in two row layouts, one with an image grid for comments that have imgs and one
 * without. The view type count and per-row type keep recycled views on the matching layout, and
 * each bind gives the grid a fresh adapter for that row's images. addList appends or replaces the
 * backing list as in the other list adapters.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.MyCommentListBean;
import com.oblania.lzEducationApp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class MyRemarkListAdapter2 extends BaseAdapter {
    private List<MyCommentListBean> list = new ArrayList<MyCommentListBean>();
    private Context context = null;

    private LayoutInflater inflater = null;

    public MyRemarkListAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * isLoad true appends and false adopts the caller's list reference. The caller must notify the
     * ListView.
     */
    public void addList(List<MyCommentListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<MyCommentListBean> getAll() {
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
    public int getViewTypeCount() {
        // Two layouts: type 0 for rows whose imgs pass TextUtil.isValidate, and type 1 for the
        // rest.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The ListView only passes a convertView inflated for the same type, so a grid row is
        // never rebound into the plain layout.
        return TextUtil.isValidate(list.get(position).imgs) ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read before inflating because its imgs decide which layout to use.
        final MyCommentListBean bean = list.get(position);
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // The item view type keeps a recycled view on the same layout it was inflated from.
            if (TextUtil.isValidate(bean.imgs)) {
                convertView = inflater.inflate(R.layout.manifestation_list_item1, null);
                holder.gridView = (GridView) convertView.findViewById(R.id.manifestation_list_item1_grid);
            }else{
                convertView = inflater.inflate(R.layout.manifestation_list_item2, null);
            }

            // A holder from the plain layout keeps gridView null, and the check below relies on
            // that.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        // Only the image layout has a grid
        if (holder.gridView != null) {
            // A new grid adapter per bind shows this row's imgs, even when the view is recycled.
            ManifestationGridAdapter gridAdapter = new ManifestationGridAdapter(context, bean.imgs);
            holder.gridView.setAdapter(gridAdapter);
        }
        return convertView;
    }

    class Holder {
        private TextView tv_nike;
        public GridView gridView;
    }
}
