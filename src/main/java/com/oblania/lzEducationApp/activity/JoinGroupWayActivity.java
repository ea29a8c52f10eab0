/*
 * Lets the user pick one of six ways to join a group and saves the choice to the server. The
 * current way comes from a CheckInGroupBean passed in the intent or, when none is passed, from a
 * checkInGroup request whose reply arrives on the handler as message 50. Clicking a row updates
 * pos, a 0-based index into six check images. The two question-based rows first open
 * JoinQuestionSetActivity and take pos, question and answer back in onActivityResult. Confirming
 * sends pos + 1 as the check type (message 56); on success the new type and question are broadcast
 * through NoticeObserver and the screen closes.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.CheckInGroupBean;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.List;

public class JoinGroupWayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * linear1 to linear6 are the selectable rows in type order; linear7 only shows or hides
     * groupLinear.
     */
    private LinearLayout linear1, linear2, linear3, linear4, linear5, linear6, linear7;
    /**
     * imgs holds the six check marks in row order, so imgs[pos] belongs to check type pos + 1; it
     * is filled in initView and must exist before setCheck runs.
     */
    private ImageView checkImg1, checkImg2, checkImg3, checkImg4, checkImg5, checkImg6, imgs[] = null;
    private LinearLayout groupLinear;
    /**
     * Mirrors whether groupLinear is visible, so the linear7 toggle knows which way to flip.
     */
    private boolean isShow = false;
    /**
     * 0-based selected way, -1 until a way is known; requests and notices here send pos + 1, so
     * pos 4 goes out as "5".
     */
    private int pos = -1;
    /**
     * Used by types 5 and 6; seeded from gBean and replaced by the values returned from
     * JoinQuestionSetActivity.
     */
    private String question = "", answer = ""; //验证问题
    private GroupDetailsBean gBean; //群详情bean
    private MyHandler handler;
    /**
     * Replies arrive as an Object[] holding the parsed result at 0, the status code string at 1
     * and an error text at 2; "200" is success, "-1" is a network failure, and any other code
     * shows objs[2].
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            //解析
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1]; //是否成功
            // Dismissed before branching, so the loading dialog closes on success and failure
            // alike.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 50:
                        List<CheckInGroupBean> resultList = (List<CheckInGroupBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            CheckInGroupBean bean = resultList.get(0);
                            // Types 4, 5 and 6 sit inside the collapsible group, so the group is
                            // expanded when one of them is current.
                            if (bean.check_type.equals("4") || bean.check_type.equals("5") || bean.check_type.equals("6")) {
                                isShow = true;
                                groupLinear.setVisibility(View.VISIBLE);
                            } else {
                                isShow = false;
                                groupLinear.setVisibility(View.GONE);
                            }
                            // check_type must be a decimal string from "1" to "6" so that pos
                            // indexes imgs, e.g. "5" gives pos 4 and marks checkImg5.
                            pos = Integer.valueOf(bean.check_type) - 1;
                            setCheck(pos);
                        }
                        break;
                    case 56:
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), Toast.LENGTH_SHORT);
                        //发出通知
                        NoticeObserver.getInstance().notifyObservers("NOTICE_CHECK_TYPE_GROUP", pos + 1 + "");
                        // Listeners get question and answer as one comma-joined string, e.g. "Q"
                        // and "A" become "Q,A".
                        NoticeObserver.getInstance().notifyObservers("NOTICE_CHECK_TYPE_GROUP1", question + "," + answer);
                        finish();
                        break;

                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    private CheckInGroupBean checkInGroupBean;//审核方式bean

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_group_way_activity);
        init();
        initStat();
        initView();
    }


    /**
     * 初始化界面
     */
    private void initView() {
        if (getIntent() != null) {
            // gBean supplies the group id used by both requests below, so the caller must pass it.
            gBean = (GroupDetailsBean) getIntent().getSerializableExtra("gBean");
            checkInGroupBean = (CheckInGroupBean) getIntent().getSerializableExtra("CheckInGroupBean");
        }
        headTitle.setText(getResources().getString(R.string.join_group_way));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.sure));
        linear1 = (LinearLayout) findViewById(R.id.join_group_way_activity_linear1);
        linear2 = (LinearLayout) findViewById(R.id.join_group_way_activity_linear2);
        linear3 = (LinearLayout) findViewById(R.id.join_group_way_activity_linear3);
        linear4 = (LinearLayout) findViewById(R.id.join_group_way_activity_linear4);
        linear5 = (LinearLayout) findViewById(R.id.join_group_way_activity_linear5);
        linear6 = (LinearLayout) findViewById(R.id.join_group_way_activity_linear6);
        linear7 = (LinearLayout) findViewById(R.id.join_group_way_activity_linear7);
        groupLinear = (LinearLayout) findViewById(R.id.join_group_way_activity_group);
        checkImg1 = (ImageView) findViewById(R.id.join_group_way_activity_check_img1);
        checkImg2 = (ImageView) findViewById(R.id.join_group_way_activity_check_img2);
        checkImg3 = (ImageView) findViewById(R.id.join_group_way_activity_check_img3);
        checkImg4 = (ImageView) findViewById(R.id.join_group_way_activity_check_img4);
        checkImg5 = (ImageView) findViewById(R.id.join_group_way_activity_check_img5);
        checkImg6 = (ImageView) findViewById(R.id.join_group_way_activity_check_img6);

        imgs = new ImageView[]{checkImg1, checkImg2, checkImg3, checkImg4, checkImg5, checkImg6};
        // The handler must exist before the request below or any later click, since every reply is
        // delivered through it.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        if (gBean != null) {
            question = gBean.question;
            answer = gBean.answer;
        }
        // Without a passed-in way the screen asks the server (reply 50); otherwise it applies the
        // passed bean at once, using the same rules as the reply handler.
        if (checkInGroupBean == null) {
            LoadDialog.show(context, getResources().getString(R.string.loading));
            JsonUtils.checkInGroup(context, userBean.token, gBean.id, 50, handler);
        } else {
            if (checkInGroupBean.check_type.equals("4") || checkInGroupBean.check_type.equals("5") || checkInGroupBean.check_type.equals("6")) {
                isShow = true;
                groupLinear.setVisibility(View.VISIBLE);
            } else {
                isShow = false;
                groupLinear.setVisibility(View.GONE);
            }
            pos = Integer.valueOf(checkInGroupBean.check_type) - 1;
            setCheck(pos);

        }

        linear1.setOnClickListener(this);
        linear2.setOnClickListener(this);
        linear3.setOnClickListener(this);
        linear4.setOnClickListener(this);
        linear5.setOnClickListener(this);
        linear6.setOnClickListener(this);
        linear7.setOnClickListener(this);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_right:
                // pos stays -1 until a way is known or chosen, so nothing is sent before then.
                if (pos > -1) {
                    // Types 5 and 6 (pos 4 and 5) need both a question and an answer; every other
                    // type is saved with empty strings.
                    if (pos == 4 || pos == 5) {
                        if (!TextUtil.isEmpty(question) && !TextUtil.isEmpty(answer)) {
                            LoadDialog.show(context, getResources().getString(R.string.loading));
                            JsonUtils.editGroupForCheckType(context, userBean.token, gBean.id, (pos + 1) + "", question, answer, 56, handler);
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.question_answer_null), Toast.LENGTH_SHORT);
                        }
                    } else {
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        JsonUtils.editGroupForCheckType(context, userBean.token, gBean.id, (pos + 1) + "", "", "", 56, handler);
                    }

                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.select_join_way), Toast.LENGTH_SHORT);
                }

                break;

            case R.id.head_left:
                finish();
                break;
            case R.id.join_group_way_activity_linear1:
                /**所有人*/
                pos = 0;
                setCheck(0);
                break;

            case R.id.join_group_way_activity_linear2:
                /**需要审核*/
                pos = 1;
                setCheck(1);
                break;

            case R.id.join_group_way_activity_linear3:
                /**禁止任何人*/
                pos = 2;
                setCheck(2);
                break;

            // Only opens or collapses groupLinear; the selected way is left unchanged.
            case R.id.join_group_way_activity_linear7:
                if (isShow) {
                    groupLinear.setVisibility(View.GONE);
                } else {
                    groupLinear.setVisibility(View.VISIBLE);
                }
                isShow = !isShow;
                break;

            case R.id.join_group_way_activity_linear4:
                /**问题认证*/
                pos = 3;
                setCheck(3);
                break;

            case R.id.join_group_way_activity_linear5:
                /**回答问题认证*/
                Intent intent = new Intent(context, JoinQuestionSetActivity.class);
                // The flag is the pos this row stands for (4, i.e. type 5); the editor hands it
                // back so that the row is only marked after a question is saved.
                intent.putExtra("flag", 4);
                intent.putExtra("question", question);
                intent.putExtra("answer", answer);
                // Request code 101 is matched in onActivityResult; pos does not change until the
                // editor returns.
                startActivityForResult(intent, 101);
                break;
            case R.id.join_group_way_activity_linear6:
                /**回答问题并审核认证*/
                Intent intent1 = new Intent(context, JoinQuestionSetActivity.class);
                // Flag 5 becomes pos 5, i.e. check type 6, once the editor returns.
                intent1.putExtra("flag", 5);
                intent1.putExtra("question", question);
                intent1.putExtra("answer", answer);
                startActivityForResult(intent1, 101);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor returns result code 200 only after both fields are filled; backing out there
        // leaves pos, question and answer as they were.
        if (requestCode == 101 && resultCode == 200 && data != null) {
            question = data.getStringExtra("question");
            answer = data.getStringExtra("answer");
            // pos becomes the returned flag, 4 or 5 when launched from this screen; only a
            // non-zero flag refreshes the check marks.
            pos = data.getIntExtra("flag", 0);
            if (pos != 0) {
                setCheck(pos);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置选择
     */
    private void setCheck(int pos) {
        // Every mark is hidden first so that exactly one row shows as selected; pos must be 0 to
        // 5.
        for (int i = 0; i < imgs.length; i++) {
            imgs[i].setVisibility(View.INVISIBLE);
        }
        imgs[pos].setVisibility(View.VISIBLE);
        imgs[pos].setBackgroundResource(R.drawable.check_img_press);
    }
}
