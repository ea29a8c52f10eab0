/*
 * Supplies drawables for Html.fromHtml. Each image tag gets an empty UrlDrawable at once, and a
 * Glide load later fills it and resets the text to force a re-layout. UrlDrawable draws whatever
 * inner drawable it holds, so it shows nothing until the bitmap arrives.
 */
package com.oblania.lzEducationApp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Html.fromHtml 的图片加载：先返回空白占位，Glide 取到图片后填入（宽度超出 TextView 时等比缩小），再刷新 TextView
 */
public class MyImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final Context context;

    public MyImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Returned even for an empty source or a destroyed activity, so fromHtml always receives a
        // non-null drawable.
        final UrlDrawable urlDrawable = new UrlDrawable();
        if (TextUtil.isEmpty(source)) {
            return urlDrawable;
        }
        if (context instanceof Activity && Build.VERSION.SDK_INT >= 17 && ((Activity) context).isDestroyed()) {
            return urlDrawable;
        }
        Glide.with(context).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Width available for text; before the TextView is measured this is 0 or less, and
                // the screen width is used instead.
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth <= 0) {
                    maxWidth = context.getResources().getDisplayMetrics().widthPixels;
                }
                if (width > maxWidth) {
                    // Keeps the aspect ratio using long math: 1200x800 fitted into 600 px becomes
                    // 600x400.
                    height = (int) ((long) height * maxWidth / width);
                    width = maxWidth;
                }
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                // Both sets of bounds are set: the outer drawable's bounds size the image span,
                // and the inner drawable is what actually draws.
                drawable.setBounds(0, 0, width, height);
                urlDrawable.drawable = drawable;
                urlDrawable.setBounds(0, 0, width, height);
                // 重新设置文字，让 TextView 按图片的新尺寸重新排版
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }

    private static class UrlDrawable extends BitmapDrawable {
        /**
         * Null until the load finishes; draw does nothing until then.
         */
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
