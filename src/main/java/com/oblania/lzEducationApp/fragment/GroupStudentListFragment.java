/*
 * Shows the members of a group in a GridView with an alphabetical letter index, and lets the user
 * change layout, zoom level, sort order and multi-selection of members. getData asks
 * JsonUtils.groupStudentList for the list, passing message code 20 and the handler.
 * handlerListener then fills the adapter and the letter view and reports each non-empty page to
 * memberNumCallback. Selection state lives in each bean's isSelect field (-1 when selection mode
 * is off, 0 unchecked, 1 checked). It is broadcast through NoticeObserver under a key chosen by
 * commentMore1, and broadcasts from elsewhere come back through update to patch scores, nicknames
 * and removed members. initView must run before any callback because it creates the adapter and
 * the handler and registers the observer that onDestroy removes.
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

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.GroupMemberActivity;
import com.oblania.lzEducationApp.activity.ManifestationActivity;
import com.oblania.lzEducationApp.adapter.GroupSizeBean;
import com.oblania.lzEducationApp.adapter.GroupStudentGridAdapter;
import com.oblania.lzEducationApp.bean.CommentType;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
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
 * 班级成员列表页面
 */
public class GroupStudentListFragment extends BaseFragment implements XListView.IXListViewListener, NoticeObserver.Observer {
    /**
     * Panel with the select-all and inverse-select toggles; it is visible only while selection
     * mode is on.
     */
    private LinearLayout checkLinear;//全选发送布局
    private RelativeLayout allCheckRela,fCheckRela;
    private ImageView allCheckImg,fCheckImg;//全选按钮,反选按钮
    private SelectLetterView letterView;//字母列表
    private LinearLayout progressLinear;
    private GridView gridView;
    private MyHandler handler;
    private HomeGroupListBean homeGroupListBean;
    private List<GroupStudentListBean> resultList;
    /**
     * True while the pending request is a load-more page. It is passed to addList to choose
     * between appending and replacing, and it decides which toast an empty reply shows.
     */
    private boolean isLoad = false;
    /**
     * Page number sent with each request; onRefresh resets it to 1 and onLoadMore increments it.
     */
    private int p = 1;
    /**
     * Integer.MAX_VALUE as text, so a single page can hold the whole group.
     */
    private String perpage = "2147483647";
    private GroupStudentGridAdapter gridAdapter;
    /**
     * Reused list of currently checked beans sent with selection notifications; it is cleared and
     * refilled each time, so every receiver gets this same instance.
     */
    private List<GroupStudentListBean> checkList = new ArrayList<>();
    /**
     * Select-all toggle state; besides the select-all button, it is also set by the inverse-select
     * handler when every bean ends up checked or every bean ends up unchecked.
     */
    private boolean isAllSeclet = false;
    /**
     * Only drives the inverse-select icon; the inversion itself does not depend on it.
     */
    private boolean isFSeclet = false;//是否是反选
    /**
     * Column count for grid mode, derived from the zoom level (1→5, 2→4, 3 to 5→3). It is kept
     * here so switching back from list mode restores it.
     */
    private int numColumns=4;
    /**
     * Sort mode sent to the server; sortResult replaces it and refetches.
     */
    private String sort="1"; //排序方式

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root layout parameters are not applied
        // against a container.
        View view = inflater.inflate(R.layout.group_student_list_fragment, null);
        initView(view);
        return view;
    }

    /**
     * Binds views, restores the saved zoom level for this group, wires the host activity
     * callbacks, adapter, grid and toggle listeners, and then makes the first request. The host
     * must be a GroupMemberActivity because of the casts.
     */
    private void initView(View view) {
        NoticeObserver.getInstance().addObserver(this);
        homeGroupListBean = ((GroupMemberActivity) getActivity()).getHomeGroupListBean();
        checkLinear = (LinearLayout) view.findViewById(R.id.group_member_list_fragment_check_linear);
        allCheckRela = (RelativeLayout) view.findViewById(R.id.group_member_list_fragment_all_check_rela);
        allCheckImg = (ImageView) view.findViewById(R.id.group_member_list_fragment_all_check);
        fCheckRela = (RelativeLayout) view.findViewById(R.id.group_member_list_fragment_f_check_rela);
        fCheckImg = (ImageView) view.findViewById(R.id.group_member_list_fragment_f_check);
        letterView = (SelectLetterView) view.findViewById(R.id.group_member_list_fragment_letter);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        gridView = (GridView) view.findViewById(R.id.group_member_list_fragment_grid);
        gridAdapter = new GroupStudentGridAdapter(context, homeGroupListBean.gid);
        gridView.setAdapter(gridAdapter);
        List<GroupSizeBean> sizeBeanList;
        // The user bean holds zoom levels for groups as a JSON array; an empty value or a parse
        // failure yields an empty list, so the default level below applies.
        String Json = UserInfoUtil.getUserBean(context).zoomSizeJson;
        if (TextUtil.isValidate(Json)) {
            try {
                sizeBeanList = JsonUtils.getJsonData1(Json, GroupSizeBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                SysPrintUtil.pt("异常xx1", "");
                sizeBeanList = new ArrayList<>();
            }
        } else {
            SysPrintUtil.pt("异常xx2", "");
            sizeBeanList = new ArrayList<>();
        }
        // Looks for the entry whose gid matches this group; the first match wins.
        int size = 0;// 缩放级别
        boolean isExit = false;
        //判断json中里面是否有改群的数据
        if (TextUtil.isValidate(sizeBeanList)) {
            for (int i = 0; i < sizeBeanList.size(); i++) {
                GroupSizeBean bean = sizeBeanList.get(i);
                if (bean.gid.equals(homeGroupListBean.gid)) {
                    size = bean.zoomSize;
                    isExit = true;
                    break;
                }
            }
        }
        //默认为1
        if (!isExit) {
            size = 1;
        }
        // A level outside 1 to 5 leaves numColumns at its field value of 4, while the adapter
        // still receives the raw level.
        if (size == 1) {
            numColumns=5;
        } else if (size == 2) {
            numColumns=4;
        } else if (size == 3) {
            numColumns=3;
        } else if (size == 4) {
            numColumns=3;
        } else if (size == 5) {
            numColumns=3;
        }
        gridView.setNumColumns(numColumns);
        gridAdapter.setSize(size);
        ((GroupMemberActivity) getActivity()).setMemberStyleCallback(new GroupMemberActivity.MemberStyleCallback() {
            @Override
            public void memberStyleResult(boolean isList) {
                UELog.v("切换的状态为" + isList + " " + numColumns);
                // When the activity reports isList as false, this sets one column with the letter
                // index visible. Otherwise it restores numColumns with 15dp vertical spacing and
                // hides the index.
                boolean isGrid = false;
                if (!isList) {
                    isGrid = true;
                } else {
                    isGrid = false;
                }

                if (isGrid) {
                    gridView.setNumColumns(1);
                    gridView.setHorizontalSpacing(dp2px(0));
                    gridView.setVerticalSpacing(dp2px(0));
                    letterView.setVisibility(View.VISIBLE);
                } else {
                    gridView.setNumColumns(numColumns);
                    gridView.setHorizontalSpacing(dp2px(0));
                    gridView.setVerticalSpacing(dp2px(15));
                    letterView.setVisibility(View.GONE);
                }
                // The adapter receives the same flag so its item drawing follows the column
                // change.
                gridAdapter.setRefresh(isGrid);
            }

            @Override
            public void memberCheckResult(boolean isClick, CommentType commentMore) {
                // Stored so later selection notifications know which key to use.
                commentMore1 = commentMore;
                // An isClick of false turns selection mode on: the panel is shown and every bean
                // is set to 0. True turns it off: both toggles and icons are reset and every bean
                // is set to -1, which takes it out of selection.
                boolean isCheck = false;
                if (!isClick) {
                    isCheck = true;
                } else {
                    isCheck = false;
                }
                if (isCheck) {
                    checkLinear.setVisibility(View.VISIBLE);
                } else {
                    isAllSeclet = false;
                    allCheckImg.setBackgroundResource(R.drawable.check_img);
                    isFSeclet = false;
                    fCheckImg.setBackgroundResource(R.drawable.check_img);
                    checkLinear.setVisibility(View.GONE);
                }
                List<GroupStudentListBean> adapterList = gridAdapter.getAll();
                if (adapterList != null) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        if (isCheck) {
                            adapterList.get(i).isSelect = 0;
                        } else {
                            adapterList.get(i).isSelect = -1;
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void memberSizeResult(int size, boolean isList) {
                // Same level-to-column mapping as initView. numColumns is updated even in list
                // mode, so a later switch to grid mode uses the new zoom.
                if (size == 1) {
                    numColumns=5;
                } else if (size == 2) {
                    numColumns=4;
                } else if (size == 3) {
                    numColumns=3;
                } else if (size == 4) {
                    numColumns=3;
                } else if (size == 5) {
                    numColumns=3;
                }
                if (isList){
                    gridView.setNumColumns(1);
                    gridAdapter.setSize(size);
                }else{
                    gridView.setNumColumns(numColumns);
                    gridAdapter.setSize(size);
                }

            }

            @Override
            public void sortResult(int sort) {
                // Only the sort is changed; p and isLoad keep their current values for the
                // refetch.
                GroupStudentListFragment.this.sort=sort+"";
                getData();
            }
        });
        // Types 0 and 1 come from check toggles on items; any other type is a tap that scores a
        // single member.
        gridAdapter.setOnSelectListener(new GroupStudentGridAdapter.OnSelectListener() {
            @Override
            public void onSelect(int type, GroupStudentListBean studentListBean) {
                if (type == 0 || type == 1) {
                    // checkList is rebuilt by scanning every bean for isSelect 1 rather than by
                    // applying only the changed item.
                    List<GroupStudentListBean> adapterList = gridAdapter.getAll();
                    checkList.clear();
                    if (adapterList != null) {
                        for (int i = 0; i < adapterList.size(); i++) {
                            GroupStudentListBean bean = adapterList.get(i);
                            if (bean.isSelect == 1) {
                                checkList.add(bean);
                            }
                        }
                    }
                    // If commentMore1 is null or another type, nothing is sent.
                    if (commentMore1 == CommentType.COMMENT_MORE) {
                        NoticeObserver.getInstance().notifyObservers("NOTICE_MEM_SELECT", checkList);
                    } else if (commentMore1 == CommentType.COMMENT_RESTART) {
                        NoticeObserver.getInstance().notifyObservers("NOTICE_MEM_SELECT_RESTART", checkList);
                    }

                } else {

                    System.out.println("成员身份信息==" + homeGroupListBean.type + " " + homeGroupListBean.group_type + " " + homeGroupListBean.identity + " " + homeGroupListBean.job);
                    //单独点击评分
                    if (homeGroupListBean.type.equals("2")) {
                        checkList.clear();
                        checkList.add(studentListBean);
                        NoticeObserver.getInstance().notifyObservers("NOTICE_MEM_SELECT_SINGLE", checkList);
                    } else if ((homeGroupListBean.group_type.equals("4") && homeGroupListBean.identity.equals("家长") && studentListBean.is_my_child) ||
                            (homeGroupListBean.group_type.equals("4") && homeGroupListBean.identity.equals("班干部")) ||
                            (homeGroupListBean.group_type.equals("4") && "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(homeGroupListBean.identity)) ||
                            (homeGroupListBean.group_type.equals("3") && "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(homeGroupListBean.identity)) ||
                            (homeGroupListBean.group_type.equals("1")&&homeGroupListBean.identity.contains("教师")&& !homeGroupListBean.job.equals("班主任"))) {
                        // Reached for group_type "4" when the viewer is a parent and the member is
                        // their child, or a class cadre, or staff. Also reached for group_type "3"
                        // with a staff identity, and for group_type "1" when the identity contains
                        // the teacher text and the job is not head teacher. The staff test uses
                        // String.contains on one comma-joined string, so any identity that is a
                        // substring of it also matches.
                        checkList.clear();
                        checkList.add(studentListBean);
                        NoticeObserver.getInstance().notifyObservers("NOTICE_MEM_SELECT_SINGLE", checkList);
                    } else if ((homeGroupListBean.group_type.equals("2") || homeGroupListBean.group_type.equals("1")) &&
                            (homeGroupListBean.identity.equals("学校管理者")
                                    || homeGroupListBean.identity.equals("学生会成员"))) {
                        // Group types "2" and "1" also allow the school manager and student union
                        // identities. Any other combination sends nothing.
                        checkList.clear();
                        checkList.add(studentListBean);
                        NoticeObserver.getInstance().notifyObservers("NOTICE_MEM_SELECT_SINGLE", checkList);
                    }
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens ManifestationActivity for the tapped member, passed as a one-element
                // ArrayList. The position indexes the adapter's list directly.
                startActivity(new Intent(context, ManifestationActivity.class).putExtra("gid", homeGroupListBean.gid)
                        .putExtra("tempStudentList", new ArrayList<>(Arrays.asList(gridAdapter.getAll().get(i)))));
            }
        });


        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
                // The first visible position drives the letter index label while scrolling.
                firstItemIndex = firstVisiableItem;
                scrollitem(firstItemIndex);


            }
        });
        allCheckRela.setOnClickListener(this);
        fCheckRela.setOnClickListener(this);
        // The listener is attached before getData so the reply to the first request is handled.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        // The first request uses p = 1 and sort "1".
        getData();
    }

    /**
     * Last first-visible grid position reported by the scroll listener.
     */
    private int firstItemIndex;
    /**
     * Handler 事件处理
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Progress is hidden on every reply. msg.obj is an Object[] holding [0] the payload,
            // [1] the status code text and [2] a message text.
            progressLinear.setVisibility(View.GONE);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // "200" is success, "-1" calls netError, and any other code clears the list (for code
            // 20) and shows objs[2] as a toast.
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 20:
                        resultList = (List<GroupStudentListBean>) objs[0];
                        // For a non-empty reply, the letter index gets the list and the grid, and
                        // the adapter appends or replaces according to isLoad. The index label
                        // starts at the first member's first_en, and the count callback receives
                        // only this page.
                        if (resultList != null && resultList.size() > 0) {
                            letterView.setList(resultList);
                            letterView.setPuListView(gridView);
                            gridAdapter.addList(resultList, isLoad);
                            gridAdapter.notifyDataSetChanged();
                            if (resultList != null && resultList.size() > 0) {
                                letterView.setNoStr(resultList.get(0).first_en);
                            }
                            if (memberNumCallback != null) {
                                memberNumCallback.numCall(resultList);
                            }
                        } else {
                            // For an empty reply, a load-more only shows a toast. A refresh passes
                            // the empty or null list to addList so previously shown members are
                            // cleared.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                gridAdapter.addList(resultList, isLoad);
                                gridAdapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                switch (msg.what) {
                    case 20:
                        // Passes an empty list with the current isLoad flag.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        gridAdapter.addList(resultList,isLoad);
                        gridAdapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    /**
     * Handles the two toggles registered in initView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_member_list_fragment_all_check_rela:
                // Acts on the flag as it was before the click and flips it after the loop. For
                // example, with the flag false every bean becomes 1, the icon shows pressed, and
                // the flag becomes true.
                if (isAllSeclet) {
                    allCheckImg.setBackgroundResource(R.drawable.check_img);
                } else {
                    allCheckImg.setBackgroundResource(R.drawable.check_img_press);
                }
                List<GroupStudentListBean> adapterList = gridAdapter.getAll();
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

                isAllSeclet = !isAllSeclet;
                // checkList is rebuilt from beans at 1, so after deselect-all it is sent empty
                // under the same keys as item taps.
                checkList.clear();
                if (adapterList != null) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        GroupStudentListBean bean = adapterList.get(i);
                        if (bean.isSelect == 1) {
                            checkList.add(bean);
                        }
                    }
                }
                if (commentMore1 == CommentType.COMMENT_MORE) {
                    NoticeObserver.getInstance().notifyObservers("NOTICE_MEM_SELECT", checkList);
                } else if (commentMore1 == CommentType.COMMENT_RESTART) {
                    NoticeObserver.getInstance().notifyObservers("NOTICE_MEM_SELECT_RESTART", checkList);
                }

                break;
            case R.id.group_member_list_fragment_f_check_rela:
                // Swaps 0 and 1 on every bean; beans at -1 are left untouched.
                if (isFSeclet) {
                    fCheckImg.setBackgroundResource(R.drawable.check_img);
                } else {
                    fCheckImg.setBackgroundResource(R.drawable.check_img_press);
                }
                List<GroupStudentListBean> adapterList1 = gridAdapter.getAll();
                if (adapterList1 != null) {
                    for (int i = 0; i < adapterList1.size(); i++) {
                        GroupStudentListBean bean = adapterList1.get(i);
                        if (bean.isSelect == 0) {
                            bean.isSelect = 1;
                        } else if (bean.isSelect == 1) {
                            bean.isSelect = 0;
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                }

                //重新获取数据高亮
                List<GroupStudentListBean> adapterList2 = gridAdapter.getAll();
                List<GroupStudentListBean> allList = new ArrayList<>();
                List<GroupStudentListBean> nullList = new ArrayList<>();
                if (adapterList2 != null) {
                    for (int i = 0; i < adapterList2.size(); i++) {
                        GroupStudentListBean bean = adapterList2.get(i);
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
                    if (commentMore1 == CommentType.COMMENT_MORE) {
                        NoticeObserver.getInstance().notifyObservers("NOTICE_MEM_SELECT", allList);
                    } else if (commentMore1 == CommentType.COMMENT_RESTART) {
                        NoticeObserver.getInstance().notifyObservers("NOTICE_MEM_SELECT_RESTART", allList);
                    }
                }


                // Flipped only to alternate the icon on the next click.
                isFSeclet = !isFSeclet;
                break;
            default:
                break;
        }
    }


    /**
     * Called through the NoticeObserver singleton; the key determines what t holds.
     */
    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTICE_GRADE_RULE")) {
            // Grading rules changed, so the adapter redraws its items.
            gridAdapter.setRuleRefresh();
        } else if (key.equals("NOTICE_OUTGROUP")) {
            // t is the uid of a member who left; the matching bean is removed from the adapter's
            // own list.
            List<GroupStudentListBean> adapterList = gridAdapter.getAll();
            if (TextUtil.isValidate(adapterList)) {
                for (int i = 0; i < adapterList.size(); i++) {
                    GroupStudentListBean bean = adapterList.get(i);
                    if (bean.uid.equals(((String) t))) {
                        adapterList.remove(bean);
                    }
                }
            }
            gridAdapter.notifyDataSetChanged();
        } else if (key.equals("NOTICE_EDITGROUPUSER_REMARK")) {
            // t is "uid,name". The -1 limit keeps a trailing empty field, so "12," gives member 12
            // an empty nickname instead of failing on s[1].
            String[] s = ((String) t).split(",", -1);
            List<GroupStudentListBean> adapterList = gridAdapter.getAll();
            if (adapterList != null && adapterList.size() > 0) {
                for (int i = 0; i < adapterList.size(); i++) {
                    GroupStudentListBean bean = adapterList.get(i);
                    if (bean.uid.equals(s[0])) {
                        bean.nickname = s[1];
                    }
                }
                gridAdapter.notifyDataSetChanged();
            }
        } else if (key.equals("NOTICE_COMMENT_STUDENT")) {
            // t is {scored members, template}. A positive template score is added to inc_score,
            // and zero or a negative score to dec_score; total_score is then inc + dec. For
            // example, inc "3.0", dec "-1.0" and score "2" give inc "5.0" and total "4.0".
            Object[] objs = (Object[]) t;
            List<GroupStudentListBean> list = (List<GroupStudentListBean>) objs[0];
            TplListBean tplListBean = (TplListBean) objs[1];
            List<GroupStudentListBean> adapterList = gridAdapter.getAll();
            if (adapterList != null && adapterList.size() > 0) {
                if (TextUtil.isValidate(list)) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        GroupStudentListBean bean = adapterList.get(i);
                        for (int j = 0; j < list.size(); j++) {
                            GroupStudentListBean bean1 = list.get(j);
                            if (bean.uid.equals(bean1.uid)) {
                                if (Float.valueOf(tplListBean.score) > 0) {
                                    bean.inc_score = (Float.valueOf(bean.inc_score) +
                                            Float.valueOf(tplListBean.score)) + "";
                                } else {
                                    bean.dec_score = (Float.valueOf(bean.dec_score) +
                                            Float.valueOf(tplListBean.score)) + "";
                                }
                                bean.total_score = (Float.valueOf(bean.inc_score) +
                                        Float.valueOf(bean.dec_score)) + "";
                            }
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                }
            }
        } else if (key.equals("NOTICE_RESETSCORE_STUDENT")) {
            // t is a comma-separated list of uids; each matching member's three scores are set to
            // "0.0".
            SysPrintUtil.pt("收到的通知Ids为", ((String) t));
            List<String> ids = Arrays.asList(((String) t).split(","));
            List<GroupStudentListBean> adapterList = gridAdapter.getAll();
            if (adapterList != null && adapterList.size() > 0) {
                if (TextUtil.isValidate(ids)) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        GroupStudentListBean bean = adapterList.get(i);
                        for (int j = 0; j < ids.size(); j++) {
                            if (bean.uid.equals(ids.get(j))) {
                                bean.inc_score = "0.0";
                                bean.dec_score = "0.0";
                                bean.total_score = "0.0";
                            }
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Pull-to-refresh: starts again at page 1 and replaces the list.
     */
    @Override
    public void onRefresh() {
        isLoad = false;
        p = 1;
        getData();
    }

    /**
     * Requests the next page, which the handler appends because isLoad is true.
     */
    @Override
    public void onLoadMore() {
        isLoad = true;
        p++;
        getData();
    }

    /**
     * Chooses the identity filter from group_type: "3" or "4" gives students and class cadres, "1"
     * gives head teacher, "2" gives teacher, and any other type gives students. child is "1" only
     * for a parent in a type "4" group. Code 20 matches the case in handlerListener.
     */
    private void getData() {
        SysPrintUtil.pt("群类型为", homeGroupListBean.group_type);
        if (homeGroupListBean != null) {
            String identity = "学生";
            if (homeGroupListBean.group_type.equals("3") || homeGroupListBean.group_type.equals("4")) {
                identity = "学生,班干部";
            } else if (homeGroupListBean.group_type.equals("1")) {
                identity = "班主任";
            } else if (homeGroupListBean.group_type.equals("2")) {
                identity = "教师";
            }
            String child = "";
            if (homeGroupListBean.group_type.equals("4") && homeGroupListBean.identity.equals("家长")) {
                child = "1";
            }
            JsonUtils.groupStudentList(context, userBean.token, homeGroupListBean.gid, "", sort, identity, child, p, perpage, 20, handler);
        } else {
            ToastUtil.showToast(context, getResources().getString(R.string.data_error1), 0);
        }
    }

    /**
     * Sets the letter label from the member at the first visible position. It is skipped before
     * any list has loaded, when the list is empty, or while letterView.isFlag() is true.
     */
    public void scrollitem(int first) {
        if (letterView != null && resultList != null && resultList.size() > 0 && !letterView.isFlag()) {
            letterView.setNoStr(resultList.get(first).first_en);
        }
    }


    /**
     * Lets the host receive each non-empty page of members.
     */
    public interface MemberNumCallback {
        void numCall(List<GroupStudentListBean> resultList);
    }

    /**
     * May stay null; it is checked before each call.
     */
    public MemberNumCallback memberNumCallback;

    public void setMemberNumCallback(MemberNumCallback memberNumCallback) {
        this.memberNumCallback = memberNumCallback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the singleton so update is no longer called for this fragment.
        NoticeObserver.getInstance().removeObserver(this);
    }

    /**
     * Set by memberCheckResult. It selects the NOTICE_MEM_SELECT or NOTICE_MEM_SELECT_RESTART key,
     * and while it is null no selection notification is sent.
     */
    public CommentType commentMore1;
}
