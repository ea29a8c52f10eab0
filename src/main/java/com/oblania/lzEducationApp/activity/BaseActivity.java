/*
 * A shared base for the app's screens that sets up common state on creation and offers helpers
 * that subclasses call from their own code. It covers header views, the status-bar spacer, a grid
 * of picked images with an add tile and long-press delete, camera and gallery choice dialogs, a
 * date/time popup that checks that the end comes after the start, and file helpers. The image
 * helpers share imglist, myLayout, parm and addimgView, so addImg must run before setImglayout.
 * The time popup needs initTimeSet to bind the picker fields before its confirm button reads them.
 * Photos and gallery picks are started with startActivityForResult, and onActivityResult is not
 * overridden here, so the results go to whatever overrides it.
 */
package com.oblania.lzEducationApp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.app.ExitApplication;
import com.oblania.lzEducationApp.bean.Configs;
import com.oblania.lzEducationApp.bean.ScreenSize;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.AttrsUtils;
import com.oblania.lzEducationApp.util.CallServer;
import com.oblania.lzEducationApp.util.DensityUtils;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.ImmersiveManage;
import com.oblania.lzEducationApp.util.NetworkCheckUtil;
import com.oblania.lzEducationApp.util.ScreenSizeUtil;
import com.oblania.lzEducationApp.util.SdCardUtil;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.TimeRender;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.MyLayout;
import com.oblania.lzEducationApp.view.NumberPicker;
import com.oblania.lzEducationApp.view.ScoreDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 基类
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Set only by the camera options of the two showDialogs methods; the camera option in
     * showSelectDialogs stores its path in cameraPath instead.
     */
    public Uri cameraUri;
    /**
     * Second-resolution timestamp in yyyyMMdd_HHmmss form, with no extension, used as the photo
     * file name under Configs.IMG_FILE_PATH.
     */
    public String imageName = "";
    /**
     * Request codes for startActivityForResult: REQUEST_IMAGE is used by every gallery option and
     * CAMERA by every camera option.
     */
    public static final int REQUEST_IMAGE = 2;//图片选择
    public static final int CAMERA = 1001; // 拍照
    public static final int GALLEY = 1002; // 图库选择
    /**
     * Set to this activity in onCreate; it is null before that, so the helpers below must not run
     * earlier.
     */
    public Context context;
    public LayoutInflater mInflater;
    public ScreenSize screenSize;
    public UserBean userBean;
    /**
     * Full path of the photo file that showSelectDialogs asks the camera to write.
     */
    public String cameraPath = "";
    /**
     * Image paths shown in the grid, in display order; each tile's view tag is its index here, and
     * the add tile stops taking more once nine paths are held.
     */
    public List<String> imglist = new ArrayList<>();
    /**
     * The add tile built by addImg; it is appended after the thumbnails on every rebuild, so it
     * always sits last.
     */
    private View addimgView;
    private MyLayout myLayout;
    /**
     * Square tile size shared by the add tile and every thumbnail, computed in addImg.
     */
    private LinearLayout.LayoutParams parm;
    public LinearLayout headLeft;
    public ImageView headLeftImg;
    public TextView headLeftText;
    public LinearLayout headRight;
    public ImageView headRightImg;
    public TextView headRightText;
    public View headStat;
    public TextView headTitle;
    /**
     * Offset between picker year values and calendar years; at 0 the year picker shows the
     * calendar year itself.
     */
    public int START_YEAR = 0;
    /**
     * Year, month, day, hour and minute pickers (f is the minute), bound from the popup view by
     * initTimeSet.
     */
    public NumberPicker yPicker, mPicker, dPicker, fPicker, hPicker;
    /**
     * Month numbers as strings, so the checks compare them with String.valueOf of the picker
     * value; a month in neither list (February) falls to the leap-year check.
     */
    private List<String> list_big;
    private List<String> list_little;
    /**
     * Rebuilt with the current date each time initTimeSet runs.
     */
    public MyDate startDate, endDate;
    /**
     * Overwritten by the confirm button with an unpadded year-month-day string; the end-time check
     * parses it with yyyy-MM-dd.
     */
    public String choosedStartTime = TimeRender.getFullDateStr1();
    public String choosedEndTime = TimeRender.getFullDateStr1();
    public EndTimeClickCallback endTimeClickCallback;
    public long startTime, endTime;
    public String startTimeStr = "", endTimeStr = "";
    /**
     * Holds the most recent time popup; each initTimePopWindow call replaces it, and the dismiss
     * listeners act on whichever one is stored.
     */
    private PopupWindow popupWindow;
    private boolean openWhiteStatusBar; //状态栏字体是否为白色
    /**
     * Read by setImmerseLayout1; it keeps the int default 0 unless initConfig has run.
     */
    private int colorPrimaryDark; //状态栏颜色

    /**
     * Calls super first, then sets context before the utilities that need it; registering with
     * ExitApplication lets that class track this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        screenSize = ScreenSizeUtil.getScreenSize(context);
        userBean = UserInfoUtil.getUserBean(context);
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * Called with 1 after a start date is confirmed and with 2 only after an end time later than
     * the start is confirmed.
     */
    public interface EndTimeClickCallback {
        //1是开始时间 2是结束时间
        void getEndTimeClick(int flag);
    }

    /**
     * Must run after setContentView with a layout holding the head_* ids; findViewById returns
     * null for any id that is absent, and the field stays null.
     */
    public void init() {
        headLeft = (LinearLayout) findViewById(R.id.head_left);
        headLeftImg = (ImageView) findViewById(R.id.head_left_img);
        headLeftText = (TextView) findViewById(R.id.head_left_text);
        headTitle = (TextView) findViewById(R.id.head_title);
        headRight = (LinearLayout) findViewById(R.id.head_right);
        headRightText = (TextView) findViewById(R.id.head_right_text);
        headRightImg = (ImageView) findViewById(R.id.head_right_img);
    }

    /**
     * The spacer's parent must be a LinearLayout, because its params are cast to
     * LinearLayout.LayoutParams; any other parent throws ClassCastException. Below API 19 the
     * translucent flag is not set and the spacer keeps its layout height.
     */
    public void initStat() {
        setImmerseLayout();
        if (Build.VERSION.SDK_INT >= 19) {
            headStat = findViewById(R.id.head_stat_view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headStat.getLayoutParams();
            // Sizes the spacer to the status bar so the header starts below the translucent bar,
            // not under it.
            params.height = getStatusBarHeight();
            headStat.setLayoutParams(params);
        }
    }

    /**
     * Same as initStat, but for a spacer whose parent is a RelativeLayout; on API 21 and up the
     * status bar is also coloured black.
     */
    public void initStat1() {
        setImmerseLayout();
        if (Build.VERSION.SDK_INT >= 19) {
            headStat = findViewById(R.id.head_stat_view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headStat.getLayoutParams();
            params.height = getStatusBarHeight();
            headStat.setLayoutParams(params);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Measuring with UNSPECIFIED on both axes gives the height the view wants with no parent
     * limit, so it works before layout; the call also overwrites the view's measured size until
     * the next layout pass.
     */
    public int getViewHeight(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        return height;

    }

    /**
     * Width counterpart of getViewHeight, measured the same unconstrained way.
     */
    public int getViewWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int widthe = view.getMeasuredWidth();
        return widthe;

    }

    /**
     * Lets the content draw behind the status bar from API 19 on; initStat and initStat1 then pad
     * the header with a spacer.
     */
    @TargetApi(19)
    public void setImmerseLayout() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setImmerseLayout1() {
        ImmersiveManage.immersiveAboveAPI23(this, getResources().getColor(R.color.black), colorPrimaryDark, true);

    }

    /**
     * 获取状态栏的高度
     */
    public int getStatusBarHeight() {
        // Stays 0 when the platform has no status_bar_height dimen, which leaves a zero-height
        // spacer.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reads theme attributes into the status-bar fields; it is private and must run before
     * setImmerseLayout1 for colorPrimaryDark to hold a real colour.
     */
    private void initConfig() {
        openWhiteStatusBar = AttrsUtils.getTypeValueBoolean(this, R.attr.picture_statusFontColor);
        colorPrimaryDark = AttrsUtils.getTypeValueColor(this, R.attr.colorPrimaryDark);
    }

    /**
     * 弹出键盘
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        // Focus in touch mode has to be allowed before requestFocus can succeed while the user is
        // touching the screen.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state, so calling this while the keyboard is
        // already shown can hide it.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Chooses the message by connectivity: no connection gives the network error text, and a live
     * connection means the request itself failed, so the data error text is shown.
     */
    public void netError() {
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(context, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Needs a layout with R.id.mylayout. Four tiles fit per row: the screen width minus 65dp is
     * split in four. On a 1080 px screen where dp2px(65) gives 195, each tile is (1080 - 195) / 4
     * = 221 px after integer division, with a 5dp margin on every side.
     */
    public void addImg() {
        myLayout = (MyLayout) findViewById(R.id.mylayout);
        int picWidth = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - DensityUtils.dp2px(context, 65)) / 4;
        parm = new LinearLayout.LayoutParams(picWidth, picWidth);
        int m = DensityUtils.dp2px(context, 5);
        parm.setMargins(m, m, m, m);
        addimgView = LayoutInflater.from(context).inflate(R.layout.addimg_item_layout, null);
        ImageView imgImageView = (ImageView) addimgView.findViewById(R.id.img);
        imgImageView.setBackgroundResource(R.drawable.add_img);
        RelativeLayout layout = (RelativeLayout) addimgView.findViewById(R.id.imglayout);
        layout.setLayoutParams(parm);
        addimgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More than eight entries means nine are already held, which is the limit.
                if (imglist.size() > 8) {
                    ToastUtil.showToast(context, "亲，只能添加9张图片O(∩_∩)O~~", Toast.LENGTH_SHORT);
                } else {
                    // The dialog opens only when the camera and both storage permissions are all
                    // granted; a single refusal makes granted false and nothing happens.
                    RxPermissions rxPermissions = new RxPermissions((BaseActivity) BaseActivity.this);
                    rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        showSelectDialogs();
                                    }
                                }
                            });
                }
            }
        });
        // An empty list with type 1 appends nothing and just draws the current imglist plus the
        // add tile; parm and addimgView must already be set above.
        setImglayout(new ArrayList<String>(), 1);
    }

    /**
     * Bottom dialog: text1 takes a photo to a file, text2 opens the multi-image gallery picker
     * with a limit of nine, and back only closes the dialog.
     */
    public void showSelectDialogs() {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_camera_dialog1, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView text1 = (TextView) dialog.findViewById(R.id.text1);
        TextView text2 = (TextView) dialog.findViewById(R.id.text2);
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The directory is created first so the camera app has somewhere to write the
                // file.
                File file = new File(Configs.IMG_FILE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                long time = System.currentTimeMillis();
                // Second resolution, so two shots in the same second get the same name and the
                // second one replaces the first file.
                String imageName = timeFormatter.format(new Date(time));
                cameraPath = Configs.IMG_FILE_PATH + imageName;
                // This local shadows the cameraUri field, so the field keeps its old value; only
                // cameraPath records this shot.
                Uri cameraUri = Uri.fromFile(new File(cameraPath));
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(camera, CAMERA);
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
                int maxNum = 9;
                MultiImageSelectorActivity.startSelect((Activity) context, REQUEST_IMAGE, maxNum, selectedMode);
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    /**
     * @param list
     * @param type 1代表新添加加号 2代表删除
     */
    public void setImglayout(List<String> list, int type) {
        if (type == 1) {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    imglist.add(list.get(i));
                }
            }
        }
        // The grid is rebuilt from scratch each time, so the tile indices always match the current
        // imglist positions.
        myLayout.removeAllViews();
        for (int i = 0; i < imglist.size(); i++) {
            View item = mInflater.inflate(R.layout.addimg_item_layout, null);
            ImageView imgImageView = (ImageView) item.findViewById(R.id.img);
            GlideUtils.disPlayImage(context, imglist.get(i), imgImageView);
            RelativeLayout layout = (RelativeLayout) item.findViewById(R.id.imglayout);
            layout.setLayoutParams(parm);
            // The tag carries the index into imglist that the delete dialog will remove.
            imgImageView.setTag(i);
            imgImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = (int) v.getTag();
                    showDelDialogs(pos);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
            myLayout.addView(item);
        }
        // The add tile is appended even when it was already the last child, because removeAllViews
        // has just detached it.
        myLayout.addView(addimgView);
    }

    /**
     * pos is an index into imglist at the time the grid was drawn; after text2 removes it, the
     * grid is redrawn so the remaining tiles get new indices.
     */
    public void showDelDialogs(final int pos) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView text1 = (TextView) dialog.findViewById(R.id.text1);
        TextView text2 = (TextView) dialog.findViewById(R.id.text2);
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                imglist.remove(pos);
                setImglayout(imglist, 2);
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    /**
     * Like showDialogs() but with a text0 option that opens RecommendImgSelectActivity with
     * request code 1005 and passes flag through as an extra. With no SD card the dialog is still
     * shown and a toast appears, but no option, back included, gets a listener.
     */
    public void showDialogs(final int flag) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_camera_dialog2, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        boolean sdCardExist = SdCardUtil.ExistSDCard();   //判断sd卡是否存在
        if (!sdCardExist) {
            Toast.makeText(context, getResources().getString(R.string.null_sdcrad), Toast.LENGTH_SHORT).show();
        } else {
            dialog.findViewById(R.id.text0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(context, RecommendImgSelectActivity.class);
                    intent.putExtra("flag", flag);
                    startActivityForResult(intent, 1005);
                }
            });
            dialog.findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    File file = new File(Configs.IMG_FILE_PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                    long time = System.currentTimeMillis();
                    imageName = timeFormatter.format(new Date(time));
                    // Unlike showSelectDialogs, this stores the target in the imageName and
                    // cameraUri fields, so the result handler can find the photo through them.
                    cameraUri = Uri.fromFile(new File(Configs.IMG_FILE_PATH + imageName));
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(camera, CAMERA);

                }
            });

            dialog.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
                    // The gallery picker is limited to a single image here.
                    int maxNum = 1;
                    MultiImageSelectorActivity.startSelect((Activity) context, REQUEST_IMAGE, maxNum, selectedMode);
                }
            });
            dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.dialog_more_style);
        }
    }

    /**
     * Camera or single-image gallery choice, guarded by the same SD card check as
     * showDialogs(int); without a card the dialog's options get no listeners.
     */
    public void showDialogs() {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_camera_dialog1, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        boolean sdCardExist = SdCardUtil.ExistSDCard();   //判断sd卡是否存在
        if (!sdCardExist) {
            Toast.makeText(context, getResources().getString(R.string.null_sdcrad), Toast.LENGTH_SHORT).show();
        } else {
            dialog.findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    File file = new File(Configs.IMG_FILE_PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                    long time = System.currentTimeMillis();
                    imageName = timeFormatter.format(new Date(time));
                    cameraUri = Uri.fromFile(new File(Configs.IMG_FILE_PATH + imageName));
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(camera, CAMERA);

                }
            });

            dialog.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
                    int maxNum = 1;
                    MultiImageSelectorActivity.startSelect((Activity) context, REQUEST_IMAGE, maxNum, selectedMode);
                }
            });
            dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.dialog_more_style);
        }
    }

    /**
     * Returns true only if the path exists; any exception, such as the NullPointerException from
     * new File(null), is treated as not existing.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 清空文件夹
     */
    public static void delFile(File file) {
        // 如果是文件则直接删除
        if (file.isFile()) {
            // Depth-first delete: a plain file goes at once, and a directory is emptied first
            // because a non-empty directory cannot be deleted. listFiles returns null on an I/O
            // error, and that case goes to the direct delete too. The boolean results of delete
            // are ignored, so failures pass silently.
            file.delete();
        } else if (file.isDirectory()) {// 否则如果它是一个目录
            // 声明目录下所有的文件 files[];
            File childFiles[] = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {// 遍历目录下所有的文件
                delFile(childFiles[i]);// 把每个文件用这个方法进行迭代
            }
            // The directory is deleted only after the loop has removed all of its children.
            file.delete();
        }
    }

    @Override
    protected void onDestroy() {
        // Requests tagged with this activity are cancelled before the activity is torn down, so
        // their callbacks do not reach a destroyed screen.
        CallServer.getInstance().cancelBySign(this);
        super.onDestroy();
    }

    /**
     * type picks what the confirm button does (1 stores a start date, 2 checks and stores an end
     * time). type1 is passed to initTimeSet as its layout switch, where 1 hides the hour and
     * minute row.
     */
    public void initTimePopWindow(View v, final TextView timeView, final int type, int type1) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_time_view, null);
        initTimeSet(view, type1, type);
        TextView sureBtn = (TextView) view.findViewById(R.id.sure_time_btn);
        // 创建全屏的PopupWindow实例
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets touches outside the popup and the back key dismiss it on
        // older platforms, where PopupWindow needs a background for that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The popup fills the screen, so a tap on any area that a child view does not consume
        // lands here and closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    int fTime = Integer.valueOf(fPicker.getValue());
                    String fTimeStr = "";
                    if (fTime == 0) {
                    } else {
                        if (fTime > 0 && fTime < 10) {
                            fTimeStr = fTime + "0";
                        } else {
                            fTimeStr = fTime + "";
                        }
                    }
                    // Picker values are plain ints, so month 3 and day 5 come out as -3-5, not
                    // -03-05; the formatter only changes how the pickers display them.
                    choosedStartTime = yPicker.getValue() + "-"
                            + mPicker.getValue() + "-"
                            + dPicker.getValue();
                    SysPrintUtil.pt("获取的开始时间为", choosedStartTime);
                    startTimeStr = choosedStartTime;
                    timeView.setText(choosedStartTime);
                    if (endTimeClickCallback != null) {
                        endTimeClickCallback.getEndTimeClick(1);
                    }
                } else if (type == 2) {
                    // Built from the current picker values, also without zero padding; the hour
                    // and minute row must have been shown (type1 not 1) for these values to mean
                    // anything to the user.
                    choosedEndTime = yPicker.getValue() + "-"
                            + mPicker.getValue() + "-"
                            + dPicker.getValue()
                            + " "
                            + hPicker.getValue()
                            + ":"
                            + fPicker.getValue();
                    // The pattern uses "hh", a 12-hour field, so an hour above 12 in the end time
                    // is read leniently and rolls forward. The start string has no time part, so
                    // it is parsed as a date only and c1 is the start of that day.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm");// 设置日期格式
                    DateFormat startDf = new SimpleDateFormat("yyyy-MM-dd");
                    // Both calendars start at the current time; if a parse fails, the message is
                    // printed and that calendar keeps the current time, so the comparison still
                    // runs.
                    Calendar c1 = Calendar.getInstance();
                    Calendar c2 = Calendar.getInstance();
                    try {
                        c1.setTime(startDf.parse(choosedStartTime));
                        c2.setTime(df.parse(choosedEndTime));
                    } catch (ParseException e) {
                        System.out.println("格式不正确");
                    }
                    // The end is accepted only when it is strictly after the start. With the start
                    // parsed as midnight, an end of 00:00 on the same day compares equal and is
                    // rejected, while 08:30 on that day is accepted. A rejected end changes no
                    // text and fires no callback, but the popup still closes.
                    int result = c1.compareTo(c2);
                    if (result < 0) {
                        endTimeStr = choosedEndTime;
                        timeView.setText(choosedEndTime);
                        if (endTimeClickCallback != null) {
                            endTimeClickCallback.getEndTimeClick(2);
                        }
                    }
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Starts every picker at the current moment, sets the ranges and attaches listeners that keep
     * the day range right for the chosen month and year.
     */
    public void initTimeSet(View view, int type, final int type1) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        startDate = new MyDate();
        endDate = new MyDate();
        // With START_YEAR at 0 both dates hold the calendar year unchanged.
        startDate.setDate(year - START_YEAR, month, day);
        endDate.setDate(year - START_YEAR, month, day);
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};
        list_big = Arrays.asList(months_big);
        list_little = Arrays.asList(months_little);
        yPicker = (NumberPicker) view.findViewById(R.id.np1);
        mPicker = (NumberPicker) view.findViewById(R.id.np2);
        dPicker = (NumberPicker) view.findViewById(R.id.np3);
        hPicker = (NumberPicker) view.findViewById(R.id.np4);
        fPicker = (NumberPicker) view.findViewById(R.id.np5);
        LinearLayout linear = (LinearLayout) view.findViewById(R.id.pop_time_view_linear);
        // type 1 hides the row holding the hour and minute pickers, leaving a date-only picker.
        if (type == 1) {
            //不需要选择时分
            linear.setVisibility(View.GONE);
        } else {
            linear.setVisibility(View.VISIBLE);
        }
        // Ranges: year 1970 to 2999, month 1 to 12, day 1 to 31 (narrowed by the listeners), hour
        // 0 to 23, minute 0 to 59.
        yPicker.setFormatter(formatter);
        yPicker.setMaxValue(2999);
        yPicker.setMinValue(1970);
        yPicker.setFocusable(true);
        yPicker.setFocusableInTouchMode(true);
        yPicker.setValue(year);
        mPicker.setFormatter(formatter);
        mPicker.setMaxValue(12);
        mPicker.setMinValue(1);
        mPicker.setFocusable(true);
        mPicker.setFocusableInTouchMode(true);
        mPicker.setValue(month);
        dPicker.setFormatter(formatter);
        dPicker.setMaxValue(31);
        dPicker.setMinValue(1);
        dPicker.setFocusable(true);
        dPicker.setFocusableInTouchMode(true);
        dPicker.setValue(day);
        hPicker.setFormatter(formatter);
        hPicker.setMaxValue(23);
        hPicker.setMinValue(0);
        hPicker.setFocusable(true);
        hPicker.setFocusableInTouchMode(true);
        hPicker.setValue(hour);
        fPicker.setMaxValue(59);
        fPicker.setFormatter(formatter);
        fPicker.setMinValue(0);
        fPicker.setFocusable(true);
        fPicker.setFocusableInTouchMode(true);
        fPicker.setValue(minute);
        // A year change matters only while February is selected: 31 and 30-day months keep fixed
        // ranges, and February gets 29 or 28 days from the Gregorian rule.
        yPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker,
                                      int oldVal, int newVal) {
                boolean isRunYear = false;
                int year_num = newVal + START_YEAR;
                if (list_big.contains(String.valueOf(mPicker.getValue()))) {
                    dPicker.setMaxValue(31);
                    dPicker.setMinValue(1);
                } else if (list_little.contains(String.valueOf(mPicker.getValue()))) {
                    dPicker.setMaxValue(30);
                    dPicker.setMinValue(1);
                } else {
                    // 判断大小月及是否闰年,用来确定"日"的数据
                    if (year_num % 4 == 0 && year_num % 100 != 0
                            || year_num % 400 == 0) {
                        isRunYear = true;
                    }
                    if (isRunYear) {
                        dPicker.setMaxValue(29);
                        dPicker.setMinValue(1);
                    } else {
                        dPicker.setMaxValue(28);
                        dPicker.setMinValue(1);
                        if (Integer.valueOf(dPicker.getValue()).intValue() == 28) {
                            dPicker.setValue(1);
                        }
                    }
                }
            }
        });
        // Sets the day range for the new month, using the year picker's current value for
        // February.
        mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker,
                                      int oldVal, int newVal) {
                boolean isRunYear = false;
                int month_num = newVal;
                if (list_big.contains(String.valueOf(month_num))) {
                    dPicker.setMaxValue(31);
                    dPicker.setMinValue(1);
                } else if (list_little.contains(String.valueOf(month_num))) {
                    dPicker.setMaxValue(30);
                    dPicker.setMinValue(1);
                } else {
                    // 判断大小月及是否闰年,用来确定"日"的数据
                    if ((Integer.valueOf(yPicker.getValue()).intValue() + START_YEAR) % 4 == 0
                            && (Integer.valueOf(yPicker.getValue()).intValue() + START_YEAR) % 100 != 0
                            || (Integer.valueOf(yPicker.getValue()).intValue() + START_YEAR) % 400 == 0) {
                        isRunYear = true;
                    }
                    if (isRunYear) {
                        dPicker.setMaxValue(29);
                        dPicker.setMinValue(1);
                    } else {
                        dPicker.setMaxValue(28);
                        dPicker.setMinValue(1);
                    }
                }
            }
        });
    }


    /**
     * First sets the day range from the month picker's current value and date.year, then again
     * from date.month and the year picker's value; the second block decides the final range. The
     * picker values are set only after that.
     */
    public void setCurrentItem(MyDate date) { // 设置起始时间
        int year_num = date.year;
        if (list_big.contains(String.valueOf(mPicker.getValue()))) {
            dPicker.setMaxValue(31);
            dPicker.setMinValue(1);
        } else if (list_little.contains(String.valueOf(mPicker.getValue()))) {
            dPicker.setMaxValue(30);
            dPicker.setMinValue(1);
        } else {
            // 判断大小月及是否闰年,用来确定"日"的数据
            if (year_num % 4 == 0 && year_num % 100 != 0 || year_num % 400 == 0) {
                dPicker.setMaxValue(29);
                dPicker.setMinValue(1);
            } else {
                dPicker.setMaxValue(28);
                dPicker.setMinValue(1);
                if (Integer.valueOf(dPicker.getValue()).intValue() == 28) {
                    dPicker.setValue(1);
                }
            }
        }

        int month_num = date.month;
        if (list_big.contains(String.valueOf(month_num))) {
            dPicker.setMaxValue(31);
            dPicker.setMinValue(1);
        } else if (list_little.contains(String.valueOf(month_num))) {
            dPicker.setMaxValue(30);
            dPicker.setMinValue(1);
        } else {
            // 判断大小月及是否闰年,用来确定"日"的数据
            if ((Integer.valueOf(yPicker.getValue()).intValue() + START_YEAR) % 4 == 0
                    && (Integer.valueOf(yPicker.getValue()).intValue() + START_YEAR) % 100 != 0
                    || (Integer.valueOf(yPicker.getValue()).intValue() + START_YEAR) % 400 == 0) {
                dPicker.setMaxValue(29);
                dPicker.setMinValue(1);
            } else {
                dPicker.setMaxValue(28);
                dPicker.setMinValue(1);
            }
        }
        yPicker.setValue(date.year);
        mPicker.setValue(date.month);
        dPicker.setValue(date.day);
    }

    /**
     * Pads single digits with a zero for display, so 0 to 9 show as 00 to 09; larger values, years
     * included, are unchanged.
     */
    private NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            String tmpStr = String.valueOf(value);
            if (value < 10) {
                tmpStr = "0" + tmpStr;
            }
            return tmpStr;
        }
    };

    /**
     * Plain holder for a picked date; hour and minute are set only by the five-argument setDate
     * and otherwise stay 0.
     */
    class MyDate {
        int year;
        int month;
        int day;
        int hour;
        int minute;

        public void setDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public void setDate(int year, int month, int day, int hour, int minute) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
        }
    }

    /**
     * The callback stored here is called from the confirm button in initTimePopWindow; it may stay
     * null, and the button checks for that.
     */
    public void setEndTimeClickCallback(EndTimeClickCallback endTimeClickCallback) {
        this.endTimeClickCallback = endTimeClickCallback;
    }

}
