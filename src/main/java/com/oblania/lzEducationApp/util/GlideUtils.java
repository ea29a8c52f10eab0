/*
 * Wraps Glide 3 image loads into ImageViews, each guarded by canLoad, so no load starts for a null
 * context or a destroyed activity on API 17 and above. Avatar loads add default-image placeholders
 * and a CircleTransform that crops the centre square and paints it as a circle. getBitmapCache
 * returns an unstarted builder that the caller completes with into.
 */
package com.oblania.lzEducationApp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.oblania.lzEducationApp.R;

/**
 * 图片加载（Glide 3）
 */
public class GlideUtils {

    /**
     * 页面已销毁时 Glide 会抛异常，此时不再加载
     */
    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        // isDestroyed exists only from API 17, so on older versions an activity is always allowed
        // to load.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= 17) {
            return !((Activity) context).isDestroyed();
        }
        return true;
    }

    /**
     * 加载网络图片
     */
    public static void disPlayImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context) || imageView == null) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载头像：裁成圆形，加载中及失败（包括地址为空）时显示默认头像
     */
    public static void disPlayImgAvder(Context context, String url, ImageView imageView) {
        if (!canLoad(context) || imageView == null) {
            return;
        }
        Glide.with(context).load(url)
                .placeholder(R.drawable.default_head_img)
                .error(R.drawable.default_head_img)
                .transform(new CircleTransform(context))
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 加载本地图片资源
     */
    public static void disPlayImgDrawable(Context context, int resId, ImageView imageView) {
        if (!canLoad(context) || imageView == null) {
            return;
        }
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * 以 Bitmap 形式加载（原图缓存到磁盘），用 into(SimpleTarget&lt;Bitmap&gt;) 取得结果
     */
    public static BitmapRequestBuilder<String, Bitmap> getBitmapCache(Context context, String url) {
        // Unlike the display methods, this path does not call canLoad.
        return Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * 居中裁成正方形后画成圆形
     */
    private static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Centre square crop: a 300x200 bitmap gives size 200, x 50 and y 0.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            // Reuses a pooled bitmap of that size when one is free; outWidth and outHeight are not
            // used, so the result is as large as the source's shorter side.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The CLAMP shader fills the circle with the squared image and anti-aliasing smooths
            // its edge; nothing is drawn outside the circle.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Stable ID that Glide includes in cache keys for transformed results; changing it
            // makes earlier cached circles unreachable.
            return "com.oblania.lzEducationApp.util.GlideUtils.CircleTransform";
        }
    }
}
