/*
 * Menu of analysis pages for one child, built on the ChildListBean passed in the intent. Two rows
 * open WebActivity on portal pages, weekpoint.html with flag 1 and weekScore.html with flag 2,
 * with the user's token and the child's id as query parameters. The other three rows open native
 * screens, passing either the whole bean or only child_id as "uid".
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.ChildListBean;
import com.oblania.lzEducationApp.bean.Configs;

/**
 * Description:数文分析与推荐
 */
public class DataAnalysisAndRecommendationsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in initView; getSerializableExtra returns null when the extra is missing, and four
     * of the five row branches read childBean.child_id.
     */
    private ChildListBean childBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_analysis_and_recommendations_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (null != getIntent()) {
            childBean = (ChildListBean) getIntent().getSerializableExtra("ChildListBean");
        }
        headTitle.setText(getResources().getString(R.string.data_analysis));

        // The five rows share this activity as their listener, so onClick dispatches by view id.
        LinearLayout linear1 = (LinearLayout) findViewById(R.id.data_analysis_and_recommendations_activity_linear);
        LinearLayout linear3 = (LinearLayout) findViewById(R.id.data_analysis_and_recommendations_activity_linear3);
        LinearLayout linear2 = (LinearLayout) findViewById(R.id.data_analysis_and_recommendations_activity_linear2);
        LinearLayout linear4 = (LinearLayout) findViewById(R.id.data_analysis_and_recommendations_activity_linear4);
        LinearLayout linear5 = (LinearLayout) findViewById(R.id.data_analysis_and_recommendations_activity_linear5);
        headLeft.setOnClickListener(this);
        linear1.setOnClickListener(this);
        linear2.setOnClickListener(this);
        linear3.setOnClickListener(this);
        linear4.setOnClickListener(this);
        linear5.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.data_analysis_and_recommendations_activity_linear://周成长轨迹
                intent = new Intent(context, WebActivity.class);
                // The URL comes out as PORTAL_HOST + "/weekpoint.html?token=" + token + "&uid=" +
                // child_id, with both values appended as they are.
                intent.putExtra("url", Configs.PORTAL_HOST + "/weekpoint.html" + "?token=" + userBean.token + "&uid=" +
                        childBean.child_id);
                // Flag 1 here and flag 2 for the week score page tell the two WebActivity launches
                // apart.
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case R.id.data_analysis_and_recommendations_activity_linear2:
                intent = new Intent(context, WeekIntegralActivity.class);
                // WeekIntegralActivity gets the whole bean, while the two grade screens below get
                // only child_id under "uid".
                intent.putExtra("ChildListBean", childBean);
                startActivity(intent);
                break;
            case R.id.data_analysis_and_recommendations_activity_linear3://周成绩
                intent = new Intent(context, WebActivity.class);
                // Same query shape as the week growth page, pointed at weekScore.html.
                intent.putExtra("url", Configs.PORTAL_HOST + "/weekScore.html" + "?token=" + userBean.token + "&uid=" +
                        childBean.child_id);
                intent.putExtra("flag", 2);
                startActivity(intent);
                break;
            case R.id.data_analysis_and_recommendations_activity_linear4:
                intent = new Intent(context, MyGradeActivity.class);
                intent.putExtra("uid", childBean.child_id);
                startActivity(intent);
                break;
            case R.id.data_analysis_and_recommendations_activity_linear5:
                intent = new Intent(context, GradeRecordActivity.class);
                intent.putExtra("uid", childBean.child_id);
                startActivity(intent);
                break;
        }
    }
}
