/*
 * Lets the user pick a comment template for the students or teams already chosen in the hosting
 * GroupCommentActivity, and submit it. Loading is a chain: getData requests templates (message
 * 45). While isResart is true, that reply stores the list and requests the module list (message
 * 80). The module reply fills the grid and rebuilds a row of module tabs led by a 全部 entry.
 * Tapping a tab clears isResart and requests templates for that module only, so the next 45 reply
 * fills the grid without touching the tabs. Choosing a template posts the comment (76 for
 * students, 77 for teams); the activity then closes and, unless flag is 2, observers learn which
 * targets got which template.
 */
package com.oblania.lzEducationApp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.GroupCommentActivity;
import com.oblania.lzEducationApp.adapter.CommentGridAdapter;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.bean.GroupTeamListBean;
import com.oblania.lzEducationApp.bean.ModuleListBean;
import com.oblania.lzEducationApp.bean.TeamUserListBean;
import com.oblania.lzEducationApp.bean.TplListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

public class PraiseFragment extends BaseFragment implements NoticeObserver.Observer {
    /**
     * This is the argument key under which newInstance stores the tab position that becomes flag.
     */
    private static final String ARG_POSITION = "flag";
    private static final String TERID_POSITION = "terId";
    private CommentGridAdapter gridAdapter;
    private List<GroupStudentListBean> list = new ArrayList<>();
    private String gid = "";
    private Integer flag = 0;
    private View view;
    private boolean isPrepared;
    private boolean mHasLoadedOnce = false;
    private LinearLayout progressLinear, typeLinear;
    private MyHandler handler;
    private GridView gridView;
    /**
     * Holds the tab labels from the last module reply, so a click can reset all of them to gray
     * before marking the chosen one.
     */
    private List<TextView> textViews = new ArrayList<>();
    private List<TplListBean> resultList;
    /**
     * When true, the next template reply chains into a module-list request. A tab click sets it
     * false for one reply, and every template reply sets it back to true.
     */
    private boolean isResart = true;
    private String gType = "";
    private int flag1 = 0;
    /**
     * Holds the template chosen in the grid until the 76 or 77 reply puts it into the notice.
     */
    private TplListBean tempBean;
    private List<GroupStudentListBean> tempStudentList;
    private List<GroupTeamListBean> tempTeamList;
    private List<TeamUserListBean> tempUserList;
    private String userType = "";
    private String identity = "";
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Progress is hidden only when the module reply arrives or on failure, so it stays up
            // across the chained template request.
            if (msg.what == 80) {
                progressLinear.setVisibility(View.GONE);
            }
            // Every reply dismisses the loading dialog, which closes the one shown when a comment
            // is submitted.
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 45:
                        resultList = (List<TplListBean>) objs[0];
                        // The template list is kept in resultList here and shown only in case 80,
                        // so the grid and the tabs update together.
                        if (isResart) {
                            JsonUtils.moduleList(context, userBean.token, gid, (flag + 1) + "", 80, handler);
                        } else {
                            if (resultList != null && resultList.size() > 0) {
                                gridAdapter.addList(resultList, false);
                                gridAdapter.notifyDataSetChanged();
                            } else {
                                gridAdapter.addList(new ArrayList<TplListBean>(), false);
                                gridAdapter.notifyDataSetChanged();
                            }
                        }
                        // Resetting here lets a later refresh through getData rebuild the tabs
                        // again.
                        isResart = true;
                        break;
                    case 80:
                        // This uses resultList from the preceding 45 reply, not this message's
                        // payload.
                        if (resultList != null && resultList.size() > 0) {
                            gridAdapter.addList(resultList, false);
                            gridAdapter.notifyDataSetChanged();
                        } else {
                            gridAdapter.addList(new ArrayList<TplListBean>(), false);
                            gridAdapter.notifyDataSetChanged();
                        }
                        // This reply's payload is the module list; it is final because each tab's
                        // click listener reads ids from it.
                        final List<ModuleListBean> resultList1 = (List<ModuleListBean>) objs[0];
                        if (resultList1 != null && resultList1.size() > 0) {
                            ModuleListBean moduleBean = new ModuleListBean();
                            moduleBean.id = "";
                            moduleBean.name = "全部";
                            // The inserted entry has an empty id and shifts the rest by one: with
                            // server modules A and B, tag 0 is 全部, tag 1 is A and tag 2 is B.
                            resultList1.add(0, moduleBean);
                            // Old tabs and labels are cleared first so a refresh does not
                            // duplicate them; if the module list is empty this block is skipped
                            // and the previous tabs stay.
                            typeLinear.removeAllViews();
                            textViews.clear();
                            for (int i = 0; i < resultList1.size(); i++) {
                                ModuleListBean bean = resultList1.get(i);
                                View view = mInflater.inflate(R.layout.dp_type_item, null);
                                TextView textView = (TextView) view.findViewById(R.id.dp_type_item_text);
                                View lineView = view.findViewById(R.id.dp_type_item_line);
                                textView.setText(bean.name);
                                textView.setTag(i);
                                // The divider is hidden after the last tab only.
                                if (i == resultList1.size() - 1) {
                                    lineView.setVisibility(View.GONE);
                                } else {
                                    lineView.setVisibility(View.VISIBLE);
                                }
                                // The initial highlight goes on 全部, matching the unfiltered
                                // template list just shown.
                                if (i == 0) {
                                    textView.setTextColor(getResources().getColor(R.color.blue_33B0F5));
                                } else {
                                    textView.setTextColor(getResources().getColor(R.color.gray_333333));
                                }
                                textViews.add(textView);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        for (int i = 0; i < textViews.size(); i++) {
                                            textViews.get(i).setTextColor(getResources().getColor(R.color.gray_333333));
                                        }
                                        isResart = false;
                                        TextView textViewIn = (TextView) view;
                                        textViewIn.setTextColor(getResources().getColor(R.color.blue_33B0F5));
                                        int pos = (Integer) view.getTag();
                                        // The tag indexes resultList1 including the inserted
                                        // entry, so tag 0 sends "" and tag 2 sends the id of the
                                        // second server module.
                                        JsonUtils.tplList(context, userBean.token, gid, (flag + 1) + "", resultList1.get(pos).id, 45, handler);
                                    }
                                });
                                typeLinear.addView(view);
                            }
                        }
                        break;

                    case 76:
                        ToastUtil.showToast(context, getResources().getString(R.string.comment_success), 0);
                        // The activity closes before the notice goes out. The notice carries
                        // [selected students, chosen template], and flag 2 suppresses it.
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                        Object[] objs1 = new Object[]{tempStudentList, tempBean};
                        if (flag != 2) {
                            NoticeObserver.getInstance().notifyObservers("NOTICE_COMMENT_STUDENT", objs1);
                        }
                        break;
                    case 77:
                        ToastUtil.showToast(context, getResources().getString(R.string.comment_success), 0);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                        // Teams use the same order: [selected teams, chosen template].
                        Object[] objs2 = new Object[]{tempTeamList, tempBean};
                        if (flag != 2) {
                            NoticeObserver.getInstance().notifyObservers("NOTICE_COMMENT_TEAM", objs2);
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                progressLinear.setVisibility(View.GONE);
                netError();
            } else {
                progressLinear.setVisibility(View.GONE);
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    /**
     * Builds the fragment with its tab position under "flag" and sectionId under "terId"; onAttach
     * reads back only the position.
     */
    public static PraiseFragment newInstance(int position, int sectionId) {
        PraiseFragment cFragment = new PraiseFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(TERID_POSITION, sectionId);
        cFragment.setArguments(b);
        return cFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // This is read before onCreateView, so the adapter and the requests see it; without
            // arguments it stays 0.
            flag = (int) getArguments().get(ARG_POSITION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.praise_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        NoticeObserver.getInstance().addObserver(this);
        // Requires GroupCommentActivity as host. The group, type and selected students, teams and
        // users are read from it once here.
        gid = ((GroupCommentActivity) getActivity()).getGid();
        gType = ((GroupCommentActivity) getActivity()).getgType();
        tempStudentList = ((GroupCommentActivity) getActivity()).getTempStudentList();
        tempTeamList = ((GroupCommentActivity) getActivity()).getTempTeamList();
        flag1 = ((GroupCommentActivity) getActivity()).getFlag();
        tempUserList = ((GroupCommentActivity) getActivity()).getTempUserList();
        userType = ((GroupCommentActivity) getActivity()).getUserType();
        identity = ((GroupCommentActivity) getActivity()).getIdentity();
        typeLinear = (LinearLayout) view.findViewById(R.id.praise_fragment_type_linear);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        gridView = (GridView) view.findViewById(R.id.praise_fragment_grid);
        gridAdapter = new CommentGridAdapter(context, gid, gType, userType, identity, flag);
        gridView.setAdapter(gridAdapter);
        //点击事件
        gridAdapter.setOnSelectListener(new CommentGridAdapter.OnSelectListener() {
            @Override
            public void onSelect(TplListBean bean) {
                tempBean = bean;
                // Selected students take precedence over teams. With neither, only a toast is
                // shown and nothing is sent.
                if (TextUtil.isValidate(tempStudentList)) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    String uids = "";
                    for (int i = 0; i < tempStudentList.size(); i++) {
                        uids += tempStudentList.get(i).uid + ",";
                    }
                    // Ids are joined with commas and the trailing comma is cut, so uids 5 and 9
                    // become "5,9".
                    uids = uids.substring(0, uids.length() - 1);
                    JsonUtils.commentGroupUser(context, userBean.token, gid, uids, bean.id, "", "", 76, handler);
                } else if (TextUtil.isValidate(tempTeamList)) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    // When team members are also selected, both the team ids and the member uids
                    // are sent; otherwise the uid argument is empty.
                    if (TextUtil.isValidate(tempUserList)) {
                        String team_ids = "";
                        String uids = "";
                        for (int i = 0; i < tempTeamList.size(); i++) {
                            team_ids += tempTeamList.get(i).id + ",";
                        }
                        for (int i = 0; i < tempUserList.size(); i++) {
                            uids += tempUserList.get(i).uid + ",";
                        }
                        team_ids = team_ids.substring(0, team_ids.length() - 1);
                        uids = uids.substring(0, uids.length() - 1);
                        JsonUtils.commentTeam(context, userBean.token, gid, team_ids, uids, bean.id, "", "", 77, handler);
                    } else {
                        String team_ids = "";
                        for (int i = 0; i < tempTeamList.size(); i++) {
                            team_ids += tempTeamList.get(i).id + ",";
                        }
                        team_ids = team_ids.substring(0, team_ids.length() - 1);
                        JsonUtils.commentTeam(context, userBean.token, gid, team_ids, "", bean.id, "", "", 77, handler);
                    }
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.choose_dx), 0);
                }
            }
        });
        getData();
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onInvisible() {
        // progressLinear is null if the tab turns invisible before its view is created, hence the
        // check.
        super.onInvisible();
        if (progressLinear != null) {
            progressLinear.setVisibility(View.GONE);
        }
    }

    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTICE_CHANGE_REMARK")) {
            // isResart is normally true here, so both the templates and the tabs reload.
            getData();
        }
    }

    private void getData() {
        // This is an unfiltered request: the empty module id matches the 全部 tab.
        JsonUtils.tplList(context, userBean.token, gid, (flag + 1) + "", "", 45, handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The registration ends in onDestroy rather than when the view is destroyed.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
