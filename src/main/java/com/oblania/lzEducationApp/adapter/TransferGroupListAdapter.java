/*
 * Shows the members of one group as an avatar-and-nickname list and lets the user pick one as the
 * group's new owner. Tapping a row opens a full-screen confirm popup. Confirming sends a transfer
 * request tagged with what-code 51 through a MyHandler. The reply comes back into handlerListener,
 * which on success shows a toast, broadcasts NOTICE_TRANSFER_GROUP through NoticeObserver and
 * finishes the hosting Activity. The group id, the user's token and the handler are fixed at
 * construction and shared by every request the adapter sends.
 */
package com.oblania.lzEducationApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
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
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NetworkCheckUtil;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 转让群组列表适配器
 */
public class TransferGroupListAdapter extends BaseAdapter {
    //信息集合
    private List<GroupMemberListBean> list = new ArrayList<>();
    //上下文对象
    private Context context = null;
    //群组编号
    private String gid = "";
    //布局填充器
    private LayoutInflater inflater = null;
    //个人信息实体类
    private UserBean userBean;
    //通用handler
    private MyHandler handler;
    //转让确认弹窗
    private PopupWindow popupWindow;

    /**
     * 构造函数
     *
     * @param context
     */
    public TransferGroupListAdapter(Context context, String gid) {
        // The context must be an Activity, because a successful transfer casts it to Activity and
        // finishes it.
        this.context = context;
        this.gid = gid;
        inflater = LayoutInflater.from(context);
        // The user's details are read once here, so the token sent with the transfer is the one
        // stored when the adapter was built.
        userBean = UserInfoUtil.getUserBean(context);
        handler = new MyHandler(this);
        // handlerListener is already non-null at this point, since instance field initializers run
        // before the constructor body.
        handler.setOnHandlerListener(handlerListener);
    }

    /**
     * 加载更多数据处理
     *
     * @param list
     * @param isLoad 是否是加载更多进来的数据
     */
    public void addList(List<GroupMemberListBean> list, boolean isLoad) {
        //处理是否加载更多逻辑
        if (isLoad) {
            // Appends a further page to the current rows; the adapter does not refresh itself, so
            // the caller must notify the list view.
            this.list.addAll(list);
        } else {
            // On a first load or refresh the caller's list object is kept rather than copied, so
            // later changes the caller makes to it show up in the adapter.
            this.list = list;
        }
    }

    /**
     * 返回所有数据
     *
     * @return list
     */
    public List<GroupMemberListBean> getAll() {
        return list;
    }

    /**
     * 总数
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 根据下标取数据实体类
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * 根据下标取对应的Id
     */
    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id only stays valid until the list changes.
        return position;
    }

    /**
     * item使用的view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //持有者模式
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            //填充布局
            convertView = inflater.inflate(R.layout.transfer_group_list_item, null);
            //初始化控件
            holder.linear = (LinearLayout) convertView.findViewById(R.id.transfer_group_list_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.transfer_group_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.transfer_group_list_item_name);
            //设置持有者
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the Holder that was stored in its tag when it was first
            // inflated.
            holder = (Holder) convertView.getTag();
        }
        //设置数据
        if (list != null && list.size() > 0) {
            final GroupMemberListBean bean = list.get(position);
            //加载头像
            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            //加载名字
            holder.nameText.setText(bean.nickname);
            // A new listener is bound on every call, so a recycled row always acts on the member
            // it currently shows.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //初始化pop
                    initDelWindow(view, bean);
                }
            });
        }
        return convertView;
    }

    /**
     * 持有者，防止用findId寻找控件浪费资源Holder
     */
    class Holder {
        public LinearLayout linear;
        public ImageView headImg;
        public TextView nameText;
    }


    /**
     * 初始化转让确认弹窗
     */
    public void initDelWindow(View v, final GroupMemberListBean bean) {
        // A fresh popup view is inflated on every tap, and popupWindow is replaced, so it always
        // refers to the most recently opened popup.
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        //标题设置
        TextView titleText = (TextView) view.findViewById(R.id.del_pop_view_title);
        // The title joins the member's nickname with the zr_group_ts resource text, so that member
        // is named in the prompt.
        titleText.setText(bean.nickname + context.getResources().getString(R.string.zr_group_ts));
        //确定
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        //取消
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);

        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置视图
        popupWindow.setContentView(view);
        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        //设置点击外部透明窗口可以关闭
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that the outside-touchable setting can close the popup
        // when the user touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        //获取自身的长宽高
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.getMeasuredHeight();
        view.getMeasuredWidth();
        //获取需要在其上方显示的控件的位置信息
        v.getLocationOnScreen(location);
        //从屏幕左上角全屏显示
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, context.getResources().getString(R.string.loading));
                // Code 51 comes back as msg.what and picks the success branch in handlerListener;
                // the loading dialog shown just before is closed there whatever the reply.
                JsonUtils.transferGroup(context, userBean.token, gid, bean.uid, 51, handler);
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
     * 通用handler
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        // msg.obj is expected to be an Object[] holding the result code at index 1 and a server
        // message at index 2. "200" means success, "-1" means the request failed, and any other
        // code shows the server message.
        @Override
        public void handlerMessage(Message msg) {
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 51:
                        ToastUtil.showToast(context, context.getResources().getString(R.string.zr_success), Toast.LENGTH_SHORT);
                        NoticeObserver.getInstance().notifyObservers("NOTICE_TRANSFER_GROUP", "");
                        ((Activity) context).finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                String msgs = (String) objs[2];
                ToastUtil.showToast(context, msgs, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * 网络连接失败toast
     */
    public void netError() {
        // Tells a missing connection apart from a failure while a connection exists, and shows
        // network_error or data_error to match.
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT);
        }
    }

}
