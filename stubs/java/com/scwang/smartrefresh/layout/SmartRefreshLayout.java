// Stand-in for the SmartRefreshLayout library, written for this project: only the members the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one scrolling child. Dragging down while the child is at its top refreshes, dragging up
 * while it is at its bottom loads more; a spinner shows at the top or bottom until finished.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private ProgressBar header;
    private ProgressBar footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private int state = IDLE;
    private float downY;
    private int dragDirection; // 1 = pulling down (refresh), -1 = pulling up (load more), 0 = none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Content and spinners are set up only on inflation from XML, so a layout built in code
        // keeps header null and shows no spinner, unlike SmartRefreshLayout, which adds its
        // default header and footer when attached.
        content = getChildCount() > 0 ? getChildAt(0) : null;
        header = addSpinner(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = addSpinner(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addSpinner(int gravity) {
        ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        bar.setIndeterminate(true);
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** Starts a refresh as if the user had pulled down. */
    public void autoRefresh() {
        startRefresh();
    }

    @Override
    public void finishRefresh(int delayed) {
        finish(REFRESHING, delayed);
    }

    @Override
    public void finishLoadMore(int delayed) {
        finish(LOADING, delayed);
    }

    // May be called from any thread: the state changes on the main looper.
    private void finish(final int operation, int delayed) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == operation) {
                    state = IDLE;
                    showSpinners();
                }
            }
        }, Math.max(0, delayed));
    }

    private void startRefresh() {
        if (!enableRefresh || state != IDLE) {
            return;
        }
        state = REFRESHING;
        showSpinners();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (!enableLoadMore || state != IDLE) {
            return;
        }
        state = LOADING;
        showSpinners();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void showSpinners() {
        if (header != null) {
            header.setVisibility(state == REFRESHING ? VISIBLE : GONE);
            footer.setVisibility(state == LOADING ? VISIBLE : GONE);
        }
    }

    /** Looks at a move and decides whether it is a pull this layout takes over. */
    private boolean checkDrag(MotionEvent ev) {
        if (dragDirection == 0 && state == IDLE) {
            float dy = ev.getY() - downY;
            // Any move past the touch slop counts as a pull here, and nothing moves with the
            // finger, unlike SmartRefreshLayout, which drags the content and refreshes only when
            // released past the header's trigger distance.
            if (dy > touchSlop && enableRefresh && !canContentScroll(-1)) {
                dragDirection = 1;
            } else if (dy < -touchSlop && enableLoadMore && !canContentScroll(1)) {
                dragDirection = -1;
            }
        }
        return dragDirection != 0;
    }

    private boolean canContentScroll(int direction) {
        return content != null && content.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch: keep it, to see whether it becomes a pull.
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragDirection == 1) {
                    startRefresh();
                } else if (dragDirection == -1) {
                    startLoadMore();
                }
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
