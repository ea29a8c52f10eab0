/*
 * Lets the user pick a start time and an end time with separate picker dialogs and returns them to
 * the caller. Each picker writes its chosen date, formatted by TimeRender.dateToStr1, into its own
 * TextView. The confirm button checks that both are filled and that the start parses to a smaller
 * value than the end. It then finishes with result code 200, returning the two strings as
 * "start_time" and "end_time" extras.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.TimeRender;
import com.oblania.lzEducationApp.util.ToastUtil;

import java.util.Date;

/**时间选择界面
 * 
 */
public class TimeSelectActivity extends BaseActivity implements OnClickListener{

	private LinearLayout startLinear, endLinear;
	private TextView startText, endText;
	private TextView sureText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_select_activity);
		
		init();
		initStat();
		initView();
	}
	
	private void initView(){
		headTitle.setText(getResources().getText(R.string.time_d));
		
		startLinear = (LinearLayout) findViewById(R.id.time_select_activity_start_time_linear);
		startText = (TextView) findViewById(R.id.time_select_activity_start_time);
		endLinear = (LinearLayout) findViewById(R.id.time_select_activity_end_time_linear);
		endText = (TextView) findViewById(R.id.time_select_activity_end_time);
		
		sureText = (TextView) findViewById(R.id.time_select_activity_sure);
		
		headLeft.setOnClickListener(this);
		startLinear.setOnClickListener(this);
		endLinear.setOnClickListener(this);
		sureText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
			
		case R.id.time_select_activity_start_time_linear: //开始时间
			//时间选择器
			TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
			    @Override
			    public void onTimeSelect(Date date, View v) {//选中事件回调
			    	String time = TimeRender.dateToStr1(date);
			    	startText.setText(time);
			    }
			}).build();
			pvTime.show(true);
			break;
			
		case R.id.time_select_activity_end_time_linear: //结束时间
			TimePickerView pvTime1 = new TimePickerBuilder(context, new OnTimeSelectListener() {
			    @Override
			    public void onTimeSelect(Date date, View v) {//选中事件回调
			    	String time = TimeRender.dateToStr1(date);
			    	endText.setText(time);
			    }
			}).build();
			pvTime1.show(true);
			break;
			
		case R.id.time_select_activity_sure: //完成
			// The displayed text is the only record of each choice, so it is trimmed here and
			// re-parsed below.
			String sTime = startText.getText().toString().trim();
			String eTime = endText.getText().toString().trim();
			// Start is checked before end, so with both fields empty only the start-time prompt
			// appears.
			if (TextUtil.isEmpty(sTime)) {
				ToastUtil.showToast(context, getResources().getString(R.string.choose_start_time), Toast.LENGTH_SHORT);
			} else if (TextUtil.isEmpty(eTime)) {
				ToastUtil.showToast(context, getResources().getString(R.string.choose_end_time), Toast.LENGTH_SHORT);
			} else {
				// getTime4 parses the text that dateToStr1 wrote, so the two must use matching
				// formats.
				long l1 = TimeRender.getTime4(sTime);
				long l2 = TimeRender.getTime4(eTime);
				// Equal times fail too: if both fields show the same time, l1 equals l2, the
				// start-time error is shown and the screen stays open.
				if (l1 >= l2) {
					ToastUtil.showToast(context, getResources().getString(R.string.start_time_error), Toast.LENGTH_SHORT);
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("start_time", sTime);
				intent.putExtra("end_time", eTime);
				// Callers read the two extras under result code 200.
				setResult(200, intent);
				finish();
			}
			break;
		}
	}
}
