/*
 * Lets the user add a new praise or improvement template, or edit or delete an existing one,
 * depending on whether a TplListBean extra arrives. The form's values are held in activity fields
 * (name, score, category, module, scope and image). In edit mode they are filled from the bean;
 * otherwise they come from pickers, choice dialogs and activity results. Saving checks them in a
 * fixed order. When a new local image exists, it first fetches OSS credentials (reply 27), uploads
 * the file, then sends the add (47) or edit (48) request; otherwise it sends that request
 * directly. Every server reply comes back through one MyHandler listener keyed by message code,
 * which closes the loading dialog, reports errors and finishes the screen on success.
 */
package com.oblania.lzEducationApp.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.FileOsBean;
import com.oblania.lzEducationApp.bean.ModuleListBean;
import com.oblania.lzEducationApp.bean.TplListBean;
import com.oblania.lzEducationApp.bean.TypeChooseBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.ScoreDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yongchun.library.view.ImageCropActivity;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 添加/修改表扬/待改进模板
 */
public class AddRemarkActivity extends BaseActivity implements View.OnClickListener {

    private ImageView headImg;
    /**
     * nameEdit holds the template name and fzEdit the score; both are read and trimmed only when
     * Save is tapped.
     */
    private EditText nameEdit, fzEdit;
    private LinearLayout tempLinear, lbLinear, yyLinear;
    private TextView tempText, lbText, yyText, saveText, delText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_remark_activity);
        init();
        initStat();
        // initView runs after setContentView because its findViewById lookups need the inflated
        // layout.
        initView();
    }

    /**
     * 获取控件引用、初始化
     */
    private void initView() {
        // Extras are read before the views are filled because the edit-mode branch below depends
        // on them; in edit mode bean.type later replaces the type extra.
        if (getIntent() != null) {
            bean = (TplListBean) getIntent().getSerializableExtra("TplListBean");
            gid = getIntent().getStringExtra("gid");
            type = getIntent().getStringExtra("type");
        }
        rxPermissions = new RxPermissions(this);
        headImg = (ImageView) findViewById(R.id.add_remark_activity_head_img);
        nameEdit = (EditText) findViewById(R.id.add_remark_activity_name);
        fzEdit = (EditText) findViewById(R.id.add_remark_activity_fz);
        tempLinear = (LinearLayout) findViewById(R.id.add_remark_activity_temp_linear);
        tempText = (TextView) findViewById(R.id.add_remark_activity_temp);
        lbLinear = (LinearLayout) findViewById(R.id.add_remark_activity_lb_linear);
        lbText = (TextView) findViewById(R.id.add_remark_activity_lb);
        yyLinear = (LinearLayout) findViewById(R.id.add_remark_activity_yy_linear);
        yyText = (TextView) findViewById(R.id.add_remark_activity_yy);
        saveText = (TextView) findViewById(R.id.add_remark_activity_save);
        delText = (TextView) findViewById(R.id.add_remark_activity_del);
        // A non-null bean switches the screen to edit mode: the title, the delete button and every
        // form field are preset from it, so saving without touching the image reuses bean.icon as
        // headUrl.
        if (bean != null) {
            headTitle.setText(getResources().getString(R.string.change));
            delText.setVisibility(View.VISIBLE);
            headUrl = bean.icon;
            GlideUtils.disPlayImgAvder(context, bean.icon, headImg);
            name = bean.name;
            nameEdit.setText(bean.name);
            fz = bean.score + "";
            fzEdit.setText(bean.score + "");
            type = bean.type;
            lbText.setText(getType(bean.type));
            module_id = bean.module_id;
            tempText.setText(bean.module_name);
            userType = bean.use_type;
            yyText.setText(getUserType(bean.use_type));
        } else {
            headTitle.setText(getResources().getString(R.string.add));
            delText.setVisibility(View.GONE);
        }
        headLeft.setOnClickListener(this);
        headImg.setOnClickListener(this);
        tempLinear.setOnClickListener(this);
        lbLinear.setOnClickListener(this);
        yyLinear.setOnClickListener(this);
        saveText.setOnClickListener(this);
        delText.setOnClickListener(this);
        // Choice ids are the array index plus one, so both lists get ids "1" to "3" in array
        // order, the same codes getType and getUserType decode and the save checks compare
        // against.
        for (int i = 0; i < types.length; i++) {
            TypeChooseBean typeBean = new TypeChooseBean();
            typeBean.id = (i + 1) + "";
            typeBean.name = types[i];
            typeList.add(typeBean);
        }
        for (int i = 0; i < use_types.length; i++) {
            TypeChooseBean typeBean = new TypeChooseBean();
            typeBean.id = (i + 1) + "";
            typeBean.name = use_types[i];
            userTypeList.add(typeBean);
        }
        // The handler is created last; every JsonUtils request below passes it so replies reach
        // handlerListener.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left://返回
                finish();
                break;
            case R.id.add_remark_activity_head_img://头像
                // RxPermissions emits true only when both camera and storage are granted; if
                // either is refused the image dialog simply does not open.
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    showDialogs(2);
                                }
                            }
                        });
                break;
            case R.id.add_remark_activity_temp_linear://所属模板
                // The current category is passed along so the module list matches it; the pick
                // comes back under request 101.
                Intent intent = new Intent(context, ModuleSelectActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("gid", gid);
                startActivityForResult(intent, 101);
                break;
            case R.id.add_remark_activity_lb_linear://类别
                showDataDialogs(typeList, 1);
                break;
            case R.id.add_remark_activity_yy_linear://适用范围
                showDataDialogs(userTypeList, 3);
                break;
            case R.id.add_remark_activity_save://保存
                name = nameEdit.getText().toString().trim();
                fz = fzEdit.getText().toString().trim();
                // Checks run in this order and the first failure shows its toast and stops the
                // save.
                if (TextUtil.isEmpty(name)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.name_nil), Toast.LENGTH_SHORT);
                } else if (!fz.matches("-?(\\d+\\.?\\d*|\\.\\d+)")) {
                    ToastUtil.showToast(context, getResources().getString(R.string.fz_nil), Toast.LENGTH_SHORT);
                } else if (TextUtil.isEmpty(type)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.type_nil), Toast.LENGTH_SHORT);
                } else if (TextUtil.isEmpty(module_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.type_nil1), Toast.LENGTH_SHORT);
                } else if (TextUtil.isEmpty(userType)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.use_type_nil), Toast.LENGTH_SHORT);
                } else if (type.equals("1") && (Float.valueOf(fz) <= 0 || Float.valueOf(fz) > 50)) {
                    ToastUtil.showToast(context, "分值范围必须为(0～50)", Toast.LENGTH_SHORT);
                } else if ((type.equals("2") || type.equals("3")) && (Float.valueOf(fz) < -100 || Float.valueOf(fz) >= 0)) {
                    ToastUtil.showToast(context, "分值范围必须为(-100～0)", Toast.LENGTH_SHORT);
                } else {
                    // With a bean this edits, otherwise it adds. A non-empty filePath means a
                    // freshly picked local image that has to be uploaded before the request is
                    // sent.
                    if (bean != null) {
                        if (TextUtil.isEmpty(filePath)) {
                            LoadDialog.show(context, getResources().getString(R.string.loading));
                            // No new image: the current headUrl goes straight into the edit
                            // request, answered as message 48.
                            JsonUtils.editTpl(context, userBean.token, bean.id, name, headUrl, fz, type, module_id, userType, 48, handler);
                        } else {
                            //上传头像
                            if (TextUtil.isValidate(filePath)) {
                                LoadDialog.show(context, getResources().getString(R.string.loading));
                                // Message 27 returns the OSS settings; handlerListener then
                                // uploads filePath and only after that sends the add or edit.
                                JsonUtils.getOssConfig(context, userBean.token, 27, handler);
                            } else {
                                //添加 头像
                                if (TextUtil.isValidate(headUrl)) {
                                    JsonUtils.addTpl(context, userBean.token, gid, name, headUrl, fz, type, module_id, userType, 47, handler);
                                } else {
                                    ToastUtil.showToast(context, getResources().getString(R.string.add_img), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    } else {
                        //上传头像
                        if (TextUtil.isValidate(filePath)) {
                            LoadDialog.show(context, getResources().getString(R.string.loading));
                            JsonUtils.getOssConfig(context, userBean.token, 27, handler);
                        } else {
                            //添加 头像
                            if (TextUtil.isValidate(headUrl)) {
                                // Without a local file, an image URL chosen earlier through
                                // request 1005 must be present, or the save stops with a toast.
                                JsonUtils.addTpl(context, userBean.token, gid, name, headUrl, fz, type, module_id, userType, 47, handler);
                            } else {
                                ToastUtil.showToast(context, getResources().getString(R.string.add_img), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
                break;
            case R.id.add_remark_activity_del:
                // The delete button is visible only in edit mode, so bean is set here; the reply
                // arrives as message 46.
                LoadDialog.show(context, getResources().getString(R.string.deling));
                JsonUtils.delTpl(context, userBean.token, bean.gid, bean.id, 46, handler);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A module pick counts only with result code 200 and a data intent; both the shown name
        // and module_id come from the returned ModuleListBean.
        if (requestCode == 101 && resultCode == 200) {
            if (data != null) {
                moduleListBean = (ModuleListBean) data.getSerializableExtra("ModuleListBean");
                tempText.setText(moduleListBean.name);
                module_id = moduleListBean.id;
            }
        }
        // This switch and the if-chain below are checked independently; codes 2 and 69 are handled
        // only by the later chain.
        switch (requestCode) {
            case 1001://相机
                // A camera shot arrives with RESULT_OK (-1) and no data intent; the file at
                // cameraUri is compressed and the output is handed to the cropper rather than used
                // directly.
                if (resultCode == -1 && data == null) {
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300f;
                    Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            ImageCropActivity.startCrop(AddRemarkActivity.this, outfile, 1, 1);
                        }
                    });
                }
                break;
            case 1002://相册
                // A gallery pick is compressed and shown without cropping. filePath changes only
                // when the compression callback runs, so a save tapped earlier still sees the
                // previous value.
                if (data != null) {
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300f;
                    Tiny.getInstance().source(data.getData()).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            headImg.setImageBitmap(bitmap);
                            filePath = outfile;
                        }
                    });
                }
                break;
            case 1005://获取图片地址返回结果
                // A chosen remote image replaces any local one: clearing filePath makes save skip
                // the upload and send headUrl as it is.
                if (resultCode == 200 && data != null) {
                    headUrl = data.getStringExtra("url");
                    GlideUtils.disPlayImgAvder(context, headUrl, headImg);
                    filePath = "";
                }
                break;
        }
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Only the first path of "select_result" goes to the cropper; the loop empties
                // mSelectPath as it copies it.
                List<String> pathList = new ArrayList<String>();
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    for (Iterator<String> stuIter = mSelectPath.iterator(); stuIter.hasNext(); ) {
                        String url = stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                if (pathList != null && pathList.size() > 0) {
                    ImageCropActivity.startCrop(this, pathList.get(0), 1, 1);
                }
            }
        } else if (requestCode == 69 && data != null) {
            // A result under code 69 carries the cropped image in "outputPath"; once compressed it
            // becomes both the preview and the filePath to upload.
            String cropPath = data.getStringExtra("outputPath");
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            options.size = 300f;
            Tiny.getInstance().source(cropPath).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                @Override
                public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                    headImg.setImageBitmap(bitmap);
                    filePath = outfile;
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选择类别/使用范围
     *
     * @param list
     */
    public void showDataDialogs(final List<TypeChooseBean> list, final int flag) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_data_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.select_data_dialog_linear);
        // Rows are rebuilt each time the dialog opens. Each row's tag is its index, so bean1
        // looked up from the tag and the captured bean are the same entry.
        linearLayout.removeAllViews();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final TypeChooseBean bean = list.get(i);
                View view = mInflater.inflate(R.layout.data_choose_view_item, null);
                TextView textView = (TextView) view.findViewById(R.id.data_choose_view_item_text);
                textView.setText(bean.name);
                textView.setTag(i);
                View lineView = (View) view.findViewById(R.id.data_choose_view_item_line);
                // The divider is hidden only under the last row.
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
                        int pos = (int) v.getTag();
                        TypeChooseBean bean1 = list.get(pos);
                        if (flag == 1) {//类别
                            // Changing the category clears the chosen module, because the module
                            // picker is opened for the current category; picking the same category
                            // keeps it.
                            if (!type.equals(bean.id)) {
                                moduleListBean = null;
                                tempText.setText("");
                                module_id = "";
                            }
                            lbText.setText(bean1.name);
                            type = bean.id;
                            // The score hint follows the new category's allowed range.
                            if (type.equals("1")) {
                                fzEdit.setHint("请输入分值(0～50，精确到0.1)");
                            } else if (type.equals("2") || type.equals("3")) {
                                fzEdit.setHint("请输入分值(-100～0，精确到0.1)");
                            }
                        } else if (flag == 2) {

                        } else if (flag == 3) {//使用范围
                            yyText.setText(bean1.name);
                            // userType takes the row id, "1" to "3", which is sent as the scope on
                            // save.
                            userType = bean.id;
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
        // The animation is set after show(), once the dialog has a window.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    /**
     * 上传图片
     */
    private void upDataFile(final FileOsBean bean, final OSS oss, String filePath) {
        // The object name is the file name after the last "/". For "/x/cache/abc.jpg" the key
        // becomes uid + "/abc.jpg", so uploads from the same user with the same file name share
        // one key.
        String imgName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        final String filePaths = userBean.uid + "/" + imgName;
        PutObjectRequest put = new PutObjectRequest(bean.Bucket, filePaths, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // The upload runs asynchronously. On success headUrl becomes the object's public URL built
        // from bucket and key, and the add (47) or edit (48) request follows with it.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                headUrl = oss.presignPublicObjectURL(bean.Bucket, filePaths);
                SysPrintUtil.pt("上传的图片地址为", headUrl);
                // AddRemarkActivity.this.bean is the edited template; the parameter bean here
                // holds the OSS settings.
                if (AddRemarkActivity.this.bean != null) {
                    JsonUtils.editTpl(context, userBean.token, AddRemarkActivity.this.bean.id, name, headUrl, fz, type, module_id, userType, 48, handler);
                } else {
                    //添加 头像
                    JsonUtils.addTpl(context, userBean.token, gid, name, headUrl, fz, type, module_id, userType, 47, handler);
                }
            }

            // On failure the loading dialog opened for the upload closes and the user is told.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The dialog and error message are posted to the main thread since this callback
                // is not guaranteed to run on it.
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


    /**
     * 处理返回信息
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            // objs carries the payload at 0, the status code string at 1 and, on errors, a server
            // message at 2.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // The loading dialog stays up for a successful reply 27 because an OSS upload and
            // then an add or edit request follow. Replies 47 or 48 close it. Every other reply,
            // including errors, closes it here.
            if (msg.what != 27 || !msgCode.equals("200")) {
                LoadDialog.dismiss(context);
            }
            // Status "200" is success; "-1" is treated as a network error, and any other code
            // shows the server message from objs[2].
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 27:
                        // Reply 27 carries the OSS settings. Only the first entry is used, and an
                        // empty or null list quietly ends the save.
                        List<FileOsBean> list = (List<FileOsBean>) objs[0];
                        if (list != null && list.size() > 0) {
                            FileOsBean bean = list.get(0);
                            if (bean != null) {
                                // The STS key id, secret and token from the reply build a
                                // temporary credential provider, and a new client is made for each
                                // save with the returned endpoint.
                                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(bean.AccessKeyId, bean.AccessKeySecret, bean.SecurityToken);
                                OSS oss = new OSSClient(getApplicationContext(), bean.EndPoint, credentialProvider);
                                upDataFile(bean, oss, filePath);
                            }
                        } else {
                            LoadDialog.dismiss(context);
                        }
                        break;
                    case 46:
                        // NOTICE_CHANGE_REMARK tells registered observers that the template set
                        // changed before this screen closes.
                        NoticeObserver.getInstance().notifyObservers("NOTICE_CHANGE_REMARK", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.del_success), Toast.LENGTH_SHORT);
                        finish();
                        break;
                    case 47://添加
                        // Once the server has stored the record, the compressed local image is no
                        // longer needed and is removed.
                        if (fileIsExists(filePath)) {
                            delFile(new File(filePath));
                        }
                        NoticeObserver.getInstance().notifyObservers("NOTICE_CHANGE_REMARK", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.add_success), Toast.LENGTH_SHORT);
                        finish();
                        break;
                    case 48://修改
                        if (fileIsExists(filePath)) {
                            delFile(new File(filePath));
                        }
                        NoticeObserver.getInstance().notifyObservers("NOTICE_CHANGE_REMARK", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), Toast.LENGTH_SHORT);
                        finish();
                        break;
                }
            } else {
                if (msgCode.equals("-1")) {
                    netError();
                } else {
                    ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Null in add mode; set only from the intent in initView.
     */
    private TplListBean bean;
    private String flag = "";
    private MyHandler handler;
    /**
     * Path of a compressed local image waiting for upload; empty when there is none or after a
     * remote URL was chosen.
     */
    private String filePath = "";
    /**
     * The image URL sent with add or edit: bean.icon, a chosen URL, or the uploaded object's URL.
     */
    private String headUrl = "";//图像
    private String name = "";//名称
    private String fz = "";//分值
    private String[] types = {"表扬", "待改进", "积分提现"};
    private String[] use_types = {"自己用", "本群可用", "自己所有群可用"};
    private List<TypeChooseBean> typeList = new ArrayList<>();
    private List<TypeChooseBean> userTypeList = new ArrayList<>();
    /**
     * The category comes from the "type" extra (the tab the screen was opened from) or the edited
     * template, and sets the score range checked on save.
     */
    private String type = "1";//所属类别id
    /**
     * Scope id "1" to "3"; it stays empty until chosen in add mode, which save rejects.
     */
    private String userType = "";
    /**
     * Cleared whenever the category changes.
     */
    private String module_id = "";//所属模板id
    /**
     * Group id from the intent, sent with adds; deletes use bean.gid instead.
     */
    private String gid = "";//群组id
    private RxPermissions rxPermissions;
    /**
     * Last module picked; only its id is kept, in module_id.
     */
    private ModuleListBean moduleListBean;

    /**
     * 获取类别名称
     *
     * @param type
     * @return
     */
    private String getType(String type) {
        // Maps "1", "2" and "3" to the category labels and any other code to ""; the argument must
        // not be null since equals is called on it.
        String s = "";
        if (type.equals("1")) {
            s = "表扬";
        } else if (type.equals("2")) {
            s = "待改进";
        } else if (type.equals("3")) {
            s = "积分提现";
        }
        return s;
    }

    /**
     * 获取使用范围名称
     *
     * @param type
     * @return
     */
    private String getUserType(String type) {
        // Maps "1" to "3" to scope labels for display and any other code to ""; the argument must
        // not be null.
        String s = "";
        if (type.equals("1")) {
            s = "自己用";
        } else if (type.equals("2")) {
            s = "本群用";
        } else if (type.equals("3")) {
            s = "自己所有群";
        }
        return s;
    }
}
