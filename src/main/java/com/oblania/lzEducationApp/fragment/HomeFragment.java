/*
 * Home screen showing a paged list of HomeGroupListBean groups, requested with JsonUtils.groupList
 * under request code 19 and handled by handlerListener. Refresh and load-more both move p and call
 * getData. The same path runs when NoticeObserver delivers a group join, add, dismiss, quit or
 * transfer notice. Name and avatar notices instead edit the adapter's rows in place, without a
 * request. The header's right button opens a full-screen popup with create-group, join-group and
 * scan options. The invite image opens InviteActivity. The fragment registers as an observer in
 * initView and unregisters in onDestroy.
 */
package com.oblania.lzEducationApp.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.CreateGroupActivity;
import com.oblania.lzEducationApp.activity.InviteActivity;
import com.oblania.lzEducationApp.activity.JoinGroupActivity;
import com.oblania.lzEducationApp.adapter.HomeListAdapter;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;
import com.karics.library.zxing.android.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements XListView.IXListViewListener ,NoticeObserver.Observer{

    private ImageView inviteImg;
    private XListView listView;
    private HomeListAdapter adapter;
    private PopupWindow popupWindow;

    private List<HomeGroupListBean> resultList;
    private boolean isLoad = false;
    /**
     * Page number sent to groupList; refresh and group notices reset it to 1.
     */
    private int p = 1;
    private String perpage = "10";
    private LinearLayout progressLinear;

    private RxPermissions rxPermissions;

    private MyHandler handler;
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The page is rolled back only for a failed load-more on code 19 while past page 1.
            // For example, going from page 2 to 3 and failing returns p to 2, so the next
            // load-more asks for page 3 again.
            if (!msgCode.equals("200") && msg.what == 19 && isLoad && p > 1) {
                p -= 1;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 19:
                        resultList = (List<HomeGroupListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A page shorter than perpage (10) means no more pages, so load-more
                            // is turned off. A full page of 10 keeps it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setPullLoadEnable(false);
                            // On load-more an empty page only shows a toast and keeps the current
                            // rows. On refresh it is passed to the adapter and a no-data toast
                            // follows.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList,isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                // For a non-network failure the adapter gets an empty list, and the server message
                // from objs[2] is shown.
                switch (msg.what) {
                    case 19:
                        resultList = new ArrayList<HomeGroupListBean>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, null);
        initStat(view);
        init(view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Registration here is paired with removeObserver in onDestroy.
        NoticeObserver.getInstance().addObserver(this);
        headLeft.setVisibility(View.INVISIBLE);
        headTitle.setText(getResources().getString(R.string.app_name));
        // RxPermissions is bound to the host activity and used later by the popup's scan option to
        // ask for the camera.
        rxPermissions = new RxPermissions(getActivity());
        headRight.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.GONE);
        headRightImg.setVisibility(View.VISIBLE);
        headRightImg.setBackgroundResource(R.drawable.home_add_img);

        inviteImg = (ImageView) view.findViewById(R.id.home_fragment_invite);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.home_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new HomeListAdapter(context);
        listView.setAdapter(adapter);

        // Both clicks are routed to this fragment's onClick, which tells them apart by view id.
        headRight.setOnClickListener(this);
        inviteImg.setOnClickListener(this);

        handler = new MyHandler<HomeFragment>(this);
        handler.setOnHandlerListener(handlerListener);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_right:
                initPopWindow(v);
                break;
            case R.id.home_fragment_invite:
                startActivity(new Intent(context, InviteActivity.class));
                break;
        }
    }

    @Override
    public <T> void update(String key, T t) {
        // Any join, add, dismiss, quit or transfer notice reloads from page 1 and replaces the list.
        if (key.equals("NOTICE_DISMISS_GROUP") || key.equals("NOTICE_ADDGROUP") || key.equals("NOTICE_JION_GROUP")
                || key.equals("NOTICE_QUIT_GROUP") || key.equals("NOTICE_TRANSFER_GROUP")) {
            isLoad = false;
            p = 1;
            getData();
        } else if (key.equals("NOTICE_UPDATE_GROUP_NAME")) {
            // The payload is a "gid,newName" string. For example, "12,Class A" renames every row
            // whose gid is "12". Text after a second comma is dropped, because only s[1] is used.
            String[] s = ((String) t).split(",");
            List<HomeGroupListBean> adapterList = adapter.getAll();
            if (adapterList != null && adapterList.size() > 0) {
                // The loop does not stop at the first match, so every row with that gid is
                // updated.
                for (int i = 0; i < adapterList.size(); i++) {
                    HomeGroupListBean bean = adapterList.get(i);
                    if (bean.gid.equals(s[0])) {
                        bean.name = s[1];
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (key.equals("NOTICE_UPDATE_GROUP_HEAD_IMG")) {
            // Same "gid,value" format as the name notice, but s[1] replaces the row's avatar.
            String[] s = ((String) t).split(",");
            List<HomeGroupListBean> adapterList = adapter.getAll();
            if (adapterList != null && adapterList.size() > 0) {
                for (int i = 0; i < adapterList.size(); i++) {
                    HomeGroupListBean bean = adapterList.get(i);
                    if (bean.gid.equals(s[0])) {
                        bean.avatar = s[1];
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        p += 1;
        getData();
    }

    private void getData() {
        JsonUtils.groupList(context, userBean.token, "", p, perpage, 19, handler);
    }

    public void initPopWindow(final View v) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_pop_view, null);
        LinearLayout createGroupLinear = (LinearLayout) view.findViewById(R.id.home_pop_view_create_group_linear);
        LinearLayout joinGroupLinear = (LinearLayout) view.findViewById(R.id.home_pop_view_join_group_linear);
        LinearLayout sLinear = (LinearLayout) view.findViewById(R.id.home_pop_view_s_linear);
        // The popup covers the whole window and is focusable, so it takes touches and key events
        // while shown.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // With clipping off, the popup window may extend past the screen bounds instead of being
        // kept within them.
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background is set so that the outside-touchable setting can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Each option dismisses the popup before acting, so it is not left open behind the new
        // screen.
        createGroupLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                startActivity(new Intent(context, CreateGroupActivity.class));
            }
        });
        joinGroupLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                startActivity(new Intent(context, JoinGroupActivity.class));
            }
        });
        sLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                // The camera permission is requested after the popup closes. CaptureActivity
                // starts only when it is granted; a denial does nothing.
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean){
                            Intent intent = new Intent(context, CaptureActivity.class);
                            intent.putExtra("flag", 1);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        // A tap on the popup's root, outside the three option rows, only dismisses it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so NoticeObserver stops calling update on a destroyed fragment.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
