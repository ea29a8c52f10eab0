/*
 * Growth-history menu screen with no data of its own. The header back button finishes it, and the
 * two rows open the grade-record screen and the my-remark screen. All three clicks go through one
 * onClick, switched on view id.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;

/**
 * 成长历史
 */
public class GrowthHistoryActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout pfLinear,dpLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growth_history_activity);
        init();
        initStat();
        initView();
    }

    /**
     * Only sets the title and wires the three click targets; it loads nothing and reads no Intent
     * extras.
     */
    private void initView() {
        headTitle.setText(getResources().getString(R.string.growth_history));
        pfLinear = (LinearLayout) findViewById(R.id.growth_history_activity_pf_linear);
        dpLinear = (LinearLayout) findViewById(R.id.growth_history_activity_dp_linear);
        // This activity is the listener for all three views, so a new row needs both a listener
        // here and a case in onClick.
        headLeft.setOnClickListener(this);
        pfLinear.setOnClickListener(this);
        dpLinear.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.growth_history_activity_pf_linear:
                //成绩记录
                startActivity(new Intent(context,GradeRecordActivity.class));
                break;
            case R.id.growth_history_activity_dp_linear:
                //我的点评
                startActivity(new Intent(context,MyRemarkActivity.class));
                break;
            default:
                break;

        }
    }

}
