/*
 * Shows the members of one group in a GridView, fetched the first time the fragment becomes
 * visible. The host GroupMemberActivity can switch between grid and single-column layouts, change
 * the zoom size and turn selection mode on or off. Results of the member request come back through
 * a MyHandler whose listener fills the adapter, the SelectLetterView index and the optional
 * TeamNumCallback. Selection changes are published through NoticeObserver under keys chosen by the
 * current CommentType. The fragment also listens on NoticeObserver to reload, remove, rescore or
 * reset members, and initView builds every view, adapter and handler those callbacks rely on.
 */
package com.oblania.lzEducationApp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.GroupMemberActivity;
import com.oblania.lzEducationApp.activity.ManifestationActivity;
import com.oblania.lzEducationApp.adapter.GroupSizeBean;
import com.oblania.lzEducationApp.adapter.GroupTeamGridAdapter;
import com.oblania.lzEducationApp.bean.CommentType;
import com.oblania.lzEducationApp.bean.GroupTeamListBean;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.bean.TplListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.SelectLetterView;
import com.oblania.lzEducationApp.view.XListView;
import com.ueueo.log.UELog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each member's selection state lives in its isSelect field on the adapter's own list: -1 while
 * selection mode is off, 0 for unselected and 1 for selected. Every selection path below reads or
 * writes that field rather than keeping a separate set.
 */
public class GroupTeamFragment extends BaseFragment implements XListView.IXListViewListener, NoticeObserver.Observer, View.OnClickListener {

    private GridView gridView; //小组成员列表
    private GroupTeamGridAdapter gridAdapter;  //小组成员列表Adapter
    private List<GroupTeamListBean> resultList; //返回数据存储list
    /**
     * Besides marking refresh or load-more, this flag decides whether an empty result shows a
     * no-more-data toast or is handed to the adapter.
     */
    private boolean isLoad = false; //是否是刷新加载数据的标志（true为加载,false为刷新）
    private int pageNumber = 1; //刷新数据为第1页
    /**
     * Sent as the string "2147483647", so one page holds the whole roster and pageNumber normally
     * stays at 1.
     */
    private String perpage = Integer.MAX_VALUE + "";//一次取全部数据

    private HomeGroupListBean homeGroupListBean; //圈子班级info,从GroupMemberActivity得到


    private MyHandler handler;  //handler对象
    /**
     * Every message carries an Object[]: index 0 is the parsed member list, index 1 the status
     * code as a string and index 2 the error text shown on failure.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        /**
         * 处理接收到的消息方法。
         *
         * @param msg
         */
        @Override
        public void handlerMessage(Message msg) {
            // Hidden before any branch, so the spinner goes away on success, on network loss and
            // on server error alike.
            progressLinear.setVisibility(View.GONE);                     //进度条隐藏
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {//请求成功
                switch (msg.what) {
                    case 0x2b://小组成员列表
                        resultList = (List<GroupTeamListBean>) objs[0]; //成员列表数据
                        // Only a non-empty list reaches the letter index, the adapter merge and
                        // the callback.
                        if (resultList != null && resultList.size() > 0) {
                            letterView.setList(resultList);
                            letterView.setPuListView(gridView);
                            gridAdapter.addList(resultList, isLoad);//添加成员列表到gridadapter
                            gridAdapter.notifyDataSetChanged();
                            if (resultList != null && resultList.size() > 0) {
                                // Seeds the index with the first member's letter; scrollitem keeps
                                // it in step with scrolling afterwards.
                                letterView.setNoStr(resultList.get(0).first_en);
                            }
                            if (teamNumCallback != null) {
                                teamNumCallback.numCall(resultList);
                            }
                        } else {
                            // An empty load-more only shows a toast and leaves the current list
                            // alone, while an empty refresh still goes to the adapter.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                gridAdapter.addList(resultList, isLoad);//添加成员列表到gridadapter
                                gridAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            } else {
                if (msgCode.equals("-1")) {    //无网络给出相应提示
                    netError();
                } else {        //请求失败,提示请求失败信息
                    switch (msg.what) {
                        case 0x2b://小组成员列表
                            // On a server error the adapter gets a fresh empty list, so stale
                            // members are not shown under the error toast.
                            resultList = new ArrayList<>();
                            resultList.clear();
                            gridAdapter.addList(resultList, isLoad);//添加成员列表到gridadapter
                            gridAdapter.notifyDataSetChanged();
                            break;
                    }
                    ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
                }
            }
        }
    };
    /**
     * Column count for grid mode; list mode always uses a single column.
     */
    private int numColumns = 3;
    /**
     * Index of the first visible row, updated on every scroll event and passed to scrollitem.
     */
    private int firstItemIndex;
    private LinearLayout progressLinear;
    private SelectLetterView letterView;
    private RelativeLayout allCheckRela;
    private ImageView allCheckImg;
    private RelativeLayout fCheckRela;
    private ImageView fCheckImg;
    /**
     * Set by teamCheckResult; it picks which notice key selection changes use. While it is null or
     * any other type, selection changes are published to no one.
     */
    private CommentType commentMore1;

    /**
     * A single list instance that is cleared and refilled before each notice, so observers receive
     * the same object each time.
     */
    private List<GroupTeamListBean> checkList = new ArrayList<>();
    private LinearLayout checkLinear;

    private boolean isAllSeclet = false; //是否全选
    private boolean isFSeclet = false;//反选

    /**
     * Lets the owner learn the loaded member list, for example to show a count, after each
     * non-empty fetch.
     */
    public static interface TeamNumCallback {
        public void numCall(List<GroupTeamListBean> resultList);
    }

    public TeamNumCallback teamNumCallback;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; initView then wires every view before the view is returned.
        View view = inflater.inflate(R.layout.group_team_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Registered here and removed in onDestroy, so notices reach this fragment only while it
        // is alive.
        NoticeObserver.getInstance().addObserver(this);
        // The cast requires the host to be GroupMemberActivity; a missing bean is replaced by an
        // empty one so later gid and type reads do not hit a null bean.
        homeGroupListBean = ((GroupMemberActivity) getActivity()).getHomeGroupListBean();   //从GroupMemberActivity得到
        if (homeGroupListBean == null) {
            homeGroupListBean = new HomeGroupListBean();
        }

        checkLinear = (LinearLayout) view.findViewById(R.id.group_team_fragment_check_linear);
        allCheckRela = (RelativeLayout) view.findViewById(R.id.group_team_fragment_all_check_rela);
        allCheckImg = (ImageView) view.findViewById(R.id.group_team_fragment_all_check);
        fCheckRela = (RelativeLayout) view.findViewById(R.id.group_team_fragment_f_check_rela);
        fCheckImg = (ImageView) view.findViewById(R.id.group_team_fragment_f_check);
        letterView = (SelectLetterView) view.findViewById(R.id.group_team_fragment_letter);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        gridView = (GridView) view.findViewById(R.id.group_team_head_view_grid);
        gridAdapter = new GroupTeamGridAdapter(context, homeGroupListBean);
        gridView.setAdapter(gridAdapter);
        //设置缩放的默认级别
        String json = UserInfoUtil.getUserBean(context).zoomSizeJson;
        List<GroupSizeBean> sizeBeanList;
        int size = 0;
        boolean isExit = false;
        // Invalid or unparsable JSON falls back to an empty list, which leads to the default size
        // below.
        if (TextUtil.isValidate(json)) {
            try {
                sizeBeanList = JsonUtils.getJsonData1(json, GroupSizeBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                SysPrintUtil.pt("异常xx1", "");
                sizeBeanList = new ArrayList<>();
            }
        } else {
            SysPrintUtil.pt("异常xx2", "");
            sizeBeanList = new ArrayList<>();
        }
        if (TextUtil.isValidate(sizeBeanList)) {
            for (int i = 0; i < sizeBeanList.size(); i++) {
                GroupSizeBean bean = sizeBeanList.get(i);
                // First gid match wins; e.g. stored entries for gids "7" and "9" with this group's
                // gid "9" give that entry's zoomSize.
                if (bean.gid.equals(homeGroupListBean.gid)) {
                    size = bean.zoomSize;
                    isExit = true;
                    break;
                }
            }
        }
        // With no stored entry for this group the zoom size is 1.
        if (!isExit) {
            size = 1;
        }
        gridView.setNumColumns(3);
        gridAdapter.setSize(size);

        //切换布局方式
        ((GroupMemberActivity) getActivity()).setTeamStyleCallback(new GroupMemberActivity.TeamStyleCallback() {
            // A layout switch from the activity: isList false gives one column with no spacing and
            // a visible letter index, and isList true restores numColumns with 25dp spacing and
            // hides the index.
            @Override
            public void teamStyleResult(boolean isList) {
                UELog.v("切换的状态为" + isList);
                boolean isSwitch = isList ? false : true;
                if (isSwitch) {
                    gridView.setNumColumns(1);
                    gridView.setHorizontalSpacing(dp2px(0)); // 设置列间距
                    gridView.setVerticalSpacing(dp2px(0)); // 设置行间距
                    letterView.setVisibility(View.VISIBLE);
                } else {
                    gridView.setNumColumns(numColumns);
                    gridView.setHorizontalSpacing(dp2px(25)); // 设置列间距
                    gridView.setVerticalSpacing(dp2px(25)); // 设置行间距
                    letterView.setVisibility(View.GONE);
                }
                // Tells the adapter which layout is active, so its cells are built for the chosen
                // mode.
                gridAdapter.setRefresh(isSwitch);
            }

            // Selection mode toggles on isClick false and off on isClick true; leaving it also
            // resets both bulk-select buttons and their flags.
            @Override
            public void teamCheckResult(boolean isClick, CommentType commentMore) {
                commentMore1 = commentMore;
                boolean isSelect = isClick ? false : true;
                if (isSelect) {
                    checkLinear.setVisibility(View.VISIBLE);
                } else {
                    checkLinear.setVisibility(View.GONE);
                    isAllSeclet = false;
                    allCheckImg.setBackgroundResource(R.drawable.check_img);
                    isFSeclet = false;
                    fCheckImg.setBackgroundResource(R.drawable.check_img);
                }
                // Entering mode marks every member 0 (selectable, unchecked), and leaving marks
                // every member -1 so no checkbox state survives.
                gridAdapter.setCount(isSelect);
                List<GroupTeamListBean> adapterList = gridAdapter.getAll();
                if (adapterList != null) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        if (isSelect) {
                            adapterList.get(i).isSelect = 0;
                        } else {
                            adapterList.get(i).isSelect = -1;
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                }
            }

            // Zoom change from the activity; the column count follows isList and the adapter
            // applies the size.
            @Override
            public void teamSizeResult(int size, boolean isList) {
                UELog.v("缩放级别为" + size);
                if (isList) {
                    gridView.setNumColumns(1);
                    gridAdapter.setSize(size);
                } else {
                    gridView.setNumColumns(numColumns);
                    gridAdapter.setSize(size);
                }

            }
        });

        //小组成员选择回调
        gridAdapter.setOnSelectListener(new GroupTeamGridAdapter.OnSelectListener() {
            // Types 0 and 1 are checkbox changes; any other type is a single tap, forwarded only
            // when the group and user identity allow.
            @Override
            public void onSelect(int type, GroupTeamListBean teamListBean) {
                if (type == 0 || type == 1) {
                    // Rebuilds checkList from every bean marked 1, so the notice always carries
                    // the full current selection, not just the changed member.
                    List<GroupTeamListBean> adapterList = gridAdapter.getAll();
                    checkList.clear();
                    if (adapterList != null) {
                        for (int i = 0; i < adapterList.size(); i++) {
                            GroupTeamListBean bean = adapterList.get(i);
                            if (bean.isSelect == 1) {
                                checkList.add(bean);
                            }
                        }
                    }
                    if (commentMore1 == CommentType.COMMENT_MORE) {
                        NoticeObserver.getInstance().notifyObservers("NOTICE_TEAM_SELECT", checkList);
                    } else if (commentMore1 == CommentType.COMMENT_RESTART) {
                        NoticeObserver.getInstance().notifyObservers("NOTICE_TEAM_SELECT_RESTART", checkList);
                    }
                } else if (homeGroupListBean.type.equals("2")) {
                    checkList.clear();
                    checkList.add(teamListBean);
                    NoticeObserver.getInstance().notifyObservers("NOTICE_TEAM_SELECT_SINGLE", checkList);
                } else if ((homeGroupListBean.group_type.equals("2") || homeGroupListBean.group_type.equals("1"))
                        && homeGroupListBean.identity.equals("学校管理者") ||
                        (homeGroupListBean.group_type.equals("4") && homeGroupListBean.identity.equals("班干部")) ||
                        (homeGroupListBean.group_type.equals("4") && "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(homeGroupListBean.identity)) ||
                        (homeGroupListBean.group_type.equals("3") && "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(homeGroupListBean.identity)) ||
                        (homeGroupListBean.group_type.equals("1") && homeGroupListBean.identity.equals("学生会成员")) ||
                        (homeGroupListBean.group_type.equals("1") && homeGroupListBean.identity.contains("教师") && !homeGroupListBean.job.equals("班主任"))) {
                    // Java's && binds tighter than ||, so the first condition is (group_type "2"
                    // or "1") together with the matching identity, and each later pair is tested
                    // separately.
                    checkList.clear();
                    checkList.add(teamListBean);
                    NoticeObserver.getInstance().notifyObservers("NOTICE_TEAM_SELECT_SINGLE", checkList);
                }
            }
        });

        //item点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Any tap opens ManifestationActivity with no extras; the tapped position is not
            // passed on.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                startActivity(new Intent(context, ManifestationActivity.class));
            }
        });

        //GridView滚动状态监听
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            // Only the first visible index is used; the visible and total counts are ignored.
            @Override
            public void onScroll(AbsListView absListView, int firstVisiableItem, int i1, int i2) {
                firstItemIndex = firstVisiableItem;
                scrollitem(firstItemIndex);
            }
        });

        // Both bulk-select buttons go through onClick below.
        allCheckRela.setOnClickListener(this);
        fCheckRela.setOnClickListener(this);

        // Created last, after the adapter and views it updates exist.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Select-all flips between all 1 and all 0 using the flag's value before the toggle;
            // e.g. with isAllSeclet false, three members become 1 and the flag turns true.
            case R.id.group_team_fragment_all_check_rela: {
                if (isAllSeclet) {
                    allCheckImg.setBackgroundResource(R.drawable.check_img);
                } else {
                    allCheckImg.setBackgroundResource(R.drawable.check_img_press);
                }
                List<GroupTeamListBean> adapterList = gridAdapter.getAll();
                if (adapterList != null) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        if (isAllSeclet) {
                            adapterList.get(i).isSelect = 0;
                        } else {
                            adapterList.get(i).isSelect = 1;
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                }
                // checkList is rebuilt after the flag flips so it reflects the new marks; a
                // select-all therefore sends every member and an unselect sends an empty list.
                isAllSeclet = !isAllSeclet;
                checkList.clear();
                if (adapterList != null) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        GroupTeamListBean bean = adapterList.get(i);
                        if (bean.isSelect == 1) {
                            checkList.add(bean);
                        }
                    }
                }
                if (commentMore1 == CommentType.COMMENT_MORE) {
                    NoticeObserver.getInstance().notifyObservers("NOTICE_TEAM_SELECT", checkList);
                } else if (commentMore1 == CommentType.COMMENT_RESTART) {
                    NoticeObserver.getInstance().notifyObservers("NOTICE_TEAM_SELECT_RESTART", checkList);
                }
                break;
            }
            // Invert swaps 0 and 1 on each member and leaves -1 untouched; e.g. marks [1,0,0]
            // become [0,1,1].
            case R.id.group_team_fragment_f_check_rela: {
                if (isFSeclet) {
                    fCheckImg.setBackgroundResource(R.drawable.check_img);
                } else {
                    fCheckImg.setBackgroundResource(R.drawable.check_img_press);
                }
                List<GroupTeamListBean> adapterList = gridAdapter.getAll();
                if (adapterList != null) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        GroupTeamListBean bean = adapterList.get(i);
                        if (bean.isSelect == 0) {
                            bean.isSelect = 1;
                        } else if (bean.isSelect == 1) {
                            bean.isSelect = 0;
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                }

                // Recounts after the swap so the select-all button matches: all 1 sets it pressed,
                // all 0 clears it, and a mix leaves it as it was.
                List<GroupTeamListBean> adapterList2 = gridAdapter.getAll();
                List<GroupTeamListBean> allList = new ArrayList<>();
                List<GroupTeamListBean> nullList = new ArrayList<>();
                if (adapterList2 != null) {
                    for (int i = 0; i < adapterList2.size(); i++) {
                        GroupTeamListBean bean = adapterList2.get(i);
                        if (bean.isSelect == 0) {
                            nullList.add(bean);
                        } else if (bean.isSelect == 1) {
                            allList.add(bean);
                        }
                    }
                    if (allList.size() == adapterList2.size()) {
                        isAllSeclet = true;
                        allCheckImg.setBackgroundResource(R.drawable.check_img_press);
                    } else if (nullList.size() == adapterList2.size()) {
                        isAllSeclet = false;
                        allCheckImg.setBackgroundResource(R.drawable.check_img);
                    }
                    // Here the notice carries the freshly built allList rather than checkList.
                    if (commentMore1 == CommentType.COMMENT_MORE) {
                        NoticeObserver.getInstance().notifyObservers("NOTICE_TEAM_SELECT", allList);
                    } else if (commentMore1 == CommentType.COMMENT_RESTART) {
                        NoticeObserver.getInstance().notifyObservers("NOTICE_TEAM_SELECT_RESTART", allList);
                    }
                }
                isFSeclet = !isFSeclet ? true : false;
                break;
            }
        }
    }

    /**
     * Loads the roster only the first time the fragment becomes visible; later visibility changes
     * do not refetch.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && isOne) {
            isOne = false;
            getData();
        }
    }

    /**
     * True until the first visible load has been requested.
     */
    private boolean isOne = true;

    /**
     * 获取数据
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh resets to page 1 and asks the handler to treat the result as a
        // replacement.
        isLoad = false;        //是刷新数据,不是加载数据
        pageNumber = 1;        //刷新数据从第1页开始加载
        getData();
    }

    /**
     * 获取数据
     */
    @Override
    public void onLoadMore() {
        // Load-more moves to the next page and asks the handler to treat the result as an
        // addition.
        isLoad = true;                //是加载数据,不是刷新数据
        pageNumber = pageNumber + 1;        //加载数据页数累加
        getData();
    }

    /**
     * Dispatches NoticeObserver events by key; a key not matched below is ignored.
     */
    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTICE_ADDTEAM")) {
            if (homeGroupListBean != null) {
                // Refetches with the current pageNumber and 0x2b, so the result goes through the
                // same handler branch as getData.
                JsonUtils.teamList(context, userBean.token, homeGroupListBean.gid, pageNumber, perpage, 0x2b, handler);
            }
        } else if (key.equals("NOTICE_GRADE_RULE")) {
            gridAdapter.setRuleRefresh();
        } else if (key.equals("NOTICE_DELTEAM")) {
            // The payload is a member id; matching beans are removed from the adapter's list in
            // place.
            List<GroupTeamListBean> adapterList = gridAdapter.getAll();
            if (TextUtil.isValidate(adapterList)) {
                for (int i = 0; i < adapterList.size(); i++) {
                    GroupTeamListBean bean = adapterList.get(i);
                    if (bean.id.equals((String) t)) {
                        adapterList.remove(bean);
                    }
                }
            }
            gridAdapter.notifyDataSetChanged();
        } else if (key.equals("NOTICE_COMMENT_TEAM")) {
            // The payload is an Object[] holding the members that were scored and the TplListBean
            // whose score was applied.
            Object[] objs = (Object[]) t;
            List<GroupTeamListBean> list = (List<GroupTeamListBean>) objs[0];
            TplListBean tplListBean = (TplListBean) objs[1];

            List<GroupTeamListBean> adapterList = gridAdapter.getAll();
            if (adapterList != null && adapterList.size() > 0 && TextUtil.isValidate(list)) {
                for (int i = 0; i < adapterList.size(); i++) {
                    GroupTeamListBean bean = adapterList.get(i);
                    for (int j = 0; j < list.size(); j++) {
                        GroupTeamListBean bean1 = list.get(j);
                        if (bean.id.equals(bean1.id)) {
                            // A positive score adds to inc_score and anything else to dec_score;
                            // e.g. inc "2.0" with score "1.5" gives "3.5", and total is inc plus
                            // dec, with negative scores kept in dec as negative numbers.
                            if (Float.valueOf(tplListBean.score) > 0) {
                                bean.inc_score = Float.valueOf(bean.inc_score) + Float.valueOf(tplListBean.score) + "";
                            } else {
                                bean.dec_score = Float.valueOf(bean.dec_score) + Float.valueOf(tplListBean.score) + "";
                            }
                            bean.total_score = Float.valueOf(bean.inc_score) + Float.valueOf(bean.dec_score) + "";
                        }
                    }
                }
                gridAdapter.notifyDataSetChanged();
            }
        } else if (key.equals("NOTICE_RESETSCORE_TEAM")) {
            // The payload is a comma-joined id string such as "a,b", split into the ids whose
            // three scores are set to "0.0".
            List<String> ids = Arrays.asList(((String) t).split(","));
            List<GroupTeamListBean> adapterList = gridAdapter.getAll();
            if (adapterList != null && adapterList.size() > 0 && TextUtil.isValidate(ids)) {
                for (int i = 0; i < adapterList.size(); i++) {
                    GroupTeamListBean bean = adapterList.get(i);
                    for (int j = 0; j < ids.size(); j++) {
                        if (bean.id.equals(ids.get(j))) {
                            bean.inc_score = "0.0";
                            bean.dec_score = "0.0";
                            bean.total_score = "0.0";
                        }
                    }
                }
                gridAdapter.notifyDataSetChanged();
            }
        } else if (key.equals("NOTICE_EDITTEAM")) {
            // An edit triggers a full refetch using the current isLoad and pageNumber.
            getData();
        }
    }

    /**
     * 获取小组成员列表数据
     */
    private void getData() {
        // All fetches use request code 0x2b, which the handler listener matches; without a group
        // bean only an error toast is shown.
        if (homeGroupListBean != null) {
            JsonUtils.teamList(context, userBean.token, homeGroupListBean.gid, pageNumber, perpage, 0x2b, handler);
        } else {
            ToastUtil.showToast(context, getResources().getString(R.string.data_error1), Toast.LENGTH_SHORT);
        }
    }


    /**
     * Keeps the letter index on the first visible member's letter, except while
     * letterView.isFlag() is true, and does nothing before a non-empty list has loaded.
     */
    public void scrollitem(int first) {
        if (letterView != null && resultList != null && resultList.size() > 0) {
            if (!letterView.isFlag()) {
                letterView.setNoStr(resultList.get(first).first_en);
            }
        }
    }


    /**
     * Balances the addObserver call in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }

    /**
     * Replaces any earlier callback; passing null stops the handler from reporting loaded lists.
     */
    public void setTeamNumCallback(TeamNumCallback teamNumCallback) {
        this.teamNumCallback = teamNumCallback;
    }
}
