/*
 * An edit screen for one team passed in as a serialized GroupTeamListBean. It shows the team's
 * name and member avatars and offers rename, add members and delete. Requests go through JsonUtils
 * with codes 95 (member list), 85 (rename) and 97 (delete), and replies are handled in
 * handlerListener through MyHandler. Renaming round-trips through EditInfoActivity with flag 12;
 * adding members goes through SelectGroupStudentActivity, after which the member list is fetched
 * again. Successful rename and delete are broadcast through NoticeObserver as NOTICE_EDITTEAM and
 * NOTICE_DELTEAM (carrying the team id), and delete also closes the screen.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupTeamListBean;
import com.oblania.lzEducationApp.bean.TeamUserListBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.io.Serializable;
import java.util.List;

/**
 * @description  编辑班组
 */

public class EditTeamActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both rows open the add-members screen through the same click case.
     */
    private LinearLayout memLinear1,memLinear2; //成员栏
    private LinearLayout teamNameLinear;    //班组名字栏
    private TextView teamNameText;      //班组名
    private LinearLayout teamMemLinear; //班组成员
    private TextView delText;
    private PopupWindow popupWindow;



    private String gid = "";    //学校id or 群id
    /**
     * Set only from EditInfoActivity's result, so the rename screen opens without a prefill until
     * a first rename on this screen.
     */
    private String teamName = "";   //班组名
    private String gType = "";  //群类型
    private String identity = ""; //群身份

    private MyHandler handler;
    /**
     * Replaced on each successful 95 reply and passed to SelectGroupStudentActivity as "list"; it
     * is null until the first reply.
     */
    private List<TeamUserListBean> resultList;  //班组成员
    /**
     * Null if the extra is absent; then no member fetch happens, and add and delete show
     * data_error1.
     */
    private GroupTeamListBean tempTeamBean;     //待编辑的班组数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_team_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {

        if(getIntent() != null){
            tempTeamBean = (GroupTeamListBean) getIntent().getSerializableExtra("tempTeamBean");
            gid = getIntent().getStringExtra("gid");
            gType = getIntent().getStringExtra("gType");
            identity = getIntent().getStringExtra("identity");
        }
        headTitle.setText(getResources().getText(R.string.edit_team));
        memLinear1 = (LinearLayout) findViewById(R.id.edit_team_activity_edit_mem_linear1);
        memLinear2 = (LinearLayout) findViewById(R.id.edit_team_activity_edit_mem_linear2);
        teamNameLinear = (LinearLayout) findViewById(R.id.edit_team_activity_edit_team_name_linear);
        teamNameText = (TextView) findViewById(R.id.edit_team_activity_edit_team_name);
        // Uses the same view id as memLinear2, so the avatars are drawn inside that clickable row.
        teamMemLinear = (LinearLayout) findViewById(R.id.edit_team_activity_edit_mem_linear2);
        delText = (TextView) findViewById(R.id.edit_team_activity_del);



        headLeft.setOnClickListener(this);
        memLinear1.setOnClickListener(this);
        memLinear2.setOnClickListener(this);
        teamNameLinear.setOnClickListener(this);
        delText.setOnClickListener(this);

        handler = new MyHandler<Object>(this);
        handler.setOnHandlerListener(handlerListener);

        // The fetch is only started with a bean present because getTeamMemData reads
        // tempTeamBean.id.
        if(tempTeamBean!=null){
            teamNameText.setText(tempTeamBean.name);
            getTeamMemData();
        }
    }

    private void getTeamMemData() {
        LoadDialog.show(context,getResources().getString(R.string.loading));

        // The loading dialog shown above is dismissed when the code-95 reply reaches
        // handlerListener.
        JsonUtils.teamUserList(context,userBean.token,tempTeamBean.id,1,"2147483647",95,handler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.edit_team_activity_edit_mem_linear1: //添加成员
                if(tempTeamBean != null){
                    Intent intent = new Intent(context,SelectGroupStudentActivity.class);
                    intent.putExtra("flag",3);
                    intent.putExtra("gid",tempTeamBean.gid);
                    intent.putExtra("gType",gType);
                    intent.putExtra("tid",tempTeamBean.id);
                    intent.putExtra("identity",identity);
                    // Cast to Serializable for the Intent; it is null if the member list has not
                    // loaded yet.
                    intent.putExtra("list", (Serializable) resultList);
                    // On return, any result code 200 triggers a fresh member fetch, whether or not
                    // data came back.
                    startActivityForResult(intent,102);
                }else{
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),0);
                }

                break;
            case R.id.edit_team_activity_edit_team_name_linear: //修改班组名
                Intent intent = new Intent(context, EditInfoActivity.class);
                // Flag 12 gives the team-name title and hint; empty input there is not reported,
                // so the editor simply stays open.
                intent.putExtra("flag",12);
                intent.putExtra("s",teamName);
                startActivityForResult(intent,101);
                break;
            case R.id.edit_team_activity_del:   //删除
                // The bean is passed in, but the confirm handler reads the tempTeamBean field
                // itself.
                initDelWindow(view,tempTeamBean);
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 101 && resultCode == 200 && data != null){    //修改班组名字
            // The label changes before the server confirms. Without a bean only the label changes
            // and nothing is sent.
            teamName = data.getStringExtra("s");
            teamNameText.setText(teamName);
            if(tempTeamBean!=null){
                LoadDialog.show(context,getResources().getString(R.string.loading));
                // Sends the new name with an empty last field; the reply arrives as code 85.
                JsonUtils.editTeam(context,userBean.token,tempTeamBean.id,teamName,"",85,handler);
            }

        }else if(requestCode == 102 && resultCode == 200){  //增加成员后 重新刷新数据
            getTeamMemData();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {

            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Dismissed before the status check so the dialog closes for every outcome.
            LoadDialog.dismiss(context);
            if(msgCode.equals("200")){
                switch (msg.what){
                    case 85:
                        NoticeObserver.getInstance().notifyObservers("NOTICE_EDITTEAM","");
                        ToastUtil.showToast(context,getResources().getString(R.string.change_success),0);
                        break;
                    case 95:
                        resultList = (List<TeamUserListBean>) objs[0];

                        // A null or empty reply skips redrawing, so avatars from an earlier load
                        // stay on screen.
                        if(resultList!=null&&resultList.size()>0){
                            //加载显示班组成员
                            teamMemLinear.removeAllViews();

                            for(int i = 0;i<resultList.size();i++){
                                TeamUserListBean bean = resultList.get(i);
                                // One head_img_item per member, in list order, each avatar loaded
                                // through GlideUtils.
                                View view = mInflater.inflate(R.layout.head_img_item,null);
                                ImageView headImg = (ImageView) view.findViewById(R.id.head_img_item_head_img);
                                GlideUtils.disPlayImgAvder(context,bean.avatar,headImg);
                                teamMemLinear.addView(view);
                            }
                        }
                        break;
                    case 97:
                        // tempTeamBean is non-null here because the delete request is only sent
                        // when it exists.
                        NoticeObserver.getInstance().notifyObservers("NOTICE_DELTEAM",tempTeamBean.id);
                        ToastUtil.showToast(context,getResources().getString(R.string.cz_success),0);
                        finish();
                        break;
                }
            }else if(msgCode.equals("-1")){
                netError();
            }else{
                // objs[2] carries the server's message for any status other than "200" or "-1".
                ToastUtil.showToast(context,(String)objs[2],0);
            }

        }
    };

    /**
     * Builds a fresh confirmation popup on each call; confirming sends the delete request and both
     * buttons close the popup.
     */
    public void initDelWindow(View v, GroupTeamListBean bean) {


        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView titleText = (TextView) view.findViewById(R.id.del_pop_view_title);
        titleText.setText(getResources().getText(R.string.sure_del_team));
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);

        // Fills the screen and takes focus, so it works as a modal confirmation over the activity.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        popupWindow.setContentView(view);
        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set because older Android releases only dismiss a PopupWindow
        // on an outside touch when it has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        view.measure(0, 0);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // 设置popupwindow显示的位置
        popupWindow.showAtLocation(v, 0, 0, 0);
        // 控制键盘是否可以获得焦点
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // 点击删除
        sureText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The popup is closed before the loading dialog appears, so the two are never
                // shown together.
                if(popupWindow != null){
                    popupWindow.dismiss();
                }

                if(tempTeamBean != null){
                    LoadDialog.show(context,context.getResources().getString(R.string.loading));
                    // The reply arrives as code 97, which broadcasts the deletion and finishes the
                    // screen.
                    JsonUtils.delTeam(context,userBean.token,tempTeamBean.id,97,handler);
                }else{
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),0);
                }



            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });
    }
}
