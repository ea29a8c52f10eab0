/*
 * Builds a multi-select list whose elements have the generic type T. Rows are rendered only for
 * GroupStudentListBean or GroupMemberListBean. Each row shows a check image for the bean's isClick
 * flag, an avatar and a nickname, and member rows also show identity text. Tapping a row flips
 * that bean's isClick and redraws. The selection lives in the beans of the list getAll returns, so
 * callers read it from there.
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
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupMemberListAdapter<T> extends BaseAdapter {
	private List<T> list = new ArrayList<T>();
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * When isLoad is true, items are appended to the current list object. Otherwise the reference
	 * is replaced. Neither branch redraws.
	 */
	public void addList(List<T> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		}else {
            this.list = list;
        }
	}
	public List<T> getAll() {
		return list;
	}

	public SelectGroupMemberListAdapter(Context context) {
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
		SelectGroupMemberListAdapter<T>.Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.select_group_member_list_item, null);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.select_group_member_list_item_linear);
			holder.linear.setTag(position);
			holder.checkImg = (ImageView) convertView.findViewById(R.id.select_group_member_list_item_check);
			holder.headImg = (ImageView) convertView.findViewById(R.id.select_group_member_list_item_head_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.select_group_member_list_item_name);
			holder.identityText = (TextView) convertView.findViewById(R.id.select_group_member_list_item_identity);

			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		// A null or empty list leaves the view as inflated. getCount would also fail first if the
		// list were null.
		if (list != null && list.size() > 0) {
			final T t = list.get(position);
			// The row is chosen by the element's runtime type. An element of any other type is
			// left with whatever a recycled view last showed.
			if (t instanceof GroupStudentListBean) {
				final GroupStudentListBean bean = (GroupStudentListBean) t;
				if (bean.isClick) {
					holder.checkImg.setBackgroundResource(R.drawable.check_img_press);
				}else{
                    holder.checkImg.setBackgroundResource(R.drawable.check_img);
                }
                GlideUtils.disPlayImage(context,bean.avatar,holder.headImg);
				holder.nameText.setText(bean.nickname);
				// Students have no identity text, so the view is hidden. The member branch sets it
				// visible again for views recycled from student rows.
				holder.identityText.setVisibility(View.GONE);

				holder.linear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag flips only for this bean, independent of other rows, so any
						// number of rows can be selected.
						bean.isClick = !bean.isClick;
						notifyDataSetChanged();
					}
				});
			}else if(t instanceof GroupMemberListBean){
				final GroupMemberListBean bean = (GroupMemberListBean) t;
				if (bean.isClick) {
					holder.checkImg.setBackgroundResource(R.drawable.check_img_press);
				}else{
                    holder.checkImg.setBackgroundResource(R.drawable.check_img);
                }
                GlideUtils.disPlayImage(context,bean.avatar,holder.headImg);
				holder.nameText.setText(bean.nickname);
				holder.identityText.setVisibility(View.VISIBLE);
				// bean.identity is shown as it stands, with no formatting.
				holder.identityText.setText(bean.identity);

				holder.linear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bean.isClick = !bean.isClick;
						notifyDataSetChanged();
					}
				});
			}
		}
		return convertView;
	}
	class Holder {
		public LinearLayout linear;
		public ImageView checkImg;
		public ImageView headImg;
		public TextView nameText;
		public TextView identityText;
	}
}
