/*
 * Builds a list screen with a refreshable, pageable XListView bound to a TestListAdapter, loads a
 * remote image into an ImageView through GlideUtils, and shows a loading dialog. A MyHandler is
 * created and wired to handlerListener, which dismisses the dialog and reads the reply status
 * code. The refresh and load-more callbacks have empty bodies.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.TestListAdapter;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.MyHandler.OnHandlerListener;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.XListView;

public class TestActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private ImageView img;
	private LinearLayout linear;
	
	private XListView listView; 
	/**
	 * This field shadows any inherited context, and it is the one handlerListener passes to
	 * LoadDialog.dismiss.
	 */
	private Context context;
	
	private TextView textView;
	
	private TestListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		
		initView();
	}

	private void initView() {
		textView = (TextView) findViewById(R.id.text);
		img = (ImageView) findViewById(R.id.img);
		
		listView = (XListView) findViewById(R.id.main_activity_listView);
		
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// The activity itself receives onRefresh and onLoadMore from the list.
		listView.setXListViewListener(this);
		adapter = new TestListAdapter(this);
		listView.setAdapter(adapter);
		
		// The dialog stays up until handlerListener dismisses it.
		LoadDialog.show(this, "正在加载，请稍后");
		
		String url = "https://ss0.bdstatic.com/94oJfD_bAAcT8t7mm9GUKT-xh_/timg?image&quality=100&size=b4000_4000&sec=1490183881&di=0ff7fa06c51da8ce33794ea0faab04fc&src=http://img002.21cnimg.com/photos/album/20160326/m600/B920004B5414AE4C7D6F2BAB2966491E.jpeg";
		GlideUtils.disPlayImage(this, url, img);
		
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserBean bean = new UserBean();
			}
		});
		
		// Binds handlerListener to a MyHandler parameterised with this activity; the handler is
		// kept only in this local variable.
		MyHandler<TestActivity> handler = new MyHandler<TestActivity>(this);
		handler.setOnHandlerListener(handlerListener);
	}
	
	private OnHandlerListener handlerListener = new OnHandlerListener(){

		@Override
		public void handlerMessage(Message msg) {
			LoadDialog.dismiss(context);
			// objs[1] carries the status code as a string, and the array is printed to standard
			// output together with it.
			Object[] objs = (Object[])msg.obj; 
			String msgCode = (String) objs[1];
			System.out.println("handle结果为" + msgCode + " " + objs.toString());
			// Code "200" is switched on msg.what; case 1 and code "-1" take no action.
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 1:

					break;

				default:
					break;
				}
			}else if (msgCode.equals("-1")) {
				
			}
		}
		
	};

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
}
