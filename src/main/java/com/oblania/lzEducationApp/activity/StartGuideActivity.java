/*
 * Shows a swipeable introductory guide. Its pages are inflated from one item layout, kept in
 * viewList and served to the ViewPager by MyAdapter. init builds the first set of pages from five
 * bundled images, and a MyHandler reply with code 116 can add more pages from image URLs in a
 * server result and re-attach the adapter. Tapping the image on the last page records a flag
 * through UserInfoUtil, opens LoginActivity and closes this screen. Every touch also goes through
 * a GestureDetector whose scroll callback records the horizontal direction.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.SetBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.UserInfoUtil;
import com.oblania.lzEducationApp.view.LoadDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 *
 */
public class StartGuideActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    /**
     * ViewPager
     */
    private ViewPager viewPager = null;

    /**
     * LayoutInflater
     */
    private LayoutInflater inflater = null;

    /**
     * 保存ImageView的容器
     */
    private List<ImageView> imageViewList = new ArrayList<ImageView>();

    /**
     * 保存View的容器
     */
    private List<View> viewList = new ArrayList<View>();

    /**
     * 动态添加的图片View
     */
    private LinearLayout linearLayout = null;

    /**
     * 手势识别器
     */
    private GestureDetector detector = null;

    /**
     * 判断是否查看左边
     */
    private boolean isScrollLeft = false;

    /**
     * 当前position
     */
    private int myPosition = 0;

    /**
     * 上次position
     */
    private int lastValue = -1;

    private boolean left = false;
    private boolean right = false;

    private String tag = "";
    private boolean isScrolling;

    private LinearLayout back;
    private TextView title;
    private RelativeLayout headView;

    private MyHandler handler;
    /**
     * Each reply carries an Object[] whose element 1 is the status code string and element 0 the
     * payload. The loading dialog is dismissed before the code is checked, so it closes on success
     * and failure alike.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200"))
            {
                switch (msg.what) {
                    //获取app引导页
                    case 116:
                        @SuppressWarnings("unchecked")
                        List<SetBean> resultList = (List<SetBean>) objs[0];
                        // A null or empty result list, or a guide_imgs list that TextUtil rejects,
                        // leaves the pager as it was.
                        if (resultList != null && resultList.size() > 0) {
                            SetBean sBean = resultList.get(0);
                            if (TextUtil.isValidate(sBean.guide_imgs)){
                                for (int i = 0; i < sBean.guide_imgs.size(); i++) {
                                    View view = inflater.inflate(R.layout.guide_item, null);
                                    ImageView img = (ImageView) view.findViewById(R.id.img);
                                    GlideUtils.disPlayImage(context, sBean.guide_imgs.get(i), img);
                                    TextView goBtn = (TextView) view.findViewById(R.id.go_btn);
                                    if (i == sBean.guide_imgs.size() - 1) {
                                        img.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                UserInfoUtil.rememberOpenTag(StartGuideActivity.this,true);
                                                Intent intent = new Intent(StartGuideActivity.this,LoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    }
                                    viewList.add(view);
                                }
                                // A new adapter makes the ViewPager rebuild its pages from
                                // viewList and show the first one again.
                                viewPager.setAdapter(new MyAdapter());
                                viewPager.setOnPageChangeListener(new MyPageChangeListener());
                                viewPager.setCurrentItem(0);
                            }
                        }
                        
                        break;
                }
            }
            else if (msgCode.equals("-1"))
            {
            }
        }
    };


    /**
     * 引导界面的图片，把它的id存入数组
     */
    private int[] imgs =
            {
                    R.drawable.g_img1,
                    R.drawable.g_img2,
                    R.drawable.g_img3,
                    R.drawable.g_img4,
                    R.drawable.g_img5
            };


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        // The detector and inflater must exist before init runs, because init inflates every page
        // and dispatchTouchEvent feeds the detector from the first touch on.
        detector = new GestureDetector(this);
        inflater = LayoutInflater.from(this);
        initStat1();
        init();
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        viewPager = (ViewPager) findViewById(R.id.gviewpager);
        linearLayout = (LinearLayout) findViewById(R.id.page_img);
        // The handler is created before any request could reply, and it routes its messages to
        // handlerListener.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        //装入图片资源
        for (int i = 0; i < imgs.length; i++) {
            View view = inflater.inflate(R.layout.guide_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            GlideUtils.disPlayImgDrawable(context, imgs[i], img);
            TextView goBtn = (TextView) view.findViewById(R.id.go_btn);
            if (i == imgs.length - 1) {
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The open flag is stored before LoginActivity starts. finish removes the
                        // guide from the back stack, so Back from login does not return here.
                        UserInfoUtil.rememberOpenTag(StartGuideActivity.this,true);
                        Intent intent = new Intent(StartGuideActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
            viewList.add(view);
        }
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        viewPager.setCurrentItem(0);
    }

    /**
     * MyAdapter
     */
    private class MyAdapter extends PagerAdapter {

        /**
         * Removes the page's stored view so the same View object can be added again later by
         * instantiateItem; a view that still had a parent could not be re-added.
         */
        @Override
        public void destroyItem(View container,
                                int position, Object object) {
            ((ViewPager) container).removeView(viewList.get(position)); // 删除页卡
        }

        @Override
        public int getCount() {
            return viewList.size(); // 页卡数
        }

        /**
         * instantiateItem returns the page View itself as its key, so an identity check is enough
         * to match a key to its view.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Pages are never created on demand; the pre-built view at this index is attached and
         * returned as its own key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

    }

    /**
     * MyPageChangeListener
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == imageViewList.size() - 1) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }
            // Records the index of the selected page, for example 4 after swiping to the fifth
            // bundled image.
            myPosition = position;

        }

    }

    /**
     * Every touch event is shown to the gesture detector first and then dispatched normally. The
     * detector's result is ignored, so the ViewPager still receives and handles every swipe.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        ev.getAction();

        detector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onDown(MotionEvent arg0) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {


    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * arg2 is the horizontal distance of the last scroll step, taken as the previous X minus the
     * current X. A finger moving from x=300 to x=280 gives +20 and sets isScrollLeft; moving the
     * other way gives a negative value and clears it.
     */
    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {

        if (arg2 > 0) {
            isScrollLeft = true;

        } else {
            isScrollLeft = false;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {


    }

    /**
     * Returns false because flings are left to the ViewPager, which gets the same events through
     * super.dispatchTouchEvent.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        return false;
    }
}
