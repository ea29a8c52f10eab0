/*
 * Fills a CompositionAvatarView with up to five images loaded by Glide and commits them in URL
 * order only once every load has finished. The view's tag holds the current URL list and acts as a
 * token, so callbacks from an older request on a recycled view are dropped.
 */
package com.oblania.lzEducationApp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.view.CompositionAvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合头像的异步加载
 */
public class BindingUtil {

    /**
     * Maximum number of avatars per view; later URLs are ignored.
     */
    private static final int MAX = 5;

    /**
     * 清空组合头像后加载最多 5 个头像，全部完成后按原顺序放入；加载失败的用默认头像。
     * 列表项被复用、换成别的地址列表时，旧的加载结果丢弃。
     */
    public static void asyncLoadDrawable(final CompositionAvatarView view, List<String> urls) {
        // Cleared first, so old avatars disappear while the new set loads.
        view.clearDrawable();
        final Context context = view.getContext();
        if (urls == null || urls.isEmpty()) {
            return;
        }
        if (context instanceof Activity && Build.VERSION.SDK_INT >= 17 && ((Activity) context).isDestroyed()) {
            return;
        }
        // Copy of at most the first five URLs; each call makes a new list object, so the identity
        // check in finish can tell calls apart.
        final List<String> list = new ArrayList<>(urls.subList(0, Math.min(MAX, urls.size())));
        view.setTag(list);
        final Drawable[] drawables = new Drawable[list.size()];
        // Single-element array so the anonymous targets can share a mutable counter; Glide
        // delivers these callbacks on the main thread.
        final int[] done = {0};
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            Glide.with(context).load(list.get(i)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    finish(new BitmapDrawable(context.getResources(), bitmap));
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    finish(ContextCompat.getDrawable(context, R.drawable.default_head_img));
                }

                private void finish(Drawable drawable) {
                    // Reference comparison: if a newer call has replaced the tag, this result
                    // belongs to stale data and is discarded.
                    if (view.getTag() != list) {
                        return;
                    }
                    drawables[index] = drawable;
                    done[0]++;
                    // With three URLs, the view is filled only after the third callback, whether
                    // each load succeeded or failed.
                    if (done[0] == drawables.length) {
                        view.clearDrawable();
                        for (Drawable d : drawables) {
                            view.addDrawable(d);
                        }
                    }
                }
            });
        }
    }
}
