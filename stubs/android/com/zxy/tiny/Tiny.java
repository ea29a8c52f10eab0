// Stand-in for Tiny 0.0.x (com.zxy.tiny), which no registry serves here: decodes a Uri, a path or a
// Bitmap, scales it down when big, compresses it to JPEG under the size asked for and writes a new file
// in the app's cache dir; the callback runs on the main looper.
package com.zxy.tiny;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Tiny {

    // Longest side kept after scaling
    private static final int MAX_SIDE = 1280;
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static Tiny instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "tiny-compress");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized Tiny getInstance() {
        if (instance == null) {
            instance = new Tiny();
        }
        return instance;
    }

    public Source source(Uri uri) {
        return new Source(uri, null, null);
    }

    public Source source(String path) {
        return new Source(null, path, null);
    }

    public Source source(Bitmap bitmap) {
        return new Source(null, null, bitmap);
    }

    /** Options of a compression to file; size is the largest wanted file size in KB (0: no limit). */
    public static class FileCompressOptions {
        public float size;
    }

    public class Source {
        private final Uri uri;
        private final String path;
        private final Bitmap bitmap;

        Source(Uri uri, String path, Bitmap bitmap) {
            this.uri = uri;
            this.path = path;
            this.bitmap = bitmap;
        }

        public FileCompress asFile() {
            return new FileCompress(this);
        }
    }

    public class FileCompress {
        private final Source source;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompress(Source source) {
            this.source = source;
        }

        public FileCompress withOptions(FileCompressOptions options) {
            if (options != null) {
                this.options = options;
            }
            return this;
        }

        public void compress(final FileWithBitmapCallback callback) {
            final long maxBytes = (long) (options.size * 1024);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap result = null;
                    String outfile = null;
                    try {
                        Context context = appContext();
                        Bitmap bmp = decode(context, source);
                        if (bmp != null) {
                            result = scale(bmp);
                            outfile = write(context, result, maxBytes);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        result = null;
                        outfile = null;
                    }
                    final boolean ok = outfile != null;
                    final Bitmap bitmap = ok ? result : null;
                    final String file = outfile;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(ok, bitmap, file);
                            }
                        }
                    });
                }
            });
        }
    }

    // Tiny.init is never called by the app, so the application is taken from the running process.
    private static Context appContext() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }

    private static InputStream open(Context context, Source source) throws IOException {
        if (source.uri != null) {
            return context.getContentResolver().openInputStream(source.uri);
        }
        return new FileInputStream(source.path);
    }

    private static Bitmap decode(Context context, Source source) throws IOException {
        if (source.bitmap != null) {
            return source.bitmap;
        }
        if (source.uri == null && (source.path == null || source.path.length() == 0)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(context, source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bmp;
        in = open(context, source);
        try {
            bmp = BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
        int degrees = bmp == null ? 0 : rotation(context, source);
        if (degrees == 0) {
            return bmp;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }

    // Camera photos keep their orientation in EXIF only
    private static int rotation(Context context, Source source) {
        try {
            ExifInterface exif;
            if (source.uri == null || "file".equals(source.uri.getScheme())) {
                exif = new ExifInterface(source.uri == null ? source.path : source.uri.getPath());
            } else if (Build.VERSION.SDK_INT >= 24) {
                InputStream in = open(context, source);
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else {
                return 0;
            }
            int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap scale(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int longest = Math.max(w, h);
        if (longest <= MAX_SIDE) {
            return bmp;
        }
        float ratio = (float) MAX_SIDE / longest;
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
    }

    /** Lowers the JPEG quality, then the size, until the data fits maxBytes; returns the new file. */
    private static String write(Context context, Bitmap bmp, long maxBytes) throws IOException {
        if (bmp.hasAlpha()) {
            // JPEG has no alpha: flatten onto white
            Bitmap flat = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(flat);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bmp, 0, 0, null);
            bmp = flat;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int quality = 90;
        while (true) {
            data.reset();
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, quality, data)) {
                return null;
            }
            if (maxBytes <= 0 || data.size() <= maxBytes) {
                break;
            }
            if (quality > 40) {
                quality -= 10;
                continue;
            }
            int w = (int) (bmp.getWidth() * 0.8f);
            int h = (int) (bmp.getHeight() * 0.8f);
            if (w < 16 || h < 16) {
                break;
            }
            bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
        }
        File dir = new File(context.getCacheDir(), "tiny");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, "tiny_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            data.writeTo(fos);
        } finally {
            fos.close();
        }
        return out.getAbsolutePath();
    }
}
