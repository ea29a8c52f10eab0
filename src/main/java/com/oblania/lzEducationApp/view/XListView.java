/*
 * A ListView with a pull-down header and a load-more footer. While the list is at its top, touches
 * grow the header. On release, a header pulled past headerHeight starts a refresh through the
 * listener, and a shorter one collapses; the caller ends a refresh with stopRefresh. The footer is
 * added on the first setAdapter. It starts loading when tapped, or when a scrolled list stops at
 * its last row, and the caller ends that with stopLoadMore. A refresh or load does not start again
 * until its matching stop call clears pullRefreshing or pullLoading.
 */
package com.oblania.lzEducationApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 头部下拉超过头部高度后松手回调 onRefresh；底部"加载更多"被点击，或列表滑到底部停下时回调 onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼

    private IXListViewListener listener;
    /**
     * -1 means no position is recorded; it is reset on release and seeded from the next event.
     */
    private float lastY = -1;

    private LinearLayout headerView;
    private LinearLayout headerContent;
    private TextView headerText;
    /**
     * 60dp: the pull needed to trigger a refresh, and the height the header rests at while
     * refreshing.
     */
    private final int headerHeight;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private LinearLayout footerView;
    private TextView footerText;
    private boolean enablePullLoad = true;
    private boolean pullLoading = false;
    /**
     * Ensures the footer is added only once across repeated setAdapter calls.
     */
    private boolean footerAdded = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = dp(60);
        // The list listens to its own scroll state to load at the bottom; a later
        // setOnScrollListener call replaces this and stops that loading.
        super.setOnScrollListener(this);

        // ListView measures a row whose height is 0 by its content, so the height that grows while
        // pulling is that of an inner container: 0 until pulled, its text cut off below.
        headerView = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        // Bottom gravity anchors the text to the container's lower edge as the height changes.
        headerContent.setGravity(Gravity.BOTTOM);
        headerText = newHintText(context);
        headerContent.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        headerView.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added as a header with no data that cannot be selected, so it is position 0 and
        // getFirstVisiblePosition() == 0 means the top is showing.
        addHeaderView(headerView, null, false);
        setHeaderHeight(0);
        setHeaderState();

        footerView = new LinearLayout(context);
        footerText = newHintText(context);
        footerView.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer stays hidden until the caller enables loading.
        setPullLoadEnable(false);
    }

    private TextView newHintText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(getResources().getColor(R.color.gray_999999));
        return text;
    }

    /**
     * Converts dp to whole pixels, truncating; 60dp at density 2 is 120px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，并排在调用方自己的 footer 之后
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // INVISIBLE hides the hint but keeps its space in the header.
        headerText.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        // A refresh in progress keeps its header open until stopRefresh.
        if (!enable && !pullRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Toggling also drops any load in progress and resets the footer text, which makes a
        // pending stopLoadMore a no-op.
        pullLoading = false;
        footerText.setText("加载更多");
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        // Does nothing when no refresh is running.
        if (pullRefreshing) {
            pullRefreshing = false;
            setHeaderHeight(0);
            setHeaderState();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerText.setText("加载更多");
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    private void startLoadMore() {
        // Taps and bottom stops are ignored while loading is disabled or already running, so
        // onLoadMore fires once per stopLoadMore or setPullLoadEnable.
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        // The pulled height lives in the inner container's layout params.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // A negative height from an upward drag clamps to 0.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
        headerContent.setVisibility(lp.height > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void setHeaderState() {
        if (pullRefreshing) {
            headerText.setText("正在刷新...");
        } else if (getHeaderHeight() > headerHeight) {
            headerText.setText("松开刷新");
        } else {
            headerText.setText("下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no DOWN seen since the last release, this event's position becomes the start, so
        // the first delta is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down the screen.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Opens only on a downward drag at the top; once open it follows the finger both
                // ways, so pushing up shrinks it.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Finger travel is divided by OFFSET_RADIO: a 90px drag grows the header by
                    // 50px.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    setHeaderState();
                    // Keeps the header row pinned at the top while it resizes.
                    setSelection(0);
                }
                break;
            // Every action other than down and move, including cancel, counts as a release.
            default: // 松手
                lastY = -1;
                if (enablePullRefresh && getFirstVisiblePosition() == 0) {
                    // Example with headerHeight 120px: releasing at 130 starts a refresh, while
                    // 110 collapses to 0.
                    if (!pullRefreshing && getHeaderHeight() > headerHeight) {
                        pullRefreshing = true;
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    // 刷新中停在头部高度，否则收起
                    if (pullRefreshing) {
                        // A header shorter than headerHeight during a refresh keeps its smaller
                        // height.
                        if (getHeaderHeight() > headerHeight) {
                            setHeaderHeight(headerHeight);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    setHeaderState();
                }
                break;
        }
        // The event is always passed on, so normal scrolling keeps working alongside the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 内容超出一屏、滑到底部停下时自动加载
        if (scrollState == SCROLL_STATE_IDLE && !pullRefreshing && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1 && canScrollVertically(-1)) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * pullRefreshing and pullLoading stay true after each callback until stopRefresh or
     * stopLoadMore is called.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
