/*
 * Lists the user's children with avatar, name and a status label chosen from each bean's agree
 * value, and opens DataAnalysisAndRecommendationsActivity only for rows whose agree is "1". A long
 * press opens a full-screen confirm popup. Confirming removes the row at once, shows a loading
 * dialog and calls JsonUtils.delChild with request code 103. The reply comes back through
 * MyHandler to handlerListener, which closes the dialog and either updates the list or shows a
 * toast. tempBean carries the long-pressed bean across to that reply.
 */
package com.oblania.lzEducationApp.adapter;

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
import com.oblania.lzEducationApp.activity.DataAnalysisAndRecommendationsActivity;
import com.oblania.lzEducationApp.bean.ChildListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NetworkCheckUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class MyChildListAdapter extends BaseAdapter {

    /**
     * Rows shown by the adapter; after addList with isLoad false this is the caller's own list
     * instance.
     */
    private List<ChildListBean> list = new ArrayList<ChildListBean>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private UserBean userBean;
    private PopupWindow popupWindow;
    private MyHandler handler;
    /**
     * Bean from the most recent long press; the handler removes it from the list when a code-103
     * reply reports success.
     */
    private ChildListBean tempBean;

    public MyChildListAdapter(Context context) {
        this.context = context;
        userBean = UserInfoUtil.getUserBean(context);
        inflater = LayoutInflater.from(context);
        // Replies from JsonUtils requests are delivered to this handler and routed to
        // handlerListener below.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    /**
     * With isLoad true the new page is appended; with false the field is replaced by the given
     * list itself. No refresh happens here, so the caller must call notifyDataSetChanged.
     */
    public void addList(List<ChildListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<ChildListBean> getAll() {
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
        public ImageView headImg;
        public TextView nameText;
        public TextView statText;
        public ImageView arrowImg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A view is inflated only when none is offered for reuse; its child views are cached in a
        // Holder stored as the view's tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.my_child_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.my_child_list_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.my_child_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.my_child_list_item_name);
            holder.statText = (TextView) convertView.findViewById(R.id.my_child_list_item_stat);
            holder.arrowImg = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            final ChildListBean bean = list.get(position);

            // The avatar is loaded on every bind so that a recycled row shows this child's
            // picture, not the previous one.
            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.name);
            // agree selects label and icon. "0" shows the pending label, "-1" the rejected label,
            // and any other value the data-analysis-and-advice label with a grey arrow. Every
            // branch sets visibility, text and icon, so a recycled row keeps nothing from another
            // child.
            if (bean.agree.equals("0")) {
                holder.statText.setVisibility(View.VISIBLE);
                holder.statText.setText("待处理");
                holder.arrowImg.setBackgroundResource(R.drawable.dcl_img);
            } else if (bean.agree.equals("-1")) {
                holder.statText.setVisibility(View.VISIBLE);
                holder.statText.setText("已拒绝");
                holder.arrowImg.setBackgroundResource(R.drawable.yjj_img);
            } else {
                holder.statText.setVisibility(View.VISIBLE);
                holder.statText.setText("数据分析及建议");
                holder.arrowImg.setBackgroundResource(R.drawable.gray_right_arrow);
            }
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an agree value of exactly "1" opens the analysis screen, with the bean
                    // as the "ChildListBean" extra. Pending and rejected rows ignore the tap, and
                    // so does any other value, even though it shows the analysis label.
                    if (bean.agree.equals("1")) {
                        Intent intent = new Intent(context, DataAnalysisAndRecommendationsActivity.class);
                        intent.putExtra("ChildListBean", bean);
                        context.startActivity(intent);
                    }
                }
            });
            holder.linear.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Recorded so the handler knows which row a successful delete reply refers to.
                    tempBean = bean;
                    initDelWindow(view, bean);
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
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
            // Dismissed before branching so the loading dialog closes on every outcome.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    // 103 is the request code passed to delChild; successful replies with other
                    // codes change nothing.
                    case 103:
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

    public void initDelWindow(View v, final ChildListBean bean) {
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);

        TextView titleText = (TextView) view.findViewById(R.id.del_pop_view_title);
        titleText.setText(context.getResources().getString(R.string.del_child_ts));
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);


        // Full-screen, focusable popup; the background drawable lets outside touches dismiss it.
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
        // Gravity 0 with zero offsets places the popup at the origin of the pressed view's window.
        popupWindow.showAtLocation(v, 0, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The row is removed and redrawn before the request is sent, so the list updates
                // without waiting for the reply, which only closes the dialog or raises an error
                // toast.
                list.remove(bean);
                notifyDataSetChanged();
                LoadDialog.show(context, context.getResources().getString(R.string.loading));
                // The child is identified by child_id and the user by the stored token; 103 tags
                // the reply so the handler can match it.
                JsonUtils.delChild(context, userBean.token, bean.child_id, 103, handler);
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
