/*
 * Shows one honor roll entry, taken from the Serializable "HonorRollListBean" extra: its avatar,
 * its nickname and a fixed label. Below that are four clickable labels acting as tabs over a
 * single fragment container. Each tab is backed by its own GuangRongBangDetailsFragment. It is
 * created the first time its tab is chosen, with a "flag" of 1 to 4 and the entry's id in its
 * arguments, and after that it is only shown or hidden. A tab click recolors the four labels and
 * calls loadFragment, which does the hide, add or show work in one transaction. The
 * pull-to-refresh callbacks do nothing.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.GuangRongBangDetailsListAdapter;
import com.oblania.lzEducationApp.bean.HonorRollListBean;
import com.oblania.lzEducationApp.fragment.GuangRongBangDetailsFragment;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.view.XListView;

public class GuangRongBangDetailsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Copied from the bean before any fragment exists, so every fragment receives the same id. It
     * stays empty when no bean was passed.
     */
    private String id = "";
    private ImageView headImg;//头像
    private TextView nameText;//姓名
    private TextView bjText;//班级
    private FragmentManager fm;
    /**
     * A new transaction is started on each loadFragment call, because a committed transaction
     * cannot be reused.
     */
    private FragmentTransaction ft;
    /**
     * Each of the four fragment fields is null until its tab is first chosen. Being non-null means
     * the fragment was already added to the container, which is how loadFragment chooses between
     * show and add.
     */
    private GuangRongBangDetailsFragment fragment1;
    private GuangRongBangDetailsFragment fragment2;
    private GuangRongBangDetailsFragment fragment3;
    private GuangRongBangDetailsFragment fragment4;
    private XListView listView;
    private LinearLayout progressLinear;
    private GuangRongBangDetailsListAdapter adapter;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;

    private HonorRollListBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guang_rong_bang_details_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // getSerializableExtra returns null when the extra is absent; the header views then
            // stay unfilled and id stays empty.
            bean = (HonorRollListBean) getIntent().getSerializableExtra("HonorRollListBean");
        }
        headTitle.setText(getResources().getString(R.string.guang_rong_bang_details));
        headImg = (ImageView) findViewById(R.id.guang_rong_bang_details_activity_head_img);
        nameText = (TextView) findViewById(R.id.guang_rong_bang_details_activity_name);
        bjText = (TextView) findViewById(R.id.guang_rong_bang_details_activity_bj);

        if (bean != null) {
            id = bean.id;
            GlideUtils.disPlayImgAvder(context, bean.avatar, headImg);
            nameText.setText(bean.nickname);
            // This label is a fixed string, not a value read from the bean.
            bjText.setText("周冠军");
        }

        fm = getSupportFragmentManager();//得到管理器的实例fm
        textView1 = (TextView) findViewById(R.id.guang_rong_bang_details_activity_text1);
        textView2 = (TextView) findViewById(R.id.guang_rong_bang_details_activity_text2);
        textView3 = (TextView) findViewById(R.id.guang_rong_bang_details_activity_text3);
        textView4 = (TextView) findViewById(R.id.guang_rong_bang_details_activity_text4);
        headLeft.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        // The first tab is opened at startup without setting any label colors. text1 keeps its
        // layout color until a label is clicked.
        loadFragment(0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left://返回
                finish();
                break;
            case R.id.guang_rong_bang_details_activity_text1:
                // Each case makes exactly one label blue and the other three gray, then loads the
                // matching position 0 to 3, in the same order as the labels.
                textView1.setTextColor(getResources().getColor(R.color.blue_33B0F5));
                textView2.setTextColor(getResources().getColor(R.color.gray_333333));
                textView3.setTextColor(getResources().getColor(R.color.gray_333333));
                textView4.setTextColor(getResources().getColor(R.color.gray_333333));
                loadFragment(0);
                break;
            case R.id.guang_rong_bang_details_activity_text2:
                textView1.setTextColor(getResources().getColor(R.color.gray_333333));
                textView2.setTextColor(getResources().getColor(R.color.blue_33B0F5));
                textView3.setTextColor(getResources().getColor(R.color.gray_333333));
                textView4.setTextColor(getResources().getColor(R.color.gray_333333));
                loadFragment(1);
                break;
            case R.id.guang_rong_bang_details_activity_text3:
                textView1.setTextColor(getResources().getColor(R.color.gray_333333));
                textView2.setTextColor(getResources().getColor(R.color.gray_333333));
                textView3.setTextColor(getResources().getColor(R.color.blue_33B0F5));
                textView4.setTextColor(getResources().getColor(R.color.gray_333333));
                loadFragment(2);
                break;
            case R.id.guang_rong_bang_details_activity_text4:
                textView1.setTextColor(getResources().getColor(R.color.gray_333333));
                textView2.setTextColor(getResources().getColor(R.color.gray_333333));
                textView3.setTextColor(getResources().getColor(R.color.gray_333333));
                textView4.setTextColor(getResources().getColor(R.color.blue_33B0F5));
                loadFragment(3);
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
    }


    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * 加载Fragment
     *
     * @param pos 页面位置
     */
    private void loadFragment(int pos) {
        SysPrintUtil.pt("加载的页面的位置为", pos + "");
        ft = fm.beginTransaction();//开启一个事务
        //隐藏所有的Fragment
        if (fragment1 != null) {
            ft.hide(fragment1);
        }
        if (fragment2 != null) {
            ft.hide(fragment2);
        }
        if (fragment3 != null) {
            ft.hide(fragment3);
        }
        if (fragment4 != null) {
            ft.hide(fragment4);
        }
        // The position maps to flag pos + 1; for example, pos 2 creates fragment3 with flag 3. Any
        // other value only hides all four fragments.
        switch (pos) {
            case 0:
                if (fragment1 == null) {
                    fragment1 = new GuangRongBangDetailsFragment();
                    //通过Bundle给Fragment传递数据
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 1);
                    bundle.putString("id", id);
                    fragment1.setArguments(bundle);
                    // The fragment is added under an empty tag, so the field is the only handle
                    // this class keeps to it.
                    ft.add(R.id.guang_rong_bang_details_activity_fragment, fragment1, "");
                } else {
                    ft.show(fragment1);
                }
                break;
            case 1:
                if (fragment2 == null) {
                    fragment2 = new GuangRongBangDetailsFragment();
                    //通过Bundle给Fragment传递数据
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 2);
                    bundle.putString("id", id);
                    fragment2.setArguments(bundle);
                    ft.add(R.id.guang_rong_bang_details_activity_fragment, fragment2, "");
                } else {
                    ft.show(fragment2);
                }
                break;
            case 2:
                if (fragment3 == null) {
                    fragment3 = new GuangRongBangDetailsFragment();
                    //通过Bundle给Fragment传递数据
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 3);
                    bundle.putString("id", id);
                    fragment3.setArguments(bundle);
                    ft.add(R.id.guang_rong_bang_details_activity_fragment, fragment3, "");
                } else {
                    ft.show(fragment3);
                }
                break;
            case 3:
                if (fragment4 == null) {
                    fragment4 = new GuangRongBangDetailsFragment();
                    //通过Bundle给Fragment传递数据
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 4);
                    bundle.putString("id", id);
                    fragment4.setArguments(bundle);
                    ft.add(R.id.guang_rong_bang_details_activity_fragment, fragment4, "");
                } else {
                    ft.show(fragment4);
                }
                break;
        }
        // This commits even after the activity has saved its state, accepting that the change may
        // be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

}
