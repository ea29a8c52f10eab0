/*
 * Shows an invite screen whose button first asks for the SMS and storage permissions and, once all
 * are granted, opens a full-screen share popup. Each platform entry in the popup dismisses it,
 * shows the loading dialog and passes the same title, text and link to ShareUtil, changing only
 * the SHARE_MEDIA target. The SMS entry instead opens a messaging app with the link prefilled.
 * onActivityResult hands every result to UMShareAPI so the sharing SDK receives what the target
 * app returns. The popup is kept in a field so each entry's listener can dismiss it.
 */
package com.oblania.lzEducationApp.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.util.ShareUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.functions.Consumer;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

    private TextView inviteText;

    /**
     * Replaced on each call to initPopWindow; the entry listeners dismiss whichever popup this
     * currently holds.
     */
    private PopupWindow popupWindow;
    private RxPermissions rxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_activity);
        init();
        initStat();
        // initView runs after setContentView so that findViewById can find the invite button in
        // the inflated layout.
        initView();
    }

    private void initView() {
        rxPermissions = new RxPermissions(this);

        headTitle.setText(getResources().getString(R.string.invite));

        inviteText = (TextView) findViewById(R.id.invite_activity_invite);

        headLeft.setOnClickListener(this);
        inviteText.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.invite_activity_invite:
                // request emits one Boolean, which is true only when all three permissions are
                // granted; if any is denied nothing further happens and no message is shown.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.SEND_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // v is the tapped invite button, later used as the anchor view for
                            // showAtLocation.
                            initPopWindow(v);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sharing SDK has to get this callback to learn the outcome returned by the QQ, WeChat
        // or Weibo app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 创建并显示分享PopupWindow
     */
    public void initPopWindow(View v) {

        // Inflated without a parent because the PopupWindow provides its own window for the view.
        View view = LayoutInflater.from(context).inflate(R.layout.share_pop_view, null);
        LinearLayout qqLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_qq);
        LinearLayout qqKjLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_qq_kj);
        LinearLayout wxLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_wx);
        LinearLayout wxCircleLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_wx_circle);
        LinearLayout sinaLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_sina);
        LinearLayout msgLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_msg);
        TextView cancelText = (TextView) view.findViewById(R.id.share_pop_view_cancel);

        // Both dimensions are MATCH_PARENT and focusable is true, so the popup covers the screen
        // and takes key input, including Back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Disabling clipping lets the popup window extend past the screen edges instead of being
        // kept inside them.
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is needed for outside touches and Back to dismiss the popup; some
        // platform levels ignore these without one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // With NO_GRAVITY at offset 0,0 the full-screen window is placed at the top-left corner.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        qqLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // This listener does not close the loading dialog.
                LoadDialog.show(context, getResources().getString(R.string.loading));
                // The other share entries build ShareUtil with the same arguments; only the
                // SHARE_MEDIA value passed to share changes.
                ShareUtil shareUtil = new ShareUtil(context, "", null, "知行", "知行邀请你加入", "https://www.app-share.example/share.html");
                shareUtil.share(SHARE_MEDIA.QQ);
            }
        });

        qqKjLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                ShareUtil shareUtil = new ShareUtil(context, "", null, "知行", "知行邀请你加入", "https://www.app-share.example/share.html");
                shareUtil.share(SHARE_MEDIA.QZONE);
            }
        });

        wxLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                ShareUtil shareUtil = new ShareUtil(context, "", null, "知行", "知行邀请你加入", "https://www.app-share.example/share.html");
                shareUtil.share(SHARE_MEDIA.WEIXIN);
            }
        });

        wxCircleLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                ShareUtil shareUtil = new ShareUtil(context, "", null, "知行", "知行邀请你加入", "https://www.app-share.example/share.html");
                shareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });

        sinaLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                ShareUtil shareUtil = new ShareUtil(context, "", null, "知行", "知行邀请你加入", "https://www.app-share.example/share.html");
                shareUtil.share(SHARE_MEDIA.SINA);
            }
        });

        msgLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // smsto: without a number opens a compose screen with no recipient, and the link
                // goes in the sms_body extra.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
                intent.putExtra("sms_body", "https://www.app-share.example/share.html");
                // setType clears the intent's data, so the intent is matched by this MIME type and
                // not by the smsto: URI.
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the popup and starts no share.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }
}
