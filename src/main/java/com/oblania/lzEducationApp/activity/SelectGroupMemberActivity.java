/*
 * Shows the members of one group, whose gid comes from the Intent, as a checkable list and returns
 * the checked members to the caller. Members already chosen arrive in the Intent's list extra and
 * are kept in the list field. Each reply to request code 20 first folds the shown rows' check
 * marks into that field through syncSelection, then marks rows in the new result whose uid is
 * already chosen before the adapter gets them. A nickname search, clearing the search field,
 * pull-to-refresh and load-more all reissue JsonUtils.groupUserList with the current page p. The
 * right header button merges the checked rows with the kept selection and, when flag is 1, sends
 * them back with result code 200.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.SelectGroupMemberListAdapter;
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择群成员
 * 
 *
 */
public class SelectGroupMemberActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private XListView listView;
	private EditText searchEdit;
	private LinearLayout progressLinear;
	private SelectGroupMemberListAdapter adapter;
	private int flag=0;//flag==1,选择@成员
	/**
	 * True while the pending request is a load-more, which tells the handler and the adapter that
	 * the reply is a further page.
	 */
	private boolean isLoad = false;
	private List<GroupMemberListBean> resultList;
	/**
	 * Selection carried across pages and searches, matched by uid; it may be null until
	 * syncSelection first runs.
	 */
	private List<GroupMemberListBean> list;
	/**
	 * Page number sent with each request: reset to 1 for a new search or refresh and raised by one
	 * on load-more.
	 */
	private int p=1;
	/**
	 * Page size, sent as a string; it is the largest int value.
	 */
	private String perpage="2147483647";
	private MyHandler handler;
	private String gid="";
	private String nickname = "";
	private MyHandler.OnHandlerListener handlerListener=new MyHandler.OnHandlerListener() {
		
		@SuppressWarnings("unchecked")
		public void handlerMessage(Message msg) {
			progressLinear.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			LoadDialog.dismiss(context);
			Object[] objs = (Object[])msg.obj;
			String msgCode = (String) objs[1];
			if(msgCode.equals("200")){
				switch (msg.what) {
				case 20:
					//群成员列表
					syncSelection();
					resultList=(List<GroupMemberListBean>) objs[0];
					if(resultList != null && resultList.size() > 0){
						if(list != null) {
							//遍历服务器数据
							for(int i = 0; i < resultList.size(); i ++) {
								GroupMemberListBean bean = resultList.get(i);
								//遍历本地数据
								for (int j = 0; j < list.size(); j ++) {
									GroupMemberListBean bean1 = list.get(j);
									//id相同则是已勾选用户
									if (bean.uid.equals(bean1.uid)) {
										bean.isClick = true;
										break;
									}
								}
							}
						}
						// Load-more is offered only when the page has at least 10 rows; with 9 or
						// fewer it is switched off.
						if (resultList.size() < 10) {
							listView.setPullLoadEnable(false);
						}else{
							listView.setPullLoadEnable(true);
						}
						adapter.addList(resultList, isLoad);
						adapter.notifyDataSetChanged();
					}else{
						listView.setPullLoadEnable(false);
						// An empty reply to load-more keeps the rows already shown and only
						// reports that there is no more data; an empty first page replaces them.
						if (isLoad) {
							ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
						}else{
							adapter.addList(resultList, isLoad);
							adapter.notifyDataSetChanged();
							ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
						}
					}
					break;
				default:
					break;
				}
			}else if(msgCode.equals("-1")){
				netError();
			}else{
				switch (msg.what) {
				case 20:
					//群成员列表
					syncSelection();
					// On a server error the shown rows are swapped for an empty list after their
					// selection has been saved, and objs[2] is shown as a toast.
					resultList=new ArrayList<GroupMemberListBean>();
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
	
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_group_member_activity);
		init();
		initStat();
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		// flag, gid and the preselected list come from the launching Intent; with flag 0 the
		// complete button never returns a result.
		if (getIntent() != null) {
			flag=getIntent().getIntExtra("flag", 0);
			gid=getIntent().getStringExtra("gid");
			list = (List<GroupMemberListBean>) getIntent().getSerializableExtra("list");
		}
		searchEdit=(EditText) findViewById(R.id.select_group_member_activity_search);
		headTitle.setText(getResources().getString(R.string.select_group_member));
		headRight.setVisibility(View.VISIBLE);
		headRightText.setVisibility(View.VISIBLE);
		headRightText.setText(getResources().getString(R.string.complete));
		headRightImg.setVisibility(View.GONE);
		progressLinear=(LinearLayout) findViewById(R.id.progress_linear);
		listView=(XListView) findViewById(R.id.select_group_member_activity_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter=new SelectGroupMemberListAdapter<GroupMemberListBean>(context);
		listView.setAdapter(adapter);
		headLeft.setOnClickListener(this);
		headRight.setOnClickListener(this);
		handler = new MyHandler(this);
		handler.setOnHandlerListener(handlerListener);
		// The first load runs with an empty nickname on page 1.
		getData(nickname);
		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果是回车键
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == 0) {
					// 隐藏键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(SelectGroupMemberActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					nickname = searchEdit.getText().toString().trim();
					if(TextUtil.isEmpty(nickname)){
						ToastUtil.showToast(context, getResources().getString(R.string.search_null), 0);
					}else{
						LoadDialog.show(context, getResources().getString(R.string.loading));
						// 新的搜索从第一页开始
						isLoad=false;
						p=1;
						JsonUtils.groupUserList(context, userBean.token,gid,nickname, "1",p, perpage, 20, handler);
					}
				}
				return false;
			}
		});
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                String str = s.toString().trim();
                // Only a field that becomes empty, or only spaces, sends a request here: it
                // reloads the unfiltered member list without a loading dialog, while typed text
                // waits for Enter.
                if (TextUtil.isEmpty(str)) {
                	nickname = str;
                	isLoad=false;
                	p=1;
                    JsonUtils.groupUserList(context, userBean.token,gid,nickname, "1",p, perpage, 20, handler);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_right:
			List<GroupMemberListBean> adapterList = adapter.getAll();
			if (TextUtil.isValidate(adapterList)) {
				// This local list shadows the field, hence the qualified
				// SelectGroupMemberActivity.this.list below.
				List<GroupMemberListBean> list = new ArrayList<GroupMemberListBean>();
				for(int i = 0; i < adapterList.size(); i ++) {
					GroupMemberListBean bean = adapterList.get(i);
					if (bean.isClick) {
						list.add(bean);
					}
				}
				// Selections on rows not shown now are then added from the kept list, and contains
				// relies on GroupMemberListBean's equals to avoid adding a checked row twice.
				syncSelection();
				for (GroupMemberListBean chosen : SelectGroupMemberActivity.this.list) {
					if (!list.contains(chosen)) {
						list.add(chosen);
					}
				}
				if (list.size() > 0) {
					if(flag == 1){
						//选择@成员
						Intent intent = new Intent();
						intent.putExtra("list", (Serializable) list);
						setResult(200, intent);
						finish();
					}
				}else{
					//没有勾选
					if(flag == 1){
						ToastUtil.showToast(context, getResources().getString(R.string.choose_dx_mem), 0);
					}
				}
			}else{
				// When TextUtil.isValidate rejects the adapter list, the data_error1 toast is
				// shown and no result is returned.
				ToastUtil.showToast(context, getResources().getString(R.string.data_error1), 0);
			}
			break;
		case R.id.head_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// A refresh goes back to page 1 and keeps the current nickname filter.
		isLoad=false;
		p=1;
		getData(nickname);
	}

	@Override
	public void onLoadMore() {
		// Load-more asks for the next page under the same nickname filter.
		isLoad=true;
		p=p+1;
		getData(nickname);
	}

	private void getData(String nickname) {
		//获取群成员列表
		JsonUtils.groupUserList(context, userBean.token,gid,nickname,"1", p,perpage, 20, handler);
	}

	/**
	 * Makes list match the check marks of the rows now in the adapter while keeping entries for
	 * members not shown. For each shown row, every entry with its uid is removed, scanning
	 * backwards so that a removal does not skip an index, and the row is added again if checked.
	 * Example: list holds uid 1 and uid 2, and the shown rows are uid 1 unchecked and uid 3
	 * checked; afterwards list holds uid 2 and uid 3.
	 */
	private void syncSelection() {
		if (list == null) {
			list = new ArrayList<GroupMemberListBean>();
		}
		List<GroupMemberListBean> shown = adapter.getAll();
		if (shown == null) {
			return;
		}
		for (GroupMemberListBean bean : shown) {
			for (int j = list.size() - 1; j >= 0; j --) {
				if (list.get(j).uid.equals(bean.uid)) {
					list.remove(j);
				}
			}
			if (bean.isClick) {
				list.add(bean);
			}
		}
	}
}
