// Stand-in for Umeng U-Share (com.umeng.socialize), which no registry serves here: an image to share,
// from a url or local path, a Bitmap or a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class UMImage {

    private final Context context;
    private String url;
    private Bitmap bitmap;
    private int resId;

    public UMImage(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    /** The web address when the image is a remote one (it is shared as a link), else null. */
    public String asUrlImage() {
        return url != null && (url.startsWith("http://") || url.startsWith("https://")) ? url : null;
    }

    /** The image itself, or null when it is remote or can't be read. */
    public Bitmap asBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        if (url != null) {
            return asUrlImage() == null ? BitmapFactory.decodeFile(url) : null;
        }
        if (resId == 0) {
            return null;
        }
        Drawable d = context.getResources().getDrawable(resId);
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b;
    }
}
