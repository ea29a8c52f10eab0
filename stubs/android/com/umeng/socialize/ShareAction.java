// Stand-in for Umeng U-Share (com.umeng.socialize), which no registry serves and whose platform SDKs
// (WeChat, QQ, Weibo) can't be had here: share() hands the text, link and image to Android's own share
// chooser (ACTION_SEND; an image goes as a cache file served by ShareFileProvider) and reports
// onStart, then onResult, to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        try {
            StringBuilder body = new StringBuilder();
            append(body, text);
            Uri stream = null;
            if (web != null) {
                // A link card: title, description and address as text
                append(body, web.getTitle());
                append(body, web.getDescription());
                append(body, web.toUrl());
            } else if (image != null) {
                append(body, image.asUrlImage());
                Bitmap bmp = image.asBitmap();
                if (bmp != null) {
                    stream = writeImage(bmp);
                }
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            if (stream != null) {
                send.setType("image/png");
                send.putExtra(Intent.EXTRA_STREAM, stream);
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                send.setType("text/plain");
            }
            if (body.length() > 0) {
                send.putExtra(Intent.EXTRA_TEXT, body.toString());
            }
            // Naming a platform here only changes the chooser's title, and the user may pick any
            // app, whereas U-Share sends the share straight to the named platform's app.
            activity.startActivity(Intent.createChooser(send, chooserTitle()));
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        // onResult fires as soon as the chooser has been started, whether or not the user shares
        // anything, and onCancel is never called. U-Share reports what the platform actually
        // returned.
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    private static void append(StringBuilder body, String part) {
        if (part == null || part.length() == 0 || body.indexOf(part) >= 0) {
            return;
        }
        if (body.length() > 0) {
            body.append('\n');
        }
        body.append(part);
    }

    private Uri writeImage(Bitmap bmp) throws IOException {
        File dir = ShareFileProvider.dir(activity);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot encode the image");
            }
        } finally {
            out.close();
        }
        return ShareFileProvider.uriFor(activity, file);
    }

    private String chooserTitle() {
        if (platform == null) {
            return "分享";
        }
        switch (platform) {
            case QQ:
                return "分享到QQ";
            case QZONE:
                return "分享到QQ空间";
            case WEIXIN:
                return "分享到微信";
            case WEIXIN_CIRCLE:
                return "分享到朋友圈";
            case SINA:
                return "分享到微博";
            default:
                return "分享到短信";
        }
    }
}
