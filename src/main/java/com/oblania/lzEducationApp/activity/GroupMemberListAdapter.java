/*
 * Backs the group member list: it holds member rows and draws each one as an avatar and nickname,
 * with a section heading whenever a row's identity differs from the row above. The owning activity
 * fills it through addList and reads its live list through getAll to delete members in place.
 * Tapping a row opens the member details screen with that member's uid and the group bean given at
 * construction.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before the first reply arrives.
	 */
	private List<GroupMemberListBean> list = new ArrayList<GroupMemberListBean>();
	private Context context = null;
	private LayoutInflater inflater = null;
	private UserBean userBean;
	private GroupDetailsBean gbean;

	/**
	 * With isLoad true the rows are appended, e.g. 100 shown plus 40 new gives 140. With false the
	 * passed list itself is adopted rather than copied, so later changes the caller makes to it
	 * show here too.
	 */
	public void addList(List<GroupMemberListBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}
	public List<GroupMemberListBean> getAll(){
		return list;
	}

	public GroupMemberListAdapter(Context context, GroupDetailsBean gbean) {
		this.context = context;
		this.gbean = gbean;
		this.userBean = UserInfoUtil.getUserBean(context);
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

	/**
	 * Caches the looked-up child views of a row so that recycled rows skip findViewById.
	 */
	class Holder {
		public TextView typeText;
		public ImageView headImg;
		public TextView nickNameText;
		public LinearLayout linear;
		public View line;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated only when the list view has no recycled row to offer.
		if (null == convertView) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.group_member_list_item1,
					null);
			holder.typeText=(TextView) convertView.findViewById(R.id.group_member_list_item1_type);
			holder.linear=(LinearLayout) convertView.findViewById(R.id.group_member_list_item1_linear);
			holder.headImg=(ImageView) convertView.findViewById(R.id.group_member_list_item1_head_img);
			holder.nickNameText=(TextView) convertView.findViewById(R.id.group_member_list_item1_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
			final GroupMemberListBean bean = list.get(position);
			
			String type = list.get(position).identity;
			// Identities A, A, B at positions 0, 1 and 2 show a heading at 0 and 2 only. The
			// heading text is the identity plus that identity's member count, e.g. "A（3人）".
			if (position >= 1) {
				String type1 = list.get(position - 1).identity;
				if (type.equals(type1)) {
					// The heading must be hidden explicitly, because a recycled row may still have
					// it visible from an earlier position.
					holder.typeText.setVisibility(View.GONE);
				} else {
					holder.typeText.setVisibility(View.VISIBLE);
					SysPrintUtil.pt("Adapter显示的位置为", "" + position);
					holder.typeText.setText(bean.identity + "（" + bean.identity_count + "人）");
				}
			} else {
				holder.typeText.setVisibility(View.VISIBLE);
				holder.typeText.setText(bean.identity + "（" + bean.identity_count + "人）");
			}
			GlideUtils.disPlayImgAvder(context, bean.avatar,holder.headImg);
			holder.nickNameText.setText(bean.nickname);
			// A new listener is set on each bind so that it captures the bean of the row currently
			// shown.
			holder.linear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, GroupMemberDetailsInfoActivity.class);
						intent.putExtra("uid", bean.uid);
						intent.putExtra("GroupDetailsBean", gbean);
						context.startActivity(intent);
					}
				});
		}
		return convertView;
	}
}
