/*
 * Shares a title, text and image to one platform through the sharing SDK and reports the outcome
 * with toasts. The constructors fill public fields that share() reads each time it is called, so a
 * field changed in between takes effect on the next share. The context must be an Activity because
 * share() casts it, and the listener uses the same context to close the loading dialog and to show
 * toasts.
 */
package com.oblania.lzEducationApp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 用于处理title和短信息分享的情况
 *
 */
public class ShareUtil {

    public String img = "";
    public Bitmap bitmap = null;
    public String name = "";
    public String url = "";
    public String content = "";
    public Context context;
    /**
     * Any value other than 0 acts like 1, because share() only tests flag == 0 before it attaches
     * the web link.
     */
    public int flag = 0;//0分享带网页链接，1只分享文字和图片

    public ShareUtil(Context context, String img, Bitmap bitmap, String name, String content, String url) {
        super();
        this.context = context;
        this.img = img;
        this.bitmap = bitmap;
        this.name = name;
        this.url = url;
        this.content = content;
    }

    public ShareUtil(Context context, String img, Bitmap bitmap, String name, String content, String url, int flag) {
        super();
        this.context = context;
        this.img = img;
        this.bitmap = bitmap;
        this.name = name;
        this.url = url;
        this.content = content;
        this.flag = flag;
    }

    public void share(SHARE_MEDIA type) {
        UMImage image = null;
        // SMS gets no image at all. Other platforms take the first source that is there: img when
        // TextUtil accepts it, then bitmap, then the app icon, so image is non-null for every
        // share that is not SMS.
        if (type != SHARE_MEDIA.SMS) {
            if (TextUtil.isValidate(img)) {
                image = new UMImage(context, img);
            } else if (bitmap != null) {
                image = new UMImage(context, bitmap);
            } else {
                image = new UMImage(context, R.drawable.icon);
            }
        }
        UMWeb web = new UMWeb(url);
        if (flag == 0) {
            web.setTitle(name);//标题
            if (image != null) {
                web.setThumb(image);  //缩略图
            }
            web.setDescription(content);//描述
        }

        // With flag 0 the action carries the text, the image and the web link; with any other flag
        // it carries only the text and the image.
        ShareAction action = new ShareAction((Activity) context);
        action.setPlatform(type);
        action.withText(content);
        if (image != null) {
            action.withMedia(image);
        }
        if (flag == 0) {
            action.withMedia(web);

        }
        action.setCallback(shareListener);
        action.share();
    }

    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SysPrintUtil.pt("分享开始", "");
            // The loading dialog is closed as soon as sharing begins, not when it ends.
            LoadDialog.dismiss(context);
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 分享平台
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showToast(context, "分享成功", Toast.LENGTH_LONG);
        }

        /**
         * @descrption 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showToast(context, "分享失败" + t.getMessage(), Toast.LENGTH_LONG);
        }

        /**
         * @descrption 分享取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showToast(context, "分享取消了", Toast.LENGTH_LONG);
        }
    };
}
