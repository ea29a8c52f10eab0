/*
 * Lists the user's comments with score, reason, the student or team commented on, and time, and
 * lets rows marked can_del be deleted after a phone code check. Deletion runs in stages: a bottom
 * dialog, then a full-screen popup where a code is requested and entered, then a delete request.
 * Both requests report back through one MyHandler, told apart by message code: 11 for the code
 * request and 98 for the delete. The row to drop is kept in delBean until the delete reply
 * arrives, and popupWindow holds the popup that Sure or a tap on its background dismisses.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.MyCommentListBean;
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

public class MyRemarkListAdapter1 extends BaseAdapter {
    private List<MyCommentListBean> list = new ArrayList<MyCommentListBean>();
    private MyCommentListBean delBean; // the row whose delete is waiting for the server
    private Context context = null;

    private LayoutInflater inflater = null;

    /**
     * Receives the results of both JsonUtils requests and hands them to handlerListener.
     */
    private MyHandler handler;
    /**
     * Read once in the constructor. Its phone is where the code is sent, and its token authorises
     * the delete.
     */
    private UserBean userBean;

    private PopupWindow popupWindow;

    public MyRemarkListAdapter1(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The handler is bound to this adapter, and its listener is set before any request can be
        // sent.
        handler = new MyHandler<MyRemarkListAdapter1>(this);
        handler.setOnHandlerListener(handlerListener);
        userBean = UserInfoUtil.getUserBean(context);
    }

    /**
     * isLoad true appends a page and false takes over the caller's list reference. The caller must
     * notify the ListView either way.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.manifestation_list_item2, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.manifestation_list_item_head_img);
            holder.numText = (TextView) convertView.findViewById(R.id.manifestation_list_item_num);
            holder.fsnumText = (TextView) convertView.findViewById(R.id.manifestation_list_item_fs_num);
            holder.titleText = (TextView) convertView.findViewById(R.id.manifestation_list_item_title);
            holder.delRela= (RelativeLayout) convertView.findViewById(R.id.manifestation_list_item_del_rela);
            holder.timeText= (TextView) convertView.findViewById(R.id.manifestation_list_item_time);
            holder.dpNameText= (TextView) convertView.findViewById(R.id.manifestation_list_item_dp_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            final MyCommentListBean bean = list.get(position);
            GlideUtils.disPlayImgAvder(context, bean.icon, holder.headImg);
            // The same score is written into both numText and fsnumText.
            holder.numText.setText(bean.score);
            holder.fsnumText.setText(bean.score);
            holder.titleText.setText("因为"+bean.content);
            holder.timeText.setText(bean.create_time);
            // The target label is filled from the student's nickname first. A valid team name then
            // overwrites it, so when both are present the team name is shown.
            if(bean.student!=null&&TextUtil.isValidate(bean.student.nickname)){
                holder.dpNameText.setText("点评"+bean.student.nickname);
            }
            if(bean.team!=null&&TextUtil.isValidate(bean.team.name)){
                holder.dpNameText.setText("点评"+bean.team.name);
            }
            // INVISIBLE rather than GONE keeps the row layout the same whether or not delete is
            // offered.
            if(bean.can_del){
                holder.delRela.setVisibility(View.VISIBLE);
            }else{
                holder.delRela.setVisibility(View.INVISIBLE);
            }
            holder.delRela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // can_del is checked again here, so a tap on the hidden-but-present view opens
                    // nothing.
                    if(bean.can_del) {
                        showSelectDialogs(view,bean);
                    }
                }
            });
            holder.timeText.setText(bean.create_time);
        }
        return convertView;
    }

    /**
     * Shows the del_dialog layout. "del" closes it and opens the code popup anchored on the tapped
     * view, and "back" only closes it.
     */
    public void showSelectDialogs(final View view, final MyCommentListBean bean) {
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
        View back = dialog.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        // The window animation is set after show(), on the dialog's own window.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    /**
     * Builds and shows the code-entry popup for one comment. The get-code button starts a
     * countdown and requests a code, and Sure sends the delete with the entered code. A tap on the
     * popup's background closes it.
     */
    public void initDelWindow(View v, final MyCommentListBean bean){
        View view = LayoutInflater.from(context).inflate(R.layout.auth_pop_view, null);
        final EditText phoneEdit= (EditText) view.findViewById(R.id.auth_pop_view_edit);
        TextView getCodeText= (TextView) view.findViewById(R.id.auth_pop_view_get_code);
        TextView sureText= (TextView) view.findViewById(R.id.auth_pop_view_sure);

        // Fills the screen and takes focus, so the popup covers the list while a code is entered.
        popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        // Clipping is disabled so the window may extend past the screen bounds.
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);//允许弹出窗口获得焦点
        popupWindow.setOutsideTouchable(true);//设置弹出窗口外可点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 得到控件在 屏幕上的坐标
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // 测量窗口大小
        view.measure(0, 0);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        v.getLocationOnScreen(location);

        // 设置弹出窗口出现的位置
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // TimeCount gets 60000 ms in 1000 ms steps and the get-code button, and is started on each
        // button tap.
        final TimeCount time = new TimeCount(60000, 1000, getCodeText);
        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time.start();
                // Asks the server to text a code for the "del_comment" action to the stored phone.
                // The reply arrives as what 11, which the handler only inspects for errors.
                JsonUtils.sendPhoneCode(context, userBean.phone, "del_comment", 11, handler);

            }
        });
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is trimmed. An empty entry shows the code_null toast and leaves the
                // popup open.
                String code=phoneEdit.getText().toString().trim();
                if(TextUtil.isValidate(code)){
                    if(popupWindow!=null){
                        popupWindow.dismiss();
                    }
                    // The row goes once the server answers 200 (case 98 below).
                    delBean = bean;
                    JsonUtils.delComment(context,userBean.token,bean.id,code,98,handler);
                }else{
                    ToastUtil.showToast(context,context.getResources().getString(R.string.code_null),Toast.LENGTH_SHORT);
                }
            }
        });
        // Only taps on the root view itself reach this listener; the edit text and buttons handle
        // their own clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * msg.obj is an Object[] whose index 1 is the status string and index 2 a message. "200" on a
     * delete (98) removes delBean's row, and "-1" goes to netError. Any other status shows the
     * message as a toast.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Success of the delete (98) removes its row; a sent code (11) needs no further action.
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 98:
                        // List.remove(Object) removes the first element equal to delBean, then the
                        // ListView is told to redraw.
                        list.remove(delBean);
                        notifyDataSetChanged();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2],
                        Toast.LENGTH_SHORT);
            }

        }

    };

    /**
     * Tells a lost connection (network_error) apart from a reply that could not be used
     * (data_error).
     */
    public void netError() {
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context,
                    context.getResources().getString(R.string.network_error),Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(context,
                    context.getResources().getString(R.string.data_error),Toast.LENGTH_SHORT);
        }
    }

    /**
     * Caches one row's views and is stored as the row's tag.
     */
    class Holder {
        public ImageView headImg;
        public TextView titleText;
        public TextView numText;
        public TextView fsnumText;
        public RelativeLayout delRela;
        public TextView timeText;
        public TextView dpNameText;
    }

}
