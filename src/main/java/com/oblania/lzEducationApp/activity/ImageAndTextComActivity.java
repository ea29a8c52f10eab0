/*
 * Composes a comment from text and picked images, then posts it to a set of group students or to a
 * set of teams, optionally narrowed to team users, depending on which lists the launching intent
 * carries. The send label also works as a cancel button: isSend, set by the text watcher, the
 * grid's remove callback and the picker result, decides whether a tap posts or just closes the
 * screen. With images attached, the steps run in a fixed order: Tiny compresses each file into
 * filePaths, chandler requests OSS credentials as message 27, handlerListener uploads every file
 * with them, and the last successful upload posts the comment with the joined image URLs.
 * Text-only comments go straight to the comment request, and a 200 reply to 76 (students) or 77
 * (teams) closes the screen.
 */
package com.oblania.lzEducationApp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.oblania.lzEducationApp.adapter.ImageSelectGridAdapter;
import com.oblania.lzEducationApp.bean.FileOsBean;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.bean.GroupTeamListBean;
import com.oblania.lzEducationApp.bean.TeamUserListBean;
import com.oblania.lzEducationApp.util.DensityUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * context, userBean, screenSize, setImmerseLayout and netError are not declared here, so they are
 * inherited from BaseActivity.
 */
public class ImageAndTextComActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initView and used by the grid's add callback to ask for camera and storage access
     * before the picker opens.
     */
    private RxPermissions rxPermissions;
    private View view;
    private RelativeLayout imgRela;
    private ImageView imgView;
    private LinearLayout linear1;
    private EditText editText;
    private TextView sendText, numText;
    private GridView gridView;
    private ImageSelectGridAdapter gridAdapter;
    private boolean isSend = false;//手否可发送标志
    /**
     * True while linear1 is visible; the imgRela click flips it together with the panel and its
     * icon.
     */
    private boolean isShow = false;
    private int flag;//页面标志
    /**
     * Recipient lists from the intent: the student list takes priority, the team list is used only
     * when it is not valid, and tempUserList is read only on the team path.
     */
    private List<GroupStudentListBean> tempStudentList;
    private List<GroupTeamListBean> tempTeamList;
    private List<TeamUserListBean> tempUserList;
    /**
     * Passed unchanged to every comment request, on both the text-only path and the image path.
     */
    private String gid = "";
    /**
     * Holds the compressed paths, or the original path when compression fails, in the order the
     * compressions finish; upImgs fills it and message 27 uploads from it.
     */
    private List<String> filePaths = new ArrayList<>();
    private List<String> fileUrls = new ArrayList<>();
    /**
     * Number of successful uploads in the current batch; message 27 resets it to 0 before the
     * uploads start.
     */
    private int imgCount = 0;
    /**
     * content is captured when send is tapped, so the comment posted after the uploads finish uses
     * the text as it was at that moment.
     */
    private String imgUrls = "", content = "";
    /**
     * Receives every JsonUtils reply (27, 76, 77) and forwards it to handlerListener.
     */
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_and_text_com_activity);
        setImmerseLayout();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // A list missing from the intent stays null, because getSerializableExtra returns null
            // for an absent key.
            tempStudentList = (List<GroupStudentListBean>) getIntent().getSerializableExtra("tempStudentList");
            tempTeamList = (List<GroupTeamListBean>) getIntent().getSerializableExtra("tempTeamList");
            gid = getIntent().getStringExtra("gid");
            flag = getIntent().getIntExtra("flag", 0);
            tempUserList = (List<TeamUserListBean>) getIntent().getSerializableExtra("tempUserList");
        }
        rxPermissions = new RxPermissions(this);
        view = findViewById(R.id.view);
        imgRela = (RelativeLayout) findViewById(R.id.image_and_text_com_activity_img_rela);
        imgView = (ImageView) findViewById(R.id.image_and_text_com_activity_img);
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        editText = (EditText) findViewById(R.id.image_and_text_com_activity_edit);
        sendText = (TextView) findViewById(R.id.image_and_text_com_activity_send);
        numText = (TextView) findViewById(R.id.image_and_text_com_activity_num);
        gridView = (GridView) findViewById(R.id.image_and_text_com_activity_grid);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        // The grid gets the height of one cell of a three-column row: with dp2px(context, 40)
        // giving 120 on a 1080-pixel-wide screen, the height is (1080 - 120) / 3 = 320.
        params.height = (int) ((screenSize.screenW - DensityUtils.dp2px(context, 40)) * 1f / 3);
        gridView.setLayoutParams(params);
        gridAdapter = new ImageSelectGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        sendText.setOnClickListener(this);
        view.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the text decides the label here: non-empty text shows send and arms isSend,
                // and empty text shows cancel.
                if (TextUtil.isValidate(charSequence.toString())) {
                    isSend = true;
                    sendText.setText(getResources().getText(R.string.send));
                } else {
                    isSend = false;
                    sendText.setText(getResources().getText(R.string.cancel));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        gridAdapter.setRemoveCallback(new ImageSelectGridAdapter.RemoveCallback() {
            @Override
            public void remove(int size) {
                // size is the count left after a removal, so removing one of four images shows
                // "3/9".
                numText.setText(size + "/9");
                if (size == 0) {
                    isSend = false;
                    sendText.setText(getResources().getText(R.string.cancel));
                } else {
                    isSend = true;
                    sendText.setText(getResources().getText(R.string.send));
                }
            }

            @Override
            public void add() {
                List<String> adapterList = gridAdapter.getAll();
                // add() refuses to open the picker once nine paths are already in the grid.
                if (adapterList != null && adapterList.size() >= 9) {
                    ToastUtil.showToast(context, getResources().getString(R.string.more_error), Toast.LENGTH_SHORT);
                } else {
                    // RxPermissions emits true only when all three permissions are granted; on a
                    // denial, nothing happens.
                    rxPermissions.request(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                // The request code 2 must match the check in onActivityResult, or
                                // the picked paths are ignored.
                                int REQUEST_IMAGE = 2;
                                int MAX_IMAGE_NUM = 9;
                                int mode = 1;
                                MultiImageSelectorActivity.startSelect((Activity) ImageAndTextComActivity.this.context, REQUEST_IMAGE, MAX_IMAGE_NUM, mode);
                            }
                        }
                    });
                }
            }
        });
        imgRela.setOnClickListener(this);
        // Replies from JsonUtils come back through this handler, so the listener must be set
        // before any request is sent.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both this view and the back key close the screen, and overridePendingTransition(0,
            // 0) turns off the exit animation.
            case R.id.view:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.image_and_text_com_activity_img_rela:
                // Each tap on the image button shows or hides linear1 and swaps the icon between
                // its normal and pressed images.
                if (isShow) {
                    linear1.setVisibility(View.GONE);
                    imgView.setBackgroundResource(R.drawable.select_img);
                } else {
                    linear1.setVisibility(View.VISIBLE);
                    imgView.setBackgroundResource(R.drawable.select_img_press);
                }
                isShow = !isShow;
                break;
            case R.id.image_and_text_com_activity_send:
                // When isSend is false the label reads cancel, so the tap only closes the screen.
                if (isSend) {
                    content = editText.getText().toString();
                    List<String> list = gridAdapter.getAll();
                    if (!TextUtil.isValidate(content) && !TextUtil.isValidate(list)) {
                        ToastUtil.showToast(context, getResources().getString(R.string.com_text_img_null), Toast.LENGTH_SHORT);
                    } else {
                        // Images take the upload path; the loading dialog shown here stays up
                        // until handlerListener or an upload failure closes it.
                        if (TextUtil.isValidate(list)) {
                            LoadDialog.show(context, getResources().getString(R.string.loading));
                            upImgs(list);
                        } else {
                            // Text-only comments pick recipients the same way the upload path
                            // does: students first, then teams.
                            if (TextUtil.isValidate(tempStudentList)) {
                                LoadDialog.show(context, getResources().getString(R.string.loading));
                                String uids = "";
                                for (int i = 0; i < tempStudentList.size(); i++) {
                                    uids += tempStudentList.get(i).uid + ",";
                                }
                                // The trim drops the trailing comma, so uids 5 and 8 become "5,8";
                                // it needs at least one id, because an empty string would make
                                // substring(0, -1) throw.
                                uids = uids.substring(0, uids.length() - 1);
                                // The two empty strings fill the slots that the image path fills
                                // with "" and imgUrls.
                                JsonUtils.commentGroupUser(context, userBean.token, gid, uids, "", "", content, 76, handler);
                            } else {
                                if (TextUtil.isValidate(tempTeamList)) {
                                    LoadDialog.show(context, getResources().getString(R.string.loading));
                                    // With team users present, both the team ids and the user ids
                                    // go into one commentTeam call.
                                    if (TextUtil.isValidate(tempUserList)) {
                                        String team_ids = "", uids = "";
                                        for (int i = 0; i < tempTeamList.size(); i++) {
                                            team_ids += tempTeamList.get(i).id + ",";
                                        }
                                        for (int i = 0; i < tempUserList.size(); i++) {
                                            uids += tempUserList.get(i).uid + ",";
                                        }
                                        team_ids = team_ids.substring(0, team_ids.length() - 1);
                                        uids = uids.substring(0, uids.length() - 1);
                                        JsonUtils.commentTeam(context, userBean.token, gid, team_ids, uids, "", "", content, 77, handler);
                                    } else {
                                        String team_ids = "";
                                        for (int i = 0; i < tempTeamList.size(); i++) {
                                            team_ids += tempTeamList.get(i).id + ",";
                                        }
                                        team_ids = team_ids.substring(0, team_ids.length() - 1);
                                        JsonUtils.commentTeam(context, userBean.token, gid, team_ids, "", "", "", content, 77, handler);
                                    }
                                } else {
                                    // Neither recipient list is valid, so nothing is sent and the
                                    // user gets an error toast.
                                    ToastUtil.showToast(context, getResources().getString(R.string.data_error1), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
                } else {
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 is the REQUEST_IMAGE code used when the picker was started in add().
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                List<String> mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    // Each picked path is copied into pathList and also removed from the list the
                    // picker returned.
                    Iterator<String> stuIter = mSelectPath.iterator();
                    while (stuIter.hasNext()) {
                        String url = stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                // The new picks are appended after the paths already in the grid, and the counter
                // shows the combined total.
                List<String> adapterList = gridAdapter.getAll();
                adapterList.addAll(pathList);
                if (TextUtil.isValidate(adapterList)) {
                    isSend = true;
                    sendText.setText(getResources().getText(R.string.send));
                    numText.setText(adapterList.size() + "/9");
                }
                gridAdapter.addList(adapterList, false);
                gridAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void upImgs(List<String> list) {
        // filePaths gets a fresh list, so the size check in the compression callbacks counts only
        // this batch.
        fileUrls.clear();
        filePaths = new ArrayList<>();
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        // 300 is the target size passed to Tiny for every image in the batch.
        options.size = 300;
        for (String path : list) {
            // Each compression runs asynchronously; the loop variable path is kept as the fallback
            // entry when compression fails.
            Tiny.getInstance().source(path).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                @Override
                public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                    filePaths.add(isSuccess ? outfile : path);
                    // A failed compression appends the original file instead; the size check fires
                    // once per batch, e.g. three images send the single message when the third
                    // callback lands, whatever order they finish in.
                    if (filePaths.size() == list.size()) {
                        chandler.sendMessage(new Message());
                    }
                }
            });
        }
    }

    /**
     * The Handler is created along with the activity, so getOssConfig runs on that thread, not on
     * the compression callback's thread; the message body is ignored.
     */
    private Handler chandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JsonUtils.getOssConfig(context, userBean.token, 27, handler);
        }
    };

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Each reply carries an Object array: index 0 is the data, index 1 the status code
            // string and index 2 the server's message.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // A successful message 27 only fetches upload credentials; the dialog must stay visible
            // through the uploads and the final comment request, so it is dismissed for 76, 77
            // and failures.
            if (msg.what != 27 || !msgCode.equals("200")) {
                LoadDialog.dismiss(context);
            }
            // "200" is success, "-1" goes to netError, and any other code shows the server's
            // message.
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 27:
                        // Only the first FileOsBean is used: it supplies the STS keys and token,
                        // the endpoint and the bucket.
                        List<FileOsBean> list = (List<FileOsBean>) objs[0];
                        if (list != null && list.size() > 0) {
                            final FileOsBean bean = list.get(0);
                            if (bean != null) {
                                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(bean.AccessKeyId, bean.AccessKeySecret, bean.SecurityToken);
                                final OSS oss = new OSSClient(getApplicationContext(), bean.EndPoint, credentialProvider);
                                if (filePaths != null && filePaths.size() > 0) {
                                    // The counter and URL string are reset before any upload
                                    // starts, so a second send does not append to the results of
                                    // an earlier one.
                                    imgUrls = "";
                                    imgCount = 0;
                                    for (String path : filePaths) {
                                        // All uploads are started together, and each gets the
                                        // batch size so that its completion callback can tell when
                                        // it is the last one.
                                        upDataFile(bean, oss, path, filePaths.size());
                                    }
                                }
                            }
                        } else {
                            // Without a config entry no upload can start, so the dialog that the
                            // top check left open is closed here.
                            LoadDialog.dismiss(context);
                        }
                        break;
                    // 76 answers commentGroupUser and 77 answers commentTeam; both show the same
                    // success toast and close the screen.
                    case 76:
                        ToastUtil.showToast(context, getResources().getString(R.string.comment_success), Toast.LENGTH_SHORT);
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                    case 77:
                        ToastUtil.showToast(context, getResources().getString(R.string.comment_success), Toast.LENGTH_SHORT);
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                // objs[2] holds the server's message for any code other than 200 or -1.
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Uploads one file to the bucket from the credentials, and when the batch's last success
     * arrives it posts the comment with every uploaded URL.
     */
    private void upDataFile(final FileOsBean bean, final OSS oss, String filePath, final int size) {
        // The key keeps only the last path segment, so "/sdcard/a/b.jpg" becomes "b.jpg".
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        // With uid 12, that file is stored under the key "12/work/b.jpg".
        final String objectKey = userBean.uid + "/work/" + fileName;
        PutObjectRequest put = new PutObjectRequest(bean.Bucket, objectKey, filePath);
        // The progress callback only logs the bytes sent and the total.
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
                // presignPublicObjectURL builds the object's public URL without a signature, and
                // that URL is what the comment stores.
                String url = oss.presignPublicObjectURL(bean.Bucket, objectKey);
                // Uploads finish on the SDK's threads, so the count and the list are updated one at a time.
                synchronized (ImageAndTextComActivity.this) {
                imgCount++;
                imgUrls = imgUrls + url + ",";
                // The comment request is sent only after the last upload succeeds; a failed upload
                // never raises imgCount, so one failure means no comment is posted, and onFailure
                // closes the loading dialog and tells the user.
                if (imgCount == size) {
                    // Trims the trailing comma, so two URLs become "u1,u2".
                    imgUrls = imgUrls.substring(0, imgUrls.length() - 1);
                    // Recipient choice matches the text-only path: students first, then teams with
                    // or without users.
                    if (TextUtil.isValidate(tempStudentList)) {
                        String uids = "";
                        for (int i = 0; i < tempStudentList.size(); i++) {
                            uids += tempStudentList.get(i).uid + ",";
                        }
                        uids = uids.substring(0, uids.length() - 1);
                        // imgUrls goes in the slot that the text-only call leaves as "".
                        JsonUtils.commentGroupUser(context, userBean.token, gid, uids, "", imgUrls, content, 76, handler);
                    } else {
                        if (TextUtil.isValidate(tempTeamList)) {
                            // The callback runs on an SDK thread, so the dialog call is posted to
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadDialog.show(context, getResources().getString(R.string.loading));
                                }
                            });
                            if (TextUtil.isValidate(tempUserList)) {
                                String team_ids = "", uids = "";
                                for (int i = 0; i < tempTeamList.size(); i++) {
                                    team_ids += tempTeamList.get(i).id + ",";
                                }
                                for (int i = 0; i < tempUserList.size(); i++) {
                                    uids += tempUserList.get(i).uid + ",";
                                }
                                team_ids = team_ids.substring(0, team_ids.length() - 1);
                                uids = uids.substring(0, uids.length() - 1);
                                // Team ids, user ids and image URLs are all sent together, with
                                // result code 77.
                                JsonUtils.commentTeam(context, userBean.token, gid, team_ids, uids, "", imgUrls, content, 77, handler);
                            } else {
                                String team_ids = "";
                                for (int i = 0; i < tempTeamList.size(); i++) {
                                    team_ids += tempTeamList.get(i).id + ",";
                                }
                                team_ids = team_ids.substring(0, team_ids.length() - 1);
                                // Without team users, the user-id slot stays empty and only team
                                // ids and image URLs are sent.
                                JsonUtils.commentTeam(context, userBean.token, gid, team_ids, "", "", imgUrls, content, 77, handler);
                            }
                        }
                    }
                }
                }
                // Logs each uploaded URL, whether or not it was the last one in the batch.
                SysPrintUtil.pt("上传的图片地址为", url);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Dialog and error handling are posted to the UI thread, because this callback
                // also runs on an SDK thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadDialog.dismiss(context);
                        netError();
                    }
                });
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等。
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    // Logs the request id and host id from OSS.
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without an animation and returns true, so the default back
        // handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
