/*
 * Lets the user pick a video through the system content picker and copies it into the app's cache
 * directory on a worker thread. It then finishes with result code 200 and the path of the copy
 * under "VideoPath". onCreate returns early when the intent already names an existing file,
 * handing that path back without showing a screen. The pick button starts the picker with
 * PICK_VIDEO, onActivityResult starts the copy, and returnVideo is the exit that sets a result.
 */
package com.oblania.lzEducationApp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 小视频：原为仿微信的短视频录制界面。这里没有摄像头可用，所以只是替身：选一个视频文件，复制到应用的缓存目录，
 * 以结果码 200 和 "VideoPath"（该文件路径）返回；调用方已有文件时可直接传入 "VideoPath"，立即原样返回。
 */
public class WechatRecoderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is the result code the caller must check for; it is not RESULT_OK.
     */
    private static final int RESULT_VIDEO = 200;
    private static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("VideoPath");
        if (!TextUtils.isEmpty(path)) {
            // A path that is not an existing regular file, whether missing or a directory, only
            // raises a toast, and the picker screen is shown instead.
            if (new File(path).isFile()) {
                returnVideo(path);
                return;
            }
            ToastUtil.showToast(this, "视频文件不存在", Toast.LENGTH_SHORT);
        }
        setContentView(R.layout.wechat_recoder_activity);
        init();
        initStat();
        headTitle.setText(getResources().getString(R.string.small_video));
        headLeft.setOnClickListener(this);
        findViewById(R.id.wechat_recoder_activity_pick).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.wechat_recoder_activity_pick://选择视频
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(intent, PICK_VIDEO);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToast(context, "没有可以选择视频的应用", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, does nothing and leaves the picker screen
        // open.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final Uri uri = data.getData();
            LoadDialog.show(context, getResources().getString(R.string.dealing));
            // A video may be large, so it is copied off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File file = copyToCache(uri);
                    // Dismissing the dialog and finishing must happen on the main thread, so the
                    // outcome is posted back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.dismiss(context);
                            if (file == null) {
                                ToastUtil.showToast(context, "视频读取失败", Toast.LENGTH_SHORT);
                            } else {
                                returnVideo(file.getAbsolutePath());
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 复制到缓存目录，失败时返回 null
     */
    private File copyToCache(Uri uri) {
        // The extension comes from the content's MIME type, so video/mp4 gives a name like
        // video_<millis>.mp4. When no extension is found, mp4 is used.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File file = new File(getCacheDir(), "video_" + System.currentTimeMillis() + "." + (ext == null ? "mp4" : ext));
        // The output file is created before the input stream is checked, which is why every
        // failure deletes it. Both streams are closed by try-with-resources.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
    }

    private void returnVideo(String path) {
        Intent intent = new Intent();
        intent.putExtra("VideoPath", path);
        setResult(RESULT_VIDEO, intent);
        finish();
    }
}
