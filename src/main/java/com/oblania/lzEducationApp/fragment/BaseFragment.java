/*
 * Base for the app's fragments. onAttach sets context, inflater and the stored user before any
 * view exists. init binds the shared header controls from a view that contains them, and initStat
 * sizes the status bar spacer. Subclasses must call init before touching the head fields, which
 * stay null until then. setUserVisibleHint turns every hide into an onInvisible call; netError and
 * dp2px use context, so they only work after attach.
 */
package com.oblania.lzEducationApp.fragment;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.DensityUtils;
import com.oblania.lzEducationApp.util.NetworkCheckUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;

/**
 * Fragment 基类：上下文、当前用户、公共头部，以及点击事件（子类实现 onClick）
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public Context context;
    public LayoutInflater mInflater;
    public UserBean userBean;
    public LinearLayout headLeft;
    public ImageView headLeftImg;
    public TextView headLeftText;
    public TextView headTitle;
    public LinearLayout headRight;
    public TextView headRightText;
    public ImageView headRightImg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here, before onCreateView, so that setUserVisibleHint and onAttach of the
        // subclasses can already use them.
        this.context = context;
        mInflater = LayoutInflater.from(context);
        userBean = UserInfoUtil.getUserBean(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A ViewPager calls this before the view exists too, so onInvisible must not assume one.
        if (!isVisibleToUser) {
            // Only the false case is forwarded; becoming visible is left to the subclasses.
            onInvisible();
        }
    }

    /**
     * 页面被切走（对用户不可见）时调用
     */
    protected void onInvisible() {
    }

    /**
     * 绑定 head_view 中的头部控件
     */
    public void init(View view) {
        // Each lookup yields null when the given view lacks that id.
        headLeft = (LinearLayout) view.findViewById(R.id.head_left);
        headLeftImg = (ImageView) view.findViewById(R.id.head_left_img);
        headLeftText = (TextView) view.findViewById(R.id.head_left_text);
        headTitle = (TextView) view.findViewById(R.id.head_title);
        headRight = (LinearLayout) view.findViewById(R.id.head_right);
        headRightText = (TextView) view.findViewById(R.id.head_right_text);
        headRightImg = (ImageView) view.findViewById(R.id.head_right_img);
    }

    /**
     * 沉浸式状态栏：head_stat_view（父布局须为 LinearLayout）撑到状态栏的高度
     */
    public void initStat(View view) {
        // Below API 19 nothing is changed, so the spacer keeps the height from its layout.
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View headStat = view.findViewById(R.id.head_stat_view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headStat.getLayoutParams();
            params.height = getStatusBarHeight();
            headStat.setLayoutParams(params);
        }
    }

    /**
     * Looks up the platform dimen status_bar_height by name. getIdentifier returns 0 when it is
     * absent, and the height is then 0, so the spacer collapses.
     */
    private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void netError() {
        // No connection gives the network_error toast; a connection that still failed gives
        // data_error.
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(context, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT);
        }
    }

    public int dp2px(int dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
