/*
 * Asks for a team name inside an existing group and hands it on. The group id, type and identity
 * arrive in the intent; the right header button checks that the name is not empty and opens
 * SelectGroupStudentActivity with flag 1, those values and the name. The screen stays open behind
 * it and is registered with NoticeObserver, finishing when NOTICE_ADDTEAM is announced; onDestroy
 * removes the registration.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;

/**
 * Description: 创建班级
 */
public class CreateGroupTeamActivity extends BaseActivity implements View.OnClickListener, NoticeObserver.Observer {

    private EditText editText;

    /**
     * These defaults are replaced by getStringExtra, which returns null for any extra that is
     * absent.
     */
    private String gid = "", gType = "", identity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group_team_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (null != getIntent()) {
            gid = getIntent().getStringExtra("gid");
            gType = getIntent().getStringExtra("gType");
            identity = getIntent().getStringExtra("identity");
        }
        // Registration here is paired with the removal in onDestroy.
        NoticeObserver.getInstance().addObserver(this);
        headTitle.setText(getResources().getString(R.string.create_group_team));
        headRight.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setText(getResources().getString(R.string.next));
        editText = (EditText) findViewById(R.id.create_group_team_activity_edit);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                String s = editText.getText().toString().trim();
                if (TextUtil.isEmpty(s)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.team_name_null), Toast
                            .LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(context, SelectGroupStudentActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("gid", gid);
                intent.putExtra("gType", gType);
                intent.putExtra("teamName", s);
                intent.putExtra("identity", identity);
                // This screen is not finished here; it closes through update once NOTICE_ADDTEAM
                // is announced.
                startActivity(intent);
                break;
        }
    }

    @Override
    public <T> void update(String key, T t) {
        // Only NOTICE_ADDTEAM closes the screen; other keys are ignored.
        if (key.equals("NOTICE_ADDTEAM")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
