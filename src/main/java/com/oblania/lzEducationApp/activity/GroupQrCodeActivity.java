/*
 * Shows a QR code image whose address and title variant come from the launching Intent, and lets
 * the user save it to the device or share it. Saving takes the file name from the last segment of
 * the URL and adds a NoHttp download request to a shared download queue; its listener shows and
 * dismisses a loading dialog and, when the download finishes, asks the media scanner to index the
 * file. Sharing first requests SMS and storage permissions through RxPermissions, then opens a
 * full-screen popup. Each social option loads the image as a Bitmap through Glide and hands it to
 * ShareUtil, while the SMS option puts the URL text into a messaging intent. The url field, set in
 * initView, is read by every one of these paths.
 */
package com.oblania.lzEducationApp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.CallServer;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.ShareUtil;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import io.reactivex.functions.Consumer;

/**
 * 二维码
 */
public class GroupQrCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView qrImg;
    private TextView shareText,saveText;
    /**
     * Image address from the "url" extra; getStringExtra returns null when that extra is absent,
     * so after initView this can be null as well as empty.
     */
    private String url = "";
    private LinearLayout linear;
    /**
     * Kept as a field so each option's listener in the popup can dismiss the window before it
     * acts.
     */
    private PopupWindow popupWindow;
    /**
     * From the "flag" extra, defaulting to 0: 1 sets the group QR title, 2 sets the other QR
     * title, and any other value leaves the header title as the layout has it.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_qr_code_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {

        if(getIntent()!=null){
            flag = getIntent().getIntExtra("flag",0);
            url = getIntent().getStringExtra("url");
        }

        if(flag ==1 ){
            headTitle.setText(getResources().getString(R.string.group_qr_code));
        }else if(flag ==2){
            headTitle.setText(getResources().getString(R.string.qp_qr_code));
        }

        qrImg = (ImageView) findViewById(R.id.group_qr_code_activity_qr_img);
        // The image is loaded only when TextUtil.isValidate accepts the URL; otherwise the image
        // view stays empty.
        if (TextUtil.isValidate(url)) {
            GlideUtils.disPlayImage(context, url, qrImg);
        }
        linear = (LinearLayout) findViewById(R.id.linear1);
        saveText = (TextView) findViewById(R.id.group_qr_code_activity_save);
        shareText = (TextView) findViewById(R.id.group_qr_code_activity_share);
        headLeft.setOnClickListener(this);
        saveText.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.group_qr_code_activity_save:
                // The file name is everything after the last slash, so "a/b/qr.png" gives
                // "qr.png"; with no slash lastIndexOf returns -1, the start index becomes 0 and
                // the whole URL is used. The value goes to imageName, which onFinish reads again
                // to build the scan path.
                imageName = url.substring(url.lastIndexOf("/") + 1, url.length());
                SysPrintUtil.pt("二维码的本地路径为>>", imageName + " " + url);
                // The download goes into a fixed camera folder, not a folder chosen per device.
                downFile(context, url, "/sdcard/DCIM/Camera/", imageName);
                break;
            case R.id.group_qr_code_activity_share:
                final RxPermissions rxPermissions = new RxPermissions(this);
                // RxPermissions emits one Boolean for the whole group, which is true only when all
                // three permissions are granted.
                rxPermissions.request(Manifest.permission.SEND_SMS, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // On denial nothing happens and no message is shown.
                                if (granted) {
                                    // The clicked view is passed on only as the anchor that
                                    // showAtLocation needs.
                                    initPopWindow(view);
                                }
                            }
                        });
                break;
            default:
                break;

        }
    }

    /**
     * 分享弹窗
     */
    public void initPopWindow(View v){
        View view = LayoutInflater.from(context).inflate(R.layout.share_pop_view, null);
        LinearLayout qqLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_qq);
        LinearLayout qqKjLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_qq_kj);
        LinearLayout wxLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_wx);
        LinearLayout wxCircleLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_wx_circle);
        LinearLayout sinaLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_sina);
        LinearLayout msgLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_msg);
        TextView cancelText = (TextView) view.findViewById(R.id.share_pop_view_cancel);

        // The popup covers the whole window, and the final true makes it focusable so it receives
        // key and touch events first.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // With clipping off, the popup may extend past the screen bounds, for example under the
        // status bar.
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup and the back key can
        // dismiss it on older Android versions, which need one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // NO_GRAVITY with offsets 0,0 places the popup at the top-left of the window; the anchor
        // only supplies the window to attach to.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The five social options follow the same steps: dismiss the popup, show a loading dialog,
        // load the image as a Bitmap through GlideUtils.getBitmapCache, then share it. They differ
        // only in the SHARE_MEDIA target.
        qqLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                LoadDialog.show(context,getResources().getString(R.string.loading));
                // Glide calls onResourceReady asynchronously once the bitmap is decoded, and the
                // share runs only if the bitmap is non-null.
                GlideUtils.getBitmapCache(context,url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(bitmap!=null) {
                            ShareUtil shareUtil = new ShareUtil(context,"",bitmap,"","","",1);
                            shareUtil.share(SHARE_MEDIA.QQ);
                        }
                    }
                });

            }
        });
        qqKjLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                LoadDialog.show(context,getResources().getString(R.string.loading));
                GlideUtils.getBitmapCache(context,url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(bitmap!=null) {
                            ShareUtil shareUtil = new ShareUtil(context,"",bitmap,"","","",1);
                            shareUtil.share(SHARE_MEDIA.QZONE);
                        }
                    }
                });
            }
        });
        wxLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                LoadDialog.show(context,getResources().getString(R.string.loading));
                GlideUtils.getBitmapCache(context,url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(bitmap!=null) {
                            ShareUtil shareUtil = new ShareUtil(context,"",bitmap,"","","",1);
                            shareUtil.share(SHARE_MEDIA.WEIXIN);
                        }
                    }
                });
            }
        });
        wxCircleLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                LoadDialog.show(context,getResources().getString(R.string.loading));
                GlideUtils.getBitmapCache(context,url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(bitmap!=null) {
                            ShareUtil shareUtil = new ShareUtil(context,"",bitmap,"","","",1);
                            shareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
                        }
                    }
                });
            }
        });
        sinaLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                LoadDialog.show(context,getResources().getString(R.string.loading));
                GlideUtils.getBitmapCache(context,url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(bitmap!=null) {
                            ShareUtil shareUtil = new ShareUtil(context,"",bitmap,"","","",1);
                            shareUtil.share(SHARE_MEDIA.SINA);
                        }
                    }
                });
            }
        });
        msgLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The smsto: URI names no recipient, so the user fills one in, and the message
                // body is the image URL, not the image.
                Uri smsToUri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
                sendIntent.putExtra("sms_body", url);
                // Intent.setType clears the data URI set in the constructor, so the intent is
                // resolved by this MIME type alone, with sms_body still attached.
                sendIntent.setType("vnd.android-dir/mms-sms");
                startActivity(sendIntent);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the popup and starts no share.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    //下载图片
    public void downFile(final Context context, String url, String fileFolder, final String filename) {
        Message msg = new Message();
        msg.what = 0;
        SysPrintUtil.pt("访问的URL为===", url);
        // The two false flags turn off ranged (resumable) download and deleting an old file of the
        // same name before downloading.
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url, RequestMethod.GET, fileFolder, filename, false, false);
        // Tagging the request with the context as its cancel sign lets every request carrying that
        // sign be cancelled together.
        downloadRequest.setCancelSign(context);
        // The request is queued with what = 0, the number the listener callbacks receive back.
        CallServer.getDownloadInstance().add(0, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                // The error, finish and cancel callbacks each dismiss the dialog that onStart
                // shows, so it never stays on screen after the download ends.
                LoadDialog.dismiss(context);
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                LoadDialog.show(context,getResources().getString(R.string.down_load));
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                LoadDialog.dismiss(context);
                SysPrintUtil.pt("二维码的本地路径为", filePath + " " + filename);
                ToastUtil.showToast(context,getResources().getString(R.string.down_load_see),0);
                // The scan path is built from the fixed folder and imageName, not from the
                // filePath argument; it matches the saved file when imageName equals the filename
                // passed in, as it does from the save click.
                String[] path = {"/sdcard/DCIM/Camera/" + imageName};
                // Scanning registers the file with the media store so the gallery can list it; the
                // null MIME types let the scanner infer the type from the extension, and no
                // completion callback is used.
                MediaScannerConnection.scanFile(context, path, null, null);
            }

            @Override
            public void onCancel(int what) {
                LoadDialog.dismiss(context);
            }
        });
    }
}
