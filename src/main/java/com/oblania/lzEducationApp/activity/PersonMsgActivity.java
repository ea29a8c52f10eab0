package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.PersonMsgListAdapter;
import com.oblania.lzEducationApp.bean.MsgListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 * 
 */
public class PersonMsgActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private LinearLayout progressLinear;
	private XListView listView;
	private PersonMsgListAdapter adapter;
	private List<MsgListBean> resultList;
	private boolean isLoad = false;
	private int page = 1;
	private String perpage = "10";
	private MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_msg_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		this.headTitle.setText(this.getResources().getText(R.string.per_msg));
		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) this.findViewById(R.id.person_msg_activity_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new PersonMsgListAdapter(context);
		listView.setAdapter(adapter);

		this.headLeft.setOnClickListener(this);

		handler = new MyHandler<PersonMsgActivity>(this);
		handler.setOnHandlerListener(handlerListener);
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left: // 返回
			this.finish();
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
			// objs holds the result at 0, the status code at 1 and the error text at 2; code "-1"
			// means the request did not reach the server.
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			if (isLoad && !msgCode.equals("200")) {
				page--;
			}
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 64:
					resultList = (List<MsgListBean>) objs[0];
					if (resultList == null || resultList.size() <= 0) {
						listView.setPullLoadEnable(false);
						// On a load-more, an empty page only reports the end and leaves the
						// existing rows alone; on a refresh it passes the empty result so the list
						// is emptied.
						if (isLoad) {
							ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
						} else {
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
							ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
						}

					} else { // 有数据判断
						// A page shorter than the requested 10 items is taken as the last one, so
						// pull-to-load is turned off; a full page may still be followed by an
						// empty one.
						if (resultList.size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			} else if (msgCode.equals("-1")) {
				netError();
			} else {
				switch (msg.what) {
				case 64:
					// Any non-200, non-"-1" code clears the list the same way as an empty refresh,
					// then shows the server text from objs[2].
					resultList = new ArrayList<MsgListBean>();
					resultList.clear();
					adapter.addList(resultList, isLoad);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
		}
	};

	@Override
	public void onRefresh() {
		isLoad = false;
		// A refresh always restarts at page 1 and makes the next result replace the list instead
		// of adding to it.
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		// The page number rises before the request and is rolled back if it fails, so a later
		// load-more asks for that page again.
		page++;
		getData();
	}

	/** 获取消息列表数据 **/
	private void getData() {
		// Request code 64 must match the case checked in handlerMessage.
		JsonUtils.getMsgList(context, userBean.token, "", page, perpage, 64, handler);
	}
}
