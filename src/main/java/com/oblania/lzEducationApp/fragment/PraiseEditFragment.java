/*
 * Lists comment templates for the group named by the hosting GroupCommentEditActivity in a grid,
 * for the category chosen by the "flag" argument. getData asks JsonUtils.tplList for the list. The
 * reply arrives on MyHandler as message 45, and the listener copies it into the adapter. A
 * NOTICE_CHANGE_REMARK notice from NoticeObserver runs the same request again, so edits made
 * elsewhere refresh the grid.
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

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.GroupCommentEditActivity;
import com.oblania.lzEducationApp.adapter.RemarkOnGridAdapter;
import com.oblania.lzEducationApp.bean.TplListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PraiseEditFragment extends BaseFragment implements NoticeObserver.Observer {
    private String gid = "";
    private int flag = 0;
    private RemarkOnGridAdapter gridAdapter;
    private LinearLayout progressLinear;
    private List<TplListBean> resultList;
    private MyHandler handler;
    /**
     * Each reply carries an Object[]: index 0 holds the payload, index 1 the status code as a
     * string and index 2 a message text. The progress bar is hidden for every reply, success or
     * not.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // "200" fills the grid, "-1" goes to the inherited netError, and any other code shows
            // the message from index 2.
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 45:
                        resultList = (List<TplListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            gridAdapter.addList(resultList, false);
                            gridAdapter.notifyDataSetChanged();
                        } else {
                            // An empty or null list still resets the adapter to an empty list, so
                            // templates from an earlier reply do not linger.
                            gridAdapter.addList(new ArrayList<TplListBean>(), false);
                            gridAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // This is read in onAttach, before onCreateView builds the adapter with it; with no
            // arguments flag stays 0.
            flag = (int) getArguments().get("flag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.praise_edit_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        NoticeObserver.getInstance().addObserver(this);
        // This only works when the host is GroupCommentEditActivity, because the group id comes
        // from that activity.
        gid = ((GroupCommentEditActivity) getActivity()).getGid();
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        GridView gridView = (GridView) view.findViewById(R.id.praise_edit_fragment_grid);
        gridAdapter = new RemarkOnGridAdapter(context, flag, gid);
        gridView.setAdapter(gridAdapter);
        // The handler must exist before getData, since the request posts its reply to it.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        getData();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTICE_CHANGE_REMARK")) {
            getData();
        }
    }

    private void getData() {
        // The category goes out one higher than flag, so flag 0 requests "1". The empty value is
        // the same one PraiseFragment sends for its 全部 entry.
        JsonUtils.tplList(context, userBean.token, gid, (flag + 1) + "", "", 45, handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The registration is dropped in onDestroy, so a notice arriving after the view is gone
        // can still start a request.
        NoticeObserver.getInstance().removeObserver(this);
    }

}
