/*
 * Paged exam list for one group id taken from the intent. Pull-to-refresh reloads page 1, and
 * load-more requests the next page. Every reply goes through one handler that stops the list's
 * indicators, decides from the page size whether more pages may exist, and passes the rows to the
 * adapter together with the load-more flag.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.GradeListAdapter;
import com.oblania.lzEducationApp.bean.ExamListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class GradeActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private LinearLayout progressLinear;//进度条
	private XListView listView;
	private GradeListAdapter adapter;

	private MyHandler handler;

	private List<ExamListBean> resultList;
	/**
	 * True while a load-more request is in flight and false for the first load or a refresh; the
	 * handler reads it to tell the two apart.
	 */
	private boolean isLoad = false;
	/**
	 * Current page number, starting at 1.
	 */
	private int p = 1;
	/**
	 * Page size sent to the server; the handler compares against the literal 10, so the two must
	 * change together.
	 */
	private String perpage = "10";
	/**
	 * Null if the intent has no "gid" extra, since getStringExtra returns null for a missing key.
	 */
	private String gid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grade_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		if (getIntent() != null) {
			gid = getIntent().getStringExtra("gid");
		}
		headTitle.setText(getResources().getString(R.string.grade));
		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.grade_activity_listView);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a full page has arrived.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new GradeListAdapter(context);
		listView.setAdapter(adapter);

		headLeft.setOnClickListener(this);

		handler = new MyHandler<>(this);
		handler.setOnHandlerListener(handlerListener);

		// The first load runs with p = 1 and isLoad = false, the same state a refresh sets up.
		getData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_left:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from page 1 and treats the reply as a fresh list rather than
		// an appended page.
		isLoad = false;
		p = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		// p is rolled back if the request fails, so the next load-more asks for that page again.
		p++;
		getData();
	}

	private void getData() {
		JsonUtils.examList(context, userBean.token, gid, p, perpage, 58, handler);
	}

	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@Override
		public void handlerMessage(Message msg) {
			// The progress bar and both list indicators are stopped on every reply, whatever its
			// code.
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// A failed refresh keeps p at 1; only a failed load-more steps p back.
			if (isLoad && !msgCode.equals("200")) {
				p--;
			}

			if (msgCode.equals("200")) {
				switch (msg.what) {
					case 58:
						resultList = (List<ExamListBean>) objs[0];
						if (resultList != null && resultList.size() > 0) {
							// Fewer than 10 rows marks the last page: 7 rows turns load-more off.
							// Exactly 10 keeps it on, and if no rows remain the next load gets an
							// empty list and the "no more data" toast.
							if (resultList.size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
						} else {
							listView.setPullLoadEnable(false);
							if (isLoad) {
								ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
							} else {
								// On a refresh, the empty or null result is still handed to the
								// adapter with isLoad false before the "no data" toast.
								adapter.addList(resultList, isLoad);
								adapter.notifyDataSetChanged();
								ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
							}
						}
						break;
				}
			} else if (msgCode.equals("-1")) {
				// On a network error the adapter is left unchanged, so rows already shown stay.
				netError();
			} else {
				switch (msg.what) {
					case 58:
						// For any other failure code, an empty list is passed to the adapter with
						// the current isLoad, and then the server's message is shown.
						resultList = new ArrayList<>();
						resultList.clear();
						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
						break;
				}
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
		}
	};
}
