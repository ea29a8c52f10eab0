/*
 * Collects a child's photo, name, sex, birthday and relation, and registers the child under the
 * user passed in as "OtherUserBean". A photo taken with the camera (1001), picked from the gallery
 * (1002) or chosen in the picker (2) is compressed with Tiny, shown, and its output path is kept
 * in filePath. Pressing sure validates the fields, then starts a chain: getOssConfig (27) returns
 * temporary OSS credentials, upDataFile uploads the photo, and on success the object URL is sent
 * with addChild (34). A successful addChild shows a toast, notifies observers and closes the
 * screen. The relation comes back from ChildRelationActivity under request code 101.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.FileOsBean;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.TimeRender;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AddChildActivity extends BaseActivity implements View.OnClickListener {

    private ImageView headImg;
    private EditText nameEdit;
    private TextView manText;
    private TextView womanText;
    private LinearLayout srLinear;
    private TextView srText;
    private LinearLayout gxLinear;
    private TextView gxText;
    private TextView sureText;

    /**
     * Stays empty until a Tiny compression callback stores its output file. Submitting checks it
     * first, and it is the file that gets uploaded.
     */
    private String filePath = "";
    /**
     * Starts as "1", the value the man button sets; the woman button sets "2".
     */
    private String sex = "1";
    /**
     * Filled only from ChildRelationActivity's result, and it must be non-empty before submitting.
     */
    private String relation = "";
    /**
     * Set in the upload success callback to the OSS object URL, then sent as the child's head
     * image.
     */
    private String headUrl = "";
    /**
     * name and birthday are copied from the views when sure is pressed, so the later upload
     * callback sends those values.
     */
    private String name = "";
    private String birthday = "";
    /**
     * Its uid is the parent passed to addChild; if it is null, submitting stops at once.
     */
    private OtherUserBean otherUserBean;
    private MyHandler handler;
    private RxPermissions rxPermissions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_child_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        // When the extra is missing, otherUserBean stays null and the sure button reports
        // data_error1.
        if (getIntent() != null){
            otherUserBean = (OtherUserBean) getIntent().getSerializableExtra("OtherUserBean");
        }
        rxPermissions = new RxPermissions(this);
        headTitle.setText(getResources().getString(R.string.child_info));
        headImg = (ImageView) findViewById(R.id.add_child_activity_head_img);
        nameEdit = (EditText) findViewById(R.id.add_child_activity_name);
        manText = (TextView) findViewById(R.id.add_child_activity_man);
        womanText = (TextView) findViewById(R.id.add_child_activity_woman);
        srLinear = (LinearLayout) findViewById(R.id.add_child_activity_sr_linear);
        srText = (TextView) findViewById(R.id.add_child_activity_sr);
        gxLinear = (LinearLayout) findViewById(R.id.add_child_activity_gx_linear);
        gxText = (TextView) findViewById(R.id.add_child_activity_gx);
        sureText = (TextView) findViewById(R.id.add_child_activity_sure);

        headLeft.setOnClickListener(this);
        gxLinear.setOnClickListener(this);
        headImg.setOnClickListener(this);
        manText.setOnClickListener(this);
        womanText.setOnClickListener(this);
        srLinear.setOnClickListener(this);
        sureText.setOnClickListener(this);

        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.add_child_activity_head_img:
                // Both permissions are requested together, and RxPermissions emits true only if
                // every one is granted; a denial does nothing.
                rxPermissions.request("android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted){
                            showDialogs();
                        }
                    }
                });
                break;
            case R.id.add_child_activity_man:
                // Sets the sex code and swaps the text colours and backgrounds of both buttons so
                // that exactly one looks selected.
                sex = "1";
                manText.setTextColor(getResources().getColor(R.color.white));
                womanText.setTextColor(getResources().getColor(R.color.gray_999999));
                manText.setBackgroundResource(R.drawable.left_check_press);
                womanText.setBackgroundResource(R.drawable.right_check);
                break;
            case R.id.add_child_activity_woman:
                sex = "2";
                manText.setTextColor(getResources().getColor(R.color.gray_999999));
                womanText.setTextColor(getResources().getColor(R.color.white));
                manText.setBackgroundResource(R.drawable.left_check);
                womanText.setBackgroundResource(R.drawable.right_check_press);
                break;
            case R.id.add_child_activity_sr_linear:
                // The picker writes the formatted date into srText, and that text is what sure
                // later reads as the birthday.
                TimePickerView pvTime1 = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String time = TimeRender.dateToStr1(date);
                        srText.setText(time);
                    }
                }).build();
                pvTime1.show(true);
                break;
            case R.id.add_child_activity_gx_linear:
                Intent intent = new Intent(context,ChildRelationActivity.class);
                // The current relation goes to the next screen; the chosen one returns under
                // request code 101.
                intent.putExtra("relation",relation);
                startActivityForResult(intent,101);
                break;
            case R.id.add_child_activity_sure:
                if (otherUserBean == null){
                    ToastUtil.showToast(context,getResources().getString(R.string.data_error1),Toast.LENGTH_SHORT);
                    return;
                }
                // Checks run in this order: parent, photo, name, birthday, relation, then birthday
                // in the past. The first one that fails shows its toast and returns.
                name = nameEdit.getText().toString().trim();
                birthday = srText.getText().toString().trim();
                if (TextUtil.isEmpty(filePath)){
                    ToastUtil.showToast(context,getResources().getString(R.string.head_img_null),Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(name)){
                    ToastUtil.showToast(context,getResources().getString(R.string.name_null),Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(birthday)){
                    ToastUtil.showToast(context,getResources().getString(R.string.birthday_null),Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(relation)){
                    ToastUtil.showToast(context,getResources().getString(R.string.relation_null),Toast.LENGTH_SHORT);
                    return;
                }
                long now = System.currentTimeMillis();
                // The birthday text is parsed back to milliseconds, and anything at or after the
                // current instant is rejected with sr_error.
                long birthdayTime = TimeRender.getTime4(birthday);
                if (birthdayTime >= now){
                    ToastUtil.showToast(context,getResources().getString(R.string.sr_error),Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog stays up across the config, upload and add calls; it closes once code
                // 27 is past, or when a step fails.
                LoadDialog.show(context,getResources().getString(R.string.updata));
                // Code 27 only fetches upload credentials; the upload and the add request follow
                // from the handler.
                JsonUtils.getOssConfig(context,userBean.token,27,handler);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A relation result is accepted only with the custom result code 200 and non-null data.
        if (requestCode == 101 && resultCode == 200 && data != null){
            relation = data.getStringExtra("relation");
            gxText.setText(relation);
        }
        switch (requestCode) {
            case 1001: {
                // A camera result must come back with data == null; the photo is read from
                // cameraUri instead of the intent.
                if (resultCode == RESULT_OK && data == null){
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300;
                    Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            // filePath is set only once compression calls back, so pressing sure
                            // before that still hits the head_img_null check.
                            headImg.setImageBitmap(bitmap);
                            filePath = outfile;
                        }
                    });
                }
                break;
            }
            case 1002: {
                // A gallery result is read from the URI in data.getData().
                if (data != null){
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300;
                    Tiny.getInstance().source(data.getData()).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            headImg.setImageBitmap(bitmap);
                            filePath = outfile;
                        }
                    });
                }
                break;
            }
        }
        // The picker returns paths under "select_result". The loop copies them into pathList while
        // removing them from the source list, and only the first path is compressed.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (null != mSelectPath && mSelectPath.size() > 0) {
                    Iterator<String> stuIter = mSelectPath.iterator();
                    while (stuIter.hasNext()) {
                        String url = stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                if (pathList != null && pathList.size() > 0) {
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300;
                    Tiny.getInstance().source(pathList.get(0)).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            headImg.setImageBitmap(bitmap);
                            filePath = outfile;
                        }
                    });
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The dialog stays open after a successful credentials reply because the upload is
            // still running.
            if (msg.what != 27 || !msgCode.equals("200")) {
                LoadDialog.dismiss(context);
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 27:
                        // The first FileOsBean carries the STS key, secret and token, plus the
                        // endpoint and bucket used for the upload.
                        List<FileOsBean> list = (List<FileOsBean>) objs[0];
                        if (list != null && list.size() > 0) {
                            FileOsBean bean = list.get(0);
                            if (bean != null) {
                                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(bean.AccessKeyId, bean.AccessKeySecret, bean.SecurityToken);
                                // A new OSS client is built for each credentials reply, using the
                                // application context.
                                OSS oss = new OSSClient(getApplicationContext(), bean.EndPoint, credentialProvider);
                                // Uploads the compressed file kept in filePath, the same path that
                                // was validated before the request.
                                upDataFile(bean,oss,filePath);
                            }
                        } else {
                            // The top check leaves the dialog open for a successful 27 reply, so
                            // an empty credential list has to close it here.
                            LoadDialog.dismiss(context);
                        }
                        break;
                    case 34:
                        ToastUtil.showToast(context,getResources().getString(R.string.add_success),Toast.LENGTH_SHORT);
                        // Broadcasts "NOTICE_ADD_CHILD" with an empty payload through the
                        // NoticeObserver singleton before the screen closes.
                        NoticeObserver.getInstance().notifyObservers("NOTICE_ADD_CHILD","");
                        finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context,(String)objs[2],Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * 上传文件到OSS
     *
     * @param oss      授权类
     * @param filePath 文件地址
     */
    private void upDataFile(final FileOsBean bean, final OSS oss, final String filePath) {
        // Takes the text after the last '/'; "/a/b/c.jpg" gives "c.jpg", and a path with no '/'
        // gives the whole string because lastIndexOf returns -1.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());  //获取文件名
        // The object key groups uploads under the user's uid; uid 42 with "c.jpg" gives
        // "42/c.jpg".
        final String objectKey = userBean.uid + "/" + fileName;
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bean.Bucket, objectKey, filePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress is only logged; no progress is shown in the UI.
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // The upload runs asynchronously, so the chain continues in these callbacks rather than
        // after this call returns.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                // Builds the object's public URL from the bucket and key without signing it, and
                // that URL is stored as the child's head image.
                headUrl = oss.presignPublicObjectURL(bean.Bucket, objectKey);
                SysPrintUtil.pt("上传的图片地址为",headUrl);
                // The child is registered only after the upload succeeds; a failure closes the
                // dialog and tells the user.
                JsonUtils.addChild(context,userBean.token,otherUserBean.uid,name,headUrl,sex,birthday,relation,34,handler);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The failure callback switches to the UI thread before closing the dialog and
                // showing the network error.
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
