/*
 * Stand-in for NoHttp's download.DownloadQueue (see NoHttp.java): saves the body of a request into its folder,
 * under the given name or the last segment of the URL, reporting progress on the main thread. An existing file is
 * kept and reported finished unless the request asks to delete old files. A folder under /sdcard is the device's
 * shared storage (Environment.getExternalStorageDirectory()), as /sdcard links there on a phone.
 */
package com.yanzhenjie.nohttp.download;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {

    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threads) {
        executor = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "NoHttp-download");
            t.setDaemon(true);
            return t;
        });
    }

    private static File deviceFolder(String folder) {
        if (folder.equals("/sdcard") || folder.startsWith("/sdcard/")) {
            return new File(Environment.getExternalStorageDirectory(), folder.substring("/sdcard".length()));
        }
        return new File(folder);
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        executor.execute(() -> {
            try {
                String name = request.fileName;
                if (name == null || name.isEmpty()) name = Uri.parse(request.url()).getLastPathSegment();
                final File file = new File(deviceFolder(request.fileFolder), name == null ? "download" : name);
                if (file.exists()) {
                    if (!request.isDeleteOld) {
                        post(request, listener, () -> listener.onFinish(what, file.getAbsolutePath()));
                        return;
                    }
                    file.delete();
                }
                HttpURLConnection conn = request.connect();
                int code = conn.getResponseCode();
                if (code >= 400) throw new IOException("HTTP " + code + " for " + request.url());
                final long total = conn.getContentLengthLong();
                final Headers headers = new Headers(conn.getHeaderFields());
                post(request, listener, () -> listener.onStart(what, false, 0, headers, total));
                file.getParentFile().mkdirs();
                File part = new File(file.getPath() + ".part");
                long start = System.currentTimeMillis(), count = 0;
                int lastProgress = -1;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (request.isCanceled()) break;
                        out.write(buf, 0, n);
                        count += n;
                        final int progress = total > 0 ? (int) (count * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            final long speed = count * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            post(request, listener, () -> listener.onProgress(what, progress, total, speed));
                        }
                    }
                }
                conn.disconnect();
                if (request.isCanceled()) {
                    part.delete();
                    main.post(() -> listener.onCancel(what));
                    return;
                }
                if (!part.renameTo(file)) throw new IOException("cannot write " + file);
                post(request, listener, () -> listener.onFinish(what, file.getAbsolutePath()));
            } catch (final Exception e) {
                post(request, listener, () -> listener.onDownloadError(what, e));
            }
        });
    }

    private void post(DownloadRequest request, DownloadListener listener, Runnable r) {
        main.post(() -> {
            if (!request.isCanceled()) r.run();
        });
    }
}
