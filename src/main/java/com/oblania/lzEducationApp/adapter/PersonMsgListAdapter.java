/*
 * Lists incoming requests (friend requests, group applications and invitations, and requests to
 * become the user's child), lets the user accept or refuse each one, and deletes a message on long
 * press. getView binds each MsgListBean and attaches click handlers. Each handler stores the
 * touched bean in tempBean, shows a loading dialog and fires a JsonUtils request tagged with a
 * message code. Replies come back through the MyHandler built in the constructor. handlerListener
 * then dismisses the dialog and, on code "200", updates or removes tempBean and redraws the list.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.MsgListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NetworkCheckUtil;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SendMsgUtils;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.ScoreDialog;

import java.util.ArrayList;
import java.util.List;

public class PersonMsgListAdapter extends BaseAdapter {

    /**
     * Backing rows. addList either appends to them or replaces them by reference, and getAll
     * returns them live.
     */
    private List<MsgListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private UserBean userBean;
    /**
     * Bean of the row whose accept, refuse or long-press action was taken last. The handler
     * applies each reply to this bean, so it is set before the request is sent.
     */
    private MsgListBean tempBean;

    public PersonMsgListAdapter(Context context) {
        this.context = context;
        userBean = UserInfoUtil.getUserBean(context);
        inflater = LayoutInflater.from(context);
        // handlerListener is a field initializer, so it is already assigned when
        // setOnHandlerListener runs below, because field initializers run before the constructor
        // body.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    // 给列表添加元素的方法
    public void addList(List<MsgListBean> list, boolean isLoad) {
        // isLoad true appends a further page. False adopts the caller's list object itself, so
        // later changes to that list show up here. Neither branch calls notifyDataSetChanged, so
        // the caller must.
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<MsgListBean> getAll() {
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
        // Positions double as ids, so ids shift once the delete reply removes a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        Holder holder = null;
        // Child views are looked up once per inflated row and kept in a Holder tag, which recycled
        // rows reuse.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.person_msg_list_item, null);
            holder.groupLinear = (LinearLayout) convertView.findViewById(R.id.person_msg_list_item_group);
            holder.headImg = (ImageView) convertView.findViewById(R.id.person_msg_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.person_msg_list_item_name);
            holder.desText = (TextView) convertView.findViewById(R.id.person_msg_list_item_des);
            holder.sfText = (TextView) convertView.findViewById(R.id.person_msg_list_item_sf);
            holder.remarkText = (TextView) convertView.findViewById(R.id.person_msg_list_item_remark);
            holder.jjText = (TextView) convertView.findViewById(R.id.person_msg_list_item_jj);
            holder.tyText = (TextView) convertView.findViewById(R.id.person_msg_list_item_ty);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.person_msg_list_item_linear);
            holder.statText = (TextView) convertView.findViewById(R.id.person_msg_list_item_stat);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (list != null && list.size() > 0) {
            final MsgListBean bean = list.get(position);
            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.nickname);
            // The type picks the description. Types "1" and "2" also show the sender's remark,
            // while "3" and "4" explicitly hide it, since the row may be recycled from one that
            // showed it.
            if (bean.type.equals("1")) {
                holder.desText.setText("请求添加好友");
                holder.remarkText.setText(bean.remark);
                holder.remarkText.setVisibility(View.VISIBLE);
            } else if (bean.type.equals("2")) {
                holder.desText.setText("申请加入 " + bean.group_name);
                holder.remarkText.setText(bean.remark);
                holder.remarkText.setVisibility(View.VISIBLE);
            } else if (bean.type.equals("3")) {
                holder.desText.setText("邀请加入 " + bean.group_name);
                holder.remarkText.setVisibility(View.GONE);
            } else if (bean.type.equals("4")) {
                holder.desText.setText("请求成为Ta的孩子 ");
                holder.remarkText.setVisibility(View.GONE);
            }

            // agree "0" means still pending, so the button row stays visible with an empty status.
            // "1" and "-1" hide the buttons and show the accepted or refused label instead.
            if (bean.agree.equals("0")) {
                holder.statText.setText("");
                holder.linear.setVisibility(View.VISIBLE);
            } else if (bean.agree.equals("1")) {
                holder.statText.setText("已同意");
                holder.linear.setVisibility(View.GONE);
            } else if (bean.agree.equals("-1")) {
                holder.statText.setText("已拒绝");
                holder.linear.setVisibility(View.GONE);
            }

            // ext is optional. When present, its identity and job fill sfText; otherwise sfText is
            // hidden.
            if (bean.ext != null) {
                holder.sfText.setVisibility(View.VISIBLE);
                holder.sfText.setText("身份/职位：" + bean.ext.identity + "/" + bean.ext.job);
            } else {
                holder.sfText.setVisibility(View.GONE);
            }

            // Listeners are reattached on every bind because a recycled row must act on its
            // current bean. jjText sends "-1". Types "2" and "3" share agreeJoinGroup. Each call
            // carries its own code (66, 90 or 92) so the handler can tell which reply arrived.
            holder.jjText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tempBean = bean;
                    LoadDialog.show(context, context.getResources().getString(R.string.loading));
                    if (bean.type.equals("1")) {
                        JsonUtils.agreeAddFriend(context, userBean.token, bean.id, "-1", 66, handler);
                    } else if (bean.type.equals("2") || bean.type.equals("3")) {
                        JsonUtils.agreeJoinGroup(context, userBean.token, bean.id, "-1", 90, handler);
                    } else if (bean.type.equals("4")) {
                        JsonUtils.childAgreeBind(context, userBean.token, bean.id, "-1", 92, handler);
                    }
                }
            });

            // tyText does the same dispatch with "1". Codes 65, 91 and 93 let the handler mark the
            // bean as accepted.
            holder.tyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tempBean = bean;
                    LoadDialog.show(context, context.getResources().getString(R.string.loading));
                    if (bean.type.equals("1")) {
                        JsonUtils.agreeAddFriend(context, userBean.token, bean.id, "1", 65, handler);
                    } else if (bean.type.equals("2") || bean.type.equals("3")) {
                        JsonUtils.agreeJoinGroup(context, userBean.token, bean.id, "1", 91, handler);
                    } else if (bean.type.equals("4")) {
                        JsonUtils.childAgreeBind(context, userBean.token, bean.id, "1", 93, handler);
                    }
                }
            });

            // A long press on the row opens the delete confirmation for this bean. Returning true
            // consumes the press, so no ordinary click follows it.
            holder.groupLinear.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    tempBean = bean;
                    showDelDialogs();
                    return true;
                }
            });

        }

        return convertView;
    }

    class Holder {
        public LinearLayout groupLinear;
        public ImageView headImg;
        public TextView nameText;
        public TextView desText;
        public TextView sfText;
        public TextView remarkText;
        public TextView jjText;
        public TextView tyText;
        public TextView statText;
        public LinearLayout linear;
    }

    /**
     * Confirmation for deleting tempBean's message. text1 carries the prompt, text2 confirms and
     * sends delMsg with code 108, and back only closes the dialog. The window animation style is
     * applied after show().
     */
    public void showDelDialogs() {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView cameraText = (TextView) dialog.findViewById(R.id.text1);
        cameraText.setText(context.getResources().getString(R.string.sure_tc_unit));
        dialog.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LoadDialog.show(context, context.getResources().getString(R.string.loading));
                // Uses tempBean as set by the long press that opened this dialog, and code 108
                // routes the reply to the removal branch.
                JsonUtils.delMsg(context, userBean.token, tempBean.id, 108, handler);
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

    private MyHandler handler;
    /**
     * objs[1] is the result code string and objs[2] the server message. The loading dialog is
     * closed before any branch, so every reply ends it. On "200", msg.what selects the action:
     * refusals (66, 90, 92) set agree to "-1", acceptances (65, 91, 93) set it to "1", and 108
     * drops the bean. "-1" goes to netError, and any other code shows objs[2] as a toast.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 66:
                        tempBean.agree = "-1";
                        notifyDataSetChanged();
                        break;
                    case 90:
                        tempBean.agree = "-1";
                        notifyDataSetChanged();
                        break;
                    case 92:
                        tempBean.agree = "-1";
                        notifyDataSetChanged();
                        break;

                    // Only an accepted friend request sends a greeting message to tempBean.from
                    // and notifies NOTICE_ADD_FRIEND observers. An accepted group action (91)
                    // notifies NOTICE_ADDGROUP, and 93 notifies no one.
                    case 65:
                        tempBean.agree = "1";
                        SendMsgUtils.sendNotificationMessage(tempBean.from, "我们已经是好友啦，一起来聊天吧！");
                        notifyDataSetChanged();
                        NoticeObserver.getInstance().notifyObservers("NOTICE_ADD_FRIEND", "");
                        break;
                    case 91:
                        tempBean.agree = "1";
                        notifyDataSetChanged();
                        NoticeObserver.getInstance().notifyObservers("NOTICE_ADDGROUP", "");
                        break;
                    case 93:
                        tempBean.agree = "1";
                        notifyDataSetChanged();
                        break;

                    case 108:
                        ToastUtil.showToast(context, context.getResources().getString(R.string.cz_success), 0);
                        // remove(Object) drops the first element equal to tempBean, and the redraw
                        // then shows one row fewer.
                        list.remove(tempBean);
                        notifyDataSetChanged();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    /**
     * A "-1" reply is reported as a network error when there is no connection and as a data error
     * otherwise.
     */
    public void netError() {
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), 0);
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), 0);
        }
    }

}
