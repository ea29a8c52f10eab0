/*
 * Shows a grid of image thumbnails from a list of UrlBean and lets the user pick one. Each cell is
 * a square a quarter as wide as the screen minus 40dp, and its image comes from GlideUtils. The
 * selection is kept in each bean's isClick flag, not in the adapter, so whoever holds the list can
 * read the choice after a tap. A tap clears isClick on every item, sets it on the tapped one and
 * redraws the grid.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.ScreenSize;
import com.oblania.lzEducationApp.bean.UrlBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.ScreenSizeUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendImgSelectGridAdapter extends BaseAdapter {
	private List<UrlBean> list = new ArrayList<UrlBean>();
	private Context context = null;
	private UserBean userBean;
	private ScreenSize screenSize;
	private LayoutInflater inflater = null;

	public RecommendImgSelectGridAdapter(Context context,
			List<UrlBean> list) {
		this.context = context;
		this.list = list;
		userBean = UserInfoUtil.getUserBean(context);
		screenSize = ScreenSizeUtil.getScreenSize(context);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * When isLoad is true, the new items are appended to the list object the adapter already
	 * holds, which may be the caller's own list. Otherwise the reference is replaced. Neither
	 * branch calls notifyDataSetChanged, so the caller must redraw.
	 */
	public void addList(List<UrlBean> list, boolean isLoad) {
		if (isLoad) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
	}

	public List<UrlBean> getAll() {
		return list != null ? list : new ArrayList<UrlBean>();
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
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.img_grid_item, null);
			holder.rela = (RelativeLayout) convertView
					.findViewById(R.id.img_grid_item_rela);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rela
					.getLayoutParams();
			// The 40dp margin is subtracted once and the rest is split four ways. For example, on
			// a 1080px screen at density 3 the margin is 120px, so each cell is (1080 - 120) / 4 =
			// 240px wide.
			params.width = (int) ((screenSize.screenW - dp2px(40)) * 1f / 4);
			params.height = params.width;
			holder.rela.setLayoutParams(params);

			holder.imgView = (ImageView) convertView
					.findViewById(R.id.img_grid_item_img);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (TextUtil.isValidate(list)) {
			UrlBean bean = list.get(position);
			GlideUtils.disPlayImage(context, bean.url, holder.imgView);
			// The background is cleared in the else branch because a recycled cell may still carry
			// the highlight from another item.
			if (bean.isClick) {
				holder.rela.setBackgroundResource(R.drawable.blue_shape2);
			}else {
				holder.rela.setBackgroundResource(0);
			}

			// The tag is set again on every bind, so the listener reads the position the cell
			// shows now.
			holder.rela.setTag(position);
			holder.rela.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					for (int i = 0; i < list.size(); i++) {
						list.get(i).isClick=false;
					}
					list.get(position).isClick=true;
					notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}

	class Holder {
		public RelativeLayout rela;
		public ImageView imgView;
		public ImageView cancelImg;
	}

	/**
	 * Treats its argument as dp and rounds to the nearest pixel by adding 0.5 before truncating.
	 * For example, 40 at density 1.5 gives 60.5, which becomes 60.
	 */
	public int dp2px(int px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px * density + 0.5f);
	}
}
