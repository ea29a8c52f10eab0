/*
 * Shows exactly five rows of a static item layout. The stored list is filled through addList, but
 * getView binds nothing from it, so every row shows the layout as inflated.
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

/**
 * 群身份管理列表-责任管理员+管理员
 */

public class GroupIdentityManageListAdapter extends BaseAdapter {

    private List<BaseBean> list = new ArrayList<BaseBean>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public GroupIdentityManageListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addList(List<BaseBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<BaseBean> getAll() {
        return this.list;
    }

    @Override
    public int getCount() {
        // The row count is fixed at 5 whatever the list holds, so getItem is only in range when
        // the list has at least five entries.
        return 5;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
            // Each new row gets an empty Holder in its tag; no child views are looked up, so
            // recycled rows keep their inflated state.
            view = this.inflater.inflate(R.layout.group_identity_manage_list_item, null);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        if (list != null && list.size() > 0) {

        }
        return view;
    }


    class Holder {
        private TextView tv_nike;
    }
}
