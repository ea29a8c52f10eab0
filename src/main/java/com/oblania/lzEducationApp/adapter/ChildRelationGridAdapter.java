/*
 * Shows relation choices as a grid of text cells. The entry whose isClick flag is set is drawn in
 * blue with white text, and the rest in white with gray text. A tap makes the tapped entry the
 * only one flagged and redraws the grid. It then hands that entry's name back as the result of the
 * hosting activity and finishes that activity.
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
import com.oblania.lzEducationApp.bean.TypeChooseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 与孩子的关系，点选后返回所选关系
 */
public class ChildRelationGridAdapter extends BaseAdapter {

    private List<TypeChooseBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * A non-null list is kept as the same object, so the isClick flags set here are seen by
     * whoever passed it in. A null list leaves the grid empty.
     */
    public ChildRelationGridAdapter(Context context, List<TypeChooseBean> list) {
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
            convertView = inflater.inflate(R.layout.child_relation_grid_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.child_relation_grid_item_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        TypeChooseBean bean = list.get(position);
        if (bean.isClick) {
            holder.nameText.setBackgroundResource(R.drawable.blue_shape);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.nameText.setBackgroundResource(R.drawable.white_shape);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.gray_333333));
        }
        holder.nameText.setText(bean.name);
        // The position is stored on the view itself because a recycled cell is bound to a new
        // position, and the listener reads it at click time.
        holder.nameText.setTag(position);
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // Clearing every flag first means exactly one entry is flagged after a tap.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isClick = false;
                }
                list.get(pos).isClick = true;
                notifyDataSetChanged();
                // AddChildActivity 以 resultCode 200 读取 "relation"
                Intent intent = new Intent();
                // context must be an Activity, since it is cast to one to set the result and
                // finish.
                intent.putExtra("relation", list.get(pos).name);
                ((Activity) context).setResult(200, intent);
                ((Activity) context).finish();
            }
        });
        return convertView;
    }

    class Holder {
        public TextView nameText;
    }
}
