/*
 * Settings screen. It shows the combined size of the internal and external cache folders, opens
 * the about, help, feedback, account and password screens, clears both caches on request, and logs
 * the user out. Every row routes through the single onClick switch.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.DataCleanManager;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import java.io.File;

import io.rong.imkit.RongIM;

/**
 * 设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout clearLinear, aboutLinear, feedbackLinear, helpLinear, changeAccountLinear, changePwdLinear;
    /**
     * clearSizeText shows the formatted cache size; logoutText starts the logout sequence.
     */
    private TextView clearSizeText, logoutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.set));
        clearLinear = (LinearLayout) findViewById(R.id.set_activity_clear_linear);
        clearSizeText = (TextView) findViewById(R.id.set_activity_clear_size);
        aboutLinear = (LinearLayout) findViewById(R.id.set_activity_about_linear);
        feedbackLinear = (LinearLayout) findViewById(R.id.set_activity_feedback_linear);
        helpLinear = (LinearLayout) findViewById(R.id.set_activity_help_linear);
        changeAccountLinear = (LinearLayout) findViewById(R.id.set_activity_change_account_linear);
        changePwdLinear = (LinearLayout) findViewById(R.id.set_activity_change_pwd_linear);
        logoutText = (TextView) findViewById(R.id.set_activity_logout);

        headLeft.setOnClickListener(this);
        aboutLinear.setOnClickListener(this);
        feedbackLinear.setOnClickListener(this);
        helpLinear.setOnClickListener(this);
        changeAccountLinear.setOnClickListener(this);
        changePwdLinear.setOnClickListener(this);
        clearLinear.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        try {
            // The internal cache path is built by hand as /data/data/<package>/cache/, and the
            // external cache directory is added to it. Any exception skips the update, so the
            // label keeps its layout text.
            long fileSize = DataCleanManager.getFolderSize(new File("/data/data/" + context.getPackageName() + "/cache/"));
            long fileSize2 = DataCleanManager.getFolderSize(new File(getApplication().getExternalCacheDir().getPath()));
            // Only the internal cache size is logged, although the label shows the sum.
            SysPrintUtil.pt("缓存的大小为", fileSize + "");
            clearSizeText.setText(DataCleanManager.getFormatSize(fileSize + fileSize2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.set_activity_about_linear:
                // About and help both open a web screen, but different activities with different
                // flag values (2 and 4).
                Intent intent1 = new Intent(context, WebActivity1.class);
                intent1.putExtra("flag", 2);
                startActivity(intent1);
                break;
            case R.id.set_activity_clear_linear:
                // The label is set to "0KB" directly rather than recomputed after deletion.
                clearSizeText.setText("0KB");
                DataCleanManager.deleteFolderFile("/data/data/" + context.getPackageName() + "/cache/", false);
                DataCleanManager.deleteFolderFile(getApplication().getExternalCacheDir().getPath(), false);
                // Confirmation uses a custom centered toast instead of ToastUtil.
                setToastShow();
                break;
            case R.id.set_activity_feedback_linear:
                Intent intent2 = new Intent(context, FeedbackActivity.class);
                startActivity(intent2);
                break;
            case R.id.set_activity_help_linear:
                Intent intent3 = new Intent(context, WebActivity.class);
                intent3.putExtra("flag", 4);
                startActivity(intent3);
                break;
            case R.id.set_activity_change_account_linear:
                Intent intent4 = new Intent(context, AccountManageActivity.class);
                startActivity(intent4);
                break;
            case R.id.set_activity_change_pwd_linear:
                Intent intent5 = new Intent(context, ChangePwdActivity.class);
                startActivity(intent5);
                break;
            case R.id.set_activity_logout:
                // Stored credentials and remember-password are cleared, and the chat logged out,
                // before LoginActivity starts.
                UserInfoUtil.clearUserBean(context);
                UserInfoUtil.rememberPwd(context, false);
                RongIM.getInstance().logout();
                Intent intent = new Intent(context, LoginActivity.class);
                // CLEAR_TASK combined with NEW_TASK removes the existing task, so Back from the
                // login screen cannot return to logged-in screens; type 1 is passed to
                // LoginActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", 1);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 显示清除缓存提示
     */
    private void setToastShow() {
        // Inflates a custom layout as the toast body and shows it centered for the short duration.
        View view = mInflater.inflate(R.layout.clear_toast_view, null);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
