/*
 * Shows the signed-in user's profile fields from userBean and lets the user change nickname, sex,
 * school, class, student number and avatar. Text fields are edited in EditInfoActivity, come back
 * through onActivityResult, and are sent with JsonUtils.updateUser under a distinct message code.
 * MyHandler delivers each reply to handlerListener, which copies the pending value into userBean,
 * saves it and, for nickname, sex and avatar, notifies observers and refreshes RongIM. The avatar
 * path runs: pick or capture an image, compress it with Tiny, crop, compress again, fetch OSS
 * configuration (code 27), upload with OSSClient, then updateUser with code 32. The pending-value
 * fields carry state between request and reply, so a reply applies whatever the field holds when
 * it arrives.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.ScoreDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yongchun.library.view.ImageCropActivity;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every row and the back button share this one click listener, so onClick dispatches on the view
 * id.
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

    private MyHandler handler;
    private LinearLayout headImgLinear;
    private ImageView headImg;
    private LinearLayout nameLinear;
    private TextView nameText;
    private LinearLayout sexLinear;
    private TextView sexText;
    private TextView phoneText;
    private TextView accountText;
    private LinearLayout schoolLinear;
    private TextView schoolText;
    private LinearLayout classLinear;
    private TextView classText;
    private LinearLayout xjhLinear;
    private TextView xjhText;
    private LinearLayout qrLinear;
    private RxPermissions rxPermissions;
    /**
     * Local path of the compressed avatar image waiting for upload; the code 32 success branch
     * deletes that file.
     */
    private String filePath = "";
    /**
     * Avatar URL produced by the OSS upload or returned under request 1005; copied into userBean
     * only after the server confirms code 32.
     */
    private String headUrl = "";
    /**
     * These pending values are set before an update request and copied into userBean by
     * handlerListener on success; sex starts at "1" and is overwritten before any sex update is
     * sent.
     */
    private String nickname = "";
    private String sex = "1";
    private String student_no = "";
    private String school = "";
    private String class_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info_activity);
        // initView reads headTitle, headLeft, userBean and context, none of which this class
        // assigns, so it runs after init() and initStat().
        init();
        initStat();
        initView();
    }

    private void initView() {
        rxPermissions = new RxPermissions(this);
        headTitle.setText(getResources().getString(R.string.per_info));
        headImgLinear = (LinearLayout) findViewById(R.id.person_info_activity_head_img_linear);
        headImg = (ImageView) findViewById(R.id.person_info_activity_head_img);
        nameLinear = (LinearLayout) findViewById(R.id.person_info_activity_name_linear);
        nameText = (TextView) findViewById(R.id.person_info_activity_name);
        sexLinear = (LinearLayout) findViewById(R.id.person_info_activity_sex_linear);
        sexText = (TextView) findViewById(R.id.person_info_activity_sex);
        phoneText = (TextView) findViewById(R.id.person_info_activity_phone);
        accountText = (TextView) findViewById(R.id.person_info_activity_account);
        schoolLinear = (LinearLayout) findViewById(R.id.person_info_activity_school_linear);
        schoolText = (TextView) findViewById(R.id.person_info_activity_school);
        classLinear = (LinearLayout) findViewById(R.id.person_info_activity_class_linear);
        classText = (TextView) findViewById(R.id.person_info_activity_class);
        xjhLinear = (LinearLayout) findViewById(R.id.person_info_activity_xjh_linear);
        xjhText = (TextView) findViewById(R.id.person_info_activity_xjh);
        qrLinear = (LinearLayout) findViewById(R.id.person_info_activity_qr_linear);
        headLeft.setOnClickListener(this);
        headImgLinear.setOnClickListener(this);
        nameLinear.setOnClickListener(this);
        sexLinear.setOnClickListener(this);
        schoolLinear.setOnClickListener(this);
        classLinear.setOnClickListener(this);
        xjhLinear.setOnClickListener(this);
        qrLinear.setOnClickListener(this);
        // The handler must exist before any JsonUtils call, because every request is given it to
        // post its reply.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // With no userBean the views keep their layout text and the pending fields keep their
        // defaults.
        if (userBean != null) {
            nickname = userBean.nickname;
            school = userBean.school;
            class_name = userBean.class_name;
            student_no = userBean.student_no;
            GlideUtils.disPlayImgAvder(context, userBean.avatar, headImg);
            // A sex value other than "1" or "2" leaves sexText as laid out.
            if (userBean.sex.equals("1")) {
                sexText.setText(getResources().getText(R.string.man));
            } else if (userBean.sex.equals("2")) {
                sexText.setText(getResources().getText(R.string.woman));
            }
            nameText.setText(userBean.nickname);
            phoneText.setText(userBean.phone);
            accountText.setText(userBean.user_no);
            schoolText.setText(userBean.school);
            classText.setText(userBean.class_name);
            xjhText.setText(userBean.student_no);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.person_info_activity_head_img_linear:
                // The request emits one combined result; showDialogs(1) runs only when both camera
                // and storage read are granted, and a denial does nothing.
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    showDialogs(1);
                                }
                            }
                        });
                break;
            case R.id.person_info_activity_name_linear:
                // Request codes pair with message codes: 101 nickname (flag 3, message 33), 102
                // student number (flag 4, message 63), 103 school (flag 10, message 72), 104 class
                // (flag 11, message 73); "s" carries the current value to prefill.
                Intent intent = new Intent(context, EditInfoActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("s", nickname);
                startActivityForResult(intent, 101);
                break;
            case R.id.person_info_activity_sex_linear:
                showSexDialogs();
                break;
            case R.id.person_info_activity_school_linear:
                Intent intent2 = new Intent(context, EditInfoActivity.class);
                intent2.putExtra("s", school);
                intent2.putExtra("flag", 10);
                startActivityForResult(intent2, 103);
                break;
            case R.id.person_info_activity_class_linear:
                Intent intent3 = new Intent(context, EditInfoActivity.class);
                intent3.putExtra("s", class_name);
                intent3.putExtra("flag", 11);
                startActivityForResult(intent3, 104);
                break;
            case R.id.person_info_activity_xjh_linear:
                Intent intent4 = new Intent(context, EditInfoActivity.class);
                intent4.putExtra("flag", 4);
                intent4.putExtra("s", student_no);
                startActivityForResult(intent4, 102);
                break;
            case R.id.person_info_activity_qr_linear:
                // Opens the QR screen with the user's qrcode URL and flag 2; no result is
                // expected.
                Intent qrIntent = new Intent(context, GroupQrCodeActivity.class);
                qrIntent.putExtra("flag", 2);
                qrIntent.putExtra("url", userBean.qrcode);
                startActivity(qrIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EditInfoActivity signals success with result code 200 rather than RESULT_OK; any other
        // code, or a null intent, leaves the field untouched.
        if (requestCode == 101 && resultCode == 200) {
            if (data != null) {
                nickname = data.getStringExtra("s");
                nameText.setText(nickname);
                // The loading dialog opened here is closed by handlerListener when the reply
                // arrives.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // updateUser takes nickname, avatar, school, class, student number and sex in that
                // order; each text-field edit fills only its own slot and passes empty strings in
                // the rest.
                JsonUtils.updateUser(context, userBean.token, nickname, "", "", "", "", "", 33, handler);
            }
        } else if (requestCode == 102 && resultCode == 200) {
            if (data != null) {
                student_no = data.getStringExtra("s");
                xjhText.setText(student_no);
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.updateUser(context, userBean.token, "", "", "", "", student_no, "", 63, handler);
            }
        } else if (requestCode == 103 && resultCode == 200) {
            if (data != null) {
                school = data.getStringExtra("s");
                schoolText.setText(school);
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.updateUser(context, userBean.token, "", "", school, "", "", "", 72, handler);
            }
        } else if (requestCode == 104 && resultCode == 200) {
            if (data != null) {
                class_name = data.getStringExtra("s");
                classText.setText(class_name);
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.updateUser(context, userBean.token, "", "", "", class_name, "", "", 73, handler);
            }
        }
        // This switch runs after the if-chain above, but its request codes never overlap with 101
        // to 104.
        switch (requestCode) {
            case 1001:
                // The camera result is acted on only when no intent comes back; the image is read
                // from cameraUri instead.
                if (resultCode == RESULT_OK && data == null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    // Both compress steps pass 300 as Tiny's size option before cropping or
                    // upload.
                    options.size = 300.0F;
                    Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            // The compressed camera image goes straight to cropping with 1, 1; the
                            // crop result is read by the requestCode 69 branch below.
                            ImageCropActivity.startCrop(PersonInfoActivity.this, outfile, 1, 1);
                        }
                    });
                }
                break;
            // Gallery picks are compressed and uploaded directly, without the crop step that
            // camera and request 2 images go through.
            case 1002:
                if (data != null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    Tiny.FileCompressOptions galleryOptions = new Tiny.FileCompressOptions();
                    galleryOptions.size = 300.0F;
                    Tiny.getInstance().source(data.getData()).asFile().withOptions(galleryOptions).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            // A failed compression closes the loading dialog and abandons the
                            // change, so headImg and filePath keep their previous values.
                            if (!isSuccess) {
                                LoadDialog.dismiss(context);
                                return;
                            }
                            headImg.setImageBitmap(bitmap);
                            filePath = outfile;
                            LoadDialog.show(context, getResources().getString(R.string.updata));
                            // Getting OSS configuration is the first of two network steps; the
                            // reply (code 27) starts the upload.
                            JsonUtils.getOssConfig(context, userBean.token, 27, handler);
                        }
                    });
                }
                break;
            // Request 1005 returns an already uploaded URL, so the OSS steps are skipped and the
            // avatar update is sent at once.
            case 1005:
                if (resultCode == 200) {
                    if (data != null) {
                        headUrl = data.getStringExtra("url");
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        JsonUtils.updateUser(context, userBean.token, "", headUrl, "", "", "", "", 32, handler);
                    }
                }
                break;
            default:
                break;
        }
        if (requestCode == 2) {
            if (resultCode == ImageCropActivity.RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                // Each selected path is moved into pathList and removed from mSelectPath; only the
                // first one is cropped, so extra selections are ignored.
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");//返回的其实还是 List，只不过只有一张图片所以取
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    Iterator<String> stuIter = mSelectPath.iterator();
                    while (stuIter.hasNext()) {
                        String string = stuIter.next();
                        pathList.add(string);
                        stuIter.remove();
                    }
                }
                if (pathList != null && pathList.size() > 0) {
                    ImageCropActivity.startCrop(PersonInfoActivity.this, pathList.get(0), 1,1);
                }
            }
        } else if (requestCode == 69 && data != null) {
            LoadDialog.show(context, getResources().getString(R.string.loading));
            String cropPath = data.getStringExtra("outputPath");
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            options.size = 300.0F;
            Tiny.getInstance().source(cropPath).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                @Override
                public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                    if (!isSuccess) {
                        LoadDialog.dismiss(context);
                        return;
                    }
                    // The new bitmap is shown before the upload finishes, so headImg can show an
                    // image the server never stored if a later step fails.
                    headImg.setImageBitmap(bitmap);
                    filePath = outfile;
                    LoadDialog.show(context, getResources().getString(R.string.updata));
                    JsonUtils.getOssConfig(context, userBean.token, 27, handler);
                }
            });
        }
        // The base class gets every result after this class has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a bottom sheet with two sex options and a back button; choosing an option updates the
     * label at once and sends the change.
     */
    public void showSexDialogs() {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_sex_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        dialog.findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // sex must be set before the request because case 62 copies this field, not the
                // reply, into userBean.
                sex = "1";
                sexText.setText(getResources().getString(R.string.man));
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.updateUser(context, userBean.token, "",
                        "", "", "", "", sex, 62, handler);
            }
        });
        dialog.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sex = "2";
                sexText.setText(getResources().getString(R.string.woman));
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.updateUser(context, userBean.token, "",
                        "", "", "", "", sex, 62, handler);
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        // The dialog window gets the same dialog_more_style used when the dialog was built.
        dialogWindow.setWindowAnimations(R.style.dialog_more_style); // 添加动画
    }

    /**
     * Replies arrive as Object[]: index 0 holds the payload, index 1 the status code string and
     * index 2 the message shown on failure.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The loading dialog stays open only for a successful code 27, because the upload and
            // code 32 update still follow; for example, what 27 with "500", or what 33 with "200",
            // both close it.
            if (msg.what != 27 || !msgCode.equals("200")) {
                LoadDialog.dismiss(context);
            }
            // Only "200" applies the change; "-1" shows the network error and any other code
            // toasts the server message, while the label already shows the unsaved value.
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 33:
                        userBean.nickname = nickname;
                        UserInfoUtil.saveUserBean(context, userBean);
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), 0);
                        NoticeObserver.getInstance().notifyObservers("NOTICE_UPDATE_USER", "");
                        refreshUser();
                        break;
                    case 32:
                        // Once the server has the new avatar URL, the local compressed copy is no
                        // longer needed and is deleted if it still exists.
                        if (fileIsExists(filePath)) {
                            delFile(new File(filePath));
                        }
                        userBean.avatar = headUrl;
                        UserInfoUtil.saveUserBean(context, userBean);
                        GlideUtils.disPlayImgAvder(context, userBean.avatar, headImg);
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), 0);
                        NoticeObserver.getInstance().notifyObservers("NOTICE_UPDATE_USER", "");
                        refreshUser();
                        break;
                    case 27:
                        // Only the first configuration entry is used; its key id, secret and
                        // security token form an STS credential provider, and its EndPoint sets
                        // where the client connects.
                        List<FileOsBean> list = (List<FileOsBean>) objs[0];
                        if (list != null && list.size() > 0) {
                            FileOsBean bean = list.get(0);
                            if (bean != null) {
                                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(bean.AccessKeyId, bean.AccessKeySecret, bean.SecurityToken);
                                OSS oss = new OSSClient(getApplicationContext(), bean.EndPoint, credentialProvider);
                                upDataFile(bean, oss, filePath);
                            }
                        } else {
                            // An empty or missing configuration list ends the flow here, closing
                            // the dialog left open above.
                            LoadDialog.dismiss(context);
                        }
                        break;
                    case 62:
                        userBean.sex = sex;
                        UserInfoUtil.saveUserBean(context, userBean);
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), 0);
                        NoticeObserver.getInstance().notifyObservers("NOTICE_UPDATE_USER", "");
                        refreshUser();
                        break;
                    // Unlike codes 33, 32 and 62, the class, school and student number updates
                    // skip the NOTICE_UPDATE_USER broadcast and the RongIM refresh.
                    case 73:
                        userBean.class_name = class_name;
                        UserInfoUtil.saveUserBean(context, userBean);
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), 0);
                        break;
                    case 72:
                        userBean.school = school;
                        UserInfoUtil.saveUserBean(context, userBean);
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), 0);
                        break;
                    case 63:
                        userBean.student_no = student_no;
                        UserInfoUtil.saveUserBean(context, userBean);
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), 0);
                        break;
                    default:
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

    /**
     * Pushes uid, nickname and avatar into RongIM's user cache and into its current-user record,
     * so chat screens show the new name and picture.
     */
    private void refreshUser() {
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userBean.uid, userBean.nickname, Uri.parse(userBean.avatar)));
        RongIM.getInstance().setCurrentUserInfo(new UserInfo(userBean.uid, userBean.nickname, Uri.parse(userBean.avatar)));//设置当前用户信息
    }

    /**
     * Uploads the local image to the configured bucket and, on success, sends its public URL as
     * the new avatar; the filePath parameter shadows the field of the same name.
     */
    private void upDataFile(final FileOsBean bean, final OSS oss, String filePath) {
        // The key is the uid plus the file's last path segment; for example uid 42 and path
        // /cache/abc.jpg give fileName abc.jpg and key 42/abc.jpg.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        final String objectKey = userBean.uid + "/" + fileName;
        PutObjectRequest put = new PutObjectRequest(bean.Bucket, objectKey, filePath);
        // Progress is only logged; the user sees the loading dialog, not a percentage.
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
                // The avatar URL is built from bucket and key without signing, so the server
                // receives the object's public address.
                headUrl = oss.presignPublicObjectURL(bean.Bucket, objectKey);
                SysPrintUtil.pt("上传的图片地址为", headUrl);
                // The code 32 reply closes the loading dialog left open since the code 27 reply.
                JsonUtils.updateUser(context, userBean.token, "", headUrl, "", "", "", "", 32, handler);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The dialog and error handling are posted to the main thread because this
                // callback runs outside it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadDialog.dismiss(context);
                        netError();
                    }
                });
                // Either exception may be null, depending on whether the failure was local or
                // reported by the service, so each is checked before logging.
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

}
