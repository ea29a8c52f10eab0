/*
 * Provides a list adapter over BaseBean items that inflates test_list_item for each row but binds
 * no item data, so every row shows the layout exactly as inflated. addList appends to or replaces
 * the backing list without redrawing, and the row count follows the list size.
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

public class TestListAdapter extends BaseAdapter {
	private List<BaseBean> list = new ArrayList<BaseBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * When isLoad is true, items are appended to the current list object. Otherwise the reference
	 * is replaced, and the caller must redraw in both cases.
	 */
	public void addList(List<BaseBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		}else {
            this.list = list;
        }
	}
	public List<BaseBean> getAll() {
		return list;
	}

	public TestListAdapter(Context context) {
		this.context = context;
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
			// The holder is created and tagged without looking up any child views, so recycled
			// rows get back an empty holder.
			holder = new Holder();
			convertView = inflater.inflate(R.layout.test_list_item, null);

			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
		}
		return convertView;
	}
	class Holder {
		private TextView tv_nike;
	}
}
