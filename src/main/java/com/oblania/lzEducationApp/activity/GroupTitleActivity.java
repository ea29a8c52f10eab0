/*
 * Shows the group title screen. Its set row opens SetGroupTitleActivity and forwards, under the
 * same "GroupDetailsBean" key, the bean this screen received. The header back button only finishes
 * the screen.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;

/**
 * 群组标题
 */
public class GroupTitleActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout setLinear;
    private GroupDetailsBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_title_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {

        if(getIntent()!=null){
            // Null if the launching Intent carried no bean; the value is forwarded unchanged
            // either way.
            bean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
        }

        headTitle.setText(getResources().getString(R.string.group_title));

        setLinear = (LinearLayout) findViewById(R.id.group_title_activity_set_linear);
        headLeft.setOnClickListener(this);
        setLinear.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.group_title_activity_set_linear:
                Intent intent = new Intent(context,SetGroupTitleActivity.class);
                // SetGroupTitleActivity reads the bean under the same key, so the two screens must
                // agree on it.
                intent.putExtra("GroupDetailsBean",bean);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

}
