package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.QuestionDetailsListAdapter;
import com.oblania.lzEducationApp.bean.QuestionDetailsBean;
import com.oblania.lzEducationApp.util.AndroidBug5497Workaround;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.util.List;

/**
 * 问题详情activity
 * 
 */
public class QuestionDetailsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private XListView listView;
	private LinearLayout progressLinear;
	private QuestionDetailsListAdapter adapter;
	private TextView titleText;
	private TextView contentText;
	private TextView sendText;
	private EditText editText;
	private MyHandler handler;
	private String id = "";
	private String answerText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_details_activity);
		// 修复 bug 键盘挡到键盘可输入的控件
		AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
		init();
		initStat();
		initView();
	}

	private void initView() {
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
		}
		headTitle.setText(getResources().getString(R.string.question_details));
		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) this.findViewById(R.id.question_details_activity_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		// The question title and content sit in a list header, so they scroll with the answers.
		View headView = mInflater.inflate(R.layout.question_details_head_view, null);
		titleText = (TextView) headView.findViewById(R.id.question_details_head_view_title);
		contentText = (TextView) headView.findViewById(R.id.question_details_head_view_content);
		editText = (EditText) findViewById(R.id.question_details_activity_edit);
		sendText = (TextView) findViewById(R.id.question_details_activity_send);
		listView.addHeaderView(headView);
		adapter = new QuestionDetailsListAdapter(context);
		listView.setAdapter(adapter);

		headLeft.setOnClickListener(this);
		sendText.setOnClickListener(this);

		handler = new MyHandler<QuestionDetailsActivity>(this);
		handler.setOnHandlerListener(handlerListener);
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left: // 返回
			this.finish();
			break;
		case R.id.question_details_activity_send: // 发送
			// The text is kept in answerText because the field is cleared before the reply comes
			// back, and the reply handler builds the new row from it.
			answerText = editText.getText().toString().trim();
			if (TextUtil.isEmpty(answerText)) {
				ToastUtil.showToast(context, getResources().getString(R.string.speak_null), 0);
				return;
			}
			editText.setText("");
			LoadDialog.show(context, getResources().getString(R.string.loading));
			// Code 31 is the answer request; code 30 is the detail fetch, and both share one
			// handler.
			JsonUtils.answerQuestion(context, userBean.token, id, answerText, 31, handler);
			break;
		default:
			break;
		}
	}

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

		@Override
		public void handlerMessage(Message msg) {
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh(); // 停止刷新
			listView.stopLoadMore(); // 停止加载更多
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// The loading dialog is dismissed for every reply, including detail fetches that never
			// showed it.
			LoadDialog.dismiss(context);
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 30:
					List<QuestionDetailsBean> resultList = (List<QuestionDetailsBean>) objs[0];
					// Only the first bean is used; an empty or null result leaves the previous
					// title, content and answers on screen.
					if (resultList != null && resultList.size() > 0) {
						QuestionDetailsBean bean = resultList.get(0);
						titleText.setText(bean.title);
						contentText.setText(bean.content);
						adapter.addList(bean.answerList, false);
						adapter.notifyDataSetChanged();
					}
					break;
				case 31:
					// The new answer is added on the client from the current user's avatar and
					// nickname, not reloaded, so it shows up before any refresh.
					QuestionDetailsBean.AnswerListBean answerListBean = new QuestionDetailsBean.AnswerListBean();
					answerListBean.avatar = userBean.avatar;
					answerListBean.nickname = userBean.nickname;
					answerListBean.answer = answerText;
					List<QuestionDetailsBean.AnswerListBean> adapterList = adapter.getAll();
					// If the adapter has no list yet, the sent answer is not shown until the next
					// refresh.
					if (adapterList != null) {
						adapterList.add(answerListBean);
						adapter.addList(adapterList, false);
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			} else if (msgCode.equals("-1")) {
				netError();
			} else {
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
		}
	};

	@Override
	public void onRefresh() {
		getData();
	}

	@Override
	public void onLoadMore() {
	}

	/** 获取数据 **/
	private void getData() {
		JsonUtils.questionDetail(context, userBean.token, id, 30, handler);
	}
}
