/*
 * Backs a single-choice list of modules. Tapping a row makes it the only checked one, hands that
 * bean back to the hosting activity as a result and closes the activity. A long press opens a
 * full-screen confirm popup. Confirming removes the row at once, shows a loading dialog and calls
 * JsonUtils.delmodule with request code 113. The reply comes back through MyHandler to
 * handlerListener, which closes the dialog and either updates the list or shows a toast, while
 * tempBean carries the long-pressed bean across to that reply.
 */
package com.oblania.lzEducationApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.ModuleListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NetworkCheckUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class ModuleSelectListAdapter extends BaseAdapter {

    /**
     * Rows shown by the adapter; after addList with isLoad false this is the caller's own list
     * instance, shared with the caller.
     */
    private List<ModuleListBean> list = new ArrayList<ModuleListBean>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private UserBean userBean;
    private PopupWindow popupWindow;
    private MyHandler handler;
    /**
     * Sent unchanged to JsonUtils.delmodule with every delete request.
     */
    private String gid = "";
    /**
     * Bean from the most recent long press; the handler removes it from the list when a code-113
     * reply reports success.
     */
    private ModuleListBean tempBean;

    public ModuleSelectListAdapter(Context context, String gid) {
        this.context = context;
        this.gid = gid;
        userBean = UserInfoUtil.getUserBean(context);
        inflater = LayoutInflater.from(context);
        // Replies from JsonUtils requests are delivered to this handler and routed to
        // handlerListener below.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    /**
     * With isLoad true the new page is appended to the current rows; with false the field is
     * replaced by the given list itself. Neither branch calls notifyDataSetChanged, so the caller
     * must refresh the view afterwards.
     */
    public void addList(List<ModuleListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<ModuleListBean> getAll() {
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

    class Holder {
        public LinearLayout linear;
        public TextView nameText;
        public ImageView checkImg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Rows are recycled: a view is inflated only when none is offered for reuse, and its child
        // views are cached in a Holder kept as the view's tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.module_select_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.module_select_list_item_linear);
            holder.nameText = (TextView) convertView.findViewById(R.id.module_select_list_item_name);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.module_select_list_item_check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The position is stored on the clickable layout so the click listener reads the index of
        // the row as currently bound, even when the view has been reused for another position.
        holder.linear.setTag(position);
        if (list != null && list.size() > 0) {
            final ModuleListBean bean = list.get(position);
            // isClick drives the check mark; both branches set visibility because a recycled view
            // may still show another row's state.
            if (bean.isClick) {
                holder.checkImg.setVisibility(View.VISIBLE);
            } else {
                holder.checkImg.setVisibility(View.GONE);
            }
            holder.nameText.setText(bean.name);
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    // Clearing every flag before setting the tapped one keeps at most one row
                    // checked; tapping position 2 of three rows leaves the flags false, false,
                    // true.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).isClick = false;
                    }
                    list.get(pos).isClick = true;
                    notifyDataSetChanged();

                    // The chosen bean goes back as the "ModuleListBean" extra with result code
                    // 200, and the activity then finishes; context must be an Activity here.
                    Intent intent = new Intent();
                    intent.putExtra("ModuleListBean", bean);
                    ((Activity)context).setResult(200,intent);
                    ((Activity)context).finish();
                }
            });

            holder.linear.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Recorded so the handler knows which row a successful delete reply refers to.
                    tempBean = bean;
                    initDelWindow(view, bean);
                    // Returning true consumes the long press, so the row's click listener does not
                    // also select the module and close the screen.
                    return true;
                }
            });
        }
        return convertView;
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Replies are an Object array whose second element is a status string and whose third
            // is a message text. "200" means success, "-1" sends the user to netError, and any
            // other code shows the message text as a toast.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The loading dialog is dismissed before branching so it closes on every outcome.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    // 113 is the request code passed to delmodule; successful replies with other
                    // codes change nothing.
                    case 113:
                        list.remove(tempBean);
                        notifyDataSetChanged();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    public void initDelWindow(View v, final ModuleListBean bean) {
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);

        TextView titleText = (TextView) view.findViewById(R.id.del_pop_view_title);
        titleText.setText(context.getResources().getString(R.string.del_mk_ts));
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);


        // The popup fills the screen and takes focus; a background drawable is set so that outside
        // touches can dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // 测量的高度
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // Gravity 0 with zero offsets places the full-screen popup at the origin of the pressed
        // view's window.
        popupWindow.showAtLocation(v, 0, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The row disappears and the list redraws before the request is sent, so the
                // visible list does not wait for the server; the reply only closes the dialog or
                // shows an error toast.
                list.remove(bean);
                notifyDataSetChanged();
                LoadDialog.show(context, context.getResources().getString(R.string.loading));
                JsonUtils.delmodule(context, userBean.token, gid, bean.id, 113, handler);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Picks between two toasts after a "-1" reply: the network message when the device reports no
     * connection, otherwise the data error message.
     */
    public void netError() {
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT);
        }
    }
}
