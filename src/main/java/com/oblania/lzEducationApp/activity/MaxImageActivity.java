/*
 * Displays a swipeable full-screen gallery of image URLs passed in the Intent under "list",
 * starting at the index in "pos". onCreate reads the extras and sets the "n/total" counter, and it
 * builds the pager only when the list is non-empty. setViewPager creates one PhotoView per URL,
 * loaded through GlideUtils, and keeps the counter in step with the selected page. Tapping the
 * background layout or the back button finishes the activity.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.ViewPagerAdapters;
import com.oblania.lzEducationApp.photoview.PhotoView;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class MaxImageActivity extends BaseActivity implements View.OnClickListener {

    private TextView imgNum;
    private String imageUrl = "";    // 图片地址
    private List<String> imgList;
    private int pos = 0;
    /**
     * Set to this activity in onCreate and passed to GlideUtils for every image load.
     */
    private Context context;
    private ViewPager viewPager;
    private List<View> mPageViews;
    private LayoutInflater mInflater;
    /**
     * Index of the page last selected; it starts at pos and is updated in onPageSelected.
     */
    private int currentItem = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.max_image_activity);
        context = this;
        init();
        initStat();
        headTitle.setText(getResources().getString(R.string.details));
        if (getIntent() != null) {
            imgList = (List<String>) getIntent().getSerializableExtra("list");
            pos = getIntent().getIntExtra("pos", 0);
            System.out.println("mmmmooo" + imageUrl);
        }
        // 点击隐藏activity
        LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
        linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        currentItem = pos;
        mInflater = LayoutInflater.from(this);
        imgNum = (TextView) findViewById(R.id.picture_detail_num);
        if (imgList != null && imgList.size() > 0) {
            // pos is zero-based, so pos 0 in a list of three URLs shows "1/3".
            imgNum.setText((pos + 1) + "/" + imgList.size());
            setViewPager();
        } else {
            imgNum.setText("0/0");
        }

        headLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * viewPager 设置
     */
    public void setViewPager() {
        List<String> list = imgList;
        mPageViews = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.pager);
        if (list != null && list.size() == 0) {
            PhotoView photoView = new PhotoView(MaxImageActivity.this);
            mPageViews.add(photoView);
        } else {
            for (int i = 0; i < list.size(); i++) {
                PhotoView photoView = new PhotoView(MaxImageActivity.this);
                if (list != null && list.size() != 0) {
                    System.out.println("下载的图片地址为" + i + "   " + list.get(i));
                    GlideUtils.disPlayImage(context, list.get(i), photoView);
                }
                mPageViews.add(photoView);
            }
        }
        // With exactly two URLs a second copy of both pages is appended, giving four pages in the
        // order A, B, A, B; lists of one, or of three or more, get no copies.
        if (list.size() < 3 && list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                PhotoView photoView = new PhotoView(MaxImageActivity.this);
                GlideUtils.disPlayImage(context, list.get(i), photoView);
                mPageViews.add(photoView);
            }
        }
        viewPager.setAdapter(new ViewPagerAdapters(mPageViews, MaxImageActivity.this));
        // pos indexes the first copy of the pages, so with two images pos 1 opens on the first B.
        viewPager.setCurrentItem(pos);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                switch (position) {
                    default:
                        // The modulo folds the duplicated pages back onto the real count: with two
                        // images, page index 3 gives 3 % 2 + 1 = 2, shown as "2/2".
                        imgNum.setText((position % imgList.size() + 1) + "/" + imgList.size());
                        currentItem = position;
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }
}
