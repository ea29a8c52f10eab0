/*
 * Shows one group's members and teams on two pages and runs teacher actions on them: multi-select
 * commenting, random picks, a countdown timer, score resets, sorting, list style and avatar size.
 * The group bean comes in the launching intent. The two fragments read it back through
 * getHomeGroupListBean and register a MemberStyleCallback and a TeamStyleCallback, so this screen
 * can push style, selection, sort and size changes to them. Selections come back through
 * NoticeObserver updates, which update() turns into the bottom button's label and into the lists
 * sent to GroupCommentActivity. Network replies reach a MyHandler, and their what code (60, 61,
 * 95) matches the code each JsonUtils request was sent with. The shared fields pos, isClick,
 * restartType and popupWindow are read by most handlers.
 */
package com.oblania.lzEducationApp.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.GroupSizeBean;
import com.oblania.lzEducationApp.adapter.RandomResultGridAdapter;
import com.oblania.lzEducationApp.adapter.RandomResultGridAdapter1;
import com.oblania.lzEducationApp.adapter.SetGradeRuleActivity;
import com.oblania.lzEducationApp.bean.CommentType;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.bean.GroupTeamListBean;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.bean.TeamUserListBean;
import com.oblania.lzEducationApp.fragment.GroupStudentListFragment;
import com.oblania.lzEducationApp.fragment.GroupTeamFragment;
import com.oblania.lzEducationApp.util.AdvancedCountdownTimer;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.RandomTool;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.NoScrollViewPager;
import com.oblania.lzEducationApp.view.PagerSlidingTabStrip;
import com.oblania.lzEducationApp.view.SeekBarView;
import com.karics.library.zxing.android.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ueueo.log.UELog;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//群成员页
public class GroupMemberActivity extends BaseActivity implements View.OnClickListener, NoticeObserver.Observer {
    /**
     * Row holding the multi-select, random and countdown buttons. It is hidden while selection or
     * reset mode is active, and dpText is shown in its place.
     */
    private LinearLayout typeLinear;
    /**
     * Hint shown only in reset mode, and only while at least one student or team is selected (see
     * update).
     */
    private TextView tsText;
    /**
     * Bottom action button used in selection mode. Its label and colours come from update(). Its
     * click opens the comment screen or the reset confirmation, depending on restartType.
     */
    private TextView dpText;
    private LinearLayout textView1,textView2,textView3;
    /**
     * Sort entry. It is shown on the member page and made invisible on the team page, so
     * sortResult only ever goes to the member callback.
     */
    private RelativeLayout sortRela;
    private ImageView sortImg;
    /**
     * Style toggle. Its icon is gz_img while the current page's style flag is true and lb_img
     * while it is false.
     */
    private RelativeLayout styleRela;
    private ImageView styleImg;
    /**
     * Tab strip bound to viewpagerview. setEnClick(false) on it, together with setNoScroll(true)
     * on the pager, locks the page while selecting.
     */
    private PagerSlidingTabStrip pagersliding;
    private NoScrollViewPager viewpagerview;
    private MyPagerAdapter adapter;
    /**
     * Page titles. Their length sets the adapter's page count, so fragments must hold the same
     * number of entries in the same order: index 0 is the student list, index 1 the team page.
     */
    private String[] TITLES = {"人员列表", "群团队"};
    private List<Fragment> fragments = new ArrayList<>();//存放Fragement页面
    private HomeGroupListBean bean;
    /**
     * Style flag of page 0. It is passed to memberStyleResult before being flipped, and to
     * memberSizeResult whenever the avatar size changes.
     */
    private boolean isMemList = false;//是否是卡片式
    /**
     * Style flag of page 1, used the same way as isMemList but with the team callback.
     */
    private boolean isTeamList = false;//是否是卡片式
    /**
     * Index of the visible page, set in onPageSelected. Branches test only 0 (members) and 1
     * (teams).
     */
    private int pos = 0;
    /**
     * Set by the member page through setMemberStyleCallback. Every call site null-checks it, so
     * nothing is sent to the member page until it registers.
     */
    public interface MemberStyleCallback{
        void memberStyleResult(boolean isCard);//是否是卡片式
        void memberCheckResult(boolean isClick,CommentType type);//是否是非点击状态
        void sortResult(int result);//排序结果
        void memberSizeResult(int result,boolean isList);//头像大小结果
    }
    public MemberStyleCallback memberStyleCallback;
    /**
     * Team page counterpart of MemberStyleCallback. It has no sort method because sorting is
     * offered only on the member page.
     */
    public interface TeamStyleCallback{
        void teamStyleResult(boolean isPic);//是否是大图
        void teamCheckResult(boolean isClick,CommentType type);//是否是非点击状态
        void teamSizeResult(int result,boolean isList);//头像大小结果
    }
    /**
     * Non-null while a countdown runs or is paused. A null value makes the next start build a new
     * timer from the four digits; otherwise start resumes this one.
     */
    private AdvancedCountdownTimer countDownTimer;
    public TeamStyleCallback teamStyleCallback;
    /**
     * One field shared by every popup. Each init*Window overwrites it, so the dismiss calls in the
     * listeners close whichever popup was opened last.
     */
    private PopupWindow popupWindow;
    /**
     * True while selection or reset mode is active. The callbacks receive the value from before
     * the flip: false when entering, true when leaving through recoverPage.
     */
    private boolean isClick=false;
    /**
     * Size of selectStudentList as last reported by update(). The dp button treats 0 as nothing
     * selected.
     */
    private int commentStudentNum=0;//点评学生或者组的数量
    private List<GroupStudentListBean> selectStudentList;
    /**
     * Team counterpart of commentStudentNum, paired with selectTeamList.
     */
    private int commentTeamNum=0;//点评学生或者组的数量
    private List<GroupTeamListBean> selectTeamList;
    private RxPermissions rxPermissions;
    private MyHandler handler;
    /**
     * Latest full student list, pushed by the student fragment through numCall. Random picks draw
     * from it, and it stays null until the fragment first reports.
     */
    private List<GroupStudentListBean> groupStudentList;
    private List<GroupTeamListBean> groupTeamList;
    /**
     * Team chosen from a single-team tap. It is kept so that the reply to request 95 and the later
     * comment or edit intents know which team they refer to.
     */
    private GroupTeamListBean tempTeamBean;
    /**
     * Students still ticked in the random-result popup. The field is reused across popups and
     * cleared each time a result popup opens.
     */
    private List<GroupStudentListBean> checkList=new ArrayList<>();
    /**
     * Members still ticked in the team-member popup. It is rebuilt from the adapter's items on
     * every selection change and again on send.
     */
    private List<TeamUserListBean> teamCheckList=new ArrayList<>();
    /**
     * update() sets this from the notice key, and the dp button click branches on it.
     */
    private int restartType=-1;//-1代表不是复位分数  1代表复位分数
    /**
     * Avatar zoom level 1 to 5 for this group. It is loaded when the size popup opens, changed
     * live by the size buttons, and written out by saveSize.
     */
    private int size=0;
    /**
     * Comma-joined ids from the last reset request. They are sent again in the reset notification
     * after the server answers 200.
     */
    private String restartIds="";
    /**
     * initView runs last because it needs the content view and uses header fields this class
     * inherits (headTitle, headRight, headLeft and their parts).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_member_activity);
        init();
        initStat();
        initView();
    }
    /**
     * Reads the group bean, sets up the header by role, binds the pager and tabs, registers click
     * listeners, and creates the two page fragments.
     */
    private void initView() {
        if(getIntent()!=null){
            // The group bean must be present: the role checks just below dereference it without a
            // null test.
            bean = (HomeGroupListBean) getIntent().getSerializableExtra("HomeGroupListBean");
        }
        if(bean!=null){
            headTitle.setText(bean.name);
        }
        // The handler's listener is handlerListener. Registering with NoticeObserver here is
        // balanced by removeObserver in onDestroy.
        rxPermissions = new RxPermissions(this);
        handler=new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        NoticeObserver.getInstance().addObserver(this);
        // The "more" menu is offered to user type "2", to school-manager identities in group types
        // "1" and "2", and to the listed teacher-like identities in group types "3" and "4".
        // Everyone else gets an invisible header button.
        if(bean.type.equals("2")){
            headRight.setVisibility(View.VISIBLE);
            headRightText.setVisibility(View.GONE);
            headRightImg.setVisibility(View.VISIBLE);
            headRightImg.setBackgroundResource(R.drawable.more_img);
        }else {
            // The teacher-like identity test below uses String.contains on one comma-joined
            // string, so any identity that is a substring of it passes.
            if((bean.group_type.equals("2")||bean.group_type.equals("1"))&&
                    bean.identity.equals("学校管理者")){
                headRight.setVisibility(View.VISIBLE);
                headRightText.setVisibility(View.GONE);
                headRightImg.setVisibility(View.VISIBLE);
                headRightImg.setBackgroundResource(R.drawable.more_img);
            }else if((bean.group_type.equals("3")||bean.group_type.equals("4"))&&
                    "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(bean.identity)){
                headRight.setVisibility(View.VISIBLE);
                headRightText.setVisibility(View.GONE);
                headRightImg.setVisibility(View.VISIBLE);
                headRightImg.setBackgroundResource(R.drawable.more_img);
            }else {
                // INVISIBLE rather than GONE keeps the header layout's spacing.
                headRight.setVisibility(View.INVISIBLE);
            }
        }
        typeLinear= (LinearLayout) findViewById(R.id.group_member_activity_type_linear);
        tsText= (TextView) findViewById(R.id.group_member_activity_ts);
        dpText= (TextView) findViewById(R.id.group_member_activity_dp_text);
        textView1= (LinearLayout) findViewById(R.id.group_member_activity_text1);
        textView2= (LinearLayout) findViewById(R.id.group_member_activity_text2);
        textView3= (LinearLayout) findViewById(R.id.group_member_activity_text3);
        sortRela= (RelativeLayout) findViewById(R.id.group_member_activity_sort_rela);
        sortImg= (ImageView) findViewById(R.id.group_member_activity_sort);
        styleRela= (RelativeLayout) findViewById(R.id.group_member_activity_style_rela);
        styleImg= (ImageView) findViewById(R.id.group_member_activity_style_img);
        pagersliding = (PagerSlidingTabStrip) findViewById(R.id.group_member_activity_tabs);
        viewpagerview = (NoScrollViewPager) findViewById(R.id.group_member_activity_viewpager);
        // The adapter serves the fragments list, which is filled later in this method. The pager
        // asks for items only once it lays out.
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewpagerview.setAdapter(adapter);
        // 分页模块预留间距
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        // 4 dp is converted to pixels for the current density. For example, at density 2.0 the
        // margin is 8 px.
        viewpagerview.setPageMargin(pageMargin);
        //3、绑定PagerSlidingTabStrip和ViewPager  注意此行代码需放置在绑定适配器之后
        pagersliding.setViewPager(viewpagerview);
        // Page 0 is the student list. pos also starts at 0, so the two agree before any page
        // change.
        viewpagerview.setCurrentItem(0);
        viewpagerview.setOffscreenPageLimit(0);
        // The listener is given to the tab strip. It keeps pos and the style and sort controls in
        // step with the visible page.
        pagersliding.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The icon follows the newly shown page's own flag, so each page remembers its
                // style separately.
                pos =i;
                if(pos==0){
                    sortRela.setVisibility(View.VISIBLE);
                    if(isMemList){
                        styleImg.setBackgroundResource(R.drawable.gz_img);
                    }else {
                        styleImg.setBackgroundResource(R.drawable.lb_img);
                    }
                }else if(pos==1){
                    sortRela.setVisibility(View.INVISIBLE);
                    if(isTeamList){
                        styleImg.setBackgroundResource(R.drawable.gz_img);
                    }else {
                        styleImg.setBackgroundResource(R.drawable.lb_img);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Every action goes through onClick below, which switches on the view id.
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        sortRela.setOnClickListener(this);
        styleRela.setOnClickListener(this);
        dpText.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        // The insertion order is the page order: students at 0, teams at 1. It must match TITLES.
        GroupStudentListFragment groupMemberListFragment = new GroupStudentListFragment();
        GroupTeamFragment groupTeamFragment=new GroupTeamFragment();
        fragments.add(groupMemberListFragment);
        fragments.add(groupTeamFragment);
        // The fragments report their loaded lists. These are the pools for random picks, and they
        // stay null until first reported.
        groupMemberListFragment.setMemberNumCallback(new GroupStudentListFragment.MemberNumCallback() {
            @Override
            public void numCall(List<GroupStudentListBean> sList) {
                groupStudentList=sList;
            }
        });
        groupTeamFragment.setTeamNumCallback(new GroupTeamFragment.TeamNumCallback() {
            @Override
            public void numCall(List<GroupTeamListBean> sList) {
                groupTeamList=sList;
            }
        });
    }
    //班级bean,便于fragment取
    public HomeGroupListBean getHomeGroupListBean(){
        return bean;
    }
    /**
     * Dispatches header, sort, style, action-row and bottom-button clicks. Most branches depend on
     * pos, isClick and restartType.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_right://编辑右上角点击
                initMorePopWindow(view);//主要动作以及功能
                break;
            case R.id.head_left://返回上一级目录
                destoryPage();
                break;
            case R.id.group_member_activity_sort_rela://排序
                initSortWindow(view);
                break;
            // Changes the icon first, then tells the page's callback the current flag and flips
            // it. With no callback registered the flag stays as it was.
            case R.id.group_member_activity_style_rela:
                if(pos==0){
                    if(isMemList){
                        styleImg.setBackgroundResource(R.drawable.lb_img);
                    }else {
                        styleImg.setBackgroundResource(R.drawable.gz_img);
                    }
                    if(memberStyleCallback!=null){
                        memberStyleCallback.memberStyleResult(isMemList);
                        isMemList=!isMemList;
                    }
                }else if(pos==1){
                    if(isTeamList){
                        styleImg.setBackgroundResource(R.drawable.lb_img);
                    }else {
                        styleImg.setBackgroundResource(R.drawable.gz_img);
                    }
                    if(teamStyleCallback!=null){
                        teamStyleCallback.teamStyleResult(isTeamList);
                        isTeamList=!isTeamList;
                    }
                }
            break;
            case R.id.group_member_activity_text1://多选
                // Because && binds tighter than ||, this reads as: user type "2", or groups
                // "1"/"2" with school manager, or groups "1"/"2" with student-union member, or
                // group "4" with class officer, or groups "3"/"4" with a listed teacher identity.
                if(bean.type.equals("2")||(bean.group_type.equals("2")||bean.group_type.equals("1"))&&
                        bean.identity.equals("学校管理者")||(bean.group_type.equals("2")||bean.group_type.equals("1"))&&
                        bean.identity.equals("学生会成员")||(bean.group_type.equals("4")&&
                        bean.identity.equals("班干部"))||(bean.group_type.equals("4")&&
                        "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(bean.identity))||
                        (bean.group_type.equals("3")&&
                                "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(bean.identity))){
                    // Locks tabs and swiping so the selection stays on one page until recoverPage
                    // unlocks them.
                    pagersliding.setEnClick(false);
                    viewpagerview.setNoScroll(true);
                    if(pos==0){
                        if(memberStyleCallback!=null){
                            // isClick is still false here, so the fragment is told to enter
                            // selection with COMMENT_MORE.
                            memberStyleCallback.memberCheckResult(isClick,CommentType.COMMENT_MORE);
                        }
                    }else if(pos==1){
                        if(teamStyleCallback!=null){
                            teamStyleCallback.teamCheckResult(isClick,CommentType.COMMENT_MORE);
                        }
                    }
                    // After this flip isClick is true. destoryPage and the back key then leave
                    // selection mode instead of closing the screen.
                    isClick=!isClick;
                    typeLinear.setVisibility(View.GONE);
                    dpText.setVisibility(View.VISIBLE);
                    headLeftImg.setVisibility(View.GONE);
                    headLeftText.setVisibility(View.VISIBLE);
                    headRight.setVisibility(View.INVISIBLE);
                }else if(bean.group_type.equals("1")&&
                        (bean.identity.contains("教师")&&!bean.job.equals("班主任"))){
                    // Group "1" users whose identity contains the teacher word and whose job
                    // differs from the head-teacher value get the same selection mode as the
                    // branch above.
                    pagersliding.setEnClick(false);
                    viewpagerview.setNoScroll(true);
                    if(pos==0){
                        if(memberStyleCallback!=null){
                            memberStyleCallback.memberCheckResult(isClick,CommentType.COMMENT_MORE);
                        }
                    }else if(pos==1){
                        if(teamStyleCallback!=null){
                            teamStyleCallback.teamCheckResult(isClick,CommentType.COMMENT_MORE);
                        }
                    }
                    isClick=!isClick;
                    typeLinear.setVisibility(View.GONE);
                    dpText.setVisibility(View.VISIBLE);
                    headLeftImg.setVisibility(View.GONE);
                    headLeftText.setVisibility(View.VISIBLE);
                    headRight.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.group_member_activity_text2://随机
                // Same role set as multi-select, except the group "1" teacher clause is folded
                // into this one condition. Unlisted roles get no response.
                if(bean.type.equals("2")||(bean.group_type.equals("2")||bean.group_type.equals("1"))&&
                        bean.identity.equals("学校管理者")||(bean.group_type.equals("2")||bean.group_type.equals("1"))&&
                        bean.identity.equals("学生会成员")||(bean.group_type.equals("4")&&
                        bean.identity.equals("班干部")||(bean.group_type.equals("4")&&
                        "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(bean.identity))||
                        (bean.group_type.equals("3")&&
                                "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(bean.identity)))||
                        (bean.group_type.equals("1")&&
                                (bean.identity.contains("教师")&&!bean.job.equals("班主任")))){
                    if(pos==0){
                        // Opens the count picker over the whole student list. Passing 0 keeps the
                        // picker's default count text.
                        if(TextUtil.isValidate(groupStudentList))
                            initRandomPopWindow(view,groupStudentList,0);
                        else ToastUtil.showToast(context,getResources().getString(R.string.no_student_data),0);
                    }else if(pos==1){
                        if(TextUtil.isValidate(groupTeamList)){
                            // Draws one index below the team count and opens the comment screen
                            // for that single team. An empty or missing team list only shows a
                            // toast.
                            List<Integer> serialList= RandomTool.random(groupTeamList.size(),1);
                            List<GroupTeamListBean> tempTeamList=new ArrayList<>();
                            tempTeamList.add(groupTeamList.get(serialList.get(0)));
                            //跳转到点评主页(注意点击全部的时候tempList,是List<GroupTeamListBean>)
                            Intent intent1 = new Intent(context, GroupCommentActivity.class);
                            intent1.putExtra("tempTeamList", (Serializable)tempTeamList);
                            intent1.putExtra("gid",bean.gid);
                            intent1.putExtra("gType",bean.group_type);
                            intent1.putExtra("userType",bean.type);
                            intent1.putExtra("identity",bean.identity);
                            startActivity(intent1);
                            overridePendingTransition(0,0);
                        }else  ToastUtil.showToast(context,getResources().getString(R.string.no_team_data),0);
                    }
                }
                break;
            case R.id.group_member_activity_text3://倒计时
                initCountdownPopWindow(view);
                break;
            case R.id.group_member_activity_dp_text://点评
                // Comment mode. Nothing is sent unless update() has recorded a non-empty selection
                // for the current page.
                if(restartType==-1){//如果不是复位分数
                    if(pos==0){
                        if(commentStudentNum==0||selectStudentList==null){
                            ToastUtil.showToast(context,getResources().getString(R.string.dp_data_null),0);
                        }else {
                            // The selection is passed as Serializable together with the group id,
                            // group type, user type and identity that the comment screen reads.
                            Intent intent = new Intent(context, GroupCommentActivity.class);
                            intent.putExtra("tempStudentList", (Serializable)selectStudentList);
                            intent.putExtra("gid",bean.gid);
                            intent.putExtra("gType",bean.group_type);
                            intent.putExtra("userType",bean.type);
                            intent.putExtra("identity",bean.identity);
                            startActivity(intent);
                            overridePendingTransition(0,0);
                        }
                    }else if(pos==1){
                        if(commentTeamNum==0||selectTeamList==null){
                            ToastUtil.showToast(context,getResources().getString(R.string.dp_data_null1),0);
                        }else {
                            Intent intent = new Intent(context, GroupCommentActivity.class);
                            intent.putExtra("tempTeamList", (Serializable)selectTeamList);
                            intent.putExtra("gid",bean.gid);
                            intent.putExtra("gType",bean.group_type);
                            intent.putExtra("userType",bean.type);
                            intent.putExtra("identity",bean.identity);
                            startActivity(intent);
                            overridePendingTransition(0,0);
                        }
                    }
                }else if(restartType==1){
                    // Reset mode. Rather than resetting at once, a confirmation popup is opened;
                    // type 1 means student ids and 2 means team ids.
                    if(pos==0){
                        if(commentStudentNum==0||selectStudentList==null){
                            ToastUtil.showToast(context,getResources().getString(R.string.restart_data_null),0);
                        }else {
                            //弹出提示窗口
                            initTsWindow(view,selectStudentList,1);
                        }
                    }else if(pos==1){
                        if(commentTeamNum==0||selectTeamList==null){
                            ToastUtil.showToast(context,getResources().getString(R.string.dp_data_null1),0);
                        }else {
                            //弹出提示窗口
                            initTsWindow(view,selectTeamList,2);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shared by the header back arrow and the back key. The first back press leaves selection mode
     * and a second one closes the screen.
     */
    private void destoryPage() {
        if(isClick){
            recoverPage();
        }else {
            finish();
        }
    }

    /**
     * Reverses the selection-mode entry: it restores the action row and header, tells the current
     * page's callback with isClick still true, flips isClick, then unlocks tabs and swiping.
     */
    private void recoverPage() {
        typeLinear.setVisibility(View.VISIBLE);
        dpText.setVisibility(View.GONE);
        headLeftImg.setVisibility(View.VISIBLE);
        headLeftText.setVisibility(View.GONE);
        headRight.setVisibility(View.VISIBLE);
        if(pos==0){
            if(memberStyleCallback!=null){
                memberStyleCallback.memberCheckResult(isClick,CommentType.COMMENT_MORE);
            }
        }else if(pos==1){
            if(teamStyleCallback!=null){
                teamStyleCallback.teamCheckResult(isClick,CommentType.COMMENT_MORE);
            }
        }
        isClick=!isClick;
        pagersliding.setEnClick(true);
        viewpagerview.setNoScroll(false);
    }

    /**
     * Request code 101 is the scanner started from the more menu. Only result code 200 with data
     * counts as a scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==101&&resultCode==200){
            if(data!=null){
                // This local shadows the group field, so the intent extras below use this.bean for
                // group data.
                OtherUserBean bean= (OtherUserBean) data.getSerializableExtra("OtherUserBean");
                //处理扫描结果
                GroupStudentListBean groupStudentListBean = new GroupStudentListBean();
                groupStudentListBean.uid = bean.uid;//用ID判断是否选中
                groupStudentListBean.nickname = bean.nickname;
                groupStudentListBean.avatar = bean.avatar;
                List<GroupStudentListBean> selectStudentList=new ArrayList<>();
                selectStudentList.add(groupStudentListBean);
                Intent intent=new Intent(context,GroupCommentActivity.class);
                intent.putExtra("tempStudentList", (Serializable)selectStudentList);
                intent.putExtra("gid",this.bean.gid);
                intent.putExtra("gType",this.bean.group_type);
                intent.putExtra("userType",this.bean.type);
                intent.putExtra("identity",this.bean.identity);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Observer entry point. The key tells whether a selection came from students or teams, in
     * comment or reset mode, or from a single tap. Unknown keys are ignored.
     */
    @Override
    public <T> void update(String key, T t) {
        if(key.equals("NOTICE_MEM_SELECT")){
            // A plain selection notice switches to comment mode, whatever mode the previous notice
            // set.
            restartType=-1;
            commentStudentNum=0;
            selectStudentList= (List<GroupStudentListBean>) t;
            if(selectStudentList!=null&&selectStudentList.size()>0){
                // A non-empty selection turns the button blue and shows the count between two
                // string resources. A null or empty one greys it out and sets the count to 0.
                dpText.setBackgroundColor(getResources().getColor(R.color.blue_33B0F5));
                dpText.setTextColor(getResources().getColor(R.color.white));
                dpText.setText(getResources().getString(R.string.dp_text1)+selectStudentList.size()+
                        getResources().getString(R.string.dp_text2));
                commentStudentNum=selectStudentList.size();
            }else {
                dpText.setBackgroundColor(getResources().getColor(R.color.gray_EEEEEE));
                dpText.setTextColor(getResources().getColor(R.color.gray_999999));
                dpText.setText(getResources().getString(R.string.dp_text3));
                commentStudentNum=0;
            }
        }else if(key.equals("NOTICE_MEM_SELECT_RESTART")){
            // Reset-mode notices also show tsText while something is selected. The empty label
            // keeps the reset wording with a literal 0.
            restartType=1;
            commentStudentNum=0;
            selectStudentList= (List<GroupStudentListBean>) t;
            if(selectStudentList!=null&&selectStudentList.size()>0){
                tsText.setVisibility(View.VISIBLE);
                dpText.setBackgroundColor(getResources().getColor(R.color.blue_33B0F5));
                dpText.setTextColor(getResources().getColor(R.color.white));
                dpText.setText(getResources().getString(R.string.cz_text1)+selectStudentList.size()+
                        getResources().getString(R.string.cz_text2));
                commentStudentNum=selectStudentList.size();
            }else {
                tsText.setVisibility(View.GONE);
                dpText.setBackgroundColor(getResources().getColor(R.color.gray_EEEEEE));
                dpText.setTextColor(getResources().getColor(R.color.gray_999999));
                dpText.setText(getResources().getString(R.string.cz_text1)+"0"+
                        getResources().getString(R.string.cz_text2));
                commentStudentNum=0;
            }
        }else if(key.equals("NOTICE_TEAM_SELECT")){
            // Team notices update only the team counters, so a student selection kept earlier is
            // not cleared.
            restartType=-1;
            commentTeamNum=0;
            selectTeamList= (List<GroupTeamListBean>) t;
            if(selectTeamList!=null&&selectTeamList.size()>0){
                dpText.setBackgroundColor(getResources().getColor(R.color.blue_33B0F5));
                dpText.setTextColor(getResources().getColor(R.color.white));
                dpText.setText(getResources().getString(R.string.dp_text1)+selectTeamList.size()+
                        getResources().getString(R.string.dp_text4));
                commentTeamNum=selectTeamList.size();
            }else {
                dpText.setBackgroundColor(getResources().getColor(R.color.gray_EEEEEE));
                dpText.setTextColor(getResources().getColor(R.color.gray_999999));
                dpText.setText(getResources().getString(R.string.dp_text3));
                commentTeamNum=0;
            }
        }else if(key.equals("NOTICE_TEAM_SELECT_RESTART")){
            restartType=1;
            commentTeamNum=0;
            selectTeamList= (List<GroupTeamListBean>) t;
            if(selectTeamList!=null&&selectTeamList.size()>0){
                tsText.setVisibility(View.VISIBLE);
                dpText.setBackgroundColor(getResources().getColor(R.color.blue_33B0F5));
                dpText.setTextColor(getResources().getColor(R.color.white));
                dpText.setText(getResources().getString(R.string.cz_text1)+selectTeamList.size()+
                        getResources().getString(R.string.cz_text2));
                commentTeamNum=selectTeamList.size();
            }else {
                tsText.setVisibility(View.GONE);
                dpText.setBackgroundColor(getResources().getColor(R.color.gray_EEEEEE));
                dpText.setTextColor(getResources().getColor(R.color.gray_999999));
                dpText.setText(getResources().getString(R.string.cz_text1)+"0"+
                        getResources().getString(R.string.cz_text2));
                commentTeamNum=0;
            }
        }else if(key.equals("NOTICE_MEM_SELECT_SINGLE")){
            //跳转到点评主页(注意点击全部的时候tempList,是List<GroupStudentListBean>)
            Intent intent1 = new Intent(context, GroupCommentActivity.class);
            // A single-student tap skips selection mode and opens the comment screen directly with
            // the list passed in.
            intent1.putExtra("tempStudentList", (Serializable)((List<GroupStudentListBean>) t));
            intent1.putExtra("gid",bean.gid);
            intent1.putExtra("gType",bean.group_type);
            intent1.putExtra("userType",bean.type);
            intent1.putExtra("identity",bean.identity);
            startActivity(intent1);
            overridePendingTransition(0,0);
        }else if(key.equals("NOTICE_TEAM_SELECT_SINGLE")){
            // Uses the first team of the notice list. It loads all of that team's members: page 1
            // with Integer.MAX_VALUE as the page size, under code 95.
            List<GroupTeamListBean> tempList=(List<GroupTeamListBean>) t;
            tempTeamBean=tempList.get(0);
            LoadDialog.show(context,getResources().getString(R.string.loading));
            JsonUtils.teamUserList(context,userBean.token,tempTeamBean.id,1,Integer.MAX_VALUE+"",95,handler);
        }
    }
    /**
     * Handles replies to requests sent with this handler. msg.obj is an array with the data at 0,
     * the status string at 1 and a message at 2.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs= (Object[]) msg.obj;
            String msgCode= (String) objs[1];
            // The loading dialog is closed for every reply, whatever its status. This covers the
            // reset and team-member requests, which both show it.
            LoadDialog.dismiss(context);
            // "200" is success and "-1" a network failure. Any other status shows the server
            // message from objs[2].
            if(msgCode.equals("200")){
                switch (msg.what) {
                    // The reset replies 60 (students) and 61 (teams) notify observers with the ids
                    // that were reset, then leave reset mode.
                    case 60:
                        ToastUtil.showToast(context,getResources().getString(R.string.cz_success),0);
                        NoticeObserver.getInstance().notifyObservers("NOTICE_RESETSCORE_STUDENT",restartIds);
                        recoverPage();
                        break;
                    case 61:
                        ToastUtil.showToast(context,getResources().getString(R.string.cz_success),0);
                        NoticeObserver.getInstance().notifyObservers("NOTICE_RESETSCORE_TEAM",restartIds);
                        recoverPage();
                        break;
                    case 95://小组人员列表数据返回
                        // Every member starts ticked, so the popup opens with the whole team
                        // selected and the send button reads as a whole-team comment.
                        List<TeamUserListBean> resultList= (List<TeamUserListBean>) objs[0];
                        if(resultList!=null&&resultList.size()>0){
                            for(TeamUserListBean bean:resultList){
                                bean.isClick=true;
                            }
                        }
                        initResultPopWindow1(headLeft,resultList);
                        break;
                }
            }else if(msgCode.equals("-1")){
                netError();
            }else {
                ToastUtil.showToast(context, (String) objs[2],0);
            }
        }
    };
    /**
     * Builds the full-screen "more" menu: scan, reset scores, report, edit comments, grade rules
     * and avatar size. Each item first dismisses the menu.
     */
    public void initMorePopWindow(View v) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_member_pop_view, null);
        TextView sText= (TextView) view.findViewById(R.id.group_member_pop_view_s);
        TextView restartText= (TextView) view.findViewById(R.id.group_member_pop_view_restart);
        TextView bbText= (TextView) view.findViewById(R.id.group_member_pop_view_bb);
        if(bean!=null){
            bbText.setText("查看"+bean.name+"的报表");
        }
        TextView editDpText= (TextView) view.findViewById(R.id.group_member_pop_view_edit_dp);
        TextView xsgzText= (TextView) view.findViewById(R.id.group_member_pop_view_xs);
        TextView sizeImg= (TextView) view.findViewById(R.id.group_member_pop_view_head_img_size);
        // Full-screen, focusable and outside-touchable, with a background drawable set. Tapping
        // the dimmed root view closes the popup through its own listener below.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
            }
        });
        sText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                // The scanner opens only after the camera permission is granted. A refusal
                // silently does nothing.
                rxPermissions
                        .request(Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    Intent intent1 = new Intent(context, CaptureActivity.class);
                                    // Request code 101 must match the check in onActivityResult.
                                    intent1.putExtra("flag", 2);
                                    startActivityForResult(intent1, 101);
                                }
                            }
                        });
            }
        });
        restartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                // Enters the same locked selection mode as multi-select, but with COMMENT_RESTART.
                // The fragments then report selections under the reset notice keys.
                pagersliding.setEnClick(false);
                viewpagerview.setNoScroll(true);
                if(pos==0){
                    if(memberStyleCallback!=null){
                        memberStyleCallback.memberCheckResult(isClick,CommentType.COMMENT_RESTART);
                    }
                }else if(pos==1){
                    if(teamStyleCallback!=null){
                        teamStyleCallback.teamCheckResult(isClick,CommentType.COMMENT_RESTART);
                    }
                }
                isClick=!isClick;
                typeLinear.setVisibility(View.GONE);
                dpText.setVisibility(View.VISIBLE);
                headLeftImg.setVisibility(View.GONE);
                headLeftText.setVisibility(View.VISIBLE);
                headRight.setVisibility(View.INVISIBLE);
            }
        });
        bbText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                Intent intent1=new Intent(context,GradeRecordActivity.class);
                intent1.putExtra("gid",bean.gid);
                intent1.putExtra("name",bean.name);
                startActivity(intent1);
            }
        });
        editDpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                //编辑点评
                Intent intent1=new Intent(context,GroupCommentEditActivity.class);
                intent1.putExtra("gid",bean.gid);
                startActivity(intent1);
            }
        });
        xsgzText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                Intent intent1=new Intent(context,SetGradeRuleActivity.class);
                intent1.putExtra("gid",bean.gid);
                startActivity(intent1);
            }
        });
        sizeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The size popup is anchored on headLeft because the menu's own view is being
                // dismissed.
                initSizeWindow(headLeft);
            }
        });
    }
    /**
     * Count picker for a random draw of students. The count stays between 1 and groupList.size(),
     * and Start draws that many indices and opens the result popup.
     */
    public void initRandomPopWindow(final View v, final List<GroupStudentListBean> groupList, int num) {
        View view = LayoutInflater.from(context).inflate(R.layout.num_random_pop_view, null);
        RelativeLayout cancelRela= (RelativeLayout) view.findViewById(R.id.num_random_pop_view_cancel_rela);
        final ImageView delImg= (ImageView) view.findViewById(R.id.num_random_pop_view_del);
        final TextView numText= (TextView) view.findViewById(R.id.num_random_pop_view_num);
        // 0 means keep the layout's default count. A non-zero num comes from the reset button of a
        // previous result.
        if(num!=0)
            numText.setText(num+"");
        final ImageView addImg= (ImageView) view.findViewById(R.id.num_random_pop_view_add);
        final int size=groupList.size();
        // With one or no students the plus button starts in its disabled look, since the count
        // cannot go up.
        if(size<=1){
            addImg.setBackgroundResource(R.drawable.pop_add_img);
        }
        TextView startText= (TextView) view.findViewById(R.id.num_random_pop_view_start);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        cancelRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
            }
        });
        delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus steps down to a floor of 1. At 1 its own icon turns disabled, and plus is
                // re-enabled whenever the count drops.
                Integer temp=Integer.valueOf(numText.getText().toString().trim());
                if(temp>1){
                    temp=temp-1;
                    numText.setText(temp+"");
                    if(temp<=1){
                        ((ImageView) view).setBackgroundResource(R.drawable.pop_del_img);
                    }
                    addImg.setBackgroundResource(R.drawable.pop_add_img_press);
                }
            }
        });
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer temp=Integer.valueOf(numText.getText().toString().trim());
                // Plus is capped at the list size. For example, with 3 students the steps go 1, 2,
                // 3 and the icon turns disabled at 3.
                if(temp<size){
                    temp=temp+1;
                    numText.setText(temp+"");
                    if(temp>=size){
                        ((ImageView) view).setBackgroundResource(R.drawable.pop_add_img);
                    }
                    delImg.setBackgroundResource(R.drawable.pop_del_img_press);
                }
            }
        });
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                final int num=Integer.valueOf(numText.getText().toString().trim());
                // RandomTool returns indices below size. Sorting them makes the result grid follow
                // the list order instead of the draw order.
                List<Integer> serialList=RandomTool.random(size,num);
                Collections.sort(serialList);
                String s="";
                List<GroupStudentListBean> tempList=new ArrayList<>();
                for(int temp:serialList){
                    s=s+temp;
                    GroupStudentListBean tempBean = groupList.get(temp);
                    // Picked students are marked ticked on the shared beans, so the result grid
                    // shows them selected.
                    tempBean.isClick=true;
                    tempList.add(tempBean);
                }
                UELog.v("随机的数据为"+s);
                initResultPopWindow(v,tempList,num);
            }
        });
    }
    /**
     * Shows the drawn students as a grid. Unticking updates checkList and the button label, Reset
     * redraws with the same count, and Send opens the comment screen with the ticked ones.
     */
    public void initResultPopWindow(final View v, final List<GroupStudentListBean> tempList,final int num) {
        View view = LayoutInflater.from(context).inflate(R.layout.random_result_pop_view, null);
        RelativeLayout cancelRela= (RelativeLayout) view.findViewById(R.id.random_result_pop_view_cancel_rela);
        TextView titleText= (TextView) view.findViewById(R.id.random_result_pop_view_title);
        final TextView resetText= (TextView) view.findViewById(R.id.random_result_pop_view_reset);
        GridView gridView= (GridView) view.findViewById(R.id.random_result_pop_view_grid);
        final LinearLayout sendLinear= (LinearLayout) view.findViewById(R.id.random_result_pop_view_send_linear);
        final TextView sendText= (TextView) view.findViewById(R.id.random_result_pop_view_send);
        // The title shows the number drawn, and the button starts with the same number because all
        // picks begin ticked.
        titleText.setText(tempList.size()+"");
        sendText.setText("发送点评("+tempList.size()+")");
        //加载数据
        final RandomResultGridAdapter gridAdapter=new RandomResultGridAdapter(context,bean.gid);
        gridView.setAdapter(gridAdapter);
        gridAdapter.addList(tempList,false);
        gridAdapter.notifyDataSetChanged();
        // checkList holds the drawn students still checked; it starts as this draw and onSelect
        // rebuilds it.
        checkList.clear();
        checkList.addAll(tempList);
        gridAdapter.setOnSelectListener(new RandomResultGridAdapter.OnSelectListener() {
            @Override
            public void onSelect() {
                checkList.clear();
                if(tempList!=null){
                    for(int i=0;i<tempList.size();i++){
                        GroupStudentListBean bean=tempList.get(i);
                        if(bean.isClick){
                            checkList.add(bean);
                        }
                    }
                }
                sendText.setText("点评他人("+checkList.size()+")");
                if(TextUtil.isValidate(checkList)){
                    sendLinear.setBackgroundResource(R.drawable.blue_bot_shape);
                }else {
                    sendLinear.setBackgroundResource(R.drawable.gray_bot_shape);
                }
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        cancelRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
            }
        });
        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                // Redraws from the full student list rather than from this result, and reopens the
                // picker with the previous count.
                initRandomPopWindow(v,groupStudentList,num);
            }
        });
        sendLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                // With nothing ticked, Send only closes the popup.
                if(TextUtil.isValidate(checkList)){
                    //跳转到点评主页(注意点击全部的时候tempList,是List<GroupStudentListBean>)
                    Intent intent1 = new Intent(context, GroupCommentActivity.class);
                    // A new ArrayList is sent because checkList is a field that the next result
                    // popup clears.
                    intent1.putExtra("tempStudentList", new ArrayList<>(checkList));
                    intent1.putExtra("gid",bean.gid);
                    intent1.putExtra("gType",bean.group_type);
                    intent1.putExtra("userType",bean.type);
                    intent1.putExtra("identity",bean.identity);
                    startActivity(intent1);
                    overridePendingTransition(0,0);
                }
            }
        });
    }
    /**
     * Lists one team's members, all ticked at first. Send comments the whole team when all stay
     * ticked, or only the ticked members otherwise. The top-right button is relabelled to open the
     * team editor.
     */
    public void initResultPopWindow1(View v, final List<TeamUserListBean> tempList) {
        View view = LayoutInflater.from(context).inflate(R.layout.random_result_pop_view1, null);
        RelativeLayout cancelRela = (RelativeLayout) view.findViewById(R.id.random_result_pop_view_cancel_rela);
        TextView titleText = (TextView) view.findViewById(R.id.random_result_pop_view_title);
        final TextView resetText = (TextView) view.findViewById(R.id.random_result_pop_view_reset);
        resetText.setVisibility(View.VISIBLE);
        resetText.setTextColor(getResources().getColor(R.color.gray_333333));
        resetText.setText(getResources().getString(R.string.edit));
        GridView gridView = (GridView) view.findViewById(R.id.random_result_pop_view_grid);
        final LinearLayout sendLinear = (LinearLayout) view.findViewById(R.id.random_result_pop_view_send_linear);
        final TextView sendText = (TextView) view.findViewById(R.id.random_result_pop_view_send);
        // Title and label come from tempTeamBean, which the single-team notice sets before request
        // 95 fires.
        titleText.setText(tempTeamBean.name + "");
        sendText.setText("点评小组");
        //加载数据
        final RandomResultGridAdapter1 gridAdapter = new RandomResultGridAdapter1(context);
        gridView.setAdapter(gridAdapter);
        gridAdapter.addList(tempList, false);
        gridAdapter.notifyDataSetChanged();
        gridAdapter.setOnSelectListener(new RandomResultGridAdapter1.OnSelectListener() {
            @Override
            public void onSelect() {//最终点评界面刷新点击效果（变成对号）以及剔除点评人
                teamCheckList.clear();
                if (tempList != null) {
                    for (int i = 0; i < tempList.size(); i++) {
                        TeamUserListBean bean = tempList.get(i);
                        if (bean.isClick) {
                            teamCheckList.add(bean);
                        }
                    }
                }
                // The label shows a member count only when the selection is partial. With every
                // member ticked it returns to the whole-team label.
                if(teamCheckList.size()!=tempList.size()){
                    sendText.setText("点评他人(" + teamCheckList.size() + ")");
                }else {
                    sendText.setText("点评小组");
                }
                if (TextUtil.isValidate(teamCheckList)) {
                    sendLinear.setBackgroundResource(R.drawable.blue_bot_shape);
                } else {
                    sendLinear.setBackgroundResource(R.drawable.gray_bot_shape);
                }
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        cancelRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        sendLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                teamCheckList.clear();
                if (tempList != null) {
                    for (int i = 0; i < tempList.size(); i++) {
                        TeamUserListBean bean = tempList.get(i);
                        if (bean.isClick) {
                            teamCheckList.add(bean);
                        }
                    }
                }
                // Partial selection sends the team together with the ticked members and flag 1. No
                // ticked member gives a toast, and a full selection falls through to the plain
                // team comment.
                if(teamCheckList.size()!=tempList.size()){
                    if (TextUtil.isValidate(teamCheckList)) {
                        List<GroupTeamListBean> list=new ArrayList<>();
                        list.add(tempTeamBean);
                        Intent intent1 = new Intent(context, GroupCommentActivity.class);
                        // The team list goes in under both tempList and tempTeamList, and the
                        // member subset under tempUserList.
                        intent1.putExtra("tempList", (Serializable) list);
                        intent1.putExtra("tempUserList", (Serializable) teamCheckList);
                        intent1.putExtra("tempTeamList", (Serializable) list);
                        intent1.putExtra("gid", bean.gid);
                        intent1.putExtra("flag", 1);//专为小组点评组内成员列表用的（用于主页拦截）
                        intent1.putExtra("gType",bean.group_type);
                        intent1.putExtra("userType",bean.type);
                        intent1.putExtra("identity",bean.identity);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                    }else {
                        ToastUtil.showToast(context,getResources().getString(R.string.dp_data_null),0);
                    }
                }else {
                    List<GroupTeamListBean> list=new ArrayList<>();
                    list.add(tempTeamBean);
                    //跳转到点评主页
                    Intent intent1 = new Intent(context, GroupCommentActivity.class);
                    intent1.putExtra("tempTeamList", (Serializable)list);
                    intent1.putExtra("gid",bean.gid);
                    intent1.putExtra("gType",bean.group_type);
                    intent1.putExtra("userType",bean.type);
                    intent1.putExtra("identity",bean.identity);
                    startActivity(intent1);
                    overridePendingTransition(0,0);
                }
            }
        });
        // The reset button's slot acts as an edit button here. It sends the team bean with the
        // group id, identity and group type.
        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                //编辑小组
                Intent intent1 = new Intent(context, EditTeamActivity.class);
                intent1.putExtra("tempTeamBean", tempTeamBean);
                intent1.putExtra("gid", bean.gid);
                intent1.putExtra("identity",bean.identity);
                intent1.putExtra("gType",bean.group_type);
                startActivity(intent1);
            }
        });
    }
    /**
     * Builds the countdown popup with four digit wheels (minute tens and units, second tens and
     * units), start/pause/restart controls, and a timer tied to the popup's life.
     */
    public void initCountdownPopWindow(View v) {
        View view = LayoutInflater.from(context).inflate(R.layout.countdown_pop_view, null);
        RelativeLayout cancelRela = (RelativeLayout) view.findViewById(R.id.countdown_pop_view_cancel_rela);
        final ImageView addImg1= (ImageView) view.findViewById(R.id.countdown_pop_view_add1);
        final ImageView addImg2= (ImageView) view.findViewById(R.id.countdown_pop_view_add2);
        final ImageView addImg3= (ImageView) view.findViewById(R.id.countdown_pop_view_add3);
        final ImageView addImg4= (ImageView) view.findViewById(R.id.countdown_pop_view_add4);
        final TextView textView1= (TextView) view.findViewById(R.id.countdown_pop_view_text1);
        final TextView textView2= (TextView) view.findViewById(R.id.countdown_pop_view_text2);
        final TextView textView3= (TextView) view.findViewById(R.id.countdown_pop_view_text3);
        final TextView textView4= (TextView) view.findViewById(R.id.countdown_pop_view_text4);
        final ImageView delImg1= (ImageView) view.findViewById(R.id.countdown_pop_view_del1);
        final ImageView delImg2= (ImageView) view.findViewById(R.id.countdown_pop_view_del2);
        final ImageView delImg3= (ImageView) view.findViewById(R.id.countdown_pop_view_del3);
        final ImageView delImg4= (ImageView) view.findViewById(R.id.countdown_pop_view_del4);
        final TextView startText= (TextView) view.findViewById(R.id.countdown_pop_view_start);
        final LinearLayout restartLinear= (LinearLayout) view.findViewById(R.id.countdown_pop_view_restart_linear);
        TextView stopText= (TextView) view.findViewById(R.id.countdown_pop_view_stop);
        TextView restartText= (TextView) view.findViewById(R.id.countdown_pop_view_restart);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        cancelRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
            }
        });
        // Dismissing the popup by any route cancels the timer and clears the field, so a later
        // popup starts fresh.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
            }
        });
        // Minute tens steps 0 to 5 and wraps from 5 to 0. The minus icon turns disabled on the
        // wrap and enabled otherwise.
        addImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer temp=Integer.valueOf(textView1.getText().toString().trim());
                if(temp==5){
                    textView1.setText("0");
                    delImg1.setBackgroundResource(R.drawable.t_del_img);
                }else {
                    temp=temp+1;
                    textView1.setText(temp+"");
                    delImg1.setBackgroundResource(R.drawable.t_del_img_press);
                }
            }
        });
        // Minute units steps 0 to 9 and wraps from 9 to 0. Together with the tens digit this
        // allows 0 to 59 minutes.
        addImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer temp=Integer.valueOf(textView2.getText().toString().trim());
                if(temp==9){
                    textView2.setText("0");
                    delImg2.setBackgroundResource(R.drawable.t_del_img);
                }else {
                    temp=temp+1;
                    textView2.setText(temp+"");
                    delImg2.setBackgroundResource(R.drawable.t_del_img_press);
                }
            }
        });
        // Second tens wraps at 5, so seconds stay between 0 and 59.
        addImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer temp=Integer.valueOf(textView3.getText().toString().trim());
                if(temp==5){
                    textView3.setText("0");
                    delImg3.setBackgroundResource(R.drawable.t_del_img);
                }else {
                    temp=temp+1;
                    textView3.setText(temp+"");
                    delImg3.setBackgroundResource(R.drawable.t_del_img_press);
                }
            }
        });
        // Second units wraps from 9 to 0, like the minute units.
        addImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer temp=Integer.valueOf(textView4.getText().toString().trim());
                if(temp==9){
                    textView4.setText("0");
                    delImg4.setBackgroundResource(R.drawable.t_del_img);
                }else {
                    temp=temp+1;
                    textView4.setText(temp+"");
                    delImg4.setBackgroundResource(R.drawable.t_del_img_press);
                }
            }
        });
        // Minus stops at 0 and does not wrap. Reaching 0 switches its own icon to the disabled
        // look.
        delImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer temp=Integer.valueOf(textView1.getText().toString().trim());
                if(temp>0){
                    temp=temp-1;
                    textView1.setText(temp+"");
                    if(temp<=0){
                        ((ImageView) view).setBackgroundResource(R.drawable.t_del_img);
                    }
                }
            }
        });
        delImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer temp=Integer.valueOf(textView2.getText().toString().trim());
                if(temp>0){
                    temp=temp-1;
                    textView2.setText(temp+"");
                    if(temp<=0){
                        ((ImageView) view).setBackgroundResource(R.drawable.t_del_img);
                    }
                }
            }
        });
        delImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer temp=Integer.valueOf(textView3.getText().toString().trim());
                if(temp>0){
                    temp=temp-1;
                    textView3.setText(temp+"");
                    if(temp<=0){
                        ((ImageView) view).setBackgroundResource(R.drawable.t_del_img);
                    }
                }
            }
        });
        delImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer temp=Integer.valueOf(textView4.getText().toString().trim());
                if(temp>0){
                    temp=temp-1;
                    textView4.setText(temp+"");
                    if(temp<=0){
                        ((ImageView) view).setBackgroundResource(R.drawable.t_del_img);
                    }
                }

            }
        });
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //总时长 = (分十位*10+分个位)分钟 + (秒十位*10+秒个位)秒
                int m1=Integer.valueOf(textView1.getText().toString().trim());
                int m2=Integer.valueOf(textView2.getText().toString().trim());
                int s1=Integer.valueOf(textView3.getText().toString().trim());
                int s2=Integer.valueOf(textView4.getText().toString().trim());
                // For example, digits 0,5,3,0 give (0*10+5)*60*1000 + (3*10+0)*1000 = 300000 +
                // 30000 = 330000 ms. The maximum, 59:59, is 3599000 ms.
                long totalTs=(m1*10+m2)*60*1000+(s1*10+s2)*1000;
                // While running, the digit buttons are hidden so the shown digits cannot be
                // edited, and start gives way to the pause/restart row.
                startText.setVisibility(View.GONE);
                restartLinear.setVisibility(View.VISIBLE);
                addImg1.setVisibility(View.INVISIBLE);
                addImg2.setVisibility(View.INVISIBLE);
                addImg3.setVisibility(View.INVISIBLE);
                addImg4.setVisibility(View.INVISIBLE);
                delImg1.setVisibility(View.INVISIBLE);
                delImg2.setVisibility(View.INVISIBLE);
                delImg3.setVisibility(View.INVISIBLE);
                delImg4.setVisibility(View.INVISIBLE);
                // A paused timer is resumed from where it stopped. The freshly read digits are
                // then unused, and they cannot differ because the buttons stayed hidden during the
                // pause.
                if(countDownTimer!=null){//暂停后继续计时
                    countDownTimer.resume();
                }else {
                    //倒计时
                    countDownTimer = new AdvancedCountdownTimer(totalTs, 1000) {
                        // Converts the time left back into four digits each second. For example,
                        // 330000 ms gives min 5 and second 30, shown as 0,5,3,0.
                        @Override
                        public void onTick(long diff, int percent) {//每隔1000毫秒也就是一秒的时候执行该方法 diff代表还剩下多少总时间 percent代表总时间的百分百是多少
                            UELog.v("当前秒数位",diff/1000);
                            // The modulo by one hour does not change values here, since the
                            // largest total is 59:59. The seconds are what is left after the whole
                            // minutes are taken off.
                            long min=diff%(60*60*1000)/(60*1000);
                            int m1 = (int) (min/10);
                            int m2 = (int) (min%10);
                            long second=(diff-min*60*1000)/1000;
                            int s1 = (int) (second/10);
                            int s2 = (int) (second%10);
                            textView1.setText(m1+"");
                            textView2.setText(m2+"");
                            textView3.setText(s1+"");
                            textView4.setText(s2+"");
                        }
                        @Override
                        public void onPause() {
                        }
                        @Override
                        public void onFinish() {//结束时候执行
                            textView1.setText("0");
                            textView2.setText("0");
                            textView3.setText("0");
                            textView4.setText("0");
                            startText.setVisibility(View.GONE);
                            restartLinear.setVisibility(View.VISIBLE);
                            addImg1.setVisibility(View.VISIBLE);
                            addImg2.setVisibility(View.VISIBLE);
                            addImg3.setVisibility(View.VISIBLE);
                            addImg4.setVisibility(View.VISIBLE);
                            delImg1.setVisibility(View.VISIBLE);
                            delImg2.setVisibility(View.VISIBLE);
                            delImg3.setVisibility(View.VISIBLE);
                            delImg4.setVisibility(View.VISIBLE);
                            delImg1.setBackgroundResource(R.drawable.t_del_img);
                            delImg2.setBackgroundResource(R.drawable.t_del_img);
                            delImg3.setBackgroundResource(R.drawable.t_del_img);
                            delImg4.setBackgroundResource(R.drawable.t_del_img);
                            if(countDownTimer!=null){
                                countDownTimer.cancel();
                                countDownTimer=null;
                            }
                        }
                    }.start();
                }
            }
        });
        // Pause keeps the timer object, so the next start resumes it. Without a running timer the
        // button does nothing.
        stopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(countDownTimer!=null){
                    countDownTimer.pause();
                    startText.setVisibility(View.VISIBLE);
                    restartLinear.setVisibility(View.GONE);
                }
            }
        });
        // Cancels any timer and restores the 05:00 preset, with only the minute-units minus
        // enabled because the other digits are 0.
        restartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
                startText.setVisibility(View.VISIBLE);
                restartLinear.setVisibility(View.GONE);
                textView1.setText("0");
                textView2.setText("5");
                textView3.setText("0");
                textView4.setText("0");
                addImg1.setVisibility(View.VISIBLE);
                addImg2.setVisibility(View.VISIBLE);
                addImg3.setVisibility(View.VISIBLE);
                addImg4.setVisibility(View.VISIBLE);
                delImg1.setVisibility(View.VISIBLE);
                delImg2.setVisibility(View.VISIBLE);
                delImg3.setVisibility(View.VISIBLE);
                delImg4.setVisibility(View.VISIBLE);
                delImg1.setBackgroundResource(R.drawable.t_del_img);
                delImg2.setBackgroundResource(R.drawable.t_del_img_press);
                delImg3.setBackgroundResource(R.drawable.t_del_img);
                delImg4.setBackgroundResource(R.drawable.t_del_img);
            }
        });
    }
    /**
     * Confirmation popup for resetting scores. On confirm it joins the ids of the given list and
     * sends one reset request. type 1 means students (uid) and 2 means teams (id); any other type
     * builds an empty string and sends nothing.
     */
    public <T> void initTsWindow(View v, final List<T> list, final int type){
        View view=LayoutInflater.from(context).inflate(R.layout.ts_pop_view, null);
        TextView titleText= (TextView) view.findViewById(R.id.ts_pop_view_title);
        TextView contentText= (TextView) view.findViewById(R.id.ts_pop_view_content);
        titleText.setText(getResources().getString(R.string.restart_ts));
        contentText.setText(getResources().getString(R.string.restart_ts_content));
        TextView sureText= (TextView) view.findViewById(R.id.ts_pop_view_sure);
        sureText.setText(getResources().getText(R.string.restart));
        TextView cancelText= (TextView) view.findViewById(R.id.ts_pop_view_cancel);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0,0);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                //拼接要复位分数的id并发起请求
                restartIds="";
                // Each id is followed by a comma. For example, uids 12 and 15 give "12,15,".
                for(int i=0;i<list.size();i++){
                    T t=list.get(i);
                    if(type==1){
                        GroupStudentListBean studentBean= (GroupStudentListBean) t;
                        restartIds=restartIds+studentBean.uid+",";
                    }else if(type==2){
                        GroupTeamListBean teamBean= (GroupTeamListBean) t;
                        restartIds=restartIds+teamBean.id+",";
                    }
                }
                // An empty list yields an empty string and no request, so the loading dialog is
                // not shown.
                if(TextUtil.isValidate(restartIds)){
                    LoadDialog.show(context, context.getResources().getString(R.string.loading));
                    // Drops the trailing comma, turning "12,15," into "12,15".
                    restartIds=restartIds.substring(0,restartIds.length()-1);
                    if(type==1){
                        // Student ids go in the fourth argument with an empty team argument, and
                        // team ids in the fifth. The codes 60 and 61 choose the success branch in
                        // handlerListener.
                        JsonUtils.resetScore(context, userBean.token, bean.gid, restartIds, "",60, handler);
                    }else if(type==2){
                        JsonUtils.resetScore(context, userBean.token, bean.gid, "", restartIds, 61, handler);
                    }
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
            }
        });
    }
    /**
     * Sort menu with four choices. Each one sets the matching icon and sends 1 to 4 to the member
     * callback only. A tap outside the choices just closes it.
     */
    public void initSortWindow(View v){
        View view=LayoutInflater.from(context).inflate(R.layout.sort_pop_view, null);
        TextView text1= (TextView) view.findViewById(R.id.sort_pop_view_text1);
        TextView text2= (TextView) view.findViewById(R.id.sort_pop_view_text2);
        TextView text3= (TextView) view.findViewById(R.id.sort_pop_view_text3);
        TextView text4= (TextView) view.findViewById(R.id.sort_pop_view_text4);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0,0);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                sortImg.setBackgroundResource(R.drawable.sort_img1);
                if(memberStyleCallback!=null){
                    memberStyleCallback.sortResult(1);
                }
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                sortImg.setBackgroundResource(R.drawable.sort_img2);
                if(memberStyleCallback!=null){
                    memberStyleCallback.sortResult(2);
                }
            }
        });
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                sortImg.setBackgroundResource(R.drawable.sort_img3);
                if(memberStyleCallback!=null){
                    memberStyleCallback.sortResult(3);
                }
            }
        });
        text4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                sortImg.setBackgroundResource(R.drawable.sort_img4);
                if(memberStyleCallback!=null){
                    memberStyleCallback.sortResult(4);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
            }
        });
    }
    /**
     * Avatar size popup. It loads this group's saved level (1 to 5, default 1) and previews each
     * choice live through the callbacks. Confirm saves it; tapping outside restores the level it
     * opened with.
     */
    public void initSizeWindow(View v){
        View view=LayoutInflater.from(context).inflate(R.layout.size_pop_view, null);
        LinearLayout linear= (LinearLayout) view.findViewById(R.id.linear1);
        RelativeLayout rela1= (RelativeLayout) view.findViewById(R.id.size_pop_view_rela1);
        RelativeLayout rela2= (RelativeLayout) view.findViewById(R.id.size_pop_view_rela2);
        RelativeLayout rela3= (RelativeLayout) view.findViewById(R.id.size_pop_view_rela3);
        RelativeLayout rela4= (RelativeLayout) view.findViewById(R.id.size_pop_view_rela4);
        RelativeLayout rela5= (RelativeLayout) view.findViewById(R.id.size_pop_view_rela5);
        final ImageView img1= (ImageView) view.findViewById(R.id.size_pop_view_img1);
        final ImageView img2= (ImageView) view.findViewById(R.id.size_pop_view_img2);
        final ImageView img3= (ImageView) view.findViewById(R.id.size_pop_view_img3);
        final ImageView img4= (ImageView) view.findViewById(R.id.size_pop_view_img4);
        final ImageView img5= (ImageView) view.findViewById(R.id.size_pop_view_img5);
        final SeekBarView seekBarView= (SeekBarView) view.findViewById(R.id.size_pop_view_bar);
        TextView sureText= (TextView) view.findViewById(R.id.size_pop_view_sure);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0,0);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);
        // The saved levels are a JSON list of per-group entries on the user bean. Missing or
        // unreadable JSON is treated as an empty list.
        String json=UserInfoUtil.getUserBean(context).zoomSizeJson;
        List<GroupSizeBean> sizeBeanList;
        if(TextUtil.isValidate(json)){
            try {
                sizeBeanList = JsonUtils.getJsonData1(json,GroupSizeBean.class);
            }catch (Exception e){
                e.printStackTrace();
                SysPrintUtil.pt("异常xx1","");
                sizeBeanList=new ArrayList<>();
            }
        }else {
            SysPrintUtil.pt("异常xx2","");
            sizeBeanList=new ArrayList<>();
        }
        // The entry whose gid equals this group's gid supplies the level, and the first match
        // wins.
        boolean isExit=false;
        if(TextUtil.isValidate(sizeBeanList)){
            for(int i=0;i<sizeBeanList.size();i++){
                GroupSizeBean bean1=sizeBeanList.get(i);
                if(bean1.gid.equals(bean.gid)){
                    size=bean1.zoomSize;
                    isExit=true;
                    break;
                }
            }
        }
        if(!isExit){
            //如果不存在首次
            size=1;
        }
        // Remembers the opening level, so a cancel can restore it after the live previews changed
        // size.
        final int size1=size;

        // Type 0 only draws the current level and sends no callback, so opening the popup does not
        // rescale the pages.
        setPro(img1,img2,img3,img4,img5,seekBarView,size,0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Type 1 stores the level in size and previews it on both pages right away.
        rela1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPro(img1,img2,img3,img4,img5,seekBarView,1,1);
            }
        });
        rela2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPro(img1,img2,img3,img4,img5,seekBarView,2,1);
            }
        });
        rela3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPro(img1,img2,img3,img4,img5,seekBarView,3,1);
            }
        });
        rela4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPro(img1,img2,img3,img4,img5,seekBarView,4,1);
            }
        });
        rela5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPro(img1,img2,img3,img4,img5,seekBarView,5,1);
            }
        });
        // Confirm keeps the previewed level and persists it. Closing by any other route is not
        // saved.
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                saveSize();
            }
        });
        // Tapping the backdrop reverts both the field and the pages to the level the popup opened
        // with.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                size=size1;
                setSizeCallback(size1);
            }
        });
        // The empty listener keeps taps inside the panel from reaching the backdrop's
        // revert-and-close listener.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Writes size for this group into the saved JSON list. It updates the matching gid entry or
     * appends a new one, then serializes with Gson and saves through the user bean.
     */
    private void saveSize() {
        String json=UserInfoUtil.getUserBean(context).zoomSizeJson;
        List<GroupSizeBean> sizeBeanList;
        if(TextUtil.isValidate(json)){
            try {
                sizeBeanList = JsonUtils.getJsonData1(json,GroupSizeBean.class);
            }catch (Exception e){
                e.printStackTrace();
                SysPrintUtil.pt("异常xx1","");
                sizeBeanList=new ArrayList<>();
            }
        }else {
            SysPrintUtil.pt("异常xx2","");
            sizeBeanList=new ArrayList<>();
        }
        boolean isExit=false;
        if(TextUtil.isValidate(sizeBeanList)){
            for(int i=0;i<sizeBeanList.size();i++){
                GroupSizeBean bean1=sizeBeanList.get(i);
                if(bean1.gid.equals(bean.gid)){
                    bean1.zoomSize=size;
                    isExit=true;
                    break;
                }
            }
        }
        if(!isExit){
            //如果不存在首次
            GroupSizeBean sizeBean=new GroupSizeBean();
            sizeBean.gid=bean.gid;
            sizeBean.zoomSize=size;
            sizeBeanList.add(sizeBean);
        }
        // The whole list is written back, so other groups' saved levels are kept.
        String json1=new Gson().toJson(sizeBeanList);
        userBean.zoomSizeJson=json1;
        UserInfoUtil.saveUserBean(context,userBean);
    }

    /**
     *
     * @param img1  各个进度图
     * @param img2
     * @param img3
     * @param img4
     * @param img5
     * @param seekBarView  进度条
     * @param pos   当前进度
     * @param type  0代表非用户手动操作  1代表用手动操作
     */
    private void setPro(ImageView img1, ImageView img2, ImageView img3, ImageView img4, ImageView img5, SeekBarView seekBarView, int pos, int type) {
        // Levels 1 to 5 highlight that many circles and move the bar. Only type 1 also changes
        // size and notifies the pages, and any other pos leaves everything unchanged.
        switch (pos){
            case 1:
                img1.setBackgroundResource(R.drawable.gray_oval_img1_press);
                img2.setBackgroundResource(R.drawable.gray_oval_img2);
                img3.setBackgroundResource(R.drawable.gray_oval_img3);
                img4.setBackgroundResource(R.drawable.gray_oval_img4);
                img5.setBackgroundResource(R.drawable.gray_oval_img5);
                seekBarView.setProgress(0);
                if(type==1){
                    size=1;
                    setSizeCallback(1);
                }
                break;
            case 2:
                img1.setBackgroundResource(R.drawable.gray_oval_img1_press);
                img2.setBackgroundResource(R.drawable.gray_oval_img2_press);
                img3.setBackgroundResource(R.drawable.gray_oval_img3);
                img4.setBackgroundResource(R.drawable.gray_oval_img4);
                img5.setBackgroundResource(R.drawable.gray_oval_img5);
                seekBarView.setProgress(100);
                if(type==1){
                    size=2;
                    setSizeCallback(2);
                }
                break;
            case 3:
                img1.setBackgroundResource(R.drawable.gray_oval_img1_press);
                img2.setBackgroundResource(R.drawable.gray_oval_img2_press);
                img3.setBackgroundResource(R.drawable.gray_oval_img3_press);
                img4.setBackgroundResource(R.drawable.gray_oval_img4);
                img5.setBackgroundResource(R.drawable.gray_oval_img5);
                seekBarView.setProgress(50);
                if(type==1){
                    size=3;
                    setSizeCallback(3);
                }
                break;
            case 4:
                img1.setBackgroundResource(R.drawable.gray_oval_img1_press);
                img2.setBackgroundResource(R.drawable.gray_oval_img2_press);
                img3.setBackgroundResource(R.drawable.gray_oval_img3_press);
                img4.setBackgroundResource(R.drawable.gray_oval_img4_press);
                img5.setBackgroundResource(R.drawable.gray_oval_img5);
                seekBarView.setProgress(77);
                if(type==1){
                    size=4;
                    setSizeCallback(4);
                }
                break;
            case 5:
                seekBarView.setProgress(100);
                img1.setBackgroundResource(R.drawable.gray_oval_img1_press);
                img2.setBackgroundResource(R.drawable.gray_oval_img2_press);
                img3.setBackgroundResource(R.drawable.gray_oval_img3_press);
                img4.setBackgroundResource(R.drawable.gray_oval_img4_press);
                img5.setBackgroundResource(R.drawable.gray_oval_img5_press);
                if(type==1){
                    size=5;
                    setSizeCallback(5);
                }
                break;
        }
    }

    /**
     * Sends the level to both pages, each with its own current style flag. A page with no
     * registered callback is skipped.
     */
    private void setSizeCallback(int i) {
        if(memberStyleCallback!=null){
            memberStyleCallback.memberSizeResult(i,isMemList);
        }
        if(teamStyleCallback!=null){
            teamStyleCallback.teamSizeResult(i,isTeamList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in initView so notices stop reaching the closed screen.
        NoticeObserver.getInstance().removeObserver(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through destoryPage, so in selection mode it leaves the mode instead of
        // closing. The key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            destoryPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Serves the two fragments built in initView. The page count comes from TITLES, so both arrays
     * must stay the same length.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Called by the member page to receive style, selection, sort and size changes. Until then
     * those calls are skipped.
     */
    public void setMemberStyleCallback(MemberStyleCallback memberStyleCallback) {
        this.memberStyleCallback = memberStyleCallback;
    }

    /**
     * Called by the team page to receive style, selection and size changes.
     */
    public void setTeamStyleCallback(TeamStyleCallback teamStyleCallback) {
        this.teamStyleCallback = teamStyleCallback;
    }
}
