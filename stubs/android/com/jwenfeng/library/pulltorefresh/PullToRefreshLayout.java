// Stand-in for the pull-to-refresh library's layout (library not served): a FrameLayout around one content child; pulling down at its top calls refresh(), pulling up at its bottom calls loadMore().
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
    /** The status of showView that shows the content child. */
    private static final int CONTENT_STATUS = 0;
    /** A pull this far (in dp, after damping) starts a refresh or load. */
    private static final int TRIGGER_DP = 40;

    private final int touchSlop;
    private final float trigger;
    private BaseRefreshListener refreshListener;
    private boolean refreshing;
    private boolean loadingMore;
    private int viewStatus = CONTENT_STATUS;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pull;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public BaseRefreshListener getRefreshListener() {
        return refreshListener;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    /** Only the content status (0) has a view here: it makes the content child visible. */
    public void showView(int status) {
        viewStatus = status;
        View content = getChildAt(0);
        if (status == CONTENT_STATUS && content != null) {
            content.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startPull(content, ev.getY() - downY);
                break;
        }
        return pull != 0;
    }

    /** A pull starts past the touch slop, down at the top of the content or up at its bottom. */
    private void startPull(View content, float dy) {
        if (content == null || refreshing || loadingMore || refreshListener == null) {
            return;
        }
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            pull = 1;
        } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
            pull = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    startPull(content, ev.getY() - downY);
                }
                if (pull != 0) {
                    float dy = (ev.getY() - downY) / 2;
                    content.setTranslationY(pull > 0 ? Math.max(0, dy) : Math.min(0, dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pulled = content == null ? 0 : content.getTranslationY();
                if (content != null) {
                    content.setTranslationY(0);
                }
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && refreshListener != null;
                if (release && pull > 0 && pulled >= trigger) {
                    refreshing = true;
                    refreshListener.refresh();
                } else if (release && pull < 0 && -pulled >= trigger) {
                    loadingMore = true;
                    refreshListener.loadMore();
                }
                pull = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
