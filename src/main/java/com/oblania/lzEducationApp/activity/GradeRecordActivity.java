/*
 * Shows one student's comment history as a pull-to-refresh list under a header with score totals.
 * Each fetch sends two commentLog requests with the same filters to one handler: what 75 returns a
 * page of records and what 83 returns the totals for the header. Picking a time range (from a
 * dialog, or from TimeSelectActivity's result) or a comment type sets the filter fields and then
 * calls onRefresh, which restarts at page 1. The page number p and the isLoad flag are shared by
 * onRefresh, onLoadMore and the handler, and the handler steps p back when a load-more of the list
 * fails.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.ManifestationListAdapter;
import com.oblania.lzEducationApp.bean.CommentLogBean;
import com.oblania.lzEducationApp.bean.TypeChooseBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.CustomCircleView;
import com.oblania.lzEducationApp.view.ScoreDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长记录
 */

public class GradeRecordActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private LinearLayout timeLinear; //时间选择
	private LinearLayout mkLinear;
	private LinearLayout typeLinear; //表扬、待改进、积分提现
	private TextView typeText; //表扬、待改进、积分提现
	private LinearLayout progressLinear; //等待
	private XListView listView; //列表
	private ManifestationListAdapter adapter;
	private MyHandler handler;
	
	/**
	 * True while the current request fetches a further page (onLoadMore) and false for a fresh
	 * first page; the handler reads it to choose between appending and replacing, and to decide
	 * whether to roll back p.
	 */
	private boolean isLoad = false; //刷新
	/**
	 * Starts at 1 and is incremented before a load-more request; the handler decrements it again
	 * if that request fails.
	 */
	private int p = 1; //分页
	/**
	 * The handler's check of size < 10 assumes this page size, so the two must change together.
	 */
	private String perpage = "10"; //每页显示多少条
	private String type = "0"; //类型
	private String module_id = "0"; //模块id
	private String tpl_id = "0"; //评论模版id
	/**
	 * Empty until a choice is made; the time dialog sets "1" or "2" and onActivityResult sets "3"
	 * once a date range is returned.
	 */
	private String time = "";//  1-本周 2-本月 3-指定时间
	private String start_time = ""; //开始时间
	private String end_time = ""; //结束日期
	private String count = ""; //标识：1获取各种点评总分数
	/**
	 * Each label becomes a TypeChooseBean whose id is its 1-based position, so 表扬 is "1" and 积分提现
	 * is "3"; that id is sent as the type filter.
	 */
	private String[] types = {"表扬","待改进","积分提现"};
	private List<TypeChooseBean> typeList = new ArrayList<TypeChooseBean>(); //类型列表
	private String gid = ""; //群id
	private String uid = ""; //学生id
	private String name = ""; //学生姓名
	private List<CommentLogBean> resultList;
	private CustomCircleView mProView; //进度
	private TextView mTotalText; //总分
	private TextView yText; //加分
	private TextView byText; //积极表扬
	private TextView cText; //扣分
	private TextView dgjText; //待改进
	private TextView typeText2; //得分
	private TextView typeText1; //得分


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grade_record_activity);
		init();
		initStat();
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// When the gid extra is missing or empty, gid is stored as an empty string.
		if (getIntent() != null) {
			gid = getIntent().getStringExtra("gid");
			uid = getIntent().getStringExtra("uid");
			name = getIntent().getStringExtra("name");
			if (TextUtil.isEmpty(gid)) {
				gid = "";
			}
		}
		if (TextUtil.isValidate(name)) {
			headTitle.setText(name+"的表现");
		} else {
			headTitle.setText(getResources().getString(R.string.cz_history));
		}
		timeLinear = (LinearLayout) findViewById(R.id.grade_record_activity_time_linear);
		mkLinear = (LinearLayout) findViewById(R.id.grade_record_activity_mk_linear);
		typeLinear = (LinearLayout) findViewById(R.id.grade_record_activity_type_linear);
		typeText = (TextView) findViewById(R.id.grade_record_activity_type);
		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.manifestation_activity_listView);
		// Load-more starts disabled; the handler turns it on only after a full page has arrived.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		// The header holds the score summary that the what 83 response fills in, and it scrolls
		// with the records because it is added as a list header.
		View headView = mInflater.inflate(R.layout.manifestation_head_view, null);
		mProView = (CustomCircleView) headView.findViewById(R.id.manifestation_head_view_pro);
		typeText2 = (TextView) headView.findViewById(R.id.manifestation_head_view_type);
		mTotalText = (TextView) headView.findViewById(R.id.manifestation_head_view_total);
		yText = (TextView) headView.findViewById(R.id.manifestation_head_view_y);
		byText = (TextView) headView.findViewById(R.id.manifestation_head_view_by);
		cText = (TextView) headView.findViewById(R.id.manifestation_head_view_c);
		dgjText = (TextView) headView.findViewById(R.id.manifestation_head_view_gj);
		typeText1 = (TextView) headView.findViewById(R.id.manifestation_head_view_type1);
		listView.addHeaderView(headView);
		adapter = new ManifestationListAdapter(context);
		listView.setAdapter(adapter);
		headLeft.setOnClickListener(this);
		timeLinear.setOnClickListener(this);
		mkLinear.setOnClickListener(this);
		typeLinear.setOnClickListener(this);
		// For i = 0 this builds id "1" with name 表扬.
		for (int i = 0; i < types.length; i++) {
			TypeChooseBean typeBean = new TypeChooseBean();
			typeBean.id = ""+(i+1);
			typeBean.name = types[i];
			typeList.add(typeBean);
		}
		// The handler must exist before getData, because both requests report their results to it.
		handler = new MyHandler<GradeRecordActivity>(this);
		handler.setOnHandlerListener(handlerListener);
		getData();
	}

	@SuppressWarnings("unchecked")
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			// Every response, from either request and with any status, hides the spinner and ends
			// the refresh and load animations.
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			// msg.obj is an Object[] holding the result list at [0], the status code string at [1]
			// and, on failure, the message text to show at [2].
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// Undoes the p++ from a failed load-more of the list so the next attempt asks for the
			// same page; for example, p goes 2 to 3, the request fails, and p returns to 2.
			if (isLoad && msg.what == 75 && !msgCode.equals("200")) {
				p--;
			}
			if (msgCode.equals("200")) {
				switch (msg.what) {
					case 75: //点评记录列表
						resultList = (List<CommentLogBean>) objs[0];
						if (resultList != null && resultList.size() > 0) {
							// A short page is taken as the last one: 7 rows turns load-more off,
							// while exactly 10 leaves it on for another attempt.
							if (resultList.size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
						} else {
							listView.setPullLoadEnable(false);
							// An empty load-more page only shows a toast; an empty first page is
							// still passed to the adapter before the no-data toast.
							if (isLoad) {
								ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
							} else {
								adapter.addList(resultList, isLoad);
								adapter.notifyDataSetChanged();
								ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
							}
						}
						break;
					// Only the first element is read, and it supplies the increase, decrease and
					// total scores along with their percentages.
					case 83: //获取分数
						List<CommentLogBean> resultList2 = (List<CommentLogBean>) objs[0];
						if (resultList2 != null && resultList2.size() > 0) {
							CommentLogBean bean = resultList2.get(0);
							mProView.setProgress(bean.inc_score, bean.dec_score, bean.total_score);
							mTotalText.setText(bean.total_score+"");
							// The increase gets a literal "+" prefix and the decrease is shown as
							// it comes.
							yText.setText("+"+bean.inc_score);
							cText.setText(bean.dec_score+"");
							byText.setText("表扬"+"("+bean.inc_score_percent+")");
							dgjText.setText("待改进"+"("+bean.dec_score_percent+")");
						}
						break;
				}
			} else if(msgCode.equals("-1")) {
				netError();
			} else {
				// For any other code, a failed list request hands the adapter an empty list, and
				// every failed request shows the server's message from objs[2].
				switch (msg.what) {
					case 75: //点评记录列表
						resultList = new ArrayList<CommentLogBean>();
						resultList.clear();
						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
						break;
				}
				ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_right:  //右边按钮
				startActivity(new Intent(context, StudentInfoActivity.class));
				break;
			case R.id.head_left: //返回
				finish();
				break;
			case R.id.grade_record_activity_time_linear: //时间选择
				showTimeDialogs();
				break;
			case R.id.grade_record_activity_type_linear: //表扬、待改进、积分提现
				showDataDialogs(typeList, 1);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 is the date picker opened by the third option of the time dialog; a result
		// of 200 with extras switches time to "3" and reloads.
		if (requestCode == 101) {
			if (resultCode == 200) {
				if (data != null) {
					start_time = data.getStringExtra("start_time");
					end_time = data.getStringExtra("end_time");
					// The header shows the chosen range in place of 本周 or 本月.
					typeText2.setText(start_time+"得分"+"\n"+end_time);
					typeText1.setText(start_time+"-"+end_time);
					time = "3";
					onRefresh();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 in replace mode, the path every filter change takes.
		isLoad = false;
		p = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Advances p before fetching; the handler rolls it back if the list request fails.
		isLoad = true;
		p++;
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Both requests carry the same filters and page and differ only in the fifth-from-last
		// argument ("0" for records, "1" for totals) and in the what code the handler switches on.
		JsonUtils.commentLog(context, userBean.token, gid,  uid, type, module_id, tpl_id, time,  start_time, end_time, "0", p, perpage, 75, handler);
		JsonUtils.commentLog(context, userBean.token, gid,  uid, type, module_id, tpl_id, time,  start_time, end_time, "1", p, perpage, 83, handler);
	}

	/**
	 * 表扬  待改进选择
	 */
	public void showDataDialogs(final List<TypeChooseBean> list, final int flag) {
		// Fills the dialog with one row per bean, and a tap on a row applies that choice.
		final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_data_dialog, R.style.dialog_more_style);
		dialog.setParamsBotton();
		dialog.show();
		LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.select_data_dialog_linear);
		// Old rows are cleared so that rows do not pile up in the layout.
		linearLayout.removeAllViews();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				final TypeChooseBean bean = list.get(i);
				View view = mInflater.inflate(R.layout.data_choose_view_item, null);
				TextView textView = (TextView) view.findViewById(R.id.data_choose_view_item_text);
				textView.setText(bean.name);
				// The row index is kept as the tag, and the click listener reads it back to pick
				// the bean from list.
				textView.setTag(i);
				View lineView = view.findViewById(R.id.data_choose_view_item_line);
				// Every row except the last shows a divider below it.
				if (i == list.size()-1) {
					lineView.setVisibility(View.GONE);
				} else {
					lineView.setVisibility(View.VISIBLE);
				}
				linearLayout.addView(view);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						int pos = (int) v.getTag();
						TypeChooseBean bean = list.get(pos);
						// Only flag 1 changes the type filter; any other flag just closes the
						// dialog.
						if (flag == 1) {
							typeText.setText(bean.name);
							type = bean.id;
							// A new filter reloads from page 1 and replaces the list.
							onRefresh();
						}
					}
				});
			}
		}
		dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_more_style); // 添加动画
	}


	/**
	 * 时间选择
	 */
	public void showTimeDialogs() {
		// Offers this week ("1"), this month ("2"), or a custom range opened in
		// TimeSelectActivity, whose result comes back through onActivityResult.
		final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_time_dialog, R.style.dialog_more_style);
		dialog.setParamsBotton();
		dialog.show();
		dialog.findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The week option sets time to "1", relabels the header and reloads from page 1.
				time = "1";
				typeText2.setText("本周得分");
				typeText1.setText("本周");
				onRefresh();
			}
		});
		dialog.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The month option sets time to "2" in the same way.
				time = "2";
				typeText2.setText("本月得分");
				typeText1.setText("本月");
				onRefresh();
			}
		});
		dialog.findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The range is applied later, in onActivityResult, under request code 101.
				startActivityForResult(new Intent(context, TimeSelectActivity.class), 101);
			}
		});


		dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_more_style); // 添加动画
	}




}
