/*
 * Publishes a question to chosen group members with a deadline given in days. Members come from
 * SelectGroupMemberActivity (request 101) and are returned in onActivityResult. The deadline comes
 * from a bottom dialog built from dayList. Submit checks the deadline, title, content and members,
 * then calls addQuestion with id 71. On success, observers get NOTICE_ADDQUESTION and the screen
 * closes. deadline and list are the state shared between the two pickers and submit.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.ReleaseQuestionGridAdapter;
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.bean.TypeChooseBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.ScoreDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title: ReleaseQuestionActivity
 * @Description: 发布问题
 */
public class ReleaseQuestionActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout dxLinear, timeLinear;//选择对象，时间
    private TextView dxText, timeText;
    private EditText titleEdit, contentEdit;
    private GridView gridView;
    private ReleaseQuestionGridAdapter gridAdapter;
    private MyHandler handler;
    private TextView submitText;//提交
    /**
     * Labels run from six days down to one; dayList pairs each label with its number of days.
     */
    private String days[] = new String[]{"6天", "5天", "4天", "3天", "2天", "1天"};
    private List<TypeChooseBean> dayList = new ArrayList<>();
    private String gid = "";//群id
    /**
     * Holds the chosen day count as a string. It stays empty until a day is picked, which blocks
     * submit.
     */
    private String deadline = "";//截止时间
    /**
     * Null until the member picker returns 200, and replaced by each later pick.
     */
    private List<GroupMemberListBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_question_activity);

        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            gid = getIntent().getStringExtra("gid");
        }
        headTitle.setText(getResources().getString(R.string.release_question));

        dxLinear = (LinearLayout) findViewById(R.id.release_question_activity_dx_linear);
        dxText = (TextView) findViewById(R.id.release_question_activity_dx);
        timeLinear = (LinearLayout) findViewById(R.id.release_question_activity_time_linear);
        timeText = (TextView) findViewById(R.id.release_question_activity_time);
        titleEdit = (EditText) findViewById(R.id.release_question_activity_title);
        contentEdit = (EditText) findViewById(R.id.release_question_activity_content);
        gridView = (GridView) findViewById(R.id.release_question_activity_grid);
        // The grid shows the selected members; its contents are sent back to the picker on the
        // next open.
        gridAdapter = new ReleaseQuestionGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        submitText = (TextView) findViewById(R.id.release_question_activity_submit);

        headLeft.setOnClickListener(this);
        dxLinear.setOnClickListener(this);
        timeLinear.setOnClickListener(this);
        submitText.setOnClickListener(this);

        // 天数选项，id 为对应的天数
        for (int i = 0; i < days.length; i++) {
            TypeChooseBean typeBean = new TypeChooseBean();
            // The id counts down as the index rises: i = 0 gives id "6" for "6天", and i = 5 gives
            // id "1".
            typeBean.id = "" + (days.length - i);
            typeBean.name = days[i];
            dayList.add(typeBean);
        }

        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.release_question_activity_time_linear://选择时间
                // The dialog lists dayList; picking a row sets deadline and the time label.
                showDataDialogs(dayList, 1);
                break;
            case R.id.release_question_activity_dx_linear://选择对象
                Intent intent = new Intent(context, SelectGroupMemberActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("gid", gid);
                // The adapter's current items are passed under "list" and must be Serializable to
                // go into the Intent.
                intent.putExtra("list", (Serializable) gridAdapter.getAll());
                // The result is read in onActivityResult when it returns with request 101 and
                // result 200.
                startActivityForResult(intent, 101);
                break;
            case R.id.release_question_activity_submit:
                String title = titleEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();
                // Checks run in this order: deadline, title, content, then members; each failure
                // shows its toast and stops.
                if (TextUtil.isEmpty(deadline)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.time_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(title)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.title_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(content)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.quest_content_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isValidate(list)) {
                    String obj_ids = "";
                    // Builds the ids as a comma list; for example, uids 3 and 8 give "3,8,", and
                    // the substring then drops the final comma to give "3,8".
                    for (int i = 0; i < list.size(); i++) {
                        obj_ids += list.get(i).uid + ",";
                    }
                    obj_ids = obj_ids.substring(0, obj_ids.length() - 1);
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    // The reply comes back as id 71 to handlerListener.
                    JsonUtils.addQuestion(context, userBean.token, gid, obj_ids, title, content, deadline, 71, handler);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.dx_null), Toast.LENGTH_SHORT);
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result code other than 200, leave the current selection
        // untouched.
        if (requestCode == 101 && resultCode == 200) {
            if (data != null) {
                list = (List<GroupMemberListBean>) data.getSerializableExtra("list");
                // The grid is made visible and refreshed only when the returned list has members.
                if (list != null && list.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    gridAdapter.addList(list, false);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 弹出选择对话框
     *
     * @param list
     * @param flag
     */
    public void showDataDialogs(final List<TypeChooseBean> list, final int flag) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_data_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.select_data_dialog_linear);
        // Clears any views the dialog layout already holds, so only the rows built below appear.
        linearLayout.removeAllViews();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final TypeChooseBean bean = list.get(i);
                View view = mInflater.inflate(R.layout.data_choose_view_item, null);
                TextView textView = (TextView) view.findViewById(R.id.data_choose_view_item_text);
                textView.setText(bean.name);
                // The tag stores the row's index so the click can look up its bean.
                textView.setTag(i);
                View view1 = (View) view.findViewById(R.id.data_choose_view_item_line);
                // The divider is hidden under the last row only.
                if (i == list.size() - 1) {
                    view1.setVisibility(View.GONE);
                } else {
                    view1.setVisibility(View.VISIBLE);
                }
                linearLayout.addView(view);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // pos comes from the tag and equals i, so bean1 and the captured bean are
                        // the same item: the label and deadline always match.
                        int pos = (int) view.getTag();
                        TypeChooseBean bean1 = list.get(pos);
                        timeText.setText(bean1.name);
                        deadline = bean.id;
                    }
                });
            }
        }
        // The back button closes the dialog without changing the current deadline.
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();// 获得窗口
        // Applies the dialog_more_style animations to the dialog window.
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);

    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String code = (String) objs[1];
            // The dialog closes before branching on the status code, whatever the reply.
            LoadDialog.dismiss(context);
            if (code.equals("200")) {
                switch (msg.what) {
                    case 71:
                        // The payload is an empty string; the reply's data list is not read for id
                        // 71.
                        NoticeObserver.getInstance().notifyObservers("NOTICE_ADDQUESTION", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.release_success), Toast.LENGTH_SHORT);
                        finish();
                        break;
                    default:
                        break;
                }
            } else if (code.equals("-1")) {
                // Code "-1" is handled as a network failure.
                netError();
            } else {
                // Any other code shows the server's message from objs[2].
                String msgStr = (String) objs[2];
                ToastUtil.showToast(context, msgStr, Toast.LENGTH_SHORT);
            }
        }
    };
}
