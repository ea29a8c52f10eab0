/*
 * Lets a user publish homework by choosing a subject, writing content, picking groups and
 * optionally attaching images, then sending it to the server. With no images, submit calls addWork
 * (reply code 28) at once. With images, the steps run in order: upImgs compresses each image with
 * Tiny; chandler asks for upload credentials (reply code 27); upDataFile puts each compressed file
 * to storage through the OSS SDK; the last successful upload sends addWork. These steps pass data
 * through the fields filePaths, imgCount, imgUrls, content and gids. On a successful code 28
 * reply, observers get NOTICE_ADDWORK and the screen closes.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.WorkGroupListAdapter;
import com.oblania.lzEducationApp.bean.FileOsBean;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.bean.TypeChooseBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.ScoreDialog;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 发起作业
 */
public class ReleaseWorkActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout kmLinear;
	private TextView kmText;
	private EditText contentEdit;//内容
	private LinearLayout groupLinear;
	private TextView groupText;
	private ListView listView;
	private TextView submitText;//提交

	private WorkGroupListAdapter adapter;
	private MyHandler handler;
	/**
	 * The last entry does not set the subject directly; showDataDialogs treats the final row as a
	 * custom subject that is typed in EditInfoActivity.
	 */
	private String[] subjects = { "语文", "数学", "英语", "自定义" };
	private List<TypeChooseBean> subjectList = new ArrayList<TypeChooseBean>();
	/**
	 * Stays empty until a subject is chosen, and submit stops with a toast while it is empty.
	 */
	private String subject = "";

	/**
	 * Filled by upImgs with one compressed path per selected image, or the original path where
	 * compression failed; the upload step loops over it.
	 */
	private List<String> filePaths = new ArrayList<String>();
	private List<String> fileUrls = new ArrayList<String>();
	/**
	 * imgCount counts successful uploads in the current round, and imgUrls collects their URLs
	 * separated by commas; both are reset before each upload round.
	 */
	private int imgCount = 0;
	private String imgUrls = "";
	/**
	 * Comma-joined group ids sent with addWork, built from the chosen groups followed by gid.
	 */
	private String gids = "";
	private String content = "";

	private List<HomeGroupListBean> homeGroupListBeanList;

	/**
	 * Group id passed in by the launching Intent, always appended last to gids.
	 */
	private String gid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_work_activity);
		init();
		initStat();
		initView();
	}

	private void initView() {
		if(getIntent() != null){
			gid = getIntent().getStringExtra("gid");
		}

		headTitle.setText(getResources().getString(R.string.release_work));
		kmLinear = (LinearLayout) findViewById(R.id.release_work_activity_km_linear);
		kmText = (TextView) findViewById(R.id.release_work_activity_km);
		contentEdit = (EditText) findViewById(R.id.release_work_activity_content);
		groupLinear = (LinearLayout) findViewById(R.id.release_work_activity_group_linear);
		groupText = (TextView) findViewById(R.id.release_work_activity_group);
		listView = (ListView) findViewById(R.id.release_work_activity_listView);
		adapter = new WorkGroupListAdapter(context);
		listView.setAdapter(adapter);
		submitText = (TextView) findViewById(R.id.release_work_activity_submit);

		addImg();

		headLeft.setOnClickListener(this);
		kmLinear.setOnClickListener(this);
		groupLinear.setOnClickListener(this);
		submitText.setOnClickListener(this);

		// Builds the subject rows with ids "1" to "4" in the same order as subjects.
		for (int i = 0; i < subjects.length; i++) {
			TypeChooseBean typeBean = new TypeChooseBean();
			typeBean.id = "" + (i + 1);
			typeBean.name = subjects[i];
			subjectList.add(typeBean);
		}

		// Routes every JsonUtils reply (codes 27 and 28) to handlerListener.
		handler = new MyHandler(this);
		handler.setOnHandlerListener(handlerListener);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.release_work_activity_km_linear:
			// 科目对话框
			showDataDialogs(subjectList, 0);
			break;
		case R.id.release_work_activity_group_linear:
			// 组内
			Intent intent = new Intent(context, GroupSelectActivity.class);
			// Passes the current group selection to the picker, and the new selection comes back
			// in onActivityResult under request 102.
			intent.putExtra("list", (Serializable) homeGroupListBeanList);
			startActivityForResult(intent, 102);
			break;
		case R.id.release_work_activity_submit:
			// 提交
			content = contentEdit.getText().toString().trim();
			if (TextUtil.isEmpty(subject)) {
				ToastUtil.showToast(context, getResources().getString(R.string.km_null), 0);
				return;
			}

			if (TextUtil.isEmpty(content)) {
				ToastUtil.showToast(context, getResources().getString(R.string.work_content_null), 0);
				return;
			}

			if (!(imglist == null || imglist.size() <= 0)) {
				LoadDialog.show(context, getResources().getString(R.string.loading));
				upImgs();
			} else {
				LoadDialog.show(context, getResources().getString(R.string.loading));
				String gid = "";
				// Example: chosen groups "3" and "5" with gid "9" give gids "3,5,9"; with no
				// groups chosen, gids is just gid.
				if (null != homeGroupListBeanList && homeGroupListBeanList.size() > 0) {
					for (int i = 0; i < homeGroupListBeanList.size(); i++) {
						gid += homeGroupListBeanList.get(i).gid + ",";
					}
				}
				gids = gid + this.gid;
				JsonUtils.addWork(context, userBean.token, gids, subject, content, "", "", "", 28, handler);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both requests expect the custom result code 200: 101 returns a typed subject from
		// EditInfoActivity, and 102 returns the chosen groups from GroupSelectActivity.
		if (requestCode == 101 && resultCode == 200 && data != null) {
			subject = data.getStringExtra("s");
			kmText.setText(subject);
		} else if (requestCode == 102 && resultCode == 200 && data != null) {
			homeGroupListBeanList = (List<HomeGroupListBean>) data.getSerializableExtra("list");
			if (!(homeGroupListBeanList == null)) {
				adapter.addList(homeGroupListBeanList, false);
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == 2) {// 选择图片
			if (resultCode == RESULT_OK) {
				List<String> pathList = new ArrayList<String>();
				List<String> mSelectPath = data.getStringArrayListExtra("select_result");
				if(mSelectPath!=null&&mSelectPath.size()>0) {
					// Copies each returned path into pathList and removes it from the returned
					// list as it goes.
					for (Iterator<String> stuIter = mSelectPath.iterator(); stuIter
							.hasNext(); ) {
						String url = stuIter.next();
						pathList.add(url);
						stuIter.remove();
					}
				}
				setImglayout(pathList,1);
			}
		}else if (requestCode == 1001 && resultCode == RESULT_OK && data == null){
			List<String> pathList = new ArrayList<String>();
			pathList.add(cameraPath);
			setImglayout(pathList,1);
		}
		// Called after the local handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void upImgs() {
		// Clears the previous round so a second submit does not mix in old outputs.
		fileUrls.clear();
		filePaths = new ArrayList<String>();
		Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
		// Target output size handed to Tiny for every image.
		options.size = 300f;

		for (String path : imglist) {
			// Each compression reports back through its own callback, so filePaths is in callback
			// order, which may differ from imglist order.
			Tiny.getInstance().source(path).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
				@Override
				public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
					filePaths.add(isSuccess ? outfile : path);
					// Each compression callback appends its output, or the original file when it
					// failed. The upload step starts once the number of outputs equals the number of
					// selected images. If the user picks no images, this branch is never reached,
					// because onClick sends an empty selection straight to addWork.
					if (filePaths.size() == imglist.size()) {

						// chandler was created without an explicit Looper, so the credential
						// request runs on the thread that built the activity.
						chandler.sendMessage(new Message());
					}
				}
			});
		}
	}

	/**
	 * Uploads one file; size is the total number of files in this round and is compared with
	 * imgCount to find the last success.
	 */
	private void upDataFile(final FileOsBean bean, final OSS oss, String filePath, final int size) {
		// Example: "/storage/pics/a.jpg" gives fileName "a.jpg" and objectKey "<uid>/work/a.jpg",
		// so two files with the same name map to the same key.
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
		final String objectKey = userBean.uid + "/work/" + fileName;
		PutObjectRequest put = new PutObjectRequest(bean.Bucket, objectKey, filePath);

		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
			}
		});

		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				Log.d("PutObject", "UploadSuccess");

				Log.d("ETag", result.getETag());
				Log.d("RequestId", result.getRequestId());
				// Builds the object's public URL from the bucket and key; this URL is what gets
				// sent to the server.
				String url = oss.presignPublicObjectURL(bean.Bucket, objectKey);
				// Uploads finish on the SDK's threads, so the count and the list are updated one at a time.
				synchronized (ReleaseWorkActivity.this) {
				imgCount++;
				imgUrls += url + ",";
				// imgCount counts only successful uploads. If any upload fails, imgCount never
				// reaches size and addWork is never sent; onFailure closes the loading dialog and
				// tells the user.
				if (imgCount == size) {
					// Drops the trailing comma, for example "u1,u2," becomes "u1,u2".
					imgUrls = imgUrls.substring(0, imgUrls.length() - 1);
					String gid = "";
						if (null != homeGroupListBeanList && homeGroupListBeanList.size() > 0) {
							for (int i = 0; i < homeGroupListBeanList.size(); i++) {
								gid += homeGroupListBeanList.get(i).gid + ",";
							}
						}
						gids = gid + ReleaseWorkActivity.this.gid;
					JsonUtils.addWork(context, userBean.token, gids, subject, content, imgUrls, "", "", 28, handler);
				}
				}
				SysPrintUtil.pt("上传的图片地址为",  url);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// Failure arrives on an SDK thread, so the dialog and error message are posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadDialog.dismiss(context);
						netError();
					}
				});
				// 请求异常
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		});
	}

	// 图片压缩完成后触发
	private Handler chandler = new Handler() {

		// Runs once all compressions are done and asks the server for storage credentials; the
		// reply comes back as code 27.
		@Override
		public void handleMessage(Message msg) {
			// 获取阿里云上传地址
			JsonUtils.getOssConfig(context, userBean.token, 27, handler);
		}
	};

	/**
	 * 接口回调
	 */
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

		@Override
		public void handlerMessage(Message msg) {
			// Each reply carries objs[0] as parsed data, objs[1] as the status code string and
			// objs[2] as the server message.
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// A successful code 27 is only the credential step before the uploads, so the loading
			// dialog stays open until the final addWork reply (code 28) arrives or an error occurs.
			if (msg.what != 27 || !msgCode.equals("200")) {
				LoadDialog.dismiss(context);
			}
			if (msgCode.equals("200")) {
				switch (msg.what) {
				case 27:// 获取图片上传地址
					List<FileOsBean> list = (List<FileOsBean>) objs[0];
					if (!(list == null || list.size() <= 0)) {
						FileOsBean bean = list.get(0);
						if (!(bean == null)) {
							// Builds a client from the temporary credentials and endpoint in the
							// first config entry; a new client is created for each round.
							OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(bean.AccessKeyId, bean.AccessKeySecret,
									bean.SecurityToken);
							final OSS oss = new OSSClient(getApplicationContext(), bean.EndPoint, credentialProvider);
							// Resets the counters and starts one upload for each compressed file.
							if (filePaths != null && filePaths.size() > 0) {
								imgUrls = "";
								imgCount = 0;
								for (String path : filePaths) {
									upDataFile(bean, oss, path, filePaths.size());
								}
							}
						}
					} else {
						// An empty config means nothing can be uploaded, so this closes the dialog
						// that the check above left open.
						LoadDialog.dismiss(context);
					}
					break;
				case 28:
					// Tells registered observers that homework was added, then confirms with a
					// toast and closes.
					NoticeObserver.getInstance().notifyObservers("NOTICE_ADDWORK", "");
					ToastUtil.showToast(context, getResources().getString(R.string.release_success), 0);
					finish();
					break;
				default:
					break;
				}
			} else if (msgCode.equals("-1")) {
				// Code "-1" is treated as a network failure.
				netError();
			} else {
				// Any other code shows the server's message from objs[2].
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
		}
	};

	/**
	 * select数据
	 */
	public void showDataDialogs(final List<TypeChooseBean> list, final int flag) {
		// Opens a bottom dialog with one row per list item, and the chosen row updates subject or
		// opens the custom editor.
		final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_data_dialog, R.style.dialog_more_style);
		dialog.setParamsBotton();
		dialog.show();
		LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.select_data_dialog_linear);
		// Clears any rows left in the layout so only this list's items are shown.
		linearLayout.removeAllViews();

		if (!(list == null || list.size() <= 0)) {
			for (int i = 0; i < list.size(); i++) {
				TypeChooseBean bean = list.get(i);
				View view = mInflater.inflate(R.layout.data_choose_view_item, null);
				TextView textView = (TextView) view.findViewById(R.id.data_choose_view_item_text);
				textView.setText(bean.name);
				// Stores the row index so the shared click handler can find the item.
				textView.setTag(i);

				View lineView = (View) view.findViewById(R.id.data_choose_view_item_line);
				// Hides the divider under the last row only.
				if (i == list.size() - 1) {
					lineView.setVisibility(View.GONE);
				} else {
					lineView.setVisibility(View.VISIBLE);
				}

				linearLayout.addView(view);

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();

						int pos = (Integer) v.getTag();
						TypeChooseBean bean = list.get(pos);
						// All rows except the last set subject directly; the last row opens
						// EditInfoActivity with flag 7 and the current subject, and the result
						// returns under request 101.
						if (pos < list.size() - 1) {
							subject = bean.name;
							kmText.setText(subject);
						} else {
							// 最后一项为自定义科目
							Intent intent = new Intent(context, EditInfoActivity.class);
							intent.putExtra("flag", 7);
							intent.putExtra("s", subject);
							startActivityForResult(intent, 101);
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
		// Applies the same style resource as the dialog's window animation.
		dialogWindow.setWindowAnimations(R.style.dialog_more_style);
	}

}
