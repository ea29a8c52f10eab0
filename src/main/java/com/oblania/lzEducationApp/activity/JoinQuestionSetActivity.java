/*
 * Edits the verification question and answer for a question-based way of joining a group and
 * returns them to the caller. It reads flag, question and answer from the launching intent and
 * prefills two text fields. On confirm it hands back the trimmed texts and the unchanged flag with
 * result code 200; going back closes the screen without setting a result.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;

public class JoinQuestionSetActivity extends BaseActivity implements View.OnClickListener{

    private EditText editText1, editText2; //问题， 答案
    /**
     * Passed through untouched, so the caller knows which way the question belongs to.
     */
    private int flag = 0;
    private String question = "", answer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_question_set_activity);
        init();
        initStat();
        initView();
    }


    /**
     * 初始化界面
     */
    private void initView() {
        if (getIntent() != null) {
            flag = getIntent().getIntExtra("flag", 0);
            question = getIntent().getStringExtra("question");
            answer = getIntent().getStringExtra("answer");
        }
        headTitle.setText(getResources().getString(R.string.join_auth));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.sure));
        editText1 = (EditText) findViewById(R.id.join_question_set_activity_edit1);
        editText2 = (EditText) findViewById(R.id.join_question_set_activity_edit2);

        editText1.setText(question);
        editText2.setText(answer);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_right:
                //操作是确定
                String question = editText1.getText().toString().trim();
                String answer = editText2.getText().toString().trim();
                // The question is checked before the answer, so at most one message shows per tap.
                if (TextUtil.isEmpty(question)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.question_null), Toast.LENGTH_SHORT);
                } else {
                    if (TextUtil.isEmpty(answer)) {
                        ToastUtil.showToast(context, getResources().getString(R.string.answer_null), Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("question", question);
                        intent.putExtra("answer", answer);
                        intent.putExtra("flag", flag);
                        // Code 200 is what JoinGroupWayActivity checks, together with request code
                        // 101, before it reads the extras.
                        setResult(200, intent);
                        finish();
                    }
                }
                break;

            case R.id.head_left:
                // No setResult is called here, so the caller gets the default canceled result and
                // keeps its old values.
                finish();
                break;
        }
    }
}
