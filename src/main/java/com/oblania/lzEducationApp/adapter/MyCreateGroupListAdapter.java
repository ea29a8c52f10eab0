/*
 * Inflates my_create_group_list_item rows, reusing a recycled view when one is offered and keeping
 * a Holder in its tag, and holds BaseBean items supplied through addList.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class MyCreateGroupListAdapter extends BaseAdapter {

    private List<BaseBean> list = new ArrayList<BaseBean>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public MyCreateGroupListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * isLoad true appends to the current items; false replaces the field with the caller's own
     * list. No refresh is triggered here.
     */
    public void addList(List<BaseBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<BaseBean> getAll() {
        return list;
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        //控件
        private TextView tv_nike;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated only when no view is offered for reuse.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.my_create_group_list_item, null);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {

        }
        return convertView;
    }

}
