/*
 * Lets the user search for an account by typing in the header field and pressing Enter, then lists
 * the matches. The key listener sends the trimmed query through JsonUtils.searchUser with request
 * code 21. The reply comes back through MyHandler to handlerListener, which dismisses the loading
 * dialog and fills or empties the adapter. The screen registers with NoticeObserver when it is
 * created, closes itself when a NOTICE_ADD_CHILD notice arrives, and unregisters in onDestroy.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.SearchUserListAdapter;
import com.oblania.lzEducationApp.bean.OtherUserBean;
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
 * 搜索用户
 * 
 */
public class SearchUserActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,NoticeObserver.Observer{
	private SearchUserListAdapter adapter;
	private XListView listView;
	private RelativeLayout clearRela;
	private EditText editText;
	private List<OtherUserBean> resultList;
	private MyHandler handler;
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		
		// Runs for each reply to a request sent through this handler; msg.obj is an Object array
		// holding the result list at index 0, a status code string at index 1 and a message text
		// at index 2.
		@SuppressWarnings("unchecked")
		public void handlerMessage(Message msg) {
			// The dialog and any pull animation are stopped before the status is checked, so they
			// end on success, network failure and server error alike.
			LoadDialog.dismiss(context);
			listView.stopRefresh();
			listView.stopLoadMore();
			Object[] objs = (Object[])msg.obj;
			String msgCode = (String) objs[1];
			if(msgCode.equals("200")){
				switch (msg.what) {
				case 21:
					//搜索用户
					resultList=(List<OtherUserBean>) objs[0];
					if(resultList != null && resultList.size() > 0){
						adapter.addList(resultList, false);
						adapter.notifyDataSetChanged();
					}else{
						// A null or empty result still replaces the shown rows with an empty list,
						// so matches from an earlier search do not stay on screen.
						adapter.addList(new ArrayList<OtherUserBean>(), false);
						adapter.notifyDataSetChanged();
						ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
					}
					break;
				default:
					break;
				}
			}else if(msgCode.equals("-1")){
				// A code of -1 is left to netError, and no toast with objs[2] is shown in that
				// case.
				netError();
			}else{
				switch (msg.what) {
				case 21:
					//搜索用户
					resultList=new ArrayList<OtherUserBean>();
					resultList.clear();
					adapter.addList(resultList, false);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_activity);
		init();
		initStat();
		initView();
	}
	
	private void initView() {
		NoticeObserver.getInstance().addObserver(this);
		listView = (XListView) findViewById(R.id.search_user_activity_listView);
		// Pull-to-refresh and load-more are both switched off, which is why onRefresh and
		// onLoadMore have no body.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new SearchUserListAdapter(context);
		listView.setAdapter(adapter);
		clearRela = (RelativeLayout) findViewById(R.id.head_edit_cancel_rela);
		editText = (EditText) findViewById(R.id.head_title_edit);
		editText.setHint(getResources().getString(R.string.input_child_account));
		headLeft.setOnClickListener(this);
		headRight.setOnClickListener(this);
		clearRela.setOnClickListener(this);
		handler = new MyHandler(this);
		handler.setOnHandlerListener(handlerListener);
		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果是回车键
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == 0) {
					// 隐藏键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(SearchUserActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Only the key-down of Enter gets here (action 0 is ACTION_DOWN), so one press
					// sends one request; trimming makes input of only spaces count as empty and
					// give a toast instead of a request.
					String str=editText.getText().toString().trim();
					if(TextUtil.isEmpty(str)){
						ToastUtil.showToast(context, getResources().getString(R.string.search_child_null), 0);
					}else{
						LoadDialog.show(context, getResources().getString(R.string.loading));
						JsonUtils.searchUser(context, userBean.token,str,21, handler);
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still does its
				// own Enter handling.
				return false;
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// 关闭当前
		case R.id.head_right:
			finish();
			break;
		case R.id.head_edit_cancel_rela:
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

	@SuppressWarnings("unchecked")
	public <T> void update(String key, T t) {
		if(key.equals("NOTICE_ADD_CHILD")){
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops NoticeObserver from calling update on this closed screen.
		NoticeObserver.getInstance().removeObserver(this);
		finish();
	}
}
