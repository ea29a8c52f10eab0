/*
 * Runs the chat screen for one private or group conversation. The conversation type, title and
 * target id come from the launching intent's data Uri, and the header opens user or group details.
 * Server calls go through JsonUtils with a numeric code (42 user info, 53 group details, 109
 * unread counts, 27 upload config), and every reply arrives in handlerListener on the shared
 * MyHandler, told apart by msg.what. A recorded video flows from the recorder result to a
 * background thumbnail, then nhandler compression, the config request, the OSS upload, and finally
 * an image message whose extra holds the video URL; onMessageClick later turns that message back
 * into playback. Notices arriving through update keep the cached group details and title in step,
 * or close the screen.
 */
package com.oblania.lzEducationApp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.oblania.lzEducationApp.bean.CustomeChatMessage;
import com.oblania.lzEducationApp.bean.FileOsBean;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.NoReadCountBean;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.util.AndroidBug5497Workaround;
import com.oblania.lzEducationApp.util.BitmapUtils;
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
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the header views and as a NoticeObserver, added in initView and
 * removed in onDestroy.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener,NoticeObserver.Observer{

    private int flag = 0;
    private RelativeLayout headRight;
    /**
     * Unread marker on the header's right button, set only for groups from a 109 reply.
     */
    private ImageView headRightMsgNumImg;

    private Conversation.ConversationType mConversationType;//会话类型

    /**
     * Cached result of request 42; while it is null, tapping the header fetches it again instead
     * of opening the details.
     */
    private OtherUserBean otherUserBean;
    private String title ="";//标题

    private String mTargetId ="";//用户或组Id

    private MyHandler handler;

    /**
     * True while user or group details load only to fill the cache; a header tap sets it false so
     * that the next 42 or 53 reply opens the details screen and a failed 42 reply is reported.
     */
    private boolean isPrivateOne = true;

    /**
     * Cached result of request 53, patched field by field in update when group notices arrive.
     */
    private GroupDetailsBean groupDetailsBean;

    private RxPermissions rxPermissions;

    /**
     * Framed video thumbnail, written by the worker thread in onActivityResult and read by
     * nhandler after that thread posts its message.
     */
    private Bitmap videoBit = null;

    /**
     * videoPath is the recorded file to upload; videoImgPath is the compressed thumbnail file that
     * is sent as the image.
     */
    private String videoImgPath ="",videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_activity);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        initStat();
        initView();
    }

    /**
     * Reads userBean.token and context, which this class never assigns, and must run after
     * setContentView because it looks up the header views.
     */
    private void initView(){
        if (getIntent() != null) {
            // The last path segment is upper-cased to match an enum constant, so "group" yields
            // GROUP; valueOf throws IllegalArgumentException for a segment that matches no
            // constant.
            mConversationType = Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
            title = getIntent().getData().getQueryParameter("title");
            mTargetId = getIntent().getData().getQueryParameter("targetId");
        }
        rxPermissions = new RxPermissions(this);

        //接收通知
        NoticeObserver.getInstance().addObserver(this);

        headLeft = (LinearLayout) findViewById(R.id.head_left);
        headTitle= (TextView) findViewById(R.id.head_title);
        headRight= (RelativeLayout) findViewById(R.id.head_right);
        headRightImg = (ImageView) findViewById(R.id.head_right_img);
        headRightMsgNumImg = (ImageView) findViewById(R.id.head_right_img_msg_num);
        // When the Uri carries no usable title, the target id is shown instead.
        if(TextUtil.isValidate(title)){
            headTitle.setText(title);
        }else{
            headTitle.setText(mTargetId);
        }
        // The numbers 42, 53, 109 and 27 passed to JsonUtils come back as msg.what on this
        // handler, which is how handlerListener tells the replies apart.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // This first fetch runs while isPrivateOne is still true, so its reply only fills the
        // cache that the header tap uses.
        if(mConversationType == Conversation.ConversationType.PRIVATE){
            //是个人信息
            headRightImg.setBackgroundResource(R.drawable.per_img);
            //通过网络请求获取个人信息
            JsonUtils.getOtherUserInfo(context,userBean.token,mTargetId,42,handler);
        }else if(mConversationType == Conversation.ConversationType.GROUP){
            //是群组信息
            headRightImg.setBackgroundResource(R.drawable.group_img);
            //获取组信息
            JsonUtils.groupDetail(context, userBean.token, mTargetId, 53, handler);
        }
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RxPermissions emits one combined Boolean for several permissions, so the
                // recorder opens only when all four are granted.
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission
                        .RECORD_AUDIO, Manifest
                        .permission.READ_EXTERNAL_STORAGE,
                        Manifest
                                .permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        if (b) {
                            Intent intent = new Intent(context, WechatRecoderActivity.class);
                            // Request code 102 is matched in onActivityResult, which also expects
                            // result code 200 from the recorder.
                            startActivityForResult(intent, 102);
                        }
                    }
                });

            }
        });
        RongIM.getInstance();
        // Registered through a static RongIM method, so message clicks in this conversation are
        // routed to MyConversationBehaviorListener.
        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // With the details cached, the screen opens at once; otherwise a loading dialog
                // covers a new request and the reply handler opens the screen.
                if(mConversationType == Conversation.ConversationType.PRIVATE) {
                    if (otherUserBean != null) {
                        Intent intent = new Intent(context, OtherUserInfoDetailsActivity.class);
                        intent.putExtra("OtherUserBean", otherUserBean);
                        startActivity(intent);
                    } else {
                        isPrivateOne = false;
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        JsonUtils.getOtherUserInfo(context, userBean.token, mTargetId, 42, handler);
                    }
                }else if(mConversationType == Conversation.ConversationType.GROUP) {
                    if (groupDetailsBean != null) {
                        Intent intent = new Intent(context, GroupInfoDetailsActivity.class);
                        intent.putExtra("GroupDetailsBean", groupDetailsBean);
                        startActivity(intent);
                    } else {
                        isPrivateOne = false;
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        JsonUtils.groupDetail(context, userBean.token, mTargetId, 53, handler);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 接收数据处理
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            // Each reply is an Object[] holding the parsed list in slot 0, the status code string
            // in slot 1 and, on failure, a message in slot 2.
            Object[] objs = (Object[])msg.obj;
            String msgCode = (String) objs[1];
            // Dismissed for every reply, including background ones where no dialog was shown; for
            // 27 this closes the dialog before the upload starts rather than after it ends.
            LoadDialog.dismiss(context);
            if(msgCode.equals("200")){
                switch (msg.what){
                    case 42:
                        List<OtherUserBean> resultList = (List<OtherUserBean>) objs[0];
                        if(resultList != null && resultList.size() > 0){
                            otherUserBean = resultList.get(0);

                            // While isPrivateOne is true the bean is only cached and the method
                            // returns; otherwise it falls through to open the details.
                            if(!isPrivateOne){

                            }else{
                                //不操作
                                return;
                            }
                            Intent intent = new Intent(context,OtherUserInfoDetailsActivity.class);
                            intent.putExtra("OtherUserBean",otherUserBean);
                            startActivity(intent);
                        }
                        break;
                    case 53://获取群信息是否成功
                        List<GroupDetailsBean> resultList1 = (List<GroupDetailsBean>) objs[0];
                        if(resultList1 != null && resultList1.size() > 0){
                            groupDetailsBean = resultList1.get(0);
                            // Same rule as request 42: cache only while isPrivateOne is true.
                            if(!isPrivateOne){
                            }else{
                                return;
                            }
                            Intent intent = new Intent(context,GroupInfoDetailsActivity.class);
                            intent.putExtra("GroupDetailsBean",groupDetailsBean);
                            startActivity(intent);
                        }
                        break;

                    case 109: //获取未读数
                        List<NoReadCountBean> resultList2 = (List<NoReadCountBean>) objs[0];
                        if (resultList2 != null && resultList2.size() > 0) {
                            NoReadCountBean noReadCountBean = resultList2.get(0);
                            if (mConversationType == Conversation.ConversationType.GROUP) {
                                // Any nonzero count among notices, work and questions shows the
                                // marker; for example counts 0, 2, 0 show it and 0, 0, 0 hide it.
                                if (noReadCountBean.notice != 0 || noReadCountBean.work != 0 || noReadCountBean.question != 0) {
                                    headRightMsgNumImg.setVisibility(View.VISIBLE);
                                } else {
                                    headRightMsgNumImg.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    case 27:
                        List<FileOsBean> list = (List<FileOsBean>) objs[0];
                        if (list != null && list.size() > 0) {
                            final FileOsBean fileOsBean = list.get(0);
                            if (fileOsBean != null) {
                                // The reply carries temporary STS credentials and the endpoint,
                                // and a new OSS client is built from them for each upload.
                                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(fileOsBean.AccessKeyId,
                                        fileOsBean.AccessKeySecret, fileOsBean.SecurityToken);
                                OSS oss = new OSSClient(getApplicationContext(), fileOsBean.EndPoint, credentialProvider);

                                // videoPath was set in onActivityResult before request 27 was
                                // sent, so it names the recording to upload.
                                upDataFile(fileOsBean,oss,videoPath);
                            }
                        }
                        break;
                }
            }else if(msgCode.equals("-1")){
                if(msg.what == 42){
                    if(isPrivateOne){
                        //不操作
                    }else{
                        netError();
                    }
                }
            }else{
                if(msg.what == 42){
                    if(isPrivateOne){
                        //不操作
                    }else{
                        ToastUtil.showToast(context,(String)objs[2], 0);
                    }
                }
            }
        }
    };

    @Override
    public <T> void update(String noticeName, T result) {

        // Notice names are matched exactly; group dismissal, leaving a group and deleting a friend
        // each close the screen.
        if(noticeName.equals("NOTICE_DISMISS_GROUP")){
            ConversationActivity.this.finish();
        }else if(noticeName.equals("NOTICE_SILENT_GROUP")){
            //消息免打扰
            if(groupDetailsBean!=null) groupDetailsBean.is_silent = (String)result;
        }else if(noticeName.equals("NOTICE_CHECK_TYPE_GROUP")){
            //审核
            if(groupDetailsBean!=null) groupDetailsBean.check_type = (String)result;
        }else if(noticeName.equals("NOTICE_QUIT_GROUP") || noticeName.equals("NOTICE_DEL_FRIEND")){
            //退出群,删除好友
            ConversationActivity.this.finish();
        }else if(noticeName.equals("NOTICE_CHANGE_FRIEND_REMARK")){
            String[] s = ((String)result).split(",");
        }else if(noticeName.equals("NOTICE_CHANGE_MP")){
            // These branches write to groupDetailsBean only if the group details have loaded.
            if(groupDetailsBean!=null) groupDetailsBean.nickname = (String)result;
        }else if(noticeName.equals("NOTICE_EDITGROUPUSER_SF")){
            if(groupDetailsBean!=null) groupDetailsBean.identity = (String)result;
        }else if(noticeName.equals("NOTICE_EDITGROUPUSER_ZC")){
            if(groupDetailsBean!=null) groupDetailsBean.job = (String)result;
        }else if(noticeName.equals("NOTICE_UPDATE_GROUP_NAME")){
            // The payload must contain a comma, and index 1 holds the new name, so "7,Math" sets
            // the title to Math.
            String[] s = ((String)result).split(",");
            headTitle.setText(s[1]);
            if(groupDetailsBean!=null) groupDetailsBean.name = s[1];
        }else if(noticeName.equals("NOTICE_CHECK_TYPE_GROUP1")){
            // The limit of -1 keeps trailing empty fields, so "Why?," gives question "Why?" and an
            // empty answer instead of a one-element array that would fail at s[1].
            String[] s = ((String)result).split(",", -1);
            if(groupDetailsBean!=null){
                groupDetailsBean.question = s[0];
                groupDetailsBean.answer = s[1];
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a recording returned with result code 200 continues to the upload flow.
        if (requestCode == 102 && resultCode == 200) {
            if (data != null) {
                videoPath = data.getStringExtra("VideoPath");
                SysPrintUtil.pt("视频的地址为",videoPath);

                SysPrintUtil.pt("获取到的视频地址为",videoPath);
                // Thumbnail extraction and framing run off the main thread, and the empty message
                // to nhandler hands control back to the thread that created the activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bit = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                        // A null thumbnail leaves videoBit null, so nhandler does nothing and no
                        // upload happens.
                        videoBit = bit != null ? getVideoBitmap(context,bit) : null;
                        nhandler.sendMessage(new Message());
                    }
                }).start();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created along with the activity, so handleMessage runs on the looper of the thread that
     * built it.
     */
    private Handler nhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(videoBit != null) {
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                // Sets the target size for the compressed thumbnail file in Tiny's options.
                options.size = 300;

                Tiny.getInstance().source(videoBit).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                    @Override
                    public void callback(boolean b, Bitmap bitmap, String s) {
                        // A failed compression or a missing output path stops the flow before the
                        // upload config is requested.
                        if (!b || s == null) {
                            return;
                        }
                        videoImgPath = s;
                        LoadDialog.show(context,getResources().getString(R.string.dealing));
                        // The reply to request 27 in handlerListener builds the OSS client and
                        // starts upDataFile.
                        JsonUtils.getOssConfig(context, userBean.token, 27, handler);

                    }
                });
            }
        }
    };

    /**
     * Returning true from a callback consumes the event; returning false lets RongIM apply its
     * default handling.
     */
    private class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {
        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            //点击用户头像触发的回调
            return false;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            //长按用户头像触发的回调
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
            MessageContent messageContent = message.getContent();
            // An image message with a non-empty extra is treated as a video sent by upDataFile,
            // whose extra holds the uploaded video URL.
            if (messageContent instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) messageContent;
                String st = imageMessage.getExtra();
                if(TextUtil.isValidate(st)){
                    //点击图片
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("videoUrl", st);
                    context.startActivity(intent);
                    // Called on the activity, this removes the transition animation into the
                    // player screen.
                    overridePendingTransition(0, 0);
                    return true;
                }

            } else if (messageContent instanceof CustomeChatMessage) {
                CustomeChatMessage customeChatMessage = (CustomeChatMessage) messageContent;
                String msg = customeChatMessage.getExtra();
                SysPrintUtil.pt("公告数据为", msg);
                // The extra is split on "/lz/" and the second part is used as the notice id, for
                // example "x/lz/15" gives "15". An extra that is empty or lacks the separator is
                // left to the default handling.
                String[] m = msg == null ? new String[0] : msg.split("/lz/");
                if (TextUtil.isValidate(msg) && m.length > 1) {
                   //跳转公告详情
                    Intent intent = new Intent(context,GroupNoticeDetailsActivity.class);
                    intent.putExtra("id",m[1]);
                    context.startActivity(intent);
                    return true;
                }
            }
            return false;

        }

        @Override
        public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
            return false;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String s) {
            return false;
        }
    }

    /**
     * 将视频缩略图绘入布局后生成位图
     */
    private Bitmap getVideoBitmap(Context context, Bitmap bit) {

        // Inflated with no parent, so the view is never attached to the window and serves only as
        // a frame drawn around the thumbnail.
        View view = LayoutInflater.from(context).inflate(R.layout.video_view_item1,null);
        RelativeLayout rela = (RelativeLayout) view.findViewById(R.id.video_view_item_rela);
        ImageView img = (ImageView) view.findViewById(R.id.video_view_item_img);
        img.setImageBitmap(bit);
        // The thumbnail's own width and height are passed as the render size, so a 512x384
        // thumbnail asks for a 512x384 bitmap.
        return BitmapUtils.getBitmapFromView(rela,bit.getWidth(),bit.getHeight());

    }

    private void upDataFile(final FileOsBean fileOsBean, final OSS oss, String filePath){
        int i = filePath.lastIndexOf("/");
        int j = filePath.length();
        String fileName = filePath.substring(i+1,j);
        // The object key is the user's uid plus the file name. For "/sdcard/rec/v1.mp4" that gives
        // "<uid>/v1.mp4", so a second upload with the same file name replaces the first. If the
        // path has no "/", lastIndexOf returns -1 and the whole path is used as the name.
        final String objectKey = userBean.uid + "/" + fileName;
        // The recording is read straight from its local path into the bucket named in the upload
        // config.
        PutObjectRequest put = new PutObjectRequest(fileOsBean.Bucket, objectKey,
                filePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress is only logged; nothing on screen shows it.
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // The upload runs asynchronously, and its callbacks are invoked by the OSS client rather
        // than through handler.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());

                // Builds an unsigned public URL for the uploaded object, so playback later needs
                // the bucket to allow public reads.
                String videoUrl = oss.presignPublicObjectURL(fileOsBean.Bucket, objectKey);
                SysPrintUtil.pt("上传的图片地址为", videoUrl);
                // The compressed thumbnail file serves as both the thumbnail and the local image
                // of the message.
                Uri galleyUri = Uri.fromFile(new File(videoImgPath));
                ImageMessage myMessage = ImageMessage.obtain(galleyUri,galleyUri,true);
                // The video URL rides in the extra, which onMessageClick reads to open
                // VideoPlayActivity.
                myMessage.setExtra(videoUrl);
                // The two nulls are the push content and push data; the send outcome goes to
                // callback.
                RongIM.getInstance().sendImageMessage(mConversationType,mTargetId,myMessage,null,null,callback);

            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Upload failures are only logged, so the user sees no message and nothing is sent
                // to the conversation.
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

    /**
     * Every hook is empty, so send progress and errors are never shown to the user.
     */
    private RongIMClient.SendImageMessageCallback callback = new RongIMClient.SendMediaMessageCallback() {
        @Override
        public void onAttached(io.rong.imlib.model.Message message) {
            //message 参数为保存数据库后，并填充了 messageId，timestamp 的消息实体。
        }

        @Override
        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode code) {
            //保存数据库成功的消息实体，以及数据错误码
        }

        @Override
        public void onSuccess(io.rong.imlib.model.Message message) {
            //保存数据库成功并发送成功后的消息实体。
        }

        @Override
        public void onProgress(io.rong.imlib.model.Message message, int i) {
            //message 消息实体，i 发送图片消息的进度。
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the unread marker refreshes when the user returns from the group
        // details screens.
        if (mConversationType == Conversation.ConversationType.GROUP) {
            JsonUtils.noReadCount(context, mTargetId, userBean.token, 109, handler);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addObserver call in initView, so notices stop reaching this screen once it
        // is destroyed.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
