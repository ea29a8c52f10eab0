/*
 * Shows one class member's avatar and remark name, taken from a GroupStudentListBean and group id
 * "gid" passed in the launching Intent. Tapping the remark row opens EditInfoActivity with request
 * 101, and a result of 200 shows the new name and sends it with JsonUtils.editGroupUser as request
 * 74. Delete opens a full-screen confirmation popup, and confirming sends JsonUtils.outGroup as
 * request 84. handlerListener receives both replies; on "200" it shows a toast and notifies
 * NoticeObserver observers under a notice key, and after a delete it also closes the screen.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

/**
 * 班级里面的学生信息
 */
public class StudentInfoActivity extends BaseActivity implements View.OnClickListener {

    private MyHandler handler;
    /**
     * The loading dialog is dismissed before anything else, so it closes for every reply. Status
     * "-1" goes to netError, and any other non-200 code shows element 2 of the reply array as the
     * toast text.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 74:
                        ToastUtil.showToast(context, getResources().getString(R.string.set_success), Toast.LENGTH_SHORT);
                        // The payload is uid and the new remark joined by a comma; uid 17 with
                        // remark Amy gives "17,Amy". nickname was already replaced in
                        // onActivityResult before the request was sent.
                        NoticeObserver.getInstance().notifyObservers("NOTICE_EDITGROUPUSER_REMARK",
                                tempStudentBean.uid+","+ nickname);
                        break;
                    case 84:
                        ToastUtil.showToast(context, getResources().getString(R.string.del_success), Toast.LENGTH_SHORT);
                        // After a removal, only the uid is sent with the notice, and the screen is
                        // closed.
                        NoticeObserver.getInstance().notifyObservers("NOTICE_OUTGROUP", tempStudentBean.uid);
                        finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    private ImageView headImg;
    private LinearLayout remarkLinear;
    private TextView remarkText;
    private LinearLayout chooseTeamLinear;
    private TextView delText;

    /**
     * Holds the remark currently shown. It starts as the bean's nickname and is replaced by each
     * edit result.
     */
    private String nickname = "";
    private String gid = "";
    private GroupStudentListBean tempStudentBean;
    private PopupWindow popupWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_info_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        // If the extras are missing, tempStudentBean stays null, so the avatar and name are left
        // unset and the later delete shows a data error toast.
        if (getIntent() != null) {
            tempStudentBean = (GroupStudentListBean) getIntent().getSerializableExtra("tempStudentBean");
            gid = getIntent().getStringExtra("gid");
        }
        headTitle.setText(getResources().getString(R.string.student_info));
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        headImg = (ImageView) findViewById(R.id.student_info_activity_head_img);
        remarkLinear = (LinearLayout) findViewById(R.id.student_info_activity_remark_linear);
        remarkText = (TextView) findViewById(R.id.student_info_activity_remark);
        if (tempStudentBean != null) {
            GlideUtils.disPlayImgAvder(context, tempStudentBean.avatar, headImg);
            this.nickname = tempStudentBean.nickname;
            remarkText.setText(tempStudentBean.nickname);
        }
        chooseTeamLinear = (LinearLayout) findViewById(R.id.student_info_activity_choose_team_linear);
        delText = (TextView) findViewById(R.id.student_info_activity_del);

        // All clickable views share this activity's onClick, which branches on the view id.
        headLeft.setOnClickListener(this);
        chooseTeamLinear.setOnClickListener(this);
        remarkLinear.setOnClickListener(this);
        delText.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.student_info_activity_remark_linear:
                // The current remark goes to the editor under key "s" with flag 13. The edited
                // value comes back under the same key.
                Intent intent = new Intent(context, EditInfoActivity.class);
                intent.putExtra("s", nickname);
                intent.putExtra("flag", 13);
                startActivityForResult(intent, 101);
                break;

            case R.id.student_info_activity_del:
                //删除班级成员
                initDelWindow(view, tempStudentBean);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 with the result code 200 counts; the remark text changes at once,
        // before the server confirms. tempStudentBean must be non-null here, because its uid is
        // read for the request.
        if (requestCode == 101 && resultCode == 200) {
            if (data != null) {
                nickname = data.getStringExtra("s");
                remarkText.setText(nickname);
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // Only the remark argument is filled and the rest are passed empty. The reply
                // comes back to handler with what = 74.
                JsonUtils.editGroupUser(context, userBean.token, gid, tempStudentBean.uid,
                        "", "", "", nickname, 74, handler);
            }
        }
        // Runs for every request code, including ones that did not match above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initDelWindow(View v, GroupStudentListBean bean) {
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView titleText = (TextView) view.findViewById(R.id.del_pop_view_title);
        titleText.setText(getResources().getText(R.string.sure_del_class));  //设置标题
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);  //确认删除
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);  //取消
        // The popup fills the parent and takes focus. The empty BitmapDrawable background lets a
        // touch outside it or Back dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        v.getLocationOnScreen(location);    //获取在当前窗口内的绝对坐标

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.getMeasuredWidth();    //  获取测量后的宽度
        view.getMeasuredHeight();  //获取测量后的高度
        v.getLocationOnScreen(location);   // 获取在当前窗口内的绝对坐标，包括状态栏
        // NO_GRAVITY at offset 0,0 in v's window places the popup at the window's origin. Because
        // it fills the parent, it covers the screen wherever v is.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //确认删除
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Confirming needs the member bean. Without it, no request is sent and a data
                // error toast is shown; with it, the reply arrives as what = 84.
                if (tempStudentBean != null) {
                    LoadDialog.show(context, context.getResources().getString(R.string.loading));
                    JsonUtils.outGroup(context, userBean.token, gid, tempStudentBean.uid, 84, handler);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.data_error1), Toast.LENGTH_SHORT);
                }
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
}
