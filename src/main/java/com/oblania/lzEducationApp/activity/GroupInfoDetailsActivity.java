/*
 * Shows a group's profile screen from the GroupDetailsBean passed in the intent: it fills the
 * header, the member avatar strip and the menu entries, then routes taps to other activities or to
 * RongIM and server calls. Server requests go through JsonUtils with a numeric code and the shared
 * handler. Replies return to handlerListener, which switches on msg.what to redraw members, toggle
 * unread dots or close after quitting. Pin and do-not-disturb state are held in isTop and isMdr,
 * read from RongIM in initView and changed in success callbacks. The activity is added to
 * NoticeObserver in initView so edits from other screens patch bean, and it is removed in
 * onDestroy.
 */
package com.oblania.lzEducationApp.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.bean.NoReadCountBean;
import com.oblania.lzEducationApp.bean.SealSearchConversationResult;
import com.oblania.lzEducationApp.bean.TypeChooseBean;
import com.oblania.lzEducationApp.util.DensityUtils;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.ScoreDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：群资料详情
 */
public class GroupInfoDetailsActivity extends BaseActivity implements View.OnClickListener,NoticeObserver.Observer{

    /**
     * Passed as the "flag" extra to SealSearchChattingDetailActivity when opening the chat-history
     * search for this group.
     */
    private static final int SEARCH_TYPE_FLAG = 1;

    /**
     * addImg is both the invite button and part of the avatar-width calculation in the member-list
     * reply.
     */
    private ImageView groupHeadImg,qrImg,addImg,nImg;
    private TextView nameText,nText;
    private TextView numText;
    private TextView mpText;
    private RelativeLayout linear1,linear2,linear3;
    private LinearLayout linear4,linear5,mpLinear;
    private LinearLayout manageGroupLinear,recordLinear,mdrLinear,topLinear,memLinear,memLinear1;
    /**
     * redImg1 to redImg3 are the notice, homework and question dots toggled by the unread-count
     * reply (what 109); mdrCheck and topCheck show the two toggle states.
     */
    private ImageView redImg1,redImg2,redImg3,mdrCheck,topCheck;

    /**
     * Labels for the overflow menu; the array position is the index the menu click handler
     * switches on (0 share, 1 report, 2 quit).
     */
    private String[] types = {"分享群","举报","退出该群"};
    /**
     * Built once in initView from types with ids "1" to "3"; the menu click handler uses each
     * row's index tag, not these ids.
     */
    private List<TypeChooseBean> typeList = new ArrayList<>();
    /**
     * Shared by the quit and report pop-ups; each opening replaces it, and every button handler
     * dismisses whichever one is current.
     */
    private PopupWindow popupWindow;
    /**
     * Group data from the launching intent; NoticeObserver updates patch its fields in place, and
     * it is handed on to most child screens as the GroupDetailsBean extra.
     */
    private GroupDetailsBean bean;
    /**
     * Created in initView; every JsonUtils request in this class takes it, so all replies arrive
     * in handlerListener.
     */
    private MyHandler handler;
    /**
     * Local mirrors of the RongIM pin and notification state; clicks request the opposite value,
     * and only the success callbacks change these flags.
     */
    private boolean isTop = false;
    private boolean isMdr = false;

    /**
     * The user's nickname in this group; starts as bean.nickname, and after an edit it is saved to
     * the server and broadcast as NOTICE_CHANGE_MP once the save reply arrives.
     */
    private String groupMp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_info_details_activity);
        init();
        initStat();
        initView();

    }

    /**
     * Reads the bean, binds views, fills them from the bean, wires click listeners, builds the
     * menu entries, then asks RongIM asynchronously for the pin and notification state.
     */
    private void initView() {

        // If the extra is missing, bean stays null and the whole fill-in block below is skipped,
        // leaving the layout's defaults in place.
        if(getIntent() != null){
            bean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
        }

        //添加观察者
        NoticeObserver.getInstance().addObserver(this);
        groupHeadImg = (ImageView) findViewById(R.id.group_info_details_activity_img);
        nameText = (TextView) findViewById(R.id.group_info_details_activity_name);
        numText = (TextView) findViewById(R.id.group_info_details_activity_num);
        qrImg = (ImageView) findViewById(R.id.group_info_details_activity_qr_img);
        mpLinear = (LinearLayout) findViewById(R.id.group_info_details_activity_mp_linear);
        mpText = (TextView) findViewById(R.id.group_info_details_activity_mp);
        linear1 = (RelativeLayout) findViewById(R.id.group_info_details_activity_linear1);//群公告
        linear2 = (RelativeLayout) findViewById(R.id.group_info_details_activity_linear2);//作业
        linear3 = (RelativeLayout) findViewById(R.id.group_info_details_activity_linear3);//向老师提问
        linear4 = (LinearLayout) findViewById(R.id.group_info_details_activity_linear4);//光荣榜
        linear5 = (LinearLayout) findViewById(R.id.group_info_details_activity_linear5);//学情
        redImg1 = (ImageView) findViewById(R.id.red_img1);
        redImg2 = (ImageView) findViewById(R.id.red_img2);
        redImg3 = (ImageView) findViewById(R.id.red_img3);

        nImg = (ImageView) findViewById(R.id.img_n);
        nText = (TextView) findViewById(R.id.text_n);

        manageGroupLinear = (LinearLayout) findViewById(R.id.group_info_details_activity_manage_group_linear);
        memLinear1 = (LinearLayout) findViewById(R.id.group_info_details_activity_mem_linear1);
        memLinear = (LinearLayout) findViewById(R.id.group_info_details_activity_mem_linear);
        addImg = (ImageView) findViewById(R.id.group_info_details_activity_add_img);

        recordLinear = (LinearLayout) findViewById(R.id.group_info_details_activity_record_linear);//查找聊天记录
        mdrLinear = (LinearLayout) findViewById(R.id.group_info_details_activity_mdr_linear);//消息免打扰
        mdrCheck = (ImageView) findViewById(R.id.group_info_details_activity_mdr_check);
        topLinear = (LinearLayout) findViewById(R.id.group_info_details_activity_top_linear);//设置群置顶
        topCheck = (ImageView) findViewById(R.id.group_info_details_activity_top_check);

        // The handler gets its listener before getMemData sends the first request, so the
        // member-list reply is delivered to handlerListener.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);

        //获取数据
        if(bean != null){
            // The nickname is shown in the nickname row and is also the value prefilled when the
            // edit screen opens.
            groupMp = bean.nickname;

            mpText.setText(groupMp);
            nameText.setText(bean.name);
            numText.setText(bean.group_no);
            GlideUtils.disPlayImage(context,bean.avatar,groupHeadImg);
            GlideUtils.disPlayImage(context,bean.qrcode,qrImg);

            //获取群成员列表
            getMemData();

            //是否显示群管理
            if(bean.user_type != null){
                // Only user_type "2" shows the group-management row; a null user_type shows the
                // out_group toast and leaves the row as laid out.
                if(bean.user_type.equals("2")){
                    manageGroupLinear.setVisibility(View.VISIBLE);
                }else{
                    manageGroupLinear.setVisibility(View.GONE);
                }
            }else{
                ToastUtil.showToast(context, getResources().getString(R.string.out_group),0);
            }

            //判断类型
            if(bean.type.equals("1") || bean.type.equals("2") ||
                    ((bean.type.equals("3") || bean.type.equals("4")) && bean.identity.equals("学生")) ||
                    (bean.type.equals("4") && bean.identity.equals("班干部"))
                    ){
                // Types "1" and "2", and the listed identities of types "3" and "4", hide the
                // fifth entry and relabel the fourth with the bd_img icon; for example type "4"
                // with identity "班干部" matches here, so the next branch acts only for "家长".
                linear5.setVisibility(View.GONE);
                nImg.setBackgroundResource(R.drawable.bd_img);
                nText.setText("光荣榜");
            }else if(bean.type.equals("4") && (bean.identity.equals("家长") || bean.identity.equals("班干部")  )){
                // Type "4" with identity "家长" sees neither the fourth nor the fifth entry.
                linear4.setVisibility(View.GONE);
                linear5.setVisibility(View.GONE);
            }else{
                // Every other combination, such as type "3" with identity "家长", shows the fifth
                // entry and leaves the fourth as laid out.
                linear5.setVisibility(View.VISIBLE);
            }

        }

        //监听
        headLeft.setOnClickListener(this);
        // headRight opens the overflow menu and headLeft closes the screen; both are header views
        // from BaseActivity.
        headRight.setOnClickListener(this);
        qrImg.setOnClickListener(this);
        linear1.setOnClickListener(this);
        linear2.setOnClickListener(this);
        linear3.setOnClickListener(this);
        linear4.setOnClickListener(this);
        linear5.setOnClickListener(this);
        manageGroupLinear.setOnClickListener(this);
        recordLinear.setOnClickListener(this);
        mdrLinear.setOnClickListener(this);
        topLinear.setOnClickListener(this);
        mpLinear.setOnClickListener(this);
        addImg.setOnClickListener(this);
        memLinear1.setOnClickListener(this);

        // Ids are 1-based strings, so types[0] gets id "1" and types[2] gets id "3".
        for(int i = 0;i < types.length;i++){
            TypeChooseBean typeBean = new TypeChooseBean();
            typeBean.id = ""+(i+1);
            typeBean.name = types[i];
            typeList.add(typeBean);
        }


        //是否置顶
        if(RongIM.getInstance() != null){
            // Asynchronous; isTop and topCheck change only when RongIM returns a conversation, and
            // errors leave the default unpinned state.
            RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, bean.id,
                    new RongIMClient.ResultCallback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation conversation) {
                            if(conversation != null){
                                if(conversation.isTop()){
                                    isTop = true;
                                    topCheck.setBackgroundResource(R.drawable.check_img1_press);
                                }else{
                                    isTop = false;
                                    topCheck.setBackgroundResource(R.drawable.check_img1);
                                }
                            }
                        }
                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
        }

        //是否消息免打扰
        if(RongIM.getInstance()!=null){
            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, bean.id, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                    // DO_NOT_DISTURB sets isMdr and the pressed icon; any other status counts as
                    // notifications on.
                    if(conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB){
                        isMdr = true;
                        mdrCheck.setBackgroundResource(R.drawable.check_img1_press);
                    }else{
                        isMdr = false;
                        mdrCheck.setBackgroundResource(R.drawable.check_img1);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }


    }

    //获取群成员列表
    private void getMemData() {
        // The reply comes back as msg.what 20, which rebuilds the avatar strip; this is called
        // again when members are deleted or a member's avatar changes.
        JsonUtils.groupUserList(context,userBean.token,bean.id,"","1",1,"6",20,handler);
    }

    @Override
    public void onClick(View v) {
        // Each entry that opens a child screen needs bean and shows the data_error1 toast when it
        // is null.
        switch (v.getId()){
                case R.id.head_right:
                    // Opens the bottom menu built from typeList.
                    showDataDialogs(typeList,0);
                    break;
                case R.id.head_left:
                    // Back closes this screen without further calls.
                    finish();
                    break;
                case R.id.group_info_details_activity_qr_img:
                    if(bean != null){
                        Intent intent = new Intent(context,GroupQrCodeActivity.class);
                        intent.putExtra("flag",1);
                        intent.putExtra("url",bean.qrcode);
                        startActivity(intent);
                    }else{
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1),0);
                    }
                    break;
                // Notice, homework and question screens each receive the full group bean, not just
                // the id.
                case R.id.group_info_details_activity_linear1://群公告
                    if(bean != null){
                        Intent intent = new Intent(context,GroupNoticeActivity.class);
                        intent.putExtra("GroupDetailsBean",bean);
                        startActivity(intent);
                    }else{
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1),0);
                    }
                    break;
                case R.id.group_info_details_activity_linear2://作业
                    if(bean != null){
                        Intent intent = new Intent(context,WorkListActivity.class);
                        intent.putExtra("GroupDetailsBean",bean);
                        startActivity(intent);
                    }else{
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1),0);
                    }
                    break;
                case R.id.group_info_details_activity_linear3://提问
                    if(bean != null) {
                        Intent intent = new Intent(context, AskQuestionActivity.class);
                        intent.putExtra("GroupDetailsBean", bean);
                        startActivity(intent);
                    }else{
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1),0);
                    }
                    break;
                case R.id.group_info_details_activity_linear4://老师and管理员光荣榜成绩
                    if(bean != null) {
                        // Uses the same test that relabelled this entry in initView, so the
                        // matching roles open GuangRongBangActivity; combinations not matched
                        // above open GradeActivity with the group id.
                        if(bean.type.equals("1") || bean.type.equals("2") ||
                                ((bean.type.equals("3") || bean.type.equals("4")) && bean.identity.equals("学生")) ||
                                (bean.type.equals("4") && bean.identity.equals("班干部"))
                                ){
                            Intent intent = new Intent(context, GuangRongBangActivity.class);
                            intent.putExtra("gid", bean.id);
                            startActivity(intent);
                        }else if(bean.type.equals("1") || bean.type.equals("2")){
                            //光荣榜
                            Intent intent = new Intent(context, GuangRongBangActivity.class);
                            intent.putExtra("gid", bean.id);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(context, GradeActivity.class);
                            intent.putExtra("gid", bean.id);
                            startActivity(intent);
                        }
                    }else{
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1),0);
                    }
                    break;
                case R.id.group_info_details_activity_linear5://学情
                    if(bean != null) {
                        // The fifth entry opens the same GuangRongBangActivity with the group id.
                        Intent intent = new Intent(context, GuangRongBangActivity.class);
                        intent.putExtra("gid", bean.id);
                        startActivity(intent);
                    }else{
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1),0);
                    }
                    break;
                case R.id.group_info_details_activity_mp_linear: {//昵称
                    // Edits the nickname in EditInfoActivity with flag 8 and the current value;
                    // the result returns to onActivityResult under request code 101.
                    Intent intent = new Intent(context, EditInfoActivity.class);
                    intent.putExtra("flag",8);
                    intent.putExtra("s",groupMp);
                    startActivityForResult(intent,101);
                    break;
                }
                case R.id.group_info_details_activity_mem_linear1:
                    // The member list and invite screens both take the whole bean.
                    if(bean != null) {
                        Intent intent = new Intent(context, GroupMemberListActivity.class);
                        intent.putExtra("GroupDetailsBean", bean);
                        startActivity(intent);
                    }else{
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1),0);
                    }
                    break;
                case R.id.group_info_details_activity_add_img:
                    if(bean != null){
                        Intent intent = new Intent(context,GroupForFriendListActivity.class);
                        intent.putExtra("GroupDetailsBean",bean);
                        startActivity(intent);
                    }else{
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1),0);
                    }
                    break;
                case R.id.group_info_details_activity_manage_group_linear:
                    if(bean != null) {
                        Intent intent = new Intent(context, GroupManageActivity.class);
                        intent.putExtra("GroupDetailsBean", bean);
                        startActivity(intent);
                    }else{
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1),0);
                    }
                    break;
                case R.id.group_info_details_activity_record_linear://查找聊天记录
                    // Builds a search result for this group with an empty filter string and an
                    // empty message list before opening the search screen.
                    Intent searchIntent = new Intent(context, SealSearchChattingDetailActivity.class);
                    searchIntent.putExtra("filterString", "");
                    ArrayList<io.rong.imlib.model.Message> arrayList = new ArrayList<>();
                    searchIntent.putParcelableArrayListExtra("filterMessages", arrayList);
                    SealSearchConversationResult mResult = new SealSearchConversationResult();
                    Conversation conversation = new Conversation();
                    conversation.setTargetId(bean.id);
                    conversation.setConversationType(Conversation.ConversationType.GROUP);
                    mResult.setConversation(conversation);
                    // The portrait is set only when non-empty, and the title falls back to the
                    // group id when the name is empty.
                    if (bean != null) {
                        String portraitUri = bean.avatar;
                        mResult.setId(bean.id);
                        if (!TextUtils.isEmpty(portraitUri)) {
                            mResult.setPortraitUri(portraitUri);
                        }
                        if (!TextUtils.isEmpty(bean.name)) {
                            mResult.setTitle(bean.name);
                        } else {
                            mResult.setTitle(bean.id);
                        }
                        searchIntent.putExtra("searchConversationResult", mResult);
                        searchIntent.putExtra("flag", SEARCH_TYPE_FLAG);
                        startActivity(searchIntent);
                    }
                    break;
                case R.id.group_info_details_activity_mdr_linear://消息免打扰
                    // Requests the opposite of isMdr; the callback sets the flag from the status
                    // RongIM returns, not from the value that was requested.
                    Conversation.ConversationNotificationStatus cns;
                    if(!isMdr){
                        cns = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
                    }else{
                        cns = Conversation.ConversationNotificationStatus.NOTIFY;
                    }
                    RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, bean.id, cns, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        @Override
                        public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                            // Only DO_NOT_DISTURB and NOTIFY change the flag and icon; any other
                            // returned status leaves both as they were.
                            if(conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB){
                                isMdr = true;
                                mdrCheck.setBackgroundResource(R.drawable.check_img1_press);
                            }else if(conversationNotificationStatus == Conversation.ConversationNotificationStatus.NOTIFY){
                                isMdr = false;
                                mdrCheck.setBackgroundResource(R.drawable.check_img1);
                            }
                        }
                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // On failure isMdr and the icon are unchanged, so the toggle still
                            // shows the old state.
                            ToastUtil.showToast(context,"设置失败",0);
                        }
                    });
                    break;
                case R.id.group_info_details_activity_top_linear://设置群置顶
                    // Skipped when the group id is empty or RongIM has no instance, so the tap
                    // then does nothing.
                    if(!TextUtils.isEmpty(bean.id) && RongIM.getInstance()!=null){
                        // Sends !isTop, and on success flips isTop instead of reading the returned
                        // Boolean, so the flag and icon follow the request sent; failures only
                        // show a toast.
                        RongIM.getInstance().setConversationToTop(Conversation.ConversationType.GROUP,bean.id,!isTop, new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        SysPrintUtil.pt("设置结果为",aBoolean+"");
                                        isTop = !isTop;
                                        if(isTop){
                                            topCheck.setBackgroundResource(R.drawable.check_img1_press);
                                        }else{
                                            topCheck.setBackgroundResource(R.drawable.check_img1);
                                        }
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        ToastUtil.showToast(context,"设置失败",0);
                                    }
                                });
                    }
                    break;
        }
    }


    //内部数据交互
    @Override
    public <T> void update(String key, T t) {
        // Called through NoticeObserver with a key and a payload; every key that reads the payload
        // casts it to String.
        if(key.equals("NOTICE_DISMISS_GROUP")){
            // The group was dismissed elsewhere, so this screen closes.
            finish();
        }else if(key.equals("NOTICE_SILENT_GROUP")){
            // Silence and check-type changes only patch bean, so screens opened later with it see
            // the new values.
            bean.is_silent = (String) t;
        }else if(key.equals("NOTICE_CHECK_TYPE_GROUP")){
            bean.check_type = (String) t;
        }else if(key.equals("NOTICE_DELTE_MEM")){
            // A member was removed elsewhere, so the avatar strip is fetched again.
            getMemData();
        }else if(key.equals("NOTICE_EDITGROUPUSER_SF")){
            bean.identity = (String) t;
        }else if(key.equals("NOTICE_EDITGROUPUSER_ZC")){
            bean.job = (String) t;
        }else if(key.equals("NOTICE_UPDATE_GROUP_NAME")){
            // The payload has two comma-separated parts with the new name second; for example
            // "g1,Math" shows "Math".
            String[] s = ((String)t).split(",");
            nameText.setText(s[1]);
            bean.name = s[1];
        }else if(key.equals("NOTICE_UPDATE_GROUP_HEAD_IMG")){
            String[] s = ((String)t).split(",");
            // Same two-part payload; the second part is the new avatar URL, which is reloaded into
            // the header image.
            bean.avatar = s[1];
            GlideUtils.disPlayImage(context,bean.avatar,groupHeadImg);
        }else if(key.equals("NOTICE_CHECK_TYPE_GROUP1")){
            // Limit -1 keeps trailing empty parts, so "question," still yields an empty answer at
            // s[1] instead of a one-element array.
            String[] s = ((String)t).split(",", -1);
            bean.question = s[0];
            bean.answer = s[1];
        }else if(key.equals("NOTICE_EDITGROUPUSER_HEAD_IMG")){
            getMemData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //待完成事务
        JsonUtils.noReadCount(context,bean.id,userBean.token,109,handler);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 with result code 200 counts as a saved nickname; other results leave it
        // unchanged.
        if(requestCode == 101 && resultCode == 200){
            if(data != null){
                groupMp = data.getStringExtra("s");
                mpText.setText(groupMp);
                // The new nickname is shown before the server replies; the reply comes back as
                // what 74, which broadcasts NOTICE_CHANGE_MP.
                JsonUtils.editGroupUser(context,userBean.token,bean.id,userBean.uid,"","","",groupMp,74,handler);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills a bottom ScoreDialog with one row per entry and hides the divider under the last row;
     * each row's tag is its list index, which the click handler maps to share, report or quit.
     * With a null or empty list, only the back button works.
     */
    public void showDataDialogs(List<TypeChooseBean> list, final int flag) {

        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_data_dialog,R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.select_data_dialog_linear);
        // Cleared first so rows from the layout itself don't mix with the generated rows.
        linearLayout.removeAllViews();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TypeChooseBean bean = list.get(i);
                View view = mInflater.inflate(R.layout.data_choose_view_item, null);

                TextView textView = (TextView) view.findViewById(R.id.data_choose_view_item_text);
                textView.setText(bean.name);
                textView.setTag(i);

                View lineView = view.findViewById(R.id.data_choose_view_item_line);

                // With three entries, rows 0 and 1 keep their divider and row 2 hides it.
                if (i == list.size() - 1) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
                linearLayout.addView(view);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the action runs; the report and quit pop-ups
                        // are both anchored on headLeft.
                        dialog.dismiss();
                        int pos = (int) v.getTag();
                        if(pos == 0){
                            //分享群
                            Intent intent = new Intent(context,InviteActivity.class);
                            startActivity(intent);
                        }else if(pos == 1){
                            //举报
                            initReportPopWindow(headLeft);
                        }else if(pos == 2){
                            //退出群
                            initDelWindow(headLeft);
                        }


                    }
                });
            }
        }

        // The dialog's back control only dismisses it.
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    //退出该群
    public void initDelWindow(View v) {

        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView titleText = (TextView) view.findViewById(R.id.del_pop_view_title);
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);
        titleText.setText(getResources().getString(R.string.sure_quit_group));

        popupWindow = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, true);
        // 设置好参数之后再show
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //获取屏幕和PopupWindow的width和height
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0,0);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // Shown at the origin because the pop-up fills the parent in both directions.
        popupWindow.showAtLocation(v,
                Gravity.NO_GRAVITY, 0, 0);

        //设置PopuWindown弹出窗体可点击
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
                // The loading dialog stays up until handlerListener dismisses it when the reply
                // arrives.
                LoadDialog.show(context,context.getResources().getString(R.string.deling));
                JsonUtils.quitGroup(context,userBean.token,bean.id,57,handler);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });
    }

    //举报
    public void initReportPopWindow(View v) {

        View view = LayoutInflater.from(context).inflate(R.layout.onther_info_pop_view2, null);
        TextView text1 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text1);
        TextView text3 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text3);
        TextView text4 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text4);
        TextView text5 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text5);
        TextView text6 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text6);
        TextView cancelTv = (TextView) view.findViewById(R.id.onther_info_pop_view2_cancel);

        popupWindow = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, true);
        // 设置好参数之后再show
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Unlike the quit pop-up, this one sets an animation style before it is shown.
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        //设置PopuWindown弹出窗体可点击
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });

        text1.setOnClickListener(onClickListener);
        text3.setOnClickListener(onClickListener);
        text4.setOnClickListener(onClickListener);
        text5.setOnClickListener(onClickListener);
        text6.setOnClickListener(onClickListener);
    }

    /**
     * Casts the clicked view to TextView, so it may only be attached to TextViews; the report
     * reply arrives as what 112.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = ((TextView)v).getText().toString();
            if(popupWindow != null){
                popupWindow.dismiss();
            }
            LoadDialog.show(context,getResources().getString(R.string.loading));
            JsonUtils.reportGroup(context,userBean.token,bean.id,content,112,handler);
        }
    };



    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Each reply's obj is an array: [0] the payload, [1] the status code as a String, [2]
            // the message shown on failure.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];

            // Dismissed for every reply, so the loading dialog from quit or report closes whatever
            // the result.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 20:
                        final List<GroupMemberListBean> resultList = (List<GroupMemberListBean>) objs[0];
                        // Old avatars are removed first so repeated refreshes don't stack; an
                        // empty or null list leaves the strip blank.
                        memLinear.removeAllViews();
                        if (resultList != null && resultList.size() > 0) {
                            for (int i = 0; i < resultList.size(); i++) {
                                final GroupMemberListBean bean1 = resultList.get(i);
                                View view = mInflater.inflate(R.layout.group_head_img_item,null);
                                RelativeLayout rela = (RelativeLayout) view.findViewById(R.id.rela);
                                ImageView headImg = (ImageView) view.findViewById(R.id.group_head_img_item_head_img);
                                GlideUtils.disPlayImgAvder(context,bean1.avatar,headImg);

                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rela.getLayoutParams();
                                // Six avatars share the screen width minus 45dp and the add
                                // button; for example a 1080px screen, 135px for 45dp and a 120px
                                // button give (1080-135-120)/6 = 137.5, stored as 137.
                                params.width = (int) ((screenSize.screenW * 1.0f - DensityUtils.dp2px(context,45f) - getViewWidth(addImg))/6.0f);
                                rela.setLayoutParams(params);

                                headImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(bean != null){
                                            Intent intent = new Intent(context,GroupMemberDetailsInfoActivity.class);
                                            intent.putExtra("GroupDetailsBean",bean);
                                            // Passes the group bean together with the tapped
                                            // member's uid.
                                            intent.putExtra("uid",bean1.uid);
                                            startActivity(intent);
                                        }else{
                                            ToastUtil.showToast(context, getResources().getString(R.string.data_error1),0);
                                        }

                                    }
                                });
                                memLinear.addView(view);
                            }
                        }
                        break;
                    case 57://退出
                        //清空后退出群组
                        RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, bean.id, new RongIMClient.ResultCallback<Conversation>() {
                            @Override
                            public void onSuccess(Conversation conversation) {
                                RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, bean.id, new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, bean.id, null);
                                    }
                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                });
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                        ToastUtil.showToast(context,getResources().getString(R.string.quit_success),0);
                        finish();
                        //通知已退出该群
                        NoticeObserver.getInstance().notifyObservers("NOTICE_QUIT_GROUP",bean.id);
                        break;
                    case 112://举报
                        ToastUtil.showToast(context,getResources().getString(R.string.jb_success),0);
                        break;
                    case 74:
                        // Broadcast only after the server accepts the nickname, with the value set
                        // in onActivityResult.
                        NoticeObserver.getInstance().notifyObservers("NOTICE_CHANGE_MP",groupMp);
                        break;
                    case 109:
                        // Only the first entry is read; a zero count hides its dot, and any other
                        // value shows it.
                        List<NoReadCountBean> resultList2 = (List<NoReadCountBean>) objs[0];
                        if(resultList2 != null && resultList2.size() > 0){
                            NoReadCountBean bean = resultList2.get(0);
                            if(bean.notice == 0){
                                redImg1.setVisibility(View.GONE);
                            }else{
                                redImg1.setVisibility(View.VISIBLE);
                            }
                            if(bean.work == 0){
                                redImg2.setVisibility(View.GONE);
                            }else{
                                redImg2.setVisibility(View.VISIBLE);
                            }
                            if(bean.question == 0){
                                redImg3.setVisibility(View.GONE);
                            }else{
                                redImg3.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // "-1" calls the inherited netError and other codes show the server message in
                // objs[2], but member-list replies (what 20) fail silently in both cases.
                if (msg.what != 20){
                    netError();
                }
            } else {
                if (msg.what != 20){
                    ToastUtil.showToast(context, (String) objs[2],0);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so NoticeObserver stops calling update on a destroyed activity.
        NoticeObserver.getInstance().removeObserver(this);
    }


}
