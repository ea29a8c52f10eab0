/*
 * Lists related accounts. Tapping a row marks it as the only checked one and asks the server to
 * switch to that account; a long press offers to delete it after a confirm dialog. Both requests
 * reply on one MyHandler, with result code 88 for switching and 89 for deleting, and
 * handlerListener acts on each. A successful switch stores the returned user, updates the RongIM
 * user info and restarts MainActivity in a fresh task, finishing the hosting activity. tempBean
 * carries the account being deleted from the dialog to the reply.
 */
package com.oblania.lzEducationApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.MainActivity;
import com.oblania.lzEducationApp.bean.AccountListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NetworkCheckUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.ScoreDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountManageListAdapter extends BaseAdapter {
    private List<AccountListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private MyHandler handler;
    private UserBean userBean;
    /**
     * Registration ID from JPush, read once in the constructor and sent with every switch request.
     */
    private String device_id = "";// 极光ID
    /**
     * Set just before the delete request and removed from list when code 89 succeeds; a second
     * delete started before the first reply would overwrite it.
     */
    private AccountListBean tempBean;

    class Holder {
        public ImageView headImg;
        public TextView nameText;
        public ImageView checkImg;
        public LinearLayout linear;
    }

    /**
     * userBean is read once here, so requests use the token saved at construction time. The
     * handler is built first so its listener is ready before any click.
     */
    public AccountManageListAdapter(Context context) {
        handler = new MyHandler<AccountManageListAdapter>(this);
        handler.setOnHandlerListener(handlerListener);// 事件回调接口
        device_id = JPushInterface.getRegistrationID(context);
        userBean = UserInfoUtil.getUserBean(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * When isLoad is true the items are appended to the current list. Otherwise the adapter keeps
     * the given list object itself, so later changes the caller makes to it show up here.
     */
    public void addList(List<AccountListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * A null list yields a new empty list, which is not stored.
     */
    public List<AccountListBean> getAll() {
        return list != null ? list : new ArrayList<AccountListBean>();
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
     * Rows are recycled through the Holder kept in the view tag, so every call must reset the
     * check icon and both listeners for the current position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.account_manage_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.account_manage_list_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.account_manage_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.account_manage_list_item_name);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.account_manage_list_item_check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The position is stored on the row so the click handler reads it from the clicked view at
        // click time.
        holder.linear.setTag(new Integer(position));
        if (list != null && list.size() > 0) {
            final AccountListBean bean = list.get(position);
            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.nickname);
            if (bean.isClick) {
                holder.checkImg.setVisibility(View.VISIBLE);
            } else {
                holder.checkImg.setVisibility(View.INVISIBLE);
            }
            holder.linear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    // Example: with three accounts and a tap on position 1, all isClick flags are
                    // cleared and only item 1 is set. The redraw then shows a single check icon
                    // before the switch request is sent.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).isClick = false;
                    }
                    list.get(pos).isClick = true;
                    notifyDataSetChanged();
                    LoadDialog.show(context, context.getResources().getString(R.string.change_ing));
                    JsonUtils.switchRelatedAccount(context, userBean.token, bean.uid, device_id, 88,
                            handler);
                }
            });
            // Returning true consumes the long press, so the ordinary click listener does not fire
            // as well.
            holder.linear.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDelDialogs(bean);
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Builds the bottom confirm dialog; text2 confirms the delete and back only closes it.
     */
    public void showDelDialogs(final AccountListBean bean) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(R.id.text1);
        textView.setText(context.getResources().getString(R.string.del_account_ts));
        dialog.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tempBean = bean;
                LoadDialog.show(context, context.getResources().getString(R.string.deling));
                JsonUtils.delRelatedAccount(context, userBean.token, bean.uid, 89, handler);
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

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // The loading dialog opened before either request is dismissed on every reply,
            // whatever its code.
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];// 加载状态
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 88:
                        // Only the first returned user is used; an empty or null list leaves the
                        // current account and screen unchanged.
                        List<UserBean> userList = (List<UserBean>) objs[0];
                        if (userList != null && userList.size() > 0) {
                            // This local userBean shadows the field, so the field still holds the
                            // previous account's data.
                            UserBean userBean = userList.get(0);
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(userBean.uid, userBean.nickname, Uri.parse(userBean.avatar)));
                            RongIM.getInstance().setCurrentUserInfo(new UserInfo(userBean.uid, userBean.nickname, Uri.parse(userBean.avatar)));
                            UserInfoUtil.saveUserBean(context, userBean);
                            Intent intent = new Intent(context, MainActivity.class);
                            // CLEAR_TASK together with NEW_TASK clears the existing task so
                            // MainActivity starts fresh under the switched account. The cast below
                            // means the adapter must be created with an Activity context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }
                        break;
                    case 89:
                        ToastUtil.showToast(context,
                                context.getResources().getString(R.string.del_success),
                                Toast.LENGTH_SHORT);
                        // tempBean was taken from this list's own items, so the removal finds that
                        // same object.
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

    /**
     * Tells a missing connection apart from a reachable network with a bad reply, and shows a
     * different toast for each.
     */
    public void netError() {
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.network_error),
                    Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT);
        }
    }
}
