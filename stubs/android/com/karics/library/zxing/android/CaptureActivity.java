// Stand-in for the karics zxing scanner (com.karics.library.zxing.android), a source module no registry
// serves; its camera can't run here. The code is typed, or read from a picked image with zxing core.
// As the app's customised scanner did, it then acts on the code (lz:group:<group_no>, lz:user:<user_no>,
// lz:login:<sid>, the texts of the server's QR images): flag 1 (home) opens the screen the code leads to,
// flag 2 (group members) answers 200 with the scanned user's OtherUserBean.
package com.karics.library.zxing.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.oblania.lzEducationApp.activity.JoinGroupActivity;
import com.oblania.lzEducationApp.activity.OtherUserInfoDetailsActivity;
import com.oblania.lzEducationApp.activity.SureLoginActivity;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.GroupListBean;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CaptureActivity extends Activity {

    private static final int REQUEST_PICK_IMAGE = 1;
    // Longest side decoded from the picked image
    private static final int MAX_SIDE = 1600;

    private static final int WHAT_GROUP = 18;
    private static final int WHAT_GROUP_DETAIL = 53;
    private static final int WHAT_USER = 21;

    private EditText codeEdit;
    private MyHandler<CaptureActivity> handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView tip = new TextView(this);
        tip.setText("扫一扫：输入二维码内容，或从图片读取");
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tip.setTextColor(0xFF333333);
        root.addView(tip, new LinearLayout.LayoutParams(-1, -2));

        codeEdit = new EditText(this);
        codeEdit.setHint("二维码内容");
        codeEdit.setSingleLine(true);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(-1, -2);
        editParams.topMargin = pad;
        root.addView(codeEdit, editParams);

        Button pick = new Button(this);
        pick.setText("从图片读取");
        root.addView(pick, new LinearLayout.LayoutParams(-1, -2));
        Button confirm = new Button(this);
        confirm.setText("确定");
        root.addView(confirm, new LinearLayout.LayoutParams(-1, -2));
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        setContentView(root);
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(new MyHandler.OnHandlerListener() {
            @Override
            public void handlerMessage(Message msg) {
                answered(msg);
            }
        });

        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                try {
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CaptureActivity.this, "没有可选图片的应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString().trim();
                if (code.length() == 0) {
                    Toast.makeText(CaptureActivity.this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                handleCode(code);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String code = decode(data.getData());
        if (code == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        codeEdit.setText(code);
        handleCode(code);
    }

    /** A code was read; the flag extra (1 home, 2 group members) tells what the caller wants. */
    protected void handleCode(String code) {
        int flag = getIntent().getIntExtra("flag", 0);
        String token = UserInfoUtil.getUserBean(this).token;
        if (code.startsWith("lz:user:")) {
            LoadDialog.show(this, "加载中…");
            JsonUtils.searchUser(this, token, code.substring("lz:user:".length()), WHAT_USER, handler);
        } else if (flag == 1 && code.startsWith("lz:group:")) {
            LoadDialog.show(this, "加载中…");
            JsonUtils.searchGroup(this, token, code.substring("lz:group:".length()), WHAT_GROUP, handler);
        } else if (flag == 1 && code.startsWith("lz:login:")) {
            Intent intent = new Intent(this, SureLoginActivity.class);
            intent.putExtra("sid", code.substring("lz:login:".length()));
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, flag == 2 ? "请扫描成员的二维码" : "无法识别的二维码", Toast.LENGTH_SHORT).show();
        }
    }

    /** Answers of the look-ups: [result, code, msg] as JsonUtils hands them. */
    private void answered(Message msg) {
        Object[] objs = (Object[]) msg.obj;
        String msgCode = (String) objs[1];
        if (!msgCode.equals("200")) {
            LoadDialog.dismiss(this);
            Toast.makeText(this, msgCode.equals("-1") ? "网络错误" : (String) objs[2], Toast.LENGTH_SHORT).show();
            return;
        }
        List<?> list = objs[0] instanceof List ? (List<?>) objs[0] : null;
        if (list == null || list.isEmpty()) {
            LoadDialog.dismiss(this);
            Toast.makeText(this, msg.what == WHAT_USER ? "未找到该用户" : "未找到该群", Toast.LENGTH_SHORT).show();
            return;
        }
        if (msg.what == WHAT_GROUP) {
            JsonUtils.groupDetail(this, UserInfoUtil.getUserBean(this).token, ((GroupListBean) list.get(0)).id,
                    WHAT_GROUP_DETAIL, handler);
            return;
        }
        LoadDialog.dismiss(this);
        Intent intent;
        if (msg.what == WHAT_GROUP_DETAIL) {
            intent = new Intent(this, JoinGroupActivity.class);
            intent.putExtra("GroupDetailsBean", (GroupDetailsBean) list.get(0));
        } else if (getIntent().getIntExtra("flag", 0) == 2) {
            intent = new Intent();
            intent.putExtra("OtherUserBean", (OtherUserBean) list.get(0));
            setResult(200, intent);
            finish();
            return;
        } else {
            intent = new Intent(this, OtherUserInfoDetailsActivity.class);
            intent.putExtra("OtherUserBean", (OtherUserBean) list.get(0));
        }
        startActivity(intent);
        finish();
    }

    private String decode(Uri uri) {
        Bitmap bmp;
        try {
            bmp = loadBitmap(uri);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
        if (bmp == null) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            try {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            } catch (NotFoundException e2) {
                return null;
            }
        }
    }

    private Bitmap loadBitmap(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
