/*
 * Feeds a ListView with group rows and shows a type header only where a row's type differs from
 * the row above it, so a list ordered by type reads as headed sections. Each row shows an avatar,
 * a name, one line per count entry and two score texts, and the row opens GroupMemberActivity with
 * its bean when tapped. Callers fill the list through addList. addList never calls
 * notifyDataSetChanged, so callers must refresh the list view after each call.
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
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.GroupMemberActivity;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends BaseAdapter {

	private List<HomeGroupListBean> list=new ArrayList<HomeGroupListBean>();
	private Context context=null;
	private LayoutInflater inflater=null;

	public HomeListAdapter(Context context) {
		this.context=context;
		inflater=LayoutInflater.from(context);
	}

	/**
	 * With isLoad true the new rows are appended, as for a next page. With isLoad false the
	 * adapter keeps the caller's list object itself instead of copying it, so later appends write
	 * into that same object.
	 */
	public void addList(List<HomeGroupListBean> l,boolean isLoad){
		if(isLoad){
			this.list.addAll(l);
		}else{
			this.list=l;
		}
	}
	
	/**
	 * Returns the live backing list, so changes made through it show up on the next redraw.
	 */
	public List<HomeGroupListBean> getAll(){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		// A new row is inflated only when there is no recycled view, and its looked-up children
		// are kept in a Holder tag so later binds skip findViewById.
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.home_list_item, null);
			
			holder.typeText=(TextView) convertView.findViewById(R.id.home_list_item_type);
			holder.headImg=(ImageView) convertView.findViewById(R.id.home_list_item_head_img);
			holder.nameText=(TextView) convertView.findViewById(R.id.home_list_item_name);
			holder.numLinear=(LinearLayout) convertView.findViewById(R.id.home_list_item_num_linear);
			holder.yText=(TextView) convertView.findViewById(R.id.home_list_item_y);
			holder.cText=(TextView) convertView.findViewById(R.id.home_list_item_c);
			holder.linear=(LinearLayout) convertView.findViewById(R.id.home_list_item_linear);
			
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		if(list!=null&&list.size()>0){
			// The header shows only where the type changes. For example, with types "1","1","2",
			// position 0 shows the group_type1 header, position 1 hides it, and position 2 shows
			// group_type2. Position 0 always shows its header because there is no row above it.
			if(position>=1){
				if(list.get(position).type.equals(list.get(position-1).type)){
					holder.typeText.setVisibility(View.GONE);
				}else{
					holder.typeText.setVisibility(View.VISIBLE);
					// Only types "1", "2" and "3" set header text. For any other type the header
					// is made visible, but its text is not set here.
					if(list.get(position).type.equals("1")){
						holder.typeText.setText(context.getResources().getString(R.string.group_type1));
					}else if(list.get(position).type.equals("2")){
						holder.typeText.setText(context.getResources().getString(R.string.group_type2));
					}
					if(list.get(position).type.equals("3")){
						holder.typeText.setText(context.getResources().getString(R.string.group_type3));
					}
				}
			}else{
				holder.typeText.setVisibility(View.VISIBLE);
				if(list.get(position).type.equals("1")){
					holder.typeText.setText(context.getResources().getString(R.string.group_type1));
				}else if(list.get(position).type.equals("2")){
					holder.typeText.setText(context.getResources().getString(R.string.group_type2));
				}
				if(list.get(position).type.equals("3")){
					holder.typeText.setText(context.getResources().getString(R.string.group_type3));
				}
			}
			final HomeGroupListBean bean=list.get(position);
			GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
			holder.nameText.setText(bean.name);
			// A recycled row still holds the count views of the row it showed before, so they are
			// cleared before new ones are added. Without this, the count lines would pile up as
			// rows scroll.
			holder.numLinear.removeAllViews();
			if(bean.count!=null&&bean.count.size()>0){
				for (int i = 0; i < bean.count.size(); i++) {
					HomeGroupListBean.CountBean b=bean.count.get(i);
					View view=inflater.inflate(R.layout.home_num_view_item, null);
					TextView numText=(TextView) view.findViewById(R.id.home_num_view_item_text);
					// Each line joins the total, the R.string.m text and the identity, in that
					// order, with no separator added.
					numText.setText(b.total+context.getResources().getString(R.string.m)+b.identity);
					holder.numLinear.addView(view);
				}
			}
			holder.yText.setText(bean.inc_score);
			holder.cText.setText(bean.dec_score);
			
			// The listener is set again on every bind and captures this position's final bean, so
			// a recycled row opens the bean it now shows.
			holder.linear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,GroupMemberActivity.class);
					intent.putExtra("HomeGroupListBean", bean);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches one row's child views; it is stored as the row view's tag.
	 */
	class Holder{
		public TextView typeText,nameText,yText,cText;
		public ImageView headImg;
		public LinearLayout numLinear,linear;
	}
	
}
