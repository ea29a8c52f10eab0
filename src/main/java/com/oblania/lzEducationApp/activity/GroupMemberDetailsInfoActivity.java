/*
 * Shows one group member's profile, fetched by group id and member uid, and lets the viewer edit
 * parts of it depending on the group bean passed in. Every server call goes through JsonUtils with
 * a numeric tag, and the reply lands in handlerListener, which switches on that tag. Tag 99 fills
 * the views, 27 delivers upload credentials, and 74, 106, 107 and 84 confirm edits or removal. A
 * new avatar goes through camera, gallery or picker results, optional 1:1 cropping, Tiny
 * compression, an OSS upload in upDataFile and a final edit call carrying the resulting URL.
 * Confirmed edits are broadcast through NoticeObserver under fixed keys.
 */
package com.oblania.lzEducationApp.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.oblania.lzEducationApp.bean.FileOsBean;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.GroupUserInfoBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yongchun.library.view.ImageCropActivity;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupMemberDetailsInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Its id, user_type, identity and type drive every permission check and every request, so it
     * must be non-null before the request at the end of initView.
     */
    private GroupDetailsBean bean;//从上个页面传回来的数据
    /**
     * uid stays "" unless the intent carries a "uid" extra; nickName mirrors the displayed
     * nickname and is what EditInfoActivity receives for editing.
     */
    private String uid="",nickName="";//这个是点进来的那个人的uid
    private RxPermissions rxPermissions;
    /**
     * identity and job start empty and are set only by the 102 and 103 picker results, not by the
     * loaded member data; filePath holds the compressed image that the 27 reply uploads.
     */
    private String identity="",job="",filePath="";
    private PopupWindow popupWindow;
    /**
     * Every JsonUtils reply for this screen comes back through this handler, tagged with the
     * number passed to the request.
     */
    private MyHandler handler;

    private ImageView headImg,arrow1,arrow2,arrow3;
    private TextView nameText,accountText,nickNameText,remarkText,sfText,zcText,teamText,phoneText;
    private LinearLayout nickNameLinear,remarkLinear,sfLinear,zcLinear,teamLinear,qrLinear,phoneGroup;
    private TextView sendText,delText;
    /**
     * Stays null until a successful 99 reply with a non-empty list, so clicks that read it check
     * for null first.
     */
    private GroupUserInfoBean infoBean;//从接口返回来的信息就是点进来的那个人的信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because initView looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_member_details_info_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        rxPermissions=new RxPermissions(this);
        if(getIntent()!=null){
            bean= (GroupDetailsBean) getIntent().getSerializableExtra("GroupDetailsBean");
            // hasExtra keeps the "" default when the extra is absent, so the equals check below
            // does not start from null in that case.
            uid=getIntent().hasExtra("uid")?getIntent().getStringExtra("uid"):uid;
        }
        headTitle.setText(getResources().getString(R.string.details_info));
        headImg=(ImageView)findViewById(R.id.group_member_details_info_activity_head_img);
        nameText=(TextView)findViewById(R.id.group_member_details_info_activity_name);
        accountText=(TextView)findViewById(R.id.group_member_details_info_activity_account);
        nickNameLinear=(LinearLayout)findViewById(R.id.group_member_details_info_activity_nick_name_linear);
        nickNameText=(TextView)findViewById(R.id.group_member_details_info_activity_nick_name);
        remarkLinear=(LinearLayout)findViewById(R.id.group_member_details_info_activity_remark_linear);
        remarkText=(TextView)findViewById(R.id.group_member_details_info_activity_remark);
        sfLinear=(LinearLayout)findViewById(R.id.group_member_details_info_activity_sf_linear);
        sfText=(TextView)findViewById(R.id.group_member_details_info_activity_sf);
        zcLinear=(LinearLayout)findViewById(R.id.group_member_details_info_activity_zc_linear);
        zcText=(TextView)findViewById(R.id.group_member_details_info_activity_zc);
        teamLinear=(LinearLayout)findViewById(R.id.group_member_details_info_activity_team_linear);
        teamText=(TextView)findViewById(R.id.group_member_details_info_activity_team);
        phoneText=(TextView)findViewById(R.id.group_member_details_info_activity_phone);
        qrLinear=(LinearLayout)findViewById(R.id.group_member_details_info_activity_qr_linear);
        sendText=(TextView)findViewById(R.id.group_member_details_info_activity_btn);
        delText=(TextView)findViewById(R.id.group_member_details_info_activity_del);
        // Viewing your own profile hides chat and remove; a successful 99 reply shows delText
        // again when user_type is "2", even for yourself.
        if(uid.equals(userBean.uid)){
            sendText.setVisibility(View.GONE);
            delText.setVisibility(View.GONE);
        }
        phoneGroup=(LinearLayout)findViewById(R.id.linar1);
        arrow1=(ImageView)findViewById(R.id.arrow1);
        arrow2=(ImageView)findViewById(R.id.arrow2);
        arrow3=(ImageView)findViewById(R.id.arrow3);


        handler=new MyHandler(this);
        // All reply processing happens in handlerListener; MyHandler only forwards messages to it.
        handler.setOnHandlerListener(handlerListener);
        headLeft.setOnClickListener(this);
        headImg.setOnClickListener(this);
        remarkLinear.setOnClickListener(this);
        sfLinear.setOnClickListener(this);
        zcLinear.setOnClickListener(this);
        qrLinear.setOnClickListener(this);
        sendText.setOnClickListener(this);
        delText.setOnClickListener(this);
        // The 99 reply dismisses this dialog whether it succeeds or fails.
        LoadDialog.show(context,getResources().getString(R.string.loading));

        // Tag 99 routes the reply to the case that fills the profile views.
        JsonUtils.groupUserInfo(context,userBean.token,bean.id,uid,99,handler);



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                GroupMemberDetailsInfoActivity.this.finish();
                break;
            case R.id.group_member_details_info_activity_head_img:
                // 只有管理员可以修改头像
                if(!bean.user_type.equals("2"))
                    return;
                // RxPermissions emits one Boolean that is true only if both permissions are
                // granted; on denial nothing is opened.
                rxPermissions.request(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if(granted){
                        showDialogs(1);
                    }
                }
            });

                break;
            case R.id.group_member_details_info_activity_remark_linear:
                // 管理员或本人可以修改群昵称
                if(!bean.user_type.equals("2")&&(infoBean==null||!infoBean.uid.equals(userBean.uid)))
                    return;
                // The edited text comes back in onActivityResult with requestCode 101 and the "s"
                // extra.
                Intent intent=new Intent(context,EditInfoActivity.class);
                intent.putExtra("s",nickName);
                intent.putExtra("flag",8);
                startActivityForResult(intent,101);
                break;
            case R.id.group_member_details_info_activity_sf_linear:
                // When user_type is not "2", the tap does nothing and shows no message.
                if(bean.user_type.equals("2")){
                    Intent intent0=new Intent(context,IdentityChooseActivity.class);
                    intent0.putExtra("identity",identity);
                    intent0.putExtra("gType",bean.type);
                    startActivityForResult(intent0,102);
                }


                break;
            case R.id.group_member_details_info_activity_zc_linear:
                // 职称需要身份来过滤
                if(bean.user_type.equals("2")){
                    // identity is only valid after a 102 result on this screen, because the 99
                    // reply writes sfText but never the identity field.
                    if(TextUtil.isValidate(identity)){
                        Intent intent1=new Intent(context,JobChooseActivity.class);
                        intent1.putExtra("job",job);
                        intent1.putExtra("gType",bean.type);
                        intent1.putExtra("identity",identity);
                        startActivityForResult(intent1,103);
                    }else {
                        ToastUtil.showToast(context,getResources().getString(R.string.choose_identity),0);
                    }
                }

                break;
            case R.id.group_member_details_info_activity_qr_linear:
                // The QR screen gets the member's qrcode URL, so it can only open after the 99
                // reply has loaded infoBean.
                if(infoBean!=null){
                Intent intent2=new Intent(context,GroupQrCodeActivity.class);
                intent2.putExtra("url",infoBean.qrcode);
                intent2.putExtra("flag",2);
                startActivity(intent2);}else {
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),0);
                }

                break;
            case R.id.group_member_details_info_activity_btn:
                if(infoBean!=null){//直接传入用户id和用户信息即可
                    Intent intent3=new Intent(context,ConversationActivity.class);
                    intent3.putExtra("targetId",infoBean.uid);
                    intent3.putExtra("title",infoBean.nickname);
                    intent3.putExtra("flag",1);
                    intent3.setData(Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation")
                            .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                            .appendQueryParameter("targetId", infoBean.uid)
                            .appendQueryParameter("title", infoBean.nickname).build());
                    context.startActivity(intent3);}

                break;
            case R.id.group_member_details_info_activity_del:
                // Removal is sent only from the popup's confirm button, not from this tap.
                initDelWindow(view);
                break;
        }
    }



    /**
     * Each reply's obj is an Object array: [0] is the parsed payload, [1] the status code string
     * and [2] the server message. "200" is handled per tag, "-1" goes to netError, and any other
     * code toasts objs[2].
     */
    private MyHandler.OnHandlerListener handlerListener=new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs= (Object[]) msg.obj;
            String msgCode= (String) objs[1];
            // A successful reply 27 is followed by the OSS upload, so the loading dialog stays
            // open until the later reply tagged 74 closes it.
            if(msg.what!=27||!msgCode.equals("200"))//获取上传配置时先不关闭加载框
                LoadDialog.dismiss(context);
            if(msgCode.equals("200")){//成功
                switch (msg.what){
                    case 99:
                        // Only the first element of the list is used as the member's data.
                        List<GroupUserInfoBean> resultList= (List<GroupUserInfoBean>) objs[0];
                        if(resultList!=null&&resultList.size()>0){
                            infoBean=resultList.get(0);
                            GlideUtils.disPlayImgAvder(context,infoBean.avatar,headImg);
                            nameText.setText(infoBean.nickname);
                            // nickName is synced here so that EditInfoActivity opens with the
                            // current value.
                            nickName=infoBean.nickname;
                            accountText.setText(infoBean.user_no);
                            nickNameText.setText(infoBean.nickname);
                            remarkText.setText(infoBean.nickname);
                            sfText.setText(infoBean.identity);
                            zcText.setText(infoBean.job);
                            if(infoBean.team!=null){
                                teamText.setText(infoBean.team.name);
                            }
                            phoneText.setText(infoBean.phone);
                            SysPrintUtil.pt("身份信息为",bean.identity+" "+infoBean.identity);
                            // user_type "2" reveals the arrows, the remove button and the phone
                            // row; the later checks can only reveal more views and never hide
                            // them.
                            if(bean.user_type.equals("2")){
                                arrow1.setVisibility(View.VISIBLE);
                                arrow2.setVisibility(View.VISIBLE);
                                arrow3.setVisibility(View.VISIBLE);
                                delText.setVisibility(View.VISIBLE);
                                phoneGroup.setVisibility(View.VISIBLE);
                            }
                            //只能修改自己的群昵称
                            if(infoBean.uid.equals(userBean.uid)){
                                arrow1.setVisibility(View.VISIBLE);
                            }
                            //当前用户是老师
                            if("教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(bean.identity)){
                                phoneGroup.setVisibility(View.VISIBLE);
                            }
                            //当前用户是家长，查看的是老师
                            if(bean.identity.equals("家长")&&"教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任".contains(infoBean.identity)){
                                    phoneGroup.setVisibility(View.VISIBLE);
                                }
                        }

                        break;
                    case 27://获取到上传配置
                        List<FileOsBean> list= (List<FileOsBean>) objs[0];
                        if(list!=null&&list.size()>0){
                            // Inside this case, bean is the FileOsBean and shadows the group
                            // field.
                            FileOsBean bean=list.get(0);
                            if(bean!=null){
                                // The server-issued key id, secret and security token build a new
                                // OSSClient for each upload, aimed at the endpoint returned with
                                // them.
                                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(bean.AccessKeyId, bean.AccessKeySecret, bean.SecurityToken);
                                OSS  oss = new OSSClient(getApplicationContext(), bean.EndPoint, credentialProvider);
                                upDataFile(bean,oss,filePath);
                            }
                        }else{
                            // An empty config list closes the dialog that the successful 27 reply
                            // had left open.
                            LoadDialog.dismiss(context);
                        }
                        break;
                    // Tag 74 is shared by nickname edits and avatar edits, so a nickname change
                    // also posts NOTICE_EDITGROUPUSER_HEAD_IMG and the change_success toast.
                    case 74:
                        NoticeObserver.getInstance().notifyObservers("NOTICE_EDITGROUPUSER_HEAD_IMG","");
                        ToastUtil.showToast(context,getResources().getString(R.string.change_success),0);
                        break;
                        //修改职称
                    case 107:
                        // job and identity here are the values stored in onActivityResult just
                        // before the request was sent.
                        NoticeObserver.getInstance().notifyObservers("NOTICE_EDITGROUPUSER_ZC",job);
                        break;
                        //修改身份
                    case 106:
                        NoticeObserver.getInstance().notifyObservers("NOTICE_EDITGROUPUSER_SF",identity);
                        break;
                    case 84:
                        // infoBean is set at this point, because the remove request itself read
                        // infoBean.uid.
                        NoticeObserver.getInstance().notifyObservers("NOTICE_DELTE_MEM",infoBean.uid);
                        ToastUtil.showToast(context,getResources().getString(R.string.del_success),0);
                        finish();
                        break;
                }
            }else if(msgCode.equals("-1")) {//-1
                netError();
            }
            else{
                ToastUtil.showToast(context, (String) objs[2],0);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the result code the picker screens return, not RESULT_OK. The views change before
        // the server confirms and stay changed if the 74 reply fails.
        if(requestCode==101&&resultCode==200&&data!=null){
            nickName=data.getStringExtra("s");
            nameText.setText(nickName);
            nickNameText.setText(nickName);
            remarkText.setText(nickName);
            JsonUtils.editGroupUser(context,userBean.token,bean.id,uid,"","","",nickName,74,handler);
        }
        if(requestCode==102&&resultCode==200&&data!=null){
                identity=data.getStringExtra("s");
                sfText.setText(identity);
                // job is cleared because job choices are filtered by identity, so an old job may
                // not fit the new identity.
                job="";
                zcText.setText("");
                JsonUtils.editGroupUser(context,userBean.token,bean.id,uid,"",identity,"","",106,handler);
            }
            if(requestCode==103&&resultCode==200&&data!=null){
                job=data.getStringExtra("s");
                zcText.setText(job);
                JsonUtils.editGroupUser(context,userBean.token,bean.id,uid,"","",job,"",107,handler);
            }
        switch (requestCode) {
            case 1001:
                // -1 is Activity.RESULT_OK. The photo is read from cameraUri, so a null data is
                // the expected case here.
                if(resultCode==-1&&data==null){
                    LoadDialog.show(context,getResources().getString(R.string.loading));
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    // 300 is Tiny's compression target size, and the same value is used on every
                    // image path.
                    options.size=300;
                    Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            // Camera photos are cropped 1:1 before upload; the crop output comes
                            // back as requestCode 69.
                            ImageCropActivity.startCrop(GroupMemberDetailsInfoActivity.this,outfile,1,1);
                        }
                    });
                }
                break;
            case 1002:
                // Gallery results with 1002 skip cropping and go straight to compression and
                // upload.
                if(data!=null){
                    LoadDialog.show(context,getResources().getString(R.string.loading));
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size=300;
                    Tiny.getInstance().source(data.getData()).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            if(!isSuccess){
                                LoadDialog.dismiss(context);
                                return;
                            }
                            // The compressed preview is shown before the upload finishes, and it
                            // stays if the upload fails.
                            headImg.setImageBitmap(bitmap);
                            filePath=outfile;
                            // 开始上传文件
                            LoadDialog.show(context,getResources().getString(R.string.updata));
                            // Tag 27 keeps the loading dialog open until the OSS upload and the
                            // following 74 edit complete.
                            JsonUtils.getOssConfig(context,userBean.token,27,handler);
                        }
                    });
                }
                break;
            case 1005:
                // 1005 returns a URL that is already hosted, so there is no OSS upload, only the
                // edit call with tag 74.
                if(resultCode==200&&data!=null){//修改头像
                    String headUrl=data.getStringExtra("url");
                    GlideUtils.disPlayImgAvder(context,headUrl,headImg);
                    LoadDialog.show(context,getResources().getString(R.string.loading));
                    JsonUtils.editGroupUser(context,userBean.token,bean.id,uid,"","","","",headUrl,74,handler);

                }
                break;
        }
        // Multi-select picker result: only the first path is used, cropped 1:1, and it returns as
        // 69.
        if (requestCode ==2) {
            if (resultCode == RESULT_OK) {
                List<String> pathList=new ArrayList<>();
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    // Each path is copied into pathList and removed from mSelectPath, which leaves
                    // the returned list empty.
                    for (Iterator<String> stuIter = mSelectPath.iterator(); stuIter.hasNext();) {
                        String url =  stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                if(pathList!=null&&pathList.size()>0){
                    // 剪切图片
                    ImageCropActivity.startCrop(this, pathList.get(0),1, 1);
                }
            }
        } else if (requestCode == 69 && data != null) {
            LoadDialog.show(context,getResources().getString(R.string.loading));
            String cropPath = data.getStringExtra("outputPath");
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            options.size=300;
            Tiny.getInstance().source(cropPath).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                @Override
                public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                    if(!isSuccess){
                        LoadDialog.dismiss(context);
                        return;
                    }
                    headImg.setImageBitmap(bitmap);
                    filePath=outfile;
                    // 开始上传文件
                    LoadDialog.show(context,getResources().getString(R.string.updata));
                    JsonUtils.getOssConfig(context,userBean.token,27,handler);
                }
            });
        }
        // super runs last, so the base class sees every result after this screen has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a full-screen confirm popup; only the confirm button sends the outGroup request,
     * tagged 84.
     */
    public void initDelWindow(View view){
        View conentView = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);

        TextView titleText=(TextView)conentView.findViewById(R.id.del_pop_view_title);
        titleText.setText(getResources().getString(R.string.del_mem_ts));
        TextView sureText=(TextView)conentView.findViewById(R.id.del_pop_view_sure);
        TextView cancelText=(TextView)conentView.findViewById(R.id.del_pop_view_cancel);

        // MATCH_PARENT in both directions makes the popup cover the screen, which is why it is
        // shown at 0,0 below.
        popupWindow = new PopupWindow(conentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(conentView);
        popupWindow.setClippingEnabled(false);
        // 设置允许在外点击消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置好参数之后再show
        int[] location=new int[2];
        view.getLocationOnScreen(location);

        conentView.measure(0,0);
       int width = conentView.getMeasuredWidth();

        int height= conentView.getMeasuredHeight();

        view.getLocationOnScreen(location);

        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0,0);
        conentView.setFocusable( true );
        conentView.setFocusableInTouchMode( true );
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                LoadDialog.show(context,getResources().getString(R.string.loading));
                // Uses infoBean.uid, not the uid field, so the 99 reply must have loaded infoBean
                // before the user confirms.
                JsonUtils.outGroup(context,userBean.token,bean.id,infoBean.uid,84,handler);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 上传文件
     *
     */
    private void upDataFile(final FileOsBean fileBean, final OSS oss,String filePath){
        // For example, "/storage/x/abc.jpg" gives "abc.jpg" and the key "<own uid>/abc.jpg". A
        // path with no "/" gives lastIndexOf -1, so the whole path is kept. Keys are grouped under
        // the logged-in user's uid, not the member's.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1,filePath.length());
        final String objectKey = userBean.uid + "/" + fileName;
        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest(fileBean.Bucket, objectKey, filePath);


        // 异步上传时可以设置进度回调。
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // The upload is asynchronous, and the loading dialog stays open until either the 74 reply
        // or the failure callback closes it.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());

                // Builds the object's public URL from bucket and key; that URL is stored through
                // the edit call, whose 74 reply closes the dialog.
                String headUrl=oss.presignPublicObjectURL(fileBean.Bucket,objectKey);
                SysPrintUtil.pt("上传的图片地址为",headUrl);
                JsonUtils.editGroupUser(context,userBean.token,bean.id,uid,"","","","",headUrl,74,handler);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Dialog and error handling run on the UI thread via runOnUiThread, because this
                // callback comes from the OSS client.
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
