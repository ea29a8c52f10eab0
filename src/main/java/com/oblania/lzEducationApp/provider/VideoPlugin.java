/*
 * Adds a small-video button to the RongIM chat extension. After camera, audio and storage
 * permissions are granted, it opens WechatRecoderActivity and takes the recorded file path from
 * its result. It then makes a thumbnail on a worker thread, compresses it with Tiny, and asks the
 * server for OSS upload config (what 27). Next it uploads the video to OSS and sends an image
 * message whose picture is the thumbnail and whose extra is the video URL. Control passes through
 * onActivityResult, the worker thread, nhandler, the Tiny callback, handlerListener, upDataFile
 * and the OSS callback, sharing videoPath, videoBit, videoImgPath, mFragment and rongExtension.
 * obtainDrawable must run first, because it creates userBean and handler.
 */
package com.oblania.lzEducationApp.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.oblania.lzEducationApp.activity.WechatRecoderActivity;
import com.oblania.lzEducationApp.bean.FileOsBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.BitmapUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.List;

/**
 * 视频小视频
 */
public class VideoPlugin implements IPluginModule {

    /**
     * Set on each onClick and used by all later callbacks for a Context and for the conversation
     * type and target id.
     */
    private Fragment mFragment;
    private RongExtension rongExtension;

    public static final int GALLEY = 10;//相册
    public static final int CAMERA = 11;//相机

    private UserBean userBean;
    private MyHandler handler;

    /**
     * Filled in order: videoPath from the recorder result, then videoImgPath from Tiny's output
     * file.
     */
    private String videoImgPath = "";
    private String videoPath = "";
    /**
     * Written on the worker thread and read in nhandler, which runs after the worker posts its
     * message.
     */
    private Bitmap videoBit;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the plugin. The
     * message sent to it carries nothing; only videoBit is read.
     */
    private Handler nhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (videoBit != null) {
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                // The thumbnail is compressed to a file with Tiny's size option set to 300 before
                // it is sent as the message image.
                options.size = 300;
                Tiny.getInstance().source(videoBit).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                    @Override
                    public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                        // The compressed file becomes the image later attached to the chat
                        // message.
                        videoImgPath = outfile;
                        // The dialog shown here stays open through the config request and the
                        // upload, and is closed by whichever step ends the chain.
                        LoadDialog.show(mFragment.getContext(), mFragment.getContext().getResources().getString(R.string.dealing));
                        JsonUtils.getOssConfig(mFragment.getContext(), userBean.token, 27, handler);
                    }

                });
            }
        }
    };

    @Override
    public Drawable obtainDrawable(Context context) {
        // Besides the icon, this sets up the user and the reply handler that the upload chain
        // needs later.
        userBean = UserInfoUtil.getUserBean(context);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        return context.getResources().getDrawable(R.drawable.rc_ext_plugin_video);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getResources().getString(R.string.small_video);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        rongExtension = extension;
        mFragment = currentFragment;
        // 代码申请权限后会看到权限弹框
        RxPermissions rxPermissions = new RxPermissions((Activity) mFragment.getContext());
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean grant) throws Exception {
                        // With several permissions requested together, RxPermissions emits true
                        // only if all of them were granted; on false nothing happens.
                        if (grant) {
                            Intent intent = new Intent(currentFragment.getActivity(), WechatRecoderActivity.class);
                            // Request code 102 matches the check in onActivityResult, and the
                            // result is routed back to this plugin.
                            extension.startActivityForPluginResult(intent, 102, VideoPlugin.this);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SysPrintUtil.pt("相册回调数据==", requestCode + "---" + resultCode);
        // Only a 102 result with code 200 and non-null data goes on; any other result is ignored.
        if (requestCode == 102 && resultCode == 200 && data != null) {
            videoPath = data.getStringExtra("VideoPath");
            SysPrintUtil.pt("视频的地址为", videoPath);
            SysPrintUtil.pt("获取到的视频地址为", videoPath);

            // The thumbnail is built off the main thread. If it comes back null, the chain stops
            // before any dialog or request.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bit = ThumbnailUtils.createVideoThumbnail(videoPath,
                            MediaStore.Video.Thumbnails.MINI_KIND);
                    if (bit != null) {
                        videoBit = getVideoBitmap(mFragment.getContext(), bit);
                        nhandler.sendMessage(new Message());
                    }
                }
            }).

                    start();

        }
    }

    /**
     * 获取含有矩形居中的Bitmap
     */
    private Bitmap getVideoBitmap(Context context, Bitmap bit) {
        // Puts the thumbnail into the layout's image view and renders the enclosing RelativeLayout
        // to a bitmap at the thumbnail's own width and height.
        View view = LayoutInflater.from(context).inflate(R.layout.video_view_item1, null);
        RelativeLayout rela = (RelativeLayout) view.

                findViewById(R.id.video_view_item_rela);
        ImageView img = (ImageView) view.

                findViewById(R.id.video_view_item_img);
        img.setImageBitmap(bit);

        return BitmapUtils.getBitmapFromView(rela, bit.getWidth(), bit.getHeight());
    }

    /**
     * 上传视频到阿里OSS
     */
    private void upDataFile(FileOsBean bean, OSS oss, String filePath) {
        // Object key is the user's uid plus the file name, e.g. "/sdcard/a/v.mp4" gives
        // "<uid>/v.mp4".
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        final String objectKey = userBean.uid + "/" + fileName;
// 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bean.Bucket, objectKey, filePath);

// 异步上传时可以设置进度回调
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
                // The presigned public URL for the same bucket and key becomes the link sent to
                // the chat.
                String videoUrl = oss.presignPublicObjectURL(bean.Bucket, objectKey);
                SysPrintUtil.pt("上传的图片地址为", videoUrl);
                LoadDialog.dismiss(mFragment.getContext());
                // The compressed thumbnail file serves as both URIs of the image message; the
                // video itself is referenced only by the URL in its extra.
                Uri galleyUri = Uri.fromFile(new File(videoImgPath));
                ImageMessage myMessage = ImageMessage.obtain(galleyUri, galleyUri, true);
                myMessage.setExtra(videoUrl);
                // The send result goes to callback, whose methods are all empty.
                RongIM.getInstance().sendImageMessage(rongExtension.getConversationType(), rongExtension.getTargetId(), myMessage, null, null, callback);
            }

            // On failure the errors are logged and the loading dialog shown before fetching the
            // config is dismissed.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                LoadDialog.dismiss(mFragment.getContext());
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等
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

    /**
     * All four callbacks are empty, so the send's progress, success or error is not acted on.
     */
    private RongIMClient.SendImageMessageCallback callback = new RongIMClient.SendMediaMessageCallback() {
        @Override
        public void onAttached(io.rong.imlib.model.Message message) {
        }

        @Override
        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode e) {
        }

        @Override
        public void onSuccess(io.rong.imlib.model.Message message) {
        }

        @Override
        public void onProgress(io.rong.imlib.model.Message message, int i) {
        }
    };


    /**
     * 异步请求返回的数据
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // objs holds the data at [0] and the result code string at [1].
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The dialog is kept open for a successful 27 so it spans the config request and the
            // upload; the upload result dismisses it.
            if (msg.what != 27 || !msgCode.equals("200")) {
                LoadDialog.dismiss(mFragment.getContext());
            }
            if (msgCode.equals("200")) { // 请求接口成功
                switch (msg.what) {
                    case 27: // oss存储配置
                        List<FileOsBean> list = (List<FileOsBean>) objs[0];
                        // Only the first config entry is used. An empty list or a null first entry
                        // closes the dialog and ends the chain.
                        if (list != null && list.size() > 0) {
                            FileOsBean bean = list.get(0);
                            if (bean != null) {
                                // Temporary STS credentials from the config build an OSSClient for
                                // that endpoint using the application context.
                                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(bean.AccessKeyId, bean.AccessKeySecret, bean.SecurityToken);
                                OSS oss = new OSSClient(mFragment.getContext().getApplicationContext(), bean.EndPoint, credentialProvider);
                                // Uploads the file recorded in videoPath, not the thumbnail.
                                upDataFile(bean, oss, videoPath);
                            } else {
                                LoadDialog.dismiss(mFragment.getContext());
                            }
                        } else {
                            LoadDialog.dismiss(mFragment.getContext());
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) { // 网络请求错误

            }
        }
    };


}
