/*
 * Shows the members of one group in a pull-to-refresh list, fetched page by page from the server
 * and optionally filtered by a nickname typed into the search box. Every request goes through
 * groupUserList with request code 20. The reply comes back to handlerListener, which hands the
 * rows to GroupMemberListAdapter, either replacing or appending them according to isLoad. The
 * fields p and isLoad are shared by the refresh, load-more, search and notice paths: each fresh
 * query resets p to 1 and isLoad to false before sending. Notices from other screens either drop a
 * removed member locally or reload from page 1.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员
 */
public class GroupMemberListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer {

	private XListView listView;
	private LinearLayout progressLinear;
	/**
	 * Holds the last page received. After a replace, it is the same list object that the adapter
	 * displays.
	 */
	public List<GroupMemberListBean> resultList;
	// 列表适配器
	private GroupMemberListAdapter adapter;

	/**
	 * True while the pending request is a load-more. Its rows are then appended, and a failure
	 * rolls p back.
	 */
	private boolean isLoad = false;
	// 页码
	private int p = 1;
	// 每页展示数
	private String perpage = "100";

	private GroupDetailsBean bean;

	/**
	 * The current search filter. Every later refresh and page request reuses it until it is
	 * changed.
	 */
	private String nickname = "";
	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_list_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		if(getIntent() != null){
			bean = (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
		}

		NoticeObserver.getInstance().addObserver(this);
		
		searchEdit = (EditText) findViewById(R.id.group_member_list_activity_search);
		headTitle.setText(getResources().getText(R.string.group_mem));

		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.group_member_list_activity_listView);
		listView.setPullRefreshEnable(true);
		// 初始不开启上拉加载
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		// The adapter keeps the group bean so that a tapped row can pass it on to the member
		// details screen.
		adapter = new GroupMemberListAdapter(context,bean);
		listView.setAdapter(adapter);

		handler = new MyHandler<GroupMemberListActivity>(this);
		handler.setOnHandlerListener(handlerListener);
		
		// First load: page 1 with an empty filter.
		getData(nickname);

		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter starts a search, so one press sends one request.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {  
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
					nickname = searchEdit.getText().toString().trim();
					// A blank search only shows a toast and leaves the current rows untouched.
					if(TextUtil.isEmpty(nickname)){
						ToastUtil.showToast(context, getResources().getString(R.string.search_null), Toast.LENGTH_SHORT);
					}else {
						LoadDialog.show(context, getResources().getString(R.string.loading));
						// A new search starts again from page 1 and replaces the shown rows.
						isLoad = false;
						p = 1;
						JsonUtils.groupUserList(context, userBean.token,
								bean.id, nickname, "1", p,
								perpage, 20, handler);
					}
				}  
				// Returning false lets the EditText go on handling the Enter key itself.
				return false;
			}  
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString().trim();
				// Runs only once the box has been cleared, bringing back the unfiltered list from
				// page 1.
				if(TextUtil.isEmpty(str)){
					nickname = str;
					isLoad = false;
					p = 1;
					JsonUtils.groupUserList(context, userBean.token,
							bean.id, nickname, "1", p,
							perpage, 20, handler);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		headLeft.setOnClickListener(this);
	}

	private MyHandler handler;
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		@SuppressWarnings("unchecked")
		public void handlerMessage(Message msg) {
			// Every reply, whatever its code, hides the progress area, ends both pull gestures and
			// closes the loading dialog.
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			LoadDialog.dismiss(context);
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 20:
					// 显示数据到adapter
					resultList = (List<GroupMemberListBean>) objs[0];
					if (resultList != null && resultList.size() > 0) {
						// Fewer than 10 rows disables load-more, and 10 or more enables it. For
						// example, 100 rows leaves it on and 7 rows turns it off.
						if (resultList.size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
					} else {
						listView.setPullLoadEnable(false);
						// An empty page during load-more keeps the existing rows and only shows a
						// toast.
						if (isLoad) {
							ToastUtil
									.showToast(context, getResources().getString(
											R.string.no_more_data),
											Toast.LENGTH_SHORT);
						} else {
							// An empty fresh query replaces the shown rows with the empty result.
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
							ToastUtil.showToast(context, getResources()
									.getString(R.string.no_data),
									Toast.LENGTH_SHORT);
						}
					}
					break;
				default:
					break;
				}
			} else if (msgCode.equals("-1")) {
				// A failed load-more undoes the step taken in onLoadMore. For example, p goes from
				// 3 back to 2, so the next attempt asks for page 3 again.
				if (isLoad && msg.what == 20 && p > 1) {
					p -= 1;
				}
				netError();
			} else {
				switch (msg.what) {
				case 20:
					if (isLoad && p > 1) {
						p -= 1;
					}
					// On a fresh query this empty list clears the display. During load-more,
					// appending it leaves the rows unchanged.
					resultList = new ArrayList<GroupMemberListBean>();
					resultList.clear();
					adapter.addList(resultList, isLoad);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				ToastUtil.showToast(context, (String) objs[2],
						Toast.LENGTH_SHORT);
			}
		}
	};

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
	public <T> void update(String key, T t) {
		if (key.equals("NOTICE_DELTE_MEM")) {
			// getAll returns the adapter's own list, so removing from it changes what is shown
			// once the adapter is notified.
			List<GroupMemberListBean> adapterList = adapter.getAll();
			if(TextUtil.isValidate(adapterList)){
				for(int i = 0;i < adapterList.size();i++){
					GroupMemberListBean bean = adapterList.get(i);
					if(bean.uid.equals((String) t)){
						adapterList.remove(bean);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}else if (key.equals("NOTICE_EDITGROUPUSER_HEAD_IMG")) {
			// Reloads page 1 with the current filter so that the edited member's data is fetched
			// again.
			isLoad = false;
			p = 1;
			getData(nickname);
		}
	}
	
	@Override
	public void onRefresh() {
		isLoad = false;
		p = 1;
		getData(nickname);
	}
	
	@Override
	public void onLoadMore() {
		// Marks the coming reply to be appended rather than replacing the rows.
		isLoad = true;
		// The page is moved forward before the request, and it is moved back if that request
		// fails.
		p += 1;
		getData(nickname);
	}

	/**
	 * The parameter shadows the field of the same name; every caller passes the field itself.
	 */
	private void getData(String nickname) {
		JsonUtils.groupUserList(context,userBean.token,
				bean.id, nickname, "1", p, perpage,
				20, handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NoticeObserver.getInstance().removeObserver(this);
	}
}
