/*
 * Searches for groups by a typed keyword and shows the matches in a list. Pressing Enter in the
 * title field hides the keyboard; non-empty text then shows a loading dialog and calls searchGroup
 * with code 18. handlerListener receives the reply and replaces the list contents or clears them.
 * Pull-to-refresh and load-more are turned off, and their callbacks have empty bodies.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.SearchGroupListAdapter;
import com.oblania.lzEducationApp.bean.GroupListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索小组
 */
public class SearchGroupActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private XListView listView;
	private SearchGroupListAdapter adapter;

	private RelativeLayout clearRela;
	private EditText editText;

	private MyHandler handler;

	/**
	 * Holds the groups from the latest search reply, or an empty list after a failed search.
	 */
	private List<GroupListBean> resultList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_group_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.search_group_activity_listView);
		// Both pull actions are off, so onRefresh and onLoadMore do nothing.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new SearchGroupListAdapter(context);
		listView.setAdapter(adapter);
		clearRela = (RelativeLayout) findViewById(R.id.head_edit_cancel_rela);
		editText = (EditText) findViewById(R.id.head_title_edit);

		handler = new MyHandler(this);
		handler.setOnHandlerListener(handlerListener);

		headLeft.setOnClickListener(this);
		headRight.setOnClickListener(this);
		clearRela.setOnClickListener(this);

		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				// Reacts only to the key-down of Enter, so one press sends one search.
				if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(SearchGroupActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					String str = editText.getText().toString().trim();
					// Whitespace-only input is trimmed to empty and gets a toast instead of a
					// request.
					if (TextUtil.isEmpty(str)) {
						ToastUtil.showToast(context, getResources().getString(R.string.search_null), 0);
					} else {
						LoadDialog.show(context, getResources().getString(R.string.loading));
						JsonUtils.searchGroup(context, userBean.token, str, 18, handler);
					}
				}
				// Returns false, so the EditText still handles the key in its default way.
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_right:
			finish();
			break;
		case R.id.head_edit_cancel_rela:
			// Clears only the typed text; the current results stay in the list.
			editText.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 接口回调
	 */
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

		@Override
		public void handlerMessage(Message msg) {
			// The dialog and the list's refresh and load indicators are reset on every reply,
			// whatever the code.
			LoadDialog.dismiss(context);
			listView.stopRefresh();
			listView.stopLoadMore();
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 18: // 搜索小组
					resultList = (List<GroupListBean>) objs[0];
					// When a search succeeds but returns no data, the previous results are cleared
					// and a toast appears.
					if (!(resultList == null || resultList.size() <= 0)) {
						adapter.addList(resultList, false);
						adapter.notifyDataSetChanged();
					} else {
						adapter.addList(new ArrayList<GroupListBean>(), false);
						adapter.notifyDataSetChanged();
						ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
					}
					break;
				default:
					break;
				}
			} else if (msgCode.equals("-1")) {
				netError();
			} else {

				// A failed search clears the list so old results are not left on screen, and the
				// server message is shown after that.
				switch (msg.what) {
				case 18:
					resultList = new ArrayList<GroupListBean>();
					resultList.clear();
					adapter.addList(resultList, false);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}

				// Shows objs[2], the server message, for any code other than "200" and "-1".
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
		}
	};

}
