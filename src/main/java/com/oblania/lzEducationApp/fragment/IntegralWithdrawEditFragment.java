/*
 * Loads a list of TplListBean templates for one group and shows them in a grid, reusing the
 * praise_edit_fragment layout. It makes one JsonUtils.tplList request when the view is created,
 * passing "1" and request code 45. The gid is read from the hosting GroupCommentEditActivity, so
 * that activity must be the host. The reply reaches handlerListener, which hides the progress view
 * and fills gridAdapter on success. A "-1" code calls netError, and any other code shows the
 * message carried in objs[2].
 */
package com.oblania.lzEducationApp.fragment;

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
import com.oblania.lzEducationApp.util.ToastUtil;

import java.util.List;

public class IntegralWithdrawEditFragment extends BaseFragment {

    private String gid = "";

    private RemarkOnGridAdapter gridAdapter;
    private LinearLayout progressLinear;

    private List<TplListBean> resultList;

    private MyHandler handler;
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 45:
                        // A null or empty list leaves the grid unchanged and shows nothing.
                        resultList = (List<TplListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // There is only one request and no paging, so false is always passed.
                            gridAdapter.addList(resultList, false);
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.praise_edit_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Casting getActivity throws ClassCastException under any other host activity.
        gid = ((GroupCommentEditActivity) getActivity()).getGid();

        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        GridView gridView = (GridView) view.findViewById(R.id.praise_edit_fragment_grid);
        // The adapter is built with mode 3 and the group's gid, and it uses both when binding the
        // grid.
        gridAdapter = new RemarkOnGridAdapter(context, 3, gid);
        gridView.setAdapter(gridAdapter);

        handler = new MyHandler<IntegralWithdrawEditFragment>(this);
        handler.setOnHandlerListener(handlerListener);
        JsonUtils.tplList(context, userBean.token, gid, "1", "", 45, handler);
    }

    @Override
    public void onClick(View v) {

    }
}
