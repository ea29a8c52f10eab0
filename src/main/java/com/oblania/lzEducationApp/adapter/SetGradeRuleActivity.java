/*
 * Lets the user pick one of three rules for the group named by the "gid" intent extra. The choice
 * is kept per group in a JSON array of GroupRuleBean stored in the user bean's ruleJson. initView
 * parses that array, finds the entry whose gid matches and shows the check mark for its rule. It
 * falls back to rule 1 when nothing matches or the JSON cannot be parsed. Tapping a row shows its
 * mark, calls saveRule to update or append the entry and write the whole array back, posts
 * "NOTICE_GRADE_RULE" through NoticeObserver and closes.
 */
package com.oblania.lzEducationApp.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.BaseActivity;
import com.oblania.lzEducationApp.bean.GroupRuleBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class SetGradeRuleActivity extends BaseActivity implements View.OnClickListener{
    /**
     * This is replaced by the intent extra. If the extra is absent, getStringExtra returns null,
     * so no stored entry matches.
     */
    private String gid = "";
	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout linear3;
	private ImageView imgView1;
	private ImageView imgView2;
	private ImageView imgView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_grade_rule_activity);
		init();
		//沉浸式状态栏
		initStat();
		//初始化控件
		initView();
		
	}
	private void initView() {
        if (getIntent() != null) {
            gid = getIntent().getStringExtra("gid");
        }
		headTitle.setText(getResources().getText(R.string.pp_show));
		linear1=(LinearLayout)findViewById(R.id.set_grade_rule_activity_linear1);
		linear2=(LinearLayout)findViewById(R.id.set_grade_rule_activity_linear2);
		linear3=(LinearLayout)findViewById(R.id.set_grade_rule_activity_linear3);
		imgView1=(ImageView)findViewById(R.id.set_grade_rule_activity_img1);
		imgView2=(ImageView)findViewById(R.id.set_grade_rule_activity_img2);
		imgView3=(ImageView)findViewById(R.id.set_grade_rule_activity_img3);
		headLeft.setOnClickListener(this);
		linear1.setOnClickListener(this);
		linear2.setOnClickListener(this);
		linear3.setOnClickListener(this);

		//恢复暂存数据
		int rule=1;
		String json= UserInfoUtil.getUserBean(context).ruleJson;
		boolean isExit=false;
		List<GroupRuleBean> sizeBeanList;
		// A parse failure or empty JSON both lead to an empty list, and a log line records which
		// case happened.
		if (TextUtil.isValidate(json)){
			try {
				sizeBeanList= JsonUtils.getJsonData1(json, GroupRuleBean.class);
			}catch (Exception e){
				e.printStackTrace();
				sizeBeanList = new ArrayList<>();
				SysPrintUtil.pt("异常xx1","");
			}
		}else{
			sizeBeanList = new ArrayList<>();
			SysPrintUtil.pt("异常xx2","");
		}
		if (TextUtil.isValidate(sizeBeanList)){
			for (int i = 0; i < sizeBeanList.size(); i++) {
				GroupRuleBean bean=sizeBeanList.get(i);
				// The first entry with a matching gid wins, and the loop stops there.
				if (bean.gid.equals(gid)){
					rule=bean.rule;
					isExit=true;
					break;
				}
			}
		}
		// A group with no stored entry shows rule 1.
		if (!isExit){
			rule=1;
		}
		// A stored rule outside 1 to 3 matches no branch, so the three images keep their layout
		// visibility.
		if (rule==1){
			imgView1.setVisibility(View.VISIBLE);
			imgView2.setVisibility(View.INVISIBLE);
			imgView3.setVisibility(View.INVISIBLE);
		}else if (rule==2){
			imgView1.setVisibility(View.INVISIBLE);
			imgView2.setVisibility(View.VISIBLE);
			imgView3.setVisibility(View.INVISIBLE);
		}else if (rule==3){
			imgView1.setVisibility(View.INVISIBLE);
			imgView2.setVisibility(View.INVISIBLE);
			imgView3.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.set_grade_rule_activity_linear1:
			imgView1.setVisibility(View.VISIBLE);
			imgView2.setVisibility(View.INVISIBLE);
			imgView3.setVisibility(View.INVISIBLE);
			// The save runs before the notice, so an observer that reads ruleJson when notified
			// already finds the new rule.
			saveRule(1);
			NoticeObserver.getInstance().notifyObservers("NOTICE_GRADE_RULE", "");
			finish();
			break;
		case R.id.set_grade_rule_activity_linear2:
			imgView1.setVisibility(View.INVISIBLE);
			imgView2.setVisibility(View.VISIBLE);
			imgView3.setVisibility(View.INVISIBLE);
			saveRule(2);
			NoticeObserver.getInstance().notifyObservers("NOTICE_GRADE_RULE", "");
			finish();
			break;
		case R.id.set_grade_rule_activity_linear3:
			imgView1.setVisibility(View.INVISIBLE);
			imgView2.setVisibility(View.INVISIBLE);
			imgView3.setVisibility(View.VISIBLE);
			saveRule(3);
			NoticeObserver.getInstance().notifyObservers("NOTICE_GRADE_RULE", "");
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the stored JSON again instead of reusing initView's list. If the rule is stored as
	 * [{gid "a", rule 2}] and this group is "b" with rule 3, no entry matches, so one is appended,
	 * giving [{a, 2}, {b, 3}]. If parsing fails, the list starts empty, so the saved array holds
	 * only this group's entry.
	 */
	private void saveRule(int rule) {
		String json=UserInfoUtil.getUserBean(context).ruleJson;
		List<GroupRuleBean> sizeBeanList;
		if (TextUtil.isValidate(json)){
			try {
				sizeBeanList= JsonUtils.getJsonData1(json, GroupRuleBean.class);
			}catch (Exception e){
				e.printStackTrace();
				sizeBeanList = new ArrayList<>();
				SysPrintUtil.pt("异常xx1","");
			}
		}else{
			sizeBeanList = new ArrayList<>();
			SysPrintUtil.pt("异常xx2","");
		}
		boolean isExit=false;
		if (TextUtil.isValidate(sizeBeanList)){
			for (int i = 0; i < sizeBeanList.size(); i++) {
				GroupRuleBean bean=sizeBeanList.get(i);
				if (bean.gid.equals(gid)){
					// The matching bean is changed in place, so the serialized list carries the
					// new rule.
					bean.rule=rule;
					isExit=true;
					break;
				}
			}
		}
		if (!isExit){
			GroupRuleBean sizeBean=new GroupRuleBean();
			sizeBean.gid=gid;
			sizeBean.rule=rule;
			sizeBeanList.add(sizeBean);
		}
		// The whole list is serialized and written back, replacing the previous ruleJson.
		String json1=new Gson().toJson(sizeBeanList);
		userBean.ruleJson=json1;
		UserInfoUtil.saveUserBean(context, userBean);
	}


}
