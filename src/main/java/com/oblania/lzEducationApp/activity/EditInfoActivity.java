/*
 * A single-field text editor that callers reuse for many kinds of input, chosen by the integer
 * extra "flag"; each flag sets the header title, the hint and a "complete" button on the right. An
 * optional extra "s" prefills the field. Pressing complete trims the text, rejects empty input
 * (and, for flags 3 and 13, input over a length cap), and otherwise returns the text under "s"
 * with result code 200 and finishes. The back button finishes with no result, so callers only act
 * on code 200.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;

/**
 * @description  编辑页面根据flag和text展示内容
 */

public class EditInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Defaults to 0 when the extra is absent; 0 or any value outside 1–13 matches no branch, so
     * the title, hint and right button stay as the layout defines them.
     */
    private int flag = 0;
    /**
     * Can be null when the caller sends no "s"; the isValidate check below guards the prefill.
     */
    private String s = "";   //传入的初始值
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_info_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if(getIntent() != null){
            flag = getIntent().getIntExtra("flag",0);
            s = getIntent().getStringExtra("s");
        }
        editText = (EditText) findViewById(R.id.edit_info_activity_edit);

        // Only prefills when TextUtil.isValidate accepts the value; otherwise the hint shows
        // instead.
        if(TextUtil.isValidate(s)){
            editText.setText(s);
        }

        // Every branch follows the same pattern: set the title, show the right header area as
        // text-only "complete" with its image hidden, and set the hint. They differ only in
        // strings, and flags 3 and 4 also set the button text to gray.
        if(flag == 1){
            headTitle.setText(getResources().getString(R.string.school_name));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            editText.setHint(getResources().getString(R.string.input_school_name));
        }else if(flag == 2){
            headTitle.setText(getResources().getString(R.string.group_nick));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            editText.setHint(getResources().getString(R.string.input_group_name));
        }else if(flag == 3){
            headTitle.setText(getResources().getString(R.string.change_nick));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            headRightText.setTextColor(getResources().getColor(R.color.gray_333333));
            editText.setHint(getResources().getString(R.string.input_nick));
        }else if(flag == 4){
            headTitle.setText(getResources().getString(R.string.change_xjh));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            headRightText.setTextColor(getResources().getColor(R.color.gray_333333));
            editText.setHint(getResources().getString(R.string.input_xjh));
        }else if(flag == 5){
            headTitle.setText(getResources().getString(R.string.edit_group_name));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            editText.setHint(getResources().getString(R.string.input_change_group_name));
        }else if(flag == 6||flag == 7){
            headTitle.setText(getResources().getString(R.string.zdy));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            editText.setHint(getResources().getString(R.string.input_zdy));
        }else if(flag == 8){
            headTitle.setText(getResources().getString(R.string.edit_group_mp));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            editText.setHint(getResources().getString(R.string.input_group_mp));
        }else if(flag == 9){
            headTitle.setText(getResources().getString(R.string.change_remark));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            editText.setHint(getResources().getString(R.string.input_remark));
        }else if(flag == 10){
            headTitle.setText(getResources().getString(R.string.change_school));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            editText.setHint(getResources().getString(R.string.input_change_school));
        }else if(flag == 11){
            headTitle.setText(getResources().getString(R.string.change_class));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            editText.setHint(getResources().getString(R.string.input_change_class));
        }else if(flag == 12){
            headTitle.setText(getResources().getString(R.string.change_team_name));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            editText.setHint(getResources().getString(R.string.input_team_name));
        }else if(flag == 13){
            // Uses the same hint as flag 9 but a different title, and a 10-character cap applies
            // when submitting.
            headTitle.setText(getResources().getString(R.string.set_remark));
            headRight.setVisibility(View.VISIBLE);
            headRightImg.setVisibility(View.GONE);
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(R.string.complete));
            editText.setHint(getResources().getString(R.string.input_remark));
        }
        headLeft.setOnClickListener(this);
        // The right button's listener is set for every flag, including ones whose branch never
        // made it visible.
        headRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // This local s shadows the field. Trimming makes whitespace-only input count as
                // empty, and the returned text has no leading or trailing spaces.
                String s = editText.getText().toString().trim();
                // The empty-input toast reuses each flag's hint text. Flags 12 and 13 (and
                // unlisted flags) have no branch, so empty input there does nothing and the screen
                // stays open.
                if(TextUtil.isEmpty(s)){
                    if(flag == 1){
                        ToastUtil.showToast(context,getResources().getString(R.string.input_school_name),0);
                    }else if(flag == 2){
                        ToastUtil.showToast(context,getResources().getString(R.string.input_group_name),0);
                    }else if(flag == 3){
                        ToastUtil.showToast(context,getResources().getString(R.string.input_nick),0);
                    }else if(flag == 4){
                        ToastUtil.showToast(context,getResources().getString(R.string.input_xjh),0);
                    }else if(flag == 5){
                        ToastUtil.showToast(context,getResources().getString(R.string.input_change_group_name),0);
                    }else if(flag == 6||flag == 7){
                        ToastUtil.showToast(context,getResources().getString(R.string.input_zdy),0);
                    }else if(flag == 8){
                        ToastUtil.showToast(context,getResources().getString(R.string.input_group_mp),0);
                    }else if(flag == 9){
                        ToastUtil.showToast(context,getResources().getString(R.string.input_remark),0);
                    }else if(flag == 10){
                        ToastUtil.showToast(context,getResources().getString(R.string.input_change_school),0);
                    }else if(flag == 11){
                        ToastUtil.showToast(context,getResources().getString(R.string.input_change_class),0);
                    }
                }else{
                    // Lengths count Java chars: under flag 3 a 21-character nickname is rejected
                    // and a 20-character one accepted; under flag 13 the limit is 10.
                    if(flag == 3 && s.length() > 20){
                        ToastUtil.showToast(context,getResources().getString(R.string.nick_length_error),0);
                    }else if(flag == 13 && s.length() > 10){
                        ToastUtil.showToast(context,getResources().getString(R.string.remark_length_error),0);
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("s",s);
                        // Result code 200 is the value callers check in onActivityResult, not
                        // Activity.RESULT_OK.
                        setResult(200,intent);
                        finish();
                    }

                }
                break;
        }
    }
}
