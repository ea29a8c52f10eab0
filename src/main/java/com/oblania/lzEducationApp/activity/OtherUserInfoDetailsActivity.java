/*
 * Shows another user's profile and lets the current user open a chat, send a friend request, edit
 * the friend's remark or delete the friend. The profile comes from an OtherUserBean passed in the
 * intent, or, when none is passed, from a request made with code 42. Each JsonUtils call is given
 * the shared handler and a code (22 apply, 42 load, 67 delete, 70 remark), and one listener
 * switches on msg.what using those same codes. The bean field is the shared state: setDataShow
 * renders it, and the click and popup handlers read its uid.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SendMsgUtils;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * 用户信息详情
 */
public class OtherUserInfoDetailsActivity extends BaseActivity implements View.OnClickListener{
    private ImageView headImg;
    private TextView nameText,accountText,nickNameText,remarkText,phoneText,czText,delText;
    private LinearLayout nickNameLinear,remarkLinear;
    /**
     * remark holds the remark being edited. It is set from the bean before the editor opens and
     * from the editor's result, and case 70 copies it into the bean. uid is read only to load the
     * profile when no bean was passed.
     */
    private String remark="",uid="";
    private OtherUserBean bean;
    /**
     * One handler serves every network request on this page, so msg.what is the only thing that
     * tells the results apart.
     */
    private MyHandler handler;
    /**
     * Holds whichever popup was shown last, either the request dialog or the delete dialog; case
     * 22 dismisses it through this field.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_user_info_details_activity);
        init();
        initStat();
        initView();
    }
    private void initView(){
        // Extras are read before any view is bound. With a bean the page renders at once;
        // otherwise rendering waits until case 42 delivers the profile.
        if (getIntent()!=null){
            bean= (OtherUserBean) getIntent().getSerializableExtra("OtherUserBean");
            uid=getIntent().getStringExtra("uid");
        }
        headTitle.setText(getResources().getString(R.string.details_info));
        headImg= (ImageView) findViewById(R.id.other_user_info_details_activity_head_img);
        nameText= (TextView) findViewById(R.id.other_user_info_details_activity_name);
        accountText= (TextView) findViewById(R.id.other_user_info_details_activity_account);
        nickNameLinear= (LinearLayout) findViewById(R.id.other_user_info_details_activity_nick_name_linear);
        nickNameText= (TextView) findViewById(R.id.other_user_info_details_activity_nick_name);
        remarkLinear= (LinearLayout) findViewById(R.id.other_user_info_details_activity_remark_linear);
        remarkText= (TextView) findViewById(R.id.other_user_info_details_activity_remark);
        phoneText= (TextView) findViewById(R.id.other_user_info_details_activity_phone);
        czText= (TextView) findViewById(R.id.other_user_info_details_activity_btn);
        delText= (TextView) findViewById(R.id.other_user_info_details_activity_del);

        // The handler and its listener must be set up before the request below, since that request
        // is handed the handler to report back on.
        handler=new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);

        if (bean!=null){
            setDataShow();
        }else {
            // The listener dismisses this dialog first, so it closes on success, network error and
            // server error alike.
            LoadDialog.show(context,getResources().getString(R.string.loading));
            JsonUtils.getOtherUserInfo(context,userBean.token,uid,42,handler);
        }

        headLeft.setOnClickListener(this);
        remarkLinear.setOnClickListener(this);
        czText.setOnClickListener(this);
        delText.setOnClickListener(this);
    }
    private MyHandler.OnHandlerListener handlerListener=new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs is read as [result, status code, message]. A "200" runs the branch for
            // msg.what, a "-1" reports a network error, and any other code shows objs[2] as a
            // toast.
            Object[] objs= (Object[]) msg.obj;
            String msgCode= (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")){
                switch (msg.what){
                    case 22:
                        if (popupWindow!=null){
                            popupWindow.dismiss();
                        }
                        // After a request the server accepted, the button is disabled and grayed
                        // so the same request cannot be sent twice, and a command of type "1" goes
                        // to the other user.
                        czText.setEnabled(false);
                        czText.setBackgroundResource(R.drawable.gray_btn_shape);
                        czText.setText(getResources().getString(R.string.have_apply));
                        //向对方发送请求好友的消息
                        SendMsgUtils.sendCommendForPrivateMsg(bean.uid,"1","");
                        break;
                    case 42:
                        // Only the first entry is used. A null or empty list leaves the page blank
                        // and shows no message.
                        List<OtherUserBean> resultList= (List<OtherUserBean>) objs[0];
                        if (resultList!=null&&resultList.size()>0){
                            bean=resultList.get(0);
                            setDataShow();
                        }
                        break;
                    case 67:
                        //删除会话消息
                        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE,bean.uid, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                        //删除消息
                        RongIM.getInstance().deleteMessages(Conversation.ConversationType.PRIVATE, bean.uid, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                        ToastUtil.showToast(context,getResources().getString(R.string.del_success),0);
                        // finish() only schedules the close, so the notification below still runs
                        // with bean.uid.
                        finish();
                        //刷新好友列表
                        NoticeObserver.getInstance().notifyObservers("NOTICE_DEL_FRIEND",bean.uid);
                        break;
                    case 70:
                        // remark was stored by onActivityResult before the request, so the bean,
                        // the title and the RongIM user cache all take the text the user entered.
                        // Observers get uid and remark joined by a comma, e.g. uid "u1" and remark
                        // "Tom" give "u1,Tom".
                        bean.remark=remark;
                        headTitle.setText(remark);
                        //更新用户信息
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(bean.uid,remark, Uri.parse(bean.avatar)));
                        //刷新好友列表
                        NoticeObserver.getInstance().notifyObservers("NOTICE_CHANGE_FRIEND_REMARK",bean.uid+","+remark);
                        break;
                }
            }else if (msgCode.equals("-1")){
                netError();
            }else {
                ToastUtil.showToast(context, (String) objs[2],0);
            }
        }
    };
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.other_user_info_details_activity_remark_linear:
                // The editor opens with flag 9 and the current remark, or with the last value of
                // remark when no bean is loaded. Its answer arrives in onActivityResult under
                // request code 101.
                if (bean!=null){
                    remark=bean.remark;
                }
                Intent intent=new Intent(context,EditInfoActivity.class);
                intent.putExtra("flag",9);
                intent.putExtra("s",remark);
                startActivityForResult(intent,101);
                break;
            case R.id.other_user_info_details_activity_btn:
                // Friends get a chat and non-friends get the request popup. While the profile is
                // still loading (bean null), the button does nothing.
                if (bean!=null){
                    if (bean.isFriend){
                        Intent intent1=new Intent(context,ConversationActivity.class);
                        intent1.putExtra("targetId",bean.uid);
                        intent1.putExtra("title",bean.remark);
                        intent1.putExtra("flag",1);
                        // The title in the URI prefers the remark and falls back to the nickname.
                        // For example, an empty remark and nickname "Ann" give "Ann", while the
                        // "title" extra still carries the raw remark.
                        String title="";
                        if (TextUtil.isValidate(bean.remark)){
                            title=bean.remark;
                        }else {
                            title=bean.nickname;
                        }
                        intent1.setData(Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
                                .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                .appendQueryParameter("targetId", bean.uid)
                                .appendQueryParameter("title",title)
                                .build());
                        context.startActivity(intent1);
                    }else {
                        initPopWindow(view);
                    }
                }
                break;
            case R.id.other_user_info_details_activity_del:
                initDelWindow(view);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 with data counts as a save. The remark row changes at once, before
        // the server answers; bean.remark and the title change only in case 70.
        if (requestCode==101&&resultCode==200&&data!=null){
            remark=data.getStringExtra("s");
            remarkText.setText(remark);
            LoadDialog.show(context,getResources().getString(R.string.loading));
            JsonUtils.updateFriend(context,userBean.token,bean.uid,remark,70,handler);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //弹出popwindow
    public void initPopWindow(View v) {
        // Builds a full-screen, focusable popup with a text box for the request message. The
        // background drawable is set so that a touch outside the popup or the back key can dismiss
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_input_view, null);
        TextView cancelText= (TextView) view.findViewById(R.id.pop_input_view_cancel);
        final EditText editText= (EditText) view.findViewById(R.id.pop_input_view_edit);
        TextView sureText= (TextView) view.findViewById(R.id.pop_input_view_sure);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);//触摸模式
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow!=null){
                    popupWindow.dismiss();
                }
            }
        });
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed, so blank or whitespace-only text is refused with a toast.
                // Otherwise the request goes out with code 22, and the popup stays open until case
                // 22 closes it; on a failed request it stays open so the text can be sent again.
                String dis=editText.getText().toString().trim();
                if (dis.equals("")){
                    ToastUtil.showToast(context,getResources().getString(R.string.input_rz),0);
                }else {
                    LoadDialog.show(context,getResources().getString(R.string.send_apply));
                    JsonUtils.applyAddFriend(context,userBean.token,bean.uid,dis,22,handler);
                }
            }
        });
    }
    public void initDelWindow(View v) {
        // Builds a full-screen confirmation popup, shown at the window's top-left with NO_GRAVITY
        // and zero offsets. It reuses the popupWindow field, replacing any earlier popup held
        // there.
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView titleText= (TextView) view.findViewById(R.id.del_pop_view_title);
        titleText.setText(getResources().getString(R.string.del_friend_ts));
        TextView sureText= (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText= (TextView) view.findViewById(R.id.del_pop_view_cancel);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location=new int[2];
        v.getLocationOnScreen(location);
        view.measure(0,0);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);//触摸模式
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before the delete request goes out with code 67. The rest of
                // the removal, the toast and closing the page happen only after the server returns
                // "200".
                if (popupWindow!=null){
                    popupWindow.dismiss();
                }
                LoadDialog.show(context,getResources().getString(R.string.loading));
                JsonUtils.delFriend(context,userBean.token,bean.uid,67,handler);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow!=null){
                    popupWindow.dismiss();
                }
            }
        });
    }
    //显示数据到界面
    private void setDataShow(){
        // When a remark is set, the top name line shows it and the nickname row appears below it.
        // Otherwise the nickname itself is the top line and its row is hidden, so the nickname is
        // never shown twice.
        GlideUtils.disPlayImgAvder(context,bean.avatar,headImg);
        if (TextUtil.isValidate(bean.remark)){
            nameText.setText(bean.remark);
            nickNameLinear.setVisibility(View.VISIBLE);
        }else {
            nameText.setText(bean.nickname);
            nickNameLinear.setVisibility(View.GONE);
        }
        accountText.setText(bean.user_no);
        nickNameText.setText(bean.nickname);
        phoneText.setText(bean.phone);
        // Friend status chooses between the remark row, the delete link and "send message", or
        // none of those and "add friend".
        if (bean.isFriend){
            remarkLinear.setVisibility(View.VISIBLE);
            delText.setVisibility(View.VISIBLE);
            czText.setText(getResources().getString(R.string.send_msg));
        }else {
            remarkLinear.setVisibility(View.GONE);
            delText.setVisibility(View.INVISIBLE);
            czText.setText(getResources().getString(R.string.add_friend));
        }
        //如果是自己
        if (bean.uid.equals(userBean.uid)){
            remarkLinear.setVisibility(View.GONE);
            delText.setVisibility(View.INVISIBLE);
            czText.setVisibility(View.GONE);
        }
    }
}
