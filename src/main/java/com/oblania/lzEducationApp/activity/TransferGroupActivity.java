/*
 * Lists members of the group given by the "gid" extra, ten per page, with a nickname search, and
 * feeds them to a TransferGroupListAdapter. getData sends groupUserList with the current page p
 * and filter nickname through handler. handlerListener turns each what-20 reply into adapter
 * updates and sets the load-more switch. onRefresh resets to page 1 and onLoadMore advances p. The
 * search box drives both: Enter with text filters the list, and clearing the box reloads
 * everything. isLoad records which kind of request is pending, so the reply handling can tell a
 * refresh from a load-more and roll p back on failure.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.TransferGroupListAdapter;
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.MyHandler.OnHandlerListener;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class TransferGroupActivity extends BaseActivity implements OnClickListener, XListView.IXListViewListener{


	private LinearLayout progressLinear;
	private EditText searchEdit;
	private XListView listView;
	private TransferGroupListAdapter adapter;
	
	private MyHandler handler;
	private List<GroupMemberListBean> resultList;
	
	/**
	 * Group id from the intent, passed to the adapter and to every member-list request.
	 */
	private String gid = "";
	/**
	 * True only while the latest request came from onLoadMore; p is the 1-based page number sent
	 * with each request.
	 */
	private boolean isLoad = false;
	private int p = 1;
	/**
	 * Page size sent to the server; handlerListener compares result sizes against the same number,
	 * 10, to decide whether more pages exist.
	 */
	private String perpage = "10";
	private String nickname = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_group_activity);
		
		init();
		initStat();
		initView();
	}
	
	private void initView(){
		if (getIntent() != null) {
			 gid = getIntent().getStringExtra("gid");
		}
		
		headTitle.setText(getResources().getString(R.string.transfer_group));
		
		searchEdit = (EditText) findViewById(R.id.transfer_group_activity_edit);
		
		progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
		listView = (XListView) findViewById(R.id.transfer_group_activity_listView);
		listView.setPullRefreshEnable(true);
		// Load-more starts off and is switched on only once a full page arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		
		adapter = new TransferGroupListAdapter(context, gid);
		listView.setAdapter(adapter);
		
		headLeft.setOnClickListener(this);
		
		// Created before the first getData call, which passes it as the reply target.
		handler = new MyHandler<TransferGroupActivity>(this);
		handler.setOnHandlerListener(handlerListener);
		
		// The first page loads with an empty nickname filter.
		getData(nickname);
		
		searchEdit.setOnKeyListener(new View.OnKeyListener()  
	    {  
	        
	        @Override  
	        public boolean onKey(View v, int keyCode, KeyEvent event)  
	        {  
	            //回车键事件
	            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)  
	            {  
	            	//隐藏键盘
	            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus supplies the window whose soft keyboard is hidden.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	            	
	            	//处理查询
	            	String keyStr = searchEdit.getText().toString().trim();
	            	// An empty search only shows a prompt; it neither clears the filter nor
	            	// reloads.
	            	if (TextUtil.isEmpty(keyStr)) {
	            		ToastUtil.showToast(context, getResources().getString(R.string.search_null1), Toast.LENGTH_SHORT);
	            	} else {
	            		nickname = keyStr;
	            		onRefresh();
	            	}
	            }
	            // Returning false lets the key event continue to its default handling.
	            return false;  
	        }  
	    });  
			
		// Fires on every edit, but only reaches the server when the trimmed text becomes empty.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String str = arg0.toString().trim();
				// Clearing the box reloads the full list from the first page.
				if (TextUtil.isEmpty(str)) {
            		nickname = "";
            		onRefresh();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		isLoad = false;
		// A refresh always restarts at page 1, whatever was loaded before.
		p = 1;
		getData(nickname);
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		// p is advanced before the request, and the failure branches in handlerListener decrement
		// it again so the page can be retried. For example, at p=2 a load-more sets p=3; a "-1"
		// reply sets it back to 2, and the next load-more asks for page 3 again.
		p++;
		getData(nickname);
	}
	
	private void getData(String nickname){
		// 20 comes back as msg.what and selects the member-list branch in handlerListener.
		JsonUtils.groupUserList(context, userBean.token, gid, nickname, "-1", p, perpage, 20, handler);
	}
	
    private OnHandlerListener handlerListener = new OnHandlerListener(){

		@Override
		public void handlerMessage(Message msg) {
			// The refresh and load-more indicators are stopped before the result is examined, so
			// they end on every outcome.
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			Object[] objs = (Object[])msg.obj; 
			String msgCode = (String) objs[1];
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 20:
					resultList = (List<GroupMemberListBean>) objs[0];
					if (resultList != null && resultList.size() > 0) {
						// Fewer than 10 rows marks the last page: 7 rows turns load-more off,
						// while exactly 10 keeps it on so the next page can be requested.
						if (resultList.size() < 10) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
					} else {
						// An empty or null result also ends paging. A refresh still hands it to
						// the adapter and reports no data, while a load-more only reports that
						// there is no more.
						listView.setPullLoadEnable(false);
						if (!isLoad) { //下拉刷新
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
							ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
						} else { //上拉加载
							ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
						}
					}
					break;

				default:
					break;
				}
			}else if (msgCode.equals("-1")) {
				if (isLoad) {
					p--;
				}
				netError();
			}else {
				switch (msg.what) {
				case 20:
					if (isLoad) {
						p--;
					}
					// On a server error for this request, an empty list goes to the adapter with
					// the current isLoad before the message in objs[2] is shown.
					resultList = new ArrayList<GroupMemberListBean>();
					resultList.clear();
					adapter.addList(resultList, isLoad);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				ToastUtil.showToast(context, (String)objs[2], Toast.LENGTH_SHORT);
			}
		}
		
	};
	
}
