/*
 * Edits a group's name and avatar, then pushes each change to the server, to other screens through
 * NoticeObserver, and to the IM library's group cache. A name change sends editGroup with request
 * code 40, either from the submit text or right after EditInfoActivity returns a new name. An
 * avatar change runs several async steps: a storage permission request, an image from the camera,
 * gallery or selector, compression with Tiny, a request for OSS credentials (code 27), an upload
 * to OSS, and finally editGroup with the public URL (code 94). The fields groupName, filePath and
 * headUrl carry values between these steps. The bean is updated only after the server confirms
 * each change.
 */
package com.oblania.lzEducationApp.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.oblania.lzEducationApp.bean.FileOsBean;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 编辑群信息
 *
 */
public class EditGroupInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Group details from the intent extra "gBean"; its id, name and avatar feed the requests, and
     * its name and avatar are overwritten after confirmed changes.
     */
    private GroupDetailsBean bean;
    /**
     * groupName is the name sent with code 40 and written to the bean on success. filePath is the
     * compressed local image waiting to upload. headUrl is set when the upload succeeds and read
     * by the code 94 reply.
     */
    private String groupName = "", filePath = "", headUrl = "";

    private TextView nickText;
    private ImageView headImg;
    private LinearLayout linear;
    private RxPermissions rxPermissions;
    private MyHandler handler;
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs[0] holds the data list (a FileOsBean list for code 27), objs[1] the status
            // string and objs[2] the error message.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // A successful code 27 is only the OSS config step, so the loading dialog stays up
            // through the upload. It is dismissed later by the 94 reply or by an error reply.
            if (msg.what != 27 || !msgCode.equals("200")) {
                LoadDialog.dismiss(context);
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 40:
                        // The local name is committed only once the server confirms the code 40
                        // request.
                        bean.name = groupName;
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), Toast
                                .LENGTH_SHORT);
                        // The notice payload is "id,name" joined by a comma, for example group 12
                        // renamed to Math gives "12,Math".
                        NoticeObserver.getInstance().notifyObservers("NOTICE_UPDATE_GROUP_NAME", bean.id + "," +
                                groupName);
                        //刷新群名字
                        RongIM.getInstance().refreshGroupInfoCache(new Group(bean.id, groupName, Uri.parse(bean
                                .avatar)));
                        break;
                    case 94:
                        ToastUtil.showToast(context, getResources().getString(R.string.group_head_img_change_success),
                                Toast
                                        .LENGTH_SHORT);

                        // The bean's avatar is updated first, so the notice and the cache refresh
                        // below use the new URL.
                        bean.avatar = headUrl;

                        //通知更换群头像图片
                        NoticeObserver.getInstance().notifyObservers("NOTICE_UPDATE_GROUP_HEAD_IMG", bean.id + "," +
                                headUrl);

                        //刷新当前群头像
                        RongIM.getInstance().refreshGroupInfoCache(new Group(bean.id, bean.name, Uri.parse(headUrl)));

                        break;
                    case 27:
                        // Only the first configuration entry is used to build the OSS client.
                        List<FileOsBean> list = (List<FileOsBean>) objs[0];
                        if (list != null && list.size() > 0) {
                            FileOsBean bean = list.get(0);
                            if (bean != null) {
                                //获取令牌
                                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider
                                        (bean.AccessKeyId, bean.AccessKeySecret, bean.SecurityToken);
                                final OSS oss = new OSSClient(getApplicationContext(), bean.EndPoint,
                                        credentialProvider);
                                upDataFile(bean, oss, filePath);
                            }
                        } else {
                            // With no configuration the upload cannot start, so the dialog left
                            // open by the earlier check is closed here.
                            LoadDialog.dismiss(context);
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // A status of "-1" goes to BaseActivity's network error handling for every request
                // code.
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_group_info_activity);
        init();
        initStat();
        initView();

    }

    private void initView() {
        if (getIntent() != null) {
            bean = (GroupDetailsBean) getIntent().getSerializableExtra("gBean");
        }
        // Bound to this activity; used only for the storage permission request before choosing a
        // picture.
        rxPermissions = new RxPermissions(this);

        headTitle.setText(getResources().getString(R.string.edit_group_info));
        // Hides the right button and image and shows a "submit" text; onClick sends clicks on that
        // text to the head_right case.
        headRight.setVisibility(View.GONE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.submit));

        headImg = (ImageView) findViewById(R.id.edit_group_info_activity_head_img);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headImg.getLayoutParams();
        // The height is screen width × 378 / 640 in float, then cut to int. For a 1080 px wide
        // screen this is 1080 × 378 / 640 = 637.875, giving 637 px.
        params.height = (int) ((float) (screenSize.screenW) * 1 / 640 * 378);
        headImg.setLayoutParams(params);
        linear = (LinearLayout) findViewById(R.id.edit_group_info_activity_linear);
        nickText = (TextView) findViewById(R.id.edit_group_info_activity_nick);

        // Without a bean, nothing is preloaded and groupName stays "".
        if (bean != null) {
            GlideUtils.disPlayImage(context, bean.avatar, headImg);
            groupName = bean.name;
            nickText.setText(bean.name);
        }

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        headRightText.setOnClickListener(this);
        linear.setOnClickListener(this);
        headImg.setOnClickListener(this);

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }


    @Override
    public void onClick(View v) {
        // Clicks on headRightText are mapped to R.id.head_right, so the submit text and the
        // head_right view share the name-submit path.
        switch (v == headRightText ? R.id.head_right : v.getId()) {
            case R.id.head_right:
                // The name comes from the displayed text, which onActivityResult may already have
                // replaced.
                groupName = nickText.getText().toString().trim();
                if (TextUtil.isEmpty(groupName)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.group_name_null), Toast
                            .LENGTH_SHORT);
                    return;
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.editGroup(context, userBean.token, bean.id, groupName, "", 40, handler);
                break;
            case R.id.head_left:
                finish();
                break;
            case R.id.edit_group_info_activity_head_img:
                // The picture dialog opens only if permission is granted; a refusal does nothing
                // and shows no message.
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    showDialogs();
                                }
                            }
                        });
                break;
            case R.id.edit_group_info_activity_linear:
                // Opens the shared edit screen in mode 5 with the current name in "s"; the result
                // comes back under request code 101.
                Intent intent = new Intent(context, EditInfoActivity.class);
                intent.putExtra("flag", 5);
                intent.putExtra("s", groupName);
                startActivityForResult(intent, 101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The name edit returns result code 200, not RESULT_OK. A returned name is sent to the
        // server at once, with no press of submit.
        if (requestCode == 101 && resultCode == 200 && data != null) {
            groupName = data.getStringExtra("s");
            nickText.setText(groupName);
            LoadDialog.show(context, getResources().getString(R.string.loading));
            JsonUtils.editGroup(context, userBean.token, bean.id, groupName, "", 40, handler);
        }
        // Request codes 101, 1001, 1002 and 2 are distinct, so each result triggers at most one of
        // the blocks in this method.
        switch (requestCode) {
            case 1001: //相机
                // -1 is Activity.RESULT_OK. The camera branch acts only when no intent data came
                // back and reads the photo from BaseActivity's cameraUri.
                if (resultCode == -1 && data == null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    final Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    // Compression target size option for Tiny; the gallery and selector branches
                    // use the same value.
                    options.size = 300;
                    // On failure only the dialog closes. On success the compressed bitmap is shown
                    // as a preview, its file path is stored and the OSS configuration is
                    // requested; the code 27 reply starts the upload.
                    Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean b, Bitmap bitmap, String s) {
                            if (!b) {
                                LoadDialog.dismiss(context);
                                return;
                            }
                            headImg.setImageBitmap(bitmap);
                            filePath = s;
                            //开始上传
                            LoadDialog.show(context, getResources().getString(R.string.updata));
                            JsonUtils.getOssConfig(context, userBean.token, 27, handler);
                        }
                    });
                }
                break;
            case 1002://图库
                // The gallery result is read as a content URI from data.getData().
                if (data != null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300;
                    Tiny.getInstance().source(data.getData()).asFile().withOptions(options).compress(new
                                                                                                             FileWithBitmapCallback() {
                                                                                                         @Override
                                                                                                         public void
                                                                                                         callback
                                                                                                                 (boolean
                                                                                                                          b,
                                                                                                                  Bitmap
                                                                                                                          bitmap,
                                                                                                                  String
                                                                                                                          s) {
                                                                                                             if (!b) {
                                                                                                                 LoadDialog.dismiss(context);
                                                                                                                 return;
                                                                                                             }
                                                                                                             headImg
                                                                                                                     .setImageBitmap(bitmap);
                                                                                                             filePath =
                                                                                                                     s;
                                                                                                             //开始上传
                                                                                                             LoadDialog.show(context, getResources().getString(R.string.updata));
                                                                                                             JsonUtils.getOssConfig(context, userBean.token, 27, handler);
                                                                                                         }
                                                                                                     });
                }
                break;
        }
        //处理选择的图片
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // Moves the selected paths into pathList, emptying the returned list through the
            // iterator; only the first path is compressed and uploaded.
            List<String> pathList = new ArrayList<>();
            List<String> mSelectPath = data.getStringArrayListExtra("select_result");
            if (mSelectPath != null && mSelectPath.size() > 0) {
                for (Iterator<String> stuIter = mSelectPath.iterator(); stuIter.hasNext(); ) {
                    String url = stuIter.next();
                    pathList.add(url);
                    stuIter.remove();
                }
            }
            // pathList is always non-null here, so only the size test matters.
            if (pathList != null && pathList.size() > 0) {
                LoadDialog.show(context, getResources().getString(R.string.loading));
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                options.size = 300;
                Tiny.getInstance().source(pathList.get(0)).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                    @Override
                    public void callback(boolean b, Bitmap bitmap, String s) {
                        if (!b) {
                            LoadDialog.dismiss(context);
                            return;
                        }
                        headImg.setImageBitmap(bitmap);
                        filePath = s;
                        //开始上传
                        LoadDialog.show(context, getResources().getString(R.string.updata));
                        JsonUtils.getOssConfig(context, userBean.token, 27, handler);
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传头像
     *
     * @param fileBean
     */
    private void upDataFile(final FileOsBean fileBean, final OSS oss, String filePath) {
        // Takes the text after the last "/", for example "/cache/tiny/abc.jpg" gives "abc.jpg".
        // With no "/", lastIndexOf returns -1 and the whole path is kept.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        // The object key is the group id and the file name, for example "12/abc.jpg". A second
        // upload with the same name for the same group uses the same key.
        final String objectKey = bean.id + "/" + fileName;
        PutObjectRequest put = new PutObjectRequest(fileBean.Bucket, objectKey, filePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // Uploads asynchronously, with success and failure reported through the callbacks below.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                // Builds the object's public URL from the bucket and key; this URL becomes headUrl
                // and is sent as the new avatar.
                headUrl = oss.presignPublicObjectURL(fileBean.Bucket, objectKey);
                SysPrintUtil.pt("上传的图片地址为", headUrl);
                //修改群头像
                JsonUtils.editGroup(context, userBean.token, bean.id, "", headUrl, 94, handler);
            }

            // On failure the loading dialog closes and the user is told.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException
                    serviceException) {
                // The dialog and the error UI are posted to the main thread through runOnUiThread.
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


}
