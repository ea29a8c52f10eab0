/*
 * Lists comment-log entries in two layouts: type "4" rows show content text with an image grid,
 * and all other types show a score and a reason. Rows whose can_del is true show a delete control.
 * It opens a bottom dialog, then a full-screen popup where the user requests a phone code and
 * enters it. Confirming sends a delete request with that code. The row is removed only when the
 * handler gets a "200" reply with what 98. popupWindow and delBean carry state from the popup to
 * that reply.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.CommentLogBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NetworkCheckUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.TimeCount;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.ScoreDialog;

import java.util.ArrayList;
import java.util.List;

public class ManifestationListAdapter extends BaseAdapter {

	private List<CommentLogBean> list=new ArrayList<CommentLogBean>();
	private Context context=null;
	private LayoutInflater inflater=null;
	private UserBean userBean;

	public ManifestationListAdapter(Context context) {
		this.context=context;
		// Field initializers run before the constructor body, so handlerListener is already set
		// when it is attached here.
		handler=new MyHandler<>(this);
		handler.setOnHandlerListener(handlerListener);
		inflater=LayoutInflater.from(context);
		userBean=UserInfoUtil.getUserBean(context);
	}

	public void addList(List<CommentLogBean> l,boolean isLoad){
		if(isLoad){
			this.list.addAll(l);
		}else{
			this.list=l;
		}
	}

	public List<CommentLogBean> getAll(){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// The bean is read first because its type decides which layout is inflated.
		final CommentLogBean bean=list.get(position);
		Holder holder=null;
		if(holder==null){
			holder=new Holder();
			// Only the views of the chosen layout are looked up, and the others stay null in the
			// Holder. The binding below must test the type the same way before it touches them.
			if(bean.type.equals("4")){
				convertView=inflater.inflate(R.layout.manifestation_list_item1, null);
				holder.nameText=(TextView) convertView.findViewById(R.id.manifestation_list_item_name);
				holder.gridView=(GridView) convertView.findViewById(R.id.manifestation_list_item1_grid);
			}else{
				convertView=inflater.inflate(R.layout.manifestation_list_item2, null);
				holder.numText=(TextView) convertView.findViewById(R.id.manifestation_list_item_num);
				holder.fsnumText=(TextView) convertView.findViewById(R.id.manifestation_list_item_fs_num);
				holder.titleText=(TextView) convertView.findViewById(R.id.manifestation_list_item_title);
			}
			// These views are looked up in both layouts, so both layouts must use the same ids.
			holder.headImg=(ImageView) convertView.findViewById(R.id.manifestation_list_item_head_img);
			holder.delRela=(RelativeLayout) convertView.findViewById(R.id.manifestation_list_item_del_rela);
			holder.timeText=(TextView) convertView.findViewById(R.id.manifestation_list_item_time);
			holder.dpNameText=(TextView) convertView.findViewById(R.id.manifestation_list_item_dp_name);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		if(bean.type.equals("4")){
			if(bean.teacher!=null){
				GlideUtils.disPlayImgAvder(context, bean.teacher.avatar, holder.headImg);
			}
			holder.nameText.setText(bean.content);
			// A new grid adapter is built for each bind from the row's imgs.
			ManifestationGridAdapter gridAdapter=new ManifestationGridAdapter(context,bean.imgs);
			holder.gridView.setAdapter(gridAdapter);
		}else{
			GlideUtils.disPlayImgAvder(context, bean.icon, holder.headImg);
			holder.numText.setText(bean.score);
			// Both the number text and the score text show the same score value.
			holder.fsnumText.setText(bean.score);
			holder.titleText.setText("因为"+bean.content);
		}
		holder.timeText.setText(bean.create_time);
		// Attribution needs a teacher. A student with a uid accepted by TextUtil.isValidate wins
		// over a team. If there is neither, the text is left as it is.
		if(bean.teacher!=null){
			if(bean.student!=null&&TextUtil.isValidate(bean.student.uid)){
				holder.dpNameText.setText(bean.student.nickname);
				holder.dpNameText.setText("由"+bean.teacher.nickname+"点评"+bean.student.nickname);
			}else if(bean.team!=null){
				holder.dpNameText.setText(bean.team.name);
				holder.dpNameText.setText("由"+bean.teacher.nickname+"点评"+bean.team.name);
			}
		}
		if(bean.can_del){
			holder.delRela.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the space of the delete control, so rows line up whether or not they
			// can be deleted.
			holder.delRela.setVisibility(View.INVISIBLE);
		}
		holder.delRela.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// can_del is checked again at tap time, and the tapped view becomes the popup's
				// anchor.
				if(bean.can_del){
					showSelectDialogs(view,bean);
				}
			}
		});

		return convertView;
	}

	class Holder{
		public TextView nameText,numText,titleText,fsnumText,timeText,dpNameText;
		public ImageView headImg;
		public GridView gridView;
		public RelativeLayout delRela;
	}
	
	// 删除提示框
	public void showSelectDialogs(final View view, final CommentLogBean bean) {
		final ScoreDialog dialog = new ScoreDialog(context, R.layout.del_dialog,
				R.style.dialog_more_style);
		dialog.setParamsBotton();
		dialog.show();
		TextView delText = (TextView) dialog.findViewById(R.id.del);
		delText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				initDelWindow(view,bean);
			}
		});

		dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_more_style);
	}

	/**
	 * Holds only the most recent popup, so the confirm and background taps dismiss that one.
	 */
	private PopupWindow popupWindow;
	/**
	 * Holds the row waiting for the server's delete reply. A second confirm before the reply
	 * arrives replaces it.
	 */
	private CommentLogBean delBean;

	public void initDelWindow(View v, final CommentLogBean bean) {
		View view = LayoutInflater.from(context).inflate(R.layout.auth_pop_view, null);
		final EditText phoneEdit = (EditText) view.findViewById(R.id.auth_pop_view_edit);

		TextView getCodeText = (TextView) view.findViewById(R.id.auth_pop_view_get_code);
		TextView sureText = (TextView) view.findViewById(R.id.auth_pop_view_sure);

		// The popup fills the screen and takes focus. Setting a background drawable lets outside
		// touches dismiss it on older platform versions.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setContentView(view);
		popupWindow.setClippingEnabled(false);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		view.measure(0, 0);
		view.getMeasuredWidth();
		view.getMeasuredHeight();

		v.getLocationOnScreen(location);
		// Shown at the screen origin with no gravity, so it covers the whole window whatever the
		// anchor's location.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		final TimeCount time = new TimeCount(60000, 1000, getCodeText);
		getCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				time.start();
 				// The code goes to the phone number in the stored user profile, not to a typed
 				// number. The request uses what 11, which the handler has no success branch for.
 				JsonUtils.sendPhoneCode(context, userBean.phone, "del_comment", 11, handler);
			}
		});

		sureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneStr = phoneEdit.getText().toString().trim();
				// Only a non-empty code is required here, and the server checks it. The row is
				// removed locally only after the server confirms the delete, and a failed reply
				// only shows a toast.
				if (TextUtil.isValidate(phoneStr)) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					delBean=bean;
					// The edit field holds the entered code, which is sent with the token and
					// comment id under what 98, the code the handler matches to remove the row.
					JsonUtils.delComment(context, userBean.token, bean.id,phoneStr, 98, handler);
				}else{
					ToastUtil.showToast(context, context.getResources().getString(R.string.code_null), 0);
				}

			}
		});

		// A tap on the popup's background closes it. The child buttons have their own listeners,
		// so taps on them do not close it this way.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	private final MyHandler handler;
	private MyHandler.OnHandlerListener handlerListener=new MyHandler.OnHandlerListener() {

		@Override
		public void handlerMessage(Message msg) {
			// The reply array carries the status code at index 1 and a message at index 2.
			Object[] objs=(Object[]) msg.obj;
			String msgCode=(String) objs[1];
			if(msgCode.equals("200")){
				// a confirmed delete removes the row
				if(msg.what==98&&delBean!=null){
					// Removes the row by object match, then clears delBean so a later reply cannot
					// remove it again.
					list.remove(delBean);
					delBean=null;
					notifyDataSetChanged();
				}
			}else if(msgCode.equals("-1")){
				netError();
			}else{
				ToastUtil.showToast(context, (String)objs[2], 0);
			}
		}
	};

	// 网络错误
	public void netError(){

		if(!NetworkCheckUtil.isNetworkConnected(context)){
			ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), 0);
		}else{
			ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), 0);
		}

	}
}
