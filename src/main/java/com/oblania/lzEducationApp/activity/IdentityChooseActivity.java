/*
 * Lets the user pick a group member identity from a server-provided default list shown in a grid,
 * or type a custom one, and returns the choice to the caller. initView reads the current identity
 * and the group type from the intent. It then requests the default list under a loading dialog,
 * with the reply routed to the handler under what code 100. The handler turns the first returned
 * bean's string list into grid items and marks the one equal to the current identity. Typing text
 * clears the grid marks. The header's completion text then returns either the marked item or the
 * typed text under the extra "s", with result code 200.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.GroupMemIdentityChooseGridAdapter;
import com.oblania.lzEducationApp.bean.IdentityListBean;
import com.oblania.lzEducationApp.bean.TypeChooseBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员身份选择界面
 */

public class IdentityChooseActivity extends BaseActivity  implements View.OnClickListener{

    private GridView gridView;
    private EditText editText;//身份自定义输入
    private GroupMemIdentityChooseGridAdapter gridAdapter;
    /**
     * The reply handler adds one item per default name to this list, then hands it to the grid
     * adapter.
     */
    private List<TypeChooseBean> identityList = new ArrayList<TypeChooseBean>();
    /**
     * A missing extra becomes an empty string here.
     */
    private String identity = "";// 身份
    private MyHandler handler;
    /**
     * Sent to the request as read from the intent, which may be null when the extra is absent.
     */
    private String gType = "";//群种类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_mem_identity_choose_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            identity = getIntent().getStringExtra("identity");
            gType = getIntent().getStringExtra("gType");
            if (identity == null) {
                identity = "";
            }
        }
        headTitle.setText(getResources().getString(R.string.group_mem_identity));
        headRight.setVisibility(View.GONE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.complete));
        gridView = (GridView) findViewById(R.id.group_mem_identity_choose_activity_grid);
        editText = (EditText) findViewById(R.id.group_mem_identity_choose_activity_edit);
        gridAdapter = new GroupMemIdentityChooseGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Input is trimmed first, so whitespace alone does not clear the grid selection.
                String s = charSequence.toString().trim();
                if (TextUtil.isValidate(s)) {
                    List<TypeChooseBean> adapterList = gridAdapter.getAll();
                    if (adapterList != null && adapterList.size() > 0) {
                        // Clearing every isClick flag means the completion path finds no marked
                        // item and falls back to the typed text.
                        for (int j = 0; j < adapterList.size(); j++) {
                            adapterList.get(j).isClick = false;
                        }
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        headRightText.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);

        // The dialog is dismissed in the handler on any reply, whether it succeeded or failed.
        LoadDialog.show(context, getResources().getString(R.string.loading));
        JsonUtils.groupDefaultIdentityList(context, userBean.token, gType, 100, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {//数据返回成功
                switch (msg.what) {
                    case 100://默认身份列表
                        // Only the first bean's list is used.
                        List<IdentityListBean> resultList = (List<IdentityListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            List<String> list = resultList.get(0).list;
                            for (int i = 0; i < list.size(); i++) {
                                TypeChooseBean typeBean = new TypeChooseBean();
                                // Ids are 1-based positions; for example, the third name gets id
                                // "3".
                                typeBean.id = (i + 1) + "";
                                typeBean.name = list.get(i);
                                if (typeBean.name.equals(identity)) {
                                    typeBean.isClick = true;
                                } else {
                                    typeBean.isClick = false;
                                }
                                identityList.add(typeBean);
                            }
                            // false is passed as the adapter's load flag, the same argument
                            // GuangRongBangActivity uses for a first page.
                            gridAdapter.addList(identityList, false);
                            gridAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();//网络错误
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v == headRightText ? R.id.head_right : v.getId()) {
            case R.id.head_left://返回
                finish();
                break;
            // The id matches head_right; initView shows only headRightText, whose clicks are
            // forwarded here as head_right.
            case R.id.head_right://完成
                // The first marked item in grid order is the one that is used.
                List<TypeChooseBean> adapterList = gridAdapter.getAll();
                TypeChooseBean typeChooseBean = null;
                if (adapterList != null && adapterList.size() > 0) {
                    for (int j = 0; j < adapterList.size(); j++) {
                        TypeChooseBean bean = adapterList.get(j);
                        if (bean.isClick) {
                            typeChooseBean = bean;
                            break;
                        }
                    }
                }
                String s = editText.getText().toString().trim();
                // Nothing is returned when there is neither a marked item nor any non-blank text.
                if (typeChooseBean == null && TextUtil.isEmpty(s)) {//未选择身份,也没自定义身份
                    ToastUtil.showToast(context, getResources().getString(R.string.sf_null), 0);
                } else if (typeChooseBean != null) {
                    Intent intent = new Intent();
                    intent.putExtra("s", typeChooseBean.name);
                    // The result code is the literal 200, not Activity.RESULT_OK, so the caller
                    // must check for 200.
                    setResult(200, intent);
                    finish();
                } else if (TextUtil.isValidate(s)) {
                    Intent intent = new Intent();
                    intent.putExtra("s", s);
                    setResult(200, intent);
                    finish();
                }
                break;
        }
    }
}
