/*
 * Lists group honors as single-choice rows with a check mark and saves the chosen honor for one
 * member of one group. Tapping a row moves the check mark to it, shows a loading dialog and sends
 * an editGroupUser request tagged 74 for the gid and uid given to the constructor. The MyHandler
 * built in the constructor routes the reply to handlerListener. That listener closes the dialog
 * and, on success, broadcasts NOTICE_EDITGROUPUSER and finishes the hosting Activity.
 */
package com.oblania.lzEducationApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupHonorListBean;
import com.oblania.lzEducationApp.bean.UserBean;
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
 * 职位适配器
 */
public class EditGroupTitleListAdapter extends BaseAdapter {
    private List<GroupHonorListBean.HonorBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private String gid = "";
    private String uid = "";
    private UserBean userBean;

    private MyHandler handler;
    /**
     * Replies arrive as an Object[] whose index 1 is the status code and index 2 a server message.
     * "200" means success, "-1" goes to netError, and any other code shows index 2 as a toast.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] arr = (Object[]) msg.obj;
            String msgCode = (String) arr[1];
            // Dismissed before the code is checked, so the dialog closes on every reply, including
            // failures and message ids other than 74.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 74://编辑群人员
                        ToastUtil.showToast(context, context.getResources().getString(R.string.set_success), 0);
                        NoticeObserver.getInstance().notifyObservers("NOTICE_EDITGROUPUSER", "");
                        ((Activity) context).finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) arr[2], 0);
            }
        }
    };


    public EditGroupTitleListAdapter(Context context, String gid, String uid) {
        this.context = context;
        this.gid = gid;
        this.uid = uid;
        userBean = UserInfoUtil.getUserBean(context);
        inflater = LayoutInflater.from(context);
        // The handler and its listener must be in place before any row is tapped, since each tap
        // passes the handler to JsonUtils to deliver the reply.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    /**
     * 添加集合
     */
    public void addList(List<GroupHonorListBean.HonorBean> list, boolean isLoad) {
        // With isLoad the items are appended; otherwise the caller's list object replaces the
        // current one. Neither path calls notifyDataSetChanged.
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * 获取所有的list集合
     */
    public List<GroupHonorListBean.HonorBean> getAll() {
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
            convertView = inflater.inflate(R.layout.group_identity_manage_list_item, null);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.group_identity_manage_list_item_linear);
            holder.sureImg = (ImageView) convertView.findViewById(R.id.group_identity_manage_list_item_sure);
            holder.nameText = (TextView) convertView.findViewById(R.id.group_identity_manage_list_item_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            final GroupHonorListBean.HonorBean bean = list.get(position);
            if (bean.isClick) {
                holder.sureImg.setVisibility(View.VISIBLE);
            } else {
                holder.sureImg.setVisibility(View.INVISIBLE);
            }
            holder.nameText.setText(bean.honor);
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing every flag before setting the tapped one keeps at most one row
                    // checked. notifyDataSetChanged redraws the check marks before the request is
                    // sent.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).isClick = false;
                    }
                    list.get(position).isClick = true;
                    notifyDataSetChanged();
                    // The dialog stays up until handlerListener receives the reply for this
                    // request.
                    LoadDialog.show(context, context.getResources().getString(R.string.loading));
                    //编辑群人员
                    JsonUtils.editGroupUser(context, userBean.token, gid, uid, list.get(position).honor, "", "", "", 74, handler);
                }
            });
        }
        return convertView;
    }


    class Holder {
        public LinearLayout linear;
        public ImageView sureImg;
        public TextView nameText;
        private TextView tv_nike;
    }


    /**
     * 网络错误处理逻辑
     */
    public void netError() {
        // Tells an offline device apart from a reply that came back unusable, and shows a matching
        // toast for each case.
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), 0);
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), 0);
        }
    }


}
